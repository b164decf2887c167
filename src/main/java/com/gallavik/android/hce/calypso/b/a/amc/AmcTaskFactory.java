package com.gallavik.android.hce.calypso.b.a.amc;

import android.content.Context;

import com.gallavik.android.hce.calypso.tasks.Task;
import com.gallavik.android.hce.calypso.tasks.TaskFactory;

import org.json.JSONObject;

public class AmcTaskFactory extends TaskFactory {
    @Override
    public Task create(Context appCtx, JSONObject settings, int avId, int targetId, Object... extraArgs) throws Exception {
        //vérifie la validité du constructeur
        if (targetId < 0) throw new Exception("target id cannot be <0 for getContents task");
        if (appCtx == null)
            throw new Exception("context can't be null for getContents task");
        switch (avId) {
            case 230:
                return new AmcIdentifierTask(appCtx, settings, avId, targetId);
            case 231:
                return new AmcScopeIdTask(appCtx, settings, avId, targetId);
            default:
                throw new Exception("This Task is incoherent with API Call id " + avId + " ");
        }
    }
}
