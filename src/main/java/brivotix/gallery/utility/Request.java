package brivotix.gallery.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

public class Request {
	/** Deletes the cached thumbnail files in the app's cache folder. */
	public static void clearCache(Context context) {
		File[] files = context.getCacheDir().listFiles();
		if (files == null) return;
		for (File file : files) file.delete();
	}

	/**
	 * The ids of the items that the user has excluded, kept in the app's own preferences as one
	 * comma-separated string.
	 */
	public static class Excluded {
		private static SharedPreferences sPreferences;

		public static ArrayList<Long> getExcluded(Context context) {
			sPreferences = context.getSharedPreferences("excluded", Context.MODE_PRIVATE);
			ArrayList<Long> excluded = new ArrayList<Long>();
			for (String id : TextUtils.split(sPreferences.getString("ids", ""), ","))
				excluded.add(Long.valueOf(id));
			return excluded;
		}

		/** Stores the given list in place of the old one, in the preferences that getExcluded read. */
		public static void commit(ArrayList<Long> excluded) {
			sPreferences.edit().putString("ids", TextUtils.join(",", excluded)).commit();
		}
	}
}
