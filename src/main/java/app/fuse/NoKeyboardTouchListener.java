package app.fuse;

import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Lets a touch place the cursor without opening the system keyboard.
 */
public class NoKeyboardTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        EditText edittext = (EditText) v;
        int inType = edittext.getInputType();
        // TYPE_NULL during the touch stops the system keyboard; the old type is restored
        // afterwards.
        edittext.setInputType(InputType.TYPE_NULL);
        edittext.onTouchEvent(event);
        edittext.setInputType(inType);
        // Returning true consumes the event, so no other handler sees it.
        return true;
    }

    public NoKeyboardTouchListener(HexKeyboard keyboard) {
    }
}
