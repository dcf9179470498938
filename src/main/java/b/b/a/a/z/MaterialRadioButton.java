package b.b.a.a.z;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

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
public class MaterialRadioButton extends AppCompatRadioButton {

  /**
   * Default style, passed both to the super call and to the attribute read so the two resolve
   * against the same style.
   */
  public static final int DEF_STYLE_RES =
      R.style.Widget_MaterialComponents_CompoundButton_RadioButton;

  /**
   * Row order matters: a ColorStateList uses the first row that matches, and each index here pairs
   * with the same index in the colors array.
   */
  public static final int[][] ENABLED_CHECKED_STATES =
      new int[][] {
        new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
        new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
        new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
        new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked},
      };
  public boolean useMaterialThemeColors;
  public ColorStateList materialThemeColorsTintList;

  /**
   * The useMaterialThemeColors flag defaults to false when the attribute is absent, so theme
   * tinting is opt-in.
   */
  public MaterialRadioButton(Context context, AttributeSet attrs) {
    super(MaterialThemeOverlay.wrap(context, attrs, R.attr.radioButtonStyle, DEF_STYLE_RES),
        attrs, R.attr.radioButtonStyle);

    TypedArray attributes =
        ThemeEnforcement.obtainStyledAttributes(
            getContext(),
            attrs,
            R.styleable.MaterialRadioButton,
            R.attr.radioButtonStyle,
            DEF_STYLE_RES);
    useMaterialThemeColors =
        attributes.getBoolean(R.styleable.MaterialRadioButton_useMaterialThemeColors, false);
    // A TypedArray must be recycled after use, so it is released once the flag is read.
    attributes.recycle();
  }

  /**
   * Built once and cached in materialThemeColorsTintList; later calls return the same list until
   * that field is cleared.
   */
  private ColorStateList getMaterialThemeColorsTintList() {
    if (materialThemeColorsTintList == null) {
      int colorControlActivated =
              MaterialColors.getColor(this, R.attr.colorControlActivated);
      int colorOnSurface = MaterialColors.getColor(this, R.attr.colorOnSurface);
      int colorSurface = MaterialColors.getColor(this, R.attr.colorSurface);

      // Sized from ENABLED_CHECKED_STATES so each state row has a color; indexes 0 to 3 must
      // follow the row order above.
      int[] themeColorsTintList = new int[ENABLED_CHECKED_STATES.length];
      themeColorsTintList[0] =
          MaterialColors.layer(colorSurface, colorControlActivated, 1f);
      themeColorsTintList[1] =
          MaterialColors.layer(colorSurface, colorOnSurface, 0.54f);
      // Both disabled rows, checked or not, get the same 0.38 value.
      themeColorsTintList[2] =
          MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);
      themeColorsTintList[3] =
          MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);

      materialThemeColorsTintList =
          new ColorStateList(ENABLED_CHECKED_STATES, themeColorsTintList);
    }
    return materialThemeColorsTintList;
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // The theme tint is applied here only when useMaterialThemeColors was set and the second
    // check returns null.
    if (useMaterialThemeColors
        && CompoundButtonCompat.getButtonTintList(this) == null) {
      setUseMaterialThemeColors(true);
    }
  }

  /**
   * Passing false stores the flag and hands null instead of the cached list.
   */
  public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
    this.useMaterialThemeColors = useMaterialThemeColors;
    CompoundButtonCompat.setButtonTintList(
        this, useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
  }
}
