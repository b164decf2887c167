/*
 * Splits a PID byte array into a JSON object. A 13-byte header gives issuer reference, version,
 * header value, start date, sign key reference and an entry count. Then it reads that many 8-byte
 * entries, each holding a sector number, a key reference and a value. All fields except the count
 * and sector are kept as hex text, so callers join or compare them as strings.
 */
package com.gallavik.android.hce.calypso.b.a.amc;

import com.gallavik.toolbox.spirtechmodule.utils.GallavikTools;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PidParser {

    public interface PidFields {
        String ISSUER_REFERENCE = "PIDIssuerReference";
        String VERSION = "PIDVersion";
        String HEADER_VALUE = "";
        String START_DATE = "PIDStartDate";
        String SIGN_KEY_REFERENCE = "PIDSignKeyReference";
        String COUNT = "PIDCount";
        String PIDS = "PIDS";
        String SECTOR = "PIDSector";
        String KEY_REF = "PIDKeyRef";
        String VALUE = "PIDValue";
        String SIGNATURE = "PIDSignature";
    }

    /**
     * The input must hold at least 12 bytes, or copyOfRange throws when reading the count byte.
     */
    public static JSONObject parsePid(byte[] input) throws JSONException {

        JSONObject pid = new JSONObject();

        pid.put(PidFields.ISSUER_REFERENCE, GallavikTools.bytesToHex(Arrays.copyOfRange(input, 0, 2)));

        pid.put(PidFields.VERSION, GallavikTools.bytesToHex(Arrays.copyOfRange(input, 2, 3)));

        pid.put(PidFields.HEADER_VALUE, GallavikTools.bytesToHex(Arrays.copyOfRange(input, 3, 6)));

        pid.put(PidFields.START_DATE, GallavikTools.bytesToHex(Arrays.copyOfRange(input, 6, 10)));

        pid.put(PidFields.SIGN_KEY_REFERENCE, GallavikTools.bytesToHex(Arrays.copyOfRange(input, 10, 12)));

        // One byte, so the count is read as hex text and converted with hexToInt.
        int pidsCount = GallavikTools.hexToInt(GallavikTools.bytesToHex(Arrays.copyOfRange(input, 12, 13)));
        pid.put(PidFields.COUNT, pidsCount);

        JSONArray pids = new JSONArray();
        // entries follow the 13-byte header, 8 bytes each
        int start = 13;
        int end = start + 8;

        // With a count of 2, entries are read from bytes 13 to 20 and 21 to 28. copyOfRange fills
        // bytes past the end of the input with zeros, and it throws if an entry starts beyond the
        // input length.
        for (int i = 0; i < pidsCount; i++) {
            byte[] sector = Arrays.copyOfRange(input, start, end);
            start = end;
            end = start + 8;
            if (sector.length == 8) {
                JSONObject zone = new JSONObject();
                // The two sector bytes are read as one number, so 00 02 gives 2.
                zone.put(PidFields.SECTOR, GallavikTools.hexToInt(GallavikTools.bytesToHex(Arrays.copyOfRange(sector, 0, 2))));
                zone.put(PidFields.KEY_REF, GallavikTools.bytesToHex(Arrays.copyOfRange(sector, 2, 4)));
                zone.put(PidFields.VALUE, GallavikTools.bytesToHex(Arrays.copyOfRange(sector, 4, 8)));
                pids.put(zone);
            }
        }

        pid.put(PidFields.PIDS, pids);

        return pid;
    }
}
