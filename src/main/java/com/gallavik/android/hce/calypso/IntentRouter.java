/*
 * Dispatches intents by their action. A request becomes a task chosen by its request code, and
 * that task runs with an IntentForwarder as its callback. An answer goes either to the one
 * listener waiting on its id or to every registered listener. Callers first take an id from expect
 * and put it in the request, so the matching answer can find its listener. One instance is built
 * on the first getInstance call and keeps only the application context; contexts passed to later
 * calls are ignored.
 */
package com.gallavik.android.hce.calypso;

import android.content.Context;
import android.content.Intent;

import com.gallavik.android.hce.calypso.b.a.amc.AmcTaskFactory;
import com.gallavik.android.hce.calypso.b.a.debugging.DebuggingTaskFactory;
import com.gallavik.android.hce.calypso.tasks.Task;
import com.gallavik.android.hce.calypso.tasks.sync.SyncTaskFactory;
import com.gallavik.android.hce.calypso.utils.MessageUtils;
import com.gallavik.surpass.api.ApiListener;
import com.gallavik.toolbox.spirtechmodule.utils.D;
import com.gallavik.toolbox.spirtechmodule.utils.constants.IntentExchanges.ExtraKeys;
import com.gallavik.toolbox.spirtechmodule.utils.constants.IntentExchanges.ExtraValues;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Routes messages: a request runs the task of its code, an answer goes to its listener. Listener
 * id -2 stands for every listener added with addListener.
 */
public class IntentRouter {
    /** Answered when a request has no task. */
    public static final int UNKNOWN_CODE = -103;

    private static IntentRouter instance;

    private final Context appContext;
    /**
     * Listeners waiting for one answer, keyed by id. An entry leaves on its first answer, so a
     * second answer with the same id is dropped.
     */
    private final Map<Integer, ApiListener> waiting = new ConcurrentHashMap<>();
    /**
     * Copy-on-write, so a listener added while answers are being delivered does not disturb the
     * loop already running.
     */
    private final List<ApiListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Ids start at 1, so the default 0, read from an answer that has no listener id, finds no
     * waiting entry until the counter wraps past Integer.MAX_VALUE.
     */
    private final AtomicInteger lastId = new AtomicInteger();

    private IntentRouter(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized IntentRouter getInstance(Context context) {
        if (instance == null)
            instance = new IntentRouter(context);
        return instance;
    }

    /**
     * Registers a listener for one answer and returns the id that the request carries.
     */
    public int expect(ApiListener listener) {
        int id = lastId.incrementAndGet();
        waiting.put(id, listener);
        return id;
    }

    public void addListener(ApiListener listener) {
        listeners.add(listener);
    }

    public void route(Intent intent) {
        int code = intent.getIntExtra(ExtraKeys.REQ_ID, 0);
        int listenerId = intent.getIntExtra(ExtraKeys.LISTENER_ID, 0);
        try {
            // Malformed DATA text throws a JSONException into the outer catch, so the intent is
            // only logged and gets no answer.
            JSONObject data = intent.hasExtra(ExtraKeys.DATA) ? new JSONObject(intent.getStringExtra(ExtraKeys.DATA)) : null;

            if (ExtraValues.PTOA_TO_SPA.equals(intent.getAction())) {
                Task task;
                try {
                    task = createTask(code, data, listenerId);
                } catch (Exception e) {
                    D.x("route", IntentRouter.class, e);
                    MessageUtils.forward(MessageUtils.buildMessage(null, code, listenerId, UNKNOWN_CODE, appContext), appContext);
                    return;
                }
                // Failures thrown by run itself reach the outer catch and are only logged.
                task.run(new IntentForwarder(appContext));
            } else if (ExtraValues.SPA_TO_PTOA.equals(intent.getAction())) {
                int result = intent.getIntExtra(ExtraKeys.RESULT, 0);
                if (listenerId == -2) {
                    for (ApiListener listener : listeners)
                        listener.notifyAnswer(result, code, data);
                } else {
                    ApiListener listener = waiting.remove(listenerId);
                    if (listener != null)
                        listener.notifyAnswer(result, code, data);
                }
            }
        } catch (Exception e) {
            D.x("route", IntentRouter.class, e);
        }
    }

    /**
     * Both AMC codes share one factory. Every other code, known or not, goes to SyncTaskFactory,
     * and anything that factory throws becomes UNKNOWN_CODE in route.
     */
    private Task createTask(int code, JSONObject data, int listenerId) throws Exception {
        switch (code) {
            case ExtraValues.PROCESS_AMC_IDENTIFIER:
            case ExtraValues.PROCESS_AMC_SCOPE_ID:
                return new AmcTaskFactory().create(appContext, data, code, listenerId);
            case ExtraValues.PROCESS_ADDDBGINFO:
                return new DebuggingTaskFactory().create(appContext, data, code, listenerId);
            default:
                return new SyncTaskFactory().createTask(appContext, data, code, listenerId);
        }
    }
}
