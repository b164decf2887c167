package o;

import java.util.concurrent.BlockingQueue;

/**
 * A thread that takes requests from its queue and handles them, one at a time, until quit().
 */
abstract class QueueWorker extends Thread {
    private final BlockingQueue<MediaSessionCompatApi21<?>> queue;
    protected final RequestCache cache;
    protected final MediaSessionCompat$Token$1 delivery;
    private volatile boolean quit = false;

    QueueWorker(BlockingQueue<MediaSessionCompatApi21<?>> queue, RequestCache cache, MediaSessionCompat$Token$1 delivery) {
        this.queue = queue;
        this.cache = cache;
        this.delivery = delivery;
    }

    abstract void handle(MediaSessionCompatApi21<?> request);

    void quit() {
        quit = true;
        interrupt();
    }

    @Override
    public void run() {
        while (!quit) {
            try {
                handle(queue.take());
            } catch (InterruptedException e) {
                // quit() interrupts the wait; the loop then ends
            }
        }
    }
}
