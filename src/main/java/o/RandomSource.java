package o;

/**
 * A source of random bits.
 */
public abstract class RandomSource {
    public abstract int nextBits(int bitCount);

    public abstract int nextInt();
}
