package com.uzmap.pkg.platform;

import android.content.Context;
import android.media.AudioManager;

public final class AudioHelper {

    private AudioHelper() {
    }

    /**
     * @return one of AudioManager.RINGER_MODE_NORMAL, RINGER_MODE_VIBRATE, RINGER_MODE_SILENT
     */
    public static int getRingerMode(Context context) {
        // Read on each call, so a ringer change shows at once.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getRingerMode();
    }

}
