/*
 * Robolectric tests that drive the Settings screen as a user would and check the results in
 * SettingsContainer's static fields and in stored preferences. Each test opens the launcher
 * activity, taps list items by their title text and presses dialog buttons, idling the main looper
 * after each step so that queued work runs before any assertion. The settings live in shared
 * static fields, so tests set them directly before opening a screen. restart re-runs App.onCreate,
 * which reloads the fields from storage and shows whether a change was saved or only held in
 * memory.
 */
package brivotix.gallery.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import brivotix.gallery.R;
import brivotix.gallery.SettingsContainer;
import brivotix.gallery.app.App;
import brivotix.gallery.utility.Request;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/** Starts the manifest's launcher activity, as the home screen would. */
	private static Settings open() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("brivotix.gallery");
		// Fails if the manifest's launcher is any activity other than Settings.
		assertEquals(Settings.class.getName(), launch.getComponent().getClassName());
		// setup() carries the activity through create, start and resume, so its preference screen
		// and list view exist when it is returned.
		return Robolectric.buildActivity(Settings.class, launch).setup().get();
	}

	/** Taps the item titled titleId in the screen's list, as a finger would, and returns it. */
	private static Preference tap(Settings settings, int titleId) {
		// The root adapter lists each category followed by its items, so index i is also the list
		// view position that gets clicked.
		ListAdapter adapter = settings.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Preference preference = (Preference) adapter.getItem(i);
			if (settings.getString(titleId).equals(preference.getTitle())) {
				settings.getListView().performItemClick(null, i, adapter.getItemId(i));
				// Lets posted work, such as a dialog being shown, run before the caller checks
				// anything.
				shadowOf(Looper.getMainLooper()).idle();
				return preference;
			}
		}
		throw new AssertionError("no item " + settings.getString(titleId));
	}

	private static void answer(int button) {
		// Presses a button of the newest dialog; button is an AlertDialog constant such as
		// BUTTON_POSITIVE.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A new App reading what was stored, as on the next start. */
	private static void restart() {
		((App) RuntimeEnvironment.getApplication()).onCreate();
	}

	@Test public void opensWithFiveCategoriesAndUp() {
		assertTrue(App.PIXEL_DENSITY > 0);
		Settings settings = open();
		PreferenceGroup screen = settings.getPreferenceScreen();
		// The screen has five top-level categories, and the first of them holds two items.
		assertEquals(5, screen.getPreferenceCount());
		assertEquals("General", screen.getPreference(0).getTitle());
		assertEquals("Restore", screen.getPreference(4).getTitle());
		assertEquals(2, ((PreferenceGroup) screen.getPreference(0)).getPreferenceCount());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, settings.getRequestedOrientation());
		// With the stored defaults loaded by App, the status bar stays visible, so the fullscreen
		// flag is clear.
		assertEquals(0, settings.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertTrue((settings.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

		// Pressing the up button must finish the screen.
		shadowOf(settings).clickMenuItem(android.R.id.home);
		assertTrue(settings.isFinishing());
	}

	@Test public void fullScreenAndUnspecifiedOrientationFollowTheSettings() {
		// Set before open(), so the activity sees these values as it is created.
		SettingsContainer.sShowStatusBar = false;
		SettingsContainer.sAutoRotate = false;
		Settings settings = open();
		assertTrue((settings.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, settings.getRequestedOrientation());
	}

	@Test public void animationSpeedDialogStoresOnOkOnly() throws Exception {
		Settings settings = open();
		int speed = SettingsContainer.sAnimationSpeed;
		for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
			// A snapshot of the running threads, so that only threads started by this tap are
			// waited on below.
			ArrayList<Thread> before = new ArrayList<Thread>(Thread.getAllStackTraces().keySet());
			tap(settings, R.string.settings_cat_1_opt_1);
			// The dialog may appear after background work, so the loop polls for up to 10 seconds,
			// idling the main looper on each pass.
			long deadline = System.currentTimeMillis() + 10000;
			while (ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
				assertTrue("no dialog", System.currentTimeMillis() < deadline);
				Thread.sleep(5);
				shadowOf(Looper.getMainLooper()).idle();
			}
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// The message follows the seek bar index: 1 reads "Speed: Normal" and 2 reads "Speed:
			// Fast".
			assertEquals("Speed: Normal", shadowOf(dialog).getMessage());
			((SeekBar) shadowOf(dialog).getView()).setProgress(2);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("Speed: Fast", shadowOf(dialog).getMessage());
			answer(button);
			for (Thread worker : Thread.getAllStackTraces().keySet()) {
				// Only new threads whose class name begins with Settings' name are joined, so the
				// speed check runs after their work is done.
				if (before.contains(worker) || !worker.getClass().getName().startsWith(Settings.class.getName())) continue;
				worker.join(10000);
				assertFalse("worker still waits", worker.isAlive());
			}
			// Cancel leaves the earlier speed in place; OK stores 2.
			assertEquals(button == AlertDialog.BUTTON_POSITIVE ? 2 : speed, SettingsContainer.sAnimationSpeed);
			ShadowAlertDialog.reset();
		}
		restart();
		// 2 survives a reload, so OK wrote it to storage.
		assertEquals(2, SettingsContainer.sAnimationSpeed);
	}

	@Test public void switchesStoreTheirStateAcrossARestart() {
		Settings settings = open();
		boolean autoRotate = SettingsContainer.sAutoRotate, bold = SettingsContainer.sBoldStackFrame, dynamic = SettingsContainer.sDynamicBackground;
		tap(settings, R.string.settings_cat_1_opt_5);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, settings.getRequestedOrientation());
		tap(settings, R.string.settings_cat_2_opt_1);
		tap(settings, R.string.settings_cat_3_opt_1);
		assertEquals(Arrays.asList(!autoRotate, !bold, !dynamic), Arrays.asList(SettingsContainer.sAutoRotate, SettingsContainer.sBoldStackFrame, SettingsContainer.sDynamicBackground));
		// Puts the old values back in memory only, so restart must read the toggled values from
		// storage to pass.
		SettingsContainer.sAutoRotate = autoRotate; SettingsContainer.sBoldStackFrame = bold; SettingsContainer.sDynamicBackground = dynamic;
		restart();
		assertEquals(Arrays.asList(!autoRotate, !bold, !dynamic), Arrays.asList(SettingsContainer.sAutoRotate, SettingsContainer.sBoldStackFrame, SettingsContainer.sDynamicBackground));
	}

	@Test public void cacheThumbnailsTogglesAndEmptiesTheCache() throws Exception {
		File cache = RuntimeEnvironment.getApplication().getCacheDir();
		Settings settings = open();
		boolean cacheThumbnails = SettingsContainer.sCacheThumbnails;
		for (int i = 0; i < 2; i++) {
			// A new file on each pass shows that switching caching either on or off empties the
			// cache folder.
			assertTrue(new File(cache, "thumb" + i + ".jpg").createNewFile());
			tap(settings, R.string.settings_cat_3_opt_4);
			assertEquals(i == 0 ? !cacheThumbnails : cacheThumbnails, SettingsContainer.sCacheThumbnails);
			assertEquals(0, cache.listFiles().length);
		}
	}

	@Test public void restoreIsOfferedOnlyWhileSomethingIsExcluded() {
		// A fresh app has no excluded ids, so Restore is disabled.
		assertFalse(tap(open(), R.string.settings_cat_5_opt_1).isEnabled());
		// Called first because commit writes through the preferences that getExcluded sets up.
		Request.Excluded.getExcluded(RuntimeEnvironment.getApplication());
		Request.Excluded.commit(new ArrayList<Long>(Arrays.asList(3L, 7L)));

		Preference restore = tap(open(), R.string.settings_cat_5_opt_1);
		assertTrue(restore.isEnabled());
		answer(AlertDialog.BUTTON_NEGATIVE);
		// Cancel keeps both ids.
		assertEquals(Arrays.asList(3L, 7L), Request.Excluded.getExcluded(RuntimeEnvironment.getApplication()));

		restore = tap(open(), R.string.settings_cat_5_opt_1);
		answer(AlertDialog.BUTTON_POSITIVE);
		// OK empties the list and disables the item on this screen and on a newly opened one.
		assertFalse(restore.isEnabled());
		assertTrue(Request.Excluded.getExcluded(RuntimeEnvironment.getApplication()).isEmpty());
		assertFalse(tap(open(), R.string.settings_cat_5_opt_1).isEnabled());
	}

	@Test public void resetRestoresEveryDefaultOnYesOnly() {
		Settings settings = open();
		// Turns bold stack frame on (its default is off) and stores speed 0, so that a reset has
		// values to undo.
		tap(settings, R.string.settings_cat_2_opt_1);
		SettingsContainer.sAnimationSpeed = 0;
		SettingsContainer.save();
		tap(settings, R.string.settings_cat_5_opt_2);
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(SettingsContainer.sBoldStackFrame);
		assertFalse(settings.isFinishing());

		tap(settings, R.string.settings_cat_5_opt_2);
		answer(AlertDialog.BUTTON_POSITIVE);
		// Yes closes the screen and brings back the defaults of false and 1, and they hold after a
		// reload.
		assertTrue(settings.isFinishing());
		assertFalse(SettingsContainer.sBoldStackFrame);
		assertEquals(1, SettingsContainer.sAnimationSpeed);
		restart();
		assertFalse(SettingsContainer.sBoldStackFrame);
		assertEquals(1, SettingsContainer.sAnimationSpeed);
	}
}
