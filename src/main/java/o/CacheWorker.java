package o;

import android.util.Log;

import java.util.concurrent.BlockingQueue;

/**
 * Takes requests from the cache queue: a cached response is delivered, a miss goes on to the
 * network queue.
 */
class CacheWorker extends QueueWorker {
    private final BlockingQueue<MediaSessionCompatApi21<?>> networkQueue;

    CacheWorker(BlockingQueue<MediaSessionCompatApi21<?>> cacheQueue, BlockingQueue<MediaSessionCompatApi21<?>> networkQueue,
                RequestCache cache, MediaSessionCompat$Token$1 delivery) {
        super(cacheQueue, cache, delivery);
        this.networkQueue = networkQueue;
    }

    @Override
    void handle(MediaSessionCompatApi21<?> request) {
        request.onNavigationEvent("cache-queue-take");
        byte[] data = cache.get(request.getCacheKey());
        if (data == null) {
            request.onNavigationEvent("cache-miss");
            networkQueue.add(request);
            return;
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
