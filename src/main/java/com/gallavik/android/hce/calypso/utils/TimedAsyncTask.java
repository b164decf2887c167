/*
 * Runs compute on the AsyncTask background thread and races it against a timer. executeWithTimeout
 * starts the task and posts a TimeoutRunnable, and the side that sets its flag first wins. When
 * the work finishes first, onPostExecute reports success or failure through onResponse. When the
 * timer fires first, the task is cancelled and onTimeout is called instead.
 */
package com.gallavik.android.hce.calypso.utils;

import android.os.AsyncTask;
import android.os.Handler;

/**
 * TimedAsyncTask
 * @param <Params>
 * @param <Progress>
 * @param <ResponseType>
 */
public abstract class TimedAsyncTask<Params, Progress, ResponseType>
        extends AsyncTask<Params, Progress, ResponseType>
{
    private static final int MAX_RETRIES = 4;

    ResponseListener<ResponseType> getListener() {
        return listener;
    }

    Boolean timedOut = false;
    public boolean completed = false;
    private ResponseListener<ResponseType> listener;
    private long timeoutMillis;

    public TimedAsyncTask(ResponseListener<ResponseType> listener, long timeout) {
        this.listener = listener;
        timeoutMillis = timeout;
    }

    private void reset()
    {
        timedOut = false;
        completed = false;
    }

    /**
     *
     * @param result ResponseType
     * @return String
     */
    protected String describeResult(ResponseType result) {
        return "";
    }

    /**
     *
     * @param listener ResponseListener
     */
    public void setListener(ResponseListener<ResponseType> listener) {
        this.listener = listener;
    }

    /**
     *
     * @param params params
     */
    public void executeWithTimeout(Params... params)
    {
        // Must be called on a thread with a Looper, normally the main thread, because the Handler
        // created here posts to that thread. With a 5000 ms timeout, the check runs about 5 s
        // after the start whether or not the work is done.
        super.execute(params);

        Handler handler = new Handler();
        handler.postDelayed(new TimeoutRunnable(this), timeoutMillis);
    }

    /**
     *
     * @param params params
     * @return ResponseType
     */
    public abstract ResponseType compute(Params... params);

    /**
     *
     * @param params Params
     * @return ResponseType
     */
    @Override
    protected ResponseType doInBackground(Params... params)
    {
        // An exception from compute becomes a null result, which onPostExecute reports as
        // "immediate failure" instead of passing the exception on.
        try {
            reset();
            return compute(params);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     *
     * @param result ResponseType
     */
    @Override
    protected void onPostExecute(ResponseType result)
    {
        // Synch bc completed and timedOut can be accessed by different threads
        synchronized (timedOut)
        {
            // If the timer has already marked the task as timed out, no response is delivered, so
            // the listener hears only onTimeout.
            if(!timedOut) {
                completed = true;
            } else {
                return;
            }

            if(result != null && getListener() != null) {
                getListener().onResponse(result, describeResult(result));
            } else if (getListener() != null){
                getListener().onResponse(null, "immediate failure" );
            }
        }
    }

    public interface ResponseListener<ResponseT>
    {
        /**
         *
         * @param response ResponseT
         * @param errorStatus String
         */
        void onResponse(ResponseT response, String errorStatus);

        /**
         *
         * @param message String
         */
        void onTimeout(String message);
    }
}
