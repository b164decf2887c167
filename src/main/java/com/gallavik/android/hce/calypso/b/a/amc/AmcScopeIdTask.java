/*
 * Sends the same two PID commands as the identifier task, joins the responses and parses them with
 * PidParser. It returns one field of the parsed header in a new object. No sector lookup or
 * empty-result check is done, so a missing field surfaces as a JSONException from getString.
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

import org.json.JSONException;
import org.json.JSONObject;

public class AmcScopeIdTask extends AmcTask {

    public Transceiver transceiver;

    public AmcScopeIdTask(Context context, JSONObject settings, int msgId, int targetMsgId) {
        super(context, settings, msgId, targetMsgId);
        transceiver = TransceiverSurpassFactory.getInstance().create(context.getApplicationContext(), TransceiverType.LOCAL_APDUS, false);
    }

    @Override
    public boolean isValid(JSONObject data, int type) {
        return true;
    }

    @Override
    public String getName() {
        return "getAMCScopeIDProcess";
    }

    @Override
    public JSONObject execute() throws ApiException, ChannelException, JSONException {
        JSONObject output = new JSONObject();

        // The parameter is hex text taken from the settings and is converted to bytes for both
        // commands.
        String hexParameter = getSettings().optString(PidParser.PidFields.HEADER_VALUE);

        //GET PID
        byte[] rPID = sendCommand(GallavikTools.hexToBytes(hexParameter), (byte) 0x03, GallavikTools.hexToBytes("0000"), (byte) 0xfa);
        // This response is appended after the first one, so the header at the start of the joined
        // bytes comes from the first command.
        byte[] rPIDRest = sendCommand(GallavikTools.hexToBytes(hexParameter), (byte) 0x03, GallavikTools.hexToBytes(""), (byte) 0xfa);

        JSONObject pidData = PidParser.parsePid(GallavikTools.concat(rPID, rPIDRest));

        // Return the header field parsed from bytes 3 to 6.
        output.put("", pidData.getString(""));

        return output;
    }

}
