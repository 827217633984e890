/*
 * Checks that MaterialCheckBox builds a four-state button tint from the theme when no tint is
 * given, that a buttonTint attribute replaces that tint, and that clicking still toggles the
 * check.
 */
package app.ui2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.ViewGroup;

import androidx.core.widget.CompoundButtonCompat;

import com.galvato.R;
import com.galvato.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaterialCheckBoxTest {

    /**
     * State attribute ids used to build the state sets looked up in the tint list.
     */
    private static final int ENABLED = android.R.attr.state_enabled;
    private static final int CHECKED = android.R.attr.state_checked;

    @Test
    public void themeColoursForItsFourStatesUnlessATintIsGiven() {
        // The settings screen supplies the themed box from its layout and the activity context for
        // the box built here.
        Activity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        MaterialCheckBox themed = activity.findViewById(R.id.settings_languages_english);
        MaterialCheckBox tinted = new MaterialCheckBox(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.buttonTint, "#FF0000").build());
        ((ViewGroup) themed.getParent()).addView(tinted);

        ColorStateList tint = CompoundButtonCompat.getButtonTintList(themed);
        // colorControlActivated is the theme's accent; colorOnSurface (black) over colorSurface
        // (white) at 54% and 38%.
        assertEquals(0xFF00838F, tint.getColorForState(new int[] {ENABLED, CHECKED}, 0));
        // Enabled but unchecked, then disabled and checked, then disabled and unchecked; the two
        // disabled states share one colour, so being disabled outweighs being checked.
        assertEquals(0xFF757575, tint.getColorForState(new int[] {ENABLED}, 0));
        assertEquals(0xFF9E9E9E, tint.getColorForState(new int[] {CHECKED}, 0));
        assertEquals(0xFF9E9E9E, tint.getColorForState(new int[] {}, 0));

        // The given tint replaces the themed list, so the enabled, checked state reads the
        // attribute's colour.
        assertEquals(0xFFFF0000, CompoundButtonCompat.getButtonTintList(tinted)
                .getColorForState(new int[] {ENABLED, CHECKED}, 0));

        boolean checked = themed.isChecked();
        // Two clicks return the box to where it started, whatever state the layout gave it.
        themed.performClick();
        assertEquals(!checked, themed.isChecked());
        themed.performClick();
        assertEquals(checked, themed.isChecked());
    }
}
