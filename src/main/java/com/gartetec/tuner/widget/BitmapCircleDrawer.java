/*
 * Paints the parent class's ripple into an offscreen bitmap, then draws that bitmap clipped to a
 * circle of the set radius at the centre of the view. draw() rebuilds the bitmap, its canvas and
 * the shader-backed paint whenever the view size changes, and setRadius() rebuilds them too.
 * Nothing is drawn until radius, width and height are all positive.
 */
package com.gartetec.tuner.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

public class BitmapCircleDrawer extends TouchRippleEffect {

    private int width = -1;
    private int height = -1;
    private float radius = -1;
    private Bitmap bitmap;
    private Canvas canvas;
    private final View view;
    private Paint bitmapPaint;

    public BitmapCircleDrawer(View view) {
        super(view);
        this.view = view;
    }

    private void rebuildBitmap() {
        if (isReady()) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The bitmap is exactly view-sized, so the shader maps each pixel inside the circle to
            // the same pixel of the offscreen drawing.
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            bitmapPaint.setShader(shader);
        }
    }

    private boolean isReady() {
        return radius > 0 && width > 0 && height > 0;
    }

    @Override
    public void draw(Canvas canvas) {
        if (width != view.getWidth() || height != view.getHeight()) {
            width = view.getWidth();
            height = view.getHeight();
            rebuildBitmap();
        }

        if (!isReady()) {
            return;
        }

        // The bitmap is reused across frames, so it is cleared first to keep earlier ripples from
        // piling up.
        bitmap.eraseColor(Color.TRANSPARENT);

        // The ripple goes to the offscreen canvas, not the one passed in, so the shader paint
        // below reads it.
        super.draw(this.canvas);
        canvas.drawCircle((float)width / 2, (float)height / 2, radius, bitmapPaint);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        rebuildBitmap();
    }
}
