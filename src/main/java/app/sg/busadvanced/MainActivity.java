/*
 * Hosts a three-page ViewPager with a tab strip, and supplies device locations to the fragments. A
 * fragment registers a LocationGet with setOnLocationGet and then calls checkLocationSettings.
 * Fixes from GPS and network go to that callback until stopLocationUpdates or onDestroy removes
 * the listener. TabAdapter.getItem records the favourite and map fragments, so the page listener
 * can refresh favourites on page 0 and focus the map on page 1. The refusal path and the
 * no-provider path both call locationGet directly, so a callback is expected to be registered
 * before checkLocationSettings runs.
 */
package app.sg.busadvanced;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import app.sg.busleh.favourite.FavouriteFragment;
import app.sg.busleh.map.MapFragment;
import app.sg.busleh.search.SearchFragment;
import app.sg.busleh.tabs.PagerSlidingTabStrips;

/**
 * Three tabs: the favourite stops, the stops near the user on a map, and the search. Also finds
 * the user's location for the map.
 */
public class MainActivity extends FragmentActivity {

	/**
	 * Request code that onRequestPermissionsResult checks, so only this app's location request is
	 * handled there.
	 */
	static final int LOCATION_REQUEST = 1;

	public interface LocationGet {
		void onLocationGet(Location location);

		void onCancel();
	}

	/**
	 * Holds one callback at a time. A later setOnLocationGet replaces it, so only the last caller
	 * hears fixes or cancels.
	 */
	LocationGet locationGet;
	LocationManager locationManager;
	/**
	 * Set by TabAdapter.getItem when the pager creates page 1. It is null until then.
	 */
	MapFragment mapFragment;
	FavouriteFragment favouriteFragment;

	/**
	 * One shared listener instance, so a single removeUpdates detaches it from both providers.
	 * Each fix is forwarded as it arrives, with no choice made between GPS and network.
	 */
	final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			locationGet.onLocationGet(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// All three pages stay alive, as the map and search pages are single shared instances.
		pager.setOffscreenPageLimit(2);
		pager.setAdapter(new TabAdapter(getSupportFragmentManager()));
		((PagerSlidingTabStrips) findViewById(R.id.tabs)).setViewPager(pager);
		// The calls below depend on getItem having filled favouriteFragment and mapFragment. With
		// the offscreen limit of 2, all three pages are created once the pager lays out.
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (position == 0)
					favouriteFragment.getDetail(false);
				if (position == 1)
					mapFragment.focus();
			}
		});
	}

	public void show() {
		getActionBar().show();
	}

	public void hide() {
		getActionBar().hide();
	}

	public void setOnLocationGet(LocationGet get) {
		locationGet = get;
	}

	/**
	 * Asks for the location permission where it is not granted, then listens to every location
	 * provider that is on. Refused, or no provider on: onCancel.
	 */
	public void checkLocationSettings() {
		// From API 23, location is a runtime permission. Below 23, the method goes straight to the
		// providers. After a request it returns at once, and onRequestPermissionsResult calls this
		// method again if the permission is granted.
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, LOCATION_REQUEST);
			return;
		}
		boolean listening = false;
		// Registers with every enabled provider, so both GPS and network can deliver fixes. A
		// minTime and minDistance of 0 ask for every update, so the callback can fire many times
		// until updates are removed.
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (locationManager.isProviderEnabled(provider)) {
				locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
				listening = true;
			}
		}
		// Reached only when neither provider is enabled.
		if (!listening)
			locationGet.onCancel();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == LOCATION_REQUEST) {
			// An empty grantResults, which happens when the dialog is interrupted, is treated as a
			// refusal.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				checkLocationSettings();
			else
				locationGet.onCancel();
		}
	}

	public void stopLocationUpdates() {
		locationManager.removeUpdates(locationListener);
	}

	/** A fix that comes after the screen has closed has no map to go to. */
	@Override
	protected void onDestroy() {
		stopLocationUpdates();
		super.onDestroy();
	}

	/**
	 * FragmentPagerAdapter calls getItem only for a position that has no fragment in the manager
	 * yet. The assignments in getItem capture the instances the activity later uses.
	 */
	class TabAdapter extends FragmentPagerAdapter {

		/**
		 * Both the page count and the titles come from this array. Positions 0, 1 and 2 line up
		 * with the branches in getItem.
		 */
		final int[] titles = { R.string.favourites, R.string.nearby, R.string.search };

		TabAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			if (position == 0)
				return favouriteFragment = FavouriteFragment.newInstance(0);
			if (position == 1)
				return mapFragment = MapFragment.newInstance(1);
			// Any position other than 0 and 1 gets the search page.
			return SearchFragment.newInstance(2);
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(titles[position]);
		}
	}
}
