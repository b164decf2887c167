/*
 * Reads the PID data through two commands, parses it with PidParser and returns the identifier of
 * the sector named in the settings. The parsed result is kept in a field, so findIdentifier only
 * gives a real result after execute has parsed the data. An empty match is turned into an
 * ApiException.
 */
package com.gallavik.android.hce.calypso.b.a.amc;

import android.content.Context;

import com.gallavik.android.hce.calypso.ChannelException;
import com.gallavik.android.hce.calypso.tasks.ApiException;
import com.gallavik.android.hce.calypso.tasks.api.command.AmcTask;
import com.gallavik.android.hce.calypso.contactlessHandlers.Transceiver;
import com.gallavik.android.hce.calypso.contactlessHandlers.TransceiverSurpassFactory;
import com.gallavik.android.hce.calypso.contactlessHandlers.TransceiverType;
import com.gallavik.toolbox.spirtechmodule.utils.GallavikTools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AmcIdentifierTask extends AmcTask {

    /**
     * Built at construction from the application context as a LOCAL_APDUS transceiver.
     */
    public Transceiver transceiver;

    /**
     * Replaced on every execute call and read by findIdentifier.
     */
    private JSONObject pidData;

    public AmcIdentifierTask(Context context, JSONObject settings, int msgId, int targetMsgId) {
        super(context, settings, msgId, targetMsgId);
        transceiver = TransceiverSurpassFactory.getInstance().create(context.getApplicationContext(), TransceiverType.LOCAL_APDUS, false);
    }

    @Override
    public boolean isValid(JSONObject data, int type) {
        return true;
    }

    @Override
    public String getName() {
        return "getAMCIdentifierProcess";
    }

    @Override
    public JSONObject execute() throws ApiException, ChannelException, JSONException {
        JSONObject result = new JSONObject();

        pidData = new JSONObject();

        String hexParameter = getSettings().optString(PidParser.PidFields.HEADER_VALUE);
        // A missing "sector" setting becomes 0, which then matches entries whose sector reads as
        // 0.
        int sector = getSettings().optInt("sector");

        //GET PID
        byte[] rPID = sendCommand(GallavikTools.hexToBytes(hexParameter), (byte) 0x03, GallavikTools.hexToBytes("0000"), (byte) 0xfa);
        // The first response is followed by the response to this command with an empty parameter,
        // and the two are joined in that order before parsing.
        byte[] rPIDRest = sendCommand(GallavikTools.hexToBytes(hexParameter), (byte) 0x03, GallavikTools.hexToBytes(""), (byte) 0xfa);

        pidData = PidParser.parsePid(GallavikTools.concat(rPID, rPIDRest));

        String identifier = findIdentifier(sector);

        // Code -141 covers both an unparsed state and a sector with no matching entry, since
        // findIdentifier returns "" for each.
        if (identifier == null || identifier.isEmpty()) {
            throw new ApiException("no identifier for the sector: " + sector, -141);
        }

        result.put("amcIdentifier", identifier);

        return result;
    }

    /**
     * Returns the key reference hex followed by the value hex of the first entry whose sector
     * matches, so sector 2 with key ref "1A2B" and value "00000001" gives "1A2B00000001". Later
     * duplicates of the same sector are ignored.
     */
    private String findIdentifier(int sector) throws JSONException {

        if (pidData == null) return "";

        JSONArray zones = pidData.getJSONArray(PidParser.PidFields.PIDS);
        for (int j = 0; j < zones.length(); j++) {
            JSONObject zone = zones.getJSONObject(j);
            if (zone.optInt(PidParser.PidFields.SECTOR, 0) == sector) {
                String keyIdentifier = zone.getString(PidParser.PidFields.KEY_REF);
                String value = zone.getString(PidParser.PidFields.VALUE);
                return keyIdentifier + value;
            }
        }
        return "";
    }
}
