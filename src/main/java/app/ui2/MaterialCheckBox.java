/*
 * A checkbox that can tint its box from Material theme colors. The constructor wraps the context
 * in the default checkbox style, applies any buttonTint attribute and reads
 * useMaterialThemeColors. onAttachedToWindow then applies the theme tint, but only if no button
 * tint is set by then. The tint list is built the first time it is needed and cached in
 * themeTintList.
 */
package app.ui2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.google.android.material.internal.ThemeEnforcement;

import com.google.android.material.resources.MaterialResources;

import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.color.MaterialColors;

import com.google.android.material.R;

public class MaterialCheckBox extends AppCompatCheckBox {
   /**
    * Row order matches the color indexes in getMaterialThemeColorsTintList: enabled and checked,
    * enabled and unchecked, disabled and checked, disabled and unchecked. A negative attribute
    * means the state must be absent.
    */
   public static final int[][] stateList = new int[][]{{android.R.attr.state_enabled, android.R.attr.state_checked}, {android.R.attr.state_enabled, -android.R.attr.state_checked}, {-android.R.attr.state_enabled, android.R.attr.state_checked}, {-android.R.attr.state_enabled, -android.R.attr.state_checked}};
   public static final int defaultStyle;
   public ColorStateList themeTintList;
   public boolean useThemeColors;

   public MaterialCheckBox(Context context, AttributeSet attrs) {
      this(context, attrs, R.attr.checkboxStyle);
   }

   public MaterialCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
      super(ThemeEnforcement.createThemedContext(context, attrs, defStyleAttr, defaultStyle), attrs, defStyleAttr);
      // Uses the themed context that the superclass received, so the attributes resolve against
      // defaultStyle.
      context = this.getContext();
      TypedArray attributes = ThemeEnforcement.obtainStyledAttributes(context, attrs, R.styleable.MaterialCheckBox, defStyleAttr, defaultStyle);
      int buttonTintIndex = R.styleable.MaterialCheckBox_buttonTint;
      if (attributes.hasValue(buttonTintIndex)) {
         CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(context, attributes, buttonTintIndex));
      }

      this.useThemeColors = attributes.getBoolean(R.styleable.MaterialCheckBox_useMaterialThemeColors, false);
      attributes.recycle();
   }

   /**
    * Enabled and checked is the accent color over the surface at full strength, enabled and
    * unchecked is onSurface at 0.54, and both disabled states use onSurface at 0.38. The list is
    * built once, so later theme changes are not picked up.
    */
   private ColorStateList getMaterialThemeColorsTintList() {
      if (this.themeTintList == null) {
         int[][] states = stateList;
         int[] colors = new int[states.length];
         int accent = MaterialColors.getColor(this, R.attr.colorControlActivated);
         int background = MaterialColors.getColor(this, R.attr.colorSurface);
         int foreground = MaterialColors.getColor(this, R.attr.colorOnSurface);
         colors[0] = MaterialColors.layer(background, accent, 1.0F);
         colors[1] = MaterialColors.layer(background, foreground, 0.54F);
         colors[2] = MaterialColors.layer(background, foreground, 0.38F);
         colors[3] = MaterialColors.layer(background, foreground, 0.38F);
         this.themeTintList = new ColorStateList(states, colors);
      }

      return this.themeTintList;
   }

   @Override
   public void onAttachedToWindow() {
      super.onAttachedToWindow();
      // An explicit button tint, from XML or from code, takes precedence over the theme tint.
      if (this.useThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
         this.setUseMaterialThemeColors(true);
      }

   }

   /**
    * Passing false sets the button tint to null, which also clears a tint that came from
    * buttonTint.
    */
   public void setUseMaterialThemeColors(boolean useThemeColors) {
      this.useThemeColors = useThemeColors;
      ColorStateList tintList;
      if (useThemeColors) {
         tintList = this.getMaterialThemeColorsTintList();
      } else {
         tintList = null;
      }

      CompoundButtonCompat.setButtonTintList(this, tintList);
   }

   static {
      // Assigned in the static initializer, so it is set before any constructor passes it to
      // ThemeEnforcement.
      defaultStyle = R.style.Widget_MaterialComponents_CompoundButton_CheckBox;
   }
}
