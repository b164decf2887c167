/*
 * Rejects parallelism levels below one with an IllegalArgumentException that names the bad value.
 */
package o;

public final class ParallelismChecks {
    public static final void checkPositive(int level) {
        if (!(level >= 1)) {
            throw new IllegalArgumentException(RuntimeChecks.concat("Expected positive parallelism level, but got ", Integer.valueOf(level)).toString());
        }
    }
}
