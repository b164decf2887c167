/*
 * Static helpers that shift a Date by a calendar unit and convert between Date, String and epoch
 * milliseconds. Each overload family fills in defaults before calling its four-argument form: the
 * pattern "dd/MM/yyyy HH:mm", Locale.FRANCE, and the device's default time zone. addToDate
 * defaults to GMT instead, so a day or month step can fall on a different local date than
 * formatting shows near midnight.
 */
package com.gallavik.toolbox.spirtechmodule.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class sDateTools
{   
    /**
     * Units accepted by addToDate; there is no HOURS value.
     */
    public enum     AddedTime                                                                                                   
    {                                                                                                                           
        SECONDS                                                                                                                 
        ,MINUTES                                                                                                                
        ,DAYS                                                                                                                   
        ,WEEKS                                                                                                                  
        ,MONTHS                                                                                                                 
        ,YEARS                                                                                                                  
    }                                                                                                                           

    /**
     * Maps a unit to its Calendar field. The initial DAY_OF_MONTH is the fallback if no case
     * matches. Calendar.add treats WEEK_OF_MONTH as steps of 7 days, so WEEKS crosses month
     * boundaries normally.
     */
    private static int toCalendarField(AddedTime addedTime)
    {
        int field = Calendar.DAY_OF_MONTH;

        switch (addedTime)
        {
            case YEARS:
                field = Calendar.YEAR;
                break;

            case MONTHS:
                field = Calendar.MONTH;
                break;

            case WEEKS:
                field = Calendar.WEEK_OF_MONTH;
                break;

            case DAYS:
                field = Calendar.DAY_OF_MONTH;
                break;

            case MINUTES:
                field = Calendar.MINUTE;
                break;

            case SECONDS:
                field = Calendar.SECOND;
                break;
        }

        return field;
    }
    
    public static Date addToDate(Date date, int amount, AddedTime addedTime)
    {
        return addToDate(date, amount, addedTime, TimeZone.getTimeZone("GMT"));
    }

    /**
     * Calendar.add carries into larger fields and clamps the day when a month is shorter: Jan 31
     * plus 1 MONTHS gives the last day of February. A negative amount subtracts. The zone decides
     * where day boundaries and DST shifts fall; GMT has no DST, so 1 DAYS is always 24 hours under
     * the default.
     */
    public static Date addToDate(Date date, int amount, AddedTime addedTime, TimeZone tz)
    {
        Calendar cal = Calendar.getInstance(tz);
        
        cal.setTime(date);
        cal.add(toCalendarField(addedTime), amount);
        return cal.getTime();
    }

    public static String dateToString(Date date)
    {
        return dateToString(date, "dd/MM/yyyy HH:mm", Locale.FRANCE);
    }

    public static String dateToString(Date date, String format)
    {
        return dateToString(date, format, Locale.FRANCE);
    }

    public static String dateToString(Date date, String format, Locale locale)
    {
        return dateToString(date, format, locale, TimeZone.getDefault());
    }

    /**
     * A new SimpleDateFormat per call means no formatter is shared between threads; the zone sets
     * which local wall time is printed for the instant.
     */
    public static String dateToString(Date date, String format, Locale locale, TimeZone tz)
    {
        SimpleDateFormat    sdf = new SimpleDateFormat(format, locale);

        sdf.setTimeZone(tz);

        return sdf.format(date);
    }

    /**
     * Same instant as the input; the default zone of the Calendar does not change the returned
     * Date.
     */
    public static Date longToDate(long dateL)
    {
        Calendar    calendar    = Calendar.getInstance();

        calendar.setTimeInMillis(dateL);

        return calendar.getTime();
    }

    public static Date stringToDate(String dateS)
    {
        return stringToDate(dateS, "dd/MM/yyyy HH:mm", Locale.FRANCE);
    }

    public static Date stringToDate(String dateS, String format)
    {
        return stringToDate(dateS, format, Locale.FRANCE);
    }

    public static Date stringToDate(String dateS, String format, Locale locale)
    {
        return stringToDate(dateS, format, locale, TimeZone.getDefault());
    }

    /**
     * Returns null after logging when parsing fails, so callers must check for it.
     * SimpleDateFormat is lenient by default and parses from the start of the text, so "32/01/2024
     * 10:00" rolls into February and trailing characters may be ignored.
     */
    public static Date stringToDate(String dateS, String format, Locale locale, TimeZone tz)
    {
        Date                res = null;

        SimpleDateFormat    sdf = new SimpleDateFormat(format, locale);

        sdf.setTimeZone(tz);

        try
        {
            res = sdf.parse(dateS);
        }
        catch (Exception e)
        {
            Logger.logException("stringToDate", sDateTools.class, e);
        }

        return res;
    }
}
