/*
 * Builds the regional mesh rectangles that cover the currently displayed data and feeds them to
 * check lists and optional output files. processDialog creates or reinitializes the settings
 * dialog, and every later step reads coordinate system, mesh level, altitude, destinations and
 * file names from that dialog. process00 converts the data box corners to latitude and longitude,
 * asks BLMeshUtil for the mesh codes covering that range, and sorts them by code. Each mesh's
 * outline and point are then added to the check and/or confirm info. Finally, the DXF, shapefile
 * and KML writers each run only if their file name is non-empty.
 */
package ixdefen.main;

import java.io.File;
import java.util.Arrays;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.BLMesh;
import ixdefen.geometry.BLMeshUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

/**
 * メッシュコードの四角形を表示
 */
public class MeshCodeToCheckInfoAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "メッシュコードの四角形を表示";
	private MeshCodeToCheckInfoDialog meshCodeToCheckInfoDialog;

	public MeshCodeToCheckInfoAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	/**
	 * The dialog is built, packed and centred only on the first call. Later calls just
	 * reinitialize it. The return value is whether the user pressed OK.
	 */
	public boolean processDialog() {
		LandFrame landFrame = appMediator.getLandFrame();
		if (meshCodeToCheckInfoDialog == null) {
			meshCodeToCheckInfoDialog = new MeshCodeToCheckInfoDialog(
					MENU_NAME, appMediator);
			meshCodeToCheckInfoDialog.initialize();
			meshCodeToCheckInfoDialog.pack();
			meshCodeToCheckInfoDialog.setLocationToCenter(landFrame);
		} else {
			meshCodeToCheckInfoDialog.initialize();
		}
		meshCodeToCheckInfoDialog.setVisible(true);
		if (!meshCodeToCheckInfoDialog.isOK()) {
			return false;
		}
		return true;
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo,
			Rect3d totalRect) {
		processMeshes(checkInfo, confirmInfo, totalRect);
		return true;
	}

	/*
	 * メッシュを作成。
	 */
	private void processMeshes(CheckInfo checkInfo, CheckInfo confirmInfo,
			Rect3d totalRect) {
		// A null data box or one without valid XY stops the process with a warning, so nothing is
		// added or saved.
		Rect3d dataRect = appMediator.getTotalDataBoxWithoutCheck(0);
		if (dataRect == null) {
			landReport.report(Reportable.WARNING, "開いて表示されているデータの範囲が取得できません");
			return;
		}
		if (!dataRect.isValidXY()) {
			landReport.report(Reportable.WARNING, "開いて表示されているデータの範囲が取得できません");
			return;
		}
		
		int coordSystemNumber = meshCodeToCheckInfoDialog.getCoordSystemNumber();
		Rect2d rect2d = new Rect2d();
		// 個々のワールド座標系に対象となる地域メッシュが全部入る緯度経度を探す。
	    double[] xx = new double[4];
	    double[] yy = new double[4];
	    xx[0] = dataRect.minX;
	    yy[0] = dataRect.minY;
	    xx[1] = dataRect.maxX;
	    yy[1] = dataRect.minY;
	    xx[2] = dataRect.maxX;
	    yy[2] = dataRect.maxY;
	    xx[3] = dataRect.minX;
	    yy[3] = dataRect.maxY;

	    // calcBL leaves its result in the static fields radianL and radianB, so they are read
	    // immediately after each successful call. Longitude goes to x and latitude to y. Corners
	    // that fail are skipped.
	    for (int ii=0; ii<4; ii++) {
	    	if (BL2XY.calcBL(xx[ii], yy[ii], coordSystemNumber)) {
				rect2d.expand(Math.toDegrees(BL2XY.radianL),
						Math.toDegrees(BL2XY.radianB));
			}
		}
		// Fails only if no corner could be converted.
		if (!rect2d.isValid()) {
			landReport.report(Reportable.WARNING, "緯度経度が計算できません");
			return;
		}
		// 緯度経度範囲のメッシュコードの配列を取得。
		int meshLevel = meshCodeToCheckInfoDialog.getMeshLevel();
		// Latitude bounds are passed before longitude bounds, so rect2d's Y values come first.
		String[] meshCodeArray = BLMeshUtil.getMeshCodeArray(
				meshLevel,
				rect2d.minY, rect2d.minX,
				rect2d.maxY, rect2d.maxX,
				true);
		// A null array ends the process without a warning.
		if (meshCodeArray == null) {
			return;
		}
		for (int ii=0; ii<meshCodeArray.length; ii++) {
			Chk.wrt("MeshCodeToCheckInfoAction::process01 ii=" + ii + " meshCode=[" + meshCodeArray[ii] + "]");
		}
		BLMesh[] blMesh = new BLMesh[meshCodeArray.length];
		for (int ii=0; ii<meshCodeArray.length; ii++) {
			blMesh[ii] = BLMesh.createMesh(meshCodeArray[ii]);
		}

		DataSet[] dataSet = new DataSet[meshCodeArray.length];
		for (int ii=0; ii<meshCodeArray.length; ii++) {
			dataSet[ii] = new DataSet(meshCodeArray[ii], blMesh[ii]);
		}
		// Sorting by code string makes entry number ii+1 follow code order, so "5339" gets a
		// smaller number than "5340".
		Arrays.sort(dataSet);
		double altitude = meshCodeToCheckInfoDialog.getAltitude();
		for (int ii=0; ii<dataSet.length; ii++) {
			String meshCode = dataSet[ii].meshCode;
			// Each outline is built in plane coordinates for the chosen system and then lifted to
			// the dialog altitude. The same polyline object is passed as both shape arguments to
			// addInfo.
			Polyline3d polyline3d = dataSet[ii].blMesh.createPolyline2d(coordSystemNumber).createPolyline3d(altitude);
			Point2d point2d = dataSet[ii].blMesh.createPoint2d(coordSystemNumber);
			Point3d point3d = new Point3d(point2d.x, point2d.y, altitude);
			if (meshCodeToCheckInfoDialog.isDestinationChecked()) {
				checkInfo.addInfo(ii+1, meshCode, polyline3d, point3d, polyline3d);
			}
			if (meshCodeToCheckInfoDialog.isDestinationConfirm()) {
				confirmInfo.addInfo(ii+1, meshCode, polyline3d, point3d, polyline3d);
			}
			// totalRect grows only by each mesh's representative point, not by the outline
			// corners.
			totalRect.expand(point3d.x, point3d.y, point3d.z);
		}
		
		processSaveDxf(dataSet);
		processSaveShp(dataSet);
		processSaveKml(dataSet);
	}

	/*
	 * DXFファイルとして保存。
	 */
	private void processSaveDxf(DataSet[] dataSet) {
		// An empty or null name means the user skipped DXF output.
		String fileName = meshCodeToCheckInfoDialog.getSaveDxf();
		if (fileName == null || fileName.length() == 0) {
			return;
		}
		// A name without the dxf extension gets ".dxf" appended, so "meshes" becomes "meshes.dxf".
		if (!StringUtil.isSameExtension(fileName, "dxf")) {
			fileName = fileName + ".dxf";
		}
		File file = new File(fileName);
		int coordSystemNumber = meshCodeToCheckInfoDialog.getCoordSystemNumber();
		double altitude = meshCodeToCheckInfoDialog.getAltitude();
		Polyline2d polyline2d = dataSet[0].blMesh.createPolyline2d(coordSystemNumber);
		Rect2d rect2d = new Rect2d();
		rect2d.expand(polyline2d);
		// メッシュコードの文字の高さ。
		double textHeight = 0.1 * (rect2d.maxY - rect2d.minY);
		DXFData dxfData = new DXFData(file);
		for (int ii=0; ii<dataSet.length; ii++) {
			Polyline3d polyline3d = dataSet[ii].blMesh.createPolyline2d(coordSystemNumber).createPolyline3d(altitude);
			String meshCode = dataSet[ii].meshCode;
			dxfData.addPolygon(polyline3d, meshCode);
			Point3d point3d = polyline3d.getFirstPoint();
			// Each label is the mesh code, placed one text height right of and above the outline's
			// first point, at the outline's elevation.
			dxfData.addText(
					dataSet[ii].meshCode,
					"STANDARD",
					point3d.x + textHeight,
					point3d.y + textHeight,
					point3d.z,
					textHeight,
					textHeight,
					0.0,	// text angle radian
					false,
					meshCode,
					256
			);
		}
		dxfData.updateDataRect();
		// The save is reported with the count of closed polylines only if writing succeeds.
		if (dxfData.writeToFile(file.getAbsolutePath(), null, false, landReport)) {
			landReport.reportSave(file, "閉じたポリラインの数=" + dataSet.length);
		}
	}

	/*
	 * Shapefile形式でファイルを保存。
	 */
	private void processSaveShp(DataSet[] dataSet) {
		String fileName = meshCodeToCheckInfoDialog.getSaveShp();
		if (fileName == null || fileName.length() == 0) {
			return;
		}
		if (!StringUtil.isSameExtension(fileName, "shp")) {
			fileName = fileName + ".shp";
		}
		File file = new File(fileName);
		int coordSystemNumber = meshCodeToCheckInfoDialog.getCoordSystemNumber();
		double altitude = meshCodeToCheckInfoDialog.getAltitude();
		
		// Two character columns both hold the mesh code. Their width is the length of the first
		// sorted code.
		String[] m_fieldName = new String[2];
		char[] m_fieldType = new char[2];
		int[] m_fieldLength = new int[2];
		int[] m_fieldDecLength = new int[2];
		int[] m_IDTextElementIndexArray = null;
		int[] m_sphIndexArray = null;
		// 属性の列（正規）。
		m_fieldName[0] = "ID";
		m_fieldType[0] = 'C';
		m_fieldLength[0] = dataSet[0].meshCode.length();
		m_fieldDecLength[0] = 0;
		// 属性の列（見た目のテキストレコードのElementの属性情報。）
		m_fieldName[1] = "メッシュ";
		m_fieldType[1] = 'C';
		m_fieldLength[1] = dataSet[0].meshCode.length();
		m_fieldDecLength[1] = 0;
		// 表形式のデータを作成
		SHPData shpData = new SHPData(
			5,	// 属性の種類
			file.getName(),
			file.getAbsolutePath(),
			m_fieldName,	// 属性ごとの列名
			m_fieldType,	// 属性ごとの列のデータ型
			m_fieldLength,	// 属性ごとの列の配列長さ
			m_fieldDecLength,	// 属性ごとの列の小数点以下の配列長さ
			m_IDTextElementIndexArray,	// 見た目のテキストレコードの位置
			m_sphIndexArray,	// 属性が完全なSPHレコード
			appMediator.getLandReport());
		// Records can be added to the data only after it is made editable.
		shpData.setEditable();
		for (int ii=0; ii<dataSet.length; ii++) {
			
			SHPRecord record = shpData.createNewRecord();
			// 最初の属性列。
			record.setAttributeString(0, dataSet[ii].meshCode);
			// 2番目の属性列。テキストのIDレコード用。
			record.setAttributeString(1, dataSet[ii].meshCode);
			Polyline3d polyline3d = dataSet[ii].blMesh.createPolyline2d(coordSystemNumber).createPolyline3d(altitude);
			// Any outline whose signed 2D area is positive is reversed, so every ring is written
			// with the same orientation.
			if (polyline3d.getArea2D() > 0) {
				polyline3d.reverse();
			} 
			SHPPolyline poly = new SHPPolyline(polyline3d, true, false, record);
			//  レコードにElementを追加。
			record.addElement(poly);
			shpData.addRecord(record);
		}
		// SHPファイルとして保存。
		if(SHPWriteUtil.writeShpFile(shpData, file, landReport,
				"レコード数=" + Fmt.insertComma(dataSet.length), false)) {
			// shapefileの場合、prjファイルを作成。
			// ArcWiewのshapeファイルの座標系、楕円体など。
			PRJWriter.writePrjFile(
					shpData.getFullName(),
					coordSystemNumber,
					landReport);
		}
	}

	/*
	 * KMLファイルとして保存。
	 */
	private void processSaveKml(DataSet[] dataSet) {
		String fileName = meshCodeToCheckInfoDialog.getSaveKml();
		if (fileName == null || fileName.length() == 0) {
			return;
		}
		// A name ending in kml or kmz is kept as is. Any other name gets ".kml" appended.
		if (!StringUtil.isSameExtension(fileName, "kml")
				&& !StringUtil.isSameExtension(fileName, "kmz")) {
			fileName = fileName + ".kml";
		}
		File file = new File(fileName);
		int coordSystemNumber = meshCodeToCheckInfoDialog.getCoordSystemNumber();
		// The arrays are twice the mesh count. The first half holds the outlines and the second
		// half holds the points, both labelled with the mesh code. For example, 3 meshes give
		// indices 0–2 for polylines and 3–5 for points.
		String[] meshCodeStringArray = new String[dataSet.length*2];
		Object[] blObjectArray = new Object[meshCodeStringArray.length];
		for (int ii=0; ii<dataSet.length; ii++) {
			meshCodeStringArray[ii] = dataSet[ii].meshCode;
			blObjectArray[ii] = dataSet[ii].blMesh.createPolyline2d(coordSystemNumber);
			meshCodeStringArray[ii + dataSet.length] = dataSet[ii].meshCode;
			blObjectArray[ii + dataSet.length] = dataSet[ii].blMesh.createPoint2d(coordSystemNumber);
		}
		KMLSaveUtil.saveKmlFile(meshCodeStringArray, blObjectArray, coordSystemNumber, file, landReport);
	}
	
	/*
	 * メッシュごとの構造体。
	 */
	private class DataSet implements Comparable {
		String meshCode;
		BLMesh blMesh;
		
		DataSet(String meshCode, BLMesh blMesh) {
			this.meshCode = meshCode;
			this.blMesh = blMesh;
		}

		@Override
		public int compareTo(Object obj) {
			DataSet dataSet = (DataSet) obj;
			return meshCode.compareTo(dataSet.meshCode);
		}
		
	}
}
