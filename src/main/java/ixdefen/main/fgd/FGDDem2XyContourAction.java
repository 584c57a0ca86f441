/*
 * Menu action that turns elevation-model data into contour lines and saves them as DXF and/or
 * shapefiles. processDialog checks the licence and shows a reusable dialog. process00 then runs
 * process01, which opens the chosen folder through FGDDem2Mediator, and process02, which builds a
 * BL grid over the data extent, writes optional grid-line check files (process10), generates
 * contours with RectGridBLContour and passes them to process20 for saving. Every output path and
 * option is read from the shared dialog field. The inherited hasLicense flag decides whether each
 * writer adds a watermark.
 */
package ixdefen.main.fgd;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.geometry.RectGridBLContour;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class FGDDem2XyContourAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;	

	public final static String MENU_NAME_0 = "基盤地図情報の数値標高モデルから等高線作成";
	public final static String MENU_NAME_1 = "数値標高モデルから等高線作成";
	/**
	 * Created on the first processDialog call and reused afterwards. The process methods read all
	 * their settings from it, so processDialog must run before process00.
	 */
	private FGDDem2XyContourDialog fgdDem2XyContourDialog;
	private static final String LAYER_NAME_EAST_AND_WEST = "東西"; 
	private static final String LAYER_NAME_SOUTH_AND_NORTH = "南北"; 
	private static final String LAYER_NAME_HIGH = "計曲線";
	private static final String LAYER_NAME_LOW = "主曲線";
	private static final String FIELD_NAME_EAST_AND_WEST = "東西"; 
	private static final String FIELD_NAME_ID = "ID"; 
	private static final String FIELD_NAME_CODE = "分類コード"; 
	private static final String FIELD_NAME_ALTI = "標高値"; 
	/**
	 * Written to the code field of the contour shapefile: HIGH for lines whose elevation falls on
	 * the coarser interval computed in process20, LOW for all others.
	 */
	private static final int FIELD_CODE_HIGH = 7101; 
	private static final int FIELD_CODE_LOW = 7102; 
	/**
	 * Margin added to each side of the data rectangle in process02 before the grid is built, in
	 * that rectangle's XY units.
	 */
	private static final double EXPAND_SHEET = 50d;	
	
	public FGDDem2XyContourAction(String key, boolean withIcon, AppMediator appMediator) {
		super(key, withIcon, appMediator);
	}		

	public boolean processDialog() {
		
		super.measureInitialize();
		
		// This option forces the licensed path, which also turns off the watermark in every writer
		// below.
		if (OptOpt.option_ogura_20171119()) {
			hasLicense = true;
		}
		
		//ライセンスが無ければ、一部しか保存しないことを確認する
		if (!hasLicense) {
			// Without a licence the user must accept the warning, or the action stops before the
			// dialog opens.
			if (!appMediator.showConfirmDialog(menuName, "ライセンスが設定されていないので、約80%の等高線しか保存しません")) {
				return false;
			}
		}
		
		LandFrame landFrame = appMediator.getLandFrame(); 
		// Only the first call packs and centres the dialog. Later calls just reinitialize it and
		// keep its last position.
		if (fgdDem2XyContourDialog == null) {
			fgdDem2XyContourDialog = new FGDDem2XyContourDialog(menuName, appMediator);
			fgdDem2XyContourDialog.initialize();
			
			fgdDem2XyContourDialog.pack();
			fgdDem2XyContourDialog.setLocationToCenter(landFrame);
		} else {
			fgdDem2XyContourDialog.initialize();
		}
		fgdDem2XyContourDialog.setVisible(true);
		// Cancelling the dialog returns false, so no processing runs.
		if (!fgdDem2XyContourDialog.isOK()) {
			return false;
		}
		
		return true;
	}
	
	public boolean process00(
		CheckInfo 		positiveInfo,
		CheckInfo 		allInfo,
		Rect3d			originRect3d
	) {
		// Always returns true. Failures are reported through landReport inside process01 instead.
		process01(positiveInfo, allInfo, originRect3d);
		return true;
	}

	private void process01(
		CheckInfo 		positiveInfo,
		CheckInfo 		allInfo,
		Rect3d			originRect3d
	) {
		//ファイルの処理
		File fullFileXml = new File(fgdDem2XyContourDialog.getOpenXml());
		if (!fullFileXml.exists()) {
			landReport.report(Reportable.WARNING,
				fullFileXml.getAbsolutePath()+"基盤地図情報の数値標高モデルのフォルダがありません"
			);	
			return;
		}
		boolean meshSize01 = fgdDem2XyContourDialog.isMeshSize01();
		boolean meshSize05 = fgdDem2XyContourDialog.isMeshSize05();
		boolean meshSize10 = fgdDem2XyContourDialog.isMeshSize10();
		// The chosen mesh is reported once. If none of the three is set, only an error log is
		// written and processing continues as a folder/zip read.
		if (meshSize01) {
			landReport.report(Reportable.REPORT, "入力ファイルのメッシュ = 1mメッシュ");
		} else if (meshSize05) {
			landReport.report(Reportable.REPORT, "入力ファイルのメッシュ = 5mメッシュ");
		} else if (meshSize10) {
			landReport.report(Reportable.REPORT, "入力ファイルのメッシュ = 10mメッシュ");
		} else {
			ErrorLog.println("FGDDem2XyContourAction::process01 unknown mesh size");
		}
		FGDDem2Mediator fgdDem2Mediator = new FGDDem2Mediator(appMediator);
		boolean fgdDem2FileIsFolderZip = true;
		// Only the 10m choice, or no choice at all, reads the input as a folder/zip.
		if (meshSize01 || meshSize05) {
			fgdDem2FileIsFolderZip = false;
		}
		if (!fgdDem2Mediator.initialize(
			fullFileXml, fgdDem2FileIsFolderZip, 
			false,
			null,
			menuName, 
			false,
			monitorMulti 
		)) {
			// A failed initialize is marked by nulling the mediator, so the warning below covers
			// it.
			fgdDem2Mediator = null;
		}
		// Progress is switched back to this action whether or not initialization succeeded.
		monitorMulti.changeMeasureable(this);
		if (fgdDem2Mediator == null) {
			landReport.report(Reportable.WARNING, "1mメッシュ(標高)・5mメッシュ(標高)・10mメッシュ(標高)がありません");
			return;
		}
		try {
			process02(fgdDem2Mediator, positiveInfo, allInfo, originRect3d);
		} finally {
			// tearDown runs even if process02 throws.
			if (fgdDem2Mediator != null) {
				fgdDem2Mediator.tearDown();
				fgdDem2Mediator = null;
			}
		}
	}
	
	/**
	 * 基盤地図情報→グリッド(BL)→等高線生成→保存
	 */
	private void process02(
		FGDDem2Mediator 	fgdDem2Mediator, 
		CheckInfo 			positiveInfo,
		CheckInfo 			allInfo,
		Rect3d				originRect3d
	) {
		
		int coordSystemNumber = fgdDem2XyContourDialog.getCoordSystemNumber();
		Rect2d rect2dXY = fgdDem2Mediator.getRect2dXY(coordSystemNumber);
		// Example: an extent of 1000..2000 in X becomes 950..2050, so the grid covers a margin on
		// every side of the data.
		Rect2d alignMeshedXY = new Rect2d(
			rect2dXY.minX - EXPAND_SHEET,
			rect2dXY.minY - EXPAND_SHEET,
			rect2dXY.maxX + EXPAND_SHEET,
			rect2dXY.maxY + EXPAND_SHEET
		);
		
		RectGridBL rectGridBL = fgdDem2Mediator.getRectGridBL(coordSystemNumber, alignMeshedXY);
		Chk.wrt("FGDDem2XyContourAction::process02 minB="+rectGridBL.getCoordB(0));
		Chk.wrt("FGDDem2XyContourAction::process02 minL="+rectGridBL.getCoordL(0));

		landReport.report(Reportable.REPORT, "基盤地図情報の数値標高モデル");
		rectGridBL.processReport(" ", landReport);
		appMediator.showReportLastRow();
		
		// The grid-line check files are written before contouring, so they exist even when no
		// contours come out.
		process10(rectGridBL);
		
		//等高線の作成
		double roughMeter = fgdDem2XyContourDialog.getStepDouble();
		RectGridBLContour rectGridBLContour = new RectGridBLContour(rectGridBL, roughMeter);
		// A null result stops the action with a warning, and process20 saves nothing.
		Polyline3d [] polyline3d = rectGridBLContour.process00(null, coordSystemNumber, positiveInfo, allInfo, this);
		if (polyline3d == null) {
			landReport.report(Reportable.WARNING, "等高線が作成できまえんでした");	
			return;
		}
		Chk.wrt("FGDDem2XyContourAction::process02 polyline3d.length = "+polyline3d.length);
		process20(polyline3d);
	}

	//確認用のグリッド線をXYに変換して保存する
	private void process10(
		RectGridBL 		rectGridBL
	) {
		Polyline3d [] polyline3dL = rectGridBL.createPolyline3dL();
		Polyline3d [] polyline3dB = rectGridBL.createPolyline3dB();
		// The export is skipped only when both grid-line sets are missing.
		if ((polyline3dL == null) && (polyline3dB == null)) {
			return;
		}
		
		int coordSystemNumber = fgdDem2XyContourDialog.getCoordSystemNumber();
		// Both sets are converted to the dialog's coordinate system before either export uses
		// them.
		Polyline3dUtil.transformToXY(polyline3dL, coordSystemNumber, landReport);
		Polyline3dUtil.transformToXY(polyline3dB, coordSystemNumber, landReport);
		
		String fullFileDxf = fgdDem2XyContourDialog.getSaveDxfConfirm();
		if ((fullFileDxf != null) && (fullFileDxf.length() > 0)) {
			// A null or empty path skips this export. A path without the extension gets it
			// appended, so "grid" becomes "grid.dxf".
			if (!StringUtil.isSameExtension(fullFileDxf, "dxf")) {
				fullFileDxf += ".dxf";
			}
			File fileXy = new File(fullFileDxf);
			processSaveDxfConfirm(fileXy, polyline3dL, polyline3dB);
		}
		
		appMediator.showReportLastRow();
		String fullFileShp = fgdDem2XyContourDialog.getSaveShpConfirm();
		if ((fullFileShp != null) && (fullFileShp.length() > 0)) {
			if (!StringUtil.isSameExtension(fullFileShp, "shp")) {
				fullFileShp += ".shp";
			}
			File fileXy = new File(fullFileShp);
			processSaveShpConfirm(fileXy, polyline3dL, polyline3dB);
		}
	}
	
	private void process20(
		Polyline3d 			polyline3d []
	) {
		
		int cm;
		// cm is the interval, in thousandths of an elevation unit, at which a contour counts as
		// HIGH. Each listed step maps to five times the number in its method name (01000 gives
		// 5000), and any other step falls back to 100000.
		if (fgdDem2XyContourDialog.isStep00100()) {
			cm = 500;
		} else if (fgdDem2XyContourDialog.isStep00200()) {
			cm = 1000;
		} else if (fgdDem2XyContourDialog.isStep00500()) {
			cm = 2500;
		} else if (fgdDem2XyContourDialog.isStep01000()) {
			cm = 5000;
		} else if (fgdDem2XyContourDialog.isStep02000()) {
			cm = 10000;
		} else if (fgdDem2XyContourDialog.isStep05000()) {
			cm = 25000;
		} else if (fgdDem2XyContourDialog.isStep10000()) {
			cm = 50000;
		} else {
			cm = 100000;
		}
		
		String fullFileDxf = fgdDem2XyContourDialog.getSaveDxfWhole();
		if ((fullFileDxf != null) && (fullFileDxf.length() > 0)) {
			if (!StringUtil.isSameExtension(fullFileDxf, "dxf")) {
				fullFileDxf += ".dxf";
			}
			File fileXy = new File(fullFileDxf);
			processSaveDxfWhole(fileXy, cm, polyline3d);
		}

		String fullFileShp = fgdDem2XyContourDialog.getSaveShpContour();
		if ((fullFileShp != null) && (fullFileShp.length() > 0)) {
			if (!StringUtil.isSameExtension(fullFileShp, "shp")) {
				fullFileShp += ".shp";
			}
			File fileXy = new File(fullFileShp);
			processSaveShpContour(fileXy, cm, polyline3d);
		}
	}
	
	private void processSaveDxfConfirm(
		File 			saveFile, 
		Polyline3d 		polyline3dL [], 
		Polyline3d 		polyline3dB []
	) {
		
		Rect3d outRect3d = new Rect3d();
		DXFData dxfData = new DXFData(outRect3d, saveFile.getName(), saveFile.getAbsolutePath());
		
		// Both check layers use the same colour number, 7.
		dxfData.addLayer(LAYER_NAME_EAST_AND_WEST, 7, 0);
		dxfData.addLayer(LAYER_NAME_SOUTH_AND_NORTH, 7, 0);
		
		if (polyline3dL != null) {
			for (int ii=0; ii<polyline3dL.length; ii++) {
				dxfData.addPolyline(polyline3dL[ii], LAYER_NAME_EAST_AND_WEST);
			}
		}
		
		if (polyline3dB != null) {
			for (int ii=0; ii<polyline3dB.length; ii++) {
				dxfData.addPolyline(polyline3dB[ii], LAYER_NAME_SOUTH_AND_NORTH);
			}
		}
		
		// The data rectangle is updated after every polyline has been added and before the file is
		// written.
		dxfData.updateDataRect();
		ArrayList keepTriangles[][]	= null;	
		boolean watermark = !hasLicense;
		// reportSave is called only when writeToFile reports success.
		if (dxfData.writeToFile(saveFile.getAbsolutePath(), keepTriangles, watermark, landReport)) {
			landReport.reportSave(saveFile);
		}
	}
	
	private void processSaveDxfWhole(
		File 			saveFile, 
		int 			cm, 
		Polyline3d 		polyline3d []
	) {
		
		Rect3d outRect3d = new Rect3d();
		DXFData dxfData = new DXFData(outRect3d, saveFile.getName(), saveFile.getAbsolutePath());
		
		dxfData.addLayer(LAYER_NAME_HIGH, 4, 0);
		dxfData.addLayer(LAYER_NAME_LOW, 3, 0);
		
		for (int ii=0; ii<polyline3d.length; ii++) {
			// The first vertex's Z is scaled by 1000 and truncated. With cm 5000, Z 25.0 gives
			// 25000, remainder 0, so HIGH; 26.0 gives 26000, remainder 1000, so LOW; 24.9996
			// truncates to 24999 and goes to LOW.
			int meter1000 = (int)(polyline3d[ii].getFirstZ() * 1000d);
			if ((meter1000 % cm) == 0) {
				dxfData.addPolyline(polyline3d[ii], LAYER_NAME_HIGH);
			} else {
				dxfData.addPolyline(polyline3d[ii], LAYER_NAME_LOW);
			}
		}
		
		dxfData.updateDataRect();
		ArrayList keepTriangles[][]	= null;	
		boolean watermark = !hasLicense;
		if (dxfData.writeToFile(saveFile.getAbsolutePath(), keepTriangles, watermark, landReport)) {
			landReport.reportSave(saveFile);
		}
	}
	
	private void processSaveShpConfirm(
		File 			saveFile, 
		Polyline3d 		polyline3dL [], 
		Polyline3d 		polyline3dB []
	) {
		final int FIELD_NUMBER = 2;
		String fieldNames[]			= new String[FIELD_NUMBER];		
		char fieldTypes[]			= new char[FIELD_NUMBER];
		int fieldWidths[]			= new int[FIELD_NUMBER];
		int fieldDecimals[]			= new int[FIELD_NUMBER];
		int fieldRefs[]				= null;
		int fieldUtilOptions[]		= null;
		int ii = 0;
		fieldNames[ii]				= FIELD_NAME_EAST_AND_WEST;
		fieldTypes[ii]				= 'N'; 
		// The one-digit field stores 1 for L lines and 0 for B lines. ID counts from 1 within each
		// group, so the two groups repeat the same IDs.
		fieldWidths[ii]				= 1;
		fieldDecimals[ii]			= 0;
		ii++;
		fieldNames[ii]				= FIELD_NAME_ID;
		fieldTypes[ii]				= 'N'; 
		fieldWidths[ii]				= 10;
		fieldDecimals[ii]			= 0;

		String layerName = saveFile.getName();
		SHPData shpData = new SHPData(
			13,		//PolyLineZ
				layerName, 
				saveFile.getAbsolutePath(), 
				fieldNames, 
				fieldTypes, 
				fieldWidths,
				fieldDecimals, 
				fieldRefs, 
				fieldUtilOptions, 
				landReport
		);
		// setEditable is called before any record is created or added.
		shpData.setEditable();
		
		if (polyline3dL != null) {
			for (int jj=0; jj<polyline3dL.length; jj++) {
				SHPRecord shpRecord = shpData.createNewRecord();
				shpRecord.setAttributeInt(FIELD_NAME_EAST_AND_WEST, 1);
				shpRecord.setAttributeInt(FIELD_NAME_ID, jj+1);
				shpRecord.addElement(new SHPPolyline(polyline3dL[jj], true, false, shpRecord));
				shpData.addRecord(shpRecord);
			}
		}
		
		if (polyline3dB != null) {
			for (int jj=0; jj<polyline3dB.length; jj++) {
				SHPRecord shpRecord = shpData.createNewRecord();
				shpRecord.setAttributeInt(FIELD_NAME_EAST_AND_WEST, 0);
				shpRecord.setAttributeInt(FIELD_NAME_ID, jj+1);
				shpRecord.addElement(new SHPPolyline(polyline3dB[jj], true, false, shpRecord));
				shpData.addRecord(shpRecord);
			}
		}
		
		boolean watermark = !hasLicense;
		SHPWriteUtil.writeShpPoly(
			shpData.getFullName(), shpData, 0, -1, false, landReport, watermark);
	}

	private void processSaveShpContour(
		File 			saveFile, 
		int 			cm, 
		Polyline3d 		polyline3d []
	) {
		final int FIELD_NUMBER = 2;
		String fieldNames[]			= new String[FIELD_NUMBER];		
		char fieldTypes[]			= new char[FIELD_NUMBER];
		int fieldWidths[]			= new int[FIELD_NUMBER];
		int fieldDecimals[]			= new int[FIELD_NUMBER];
		int fieldRefs[]				= null;
		int fieldUtilOptions[]		= null;
		int ii = 0;
		fieldNames[ii]				= FIELD_NAME_CODE;
		fieldTypes[ii]				= 'N'; 
		fieldWidths[ii]				= 4;
		fieldDecimals[ii]			= 0;
		ii++;
		fieldNames[ii]				= FIELD_NAME_ALTI;
		fieldTypes[ii]				= 'N'; 
		fieldWidths[ii]				= 10;
		// Elevation is stored with three decimals in a field ten wide.
		fieldDecimals[ii]			= 3;

		//13:PolyLineZ、3:PolyLine
		int shapeType = 13;
		// The 2D option writes PolyLine (3) instead of PolyLineZ (13). Each SHPPolyline is still
		// built from the 3D polyline.
		if (fgdDem2XyContourDialog.isShp2D()) {
			shapeType = 3;
		}
		String layerName = saveFile.getName();
		SHPData shpData = new SHPData(
			shapeType,
			layerName, 
			saveFile.getAbsolutePath(), 
			fieldNames, 
			fieldTypes, 
			fieldWidths,
			fieldDecimals, 
			fieldRefs, 
			fieldUtilOptions, 
			landReport
		);
		shpData.setEditable();
		
		for (int jj=0; jj<polyline3d.length; jj++) {
			SHPRecord shpRecord = shpData.createNewRecord();
			int meter1000 = (int)(polyline3d[jj].getFirstZ() * 1000d);
			if ((meter1000 % cm) == 0) {
				shpRecord.setAttributeInt(FIELD_NAME_CODE, FIELD_CODE_HIGH);
			} else {
				shpRecord.setAttributeInt(FIELD_NAME_CODE, FIELD_CODE_LOW);
			}
			// Each record takes its elevation from the first vertex only, the same value used for
			// the HIGH/LOW test above.
			shpRecord.setAttributeDouble(FIELD_NAME_ALTI, polyline3d[jj].getFirstZ());
			shpRecord.addElement(new SHPPolyline(polyline3d[jj], true, false, shpRecord));
			shpData.addRecord(shpRecord);
		}
		
		boolean watermark = !hasLicense;
		SHPWriteUtil.writeShpPoly(
			shpData.getFullName(), shpData, 0, -1, false, landReport, watermark);
	}
	
}
