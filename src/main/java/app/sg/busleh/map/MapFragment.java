/*
 * Shows a map with the user's position and nearby bus stops from the local database, with a list
 * of those stops below it. newInstance hands out one shared instance. getLocation asks
 * MainActivity for a location; when a fix arrives, setLocation stores it in Lat/Lng, places a
 * "You" marker and, once per created view, loads the stops within 2000.0 of it into a
 * BusStopAdapter and adds one marker per stop titled by its list index. Tapping a stop marker
 * narrows the list to that stop, tapping the map restores the list or toggles the map between half
 * and a third of the screen height, and scrolling the list shrinks the map.
 */
package app.sg.busleh.map;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.sg.busadvanced.BusStopAdapter;
import app.sg.busadvanced.MainActivity;
import app.sg.busadvanced.R;
import app.sg.busleh.database.DatabaseHelper;
import app.sg.busleh.pojo.BusStops;
import app.sg.busleh.utils.CustomToast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends Fragment {

    private static final String ARG_POSITION = "position";
    /**
     * Holds the instance that newInstance returns on every call after the first.
     */
    private static MapFragment mapFrag = null;
    MapView mapView;
    GoogleMap googleMap;
    LinearLayout listView;
    /**
     * True when the map is shrunk to a third of the screen height, false when it takes half;
     * animate() reads it to pick the size.
     */
    boolean onTouch;
    double lat, lng;

    /**
     * Rebuilt by addMarkers; a stop whose marker could not be made is left out.
     */
    public static ArrayList<Marker> markerList;

    /**
     * Set once nearest has been loaded for the current view, so onResume and setLocation do not
     * query and add markers twice; onCreateView clears it for each new view.
     */
    boolean loaded;

    List<BusStops> nearest;
    public static Marker marker;
    /**
     * Set when a stop marker is tapped; while it is set, a map tap rebuilds the full list instead
     * of resizing the map.
     */
    public static boolean markerSelected;
    FrameLayout layout;
    int height;

    /**
     * The last fix; 0,0 counts as no location yet in onResume, focus and the timeout in
     * getLocation.
     */
    public double Lat = 0, Lng = 0;

    Dialog dialogLoad;

    /**
     * Marks that the camera has already flown to a fix once, so later setLocation calls jump there
     * without animation; being static, it is shared by all instances.
     */
    public static boolean onPause;

    private MapFragment() {

    }

    public static MapFragment newInstance(int position) {
        // Only the first call creates a fragment; later calls reuse it and replace its arguments.
        if (mapFrag == null)
            mapFrag = new MapFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        mapFrag.setArguments(args);
        return mapFrag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map, container, false);
        loaded = false;
        mapView = (MapView) rootView.findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        mapView.onResume();// needed to get the map to display immediately
        try {
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // May be null, in which case no map or marker click listeners are set.
        googleMap = mapView.getMap();

        layout = (FrameLayout) rootView.findViewById(R.id.slide);
        // The overlay consumes every touch it receives, so touches on it never reach the views
        // beneath.
        layout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        if (googleMap != null) {
            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                @Override
                public void onMapClick(LatLng latLng) {
                    // With no stop selected, a tap toggles the map size; once a stop has been
                    // selected, a tap rebuilds the list with every nearest stop.
                    if (!markerSelected) {
                        onTouch = !onTouch;
                        animate();
                    } else {
                        new BusStopAdapter(nearest, getActivity(), listView, false, googleMap, 1,"");
                    }
                    Log.i("Hello", "How Are you");
                }
            });
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                @Override
                public boolean onMarkerClick(Marker mark) {
                    // The title decides what a click does: "You" is the user's position, "board"
                    // gets no info window, and any other title is the index into nearest set by
                    // addMarkers, so title "3" selects nearest.get(3). Returning true consumes the
                    // click, so the map skips its default camera move and info window.
                    if (mark.getTitle().equals("You")) {
                        mark.showInfoWindow();
                    } else if (mark.getTitle().equals("board")) {
                        mark.hideInfoWindow();
                    } else {

                        marker = mark;
                        marker.hideInfoWindow();
                        List<BusStops> bs = new ArrayList<BusStops>();
                        bs.add(nearest.get(Integer.parseInt(marker.getTitle())));
                        new BusStopAdapter(bs, getActivity(), listView, true, googleMap, 1,"");
                        markerSelected = true;
                    }
                    return true;
                }
            });
        }
        listView = (LinearLayout) rootView.findViewById(R.id.listView);
        ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);

        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                ((MainActivity) (getActivity())).show();
                // Scrolling shrinks the map only while it is at half height, so scrolling when it
                // is already at a third does not restart the animation.
                if (!onTouch) {
                    onTouch = true;
                    animate();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listView != null) {
            // Handles a fix that arrived while no view existed: Lat/Lng stay on the fragment, so a
            // recreated view loads the stops for them once.
            if (!loaded && Lat != 0 && Lng != 0) {
                loaded = true;
                DatabaseHelper dh = new DatabaseHelper(getActivity());
                nearest = dh.getLocation((float) Lat, (float) Lng, 2000.0);
                dh.close();
                new BusStopAdapter(nearest, getActivity(), listView, false, googleMap, 1,"");
                addMarkers();
            }
        }
    }

    public void addMarkers() {
        // Each marker's title is its index in nearest, which the marker click listener parses
        // back; a stop whose icon or marker fails is skipped without stopping the others.
        markerList = new ArrayList<Marker>();
        for (int i = 0; i < nearest.size(); i++)
            try {
                markerList.add(googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(nearest.get(i).getLatitude(), nearest
                                .get(i).getLongitude())).title(i + "")
                        .icon(BitmapDescriptorFactory
                                .fromBitmap(getMarkerBitmapFromView(nearest.get(i)
                                        .getDescription())))));
            } catch (Exception e) {
            }
    }

    public void animate() {
        // Target heights come from the screen height read in onActivityCreated: on a 1920 px
        // screen the map goes to 640 when shrunk and 960 otherwise, over 500 ms.
        if (onTouch) {
            Animation anim = new ResizeAnimation(mapView, height / 3);
            anim.setDuration(500);
            mapView.startAnimation(anim);
        } else {
            Animation anim = new ResizeAnimation(mapView, height / 2);
            anim.setDuration(500);
            mapView.startAnimation(anim);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        height = point.y;
        // Runs after onCreateView, so mapView exists; the map starts at half the screen height,
        // matching onTouch being false.
        mapView.getLayoutParams().height = height / 2;
    }

    private void setLocation(int resourceId, double latitude, double longitude, boolean focus, String title) {
        Lat = latitude;
        Lng = longitude;
        MarkerOptions marker = new MarkerOptions().position(new LatLng(latitude, longitude)).title(title);
        marker.icon(BitmapDescriptorFactory.fromResource(resourceId));
        googleMap.addMarker(marker);
        // Only the first focused fix animates the camera, to zoom 15 and bearing 2; later fixes
        // and unfocused calls jump straight to zoom 15.
        if (focus && !onPause) {
            onPause = true;
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(latitude, longitude)).zoom(15).bearing(2).build();
            googleMap.animateCamera(CameraUpdateFactory
                    .newCameraPosition(cameraPosition));
        } else
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude,
                    longitude), 15));
        // If the view does not exist yet, the stops are not loaded here; onResume loads them once
        // the view is up.
        if (listView != null) {
            Log.i("Hello", "well");
            if (!loaded) {
                Log.i("Hello", "well33");
                loaded = true;
                DatabaseHelper dh = new DatabaseHelper(getActivity());
                nearest = dh.getLocation((float) Lat, (float) Lng, 2000.0);
                dh.close();
                new BusStopAdapter(nearest, getActivity(), listView, false, googleMap, 1,"");
                addMarkers();
            }
        } else
            Log.i("Hello", "well22");
    }

    boolean isLoadOnce;

    public void showDialogLoad() {
        dialogLoad = new Dialog(getActivity());
        dialogLoad.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogLoad.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialogLoad.setContentView(R.layout.dialog_load);
        ImageView load = (ImageView) dialogLoad.findViewById(R.id.imageView1);
        // Animate progress
        RotateAnimation anim = new RotateAnimation(0.0f, 360.0f,
                Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        // Spins the image about its centre at constant speed, one full turn every 700 ms, without
        // end.
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(700);
        load.startAnimation(anim);
        dialogLoad.show();
    }

    public void getLocation() {
        // isLoadOnce stops repeated calls from stacking dialogs, timeouts and location requests;
        // focus clears it to ask again.
        if (!isLoadOnce) {
            isLoadOnce = true;
            Handler handler = new Handler();
            // After 7000 ms, if still no fix has arrived and the screen is still open, the dialog
            // is closed and a toast is shown. The runnable is posted before showDialogLoad, but it
            // runs long after the dialog has been assigned.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Lat == 0 && Lng == 0 && getActivity() != null) {
                        dialogLoad.dismiss();
                        new CustomToast(getActivity(),
                                "Location Not Found...", CustomToast.LENGTH_LONG);
                    }
                }
            }, 7000);

            // The dialog and the callback are both set up before checkLocationSettings is called.
            showDialogLoad();
            ((MainActivity) (getActivity())).setOnLocationGet(new MainActivity.LocationGet() {
                @Override
                public void onLocationGet(Location loc) {
                    Log.i("Location got", "thankyou");
                    // A fix closes the dialog, places the "You" marker with focus so the camera
                    // flies to it, and stops further updates.
                    dialogLoad.dismiss();
                    setLocation(R.drawable.ic_man, loc.getLatitude(), loc.getLongitude(), true, "You");
                    ((MainActivity) (getActivity())).stopLocationUpdates();
                }

                @Override
                public void onCancel() {
                    dialogLoad.dismiss();
                    ((MainActivity) (getActivity())).stopLocationUpdates();
                }
            });
            ((MainActivity) (getActivity())).checkLocationSettings();
        }
    }

    public void focus() {
        // With a stored fix the camera flies back to it; without one, the guard is cleared so
        // getLocation asks for a location again.
        if (Lat != 0 && Lng != 0) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(Lat, Lng)).zoom(15).bearing(2).build();
            googleMap.animateCamera(CameraUpdateFactory
                    .newCameraPosition(cameraPosition));
        } else {
            isLoadOnce = false;
            getLocation();
        }
    }

    /**
     * Renders the custom marker layout with the stop description into a bitmap: measuring with
     * UNSPECIFIED gives the view its natural size for the text, layout applies that size, and the
     * view is then drawn onto a bitmap of exactly that size.
     */
    private Bitmap getMarkerBitmapFromView(String text) {
        View customMarkerView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_marker, null);
        TextView tv = (TextView) customMarkerView.findViewById(R.id.textView1);
        tv.setText(text);
        customMarkerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        customMarkerView.layout(0, 0, customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight());
        customMarkerView.buildDrawingCache();
        Bitmap returnedBitmap = Bitmap.createBitmap(customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
        Drawable drawable = customMarkerView.getBackground();
        if (drawable != null)
            drawable.draw(canvas);
        customMarkerView.draw(canvas);
        return returnedBitmap;
    }

    @Override
    public void onPause() {
        super.onPause();

    }
}
