package com.gallavik.android.hce.calypso.tasks.core.base;

import android.content.Context;

import com.gallavik.android.hce.calypso.b.a.contextual.AddContextualInfoTask;
import com.gallavik.android.hce.calypso.tasks.Task;
import com.gallavik.toolbox.spirtechmodule.utils.constants.IntentExchanges.ExtraValues;

import org.json.JSONObject;

/**
 * Creates the tasks of the core codes.
 */
public class TaskFactory {
    public Task createTask(Context context, JSONObject json, int code, int listenerId, Object... parameters) throws Exception {
        switch (code) {
            case ExtraValues.PROCESS_ENROLL:
            case ExtraValues.PROCESS_UPDATE:
            case ExtraValues.PROCESS_DATA:
            case ExtraValues.PROCESS_INFO:
            case ExtraValues.PROCESS_EDIT_SETTINGS:
                return new BaseTask(context, json, code, listenerId);
            case ExtraValues.PROCESS_ADDCTXINFO:
                return new AddContextualInfoTask(context, json, code, listenerId);
            default:
                throw new Exception("no task for code " + code);
        }
    }
}
