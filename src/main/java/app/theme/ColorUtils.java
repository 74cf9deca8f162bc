package app.theme;

import static androidx.core.graphics.ColorUtils.calculateLuminance;
import static androidx.core.graphics.ColorUtils.setAlphaComponent;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

/**
 * Color helpers that resolve theme attributes to ARGB ints and mix colors; the $this$ parameter is
 * the value being acted on.
 */
public abstract class ColorUtils {
    /**
     * Scales the existing alpha rather than replacing it, with integer division truncating: alpha
     * 128 on a color of alpha 128 gives 16384/255 = 64.
     */
    public static int withAlpha(int $this$alpha, int alpha) {
        return setAlphaComponent($this$alpha, (alpha * Color.alpha($this$alpha)) / 255);
    }

    public static int resolveColorOrDefault(Context $this$resolveColorOrDefault, int attr, int defaultValue) {
        Integer resolved = resolveAttrColorOrNull($this$resolveColorOrDefault, attr);
        return resolved != null ? resolved : defaultValue;
    }

    /**
     * Resolves through the attribute name as well as the id, then reads the result like any other
     * color attribute.
     */
    public static int resolveColorByName(Context $this$resolveColorByName, int attr, String attrName) {
        return MaterialColors.getColor($this$resolveColorByName, attr, attrName);
    }

    public static int getColor(View $this$getColor, int attr) {
        return MaterialColors.getColor($this$getColor, attr);
    }

    /**
     * Resolves against the view's context theme, and falls back to defaultValue where getColor
     * would throw.
     */
    public static int resolveViewAttrColorOrDefault(View $this$resolveViewAttrColorOrDefault, int attr, int defaultValue) {
        return resolveColorOrDefault($this$resolveViewAttrColorOrDefault.getContext(), attr, defaultValue);
    }

    public static Integer resolveAttrColorOrNull(Context $this$resolveAttrColorOrNull, int attr) {
        TypedValue typedValue = MaterialAttributes.resolve($this$resolveAttrColorOrNull, attr);
        return typedValue != null ? resolveTypedValue($this$resolveAttrColorOrNull, typedValue) : null;
    }

    public static ColorStateList resolveColorStateList(Context $this$resolveColorStateList, int attr) {
        TypedValue typedValue = MaterialAttributes.resolve($this$resolveColorStateList, attr);
        if (typedValue == null) {
            return null;
        }
        // A non-zero resourceId means a color resource reference, which may be a state list; it is
        // checked before the inline data.
        if (typedValue.resourceId != 0) {
            return AppCompatResources.getColorStateList($this$resolveColorStateList, typedValue.resourceId);
        }
        // An inline color of 0 falls through and yields null, the same as an unresolved attribute.
        if (typedValue.data != 0) {
            return ColorStateList.valueOf(typedValue.data);
        }
        return null;
    }

    public static boolean isLight(int $this$isLight) {
        // A color of exactly 0 is reported as not light without computing luminance.
        return $this$isLight != 0 && calculateLuminance($this$isLight) > 0.5d;
    }

    public static int compositeColors(int $this$compositeColors, int foreground) {
        // Passes this method's parameters to the library's compositeColors in the reverse order.
        return androidx.core.graphics.ColorUtils.compositeColors(foreground, $this$compositeColors);
    }

    /**
     * The background's alpha is multiplied by alpha and rounded; 0.5 on an opaque background gives
     * Math.round(127.5) = 128.
     */
    public static int overlayWithAlpha(int foreground, int background, float alpha) {
        return compositeColors(
                foreground,
                setAlphaComponent(background, Math.round(Color.alpha(background) * alpha))
        );
    }

    public static int blendViewColors(View $this$blendViewColors, int foregroundAttr, int backgroundAttr, float alpha) {
        return overlayWithAlpha(
                getColor($this$blendViewColors, foregroundAttr),
                getColor($this$blendViewColors, backgroundAttr),
                alpha
        );
    }

    /**
     * Follows the resource reference when present; otherwise data already holds the ARGB value.
     */
    private static int resolveTypedValue(Context context, TypedValue typedValue) {
        return typedValue.resourceId != 0
                ? ContextCompat.getColor(context, typedValue.resourceId)
                : typedValue.data;
    }
}
