/*
 * Checks the game push for a player with score 42 who last played four days ago. At 21:00 local
 * time the player gets a notification whose title is one of three tips and whose date reads the
 * current hour. A tap opens GameH5Activity. Opening the game screen first stores a new last play
 * time, and then nothing is posted; at 20:00 nothing is posted either.
 */
package com.lorratec.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.view.View;
import android.widget.TextView;

import com.lorratec.gamesdk.activity.GameH5Activity;
import com.lorratec.gamesdk.receiver.GamePushReceiver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import common.GamePrefs;
import common.R;

public class GamePushTest extends AppTest {

    @Before
    public void idleForFourDays() {
        // The score appears in the first tip as "42 ?".
        app.getSharedPreferences(GamePrefs.FILE, 0).edit().putInt("game_score", 42).commit();
        // Four days back is 345,600,000 ms before now.
        GamePrefs.getInstance().setLastGameTime(System.currentTimeMillis() - 4 * 24 * 3600 * 1000L);
    }

    @Test
    public void idlePlayerGetsPushAtNinePmAndTapOpensGame() throws Exception {
        atHour(21);
        fireAlarm(GamePushReceiver.class);
        final Notification notification = posted();
        // Inflates the RemoteViews so that their texts can be read as plain TextViews.
        final View body = notification.contentView.apply(app, null);
        final String title = ((TextView) body.findViewById(R.id.tvTitle)).getText().toString();
        // Any of the three tips passes; the message shows the actual title on failure.
        assertTrue(title, Arrays.asList(app.getString(R.string.game_tip_1) + "42 ?",
                app.getString(R.string.game_tip_2), app.getString(R.string.game_tip_3)).contains(title));
        // The date is shown as hour:minute, and the hour must be the 21 set above.
        assertTrue(((TextView) body.findViewById(R.id.tvDate)).getText().toString().matches("21:\\d\\d"));

        notification.contentIntent.send();
        idle();
        assertEquals(GameH5Activity.class.getName(), startedActivity().getComponent().getClassName());
    }

    @Test
    public void noPushAfterPlaying() throws Exception {
        // Opening the game screen stores now as the last game time, so the player no longer counts
        // as idle.
        Robolectric.buildActivity(GameH5Activity.class).setup();
        atHour(21);
        fireAlarm(GamePushReceiver.class);
        assertNull(posted());
    }

    @Test
    public void noPushAtAnotherHour() throws Exception {
        atHour(20);
        fireAlarm(GamePushReceiver.class);
        assertNull(posted());
    }
}
