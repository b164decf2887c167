package o;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A contract as RecordParser reads it from an sfi 9 record.
 */
public class Transition extends Record {

    public enum Status {Active, BlackListed, Expired, Valid, Hidden}

    public int index;
    public int recordNumber;
    public long key;
    public long kind;
    public long serial;
    public long type;
    public long linkedValue;
    public boolean linked;
    public Status status;
    public Date startTravelDate;

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("index", index);
        json.put("recordNumber", recordNumber);
        json.put("key", key);
        json.put("kind", kind);
        json.put("serial", serial);
        json.put("type", type);
        json.put("linkedValue", linkedValue);
        json.put("linked", linked);
        json.put("status", status == null ? null : status.name());
        if (startTravelDate != null) {
            json.put("startTravelDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.ROOT).format(startTravelDate));
        }
        return json;
    }
}
