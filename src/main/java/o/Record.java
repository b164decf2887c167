package o;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item that the record parser reads from the card.
 */
public abstract class Record {
    public abstract JSONObject toJson() throws JSONException;
}
