package app.fuse;

import android.widget.CompoundButton;

import xyz.fendetix.avrfusecalculator.AVRFuseActivity;

/**
 * Applies a checkbox to a register through the tag's clearMask and setMask.
 */
public class FuseCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final AVRFuseActivity activity;

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        FuseRegisterTag tag = (FuseRegisterTag) button.getTag();
        int current = activity.getFuseValue(tag.register);
        int kept;
        int bits;
        // Checked: clearMask 0x30, setMask 0x10, current 0xFF gives 0xCF | 0x10 = 0xDF.
        if (isChecked) {
            kept = ~tag.clearMask & current;
            bits = tag.setMask;
        } else {
            int mask = tag.clearMask;
            bits = current & ~mask;
            kept = mask & ~tag.setMask;
        }
        int value = kept | bits;
        activity.setFuseValue(tag.register, value);
        activity.refreshFuseViews();
    }

    public FuseCheckListener(AVRFuseActivity activity) {
        this.activity = activity;
    }

}
