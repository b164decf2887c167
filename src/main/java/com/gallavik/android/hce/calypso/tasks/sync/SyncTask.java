/*
 * A BaseTask that reports itself as a sync task and as restartable. All other behavior comes from
 * BaseTask.
 */
package com.gallavik.android.hce.calypso.tasks.sync;

import android.content.Context;

import com.gallavik.android.hce.calypso.tasks.core.base.BaseTask;

import org.json.JSONObject;

public class SyncTask extends BaseTask {

    public SyncTask(Context context, JSONObject op, int code, int listenerId) {
        super(context, op, code, listenerId);
    }

    @Override
    public boolean isSyncTask() {
        return true;
    }

    @Override
    public boolean isRestartable() {
        return true;
    }
}
