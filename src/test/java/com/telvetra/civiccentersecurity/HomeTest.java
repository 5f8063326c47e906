/*
 * Drives Home and its links end to end against the local API server: the start-up token
 * registration and admin check, the message of the day, the last-message card and its link, the
 * confirmation dialog before a site opens, the call-permission flow behind the emergency button,
 * the hours screen and an incoming push. Each test starts the app through the harness, so server
 * calls have finished before anything is asserted.
 */
package com.telvetra.civiccentersecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.telvetra.civiccentersecurity.home.HomeFragment;
import com.telvetra.civiccentersecurity.home.OperatingStatusFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppHarness {

    /**
     * Android refuses ACTION_CALL to an app without CALL_PHONE; Robolectric's host does not, so
     * this activity adds the host's check.
     */
    public static class PermissionCheckingActivity extends MainActivity {
        /**
         * Only ACTION_CALL is checked. Every other intent goes straight on to the recorded start.
         */
        @Override
        public void startActivity(Intent intent) {
            if (Intent.ACTION_CALL.equals(intent.getAction())
                    && checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("CALL_PHONE not granted");
            }
            super.startActivity(intent);
        }
    }

    @Test
    public void startShowsHomeRegistersTheTokenAndAsksForTheAdminEntry() throws Exception {
        // Saved before start so the admin check made in onCreate sends them.
        saveAdminCredentials();
        startApp();

        assertTrue(shownFragment() instanceof HomeFragment);
        // Visible only because the server answered "1" for the saved credentials.
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.admin_menuitem).isVisible());
        // Registration runs on a plain thread, not the paused executor, so await does not wait for
        // it. This loop polls for up to ten seconds.
        long deadline = System.currentTimeMillis() + 10000;
        while (server.getTokens().isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        // Exactly one token, so start-up registers once.
        assertEquals(1, server.getTokens().size());
    }

    @Test
    public void homeShowsTheMessageOfTheDay() throws Exception {
        // Set on the server before start, so Home shows it on first load.
        callAsAdmin("setMotd.php", "message", "Lobby closed for cleaning");
        startApp();

        assertEquals("Lobby closed for cleaning", text(R.id.message_of_the_day));
    }

    @Test
    public void lastMessageCardShowsTheNewestMessageAndOpensItsLink() throws Exception {
        // The sent message becomes the newest one Home reads at start. The title, text, colour and
        // link checked below come from the server's entry for it.
        callAsAdmin("send.php", "message_type", 0, "message", 2);
        startApp();

        assertEquals("All Clear", text(R.id.message_title));
        assertEquals("The situation is over. You may return.", text(R.id.message_text));
        assertFalse(text(R.id.message_time_stamp).isEmpty());
        // A fresh message gets its severity's accent, and green is severity 2 in RulesTest's
        // table.
        assertEquals(activity.getResources().getColor(android.R.color.holo_green_dark),
                ((ColorDrawable) activity.findViewById(R.id.accent).getBackground()).getColor());

        click(R.id.summary_row);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://sheriff.example.org/news", intent.getDataString());
    }

    @Test
    public void lastMessageCardWithoutALinkOpensInfo() {
        startApp();

        click(R.id.summary_row);
        assertTrue(shownFragment() instanceof InfoFragment);
    }

    @Test
    public void linksAskBeforeOpeningTheSite() {
        startApp();
        // The three arrays run in parallel: a view, its menu item (0 when there is none, as for
        // the footer), and the string holding the expected address.
        int[] views = {R.id.sheriff_icon, R.id.county_icon, R.id.city_icon, R.id.footer};
        int[] menuItems = {R.id.sheriff_menuitem, R.id.county_menuitem, R.id.city_menuitem, 0};
        int[] urls = {R.string.footer_url, R.string.county_url, R.string.city_url, R.string.footer_url};
        for (int i = 0; i < views.length; i++) {
            click(views[i]);
            // Declining must start nothing, and accepting must start the link's address.
            answerDialog(DialogInterface.BUTTON_NEGATIVE);
            assertNull(shadowOf(activity).getNextStartedActivity());

            click(views[i]);
            answerDialog(DialogInterface.BUTTON_POSITIVE);
            assertEquals(activity.getString(urls[i]), shadowOf(activity).getNextStartedActivity().getDataString());

            if (menuItems[i] != 0) {
                clickMenu(menuItems[i]);
                answerDialog(DialogInterface.BUTTON_POSITIVE);
                assertEquals(activity.getString(urls[i]), shadowOf(activity).getNextStartedActivity().getDataString());
            }
        }
    }

    @Test
    public void emergencyAsksForThePermissionThenCalls() {
        // Started through the subclass so a missing permission throws as it would on a device.
        startApp(PermissionCheckingActivity.class);

        click(R.id.emergency_alert);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // Before the grant the app shows this toast and asks for CALL_PHONE, and what it starts is
        // not a call.
        assertEquals("The App lacks permission to make phone calls.", ShadowToast.getTextOfLatestToast());
        assertFalse(Intent.ACTION_CALL.equals(shadowOf(activity).getNextStartedActivity().getAction()));

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        // The shadow app is granted the permission first, then the result is delivered by hand, as
        // the system would after the user accepts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});

        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:911", call.getDataString());
    }

    @Test
    public void hoursCardOpensOneRowADayWithClosedDays() {
        startApp();

        click(R.id.hours_card);
        assertTrue(shownFragment() instanceof OperatingStatusFragment);
        RecyclerView rows = (RecyclerView) activity.findViewById(R.id.message_recyclerview);
        // One row per day with Sunday at position 0. The server has Sunday closed and Monday open
        // from 8 to 5.
        assertEquals(7, rows.getAdapter().getItemCount());
        RecyclerView.ViewHolder sunday = rows.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder monday = rows.findViewHolderForAdapterPosition(1);
        assertEquals("Sunday", ((TextView) sunday.itemView.findViewById(R.id.label_textview)).getText().toString());
        assertEquals("Closed", ((TextView) sunday.itemView.findViewById(R.id.start_textview)).getText().toString());
        assertEquals("8:00 AM", ((TextView) monday.itemView.findViewById(R.id.start_textview)).getText().toString());
        assertEquals("5:00 PM", ((TextView) monday.itemView.findViewById(R.id.end_textview)).getText().toString());
    }

    @Test
    public void pushedMessagePostsANotificationAndUpdatesHome() {
        startApp();
        // Extras arrive as strings, and this payload carries the sound and vibrate flags as "1"
        // and "0".
        Intent push = new Intent().putExtra("title", "Lockdown").putExtra("message", "Stay inside.")
                .putExtra("sound", "1").putExtra("vibrate", "0");
        // The service is created directly, so the test follows the same path a delivered push
        // takes: a notification plus a local broadcast to Home.
        Robolectric.buildService(GcmListenerService.class, push).create().startCommand(0, 1);
        await();

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Lockdown", shadowOf(notification).getContentTitle());
        assertEquals("Stay inside.", shadowOf(notification).getContentText());
        // Sound on gives a non-null sound, and vibrate off leaves the pattern null.
        assertTrue(notification.sound != null);
        assertNull(notification.vibrate);
        assertEquals("Lockdown", text(R.id.message_title));
        assertEquals("Stay inside.", text(R.id.message_text));
    }
}
