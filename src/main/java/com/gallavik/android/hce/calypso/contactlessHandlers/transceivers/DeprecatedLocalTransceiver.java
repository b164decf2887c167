/*
 * Passes every command APDU unchanged to LocalApduProcessor.process and returns its answer. Any
 * exception is logged and replaced by the 6F42 answer.
 */
package com.gallavik.android.hce.calypso.contactlessHandlers.transceivers;

import android.content.Context;

import com.gallavik.android.hce.calypso.LocalApduProcessor;
import com.gallavik.android.hce.calypso.contactlessHandlers.TransceiverType;
import com.gallavik.toolbox.spirtechmodule.utils.D;

@Deprecated
public class DeprecatedLocalTransceiver extends BaseTransceiver {

    public DeprecatedLocalTransceiver(Context context, TransceiverType type, boolean isContactLessActive) {
        super(context, type, isContactLessActive);
    }

    @Override
    public byte[] transceive(byte[] data) {

        byte[] answer;
        try {
            // No SELECT or read shortcuts and no contactless-allowed check are applied here,
            // unlike LocalTransceiver and ValidatingTransceiver.
            answer = LocalApduProcessor.getInstance(context.getApplicationContext()).process(data);
        } catch (Exception e) {
            D.x("transceive", DeprecatedLocalTransceiver.class, e, "local apdu error ");
            answer = kContactLessForbiddenAnswer;
        }

        return answer;
    }
}
