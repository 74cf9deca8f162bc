/*
 * A level meter of ten segments, lit from the first up to a count based on where the level falls
 * between rangeMin and rangeMax. Lit and dim colours come from two colour array resources.
 * onSizeChanged lays the segments along the longer side. onDraw rotates the canvas when the view
 * is taller than wide, so the same rectangles run from bottom to top. setLevel and setRange
 * recompute the lit count and redraw only when it changes.
 */
package com.gartetec.tuner.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.gartetec.tuner.R;

import java.util.ArrayList;
import java.util.List;

public class VUMeterDigital extends View {

    private static final int[] LEVEL_COLORS_PRIMARY = {
            0xFFDF7373, 0xFFDF8B73, 0xFFDFA273,
            0xFFA69674, 0xFFA8A173, 0xFFA0A773,
            0xFF96A773, 0xFF8AA673, 0xFF7FA773,
            0xFF73A874
    };

    private static final int[] LEVEL_COLORS_SECONDARY = {
            0xFFFF8585, 0xFFFFA185, 0xFFFFBC85,
            0xFFFFD785, 0xFFFFF285, 0xFFF2FF85,
            0xFFD7FF85, 0xFFBCFF85, 0xFFA1FF85,
            0xFF85FF85
    };

    private final Paint[] litPaints = new Paint[10];
    private final Paint[] dimPaints = new Paint[10];
    private final int maxWidth;

    private List<RectF> segmentRects;
    private double rangeMin, rangeMax, level;
    private int litCount = 0;
    private boolean vertical;

    public VUMeterDigital(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VUMeterDigitalStyle);
        maxWidth = a.getDimensionPixelSize(R.styleable.VUMeterDigitalStyle_maxWidth, 0);
        a.recycle();


        // Each array must hold at least ten colours for the loop below.
        int[] dimColors = loadColors(R.array.meter_colors_dim);
        int[] litColors = loadColors(R.array.meter_colors_lit);
        for (int i = 0; i < 10; i++) {
            litPaints[i] = new Paint();
            litPaints[i].setColor(litColors[i]);
            dimPaints[i] = new Paint();
            dimPaints[i].setColor(dimColors[i]);
        }
    }

    private int[] loadColors(int arrayResId) {
        TypedArray array = getResources().obtainTypedArray(arrayResId);
        int[] colors = new int[array.length()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = array.getColor(i, 0);
        }
        array.recycle();
        return colors;
    }

    private void updateLitCount() {
        int oldLitCount = litCount;
        // Range -60..0 with level -33 gives (int)(10*27/60) = 4 lit segments. The result is
        // clamped to 0..10.
        litCount =  Math.max(0,
                Math.min(10,
                        (int)(10 * (level - rangeMin) / (rangeMax - rangeMin))));
        if (litCount != oldLitCount) {
            invalidate();
        }
    }

    public void setRange(double min, double max) {
        this.rangeMin = min;
        this.rangeMax = max;
        updateLitCount();
    }

    public void resetToFloor() {
        // Ten below the minimum gives a negative count, which is clamped to zero, so every segment
        // goes dim.
        setLevel(rangeMin - 10.0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // No rectangles exist before the first size change, so nothing is drawn until then.
        if (segmentRects != null) {
            if (vertical) {
                canvas.save();
                // After rotating and shifting by the height, local x = 0 lands at the bottom edge,
                // so segment 0 is lowest.
                canvas.rotate(-90);
                canvas.translate(-getHeight(), 0);
            }
            for (int i = 0; i < segmentRects.size(); i++) {
                RectF segment = this.segmentRects.get(i);
                canvas.drawRect(segment, i < litCount ? this.litPaints[i] : this.dimPaints[i]);
            }
            if (vertical) {
                canvas.restore();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Caps the width at the maxWidth attribute when more is offered. A value of 0 leaves the
        // width alone.
        if (maxWidth > 0 && maxWidth < width) {
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, mode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The gap between segments is 1.7 density pixels.
        float padding = 1.7f * getResources().getDisplayMetrics().density;

        vertical = h > w;
        int length = vertical ? h : w;
        int thickness = vertical ? w : h;
        // Ten segments share the length minus nine gaps: 300 px with 3.4 px gaps gives (300 -
        // 30.6) / 10 ≈ 26.9 px each.
        float segmentWidth = (length - (9 * padding)) / 10;

        this.segmentRects = new ArrayList<>(10);
        for (int i = 0; i < 10; i++) {
            RectF rect = new RectF();
            rect.top = 0;
            rect.bottom = thickness;
            rect.left = i * (segmentWidth + padding);
            rect.right = rect.left + segmentWidth;
            this.segmentRects.add(rect);
        }
    }

    public void setLevel(double level) {
        this.level = level;
        updateLitCount();
    }
}
