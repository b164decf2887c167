/*
 * Sends the task's settings to the manager as contextual info, in their JSON text form. Nothing is
 * returned to the caller.
 */
package com.gallavik.android.hce.calypso.b.a.contextual;

import android.content.Context;

import com.gallavik.android.hce.calypso.ChannelException;
import com.gallavik.android.hce.calypso.tasks.api.ApiTask;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class AddContextualInfoTask extends ApiTask {

    public AddContextualInfoTask(Context context, JSONObject settings, final int msgId, final int targetMsgId){
        super(context, settings, msgId, targetMsgId);
    }

    @Override
    public boolean isValid(JSONObject data, int type)
    {
       return true;
    }

    @Override
    public String getName() {
        return "addContextualInfo";
    }

    /*
    Passes the whole settings JSON, as text, on as contextual info.
    */
    @Override
    public JSONObject execute() throws ChannelException, UnsupportedEncodingException {
        // toString gives compact JSON text of every setting, with no filtering.
        final String features = getSettings().toString();
        ApiTask.getManager(getContext()).addContextualInfo(features);
        // A null result, unlike the empty object from other tasks in this package.
        return null;
    }
}
