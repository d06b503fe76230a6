/*
 * Logs the activities that are still in memory after being destroyed. onActivityDestroyed records
 * each destroyed activity through a weak reference. Each later onActivityResumed asks for a GC,
 * drops the references that were cleared and logs the class names of those that survive.
 */
package com.lornera.duilu.utils;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Debug aid (BaseActivity calls it in debug builds only): remembers destroyed activities weakly
 * and, whenever another activity resumes, logs those still not collected after a GC.
 */
public class LeakWatcher {

    /**
     * Created lazily under the class lock, so two threads cannot make two instances; the context
     * argument is not stored.
     */
    private static LeakWatcher instance;
    /**
     * Weak references do not keep an activity alive, so being listed here never causes the leak it
     * reports.
     */
    private final List<WeakReference<Activity>> destroyed = new ArrayList<WeakReference<Activity>>();

    public static synchronized LeakWatcher getInstance(Context context) {
        if (instance == null) {
            instance = new LeakWatcher();
        }
        return instance;
    }

    public void onActivityCreated(Activity activity) {
        LogUtils.debug("LeakWatcher", "created " + activity.getClass().getSimpleName());
    }

    public void onActivityResumed(Activity activity) {
        // The GC request comes first so that collectable activities are cleared before the check;
        // it is only a hint, so a class that is logged may still be collected later.
        Runtime.getRuntime().gc();
        for (Iterator<WeakReference<Activity>> it = destroyed.iterator(); it.hasNext(); ) {
            Activity leaked = it.next().get();
            if (leaked == null) {
                // Removing through the iterator avoids a ConcurrentModificationException and keeps
                // the list from growing with collected entries.
                it.remove();
            } else {
                LogUtils.debug("LeakWatcher", "not collected yet: " + leaked.getClass().getSimpleName());
            }
        }
    }

    public void onActivityDestroyed(Activity activity) {
        destroyed.add(new WeakReference<Activity>(activity));
    }
}
