package o;

/**
 * Delivers a parsed response to its request.
 */
public interface MediaSessionCompat$Token$1 {
    <T> void deliver(MediaSessionCompatApi21<T> request, T response);
}
