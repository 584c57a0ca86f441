/*
 * Builds terrain-feature rasters, CSV files and shapefiles from every .lem elevation file in one
 * folder. processDialog validates the dialog input; process00 → process01 → process02 → process03
 * → process04 then loops over the sheets, and process05 handles one sheet. For each sheet,
 * process05 reads points from all the .lem files into pointList through the processPoint callback,
 * builds a RectGridXY, and visits every cell centre through process06. process06 dispatches to the
 * slope, Laplacian, openness, Sobel, Mexican-hat and eigenvalue routines, and they write into
 * per-feature images, CSV streams and the combined outputs. The scratch field tmpPoint is shared
 * by these routines and is valid only during a run, so the calls must stay sequential. The
 * flow-line layer built per cell is turned into catchment polygons by processLineToArea at the
 * end.
 */
package ixdefen.main.dem;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.welratro.algorithm.Eigenvalue;
import jp.co.welratro.algorithm.PlaneEquation;

import ixdefen.check.PointChecker;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.lem.LEMFileUtil;
import ixdefen.file.lem.LEMParsable;
import ixdefen.file.lem.LEMParser;
import ixdefen.file.lem.LEMReadUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.net.NetLink;
import ixdefen.net.NetNode;
import ixdefen.net.NetUtil;
import ixdefen.net.NetWork;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.SortDouble;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * LEMから特徴抽出の処理
 * 
 * 
 * @see ixdefen.main.LandFrame
 */
public class DEMLemToFeature2Action extends WelraTroAction implements LEMParsable {
	private static final long serialVersionUID = 1L;

	// メニュー
	private static final String MENU_NAME = "LEMから特徴抽出";

	// 拡張する半径の比率
	private static final int EXPAND_1 = 1;

	// 集水域名のフィールド名と長さ
	private static final String FIELD_NAME_FLOW_REGION = "D集水域";

	/**
	 * Width of the numeric catchment-number field created in createShpDataFlowArea. The field
	 * holds the 1-based serial that processLineToArea gives each catchment, largest area first.
	 */
	private static final int FIELD_LENGTH_FLOW_REGION = 16;

	// 角度の小数点以下桁数
	private static final int DECIMAL_PLACE_DEGREE = 1;

	// 曲率 小数点以下桁数
	private static final int DECIMAL_PLACE_CURVATURE = 5;

	// ラプラシアンの範囲（白～黒）
	private static final double LAPLACIAN_MIN = -1.28;// 白=255

	/**
	 * With LAPLACIAN_MIN, this sets a linear gray scale in processLaplacian: rate = (1.28 − L) /
	 * 2.56. L = 0 gives rate 0.5 and gray 127. L = −1.28 gives 255 (white), and L = 1.28 gives 0
	 * (black). Values outside ±1.28 are clamped.
	 */
	private static final double LAPLACIAN_MAX = 1.28;// 黒=0

	// 未定の値
	private static final double UNDEFINED_VALUE = Double.NEGATIVE_INFINITY;

	// 読み込んだ点の記憶用
	private ArrayList pointList;

	// 標高計算で使う点
	private Point3d tmpPoint = new Point3d();

	// ダイアログ
	private DEMLemToFeature2Dialog demLemToFeature2Dialog;

	/**
	 * 通常のコンストラクタ
	 * 
	 * @param isKey
	 *            親クラスに渡すフラグ
	 * @param main
	 *            本体アプリ
	 */
	public DEMLemToFeature2Action(boolean isKey, AppMediator main) {
		// The menu label is handed to WelraTroAction together with the key flag and the mediator.
		// The dialog itself is created lazily in processDialog, not here.
		super(MENU_NAME, isKey, main);
	}

	/**
	 * ダイアログの表示と入力の確認
	 * 
	 * @return OKだったらtrue
	 */
	@Override
	public boolean processDialog() {
		// ライセンス確認
		if (!AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		// When hasLicense is false, the user must accept a notice that part of the output will be
		// altered, and declining cancels the run. The same flag later becomes doModify =
		// !hasLicense for every shapefile written in process04.
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、出力の一部を改変します")) {
				return false;
			}
		}

		// The frame is used only to centre the dialog the first time it is built.
		LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログ
		if (demLemToFeature2Dialog == null) {
			// The dialog is built, packed and centred once, then reused. Later runs only call
			// initialize, so the window keeps its size and position between runs.
			demLemToFeature2Dialog = new DEMLemToFeature2Dialog(MENU_NAME, appMediator);
			demLemToFeature2Dialog.initialize();
			demLemToFeature2Dialog.pack();
			demLemToFeature2Dialog.setLocationToCenter(landFrame);
		} else {
			demLemToFeature2Dialog.initialize();
		}
		// The result is read with isOK right after the dialog is shown, and any answer other than
		// OK ends the run before any folder is checked.
		demLemToFeature2Dialog.setVisible(true);

		if (!demLemToFeature2Dialog.isOK()) {
			return false;
		}

		// INCOMING_FOLDER を調べる
		String folderNameLem = demLemToFeature2Dialog.getFolderLem();
		// A null or empty input folder name is rejected with a warning. process02 repeats these
		// same checks at run time because it reads the dialog again.
		if (folderNameLem == null || folderNameLem.length() == 0) {
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return false;
		}

		File incomingFolder = new File(folderNameLem);
		if (!incomingFolder.exists()) {
			appMediator.showWarningDialog("フォルダ[" + folderNameLem + "]がありません");
			return false;
		}
		if (!incomingFolder.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + folderNameLem + "]はフォルダではありません");
			return false;
		}

		// File.listFiles returns null when the path cannot be listed, so both null and an empty
		// folder give the same "no files" warning.
		File[] arrayLemFile = incomingFolder.listFiles();
		if (arrayLemFile == null || arrayLemFile.length == 0) {
			appMediator.showWarningDialog("フォルダ[" + folderNameLem + "]にファイルがありません");
			return false;
		}
		// Only names with the lem extension are kept, as judged by StringUtil.isSameExtension. A
		// folder that holds only other files is rejected below.
		ArrayList fileList = new ArrayList(arrayLemFile.length);
		for (int i = 0; i < arrayLemFile.length; i++) {
			if (StringUtil.isSameExtension(arrayLemFile[i].getName(), "lem")) {
				fileList.add(arrayLemFile[i]);
			}
		}
		if (fileList.isEmpty()) {
			appMediator.showWarningDialog("フォルダ[" + folderNameLem + "]に.lemファイルがありません");
			return false;
		}
		Object[] objArrayLem = fileList.toArray();
		File[] lemFile = new File[objArrayLem.length];
		System.arraycopy(objArrayLem, 0, lemFile, 0, objArrayLem.length);

		// フォルダ 斜面勾配
		String saveFolderName2 = demLemToFeature2Dialog.getFolderSave02();
		// Each output folder is optional: a null or empty name leaves that feature off. A given
		// name must already exist and be a directory, because nothing here creates folders. The
		// same rule repeats for every numbered folder below. The names from getFolderSave14 and
		// getFolderSave15 are not checked here; they name shapefiles that are opened later.
		if (saveFolderName2 != null && saveFolderName2.length() > 0) {
			File saveFolder2 = new File(saveFolderName2);
			if (!saveFolder2.exists()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName2 + "]がありません");
				return false;
			} else if (!saveFolder2.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName2 + "]はフォルダではありません");
				return false;
			}
		}
		// フォルダ 斜面方位
		String saveFolderName3 = demLemToFeature2Dialog.getFolderSave03();
		if (saveFolderName3 != null && saveFolderName3.length() > 0) {
			File saveFolder3 = new File(saveFolderName3);
			if (!saveFolder3.exists()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName3 + "]がありません");
				return false;
			} else if (!saveFolder3.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName3 + "]はフォルダではありません");
				return false;
			}
		}
		// フォルダ 偏差
		String saveFolderName4 = demLemToFeature2Dialog.getFolderSave04();
		if (saveFolderName4 != null && saveFolderName4.length() > 0) {
			File saveFolder4 = new File(saveFolderName4);
			if (!saveFolder4.exists()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName4 + "]がありません");
				return false;
			} else if (!saveFolder4.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName4 + "]はフォルダではありません");
				return false;
			}
		}
		// フォルダ ラプラシアン
		String saveFolderName5 = demLemToFeature2Dialog.getFolderSave05();
		if (saveFolderName5 != null && saveFolderName5.length() > 0) {
			File saveFolder5 = new File(saveFolderName5);
			if (!saveFolder5.exists()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName5 + "]がありません");
				return false;
			} else if (!saveFolder5.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName5 + "]はフォルダではありません");
				return false;
			}
		}
		// フォルダ 地上開度
		String saveFolderName6 = demLemToFeature2Dialog.getFolderSave06();
		if (saveFolderName6 != null && saveFolderName6.length() > 0) {
			File saveFolder6 = new File(saveFolderName6);
			if (!saveFolder6.exists()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName6 + "]がありません");
				return false;
			} else if (!saveFolder6.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName6 + "]はフォルダではありません");
				return false;
			}
		}
		// フォルダ 地下開度
		String saveFolderName7 = demLemToFeature2Dialog.getFolderSave07();
		if (saveFolderName7 != null && saveFolderName7.length() > 0) {
			File saveFolder7 = new File(saveFolderName7);
			if (!saveFolder7.exists()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName7 + "]がありません");
				return false;
			} else if (!saveFolder7.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName7 + "]はフォルダではありません");
				return false;
			}
		}
		// フォルダ 平均曲率
		String saveFolderName8 = demLemToFeature2Dialog.getFolderSave08();
		if (saveFolderName8 != null && saveFolderName8.length() > 0) {
			File saveFolder8 = new File(saveFolderName8);
			if (!saveFolder8.exists()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName8 + "]がありません");
				return false;
			} else if (!saveFolder8.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName8 + "]はフォルダではありません");
				return false;
			}
		}
		// フォルダ 尾根谷度
		String saveFolderName9 = demLemToFeature2Dialog.getFolderSave09();
		if (saveFolderName9 != null && saveFolderName9.length() > 0) {
			File saveFolder9 = new File(saveFolderName9);
			if (!saveFolder9.exists()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName9 + "]がありません");
				return false;
			} else if (!saveFolder9.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName9 + "]はフォルダではありません");
				return false;
			}
		}
		// フォルダ 尾根谷度の相対変化値
		String saveFolderName10 = demLemToFeature2Dialog.getFolderSave10();
		if (saveFolderName10 != null && saveFolderName10.length() > 0) {
			File saveFolder10 = new File(saveFolderName10);
			if (!saveFolder10.exists()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName10 + "]がありません");
				return false;
			} else if (!saveFolder10.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName10 + "]はフォルダではありません");
				return false;
			}
		}
		// フォルダ D斜面勾配
		String saveFolderName12 = demLemToFeature2Dialog.getFolderSave12();
		// The D-series folders hold the slope and aspect computed from the steepest of eight
		// triangular facets in processSlope10. The 2-series folders that follow hold the Sobel,
		// Mexican-hat and eigenvalue-ratio features of processSlope20.
		if (saveFolderName12 != null && saveFolderName12.length() > 0) {
			File saveFolder12 = new File(saveFolderName12);
			if (!saveFolder12.exists()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName12 + "]がありません");
				return false;
			} else if (!saveFolder12.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName12 + "]はフォルダではありません");
				return false;
			}
		}
		// フォルダ D斜面方位
		String saveFolderName13 = demLemToFeature2Dialog.getFolderSave13();
		if (saveFolderName13 != null && saveFolderName13.length() > 0) {
			File saveFolder13 = new File(saveFolderName13);
			if (!saveFolder13.exists()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName13 + "]がありません");
				return false;
			} else if (!saveFolder13.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName13 + "]はフォルダではありません");
				return false;
			}
		}
		// フォルダ 2斜面勾配
		String saveFolderName22 = demLemToFeature2Dialog.getFolderSave22();
		if (saveFolderName22 != null && saveFolderName22.length() > 0) {
			File saveFolder22 = new File(saveFolderName22);
			if (!saveFolder22.exists()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName22 + "]がありません");
				return false;
			} else if (!saveFolder22.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName22 + "]はフォルダではありません");
				return false;
			}
		}
		// フォルダ 2斜面方位
		String saveFolderName23 = demLemToFeature2Dialog.getFolderSave23();
		if (saveFolderName23 != null && saveFolderName23.length() > 0) {
			File saveFolder23 = new File(saveFolderName23);
			if (!saveFolder23.exists()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName23 + "]がありません");
				return false;
			} else if (!saveFolder23.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName23 + "]はフォルダではありません");
				return false;
			}
		}
		// フォルダ 2メキシカ
		String saveFolderName24 = demLemToFeature2Dialog.getFolderSave24();
		if (saveFolderName24 != null && saveFolderName24.length() > 0) {
			File saveFolder24 = new File(saveFolderName24);
			if (!saveFolder24.exists()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName24 + "]がありません");
				return false;
			} else if (!saveFolder24.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName24 + "]はフォルダではありません");
				return false;
			}
		}
		// フォルダ 2固有値比
		String saveFolderName25 = demLemToFeature2Dialog.getFolderSave25();
		if (saveFolderName25 != null && saveFolderName25.length() > 0) {
			File saveFolder25 = new File(saveFolderName25);
			if (!saveFolder25.exists()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName25 + "]がありません");
				return false;
			} else if (!saveFolder25.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolderName25 + "]はフォルダではありません");
				return false;
			}
		}

		// 実行
		return true;

	}

	/**
	 * メイン処理の入口
	 * 
	 * @param checkInfo1
	 *            チェック情報1
	 * @param checkInfo2
	 *            チェック情報2
	 * @param rect
	 *            範囲
	 * @return 常に true
	 */
	@Override
	public boolean process00(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d rect) {

		// メイン処理
		process01(checkInfo1, checkInfo2, rect);

		// Always returns true. Failures inside the run are reported through warning dialogs or the
		// LandReport, not through this value.
		return true;
	}

	private void process01(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d rect) {
		// A fresh scratch point is made per run because the finally block below nulls it. Every
		// routine that uses tmpPoint must therefore run inside process02.
		tmpPoint = new Point3d();
		try {
			// メイン処理
			process02(checkInfo1, checkInfo2, rect);

		} finally {
			// Runs even when processing throws, so the large point list and the scratch point are
			// always released once a run ends.
			pointList = null;
			tmpPoint = null;
		}

	}

	private void process02(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d rect) {

		// INCOMING_FOLDER を調べる
		String folderName = demLemToFeature2Dialog.getFolderLem();
		// The input folder is read from the dialog again and checked again at run time. Any
		// failure here stops the run with a warning and no output.
		if (folderName == null || folderName.length() == 0) {
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return;
		}

		File incomingFolder = new File(folderName);
		if (!incomingFolder.exists()) {
			appMediator.showWarningDialog("フォルダ[" + folderName + "]がありません");
			return;
		}
		if (!incomingFolder.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + folderName + "]はフォルダではありません");
			return;
		}

		File[] arrayLemFile = incomingFolder.listFiles();
		if (arrayLemFile == null || arrayLemFile.length == 0) {
			appMediator.showWarningDialog("フォルダ[" + folderName + "]にファイルがありません");
			return;
		}
		ArrayList fileList = new ArrayList(arrayLemFile.length);
		for (int i = 0; i < arrayLemFile.length; i++) {
			if (StringUtil.isSameExtension(arrayLemFile[i].getName(), "lem")) {
				fileList.add(arrayLemFile[i]);
			}
		}
		if (fileList.isEmpty()) {
			appMediator.showWarningDialog("フォルダ[" + folderName + "]に.lemファイルがありません");
			return;
		}
		Object[] objArrayLem = fileList.toArray();
		File[] arrayLem = new File[objArrayLem.length];
		System.arraycopy(objArrayLem, 0, arrayLem, 0, objArrayLem.length);

		// Z範囲は陽にセットする
		rect.minZ = -999.0;
		// Both Z bounds of the caller's rectangle are overwritten with −999 before processing,
		// whatever values they had.
		rect.maxZ = -999.0;

		// 小メイン処理
		process03(arrayLem, checkInfo1, checkInfo2, rect);

	}

	private void process03(File[] arrayLem, CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d rect) {

		// 計算半径
		double halfSize = demLemToFeature2Dialog.getHalfSize();// 半径に相当
		// The calculation radius in metres is logged first. process05 later turns it into a sample
		// count per direction and into the width of the read window.
		String message = "計算範囲(半径に相当)(m) = " + halfSize;
		landReport.report(Reportable.REPORT, message);

		// 連続計測
		consecutiveChecked = 0;
		// Counters inherited from WelraTroAction are zeroed at the start of each run.
		consecutiveConfirm = 0;

		// 小メイン2
		process04(arrayLem, checkInfo1, checkInfo2, rect);
	}

	/**
	 * Sets up outputs shared by every sheet: the feature folders, the combined CSV, the all-cells
	 * polygon layer and the flow-line layer. It then runs process05 once per .lem file and writes
	 * the shared shapefiles at the end. It also reports the overall openness ranges that process06
	 * gathers into slopePower and directionPower.
	 */
	private void process04(File[] arrayLem, CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d rect) {

		// ログ
		LandReport landReport = appMediator.getLandReport();

		// ----------------------- フォルダ 斜面勾配
		File folderSlope0 = null;
		// ----------------------- フォルダ 斜面方位
		File folderAspect0 = null;
		// ----------------------- フォルダ 偏差
		File folderDeviation0 = null;
		// ----------------------- フォルダ ラプラシアン
		File folderLaplacian0 = null;
		// ----------------------- フォルダ 地上開度
		File folderOpenUp0 = null;
		// ----------------------- フォルダ 地下開度
		File folderOpenDown0 = null;
		// ----------------------- フォルダ 平均曲率
		File folderCurv0 = null;
		// ----------------------- フォルダ 尾根谷度
		File folderRidge0 = null;
		// ----------------------- フォルダ 尾根谷度の相対変化値
		File folderRidgeRel0 = null;
		// ----------------------- フォルダ D斜面勾配
		File folderSlopeD = null;
		// ----------------------- フォルダ D斜面方位
		File folderAspectD = null;
		// ----------------------- フォルダ 2斜面勾配
		File folderSlope2 = null;
		// ----------------------- フォルダ 2斜面方位
		File folderAspect2 = null;
		// ----------------------- フォルダ 2メキシカ
		File folderMexican2 = null;
		// ----------------------- フォルダ 2固有値比
		File folderEigen2 = null;
		{
			// 指定されたフォルダ
			String saveFolderName2 = demLemToFeature2Dialog.getFolderSave02();
			String saveFolderName3 = demLemToFeature2Dialog.getFolderSave03();
			String saveFolderName4 = demLemToFeature2Dialog.getFolderSave04();
			String saveFolderName5 = demLemToFeature2Dialog.getFolderSave05();
			String saveFolderName6 = demLemToFeature2Dialog.getFolderSave06();
			String saveFolderName7 = demLemToFeature2Dialog.getFolderSave07();
			String saveFolderName8 = demLemToFeature2Dialog.getFolderSave08();
			String saveFolderName9 = demLemToFeature2Dialog.getFolderSave09();
			String saveFolderName10 = demLemToFeature2Dialog.getFolderSave10();
			String saveFolderName12 = demLemToFeature2Dialog.getFolderSave12();
			String saveFolderName13 = demLemToFeature2Dialog.getFolderSave13();
			String saveFolderName22 = demLemToFeature2Dialog.getFolderSave22();
			String saveFolderName23 = demLemToFeature2Dialog.getFolderSave23();
			String saveFolderName24 = demLemToFeature2Dialog.getFolderSave24();
			String saveFolderName25 = demLemToFeature2Dialog.getFolderSave25();
			// A null folder means the feature is switched off. process05 creates an image and a
			// CSV only for non-null folders, and process06 skips the work for null ones.
			if (saveFolderName2 != null && saveFolderName2.length() > 0) {
				folderSlope0 = new File(saveFolderName2);
			}
			if (saveFolderName3 != null && saveFolderName3.length() > 0) {
				folderAspect0 = new File(saveFolderName3);
			}
			if (saveFolderName4 != null && saveFolderName4.length() > 0) {
				folderDeviation0 = new File(saveFolderName4);
			}
			if (saveFolderName5 != null && saveFolderName5.length() > 0) {
				folderLaplacian0 = new File(saveFolderName5);
			}
			if (saveFolderName6 != null && saveFolderName6.length() > 0) {
				folderOpenUp0 = new File(saveFolderName6);
			}
			if (saveFolderName7 != null && saveFolderName7.length() > 0) {
				folderOpenDown0 = new File(saveFolderName7);
			}
			if (saveFolderName8 != null && saveFolderName8.length() > 0) {
				folderCurv0 = new File(saveFolderName8);
			}
			if (saveFolderName9 != null && saveFolderName9.length() > 0) {
				folderRidge0 = new File(saveFolderName9);
			}
			if (saveFolderName10 != null && saveFolderName10.length() > 0) {
				folderRidgeRel0 = new File(saveFolderName10);
			}
			if (saveFolderName12 != null && saveFolderName12.length() > 0) {
				folderSlopeD = new File(saveFolderName12);
			}
			if (saveFolderName13 != null && saveFolderName13.length() > 0) {
				folderAspectD = new File(saveFolderName13);
			}
			if (saveFolderName22 != null && saveFolderName22.length() > 0) {
				folderSlope2 = new File(saveFolderName22);
			}
			if (saveFolderName23 != null && saveFolderName23.length() > 0) {
				folderAspect2 = new File(saveFolderName23);
			}
			if (saveFolderName24 != null && saveFolderName24.length() > 0) {
				folderMexican2 = new File(saveFolderName24);
			}
			if (saveFolderName25 != null && saveFolderName25.length() > 0) {
				folderEigen2 = new File(saveFolderName25);
			}
		}

		// ----------------------- 連結CSVファイル
		PrintStream outAll = null;
		// The combined CSV is optional. If it cannot be opened, the whole run stops before any
		// sheet is read.
		String saveCsvAll = demLemToFeature2Dialog.getSaveCsvAll();
		{
			if (saveCsvAll != null && saveCsvAll.length() > 0) {
				File fileAll = new File(saveCsvAll);

				try {
					FileOutputStream fileOutputStream = new FileOutputStream(fileAll);
					BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
					outAll = new PrintStream(bufferedOutputStream);
				} catch (FileNotFoundException e) {
					appMediator.showWarningDialog(MENU_NAME, saveCsvAll + "を保存のために開くことができません");
					return;
				}

				// 項目行サマリー
				String itemName = "";
				{
					// Header columns are appended in the fixed order 02, 03 … 25. process06 builds
					// each data row in the same order and with the same flags, so both places must
					// change together or the columns shift.
					if (demLemToFeature2Dialog.isSaveField02()) {
						itemName += "," + "0" + "斜面勾配";
					}
					if (demLemToFeature2Dialog.isSaveField03()) {
						itemName += "," + "0" + "斜面方位";
					}
					if (demLemToFeature2Dialog.isSaveField04()) {
						itemName += "," + "0" + "偏差";
					}
					if (demLemToFeature2Dialog.isSaveField05()) {
						itemName += "," + "0" + "ラプラシアン";
					}
					if (demLemToFeature2Dialog.isSaveField06()) {
						itemName += "," + "0" + "地上開度";
					}
					if (demLemToFeature2Dialog.isSaveField07()) {
						itemName += "," + "0" + "地下開度";
					}
					if (demLemToFeature2Dialog.isSaveField08()) {
						itemName += "," + "0" + "平均曲率";
					}
					if (demLemToFeature2Dialog.isSaveField09()) {
						itemName += "," + "0" + "尾根谷度";
					}
					if (demLemToFeature2Dialog.isSaveField10()) {
						itemName += "," + "0" + "尾根谷度の相対変化値";
					}
					if (demLemToFeature2Dialog.isSaveField12()) {
						itemName += "," + "D" + "斜面勾配";
					}
					if (demLemToFeature2Dialog.isSaveField13()) {
						itemName += "," + "D" + "斜面方位";
					}
					if (demLemToFeature2Dialog.isSaveField22()) {
						itemName += "," + "2" + "斜面勾配";
					}
					if (demLemToFeature2Dialog.isSaveField23()) {
						itemName += "," + "2" + "斜面方位";
					}
					if (demLemToFeature2Dialog.isSaveField24()) {
						itemName += "," + "2" + "メキシカ";
					}
					if (demLemToFeature2Dialog.isSaveField25()) {
						itemName += "," + "2" + "固有値比";
					}
				}
				// The northing (pointY) is written under 測量X and the easting (pointX) under 測量Y,
				// following the survey convention that X points north.
				outAll.println(
						"ID" + "," + "測量X" + "," + "測量Y" + "," + "標高" +
						itemName);
			}
		}

		// SHPファイルオブジェクト 全点のポリゴン
		SHPData shpDataAll = createShpDataAll();
		// SHPファイルオブジェクト 集水方向の直線
		SHPData shpDataFlowLine = createShpDataFlowLine();
		// 地上開度の最小最大
		double[] slopePower = new double[2];
		// slopePower collects the minimum and maximum of the ground openness (地上開度), and
		// directionPower does the same for underground openness (地下開度), despite their names.
		// Starting from +∞ and −∞ lets the first value set both ends.
		slopePower[0] = Double.POSITIVE_INFINITY;
		slopePower[1] = Double.NEGATIVE_INFINITY;
		// 地下開度の最小最大
		double[] directionPower = new double[2];
		directionPower[0] = Double.POSITIVE_INFINITY;
		directionPower[1] = Double.NEGATIVE_INFINITY;

		// Sheets are processed one at a time, and each has its own grid, images and per-feature
		// CSVs. The combined CSV and the two SHPData layers keep growing across all sheets.
		for (int i = 0; i < arrayLem.length; i++) {
			// 小小メイン
			process05(i, arrayLem, folderSlope0, folderAspect0, folderDeviation0, folderLaplacian0, folderOpenUp0,
					folderOpenDown0, folderCurv0, folderRidge0, folderRidgeRel0, folderSlopeD, folderAspectD,
					folderSlope2, folderAspect2, folderMexican2, folderEigen2, outAll, shpDataAll,
					shpDataFlowLine, checkInfo1, checkInfo2, slopePower, directionPower, rect);

			// 中断処理
			{
				// Cancelling returns here, so the combined CSV close, the shapefile writes and the
				// range logs below are all skipped.
				if (measureCanceled) {
					return;
				}
			}
		}

		// 連結CSVファイル 保存
		if (outAll != null) {
			// Closing flushes the buffered rows. Until this point the combined CSV may be
			// incomplete on disk.
			outAll.close();
			landReport.report(Reportable.REPORT, saveCsvAll + " 保存しました");
		}
		// 全点 ポリゴン
		if (shpDataAll != null && shpDataAll.hasAliveShape()) {
			// The polygon layer is written only if at least one cell record was added. The
			// doModify flag alters the output when there is no licence.
			String shpFullName = shpDataAll.getFullName();
			boolean doModify = !hasLicense;// ライセンスがない時は出力を改変
			SHPWriteUtil.writeShpPoly(shpFullName, shpDataAll, 0, -1, false, landReport, doModify);
		}
		// 集水方向 直線
		String saveFolderName14 = demLemToFeature2Dialog.getFolderSave14();
		// The flow-line layer is written only when folder 14 is named. createShpDataFlowLine also
		// builds the layer when only folder 15 is named, so the catchments below can be derived
		// from it without saving it.
		if (saveFolderName14 != null && saveFolderName14.length() > 0) {
			if (shpDataFlowLine != null && shpDataFlowLine.hasAliveShape()) {
				String shpFullName = shpDataFlowLine.getFullName();
				boolean doModify = !hasLicense;// ライセンスがない時は出力を改変
				SHPWriteUtil.writeShpPoly(shpFullName, shpDataFlowLine, 0, -1, false, landReport, doModify);
			}
		}

		// 集水域面積図形 ポリゴン
		String saveFolderName15 = demLemToFeature2Dialog.getFolderSave15();
		// Catchment polygons are derived from the flow lines gathered over all sheets, so the
		// catchments can cross sheet borders.
		if (saveFolderName15 != null && saveFolderName15.length() > 0) {
			if (shpDataFlowLine != null && shpDataFlowLine.hasAliveShape()) {
				SHPData shpDataFlowArea = processLineToArea(shpDataFlowLine);
				if (shpDataFlowArea != null && shpDataFlowArea.hasAliveShape()) {
					String shpFullName = shpDataFlowArea.getFullName();
					boolean doModify = !hasLicense;// ライセンスがない時は出力を改変
					SHPWriteUtil.writeShpPoly(shpFullName, shpDataFlowArea, 0, -1, false, landReport, doModify);
				}
			}
		}

		// ログ
		// 地上開度
		if (slopePower[1] > slopePower[0]) {
			String message = "地上開度の範囲 " + Fmt.fmt(slopePower[0], DECIMAL_PLACE_DEGREE) + " - "
					+ Fmt.fmt(slopePower[1], DECIMAL_PLACE_DEGREE) + "度";
			landReport.report(Reportable.REPORT, message);
		}

		// 地下開度
		if (directionPower[1] > directionPower[0]) {
			String message = "地下開度の範囲 " + Fmt.fmt(directionPower[0], DECIMAL_PLACE_DEGREE) + " - "
					+ Fmt.fmt(directionPower[1], DECIMAL_PLACE_DEGREE) + "度";
			landReport.report(Reportable.REPORT, message);
		}
	}

	/**
	 * Handles one sheet, arrayLem[indexLem]. It reads all files clipped to the sheet plus a
	 * margin, builds the grid, and allocates white images and opens CSV streams for the enabled
	 * features. It runs an optional pre-pass for the ridge-degree change, then the main pass over
	 * the cell centres, and finally saves the PNG and world files.
	 */
	private void process05(int indexLem, File[] arrayLem, File folderSlope0, File folderAspect0,
			File folderDeviation0, File folderLaplacian0, File folderOpenUp0, File folderOpenDown0,
			File folderCurv0, File folderRidge0, File folderRidgeRel0, File folderSlopeD, File folderAspectD,
			File folderSlope2, File folderAspect2, File folderMexican2, File folderEigen2, PrintStream outAll,
			SHPData shpDataAll, SHPData shpDataFlowLine, CheckInfo checkInfo1, CheckInfo checkInfo2,
			double[] slopePower, double[] directionPower, Rect3d rect) {

		// ログ
		LandReport landReport = appMediator.getLandReport();

		// 範囲
		Rect2d rectSheet = LEMFileUtil.getSheetRect(arrayLem[indexLem], landReport);
		// A sheet whose rectangle cannot be read from the file is skipped without a message here.
		if (rectSheet == null) {
			return;
		}
		// The file name without its extension names every per-feature CSV and PNG, and it prefixes
		// the cell IDs.
		String bodyName = StringUtil.getBodyName(arrayLem[indexLem].getName());
		{
			String message = "----- " + bodyName + " -----";
			landReport.report(Reportable.REPORT, message);
		}
		// The grid spacing comes from the file itself, so sheets with different spacings are
		// handled one by one.
		double pitch = LEMFileUtil.getGridSize(arrayLem[indexLem]);
		double halfSize = demLemToFeature2Dialog.getHalfSize();
		// The read window is the sheet widened by halfSize + pitch on every side, so that the
		// openness samples and the one-cell pre-pass ring have elevations. For example, a sheet
		// spanning 0–1000 m with halfSize 10 and pitch 1 is read as −11 to 1011.
		Rect2d rect2d = new Rect2d(rectSheet.minX - halfSize - pitch, rectSheet.minY - halfSize - pitch, rectSheet.maxX
				+ halfSize + pitch, rectSheet.maxY + halfSize + pitch);
		// processPoint fills this list while the parser runs. It is pre-sized to avoid growing a
		// list that can hold millions of points.
		pointList = new ArrayList(3000000);
		// Every .lem file in the folder is read, clipped to the window, so the margin is filled
		// from neighbouring sheets and the border cells get full neighbourhoods.
		for (int i = 0; i < arrayLem.length; i++) {
			LEMParser lemParser = new LEMParser();
			lemParser.readLemFile(arrayLem[i], rect2d, this, null);
		}
		// A sheet with no points in the elevation range accepted by processPoint is skipped
		// without a message.
		if (pointList.isEmpty()) {
			pointList = null;
			return;

		}
		{
			// The points are copied into a typed array, and the list and the temporary array are
			// dropped before building the grid to reduce peak memory.
			Object[] objArrayPoint = pointList.toArray();
			Point3d[] arrayPoint = new Point3d[objArrayPoint.length];
			System.arraycopy(objArrayPoint, 0, arrayPoint, 0, objArrayPoint.length);
			pointList.clear();
			pointList = null;
			// メモリ容量を空ける
			objArrayPoint = null;
			System.gc();

			// 格子点構造作成
			RectGridXY rectGridXY = RectGridXY.createRectGridXY(arrayPoint, pitch);
			if (rectGridXY == null) {
				String message = arrayLem[indexLem].getName() + "のデータ構造が作成できません";
				landReport.report(Reportable.WARNING, message);
				return;
			}
			// Each node's temporary value starts at UNDEFINED_VALUE (−∞). process06 stores the
			// ridge degree there, and the 3×3 loops later skip nodes still at −∞ as not yet
			// computed.
			rectGridXY.initializeTemporaryDouble(UNDEFINED_VALUE);
			// メモリ容量を空ける
			arrayPoint = null;
			System.gc();

			// IDの0埋め桁数
			int decimalPlace;
			{
				// The pitch code selects the zero-padded width of the row and column numbers in
				// cell IDs. Codes 0–3 give 4 digits and 5–7 give 3 digits. Any other code,
				// including 4, is logged and uses 4.
				int lemPitchCode = LEMFileUtil.getPitchCodeFromGridSize(pitch);
				switch (lemPitchCode) {
				case 0:
				case 1:
				case 2:
				case 3:
					decimalPlace = 4;
					break;
				case 5:
				case 6:
				case 7:
					decimalPlace = 3;
					break;
				default:
					ErrorLog.println("DEMLemToFeature2Action::process05 lemPitchCode=" + lemPitchCode
							+ " not yet support");
					decimalPlace = 4;
					break;
				}
			}

			// 計算半径に相当する範囲の格子点数
			int expandFactor = EXPAND_1;
			// Number of samples per direction: floor(halfSize / pitch × EXPAND_1 + 1e−5). The
			// epsilon keeps, for example, 9.9999999 from flooring to 9. With halfSize 10 and pitch
			// 1 this gives 10; with halfSize 5 and pitch 2 it gives 2. A value of 0 (halfSize <
			// pitch) makes every openness direction fail.
			int expandPoint = (int) (halfSize / pitch * expandFactor + 0.00001);
			{
				String message1 = "8方向のサンプリング点数(中心は含まない)=" + expandPoint;
				landReport.report(Reportable.REPORT, message1);

			}

			// 画像データ 格子の絵
			int xSheet = (int) (((rectSheet.maxX - rectSheet.minX) + 0.00001) / pitch);
			int ySheet = (int) (((rectSheet.maxY - rectSheet.minY) + 0.00001) / pitch);
			// Images are allocated only for features whose folder was given. The null images later
			// tell process06 to skip drawing.
			BufferedImage imageSlope0 = null;
			if (folderSlope0 != null) {
				imageSlope0 = new BufferedImage(xSheet, ySheet, BufferedImage.TYPE_INT_RGB);
			}
			BufferedImage imageAspect0 = null;
			if (folderAspect0 != null) {
				imageAspect0 = new BufferedImage(xSheet, ySheet, BufferedImage.TYPE_INT_RGB);
			}
			BufferedImage imageDeviation0 = null;
			if (folderDeviation0 != null) {
				imageDeviation0 = new BufferedImage(xSheet, ySheet, BufferedImage.TYPE_INT_RGB);
			}
			BufferedImage imageLaplacian0 = null;
			if (folderLaplacian0 != null) {
				imageLaplacian0 = new BufferedImage(xSheet, ySheet, BufferedImage.TYPE_INT_RGB);
			}
			BufferedImage imageOpenUp0 = null;
			if (folderOpenUp0 != null) {
				imageOpenUp0 = new BufferedImage(xSheet, ySheet, BufferedImage.TYPE_INT_RGB);
			}
			BufferedImage imageOpenDown0 = null;
			if (folderOpenDown0 != null) {
				imageOpenDown0 = new BufferedImage(xSheet, ySheet, BufferedImage.TYPE_INT_RGB);
			}
			BufferedImage imageCurv0 = null;
			if (folderCurv0 != null) {
				imageCurv0 = new BufferedImage(xSheet, ySheet, BufferedImage.TYPE_INT_RGB);
			}
			BufferedImage imageRidge0 = null;
			if (folderRidge0 != null) {
				imageRidge0 = new BufferedImage(xSheet, ySheet, BufferedImage.TYPE_INT_RGB);
			}
			BufferedImage imageRidgeRel0 = null;
			if (folderRidgeRel0 != null) {
				imageRidgeRel0 = new BufferedImage(xSheet, ySheet, BufferedImage.TYPE_INT_RGB);
			}
			BufferedImage imageSlopeD = null;
			if (folderSlopeD != null) {
				imageSlopeD = new BufferedImage(xSheet, ySheet, BufferedImage.TYPE_INT_RGB);
			}
			BufferedImage imageAspectD = null;
			if (folderAspectD != null) {
				imageAspectD = new BufferedImage(xSheet, ySheet, BufferedImage.TYPE_INT_RGB);
			}
			BufferedImage imageSlope2 = null;
			if (folderSlope2 != null) {
				imageSlope2 = new BufferedImage(xSheet, ySheet, BufferedImage.TYPE_INT_RGB);
			}
			BufferedImage imageAspect2 = null;
			if (folderAspect2 != null) {
				imageAspect2 = new BufferedImage(xSheet, ySheet, BufferedImage.TYPE_INT_RGB);
			}
			BufferedImage imageMexican2 = null;
			if (folderMexican2 != null) {
				imageMexican2 = new BufferedImage(xSheet, ySheet, BufferedImage.TYPE_INT_RGB);
			}
			BufferedImage imageEigen2 = null;
			if (folderEigen2 != null) {
				imageEigen2 = new BufferedImage(xSheet, ySheet, BufferedImage.TYPE_INT_RGB);
			}

			// Every enabled image is first filled with white, so cells that never get a value
			// (missing elevation, no aspect, failed openness) stay white in the PNG.
			int white = ColorUtil.calcRGB(255, 255, 255);
			if (imageSlope0 != null) {
				for (int iy = 0; iy < ySheet; iy++) {
					for (int ix = 0; ix < xSheet; ix++) {
						imageSlope0.setRGB(ix, iy, white);
					}
				}
			}
			if (imageAspect0 != null) {
				for (int iy = 0; iy < ySheet; iy++) {
					for (int ix = 0; ix < xSheet; ix++) {
						imageAspect0.setRGB(ix, iy, white);
					}
				}
			}
			if (imageDeviation0 != null) {
				for (int iy = 0; iy < ySheet; iy++) {
					for (int ix = 0; ix < xSheet; ix++) {
						imageDeviation0.setRGB(ix, iy, white);
					}
				}
			}
			if (imageLaplacian0 != null) {
				for (int iy = 0; iy < ySheet; iy++) {
					for (int ix = 0; ix < xSheet; ix++) {
						imageLaplacian0.setRGB(ix, iy, white);
					}
				}
			}
			if (imageOpenUp0 != null) {
				for (int iy = 0; iy < ySheet; iy++) {
					for (int ix = 0; ix < xSheet; ix++) {
						imageOpenUp0.setRGB(ix, iy, white);
					}
				}
			}
			if (imageOpenDown0 != null) {
				for (int iy = 0; iy < ySheet; iy++) {
					for (int ix = 0; ix < xSheet; ix++) {
						imageOpenDown0.setRGB(ix, iy, white);
					}
				}
			}
			if (imageCurv0 != null) {
				for (int iy = 0; iy < ySheet; iy++) {
					for (int ix = 0; ix < xSheet; ix++) {
						imageCurv0.setRGB(ix, iy, white);
					}
				}
			}
			if (imageRidge0 != null) {
				for (int iy = 0; iy < ySheet; iy++) {
					for (int ix = 0; ix < xSheet; ix++) {
						imageRidge0.setRGB(ix, iy, white);
					}
				}
			}
			if (imageRidgeRel0 != null) {
				for (int iy = 0; iy < ySheet; iy++) {
					for (int ix = 0; ix < xSheet; ix++) {
						imageRidgeRel0.setRGB(ix, iy, white);
					}
				}
			}
			if (imageSlopeD != null) {
				for (int iy = 0; iy < ySheet; iy++) {
					for (int ix = 0; ix < xSheet; ix++) {
						imageSlopeD.setRGB(ix, iy, white);
					}
				}
			}
			if (imageAspectD != null) {
				for (int iy = 0; iy < ySheet; iy++) {
					for (int ix = 0; ix < xSheet; ix++) {
						imageAspectD.setRGB(ix, iy, white);
					}
				}
			}
			if (imageSlope2 != null) {
				for (int iy = 0; iy < ySheet; iy++) {
					for (int ix = 0; ix < xSheet; ix++) {
						imageSlope2.setRGB(ix, iy, white);
					}
				}
			}
			if (imageAspect2 != null) {
				for (int iy = 0; iy < ySheet; iy++) {
					for (int ix = 0; ix < xSheet; ix++) {
						imageAspect2.setRGB(ix, iy, white);
					}
				}
			}
			if (imageMexican2 != null) {
				for (int iy = 0; iy < ySheet; iy++) {
					for (int ix = 0; ix < xSheet; ix++) {
						imageMexican2.setRGB(ix, iy, white);
					}
				}
			}
			if (imageEigen2 != null) {
				for (int iy = 0; iy < ySheet; iy++) {
					for (int ix = 0; ix < xSheet; ix++) {
						imageEigen2.setRGB(ix, iy, white);
					}
				}
			}

			// CSVファイル
			String fileName0Slope0 = bodyName + ".csv";// 斜面勾配
			String fileName0Aspect0 = bodyName + ".csv";// 斜面方位
			String fileName0Deviation0 = bodyName + ".csv";// 偏差
			String fileName0Laplacian0 = bodyName + ".csv";// ラプラシアン
			String fileName0OpenUp0 = bodyName + ".csv";// 地上開度
			String fileName0OpenDown0 = bodyName + ".csv";// 地下開度
			String fileName0Curv0 = bodyName + ".csv";// 平均曲率
			String fileName0Ridge0 = bodyName + ".csv";// 尾根谷度
			String fileName0Curv0Rel = bodyName + ".csv";// 尾根谷度の相対変化値
			String fileNameDSlope = bodyName + ".csv";// D斜面勾配
			String fileNameDAspect = bodyName + ".csv";// D斜面方位
			String fileName2Slope = bodyName + ".csv";// 2斜面勾配
			String fileName2Aspect = bodyName + ".csv";// 2斜面方位
			String fileName2Mexican = bodyName + ".csv";// 2メキシカ
			String fileName2Eigen = bodyName + ".csv";// 2固有値比

			// フォルダが別なので、同じ名前でもよい
			File fileCsv0Slope0 = null;
			if (folderSlope0 != null) {
				fileCsv0Slope0 = new File(folderSlope0, fileName0Slope0);
			}
			File fileCsv0Aspect0 = null;
			if (folderAspect0 != null) {
				fileCsv0Aspect0 = new File(folderAspect0, fileName0Aspect0);
			}
			File fileCsv0Deviation0 = null;
			if (folderDeviation0 != null) {
				fileCsv0Deviation0 = new File(folderDeviation0, fileName0Deviation0);
			}
			File fileCsv0Laplacian0 = null;
			if (folderLaplacian0 != null) {
				fileCsv0Laplacian0 = new File(folderLaplacian0, fileName0Laplacian0);
			}
			File fileCsv0OpenUp0 = null;
			if (folderOpenUp0 != null) {
				fileCsv0OpenUp0 = new File(folderOpenUp0, fileName0OpenUp0);
			}
			File fileCsv0OpenDown0 = null;
			if (folderOpenDown0 != null) {
				fileCsv0OpenDown0 = new File(folderOpenDown0, fileName0OpenDown0);
			}
			File fileCsv0Curv0 = null;
			if (folderCurv0 != null) {
				fileCsv0Curv0 = new File(folderCurv0, fileName0Curv0);
			}
			File fileCsv0Ridge0 = null;
			if (folderRidge0 != null) {
				fileCsv0Ridge0 = new File(folderRidge0, fileName0Ridge0);
			}
			File fileCsv0Curv0Rel = null;
			if (folderRidgeRel0 != null) {
				fileCsv0Curv0Rel = new File(folderRidgeRel0, fileName0Curv0Rel);
			}
			File fileCsvSlopeD = null;
			if (folderSlopeD != null) {
				fileCsvSlopeD = new File(folderSlopeD, fileNameDSlope);
			}
			File fileCsvAspectD = null;
			if (folderAspectD != null) {
				fileCsvAspectD = new File(folderAspectD, fileNameDAspect);
			}
			File fileCsvSlope2 = null;
			if (folderSlope2 != null) {
				fileCsvSlope2 = new File(folderSlope2, fileName2Slope);
			}
			File fileCsvAspect2 = null;
			if (folderAspect2 != null) {
				fileCsvAspect2 = new File(folderAspect2, fileName2Aspect);
			}
			File fileCsvMexican2 = null;
			if (folderMexican2 != null) {
				fileCsvMexican2 = new File(folderMexican2, fileName2Mexican);
			}
			File fileCsvEigen2 = null;
			if (folderEigen2 != null) {
				fileCsvEigen2 = new File(folderEigen2, fileName2Eigen);
			}

			// 計算
			int calc = 0;
			int sum = 0;

			// 計算小小メイン
			try {
				// 出力ファイル
				PrintStream outSlope0 = null;
				PrintStream outAspect0 = null;
				PrintStream outDeviation0 = null;
				PrintStream outLaplacian0 = null;
				PrintStream outOpenUp0 = null;
				PrintStream outOpenDown0 = null;
				PrintStream outCurv0 = null;
				PrintStream outRidge0 = null;
				PrintStream outCurv0Rel = null;
				PrintStream outSlopeD = null;
				PrintStream outAspectD = null;
				PrintStream outSlope2 = null;
				PrintStream outAspect2 = null;
				PrintStream outMexican2 = null;
				PrintStream outEigen2 = null;

				// Each per-feature CSV gets a header row. Rows follow the pattern northing,
				// easting, elevation, value. If any stream fails to open, control jumps to the
				// FileNotFoundException handler, which abandons this sheet.
				if (fileCsv0Slope0 != null) {
					FileOutputStream fileOutputStreamSlope0 = new FileOutputStream(fileCsv0Slope0);
					BufferedOutputStream bufferedOutputStreamSlope0 = new BufferedOutputStream(fileOutputStreamSlope0);
					outSlope0 = new PrintStream(bufferedOutputStreamSlope0);
					outSlope0.println("測量X" + "," + "測量Y" + "," + "標高(m)" + "," + "斜面勾配(度)");
				}

				if (fileCsv0Aspect0 != null) {
					FileOutputStream fileOutputStreamAspect0 = new FileOutputStream(fileCsv0Aspect0);
					BufferedOutputStream bufferedOutputStreamAspect0 = new BufferedOutputStream(fileOutputStreamAspect0);
					outAspect0 = new PrintStream(bufferedOutputStreamAspect0);
					outAspect0.println("測量X" + "," + "測量Y" + "," + "標高(m)" + "," + "斜面方位(度)");
				}

				if (fileCsv0Deviation0 != null) {
					FileOutputStream fileOutputStreamDeviation0 = new FileOutputStream(fileCsv0Deviation0);
					BufferedOutputStream bufferedOutputStreamDeviation0 = new BufferedOutputStream(
							fileOutputStreamDeviation0);
					outDeviation0 = new PrintStream(bufferedOutputStreamDeviation0);
					outDeviation0.println("測量X" + "," + "測量Y" + "," + "標高(m)" + "," + "偏差");
				}

				if (fileCsv0Laplacian0 != null) {
					FileOutputStream fileOutputStreamLaplacian0 = new FileOutputStream(fileCsv0Laplacian0);
					BufferedOutputStream bufferedOutputStreamLaplacian0 = new BufferedOutputStream(
							fileOutputStreamLaplacian0);
					outLaplacian0 = new PrintStream(bufferedOutputStreamLaplacian0);
					outLaplacian0.println("測量X" + "," + "測量Y" + "," + "標高(m)" + "," + "ラプラシアン");
				}

				if (fileCsv0OpenUp0 != null) {
					FileOutputStream fileOutputStreamOpenUp0 = new FileOutputStream(fileCsv0OpenUp0);
					BufferedOutputStream bufferedOutputStreamOpenUp0 = new BufferedOutputStream(fileOutputStreamOpenUp0);
					outOpenUp0 = new PrintStream(bufferedOutputStreamOpenUp0);
					outOpenUp0.println("測量X" + "," + "測量Y" + "," + "標高(m)" + "," + "地上開度(度)");
				}

				if (fileCsv0OpenDown0 != null) {
					FileOutputStream fileOutputStreamOpenDown0 = new FileOutputStream(fileCsv0OpenDown0);
					BufferedOutputStream bufferedOutputStreamOpenDown0 = new BufferedOutputStream(fileOutputStreamOpenDown0);
					outOpenDown0 = new PrintStream(bufferedOutputStreamOpenDown0);
					outOpenDown0.println("測量X" + "," + "測量Y" + "," + "標高(m)" + "," + "地下開度(度)");
				}

				if (fileCsv0Curv0 != null) {
					FileOutputStream fileOutputStreamCurv0 = new FileOutputStream(fileCsv0Curv0);
					BufferedOutputStream bufferedOutputStreamCurv0 = new BufferedOutputStream(fileOutputStreamCurv0);
					outCurv0 = new PrintStream(bufferedOutputStreamCurv0);
					outCurv0.println("測量X" + "," + "測量Y" + "," + "標高(m)" + "," + "平均曲率");
				}

				if (fileCsv0Ridge0 != null) {
					FileOutputStream fileOutputStreamRidge0 = new FileOutputStream(fileCsv0Ridge0);
					BufferedOutputStream bufferedOutputStreamRidge0 = new BufferedOutputStream(fileOutputStreamRidge0);
					outRidge0 = new PrintStream(bufferedOutputStreamRidge0);
					outRidge0.println("測量X" + "," + "測量Y" + "," + "標高(m)" + "," + "尾根谷度");
				}

				if (fileCsv0Curv0Rel != null) {
					FileOutputStream fileOutputStreamCurv0Rel = new FileOutputStream(fileCsv0Curv0Rel);
					BufferedOutputStream bufferedOutputStreamCurv0Rel = new BufferedOutputStream(fileOutputStreamCurv0Rel);
					outCurv0Rel = new PrintStream(bufferedOutputStreamCurv0Rel);
					outCurv0Rel.println("測量X" + "," + "測量Y" + "," + "標高(m)" + "," + "尾根谷度の相対変化値");
				}

				if (fileCsvSlopeD != null) {
					FileOutputStream fileOutputStreamSlopeD = new FileOutputStream(fileCsvSlopeD);
					BufferedOutputStream bufferedOutputStreamSlopeD = new BufferedOutputStream(fileOutputStreamSlopeD);
					outSlopeD = new PrintStream(bufferedOutputStreamSlopeD);
					outSlopeD.println("測量X" + "," + "測量Y" + "," + "標高(m)" + "," + "斜面勾配(度)");
				}

				if (fileCsvAspectD != null) {
					FileOutputStream fileOutputStreamAspectD = new FileOutputStream(fileCsvAspectD);
					BufferedOutputStream bufferedOutputStreamAspectD = new BufferedOutputStream(fileOutputStreamAspectD);
					outAspectD = new PrintStream(bufferedOutputStreamAspectD);
					outAspectD.println("測量X" + "," + "測量Y" + "," + "標高(m)" + "," + "斜面方位(度)");
				}

				if (fileCsvSlope2 != null) {
					FileOutputStream fileOutputStreamSlope2 = new FileOutputStream(fileCsvSlope2);
					BufferedOutputStream bufferedOutputStreamSlope2 = new BufferedOutputStream(fileOutputStreamSlope2);
					outSlope2 = new PrintStream(bufferedOutputStreamSlope2);
					outSlope2.println("測量X" + "," + "測量Y" + "," + "標高(m)" + "," + "斜面勾配(度)");
				}

				if (fileCsvAspect2 != null) {
					FileOutputStream fileOutputStreamAspect2 = new FileOutputStream(fileCsvAspect2);
					BufferedOutputStream bufferedOutputStreamAspect2 = new BufferedOutputStream(fileOutputStreamAspect2);
					outAspect2 = new PrintStream(bufferedOutputStreamAspect2);
					outAspect2.println("測量X" + "," + "測量Y" + "," + "標高(m)" + "," + "斜面方位(度)");
				}

				if (fileCsvMexican2 != null) {
					FileOutputStream fileOutputStreamMexican2 = new FileOutputStream(fileCsvMexican2);
					BufferedOutputStream bufferedOutputStreamMexican2 = new BufferedOutputStream(fileOutputStreamMexican2);
					outMexican2 = new PrintStream(bufferedOutputStreamMexican2);
					outMexican2.println("測量X" + "," + "測量Y" + "," + "標高(m)" + "," + "ウェーブレット係数");
				}

				if (fileCsvEigen2 != null) {
					FileOutputStream fileOutputStreamEigen2 = new FileOutputStream(fileCsvEigen2);
					BufferedOutputStream bufferedOutputStreamEigen2 = new BufferedOutputStream(fileOutputStreamEigen2);
					outEigen2 = new PrintStream(bufferedOutputStreamEigen2);
					outEigen2.println("測量X" + "," + "測量Y" + "," + "標高(m)" + "," + "固有値比");
				}

				// Progress label of the form "k / n name", shown in both passes.
				String measureStringProcess = (indexLem + 1) + " / " + arrayLem.length + " " + bodyName;
				// 尾根谷度の相対変化値には周辺の尾根谷度が必要なので、先に1格子外側まで計算しておく
				if (fileCsv0Curv0Rel != null ||
						demLemToFeature2Dialog.isSaveField10()) {
					// 中断のために
					measureCountAll = (int) ((rectSheet.maxX - rectSheet.minX) * (rectSheet.maxY - rectSheet.minY) / (pitch * pitch));
					measureCountCurrent = 0;
					// The pre-pass starts one row above the sheet (index −1) and also covers one
					// column on each side. This way every sheet cell has all nine ridge values in
					// the grid when the main pass computes the 3×3 range.
					int indexY0 = -1;// 1格子外側から
					// 前計算
					while (true) {
						// 中断処理
						if (measureCanceled) {
							return;
						}

						// The row centre is maxY − pitch × index − pitch / 2, so index −1 lies
						// half a pitch above maxY. For a sheet from 0 to 3 at pitch 1, the rows
						// are 3.5, 2.5, 1.5, 0.5 and −0.5. The next centre, −1.5, is below −1 and
						// stops the loop.
						double pointY0 = rectSheet.maxY - (pitch * indexY0) - pitch / 2;
						if (pointY0 < rectSheet.minY - pitch * 1 - 0.00001) {
							break;
						}
						int indexX0 = -1;// 1格子外側から

						while (true) {
							// The column centre is minX + pitch × index + pitch / 2, running from
							// half a pitch left of minX until it passes maxX + pitch.
							double pointX0 = rectSheet.minX + (pitch * indexX0) + pitch / 2;
							if (pointX0 > rectSheet.maxX + pitch * 1 + 0.00001) {
								break;
							}

							// 小計算処理
							process06(false, indexX0, indexY0, pointX0, pointY0, pitch, expandPoint, rectGridXY,
									null, null, null, null, null, null, null, null, null, null, null, null, null, null,
									null,
									null, null, null, null, null, null, null, null, null, null, null, null, null, null,
									null,
									bodyName + "_" + Fmt.fmtZero(indexY0 + 1, decimalPlace) + "_"
											+ Fmt.fmtZero(indexX0 + 1, decimalPlace),
									null, null, null, checkInfo1, checkInfo2, null, null);

							// 件数確認
							measureString0 = measureStringProcess + " 前処理 " + Fmt.insertComma(measureCountCurrent) + " / "
									+ Fmt.insertComma(measureCountAll);
							measureCountCurrent++;

							indexX0++;
						}// 横方向の座標を回す

						System.gc();

						indexY0++;
					}// 縦方向の座標を回す
				}

				// 計算処理
				{
					// 件数確認
					measureString0 = (indexLem + 1) + " / " + arrayLem.length + " " + bodyName;
					measureCountAll = (int) ((rectSheet.maxX - rectSheet.minX) * (rectSheet.maxY - rectSheet.minY) / (pitch * pitch));
					measureCountCurrent = 0;

					// The main pass covers exactly the sheet cells. Row 0 is centred half a pitch
					// below maxY, so image row indexY matches the pixel row counted from the top.
					int indexY = 0;
					while (true) {
						// 中断処理
						if (measureCanceled) {
							return;
						}

						// 一段下がる
						double pointY = rectSheet.maxY - pitch * indexY - pitch / 2;
						// Once the next row centre falls below minY, the label switches to saving
						// and the progress counters are cleared before leaving the loop.
						if (pointY < rectSheet.minY - 0.00001) {
							measureString0 = measureStringProcess + " 保存";
							// 件数確認
							measureString1 = null;
							measureCountAll = 0;
							measureCountCurrent = 0;
							break;
						}

						int indexX = 0;
						while (true) {
							// Columns stop once the centre passes maxX + 1e−5. With an exact
							// division this gives xSheet columns, which match the image width.
							double pointX = rectSheet.minX + pitch * indexX + pitch / 2;
							if (pointX > rectSheet.maxX + 0.00001) {
								break;
							}

							calc++; // 全点を数える

							// 小計算処理
							boolean isPixelGoal = false;
							{
								// The cell ID is bodyName_row_column, with 1-based row and column
								// numbers zero-padded to decimalPlace digits. For example, the
								// first cell of sheet "A" with 4 digits is A_0001_0001.
								isPixelGoal = process06(true, indexX, indexY, pointX, pointY, pitch, expandPoint,
										rectGridXY, imageSlope0, imageAspect0, imageDeviation0, imageLaplacian0,
										imageOpenUp0, imageOpenDown0, imageCurv0, imageRidge0, imageRidgeRel0,
										imageSlopeD, imageAspectD, imageSlope2, imageAspect2, imageMexican2,
										imageEigen2, outSlope0, outAspect0, outDeviation0, outLaplacian0,
										outOpenUp0, outOpenDown0, outCurv0, outRidge0, outCurv0Rel, outSlopeD,
										outAspectD, outSlope2, outAspect2, outMexican2, outEigen2,
										bodyName + "_" + Fmt.fmtZero(indexY + 1, decimalPlace) + "_" + Fmt.fmtZero(indexX + 1, decimalPlace),
										outAll, shpDataAll, shpDataFlowLine, checkInfo1, checkInfo2, slopePower,
										directionPower);
							}

							// Only a found centre elevation counts here. A cell where every
							// feature failed still counts.
							if (isPixelGoal) {
								sum++;
							}

							// 件数確認
							measureString0 = measureStringProcess + " 処理 " + Fmt.insertComma(measureCountCurrent) + " / "
									+ Fmt.insertComma(measureCountAll);
							measureCountCurrent++;

							indexX++;
						}// 横方向の座標を回す

						System.gc();

						indexY++;
					}// 縦方向の座標を回す

					// Each stream is closed (flushing it) and reported with the sheet-wide count
					// sum. That count is not the number of rows in that file: rows for which a
					// feature was not computed or was skipped do not appear in its CSV.
					if (outSlope0 != null) {
						outSlope0.close();
						String message = fileCsv0Slope0.getAbsolutePath() + " 保存しました" + " 点数=" + sum;
						landReport.report(Reportable.REPORT, message);
					}

					if (outAspect0 != null) {
						outAspect0.close();
						String message = fileCsv0Aspect0.getAbsolutePath() + " 保存しました" + " 点数=" + sum;
						landReport.report(Reportable.REPORT, message);
					}

					if (outDeviation0 != null) {
						outDeviation0.close();
						String message = fileCsv0Deviation0.getAbsolutePath() + " 保存しました" + " 点数=" + sum;
						landReport.report(Reportable.REPORT, message);
					}

					if (outLaplacian0 != null) {
						outLaplacian0.close();
						String message = fileCsv0Laplacian0.getAbsolutePath() + " 保存しました" + " 点数=" + sum;
						landReport.report(Reportable.REPORT, message);
					}

					if (outOpenUp0 != null) {
						outOpenUp0.close();
						String message = fileCsv0OpenUp0.getAbsolutePath() + " 保存しました" + " 点数=" + sum;
						landReport.report(Reportable.REPORT, message);
					}

					if (outOpenDown0 != null) {
						outOpenDown0.close();
						String message = fileCsv0OpenDown0.getAbsolutePath() + " 保存しました" + " 点数=" + sum;
						landReport.report(Reportable.REPORT, message);
					}

					if (outCurv0 != null) {
						outCurv0.close();
						String message = fileCsv0Curv0.getAbsolutePath() + " 保存しました" + " 点数=" + sum;
						landReport.report(Reportable.REPORT, message);
					}

					if (outRidge0 != null) {
						outRidge0.close();
						String message = fileCsv0Ridge0.getAbsolutePath() + " 保存しました" + " 点数=" + sum;
						landReport.report(Reportable.REPORT, message);
					}

					if (outCurv0Rel != null) {
						outCurv0Rel.close();
						String message = fileCsv0Curv0Rel.getAbsolutePath() + " 保存しました" + " 点数=" + sum;
						landReport.report(Reportable.REPORT, message);
					}

					if (outSlopeD != null) {
						outSlopeD.close();
						String message = fileCsvSlopeD.getAbsolutePath() + " 保存しました" + " 点数=" + sum;
						landReport.report(Reportable.REPORT, message);
					}
					if (outAspectD != null) {
						outAspectD.close();
						String message = fileCsvAspectD.getAbsolutePath() + " 保存しました" + " 点数=" + sum;
						landReport.report(Reportable.REPORT, message);
					}

					if (outSlope2 != null) {
						outSlope2.close();
						String message = fileCsvSlope2.getAbsolutePath() + " 保存しました" + " 点数=" + sum;
						landReport.report(Reportable.REPORT, message);
					}

					if (outAspect2 != null) {
						outAspect2.close();
						String message = fileCsvAspect2.getAbsolutePath() + " 保存しました" + " 点数=" + sum;
						landReport.report(Reportable.REPORT, message);
					}

					if (outMexican2 != null) {
						outMexican2.close();
						String message = fileCsvMexican2.getAbsolutePath() + " 保存しました" + " 点数=" + sum;
						landReport.report(Reportable.REPORT, message);
					}

					if (outEigen2 != null) {
						outEigen2.close();
						String message = fileCsvEigen2.getAbsolutePath() + " 保存しました" + " 点数=" + sum;
						landReport.report(Reportable.REPORT, message);
					}
				}
			} catch (FileNotFoundException e) {
				landReport.report(Reportable.WARNING, "CSVなどのを保存のため開くことができません");
				return;
			} catch (IOException e) {
				landReport.report(Reportable.WARNING, "CSなどの保存でエラーが発生しました");
				return;
			}

			// 画像保存
			if (imageSlope0 != null) {
				// Each enabled image is saved as bodyName.png in its feature folder. The world
				// file is written only when the save succeeded, and flush releases the image's
				// resources either way.
				String pngName0 = bodyName + ".png";
				File filePng0 = new File(folderSlope0, pngName0);
				boolean isOk0 = ImageUtil.saveImageFile(imageSlope0, filePng0, landReport);
				if (isOk0) {
					String message = filePng0.getAbsolutePath() + "を保存しました";
					landReport.report(Reportable.REPORT, message);
					// ワールドファイル
					TFWDataUtil.writeWorldFile(filePng0, rectSheet, xSheet, ySheet, landReport);
				}
				imageSlope0.flush();
			}

			if (imageAspect0 != null) {
				String pngName0 = bodyName + ".png";
				File filePng0 = new File(folderAspect0, pngName0);
				boolean isOk0 = ImageUtil.saveImageFile(imageAspect0, filePng0, landReport);
				if (isOk0) {
					String message = filePng0.getAbsolutePath() + "を保存しました";
					landReport.report(Reportable.REPORT, message);
					// ワールドファイル
					TFWDataUtil.writeWorldFile(filePng0, rectSheet, xSheet, ySheet, landReport);
				}
				imageAspect0.flush();
			}

			if (imageDeviation0 != null) {
				String pngName0 = bodyName + ".png";
				File filePng0 = new File(folderDeviation0, pngName0);
				boolean isOk0 = ImageUtil.saveImageFile(imageDeviation0, filePng0, landReport);
				if (isOk0) {
					String message = filePng0.getAbsolutePath() + "を保存しました";
					landReport.report(Reportable.REPORT, message);
					// ワールドファイル
					TFWDataUtil.writeWorldFile(filePng0, rectSheet, xSheet, ySheet, landReport);
				}
				imageDeviation0.flush();
			}

			if (imageLaplacian0 != null) {
				String pngName0 = bodyName + ".png";
				File filePng0 = new File(folderLaplacian0, pngName0);
				boolean isOk0 = ImageUtil.saveImageFile(imageLaplacian0, filePng0, landReport);
				if (isOk0) {
					String message = filePng0.getAbsolutePath() + "を保存しました";
					landReport.report(Reportable.REPORT, message);
					// ワールドファイル
					TFWDataUtil.writeWorldFile(filePng0, rectSheet, xSheet, ySheet, landReport);
				}
				imageLaplacian0.flush();
			}

			if (imageOpenUp0 != null) {
				String pngName0 = bodyName + ".png";
				File filePng0 = new File(folderOpenUp0, pngName0);
				boolean isOk0 = ImageUtil.saveImageFile(imageOpenUp0, filePng0, landReport);
				if (isOk0) {
					String message = filePng0.getAbsolutePath() + "を保存しました";
					landReport.report(Reportable.REPORT, message);
					// ワールドファイル
					TFWDataUtil.writeWorldFile(filePng0, rectSheet, xSheet, ySheet, landReport);
				}
				imageOpenUp0.flush();
			}

			if (imageOpenDown0 != null) {
				String pngName0 = bodyName + ".png";
				File filePng0 = new File(folderOpenDown0, pngName0);
				boolean isOk0 = ImageUtil.saveImageFile(imageOpenDown0, filePng0, landReport);
				if (isOk0) {
					String message = filePng0.getAbsolutePath() + "を保存しました";
					landReport.report(Reportable.REPORT, message);
					// ワールドファイル
					TFWDataUtil.writeWorldFile(filePng0, rectSheet, xSheet, ySheet, landReport);
				}
				imageOpenDown0.flush();
			}

			if (imageCurv0 != null) {
				String pngName0 = bodyName + ".png";
				File filePng0 = new File(folderCurv0, pngName0);
				boolean isOk0 = ImageUtil.saveImageFile(imageCurv0, filePng0, landReport);
				if (isOk0) {
					String message = filePng0.getAbsolutePath() + "を保存しました";
					landReport.report(Reportable.REPORT, message);
					// ワールドファイル
					TFWDataUtil.writeWorldFile(filePng0, rectSheet, xSheet, ySheet, landReport);
				}
				imageCurv0.flush();
			}

			if (imageRidge0 != null) {
				String pngName0 = bodyName + ".png";
				File filePng0 = new File(folderRidge0, pngName0);
				boolean isOk0 = ImageUtil.saveImageFile(imageRidge0, filePng0, landReport);
				if (isOk0) {
					String message = filePng0.getAbsolutePath() + "を保存しました";
					landReport.report(Reportable.REPORT, message);
					// ワールドファイル
					TFWDataUtil.writeWorldFile(filePng0, rectSheet, xSheet, ySheet, landReport);
				}
				imageRidge0.flush();
			}

			if (imageRidgeRel0 != null) {
				String pngName0 = bodyName + ".png";
				File filePng0 = new File(folderRidgeRel0, pngName0);
				boolean isOk0 = ImageUtil.saveImageFile(imageRidgeRel0, filePng0, landReport);
				if (isOk0) {
					String message = filePng0.getAbsolutePath() + "を保存しました";
					landReport.report(Reportable.REPORT, message);
					// ワールドファイル
					TFWDataUtil.writeWorldFile(filePng0, rectSheet, xSheet, ySheet, landReport);
				}
				imageRidgeRel0.flush();
			}

			if (imageSlopeD != null) {
				String pngName0 = bodyName + ".png";
				File filePng0 = new File(folderSlopeD, pngName0);
				boolean isOk0 = ImageUtil.saveImageFile(imageSlopeD, filePng0, landReport);
				if (isOk0) {
					String message = filePng0.getAbsolutePath() + "を保存しました";
					landReport.report(Reportable.REPORT, message);
					// ワールドファイル
					TFWDataUtil.writeWorldFile(filePng0, rectSheet, xSheet, ySheet, landReport);
				}
				imageSlopeD.flush();
			}
			if (imageAspectD != null) {
				String pngName0 = bodyName + ".png";
				File filePng0 = new File(folderAspectD, pngName0);
				boolean isOk0 = ImageUtil.saveImageFile(imageAspectD, filePng0, landReport);
				if (isOk0) {
					String message = filePng0.getAbsolutePath() + "を保存しました";
					landReport.report(Reportable.REPORT, message);
					// ワールドファイル
					TFWDataUtil.writeWorldFile(filePng0, rectSheet, xSheet, ySheet, landReport);
				}
				imageAspectD.flush();
			}

			if (imageSlope2 != null) {
				String pngName0 = bodyName + ".png";
				File filePng0 = new File(folderSlope2, pngName0);
				boolean isOk0 = ImageUtil.saveImageFile(imageSlope2, filePng0, landReport);
				if (isOk0) {
					String message = filePng0.getAbsolutePath() + "を保存しました";
					landReport.report(Reportable.REPORT, message);
					// ワールドファイル
					TFWDataUtil.writeWorldFile(filePng0, rectSheet, xSheet, ySheet, landReport);
				}
				imageSlope2.flush();
			}

			if (imageAspect2 != null) {
				String pngName0 = bodyName + ".png";
				File filePng0 = new File(folderAspect2, pngName0);
				boolean isOk0 = ImageUtil.saveImageFile(imageAspect2, filePng0, landReport);
				if (isOk0) {
					String message = filePng0.getAbsolutePath() + "を保存しました";
					landReport.report(Reportable.REPORT, message);
					// ワールドファイル
					TFWDataUtil.writeWorldFile(filePng0, rectSheet, xSheet, ySheet, landReport);
				}
				imageAspect2.flush();
			}

			if (imageMexican2 != null) {
				String pngName0 = bodyName + ".png";
				File filePng0 = new File(folderMexican2, pngName0);
				boolean isOk0 = ImageUtil.saveImageFile(imageMexican2, filePng0, landReport);
				if (isOk0) {
					String message = filePng0.getAbsolutePath() + "を保存しました";
					landReport.report(Reportable.REPORT, message);
					// ワールドファイル
					TFWDataUtil.writeWorldFile(filePng0, rectSheet, xSheet, ySheet, landReport);
				}
				imageMexican2.flush();
			}

			if (imageEigen2 != null) {
				String pngName0 = bodyName + ".png";
				File filePng0 = new File(folderEigen2, pngName0);
				boolean isOk0 = ImageUtil.saveImageFile(imageEigen2, filePng0, landReport);
				if (isOk0) {
					String message = filePng0.getAbsolutePath() + "を保存しました";
					landReport.report(Reportable.REPORT, message);
					// ワールドファイル
					TFWDataUtil.writeWorldFile(filePng0, rectSheet, xSheet, ySheet, landReport);
				}
				imageEigen2.flush();
			}

			// サマリーログ
			String message3 = bodyName + "計算できた点数=" + Fmt.insertComma(sum)//
					+ " (全点数=" + Fmt.insertComma(calc)
					+ ")";
			landReport.report(Reportable.REPORT, message3);

			// ログを一番下に移動
			appMediator.showReportLastRow();
		}
	}

	/**
	 * Computes every requested feature for one cell centre and returns false only when the centre
	 * elevation is unavailable. When isGoal is false (pre-pass), only the ridge degree is stored
	 * into the grid. The combined CSV row and the shapefile record are written only when their
	 * targets are non-null, which happens only in the main pass.
	 */
	private boolean process06(boolean isGoal, int indexX0, int indexY0, double pointX, double pointY, double pitch,
			int expandPoint, RectGridXY rectGridXY, BufferedImage imgPixelSlope0,
			BufferedImage imgPixelAspect0, BufferedImage imgPixelDeviation0,
			BufferedImage imgPixelLaplacian0, BufferedImage imgPixelOpenUp0, BufferedImage imgPixelOpenDown0,
			BufferedImage imgPixelCurv0, BufferedImage imgPixelRidge0, BufferedImage imgPixelRidgeRel0,
			BufferedImage imgPixelSlopeD, BufferedImage imgPixelAspectD, BufferedImage imgPixelSlope2,
			BufferedImage imgPixelAspect2, BufferedImage imgPixelMexican2, BufferedImage imgPixelEigen2,
			PrintStream outSlope0, PrintStream outAspect0, PrintStream outDeviation0,
			PrintStream outLaplacian0, PrintStream outOpenUp0, PrintStream outOpenDown0, PrintStream outCurv0,
			PrintStream outRidge0, PrintStream outRidgeRel0, PrintStream outSlopeD, PrintStream outAspectD,
			PrintStream outSlope2, PrintStream outAspect2, PrintStream outMexican2, PrintStream outEigen2,
			String itemPixelNo,
			PrintStream outAll, SHPData shpDataAll, SHPData shpDataFlowLine, CheckInfo checkInfo1,
			CheckInfo checkInfo2, double[] slopePower, double[] directionPower) {

		LandReport landReport = appMediator.getLandReport();

		// The shared scratch point is filled with the centre coordinates, and getAltitude stores
		// the elevation into its z. Later calls reuse the same object, so pointZ0 must be copied
		// out first.
		tmpPoint.x = pointX;
		tmpPoint.y = pointY;
		if (!rectGridXY.getAltitude(tmpPoint, false, null)) {
			return false;
		}
		double pointZ0 = tmpPoint.z;

		// ------------------------------------ 特徴量の計算
		// 0斜面勾配 斜面方位 偏差
		double[] slope0 = new double[3];
		// Every result starts as UNDEFINED_VALUE, so a feature that was not requested or that
		// failed prints as an empty cell in the combined CSV and is left out of the shapefile
		// record.
		slope0[0] = UNDEFINED_VALUE;
		slope0[1] = UNDEFINED_VALUE;
		slope0[2] = UNDEFINED_VALUE;
		// 0ラプラシアン
		double[] laplacian0 = new double[1];
		laplacian0[0] = UNDEFINED_VALUE;
		// 0地上開度
		double slopeUp0 = UNDEFINED_VALUE;
		// 0地下開度
		double slopeDown0 = UNDEFINED_VALUE;
		// 0平均曲率
		double[] curv0 = new double[1];
		curv0[0] = UNDEFINED_VALUE;
		// 0尾根谷度
		double ridge0 = UNDEFINED_VALUE;
		// 0尾根谷度の相対変化値
		double ridgeRel0 = UNDEFINED_VALUE;

		// processSlope00 runs when any of its four outputs is wanted. The curvature flag (08) is
		// included because the mean curvature is computed inside the same method.
		if (imgPixelSlope0 != null || imgPixelAspect0 != null || imgPixelDeviation0 != null ||
				imgPixelCurv0 != null ||
				outSlope0 != null || outAspect0 != null || outDeviation0 != null ||
				outCurv0 != null ||
				demLemToFeature2Dialog.isSaveField02() ||
				demLemToFeature2Dialog.isSaveField03() ||
				demLemToFeature2Dialog.isSaveField04() ||
				demLemToFeature2Dialog.isSaveField08()) {
			// 0斜面勾配
			processSlope00(indexX0, indexY0, pointX, pointY, pointZ0, pitch, rectGridXY, imgPixelSlope0,
					imgPixelAspect0, imgPixelDeviation0, imgPixelCurv0, outSlope0, outAspect0, outDeviation0,
					outCurv0, slope0, curv0);
		} // 0斜面勾配 斜面方位 偏差

		// D斜面勾配 斜面方位
		double[] slopeD = new double[2];
		slopeD[0] = UNDEFINED_VALUE;
		slopeD[1] = UNDEFINED_VALUE;
		// The D computation also runs when only the flow-line layer exists, because processSlope10
		// is what adds the flow line records.
		if (imgPixelSlopeD != null || imgPixelAspectD != null ||
				outSlopeD != null || outAspectD != null ||
				shpDataFlowLine != null ||
				demLemToFeature2Dialog.isSaveField12() ||
				demLemToFeature2Dialog.isSaveField13()) {
			// D斜面勾配
			processSlope10(indexX0, indexY0, pointX, pointY, pitch, rectGridXY, imgPixelSlopeD, imgPixelAspectD,
					outSlopeD, outAspectD, shpDataFlowLine, slopeD);
		} // D斜面勾配 斜面方位
		// 2斜面勾配 斜面方位 メキシカ 固有値比
		double[] slope2 = new double[4];
		slope2[0] = UNDEFINED_VALUE;
		slope2[1] = UNDEFINED_VALUE;
		slope2[2] = UNDEFINED_VALUE;
		slope2[3] = UNDEFINED_VALUE;
		// One call covers four 2-series features. processSlope20 checks its arguments again to
		// decide which of its parts to compute.
		if (imgPixelSlope2 != null || outSlope2 != null || demLemToFeature2Dialog.isSaveField22()
				|| imgPixelAspect2 != null || outAspect2 != null || demLemToFeature2Dialog.isSaveField23()
				|| imgPixelMexican2 != null || outMexican2 != null || demLemToFeature2Dialog.isSaveField24()
				|| imgPixelEigen2 != null || outEigen2 != null || demLemToFeature2Dialog.isSaveField25()) {
			// 2斜面勾配
			processSlope20(indexX0, indexY0, pointX, pointY, pointZ0, pitch, rectGridXY, imgPixelSlope2, imgPixelAspect2,
					imgPixelMexican2, imgPixelEigen2, outSlope2, outAspect2, outMexican2, outEigen2, slope2);
		} // 2斜面勾配 斜面方位 メキシカ 固有値比

		// ラプラシアン指定している時
		if (imgPixelLaplacian0 != null || outLaplacian0 != null || demLemToFeature2Dialog.isSaveField05()) {
			// The Laplacian runs only when requested. Its return value is ignored; on failure
			// laplacian0 stays UNDEFINED_VALUE.
			processLaplacian(indexX0, indexY0, pointX, pointY, pitch, rectGridXY, imgPixelLaplacian0, outLaplacian0,
					laplacian0);
		}// ラプラシアン指定している

		// 前計算の時、または開度・尾根谷度が選ばれている時
		if (!isGoal || imgPixelOpenUp0 != null || outOpenUp0 != null || demLemToFeature2Dialog.isSaveField06()
				|| imgPixelOpenDown0 != null || outOpenDown0 != null || demLemToFeature2Dialog.isSaveField07()
				|| imgPixelRidge0 != null || outRidge0 != null || demLemToFeature2Dialog.isSaveField09()
				|| imgPixelRidgeRel0 != null || outRidgeRel0 != null || demLemToFeature2Dialog.isSaveField10()) {
			// 8方向
			int[] indexX23Test0 = new int[] {
					1, 1, 0, -1, -1, -1, 0, 1 };
			int[] indexY23Test0 = new int[] {
					0, 1, 1, 1, 0, -1, -1, -1 };

			// 8方向の地上開度を求める
			double[] slopeUpTest0 = new double[8];

			// 8方向の地下開度を求める
			double[] slopeDownTest0 = new double[8];

			boolean isOK0 = true;
			{
				double[] arrayAltitude0 = new double[2];
				int i = 0;
				// All eight directions are evaluated even after one fails. A failed direction can
				// leave values from the previous direction in arrayAltitude0, but isOK0 becomes
				// false and the whole openness result is then discarded.
				for (i = 0; i < indexX23Test0.length; i++) {
					boolean isAltitude0 = process07(pointX, pointY, pointZ0, pitch, expandPoint, indexX23Test0[i],
							indexY23Test0[i], rectGridXY, arrayAltitude0, checkInfo1, checkInfo2);
					if (!isAltitude0) {
						isOK0 = false;
					}

					// 地上開度
					{
						slopeUpTest0[i] = arrayAltitude0[0];
					}
					// 地下開度
					{
						slopeDownTest0[i] = arrayAltitude0[1];
					}
				}
			}
			// 開度OK
			if (isOK0) {
				// 地上開度の平均
				double openUp = 0.0;
				// 地下開度の平均
				double openDown = 0.0;
				{
					// Each direction's minimum angle is converted to degrees and the eight are
					// averaged. On flat ground every angle is 90°, so both openness values are 90
					// and the ridge degree is 0.
					for (int i = 0; i < slopeUpTest0.length; i++) {
						openUp += Math.toDegrees(slopeUpTest0[i]); // デグリー変換
						openDown += Math.toDegrees(slopeDownTest0[i]); // デグリー変換
					}

					slopeUp0 = openUp / slopeUpTest0.length;
					slopeDown0 = openDown / slopeDownTest0.length;
				}

				// 範囲追加
				if (slopePower != null) {
					// The range arrays are null in the pre-pass, so only main-pass cells affect
					// the range logs in process04.
					if (slopeUp0 < slopePower[0]) {
						slopePower[0] = slopeUp0;
					}
					if (slopeUp0 > slopePower[1]) {
						slopePower[1] = slopeUp0;
					}
				}
				if (directionPower != null) {
					if (slopeDown0 < directionPower[0]) {
						directionPower[0] = slopeDown0;
					}
					if (slopeDown0 > directionPower[1]) {
						directionPower[1] = slopeDown0;
					}
				}

				// 地上開度
				{
					if (imgPixelOpenUp0 != null) {
						if (indexX0 >= 0 && indexX0 < imgPixelOpenUp0.getWidth() && indexY0 >= 0
								&& indexY0 < imgPixelOpenUp0.getHeight()) {
							// Openness angles lie between 0° and 180°, so the rounded degree value
							// fits 0–255 without clamping; 90° becomes gray 90.
							int v = (int) (slopeUp0 + 0.5);
							int rgb = ColorUtil.calcRGB(v, v, v);
							imgPixelOpenUp0.setRGB(indexX0, indexY0, rgb);
						} else {
							String message = "DEMLemToFeature2Action::process06 pixelX=" + indexX0 + " pixelY=" + indexY0;
							Chk.wrt(message);
						}
					}
					if (imgPixelOpenDown0 != null) {
						if (indexX0 >= 0 && indexX0 < imgPixelOpenDown0.getWidth() && indexY0 >= 0
								&& indexY0 < imgPixelOpenDown0.getHeight()) {
							int v = (int) (slopeDown0 + 0.5);
							int rgb = ColorUtil.calcRGB(v, v, v);
							imgPixelOpenDown0.setRGB(indexX0, indexY0, rgb);
						} else {
							String message = "DEMLemToFeature2Action::process06 pixelX=" + indexX0 + " pixelY=" + indexY0;
							Chk.wrt(message);
						}
					}
					if (imgPixelRidge0 != null) {
						if (indexX0 >= 0 && indexX0 < imgPixelRidge0.getWidth() && indexY0 >= 0
								&& indexY0 < imgPixelRidge0.getHeight()) {
							// The ridge degree is centred on gray 128. For example, openness 100°
							// above and 80° below gives 10 + 128 = 138, and the value is clamped
							// to 0–255.
							int v = (int) ((slopeUp0 - slopeDown0) / 2 + 128);
							if (v < 0) {
								v = 0;
							}
							if (v > 255) {
								v = 255;
							}
							int rgb = ColorUtil.calcRGB(v, v, v);
							imgPixelRidge0.setRGB(indexX0, indexY0, rgb);
						} else {
							String message = "DEMLemToFeature2Action::process06 pixelX=" + indexX0 + " pixelY=" + indexY0;
							Chk.wrt(message);
						}
					}
					if (outOpenUp0 != null) {
						// As elsewhere, the northing comes first, to match the 測量X header.
						outOpenUp0.println(pointY + "," + pointX + "," + pointZ0 + "," + Fmt.fmt(slopeUp0, DECIMAL_PLACE_DEGREE));
					}
					if (outOpenDown0 != null) {
						outOpenDown0.println(pointY + "," + pointX + "," + pointZ0 + "," + Fmt.fmt(slopeDown0, DECIMAL_PLACE_DEGREE));
					}
					{
						// Ridge degree = (ground openness − underground openness) / 2, in degrees.
						// It is positive where the ground opens more upward than downward.
						ridge0 = (slopeUp0 - slopeDown0) / 2;// 尾根谷度
					}
					if (outRidge0 != null) {
						outRidge0.println(pointY + "," + pointX + "," + pointZ0 + "," + Fmt.fmt(ridge0, DECIMAL_PLACE_DEGREE));
					}
					{
						// Stores the ridge degree at this node so that neighbouring cells can read
						// it for their 3×3 range. The pre-pass relies on this to fill the ring
						// just outside the sheet before the main pass.
						rectGridXY.setTemporaryDouble(pointX, pointY, ridge0);
					}
				}

				// 尾根谷度の周辺9点の幅
				{
					// The relative change is computed only in the main pass, after the pre-pass
					// has filled every neighbour that can be computed.
					if (isGoal) {
						{
							Point3d point0 = new Point3d(pointX, pointY, -1);
							// The range is computed only when getAltitudeJust succeeds for the
							// centre.
							boolean isOK = rectGridXY.getAltitudeJust(point0);
							if (isOK) {
								double minAltitude = Double.POSITIVE_INFINITY;
								double maxAltitude = Double.NEGATIVE_INFINITY;
								// This local point hides the shared field, so the 3×3 loop does
								// not disturb the scratch point used by the other routines.
								Point3d tmpPoint = new Point3d();
								int count = 0;
								for (int iy = -1; iy <= 1; iy++) {
									for (int ix = -1; ix <= 1; ix++) {
										// The iy step is applied to x and the ix step to y. Both
										// run over −1…1, so the same nine nodes are visited either
										// way.
										tmpPoint.x = pointX + pitch * iy;
										tmpPoint.y = pointY + pitch * ix;
										if (rectGridXY.isPointInside(tmpPoint.x, tmpPoint.y)) {
											// 尾根谷度
											boolean isTempOK = rectGridXY.getTemporaryDouble(tmpPoint);
											// Nodes still at −∞ have no stored ridge degree, for
											// example because their openness failed, and they do
											// not count.
											if (isTempOK && tmpPoint.z != Double.NEGATIVE_INFINITY) {
												if (tmpPoint.z < minAltitude) {
													minAltitude = tmpPoint.z;
												}
												if (tmpPoint.z > maxAltitude) {
													maxAltitude = tmpPoint.z;
												}
												count++;
											}
										}
									}
								}
								// A value is produced only when all nine nodes have a ridge
								// degree. It is max − min; for example, a maximum of 12 and a
								// minimum of −4 give 16.
								if (count == 9) {
									ridgeRel0 = maxAltitude - minAltitude;
									if (outRidgeRel0 != null) {
										outRidgeRel0.println(pointY + "," + pointX + "," + pointZ0 + ","
												+ Fmt.fmt(ridgeRel0, 3));
									}
									// 画像
									{
										if (imgPixelRidgeRel0 != null) {
											if (indexX0 >= 0 && indexX0 < imgPixelRidgeRel0.getWidth() && indexY0 >= 0
													&& indexY0 < imgPixelRidgeRel0.getHeight()) {
												// 画像に表示するように4倍
												int v = (int) (ridgeRel0 * 4);
												if (v < 0) {
													v = 0;
												}
												if (v > 255) {
													v = 255;
												}
												int rgb = ColorUtil.calcRGB(v, v, v);
												imgPixelRidgeRel0.setRGB(indexX0, indexY0, rgb);
											} else {
												String message = "DEMLemToFeature2Action::process06 pixelX=" + indexX0 + " pixelY=" + indexY0;
												Chk.wrt(message);
											}
										}
									}
								}
							}
						}
					}
				} // 尾根谷度の周辺9点の幅
			} // 開度 計算できたか
		} // 開度・尾根谷度

		// 連結
		if (outAll != null) {
			// The optional columns follow the same order and flags as the header built in
			// process04. A value still equal to UNDEFINED_VALUE becomes an empty cell. Sentinels
			// such as −1 (no aspect, no downhill facet) are not UNDEFINED_VALUE and are written as
			// numbers.
			outAll.println(itemPixelNo + "," + pointY + "," + pointX + "," + pointZ0
					+ //
					(demLemToFeature2Dialog.isSaveField02() ? ("," + (slope0[0] != UNDEFINED_VALUE ?
							Fmt.fmt(slope0[0], DECIMAL_PLACE_DEGREE) : "")) //
							: "")
					+ //
					(demLemToFeature2Dialog.isSaveField03() ? ("," + (slope0[1] != UNDEFINED_VALUE ?
							Fmt.fmt(slope0[1], DECIMAL_PLACE_DEGREE) : "")) //
							: "")
					+ //
					(demLemToFeature2Dialog.isSaveField04() ? ("," + (slope0[2] != UNDEFINED_VALUE ?
							Fmt.fmt(slope0[2], 3) : "")) //
							: "")
					+ //
					(demLemToFeature2Dialog.isSaveField05() ? ("," + (laplacian0[0] != UNDEFINED_VALUE ?
							Fmt.fmt(laplacian0[0], 3) : "")) //
							: "")
					+ //
					(demLemToFeature2Dialog.isSaveField06() ? ("," + (slopeUp0 != UNDEFINED_VALUE ?
							Fmt.fmt(slopeUp0, DECIMAL_PLACE_DEGREE) : "")) //
							: "")
					+ //
					(demLemToFeature2Dialog.isSaveField07() ? ("," + (slopeDown0 != UNDEFINED_VALUE ?
							Fmt.fmt(slopeDown0, DECIMAL_PLACE_DEGREE) : "")) //
							: "")
					+ //
					(demLemToFeature2Dialog.isSaveField08() ? ("," + (curv0[0] != UNDEFINED_VALUE ?
							Fmt.fmt(curv0[0], DECIMAL_PLACE_CURVATURE) : "")) //
							: "")
					+ //
					(demLemToFeature2Dialog.isSaveField09() ? ("," + (ridge0 != UNDEFINED_VALUE ?
							Fmt.fmt(ridge0, DECIMAL_PLACE_DEGREE) : "")) //
							: "")
					+ //
					(demLemToFeature2Dialog.isSaveField10() ? ("," + (ridgeRel0 != UNDEFINED_VALUE ?
							Fmt.fmt(ridgeRel0, 3) : "")) //
							: "")
					+ //
					(demLemToFeature2Dialog.isSaveField12() ? ("," + (slopeD[0] != UNDEFINED_VALUE ?
							Fmt.fmt(slopeD[0], DECIMAL_PLACE_DEGREE) : "")) //
							: "")
					+ //
					(demLemToFeature2Dialog.isSaveField13() ? ("," + (slopeD[1] != UNDEFINED_VALUE ?
							Fmt.fmt(slopeD[1], DECIMAL_PLACE_DEGREE) : "")) //
							: "")
					+ //
					(demLemToFeature2Dialog.isSaveField22() ? ("," + (slope2[0] != UNDEFINED_VALUE ?
							Fmt.fmt(slope2[0], DECIMAL_PLACE_DEGREE) : "")) //
							: "")
					+ //
					(demLemToFeature2Dialog.isSaveField23() ? ("," + (slope2[1] != UNDEFINED_VALUE ?
							Fmt.fmt(slope2[1], DECIMAL_PLACE_DEGREE) : "")) //
							: "")
					+ //
					(demLemToFeature2Dialog.isSaveField24() ? ("," + (slope2[2] != UNDEFINED_VALUE ?
							Fmt.fmt(slope2[2], 3) : "")) //
							: "")
					+ //
					(demLemToFeature2Dialog.isSaveField25() ? ("," + (slope2[3] != UNDEFINED_VALUE ?
							Fmt.fmt(slope2[3], 3) : "")) //
							: "")

			);
		}

		// SHPレイヤーデータ
		if (shpDataAll != null) {
			// Adds one polygon record per main-pass cell that has a centre elevation, carrying the
			// same optional values as the CSV row.
			addRecordAll(itemPixelNo, pointX, pointY, pointZ0, pitch, slope0, slopeD, slope2, laplacian0[0],
					slopeUp0, slopeDown0, curv0[0], ridge0, ridgeRel0, shpDataAll);
		}

		// True means only that the centre elevation was found, not that any feature was computed.
		return true;
	}

	/**
	 * 1方向の地上開度と地下開度(ラジアン)を求める
	 */
	private boolean process07(double pointX0, double pointY0, double altitude0, double pitch, int expandPoint,
			int dx, int dy, RectGridXY rectGridXY, double[] arrayAltitude, CheckInfo checkInfo1, CheckInfo checkInfo2) {

		// For one direction (dx, dy), walks expandPoint steps out from the centre and writes the
		// smallest ground-openness and underground-openness angles, in radians, into
		// arrayAltitude[0] and [1].
		LandReport landReport = appMediator.getLandReport();

		// Both minima start at +∞, so the first sample sets them. Still being +∞ at the end means
		// that no sample was taken.
		double slopeUp = Double.POSITIVE_INFINITY; // 地上開度
		double slopeDown = Double.POSITIVE_INFINITY; // 地下開度

		// 計算半径まで
		{
			// Step i lies i × pitch away along an axis, but i × pitch × √2 away on a diagonal. The
			// diagonal directions therefore reach about 1.41 times farther.
			for (int i = 1; i <= expandPoint; i++) {
				double pointX = pointX0 + pitch * dx * i;
				double pointY = pointY0 + pitch * dy * i;

				tmpPoint.x = pointX;
				tmpPoint.y = pointY;

				// One missing elevation fails the whole direction instead of being skipped, which
				// in turn fails the openness of the cell in process06.
				boolean isAltitude0 = rectGridXY.getAltitude(tmpPoint, false, null);
				if (!isAltitude0) {
					return false;
				}
				double pointZ = tmpPoint.z;

				double dxTest0 = pointX - pointX0;
				double dyTest0 = pointY - pointY0;
				// The elevation angle of the sample seen from the centre is subtracted from π/2. A
				// sample 10 m away and 10 m higher gives atan2(10, 10) = π/4, so openUp is 45° and
				// openDown is 135°.
				double openUp = Math.PI / 2 - Math.atan2(pointZ - altitude0, Math.sqrt(dxTest0 * dxTest0 + dyTest0 * dyTest0));// 上の方向に計算
				double openDown = Math.PI - openUp;// 下の方向に計算

				// 地上開度(最小)
				{
					if (openUp < slopeUp) {
						slopeUp = openUp;
					}
				}
				// 地下開度(最小)
				{
					if (openDown < slopeDown) {
						slopeDown = openDown;
					}
				}
			}

		}
		// With expandPoint = 0 the loop never runs, so this returns false and no openness or ridge
		// value can be produced for any cell.
		if (slopeUp != Double.POSITIVE_INFINITY) {
			arrayAltitude[0] = slopeUp;
			arrayAltitude[1] = slopeDown;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * For every sheet cell whose centre is an exact grid node, writes the range (max − min) of the
	 * stored ridge degrees over the 3×3 block. Unlike process06, it needs only one defined
	 * neighbour, not nine. It also draws the value scaled by 4 and logs the running minimum and
	 * maximum through Chk after each row.
	 */
	private void process10(Rect2d rectSheet, double pitch, RectGridXY rectGridXY, PrintStream out, BufferedImage img) {

		if (out != null) {
			Point3d tmpPoint1 = new Point3d();
			Point3d tmpPoint2 = new Point3d();

			// 値の範囲
			double minAltitude2 = Double.POSITIVE_INFINITY;
			double maxAltitude2 = Double.NEGATIVE_INFINITY;

			// シート内の座標を回す
			int indexY = 0;

			// Rows and columns use the same centre formulas and stopping tests as the main pass in
			// process05, so indexX and indexY match the pixel positions.
			while (true) {
				// 一段下がる
				double pointY = rectSheet.maxY - pitch * indexY - pitch / 2;

				if (pointY < rectSheet.minY - 0.00001) {
					break;
				}
				int indexX = 0;

				while (true) {
					double pointX = rectSheet.minX + pitch * indexX + pitch / 2;
					if (pointX > rectSheet.maxX + 0.00001) {
						break;
					}

					// 標高取得
					{
						tmpPoint1.x = pointX;
						tmpPoint1.y = pointY;

						// Cells without an exact node get neither a row nor a pixel.
						boolean isAltitude1 = rectGridXY.getAltitudeJust(tmpPoint1);
						if (isAltitude1) {
							{
								double minAltitude1 = Double.POSITIVE_INFINITY;
								double maxAltitude1 = Double.NEGATIVE_INFINITY;

								boolean isHaving = false;
								for (int iy = -1; iy <= 1; iy++) {
									for (int ix = -1; ix <= 1; ix++) {
										tmpPoint2.x = pointX + pitch * iy;
										tmpPoint2.y = pointY + pitch * ix;
										// 尾根谷度
										boolean isTempOK = rectGridXY.getTemporaryDouble(tmpPoint2);
										if (isTempOK && tmpPoint2.z != Double.NEGATIVE_INFINITY) {
											if (tmpPoint2.z < minAltitude1) {
												minAltitude1 = tmpPoint2.z;
											}
											if (tmpPoint2.z > maxAltitude1) {
												maxAltitude1 = tmpPoint2.z;
											}
											isHaving = true;
										}
									}
								}

								// 周辺の値の幅
								if (isHaving) {
									// The range is taken only over defined neighbours, so a single
									// defined neighbour gives 0.
									double threshold = maxAltitude1 - minAltitude1;
									if (out != null) {
										out.println(pointY + "," + pointX + "," + tmpPoint1.z + "," + Fmt.fmt(threshold, 3));
									}
									if (img != null) {
										if (indexX >= 0 && indexX < img.getWidth() && indexY >= 0 && indexY < img.getHeight()) {
											// 画像に表示するように4倍
											int v = (int) (threshold * 4);
											if (v < 0) {
												v = 0;
											}
											if (v > 255) {
												v = 255;
											}
											int rgb = ColorUtil.calcRGB(v, v, v);
											img.setRGB(indexX, indexY, rgb);
										} else {
											String message = "DEMLemToFeature2Action::process10 pixelX=" + indexX + " pixelY=" + indexY;
											Chk.wrt(message);
										}
									}

									if (threshold < minAltitude2) {
										minAltitude2 = threshold;
									}
									if (threshold > maxAltitude2) {
										maxAltitude2 = threshold;
									}

								} // 周辺の値の幅
							}
						}
					} // 標高取得

					indexX++;
				}
				// The minimum and maximum are logged after every row, as running values for all
				// rows so far, not per row.
				String message1 = "DEMLemToFeature2Action::process10 valueMin = " + minAltitude2;
				String message2 = "DEMLemToFeature2Action::process10 valueMax = " + maxAltitude2;
				Chk.wrt(message1);
				Chk.wrt(message2);

				indexY++;

			}
		}
	}

	/**
	 * 読み込んだ点を標高の範囲内なら記憶する
	 */
	@Override
	public void processPoint(double pointX, double pointY, String pointData) {

		// Called by LEMParser for each point inside the read window. pointList must already exist
		// (process05 creates it just before parsing), otherwise add would fail.
		double pointZ = LEMReadUtil.getElevationFromString(pointData);

		// 標高
		if (-111 < pointZ && pointZ < 4000) {

			// Only elevations strictly between −111 and 4000 are kept. Values at or outside these
			// bounds are dropped and never reach the grid.
			Point3d point3d = new Point3d(pointX, pointY, pointZ);
			pointList.add(point3d);
		}

	}

	/**
	 * Returns null when no shapefile name is given, which turns off every per-cell record in
	 * process06. Otherwise the ".shp" extension is ensured, and a field list matching the combined
	 * CSV columns is built.
	 */
	private SHPData createShpDataAll() {
		LandReport landReport = appMediator.getLandReport();

		String saveShpAllName = demLemToFeature2Dialog.getSaveShpAll();
		if (saveShpAllName == null || saveShpAllName.length() == 0) {
			return null;
		}

		saveShpAllName = StringUtil.appendExtension(saveShpAllName, "shp", true);
		File fileShp = new File(saveShpAllName);

		String[] nameFields;
		char[] dataTypes;
		int[] fieldLengths;
		int[] numericDigits;
		// The four fixed fields are ID, 測量X, 測量Y and 標高. Each enabled feature flag adds one more
		// field.
		int fieldCount = 4;

		if (demLemToFeature2Dialog.isSaveField02()) {
			fieldCount++;
		}
		if (demLemToFeature2Dialog.isSaveField03()) {
			fieldCount++;
		}
		if (demLemToFeature2Dialog.isSaveField04()) {
			fieldCount++;
		}
		if (demLemToFeature2Dialog.isSaveField05()) {
			fieldCount++;
		}
		if (demLemToFeature2Dialog.isSaveField06()) {
			fieldCount++;
		}
		if (demLemToFeature2Dialog.isSaveField07()) {
			fieldCount++;
		}
		if (demLemToFeature2Dialog.isSaveField08()) {
			fieldCount++;
		}
		if (demLemToFeature2Dialog.isSaveField09()) {
			fieldCount++;
		}
		if (demLemToFeature2Dialog.isSaveField10()) {
			fieldCount++;
		}
		if (demLemToFeature2Dialog.isSaveField12()) {
			fieldCount++;
		}
		if (demLemToFeature2Dialog.isSaveField13()) {
			fieldCount++;
		}
		if (demLemToFeature2Dialog.isSaveField22()) {
			fieldCount++;
		}
		if (demLemToFeature2Dialog.isSaveField23()) {
			fieldCount++;
		}
		if (demLemToFeature2Dialog.isSaveField24()) {
			fieldCount++;
		}
		if (demLemToFeature2Dialog.isSaveField25()) {
			fieldCount++;
		}

		// 配列生成
		nameFields = new String[fieldCount];
		dataTypes = new char[fieldCount];
		fieldLengths = new int[fieldCount];
		numericDigits = new int[fieldCount];

		// ヘッダ項目
		int fieldIndex = 0;
		{
			// The ID field is 20 characters wide. A cell ID is bodyName plus two 3- or 4-digit
			// numbers and two underscores, so a long bodyName uses up most of the width.
			nameFields[fieldIndex] = "ID";
			dataTypes[fieldIndex] = 'C';
			fieldLengths[fieldIndex] = 20;
			numericDigits[fieldIndex] = 0;
			fieldIndex++;
		}
		{
			nameFields[fieldIndex] = "測量X";
			dataTypes[fieldIndex] = 'N';
			fieldLengths[fieldIndex] = 10;
			numericDigits[fieldIndex] = 1;
			fieldIndex++;
		}
		{
			nameFields[fieldIndex] = "測量Y";
			dataTypes[fieldIndex] = 'N';
			fieldLengths[fieldIndex] = 10;
			numericDigits[fieldIndex] = 1;
			fieldIndex++;
		}

		{
			// fieldIndex is not advanced after 標高. Each optional field below advances it first, so
			// with flags 02 and 05 set, the fields get indices 4 and 5 of 6.
			nameFields[fieldIndex] = "標高";
			dataTypes[fieldIndex] = 'N';
			fieldLengths[fieldIndex] = 9;
			numericDigits[fieldIndex] = 3;
		}

		// The numeric widths and decimal places here set how values are stored. A 4-wide,
		// 1-decimal field like 0斜面勾配 leaves room for slopes up to 90.0.
		if (demLemToFeature2Dialog.isSaveField02()) {
			fieldIndex++;
			nameFields[fieldIndex] = "0" + "斜面勾配";
			dataTypes[fieldIndex] = 'N';
			fieldLengths[fieldIndex] = 4;
			numericDigits[fieldIndex] = DECIMAL_PLACE_DEGREE;
		}
		if (demLemToFeature2Dialog.isSaveField03()) {
			fieldIndex++;
			nameFields[fieldIndex] = "0" + "斜面方位";
			dataTypes[fieldIndex] = 'N';
			fieldLengths[fieldIndex] = 5;
			numericDigits[fieldIndex] = DECIMAL_PLACE_DEGREE;
		}
		if (demLemToFeature2Dialog.isSaveField04()) {
			fieldIndex++;
			nameFields[fieldIndex] = "0" + "偏差";
			dataTypes[fieldIndex] = 'N';
			fieldLengths[fieldIndex] = 7;
			numericDigits[fieldIndex] = 3;
		}
		if (demLemToFeature2Dialog.isSaveField05()) {
			fieldIndex++;
			// The Laplacian and ridge-change field names are shortened to ラプラシ and 尾根谷相.
			// addRecordAll must use exactly the same names when setting attributes.
			nameFields[fieldIndex] = "0" + "ラプラシ";
			dataTypes[fieldIndex] = 'N';
			fieldLengths[fieldIndex] = 8;
			numericDigits[fieldIndex] = 3;
		}
		if (demLemToFeature2Dialog.isSaveField06()) {
			fieldIndex++;
			nameFields[fieldIndex] = "0" + "地上開度";
			dataTypes[fieldIndex] = 'N';
			fieldLengths[fieldIndex] = 5;
			numericDigits[fieldIndex] = DECIMAL_PLACE_DEGREE;
		}
		if (demLemToFeature2Dialog.isSaveField07()) {
			fieldIndex++;
			nameFields[fieldIndex] = "0" + "地下開度";
			dataTypes[fieldIndex] = 'N';
			fieldLengths[fieldIndex] = 5;
			numericDigits[fieldIndex] = DECIMAL_PLACE_DEGREE;
		}
		if (demLemToFeature2Dialog.isSaveField08()) {
			fieldIndex++;
			nameFields[fieldIndex] = "0" + "平均曲率";
			dataTypes[fieldIndex] = 'N';
			fieldLengths[fieldIndex] = 8;
			numericDigits[fieldIndex] = DECIMAL_PLACE_CURVATURE;
		}
		if (demLemToFeature2Dialog.isSaveField09()) {
			fieldIndex++;
			nameFields[fieldIndex] = "0" + "尾根谷度";
			dataTypes[fieldIndex] = 'N';
			fieldLengths[fieldIndex] = 5;
			numericDigits[fieldIndex] = DECIMAL_PLACE_DEGREE;
		}
		if (demLemToFeature2Dialog.isSaveField10()) {
			fieldIndex++;
			nameFields[fieldIndex] = "0" + "尾根谷相";
			dataTypes[fieldIndex] = 'N';
			fieldLengths[fieldIndex] = 7;
			numericDigits[fieldIndex] = 3;
		}
		if (demLemToFeature2Dialog.isSaveField12()) {
			fieldIndex++;
			nameFields[fieldIndex] = "D" + "斜面勾配";
			dataTypes[fieldIndex] = 'N';
			fieldLengths[fieldIndex] = 4;
			numericDigits[fieldIndex] = DECIMAL_PLACE_DEGREE;
		}
		if (demLemToFeature2Dialog.isSaveField13()) {
			fieldIndex++;
			nameFields[fieldIndex] = "D" + "斜面方位";
			dataTypes[fieldIndex] = 'N';
			fieldLengths[fieldIndex] = 5;
			numericDigits[fieldIndex] = DECIMAL_PLACE_DEGREE;
		}
		if (demLemToFeature2Dialog.isSaveField22()) {
			fieldIndex++;
			nameFields[fieldIndex] = "2" + "斜面勾配";
			dataTypes[fieldIndex] = 'N';
			fieldLengths[fieldIndex] = 4;
			numericDigits[fieldIndex] = DECIMAL_PLACE_DEGREE;
		}
		if (demLemToFeature2Dialog.isSaveField23()) {
			fieldIndex++;
			nameFields[fieldIndex] = "2" + "斜面方位";
			dataTypes[fieldIndex] = 'N';
			fieldLengths[fieldIndex] = 5;
			numericDigits[fieldIndex] = DECIMAL_PLACE_DEGREE;
		}
		if (demLemToFeature2Dialog.isSaveField24()) {
			fieldIndex++;
			nameFields[fieldIndex] = "2" + "メキシカ";
			dataTypes[fieldIndex] = 'N';
			fieldLengths[fieldIndex] = 8;
			numericDigits[fieldIndex] = 3;
		}
		if (demLemToFeature2Dialog.isSaveField25()) {
			fieldIndex++;
			nameFields[fieldIndex] = "2" + "固有値比";
			dataTypes[fieldIndex] = 'N';
			fieldLengths[fieldIndex] = 6;
			numericDigits[fieldIndex] = 3;
		}

		// The layer is created with this field layout and the resolved path. process04 later
		// writes it to that path through SHPWriteUtil.
		SHPData shpData = new SHPData(
				5, fileShp.getName(),
				fileShp.getAbsolutePath(), nameFields, dataTypes,
				fieldLengths, numericDigits, null, null, landReport);
		// The layer is made editable before any record is added by addRecordAll.
		shpData.setEditable();

		return shpData;
	}

	/**
	 * Adds one record for a cell: attributes for the ID, coordinates, elevation and each enabled,
	 * defined feature, and a square one pitch wide centred on the cell as its shape.
	 */
	private void addRecordAll(String fieldPointName, double pointX, double pointY, double pointZ, double pitch,
			double[] slope0, double[] slopeD, double[] slope2, double laplacian0, double slopeUp0,
			double slopeDown0, double curv0, double ridge0, double ridgeRel0, SHPData shpData) {

		LandReport landReport = appMediator.getLandReport();
		// The new record belongs to shpData and is added to the layer only at the end, after its
		// attributes and shape are set.
		SHPRecord shpRecord = shpData.createNewRecord();

		// 属性情報
		{
			// 測位点名
			shpRecord.setAttributeMisc("ID", fieldPointName, landReport);
			// 測量座標は X が北方向
			shpRecord.setAttributeMisc("測量X", Fmt.fmt(pointY, 1), landReport);
			// As in the CSV, 測量X receives the northing and 測量Y the easting, each with one decimal.
			shpRecord.setAttributeMisc("測量Y", Fmt.fmt(pointX, 1), landReport);

			// 標高
			shpRecord.setAttributeMisc("標高", Fmt.fmt(pointZ, 3), landReport);
			// Both the dialog flag and a defined value are required. Undefined features leave the
			// attribute unset instead of writing −∞.
			if (demLemToFeature2Dialog.isSaveField02() && slope0[0] != UNDEFINED_VALUE) {
				shpRecord.setAttributeMisc("0" + "斜面勾配", Fmt.fmt(slope0[0], DECIMAL_PLACE_DEGREE), landReport);
			}
			if (demLemToFeature2Dialog.isSaveField03() && slope0[1] != UNDEFINED_VALUE) {
				shpRecord.setAttributeMisc("0" + "斜面方位", Fmt.fmt(slope0[1], DECIMAL_PLACE_DEGREE), landReport);
			}
			if (demLemToFeature2Dialog.isSaveField04() && slope0[2] != UNDEFINED_VALUE) {
				shpRecord.setAttributeMisc("0" + "偏差", Fmt.fmt(slope0[2], 3), landReport);
			}
			if (demLemToFeature2Dialog.isSaveField05() && laplacian0 != UNDEFINED_VALUE) {
				shpRecord.setAttributeMisc("0" + "ラプラシ", Fmt.fmt(laplacian0, 3), landReport);
			}
			if (demLemToFeature2Dialog.isSaveField06() && slopeUp0 != UNDEFINED_VALUE) {
				shpRecord.setAttributeMisc("0" + "地上開度", Fmt.fmt(slopeUp0, DECIMAL_PLACE_DEGREE), landReport);
			}
			if (demLemToFeature2Dialog.isSaveField07() && slopeDown0 != UNDEFINED_VALUE) {
				shpRecord.setAttributeMisc("0" + "地下開度", Fmt.fmt(slopeDown0, DECIMAL_PLACE_DEGREE), landReport);
			}
			if (demLemToFeature2Dialog.isSaveField08() && curv0 != UNDEFINED_VALUE) {
				shpRecord.setAttributeMisc("0" + "平均曲率", Fmt.fmt(curv0, DECIMAL_PLACE_CURVATURE), landReport);
			}
			if (demLemToFeature2Dialog.isSaveField09() && ridge0 != UNDEFINED_VALUE) {
				shpRecord.setAttributeMisc("0" + "尾根谷度", Fmt.fmt(ridge0, DECIMAL_PLACE_DEGREE), landReport);
			}
			if (demLemToFeature2Dialog.isSaveField10() && ridgeRel0 != UNDEFINED_VALUE) {
				shpRecord.setAttributeMisc("0" + "尾根谷相", Fmt.fmt(ridgeRel0, 3),
						landReport);
			}
			if (demLemToFeature2Dialog.isSaveField12() && slopeD[0] != UNDEFINED_VALUE) {
				shpRecord.setAttributeMisc("D" + "斜面勾配", Fmt.fmt(slopeD[0], DECIMAL_PLACE_DEGREE), landReport);
			}
			if (demLemToFeature2Dialog.isSaveField13() && slopeD[1] != UNDEFINED_VALUE) {
				shpRecord.setAttributeMisc("D" + "斜面方位", Fmt.fmt(slopeD[1], DECIMAL_PLACE_DEGREE), landReport);
			}
			if (demLemToFeature2Dialog.isSaveField22() && slope2[0] != UNDEFINED_VALUE) {
				shpRecord.setAttributeMisc("2" + "斜面勾配", Fmt.fmt(slope2[0], DECIMAL_PLACE_DEGREE), landReport);
			}
			if (demLemToFeature2Dialog.isSaveField23() && slope2[1] != UNDEFINED_VALUE) {
				shpRecord.setAttributeMisc("2" + "斜面方位", Fmt.fmt(slope2[1], DECIMAL_PLACE_DEGREE), landReport);
			}
			if (demLemToFeature2Dialog.isSaveField24() && slope2[2] != UNDEFINED_VALUE) {
				shpRecord.setAttributeMisc("2" + "メキシカ", Fmt.fmt(slope2[2], 3), landReport);
			}
			if (demLemToFeature2Dialog.isSaveField25() && slope2[3] != UNDEFINED_VALUE) {
				shpRecord.setAttributeMisc("2" + "固有値比", Fmt.fmt(slope2[3], 3), landReport);
			}
		} // 属性情報

		// 格子1つ分の四角形
		{
			// The square extends half a pitch from the centre on every side, so adjacent cells
			// share edges without gaps.
			double halfPixel = pitch / 2;

			// 図形 標高を記載しない。
			Polyline3d polyline3d = new Polyline3d(5);
			// The ring is built lower-left, lower-right, upper-right, upper-left, then closes back
			// at lower-left; this order runs counter-clockwise. Every z is −999 because the shape
			// carries no elevation.
			polyline3d.add(pointX - halfPixel, pointY - halfPixel, -999);// 左下
			polyline3d.add(pointX + halfPixel, pointY - halfPixel, -999);// 右下
			polyline3d.add(pointX + halfPixel, pointY + halfPixel, -999);// 右上
			polyline3d.add(pointX - halfPixel, pointY + halfPixel, -999);// 左上
			polyline3d.add(pointX - halfPixel, pointY - halfPixel, -999);// 左下 閉じる
			// 逆転
			polyline3d.reverse();
			// After reverse, the ring runs clockwise before it is wrapped as a polygon part of the
			// record.
			shpRecord.addElement(new SHPPolyline(polyline3d, false, false, shpRecord));
		}

		// レコード追加
		shpData.addRecord(shpRecord);
	}

	/**
	 * ラプラシアン(左右と上下の2階差分の和)
	 * 
	 * @return 標高が取得できたら true
	 */
	private boolean processLaplacian(int indexX9, int indexY9, double pointX, double pointY, double pitch,
			RectGridXY rectGridXY, BufferedImage imgPixelLaplacian, PrintStream outLaplacian, double[] laplacian) {

		// The Laplacian is the sum of the second differences left–right and up–down, which is (zL
		// + zR + zU + zD − 4·zC) / pitch². With pitch 1, a centre of 10 and four neighbours of 11
		// give 4.
		LandReport landReport = appMediator.getLandReport();

		{
			// 中心、左、右、上、下
			int[] indexXTurnLaplacian9 = new int[] {
					0, -1, 1, 0, 0 };
			// Sampling order: centre, left, right, up, down. Index 0 must be the centre, because
			// the formula and pointZ0 use it.
			int[] indexYTurnLaplacian9 = new int[] {
					0, 0, 0, 1, -1 };

			// 標高
			double[] altitudeLaplacian9 = new double[indexXTurnLaplacian9.length];
			double pointZ0 = 0;
			// Any missing elevation among the five points returns false right away, leaving
			// laplacian[0] at UNDEFINED_VALUE and writing nothing.
			for (int i = 0; i < indexXTurnLaplacian9.length; i++) {
				double pointXTurn9 = pointX + pitch * indexXTurnLaplacian9[i];
				double pointYTurn9 = pointY + pitch * indexYTurnLaplacian9[i];

				tmpPoint.x = pointXTurn9;
				tmpPoint.y = pointYTurn9;

				boolean isAltitude0 = rectGridXY.getAltitude(tmpPoint, false, null);
				if (!isAltitude0) {
					return false;
				}
				altitudeLaplacian9[i] = tmpPoint.z;

				if (i == 0) {
					pointZ0 = tmpPoint.z;
				}

			} // 標高
			{
				double pitch2 = pitch * pitch;
				// Written as (left − centre) − (centre − right) plus the same for up and down,
				// each divided by pitch². Halving the pitch multiplies the result by four.
				laplacian[0] = (altitudeLaplacian9[1] - altitudeLaplacian9[0] - (altitudeLaplacian9[0] - altitudeLaplacian9[2])) / pitch2
						+ (altitudeLaplacian9[3] - altitudeLaplacian9[0] - (altitudeLaplacian9[0] - altitudeLaplacian9[4])) / pitch2;

				// ファイル
				if (outLaplacian != null) {
					outLaplacian.println(pointY + "," + pointX + "," + pointZ0 + "," + Fmt.fmt(laplacian[0], 3));
				}

				// 画像
				{
					if (imgPixelLaplacian != null) {
						if (indexX9 >= 0 && indexX9 < imgPixelLaplacian.getWidth() && indexY9 >= 0
								&& indexY9 < imgPixelLaplacian.getHeight()) {
							// The value maps linearly between LAPLACIAN_MAX and LAPLACIAN_MIN. For
							// example, L = 4 gives a negative rate and is clamped to 0 (black).
							double rate = (LAPLACIAN_MAX - laplacian[0]) / (LAPLACIAN_MAX - LAPLACIAN_MIN);
							int v = (int) (rate * 255);
							if (v < 0) {
								v = 0;
							}
							if (v > 255) {
								v = 255;
							}
							int rgb = ColorUtil.calcRGB(v, v, v);
							imgPixelLaplacian.setRGB(indexX9, indexY9, rgb);
						} else {
							String message = "DEMLemToFeature2Action::processLaplacian pixelX=" + indexX9 + " pixelY=" + indexY9;
							Chk.wrt(message);
						}
					}
				}
			}
		}

		return true;
	}

	/**
	 * 0斜面勾配、斜面方位、偏差、平均曲率を求める
	 * 
	 * @return 計算できたら true
	 */
	private boolean processSlope00(int indexX0, int indexY0, double pointX, double pointY, double pointZ, double pitch,
			RectGridXY rectGridXY, BufferedImage imgPixelSlope0,
			BufferedImage imgPixelAspect0, BufferedImage imgPixelDeviation0, BufferedImage imgPixelCurv0,
			PrintStream outSlope0, PrintStream outAspect0, PrintStream outDeviation0, PrintStream outCurv0,
			double[] slope0, double[] curve) {

		// Computes, in this order: the slope, aspect and plane-fit deviation of the cell's
		// upper-right 2×2 block, then the mean curvature from the full 3×3 block. A missing
		// elevation or a failed plane fit returns false before any result is stored.
		LandReport landReport = appMediator.getLandReport();

		// 周辺9点 (左上から右下へ)
		int[] indexXTurn3 = new int[] {
				-1, 0, 1, -1, 0, 1, -1, 0, 1 };
		// Nine points listed left to right, top to bottom: 0 top-left, 1 top, 2 top-right, 3 left,
		// 4 centre, 5 right, 6 bottom-left, 7 bottom, 8 bottom-right. The z0–z8 names below depend
		// on this order.
		int[] indexYTurn3 = new int[] {
				1, 1, 1, 0, 0, 0, -1, -1, -1 };

		// --------------------------------- 標高取得
		double[] altitude9 = new double[indexXTurn3.length];
		// All nine elevations must exist, even though the slope uses only four of them, because
		// the curvature needs the whole block.
		for (int i = 0; i < indexXTurn3.length; i++) {
			tmpPoint.x = pointX + pitch * indexXTurn3[i];
			tmpPoint.y = pointY + pitch * indexYTurn3[i];

			// 標高取得
			boolean isAltitude = rectGridXY.getAltitude(tmpPoint, false, null);
			if (!isAltitude) {
				return false;
			}
			altitude9[i] = tmpPoint.z;
		} // 標高

		double dx = pitch;
		double dy = pitch;
		double z0 = altitude9[0];
		double z1 = altitude9[1];
		double z2 = altitude9[2];
		double z3 = altitude9[3];
		double z4 = altitude9[4];
		double z5 = altitude9[5];
		double z6 = altitude9[6];
		double z7 = altitude9[7];
		double z8 = altitude9[8];

		// ------------------------- 右上方向の格子4点に平面を当てはめる
		double[] xLine = new double[] {
				pointX, pointX + pitch, pointX + pitch, pointX };
		// The four fitted points are the centre, east, north-east and north. The plane therefore
		// describes the cell to the upper right of the centre node.
		double[] yLine = new double[] {
				pointY, pointY, pointY + pitch, pointY + pitch };
		double[] zLine = new double[4];
		// The elevations are read again from the grid for the four plane points instead of being
		// taken from altitude9.
		for (int i = 0; i < 4; i++) {
			tmpPoint.x = xLine[i];
			tmpPoint.y = yLine[i];
			if (!rectGridXY.getAltitude(tmpPoint, false, null)) {
				return false;
			}
			zLine[i] = tmpPoint.z;
		}

		// 平面(a*x+b*y+c*z+d=0)
		double[] parameter = PlaneEquation.getParameter4(xLine, yLine, zLine);
		// A null result from PlaneEquation means that no plane could be fitted. The method then
		// stops with all outputs unset.
		if (parameter == null) {
			Chk.wrt("DEMLemToFeature2Action::processSlope00 null parameter");
			return false;
		}
		double a0 = parameter[0];
		double b0 = parameter[1];
		double c0 = parameter[2];
		double d0 = parameter[3];

		// 斜面勾配(度)
		double slopeDegree = Math.toDegrees(Geom3d.getPlaneSlopeAngle(a0, b0, c0));

		// 斜面方位(度) 求められない時は-1
		double directionDegree;
		// Geom3d returns the slope direction in the static fields intersectionX and intersectionY.
		// They must be read straight after this call, before any other Geom3d call changes them.
		if (Geom3d.getPlaneSlope(a0, b0, c0)) {
			double asX = Geom3d.intersectionX;
			// 180° is added to the atan2 angle, and the result is folded into 0–360. If no
			// direction exists, −1 is stored instead, and the aspect CSV row and pixel are
			// skipped.
			directionDegree = Math.toDegrees(Math.atan2(Geom3d.intersectionY, asX)) + 180.0;
			if (directionDegree > 360) {
				directionDegree -= 360;
			}
			if (directionDegree < 0) {
				directionDegree += 360;
			}
		} else {
			String message = "DEMLemToFeature2Action::processSlope00 cannot get directionDegree a1=" + a0
					+ " b1=" + b0 + " c1=" + c0 + " d1=" + d0;
			Chk.wrt(message);
			directionDegree = -1;
		}

		// 偏差 (平面からのずれ、自由度3)
		double[] deviation = new double[4];
		double[] elevation = new double[4];
		// The residual at each of the four points is the measured elevation minus the plane
		// elevation at that point. A failed plane evaluation aborts the method.
		for (int i = 0; i < 4; i++) {
			if (!Geom3d.getElevationOnPlane(xLine[i], yLine[i], a0, b0, c0, d0)) {
				Chk.wrt("DEMLemToFeature2Action::processSlope00 fail Geom3d.getElevationOnPlane");
				return false;
			}
			elevation[i] = Geom3d.elevation;
			deviation[i] = zLine[i] - elevation[i];
		}
		// The sum of the four squared residuals is divided by 3 before the square root. Residuals
		// of ±0.1 give √(0.04 / 3) ≈ 0.115.
		double deviationValue = Math.sqrt((deviation[0] * deviation[0] + deviation[1] * deviation[1]
				+ deviation[2] * deviation[2] + deviation[3] * deviation[3]) / 3.0);
		slope0[2] = deviationValue;
		// A deviation above 100000 is only logged as a diagnostic. The value itself is still
		// stored and written.
		if (deviationValue > 100000.0) {
			Chk.wrt("DEMLemToFeature2Action::processSlope00 big deviation=" + deviationValue);
		}
		slope0[0] = slopeDegree;
		slope0[1] = directionDegree;

		// 平均曲率 (縦横方向と斜め方向の曲率の平均)
		double dZx = (z5 - z3) / (2.0 * dx);
		// First derivatives by central differences: x from right minus left, y from bottom (z7)
		// minus top (z1). The second derivatives use the centre z4.
		double dZy = (z7 - z1) / (2.0 * dy);
		double dZxx = (z3 + z5 - 2.0 * z4) / (dx * dx);
		double dZyy = (z1 + z7 - 2.0 * z4) / (dy * dy);
		// The cross derivative is divided by 2·(dx² + dy²). With equal spacing p this equals 4p²,
		// the usual 4·dx·dy.
		double dZxy = (z6 - z2 - z8 + z0) / (2.0 * (dx * dx + dy * dy));
		double coef = Math.sqrt(1.0 + dZx * dZx + dZy * dZy);
		// Mean curvature of the surface along the grid axes, using the standard formula with the
		// gradient term (1 + zx² + zy²)^{3/2}. A flat plane gives 0.
		double h = (dZxx * (1.0 + dZy * dZy) + dZyy * (1.0 + dZx * dZx) - 2.0 * dZx * dZy * dZxy)
				/ (2.0 * coef * coef * coef);

		// The same curvature computed along the two diagonals u (z0–z8) and v (z6–z2), with
		// spacing √(dx² + dy²) instead of dx.
		double dZu = (z8 - z0) / (2.0 * Math.sqrt(dx * dx + dy * dy));
		double dZv = (z2 - z6) / (2.0 * Math.sqrt(dx * dx + dy * dy));
		double dZuu = (z8 + z0 - 2.0 * z4) / (dx * dx + dy * dy);
		double dZvv = (z2 + z6 - 2.0 * z4) / (dx * dx + dy * dy);
		double dZuv = (z5 - z3 - z7 + z1) / (dx * dx + dy * dy);
		double coefDiagonal = Math.sqrt(1.0 + dZu * dZu + dZv * dZv);
		// The stored mean curvature is the average of the axis-based value and the diagonal value.
		curve[0] = (h + (dZuu * (1.0 + dZv * dZv) + dZvv * (1.0 + dZu * dZu) - 2.0 * dZu * dZv * dZuv)
				/ (2.0 * coefDiagonal * coefDiagonal * coefDiagonal)) / 2.0;

		// 斜面の出力位置は4点の中央
		double halfPitch = pitch / 2.0;
		// Slope, aspect and deviation rows are placed half a pitch up and right, at the centre of
		// the four fitted points. Curvature rows use the node itself.
		if (outSlope0 != null) {
			outSlope0.println(pointY + halfPitch + "," + (pointX + halfPitch) + "," + pointZ + "," + Fmt.fmt(slopeDegree, 3));
		}
		if (outAspect0 != null && directionDegree >= 0) {
			outAspect0.println(pointY + halfPitch + "," + (pointX + halfPitch) + "," + pointZ + "," + Fmt.fmt(directionDegree, 3));
		}
		if (outDeviation0 != null) {
			outDeviation0.println(pointY + halfPitch + "," + (pointX + halfPitch) + "," + pointZ + "," + Fmt.fmt(deviationValue, 3));
		}
		if (outCurv0 != null) {
			outCurv0.println(pointY + "," + pointX + "," + pointZ + "," + Fmt.fmt(curve[0], DECIMAL_PLACE_CURVATURE));
		}

		// 画像データ
		if (imgPixelSlope0 != null) {
			if (indexX0 >= 0 && indexX0 < imgPixelSlope0.getWidth() && indexY0 >= 0
					&& indexY0 < imgPixelSlope0.getHeight()) {
				// 画像に表示するように2倍
				int slope = (int) (slopeDegree * 2);
				// The slope is drawn at twice its degree value, so 45° becomes gray 90 and 90°
				// becomes 180.
				if (slope < 0) {
					slope = 0;
				}
				if (slope > 255) {
					slope = 255;
				}
				int rgb = ColorUtil.calcRGB(slope, slope, slope);
				imgPixelSlope0.setRGB(indexX0, indexY0, rgb);
			} else {
				String message = "DEMLemToFeature2Action::processSlope00 pixelX=" + indexX0 + " pixelY=" + indexY0;
				Chk.wrt(message);
			}
		}
		if (imgPixelAspect0 != null) {
			if (indexX0 >= 0 && indexX0 < imgPixelAspect0.getWidth() && indexY0 >= 0
					&& indexY0 < imgPixelAspect0.getHeight()) {
				// Cells with no aspect (−1) keep their white fill. Other aspects are coloured by
				// hue through hsv2rgbInt.
				if (directionDegree >= 0) {
					int rgb = ColorUtil.hsv2rgbInt(directionDegree);
					imgPixelAspect0.setRGB(indexX0, indexY0, rgb);
				}
			} else {
				String message = "DEMLemToFeature2Action::processSlope00 pixelX=" + indexX0 + " pixelY=" + indexY0;
				Chk.wrt(message);
			}
		}
		if (imgPixelDeviation0 != null) {
			if (indexX0 >= 0 && indexX0 < imgPixelDeviation0.getWidth() && indexY0 >= 0
					&& indexY0 < imgPixelDeviation0.getHeight()) {
				// 画像に表示するように10倍
				int slope = (int) (deviationValue * 10);
				// The deviation is drawn at ten times its value, so 0.5 m becomes gray 5 and
				// anything from 25.5 m upward becomes white.
				if (slope < 0) {
					slope = 0;
				}
				if (slope > 255) {
					slope = 255;
				}
				int rgb = ColorUtil.calcRGB(slope, slope, slope);
				imgPixelDeviation0.setRGB(indexX0, indexY0, rgb);
			} else {
				String message = "DEMLemToFeature2Action::processSlope00 pixelX=" + indexX0 + " pixelY=" + indexY0;
				Chk.wrt(message);
			}
		}
		if (imgPixelCurv0 != null) {
			if (indexX0 >= 0 && indexX0 < imgPixelCurv0.getWidth() && indexY0 >= 0
					&& indexY0 < imgPixelCurv0.getHeight()) {
				// 画像に表示するように1000倍して中間の灰色を0とする
				int v = (int) (curve[0] * 1000) + 128;
				// The curvature is scaled by 1000 and offset to 128, so flat ground is middle
				// gray. For example, 0.05 gives 50 + 128 = 178, and the result is clamped to
				// 0–255.
				if (v < 0) {
					v = 0;
				}
				if (v > 255) {
					v = 255;
				}
				int rgb = ColorUtil.calcRGB(v, v, v);
				imgPixelCurv0.setRGB(indexX0, indexY0, rgb);
			} else {
				String message = "DEMLemToFeature2Action::processSlope00 pixelX=" + indexX0 + " pixelY=" + indexY0;
				Chk.wrt(message);
			}
		}
		return true;
	}

	/**
	 * D斜面勾配、斜面方位を8つの三角面から求め、集水方向の線を作る
	 * 
	 * @return 計算できたら true
	 */
	private boolean processSlope10(int indexX0, int indexY0, double pointX, double pointY, double pitch,
			RectGridXY rectGridXY, BufferedImage imgPixelSlopeD, BufferedImage imgPixelAspectD,
			PrintStream outSlopeD, PrintStream outAspectD, SHPData shpDataFlowLine, double[] slopeD) {

		// Finds the steepest downhill direction among eight triangular facets around the centre
		// and stores the slope and a 0–360° direction in slopeD. It draws and writes them, and
		// adds a flow line to the neighbour the direction points to.
		LandReport landReport = appMediator.getLandReport();

		// 周辺9点 (左上から右下へ)
		int[] indexXTurn3 = new int[] {
				-1, 0, 1, -1, 0, 1, -1, 0, 1 };
		int[] indexYTurn3 = new int[] {
				1, 1, 1, 0, 0, 0, -1, -1, -1 };

		double[] altitude9 = new double[indexXTurn3.length];
		double pointZ0 = 0.0;
		// Any missing elevation among the nine points returns false, leaving slopeD at
		// UNDEFINED_VALUE. This differs from the −1 written when there is no downhill facet.
		for (int i = 0; i < indexXTurn3.length; i++) {
			tmpPoint.x = pointX + pitch * indexXTurn3[i];
			tmpPoint.y = pointY + pitch * indexYTurn3[i];
			if (!rectGridXY.getAltitude(tmpPoint, false, null)) {
				return false;
			}
			altitude9[i] = tmpPoint.z;
			if (indexXTurn3[i] == 0 && indexYTurn3[i] == 0) {
				pointZ0 = tmpPoint.z;
			}
		}
		// altitude9[4] is the centre; pointZ0 above holds the same value and is used for output
		// rows.
		double altitudeCenter = altitude9[4];

		// 8つの三角面の辺側と対角側の標高
		double[] altitudeSide = new double[8];
		double[] altitudeDiagonal = new double[8];
		// Each facet pairs a side neighbour with a diagonal one, counter-clockwise from east: 0
		// E/NE, 1 N/NE, 2 N/NW, 3 W/NW, 4 W/SW, 5 S/SW, 6 S/SE, 7 E/SE. The base directions and
		// signs in processSlope11 rely on this order.
		altitudeSide[0] = altitude9[5];
		altitudeSide[1] = altitude9[1];
		altitudeSide[2] = altitude9[1];
		altitudeSide[3] = altitude9[3];
		altitudeSide[4] = altitude9[3];
		altitudeSide[5] = altitude9[7];
		altitudeSide[6] = altitude9[7];
		altitudeSide[7] = altitude9[5];
		altitudeDiagonal[0] = altitude9[2];
		altitudeDiagonal[1] = altitude9[2];
		altitudeDiagonal[2] = altitude9[0];
		altitudeDiagonal[3] = altitude9[0];
		altitudeDiagonal[4] = altitude9[6];
		altitudeDiagonal[5] = altitude9[6];
		altitudeDiagonal[6] = altitude9[8];
		altitudeDiagonal[7] = altitude9[8];

		double[] direction = new double[1];
		double[] slope = new double[1];
		// When no facet falls away from the centre (a pit or flat ground), both values become −1
		// and nothing is drawn or linked.
		if (!processSlope11(altitudeCenter, altitudeSide, altitudeDiagonal, pitch, direction, slope)) {
			slopeD[0] = -1.0;
			slopeD[1] = -1.0;
			return false;
		}
		double directionRadian = direction[0];
		// The facet gradient is a ratio of drop to distance, and atan turns it into degrees. A
		// drop of 1 m per 1 m gives 45°.
		double slopeDegree = Math.toDegrees(Math.atan(slope[0]));
		slopeD[0] = slopeDegree;
		double directionDegree = Math.toDegrees(directionRadian);
		if (directionDegree >= 360) {
			directionDegree -= 360;
		}
		if (directionDegree < 0) {
			directionDegree += 360;
		}
		slopeD[1] = directionDegree;

		if (outSlopeD != null) {
			outSlopeD.println(pointY + "," + pointX + "," + pointZ0 + "," + Fmt.fmt(slopeDegree, 3));
		}
		if (outAspectD != null) {
			outAspectD.println(pointY + "," + pointX + "," + pointZ0 + "," + Fmt.fmt(directionDegree, 3));
		}
		if (imgPixelSlopeD != null) {
			if (indexX0 >= 0 && indexX0 < imgPixelSlopeD.getWidth() && indexY0 >= 0
					&& indexY0 < imgPixelSlopeD.getHeight()) {
				// 画像に表示するように2倍
				int v = (int) (slopeDegree * 2);
				if (v < 0) {
					v = 0;
				}
				if (v > 255) {
					v = 255;
				}
				int rgb = ColorUtil.calcRGB(v, v, v);
				imgPixelSlopeD.setRGB(indexX0, indexY0, rgb);
			} else {
				String message = "DEMLemToFeature2Action::processSlope10 pixelX=" + indexX0 + " pixelY=" + indexY0;
				Chk.wrt(message);
			}
		}
		if (imgPixelAspectD != null) {
			if (indexX0 >= 0 && indexX0 < imgPixelAspectD.getWidth() && indexY0 >= 0
					&& indexY0 < imgPixelAspectD.getHeight()) {
				int rgb = ColorUtil.hsv2rgbInt(directionDegree);
				imgPixelAspectD.setRGB(indexX0, indexY0, rgb);
			} else {
				String message = "DEMLemToFeature2Action::processSlope10 pixelX=" + indexX0 + " pixelY=" + indexY0;
				Chk.wrt(message);
			}
		}

		// 集水方向の隣の格子点への線
		if (shpDataFlowLine != null) {
			// The direction is snapped to the nearest of eight neighbours using 45° sectors
			// centred on each axis. Below 22.5° or from 337.5° up points east (+x); 67.5–112.5°
			// points north (+y).
			double nextX = pointX;
			double nextY = pointY;
			if (directionDegree < 22.5) {
				nextX += pitch;
			} else if (directionDegree < 67.5) {
				nextX += pitch;
				nextY += pitch;
			} else if (directionDegree < 112.5) {
				nextY += pitch;
			} else if (directionDegree < 157.5) {
				nextX -= pitch;
				nextY += pitch;
			} else if (directionDegree < 202.5) {
				nextX -= pitch;
			} else if (directionDegree < 247.5) {
				nextX -= pitch;
				nextY -= pitch;
			} else if (directionDegree < 292.5) {
				nextY -= pitch;
			} else if (directionDegree < 337.5) {
				nextX += pitch;
				nextY -= pitch;
			} else {
				nextX += pitch;
			}
			tmpPoint.x = nextX;
			tmpPoint.y = nextY;
			// The line is recorded only when the target is an exact grid node with an elevation,
			// so flows leaving the data area add nothing.
			if (rectGridXY.getAltitudeJust(tmpPoint)) {
				addRecordFlowLine(pointX, pointY, pointZ0, nextX, nextY, tmpPoint.z, slopeD, shpDataFlowLine);
			}
		}
		return true;
	}

	/**
	 * 8つの三角面のうち最大勾配の面から方向(ラジアン)と勾配を求める
	 * 
	 * @return 下り勾配があれば true
	 */
	private boolean processSlope11(double altitudeCenter, double[] altitudeSide, double[] altitudeDiagonal,
			double pitch, double[] direction, double[] slope) {
		// 三角面ごとの基準方向(π/2単位)と回転の向き
		double[] baseDirection = {
				0.0, 1.0, 1.0, 2.0, 2.0, 3.0, 3.0, 4.0 };
		// Facet i gets direction baseDirection[i] × π/2 + rotateSign[i] × facet angle. Facet 0
		// turns from east toward north-east, and facet 1 turns back from north toward north-east,
		// so both span the same 45° wedge from opposite edges.
		double[] rotateSign = {
				1.0, -1.0, 1.0, -1.0, 1.0, -1.0, 1.0, -1.0 };
		double[] facetAngle = new double[8];
		double[] facetSlope = new double[8];
		double[] angle = new double[1];
		double[] slopeValue = new double[1];
		// Every facet is evaluated; processSlope12 always succeeds, so its return value is not
		// checked.
		for (int i = 0; i < 8; i++) {
			processSlope12(altitudeCenter, altitudeSide[i], altitudeDiagonal[i], pitch, pitch, angle, slopeValue);
			facetAngle[i] = angle[0];
			facetSlope[i] = slopeValue[0];
		}
		int indexMax = 0;
		double slopeMax = facetSlope[0];
		// A strict comparison keeps the first facet on ties, so the lowest index wins between
		// equal slopes.
		for (int i = 1; i < 8; i++) {
			if (facetSlope[i] > slopeMax) {
				indexMax = i;
				slopeMax = facetSlope[i];
			}
		}
		// Only a strictly positive slope counts as downhill. A maximum of zero or less returns
		// false and leaves direction and slope unset.
		if (facetSlope[indexMax] > 0.0) {
			direction[0] = rotateSign[indexMax] * facetAngle[indexMax] + baseDirection[indexMax] * Math.PI / 2.0;
			slope[0] = slopeMax;
			return true;
		}
		return false;
	}

	/**
	 * 1つの三角面の最大勾配の方向と勾配を求める
	 */
	private boolean processSlope12(double altitude0, double altitude1, double altitude2, double pitch1,
			double pitch2, double[] angle, double[] slope) {
		// s1 is the drop from the centre to the side neighbour, and s2 the drop from the side
		// neighbour to the diagonal, across the edge. Their atan2 gives the direction inside the
		// facet.
		double s1 = (altitude0 - altitude1) / pitch1;
		double s2 = (altitude1 - altitude2) / pitch2;
		double r = Math.atan2(s2, s1);
		double s = Math.sqrt(s1 * s1 + s2 * s2);
		// The facet spans angles 0 to atan(pitch2 / pitch1), which is 45° when the spacing is
		// equal. Pitch 1 with drops of 1 and 1 gives r = 45°, not over the limit, and s = √2.
		double rMax = Math.atan2(pitch2, pitch1);
		double diagonal = Math.sqrt(pitch1 * pitch1 + pitch2 * pitch2);
		// 三角面の外を向く時は辺に沿わせる
		if (r < 0.0) {
			// A direction outside the facet is pulled onto its nearer edge. Below 0 the side slope
			// s1 is used; above the limit the slope along the diagonal, (centre − diagonal) /
			// diagonal length, is used.
			r = 0.0;
			s = s1;
		} else if (r > rMax) {
			r = rMax;
			s = (altitude0 - altitude2) / diagonal;
		}
		angle[0] = r;
		slope[0] = s;
		return true;
	}

	/**
	 * 2斜面勾配、斜面方位(Sobelフィルタ)、メキシカンハット、固有値比
	 * 
	 * @return 標高が取得できたら true
	 */
	private boolean processSlope20(//
			int indexX0, int indexY0, double pointX, double pointY, double pointZ, double pitch,
			RectGridXY rectGridXY, BufferedImage imgPixelSlope2,
			BufferedImage imgPixelAspect2, BufferedImage imgPixelMexican2, BufferedImage imgPixelEigen2,
			PrintStream outSlope2, PrintStream outAspect2, PrintStream outMexican2, PrintStream outEigen2,
			double[] slope2) {

		// Computes up to four features from the neighbourhood of one node: the Sobel slope and
		// aspect, a Mexican-hat filter over 11×11 nodes, and a logarithmic eigenvalue ratio. Each
		// part runs only when one of its outputs is wanted, and the parts not run keep their
		// defaults.
		LandReport landReport = appMediator.getLandReport();

		// Both default to −1, so a part that did not run still writes −1 to any stream that
		// exists.
		double slopeDegree = -1;// 斜面勾配 度
		double directionDegree = -1;// 斜面方位 度
		// 傾斜量計算
		if (imgPixelSlope2 != null || outSlope2 != null || demLemToFeature2Dialog.isSaveField22()
				|| imgPixelAspect2 != null || outAspect2 != null || demLemToFeature2Dialog.isSaveField23()) {
			// 周辺9点 (左上から右下へ)
			int[] indexXTurn3 = new int[] {
					-1, 0, 1, -1, 0, 1, -1, 0, 1 };
			int[] indexYTurn3 = new int[] {
					1, 1, 1, 0, 0, 0, -1, -1, -1 };

			// 標高
			double[] altitude9 = new double[indexXTurn3.length];
			{
				for (int i = 0; i < indexXTurn3.length; i++) {
					tmpPoint.x = pointX + pitch * indexXTurn3[i];
					tmpPoint.y = pointY + pitch * indexYTurn3[i];

					// 標高取得
					boolean isAltitude = rectGridXY.getAltitude(tmpPoint, false, null);
					if (!isAltitude) {
						return false;
					}
					altitude9[i] = tmpPoint.z;

				}
			}

			double dx = pitch;
			double dy = pitch;
			double z0 = altitude9[0];
			double z1 = altitude9[1];
			double z2 = altitude9[2];
			double z3 = altitude9[3];
			double z5 = altitude9[5];
			double z6 = altitude9[6];
			double z7 = altitude9[7];
			double z8 = altitude9[8];

			// Sobelフィルタによる勾配
			{
				// Sobel weights 1-2-1: sobelX is the left column minus the right column over 8·dx,
				// and sobelY the top row minus the bottom row over 8·dy. A plane rising 1 m per
				// pitch eastward gives sobelX = −1, and so a slope of 45°.
				double sobelX = (z0 + 2.0 * z3 + z6 - (z2 + 2.0 * z5 + z8)) / (8.0 * dx);
				double sobelY = (z0 + 2.0 * z1 + z2 - (z6 + 2.0 * z7 + z8)) / (8.0 * dy);
				// Only the gradient magnitude is used, so the signs of the two Sobel terms do not
				// affect the slope.
				slopeDegree = Math.toDegrees(Math.atan(Math.sqrt(sobelX * sobelX + sobelY * sobelY)));
				slope2[0] = slopeDegree;
			}

			// 斜面方位
			{
				// The arguments are (bottom − top) / 8 and −(right − left) / 8, giving the
				// downhill direction counter-clockwise from +x. The plane rising to the east gives
				// atan2(0, −1) = 180°, pointing west.
				directionDegree = Math.toDegrees(Math.atan2((z6 + 2.0 * z7 + z8 - (z0 + 2.0 * z1 + z2)) / 8.0,
						-((z2 + 2.0 * z5 + z8 - (z0 + 2.0 * z3 + z6)) / 8.0)));
				if (directionDegree >= 360) {
					directionDegree -= 360;
				}
				if (directionDegree < 0) {
					directionDegree += 360;
				}
				// With zero slope the aspect is undefined and is marked −1; the aspect CSV row is
				// then skipped.
				if (slopeDegree != 0) {
					slope2[1] = directionDegree;
				} else {
					// 勾配なし
					directionDegree = -1;
					slope2[1] = -1;
				}
			} // 斜面方位
		} // 傾斜量計算

		// メキシカ指定した時
		double mexican = -1;
		if (imgPixelMexican2 != null || outMexican2 != null || demLemToFeature2Dialog.isSaveField24()) {
			// The window covers ±5 nodes in each direction, 121 nodes in all, with sigma equal to
			// one pitch. So u and v are just the integer offsets i and j.
			final int MEXICAN_BORDER = 5;
			double sigma = pitch;
			double sum = 0.0;
			for (int i = -MEXICAN_BORDER; i <= MEXICAN_BORDER; i++) {
				for (int j = -MEXICAN_BORDER; j <= MEXICAN_BORDER; j++) {
					tmpPoint.x = pointX + pitch * i;
					tmpPoint.y = pointY + pitch * j;

					// 標高が取れない点は飛ばす
					if (rectGridXY.getAltitude(tmpPoint, false, null)) {
						// Nodes without an elevation are skipped, not treated as failures, so edge
						// cells use fewer points.
						double u = (tmpPoint.x - pointX) / sigma;
						double v = (tmpPoint.y - pointY) / sigma;
						double u2 = u * u;
						double v2 = v * v;
						// The kernel weight is (2 − r²)·e^{−r²/2}: 2 at the centre, about 0.607 at
						// r² = 1, 0 at r² = 2 and about −0.271 at r² = 4. The sum weights each
						// elevation by it.
						double gain = (2.0 - u2 - v2) * Math.exp(-(u2 + v2) / 2.0);
						sum += tmpPoint.z * gain;
					}
				}
			}
			// The weighted sum is divided by sigma, so the result depends on the grid spacing as
			// well as on the terrain shape.
			mexican = sum / sigma;
			slope2[2] = mexican;
		}// メキシカ指定した時

		// 固有値比を求める
		double eigen2 = -1;
		if (imgPixelEigen2 != null || outEigen2 != null || demLemToFeature2Dialog.isSaveField25()) {
			slope2[3] = -1;
			// A null tensor from the grid leaves the ratio at −1.
			double[][] tensor33 = rectGridXY.getTensor33(pointX, pointY);

			if (tensor33 != null) {
				double[] eValue = new double[3];
				double[][] eVector = new double[3][];
				for (int i = 0; i < 3; i++) {
					eVector[i] = new double[3];
				}

				// 固有値計算
				Eigenvalue.eValVec(tensor33, 3, eValue, eVector);

				// 昇順にソートし、最大と2番目の比をとる
				Arrays.sort(eValue);
				// The eigenvalues are sorted ascending, and the log of the largest over the middle
				// one is taken; the two divisions by 9 cancel. A ratio of e gives 1.0.
				eigen2 = Math.log(eValue[2] / 9.0 / (eValue[1] / 9.0));
				// An infinite result keeps the −1 marker. The CSV row and the pixel below are
				// written only for values ≥ 0.
				if (eigen2 != Double.POSITIVE_INFINITY) {
					slope2[3] = eigen2;
				}
			}
		}

		// csv出力
		{
			if (outSlope2 != null) {
				outSlope2.println(pointY + "," + pointX + "," + pointZ + "," + Fmt.fmt(slopeDegree, 3));
			}
			// 方位なし(-1)を除く
			if (outAspect2 != null && directionDegree >= 0) {
				outAspect2.println(pointY + "," + pointX + "," + pointZ + "," + Fmt.fmt(directionDegree, 3));
			}
			if (outMexican2 != null) {
				outMexican2.println(pointY + "," + pointX + "," + pointZ + "," + Fmt.fmt(mexican, 3));
			}
			// −1 markers and negative logarithms are left out of the eigenvalue CSV, as is NaN,
			// because such comparisons are false.
			if (outEigen2 != null && eigen2 >= 0) {
				outEigen2.println(pointY + "," + pointX + "," + pointZ + "," + Fmt.fmt(eigen2, 3));
			}
		}
		// 画像データ
		{
			if (imgPixelSlope2 != null) {
				if (indexX0 >= 0 && indexX0 < imgPixelSlope2.getWidth() && indexY0 >= 0
						&& indexY0 < imgPixelSlope2.getHeight()) {
					// 画像に表示するように2倍
					int slope = (int) (slopeDegree * 2);
					if (slope < 0) {
						slope = 0;
					}
					if (slope > 255) {
						slope = 255;
					}
					int rgb = ColorUtil.calcRGB(slope, slope, slope);
					imgPixelSlope2.setRGB(indexX0, indexY0, rgb);
				} else {
					String message = "DEMLemToFeature2Action::processSlope22 pixelX=" + indexX0 + " pixelY=" + indexY0;
					Chk.wrt(message);
				}
			}
			if (imgPixelAspect2 != null) {
				if (indexX0 >= 0 && indexX0 < imgPixelAspect2.getWidth() && indexY0 >= 0
						&& indexY0 < imgPixelAspect2.getHeight()) {
					int rgb = ColorUtil.hsv2rgbInt(directionDegree);
					imgPixelAspect2.setRGB(indexX0, indexY0, rgb);
				} else {
					String message = "DEMLemToFeature2Action::processSlope23 pixelX=" + indexX0 + " pixelY=" + indexY0;
					Chk.wrt(message);
				}
			}
			if (imgPixelMexican2 != null) {
				if (indexX0 >= 0 && indexX0 < imgPixelMexican2.getWidth() && indexY0 >= 0
						&& indexY0 < imgPixelMexican2.getHeight()) {
					// -5～5を0～255に割り当てる
					int v = (int) ((mexican + 5) * 256 / 10);
					// The Mexican-hat value is mapped linearly from −5…5 to 0…255: 0 gives 128,
					// and values beyond ±5 are clamped.
					if (v < 0) {
						v = 0;
					}
					if (v > 255) {
						v = 255;
					}
					int rgb = ColorUtil.calcRGB(v, v, v);
					imgPixelMexican2.setRGB(indexX0, indexY0, rgb);
				} else {
					String message = "DEMLemToFeature2Action::processSlope24 pixelX=" + indexX0 + " pixelY=" + indexY0;
					Chk.wrt(message);
				}
			}
			if (imgPixelEigen2 != null && eigen2 >= 0) {
				if (indexX0 >= 0 && indexX0 < imgPixelEigen2.getWidth() && indexY0 >= 0
						&& indexY0 < imgPixelEigen2.getHeight()) {
					// The eigenvalue ratio is scaled by 25.6, so 1.0 becomes gray 25 and about
					// 9.96 or more saturates at 255.
					int v = (int) (eigen2 * 25.6);
					if (v < 0) {
						v = 0;
					}
					if (v > 255) {
						v = 255;
					}
					int rgb = ColorUtil.calcRGB(v, v, v);
					imgPixelEigen2.setRGB(indexX0, indexY0, rgb);
				} else {
					String message = "DEMLemToFeature2Action::processSlope25 pixelX=" + indexX0 + " pixelY=" + indexY0;
					Chk.wrt(message);
				}
			}
		} // 画像データ

		return true;
	}

	/**
	 * テストデータ作成txt
	 */
	private void createTextDataTxt() {
		// Writes a synthetic cone of test points on a 5 m grid over one sheet. The result is a
		// text file of rows with a serial number, x, y, elevation and a type value of 1. The
		// elevation is 4000 minus the horizontal distance to the sheet centre.
		String message3 = "DEMLemToFeature2Action::createTextDataTxt start";
		Chk.wrt(message3);

		// メッシュ
		String meshNum = "02pd212";

		// 図郭範囲
		int mapScale = 2500;
		Rect2d rect2d = SheetUtil.getSheetRect(meshNum, mapScale);

		// The cone's apex is at the centre of the sheet rectangle.
		double centerX = (rect2d.minX + rect2d.maxX) / 2;
		double centerY = (rect2d.minY + rect2d.maxY) / 2;

		String filePathName = "D:\\work\\2012\\201206太田川のDTM\\test2_0_txt\\"+meshNum+"_5g"+".txt";
		File fileText = new File(filePathName);

		try {
			FileOutputStream fileOutputStream = new FileOutputStream(fileText);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			PrintStream out = new PrintStream(bufferedOutputStream);

			// 連番
			int index = 1;

			// The sample spacing in metres. Points start half a spacing inside the sheet and go
			// row by row from the top.
			double interval = 5;

			// 図郭内を回す
			for (double pointY = rect2d.maxY - interval / 2; pointY > rect2d.minY; pointY -= interval) {
				for (double pointX = rect2d.minX + interval / 2; pointX < rect2d.maxX; pointX += interval) {

					// 中心からの距離で下がる円錐状の標高
					double dx = pointX - centerX;
					double dy = pointY - centerY;

					double rad = Math.sqrt(dx * dx + dy * dy);

					// The elevation drops by 1 m per metre of distance from the centre, so a point
					// 100 m away gets 3900.
					double pointZ = 4000 - rad;
					int type2 = 1;

					out.println(index + "," + pointX + "," + pointY + "," + pointZ + "," + type2);

					index++;

				}
			}
			// Closing flushes the buffer. If the file cannot be opened, the error is only logged
			// through Chk, and the save message below is still logged.
			out.close();
		} catch (FileNotFoundException e) {
			Chk.wrt("DEMLemToFeature2Action::createTextDataTxt [" + fileText + "]");
		}
		{
			String message = "DEMLemToFeature2Action::createTextDataTxt save " + fileText.getAbsolutePath();
			Chk.wrt(message);
		}
	}

	/**
	 * Uses the folder-14 name, or the folder-15 name when only catchments were asked for, so the
	 * flow lines exist for processLineToArea either way. Returns null when neither is set.
	 */
	private SHPData createShpDataFlowLine() {
		LandReport landReport = appMediator.getLandReport();

		// The name is treated as a shapefile path; ".shp" is added if missing.
		String saveFlowLineName = demLemToFeature2Dialog.getFolderSave14();
		if (saveFlowLineName == null || saveFlowLineName.length() == 0) {
			// 集水域面積のみ指定されている時
			saveFlowLineName = demLemToFeature2Dialog.getFolderSave15();
		}
		if (saveFlowLineName == null || saveFlowLineName.length() == 0) {
			return null;
		}

		saveFlowLineName = StringUtil.appendExtension(saveFlowLineName, "shp", true);
		File fileShp = new File(saveFlowLineName);

		String[] nameFields;
		char[] dataTypes;
		int[] fieldLengths;
		int[] numericDigits;

		// 配列生成
		int fieldCount = 2;

		// 配列生成
		nameFields = new String[fieldCount];
		dataTypes = new char[fieldCount];
		fieldLengths = new int[fieldCount];
		numericDigits = new int[fieldCount];

		// ヘッダ項目
		int fieldIndex = 0;
		{
			// Two fields, D slope and D aspect. Their names must match those set in
			// addRecordFlowLine.
			nameFields[fieldIndex] = "D" + "斜面勾配";
			dataTypes[fieldIndex] = 'N';
			fieldLengths[fieldIndex] = 4;
			numericDigits[fieldIndex] = DECIMAL_PLACE_DEGREE;
			fieldIndex++;
		}
		{
			nameFields[fieldIndex] = "D" + "斜面方位";
			dataTypes[fieldIndex] = 'N';
			fieldLengths[fieldIndex] = 5;
			numericDigits[fieldIndex] = DECIMAL_PLACE_DEGREE;
			fieldIndex++;
		}
		// The layer is created with a different first argument from the polygon layers, matching
		// its two-point line records.
		SHPData shpData = new SHPData(
				13, fileShp.getName(),
				fileShp.getAbsolutePath(), nameFields, dataTypes,
				fieldLengths, numericDigits, null, null, landReport);
		shpData.setEditable();

		return shpData;
	}

	private void addRecordFlowLine(double pointX, double pointY, double pointZ, double pointX0, double pointY0,
			double pointZ0, double[] slope, SHPData shpData) {

		// Adds one line from the cell centre to the neighbour its flow points to, with the D slope
		// and D aspect as attributes.
		LandReport landReport = appMediator.getLandReport();
		SHPRecord shpRecord = shpData.createNewRecord();

		// 属性情報
		{
			shpRecord.setAttributeMisc("D" + "斜面勾配",
					Fmt.fmt(slope[0], DECIMAL_PLACE_DEGREE), landReport);
			shpRecord.setAttributeMisc("D" + "斜面方位",
					Fmt.fmt(slope[1], DECIMAL_PLACE_DEGREE), landReport);
		} // 属性情報

		// 点から流下先の点への線
		{
			Polyline3d polyline3d = new Polyline3d(2);
			polyline3d.add(pointX, pointY, pointZ);
			polyline3d.add(pointX0, pointY0, pointZ0);
			// The line keeps the z values of both ends, taken from the grid.
			shpRecord.addElement(new SHPPolyline(polyline3d, true, false, shpRecord));

		}

		// レコード追加
		shpData.addRecord(shpRecord);
	}

	/**
	 * SHP線図から面積ポリゴンへの変換
	 * 
	 * @param shpDataFlowLine
	 */
	private SHPData processLineToArea(SHPData shpDataFlowLine) {

		// 使う線
		if (shpDataFlowLine == null) {
			// Groups the flow lines into linked networks with NetUtil.listupLinkGroup0, and
			// estimates each group's area as links × pitch². It then outlines each group as the
			// union of one-cell squares around its link ends, and returns a polygon layer numbered
			// from 1 in order of decreasing estimated area.
			String message = "DEMLemToFeature2Action::processLineToArea null shpDataFlowLine";
			Chk.wrt(message);
			return null;
		}

		// 合計領域
		Rect3d boundRect3d = shpDataFlowLine.getBoundingBox();
		// The bounding box of all flow lines sets the extent for the networks and point checkers
		// built below.
		Rect2d rect2d = new Rect2d(boundRect3d.minX, boundRect3d.minY, boundRect3d.maxX, boundRect3d.maxY);

		// 線図形
		SHPPolyline[] polylineArray = shpDataFlowLine.getPolylineArray();
		if (polylineArray == null || polylineArray.length == 0) {
			return null;
		}
		// 斜めの線から格子間隔を求める
		double pitch = -1;
		// The pitch is recovered from the first line whose box has both width and height, which is
		// a diagonal link, so its x extent equals one pitch. If every link is axis-aligned, no
		// pitch is found and null is returned.
		Rect2d rectTemp = new Rect2d();
		for (int i = 0; i < polylineArray.length; i++) {
			polylineArray[i].getRectangle(rectTemp);
			if (rectTemp.maxX > rectTemp.minX && rectTemp.maxY > rectTemp.minY) {
				pitch = rectTemp.maxX - rectTemp.minX;
				break;
			}
		}
		// 求められないときは中断
		if (pitch <= 0) {
			String message = "DEMLemToFeature2Action::processLineToArea fail tileSize1=" + (pitch);
			ErrorLog.println(message);
			return null;
		}
		// Every flow line becomes a link, with the SHPPolyline stored as its reference.
		NetWork sourceNetWork = new NetWork(rect2d, polylineArray.length);
		for (int i = 0; i < polylineArray.length; i++) {
			sourceNetWork.addLink(polylineArray[i].getCount(), polylineArray[i].getX(), polylineArray[i].getY(),
					polylineArray[i].getZ(), polylineArray[i]);
		}
		// Each group returned here is treated as one catchment. A null or empty result means there
		// are no catchments at all.
		NetLink[][] netLinkLine = NetUtil.listupLinkGroup0(sourceNetWork);
		if (netLinkLine != null && netLinkLine.length != 0) {

			// 1つしかないか調べる
			{
				for (int i = 0; i < netLinkLine.length; i++) {
					if (netLinkLine[i].length == 1) {
					}
				}
			}

			// 集水域の面積 (リンク数×格子の面積)
			SortDouble[] arraySortFlowArea = new SortDouble[netLinkLine.length];
			// A group's estimated area is its link count times the cell area. For example, 120
			// links at pitch 0.5 give 30 m². This value only orders the groups; the stored area
			// comes from the outline.
			for (int i = 0; i < netLinkLine.length; i++) {
				// 線の数
				int count = netLinkLine[i].length;
				double flowArea = (netLinkLine[i].length) * pitch * pitch;
				arraySortFlowArea[i] = new SortDouble(flowArea, netLinkLine[i]);
			}
			// 面積でソート
			Arrays.sort(arraySortFlowArea);

			// 面積ポリゴンを作る
			SHPData shpDataFlowArea = createShpDataFlowArea();
			// The catchment number starts at 1. It advances only when an outline is produced, so
			// numbers have no gaps.
			int count = 1;
			// ネットワーク演算
			{
				NetNode initNode = null;
				NetNode termNode = null;
				// 点の当てはめ
				PointChecker pointChecker;
				// 中断
				{
					// Progress counts groups, updated once per group.
					measureString1 = "集水面積のポリゴン作成";
					measureCountAll = arraySortFlowArea.length;
					measureCountCurrent = 0;
				}
				// point
				double[] arrayX = new double[5];
				double[] arrayY = new double[5];
				double[] arrayZ = new double[5];

				// Half a pitch on each side gives a square one cell wide. Adjacent nodes' squares
				// therefore touch and merge into one outline.
				double halfPitch = pitch / 2;
				// 面積の大きい順
				for (int i = arraySortFlowArea.length - 1; i >= 0; i--) {
					{

						// Groups are visited from the end of the ascending sort, largest estimated
						// area first.
						measureCountCurrent++;
					}

					// 集水域のネットワーク
					NetLink[] netLink = (NetLink[]) arraySortFlowArea[i].getObject();
					// 同じ点を2度使わないための点の記録
					pointChecker = new PointChecker(rect2d, netLink.length);
					// 集水域
					NetWork netWorkFlowArea = new NetWork(rect2d, netLink.length);

					// リンクの両端の点を格子1つ分の四角形にする
					for (int j = 0; j < netLink.length; j++) {
						// Each link's two end nodes are both considered. A node shared by several
						// links would otherwise add its square more than once.
						initNode = netLink[j].getInitNode();
						termNode = netLink[j].getTermNode();
						double pointX = initNode.x;
						double pointY = initNode.y;

						// 始点ノード
						if (pointChecker.searchPoint(pointX, pointY, null, true) == null) {
							// The point checker records each node used in this group, so every
							// node adds exactly one square.
							pointChecker.addPoint(pointX, pointY, initNode.z, null, true);

							// The square's five vertices close back on the first. arrayZ stays at
							// zeros, so the outline carries no elevation.
							arrayX[0] = pointX - halfPitch;
							arrayY[0] = pointY - halfPitch;
							arrayX[1] = pointX + halfPitch;
							arrayY[1] = pointY - halfPitch;
							arrayX[2] = pointX + halfPitch;
							arrayY[2] = pointY + halfPitch;
							arrayX[3] = pointX - halfPitch;
							arrayY[3] = pointY + halfPitch;
							arrayX[4] = pointX - halfPitch;
							arrayY[4] = pointY - halfPitch;
							// The square is added for outlining, not as a link. createOutline
							// later merges all squares of the group.
							netWorkFlowArea.addPolygonForOutline(arrayX.length, arrayX, arrayY, arrayZ, null, true);
						}
						// 終点ノード
						{
							pointX = termNode.x;
							pointY = termNode.y;

							if (pointChecker.searchPoint(pointX, pointY, null, true) == null) {
								pointChecker.addPoint(pointX, pointY, termNode.z, null, true);

								arrayX[0] = pointX - halfPitch;
								arrayY[0] = pointY - halfPitch;
								arrayX[1] = pointX + halfPitch;
								arrayY[1] = pointY - halfPitch;
								arrayX[2] = pointX + halfPitch;
								arrayY[2] = pointY + halfPitch;
								arrayX[3] = pointX - halfPitch;
								arrayY[3] = pointY + halfPitch;
								arrayX[4] = pointX - halfPitch;
								arrayY[4] = pointY - halfPitch;
								netWorkFlowArea.addPolygonForOutline(arrayX.length, arrayX, arrayY, arrayZ, null, true);
							}
						}
					}

					// 外形をポリゴン化
					{
						ArrayList inNet0 = null;
						// An empty outline adds no record and uses up no catchment number.
						inNet0 = netWorkFlowArea.createOutline();
						if (inNet0 == null || inNet0.isEmpty()) {
						} else {
							Object[] arrayInNetPolyline3d = inNet0.toArray();
							Polyline3d[] polyline3dFlowArea = new Polyline3d[arrayInNetPolyline3d.length];
							System.arraycopy(arrayInNetPolyline3d, 0, polyline3dFlowArea, 0,
									arrayInNetPolyline3d.length);
							// 集水域図形を追加
							{
								// All outline rings of one group go into a single record, so a
								// catchment with several pieces stays one record.
								addRecordFlowArea(count++, polyline3dFlowArea, shpDataFlowArea);
							}
						}
					}
				}
			}
			// The layer returned may hold no records; process04 writes it only if hasAliveShape is
			// true.
			return shpDataFlowArea;
		} else {
			String message = "DEMLemToFeature2Action::processLineToArea null netLink0";
			ErrorLog.println(message);
			return null;
		}
	}

	/**
	 * Adds one catchment record: its number, its area as a whole number of square metres, and a
	 * copy of every outline ring.
	 */
	private void addRecordFlowArea(int count, Polyline3d[] polyline3dFlowArea, SHPData shpDataFlowArea) {
		// 面積
		double dArea = 0;
		for (int i = 0; i < polyline3dFlowArea.length; i++) {
			dArea += polyline3dFlowArea[i].getArea2D();
		}
		// The signed 2D areas of all rings are summed first, then the absolute value is taken and
		// truncated. For example, −1234.7 gives 1234.
		int area = (int) Math.abs(dArea);

		SHPRecord shpRecord = shpDataFlowArea.createNewRecord();
		// 属性情報
		shpRecord.setAttributeInt(FIELD_NAME_FLOW_REGION, count);
		// 面積
		shpRecord.setAttributeInt("D" + "面積", area);

		// 図形
		for (int i = 0; i < polyline3dFlowArea.length; i++) {
			// Each ring is cloned before being wrapped, so the record does not share geometry with
			// the outline list.
			Polyline3d polyline3d = (Polyline3d) polyline3dFlowArea[i].clone();
			shpRecord.addElement(new SHPPolyline(polyline3d, false, false, shpRecord));
		}
		// レコード追加
		shpDataFlowArea.addRecord(shpRecord);
	}

	/**
	 * Returns null when no catchment name is given. processLineToArea is called only when that
	 * name is set.
	 */
	private SHPData createShpDataFlowArea() {
		LandReport landReport = appMediator.getLandReport();

		String saveFlowAreaName = demLemToFeature2Dialog.getFolderSave15();
		if (saveFlowAreaName == null || saveFlowAreaName.length() == 0) {
			return null;
		}

		saveFlowAreaName = StringUtil.appendExtension(saveFlowAreaName, "shp", true);
		File fileShp = new File(saveFlowAreaName);

		String[] nameFields;
		char[] dataTypes;
		int[] fieldLengths;
		int[] numericDigits;

		// 配列生成
		int fieldCount = 2;

		// 配列生成
		nameFields = new String[fieldCount];
		dataTypes = new char[fieldCount];
		fieldLengths = new int[fieldCount];
		numericDigits = new int[fieldCount];

		// ヘッダ項目
		int fieldIndex = 0;
		{
			// The catchment number field uses the shared name constant, the same one
			// addRecordFlowArea uses with setAttributeInt.
			nameFields[fieldIndex] = FIELD_NAME_FLOW_REGION;
			dataTypes[fieldIndex] = 'N';
			fieldLengths[fieldIndex] = FIELD_LENGTH_FLOW_REGION;
			numericDigits[fieldIndex] = 0;
			fieldIndex++;
		}
		// 面積
		{
			nameFields[fieldIndex] = "D" + "面積";
			dataTypes[fieldIndex] = 'N';
			fieldLengths[fieldIndex] = 10;
			numericDigits[fieldIndex] = 0;
			fieldIndex++;
		}
		// Created as a polygon layer like the per-cell layer, with only the catchment number and
		// area fields.
		SHPData shpData = new SHPData(
				5, fileShp.getName(),
				fileShp.getAbsolutePath(), nameFields, dataTypes,
				fieldLengths, numericDigits, null, null, landReport);
		shpData.setEditable();

		return shpData;
	}


}
