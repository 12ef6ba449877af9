/*
 * Builds a local SQLite copy of stops, services and routes, and answers queries on it. onCreate
 * runs once for a new database file: it creates three tables and fills each from its CSV asset
 * through load. Most stop queries go through stops(), which turns rows of the STOP select into
 * BusStops. getLocation filters stops by distance in Java, getBusStops runs its query off the main
 * thread, and getRoute walks route rows in sequence order to cut out the stretch between a bus and
 * a stop.
 */
package app.sg.busleh.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.location.Location;
import android.os.AsyncTask;

import app.sg.busleh.pojo.BusRoutes;
import app.sg.busleh.pojo.BusStops;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stops, services and routes, loaded on first open from the three CSV files in assets, whose
 * header lines name the columns.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	static final String DATABASE_NAME = "busstops.db";
	/**
	 * onUpgrade does nothing, so raising this number leaves the existing tables and rows
	 * unchanged.
	 */
	static final int DATABASE_VERSION = 1;

	/**
	 * Kept so onCreate can reach the asset manager.
	 */
	Context mContext;

	public interface Callback {
		void call(List<BusStops> busStops);
	}

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// These column names must match the CSV header lines exactly, because load uses each
		// header as the INSERT column list.
		db.execSQL("CREATE TABLE BusStops (BusStopCode TEXT PRIMARY KEY, RoadName TEXT,"
				+ " Description TEXT, Latitude REAL, Longitude REAL)");
		db.execSQL("CREATE TABLE BusServices (ServicesNo TEXT, Operator TEXT, Direction INTEGER,"
				+ " Category TEXT, OriginCode TEXT, DestinationCode TEXT, AM_Peak_Freq TEXT,"
				+ " AM_Offpeak_Freq TEXT, PM_Peak_Freq TEXT, PM_Offpeak_Freq TEXT, LoopDesc TEXT)");
		db.execSQL("CREATE TABLE BusRoutes (ServicesNo TEXT, Operator TEXT, Direction INTEGER,"
				+ " StopSequence INTEGER, BusStopCode TEXT, Distance INTEGER, WD_FirstBus TEXT,"
				+ " WD_LastBus TEXT, SAT_FirstBus TEXT, SAT_LastBus TEXT, SUN_FirstBus TEXT,"
				+ " SUN_LastBus TEXT)");
		load(db, "BusStops");
		load(db, "BusServices");
		load(db, "BusRoutes");
	}

	void load(SQLiteDatabase db, String table) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(mContext
					.getAssets().open(table + ".csv"), "UTF-8"));
			String header = reader.readLine();
			// Replaces each column name with one placeholder. For example, the header "A,B,C"
			// becomes "?,?,?".
			String marks = header.replaceAll("[^,]+", "?");
			SQLiteStatement insert = db.compileStatement("INSERT INTO " + table + " ("
					+ header + ") VALUES (" + marks + ")");
			String line;
			while ((line = reader.readLine()) != null) {
				// A limit of -1 keeps trailing empty fields, so "x,y," gives three values.
				// Splitting on plain commas means a field itself cannot contain a comma.
				String[] values = line.split(",", -1);
				// Resets every parameter to NULL, so on a line with fewer fields the missing
				// columns are NULL rather than left over from the previous row.
				insert.clearBindings();
				for (int i = 0; i < values.length; i++) {
					// Every value is bound as text. SQLite's column affinity then stores numeric
					// strings in REAL and INTEGER columns as numbers.
					insert.bindString(i + 1, values[i]);
				}
				insert.executeInsert();
			}
			reader.close();
		} catch (IOException e) {
			// Aborts onCreate. SQLiteOpenHelper runs onCreate inside a transaction, so partly
			// loaded tables are not kept.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Reads columns 0 to 4 as code, road, description, latitude and longitude. Each caller builds
	 * its SQL from STOP, which selects them in that order.
	 */
	List<BusStops> stops(String sql, String... args) {
		Cursor c = getReadableDatabase().rawQuery(sql, args);
		List<BusStops> list = new ArrayList<BusStops>();
		while (c.moveToNext()) {
			list.add(new BusStops(c.getString(0), c.getString(1), c.getString(2),
					c.getDouble(3), c.getDouble(4)));
		}
		c.close();
		return list;
	}

	/**
	 * The trailing space lets callers append JOIN, WHERE or ORDER BY clauses directly.
	 */
	static final String STOP = "SELECT s.BusStopCode, s.RoadName, s.Description, s.Latitude,"
			+ " s.Longitude FROM BusStops s ";

	public boolean isBusStop(String code) {
		// Runs the full stop query and is true when at least one row matches the code.
		return !getBusstop(code).isEmpty();
	}

	public List<BusStops> getBusstop(String code) {
		return stops(STOP + "WHERE s.BusStopCode = ?", code);
	}

	public boolean isServiceNo(String no) {
		// Selects a constant because only the existence of a row matters.
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT 1 FROM BusServices WHERE ServicesNo = ?", new String[] { no });
		boolean found = c.moveToFirst();
		c.close();
		return found;
	}

	public List<BusStops> searchBusStop(String text) {
		// The % wildcards match the text anywhere in the field. SQLite's LIKE ignores case for
		// ASCII letters.
		String like = "%" + text + "%";
		return stops(STOP + "WHERE s.Description LIKE ? OR s.RoadName LIKE ?", like, like);
	}

	/**
	 * The Description of each direction's origin stop, in direction order.
	 */
	public String[] getServiceOrigin(String no) {
		// Returns one entry per BusServices row with that number. An unknown number gives an empty
		// array.
		List<BusStops> origins = stops(STOP + "JOIN BusServices v ON v.OriginCode = s.BusStopCode"
				+ " WHERE v.ServicesNo = ? ORDER BY v.Direction", no);
		String[] names = new String[origins.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = origins.get(i).getDescription();
		}
		return names;
	}

	/**
	 * The stops within metres of the point, nearest first.
	 */
	public List<BusStops> getLocation(float latitude, float longitude, double metres) {
		List<BusStops> near = new ArrayList<BusStops>();
		// Keyed by the BusStops objects built in this call. BusStops defines no equals or
		// hashCode, so each object is its own key.
		final Map<BusStops, Float> away = new HashMap<BusStops, Float>();
		// Loads and measures every stop. For example, with metres 300, a stop 250 m away is kept
		// and one 310 m away is dropped.
		for (BusStops stop : stops(STOP)) {
			float d = distance(latitude, longitude, stop.getLatitude(), stop.getLongitude());
			if (d <= metres) {
				near.add(stop);
				away.put(stop, d);
			}
		}
		Collections.sort(near, new Comparator<BusStops>() {
			public int compare(BusStops a, BusStops b) {
				return Float.compare(away.get(a), away.get(b));
			}
		});
		return near;
	}

	/**
	 * Location.distanceBetween writes the distance in metres into result[0].
	 */
	static float distance(double lat1, double lng1, double lat2, double lng2) {
		float[] result = new float[1];
		Location.distanceBetween(lat1, lng1, lat2, lng2, result);
		return result[0];
	}

	/**
	 * The stops of one direction of a service in route order, queried in the background and
	 * handed to the callback on the main thread.
	 */
	public void getBusStops(final int direction, final String no, final Callback callback) {
		// doInBackground runs on a worker thread. onPostExecute hands the list to the callback on
		// the main thread.
		new AsyncTask<Void, Void, List<BusStops>>() {
			@Override
			protected List<BusStops> doInBackground(Void... params) {
				return stops(STOP + "JOIN BusRoutes r ON r.BusStopCode = s.BusStopCode"
						+ " WHERE r.ServicesNo = ? AND r.Direction = ? ORDER BY r.StopSequence",
						no, String.valueOf(direction));
			}

			@Override
			protected void onPostExecute(List<BusStops> result) {
				callback.call(result);
			}
		}.execute();
	}

	/**
	 * The route rows of the direction that starts at originatingId, from the stop nearest the
	 * bus up to, not including, the visitNumber-th call at stopCode.
	 */
	public List<BusRoutes> getRoute(String no, String stopCode, String visitNumber,
			double busLat, double busLng, String originatingId) {
		// Joins only the direction whose origin is originatingId, in stop order. Columns 12 and 13
		// give each stop's position for the nearest-stop search.
		Cursor c = getReadableDatabase().rawQuery("SELECT r.ServicesNo, r.Operator, r.Direction,"
				+ " r.StopSequence, r.BusStopCode, r.Distance, r.WD_FirstBus, r.WD_LastBus,"
				+ " r.SAT_FirstBus, r.SAT_LastBus, r.SUN_FirstBus, r.SUN_LastBus, s.Latitude,"
				+ " s.Longitude FROM BusRoutes r JOIN BusServices v ON v.ServicesNo = r.ServicesNo"
				+ " AND v.Direction = r.Direction JOIN BusStops s ON s.BusStopCode = r.BusStopCode"
				+ " WHERE r.ServicesNo = ? AND v.OriginCode = ? ORDER BY r.StopSequence",
				new String[] { no, originatingId });
		List<BusRoutes> rows = new ArrayList<BusRoutes>();
		// nearest is the index of the row closest to the bus. end is the exclusive end index, -1
		// until the stop is found. visits counts calls at stopCode so far.
		int nearest = 0, end = -1, visits = 0;
		float best = Float.MAX_VALUE;
		int visit = Integer.parseInt(visitNumber);
		while (c.moveToNext()) {
			rows.add(new BusRoutes(c.getString(0), c.getString(1), c.getInt(2), c.getInt(3),
					c.getString(4), c.getInt(5), c.getString(6), c.getString(7), c.getString(8),
					c.getString(9), c.getString(10), c.getString(11)));
			float metres = distance(busLat, busLng, c.getDouble(12), c.getDouble(13));
			if (metres < best) {
				best = metres;
				nearest = rows.size() - 1;
			}
			// Because of short-circuiting, visits only rises on rows that match stopCode. The end
			// < 0 check makes only the first time the count reaches visit count.
			if (end < 0 && c.getString(4).equals(stopCode) && ++visits == visit) {
				end = rows.size() - 1;
			}
		}
		c.close();
		// If stopCode is not called at visit times, the slice runs to the last row.
		if (end < 0) {
			end = rows.size();
		}
		// Math.min gives an empty list when the bus is nearest a stop after the end. For example,
		// with a visit of 1 on a loop starting at stopCode, end is 0 and the result is empty. The
		// copy detaches the result from rows.
		return new ArrayList<BusRoutes>(rows.subList(Math.min(nearest, end), end));
	}

	/**
	 * The stops whose codes are joined by "<>", in that order.
	 */
	public List<BusStops> getBusStop(String codes) {
		List<BusStops> list = new ArrayList<BusStops>();
		// A code that is not found adds nothing, and a code that repeats appears twice.
		for (String code : codes.split("<>")) {
			list.addAll(getBusstop(code));
		}
		return list;
	}
}
