/*
 * Reads a camera text file into sorted flight lines and runs the per-line footprint (pyramid)
 * computation against a TIN or a reference plane. It also builds the TIN surface that covers every
 * footprint. processOpenTxt0 must run first; its AerialCameraData feeds the other methods.
 * processCreateTriPointTileDem uses the merged reference outline to bound the TIN read, can extend
 * the TIN, and records outlines in the CheckInfo objects for display. The static counters are
 * shared by all calls and are reset on each file read. Progress text goes to
 * measurableAction.measureString0, and messages go to the Reportable or LandReport.
 */
package jp.co.welratro.application.aerialcamera;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Plane3d;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Matrix3d;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

public class AerialCameraDataUtil {
	/**
	 * Static state shared by every call. consecutiveChecked is reset in processOpenTxt1 and set to
	 * 1 before each check entry. consecutiveConfirm is only ever reset.
	 */
	private static int consecutiveChecked;
	private static int consecutiveConfirm;

	public static AerialCameraData processOpenTxt0(File fileOpenTxt0, 
			CheckInfo checkInfo, CheckInfo checkInfo2, Reportable reportable) {
		
		AerialCameraLine[] aerialCameraLine = processOpenTxt1(fileOpenTxt0, checkInfo, checkInfo2, reportable);
		if (aerialCameraLine == null)
			return null;
		
		// Uses AerialCameraLine's natural ordering, so lines are reported and stored in sorted
		// order whatever their order in the file.
		Arrays.sort(aerialCameraLine);
		reportable.report(Reportable.REPORT, fileOpenTxt0.getAbsolutePath() + " LINE数 = " + aerialCameraLine.length);
		for (int i = 0; i < aerialCameraLine.length; i++) {
			reportable.report(Reportable.REPORT, " 「" + aerialCameraLine[i].getStringRow() 
						+ "」 ポイント数=" + aerialCameraLine[i].getPointCount());
		}

		return new AerialCameraData(fileOpenTxt0, aerialCameraLine);
	}


	/**
	 * Blank rows and rows starting with '*' are skipped. A '#' row starts a new line, and any
	 * other row is a point for the most recent line. For example, the rows "#1", "p", "*x", "p"
	 * give one line with two points. Points before the first '#' row are parsed but logged and
	 * dropped. Returns null when the file is missing or can't be opened, or when it has no '#'
	 * row.
	 */
	private static AerialCameraLine[] processOpenTxt1(File fileOpenTxt0,
			CheckInfo checkInfo, CheckInfo checkInfo2, Reportable reportable) {
		if (!fileOpenTxt0.exists()) {
			reportable.report(Reportable.WARNING, fileOpenTxt0.getAbsolutePath() + 
					" がありません");
			return null;
		}

		// Reset here so that counts from an earlier file don't carry over.
		consecutiveChecked = 0;
		consecutiveConfirm = 0;
		
		ArrayList<AerialCameraLine> arrayList0 = new ArrayList<AerialCameraLine>();
		AerialCameraLine aerialCameraLine1 = null;

		try {
			FileReader fileReader = new FileReader(fileOpenTxt0);
			BufferedReader bufferedReader = new BufferedReader(fileReader);
			while (true) {
				String stringRow = bufferedReader.readLine();
				if (stringRow == null)
					break;
				
				if (stringRow.length() == 0)
					continue;
				

				char c = stringRow.charAt(0);
				if (c == '*')
					continue;
				
				// The whole '#' row is handed to the line, which keeps it as its label text.
				if (c == '#' ) {
					aerialCameraLine1 = new AerialCameraLine(stringRow);
					arrayList0.add(aerialCameraLine1);
				}
				else {
					AerialCameraPoint aerialCameraPoint = processOpenTxt2(aerialCameraLine1, stringRow, checkInfo, checkInfo2);
					if (aerialCameraPoint != null) {
						if (aerialCameraLine1 != null)
							aerialCameraLine1.addAerialCameraPoint(aerialCameraPoint);
						else
							ErrorLog.println("AerialCameraDataUtil::processOpenTxt1 null aerialCameraLine");
					}
				}
			}

			bufferedReader.close();
		}
		catch(FileNotFoundException e) {
			reportable.report(Reportable.WARNING, fileOpenTxt0.getAbsolutePath() + " 開くことができません");
			return null;
		}
		catch(IOException e) {
			reportable.report(Reportable.WARNING, fileOpenTxt0.getAbsolutePath() + " リードでエラーが発生しました");
		}
		
		if (arrayList0.isEmpty()) {
			reportable.report(Reportable.WARNING, fileOpenTxt0.getAbsolutePath() + "からLINEの情報が取得できません");
			return null;
		}
		
		// toArray gives Object[], so arraycopy moves the elements into a typed array.
		Object[] objects = arrayList0.toArray();
		AerialCameraLine[] aerialCameraLine = new AerialCameraLine[objects.length];
		System.arraycopy(objects, 0, aerialCameraLine, 0, objects.length);
		
		return aerialCameraLine;
	}
	
	/**
	 * Row fields, space separated: index, x, y, altitude, then three angles in degrees. A row with
	 * fewer than 7 fields is logged and gives null, so the caller skips it.
	 */
	private static AerialCameraPoint processOpenTxt2(AerialCameraLine aerialCameraLine, 
			String stringRow, CheckInfo checkInfo, CheckInfo checkInfo2) {
		String[] stringA = StringUtil.parseSpaceToStrinng(stringRow);
		// Rows with more than 7 fields are accepted, and the extra fields are ignored.
		if (stringA == null || stringA.length < 7) {
			ErrorLog.println("AerialCameraDataUtil::processOpenTxt2 stringRow=[" + stringRow + "]");
			return null;
		}
		// The index is kept as text, as written in the file.
		String index = stringA[0];
		double x = StringUtil.parseDouble(stringA[1]);
		double y = StringUtil.parseDouble(stringA[2]);
		double altitude = StringUtil.parseDouble(stringA[3]);
		double angleH0 = StringUtil.parseDouble(stringA[4]);
		double angleV0 = StringUtil.parseDouble(stringA[5]);
		double angleD0 = StringUtil.parseDouble(stringA[6]);

		AerialCameraPoint aerialCameraPoint = new AerialCameraPoint(aerialCameraLine, index, x, y, altitude, angleH0, angleV0, angleD0);
		
		// 現実空間、カメラ空間での視線方向ベクトル
		Matrix3d mat = Geom3d.getMatrix3dAirplane(Math.toRadians(angleH0), Math.toRadians(angleV0), Math.toRadians(angleD0));
		
		{
			Vector3d vec0 = new Vector3d(0, 0, - altitude);
			Vector3d vec = (Vector3d) vec0.clone();
			mat.transform(vec);
		}
		
		// Stores a clone, so the inversion below, which works in place on its matrix, doesn't
		// change the stored real-to-platform matrix.
		aerialCameraPoint.setMatrix3dRealToPlatform((Matrix3d) mat.clone());
		
		Matrix3d matm = (Matrix3d) mat.clone();
		matm.invert();
		aerialCameraPoint.setMatrix3dPlatformToReal(matm);
		
		return aerialCameraPoint;
	}
	

	/**
	 * Lines are processed in array order, and the progress label numbers them 1 to n.
	 */
	public static void processSetPyramidDem(AerialCameraData aerialCameraData, 
			double altitude, double width, double height, 
			TriPointTile triPointTileD, 
			MeasurableAction measurableAction, CheckInfo checkInfo) {
		
		AerialCameraLine[] aerialCameraLine = aerialCameraData.getAerialCameraLine();
		if (aerialCameraLine == null)
			return;
		
		for (int i = 0; i < aerialCameraLine.length; i++) {
			String stringM = "写真に写っている範囲を調べる " + (i + 1) + " / " + aerialCameraLine.length 
			+ " LINE=" + aerialCameraLine[i].getLineNumber();
			
			// Set before each line so the progress display shows which line is running.
			measurableAction.measureString0 = stringM;
			
			AerialCameraLineUtil.processSetPyramidDem(aerialCameraLine[i], 
					altitude, width, height, 
					triPointTileD, 
					measurableAction, checkInfo);
		}
	}

	public static void processSetPyramidRef(AerialCameraData aerialCameraData, 
			double altitude, double width, double height, 
			Plane3d plane3dRef, CheckInfo checkInfo) {
		
		AerialCameraLine[] aerialCameraLine = aerialCameraData.getAerialCameraLine();
		if (aerialCameraLine == null)
			return;
		
		for (int i = 0; i < aerialCameraLine.length; i++) {
			AerialCameraLineUtil.processSetPyramidRef(aerialCameraLine[i], 
					altitude, width, height, 
					plane3dRef,
					checkInfo);
		}
	}

	public static TriPointTile processCreateTriPointTileDem(AerialCameraData aerialCameraData, 
			double referenceAltitude, String folderName, boolean extendTinOn, 
			double altitudeWater, 
			MeasurableAction measurableAction, CheckInfo checkInfo, 
			CheckInfo checkInfo2, AppMediator appMediator) {
		// カメラデータを参照して参照する地形データを読む
		
		LandReport landReport = appMediator.getLandReport();
		
		// If the reference outline is already cached, it is reused and referenceAltitude has no
		// effect on it.
		PolygonOutside[] polygonOutsideRef = aerialCameraData.createPolygonOusideRef(referenceAltitude, checkInfo);
		if (polygonOutsideRef == null) {
			ErrorLog.println("AerialCameraDataUtil::processCreateTriPointTileDem polygonOutsideRef is null");
			return null;
		}

		Rect2d rect2d = PolygonOutsideUtil.getRect2d(polygonOutsideRef);
		Polyline3d polyline3d = rect2d.createPolyline3d();
		Point3d point3d = rect2d.createPoint3d();
		polyline3d.setZ(referenceAltitude);
		point3d.setZ(referenceAltitude);
		// Both rectangle entries are added with id 1.
		consecutiveChecked = 1;
		checkInfo.addInfo(consecutiveChecked, "基準面高での撮影範囲全体を囲む矩形", polyline3d, point3d, polyline3d);
		
		// Widens the coverage bounds by 1000 on every side for the TIN read, so terrain just
		// outside the footprints is included. For example, minX 5000 and maxX 6000 become 4000 and
		// 7000.
		Rect2d rect2ds = new Rect2d(rect2d.minX - 1000, rect2d.minY - 1000, rect2d.maxX + 1000, rect2d.maxY + 1000);
		polyline3d = rect2ds.createPolyline3d();
		point3d = rect2ds.createPoint3d();
		polyline3d.setZ(referenceAltitude);
		point3d.setZ(referenceAltitude);
		consecutiveChecked = 1;
		checkInfo.addInfo(consecutiveChecked, "TINを参照する範囲", polyline3d, point3d, polyline3d);
		
		// A failed file listing ends the build with null.
		File[] fileA = TXTFileUtil.listupTxtFiles(new File(folderName), landReport);
		if (fileA == null)
			return null;

		measurableAction.measureString0 = "TIN(.txt) リード...";
		
		// Only triangles that fall in the widened rectangle are read.
		TriPointTile triPointTile0 = TriPointTileUtil.readTinTxtInRectangle(fileA, rect2ds, appMediator.getLandFrame(), landReport);
		if (triPointTile0 == null)
			return null;
		
		landReport.report(Reportable.REPORT, "参照するTINのポリゴン数 = " 
				+ Fmt.insertComma(triPointTile0.size()));
		appMediator.showReportLastRow();
		
		// There can be several outlines, and each one gets its own check id, from 1 to n.
		Polyline3d[] polyline3dA0 = triPointTile0.createOutline();

		// 外形線を設定
		for (int i = 0; i < polyline3dA0.length; i++) {
			Point3d pnt = polyline3dA0[i].getFirstPoint();
			checkInfo.addInfo(i + 1, "実際に参照したTINの範囲", polyline3dA0[i], pnt, polyline3dA0[i]);
		}
		
		TriPointTile triPointTileDem1;
		if (extendTinOn) {	// TINの範囲を広げる
			Chk.wrt("AerialCameraDataUtil::processCreateTriPointTileDem create expand tin start");
		measurableAction.measureString0 = "TINの範囲を広げる（湖沼、河口、海岸を補完）";
		landReport.report(Reportable.REPORT, "TINの範囲を広げる（湖沼、河口、海岸を補完）" + " = " + "ON");
		landReport.report(Reportable.REPORT, "　水面の標高値 = " + altitudeWater);
		appMediator.showReportLastRow();
		
			// The extension works on the unwidened coverage rectangle, with grid size 1 and small
			// tiles of 10. Gaps are filled at altitudeWater (the report names lakes, river mouths
			// and coasts).
			rect2ds = rect2d;
			double gridSize = 1;
			double smallTileSize = 10;
			triPointTileDem1 = TriPointTileUtil.createExtendTin(triPointTile0, rect2ds, altitudeWater,
					gridSize, smallTileSize);
			if (triPointTileDem1 == null) {
				ErrorLog.println("AerialCameraDataUtil::processCreateTriPointTileDem triPointTileDem1 is null");
				return null;
			}
			int size = triPointTileDem1.size();
			landReport.report(Reportable.REPORT, "　ポリゴン数 = " + Fmt.insertComma(size));
			
			Chk.wrt("AerialCameraDataUtil::processCreateTriPointTileDem triPointTileDem1.createOutline start");
			Polyline3d[] polyline3dA = triPointTileDem1.createOutline();
			Chk.wrt("AerialCameraDataUtil::processCreateTriPointTileDem triPointTileDem1.createOutline end");
			// 外形線を設定
			for (int i = 0; i < polyline3dA.length; i++) {
				Point3d pnt = polyline3dA[i].getFirstPoint();
				// The extended outlines go into checkInfo2, so they are kept apart from the
				// outlines of the TIN actually read.
				checkInfo2.addInfo(i + 1, "広げたTINの範囲　ポリゴン数=" + Fmt.insertComma(size), polyline3dA[i], pnt, polyline3dA[i]);
			}
			Chk.wrt("AerialCameraDataUtil::processCreateTriPointTileDem create expand tin end");
		}
		else {
			// When extension is off, the TIN read from disk is returned as it is.
			triPointTileDem1 = triPointTile0;
		}

		// Clears the progress text only on success; the early null returns above leave the last
		// text in place.
		measurableAction.measureString0 = null;
		appMediator.showReportLastRow();

		return triPointTileDem1;
	}
	

}
