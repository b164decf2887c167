/*
 * Holds the fixed literals used in intent and JSON exchanges. These are string extra keys, integer
 * request and response codes, a URLS group and JSON field names, each in its own nested static
 * class with no methods or state. Code that writes a message and code that reads it find a field
 * only when both use the same literal. Renaming a constant is therefore harmless, but changing its
 * value breaks any peer that still uses the old one. JSONValues is empty.
 */
package com.gallavik.toolbox.spirtechmodule.utils.constants;

/**
 *
 * A class containing all keys and values for intent exchanges between the module and partner applications.
 *
 */

public class IntentExchanges {

    /**
     * Keys based definitions for a key-values pair
     */
    public static class ExtraKeys {

        /** General key for Data content **/
        public final static String DATA = "data";

        /** General key for Result processing **/
        public final static String RESULT = "result";

        /** ID for request **/
        public final static String REQ_ID = "REQ_ID";

        /** ID for notification listener **/
        public final static String LISTENER_ID = "LISTENER_ID";

        /** Version of the host application **/
        public final static String HOST_APP_VERSION = "HOST_APP_VERSION";

        /**
         * Local messaging definitions
         */

        /** Key for Package name **/
        public final static String PACKAGE = "package";

        /** Key for Local content **/
        public final static String LOCAL = "local";
    }

    /**
     * Values equipped definitions
     */
    public static class ExtraValues {

        /*** Data processing ***/
        public static final String SPA_TO_PTOA = "SPA_TO_PTOA";
        public static final String PTOA_TO_SPA = "PTOA_TO_SPA";



        /**
         * Request codes. Every PROCESS_ value and every response or notification code below is
         * distinct, so a code alone tells which message it is. A new code must avoid all existing
         * values: 224 is free, while 225 and 9223 are taken.
         */
        public static final int PROCESS_PRODUCTS = 9220;
        public static final int PROCESS_LOAD = 9221;
        public static final int PROCESS_ENROLL = 221;
        public static final int PROCESS_UNENROLL = 2221;
        public static final int PROCESS_UPDATE = 222;

        public static final int PROCESS_DATA = 223;

        public static final int PROCESS_ADDCTXINFO = 225;
        public static final int PROCESS_AMC_IDENTIFIER = 230;
        public static final int PROCESS_AMC_SCOPE_ID = 231;
        public static final int PROCESS_CANCEL_INTERCHANGE = 2222;
        public static final int PROCESS_PRIORITIES = 2223;

        public static final int PROCESS_EDIT_SETTINGS = 9223;
        public static final int PROCESS_INIT = 9224;
        public static final int PROCESS_READ_BCLIST = 9225;
        public static final int PROCESS_EDIT_BCLIST = 9226;
        public final static int PROCESS_ADDDBGINFO = 9227;

        public final static int PROCESS_GEOLOC = 971;
        public final static int PROCESS_INFO = 972;

        /**
         * 922 sits in the request group, while the response-side error below is 923, so the two
         * groups' error codes are separate values.
         */
        public static final int PROCESS_ERROR = 922;


        /*** Data receiving ***/
        public static final int RSP_DONE = 320;
        /**
         * Response and notification codes run 323–327 consecutively, with RSP_DONE at 320 and
         * RSP_ERROR at 923. Any new one must not reuse a request code above.
         */
        public static final int RSP_DATA = 323;
        public static final int RSP_BARCODE = 324;
        public static final int NOTIF_UPDATE = 325;
        public static final int NOTIF_CLESS = 326;
        public static final int NOTIF_GEOLOC = 327;

        public static final int RSP_ERROR = 923;
    }

    public static class URLS {
        public static final String ENV = "PRODER";

        public static final String URLSURPASS = "l8S3vOxjMkncFvfIxudttLBfjnt8rkEgJR/x+1vJwI664kC8R2dpfz1A1PRhYqWS";
        public static final String URLUSER = "l8S3vOxjMkncFvfIxudttLBfjnt8rkEgJR/x+1vJwI76b1/HNl5aPFkWxzyCH6Z6";
    }

    /**
     * Keys based definitions used in JSON exchanges
     */
    public static class JSONKeys {

        /** Responses / Requests keys **/
        public final static String VALIDATIONS_ENABLED = "validationsEnabled";
        public final static String MOD_VERSION = "version";
        public final static String PHONE_NUMBER = "clientPhoneNbr";
        public final static String PRODUCT_ID = "productId";
        public final static String QUANTITY = "quantity";
        public final static String START_DATE = "startDate";

        /**
         * Maps to the JSON key "status", not "result". ExtraKeys.RESULT is an intent extra key, a
         * separate namespace from these JSON keys.
         */
        public final static String MOD_RESULT = "status";

        public final static String MOD_PRODUCTS = "products";
        public final static String MOD_SFI = "sfi";
        /**
         * The key is uppercase "AID". JSON key lookup is case-sensitive, so "aid" would not match.
         */
        public final static String MOD_AID = "AID";
        public final static String MOD_SN = "serialNumber";
        public final static String MOD_TIMING_MONITORING = "timeMonitoring";
        public final static String MOD_XEPTION_MONITORING = "exceptionsMonitoring";
        public final static String MOD_UPDATE_MONITORING = "updatesMonitoring";

        public final static String MOD_SV = "storedValue";
        public final static String MOD_RECORDS = "records";
        public final static String MOD_RECNUM = "recnum";

        public final static String MOD_UNREGISTER = "unregister";

        public final static String MOD_ERRORCODE = "errorCode";
        public final static String MOD_ERRORMSG = "errorMsg";

        public final static String MOD_PRESELECT_WITH_SERVER = "preselectWithServer";


        /**
         * MOD_APIVER and MOD_APIREL use capitalised keys ("ManagerVersion", "ManagerDate"), unlike
         * the camelCase keys around them.
         */
        public final static String MOD_APIVER = "ManagerVersion";
        public final static String MOD_MODULEVER = "moduleVersion";
        public final static String MOD_COREVER = "coreVersion";
        public final static String MOD_APIREL = "ManagerDate";

        public final static String MOD_CANCEL_LAST_EVENT = "cancelLastEvent";

        public final static String MOD_RAW = "raw";


        /**
         * LATITUDE/LONGITUDE and MOD_LAT/MOD_LNG below are different key pairs, so a coordinate
         * written under one pair is not found under the other.
         */
        public final static String LATITUDE = "latitude";
        public final static String LONGITUDE = "longitude";

        public static final String MOD_LAT = "lat";
        public static final String MOD_LNG = "lng";

        /**
         * Same literal as VALIDATIONS_ENABLED above, so either constant reads and writes the same
         * JSON field. Changing one value alone would split them into two fields.
         */
        public static final String MOD_VALIDATIONS_ENABLED = "validationsEnabled";
        public static final String MOD_BCLIST = "bestContractsList";
        /**
         * All lowercase ("bclisttowrite"), unlike the camelCase MOD_BCLIST, so the two never
         * collide.
         */
        public static final String BCLIST_TO_WRITE = "bclisttowrite";
        public static final String MOD_AUTOUPDATES_ENABLED = "autoupdatesEnabled";

        /**
         * Same literal as MOD_AUTOUPDATES_ENABLED, so the two constants are interchangeable in a
         * JSON message.
         */
        public static final String AUTOUPDATES_ENABLED = "autoupdatesEnabled";
        public static final String AUTOUPDATE = "auto";

        public static final String ACTION_AID = "actionAID";
        public static final String ACTION_PRIOS = "priorities";

        public final static String NETWORK_ID = "networkID";

        /**
         * Like ACTION_AID, this names an AID-related JSON field. Its literal "aidForBCLEdit" is
         * distinct from MOD_AID's "AID".
         */
        public final static String AID_FORBCLEDIT = "aidForBCLEdit";
    }

    /**
     * Values based definitions used in JSON exchanges
     */
    public static class JSONValues {
    }
}
