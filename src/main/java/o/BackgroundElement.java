package o;

public abstract class BackgroundElement {
}
