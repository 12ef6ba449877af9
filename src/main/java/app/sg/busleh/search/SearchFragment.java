/*
 * Runs the search screen: text submitted by the keyboard search key or the search button goes to
 * actionDo, which asks DatabaseHelper what the text is. A stop code or any other non-service text
 * fills the list with matching stops, while a service number hides the list and shows a tabbed
 * pager with one or two direction pages. The inner pager adapter reads the fragment's serviceno,
 * pageSize and title fields when it builds pages and titles, so actionDo sets them before
 * attaching a new adapter. newInstance hands out one shared instance.
 */
package app.sg.busleh.search;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.sg.busadvanced.BusStopAdapter;
import app.sg.busadvanced.MainActivity;
import app.sg.busadvanced.R;
import app.sg.busleh.database.DatabaseHelper;
import app.sg.busleh.pojo.BusStops;
import app.sg.busleh.tabs.PagerSlidingTabStrips;

import java.util.List;

public class SearchFragment extends Fragment {

	EditText edit;
	/**
	 * Empty means no service pager is shown; stop searches reset it so that the next service
	 * search rebuilds the pager even for the same number.
	 */
	String serviceno = "";
	LinearLayout listView;
	BusStopAdapter busStopAdapter;
	int pageSize;
	/**
	 * Replaced by the getServiceOrigin result, whose length decides whether the pager has one page
	 * or two.
	 */
	String[] title = new String[2];
	private static final String ARG_POSITION = "position";
	private ViewPager viewPager;

	private PagerSlidingTabStrips tabs;
	private TabPagerAdapter tabPagerAdapter;
	private int position;
	private static SearchFragment f;

	/**
	 * The first call creates the shared instance; later calls return the same object with its
	 * arguments replaced by the new position.
	 */
	public static SearchFragment newInstance(int position) {
		if (f == null)
			f = new SearchFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_search, null);
		listView = (LinearLayout) view.findViewById(R.id.listView);
		edit = (EditText) view.findViewById(R.id.searchEdit);
		edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView arg0, int action,
										  KeyEvent arg2) {
				// Blank text returns true so the key press is consumed and nothing runs; other
				// actions and a completed search return false.
				if (action == EditorInfo.IME_ACTION_SEARCH) {
					if (edit.getText().toString().trim().equals("")) {
						return true;
					} else {
						InputMethodManager in = (InputMethodManager) getActivity()
								.getSystemService(Activity.INPUT_METHOD_SERVICE);
						in.hideSoftInputFromWindow(edit.getWindowToken(), 0);
						actionDo(edit.getText().toString());
					}
				}
				return false;
			}
		});
		view.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String ed = edit.getText().toString();
				if (!ed.trim().equals("")) {
					InputMethodManager in = (InputMethodManager) getActivity()
							.getSystemService(Activity.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(edit.getWindowToken(), 0);
					actionDo(ed);
				}
			}
		});
		ScrollView scrollView = (ScrollView) view.findViewById(R.id.scrollView);
		// Unlike the direction pages, nothing is caught here, so the host activity must be a
		// MainActivity.
		scrollView.getViewTreeObserver().addOnScrollChangedListener(
				new ViewTreeObserver.OnScrollChangedListener() {

					@Override
					public void onScrollChanged() {
						((MainActivity) getActivity()).show();
					}
				});
		tabs = (PagerSlidingTabStrips) view.findViewById(R.id.tabs);
		viewPager = (ViewPager) view.findViewById(R.id.pager);
		return view;
	}

	@Override
	public void onPause() {
		if (busStopAdapter != null)
			busStopAdapter.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (busStopAdapter != null)
			busStopAdapter.onResume();
	}

	public void actionDo(String ed) {
		DatabaseHelper dh = new DatabaseHelper(getActivity());
		// isBusStop is tried first, so text that is both a stop code and a service number is
		// treated as a stop.
		if (dh.isBusStop(ed)) {
			serviceno = "";
			viewPager.setVisibility(View.GONE);
			tabs.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			List<BusStops> nearest = dh.getBusstop(ed);
			dh.close();
			Log.i("count", nearest.size() + "");
			busStopAdapter = new BusStopAdapter(nearest, getActivity(), listView, false, null,
					2, "");
		} else if (!dh.isServiceNo(ed)) {
			serviceno = "";
			viewPager.setVisibility(View.GONE);
			tabs.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// Text that is neither a stop code nor a service number is used for a free search over
			// bus stops.
			List<BusStops> nearest = dh.searchBusStop(ed);
			dh.close();
			Log.i("count", nearest.size() + "");
			busStopAdapter = new BusStopAdapter(nearest, getActivity(),
					listView, false, null, 2, "");
		} else {
			title = dh.getServiceOrigin(ed);
			dh.close();
			// One origin gives a single page titled with it; any other length gives two pages.
			if (title.length == 1) {
				// Searching the service already shown leaves the pager and its pages untouched.
				if (!serviceno.equals(ed)) {
					pageSize = 1;
					serviceno = ed;
					listView.setVisibility(View.GONE);
					viewPager.setVisibility(View.VISIBLE);
					tabs.setVisibility(View.VISIBLE);
					Log.i("service no 122", serviceno);
					// The child fragment manager keeps the direction pages nested under this
					// fragment rather than the activity.
					tabPagerAdapter = new TabPagerAdapter(getChildFragmentManager());
					viewPager.setAdapter(tabPagerAdapter);
					tabs.setViewPager(viewPager);
					viewPager.setCurrentItem(0);
				}
			} else {
				if (!serviceno.equals(ed)) {
					serviceno = ed;
					pageSize = 2;
					listView.setVisibility(View.GONE);
					viewPager.setVisibility(View.VISIBLE);
					tabs.setVisibility(View.VISIBLE);
					Log.i("service no 122", serviceno);
					tabPagerAdapter = new TabPagerAdapter(
							getChildFragmentManager());
					viewPager.setAdapter(tabPagerAdapter);
					tabs.setViewPager(viewPager);
					viewPager.setCurrentItem(0);
				}
			}
		}
	}

	/**
	 * The {@link android.support.v4.view.PagerAdapter} holding one page per service direction.
	 */
	public class TabPagerAdapter extends FragmentStatePagerAdapter {
		boolean invisible;

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);

		}

		/**
		 * With two pages the titles cross over: for title {"A", "B"}, page 0 reads "TO B" and page
		 * 1 "TO A". A single page shows title[0] without the prefix.
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			if (pageSize == 2) {
				return (position == 0) ? "TO " + title[1] : "TO " + title[0];
			} else {
				return title[0];
			}
		}

		/**
		 * serviceno is read when the page is built; page 0 is a FromFragment with direction 1, and
		 * any later index a ToFragment with direction index + 1, such as 2.
		 */
		@Override
		public Fragment getItem(int index) {
			Log.i("service no ", serviceno);
			Bundle bundle = new Bundle();
			bundle.putString("serviceno", serviceno);
			bundle.putInt("direction", index + 1);
			Fragment fragment;
			if (index == 0) {
				fragment = new FromFragment();
				fragment.setArguments(bundle);
			} else {
				fragment = new ToFragment();
				fragment.setArguments(bundle);
			}
			return fragment;
		}

		/**
		 * Matches the pageSize that actionDo set before creating this adapter, 1 or 2.
		 */
		@Override
		public int getCount() {
			return pageSize;
		}

	}
}
