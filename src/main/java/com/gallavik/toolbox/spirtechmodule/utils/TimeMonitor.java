/*
 * Accumulates elapsed wall-clock time per string id across repeated start/end pairs and exports
 * the totals as a JSON array. start stores a timestamp in startTimes. end reads it, adds the
 * elapsed span to the id's running total, counts one more occurrence and resets the start to 0, so
 * an end with no open start changes no record. dumpInfo turns each record into a JSON object,
 * orders them by the start time of their latest run, then moves "cardTime" and "network" entries
 * to the front. A single shared instance is reached through getInstance, and flush replaces it
 * wholesale.
 */
package com.gallavik.toolbox.spirtechmodule.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimeMonitor
{
    public final int    V;

    private static TimeMonitor  instance;

    /**
     * Completed totals keyed by id; end replaces the whole TimerRecord each time instead of
     * mutating it.
     */
    private HashMap<String, TimerRecord>    records;
    /**
     * Open start timestamp per id, in epoch milliseconds; 0 means no run is open for that id.
     */
    private HashMap<String, Long>           startTimes;

    private TimeMonitor()
    {
        V          = 14;
        records    = new HashMap<>();
        startTimes = new HashMap<>();
    }

    /**
     * Selection sort, ascending by latestOccurence: each pass scans what is left for the smallest
     * value, appends it to out and removes it from in, so the caller's array is emptied. Cost is
     * quadratic in the record count. If an exception occurs, the entries moved so far are
     * returned.
     */
    private JSONArray sortByLatestOccurence(JSONArray in)
    {
        JSONArray   out = new JSONArray();
        JSONObject  min;

        try
        {
            while (in.length() > 0)
            {
                min = null;
                int index = 0;

                for (int i = 0; i < in.length(); i++)
                {
                    JSONObject current = in.optJSONObject(i);

                    // With >=, the later index wins on equal timestamps, and a missing key reads
                    // as 0, which sorts first.
                    if ((min == null) || (min.optLong("latestOccurence") >= current.optLong("latestOccurence")))
                    {
                        min = current;
                        index = i;
                    }
                }

                out.put(min);
                // Removing the chosen element shrinks in, which is what ends the while loop.
                in.remove(index);
            }
        }
        catch (Exception e)
        {
            Logger.logException("sort", TimeMonitor.class, e);
        }

        return out;
    }

    /**
     * Stable two-pass partition that keeps input order within each group, e.g. [a, network, b,
     * cardTime] becomes [network, cardTime, a, b].
     */
    private JSONArray prioritizeCardTimeAndNetwork(JSONArray in)
    {
        JSONArray   out = new JSONArray();

        for (int i = 0; i < in.length(); i++)
        {
            JSONObject  current = in.optJSONObject(i);
            String      name    = current.optString("name", "");

            if (name.equals("cardTime") || name.equals("network"))
                out.put(current);
        }

        for (int i = 0; i < in.length(); i++)
        {
            JSONObject  current = in.optJSONObject(i);
            String      name    = current.optString("name", "");

            if (!name.equals("cardTime") && !name.equals("network"))
                out.put(current);
        }

        return out;
    }

    /**
     * Lazy creation with no synchronization; the first caller creates the instance.
     */
    public static TimeMonitor getInstance()
    {
        if (instance == null)
            instance = new TimeMonitor();

        return instance;
    }

    public JSONArray dumpInfo()
    {
        Iterator<Map.Entry<String, TimerRecord>>    it      = this.records.entrySet().iterator();
        JSONArray                                   result  = new JSONArray();

        try
        {
            while (it.hasNext())
            {
                Map.Entry<String, TimerRecord>  current         = it.next();
                JSONObject                      jsonRecord      = new JSONObject();
                TimerRecord                     internalRecord  = current.getValue();

                jsonRecord.put("id",               current.getKey());
                jsonRecord.put("name",             internalRecord.name);
                jsonRecord.put("time",             internalRecord.time);
                jsonRecord.put("occurences",       internalRecord.occurences);
                jsonRecord.put("latestOccurence",  internalRecord.latestOccurence);
                jsonRecord.put("comment",          internalRecord.comment);

                result.put(jsonRecord);
            }
        }
        catch (Exception e)
        {
            Logger.logException("dumpInfo", TimeMonitor.class, e);
        }

        // Sorting must come first so the partition keeps the time order inside both groups.
        result = sortByLatestOccurence(result);
        result = prioritizeCardTimeAndNetwork(result);
        return result;
    }

    public void end(String id)
    {
        end(id, "");
    }

    /**
     * Example: stored time 200, start 1000, now 1350 gives time 200 + 350 = 550, occurences one
     * higher, and latestOccurence 1000.
     */
    public void end(String id, String comment)
    {
        int     occurences  = getOccurences(id);
        long    now         = System.currentTimeMillis();
        long    startTime   = getStartTime(id);
        long    previousTime= getTime(id);

        // A start of 0 means start was never called or end already consumed it; only the reset
        // below then happens.
        if (startTime != 0)
        {
            TimerRecord tr = new TimerRecord();

            tr.time             = (previousTime + (now - startTime));
            tr.occurences       = ++occurences;
            tr.name             = id;
            // Records when the latest run began, not when it ended; this is the sort key for
            // dumpInfo.
            tr.latestOccurence  = startTime;
            tr.comment          = comment;

            records.put(id, tr);
        }

        // Clearing the start makes a second end without a new start add nothing.
        startTimes.put(id, 0L);
    }

    /**
     * Replaces the shared instance; a caller still holding the old reference keeps writing into
     * maps that getInstance no longer returns.
     */
    public void flush()
    {
        instance = new TimeMonitor();
    }

    /**
     * Drops only the totals; an open start for the id stays, so a later end still counts from it.
     */
    public void flush(String id)
    {
        records.remove(id);
    }

    public int getOccurences(String id)
    {
        int occurences = 0;

        if (records.containsKey(id))
            occurences = records.get(id).occurences;

        return occurences;
    }

    /**
     * Returns 0 both for an id never started and for one whose run was already ended.
     */
    public long getStartTime(String id)
    {
        long startTime = 0;

        if (startTimes.containsKey(id))
            startTime = startTimes.get(id);

        return startTime;
    }

    public long getTime(String id)
    {
        long res = 0;

        if (records.containsKey(id))
            res = records.get(id).time;

        return res;
    }

    public void start(String id)
    {
        startTimes.put(id, System.currentTimeMillis());
    }

    class TimerRecord
    {
        public String   name;
        public String   comment;
        public long     time;
        public int      occurences;
        public long     latestOccurence;

        public TimerRecord()
        {
            this.name           = "";
            this.comment        = "";
            this.time           = 0;
            this.occurences     = 0;
            this.latestOccurence= 0;
        }
    }
}
