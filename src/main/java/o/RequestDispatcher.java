/*
 * Routes requests through two priority queues: cacheable requests go to a single cache worker,
 * others straight to a pool of network workers, and the cache worker also receives the network
 * queue. add stamps each request with this dispatcher and a rising sequence number and tracks it
 * until finish removes it and notifies listeners. Workers exist only after start, which first
 * quits any earlier workers.
 */
package o;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestDispatcher {
    private final PriorityBlockingQueue<Request<?>> cacheQueue = new PriorityBlockingQueue<>();
    private CacheWorker cacheWorker;
    private final RequestCache cache;
    private final Network network;
    private final List<RequestFinishedListener> finishedListeners = new ArrayList<>();
    /**
     * Requests added but not yet finished; guarded by locking on the set itself.
     */
    private final Set<Request<?>> currentRequests = new HashSet<>();
    /**
     * Slots stay null until start fills them.
     */
    private final NetworkWorker[] networkWorkers;
    private final ResponseDelivery delivery;
    private final PriorityBlockingQueue<Request<?>> networkQueue = new PriorityBlockingQueue<>();
    private final AtomicInteger sequenceGenerator = new AtomicInteger();

    public RequestDispatcher(RequestCache cache, Network network, int threadPoolSize, ResponseDelivery delivery) {
        this.cache = cache;
        this.network = network;
        // Zero leaves only the cache worker; a negative size makes this allocation throw.
        this.networkWorkers = new NetworkWorker[threadPoolSize];
        this.delivery = delivery;
    }

    public RequestDispatcher(RequestCache cache, Network network, int threadPoolSize) {
        // Delivery wraps a Handler bound to the main looper.
        this(cache, network, threadPoolSize, new HandlerDelivery(new Handler(Looper.getMainLooper())));
    }

    public RequestDispatcher(RequestCache cache, Network network) {
        // Defaults to four network workers.
        this(cache, network, 4);
    }

    public void start() {
        stop();
        this.cacheWorker = new CacheWorker(this.cacheQueue, this.networkQueue, this.cache, this.delivery);
        this.cacheWorker.start();
        for (int i = 0; i < this.networkWorkers.length; i++) {
            this.networkWorkers[i] = new NetworkWorker(this.networkQueue, this.network, this.cache, this.delivery);
            this.networkWorkers[i].start();
        }
    }

    public void stop() {
        if (this.cacheWorker != null) {
            this.cacheWorker.quit();
        }
        // Null slots are skipped because stop also runs inside the first start, before any worker
        // exists.
        for (NetworkWorker networkWorker : this.networkWorkers) {
            if (networkWorker != null) {
                networkWorker.quit();
            }
        }
    }

    public int getSequenceNumber() {
        // incrementAndGet starts numbering at 1 and keeps numbers unique across threads.
        return this.sequenceGenerator.incrementAndGet();
    }

    public <T> Request<T> add(Request<T> request) {
        request.setDispatcher(this);
        synchronized (this.currentRequests) {
            this.currentRequests.add(request);
        }
        request.setSequence(getSequenceNumber());
        request.addMarker("add-to-queue");
        // Requests that skip the cache go straight to the network queue.
        if (!request.shouldCache()) {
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

    <T> void finish(Request<T> request) {
        synchronized (this.currentRequests) {
            this.currentRequests.remove(request);
        }
        // Listeners run in registration order while the list lock is held, so registration from
        // other threads waits until all have run.
        synchronized (this.finishedListeners) {
            for (RequestFinishedListener requestFinishedListener : this.finishedListeners) {
                requestFinishedListener.onRequestFinished(request);
            }
        }
    }

    public interface RequestFinishedListener<T> {
        void onRequestFinished(Request<T> request);
    }
}
