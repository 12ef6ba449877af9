/*
 * Robolectric tests of the Nearby tab. They cover how its loading dialog is closed by a location
 * fix, a seven-second timeout, a refused permission or disabled providers, and they check the stop
 * list and markers shown for a fix, what marker and map taps do, and the radius query in
 * DatabaseHelper. Fixes go through the LocationManager shadow, and the main looper is idled after
 * opening the tab and after each fix so that posted work has run before the test looks. A test
 * that needs arrivals calls serve first.
 */
package app.sg.busadvanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.sg.busleh.database.DatabaseHelper;
import app.sg.busleh.map.MapFragment;
import app.sg.busleh.map.ResizeAnimation;
import app.sg.busleh.pojo.BusStops;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import java.time.Clock;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NearbyTest extends AppTest {

	/** Starts the app with the location permission as given and opens the Nearby tab. */
	MainActivity openNearby(boolean granted) {
		// The permission has to be granted before start(); without it the activity asks for it
		// instead, as locationRefusedOrOffClosesDialog shows.
		if (granted)
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		MainActivity activity = start();
		LinearLayout strip = tabStrip(activity);
		strip.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Simulates a GPS fix stamped with the current time at the given point, then idles the main
	 * looper so listeners that get it have run.
	 */
	static void fix(MainActivity activity, double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String title(View row) {
		return ((TextView) row.findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void fixListsNearbyStopsAndMarkerAndMapTaps() throws Exception {
		serve(Clock.systemUTC());
		MainActivity activity = openNearby(true);
		// The loading dialog is showing while the tab waits for a fix.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		fix(activity, 1.30000, 103.85000);
		assertFalse(loading.isShowing());
		View view = fragment(activity, 1).getView();
		LinearLayout list = list(view);
		// The fix at 1.3, 103.85 gives 12 nearby rows, the nearest first.
		assertEquals(12, list.getChildCount());
		assertEquals("Bugis Stn", title(list.getChildAt(0)));
		assertEquals("Opp Bugis Stn", title(list.getChildAt(1)));
		MapView map = (MapView) view.findViewById(R.id.map);
		assertEquals(13, map.getChildCount());

		// Tapping a marker narrows the list to that marker's stop and opens its services; once
		// arrivals arrive, the marker title lists the services 7, 10 and 12.
		map.getChildAt(1).performClick();
		assertEquals(1, list.getChildCount());
		final LinearLayout services = (LinearLayout) list.getChildAt(0).findViewById(R.id.container);
		assertEquals(View.VISIBLE, services.getVisibility());
		waitFor(() -> services.getChildCount() > 0);
		assertEquals("Service No. 7,10,12", MapFragment.marker.getTitle());

		// A tap on the map itself, with a marker chosen, brings all 12 rows back.
		map.performClick();
		assertEquals(12, list.getChildCount());

		// opening a row moves the map to that row's stop
		list.getChildAt(1).performClick();
		final LatLng[] target = new LatLng[1];
		map.getMap().setOnMapClickListener(latLng -> target[0] = latLng);
		map.performClick();
		assertEquals(1.30020, target[0].latitude, 1e-9);
		assertEquals(103.85030, target[0].longitude, 1e-9);
	}

	@Test
	public void mapTapWithNoMarkerChosenResizesMap() throws Exception {
		MainActivity activity = openNearby(true);
		fix(activity, 1.30000, 103.85000);
		MapView map = (MapView) fragment(activity, 1).getView().findViewById(R.id.map);
		// With no marker chosen, a map tap starts a ResizeAnimation on the map and leaves all 12
		// rows in the list.
		map.performClick();
		assertTrue(map.getAnimation() instanceof ResizeAnimation);
		assertEquals(12, list(fragment(activity, 1).getView()).getChildCount());
	}

	@Test
	public void noFixInSevenSecondsShowsToast() {
		openNearby(true);
		Dialog loading = ShadowDialog.getLatestDialog();
		// Seven seconds of looper time with no fix closes the dialog and shows the not-found
		// toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertFalse(loading.isShowing());
		assertEquals("Location Not Found...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingBeforeAFixEndsTheWait() {
		MainActivity activity = openNearby(true);
		// The activity is destroyed before any fix; idling past seven seconds and then sending a
		// fix must give no toast at all.
		controller.pause().stop().destroy();
		controller = null;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		fix(activity, 1.30000, 103.85000);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void locationRefusedOrOffClosesDialog() {
		MainActivity activity = openNearby(false);
		Dialog loading = ShadowDialog.getLatestDialog();
		// Without the permission the activity asks for fine location; a denial with request code 1
		// closes the loading dialog.
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
				shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		activity.onRequestPermissionsResult(1, new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
				new int[] { PackageManager.PERMISSION_DENIED });
		assertFalse(loading.isShowing());

		// The second case grants the permission but turns off both GPS and network; asking the map
		// fragment to focus again leaves the new latest dialog closed.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		((MapFragment) fragment(activity, 1)).focus();
		loading = ShadowDialog.getLatestDialog();
		assertFalse(loading.isShowing());
	}

	@Test
	public void stopJustOutsideRadiusIsLeftOut() {
		// Android's distance from the fix to stop 01012's point sets the radius: one metre more
		// takes in two stops, 01012 second, and one metre less leaves only one.
		float[] metres = new float[1];
		Location.distanceBetween(1.30000, 103.85000, 1.30020, 103.85030, metres);
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		List<BusStops> near = db.getLocation(1.30000f, 103.85000f, metres[0] + 1);
		assertEquals(2, near.size());
		assertEquals("01012", near.get(1).getBusStopCode());
		assertEquals(1, db.getLocation(1.30000f, 103.85000f, metres[0] - 1).size());
	}
}
