package o;

/**
 * Creation extras. EMPTY is the shared default, which holds nothing.
 */
public class CreationExtras {
    public static final CreationExtras EMPTY = new CreationExtras();
}
