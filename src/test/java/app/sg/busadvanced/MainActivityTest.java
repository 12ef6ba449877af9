/*
 * Checks that the main screen starts with three tabs labelled Favourites, Nearby and Search,
 * backed in that order by the favourites, map and search fragments. It then checks that a tab
 * click moves the pager and selects the tab, and that after a change to landscape the same
 * activity instance and tab strip still drive the pager.
 */
package app.sg.busadvanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.sg.busleh.favourite.FavouriteFragment;
import app.sg.busleh.map.MapFragment;
import app.sg.busleh.search.SearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

	@Test
	public void startsWithThreeTabs() {
		MainActivity activity = start();
		LinearLayout strip = tabStrip(activity);
		assertEquals(3, strip.getChildCount());
		assertEquals("Favourites", ((TextView) strip.getChildAt(0)).getText().toString());
		assertEquals("Nearby", ((TextView) strip.getChildAt(1)).getText().toString());
		assertEquals("Search", ((TextView) strip.getChildAt(2)).getText().toString());
		assertTrue(activity.getActionBar().isShowing());
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertTrue(fragment(activity, 0) instanceof FavouriteFragment);
		assertTrue(fragment(activity, 1) instanceof MapFragment);
		assertTrue(fragment(activity, 2) instanceof SearchFragment);
		// Clicking the third tab moves the pager to page 2 and marks that tab selected.
		strip.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertTrue(strip.getChildAt(2).isSelected());
		// The configuration is copied with only its orientation changed; assertSame shows the
		// controller still holds the same activity, so the tab strip fetched earlier is still the
		// live one.
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		assertSame(activity, controller.get());
		strip.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
	}
}
