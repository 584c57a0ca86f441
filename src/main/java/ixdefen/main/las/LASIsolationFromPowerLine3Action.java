/*
 * Keeps the points of subject LAS files that lie near a reference point cloud of power-line
 * points, and optionally writes those points to new LAS files. The dialog step gathers all
 * settings, then process00 passes through process01 and process02. Those build a PointChecker from
 * the reference files (process10, process11), then filter each subject file against it (process20,
 * process21). Steps after the dialog read the dialog field directly, so processDialog must have
 * run first. The inherited counters consecutiveChecked and consecutiveConfirm number the CheckInfo
 * entries, and the measure fields feed progress display.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class LASIsolationFromPowerLine3Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the action title, as the dialog title and as the title of the license confirmation.
	 */
	private static final String MENU_NAME = "送電線からの離隔(点と点の距離)";

	/**
	 * Created on the first processDialog call and reused afterwards, so its settings persist
	 * between runs until initialize resets them.
	 */
	private LASIsolationFromPowerLine3Dialog lasIsolationFromPowerLine3Dialog;

	/**
	 * コンストラクタ
	 * 
	 * @param flag
	 * @param appMediator　アプリメディエータ
	 */
	public LASIsolationFromPowerLine3Action(boolean flag, AppMediator appMediator) {
		super(MENU_NAME, flag, appMediator);
	}

	/**
	 *  ダイアログ処理
	 */
	@Override
	public boolean processDialog() {
		// Either check can set hasLicense to true; this method never sets it back to false. The
		// flag is later passed to the LAS writer.
		if (OptOpt.option_freescale_biz_20200623()) {
			hasLicense = true; 
		}

		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		if (!hasLicense) {
			// Without a license the user may still continue after this warning; declining cancels
			// the action before the dialog opens.
			boolean flag = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません");
			if (!flag) {
				return false;
			}			
		}

		// ダイアログ本体を表示する
		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centers the dialog; later calls only re-initialize it,
		// keeping its size and position.
		if (lasIsolationFromPowerLine3Dialog == null) {
			lasIsolationFromPowerLine3Dialog = new LASIsolationFromPowerLine3Dialog(MENU_NAME, appMediator);
			lasIsolationFromPowerLine3Dialog.initialize();
			lasIsolationFromPowerLine3Dialog.pack();
			lasIsolationFromPowerLine3Dialog.setLocationToCenter(landFrame);
		} else {
			lasIsolationFromPowerLine3Dialog.initialize();
		}

		lasIsolationFromPowerLine3Dialog.setVisible(true); 
		// The outcome is read from isOK after setVisible returns.
		if (!lasIsolationFromPowerLine3Dialog.isOK()) { 
			return false;
		}
		return true;
	}

	/**
	 *  1st
	 */
	@Override
	public boolean process00(CheckInfo checkInfoSubject, CheckInfo checkInfoReference, Rect3d rect3dProcess) {
		// Returns true whatever happens inside; failures are only shown as warnings or written to
		// the error log.
		process01(checkInfoSubject, checkInfoReference, rect3dProcess);
		return true;
	}

	/**
	 *  2nd
	 * @param checkInfoSubject  対象LAS
	 * @param checkInfoReference   参照LAS=送電線レーザ
	 * @param rect3dProcess
	 */
	public void process01(CheckInfo checkInfoSubject, CheckInfo checkInfoReference, Rect3d rect3dProcess) {
		// Read here only for the report; process21 reads the radius again from the dialog for the
		// actual test.
		double radiusSphere = lasIsolationFromPowerLine3Dialog.getRadiusSphere();
		landReport.report(Reportable.REPORT, "対象と参照の距離 = " + radiusSphere);
		process02(checkInfoSubject, checkInfoReference, rect3dProcess);
	}

	/**
	 * 実際処理
	 * 
	 * @param checkInfoSubject
	 * @param checkInfoReference
	 * @param rect3dProcess
	 */
	public void process02(CheckInfo checkInfoSubject, CheckInfo checkInfoReference, Rect3d rect3dProcess) {
		// Reset so each run numbers its subject and match entries from 1; the reference extent
		// always uses index 0.
		consecutiveChecked = 0;
		consecutiveConfirm = 0;
		// 1. 参照LASからpointChecker生成
		landReport.report(Reportable.REPORT, "参照...");
		PointChecker pointChecker = null;
		pointChecker = process10(checkInfoSubject, checkInfoReference, rect3dProcess);
		// Null means an input check failed with a warning already shown, or the checker could not
		// be built.
		if (pointChecker == null) {
			return; // 中止
		}
		// 2. 対象地点中心に周回調査
		landReport.report(Reportable.REPORT, "対象...");
		process20(pointChecker, checkInfoSubject, checkInfoReference, rect3dProcess);
	}

	/**
	 * 送電線LASからpointCheckerを生成する，範囲はcheckInfoに記録
	 * 
	 * @param checkInfoSubject   参照の範囲を記録するCheckInfo
	 * @param checkInfoReference   無関係
	 * @param rect3dProcess  無関係
	 * @return pointChecker
	 */
	public PointChecker process10(CheckInfo checkInfoSubject, CheckInfo checkInfoReference, Rect3d rect3dProcess) {
		// The same flag also selects the subject mode in process20, so reference and subject are
		// both single files or both folders.
		if (lasIsolationFromPowerLine3Dialog.isFileOrFolderFile()) { // 対象ファイルモード 
			String openLasRef = lasIsolationFromPowerLine3Dialog.getOpenLasRef();
			if (openLasRef == null || openLasRef.length() == 0)	 {
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return null;
			}
			File openFile = new File(openLasRef);
			if (!openFile.exists()) {
				appMediator.showWarningDialog(openFile.getAbsolutePath() + "がありません");
				return null;
			}
			// A single file is wrapped in a one-element array so that both modes share process11.
			File[] openFiles = new File[1];
			openFiles[0] = openFile;
			return process11(openFiles, checkInfoSubject);
		} else {  // 対象フォルダモード
			String openLasRef = lasIsolationFromPowerLine3Dialog.getOpenLasRef();
			if (openLasRef == null || openLasRef.length() == 0) {
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return null;
			}
			File openDir = new File(openLasRef);
			if (!openDir.exists()) {
				appMediator.showWarningDialog("フォルダ[" + openDir + "]がありません");
				return null;
			}
			if (!openDir.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + openDir + "]はフォルダではありません");
				return null;
			}
			File[] openFiles = LASFileUtil.listupLasFiles(openDir, landReport);
			if (openFiles == null || openFiles.length == 0) {
				appMediator.showWarningDialog("フォルダ[" + openDir + "]に.lasファイルがありません");
				return null;
			}
			return process11(openFiles, checkInfoSubject);
		}
	}

	/**
	 * 送電線LASpointCheckerとレンジcheckInfoに追加する
	 * @param openFiles
	 * @param checkInfo
	 * @return pointChecker
	 */
	private PointChecker process11(File[] openFiles, CheckInfo checkInfo) {
		double scale = 1.0;
		// The scale of 1.0 is passed straight to the checker builder.
		PointChecker pointChecker = LASReaderUtil.createPointChecker(openFiles, scale, landReport, this, appMediator.getLandFrame());
		if (pointChecker == null) {
			ErrorLog.println("LASIsolationFromPowerLine3Action::process11 pointChecker is null");
			return null;
		}
		Point3s[] point3sRef = pointChecker.getPoint3sArray();
		// The bounding box covers every reference point from all files, not one box per file.
		Rect3d rect3d1 = new Rect3d();  // 送電線の全体で範囲を定義する
		rect3d1.expand(point3sRef);
		Polyline3d boxPdb = rect3d1.createPolyline3dBox1();
		Point3d   compassPdb = rect3d1.createPoint3d();  
		// Recorded at index 0 in the CheckInfo passed in, which process10 receives as the subject
		// CheckInfo.
		checkInfo.addInfo(0, "参照のLAS全体を囲む範囲　点数=" + Fmt.insertComma(point3sRef.length) , boxPdb, compassPdb, boxPdb);

		return pointChecker;
	}

	/**
	 * @param pointChecker     送電線
	 * @param checkInfoSubject　対象の地形全体
	 * @param checkInfoReference　参照の近くのポイントの範囲
	 * @param rect3dProcess　無関係
	 */
	public void process20(PointChecker pointChecker, CheckInfo checkInfoSubject, CheckInfo checkInfoReference, Rect3d rect3dProcess) {
		if (!lasIsolationFromPowerLine3Dialog.isFileOrFolderFile()) { // 対象フォルダモード
			String openLasTar = lasIsolationFromPowerLine3Dialog.getOpenLasTar();
			if (openLasTar == null || openLasTar.length() == 0) {
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return;
			}
			File   openDir = new File(openLasTar);
			if (!openDir.exists()) {
				appMediator.showWarningDialog("フォルダ[" + openDir + "]がありません");
				return;
			}
			if (!openDir.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + openDir + "]はフォルダではありません");
				return;
			}
			File[] openFiles = LASFileUtil.listupLasFiles(openDir, landReport);
			if (openFiles == null || openFiles.length == 0) {
				appMediator.showWarningDialog("フォルダ[" + openDir + "]に.lasファイルがありません");
				return;
			}
			landReport.report(Reportable.REPORT, "入力フォルダ " + openDir.getAbsolutePath());

			// The output folder is optional; when empty, files are still filtered and reported,
			// but nothing is written.
			File saveRootDir = null;  // 結果の保存用フォルダ
			String saveLas = lasIsolationFromPowerLine3Dialog.getSaveLas();
			if (saveLas != null && saveLas.length() > 0) {  // 結果の格納用フォルダ指定あり
				saveRootDir = new File(saveLas);
				if (!saveRootDir.exists()) {
					appMediator.showWarningDialog("フォルダ[" + saveLas + "]がありません");
					return;
				}
				if (!saveRootDir.isDirectory()) {
					appMediator.showWarningDialog("フォルダ[" + saveLas + "]はフォルダではありません");
					return;
				}
				landReport.report(Reportable.REPORT, "LAS出力フォルダ " + saveRootDir.getAbsolutePath());				
			}
			
			for (int xf = 0; xf < openFiles.length; ++xf) {
				// Progress text such as "2 / 5 name.las"; the counts are cleared so the previous
				// file's progress is not shown.
				measureString0 = (xf + 1) +" / " + openFiles.length + " " + openFiles[xf].getName();
				measureString1 = null;
				measureCountAll = 0;
				measureCountCurrent = 0;
				String lead = (xf + 1) +" / " + openFiles.length + " " + openFiles[xf].getName() + " ";

				String openBody = StringUtil.getBodyName(openFiles[xf].getName());
				File saveFile = null;
				if (saveRootDir != null) {
					// 保存名指定の時は，[地形LASファイル名.las]だけ
					saveFile = new File(saveRootDir, openBody + ".las");
				}
				// With no output folder, saveFile stays null and process21 skips writing.
				process21(pointChecker, openFiles[xf], saveFile, checkInfoSubject, checkInfoReference);
				// Requested after each file, since the whole subject file was held in memory while
				// it was filtered.
				System.gc();
				// Cancellation is checked only between files, so the current file always finishes
				// first.
				if (measureCanceled) {
					return;
				}
			}
		} else {  // 対象ファイルモード 
			String openLasTar = lasIsolationFromPowerLine3Dialog.getOpenLasTar();
			if (openLasTar == null || openLasTar.length() == 0) {
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}
			File openFile = new File(openLasTar);
			if (!openFile.exists()) {
				appMediator.showWarningDialog(openFile.getAbsolutePath() + "がありません");
				return;
			}
			File saveFile = null;
			String saveLas = lasIsolationFromPowerLine3Dialog.getSaveLas();
			if (saveLas != null && saveLas.length() > 0) {
				// A path such as "out" becomes "out.las"; a path already ending in the las
				// extension is kept unchanged.
				if (!StringUtil.isSameExtension(saveLas, "las")) {
					saveLas = saveLas + ".las";
				}
				saveFile = new File(saveLas);
			}
			String lead = openFile.getName() + " ";
			process21(pointChecker, openFile, saveFile, checkInfoSubject, checkInfoReference);
		}
		return;
	}

	/**
	 * 本体
	 * @param pointChecker 送電線
	 * @param openFile
	 * @param saveFile
	 * @param checkInfoSubject　対象の地形LAS全体
	 * @param checkInfoReference　参照の近くのポイントの範囲
	 */
	private void process21(PointChecker pointChecker, File openFile, File saveFile, CheckInfo checkInfoSubject, CheckInfo checkInfoReference) {
		// 対象ファイルの読み込み
		LASData lasData = LASReaderUtil.readLasFile(openFile, null, landReport, false, appMediator.getLandFrame());
		// A read failure goes only to the error log, and the folder loop moves on to the next
		// file.
		if (lasData == null) {
			ErrorLog.println("LASIsolationFromPowerLine3Action::process21 null lasData");
			return; // 失敗
		}
		LASPoint lasPoint0[] = lasData.getLasPoint();
		if (lasPoint0 == null) {
			ErrorLog.println("LASIsolationFromPowerLine3Action::process21 null lasPoint0");
			return;
		}
		// 対象のレンジをcheckInfoに設定する
		Rect3d rect3d0 = new Rect3d();
		rect3d0.expand(lasPoint0);
		Polyline3d boxPdb = rect3d0.createPolyline3dBox1();
		Point3d   compassPdb = rect3d0.createPoint3d();  
		// Incremented for every file that was read, even one with no matching points.
		++ consecutiveChecked;
		checkInfoSubject.addInfo(consecutiveChecked, "対象のLAS " +  openFile.getName() + " 点数=" +  Fmt.insertComma(lasPoint0.length) , boxPdb, compassPdb, boxPdb);

		// 対象の点群ごとに，参照が条件内に含まれるか判断する
		double radiusSphere = lasIsolationFromPowerLine3Dialog.getRadiusSphere();
		// Sized to the full input count, the largest possible number of matches.
		ArrayList<LASPoint>lasPoints = new ArrayList<LASPoint>(lasPoint0.length);
		measureString0 = "判定 " + openFile.getName();
		measureString1 = null;
		measureCountAll = lasPoint0.length;
		for (int xs = 0; xs < lasPoint0.length; ++xs){ // 対象点群
			measureCountCurrent = xs;
			// Each subject point is tested against the reference with the dialog radius; only
			// points reported as inside are kept, and their order is preserved.
			boolean isInRef = pointChecker.isInSphere(lasPoint0[xs].x, lasPoint0[xs].y, lasPoint0[xs].z, radiusSphere, false);  // freeShapeWire=false
			if (isInRef) {  // 点と点の範囲内にある
				lasPoints.add(lasPoint0[xs]);
			}
		}
		// Returning here adds no match entry, writes no file and skips showReportLastRow.
		if (lasPoints.isEmpty()) {
			landReport.report(Reportable.REPORT, openFile.getAbsolutePath() + " 該当するポイントがありません");
			return; //  該当なし，LAS変換しない
		}
		LASPoint lasPointsSorted[] = LASPointUtil.systemArraycopy(lasPoints);

		Rect3d rect3d1 = new Rect3d();
		rect3d1.expand(lasPointsSorted);
		Polyline3d boxPdb1 = rect3d1.createPolyline3dBox1();
		Point3d   compassPdb1 = rect3d1.createPoint3d();  
		// Counts only files with matches, so its numbers can run behind consecutiveChecked; for
		// example, if the second of three files has none, the third file gets match entry 2.
		++consecutiveConfirm;
		checkInfoReference.addInfo(consecutiveConfirm, "対象のLAS " +  openFile.getName() + "　参照の近くのポイント数=" + Fmt.insertComma(lasPointsSorted.length), boxPdb1, compassPdb1, boxPdb1);

		// LASファイルを保存する
		if (saveFile != null) {
			LASHeader lasHeader = lasData.getLasHeader();
			byte generationSoftware[] = null;
			// When the option is off, null is passed, leaving the generation software field to the
			// writer.
			if (lasIsolationFromPowerLine3Dialog.isGenerationSoftwareOpen()) { // チェックありだと元ファイルの識別子を使う
				generationSoftware = lasHeader.getGenerationSoftware0();
			}
			long projectID = 0;
			Object numberOfVLR = null;
			// The variable-length record count, the record bytes and the point format are taken
			// from the input header, so the output follows the source file's layout.
			long numberOfVariableLengthRecords = lasHeader.getNumberOfVariableLengthRecords();
			byte[] valiableLengthRecord = lasHeader.getValiableLengthRecord();
			int pointDataFormatID = 0;
			pointDataFormatID = lasHeader.getPointDataFormatID1();

			measureString1 = "保存 " + saveFile.getAbsolutePath();
			LASWriter lasWriter = new LASWriter();
			int count = lasWriter.saveLasFile1(lasHeader, lasPointsSorted, generationSoftware, numberOfVariableLengthRecords, pointDataFormatID, valiableLengthRecord, saveFile, hasLicense, this);
			// The save is reported only when the writer returns a positive count.
			if (count > 0) {
				landReport.reportSave(saveFile, "点数=" + Fmt.insertComma(lasPointsSorted.length));
			}	
		}
		appMediator.showReportLastRow();
	}
}
