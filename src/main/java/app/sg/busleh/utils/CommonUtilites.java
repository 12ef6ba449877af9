package app.sg.busleh.utils;

/**
 * Settings of the bus-arrival service. Each can be set by the system property of the same name in
 * lower case (busarrival, accountkey, uniqueuserid); BusArrival ends with '?' so that
 * "BusStopID=..." can follow.
 */
public class CommonUtilites {

	public static String BusArrival = System.getProperty("busarrival",
			"http://datamall2.mytransport.sg/ltaodataservice/BusArrival?");

	public static String AccountKey = System.getProperty("accountkey", "");

	public static String UniqueUserID = System.getProperty("uniqueuserid", "");
}
