/*
 * Tracks whether the app as a whole is in the foreground by pairing activity resumes with pauses,
 * and keeps the SDK's floating view and marquee in step with the activity on screen. A pause posts
 * a check that runs BACKGROUND_DELAY_MS later, and a resume cancels it. Moving from one activity
 * to the next therefore never reports a background transition. The activity map is shared with
 * PlatformManager and is only set in register, so register must run before any callback arrives.
 * Listeners hear onForeground and onBackground once per transition.
 */
package com.weldania.smsdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;

import com.weldania.smsdk.app.PlatformManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registering through init is skipped once an instance exists, so after a bare getInstance call
 * register has to be called directly.
 */
@SuppressLint("NewApi")
public class ActivityLifecycleMonitor implements Application.ActivityLifecycleCallbacks {
    public static final long BACKGROUND_DELAY_MS = 500;

    public interface ForegroundListener {
        void onForeground();

        void onBackground();
    }

    private static ActivityLifecycleMonitor instance;
    /**
     * Null until register runs. Before then, the lookup in onActivityResumed throws into its
     * catch, which skips all the work after it.
     */
    private static Map<String, Activity> activities;
    private boolean foreground = false;
    /**
     * Set on pause and cleared on resume. The delayed check goes to background only when no resume
     * has cleared this since the pause.
     */
    private boolean paused = true;
    /**
     * Built with no Looper argument, so it posts to the Looper of the thread that first calls
     * getInstance.
     */
    private Handler handler = new Handler();
    private List<ForegroundListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * The pending background check, if any. Each pause replaces it, and each resume or later pause
     * cancels it.
     */
    private Runnable backgroundTask;

    public synchronized static ActivityLifecycleMonitor getInstance() {
        if (instance == null) {
            instance = new ActivityLifecycleMonitor();
        }
        return instance;
    }

    public void register(Application application) {
        if (instance == null) {
            getInstance();
        }
        application.registerActivityLifecycleCallbacks(instance);
        activities = PlatformManager.getInstance().getActivities();
    }

    public static ActivityLifecycleMonitor init(Application application) {
        if (instance == null) {
            getInstance().register(application);
        }
        return instance;
    }

    public boolean isForeground() {
        return foreground;
    }

    public boolean isBackground() {
        return !foreground;

    }

    public void addListener(ForegroundListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ForegroundListener listener) {
        listeners.remove(listener);
    }

    public void onActivityResumed(Activity activity) {

        try {
            // Activities are keyed by their toString value, and the name checks below also rely on
            // that string.
            Activity activityTmp = activities.get(activity.toString());
            if (activityTmp == null) {
                activities.put(activity.toString(), activity);
            }

            //当前activity
            PlatformManager.getInstance().setCurrentActivity(activity);

            paused = false;
            // Captured before foreground is set, so the login flag and the listeners run only on a
            // real return from background.
            boolean wasBackground = !foreground;
            foreground = true;

            // A resume within 500 ms of a pause cancels the pending check. For example, a pause at
            // 0 ms and a resume at 120 ms never reach onBackground.
            if (backgroundTask != null) {
                handler.removeCallbacks(backgroundTask);
            }
            String xacty = activity.toString();

            if (PlatformManager.getInstance().isLoggedIn()) {
                if (wasBackground) {
                    SharedPreferences config = SdkContextUtils.getSharedPrefs();
                    // commit writes synchronously, so the flag is stored before the float view
                    // below is shown.
                    config.edit().putBoolean("isShowSuspension", true).commit();
                }

                // Activity names containing either value show the float view and marquee, as the
                // final else does. Only the middle branch hides them.
                if (xacty.contains(UrlAndConstanUtils.oAN()) || xacty.contains(UrlAndConstanUtils.dAN())) {
                    if (isForeground()) {
                        PlatformManager.getInstance().showFloatView(activity);
                        PlatformManager.getInstance().restoreMarquee();
                    }
                } else if (xacty.contains(UrlAndConstanUtils.aN()) | xacty.contains("com.alipay") | xacty.contains("com.unionpay")) {
                    PlatformManager.getInstance().hideFloatView();
                    PlatformManager.getInstance().hideMarquee();

                } else {
                    if (isForeground()) {
                        PlatformManager.getInstance().showFloatView(activity);
                        PlatformManager.getInstance().restoreMarquee();
                    }
                }
            } else {
                // While no user is logged in, the float view and marquee stay hidden on every
                // activity.
                PlatformManager.getInstance().hideFloatView();
                PlatformManager.getInstance().hideMarquee();
            }

            if (wasBackground) {
                // CopyOnWriteArrayList iterates over a snapshot, so a listener may add or remove
                // listeners during this callback.
                for (Iterator iterator = listeners.iterator(); iterator.hasNext(); ) {
                    ForegroundListener l = (ForegroundListener) iterator.next();
                    l.onForeground();
                }

            }
        } catch (Exception e) {
            // A listener that throws stops any listeners after it from being called for this
            // event.
            LogUtils.info("Listener threw exception!:" + e.toString());
        }
    }

    public void onActivityPaused(Activity activity) {
        try {
            paused = true;
            if (backgroundTask != null) {
                handler.removeCallbacks(backgroundTask);
            }
            // If no activity resumes within BACKGROUND_DELAY_MS, the check runs. It finds both
            // flags true, clears foreground and notifies each listener of the background
            // transition.
            handler.postDelayed(backgroundTask = new Runnable() {
                public void run() {
                    // Requiring foreground keeps a second expiring check from announcing
                    // background again.
                    if (foreground && paused) {
                        foreground = false;
                        for (Iterator iterator = listeners.iterator(); iterator.hasNext(); ) {
                            ForegroundListener l = (ForegroundListener) iterator.next();
                            l.onBackground();
                        }

                    }
                }
            }, BACKGROUND_DELAY_MS);

        } catch (Exception e) {
            LogUtils.info("Listener threw exception!:" + e.toString());
        }
    }

    public void onActivityCreated(Activity activity, Bundle bundle) {

    }


    public void onActivityStarted(Activity activity) {

    }

    public void onActivityStopped(Activity activity) {

    }

    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    public void onActivityDestroyed(Activity activity) {
        // Drops the destroyed instance from the shared map, so a later activity with the same
        // toString is stored afresh.
        if (activities != null && activities.size() > 0) {
            activities.remove(activity.toString());
        }
        //Activity 退出时移除 DecorView 中的所有视图
        ViewGroup view = (ViewGroup) activity.getWindow().getDecorView();
        // Clears every child of the destroyed activity's decor view, including any view the SDK
        // attached there.
        view.removeAllViews();
    }
}
