/*
 * Shows a list of bus stops as tappable rows inside a LinearLayout. Opening a row fetches live
 * arrivals over Volley and renders each service's next three buses. While any row is open, every
 * open row is refetched about every 30 s. busStopList, load (row open), onLoad (request in flight)
 * and the container's children share one index, and count tracks how many rows are open. A long
 * press or the remove icon edits a favourites JSON string kept in SharedPreference through save
 * and delete. Tapping a bus opens a map dialog that plots the route stops from DatabaseHelper,
 * steps the camera along them and can share a snapshot.
 */
package app.sg.busadvanced;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.sg.busleh.database.DatabaseHelper;
import app.sg.busleh.map.MapFragment;
import app.sg.busleh.pojo.BusArrival;
import app.sg.busleh.pojo.BusRoutes;
import app.sg.busleh.pojo.BusStops;
import app.sg.busleh.pojo.BusType;
import app.sg.busleh.utils.CommonUtilites;
import app.sg.busleh.utils.CustomToast;
import app.sg.busleh.utils.SharedPreference;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds its views in the constructor, so it must be created with a context that is a
 * MainActivity, as row clicks cast mContext to it.
 */
public class BusStopAdapter {

	/**
	 * Number of rows currently open, raised and lowered by the row click; refresh only starts a
	 * poll while it is above zero. The remove icon is hidden while a row is open, so rows removed
	 * through it are closed and leave count unchanged.
	 */
	public int count = 0;

	/**
	 * Keeps load and onLoad parallel to busStopList and to the container's children after the row at
	 * pos is dropped. Entries after pos shift down by one: with three stops and pos 1, the new
	 * arrays hold old indexes 0 and 2. The arrays are built before busStopList.remove because the
	 * loop bounds use the old size.
	 */
	public void alter(int pos) {

		// With one stop left the else branch always drops index 0, which is the only valid pos.
		if (busStopList.size() > 1) {
			// one less layout required initialize it
			boolean[] load1 = new boolean[busStopList.size() - 1];
			boolean[] onLoad1 = new boolean[busStopList.size() - 1];
			int j = 0;
			for (int i = 0; i < busStopList.size(); i++) {
				if (pos != i) {
					// copy data
					load1[j] = load[i];
					onLoad1[j] = onLoad[i];
					// next target index
					j++;
				}
			}
			// Removed only after the copy loop has finished.
			busStopList.remove(pos);
			// recreate
			load = load1;
			onLoad = onLoad1;
			// remove the view completely
			container.removeViewAt(pos);

		} else {
			// remove the stop data from arrayList
			busStopList.remove(0);
			// there is only one view
			container.removeAllViews();
		}
	}

	/**
	 * Sent as the ServiceNo filter on every request, and set only in mode 4.
	 */
	String service_no = "";
	/**
	 * Row data; its order must match the container's children.
	 */
	List<BusStops> busStopList;
	/**
	 * True for each row that is expanded.
	 */
	boolean[] load;
	/**
	 * True while a request for that row is in flight, so taps and polls do not start a second one.
	 */
	boolean[] onLoad;
	LayoutInflater inflater;
	Context mContext;
	LinearLayout container;
	// selects the first element once the views are added
	boolean select;
	/**
	 * Display mode: 0 shows the remove icon and hides the long press, other values add the long
	 * press to save favourites, and 4 also filters arrivals by service_no.
	 */
	int from;
	/**
	 * May be null when no map is shown; every focus and marker update checks it first.
	 */
	GoogleMap map;
	/**
	 * Handler of the newest poll loop; runs whose own handler no longer matches stop.
	 */
	Handler handler;

	/**
	 * Clears the container before adding rows, so building a second adapter on the same layout
	 * replaces the old rows rather than appending to them.
	 */
	public BusStopAdapter(List<BusStops> busStops, Context context,
			LinearLayout lay, boolean select, GoogleMap map, int from, String serviceno) {
		mContext = context;
		busStopList = busStops;
		// Both flag arrays start all false: no row open and no request running.
		load = new boolean[busStops.size()];
		onLoad = new boolean[busStops.size()];
		container = lay;
		this.select = select;
		container.removeAllViews();
		this.from = from;
		this.map = map;
		if (from == 4) {
			service_no = serviceno;
		}
		// Inflater reused by getView and addView for every row and service entry.
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		addAllView();
	}

	public int getCount() {
		return busStopList.size();
	}

	/**
	 * Children are added in list order, so container.getChildAt(i) matches busStopList.get(i),
	 * load[i] and onLoad[i]. When select is set the list must not be empty, as getChildAt(0) is
	 * null otherwise. The click opens the first row and starts its request.
	 */
	public void addAllView() {
		for (int i = 0; i < this.getCount(); i++) {
			container.addView(getView(i));
		}
		if (select) {
			container.getChildAt(0).performClick();
			// initially the first stop is selected
			Log.i("BusAdapter", "Perform Click");
		}
	}

	boolean isRefresh;

	/**
	 * Starts one repeating poll, and only when none is running and at least one row is open.
	 * getService calls this after every response, and the isRefresh guard keeps those calls from
	 * stacking extra loops. Once count is 0 the flag is cleared, and the pending run returns
	 * without rescheduling. A run also ends once a newer loop has replaced its handler, so closing
	 * and reopening a row, or pausing and resuming, within 30 s leaves one loop.
	 */
	public void refresh(boolean immediate) {

		if (!isRefresh && count != 0) {
			isRefresh = true;
			handler = new Handler();
			final Handler current = handler;

			// Delay for a non-immediate first run: the milliseconds already past in the current
			// minute, 0 to 59 999. At 12.5 s past the minute, for example, cur is 12 500.
			long cur = System.currentTimeMillis();
			cur = cur % 60000;
			handler.postDelayed(new Runnable() {

				public void run() {
					// A pause ends the loop here, and onResume then starts a fresh one.
					if (isRefresh && !onPause && current == handler) {

						((MainActivity) mContext).hide();

						for (int i = 0; i < getCount(); i++) {
							// Only open rows with no request in flight are refetched. onLoad[i] is
							// set here and cleared by the response or by an error.
							if (load[i] && !onLoad[i]) {
								// Child i matches busStopList i because rows are kept in list
								// order.
								View view = container.getChildAt(i);
								onLoad[i] = true;
								ImageView img = (ImageView) view
										.findViewById(R.id.load);
								ImageView down = (ImageView) view
										.findViewById(R.id.down);
								final LinearLayout layout = (LinearLayout) view
										.findViewById(R.id.container);
								getService(layout, img, i, down);
								// move arrow Up
								down.setBackgroundResource(R.drawable.ic_gray_arrow_up);
								// Each refetched open row moves the camera, so with several open
								// rows the last one in the list wins.
								if (map != null)
									focus(busStopList.get(i).getLatitude(),
											busStopList.get(i).getLongitude());
							}
						}
						// Reschedules on the loop's own handler; a replaced handler still fires
						// once more, then fails the check above.
						handler.postDelayed(this, 30000);
						// relaunch after 30 seconds
					} else {
						return;
						// closed
					}
				}
			}, (immediate ? 0 : cur));
		} else {
			// Called with a loop running and count above zero, nothing happens; at zero, the
			// cleared flag lets the next opened row start a new loop.
			if (count == 0)
				isRefresh = false;
		}
	}

	public boolean onPause;

	/**
	 * Only sets the flag; the pending run sees it and exits without rescheduling.
	 */
	public void onPause() {
		onPause = true;
	}

	public void onResume() {
		onPause = false;
		// Cleared first so refresh does not treat the loop stopped by onPause as still running;
		// with no rows open it just stays false.
		isRefresh = false;
		refresh(true);
	}

	/**
	 * The listeners built here read busStopList, load and onLoad at the row's index in the container
	 * when they run, as alter drops rows. Those must stay in the same order as the children.
	 */
	public View getView(final int pos) {

		// Inflated without a parent; addAllView attaches it to the container afterwards.
		final View view = inflater.inflate(R.layout.stop_item, null);

		final TextView desc = (TextView) view.findViewById(R.id.description);

		final TextView title = (TextView) view.findViewById(R.id.title);

		final ImageView img = (ImageView) view.findViewById(R.id.load);

		final ImageView down = (ImageView) view.findViewById(R.id.down);

		final ImageView remove = (ImageView) view.findViewById(R.id.remove);

		final LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.container);

		remove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Looked up at tap time, because alter may have shifted this row since it was
				// built.
				int pos = container.indexOfChild(view);

				showDialogRemove(busStopList.get(pos).getDescription(), pos);

			}
		});

		// pos is still valid here because the row is built before any removal.
		BusStops b = busStopList.get(pos);

		title.setText(b.getDescription());

		desc.setText(b.getRoadName() + " (" + b.getBusStopCode() + ")");

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Index at click time, so the flag that toggles belongs to this row even after
				// earlier rows are removed.
				final int pos = container.indexOfChild(view);
				load[pos] = !load[pos];
				if (load[pos]) {
					// make it true

					count++;

					// Hides the remove icon while open, so an open row cannot be deleted.
					remove.setVisibility(View.GONE);

					img.setVisibility(View.VISIBLE);

					// Set again on every opening and replaces the previous listener, so only one
					// refresh handler exists per row.
					img.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							int pos = container.indexOfChild(view);
							// Ignores taps while a fetch for this row is still running.
							if (onLoad[pos] == false) {
								onLoad[pos] = true;
								((MainActivity) mContext).hide();
								getService(layout, img, pos, down);
								if (map != null) {
									// move to location
									focus(busStopList.get(pos).getLatitude(),
											busStopList.get(pos).getLongitude());
								}
							}
						}
					});
					layout.setVisibility(View.VISIBLE);

					// Skips the fetch if a poll already started one for this row.
					if (onLoad[pos] == false) {
						onLoad[pos] = true;
						((MainActivity) mContext).hide();

						getService(layout, img, pos, down);
						if (map != null) {
							// move to location
							focus(busStopList.get(pos).getLatitude(), busStopList.get(
									pos).getLongitude());
						}
					}
				} else {
					// make it false

					count--;

					// When this was the last open row, count is now 0 and this clears isRefresh,
					// so the pending poll run stops.
					refresh(false);

					img.setVisibility(View.GONE);
					layout.setVisibility(View.GONE);
					// Drops the arrival entries, so reopening shows nothing until the new response
					// arrives.
					layout.removeAllViews();

					down.setBackgroundResource(R.drawable.ic_gray_arrow_down);

					// The remove icon comes back only in favourites mode.
					if (from == 0) {
						remove.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		// Favourites mode has no long press, since its stops are already saved.
		if (from == 0) {
			remove.setVisibility(View.VISIBLE);
		} else {
			view.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {

					// Saved favourites as a JSON string, or empty when there are none.
					String stopsJson = SharedPreference.getStop(mContext);

					// Opens the name dialog only when the stop's code is not already stored.
					if (!check(stopsJson, pos)) {
						showDialog(busStopList.get(pos).getRoadName(), pos);
					} else {
						new CustomToast(mContext, busStopList.get(pos)
								.getRoadName()
								+ " already added to favourites",
								CustomToast.LENGTH_LONG);
					}

					return true;
				}
			});
		}

		return view;
	}

	/**
	 * Returns true when the stored favourites hold an entry with this row's stop code. Empty
	 * storage and unreadable JSON both return false, the latter after printing the stack trace.
	 */
	public boolean check(String stopsJson, int pos) {

		// save and delete store the empty string when there are no favourites.
		if (stopsJson.equals("")) {
			return false;
		} else {
			try {
				JSONObject jobj = new JSONObject(stopsJson);
				JSONArray jarr = jobj.getJSONArray("BusService");

				// Matched only by stop code, so a favourite saved under another name still counts.
				String code = busStopList.get(pos).getBusStopCode();

				for (int i = 0; i < jarr.length(); i++) {

					if (jarr.getJSONObject(i).getString("BusStopCode")
							.equals(code)) {
						return true;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return false;

	}

	public void focus(double latitude, double longitude) {
		// Zoom 19 shows street detail; the camera turns 2 degrees from north.
		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(new LatLng(latitude, longitude)).zoom(19)
				.bearing(2).build(); // set orientation

		map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}

	/**
	 * Fills one arrival slot from a BusType. Views are only ever made visible here and never
	 * hidden again, which works because addView inflates fresh views on each response.
	 */
	public void addBus(TextView time, TextView visit, ImageView wab,
			View progress, BusType bus) {
		// calculate the duration
		Log.i("type", bus.getEstimatedArrival() + "hello");
		// An empty arrival time shows "Arr" rather than being parsed.
		if (!bus.getEstimatedArrival().equals("")) {
			try {
				// Read as Singapore time, UTC+8; text after the seconds is ignored by the parser.
				Calendar cal = stringToCalendar(bus.getEstimatedArrival(),
						TimeZone.getTimeZone("GMT+8"));
				// The zone does not affect getTimeInMillis, which is the same instant in any zone.
				Calendar now = Calendar.getInstance(TimeZone
						.getTimeZone("Asia/Singapore"));
				long d = calculateMin(cal.getTimeInMillis(),
						now.getTimeInMillis());
				System.out.println(d);
				// calculateMin subtracts one minute, so buses under two minutes away give 0 or
				// less and show "Arr".
				if (d == 0) {
					time.setText("Arr");
				} else if (d < 0) {
					time.setText("Arr");
				} else
					time.setText(d + " Min");
			} catch (ParseException e) {
				// If parsing fails the time text keeps its layout default.
				e.printStackTrace();
			}
		} else {
			time.setText("Arr");
		}
		// Any visit number other than "1", including an empty one, shows the label.
		if (!bus.getVisitNumber().equals("1")) {
			visit.setText("2nd Visit");
			visit.setVisibility(View.VISIBLE);
		}
		// Shows the icon only for the exact feature code "WAB".
		if (bus.getFeature().equals("WAB")) {
			wab.setVisibility(View.VISIBLE);
		}

		// Crowding colour: green for seats, yellow for standing, and red for any other value,
		// including an empty one.
		if (bus.getLoad().equals("Seats Available")) {
			progress.setBackgroundResource(R.drawable.green);
		} else if (bus.getLoad().equals("Standing Available")) {
			progress.setBackgroundResource(R.drawable.yellow);
		} else {
			progress.setBackgroundResource(R.drawable.red);
		}

	}

	public void addView(List<BusArrival> bus, LinearLayout view, final int pos) {

		// Old entries are cleared so each response redraws the list from scratch.
		view.removeAllViews();
		// The route taps keep this row's stop, as removing an earlier row moves its index.
		final BusStops stop = busStopList.get(pos);

		for (int i = 0; i < bus.size(); i++) {

			// One inflated entry per service, in the order of the list passed in (sorted by
			// getService).
			View v = inflater.inflate(R.layout.busservice_item, null);
			TextView tv = (TextView) v.findViewById(R.id.busServiceNo);
			View container = v.findViewById(R.id.busServiceContainer);
			final BusArrival b = bus.get(i);
			tv.setText(b.getServiceNo());

			// Only "In Operation" gets arrival slots; "Not In Operation" and any other status
			// replace the slots with a message.
			if (b.getStatus().equals("In Operation")) {
				addBus((TextView) container.findViewById(R.id.time),
						(TextView) container.findViewById(R.id.visit),
						(ImageView) container.findViewById(R.id.WAB),
						container.findViewById(R.id.progressBar), b
								.getNextBus());
				// Read after addBus so the dialog shows the same text as the row, such as "4 Min"
				// or "Arr".
				final String time1 = ((TextView) container
						.findViewById(R.id.time)).getText().toString();
				container.findViewById(R.id.nextBus).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {

								// A latitude of 0 means no live position, so the route map cannot
								// be drawn and the error dialog opens.
								if (b.getNextBus().getLat() != 0
										&& b.getNextBus().getLat() != 0) {
									// Must run before showDialogRoute, which dismisses dialogLoad
									// once the map has loaded.
									showDialogLoad();
									showDialogRoute(time1, new DatabaseHelper(
											mContext).getRoute(
											b.getServiceNo(),
											stop.getBusStopCode(),
											b.getNextBus().getVisitNumber(), b
													.getNextBus().getLat(), b
													.getNextBus().getLng(), b
													.getOriginationID()),
											stop.getBusStopCode(),
											b, 0);
								} else {
									showErrorDialog();
								}
							}
						});
				// A second slot is filled only when its arrival time is present.
				if (!(b.getSubsequentBus().getEstimatedArrival().equals(""))) {
					addBus((TextView) container.findViewById(R.id.time1),
							(TextView) container.findViewById(R.id.visit1),
							(ImageView) container.findViewById(R.id.WAB1),
							container.findViewById(R.id.progressBar1),
							b.getSubsequentBus());
					final String time2 = ((TextView) container
							.findViewById(R.id.time1)).getText().toString();
					container.findViewById(R.id.subsequentBus)
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {

									if (b.getSubsequentBus().getLat() != 0
											&& b.getSubsequentBus().getLat() != 0) {
										showDialogLoad();
										showDialogRoute(
												time2,
												new DatabaseHelper(mContext)
														.getRoute(
																b.getServiceNo(),
																stop
																		.getBusStopCode(),
																b.getSubsequentBus()
																		.getVisitNumber(),
																b.getSubsequentBus()
																		.getLat(),
																b.getSubsequentBus()
																		.getLng(),
																b.getOriginationID()),
												stop
														.getBusStopCode(), b, 1);
									} else {
										showErrorDialog();
									}

								}
							});
					// The third slot is checked only when the second exists; otherwise both stay
					// hidden.
					if (!(b.getSubsequentBus3().getEstimatedArrival()
							.equals(""))) {
						addBus((TextView) container.findViewById(R.id.time2),
								(TextView) container.findViewById(R.id.visit2),
								(ImageView) container.findViewById(R.id.WAB2),
								container.findViewById(R.id.progressBar2),
								b.getSubsequentBus3());
						final String time3 = ((TextView) container
								.findViewById(R.id.time2)).getText().toString();
						container.findViewById(R.id.subsequentBus1)
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {

										if (b.getSubsequentBus3().getLat() != 0
												&& b.getSubsequentBus3()
														.getLat() != 0) {
											showDialogLoad();
											showDialogRoute(
													time3,
													new DatabaseHelper(mContext)
															.getRoute(
																	b.getServiceNo(),
																	stop
																			.getBusStopCode(),
																	b.getSubsequentBus3()
																			.getVisitNumber(),
																	b.getSubsequentBus3()
																			.getLat(),
																	b.getSubsequentBus3()
																			.getLng(),
																	b.getOriginationID()),
													stop
															.getBusStopCode(),
													b, 2);
										} else {
											showErrorDialog();
										}

									}
								});
					} else {
						// INVISIBLE keeps the slot's space, so entries with fewer buses stay
						// aligned.
						container.findViewById(R.id.subsequentBus1)
								.setVisibility(View.INVISIBLE);

					}
				} else {
					container.findViewById(R.id.subsequentBus)
							.setVisibility(View.INVISIBLE);
					container.findViewById(R.id.subsequentBus1)
							.setVisibility(View.INVISIBLE);

				}
			} else if (b.getStatus().equals("Not In Operation")) {
				((LinearLayout) container).removeAllViews();
				// Replaces all arrival slots with a plain message.
				TextView msg = new TextView(mContext);
				msg.setText("Not Operating Now");
				((LinearLayout) container).addView(msg);
			} else {
				((LinearLayout) container).removeAllViews();
				TextView msg = new TextView(mContext);
				msg.setText("Before first buses leave the Bus Interchanges / Depots in the mornings");
				((LinearLayout) container).addView(msg);
			}
			// Added last, after its slots or message are set.
			view.addView(v);
		}
	}

	/**
	 * Turns one bus JSON object into a BusType. A null object gives empty strings and zero
	 * coordinates. Missing keys throw JSONException, and a non-numeric coordinate throws
	 * NumberFormatException.
	 */
	public BusType getBusType(JSONObject job) throws NumberFormatException,
			JSONException {
		BusType type;
		if (job == null)
			type = new BusType("", 0, 0, "", "", "");
		else {

			// An empty coordinate becomes 0, which later code reads as no live position.
			String la = job.getString("Latitude");
			if (la.equals("")) {
				la = "0";
			}
			String lo = job.getString("Longitude");
			if (lo.equals("")) {
				lo = "0";
			}
			type = new BusType(job.getString("EstimatedArrival"),
					Double.parseDouble(la), Double.parseDouble(lo),
					job.getString("VisitNumber"), job.getString("Load"),
					job.getString("Feature"));
		}
		return type;
	}

	/**
	 * One queue for every fetch: each new queue starts worker threads that are never stopped.
	 */
	static RequestQueue req;

	void getService(final LinearLayout view, final ImageView load,
			final int pos, final ImageView down) {

		// Spins the refresh icon about its centre once every 700 ms. It keeps spinning until a
		// response or an error clears it.
		RotateAnimation anim = new RotateAnimation(0.0f, 360.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		anim.setInterpolator(new LinearInterpolator());

		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(700);

		load.startAnimation(anim);

		// Created once from the application context, so the shared queue does not keep this
		// activity alive.
		if (req == null)
			req = Volley.newRequestQueue(mContext.getApplicationContext());

		// Query holds the stop code, SST=True and, in mode 4 only, the service number.
		StringRequest stringReq = new StringRequest(Request.Method.GET,
				CommonUtilites.BusArrival + "BusStopID="
						+ busStopList.get(pos).getBusStopCode() + "&SST=True"
						+ (from == 4 ? "&ServiceNo=" + service_no : ""),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						Log.i("json", response);
						// The row's index now: an earlier row may have been removed meanwhile, or
						// this one, which then has nothing left to show.
						int pos = container.indexOfChild((View) view.getParent());
						if (pos < 0)
							return;
						// Cleared before parsing, so a malformed response still lets the next poll
						// retry.
						onLoad[pos] = false;
						load.setAnimation(null);
						load.setBackgroundResource(R.drawable.ic_timing_refresh);
						List<BusArrival> busArrival = new ArrayList<BusArrival>();
						down.setBackgroundResource(R.drawable.ic_gray_arrow_up);

						try {
							JSONObject jobj = new JSONObject(response);

							// Any JSONException here skips drawing and marker updates, but refresh
							// below still runs.
							JSONArray jArr = jobj.getJSONArray("Services");
							// Accumulates the marker title, e.g. "Service No. 2,10," before its
							// trailing comma is cut.
							String service = "Service No. ";
							for (int i = 0; i < jArr.length(); i++) {
								JSONObject jobj1 = jArr.getJSONObject(i);
								System.out.println(jobj1
										.getString("OriginatingID"));
								busArrival
										.add(new BusArrival(jobj1
												.getString("ServiceNo"), jobj1
												.getString("Status"), jobj1
												.getString("Operator"), jobj1
												.getString("OriginatingID"),
												jobj1.getString("TerminatingID"),
												getBusType(jobj1
														.getJSONObject("NextBus")),
												getBusType(jobj1
														.getJSONObject("SubsequentBus")),
												getBusType(jobj1
														.getJSONObject("SubsequentBus3"))));
							}
							// Both numbers parse: sorted numerically, so "2" comes before "10".
							// Either fails: string order, so "10e" comes before "2".
							Collections.sort(busArrival,
									new Comparator<BusArrival>() {
										public int compare(BusArrival o1, BusArrival o2) {
											String serviceNo1 = o1.getServiceNo();
											String serviceNo2 = o2.getServiceNo();

											int diff = 0;
											try {
												int x = Integer
														.parseInt(serviceNo1);
												int y = Integer
														.parseInt(serviceNo2);
												diff = x - y;
											} catch (Exception e) {
												// non-numeric service numbers compare as text
												diff = serviceNo1.compareTo(serviceNo2);
											}

											return diff;
										}
									});
							for (int i = 0; i < busArrival.size(); i++) {
								service += (busArrival.get(i).getServiceNo() + ",");
							}
							// pos is the row's current index, recomputed above.
							addView(busArrival, view, pos);
							Log.i("Length", busArrival.size() + "");

							// The selected marker in MapFragment takes priority over this stop's
							// own marker.
							if (MapFragment.markerSelected && map != null) {
								// The prefix alone is 12 characters, so this always cuts the last
								// character: the trailing comma, or with no services the space,
								// giving "Service No.".
								if (service.length() > 2) {
									service = service.substring(0,
											service.length() - 1);
								}

								MapFragment.marker.setTitle(service);
								MapFragment.marker.showInfoWindow();

							} else if (map != null) {

								if (service.length() > 2) {
									service = service.substring(0,
											service.length() - 1);
								}

								// markerList must be in the same order as busStopList for pos to name
								// this stop's marker.
								MapFragment.markerList.get(pos).setTitle(
										service);
								MapFragment.markerList.get(pos).showInfoWindow();

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Starts a poll once the first row has its data; if one is already
						// running, nothing happens.
						refresh(false);

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("error", error.toString());
						// Every error resets onLoad and the spinner, so the poll and the refresh
						// icon can refetch this stop; a lost connection also says so.
						if (error instanceof NoConnectionError) {
							new CustomToast(mContext,
									"No Internet connection...",
									CustomToast.LENGTH_LONG);
						}
						// A row removed while its request ran is not found, and only the spinner
						// is reset.
						int pos = container.indexOfChild((View) view.getParent());
						if (pos >= 0)
							onLoad[pos] = false;
						load.setAnimation(null);
						load.setBackgroundResource(R.drawable.ic_timing_refresh);
					}
				}) {
			@Override
			public HashMap<String, String> getHeaders() {
				Log.i("hello", "super");
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("AccountKey", CommonUtilites.AccountKey);
				hashMap.put("UniqueUserID", CommonUtilites.UniqueUserID);
				hashMap.put("accept", "application/json");
				return hashMap;
			}
		};
		// Off, so every poll goes to the network instead of a cached reply.
		stringReq.setShouldCache(false);
		// 10 s timeout, 2 retries and a backoff multiplier of 0, so the timeout stays at 10 s: up
		// to three attempts, about 30 s in all.
		stringReq.setRetryPolicy(new DefaultRetryPolicy(10000, 2, 0));

		req.add(stringReq);

	}

	/*
	 * save and delete are used to save and remove data from favourites
	 */

	public void delete(int pos) {
		String busStops = SharedPreference.getStop(mContext);

		try {
			JSONObject job = new JSONObject(busStops);
			JSONArray jArr = job.getJSONArray("BusService");

			String busSt = "{" + "\"BusService\": " + "[";
			// Removing the only entry leaves the empty string, which check and save read as no
			// favourites.
			if (jArr.length() != 1) {
				for (int i = 0; i < jArr.length(); i++) {
					job = jArr.getJSONObject(i);
					// Each kept entry is rebuilt from its five fields; JSONObject.quote escapes
					// the strings.
					if (pos != i) {

						String entry = "{";

						entry += "\"BusStopCode\": "
								+ JSONObject.quote(job.getString("BusStopCode"));
						entry += ",\"RoadName\": "
								+ JSONObject.quote(job.getString("RoadName"));
						entry += ",\"Description\": "
								+ JSONObject.quote(job.getString("Description"));
						entry += ",\"Latitude\": " + job.getDouble("Latitude");
						entry += ",\"Longitude\": "
								+ job.getDouble("Longitude");
						entry += "}";

						busSt += entry + ",";
					}
				}
				// Removes the comma after the last kept entry.
				busSt = busSt.substring(0, busSt.length() - 1);
				busSt += "]}";
			} else {
				busSt = "";
			}
			// Writes the rebuilt string over the old one.
			SharedPreference.setStop(mContext, busSt);

			Log.i("MSG", job.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends this row's stop to the stored favourites, with title as its RoadName. It does not
	 * check for duplicates; the long press checks through check first.
	 */
	public void save(int pos, String title) {
		String busStops = SharedPreference.getStop(mContext);

		// pos indexes busStopList here, not the stored array.
		BusStops stop = busStopList.get(pos);

		/*
		 * JSON format { "BusService": [ { "BusStopCode":
		 * "01012","RoadName":"Victoria St","Description":
		 * "Hotel Grand Pacific","Latitude": 1.29684825487647,"Longitude":
		 * 103.85253591654342}, { "BusStopCode": "01112","RoadName":
		 * "Victoria St","Description": "Bugis Stn Exit B","Latitude":
		 * 1.29974614353534,"Longitude": 103.85531380206447}
		 * 
		 * ] }
		 */

		String newStop = "{";

		newStop += "\"BusStopCode\": " + JSONObject.quote(stop.getBusStopCode());
		// The user's edited name replaces the road name in the stored entry.
		newStop += ",\"RoadName\": " + JSONObject.quote(title);
		newStop += ",\"Description\": " + JSONObject.quote(stop.getDescription());
		newStop += ",\"Latitude\": " + stop.getLatitude();
		newStop += ",\"Longitude\": " + stop.getLongitude();
		newStop += "}";

		try {
			// An empty store starts as an empty BusService array so it can be parsed.
			if (busStops.equals("")) {
				// initiate it
				busStops = "{" + "\"BusService\": []}";
			}
			JSONObject job = new JSONObject(busStops);
			JSONArray jArr = job.getJSONArray("BusService");

			String busSt = "{" + "\"BusService\": " + "[";

			// Existing entries are copied field by field, so only these five keys survive each
			// save.
			for (int i = 0; i < jArr.length(); i++) {
				job = jArr.getJSONObject(i);

				String entry = "{";

				entry += "\"BusStopCode\": "
						+ JSONObject.quote(job.getString("BusStopCode"));
				entry += ",\"RoadName\": "
						+ JSONObject.quote(job.getString("RoadName"));
				entry += ",\"Description\": "
						+ JSONObject.quote(job.getString("Description"));
				entry += ",\"Latitude\": " + job.getDouble("Latitude");
				entry += ",\"Longitude\": " + job.getDouble("Longitude");
				entry += "}";

				busSt += entry + ",";
			}

			// The new stop always goes last.
			busSt += newStop + "]}";
			SharedPreference.setStop(mContext, busSt);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Whole minutes from time2 to time1, minus one. Both values are cut to whole seconds and the
	 * difference is truncated toward zero. Arrival 330 s away: diff 330, min 5, returns 4. Arrival
	 * 50 s away: min 0, returns -1. Arrival 70 s past: diff -70, -70 % 60 is -10, min -1, returns
	 * -2.
	 */
	long calculateMin(long time1, long time2) {
		long diff = ((time1 - (time1 % 1000)) / 1000)
				- ((time2 - (time2 % 1000)) / 1000);
		long min = ((diff - diff % 60) / 60);
		return min - 1;
	}

	/**
	 * Shows the route of one tapped bus in a map dialog. slot 0, 1 or 2 picks the next, subsequent
	 * or third bus, and route comes from DatabaseHelper.getRoute. dialogLoad must already be
	 * showing, because onMapLoaded dismisses it.
	 */
	public void showDialogRoute(final String time, final List<BusRoutes> route,
			final String buscode, final BusArrival bus, final int slot) {
		// Shown at once, so the interval text and map are filled while it is on screen.
		final Dialog dialog = new Dialog(mContext, R.style.AppBaseTheme);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_map);
		System.out.println("count s" + route.size());
		dialog.show();

		// set values
		if (slot == 0) {

			// For slot 0 the interval is the minutes until the following bus; slot 1 uses the
			// third bus, and slot 2 sets no interval text.
			try {
				Calendar cal = stringToCalendar(bus.getSubsequentBus()
						.getEstimatedArrival(), TimeZone
						.getTimeZone("GMT+8"));
				Calendar now = Calendar.getInstance(TimeZone
						.getTimeZone("Asia/Singapore"));
				long d = calculateMin(cal.getTimeInMillis(),
						now.getTimeInMillis());
				((TextView) dialog.findViewById(R.id.bus_dur))
						.setText("The interval between the previous and next bus "
								+ bus.getServiceNo() + " is about " + d + " Min");
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else if (slot == 1) {
			try {
				Calendar cal = stringToCalendar(bus.getSubsequentBus3()
						.getEstimatedArrival(), TimeZone
						.getTimeZone("GMT+8"));
				Calendar now = Calendar.getInstance(TimeZone
						.getTimeZone("Asia/Singapore"));
				long d = calculateMin(cal.getTimeInMillis(),
						now.getTimeInMillis());
				((TextView) dialog.findViewById(R.id.bus_dur))
						.setText("The interval between the previous and next bus "
								+ bus.getServiceNo() + " is about " + d + " Min");
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// A MapView inside a dialog gets no lifecycle calls of its own, so onCreate and onResume
		// are called here.
		MapView mapView = (MapView) dialog.findViewById(R.id.map);
		mapView.onCreate(new Bundle());
		mapView.onResume();

		try {
			MapsInitializer.initialize(mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		final GoogleMap googleMap = mapView.getMap();
		// Consumes marker taps so the info windows, titled with numbers or nothing, never appear.
		googleMap
				.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

					@Override
					public boolean onMarkerClick(Marker marker) {
						marker.hideInfoWindow();
						// consume the click so no info window is shown
						return true;
					}
				});

		googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

			@Override
			public void onMapLoaded() {
				// add markers
				// zoom it to 16 and move to the bus location
				// then step the camera along the stops
				Log.i("onMaploaded", "hello");

				// Builds a "<>"-separated code list for DatabaseHelper.getBusStop, such as
				// "A<>B<>C" with this stop's code last.
				String stopCodes = "";

				for (int i = 0; i < route.size(); i++) {
					stopCodes += route.get(i).getBusStopCode() + "<>";
				}
				stopCodes += buscode;

				final List<BusStops> nearest = new DatabaseHelper(mContext)
						.getBusStop(stopCodes);

				// Restarted for each loaded map; the camera walk below advances it.
				markerStep = 0;

				final BusType ty;

				// Picks the live data for the tapped slot.
				if (slot == 0) {
					ty = bus.getNextBus();
				} else if (slot == 1) {
					ty = bus.getSubsequentBus();
				} else {
					ty = bus.getSubsequentBus3();
				}

				// Counts route stops other than this one, and each gets the next number as its
				// marker label.
				int count = 0;

				final List<Marker> mark = new ArrayList<Marker>();
				// Starts centred on the bus when its position is known.
				if (ty.getLat() != 0) {
					googleMap.moveCamera(CameraUpdateFactory
							.newLatLngZoom(new LatLng(ty.getLat(), ty.getLng()),
									16.0f));
				}
				for (int i = 0; i < nearest.size(); i++) {

					MarkerOptions marker = new MarkerOptions().position(
							new LatLng(nearest.get(i).getLatitude(), nearest
									.get(i).getLongitude())).title(i + "");
					// This stop gets the person icon instead of a number.
					if (nearest.get(i).getBusStopCode().equals(buscode)) {
						Log.i("MSG2",
								nearest.get(i).getLatitude() + " "
										+ nearest.get(i).getLongitude());
						marker.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.ic_man));
						// Without a live position the bus icon is drawn on this stop.
						if (ty.getLat() == 0) {
							// no live position: show the bus at this stop
							MarkerOptions busMarker = new MarkerOptions().position(
									new LatLng(nearest.get(i).getLatitude(),
											nearest.get(i).getLongitude()))
									.title("");
							busMarker.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.ic_bus));
							mark.add(googleMap.addMarker(busMarker));
						}
					} else {
						// numbered marker for every other stop
						count++;
						marker.icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(count
								+ "")));
					}

					mark.add(googleMap.addMarker(marker));
				}
				// count is 0 when the loaded stops hold only this stop; otherwise the title gives
				// the number of stops between the bus and this stop.
				if (count == 0) {
					((TextView) dialog.findViewById(R.id.bus_title))
							.setText("Next " + bus.getServiceNo()
									+ " has left the previous stop and on its way!");
				} else if (count >= 1) {
					((TextView) dialog.findViewById(R.id.bus_title))
							.setText("Next " + route.get(0).getServicesNo()
									+ " is about " + count
									+ " bus-stops away!");
				} else {
					((TextView) dialog.findViewById(R.id.bus_title)).setText(
							"Next " + bus.getServiceNo() + " is Arrived!");
				}

				// Marks the tapped bus at its live position.
				if (ty.getLat() != 0) {
					MarkerOptions marker = new MarkerOptions().position(
							new LatLng(ty.getLat(), ty.getLng())).title("");
					marker.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.ic_bus));
					mark.add(googleMap.addMarker(marker));
				}
				// Later buses with a live position are marked too: both for slot 0, only the third
				// for slot 1.
				if (slot == 0) {
					BusType ts = bus.getSubsequentBus();
					if (!ts.getEstimatedArrival().equals("") && ts.getLat() != 0) {
						MarkerOptions marker = new MarkerOptions()
								.position(new LatLng(ts.getLat(),ts.getLng()))
								.title("");
						marker.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.ic_bus));
						googleMap.addMarker(marker);
					}
					ts = bus.getSubsequentBus3();
					if (!ts.getEstimatedArrival().equals("") && ts.getLat() != 0) {
						MarkerOptions marker = new MarkerOptions()
								.position(new LatLng(ts.getLat(),ts.getLng()))
								.title("");
						marker.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.ic_bus));
						googleMap.addMarker(marker);
					}
				} else if (slot == 1) {
					BusType ts = bus.getSubsequentBus3();
					if (!ts.getEstimatedArrival().equals("") && ts.getLat() != 0) {
						MarkerOptions marker = new MarkerOptions()
								.position(new LatLng(ts.getLat(),ts.getLng()))
								.title("");
						marker.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.ic_bus));
						googleMap.addMarker(marker);
					}
				}

				// markerStep is now 1, so the first step moves from stop 0 to stop 1.
				markerStep++;

				final Handler hand = new Handler();
				// After 1 s, every 700 ms the camera moves to the next stop, turned by the bearing
				// from the previous stop, until the last one is reached.
				hand.postDelayed(new Runnable() {

					@Override
					public void run() {

						if (nearest.size() > markerStep) {
							double bearing = getBearing(nearest
									.get(markerStep - 1).getLatitude(), nearest
									.get(markerStep - 1).getLongitude(), nearest
									.get(markerStep).getLatitude(), nearest
									.get(markerStep).getLongitude());

							CameraPosition cameraPosition = new CameraPosition.Builder()
									.target(new LatLng(nearest.get(markerStep)
											.getLatitude(), nearest.get(
											markerStep).getLongitude()))
									.zoom(16).bearing((float) bearing).build();

							googleMap.animateCamera(CameraUpdateFactory
									.newCameraPosition(cameraPosition));

							markerStep++;
							hand.postDelayed(this, 700);
						} else {
							return;
						}
					}
				}, 1000);

				// Closes the loading dialog opened before the tap's showDialogRoute call.
				dialogLoad.dismiss();

				dialog.show();
			}
		});
		// Takes a snapshot of the map, writes it as a PNG to the external storage root and opens a
		// share chooser. The dialog is hidden, with a spinner shown, until the snapshot is ready.
		dialog.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						GoogleMap.SnapshotReadyCallback call = new GoogleMap.SnapshotReadyCallback() {

							Bitmap bitmap;

							@Override
							public void onSnapshotReady(Bitmap snap) {

								// File names are the current time in milliseconds, so each share
								// writes a new file.
								String filePath = Environment
										.getExternalStorageDirectory()
										.getAbsolutePath()
										+ "/"
										+ System.currentTimeMillis() + ".png";

								File path = new File(filePath);

								FileOutputStream fos = null;
								try {
									fos = new FileOutputStream(path);
								} catch (FileNotFoundException e) {
									e.printStackTrace();
									// nothing to share: back to the route
									dialogLoad.dismiss();
									dialog.show();
									return;
								}

								// PNG ignores the quality value; 100 is passed anyway.
								snap.compress(Bitmap.CompressFormat.PNG, 100,
										fos);

								try {
									fos.flush();
								} catch (IOException e2) {
									e2.printStackTrace();
								} finally {
									try {
										fos.close();
									} catch (IOException e1) {
										e1.printStackTrace();
									}
								}

								// Shares the file by its file URI through a chooser.
								Intent shareIntent = new Intent();
								shareIntent.setAction(Intent.ACTION_SEND);
								shareIntent.setType("image/jpg");
								shareIntent.putExtra(Intent.EXTRA_STREAM,
										Uri.fromFile(path));
								mContext.startActivity(Intent.createChooser(
										shareIntent, "Share Bus route"));
								dialog.dismiss();
								dialogLoad.dismiss();
							}
						};
						// The callback runs once the snapshot is ready; the lines below run first.
						googleMap.snapshot(call);
						dialog.hide();
						showDialogLoad();
					}
				});
		// Closes the dialog without sharing.
		dialog.findViewById(R.id.ok).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						dialog.dismiss();

					}
				});

	}

	/**
	 * Shared by every route dialog; each loaded map resets it, so two walks running at once would
	 * advance the same counter.
	 */
	int markerStep;

	// Bitmap from the view's drawing cache
	private Bitmap getMarkerBitmapFromView(View view) {

		view.buildDrawingCache();
		Bitmap returnedBitmap = view.getDrawingCache();

		return returnedBitmap;
	}

	// Numbered marker bitmap drawn from the custom marker layout
	private Bitmap getMarkerBitmapFromView(String text) {

		// Makes a numbered marker: the custom_marker layout with text set, measured at its natural
		// size and drawn into a new bitmap.
		View customMarkerView = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.custom_marker, null);

		TextView tv = (TextView) customMarkerView.findViewById(R.id.textView1);

		tv.setText(text);

		// UNSPECIFIED lets the view take whatever size its content needs.
		customMarkerView.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		customMarkerView.layout(0, 0, customMarkerView.getMeasuredWidth(),
				customMarkerView.getMeasuredHeight());
		customMarkerView.buildDrawingCache();
		// The bitmap is exactly the measured size of the view.
		Bitmap returnedBitmap = Bitmap.createBitmap(
				customMarkerView.getMeasuredWidth(),
				customMarkerView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnedBitmap);
		canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
		Drawable drawable = customMarkerView.getBackground();
		if (drawable != null)
			drawable.draw(canvas);
		customMarkerView.draw(canvas);

		return returnedBitmap;
	}

	/**
	 * Initial great-circle bearing from the first point to the second, in degrees.
	 */
	double getBearing(double lat1, double lng1, double lat2, double lng2) {

		double fLat = Math.toRadians(lat1);
		double fLng = Math.toRadians(lng1);

		double tLat = Math.toRadians(lat2);
		double tLng = Math.toRadians(lng2);

		double dL = tLng - fLng;

		double y = Math.sin(dL) * Math.cos(tLat);
		double x = Math.cos(fLat) * Math.sin(tLat) - Math.sin(fLat)
				* Math.cos(tLat) * Math.cos(dL);
		double brng = Math.toDegrees(Math.atan2(y, x));
		// Normalises to 0-360 and returns 360 minus that. Due north gives 360, due east 270, due
		// south 180.
		return (360 - ((brng + 360) % 360));
	}

	/**
	 * The most recent loading dialog; showDialogRoute and the snapshot callback dismiss it through
	 * this field.
	 */
	Dialog dialogLoad;
	
	/**
	 * Replaces dialogLoad with a new spinner dialog, so only the newest one can be dismissed
	 * through the field.
	 */
	public void showDialogLoad() {
		dialogLoad = new Dialog(mContext);
		dialogLoad.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogLoad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogLoad.setContentView(R.layout.dialog_load);
		ImageView img = (ImageView) dialogLoad.findViewById(R.id.imageView1);
		RotateAnimation anim = new RotateAnimation(0.0f, 360.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(700);
		img.startAnimation(anim);
		dialogLoad.show();
	}
	
	public void showErrorDialog() {
		// A local dialog, so the dialogLoad field and its spinner are left as they are.
		final Dialog dialogLoad = new Dialog(mContext);
		dialogLoad.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogLoad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogLoad.setContentView(R.layout.dialog_error);
		dialogLoad.findViewById(R.id.ok).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialogLoad.dismiss();
					}
				});

		dialogLoad.show();
	}

	/**
	 * Asks before removing row pos from favourites. pos is taken when the icon is tapped, so the
	 * row order must not change while the dialog is open.
	 */
	public void showDialogRemove(String title, final int pos) {

		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_delete);
		dialog.show();

		((TextView) dialog.findViewById(R.id.textView2))
				.setText("Confirm remove '" + title + "' from Favourites?");

		dialog.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						dialog.dismiss();

					}
				});
		dialog.findViewById(R.id.ok).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						// Delete from Favourite
						delete(pos);

						dialog.dismiss();
						// Read before alter, which removes the entry at pos from busStopList.
						String title = busStopList.get(pos).getRoadName();
						// Updates the rows after the stored entry is gone, keeping storage and
						// rows in step.
						alter(pos);

						new CustomToast(mContext, title
								+ " removed from favourites",
								CustomToast.LENGTH_LONG);
					}
				});
	}

	/**
	 * Asks for a name before saving row pos as a favourite; the field starts with the road name.
	 */
	public void showDialog(final String title, final int pos) {

		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog);
		dialog.show();

		final EditText text = (EditText) dialog.findViewById(R.id.busStop);
		text.setText(title);
		// Places the cursor after the prefilled name.
		text.setSelection(title.length());
		text.requestFocus();

		dialog.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						dialog.dismiss();

					}
				});
		dialog.findViewById(R.id.ok).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						// Add in Favourite

						save(pos, text.getText().toString());

						dialog.dismiss();

						// The toast uses the stop's road name, not the name typed in.
						new CustomToast(mContext, busStopList.get(pos)
								.getRoadName() + " added to favourites",
								CustomToast.LENGTH_LONG);
					}
				});
	}

	/**
	 * Parses a date-time such as "2024-01-01T08:05:30" in the given zone. Text after the seconds
	 * is ignored, and an empty or mismatched string throws ParseException.
	 */
	public static Calendar stringToCalendar(String strDate, TimeZone timezone)
			throws ParseException {
		String FORMAT_DATETIME = "yyyy-MM-dd'T'HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATETIME);
		sdf.setTimeZone(timezone);
		// Returns the same instant in a calendar in the default zone; callers use only its
		// milliseconds.
		Date date = sdf.parse(strDate);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}

}
