/*
 * Checks, under Robolectric, that the application's default uncaught exception handler is a
 * CrashHandler and what happens when a background thread throws. Two screens are started, a worker
 * thread throws an exception with a unique message, and the test waits for that thread to end. It
 * then reads the outcome from Robolectric's shadows: both screens finishing, the process marked
 * killed and the crash toast shown. Last, it checks that the message is in today's error log.
 */
package com.misavik.nianhua.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Process;

import com.misavik.nianhua.R;
import com.misavik.nianhua.TestEnv;
import com.misavik.nianhua.ui.AboutUI;
import com.misavik.nianhua.util.AppConstants;
import com.misavik.nianhua.wxapi.WXEntryActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import app.core.CrashHandler;

/** The crash handler NianHuaApplication installs: log, toast, every activity closed, the process ended. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void uncaughtExceptionIsLoggedToastedAndClosesEveryActivity() throws Exception {
        TestEnv.server(); // mounts the storage the log folder is on
        // Nothing here installs the handler, so this holds only if the application set it at
        // startup before the test ran.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        Activity about = Robolectric.buildActivity(AboutUI.class).setup().get();
        Activity wechat = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        assertFalse(about.isFinishing());

        // The nanoTime suffix makes the message unique for each run, so the log check below cannot
        // match a line left by an earlier crash in the same day's file.
        String message = "crash-" + System.nanoTime();
        Thread worker = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        worker.start();
        worker.join(10000); // the handler waits 2 s for the toast, then closes the activities and ends the process
        // join returns after at most 10 s whether or not the thread ended, so a worker still alive
        // here means the handler had not finished in time.
        assertFalse(worker.isAlive());
        assertTrue(about.isFinishing());
        assertTrue(wechat.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.application_crash),
                ShadowToast.getTextOfLatestToast());
        // One log file is expected per day, named error_ followed by today's date as eight digits
        // (yyyyMMdd) and .log.
        File log = new File(AppConstants.LOG_DIR,
                "error_" + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()) + ".log");
        // The message must come after a space and be followed by a newline, so the check matches
        // it as the end of a logged line and not as part of a longer string.
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains(" " + message + "\n"));
    }
}
