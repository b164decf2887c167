/*
 * Declares an abstract BaseSelector subtype that adds no members of its own.
 */
package o;

public abstract class AbstractSelector extends BaseSelector {
}
