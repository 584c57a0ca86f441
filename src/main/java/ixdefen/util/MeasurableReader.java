/*
 * Tracks read progress by comparing a byte count with a file size, and reports the result as a
 * percentage together with a cancel flag. Subclasses update the protected fields while reading.
 */
package ixdefen.util;

public class MeasurableReader implements Measurable{

	protected long measureByteCount = 0;
	protected long measureFileSize = 0;
	protected boolean measureIsCanceled = false;
	protected boolean measureIsReadDone = false;
	
    public void resetMeasure(){
    	measureByteCount=0;
    	measureFileSize=0;
    	measureIsCanceled=false;
    	measureIsReadDone=false;
    }
	public boolean isCanceled(){
		return measureIsCanceled;
	}
	@Override
	public int getProgress(){
		if(measureIsReadDone){
			return 100;
		}else if( measureFileSize==0 ){
			return 0;
		}
		// Example: 512 of 1024 bytes gives 50. The value is capped at 99, so 100 appears only once
		// measureIsReadDone is set.
		long progress_long = measureByteCount*100/measureFileSize;
		if( progress_long>=100 ){
			progress_long=99;
		}
		return (int)progress_long;
	}
	@Override
	public String getActivity(){
		if( measureFileSize==0 ){
			return "0%";
		}else{
			// Not capped, so the text can read 100% or more while getProgress still reports 99.
			return measureByteCount*100/measureFileSize+"%";
		}
	}
	@Override
	public void stopTask(){
		// Only sets the flag. The reading code must poll isCanceled to actually stop.
		measureIsCanceled   = true;
	}

}
