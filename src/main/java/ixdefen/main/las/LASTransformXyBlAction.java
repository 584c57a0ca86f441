/*
 * Converts the x and y of LAS point cloud files between plane rectangular coordinates and
 * latitude/longitude, then optionally writes the converted points to a new LAS file and the
 * covered area to a KML file. processDialog must run first: it creates or refreshes the one
 * settings dialog, and every later step reads its choices from that dialog. process00 to process02
 * turn those choices into one input file, or every .las file in a folder, each paired with its
 * output files. process03 then reads each file, rewrites its points in place, and saves them.
 * Progress and cancellation use the inherited measure fields, and messages go to landReport.
 */
package ixdefen.main.las;

import java.io.File;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.DialogSave;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * LAS点群ファイルのXY-BL相互変換
 */
public class LASTransformXyBlAction extends WelraTroAction {

	/**
	 * パラメータ
	 */
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "LAS BL-XY,XY-BL変換";
	/**
	 * Created on first use in processDialog and kept afterwards, so the process methods fail with
	 * a NullPointerException if they run before any dialog was shown.
	 */
	private LASTransformXyBlDialog lasTransformXyBlDialog;

	/**
	 * コンストラクター
	 * 
	 * @param hasLicense  ライセンス有り
	 * @param appMediator アプリケーションの仲介役
	 */
	public LASTransformXyBlAction(final boolean hasLicense, final AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	@Override
	public boolean processDialog() {
		// A license found through AppOpt turns hasLicense on for the rest of this action's life,
		// even if it was constructed without one.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;// 設定をしなくてもライセンスを取得していたら、有りにする
		}

		// Without a license, the user must confirm that some data will not be saved; declining
		// cancels before the dialog appears.
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME,
					"ライセンスが設定されていないので、一部のデータが保存されません"))
				return false; // キャンセル
		}

		final LandFrame landFrame = appMediator.getLandFrame();
		if (lasTransformXyBlDialog == null) {
			// まだダイアログが無ければ最初の生成をする
			lasTransformXyBlDialog = new LASTransformXyBlDialog(MENU_NAME, appMediator);
			lasTransformXyBlDialog.initialize();

			lasTransformXyBlDialog.pack();
			lasTransformXyBlDialog.setLocationToCenter(landFrame);
		} else {
			// あれば画面値をセットするだけ
			lasTransformXyBlDialog.initialize();
		}

		// Only the dialog's isOK result decides whether processing goes ahead, so it is read after
		// setVisible returns.
		lasTransformXyBlDialog.setVisible(true);

		// キャンセルをしたか確認
		if (!lasTransformXyBlDialog.isOK()) {
			return false;
		}

		return true;
	}

	@Override
	public boolean process00(final CheckInfo activeInfo, final CheckInfo refInfo, Rect3d area) {
		process01(activeInfo, refInfo, area);
		return true;
	}

	/**
	 * Logs the chosen direction and zone number, then runs process02. process03 reads the same
	 * settings from the dialog again.
	 */
	public void process01(final CheckInfo activeInfo, final CheckInfo refInfo, Rect3d area) {

		final boolean isTransformToBl = lasTransformXyBlDialog.isTransformToBl();
		final boolean isTransformToXy = lasTransformXyBlDialog.isTransformToXy();
		final int coordSystemNumber = lasTransformXyBlDialog.getCoordSystemNumber();

		landReport.report(Reportable.REPORT, "平面直角座標系から緯度経度へ = " + isTransformToBl);
		landReport.report(Reportable.REPORT, "緯度経度から平面直角座標系へ = " + isTransformToXy);
		landReport.report(Reportable.REPORT, "平面直角座標系番号 = " + coordSystemNumber);

		// 設定値をもとに実行
		process02(activeInfo, refInfo, area);
	}

	/**
	 * 設定値をもとに実行
	 * 
	 * @param activeInfo 対象情報
	 * @param refInfo    参照情報
	 * @param area       範囲
	 */
	public void process02(final CheckInfo activeInfo, final CheckInfo refInfo, Rect3d area) {

		// In folder mode, an output folder that is set but missing or not a directory stops the
		// whole run before any file is read. An empty output path only turns that kind of output
		// off.
		if (!lasTransformXyBlDialog.isFileOrFolderFile()) {
			// フォルダー指定
			final String openLas = lasTransformXyBlDialog.getOpenLas();
			if (openLas == null || openLas.length() == 0) {
				landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
				return;
			}
			final File lasFolder = new File(openLas);
			if (!lasFolder.exists()) {
				landReport.report(Reportable.WARNING, "フォルダ[" + lasFolder + "]がありません");
				return;
			}
			if (!lasFolder.isDirectory()) {
				landReport.report(Reportable.WARNING, "フォルダ[" + lasFolder + "]はフォルダではありません");
				return;
			}
			final File lasfiles[] = LASFileUtil.listupLasFiles(lasFolder, landReport);
			if (lasfiles == null || lasfiles.length == 0) {
				landReport.report(Reportable.WARNING, "フォルダ[" + lasFolder + "]に.lasファイルがありません");
				return;
			}
			landReport.report(Reportable.REPORT, "入力フォルダ " + lasFolder.getAbsolutePath());

			File lasoutFolder = null;
			final String saveLas = lasTransformXyBlDialog.getSaveLas();
			if (saveLas != null && saveLas.length() > 0) {
				lasoutFolder = new File(saveLas);
				if (!lasoutFolder.exists()) {
					landReport.report(Reportable.WARNING, "フォルダ[" + saveLas + "]がありません");
					return;
				}
				if (!lasoutFolder.isDirectory()) {
					landReport.report(Reportable.WARNING, "フォルダ[" + saveLas + "]はフォルダではありません");
					return;
				}
				landReport.report(Reportable.REPORT, "LAS出力フォルダ " + lasoutFolder.getAbsolutePath());
			}
			File kmloutFolder = null;
			final String saveKml = lasTransformXyBlDialog.getSaveKml();
			if (saveKml != null && saveKml.length() > 0) {
				kmloutFolder = new File(saveKml);
				if (!kmloutFolder.exists()) {
					landReport.report(Reportable.WARNING, "フォルダ[" + saveKml + "]がありません");
					return;
				}
				if (!kmloutFolder.isDirectory()) {
					landReport.report(Reportable.WARNING, "フォルダ[" + saveKml + "]はフォルダではありません");
					return;
				}
				landReport.report(Reportable.REPORT, "LAS出力フォルダ " + kmloutFolder.getAbsolutePath());
			}

			// 各ファイルを処理する
			for (int i = 0; i < lasfiles.length; i++) {
				// Progress text for file i of n, e.g. i=2 of 10 files gives "3 / 10 name.las". The
				// counters are reset so each file starts its progress from zero.
				measureString0 = (i + 1) + " / " + lasfiles.length + " " + lasfiles[i].getName();
				measureString1 = null;
				measureCountAll = 0L;
				measureCountCurrent = 0L;

				// 出力用
				final String title = (i + 1) + " / " + lasfiles.length + " " + lasfiles[i].getName() + " ";

				// Each output name keeps the input's body name, e.g. a body name of "a" gives
				// a.las and a.kml in their output folders. Existing files of that name become the
				// save targets.
				final String bodyName = StringUtil.getBodyName(lasfiles[i].getName());
				File lasoutFile = null;
				if (lasoutFolder != null) {
					lasoutFile = new File(lasoutFolder, bodyName + ".las");
				}
				File kmloutFile = null;
				if (kmloutFolder != null) {
					kmloutFile = new File(kmloutFolder, bodyName + ".kml");
				}
				// 各ファイルの変換
				process03(title, // 出力用タイトル
						lasfiles[i], // 変換対象ファイル
						lasoutFile, // 変換後ファイル
						kmloutFile, activeInfo);

				// Each file's points are dropped once it is processed, and a collection is
				// requested before the next file is read.
				System.gc(); // gcを呼び出しておく

				// 処理中でキャンセルをしていたら終了
				if (measureCanceled) {
					// Cancellation is checked only between files. The file being processed when
					// the user cancels still goes through its own steps.
					return;
				}
			}
		} else {
			// ファイル指定
			final String openLas = lasTransformXyBlDialog.getOpenLas();
			if (openLas == null || openLas.length() == 0) {
				landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
				return;
			}
			final File lasFile = new File(openLas);
			if (!lasFile.exists()) {
				landReport.report(Reportable.WARNING, lasFile.getAbsolutePath() + "がありません");
				return;
			}

			File lasoutFile = null;
			final String saveLas = lasTransformXyBlDialog.getSaveLas();
			if (saveLas != null && saveLas.length() > 0) {
				// The save path is resolved against the input path by DialogSave. If the result
				// does not end in .las, the extension is added, e.g. "out" becomes "out.las".
				String lasOutFilePath = DialogSave.processSaveIsFolder(openLas, saveLas);

				// 拡張子が無ければ付与する
				if (!StringUtil.isSameExtension(lasOutFilePath, "las")) {
					lasOutFilePath += ".las";
				}
				lasoutFile = new File(lasOutFilePath);
			}
			File kmloutFile = null;
			final String saveKml = lasTransformXyBlDialog.getSaveKml();
			if (saveKml != null && saveKml.length() > 0) {
				String kmlOutFilePath = DialogSave.processSaveIsFolder(openLas, saveKml);

				// 拡張子が無ければ付与する
				if (!StringUtil.isSameExtension(kmlOutFilePath, "kml")) {
					kmlOutFilePath += ".kml";
				}
				kmloutFile = new File(kmlOutFilePath);
			}

			// 出力用
			final String title = lasFile.getName() + " ";

			// 各ファイルの変換
			process03(title, // 出力用タイトル
					lasFile, // 変換対象ファイル
					lasoutFile, // 変換後ファイル
					kmloutFile, activeInfo);
		}
		return;
	}

	/**
	 * XY-BL変換
	 * 
	 * @param title
	 * @param lasFileIn
	 * @param lasFileOut
	 * @param kmlFileOut
	 * @param activeInfo
	 */
	private void process03(final String title, final File lasFileIn, final File lasFileOut, final File kmlFileOut,
			final CheckInfo activeInfo) {

		// 読み込み
		final LASData lasData = LASReaderUtil.readLasFile(lasFileIn, null, landReport, false,
				appMediator.getLandFrame());
		// A file that cannot be read is only logged to ErrorLog, and in folder mode the loop goes
		// on to the next file.
		if (lasData == null) {
			ErrorLog.println("LASTransformXyBlAction::process03 null lasData");
			return;
		}

		final LASPoint[] lasPoint = lasData.getLasPoint();
		if (lasPoint == null) {
			ErrorLog.println("LASTransformXyBlAction::process03 null lasPoint");
			return;
		}

		// Holds the range in degrees. When converting to BL it grows from the converted values.
		// When converting to XY it grows from the input values, before they are overwritten.
		final Rect2d allArea = new Rect2d(); // 緯度経度(度)での範囲
		final boolean isTransformToBl = lasTransformXyBlDialog.isTransformToBl();
		lasTransformXyBlDialog.isTransformToXy();
		final int coordSystemNumber = lasTransformXyBlDialog.getCoordSystemNumber();

		if (isTransformToBl) {
			// BL変換。読み込んだXYから取得
			for (int i = 0; i < lasPoint.length; i++) {
				// 緯度経度(度)に変換。途中段階ではラジアン
				final boolean isBL = BL2XY.calcBL(lasPoint[i].x, lasPoint[i].y, coordSystemNumber);
				// One failed point ends this file's work. Points already converted stay changed
				// only in memory, and no LAS or KML file is written.
				if (!isBL) {
					ErrorLog.println("LASTransformXyBlAction::process03 cannot get BL");
					return;
				}

				// x takes the longitude (radianL) and y the latitude (radianB), read from BL2XY's
				// fields after calcBL; e.g. radianB 0.6109 becomes about 35.0 degrees.
				lasPoint[i].x = Math.toDegrees(BL2XY.radianL);
				lasPoint[i].y = Math.toDegrees(BL2XY.radianB);

				allArea.expand(lasPoint[i].x, lasPoint[i].y);
			}
		} else {
			// XY変換。指定BLから取得
			for (int i = 0; i < lasPoint.length; i++) {
				// 読み込み範囲計算
				allArea.expand(lasPoint[i].x, lasPoint[i].y);

				// 平面直角座標に変換
				final boolean isXY = BL2XY.calcXYDegree(lasPoint[i].x, lasPoint[i].y, coordSystemNumber);
				// The input x and y are treated as degrees. The results are read from
				// BL2XY.coordinateX and coordinateY right after each call, so each point's call
				// must come before its read.
				if (!isXY) {
					ErrorLog.println("LASTransformXyBlAction::process03 cannot get BL");
					return;
				}

				lasPoint[i].x = BL2XY.coordinateX;
				lasPoint[i].y = BL2XY.coordinateY;
			}
		}

		// 保存
		if (lasFileOut != null) {
			// ヘッダーデータを読み込む
			final LASHeader lasHeader = lasData.getLasHeader();
			// オプションデータの確認
			byte[] byteGenerationSoftware = null;
			// The header's generation software bytes, and its variable length records with their
			// count, are carried over only when the dialog asks for them. Otherwise null and 0 are
			// passed.
			if (lasTransformXyBlDialog.isGenerationSoftwareOpen()) {
				byteGenerationSoftware = lasHeader.getGenerationSoftware0();
			}
			long lengthVariableLengthRecord = 0L;
			byte[] dataVariableLengthRecord = null;
			if (lasTransformXyBlDialog.isVariableLengthRecords()) {
				lengthVariableLengthRecord = lasHeader.getNumberOfVariableLengthRecords();
				dataVariableLengthRecord = lasHeader.getValiableLengthRecord();
			}
			// The point data format ID is taken from the input header, so the output uses the same
			// point format.
			final int pointDataFormatId = lasHeader.getPointDataFormatID1();

			measureString1 = "保存 " + lasFileOut.getAbsolutePath();

			final LASWriter lasWriter = new LASWriter();
			// hasLicense and this are passed to the writer, which decides from them what it saves.
			// The report lists the full input point count only when the writer returns a positive
			// count.
			final long pointCountSaved = lasWriter.saveLasFile1(lasHeader, lasPoint, byteGenerationSoftware,
					lengthVariableLengthRecord, pointDataFormatId, dataVariableLengthRecord, lasFileOut, hasLicense,
					this);
			if (pointCountSaved > 0) {
				landReport.reportSave(lasFileOut, "点数=" + Fmt.insertComma(lasPoint.length));
			}
		}

		// 保存2
		if (kmlFileOut != null && allArea.isValid()) {
			// The KML is written only when at least one point set the range, so files without
			// points produce no KML.
			KMLSaveUtil.saveKmlFile(lasFileIn.getName(), allArea, 0, kmlFileOut, landReport);
		}

		// レポートの最終行を表示
		appMediator.showReportLastRow();
	}
}
