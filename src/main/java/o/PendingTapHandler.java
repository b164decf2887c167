package o;

public interface PendingTapHandler {
    interface Result {
    }
}
