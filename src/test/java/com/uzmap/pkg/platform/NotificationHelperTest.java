package com.uzmap.pkg.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Vibrator;

import com.uzmap.pkg.uzcore.CoreConstants;
import com.uzmap.pkg.uzcore.CoreRuntime;
import com.uzmap.pkg.uzcore.uzmodule.model.NotificationContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowVibrator;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ShadowNotificationManager notifications;

    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        // NotificationHelper reads its context from CoreRuntime.
        CoreRuntime.init(app, false);
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private static int show(String args) throws Exception {
        // Gives the notification id, or -1 when no notification was posted.
        return NotificationHelper.getInstance().showNotification(new NotificationContext(new JSONObject(args)));
    }

    @Test
    public void postsNotificationThatOpensTheAppWithExtra() throws Exception {
        int id = show("{notification:{title:'Hi',content:'Body',extra:'page=2'},"
                + "sound:'file:///sdcard/ding.mp3',light:true,vibrate:[10,20]}");
        Notification n = notifications.getNotification(id);
        assertEquals("Hi", shadowOf(n).getContentTitle());
        assertEquals("Body", shadowOf(n).getContentText());
        assertEquals(Uri.parse("file:///sdcard/ding.mp3"), n.sound);
        assertEquals(Notification.DEFAULT_LIGHTS, n.defaults);
        assertArrayEquals(new long[]{10, 20}, n.vibrate);
        assertEquals(android.R.drawable.sym_def_app_icon, n.icon);

        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_MAIN, open.getAction());
        assertTrue(open.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(app.getPackageName(), open.getPackage());
        assertEquals("page=2", open.getStringExtra("extra"));
    }

    @Test
    public void emptyTitleAndContentGetDefaultsAndUpdateCurrentReplaces() throws Exception {
        int first = show("{notification:{title:'One'}}");
        // updateCurrent reuses the current id, so the first notification is replaced.
        int second = show("{notification:{updateCurrent:true}}");
        assertEquals(first, second);
        assertEquals(1, notifications.size());

        Notification n = notifications.getNotification(second);
        // Without title or content, this title and CoreConstants.DEFAULT_CONTENT are shown.
        assertEquals("UZMap", shadowOf(n).getContentTitle());
        assertEquals(CoreConstants.DEFAULT_CONTENT, shadowOf(n).getContentText());
        // With no sound or vibrate asked for, the default sound and vibratePattern are used.
        assertEquals(Notification.DEFAULT_SOUND, n.defaults);
        assertArrayEquals(NotificationHelper.vibratePattern, n.vibrate);

        // Without updateCurrent, a new id is taken.
        assertTrue(show("{notification:{}}") != second);
    }

    @Test
    public void alertsWithoutNotificationFollowRingerModeOrWhatIsAsked() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        ShadowVibrator vibrator = shadowOf(app.getSystemService(Vibrator.class));
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // Silent ringer: nothing is posted and nothing vibrates.
        assertEquals(-1, show("{}"));
        assertFalse(vibrator.isVibrating());

        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        show("{}");
        // Vibrate ringer: the default pattern is used.
        assertArrayEquals(NotificationHelper.vibratePattern, vibrator.getPattern());

        assertEquals(-1, show("{vibrate:[5,6,7]}"));
        // A given pattern is used as asked, whatever the ringer mode.
        assertArrayEquals(new long[]{5, 6, 7}, vibrator.getPattern());
        assertEquals(0, notifications.size());
    }

    @Test
    public void cancelRemovesTheNotification() throws Exception {
        int id = show("{notification:{title:'Bye'}}");
        NotificationHelper.getInstance().cancelNotification(id);
        assertNull(notifications.getNotification(id));
    }

    @Test
    public void weeklyAlarmShowsNotificationOpensAppAndIsSetAgain() throws Exception {
        // Day 2 is Calendar.MONDAY.
        int id = show("{alarm:{hour:7,minutes:30,daysOfWeek:[2],openApp:true},"
                + "notification:{title:'Wake'},sound:'file:///sdcard/bell.mp3'}");
        assertTrue(id > 0);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(Calendar.MONDAY, at.get(Calendar.DAY_OF_WEEK));
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());

        alarm.operation.send();
        // Delivers the broadcast to AlarmReceiver on the main looper.
        ShadowLooper.idleMainLooper();

        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("Wake", shadowOf(n).getContentTitle());
        assertEquals(Uri.parse("file:///sdcard/bell.mp3"), n.sound);
        assertEquals(Intent.ACTION_MAIN, shadowOf(app).getNextStartedActivity().getAction());
        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        // One hour of slack: the next time keeps the wall-clock 07:30, so a daylight-saving change
        // moves it by an hour.
        assertEquals(alarm.triggerAtTime + 7 * 24 * 3600 * 1000L, next.triggerAtTime, 3600 * 1000L);

        NotificationHelper.getInstance().cancelNotification(id);
        // Cancelling the notification id also cancels its alarm.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void alarmAtTimeOrWithBadHourOrMinutes() throws Exception {
        long time = System.currentTimeMillis() + 60000;
        assertTrue(show("{alarm:{time:" + time + "}}") > 0);
        // A given time is used as it is.
        assertEquals(time, alarms.getNextScheduledAlarm().triggerAtTime);

        // Hour 24 and minutes 60 are refused with -1 and set no alarm.
        assertEquals(-1, show("{alarm:{hour:24,minutes:0}}"));
        assertEquals(-1, show("{alarm:{hour:8,minutes:60}}"));
        assertNull(alarms.peekNextScheduledAlarm());
    }

}
