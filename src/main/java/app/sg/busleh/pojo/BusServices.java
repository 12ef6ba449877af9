/*
 * Describes one direction of a bus service: service number, operator, direction, category, origin
 * and destination codes, four peak and off-peak frequency values and a loop description. The
 * constructor fills all eleven fields in parameter order, and each setter or getter writes or
 * reads a single field without checks. Accessor names drop the underscores of the frequency
 * fields, so getAMPeakFreq returns AM_Peak_Freq.
 */
package app.sg.busleh.pojo;

//POJO
public class BusServices {
	String ServicesNo;
	String Operator;
	int Direction ;
	String Category ;
	String OriginCode ;
	String DestinationCode ;
	/**
	 * The frequency values are plain strings with no parsing, so a range or a blank is stored and
	 * returned as received.
	 */
	String AM_Peak_Freq ;
	String AM_Offpeak_Freq ;
	String PM_Peak_Freq ;
	String PM_Offpeak_Freq ;
	/**
	 * LoopDesc is stored like any other string, and nothing here links it to OriginCode or
	 * DestinationCode.
	 */
	String LoopDesc;	
	
	public BusServices(String serviceno,String operator, int direction,
			String category, String originCode,
			String destinationCode, String aMPeakFreq, String aMOffpeakFreq,
			String pMPeakFreq, String pMOffpeakFreq, String loopDesc) {
		super();
		this.ServicesNo = serviceno;
		this.Operator = operator; 
		this.Direction = direction;
		this.Category = category;
		this.OriginCode = originCode;
		this.DestinationCode = destinationCode;
		this.AM_Peak_Freq = aMPeakFreq;
		this.AM_Offpeak_Freq = aMOffpeakFreq;
		this.PM_Peak_Freq = pMPeakFreq;
		this.PM_Offpeak_Freq = pMOffpeakFreq;
		this.LoopDesc = loopDesc;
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
	
	public void setCategory(String category){
		this.Category = category;
	}

	public void setOriginCode(String origincode){
		this.OriginCode = origincode;
	}
	
	public void setDestinationCode(String destinationcode){
		this.DestinationCode = destinationcode;
	}
	
	public void setAMPeakFreq(String ampeakfreq){
		this.AM_Peak_Freq = ampeakfreq;
	}
	
	public void setAMOffpeakFreq(String amoffpeakfreq){
		this.AM_Offpeak_Freq = amoffpeakfreq;
	}
	
	public void setPMPeakFreq(String pmpeakfreq){
		this.PM_Peak_Freq = pmpeakfreq;
	}
	
	public void setPMOffpeakFreq(String pmoffpeakfreq){
		this.PM_Offpeak_Freq = pmoffpeakfreq;
	}
	
	public void setLoopDesc(String loopdesc){
		this.LoopDesc = loopdesc;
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
	
	public String getCategory(){
		return this.Category;
	}

	public String getOriginCode(){
		return this.OriginCode;
	}
	
	public String getDestinationCode(){
		return this.DestinationCode;
	}
	
	public String getAMPeakFreq(){
		return this.AM_Peak_Freq;
	}
	
	public String getAMOffpeakFreq(){
		return this.AM_Offpeak_Freq;
	}
	
	public String getPMPeakFreq(){
		return this.PM_Peak_Freq;
	}
	
	public String getPMOffpeakFreq(){
		return this.PM_Offpeak_Freq;
	}
	
	public String getLoopDesc(){
		return this.LoopDesc;
	}
	
}
