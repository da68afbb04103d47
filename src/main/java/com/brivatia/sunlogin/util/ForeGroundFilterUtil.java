/*
 * Decides whether a foreground package name should be ignored. A name is filtered when it contains
 * launcher, home, systemui or ui, or when it equals the last accepted name. Each accepted name is
 * remembered in shared static state.
 */
package com.brivatia.sunlogin.util;

import android.text.TextUtils;

/**
 * <p>Type		: ForeGroundFilterUtil</p>
 * <p> Description	:前进程名称的过滤器</p>
 */
public class ForeGroundFilterUtil {

	/**前进程名称的首次过滤 */
	private static String PACKAGE_NAME_FILTER_BRAND = "com.";
	/**前进程名称过滤:launcher */
	private static final String PACKAGE_NAME_FILTER_LAUNCH = "launcher";
	private static final String PACKAGE_NAME_FILTER_LAUNCH_2 = "home";
	private static final String PACKAGE_NAME_FILTER_LAUNCH_3 = "systemui";
	private static final String PACKAGE_NAME_FILTER_LAUNCH_4 = "ui";
	/**上一次检测的package*/
	private static String lastPackageName;
	
	static {
		PACKAGE_NAME_FILTER_BRAND = PACKAGE_NAME_FILTER_BRAND + BrandUtils.BRAND().toLowerCase();
	}
	
	public static boolean filterPackage(String packageName) {
		boolean result = filter(packageName);
		if (result) {
			return true;
		} else {
			// Only names that pass are recorded, so a repeated name is reported once until a
			// different name passes.
			lastPackageName = packageName;
		}
		return false;
	}
	
	private static boolean filter(String packageName) {
		// packageName must not be null, since contains is called on it.
		return packageName.contains(PACKAGE_NAME_FILTER_LAUNCH) ||
				packageName.contains(PACKAGE_NAME_FILTER_LAUNCH_2) ||
				packageName.contains(PACKAGE_NAME_FILTER_LAUNCH_3) ||
				packageName.contains(PACKAGE_NAME_FILTER_LAUNCH_4) ||
				TextUtils.equals(lastPackageName, packageName);
	}
}
