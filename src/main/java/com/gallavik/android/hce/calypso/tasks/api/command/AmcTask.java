/*
 * Base for tasks that send commands to the on-device card. Each instance builds its own
 * LOCAL_APDUS transceiver in the constructor. Subclasses send through sendCommand, which assembles
 * the command and rejects any answer that lacks the 9000 status.
 */
package com.gallavik.android.hce.calypso.tasks.api.command;

import android.content.Context;

import com.gallavik.android.hce.calypso.ChannelException;
import com.gallavik.android.hce.calypso.contactlessHandlers.Transceiver;
import com.gallavik.android.hce.calypso.contactlessHandlers.TransceiverSurpassFactory;
import com.gallavik.android.hce.calypso.contactlessHandlers.TransceiverType;
import com.gallavik.android.hce.calypso.tasks.api.ApiTask;
import com.gallavik.toolbox.spirtechmodule.utils.GallavikTools;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * A task that sends commands to the card.
 */
public abstract class AmcTask extends ApiTask {
    private final Transceiver channel;

    public AmcTask(Context context, JSONObject settings, int msgId, int targetMsgId) {
        super(context, settings, msgId, targetMsgId);
        channel = TransceiverSurpassFactory.getInstance().create(context.getApplicationContext(), TransceiverType.LOCAL_APDUS, false);
    }

    /**
     * Sends header, p, data and le as one command; returns the answer without its 9000 status.
     */
    protected byte[] sendCommand(byte[] header, byte p, byte[] data, byte le) throws ChannelException {
        // A plain concatenation with no length byte added. For example, header 00 B2 01, p 0C,
        // empty data and le 1D give 00 B2 01 0C 1D.
        byte[] command = GallavikTools.concat(GallavikTools.concat(header, new byte[]{p}), GallavikTools.concat(data, new byte[]{le}));
        byte[] answer = channel.transceive(command);
        int length = answer.length;
        // An answer shorter than two bytes, or ending in another status such as 6A 83, becomes a
        // ChannelException.
        if (length < 2 || answer[length - 2] != (byte) 0x90 || answer[length - 1] != 0)
            throw new ChannelException("card answered " + GallavikTools.bytesToHex(answer));
        return Arrays.copyOf(answer, length - 2);
    }
}
