package com.gallavik.android.hce.calypso.tasks.sync;

import android.content.Context;

import com.gallavik.android.hce.calypso.tasks.Task;
import com.gallavik.android.hce.calypso.tasks.core.base.TaskFactory;

import org.json.JSONObject;

public class SyncTaskFactory extends TaskFactory {

    @Override
    public Task createTask(Context context, JSONObject json, int forcedTaskCode, int preferredVersion, Object... parameters) throws Exception {
        // The null check runs before the switch, so context is required even for codes passed on
        // to the base factory.
        if (context == null)
            throw new Exception("context can't be null for Sync-like tasks");

        switch (forcedTaskCode) {
            // task code handled by this factory
            case 2223:
                return new SyncTask(context, json, forcedTaskCode, preferredVersion);

            default:
                // Any code other than 2223 goes unchanged to the base factory.
                return super.createTask(context, json, forcedTaskCode, preferredVersion, parameters);

        }
    }
}
