/*
 * Runs once the timeout has passed. If the task has not yet delivered its result, it marks the
 * task timed out, cancels it with interruption, and notifies the listener with an empty message.
 */
package com.gallavik.android.hce.calypso.utils;

/**
 * Timeout runnable
 */
class TimeoutRunnable implements Runnable
{
    final TimedAsyncTask task;

    TimeoutRunnable(TimedAsyncTask task) {
        this.task = task;
    }

    @Override
    public void run()
    {
        if (!task.completed)
        {
            task.timedOut = true;
            task.cancel(true);

            if(task.getListener() != null)
            {
                task.getListener().onTimeout("");
            }
        }
    }
}
