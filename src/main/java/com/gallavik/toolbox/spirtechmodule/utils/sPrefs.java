/*
 * Singleton wrapper over a private SharedPreferences file that stores every value as a string:
 * booleans as "1" or "0", and numbers as decimal text. getInstance(Context) must run first; the
 * no-argument getInstance throws until it has. Readers fall back to the caller's default when a
 * key is missing or its text does not parse.
 */
package com.gallavik.toolbox.spirtechmodule.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class sPrefs
{
    private static final String prefsFileName = "SPCHprefs";

    private static sPrefs instance = null;
    
    private Context             context         = null;
    private SharedPreferences   preferences     = null;
    
    private sPrefs()
    {
        
    }
    
    /**
     * Reopens the file lazily from the context set by initialize; it would fail if initialize had
     * not run with a non-null context.
     */
    private SharedPreferences getPreferences()
    {
        if(this.preferences == null)
            this.preferences = this.context.getSharedPreferences(prefsFileName, 0);
        
        return this.preferences;
    }
    
    /**
     * Throws instead of returning an uninitialized instance.
     */
    public static sPrefs getInstance() throws Exception
    {
        if(instance == null || instance.context == null)
            throw new Exception("first getInstance must be getInstance(context) " + instance + " " );
        
        return instance ;
    }

    /**
     * Builds a fresh instance whenever none exists or it lacks a context or preferences. A null
     * context throws NullPointerException at getApplicationContext.
     */
    public static sPrefs getInstance(Context context)
    {
        if(instance == null || instance.context == null || instance.preferences == null)
        {
            instance = new sPrefs();
            instance.initialize(context.getApplicationContext());
        }
        
        return instance ;
    }
    
    public boolean getPrefBoolean(String key)
    {
        return getPrefBoolean(key, false);        
    }

    public boolean getPrefBoolean(String key, boolean value)
    {
        boolean rc;

        try
        {
            // Only a stored "1" reads as true; "2" reads false and "true" fails to parse, giving
            // the default. The default is passed through as "1" or "0" so a missing key returns it
            // unchanged.
            rc = (1 == Integer.parseInt(getPrefString(key, Integer.toString(value ? 1 : 0))));
        }
        catch (Exception e)
        {
            rc = value;
        }

        return rc;
    }
    
    public int getPrefInt(String key)
    {
        return getPrefInt(key, 0);        
    }

    public int getPrefInt(String key, int value)
    {
        int rc;

        try
        {
            // getString throws ClassCastException when the key holds a non-string type; that, like
            // unparseable text, is caught and yields the default.
            rc = Integer.parseInt(getPrefString(key, Integer.toString(value)));
        }
        catch (Exception e)
        {
            rc = value;
        }

        return rc;
    }

    public long getPrefLong(String key)
    {
        return getPrefLong(key, 0);        
    }

    public long getPrefLong(String key, long value)
    {
        long rc;

        try
        {
            rc = Long.parseLong(getPrefString(key, Long.toString(value)));
        }
        catch (Exception e)
        {
            rc = value;
        }

        return rc;
    }

    public String getPrefString(String key)
    {
        return getPrefString(key, "");             
    }

    public String getPrefString(String key, String defValue)
    {
        String rc;

        try
        {
            rc = getPreferences().getString(key, defValue);
        }
        catch (Exception e)
        {
            rc = defValue;
        }

        return rc;
    }

    public void initialize(Context context)
    {
        synchronized (this)
        {
            if(context != null)
            {
                // Keeps the application context so the singleton does not hold a shorter-lived
                // Context.
                this.context        = context.getApplicationContext();
                // Mode 0 is Context.MODE_PRIVATE.
                this.preferences    = this.context.getSharedPreferences(prefsFileName, 0);
            }
        }
    }
    
    public void putPrefBoolean(String key, boolean value)
    {
        putPrefString(key, value ? "1" : "0");        
    }
    
    public void putPrefInt(String key, int value)
    {
        putPrefString(key, Integer.toString(value));        
    }

    public void putPrefLong(String key, long value)
    {
        putPrefString(key, Long.toString(value));
    }

    public void putPrefString(String key, String value)
    {
        SharedPreferences.Editor  edit = getPreferences().edit();
        
        edit.putString(key, value);
        // commit writes synchronously, so the value is stored when this returns, at the cost of
        // blocking the calling thread.
        edit.commit();
    }
}
