/*
 * Process-wide static list of activities. addActivity appends and removeActivity deletes one
 * entry. The list keeps strong references until removeActivity is called.
 */
package com.meltazo.main;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录所有已创建、未销毁的activity
 */
public class ActivityController {

    private static final List<Activity> activities = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        // Removes only the first entry equal to the argument. The same activity added twice needs
        // two removals.
        activities.remove(activity);
    }
}
