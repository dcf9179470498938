/*
 * Checks that MaterialRadioButton applies its theme tint only once attached to a window and only
 * when useMaterialThemeColors is true, and that turning the flag off removes the tint again.
 */
package b.b.a.a.z;

import static org.junit.Assert.*;

import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import xyz.fendetix.avrfusecalculator.AVRFuseActivity;
import xyz.fendetix.avrfusecalculator.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class MaterialRadioButtonTest {

    @Test
    public void themeTintWhenAttachedAndClearedOnRequest() throws Exception {
        AVRFuseActivity activity = AppDriver.launch();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.useMaterialThemeColors, "true").build();
        MaterialRadioButton radio = new MaterialRadioButton(activity, attrs);
        // Before attachment no button tint is set, since the constructor only reads the flag.
        assertNull(CompoundButtonCompat.getButtonTintList(radio));
        // Setting it as the content view of the resumed activity attaches it, which runs
        // onAttachedToWindow.
        activity.setContentView(radio);
        ColorStateList tint = CompoundButtonCompat.getButtonTintList(radio);
        assertNotNull(tint);
        int activated = MaterialColors.getColor(radio, R.attr.colorControlActivated);
        // The enabled and checked row is layered at alpha 1, so it matches colorControlActivated;
        // an enabled but unchecked state falls to the second row and differs.
        assertEquals(activated, tint.getColorForState(
                new int[] {android.R.attr.state_enabled, android.R.attr.state_checked}, 0));
        assertNotEquals(activated, tint.getColorForState(new int[] {android.R.attr.state_enabled}, 0));
        radio.setUseMaterialThemeColors(false);
        assertNull(CompoundButtonCompat.getButtonTintList(radio));
    }

    @Test
    public void noThemeTintWhenTheAttributeIsFalse() throws Exception {
        AVRFuseActivity activity = AppDriver.launch();
        MaterialRadioButton radio = new MaterialRadioButton(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.useMaterialThemeColors, "false").build());
        activity.setContentView(radio);
        assertNull(CompoundButtonCompat.getButtonTintList(radio));
    }
}
