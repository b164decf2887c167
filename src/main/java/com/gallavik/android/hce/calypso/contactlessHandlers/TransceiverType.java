/*
 * Selects which Transceiver class TransceiverSurpassFactory.create builds.
 */
package com.gallavik.android.hce.calypso.contactlessHandlers;

public enum TransceiverType {

    LOCAL_APDUS,

    VALIDATING_DEVICE_APDU

}
