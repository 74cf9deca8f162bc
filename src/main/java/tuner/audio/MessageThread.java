/*
 * Runs queued messages one at a time on its own thread and hands each to the handler given at
 * construction. enqueue may be called from any thread. quit ends the loop by clearing the flag and
 * interrupting the blocking take.
 */
package tuner.audio;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

class MessageThread extends Thread {
    private final MessageHandler handler;
    private final BlockingQueue queue = new LinkedBlockingQueue();
    private boolean running;

    MessageThread(MessageHandler handler) {
        this.handler = handler;
    }

    void quit() {
        running = false;
        interrupt();
    }

    void enqueue(Object message) {
        queue.add(message);
    }

    @Override
    public void run() {
        for (running = true; running; ) {
            Object message;
            try {
                message = queue.take();
            } catch (InterruptedException e) {
                // An interrupt from quit lands here and ends the loop, so any messages still
                // queued are dropped unhandled.
                running = false;
                message = null;
            }
            if (message != null) {
                handler.handle(message);
            }
        }
    }

    interface MessageHandler {
        void handle(Object obj);
    }
}
