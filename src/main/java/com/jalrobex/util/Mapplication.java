/*
 * Keeps a process-wide registry of open activities, mirroring each add and remove into
 * ActivityManager's stack so both stay in step. getInstance lazily creates the single shared
 * object, and exit or closeAllActivity ask every tracked activity to finish.
 */
package com.jalrobex.util;

import android.app.Activity;
import android.app.Application;

import com.jalrobex.activity.common.ActivityManager;

import java.util.LinkedList;
import java.util.List;

public class Mapplication extends Application {

        private List<Activity> activityList = new LinkedList<Activity>();
        private static  Mapplication instance;
        private Mapplication(){}
        /**
         * Created on the first call and reused afterwards, so every caller shares the same list.
         */
        public static  Mapplication getInstance(){
                if(null == instance){
                        instance = new Mapplication();
                }
                return instance;
        }
        public void addActivity(Activity activity){
                activityList.add(activity);
                ActivityManager.getScreenManager().pushActivity(activity);
        }
        public void removeActivity(Activity activity){
                activityList.remove(activity);
                ActivityManager.getScreenManager().popActivity(activity);
        }

        public void exit() {
                exit(true);
        }


        /**
         * The flag is not read; both overloads only finish every tracked activity, which leaves the
         * list when it is destroyed.
         */
        public void exit(boolean isForce){
                for (Activity activity : activityList) {
                        if(null != activity)activity.finish();
                }
        }

	/*
	 * 关闭所有页面
	 */
        public  void closeAllActivity() {
                // Null entries are skipped; finishing does not remove an entry here, so removal
                // depends on the activity later calling removeActivity.
                for (Activity activity : activityList) {
                        if(null != activity)activity.finish();
                }
        }

}
