/*
 * Handles the Later button. It closes the dialog and resets the stored date_firstlaunch to the
 * current time, with commit writing synchronously. With a null editor only the dismiss happens.
 */
package app.fuse.rate;

import android.content.DialogInterface;
import android.content.SharedPreferences;

public final class LaterClickListener implements DialogInterface.OnClickListener {

    public final SharedPreferences.Editor editor;

    public LaterClickListener(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        if (editor != null) {
            long date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
            editor.commit();
        }
    }

}
