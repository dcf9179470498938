package app.fuse;

import android.widget.CompoundButton;

import xyz.fendetix.avrfusecalculator.AVRFuseActivity;

/**
 * Applies a checkbox to a register through the tag's mask and value.
 */
public class FuseCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final AVRFuseActivity activity;

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        FuseRegisterTag tag = (FuseRegisterTag) button.getTag();
        int current = activity.getFuseValue(tag.section);
        int kept;
        int bits;
        // Checked: mask 0x30, value 0x10, current 0xFF gives 0xCF | 0x10 = 0xDF.
        if (isChecked) {
            kept = ~tag.mask & current;
            bits = tag.value;
        } else {
            bits = current & ~tag.mask;
            kept = tag.mask & ~tag.value;
        }
        int value = kept | bits;
        activity.setFuseValue(tag.section, value);
        activity.refreshFuseViews();
    }

    public FuseCheckListener(AVRFuseActivity activity) {
        this.activity = activity;
    }

}
