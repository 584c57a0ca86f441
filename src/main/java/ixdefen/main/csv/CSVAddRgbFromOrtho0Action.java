/*
 * Adds orthophoto pixel colours to point text files. process01 resolves the inputs, which are
 * either one file or every file with the chosen extension in a folder. It also resolves optional
 * per-file outputs and an optional combined output. For each input it reads the points, colours
 * them through LASPointUtil.setOrthoColor and writes lines of coordinates, elevation and 8-bit R,
 * G and B. The dialog object is created once and reused. processDialog or processDialogForBatch
 * must run before process00, because every setting is read from the dialog.
 */
package ixdefen.main.csv;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.image.ImageFileUtil;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.WelraTroAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * ポイントファイルにオルソ画像の色(RGB)を追加する処理クラス<br>
 * 各点の位置のオルソ画像(ワールドファイル付き)の画素の色を取り、
 * 「座標、標高、R、G、B」の行で保存する。どの画像にも入らない点は白(255,255,255)になる。
 */
public class CSVAddRgbFromOrtho0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "CSVにオルソ画像の色(RGB)を追加";

	/** 座標と標高の小数点以下の桁数 */
	private static final int DECIMAL_PLACE = 3;

	/** どの画像にも入らない点の色 */
	private static final int RGB_DEFAULT = 0xFFFFFF;

	/** ダイアログ */
	private CSVAddRgbFromOrtho0Dialog csvAddRgbFromOrtho0Dialog;

	/**
	 * コンストラクタ
	 * @param hasLicense ライセンスの有無
	 * @param appMediator AppMediator
	 */
	public CSVAddRgbFromOrtho0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	@Override
	public boolean processDialog() {
		// Once the licence check passes, the flag stays true for later runs. Without a licence,
		// the user must confirm, and declining returns false before the dialog opens.
		if (AppOpt.isLicenseOK()) hasLicense = true;
		if (!hasLicense && !appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します")) {
			return false;
		}

		LandFrame landFrame = appMediator.getLandFrame();
		// On the first call the dialog is built, packed and centred. Later calls only clear its OK
		// flag, so the values entered last time remain.
		if (csvAddRgbFromOrtho0Dialog == null) {
			csvAddRgbFromOrtho0Dialog = new CSVAddRgbFromOrtho0Dialog(MENU_NAME, Util.getClassName(), null, appMediator);
			csvAddRgbFromOrtho0Dialog.initialize();
			csvAddRgbFromOrtho0Dialog.pack();
			csvAddRgbFromOrtho0Dialog.setLocationToCenter(landFrame);
		} else {
			csvAddRgbFromOrtho0Dialog.initialize();
		}
		csvAddRgbFromOrtho0Dialog.setVisible(true);
		return csvAddRgbFromOrtho0Dialog.isOK();
	}

	/**
	 * バッチ処理のためにダイアログの設定を読み込む (表示しない)
	 * @param iniFile バッチ処理の設定ファイル
	 * @param reportable レポート
	 */
	public void processDialogForBatch(File iniFile, Reportable reportable) {
		if (AppOpt.isLicenseOK()) hasLicense = true;

		if (csvAddRgbFromOrtho0Dialog == null) {
			csvAddRgbFromOrtho0Dialog = new CSVAddRgbFromOrtho0Dialog(MENU_NAME, Util.getClassName(), iniFile, appMediator);
			csvAddRgbFromOrtho0Dialog.initialize();
			csvAddRgbFromOrtho0Dialog.pack();
			csvAddRgbFromOrtho0Dialog.setLocationToCenter(appMediator.getLandFrame());
		} else {
			// On reuse, the batch ini file is read into the existing controls, and initialize then
			// clears the OK flag. Nothing is shown.
			csvAddRgbFromOrtho0Dialog.updateIni(true, iniFile);
			csvAddRgbFromOrtho0Dialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d rect3d) {
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}
		process01(rect3d);
		return true;
	}

	/**
	 * 入力、オルソ画像、出力を確かめて処理する
	 */
	private void process01(Rect3d rect3d) {
		File orthoFolder = new File(csvAddRgbFromOrtho0Dialog.getOpenTif());
		File[] orthoFiles = ImageFileUtil.listupImageFiles(csvAddRgbFromOrtho0Dialog.getFileOrthoExtension(), orthoFolder, landReport);
		// With no image files there is nothing to colour from, so the method returns before any
		// input or output is checked.
		if (orthoFiles == null || orthoFiles.length == 0) {
			return;
		}
		landReport.report(Reportable.REPORT, "オルソ画像のフォルダ " + orthoFolder.getAbsolutePath());

		File open = new File(csvAddRgbFromOrtho0Dialog.getOpenAny());
		String saveOne = csvAddRgbFromOrtho0Dialog.getSaveAnyOne();
		String saveAll = csvAddRgbFromOrtho0Dialog.getSaveAnyAll();
		boolean hasSaveOne = saveOne != null && saveOne.length() > 0;
		boolean hasSaveAll = saveAll != null && saveAll.length() > 0;
		// At least one of the two outputs must be given. Either one may be blank.
		if (!hasSaveOne && !hasSaveAll) {
			appMediator.showWarningDialog("出力が指定されていません");
			return;
		}

		File[] openFiles;
		File[] saveFiles = null;
		if (csvAddRgbFromOrtho0Dialog.isFileOrFolderFile()) {
			if (!open.isFile()) {
				appMediator.showWarningDialog(open.getAbsolutePath() + "がありません");
				return;
			}
			openFiles = new File[] { open };
			// In file mode the per-file output field names the output file itself.
			if (hasSaveOne) {
				saveFiles = new File[] { new File(saveOne) };
			}
		} else {
			if (!open.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + open.getAbsolutePath() + "]がありません");
				return;
			}
			// If more than one format test were true, the later assignment would win, so dat takes
			// precedence over txt, and txt over csv.
			String extension = "csv";
			if (csvAddRgbFromOrtho0Dialog.isFormatTxt()) extension = "txt";
			if (csvAddRgbFromOrtho0Dialog.isFormatDat()) extension = "dat";
			File[] files = open.listFiles();
			ArrayList<File> list = new ArrayList<File>();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isFile() && StringUtil.isSameExtension(files[i].getName(), extension)) {
						list.add(files[i]);
					}
				}
			}
			if (list.isEmpty()) {
				appMediator.showWarningDialog("フォルダ[" + open.getAbsolutePath() + "]には拡張子" + extension + "のファイルがありません");
				return;
			}
			// In folder mode the per-file output field must name an existing folder. Each output
			// keeps its input's name, so saveFiles[i] always pairs with openFiles[i].
			openFiles = list.toArray(new File[list.size()]);
			if (hasSaveOne) {
				File saveFolder = new File(saveOne);
				if (!saveFolder.isDirectory()) {
					appMediator.showWarningDialog("フォルダ[" + saveFolder.getAbsolutePath() + "]がありません");
					return;
				}
				saveFiles = new File[openFiles.length];
				for (int i = 0; i < openFiles.length; i++) {
					saveFiles[i] = new File(saveFolder, openFiles[i].getName());
				}
			}
		}

		boolean isColumnYx = csvAddRgbFromOrtho0Dialog.isSaveColumn_y_x_z_r_g_b();
		String delimiter = String.valueOf(csvAddRgbFromOrtho0Dialog.getSaveDelimiter());
		String header = createHeader(isColumnYx, delimiter);
		boolean isHeader = csvAddRgbFromOrtho0Dialog.isHeader1();

		File fileAll = hasSaveAll ? new File(saveAll) : null;
		int countAll = 0;
		// try-with-resources accepts a null resource and skips closing it, so psAll is null when
		// there is no combined output. An IOException from opening or writing any file ends the
		// whole loop, and the combined total is then not reported.
		try (PrintStream psAll = hasSaveAll ? new PrintStream(new FileOutputStream(fileAll)) : null) {
			if (psAll != null && isHeader) {
				psAll.println(header);
			}
			for (int i = 0; i < openFiles.length; i++) {
				// Progress text, for example "2 / 5 a.csv" while the second of five files is
				// handled.
				measureString0 = (i + 1) + " / " + openFiles.length + " " + openFiles[i].getName();
				LASPoint[] points = readColoredPoints(openFiles[i], orthoFiles, rect3d);
				// ライセンスが無ければ、10点ごとに2点を出力しない (LASの色付けと同じ)
				if (points != null && points.length > 0) {
					points = LASPointUtil.reduceForLicense(points, hasLicense);
				}
				if (points == null) {
					continue;
				}
				if (saveFiles != null) {
					try (PrintStream ps = new PrintStream(new FileOutputStream(saveFiles[i]))) {
						if (isHeader) {
							ps.println(header);
						}
						for (int j = 0; j < points.length; j++) {
							ps.println(createLine(points[j], isColumnYx, delimiter));
						}
					}
					landReport.reportSave(saveFiles[i], "点数=" + Fmt.insertComma(points.length));
				}
				if (psAll != null) {
					for (int j = 0; j < points.length; j++) {
						psAll.println(createLine(points[j], isColumnYx, delimiter));
					}
					countAll += points.length;
				}
				// Cancellation is checked only after the current file has been fully written to
				// both outputs, so every file written so far is complete.
				if (measureCanceled) break;
				appMediator.showReportLastRow();
			}
		} catch (IOException e) {
			landReport.report(Reportable.WARNING, "保存でエラーが発生しました");
			return;
		}
		if (fileAll != null) {
			landReport.reportSave(fileAll, "点数=" + Fmt.insertComma(countAll));
		}
	}

	/**
	 * ポイントファイルを読み込み、オルソ画像の色を付ける
	 * @return 色を付けた点、読めない場合 null
	 */
	private LASPoint[] readColoredPoints(File openFile, File[] orthoFiles, Rect3d rect3d) {
		Point3s[] point3s = TXTReadPointUtil.readPointFile0(openFile,
				csvAddRgbFromOrtho0Dialog.getColumnIndexMathX(),
				csvAddRgbFromOrtho0Dialog.getColumnIndexMathY(),
				csvAddRgbFromOrtho0Dialog.getColumnIndexMathZ(),
				true, 0.0, csvAddRgbFromOrtho0Dialog.getHeaderRow(), this, landReport);
		if (point3s == null) {
			return null;
		}
		landReport.reportOpen(openFile, "点数=" + Fmt.insertComma(point3s.length));
		// rect3d belongs to the caller and is grown by every file, so it ends up covering all the
		// points read in this run.
		rect3d.expand(point3s);
		return colorPoints(point3s, orthoFiles, this, landReport);
	}

	/**
	 * 点にオルソ画像の色を付ける (どの画像にも入らない点は白)
	 * @param point3s 点 (数学座標)
	 * @param orthoFiles オルソ画像 (ワールドファイル付き)
	 * @param action 進捗 (null 可)
	 * @param reportable レポート
	 * @return 色を付けた点
	 */
	static LASPoint[] colorPoints(Point3s[] point3s, File[] orthoFiles, WelraTroAction action, Reportable reportable) {
		// Every point starts white, so a point that no image covers keeps RGB_DEFAULT. The array
		// returned by setOrthoColor is what gets written.
		LASPoint[] points = new LASPoint[point3s.length];
		for (int i = 0; i < point3s.length; i++) {
			points[i] = new LASPoint(point3s[i].x, point3s[i].y, point3s[i].z, 2);
			points[i].setRGB(RGB_DEFAULT);
		}
		return LASPointUtil.setOrthoColor(points, orthoFiles, action, reportable);
	}

	/**
	 * 出力のヘッダの行
	 */
	static String createHeader(boolean isColumnYx, String delimiter) {
		// The column names follow the same order that createLine uses for the same flag.
		if (isColumnYx) {
			return "測量X" + delimiter + "測量Y" + delimiter + "標高" + delimiter + "R" + delimiter + "G" + delimiter + "B";
		}
		return "数学X" + delimiter + "数学Y" + delimiter + "標高" + delimiter + "R" + delimiter + "G" + delimiter + "B";
	}

	/**
	 * 出力の1行 (色は8ビット)
	 * @param point 点
	 * @param isColumnYx 測量X(数学Y)、測量Y(数学X)の順の場合true
	 * @param delimiter 区切り文字
	 * @return 行
	 */
	static String createLine(LASPoint point, boolean isColumnYx, String delimiter) {
		// With isColumnYx, mathematical y is written first as survey X. Example: x=100.5,
		// y=200.25, z=3 with "," gives "200.250,100.500,3.000," followed by the colours.
		double c0 = isColumnYx ? point.y : point.x;
		double c1 = isColumnYx ? point.x : point.y;
		return Fmt.fmt(c0, DECIMAL_PLACE) + delimiter + Fmt.fmt(c1, DECIMAL_PLACE) + delimiter + Fmt.fmt(point.z, DECIMAL_PLACE)
				+ delimiter + (point.getR() / 256) + delimiter + (point.getG() / 256) + delimiter + (point.getB() / 256);
	}
}
