/*
 * Encrypts and decrypts strings with the JDK "DES" cipher under a key built from a text password,
 * carrying the cipher text as Base64 without line breaks. decrypt backs two getters that decode
 * fixed cipher texts under a fixed key and cache the result in static fields. encrypt is used only
 * by test, which encrypts a set of values, decrypts two of them through a key that is itself
 * stored encrypted, and writes the results to the log. A failure in either direction is logged and
 * yields an empty string.
 */
package com.gallavik.toolbox.spirtechmodule.utils;

import android.util.Base64;
import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class UrlsAndPasswords
{
    /**
     * Log priority that test passes to every Logger.log call.
     */
    static int logLevel = Log.ERROR;

    private static String surpassApiUrl;
    private static String surpassUserUrl;

    /**
     * The "DES" transformation leaves mode and padding to the provider default; decrypt requests
     * the same string, so the two must be changed together. The value is encoded as UTF-8 bytes
     * before encryption.
     */
    private static String encrypt(String inValue, String key)
    {
        String      result  = "";

        try
        {
            SecretKey   dKey    = deriveKey(key);
            Cipher      cipher  = Cipher.getInstance("DES");

            cipher.init(Cipher.ENCRYPT_MODE, dKey);
            result = Base64.encodeToString(cipher.doFinal(inValue.getBytes("UTF-8")), Base64.NO_WRAP);
        }
        catch (Exception e)
        {
            Logger.logException("encrypt", UrlsAndPasswords.class, e);
        }

        return result;
    }

    private static SecretKey deriveKey(String key)
    {
        // key.getBytes() uses the platform default charset, while the values themselves are
        // encoded as UTF-8.
        return new SecretKeySpec(padToEightBytes(key.getBytes()), "DES");
    }

    /**
     * Takes the first 8 bytes and fills any missing ones with 1, e.g. "abc" becomes a, b, c, 1, 1,
     * 1, 1, 1. Longer keys are truncated, so keys that share their first 8 bytes act as the same
     * key.
     */
    private static byte[] padToEightBytes(byte[] in)
    {
        byte[] result = new byte[8];

        for (int i = 0; i < 8; i++)
        {
            if (i < in.length)
            {
                result[i] = in[i];
            }
            else
            {
                result [i] = (byte) 1;
            }
        }

        return result;
    }

    /**
     * Reverses encrypt: Base64 decode, DES decrypt, then UTF-8 decode. Bad Base64, a wrong key or
     * bad padding all return "", which callers cannot tell apart from an empty plaintext.
     */
    public static String decrypt(String inValue, String key)
    {
        String  result = "";

        try
        {
            Cipher  cipher = Cipher.getInstance("DES");

            cipher.init(Cipher.DECRYPT_MODE, deriveKey(key));

            byte[]  inRes = Base64.decode(inValue, Base64.NO_WRAP);

            result = new String(cipher.doFinal(inRes), "UTF-8");
        }
        catch (Exception e)
        {
            Logger.logException("decrypt", UrlsAndPasswords.class, e);
        }

        return result;
    }

    /**
     * Because failure returns "" rather than null, a failed decrypt is cached as well and is not
     * retried.
     */
    public static String getUrlSurpassAPI()
    {
        if (surpassApiUrl == null)
            surpassApiUrl = UrlsAndPasswords.decrypt("l8S7pYteLyhpHeuWgciqnGLbezs9coOlJJ/s+6aGjH258hU5D7rvux2D6JStThGB", "surpass");

        return surpassApiUrl;
    }

    public static String getUrlSurpassUser()
    {
        if (surpassUserUrl == null)
            surpassUserUrl = UrlsAndPasswords.decrypt("l8S3bKkwFdpnSgkBafhesVBfmmh7rjWjHS/y+8oZpL98c6/DHg0rRTpViohAV2U6", "surpass");

        return surpassUserUrl;
    }

    /**
     * Round-trip check. Each value is encrypted under its own key, then the user and password are
     * recovered using a key that is obtained by decrypting cle. Any exception is logged, not
     * thrown.
     */
    public static void test()
    {
        try
        {
            String  utilisateur, password;
            String  cle, spiUrl, userRightsUrl, topArretUrl, zonePeageUrl, topArretHashUrl, zonePeageHashUrl, SurpassUserApiUrl, SurpassApiUrl;

            utilisateur         = encrypt("SERVICE_USER_PLACEHOLDER",     "SECRET_KEY_PLACEHOLDER");
            password            = encrypt("SERVICE_PASSWORD_PLACEHOLDER", "SECRET_KEY_PLACEHOLDER");
            // "Surpass" and "surpass" differ in one byte, so they give different DES keys.
            cle                 = encrypt("SECRET_KEY_PLACEHOLDER",       "Surpass");
            spiUrl              = encrypt("http://ticketing.example/FinTransaction","URL_KEY_PLACEHOLDER_1");
            userRightsUrl       = encrypt("FinTransaction",      "URL_KEY_PLACEHOLDER_2");
            topArretUrl         = encrypt("https://preprod.transit.example/app/Export_TOP_ARRET.csv",             "SECRET_KEY_PLACEHOLDER");
            zonePeageUrl        = encrypt("https://preprod.transit.example/app/Export_TOP_ZONE_DE_PEAGE.csv",    "SECRET_KEY_PLACEHOLDER");
            topArretHashUrl     = encrypt("https://preprod.transit.example/app/Export_TOP_ARRET.csv.sha256",           "SECRET_KEY_PLACEHOLDER");
            zonePeageHashUrl    = encrypt("https://preprod.transit.example/app/Export_TOP_ZONE_DE_PEAGE.csv.sha256",  "SECRET_KEY_PLACEHOLDER");
            SurpassUserApiUrl   = encrypt("https://backend.example/surpass/uapi/",   "surpass");
            SurpassApiUrl       = encrypt("https://backend.example/surpass/surpass/","surpass");

            String  user;
            String  pwd;

            // The inner decrypt recovers the plain key that encrypted the user and password; it
            // works only because cle was encrypted above under "Surpass".
            user = UrlsAndPasswords.decrypt(utilisateur, UrlsAndPasswords.decrypt(cle, "Surpass"));
            pwd  = UrlsAndPasswords.decrypt(password,    UrlsAndPasswords.decrypt(cle, "Surpass"));

            // Writes the cipher texts, then the two decrypted values, at logLevel under the tag
            // CIPEREDURLS.
            Logger.log("CIPEREDURLS", UrlsAndPasswords.logLevel, "surpassapi = " + SurpassApiUrl + " ");
            Logger.log("CIPEREDURLS", UrlsAndPasswords.logLevel, "surpassUSERapi = " + SurpassUserApiUrl + " ");
            Logger.log("CIPEREDURLS", UrlsAndPasswords.logLevel, "utilisateur = " + utilisateur + " ");
            Logger.log("CIPEREDURLS", UrlsAndPasswords.logLevel, "password = " + password + " ");
            Logger.log("CIPEREDURLS", UrlsAndPasswords.logLevel, "cle = " + cle + " ");

            Logger.log("CIPEREDURLS", UrlsAndPasswords.logLevel, "user decrypte = " + user + " ");
            Logger.log("CIPEREDURLS", UrlsAndPasswords.logLevel, "pwd decrypte = " + pwd + " ");

            Logger.log("CIPEREDURLS", UrlsAndPasswords.logLevel, "url = " + spiUrl + " ");
            Logger.log("CIPEREDURLS", UrlsAndPasswords.logLevel, "url user = " + userRightsUrl + " ");
            Logger.log("CIPEREDURLS", UrlsAndPasswords.logLevel, "vURLTopArret = " + topArretUrl + " ");
            Logger.log("CIPEREDURLS", UrlsAndPasswords.logLevel, "vURLZonePeage = " + zonePeageUrl + " ");
            Logger.log("CIPEREDURLS", UrlsAndPasswords.logLevel, "vURLTopArretHash = " + topArretHashUrl + " ");
            Logger.log("CIPEREDURLS", UrlsAndPasswords.logLevel, "vURLZonePeageHash = " + zonePeageHashUrl + " ");
        }
        catch (Exception e)
        {
            Logger.logException("test", UrlsAndPasswords.class, e);
        }
    }
}
