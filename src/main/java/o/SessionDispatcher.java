/*
 * Declares one dispatch call taking a session, tap result, flag and callback.
 */
package o;

public interface SessionDispatcher {
    void dispatch(PlaybackSession session, PendingTapHandler.Result result, boolean flag, PrepareCallback callback);
}
