package o;

import java.util.concurrent.BlockingQueue;

/**
 * A thread that takes requests from its queue and handles them, one at a time, until quit().
 */
abstract class QueueWorker extends Thread {
    private final BlockingQueue<Request<?>> queue;
    protected final RequestCache cache;
    protected final ResponseDelivery delivery;
    private volatile boolean quit = false;

    QueueWorker(BlockingQueue<Request<?>> queue, RequestCache cache, ResponseDelivery delivery) {
        this.queue = queue;
        this.cache = cache;
        this.delivery = delivery;
    }

    abstract void handle(Request<?> request);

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
