/*
 * Attribute lookups go through MaterialAttributes.resolve and prefer a resource id over inline
 * data, giving null or a default when nothing resolves. getColor and resolveColorByName instead
 * let MaterialColors throw. Blending scales an overlay's alpha, then composites it over a
 * background.
 */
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
 * Color helpers that resolve theme attributes to ARGB ints and mix colors.
 */
public abstract class ColorUtils {
    /**
     * alpha scales the color's own alpha rather than replacing it: 128 on alpha 255 gives 128, and
     * on alpha 128 gives 128*128/255 = 64 after integer division. A result outside 0 to 255 makes
     * setAlphaComponent throw.
     */
    public static int withAlpha(int color, int alpha) {
        return setAlphaComponent(color, (alpha * Color.alpha(color)) / 255);
    }

    public static int resolveColorOrDefault(Context context, int attr, int defaultValue) {
        Integer resolved = resolveAttrColorOrNull(context, attr);
        return resolved != null ? resolved : defaultValue;
    }

    /**
     * MaterialColors uses attrName only in the exception it throws when attr does not resolve.
     */
    public static int resolveColorByName(Context context, int attr, String attrName) {
        return MaterialColors.getColor(context, attr, attrName);
    }

    public static int getColor(View view, int attr) {
        return MaterialColors.getColor(view, attr);
    }

    /**
     * Resolves against the view's context theme, and falls back to defaultValue where getColor
     * would throw.
     */
    public static int resolveViewAttrColorOrDefault(View view, int attr, int defaultValue) {
        return resolveColorOrDefault(view.getContext(), attr, defaultValue);
    }

    public static Integer resolveAttrColorOrNull(Context context, int attr) {
        TypedValue typedValue = MaterialAttributes.resolve(context, attr);
        return typedValue != null ? resolveTypedValue(context, typedValue) : null;
    }

    public static ColorStateList resolveColorStateList(Context context, int attr) {
        TypedValue typedValue = MaterialAttributes.resolve(context, attr);
        if (typedValue == null) {
            return null;
        }
        // A resource id is checked first so selector resources keep their states; inline data of 0
        // is treated as no value and yields null.
        if (typedValue.resourceId != 0) {
            return AppCompatResources.getColorStateList(context, typedValue.resourceId);
        }
        if (typedValue.data != 0) {
            return ColorStateList.valueOf(typedValue.data);
        }
        return null;
    }

    /**
     * Color 0 is never light; otherwise luminance above 0.5 counts as light, so white at 1.0 is
     * light.
     */
    public static boolean isLight(int color) {
        return color != 0 && calculateLuminance(color) > 0.5d;
    }

    public static int compositeColors(int background, int foreground) {
        // Passes this method's parameters to the library's compositeColors in the reverse order.
        return androidx.core.graphics.ColorUtils.compositeColors(foreground, background);
    }

    /**
     * The overlay's alpha is multiplied by alpha and rounded; 0.5 on an opaque overlay gives
     * Math.round(127.5) = 128.
     */
    public static int overlayWithAlpha(int background, int overlay, float alpha) {
        return compositeColors(
                background,
                setAlphaComponent(overlay, Math.round(Color.alpha(overlay) * alpha))
        );
    }

    /**
     * Both attributes resolve through MaterialColors.getColor on the view, which throws when
     * either one is missing.
     */
    public static int blendViewColors(View view, int backgroundAttr, int overlayAttr, float alpha) {
        return overlayWithAlpha(
                getColor(view, backgroundAttr),
                getColor(view, overlayAttr),
                alpha
        );
    }

    /**
     * A nonzero resourceId means the attribute points at a color resource, which ContextCompat
     * loads; otherwise data already holds the ARGB value.
     */
    private static int resolveTypedValue(Context context, TypedValue typedValue) {
        return typedValue.resourceId != 0
                ? ContextCompat.getColor(context, typedValue.resourceId)
                : typedValue.data;
    }
}
