package o;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Lets its source be iterated once; a second iterator() throws IllegalStateException.
 */
public final class WrappedSource<T> implements ElementSource<T> {
    private final ElementSource<? extends T> source;
    private final AtomicBoolean used = new AtomicBoolean();

    public WrappedSource(ElementSource<? extends T> source) {
        this.source = source;
    }

    @Override
    public Iterator<T> iterator() {
        if (used.getAndSet(true)) {
            throw new IllegalStateException("This sequence can be consumed only once.");
        }
        return (Iterator<T>) source.iterator();
    }
}
