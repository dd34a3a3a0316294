package com.norvarel.qu.open.single.stack;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.norvarel.framework.core.common.App;

import java.util.List;

/**
 * The app's tasks (a game page can run in a task of its own, shown on its own in the recent
 * apps): going back from one task to the one before it, and closing them.
 */
public class StackManager {

    public interface Listener {
        /**
         * The back key was pressed on a loaded page.
         */
        void clickKey();
    }

    private static List<ActivityManager.AppTask> getTasks() {
        // App.get() supplies the context, so no activity is needed to list tasks.
        ActivityManager am = (ActivityManager) App.get().getSystemService(Context.ACTIVITY_SERVICE);
        return am.getAppTasks();
    }

    /**
     * The app's tasks, most recent first: id, top activity and activity count of each.
     */
    public static String getInfo() {
        StringBuilder info = new StringBuilder();
        for (ActivityManager.AppTask task : getTasks()) {
            ActivityManager.RecentTaskInfo taskInfo = task.getTaskInfo();
            info.append('[').append(taskInfo.taskId).append(' ')
                    .append(taskInfo.topActivity == null ? null : taskInfo.topActivity.getClassName())
                    .append(' ').append(taskInfo.numActivities).append(']');
        }
        return info.toString();
    }

    /**
     * Brings the app's task before the activity's one to the front; false when there is none.
     */
    public static boolean goBack(Activity activity) {
        for (ActivityManager.AppTask task : getTasks()) {
            ActivityManager.RecentTaskInfo taskInfo = task.getTaskInfo();
            // Skips the activity's own task and any task with no activities; the first remaining
            // task in list order wins.
            if (taskInfo.taskId != activity.getTaskId() && taskInfo.numActivities > 0) {
                task.moveToFront();
                return true;
            }
        }
        return false;
    }

    /**
     * A back key press: a loaded page (loading false) is told of it through the listener, then
     * the back goes to the task before this one, as {@link #goBack(Activity)}.
     */
    public static boolean goBack(Activity activity, boolean fromKey, boolean loading, Listener listener) {
        // Only a key press on a loaded page reaches the listener; goBack runs in every case.
        if (fromKey && !loading && listener != null) {
            listener.clickKey();
        }
        return goBack(activity);
    }

    /**
     * A page of the given class is gone: the app's tasks it left empty leave the recent apps.
     */
    public static void recycleTask(Class<?> pageClass) {
        for (ActivityManager.AppTask task : getTasks()) {
            // Every empty task is removed, whatever pageClass is; pageClass only goes to the log.
            if (task.getTaskInfo().numActivities == 0) {
                Log.d("StackManager", "recycle task " + task.getTaskInfo().taskId + " of " + pageClass.getSimpleName());
                task.finishAndRemoveTask();
            }
        }
    }

    /**
     * Closes every task of the app.
     */
    public static void recycleAll() {
        for (ActivityManager.AppTask task : getTasks()) {
            // This includes the caller's own task.
            task.finishAndRemoveTask();
        }
    }
}
