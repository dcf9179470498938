/*
 * Test helper that drives the app the way a user would and reads results back from views. launch
 * resolves and starts the launcher activity. picker, pickerList, listed and pick work on whichever
 * AlertDialog was shown last, so callers must open the right dialog first. The row and fuse
 * helpers read the fuselist layout and the hex fields, and menu and snackbar idle the main looper
 * so posted work has run before reading.
 */
package xyz.fendetix.avrfusecalculator;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.chayan.avrfusecalculator.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Drives the app as a user does: launcher intent, picker, views. */
public final class AppDriver {

    /** Starts the activity that the manifest's MAIN/LAUNCHER entry names. */
    public static AVRFuseActivity launch() throws Exception {
        // Resolving through the package manager makes the test follow the manifest's launcher
        // entry instead of naming the class directly.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        // asSubclass throws if the launcher activity is not an AVRFuseActivity; setup() takes it
        // through create, start and resume to visible.
        return Robolectric.buildActivity(Class.forName(info.activityInfo.name)
                .asSubclass(AVRFuseActivity.class), launcher).setup().get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static AlertDialog picker() {
        // This is the most recent AlertDialog of any kind, so it is the picker only while the
        // picker was shown last; the hex entry, command and about dialogs are read through it too.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static Spinner pickerList() {
        // The picker's custom view is taken to be the Spinner of device names.
        return (Spinner) shadowOf(picker()).getView();
    }

    /** The names in the open picker, in order. */
    public static List<String> listed() {
        Spinner list = pickerList();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add((String) list.getItemAtPosition(i));
        }
        return names;
    }

    /** Chooses the first entry with the given name in the open picker and presses Select. */
    public static void pick(String device) {
        // indexOf gives the first match, so a favourite listed at the top wins over its copy in
        // the full list.
        int i = listed().indexOf(device);
        if (i < 0) {
            throw new AssertionError(device + " is not listed");
        }
        pickerList().setSelection(i);
        picker().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the work posted by the Select click finish before the caller checks views.
        idle();
    }

    public static AVRFuseActivity launchWith(String device) throws Exception {
        AVRFuseActivity activity = launch();
        pick(device);
        return activity;
    }

    public static List<View> rows(AVRFuseActivity activity) {
        LinearLayout list = activity.findViewById(R.id.fuselist);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The row whose text starts with the given words. */
    public static View row(AVRFuseActivity activity, String start) {
        for (View v : rows(activity)) {
            // Checkboxes are TextViews too, so this finds headers and bit rows alike, returning
            // the first whose text has the prefix.
            if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(start)) {
                return v;
            }
        }
        throw new AssertionError("no row " + start);
    }

    public static CompoundButton box(AVRFuseActivity activity, String start) {
        return (CompoundButton) row(activity, start);
    }

    public static String hex(AVRFuseActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String fuses(AVRFuseActivity activity) {
        // The three fields are joined by single spaces; the extended field is included even when
        // it is hidden.
        return hex(activity, R.id.low_fuse) + " " + hex(activity, R.id.high_fuse) + " " + hex(activity, R.id.ext_fuse);
    }

    public static boolean menu(AVRFuseActivity activity, int id) {
        // clickMenuItem returns whether the activity handled the item.
        boolean handled = shadowOf(activity).clickMenuItem(id);
        idle();
        return handled;
    }

    public static String snackbar(AVRFuseActivity activity) {
        // Idle first so that a snackbar posted by the last action is in the view tree; null means
        // none is shown.
        idle();
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
