package o;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.sequences.Sequence;

/**
 * Lets its sequence be iterated once; a second iterator() throws IllegalStateException.
 */
public final class ConstrainedOnceSequence<T> implements Sequence<T> {
    private final Sequence<? extends T> source;
    private final AtomicBoolean used = new AtomicBoolean();

    public ConstrainedOnceSequence(Sequence<? extends T> source) {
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
