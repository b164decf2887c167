/*
 * A final BackgroundElement subtype that declares no members of its own.
 */
package o;

public final class StackedBackground extends BackgroundElement {
}
