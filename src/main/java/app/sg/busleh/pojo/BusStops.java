package app.sg.busleh.pojo;

//POJO
public class BusStops {

	/**
	 * One bus stop: its code, the road it stands on, its name and its position.
	 */
	String BusStopCode;
	String RoadName;
	String Description;
	double Latitude;
	double Longitude;

	public BusStops(String busstopcode, String roadname, String description,
			double latitude, double longitude) {
		super();
		this.BusStopCode = busstopcode;
		this.RoadName = roadname;
		this.Description = description;
		this.Latitude = latitude;
		this.Longitude = longitude;
	}

	public String getBusStopCode(){
		return this.BusStopCode;
	}

	public String getRoadName(){
		return this.RoadName;
	}

	public String getDescription(){
		return this.Description;
	}

	public double getLatitude(){
		return this.Latitude;
	}

	public double getLongitude(){
		return this.Longitude;
	}

}
