package o;

import android.util.Log;

import java.util.concurrent.BlockingQueue;

/**
 * Takes requests from the cache queue: a cached response is delivered, a miss goes on to the
 * network queue.
 */
class CacheWorker extends QueueWorker {
    private final BlockingQueue<Request<?>> networkQueue;

    CacheWorker(BlockingQueue<Request<?>> cacheQueue, BlockingQueue<Request<?>> networkQueue,
                RequestCache cache, ResponseDelivery delivery) {
        super(cacheQueue, cache, delivery);
        this.networkQueue = networkQueue;
    }

    @Override
    void handle(Request<?> request) {
        request.addMarker("cache-queue-take");
        byte[] data = cache.get(request.getCacheKey());
        if (data == null) {
            request.addMarker("cache-miss");
            networkQueue.add(request);
            return;
        }
        try {
            request.addMarker("cache-hit");
            request.deliverWith(delivery, data);
        } catch (Exception e) {
            Log.e("CacheWorker", "cached response failed", e);
            request.finish("cache-parse-error");
        }
    }
}
