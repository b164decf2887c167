package o;

/**
 * An exception that can make a copy of itself.
 */
public interface Copyable {
    Throwable createCopy();
}
