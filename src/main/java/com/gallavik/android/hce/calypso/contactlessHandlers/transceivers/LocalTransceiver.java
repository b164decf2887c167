/*
 * Answers contactless APDUs from local data through LocalApduProcessor, with shortcuts for three
 * commands. A SELECT by name looks up the dedicated file and stores it in the static selectedDf,
 * which all instances share. Once it is set, READ RECORD (B2) and READ BINARY (B0) are served
 * directly from that DF, with 9000 appended. Every other command, and any read before a DF is
 * stored, goes through process(). Failures return 6A82 for a selection, 6A83 for a record read and
 * 6F42 for any other exception.
 */
package com.gallavik.android.hce.calypso.contactlessHandlers.transceivers;

import android.content.Context;

import com.gallavik.android.hce.calypso.CalypsoHceNatives;
import com.gallavik.android.hce.calypso.LocalApduProcessor;
import com.gallavik.android.hce.calypso.contactlessHandlers.TransceiverType;
import com.gallavik.toolbox.spirtechmodule.utils.D;
import com.gallavik.toolbox.spirtechmodule.utils.GallavikTools;

import java.util.Arrays;

public class LocalTransceiver extends BaseTransceiver {


    /**
     * Null until a SELECT lookup succeeds, and null disables both read shortcuts. No shown code
     * resets it, so it outlives a deselection.
     */
    private static Byte selectedDf;

    public LocalTransceiver(Context context, TransceiverType type, boolean isContactLessActive) {
        super(context, type, isContactLessActive);
    }

    @Override
    public byte[] transceive(byte[] data) {

        byte[] answer = kContactLessForbiddenAnswer;
        try {
            // select DF
            if (data != null &&
                    data.length > 6 &&
                    data[1] == CalypsoHceNatives.TAG_A4 &&
                    data[2] == 0x04 &&
                    data[3] == 0x00) {

                // Reached for SELECT by name (INS A4, P1 04, P2 00) with more than six bytes. CLA
                // is not checked. The flag skips the answer-building step when the DF lookup
                // throws.
                boolean isSelectionKo = false;


                // direct selection
                try {

                    // The DF name is every byte from index 5 on, after CLA, INS, P1, P2 and Lc.
                    // For 00 A4 04 00 07 followed by 7 name bytes, it is those 7 bytes, and a
                    // trailing Le byte, if sent, would be included too.
                    byte[] dfName = Arrays.copyOfRange(data, 5, data.length);
                    selectedDf = LocalApduProcessor.getInstance(context.getApplicationContext()).selectDedicatedFile(dfName);
                } catch (Exception e) {
                    D.x("transceive", getClass(), e, "getting DF failure");
                    // 6A82 reports the DF as not found; selectedDf keeps its earlier value
                    // because the assignment never happened.
                    answer = new byte[]{(byte) 0x6A, (byte) 0x82};
                    isSelectionKo = true;
                }

                // On success the answer is what fakeSelectApp builds for selectedDf, taken from
                // LocalApduProcessor.getDefault() rather than getInstance(context), followed by
                // 9000.
                if (!isSelectionKo) {

                    try {
                        answer = LocalApduProcessor.getDefault().fakeSelectApp(selectedDf);
                        answer = GallavikTools.concat(answer, new byte[]{(byte) 0x90, (byte) 0});
                    } catch (Exception e) {
                        D.x("transceive", getClass(), e, "faking select app failure");
                        // selectedDf has already been updated at this point, so later reads use
                        // the new DF even though this SELECT answered 6A82.
                        answer = new byte[]{(byte) 0x6A, (byte) 0x82};
                    }

                }

            } else if (data != null && data.length >= 4 && data[1] == CalypsoHceNatives.TAG_B2 && selectedDf != null) {
                // optimized record reading

                byte recordNumber = data[2];
                // P1 is the record number and the SFI is the top five bits of P2. The 0xFF mask
                // stops sign extension: P2 0xF4 gives 0xF4 >> 3 = 0x1E, while the signed byte -12
                // >> 3 would give -2.
                byte sfi = (byte) ((data[3] & 0xFF) >> 3);

                // Reached only once a SELECT has set selectedDf; before that, reads go through
                // process().
                try {
                    // The record data comes back without a status word, so 9000 is appended. Any
                    // failure answers 6A83 rather than falling back to process().
                    answer = LocalApduProcessor.getInstance(context.getApplicationContext()).readRecord(recordNumber, sfi, selectedDf);
                    answer = GallavikTools.concat(answer, new byte[]{(byte) 0x90, (byte) 0});
                } catch (Exception e) {
                    D.x("transceive", getClass(), e, "problem in optimized local read... 6A83");
                    answer = new byte[]{(byte) 0x6A, (byte) 0x83};
                }


            } else if (data != null && data.length >= 4 && data[1] == CalypsoHceNatives.TAG_B0 && selectedDf != null) {
                // optimized bin reading

                byte sfi = (byte) ((data[2] & 0xFF) & (byte) 0x1F);
                // The SFI is the low five bits of P1, so P1 0x81 gives 1. The offset is two bytes
                // with a zero high byte and P2 as the low byte, so it can only run from 0 to 255.
                byte[] offset = new byte[]{0, data[3]};
                // A four-byte command passes the length check but has no data[4]. The resulting
                // exception reaches the outer catch and answers 6F42.
                byte len = data[4];

                try {

                    // If the optimized read throws, the whole command goes to process() instead.
                    // An exception there reaches the outer catch.
                    byte[] readAnswer = LocalApduProcessor.getInstance(context.getApplicationContext()).readBinaryOptimized(len, offset, sfi, selectedDf);
                    answer = GallavikTools.concat(readAnswer, new byte[]{(byte) 0x90, (byte) 0});

                } catch (Exception e) {
                    D.x("transceive", getClass(), e, "problem in optimized local read... revert to normal read");

                    answer = LocalApduProcessor.getInstance(context.getApplicationContext()).process(data);
                }
            } else if (data != null) {
                // This covers every other INS, and B2 or B0 reads made while selectedDf is still
                // null.
                answer = LocalApduProcessor.getInstance(context.getApplicationContext()).process(data);
            } else {
                // Throwing here lets the outer catch answer 6F42 for a null request.
                throw new Exception("null request");
            }

        } catch (Exception e) {
            D.x("transceive", LocalTransceiver.class, e, "local apdu error ");
            answer = kContactLessForbiddenAnswer;
        }

        return answer;
    }
}
