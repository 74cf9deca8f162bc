/*
 * A texture view whose frames are drawn by a TunerDialRenderer made in createRenderer. update and
 * setRange change the renderer while holding this view's monitor. RenderThread.drawFrame holds the
 * same lock while drawing, so a frame never sees a half-applied change.
 */
package com.gartetec.tuner.widget;

import tuner.TuningDirection;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.TextureView;

import com.gartetec.tuner.R;

public class VUMeter extends RenderTextureView<TunerDialRenderer> implements
        TextureView.SurfaceTextureListener {
    
    public VUMeter(Context context, AttributeSet attrs) {
        // Uses the vuMeterStyle theme attribute as the default style.
        this(context, attrs, R.attr.vuMeterStyle);
    }

    public VUMeter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected TunerDialRenderer createRenderer(Context context, AttributeSet attrs, int defStyleAttr) {
        return new TunerDialRenderer(context, attrs, defStyleAttr);
    }

    public void update(double value, TuningDirection reading, Spanned pitchName, Spanned detail) {
        synchronized(this) {
            renderer.setNote(value, reading, pitchName, detail);
        }
    }

    public int getBottomOfZeroTick() {
        return renderer.getTextTop();
    }

    public void setRange(float range) {
        synchronized(this) {
            renderer.setRange(range);
        }
    }
}
