/*
 * Formats and saves GPS-time scan spans held in LASGpsTime. Each string helper truncates its
 * seconds to an int and splits them into days, hours, minutes and seconds. report and saveCsvFile
 * combine these helpers to show a span's start, end and duration, either in the report or as CSV
 * rows. Clock-time strings add 9 to the hour, and the day count is shown as a day of the week.
 */
package ixdefen.file.las;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

public class LASGpsTimeUtil
{

	/** GPS時刻のスキャン集合をシステムのArrayListからArrayへコピーする。
	 * @param arraylist
	 * @return LASGpsTime[]
	 */
	public static LASGpsTime[] systemArraycopy(ArrayList<LASGpsTime> arraylist)
	{
		// An empty list yields null, not an empty array.
		if( arraylist.isEmpty() ) return null;
		
		Object[] objArray = arraylist.toArray();
		LASGpsTime[] gpsTimeArray = new LASGpsTime[objArray.length];
		System.arraycopy(objArray,0,gpsTimeArray,0,objArray.length);
		
		return gpsTimeArray;
	}
	
	
	/** GPS時刻を報告する。
	 */
	public static void report(LASGpsTime gpsTime, 
							  String outString, 
							  Reportable report)
	{
		double gpsTimeInit = gpsTime.getGpsTimeInit();
		double gpsTimeTerm = gpsTime.getGpsTimeTerm();
		
		String stringInit = getString_week_hour_minute_second(gpsTimeInit);
		String stringTerm = getString_week_hour_minute_second(gpsTimeTerm);
		String stringDiff = getString_difference(gpsTimeTerm-gpsTimeInit);
		
		report.report(Reportable.REPORT, outString + stringInit);
		report.report(Reportable.REPORT, outString + stringTerm);
		report.report(Reportable.REPORT, outString + stringDiff);		
	}
	
	
	/** GPS時刻から週の何日目、時、分、秒の文字列を作る。
	 * @param gpsSec
	 * @return 文字列
	 */
	public static String getString_week_hour_minute_second(double gpsSec)
	{
		// Example: 95400.7 is truncated to 95400, giving day 1 ("週の2日目"), hour 26%24=2
		// ("11(2+9)時"), minute 1590%60=30 and second 0, which prints as "30分 00秒".
		int gpsSecLong = (int)gpsSec;
		int day_of_week     = gpsSecLong/86400;
		int hour            = (gpsSecLong/3600)%24;
		int minute          = (gpsSecLong/60)%60;
		int second          = gpsSecLong%60;
		
		String st = ""+"週の"+(day_of_week+1)+"日目";
		// The +9 is not wrapped at 24, so hour 20 is shown as 29.
		st += " "+(hour+9)+"("+hour+"+9)"+"時";
		st += " "+Fmt.fmtZero(minute,2)+"分";
		st += " "+Fmt.fmtZero(second,2)+"秒";
		
		return st;
	}
	
	/** GPS時刻を日本時刻表示の文字列にする。9時間分ずらす。
	 * @param gpsSec
	 * @return 文字列
	 */
	public static String getString_hour_minute(double gpsSec)
	{
		// Uses the same split but prints only the hours and minutes; for example, 95400 gives
		// "11:30".
		int gpsSecLong = (int)gpsSec;
		int day_of_week     = gpsSecLong/86400;
		int hour            = (gpsSecLong/3600)%24;
		int minute          = (gpsSecLong/60)%60;
		int second          = gpsSecLong%60;
		
		String st = "";
		st = ""+(hour+9)+":";
		st += Fmt.fmtZero(minute,2);
		
		return st;
	}
	
	/** GPS時刻を日本時刻表示の文字列にする。9時間分ずらす。
	 * @param gpsSec
	 * @return 文字列
	 */
	public static String getString_hour_minute_second(double gpsSec)
	{
		// For example, 95400 gives "11:30:00"; the hour is again shifted by 9 without wrapping.
		int gpsSecLong = (int)gpsSec;
		int day_of_week     = gpsSecLong/86400;
		int hour            = (gpsSecLong/3600)%24;
		int minute          = (gpsSecLong/60)%60;
		int second          = gpsSecLong%60;
		
		String st = "";
		st = ""+(hour+9)+":";
		st += Fmt.fmtZero(minute,2)+":";
		st += Fmt.fmtZero(second,2);
		
		return st;
	}
	
	/** gps時刻の差分を時間分秒の文字列にする。
	 * ・時間は24で割った余りになる
	 * @param gpsSec
	 * @return the string_difference
	 */
	public static String getString_difference(double gpsSec)
	{
		// Hours and minutes are left out when they are zero, but seconds always appear. Whole days
		// are lost because the hour is taken mod 24: 90061 is 25h 1m 1s and prints as "1時間1分1秒".
		int gpsSecLong = (int)gpsSec;
		int day_of_week     = gpsSecLong/86400;
		int hour            = (gpsSecLong/3600)%24;
		int minute          = (gpsSecLong/60)%60;
		int second          = gpsSecLong%60;
		
		String st = "";
		if(hour>0)
		{
			st = ""+hour+"時間";
		}
		
		if(minute>0)
		{
			st += ""+minute+"分";
		}
		
		st += ""+second+"秒";
		
		return st;
	}
	
	
 	public static void saveCsvFile(LASGpsTime[] gpsTimeArray,
 								   File outFile,
 								   Reportable report)
 	{
 		// For a null or empty array or a null outFile, nothing is written and no file is created.
 		if( (gpsTimeArray==null) || (gpsTimeArray.length==0) ) return;
 						
 		if(outFile==null)
 		{
 			return;
 		}
 		
 		try
 		{
 			// The three streams are closed in reverse order when the block ends. The explicit
 			// close inside the block flushes the buffered rows before the save is reported.
 			try( FileOutputStream fosFileOutputStream = new FileOutputStream( outFile );
				 BufferedOutputStream bosBufferedOutputStream = new BufferedOutputStream( fosFileOutputStream );
				 PrintStream out = new PrintStream( bosBufferedOutputStream ); )
 			{
 			 	// Each span takes three lines: its 1-based order, point count and duration, then
 			 	// its start time and its end time, each under the fourth column.
 			 	out.println("記録順,ポイント数,スキャン時間,開始時間と終了時間");
 			 	
 			 	for(int i=0; i<gpsTimeArray.length; i++)
 			 	{
 				 	out.print(gpsTimeArray[i].getIndex()+1);
 				 	out.print(",");
 				 	out.print(gpsTimeArray[i].getCountPoint());
 				 	
 				 	double gpsTimeInit = gpsTimeArray[i].getGpsTimeInit();
 					double gpsTimeTerm = gpsTimeArray[i].getGpsTimeTerm();
 					
 					out.print(",");
 					out.print( getString_difference(gpsTimeTerm-gpsTimeInit) );
 					
 					out.println();
 					out.println(",,,"+getString_week_hour_minute_second(gpsTimeInit) );
 					out.println(",,,"+getString_week_hour_minute_second(gpsTimeTerm) );
 			 	} // for i
 			 	out.close();
 			 	
 			 	report.reportSave(outFile, "組数="+Fmt.insertComma(gpsTimeArray.length));	
 			} 
 		}
 		catch(FileNotFoundException e)
 		{
 			// A failure to open the file lands here, because FileNotFoundException is the narrower
 			// IOException. PrintStream does not throw on write errors, so a failed write is not
 			// reported by either handler.
 			report.report(Reportable.WARNING, outFile.getAbsolutePath()+"を保存のため開くことができません");
 		}
 		catch(IOException ioException)
 		{
 			report.report(Reportable.WARNING, outFile.getAbsolutePath()+"保存でエラーが発生しました");	
 		}
 	}
	
	
} // class LASGpsTimeUtil
