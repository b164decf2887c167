package o;

import java.util.Iterator;

import kotlin.sequences.Sequence;

public class Sequences extends SourceFactoryBase {
    /**
     * The source wraps the one iterator, so it can be traversed only once: a second iterator()
     * call throws IllegalStateException.
     */
    public static final <T> Sequence<T> fromIterator(final Iterator<? extends T> iterator) {
        RuntimeChecks.checkParameterNotNull(iterator, "");
        return ensureWrapped(new Sequence<T>() {
            @Override
            public Iterator<T> iterator() {
                return (Iterator<T>) iterator;
            }
        });
    }

    public static final <T> Sequence<T> ensureWrapped(Sequence<? extends T> source) {
        RuntimeChecks.checkParameterNotNull(source, "");
        // Sources that are already wrapped come back unchanged, so wrapping never nests.
        if (!(source instanceof ConstrainedOnceSequence)) {
            return new ConstrainedOnceSequence<>(source);
        }
        return (Sequence<T>) source;
    }
}
