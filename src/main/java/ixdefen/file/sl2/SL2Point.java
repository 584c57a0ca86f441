package ixdefen.file.sl2;

import java.util.Date;

/**
 * SL2Pointクラス.
 * 指定されたSL2Pointの値を保持するためのデータクラスです。
 *
 */
public class SL2Point {

	/**
	 * All fields are final and the constructor is package-private, so points are created only
	 * inside this package and never change after construction.
	 */
	private final short channel;
	private final int frequency;
	private final Date date;
	private final double waterDepth;
	private final double waterTemperature;
	private final double degreeL;
	private final double degreeB;
	private final float altitude;
	private final int bitmask;

	/**
	 * コンストラクタ.
	 * @param channel チャンネル
	 * @param frequency 周波数
	 * @param date 年月日
	 * @param waterDepth 深度
	 * @param waterTemperature 水温
	 * @param degreeL 東経度
	 * @param degreeB 北緯度
	 * @param altitude 高度
	 * @param bitmask ビットマスク
	 */
	SL2Point(short channel,
			int frequency,
			Date date,
			double waterDepth,
			double waterTemperature,
			double degreeL,
			double degreeB,
			float altitude,
			int bitmask) {

		this.channel= channel;
		this.frequency= frequency;
		// The Date is stored as given, so getDate returns that same object and changing it changes
		// this point.
		this.date= date;
		this.waterDepth= waterDepth;
		this.waterTemperature= waterTemperature;
		this.degreeL= degreeL;
		this.degreeB= degreeB;
		this.altitude= altitude;
		this.bitmask= bitmask;
	}

	/**
	 * getChannelメソッド.
	 * チャンネルを返します。
	 * @return チャンネル
	 */
	public short getChannel() {
		return channel;
	}

	/**
	 * @return 周波数を返します。
	 */
	public int getFrequency() {
		return frequency;
	}

	/**
	 * ポイント時刻取得.
	 * @return 日時
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * 推定水深取得.
	 * 海底深度です。
	 * @return 深度
	 */
	public double getWaterDepth() {
		return waterDepth;
	}

	/**
	 * 水温取得.
	 * 推定水温です。
	 * @return 水温
	 */
	public double getWaterTemperature() {
		return waterTemperature;
	}

	/**
	 * X座標取得.
	 * 経度を返します。
	 * @return 経度。degrees longitude (convertedValue)
	 */
	public double getDegreeL() {
		// Longitude in degrees, used as the X value.
		return degreeL;
	}

	/**
	 * Y座標取得.
	 * 緯度を返します。
	 * @return 緯度。degrees latitude (convertedValue)
	 */
	public double getDegreeB() {
		return degreeB;
	}

	/**
	 * ビットマスク取得.
	 * @return a bitmask to indicate various attributes of the data in the packet
	 */
	public int getBitmask() {
		return bitmask;
	}

	/**
	 * ピンアルティチュード取得.
	 * @return ピンアルティチュード
	 */
	public float getAltitude() {
		return altitude;
	}

	/**
	 * 位置が有効かチェックします。
	 * true is valid
	 * @return 無効の場合false
     */
    public boolean isBitmask_PositionValid() {
		// Bit 3 (0x0008) marks the position as valid. For example, 0x000A returns true and 0x0002
		// returns false.
		return ((bitmask & 0x0008) == 0x0008);
	}

}
