package com.gallavik.android.hce.calypso.contactlessHandlers;

import android.content.Context;

import com.gallavik.android.hce.calypso.contactlessHandlers.transceivers.BaseTransceiver;
import com.gallavik.android.hce.calypso.contactlessHandlers.transceivers.LocalTransceiver;

public class TransceiverSurpassFactory {
    public static final int V = 8;

    private static TransceiverSurpassFactory mInstance;

    private TransceiverSurpassFactory() {

    }

    public static TransceiverSurpassFactory getInstance() {
        if (mInstance == null)
            mInstance = new TransceiverSurpassFactory();

        return mInstance;
    }

    /**
     * Only LOCAL_APDUS yields LocalTransceiver; every other type, VALIDATING_DEVICE_APDU included,
     * yields a plain BaseTransceiver.
     */
    public Transceiver create(Context context, TransceiverType type, boolean isContactLessActive) {
        if (type == TransceiverType.LOCAL_APDUS)
            return new LocalTransceiver(context, type, isContactLessActive);

        return new BaseTransceiver(context, type, isContactLessActive);
    }


}
