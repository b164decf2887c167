/*
 * Builds an SSL socket factory that trusts only the CA certificate shipped as an app asset. As a
 * side effect, it installs PeerHostVerifier as the default host check for HttpsURLConnection.
 */
package com.gallavik.android.hce.calypso.utils;

import android.content.Context;

import com.gallavik.toolbox.spirtechmodule.utils.Logger;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class Misc
{
    /**
     * Returns null instead of throwing if the asset is missing, the certificate cannot be parsed,
     * or any JSSE step fails. The cause is only logged, so callers must check for null.
     */
    public static SSLSocketFactory getSocketFactory(Context context)
    {
        try
        {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");

            InputStream caInput = context.getAssets().open("ca.cert.der");
            Certificate ca;

            try {
                ca = certificateFactory.generateCertificate(caInput);
            } finally {
                caInput.close();
            }

            // An empty keystore of the platform type that holds just this one entry, so trust
            // managers built from it accept only chains that lead to this CA.
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);

            // This replaces the process-wide default verifier for every HttpsURLConnection opened
            // afterwards, not just this factory's; the new one keeps the platform's host check.
            HttpsURLConnection.setDefaultHostnameVerifier(new PeerHostVerifier());

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);

            return sslContext.getSocketFactory();
        }
        catch(Exception ex)
        {
            Logger.x("getSocketFactory", Misc.class, ex);
            return null;
        }
    }
}
