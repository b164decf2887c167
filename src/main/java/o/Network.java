package o;

/**
 * Performs a request on the network and returns the response's bytes.
 */
public interface Network {
    byte[] performRequest(Request<?> request) throws Exception;
}
