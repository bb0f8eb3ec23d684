package com.uzmap.pkg.uzapp;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.uzmap.pkg.uzcore.external.alarm.AlarmScheduler;

/**
 * 通知与闹钟的编号，以及点击通知时打开应用的意图。
 */
public final class NotificationRegistry {

    /**
     * Intent extra: the {@code extra} of the notification that opened the app.
     */
    public static final String EXTRA = "extra";

    /**
     * Intent extra: true when the app was opened from a notification.
     */
    public static final String FROM_NOTIFICATION = "fromNotification";

    /**
     * Notifications and alarms take ids from this one counter, so one id names both.
     */
    private static final NotificationRegistry instance = new NotificationRegistry();

    /**
     * 0 means no id has been handed out yet, so ids start at 1.
     */
    private int currentId = 0;

    private NotificationRegistry() {
    }

    public static NotificationRegistry getInstance() {
        return instance;
    }

    /**
     * @param newId true for a new id; false for the current one, so that the shown notification
     *              is replaced (a new one when none was handed out yet)
     */
    public synchronized int obtainNotificationId(boolean newId) {
        // Calls (false), (false), (true) give 1, 1, 2. With false, the first call still gets a
        // fresh id.
        if (newId || currentId == 0) {
            ++currentId;
        }
        return currentId;
    }

    /**
     * The intent that opens the app at its launch activity.
     */
    public static Intent createLaunchIntent(Context context) {
        return new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
    }

    /**
     * The id is the request code. Extras alone don't tell PendingIntents apart, so there is one
     * per id. Update-current rewrites the extras of the earlier one; otherwise the earlier one is
     * cancelled and replaced.
     */
    public PendingIntent createContentIntent(Context context, String extra, boolean updateCurrent,
                                             int id, boolean fromNotification) {
        // NEW_TASK lets the activity start from a context that is not an activity.
        Intent intent = createLaunchIntent(context)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA, extra)
                .putExtra(FROM_NOTIFICATION, fromNotification);
        int flags = updateCurrent ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_CANCEL_CURRENT;
        return PendingIntent.getActivity(context, id, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Removes the notification with this id and cancels an alarm still pending under it.
     */
    public void cancelNotification(Context context, int id) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Same id for both, since AlarmScheduler takes its alarm ids from this registry.
        manager.cancel(id);
        AlarmScheduler.cancel(context, id);
    }

}
