/*
 * Single-method callback that receives a View once it is ready.
 */
package o;

import android.view.View;

public interface ViewCallback {
    void onViewReady(View view);
}
