package o;

public class RecordParseException extends Exception {
    public RecordParseException(String message, Exception cause) {
        super(message, cause);
    }
}
