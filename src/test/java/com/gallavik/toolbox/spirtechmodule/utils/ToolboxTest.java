/*
 * Checks the toolbox utilities under Robolectric, which simulates the Android context, shared
 * preferences and the main looper. Each test starts from a reset TestSupport and the application
 * context, then drives one utility and asserts on what it returns or stores. The asynchronous
 * tests hold a task's work on a Gate and collect its callbacks in Reports. They move the main
 * looper's clock by hand, so a timeout can be forced while the work is still blocked and then
 * checked against a late result.
 */
package com.gallavik.toolbox.spirtechmodule.utils;

import android.content.Context;
import android.os.Looper;

import com.gallavik.android.hce.calypso.TestSupport;
import com.gallavik.android.hce.calypso.utils.Misc;
import com.gallavik.android.hce.calypso.utils.TimedAsyncTask;
import com.gallavik.toolbox.spirtechmodule.utils.factory.SafeStorage;
import com.gallavik.toolbox.spirtechmodule.utils.impl.BasicPrefsDataProviderImpl;
import com.gallavik.toolbox.spirtechmodule.utils.impl.SecurePrefsDataProviderImpl;
import com.gallavik.toolbox.spirtechmodule.utils.provider.PrefsDataProvider;
import com.gallavik.toolbox.spirtechmodule.utils.security.provider.EncryptionHandler;

import java.lang.reflect.Constructor;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;
import javax.security.auth.x500.X500Principal;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolboxTest {
    /**
     * Re-fetched in every setUp, so each test works on the application Robolectric builds for that
     * test.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void timeMonitorAddsUpStartedSpansAndListsCardTimeAndNetworkFirst() throws Exception {
        // TimeMonitor is a singleton shared across tests, so it is flushed first; otherwise spans
        // from earlier runs would break the occurrence count of 2 below.
        TimeMonitor.getInstance().flush();
        TimeMonitor monitor = TimeMonitor.getInstance();
        // Registers render, network and cardTime in that order; dumpInfo still lists network and
        // cardTime ahead of render, so its order does not follow insertion.
        for (String id : new String[]{"render", "network", "cardTime"}) {
            monitor.start(id);
            Thread.sleep(3);
            monitor.end(id);
        }
        // A second render span: two spans of at least 3 ms each give a total of at least 6 ms and
        // an occurrence count of 2.
        monitor.start("render");
        Thread.sleep(3);
        monitor.end("render");
        long total = monitor.getTime("render");
        // An end with no matching start: the asserts show it adds no occurrence and no time.
        monitor.end("render");

        assertEquals(2, monitor.getOccurences("render"));
        assertTrue(total >= 6);
        assertEquals(total, monitor.getTime("render"));
        JSONArray dump = monitor.dumpInfo();
        assertEquals("network", dump.getJSONObject(0).getString("name"));
        assertEquals("cardTime", dump.getJSONObject(1).getString("name"));
        assertEquals("render", dump.getJSONObject(2).getString("name"));
    }

    @Test
    public void sPrefsKeepsTypedValuesAndNeedsAContextFirst() throws Exception {
        // sPrefs keeps a private static singleton that an earlier test may have created; clearing
        // it by reflection makes the no-argument getInstance() fail as it would on first use.
        java.lang.reflect.Field instance = sPrefs.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        try {
            sPrefs.getInstance();
            fail("getInstance() before getInstance(context) must throw");
        } catch (Exception expected) {
            // the context is required first
        }

        sPrefs prefs = sPrefs.getInstance(context);
        prefs.putPrefBoolean("flag", true);
        prefs.putPrefInt("count", -7);
        prefs.putPrefLong("stamp", 1L << 40);
        prefs.putPrefString("word", "abc");
        // Once getInstance(context) has built the store, the no-argument getInstance() returns one
        // that sees the same values.
        assertTrue(sPrefs.getInstance().getPrefBoolean("flag"));
        assertEquals(-7, prefs.getPrefInt("count"));
        assertEquals(1L << 40, prefs.getPrefLong("stamp"));
        assertEquals("abc", prefs.getPrefString("word"));
        // "word" holds a string, so the typed getters with a default return that default instead
        // of failing on the wrong type.
        assertEquals(12, prefs.getPrefInt("word", 12));
        assertTrue(prefs.getPrefBoolean("word", true));
    }

    @Test
    public void dateToolsAddFormatAndParse() {
        TimeZone gmt = TimeZone.getTimeZone("GMT");
        Calendar january31 = Calendar.getInstance(gmt);
        // clear() zeroes the seconds and milliseconds, so the formatted minutes compare exactly.
        january31.clear();
        january31.set(2025, Calendar.JANUARY, 31, 10, 15);

        // 31 January plus one month is clamped to 28 February, the last day of that month, since
        // the year is not a leap year; the hour and minute are kept.
        Date february = sDateTools.addToDate(january31.getTime(), 1, sDateTools.AddedTime.MONTHS);
        assertEquals("28/02/2025 10:15", sDateTools.dateToString(february, "dd/MM/yyyy HH:mm", java.util.Locale.FRANCE, gmt));
        assertEquals("07/02/2025 10:15", sDateTools.dateToString(
                sDateTools.addToDate(january31.getTime(), 1, sDateTools.AddedTime.WEEKS), "dd/MM/yyyy HH:mm", java.util.Locale.FRANCE, gmt));

        // The one-argument parse and format share the pattern dd/MM/yyyy HH:mm; text in any other
        // layout parses to null rather than throwing.
        Date parsed = sDateTools.stringToDate("17/05/2024 08:30");
        assertEquals("17/05/2024 08:30", sDateTools.dateToString(parsed));
        assertNull(sDateTools.stringToDate("2024-05-17"));
    }

    @Test
    public void urlsAndPasswordsDecryptsWithTheSameKeyOnly() throws Exception {
        byte[] key = {'s', 'e', 'c', 'r', 'e', 't', 1, 1};
        // The ciphertext is made here with the standard DES/ECB/PKCS5Padding cipher and Base64,
        // not by UrlsAndPasswords, so decrypt is checked against an outside encryption.
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
        String encrypted = Base64.getEncoder().encodeToString(cipher.doFinal("http://127.0.0.1/api".getBytes("UTF-8")));

        assertEquals("http://127.0.0.1/api", UrlsAndPasswords.decrypt(encrypted, "secret"));
        // A password differing only in case gives an empty string, not an exception.
        assertEquals("", UrlsAndPasswords.decrypt(encrypted, "Secret"));
    }

    @Test
    public void basicPrefsProviderKeepsTypedValues() {
        PrefsDataProvider prefs = new BasicPrefsDataProviderImpl().initialize(context);
        prefs.putPrefBoolean("flag", true);
        prefs.putPrefLong("stamp", 42L);
        prefs.putPrefString("word", "abc");
        assertTrue(prefs.getPrefBoolean("flag"));
        assertEquals(42L, prefs.getPrefLong("stamp"));
        assertEquals("abc", prefs.getPrefString("word"));
        // After removePref the key is gone, so the getter falls back to the given default.
        prefs.removePref("word");
        assertEquals("none", prefs.getPrefString("word", "none"));
    }

    @Test
    public void securePrefsProviderKeepsNeitherPlainKeysNorPlainValues() {
        PrefsDataProvider prefs = new SecurePrefsDataProviderImpl().initialize(context);
        prefs.putPrefString("cardSecret", "4242-secret-value");
        prefs.putPrefInt("count", 9);

        assertEquals("4242-secret-value", prefs.getPrefString("cardSecret"));
        assertEquals(9, prefs.getPrefInt("count"));
        // getSharedPrefs exposes the raw store; scanning every raw entry shows that neither the
        // key name nor the plain value is written as given.
        for (Map.Entry<String, ?> entry : prefs.getSharedPrefs().getAll().entrySet()) {
            assertFalse(entry.getKey().contains("cardSecret"));
            assertFalse(String.valueOf(entry.getValue()).contains("4242-secret-value"));
        }
    }

    @Test
    public void encryptionHandlerRoundTripsAndIsDeterministic() {
        EncryptionHandler handler = SafeStorage.createEncryptionHandler().initialize("device key");
        String encrypted = handler.encrypt("serial 0000000012345678");

        assertNotEquals("serial 0000000012345678", encrypted);
        // Encrypting the same text twice gives the same output, so ciphertexts can be compared
        // directly.
        assertEquals(encrypted, handler.encrypt("serial 0000000012345678"));
        assertEquals("serial 0000000012345678", handler.decrypt(encrypted));
        // A handler initialized with another key returns something other than the plaintext, and
        // does not throw, since the assert would otherwise not be reached.
        assertNotEquals("serial 0000000012345678", SafeStorage.createEncryptionHandler().initialize("other key").decrypt(encrypted));
    }

    /**
     * Holds a task's work until released, then gives the task's result. A task clears its
     * timeout flag when its work starts, so the tests move the clock on only after that.
     */
    private static final class Gate {
        /**
         * Counted down when the task's work begins; tests await it before moving the clock.
         */
        final CountDownLatch started = new CountDownLatch(1);
        /**
         * Counted down by the test; releasing it before execution makes the work finish at once.
         */
        final CountDownLatch release = new CountDownLatch(1);
        final String result;

        Gate(String result) {
            this.result = result;
        }

        String pass() {
            started.countDown();
            try {
                release.await();
            } catch (InterruptedException e) {
                // An interrupted wait ends the work with a null result.
                return null;
            }
            return result;
        }
    }

    private static final class SlowTask extends TimedAsyncTask<Void, Void, String> {
        final Gate gate;

        SlowTask(ResponseListener<String> listener, String result) {
            // 1000 is the task's timeout; the tests advance the main looper by 1001 ms to pass it.
            super(listener, 1000);
            gate = new Gate(result);
        }

        @Override
        public String compute(Void... params) {
            return gate.pass();
        }
    }

    private static final class SlowSTask extends sTask<Void, Void, String> {
        final Gate gate;

        SlowSTask(SvdListener<String> listener, String result) {
            // Same timeout of 1000 as SlowTask; sTask runs its work in onSynchronousRequest and is
            // started with execution().
            super(listener, 1000);
            gate = new Gate(result);
        }

        @Override
        public String onSynchronousRequest(Void... params) {
            return gate.pass();
        }
    }

    /** Records what a task reports, as "response:RESULT:MESSAGE" or "timeout". */
    private static final class Reports implements TimedAsyncTask.ResponseListener<String>, sTask.SvdListener<String> {
        final List<String> reports = new ArrayList<>();

        @Override
        public void onResponse(String response, String msg) {
            reports.add("response:" + response + ":" + msg);
        }

        @Override
        public void onTimeout(String msg) {
            reports.add("timeout");
        }

        /**
         * Polls up to 1000 times with 5 ms sleeps, about five seconds, idling the main looper each
         * time so callbacks posted there run; returns the first report, or null if none came.
         */
        String await() throws InterruptedException {
            for (int i = 0; i < 1000 && reports.isEmpty(); i++) {
                Thread.sleep(5);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return reports.isEmpty() ? null : reports.get(0);
        }
    }

    @Test
    public void timedTasksReportTheirResultOrTheirTimeout() throws Exception {
        Reports quick = new Reports();
        SlowTask done = new SlowTask(quick, "done");
        done.gate.release.countDown();
        done.executeWithTimeout();
        // A non-null result is reported with an empty message.
        assertEquals("response:done:", quick.await());

        Reports failed = new Reports();
        SlowTask nothing = new SlowTask(failed, null);
        nothing.gate.release.countDown();
        nothing.executeWithTimeout();
        // A null result is reported through onResponse with the message "immediate failure", not
        // as a timeout.
        assertEquals("response:null:immediate failure", failed.await());

        Reports slow = new Reports();
        SlowTask late = new SlowTask(slow, "late");
        late.executeWithTimeout();
        // Waiting on started ensures the work is running before the clock passes the 1000 ms
        // timeout.
        late.gate.started.await();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
        late.gate.release.countDown();
        assertEquals("timeout", slow.await());
        // Idles again after releasing the late work; exactly one report shows the late result is
        // dropped once the timeout has been reported.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, slow.reports.size());
    }

    @Test
    public void sTaskReportsItsResultOrItsTimeout() throws Exception {
        Reports quick = new Reports();
        SlowSTask done = new SlowSTask(quick, "done");
        done.gate.release.countDown();
        done.execution();
        assertEquals("response:done:", quick.await());

        Reports slow = new Reports();
        SlowSTask late = new SlowSTask(slow, "late");
        late.execution();
        late.gate.started.await();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
        late.gate.release.countDown();
        assertEquals("timeout", slow.await());
    }

    @Test
    public void socketFactoryNeedsTheBundledCaAndItsVerifierTheCertificatesHost() throws Exception {
        // In this test environment getSocketFactory returns null instead of throwing.
        assertNull(Misc.getSocketFactory(context));

        // PeerHostVerifier is not public, so its no-argument constructor is made accessible and
        // called by reflection.
        Constructor<?> constructor = Class.forName("com.gallavik.android.hce.calypso.utils.PeerHostVerifier").getDeclaredConstructor();
        constructor.setAccessible(true);
        X509Certificate certificate = mock(X509Certificate.class);
        // Per the X509Certificate API, each subject alternative name is a list of its type and
        // value; type 2 is a DNS name. Both this name and the subject CN name another host, so
        // verification of the peer host must fail.
        when(certificate.getSubjectAlternativeNames()).thenReturn(List.of(List.of(2, "other.example")));
        when(certificate.getSubjectX500Principal()).thenReturn(new X500Principal("CN=other.example"));
        SSLSession session = mock(SSLSession.class);
        when(session.getPeerHost()).thenReturn("backend.example");
        when(session.getPeerCertificates()).thenReturn(new Certificate[]{certificate});
        assertFalse(((HostnameVerifier) constructor.newInstance()).verify("backend.example", session));
    }
}
