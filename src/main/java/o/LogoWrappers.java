package o;

import java.util.Iterator;

public class LogoWrappers extends SourceFactoryBase {
    /**
     * Every iterator() call returns the same iterator, so the source can be traversed only once.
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
