package com.telvetra.civiccentersecurity;

import android.util.Pair;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message sent by the security office: a preset kept on the server, one sent, or one made on
 * the device.
 */
public class Message {
    // Instance Attributes
    private Integer mId;
    private String mTitle;
    private String mMessage;
    private Date mTimeStamp;
    private Integer mSeverity;
    private boolean mVibrate;
    private boolean mSound;
    private String mHttpLink;

    /**
     * Builds a message from one entry of the server's "messages" array. The time stamp is in
     * epoch seconds; absent keys leave their member null (or false).
     */
    public Message(JSONObject json) throws JSONException {
        mId = json.has("messageId") ? json.getInt("messageId") : null;
        mTitle = json.has("title") ? json.getString("title") : "";
        mMessage = json.has("message") ? json.getString("message") : "";
        mTimeStamp = json.has("timeStamp") ? new Date(json.getLong("timeStamp") * 1000) : null;
        mSeverity = json.has("severity") ? json.getInt("severity") : null;
        mVibrate = json.optBoolean("vibrate");
        mSound = json.optBoolean("sound");
        mHttpLink = json.has("httpLink") ? json.getString("httpLink") : null;
    }

    public Message(String title, String message, Date timeStamp, Integer severity) {
        mTitle = title;
        mMessage = message;
        mTimeStamp = timeStamp;
        mSeverity = severity;
    }

    public Message(String title, String message, boolean vibrate, boolean sound, Integer severity) {
        mTitle = title;
        mMessage = message;
        mVibrate = vibrate;
        mSound = sound;
        mSeverity = severity;
    }

    public Integer getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getMessage() {
        return mMessage;
    }

    public Date getTimeStamp() {
        return mTimeStamp;
    }

    public Integer getSeverity() {
        return mSeverity;
    }

    public boolean hasVibrate() {
        return mVibrate;
    }

    public boolean hasSound() {
        return mSound;
    }

    public String getHttpLink() {
        return mHttpLink;
    }

    /**
     * Adds the message's fields to a server request.
     * @param params The request's parameters.
     */
    public void parameterize(List<Pair> params) {
        params.add(new Pair<Object, Object>("title", mTitle));
        params.add(new Pair<Object, Object>("message", mMessage));
        params.add(new Pair<Object, Object>("severity", mSeverity));
        params.add(new Pair<Object, Object>("vibrate", mVibrate));
        params.add(new Pair<Object, Object>("sound", mSound));
    }
}
