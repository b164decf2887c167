package com.gallavik.android.hce.calypso.utils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class PeerHostVerifier implements HostnameVerifier
{
    // The platform's verifier, taken before Misc makes this one the process-wide default.
    private static final HostnameVerifier PLATFORM = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public boolean verify(String host, SSLSession session)
    {
        // Accepts only a session whose certificate names the requested host, as the platform
        // checks it. Any null rejects.
        return session != null
                && session.getPeerHost() != null
                && host != null
                && PLATFORM.verify(host, session);
    }
}
