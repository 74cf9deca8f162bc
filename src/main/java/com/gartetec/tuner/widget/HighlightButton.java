/*
 * Note button that tints its whole area in a translucent highlight colour while active and shows a
 * TouchRippleEffect on touch. The constructor reads the colour and an alpha fraction from styled
 * attributes, falling back to the theme accent and 0.2. The resulting colour goes to both the tint
 * paint and the effect. setActive toggles the tint and redraws.
 */
package com.gartetec.tuner.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.Button;

import com.gartetec.tuner.R;

import androidx.core.graphics.ColorUtils;

public class HighlightButton extends MusicNoteTextView {

    private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TouchRippleEffect effect;
    private boolean active;

    public HighlightButton(Context context, AttributeSet attrs) {
        // Uses the theme's button_highlight_style attribute for defaults.
        this(context, attrs, R.attr.button_highlight_style);
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return Button.class.getName();
    }

    public HighlightButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorControlActivated, typedValue, true);
        int accentColor = typedValue.data;

        int highlightColor = accentColor;
        float alpha = 0.2f;

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.highlightButton, defStyleAttr, 0);
        try {
            // The colour defaults to the accent, the alpha fraction to 0.2.
            highlightColor = typedArray.getColor(R.styleable.highlightButton_highlightColor, accentColor);
            alpha = typedArray.getFloat(R.styleable.highlightButton_alpha, alpha);
        } finally {
            typedArray.recycle();
        }


        // The fraction replaces the colour's own alpha: 0.2 times 255 truncates to 51.
        highlightColor = ColorUtils.setAlphaComponent(
                highlightColor,
                (int) (alpha*255));
        highlightPaint.setColor(highlightColor);


        effect = new TouchRippleEffect(this);
        effect.setExpanding(true);
        effect.setColor(highlightColor);
        effect.setMaxAlpha(Color.alpha(highlightColor));
        effect.setDuration(500);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing order is effect, then active tint, then text, so the text stays on top of both.
        effect.draw(canvas);

        if(active) {
            // drawPaint fills the whole canvas clip, not just the text bounds.
            canvas.drawPaint(highlightPaint);
        }

        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches reach the effect only while clickable; super still handles every event.
        if(isClickable()) {
            effect.onTouch(event);
        }
        return super.onTouchEvent(event);
    }

    public void setActive(boolean active) {
        // An unchanged state returns early and skips the redraw.
        if(active == this.active) return;
        else {
            this.active = active;
        }
        invalidate();
    }
}
