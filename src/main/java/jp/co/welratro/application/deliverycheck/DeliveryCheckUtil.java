/*
 * Static helpers for the delivery-check classes. One reads a CSV cell and warns when the cell is
 * missing or blank, and one turns a column index into spreadsheet letters. Two more convert
 * between epoch milliseconds and a year/month/day hour:minute string, using the default time zone
 * and calendar.
 */
package jp.co.welratro.application.deliverycheck;

import java.util.Date;
import java.util.GregorianCalendar;

import ixdefen.file.csv.CSVData;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * ユーティリティ
 */
class DeliveryCheckUtil
{
	/**
	 * 種別変換仕様
	 */
	static final String FILE_NAME_KIND_CSV = "種別変換仕様.csv";

	/**
	 * 市町村コード
	 */
	static final String FILE_NAME_CITY_CSV = "市町村コード.csv";

	/**
	 * 文字列取得
	 */
	static String getString(int row, int column, boolean isReport, CSVData csvData, Reportable reportable)
	{
		String this0 = "";
		// A missing column and a blank cell both yield an empty string, never null, so the result
		// alone cannot tell them apart; warnings show the row 1-based.
		if(column >= csvData.getColumnCount(row))
		{
			if(isReport)
			{
				reportable.report(Reportable.WARNING, csvData.getFileName() + "の" + (row + 1)+ "行" + getColumnString(column) + "列がありません");
			}
			return this0;
		}
		this0 = csvData.getString(row, column);
		if(this0 == null || this0.length() <= 0)
		{
			if(isReport)
			{
				reportable.report(Reportable.WARNING, csvData.getFileName() + "の" + (row + 1)+ "行" + getColumnString(column) + "列は空白です");
			}
			return "";
		}
		return this0;
	}
	
	/**
	 * 列の文字列
	 */
	static String getColumnString(int column)
	{
		// Letters in base 26: column 0 gives A and 25 gives Z, while 26 gives index1 1 and so AA,
		// and 27 gives AB.
		int index0 =  column % 26;
		int index1 =  column / 26;
		char char0 = (char) ('A' + index0);
		if(index1 == 0)
		{
			return Character.toString(char0);
		}
		char char1 = (char) ('A' + index1 - 1);
		return Character.toString(char1) + Character.toString(char0);
	}
	
	/**
	 * 日時文字列
	 */
	static String makeDateTimeString(long time)
	{
		Date date = new Date(time);
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		// Parts are not zero-padded and seconds are dropped, so 9:05 is written as 9:5;
		// getTimeFromDateTimeString reads this same form back.
		return 
			calendar.get(GregorianCalendar.YEAR) + "/" +
			(calendar.get(GregorianCalendar.MONTH) + 1) + "/" +
			calendar.get(GregorianCalendar.DAY_OF_MONTH) + " " + 
			calendar.get(GregorianCalendar.HOUR_OF_DAY) + ":" + 
			calendar.get(GregorianCalendar.MINUTE);
	}
	
	/**
	 * 文字列から日時取得
	 * @param string 文字列
	 * @param reportable フレーム
	 */
	static long getTimeFromDateTimeString(String string, Reportable reportable)
	{
		// 「2013/9/21 12:34」をセパレータ「/ :」分解
		String[] parts = StringUtil.parseAnyToString(string, "/ :");
		// Exactly five parts are required, so a missing minute or added seconds fails with -1,
		// which callers treat as an error.
		if(parts == null || parts.length != 5)
		{
			reportable.report(Reportable.WARNING, "文字列「" + string + "」から年・月・日・時・分が取得できません");
			return -1;
		}
		int year = StringUtil.parseInt(parts[0]);
		int month = StringUtil.parseInt(parts[1]);
		int date = StringUtil.parseInt(parts[2]);
		int hour = StringUtil.parseInt(parts[3]);
		int minute = StringUtil.parseInt(parts[4]);

		// 標準の日時
		long time = (new GregorianCalendar(year, month - 1, date, hour, minute)).getTime().getTime();
		Chk.wrt("DeliveryCheckUtil::getTimeFromDateTimeString time=" + time);
		
		// 標準の日時文字列と比較表示
		// この値は1分未満を切り捨てるので、
		// 現在時刻等の値を与えると時間がずれる場合があるので注意すること
		String string2 = makeDateTimeString(time);
		// The input and its re-formatted form are only written to the debug log for comparison;
		// the returned value is the parsed time.
		Chk.wrt("DeliveryCheckUtil::getTimeFromDateTimeString string0=[" + string + "]");
		Chk.wrt("DeliveryCheckUtil::getTimeFromDateTimeString string2=[" + string2 + "]");

		return time;
	}
}
