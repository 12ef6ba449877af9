/*
 * Holds one expected bus in an arrival record: estimated arrival, position as Lat and Lng, visit
 * number, load and feature, each set by the constructor and open to its own setter and getter.
 */
package app.sg.busleh.pojo;

//POJO
public class BusType {
	/**
	 * EstimatedArrival, VisitNumber, Load and Feature stay strings and are never parsed here,
	 * while Lat and Lng are doubles returned as stored.
	 */
	String EstimatedArrival;
	double Lat;
	double Lng;
	String VisitNumber;
	String Load;
	String Feature;
	
		

	
	public BusType(String estimatedArrival, double lat, double lng,
			String visitNumber, String load, String feature) {
		super();
		EstimatedArrival = estimatedArrival;
		Lat = lat;
		Lng = lng;
		VisitNumber = visitNumber;
		Load = load;
		Feature = feature;
	}
	
	public void setEstimatedArrival(String EstimatedArrival)
	{
		this.EstimatedArrival = EstimatedArrival;
	}
	public void setLat(double lat)
	{
		this.Lat = lat;
	}
	public void setLng(double lng){
		this.Lng = lng;
	}
	public void setVisitNumber(String value){
		this.VisitNumber = value;
	}
	public void setLoad(String Load)
	{
		this.Load = Load;
	}
	public void setFeature(String feature){
		this.Feature = feature;
	}
	public String getEstimatedArrival()
	{
		return EstimatedArrival;
	}
	public double getLat()
	{
		return this.Lat;
	}
	public double getLng(){
		return this.Lng;
	}
	public String getVisitNumber(){
		return this.VisitNumber;
	}
	public String getLoad(){
		return this.Load;
	}
	public String getFeature(){
		return this.Feature;
	}
	
}
