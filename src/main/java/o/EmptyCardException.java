/*
 * Checked exception with no message or cause; only its type signals the condition.
 */
package o;

public class EmptyCardException extends Exception {
}
