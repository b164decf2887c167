/*
 * Acts as the transceiver's validation callback. It passes each validation response back through
 * the owning service for forwarding.
 */
package com.gallavik.android.hce.calypso;

import com.gallavik.android.hce.calypso.contactlessHandlers.Transceiver;

class ReceiveHandler implements Transceiver.ValidationWatcher {
    final ContactlessService service;

    ReceiveHandler(ContactlessService service) {
        this.service = service;
    }

    @Override
    public void onValidation(byte[] response) {
        // The raw response is reduced to its payload before it is sent, using the service's shared
        // responseCallback.
        response = service.extractPayload(response);
        service.sendRequest(response, service.responseCallback);
    }
}
