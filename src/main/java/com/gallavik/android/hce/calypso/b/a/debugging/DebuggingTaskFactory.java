package com.gallavik.android.hce.calypso.b.a.debugging;

import android.content.Context;

import com.gallavik.android.hce.calypso.tasks.Task;
import com.gallavik.android.hce.calypso.tasks.TaskFactory;

import org.json.JSONObject;

public class DebuggingTaskFactory extends TaskFactory {

    @Override
    public Task create(Context appCtx, JSONObject settings, int avId, int targetId, Object... extraArgs) throws Exception {
        switch (avId) {
            case 9227:
                if (targetId < 0)
                    throw new Exception("target id cannot be <0 for AddDebuggingInfoTask task");
                if (appCtx == null)
                    throw new Exception("context can't be null for AddDebuggingInfoTask task");
                return new AddDebuggingInfoTask(appCtx, settings, avId, targetId);
            default:
                throw new Exception("This Task is incoherent with API Call id " + avId + " ");
        }
    }
}
