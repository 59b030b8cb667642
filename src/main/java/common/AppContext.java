package common;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lorratec.gamesdk.logic.CheckInNotiMgr;
import com.lorratec.gamesdk.receiver.GamePushReceiver;
import com.lorratec.gamesdk.receiver.GameReceiver;

/**
 * The app's Application: gives the application Context to the rest of the code and, on start,
 * sets the check-in, game push and web game preload alarms going.
 */
public class AppContext extends Application {

    private static Context context;

    public static Context get() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        CheckInNotiMgr.scheduleCheckInNotification();
        scheduleAlarm(GamePushReceiver.class, "com.game.push.alarm.receiver", 2);
        scheduleAlarm(GameReceiver.class, "com.game.demo.alarm.receiver", 3);
    }

    /**
     * Like the check-in alarm: fires now, then every 50 minutes, so every hour is hit at least once.
     * The same PendingIntent replaces an earlier alarm rather than adding one.
     */
    private void scheduleAlarm(Class<?> receiver, String action, int requestCode) {
        final Intent intent = new Intent(this, receiver).setAction(action);
        final PendingIntent sender = PendingIntent.getBroadcast(this, requestCode, intent, 0);
        final AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 50 * 60 * 1000, sender);
    }
}
