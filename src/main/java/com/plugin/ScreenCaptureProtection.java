/*
 * A Cordova plugin that turns FLAG_SECURE on or off for the host activity's window, which blocks
 * or allows screenshots and screen recording. It also keeps a list of display ids. A
 * DisplayListener, registered in initialize on a Handler bound to the main looper, posts each add
 * or remove to the UI thread, and onDestroy unregisters it.
 */
package com.plugin;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;

public class ScreenCaptureProtection extends CordovaPlugin {
    private Activity activity;
    private Context appContext;
    private DisplayManager displayManager;
    /**
     * Changed only from UI-thread runnables, so additions and removals do not interleave.
     */
    private List<Integer> displayIds;
    Handler handler;
    private ContentObserver observer = null;
    private DisplayManager.DisplayListener displayListener;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        activity = cordova.getActivity();
        appContext = activity.getApplicationContext();

        displayIds = new ArrayList<>();
        displayManager = (DisplayManager) appContext.getSystemService(Context.DISPLAY_SERVICE);
        // Returning false leaves each message to Handler.handleMessage. The handler's job is to
        // deliver display callbacks on the main looper.
        handler = new Handler(appContext.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                return false;
            }
        });

        displayListener = new DisplayManager.DisplayListener() {
            @Override
            public void onDisplayAdded(final int displayId) {
                activity.runOnUiThread(new Runnable() {
                    @Override

                    public void run() {
                        // The display may already be gone when this runs, so only ids that
                        // DisplayManager still knows are recorded.
                        if (displayManager.getDisplay(displayId) != null) {
                            displayIds.add(displayId);
                        }
                        try {
                            Log.d("CaptureProtection", "=> display add event " + displayId);
                        } catch (Exception e) {
                            Log.e(
                                    "CaptureProtection",
                                    "display add event Error with displayId: " + displayId + ", error: " + e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onDisplayRemoved(final int displayId) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // indexOf finds only the first match, and remove(int) drops an entry by
                        // position. Passing displayId straight to remove would treat it as an
                        // index.
                        int index = displayIds.indexOf(displayId);
                        if (index > -1) {
                            displayIds.remove(index);
                        }
                        Log.d("CaptureProtection", "=> display remove event " + displayId);
                    }
                });
            }

            @Override
            public void onDisplayChanged(int displayId) {
                Log.d("CaptureProtection", "=> display change event " + displayId);
            }
        };
        displayManager.registerDisplayListener(displayListener, handler);
    }

    @Override
    public void onDestroy() {
        // Unregistering here stops display callbacks into an activity that is being destroyed.
        displayManager.unregisterDisplayListener(displayListener);
        super.onDestroy();
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {

        // The screenshot and screen-record actions map to the same flag, since FLAG_SECURE covers
        // both. Any other action returns false, which Cordova reports as an invalid action.
        if (action.equals("allowScreenshot") || action.equals("allowScreenRecord")) {
            this.allowScreenshot(callbackContext);
            return true;
        } else if (action.equals("preventScreenshot") || action.equals("preventScreenRecord")) {
            this.preventScreenshot(callbackContext);
            return true;
        } else {
            return false;
        }
    }

    private void preventScreenshot(CallbackContext callbackContext) {
        // Window flags are changed on the UI thread. The callback succeeds only after addFlags
        // returns, and any exception becomes a fixed error message.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    callbackContext.success();
                } catch (Exception e) {
                    callbackContext.error("preventScreenshot error");
                }
            }
        });

    }

    private void allowScreenshot(CallbackContext callbackContext) {
        // Mirrors preventScreenshot, clearing the flag instead of adding it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    callbackContext.success();
                } catch (Exception e) {
                    callbackContext.error("allowScreenshot error");
                }
            }
        });
    }
}
