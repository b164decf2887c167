package net.velberio.plusnetworking;

/**
 * Regra de certificate pinning: o padrão de host e os pins aceitos
 */
public final class CertificatePinningRule {
    public final String pattern;
    public final String[] pins;

    public CertificatePinningRule(String pattern, String... pins) {
        this.pattern = pattern;
        this.pins = pins;
    }
}
