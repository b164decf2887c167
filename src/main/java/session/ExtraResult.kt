package session

/**
 * What a Token gives back when it has run.
 */
interface ExtraResult
