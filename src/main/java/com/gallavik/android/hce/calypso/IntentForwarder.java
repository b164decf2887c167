/*
 * Adapts Task.Callback so that every intent a task reports is forwarded by MessageUtils, using the
 * context given at construction.
 */
package com.gallavik.android.hce.calypso;

import android.content.Context;
import android.content.Intent;

import com.gallavik.android.hce.calypso.tasks.Task;
import com.gallavik.android.hce.calypso.utils.MessageUtils;

class IntentForwarder implements Task.Callback {
    final Context context;

    IntentForwarder(Context context) {
        this.context = context;
    }

    @Override
    public void onIntent(Intent intent) {
        MessageUtils.forward(intent, this.context);
    }
}
