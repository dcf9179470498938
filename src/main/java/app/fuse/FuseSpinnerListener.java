package app.fuse;

import android.view.View;
import android.widget.AdapterView;

import xyz.fendetix.avrfusecalculator.AVRFuseActivity;

/**
 * Writes the selected spinner option into the masked bits of one fuse register.
 */
public class FuseSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final AVRFuseActivity activity;

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // The spinner's tag must be a FuseSpinnerTag, and pos must index its items.
        FuseSpinnerTag tag = (FuseSpinnerTag) parent.getTag();
        int register = tag.section;
        // keep the bits outside the mask, replace the masked ones with the selected option
        int otherBits = activity.getFuseValue(register) & ~tag.mask;
        int optionValue = tag.items.get(pos).value;
        // & binds before |, so option bits outside the mask are dropped: mask 0x0F, current 0x62,
        // option 0x05 gives 0x60 | 0x05 = 0x65.
        activity.setFuseValue(register, tag.mask & optionValue | otherBits);
        activity.refreshFuseViews();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    public FuseSpinnerListener(AVRFuseActivity activity) {
        this.activity = activity;
    }

}
