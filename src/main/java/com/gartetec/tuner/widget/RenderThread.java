/*
 * Redraws a RenderTextureView about every 16.7 ms until setRunning(false) is called. Each pass
 * works out what is left of the frame budget. drawFrame then locks the canvas, sleeps that long,
 * clears the canvas and lets the view draw while holding the view's monitor.
 */
package com.gartetec.tuner.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

class RenderThread extends Thread {

    private final RenderTextureView view;
    private volatile boolean running = false;
    private long lastFrameTime;

    static void drawFrame(RenderTextureView view, long sleepMillis) {

        Canvas canvas = null;
        try {
            canvas = view.lockCanvas();
            if (canvas != null) {
                if (sleepMillis > 0) {
                    Thread.sleep(sleepMillis);
                }
                // VUMeter's setters lock the same view object, so renderer state never changes
                // mid-frame.
                synchronized (view) {
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    view.drawFrame(canvas);
                }
            } else {
                // With no canvas available, a 1 ms sleep keeps the loop from spinning.
                Thread.sleep(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (canvas != null)
                view.unlockCanvasAndPost(canvas);
        }
    }

    RenderThread(RenderTextureView view) {
        this.view = view;
        lastFrameTime = System.currentTimeMillis();
    }

    void setRunning(boolean running) {
        this.running = running;
    }

    @Override
    public void run() {
        while (running) {
            long elapsedTime = System.currentTimeMillis() - lastFrameTime;
            // 5 ms since the last frame gives an 11 ms sleep. A late frame gives a negative value
            // and no sleep.
            long sleepTime = (long)(16.666666f - elapsedTime);
            drawFrame(view, sleepTime);
            lastFrameTime = System.currentTimeMillis();
        }
    }
}
