package com.gallavik.surpass.api;

import org.json.JSONObject;

public interface ApiListener
{
    /**
     * Receives the answer to a request, or a notification: its result (0 or an error code), its
     * code and its data, null when it carries none.
     */
    void notifyAnswer(int result, int code, JSONObject data);
}
