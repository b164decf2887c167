package o;

/**
 * Delivers a parsed response to its request.
 */
public interface ResponseDelivery {
    <T> void deliver(Request<T> request, T response);
}
