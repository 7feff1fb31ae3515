/*
 * Formats one timestamp per call and uses it for both the line and the file name, so each line
 * lands in the file of its own day. The directory is created when missing, and logcat receives the
 * line whenever the directory or file cannot be used. Being static synchronized, calls in one
 * process append whole lines one after another.
 */
package logging;

import android.util.Log;

import com.misavik.nianhua.util.AppConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends error messages, one timestamped line each, to a daily file in {@link AppConstants#LOG_DIR}.
 */
public class ErrorLogger {

    private static final String TAG = "ErrorLogger";

    private ErrorLogger() {
    }

    public static synchronized void log(String message) {
        Date now = new Date();
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(now)
                + " " + message + "\n";
        // LOG_DIR has no trailing slash
        File dir = new File(AppConstants.LOG_DIR);
        // isDirectory() runs first, so mkdirs() is tried only when the directory is missing; if a
        // plain file holds that name, both fail and the line goes to logcat only.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.e(TAG, "cannot create " + dir + ": " + line);
            return;
        }
        File file = new File(dir, "error_" + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(now) + ".log");
        Writer writer = null;
        try {
            // Opening in append mode (true) keeps the day's earlier lines, and UTF-8 writes
            // Chinese messages the same whatever the device's default charset.
            writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            writer.write(line);
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + file + ": " + line, e);
        } finally {
            // writer stays null when opening the stream threw; close() also flushes the written
            // line to the file.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
