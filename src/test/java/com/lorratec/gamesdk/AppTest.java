/*
 * Base for the app's Robolectric tests, where each test gets the Application created from the
 * manifest with its start's alarms already set. Helpers set the local hour, find and fire a
 * receiver's alarm, and drain the main looper. Others read back what was posted, logged or
 * started. Firing an alarm sends its PendingIntent and then idles, so the receiver's main-thread
 * work is finished before any assertion.
 */
package com.lorratec.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Runs the app as it starts from its manifest, with the alarms that its start set.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected final Application app = RuntimeEnvironment.getApplication();

    /** Moves the default time zone so that the local hour now is the given one. */
    protected static void atHour(int hour) {
        // UTC hour from milliseconds since the epoch; e.g. at 14:xx UTC, asking for 18 gives (18 -
        // 14 + 24) % 24 = 4, so GMT+04:00.
        final int utcHour = (int) (System.currentTimeMillis() / 3600000 % 24);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ENGLISH, "GMT+%02d:00", (hour - utcHour + 24) % 24)));
    }

    protected List<ScheduledAlarm> alarmsFor(Class<?> receiver) {
        final List<ScheduledAlarm> found = new ArrayList<>();
        // Matches each alarm by the receiver class named in its saved intent.
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                found.add(alarm);
            }
        }
        return found;
    }

    /** Fires the start's alarm for the receiver, as AlarmManager would. */
    protected void fireAlarm(Class<?> receiver) throws Exception {
        final List<ScheduledAlarm> alarms = alarmsFor(receiver);
        // The start must have set exactly one alarm for this receiver; two would mean scheduling
        // added an alarm instead of replacing it.
        assertEquals(1, alarms.size());
        // send() delivers the broadcast as AlarmManager would, and idle() then lets the receiver
        // run on the main looper.
        alarms.get(0).operation.send();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Notification posted() {
        // Looks up the notification posted with id 0, null when none was.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    protected static int stats(String event) {
        int count = 0;
        // Counts StatsManager log lines whose message is exactly the event id, so each tracked
        // event adds one.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatsManager")) {
            if (item.msg.equals(event)) {
                count++;
            }
        }
        return count;
    }

    protected Intent startedActivity() {
        // Pops the next activity started through the application; each call consumes one.
        return shadowOf(app).getNextStartedActivity();
    }
}
