package o;

import android.os.Handler;

/**
 * Delivers responses on the thread of the given handler, then finishes the request there.
 */
public class MediaSessionCompat$SessionFlags implements MediaSessionCompat$Token$1 {
    private final Handler handler;

    public MediaSessionCompat$SessionFlags(Handler handler) {
        this.handler = handler;
    }

    @Override
    public <T> void deliver(final MediaSessionCompatApi21<T> request, final T response) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                request.deliver(response);
                request.finish("done");
            }
        });
    }
}
