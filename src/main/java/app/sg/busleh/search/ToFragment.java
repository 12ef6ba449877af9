/*
 * Shows the stops of one direction of a service as a scrolling list built by BusStopAdapter. The
 * stops come from DatabaseHelper.getBusStops, queried in the background using the "serviceno" and
 * "direction" arguments. They are kept in static fields, so a later page for the same service
 * number reuses them without a query. Scrolling shows the action bar, and pause and resume are
 * passed on to the adapter.
 */
package app.sg.busleh.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import app.sg.busadvanced.BusStopAdapter;
import app.sg.busadvanced.MainActivity;
import app.sg.busadvanced.R;
import app.sg.busleh.database.DatabaseHelper;
import app.sg.busleh.pojo.BusStops;

import java.util.List;

/**
 * The second direction's page of a service: as FromFragment, with a cached list of its own so the
 * two pages never show the same direction.
 */
public class ToFragment extends Fragment {

	/**
	 * Static cache shared by every instance of this class; it outlives the fragment.
	 */
	private static List<BusStops> nearest;
	private static String service_no;
	LinearLayout listView;
	BusStopAdapter busStopAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_from, null);
		listView = (LinearLayout) view.findViewById(R.id.listView);
		view.findViewById(R.id.scrollView).getViewTreeObserver().addOnScrollChangedListener(
				new ViewTreeObserver.OnScrollChangedListener() {

					@Override
					public void onScrollChanged() {
						((MainActivity) getActivity()).show();
					}
				});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final String serviceno = getArguments().getString("serviceno");
		// A cache hit depends only on the service number.
		if (service_no != null && service_no.equals(serviceno)) {
			busStopAdapter = new BusStopAdapter(nearest, getActivity(),
					listView, false, null, 4, serviceno);
		} else {
			final DatabaseHelper dh = new DatabaseHelper(getActivity());
			dh.getBusStops(getArguments().getInt("direction"), serviceno,
					new DatabaseHelper.Callback() {

						@Override
						public void call(List<BusStops> nearest) {
							// The helper is closed only after the background query has delivered
							// its result.
							dh.close();
							ToFragment.nearest = nearest;
							service_no = serviceno;
							// The result can arrive after the fragment has left its activity. In
							// that case only the cache is updated.
							if (getActivity() != null)
								busStopAdapter = new BusStopAdapter(nearest,
										getActivity(), listView, false, null, 4, serviceno);
						}
					});
		}
	}

	@Override
	public void onPause() {
		// The adapter is null while the query is still pending.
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
}
