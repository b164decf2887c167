/*
 * Work reported through a callback: run performs it and passes the answer, built as an Intent, to
 * onIntent.
 */
package com.gallavik.android.hce.calypso.tasks;

import android.content.Intent;

/**
 * One unit of work of the SDK; its answer is handed to the callback as a message.
 */
public interface Task {
    void run(Callback callback);

    interface Callback {
        void onIntent(Intent intent);
    }
}
