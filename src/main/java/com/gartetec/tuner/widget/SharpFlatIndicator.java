/*
 * Colours a note label by highlight state. State 0 uses the default text and background colours,
 * and 1 uses the highlight text colour on the R.color.violet background. Any other value uses the
 * highlight text colour on the R.color.hint_blue background. The text colours and default
 * background come from the theme's SharpFlatIndicator attributes.
 */
package com.gartetec.tuner.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import com.gartetec.tuner.R;

/**
 * Note label whose colours follow its highlight state.
 */
public class SharpFlatIndicator extends MusicNoteTextView {

    /**
     * Fallbacks used when the theme lacks the matching attribute.
     */
    private int defaultTextColor = 0x22000000;
    private int defaultBackgroundColor = 0xffb3dcd8;
    private int highlightTextColor;
    private int highlightBackgroundColor;
    private int dimBackgroundColor;
    
    public SharpFlatIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setHighlighted(final int state) {
        if (state == 0) {
            setTextColor(defaultTextColor);
            setBackgroundColor(defaultBackgroundColor);
        } else if (state == 1 ) {
            setTextColor(highlightTextColor);
            setBackgroundColor(highlightBackgroundColor);
        } else {
            setTextColor(highlightTextColor);
            setBackgroundColor(dimBackgroundColor);
        }
    }

    public SharpFlatIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Only the styleable is passed, so values resolve from the context theme, not from attrs.
        final TypedArray attrArray = context.obtainStyledAttributes(R.styleable.SharpFlatIndicator);
        this.defaultTextColor = attrArray.getColor(R.styleable.SharpFlatIndicator_sfiTextColor, this.defaultTextColor);
        // Read after defaultTextColor, so without its own attribute the highlight text matches the
        // themed default.
        this.highlightTextColor = attrArray.getColor(R.styleable.SharpFlatIndicator_sfiHighlightTextColor, defaultTextColor);
        this.defaultBackgroundColor = attrArray.getColor(R.styleable.SharpFlatIndicator_sfiBackgroundColor, this.defaultBackgroundColor);
        attrArray.recycle();
        highlightBackgroundColor = getResources().getColor(R.color.violet);
        dimBackgroundColor = getResources().getColor(R.color.hint_blue);

        setTextColor(defaultTextColor);
        setBackgroundDrawable(new ColorDrawable(defaultBackgroundColor));
    }
}
