/*
 * Hands out one shared factory that picks a Transceiver implementation from a TransceiverType.
 * Each create call builds a new transceiver and passes the context, type and contactless flag to
 * it unchanged.
 */
package com.gallavik.android.hce.calypso.contactlessHandlers;

import android.content.Context;

import com.gallavik.android.hce.calypso.contactlessHandlers.transceivers.LocalTransceiver;
import com.gallavik.android.hce.calypso.contactlessHandlers.transceivers.ValidatingTransceiver;

public class TransceiverSurpassFactory {
    public static final int V = 8;

    private static TransceiverSurpassFactory mInstance;

    private TransceiverSurpassFactory() {

    }

    /**
     * Creates the instance on the first call. Later calls return that same object.
     */
    public static TransceiverSurpassFactory getInstance() {
        if (mInstance == null)
            mInstance = new TransceiverSurpassFactory();

        return mInstance;
    }

    /**
     * LOCAL_APDUS yields LocalTransceiver; VALIDATING_DEVICE_APDU yields ValidatingTransceiver.
     */
    public Transceiver create(Context context, TransceiverType type, boolean isContactLessActive) {
        if (type == TransceiverType.LOCAL_APDUS)
            return new LocalTransceiver(context, type, isContactLessActive);

        // Any type other than LOCAL_APDUS, including null, gets a ValidatingTransceiver, because
        // the == check above does not throw on null.
        return new ValidatingTransceiver(context, type, isContactLessActive);
    }


}
