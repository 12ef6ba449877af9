/*
 * Holds one stop of a service's route: service number, operator, direction, stop sequence, stop
 * code, distance and the WD_, SAT_ and SUN_ first and last bus values. The constructor takes all
 * twelve values in field order, and the plain setters and getters let a caller change or read each
 * one afterwards without validation. Accessor names drop the underscore, so setWDFirstBus writes
 * WD_FirstBus.
 */
package app.sg.busleh.pojo;

//POJO
public class BusRoutes {
	
	String ServicesNo;
	String Operator;
	/**
	 * Direction, StopSequence and Distance are ints, so a fractional distance must be rounded or
	 * truncated by whoever builds the object.
	 */
	int Direction ;
	int StopSequence;
	String BusStopCode;
	int Distance;
	/**
	 * The six first and last bus values are kept as strings and never parsed here, so whatever
	 * time format the source uses is returned exactly as given.
	 */
	String WD_FirstBus;
	String WD_LastBus;
	String SAT_FirstBus;
	String SAT_LastBus;
	String SUN_FirstBus;
	String SUN_LastBus;
	
	public BusRoutes(String serviceno, String operator, int direction,
			int stopsequence, String busstopcode, int distance, String wdfirstbus,
			String wdlastbus, String satfirstbus, String satlastbus, String sunfirstbus,
			String sunlastbus) {
		super();
		this.ServicesNo = serviceno;
		this.Operator = operator;
		this.Direction = direction;
		this.StopSequence = stopsequence;
		this.BusStopCode = busstopcode;
		this.Distance = distance;
		this.WD_FirstBus = wdfirstbus;
		this.WD_LastBus = wdlastbus;
		this.SAT_FirstBus = satfirstbus;
		this.SAT_LastBus = satlastbus;
		this.SUN_FirstBus = sunfirstbus;
		this.SUN_LastBus = sunlastbus;
	}
	
	public void setServicesNo(String serviceno){
		this.ServicesNo = serviceno;
	}
	
	public void setOperator(String operator){
		this.Operator = operator;
	}
	
	public void setDirection(int direction){
		this.Direction = direction;
	}
	
	public void setStopSequence(int stopsequence){
		this.StopSequence = stopsequence;
	}
	
	public void setBusStopCode(String busstopcode){
		this.BusStopCode = busstopcode;
	}
	
	public void setDistance(int distance){
		this.Distance = distance;
	}
	
	public void setWDFirstBus(String wdfirstbus){
		this.WD_FirstBus = wdfirstbus;
	}
	
	public void setWDLastBus(String wdlastbus){
		this.WD_LastBus = wdlastbus;
	}
	
	public void setSATFirstBus(String satfirstbus){
		this.SAT_FirstBus = satfirstbus;
	}
	
	public void setSATLastBus(String satlastbus){
		this.SAT_LastBus = satlastbus;
	}
	
	public void setSUNFirstBus(String sunfirstbus){
		this.SUN_FirstBus = sunfirstbus;
	}
	
	public void setSUNLastBus(String sunlastbus){
		this.SUN_LastBus = sunlastbus;
	}
	
	public String getServicesNo(){
		return this.ServicesNo;
	}
	
	public String getOperator(){
		return this.Operator;
	}
	
	public int getDirection(){
		return this.Direction;
	}
	
	public int getStopSequence(){
		return this.StopSequence;
	}
	
	public String getBusStopCode(){
		return this.BusStopCode;
	}
	
	public int getDistance(){
		return this.Distance;
	}
	
	public String getWDFirstBus(){
		return this.WD_FirstBus;
	}
	
	public String getWDLastBus(){
		return this.WD_LastBus;
	}
	
	public String getSATFirstBus(){
		return this.SAT_FirstBus;
	}
	
	public String getSATLastBus(){
		return this.SAT_LastBus;
	}
	
	public String getSUNFirstBus(){
		return this.SUN_FirstBus;
	}
	
	public String getSUNLastBus(){
		return this.SUN_LastBus;
	}
	
}
