package app.sg.busadvanced;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.sg.busleh.utils.CommonUtilites;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Clock;
import java.util.concurrent.Callable;

import stubs.ArrivalServer;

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
	ArrivalServer server;

	@Before
	public void clearStatics() throws Exception {
		setStatic("app.sg.busleh.map.MapFragment", "mapFrag", null);
		setStatic("app.sg.busleh.map.MapFragment", "markerSelected", false);
		setStatic("app.sg.busleh.map.MapFragment", "onPause", false);
		setStatic("app.sg.busleh.search.SearchFragment", "f", null);
		setStatic("app.sg.busleh.search.FromFragment", "service_no", null);
		setStatic("app.sg.busleh.search.ToFragment", "service_no", null);
		setStatic("app.sg.busadvanced.BusStopAdapter", "req", null);
	}

	@After
	public void finish() {
		if (controller != null)
			controller.pause().stop().destroy();
		if (server != null)
			server.stop();
	}

	/** Starts the bus-arrival stand-in on a free port and points the app's setting at it. */
	void serve(Clock clock) throws Exception {
		server = new ArrivalServer(Paths.get("src/main/assets"), 0, clock);
		CommonUtilites.BusArrival = server.url();
	}

	/** Runs the main looper, as the device would, until the condition holds (10 s at most). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(50);
		}
		assertTrue("timed out", condition.call());
	}

	/** Types into the Search tab and presses its search button; returns the tab's view. */
	static View search(MainActivity activity, String text) {
		View view = fragment(activity, 2).getView();
		((EditText) view.findViewById(R.id.searchEdit)).setText(text);
		view.findViewById(R.id.search).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	/** The row of tab views in MainActivity's PagerSlidingTabStrips, one per page. */
	static LinearLayout tabStrip(MainActivity activity) {
		return (LinearLayout) ((android.view.ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
	}

	static LinearLayout list(View fragmentView) {
		return (LinearLayout) fragmentView.findViewById(R.id.listView);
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
