package com.gallavik.toolbox.spirtechmodule.utils;

import android.content.Context;

/**
 * Short entry point for the SDK's exception reports, through Logger.
 */
public class D
{
    private static Context appContext;

    public static void setAppContext(Context context)
    {
        appContext = context;
    }

    public static void x(String method, Class clazz, Exception e)
    {
        Logger.logException(method, clazz, e);
    }

    public static void x(String method, Class clazz, Exception e, String msg)
    {
        Logger.logException(method + " " + msg, clazz, e);
    }
}
