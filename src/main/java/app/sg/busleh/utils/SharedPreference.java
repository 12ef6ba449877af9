package app.sg.busleh.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the favourite stops as one JSON string, {"BusService":[...]}, or "" when none is saved.
 */
public class SharedPreference {

	static final String PREFS_NAME = "BusStopPrefs";
	static final String STOPS = "BusStops";

	public static String getStop(Context context) {
		return prefs(context).getString(STOPS, "");
	}

	public static void setStop(Context context, String stops) {
		prefs(context).edit().putString(STOPS, stops).apply();
	}

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
