/*
 * Checked exception carrying a message and, optionally, the exception that caused it.
 */
package o;

public class CardException extends Exception {

    public CardException(String description) {
        super(description);
    }
    public CardException(String message, Exception cause) {
        super(message, cause);
    }
}
