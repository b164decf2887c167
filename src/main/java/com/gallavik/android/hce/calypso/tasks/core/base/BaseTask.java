/*
 * Performs the core requests that run on the device. Enrolment, synchronization and unregistering
 * go through an HTTP POST to the backend. Reading or editing the card, the settings and the
 * contract preferences use what LocalApduProcessor keeps. run calls work once, or twice when
 * isRestartable is true, and turns the outcome into a single answer through
 * MessageUtils.buildMessage; after a successful sync task it asks SyncScheduler for an immediate
 * sync. work picks the action by code, and post wraps every backend request with the app and
 * device identification, turning HTTP or backend errors into ApiException codes.
 */
package com.gallavik.android.hce.calypso.tasks.core.base;

import android.content.Context;

import com.gallavik.android.hce.calypso.ApiConstants;
import com.gallavik.android.hce.calypso.BuildConfig;
import com.gallavik.android.hce.calypso.IntentRouter;
import com.gallavik.android.hce.calypso.LocalApduProcessor;
import com.gallavik.android.hce.calypso.SyncScheduler;
import com.gallavik.android.hce.calypso.tasks.ApiException;
import com.gallavik.android.hce.calypso.tasks.Task;
import com.gallavik.android.hce.calypso.utils.MessageUtils;
import com.gallavik.android.hce.calypso.utils.Misc;
import com.gallavik.toolbox.spirtechmodule.utils.D;
import com.gallavik.toolbox.spirtechmodule.utils.constants.IntentExchanges.ExtraValues;
import com.gallavik.toolbox.spirtechmodule.utils.constants.IntentExchanges.JSONKeys;
import com.gallavik.toolbox.spirtechmodule.utils.sPrefs;
import com.gallavik.toolbox.spirtechmodule.utils.security.SecurityHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Does the work of a core code: the backend calls and the card kept on the device. The answer
 * carries the code, the listener id and 0 or the error.
 */
public class BaseTask implements Task {
    /**
     * Result codes used beside IntentRouter.UNKNOWN_CODE: no card or no serial, a backend HTTP or
     * I/O failure, and a preferences request without an AID.
     */
    public static final int NOT_ENROLLED = -101;
    public static final int BACKEND_UNREACHABLE = -102;
    public static final int EMPTY_AID = -104;

    protected final Context context;
    /**
     * The request data, or null when the intent had none. With null, the edit-settings and
     * priorities paths hit a NullPointerException, which is answered as -1.
     */
    protected final JSONObject op;
    protected final int code;
    protected final int listenerId;

    public BaseTask(Context context, JSONObject op, int code, int listenerId) {
        this.context = context;
        this.op = op;
        this.code = code;
        this.listenerId = listenerId;
    }

    public boolean isSyncTask() {
        return false;
    }

    /**
     * Subclass hooks. A restartable task gets a second attempt after any failure, and a sync task
     * triggers SyncScheduler.schedule(context, true) on success.
     */
    public boolean isRestartable() {
        return false;
    }

    @Override
    public void run(Callback callback) {
        JSONObject result = null;
        int error = 0;
        // Runs two attempts or one; a success resets error and stops the loop. For example, if the
        // first try fails with -102 and the second succeeds, the answer is 0 with the second
        // result. If both fail, the answer carries the second failure's code.
        for (int attempt = isRestartable() ? 2 : 1; attempt > 0; attempt--) {
            try {
                result = work();
                error = 0;
                break;
            } catch (ApiException e) {
                D.x("run", BaseTask.class, e);
                error = e.getCode();
            } catch (Exception e) {
                D.x("run", BaseTask.class, e);
                error = -1;
            }
        }
        if (error == 0 && isSyncTask())
            SyncScheduler.schedule(context, true);
        // One answer on every path, with null data on failure.
        callback.onIntent(MessageUtils.buildMessage(result, code, listenerId, error, context));
    }

    private JSONObject work() throws Exception {
        LocalApduProcessor processor = LocalApduProcessor.getInstance(context);
        switch (code) {
            case ExtraValues.PROCESS_ENROLL:
                // The backend content becomes the stored card; setCard keeps the card it replaces.
                processor.setCard(post(op));
                return null;
            case ExtraValues.PROCESS_UPDATE:
                if (op != null && op.optBoolean(JSONKeys.MOD_UNREGISTER)) {
                    // The card is cleared only after the backend accepted the request, since post
                    // throws on any error.
                    post(op);
                    processor.clearCard();
                    return new JSONObject();
                }
                return synchronize(processor);
            case ExtraValues.PROCESS_DATA:
                return contents(requireCard(processor));
            case ExtraValues.PROCESS_EDIT_SETTINGS:
                sPrefs prefs = sPrefs.getInstance(context);
                // A missing key throws JSONException, answered as -1. If only the validations key
                // is missing, the auto-updates value has already been stored.
                prefs.putPrefBoolean(JSONKeys.AUTOUPDATES_ENABLED, op.getBoolean(JSONKeys.AUTOUPDATES_ENABLED));
                prefs.putPrefBoolean(JSONKeys.VALIDATIONS_ENABLED, op.getBoolean(JSONKeys.VALIDATIONS_ENABLED));
                MessageUtils.init(context, MessageUtils.Settings.load(context));
                return null;
            case ExtraValues.PROCESS_INFO:
                return information(processor);
            case ExtraValues.PROCESS_PRIORITIES:
                preselect(processor);
                return null;
            default:
                // This is the same code the router answers for unknown requests.
                throw new ApiException("no work for code " + code, IntentRouter.UNKNOWN_CODE);
        }
    }

    private JSONObject requireCard(LocalApduProcessor processor) throws ApiException {
        JSONObject card = processor.getCard();
        // A stored card with an empty or absent serial also counts as not enrolled.
        if (card == null || card.optString(JSONKeys.MOD_SN).isEmpty())
            throw new ApiException("not enrolled", NOT_ENROLLED);
        return card;
    }

    private JSONObject synchronize(LocalApduProcessor processor) throws Exception {
        // Enrolment is checked before the backend call, so a device without a card never posts.
        JSONObject previous = requireCard(processor);
        JSONObject card = post(op);
        // Carries the locally kept best-contract list into the new card; putOpt does nothing when
        // that list is null.
        card.putOpt(JSONKeys.MOD_BCLIST, previous.optJSONObject(JSONKeys.MOD_BCLIST));
        processor.setCard(card);
        // The record arrays are compared as JSON text, so any difference in content or order sends
        // NOTIF_UPDATE to id -2, which reaches every registered listener. Two absent arrays both
        // read "null" and count as equal.
        if (!String.valueOf(card.optJSONArray(JSONKeys.MOD_RECORDS)).equals(String.valueOf(previous.optJSONArray(JSONKeys.MOD_RECORDS))))
            MessageUtils.sendMessage(MessageUtils.buildMessage(null, ExtraValues.NOTIF_UPDATE, -2, 0, context), context);
        return null;
    }

    /**
     * The serial number and the records; a query array "sfi" keeps the records of those files.
     */
    private JSONObject contents(JSONObject card) throws Exception {
        JSONArray records = card.optJSONArray(JSONKeys.MOD_RECORDS);
        // Without a query array, or without stored records, every stored record is answered.
        JSONArray files = op == null ? null : op.optJSONArray(JSONKeys.MOD_SFI);
        if (records != null && files != null) {
            JSONArray kept = new JSONArray();
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.getJSONObject(i);
                for (int j = 0; j < files.length(); j++) {
                    // Records keep their stored order, not the order of the query.
                    if (files.getInt(j) == record.getInt(JSONKeys.MOD_SFI))
                        kept.put(record);
                }
            }
            records = kept;
        }
        JSONObject result = new JSONObject();
        result.put(JSONKeys.MOD_SN, card.getString(JSONKeys.MOD_SN));
        // Putting a null array drops the key, so a card without records answers only the serial.
        result.put(JSONKeys.MOD_RECORDS, records);
        return result;
    }

    private JSONObject information(LocalApduProcessor processor) throws Exception {
        MessageUtils.Settings settings = MessageUtils.Settings.load(context);
        // Works without a card: the serial is then empty and the best-contract list is an empty
        // object.
        JSONObject card = processor.getCard();
        JSONObject result = new JSONObject();
        result.put(JSONKeys.MOD_APIVER, BuildConfig.VERSION_NAME);
        result.put(JSONKeys.MOD_SN, card == null ? "" : card.optString(JSONKeys.MOD_SN));
        result.put(JSONKeys.VALIDATIONS_ENABLED, settings.validationsEnabled);
        result.put(JSONKeys.AUTOUPDATES_ENABLED, settings.autoupdatesEnabled);
        JSONObject bestContracts = card == null ? null : card.optJSONObject(JSONKeys.MOD_BCLIST);
        result.put(JSONKeys.MOD_BCLIST, bestContracts == null ? new JSONObject() : bestContracts);
        result.put(ApiConstants.JsonKeys.infosKey, processor.getContextualInfos());
        return result;
    }

    /**
     * Keeps the preferred contract position of an AID with the card; no position removes it.
     */
    private void preselect(LocalApduProcessor processor) throws Exception {
        String aid = op.optString(JSONKeys.ACTION_AID);
        // Checked before the card, so an empty AID answers EMPTY_AID even when the device is not
        // enrolled.
        if (aid.isEmpty())
            throw new ApiException("empty AID", EMPTY_AID);
        JSONObject card = requireCard(processor);
        JSONObject bestContracts = card.optJSONObject(JSONKeys.MOD_BCLIST);
        if (bestContracts == null)
            bestContracts = new JSONObject();
        if (op.has(JSONKeys.ACTION_PRIOS))
            bestContracts.put(aid, op.getInt(JSONKeys.ACTION_PRIOS));
        else
            bestContracts.remove(aid);
        card.put(JSONKeys.MOD_BCLIST, bestContracts);
        // Stored through setCard, so the card as it was before this change becomes the previous
        // card.
        processor.setCard(card);
    }

    /**
     * Sends this task's code and request to the backend and returns the answer's content.
     */
    private JSONObject post(JSONObject request) throws Exception {
        MessageUtils.Settings settings = MessageUtils.Settings.load(context);
        JSONObject body = new JSONObject();
        // Every backend call carries the task code, the host package and version, this build's
        // version code and the device id around the request.
        body.put(ApiConstants.JsonKeys.cmdKey, code);
        body.put(ApiConstants.JsonKeys.appIdKey, settings.hostPackage);
        body.put(ApiConstants.JsonKeys.clientVersionKey, settings.hostVersion);
        body.put(ApiConstants.JsonKeys.versionKey, BuildConfig.VERSION_CODE);
        body.put(ApiConstants.JsonKeys.deviceKey, SecurityHelper.getDeviceUniqueId());
        // A null request drops the key from the body.
        body.put(ApiConstants.JsonKeys.requestKey, request);

        JSONObject answer;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(settings.serverUrl).openConnection();
            if (connection instanceof HttpsURLConnection) {
                SSLSocketFactory factory = Misc.getSocketFactory(context);
                // Falls back to the default socket factory when Misc gives none.
                if (factory != null)
                    ((HttpsURLConnection) connection).setSSLSocketFactory(factory);
            }
            connection.setRequestMethod("POST");
            // Connecting and reading each time out after 30 seconds, which surfaces as an
            // IOException.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // A status outside the ApiConstants success range fails as unreachable, without
            // reading the body.
            if (status < ApiConstants.statusOk || status > ApiConstants.statusSuccessMax)
                throw new ApiException("backend answered HTTP " + status, BACKEND_UNREACHABLE);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; )
                    text.write(buffer, 0, n);
                answer = new JSONObject(text.toString("UTF-8"));
            }
        } catch (IOException e) {
            throw new ApiException("backend unreachable: " + e, BACKEND_UNREACHABLE);
        }

        int errorCode = answer.optInt(ApiConstants.JsonKeys.errorCodeKey);
        // A backend error code is answered as it is, with its message; an absent code reads as 0
        // and passes.
        if (errorCode != 0)
            throw new ApiException(answer.optString(ApiConstants.JsonKeys.errorMsgKey), errorCode);
        JSONObject content = answer.optJSONObject(ApiConstants.JsonKeys.contentKey);
        // Missing content gives an empty object, so enrolment then stores {} and a later
        // requireCard answers NOT_ENROLLED.
        return content == null ? new JSONObject() : content;
    }
}
