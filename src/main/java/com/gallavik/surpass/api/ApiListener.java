package com.gallavik.surpass.api;

import org.json.JSONObject;

public interface ApiListener
{
    /**
     * Receives JSON content together with the page and question indices it belongs to.
     */
    void notifyAnswer(int iPage, int iQuestion, JSONObject content);
}
