package session

/**
 * Binds a value to a session.
 */
interface ExtraBinder<T>
