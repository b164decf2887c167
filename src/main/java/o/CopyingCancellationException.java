/*
 * A cancellation exception that carries its source and can clone itself; each copy keeps the same
 * source and records the original as its cause.
 */
package o;

import java.util.concurrent.CancellationException;

public final class CopyingCancellationException extends CancellationException implements Copyable {
    public final CancellationSource source;

    @Override
    public Throwable createCopy() {
        return copy();
    }

    public CopyingCancellationException(String message, CancellationSource source) {
        super(message);
        this.source = source;
    }

    public CopyingCancellationException copy() {
        String message = getMessage();
        // A null message is not passed on; the copy gets an empty message instead.
        if (message == null) {
            message = "";
        }
        CopyingCancellationException exception = new CopyingCancellationException(message, this.source);
        exception.initCause(this);
        return exception;
    }
}
