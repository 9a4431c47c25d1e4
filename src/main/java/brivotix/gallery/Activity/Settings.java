/*
 * Builds the settings screen in code as five preference categories, and each checkbox or click
 * handler writes a static field of SettingsContainer. Dialogs that choose a value run off the UI
 * thread. Changer starts its own thread, whose run calls getSeekResult. That method posts an
 * AlertDialog to the UI thread and polls a flag every 10 ms until OK, Cancel or dismissal sets it,
 * then the value goes to onResult. getPickersResult does the same with two number pickers behind
 * the Picker interface, built by PickerV11 on API 11+ or PickerV5 by reflection. The blocking
 * helpers must not run on the UI thread: button clicks arrive there, so the wait would never end.
 */
package brivotix.gallery.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import brivotix.gallery.R;
import brivotix.gallery.SettingsContainer;
import brivotix.gallery.app.App;
import brivotix.gallery.utility.Request;

@SuppressLint("NewApi")
public class Settings extends PreferenceActivity {
	/**
	 * API 11 and above expose a public NumberPicker; older releases only have an internal class
	 * with the same role, which PickerV5 reaches by reflection.
	 */
	private static final String PICKER_CLASS = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) ? "android.widget.NumberPicker" : "com.android.internal.widget.NumberPicker";

	/**
	 * Side padding in dp for the two-picker dialog, scaled by App.PIXEL_DENSITY in
	 * getPickersResult; at density 2 on API 11+ this gives 32 * 2 = 64 px on each side.
	 */
	private static final int DIALOG_PADDING = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) ? 32 : 16;

	@SuppressLint("WrongConstant")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window flag is added before super.onCreate and before any preferences are built, so
		// the screen starts without the status bar when the setting hides it.
		if(!SettingsContainer.sShowStatusBar){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		super.onCreate(savedInstanceState);
		// SENSOR lets the device turn the screen freely; UNSPECIFIED leaves the choice to the
		// system default.
		if (SettingsContainer.sAutoRotate)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		// getActionBar exists only from API 11, so the up arrow is enabled only there;
		// onOptionsItemSelected handles its tap.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		// The screen is built in code rather than inflated, so every preference below exists only
		// while this activity lives.
		setPreferenceScreen(getPreferenceManager().createPreferenceScreen(this));
		
		// Each category is added to the screen before any preference is added to it, so the
		// category is already attached to the preference manager when its children join.
		PreferenceCategory category1 = new PreferenceCategory(this); category1.setTitle(R.string.settings_cat_1); getPreferenceScreen().addPreference(category1);
		PreferenceCategory category2 = new PreferenceCategory(this); category2.setTitle(R.string.settings_cat_2); getPreferenceScreen().addPreference(category2);
		PreferenceCategory category3 = new PreferenceCategory(this); category3.setTitle(R.string.settings_cat_3); getPreferenceScreen().addPreference(category3);
		PreferenceCategory category4 = new PreferenceCategory(this); category4.setTitle(R.string.settings_cat_4); getPreferenceScreen().addPreference(category4);
		PreferenceCategory category5 = new PreferenceCategory(this); category5.setTitle(R.string.settings_cat_5); getPreferenceScreen().addPreference(category5);
		
		final Preference animationSpeed = new Preference(this); category1.addPreference(animationSpeed); animationSpeed.setTitle(R.string.settings_cat_1_opt_1); animationSpeed.setSummary(R.string.settings_cat_1_opt_1a);
		animationSpeed.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override public boolean onPreferenceClick(Preference preference) {
				// Changer starts its own thread in its constructor, so this click handler returns
				// at once. The stored value is the index of the chosen entry in the string array.
				// onResult runs on that worker thread and only after OK, and it is the only
				// handler here that calls SettingsContainer.save.
				new Changer(R.string.settings_cat_1_opt_1, R.string.settings_cat_1_opt_1b, getResources().getStringArray(R.array.settings_cat_1_opt_1_values), SettingsContainer.sAnimationSpeed) {
					@Override public void onResult(int value) {
						SettingsContainer.sAnimationSpeed = value;
						SettingsContainer.save();
					}
				};
				return true;
			}
		});
		final CheckBoxPreference autoRotate = new CheckBoxPreference(this); category1.addPreference(autoRotate); autoRotate.setTitle(R.string.settings_cat_1_opt_5); autoRotate.setSummary(R.string.settings_cat_1_opt_5a);
		// setChecked seeds the box from SettingsContainer, so the static field decides what the
		// box shows when the screen opens.
		autoRotate.setKey("autoRotate"); autoRotate.setChecked(SettingsContainer.sAutoRotate);
		autoRotate.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			// Returning true accepts the change so the box toggles, and the new orientation rule
			// applies at once, without reopening the screen.
			@Override public boolean onPreferenceChange(Preference preference, Object newValue) {
				SettingsContainer.sAutoRotate = (Boolean)newValue;
				if (SettingsContainer.sAutoRotate)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				else
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				return true;
			}
		});

		final CheckBoxPreference boldStackFrame = new CheckBoxPreference(this); category2.addPreference(boldStackFrame); boldStackFrame.setTitle(R.string.settings_cat_2_opt_1); boldStackFrame.setSummary(R.string.settings_cat_2_opt_1a);
		boldStackFrame.setKey("boldStackFrame"); boldStackFrame.setChecked(SettingsContainer.sBoldStackFrame);
		boldStackFrame.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Only the static field changes here; nothing is saved in this handler.
				SettingsContainer.sBoldStackFrame = (Boolean)newValue;
				return true;
			}
		});

		final CheckBoxPreference dynamicBackground = new CheckBoxPreference(this); category3.addPreference(dynamicBackground); dynamicBackground.setTitle(R.string.settings_cat_3_opt_1); dynamicBackground.setSummary(R.string.settings_cat_3_opt_1a);
		dynamicBackground.setKey("dynamicBackground"); dynamicBackground.setChecked(SettingsContainer.sDynamicBackground);
		dynamicBackground.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override public boolean onPreferenceChange(Preference preference, Object newValue) {
				SettingsContainer.sDynamicBackground = (Boolean)newValue;
				return true;
			}
		});

		
		final CheckBoxPreference cacheThumbnails = new CheckBoxPreference(this); category3.addPreference(cacheThumbnails); cacheThumbnails.setTitle(R.string.settings_cat_3_opt_4); cacheThumbnails.setSummary(R.string.settings_cat_3_opt_4a);
		cacheThumbnails.setKey("cacheThumbnails"); cacheThumbnails.setChecked(SettingsContainer.sCacheThumbnails);
		cacheThumbnails.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Switching thumbnail caching either way empties Request's cache right away, on
				// the UI thread, before the change is accepted.
				SettingsContainer.sCacheThumbnails = (Boolean)newValue;
				Request.clearCache(Settings.this);
				return true;
			}
		});
		
		final Preference restore_image = new Preference(this); category5.addPreference(restore_image); restore_image.setTitle(R.string.settings_cat_5_opt_1); restore_image.setSummary(R.string.settings_cat_5_opt_1a);
		// Enabled only while the excluded list holds at least one entry; this is checked once,
		// when the screen is built.
		restore_image.setEnabled(Request.Excluded.getExcluded(this).size() > 0);
		restore_image.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override public boolean onPreferenceClick(Preference preference) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(Settings.this);
				alertDialog.setTitle(preference.getTitle());
				alertDialog.setMessage(R.string.settings_dialog_restore);
				alertDialog.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int id) {
						// Committing an empty list leaves nothing excluded, so the option is
						// disabled because there is nothing left to restore.
						Request.Excluded.commit(new ArrayList<Long>());
						preference.setEnabled(false);
						return;
					}
				});
				alertDialog.setNegativeButton(R.string.button_no, null);
				alertDialog.create().show();
				return true;
			}
		});
		
		final Preference reset = new Preference(this); category5.addPreference(reset); reset.setTitle(R.string.settings_cat_5_opt_2); reset.setSummary(R.string.settings_cat_5_opt_2a);
		reset.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override public boolean onPreferenceClick(Preference preference) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(Settings.this);
				alertDialog.setTitle(preference.getTitle());
				alertDialog.setMessage(R.string.settings_dialog_reset);
				alertDialog.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int id) {
						// After the reset the activity closes, so the checkboxes built from the
						// old field values are not left on screen.
						SettingsContainer.reset();
						finish();
						return;
					}
				});
				alertDialog.setNegativeButton(R.string.button_no, null);
				alertDialog.create().show();
				return true;
			}
		});
	}
	
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar's up arrow closes this screen, and the item is still passed to the
		// superclass afterwards.
		case android.R.id.home:
			finish();
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Returns the chosen slider position as an index into values, or -1 after Cancel or dismissal.
	 * The caller's thread blocks until the user answers. current is clamped into range first: with
	 * 4 values, 7 becomes 3 and -2 becomes 0. An empty values array leaves current at -1, and
	 * values[-1] then throws.
	 */
	private int getSeekResult(int titleId, int textId, String[] values, int current) {
		// The flag is written by listeners on the UI thread and read by the waiting worker;
		// AtomicBoolean makes the flip and the earlier write to result visible across threads.
		// result stays -1 on every path except OK.
		final AtomicBoolean ready = new AtomicBoolean();
		final int[] result = new int[]{-1};
		
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(titleId);
		final String valueString = getString(textId) + ": ";
		if (current < 0) current = 0;
		if (current >= values.length) current = values.length - 1;
		alertDialog.setMessage(valueString + values[current]);
		final SeekBar seekBar = new SeekBar(this);
		// With max = length - 1, every progress value from 0 to max is a valid index into values,
		// so the listener below never reads outside the array.
		seekBar.setMax(values.length - 1);
		seekBar.setProgress(current);
		// 20 dp on each side and 10 dp below, converted to pixels with the app's density.
		seekBar.setPadding((int)(20f * App.PIXEL_DENSITY), 0, (int)(20f * App.PIXEL_DENSITY), (int)(10f * App.PIXEL_DENSITY));
		alertDialog.setView(seekBar);
		alertDialog.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int id) {
				result[0] = seekBar.getProgress();
				ready.set(true);
				return;
			}
		});
		alertDialog.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int id) {
				ready.set(true);
				return;
			}
		});
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override public void onCancel(DialogInterface dialog) {
				ready.set(true);
				return;
			}
		});
		
		// The dialog is created and shown on the UI thread. The change listener needs the created
		// dialog so it can rewrite the message while the slider moves, for example showing "Speed:
		// fast".
		runOnUiThread(new Runnable() {
			public void run() {
				final AlertDialog dialog = alertDialog.create();
				
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						dialog.setMessage(valueString + values[progress]);
					}
					@Override public void onStartTrackingTouch(SeekBar seekBar) {
					}
					@Override public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});
				dialog.show();
			}
		});
		
		// Block the calling worker thread until the dialog is answered; the sleep keeps the wait
		// from spinning a core.
		while (!ready.get()) try {
			Thread.sleep(10);
		} catch (Exception e) {
		}
		
		// ready was set after result[0] was written, so the value read here is the one stored at
		// OK time.
		return result[0];
	}
	
	/**
	 * Two-column version of getSeekResult that returns {value1, value2} from two number pickers,
	 * or {-1, -1} after Cancel or dismissal. Like getSeekResult, it blocks the calling thread and
	 * must run off the UI thread.
	 */
	@SuppressLint({ "WrongConstant", "ResourceType" })
	private int[] getPickersResult(int titleId, int textId1, int textId2, int min1, int max1, int value1, int min2, int max2, int value2) {
		final AtomicBoolean ready = new AtomicBoolean();
		final int[] result = new int[]{-1, -1};
		
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(titleId);
		
		// Width 0 with weight 1 gives each label half the row, so each label sits over one picker
		// column.
		TextView t1 = new TextView(this); t1.setText(textId1); t1.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1)); t1.setGravity(Gravity.CENTER_HORIZONTAL); t1.setTextAppearance(this, android.R.style.TextAppearance);
		TextView t2 = new TextView(this); t2.setText(textId2); t2.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1)); t2.setGravity(Gravity.CENTER_HORIZONTAL); t2.setTextAppearance(this, android.R.style.TextAppearance);
		LinearLayout l = new LinearLayout(this); l.setOrientation(LinearLayout.HORIZONTAL); l.addView(t1); l.addView(t2);

		l.setPadding(0, (int)(8f * App.PIXEL_DENSITY), 0, (int)(8f * App.PIXEL_DENSITY)); l.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// make waits for the UI thread to construct the picker, so picker1 is ready before its
		// range and value are set.
		final Picker picker1;
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.HONEYCOMB) picker1= PickerV11.make(this);
        else 				        							picker1= PickerV5.make(this);
        // The range is set before the value, so the starting value falls inside the picker's
        // bounds.
        picker1.setRange(min1, max1); picker1.setValue(value1); picker1.getView().setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		
		final Picker picker2;
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.HONEYCOMB) picker2= PickerV11.make(this);
        else 				        							picker2= PickerV5.make(this);
        picker2.setRange(min2, max2); picker2.setValue(value2); picker2.getView().setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		
        // Each picker sits in a FrameLayout of width 0 and weight 1, so the two columns split the
        // row evenly under the two labels.
        FrameLayout l1 = new FrameLayout(this); l1.addView(picker1.getView()); l1.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        FrameLayout l2 = new FrameLayout(this); l2.addView(picker2.getView()); l2.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout l3 = new LinearLayout(this); l3.setOrientation(LinearLayout.HORIZONTAL); l3.addView(l1); l3.addView(l2);
        l3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        l3.setPadding(0, (int)(8f * App.PIXEL_DENSITY), 0, (int)(8f * App.PIXEL_DENSITY));
        
        // Labels stack above pickers, and the side padding from DIALOG_PADDING wraps both rows.
        LinearLayout l4 = new LinearLayout(this); l4.setOrientation(LinearLayout.VERTICAL); l4.addView(l); l4.addView(l3);
		l4.setPadding((int)(DIALOG_PADDING * App.PIXEL_DENSITY), 0, (int)(DIALOG_PADDING * App.PIXEL_DENSITY), 0);
		
		alertDialog.setView(l4);
		alertDialog.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int id) {
				result[0] = picker1.getValue();
				result[1] = picker2.getValue();
				ready.set(true);
				return;
			}
		});
		alertDialog.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int id) {
				ready.set(true);
				return;
			}
		});
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override public void onCancel(DialogInterface dialog) {
				ready.set(true);
				return;
			}
		});
		
		// No change listener is needed here, since both picker values are read only when OK is
		// pressed.
		runOnUiThread(new Runnable() {
			public void run() {
				alertDialog.create().show();
				return;
			}
		});

		while (!ready.get()) try {
			Thread.sleep(10);
		} catch (Exception e) {
		}
		
		return result;
	}

	/**
	 * Worker thread for the one-slider dialog. It starts itself in its constructor, runs
	 * getSeekResult off the UI thread, and calls onResult only when a value of 0 or more comes
	 * back, so a cancel changes nothing.
	 */
	private abstract class Changer extends Thread {
		private final int mTitleId;
		private final int mTextId;
		private final String[] mValues;
		private final int mCurrent;
		public Changer(int titleId, int textId, String[] values, int current) {
			mTitleId = titleId;
			mTextId = textId;
			mValues = values;
			mCurrent = current;
			start();
		}
		public void run() {
			int value = getSeekResult(mTitleId, mTextId, mValues, mCurrent);
			if (value > -1) onResult(value);
		}
		public abstract void onResult(int value);
	}

	/**
	 * Two-value counterpart of Changer. It calls onResult only when both values are 0 or more, so
	 * a cancel, or a PickerV5 read that fails with -1, changes nothing.
	 */
	private abstract class DoubleChanger extends Thread {
		private final int mTitleId;
		private final int mTextId1;
		private final int mTextId2;
		private final int mMin1;
		private final int mMax1;
		private final int mValue1;
		private final int mMin2;
		private final int mMax2;
		private final int mValue2;
		public DoubleChanger(int titleId, int textId1, int textId2, int min1, int max1, int value1, int min2, int max2, int value2) {
			mTitleId = titleId;
			mTextId1 = textId1;
			mTextId2 = textId2;
			mMin1 = min1;
			mMax1 = max1;
			mValue1 = value1;
			mMin2 = min2;
			mMax2 = max2;
			mValue2 = value2;
			start();
		}
		public void run() {
			int[] value = getPickersResult(mTitleId, mTextId1, mTextId2, mMin1, mMax1, mValue1, mMin2, mMax2, mValue2);
			if ((value[0] > -1) && (value[1] > -1)) onResult(value[0], value[1]);
		}
		public abstract void onResult(int value1, int value2);
	}
	
	/**
	 * Common face for both picker kinds, so getPickersResult can set a range and value, read the
	 * value and place the view without knowing the API level.
	 */
	private interface Picker {
		public void setRange(int min, int max);
		public void setValue(int value);
		public int getValue();
		public ViewGroup getView();
	}

	/**
	 * Pre-API-11 picker that creates the class named by PICKER_CLASS through reflection and drives
	 * it by method names looked up at runtime.
	 */
	private static class PickerV5 implements Picker {
		private ViewGroup mPicker;
		
		/**
		 * Construction is posted to the UI thread while the caller polls every 10 ms; the caller
		 * is the worker thread inside getPickersResult.
		 */
		public static Picker make(final Context context) {
			final Picker[] result = new Picker[1];
			final AtomicBoolean prepared = new AtomicBoolean();
			((Activity)context).runOnUiThread(new Runnable() {
				public void run() {
					result[0] = new PickerV5(context);
					prepared.set(true);
					return;
				}
			});
			while (!prepared.get()) try {
				Thread.sleep(10);
			} catch (Exception e) {
			}
			return result[0];
		}
		
		private PickerV5(Context context) {
			try {
				// Any failure here, such as the class or constructor not being found, is swallowed
				// and leaves mPicker unset.
				Constructor<?> c = Class.forName(PICKER_CLASS).getConstructor(Context.class);
				c.setAccessible(true);
				mPicker = (ViewGroup)c.newInstance(context);
			} catch (Exception e) {
			}
		}

		/**
		 * Both methods look up setRange and setCurrent on the picker's runtime class at each call,
		 * and any exception is ignored.
		 */
		public void setRange(int min, int max) { try { mPicker.getClass().getMethod("setRange", new Class<?>[]{int.class, int.class}).invoke(mPicker, min, max); } catch (Exception e) {} }
		public void setValue(int value) { try { mPicker.getClass().getMethod("setCurrent", new Class<?>[]{int.class}).invoke(mPicker, value); } catch (Exception e) {} }
		public int getValue() {
			int value = -1;
			// Stays -1 when the reflective call fails, and DoubleChanger treats -1 as a cancelled
			// answer.
			try { value = (Integer)mPicker.getClass().getMethod("getCurrent").invoke(mPicker); } catch (Exception e) {}
			return value;
		}
		public ViewGroup getView() { return mPicker; }
	}
	
	/**
	 * API 11+ picker that subclasses the public NumberPicker; its inherited setValue and getValue
	 * already satisfy the Picker interface.
	 */
	@SuppressLint("NewApi")
	private static class PickerV11 extends NumberPicker implements Picker {
		/**
		 * Same wait as PickerV5.make: the view is built on the UI thread while the worker polls
		 * every 10 ms.
		 */
		public static Picker make(final Context context) {
			final Picker[] result = new Picker[1];
			final AtomicBoolean prepared = new AtomicBoolean();
			((Activity)context).runOnUiThread(new Runnable() {
				public void run() {
					result[0] = new PickerV11(context);
					prepared.set(true);
					return;
				}
			});
			while (!prepared.get()) try {
				Thread.sleep(10);
			} catch (Exception e) {
			}
			return result[0];
		}
		
		@SuppressLint("WrongConstant")
		private PickerV11(Context context) {
			super(context);
			// Blocking descendant focus keeps the picker's inner text field from taking focus when
			// the dialog opens.
			setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		}

		/**
		 * The minimum is set before the maximum, and the value is set after both in
		 * getPickersResult, so it lands within the range.
		 */
		public void setRange(int min, int max) { setMinValue(min); setMaxValue(max); }
		public ViewGroup getView() { return this; }
	}
}
