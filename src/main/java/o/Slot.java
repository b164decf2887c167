package o;

/**
 * One 30-bit entry of the sfi 30 slot table.
 */
public class Slot {
    public long value;
    public long pair;
    public long code;
    public long tag;
}
