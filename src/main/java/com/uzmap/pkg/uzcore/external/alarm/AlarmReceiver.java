package com.uzmap.pkg.uzcore.external.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.uzmap.pkg.platform.NotificationHelper;
import com.uzmap.pkg.uzapp.NotificationRegistry;
import com.uzmap.pkg.uzcore.CoreRuntime;
import com.uzmap.pkg.uzcore.uzmodule.model.NotificationContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闹钟到时：显示通知，按需打开应用，并为每周的闹钟设置下一次。
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // a new process has no runtime yet
        if (CoreRuntime.getInstance().getContext() == null) {
            CoreRuntime.init(context, false);
        }

        // The notification JSON as given to schedule; it is passed on unchanged for the next week.
        String info = intent.getStringExtra(AlarmScheduler.EXTRA_INFO);
        try {
            JSONObject notification = new JSONObject(info);
            JSONObject args = new JSONObject()
                    .put("notification", notification)
                    .putOpt("sound", notification.optString("soundUri", null));
            NotificationHelper.getInstance().showNotification(new NotificationContext(args));

            if (notification.optBoolean("openApp", false)) {
                // NEW_TASK is needed to start an activity from a receiver's context.
                context.startActivity(NotificationRegistry.createLaunchIntent(context)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs even when the JSON failed to parse. An empty or absent array marks a one-off alarm.
        int[] daysOfWeek = intent.getIntArrayExtra(AlarmScheduler.EXTRA_DAYS_OF_WEEK);
        if (daysOfWeek != null && daysOfWeek.length > 0) {
            int hour = intent.getIntExtra(AlarmScheduler.EXTRA_HOUR, 0);
            int minutes = intent.getIntExtra(AlarmScheduler.EXTRA_MINUTES, 0);
            // an alarm that goes off a little early must not be set again for the same time
            long after = Math.max(System.currentTimeMillis(),
                    intent.getLongExtra(AlarmScheduler.EXTRA_TRIGGER_AT, 0));
            // Example: set for 07:30:00 and delivered at 07:29:59. From now it would find 07:30
            // today again; from triggerAt it finds 07:30 a week later. The same id means
            // UPDATE_CURRENT rewrites the intent that just fired.
            AlarmScheduler.set(context, intent.getIntExtra(AlarmScheduler.EXTRA_ID, 0), hour, minutes,
                    daysOfWeek, AlarmScheduler.nextTime(hour, minutes, daysOfWeek, after), info);
        }
    }

}
