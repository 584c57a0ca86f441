/*
 * Converts gridded elevation text files into elevation XML files, one per third-order mesh, in the
 * JPGIS download-data layout. Elevations come either from bilinear interpolation over a cell grid
 * built from the DEM files or from TIN files, which can first be built from the DEM files.
 * actionPerformed checks the licence and the dialog's folders on the calling thread, then spawn
 * starts a worker that runs process0 through process5 in turn. For each mesh, process3 samples a
 * 225 by 150 grid of cell centres, process4 opens the output file and process5 writes the XML. The
 * instance fields featureIDNumber, countEtc and countNon, and the inherited progress and cancel
 * fields, are reset at fixed points along this path, so only one run should be active at a time.
 */
package ixdefen.main.fgd;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import ixdefen.file.jpgis.JPGISUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.file.shp.SHPUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.BLMesh;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.tin.TINWriteAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.SpacialRef;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * ファイル出力　標高値XML作成(JPGIS版)
 */
public class FGDDem2DldXmlAction extends MeasurableAction {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** メニュー名＆ダイアログのタイトルバー */
	private static final String MENU_NAME = "DLD-DEM-XML作成";

	/** 地図情報レベル */
	private static final int MAP_LEVEL = 2500;

	/** 1タイルあたりの三角形個数 */
	private static final int TRIANGLE_PER_TILE = 30;

	/** 格子間隔角度(degree)の基準値 = 0.2(second) */
	private static final double DEGREE_STEP = 5.555555555555556e-05;

	/** TINが当該の三次メッシュに対して広がる比率 全方向に格子間隔の10倍広げる */
	private static final double OFFSET_RATIO = 10.0;

	/** 格子点Bの個数 */
	private static final int NUMBER_B = 150;

	/** 格子点Lの個数 */
	private static final int NUMBER_L = 225;

	/** 標高なし */
	private static final double UNDEF_ALTI = -9999.0;

	/** 日本のエンコーディング */
	private static final String ENCODING_WINDOWS_31J = "Windows-31J";

	/** UTF8のエンコーディング */
	private static final String ENCODING_UTF8 = "UTF-8";

	/** 各種コードリストの「不明」 */
	private static final int NUMBER_UNDEF = 0;

	/** 属性情報1のコード */
	private static final String CSV_FIFTH_CODE_0 = "0";

	/**
	 * Like code 0, this value of attribute 1 makes readDemFile1 keep the height as read.
	 */
	private static final String CSV_FIFTH_CODE_1 = "1";

	/** 属性情報1が「欠測」 */
	private static final String CSV_FIFTH_CODE_8888 = "-8888";

	/** 属性情報1が「データなし」 */
	private static final String CSV_FIFTH_CODE_9999 = "-9999";

	/** パラメータ */
	private FGDDem2DldXmlDialog fgdDem2DldXmlDialog;

	/** 個別使用ライセンスがあるかどうか true=あり */
	private boolean hasLicense = false;

	/** AppMediator */
	private AppMediator appMediator;

	/** 商品IDを1からの連番にする場合の番号 */
	private int featureIDNumber;

	/** 「地表面」等のカウント数 */
	private int countEtc;

	/** 「データなし」のカウント数 */
	private int countNon;

	/** 
	 * Constructor
	 * @param hasLicense 個別使用ライセンスがあるかどうか true=あり
	 * @param appMediator AppMediator
	 */
	public FGDDem2DldXmlAction(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME + "...");

		// This is only the starting value: actionPerformed can set it to true but never back to
		// false, so a licence found once stays in effect for later runs of this action.
		this.hasLicense = hasLicense;
		this.appMediator = appMediator;
	}

	/* (非 Javadoc)
	 * @see javax.swing.AbstractAction#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {

		//個別使用ライセンス処理
		if (AppOpt.getOptKeyType() == 5 && OptOpt.optionHokkaiJp()) {
			// Each branch of this chain only sets hasLicense to true. The first matching option
			// stops the chain, and if none match, the value from the constructor or an earlier run
			// is kept.
			hasLicense = true;
		} else if (AppOpt.getOptKeyType() == 5 && OptOpt.option_nais21_co_jp()) {
			hasLicense = true;
		} else if (OptOpt.option_kk_grp_jp_20170228()) {
			hasLicense = true;
		} else if (OptOpt.option_kkc_co_jp_20180723()) {
			hasLicense = true;
		} else if (OptOpt.option_kk_grp_jp_20230127()) {
			hasLicense = true;
		} else if (OptOpt.option_hokkai_jp_20181222()) {
			hasLicense = true;
		} else if (OptOpt.option_toa_ct_co_jp_20220215()) {
			hasLicense = true;
		} else if (OptOpt.option_aratani_co_jp_20230601()) {
			hasLicense = true;
		} else if (OptOpt.option_wesco_co_jp_20230721()) {
			hasLicense = true;
		} else if (OptOpt.option_nais21_co_jp_20241219()) {
			hasLicense = true;
		} else if (OptOpt.option_visual_systems_jp_20260319()) {
			hasLicense = true;
		} else if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}

		// Without a licence, the user must accept that the output will be altered (see process5,
		// where every seventh written elevation is replaced). Declining ends the action before the
		// dialog opens.
		if (!hasLicense && !hasLicense &&
				!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、出力の一部を改変します")) {
			return;
		}

		// Progress state is initialised before any dialog is shown, so a cancelled or rejected
		// dialog still leaves it reset.
		super.measureInitialize();

		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built and centred only once; later calls run initialize again on the same
		// instance, so its window and field objects are reused.
		if (fgdDem2DldXmlDialog == null) {
			fgdDem2DldXmlDialog = new FGDDem2DldXmlDialog(MENU_NAME, appMediator);
			fgdDem2DldXmlDialog.initialize();
			fgdDem2DldXmlDialog.pack();
			fgdDem2DldXmlDialog.setLocationToCenter(landFrame);
		} else {
			fgdDem2DldXmlDialog.initialize();
		}

		// The choice is read as soon as setVisible returns, so the code below assumes the dialog
		// blocks until the user closes it.
		fgdDem2DldXmlDialog.setVisible(true);
		if (!fgdDem2DldXmlDialog.isOK()) {
			return;
		}

		appMediator.popReportPanel();

		appMediator.messageToStatusbar(null);

		//バイリニア補間指定ならＤＥＭフォルダモード
		// TIN作成から入るかもしれない 
		File folderDem = null;
		// A DEM folder is needed in bilinear mode, and in TIN mode when TIN files must first be
		// built from DEM files. When existing TIN files are reused, folderDem stays null and
		// processTin0 is never called.
		if (fgdDem2DldXmlDialog.isMethodBilinear() || (fgdDem2DldXmlDialog.isMethodTin() && !fgdDem2DldXmlDialog.isTinExist())) {
			//TIN作成の場合は当該ファイルが無い場合あり
				
			String strFolderDem = fgdDem2DldXmlDialog.getFolderDem();
			if (strFolderDem == null || strFolderDem.length() == 0) {
				appMediator.showWarningDialog("DEMフォルダが指定されていません");
				return;
			}

			// folder指定していれば存在
			folderDem = new File(strFolderDem);
			if (!folderDem.exists()) {
				appMediator.showWarningDialog("フォルダ[" + strFolderDem + "]がありません");
				return;
			}
			if (!folderDem.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + strFolderDem + "]はフォルダではありません");
				return;
			}

			File[] files = folderDem.listFiles();
			if (files == null || files.length == 0) {
				appMediator.showWarningDialog("フォルダ[" + strFolderDem + "]にファイルがありません");
				return;
			}
		}

		//ＴＩＮ作成モードなら
		File folderTin = null;
		// In both TIN modes the TIN folder must exist. It must already hold files only when
		// existing TINs are reused, because in the other case processTin0 writes into it.
		if (fgdDem2DldXmlDialog.isMethodTin()) {
			String strFolderTin = fgdDem2DldXmlDialog.getFolderTin();
			if (strFolderTin == null || strFolderTin.length() == 0) {
				appMediator.showWarningDialog("TINフォルダが指定されていません");
				return;
			}

			// folder指定していれば存在
			folderTin = new File(strFolderTin);
			if (!folderTin.exists()) {
				appMediator.showWarningDialog("フォルダ[" + strFolderTin + "]がありません");
				return;
			}
			if (!folderTin.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + strFolderTin + "]はフォルダではありません");
				return;
			}

			//既存のTINを使う場合はファイルが必要
			if (fgdDem2DldXmlDialog.isTinExist()) {
				File[] filesTin = folderTin.listFiles();
				if (filesTin == null || filesTin.length == 0) {
					appMediator.showWarningDialog("フォルダ[" + strFolderTin + "]にファイルがありません");
					return;
				}
			}
		}

		// The XML output folder is required in every mode, and it is checked last.
		String strFolderXml = fgdDem2DldXmlDialog.getFolderXml();
		if (strFolderXml == null || strFolderXml.length() == 0) {
			appMediator.showWarningDialog("XMLフォルダが指定されていません");
			return;
		}

		File folderXml = new File(strFolderXml);
		if (!folderXml.exists()) {
			appMediator.showWarningDialog("フォルダ[" + strFolderXml + "]がありません");
			return;
		}
		if (!folderXml.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + strFolderXml + "]はフォルダではありません");
			return;
		}

		// All checks that show dialogs run on the calling thread; the long work runs on the worker
		// started by spawn.
		spawn(folderDem, folderTin, folderXml);
	}

	/**
	 * 処理
	 * @param folderDem ＤＥＭフォルダ
	 * @param folderTin ＴＩＮフォルダ
	 * @param folderXml XMLフォルダ
	 */
	private void spawn(final File folderDem, final File folderTin, final File folderXml) {
		// A new plain thread runs each request; actionPerformed returns as soon as it starts.
		Runnable runnable = new Runnable() {
			public void run() {
				process0(folderDem, folderTin, folderXml);
			}
		};

		(new Thread(runnable)).start();
	}

	/**
	 * 処理
	 * @param folderDem ＤＥＭフォルダ
	 * @param folderTin ＴＩＮフォルダ
	 * @param folderXml XMLフォルダ
	 */
	private void process0(File folderDem, File folderTin, File folderXml) {
		LandReport landReport = appMediator.getLandReport();

		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.getLandStatusBar().message(MENU_NAME + "開始...");

		LandFrame landFrame = appMediator.getLandFrame();
		// The cursor is saved so that the finally block can restore it on every exit, including
		// out-of-memory errors.
		Cursor cursorBackup = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			//進捗ダイアログに束縛
			(new MonitorMulti(this, MENU_NAME)).spawn(appMediator.getLandFrame());

			// The progress dialog is bound to this action before the work starts, so it can follow
			// the inherited progress fields that process1 and the methods below update.
			process1(folderDem, folderTin, folderXml);
		} catch (OutOfMemoryError err) {
			//リソース不足の場合はＧＣする
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		} catch (Exception e) {
			// Other exceptions are only printed to the error stream. The finally block still
			// writes the end report and sets the done flag.
			e.printStackTrace();
			return;
		} finally {
			landFrame.setCursor(cursorBackup);
			landReport.report(Reportable.REPORT, MENU_NAME + "終了");
			appMediator.showReportLastRow();

			// The done flag is set in finally, so it is raised on every exit path, including
			// failures and cancellation.
			measureProcessDone = true;
		}
	}

	/**
	 * 処理
	 * @param folderDem ＤＥＭフォルダ
	 * @param folderTin ＴＩＮフォルダ
	 * @param folderXml XMLフォルダ
	 */
	private void process1(File folderDem, File folderTin, File folderXml) {
		// Performance timing covers the whole run, including any TIN building, and is reported at
		// the end.
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();

		//警告エラー用
		CheckInfo checkInfo = new CheckInfo(1000);
		// The CheckInfo, sized for 1000 entries, is filled during the run and is passed on to the
		// mediator afterwards, even when the run was cancelled.
		process2(folderDem, folderTin, folderXml, checkInfo);

		if (measureCanceled) {
			appMediator.showWarningDialog(MENU_NAME, "処理を途中でキャンセルしました");
			landReport.report(Reportable.WARNING, "処理を途中でキャンセルしました");
		}

		// The second check list is cleared and this run's list is set as the first. Its panel is
		// brought up only when the list has entries.
		appMediator.setCheckInfoChecked2(null);
		appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);

		if (checkInfo.size() > 0) {
			appMediator.popCoordListPanelChecked1();
		}

		performance.report(landReport);
	}

	/**
	 * 処理２
	 * @param folderDem ＤＥＭフォルダ
	 * @param folderTin ＴＩＮフォルダ
	 * @param folderXml XMLフォルダ
	 * @param checkInfo 警告エラー用
	 */
	private void process2(
			File folderDem,
			File folderTin,
			File folderXml,
			CheckInfo checkInfo) {
		LandReport landReport = appMediator.getLandReport();
		LandFrame landFrame = appMediator.getLandFrame();

		// The inland-water and sea-water polygons are each triangulated once and shared by all
		// meshes. A null result means that test is skipped for every cell.
		TriPointTile tinInland = readShpFile(true);
		TriPointTile tinSea = readShpFile(false);

		//TIN作成は別ルーチンで先に作成する
		//folderTinを指定したＴＩＮフォルダがある必要
		if (fgdDem2DldXmlDialog.isMethodTin() && !fgdDem2DldXmlDialog.isTinExist()) {
			// TIN files are built before the mesh list is collected, so that
			// getThirdMesh(folderTin) sees the newly written files.
			processTin0(folderDem, folderTin);

			if (measureCanceled) {
				return;
			}
		}

		//三次メッシュの範囲を指定フォルダから特定
		String[] thirdMeshes = null;
		// In bilinear mode the mesh codes come from the DEM file names; otherwise they come from
		// the TIN file names.
		if (fgdDem2DldXmlDialog.isMethodBilinear()) {
			thirdMeshes = getThirdMesh(folderDem);
		} else {
			thirdMeshes = getThirdMesh(folderTin);
		}
		if (thirdMeshes == null) {
			return;
		}

		if (measureCanceled) {
			return;
		}

		// Zero tells process5 to take the start number from the dialog for the first file it
		// writes.
		featureIDNumber = 0;
		//進捗監視
		measureString1 = null;
		// A total of 1 with current 0 marks the progress as idle between meshes; process3 replaces
		// these with the per-cell counts.
		measureCountAll = 1;
		measureCountCurrent = 0;

		// Meshes are handled in the sorted order from getThirdMesh, and a cancel is checked only
		// between meshes, so the current mesh always finishes.
		for (int i = 0; i < thirdMeshes.length; ++i) {
			measureString0 = (i + 1) + "/" + thirdMeshes.length + " " + thirdMeshes[i];

			process3(thirdMeshes[i], folderDem, folderTin,
					tinInland, tinSea, folderXml, checkInfo);

			if (measureCanceled) {
				return;
			}
		}
	}

	/**
	 * 処理３
	 * @param thirdMesh １個の三次メッシュ
	 * @param folderDem ＤＥＭフォルダ
	 * @param folderTin ＴＩＮフォルダ
	 * @param tinInland 内水面TIN
	 * @param tinSea 海面TIN
	 * @param folderXml XMLフォルダ
	 * @param checkInfo 警告エラー用
	 */
	private void process3(
			String thirdMesh,
			File folderDem,
			File folderTin,
			TriPointTile tinInland,
			TriPointTile tinSea,
			File folderXml,
			CheckInfo checkInfo) {
		LandReport landReport = appMediator.getLandReport();

		// The mesh code gives the latitude/longitude box in degrees. An unreadable code skips only
		// this mesh.
		BLMesh blMesh = BLMesh.createMesh(thirdMesh);
		if (blMesh == null) {
			ErrorLog.println("FGDDem2DldXmlAction::process3 null BLMesh thirdMesh=" + thirdMesh);
			return;
		}

		double min_b = blMesh.getMinB();
		double min_l = blMesh.getMinL();
		double max_b = blMesh.getMaxB();
		double max_l = blMesh.getMaxL();

		// The four corners of the box are projected into the chosen plane rectangular coordinate
		// system, and rect2d becomes their bounding box. A corner that fails to convert is left
		// out.
		int systemNumber = fgdDem2DldXmlDialog.getSystemNumber();
		Rect2d rect2d = new Rect2d();
		if (BL2XY.calcXYDegree(min_l, min_b, systemNumber)) {
			rect2d.expand(BL2XY.coordinateX, BL2XY.coordinateY);
		}
		if (BL2XY.calcXYDegree(min_l, max_b, systemNumber)) {
			rect2d.expand(BL2XY.coordinateX, BL2XY.coordinateY);
		}
		if (BL2XY.calcXYDegree(max_l, max_b, systemNumber)) {
			rect2d.expand(BL2XY.coordinateX, BL2XY.coordinateY);
		}
		if (BL2XY.calcXYDegree(max_l, min_b, systemNumber)) {
			rect2d.expand(BL2XY.coordinateX, BL2XY.coordinateY);
		}

		// The box is widened by ten grid pitches on each side, so that sheets just outside the
		// mesh also supply points for interpolation near its edge. For example, pitch 5.0 gives a
		// margin of 50.0.
		double pitch = fgdDem2DldXmlDialog.getPitch();
		double expandX = pitch * OFFSET_RATIO;
		double expandY = pitch * OFFSET_RATIO;

		ArrayList<String> nameList = new ArrayList<String>(10);
		ArrayList<Rect2d> rect2dList = new ArrayList<Rect2d>(10);
		// Every level-2500 sheet that overlaps the widened box is listed by name and rectangle. If
		// none are found, this mesh produces no file.
		if (SheetUtil.calcSheetRect(
				systemNumber,
				MAP_LEVEL, false, false,
				rect2d.minX - expandX,
				rect2d.minY - expandY,
				rect2d.maxX + expandX,
				rect2d.maxY + expandY,
				nameList, rect2dList, landReport) == 0) {
			ErrorLog.println("FGDDem2DldXmlAction::readTinFile0 fail nameList " + rect2d);
			return;
		}
		// strNames[i] and rect2ds[i] stay paired by index; createRectGrid relies on this.
		Object[] objsName = nameList.toArray();
		String[] strNames = new String[objsName.length];
		System.arraycopy(objsName, 0, strNames, 0, objsName.length);

		Object[] objsRect2d = rect2dList.toArray();
		Rect2d[] rect2ds = new Rect2d[objsRect2d.length];
		System.arraycopy(objsRect2d, 0, rect2ds, 0, objsRect2d.length);

		RectGridXY rectGridXY = null;
		TriPointTile triPointTile = null;

		//Bilinear法ならRectGridXYをつくる
		if (fgdDem2DldXmlDialog.isMethodBilinear()) {
			rectGridXY = createRectGrid(strNames, rect2ds, folderDem);
			if (rectGridXY == null) {
				Chk.wrt("FGDDem2DldXmlAction::process3 null rectGridXY");
				return;
			}
		} else {
			//ＴＩＮ読み込み
			triPointTile = readTinFile0(strNames, folderTin);
			if (triPointTile == null) {
				Chk.wrt("FGDDem2DldXmlAction::process3 null triPointTile");
				return;
			}
		}

		if (measureCanceled) {
			return;
		}

		// 格子の個数 225*150 225=Lの個数 150=Bの個数
		double[][] aryAltis = new double[NUMBER_L][];
		for (int i = 0; i < aryAltis.length; ++i) {
			aryAltis[i] = new double[NUMBER_B];
		}

		//属性 初期値false
		boolean[][] aryIgnore = new boolean[NUMBER_L][];
		for (int i = 0; i < aryIgnore.length; ++i) {
			aryIgnore[i] = new boolean[NUMBER_B];
		}

		boolean[][] aryInland = new boolean[NUMBER_L][];
		for (int i = 0; i < aryInland.length; ++i) {
			aryInland[i] = new boolean[NUMBER_B];
		}

		boolean[][] arySea = new boolean[NUMBER_L][];
		for (int i = 0; i < arySea.length; ++i) {
			arySea[i] = new boolean[NUMBER_B];
		}

		// The two fallback options apply only in bilinear mode. methodOne is the search radius
		// passed to getAltitudeNear, and it is 0 when that option is off.
		boolean isMethodThree = fgdDem2DldXmlDialog.isMethodThree();
		boolean isMethodOne = fgdDem2DldXmlDialog.isMethodOne();
		double methodOne = (isMethodOne) ? fgdDem2DldXmlDialog.getMethodOne() : 0;

		// strWaters is a one-slot holder passed to getAltitudeNear; this method does not read it
		// afterwards.
		String[] strWaters = new String[1];
		Point3d point3d = new Point3d();
		int countValid = 0;
		int countByThree = 0;
		int countByOne = 0;

		//進捗監視
		measureString1 = thirdMesh + " 標高値取得";
		// The total is 225 × 150 = 33750 cells, and the count below rises by one per cell.
		measureCountAll = NUMBER_L * NUMBER_B;
		measureCountCurrent = 0;

		//Bの降順（北から南）
		for (int bb = 0; bb < NUMBER_B; ++bb) {
			// Cell centres lie half a step inside the cells. For bb = 0 the centre is 0.5 step
			// south of max_b, and for bb = 149 it is 149.5 steps south, so the 150 rows span 150 ×
			// 0.2 = 30 seconds of latitude.
			double center_b = max_b
					- DEGREE_STEP * (bb)
					- DEGREE_STEP * 0.5;

			//Lの昇順
			for (int ll = 0; ll < NUMBER_L; ++ll) {
				++measureCountCurrent;

				// Columns run from west to east: ll = 0 is 0.5 step east of min_l, and the 225
				// columns span 225 × 0.2 = 45 seconds of longitude.
				double center_l = min_l
						+ DEGREE_STEP * (ll)
						+ DEGREE_STEP * 0.5;

				//標高なしを初期値とする
				aryAltis[ll][bb] = UNDEF_ALTI;

				// When projection fails, the cell keeps UNDEF_ALTI and also skips the inland and
				// sea tests.
				if (!BL2XY.calcXYDegree(center_l, center_b, systemNumber)) {

					//基準点が求まらないことはあり得ないがとりあえず除外
					//TINの範囲外で標高値はセットしない
					continue;
				}

				// point3d is reused for every cell: x and y are set here, and a successful lookup
				// writes the elevation into z.
				point3d.x = BL2XY.coordinateX;
				point3d.y = BL2XY.coordinateY;

				if (rectGridXY != null) {
					double[] aryValues = null; //未使用

					//格子点から地点の標高値を得る
					boolean isOK = rectGridXY.getAltitude(point3d, false, aryValues);
					boolean isMethod3 = false;
					if (!isOK && isMethodThree) {
						isOK = rectGridXY.getAltitude(point3d, true, aryValues);
						if (isOK) {
							++countByThree;
							isMethod3 = true;
						}
					}

					boolean isMethod1 = false;
					if (!isOK && isMethodOne) {
						if (rectGridXY.getAltitudeNear(point3d, methodOne, strWaters) != -1) {
							isOK = true;
							++countByOne;
							isMethod1 = true;
						}
					}

					// The cell gets the looked-up elevation. The attributes of the surrounding DEM
					// points then decide whether it is still written as data.
					if (isOK) {
						aryAltis[ll][bb] = point3d.z;

						++countValid;

						String[] strings = rectGridXY.getAttribute(point3d.x, point3d.y);
						if (strings != null) {
							//通常方法
							if (!isMethod3 && !isMethod1) {
								// With normal interpolation, one missing (-8888) or no-data
								// (-9999) attribute is enough to mark the cell ignored.
								for (int i = 0; i < strings.length; ++i) {
									if (strings[i] != null
											&& (strings[i].compareTo(CSV_FIFTH_CODE_9999) == 0
											|| strings[i].compareTo(CSV_FIFTH_CODE_8888) == 0)) {
										aryIgnore[ll][bb] = true;
									}
								}
							} else {
								// For fallback results, attributes are counted instead of rejected
								// outright; points without an attribute are not counted at all.
								int countValidPlace = 0;
								int countNonValidPlace = 0;
								//属性のない点は数えない
								for (int i = 0; i < strings.length; ++i) {
									if (strings[i] == null) {
										continue;
									}

									boolean bSkip = strings[i].compareTo(CSV_FIFTH_CODE_9999) == 0
											|| strings[i].compareTo(CSV_FIFTH_CODE_8888) == 0;

									if (!bSkip) {
										++countValidPlace;
									} else {
										++countNonValidPlace;
									}
								}

								//3点方法と4隅方法とは別に処理する
								if (isMethod1) {
									//有効な点がなければ水域とする
									if (countValidPlace < 1) {
										Chk.wrt("FGDDem2DldXmlAction::process3 isInWater A"
												+ " byMethodOne"
												+ " countWater=" + countNonValidPlace
												+ " countLand=" + countValidPlace
												+ " bb=" + bb
												+ " ll=" + ll);
										aryIgnore[ll][bb] = true;
									}
								} else {
									//3点方法の場合の水域

									if (countNonValidPlace > 0
											&& countValidPlace < 3) {
										Chk.wrt("FGDDem2DldXmlAction::process3"
												+ "isInWater B"
												+ " byMethodThree"
												+ " countWater=" + countNonValidPlace
												+ " countLand=" + countValidPlace
												+ " bb=" + bb
												+ " ll=" + ll);
										aryIgnore[ll][bb] = true;
									}
								}
							}
						}

					}
				} else {
					//TIN法ならTINから標高値を得る
					boolean isOK = triPointTile.getElevationOnTin(point3d);
					if (isOK) {
						aryAltis[ll][bb] = point3d.z;
						++countValid;
					}
				}

				//海面か内水面か 半径指定はない
				//格子中心が含まれるかどうか
				if (tinInland != null && tinInland.isInTriangle(point3d.x, point3d.y)) {
					aryInland[ll][bb] = true;

				}

				if (tinSea != null && tinSea.isInTriangle(point3d.x, point3d.y)) {
					arySea[ll][bb] = true;

				}
			}
		}

		// A mesh with no elevation at all writes no file and does not use up a feature ID number.
		if (countValid == 0) {
			Chk.wrt("FGDDem2DldXmlAction::process3 zero countOK"
					+ " thirdMesh=[" + thirdMesh + "]");
			return;
		}

		if (measureCanceled) {
			return;
		}

		if (isMethodThree) {
			landReport.report(Reportable.REPORT, "「3点での計算も併用」による点数=" + countByThree);
		}
		if (isMethodOne) {
			landReport.report(Reportable.REPORT, "「4隅の有効な点も併用」による点数=" + countByOne + " 半径=" + methodOne);
		}

		process4(thirdMesh,
				min_b, min_l,
				max_b, max_l,
				aryAltis, aryIgnore, aryInland, arySea, folderXml, checkInfo);
	}

	/**
	 * 処理４
	 * @param thirdMesh １個の三次メッシュ
	 * @param min_b min_b
	 * @param min_l min_l
	 * @param max_b max_b
	 * @param max_l max_l
	 * @param aryAltis 標高値
	 * @param aryIgnore 欠測や水面を無視する場合
	 * @param aryInland 内水面
	 * @param arySea 海面
	 * @param folderXml XMLフォルダ
	 * @param checkInfo 警告エラー用
	 */
	private void process4(String thirdMesh,
			double min_b, double min_l,
			double max_b, double max_l,
			double[][] aryAltis,
			boolean[][] aryIgnore,
			boolean[][] aryInland,
			boolean[][] arySea,
			File folderXml,
			CheckInfo checkInfo) {
		LandReport landReport = appMediator.getLandReport();

		String strType = fgdDem2DldXmlDialog.getTypeName();
		String strDate = fgdDem2DldXmlDialog.getDeliverDate();

		// The name is built from the first eight characters of the mesh code. For example,
		// "53394611" gives "FG-JPS-5339-46-11-<type>-<date>.xml". A shorter code throws an
		// exception, which ends the run in process0.
		String fileName = "FG-JPS-" + thirdMesh.substring(0, 4) + "-"
				+ thirdMesh.substring(4, 6) + "-" + thirdMesh.substring(6, 8)
				+ "-" + strType + "-" + strDate + ".xml";

		File fileXml = new File(folderXml, fileName);

		String encoding;
		// The dialog's choice sets both the writer's charset here and the XML declaration in
		// process5; Windows-31J is declared there as Shift_JIS.
		if (fgdDem2DldXmlDialog.isEncodingUTF8()) {
			encoding = ENCODING_UTF8;
		} else {
			encoding = ENCODING_WINDOWS_31J;
		}

		//統計量
		countEtc = 0;
		countNon = 0;

		try {
			// An existing file with the same name is overwritten.
			FileOutputStream fos = new FileOutputStream(fileXml);
			DataOutputStream dos = new DataOutputStream(fos);
			OutputStreamWriter osw = new OutputStreamWriter(dos, encoding);
			PrintWriter writer = new PrintWriter(osw);

			process5(thirdMesh,
					min_b, min_l,
					max_b, max_l,
					aryAltis, aryIgnore, aryInland, arySea, writer, checkInfo);

			// Closing flushes the PrintWriter. PrintWriter does not throw IOException on writes,
			// so the IOException branch is reached from stream set-up, such as an unsupported
			// encoding name.
			writer.close();

			//点の種別に応じて報告を切り替える
			if (fgdDem2DldXmlDialog.isPointKindEtc()) {
				landReport.report(Reportable.GOODNEWS,
						fileXml.getAbsolutePath() + " 保存しました　「その他」の数=" + countEtc + " 「データなし」の数=" + countNon + " 合計=" + (countEtc + countNon));
			} else {
				landReport.report(Reportable.GOODNEWS,
						fileXml.getAbsolutePath() + " 保存しました　「地表面」の数=" + countEtc + " 「データなし」の数=" + countNon + " 合計=" + (countEtc + countNon));
			}
		} catch (FileNotFoundException e) {
			landReport.report(Reportable.WARNING,
					"ファイル" + fileXml.getAbsolutePath() + "を開くことができません");
		} catch (IOException e) {
			landReport.report(Reportable.WARNING,
					"ファイル" + fileXml.getAbsolutePath() + "の書き出しで何らかの問題が発生しました");
		}
	}

	/**
	 * 処理５
	 * @param thirdMesh １個の三次メッシュ
	 * @param min_b min_b
	 * @param min_l min_l
	 * @param max_b max_b
	 * @param max_l max_l
	 * @param aryAltis 標高値
	 * @param aryIgnore 欠測や水面を無視する場合
	 * @param aryInland 内水面
	 * @param arySea 海面
	 * @param writer PrintWriter
	 * @param checkInfo 警告エラー用
	 */
	private void process5(String thirdMesh,
			double min_b, double min_l,
			double max_b, double max_l,
			double[][] aryAltis,
			boolean[][] aryIgnore,
			boolean[][] aryInland,
			boolean[][] arySea,
			PrintWriter writer,
			CheckInfo checkInfo) {
		String strDate = fgdDem2DldXmlDialog.getDeliverDate();

		String[] stringGIs = fgdDem2DldXmlDialog.getStringGI();
		String strFundamentalMetaData = fgdDem2DldXmlDialog.getFundamentalMetaData();
		String strCreatedDate = fgdDem2DldXmlDialog.getCreateDate();
		String strCitationDate = fgdDem2DldXmlDialog.getCitationDate();
		String strFeatureIDPre = fgdDem2DldXmlDialog.getFeatureIDPre();

		//IDは三次メッシュか連番か
		if (featureIDNumber == 0) {
			featureIDNumber = fgdDem2DldXmlDialog.getFeatureIDStart();
		} else {
			++featureIDNumber;
		}

		// For example, prefix "A" with mesh "53394611" gives the ID "A-53394611"; with numbering
		// it would be "A-100".
		String strFeatureIDNo = (fgdDem2DldXmlDialog.isThirdMeshID()) ? thirdMesh
				: Integer.toString(featureIDNumber);

		String strFeatureID = strFeatureIDPre + "-" + strFeatureIDNo;

		//CRSは指定の測地系から決める
		String strJdgMeta = SpacialRef.getJdgXxxx(fgdDem2DldXmlDialog.getJgdYearXxxx());

		if (fgdDem2DldXmlDialog.isEncodingUTF8()) {
			writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		} else {
			writer.println("<?xml version=\"1.0\" encoding=\"Shift_JIS\"?>");
		}
		// stringGIs must hold at least five entries: the schema location, the jps namespace, the
		// default namespace, the version and the time stamp.
		writer.println("<GI xsi:schemaLocation=\"" + stringGIs[0] + "\"");
		writer.println("\txmlns:jps=\"" + stringGIs[1] + "\"");
		writer.println("\txmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
		writer.println("\txmlns:xlink=\"http://www.w3.org/1999/xlink\"");
		writer.println("\txmlns=\"" + stringGIs[2] + "\"");
		writer.println("\tversion=\"" + stringGIs[3] + "\"");
		writer.println("\ttimeStamp=\"" + stringGIs[4] + "\">");

		writer.println("<exchangeMetadata>");
		writer.println("\t<jps:datasetCitation>");
		writer.println("\t\t<jps:title>基盤地図情報ダウンロードデータ (JPGIS版)</jps:title>");
		writer.println("\t\t<jps:date>");
		writer.println("\t\t\t<jps:date>" + strCreatedDate + "</jps:date>");
		writer.println("\t\t\t<jps:dateType>001</jps:dateType>");
		writer.println("\t\t</jps:date>");
		writer.println("\t</jps:datasetCitation>");
		writer.println("\t<jps:metadataCitation>");
		writer.println("\t\t<jps:title>基盤地図情報メタデータ ID=fmdid:" + strFundamentalMetaData + "</jps:title>");
		writer.println("\t\t<jps:date>");
		writer.println("\t\t\t<jps:date>" + strCitationDate + "</jps:date>");
		writer.println("\t\t\t<jps:dateType>001</jps:dateType>");
		writer.println("\t\t</jps:date>");
		writer.println("\t</jps:metadataCitation>");
		writer.println("\t<jps:encodingRule>");
		writer.println("\t\t<jps:encodingRuleCitation>");
		writer.println("\t\t\t<jps:title>JPGIS 附属書8 XMLに基づく符号化規則</jps:title>");
		writer.println("\t\t\t<jps:date>");
		writer.println("\t\t\t\t<jps:date>2008-03-31</jps:date>");
		writer.println("\t\t\t\t<jps:dateType>001</jps:dateType>");
		writer.println("\t\t\t</jps:date>");
		writer.println("\t\t</jps:encodingRuleCitation>");
		writer.println("\t\t<jps:toolName />");
		writer.println("\t\t<jps:toolVersion />");
		writer.println("\t</jps:encodingRule>");
		writer.println("</exchangeMetadata>");

		writer.println("<dataset>");
		// One DEM element per file: its uuid and fid share the feature ID built above.
		writer.println("<DEM id=\"DEM001\" uuid=\"fgoid:" + strFeatureID + "\">");
		writer.println("<fid>fgoid:" + strFeatureID + "</fid>");

		writer.println("<lfSpanFr>");
		writer.println("<jps:position>");
		// The delivery date from the dialog is converted with JPGISUtil.toDate8601 and used for
		// both the life-span start and devDate.
		writer.println("<jps:date8601>" + JPGISUtil.toDate8601(strDate) + "</jps:date8601>");
		writer.println("</jps:position>");
		writer.println("</lfSpanFr>");

		writer.println("<lfSpanTo>");
		writer.println("<jps:position>");
		writer.println("<jps:date8601>2999-12-31</jps:date8601>");
		writer.println("</jps:position>");
		writer.println("</lfSpanTo>");

		writer.println("<devDate>");
		writer.println("<jps:position>");
		writer.println("<jps:date8601>" + JPGISUtil.toDate8601(strDate) + "</jps:date8601>");
		writer.println("</jps:position>");
		writer.println("</devDate>");

		// 0 is this class's "unknown" value for code lists.
		writer.println("<orgGILvl>" + NUMBER_UNDEF + "</orgGILvl>");
		writer.println("<orgMDId>" + fgdDem2DldXmlDialog.getOrgMDId() + "</orgMDId>");

		writer.println("<type>5mメッシュ（標高）</type>");
		writer.println("<mesh>" + thirdMesh + "</mesh>");

		//ＥＸは系のデータ範囲を超えていてもそのまま出力
		writer.println("<coverage>");
		writer.println("<jps:domainExtent>");
		writer.println("<jps:geographicElement>");
		writer.println("<jps:EX_GeographicBoundingBox>");
		// The bounding box is written in degrees, straight from the mesh code, even where the mesh
		// lies beyond the coordinate system's range.
		writer.println("<jps:westBoundLongitude>" + min_l + "</jps:westBoundLongitude>");
		writer.println("<jps:eastBoundLongitude>" + max_l + "</jps:eastBoundLongitude>");
		writer.println("<jps:southBoundLatitude>" + min_b + "</jps:southBoundLatitude>");
		writer.println("<jps:northBoundLatitude>" + max_b + "</jps:northBoundLatitude>");
		writer.println("</jps:EX_GeographicBoundingBox>");
		writer.println("</jps:geographicElement>");
		writer.println("</jps:domainExtent>");
		writer.println("<jps:rangeType>");
		writer.println("<jps:typeName>標高値</jps:typeName>");
		writer.println("<jps:memberType>");
		writer.println("<jps:typeName>DEM構成点</jps:typeName>");
		writer.println("</jps:memberType>");
		writer.println("</jps:rangeType>");
		writer.println("<jps:commonPointRule>average</jps:commonPointRule>");
		writer.println("<jps:CRS uuidref=\"fguuid:" + strJdgMeta + ".bl\"/>");
		writer.println("<jps:valueAssignment>");
		writer.println("<jps:CV_GridValuesMatrix>");
		writer.println("<jps:dimension>2</jps:dimension>");
		writer.println("<jps:axisNames>x y</jps:axisNames>");
		writer.println("<jps:extent>");
		writer.println("<jps:low>");
		writer.println("<jps:coordValues>0 0</jps:coordValues>");
		writer.println("</jps:low>");
		writer.println("<jps:high>");
		// The grid extent is written as indices: 0 0 up to 224 149, matching NUMBER_L by NUMBER_B.
		writer.println("<jps:coordValues>" + (NUMBER_L - 1) + " " + (NUMBER_B - 1) + "</jps:coordValues>");
		writer.println("</jps:high>");
		writer.println("</jps:extent>");

		// This label is used only for cells that are neither inland nor sea.
		boolean isPointKindXXX = fgdDem2DldXmlDialog.isPointKindEtc();
		String strType = (isPointKindXXX) ? "その他" : "地表面";

		//有効な標高値の最初と最後の位置を求める
		int firstY = -1;
		int firstX = -1;
		int lastY = -1;
		int lastX = -1;
		for (int j = 0; j < NUMBER_B; ++j) {
			for (int i = 0; i < NUMBER_L; ++i) {
				if (aryAltis[i][j] > UNDEF_ALTI) {
					if (firstX == -1) {
						firstX = i;
						firstY = j;
					}
					lastX = i;
					lastY = j;
				}
			}
		}

		// Only the cells from the first to the last valued cell, inclusive, are written. Empty
		// cells between them become no-data entries; cells before the first are left out and
		// located by startSequence. For example, a first value at (3, 0) gives "3 0".
		boolean flagFirst = false;
		boolean flagLast = false;
		//Lはxで横に回る
		for (int j = 0; j < NUMBER_B; ++j) {
			for (int i = 0; i < NUMBER_L; ++i) {
				if (i == firstX && j == firstY) {
					flagFirst = true;
				}

				if (flagFirst) {
					writer.println("<jps:values>");
					writer.println("<jps:memberValue>");

					// A cell is written as data only if it has an elevation and was not ignored.
					// Missing, no-data and water-excluded cells all fall into the no-data branch.
					if (aryAltis[i][j] > UNDEF_ALTI && !aryIgnore[i][j]) {
						//内水面・海面
						if (aryInland[i][j]) {
							writer.println("<type>内水面</type>");
						} else if (arySea[i][j]) {
							writer.println("<type>海水面</type>");
						} else {
							writer.println("<type>" + strType + "</type>");
						}

						//ライセンスがない場合は一部の標高値を改変する
						if (!hasLicense && countEtc % 7 == 1) {
							writer.println("<alti>" + Fmt.fmt(-888.0, 2) + "</alti>");
						} else {
							writer.println("<alti>" + Fmt.fmt(aryAltis[i][j], 2) + "</alti>");
						}

						++countEtc;
					} else {
						//欠測と水面排除とデータなしは、データなしとする
						writer.println("<type>データなし</type>");
						writer.println("<alti>-9999.</alti>");

						++countNon;

					}
					writer.println("</jps:memberValue>");
					writer.println("</jps:values>");
				}

				// After the last valued cell, both loops stop, so trailing empty cells are not
				// written.
				if (i == lastX && j == lastY) {
					flagLast = true;
					break;
				}
			}

			if (flagLast) {
				break;
			}
		}

		//全体の走査優先順位型
		writer.println("<jps:sequencingRule>");
		writer.println("<jps:type>linear</jps:type>");
		writer.println("<jps:scanDirection>+x -y</jps:scanDirection>");
		writer.println("</jps:sequencingRule>");

		//スタート順
		writer.println("<jps:startSequence>");
		writer.println("<jps:coordValues>" + firstX + " " + firstY + "</jps:coordValues>");
		writer.println("</jps:startSequence>");

		writer.println("</jps:CV_GridValuesMatrix>");
		writer.println("</jps:valueAssignment>");
		writer.println("</coverage>");

		writer.println("</DEM>");
		writer.println("</dataset>");

		writer.println("</GI>");
		writer.println("");
	}

	/**
	 * 三次メッシュの範囲を指定フォルダから特定
	 * @param folderDem 対象フォルダ
	 * @return thirdMeshes 三次メッシュコード
	 */
	private String[] getThirdMesh(File folderDem) {
		LandReport landReport = appMediator.getLandReport();
		int systemNumber = fgdDem2DldXmlDialog.getSystemNumber();

		// Only regular .txt files are used; their names must be level-2500 sheet names, with an
		// optional "_" suffix.
		File[] files = folderDem.listFiles();
		if (files == null || files.length == 0) {
			appMediator.showWarningDialog(MENU_NAME,
					folderDem.getAbsolutePath() + "にはファイルがありません");
			return null;
		}

		double pitch = fgdDem2DldXmlDialog.getPitch();

		HashSet<String> setThirdMesh = new HashSet<String>();

		//進捗監視
		measureString0 = "3次メッシュの特定";
		measureCountAll = files.length;

		for (int i = 0; i < files.length; ++i) {
			measureCountCurrent = i;

			if (!files[i].isFile()) {
				//ディレクトリ
				continue;
			}

			if (!StringUtil.isSameExtension(files[i].getName(), ".txt")) {
				//拡張子
				continue;
			}

			//各種マークを除去 W195654_0.txt
			String strTemp = StringUtil.getBodyName(files[i].getName());
			//行番号除去
			int index0 = strTemp.indexOf("_");
			if (index0 > 0) {
				strTemp = strTemp.substring(0, index0);
			}

			//ファイル名から当該範囲を特定
			Rect2d rect2d = SheetUtil.getSheetRect(strTemp, MAP_LEVEL);
			if (rect2d == null) {
				landReport.report(Reportable.WARNING,
						"ファイル名[" + files[i] + "から図郭が特定できません");
				continue;
			}

			//指定の格子幅で範囲内に格子点を作って、その点の三次メッシュを収集
			for (int y = 0;; ++y) {
				double preY = rect2d.minY + pitch * y;
				if (preY > rect2d.maxY) {
					break;
				}

				for (int x = 0;; ++x) {
					double preX = rect2d.minX + pitch * x;
					if (preX > rect2d.maxX) {
						break;
					}

					String thirdMesh = FGDConvertAction.getThirdMeshPoint(preX, preY, systemNumber);
					if (thirdMesh != null) {
						setThirdMesh.add(thirdMesh);
					}
				}
			}
		}

		if (setThirdMesh.isEmpty()) {
			appMediator.showWarningDialog(MENU_NAME,
					folderDem.getAbsolutePath() + "のファイル名から3次メッシュの範囲が取得できませんでした");

			return null;
		}

		// The codes are sorted as strings, which matches numeric order for codes of equal length.
		Object[] objs = setThirdMesh.toArray();
		Arrays.sort(objs);

		String[] thirdMeshes = new String[objs.length];
		System.arraycopy(objs, 0, thirdMeshes, 0, objs.length);

		return thirdMeshes;
	}

	/*
	 * ＴＩＮ作成モード
	 */

	/**
	 * 処理０
	 * @param folderDem ＤＥＭフォルダ
	 * @param folderTin ＴＩＮフォルダ
	 */
	private void processTin0(File folderDem, File folderTin) {
		if (folderDem == null) {
			ErrorLog.println("FGDDem2DldXmlAction::processTin0 null folderDem");
			return;
		}

		LandReport landReport = appMediator.getLandReport();

		// Every entry in the folder is passed on; getSheetRect rejects the ones that are not .txt
		// sheets. actionPerformed has already checked that the listing is not empty.
		File[] demFiles = folderDem.listFiles();

		//進捗監視
		for (int i = 0; i < demFiles.length; ++i) {
			measureString0 = "TIN作成 " + (i + 1) + "/" + demFiles.length
					+ " " + demFiles[i].getName();

			// The whole file list is passed along, so points from neighbouring sheets inside the
			// widened box are included in this sheet's TIN.
			processTin1(demFiles[i], demFiles, folderTin);

			if (measureCanceled) {
				break;
			}
		}
	}

	/**
	 * ＴＩＮ作成処理１
	 * @param file １ファイル
	 * @param demFiles ＤＥＭファイル群
	 * @param folderTin ＴＩＮフォルダ
	 */
	private void processTin1(File file, File[] demFiles, File folderTin) {
		LandReport landReport = appMediator.getLandReport();

		//ファイル名から当該範囲を特定 ＴＩＮ範囲はＤＥＭ範囲
		Rect2d rect2d = getSheetRect(file);
		if (rect2d == null) {
			return;
		}

		// The search box is widened by ten pitches so that triangles reach past the sheet edge;
		// saveTinFile then writes only the unwidened sheet.
		double pitch = fgdDem2DldXmlDialog.getPitch();
		double expandX = pitch * OFFSET_RATIO;
		double expandY = pitch * OFFSET_RATIO;

		//ＤＥＭファイルを処理
		Point3s[] points = readDemFile0(demFiles,
				new Rect2d(
						rect2d.minX - expandX,
						rect2d.minY - expandY,
						rect2d.maxX + expandX,
						rect2d.maxY + expandY));
		if (points == null) {
			return;
		}

		if (measureCanceled) {
			return;
		}

		//ＴＩＮのファイル名
		String strTemp = StringUtil.getBodyName(file.getName());
		//行番号除去
		int index0 = strTemp.indexOf("_");
		if (index0 > 0) {
			strTemp = strTemp.substring(0, index0);
		}

		//ＴＩＮ保存
		saveTinFile(points, rect2d, strTemp, folderTin);
	}

	/**
	 * ＤＥＭファイルを処理
	 * 同じファイルの２重読みはあり得る
	 * @param demFiles ＤＥＭファイル群
	 * @param rect2d 当該矩形
	 * @return points ＤＥＭファイル点列
	 */
	private Point3s[] readDemFile0(File[] demFiles, Rect2d rect2d) {
		// Points are gathered from every DEM file whose sheet overlaps the box. A point found in
		// more than one file is added once for each file.
		ArrayList<Point3s> pointList = new ArrayList<Point3s>(100000);

		for (int i = 0; i < demFiles.length; ++i) {
			Rect2d rect2dDem = getSheetRect(demFiles[i]);
			if (rect2dDem == null) {
				continue;
			}

			if (!rect2d.isIntersect(rect2dDem)) {
				continue;
			}

			readDemFile1(demFiles[i], rect2d, pointList);

			if (measureCanceled) {
				return null;
			}
		}

		// Null stands for "no points", so callers never receive an empty array.
		if (pointList.isEmpty()) {
			return null;
		}

		Object[] objs = pointList.toArray();
		Point3s[] points = new Point3s[objs.length];
		System.arraycopy(objs, 0, points, 0, objs.length);

		return points;
	}

	/**
	 * １個のＤＥＭファイルを処理
	 * 同じファイルの２重読みはあり得る
	 * @param file １ファイル
	 * @param rect2d 当該矩形
	 * @param pointList ＤＥＭファイル点列
	 */
	private void readDemFile1(File file, Rect2d rect2d, ArrayList<Point3s> pointList) {
		LandReport landReport = appMediator.getLandReport();

		// Exactly one format is expected. Columns: XYZ uses 0, 1 and 2; NXYZ and NXYZA skip column
		// 0 and use 1, 2 and 3; NXYZA also reads column 4 as attribute 1.
		boolean isTypeXYZ = fgdDem2DldXmlDialog.isDemFormatXYZ();
		boolean isTypeNXYZ = fgdDem2DldXmlDialog.isDemFormatNXYZ();
		boolean isTypeNXYZA = fgdDem2DldXmlDialog.isDemFormatNXYZA();

		//進捗監視
		measureString1 = " リード " + file.getAbsolutePath();
		measureCountAll = file.length();
		measureCountCurrent = 0;

		try {
			FileReader reader = new FileReader(file);
			BufferedReader br = new BufferedReader(reader);

			String strLine;
			//1行ごとに読み込む
			while ((strLine = br.readLine()) != null) {
				//改行もカウントするために＋2する
				measureCountCurrent += strLine.length() + 2;
				//ＣＳＶで解釈
				ArrayList<String> strList = StringUtil.parseComma(strLine);
				int countByLine = strList.size();

				if (isTypeXYZ) {
					//区切り文字数がＸＹＺかＮＸＹＺかＮＸＹＺＡか
					if (countByLine >= 3) {
						String strX = strList.get(0);
						String strY = strList.get(1);

						double coordX = StringUtil.parseDouble(strX);
						double coordY = StringUtil.parseDouble(strY);
						// The coordinates are tested against the box before the height is parsed,
						// so points outside it are dropped.
						if (rect2d.isInside(coordX, coordY)) {
							double height = StringUtil.parseDouble(strList.get(2));

							pointList.add(new Point3s(coordX, coordY, height, null));
						}
					}
				} else if (isTypeNXYZ) {
					if (countByLine >= 4) {
						String strX = strList.get(1);
						String strY = strList.get(2);

						double coordX = StringUtil.parseDouble(strX);
						double coordY = StringUtil.parseDouble(strY);
						if (rect2d.isInside(coordX, coordY)) {
							double height = StringUtil.parseDouble(strList.get(3));

							pointList.add(new Point3s(coordX, coordY, height, null));
						}
					}
				} else if (isTypeNXYZA) {
					//属性情報1があれば

					if (countByLine >= 5) {
						String strX = strList.get(1);
						String strY = strList.get(2);

						double coordX = StringUtil.parseDouble(strX);
						double coordY = StringUtil.parseDouble(strY);
						if (rect2d.isInside(coordX, coordY)) {
							double height = StringUtil.parseDouble(strList.get(3));

							//属性情報1 0,1はそのまま -8888=欠測 -9999=データなし
							String strFifth = strList.get(4);
							// Codes 0 and 1 keep the height. -8888 and -9999 set the height to
							// -999.0 but keep the code, and the code is what createRectGrid and
							// process3 use to reject cells. Any other code, or an empty one, is
							// logged and kept unchanged.
							if (strFifth != null && strFifth.length() > 0) {
								if (strFifth.compareTo(CSV_FIFTH_CODE_0) == 0
										|| strFifth.compareTo(CSV_FIFTH_CODE_1) == 0) {
									//標高値はそのまま
								} else if (strFifth.compareTo(CSV_FIFTH_CODE_8888) == 0
										|| strFifth.compareTo(CSV_FIFTH_CODE_9999) == 0) {
									height = -999.0;
								} else {
									Chk.wrt("FGDDem2DldXmlAction::readDemFile1 strFifth=" + strFifth);
								}
							} else {
								Chk.wrt("FGDDem2DldXmlAction::readDemFile1 null strFifth");
							}

							// The attribute is stored as the point's source, which createRectGrid
							// passes to the grid with the point.
							pointList.add(new Point3s(coordX, coordY, height, strFifth));
						}
					}
				} else {
					// With no format chosen, the file is closed and nothing is read.
					ErrorLog.println("FGDDem2DldXmlAction::readDemFile1 unknwon type");
					br.close();
					return;
				}
			}
			br.close();
		} catch (IOException ex) {
			return;
		}
	}

	/**
	 * 図郭範囲
	 * @param file １ファイル
	 * @return 図郭範囲
	 */
	private Rect2d getSheetRect(File file) {
		LandReport landReport = appMediator.getLandReport();

		String strName = file.getName();
		// Only files with the extension "txt" are treated as sheets; anything else returns null
		// without a warning.
		String strExtension = StringUtil.getFileExtension(strName);
		if (strExtension == null) {
			return null;
		}

		//TXT
		if (strExtension.compareTo("txt") != 0) {
			return null;
		}

		//各種マークを除去 W195654_0.txt
		String strTemp = StringUtil.getBodyName(strName);
		//行番号除去
		int index0 = strTemp.indexOf("_");
		if (index0 > 0) {
			strTemp = strTemp.substring(0, index0);
		}

		//ファイル名から当該範囲を特定
		Rect2d rect2d = SheetUtil.getSheetRect(strTemp, MAP_LEVEL);
		// A .txt name that is not a valid sheet name is reported, so the user can see which file
		// was skipped.
		if (rect2d == null) {
			landReport.report(Reportable.WARNING,
					"図郭名から範囲が計算できません " + file.getAbsolutePath());
			return null;
		}

		return rect2d;
	}

	/**
	 * ＴＩＮ保存
	 * @param points ＤＥＭ点列
	 * @param rect2d 当該範囲
	 * @param strName ＴＩＮのファイル名
	 * @param folderOut ＴＩＮの出力フォルダ
	 */
	private void saveTinFile(Point3s[] points, Rect2d rect2d, String strName, File folderOut) {
		LandReport landReport = appMediator.getLandReport();

		// The DEM points, including those in the widened margin, are triangulated. A null or empty
		// result saves nothing.
		TriPointTile triPointTileSave = TINUtil.createPointTIN(points, appMediator.getLandFrame());
		if (triPointTileSave == null) {
			return;
		}
		int numberOfAll = triPointTileSave.size();
		if (numberOfAll == 0) {
			Chk.wrt("FGDDem2DldXmlAction::saveTinFile zero size0");
			return;
		}

		//格子間隔の1.01*sqrt(2)倍より長い辺を有する三角形を除去
		double testLengthMax = fgdDem2DldXmlDialog.getPitch() * Math.sqrt(2.0) * 1.01;

		Object[] aryTriangles = triPointTileSave.getTriPointList().toArray();
		Rect3d rect3d = triPointTileSave.getRect3d();
		// The export tile covers the whole triangulated area, margin included, with room for every
		// triangle and TRIANGLE_PER_TILE triangles per tile.
		TriPointTile triPointTileExport = new TriPointTile(
				new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY),
				numberOfAll, TRIANGLE_PER_TILE);

		int countSkip = 0;
		for (int i = 0; i < aryTriangles.length; ++i) {
			TriPoint triangle = (TriPoint)aryTriangles[i];
			if (triangle.getLengthMax2D() <= testLengthMax) {
				triPointTileExport.addTriPoint(triangle);
			} else {
				++countSkip;
			}
		}
		Chk.wrt("FGDDem2DldXmlAction::saveTinFile skip count=" + countSkip);

		if (triPointTileExport.size() == 0) {
			Chk.wrt("FGDDem2DldXmlAction::saveTinFile zero size1");
			return;
		}

		File fileExport = new File(folderOut, strName + ".txt");
		// The kept triangles are written to the TIN folder, limited to the unwidened sheet
		// rectangle. Success or failure only changes the report message.
		if (TINWriteAction.saveDivideArea1(
				0,
				rect2d.minX,
				rect2d.minY,
				rect2d.maxX,
				rect2d.maxY,
				triPointTileExport,
				fileExport.getAbsolutePath(),
				true,
				false,
				true,
				null,
				null,
				false,
				null,
				null,
				landReport,
				appMediator.getLandFrame(),
				false,
				appMediator)) {
			landReport.report(Reportable.REPORT, fileExport.getAbsolutePath() + "を保存しました");
		} else {
			landReport.report(Reportable.WARNING,
					fileExport.getAbsolutePath() + "が保存できませんでした");
		}
	}

	/*
	 * 共通処理
	 */

	/**
	 * ＴＩＮファイルの総読み
	 * @param strNames 当該ファイルの図郭名
	 * @param folderTin ＴＩＮのフォルダ
	 * @return tinTile TIN
	 */
	private final TriPointTile readTinFile0(String[] strNames, File folderTin) {
		// A null listing means the folder could not be read, so there is no TIN for this mesh at
		// all.
		File[] files = folderTin.listFiles();
		if (files == null) {
			ErrorLog.println("FGDDem2DldXmlAction::readTinFile0 no TIN file");
			return null;
		}

		ArrayList<TriPointTile> tiles = new ArrayList<TriPointTile>(strNames.length);

		//進捗監視
		measureCountAll = strNames.length;

		// For each sheet name, only the first .txt file whose body ends with that name (ignoring
		// case) is read. For example, both "W195654" and "X_W195654" match "W195654". Sheets with
		// no matching file add nothing.
		for (int i = 0; i < strNames.length; ++i) {
			measureString1 = strNames[i] + " " + (i + 1) + "/" + strNames.length;
			measureCountCurrent = i;

			//ＴＩＮは行番号有りも取り込む
			int nameLength = strNames[i].length();

			for (int j = 0; j < files.length; ++j) {
				if (!files[j].isFile()) {
					continue;
				}

				String fileName = files[j].getName();
				if (!StringUtil.isSameExtension(fileName, ".txt")) {
					continue;
				}

				//最後尾と比較する
				String strName = StringUtil.getBodyName(fileName);
				int lineLength = strName.length();
				if (lineLength >= nameLength &&
						strName.substring(lineLength - nameLength,
								lineLength).compareToIgnoreCase(strNames[i]) == 0) {
					TriPointTile tile = readTinFile1(files[j]);
					if (tile != null) {
						tiles.add(tile);
					}
					break;
				}
			}
		}

		// With no tile read, process3 skips the mesh; otherwise all tiles are merged into one for
		// the lookups.
		if (tiles.isEmpty()) {
			Chk.wrt("FGDDem2DldXmlAction::readTinFile0 empty arrayList");
			return null;
		}

		return TriPointTile.createMerged(tiles);
	}

	/**
	 * ＴＩＮファイルの読み込み処理１
	 * @param file ＴＩＮファイル
	 * @return triPointTile TIN、失敗ならnull
	 */
	private TriPointTile readTinFile1(File file) {
		LandReport landReport = appMediator.getLandReport();

		TINTxtReader tinTxtReader = new TINTxtReader();
		// A read failure or a file with no content gives null, so readTinFile0 leaves that sheet
		// out.
		if (!tinTxtReader.readTxtFile(file.getAbsolutePath(), true, landReport)) {
			Chk.wrt("FGDDem2DldXmlAction::readTinFile1 fail " + file.getAbsolutePath());
			return null;
		}

		if (tinTxtReader.getCount() <= 0) {
			Chk.wrt("FGDDem2DldXmlAction::readTinFile1 empty " + file.getAbsolutePath());
			return null;
		}

		return tinTxtReader.createTriPointTile();
	}

	/**
	 * バイリニア補間用格子を作成
	 * @param strNames 当該ファイルの図郭名
	 * @param rect2ds 当該範囲
	 * @param folderDem ＤＥＭフォルダ
	 * @return rectGridXY バイリニア補間用格子
	 */
	private final RectGridXY createRectGrid(String[] strNames, Rect2d[] rect2ds, File folderDem) {
		LandReport landReport = appMediator.getLandReport();

		//簡易的に全体範囲を算定
		Rect2d rect2dWhole = new Rect2d();
		for (int i = 0; i < rect2ds.length; ++i) {
			rect2dWhole.expand(rect2ds[i]);
		}

		boolean isCellCenter = true;

		double pitch = fgdDem2DldXmlDialog.getPitch();
		double pitchH = pitch * 0.5;

		//全体範囲を半格子分内側に縮めた格子
		double minX = rect2dWhole.minX + pitchH;
		double minY = rect2dWhole.minY + pitchH;
		double maxX = rect2dWhole.maxX - pitchH;
		double maxY = rect2dWhole.maxY - pitchH;
		RectGridXY rectGridXY = new RectGridXY(
				minX, minY, maxX, maxY,
				pitch,
				isCellCenter);

		File[] files = folderDem.listFiles();
		if (files == null) {
			ErrorLog.println("FGDDem2DldXmlAction::createRectGrid no TIN file");
			return null;
		}

		//進捗監視
		measureCountAll = strNames.length;

		// Each sheet uses only the first DEM file whose name, with the "_" suffix removed, ends
		// with the sheet name (ignoring case). Only points inside that sheet's rectangle are read.
		for (int i = 0; i < strNames.length; ++i) {
			measureString1 = strNames[i] + " " + (i + 1) + "/" + strNames.length;
			measureCountCurrent = i;

			int nameLength = strNames[i].length();

			for (int j = 0; j < files.length; ++j) {
				if (!files[j].isFile()) {
					continue;
				}

				String fileName = files[j].getName();
				if (!StringUtil.isSameExtension(fileName, ".txt")) {
					continue;
				}

				//各種マークを除去 W195654_0.txt
				String strTemp = StringUtil.getBodyName(fileName);
				//行番号除去
				int index0 = strTemp.indexOf("_");
				if (index0 > 0) {
					strTemp = strTemp.substring(0, index0);
				}

				//最後尾と比較する
				int lineLength = strTemp.length();
				if (lineLength >= nameLength &&
						strTemp.substring(lineLength - nameLength,
								lineLength).compareToIgnoreCase(strNames[i]) == 0) {
					//ファイルを読み込んで格子に入れる
					ArrayList<Point3s> pointList = new ArrayList<Point3s>(200000);

					readDemFile1(files[j], rect2ds[i], pointList);

					if (!pointList.isEmpty()) {
						Object[] objs = pointList.toArray();
						Point3s[] pointAry = new Point3s[objs.length];
						System.arraycopy(objs, 0, pointAry, 0, objs.length);

						for (int k = 0; k < pointAry.length; ++k) {
							//格子の四角形の位置にセットする
							double zz = pointAry[k].z;
							String strWater = (String)pointAry[k].getSource();
							// Each point is added with its attribute-1 code. A point that cannot
							// be placed on the grid discards the whole grid, so the mesh is
							// skipped.
							if (!rectGridXY.addPoint(pointAry[k].x, pointAry[k].y, zz, strWater)) {
								//通常はあり得ない
								landReport.report(Reportable.WARNING,
										files[j].getAbsolutePath() + "の点が格子点からずれています"
										+ " x=" + pointAry[k].y
										+ " y=" + pointAry[k].x
										+ " z=" + pointAry[k].z);
								return null;
							}
						}
					}
					// The search stops after the first matching file, even if it gave no points.
					break;
				}
			}
		}

		return rectGridXY;
	}

	/*
	 * 海面等の処理
	 */

	/**
	 * 内水面か海面のＳＨＰファイルを読む
	 * @param isInland 内陸 true=内陸
	 * @return trianglePointList ポリゴンのTINの三角形列、エラーはnull
	 */
	private TriPointTile readShpFile(boolean isInland) {
		LandFrame landFrame = appMediator.getLandFrame();
		LandReport landReport = appMediator.getLandReport();

		// An empty folder setting means that water type is not used: null is returned and no cell
		// is marked as that type.
		String strFolder = (isInland) ? fgdDem2DldXmlDialog.getOpenShpInlandWater()
				: fgdDem2DldXmlDialog.getOpenShpSeaWater();
		if (strFolder == null || strFolder.length() == 0) {
			return null;
		}

		File folder = new File(strFolder);
		if (!folder.exists()) {
			landReport.report(Reportable.WARNING,
					"フォルダ「" + folder.getAbsolutePath() + "」がありません");
			return null;
		}

		// Every shapefile in the folder is turned into polygon triangles. Files that fail to read
		// or give no triangles are reported and skipped.
		File[] files = SHPUtil.listupShpFiles(folder, landReport);
		if (files == null) {
			return null;
		}

		ArrayList<TriPointTile> tiles = new ArrayList<TriPointTile>(files.length);
		for (int i = 0; i < files.length; ++i) {
			SHPData shpData = SHPReadUtil
					.readShapeFile(files[i], landReport, landFrame);
			if (shpData == null) {
				landReport.report(Reportable.WARNING,
						files[i].getAbsolutePath() + " リードできません");
				continue;
			}

			TriPointTile tile = SHPTinUtil
					.createPolygonTin(shpData, landReport);
			if (tile == null) {
				landReport.report(Reportable.WARNING,
						files[i].getAbsolutePath() + "からポリゴンのTINが作成できませんでした");
			} else if (tile.size() == 0) {
				landReport.report(Reportable.WARNING,
						files[i].getAbsolutePath() + "からのTINの三角形の数は0です");
			} else {
				tiles.add(tile);
			}
		}

		// With no usable file, null is returned; otherwise all tiles are merged for the
		// inside-triangle tests in process3.
		if (tiles.isEmpty()) {
			return null;
		}

		return TriPointTile.createMerged(tiles);
	}
}
