/*
 * Reads styled attribute values from a TypedArray or TintTypedArray. Color state lists and
 * drawables that point at a resource id are loaded through AppCompatResources, and the array's own
 * getters are used when that gives nothing. The dimension reader resolves theme attribute
 * references itself. The text appearance reader wraps a referenced style id. Two checks compare
 * the configured font scale against fixed thresholds. Every method is static and keeps no state.
 */
package app.resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.TintTypedArray;

import com.google.android.material.resources.TextAppearance;

public abstract class AttrResources {

    /**
     * Prefers the AppCompatResources entry for a referenced resource. Falls back to the array's own
     * lookup when the index is unset, holds no resource id, or AppCompatResources returns null.
     */
    public static ColorStateList readColorStateList(Context context, TypedArray typedArray, int index) {

        if (typedArray.hasValue(index)) {
            int id = typedArray.getResourceId(index, 0);

            if (id != 0) {
                ColorStateList colorStateList = AppCompatResources.getColorStateList(context, id);
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }

        return typedArray.getColorStateList(index);
    }

    /**
     * Same three-step lookup as readColorStateList, but for a TintTypedArray: a set index with a
     * nonzero resource id goes through AppCompatResources, and anything else falls back to the
     * array's getter.
     */
    public static ColorStateList readColorStateListCompat(Context context, TintTypedArray typedArray, int index) {

        if (typedArray.hasValue(index)) {
            int id = typedArray.getResourceId(index, 0);

            if (id != 0) {
                ColorStateList colorStateList = AppCompatResources.getColorStateList(context, id);
                if (colorStateList != null) {
                    return colorStateList;
                }
            }
        }

        return typedArray.getColorStateList(index);
    }

    public static int readDimensionPixelSize(Context context, TypedArray typedArray, int index, int defaultValue) {
        TypedValue typedValue = new TypedValue();
        // A value of type TYPE_ATTRIBUTE (a ?attr reference) holds an attribute id in data rather
        // than a size, so the current theme is asked to resolve that attribute instead of the
        // array.
        if (typedArray.getValue(index, typedValue) && typedValue.type == TypedValue.TYPE_ATTRIBUTE) {
            TypedArray themeArray = context.getTheme().obtainStyledAttributes(new int[]{typedValue.data});
            int pixelSize = themeArray.getDimensionPixelSize(0, defaultValue);
            // The one-element theme array is recycled right after the read, because it was
            // obtained only for this lookup.
            themeArray.recycle();
            return pixelSize;
        }
        return typedArray.getDimensionPixelSize(index, defaultValue);
    }

    /**
     * Drawables follow the same order: AppCompatResources for a referenced id, then the array's
     * own getDrawable when the index is unset, has no id or yields null.
     */
    public static Drawable readDrawable(Context context, TypedArray typedArray, int index) {

        if (typedArray.hasValue(index)) {
            int id = typedArray.getResourceId(index, 0);

            if (id != 0) {
                Drawable drawable = AppCompatResources.getDrawable(context, id);
                if (drawable != null) {
                    return drawable;
                }
            }
        }

        return typedArray.getDrawable(index);
    }

    /**
     * Gives back the index itself only when the array holds a value there; for example an unset
     * index 5 with default -1 returns -1.
     */
    static int getIndexOrDefault(TypedArray from, int index, int defaultValue) {
        return from.hasValue(index) ? index : defaultValue;
    }

    /**
     * Returns null when the index is unset or holds no resource id, so callers must handle a
     * missing text appearance.
     */
    public static TextAppearance readTextAppearance(Context context, TypedArray from, int index) {
        if (from.hasValue(index)) {
            int id = from.getResourceId(index, 0);
            if (id != 0) {
                return new TextAppearance(context, id);
            }
        }
        return null;
    }

    public static boolean isLargeFontScale(Context context) {
        // The comparison is inclusive: a scale of 1.3 counts as large, while 1.29 does not.
        return context.getResources().getConfiguration().fontScale >= 1.3f;
    }

    public static boolean isExtraLargeFontScale(Context context) {
        // The ranges overlap: any scale of 2 or more also satisfies isLargeFontScale.
        return context.getResources().getConfiguration().fontScale >= 2f;
    }
}
