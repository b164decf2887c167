package o;

import android.util.Log;

import java.util.concurrent.BlockingQueue;

/**
 * Takes requests from the network queue, performs them, caches what may be cached and delivers
 * the response.
 */
class NetworkWorker extends QueueWorker {
    private final MediaSessionCompat$Token network;

    NetworkWorker(BlockingQueue<MediaSessionCompatApi21<?>> networkQueue, MediaSessionCompat$Token network,
                  RequestCache cache, MediaSessionCompat$Token$1 delivery) {
        super(networkQueue, cache, delivery);
        this.network = network;
    }

    @Override
    void handle(MediaSessionCompatApi21<?> request) {
        try {
            request.onNavigationEvent("network-queue-take");
            byte[] data = network.performRequest(request);
            if (request.warmup()) {
                cache.put(request.getCacheKey(), data);
                request.onNavigationEvent("network-cache-written");
            }
            request.deliverWith(delivery, data);
        } catch (Exception e) {
            Log.e("NetworkWorker", "request failed", e);
            request.finish("network-error");
        }
    }
}
