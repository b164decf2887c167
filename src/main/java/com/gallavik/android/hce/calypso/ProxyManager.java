/*
 * A process-wide singleton that lets other code push APDUs and deactivation events into a
 * ContactlessService it creates itself. The service is not run by the system. Callers must call
 * openProxy first; while the proxy is closed, processCommand and notifyDeactivated throw. The
 * service is built lazily on first use and kept across close and reopen.
 */
package com.gallavik.android.hce.calypso;

import android.content.Context;
import android.os.Bundle;

public class ProxyManager {

    private boolean opened = false;
    private Context appContext;

    private static ProxyManager instance = null;
    private ProxyManager(){};
    private ProxyManager(Context context){
        this.appContext = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used. Later calls return the existing instance and ignore
     * their argument.
     */
    public static ProxyManager getInstance(Context context){
        if(instance == null)
            instance = new ProxyManager(context);

        return instance;
    }

    private ContactlessService service;

    /**
     * Gets the instance of the service to be used by proxy, creating it on first use.
     * @return ContactlessService - service instance
     * @throws Exception - if proxy isn't open
     */
    private ContactlessService getService() throws Exception {
        if(!opened)
            throw new Exception("you must open proxy (using openProxy()) before trying to use it");

        if(service == null)
        {
            // The fields are assigned before onCreate runs, so onCreate already sees the
            // application context and the proxy flag.
            service = new ContactlessService();
            service.appContext = appContext;
            service.forwardedByProxy = true;
            service.onCreate();
        }

        return service;
    }

    public void closeProxy()
    {
        // Only the flag is cleared. The service instance is kept, so reopening reuses it without
        // calling onCreate again.
        opened = false;
    }

    public void notifyDeactivated(int reason) throws Exception {
        getService().onDeactivated(reason);
    }

    public byte[] processCommand(byte[] commandApdu, Bundle extras) throws Exception {
       return getService().processCommandApdu(commandApdu, extras);
    }

    public void openProxy()
    {
        opened = true;
    }

    public boolean isOpen()
    {
        return this.opened;
    }
}
