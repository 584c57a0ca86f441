/*
 * Builds GC5 output (TIN data written to an optional ZIP, plus optional text folders and a KML of
 * per-file boxes) from point files whose X, Y and Z columns are picked in a dialog. processDialog
 * must run first, because process00 and process01 read every path and setting from the dialog
 * object it creates. process01 checks the input, the ortho images and the output paths, then hands
 * them to process02. process02 reads each point file twice: a first pass measures per-file bounds
 * and point counts, and a second pass streams the points into a GC5Creater0. The rect3dPrivate
 * field switches addPoint between those two modes.
 */
package ixdefen.main.gc5;

import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.gc5.GC5FileFilter;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.file.zip.ZIPMultiOutput;
import ixdefen.file.zip.ZIPUtil;
import ixdefen.geometry.PointProcessable;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/** <pre>
 * CSV（テキストファイル）を読み込んで GC5（TINファイル群・ZIP）を作成する。
 * </pre> */
public class GC5CreateFromCsvAction extends WelraTroAction implements PointProcessable {

	/**
	 * Used both as the action's menu name and as the title of the dialog.
	 */
	private static final String MENU_NAME = "CSVからGC5作成";

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** 点群の範囲である。null以外のとき addPointは範囲計測だけを行う。 */
	private Rect3d rect3dPrivate;
	/** 点群の点数である。 */
	private int countPrivate;
	/** GC5作成である */
	private GC5Creater0 gc5Creater0;

	/**
	 * Created on the first processDialog call and reused afterwards, so settings persist between
	 * runs; process01 and the readers dereference it without a null check.
	 */
	private GC5CreateFromCsvDialog gc5CreateFromCsvDialog;

	/** コンストラクタである。
	@param hasLicense ライセンスがあるとき true、ないとき false。 */
	public GC5CreateFromCsvAction(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, appMediator);
		// hasLicense is not declared here, so it is an inherited field; it is read in
		// processDialog and passed to step2CreateTin.
		this.hasLicense = hasLicense;

	}

	/** 対話モードである。
	@return OKのとき true、OK以外（キャンセル）のとき false。 */
	@Override
	public boolean processDialog() {

		// Without a license the user must confirm going on with partial data; declining cancels
		// before any dialog is built.
		if (!hasLicense
				&& !appMediator.showConfirmDialog("CSVからGC5作成", "ライセンスが設定されていないので一部のデータ欠けます")) {
			return false;
		}

		LandFrame landFrame = appMediator.getLandFrame();

		if (gc5CreateFromCsvDialog == null) {// 未作成
			gc5CreateFromCsvDialog = new GC5CreateFromCsvDialog(MENU_NAME, appMediator);

			gc5CreateFromCsvDialog.initialize();

			gc5CreateFromCsvDialog.pack();

			// ダイアログが画面の中央に位置するように調整する。

			gc5CreateFromCsvDialog.setLocationToCenter(landFrame);
		} else {
			// The reused dialog is only re-initialized; pack and centering happen once, at
			// creation.
			gc5CreateFromCsvDialog.initialize();// テキストフィールドを設定する。
		}

		gc5CreateFromCsvDialog.setVisible(true);// 可視にすると対話状態になる。

		// The outcome is read after setVisible returns, so the OK/cancel flag must be set by the
		// dialog when it closes.
		if (gc5CreateFromCsvDialog.isOK()) {
			return true;
		} else {// キャンセルである。
			return false;
		}
	}

	/** GC5を作成する。
	@param checkInfo チェック枠情報リスト
	@param checkInfoSeg null以外のときチェック枠情報を追加する。
	@param rect3dWhole 範囲
	@return 常に true。 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoSeg, Rect3d rect3dWhole) {

		// The result is true even when process01 stops early after showing a warning, so callers
		// cannot tell success from a validation stop.
		process01(checkInfo, checkInfoSeg, rect3dWhole);
		return true;
	}

	/** 入力ファイルと保存先を確認して GC5を作成する。
	@param checkInfo チェック枠情報リスト。
	@param checkInfoSeg null以外のときチェック枠情報を追加する。
	@param rect3d 範囲 */
	public void process01(
			CheckInfo checkInfo,
			CheckInfo checkInfoSeg,
			Rect3d rect3d) {

		// Filled either from a folder scan or from a single path; every early return below leaves
		// it unused, so nothing is created.
		File[] file;
		// IOファイル名入力

		if (!gc5CreateFromCsvDialog.isFileOrFolderFile()) {// 複数ファイルのとき

			String openCsv = gc5CreateFromCsvDialog.getOpenCsv();

			if (openCsv == null || openCsv.length() == 0) {
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return;
			}

			File dirIopen = new File(openCsv);

			if (!dirIopen.exists()) {
				appMediator.showWarningDialog("フォルダ[" + openCsv + "]がありません");
				return;
			}

			if (!dirIopen.isDirectory()) {// ファイルである。
				appMediator.showWarningDialog("フォルダ[" + openCsv + "]はフォルダではありません");
				return;
			}

			// listFiles returns null when the path cannot be listed; both null and an empty folder
			// end the run with a warning.
			File[] child = dirIopen.listFiles();
			if (child == null || child.length == 0) {
				appMediator.showWarningDialog("フォルダ[" + openCsv + "]にファイルがありません");
				return;
			}

			// The checks run in order csv, dat, txt, so if the dialog reported several formats,
			// txt would be the one kept.
			String END = "txt";

			if (gc5CreateFromCsvDialog.isFormatCsv()) {// CSVを選択
				END = "csv";
			}
			if (gc5CreateFromCsvDialog.isFormatDat()) {// DATを選択
				END = "dat";
			}
			if (gc5CreateFromCsvDialog.isFormatTxt()) {// TXTを選択
				END = "txt";
			}

			// Keeps only children whose extension matches END; for example, with a.csv, b.txt and
			// c.doc and CSV selected, only a.csv remains.
			ArrayList arrayList = new ArrayList(child.length);
			{
				for (int i = 0; i < child.length; i++) {
					if (StringUtil.isSameExtension(child[i].getName(), END)) {
						arrayList.add(child[i]);
					}
				}
			}

			if (arrayList.isEmpty()) {
				appMediator.showWarningDialog("フォルダ[" + openCsv + "]には拡張子" + END
						+ "のファイルがありません");
				return;
			}

			Object[] object = arrayList.toArray();
			file = new File[object.length];

			// Copies the raw Object array into a typed File array, because the untyped ArrayList's
			// toArray gives Object[].
			System.arraycopy(object, 0, file, 0, object.length);

		} else {// １ファイルのとき

			String openCsv = gc5CreateFromCsvDialog.getOpenCsv();

			if (openCsv == null || openCsv.length() == 0) {
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}

			File fileIn = new File(openCsv);
			if (!fileIn.exists()) {// ファイルがない。
				String messageStr = "入力ファイル" + "「"
						+ fileIn.getAbsolutePath()
						+ "」"
						+ "がありません";

				appMediator.showWarningDialog(messageStr);
				return;
			}

			file = new File[1];
			file[0] = fileIn;
		}

		// オルソ画像
		String openTif = gc5CreateFromCsvDialog.getOpenTif();

		// Null means no ortho images, and it is passed to step2CreateTin as null.
		File[] fileTif = null;

		if (openTif == null || openTif.length() == 0) {

			fileTif = null;
		}

		else {// フォルダが入力されているとき

			// The ortho path is read as a folder or a file according to the same file/folder
			// switch as the point input.
			if (!gc5CreateFromCsvDialog.isFileOrFolderFile()) {// 複数ファイルのとき

				File dirIopen = new File(openTif);

				if (!dirIopen.exists()) {

					appMediator.showWarningDialog("オルソ画像のフォルダ[" + dirIopen.getAbsolutePath() + "]がありません");
					return;
				}

				// There is no isDirectory check here, but listFiles returns null for a path that
				// is a plain file, so that case also ends with this warning.
				File[] child = dirIopen.listFiles();
				if (child == null) {
					appMediator.showWarningDialog("オルソ画像のフォルダ["
							+ dirIopen.getAbsolutePath() + "]がありません");
					return;
				}

				String END = "tif";

				ArrayList arrayList = new ArrayList(child.length);
				{
					for (int i = 0; i < child.length; i++) {
						if (StringUtil.isSameExtension(child[i].getName(), END)) {
							arrayList.add(child[i]);
						}
					}
				}

				if (arrayList.isEmpty()) {
					appMediator.showWarningDialog("オルソ画像のフォルダ["
							+ dirIopen.getAbsolutePath() + "]に.tifがありません");
					return;
				}

				{
					Object[] object = arrayList.toArray();
					fileTif = new File[object.length];

					System.arraycopy(object, 0, fileTif, 0, object.length);
				}

			} else {// 1ファイルのとき
				File fileIn = new File(openTif);

				if (!fileIn.exists()) {// ファイルがない。
					String messageStr = "オルソ画像ファイル" + "「"
							+ fileIn.getAbsolutePath()
							+ "」"
							+ "がありません";

					appMediator.showWarningDialog(messageStr);
					return;
				}

				fileTif = new File[1];
				fileTif[0] = fileIn;

			}
		}

		// 保存フォルダ0
		String saveTxt0 = gc5CreateFromCsvDialog.getSaveTxt0();

		// Each text output folder is optional; when it is given it must already exist and be a
		// directory, otherwise the run stops.
		File dirOutTxt0 = null;

		if (saveTxt0 != null && saveTxt0.length() != 0) {

			dirOutTxt0 = new File(saveTxt0);

			if (!dirOutTxt0.exists()) {
				appMediator.showWarningDialog("フォルダ[" + saveTxt0 + "]がありません");
				return;
			}

			if (!dirOutTxt0.isDirectory()) {// ファイルである。
				appMediator.showWarningDialog("フォルダ[" + saveTxt0 + "]はフォルダではありません");
				return;
			}
		}

		// 保存フォルダ1
		String saveTxt1 = gc5CreateFromCsvDialog.getSaveTxt1();

		File dirOutTxt1 = null;

		if (saveTxt1 != null && saveTxt1.length() != 0) {

			dirOutTxt1 = new File(saveTxt1);

			if (!dirOutTxt1.exists()) {
				appMediator.showWarningDialog("フォルダ[" + saveTxt1 + "]がありません");
				return;
			}

			if (!dirOutTxt1.isDirectory()) {// ファイルである。
				appMediator.showWarningDialog("フォルダ[" + saveTxt1 + "]はフォルダではありません");
				return;
			}
		}

		// GC5保存場所
		String saveGc5 = gc5CreateFromCsvDialog.getSaveGc5();
		File fileOut = null;
		if (saveGc5 != null && saveGc5.length() != 0) {
			// The extension is appended only when the GC5 extension string appears nowhere in the
			// path; for example, "out" becomes "out" followed by EXTENSION_GC5.
			if (saveGc5.indexOf(GC5FileFilter.EXTENSION_GC5) < 0) {
				saveGc5 = saveGc5 + GC5FileFilter.EXTENSION_GC5;
			}
			fileOut = new File(saveGc5);
		}

		process02(
				file,
				fileTif,
				dirOutTxt0,
				dirOutTxt1,
				fileOut,
				checkInfo,
				checkInfoSeg,
				rect3d);
	}

	private void process02(
			File[] file,
			File[] fileTif,
			File dirOutTxt0,
			File dirOutTxt1,
			File fileOut,
			CheckInfo checkInfo,
			CheckInfo checkInfoSeg,
			Rect3d rect3d) {

		// These three arrays are indexed like file; a slot stays null (or 0) for a file whose
		// first pass gave no valid bounds.
		Rect2d[] rect2dArray = new Rect2d[file.length];

		Rect3d[] rect3dArray = new Rect3d[file.length];

		int[] pointCountArray = new int[file.length];

		// 範囲。
		Rect2d rect2dWhole = new Rect2d();

		for (int i = 0; i < file.length; i++) {

			// A fresh non-null rect3dPrivate puts addPoint into measuring mode for this file only,
			// so bounds and counts never mix between files.
			rect3dPrivate = new Rect3d();
			countPrivate = 0;

			readPointFile(file[i]);// addPointで rect3dPrivateが更新される。

			if (rect3dPrivate.isValid()) {

				// rect2dWhole grows over all valid files and is later given to GC5Creater0 as the
				// overall extent.
				rect2dWhole.expand(rect3dPrivate);

				Rect2d rect2d = new Rect2d(
						rect3dPrivate.minX,
						rect3dPrivate.minY,
						rect3dPrivate.maxX,
						rect3dPrivate.maxY);

				rect2dArray[i] = rect2d;

				Rect3d rect3d1 = new Rect3d(
						rect3dPrivate.minX,
						rect3dPrivate.minY,
						rect3dPrivate.minZ,
						rect3dPrivate.maxX,
						rect3dPrivate.maxY,
						rect3dPrivate.maxZ);
				rect3dArray[i] = rect3d1;

				pointCountArray[i] = countPrivate;

				// Reports west/east, south/north and lowest/highest with three decimals; for
				// example, minX 100 and maxX 250.5 give a width of 150.500.
				landReport.report(Reportable.REPORT, file[i].getAbsolutePath()
						+ " "
						+ "西"
						+ " "
						+ Fmt.fmt(rect3dPrivate.minX, 3)
						+ " "
						+ "東"
						+ " "
						+ Fmt.fmt(rect3dPrivate.maxX, 3)
						+ " "
						+ "幅"
						+ " "
						+ Fmt.fmt(rect3dPrivate.maxX - rect3dPrivate.minX, 3));

				landReport.report(Reportable.REPORT, file[i].getAbsolutePath()
						+ " "
						+ "南"
						+ " "
						+ Fmt.fmt(rect3dPrivate.minY, 3)
						+ " "
						+ "北"
						+ " "
						+ Fmt.fmt(rect3dPrivate.maxY, 3)
						+ " "
						+ "幅"
						+ " "
						+ Fmt.fmt(rect3dPrivate.maxY - rect3dPrivate.minY, 3));

				landReport.report(Reportable.REPORT, file[i].getAbsolutePath()
						+ " "
						+ "最低"
						+ " "
						+ Fmt.fmt(rect3dPrivate.minZ, 3)
						+ " "
						+ "最高"
						+ " "
						+ Fmt.fmt(rect3dPrivate.maxZ, 3)
						+ " "
						+ "標高差"
						+ " "
						+ Fmt.fmt(rect3dPrivate.maxZ - rect3dPrivate.minZ, 3));

			} else {
				// A file with no usable points only gets an error-log line here; the warning to
				// the user comes after the creator is built.
				ErrorLog.println("GC5CreateFromCsvAction::process02 no rect2dTif " + file[i].getName());
			}
		}

		// Setting null switches addPoint to feeding gc5Creater0. This must come before the second
		// readPointFile loop, or the points would only be measured again.
		rect3dPrivate = null;// 以降の addPointは gc5Creater0へ渡す。
		countPrivate = 0;

		Chk.wrt("GC5CreateFromCsvAction::process02 rect2dWhole " + rect2dWhole.toString());

		appMediator.showReportLastRow();
		// =============================
		// tin作成
		// =============================
		double triangleSideLengthMax = gc5CreateFromCsvDialog.getTriangleSideLengthMax();
		double pointInterval = gc5CreateFromCsvDialog.getPointInterval();

		// The point interval is passed twice, and the maximum triangle side comes from the dialog;
		// the meaning of the boolean flags is defined by GC5Creater0.
		gc5Creater0 =
				new GC5Creater0(
						true,
						pointInterval,
						pointInterval,
						rect2dWhole,
						true,
						triangleSideLengthMax,
						false);

		// Every file with valid bounds is registered with the creator before any point is added.
		for (int i = 0; i < rect2dArray.length; i++) {

			if (rect2dArray[i] != null) {
				gc5Creater0.step0SetBoundaryTrue(rect2dArray[i]);
			} else {
				// 有効な点がなく範囲が得られなかったファイルである。
				Chk.wrt("GC5CreateFromCsvAction::process02 null rect2dCsv for " + file[i].getAbsolutePath());
				landReport.report(Reportable.WARNING, file[i].getAbsolutePath() + " "
						+ "範囲情報が取得できません");
				appMediator.showReportLastRow();
			}
		}

		// Without a GC5 save path no ZIP is opened, so the version, whole.box and close steps
		// below are all skipped.
		ZIPMultiOutput zipMultiOutput = null;
		if (fileOut != null) {
			zipMultiOutput = new ZIPMultiOutput(fileOut);
		}

		// GC5 version.int の出力
		{
			if (zipMultiOutput != null) {
				// The integer 0 goes into the ZIP as GC5/version.int before any TIN data.
				ZIPUtil.writeIntToMultiZip(
						0, // バージョン
						"GC5/version.int",
						zipMultiOutput,
						landReport);
			}
		}

		// 作成した TIN全体の範囲
		Rect3d rect3dX = new Rect3d();

		// Filled only when checkInfoSeg is non-null, so the KML is written only in that case.
		ArrayList dataSetArrayList = new ArrayList(file.length);

		for (int i = 0; i < file.length; i++) {

			measureString0 = (i + 1) + " / " + file.length + " " + file[i].getName() + " リード";
			// Second read of the same file: each point now goes straight to
			// gc5Creater0.step1AddPoint.
			readPointFile(file[i]);

			appMediator.updateMemoryStatus();
			appMediator.showReportLastRow();

			// measureCanceled and measureString0 are inherited progress fields; a cancel seen
			// after reading skips TIN creation for this file and all later files.
			if (measureCanceled) {// 全体をキャンセルする
				break;
			}

			if (checkInfoSeg != null && rect3dArray[i] != null) {
				// The check marker sits at the centre of the file's box; for example, minX 100 and
				// maxX 200 give x = 150.
				Point3d point3d =
						new Point3d(
								(rect3dArray[i].minX + rect3dArray[i].maxX) / 2.0,
								(rect3dArray[i].minY + rect3dArray[i].maxY) / 2.0,
								(rect3dArray[i].minZ + rect3dArray[i].maxZ) / 2.0);

				Polyline3d polyline3d = rect3dArray[i].createPolyline3dBox1();

				// consecutiveChecked is an inherited running counter, so check entries are
				// numbered across the whole run.
				consecutiveChecked++;
				checkInfo.addInfo(
						consecutiveChecked,
						file[i].getName()
								+ " "
								+ "点数="
								+ Fmt.insertComma(pointCountArray[i]),
						polyline3d,
						point3d,
						polyline3d);

				// The box is cloned, so the KML data does not share the Rect3d kept in
				// rect3dArray.
				dataSetArrayList.add(new DataSet(
						file[i].getName(),
						pointCountArray[i],
						(Rect3d) rect3dArray[i].clone()));

			}

			measureString0 = (i + 1) + " / " + file.length + " " + file[i].getName() + " TIN作成";

			// Called once per file with true; the call after the loop passes false for the
			// remaining edge part.
			gc5Creater0.step2CreateTin(
					triangleSideLengthMax,
					true,
					fileTif,
					dirOutTxt0,
					dirOutTxt1,
					zipMultiOutput,
					this,
					hasLicense,
					checkInfoSeg,
					appMediator);

			// A null extent leaves rect3dX unchanged; any non-null extent widens the overall box
			// that is written as GC5/whole.box.
			Rect3d rect3dTemp = gc5Creater0.getRect3dWhole();

			if (rect3dTemp == null) {
				;
			} else {
				rect3dX.expand(rect3dTemp);
			}

			if (measureCanceled) {// 全体をキャンセルする
				break;
			}
		}

		// The final edge pass runs only when nothing was cancelled; the ZIP is still closed and
		// the checks still written either way.
		if (!measureCanceled) {

			measureString0 = "元のテキストファイルの端部分の TIN作成";

			gc5Creater0.step2CreateTin(
					triangleSideLengthMax,
					false,
					fileTif,
					dirOutTxt0,
					dirOutTxt1,
					zipMultiOutput,
					this,
					hasLicense,
					checkInfoSeg,
					appMediator);
		}

		if (zipMultiOutput != null) {

			// whole.box is written only if at least one TIN extent widened rect3dX.
			if (rect3dX.isValid()) {
				ZIPUtil.writeRect3dToMultiZip(
						rect3dX,
						"GC5/whole.box",
						zipMultiOutput,
						landReport);
			}
		}

		if (zipMultiOutput != null) {
			// Closing comes after every ZIP entry, including whole.box, has been written.
			zipMultiOutput.close(landReport);
		}

		if (!dataSetArrayList.isEmpty()) {

			Object[] object = dataSetArrayList.toArray();
			DataSet[] dataSet = new DataSet[object.length];
			System.arraycopy(object, 0, dataSet, 0, object.length);

			// ファイル名順
			Arrays.sort(dataSet);
			// Arrays.sort uses DataSet.compareTo, so KML entries follow file-name order, for
			// example a.csv before b.csv.
			processSaveKml(dataSet);
		}

		// ==================================
		// GC5 エラーの最終処理
		// ==================================
		gc5Creater0.checkWrite();
	}

	/** 点を追加する。
	@param point3d 点の座標
	@param option 未使用。 */
	@Override
	public void addPoint(Point3d point3d, Object option) {

		// Measuring mode: only bounds and count change, and no point reaches the creator.
		if (rect3dPrivate != null) {// 範囲計測中
			rect3dPrivate.expand(point3d);// 範囲を更新する。
			this.countPrivate++;
		} else {

			// Feeding mode relies on gc5Creater0 having been built in process02 before
			// rect3dPrivate was cleared.
			gc5Creater0.step1AddPoint(point3d.x, point3d.y, point3d.z);

		}
	}

	/** 点ファイルを読み込んで各点を addPointする。
	@param file 開くファイル */

	private void readPointFile(File file) {
		int countPoint;

		measureString0 = "リード " + file.getAbsolutePath();

		// Column indices and header handling come from the dialog; a header takes the value 1 and
		// otherwise 0. This object is passed twice, so read points come back through addPoint.
		countPoint =
				TXTReadPointUtil.readPointFileToPointProcessable(
						file,
						gc5CreateFromCsvDialog.getColumnIndexMathX(),
						gc5CreateFromCsvDialog.getColumnIndexMathY(),
						gc5CreateFromCsvDialog.getColumnIndexMathZ(),
						true,
						0.0,
						gc5CreateFromCsvDialog.hasHeader() ? 1 : 0,
						this,
						this,
						landReport);

		// A count of zero or less skips the report and the memory-status update; addPoint may
		// still have been called for points read earlier.
		if (countPoint <= 0) {
			return;
		}

		Chk.wrt("GC5CreateFromCsvAction::readPointFile countPoint=" + countPoint);
		landReport.report(Reportable.REPORT,
				file.getAbsolutePath()
						+ " "
						+ "点数="
						+ Fmt.insertComma(countPoint));
		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();

	}

	/** kmlファイルを保存する。
	@param dataSet ファイルごとの点数と範囲の配列 */
	private void processSaveKml(DataSet[] dataSet) {

		String saveKml = gc5CreateFromCsvDialog.getSaveKml();
		
		// KML output is optional: an empty path means no file.
		if ((saveKml == null)
				|| (saveKml.length() == 0)) {
			return;
		}

		// ".kml" is appended unless the path already ends in kml or kmz; for example, "boxes"
		// becomes "boxes.kml".
		if (!StringUtil.isSameExtension(saveKml, "kml")
				&& !StringUtil.isSameExtension(saveKml, "kmz")) {
			saveKml = saveKml + ".kml";
		}

		String[] name = new String[dataSet.length];
		Rect3d[] rect3d = new Rect3d[dataSet.length];
		Rect3d rect3dX;
		for (int i = 0; i < dataSet.length; i++) {
			name[i] =
					dataSet[i].fileName
							+ " "
							+ "点数="
							+ Fmt.insertComma(dataSet[i].pointCount);

			// Copies each box into a new Rect3d, so the arrays given to KMLSaveUtil hold separate
			// objects.
			rect3dX =
					new Rect3d(
							dataSet[i].rect3dSheet.minX,
							dataSet[i].rect3dSheet.minY,
							dataSet[i].rect3dSheet.minZ,
							dataSet[i].rect3dSheet.maxX,
							dataSet[i].rect3dSheet.maxY,
							dataSet[i].rect3dSheet.maxZ);
			rect3d[i] = rect3dX;
		}

		File kmlFile = new File(saveKml);

		Kml kml = new Kml();
		kml.createAndSetFolder();

		// The coordinate system number from the dialog is passed with the boxes and labels to
		// KMLSaveUtil.saveKmlFile.
		KMLSaveUtil.saveKmlFile(
				name,
				rect3d,
				gc5CreateFromCsvDialog.getCoordSystemNumber(),
				kmlFile,
				landReport);

	}

	/* ============
	 * インナークラス
	 * ============ */

	private class DataSet implements Comparable {
		/**
		 * Holds one file's name, point count and cloned box for KML output; ordering is by file
		 * name only.
		 */
		String fileName;
		int pointCount;
		Rect3d rect3dSheet;

		DataSet(
				String fileName,
				int pointCount,
				Rect3d rect3dSheet) {
			this.fileName = fileName;
			this.pointCount = pointCount;
			this.rect3dSheet = rect3dSheet;
		}

		/** ファイル名の辞書順で比較する。 */
		@Override
		public int compareTo(Object object) {

			DataSet dataSet = (DataSet) object;

			// String.compareTo orders by UTF-16 code units, so case matters: "B.csv" sorts before
			// "a.csv".
			return this.fileName.compareTo(dataSet.fileName);

		}

	}

}
