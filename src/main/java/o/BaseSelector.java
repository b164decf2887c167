package o;

public abstract class BaseSelector {
}
