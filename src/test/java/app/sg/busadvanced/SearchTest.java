/*
 * Robolectric tests of the Search tab. A stop code shows that one stop, text lists stops whose
 * name or road holds it, a service number opens a pager with one tab per direction listing the
 * route's stops in order, and blank input leaves the previous results untouched. titles and tabs
 * read row titles and tab labels in view order.
 */
package app.sg.busadvanced;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.sg.busleh.search.FromFragment;
import app.sg.busleh.search.ToFragment;

import java.time.Clock;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTest {

	/**
	 * Collects each row's title in child order, so a list compares equal only when both content
	 * and order match.
	 */
	static List<String> titles(LinearLayout list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
		return titles;
	}

	/**
	 * The tabs view's first child is the strip of tab labels, which is read here left to right.
	 */
	static List<String> tabs(View search) {
		ViewGroup strip = (ViewGroup) ((ViewGroup) search.findViewById(R.id.tabs)).getChildAt(0);
		List<String> tabs = new ArrayList<String>();
		for (int i = 0; i < strip.getChildCount(); i++)
			tabs.add(((TextView) strip.getChildAt(i)).getText().toString());
		return tabs;
	}

	@Test
	public void stopCodeShowsThatStop() {
		View view = search(start(), "01016");
		assertEquals(List.of("The Concourse"), titles(list(view)));
	}

	@Test
	public void textListsStopsWhoseNameOrRoadHoldsIt() {
		MainActivity activity = start();
		// Both results hold the search text; the rows come in the order listed, the stop first and
		// then the stop opposite it.
		assertEquals(List.of("The Concourse", "Opp The Concourse"), titles(list(search(activity, "Concourse"))));
		assertEquals(List.of("Rochor Ctr", "Opp Rochor Ctr"), titles(list(search(activity, "Rochor"))));
	}

	@Test
	public void twoDirectionServiceOpensATabPerDirection() throws Exception {
		// serve is needed because opening a stop further down fetches its arrivals.
		serve(Clock.systemUTC());
		MainActivity activity = start();
		final View view = search(activity, "10");
		assertEquals(View.VISIBLE, view.findViewById(R.id.pager).getVisibility());
		// Service 10 runs both ways, giving two tabs named for each terminus: the first page lists
		// Queen St Ter to Stadium Stn, the second lists the way back.
		assertEquals(List.of("TO Stadium Stn", "TO Queen St Ter"), tabs(view));
		final List<Fragment> pages = fragment(activity, 2).getChildFragmentManager().getFragments();
		// waitFor holds until both child pages exist and each has rows, before their classes and
		// titles are checked.
		waitFor(() -> pages.size() == 2 && list(pages.get(0).getView()).getChildCount() > 0
				&& list(pages.get(1).getView()).getChildCount() > 0);
		assertEquals(FromFragment.class, pages.get(0).getClass());
		assertEquals(ToFragment.class, pages.get(1).getClass());
		assertEquals(List.of("Queen St Ter", "Bugis Stn", "Raffles Hosp", "Blk 1 Mkt", "The Concourse", "Stadium Stn"),
				titles(list(pages.get(0).getView())));
		assertEquals(List.of("Stadium Stn", "Opp The Concourse", "Opp Blk 1 Mkt", "Opp Rochor Ctr", "Opp Bugis Stn",
				"Queen St Ter"), titles(list(pages.get(1).getView())));

		// Bugis Stn is also called at by 7 and 12; its arrivals here show service 10 alone
		final LinearLayout services = (LinearLayout) list(pages.get(0).getView()).getChildAt(1)
				.findViewById(R.id.container);
		((View) services.getParent()).performClick();
		// The row was opened by clicking the container's parent, the row view, and one service row
		// appears in it.
		waitFor(() -> services.getChildCount() > 0);
		assertEquals(1, services.getChildCount());
		assertEquals("10", ((TextView) services.getChildAt(0).findViewById(R.id.busServiceNo)).getText().toString());
	}

	@Test
	public void oneDirectionLoopServiceOpensOneTab() throws Exception {
		MainActivity activity = start();
		View view = search(activity, "12");
		// Service 12 is a loop, so there is one tab and one pager page, with Queen St Ter both
		// first and last in its list.
		assertEquals(List.of("Queen St Ter"), tabs(view));
		assertEquals(1, ((ViewPager) view.findViewById(R.id.pager)).getAdapter().getCount());
		final List<Fragment> pages = fragment(activity, 2).getChildFragmentManager().getFragments();
		waitFor(() -> list(pages.get(0).getView()).getChildCount() > 0);
		assertEquals(List.of("Queen St Ter", "Bugis Stn", "Rochor Ctr", "Sultan Plaza", "Bras Basah Cplx",
				"Queen St Ter"), titles(list(pages.get(0).getView())));
	}

	@Test
	public void blankInputDoesNothing() {
		MainActivity activity = start();
		View view = search(activity, "Bugis");
		// A query of spaces alone keeps the Bugis results and leaves the pager hidden.
		search(activity, "   ");
		assertEquals(List.of("Bugis Stn", "Opp Bugis Stn"), titles(list(view)));
		assertEquals(View.GONE, view.findViewById(R.id.pager).getVisibility());
	}
}
