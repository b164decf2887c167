/*
 * Declares one operation run against a session of any type, returning an ExtraResult or failing
 * with TokenException.
 */
package session

interface Token {
    @Throws(TokenException::class)
    fun execute(session: Session<*>): ExtraResult
}
