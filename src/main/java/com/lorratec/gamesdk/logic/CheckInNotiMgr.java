/*
 * Schedules a repeating wake-up alarm. During the 18:00 hour, and only when the check-in reminder
 * preference is on, it posts a custom notification whose tap opens the game.
 * scheduleCheckInNotification builds a broadcast PendingIntent for CheckInNotiReceiver with
 * request code 1 and action "checkInNoti", clears any previous copy, and registers it with
 * AlarmManager. Each firing runs CheckInNotiReceiver, which checks the hour and the preference.
 * The notification it posts carries a second PendingIntent aimed at CheckInReceiver, which records
 * a click event and starts GameActivity.
 */
package com.lorratec.gamesdk.logic;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.lorratec.gamesdk.activity.GameActivity;

import java.util.Date;
import java.util.Locale;

import common.AppContext;
import common.GamePrefs;
import common.Logger;
import common.R;
import common.StatsManager;

/**
 * 
 * 
 * @category 签到提醒环境管理者
 */
public class CheckInNotiMgr {

    /**
     * 设置签到通知提醒
     */
    public static void scheduleCheckInNotification() {
        Logger.debug("CheckInNotiMgr", "setCheckInNotification");

        final Context context = AppContext.get();
        final Intent intent = new Intent(context, CheckInNotiReceiver.class);
        intent.setAction("checkInNoti");
        // Cancelling first means the getBroadcast below creates a fresh PendingIntent rather than
        // handing back a stored one.
        cancelExistingAlarm(context, intent);

        final long firstTime = System.currentTimeMillis();
        final PendingIntent sender = PendingIntent.getBroadcast(context, 1, intent, 0);

        final AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Removes alarms registered with an equal PendingIntent, so calling this again leaves a
        // single repeating schedule.
        alarm.cancel(sender);
        // The first firing is due now, then every 50 * 60 * 1000 = 3,000,000 ms (50 minutes).
        // Because the period is shorter than an hour, the 18:00 window checked by
        // CheckInNotiReceiver can get one or two firings, for example at 18:02 and 18:52.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, 50 * 60 * 1000, sender);
    }

    /**
     * 取消已存在的通知提醒(配合 setCheckInNotification 使用)
     *
     * @param context 上下文
     * @param intent 意图
     */
    private static final void cancelExistingAlarm(Context context, Intent intent) {
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, as on the first
        // schedule. The intent and request code 1 must equal those in scheduleCheckInNotification
        // for a match.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            Logger.info("CheckInNotiMgr", "alarm已存在  取消");
            pendingIntent.cancel();
        }
    }

    /**
     * 
     * 
     * @category 用户点击通知后执行, 统计并跳转
     */
    public static class CheckInReceiver extends BroadcastReceiver {

        /**
         * Fired by the notification's contentIntent. GameActivity receives a Bundle holding
         * "index" 3 under the "data" extra. FLAG_ACTIVITY_NEW_TASK is needed because the start
         * comes from the application context, not an activity.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            //统计事件
            StatsManager.getInstance().getTracker().onEvent("gift_checkin_noti_click", null, null);

            final Bundle bundle = new Bundle();
            bundle.putInt("index", 3);
            final Intent gameIntent = new Intent(AppContext.get(), GameActivity.class);
            gameIntent.putExtra("data", bundle);
            gameIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.get().startActivity(gameIntent);
        }
    }

    /**
     * 
     * 
     * @category 签到提醒通知接收器
     */
    public static class CheckInNotiReceiver extends BroadcastReceiver {

        /**
         * Runs on every alarm firing. The stats event is recorded whenever the hour is 18, even
         * when the preference is off and no notification follows.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final boolean reminderIsOn = GamePrefs.getInstance().isCheckInNotiEnabled();
            boolean isReminderHour = false;
            {
                final Date date = new Date();
                // %tH yields the two-digit 24-hour hour, e.g. "18" at 18:40, which parses to 18,
                // so the window is 18:00 through 18:59.
                int hour = Integer.parseInt(String.format(Locale.ENGLISH, "%tH", date));
                if (hour >= 18 && hour < 19) {
                    isReminderHour = true;
                    //统计下发通知
                    StatsManager.getInstance().getTracker().onEvent("gift_total_coins", null, null);
                }
            }
            if (reminderIsOn && isReminderHour) {
                showCheckInNotification();
            }
        }

        private void showCheckInNotification() {
            final Context context = AppContext.get();
            final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            final Notification.Builder builder = new Notification.Builder(context);
            builder.setSmallIcon(android.R.color.transparent);
            final Notification notify = builder.build();
            notify.contentView = new RemoteViews(context.getPackageName(), R.layout.check_in_noti);
            notify.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
            notify.flags = Notification.FLAG_AUTO_CANCEL;
            notify.when = System.currentTimeMillis();

            final Intent intent = new Intent(context, CheckInReceiver.class);
            // Request code 5 is also used in GamePushReceiver, but the different target component
            // keeps the two PendingIntents distinct.
            notify.contentIntent = PendingIntent.getBroadcast(AppContext.get(), 5, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // GamePushReceiver also posts under id 0, so either notification replaces the other.
            manager.notify(0, notify);
        }
    }
}
