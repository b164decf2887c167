package decoder;

import java.util.HashMap;
import java.util.Map;

/**
 * Cache of the reflected members that PlusNetworking's string decoding looks up. The data that
 * resolveClass would decode is absent from this project, and no decoder is written: it always
 * throws, so PlusNetworking cannot start.
 */
public final class ClassCache {
    public static final Map<Integer, Object> cache = new HashMap<>();

    public static Object resolveClass(int offset, char key, int length) {
        throw new UnsupportedOperationException("the encoded class data is not part of this project");
    }
}
