/*
 * Maps an API call code to one of the two AMC tasks. The target id and context are checked before
 * the switch, so a negative id or a null context fails with those messages even for a code that is
 * not handled.
 */
package com.gallavik.android.hce.calypso.b.a.amc;

import android.content.Context;

import com.gallavik.android.hce.calypso.tasks.Task;
import com.gallavik.android.hce.calypso.tasks.TaskFactory;
import com.gallavik.toolbox.spirtechmodule.utils.constants.IntentExchanges.ExtraValues;

import org.json.JSONObject;

public class AmcTaskFactory extends TaskFactory {
    @Override
    public Task create(Context appCtx, JSONObject settings, int code, int targetId, Object... extraArgs) throws Exception {
        //vérifie la validité du constructeur
        if (targetId < 0) throw new Exception("target id cannot be <0 for getContents task");
        if (appCtx == null)
            throw new Exception("context can't be null for getContents task");
        // Any code other than the two AMC process codes ends in an exception rather than a null
        // task.
        switch (code) {
            case ExtraValues.PROCESS_AMC_IDENTIFIER:
                return new AmcIdentifierTask(appCtx, settings, code, targetId);
            case ExtraValues.PROCESS_AMC_SCOPE_ID:
                return new AmcScopeIdTask(appCtx, settings, code, targetId);
            default:
                throw new Exception("This Task is incoherent with API Call id " + code + " ");
        }
    }
}
