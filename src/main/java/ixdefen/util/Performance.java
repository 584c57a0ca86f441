/*
 * Captures memory figures and wall-clock time when constructed, and turns millisecond durations
 * into text of hours, minutes, seconds and milliseconds with unit labels from Lang.select. report
 * measures from construction to now and passes the text to a Reportable. getMessageTime formats a
 * given duration the same way, and getMessageTime2 drops the smaller units.
 */
package ixdefen.util;

public class Performance {
	private long recordTotal;
	private long recordFree;
	private long recordTime;
	public Performance(){
		Runtime runtime = Runtime.getRuntime();
		recordTotal = runtime.totalMemory();
		recordFree = runtime.freeMemory();
		recordTime = System.currentTimeMillis();
	}
	public final String getMemoryInformation(boolean verbose){
		return "";
	}
	
	public final long getRecordTime(){
		return recordTime;
	}
	public final void report( Reportable reportable){
		long 	diffTime 	= System.currentTimeMillis()-recordTime;
		// Example: 3,723,456 ms gives 1 hour, 62 - 60 = 2 minutes, 3723 - 3600 - 120 = 3 seconds,
		// and 3,723,456 - 3,600,000 - 120,000 - 3,000 = 456 ms.
		long hour = diffTime/(1000*60*60);
		long minute = diffTime/(1000*60)-hour*60;
		long second = diffTime/1000-hour*60*60-minute*60;
		long millisecond = diffTime-hour*60*60*1000-minute*60*1000-second*1000;
		StringBuffer buffer = new StringBuffer(Lang.select("処理時間: ", "Process time: "));
		// Output starts at the largest nonzero unit, and every smaller unit follows even when
		// zero, so 60,000 ms prints 1 minute, 0 seconds and 0 milliseconds. Numbers and labels are
		// joined without spaces.
		if( hour>0){
			buffer.append(hour+Lang.select("時間","hour")); buffer.append(minute+Lang.select("分","minute")); buffer.append(second+Lang.select("秒","second")); buffer.append(millisecond+Lang.select("ミリ秒","milli-second")); 
		}else if( minute>0){
			buffer.append(minute+Lang.select("分","minute")); buffer.append(second+Lang.select("秒","second")); buffer.append(millisecond+Lang.select("ミリ秒","milli-second")); 
		}else if( second>0){
			buffer.append(second+Lang.select("秒","second")); buffer.append(millisecond+Lang.select("ミリ秒","milli-second")); 
		}else{
			buffer.append(millisecond+Lang.select("ミリ秒","milli-second")); 
		}
		reportable.report(Reportable.REPORT, buffer.toString());
	}
	
	/**
	 * Same breakdown and unit choice as report, but applied to the duration passed in rather than
	 * time since construction.
	 */
	public static String getMessageTime(long time){
		long hour = time/(1000*60*60);
		long minute = time/(1000*60)-hour*60;
		long second = time/1000-hour*60*60-minute*60;
		long millisecond = time-hour*60*60*1000-minute*60*1000-second*1000;
		StringBuffer buffer = new StringBuffer();
		if( hour>0){
			buffer.append(hour+Lang.select("時間","hour")); buffer.append(minute+Lang.select("分","minute")); buffer.append(second+Lang.select("秒","second")); buffer.append(millisecond+Lang.select("ミリ秒","milli-second")); 
		}else if( minute>0){
			buffer.append(minute+Lang.select("分","minute")); buffer.append(second+Lang.select("秒","second")); buffer.append(millisecond+Lang.select("ミリ秒","milli-second")); 
		}else if( second>0){
			buffer.append(second+Lang.select("秒","second")); buffer.append(millisecond+Lang.select("ミリ秒","milli-second")); 
		}else{
			buffer.append(millisecond+Lang.select("ミリ秒","milli-second")); 
		}
		return buffer.toString();
	}
	/**
	 * A coarser form: hours are shown with minutes only, and minutes with seconds only. For
	 * example, 3,723,456 ms gives 1 hour 2 minutes, and 65,000 ms gives 1 minute 5 seconds.
	 */
	public static String getMessageTime2(long time){
		long hour = time/(1000*60*60);
		long minute = time/(1000*60)-hour*60;
		long second = time/1000-hour*60*60-minute*60;
		long millisecond = time-hour*60*60*1000-minute*60*1000-second*1000;
		StringBuffer buffer = new StringBuffer();
		if( hour>0){
			buffer.append(hour+Lang.select("時間","hour")); buffer.append(minute+Lang.select("分","minute"));
		}else if( minute>0){
			buffer.append(minute+Lang.select("分","minute")); buffer.append(second+Lang.select("秒","second")); 
		}else if( second>0){
			buffer.append(second+Lang.select("秒","second")); buffer.append(millisecond+Lang.select("ミリ秒","milli-second")); 
		}else{
			buffer.append(millisecond+Lang.select("ミリ秒","milli-second")); 
		}
		return buffer.toString();
	}
}
