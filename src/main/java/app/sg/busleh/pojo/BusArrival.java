/*
 * Carries one service's arrival record at a stop: service number, status, operator, origin and
 * terminating IDs, and three BusType slots for the next buses. The constructor fills every field,
 * and each setter or getter writes or reads one field with no checks, so null or empty values pass
 * through unchanged.
 */
package app.sg.busleh.pojo;

public class BusArrival {
	
	
	String ServiceNo;
	String Status;
	String Operator;
	String OriginationID;
	String TerminatingID;
	/**
	 * The three arrival slots are independent, and any of them can be null, since neither the
	 * constructor nor the setters check them.
	 */
	BusType NextBus;
	BusType SubsequentBus;
	BusType SubsequentBus3;
	
	
	/**
	 * Arguments are stored in the order given and BusType objects are kept by reference, so
	 * changing one through its setters also changes what this arrival returns.
	 */
	public BusArrival(String serviceNo, String status, String operator,
			String originationID, String terminatingID, BusType nextBus,
			BusType subsequentBus, BusType subsequentBus3) {
		super();
		ServiceNo = serviceNo;
		Status = status;
		Operator = operator;
		OriginationID = originationID;
		TerminatingID = terminatingID;
		NextBus = nextBus;
		SubsequentBus = subsequentBus;
		SubsequentBus3 = subsequentBus3;
	}
	
	public void setServiceNo(String ServiceNo)
	{
		this.ServiceNo = ServiceNo;
	}

	public void setStatus(String Status)
	{
		this.Status = Status;
	}
	
	public void setOperator(String Operator)
	{
		this.Operator = Operator;
	}
	
	public void setOriginationID(String OriginationID)
	{
		this.OriginationID = OriginationID;
	}
	
	public void setTerminatingID(String TerminatingID)
	{
		this.TerminatingID = TerminatingID;
	}

	public void setNextBus(BusType NextBus)
	{
		this.NextBus = NextBus;
	}
	
	public void setSubsequentBus(BusType SubsequentBus)
	{
		this.SubsequentBus = SubsequentBus;
	}
	
	public void setSubsequentBus3(BusType SubsequentBus3)
	{
		this.SubsequentBus3 = SubsequentBus3;
	}
	
	public String getServiceNo()
	{
		return this.ServiceNo;
	}

	public String getStatus()
	{
		return this.Status;
	}
	
	public String getOperator()
	{
		return this.Operator;
	}
	
	public String getOriginationID()
	{
		return this.OriginationID;
	}
	
	public String getTerminatingID()
	{
		return this.TerminatingID;
	}

	public BusType getNextBus()
	{
		return this.NextBus;
	}
	
	public BusType getSubsequentBus()
	{
		return this.SubsequentBus;
	}
	
	public BusType getSubsequentBus3()
	{
		return this.SubsequentBus3;
	}
	
	
}
