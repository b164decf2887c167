/*
 * An Exception subclass whose message and cause are both optional and default to null.
 */
package session

class TokenException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
