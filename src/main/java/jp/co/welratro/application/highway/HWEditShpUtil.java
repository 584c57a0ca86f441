/*
 * Static helpers for editing shapefile data: scanning the live records for the largest OBJECTID or
 * NODE_ID, finding the point shapefile paired with a link shapefile, and filling or copying the
 * LON, LAT and HEIGHT attribute fields. getPointForPolyline chains the pairing lookup with
 * HWCheckShpUtil.getNodeForLink and reports a warning when no paired file is loaded. setFieldLBZ
 * depends on BL2XY keeping the result of calcBL in static fields, so it reads them straight after
 * the call.
 */
package jp.co.welratro.application.highway;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

/**
 * SHP編集の補助クラス
 */
public class HWEditShpUtil {

	/**
	 * Returns the largest OBJECTID among the live records, e.g. IDs 3, 7, 5 give 7. Returns -1
	 * when the field is absent or the live array is null or empty, and also when every ID is below
	 * -1.
	 */
	static int getObjectIDMax(SHPData shpData) {
		final String FIELD_NAME_OBJECTID="OBJECTID";
		int objectIDMax=-1;
		
		if (!shpData.hasFieldName(FIELD_NAME_OBJECTID)) return -1;
		SHPRecord[] shpRecordArray=shpData.getRecordArrayAlive();
		if (shpRecordArray==null) return -1;
		for (int i=0; i<shpRecordArray.length; i++) {
			int objectID=shpRecordArray[i].getAttributeInt(FIELD_NAME_OBJECTID);
			if (objectID>objectIDMax) objectIDMax=objectID;
		}
		return objectIDMax;
	}
	
	/**
	 * The same scan as getObjectIDMax, but over the NODE_ID field.
	 */
	static int getNodeIDMax(SHPData shpData) {
		final String FIELD_NAME_NODE_ID="NODE_ID";
		int nodeIDMax=-1;
		
		if (!shpData.hasFieldName(FIELD_NAME_NODE_ID)) return -1;
		SHPRecord[] shpRecordArray=shpData.getRecordArrayAlive();
		if (shpRecordArray==null) return -1;
		for (int i=0; i<shpRecordArray.length; i++) {
			int nodeID=shpRecordArray[i].getAttributeInt(FIELD_NAME_NODE_ID);
			if (nodeID>nodeIDMax) nodeIDMax=nodeID;
		}
		return nodeIDMax;
	}


	/**
	 * Builds the point file name by replacing every "link" in the link file name with "point",
	 * e.g. a_link.shp becomes a_point.shp. Returns the first loaded SHPData whose name matches it,
	 * ignoring case, or null when nothing matches.
	 */
	static SHPData getShpDataPoint(SHPData shpDataLine, AppMediator appMediator) {
		String linkFileName=shpDataLine.getFileName();
		// Checked first because a name without "link" would pass through replaceAll unchanged and
		// could then match the link file itself.
		int index=linkFileName.indexOf("link");
		if (index<0) return null;
		
		String pointFileName=linkFileName.replaceAll("link", "point");
		
		SHPData[] shpDataArray=appMediator.getShpDataArray();
		for (int i=0; i<shpDataArray.length; i++) {
			if (shpDataArray[i].getFileName().compareToIgnoreCase(pointFileName)!=0) continue;
			return shpDataArray[i];
		}
		return null;
	}


	/**
	 * Calls SHPRecordUtil.copyFieldString on the two records in the given order, once for each of
	 * LON, LAT and HEIGHT.
	 */
	static void copyFieldLBZ(SHPRecord shpRecord0, SHPRecord shpRecord1) {
		final String FIELD_NAME_L="LON";
		final String FIELD_NAME_B="LAT";
		final String FIELD_NAME_H="HEIGHT";

		SHPRecordUtil.copyFieldString(shpRecord0, shpRecord1, FIELD_NAME_L);
		SHPRecordUtil.copyFieldString(shpRecord0, shpRecord1, FIELD_NAME_B);
		SHPRecordUtil.copyFieldString(shpRecord0, shpRecord1, FIELD_NAME_H);
	}	

	
	/**
	 * Converts plane coordinates x, y in zone zoneNo to longitude and latitude in degrees, then
	 * writes those and z as strings into whichever of LON, LAT and HEIGHT the record has. Returns
	 * false, writing nothing, only when the conversion fails; a record with none of the fields
	 * still returns true.
	 */
	static boolean setFieldLBZ(double x, double y, double z, int zoneNo, SHPRecord shpRecord) {
		final String FIELD_NAME_L="LON";
		final String FIELD_NAME_B="LAT";
		final String FIELD_NAME_H="HEIGHT";

		if (!BL2XY.calcBL(x, y, zoneNo)) {
			ErrorLog.println("HWEditShpUtil::setFieldLBZ cannot get BL");
			return false;
		}
		// These static fields hold the result of the calcBL call just made, so they are read here
		// before any other conversion can replace them.
		double l=BL2XY.radianL;
		double b=BL2XY.radianB;
		double h=z;
		l=Math.toDegrees(l);
		b=Math.toDegrees(b);
		
		String stringL=Fmt.fmt(l, 8);
		String stringB=Fmt.fmt(b, 8);
		String stringH=Fmt.fmt(h, 3);
		
		if (shpRecord.hasFieldName(FIELD_NAME_L)) {
			Chk.wrt("HWEditShpUtil::setFieldLBZ set stringL "+stringL);
			shpRecord.setAttributeString(FIELD_NAME_L, stringL);
		}
		if (shpRecord.hasFieldName(FIELD_NAME_B)) {
			Chk.wrt("HWEditShpUtil::setFieldLBZ set stringB "+stringB);
			shpRecord.setAttributeString(FIELD_NAME_B, stringB);
		}
		if (shpRecord.hasFieldName(FIELD_NAME_H)) {
			Chk.wrt("HWEditShpUtil::setFieldLBZ set stringH "+stringH);
			shpRecord.setAttributeString(FIELD_NAME_H, stringH);
		}		
		return true;
	}


	/**
	 * Returns whatever HWCheckShpUtil.getNodeForLink gives for the polyline and its paired point
	 * data. Returns null after a warning when no paired point file is loaded, so callers must
	 * handle null.
	 */
	static SHPPoint[] getPointForPolyline(SHPPolyline shpPolyline, AppMediator appMediator) {
		LandReport landReport=appMediator.getLandReport();
		
		SHPData shpDataLine=shpPolyline.getShpData();
		SHPData shpDataPoint=HWEditShpUtil.getShpDataPoint(shpDataLine, appMediator);
		if (shpDataPoint==null) {
			landReport.report(Reportable.WARNING, shpDataLine.getFileName()+"に対応するポイントのシェープファイルがありません");
			return null;
		}

		return HWCheckShpUtil.getNodeForLink(shpPolyline, shpDataPoint, landReport);
	}
}
