/*
 * Robolectric tests of fuse editing on the main screen: clicking a bit checkbox, a feature option
 * or a dropdown item rewrites only its bits in its own register. The hex entry dialog, with its
 * on-screen hex keypad, sets a whole register at once. Each test loads a device through AppDriver,
 * changes one thing, then checks the three hex fields and the checkboxes, which must stay in step
 * with the register values. Keys are fed to the keypad's action listener directly, so key handling
 * is tested without touch events on keys.
 */
package xyz.fendetix.avrfusecalculator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static xyz.fendetix.avrfusecalculator.AppDriver.*;

import android.app.AlertDialog;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import app.fuse.FuseSpinnerTag;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import me.chayan.avrfusecalculator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FuseEditingTest {

    private static AlertDialog openHexEntry(AVRFuseActivity activity, int field) {
        // Clicking a fuse field opens the hex entry dialog, which is then the latest AlertDialog.
        activity.findViewById(field).performClick();
        idle();
        return picker();
    }

    /** Presses keys as KeyboardView hands them to its (protected) action listener. */
    private static void press(AlertDialog dialog, int... codes) throws Exception {
        // getOnKeyboardActionListener is protected in KeyboardView, so reflection is used to reach
        // the listener the dialog installed.
        Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
        listener.setAccessible(true);
        KeyboardView keypad = dialog.findViewById(R.id.keyboardview);
        // Each code goes to onKey as a key press would; the key-codes array argument is null.
        for (int code : codes) {
            ((KeyboardView.OnKeyboardActionListener) listener.invoke(keypad)).onKey(code, null);
        }
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void bitCheckboxProgramsAndClearsItsBit() throws Exception {
        AVRFuseActivity activity = launchWith("ATmega328P");
        box(activity, "CKDIV8").performClick();
        // Clicking CKDIV8 sets bit 7: 0x62 | 0x80 = 0xE2, and the 'Divide clock by 8' option row
        // unticks with it.
        assertEquals("0xE2 0xD9 0x07", fuses(activity));
        assertFalse(box(activity, "Divide clock by 8").isChecked());
        // Clicking again clears the bit and restores 0x62.
        box(activity, "CKDIV8").performClick();
        assertEquals("0x62 0xD9 0x07", fuses(activity));
        assertTrue(box(activity, "Divide clock by 8").isChecked());
    }

    @Test
    public void eachSectionEditsItsOwnRegister() throws Exception {
        AVRFuseActivity activity = launchWith("ATmega328P");
        box(activity, "EESAVE").performClick();
        // EESAVE is in the high fuse: 0xD9 becomes 0xD1, clearing 0x08, while low and extended
        // stay put.
        assertEquals("0x62 0xD1 0x07", fuses(activity));
        box(activity, "BODLEVEL1").performClick();
        // BODLEVEL1 clears 0x02 in the extended fuse, 0x07 to 0x05, and the BOD dropdown at row 11
        // then selects the item whose value is 0x05.
        assertEquals("0x62 0xD1 0x05", fuses(activity));
        Spinner bod = (Spinner) rows(activity).get(11);
        assertEquals(0x05, ((FuseSpinnerTag) bod.getTag()).items.get(bod.getSelectedItemPosition()).value);
    }

    @Test
    public void featureCheckboxSetsItsMaskedBits() throws Exception {
        AVRFuseActivity activity = launchWith("ATmega328P");
        box(activity, "Clock output").performClick();
        // Turning the option on clears 0x40 (0x62 to 0x22) and ticks CKOUT, so options and bit
        // rows share the register.
        assertEquals("0x22 0xD9 0x07", fuses(activity));
        assertTrue(box(activity, "CKOUT").isChecked());
        box(activity, "Clock output").performClick();
        assertEquals("0x62 0xD9 0x07", fuses(activity));
        assertFalse(box(activity, "CKOUT").isChecked());
    }

    @Test
    public void dropdownItemReplacesOnlyTheMaskedBits() throws Exception {
        AVRFuseActivity activity = launchWith("ATmega328P");
        Spinner clock = (Spinner) rows(activity).get(9);
        FuseSpinnerTag tag = (FuseSpinnerTag) clock.getTag();
        int crystal = tag.items.size() - 1;
        // The last clock item has value 0x3F.
        assertEquals(0x3F, tag.items.get(crystal).value);
        clock.setSelection(crystal);
        idle();
        // The result 0x7F equals (0x62 & 0xC0) | 0x3F: bit 6 stays 1 and bit 7 stays 0, so CKDIV8
        // stays checked while SUT1 and CKSEL0 untick.
        assertEquals("0x7F 0xD9 0x07", fuses(activity));
        assertFalse(box(activity, "SUT1").isChecked());
        assertFalse(box(activity, "CKSEL0").isChecked());
        assertTrue(box(activity, "CKDIV8").isChecked());
    }

    @Test
    public void hexEntryStoresTheTypedValue() throws Exception {
        AVRFuseActivity activity = launchWith("ATmega328P");
        AlertDialog dialog = openHexEntry(activity, R.id.high_fuse);
        // The dialog is not cancelable, so back does not close it.
        assertFalse(shadowOf(dialog).isCancelable());
        EditText value = dialog.findViewById(R.id.fuse_value);
        // The field needs focus for keypad presses to reach it.
        value.requestFocus();
        press(dialog, 'D', 'E');
        assertEquals("DE", value.getText().toString());
        ok(dialog);
        // OK reads "DE" as hex and stores 0xDE in the high fuse; the checkboxes are refreshed from
        // the new value.
        assertEquals("0x62 0xDE 0x07", fuses(activity));
        assertTrue(box(activity, "BOOTRST").isChecked());
        assertFalse(box(activity, "BOOTSZ0").isChecked());
    }

    @Test
    public void everyKeypadKeyEditsTheField() throws Exception {
        AVRFuseActivity activity = launchWith("ATtiny85");
        AlertDialog dialog = openHexEntry(activity, R.id.ext_fuse);
        EditText value = dialog.findViewById(R.id.fuse_value);
        KeyboardView keypad = dialog.findViewById(R.id.keyboardview);
        value.requestFocus();
        Set<Integer> codes = new HashSet<>();
        for (Keyboard.Key key : new Keyboard(activity, R.xml.hexkeyboard).getKeys()) {
            codes.add(key.codes[0]);
        }
        // The key set is the ASCII codes of 0 to 9 and A to F, Keyboard.KEYCODE_DELETE (-5),
        // KEYCODE_CANCEL (-3), and seven custom codes from 55000 to 55006.
        assertEquals(Set.of(48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 65, 66, 67, 68, 69, 70,
                -5, 55006, 55002, 55003, 55001, 55004, 55000, 55005, -3), codes);
        // The test expects these keys to leave "13".
        press(dialog, '1', '2', '3', 55002, -5);
        assertEquals("13", value.getText().toString());
        press(dialog, 55001, 'F', 55003, 55004, 'A', 55003, 55002, 55002);
        assertEquals("F13A", value.getText().toString());
        // The cursor is expected after the second character.
        assertEquals(2, value.getSelectionStart());
        press(dialog, 55001, -5, 55002, 55000, 55005);
        assertEquals("F13A", value.getText().toString());
        value.requestFocus();
        // After this key the field is expected to be empty.
        press(dialog, 55006);
        assertEquals("", value.getText().toString());
        // KEYCODE_CANCEL hides the keypad, and a click on the field brings it back.
        press(dialog, -3);
        assertEquals(View.GONE, keypad.getVisibility());
        value.performClick();
        assertEquals(View.VISIBLE, keypad.getVisibility());
        press(dialog, '0', '1');
        ok(dialog);
        // The typed "01" is shown as 0x01 in the extended field.
        assertEquals("0x01", hex(activity, R.id.ext_fuse));
    }

    @Test
    public void keypadFollowsFocusAndTouchKeepsSystemKeyboardAway() throws Exception {
        AVRFuseActivity activity = launchWith("ATtiny85");
        AlertDialog dialog = openHexEntry(activity, R.id.low_fuse);
        EditText value = dialog.findViewById(R.id.fuse_value);
        KeyboardView keypad = dialog.findViewById(R.id.keyboardview);
        value.requestFocus();
        // Moving focus to the OK button hides the keypad, and focusing the field again shows it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
        assertEquals(View.GONE, keypad.getVisibility());
        value.requestFocus();
        assertEquals(View.VISIBLE, keypad.getVisibility());
        int type = value.getInputType();
        long now = SystemClock.uptimeMillis();
        // A touch on the field is consumed and leaves its input type as it was.
        assertTrue(value.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        assertEquals(type, value.getInputType());
    }

    @Test
    public void invalidValueChangesNothingAndCancelCloses() throws Exception {
        AVRFuseActivity activity = launchWith("ATmega328P");
        AlertDialog dialog = openHexEntry(activity, R.id.low_fuse);
        // OK with an empty field shows the 'Invalid value!' snackbar.
        ok(dialog);
        assertEquals("Invalid value!", snackbar(activity));
        dialog = openHexEntry(activity, R.id.low_fuse);
        ((EditText) dialog.findViewById(R.id.fuse_value)).setText("XY");
        ok(dialog);
        // "XY" is not hex, so the low fuse keeps 0x62.
        assertEquals("0x62 0xD9 0x07", fuses(activity));
        dialog = openHexEntry(activity, R.id.low_fuse);
        // Cancel closes the dialog without changing any register.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("0x62 0xD9 0x07", fuses(activity));
    }
}
