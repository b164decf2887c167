/*
 * Drives the CalypsoHce Cordova plugin through execute with a collecting callback, on a
 * Robolectric activity. Each setUp writes an accounts file into a temporary folder from
 * TestSupport.cardRecords and builds a backend on it. It then calls initialize, which every later
 * action relies on. Actions answer JSON with a "type" of SUCCESS or ERROR, plus "data" or an
 * "errorCode". Tests that change the card data rewrite the accounts file, so the next backend call
 * sees the change. tearDown stops the backend so no server outlives its test.
 */
package net.velberio.plugins.CalypsoHce;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.view.WindowManager;

import com.gallavik.android.hce.calypso.TestSupport;
import com.gallavik.toolbox.spirtechmodule.utils.security.SecurityHelper;
import com.plugin.ScreenCaptureProtection;

import java.io.File;

import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.TicketingBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The CalypsoHce actions as the host calls them: execute with a Cordova callback, on an activity.
 */
@RunWith(RobolectricTestRunner.class)
public class CalypsoHcePluginTest {
    /**
     * A fresh folder per test, so each test gets its own accounts file and none sees another's
     * changes.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity activity;
    private CordovaInterfaceImpl cordova;
    private CalypsoHcePlugin plugin;
    private File accounts;
    private TicketingBackend backend;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // setup() takes the activity through create, start and resume, so it has a window whose
        // flags the screen-capture test can read.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        cordova = new CordovaInterfaceImpl(activity);
        plugin = new CalypsoHcePlugin();
        // No web view or preferences are given; the actions tested here run without them.
        plugin.privateInitialize("CalypsoHce", cordova, null, null);
        accounts = TestSupport.accounts(folder.newFile("accounts.json"), TestSupport.cardRecords());
        backend = TestSupport.backend(accounts);
        assertEquals("SUCCESS", call("initialize").getString("type"));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * The assert on execute's return value means this helper only suits known actions; the
     * unknown-action test calls execute directly.
     */
    private TestSupport.Callback execute(CordovaPlugin target, String action, Object... args) throws Exception {
        TestSupport.Callback callback = new TestSupport.Callback();
        assertTrue(target.execute(action, new JSONArray(args), callback));
        return callback;
    }

    private JSONObject call(String action, Object... args) throws Exception {
        // Takes only the first result the action sends, parsed as JSON.
        return execute(plugin, action, args).nextJson();
    }

    private void enroll() throws Exception {
        // Arguments 1 and TestSupport.PHONE match the account written in setUp, so enroll
        // succeeds.
        assertEquals("SUCCESS", call("enroll", 1, TestSupport.PHONE).getString("type"));
    }

    private boolean enrolled() throws Exception {
        return call("isEnrolled").getJSONObject("data").getBoolean("isEnrolled");
    }

    @Test
    public void enrollBindsTheDeviceAndStoresTheCard() throws Exception {
        assertFalse(enrolled());
        enroll();
        assertTrue(enrolled());
        // The backend records the binding under SecurityHelper.getDeviceUniqueId(), the id the
        // plugin sends for this device.
        assertTrue(backend.knows(SecurityHelper.getDeviceUniqueId()));
    }

    @Test
    public void enrollOfAnUnknownPhoneAnswersTheBackendsErrorCode() throws Exception {
        // A phone with no account: the backend's own error code, 404, comes back as errorCode, and
        // no enrollment is kept.
        JSONObject answer = call("enroll", 1, "0699999999");
        assertEquals("ERROR", answer.getString("type"));
        assertEquals(404, answer.getInt("errorCode"));
        assertFalse(enrolled());
    }

    @Test
    public void getContentsGivesTheRecordsAndTheirContracts() throws Exception {
        // Before enrollment, getContents fails with -101 instead of returning empty data.
        assertEquals(-101, call("getContents", new JSONObject()).getInt("errorCode"));
        enroll();

        JSONObject data = call("getContents", new JSONObject()).getJSONObject("data");
        assertEquals(TestSupport.SERIAL, data.getString("serialNumber"));
        // The records come back exactly as the account holds them.
        assertEquals(TestSupport.cardRecords().toString(), data.getJSONArray("records").toString());
        JSONArray contracts = data.getJSONArray("contracts");
        assertEquals(2, contracts.length());
        assertEquals("Active", contracts.getJSONObject(0).getString("status"));
        assertEquals("2024-05-17T08:30", contracts.getJSONObject(0).getString("startTravelDate"));
        assertEquals("Valid", contracts.getJSONObject(1).getString("status"));

        // Asking for SFIs 8 and 9 narrows the answer to the three records of those files.
        JSONObject query = new JSONObject().put("sfi", new JSONArray().put(8).put(9));
        assertEquals(3, call("getContents", query).getJSONObject("data").getJSONArray("records").length());
    }

    @Test
    public void synchronizeStoresTheChangedRecordsAndNotifiesTheListener() throws Exception {
        enroll();
        TestSupport.Callback listener = execute(plugin, "addListener");
        // addListener answers NO_RESULT first; later notifications arrive on the same callback.
        assertEquals(PluginResult.Status.NO_RESULT.ordinal(), listener.next().getStatus());

        // Adds one record to the card's data and writes it back, so the backend now holds more
        // than the phone does.
        JSONArray changed = TestSupport.cardRecords().put(TestSupport.record(10, 1, "07"));
        TestSupport.accounts(accounts, changed);
        assertEquals("SUCCESS", call("synchronize").getString("type"));

        PluginResult update = listener.next();
        // keepCallback stays true, so the listener stays registered for further updates.
        assertTrue(update.getKeepCallback());
        assertEquals("UPDATE", new JSONObject(update.getMessage()).getJSONObject("data").getString("notificationType"));
        assertEquals(changed.toString(), call("getContents", new JSONObject()).getJSONObject("data").getJSONArray("records").toString());
    }

    @Test
    public void unEnrollForgetsTheCardOnBothSides() throws Exception {
        enroll();
        JSONObject answer = call("unEnroll");
        assertEquals("SUCCESS", answer.getString("type"));
        // A successful unEnroll answers an empty data object and removes the binding on the
        // backend as well as locally.
        assertEquals(0, answer.getJSONObject("data").length());
        assertFalse(enrolled());
        assertFalse(backend.knows(SecurityHelper.getDeviceUniqueId()));
        // A second unEnroll fails with 401, the backend's answer for a device no longer bound.
        assertEquals(401, call("unEnroll").getInt("errorCode"));
    }

    @Test
    public void contextualInformationAndSettingsShowInTheInformation() throws Exception {
        assertEquals("SUCCESS", call("addContextualInformation", new JSONObject().put("station", "Nord")).getString("type"));
        // The asserts below show the first flag sets autoupdatesEnabled and the second
        // validationsEnabled.
        assertEquals("SUCCESS", call("editSettings", false, true).getString("type"));

        JSONObject information = call("getInformation").getJSONObject("data");
        assertEquals("805", information.getString("ManagerVersion"));
        // Contextual information is kept as JSON text in the "infos" array.
        assertEquals("{\"station\":\"Nord\"}", information.getJSONArray("infos").getString(0));
        assertFalse(information.getBoolean("autoupdatesEnabled"));
        assertTrue(information.getBoolean("validationsEnabled"));
    }

    @Test
    public void preselectContractKeepsThePositionWithTheCard() throws Exception {
        enroll();
        // The second argument is the position stored for that key in bestContractsList.
        TestSupport.Callback callback = execute(plugin, "preselectContract", "A000000291", 2);
        assertEquals(PluginResult.Status.OK.ordinal(), callback.next().getStatus());
        assertEquals(2, call("getInformation").getJSONObject("data").getJSONObject("bestContractsList").getInt("A000000291"));

        // Without a position the entry is removed, leaving bestContractsList empty.
        execute(plugin, "preselectContract", "A000000291").next();
        assertEquals(0, call("getInformation").getJSONObject("data").getJSONObject("bestContractsList").length());
        // An empty first argument is rejected with -104.
        assertEquals(-104, call("preselectContract", "", 1).getInt("errorCode"));
    }

    @Test
    public void nfcStatusFollowsTheAdapter() throws Exception {
        // Declaring the NFC feature makes NfcAdapter.getDefaultAdapter return an adapter whose
        // enabled state the shadow controls.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(false);
        assertEquals("NAC", call("getNfcStatus").getJSONObject("data").getString("status"));
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(true);
        assertEquals("ACT", call("getNfcStatus").getJSONObject("data").getString("status"));
    }

    @Test
    public void nfcStatusWithoutAdapterAndUnknownActions() throws Exception {
        // With no NFC feature declared there is no adapter, and the status is NIN.
        assertEquals("NIN", call("getNfcStatus").getJSONObject("data").getString("status"));
        // An unknown action makes execute return false, with nothing sent on the callback.
        assertFalse(plugin.execute("format", new JSONArray(), new TestSupport.Callback()));
    }

    @Test
    public void screenCaptureProtectionSetsAndClearsFlagSecure() throws Exception {
        ScreenCaptureProtection protection = new ScreenCaptureProtection();
        protection.privateInitialize("ScreenCaptureProtection", cordova, null, null);

        assertEquals(PluginResult.Status.OK.ordinal(), execute(protection, "preventScreenshot").next().getStatus());
        // preventScreenshot sets FLAG_SECURE on the activity's window; allowScreenRecord clears it
        // again.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertEquals(PluginResult.Status.OK.ordinal(), execute(protection, "allowScreenRecord").next().getStatus());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }
}
