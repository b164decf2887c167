/*
 * Wraps one intent so it can be run later from any executor or handler; run passes it to the
 * shared IntentRouter obtained for the stored context.
 */
package com.gallavik.android.hce.calypso.utils;

import android.content.Context;
import android.content.Intent;

import com.gallavik.android.hce.calypso.IntentRouter;

class IntentTask implements Runnable
{
    final Context context;
    final Intent intent;

    IntentTask(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void run()
    {
        IntentRouter.getInstance(context).route(intent);
    }
}
