/*
 * Posts a re-engagement notification when the game has not been played for more than three days
 * and the alarm broadcast arrives during the 21:00 hour. onReceive filters on the action, compares
 * the stored last game time with now, and checks the hour before calling showGameNotification.
 * That method picks one of three messages at random and fills a custom layout. Tapping the
 * notification broadcasts to GameNotificationReceiver, which opens GameH5Activity in a new task.
 */
package com.lorratec.gamesdk.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.lorratec.gamesdk.activity.GameH5Activity;

import java.util.Date;
import java.util.Locale;
import java.util.Random;

import common.AppContext;
import common.GamePrefs;
import common.Logger;
import common.R;

public class GamePushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        Logger.info("GamePushReceiver", "GamePushReceiver onReceive");
        final String action = intent.getAction();
        if (action.equals("com.game.push.alarm.receiver")) {
            final long time = GamePrefs.getInstance().getLastGameTime();
            // 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, which still fits in an int. A stored time
            // of 0 passes this test.
            if (System.currentTimeMillis() - time > 3 * 24 * 60 * 60 * 1000) {
                final Date date = new Date();
                // %tk gives the unpadded 24-hour hour, 0 to 23, so 21 matches from 21:00 to 21:59.
                // A parse failure is swallowed and nothing is shown.
                final String timeStr = String.format(Locale.ENGLISH, "%tk", date);
                try {
                    final int hour = Integer.parseInt(timeStr);
                    Logger.print(" 时间=" + hour);
                    if (hour == 21) {
                        showGameNotification();
                    }
                } catch (Throwable ignored) {
                }
            }
        }
    }

    private void showGameNotification() {
        Logger.info("qglclicktracking", "通知栏游戏推送展示");
        Context context = AppContext.get();
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String text;

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(android.R.color.transparent);
        final Notification notification = builder.build();

        RemoteViews remote = new RemoteViews(context.getPackageName(), R.layout.game_notification);
        // nextInt(3) returns 0, 1 or 2, so each message is equally likely. Only message 0 embeds
        // the stored score, e.g. the tip text followed by "120 ?".
        int tip = new Random().nextInt(3);
        if (tip == 0) {
            int score = GamePrefs.getInstance().getGameScore();
            text = AppContext.get().getString(R.string.game_tip_1) + score + " ?";
        } else if (tip == 1) {
            text = AppContext.get().getString(R.string.game_tip_2);
        } else {
            text = AppContext.get().getString(R.string.game_tip_3);
        }
        final Date date = new Date();
        String hour = String.format(Locale.ENGLISH, "%tH", date);
        String minute = String.format(Locale.ENGLISH, "%tM", date);
        remote.setTextViewText(R.id.tvTitle, text);
        // Shows the posting time as two-digit hour and minute, e.g. "21:05".
        remote.setTextViewText(R.id.tvDate, hour + ":" + minute);

        notification.contentView = remote;
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.when = System.currentTimeMillis();

        final Intent intent = new Intent(context, GameNotificationReceiver.class);

        // FLAG_UPDATE_CURRENT keeps one PendingIntent for this receiver across posts and refreshes
        // its extras rather than making another.
        notification.contentIntent = PendingIntent.getBroadcast(AppContext.get(), 5, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        manager.notify(0, notification);
    }

    /**
     * Target of the notification tap. A new task is needed because the activity is started outside
     * any activity.
     */
    public static class GameNotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.info("qglclicktracking", "通知栏游戏点击");
            final Intent gameIntent = new Intent(AppContext.get(), GameH5Activity.class);
            gameIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.get().startActivity(gameIntent);
        }
    }
}
