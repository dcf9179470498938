/*
 * Dialog button handler whose only action is to dismiss the dialog it was clicked in.
 */
package app.fuse;

import android.content.DialogInterface;

import xyz.fendetix.avrfusecalculator.AVRFuseActivity;

public class DismissListener implements DialogInterface.OnClickListener {
    public void onClick(final DialogInterface dialog, final int id) {
        dialog.dismiss();
    }

    public DismissListener(AVRFuseActivity activity) {
    }

}
