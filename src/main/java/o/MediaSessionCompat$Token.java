package o;

/**
 * Performs a request on the network and returns the response's bytes.
 */
public interface MediaSessionCompat$Token {
    byte[] performRequest(MediaSessionCompatApi21<?> request) throws Exception;
}
