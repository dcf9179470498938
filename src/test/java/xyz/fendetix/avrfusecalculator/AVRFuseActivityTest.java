/*
 * Robolectric tests of the main screen's device flow: launching shows a non-cancelable device
 * picker, and picking a device fills the fuse list, the three hex fields and the toolbar title.
 * The favourite menu item edits a colon-separated string in the AVRFuse preferences, and the
 * picker lists those names first. Each test goes through AppDriver, so it drives the app as a user
 * does and reads state from the views plus a few activity fields.
 */
package xyz.fendetix.avrfusecalculator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static xyz.fendetix.avrfusecalculator.AppDriver.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.fuse.FuseBitTag;
import app.fuse.FuseRegisterTag;
import app.fuse.FuseSpinnerTag;

import java.util.List;

import me.chayan.avrfusecalculator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AVRFuseActivityTest {

    private static SharedPreferences favourites() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("AVRFuse", Context.MODE_PRIVATE);
    }

    @Test
    public void startShowsPicker() throws Exception {
        AVRFuseActivity activity = launch();
        // The toolbar field must be the view in the layout, and the home-as-up flag and a
        // navigation icon must be set before any device is chosen.
        assertSame(activity.toolbar, activity.findViewById(R.id.toolbar));
        ActionBar bar = activity.getSupportActionBar();
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertNotNull(activity.toolbar.getNavigationIcon());
        // The header stays GONE until a device is loaded.
        assertEquals(View.GONE, activity.findViewById(R.id.header).getVisibility());
        SharedPreferences rater = activity.getSharedPreferences("avr_fuse_apprater", 0);
        // A first launch counts one and records a first-launch time in the rater preferences.
        assertEquals(1, rater.getLong("launch_count", 0));
        assertTrue(rater.getLong("date_firstlaunch", 0) > 0);
        assertTrue(picker().isShowing());
        assertFalse(shadowOf(picker()).isCancelable());
    }

    @Test
    public void pickDeviceBuildsFuseList() throws Exception {
        AVRFuseActivity activity = launch();
        // With no favourites stored, the picker lists only the device files, in this order.
        assertEquals(List.of("ATmega328P", "ATtiny13A", "ATtiny85"), listed());
        pick("ATmega328P");
        assertEquals("0x62 0xD9 0x07", fuses(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.header).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ext_fuse).getVisibility());
        assertEquals("ATmega328P", activity.toolbar.getTitle().toString());
        StringBuilder kinds = new StringBuilder();
        for (View v : rows(activity)) {
            Object tag = v.getTag();
            // Rows are classed by tag: no tag is a section header (H), FuseRegisterTag an option
            // row (o), FuseSpinnerTag a dropdown (d), and any other tag a bit checkbox (b).
            kinds.append(tag == null ? "H" : tag instanceof FuseRegisterTag ? "o" : tag instanceof FuseSpinnerTag ? "d" : "b");
        }
        // The list is one header with eight option rows, three dropdowns, then two eight-bit
        // sections and a three-bit section, each with its header; index 9 is therefore the first
        // dropdown.
        assertEquals("Hoooooooo" + "ddd" + "Hbbbbbbbb" + "Hbbbbbbbb" + "Hbbb", kinds.toString());
        // Header texts start with a space, which is why row lookups pass a leading space.
        assertEquals(" Features", ((TextView) rows(activity).get(0)).getText().toString());
        assertEquals(" Extended Fuse", ((TextView) row(activity, " Extended")).getText().toString());
        CheckBox ckdiv8 = (CheckBox) box(activity, "CKDIV8");
        assertEquals(7, ((FuseBitTag) ckdiv8.getTag()).bit);
        // Checked means the bit is 0: CKDIV8 is bit 7, and the low fuse 0x62 has that bit clear.
        assertTrue(ckdiv8.isChecked());
        assertFalse(box(activity, "CKOUT").isChecked());
        assertTrue(box(activity, "Serial program downloading").isChecked());
        Spinner clock = (Spinner) rows(activity).get(9);
        // The selected clock item's value 0x22 equals 0x62 & 0x3F.
        assertEquals(0x22, ((FuseSpinnerTag) clock.getTag()).items.get(clock.getSelectedItemPosition()).value);
        assertTrue(((String) clock.getSelectedItem()).endsWith("65 ms \r\n[CKSEL=0010 SUT=10]"));
    }

    @Test
    public void deviceWithoutExtendedHidesTheExtendedField() throws Exception {
        AVRFuseActivity activity = launchWith("ATtiny13A");
        // The first nine characters cover the low and high fields.
        assertEquals("0x6A 0x1F", fuses(activity).substring(0, 9));
        // Without an Extended register, the field and its label are made INVISIBLE rather than
        // GONE, and the fuses map has no Extended key.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ext_fuse).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ext_fuse_txt).getVisibility());
        assertFalse(activity.fuses.containsKey("Extended"));
        // The last section is a header and five bit rows, so the header sits six rows from the
        // end.
        assertEquals(" High Fuse", ((TextView) rows(activity).get(rows(activity).size() - 6)).getText().toString());
    }

    @Test
    public void favouriteIsStoredListedFirstAndRemoved() throws Exception {
        AVRFuseActivity activity = launchWith("ATtiny85");
        // Menu item 2 toggles the favourite; a stored entry is the device name followed by a
        // colon.
        assertTrue(menu(activity, 2));
        assertEquals("ATtiny85:", favourites().getString("favorites", null));
        assertEquals("ATtiny85 is added to favourite.", snackbar(activity));
        assertEquals(R.drawable.ic_favorite_white_24dp,
                shadowOf(activity.toolbar.getMenu().findItem(2).getIcon()).getCreatedFromResId());

        menu(activity, 6);
        // Reopened, the picker lists favourites before the full device list, so a favourite
        // appears twice; the first entry is drawn in the accent color with styled text.
        assertEquals(List.of("ATtiny85", "ATmega328P", "ATtiny13A", "ATtiny85"), listed());
        CheckedTextView first = (CheckedTextView) ((android.widget.ArrayAdapter<?>) pickerList().getAdapter())
                .getDropDownView(0, null, pickerList()).findViewById(R.id.text1);
        assertEquals(activity.getResources().getColor(R.color.colorAccent), first.getCurrentTextColor());
        assertTrue(first.getText() instanceof Spanned);
        // pick takes the first match, the favourite copy, and the activity then marks the device
        // as a favourite.
        pick("ATtiny85");
        assertTrue(activity.favorite);

        menu(activity, 2);
        // Removing the only favourite leaves an empty string, not a missing key.
        assertEquals("", favourites().getString("favorites", null));
        assertEquals("ATtiny85 is removed from favourite.", snackbar(activity));
        assertEquals(R.drawable.ic_favorite_border_white_24dp,
                shadowOf(activity.toolbar.getMenu().findItem(2).getIcon()).getCreatedFromResId());
    }

    @Test
    public void storedFavouritesAreTrimmedAndOnlyTheDeviceIsRemoved() throws Exception {
        favourites().edit().putString("favorites", "::ATtiny13A:ATmega328P::").commit();
        AVRFuseActivity activity = launch();
        // Empty segments between colons are skipped when listing, giving two favourites ahead of
        // the three files.
        assertEquals(List.of("ATtiny13A", "ATmega328P", "ATmega328P", "ATtiny13A", "ATtiny85"), listed());
        pick("ATmega328P");
        assertTrue(activity.favorite);
        menu(activity, 2);
        // Only the device's name and its colon are cut out; the stray leading colons stay in the
        // stored string.
        assertEquals("::ATtiny13A:", favourites().getString("favorites", null));
    }

    @Test
    public void deviceFileThatDoesNotParseBringsThePickerBack() throws Exception {
        favourites().edit().putString("favorites", "Missing:").commit();
        AVRFuseActivity activity = launch();
        android.app.AlertDialog first = picker();
        // Missing has no usable device file, so choosing it opens a new picker instead of building
        // a list, and the header stays hidden.
        pick("Missing");
        assertNotSame(first, picker());
        assertTrue(picker().isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.header).getVisibility());
        pick("ATtiny85");
        assertEquals("ATtiny85", activity.toolbar.getTitle().toString());
    }

    @Test
    public void selectDeviceReplacesTheLoadedDevice() throws Exception {
        AVRFuseActivity activity = launchWith("ATmega328P");
        assertTrue(menu(activity, 6));
        assertTrue(picker().isShowing());
        pick("ATtiny13A");
        assertEquals("ATtiny13A", activity.toolbar.getTitle().toString());
        assertEquals("0x6A", hex(activity, R.id.low_fuse));
        // ATtiny13A yields 25 rows: a header and seven option rows, two dropdowns, and sections of
        // eight and five bits with their headers; none of the old device's rows remain.
        assertEquals(1 + 7 + 2 + 9 + 6, rows(activity).size());
    }
}
