package o;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Feeds requests through one cache worker and a fixed pool of network workers, using two priority
 * queues.
 */
public class RequestDispatcher {
    private final PriorityBlockingQueue<MediaSessionCompatApi21<?>> cacheQueue = new PriorityBlockingQueue<>();
    private CacheWorker cacheDispatcher;
    private final RequestCache cache;
    private final MediaSessionCompat$Token delivery;
    private final List<RequestFinishedListener> finishedListeners = new ArrayList();
    /**
     * Guarded by its own monitor; both add and finish lock it.
     */
    private final Set<MediaSessionCompatApi21<?>> currentRequests = new HashSet();
    private final NetworkWorker[] networkDispatchers;
    private final MediaSessionCompat$Token$1 networkFetcher;
    private final PriorityBlockingQueue<MediaSessionCompatApi21<?>> networkQueue = new PriorityBlockingQueue<>();
    private final AtomicInteger sequenceGenerator = new AtomicInteger();

    public RequestDispatcher(RequestCache cache, MediaSessionCompat$Token delivery, int threadPoolSize, MediaSessionCompat$Token$1 networkFetcher) {
        this.cache = cache;
        this.delivery = delivery;
        // The pool size fixes how many network workers start. Zero starts none, and a negative
        // size throws NegativeArraySizeException.
        this.networkDispatchers = new NetworkWorker[threadPoolSize];
        this.networkFetcher = networkFetcher;
    }

    public RequestDispatcher(RequestCache cache, MediaSessionCompat$Token delivery, int threadPoolSize) {
        this(cache, delivery, threadPoolSize, new MediaSessionCompat$SessionFlags(new Handler(Looper.getMainLooper())));
    }

    public RequestDispatcher(RequestCache cache, MediaSessionCompat$Token delivery) {
        // Defaults to four network workers.
        this(cache, delivery, 4);
    }

    public void start() {
        // Quitting earlier workers first keeps a repeated start from leaving old workers taking
        // from the same queues.
        stop();
        CacheWorker cacheWorker = new CacheWorker(this.cacheQueue, this.networkQueue, this.cache, this.networkFetcher);
        this.cacheDispatcher = cacheWorker;
        cacheWorker.start();
        for (int i = 0; i < this.networkDispatchers.length; i++) {
            NetworkWorker networkWorker = new NetworkWorker(this.networkQueue, this.delivery, this.cache, this.networkFetcher);
            this.networkDispatchers[i] = networkWorker;
            networkWorker.start();
        }
    }

    public void stop() {
        CacheWorker cacheWorker = this.cacheDispatcher;
        if (cacheWorker != null) {
            cacheWorker.quit();
        }
        for (NetworkWorker networkWorker : this.networkDispatchers) {
            if (networkWorker != null) {
                networkWorker.quit();
            }
        }
    }

    public int getSequenceNumber() {
        // Numbers start at 1 and increase atomically, so concurrent adds never share one.
        return this.sequenceGenerator.incrementAndGet();
    }

    public <T> MediaSessionCompatApi21<T> add(MediaSessionCompatApi21<T> request) {
        request.onNavigationEvent(this);
        synchronized (this.currentRequests) {
            this.currentRequests.add(request);
        }
        // The number is set before the request is queued, so workers never take an unnumbered
        // request.
        request.extraCallbackWithResult(getSequenceNumber());
        request.onNavigationEvent("add-to-queue");
        // Requests that skip the cache go straight to the network queue.
        if (!request.warmup()) {
            this.networkQueue.add(request);
            return request;
        }
        this.cacheQueue.add(request);
        return request;
    }

    public <T> void addRequestFinishedListener(RequestFinishedListener<T> listener) {
        synchronized (this.finishedListeners) {
            this.finishedListeners.add(listener);
        }
    }

    <T> void finish(MediaSessionCompatApi21<T> request) {
        synchronized (this.currentRequests) {
            // Removing a request that was never added does nothing.
            this.currentRequests.remove(request);
        }
        // Listeners run on the finishing thread while the list lock is held.
        synchronized (this.finishedListeners) {
            for (RequestFinishedListener requestFinishedListener : this.finishedListeners) {
                requestFinishedListener.onRequestFinished(request);
            }
        }
        return;
    }

    public interface RequestFinishedListener<T> {
        void onRequestFinished(MediaSessionCompatApi21<T> request);
    }
}
