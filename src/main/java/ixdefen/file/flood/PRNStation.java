/*
 * Holds one station from a PRN file. The text constructor cuts a name and a planned high water
 * level out of fixed columns, while the other constructor takes a name and a line directly. A
 * Polyline3d can be attached later, optionally with its Z set to the water level. Lines pushed in
 * through addPolyline collect in a temporary list until read out or cleared. Stations order by
 * name, and a null name sorts first.
 */
package ixdefen.file.flood;

import java.util.ArrayList;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.util.AttrInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * PRNファイルの測点情報
 * PRNファイルの一行を読み込んで、線データをもつクラス
 * PolylineProcessableとして線を受け取る
 */
public class PRNStation implements Comparable, PolylineProcessable {
	/**
	 * Column 35 is where the water level field read in the constructor ends, so shorter lines
	 * cannot be parsed.
	 */
	public static final int MIN_COLUMN = 35; // 最低限必要なカラム数
	private String stationName; // 測点名
	private double waterLevel; // 計画高水位
	/**
	 * Negative infinity marks the elevation as unset until setDikeElevation is called.
	 */
	private double dikeElevation = Double.NEGATIVE_INFINITY; // 堤内地の標高
	private String columnString; // PRNファイルのカラム情報
	private Polyline3d polyline3d;
	private ArrayList arrayListTmp;

	/**
	 * PRNのカラム情報＝文字列から、生成する
	 * @param columnString String
	 */
	public PRNStation(String columnString) {
		// On null or short input the constructor returns early, leaving the name, columnString and
		// line null and waterLevel 0.0.
		if (columnString == null) {
			ErrorLog.println("PRNStation::PRNStation null columnString");
			return;
		}
		if (columnString.length() < MIN_COLUMN) {
			ErrorLog.println("PRNStation::PRNStation columnString length=" + columnString.length());
			return;
		}
		this.columnString = columnString;
		// substring(1, 9) takes the eight characters at indexes 1 to 8, dropping the first one,
		// and trailing spaces are removed next.
		stationName = columnString.substring(1, 9); // 余計な文字が先頭についている。２文字目から８文字とればよい
		stationName = StringUtil.removeLastSpace(stationName);
		// 計画高水位
		waterLevel = StringUtil.parseDouble(columnString.substring(27, 35));
	}

	/**
	 * 測点名と地形から生成する
	 * @param stationName String
	 * @param polyline3d Polyline3d
	 */
	public PRNStation(String stationName, Polyline3d polyline3d) {
		this.stationName = stationName;
		this.polyline3d = polyline3d;
		waterLevel = 0.0;
	}

	/**
	 * 測点名を返す
	 * @return String
	 */
	public final String getStationName() {
		return stationName;
	}

	/**
	 * 計画高水位を返す
	 * @return double
	 */
	public final double getWaterLevel() {
		return waterLevel;
	}

	/**
	 * 堤内地の標高を返す
	 * @return double
	 */
	public final double getDikeElevation() {
		return dikeElevation;
	}

	public final void setDikeElevation(double dem) {
		dikeElevation = dem;
	}

	/**
	 * 地形を設定する
	 * @param pline Polyline3d
	 * @param levelAdjust trueなら高さを計画高水位にそろえる
	 */
	public void setPolyline3d(Polyline3d pline, boolean levelAdjust) {
		polyline3d = pline;
		if (levelAdjust) {
			// setZ is given waterLevel so the attached line sits at the planned high water level;
			// with levelAdjust false its heights are kept.
			polyline3d.setZ(waterLevel);
		}
	}

	/**
	 * 地形を返す
	 * @return Polyline3d
	 */
	public Polyline3d getPolyline3d() {
		return polyline3d;
	}

	/**
	 * 測点を構成するPolyline3dの座標を丸める
	 */
	public void roundMapPlace() {
		if (polyline3d != null) {
			polyline3d.roundMapPlace();
		}
	}

	/**
	 * PolylineProcessableとして線を受け取り、一時データに追加する
	 * @param polyline3d Polyline3d
	 * @param attrInfo Object
	 */
	public void addPolyline(Polyline3d polyline3d, Object attrInfo) {
		// attrInfo is ignored, and only the line is kept in the temporary list.
		addTmpObject(polyline3d);
	}

	/**
	 * 一時データを追加する
	 * @param object Object
	 */
	public void addTmpObject(Object object) {
		if (arrayListTmp == null) {
			arrayListTmp = new ArrayList(100);
		}
		arrayListTmp.add(object);
	}

	/**
	 * 一時データをエクスポートする
	 * @return Object[]
	 */
	public Object[] getTmpObject() {
		if (arrayListTmp == null) {
			// Returns null, not an empty array, when nothing was added since creation or since the
			// last clearTmpObject.
			return null;
		} else {
			return arrayListTmp.toArray();
		}
	}

	/**
	 * 一時データを全消去する
	 */
	public void clearTmpObject() {
		if (arrayListTmp != null) {
			arrayListTmp.clear();
			// With the list set to null, the next addTmpObject builds a new one, and until then
			// getTmpObject returns null.
			arrayListTmp = null;
		}
	}

	/**
	 * 属性情報を返す
	 * @return AttrInfo
	 */
	public AttrInfo getAttrInfo() {
		return new AttrInfo(10);
	}

	/**
	 * 名前の大小関係で評価する
	 * @param object Object
	 * @return int
	 */
	public int compareTo(Object object) {
		PRNStation cp = (PRNStation) object;
		String myName = stationName;
		String yourName = cp.stationName;
		// A named station sorts after an unnamed one, and two unnamed stations compare equal; the
		// cast throws ClassCastException for other types.
		if ((myName != null) && (yourName != null)) {
			return myName.compareTo(yourName);
		} else if (myName != null) {
			return 1;
		} else if (yourName != null) {
			return -1;
		} else {
			return 0;
		}
	}
} //class PRNStation
