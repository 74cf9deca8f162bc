/*
 * Draws a note button that can show a filled circle in a colour derived from the theme accent when
 * active, or an outline ring when the outlined attribute is set, with a BitmapCircleDrawer touch
 * effect under the text. The constructor builds the paints from the theme and styled attributes,
 * and onSizeChanged sizes the circle to the smaller side. onDraw then chooses fill or ring paint
 * from the active and greyed-out flags. setActive and setGreyOut change those flags; with
 * boldOnActive they also change the text colour, weight and size, then redraw.
 */
package com.gartetec.tuner.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.Button;

import com.gartetec.tuner.R;

public class CircleHighlightButton extends MusicNoteTextView {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Copy of the ring paint at alpha 85 of 255, used when greyed out and not active.
     */
    private final Paint greyedStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Ring paint for the active state: the fixed highlight colour at 2 dp width.
     */
    private final Paint activeStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BitmapCircleDrawer effect;
    private boolean active;
    /**
     * Half the smaller view side, minus 1 dp when outlined; it is 0 until onSizeChanged runs.
     */
    private float radius;
    private int viewWidth, viewHeight;
    private boolean outlined = false;
    private ColorStateList textColors;
    /**
     * When true, changes to active or greyed out also restyle the text, not just the circle.
     */
    private boolean boldOnActive = false;
    private int highlightColor;
    private boolean greyedOut;
    private ColorStateList greyedTextColors;
    /**
     * Pixel text size captured at construction; restyling always sets the size from this value,
     * 1.2 times it when active.
     */
    private float textSize;

    public CircleHighlightButton(Context context, AttributeSet attrs) {
        // Falls back to the theme's circle_highlight_button_style attribute for default styling.
        this(context, attrs, R.attr.circle_highlight_button_style);
    }

    public CircleHighlightButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context, attrs);
    }

    private void initFromAttributes(Context context, AttributeSet attrs) {
        TypedValue typedValue = new TypedValue();
        Theme theme = context.getTheme();
        // With resolveRefs true, references are followed so data holds the resolved value, read
        // here as a colour.
        theme.resolveAttribute(R.attr.colorControlActivated, typedValue, true);
        int accentColor = typedValue.data;

        // Lowers the accent's alpha byte by 0xCC
        int highlightColor = accentColor - 0xCC000000;

        TypedArray a = context.obtainStyledAttributes(
                attrs,
                R.styleable.circleHighlightButton);
        // The field initialisers are the defaults.
        outlined = a.getBoolean(R.styleable.circleHighlightButton_outlined, outlined);
        boldOnActive = a.getBoolean(R.styleable.circleHighlightButton_boldOnActive, boldOnActive);
        a.recycle();

        // fillPaint and the effect use the derived colour: an opaque accent's alpha 0xFF minus
        // 0xCC leaves 0x33, about 20 percent opacity.
        fillPaint.setColor(highlightColor);
        strokePaint.setColor(accentColor);
        // 1 dp converted to pixels with the display density, for example 3 px at density 3.
        strokePaint.setStrokeWidth(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1f, getResources().getDisplayMetrics()));
        strokePaint.setStyle(Paint.Style.STROKE);
        // set copies every attribute of strokePaint, so the greyed ring keeps the accent colour,
        // width and stroke style with only alpha lowered.
        greyedStrokePaint.set(strokePaint);
        greyedStrokePaint.setAlpha(85);

        // The field holds a fixed opaque colour, separate from the local derived value, and is
        // used for the active ring and the active text.
        this.highlightColor = 0xFFF57C00;
        activeStrokePaint.set(strokePaint);
        activeStrokePaint.setColor(this.highlightColor);
        activeStrokePaint.setStrokeWidth(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2f, getResources().getDisplayMetrics()));

        // The touch effect is seeded with the derived colour, with that colour's alpha as its
        // peak.
        effect = new BitmapCircleDrawer(this);
        effect.setExpanding(true);
        effect.setColor(highlightColor);
        effect.setMaxAlpha(Color.alpha(highlightColor));
        effect.setDuration(500);

        // Captured after super has applied the style so the inactive text colours can be restored
        // later; the greyed set is the same colours at alpha 85.
        textColors = getTextColors();
        greyedTextColors = textColors.withAlpha(85);
        textSize = getTextSize();
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        // Reported to accessibility services as a Button so it is announced as one.
        return Button.class.getName();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The touch effect is drawn first so the text and circles appear over it.
        effect.draw(canvas);
        super.onDraw(canvas);

        // Outlined buttons never get the filled circle; they show state through the ring paint
        // instead.
        if(active && !outlined) {
            canvas.drawCircle(viewWidth/2f, viewHeight/2f, radius, fillPaint);
        }

        if(outlined) {
            Paint paint = strokePaint;
            // Active wins over greyed out: an active, greyed button still gets the 2 dp highlight
            // ring.
            if(active) paint = activeStrokePaint;
            else if(greyedOut) paint = greyedStrokePaint;
            canvas.drawCircle(viewWidth/2f, viewHeight/2f, radius, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        // Example: a 120 by 100 px view centres the circle at (60, 50) with radius 50, or 47 when
        // outlined at density 3, keeping the stroke inside the bounds.
        this.radius = Math.min(w, h)/2f;
        if(outlined) this.radius -= TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1f, getResources().getDisplayMetrics());
        // The effect gets the same radius so its circle matches the drawn one.
        effect.setRadius(radius);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches reach the effect only while clickable; the event is always forwarded to super so
        // click handling still runs.
        if(isClickable()) {
            effect.onTouch(event);
        }
        return super.onTouchEvent(event);
    }

    public void setActive(boolean active) {
        // An unchanged state returns before the redraw, so repeated calls neither restyle nor
        // invalidate.
        if(active == this.active) return;
        else {
            this.active = active;
            if(boldOnActive) {
                if(active) {
                    setTextColor(highlightColor);
                    setTypeface(null, Typeface.BOLD);
                    // Active text is bold in the fixed highlight colour at 1.2 times the captured
                    // size, so 40 px becomes 48 px.
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 1.2f);
                } else {
                    // Inactive text goes back to the captured colours, dimmed if greyed out.
                    setTextColor(greyedOut ? greyedTextColors : textColors);
                    setTypeface(null, Typeface.NORMAL);
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }
            }
        }
        invalidate();
    }

    public void setGreyOut(boolean greyedOut) {
        // Only a real change restyles; the text is recomputed from both flags, with active taking
        // priority over greyed out.
        if(greyedOut!=this.greyedOut) {
            this.greyedOut = greyedOut;
            if(boldOnActive) {
                if(active) {
                    setTextColor(highlightColor);
                    setTypeface(null, Typeface.BOLD);
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 1.2f);
                } else if(greyedOut) {
                    setTextColor(greyedTextColors);
                    setTypeface(null, Typeface.NORMAL);
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                } else {
                    setTextColor(textColors);
                    setTypeface(null, Typeface.NORMAL);
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }
            }
            invalidate();
        }
    }
}
