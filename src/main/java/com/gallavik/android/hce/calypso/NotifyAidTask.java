/*
 * A timed background task that tells the app a contactless exchange took place. It optionally adds
 * the hex form of an AID, builds a NOTIF_CLESS message with the service's application context, and
 * sends it. The listener and timeout are handed to TimedAsyncTask, which calls compute with the
 * task's parameters.
 */
package com.gallavik.android.hce.calypso;

import com.gallavik.android.hce.calypso.utils.MessageUtils;
import com.gallavik.android.hce.calypso.utils.TimedAsyncTask;
import com.gallavik.toolbox.spirtechmodule.utils.Logger;
import com.gallavik.toolbox.spirtechmodule.utils.GallavikTools;
import com.gallavik.toolbox.spirtechmodule.utils.constants.IntentExchanges.ExtraValues;

import org.json.JSONObject;

class NotifyAidTask extends TimedAsyncTask {
    final ContactlessService service;
    final byte[] aid;

    NotifyAidTask(ContactlessService service, ResponseListener listener, long timeout, byte[] aid) {
        super(listener, timeout);
        this.service = service;
        this.aid = aid;
    }

    /**
     * The returned JSONObject is always empty. The message is sent as a side effect, and any
     * failure is only logged.
     */
    public JSONObject notifyContactless(Integer... params) {
        JSONObject response = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            // With a null aid the message goes out with no AID field.
            if (this.aid != null)
                data.put("AID", GallavikTools.bytesToHex(this.aid));

            MessageUtils.sendMessage(MessageUtils.buildMessage(data, ExtraValues.NOTIF_CLESS, -2, 0, this.service.getApplicationContext()), this.service.getApplicationContext());
        } catch (Exception e) {
            Logger.logException("performNoticiationContactlessInBackground", IntentRouter.class, e);
        }
        return response;
    }

    @Override
    public Object compute(Object[] params) {

        // The cast only succeeds when the runtime array is an Integer[]. Any other Object[] throws
        // ClassCastException here.
        return notifyContactless((Integer[]) params);
    }
}
