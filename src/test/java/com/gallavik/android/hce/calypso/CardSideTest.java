/*
 * Robolectric tests of the phone side of the card: the HCE service and the proxy answering reader
 * commands, the local transceiver reading the stored card, partner requests routed through
 * IntentRouter, PID parsing, the corruption-triggering task, and the boot, alarm and job chain
 * that keeps the card in sync. setUp clears the SDK's static singletons and initializes HCEManager
 * on this test's application, so state from one test does not reach the next. Most tests call
 * storeCard first, because the service refuses commands when there is no card. Asynchronous
 * answers are collected in TestSupport.Answers queues and awaited with next(), or by idling the
 * main looper in a bounded loop.
 */
package com.gallavik.android.hce.calypso;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.nfc.cardemulation.HostApduService;
import android.os.Looper;

import com.gallavik.android.hce.calypso.b.a.amc.PidParser;
import com.gallavik.android.hce.calypso.b.a.debugging.CorruptionTriggeringTask;
import com.gallavik.android.hce.calypso.contactlessHandlers.Transceiver;
import com.gallavik.android.hce.calypso.contactlessHandlers.TransceiverSurpassFactory;
import com.gallavik.android.hce.calypso.contactlessHandlers.TransceiverType;
import com.gallavik.android.hce.calypso.utils.MessageUtils;
import com.gallavik.android.hce.calypso.utils.TimedAsyncTask;
import com.gallavik.surpass.api.HCEManager;
import com.gallavik.toolbox.spirtechmodule.utils.GallavikTools;
import com.gallavik.toolbox.spirtechmodule.utils.constants.IntentExchanges;
import com.gallavik.toolbox.spirtechmodule.utils.sPrefs;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.TicketingBackend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

/**
 * The card on the phone: the HCE service, the transceivers, partner requests and the daily sync.
 */
@RunWith(RobolectricTestRunner.class)
public class CardSideTest {
    /**
     * The data bytes of this command, 315449432E494341, are the AID value that the validation test
     * later expects the listener to report.
     */
    private static final byte[] SELECT = GallavikTools.hexToBytes("00A4040008315449432E49434100");
    /**
     * Sent after SELECT in the validation and proxy tests, and expected to be answered with OK in
     * both.
     */
    private static final byte[] APPEND_RECORD = GallavikTools.hexToBytes("00E200080401020304");
    /**
     * The cast is needed because 0x90 is outside Java's signed byte range.
     */
    private static final byte[] OK = {(byte) 0x90, 0};
    /**
     * The answer the service gives when it refuses a command: with no card, with validations
     * turned off, or while the proxy is open.
     */
    private static final byte[] FORBIDDEN = {0x6F, 0x42};

    /**
     * Gives each test a fresh directory and deletes it afterwards; the sync test writes its
     * accounts file there.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Must come first: it clears the singletons and resets the server URL preference before
        // anything in this test uses them.
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        // Runs after reset has cleared HCEManager's static instance, so this initialization is
        // bound to the current application.
        HCEManager.getInstance().initialize(app, app.getPackageName(), 805);
    }

    private void storeCard() throws Exception {
        // The serial and records match those TestSupport.accounts writes, so the stored card and
        // the backend describe the same card.
        LocalApduProcessor.getInstance(app).setCard(new JSONObject().put("serialNumber", TestSupport.SERIAL).put("records", TestSupport.cardRecords()));
    }

    /** Waits until the messages sent so far have been routed. */
    private void drainMessages() throws Exception {
        TestSupport.Answers answers = new TestSupport.Answers();
        // Relies on the getInformation answer arriving only after earlier messages have been
        // handled; next() throws an AssertionError if no answer comes within 10 s.
        HCEManager.getInstance().getInformation(app, answers);
        answers.next();
    }

    @Test
    public void readersValidationReachesTheListenersWithTheSelectedAid() throws Exception {
        storeCard();
        TestSupport.Answers listener = new TestSupport.Answers();
        HCEManager.getInstance().addListener(listener);
        ContactlessService service = Robolectric.setupService(ContactlessService.class);
        BlockingQueue<JSONObject> responses = new LinkedBlockingQueue<>();
        // The response callback is a public field and is set directly, so every JSON response
        // lands in a queue the test can wait on.
        service.responseCallback = new TimedAsyncTask.ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, String status) {
                responses.add(response);
            }

            @Override
            public void onTimeout(String status) {
            }
        };

        assertArrayEquals(OK, service.processCommandApdu(SELECT, null));
        assertArrayEquals(OK, service.processCommandApdu(APPEND_RECORD, null));

        // Blocks for up to 10 s; the entries are result, code and data, in the order Answers
        // stores them.
        Object[] validation = listener.next();
        assertEquals(0, validation[0]);
        assertEquals(326, validation[1]);
        // The reported AID is the hex of the data bytes carried by SELECT.
        assertEquals("315449432E494341", ((JSONObject) validation[2]).getString("AID"));
        // The response may depend on tasks posted to the paused main looper, so each round idles
        // the looper before sleeping; the loop gives up after about 10 s.
        for (int i = 0; i < 1000 && responses.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // String.valueOf turns a missing response into "null", so a timeout fails as a readable
        // mismatch instead of a NullPointerException.
        assertEquals("{}", String.valueOf(responses.poll()));
    }

    @Test
    public void contactlessIsRefusedWithoutCardOrWithValidationsOff() throws Exception {
        ContactlessService service = Robolectric.setupService(ContactlessService.class);
        // No card has been stored yet, so even SELECT is refused.
        assertArrayEquals(FORBIDDEN, service.processCommandApdu(SELECT, null));

        storeCard();
        // The card is now present, but with this preference false the service still refuses; both
        // conditions are checked.
        sPrefs.getInstance(app).putPrefBoolean(IntentExchanges.JSONKeys.VALIDATIONS_ENABLED, false);
        assertArrayEquals(FORBIDDEN, service.processCommandApdu(SELECT, null));
    }

    @Test
    public void openProxyServesOnlyWhatItForwardsAndLinkLossEndsTheSelection() throws Exception {
        storeCard();
        TestSupport.Answers listener = new TestSupport.Answers();
        HCEManager.getInstance().addListener(listener);
        ContactlessService service = Robolectric.setupService(ContactlessService.class);
        ProxyManager proxy = ProxyManager.getInstance(app);
        proxy.openProxy();

        // While the proxy is open, the service refuses commands that come to it directly.
        assertArrayEquals(FORBIDDEN, service.processCommandApdu(SELECT, null));
        // The same command is accepted when it is passed through the proxy.
        assertArrayEquals(OK, proxy.processCommand(SELECT, null));
        // After a link loss, the proxy still answers OK to APPEND_RECORD.
        proxy.notifyDeactivated(HostApduService.DEACTIVATION_LINK_LOSS);
        assertArrayEquals(OK, proxy.processCommand(APPEND_RECORD, null));
        drainMessages();
        // After draining, no validation has reached the listener, because the link loss ended the
        // selection.
        assertNull(listener.answers.poll());

        proxy.closeProxy();
        // Once the proxy is closed, the service accepts SELECT directly again.
        assertArrayEquals(OK, service.processCommandApdu(SELECT, null));
    }

    @Test
    public void localTransceiverAnswersFromTheStoredCard() throws Exception {
        storeCard();
        Transceiver local = TransceiverSurpassFactory.getInstance().create(app, TransceiverType.LOCAL_APDUS, false);

        // The expected answer is built from the AID bytes and TestSupport.SERIAL, and ends in
        // status 9000.
        assertArrayEquals(GallavikTools.hexToBytes("6F14840831544943" + "2E494341C708" + TestSupport.SERIAL + "9000"), local.transceive(SELECT));
        // The expected data is the raw value of cardRecords entry 1 (sfi 9, record 1), followed by
        // 9000.
        assertEquals(TestSupport.cardRecords().getJSONObject(1).getString("raw") + "9000",
                GallavikTools.bytesToHex(local.transceive(GallavikTools.hexToBytes("00B2014C00"))));
        // With a different record byte, the answer is only the status 6A83.
        assertArrayEquals(GallavikTools.hexToBytes("6A83"), local.transceive(GallavikTools.hexToBytes("00B2074C00")));
        // Selecting an AID other than the card's returns only the status 6A82.
        assertArrayEquals(GallavikTools.hexToBytes("6A82"), local.transceive(GallavikTools.hexToBytes("00A4040005A00000000100")));
    }

    /**
     * Registers answers with router.expect and puts the returned value into the message built by
     * buildMessage. The message is marked with the PTOA_TO_SPA action, routed, and its answer is
     * returned as result, code and data, or an AssertionError is thrown after 10 s.
     */
    private Object[] partnerRequest(int code, JSONObject data) throws Exception {
        TestSupport.Answers answers = new TestSupport.Answers();
        IntentRouter router = IntentRouter.getInstance(app);
        Intent request = MessageUtils.buildMessage(data, code, router.expect(answers), 0, app);
        request.setAction(IntentExchanges.ExtraValues.PTOA_TO_SPA);
        router.route(request);
        return answers.next();
    }

    @Test
    public void partnerRequestsAreRoutedToTheirTasks() throws Exception {
        storeCard();
        Object[] amc = partnerRequest(230, new JSONObject().put("sector", 1));
        // The request with code 230 is answered with result -1, and the code is echoed back.
        assertEquals(-1, amc[0]);
        assertEquals(230, amc[1]);

        partnerRequest(9227, new JSONObject().put("step", 1));
        // The second step's debugStack holds both requests in order, so the task keeps its stack
        // between requests.
        Object[] debug = partnerRequest(9227, new JSONObject().put("step", 2));
        JSONArray stack = ((JSONObject) debug[2]).getJSONArray("debugStack");
        assertEquals(2, stack.length());
        assertEquals(2, stack.getJSONObject(1).getInt("step"));

        // A code that no task handles is answered with result -103.
        assertEquals(-103, partnerRequest(4242, new JSONObject())[0]);
    }

    @Test
    public void pidParserReadsTheHeaderAndTheSectorEntries() throws Exception {
        // Input is a header followed by two 8-byte sector entries, 0003ABCD11223344 and
        // 0009DCBA55667788. The assertions below pick out slices of it.
        JSONObject pid = PidParser.parsePid(GallavikTools.hexToBytes("0A0B01C0FFEE2024051701F002" + "0003ABCD11223344" + "0009DCBA55667788"));

        assertEquals("0A0B", pid.getString(PidParser.PidFields.ISSUER_REFERENCE));
        assertEquals("C0FFEE", pid.getString(PidParser.PidFields.HEADER_VALUE));
        assertEquals("01F0", pid.getString(PidParser.PidFields.SIGN_KEY_REFERENCE));
        JSONArray sectors = pid.getJSONArray(PidParser.PidFields.PIDS);
        assertEquals(2, sectors.length());
        // The second entry's first two bytes, 0009, give sector 9; the next two give the key
        // reference DCBA, and the last four give the value.
        assertEquals(9, sectors.getJSONObject(1).getInt(PidParser.PidFields.SECTOR));
        assertEquals("DCBA", sectors.getJSONObject(1).getString(PidParser.PidFields.KEY_REF));
        assertEquals("55667788", sectors.getJSONObject(1).getString(PidParser.PidFields.VALUE));
    }

    @Test
    public void corruptionTriggeringPutsBackThePreviousCardOrEmptiesTheRecords() throws Exception {
        storeCard();
        LocalApduProcessor processor = LocalApduProcessor.getInstance(app);
        // Replaces the stored card with one that has a different serial and no records, so the two
        // outcomes below can be told apart.
        processor.setCard(new JSONObject().put("serialNumber", "00000000FFFFFFFF").put("records", new JSONArray()));

        // With prev true, the task puts back the card stored before the replacement, and its
        // serial returns to TestSupport.SERIAL.
        new CorruptionTriggeringTask(app, new JSONObject().put("prev", true), 0, 1).run(intent -> { });
        assertEquals(TestSupport.SERIAL, processor.getCard().getString("serialNumber"));

        // With prev false, the serial is kept but the record list is emptied.
        new CorruptionTriggeringTask(app, new JSONObject().put("prev", false), 0, 1).run(intent -> { });
        assertEquals(0, processor.getCard().getJSONArray("records").length());
        assertEquals(TestSupport.SERIAL, processor.getCard().getString("serialNumber"));
    }

    @Test
    public void bootAlarmAndJobKeepTheCardInSync() throws Exception {
        // The backend serves one account holding the same records as the stored card; the finally
        // block stops it even when an assertion fails.
        TicketingBackend backend = TestSupport.backend(TestSupport.accounts(folder.newFile("accounts.json"), TestSupport.cardRecords()));
        try {
            TestSupport.Answers enrolled = new TestSupport.Answers();
            // Network 1 and PHONE match the account TestSupport.accounts wrote, so enrollment
            // answers with result 0.
            HCEManager.getInstance().enroll(app, 1, TestSupport.PHONE, enrolled);
            assertEquals(0, enrolled.next()[0]);

            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            // Idling the main looper runs the boot receiver, which records the sync time and sets
            // the next alarm.
            shadowOf(Looper.getMainLooper()).idle();
            long boot = sPrefs.getInstance(app).getPrefLong(SyncScheduler.LAST_SUCCESSFUL_SYNC);
            assertTrue(boot > 0);
            ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
            // The next alarm is set exactly one SYNC_INTERVAL_MS after the recorded sync time.
            assertEquals(boot + SyncScheduler.SYNC_INTERVAL_MS, alarm.getTriggerAtMs());

            // Firing the alarm leads to job 1 being scheduled with JobScheduler.
            alarms.fireAlarm(alarm);
            shadowOf(Looper.getMainLooper()).idle();
            JobScheduler jobs = (JobScheduler) app.getSystemService(Application.JOB_SCHEDULER_SERVICE);
            assertNotNull(jobs.getPendingJob(1));

            // Lets the clock move past the boot sync time, so the later assertion that synced is
            // greater than boot can hold.
            Thread.sleep(5);
            SyncJobService service = Robolectric.setupService(SyncJobService.class);
            JobParameters parameters = mock(JobParameters.class);
            when(parameters.getJobId()).thenReturn(1);
            // Returning true means the job's work goes on after onStartJob returns, so the test
            // waits for a new alarm, for up to about 10 s.
            assertTrue(service.onStartJob(parameters));
            for (int i = 0; i < 1000 && alarms.peekNextScheduledAlarm() == null; i++)
                Thread.sleep(10);

            assertTrue(shadowOf(service).getIsJobFinished());
            long synced = sPrefs.getInstance(app).getPrefLong(SyncScheduler.LAST_SUCCESSFUL_SYNC);
            assertTrue(synced > boot);
            // The next alarm is rescheduled from the new sync time, and the static job parameters
            // are cleared once the job finishes.
            assertEquals(synced + SyncScheduler.SYNC_INTERVAL_MS, alarms.peekNextScheduledAlarm().getTriggerAtMs());
            assertNull(SyncJobService.jobParameters);
        } finally {
            backend.stop();
        }
    }
}
