/*
 * Finds the horizontal centre and radius of cylinders in LAS point clouds, using approximate
 * cylinders read from a CSV file. After the dialog (interactive or batch) supplies the parameters,
 * process00 loads one DataSetRow per CSV record. It then streams every point of each LAS file
 * through processLasPoint, which applies an optional colour floor and hands the point to each row.
 * Each row keeps the points inside its own clipping cylinder, and for each row holding at least
 * three points CircleCenter0 fits a centre; the result may be saved as a clipped LAS, an OBJ or a
 * DXF file. A CSV summary is written at the end. The point callback depends on dataSetRow_private
 * and the RGB fields, which are set before reading starts and cleared in finally blocks.
 */
package ixdefen.main.las;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.welratro.algorithm.CircleCenter0;

import ixdefen.file.csv.CSVData;
import ixdefen.file.dxf.DXFColorTable;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.las.LASFileFilter;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.file.obj.OBJWriter;
import ixdefen.geometry.Circle2d;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

public class LASGetCylinderCenter0Action extends WelraTroAction implements
		LASPointProcessable {

	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "LASから円柱の中心座標";
	private static final int DECIMAL_PLACE_1 = 1;
	private static final int DECIMAL_PLACE_3 = 3;
	private static final String LAYER_NAME_CIRCLE = "CIRCLE";
	private static final String LAYER_NAME_CENTER = "CENTER";
	private static final String LAYER_NAME_CSV = "CSV";
	private static final String LAYER_NAME_CYLINDER = "CYLINDER";
	/**
	 * Set again for each LAS file from its header. When it is false, the RGB floor is skipped, so
	 * every point reaches the rows.
	 */
	private boolean lasFileHasRgb_private = false;

	/**
	 * Copied from the dialog at the start of each run. It decides whether processLasPoint tests
	 * colour at all.
	 */
	private boolean isRgbMin_private = false;
	/**
	 * Used only while isRgbMin_private is true. Each run overwrites it with the dialog value
	 * scaled by 256.
	 */
	private int intRgbMin_private = 16384;
	/**
	 * Set only while one LAS file is being read, so that the reader callback can reach the rows.
	 * It is null at all other times.
	 */
	private DataSetRow[] dataSetRow_private;
	/**
	 * Created on the first dialog call and reused afterwards. DataSetRow also reads the horizontal
	 * gap from it, so it must exist before any CSV is loaded.
	 */
	private LASGetCylinderCenter0Dialog lasGetCylinderCenter0Dialog;
	/**
	 * コンストラクター
	 * 
	 * @param isBatchMode
	 *            バッチモードか
	 * @param appMediator
	 *            本アプリのメインであるLAND
	 */
	public LASGetCylinderCenter0Action(boolean isBatchMode,
			AppMediator appMediator) {

		// Gives the base action the menu title, the batch flag and the mediator. The dialog is
		// only created later, by processDialog or processDialogForBatch.
		super(MENU_NAME, isBatchMode,
				appMediator);

	}

	/**
	 * ライセンスが設定されているか確認する
	 */
	private void processCheckLicense() {

		// Only sets the flag and never clears it, so once a licence is seen it stays recorded for
		// the life of this action.
		if (AppOpt.isLicenseOK()) {
			this.hasLicense = true;
		}

	}

	/**
	 * ダイアログの処理を行う
	 */
	@Override
	public boolean processDialog() {

		// Returns false if the user declines the unlicensed-mode notice or cancels the dialog. In
		// both cases process00 should not follow.
		processCheckLicense();
		if (!this.hasLicense) {
			if (!this.appMediator.showConfirmDialog(
					MENU_NAME, "ライセンスが設定されていないので、一部の情報を改変します")) {
				return false;
			}
		}

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centres the dialog. Later calls only call initialize on
		// the existing one, so its previous position is kept.
		if (this.lasGetCylinderCenter0Dialog == null) {
			this.lasGetCylinderCenter0Dialog = new LASGetCylinderCenter0Dialog(
					MENU_NAME, className,
					null, appMediator);
			this.lasGetCylinderCenter0Dialog.initialize();
			this.lasGetCylinderCenter0Dialog.pack();
			this.lasGetCylinderCenter0Dialog.setLocationToCenter(landFrame);

		} else {
			this.lasGetCylinderCenter0Dialog.initialize();
		}

		this.lasGetCylinderCenter0Dialog.setVisible(true);

		if (!this.lasGetCylinderCenter0Dialog.isOK()) {
			return false;
		}

		return true;

	}

	/**
	 * ダイアログの処理をバッチモードで行う
	 * 
	 * @param fileBatchIni
	 *            バッチモードの場合のINIファイル
	 * @param report
	 *            レポート
	 */
	public void processDialogForBatch(File fileBatchIni, Reportable report) {

		// Unlike processDialog, no confirmation is shown here when the licence is missing, and the
		// dialog is never made visible.
		processCheckLicense();

		String className = Util.getClassName();
		LandFrame landFrame = this.appMediator.getLandFrame();
		if (this.lasGetCylinderCenter0Dialog == null) {
			this.lasGetCylinderCenter0Dialog = new LASGetCylinderCenter0Dialog(
					MENU_NAME, className,
					fileBatchIni, appMediator);
			this.lasGetCylinderCenter0Dialog.initialize();
			this.lasGetCylinderCenter0Dialog.pack();
			this.lasGetCylinderCenter0Dialog.setLocationToCenter(landFrame);
		} else {
			// A reused dialog must be pointed at the new INI file before initialize, so that
			// values from the previous batch file are not carried over.
			this.lasGetCylinderCenter0Dialog.updateIni(true, fileBatchIni);
			this.lasGetCylinderCenter0Dialog.initialize();
		}

	}

	/**
	 * 処理
	 * 
	 * @param directVisionInfo
	 *            見通し調査の情報（見通し調査と同様な扱い）
	 * @param sphereInfo
	 *            球の情報（見通し調査と同様な扱い）
	 * @param landFrame
	 *            LAND全体の座標範囲
	 */
	@Override
	public boolean process00(CheckInfo directVisionInfo,
			CheckInfo sphereInfo, Rect3d landFrame) {
		// Always reports success. Problems inside are only sent to the report or the error log.
		process01(directVisionInfo, sphereInfo, landFrame);
		return true;
	}

	/**
	 * 処理
	 * 
	 * @param directVisionInfo
	 *            見通し調査の情報（見通し調査と同様な扱い）
	 * @param sphereInfo
	 *            球の情報（見通し調査と同様な扱い）
	 * @param landFrame
	 *            LAND全体の座標範囲
	 */
	private void process01(CheckInfo directVisionInfo,
			CheckInfo sphereInfo, Rect3d landFrame) {

		// Processing still goes ahead without a licence. The flag is passed down to the LAS, OBJ
		// and DXF writers, which are told to run in trial mode.
		if (!this.hasLicense) {
			this.landReport.report(Reportable.WARNING, this.menuName
					+ " - ライセンスが設定されていません");
		}

		try {
			// The finally block clears the row reference even when an exception escapes, so no
			// later callback can reach rows from an aborted run.
			process02(directVisionInfo, sphereInfo, landFrame);
		} finally {
			this.dataSetRow_private = null;
		}
	}

	/**
	 * 処理
	 * 
	 * @param directVisionInfo
	 *            見通し調査の情報（見通し調査と同様な扱い）
	 * @param sphereInfo
	 *            球の情報（見通し調査と同様な扱い）
	 * @param landFrame
	 *            LAND全体の座標範囲
	 */
	private void process02(CheckInfo directVisionInfo,
			CheckInfo sphereInfo, Rect3d landFrame) {

		// RGB値の制限
		this.isRgbMin_private = this.lasGetCylinderCenter0Dialog.isRgbMin();
		this.landReport.report(Reportable.REPORT, "LASのポイントのRGB値の制限 = "
				+ this.isRgbMin_private);
		if (this.isRgbMin_private) {
			this.intRgbMin_private = this.lasGetCylinderCenter0Dialog
					.getRgbMin();
			this.landReport.report(Reportable.REPORT,
					"LASのポイントのRGB値の制限値 = " + this.intRgbMin_private);
			// Moves the 8-bit dialog value into the 16-bit range that the comparison expects. For
			// example, 64 becomes 64 × 256 = 16384.
			this.intRgbMin_private *= 256; // 下位桁を補充
		}

		// 図形をcsvファイルから読み取り
		DataSetRow[] dataSetRow = processOpenCsv(directVisionInfo);
		// If no usable CSV was found, there is nothing to clip against, so no LAS file is opened
		// and no summary is written.
		if (dataSetRow == null) {
			return;
		}

		process03(dataSetRow, directVisionInfo, sphereInfo, landFrame);

		// Called only after every LAS file has been handled, because each row collects one result
		// per file and the summary lists them all.
		processSaveCsv(dataSetRow);
	}

	/**
	 * 処理
	 * 
	 * @param dataSetRow
	 *            処理する球体の情報
	 * @param directVisionInfo
	 *            見通し調査の情報（見通し調査と同様な扱い）
	 * @param sphereInfo
	 *            球の情報（見通し調査と同様な扱い）
	 * @param landFrame
	 *            LAND全体の座標範囲
	 */
	private void process03(DataSetRow[] dataSetRow, CheckInfo directVisionInfo,
			CheckInfo sphereInfo, Rect3d landFrame) {

		// An empty path stops the run before any output folder is checked.
		String stringOpenLas = this.lasGetCylinderCenter0Dialog.getOpenLas();
		if (stringOpenLas == null || stringOpenLas.length() == 0) {
			this.landReport.report(Reportable.WARNING, "入力のLASが指定されていません");
			return;
		}

		// LASの保存フォルダをパラメータ的に受け取り
		File folderSaveLas = null;
		// Each of the three output folders is optional and left null when not given. A folder that
		// is given but missing stops the whole run before any LAS file is read.
		String stringSaveLas = this.lasGetCylinderCenter0Dialog.getSaveLas();
		if (stringSaveLas != null && stringSaveLas.length() > 0) {
			folderSaveLas = new File(stringSaveLas);
			if (!folderSaveLas.exists()) {
				this.landReport.report(Reportable.WARNING, folderSaveLas
						.getAbsolutePath() + " フォルダがありません");
				return;
			}
			this.landReport.report(Reportable.REPORT, "LASの出力フォルダ = "
					+ folderSaveLas.getAbsolutePath());
		}

		// OBJの保存フォルダをパラメータ的に受け取り
		File folderSaveObj = null; // OBJの保存フォルダ
		String stringSaveObj = this.lasGetCylinderCenter0Dialog.getSaveObj();
		if (stringSaveObj != null && stringSaveObj.length() > 0) {
			folderSaveObj = new File(stringSaveObj);
			if (!folderSaveObj.exists()) {
				this.landReport.report(Reportable.WARNING, folderSaveObj
						.getAbsolutePath() + " フォルダがありません");
				return;
			}
			this.landReport.report(Reportable.REPORT, "OBJの出力フォルダ = "
					+ folderSaveObj.getAbsolutePath());
		}

		// DXFの保存フォルダをパラメータ的に受け取り
		File folderSaveDxf = null;
		String stringSaveDxf = this.lasGetCylinderCenter0Dialog.getSaveDxf();
		if (stringSaveDxf != null && stringSaveDxf.length() > 0) {
			folderSaveDxf = new File(stringSaveDxf);
			if (!folderSaveDxf.exists()) {
				this.landReport.report(Reportable.WARNING, folderSaveDxf
						.getAbsolutePath() + " フォルダがありません");
				return;
			}
			this.landReport.report(Reportable.REPORT, "DXFの出力フォルダ = "
					+ folderSaveDxf.getAbsolutePath());
		}

		// フォルダ指定で処理
		if (!this.lasGetCylinderCenter0Dialog.isFileOrFolderFile()) {
			// Folder mode: every LAS file found in the folder is processed, in the order listed,
			// against the same rows.
			File folderOpenLas = new File(stringOpenLas);
			File[] fileOpenLas = LASFileFilter.listLasFiles(folderOpenLas,this.landReport); // LASファイルのすべてを取得
			if (fileOpenLas == null) {
				return;
			}

			this.landReport.report(Reportable.REPORT, "入力フォルダ = "
					+ folderOpenLas.getAbsolutePath());

			// The progress bar uses a zero-based current index and shows the next label, for
			// example "1 / 5 name.las" for index 0.
			measureCountAll = fileOpenLas.length;
			for (int ii = 0; ii < fileOpenLas.length; ii++) {

				// プログレスバー表示
				this.measureCountCurrent = ii;
				this.measureString0 = (ii + 1) + " / " + fileOpenLas.length
						+ " " + fileOpenLas[ii].getName(); // 進歩バーに表示される取得したアイテム名をセット

				process04(dataSetRow, fileOpenLas[ii], folderSaveLas,
						folderSaveObj, folderSaveDxf, directVisionInfo,
						sphereInfo, landFrame);
			}
		} else {
			// Single-file mode: the path must exist and must be a regular file. A folder path here
			// is rejected with a warning.
			File fileOpenLas = new File(stringOpenLas);
			if (!fileOpenLas.exists()) {
				this.landReport.report(Reportable.WARNING, stringOpenLas
						+ " ファイルがありません");
				return;
			}

			// 通常のファイルか
			if (!fileOpenLas.isFile()) {
				this.landReport.report(Reportable.WARNING, stringOpenLas
						+ " ファイルではありません");
				return;
			}

			process04(dataSetRow, fileOpenLas, folderSaveLas, folderSaveObj,
					folderSaveDxf, directVisionInfo, sphereInfo, landFrame);
		}

	}

	/**
	 * 処理
	 * 
	 * @param dataSetRow
	 *            球体の情報
	 * @param fileOpenLas
	 *            LASファイル
	 * @param folderSaveLas
	 *            LASの出力フォルダ
	 * @param folderSaveObj
	 *            OBJの出力フォルダ
	 * @param folderSaveDxf
	 *            DXFの出力フォルダ
	 * @param directVisionInfo
	 *            見通し調査の情報（見通し調査と同様な扱い）
	 * @param sphereInfo
	 *            球の情報（見通し調査と同様な扱い）
	 * @param landFrame
	 *            LAND全体の座標範囲
	 */
	private void process04(DataSetRow[] dataSetRow, File fileOpenLas,
			File folderSaveLas, File folderSaveObj, File folderSaveDxf,
			CheckInfo directVisionInfo, CheckInfo sphereInfo, Rect3d landFrame) {

		// Reset before the header read, so a failed read cannot leave the previous file's RGB
		// state behind.
		this.lasFileHasRgb_private = false; // LASファイルにRGBがない場合あり
		LASReader lasReader = new LASReader();
		// This first reader only checks the header, to learn whether points carry RGB before the
		// point callback starts filtering.
		if (!lasReader.readLasHeader(fileOpenLas, this.landReport, false)) {
			ErrorLog.println("LASConvertToTiffElev0Action::process04 "
					+ "cannot read header " + fileOpenLas.getAbsolutePath());

			return;
		}
		// LAS ヘッダーからRGBの有無を取得
		if (lasReader.getLasHeader().hasRGB()) {
			this.lasFileHasRgb_private = true;
			this.landReport.report(Reportable.REPORT, fileOpenLas.getName()
					+ " RGB 有");
		} else {
			this.lasFileHasRgb_private = false;
			this.landReport.report(Reportable.REPORT, fileOpenLas.getName()
					+ " RGB 無");
		}

		// 前処理
		for (int ii = 0; ii < dataSetRow.length; ii++) {
			// Clears the points left from the previous file, so each row holds only this file's
			// points while the file is read.
			dataSetRow[ii].clearArrayListLasPoint();
		}
		this.dataSetRow_private = dataSetRow;

		try { // 例外の時のdataSetRow_private = null用

			LASReader lasReader4 = new LASReader();
			// Registering this action as the callback sends each point read through
			// processLasPoint and into the rows.
			lasReader4.setLasPointProcessable(this);
			LandFrame landFrame4 = this.appMediator.getLandFrame();
			if (!lasReader4.readLasFile(fileOpenLas, null, this.landReport,
					false, landFrame4)) {
				ErrorLog
						.println("LASConvertToCsvAttr1Action::process04 fail readLasFile");
				return;
			}

			String fileOpenBody = StringUtil
					.getBodyName(fileOpenLas.getName());

			// Reads the header again to pass its point format, generator bytes and variable-length
			// records to the writer, so that the clipped LAS copies them.
			LASHeader lasHeader = LASReaderUtil.readLasHeader(fileOpenLas,
					this.landReport);
			int pointDataFormatID = lasHeader.getPointDataFormatID1();
			byte[] generationSoftware = lasHeader.getGenerationSoftware0();
			long numberOfVariableLengthRecords = lasHeader.getNumberOfVariableLengthRecords();
			byte[] LasVariableLengthRecord = lasHeader.getValiableLengthRecord();

			for (int ii = 0; ii < dataSetRow.length; ii++) {

				int sizeLasPoint = dataSetRow[ii].arrayListLasPoint.size();
				Chk.wrt("LASGetCylinderCenter0Action::process04"
						+ " fileOpenLas=" + fileOpenLas.getName() + " ii=" + ii
						+ " lasPoint size = "
						+ Fmt.insertComma(sizeLasPoint));
				// A row that got no points has no output files and no result for this file.
				if (sizeLasPoint > 0) {
					LASPoint[] lasPoint = dataSetRow[ii].getLasPoint();

					// LASファイルの保存
					if (folderSaveLas != null) {
						File fileSaveLas = new File(folderSaveLas, fileOpenBody
								+ "_" + dataSetRow[ii].sphereName + ".las");
						this.measureString0 = "保存 "
								+ fileSaveLas.getAbsolutePath(); // 進歩バーに表示される取得したアイテム名をセット

						LASWriter lasWriter = new LASWriter();
						// Writes only this row's clipped points. The save is reported only when
						// the writer returns a positive count.
						int countSave = lasWriter.saveLasFile1(lasHeader,lasPoint,generationSoftware, numberOfVariableLengthRecords, pointDataFormatID, LasVariableLengthRecord, fileSaveLas, this.hasLicense, this);
						if (countSave > 0) {
							this.landReport.reportSave(fileSaveLas, "点数="
									+ Fmt.insertComma(sizeLasPoint));
						}

					}

					// この時点ではレポートの最後尾を表示するだけ

					this.appMediator.showReportLastRow();

					// The circle fit needs at least three points. With two or fewer, the clipped
					// LAS may still have been saved but no centre is recorded.
					if (sizeLasPoint >= 3) {
						Point4d point4d = CircleCenter0.calculateCircleCenter0(lasPoint);
						if (point4d != null) {
							// Clones are passed so that the stored result and the OBJ and DXF
							// writers each get their own Point4d.
							dataSetRow[ii].addCenter(fileOpenLas, lasPoint,
									(Point4d) point4d.clone());

							// OBJの保存
							if (folderSaveObj != null) {
								File fileSaveObj = new File(folderSaveObj,
										fileOpenBody + "_"
												+ dataSetRow[ii].sphereName
												+ ".obj");
								processSaveObj((Point4d) point4d.clone(),
										dataSetRow[ii], fileSaveObj);
							}

							// DXFの保存
							if (folderSaveDxf != null) {
								File fileSaveDxf = new File(folderSaveDxf,
										fileOpenBody + "_"
												+ dataSetRow[ii].sphereName
												+ ".dxf");
								processSaveDxf((Point4d) point4d.clone(),
										dataSetRow[ii], fileSaveDxf);
							}

							// 情報を登録する
							double diameter = point4d.w * 2.0; // 座標の単位はメートル
							String infoHeader = fileOpenLas.getName() + " "
									+ dataSetRow[ii].sphereName;
							String info = infoHeader + " 直径="
									+ Fmt.fmt(diameter * 1000.0, 3) + "mm";
							Point3d pointOrigin = new Point3d(point4d.x,
									point4d.y, point4d.z);
							Polyline3d polyline3d = new Circle2d(point4d.x, point4d.y, diameter/2.0).createPolyline3d(point4d.z);

							// The counter is not reset here, so results are numbered across all
							// files and rows of the run.
							this.consecutiveConfirm++;
							sphereInfo.addInfo(this.consecutiveConfirm, info,
									polyline3d, pointOrigin, polyline3d);
						} else {
							ErrorLog
									.println("LASGetCylinderCenter0Action::process04 cannot calulate center");
						}
					}

				}
			}
		} finally {
			// The callback reference is dropped as soon as reading ends, even on a failed read or
			// an exception.
			this.dataSetRow_private = null;
		}

		// Frees this file's clipped points. Every DataSetSphere made above keeps its own array, so
		// the stored results are not affected.
		for (int ii = 0; ii < dataSetRow.length; ii++) {
			dataSetRow[ii].clearArrayListLasPoint();
		}

	}

	/**
	 * CSVファイルを開く
	 * 
	 * @param directVisionInfo
	 *            見通し調査の情報（見通し調査と同様な扱い）
	 * @return 球体の情報
	 */
	private DataSetRow[] processOpenCsv(CheckInfo directVisionInfo) {
		// csvファイルをパラメータ的に受け取り
		String stringOpenCsv = this.lasGetCylinderCenter0Dialog.getOpenCsv();
		// A missing or empty CSV path returns null quietly. process02 then ends the run without a
		// warning.
		if (stringOpenCsv == null || stringOpenCsv.length() == 0) {
			return null;
		}

		File fileOpenCsv = new File(stringOpenCsv);
		if (!fileOpenCsv.exists()) {
			this.landReport.report(Reportable.WARNING, fileOpenCsv
					.getAbsolutePath()
					+ "がありません");
			return null;
		}

		CSVData csvDataIn = CSVData.readCsvFile(fileOpenCsv, this.landReport);
		if (csvDataIn == null) {
			return null;
		}

		int rowCount = csvDataIn.getRowCount();

		ArrayList<DataSetRow> arrayListDataSetRow = new ArrayList<DataSetRow>(rowCount);
		// Starts at 1 to skip the header row. Rows with fewer than seven columns, or with an empty
		// first column, are skipped. The name comes from column 1, and columns 2 to 6 give the
		// diameter, the centre x, y, z and the height.
		for (int ii = 1; ii < rowCount; ii++) {
			String[] row = csvDataIn.getString(ii);
			if (row == null) {
				continue;
			}
			if (row.length < 7) {
				continue;
			}

			if (row[0] == null || row[0].length() == 0) {
				continue;
			}

			String sphereName = row[1]; // 名前
			double diameter1 = StringUtil.parseDouble(row[2]); // 直径
			double cylinderSideMiddleX = StringUtil.parseDouble(row[3]); // 円柱の横の中心 x
			double cylinderSideMiddleY = StringUtil.parseDouble(row[4]); // 円柱の横の中心 y
			double cylinderSideMiddleZ = StringUtil.parseDouble(row[5]); // 円柱の横の中心 z
			double height = StringUtil.parseDouble(row[6]); // 円柱の高さ

			arrayListDataSetRow.add(new DataSetRow(sphereName, diameter1,
					cylinderSideMiddleX, cylinderSideMiddleY,
					cylinderSideMiddleZ, height));

		}

		// DataSetRowの配列にする
		if (arrayListDataSetRow.isEmpty()) {
			this.landReport.report(Reportable.WARNING, fileOpenCsv
					.getAbsolutePath()
					+ "には有効なレコードがありません");
			return null;
		}
		Object[] objectArray = arrayListDataSetRow.toArray();
		DataSetRow[] dataSetRow = new DataSetRow[objectArray.length];
		System
				.arraycopy(objectArray, 0, dataSetRow, 0,
						objectArray.length);

		Chk
				.wrt("LASGetCylinderCenter0Action::processOpenCsv dataSetRow.length = "
						+ dataSetRow.length);

		// Each CSV cylinder is registered as a circle of the CSV diameter at its CSV centre,
		// numbered from 1. The fitted circles can then be shown next to the input ones.
		if (directVisionInfo != null) {
			this.consecutiveChecked = 0;
			for (int ii = 0; ii < dataSetRow.length; ii++) {
				// 情報を登録する
				Point3d pointOrigin = new Point3d(
						dataSetRow[ii].cylinderSideMiddleX,
						dataSetRow[ii].cylinderSideMiddleY,
						dataSetRow[ii].cylinderSideMiddleZ);
				double diameter = dataSetRow[ii].diameter1; // 座標の単位はメートル
				Polyline3d polyline3d = new Circle2d(
						dataSetRow[ii].cylinderSideMiddleX,
						dataSetRow[ii].cylinderSideMiddleY, diameter / 2.0)
						.createPolyline3d(dataSetRow[ii].cylinderSideMiddleZ);
				String info;
				this.consecutiveChecked += 1;

				info = fileOpenCsv.getName() + " " + dataSetRow[ii].sphereName
						+ " 直径=" + Fmt.fmt(diameter * 1000.0, DECIMAL_PLACE_1)
						+ "mm";

				directVisionInfo.addInfo(this.consecutiveChecked, info, polyline3d,
						pointOrigin, polyline3d);
			}
		}

		return dataSetRow;
	}

	/**
	 * CSVファイルに保存
	 * 
	 * @param dataSetRow
	 *            球体の情報
	 */
	private void processSaveCsv(DataSetRow[] dataSetRow) {
		// No summary file is created, not even a header line, unless at least one row has a fitted
		// centre.
		boolean hasDataSetSphere = false;
		for (int ii = 0; ii < dataSetRow.length; ii++) {
			if (dataSetRow[ii].hasDataSetSphere()) {
				hasDataSetSphere = true;
				break;
			}
		}
		if (!hasDataSetSphere) {
			return;
		}
		String stringSaveCsv = this.lasGetCylinderCenter0Dialog
				.getSaveCsv();
		if (stringSaveCsv == null || stringSaveCsv.length() == 0) {
			return;
		}

		// A path without the csv extension gets ".csv" appended. For example, "out" becomes
		// "out.csv".
		if (!StringUtil.isSameExtension(stringSaveCsv, "csv")) {
			stringSaveCsv += ".csv";
		}

		File fileSaveCsv = new File(stringSaveCsv);
		int count = 0;
		PrintStream printStream = null;
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(
					fileSaveCsv);
			printStream = new PrintStream(fileOutputStream);

			String title = "";

			title += "名称" + ",";
			title += "ファイル名" + ",";
                        title += "数学X(m)" + ",";
                        title += "数学Y(m)" + ",";
			title += "平均Z(m)" + ",";
			title += "直径(mm)" + ",";
			title += "半径(mm)" + ",";
			title += "LASのポイント数" + ",";
			title += "中心からの水平距離の最小値(mm)" + ",";
			title += "中心からの水平距離の最大値(mm)" + ",";
			title += "中心からの水平距離の平均値(mm)" + ",";
			title += "中心からの水平距離の標準偏差";
			printStream.println(title);

			for (int ii = 0; ii < dataSetRow.length; ii++) {
				if (dataSetRow[ii].hasDataSetSphere()) {
					String str = "";
					DataSetSphere[] dataSetSphere = dataSetRow[ii]
							.getDataSetSphere();
					for (int jj = 0; jj < dataSetSphere.length; jj++) {
						// The cylinder name is written only on the first line of each row. Later
						// lines for the same row leave that column empty, and lines follow
						// getDataSetSphere's file-name order.
						str = jj == 0 ? dataSetRow[ii].sphereName : "";
						str += ",";
						str += dataSetSphere[jj].fileOpenLas.getName();
						str += ",";
						// Centre coordinates are in metres with three decimals. The diameter,
						// radius and distances are converted to millimetres with one decimal. For
						// example, w = 0.1523 gives "304.6" and "152.3".
						str += Fmt.fmt(dataSetSphere[jj].point4d.x,
								DECIMAL_PLACE_3);
						str += ",";
						str += Fmt.fmt(dataSetSphere[jj].point4d.y,
								DECIMAL_PLACE_3);
						str += ",";
						str += Fmt.fmt(dataSetSphere[jj].point4d.z,
								DECIMAL_PLACE_3);
						str += ",";
						str += Fmt.fmt(dataSetSphere[jj].point4d.w * 2.0 * 1000,
								DECIMAL_PLACE_1);
						str += ",";
						str += Fmt.fmt(dataSetSphere[jj].point4d.w * 1000,
								DECIMAL_PLACE_1);
						str += ",";
						str += dataSetSphere[jj].getLasPointCount();
						str += ",";
						str += Fmt.fmt(dataSetSphere[jj].getDistanceMin() * 1000,
								DECIMAL_PLACE_1);
						str += ",";
						str += Fmt.fmt(dataSetSphere[jj].getDistanceMax() * 1000,
								DECIMAL_PLACE_1);
						str += ",";
						str += Fmt.fmt(dataSetSphere[jj].getDistanceAverage() * 1000,
								DECIMAL_PLACE_1);
						str += ",";
						str += Fmt.fmt(dataSetSphere[jj].getStandardDeviation() * 1000,
								DECIMAL_PLACE_1);
						printStream.println(str);
						count++;
					}
				}
			}

			this.landReport.reportSave(fileSaveCsv, "データ行数="
					+ Fmt.insertComma(count));
		} catch (FileNotFoundException e) {
			this.landReport.report(Reportable.WARNING, fileSaveCsv
					.getAbsolutePath()
					+ "を保存のために開くことができません");
		} finally {
			if (printStream != null) {
				printStream.close();
			}
		}
	}

	/**
	 * OBJファイルにして保存
	 * 
	 * @param point4d
	 *            中心と半径
	 * @param dataSetRow
	 *            球体の情報
	 * @param fileSaveObj
	 *            OBJファイル
	 */
	private void processSaveObj(Point4d point4d, DataSetRow dataSetRow,
			File fileSaveObj) {
		if (fileSaveObj == null) {
			return;
		}

		// The OBJ cylinder uses the fitted radius and centre but the CSV height, so only the
		// horizontal position comes from the fit.
		double radius = point4d.w;

		// 円柱を作成
		double height = dataSetRow.getCylinderHeight();
		TriPoint[] triPointCylinder = TriPointUtil.createCylinder(radius,
				height, false, false, true);
		// Shifts the cylinder down by half its height from the CSV middle Z. For example, middle
		// 10 and height 2 give tranZ = 9, which equals cylinderMinZ.
		double tranZ = dataSetRow.getCylinderMiddleZ() - height / 2.0;
		TriPointUtil.translate(triPointCylinder, point4d.x, point4d.y, tranZ);

		// 丸める
		TriPointUtil.roundXyz(triPointCylinder, 3);

		// 表示範囲
		Rect2d rect2dObjViewer = new Rect2d();
		// The viewer rectangle is grown to fit all triangles before the writer is made, and the
		// writer receives a clone of it.
		rect2dObjViewer.expand(triPointCylinder);

		// OBJ保存
		OBJWriter objWriter = new OBJWriter((Rect2d) rect2dObjViewer.clone(),
				triPointCylinder.length);
		objWriter.addMaterial("mtl", Color.CYAN, 0.5);
		objWriter.addGroup("group", "mtl");
		for (int ii = 0; ii < triPointCylinder.length; ii++) {
			objWriter.addTriPoint("group", triPointCylinder[ii], false);
		}
		// これですべての三角ポリゴンを作成完了

		boolean isTrial = !this.hasLicense;
		objWriter.writeObjFile(fileSaveObj.getAbsolutePath(), this.landReport,
				"三角ポリゴン数=" + Fmt.insertComma(triPointCylinder.length),
				isTrial);
	}

	/**
	 * DXFファイルにして保存
	 * 
	 * @param point4d
	 *            中心と半径
	 * @param dataSetRow
	 *            球体の情報
	 * @param fileSaveDxf
	 *            DXFファイル
	 */
	private void processSaveDxf(Point4d point4d, DataSetRow dataSetRow,
			File fileSaveDxf) {
		if (fileSaveDxf == null) {
			return;
		}

		// The fitted circle, the centre line and the clipping cylinder share one file, so the fit
		// can be compared with the cut region.
		double radius = point4d.w;

		DXFData dxfData = new DXFData(null, fileSaveDxf.getName(), fileSaveDxf
				.getAbsolutePath());

		// レイヤー作成
		dxfData.addLayer(LAYER_NAME_CIRCLE, 2, 0);
		dxfData.addLayer(LAYER_NAME_CENTER, 4, 0);
		dxfData.addLayer(LAYER_NAME_CYLINDER, 7, 0);
		dxfData.addLayer(LAYER_NAME_CSV, 6, 0);

		// 色は各レイヤーと同じ
		DXFColorTable dxfColorTable = null;

		// 小さな円
		dxfData.addCircle(point4d.x, point4d.y, point4d.z, radius,
				LAYER_NAME_CIRCLE, 256, dxfColorTable);

		// 中心の垂直線
		double minZ = dataSetRow.getCylinderMinZ();
		double maxZ = dataSetRow.getCylinderMaxZ();
		// The vertical line through the fitted centre spans the row's clipping range, from
		// cylinderMinZ to cylinderMaxZ.
		dxfData.addLine(point4d.x, point4d.y, minZ, point4d.x, point4d.y, maxZ,
				LAYER_NAME_CENTER);

		// 大きな円の柱
		double height = dataSetRow.getCylinderHeight();
		// This cylinder is drawn at the CSV position with radiusHorizontal1, which includes the
		// gap. It shows the region that points were clipped from, not the CSV diameter.
		dxfData.addCylinder(dataSetRow.cylinderSideMiddleX,
				dataSetRow.cylinderSideMiddleY,
				minZ,
				height, dataSetRow.radiusHorizontal1, LAYER_NAME_CYLINDER,
				256, dxfColorTable);

		// CSVの位置
		dxfData.addPoint(dataSetRow.cylinderSideMiddleX,
				dataSetRow.cylinderSideMiddleY,
				dataSetRow.cylinderSideMiddleZ, LAYER_NAME_CSV);

		// 範囲を更新
		dxfData.updateDataRect();

		// A null geometry array is passed, so the file holds only what was added to dxfData above.
		ArrayList[][] arrayListDXFGeometry = null;

		// DXFテキストを出力ファイルに保存
		boolean flagSave;
		boolean isTrialVersion = !this.hasLicense;
		LandReport landReport = this.appMediator.getLandReport();
		flagSave = dxfData.writeToFile(fileSaveDxf.getAbsolutePath(),
				arrayListDXFGeometry, isTrialVersion, landReport);

		if (flagSave) {
			landReport.reportSave(fileSaveDxf, "球の赤道の円の数=1");
		}

	}

	/**
	 * LASのポイントを処理する
	 * 
	 * @param lasPoint
	 *            LASのポイント
	 */
	@Override
	public void processLasPoint(LASPoint lasPoint) {

		// A point is dropped only when all three channels are below the floor. For example, with a
		// floor of 16384, R = 10000, G = 20000, B = 5000 is kept because G is not below it.
		if (this.isRgbMin_private) {
			if (this.lasFileHasRgb_private) {

				int red = lasPoint.getR();
				int green = lasPoint.getG();
				int blue = lasPoint.getB();

				if (red < this.intRgbMin_private
						&& green < this.intRgbMin_private
						&& blue < this.intRgbMin_private) {
					return;
				}

			}
		}

		// The same point is offered to every row, so a point inside two overlapping clipping
		// cylinders is kept by both.
		for (int ii = 0; ii < this.dataSetRow_private.length; ii++) {
			this.dataSetRow_private[ii].processLasPoint(lasPoint);
		}

	}

	/**
	 * 中心座標の計算結果と
	 * 
	 *         点群のポイント
	 */
	private class DataSetSphere implements Comparable {
		/**
		 * Holds one fitted centre for one row and one LAS file, with the clipped points that
		 * produced it. The distance statistics below are measured in the XY plane only.
		 */
		final File fileOpenLas;
		final LASPoint[] lasPoint;
		final Point4d point4d;

		/**
		 * コンストラクター
		 * 
		 * @param fileOpenLas
		 *            LASファイル
		 * @param lasPoint
		 *            点群のポイント
		 * @param point4d
		 *            中心座標と半径
		 */
		DataSetSphere(File fileOpenLas, LASPoint[] lasPoint, Point4d point4d) {
			this.fileOpenLas = fileOpenLas;
			this.lasPoint = lasPoint;
			// The stored centre is a private clone, so later changes to the caller's Point4d do
			// not change this result.
			this.point4d = (Point4d) point4d.clone();

		}

		/**
		 * LASのポイントの数
		 * 
		 * @return LASのポイントの数
		 */
		int getLasPointCount() {
			return this.lasPoint.length;
		}

		/**
		 * 最小水平距離
		 * 
		 * @return 最小水平距離
		 */
		double getDistanceMin() {
			// Starts at positive infinity so the first distance always replaces it. Instances are
			// made only from three or more points, so the result is always finite.
			double distanceMin = Double.POSITIVE_INFINITY;
			for (int ii = 0; ii < this.lasPoint.length; ii++) {
				double dx = this.lasPoint[ii].x - this.point4d.x;
				double dy = this.lasPoint[ii].y - this.point4d.y;
				double distance = Math.sqrt(dx * dx + dy * dy);

				if (distance < distanceMin) {
					distanceMin = distance;
				}
			}
			return distanceMin;
		}

		/**
		 * 最大水平距離
		 * 
		 * @return 最大水平距離
		 */
		double getDistanceMax() {
			double distanceMax = Double.NEGATIVE_INFINITY;
			for (int ii = 0; ii < this.lasPoint.length; ii++) {
				double dx = this.lasPoint[ii].x - this.point4d.x;
				double dy = this.lasPoint[ii].y - this.point4d.y;
				double distance = Math.sqrt(dx * dx + dy * dy);

				if (distance > distanceMax) {
					distanceMax = distance;
				}
			}
			return distanceMax;
		}

		/**
		 * 平均水平距離
		 * 
		 * @return 平均水平距離
		 */
		double getDistanceAverage() {
			double sum = 0.0;
			for (int ii = 0; ii < this.lasPoint.length; ii++) {
				double dx = this.lasPoint[ii].x - this.point4d.x;
				double dy = this.lasPoint[ii].y - this.point4d.y;

				sum += Math.sqrt(dx * dx + dy * dy);
			}
			// The mean of the horizontal distances. For a perfect fit every distance equals the
			// radius w, so this is close to w.
			sum /= this.lasPoint.length;

			return sum;
		}

		/**
		 * 水平距離の標準偏差
		 * 
		 * @return 水平距離の標準偏差
		 */
		double getStandardDeviation() {
			double[] distance = new double[this.lasPoint.length];
			for (int ii = 0; ii < this.lasPoint.length; ii++) {
				double dx = this.lasPoint[ii].x - this.point4d.x;
				double dy = this.lasPoint[ii].y - this.point4d.y;

				distance[ii] = Math.sqrt(dx * dx + dy * dy);

			}
			// Collects every horizontal distance first, because the standard deviation is computed
			// by Geom1d over the whole array.
			return Geom1d.getStandardDeviation0(distance);
		}

		/**
		 * LASファイル名で比較（大文字小文字区別なし）
		 */
		@Override
		public int compareTo(Object object) {
			DataSetSphere dataSetSphere = (DataSetSphere) object;
			// Orders results by LAS file name, ignoring case, so "a.las" comes before "B.las" no
			// matter which file was processed first.
			return this.fileOpenLas.getName().compareToIgnoreCase(
					dataSetSphere.fileOpenLas.getName());
		}
	}

	/**
	 * csvファイルの1行分の円柱と
	 * 
	 *         点群のポイント
	 */
	private class DataSetRow {
		/**
		 * Describes one CSV record as a clipping cylinder. Its centre and limits are fixed at
		 * construction, and the two lists change as files are read.
		 */
		final String sphereName;
		final double diameter1;
		final double diameter2;
		final double radius1;
		/**
		 * The clipping radius is the CSV radius plus the dialog gap. radiusHorizontal2 holds its
		 * square, so the per-point test needs no square root.
		 */
		final double radiusHorizontal1; // 点群のポイントをカットする半径（csvよりギャップ付き）
		final double radiusHorizontal2;
		final double cylinderSideMiddleX;
		final double cylinderSideMiddleY;
		final double cylinderSideMiddleZ;
		final double height;
		/**
		 * Vertical clip limits, set to the CSV middle Z minus and plus half the height.
		 */
		final double cylinderMinZ;
		final double cylinderMaxZ;
		final double gapHorizontal;
		/**
		 * Holds the current file's accepted points. It is cleared before and after each file.
		 */
		ArrayList arrayListLasPoint;
		/**
		 * Holds one DataSetSphere for each file in which a centre was fitted. It is kept across
		 * files until the summary is written.
		 */
		ArrayList arrayListDataSetSphere;

		/**
		 * コンストラクター
		 * 
		 * @param sphereName
		 *            球の名前
		 * @param diameter1
		 *            直径
		 * @param cylinderSideMiddleX
		 *            円柱の横の中心のX
		 * @param cylinderSideMiddleY
		 *            円柱の横の中心のY
		 * @param cylinderSideMiddleZ
		 *            円柱の横の中心のZ
		 * @param height
		 *            円柱の高さ
		 */
		DataSetRow(String sphereName, double diameter1,
				double cylinderSideMiddleX, double cylinderSideMiddleY,
				double cylinderSideMiddleZ, double height) {

			// Reads the gap from the enclosing action's dialog when the row is built, so changing
			// the dialog later does not affect rows already built.
			this.gapHorizontal = LASGetCylinderCenter0Action.this.lasGetCylinderCenter0Dialog
					.getGapHorizontal();

			this.arrayListLasPoint = new ArrayList();
			this.arrayListDataSetSphere = new ArrayList();
			this.sphereName = sphereName;
			this.diameter1 = diameter1;
			this.diameter2 = this.diameter1 * this.diameter1;
			this.cylinderSideMiddleX = cylinderSideMiddleX;
			this.cylinderSideMiddleY = cylinderSideMiddleY;
			this.cylinderSideMiddleZ = cylinderSideMiddleZ;
			this.height = height;
			// For example, middle Z 10 and height 2 give a range of 9 to 11. Points exactly on
			// either limit are kept.
			this.cylinderMinZ = this.cylinderSideMiddleZ - height / 2.0;
			this.cylinderMaxZ = this.cylinderSideMiddleZ + height / 2.0;
			this.radius1 = this.diameter1 / 2.0;
			// For example, diameter 0.3 and gap 0.05 give a clipping radius of 0.2 and a squared
			// radius of 0.04.
			this.radiusHorizontal1 = this.radius1 + this.gapHorizontal;
			this.radiusHorizontal2 = this.radiusHorizontal1
					* this.radiusHorizontal1;

		}

		/**
		 * LASのポイントの列を消す
		 */
		void clearArrayListLasPoint() {
			this.arrayListLasPoint.clear();
		}

		/**
		 * 円柱の中央の高さ
		 * 
		 * @return 円柱の中央の高さ
		 */
		double getCylinderMiddleZ() {
			return this.cylinderSideMiddleZ;
		}

		/**
		 * 円柱の高さ
		 * 
		 * @return 円柱の高さ
		 */
		double getCylinderHeight() {
			return this.height;
		}

		/**
		 * 円柱の上部座標
		 * 
		 * @return 円柱の上部座標
		 */
		double getCylinderMaxZ() {
			return this.cylinderMaxZ;
		}

		/**
		 * 円柱の下部座標
		 * 
		 * @return 円柱の下部座標
		 */
		double getCylinderMinZ() {
			return this.cylinderMinZ;
		}

		/**
		 * LASのポイントを処理をする
		 */
		void processLasPoint(LASPoint lasPoint) {
			double z = lasPoint.getZ();
			// 上下カット
			if (z > this.cylinderMaxZ) {
				return;
			} else if (z < this.cylinderMinZ) {
				return;
			}

			// 水平カット
			double x = lasPoint.getX();
			double y = lasPoint.getY();
			double dx = x - this.cylinderSideMiddleX;
			double dy = y - this.cylinderSideMiddleY;
			double d2 = dx * dx + dy * dy;
			// For example, with the centre at the origin and r² = 0.04, the point (0.1, 0.15) has
			// d2 = 0.0325 and is kept. A point exactly on the circle is also kept.
			if (d2 > this.radiusHorizontal2) {
				return;
			}

			this.arrayListLasPoint.add(lasPoint);
		}

		/**
		 * LASのポイントの列を配列で取得する
		 */
		LASPoint[] getLasPoint() {
			// Returns null for an empty list. process04 only calls this after confirming the list
			// has points.
			if (this.arrayListLasPoint.isEmpty()) {
				return null;

			}

			return LASPointUtil.systemArraycopy(this.arrayListLasPoint);

		}

		/**
		 * 中心座標を追加
		 * 
		 * @param fileOpenLas
		 *            LASファイル
		 * @param lasPoint
		 *            点群のポイント
		 * @param point4d
		 *            中心座標
		 */
		void addCenter(File fileOpenLas, LASPoint[] lasPoint, Point4d point4d) {
			// The constructor clones point4d, so this row keeps its own copy of the centre.
			DataSetSphere dataSetSphere = new DataSetSphere(fileOpenLas,
					lasPoint, point4d);
			this.arrayListDataSetSphere.add(dataSetSphere);
		}

		/**
		 * DataSetSphereが存在するか
		 * 
		 * @return DataSetSphereが存在するか
		 */
		boolean hasDataSetSphere() {
			if (this.arrayListDataSetSphere.isEmpty()) {
				return false;
			} else {
				return true;
			}
		}

		/**
		 * DataSetSphereの列を配列で取得する
		 * @return LASファイル名順のDataSetSphere
		 */
		DataSetSphere[] getDataSetSphere() {
			// Returns null when there is no result. processSaveCsv calls this only after
			// hasDataSetSphere is true.
			if (this.arrayListDataSetSphere.isEmpty()) {
				return null;
			}
			Object[] objectArray = this.arrayListDataSetSphere.toArray();
			if (objectArray == null) {
				return null;
			}
			
			DataSetSphere[] dataSetSphere = new DataSetSphere[objectArray.length];
			System.arraycopy(objectArray, 0, dataSetSphere, 0,
					objectArray.length);

			// Sorts the copy, not the list, so the list stays in processing order and the sort
			// uses DataSetSphere's file-name comparison.
			Arrays.sort(dataSetSphere);

			return dataSetSphere;
		}

	}

}
