/*
 * Static helpers over a Context. Two package lookups go through PackageManager and turn
 * NameNotFoundException into false or -1. A locale switch rewrites the resources' configuration,
 * and setLocaleIfChanged runs it only when the locale differs from the default.
 */
package com.ralderel.cafedroid.system;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.ralderel.cafecore.util2.LocaleMatcher;

import java.util.Locale;

/**<p>Utility functions for the context like installed packages or 
 * locale.</p>
 */
public abstract class ContextUtils {
	
	/**
	 * Checks if the passed packageName is installed.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		boolean installed;
		PackageManager packageManager = context.getPackageManager();
		try {
			// The returned info is ignored; only the absence of an exception matters.
			packageManager.getPackageInfo(
		            packageName, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Gets the versionCode of the passed packageName is installed.
	 * 
	 * @return -1 value if it is not installed
	 */
	public static int getVersionCode(Context context, String packageName) {
		int versionCode;
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(
		            packageName, PackageManager.GET_ACTIVITIES);
			// The -1 in the catch below cannot be confused with an installed package's code as
			// long as version codes are non-negative.
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			versionCode = -1;
		}
		return versionCode;
	}

	/**
	 * Change the locale of the context resources to the specified one  
	 */
	public static void setLocale(Context context, Locale locale){
		Resources resources   = context.getResources();
		Configuration config  = resources.getConfiguration();
		// The configuration from getConfiguration is changed in place, and it gets whatever
		// LocaleMatcher.match returns rather than the requested locale itself.
		config.locale         = LocaleMatcher.match(locale);
		
		resources.updateConfiguration(config, null);
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}

	/**
	 * Change the locale of the context resources only if it's different
	 * from the default one
	 * 
	 * @return true if a change was made
	 */
	@SuppressWarnings("javadoc")
	public static boolean setLocaleIfChanged(Context context, Locale locale){
		// Compares with Locale.getDefault(), not with the resources' configuration, and setLocale
		// does not change the default, so any locale other than the default is applied again on
		// every call.
		boolean setLocale = (!Locale.getDefault().equals(locale));
		if (setLocale) {
			setLocale(context, locale);
		}		
		return setLocale;
	}

}
