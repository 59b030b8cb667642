/*
 * Boots the app as Robolectric builds it from the manifest and resolves the launcher from the
 * package's launch intent. It runs that activity through setup, then prints and counts the alarms
 * the start scheduled. The launcher shown has no code of its own, so the alarms come from the
 * Application's onCreate: check-in, game push and web game preload.
 */
package com.lorratec.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

/**
 * The start: the app is created from its manifest, its launcher activity opens, and the alarms
 * that it set are printed. The README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startOpensLauncherAndSetsThreeAlarms() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        // Null if the manifest declares no launcher activity, which the next assert reports.
        final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        // Loads the class named in the launch intent's component, so the test follows the manifest
        // rather than a fixed activity.
        final Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume and makes it visible.
        final Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Started " + app.getClass().getName() + ", showing " + activity.getClass().getName());

        final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The shadow keeps the alarms set on this AlarmManager and not cancelled.
        final List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        for (ScheduledAlarm alarm : scheduled) {
            final Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Intervals are in milliseconds, so 3,000,000 ms prints as 50.
            System.out.println("Alarm every " + alarm.getIntervalMs() / 60000 + " min -> "
                    + intent.getComponent().getShortClassName() + " (" + intent.getAction() + ")");
        }
        // Three holds only if setting an alarm again with the same PendingIntent replaces it
        // rather than adding one.
        assertEquals(3, scheduled.size());
    }
}
