/*
 * Dialog confirm handler that reads hex text from the dialog's fuse_value field and stores it as
 * the low, high or extended fuse. A registerId of 1, 2 or 3 picks the fuse, and the fuse views are
 * then refreshed. Text that fails to parse shows a short snackbar anchored to the activity toolbar
 * instead.
 */
package app.fuse;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.snackbar.Snackbar;

import me.chayan.avrfusecalculator.R;

import xyz.fendetix.avrfusecalculator.AVRFuseActivity;

public class FuseValueListener implements DialogInterface.OnClickListener {
    public final AVRFuseActivity activity;
    public final View view;
    public final int registerId;

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        try {
            final EditText valueEditText = view.findViewById(R.id.fuse_value);
            // Base 16: "DF" gives 223. Empty text throws NumberFormatException and lands in the
            // catch.
            int valueInt = Integer.parseInt(valueEditText.getText().toString(), 16);
            // Any other registerId sets no field but the views are still refreshed.
            switch (registerId) {
                case 1:
                    activity.lowFuse = valueInt;
                    break;
                case 2:
                    activity.highFuse = valueInt;
                    break;
                case 3:
                    activity.extFuse = valueInt;
                    break;
            }
            activity.refreshFuseViews();
        } catch (Exception e) {
            Snackbar.make(activity.toolbar, "Invalid value!", Snackbar.LENGTH_SHORT).show();
        }
    }

    public FuseValueListener(AVRFuseActivity activity, View view, int registerId) {
        this.activity = activity;
        this.view = view;
        this.registerId = registerId;
    }

}
