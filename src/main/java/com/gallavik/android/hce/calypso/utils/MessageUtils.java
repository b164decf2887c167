package com.gallavik.android.hce.calypso.utils;

import android.content.Context;
import android.content.Intent;

import com.gallavik.android.hce.calypso.IntentRouter;
import com.gallavik.toolbox.spirtechmodule.utils.UrlsAndPasswords;
import com.gallavik.toolbox.spirtechmodule.utils.constants.IntentExchanges;
import com.gallavik.toolbox.spirtechmodule.utils.sPrefs;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Builds the SDK's messages (Intents) and routes them. Messages sent with sendMessage are routed
 * one at a time, in order, on one background thread.
 */
public class MessageUtils {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private static Context appContext;
    private static Settings settings;

    public static void init(Context context, Settings newSettings) {
        appContext = context.getApplicationContext();
        settings = newSettings;
    }

    /**
     * An answer (module to app). A request is the same message with the action PTOA_TO_SPA.
     */
    public static Intent buildMessage(JSONObject data, int code, int listenerId, int result, Context context) {
        Settings current = settings != null ? settings : Settings.load(context);
        Intent intent = new Intent(IntentExchanges.ExtraValues.SPA_TO_PTOA);
        intent.putExtra(IntentExchanges.ExtraKeys.REQ_ID, code);
        intent.putExtra(IntentExchanges.ExtraKeys.LISTENER_ID, listenerId);
        intent.putExtra(IntentExchanges.ExtraKeys.RESULT, result);
        if (data != null)
            intent.putExtra(IntentExchanges.ExtraKeys.DATA, data.toString());
        intent.putExtra(IntentExchanges.ExtraKeys.PACKAGE, current.hostPackage);
        intent.putExtra(IntentExchanges.ExtraKeys.HOST_APP_VERSION, current.hostVersion);
        return intent;
    }

    public static void sendMessage(Intent intent, Context context) {
        executor.execute(new IntentTask(context, intent));
    }

    /**
     * Routes at once, on the calling thread.
     */
    public static void forward(Intent intent, Context context) {
        IntentRouter.getInstance(context).route(intent);
    }

    /**
     * What the SDK is set to, kept in sPrefs.
     */
    public static class Settings {
        public static final String SERVER_URL_KEY = "serverUrl";

        public final String hostPackage;
        public final int hostVersion;
        public final String serverUrl;
        public final boolean validationsEnabled;
        public final boolean autoupdatesEnabled;

        Settings(String hostPackage, int hostVersion, String serverUrl, boolean validationsEnabled, boolean autoupdatesEnabled) {
            this.hostPackage = hostPackage;
            this.hostVersion = hostVersion;
            this.serverUrl = serverUrl;
            this.validationsEnabled = validationsEnabled;
            this.autoupdatesEnabled = autoupdatesEnabled;
        }

        public static Settings load(Context context) {
            sPrefs prefs = sPrefs.getInstance(context);
            String serverUrl = prefs.getPrefString(SERVER_URL_KEY);
            if (serverUrl.isEmpty())
                serverUrl = UrlsAndPasswords.getUrlSurpassAPI();
            return new Settings(
                    prefs.getPrefString(IntentExchanges.ExtraKeys.PACKAGE),
                    prefs.getPrefInt(IntentExchanges.ExtraKeys.HOST_APP_VERSION),
                    serverUrl,
                    prefs.getPrefBoolean(IntentExchanges.JSONKeys.VALIDATIONS_ENABLED, true),
                    prefs.getPrefBoolean(IntentExchanges.JSONKeys.AUTOUPDATES_ENABLED, true));
        }
    }
}
