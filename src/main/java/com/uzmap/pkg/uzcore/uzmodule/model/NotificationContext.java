package com.uzmap.pkg.uzcore.uzmodule.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通知请求：由模块调用的 JSON 参数构建。
 * <p>
 * Keys: {@code sound} ("default" or a URI), {@code vibrate} (a pattern in milliseconds),
 * {@code light}, {@code notification} ({@code title}, {@code content}, {@code extra},
 * {@code updateCurrent}) and {@code alarm}.
 */
public class NotificationContext {

    public final String sound;

    public final long[] vibrate;

    public final boolean light;

    public final JSONObject notification;

    public final JSONObject alarm;

    public NotificationContext(JSONObject args) {
        // Absent and JSON null both give null; a non-string value gives its string form.
        sound = args.isNull("sound") ? null : args.optString("sound");
        JSONArray pattern = args.optJSONArray("vibrate");
        if (pattern != null) {
            vibrate = new long[pattern.length()];
            for (int i = 0; i < vibrate.length; ++i) {
                // Entries that are not numbers become 0, so [10,'x'] gives {10, 0}.
                vibrate[i] = pattern.optLong(i);
            }
        } else {
            vibrate = null;
        }
        light = args.optBoolean("light", false);
        notification = args.optJSONObject("notification");
        alarm = args.optJSONObject("alarm");
    }

    public boolean hasAlarm() {
        return alarm != null;
    }

    public boolean hasNotification() {
        return notification != null;
    }

    /**
     * @return true when nothing at all is asked
     */
    public boolean empty() {
        // An empty vibrate array still counts as asking for something.
        return sound == null && vibrate == null && !light && !hasNotification() && !hasAlarm();
    }

    public String getTitle() {
        return read("title");
    }

    public String getContent() {
        return read("content");
    }

    public String getExtra() {
        return read("extra");
    }

    public boolean isUpdateCurrent() {
        return notification != null && notification.optBoolean("updateCurrent", false);
    }

    private String read(String name) {
        // Absent or null gives null; an empty string stays empty.
        return notification == null || notification.isNull(name) ? null : notification.optString(name);
    }

}
