package o;

import java.util.Iterator;

/**
 * A sequence of elements.
 */
public interface ElementSource<T> {
    Iterator<T> iterator();
}
