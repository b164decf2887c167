package decoder;

/**
 * State of one pairwise string decoding.
 */
public final class RepeatKey {
    public int index;
    public char first;
    public char second;
    public int x0;
    public int x1;
    public int y0;
    public int y1;
}
