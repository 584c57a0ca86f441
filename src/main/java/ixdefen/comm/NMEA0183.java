/*
 * Parses NMEA 0183 sentences passed to processString and keeps the latest time, position,
 * altitude, satellite count, speed and heading in fields, which the getters convert on demand.
 * processString sends sentences to processGGA or processRMC by their first six characters. GGA
 * parsing always sets isChanged, whether it succeeds or fails. RMC parsing only updates speed and
 * heading. Separately, the thread started with run polls isChanged every sleepTime milliseconds
 * and calls the Updatable callback. The flag is written by the caller of processString and read by
 * this thread, and none of these fields are synchronized or volatile.
 */
package ixdefen.comm;

import java.util.StringTokenizer;

import ixdefen.geometry.BLPoint;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;
import ixdefen.util.Updatable;

/**
 * GPS NMEA0183形式の座標を処理する。<BR>
 * GPGGA形式の緯度・経度を<BR>
 * BLPointクラスに秒単位で設定する。<BR>
 * <P>
 * RS232CクラスからprocessString()メソッドにより<BR>
 * NMEA0183形式の文字列で取得した座標を<BR>
 * 必要な形式に変換して取得。<BR>
 *<P>
 * この文字列をStringUtil.parseCommaToString()<BR>
 * メソッドでカンマ区切りの項目に分割して保管する。<BR>
 * <P>
 * 処理すべきコマンドは以下。<BR>
 * <P>
 * $GPGGA、$GNGGA GPS起点の座標情報（緯度、経度、捕捉数、高度）<BR>
 * $GPRMC GPSナビゲーションデータ（位置情報、向き、移動速度）<BR>
 */
public class NMEA0183 extends Thread {
	
	/** 1ノット = 1.852 Km/h */
	private static final double KNOT_TO_KMH = 1.852;
	
	/** 文字列をカンマ区切りにした配列 */
	private String[] stringRow = null;
	
	/** 絶対時間 */
	private String	timeUTC;
	/** 緯度と経度 */
	private BLPoint	blPoint = new BLPoint();
	/** 高度の数値（世界測地系のメートル単位） */
	private double	elevationValue;
	/** 高度の文字列（世界測地系のメートル単位） */
	private String	elevationString;
	/** 転送された捕捉衛星数 */
	private int		satelliteCount;
	
	/** 移動速度（単位：ノット） */
	private String	speedKnot;
	/** 向き */
	private String	directionDegree;
	/** 座標が有効*/
	private boolean	isValidPosition;
	/** 向きが有効*/
	private boolean	isValidDirection;
	/** 座標が変化した */
	private boolean	isChanged;
	
	/** run()メソッドの間隔（単位：ミリ秒） */
	private int		sleepTime = 5000;
	/** 位置情報が変化した事を通知するコールバック */
	private Updatable updatable;
	/** finishRun()呼び出し時はfalse */
	private boolean canRunning;

	

	/**
	 * 受信データ取得スレッド。
	 * @param checkInterval	位置情報チェック間隔
	 * @param u	位置情報が変化した事を通知するコールバック
	 */
	public NMEA0183(int checkInterval, Updatable u) {
		// Passed straight to sleep in run, so the value is in milliseconds.
		sleepTime = checkInterval;
		updatable = u;
	}
	
	
	/**
	 * 受信データ取得スレッド。<BR>
	 * sleepTime間隔で位置情報の変化を調べ、<BR>
	 * 変化している場合はコールバックに通知する。<BR>
	 */
	@Override
	public void run() {
		// Set here rather than in the constructor, so a finishRun call made before the thread
		// starts is overwritten and the loop still runs.
		canRunning = true;
		try {
			while (canRunning) {
				// The flag is cleared only when a callback exists, so with a null updatable it
				// stays set.
				if (isChanged) {
					if (updatable != null) {
						updatable.updated();
						isChanged = false;
					}
				}
				// finishRun is noticed only after the current sleep ends, so stopping can take up
				// to sleepTime milliseconds.
				sleep(sleepTime);
			}
		} catch (InterruptedException ie) {
			Chk.wrt("NMEA0183::run InterruptedException");
		}
		Chk.wrt("NMEA0183::run end");
	}
	
	
	/**
	 * NMEA0183スレッドの停止
	 */
	public void finishRun() {
		Chk.wrt("NMEA0183::finishRun");
		canRunning = false;
	}


	
	/**
	 * RS232Cが受信したNMEA0183形式の文字列を<BR>
	 * 必要な項目に分割して各々の値を保管する。<BR>
	 * 文字列は$で始まり、,で各項目が区切られる。<BR>
	 * 11文字未満の文字列はなにもしない。<BR>
	 * @param	str	NMEA形式の文字列
	 */
	public void processString(String str) {
		if (str == null) {
			Chk.wrt("NMEA0183::processString null string");
			return;
		}
		// The guard also keeps substring(0,6) below from throwing on short input.
		if (str.length() < 11) {
			return;
		}
		
		// Stored for every sentence of 11 or more characters, including sentence types that are
		// not parsed further.
		stringRow = StringUtil.parseCommaToString(str);
		/*
		 先頭6文字（$を含む）で各コマンド用のプロセスへ引き渡し。
		 GPGGA, GNGGA	(GPS_Fix_Data)
		 GPRMC		(Recommended_Minimum_Specific_GPS/TRANSIT_Data)
		*/
		String cmd = str.substring(0,6);
		if (cmd.compareTo("$GPGGA") == 0) {
			processGGA(str);
		} else if (cmd.compareTo("$GNGGA") == 0) {
			processGGA(str);
		} else if (cmd.compareTo("$GPRMC") == 0) {
			processRMC(str);
		}
	}
	
	
	
	/**
	 * $GPGGA GPS起点の座標情報（緯度、経度、捕捉数、高度）<BR>
	 * のNMEA0183コマンドを解析する。<BR>
	 * 緯度、経度の形式は<BR>
	 * 102°05.8434'の場合は10205.8434<BR>
	 * @param str GPS NMEAコマンド
	 */
	private void processGGA(String str) {
		String	time1 = null;
		String	lat = null;
		String	lon = null;
		String	satellite = null;
		String	elevation = null;
		
//		GGA形式はフィールド間の区切りがカンマ
		boolean isBreak = false;
		String check = str.substring(0,6);
		// 文字列区切りオブジェクトを生成する。区切りは","
	    StringTokenizer st1 = new StringTokenizer(str, ",");
		//指定文字列が含まれなくなるまで繰り返し
	    int index = 0;
		while (st1.hasMoreTokens()) {
			//指定文字列を取得する
			String s1 = st1.nextToken();
			switch (index) {
			case 0:
				if (s1 == null || (s1.compareTo("$GPGGA") != 0 && s1.compareTo("$GNGGA") != 0)) {
					isBreak = true;
				}
				break;
			case 1:	//	UTC時刻
				if (s1 == null || s1.length() < 6) {
					isBreak = true;
				} else {
					time1 = s1;
				}
				break;
			case 2:	//	緯度
				if (s1 == null || StringUtil.isNumber(s1) == false) {
					isBreak = true;
				} else {
					lat = s1;
				}
				break;
			case 3:
				// Only 'N' and 'E' are accepted, so a southern or western position makes the
				// sentence invalid.
				if (s1 == null || s1.length() != 1 || s1.charAt(0) != 'N') {
					isBreak = true;
				}
				break;
			case 4:	//	経度
				if (s1 == null || StringUtil.isNumber(s1) == false) {
					isBreak = true;
				} else {
					lon = s1;
				}
				break;
			case 5:
				if (s1 == null || s1.length() != 1 || s1.charAt(0) != 'E') {
					isBreak = true;
				}
				break;
			case 7:	//	捕捉衛星数（測位に使用した衛星数）
				if (s1 == null || StringUtil.isNumber(s1) == false) {
					isBreak = true;
				} else {
					satellite = s1;
				}
				break;
			case 9:	 // 	アンテナ海抜高さ（世界測地系のメートル）
				// 数値でない場合も無効としない
				if (s1 != null && StringUtil.isNumber(s1)) {
					elevation = s1;
				}
				break;
			case 11:	//	ジオイド高さ（世界測地系のメートル）
				if (s1 != null && StringUtil.isNumber(s1)) {
					// ジオイド高さは保持しない
				}
				break;
			}
			// Any failed check discards the sentence and marks the position invalid. It still sets
			// isChanged, so the callback also fires when the fix is lost.
			if (isBreak) {
				isValidPosition = false;
				isChanged = true;
				Chk.wrt("NMEA0183::processGGA broken " + index + " [" + str + "]");
				return;
			}
			index++;
		}
		
		isChanged = true;
		// 捕捉衛星数を整数で取得
		satelliteCount = StringUtil.parseInt(satellite);
		// Fewer than three satellites counts as no fix. Time, position and altitude keep their
		// previous values, but satelliteCount is already overwritten.
		if (satelliteCount < 3) {
			isValidPosition = false;
			return;
		}
		// Latitude is ddmm.mmmm: the first two digits are degrees and the rest are minutes. For
		// example, "3540.1234" gives 35*3600 + 40.1234*60 = 128407.404 seconds.
		timeUTC = time1;
//		度→秒 (度×3600)＋(分×60)
		double b = StringUtil.parseDouble(lat.substring(0, 2)) * 3600 +
			StringUtil.parseDouble(lat.substring(2)) * 60;
		// Longitude has three degree digits: "13945.6789" gives 139*3600 + 45.6789*60 = 503140.734
		// seconds.
		double l = StringUtil.parseDouble(lon.substring(0, 3)) * 3600 +
			StringUtil.parseDouble(lon.substring(3)) * 60;
		blPoint.setSecond(b, l);
		
		// Field 9 was already checked as numeric, so this branch mainly covers a missing altitude,
		// which is stored as 0.0 and an empty string.
		if (elevation == null || elevation.length() <= 0 ||
				StringUtil.isNumber(elevation) == false) {
			elevationValue = 0.0;
			elevationString = "";
		} else {
			elevationValue = StringUtil.parseDouble(elevation);
			elevationString = elevation;
		}
		isValidPosition = true;
	}
	
	
	/**
	 * $GPRMC GPSからのナビゲーションデータ<BR>
	 *（位置情報、向き、移動速度）<BR>
	 * のNMEA0183コマンドを解析する。<BR>
	 * @param str GPS NMEAコマンド
	 */
	private void processRMC(String str) {
		String degree = null;
		String speed = null;
//		RMC形式はフィールド間の区切りがカンマ
		boolean isBreak = false;
		// 文字列を区切る。区切りは","（空の項目も保持する）
	    String[] fields = str.split(",", -1);
	    //指定文字列が含まれなくなるまで繰り返し
	    int index = 0;
		while (index < fields.length) {
			//指定文字列を取得する
			String s1 = fields[index];
			switch (index) {
			case 0:
				if (s1 == null || s1.compareTo("$GPRMC") != 0) {
					isBreak = true;
				}
				break;
			case 1:	//	時間
				if (s1 == null || s1.length() < 6) {
					isBreak = true;
				}
				break;
			case 2:	//	有効なデーター（A）
				if (s1 == null || s1.length() != 1) {
					isBreak = true;
				} else {
					// Any status other than 'A' rejects the whole sentence.
					if (s1.charAt(0) != 'A') {
						isBreak = true;
					}
				}
				break;
			case 3:	//	緯度
				if (s1 == null || StringUtil.isNumber(s1) == false) {
					isBreak = true;
				}
				break;
			case 4:
				if (s1 == null || s1.length() != 1 || s1.charAt(0) != 'N') {
					isBreak = true;
				}
				break;
			case 5:	//	経度
				if (s1 == null || StringUtil.isNumber(s1) == false) {
					isBreak = true;
				}
				break;
			case 6:
				if (s1 == null || s1.length() != 1 || s1.charAt(0) != 'E') {
					isBreak = true;
				}
				break;
			case 7:	//	移動速度（ノット）
				if (s1 == null || StringUtil.isNumber(s1) == false) {
					isBreak = true;
				} else {
					speed = s1;	//	double
				}
				break;
			case 8:	//	進行方向（度）
				if (s1 == null || StringUtil.isNumber(s1) == false) {
					isBreak = true;
				} else {
					degree = s1;	//	double
				}
				break;
			}
			// On failure only isValidDirection is cleared. speedKnot and directionDegree keep
			// their old values, and isChanged is not touched, so RMC never triggers the callback.
			if (isBreak) {
				isValidDirection = false;
				Chk.wrt("NMEA0183::processRMC varid " + index + " [" + str + "]");
				return;
			}
			index++;
		}
		// If the sentence ends before field 8, speed or degree stays null, and the getters treat
		// null as 0.
		speedKnot = speed;
		directionDegree = degree;
		isValidDirection = true;
	}
	
	
	/**
	 * 座標が有効か返す。<BR>
	 * @return 座標が有効の場合はtrue
	 */
	public boolean isValidPosition() {
		return isValidPosition;
	}
	
	
	public boolean isValidDirection() {
		return isValidDirection;
	}
	
	
	/**
	 * 文字列をカンマ区切りにした配列を返す。
	 * @return	文字列をカンマ区切りにした配列<BR>
	 */
	public String[] getStringRow() {
		return stringRow;
	}

	
	/**
	 * ＧＰＳ絶対時間を文字列にして返す。
	 * @return	ＧＰＳ絶対時間（ＵＴＣ）を日本標準時（＋９時間）に<BR>
	 * 補正した文字列表現で返す。<BR>
	 */
	public String getStringTime()
	{
		// timeUTC is only set by a GGA sentence that passes every check and reports at least three
		// satellites.
		if (timeUTC == null) {
			ErrorLog.println("NMEA0183::getStringTime null timeUTC");
			return "";
		}
		if (timeUTC.length() < 6) {
			ErrorLog.println("NMEA0183::getStringTime timeUTC length=" + timeUTC.length());
			return "";
		}
		int hour = StringUtil.parseInt(timeUTC.substring(0, 2));
//		日本標準時である＋９時間補正
		hour += 9;
		// Wraps past midnight, for example 20 UTC + 9 = 29 becomes 05. The date is not adjusted.
		if (hour >= 24) {
			hour -= 24;
		}
		String str = "";
		if (hour < 10) {
			str = "0" + hour;
		} else {
			str = "" + hour;
		}
		// Everything from index 4 is kept, so "123519.00" becomes "21:35:19.00".
		return str + ":" +
			timeUTC.substring(2, 4) + ":" +
			timeUTC.substring(4);
	}
	
	
	/**
	 * 向きを文字列表現で返す。<BR>
	 */
	public String getStringDirection() {
		return directionDegree;
	}
	
	
	/**
	 * 移動速度を文字列表現で返す。<BR>
	 * @return 移動速度の文字列表現
	 */
	public String getStringSpeedKnot() {
		return speedKnot;
	}
	
	
	/**
	 * 移動速度を文字列表現で時速Kmで返す。<BR>
	 * @return 移動速度の文字列表現
	 */
	public String getStringSpeedKmh() {
		if (speedKnot == null) {
			return "0.0";
		}
		double d = StringUtil.parseDouble(speedKnot);
		// A zero speed returns "0.0" without formatting. Otherwise 10 knots becomes 10 * 1.852 =
		// 18.52 km/h before Fmt.fmt with 1.
		if (d == 0.0) {
			return "0.0";
		}
		d *= KNOT_TO_KMH;
		return Fmt.fmt(d, 1);
	}
	
	
	/**
	 * 移動速度を時速Kmで返す。<BR>
	 * @return 移動速度（単位：Km/h）
	 */
	public double getSpeedKmh() {
		if (speedKnot == null) {
			return 0.0;
		}
		double d = StringUtil.parseDouble(speedKnot);
		if (d == 0.0) {
			return 0.0;
		}
		return d * KNOT_TO_KMH;
	}

	
	/**
	 * GPSから取得した緯度の世界測地系の値（単位：度）を返す。<BR>
	 * @return 緯度（単位：度）
	 */
	public double getDegreeB() {
		// blPoint holds seconds, so 128407.404 / 3600 is about 35.6687 degrees.
		return blPoint.getDegreeB().getValueSecond() / 3600;
	}
	
	
	/**
	 * GPSから取得した経度の世界測地系の値（単位：度）を返す。<BR>
	 * @return 経度（単位：度）
	 */
	public double getDegreeL() {
		return blPoint.getDegreeL().getValueSecond() / 3600;
	}
	
	
	/**
	 * GPSから取得した高度の世界測地系の値（単位：m）を返す。<BR>
	 * @return 高度（単位：m）
	 */
	public double getElevation() {
		return elevationValue;
	}
	
	
	/**
	 * GPSから取得した方位の値（単位：ラジアン)を返す。<BR>
	 * @return 方位（単位：ラジアン)
	 */
	public double getDirectionRadian() {
		if (directionDegree == null) {
			return 0.0;
		}
		// Converts the RMC heading from degrees, for example 90 becomes PI/2.
		return StringUtil.parseDouble(directionDegree) * Math.PI / 180.0;
	}
	
	
	/**
	 * GPSから取得した緯度の文字列表現を返す。<BR>
	 * @return 緯度の文字列表現
	 */
	public String getFormatStringB() {
		return blPoint.getFormatStringB();
	}
	
	
	/**
	 * GPSから取得した経度の文字列表現を返す。<BR>
	 * @return 経度の文字列表現
	 */
	public String getFormatStringL() {
		return blPoint.getFormatStringL();
	}
	
	
	/**
	 * GPSから取得した高度の文字列表現を返す。<BR>
	 * @return 高度の文字列表現
	 */
	public String getStringElevation() {
		return elevationString;
	}
	
	
	/**
	 * GPSから取得した捕捉衛星数の文字列表現を返す。<BR>
	 * @return 捕捉衛星数の文字列表現
	 */
	public String getStringSatellite() {
		// Reflects the last GGA that got past field validation, even one rejected for having fewer
		// than three satellites.
		return Integer.toString(satelliteCount);
	}
}
