package com.telvetra.civiccentersecurity.home;

import com.telvetra.civiccentersecurity.Logger;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Digital representation of the business hours of the civic center.
 */

public class OperatingHours {
    // Instance Attributes
    private int mDayId;
    private String mLabel;
    private Date mStart;
    private Date mEnd;
    private String mComment;

    // Days of the week
    private static final String[] DAYS = new String[] { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };

    /**
     * Builds one day's hours from server JSON. dayId must be 1 to 7, with 1 meaning Sunday. Other
     * values make getDayLabel throw ArrayIndexOutOfBoundsException, which is not a JSONException.
     * A missing dayId throws JSONException.
     */
    public OperatingHours(JSONObject jsonObject) throws JSONException {
        // Retrieve the important items from the JSON object
        mDayId = jsonObject.getInt("dayId");

        // Set the label based on the day id
        mLabel = getDayLabel(mDayId);

        // Retrieve the opening and closing times
        mStart = getDateTime(jsonObject, "openTime");
        mEnd = getDateTime(jsonObject, "closeTime");

        // Set the comments to null
        mComment = null;
    }

    /**
     * A day id of -1 marks entries not built from server JSON; the label is given directly.
     */
    public OperatingHours(String label, Date start, Date end) {
        // Set the day id to -1 (default value)
        mDayId = -1;

        // Set the instance attribues
        mLabel = label;
        mStart = start;
        mEnd = end;
        mComment = null;
    }

    public OperatingHours(String label, Date start, Date end, String comment) {
        // Set the day id to -1 (default value)
        mDayId = -1;

        // Set the instance attribues
        mLabel = label;
        mStart = start;
        mEnd = end;
        mComment = comment;
    }

    public int getDayId() {
        return mDayId;
    }

    public String getLabel() {
        return mLabel;
    }

    public Date getStart() {
        return mStart;
    }

    public void setStart(Date start) {
        mStart = start;
    }

    public Date getEnd() {
        return mEnd;
    }

    public void setEnd(Date end) {
        mEnd = end;
    }

    public String getComment() {
        return mComment;
    }

    /**
     * Maps day ids 1 to 7 onto DAYS indexes 0 to 6.
     */
    private String getDayLabel(int dayId) {
        return DAYS[dayId - 1];
    }

    /**
     * Server times are epoch seconds, converted to milliseconds; for example 3600 becomes
     * 3,600,000. A missing or non-numeric value is logged and gives null, so that no made-up
     * time is shown as a real one.
     */
    private Date getDateTime(final JSONObject jsonObject, final String propName) throws JSONException {
        try {
            // Parse the time
            long millis = Long.parseLong(jsonObject.get(propName).toString()) * 1000;

            // Set the date time
            Date date = new Date(millis);

            // Return the date
            return date;
        } catch (Exception ex) {
            // Log the exception
            Logger.Error("Failed to parse datetime for hours of operation.", ex);

            // No time is known
            return null;
        }
    }
}
