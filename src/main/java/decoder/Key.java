package decoder;

/**
 * State of one long string decoding.
 */
public final class Key {
    public int seed;
    public int index;
}
