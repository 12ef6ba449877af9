package app.sg.busleh.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows its text as a toast as soon as it is made.
 */
public class CustomToast {

	public static final int LENGTH_LONG = Toast.LENGTH_LONG;

	public CustomToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}
