package cn.torsalio.kindergarten.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stack of the running screens: BaseActivity registers each one on create and removes it on
 * destroy, so all can be finished at once (upgrade, logout).
 */
public class AppManager {
    private static AppManager instance;
    private final List<Activity> activities = new ArrayList<Activity>();

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void register(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void unregister(Activity activity) {
        activities.remove(activity);
    }

    /** The most recently registered screen still running, or null. */
    public Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** Finishes every registered screen. */
    public void finishAll() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    public void clearActivities() {
        finishAll();
    }
}
