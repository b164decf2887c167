/*
 * Builds debugging tasks from an API call code. Only the add-debugging-info code is handled, and
 * it is the only case that checks for a negative target id and a null context.
 */
package com.gallavik.android.hce.calypso.b.a.debugging;

import android.content.Context;

import com.gallavik.android.hce.calypso.tasks.Task;
import com.gallavik.android.hce.calypso.tasks.TaskFactory;
import com.gallavik.toolbox.spirtechmodule.utils.constants.IntentExchanges.ExtraValues;

import org.json.JSONObject;

public class DebuggingTaskFactory extends TaskFactory {

    @Override
    public Task create(Context appCtx, JSONObject settings, int code, int targetId, Object... extraArgs) throws Exception {
        switch (code) {
            case ExtraValues.PROCESS_ADDDBGINFO:
                // The checks sit inside the case, so other codes reach the default exception
                // without them.
                if (targetId < 0)
                    throw new Exception("target id cannot be <0 for AddDebuggingInfoTask task");
                if (appCtx == null)
                    throw new Exception("context can't be null for AddDebuggingInfoTask task");
                return new AddDebuggingInfoTask(appCtx, settings, code, targetId);
            default:
                throw new Exception("This Task is incoherent with API Call id " + code + " ");
        }
    }
}
