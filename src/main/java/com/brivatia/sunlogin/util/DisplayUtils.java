/*
 * Works out display geometry: the rotation in degrees, the real screen size in pixels, and a
 * target size built from the screen size, the CodecParamUtil settings and the low-traffic
 * preference. getDisplaySize is the entry point for the target size. It gets pixel dimensions from
 * getScreenSize, then either returns a forced size unchanged or passes the screen size to
 * getOptimizeSize. getOptimizeSize divides the size by a factor chosen from the resolution, the
 * quality and the traffic mode, then rounds it down to a multiple of 8. The dp/px helpers and
 * getColor read resources through ContextHolder's context.
 */
package com.brivatia.sunlogin.util;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.brivatia.sunlogin.bean.PlainRect;
import com.brivatia.sunlogin.util.codec.CodecParamUtil;
import com.brivatia.sunlogin.util.skin.SkinManagerUtils;

import java.lang.reflect.Method;

public class DisplayUtils {

	/**
	 * 功能: 获取屏幕旋转的角度:0,90,180,270
	 * 方法名:getDisplayRotation
	 * 
	 * @param context
	 * @return int
	 */
	public static int getDisplayRotation(Context context) {
		// With no context the rotation is reported as 0 rather than failing.
		if (context == null) {
			return 0;
		}

		int rotation = 0;

		int rotateWay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

		// Maps the Surface rotation constant to degrees; any value other than the 90, 180 and 270
		// constants, including ROTATION_0, yields 0.
		switch (rotateWay) {
		case Surface.ROTATION_90:
			rotation = 90;
			break;
		case Surface.ROTATION_180:
			rotation = 180;
			break;
		case Surface.ROTATION_270:
			rotation = 270;
			break;
		default:
			rotation = 0;
			break;
		}

		return rotation;
	}

	public static Point getDisplaySize(final Context context) {
		// Low-traffic mode applies only when the stored flag is set and the device is not on
		// Wi-Fi.
		boolean lowTraffic = SPUtils.getBoolean("is_low_traffic", false, context)
				&& !NetWorkUtil.isUsingWifi(context);
		Point cmdSize = CodecParamUtil.getParamSize(context);
		int quality = CodecParamUtil.getQuality(context);
		boolean forceSize = CodecParamUtil.isForceSize(context);
		// A forced size is used only when both of its dimensions are positive and forcing is on;
		// otherwise the screen size is optimized.
		if (cmdSize.x > 0 && cmdSize.y > 0 && forceSize) {
			Point screenSize = getScreenSize(context);
			if (PlainRect.isInside(cmdSize, new PlainRect(0, 0, screenSize.x, screenSize.y))) {
				// The forced size is turned to match the screen's orientation: for 1920x1080 on a
				// 1080x2340 portrait screen the orientations differ, so width and height are
				// swapped to give 1080x1920.
				boolean isLandscape = cmdSize.x > cmdSize.y;
				if (isLandscape == (screenSize.x > screenSize.y)) {
					return getCustomDisplaySize(cmdSize.x, cmdSize.y, quality, lowTraffic, forceSize);
				} else {
					return getCustomDisplaySize(cmdSize.y, cmdSize.x, quality, lowTraffic, forceSize);
				}
			}

			// A forced size that does not fit inside the screen falls back to the full screen
			// size.
			return getCustomDisplaySize(screenSize.x, screenSize.y, quality, lowTraffic, forceSize);
		}
		Point screenSize = getScreenSize(context);
		if (screenSize != null) {
			return getOptimizeSize(screenSize.x, screenSize.y, quality, lowTraffic);
		}
		// Reached only when getScreenSize returns null, that is with no context or when the
		// reflective call fails.
		return new Point(360, 640);
	}

	private static Point getCustomDisplaySize(int width, int height, int quality, boolean isLowTraffic, boolean forceSize) {
		// With forceSize set, the size is returned exactly as given, with no scaling or rounding.
		if(forceSize) {
			return new Point(width, height);
		}
		return getOptimizeSize(width, height, quality, isLowTraffic);
	}

	private static Point getOptimizeSize(int width, int height, int quality, boolean isLowTraffic) {
		// Both sides are first made even, and the divisibility flags are computed on these even
		// values so that the chosen divisor leaves whole numbers.
		int w = width / 2 * 2;
		int h = height / 2 * 2;
		boolean is12Times = (w % 12 == 0) && (h % 12 == 0);
		boolean is8Times = (w % 8 == 0) && (h % 8 == 0);
		boolean is6Times = (w % 6 == 0) && (h % 6 == 0);
		boolean isDividableByFour = (w % 4 == 0) && (h % 4 == 0);

		int min = Math.min(w, h);

		// The shorter side picks the tier, and within each tier low-traffic mode or a lower
		// quality allows larger divisors. Example: 1080x2340 at quality 0 falls in the 720 tier;
		// both sides divide by 6, so it becomes 360x780, and the final rounding gives 360x776.
		if (min >= 2160) {
			if (isLowTraffic || quality == 0) {
				if (is12Times) {
					w = w / 6;
					h = h / 6;
				} else if (is8Times) {
					w = w / 4;
					h = h / 4;
				} else if (is6Times) {
					w = w / 3;
					h = h / 3;
				} else if (isDividableByFour) {
					w = w / 2;
					h = h / 2;
				}
			} else if (quality == 1) {
				if (is8Times) {
					w = w / 4;
					h = h / 4;
				} else if (is6Times) {
					w = w / 3;
					h = h / 3;
				} else if (isDividableByFour) {
					w = w / 2;
					h = h / 2;
				}
			} else {
				if (is6Times) {
					w = w / 3;
					h = h / 3;
				} else if (isDividableByFour) {
					w = w / 2;
					h = h / 2;
				}
			}
		} else if (min >= 1440) {
			if (isLowTraffic || quality == 0) {
				if (is8Times) {
					w = w / 4;
					h = h / 4;
				} else if (is6Times) {
					w = w / 3;
					h = h / 3;
				} else if (isDividableByFour) {
					w = w / 2;
					h = h / 2;
				}
			} else if (quality == 1) {
				if (is6Times) {
					w = w / 3;
					h = h / 3;
				} else if (isDividableByFour) {
					w = w / 2;
					h = h / 2;
				}
			} else {
				if (isDividableByFour) {
					w = w / 2;
					h = h / 2;
				}
			}
		} else if (min >= 720) {
			// In this tier and the one below, quality values other than 0 and 1 leave the size
			// undivided.
			if (isLowTraffic || quality == 0) {
				if (is6Times) {
					w = w / 3;
					h = h / 3;
				} else if (isDividableByFour) {
					w = w / 2;
					h = h / 2;
				}
			} else if (quality == 1) {
				if (isDividableByFour) {
					w = w / 2;
					h = h / 2;
				} else if (is6Times) {
					w = w / 3;
					h = h / 3;
				}
			}
		} else {
			if (isLowTraffic || quality == 0) {
				if (isDividableByFour) {
					w = w / 2;
					h = h / 2;
				}
			} else if (quality == 1) {
				if (isDividableByFour) {
					w = w / 2;
					h = h / 2;
				}
			}
		}

		// Both sides are rounded down to a multiple of 8, so the result can be slightly smaller
		// than the divided size.
		w = w / 8 * 8;
		h = h / 8 * 8;

		return new Point(w, h);
	}

	public static Point getScreenSize(Context context) {
		Point screenSize = null;
		if (context != null) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			// getRealMetrics is called through reflection, so the size includes areas covered by
			// system bars; any failure is printed and leaves the result null.
			try {
				Class<?> c = Class.forName("android.view.Display");
				Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
				method.invoke(display, dm);
				screenSize = new Point(dm.widthPixels, dm.heightPixels);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return screenSize;
	}

	public static int dp2px(float dp) {
		float density;
		try {
			density = ContextHolder.getContext().getResources().getDisplayMetrics().density;
		} catch (Exception e) {
			return (int) dp;
		}
		// Adds 0.5 before truncating so the result rounds to the nearest pixel, e.g. 10dp at
		// density 2.75 gives 28; if the context lookup throws, the dp value is returned
		// unconverted.
		return (int) (dp * density + 0.5f);
	}

	public static int px2dp(float px) {
		float density;
		try {
			density = ContextHolder.getContext().getResources().getDisplayMetrics().density;
		} catch (Exception e) {
			return (int) px;
		}
		// Uses the same rounding in reverse; if the lookup throws, the pixel value is returned as
		// is.
		return (int) (px / density + 0.5f);
	}

	public static int getColor(int id) {
		return ContextHolder.getContext().getResources().getColor(id);
	}

	public static boolean isDarkSkin() {
		// True only when the current skin name is exactly "game".
		return TextUtils.equals(SkinManagerUtils.getSkin(), "game");
	}
}
