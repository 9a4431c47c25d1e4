package brivotix.gallery;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings. They are stored in the default shared preferences under the same keys that
 * the Settings screen gives its checkboxes, so a toggle there is read back on the next start.
 */
public class SettingsContainer {
	public static boolean sShowStatusBar;
	public static boolean sAutoRotate;
	public static boolean sBoldStackFrame;
	public static boolean sDynamicBackground;
	public static boolean sCacheThumbnails;
	/** Index into the settings_cat_1_opt_1_values array. */
	public static int sAnimationSpeed;

	private static SharedPreferences sPreferences;

	/** Reads the stored settings; a setting that was never stored keeps its default. */
	public static void load(Context context) {
		sPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		read();
	}

	private static void read() {
		sShowStatusBar = sPreferences.getBoolean("showStatusBar", true);
		sAutoRotate = sPreferences.getBoolean("autoRotate", true);
		sBoldStackFrame = sPreferences.getBoolean("boldStackFrame", false);
		sDynamicBackground = sPreferences.getBoolean("dynamicBackground", true);
		sCacheThumbnails = sPreferences.getBoolean("cacheThumbnails", true);
		sAnimationSpeed = sPreferences.getInt("animationSpeed", 1);
	}

	public static void save() {
		sPreferences.edit().putBoolean("showStatusBar", sShowStatusBar).putBoolean("autoRotate", sAutoRotate)
				.putBoolean("boldStackFrame", sBoldStackFrame).putBoolean("dynamicBackground", sDynamicBackground)
				.putBoolean("cacheThumbnails", sCacheThumbnails).putInt("animationSpeed", sAnimationSpeed).commit();
	}

	/** Puts every setting back to its default and forgets the stored values. */
	public static void reset() {
		sPreferences.edit().clear().commit();
		read();
	}
}
