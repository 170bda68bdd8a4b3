/*
 * Tracks open activities in one static stack behind a lazily created singleton. addActivity pushes
 * an activity; finishActivity removes it and finishes it unless it is already finishing.
 */
package learn.com.gaosi.util;

import android.app.Activity;

import java.util.Stack;

/**
 * 保存打开的Activity，栈顶是最后打开的页面
 */
public class ActivityCollector {

    /**
     * The stack is static, so every caller shares it whether or not it goes through the singleton.
     */
    public static Stack<Activity> activityStack = new Stack<Activity>();

    private static ActivityCollector instance;

    private ActivityCollector() {
    }

    public static ActivityCollector getAppManager() {
        if (instance == null) {
            instance = new ActivityCollector();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 移出栈并结束该Activity（已在结束中的不再重复finish）
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
