package o;

import android.os.Handler;

/**
 * Delivers responses on the thread of the given handler, then finishes the request there.
 */
public class HandlerDelivery implements ResponseDelivery {
    private final Handler handler;

    public HandlerDelivery(Handler handler) {
        this.handler = handler;
    }

    @Override
    public <T> void deliver(final Request<T> request, final T response) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                request.deliver(response);
                request.finish("done");
            }
        });
    }
}
