/*
 * Turns a checkbox change into a one-bit update of a fuse register held by the activity, then asks
 * the activity to redraw its fuse views.
 */
package app.fuse;

import android.widget.CompoundButton;

import xyz.fendetix.avrfusecalculator.AVRFuseActivity;

public class BitToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final AVRFuseActivity activity;

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        FuseBitTag tag = (FuseBitTag) button.getTag();
        int current = activity.getFuseValue(tag.section);
        // a checked (programmed) fuse bit is 0
        int value = isChecked ? ~(1 << tag.bit) & current : 1 << tag.bit | current;
        // Example: bit 3 checked on 0xFF gives 0xF7, and unchecked on 0xF7 gives 0xFF again. The
        // other bits are kept.
        activity.setFuseValue(tag.section, value);
        activity.refreshFuseViews();
    }

    public BitToggleListener(AVRFuseActivity activity) {
        this.activity = activity;
    }
}
