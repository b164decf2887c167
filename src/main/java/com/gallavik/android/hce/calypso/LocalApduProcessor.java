/*
 * Keeps the device's card as a JSON object in secure preferences and answers card reads from it,
 * beside a native card engine that processes raw APDUs. Every read method reloads the card through
 * getCard, so a change made by setCard or clearCard is seen by the next call. selectDedicatedFile,
 * fakeSelectApp, readRecord and readBinaryOptimized build their answers from the stored serial and
 * records. They fail with ChannelException when the card or the data is missing. getInstance
 * creates the single instance and initializes the engine; getDefault returns that instance, or
 * null before it exists.
 */
package com.gallavik.android.hce.calypso;

import android.content.Context;

import com.gallavik.toolbox.spirtechmodule.utils.GallavikTools;
import com.gallavik.toolbox.spirtechmodule.utils.constants.IntentExchanges.JSONKeys;
import com.gallavik.toolbox.spirtechmodule.utils.impl.SecurePrefsDataProviderImpl;
import com.gallavik.toolbox.spirtechmodule.utils.provider.PrefsDataProvider;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The card on the device: the card engine that answers APDUs, and the card's serial number and
 * records, kept in the secure preferences.
 */
public class LocalApduProcessor {
    private static final String CARD_KEY = "card";
    private static final String PREVIOUS_CARD_KEY = "previousCard";
    private static final String INFOS_KEY = "contextualInfos";

    private static LocalApduProcessor instance;

    private final CalypsoHceNatives natives;
    private final PrefsDataProvider store;

    private LocalApduProcessor(Context context) {
        store = new SecurePrefsDataProviderImpl().initialize(context);
        natives = new CalypsoHceNatives();
        natives.initialize(context.getApplicationContext());
    }

    public static synchronized LocalApduProcessor getInstance(Context context) {
        if (instance == null)
            instance = new LocalApduProcessor(context.getApplicationContext());
        return instance;
    }

    public static LocalApduProcessor getDefault() {
        return instance;
    }

    /**
     * Stores the card; the one stored before is kept for triggerCorruption.
     */
    public synchronized void setCard(JSONObject card) {
        String current = store.getPrefString(CARD_KEY);
        // An empty current value is not copied, so the kept previous card is always the last
        // non-empty one that was replaced.
        if (!current.isEmpty())
            store.putPrefString(PREVIOUS_CARD_KEY, current);
        store.putPrefString(CARD_KEY, card.toString());
    }

    /**
     * The stored card, or null when there is none.
     */
    public synchronized JSONObject getCard() {
        String card = store.getPrefString(CARD_KEY);
        try {
            // Absent and unreadable stored text both give null.
            return card.isEmpty() ? null : new JSONObject(card);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Only the current card is removed; the previous one stays, so triggerCorruption(true) can
     * still restore it.
     */
    public synchronized void clearCard() {
        store.removePref(CARD_KEY);
    }

    /**
     * Has the card engine answer the APDU.
     */
    public byte[] process(byte[] apdu) throws ChannelException {
        byte[] response = new byte[261];
        // The engine writes into response and returns either the answer length or a negative
        // status. Only the first result bytes are returned.
        int result = natives.transact(apdu, response);
        if (result < 0)
            throw new ChannelException("card engine status " + result);
        return Arrays.copyOf(response, result);
    }

    public byte selectDedicatedFile(byte[] dfName) throws ChannelException {
        byte[] prefix = ContactlessService.DEFAULT_APDU_PREFIX;
        // Accepts only names that start with DEFAULT_APDU_PREFIX, and only while a card is stored;
        // the returned byte is always 1.
        if (dfName.length < prefix.length || !Arrays.equals(Arrays.copyOf(dfName, prefix.length), prefix) || getCard() == null)
            throw new ChannelException("no such DF " + GallavikTools.bytesToHex(dfName));
        return (byte) 1;
    }

    /**
     * The FCI of the Calypso application: its DF name and the card's serial number.
     */
    public byte[] fakeSelectApp(Byte df) throws ChannelException, JSONException {
        byte[] prefix = ContactlessService.DEFAULT_APDU_PREFIX;
        // A missing card throws ChannelException; a missing serial key throws JSONException.
        byte[] serial = GallavikTools.hexToBytes(requireCard().getString(JSONKeys.MOD_SN));
        byte[] name = GallavikTools.concat(new byte[]{(byte) 0x84, (byte) prefix.length}, prefix);
        byte[] body = GallavikTools.concat(name, GallavikTools.concat(new byte[]{(byte) 0xC7, (byte) serial.length}, serial));
        // Each part is a tag, one length byte and the value. For example, a 7-byte prefix and an
        // 8-byte serial give 9 + 10 = 19 body bytes, and a 21-byte answer starting 6F 13.
        return GallavikTools.concat(new byte[]{(byte) 0x6F, (byte) body.length}, body);
    }

    public byte[] readRecord(byte rec, byte sfi, Byte df) throws ChannelException, JSONException {
        for (JSONObject record : records(sfi)) {
            // The record number byte is read unsigned, so 0x80 matches 128. A record without a
            // number makes getInt throw JSONException.
            if (record.getInt(JSONKeys.MOD_RECNUM) == (rec & 0xFF))
                return GallavikTools.hexToBytes(record.getString(JSONKeys.MOD_RAW));
        }
        throw new ChannelException("no record " + rec + " in sfi " + sfi);
    }

    /**
     * len bytes (0: all) from offset of the file's records joined in record order.
     */
    public byte[] readBinaryOptimized(byte len, byte[] offset, byte sfi, Byte df) throws ChannelException, JSONException {
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (JSONObject record : records(sfi)) {
            byte[] raw = GallavikTools.hexToBytes(record.getString(JSONKeys.MOD_RAW));
            joined.write(raw, 0, raw.length);
        }
        byte[] data = joined.toByteArray();
        // The offset is two bytes, big-endian: offset 01 02 starts at 258. With 10 bytes of data,
        // offset 5 and len 4 return bytes 5 to 8, and len 0 returns bytes 5 to 9.
        int start = ((offset[0] & 0xFF) << 8) | (offset[1] & 0xFF);
        if (start >= data.length)
            throw new ChannelException("nothing at " + start + " in sfi " + sfi);
        // len is read unsigned and the end is clipped to the data, so a request past the end
        // returns fewer bytes.
        int end = len == 0 ? data.length : Math.min(data.length, start + (len & 0xFF));
        return Arrays.copyOfRange(data, start, end);
    }

    public synchronized void addContextualInfo(String info) {
        // Reads, appends and writes back under the instance lock, so concurrent additions are not
        // lost.
        store.putPrefString(INFOS_KEY, getContextualInfos().put(info).toString());
    }

    /**
     * What addContextualInfo stored, oldest first.
     */
    public synchronized JSONArray getContextualInfos() {
        try {
            // A missing key gives an empty array. Unreadable text does too, and the next addition
            // then replaces that text.
            return new JSONArray(store.getPrefString(INFOS_KEY, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * Debug aid: prev puts back the card stored before the last setCard, else the stored records
     * are emptied.
     */
    public synchronized void triggerCorruption(boolean prev) throws JSONException {
        if (prev) {
            String previous = store.getPrefString(PREVIOUS_CARD_KEY);
            if (!previous.isEmpty())
                store.putPrefString(CARD_KEY, previous);
            return;
        }
        JSONObject card = getCard();
        if (card != null)
            store.putPrefString(CARD_KEY, card.put(JSONKeys.MOD_RECORDS, new JSONArray()).toString());
    }

    private JSONObject requireCard() throws ChannelException {
        JSONObject card = getCard();
        if (card == null)
            throw new ChannelException("no card");
        return card;
    }

    /**
     * The records of one file, in record order.
     */
    private List<JSONObject> records(byte sfi) throws ChannelException, JSONException {
        // A card without a record array gives an empty list.
        JSONArray all = requireCard().optJSONArray(JSONKeys.MOD_RECORDS);
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; all != null && i < all.length(); i++) {
            // The byte SFI is compared as a signed value. A record without an SFI makes getInt
            // throw JSONException.
            if (all.getJSONObject(i).getInt(JSONKeys.MOD_SFI) == sfi)
                found.add(all.getJSONObject(i));
        }
        // A stable sort by record number, with missing numbers counting as 0. Records with equal
        // numbers keep their stored order, so readRecord returns the first one stored.
        found.sort(Comparator.comparingInt(record -> record.optInt(JSONKeys.MOD_RECNUM)));
        return found;
    }
}
