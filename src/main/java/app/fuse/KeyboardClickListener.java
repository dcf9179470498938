/*
 * Click handler that shows the shared hex keyboard for the tapped view through
 * HexKeyboard.showKeyboard.
 */
package app.fuse;

import android.view.View;

public class KeyboardClickListener implements View.OnClickListener {
    public final HexKeyboard keyboard;

    @Override
    public void onClick(View v) {
        HexKeyboard.showKeyboard(keyboard, v);
    }

    public KeyboardClickListener(HexKeyboard keyboard) {
        this.keyboard = keyboard;
    }

}
