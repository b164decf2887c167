package o;

/**
 * Responses kept by cache key.
 */
public interface RequestCache {
    byte[] get(String key);

    void put(String key, byte[] data);
}
