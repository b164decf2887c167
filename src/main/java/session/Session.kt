package session

/**
 * A session that a Token runs in.
 */
interface Session<T>
