/*
 * Reads the boolean "prev" from the settings and passes it to the manager's triggerCorruption. It
 * then returns an empty result.
 */
package com.gallavik.android.hce.calypso.b.a.debugging;

import android.content.Context;

import com.gallavik.android.hce.calypso.ChannelException;
import com.gallavik.android.hce.calypso.tasks.api.ApiTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CorruptionTriggeringTask extends ApiTask {
    public CorruptionTriggeringTask(Context context, JSONObject settings, int msgId, int targetMsgId) {
        super(context, settings, msgId, targetMsgId);
    }

    @Override
    public boolean isValid(JSONObject data, int type) {
        return true;
    }

    @Override
    public String getName() {
        return "CorruptionTriggering";
    }

    @Override
    public JSONObject execute() throws ChannelException, JSONException {
        // getBoolean throws a JSONException if "prev" is absent or not a boolean, so the manager
        // is not called.
        final boolean prev = getSettings().getBoolean("prev");
        ApiTask.getManager(getContext()).triggerCorruption(prev);
        return new JSONObject();
    }
}
