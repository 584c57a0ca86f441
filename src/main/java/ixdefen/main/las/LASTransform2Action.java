/*
 * Applies a rigid transform to LAS point clouds using a plane given by three points entered in a
 * dialog. processDialog gathers the inputs and process00 hands off to process01. process01 works
 * out the points' center, the plane's horizontal facing and its slope, and shows the points, a
 * direction line and a translucent triangle in the scene. Unless the dialog asks only for that
 * check, process02 picks one file or every .las file in a folder, and process03 reads each one.
 * The reader calls processLasPoint back for each point, and the transformed points gather in a
 * shared list that processSaveLas writes out. The per-point callback reads dataSet, so process01
 * must fill it before any file is read.
 */
package ixdefen.main.las;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.las.LASContainer;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.j3d.loader.TINScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataManager;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.TINMediator;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * Serves both as a menu action and as the LASContainer that LASReader feeds point by point. The
 * fields below carry state from the setup steps into those callbacks.
 */
public class LASTransform2Action extends WelraTroAction
		implements LASContainer {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "LASのXYZ座標を変換(城壁)逆";

	/**
	 * Length, in coordinate units, of the segment drawn from the center along the plane's
	 * horizontal facing. It is used for display only.
	 */
	private static final double DIRECTION_LENGTH = 10.0;


	/**
	 * Holds the transform parameters computed once in process01 and read for every point. A to D
	 * are the plane coefficients, the XY trio is the rotation about Z, and the YZ pair is the
	 * rotation about X.
	 */
	private class DataSet {
		Point3d point3dCenter;
		double parameterA, parameterB, parameterC, parameterD;
		double radianXy, cosXy, sinXy;
		double cosYz, sinYz;
	}

	/**
	 * Created on the first processDialog call and reused afterwards, with initialize run each
	 * time.
	 */
	private LASTransform2Dialog lasTransform2Dialog;

	/**
	 * Replaced on every process01 run and null before the first one, so no point may reach
	 * processLasPointSub before process01 has set it.
	 */
	private DataSet dataSet;

	/**
	 * Collects the transformed points of the file being read. It is non-null only while a file
	 * with an output target is read, and that is what makes processLasPointSub store points.
	 */
	private ArrayList arrayListLasPoint;

	/*----------------------*/
	/* TINクライシングデータ */
	/*----------------------*/
	private TINScene tinScenePrivate = null;

	public LASTransform2Action(boolean licensed, AppMediator appMediator) {
		super (MENU_NAME, licensed, appMediator);
	}


	/**
	 *  ダイアログ表示する。
	 *
	 * @return true=OK
	 */
	@Override
	public boolean processDialog() {

		// The global license option can turn the flag on, and hasLicense is later handed to the
		// writer.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}

		/*------------------------*/
		/* ライセンスの確認を行う */
		/*------------------------*/
		if (!hasLicense) {
			// Declining stops the action; accepting continues with hasLicense false.
			if (!appMediator.showConfirmDialog (MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません")) {
				return false;
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();

		/*----------------*/
		/* ダイアログ生成 */
		/*----------------*/
		if (lasTransform2Dialog == null) {
			// On first use the dialog is packed and centered on the frame; later calls only
			// re-initialize it.
			lasTransform2Dialog = new LASTransform2Dialog (MENU_NAME, appMediator);
			lasTransform2Dialog.initialize();
			lasTransform2Dialog.pack();
			lasTransform2Dialog.setLocationToCenter (landFrame);
		}
		else {
			lasTransform2Dialog.initialize();
		}

		/*----------------*/
		/* ダイアログ表示 */
		/*----------------*/
		lasTransform2Dialog.setVisible (true);
		// Anything other than OK ends the action before any computation.
		if (!lasTransform2Dialog.isOK()) {
			return false;
		}

		return true;
	}

	/**
	 *  処理00
	 *
	 * @param infoFrom		処理前状態
	 * @param infoTo		終了状態
	 * @param rect3dAoi		エリア
	 *
	 * @return				true=正常 false=エラー有り
	 */
	@Override
	public boolean process00 (CheckInfo infoFrom, CheckInfo infoTo, Rect3d rect3dAoi) {
		// The result is fixed at true even when process01 stops early; those cases are reported
		// through landReport or warning dialogs instead.
		process01 (infoFrom, infoTo, rect3dAoi);
		return true;
	}

	public void process01 (CheckInfo infoFrom, CheckInfo infoTo, Rect3d rect3dAoi) {

		// A fresh DataSet each run, so no parameters carry over from the previous run.
		dataSet = new DataSet();

		Point3d point3dIn0 = new Point3d (
				lasTransform2Dialog.getCoordFrom0x(),
				lasTransform2Dialog.getCoordFrom0y(),
				lasTransform2Dialog.getCoordFrom0z());
		Point3d point3dIn1 = new Point3d (
				lasTransform2Dialog.getCoordFrom1x(),
				lasTransform2Dialog.getCoordFrom1y(),
				lasTransform2Dialog.getCoordFrom1z());
		Point3d point3dIn2 = new Point3d (
				lasTransform2Dialog.getCoordFrom2x(),
				lasTransform2Dialog.getCoordFrom2y(),
				lasTransform2Dialog.getCoordFrom2z());

		Point3d[] point3dArray = new Point3d[3];

		// Clones go into the info entries and the polyline, so those entries do not share objects
		// with point3dIn0 to point3dIn2, which are used later for the plane and the triangle.
		point3dArray[0] = (Point3d)point3dIn0.clone();
		point3dArray[1] = (Point3d)point3dIn1.clone();
		point3dArray[2] = (Point3d)point3dIn2.clone();

		/*------------*/
		/* 3次元座標 */
		/*------------*/
		for (int ii=0; ii<point3dArray.length; ii++) {
			// consecutiveChecked numbers every info entry in sequence; each input point gets one
			// entry here.
			consecutiveChecked ++;
			infoFrom.addInfo (consecutiveChecked, "入力ポイント", point3dArray[ii], point3dArray[ii]);
		}

		/*----------------*/
		/* ３次元ポリゴン */
		/*----------------*/
		Polyline3d polyline3dIn = new Polyline3d (3);
		for (int ii=0; ii<point3dArray.length; ii++) {
			polyline3dIn.add (point3dArray[ii].x, point3dArray[ii].y, point3dArray[ii].z);
		}

		/*----------*/
		/* ３点結線 */
		/*----------*/
		consecutiveChecked ++;
		infoFrom.addInfo (consecutiveChecked, "入力ポイントを結ぶ線 1-2-3", polyline3dIn, point3dArray[0], polyline3dIn);

		/*------------*/
		/* 平均座標値 */
		/*------------*/
		double meanX = (point3dIn0.x + point3dIn1.x + point3dIn2.x) / 3.0;
		// The center is the plain mean, for example (0,0,0), (3,0,0) and (0,3,3) give (1,1,1). It
		// becomes the translation added to every transformed point.
		double meanY = (point3dIn0.y + point3dIn1.y + point3dIn2.y) / 3.0;
		double meanZ = (point3dIn0.z + point3dIn1.z + point3dIn2.z) / 3.0;

		dataSet.point3dCenter = new Point3d (meanX, meanY, meanZ);

		Point3d point3dMean = new Point3d (dataSet.point3dCenter.x, dataSet.point3dCenter.y, dataSet.point3dCenter.z);

		consecutiveChecked ++;
		infoFrom.addInfo (consecutiveChecked,
				              "入力ポイントの中心", point3dMean, point3dMean);

		/*-------------*/
		/* 平面方程式  */
		/*-------------*/
		boolean ok = Geom3d.getPlaneParameter (
				point3dIn0.x, point3dIn0.y, point3dIn0.z,
				point3dIn1.x, point3dIn1.y, point3dIn1.z,
				point3dIn2.x, point3dIn2.y, point3dIn2.z);

		// On failure the run stops here, before the rotations are set, so no file is read.
		if (!ok) {
			landReport.report (Reportable.WARNING, "入力の３点から平面が計算できません");
			return;
		}

		// Geom3d returns the plane coefficients through static fields, so they are copied right
		// after the call that set them.
		dataSet.parameterA = Geom3d.parameterA;
		dataSet.parameterB = Geom3d.parameterB;
		dataSet.parameterC = Geom3d.parameterC;
		dataSet.parameterD = Geom3d.parameterD;

		/*-------------*/
		/* 面の向き角  */
		/*-------------*/
		double radianTmp  = Math.atan2(dataSet.parameterB, dataSet.parameterA);

		// radianTmp is the angle of (A,B), the horizontal part of the plane normal, measured
		// counterclockwise from +X. For example A=0, B=1 gives 90 degrees.
		double cosTmp     = Math.cos (radianTmp);
		double sinTmp     = Math.sin (radianTmp);


		Point3d point3dTmpCenter = new Point3d (
				dataSet.point3dCenter.x, dataSet.point3dCenter.y, dataSet.point3dCenter.z);
		Polyline3d polyline3dTmpDir = new Polyline3d (2);
		polyline3dTmpDir.add (dataSet.point3dCenter.x, dataSet.point3dCenter.y, dataSet.point3dCenter.z);
		// The segment runs DIRECTION_LENGTH along that angle and keeps the center's Z.
		polyline3dTmpDir.add (
				dataSet.point3dCenter.x + cosTmp * DIRECTION_LENGTH,
				dataSet.point3dCenter.y + sinTmp * DIRECTION_LENGTH,
				dataSet.point3dCenter.z);
		double directionTmp = Math.toDegrees (radianTmp);


		consecutiveChecked ++;
		infoFrom.addInfo (consecutiveChecked,
				              "壁面の向き（XY平面） 東向きを0度として、反時計回りに" + Fmt.fmt (directionTmp, 1) + "度",
				              polyline3dTmpDir, point3dTmpCenter, polyline3dTmpDir);

		// 3π/2 から面の向き角を引いた回転角
		dataSet.radianXy = 4.71238898038469 - radianTmp;
		// Negating makes the rotation angle radianTmp minus 3π/2. With radianTmp=0, cosXy=0 and
		// sinXy=1, so a rotated point (1,0,0) becomes (0,1,0) before the center shift.
		dataSet.cosXy  = Math.cos (-dataSet.radianXy);
		dataSet.sinXy  = Math.sin (-dataSet.radianXy);

		// Diagnostic output only; it does not affect the transform.
		Chk.wrt("LASTransform2Action::process01 Math.PI(degree) = " + Math.toDegrees (Math.PI));
		Chk.wrt("LASTransform2Action::process01 radianTmp(degree) = " + Math.toDegrees (radianTmp));
		Chk.wrt("LASTransform2Action::process01 radianXy(degree) = " + Math.toDegrees (dataSet.radianXy));

		/*--------------------*/
		/* 面のXY平面に対する角度  */
		/*--------------------*/
		double radian  = Geom3d.getPlaneSlopeAngle (dataSet.parameterA, dataSet.parameterB, dataSet.parameterC);
		double degree  = Math.toDegrees (radian);
		Chk.wrt("LASTransform2Action::process01 radian(degree) = " + Math.toDegrees (radian));

		landReport.report (Reportable.REPORT, "壁面の勾配 = " + Fmt.fmt (degree, 1));
		// These drive the rotation about X in processLasPointSub. At a 90-degree slope, cosYz=0
		// and sinYz=1, so the local (y,z)=(1,0) turns into (0,1) and local Y becomes height.
		dataSet.cosYz = Math.cos (radian);
		dataSet.sinYz = Math.sin (radian);


		/*-------------------------------------*/
		/* 既存の基準点がないときReference点作成 */
		/*-------------------------------------*/
		TrunkScene trunkScene    = appMediator.getTrunkScene();
		// When no reference point exists, the bounding rectangle of the three inputs is added to
		// the scene map.
		if (appMediator.getReferencePoint (0) == null) {
			Point3d point3dTmp = (Point3d)dataSet.point3dCenter.clone();
			Rect3d  rect3dArea = new Rect3d();
			rect3dArea.expand (point3dIn0);
			rect3dArea.expand (point3dIn1);
			rect3dArea.expand (point3dIn2);
			trunkScene.addMapRectangle (rect3dArea, false);
		}

		/*----------*/
		/* 0 TIN    */
		/*----------*/
		TriPoint triPoint = TriPointUtil.createExpandTriPoint3D (
							new TriPoint (
									(Point3d)point3dIn0.clone(),
									(Point3d)point3dIn1.clone(),
									(Point3d)point3dIn2.clone()), 1.0);

		/*----------------*/
		/* TINクライシング */
		/*----------------*/
		tinScenePrivate = new TINScene (Color.CYAN, 0.5f, false);
		// The triangle of the three inputs, built by createExpandTriPoint3D with factor 1.0, is
		// wrapped in a one-element list and drawn in cyan at 0.5 transparency, shifted by the
		// application offset vector.
		ArrayList arrayListTriPoint = new ArrayList (1);
		arrayListTriPoint.add (triPoint);
		Vector3d vector3dOffset = appMediator.getOffsetVector();
		tinScenePrivate.addTriPoint (arrayListTriPoint, 0, 0, vector3dOffset);
		// The group is compiled before it is attached to the transparent TIN group of the scene.
		tinScenePrivate.getSceneGroup().compile();
		trunkScene.addTinGroupTransparent (tinScenePrivate.getSceneGroup());

		TriPoint[] triPointArray = {triPoint};
		// The same triangle becomes a one-triangle tile so that a TINMediator can register it
		// under index 0, together with its tree node.
		TriPointTile triPointTile = TriPointTileUtil.createTriPointTile (triPointArray);

		TINMediator tinMediator = new TINMediator (
				triPointTile,
				tinScenePrivate,
				20,
				MENU_NAME,
				null,
				appMediator);
		appMediator.addTinMediator (0, tinMediator);

		DataManager dataManager = appMediator.getDataManager();
		dataManager.addTinNode (0,
				tinMediator.createOperatoinTree(
						0,
						dataManager.getDefaultTreeModel(),
						TINMediator.getOffsetCode (tinScenePrivate.getElevOffset()),
						false));


		/*----------------------*/
		/* 方向を表示して処理中止 */
		/*----------------------*/
		if (lasTransform2Dialog.isProcessCheck()) {
			// The check-only option ends here after the display, so no LAS file is read or
			// written.
			return;
		}

		appMediator.showReportLastRow();
		// The finally block clears the point list even if reading or saving throws.
		try {
			process02 (infoFrom, infoTo, rect3dAoi);

		} finally {
			arrayListLasPoint = null;
		}
	}

	public void process02 (CheckInfo infoFrom, CheckInfo infoTo, Rect3d rect3dAoi) {

		/*------------------*/
		/* 入力ファイル取得 */
		/*------------------*/

		if (!lasTransform2Dialog.isFileOrFolderFile()) {
			/*----------------*/
			/* フォルダの処理 */
			/*----------------*/
			String las = lasTransform2Dialog.getOpenLas();
			// In folder mode the input path must exist and must be a directory.
			if (las == null || las.length() == 0) {
				appMediator.showWarningDialog ("入力フォルダが指定されていません");
				return;
			}
			File lasFolder = new File (las);
			if (!lasFolder.exists()) {
				appMediator.showWarningDialog ("フォルダ[" + lasFolder + "]がありません");
				return;
			}
			if (!lasFolder.isDirectory()) {
				appMediator.showWarningDialog ("フォルダ[" + lasFolder + "]はフォルダではありません");
				return;
			}
			// A null or empty listing both end with the same warning.
			File[] fileArrayLas = LASFileUtil.listupLasFiles (lasFolder, landReport);

			if (fileArrayLas == null || fileArrayLas.length == 0) {
				appMediator.showWarningDialog ("フォルダ[" + lasFolder + "]に.lasファイルがありません");
				return;
			}

			landReport.report (Reportable.REPORT, "入力フォルダ " + lasFolder.getAbsolutePath());

			/*-----------------*/
			/* 出力フォルダ取得 */
			/*-----------------*/
			File outputFolder = null;
			String saveLas = lasTransform2Dialog.getSaveLas();
			// The output folder is optional. Without one, each file is still read, but no points
			// are collected or written.
			if (saveLas != null && saveLas.length() > 0) {
				outputFolder = new File (saveLas);

				if (!outputFolder.exists()) {
					appMediator.showWarningDialog ("フォルダ[" + saveLas + "]がありません");
					return;
				}

				if (!outputFolder.isDirectory()) {
					appMediator.showWarningDialog ("フォルダ[" + saveLas + "]はフォルダではありません");
					return;
				}

				landReport.report (Reportable.REPORT, "出力フォルダ " + outputFolder.getAbsolutePath());

			}

			/*----------------*/
			/* ファイルの処理 */
			/*----------------*/
			for (int ii=0; ii<fileArrayLas.length; ii++) {

				File file = fileArrayLas[ii];
				File saveFile = null;
				if (outputFolder != null) {
					// Each output keeps its input file name inside the output folder.
					saveFile = new File (outputFolder, file.getName());
				}

				// Files are processed one after another in the order listed.
				process03 (file, saveFile, infoFrom);
			}

		}
		else {
			/*--------------*/
			/* ファイル処理 */
			/*--------------*/
			String las = lasTransform2Dialog.getOpenLas();
			if (las == null || las.length() == 0) {
				appMediator.showWarningDialog ("入力ファイルが指定されていません");
				return;
			}
	 		File lasFile = new File (las);
	 		if (!lasFile.exists()) {
	 			appMediator.showWarningDialog (lasFile.getAbsolutePath() + "がありません");
	 			return;
	 		}

	 		/*---------------------*/
	 		/* 出力ファイル取得    */
	 		/*---------------------*/
	 		File saveFile = null;
	 		String saveLas = lasTransform2Dialog.getSaveLas();
	 		if (saveLas != null && saveLas.length() > 0) {
	 			// Adds ".las" when StringUtil reports the name does not have that extension, so
	 			// "out" becomes "out.las".
	 			if (!StringUtil.isSameExtension (saveLas, "las")) {
	 				saveLas += ".las";
	 			}
	 			saveFile = new File (saveLas);


		 	}

	 		// With no save path, saveFile stays null and the file is only read through the
	 		// callbacks.
	 		process03 (lasFile, saveFile, infoFrom);
		}

	}

	/*==========*/
	/* 共通処理 */
	/*==========*/
	private void process03 (File lasFile, File saveFile, CheckInfo infoFrom) {

		// Reset per file so points from one file are never written with the next.
		arrayListLasPoint = null;
		if (saveFile != null) {
			// The capacity of ten million avoids repeated growth for large clouds, and the list is
			// allocated only when output is wanted.
			arrayListLasPoint = new ArrayList (10000000);
		}

		try {
			measureString0 = "リード " + lasFile.getAbsolutePath();

			LASReader reader = new LASReader();

			LandFrame landFrame = appMediator.getLandFrame();

			// The reader calls processLasPoint on this object for each point it reads.
			reader.readLasFile(
					lasFile, this, landReport, true, landFrame);

			// Called even without an output file; processSaveLas then returns at once.
			processSaveLas (reader, arrayListLasPoint, saveFile);

		} finally {
			arrayListLasPoint = null;


		}
	}

	@Override
	public void processLasPoint
		(LASHeader lasHeader, double x, double y, double z,
		                                      int intensity,
		                                      byte return_number,
		                                      byte number_of_returns,
		                                      byte scan_direction,
		                                      byte edge_of_flight_line,
		                                      byte classification,
		                                      short scan_angle_rank,
		                                      int user_data,
		                                      double gps_time,
		                                      int red,
		                                      int green,
		                                      int blue,
		                                      int nir,
		                                      byte[] extraBytes) {

		// Wraps all attributes in a LASPoint so the whole record can be cloned and written back
		// with new coordinates.
		LASPoint lasPoint = new LASPoint (
				lasHeader, x, y, z, intensity, return_number, number_of_returns,
				scan_direction,  edge_of_flight_line, classification, scan_angle_rank,
				user_data, gps_time, red, green, blue, nir, extraBytes);

		processLasPointSub (lasPoint);
	}

	private void processLasPointSub (LASPoint lasPoint) {
		double xFrom = lasPoint.getX();
		double yFrom = lasPoint.getY();
		double zFrom = lasPoint.getZ();

		double xTmp = xFrom;
		// First a rotation about X by the slope angle: X is unchanged while Y and Z mix.
		double yTmp = yFrom * dataSet.cosYz - zFrom * dataSet.sinYz;
		double zTmp = yFrom * dataSet.sinYz + zFrom * dataSet.cosYz;

		// Then a rotation about Z using cosXy and sinXy; Z is unchanged.
		double xSub = xTmp * dataSet.cosXy - yTmp * dataSet.sinXy;
		double ySub = xTmp * dataSet.sinXy + yTmp * dataSet.cosXy;
		double zSub = zTmp;

		// The shift comes last, so the local origin (0,0,0) lands exactly on the mean of the three
		// input points.
		double xTo = xSub + dataSet.point3dCenter.x;
		double yTo = ySub + dataSet.point3dCenter.y;
		double zTo = zSub + dataSet.point3dCenter.z;

		if (arrayListLasPoint != null) {
			// The new XYZ are set on the clone, and the clone is what gets stored.
			LASPoint newLasPoint = (LASPoint)lasPoint.clone();
			newLasPoint.setX (xTo);
			newLasPoint.setY (yTo);
			newLasPoint.setZ (zTo);
			arrayListLasPoint.add (newLasPoint);
		}
	}



	private void processSaveLas
	    (LASReader lasReader, ArrayList arrayListLasPointOut, File saveFile) {

		// No output target means there is nothing to write.
		if (saveFile == null) {
			return;
		}

		if (arrayListLasPointOut == null) {
			return;
		}

		// An empty result produces a warning and no file.
		if (arrayListLasPointOut.isEmpty()) {
			landReport.report (Reportable.WARNING,
					saveFile.getAbsolutePath() + " 変換範囲内のLASのポイントがありません");
			return;
		}

		// toArray yields Object[], which is copied into the LASPoint[] the writer takes.
		Object[] objectArray = arrayListLasPointOut.toArray();
		LASPoint[] lasPointToArray = new LASPoint[objectArray.length];
		System.arraycopy (objectArray, 0, lasPointToArray, 0, objectArray.length);

		appMediator.showReportLastRow();
		LASHeader lasHeader = lasReader.getLasHeader();
		/*-----------------------*/
		/* 作成ソフトウェアを取得 */
		/*-----------------------*/
		byte[] generationSoftwareArray0 = null;
		// The input's generation software is carried over only when the dialog option is set;
		// otherwise null is passed.
		if (lasTransform2Dialog.isGenerationSoftwareOpen()) {
			generationSoftwareArray0 = lasHeader.getGenerationSoftware0();
		}


		long numberOfVariableLengthRecords = 0;
		// The variable-length record count and bytes, and the point data format ID, come from the
		// input header.
		numberOfVariableLengthRecords = lasHeader.getNumberOfVariableLengthRecords();

		byte[] generationSoftwareArray = lasHeader.getValiableLengthRecord();
		int pointDataFormatID = lasHeader.getPointDataFormatID1();


		/*--------------*/
		/* LASに保存    */
		/*--------------*/
		measureString0 = "保存 " + saveFile.getAbsolutePath();

		LASWriter lasWriter = new LASWriter();
		// hasLicense goes to the writer; the returned count is reported only when it is above
		// zero.
		int count = lasWriter.saveLasFile1(
				lasHeader, lasPointToArray,
				generationSoftwareArray0, numberOfVariableLengthRecords, pointDataFormatID,
				generationSoftwareArray,
				saveFile,
 				hasLicense, this);

		if (count > 0) {
			landReport.reportSave (saveFile, "点数=" + Fmt.insertComma(count));
		}

		appMediator.showReportLastRow();

	}



}
