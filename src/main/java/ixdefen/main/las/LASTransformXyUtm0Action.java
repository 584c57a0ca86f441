/*
 * Converts LAS point cloud coordinates between a plane rectangular coordinate system and UTM, for
 * one file or for every .las file in a folder, and can save the converted points as LAS and their
 * covered area as KML. processDialog checks the license and shows the options dialog. If the user
 * confirms, process00 calls process01, which logs the settings and calls process02. process02
 * resolves the input and output paths and calls process03 once per file; process03 reads the file,
 * converts each point through latitude and longitude, and writes the outputs. Every step reads its
 * options from the dialog field, so processDialog must run first.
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
import ixdefen.geometry.BL2UTM;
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
 * LAS UTM-XY,XY-UTM変換
 */
public class LASTransformXyUtm0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/** メニュー表記 */
	private static final String MENU_NAME = "LAS UTM-XY,XY-UTM変換";

	/** LAS UTM-XY,XY-UTM変換条件ダイアログ */
	private LASTransformXyUtm0Dialog lasTransformXyUtm0Dialog;

	/**
	 * コンストラクタ
	 * @param isInMenu メニューに入ってる場合
	 * @param appMediator AppMediator
	 */
	public LASTransformXyUtm0Action(final boolean isInMenu, final AppMediator appMediator) {
		super(MENU_NAME, isInMenu, appMediator);
	}

	/**
	 * 抽象たたき板クラスで呼び出す
	 * ダイアログ表示と結果を返す
	 */
	@Override
	public boolean processDialog() {

		// ライセンスチェック
		if (AppOpt.isLicenseOK()) {
			// The flag is set to true only here; it is later passed to the LAS writer, which
			// decides how much is saved without a license.
			this.hasLicense = true;
		}
		if (!this.hasLicense) {
			// If the user declines to continue without a license, the method returns false before
			// the dialog is ever shown.
			if (!this.appMediator.showConfirmDialog(LASTransformXyUtm0Action.MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません")) {
				return false;
			}
		}

		// ダイアログを表示して条件を取得
		final LandFrame landFrame = this.appMediator.getLandFrame();
		// The dialog is created, packed and centred only on first use; later calls reuse it and
		// only re-initialize it.
		if (this.lasTransformXyUtm0Dialog == null) {
			this.lasTransformXyUtm0Dialog = new LASTransformXyUtm0Dialog(MENU_NAME, this.appMediator);
			this.lasTransformXyUtm0Dialog.initialize();
			this.lasTransformXyUtm0Dialog.pack();
			this.lasTransformXyUtm0Dialog.setLocationToCenter(landFrame);
		} else {
			this.lasTransformXyUtm0Dialog.initialize();
		}
		this.lasTransformXyUtm0Dialog.setVisible(true);

		// OKでなければキャンセル
		if (!this.lasTransformXyUtm0Dialog.isOK()) {
			// Returning false on cancel skips processing; returning true tells the caller to run
			// process00.
			return false;
		}

		// 処理を実行
		return true;
	}

	/**
	 * 抽象たたき板クラスから呼び出す
	 * 機能実行部分
	 * @param selectedInfoMesh 選択されたLandInfo（メッシュデータ、nullあり）
	 * @param selectedInfoPoint 選択されたLandInfo（点データ）
	 * @param selectedRect 選択された領域（不要だが雛形クラスなので）
	 * @return true
	 */
	@Override
	public boolean process00(final CheckInfo selectedInfoMesh, final CheckInfo selectedInfoPoint, final Rect3d selectedRect) {

		// 処理を実行
		process01(selectedInfoMesh, selectedInfoPoint, selectedRect);

		// Always returns true; failures inside processing are reported to landReport and ErrorLog
		// instead of through the result.
		return true;
	}

	/**
	 * 抽象たたき板クラスから呼び出す
	 * 機能実行部分
	 * @param selectedInfoMesh 選択されたLandInfo
	 * @param selectedInfoPoint 選択されたLandInfo（使わない）
	 * @param selectedRect 選択された領域（不要だが雛形クラスなので）
	 */
	public void process01(final CheckInfo selectedInfoMesh, final CheckInfo selectedInfoPoint, final Rect3d selectedRect) {

		// Both direction flags are read separately and only logged here; process03 decides the
		// direction from them again.
		final boolean xyToUtm = this.lasTransformXyUtm0Dialog.isTransformToUtm();
		final boolean utmToXy = this.lasTransformXyUtm0Dialog.isTransformToXy();
		final int zoneNumber = this.lasTransformXyUtm0Dialog.getZoneNumber();
		final int xyZahyoukei = this.lasTransformXyUtm0Dialog.getCoordSystemNumber();

		this.landReport.report(Reportable.REPORT, "UTMから平面直角座標系へ = " + utmToXy);
		this.landReport.report(Reportable.REPORT, "平面直角座標系からUTMへ = " + xyToUtm);
		this.landReport.report(Reportable.REPORT, "経度帯番号、UTMゾーン番号 = " + zoneNumber);
		this.landReport.report(Reportable.REPORT, "平面直角座標系番号 = " + xyZahyoukei);

		process02(selectedInfoMesh, selectedInfoPoint, selectedRect);
	}

	/**
	 * 抽象たたき板クラスから呼び出す
	 * 機能実行部分
	 * @param selectedInfoMesh 選択されたLandInfo
	 * @param selectedInfoPoint 選択されたLandInfo（使わない）
	 * @param selectedRect 選択された領域
	 */
	public void process02(final CheckInfo selectedInfoMesh, final CheckInfo selectedInfoPoint, final Rect3d selectedRect) {

		// 入力がファイルの場合
		if (this.lasTransformXyUtm0Dialog.isFileOrFolderFile()) {

			// 入力ファイルを取得
			final String openStr = this.lasTransformXyUtm0Dialog.getOpenLas();
			// A null or empty input path gives a warning and ends processing with nothing
			// converted.
			if (openStr == null || openStr.length() == 0) {
				this.landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
				return;
			}

			// 入力ファイル
			final File openFile = new File(openStr);
			if (!openFile.exists()) {
				this.landReport.report(Reportable.WARNING, openFile.getAbsolutePath() + "がありません");
				return;
			}

			// LAS書き込み保存ファイル
			File saveLasFile = null;
			final String saveLasStr = this.lasTransformXyUtm0Dialog.getSaveLas();
			if (saveLasStr != null && saveLasStr.length() > 0) {
				// The save text is combined with the input path, and ".las" is appended unless
				// isSameExtension already reports the las extension, so "out" becomes "out.las"
				// while "out.las" stays as it is.
				final String saveStr = DialogSave.processSaveIsFolder(openStr, saveLasStr);
				if (!StringUtil.isSameExtension(saveStr, "las")) {
					saveLasFile = new File(saveStr + ".las");
				} else {
					saveLasFile = new File(saveStr);
				}
			}

			// KML保存ファイル
			File saveKmlFile = null;
			final String saveKmlStr = this.lasTransformXyUtm0Dialog.getSaveKml();
			if (saveKmlStr != null && saveKmlStr.length() > 0) {
				final String saveStr = DialogSave.processSaveIsFolder(openStr, saveKmlStr);
				// Uses the same rule as the LAS path, with ".kml" appended when the extension
				// differs.
				if (!StringUtil.isSameExtension(saveStr, "kml")) {
					saveKmlFile = new File(saveStr + ".kml");
				} else {
					saveKmlFile = new File(saveStr);
				}
			}

			// The heading is the file name plus a space; process03 does not use it.
			process03(openFile.getName() + " ", openFile,
					saveLasFile,
					saveKmlFile,
					selectedInfoMesh);

			return;
		}

		// 入力フォルダ
		final String inputFolderStr = this.lasTransformXyUtm0Dialog.getOpenLas();
		// In folder mode the same dialog getter supplies a folder path instead of a file path.
		if (inputFolderStr == null || inputFolderStr.length() == 0) {
			this.landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
			return;
		}

		// 入力フォルダ
		final File inputFolder = new File(inputFolderStr);
		if (!inputFolder.exists()) {
			this.landReport.report(Reportable.WARNING, "フォルダ[" + inputFolder + "]がありません");
			return;
		}
		if (!inputFolder.isDirectory()) {
			this.landReport.report(Reportable.WARNING, "フォルダ[" + inputFolder + "]はフォルダではありません");
			return;
		}

		final File[] lasFiles = LASFileUtil.listupLasFiles(inputFolder, this.landReport);
		// A null or empty listing stops the run with a warning before any output folder is
		// checked.
		if (lasFiles == null || lasFiles.length == 0) {
			this.landReport.report(Reportable.WARNING, "フォルダ[" + inputFolder + "]に.lasファイルがありません");
			return;
		}

		this.landReport.report(Reportable.REPORT, "入力フォルダ " + inputFolder.getAbsolutePath());

		// LAS出力フォルダ
		File saveLasFolder = null;
		final String saveLasStr = this.lasTransformXyUtm0Dialog.getSaveLas();
		if (saveLasStr != null && saveLasStr.length() > 0) {
			// In folder mode the output strings must name folders that already exist; this code
			// creates none, and a missing one stops the whole run.
			saveLasFolder = new File(saveLasStr);
			if (!saveLasFolder.exists()) {
				this.landReport.report(Reportable.WARNING, "フォルダ[" + saveLasStr + "]がありません");
				return;
			}
			if (!saveLasFolder.isDirectory()) {
				this.landReport.report(Reportable.WARNING, "フォルダ[" + saveLasStr + "]はフォルダではありません");
				return;
			}
			this.landReport.report(Reportable.REPORT, "LAS出力フォルダ " + saveLasFolder.getAbsolutePath());
		}

		// KML出力フォルダ
		File saveKmlFolder = null;
		final String saveKmlStr = this.lasTransformXyUtm0Dialog.getSaveKml();
		if (saveKmlStr != null && saveKmlStr.length() > 0) {
			saveKmlFolder = new File(saveKmlStr);
			if (!saveKmlFolder.exists()) {
				this.landReport.report(Reportable.WARNING, "フォルダ[" + saveKmlStr + "]がありません");
				return;
			}
			if (!saveKmlFolder.isDirectory()) {
				this.landReport.report(Reportable.WARNING, "フォルダ[" + saveKmlStr + "]はフォルダではありません");
				return;
			}
			this.landReport.report(Reportable.REPORT, "KML出力フォルダ " + saveKmlFolder.getAbsolutePath());
		}

		for (int i = 0; i < lasFiles.length; i++) {
			// measureString0 shows outer progress such as "2 / 5 name.las"; the inner progress
			// fields are reset so that process03 can fill them for this file.
			this.measureString0 = (i + 1) + " / " + lasFiles.length + " " + lasFiles[i].getName();	// 外側のみ表示
			this.measureString1 = null;	// 内側まではまだ入れない
			this.measureCountAll = 0;	// 内側
			this.measureCountCurrent = 0;	// 内側
			final String headerName = (i + 1) + " / " + lasFiles.length + " " + lasFiles[i].getName() + " ";

			final String bodyName = StringUtil.getBodyName(lasFiles[i].getName());

			File saveLasFile = null;
			if (saveLasFolder != null) {
				// Each output is named from the input's body name plus the new extension and
				// placed in the chosen folder.
				saveLasFile = new File(saveLasFolder, bodyName + ".las");
			}
			File saveKmlFile = null;
			if (saveKmlFolder != null) {
				saveKmlFile = new File(saveKmlFolder, bodyName + ".kml");
			}

			process03(headerName,
					lasFiles[i],
					saveLasFile,
					saveKmlFile,
					selectedInfoMesh);

			// Requests garbage collection after each file before the next one is read.
			System.gc();

			// Cancellation is checked only between files, so the file in progress is always
			// finished first.
			if (this.measureCanceled) {
				return;
			}
		}
	}

	/**
	 * 1ファイルの変換と保存
	 * @param headerName 表示用の見出し（使わない）
	 * @param inputLasFile 入力LASファイル
	 * @param saveLasFile LAS保存ファイル（nullなら保存しない）
	 * @param saveKmlFile KML保存ファイル（nullなら保存しない）
	 * @param selectedInfoMesh 選択されたLandInfo（使わない）
	 */
	private void process03(final String headerName,
			final File inputLasFile,
			final File saveLasFile,
			final File saveKmlFile,
			final CheckInfo selectedInfoMesh) {

		// If reading fails, the error is logged and this file is skipped; in folder mode the loop
		// goes on to the next file.
		final LASData lasData = LASReaderUtil.readLasFile(inputLasFile, null, this.landReport, false, this.appMediator.getLandFrame());
		if (lasData == null) {
			ErrorLog.println("LASTransformXyUtm0Action::process03 null lasData");
			return;
		}
		final LASPoint[] point = lasData.getLasPoint();
		if (point == null) {
			ErrorLog.println("LASTransformXyUtm0Action::process03 null lasPoint");
			return;
		}

		// メモリを表示
		this.appMediator.updateMemoryStatus();
		// Reportの最終行を表示
		this.appMediator.showReportLastRow();

		// KML保存用の範囲
		final Rect2d kmlAreaRect2d = new Rect2d();

		final boolean utmToXy = this.lasTransformXyUtm0Dialog.isTransformToXy();
		final boolean xyToUtm = this.lasTransformXyUtm0Dialog.isTransformToUtm();
		final int zoneNumber = this.lasTransformXyUtm0Dialog.getZoneNumber();
		final int xyZahyoukei = this.lasTransformXyUtm0Dialog.getCoordSystemNumber();

		// 変換
		this.measureCountAll = point.length;
		// Direction rule: utmToXy true selects UTM to XY whatever xyToUtm is; only xyToUtm true
		// selects XY to UTM; if both are false, the file is logged as unknown and nothing is
		// saved.
		if (!utmToXy && xyToUtm) {	// XY座標系→UTM
			for (int i = 0; i < point.length; i++) {

				this.measureCountCurrent = i;
				this.measureString1 = "変換 " + inputLasFile.getName() + " " + Fmt.insertComma(i) + " / " + Fmt.insertComma(point.length);	// 内側

				// calcBL reports success and leaves its result in the static radianB and radianL
				// fields, which must be read right after the call. A failure on any point abandons
				// the whole file: earlier points are already changed in memory, but nothing is
				// saved.
				if (!BL2XY.calcBL(point[i].x, point[i].y, xyZahyoukei)) {
					this.landReport.report(Reportable.WARNING, "XYからBLに変換できません");
					ErrorLog.println("LASTransformXyUtm0Action::process03 cannot get BL");
					return;
				}
				final double radianL = BL2XY.radianL;
				final double radianB = BL2XY.radianB;

				kmlAreaRect2d.expand(Math.toDegrees(radianL), Math.toDegrees(radianB));

				// BL→UTM
				if (!BL2UTM.bl2UtmRadian(radianB, radianL, zoneNumber)) {
					ErrorLog.println("LASTransformXyUtm0Action::process03 cannot get BL");
					this.landReport.report(Reportable.WARNING, "BLからUTMに変換できません");
					return;
				}

				// Points are overwritten in place, with the easting stored as x and the northing
				// as y, so the later LAS save writes the converted values.
				point[i].x = BL2UTM.coordinateE;
				point[i].y = BL2UTM.coordinateN;
			}
		} else if (utmToXy) {	// UTM→XY座標系
			for (int i = 0; i < point.length; i++) {

				this.measureCountCurrent = i;
				this.measureString1 = "変換 " + inputLasFile.getName() + " " + Fmt.insertComma(i) + " / " + Fmt.insertComma(point.length);	// 内側

				// zoneNumber sets the UTM zone for reading the input, just as it sets the output
				// zone in the other branch.
				if (!BL2UTM.utm2BlRadian(point[i].x, point[i].y, zoneNumber)) {
					ErrorLog.println("LASTransformXyUtm0Action::process03 cannot get BL");
					this.landReport.report(Reportable.WARNING, "UTMからBLに変換できません");
					return;
				}

				final double radianL = BL2UTM.radianL;
				final double radianB = BL2UTM.radianB;

				kmlAreaRect2d.expand(Math.toDegrees(radianL), Math.toDegrees(radianB));

				// BL→XY
				if (!BL2XY.calcXYRadian(radianB, radianL, xyZahyoukei)) {
					this.landReport.report(Reportable.WARNING, "BLからXYに変換できません");
					ErrorLog.println("LASTransformXyUtm0Action::process03 cannot get BL");
					return;
				}

				// The results come from BL2XY's static fields filled by the call above, so no
				// other BL2XY call may come between the two steps.
				point[i].x = BL2XY.coordinateX;
				point[i].y = BL2XY.coordinateY;
			}
		} else {
			ErrorLog.println("LASTransformXyUtm0Action::process03 unknown process");
			return;
		}

		// LAS保存
		if (saveLasFile != null) {
			// When the dialog options are off, null and 0 are passed, so the generation software
			// and the variable length records of the source header are not carried over.
			final boolean genOn = this.lasTransformXyUtm0Dialog.isGenerationSoftwareOpen();
			final boolean vlrOn = this.lasTransformXyUtm0Dialog.isVariableLengthRecords();
			// 元のヘッダ
			final LASHeader header = lasData.getLasHeader();
			// 生成ソフトウェア
			byte[] genSoft = null;
			if (genOn) {
				genSoft = header.getGenerationSoftware0();
			}
			// 可変長レコード
			long vlr = 0;
			byte[] vlrList = null;
			if (vlrOn) {
				vlr = header.getNumberOfVariableLengthRecords();
				vlrList = header.getValiableLengthRecord();
			}

			// The point data format of the source header is kept for the output file.
			final int pointDataFormatId = header.getPointDataFormatID1();

			final LASWriter lasWriter = new LASWriter();
			this.measureString1 = "保存 " + saveLasFile.getAbsolutePath();
			final long result01 = lasWriter.saveLasFile1(header,
					point,
					genSoft,
					vlr,
					pointDataFormatId,
					vlrList,
					saveLasFile, this.hasLicense, this);
			// A save is reported with its point count only when the writer returns a positive
			// value; otherwise nothing is reported here.
			if (result01 > 0) {
				this.landReport.reportSave(saveLasFile, "点数=" + Fmt.insertComma(point.length));
			}
		}

		// KML保存
		if (saveKmlFile != null && kmlAreaRect2d.isValid()) {
			// The KML is written only if an output path was given and the collected extent is
			// valid; its name argument is the input file name.
			KMLSaveUtil.saveKmlFile(inputLasFile.getName(),
					kmlAreaRect2d,
					0,
					saveKmlFile,
					this.landReport);
		}

		// 読み込み後のメモリ
		this.appMediator.showReportLastRow();
		// The memory status is refreshed again after saving, so the display reflects the state
		// after this file's work.
		this.appMediator.updateMemoryStatus();
	}
}
