package com.telvetra.civiccentersecurity;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.telvetra.civiccentersecurity.settings.Credentials;

import java.security.InvalidParameterException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * This class wraps calls to the server.
 */
public class Server {

    // The API address; the system property civiccentersecurity.server points it elsewhere.
    private static final String SERVER_IP = System.getProperty("civiccentersecurity.server", "http://203.0.113.10/api/v2/");

    public static final String CITY_DIRECTORY = SERVER_IP + "directory_city.html";
    public static final String COUNTY_DIRECTORY = SERVER_IP + "directory_county.html";

    private static final String REGISTER_ADDR = "register.php";

    private static final String DIRECTORY_JAVASCRIPT = "directory-js.js";

    private static final String IS_ADMIN_ADDR = "isAdmin.php";
    private static final String CHANGE_PASSWORD_ADDR = "changePassword.php";
    private static final String RESET_ADMIN_PASSWORD_ADDR = "changeUserPassword.php";
    private static final String GET_ADMINS = "getAdmins.php";
    private static final String GET_MOTD_ADDR = "getMotd.php";
    private static final String SET_MOTD_ADDR = "setMotd.php";
    private static final String GET_MSGS_ADDR = "getLastMessages.php";
    private static final String GET_MSG_ADDR = "getLastMessage.php";
    private static final String GET_ALL_MSGS_ADDR = "getMessages.php";
    private static final String SEND_ADDR = "send.php";
    private static final String SAVE_MSG_ADDR = "saveMessage.php";
    private static final String DELETE_MSG_ADDR = "deleteMessage.php";
    private static final String GET_OPERATING_STATUS_ADDR = "getCurrentOperatingStatus.php";
    private static final String SET_HOURS_ADDR = "setHours.php";
    private static final String GET_HOURS_ADDR = "getHours.php";

    /**
     * Performs a call to the server to register the client's token with the server.
     * @param token The token to register.
     * @return True if successful, false if an error occurs.
     */
    public static boolean Register(String phoneId, String id, String token) {
        if (TextUtils.isEmpty(token)) {
            throw new InvalidParameterException("A registration parameter cannot be null or empty.");
        }

        List<Pair> params = new ArrayList<>();
        params.add(new Pair<Object, Object>("token", token));

        try {
            UrlHelper.callURL(SERVER_IP + REGISTER_ADDR, params, "POST");
            return true;
        } catch (Exception e) {
            Logger.Error("Failed to register the client with the server.", e);
            return false;
        }
    }

    /**
     * Determines whether or not the current user is an admin with the server.
     * @param context The current activity context.
     */
    public static void IsAdmin(Context context, UrlHelper.UrlCallback callback) {
        List<Pair> params = Credentials.getCredentials(context);
        UrlHelper.UrlTask isAdmin = new UrlHelper.UrlTask(SERVER_IP + IS_ADMIN_ADDR, params, callback);
        isAdmin.execute();
    }

    /**
     * Changes the password of the current user.
     * @param context The current activity context.
     */
    public static void ChangePassword(Context context, String newPassword) {
        List<Pair> params = Credentials.getCredentials(context);
        params.add(new Pair<Object, Object>("new_password", newPassword));
        UrlHelper.UrlTask changePasswordTask = new UrlHelper.UrlTask(SERVER_IP + CHANGE_PASSWORD_ADDR, params, null);
        changePasswordTask.execute();
    }

    /**
     * Changes the password of the user with the given e-mail.
     * @param context The current activity context.
     */
    public static void ChangeAdminPassword(Context context, String email, String newPassword) {
        List<Pair> params = Credentials.getCredentials(context);
        params.add(new Pair<Object, Object>("target_email", email));
        params.add(new Pair<Object, Object>("new_password", newPassword));
        UrlHelper.UrlTask changePasswordTask = new UrlHelper.UrlTask(SERVER_IP + RESET_ADMIN_PASSWORD_ADDR, params, null);
        changePasswordTask.execute();
    }

    /**
     * Retrieves the current administrator message of the day.
     */
    public static void GetMotd(UrlHelper.UrlCallback callback) {
        UrlHelper.UrlTask motdTask = new UrlHelper.UrlTask(SERVER_IP + GET_MOTD_ADDR, null, callback);
        motdTask.execute();
    }

    /**
     * Retrieves the javascript file for the directory.
     */
    public static void GetDirectoryJavaScript(UrlHelper.UrlCallback callback) {
        UrlHelper.UrlTask javaScriptTask = new UrlHelper.UrlTask(SERVER_IP + DIRECTORY_JAVASCRIPT, null, callback, "GET");
        javaScriptTask.execute();
    }

    /**
     * Changes the text of the message of the day.
     * @param context The current activity context.
     * @param text The new text.
     * @param callback The callback to execute with the server responds.
     */
    public static void SetMotd(Context context, String text, UrlHelper.UrlCallback callback) {
        List<Pair> params = Credentials.getCredentials(context);
        params.add(new Pair<Object, Object>("message", text));
        UrlHelper.UrlTask changeMotdTask = new UrlHelper.UrlTask(SERVER_IP + SET_MOTD_ADDR, params, callback);
        changeMotdTask.execute();
    }

    /**
     * Gets the last (most recent) messages.
     * @param context The current activity context.
     * @param callback The callback to execute with the server responds.
     */
    public static void GetLastMessages(Context context, UrlHelper.UrlCallback callback) {
        List<Pair> params = Credentials.getCredentials(context);
        UrlHelper.UrlTask getMessagesTask = new UrlHelper.UrlTask(SERVER_IP + GET_MSGS_ADDR, params, callback);
        getMessagesTask.execute();
    }

    /**
     * Gets the last (most recent) message.
     * @param context The current activity context.
     * @param callback The callback to execute with the server responds.
     */
    public static void GetLastMessage(Context context, UrlHelper.UrlCallback callback) {
        List<Pair> params = Credentials.getCredentials(context);
        UrlHelper.UrlTask getMessageTask = new UrlHelper.UrlTask(SERVER_IP + GET_MSG_ADDR, params, callback);
        getMessageTask.execute();
    }

    /**
     * Gets all messages.
     * @param context The current activity context.
     * @param callback The callback to execute with the server responds.
     */
    public static void GetMessages(Context context, UrlHelper.UrlCallback callback) {
        List<Pair> params = Credentials.getCredentials(context);
        UrlHelper.UrlTask getMessagesTask = new UrlHelper.UrlTask(SERVER_IP + GET_ALL_MSGS_ADDR, params, callback);
        getMessagesTask.execute();
    }

    /**
     * Gets all administrators that have registered with the server.
     * @param context The current activity context.
     * @param callback The callback to execute with the server responds.
     */
    public static void GetAdmins(Context context, UrlHelper.UrlCallback callback) {
        List<Pair> params = Credentials.getCredentials(context);
        UrlHelper.UrlTask getAdminsTask = new UrlHelper.UrlTask(SERVER_IP + GET_ADMINS, params, callback);
        getAdminsTask.execute();
    }

    /**
     * Sends a template message to the server.
     * @param context The current activity context.
     * @param message The message to send.
     * @param callback The callback to execute with the server responds.
     */
    public static void SendTemplateMessage(Context context, Message message, UrlHelper.UrlCallback callback) {

        // Log the sent message.
        Answers.getInstance().logCustom(new CustomEvent("Sent Message")
                    .putCustomAttribute("Message ID", message.getId().toString()));

        // Send the template message to the server.
        List<Pair> params = Credentials.getCredentials(context);
        params.add(new Pair<Object, Object>("message_type", 0));
        params.add(new Pair<Object, Object>("message", message.getId()));
        UrlHelper.UrlTask sendMessageTask = new UrlHelper.UrlTask(SERVER_IP + SEND_ADDR, params, callback);
        sendMessageTask.execute();
    }

    /**
     * Sends an arbitrary message to the server.
     * @param context The current activity context.
     * @param message The message to send.
     * @param callback The callback to execute with the server responds.
     */
    public static void SendMessage(Context context, Message message, UrlHelper.UrlCallback callback) {

        // Log the sent message.
        Answers.getInstance().logCustom(new CustomEvent("Sent Message")
                .putCustomAttribute("Message ID", "Custom"));

        // Send the custom message to the server.
        List<Pair> params = Credentials.getCredentials(context);
        params.add(new Pair<Object, Object>("message_type", 1));
        message.parameterize(params);
        UrlHelper.UrlTask sendMessageTask = new UrlHelper.UrlTask(SERVER_IP + SEND_ADDR, params, callback);
        sendMessageTask.execute();
    }

    /**
     * Saves a message on the server.
     * @param context The current activity context.
     * @param messageId The id of the message to save (overwrite).
     * @param message The message to save.
     * @param callback The callback to execute with the server responds.
     */
    public static void SaveMessage(Context context, int messageId, Message message, UrlHelper.UrlCallback callback) {
        List<Pair> params = Credentials.getCredentials(context);
        if (messageId >= 0) {
            params.add(new Pair<Object, Object>("message_id", messageId));
        }
        message.parameterize(params);
        UrlHelper.UrlTask saveMessageTask = new UrlHelper.UrlTask(SERVER_IP + SAVE_MSG_ADDR, params, callback);
        saveMessageTask.execute();
    }

    /**
     * Deletes a particular message from the server.
     * @param context The current activity context.
     * @param id The id of the message to delete.
     * @param callback The callback to execute with the server responds.
     */
    public static void DeleteMessage(Context context, int id, UrlHelper.UrlCallback callback) {
        List<Pair> params = Credentials.getCredentials(context);
        params.add(new Pair<Object, Object>("message_id", id));
        UrlHelper.UrlTask deleteMessageTask = new UrlHelper.UrlTask(SERVER_IP + DELETE_MSG_ADDR, params, callback);
        deleteMessageTask.execute();
    }

    /**
     * Gets the current operating status of the civic center.
     * @param callback The callback to execute with the server responds.
     */
    public static void GetCurrentStatus(UrlHelper.UrlCallback callback) {
        UrlHelper.UrlTask getStatusTask = new UrlHelper.UrlTask(SERVER_IP + GET_OPERATING_STATUS_ADDR, null, callback);
        getStatusTask.execute();
    }

    /**
     * Gets the operating hours for all days.
     * @param callback The callback to execute with the server responds.
     */
    public static void GetOperatingHours(UrlHelper.UrlCallback callback) {
        UrlHelper.UrlTask getHoursTask = new UrlHelper.UrlTask(SERVER_IP + GET_HOURS_ADDR, null, callback);
        getHoursTask.execute();
    }

    /**
     * Sets the operating hours for a particular day.
     * @param context The current activity context.
     * @param day The day whose hours to set.
     * @param open The opening time.
     * @param close The closing time.
     * @param callback The callback to execute with the server responds.
     */
    public static void SetOperatingHours(Context context, int day, Date open, Date close, UrlHelper.UrlCallback callback) {
        List<Pair> params = Credentials.getCredentials(context);
        params.add(new Pair<Object, Object>("day_id", day));
        params.add(new Pair<Object, Object>("open_time", getServerDateString(open)));
        params.add(new Pair<Object, Object>("close_time", getServerDateString(close)));
        params.add(new Pair<Object, Object>("is_open", true));
        UrlHelper.UrlTask updateHoursTask = new UrlHelper.UrlTask(SERVER_IP + SET_HOURS_ADDR, params, callback);
        updateHoursTask.execute();
    }

    /**
     * Converts a date object into the form that the server expects for a time.
     * @param date The date object to convert.
     * @return A properly formatted string.
     */
    private static String getServerDateString(Date date) {
        try {
            // Convert to UTC
            Date utc = convertLocalToUtc(date);

            String minutes = Integer.toString(utc.getMinutes());
            minutes = minutes.length() == 1 ? ("0" + minutes) : minutes;
            String time = String.format("2000-01-01 %1$d:%2$s:00", utc.getHours(), minutes);
            return time;
        } catch(Exception e) {
            Logger.Error("Failed to convert Date to String.");
            return null;
        }
    }

    /**
     * Converts a local date / time to UTC.
     * @param date The date in local time.
     * @return The date in UTC.
     * @throws ParseException If parsing fails.
     */
    private static Date convertLocalToUtc(Date date) throws ParseException {
        SimpleDateFormat sdfToISO = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
        sdfToISO.setTimeZone(TimeZone.getTimeZone("GMT"));
        SimpleDateFormat sdfFromISO = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
        return sdfFromISO.parse(sdfToISO.format(date));
    }
}
