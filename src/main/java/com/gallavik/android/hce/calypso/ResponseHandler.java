/*
 * Acts as the timed-task listener for ContactlessService. It receives task results and timeouts,
 * but both handlers currently do nothing with them.
 */
package com.gallavik.android.hce.calypso;

import com.gallavik.android.hce.calypso.utils.TimedAsyncTask;

import org.json.JSONObject;

class ResponseHandler implements TimedAsyncTask.ResponseListener {
    final ContactlessService service;

    ResponseHandler(ContactlessService service) {
        this.service = service;
    }

    @Override
    public void onResponse(Object response, String errorStatus) {
        // A response that is not a JSONObject (or null) throws ClassCastException here.
        handleResponse((JSONObject) response, errorStatus);
    }

    public void handleResponse(JSONObject response, String errorStatus) {

    }

    @Override
    public void onTimeout(String message) {

    }
}
