package brivotix.gallery.app;

import android.app.Application;

import brivotix.gallery.SettingsContainer;

public class App extends Application {
	/**
	 * The display's density, for turning dp into pixels: 2.0 means 20 dp is 40 px.
	 */
	public static float PIXEL_DENSITY = 1f;

	@Override
	public void onCreate() {
		super.onCreate();
		PIXEL_DENSITY = getResources().getDisplayMetrics().density;
		SettingsContainer.load(this);
	}
}
