/*
 * Replaces the default uncaught exception handler with one that shows a crash toast from a helper
 * thread, then waits, finishes every tracked activity and kills the process. install must run
 * first so that the previous handler is saved for delegation.
 */
package app.core;

import android.os.Looper;
import android.os.Process;

import logging.ErrorLogger;

import com.misavik.base.ui.TemplateBaseActivity;
import com.misavik.nianhua.R;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;

    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void install() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Only a null throwable is passed to the previous handler. Otherwise the 2000 ms sleep
        // gives the toast time to appear before the kill, and an interrupted sleep skips the kill.
        if (!handleException(throwable)) {
            defaultHandler.uncaughtException(thread, throwable);
        } else {
            try {
                Thread.sleep(2000);
                ActivityStack.getInstance().finishAll();
                Process.killProcess(Process.myPid());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean handleException(final Throwable throwable) {
        if (throwable == null) {
            return false;
        }
        throwable.printStackTrace();
        new Thread() {
            @Override
            public void run() {
                // A new thread has no Looper, so one is prepared and looped here so the toast can
                // be shown from this thread.
                Looper.prepare();
                throwable.printStackTrace();
                ErrorLogger.log(throwable.getMessage());
                TemplateBaseActivity.showToast(R.string.application_crash);
                Looper.loop();
            }
        }.start();
        return true;
    }
}
