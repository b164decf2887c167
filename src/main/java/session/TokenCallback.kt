/*
 * Receives session changes with their binder, optionally with a Runnable, or a TokenException
 * error for that session.
 */
package session

interface TokenCallback {
    fun onSessionChanged(session: Session<*>, binder: ExtraBinder<*>)
    fun onError(session: Session<*>, error: TokenException)
    fun onSessionChangedWithCallback(session: Session<*>, binder: ExtraBinder<*>, action: Runnable)
}
