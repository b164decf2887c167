package com.gallavik.toolbox.spirtechmodule.utils;

import android.util.Log;

/**
 * Writes the toolbox's messages to the Android log.
 */
public class Logger
{
    public static void log(String tag, int level, String msg)
    {
        Log.println(level, tag, msg);
    }

    /**
     * Logs the exception, which may be null, under the name of the class that caught it.
     */
    public static void logException(String method, Class clazz, Exception e)
    {
        Log.e(clazz.getSimpleName(), method + ": " + e, e);
    }

    public static void x(String method, Class clazz, Exception e)
    {
        logException(method, clazz, e);
    }
}
