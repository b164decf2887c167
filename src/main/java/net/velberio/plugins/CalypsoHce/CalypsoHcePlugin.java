/*
 * Bridges JavaScript calls from a Cordova WebView to the HCEManager singleton. It covers
 * initialization, enrollment, content reading, synchronization, settings, contextual information,
 * contract preselection and an NFC status check. execute maps each action string to a private
 * method, which moves the work onto Cordova's thread pool and answers only through the
 * CallbackContext. Most SDK calls answer through an ApiListener that checks the notification id
 * against the one its process expects, then builds a JSON payload with
 * JSONObjectPluginMessageHelper whose "type" is SUCCESS, ERROR or EXCEPTION. SDK error codes reach
 * JavaScript on the success callback, while exceptions and unexpected notification ids use the
 * error callback.
 */
package net.velberio.plugins.CalypsoHce;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.gallavik.surpass.api.ApiListener;
import com.gallavik.surpass.api.HCEManager;
import com.gallavik.toolbox.spirtechmodule.utils.constants.IntentExchanges.ExtraValues;

import java.util.Arrays;
import java.util.List;

import o.Record;
import o.RecordParser;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.apache.cordova.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalypsoHcePlugin extends CordovaPlugin
{
    /**
     * Log tag used only by getContents and preselectContract, which log the JSON they send back.
     */
    private static final String TAG = "CALYPSO";

    /**
     * Action names must match exactly the strings JavaScript passes to exec; equals is
     * case-sensitive, so "Initialize" would fall through to return false.
     */
    private static final String ACTION_INITIALIZE = "initialize";
    private static final String ACTION_IS_ENROLLED = "isEnrolled";
    private static final String ACTION_ENROLL = "enroll";
    private static final String ACTION_UN_ENROLL = "unEnroll";
    private static final String ACTION_GET_CONTENTS = "getContents";
    private static final String ACTION_SYNCHRONIZE = "synchronize";
    private static final String ACTION_ADD_LISTENER = "addListener";
    private static final String ACTION_ADD_CONTEXTUAL_INFORMATION = "addContextualInformation";
    private static final String ACTION_EDIT_SETTINGS = "editSettings";
    private static final String ACTION_GET_INFORMATION = "getInformation";
    private static final String ACTION_PRESELECT_CONTRACT = "preselectContract";
    private static final String ACTION_GET_NFC_STATUS = "getNfcStatus";

    /**
     * Keys of the JSON payloads sent back to JavaScript; "records" is also read from the SDK's
     * getContents answer.
     */
    private static final String JSON_FIELD_TYPE = "type";
    private static final String JSON_FIELD_DATA = "data";
    private static final String JSON_FIELD_MESSAGE = "message";
    private static final String JSON_FIELD_ERROR_CODE = "errorCode";
    private static final String JSON_FIELD_RECORDS = "records";
    private static final String JSON_FIELD_CONTRACTS = "contracts";
    private static final String JSON_FIELD_IS_ENROLLED = "isEnrolled";
    private static final String JSON_FIELD_STATUS = "status";
    private static final String JSON_FIELD_NOTIFICATION_TYPE = "notificationType";

    /**
     * Each handled action returns true at once while the answer arrives later on callbackContext.
     * Arguments are read with the opt* getters, which give a default (0, false or a null object)
     * instead of throwing when an index is missing. preselectContract instead uses getInt, so that
     * a missing position can be told apart.
     */
    @Override
    public boolean execute(String action, JSONArray args,
                           CallbackContext callbackContext)
    {
        if (ACTION_INITIALIZE.equals(action))
        {
            initialize(callbackContext);
            return true;
        }

        if (ACTION_IS_ENROLLED.equals(action))
        {
            isEnrolled(callbackContext);
            return true;
        }

        if (ACTION_ENROLL.equals(action))
        {
            // Index 0 is the network id and index 1 the phone number; a missing network id becomes
            // 0.
            enroll(args.optInt(0), args.optString(1), callbackContext);
            return true;
        }

        if (ACTION_UN_ENROLL.equals(action))
        {
            unEnroll(callbackContext);
            return true;
        }

        if (ACTION_GET_CONTENTS.equals(action))
        {
            // optJSONObject gives null when index 0 is absent or not an object, and that null is
            // passed on as the query.
            getContents(args.optJSONObject(0), callbackContext);
            return true;
        }

        if (ACTION_SYNCHRONIZE.equals(action))
        {
            synchronize(callbackContext);
            return true;
        }

        if (ACTION_ADD_LISTENER.equals(action))
        {
            addListener(callbackContext);
            return true;
        }

        if (ACTION_ADD_CONTEXTUAL_INFORMATION.equals(action))
        {
            addContextualInformation(args.optJSONObject(0), callbackContext);
            return true;
        }

        if (ACTION_EDIT_SETTINGS.equals(action))
        {
            // Index 0 enables auto-update and index 1 validations, matching the parameter order of
            // editSettings; a missing flag becomes false.
            editSettings(args.optBoolean(0), args.optBoolean(1), callbackContext);
            return true;
        }

        if (ACTION_GET_INFORMATION.equals(action))
        {
            getInformation(callbackContext);
            return true;
        }

        if (ACTION_PRESELECT_CONTRACT.equals(action))
        {
            String aid = args.optString(0);
            Integer contractPosition = null;
            // getInt throws when index 1 is absent or not numeric, which leaves contractPosition
            // null. For args ["A", 2] the position is 2, and for ["A"] it is null.
            try
            {
                contractPosition = args.getInt(1);
            }
            catch (JSONException e)
            {
                //Doing nothing, we will pass <<null>> as contract position.
            }
            preselectContract(aid, contractPosition, callbackContext);
            return true;
        }

        if (ACTION_GET_NFC_STATUS.equals(action))
        {
            getNfcStatus(callbackContext);
            return true;
        }

        // False tells Cordova the action is unknown, and Cordova reports that to JavaScript as an
        // invalid action.
        return false;
    }

    /**
     * Does not use HCEManager. It answers once from the worker task with
     * {"type":"SUCCESS","data":{"status":code}}, where the code comes from
     * NFCDetector.Status.toString.
     */
    public void getNfcStatus(final CallbackContext callbackContext)
    {
        cordova.getThreadPool().execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Activity activity = cordova.getActivity();
                    // A new detector is built on each call with the activity as its Context, so no
                    // NFC state is kept between calls.
                    NFCDetector nfcDetector = new NFCDetector(activity);
                    NFCDetector.Status status = nfcDetector.getNfcStatus();
                    JSONObject jsonObject = new JSONObject();
                    // toString gives the three-letter code defined in NFCDetector.Status, not the
                    // enum constant's name.
                    jsonObject.put(JSON_FIELD_STATUS, status.toString());
                    callbackContext.success(JSONObjectPluginMessageHelper.successJsonObject(jsonObject));
                }
                catch (Exception e)
                {
                    callbackContext.error(JSONObjectPluginMessageHelper.exceptionJsonObject(e));
                }
            }
        });
    }
    /**
     * Runs on the thread pool so the package lookup and SDK initialization do not block the
     * WebView thread. Success is sent only after HCEManager.initialize returns without throwing.
     */
    private void initialize(final CallbackContext callbackContext)
    {
        cordova.getThreadPool().execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Context applicationContext = cordova.getActivity().getApplicationContext();
                    String packageName = cordova.getActivity().getPackageName();
                    // getPackageInfo throws NameNotFoundException if the package is not found; the
                    // catch below reports it as an EXCEPTION payload.
                    int versionCode = cordova.getActivity().getPackageManager().getPackageInfo(packageName, 0).versionCode;

                    HCEManager.getInstance().initialize(applicationContext, packageName, versionCode);

                    callbackContext.success(JSONObjectPluginMessageHelper.successJsonObject());

                }
                catch (Exception e)
                {
                    callbackContext.error(JSONObjectPluginMessageHelper.exceptionJsonObject(e));
                }
            }
        });
    }

    /**
     * Answers directly from HCEManager.isEnrolled with no ApiListener, for example
     * {"type":"SUCCESS","data":{"isEnrolled":true}}.
     */
    private void isEnrolled(final CallbackContext callbackContext)
    {
        cordova.getThreadPool().execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Context applicationContext = cordova.getActivity().getApplicationContext();

                    boolean enrolled = HCEManager.getInstance().isEnrolled(applicationContext);

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(JSON_FIELD_IS_ENROLLED, enrolled);

                    callbackContext.success(JSONObjectPluginMessageHelper.successJsonObject(jsonObject));

                }
                catch (Exception e)
                {
                    callbackContext.error(JSONObjectPluginMessageHelper.exceptionJsonObject(e));
                }
            }
        });
    }

    /**
     * The result comes from the ApiListener, not from the call below. PROCESS_ENROLL with code 0
     * gives a SUCCESS payload without data. A nonzero code such as 12 gives
     * {"type":"ERROR","errorCode":12} on the success callback. Any other notification id goes to
     * the error callback.
     */
    private void enroll(final int networkId, final String phoneNumber, final CallbackContext callbackContext)
    {
        cordova.getThreadPool().execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Context applicationContext = cordova.getActivity().getApplicationContext();
                    // A new listener is created per call and captures this call's callbackContext,
                    // so each request is answered on its own callback.
                    ApiListener apiListener = new ApiListener()
                    {
                        @Override
                        public void notifyAnswer(int code, int notificationId, JSONObject data)
                        {
                            if(notificationId != ExtraValues.PROCESS_ENROLL)
                            {
                                InvalidNotificationTypeException exception = new InvalidNotificationTypeException(ExtraValues.PROCESS_ENROLL, notificationId);
                                callbackContext.error(JSONObjectPluginMessageHelper.exceptionJsonObject(exception));
                            }
                            else
                            {
                                if(code != 0)
                                {
                                    callbackContext.success(JSONObjectPluginMessageHelper.errorJsonObject(code));
                                }
                                else
                                {
                                    callbackContext.success(JSONObjectPluginMessageHelper.successJsonObject());
                                }
                            }
                        }
                    };
                    // If enroll throws, the catch below sends the error; otherwise the only answer
                    // is the one sent when the SDK calls notifyAnswer.
                    HCEManager.getInstance().enroll(applicationContext,networkId,phoneNumber, apiListener);

                }
                catch (Exception e)
                {
                    callbackContext.error(JSONObjectPluginMessageHelper.exceptionJsonObject(e));
                }
            }
        });
    }

    /**
     * contractPosition may be null when index 1 held no usable integer, and it is handed to the
     * SDK as is. A PROCESS_PRIORITIES answer with code 0 is sent as an OK result with no message,
     * not as a SUCCESS object.
     */
    private void preselectContract(final String aid, final Integer contractPosition, final CallbackContext callbackContext)
    {
        cordova.getThreadPool().execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Context applicationContext = cordova.getActivity().getApplicationContext();
                    ApiListener apiListener = new ApiListener()
                    {
                        @Override
                        public void notifyAnswer(int code, int notificationId, JSONObject argument)
                        {
                            if (notificationId != ExtraValues.PROCESS_PRIORITIES)
                            {
                                InvalidNotificationTypeException exception = new InvalidNotificationTypeException(ExtraValues.PROCESS_PRIORITIES, notificationId);
                                JSONObject jsonObject = JSONObjectPluginMessageHelper.exceptionJsonObject(exception);
                                // Mismatched ids are logged at error level, while the ERROR
                                // payloads below are logged only at debug level.
                                Log.e(TAG, jsonObject.toString());
                                callbackContext.error(jsonObject);
                            }
                            else
                            {
                                if (code != 0)
                                {
                                    JSONObject jsonObject = JSONObjectPluginMessageHelper.errorJsonObject(code);
                                    Log.d(TAG, jsonObject.toString());
                                    callbackContext.success(jsonObject);
                                }
                                else
                                {
                                    callbackContext.success();
                                }
                            }
                        }
                    };
                    HCEManager.getInstance().preselectContract(applicationContext, aid, contractPosition, apiListener);
                }
                catch (Exception e)
                {
                    callbackContext.error(JSONObjectPluginMessageHelper.exceptionJsonObject(e));
                }
            }
        });
    }

    /**
     * Expects PROCESS_UPDATE, the same id synchronize checks. With code 0 the SDK's data object is
     * forwarded under "data".
     */
    private void unEnroll(final CallbackContext callbackContext)
    {
        cordova.getThreadPool().execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Context applicationContext = cordova.getActivity().getApplicationContext();
                    ApiListener apiListener = new ApiListener()
                    {
                        @Override
                        public void notifyAnswer(int error, int notificationId, JSONObject data)
                        {
                            if(notificationId != ExtraValues.PROCESS_UPDATE)
                            {
                                InvalidNotificationTypeException exception = new InvalidNotificationTypeException(ExtraValues.PROCESS_UPDATE, notificationId);
                                callbackContext.error(JSONObjectPluginMessageHelper.exceptionJsonObject(exception));
                            }
                            else
                            {
                                if(error != 0)
                                {
                                    callbackContext.success(JSONObjectPluginMessageHelper.errorJsonObject(error));
                                }
                                else
                                {
                                    callbackContext.success(JSONObjectPluginMessageHelper.successJsonObject(data));
                                }
                            }

                        }
                    };
                    HCEManager.getInstance().unEnroll(applicationContext, apiListener);

                }
                catch (Exception e)
                {
                    callbackContext.error(JSONObjectPluginMessageHelper.exceptionJsonObject(e));
                }
            }
        });
    }

    /**
     * Passes the optional query to HCEManager.getContents. On a PROCESS_DATA answer with code 0,
     * it parses the answer's "records" array and adds the parsed list as "contracts" to the same
     * object. It then returns that object under "data", so JavaScript receives both the raw
     * records and the contracts.
     */
    private void getContents(final JSONObject queryObj, final CallbackContext callbackContext)
    {
        cordova.getThreadPool().execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Context applicationContext = cordova.getActivity().getApplicationContext();
                    ApiListener apiListener = new ApiListener()
                    {
                        @Override
                        public void notifyAnswer(int error, int notificationId, JSONObject argument)
                        {
                            if (notificationId != ExtraValues.PROCESS_DATA)
                            {
                                InvalidNotificationTypeException exception = new InvalidNotificationTypeException(ExtraValues.PROCESS_DATA, notificationId);
                                JSONObject jsonObject = JSONObjectPluginMessageHelper.exceptionJsonObject(exception);
                                Log.e(TAG, jsonObject.toString());
                                callbackContext.error(jsonObject);
                            }
                            else
                            {
                                if (error != 0)
                                {
                                    JSONObject jsonObject = JSONObjectPluginMessageHelper.errorJsonObject(error);
                                    Log.d(TAG, jsonObject.toString());
                                    // The error is passed to "success"; its "type" field is "ERROR".
                                    callbackContext.success(jsonObject);
                                }
                                else
                                {
                                    // optJSONArray yields null if "records" is absent or not an
                                    // array, and that null goes to RecordParser as is.
                                    JSONArray records = argument.optJSONArray(JSON_FIELD_RECORDS);
                                    try
                                    {
                                        // Each parsed Record is turned into JSON with toJson, in
                                        // the order of the parsed list.
                                        List<Record> contracts = RecordParser.parseRecords(records);
                                        JSONArray contractsJArray = new JSONArray();
                                        for (Record contract : contracts)
                                        {
                                            contractsJArray.put(contract.toJson());
                                        }
                                        // put changes the SDK's argument object itself, which is
                                        // then wrapped below.
                                        argument.put(JSON_FIELD_CONTRACTS, contractsJArray);
                                    }
                                    catch (Exception e)
                                    {
                                        JSONObject jsonObject = JSONObjectPluginMessageHelper.exceptionJsonObject(e);
                                        Log.e(TAG, jsonObject.toString());
                                        callbackContext.error(jsonObject);
                                        // Returning here keeps a failed parse from also sending
                                        // the success payload built below.
                                        return;
                                    }
                                    // The success payload is built only after "contracts" has been
                                    // added, so it always carries both arrays when parsing
                                    // succeeded.
                                    JSONObject jsonObject = JSONObjectPluginMessageHelper.successJsonObject(argument);
                                    Log.d(TAG, jsonObject.toString());
                                    callbackContext.success(jsonObject);
                                }
                            }

                        }
                    };
                    HCEManager.getInstance().getContents(applicationContext, queryObj, apiListener);

                }
                catch (Exception e)
                {
                    // Among the actions here, only getContents also prints the stack trace of a
                    // synchronous failure.
                    e.printStackTrace();
                    callbackContext.error(JSONObjectPluginMessageHelper.exceptionJsonObject(e));
                }
            }
        });
    }

    /**
     * Works like enroll but expects PROCESS_UPDATE; code 0 gives a SUCCESS payload without data.
     */
    private void synchronize(final CallbackContext callbackContext)
    {
        cordova.getThreadPool().execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Context applicationContext = cordova.getActivity().getApplicationContext();
                    ApiListener apiListener = new ApiListener()
                    {
                        @Override
                        public void notifyAnswer(int errorCode, int notificationId, JSONObject data)
                        {
                            if(notificationId != ExtraValues.PROCESS_UPDATE)
                            {
                                InvalidNotificationTypeException exception = new InvalidNotificationTypeException(ExtraValues.PROCESS_UPDATE, notificationId);
                                callbackContext.error(JSONObjectPluginMessageHelper.exceptionJsonObject(exception));
                            }
                            else
                            {
                                if(errorCode != 0)
                                {
                                    callbackContext.success(JSONObjectPluginMessageHelper.errorJsonObject(errorCode));
                                }
                                else
                                {
                                    callbackContext.success(JSONObjectPluginMessageHelper.successJsonObject());
                                }
                            }

                        }
                    };
                    HCEManager.getInstance().synchronize(applicationContext, apiListener);

                }
                catch (Exception e)
                {
                    callbackContext.error(JSONObjectPluginMessageHelper.exceptionJsonObject(e));
                }
            }
        });
    }

    /**
     * Registers a long-lived listener. The callback is kept open with NO_RESULT, and every later
     * notification is pushed to it with keepCallback set, so one JavaScript callback receives many
     * results. This SDK call takes no Context.
     */
    private void addListener(final CallbackContext callbackContext)
    {
        cordova.getThreadPool().execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    ApiListener apiListener = new ApiListener()
                    {
                        @Override
                        public void notifyAnswer(int errorCode, int notificationId, JSONObject data)
                        {
                            // Only NOTIF_CLESS and NOTIF_UPDATE are accepted. Any other id is sent
                            // with ERROR status but still with keepCallback, so the listener stays
                            // open.
                            if ((notificationId != ExtraValues.NOTIF_CLESS)
                                    && notificationId != ExtraValues.NOTIF_UPDATE)
                            {
                                InvalidNotificationTypeException exception = new InvalidNotificationTypeException(new int[]{ExtraValues.NOTIF_CLESS, ExtraValues.NOTIF_UPDATE}, notificationId);
                                PluginResult pluginResult = new PluginResult(Status.ERROR, JSONObjectPluginMessageHelper.exceptionJsonObject(exception));
                                pluginResult.setKeepCallback(true);
                                callbackContext.sendPluginResult(pluginResult);
                            }
                            else
                            {
                                // A nonzero errorCode is sent as an OK result carrying an ERROR
                                // payload, the same convention as the one-shot actions.
                                if (errorCode != 0)
                                {
                                    PluginResult pluginResult = new PluginResult(Status.OK, JSONObjectPluginMessageHelper.errorJsonObject(errorCode));
                                    pluginResult.setKeepCallback(true);
                                    callbackContext.sendPluginResult(pluginResult);
                                }
                                else
                                {
                                    JSONObject notificationTypeDataJsonObject = new JSONObject();
                                    try
                                    {
                                        // NOTIF_CLESS maps to "VALIDATION" and NOTIF_UPDATE to
                                        // "UPDATE", for example
                                        // {"type":"SUCCESS","data":{"notificationType":"UPDATE"}}.
                                        if (notificationId == ExtraValues.NOTIF_CLESS)
                                        {
                                            notificationTypeDataJsonObject.put(JSON_FIELD_NOTIFICATION_TYPE, "VALIDATION");
                                        }
                                        else if (notificationId == ExtraValues.NOTIF_UPDATE)
                                        {
                                            notificationTypeDataJsonObject.put(JSON_FIELD_NOTIFICATION_TYPE, "UPDATE");
                                        }
                                        else
                                        {
                                            notificationTypeDataJsonObject.put(JSON_FIELD_NOTIFICATION_TYPE, "UNKNOWN");
                                        }
                                    } catch (JSONException e)
                                    {
                                        // callbackContext.error sends a result without
                                        // keepCallback, so after this the JavaScript listener
                                        // callback is finished.
                                        callbackContext.error(JSONObjectPluginMessageHelper.exceptionJsonObject(e));
                                        return;
                                    }
                                    PluginResult pluginResult = new PluginResult(Status.OK, JSONObjectPluginMessageHelper.successJsonObject(notificationTypeDataJsonObject));
                                    pluginResult.setKeepCallback(true);
                                    callbackContext.sendPluginResult(pluginResult);
                                }
                            }
                        }
                    };
                    // The listener is registered before the NO_RESULT is sent. If addListener
                    // throws, the catch sends an error that finishes the callback instead.
                    HCEManager.getInstance().addListener(apiListener);

                    // NO_RESULT delivers nothing to JavaScript; it only keeps the callback pending
                    // so later results can reach it.
                    PluginResult pluginResult = new PluginResult(Status.NO_RESULT);
                    pluginResult.setKeepCallback(true); //Track this callback to call it several times
                    callbackContext.sendPluginResult(pluginResult);
                }
                catch (Exception e)
                {
                    callbackContext.error(JSONObjectPluginMessageHelper.exceptionJsonObject(e));
                }
            }
        });

    }

    /**
     * infoObj comes from args index 0 and may be null. The answer must carry PROCESS_ADDCTXINFO,
     * and code 0 yields a SUCCESS payload without data.
     */
    private void addContextualInformation(final JSONObject infoObj, final CallbackContext callbackContext)
    {
        cordova.getThreadPool().execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Context applicationContext = cordova.getActivity().getApplicationContext();
                    ApiListener apiListener = new ApiListener()
                    {
                        @Override
                        public void notifyAnswer(int errorCode, int notificationId, JSONObject data)
                        {
                            if(notificationId != ExtraValues.PROCESS_ADDCTXINFO)
                            {
                                InvalidNotificationTypeException exception = new InvalidNotificationTypeException(ExtraValues.PROCESS_ADDCTXINFO, notificationId);
                                callbackContext.error(JSONObjectPluginMessageHelper.exceptionJsonObject(exception));
                            }
                            else
                            {
                                if(errorCode != 0)
                                {
                                    callbackContext.success(JSONObjectPluginMessageHelper.errorJsonObject(errorCode));
                                }
                                else
                                {
                                    callbackContext.success(JSONObjectPluginMessageHelper.successJsonObject());
                                }
                            }

                        }
                    };
                    HCEManager.getInstance().addContextualInformation(applicationContext, infoObj, apiListener);

                }
                catch (Exception e)
                {
                    callbackContext.error(JSONObjectPluginMessageHelper.exceptionJsonObject(e));
                }
            }
        });
    }

    /**
     * Expects PROCESS_EDIT_SETTINGS. The SDK's data object is not forwarded, so a successful
     * change yields only {"type":"SUCCESS"}.
     */
    private void editSettings(final boolean enableAutoUpdate, final boolean enableValidations, final CallbackContext callbackContext)
    {
        cordova.getThreadPool().execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Context applicationContext = cordova.getActivity().getApplicationContext();
                    ApiListener apiListener = new ApiListener()
                    {
                        @Override
                        public void notifyAnswer(int errorCode, int notificationId, JSONObject data)
                        {
                            if(notificationId != ExtraValues.PROCESS_EDIT_SETTINGS)
                            {
                                InvalidNotificationTypeException exception = new InvalidNotificationTypeException(ExtraValues.PROCESS_EDIT_SETTINGS, notificationId);
                                callbackContext.error(JSONObjectPluginMessageHelper.exceptionJsonObject(exception));
                            }
                            else
                            {
                                if(errorCode != 0)
                                {
                                    callbackContext.success(JSONObjectPluginMessageHelper.errorJsonObject(errorCode));
                                }
                                else
                                {
                                    callbackContext.success(JSONObjectPluginMessageHelper.successJsonObject());
                                }
                            }

                        }
                    };
                    HCEManager.getInstance().editSettings(applicationContext, enableAutoUpdate, enableValidations, apiListener);

                }
                catch (Exception e)
                {
                    callbackContext.error(JSONObjectPluginMessageHelper.exceptionJsonObject(e));
                }
            }
        });
    }

    /**
     * Expects PROCESS_INFO and, on code 0, forwards the SDK's data object under "data". A null
     * data leaves the key out, because JSONObject.put with a null value removes the key.
     */
    private void getInformation(final CallbackContext callbackContext)
    {
        cordova.getThreadPool().execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Context applicationContext = cordova.getActivity().getApplicationContext();
                    ApiListener apiListener = new ApiListener()
                    {
                        @Override
                        public void notifyAnswer(int errorCode, int notificationId, JSONObject data)
                        {
                            if(notificationId != ExtraValues.PROCESS_INFO)
                            {
                                InvalidNotificationTypeException exception = new InvalidNotificationTypeException(ExtraValues.PROCESS_INFO, notificationId);
                                callbackContext.error(JSONObjectPluginMessageHelper.exceptionJsonObject(exception));
                            }
                            else
                            {
                                if(errorCode != 0)
                                {
                                    callbackContext.success(JSONObjectPluginMessageHelper.errorJsonObject(errorCode));
                                }
                                else
                                {
                                    callbackContext.success(JSONObjectPluginMessageHelper.successJsonObject(data));
                                }
                            }

                        }
                    };
                    HCEManager.getInstance().getInformation(applicationContext, apiListener);

                }
                catch (Exception e)
                {
                    callbackContext.error(JSONObjectPluginMessageHelper.exceptionJsonObject(e));
                }
            }
        });
    }

    /**
     * Thrown when the notification id received inside an ApiListener is different from the expected one.
     */
    static class InvalidNotificationTypeException extends Exception
    {
        /**
         * The message shows both ids as decimal numbers in quotes, and this text becomes the
         * "message" field of the EXCEPTION payload.
         */
        InvalidNotificationTypeException(int expected, int received)
        {
            super("Invalid notification id passed to ApiListener. Expecting \"" + expected + "\" but \"" + received + "\" was found.");
        }

        /**
         * Used by addListener, which accepts two ids; Arrays.toString renders them as "[a, b]" in
         * the message.
         */
        InvalidNotificationTypeException(int[] expected, int received)
        {
            super("Invalid notification id passed to ApiListener. Expecting \"" + Arrays.toString(expected) + "\" but \"" + received + "\" was found.");
        }
    }

    /**
     * This class is to help in building the user feedback jsonObject to send as message on the success and/or error callbacks.
     */
    static class JSONObjectPluginMessageHelper
    {
        /**
         * Each constant maps to one "type" string written by jsonObject: SUCCESS, ERROR or
         * EXCEPTION.
         */
        enum Type
        {
            Success,
            Error,
            Exception
        }

        /**
         * The private constructor keeps the class from being instantiated; all builders are
         * static.
         */
        private JSONObjectPluginMessageHelper()
        {
            //Empty constructor
        }

        /**
         * Adds "message" to the ERROR payload, so (5, "x") gives
         * {"type":"ERROR","errorCode":5,"message":"x"}; a null message leaves the key out.
         */
        static JSONObject errorJsonObject(int errorCode, String errorMessage)
        {
            JSONObject jsonObject = errorJsonObject(errorCode);
            try
            {
                jsonObject.put(JSON_FIELD_MESSAGE, errorMessage);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return jsonObject;
        }

        /**
         * errorJsonObject(12) gives {"type":"ERROR","errorCode":12}. Every listener above sends
         * this payload through an OK result, so JavaScript must check "type" in its success
         * callback.
         */
        static JSONObject errorJsonObject(int errorCode)
        {
            JSONObject jsonObject = jsonObject(Type.Error);
            try
            {
                jsonObject.put(JSON_FIELD_ERROR_CODE, errorCode);

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            return jsonObject;
        }

        /**
         * Every payload starts from this object, so "type" is present for each enum value. A
         * JSONException from put is only printed, and the object is still returned.
         */
        private static JSONObject jsonObject(Type type)
        {
            JSONObject jsonObject = new JSONObject();
            try
            {
                if (type == Type.Success)
                {
                    jsonObject.put(JSON_FIELD_TYPE, "SUCCESS");
                }
                else if (type == Type.Error)
                {
                    jsonObject.put(JSON_FIELD_TYPE, "ERROR");
                }
                else if (type == Type.Exception)
                {
                    jsonObject.put(JSON_FIELD_TYPE, "EXCEPTION");
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            return jsonObject;
        }

        /**
         * Passing null makes JSONObject.put remove "data", so the result is just
         * {"type":"SUCCESS"}.
         */
        static JSONObject successJsonObject()
        {
            return successJsonObject(null);
        }

        /**
         * Wraps the given object as {"type":"SUCCESS","data":data}.
         */
        static JSONObject successJsonObject(JSONObject data)
        {
            JSONObject jsonObject = jsonObject(Type.Success);
            try
            {
                jsonObject.put(JSON_FIELD_DATA, data);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            return jsonObject;
        }

        /**
         * Only the exception's message is kept. A null message removes the "message" key and
         * leaves {"type":"EXCEPTION"}.
         */
        static JSONObject exceptionJsonObject(Exception e)
        {
            JSONObject jsonObject = jsonObject(Type.Exception);
            try
            {
                jsonObject.put(JSON_FIELD_MESSAGE, e.getMessage());
            }
            catch (JSONException e1)
            {
                e1.printStackTrace();
            }

            return jsonObject;
        }
    }
}
