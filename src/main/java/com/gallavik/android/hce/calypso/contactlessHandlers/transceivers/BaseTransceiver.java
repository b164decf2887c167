/*
 * Holds the state and checks that transceivers share. It tracks whether the application is
 * selected, which notifyDeselected, notifyLinkLoss and resetMemory all clear. It keeps the
 * validation watcher set from outside. Its predicates classify a command and its answer as a
 * selection start, a deselection or a validation.
 */
package com.gallavik.android.hce.calypso.contactlessHandlers.transceivers;

import android.content.Context;

import com.gallavik.android.hce.calypso.CalypsoHceNatives;
import com.gallavik.android.hce.calypso.LocalApduProcessor;
import com.gallavik.android.hce.calypso.contactlessHandlers.Transceiver;
import com.gallavik.android.hce.calypso.contactlessHandlers.TransceiverType;
import com.gallavik.android.hce.calypso.utils.MessageUtils;

/**
 * What the transceivers share: the selection state, the validation watcher and the checks on
 * the command and answer pairs.
 */
public abstract class BaseTransceiver implements Transceiver {
    protected final Context context;
    protected final TransceiverType type;
    protected final boolean isContactLessActive;
    /**
     * Set by subclasses; cleared by every reset path below.
     */
    protected boolean appSelected = false;

    private ValidationWatcher validationWatcher;

    public BaseTransceiver(Context context, TransceiverType type, boolean isContactLessActive) {
        this.context = context;
        this.type = type;
        this.isContactLessActive = isContactLessActive;
    }

    @Override
    public void notifyDeselected() {
        appSelected = false;
    }

    @Override
    public void notifyLinkLoss() {
        appSelected = false;
    }

    @Override
    public void resetMemory() {
        appSelected = false;
    }

    @Override
    public void setValidationWatcher(ValidationWatcher validationWatcher) {
        this.validationWatcher = validationWatcher;
    }

    @Override
    public ValidationWatcher getValidationWatcher() {
        return validationWatcher;
    }

    /**
     * Contactless is served while active, with validations enabled and a card present.
     */
    protected boolean isContactlessAllowed() {
        // getInstance creates the card holder on first use, and getCard rereads storage on every
        // call.
        return isContactLessActive
                && MessageUtils.Settings.load(context).validationsEnabled
                && LocalApduProcessor.getInstance(context).getCard() != null;
    }

    protected boolean isSelectionStart(byte[] data, byte[] answer) {
        return isSelectByName(data) && isSuccess(answer);
    }

    /**
     * Any status other than 9000, such as 6A82, after a SELECT by name counts as a deselection.
     */
    protected boolean isDeselection(byte[] data, byte[] answer) {
        return isSelectByName(data) && !isSuccess(answer);
    }

    /**
     * An APPEND RECORD answered 9000 is a validation.
     */
    protected boolean isValidationTrigger(byte[] data, byte[] answer) {
        // Commands shorter than two bytes are never validations.
        return data.length >= 2 && data[1] == CalypsoHceNatives.TAG_E2 && isSuccess(answer);
    }

    private static boolean isSelectByName(byte[] data) {
        // Needs CLA, INS and P1 to be present, with INS equal to TAG_A4 and P1 equal to 0x04.
        return data.length >= 3 && data[1] == CalypsoHceNatives.TAG_A4 && data[2] == 0x04;
    }

    private static boolean isSuccess(byte[] answer) {
        // Looks only at the last two bytes; an answer shorter than two bytes is a failure.
        return answer.length >= 2 && answer[answer.length - 2] == (byte) 0x90 && answer[answer.length - 1] == 0;
    }
}
