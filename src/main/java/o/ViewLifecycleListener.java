/*
 * Receives a View at attach, detach and ready events, one method each.
 */
package o;

import android.view.View;

public interface ViewLifecycleListener {
    void onViewAttached(View view);

    void onViewDetached(View view);

    void onViewReady(View view);
}
