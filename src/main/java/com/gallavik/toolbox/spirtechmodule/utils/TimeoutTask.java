/*
 * Runnable that marks its sTask as timed out unless the task has already set completed.
 */
package com.gallavik.toolbox.spirtechmodule.utils;

class TimeoutTask implements Runnable
{
    final sTask task;

    TimeoutTask(sTask task)
    {
        this.task = task;
    }

    @Override
    public void run()
    {
        if (!this.task.completed)
            this.task.timedOut = true;
    }
}
