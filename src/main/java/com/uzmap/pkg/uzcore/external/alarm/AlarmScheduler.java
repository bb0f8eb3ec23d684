package com.uzmap.pkg.uzcore.external.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.uzmap.pkg.uzapp.NotificationRegistry;

import java.util.Calendar;

/**
 * 用 AlarmManager 定时显示通知；闹钟到时由 {@link AlarmReceiver} 处理。
 */
public final class AlarmScheduler {

    /**
     * Extras carried by each alarm, so AlarmReceiver can show it and set the next one.
     */
    static final String EXTRA_ID = "id";
    static final String EXTRA_HOUR = "hour";
    static final String EXTRA_MINUTES = "minutes";
    static final String EXTRA_DAYS_OF_WEEK = "daysOfWeek";
    static final String EXTRA_TRIGGER_AT = "triggerAt";
    static final String EXTRA_INFO = "info";

    private AlarmScheduler() {
    }

    /**
     * @param daysOfWeek java.util.Calendar DAY_OF_WEEK values (1 Sunday to 7 Saturday); when
     *                   given, the alarm goes off on those days, every week
     * @param time       when to go off, in milliseconds since the epoch; 0 for the next hour:minutes
     * @param info       the notification to show, as JSON
     * @return the alarm's id
     */
    public static int schedule(Context context, int hour, int minutes, int[] daysOfWeek, long time,
                               String info) {
        // Taken from the notification counter, so cancelNotification with this id also cancels the
        // alarm.
        int id = NotificationRegistry.getInstance().obtainNotificationId(true);
        // A fixed time is a one-off: the empty days array keeps the receiver from setting it
        // again. With time 0, daysOfWeek must not be null; an empty array means the next
        // hour:minutes on any day, once.
        if (time != 0) {
            set(context, id, hour, minutes, new int[0], time, info);
        } else {
            set(context, id, hour, minutes, daysOfWeek,
                    nextTime(hour, minutes, daysOfWeek, System.currentTimeMillis()), info);
        }
        return id;
    }

    /**
     * Cancels the alarm pending under this id, if any.
     */
    public static void cancel(Context context, int id) {
        // Extras don't count when matching a PendingIntent, so a bare intent with the same id
        // finds the one set. NO_CREATE gives null when none is pending.
        PendingIntent operation = PendingIntent.getBroadcast(context, id,
                new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (operation != null) {
            alarmManager(context).cancel(operation);
            // Cancelling the PendingIntent too means a later NO_CREATE lookup finds nothing.
            operation.cancel();
        }
    }

    static void set(Context context, int id, int hour, int minutes, int[] daysOfWeek,
                    long triggerAt, String info) {
        Intent intent = new Intent(context, AlarmReceiver.class)
                .putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_HOUR, hour)
                .putExtra(EXTRA_MINUTES, minutes)
                .putExtra(EXTRA_DAYS_OF_WEEK, daysOfWeek)
                .putExtra(EXTRA_TRIGGER_AT, triggerAt)
                .putExtra(EXTRA_INFO, info);
        // UPDATE_CURRENT keeps one pending alarm per id and rewrites its extras. A mutability flag
        // is required when targeting Android 12 and up.
        PendingIntent operation = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = alarmManager(context);
        // From KitKat on, set() may be delayed and batched; setExact keeps the given time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAt, operation);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, operation);
        }
    }

    /**
     * The first hour:minutes after {@code after}, on one of the days of the week when any are
     * given.
     *
     * @throws IllegalArgumentException when no day is a day of the week
     */
    static long nextTime(int hour, int minutes, int[] daysOfWeek, long after) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(after);
        // Hour 0 to 23 and minutes 0 to 59 are expected. The lenient default Calendar carries
        // larger values into the next hour or day.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // today and the seven days after it hold every day of the week once past 'after'
        for (int i = 0; i <= 7; ++i) {
            // Example: after Monday 08:00, 07:30, days {2}. Monday 07:30 is already past, Tuesday
            // to Sunday are not Monday, and i = 7 gives next Monday 07:30.
            if (calendar.getTimeInMillis() > after
                    && (daysOfWeek.length == 0 || contains(daysOfWeek, calendar.get(Calendar.DAY_OF_WEEK)))) {
                return calendar.getTimeInMillis();
            }
            // Adding a day keeps the wall-clock time across a daylight-saving change.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // An empty array always returns by i = 1, so this is reached only when no value is 1 to 7.
        throw new IllegalArgumentException("no day of the week in daysOfWeek");
    }

    private static boolean contains(int[] values, int value) {
        for (int each : values) {
            if (each == value) {
                return true;
            }
        }
        return false;
    }

    private static AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

}
