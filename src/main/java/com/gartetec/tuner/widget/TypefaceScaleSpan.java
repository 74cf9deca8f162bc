/*
 * A text span that swaps in a given typeface and multiplies the text size by a factor. It does the
 * same for drawing and measuring, so layout and rendering agree. When the paint's current style
 * has bold or italic that the new typeface lacks, it fakes them with fake-bold text and a skew.
 */
package com.gartetec.tuner.widget;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class TypefaceScaleSpan extends MetricAffectingSpan {

    private final Typeface typeface;
    private final float scale;

    public TypefaceScaleSpan(Typeface typeface, float scale) {
        this.typeface = typeface;
        this.scale = scale;
    }

    private static void applyTypeface(Paint paint, Typeface tf) {
        int oldStyle;

        Typeface old = paint.getTypeface();
        if (old == null) {
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }

        // Keeps the style bits of the old typeface that the new one lacks: old BOLD_ITALIC (3)
        // with a BOLD face (1) leaves ITALIC (2) to fake.
        int want = oldStyle & ~tf.getStyle();

        if ((want & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((want & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(tf);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds, typeface);
        // The size scales from the paint's current value, so nested spans multiply: 0.5 inside 0.5
        // gives a quarter.
        ds.setTextSize(ds.getTextSize() * scale);
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        applyTypeface(p, typeface);
        p.setTextSize(p.getTextSize() * scale);
    }

}
