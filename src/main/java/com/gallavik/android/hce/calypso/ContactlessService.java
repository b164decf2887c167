/*
 * Answers contactless APDUs by passing each command to a Transceiver created in onCreate. A
 * command is refused when ProxyManager reports the proxy open and the call did not come through
 * it. Link loss and deselection are relayed to the same Transceiver, and its validation events go
 * to a ReceiveHandler that holds this service.
 */
package com.gallavik.android.hce.calypso;

import android.content.Context;
import android.content.Intent;
import android.nfc.cardemulation.HostApduService;
import android.os.Bundle;

import com.gallavik.android.hce.calypso.contactlessHandlers.Transceiver;
import com.gallavik.android.hce.calypso.contactlessHandlers.TransceiverSurpassFactory;
import com.gallavik.android.hce.calypso.contactlessHandlers.TransceiverType;
import com.gallavik.android.hce.calypso.utils.MessageUtils;
import com.gallavik.android.hce.calypso.utils.TimedAsyncTask;
import com.gallavik.toolbox.spirtechmodule.utils.D;

import java.util.Arrays;

import org.json.JSONObject;

public class ContactlessService extends HostApduService {
    public final static int MAX_RETRIES = 8;
    public final static byte[] DEFAULT_APDU_PREFIX = new byte[] { 0x31, 0x54, 0x49, 0x43, 0x2e, 0x49, 0x43, 0x41 };
    public final static Boolean ENABLED_FLAG = false;

    public Context appContext;
    public Transceiver transceiver;

    private boolean started = false;

    public boolean forwardedByProxy = false;

    TimedAsyncTask.ResponseListener<JSONObject> responseCallback = new ResponseHandler(this);

    private Transceiver.ValidationWatcher validationWatcher = new ReceiveHandler(this);

    final void sendRequest(byte[] apdu, TimedAsyncTask.ResponseListener<JSONObject> callback) {
        // Each request builds a new NotifyAidTask carrying this service, the callback, the 30000L
        // value and the APDU. It then starts the task with a null Integer array as its arguments.
        NotifyAidTask notifyAidTask = new NotifyAidTask(this, callback, 30000L, apdu);
        notifyAidTask.executeWithTimeout((Integer[]) null);
    }

    // byte 4 holds the payload length, the payload starts at byte 5
    final byte[] extractPayload(byte[] response) {
        if (response == null)
            return null;
        byte[] payloadLength = Arrays.copyOfRange(response, 4, 5);
        // The & 0xFF keeps lengths above 127 positive: a length byte of 0x80 gives 128, so the
        // payload is bytes 5 to 132. If the response ends before the declared end, copyOfRange
        // pads with zero bytes, and a response under 5 bytes throws.
        byte[] payload = Arrays.copyOfRange(response, 5, 5 + (payloadLength[0] & 0xFF));
        return payload;
    }

    @Override
    public Context getApplicationContext() {
        // Lets a context placed in appContext stand in for the service's own application context,
        // which onCreate then uses throughout.
        if (appContext == null) {
            return super.getApplicationContext();
        }
        return appContext.getApplicationContext();
    }

    @Override
    public void onCreate() {
        D.setAppContext(getApplicationContext());
        MessageUtils.init(getApplicationContext(), MessageUtils.Settings.load(getApplicationContext()));
        transceiver = TransceiverSurpassFactory.getInstance().create(
                getApplicationContext(), TransceiverType.VALIDATING_DEVICE_APDU, true
        );
        transceiver.setValidationWatcher(validationWatcher);
    }

    @Override
    public void onDeactivated(int reason) {
        // Other reasons are ignored, and exceptions from the Transceiver are logged so this
        // callback never throws.
        switch (reason) {
            case DEACTIVATION_LINK_LOSS:
                try {
                    transceiver.notifyLinkLoss();
                } catch (Exception ex) {
                    D.x("onDeactivated", ContactlessService.class, ex);
                }
                break;
            case DEACTIVATION_DESELECTED:
                try {
                    transceiver.notifyDeselected();
                } catch (Exception ex) {
                    D.x("onDeactivated", ContactlessService.class, ex);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MessageUtils.init(getApplicationContext(), MessageUtils.Settings.load(getApplicationContext()));
        // START_STICKY asks the system to restart the service after it is killed. MessageUtils is
        // re-initialized on every start command.
        return START_STICKY;
    }

    @Override
    public byte[] processCommandApdu(byte[] commandApdu, Bundle extras) {

        boolean proxyEnabled = ProxyManager.getInstance(getApplicationContext()).isOpen();
        // While the proxy is open, only calls made with forwardedByProxy set reach the
        // Transceiver. Direct calls get the forbidden answer without touching it.
        if (proxyEnabled && !forwardedByProxy) {
            D.x("processCommandApdu", ContactlessService.class, new java.lang.Exception("apdus preferential route is through ContactlessServiceProxy for now"));
            return Transceiver.kContactLessForbiddenAnswer;
        }

        return transceiver.transceive(commandApdu);
    }
}
