/*
 * Contract for objects that take a contactless command APDU and return its response bytes, with
 * hooks for deselection, link loss, memory reset and a watcher told of validations.
 */
package com.gallavik.android.hce.calypso.contactlessHandlers;

import com.gallavik.android.hce.calypso.ChannelException;

public interface Transceiver {

    int V = 8;

    boolean mForceAPDUVisibility = false;

    // 6F42: answer returned when an APDU is rejected or fails
    byte[] kContactLessForbiddenAnswer = {(byte) 0x6f, (byte) 0x42};

    /**
     * The implementations shown turn a processing exception into kContactLessForbiddenAnswer
     * instead of throwing it.
     */
    byte[] transceive(byte[] data);

    void notifyDeselected() throws ChannelException;

    void notifyLinkLoss() throws ChannelException;

    void resetMemory();

    void setValidationWatcher(ValidationWatcher validationWatcher);

    ValidationWatcher getValidationWatcher();

    public interface ValidationWatcher {
        void onValidation(byte[] apdu);
    }
}
