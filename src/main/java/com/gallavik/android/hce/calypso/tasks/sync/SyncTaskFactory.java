/*
 * Builds a SyncTask for the PROCESS_PRIORITIES code and passes every other code, with its extra
 * parameters, to TaskFactory.createTask.
 */
package com.gallavik.android.hce.calypso.tasks.sync;

import android.content.Context;

import com.gallavik.android.hce.calypso.tasks.Task;
import com.gallavik.android.hce.calypso.tasks.core.base.TaskFactory;
import com.gallavik.toolbox.spirtechmodule.utils.constants.IntentExchanges.ExtraValues;

import org.json.JSONObject;

public class SyncTaskFactory extends TaskFactory {

    @Override
    public Task createTask(Context context, JSONObject json, int code, int listenerId, Object... parameters) throws Exception {
        // This runs before the switch, so a null context fails even for codes the base factory
        // would handle.
        if (context == null)
            throw new Exception("context can't be null for Sync-like tasks");

        switch (code) {
            // task code handled by this factory
            case ExtraValues.PROCESS_PRIORITIES:
                // The extra parameters are not used for this code.
                return new SyncTask(context, json, code, listenerId);

            default:
                // Any other code goes unchanged to the base factory.
                return super.createTask(context, json, code, listenerId, parameters);

        }
    }
}
