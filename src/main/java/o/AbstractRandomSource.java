/*
 * Adapts a java.util.Random supplied by subclasses to Kotlin's Random API, drawing every value
 * from a single nextInt call.
 */
package o;

import java.util.Random;

public abstract class AbstractRandomSource extends kotlin.random.Random {
    public abstract Random getRandom();

    @Override
    public int nextBits(int bitCount) {
        return BitUtils.takeUpperBits(getRandom().nextInt(), bitCount);
    }

    @Override
    public int nextInt() {
        return getRandom().nextInt();
    }
}
