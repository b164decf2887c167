/*
 * Forwards each command APDU to LocalApduProcessor.process while contactless is allowed, and
 * tracks selection state across calls to detect a validation for the ValidationWatcher. The answer
 * is returned unchanged; the tracking only decides when the watcher is called.
 */
package com.gallavik.android.hce.calypso.contactlessHandlers.transceivers;

import android.content.Context;

import com.gallavik.android.hce.calypso.CalypsoHceNatives;
import com.gallavik.android.hce.calypso.LocalApduProcessor;
import com.gallavik.android.hce.calypso.contactlessHandlers.TransceiverType;
import com.gallavik.toolbox.spirtechmodule.utils.D;

public class ValidatingTransceiver extends BaseTransceiver {

    /**
     * Static, so all instances share the latest successful SELECT-by-name command.
     */
    protected static byte[] lastSelectCommand;
    protected boolean selectDone = false;


    public ValidatingTransceiver(Context context, TransceiverType type, boolean isContactLessActive) {
        super(context, type, isContactLessActive);
    }


    /**
     * True for a SELECT by name (INS A4, P1 04) whose answer ends in status 9000.
     */
    private boolean isSelectApp(byte[] data, byte[] answer) {
        return data[1] == CalypsoHceNatives.TAG_A4 &&
                data[2] == 0x04 &&
                answer.length >= 2 &&
                answer[answer.length - 2] == (byte) 0x90 &&
                answer[answer.length - 1] == 0;

    }

    @Override
    public byte[] transceive(byte[] data) {
        byte[] answer;
        if (!isContactlessAllowed()) {
            answer = kContactLessForbiddenAnswer;
            D.x("transceive", ValidatingTransceiver.class, null, "APDU rejected: contactless not allowed");
            return answer;
        }

        try {
            answer = LocalApduProcessor.getInstance(context.getApplicationContext()).process(data);
        } catch (Exception e) {
            D.x("processCommandApdu", ValidatingTransceiver.class, e);
            answer = kContactLessForbiddenAnswer;
        }

        if (isSelectApp(data, answer))
            lastSelectCommand = data;

        // appSelected stays true across calls, once a selection start sets it, until a deselection
        // or a validation trigger clears it, so the watcher fires at most once per selection.
        if (isDeselection(data, answer))
            appSelected = false;
        else {
            appSelected = appSelected || isSelectionStart(data, answer);

            if (appSelected) {
                if (isValidationTrigger(data, answer)) {
                    appSelected = false;

                    // The watcher receives the stored SELECT command, not the APDU that triggered
                    // the validation.
                    if (getValidationWatcher() != null)
                        getValidationWatcher().onValidation(ValidatingTransceiver.lastSelectCommand);
                }
            }
        }

        return answer;
    }
}
