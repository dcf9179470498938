/*
 * Handles the No Thanks button. It closes the dialog and, when an editor was given, stores
 * dontshowagain as true with a synchronous commit.
 */
package app.fuse.rate;

import android.content.DialogInterface;
import android.content.SharedPreferences;

public final class NeverShowClickListener implements DialogInterface.OnClickListener {
    public final SharedPreferences.Editor editor;

    public NeverShowClickListener(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
        if (editor != null) {
            editor.putBoolean("dontshowagain", true);
            editor.commit();
        }
    }

}
