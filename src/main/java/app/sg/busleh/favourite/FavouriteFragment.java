/*
 * Shows the user's saved favourite bus stops as a list. On resume it either resumes the adapter it
 * already has or, if there is none, reads a JSON string from shared preferences and builds a new
 * BusStopAdapter from its "BusService" entries. Pause is passed on to the adapter so it can stop
 * its own work, and scrolling the list calls MainActivity.show().
 */
package app.sg.busleh.favourite;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.sg.busadvanced.BusStopAdapter;
import app.sg.busadvanced.MainActivity;
import app.sg.busadvanced.R;
import app.sg.busleh.pojo.BusStops;
import app.sg.busleh.utils.SharedPreference;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavouriteFragment extends Fragment {

    // Store instance variables
    private int position;
    LinearLayout listView;
    View rootView;
    BusStopAdapter busStopAdapter;

    // newInstance constructor for creating fragment with arguments
    public static FavouriteFragment newInstance(int position) {
        FavouriteFragment fragmentFirst = new FavouriteFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    // Store instance variables based on arguments passed
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the position that newInstance stored under the same "position" key.
        position = getArguments().getInt("position");

    }

    // Inflate the view for the fragment based on layout XML
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.favourite_fragment, null);
        // An adapter from an earlier view fills that view's list, so the next resume loads anew.
        busStopAdapter = null;
        listView = (LinearLayout) rootView.findViewById(R.id.listView);
        ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                ((MainActivity) (getActivity())).show();
            }
        });
        return rootView;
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
        // A null adapter means no list has been built for the current view yet, so the stored
        // favourites are parsed and loaded instead.
        if (busStopAdapter != null)
            busStopAdapter.onResume();
        else
            getDetail(true);
    }

    public void getDetail(boolean load) {
        try {
            String str = SharedPreference.getStop(getActivity());
            Log.i("MSG", str);
            // An empty stored string means nothing is saved, so no adapter is made and every later
            // resume tries again.
            if (!str.equals("")) {
                JSONObject jobj = new JSONObject(str);
                JSONArray jArr = jobj.getJSONArray("BusService");
                // The object is added to the end of its own array, which is why the loop stops one
                // short: with three stops the array grows to length 4 and i runs 0 to 2, so only
                // the stop entries become BusStops.
                jArr.put(jobj);
                List<BusStops> busSt = new ArrayList<BusStops>();
                for (int i = 0; i < jArr.length() - 1; i++) {
                    JSONObject job = jArr.getJSONObject(i);
                    Log.i("MSG", i + "");
                    Log.i("MSG", job.getDouble("Latitude") + "");
                    busSt.add(new BusStops(job.getString("BusStopCode"), job.getString("RoadName"), job.getString("Description"), job.getDouble("Latitude"), job.getDouble("Longitude")));
                }
                busStopAdapter = new BusStopAdapter(busSt, getActivity(), listView, load, null, 0,"");

            }
        } catch (JSONException e) {
            // Malformed JSON or a missing key ends parsing without assigning an adapter, so the
            // next resume parses again.
            e.printStackTrace();
        }
    }
}
