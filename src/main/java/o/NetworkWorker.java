package o;

import android.util.Log;

import java.util.concurrent.BlockingQueue;

/**
 * Takes requests from the network queue, performs them, caches what may be cached and delivers
 * the response.
 */
class NetworkWorker extends Thread {
    private final BlockingQueue<MediaSessionCompatApi21<?>> networkQueue;
    private final MediaSessionCompat$Token network;
    private final RequestCache cache;
    private final MediaSessionCompat$Token$1 delivery;
    private volatile boolean quit = false;

    NetworkWorker(BlockingQueue<MediaSessionCompatApi21<?>> networkQueue, MediaSessionCompat$Token network,
                  RequestCache cache, MediaSessionCompat$Token$1 delivery) {
        this.networkQueue = networkQueue;
        this.network = network;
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
                request = networkQueue.take();
            } catch (InterruptedException e) {
                continue;
            }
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
}
