package com.gallavik.android.hce.calypso.b.a.debugging;

import android.content.Context;

import com.gallavik.android.hce.calypso.tasks.api.ApiTask;
import com.gallavik.toolbox.spirtechmodule.utils.sPrefs;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adds the settings item, with a timestamp, to the stored debugging stack
 * and returns the whole stack.
 */
public class AddDebuggingInfoTask extends ApiTask {
    public AddDebuggingInfoTask(Context context, JSONObject settings, int msgId, int targetMsgId) {
        super(context, settings, msgId, targetMsgId);
    }

    @Override
    public boolean isValid(JSONObject data, int resultType) {
        return true;
    }

    @Override
    public String getName() {
        return "addDebuggingInfo";
    }

    @Override
    public JSONObject execute() throws Exception {
        JSONObject item = getSettings();

        JSONObject result = new JSONObject();

        item.put("debugged_item_timestamp", System.currentTimeMillis());

        // récupère le stack de debugging enregistré
        sPrefs savedPreferences = sPrefs.getInstance(getContext());
        String savedStack = savedPreferences.getPrefString("", "[]");

        JSONArray stackJSONArray = new JSONArray(savedStack);

        // ajoute l'élément
        stackJSONArray.put(item);

        // enregistre le stack de debugging
        sPrefs.getInstance().putPrefString("", stackJSONArray.toString());

        // crée le JSONObject pour la récupération
        result.put("debugStack", stackJSONArray);

        return result;
    }
}
