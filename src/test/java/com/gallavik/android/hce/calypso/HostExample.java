/*
 * Runs a line-based script under Robolectric against an activity that hosts two Cordova plugins.
 * Each line is passed to a handler that does one of these: starts the ticketing backend or
 * replaces its accounts, sets the NFC hardware state, calls a plugin action, sends an APDU to the
 * service or the proxy, fires boot, alarm or job events, or routes a partner intent. Each handler
 * prints what happened. State that lines share is kept in the fields: the backend and its copied
 * accounts file, and the service created by the first apdu line. Plugin calls and intents wait for
 * their answer while idling the main looper, so each line sees the effects of earlier ones.
 */
package com.gallavik.android.hce.calypso;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.cardemulation.HostApduService;
import android.os.Looper;
import android.view.WindowManager;

import com.gallavik.android.hce.calypso.utils.MessageUtils;
import com.gallavik.toolbox.spirtechmodule.utils.GallavikTools;
import com.gallavik.toolbox.spirtechmodule.utils.constants.IntentExchanges;
import com.gallavik.toolbox.spirtechmodule.utils.sPrefs;
import com.plugin.ScreenCaptureProtection;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import net.velberio.plugins.CalypsoHce.CalypsoHcePlugin;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNfcAdapter;

import standin.TicketingBackend;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part: a Cordova app's activity with both plugins, the HCE service, and the phone's
 * system events, driven by the script given with -Dscript=FILE (see the README). Left out of the
 * default test run:
 * <pre>mvn -q test -Dtest=HostExample -Dscript=src/test/resources/example/example.script</pre>
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    private Application app;
    private Activity activity;
    private CalypsoHcePlugin calypso;
    private ScreenCaptureProtection screen;
    /**
     * Stays null until the first server line; runScript stops the backend only if one was started.
     */
    private TicketingBackend backend;
    /**
     * A temporary copy of the accounts file that the backend reads; later server lines overwrite
     * it in place.
     */
    private File database;
    /**
     * Created by the first apdu line and reused after that, so state kept inside the service
     * carries over between apdu lines.
     */
    private ContactlessService service;

    /** Prints each result it is sent; the script waits for the first one of a call. */
    private static final class PrintingCallback extends CallbackContext {
        final String name;
        /**
         * Starts with no permits; each result adds one, so call() can wait for the first result.
         */
        final Semaphore answered = new Semaphore(0);

        PrintingCallback(String name) {
            // The callback id is the display name, and there is no web view.
            super(name, null);
            this.name = name;
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            // getStatus returns an ordinal, which is used as an index into Status.values() to
            // print the status name.
            System.out.println("  [" + name + "] " + PluginResult.Status.values()[result.getStatus()] + " " + result.getMessage());
            answered.release();
        }
    }

    @Test
    public void runScript() throws Exception {
        String script = System.getProperty("script");
        // Fails before any setup if no script is given.
        if (script == null)
            throw new IllegalArgumentException("give the script with -Dscript=FILE");
        app = RuntimeEnvironment.getApplication();
        // The SDK talks to a closed local port until a server line starts the backend stand-in.
        sPrefs.getInstance(app).putPrefString(MessageUtils.Settings.SERVER_URL_KEY, "http://127.0.0.1:9/");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both plugins share one CordovaInterfaceImpl on this activity, so the window flags set by
        // the screen plugin show on the activity's window.
        CordovaInterfaceImpl cordova = new CordovaInterfaceImpl(activity);
        calypso = new CalypsoHcePlugin();
        calypso.privateInitialize("CalypsoHce", cordova, null, null);
        screen = new ScreenCaptureProtection();
        screen.privateInitialize("ScreenCaptureProtection", cordova, null, null);
        try {
            for (String line : Files.readAllLines(new File(script).toPath())) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#"))
                    continue;
                System.out.println("> " + line);
                // Splitting into at most three parts keeps a JSON argument that contains spaces
                // whole in words[2].
                run(line.split("\\s+", 3));
            }
        } finally {
            if (backend != null)
                backend.stop();
        }
    }

    private void run(String[] words) throws Exception {
        // Every command except boot, alarm and job reads words[1] without checking it, so those
        // commands need an argument.
        switch (words[0]) {
            case "server":
                server(new File(words[1]));
                break;
            case "nfc":
                nfc(words[1]);
                break;
            case "CalypsoHce":
                // When a line has no argument, the call is made with an empty JSON array.
                call(calypso, words[1], words.length > 2 ? words[2] : "[]");
                break;
            case "ScreenCaptureProtection":
                call(screen, words[1], "[]");
                // Reads the FLAG_SECURE bit from the window's flags after the call to show what
                // the plugin changed.
                boolean secure = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
                System.out.println("  FLAG_SECURE " + (secure ? "set" : "clear"));
                break;
            case "apdu":
                if (service == null)
                    service = Robolectric.setupService(ContactlessService.class);
                System.out.println("  answer " + GallavikTools.bytesToHex(service.processCommandApdu(GallavikTools.hexToBytes(words[1]), null)));
                break;
            case "proxy":
                proxy(words[1]);
                break;
            case "boot":
                app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
                idle();
                System.out.println("  lastSuccessfulSync " + sPrefs.getInstance(app).getPrefLong(SyncScheduler.LAST_SUCCESSFUL_SYNC));
                printNextAlarm();
                break;
            case "alarm":
                ShadowAlarmManager alarms = alarms();
                if (alarms.peekNextScheduledAlarm() == null) {
                    System.out.println("  no alarm set");
                    break;
                }
                // Fires only the earliest scheduled alarm, then idles the looper so its receiver
                // can schedule the sync job.
                alarms.fireAlarm(alarms.peekNextScheduledAlarm());
                idle();
                JobScheduler jobs = (JobScheduler) app.getSystemService(Application.JOB_SCHEDULER_SERVICE);
                System.out.println("  job 1 " + (jobs.getPendingJob(SyncScheduler.SYNC_JOB) != null ? "scheduled" : "not scheduled"));
                break;
            case "job":
                job();
                break;
            case "intent":
                intent(Integer.parseInt(words[1]), new JSONObject(words.length > 2 ? words[2] : "{}"));
                break;
            case "wait":
                waitFor(Long.parseLong(words[1]));
                break;
            default:
                System.out.println("  unknown line");
        }
    }

    /** The first server line starts the backend; a later one replaces the accounts it serves. */
    private void server(File accounts) throws Exception {
        // The temporary file is created only on the first server line and is deleted when the JVM
        // exits.
        if (backend == null) {
            database = File.createTempFile("accounts", ".json");
            database.deleteOnExit();
        }
        // Overwrites the file on every server line, so a running backend serves the new accounts
        // without being restarted.
        Files.copy(accounts.toPath(), database.toPath(), StandardCopyOption.REPLACE_EXISTING);
        if (backend == null) {
            // Started only once; the SDK's server URL then points at it instead of the closed port
            // set at startup.
            backend = TicketingBackend.start(0, database);
            sPrefs.getInstance(app).putPrefString(MessageUtils.Settings.SERVER_URL_KEY, backend.url());
        }
        System.out.println("  backend " + backend.url() + " serves " + accounts);
    }

    /**
     * "none" removes the NFC hardware. Any other state marks the hardware and FEATURE_NFC as
     * present, and enables the adapter only for "on". So "off", for example, means the hardware is
     * present but disabled.
     */
    private void nfc(String state) {
        if (state.equals("none")) {
            ShadowNfcAdapter.setNfcHardwareExists(false);
        } else {
            ShadowNfcAdapter.setNfcHardwareExists(true);
            shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
            shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(state.equals("on"));
        }
        System.out.println("  NFC " + state);
    }

    private void call(CordovaPlugin plugin, String action, String args) throws Exception {
        PrintingCallback callback = new PrintingCallback(plugin.getServiceName() + "." + action);
        // execute returns false for an action the plugin does not know, and then no result is
        // awaited.
        if (!plugin.execute(action, new JSONArray(args), callback)) {
            System.out.println("  [" + callback.name + "] invalid action");
            return;
        }
        // Waits up to about 1000 rounds of 10 ms, idling the main looper between rounds, so
        // results posted to the looper get delivered.
        for (int i = 0; i < 1000 && !callback.answered.tryAcquire(10, TimeUnit.MILLISECONDS); i++)
            idle();
        callback.answered.release();
    }

    private void proxy(String command) throws Exception {
        ProxyManager proxy = ProxyManager.getInstance(app);
        switch (command) {
            case "open":
                proxy.openProxy();
                break;
            case "close":
                proxy.closeProxy();
                break;
            case "linkloss":
                proxy.notifyDeactivated(HostApduService.DEACTIVATION_LINK_LOSS);
                break;
            // Any other word is taken as a hex command for the proxy; only its answer is printed,
            // and the return skips the proxy state line.
            default:
                System.out.println("  answer " + GallavikTools.bytesToHex(proxy.processCommand(GallavikTools.hexToBytes(command), null)));
                return;
        }
        System.out.println("  proxy " + (proxy.isOpen() ? "open" : "closed"));
    }

    private void job() throws Exception {
        SyncJobService job = Robolectric.setupService(SyncJobService.class);
        JobParameters parameters = mock(JobParameters.class);
        // The mocked parameters report the sync job's id, as JobScheduler would pass it.
        when(parameters.getJobId()).thenReturn(SyncScheduler.SYNC_JOB);
        System.out.println("  onStartJob " + job.onStartJob(parameters));
        // Polls until the shadow reports the job finished, for up to about 1000 rounds of 10 ms.
        for (int i = 0; i < 1000 && !shadowOf(job).getIsJobFinished(); i++)
            waitFor(10);
        // An extra 50 ms of idling lets tasks posted around the job's end run before the sync time
        // and the alarm are printed.
        waitFor(50);
        System.out.println("  job finished " + shadowOf(job).getIsJobFinished()
                + ", lastSuccessfulSync " + sPrefs.getInstance(app).getPrefLong(SyncScheduler.LAST_SUCCESSFUL_SYNC));
        printNextAlarm();
    }

    /** A partner application's request, routed as the SDK routes it. */
    private void intent(int code, JSONObject data) throws Exception {
        IntentRouter router = IntentRouter.getInstance(app);
        Semaphore answered = new Semaphore(0);
        // The listener prints the answer and releases the semaphore, so the wait below ends as
        // soon as an answer arrives.
        Intent request = MessageUtils.buildMessage(data, code, router.expect((result, answerCode, answer) -> {
            System.out.println("  answer " + answerCode + " result " + result + " " + answer);
            answered.release();
        }), 0, app);
        request.setAction(IntentExchanges.ExtraValues.PTOA_TO_SPA);
        router.route(request);
        // The result of tryAcquire is ignored, so a request with no answer within 10 s only moves
        // on to the next line without printing anything.
        answered.tryAcquire(10, TimeUnit.SECONDS);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
    }

    private void printNextAlarm() {
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        if (scheduled.isEmpty())
            System.out.println("  no alarm set");
        else
            System.out.println("  next alarm at " + scheduled.get(0).getTriggerAtMs()
                    + " (id_alarm " + shadowOf(scheduled.get(0).operation).getSavedIntent().getIntExtra("id_alarm", 0) + ")");
    }

    private static void idle() {
        // Runs the tasks currently queued on the paused main looper; otherwise posted callbacks
        // would never run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(long millis) throws InterruptedException {
        // Idles every 5 ms until the wall-clock deadline, so results posted by background threads
        // are delivered while waiting.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(5))
            idle();
    }
}
