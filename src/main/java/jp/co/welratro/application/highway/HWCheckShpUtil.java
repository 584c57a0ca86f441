/*
 * Static helpers that find open shapefiles for the highway checks, by file name or by data type,
 * and derive lot and feature names from file names. getNodeForLink joins a link polyline to the
 * node records whose link-ID field holds the link's OBJECTID and orders them along the link.
 * reportPrecision reports how many metres one step in the eighth decimal place of a degree spans
 * at a plane rectangular coordinate system's origin. Every lookup reads
 * appMediator.getShpDataArray() afresh and returns null rather than an empty array when nothing
 * matches.
 */
package jp.co.welratro.application.highway;

import java.util.ArrayList;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPointUtil;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.BL2XY;
import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * SHP検査の補助クラス
 * 開いているシェープファイルは「ロット名_地物名.shp」(例 A1_lane_link.shp)の名前とする
 */
class HWCheckShpUtil {
	/** 経緯度の小数点以下の桁数 (LON,LATのフィールド) */
	private static final int DECIMAL_PLACE_DEGREE = 8;

	/**
	 * 開いているシェープファイルのロット名(最初の「_」より前)を開いた順に重複なく列挙する
	 * @param appMediator AppMediator
	 * @return ロット名の配列、無ければnull
	 */
	static String[] listupLotName(AppMediator appMediator) {
		SHPData[] shpDataArray = appMediator.getShpDataArray();
		if (shpDataArray == null) {
			return null;
		}
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < shpDataArray.length; i++) {
			// Keeps the first occurrence of each non-null name, preserving the order the files
			// were opened in.
			String lotName = HWDefine.getRouteName(shpDataArray[i].getFileName());
			if (lotName != null && !list.contains(lotName)) {
				list.add(lotName);
			}
		}
		return list.isEmpty() ? null : list.toArray(new String[list.size()]);
	}

	/**
	 * 開いているシェープファイルの地物名(ロット名の後の「_」から拡張子の前まで)を開いた順に重複なく列挙する
	 * @param appMediator AppMediator
	 * @return 地物名の配列(例 lane_link)、無ければnull
	 */
	static String[] listupFeatureName(AppMediator appMediator) {
		SHPData[] shpDataArray = appMediator.getShpDataArray();
		if (shpDataArray == null) {
			return null;
		}
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < shpDataArray.length; i++) {
			String bodyName = StringUtil.getBodyName(shpDataArray[i].getFileName());
			int index = bodyName.indexOf('_');
			// ロット名のないファイル名は対象外
			if (index <= 0 || index == bodyName.length() - 1) {
				continue;
			}
			String featureName = bodyName.substring(index + 1);
			if (!list.contains(featureName)) {
				list.add(featureName);
			}
		}
		return list.isEmpty() ? null : list.toArray(new String[list.size()]);
	}

	/**
	 * 開いているシェープファイルのうち、ファイル名(大文字小文字を区別しない)が一致するものを返す
	 * @param fileName ファイル名 (例 A1_lane_point.shp)
	 * @param appMediator AppMediator
	 * @return シェープファイル、無ければnull
	 */
	static SHPData getShpData(String fileName, AppMediator appMediator) {
		SHPData[] shpDataArray = appMediator.getShpDataArray();
		if (shpDataArray == null) {
			return null;
		}
		for (int i = 0; i < shpDataArray.length; i++) {
			// Case-insensitive, and the first match in opening order wins when two open files
			// differ only in case.
			if (shpDataArray[i].getFileName().equalsIgnoreCase(fileName)) {
				return shpDataArray[i];
			}
		}
		return null;
	}

	/**
	 * 開いているシェープファイルのうち、データの種類(HWDefine.TYPE_LANE_LINKなど)が一致するものを開いた順に返す
	 * @param csvDataType データの種類
	 * @param appMediator AppMediator
	 * @return シェープファイルの配列、無ければnull
	 */
	static SHPData[] getShpData(int csvDataType, AppMediator appMediator) {
		SHPData[] shpDataArray = appMediator.getShpDataArray();
		if (shpDataArray == null) {
			return null;
		}
		ArrayList<SHPData> list = new ArrayList<SHPData>();
		for (int i = 0; i < shpDataArray.length; i++) {
			// The type comes from each file name through HWDefine, so files are selected purely by
			// how they are named.
			if (HWDefine.getCsvDataTypeShp(shpDataArray[i].getFileName()) == csvDataType) {
				list.add(shpDataArray[i]);
			}
		}
		return list.isEmpty() ? null : list.toArray(new SHPData[list.size()]);
	}

	/**
	 * リンクのシェープファイルに対応するノードのシェープファイル(「_link.shp」を「_point.shp」にした名前)を返す
	 * @param shpDataLink リンクのシェープファイル
	 * @param appMediator AppMediator
	 * @return ノードのシェープファイル、無ければnull
	 */
	static SHPData getShpDataNode(SHPData shpDataLink, AppMediator appMediator) {
		String linkFileName = shpDataLink.getFileName();
		// Every occurrence is replaced and the match is case-sensitive. Example:
		// "A1_lane_link.shp" becomes "A1_lane_point.shp"; a name without that exact suffix comes
		// back unchanged, which returns null.
		String nodeFileName = linkFileName.replace("_link.shp", "_point.shp");
		if (nodeFileName.equals(linkFileName)) {
			return null;
		}
		return getShpData(nodeFileName, appMediator);
	}

	/**
	 * リンクのOBJECTIDをリンクIDのフィールド(LANE_LK_ID、COM_LK_ID、BOR_LK_IDの順に最初にあるもの)に持つノードを、
	 * リンクの頂点の順に並べて返す
	 * @param shpPolyline リンク
	 * @param shpDataNode ノードのシェープファイル
	 * @param landReport レポート
	 * @return ノードの配列、無ければnull
	 */
	static SHPPoint[] getNodeForLink(SHPPolyline shpPolyline, SHPData shpDataNode, LandReport landReport) {
		final String[] FIELD_NAME_LINK_ID = {"LANE_LK_ID", "COM_LK_ID", "BOR_LK_ID"};
		String fieldName = null;
		// The first field found in this order wins, so a node file with more than one of them is
		// matched on the earliest.
		for (int i = 0; i < FIELD_NAME_LINK_ID.length; i++) {
			if (shpDataNode.hasFieldName(FIELD_NAME_LINK_ID[i])) {
				fieldName = FIELD_NAME_LINK_ID[i];
				break;
			}
		}
		if (fieldName == null) {
			landReport.report(Reportable.WARNING, shpDataNode.getFileName()
					+ "にはフィールド「" + FIELD_NAME_LINK_ID[0] + "」「" + FIELD_NAME_LINK_ID[1] + "」「" + FIELD_NAME_LINK_ID[2] + "」がありません");
			return null;
		}

		// 値は文字列として照合する
		String objectID = shpPolyline.getAttributeString("OBJECTID");
		SHPRecord[] shpRecordNode = SHPDataUtil.getRecordForNameAndValue(shpDataNode, fieldName, objectID);
		if (shpRecordNode == null) {
			ErrorLog.println("HWCheckShpUtil::getNodeForLink null shpRecordNode for objectID=" + objectID);
			return null;
		}
		SHPPoint[] shpPoint = new SHPPoint[shpRecordNode.length];
		for (int i = 0; i < shpRecordNode.length; i++) {
			// Each matching record contributes its first alive element, and the cast requires that
			// element to be an SHPPoint.
			shpPoint[i] = (SHPPoint)shpRecordNode[i].getFirstAliveElem();
		}
		// Sorting uses the link's vertex coordinates, so the nodes come back in the link's own
		// direction.
		return SHPPointUtil.sortPointAlongPolyline(shpPoint, shpPolyline.getCount(), shpPolyline.getX(), shpPolyline.getY());
	}

	/**
	 * 経緯度(小数点以下8桁)の最小単位が、平面直角座標系の原点で何メートルになるかをレポートする
	 * @param coordSystemNumber 平面直角座標系の番号
	 * @param indent 行頭の文字列
	 * @param landReport レポート
	 */
	static void reportPrecision(int coordSystemNumber, String indent, LandReport landReport) {
		// 10^-8 degrees, the smallest step expressible with eight decimal places.
		double unit = Math.pow(10.0, -DECIMAL_PLACE_DEGREE);
		double degreeB = BL2XY.getOriginDegreeB(coordSystemNumber);
		double degreeL = BL2XY.getOriginDegreeL(coordSystemNumber);
		// BL2XY returns its result through the static coordinateX and coordinateY, so the origin
		// values are copied before the next two calls overwrite them; only this first call's
		// result is checked.
		if (!BL2XY.calcXYDegree(degreeL, degreeB, coordSystemNumber)) {
			ErrorLog.println("HWCheckShpUtil::reportPrecision cannot get XY for " + coordSystemNumber);
			return;
		}
		double x0 = BL2XY.coordinateX;
		double y0 = BL2XY.coordinateY;
		// 経度方向(東西)
		BL2XY.calcXYDegree(degreeL + unit, degreeB, coordSystemNumber);
		// Straight-line XY distance between the origin and the point one unit further in
		// longitude.
		double meterL = Math.hypot(BL2XY.coordinateX - x0, BL2XY.coordinateY - y0);
		// 緯度方向(南北)
		BL2XY.calcXYDegree(degreeL, degreeB + unit, coordSystemNumber);
		double meterB = Math.hypot(BL2XY.coordinateX - x0, BL2XY.coordinateY - y0);

		landReport.report(Reportable.REPORT, indent + "平面直角座標系 = " + coordSystemNumber + "系");
		landReport.report(Reportable.REPORT, indent + "経緯度の小数点以下" + DECIMAL_PLACE_DEGREE + "桁の精度(メートル)"
				+ " 経度方向 = " + Fmt.fmt(meterL, 6) + " 緯度方向 = " + Fmt.fmt(meterB, 6));
	}
}
