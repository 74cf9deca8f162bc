/*
 * Hosts a Renderer on a TextureView. The subclass builds the renderer during construction, size
 * changes reach it through resize, and a RenderThreadController created when the surface becomes
 * available drives the drawing. The running flag outlives the surface, so setRunning takes effect
 * whether called before or after the surface exists. While not running, a single frame is drawn as
 * soon as the surface appears.
 */
package com.gartetec.tuner.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

abstract class RenderTextureView<T extends RenderTextureView.Renderer> extends TextureView
        implements TextureView.SurfaceTextureListener {

    interface Renderer {
        void draw(Canvas canvas);

        void resize(int width, int height);
    }


    private boolean running = false;
    private RenderThreadController renderThread;

    /**
     * Created by createRenderer inside the constructor.
     */
    protected final T renderer;


    public RenderTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * resize runs while holding this view's monitor.
     */
    private void notifySize(int width, int height) {
        synchronized (this) {
            renderer.resize(width, height);
        }
    }

    void drawFrame(Canvas canvas) {
        renderer.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        notifySize(w, h);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        notifySize(width, height);
        renderThread = new RenderThreadController(this);
        renderThread.setRendering(running);

        // When not running, a single frame is drawn at once through RenderThread.drawFrame.
        if (!running)
            RenderThread.drawFrame(this, 0L);
    }

    /**
     * Stops and drops the controller; returning true lets the TextureView release the
     * SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        renderThread.stop();
        renderThread = null;

        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        notifySize(width, height);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public void setRunning(boolean running) {
        this.running = running;
        if (renderThread != null)
            renderThread.setRendering(running);
    }

    /**
     * Runs from the constructor before subclass field initializers, so implementations must not
     * depend on subclass instance fields.
     */
    protected abstract T createRenderer(Context context,
                                               AttributeSet attrs, int defStyle);

    public RenderTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setSurfaceTextureListener(this);
        setOpaque(false);

        renderer = createRenderer(context, attrs, defStyle);
    }
}
