package b.b.a.a.z;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

/**
 * A Radio Button in which the tint must be a Material Theme tint (colorControlActivated for
 * checked, colorOnSurface for unchecked).
 */
public class a_2 extends AppCompatRadioButton {

  /**
   * Default style, passed both to the super call and to the attribute read so the two resolve
   * against the same style.
   */
  public static final int g = R.style.Widget_MaterialComponents_CompoundButton_RadioButton;

  /**
   * Row order matters: a ColorStateList uses the first row that matches, and each index here pairs
   * with the same index in the colors array.
   */
  public static final int[][] h_3 =
      new int[][] {
        new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
        new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
        new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
        new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked},
      };
  public boolean f;
  public ColorStateList e;

  /**
   * The f flag defaults to false when the attribute is absent, so theme tinting is opt-in.
   */
  public a_2(Context context, AttributeSet attrs) {
    super(MaterialThemeOverlay.wrap(context, attrs, R.attr.radioButtonStyle, g), attrs, R.attr.radioButtonStyle);

    Context siContext = getContext();
    TypedArray attributes =
        ThemeEnforcement.obtainStyledAttributes(
            siContext,
            attrs,
            R.styleable.MaterialRadioButton,
            R.attr.radioButtonStyle,
            g);
    f = attributes.getBoolean(R.styleable.MaterialRadioButton_useMaterialThemeColors, false);
    // A TypedArray must be recycled after use, so it is released once f is read.
    attributes.recycle();
  }

  /**
   * Built once and cached in e; later calls return the same list until e is cleared.
   */
  private ColorStateList getMaterialThemeColorsTintList() {
    if (e == null) {
      int colorControlActivated =
              MaterialColors.getColor((View) this, R.attr.colorControlActivated);
      int colorOnSurface = MaterialColors.getColor((View) this, R.attr.colorOnSurface);
      int colorSurface = MaterialColors.getColor((View) this, R.attr.colorSurface);

      // Sized from h_3 so each state row has a color; indexes 0 to 3 must follow the row order
      // above.
      int[] themeColorsTintList = new int[h_3.length];
      themeColorsTintList[0] =
          MaterialColors.layer(colorSurface, colorControlActivated, 1f);
      themeColorsTintList[1] =
          MaterialColors.layer(colorSurface, colorOnSurface, 0.54f);
      // Both disabled rows, checked or not, get the same 0.38 value.
      themeColorsTintList[2] =
          MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);
      themeColorsTintList[3] =
          MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);

      e = new ColorStateList(h_3, themeColorsTintList);
    }
    return e;
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // The theme tint is applied here only when f was set and the second check returns null.
    if (f
        && CompoundButtonCompat.getButtonTintList(this) == null) {
      setUseMaterialThemeColors(true);
    }
  }

  /**
   * Passing false stores the flag and hands null instead of the cached list.
   */
  public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
    this.f = useMaterialThemeColors;
    CompoundButtonCompat.setButtonTintList(
        this, useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
  }
}
