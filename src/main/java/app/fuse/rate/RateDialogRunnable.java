/*
 * Builds and shows a rate prompt whose three buttons share one preferences editor. Rate Now opens
 * the store listing and sets dontshowagain, No Thanks sets dontshowagain, and Later resets
 * date_firstlaunch. As a Runnable it can be posted to run later, on the UI thread with a context
 * able to host a dialog.
 */
package app.fuse.rate;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import me.chayan.avrfusecalculator.R;

public final class RateDialogRunnable implements Runnable {
    public final Context context;
    public final SharedPreferences.Editor editor;

    public RateDialogRunnable(Context context, SharedPreferences.Editor editor) {
        this.context = context;
        this.editor = editor;
    }

    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Love " + context.getString(R.string.app_name) + "?");
        builder.setMessage("If you enjoy using this App, would you mind taking a moment to rate it? It won't take more than a minute. Your review will inspire us.");
        // Back and outside taps do not close the prompt, so one of the three buttons must be
        // chosen.
        builder.setCancelable(false);
        builder.setPositiveButton("Rate Now", new RateNowClickListener(context, editor));
        builder.setNegativeButton("No. Thanks", new NeverShowClickListener(editor));
        builder.setNeutralButton("Later", new LaterClickListener(editor));
        builder.create().show();
    }
}
