package o;

/**
 * What a cancellation came from.
 */
public interface CancellationSource {
}
