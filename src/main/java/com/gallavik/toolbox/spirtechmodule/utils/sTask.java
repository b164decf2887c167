/*
 * AsyncTask base that adds a timeout and a two-callback listener. execution starts the work and
 * posts a TimeoutTask on a Handler. If that timer runs before onPostExecute sets completed, the
 * result is dropped and onTimeout is called instead of onResponse. Subclasses supply
 * onSynchronousRequest and may override getResponseMessage.
 */
package com.gallavik.toolbox.spirtechmodule.utils;

import android.os.AsyncTask;
import android.os.Handler;

public abstract class sTask<Params, Progress, ResponseType> extends AsyncTask<Params, Progress, ResponseType>
{
    public interface SvdListener<ResponseT>
    {
        void onResponse(ResponseT response, String msg);
        void onTimeout(String msg);
    }

    private static final int threadPoolSize = 4;

    /**
     * timedOut is set by TimeoutTask and read in onPostExecute; completed is set in onPostExecute
     * and read by TimeoutTask.
     */
    Boolean timedOut = false;
    boolean completed = false;

    private SvdListener<ResponseType>   listener;
    private long                        timeoutMillis;

    protected sTask(SvdListener<ResponseType> listener, long timeoutMillis)
    {
        this.listener       = listener;
        this.timeoutMillis  = timeoutMillis;
    }

    private SvdListener<ResponseType> getListener()
    {
        return this.listener;
    }

    private void reset()
    {
        this.timedOut   = false;
        this.completed  = false;
    }

    protected String getResponseMessage(ResponseType response)
    {
        return "";
    }

    /**
     * Flags are cleared at the start of the background run. Any exception becomes a null result,
     * which onPostExecute reports as "immediate failure".
     */
    @Override
    protected ResponseType doInBackground(Params... params)
    {
        ResponseType    res;

        try
        {
            this.reset();
            res = this.onSynchronousRequest(params);
        }
        catch (Exception e)
        {
            res = null;
        }

        return res;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
     * has one, such as the main thread. The timeout counts from here and includes any time the
     * task waits in the executor queue.
     */
    public void execution(Params... params)
    {
        super.execute(params);
        new Handler().postDelayed(new TimeoutTask(this), this.timeoutMillis);
    }

    @Override
    protected void onPostExecute(ResponseType res)
    {
        synchronized (this.timedOut)
        {
            if (this.timedOut)
            {
                if (this.getListener() != null)
                    this.getListener().onTimeout("");

                return;
            }

            this.completed = true;

            // A null result, from an exception or from the subclass, is reported through
            // onResponse with the message "immediate failure", not through onTimeout.
            if (res != null && this.getListener() != null)
                this.getListener().onResponse(res, this.getResponseMessage(res));
            else if (this.getListener() != null)
                this.getListener().onResponse(null, "immediate failure");
        }
    }

    public abstract ResponseType onSynchronousRequest(Params ... params);

    public void setSvdListener(SvdListener<ResponseType> listener)
    {
        this.listener = listener;
    }
}
