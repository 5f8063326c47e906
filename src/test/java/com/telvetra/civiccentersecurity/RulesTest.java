/*
 * Checks rules beneath the screens: accent colour by severity and age, day labels and bad time
 * values in operating hours, local times turned into UTC when hours are saved, failed and
 * unanswered calls reported through the callback, and an empty token refused by Register.
 */
package com.telvetra.civiccentersecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.ColorDrawable;
import android.util.Pair;
import android.view.View;

import com.telvetra.civiccentersecurity.admin.SummaryRowAdapter;
import com.telvetra.civiccentersecurity.home.OperatingHours;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;

public class RulesTest extends AppHarness {

    private int colour(int id) {
        return activity.getResources().getColor(id);
    }

    private static int colourOf(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void accentColourFollowsSeverityAndAge() {
        startApp();
        View accent = new View(activity);
        // The third argument decides whether old messages lose their colour, as the aging and
        // notAging checks below show.
        SummaryRowAdapter aging = new SummaryRowAdapter(null, activity, true);
        SummaryRowAdapter notAging = new SummaryRowAdapter(null, activity, false);
        Date now = new Date();
        Date twoHoursAgo = new Date(now.getTime() - 2 * 60 * 60 * 1000);
        // The index is the severity: 0 grey, 1 red, 2 green, 3 blue, 4 yellow.
        int[] colours = {android.R.color.darker_gray, android.R.color.holo_red_dark,
                android.R.color.holo_green_dark, android.R.color.holo_blue_dark, R.color.yellow_alert};
        for (int severity = 0; severity < colours.length; severity++) {
            aging.setAccentColor(new Message("t", "m", now, severity), accent);
            assertEquals(colour(colours[severity]), colourOf(accent));
        }

        // A severity 1 message two hours old turns grey when aging and stays red when not. A null
        // time stamp or a null severity gives grey.
        aging.setAccentColor(new Message("t", "m", twoHoursAgo, 1), accent);
        assertEquals(colour(android.R.color.darker_gray), colourOf(accent));
        notAging.setAccentColor(new Message("t", "m", twoHoursAgo, 1), accent);
        assertEquals(colour(android.R.color.holo_red_dark), colourOf(accent));
        aging.setAccentColor(new Message("t", "m", null, 1), accent);
        assertEquals(colour(android.R.color.darker_gray), colourOf(accent));
        notAging.setAccentColor(new Message("t", "m", twoHoursAgo, 1), accent);
        aging.setAccentColor(new Message("t", "m", now, null), accent);
        assertEquals(colour(android.R.color.darker_gray), colourOf(accent));
    }

    @Test
    public void operatingHoursLabelDaysAndGiveNoTimeForABadOne() throws Exception {
        // dayId runs from 1 for Sunday to 7 for Saturday.
        assertEquals("Sunday", new OperatingHours(new JSONObject("{dayId: 1, openTime: 0, closeTime: 0}")).getLabel());
        assertEquals("Saturday", new OperatingHours(new JSONObject("{dayId: 7, openTime: 0, closeTime: 0}")).getLabel());

        // A non-numeric openTime leaves start null, while a good closeTime still parses as
        // seconds: 3600 becomes 3,600,000 ms.
        OperatingHours bad = new OperatingHours(new JSONObject("{dayId: 2, openTime: '8am', closeTime: 3600}"));
        assertNull(bad.getStart());
        assertEquals(3600 * 1000, bad.getEnd().getTime());
    }

    @Test
    public void hoursAreSentAsUtcTimes() throws Exception {
        TimeZone saved = TimeZone.getDefault();
        // A zone with a half-hour offset, so a missing conversion or one that handles only whole
        // hours gives different numbers.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        try {
            startApp();
            saveAdminCredentials();
            // Day 2 is Monday. The deprecated Date constructor reads the times in the default
            // zone, so 08:15 and 17:00 at +05:30 become 02:45 and 11:30 UTC.
            Server.SetOperatingHours(activity, 2, new Date(100, 0, 1, 8, 15), new Date(100, 0, 1, 17, 0), null);
            await();
        } finally {
            // Restored in finally so later tests run in the usual zone even if this one fails.
            TimeZone.setDefault(saved);
        }
        // Monday is index 1 in the hours array, after Sunday.
        JSONObject monday = new JSONObject(call("getHours.php")).getJSONArray("hours").getJSONObject(1);
        // 2000-01-01 02:45 and 11:30 UTC
        assertEquals(946694700, monday.getLong("openTime"));
        assertEquals(946726200, monday.getLong("closeTime"));
    }

    @Test
    public void refusedAndUnansweredCallsReachTheCallbackAsFailures() {
        final List<Object> answers = new ArrayList<>();
        UrlHelper.UrlCallback callback = new UrlHelper.UrlCallback() {
            @Override
            public void onResponse(boolean success, String response) {
                answers.add(success);
                answers.add(response);
            }
        };
        // The first call reaches the running server but is reported as a failure.
        new UrlHelper.UrlTask(server.getAddress() + "getMessages.php", new ArrayList<Pair>(), callback).execute();
        await();
        // With the server stopped, the second call gets no answer. A null parameter list is passed
        // as well.
        server.stop();
        new UrlHelper.UrlTask(server.getAddress() + "getMotd.php", null, callback).execute();
        await();

        // Both cases give success false and a null response.
        assertEquals(Arrays.asList(false, null, false, null), answers);
    }

    @Test(expected = InvalidParameterException.class)
    public void registerRefusesAnEmptyToken() {
        // Register throws on the empty token itself rather than reporting through a callback.
        Server.Register("phone", "id", "");
    }
}
