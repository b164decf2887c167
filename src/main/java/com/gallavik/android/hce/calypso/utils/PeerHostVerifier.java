package com.gallavik.android.hce.calypso.utils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

class PeerHostVerifier implements HostnameVerifier
{
    @Override
    public boolean verify(String host, SSLSession session)
    {
        // Accepts only an exact, case-sensitive match between the requested host and the session's
        // peer host. Any null rejects.
        return session != null
                && session.getPeerHost() != null
                && host != null
                && session.getPeerHost().equals(host);
    }
}
