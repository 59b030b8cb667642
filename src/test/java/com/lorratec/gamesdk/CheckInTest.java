/*
 * Fires the check-in reminder's alarm at chosen local hours. At 18 it posts the check_in_noti
 * layout, and a tap opens GameActivity with bundle "data" holding index 3. At 17, or with the
 * reminder switched off, nothing is posted. The coin-total event is logged at 18 even with the
 * reminder off.
 */
package com.lorratec.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Notification;
import android.content.Intent;

import com.lorratec.gamesdk.activity.GameActivity;
import com.lorratec.gamesdk.logic.CheckInNotiMgr;

import org.junit.Test;

import common.GamePrefs;
import common.R;

public class CheckInTest extends AppTest {

    @Test
    public void reminderAtSixPmOpensGameActivityOnTap() throws Exception {
        // 18 is the hour at which the reminder is posted; 17 in the next test is not.
        atHour(18);
        fireAlarm(CheckInNotiMgr.CheckInNotiReceiver.class);
        final Notification notification = posted();
        assertEquals(R.layout.check_in_noti, notification.contentView.getLayoutId());
        assertEquals(1, stats("gift_total_coins"));

        // Sends the tap's PendingIntent; idle lets the click handling run before the started
        // activity is read.
        notification.contentIntent.send();
        idle();
        final Intent opened = startedActivity();
        assertEquals(GameActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(3, opened.getBundleExtra("data").getInt("index"));
        assertEquals(1, stats("gift_checkin_noti_click"));
    }

    @Test
    public void nothingPostedAtAnotherHour() throws Exception {
        atHour(17);
        fireAlarm(CheckInNotiMgr.CheckInNotiReceiver.class);
        assertNull(posted());
        assertEquals(0, stats("gift_total_coins"));
    }

    @Test
    public void nothingPostedWhenReminderIsOff() throws Exception {
        // commit() writes synchronously, so the receiver already reads false when the alarm fires.
        app.getSharedPreferences(GamePrefs.FILE, 0).edit().putBoolean("check_in_noti_enabled", false).commit();
        atHour(18);
        fireAlarm(CheckInNotiMgr.CheckInNotiReceiver.class);
        assertNull(posted());
        assertEquals(1, stats("gift_total_coins"));
    }

    @Test
    public void schedulingAgainLeavesOneAlarm() {
        // A second call after the start's own must replace the alarm, leaving one.
        CheckInNotiMgr.scheduleCheckInNotification();
        assertEquals(1, alarmsFor(CheckInNotiMgr.CheckInNotiReceiver.class).size());
    }
}
