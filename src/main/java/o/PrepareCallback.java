package o;

public interface PrepareCallback {
}
