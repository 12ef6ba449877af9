package app.sg.busadvanced;

import android.support.v4.app.Fragment;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts MainActivity as the launcher does. The app keeps single shared fragments and caches in
 * static fields, which outlive one test inside Robolectric's sandbox; they are cleared before each
 * test as a new process would have them.
 */
public abstract class AppTest {

	ActivityController<MainActivity> controller;

	@Before
	public void clearStatics() throws Exception {
		setStatic("app.sg.busleh.map.MapFragment", "mapFrag", null);
		setStatic("app.sg.busleh.map.MapFragment", "markerSelected", false);
		setStatic("app.sg.busleh.map.MapFragment", "onPause", false);
		setStatic("app.sg.busleh.search.SearchFragment", "f", null);
		setStatic("app.sg.busleh.search.FromFragment", "service_no", null);
		setStatic("app.sg.busleh.search.ToFragment", "service_no", null);
	}

	@After
	public void finish() {
		if (controller != null)
			controller.pause().stop().destroy();
	}

	static void setStatic(String className, String name, Object value) throws Exception {
		Field field = Class.forName(className).getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	MainActivity start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return controller.get();
	}

	static Fragment fragment(MainActivity activity, int position) {
		return activity.getSupportFragmentManager().getFragments().get(position);
	}
}
