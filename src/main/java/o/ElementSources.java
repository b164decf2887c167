package o;

import java.util.Iterator;

public class ElementSources extends SourceFactoryBase {
    /**
     * The source wraps the one iterator, so it can be traversed only once: a second iterator()
     * call throws IllegalStateException.
     */
    public static final <T> ElementSource<T> fromIterator(final Iterator<? extends T> iterator) {
        RuntimeChecks.checkParameterNotNull(iterator, "");
        return ensureWrapped(new ElementSource<T>() {
            @Override
            public Iterator<T> iterator() {
                return (Iterator<T>) iterator;
            }
        });
    }

    public static final <T> ElementSource<T> ensureWrapped(ElementSource<? extends T> source) {
        RuntimeChecks.checkParameterNotNull(source, "");
        // Sources that are already wrapped come back unchanged, so wrapping never nests.
        if (!(source instanceof WrappedSource)) {
            return new WrappedSource<>(source);
        }
        return (ElementSource<T>) source;
    }
}
