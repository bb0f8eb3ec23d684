/*
 * Turns a NotificationContext into one of four outcomes: a scheduled alarm, an alert based on the
 * ringer mode, a sound and vibration alert, or a posted status-bar notification. showNotification
 * picks the branch. Alarms go to AlarmScheduler as a JSON string, and posted notifications get
 * their id and tap intent from NotificationRegistry. The lazily created singleton keeps one
 * Vibrator, so each new vibration cancels the one before it.
 */
package com.uzmap.pkg.platform;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.uzmap.pkg.common.util.StringUtil;
import com.uzmap.pkg.uzapp.NotificationRegistry;
import com.uzmap.pkg.uzcore.CoreConstants;
import com.uzmap.pkg.uzcore.CoreEnvironment;
import com.uzmap.pkg.uzcore.CoreRuntime;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.external.alarm.AlarmScheduler;
import com.uzmap.pkg.uzcore.uzmodule.model.NotificationContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationHelper {
    private NotificationHelper() {
    }

    private static NotificationHelper instance;

    public static NotificationHelper getInstance() {
        if (instance == null) instance = new NotificationHelper();
        return instance;
    }

    /**
     * Vibration patterns alternate off and on times in milliseconds: wait 100, vibrate 500, wait
     * 100, vibrate 500.
     */
    static final long vibratePattern[] = new long[]{100, 500, 100, 500};

    private Vibrator vibrator;

    /**
     * 创建并显示通知
     *
     * @param uzContext
     *            模块传入的上下文
     * @return notification id or -1
     */
    public int showNotification(final NotificationContext uzContext) {
        // Returns the alarm id or the notification id from the branch taken. The two alert-only
        // branches return -1.
        if (uzContext != null && uzContext.hasAlarm()) {
            return scheduleAlarm(uzContext);
        } else {
            Context context = CoreRuntime.getInstance().getContext();
            if (uzContext.empty()) {
                alertByRingerMode(context);
            } else if (!uzContext.hasNotification()) {
                applyAlertSettings(context, uzContext);
            } else {
                return buildNotification(context, uzContext);
            }
        }
        return -1;
    }

    private void alertByRingerMode(Context context) {
        // In normal mode the default notification tone plays and the device vibrates. In vibrate
        // mode it only vibrates, and in silent mode nothing happens.
        int ringerMode = getRingerMode(context);
        if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
            playRingtone(context, null);
            vibrate(context, vibratePattern);
        } else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            vibrate(context, vibratePattern);
        }
    }

    private void applyAlertSettings(Context context, NotificationContext uzContext) {
        // "default" plays the default notification tone, any other non-empty string is parsed as a
        // URI, and an empty string plays nothing.
        if (uzContext.sound != null) {
            if ("default".equals(uzContext.sound)) {
                playRingtone(context, null);
            } else if (!StringUtil.isEmpty(uzContext.sound)) {
                Uri uri = parseSoundUri(uzContext.sound);
                playRingtone(context, uri);
            }
        }

        if (uzContext.vibrate != null) {
            vibrate(context, uzContext.vibrate);
        }

        // flash, not support currently.
    }

    private int buildNotification(Context context, NotificationContext uzContext) {

        String title = uzContext.getTitle();
        String content = uzContext.getContent();
        // Empty content falls back to CoreConstants.DEFAULT_CONTENT and an empty title to the app
        // name. The ticker always shows the app name.
        if (StringUtil.isEmpty(content)) {
            content = CoreConstants.DEFAULT_CONTENT;
        }

        String appName = UZCoreUtil.getAppName();
        if (StringUtil.isEmpty(title)) {
            title = appName;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setTicker(appName);
        builder.setAutoCancel(true);

        int defaults = 0;

        // A custom sound is set directly and DEFAULT_SOUND is left out, so if parsing yields null
        // the notification has no sound. A null or "default" sound uses the system default through
        // the defaults bits.
        if (uzContext.sound != null
                && !"default".equals(uzContext.sound)) {
            Uri soundUri = parseSoundUri(uzContext.sound);
            if (soundUri != null) {
                builder.setSound(soundUri);
            }
        } else {
            defaults |= Notification.DEFAULT_SOUND;
        }

        if (uzContext.light) {
            defaults |= Notification.DEFAULT_LIGHTS;
        }

        // Example: the default sound with light set gives DEFAULT_SOUND | DEFAULT_LIGHTS.
        // Vibration is not in the defaults; it is set below as an explicit pattern.
        builder.setDefaults(defaults);

        if (uzContext.vibrate != null) {
            builder.setVibrate(uzContext.vibrate);
        } else {
            builder.setVibrate(vibratePattern);
        }

        builder.setSmallIcon(CoreEnvironment.getInstance().applicationInfo.icon);

        // get internal id
        int id;
        NotificationRegistry registry = NotificationRegistry.getInstance();
        // The registry is asked for an id with the inverse of isUpdateCurrent. The same id and
        // flag go into createContentIntent, so the intent and the posted notification share one
        // id.
        boolean reuse = uzContext.isUpdateCurrent();
        if (!reuse) {
            id = registry.obtainNotificationId(true);
        } else {
            id = registry.obtainNotificationId(false);
        }

        // attach extra
        String extra = uzContext.getExtra();
        PendingIntent pendingIntent = registry.createContentIntent(context,
                extra, reuse, id, true);

        builder.setContentIntent(pendingIntent);

        Notification n = builder.build();

        NotificationManager mgr = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Posting with an id that is already showing replaces that notification instead of adding
        // another.
        mgr.notify(id, n);

        // Callers pass this id to cancelNotification to remove the notification.
        return id;
    }

    public void cancelNotification(int id) {
        NotificationRegistry.getInstance().cancelNotification(CoreRuntime.getInstance().getContext(), id);
    }

    /**
     * ringer mode
     */
    private int getRingerMode(Context context) {
        return AudioHelper.getRingerMode(context);
    }

    private void playRingtone(Context context, Uri uri) {
        try {
            if (uri == null) {
                // A null uri means the system default notification tone. Any failure while looking
                // up or playing the tone is swallowed, so a bad URI only means silence.
                uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }

            if (uri != null) {
                Ringtone r = RingtoneManager.getRingtone(context, uri);
                r.play();
            }
        } catch (Exception e) {}

    }

    /**
     * vibrate
     */
    private void vibrate(Context context, long[] pattern) {
        if (pattern != null) {
            // The Vibrator is fetched once and kept in the field for later calls.
            if (vibrator == null) {
                try {
                    vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

                    if (!vibrator.hasVibrator()) {
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                // Cancelling first stops any pattern still running, so the new alert replaces it.
                // The repeat index -1 plays the pattern once.
                vibrator.cancel();
            } catch (Exception e) {

            }

            if (vibrator != null) {
                vibrator.vibrate(pattern, -1);
            }
        }
    }

    protected int scheduleAlarm(final NotificationContext uzContext) {
        Context context = CoreRuntime.getInstance().getContext();

        JSONObject alertMap = uzContext.alarm;

        // A non-zero time is used as given. Only when it is 0 are hour and minutes checked; for
        // example hour 24 or minutes 60 returns -1 without scheduling.
        long time = alertMap.optLong("time", 0);
        int hour = alertMap.optInt("hour", 0);
        int minutes = alertMap.optInt("minutes", 0);

        // valid date
        if (0 != time) {
            // valid
        } else {
            // invalid hour
            if (hour < 0 || hour > 23) {
                return -1;
            }
            // invalid minutes
            if (minutes < 0 || minutes > 59) {
                return -1;
            }
        }

        // days of week
        JSONArray daysArray = alertMap.optJSONArray("daysOfWeek");
        int length = daysArray != null ? daysArray.length() : 0;
        // A missing daysOfWeek array gives an empty array. Entries are read with optInt, so
        // non-numeric entries become 0.
        int[] daysOfWeek = new int[length];
        for (int i = 0; i < length; ++i) {
            daysOfWeek[i] = daysArray.optInt(i);
        }

        // open app or not when alert
        boolean openApp = alertMap.optBoolean("openApp", false);

        // When the context already has a notification object, openApp and soundUri are written
        // into that same object before it is serialized.
        JSONObject infoObj = uzContext.notification;
        if (infoObj == null) {
            infoObj = new JSONObject();
        }

        // alarm sound
        String soundUri = null;
        if (uzContext.sound != null) {
            Uri uri = parseSoundUri(uzContext.sound);
            if (uri != null)
                soundUri = uri.toString();
        }

        try {
            // open
            infoObj.put("openApp", openApp);

            if (soundUri != null) {
                infoObj.put("soundUri", soundUri);
            }
        } catch (Exception e) {}

        // Any exception from AlarmScheduler leaves the id at -1, the same value returned for an
        // invalid time.
        int id = -1;
        try {
            // schedule
            id = AlarmScheduler.schedule(context, hour, minutes, daysOfWeek, time,
                    infoObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Returns null when parsing throws. Nothing checks that the URI points to a playable sound.
     */
    public static Uri parseSoundUri(String soundUri) {
        Uri soundTone = null;
        try {
            soundTone = Uri.parse(soundUri);
        } catch (Exception e) {}
        return soundTone;
    }

}
