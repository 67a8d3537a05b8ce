/*
 * Starts activities for a base activity, either from a ready intent or from a class name resolved
 * against the app package. Both paths first call LifecycleHelper.prepare and then post a
 * StartActivityTask for the base activity, so the activity is started by that task and not here. A
 * named class that is not an Activity is instead instantiated and its runIntent methods are called
 * with the base activity.
 */
package com.JalroVik;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {

	/**
	 * Calls prepare before post, as the named path does, and passes the intent as given with no
	 * extra flags.
	 */
	public static void launchIntent(final Activity baseActivity, final Intent intent) {
		LifecycleHelper.prepare();
		LifecycleHelper.post(baseActivity, new StartActivityTask(baseActivity, intent));
	}
	
    /**
     * Resolves the name relative to the app package, so "Player" in package com.JalroVik becomes
     * com.JalroVik.Player.
     */
    public static void launchNamedActivity(final Activity baseActivity, String activityName, final String intentLabel) {
        final String activityClass = baseActivity.getPackageName() + "." + activityName;
        try {
        	final Class<Activity> activityClassType = Activity.class;
            final Class<?> activityClassObj = Class.forName(activityClass);
            // Activity subclasses are started through an intent; any other class is treated as a
            // helper with runIntent methods.
            if (activityClassType.isAssignableFrom(activityClassObj)) {
            	final Intent launchIntent = new Intent(baseActivity,
            			activityClassObj);
                // FLAG_ACTIVITY_CLEAR_TOP: if the target activity already runs in the task, the
                // activities above it are closed and it receives this intent instead of a new copy
                // being stacked.
                launchIntent
                        .addFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                LifecycleHelper.prepare();
                LifecycleHelper.post(baseActivity, new StartActivityTask(baseActivity, launchIntent));
            } else {
            	// Needs an accessible no-argument constructor; otherwise InstantiationException or
            	// IllegalAccessException is logged below.
            	final Object activityInstance = activityClassObj.newInstance();
            	
            	Method[] activityMethods = activityClassObj.getDeclaredMethods();
            	// Each declared method named runIntent is invoked with the base activity; an
            	// exception thrown inside one is caught and dropped, and the loop goes on.
            	for (Method method : activityMethods) {
            		if (method.getName().equals("runIntent"))
            			try {
            				method.invoke(activityInstance, baseActivity);
            			}
            			catch (InvocationTargetException ite) {}
                }
            }
        } catch (ClassNotFoundException e) {
            // Example: name "Player" in package com.JalroVik with label "play" logs "Unknown class
            // 'com.JalroVik.Player' for 'play' activity."
            final String notFoundMsg = "Unknown class '" + activityClass
                    + "' for '" + intentLabel + "' activity.";
            Log.e("ActivityLauncher", notFoundMsg, e);
        } catch (InstantiationException e) {
            Log.e("ActivityLauncher", "Cannot instantiate class '" + activityClass
                    + "' for '" + intentLabel + "' activity.", e);
        } catch (IllegalAccessException e) {
            Log.e("ActivityLauncher", "Cannot access constructor of class '" + activityClass
                    + "' for '" + intentLabel + "' activity.", e);
        }
    }
}
