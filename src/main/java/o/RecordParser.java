/*
 * Decodes a card dump, given as a JSON array of records with sfi, recnum and hex raw fields, into
 * a list of Transition records. parseRecords reads bit fields from the sfi 9 records and enriches
 * each from a linked record in sfi 10 to 13. It then assigns a status by comparing against key and
 * sequence fields in record 1 of sfi 8, and against slot entries parsed from the sfi 30 records.
 * Every bit field is pulled out through readBits, which relies on BitUtils for the hex and bit
 * conversions.
 */
package o;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RecordParser {

    /**
     * Only sfi 9 records whose 16-bit key at bit 5 is non-zero become Transitions, and the result
     * keeps their order in the array.
     */
    public static List<Record> parseRecords(JSONArray records) throws RecordParseException, JSONException {

        List<Record>         result = new ArrayList<>();
        List<Slot> slots = parseSlots(records);

        // The first parsed slot, if any, decides which transition is flagged as linked; it stays
        // null when no sfi 30 record exists.
        Slot active = null;
        try {
            active = slots.get(0);
        }
        catch (IndexOutOfBoundsException ex) {
            // no slots found.
        }

        for (int i = 0; i < records.length(); i ++) {
            JSONObject record    = (JSONObject) records.get(i);
            int        sfi       = record.getInt("sfi");

            if (sfi != 9) {
                continue;
            }

            int     recordNumber = record.getInt("recnum");
            byte[]  data         = new byte[record.getString("raw").length() / 2];
            BitUtils.fillFromHex(data, record.getString("raw"));

            boolean[] bits = BitUtils.toBits(data);
            Transition transition = new Transition();
            // index is zero-based so that it can be compared with the 2-bit pair and sequence
            // fields, which range from 0 to 3.
            transition.index = recordNumber - 1;
            transition.recordNumber = recordNumber;
            transition.key = readBits(bits, 5, 16);

            transition.kind = readBits(bits, 21, 8);
            transition.serial = readBits(bits, 77, 10);
            transition.type = readBits(bits, 69, 8);
            transition.linkedValue = 0;
            if (transition.key != 0) {

                JSONObject linkedRecord = null;
                // Record numbers 1 to 4 map to record 1 of sfi 10 to 13; any other number leaves
                // linkedValue at 0.
                switch (recordNumber) {
                    case 1:
                        linkedRecord = findRecord(records, 10, 1);
                        break;
                    case 2:
                        linkedRecord = findRecord(records, 11, 1);
                        break;
                    case 3:
                        linkedRecord = findRecord(records, 12, 1);
                        break;
                    case 4:
                        linkedRecord = findRecord(records, 13, 1);
                        break;
                }
                if (linkedRecord != null) {
                    // linkedValue is the first byte of the linked record; a zero here later marks
                    // the transition Expired rather than Valid.
                    transition.linkedValue = readBits(bitsOf(linkedRecord), 0, 8);
                }
                transition.linked = active != null && active.pair == transition.index;
                result.add(transition);
            }
        }

        JSONObject ticketsFlagRecord = findRecord(records, 8, 1);
        ticketsFlagRecord.getInt("recnum");
        byte[]  data         = new byte[ticketsFlagRecord.getString("raw").length() / 2];
        BitUtils.fillFromHex(data, ticketsFlagRecord.getString("raw"));

        boolean[] bits = BitUtils.toBits(data);
        // The 2-bit sequence at bit 106 and the 16-bit key at bit 90 identify the current
        // transition, which must match both its key and its zero-based index.
        long currentTransitionSequence = readBits(bits, 106, 2);
        long ticketKey = readBits(bits, 90, 16);

           for (Record record : result) {
                if (record instanceof Transition) {
                    Transition transition = (Transition) record;
                    if (transition.key == ticketKey && transition.index == currentTransitionSequence) { // Active record

                        // The first bit of the sfi 8 record chooses BlackListed over Active; only
                        // the Active case reads a start date, taken from bit 59 of the same
                        // record.
                        if (readBits(bits, 0, 1) == 1) {
                            transition.status = Transition.Status.BlackListed;
                        } else {
                            transition.status = Transition.Status.Active;
                            try {
                                transition.startTravelDate = parseDate(bits, 59);
                            } catch (ParseException ex) {
                                throw new RecordParseException("Couldn't parse startTravelDate", ex);
                            }
                        }
                    } else {
                        if (transition.linkedValue == 0) {
                            transition.status = Transition.Status.Expired;
                        } else {
                            transition.status = Transition.Status.Valid;
                        }
                    }

                    // Se non riesco a trovare il valore key nei pairs allora il biglietto è fantasma e non sullo schermo
                    if (transition.status != Transition.Status.Active && transition.status != Transition.Status.BlackListed) {
                        // Each call reparses every sfi 30 record; a transition whose key matches
                        // no slot value is marked Hidden, overriding Expired or Valid.
                        if (!containsSlot(records, (int) transition.key))
                            transition.status = Transition.Status.Hidden;
                    }
                }

            }

        return result;
    }

    /**
     * Each sfi 30 record holds four 30-bit slot entries laid back to back: value 16 bits, pair 2,
     * code 4, tag 8. Entry j starts at bit 30*j, so the third entry's value begins at bit 60.
     */
    private static List<Slot> parseSlots(JSONArray records) throws JSONException {

        List<Slot> slots = new ArrayList<Slot>();

        // --- find special records in tree

        for (int i = 0; i < records.length(); i ++) {
            JSONObject record    = (JSONObject) records.get(i);
            int        sfi       = record.getInt("sfi");

            if (sfi != 30) {
                continue;
            }

            byte[]    data  = new byte[record.getString("raw").length() / 2];
            BitUtils.fillFromHex(data, record.getString("raw"));
            boolean[] bits = BitUtils.toBits(data);

            for (int j = 0; j < 4; j ++) {
                Slot slot = new Slot();
                slot.value = readBits(bits, 0 + (j * 30), 16);
                slot.pair  = readBits(bits, 16 + (j * 30), 2);
                slot.code  = readBits(bits, 18 + (j * 30), 4);
                slot.tag   = readBits(bits, 22 + (j * 30), 8);
                slots.add(slot);
            }
        }

        return slots;
    }

    /**
     * Returns true as soon as any slot value from any sfi 30 record equals value.
     */
    public static Boolean containsSlot(JSONArray records, Integer value) throws JSONException {

        List<Slot> slots = parseSlots(records);

        // find value
        for (int i = 0; i < slots.size(); i++) {
            if (slots.get(i).value == value) {
                return true;
                }
        }
        return false;
    }

    /**
     * Rounds length up to whole bytes, copies the requested bits into a buffer of that size via
     * BitUtils and converts its bytes to a long; for length 10, byteLength is 2, so a 16-bit
     * buffer is built and two bytes are read.
     */
    private static long readBits(boolean[] source, int start, int length) {

        int        byteLength = (length / 8) + (length % 8 == 0 ? 0 : 1);
        boolean[]  buffer     = new boolean[byteLength * 8];

        BitUtils.copyBits(source, buffer, start, length);

        return BitUtils.bytesToLong(BitUtils.toBytes(buffer), 0, (byteLength * 8) / 8);
    }

    /**
     * Returns the first record matching both sfi and recnum, or null when none does.
     */
    private static JSONObject findRecord(JSONArray records, int sfi, int recordNumber) throws JSONException {

        for (int i = 0; i < records.length(); i ++) {
            JSONObject record = (JSONObject) records.get(i);
            if (record.getInt("sfi") == sfi && record.getInt("recnum") == recordNumber) {
                return record;
            }
        }
        return null;
    }

    private static boolean[] bitsOf(JSONObject record) throws JSONException {

        byte[] data  = new byte[record.getString("raw").length() / 2];
        BitUtils.fillFromHex(data, record.getString("raw"));
        return BitUtils.toBits(data);
    }

    /**
     * Five fields occupy 27 bits from offset: year 7, month 4, day 5, hour 5, minute 6. They are
     * joined as yyMMddHHmm text, so year 23, month 5, day 7, hour 9 and minute 4 give 2305070904,
     * which is then parsed.
     */
    private static Date parseDate(boolean[] bits, int offset) throws ParseException {

        int year  = (int) readBits(bits, offset, 7);
        int month = (int) readBits(bits, offset + 7, 4);
        int day   = (int) readBits(bits, offset + 7 + 4, 5);
        int hour  = (int) readBits(bits, offset + 7 + 4 + 5, 5);
        int min   = (int) readBits(bits, offset + 7 + 4 + 5 + 5, 6);

        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmm", Locale.ITALIAN);

        String        date = MessageFormat.format("{0}{1}{2}{3}{4}", year, String.format("%02d", month), String.format("%02d", day), String.format("%02d",hour), String.format("%02d", min));

        return format.parse(date);
    }
}
