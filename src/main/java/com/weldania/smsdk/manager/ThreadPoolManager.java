package com.weldania.smsdk.manager;

/**
 * Runs the pay tasks on the same pool as TaskManager.
 */
public class ThreadPoolManager {
    private static ThreadPoolManager instance;

    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    public void execute(Runnable task) {
        TaskManager.getInstance().execute(task);
    }
}
