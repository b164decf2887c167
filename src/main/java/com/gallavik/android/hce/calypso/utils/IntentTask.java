package com.gallavik.android.hce.calypso.utils;

import android.content.Context;
import android.content.Intent;

import com.gallavik.android.hce.calypso.IntentRouter;

/**
 * When run, routes the stored intent through the IntentRouter instance for the stored context.
 */
class IntentTask implements Runnable
{
    final Context context;
    final Intent intent;

    IntentTask(Context r, Intent i) {
        context = r;
        intent = i;
    }

    @Override
    public void run()
    {
        IntentRouter.getInstance(context).route(intent);
    }
}
