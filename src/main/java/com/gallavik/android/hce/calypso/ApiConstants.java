/*
 * Shared constants for the API: the string keys used for JSON fields, an API key value, and HTTP
 * status codes used in response handling. These are plain compile-time constants with no state or
 * call order. The codes include both standard HTTP values and bounds such as 299 and 399 that can
 * mark the edges of the 2xx and 3xx ranges.
 */
package com.gallavik.android.hce.calypso;

/**
 * Constants (status codes, json parameters, api key, etc.) for the API.
 */
public class ApiConstants {
    /**
     * Each constant's string value is the literal JSON field name, so renaming a constant changes
     * nothing on the wire. Editing a value changes the key that is written or read. Some values
     * are spelled differently from their constant names and must be kept exactly as they are.
     */
    public static class JsonKeys {
        public static final String actionAidKey = "actionAID";
        public static final String prioritiesKey = "priorities";
        public static final String debugStackKey = "debugStack";
        public static final String previousFailedAttemptsKey = "previousFailedAttempts";
        public static final String amAuthKey = "amAuth";
        public static final String poCertKey = "poCert";
        public static final String ramCertKey = "ramCert";
        public static final String newKey = "new";
        public static final String productsKey = "products";
        public static final String idKey = "id";
        public static final String appIdKey = "appId";
        public static final String cmdKey = "cmd";
        public static final String versionKey = "version";
        public static final String infosKey = "infos";
        public static final String infoKey = "info";
        public static final String pswKey = "psw";
        public static final String appKey = "app";
        public static final String poAuthKey = "poAuth";
        public static final String errorCodeKey = "errorCode";
        public static final String errorMsgKey = "errorMsg";
        public static final String exceptionLogKey = "exeptionLog";
        public static final String androidVersionKey = "androidVersion";
        public static final String memoryDiagnosticKey = "memeoryDiagnostic";
        public static final String corruptionDiagnosticsStackKey = "corruptionDiagnosticsStack";
        public static final String deviceKey = "device";
        public static final String networkKey = "network";
        public static final String requestKey = "request";
        public static final String eventsKey = "events";
        public static final String clientVersionKey = "clientVersion";
        public static final String contentKey = "content";
    }

    public static final String apiKey = "YOUR_API_KEY";
    public static final int statusOk = 200;
    public static final int statusNoContent = 204;
    public static final int statusResetContent = 205;
    public static final int statusPartialContent = 206;
    /**
     * This is the upper bound of the 2xx success range, so a success check can use 200 <= code <=
     * 299 instead of listing each code.
     */
    public static final int statusSuccessMax = 299;
    public static final int statusMultiStatus = 207;
    public static final int statusCreated = 201;
    public static final int statusMultipleChoices = 300;
    public static final int statusMovedPermanently = 301;
    public static final int statusNotModified = 304;
    public static final int statusUseProxy = 305;
    /**
     * 350 and 399 are not standard HTTP codes. 399 is the top of the 3xx range, and 350 falls
     * inside it.
     */
    public static final int statusCustomRedirect = 350;
    public static final int statusCustomMisc = 399;
    public static final int statusPermanentRedirect = 308;
}
