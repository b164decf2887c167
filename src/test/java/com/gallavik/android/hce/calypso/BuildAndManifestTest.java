/*
 * Checks under Robolectric that the manifest declares ContactlessService, protected by the
 * BIND_NFC_SERVICE permission, with host APDU meta-data that points at the apduservice XML
 * resource. It also checks that a string resource resolves to its expected text.
 */
package com.gallavik.android.hce.calypso;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class BuildAndManifestTest {

    @Test
    public void manifestDeclaresTheHceServiceAndTheCommittedRClassReadsItsStrings() throws Exception {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        // Without GET_META_DATA the returned ServiceInfo has no metaData bundle, and the
        // assertNotNull below would fail.
        ServiceInfo service = packageManager.getServiceInfo(
                new ComponentName(RuntimeEnvironment.getApplication(), ContactlessService.class), PackageManager.GET_META_DATA);

        assertEquals("android.permission.BIND_NFC_SERVICE", service.permission);
        assertNotNull(service.metaData);
        // The manifest meta-data holds a resource reference, so it is read back as an int and
        // compared with the resource id.
        assertEquals(R.xml.apduservice, service.metaData.getInt("android.nfc.cardemulation.host_apdu_service"));
        assertEquals("Calypso transit card", RuntimeEnvironment.getApplication().getString(R.string.descriptionSurpassAPDU));
    }
}
