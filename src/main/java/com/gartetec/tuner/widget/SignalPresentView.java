/*
 * Draws a circle centred in the view: an outline when no signal is detected and a filled disc when
 * one is. The colour comes from the signalColor attribute or the built-in default. The stroke is
 * two thirds of a density pixel wide. setSignalDetected changes the paint style and redraws only
 * when the value differs.
 */
package com.gartetec.tuner.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.gartetec.tuner.R;

public class SignalPresentView extends View {

    private Paint paint;
    private int color = 0xFF009688;
    private boolean signalDetected;

    public SignalPresentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.SignalPresentView,
                0, 0
        );
        try {
            color = a.getColor(R.styleable.SignalPresentView_signalColor, color);
        } finally {
            a.recycle();
        }

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        // With density 3 this gives a 2 px stroke.
        float lineWidth = 2 * context.getResources().getDisplayMetrics().density / 3;
        paint.setStrokeWidth(lineWidth);
        // Starting from true makes the following setSignalDetected(false) pass its change check,
        // so the paint begins in outline style.
        signalDetected = true;
        setSignalDetected(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The -1 keeps the stroke inside the bounds: a 40 by 30 view gives radius 14.
        int radius = Math.min(getWidth(), getHeight()) / 2 - 1;
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);

    }

    public void setSignalDetected(boolean detected) {
        if (detected != this.signalDetected) {
            paint.setStyle(detected ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
            this.signalDetected = detected;
            invalidate();
        }
    }
}
