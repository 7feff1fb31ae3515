/*
 * Keeps a process-wide list of Activity instances behind a lazily created singleton so they can
 * all be finished together, as the crash handler does before killing the process.
 */
package app.core;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Activity栈管理
 */
public class ActivityStack {

    private static ActivityStack instance;

    private List<Activity> activities = new LinkedList<>();

    private ActivityStack() {

    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes each listed activity but leaves it in the list; an exception stops the loop and is
     * only printed.
     */
    public void finishAll() {
        try {
            for (Activity activity : activities) {
                if (activity != null) {
                    activity.finish();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
