/*
 * Base for tasks whose work is execute(). run calls it once and catches every failure. It always
 * sends exactly one answer, built from the result, the message id, the target id and a result
 * code.
 */
package com.gallavik.android.hce.calypso.tasks.api;

import android.content.Context;

import com.gallavik.android.hce.calypso.LocalApduProcessor;
import com.gallavik.android.hce.calypso.tasks.ApiException;
import com.gallavik.android.hce.calypso.tasks.Task;
import com.gallavik.android.hce.calypso.utils.MessageUtils;
import com.gallavik.toolbox.spirtechmodule.utils.D;

import org.json.JSONObject;

/**
 * A task whose work is execute(): its result is answered with code 0, an ApiException with its
 * own code, any other failure with -1.
 */
public abstract class ApiTask implements Task {
    private final Context context;
    private final JSONObject settings;
    private final int msgId;
    private final int targetMsgId;

    public ApiTask(Context context, JSONObject settings, int msgId, int targetMsgId) {
        this.context = context;
        this.settings = settings;
        this.msgId = msgId;
        this.targetMsgId = targetMsgId;
    }

    public JSONObject getSettings() {
        return settings;
    }

    public Context getContext() {
        return context;
    }

    public abstract boolean isValid(JSONObject data, int type);

    public abstract String getName();

    public abstract JSONObject execute() throws Exception;

    /**
     * Returns the shared LocalApduProcessor, creating it on the first call.
     */
    public static LocalApduProcessor getManager(Context context) {
        return LocalApduProcessor.getInstance(context);
    }

    @Override
    public void run(Callback callback) {
        // Stays null when execute throws, so failure answers carry no data.
        JSONObject result = null;
        int code = 0;
        try {
            result = execute();
        } catch (ApiException e) {
            // getName serves as the log tag.
            D.x(getName(), getClass(), e);
            code = e.getCode();
        } catch (Exception e) {
            D.x(getName(), getClass(), e);
            code = -1;
        }
        // Sent on every path, failures included.
        callback.onIntent(MessageUtils.buildMessage(result, msgId, targetMsgId, code, context));
    }
}
