package o;

import android.util.Log;

import java.util.concurrent.BlockingQueue;

/**
 * Takes requests from the network queue, performs them, caches what may be cached and delivers
 * the response.
 */
class NetworkWorker extends QueueWorker {
    private final Network network;

    NetworkWorker(BlockingQueue<Request<?>> networkQueue, Network network,
                  RequestCache cache, ResponseDelivery delivery) {
        super(networkQueue, cache, delivery);
        this.network = network;
    }

    @Override
    void handle(Request<?> request) {
        try {
            request.addMarker("network-queue-take");
            byte[] data = network.performRequest(request);
            if (request.shouldCache()) {
                cache.put(request.getCacheKey(), data);
                request.addMarker("network-cache-written");
            }
            request.deliverWith(delivery, data);
        } catch (Exception e) {
            Log.e("NetworkWorker", "request failed", e);
            request.finish("network-error");
        }
    }
}
