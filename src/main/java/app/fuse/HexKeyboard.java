/*
 * Connects an on-screen hex KeyboardView to whichever AppCompatEditText has focus, so its keys
 * insert characters, move the caret, clear, switch fields or close the keyboard. The constructor
 * locates the view, loads the key layout, attaches the key handler and keeps the system soft
 * keyboard hidden for the window. Focus and the view are looked up inside container when one is
 * given, falling back to the activity. showKeyboard reveals the view and hides the system input
 * method.
 */
package app.fuse;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

public class HexKeyboard {

    /**
     * Optional subtree searched for the keyboard view and the focused field. Null means the whole
     * activity.
     */
    public View container;
    public Activity activity;
    /**
     * Made visible and enabled by showKeyboard, and hidden and disabled by the Close key and
     * KeyboardFocusListener.
     */
    public KeyboardView keyboardView;

    /**
     * viewid names the KeyboardView and layoutid the key layout resource given to Keyboard.
     */
    public HexKeyboard(Activity activity, View container, int viewid, int layoutid) {
        this.activity = activity;
        this.container = container;

        if (container == null) {
            keyboardView = activity.findViewById(viewid);
        } else {
            keyboardView = container.findViewById(viewid);
        }

        // find keyboard in main view
        if (keyboardView == null) {
            // If the container lacks the view, the activity layout is searched. The view must
            // exist in one of the two, since setKeyboard below dereferences it.
            keyboardView = this.activity.findViewById(viewid);
        }

        Keyboard keyboard = new Keyboard(this.activity, layoutid);

        keyboardView.setKeyboard(keyboard);
        keyboardView.setPreviewEnabled(false);
        // Only onKey acts. The press, release, text and swipe callbacks below are empty.
        KeyboardView.OnKeyboardActionListener mOnKeyboardActionListener = new KeyboardView.OnKeyboardActionListener() {
            @Override
            public void onKey(int primaryCode, int[] keyCodes) {
                View focusCurrent;
                // With a container, focus is searched inside it. If nothing there has focus, the
                // window's focused view is used.
                if (HexKeyboard.this.container == null) {
                    focusCurrent = HexKeyboard.this.activity.getWindow().getCurrentFocus();
                } else {
                    focusCurrent = HexKeyboard.this.container.findFocus();
                }

                if (focusCurrent == null) {
                    focusCurrent = HexKeyboard.this.activity.getWindow().getCurrentFocus();
                }

                // The class is compared exactly, so a subclass of AppCompatEditText is ignored and
                // every key, Close included, does nothing.
                if (focusCurrent != null
                        && focusCurrent.getClass() == AppCompatEditText.class) {
                    AppCompatEditText edittext = (AppCompatEditText) focusCurrent;
                    Editable editable = edittext.getText();
                    Log.d("HexKeyboard", "Current text: " + editable.toString());
                    // The selection start serves as the caret. With a range selected, edits act at
                    // its start and leave the rest of the range untouched.
                    int start = edittext.getSelectionStart();
                    if (primaryCode == Keyboard.KEYCODE_CANCEL) {
                        // Close
                        keyboardView.setVisibility(View.GONE);
                        keyboardView.setEnabled(false);
                    } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
                        // Backspace removes the character before the caret, and at position 0
                        // nothing happens.
                        if (start > 0) {
                            editable.delete(start - 1, start);
                        }
                    } else if (primaryCode == 55006) { // Clear
                        editable.clear();
                    } else if (primaryCode == 55002) { // Left
                        if (start > 0) {
                            edittext.setSelection(start - 1);
                        }
                    } else if (primaryCode == 55003) { // Right
                        // Stops at the text length, so the caret never moves past the end.
                        if (start < edittext.length()) {
                            edittext.setSelection(start + 1);
                        }
                    } else if (primaryCode == 55001) { // Start
                        edittext.setSelection(0);
                    } else if (primaryCode == 55004) { //End
                        edittext.setSelection(edittext.length());
                    } else if (primaryCode == 55000) { // Previous field
                        // focusSearch returns null when no field lies that way, and focus then
                        // stays where it is.
                        View currentView = edittext.focusSearch(View.FOCUS_LEFT);
                        if (currentView != null) {
                            currentView.requestFocus();
                        }
                    } else if (primaryCode == 55005) { // Next field
                        View currentView = edittext.focusSearch(View.FOCUS_RIGHT);
                        if (currentView != null) {
                            currentView.requestFocus();
                        }
                    } else {
                        // Any other code is inserted as a character at the caret. For example,
                        // 0x41 inserts "A".
                        editable.insert(start, Character.toString((char) primaryCode));
                    }
                }
            }

            @Override
            public void onPress(int primaryCode) {
            }

            @Override
            public void onRelease(int primaryCode) {
            }

            @Override
            public void onText(CharSequence text) {
            }

            @Override
            public void swipeDown() {
            }

            @Override
            public void swipeLeft() {
            }

            @Override
            public void swipeRight() {
            }

            @Override
            public void swipeUp() {
            }
        };
        keyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);
        // Asks the window to keep the system soft keyboard hidden, leaving text entry to the hex
        // keyboard.
        this.activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Shows and enables the hex view. When v is given, the system input method is hidden using v's
     * window token. A null v only shows the view.
     */
    public static void showKeyboard(HexKeyboard keyboard, View v) {
        keyboard.keyboardView.setVisibility(View.VISIBLE);
        keyboard.keyboardView.setEnabled(true);
        if (v != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) keyboard.activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }
}
