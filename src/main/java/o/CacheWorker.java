package o;

import android.util.Log;

import java.util.concurrent.BlockingQueue;

/**
 * Takes requests from the cache queue: a cached response is delivered, a miss goes on to the
 * network queue.
 */
class CacheWorker extends Thread {
    private final BlockingQueue<MediaSessionCompatApi21<?>> cacheQueue;
    private final BlockingQueue<MediaSessionCompatApi21<?>> networkQueue;
    private final RequestCache cache;
    private final MediaSessionCompat$Token$1 delivery;
    private volatile boolean quit = false;

    CacheWorker(BlockingQueue<MediaSessionCompatApi21<?>> cacheQueue, BlockingQueue<MediaSessionCompatApi21<?>> networkQueue,
                RequestCache cache, MediaSessionCompat$Token$1 delivery) {
        this.cacheQueue = cacheQueue;
        this.networkQueue = networkQueue;
        this.cache = cache;
        this.delivery = delivery;
    }

    void quit() {
        quit = true;
        interrupt();
    }

    @Override
    public void run() {
        while (!quit) {
            MediaSessionCompatApi21<?> request;
            try {
                request = cacheQueue.take();
            } catch (InterruptedException e) {
                continue;
            }
            request.onNavigationEvent("cache-queue-take");
            byte[] data = cache.get(request.getCacheKey());
            if (data == null) {
                request.onNavigationEvent("cache-miss");
                networkQueue.add(request);
                continue;
            }
            try {
                request.onNavigationEvent("cache-hit");
                request.deliverWith(delivery, data);
            } catch (Exception e) {
                Log.e("CacheWorker", "cached response failed", e);
                request.finish("cache-parse-error");
            }
        }
    }
}
