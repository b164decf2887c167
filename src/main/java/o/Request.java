package o;

import java.util.ArrayList;
import java.util.List;

/**
 * A request that RequestDispatcher answers from its cache or from the network. Requests are
 * taken in the order of their sequence numbers.
 */
public abstract class Request<T> implements Comparable<Request<T>> {
    private RequestDispatcher dispatcher;
    private int sequence;
    private final List<String> markers = new ArrayList<>();

    /** The key under which the response is cached. */
    public abstract String getCacheKey();

    protected abstract T parse(byte[] data) throws Exception;

    /** Called on the delivery thread with the parsed response. */
    protected abstract void deliver(T response);

    /** Whether the response may be taken from, and kept in, the cache. */
    public boolean shouldCache() {
        return true;
    }

    public void setDispatcher(RequestDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /** Records that the request passed a step, such as "add-to-queue". */
    public void addMarker(String marker) {
        synchronized (markers) {
            markers.add(marker);
        }
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    void deliverWith(ResponseDelivery delivery, byte[] data) throws Exception {
        delivery.deliver(this, parse(data));
    }

    void finish(String marker) {
        addMarker(marker);
        if (dispatcher != null) {
            dispatcher.finish(this);
        }
    }

    @Override
    public int compareTo(Request<T> other) {
        return Integer.compare(sequence, other.sequence);
    }
}
