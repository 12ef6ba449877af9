/*
 * Robolectric tests of favourite bus stops: adding one by long-pressing a search result, listing
 * saved stops on the first tab, and removing them through a confirmation dialog, with checks on
 * the JSON kept by SharedPreference after each step. The store is one JSON object whose
 * "BusService" array holds one object per stop. Tests either seed that text with setStop before
 * start(), so the favourites tab is built from it, or read it back through saved(). Names with
 * double quotes run through these paths to show they are stored and read back unchanged.
 */
package app.sg.busadvanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.sg.busleh.utils.SharedPreference;

import java.time.Clock;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest extends AppTest {

	/**
	 * Parses the whole stored string and returns its "BusService" array; org.json throws on an
	 * empty or non-JSON store, so call this only while at least one stop is expected to be saved.
	 */
	static JSONArray saved() throws Exception {
		return new JSONObject(SharedPreference.getStop(RuntimeEnvironment.getApplication())).getJSONArray("BusService");
	}

	/**
	 * Builds one stored entry as JSON text; org.json escapes any quotes in the names, and every
	 * entry gets the same latitude 1.3 and longitude 103.85.
	 */
	static String entry(String code, String road, String description) throws Exception {
		return new JSONObject().put("BusStopCode", code).put("RoadName", road).put("Description", description)
				.put("Latitude", 1.3).put("Longitude", 103.85).toString();
	}

	/**
	 * Reads the title of the row-th child; an index past the last row gives a null child and so a
	 * NullPointerException.
	 */
	static String title(LinearLayout list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void longPressAddsStopOnce() throws Exception {
		MainActivity activity = start();
		LinearLayout favourites = list(fragment(activity, 0).getView());
		assertEquals(0, favourites.getChildCount());
		LinearLayout strip = tabStrip(activity);
		strip.getChildAt(2).performClick();
		// Searching by the stop code leaves stop 01011 as the first result row.
		View row = list(search(activity, "01011")).getChildAt(0);
		row.performLongClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText name = (EditText) dialog.findViewById(R.id.busStop);
		// The name dialog opens pre-filled with the stop's road name.
		assertEquals("Victoria St", name.getText().toString());
		// The name is edited to one with quotes, so the check below shows the typed text, not the
		// prefill, lands in RoadName.
		name.setText("My \"home\" stop");
		dialog.findViewById(R.id.ok).performClick();
		// The toast still names the stop by its original road name, not by the edited text.
		assertEquals("Victoria St added to favourites", ShadowToast.getTextOfLatestToast());
		assertEquals(1, saved().length());
		assertEquals("01011", saved().getJSONObject(0).getString("BusStopCode"));
		assertEquals("My \"home\" stop", saved().getJSONObject(0).getString("RoadName"));

		// A second long press on a saved stop gives a toast and no new dialog: the latest dialog
		// is still the first one and the store still holds one entry.
		row.performLongClick();
		assertEquals("Victoria St already added to favourites", ShadowToast.getTextOfLatestToast());
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertEquals(1, saved().length());

		// Back on the first tab, the row's title is the stop's description and its second line
		// joins the saved name and the code, as "My "home" stop (01011)".
		strip.getChildAt(0).performClick();
		assertEquals(1, favourites.getChildCount());
		assertEquals("Bugis Stn", title(favourites, 0));
		assertEquals("My \"home\" stop (01011)",
				((TextView) favourites.getChildAt(0).findViewById(R.id.description)).getText().toString());
	}

	@Test
	public void savedStopsAreListedAndRemovedOneByOne() throws Exception {
		serve(Clock.systemUTC());
		// Three stops are seeded before start() so the tab lists them in this order; the second
		// description carries quotes to check the title shows them as stored.
		SharedPreference.setStop(RuntimeEnvironment.getApplication(), "{\"BusService\":["
				+ entry("01011", "Victoria St", "Bugis Stn") + "," + entry("01016", "Beach Rd", "The \"Concourse\"")
				+ "," + entry("01019", "Rochor Rd", "Rochor Ctr") + "]}");
		MainActivity activity = start();
		final LinearLayout list = list(fragment(activity, 0).getView());
		assertEquals(3, list.getChildCount());
		assertEquals("The \"Concourse\"", title(list, 1));
		final LinearLayout services = (LinearLayout) list.getChildAt(0).findViewById(R.id.container);
		// The first row's services container is visible without any click, and waitFor holds until
		// arrival rows are filled in.
		assertEquals(View.VISIBLE, services.getVisibility());
		waitFor(() -> services.getChildCount() > 0);

		// Row 1 is removed twice: after Beach Rd goes, Rochor Rd moves up from index 2 to index 1,
		// so the two passes remove Beach Rd and then Rochor Rd.
		for (String gone : new String[] { "Beach Rd", "Rochor Rd" }) {
			list.getChildAt(1).findViewById(R.id.remove).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
			assertEquals(gone + " removed from favourites", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(1, list.getChildCount());
		assertEquals("Bugis Stn", title(list, 0));
		assertEquals(1, saved().length());
		assertEquals("01011", saved().getJSONObject(0).getString("BusStopCode"));

		// Row 0 is clicked before its remove button; deleting the last stop leaves the store as
		// the empty string, not as an empty array.
		list.getChildAt(0).performClick();
		list.getChildAt(0).findViewById(R.id.remove).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertEquals(0, list.getChildCount());
		assertEquals("", SharedPreference.getStop(activity));
	}

	@Test
	public void rowOpenBeforeAnEarlierRemovalKeepsItsStop() throws Exception {
		// Served with ArrivalsTest.NOON in place of the system clock; the expected "3 bus-stops
		// away" text below is tied to that clock.
		serve(ArrivalsTest.NOON);
		SharedPreference.setStop(RuntimeEnvironment.getApplication(), "{\"BusService\":["
				+ entry("01011", "Victoria St", "Bugis Stn") + "," + entry("01016", "Beach Rd", "The Concourse")
				+ "," + entry("01012", "Victoria St", "Opp Bugis Stn") + "]}");
		final LinearLayout list = list(fragment(start(), 0).getView());
		final LinearLayout first = (LinearLayout) list.getChildAt(0).findViewById(R.id.container);
		final LinearLayout services = (LinearLayout) list.getChildAt(2).findViewById(R.id.container);
		// Row 2 (stop 01012) is opened, and the wait covers row 0 as well, whose arrivals appear
		// without a click.
		list.getChildAt(2).performClick();
		waitFor(() -> first.getChildCount() > 0 && services.getChildCount() > 0);
		list.getChildAt(0).performClick();
		// Removing row 0 moves the open 01012 row from index 2 to index 1.
		list.getChildAt(0).findViewById(R.id.remove).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		// The next-bus button of the row opened before the removal must still use that row's stop,
		// 01012, not the stop that now sits at its old index.
		services.getChildAt(0).findViewById(R.id.nextBus).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.bus_title) != null
				&& ArrivalsTest.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.bus_title).length() > 0);
		assertEquals("Next 10 is about 3 bus-stops away!",
				ArrivalsTest.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.bus_title));
	}

	@Test
	public void deleteKeepsQuotesInNames() throws Exception {
		SharedPreference.setStop(RuntimeEnvironment.getApplication(), "{\"BusService\":["
				+ entry("01011", "Victoria St", "Bugis Stn") + "," + entry("01016", "Say \"hi\"", "The \"Concourse\"")
				+ "]}");
		// The adapter gets an empty row list and a bare layout, so the checks below rest only on
		// what delete(0) writes to the stored JSON.
		BusStopAdapter adapter = new BusStopAdapter(new java.util.ArrayList<>(), RuntimeEnvironment.getApplication(),
				new LinearLayout(RuntimeEnvironment.getApplication()), false, null, 0, "");
		adapter.delete(0);
		assertEquals(1, saved().length());
		// The entry left behind keeps the quotes in both its road name and its description.
		assertEquals("Say \"hi\"", saved().getJSONObject(0).getString("RoadName"));
		assertEquals("The \"Concourse\"", saved().getJSONObject(0).getString("Description"));
	}
}
