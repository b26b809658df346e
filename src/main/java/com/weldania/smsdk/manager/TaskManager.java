package com.weldania.smsdk.manager;

import android.os.Handler;
import android.os.Looper;

/**
 * The SDK's background tasks, run on one TaskExecutor pool. post runs a task on the main thread
 * instead, for tasks that touch views. remove takes a task back if it has not started.
 */
public class TaskManager {
    private static TaskManager instance;
    private final TaskExecutor executor = new TaskExecutor(5, 10, 60);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    private boolean started;

    public synchronized void submit(Runnable task) {
        started = true;
        executor.submit(task);
    }

    public void execute(Runnable task) {
        submit(task);
    }

    public void addTask(Runnable task) {
        submit(task);
    }

    public void post(Runnable task) {
        mainHandler.post(task);
    }

    public void remove(Runnable task) {
        mainHandler.removeCallbacks(task);
        removeTask(task);
    }

    public synchronized void removeTask(Runnable task) {
        if (started) {
            executor.removeTask(task);
        }
    }
}
