/*
 * Focus handler that shows the hex keyboard when a field gains focus. When focus leaves, it hides
 * and disables the keyboard the same way the Close key does.
 */
package app.fuse;

import android.view.View;

public class KeyboardFocusListener implements View.OnFocusChangeListener {
    public final HexKeyboard keyboard;

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            HexKeyboard.showKeyboard(keyboard, v);
        } else {
            keyboard.keyboardView.setVisibility(View.GONE);
            keyboard.keyboardView.setEnabled(false);
        }
    }

    public KeyboardFocusListener(HexKeyboard keyboard) {
        this.keyboard = keyboard;
    }

}
