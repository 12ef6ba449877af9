/*
 * Robolectric tests of the arrival display in stop rows, run against the local arrival server that
 * serve starts, plus direct checks of BusStopAdapter's minute logic and DatabaseHelper.getRoute.
 * Most tests go through open, which searches a stop code, taps the first result and waits for its
 * service rows. NOON, or an offset from it, fixes the server's clock so the sample buses stand
 * where the assertions expect. Poll runs are counted through the action bar.
 */
package app.sg.busadvanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.sg.busleh.database.DatabaseHelper;
import app.sg.busleh.pojo.BusRoutes;
import app.sg.busleh.pojo.BusType;
import app.sg.busleh.utils.CommonUtilites;

import com.android.volley.NetworkDispatcher;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.time.Clock;
import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArrivalsTest extends AppTest {

	/** A Wednesday at 12:03 in Singapore, when the sample buses stand where the tests say. */
	static final Clock NOON = Clock.fixed(ZonedDateTime.of(2026, 12, 16, 12, 3, 0, 0,
			ZoneId.of("Asia/Singapore")).toInstant(), ZoneId.of("UTC"));

	/** Searches the stop code, taps its row and waits for its service rows. */
	LinearLayout open(String stopCode) throws Exception {
		// Takes the first search result. Its R.id.container holds the service rows, and its parent
		// is the row that is tapped.
		final LinearLayout services = (LinearLayout) list(search(start(), stopCode))
				.getChildAt(0).findViewById(R.id.container);
		((View) services.getParent()).performClick();
		// Service rows arrive asynchronously from the server, so the looper runs until at least
		// one is present.
		waitFor(() -> services.getChildCount() > 0);
		return services;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void stopRowShowsItsServicesSorted() throws Exception {
		serve(Clock.systemUTC());
		LinearLayout services = open("01011");
		List<String> numbers = new ArrayList<String>();
		for (int i = 0; i < services.getChildCount(); i++) {
			numbers.add(text(services.getChildAt(i), R.id.busServiceNo));
			// A time reads either "Arr" or a whole number of minutes followed by " Min".
			assertTrue(text(services.getChildAt(i), R.id.time).matches("Arr|\\d+ Min"));
		}
		// The expected order is numeric, 7, 10, 12, rather than the string order "10", "12", "7".
		assertEquals(List.of("7", "10", "12"), numbers);

		// the refresh icon refetches, spinning until the answer; the poll refetches within a minute
		View row = (View) services.getParent();
		final ImageView refresh = (ImageView) row.findViewById(R.id.load);
		// Counts Volley's NetworkDispatcher threads before the refresh. The count being unchanged
		// afterwards shows the refresh reuses the existing queue.
		long dispatchers = Thread.getAllStackTraces().keySet().stream().filter(NetworkDispatcher.class::isInstance).count();
		refresh.performClick();
		// The spin animation is set on the tap and cleared when the answer arrives.
		assertNotEquals(null, refresh.getAnimation());
		waitFor(() -> refresh.getAnimation() == null);
		assertEquals(dispatchers, Thread.getAllStackTraces().keySet().stream().filter(NetworkDispatcher.class::isInstance).count());
		server.stop();
		// With the server stopped, advancing the looper 60 s lets a poll run, and its failed
		// request produces the toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		waitFor(() -> "No Internet connection...".equals(ShadowToast.getTextOfLatestToast()));

		// A second tap collapses the row and removes its service views.
		row.performClick();
		assertEquals(View.GONE, services.getVisibility());
		assertEquals(0, services.getChildCount());
	}

	/** Counts the poll's runs in the next 29 s, less than its period, by the action bar each run hides. */
	int pollRuns() {
		int runs = 0;
		for (long end = SystemClock.uptimeMillis() + 29_000; SystemClock.uptimeMillis() < end;) {
			// The bar is shown before each 50 ms step, so any hide seen afterwards was caused by a
			// poll run in that step.
			controller.get().show();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (!controller.get().getActionBar().isShowing())
				runs++;
		}
		return runs;
	}

	@Test
	public void reopenedRowPollsOnceAndRestsWhilePaused() throws Exception {
		serve(Clock.systemUTC());
		final LinearLayout services = open("01011");
		View row = (View) services.getParent();
		row.performClick();
		// A real pause between closing and reopening. The counts below then show that reopening
		// leaves one poll running, not two.
		Thread.sleep(1500);
		row.performClick();
		waitFor(() -> services.getChildCount() > 0);
		// the first run follows the wall clock: count from halfway between two runs
		do {
			controller.get().show();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		} while (controller.get().getActionBar().isShowing());
		// Moves to halfway between runs, so the 29 s window catches exactly one run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEquals(1, pollRuns());
		controller.pause();
		// While the activity is paused there are no runs. After resume, polling starts again.
		assertEquals(0, pollRuns());
		controller.resume();
		assertEquals(1, pollRuns());
	}

	@Test
	public void serviceNotRunningShowsNotOperating() throws Exception {
		// NOON moved back 9 hours is 03:03 on the server's clock, when service 12e shows as not
		// operating.
		serve(Clock.offset(NOON, Duration.ofHours(-9)));
		LinearLayout services = open("01012");
		assertEquals("10", text(services.getChildAt(0), R.id.busServiceNo));
		assertEquals("12e", text(services.getChildAt(1), R.id.busServiceNo));
		// In a service that is not running, a message is the first child of busServiceContainer.
		LinearLayout message = (LinearLayout) services.getChildAt(1).findViewById(R.id.busServiceContainer);
		assertEquals("Not Operating Now", ((TextView) message.getChildAt(0)).getText().toString());
	}

	@Test
	public void busWithPositionShowsRouteAndShares() throws Exception {
		serve(NOON);
		LinearLayout services = open("01012");
		services.getChildAt(0).findViewById(R.id.nextBus).performClick();
		// Waits both for the dialog and for its title, because the title is filled in after the
		// dialog opens.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.bus_title) != null
				&& text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.bus_title).length() > 0);
		Dialog route = ShadowDialog.getLatestDialog();
		assertEquals("Next 10 is about 3 bus-stops away!", text(route.getWindow().getDecorView(), R.id.bus_title));
		// Cancel shares the route as an image through a chooser intent. The saved file must be
		// non-empty.
		route.findViewById(R.id.cancel).performClick();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Uri png = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(new File(png.getPath()).length() > 0);

		// with no storage to write to, the route dialog comes back and nothing is shared
		services.getChildAt(0).findViewById(R.id.nextBus).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.bus_title) != null
				&& text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.bus_title).length() > 0);
		route = ShadowDialog.getLatestDialog();
		// The file and its folder are deleted before the tap, so writing the image fails.
		new File(png.getPath()).delete();
		new File(png.getPath()).getParentFile().delete();
		route.findViewById(R.id.cancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the failure the dialog is still open and no activity has been started.
		assertTrue(route.isShowing());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void busWithoutPositionShowsErrorDialog() throws Exception {
		serve(NOON);
		LinearLayout services = open("01019");
		assertEquals("7", text(services.getChildAt(0), R.id.busServiceNo));
		services.getChildAt(0).findViewById(R.id.nextBus).performClick();
		// The error dialog has an ok button but no bus_title, which tells it apart from the route
		// dialog.
		assertNotEquals(null, ShadowDialog.getLatestDialog().findViewById(R.id.ok));
		assertEquals(null, ShadowDialog.getLatestDialog().findViewById(R.id.bus_title));
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void serverUnreachableOrFailingStopsSpinner() throws Exception {
		serve(NOON);
		// Stopped before the first request, so the connection is refused.
		server.stop();
		View row = list(search(start(), "01011")).getChildAt(0);
		row.performClick();
		final ImageView refresh = (ImageView) row.findViewById(R.id.load);
		waitFor(() -> "No Internet connection...".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, refresh.getAnimation());

		HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		failing.createContext("/", exchange -> {
			// A length of -1 sends the 500 status with no body.
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		failing.start();
		// Ends with "?" like the default setting, so the query parameters can be appended.
		CommonUtilites.BusArrival = "http://127.0.0.1:" + failing.getAddress().getPort() + "/?";
		refresh.performClick();
		assertNotEquals(null, refresh.getAnimation());
		waitFor(() -> refresh.getAnimation() == null);
		failing.stop(0);
	}

	@Test
	public void minutesAndTheirText() throws Exception {
		BusStopAdapter adapter = new BusStopAdapter(new ArrayList<>(), start(), new LinearLayout(controller.get()),
				false, null, 2, "");
		assertEquals(4, adapter.calculateMin(1_000_320_000L, 1_000_000_000L));
		assertEquals(-1, adapter.calculateMin(1_000_000_000L, 1_000_050_000L));
		// Arrival times are written in the same local-time pattern at GMT+8, which addBus then
		// reads.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		TextView time = new TextView(controller.get()), visit = new TextView(controller.get());
		ImageView wab = new ImageView(controller.get());
		wab.setVisibility(View.GONE);
		View load = new View(controller.get());
		// A time 630 000 ms ahead, 10.5 minutes, shows "9 Min". A visit of "2" reads "2nd Visit",
		// and "Seats Available" gives the green load.
		adapter.addBus(time, visit, wab, load, new BusType(format.format(new Date(System.currentTimeMillis() + 630_000)),
				0, 0, "2", "Seats Available", ""));
		assertEquals("9 Min", time.getText().toString());
		assertEquals("2nd Visit", visit.getText().toString());
		assertEquals(View.GONE, wab.getVisibility());
		assertEquals(R.drawable.green, shadowOf(load.getBackground()).getCreatedFromResId());
		// A time 60 000 ms ahead shows "Arr". "WAB" makes the icon visible, and "Standing
		// Available" gives yellow.
		adapter.addBus(time, visit, wab, load, new BusType(format.format(new Date(System.currentTimeMillis() + 60_000)),
				0, 0, "1", "Standing Available", "WAB"));
		assertEquals("Arr", time.getText().toString());
		assertEquals(View.VISIBLE, wab.getVisibility());
		assertEquals(R.drawable.yellow, shadowOf(load.getBackground()).getCreatedFromResId());
	}

	@Test
	public void routeRunsFromTheBusToTheAskedVisit() {
		// Opens the database built from the assets directly, with no activity.
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		// loop service 12 calls at 01022 first and last; a bus at 01011 is 4 stops from its return
		List<BusRoutes> route = db.getRoute("12", "01022", "2", 1.30000, 103.85000, "01022");
		// The route runs from the 01011 row up to the row before service 12's second call at
		// 01022.
		assertEquals(4, route.size());
		assertEquals("01011", route.get(0).getBusStopCode());
		assertEquals("01021", route.get(3).getBusStopCode());
		// With a visit of 1, the end is index 0, the first call at 01022, which comes before the
		// bus, so the slice is empty.
		assertEquals(0, db.getRoute("12", "01022", "1", 1.30000, 103.85000, "01022").size());
	}
}
