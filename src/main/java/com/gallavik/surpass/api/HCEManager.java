package com.gallavik.surpass.api;

import android.content.Context;
import android.content.Intent;

import com.gallavik.android.hce.calypso.IntentRouter;
import com.gallavik.android.hce.calypso.LocalApduProcessor;
import com.gallavik.android.hce.calypso.SyncScheduler;
import com.gallavik.android.hce.calypso.utils.MessageUtils;
import com.gallavik.toolbox.spirtechmodule.utils.constants.IntentExchanges;
import com.gallavik.toolbox.spirtechmodule.utils.constants.IntentExchanges.ExtraValues;
import com.gallavik.toolbox.spirtechmodule.utils.constants.IntentExchanges.JSONKeys;
import com.gallavik.toolbox.spirtechmodule.utils.sPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point of the SDK. Each call sends one request; its answer reaches the given listener.
 */
public class HCEManager {
    private static HCEManager instance;

    private Context appContext;

    private HCEManager() {
    }

    public static synchronized HCEManager getInstance() {
        if (instance == null)
            instance = new HCEManager();
        return instance;
    }

    public void initialize(Context context, String packageName, int versionCode) {
        appContext = context.getApplicationContext();
        sPrefs prefs = sPrefs.getInstance(appContext);
        prefs.putPrefString(IntentExchanges.ExtraKeys.PACKAGE, packageName);
        prefs.putPrefInt(IntentExchanges.ExtraKeys.HOST_APP_VERSION, versionCode);
        MessageUtils.init(appContext, MessageUtils.Settings.load(appContext));
        LocalApduProcessor.getInstance(appContext);
        if (isEnrolled(appContext))
            SyncScheduler.schedule(appContext, false);
    }

    public boolean isEnrolled(Context context) {
        JSONObject card = LocalApduProcessor.getInstance(context).getCard();
        return card != null && !card.optString(JSONKeys.MOD_SN).isEmpty();
    }

    /**
     * The listener receives every notification (validations, updates) from now on.
     */
    public void addListener(ApiListener listener) {
        if (appContext == null)
            throw new IllegalStateException("HCEManager.initialize must be called first");
        IntentRouter.getInstance(appContext).addListener(listener);
    }

    public void enroll(Context context, int networkId, String phoneNumber, ApiListener listener) throws JSONException {
        JSONObject data = new JSONObject();
        data.put(JSONKeys.NETWORK_ID, networkId);
        data.put(JSONKeys.PHONE_NUMBER, phoneNumber);
        request(context, ExtraValues.PROCESS_ENROLL, data, listener);
    }

    public void unEnroll(Context context, ApiListener listener) throws JSONException {
        request(context, ExtraValues.PROCESS_UPDATE, new JSONObject().put(JSONKeys.MOD_UNREGISTER, true), listener);
    }

    public void synchronize(Context context, ApiListener listener) {
        request(context, ExtraValues.PROCESS_UPDATE, new JSONObject(), listener);
    }

    public void getContents(Context context, JSONObject query, ApiListener listener) {
        request(context, ExtraValues.PROCESS_DATA, query, listener);
    }

    public void addContextualInformation(Context context, JSONObject info, ApiListener listener) {
        request(context, ExtraValues.PROCESS_ADDCTXINFO, info, listener);
    }

    public void editSettings(Context context, boolean autoupdatesEnabled, boolean validationsEnabled, ApiListener listener) throws JSONException {
        JSONObject data = new JSONObject();
        data.put(JSONKeys.AUTOUPDATES_ENABLED, autoupdatesEnabled);
        data.put(JSONKeys.VALIDATIONS_ENABLED, validationsEnabled);
        request(context, ExtraValues.PROCESS_EDIT_SETTINGS, data, listener);
    }

    public void getInformation(Context context, ApiListener listener) {
        request(context, ExtraValues.PROCESS_INFO, new JSONObject(), listener);
    }

    public void preselectContract(Context context, String aid, Integer position, ApiListener listener) throws JSONException {
        JSONObject data = new JSONObject();
        data.put(JSONKeys.ACTION_AID, aid);
        data.put(JSONKeys.ACTION_PRIOS, position);
        request(context, ExtraValues.PROCESS_PRIORITIES, data, listener);
    }

    private void request(Context context, int code, JSONObject data, ApiListener listener) {
        int listenerId = IntentRouter.getInstance(context).expect(listener);
        Intent intent = MessageUtils.buildMessage(data, code, listenerId, 0, context);
        intent.setAction(ExtraValues.PTOA_TO_SPA);
        MessageUtils.sendMessage(intent, context);
    }
}
