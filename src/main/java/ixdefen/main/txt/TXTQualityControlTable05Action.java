/*
 * Runs a quality-control check on aerial camera data. It reads an exposure text file and projects
 * each photo's footprint onto a horizontal reference plane and onto a terrain TIN. From these it
 * measures forward overlap between consecutive photos in each course, sidelap between neighbouring
 * courses, and the lowest and highest terrain points inside each course's coverage. process02
 * drives the stages in a fixed order, and each stage stores its results on the AerialCameraPoint
 * and AerialCameraLine objects; the CSV writers read those values back, so every calculation must
 * run before its matching save. All parameters and output paths come from one dialog instance kept
 * in a field, and without a license the shapefiles are written in demo mode while the overlap and
 * sidelap CSVs are not written.
 */
package ixdefen.main.txt;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import jp.co.welratro.application.aerialcamera.AerialCameraData;
import jp.co.welratro.application.aerialcamera.AerialCameraDataUtil;
import jp.co.welratro.application.aerialcamera.AerialCameraLine;
import jp.co.welratro.application.aerialcamera.AerialCameraPoint;

import ixdefen.check.PointChecker;
import ixdefen.check.PointCheckerUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Plane3d;
import ixdefen.geometry.PolygonAreaUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline2dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3d;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

/**
 * Menu or toolbar action for the per-course accuracy table. Before process00 runs, processDialog
 * (interactive) or processDialogForBatch (ini-driven) must run, because both create the dialog
 * that every later step reads its settings from.
 */
public class TXTQualityControlTable05Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Used both as the action's title and as the title of the license confirmation dialog.
	 */
	private static final String MENU_NAME = "デジタル航空カメラ撮影コース別精度管理表2";
	
	/**
	 * Created lazily by the first dialog call and then reused, so a second run keeps the previous
	 * window position and reloads only its values. It stays null until one of the dialog methods
	 * has run, and process02 reads from it without checking.
	 */
	private TXTQualityControlTable05Dialog txtQualityControlTable05Dialog = null;

	public TXTQualityControlTable05Action(boolean isToolBar, AppMediator appMediator) {
		super(MENU_NAME, isToolBar, appMediator);
	}

	//**************************************************************//
	private void processCheckLicense() {
		// Either the option flag or the application license check can set hasLicense to true.
		// Neither can set it back to false, so once the flag is true it stays true for the life of
		// this action instance.
		if(OptOpt.option_wesco_co_jp_20190520()) {
			hasLicense = true;
		}
		
		if(AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		
	}
	
	@Override
	public boolean processDialog(){
		// The license is checked before the dialog opens so the user can choose to continue with
		// altered output. Declining the confirmation returns false, and the dialog is never shown.
		processCheckLicense();
		if(hasLicense == false) {
			if(appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の出力情報を改変します") == false) {
				return false;
			}
		}
		
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// On the first call the dialog is built with no ini file, then packed and centred on the
		// main frame. Later calls only re-initialize it, so it keeps the size and place the user
		// left it in.
		if(txtQualityControlTable05Dialog == null) {
			txtQualityControlTable05Dialog = new TXTQualityControlTable05Dialog(MENU_NAME, className, null, appMediator);

			txtQualityControlTable05Dialog.initialize();
			txtQualityControlTable05Dialog.pack();
			txtQualityControlTable05Dialog.setLocationToCenter(landFrame);
		} else {
			txtQualityControlTable05Dialog.initialize();
		}
		
		txtQualityControlTable05Dialog.setVisible(true);

		// Returns true only when the user closed the dialog with OK. Any other close cancels the
		// run.
		if(! txtQualityControlTable05Dialog.isOK()) {
			return false;
		}
		return true;
	}
	
	/**
	 * Batch counterpart of processDialog. It offers no license confirmation and never makes the
	 * dialog visible, because the ini file supplies the settings. When the dialog already exists,
	 * updateIni swaps in the new ini file before initialize, so initialize loads the batch values
	 * and not the previous ones.
	 */
	public void processDialogForBatch(File iniFile, Reportable reporter){
		processCheckLicense();

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if(txtQualityControlTable05Dialog == null) {
			txtQualityControlTable05Dialog = new TXTQualityControlTable05Dialog(MENU_NAME, className, iniFile, appMediator);

			txtQualityControlTable05Dialog.initialize();
			txtQualityControlTable05Dialog.pack();
			txtQualityControlTable05Dialog.setLocationToCenter(landFrame);
		} else {
			txtQualityControlTable05Dialog.updateIni(true, iniFile);
			txtQualityControlTable05Dialog.initialize();
		}
	}
	
	//**************************************************************//
	@Override
	public boolean process00(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d rect3dInput) {
		
		// Always returns true. Every failure inside the pipeline is reported through landReport
		// and does not reach the caller.
		process01(checkInfo1, checkInfo2);		
		return true;
	}

	private void process01(CheckInfo checkInfo1, CheckInfo checkInfo2) {
		
		//ライセンスが設定されていない場合
		if(hasLicense == false) {
			// Only a warning: the run continues, and later save steps pass isDemo or skip the
			// licensed CSV output.
			String errorLog = "ライセンスが設定されていません";
			landReport.report(Reportable.WARNING, menuName + " - " + errorLog);
		}
		
		process02(checkInfo1, checkInfo2);
	}
	
	public void process02(CheckInfo checkInfo1, CheckInfo checkInfo2) {
		// Focal length and image width and height define the camera pyramid used for both
		// footprint projections below. They are echoed to the report so a run can be reproduced.
		double focalLength = txtQualityControlTable05Dialog.getFocalLength();
		double fileW = txtQualityControlTable05Dialog.getFileW();
		double fileH = txtQualityControlTable05Dialog.getFileH();
		landReport.report(Reportable.REPORT, "f = " + focalLength);
		landReport.report(Reportable.REPORT, "x = " + fileW);
		landReport.report(Reportable.REPORT, "y = " + fileH);

		String openTxt = txtQualityControlTable05Dialog.getOpenTxt();
		File file = new File(openTxt);
		// A missing input file stops the whole run before any parsing is done.
		if(! file.exists()) {
			String errorLog = "入力ファイル「" + file.getAbsolutePath() + "」がありません";
			landReport.report(Reportable.WARNING, errorLog);
			return;
		}

		// Returns null when the text cannot be read. In that case the run stops with a warning
		// naming the file.
		AerialCameraData aerialCameraData = AerialCameraDataUtil.processOpenTxt0(file, checkInfo1, checkInfo2, landReport);
		if(aerialCameraData == null) {
			String errorLog = "入力ファイル「" + file.getAbsolutePath() + "」のリードでエラーが発生しました";
			landReport.report(Reportable.WARNING, errorLog);
			
			return;
		}
		AerialCameraLine[] aerialCameraLine = aerialCameraData.getAerialCameraLine();
		// Without courses there is nothing to measure, so the run ends without any message.
		if(aerialCameraLine == null) {
			return;
		}
		
		double referencePlaneHeight = txtQualityControlTable05Dialog.getReferencePlaneHeight();
		landReport.report(Reportable.REPORT, "基準面高 = " + referencePlaneHeight);
		
		Rect3d rect3dCamera = aerialCameraData.getRect3dCamera();
		// Projects every photo's footprint onto a horizontal plane at the reference height.
		// processOverlap2 later reads these reference footprints through createPolygonOusideRef to
		// derive the principal-base percentage.
		AerialCameraDataUtil.processSetPyramidRef(aerialCameraData, focalLength, fileW, fileH, new Plane3d(referencePlaneHeight), checkInfo1);
		
		//*********************************************************************//
		// 地形TIN作成
		//*********************************************************************//
		TriPointTile triPointTileDem = null;
		// Builds the terrain TIN either from the optional TIN text file or from the camera data,
		// optionally expanded at the given elevation. Passing this lets the helper update the
		// inherited progress fields.
		triPointTileDem = AerialCameraDataUtil.processCreateTriPointTileDem(aerialCameraData, referencePlaneHeight, 
				txtQualityControlTable05Dialog.getOpenTinTxt(), txtQualityControlTable05Dialog.isExpandTin(), 
				txtQualityControlTable05Dialog.getExpandTinEelevation(), this, checkInfo1, checkInfo2, appMediator);

		if(triPointTileDem == null) {
			final String ERROR_LOG = "TXTQualityControlTable04Action::process02 triPointTileDem is null";
			ErrorLog.println(ERROR_LOG);
			String errorLog = "地形のTINが作成できません";
			landReport.report(Reportable.WARNING, errorLog);
			return;
		}

		measureString0 = "写真に写っている範囲を調べる";
		// Intersects each photo's pyramid with the terrain TIN. The overlap, sidelap and course
		// stages all read these terrain footprints through getPolyline3dDem and
		// getPolygonOusideDem, so this call must come before them.
		AerialCameraDataUtil.processSetPyramidDem(aerialCameraData, focalLength, fileW, fileH, triPointTileDem, this, checkInfo1);

		//*********************************************************************//
		// オーバーラップ率作成
		//*********************************************************************//
		measureString0 = "オーバーラップを計算";
		// The progress counters are cleared between stages so the progress display starts fresh;
		// each stage then sets its own total.
		measureCountAll = 0;
		measureCountCurrent = 0;
		processOverlap0(aerialCameraData, checkInfo1, checkInfo2);
		// Written straight after the overlap pass because it reads the percentages that
		// processOverlap0 has just stored on each point.
		processSaveCsvOverlap0(aerialCameraLine);
					
		//*********************************************************************//
		// サイドラップ率作成
		//*********************************************************************//
		measureString0 = "サイドラップを計算";
		measureCountAll = 0;
		measureCountCurrent = 0;
		processSidelap0(aerialCameraLine, checkInfo1, checkInfo2);
		processSaveCsvSidelap0(aerialCameraLine);
		
		// An empty path means no KML output. A folder that does not exist only produces a warning
		// and turns KML output off; the course heights are still calculated and written to CSV.
		File saveKmlCourseFolder = null;
		String saveKmlCourse = txtQualityControlTable05Dialog.getSaveKmlCourse();
		if((saveKmlCourse != null) && (saveKmlCourse.length() > 0)) {
			saveKmlCourseFolder = new File(saveKmlCourse);
			if(! saveKmlCourseFolder.exists()) {
				String errorLog = "kml保存先のフォルダがありません";
				landReport.report(Reportable.WARNING, errorLog + saveKmlCourseFolder.getAbsolutePath());
				saveKmlCourseFolder = null;
			}
		}

		//*********************************************************************//
		// 各コース高低差作成
		//*********************************************************************//
		processCourse0(aerialCameraLine, triPointTileDem, saveKmlCourseFolder, checkInfo1, checkInfo2);
		// Reads the lowest and highest points that processCourse0 stored on each line.
		processSaveCsvCourse0(aerialCameraLine);
	}

	/* ***************************************************************************  */
	private static final String FIELD_NAME_LINE = "LINE";                         
	/**
	 * Attribute column names shared by all the shapefiles written here. LINE and ID are declared
	 * as character columns of width 9 but are filled through setAttributeInt.
	 */
	private static final String FIELD_NAME_ID = "ID";  
	private static final String FIELD_NAME_PHOTO_NUMBER_1 = "PHOTO1";
	private static final String FIELD_NAME_PHOTO_NUMBER_2 = "PHOTO2";
	private static final String FIELD_NAME_OVERLAP_PERCENT = "OVERLAP";
	private static final String FIELD_NAME_SIDELAP_PERCENT = "SIDELAP";

	/**
	 * Passed as the width to Fmt.fmtZero when building file names from course numbers, and as the
	 * number of decimals for coordinates and percentage attributes.
	 */
	private static final int DECIMAL_PLACE_3 = 3;

	/**
	 * オーバーラップ率を作成
	 * @param aerialCameraData
	 */
	private void processOverlap0(AerialCameraData aerialCameraData, CheckInfo checkInfo1, CheckInfo checkInfo2) {
		// The progress total is the number of photos. Each course of n photos advances the counter
		// n-1 times, once per pair, so a finished run stays one short per course.
		landReport.report(Reportable.REPORT, "オーバーラップ率の計算開始...");
		appMediator.showReportLastRow();

		AerialCameraLine[] aerialCameraLine = aerialCameraData.getAerialCameraLine();

		measureCountAll = aerialCameraData.getCountPoint();
		measureCountCurrent = 0;
		
		// Courses are handled on their own, so no overlap is measured between the last photo of
		// one course and the first photo of the next.
		for(int i = 0; i < aerialCameraLine.length; i++) {
			processOverlap1(aerialCameraLine[i], checkInfo1, checkInfo2);
		}
	}
	
	/**
	 * Used in processSidelap1 to build a probe segment along the closest-pair direction. The probe
	 * starts a tenth of the way along that vector and ends ten vector lengths away.
	 */
	private static final double EXTEND_RATIO_01 = 0.1;
	private static final double EXTEND_RATIO_10 = 10.0;
	private void processOverlap1(AerialCameraLine aerialCameraLine, CheckInfo checkInfo1, CheckInfo checkInfo2) {

		AerialCameraPoint[] aerialCameraPoint = aerialCameraLine.getAerialCameraPoint();				

		// Inherited counters reset for each course. consecutiveConfirm numbers the checkInfo2
		// entries added in processOverlap2, so entry numbering restarts in every course.
		consecutiveChecked = 0;
		consecutiveConfirm = 0;
		// At least two photos are needed to form a pair. A course with zero or one photo gets no
		// overlap values and no shapefiles at all.
		if((aerialCameraPoint != null) && (aerialCameraPoint.length >= 2)) {
			
			// Polyline計算---->
			Polyline2d[] polyline2dOverlap = aerialCameraLine.getPolyline2dForOverlap();

			// SHPでPolylineを保存 ---->
			processShpOverlapPolyline0(aerialCameraLine, polyline2dOverlap);

			// ポリゴンを出力する設定(ユーザが指定)---->
			File file = null;
			// Optional course-level shapefile that will hold, for each pair, the overlap piece
			// with the lowest ratio. Unlike processShpOverlapPolyline0, a missing folder here is
			// skipped without a warning.
			SHPData shpData = null;
			String saveShpOverlapPolyline2 = txtQualityControlTable05Dialog.getSaveShpOverlapPolyline2();
			if((saveShpOverlapPolyline2 != null) && (saveShpOverlapPolyline2.length() > 0)) {
				File shpFolder = new File(saveShpOverlapPolyline2);
				if(shpFolder.exists()) {
					// The file is named from the course number formatted with Fmt.fmtZero, so each
					// course writes its own file in the folder.
					String lineNumber = Fmt.fmtZero(aerialCameraLine.getLineNumber(), DECIMAL_PLACE_3);
					String fileName = lineNumber + ".shp";
					file = new File(shpFolder, fileName);

					// Four attribute columns: LINE as characters, PHOTO1 and PHOTO2 as numbers,
					// and OVERLAP as a number with 3 decimals. The min and max arrays are left at
					// zero.
					String fieldName[] = new String[4];
					char fieldType[] = new char[4];
					int fieldLength[] = new int[4];
					int fieldDecimalPlace[] = new int[4];
					int minField[] = new int[4];
					int maxField[] = new int[4];
					
					int i = 0;
					fieldName[i] = FIELD_NAME_LINE;
					fieldType[i] = 'C';
					fieldLength[i] = 9;
					i++;
					fieldName[i] = FIELD_NAME_PHOTO_NUMBER_1;
					fieldType[i] = 'N';
					fieldLength[i] = 9;
					i++;
					fieldName[i] = FIELD_NAME_PHOTO_NUMBER_2;
					fieldType[i] = 'N';
					fieldLength[i] = 9;
					i++;
					fieldName[i] = FIELD_NAME_OVERLAP_PERCENT;
					fieldType[i] = 'N';
					fieldLength[i] = 9;
					fieldDecimalPlace[i] = 3;
					i++;

					// The leading 3 is the shape type, which the shapefile format uses for
					// PolyLine geometry.
					shpData = new SHPData(3, file.getName(), file.getAbsolutePath(), 
							fieldName, fieldType, fieldLength, fieldDecimalPlace, 
							minField, maxField, landReport);
					shpData.setEditable();
				}
			}
			// <---- ポリゴンを出力する設定(ユーザが指定)
			
			// オーバーラップ率
			int index = 0;
			// index trails i by one, so the calls receive the pairs (0,1), (1,2) and so on.
			// Results are stored on the first photo of each pair, so the last photo in a course
			// never gets its own overlap values.
			for(int i = 1; i < aerialCameraPoint.length; i++) {
				processOverlap2(aerialCameraLine, polyline2dOverlap, 
						aerialCameraPoint[index], aerialCameraPoint[i], shpData,
						checkInfo1, checkInfo2);

				index++;
			}
			
			// The course file is written only if at least one pair contributed a record. An empty
			// shapefile is never created.
			if(shpData != null) {
				int recordCount = shpData.getRecordCountAlive();
				if(recordCount > 0) {
					boolean isDemo = (! hasLicense);
					boolean isSaved = SHPWriteUtil.writeShpFile(shpData, file, landReport, "レコード数=" + recordCount, isDemo);							
					if(isSaved == true) {
						// The .prj file is written beside the .shp, using the same base name, and
						// only after the .shp was saved successfully.
						int cordinateSystemNumber = txtQualityControlTable05Dialog.getCoordSystemNumber();
						PRJWriter.writePrjFile(shpData.getFullName(), cordinateSystemNumber, landReport);
						appMediator.showReportLastRow();
					}
				}
			}
			
			// <---- SHPでPolylineを保存
			
		}
		
	}

	/**
	 * 写真1-写真2間のオーバーラップを計算
	 * @param aerialCameraLine
	 * @param polyline2dOverlap
	 * @param aerialCameraPoint1
	 * @param aerialCameraPoint2
	 * @param shpData
	 * @param checkInfo1
	 * @param checkInfo2
	 */
	private void processOverlap2(
			AerialCameraLine aerialCameraLine,
			Polyline2d[] polyline2dOverlap,
			AerialCameraPoint aerialCameraPoint1, 
			AerialCameraPoint aerialCameraPoint2, 
			SHPData shpData,
			CheckInfo checkInfo1,
			CheckInfo checkInfo2) {

		// Progress text names the course and both photo IDs, so a stalled pair can be seen while
		// the run is in progress.
		measureString1 = "LINE=" + aerialCameraLine.getLineNumber() + 
			" " + aerialCameraPoint1.getStringID() + " and " + aerialCameraPoint2.getStringID();
		measureCountCurrent++;
		
		// 写真1-写真2間の写真範囲の重複部分を取得---->
		Polyline3d[] polyline3dDem0 = aerialCameraPoint1.getPolyline3dDem();
		Polyline3d[] polyline3dDem1 = aerialCameraPoint2.getPolyline3dDem();
		// Both terrain footprints are required. If either is missing, the pair is skipped with a
		// debug log and both of its percentages stay as they were.
		if((polyline3dDem0 == null) || (polyline3dDem1 == null)) {
			final String ERROR_LOG = "TXTQualityControlTable05Action::processOverlap2 polyline3d0 polyline3d1 null";
			Chk.wrt(ERROR_LOG);
			return;
		}
		// Every footprint ring of both photos must be strictly closed before any area is computed.
		// A single open ring abandons the whole pair.
		for(int i = 0; i < polyline3dDem0.length; i++) {
			if(! polyline3dDem0[i].isClosedStrict()) {
				final String ERROR_LOG = "TXTQualityControlTable05Action::processOverlap2 polyline3d0[" + i + "] not closed";
				Chk.wrt(ERROR_LOG);
				return;
			}
		}
		for(int i = 0; i < polyline3dDem1.length; i++) {
			if(! polyline3dDem1[i].isClosedStrict()) {
				final String ERROR_LOG = "TXTQualityControlTable05Action::processOverlap2 polyline3d1[" + i + "] not closed";
				Chk.wrt(ERROR_LOG);
				return;
			}
		}

		// **** オーバーラップ比 ****
		PolygonOutside[] polygonOutside0 = aerialCameraPoint1.getPolygonOusideDem(null);
		// Terrain footprints as outer polygons. The intersection and the polyline clipping below
		// both work on these.
		PolygonOutside[] polygonOutside1 = aerialCameraPoint2.getPolygonOusideDem(null);
		
		if((polyline3dDem0 != null) && (polyline3dDem1 != null)) {
			// Footprints projected on the reference plane. They are used only for the
			// principal-base percentage, so it is measured on flat ground rather than on the
			// terrain.
			PolygonOutside[] refPolygonOutside0 = aerialCameraPoint1.createPolygonOusideRef(null);
			PolygonOutside[] refPolygonOutside1 = aerialCameraPoint2.createPolygonOusideRef(null);

			// ポリゴンの重複部分---->
			Polyline3d[] parallelOverlap = PolygonOutsideUtil.getIntersectionMulti(polygonOutside0, polygonOutside1);
			// A null intersection abandons the pair before any percentage is set.
			if(parallelOverlap == null) {
				final String ERROR_LOG = "TXTQualityControlTable05Action::processOverlap2 null polyline3d2";
				Chk.wrt(ERROR_LOG);
				return;
			}

			
			// Polygon overlap is the intersection area divided by each footprint's area, keeping
			// the smaller ratio. For example, areas of 1000 and 1250 with an intersection of 600
			// give 0.6 and 0.48, so 48.0 is stored.
			double area0 = PolygonOutsideUtil.getArea(polygonOutside0);
			double area1 = PolygonOutsideUtil.getArea(polygonOutside1);
			double area2 = Polyline3dUtil.getArea2D(parallelOverlap);

			double ratio0 = area2 / area0;
			double ratio1 = area2 / area1;
			double percent = (ratio0 < ratio1) ? ratio0 : ratio1;
			// Stored on the first photo of the pair, which is the row where the CSV shows it.
			aerialCameraPoint1.setOverlapPercentPolygon(percent * 100.0);
			
			// When the course has no overlap lines, only the polygon percentage is set for this
			// pair and no per-pair shapefile is opened.
			if((polyline2dOverlap == null) || (polyline2dOverlap.length == 0)) {
				return;
			}

			// 写真ペアごとの重複部分をSHPで保存する設定---->
			File file = null;
			SHPData shpDataPair = null;
			// Optional shapefile for each pair. It is created only when the configured folder
			// already exists.
			String saveShpOverlapPolyline1 = txtQualityControlTable05Dialog.getSaveShpOverlapPolyline1();
			if((saveShpOverlapPolyline1 != null) && (saveShpOverlapPolyline1.length() > 0)) {
				File shpFolder = new File(saveShpOverlapPolyline1);
				if(shpFolder.exists()) {
					// The name joins the padded course number with both photo numbers, so every
					// pair in a course gets its own file.
					String fileName = Fmt.fmtZero(aerialCameraLine.getLineNumber(), DECIMAL_PLACE_3)
							+ "_" + aerialCameraPoint1.getPhotoNumber()
							+ "_" + aerialCameraPoint2.getPhotoNumber() + ".shp";
					file = new File(shpFolder, fileName);

					// Same four columns as the course file. The index is not advanced after the
					// last column because nothing follows it.
					String fieldName[] = new String[4];
					char fieldType[] = new char[4];
					int fieldLength[] = new int[4];
					int fieldDecimalPlace[] = new int[4];
					int minField[] = new int[4];
					int maxField[] = new int[4];
					
					int i = 0;
					fieldName[i] = FIELD_NAME_LINE;
					fieldType[i] = 'C';
					fieldLength[i] = 9;
					i++;
					fieldName[i] = FIELD_NAME_PHOTO_NUMBER_1;
					fieldType[i] = 'N';
					fieldLength[i] = 9;
					i++;
					fieldName[i] = FIELD_NAME_PHOTO_NUMBER_2;
					fieldType[i] = 'N';
					fieldLength[i] = 9;
					i++;
					fieldName[i] = FIELD_NAME_OVERLAP_PERCENT;
					fieldType[i] = 'N';
					fieldLength[i] = 9;
					fieldDecimalPlace[i] = 3;

					shpDataPair = new SHPData(3, file.getName(), file.getAbsolutePath(), 
							fieldName, fieldType, fieldLength, fieldDecimalPlace, 
							minField, maxField, landReport);
					shpDataPair.setEditable();
				}
			}
			// <---- 写真ペアごとの重複部分をSHPで保存する設定

			double overlapPercentPolyline0 = Double.MAX_VALUE;
			double overlapPercentPolyline2 = Double.MAX_VALUE;
			double overlapLength = 0.0;
			Polyline2d[] overlapPolylineDemPolyline2dMin = null;
			
			// ポリラインのオーバーラップ率 ****
			for(int ii = 0; ii < polyline2dOverlap.length; ii++) {
				// Read from the dialog each time. It is the same height that process02 used for
				// the reference footprints.
				double z = txtQualityControlTable05Dialog.getReferencePlaneHeight();
				Polyline3d polyline3d = polyline2dOverlap[ii].createPolyline3d(z);
				Polyline3d[] polyline3dInsidePolygonOutside0 = PolygonOutsideUtil.getInsidePolyline(polygonOutside0, polyline3d.size(), 
						polyline3d.getX(), polyline3d.getY(), polyline3d.getZ());
				Polyline3d[] polyline3dInsidePolygonOutside1 = PolygonOutsideUtil.getInsidePolyline(polygonOutside1, polyline3d.size(), 
						polyline3d.getX(), polyline3d.getY(), polyline3d.getZ());
				if(polyline3dInsidePolygonOutside0 == null) {
					final String ERROR_LOG = "TXTQualityControlTable05Action::processOverlap2 polyline3dInsideDem0 is null for ii=" + ii;
					Chk.wrt(ERROR_LOG);
					continue;
				}
				if(polyline3dInsidePolygonOutside1 == null) {
					final String ERROR_LOG = "TXTQualityControlTable05Action::processOverlap2 polyline3dInsideDem1 is null for ii=" + ii;
					Chk.wrt(ERROR_LOG);
					continue;
				}
				// A line that enters or leaves a footprint more than once is skipped without a log
				// entry.
				if((polyline3dInsidePolygonOutside0.length != 1) || (polyline3dInsidePolygonOutside1.length != 1)) {
					continue;
				}
				
				Polyline2d[] polyline2dDem0 = Polyline3dUtil.createPolyline2d(polyline3dInsidePolygonOutside0);
				Polyline2d[] polyline2dDem1 = Polyline3dUtil.createPolyline2d(polyline3dInsidePolygonOutside1);

				// Length that the two clipped pieces have in common. A value of zero or less means
				// the line passes through both footprints with no shared stretch.
				double length = Polyline2dUtil.getOverlapLength(polyline2dDem0, polyline2dDem1, false);
				if(length <= 0.0) {
					continue;
				}
				Polyline2d[] overlapPolylineDem = Polyline2dUtil.getOverlapPolyline(polyline2dDem0, polyline2dDem1);
				if(overlapPolylineDem == null) {
					final String ERROR_LOG = "TXTQualityControlTable05Action::processOverlap2 polyline2dDem1 is null for ii=" + ii;
					ErrorLog.println(ERROR_LOG);
					continue;
				}

				// Only a single common piece is measured. Any other count falls through to the
				// else branch, which only logs it.
				if(overlapPolylineDem.length == 1) {

					// 重複部分の両端が写真の上辺か下辺にあるか---->
					int sizeDem = overlapPolylineDem[0].size();
					double[] xValueDem = overlapPolylineDem[0].getX();
					double[] yValueDem = overlapPolylineDem[0].getY();
					boolean statusInitDem = false;
					boolean statusTermDem = false;

					// Each end of the common piece must lie on the top or bottom edge of either
					// photo, and either photo can satisfy either end. For example, a start on
					// photo 1's edge and an end on photo 2's edge is accepted.
					if(aerialCameraPoint1.isOnBottomOrTop(xValueDem[0], yValueDem[0])) {
						statusInitDem = true;
					}
					if(aerialCameraPoint1.isOnBottomOrTop(xValueDem[sizeDem - 1], yValueDem[sizeDem - 1])) {
						statusTermDem = true;
					}

					if(aerialCameraPoint2.isOnBottomOrTop(xValueDem[0], yValueDem[0])) {
						statusInitDem = true;
					}
					if(aerialCameraPoint2.isOnBottomOrTop(xValueDem[sizeDem - 1], yValueDem[sizeDem - 1])) {
						statusTermDem = true;
					}
					if((!statusInitDem) || (!statusTermDem)) {
						final String ERROR_LOG = "TXTQualityControlTable05Action::processOverlap2 both statusInit and statusTerm is false";
						final String MESSAGE = " ii=" + ii + "/" + polyline2dOverlap.length 
								+ " statusInit=" + statusInitDem
								+ " statusTerm=" + statusTermDem;
						Chk.wrt(ERROR_LOG + MESSAGE);
						continue;
					}
					// <---- 重複部分の両端が写真の上辺か下辺にあるか

					double length2 = 0.0;
					// The summed piece length is checked against the length from getOverlapLength.
					// A gap larger than 0.001 is only logged, and length2 is used either way.
					for(int ik = 0; ik < overlapPolylineDem.length; ik++) {
						length2 += overlapPolylineDem[ik].getLength();
					}
					double diffLength = Math.abs(length - length2);
					if(diffLength > 0.001) {
						final String ERROR_LOG = "TXTQualityControlTable05Action::processOverlap2 overlap ii=" + ii + " length diffDem =" + diffLength;
						Chk.wrt(ERROR_LOG);
					}
					
					final double percentBase = 100.0;
					// Each percentage is the common length over that photo's clipped length, times
					// 100. For example, length2=60 with clipped lengths 100 and 80 gives 60.0 and
					// 75.0.
					double coverLength0 = Polyline2dUtil.getLength(polyline2dDem0);
					double coverLength1 = Polyline2dUtil.getLength(polyline2dDem1);

					double percentPolylineDem0 = (length2 * percentBase) / coverLength0;
					double percentPolylineDem1 = (length2 * percentBase) / coverLength1;
					
					double overlapPercentPolyline2Dem0 = 0.0;
					double overlapPercentPolyline2Dem1 = 0.0;
					
					// The same raised line is clipped again, this time to the reference-plane
					// footprints, to get the flat-ground counterpart of the percentages above.
					Polyline3d[] polyline3dInsidePolygonOutside0Ref = PolygonOutsideUtil.getInsidePolyline(refPolygonOutside0, polyline3d.size(), 
							polyline3d.getX(), polyline3d.getY(), polyline3d.getZ());
					Polyline3d[] polyline3dInsidePolygonOutside1Ref = PolygonOutsideUtil.getInsidePolyline(refPolygonOutside1, polyline3d.size(), 
							polyline3d.getX(), polyline3d.getY(), polyline3d.getZ());
					if(polyline3dInsidePolygonOutside0Ref == null) {
						final String ERROR_LOG = "TXTQualityControlTable05Action::processOverlap2 polyline3dInsideRef0 is null for ii=" + ii;
						Chk.wrt(ERROR_LOG);
						continue;
					}
					if(polyline3dInsidePolygonOutside1Ref == null) {
						final String ERROR_LOG = "TXTQualityControlTable05Action::processOverlap2 polyline3dInsideRef1 is null for ii=" + ii;
						Chk.wrt(ERROR_LOG);
						continue;
					} 

					// The flat-ground common length is taken from the first clipped piece of each
					// photo. A non-positive result skips the line.
					double overlapLengthRef = Geom2d.getOverlapLength(polyline3dInsidePolygonOutside0Ref[0].size(), 
							polyline3dInsidePolygonOutside0Ref[0].getX(), polyline3dInsidePolygonOutside0Ref[0].getY(), 
							polyline3dInsidePolygonOutside1Ref[0].size(), 
							polyline3dInsidePolygonOutside1Ref[0].getX(), polyline3dInsidePolygonOutside1Ref[0].getY(),
							false);
					if(overlapLengthRef <= 0.0) {
						continue;
					}

					Polyline2d[] polyline2dRef0 = Polyline3dUtil.createPolyline2d(polyline3dInsidePolygonOutside0Ref);
					Polyline2d[] polyline2dRef1 = Polyline3dUtil.createPolyline2d(polyline3dInsidePolygonOutside1Ref);
					
					Polyline2d[] overlapPolylineRef = Polyline2dUtil.getOverlapPolyline(polyline2dRef0, polyline2dRef1);
					if(overlapPolylineRef == null) {
						final String ERROR_LOG = "TXTQualityControlTable05Action::processOverlap2 polyline2d1 is null for ii=" + ii;
						ErrorLog.println(ERROR_LOG);
						continue;
					}

					// Only the first overlap piece is measured, and it is compared with
					// overlapLengthRef in the same way as the terrain check above.
					double length2Ref = overlapPolylineRef[0].getLength();

					double diffLengthRef = Math.abs(overlapLengthRef - length2Ref);
					if(diffLengthRef > 0.001) {
						final String ERROR_LOG = "TXTQualityControlTable05Action::processOverlap2 overlap ii=" + ii + " length diff =" + diffLengthRef;
						Chk.wrt(ERROR_LOG);
					}

					double coverLengthRef0 = Polyline2dUtil.getLength(polyline2dRef0);
					double coverLengthRef1 = Polyline2dUtil.getLength(polyline2dRef1);
					
					// Percentages on the reference plane, derived in the same way as the terrain
					// ones.
					double percentPolylineRef0 = (length2Ref * percentBase) / coverLengthRef0;
					double percentPolylineRef1 = (length2Ref * percentBase) / coverLengthRef1;

					// Overlap率最小の地点 ****
					if(percentPolylineDem0 < overlapPercentPolyline0) {
						overlapPercentPolyline0 = percentPolylineDem0;
						overlapPercentPolyline2 = percentPolylineRef0;
						overlapLength = length2;
						overlapPolylineDemPolyline2dMin = overlapPolylineDem;
					}
					if(percentPolylineDem1 < overlapPercentPolyline0) {
						overlapPercentPolyline0 = percentPolylineDem1;
						overlapPercentPolyline2 = percentPolylineRef1;
						overlapLength = length2;
						overlapPolylineDemPolyline2dMin = overlapPolylineDem;
					}

					// Every accepted line adds a record to the per-pair file, carrying the smaller
					// of the two terrain percentages for that line.
					if((overlapPolylineDem != null) && (shpDataPair != null)) {
						SHPRecord newRecod = shpDataPair.createNewRecord();
						newRecod.setAttributeInt(FIELD_NAME_LINE, aerialCameraLine.getLineNumber());
						newRecod.setAttributeInt(FIELD_NAME_PHOTO_NUMBER_1, aerialCameraPoint1.getPhotoNumber());
						newRecod.setAttributeInt(FIELD_NAME_PHOTO_NUMBER_2, aerialCameraPoint2.getPhotoNumber());
						
						double overlapPercentWrite = (percentPolylineDem0 < percentPolylineDem1) ? 
								percentPolylineDem0 : percentPolylineDem1;
						newRecod.setAttributeDouble(FIELD_NAME_OVERLAP_PERCENT, overlapPercentWrite);

						SHPRecordUtil.addPolyline2d(newRecod, overlapPolylineDem);
						shpDataPair.addRecord(newRecod);
					}
				} else {
					final String ERROR_LOG = "TXTQualityControlTable05Action::processOverlap2 polyline2dDem1.length =";
					Chk.wrt(ERROR_LOG + overlapPolylineDem.length);
				}
			} // for(int ii = 0; ii < polyline2dOverlap.length; ii++) {

			// Polyline results are written only if at least one line was accepted. Otherwise the
			// photo's polyline values stay unset, and the CSV leaves those columns empty.
			if(overlapPercentPolyline0 != Double.MAX_VALUE) {
				aerialCameraPoint1.setOverlapPercentPolyline(overlapPercentPolyline0);
				aerialCameraPoint1.setOverlapLengthPolyline(overlapLength);				

				double dx = aerialCameraPoint2.getCoordX() - aerialCameraPoint1.getCoordX();
				double dy = aerialCameraPoint2.getCoordY() - aerialCameraPoint1.getCoordY();
				double pointDistance = Math.sqrt(dx * dx + dy * dy);
				
				// What is stored as the principal-base value is the reference-plane percentage
				// paired with the minimum, not the planar camera distance computed just above.
				double pointOverlapPercent = overlapPercentPolyline2;
				aerialCameraPoint1.set主点基線長_percent(pointOverlapPercent);
				
				// Each piece of the minimum overlap becomes one checkInfo2 entry at z=0, marked at
				// its first point and numbered by consecutiveConfirm within the course.
				if(overlapPolylineDemPolyline2dMin != null) {
					for(int i = 0; i < overlapPolylineDemPolyline2dMin.length; i++) {
						String shpLog = "オーバーラップ率（最小のラップ率の重複部分）";
						shpLog += " LINE=" + aerialCameraLine.getLineNumber();
						shpLog += " ID=" + aerialCameraPoint1.getStringID();
						shpLog += "-" + aerialCameraPoint2.getStringID();
						shpLog += " ラップ率=" + Fmt.fmt(overlapPercentPolyline0, 1);
						
						double z = 0.0;
						Polyline3d polyline3d = overlapPolylineDemPolyline2dMin[i].createPolyline3d(z);
						Point3d point3d = polyline3d.getFirstPoint();
						consecutiveConfirm++;
						checkInfo2.addInfo(consecutiveConfirm, shpLog, polyline3d, point3d, polyline3d);			
					}
				}
			}

			// The per-pair file is written in the same way as the course file: only when it holds
			// records, with the .prj written after a successful save.
			if(shpDataPair != null) {
				int recordCount = shpDataPair.getRecordCountAlive();
				if(recordCount > 0) {
					boolean isDemo = (! hasLicense);
					boolean isSaved = SHPWriteUtil.writeShpFile(shpDataPair, file, landReport, "レコード数=" + recordCount, isDemo);							
					if(isSaved == true) {
						int cordinateSystemNumber = txtQualityControlTable05Dialog.getCoordSystemNumber();
						PRJWriter.writePrjFile(shpDataPair.getFullName(), cordinateSystemNumber, landReport);
						appMediator.showReportLastRow();
					}
				}
			}
			
			// 最小のオーバーラップ率の重複部分をコース単位のSHPに追加
			if((shpData != null) && (overlapPolylineDemPolyline2dMin != null)) {
				// Only the minimum-ratio piece of each pair goes into the course-level file, so
				// that file holds at most one record per pair.
				SHPRecord newRecod = shpData.createNewRecord();
				newRecod.setAttributeInt(FIELD_NAME_LINE, aerialCameraLine.getLineNumber());
				newRecod.setAttributeInt(FIELD_NAME_PHOTO_NUMBER_1, aerialCameraPoint1.getPhotoNumber());
				newRecod.setAttributeInt(FIELD_NAME_PHOTO_NUMBER_2, aerialCameraPoint2.getPhotoNumber());
				newRecod.setAttributeDouble(FIELD_NAME_OVERLAP_PERCENT, overlapPercentPolyline0);
				SHPRecordUtil.addPolyline2d(newRecod, overlapPolylineDemPolyline2dMin);
				shpData.addRecord(newRecod);
			}
			
		}
	}

	private void processSidelap0(AerialCameraLine[] aerialCameraLine, CheckInfo checkInfo1, CheckInfo checkInfo2) {
		// Optional folder for the sidelap shapefiles. A path that does not exist gives a warning
		// and disables them, while the percentages are still calculated.
		File polygonSideFolder = null;
		String saveShpSidelapPolyline0 = txtQualityControlTable05Dialog.getSaveShpSidelapPolyline0();
		if((saveShpSidelapPolyline0 != null) && (saveShpSidelapPolyline0.length() > 0)) {
			polygonSideFolder = new File(saveShpSidelapPolyline0);
			if(! polygonSideFolder.exists()) {
				String errorLog = "サイドラップで最小幅計算用のポリライン保存フォルダ ";
				errorLog += polygonSideFolder.getAbsolutePath() + " がありません";
				landReport.report(Reportable.WARNING, errorLog);
				polygonSideFolder = null;
			}
		}

		// The progress total is the number of courses. The loop pairs neighbours in array order,
		// (0,1), (1,2) and so on, so n courses give n-1 pairs, and the last course never stores a
		// sidelap value.
		int countAll = aerialCameraLine.length;
		
		measureCountAll = countAll;
		int countCurrent = 0;
		for(int i = 1; i < aerialCameraLine.length; i++) {	
			measureCountCurrent = countCurrent;
			measureString1 = aerialCameraLine[countCurrent].getLineNumber() + 
				" and " + aerialCameraLine[i].getLineNumber();
			processSidelap1(aerialCameraLine[countCurrent], aerialCameraLine[i], polygonSideFolder, checkInfo1, checkInfo2);

			countCurrent++;
		}
	}
	
	private void processSidelap1(
			AerialCameraLine aerialCameraLine0,
			AerialCameraLine aerialCameraLine1,
			File polygonSideFolder,
			CheckInfo checkInfo1,
			CheckInfo checkInfo2) {
	
		// DEMでの計算
		boolean hasAllPolygon = true;
		// Terrain coverage of each whole course. hasAllPolygon gathers the failures so that both
		// missing sides are logged before returning.
		PolygonOutside[] polygonOutside0 = aerialCameraLine0.getPolygonOusideDem(null);
		PolygonOutside[] polygonOutside1 = aerialCameraLine1.getPolygonOusideDem(null);
		if((polygonOutside0 == null) || (polygonOutside0.length == 0)) {
			final String ERROR_LOG = "TXTQualityControlTable05Action::processSidelap1 polygonOutside0 is null";
			ErrorLog.println(ERROR_LOG);
			hasAllPolygon = false;
		}
		if((polygonOutside1 == null) || (polygonOutside1.length == 0)) {
			final String ERROR_LOG = "TXTQualityControlTable05Action::processSidelap1 null polygonOutside";
			ErrorLog.println(ERROR_LOG);
			hasAllPolygon = false;
		}
		if(! hasAllPolygon) {
			return;
		}
		
		Polyline3d[] polyline3dOverlap = 
			PolygonAreaUtil.getIntersection(polygonOutside0, polygonOutside1);
		// The pair is dropped when the two courses' coverages have no computable intersection.
		if(polyline3dOverlap == null) {
			final String ERROR_LOG = "TXTQualityControlTable05Action::processSidelap1 polyline3dOverlap is null";
			Chk.wrt(ERROR_LOG);
			return;
		}

		// More than one polygon, or holes, are only logged. Everything below uses element 0 and
		// its outer ring.
		if(polygonOutside0.length != 1) {
			final String ERROR_LOG = "TXTQualityControlTable05Action::processSidelap1 polygonOutside0.length = ";
			Chk.wrt(ERROR_LOG + polygonOutside0.length);
		}
		if(polygonOutside1.length != 1) {
			final String ERROR_LOG = "TXTQualityControlTable05Action::processSidelap1 polygonOutside1.length = ";
			Chk.wrt(ERROR_LOG + polygonOutside1.length);
		}
		if(polygonOutside0[0].hasInside()) {
			final String ERROR_LOG = "TXTQualityControlTable05Action::processSidelap1 polygonOutside0[0] has inside";
			Chk.wrt(ERROR_LOG);
		}
		if(polygonOutside1[0].hasInside()) {
			final String ERROR_LOG = "TXTQualityControlTable05Action::processSidelap1 polygonOutside1[0] has inside";
			Chk.wrt(ERROR_LOG);
		}

		// 相手コースのポリゴン内にある外周部分
		Polyline3d polyline3dDem0c = polygonOutside0[0].createPolyline3d();
		Polyline3d polyline3dDem1c = polygonOutside1[0].createPolyline3d();
		// The part of each course's outline that lies inside the other course's coverage. These
		// two stretches bound the shared strip between the courses.
		Polyline3d[] polyline3dDem0b = PolygonOutsideUtil.getInsidePolyline(polygonOutside1, 
				polyline3dDem0c.size(), polyline3dDem0c.getX(), polyline3dDem0c.getY(), polyline3dDem0c.getZ());
		Polyline3d[] polyline3dDem1b = PolygonOutsideUtil.getInsidePolyline(polygonOutside0, 
				polyline3dDem1c.size(), polyline3dDem1c.getX(), polyline3dDem1c.getY(), polyline3dDem1c.getZ());

		if((polyline3dDem0b == null) || (polyline3dDem0b.length == 0)) {
			final String ERROR_LOG = "TXTQualityControlTable05Action::processSidelap1 polyline3d0b is null";
			ErrorLog.println(ERROR_LOG);
			hasAllPolygon = false;
		}
		if((polyline3dDem1b == null) || (polyline3dDem1b.length == 0)) {
			final String ERROR_LOG = "TXTQualityControlTable05Action::processSidelap1 polyline3d1b is null";
			ErrorLog.println(ERROR_LOG);
			hasAllPolygon = false;
		}
		if(! hasAllPolygon) {
			return;
		}

		// Touching pieces are joined, and then only the longest joined stretch of each outline is
		// kept.
		Polyline3d[] polyline3dDem0d = Polyline3dUtil.getConnectPolyline3d(polyline3dDem0b);
		Polyline3d[] polyline3dDem1d = Polyline3dUtil.getConnectPolyline3d(polyline3dDem1b);
		
		Polyline3d polyline3dDem0e = Polyline3dUtil.selectLongest(polyline3dDem0d);
		Polyline3d polyline3dDem1e = Polyline3dUtil.selectLongest(polyline3dDem1d);
		Polyline3d polyline3dDem0f = null;
		Polyline3d polyline3dDem1f = null;
		
		PointChecker pointCheckerDem0c = aerialCameraLine0.createPointCheckerDemSide();
		PointChecker pointCheckerDem1c = aerialCameraLine1.createPointCheckerDemSide();
		
		// Finds the indices at which the stretch meets the course's side checker points, with the
		// boolean choosing the search for the start or the end index. The stretch is then cut
		// between those indices, and a negative index leaves it uncut for now.
		int indexInitDem0 = PointCheckerUtil.getIndexOfSameXy(polyline3dDem0e, true, pointCheckerDem0c);
		int indexTermDem0 = PointCheckerUtil.getIndexOfSameXy(polyline3dDem0e, false, pointCheckerDem0c);
		int indexInitDem1 = PointCheckerUtil.getIndexOfSameXy(polyline3dDem1e, true, pointCheckerDem1c);
		int indexTermDem1 = PointCheckerUtil.getIndexOfSameXy(polyline3dDem1e, false, pointCheckerDem1c);

		if((indexInitDem0 >= 0) && (indexTermDem0 >= 0)) {
			Polyline3d polyline3dDem0TempPart = polyline3dDem0e.getPart(indexInitDem0, indexTermDem0);
			if(polyline3dDem0TempPart != null) {
				polyline3dDem0f = polyline3dDem0TempPart;
			}
		}
		if((indexInitDem1 >= 0) && (indexTermDem1 >= 0)) {
			Polyline3d polyline3dDem1TempPart = polyline3dDem1e.getPart(indexInitDem1, indexTermDem1);
			if(polyline3dDem1TempPart != null) {
				polyline3dDem1f = polyline3dDem1TempPart;
			}
		}

		// Fallback when the checker points could not trim a stretch. getPartPolylineBoth trims it
		// using the course's longest reference segment, and the lengths involved are logged.
		if((polyline3dDem0f == null) || (polyline3dDem1f == null)) {
			double maxSegmentLength0 = aerialCameraLine0.getMaxSegmentLengthRef();
			double maxSegmentLength1 = aerialCameraLine1.getMaxSegmentLengthRef();
			Chk.wrt("TXTQualityControlTable05Action::processSidelap1 maxSegmentLength0 = " + maxSegmentLength0);
			Chk.wrt("TXTQualityControlTable05Action::processSidelap1 maxSegmentLength1 = " + maxSegmentLength1);
			
			Chk.wrt("TXTQualityControlTable05Action::processSidelap1 polyline3d0d.getLength2D = " + polyline3dDem0e.getLength2D());
			Chk.wrt("TXTQualityControlTable05Action::processSidelap1 polyline3d1d.getLength2D = " + polyline3dDem1e.getLength2D());

			if(polyline3dDem0f == null) {
				polyline3dDem0f = Polyline3dUtil.getPartPolylineBoth(polyline3dDem0e, maxSegmentLength0);
			}
			if(polyline3dDem1f == null) {
				polyline3dDem1f = Polyline3dUtil.getPartPolylineBoth(polyline3dDem1e, maxSegmentLength1);
			}
		}
		

		if(polyline3dDem0f == null) {
			final String ERROR_LOG = "TXTQualityControlTable05Action::processSidelap1 polyline3d0e is null";
			ErrorLog.println(ERROR_LOG);
			hasAllPolygon = false;
		}
		if(polyline3dDem1f == null) {
			final String ERROR_LOG = "TXTQualityControlTable05Action::processSidelap1 polyline3d1e is null";
			ErrorLog.println(ERROR_LOG);
			hasAllPolygon = false;
		}
		if(! hasAllPolygon) {
			return;
		}

		// The closest pair of points between the two trimmed stretches, read as init on course 0's
		// side and term on course 1's side. Its planar length is the width of the shared strip.
		Segment3d segment3dDem = Polyline3dUtil.getNearistPointPair(polyline3dDem0f, polyline3dDem1f, false);
		
		// 最近接点の組を延長して各コースの外周との交点を求める
		double vx = segment3dDem.termX - segment3dDem.initX;
		double vy = segment3dDem.termY - segment3dDem.initY;
		double sx0 = segment3dDem.initX + vx * EXTEND_RATIO_01;
		double sy0 = segment3dDem.initY + vy * EXTEND_RATIO_01;
		double ex0 = segment3dDem.initX + vx * EXTEND_RATIO_10;
		double ey0 = segment3dDem.initY + vy * EXTEND_RATIO_10;
		double sx1 = segment3dDem.termX - vx * EXTEND_RATIO_01;
		double sy1 = segment3dDem.termY - vy * EXTEND_RATIO_01;
		double ex1 = segment3dDem.termX - vx * EXTEND_RATIO_10;
		double ey1 = segment3dDem.termY - vy * EXTEND_RATIO_10;
		
		Point4d point4d0 = polyline3dDem0c.getIntersectionNear(sx0, sy0, ex0, ey0);
		Point4d point4d1 = polyline3dDem1c.getIntersectionNear(sx1, sy1, ex1, ey1);
		
		if(point4d0 == null) {
			final String ERROR_LOG = "TXTQualityControlTable05Action::processSidelap1 point4d0 is null";
			ErrorLog.println(ERROR_LOG);
			hasAllPolygon = false;
		}
		if(point4d1 == null) {
			final String ERROR_LOG = "TXTQualityControlTable05Action::processSidelap1 point4d1 is null";
			ErrorLog.println(ERROR_LOG);
			hasAllPolygon = false;
		}
		if(! hasAllPolygon) {
			return;
		}

		double initLength0 = 0.0;
		double initLength1 = 0.0;
		// Each width is the distance from a closest-pair point to where its probe crosses its own
		// course's outline. For example, init (0,0), term (0,100), with crossings at (0,400) and
		// (0,-250), give widths 400 and 350.
		double dx0 = segment3dDem.initX - point4d0.x;
		double dy0 = segment3dDem.initY - point4d0.y;
		initLength0 = Math.sqrt(dx0 * dx0 + dy0 * dy0);
		double dx1 = segment3dDem.termX - point4d1.x;
		double dy1 = segment3dDem.termY - point4d1.y;
		initLength1 = Math.sqrt(dx1 * dx1 + dy1 * dy1);
		// The larger of the two widths is taken, so the sidelap is measured against the wider
		// course.
		double maximumLength = (initLength0 > initLength1) ? initLength0 : initLength1;

		// Sidelap is the strip width over the larger course width, times 100. In the example
		// above, 100 / 400 gives 25.0, which is stored on the first course of the pair.
		double sidelapLength = segment3dDem.getLength2D();
		double sidelapPercent = (sidelapLength * 100.0) / maximumLength;
		aerialCameraLine0.setSidelapPercentPolyline0(sidelapPercent);
		
		// The midpoint of the closest pair picks the nearest photo in each course. Both IDs are
		// stored on course 0, which is where the sidelap CSV reads them.
		double centerX = (segment3dDem.initX +  segment3dDem.termX) / 2.0; 
		double centerY = (segment3dDem.initY +  segment3dDem.termY) / 2.0;
		
		AerialCameraPoint aerialCameraPoint0 = aerialCameraLine0.getAerialCameraPointNear2D(centerX, centerY);
		AerialCameraPoint aerialCameraPoint1 = aerialCameraLine1.getAerialCameraPointNear2D(centerX, centerY);
		if(aerialCameraPoint0 != null) {
			aerialCameraLine0.setSidelapPhotoNumber0(aerialCameraPoint0.getStringID());
		}
		if(aerialCameraPoint1 != null) {
			aerialCameraLine0.setSidelapPhotoNumber1(aerialCameraPoint1.getStringID());
		}
		
		// Writes five records: the two trimmed stretches, the closest-pair segment, and the two
		// width segments. Only the first three carry a SIDELAP value, and records 3 and 4 carry no
		// attributes at all.
		if(polygonSideFolder != null) {
			String fileName = "";
			int lineNumber0 = aerialCameraLine0.getLineNumber();
			int lineNumber1 = aerialCameraLine1.getLineNumber();
			fileName += Fmt.fmtZero(lineNumber0, DECIMAL_PLACE_3);
			fileName += "_";
			fileName += Fmt.fmtZero(lineNumber1, DECIMAL_PLACE_3);
			fileName += ".shp";
			File file = new File(polygonSideFolder, fileName);

			String fieldName[] = new String[2];
			char fieldType[] = new char[2];
			int fieldLength[] = new int[2];
			int fieldDecimalPlace[] = new int[2];
			int minField[] = new int[2];
			int maxField[] = new int[2];
			int i = 0;
			fieldName[i] = FIELD_NAME_LINE;
			fieldType[i] = 'C';
			fieldLength[i] = 9;
			i++;
			fieldName[i] = FIELD_NAME_SIDELAP_PERCENT;
			fieldType[i] = 'N';
			fieldLength[i] = 9;
			fieldDecimalPlace[i] = DECIMAL_PLACE_3;
			i++;

			// Two columns: LINE as characters and SIDELAP as a number with 3 decimals.
			SHPData shpData = new SHPData(3, file.getName(), file.getAbsolutePath(), 
					fieldName, fieldType, fieldLength, fieldDecimalPlace, minField, maxField,
					landReport);
			shpData.setEditable();
			
			SHPRecord newRecord0 = shpData.createNewRecord();
			newRecord0.setAttributeInt(FIELD_NAME_LINE, aerialCameraLine0.getLineNumber());
			newRecord0.setAttributeDouble(FIELD_NAME_SIDELAP_PERCENT, sidelapPercent);
			SHPRecordUtil.addPolyline3d(newRecord0, polyline3dDem0f);
			shpData.addRecord(newRecord0);

			SHPRecord newRecord1 = shpData.createNewRecord();
			newRecord1.setAttributeInt(FIELD_NAME_LINE, aerialCameraLine1.getLineNumber());
			newRecord1.setAttributeDouble(FIELD_NAME_SIDELAP_PERCENT, sidelapPercent);
			SHPRecordUtil.addPolyline3d(newRecord1, polyline3dDem1f);
			shpData.addRecord(newRecord1);

			SHPRecord newRecord2 = shpData.createNewRecord();
			newRecord2.setAttributeDouble(FIELD_NAME_SIDELAP_PERCENT, sidelapPercent);
			SHPRecordUtil.addSegment3d(newRecord2, segment3dDem);
			shpData.addRecord(newRecord2);

			SHPRecord newRecord3 = shpData.createNewRecord();
			Polyline3d polyline3d3 = new Polyline3d(2);
			polyline3d3.add(point4d0.x, point4d0.y, point4d0.z);
			polyline3d3.add(segment3dDem.initX, segment3dDem.initY, segment3dDem.initZ);
			SHPRecordUtil.addPolyline3d(newRecord3, polyline3d3);
			shpData.addRecord(newRecord3);

			SHPRecord newRecord4 = shpData.createNewRecord();
			Polyline3d polyline3d4 = new Polyline3d(2);
			polyline3d4.add(point4d1.x, point4d1.y, point4d1.z);
			polyline3d4.add(segment3dDem.termX, segment3dDem.termY, segment3dDem.termZ);
			SHPRecordUtil.addPolyline3d(newRecord4, polyline3d4);
			shpData.addRecord(newRecord4);
			
			int recordCount = shpData.getRecordCountAlive();
			boolean isDemo = (! hasLicense);
			boolean isSaved = SHPWriteUtil.writeShpFile(shpData, file, landReport, "レコード数=" + recordCount, isDemo);							
			if(isSaved == true) {
				int cordinateSystemNumber = txtQualityControlTable05Dialog.getCoordSystemNumber();
				PRJWriter.writePrjFile(shpData.getFullName(), cordinateSystemNumber, landReport);			
				appMediator.showReportLastRow();
			
			}
		}
	}
	
	private void processCourse0(AerialCameraLine[] aerialCameraLine, 
			TriPointTile triPointTileDem, File kmlFolder, CheckInfo checkInfo1, CheckInfo checkInfo2) {
		// All TIN vertices are gathered once and reused for every course, so each course scans the
		// same vertex list.
		Point3d[] point3dAll = TriPointUtil.getVertexOfTriangle(triPointTileDem.getTriPointArray());
		
		int i = 0;
		measureCountAll = aerialCameraLine.length;
		for(i = 0; i < aerialCameraLine.length; i++) {
			// Progress is counted per course, with the course number as the detail text.
			measureCountCurrent = i;
			measureString1 = " " + aerialCameraLine[i].getLineNumber();
			processCourse1(aerialCameraLine[i], point3dAll, kmlFolder, checkInfo1, checkInfo2);
		}
	}
	
	/**
	 * The camera elevation recorded when no photo is found nearest to the terrain point.
	 */
	private static final double ELEVATION_ZERO = 0.0;

	private static final String PREFIX_SAVE_COURSE_UPPER = "コース内で最も高いポイント";
	private static final String PREFIX_SAVE_COURSE_LOWER = "コース内で最も低いポイント";
	
	private void processCourse1(AerialCameraLine aerialCameraLine, Point3d[] point3dAll, 
			File kmlFolder, CheckInfo checkInfo1, CheckInfo checkInfo2) {
		// The course's terrain coverage is triangulated so the vertex scan can test containment
		// with isInTriangle.
		PolygonOutside[] polygonOutside = aerialCameraLine.getPolygonOusideDem(null);
		if(polygonOutside == null) {
			final String ERROR_LOG = "TXTQualityControlTable05Action::processCourse1 polygonOutside is null";
			Chk.wrt(ERROR_LOG);
			return;
		}
		TriPointTile triPointTilePolygon = PolygonOutsideUtil.createTriPointTile(polygonOutside);
		if(triPointTilePolygon == null) {
			final String ERROR_LOG = "TXTQualityControlTable05Action::processCourse1 triPointTilePolygon is null";
			Chk.wrt(ERROR_LOG);
			return;
		}
		
		// コース範囲内の地形の最低点と最高点
		Point3d point3dLower = null;
		Point3d point3dUpper = null;
		// Only vertices inside the coverage count. The strict comparisons keep the first vertex
		// found on ties, and copies are taken so the TIN's own points are never changed.
		for(int i = 0; i < point3dAll.length; i++) {
			Point3d point3d = point3dAll[i];
			if(triPointTilePolygon.isInTriangle(point3d.x, point3d.y)) {
				if(point3dLower == null) {
					point3dLower = new Point3d(point3d.x, point3d.y, point3d.z);
				} else {
					if(point3d.z < point3dLower.z) {
						point3dLower.x = point3d.x;
						point3dLower.y = point3d.y;
						point3dLower.z = point3d.z;
					}
				}

				if(point3dUpper == null) {
					point3dUpper = new Point3d(point3d.x, point3d.y, point3d.z);
				} else {
					if(point3d.z > point3dUpper.z) {
						point3dUpper.x = point3d.x;
						point3dUpper.y = point3d.y;
						point3dUpper.z = point3d.z;
					}
				}
			}
		}

		// Lower and upper are always set together, so checking the upper point alone also covers
		// the lower one. Without any vertex inside, the course keeps no height values and the CSV
		// prints only its number.
		if(point3dUpper == null) {
			final String ERROR_LOG = "TXTQualityControlTable05Action::processCourse1 null point3dUpper ";
			ErrorLog.println(ERROR_LOG + aerialCameraLine.getLineNumber());
			return;
		}

		String photoNumberUpper = null;
		String photoNumberLower = null;

		// 最低点・最高点に平面上で最も近い撮影点
		double distanceUpper = Double.MAX_VALUE;
		double distanceLower = Double.MAX_VALUE;
		double elevationCameraUpper = ELEVATION_ZERO;
		double elevationCameraLower = ELEVATION_ZERO;
		
		AerialCameraPoint[] aerialCameraPoint = aerialCameraLine.getAerialCameraPoint();
		for(int i = 0; i < aerialCameraPoint.length; i++) {
			double dxLower = point3dLower.x - aerialCameraPoint[i].getCoordX();
			double dyLower = point3dLower.y - aerialCameraPoint[i].getCoordY();
			double hypot2Lower = dxLower * dxLower + dyLower * dyLower;
			if(hypot2Lower < distanceLower) {
				photoNumberLower = aerialCameraPoint[i].getStringID();
				elevationCameraLower = aerialCameraPoint[i].getCoordZ();
				distanceLower = hypot2Lower;
			}
			
			double dxUpper = point3dUpper.x - aerialCameraPoint[i].getCoordX();
			double dyUpper = point3dUpper.y - aerialCameraPoint[i].getCoordY();
			double hypot2Upper = dxUpper * dxUpper + dyUpper * dyUpper;
			if(hypot2Upper < distanceUpper) {
				photoNumberUpper = aerialCameraPoint[i].getStringID();
				elevationCameraUpper = aerialCameraPoint[i].getCoordZ();
				distanceUpper = hypot2Upper;
			}
		}

		// Stored on the line for processSaveCsvCourse1.
		aerialCameraLine.setPoint3dLower(point3dLower);
		aerialCameraLine.setPoint3dUpper(point3dUpper);

		aerialCameraLine.setStringIDLower(photoNumberLower);
		aerialCameraLine.setStringIDUpper(photoNumberUpper);

		aerialCameraLine.setElevationCameraLower(elevationCameraLower);
		aerialCameraLine.setElevationCameraUpper(elevationCameraUpper);
		
		// Writes two KML files per course, each holding a single point. The label includes the
		// terrain Z and the nearest photo ID.
		if(kmlFolder != null) {
			int cordinateSystemNumber = txtQualityControlTable05Dialog.getCoordSystemNumber();
			int lineNumber = aerialCameraLine.getLineNumber();
			String errorLog;
			File file;

			errorLog = PREFIX_SAVE_COURSE_LOWER + " " + lineNumber + " Z=" + Fmt.fmt(point3dLower.z, DECIMAL_PLACE_3) 
					+ "　写真番号=" + photoNumberLower; 

			Point2d point2dLower = new Point2d(point3dLower.x, point3dLower.y);
			file = new File(kmlFolder, PREFIX_SAVE_COURSE_LOWER + "_" + lineNumber + ".kml");
			
			KMLSaveUtil.saveKmlFile(errorLog, point2dLower, cordinateSystemNumber, file, landReport);

			errorLog = PREFIX_SAVE_COURSE_UPPER + " " + lineNumber + " Z=" + Fmt.fmt(point3dUpper.z, DECIMAL_PLACE_3) 
					+ "　写真番号=" + photoNumberUpper;
			Point2d point2dUpper = new Point2d(point3dUpper.x, point3dUpper.y);
			file = new File(kmlFolder, PREFIX_SAVE_COURSE_UPPER + "_" + lineNumber + ".kml");
			KMLSaveUtil.saveKmlFile(errorLog, point2dUpper, cordinateSystemNumber, file, landReport);					
		}

	}
	
	private void processSaveCsvOverlap0(AerialCameraLine[] aerialCameraLine) {
		
		// オーバーラップ率をCSV保存する設定---->
		String saveCsvOverlap = txtQualityControlTable05Dialog.getSaveCsvOverlap();
		// An empty path means no CSV. A path without a csv extension gets ".csv" appended.
		if((saveCsvOverlap != null) && (saveCsvOverlap.length() != 0)) {
			if(! StringUtil.isSameExtension(saveCsvOverlap, "csv")) {
				saveCsvOverlap += ".csv";
			}
			File csvFile = new File(saveCsvOverlap);
			
			// ライセンスがなければSAVEしない---->
			if(hasLicense == false) {
				String errorLog = "ライセンスがないので保存できません ";
				landReport.report(Reportable.WARNING, errorLog + csvFile.getAbsolutePath());
				return;
			}
			
			try {
				FileOutputStream fileOutputStream = new FileOutputStream(csvFile);
				BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
				PrintStream printStream = new PrintStream(bos);
				
				// The values written are those that processOverlap2 stored on each photo.
				processSaveCsvOverlap1(aerialCameraLine, printStream);
				
				printStream.close();

				landReport.reportSave(csvFile);
				
			} catch(FileNotFoundException fnfx) {
				String errorLog = "を保存のため開くことができません";
				landReport.report(Reportable.WARNING, csvFile.getAbsolutePath() + errorLog);
				
			} catch(IOException iox) {
				String errorLog = "保存でエラーが発生しました";
				landReport.report(Reportable.WARNING, csvFile.getAbsolutePath() + errorLog);
			}
		}
		// <---- オーバーラップ率をCSV保存する設定
	}

	private void processSaveCsvOverlap1(AerialCameraLine[] aerialCameraLine, PrintStream printStream) {
		// Layout: each course number on its own row, then one row per photo with an empty first
		// column.
		printStream.println("コース,No,ラップ率(ポリゴン),ラップ率(ポリライン),主点基線長");
		for(int i = 0; i < aerialCameraLine.length; i++) {
			processSaveCsvOverlap2(aerialCameraLine[i], printStream);
		}
	}
	
	private void processSaveCsvOverlap2(AerialCameraLine aerialCameraLine, PrintStream printStream) {
		AerialCameraPoint[] aerialCameraPoint = aerialCameraLine.getAerialCameraPoint();
		if((aerialCameraPoint == null) || (aerialCameraPoint.length == 0)) {
			return;
		}
		
		printStream.println(aerialCameraLine.getLineNumber());
		for(int j = 0; j < aerialCameraPoint.length; j++) {
			printStream.print(",");
			printStream.print(aerialCameraPoint[j].getStringID());
			printStream.print(",");
			
			// -1.0 is treated as "not calculated" and gives an empty cell. The principal-base
			// value is written only together with the polyline percentage.
			if(aerialCameraPoint[j].getOverlapPercentPolygon() != -1.0) {
				printStream.print(Fmt.fmt(aerialCameraPoint[j].getOverlapPercentPolygon(), 1));
			}

			printStream.print(",");
			if(aerialCameraPoint[j].getOverlapPercentPolyline() != -1.0) {
				printStream.print(Fmt.fmt(aerialCameraPoint[j].getOverlapPercentPolyline(), 1));
				printStream.print(",");
				printStream.print(Fmt.fmt(aerialCameraPoint[j].get主点基線長_percent(), 1));
			}
			printStream.println();
		}
	}

	/**
	 * Same path and license rules as the overlap CSV.
	 */
	private void processSaveCsvSidelap0(AerialCameraLine[] aerialCameraLine) {
		
		// サイドラップ率をCSV保存する設定---->
		String saveCsvSidelap = txtQualityControlTable05Dialog.getSaveCsvSidelap();
		if((saveCsvSidelap != null) && (saveCsvSidelap.length() != 0)) {
			if(! StringUtil.isSameExtension(saveCsvSidelap, "csv")) {
				saveCsvSidelap += ".csv";
			}
			File csvFile = new File(saveCsvSidelap);
			
			// ライセンスがなければSAVEしない---->
			if(hasLicense == false) {
				String errorLog = "ライセンスがないので保存できません ";
				landReport.report(Reportable.WARNING, errorLog + csvFile.getAbsolutePath());
				return;
			}
			
			try {
				FileOutputStream fileOutputStream = new FileOutputStream(csvFile);
				BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
				PrintStream printStream = new PrintStream(bos);
				
				processSaveCsvSidelap1(aerialCameraLine, printStream);
				
				printStream.close();
				
				landReport.reportSave(csvFile);
				
			} catch(FileNotFoundException fnfx) {
				String errorLog = "を保存のため開くことができません";
				landReport.report(Reportable.WARNING, csvFile.getAbsolutePath() + errorLog);
				
			} catch(IOException iox) {
				String errorLog = "保存でエラーが発生しました";
				landReport.report(Reportable.WARNING, csvFile.getAbsolutePath() + errorLog);
			}
		}
		// <---- サイドラップ率をCSV保存する設定
		
	}

	private void processSaveCsvSidelap1(AerialCameraLine[] aerialCameraLine, PrintStream printStream) {
		// One row per neighbouring pair that has a sidelap value. Values of -1.0 are skipped.
		printStream.println("コース,写真番号,コース,写真番号,ラップ率");
		int countLine = 0;
		// countLine trails i, so each row reads the first course's stored values next to the
		// second course's number.
		for(int i = 1; i < aerialCameraLine.length; i++) {
			if(aerialCameraLine[countLine].getSidelapPercentPolyline0() != -1.0) {
				printStream.print(aerialCameraLine[countLine].getLineNumber());
				printStream.print(",");
				// Both photo IDs were stored on the first course by processSidelap1. A null ID
				// leaves its cell empty.
				String tempStringID0 = aerialCameraLine[countLine].getSidelapPhotoNumber0();
				if(tempStringID0 != null) {
					printStream.print(tempStringID0);
				}
				
				printStream.print(",");
				printStream.print(aerialCameraLine[i].getLineNumber());

				printStream.print(",");
				String tempStringID1 = aerialCameraLine[countLine].getSidelapPhotoNumber1();
				if(tempStringID1 != null) {
					printStream.print(tempStringID1);
				}	

				printStream.print(",");
				printStream.print(Fmt.fmt(aerialCameraLine[countLine].getSidelapPercentPolyline0(), 1));
				printStream.println();							
			}
			
			countLine++;
		}
	}

	private void processSaveCsvCourse0(AerialCameraLine[] aerialCameraLine) {
		// Unlike the overlap and sidelap CSVs, this one is written whether or not a license is
		// present.
		String saveCsvCourse = txtQualityControlTable05Dialog.getSaveCsvCourse();
		if((saveCsvCourse != null) && (saveCsvCourse.length() != 0)) {
			if(! StringUtil.isSameExtension(saveCsvCourse, "csv")) {
				saveCsvCourse += ".csv";
			}
			File csvFile = new File(saveCsvCourse);
			
			try {
				FileOutputStream fileOutputStream = new FileOutputStream(csvFile);
				BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
				PrintStream printStream = new PrintStream(bos);
				
				processSaveCsvCourse1(aerialCameraLine, printStream);
				
				printStream.close();
				
				landReport.reportSave(csvFile);
				
			} catch(FileNotFoundException fnfx) {
				String errorLog = "を保存のため開くことができません";
				landReport.report(Reportable.WARNING, csvFile.getAbsolutePath() + errorLog);
				
			} catch(IOException iox) {
				String errorLog = "保存でエラーが発生しました";
				landReport.report(Reportable.WARNING, csvFile.getAbsolutePath() + errorLog);
			}
		}
		
	}

	private void processSaveCsvCourse1(AerialCameraLine[] aerialCameraLine, PrintStream printStream) {
		// Each course number stands on its own row, followed by a labelled row and a value row for
		// the low point and for the high point. The camera Z is the elevation of the nearest
		// photo.
		printStream.println("コース");
		for(int i = 0; i < aerialCameraLine.length; i++) {
			printStream.print(aerialCameraLine[i].getLineNumber());
			printStream.println();
			
			// Null when processCourse1 found no terrain vertex inside the coverage or returned
			// early, in which case the block is left out.
			if(aerialCameraLine[i].getPoint3dLower() != null) {
				printStream.print(",");
				printStream.print("低いポイント,数学X,数学Y,標高Z,写真番号,直定Z");
				printStream.println();
				printStream.print(",");
				printStream.print(",");
				printStream.print(Fmt.fmt(aerialCameraLine[i].getPoint3dLower().x, DECIMAL_PLACE_3));
				printStream.print(",");
				printStream.print(Fmt.fmt(aerialCameraLine[i].getPoint3dLower().y, DECIMAL_PLACE_3));
				printStream.print(",");
				printStream.print(Fmt.fmt(aerialCameraLine[i].getPoint3dLower().z, DECIMAL_PLACE_3));
				printStream.print(",");
				printStream.print(aerialCameraLine[i].getStringIDLower());
				printStream.print(",");
				printStream.print(Fmt.fmt(aerialCameraLine[i].getElevationCameraLower(), DECIMAL_PLACE_3));
				printStream.println();
			}

			if(aerialCameraLine[i].getPoint3dUpper() != null) {
				printStream.print(",");
				printStream.print("高いポイント,数学X,数学Y,標高Z,写真番号,直定Z");
				printStream.println();
				printStream.print(",");
				printStream.print(",");
				printStream.print(Fmt.fmt(aerialCameraLine[i].getPoint3dUpper().x, DECIMAL_PLACE_3));
				printStream.print(",");
				printStream.print(Fmt.fmt(aerialCameraLine[i].getPoint3dUpper().y, DECIMAL_PLACE_3));
				printStream.print(",");
				printStream.print(Fmt.fmt(aerialCameraLine[i].getPoint3dUpper().z, DECIMAL_PLACE_3));
				printStream.print(",");
				printStream.print(aerialCameraLine[i].getStringIDUpper());
				printStream.print(",");
				printStream.print(Fmt.fmt(aerialCameraLine[i].getElevationCameraUpper(), DECIMAL_PLACE_3));
				printStream.println();

			}

		}
	}
	
	private void processShpOverlapPolyline0(AerialCameraLine aerialCameraLine, Polyline2d[] polyline2dInput) {
		
		// シェープファイル保存の設定---->
		String saveShpOverlapPolyline0 = txtQualityControlTable05Dialog.getSaveShpOverlapPolyline0();
		// Writes all overlap lines of one course. Unlike the optional pair files, a missing folder
		// here produces a warning before returning.
		if((saveShpOverlapPolyline0 != null) && (saveShpOverlapPolyline0.length() != 0)) {
			File shpFolder = new File(saveShpOverlapPolyline0);
			if(! shpFolder.exists()) {
				String errorLog = "シェープファイル保存のフォルダ ";
				landReport.report(Reportable.WARNING, errorLog + shpFolder.getAbsolutePath() + " がありません");
				return;
			}
			String lineNumber = Fmt.fmtZero(aerialCameraLine.getLineNumber(), DECIMAL_PLACE_3);
			String fileName = lineNumber + ".shp";
			File file = new File(shpFolder, fileName);

			// Two character columns, LINE and ID. The decimal and min/max arrays stay at zero.
			String tempArg0[] = new String[2];
			char tempArg1[] = new char[2];
			int tempArg2[] = new int[2];
			int tempArg3[] = new int[2];
			int tempArg4[] = new int[2];
			int tempArg5[] = new int[2];
			
			int i = 0;
			tempArg0[i] = FIELD_NAME_LINE;
			tempArg1[i] = 'C';
			tempArg2[i] = 9;
			i++;
			tempArg0[i] = FIELD_NAME_ID;
			tempArg1[i] = 'C';
			tempArg2[i] = 9;

			SHPData shpData = new SHPData(3, file.getName(), file.getAbsolutePath(), 
					tempArg0, tempArg1, tempArg2, tempArg3, tempArg4, tempArg5, 
					landReport);
			shpData.setEditable();

			// One record per overlap line, with the ID numbered from 1 in array order.
			for(int j = 0; j < polyline2dInput.length; j++) {
				SHPRecord newRecordExposurePoint = shpData.createNewRecord();
				newRecordExposurePoint.setAttributeInt(FIELD_NAME_LINE, aerialCameraLine.getLineNumber());
				newRecordExposurePoint.setAttributeInt(FIELD_NAME_ID, j + 1);
				SHPRecordUtil.addPolyline2d(newRecordExposurePoint, polyline2dInput[j]);
				shpData.addRecord(newRecordExposurePoint);				
			}

			int recordCount = shpData.getRecordCountAlive();
			if(recordCount > 0) {
				boolean isDemo = (! hasLicense);
				boolean isSaved = SHPWriteUtil.writeShpFile(shpData, file, landReport, "レコード数=" + recordCount, isDemo);							
				if(isSaved == true) {
					int cordinateSystemNumber = txtQualityControlTable05Dialog.getCoordSystemNumber();
					PRJWriter.writePrjFile(shpData.getFullName(), cordinateSystemNumber, landReport);							
					appMediator.showReportLastRow();
				}
			}
		}
		// <---- シェープファイル保存の設定
		
	}

}
