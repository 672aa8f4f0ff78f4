/*
 * Starts an activity by calling the system activity manager's hidden start method through
 * reflection, so the caller gets back the integer start result; when that is not possible it falls
 * back to Context.startActivity. The framework classes are looked up once, when the class is
 * initialised. The constructor then fetches the manager instance through getDefault and picks one
 * of two method signatures by SDK level. isAvailable reports whether both lookups worked, and
 * startActivityViaManager builds an argument list to fit whichever signature was found.
 */
package org.lansaza.lib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import org.lansaza.lib.AppLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActivityManagerProxy {

    /**
     * Codes compared against the value returned by startActivityViaManager; LauncherProxyHelper
     * checks only START_RESULT_4.
     */
    public static final int START_RESULT_0 = 0;
    public static final int START_RESULT_1 = 1;
    public static final int START_RESULT_2 = 2;
    public static final int START_RESULT_3 = 3;
    public static final int START_RESULT_4 = 4;

    public static final int START_RESULT_NEG1 = -1;
    public static final int START_RESULT_NEG2 = -2;
    public static final int START_RESULT_NEG3 = -3;
    public static final int START_RESULT_NEG4 = -4;
    public static final int START_RESULT_NEG5 = -5;
    public static final int START_RESULT_NEG6 = -6;

    private static final String TAG = AppLog.tagFor(ActivityManagerProxy.class);

    /**
     * Result of the static getDefault call; it stays null if invoking it failed, which makes
     * isAvailable false.
     */
    private Object activityManager;
	/**
	 * Set to either startActivity or startActivityWithFeature, depending on the SDK level; null
	 * when getMethodOrNull found neither.
	 */
	private Method startActivityMethod;

	@SuppressLint("PrivateApi")
	private static Class loadClass(String name) {
		try {
			// A missing class gives null instead of an exception, so the static fields below can
			// be null on releases without these classes.
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	private static Method getMethodOrNull(Class clazz, String method, Class<?>... args) {
		try {
			// getMethod finds only public methods, inherited ones included; a miss is logged and
			// turned into null.
			return clazz.getMethod(method, args);
		} catch (NoSuchMethodException e) {
			AppLog.warn(TAG, "Method NOT FOUND " + method + "@" + clazz.getSimpleName() + ": " + e.getMessage());
			return null;
		}
	}

    /**
     * Both lookups run once per process, when the class is first used.
     */
    private static final Class<?> ACTIVITY_MANAGER_NATIVE_CLASS = loadClass("android.app.ActivityManagerNative");
    private static final Class<?> ACTIVITY_MANAGER_INTERFACE_CLASS = loadClass("android.app.IActivityManager");

	public ActivityManagerProxy() {

        Class activityManagerNativeClass = ACTIVITY_MANAGER_NATIVE_CLASS;

		Method getDefaultMethod = getMethodOrNull(activityManagerNativeClass, "getDefault");

        try {
            // getDefault is static, so the receiver passed to invoke is ignored; passing the Class
            // object is enough.
            activityManager = getDefaultMethod.invoke(activityManagerNativeClass);
        } catch (IllegalAccessException | InvocationTargetException e) {
            AppLog.warnWithCause(TAG, "Unable to get sActivityManagerNative", e);
        }

		// Up to API 29 (Q) startActivity is used; later releases use startActivityWithFeature,
		// which takes one more String.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
			startActivityMethod = getMethodOrNull(ACTIVITY_MANAGER_INTERFACE_CLASS, "startActivity",
				loadClass("android.app.IApplicationThread"),
				String.class,
				Intent.class,
				String.class,
				IBinder.class,
				String.class,
				int.class,
				int.class,
				loadClass("android.app.ProfilerInfo"),
				Bundle.class
			);
		} else {
			startActivityMethod = getMethodOrNull(ACTIVITY_MANAGER_INTERFACE_CLASS, "startActivityWithFeature",
				loadClass("android.app.IApplicationThread"),
				String.class,
				String.class,
				Intent.class,
				String.class,
				IBinder.class,
				String.class,
				int.class,
				int.class,
				loadClass("android.app.ProfilerInfo"),
				Bundle.class
			);
		}
	}

    /**
     * Callers check this first to choose between reading a start result and a plain start.
     */
    public boolean isAvailable() {
        return activityManager != null && startActivityMethod != null;
    }

    /**
     * The argument list matches whichever signature was resolved. Any failure falls back
     * to a normal start and 0 is returned, so the caller sees no result code.
     */
    public int startActivityViaManager(Intent intent, Context context) {
		// If any of the three is null, the method goes straight to context.startActivity and
		// returns 0.
		if (activityManager != null && startActivityMethod != null && intent != null) {
			try {
				// Arguments follow the startActivity signature used up to API 29
				List<Object> args = new ArrayList<>(Arrays.asList(
					null,
					context.getPackageName(),
					intent,
					intent.getType(),
					null,
					null,
					0,
					0,
					null,
					null
				));
				if (startActivityMethod.getParameterTypes().length == 11) {
					// startActivityWithFeature takes its feature id after the calling package
					args.add(2, null);
				}
				// On success the result goes back directly and no plain start follows, so the
				// activity is not started twice; any exception falls through to the plain start
				// below.
				return (Integer) startActivityMethod.invoke(activityManager, args.toArray());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reached both when reflection is unusable and after a failed invoke.
		context.startActivity(intent);

        return 0;
    }

}
