/*
 * Builds the task for a request code from the context, the request settings and the target
 * listener id.
 */
package com.gallavik.android.hce.calypso.tasks;

import android.content.Context;

import org.json.JSONObject;

public abstract class TaskFactory {
    public abstract Task create(Context appCtx, JSONObject settings, int code, int targetId, Object... extraArgs) throws Exception;
}
