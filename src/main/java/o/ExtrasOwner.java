package o;

/**
 * Owner of creation extras.
 */
public interface ExtrasOwner {
}
