/*
 * Helpers shared by the tests. reset clears the SDK's static singletons by reflection, so no
 * singleton keeps an earlier test's application. accounts, record, bits and cardRecords build the
 * card data that both the stored card and the backend's accounts file use. backend starts the
 * TicketingBackend and points the server setting at it. Answers and Callback collect asynchronous
 * answers in blocking queues and wait at most about 10 s for each one.
 */
package com.gallavik.android.hce.calypso;

import android.os.Looper;

import com.gallavik.android.hce.calypso.contactlessHandlers.transceivers.LocalTransceiver;
import com.gallavik.android.hce.calypso.contactlessHandlers.transceivers.ValidatingTransceiver;
import com.gallavik.android.hce.calypso.utils.MessageUtils;
import com.gallavik.surpass.api.ApiListener;
import com.gallavik.surpass.api.HCEManager;
import com.gallavik.toolbox.spirtechmodule.utils.sPrefs;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import standin.TicketingBackend;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the SDK's singletons reset for each test's application, the backend
 * stand-in on an accounts file, and a Cordova callback that records its results.
 */
public final class TestSupport {
    /**
     * Used by both the accounts file and the stored card, so the backend and the phone refer to
     * the same card.
     */
    public static final String SERIAL = "0000000012345678";
    public static final String PHONE = "0612345678";

    private TestSupport() {
    }

    /**
     * Forgets the singletons that hold an earlier test's application, and points the SDK at a
     * closed local port until a test starts the backend stand-in.
     */
    public static void reset() throws Exception {
        // getDeclaredField throws if one of these field names no longer exists, so renaming any of
        // these fields makes every test's setup fail.
        clear(HCEManager.class, "instance");
        clear(IntentRouter.class, "instance");
        clear(LocalApduProcessor.class, "instance");
        clear(ProxyManager.class, "instance");
        clear(sPrefs.class, "instance");
        clear(MessageUtils.class, "settings");
        clear(LocalTransceiver.class, "selectedDf");
        clear(ValidatingTransceiver.class, "lastSelectCommand");
        // These two fields are written directly instead of through clear.
        SyncJobService.instance = null;
        SyncJobService.jobParameters = null;
        // Written after sPrefs and MessageUtils.settings have been cleared, so the URL ends up in
        // the newly created preferences.
        sPrefs.getInstance(RuntimeEnvironment.getApplication()).putPrefString(MessageUtils.Settings.SERVER_URL_KEY, "http://127.0.0.1:9/");
    }

    /**
     * field.set with a null target works only for static fields; setAccessible allows it for
     * private fields too.
     */
    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** One account of network 1 with the given records, as the accounts file holds it. */
    public static File accounts(File file, JSONArray records) throws Exception {
        // The same shape of account that enrollment and sync look up: network, phone, serialNumber
        // and records.
        JSONObject account = new JSONObject().put("network", 1).put("phone", PHONE).put("serialNumber", SERIAL).put("records", records);
        Files.write(file.toPath(), new JSONObject().put("accounts", new JSONArray().put(account)).toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    public static JSONObject record(int sfi, int recnum, String raw) throws Exception {
        return new JSONObject().put("sfi", sfi).put("recnum", recnum).put("raw", raw);
    }

    /**
     * A record of the given size whose bit fields (start, length, value, ...) are set, most
     * significant bit first, as hex.
     */
    public static String bits(int bytes, long... fields) {
        // fields are read as triples of start bit, length and value. The low length bits of value
        // are written most significant first from bit start, and bit 0 is the top bit of the first
        // byte. For example, bits(1, 0, 2, 3) sets bits 0 and 1, which gives "C0". Bits that are
        // not written stay 0. An incomplete triple, or a field that runs past bytes*8, throws
        // ArrayIndexOutOfBoundsException.
        boolean[] bits = new boolean[bytes * 8];
        for (int f = 0; f < fields.length; f += 3) {
            for (int i = 0; i < fields[f + 1]; i++)
                bits[(int) fields[f] + i] = ((fields[f + 2] >> (fields[f + 1] - 1 - i)) & 1) == 1;
        }
        StringBuilder hex = new StringBuilder();
        for (int b = 0; b < bytes; b++) {
            int value = 0;
            for (int i = 0; i < 8; i++)
                value = (value << 1) | (bits[b * 8 + i] ? 1 : 0);
            hex.append(String.format("%02X", value));
        }
        return hex.toString();
    }

    /**
     * A card whose sfi 9 record 1 (key 0x1234) is the active contract since 2024-05-17 08:30, and
     * whose record 2 (key 0x2222, in the sfi 30 slots, linked value 5 in sfi 11) is valid.
     */
    public static JSONArray cardRecords() throws Exception {
        // Order matters: CardSideTest reads entry 1 (sfi 9, record 1) as the expected answer to a
        // record read.
        return new JSONArray()
                .put(record(8, 1, bits(14, 59, 7, 24, 66, 4, 5, 70, 5, 17, 75, 5, 8, 80, 6, 30, 90, 16, 0x1234, 106, 2, 0)))
                .put(record(9, 1, bits(11, 5, 16, 0x1234, 21, 8, 3, 69, 8, 7, 77, 10, 55)))
                .put(record(9, 2, bits(11, 5, 16, 0x2222, 21, 8, 4)))
                .put(record(11, 1, "05"))
                .put(record(30, 1, bits(15, 0, 16, 0x2222, 16, 2, 1)));
    }

    /** Starts the backend stand-in and points the SDK at it. */
    public static TicketingBackend backend(File accounts) throws Exception {
        // Unlike HostExample, the backend serves the given file directly, with no copy.
        TicketingBackend backend = TicketingBackend.start(0, accounts);
        sPrefs.getInstance(RuntimeEnvironment.getApplication()).putPrefString(MessageUtils.Settings.SERVER_URL_KEY, backend.url());
        return backend;
    }

    /** An SDK listener that keeps every answer: result, code and data. */
    public static final class Answers implements ApiListener {
        /**
         * Each entry is {result, code, data}, with the ints boxed.
         */
        public final BlockingQueue<Object[]> answers = new LinkedBlockingQueue<>();

        @Override
        public void notifyAnswer(int result, int code, JSONObject data) {
            answers.add(new Object[]{result, code, data});
        }

        public Object[] next() throws InterruptedException {
            // Waits up to 10 s and turns a missing answer into an AssertionError instead of
            // returning null.
            Object[] answer = answers.poll(10, TimeUnit.SECONDS);
            if (answer == null)
                throw new AssertionError("no answer within 10 s");
            return answer;
        }
    }

    /** A Cordova callback that keeps every result it is sent. */
    public static final class Callback extends CallbackContext {
        public final BlockingQueue<PluginResult> results = new LinkedBlockingQueue<>();

        public Callback() {
            super("test", null);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            results.add(pluginResult);
        }

        /** The next result, waiting on the main looper meanwhile. */
        public PluginResult next() throws InterruptedException {
            // 1000 rounds of polling for 10 ms, each after idling the main looper, add up to about
            // 10 s; the idling delivers results posted to the looper.
            for (int i = 0; i < 1000; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                PluginResult result = results.poll(10, TimeUnit.MILLISECONDS);
                if (result != null)
                    return result;
            }
            throw new AssertionError("no result within 10 s");
        }

        /** The message of the next result, as JSON. */
        public JSONObject nextJson() throws Exception {
            PluginResult result = next();
            // Fails when the message is null; new JSONObject throws when the message is not a JSON
            // object.
            assertNotNull(result.getMessage());
            return new JSONObject(result.getMessage());
        }
    }
}
