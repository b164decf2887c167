package o;

/**
 * A named sentinel object.
 */
final class Marker {
    private final String symbol;

    Marker(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public String toString() {
        return symbol;
    }
}
