package o;

import java.util.ArrayList;
import java.util.List;

/**
 * A request that RequestDispatcher answers from its cache or from the network. Requests are
 * taken in the order of their sequence numbers.
 */
public abstract class MediaSessionCompatApi21<T> implements Comparable<MediaSessionCompatApi21<T>> {
    private RequestDispatcher dispatcher;
    private int sequence;
    private final List<String> markers = new ArrayList<>();

    /** The key under which the response is cached. */
    public abstract String getCacheKey();

    protected abstract T parse(byte[] data) throws Exception;

    /** Called on the delivery thread with the parsed response. */
    protected abstract void deliver(T response);

    /** Whether the response may be taken from, and kept in, the cache. */
    public boolean warmup() {
        return true;
    }

    public void onNavigationEvent(RequestDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /** Records that the request passed a step, such as "add-to-queue". */
    public void onNavigationEvent(String marker) {
        synchronized (markers) {
            markers.add(marker);
        }
    }

    public void extraCallbackWithResult(int sequence) {
        this.sequence = sequence;
    }

    void deliverWith(MediaSessionCompat$Token$1 delivery, byte[] data) throws Exception {
        delivery.deliver(this, parse(data));
    }

    void finish(String marker) {
        onNavigationEvent(marker);
        if (dispatcher != null) {
            dispatcher.finish(this);
        }
    }

    @Override
    public int compareTo(MediaSessionCompatApi21<T> other) {
        return Integer.compare(sequence, other.sequence);
    }
}
