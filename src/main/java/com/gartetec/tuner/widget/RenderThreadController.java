/*
 * Keeps at most one RenderThread per view. setRendering(true) starts one only if none exists, and
 * setRendering(false) or stop() clears its running flag and waits for it to exit.
 */
package com.gartetec.tuner.widget;

// Starts and stops the render thread.
class RenderThreadController {

    private RenderThread thread;
    private final RenderTextureView view;

    RenderThreadController(RenderTextureView view) {
        this.view = view;
    }

    private void stopThread() {
        if (thread == null) {
            return;
        }
        thread.setRunning(false);
        boolean retry = true;
        // join is retried after an interrupt, so the method returns only once the old thread has
        // finished drawing.
        while(retry) {
            try {
                thread.join();
                retry = false;
            } catch (InterruptedException ignored) {
            }
        }
        thread = null;
    }

    void setRendering(boolean active) {
        if (active && thread == null) {
            thread = new RenderThread(view);
            thread.setRunning(true);
            thread.start();
        } else if (!active && thread != null) {
            stopThread();
        }
    }

    void stop() {
        stopThread();
    }
}
