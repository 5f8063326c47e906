/*
 * Checks the operating-status text on Home by passing today's open and close times to
 * Server.SetOperatingHours, starting the app and reading the status view; one test stops the
 * server to check the failure texts. Before each test setNoon shifts the default time zone so the
 * local clock reads about 12:00, letting fixed hours fall before, around or after now, and
 * restoreTimeZone puts the saved zone back afterwards.
 */
package com.telvetra.civiccentersecurity;

import static org.junit.Assert.assertEquals;


import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Home's status line against today's hours. The time zone is set so that it is about noon here.
 */
public class StatusLineTest extends AppHarness {

    private TimeZone mTimeZone;

    @Before
    public void setNoon() {
        mTimeZone = TimeZone.getDefault();
        // Minutes to add to UTC for a local 12:00: at 18:30 UTC, 1110 minutes into the day, the
        // offset is 720 - 1110 = -390, giving GMT-06:30.
        int offset = 12 * 60 - (int) (new Date().getTime() / 60000 % (24 * 60));
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
        saveAdminCredentials();
    }

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(mTimeZone);
    }

    private String statusForHours(int openHour, int openMinute, int closeHour, int closeMinute) {
        // The weekday is read after the zone shift, so it is today's local day.
        Server.SetOperatingHours(RuntimeEnvironment.getApplication(), Calendar.getInstance().get(Calendar.DAY_OF_WEEK),
                timeToday(openHour, openMinute), timeToday(closeHour, closeMinute), null);
        startApp();
        return text(R.id.operating_status);
    }

    private static Date timeToday(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar.getTime();
    }

    @Test
    public void openDuringTheDay() {
        assertEquals("Civic Center is OPEN", statusForHours(8, 0, 17, 0));
    }

    @Test
    public void closingSoonInTheLastHour() {
        // Closing at 12:45 puts now inside the last hour before closing.
        assertEquals("Civic Center Closing Soon", statusForHours(8, 0, 12, 45));
    }

    @Test
    public void closedBeforeOpeningAndAfterClosing() {
        assertEquals("Civic Center is CLOSED", statusForHours(13, 0, 17, 0));
        assertEquals("Civic Center is CLOSED", statusForHours(8, 0, 11, 0));
    }

    @Test
    public void noAnswerShowsFailureTexts() {
        server.stop();
        startApp();

        assertEquals("Unable to Retrieve Operating Status", text(R.id.operating_status));
        assertEquals("Failed to retrieve message of the day.", text(R.id.message_of_the_day));
        assertEquals("Failed to obtain last message.", text(R.id.message_text));
    }
}
