package com.gallavik.android.hce.calypso;

import com.gallavik.android.hce.calypso.utils.TimedAsyncTask;

import org.json.JSONObject;

/**
 * Listener for task results. onResponse expects every result to be a JSONObject, and other types
 * fail the cast.
 */
class ResponseHandler implements TimedAsyncTask.ResponseListener {
    final ContactlessService service;

    ResponseHandler(ContactlessService service) {
        this.service = service;
    }

    @Override
    public void onResponse(Object o, String intentId) {
        handleResponse((JSONObject) o, intentId);
    }

    public void handleResponse(JSONObject jsonObject, String intentId) {

    }

    @Override
    public void onTimeout(String intentId) {

    }
}
