/*
 * Shows the bus stops of one service in one direction as a list page inside the search pager.
 * onActivityCreated reads the serviceno and direction arguments and either reuses the stop list
 * cached in static fields or asks DatabaseHelper for it, then hands the list to a BusStopAdapter
 * that fills the layout. The static cache is shared by every instance, and pause and resume reach
 * the adapter only once it exists. Scrolling calls the host MainActivity's show().
 */
package app.sg.busleh.search;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.sg.busadvanced.BusStopAdapter;
import app.sg.busadvanced.MainActivity;
import app.sg.busadvanced.R;
import app.sg.busleh.database.DatabaseHelper;
import app.sg.busleh.pojo.BusStops;

import java.util.List;

public class FromFragment extends Fragment {

	/**
	 * Static, so the last fetched list and its service number outlive this page when the pager
	 * destroys it and builds a new one.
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
		ScrollView scrollView = (ScrollView) view
				.findViewById(R.id.scrollView);
		scrollView.getViewTreeObserver().addOnScrollChangedListener(
				new ViewTreeObserver.OnScrollChangedListener() {

					@Override
					public void onScrollChanged() {
						// Any exception from the cast or the call is swallowed, so a scroll while
						// not attached to a MainActivity does nothing.
						try {

							((MainActivity) getActivity()).show();
						} catch (Exception e) {
						}
					}
				});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// SearchFragment passes direction as page index plus one, so this first page normally
		// receives 1.
		final String serviceno = getArguments().getString("serviceno");
		final int di = getArguments().getInt("direction");
		// Reuse depends only on the service number matching; the direction argument is not
		// compared.
		if (service_no != null && service_no.equals(serviceno)) {
			busStopAdapter = new BusStopAdapter(nearest, getActivity(),
					listView, false, null, 4, serviceno);
		} else {
			// The service number is recorded with its list once the query finishes, so a page made
			// meanwhile queries again.
			final DatabaseHelper dh = new DatabaseHelper(getActivity());
			dh.getBusStops(di, serviceno, new DatabaseHelper.Callback() {

				@Override
				public void call(List<BusStops> nearest) {
					// The helper is closed inside the callback rather than right after
					// getBusStops, so it stays open until the stops arrive.
					dh.close();
					FromFragment.nearest = nearest;
					service_no = serviceno;
					Log.i("count",
							nearest.size() + " " + serviceno + " " + di);
					// A page closed meanwhile has no screen to fill.
					if (getActivity() != null)
						busStopAdapter = new BusStopAdapter(nearest,
								getActivity(), listView, false, null,
								4, serviceno);
				}
			});
		}

	}

	/**
	 * The adapter stays null until the stop list is ready, hence the null checks here and in
	 * onResume.
	 */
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

	Dialog dialogLoad;

	public void showDialogLoad() {
		dialogLoad = new Dialog(getActivity());
		dialogLoad.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogLoad.getWindow().setBackgroundDrawable(
				new ColorDrawable(
						android.graphics.Color.TRANSPARENT));
		dialogLoad.setContentView(R.layout.dialog_load);
		ImageView load = (ImageView) dialogLoad
				.findViewById(R.id.imageView1);
		// Spins the image a full turn about its own centre every 700 ms, at constant speed and
		// without end.
		RotateAnimation anim = new RotateAnimation(0.0f, 360.0f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(700);
		load.startAnimation(anim);
		dialogLoad.show();

	}
}
