package logging;

import android.util.Log;

import config.BuildConfig;

/**
 * Debug log, printed only when {@link BuildConfig#LOG_ENABLED} is on.
 */
public class Logger {

    private static final String TAG = "NianHua";

    private Logger() {
    }

    public static void log(String message) {
        if (BuildConfig.LOG_ENABLED) {
            Log.d(TAG, String.valueOf(message));
        }
    }
}
