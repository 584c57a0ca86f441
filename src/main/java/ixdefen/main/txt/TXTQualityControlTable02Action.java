/*
 * Reads a text file of aerial camera stations, each with a position and three orientation angles
 * and grouped into numbered lines, and turns it into polyline outputs. There can be up to three
 * outputs: one PolyLineZ shapefile of flight paths, a folder with one shapefile per line, and a
 * folder with one KML file per line. In the per-line outputs each camera station becomes a
 * two-point segment from its position along its computed viewing direction. processDialog
 * (interactive) or processDialogForBatch (from an ini file) must run before process00, because
 * process02 reads every camera parameter and output path from the dialog object those methods
 * create. Control runs process00 → process01 (license warning) → process02 (validate and read
 * input), then through the three writers, and each writer is skipped when its output path is
 * empty.
 */
package ixdefen.main.txt;

import java.io.File;

import jp.co.welratro.application.aerialcamera.AerialCameraData;
import jp.co.welratro.application.aerialcamera.AerialCameraDataUtil;
import jp.co.welratro.application.aerialcamera.AerialCameraLine;
import jp.co.welratro.application.aerialcamera.AerialCameraPoint;
import jp.co.welratro.application.aerialcamera.AerialCameraPointUtil;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * デジタル航空カメラの撮影方向データ（ＴＸＴファイル）を読み込み、
 * 飛行コースと撮影方向を shp 形式・kml 形式のポリラインデータとして保存する
 */
public class TXTQualityControlTable02Action extends WelraTroAction {
	/** ＩＤ */
	private static final long serialVersionUID = 1L;

	/** メニュー表示名 */
	private final static String MENU_NAME =
		"デジタル航空カメラ(撮影方向)";

	/** フィールド */
	// ＬＩＮＥ E C 9
	private static final String FIELD_NAME_LINE = "LINE";
	/** ＩＤ E C 9 */
	private static final String FIELD_NAME_ID = "ID";
	/** ＥＡＳＴ E N 13 3 */
	private static final String FIELD_NAME_EAST = "EAST";
	/** ＮＯＲＴＨ E N 13 3 */
	private static final String FIELD_NAME_NORTH = "NORTH";
	/** ＨＥＩＧＨＴ E N 13 4 */
	private static final String FIELD_NAME_HEIGHT = "HEIGHT";
	/** ＯＭＥＧＡ E N 13 5 */
	private static final String FIELD_NAME_OMEGA = "OMEGA";
	/** ＰＨＩ E N 13 5 */
	private static final String FIELD_NAME_PHI = "PHI";
	/** ＫＡＰＰＡ E N 13 5 */
	private static final String FIELD_NAME_KAPPA = "KAPPA";

	/** 設定ダイアログ */
	private TXTQualityControlTable02Dialog txtQualityControlTable02Dialog;

	/**
	 * コンストラクタ
	 * @param flag スーパークラスへ渡すフラグ
	 * @param mediator アプリケーション仲介クラス
	 */
	public TXTQualityControlTable02Action(
			boolean flag, AppMediator mediator) {
		// The menu name doubles as the title used for the confirmation dialog and in report
		// messages.
		super(MENU_NAME, flag, mediator);
	}

	/**
	 * ライセンスがあるかどうかを設定
	 */
	private void processCheckLicense() {
		// The flag is only ever raised here, never cleared, so either option check passing is
		// enough to grant the license and it stays granted for later runs on this instance.
		if (OptOpt.option_wesco_co_jp_20190520()) {
			hasLicense = true;
		}
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}
	
	/**
	 * ダイアログを表示して設定し、OK なら true を返す
	 * @return true ならＯＫ
	 */
	@Override
	public boolean processDialog() {
		// Without a license the user must confirm that some output will be altered; declining
		// cancels the whole action before any dialog is built.
		processCheckLicense();
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME,
					"ライセンスが設定されていないので、一部の出力情報を改変します")) {
				return false;
			}
		}
		// The class name is passed to the dialog as its ini name, so settings are stored under
		// this action's name.
		String iniName = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログが未生成の場合は生成
		if (txtQualityControlTable02Dialog == null) {
			// The interactive path passes a null ini file, unlike the batch path, which hands the
			// dialog an explicit file.
			txtQualityControlTable02Dialog =
				new TXTQualityControlTable02Dialog(MENU_NAME,
					iniName, null, appMediator);

			// 初期化とパック
			txtQualityControlTable02Dialog.initialize();
			txtQualityControlTable02Dialog.pack();

			// Ｏｗｎｅｒフレームを基準に表示位置を決定
			txtQualityControlTable02Dialog.setLocationToCenter(landFrame);
		}
		else {
			// A reused dialog is only re-initialized, not re-packed or re-centred, so its previous
			// size and position are kept.
			txtQualityControlTable02Dialog.initialize();
		}
		// The result is read from isOK right after setVisible returns, so the user's choice
		// decides whether processing continues.
		txtQualityControlTable02Dialog.setVisible(true);

		// 選択を調べる
		if (!txtQualityControlTable02Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * ダイアログを表示せずに設定する
	 * バッチ実行用
	 * @param iniFile 初期化ファイル
	 * @param iniReportable 報告者
	 */
	public void processDialogForBatch(
			File iniFile,
			Reportable iniReportable) {
		// The batch path never asks for confirmation when unlicensed; process01 only reports a
		// warning in that case.
		processCheckLicense();
		String iniName = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログが未生成の場合は生成
		if (txtQualityControlTable02Dialog == null) {
			// The dialog is created and initialized but never made visible; its getters then
			// supply the settings loaded from iniFile.
			txtQualityControlTable02Dialog =
				new TXTQualityControlTable02Dialog(MENU_NAME,
					iniName, iniFile, appMediator);

			// 初期化とパック
			txtQualityControlTable02Dialog.initialize();
			txtQualityControlTable02Dialog.pack();

			// Ｏｗｎｅｒフレームを基準に表示位置を決定
			txtQualityControlTable02Dialog.setLocationToCenter(landFrame);
		}
		else {
			// On reuse the new ini file must be applied through updateIni before initialize, or
			// initialize would refill the fields from the previously loaded settings.
			txtQualityControlTable02Dialog.updateIni(true, iniFile);
			txtQualityControlTable02Dialog.initialize();
		}
	}

	/**
	 * 撮影方向データを shp 形式・kml 形式に変換
	 * @param iniCheckInfo チェック情報
	 * @param iniOpenTxt チェック情報（出力結果の登録先）
	 * @param boundRect 領域
	 * @return true なら成功
	 */
	@Override
	public boolean process00(
			CheckInfo iniCheckInfo,
			CheckInfo iniOpenTxt,
			Rect3d boundRect) {
		// メイン処理
		process01(iniCheckInfo, iniOpenTxt);

		// Always returns true: a missing input file, a read error or an empty result only produce
		// warnings through landReport and do not change the return value.
		return true;
	}

	/**
	 * 処理
	 * 撮影方向データを shp 形式・kml 形式に変換
	 * @param iniCheckInfo チェック情報
	 * @param iniOpenTxt チェック情報（出力結果の登録先）
	 */
	private void process01(
			CheckInfo iniCheckInfo,
			CheckInfo iniOpenTxt) {

		// The license state only adds a warning here; the actual output changes happen in the
		// writers through the dmy and hasLicense arguments.
		if (!hasLicense) {
			landReport.report(Reportable.WARNING,
				menuName +  " - ライセンスが設定されていません");
		}

		// メイン処理
		process02(iniCheckInfo, iniOpenTxt);
	}

	/**
	 * ＴＸＴファイル読み込みと各ファイル出力
	 * @param iniCheckInfo チェック情報
	 * @param iniOpenTxt チェック情報（出力結果の登録先）
	 */
	public void process02(
			CheckInfo iniCheckInfo,
			CheckInfo iniOpenTxt) {

		/////////////////////////////////
		// ダイアログ指定のカメラ諸元
		double focalLength = txtQualityControlTable02Dialog.getFocalLength();
		// These three values are only echoed to the report here; each direction writer reads them
		// again from the dialog, together with the vector length.
		double fileW = txtQualityControlTable02Dialog.getFileW();
		double fileH = txtQualityControlTable02Dialog.getFileH();
		landReport.report(Reportable.REPORT, "f = " + focalLength);
		landReport.report(Reportable.REPORT, "x = " + fileW);
		landReport.report(Reportable.REPORT, "y = " + fileH);

		/////////////////////////////////
		// 入力ＴＸＴファイル
		String openTxtName = txtQualityControlTable02Dialog.getOpenTxt();
		// A missing input file is reported with its absolute path and ends the run, so no output
		// files are created.
		File openTxtFile = new File(openTxtName);
		if (!openTxtFile.exists()) {
			landReport.report(Reportable.WARNING,
				"入力ファイル「"
				+ openTxtFile.getAbsolutePath()
				+ "」がありません");
			return;
		}
		
		/////////////////////////////////
		// ＴＸＴ読み込み
		AerialCameraData inputDocData =
			AerialCameraDataUtil.processOpenTxt0(
				openTxtFile,
				iniCheckInfo, iniOpenTxt, landReport);
		// A null result means the reader failed; the reader also receives both CheckInfo objects
		// and the reporter.
		if (inputDocData == null) {
			landReport.report(Reportable.WARNING,
				"入力ファイル「"
				+ openTxtFile.getAbsolutePath()
				+ "」のリードでエラーが発生しました");
			return;
		}
		// A null line array ends processing silently, with no warning. This check is also what
		// keeps the direction writers, which iterate the array without their own null test, from
		// failing.
		if (inputDocData.getAerialCameraLine() == null) {
			return;
		}

		/////////////////////////////////
		// ＳＨＰファイルを作成
		// 飛行コースデータ
		processSaveShpFlightPath(inputDocData, iniOpenTxt);

		/////////////////////////////////
		// ＳＨＰファイルを作成
		// 撮影方向 Point3d ＋ LINE ＋ ID
		processSaveShpPolyline0(inputDocData, iniOpenTxt);

		/////////////////////////////////
		// ＫＭＬファイルを作成
		// 撮影方向 Point3d ＋ LINE ＋ ID
		processSaveKmlPolyline0(inputDocData, iniOpenTxt);
	}

	/**
	 * ＳＨＰファイル作成
	 * 飛行コースデータ
	 * @param inputDocData 入力データ
	 * @param iniOpenTxt チェック情報
	 */
	private void processSaveShpFlightPath(
			AerialCameraData inputDocData,
			CheckInfo iniOpenTxt) {

		/////////////////////////////////
		// Shapefile 出力ファイル
		String saveShpFlightPath =
			txtQualityControlTable02Dialog.getSaveShpFlightPath();
		// An empty or null flight-path setting turns this output off rather than being treated as
		// an error.
		if (saveShpFlightPath == null
				|| saveShpFlightPath.length() == 0) {
			return;
		}

		// A path without the shp extension has one appended, for example "out/flight" becomes
		// "out/flight.shp".
		if (!StringUtil.isSameExtension(
				saveShpFlightPath, "shp")) {
			saveShpFlightPath += ".shp";
		}
		File saveShpFile = new File(saveShpFlightPath);

		/////////////////////////////////
		// データ
		AerialCameraLine aerialCameraLine[] =	inputDocData.getAerialCameraLine();
		// Each flight line becomes one record, so an empty array would produce no records;
		// returning here avoids building an empty SHPData.
		if (aerialCameraLine == null || aerialCameraLine.length == 0) {
			return;
		}

		/////////////////////////////////
		// 属性は、LINE だけ
		String fieldName[] =	new String[1];
		// The six arrays are parallel, indexed by field position. Entries never assigned keep
		// Java's default of 0, so fieldFloat, fieldLength and fieldOther are 0 for this character
		// field.
		char   fieldType[] =	new char[1];
		int    fieldSize[] =	new int[1];
		int    fieldFloat[] =	new int[1];
		int    fieldLength[] = new int[1];
		int    fieldOther[] =	new int[1];
		// With a single attribute, fieldSeq stays 0 and is never advanced.
		int    fieldSeq = 0;
		// ＬＩＮＥ E C 9
        fieldName[fieldSeq] = FIELD_NAME_LINE;
        fieldType[fieldSeq] = 'C';
        fieldSize[fieldSeq] = 9;

		// 13: PolyLineZ
		SHPData shpData = new SHPData(
				13,
				saveShpFile.getName(),
				saveShpFile.getAbsolutePath(),
				fieldName,
				fieldType,
				fieldSize,
				fieldFloat,
				fieldLength,
				fieldOther,
				landReport);
		// Records can only be added after setEditable has been called on the new SHPData.
		shpData.setEditable();

		/////////////////////////////////
		// 各情報を追加
		for (int i = 0; i < aerialCameraLine.length; ++i) {
			// One record per flight line: its LINE attribute is the line number and its geometry
			// is that line's camera polyline.
			SHPRecord shpRecord = shpData.createNewRecord();

			// 1: LINE
			shpRecord.setAttributeInt(FIELD_NAME_LINE,
				aerialCameraLine[i].getLineNumber());

			// Polyline3d を追加
			SHPRecordUtil.addPolyline3d(shpRecord,
				aerialCameraLine[i].getPolyline3dCamera());

			// ＳＨＰファイルに追加
			shpData.addRecord(shpRecord);
		}
		// Only live records are counted; with zero records nothing is written and no prj file is
		// produced.
		int shpRecordCount = shpData.getRecordCountAlive();

		/////////////////////////////////
		// 保存
		if (shpRecordCount > 0) {
			// dmy is true exactly when no license is set and is passed to the shapefile writer.
			boolean dmy = !hasLicense;
			boolean isSave = SHPWriteUtil.writeShpFile(shpData,
					saveShpFile,
					landReport,
					"レコード数=" + shpRecordCount,
					dmy);

			// 保存できれば prj ファイル出力
			if (isSave) {
				// 座標系
				int dialogCoordSystemNo =
					txtQualityControlTable02Dialog.getCoordSystemNumber();
				// The prj file is written next to the shapefile using the coordinate system number
				// from the dialog, and only when writeShpFile reported success.
				PRJWriter.writePrjFile(shpData.getFullName(),
					dialogCoordSystemNo, landReport);
			}
		}
	}

	/**
	 * ＳＨＰファイル作成
	 * 撮影方向 Point3d ＋ LINE ＋ ID
	 * @param inputDocData 入力データ
	 * @param iniOpenTxt チェック情報
	 */
	private void processSaveShpPolyline0(
			AerialCameraData inputDocData,
			CheckInfo iniOpenTxt) {

		/////////////////////////////////
		// 出力フォルダ
		String saveShpPolyline =
			txtQualityControlTable02Dialog.getSaveShpPolyline();
		// An empty or null folder setting turns off the per-line direction shapefiles.
		if (saveShpPolyline == null || saveShpPolyline.length() == 0) {
			return;
		}
		File saveShpFolder = new File(saveShpPolyline);
		// The output folder must already exist; it is not created, and a missing folder ends this
		// output with a warning.
		if (!saveShpFolder.exists()) {
			landReport.report(Reportable.WARNING,
				"保存先のフォルダ "
				+ saveShpFolder.getAbsolutePath()
				+ " がありません");
			return;
		}

		/////////////////////////////////
		// データ
		AerialCameraLine aerialCameraLine[] =
			inputDocData.getAerialCameraLine();

		/////////////////////////////////
		// 各方向データを新しいＳＨＰファイルに追加
		for (int i = 0; i < aerialCameraLine.length; ++i) {
			// Each flight line is written to its own shapefile in the folder, so lines whose
			// formatted numbers match would target the same file name.
			processSaveShpPolyline1(
				aerialCameraLine[i], saveShpFolder, iniOpenTxt);
		}
	}

	/**
	 * ＳＨＰファイル作成
	 * 撮影方向 Point3d ＋ LINE ＋ ID
	 * @param aerialCameraLine 撮影ライン
	 * @param saveShpFolder 出力フォルダ
	 * @param iniOpenTxt チェック情報
	 */
	private void processSaveShpPolyline1(
			AerialCameraLine aerialCameraLine,
			File saveShpFolder,
			CheckInfo iniOpenTxt) {
		// A line with no camera points produces no file at all, not an empty shapefile.
		AerialCameraPoint aerialCameraPoint[] =
			aerialCameraLine.getAerialCameraPoint();
		if (aerialCameraPoint == null || aerialCameraPoint.length == 0) {
			return;
		}

		// ＳＨＰファイル新規作成
		String lineNumberStr =
			Fmt.fmtZero(
				aerialCameraLine.getLineNumber(), 3);
		// The file name is the line number formatted by Fmt.fmtZero with width 3, plus the shp
		// extension.
		File saveShpFile = new File(saveShpFolder, lineNumberStr + ".shp");

		/////////////////////////////////
		// 属性
		String fieldName[] =	new String[8];
		// Eight parallel attribute arrays. Because fieldSeq is advanced after each field except
		// the last, the eight assignments fill indices 0 through 7 exactly.
		char   fieldType[] =	new char[8];
		int    fieldSize[] =	new int[8];
		int    fieldFloat[] =	new int[8];
		int    fieldLength[] = new int[8];
		int    fieldOther[] =	new int[8];
		int    fieldSeq = 0;
		// ＬＩＮＥ E C 9
        fieldName[fieldSeq] = FIELD_NAME_LINE;
        fieldType[fieldSeq] = 'C';
        fieldSize[fieldSeq] = 9;
        ++fieldSeq;
		// ＩＤ E C 9
        fieldName[fieldSeq] = FIELD_NAME_ID;
        fieldType[fieldSeq] = 'C';
        fieldSize[fieldSeq] = 9;
        ++fieldSeq;
		// ＥＡＳＴ E N 13 3
        fieldName[fieldSeq] = FIELD_NAME_EAST;
        fieldType[fieldSeq] = 'N';
        fieldSize[fieldSeq] = 13;
        fieldFloat[fieldSeq] = 3;
        ++fieldSeq;
		// ＮＯＲＴＨ E N 13 3
        fieldName[fieldSeq] = FIELD_NAME_NORTH;
        fieldType[fieldSeq] = 'N';
        fieldSize[fieldSeq] = 13;
        fieldFloat[fieldSeq] = 3;
        ++fieldSeq;
		// ＨＥＩＧＨＴ E N 13 4
        fieldName[fieldSeq] = FIELD_NAME_HEIGHT;
        fieldType[fieldSeq] = 'N';
        fieldSize[fieldSeq] = 13;
        fieldFloat[fieldSeq] = 4;
        ++fieldSeq;
		// ＯＭＥＧＡ E N 13 5
        fieldName[fieldSeq] = FIELD_NAME_OMEGA;
        fieldType[fieldSeq] = 'N';
        fieldSize[fieldSeq] = 13;
        fieldFloat[fieldSeq] = 5;
        ++fieldSeq;
		// ＰＨＩ E N 13 5
        fieldName[fieldSeq] = FIELD_NAME_PHI;
        fieldType[fieldSeq] = 'N';
        fieldSize[fieldSeq] = 13;
        fieldFloat[fieldSeq] = 5;
        ++fieldSeq;
		// ＫＡＰＰＡ E N 13 5
        fieldName[fieldSeq] = FIELD_NAME_KAPPA;
        fieldType[fieldSeq] = 'N';
        fieldSize[fieldSeq] = 13;
        fieldFloat[fieldSeq] = 5;

		// 13: PolyLineZ
		SHPData shpData = new SHPData(
				13,
				saveShpFile.getName(),
				saveShpFile.getAbsolutePath(),
				fieldName,
				fieldType,
				fieldSize,
				fieldFloat,
				fieldLength,
				fieldOther,
				landReport);
		// Camera constants and vectorLength are read once per line, before the point loop, rather
		// than once per point.
		shpData.setEditable();

		/////////////////////////////////
		// 各情報を追加
		double focalLength = txtQualityControlTable02Dialog.getFocalLength();
		double fileW = txtQualityControlTable02Dialog.getFileW();
		double fileH = txtQualityControlTable02Dialog.getFileH();
		// vectorLength scales the direction vector to set the drawn segment's extent. For example,
		// a station at (1000, 2000, 500) with vector (0, 0, -1) and vectorLength 100 gives an end
		// point of (1000, 2000, 400).
		double vectorLength = txtQualityControlTable02Dialog.getVectorLength();
		for (int i = 0; i < aerialCameraPoint.length; ++i) {
			AerialCameraPoint tgt = aerialCameraPoint[i];

			/////////////////////////////////
			// 撮影方向
			Vector3d vector3d =
				AerialCameraPointUtil.processCameraVector(
					tgt, focalLength, fileW, fileH);
			// Each segment has exactly two points: the camera position first, then that position
			// plus vectorLength times the vector from processCameraVector.
			Polyline3d polyline3d = new Polyline3d(2);

			// 撮影位置
			polyline3d.add(
					tgt.getCoordX(),
					tgt.getCoordY(),
					tgt.getCoordZ());
			// 撮影方向に線を伸ばします
			polyline3d.add(
					tgt.getCoordX() + vectorLength * vector3d.x,
					tgt.getCoordY() + vectorLength * vector3d.y,
					tgt.getCoordZ() + vectorLength * vector3d.z);

			/////////////////////////////////
			SHPRecord shpRecord = shpData.createNewRecord();

			// 1: LINE
			shpRecord.setAttributeInt(FIELD_NAME_LINE,
				aerialCameraLine.getLineNumber());

			// 2: ID
			shpRecord.setAttributeString(FIELD_NAME_ID,
				tgt.getStringID());

			// 3: Ｅ
			shpRecord.setAttributeDouble(FIELD_NAME_EAST,
				tgt.getCoordX());

			// 4: Ｎ
			shpRecord.setAttributeDouble(FIELD_NAME_NORTH,
				tgt.getCoordY());

			// 5: Ｈ
			shpRecord.setAttributeDouble(FIELD_NAME_HEIGHT,
				tgt.getCoordZ());

			// 6: Ω
			shpRecord.setAttributeDouble(FIELD_NAME_OMEGA,
				tgt.getDegreeOmega());

			// 7: φ
			shpRecord.setAttributeDouble(FIELD_NAME_PHI,
				tgt.getDegreePhi());

			// 8: κ
			shpRecord.setAttributeDouble(FIELD_NAME_KAPPA,
				tgt.getDegreeKappa());

			// Polyline3d を追加
			SHPRecordUtil.addPolyline3d(shpRecord, polyline3d);

			// ＳＨＰファイルに追加
			shpData.addRecord(shpRecord);

			/////////////////////////////////
			// チェック情報
			if (iniOpenTxt != null) {
				// 撮影方向を確認（番号は 1 から）
				int checkNumber = i + 1;
				// The check entry gets a clone of the segment and takes its pick point from the
				// clone's first point.
				Polyline3d checkPolyline3d = (Polyline3d)polyline3d.clone();
				Point3d iniPickPoint = checkPolyline3d.getFirstPoint();
		
				String checkMessage = "ライン="
					+ aerialCameraLine.getLineNumber();

				// Check numbers restart at 1 for every flight line, so entries from different
				// lines can share a number; the line and ID in the message tell them apart.
				iniOpenTxt.addInfo(
					checkNumber,
					checkMessage
						+ " ID="
						+ tgt.getStringID(),
					checkPolyline3d,
					iniPickPoint,
					checkPolyline3d);

			}
		}

		// Saving, including the prj file, follows the same rules as the flight-path shapefile:
		// live records only, dmy set when unlicensed, and the prj written only after a successful
		// write.
		int shpRecordCount = shpData.getRecordCountAlive();

		/////////////////////////////////
		// 保存
		if (shpRecordCount > 0) {
			boolean dmy = !hasLicense;
			boolean isSave = SHPWriteUtil.writeShpFile(shpData,
					saveShpFile,
					landReport,
					"レコード数=" + shpRecordCount,
					dmy);

			// 保存できれば prj ファイル出力
			if (isSave) {
				// 座標系
				int dialogCoordSystemNo =
					txtQualityControlTable02Dialog.getCoordSystemNumber();
				PRJWriter.writePrjFile(shpData.getFullName(),
					dialogCoordSystemNo, landReport);
			}
		}
	}

	/**
	 * ＫＭＬファイル作成
	 * 撮影方向 Point3d ＋ LINE ＋ ID
	 * @param inputDocData 入力データ
	 * @param iniOpenTxt チェック情報
	 */
	private void processSaveKmlPolyline0(
			AerialCameraData inputDocData,
			CheckInfo iniOpenTxt) {

		/////////////////////////////////
		// 出力フォルダ
		String saveKmlPolyline =
			txtQualityControlTable02Dialog.getSaveKmlPolyline();
		// An empty or null folder setting turns off the KML output; like the shapefile folder, an
		// existing folder is required and is not created.
		if (saveKmlPolyline == null || saveKmlPolyline.length() == 0) {
			return;
		}
		File saveKmlFolder = new File(saveKmlPolyline);
		if (!saveKmlFolder.exists()) {
			landReport.report(Reportable.WARNING,
				"保存先のフォルダ "
				+ saveKmlFolder.getAbsolutePath()
				+ " がありません");
			return;
		}

		/////////////////////////////////
		// データ
		AerialCameraLine aerialCameraLine[] =
			inputDocData.getAerialCameraLine();

		/////////////////////////////////
		// 各方向データを新しいＫＭＬファイルに追加
		for (int i = 0; i < aerialCameraLine.length; ++i) {
			// One KML file per flight line, named like the shapefiles but with the kml extension.
			processSaveKmlPolyline1(
				aerialCameraLine[i], saveKmlFolder, iniOpenTxt);
		}
	}

	/**
	 * ＫＭＬファイル作成
	 * 撮影方向 Point3d ＋ LINE ＋ ID
	 * @param aerialCameraLine 撮影ライン
	 * @param saveKmlFolder 出力フォルダ
	 * @param iniOpenTxt チェック情報
	 */
	private void processSaveKmlPolyline1(
			AerialCameraLine aerialCameraLine,
			File saveKmlFolder,
			CheckInfo iniOpenTxt) {
		AerialCameraPoint aerialCameraPoint[] =
			aerialCameraLine.getAerialCameraPoint();
		// A line with no camera points is skipped, so no KML file is written for it.
		if (aerialCameraPoint == null || aerialCameraPoint.length == 0) {
			return;
		}

		// ＫＭＬファイル新規作成
		String lineNumberStr =
			Fmt.fmtZero(
				aerialCameraLine.getLineNumber(), 3);
		// The same width-3 formatted line number is used here as for the shapefile, so both
		// outputs for a line share a base name.
		File saveKmlFile = new File(saveKmlFolder, lineNumberStr + ".kml");

		/////////////////////////////////
		// データ
		double focalLength = txtQualityControlTable02Dialog.getFocalLength();
		double fileW = txtQualityControlTable02Dialog.getFileW();
		double fileH = txtQualityControlTable02Dialog.getFileH();
		double vectorLength = txtQualityControlTable02Dialog.getVectorLength();

		String idArray[] = new String[aerialCameraPoint.length];
		// idArray and posArray are parallel, so index i pairs a station's ID with its segment,
		// which is built exactly as in the shapefile writer.
		Polyline3d posArray[] = new Polyline3d[aerialCameraPoint.length];

		for (int i = 0; i < aerialCameraPoint.length; ++i) {
			AerialCameraPoint tgt = aerialCameraPoint[i];
			idArray[i] = tgt.getStringID();

			/////////////////////////////////
			// 撮影方向
			Vector3d vector3d =
				AerialCameraPointUtil.processCameraVector(
					tgt, focalLength, fileW, fileH);
			posArray[i] = new Polyline3d(2);

			// 撮影位置
			posArray[i].add(
					tgt.getCoordX(),
					tgt.getCoordY(),
					tgt.getCoordZ());
			// 撮影方向に線を伸ばします
			posArray[i].add(
					tgt.getCoordX() + vectorLength * vector3d.x,
					tgt.getCoordY() + vectorLength * vector3d.y,
					tgt.getCoordZ() + vectorLength * vector3d.z);
		}

		/////////////////////////////////
		// 座標系
		int dialogCoordSystemNo =
			txtQualityControlTable02Dialog.getCoordSystemNumber();

		/////////////////////////////////
		// ＫＭＬ出力
		KMLSaveUtil.saveKmlFile(
				idArray, posArray,
				dialogCoordSystemNo,
				saveKmlFile,
				landReport,
				hasLicense);
				

		/////////////////////////////////
		// チェックは特にしない
	}
}
