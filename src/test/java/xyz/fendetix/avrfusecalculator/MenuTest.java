/*
 * Robolectric tests of the toolbar menu items, chosen by id through AppDriver.menu: 4 restores the
 * device defaults, 5 shows and copies an avrdude command, and 7 starts a mail chooser. Item 3
 * shows the about text, and the home item is handled without finishing the activity. Each test
 * loads a device first.
 */
package xyz.fendetix.avrfusecalculator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static xyz.fendetix.avrfusecalculator.AppDriver.*;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import me.chayan.avrfusecalculator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void restoreDefaultReturnsTheDeviceDefaults() throws Exception {
        AVRFuseActivity activity = launchWith("ATmega328P");
        box(activity, "CKDIV8").performClick();
        box(activity, "EESAVE").performClick();
        box(activity, "BODLEVEL0").performClick();
        // Three clicks move all three registers away from 0x62 0xD9 0x07 before the restore.
        assertEquals("0xE2 0xD1 0x06", fuses(activity));
        assertTrue(menu(activity, 4));
        assertEquals("0x62 0xD9 0x07", fuses(activity));
        // The checkboxes are reset along with the values.
        assertTrue(box(activity, "CKDIV8").isChecked());
        assertFalse(box(activity, "EESAVE").isChecked());
    }

    @Test
    public void avrdudeCommandIsShownAndCopied() throws Exception {
        AVRFuseActivity activity = launchWith("ATmega328P");
        box(activity, "CKDIV8").performClick();
        assertTrue(menu(activity, 5));
        AlertDialog dialog = picker();
        assertEquals(activity.getString(R.string.avrdude_cmdline), shadowOf(dialog).getTitle().toString());
        TextView command = (TextView) shadowOf(dialog).getView();
        // Fuses appear as lowercase hex; the CKDIV8 click shows up as 0xe2 in lfuse.
        assertEquals("-U lfuse:w:0xe2:m -U hfuse:w:0xd9:m -U efuse:w:0x07:m", command.getText().toString());
        // Clicking the command text copies it to the clipboard and shows a toast.
        command.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(command.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Command copied in clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void avrdudeCommandLeavesEfuseOutWithoutExtended() throws Exception {
        AVRFuseActivity activity = launchWith("ATtiny13A");
        menu(activity, 5);
        // With no Extended register, the efuse part is left out.
        assertEquals("-U lfuse:w:0x6a:m -U hfuse:w:0x1f:m",
                ((TextView) shadowOf(picker()).getView()).getText().toString());
    }

    @Test
    public void reportErrorStartsTheMailChooser() throws Exception {
        AVRFuseActivity activity = launchWith("ATtiny85");
        assertTrue(menu(activity, 7));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent as its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("AVR Fuse Calculator Error", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Device: ATtiny85\r\n"));
    }

    @Test
    public void reportErrorWithoutMailAppShowsSnackbar() throws Exception {
        AVRFuseActivity activity = launchWith("ATtiny85");
        // With activity checks on, starting an intent that no activity handles fails, as on a
        // phone with no mail app; the app then shows a snackbar instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        menu(activity, 7);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.no_mail_client), snackbar(activity));
    }

    @Test
    public void aboutShowsTheAboutMessage() throws Exception {
        AVRFuseActivity activity = launchWith("ATtiny85");
        assertTrue(menu(activity, 3));
        assertTrue(picker().isShowing());
        assertEquals(activity.getString(R.string.about_message), shadowOf(picker()).getMessage().toString());
    }

    @Test
    public void upButtonIsHandled() throws Exception {
        AVRFuseActivity activity = launchWith("ATtiny85");
        assertTrue(menu(activity, android.R.id.home));
        // Up does not finish the activity, and the fuse fields still hold values afterwards.
        assertFalse(activity.isFinishing());
        assertEquals("0x62 0xDF 0x01", fuses(activity));
    }
}
