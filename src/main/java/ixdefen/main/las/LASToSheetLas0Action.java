/*
 * Splits one or more LAS point-cloud files into one LAS file per map sheet. processDialog or
 * processDialogForBatch prepares the shared dialog and the hasLicense flag, and process00 then
 * runs the chain process01 to process05. process02 validates the input path, the output folder and
 * an optional filter file. process03 loads every file through createDataSet0, and process04
 * derives the sheet grid from their combined extent. For each sheet, process05 merges the points
 * of all overlapping files, and processSaveLas writes them and records the result in confirmInfo,
 * while the measure fields report progress throughout.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetSet;
import ixdefen.util.SheetUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * LASを図郭別にファイル分割
 */
public class LASToSheetLas0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Used as the dialog title, the confirm-dialog title and the prefix of the license warning.
	 */
	private static final String MENU_NAME = "LASを図郭別に分割";

	/**
	 * Created lazily and reused; process02 and later steps read every setting from it, so one of
	 * the two dialog-preparing methods must run before process00.
	 */
	private LASToSheetLas0Dialog lasToSheetLas0Dialog;

	/**
	 * constructor
	 * @param isBatch バッチ動作か
	 * @param aMediator AppMediator
	 */
	public LASToSheetLas0Action(boolean isBatch, AppMediator aMediator) {
		super(MENU_NAME, isBatch, aMediator);
	}

	/**
	 * <br>ライセンス確認
	 */
	private void processCheckLicense() {
		// This method only ever sets hasLicense to true, either through the option check or
		// through AppOpt, and never clears it.
		if (OptOpt.option_tgt_co_jp_20170501()) {

			//*** ライセンスなしでOKとする
			hasLicense = true;
			
			hasLicense = true;
		}
		//*** aerotechのライセンス確認
		OptOpt.optionAerotech();

		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	} // processCheckLicense()

	@Override
	public boolean processDialog() {
		processCheckLicense();
		// Without a license the user can still continue after confirming; hasLicense is later
		// passed to saveLasFile1.
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません")) {
				return false;
			}
		}
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The first call constructs, packs and centres the dialog, while later calls only
		// reinitialize it, so its position and object identity are kept.
		if (lasToSheetLas0Dialog == null) {
			lasToSheetLas0Dialog = new LASToSheetLas0Dialog(
					MENU_NAME, className, null, appMediator);
			lasToSheetLas0Dialog.initialize();
			lasToSheetLas0Dialog.pack();
			lasToSheetLas0Dialog.setLocationToCenter(landFrame);
		} else {
			lasToSheetLas0Dialog.initialize();
		}

		lasToSheetLas0Dialog.setVisible(true);

		// A false result means the user did not confirm the dialog, and the action stops there.
		if (lasToSheetLas0Dialog.isOK() == false) {
			return false;
		}
		return true;
	} // processDialog()

	/**
	 * バッチ用にダイアログを準備する
	 * @param file コマンドパース設定
	 * @param aReport Reportable
	 */
	public void processDialogForBatch(File file, Reportable aReport) {

		processCheckLicense();

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (lasToSheetLas0Dialog == null) {
			lasToSheetLas0Dialog = new LASToSheetLas0Dialog(
					MENU_NAME, className, file, appMediator);
			lasToSheetLas0Dialog.initialize();
			lasToSheetLas0Dialog.pack();
			lasToSheetLas0Dialog.setLocationToCenter(landFrame);
		} else {
			// A reused dialog reloads its settings from the given file before initialize, whereas
			// a new dialog receives the file through its constructor.
			lasToSheetLas0Dialog.updateIni(true, file);
			lasToSheetLas0Dialog.initialize();
		}

	} // processDialogForBatch()

	/**
	 * 
	 * @param checkInfo 工程着色
	 * @param confirmInfo 成果着色
	 * @param searchExtent searchExtent
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d searchExtent) {
		// This always returns true, even when process02 stops early; problems are reported only
		// through landReport.
		process01(checkInfo, confirmInfo, searchExtent);
		return true;
	} // process00

	/**
	 * ライセンスがなければ報告して処理を続ける
	 */
	public void process01(CheckInfo checkInfo, CheckInfo confirmInfo,
			Rect3d searchExtent) {
		// A missing license only produces a warning here and does not stop processing.
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName
					+ " - ライセンスが設定されていません");
		} // if

		this.process02(checkInfo, confirmInfo, searchExtent);
	} // process01()

	/**
	 * 
	 * @param checkInfo 工程着色
	 * @param confirmInfo 成果着色
	 * @param searchExtent searchExtent
	 */
	public void process02(CheckInfo checkInfo, CheckInfo confirmInfo,
			Rect3d searchExtent) {

		String openLas = this.lasToSheetLas0Dialog.getOpenLas();
		// Each check below reports a warning and returns before any file is read, so a bad input
		// or output path writes nothing.
		if (openLas == null || (openLas.length() == 0)) {
			landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
			return;
		} // if

		File file = new File(openLas);
		if (!file.exists()) {
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + "がありません");
			return;
		} // if

		// listupLasFiles turns the given path into the LAS files to read, and a null result ends
		// the run.
		File[] files = LASFileUtil.listupLasFiles(file, this.landReport);
		if (files == null) {
			return;
		} // if

		// 平面直角座標番号
		int coordSystemNumber = this.lasToSheetLas0Dialog.getCoordSystemNumber();
		int mapLevel = this.lasToSheetLas0Dialog.getMapLevel();
		this.landReport.report(Reportable.REPORT, "平面直角座標系 = " + coordSystemNumber);
		this.landReport.report(Reportable.REPORT, "地図情報レベル = " + mapLevel);

		String saveLas = lasToSheetLas0Dialog.getSaveLas();
		if (saveLas == null || saveLas.length() == 0) {
			landReport.report(Reportable.WARNING, "lasの保存フォルダが指定されていません");
			return;
		} // if
		File outFileDirectory = new File(saveLas);
		if (!outFileDirectory.exists()) {
			landReport.report(Reportable.WARNING, "lasの保存フォルダ「" + outFileDirectory.getAbsolutePath() + "」がありまえん");
			return;
		} // if

		// フィルタファイルを利用する
		TriPointTile triPointTile = null;
		// The filter tile is built only when the option is checked and a path is given, and a
		// failed build aborts the run.
		if (this.lasToSheetLas0Dialog.isOpenFile()) {
			String toOutFile = this.lasToSheetLas0Dialog.getOpenFile();
			if (toOutFile != null && toOutFile.length() > 0) {
				triPointTile = DifferentExtensions.createTriPointTile(2,
						toOutFile, coordSystemNumber, checkInfo, appMediator);
				if (triPointTile == null) {
					return;
				} // if
			} // if
		} // if

		this.process03(files, triPointTile, outFileDirectory, checkInfo, confirmInfo, searchExtent);

	} // process02()

	/**
	 * LASを読み込んで図郭別に分割する
	 *
	 * @param files
	 * @param triPointTile
	 * @param outFolder 出力フォルダ
	 * @param checkInfo 工程着色
	 * @param confirmInfo 成果着色
	 * @param searchExtent searchExtent
	 */
	public void process03(File[] files, TriPointTile triPointTile, File outFolder,
			CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d searchExtent) {

		// LASデータを読み込む
		// 各LASファイルのExtentを確認ができる
		DataSet[] dataSet = this.createDataSet0(files, triPointTile, checkInfo, confirmInfo);
		// A null result means no file produced data; the no-points-in-range warning is shown only
		// when a filter tile was used.
		if (dataSet == null) {
			if (triPointTile != null) {
				this.landReport.report(Reportable.WARNING, "指定範囲内にLASのポイントがありません" );
			} // if
			Chk.wrt("LASToSheetLas0Action::process03 dataSet0 is null");
			return;
		} // if

		process04(dataSet, triPointTile, outFolder, confirmInfo);

	}

	/**
	 * LASを図郭ごとに分割
	 *
	 * @param dataSet0 LASファイルデータセット群
	 * @param triPointTile フィルタリング
	 * @param outFolder 出力フォルダ
	 * @param confirmInfo 成果着色
	 */
	private void process04(DataSet[] dataSet0, TriPointTile triPointTile, File outFolder,
			CheckInfo confirmInfo) {

		// The sheet grid is computed over the 2D union of all file extents, so sheets are produced
		// only where some file has coverage.
		Rect2d rect2dLas = new Rect2d();
		for (int ii = 0; ii < dataSet0.length; ii++) {
			rect2dLas.expand(dataSet0[ii].rect3dLas);
		} // ii
		Chk.wrt("LASToSheetLas0Action:: process04 rect2d " + rect2dLas.toString());

		SheetSet[] sheetSet = SheetUtil.calcSheetRect(
				lasToSheetLas0Dialog.getCoordSystemNumber(),
				lasToSheetLas0Dialog.getMapLevel(),
				lasToSheetLas0Dialog.isMapLevel2500Four(),
				false,
				rect2dLas.minX, rect2dLas.minY, rect2dLas.maxX, rect2dLas.maxY,
				landReport);
		// A null result means no sheet could be derived from the extent, and the message points to
		// the coordinate system setting.
		if (sheetSet == null) {
			Chk.wrt("LASToSheetLas0Action::process04 null stirng");
			landReport.report(Reportable.REPORT, "LASの範囲から図郭が計算できません、平面直角座標系の指定を確認してください");
			return;
		} // if
		Chk.wrt("LASToSheetLas0Action:: process04 sheetSet.length = " + sheetSet.length);

		// Progress now counts sheets instead of files, for example "図郭 3 / 12 name" while ii is 2.
		measureCountAll = sheetSet.length;

		//*** シートを分割
		for (int ii = 0; ii < sheetSet.length; ii++) {
			measureCountCurrent = ii;
			// ＠内部では1開始に書き換えてる
			measureString0 = "図郭 " + (ii + 1) + " / " + sheetSet.length + " " + sheetSet[ii].getSheetName();

			process05(dataSet0, triPointTile, sheetSet[ii], outFolder, confirmInfo);

			// The report view and memory display are refreshed after each sheet, because merging
			// and saving can hold many points.
			appMediator.showReportLastRow();
			appMediator.updateMemoryStatus();
		} // loop sheet

	} // process04

	/**
	 * ※合成するのでtriPointTileは未使用
	 *
	 * 図郭分のデータを作成、保存する
	 * @param dataSet0 LASファイルデータセット群
	 * @param triPointTile フィルタリング
	 * @param sheetSet 図郭
	 * @param outFolder 出力フォルダ
	 * @param confirmInfo 成果着色
	 */
	private void process05(DataSet[] dataSet0, TriPointTile triPointTile,
			SheetSet sheetSet, File outFolder, CheckInfo confirmInfo) {

		// The sheet rectangle decides both which files are visited and which points each file
		// contributes.
		Rect2d rect2dSheet = sheetSet.getRect2dSheet();
		String sheetName = sheetSet.getSheetName();
		Chk.wrt("LASToSheetLas0Action::process05 sheetName = " + sheetName);

		//*** 図郭内のポイントを合成
		// 図郭内の点を含む最初のファイルのヘッダーを使う
		LASHeader outHeader = null;
		// One list collects the points of every file that overlaps this sheet; the large initial
		// capacity reduces regrowth when sheets hold many points.
		ArrayList list = new ArrayList(10_000_000);
		for (int ii = 0; ii < dataSet0.length; ii++) {
			// The quick test on the file extent skips files that cannot contribute any point to
			// this sheet.
			if (dataSet0[ii].lasData.getRect2d().isIntersect(rect2dSheet)) {
				// 図郭内のポイント配列
				int pointSize1 = dataSet0[ii].lasData.getLasPointSheet(rect2dSheet, list);
				Chk.wrt("LASToSheetLas0Action::process05 base"
						+ " sheetName = " + sheetName
						+ " ii=" + ii
						+ " " + dataSet0[ii].fileOpenLas.getName()
						+ " " + pointSize1
						);
				// Only the header of the first file that contributes points is used for the
				// output, and the headers of later files are ignored.
				if (pointSize1 > 0 && outHeader == null) {
					outHeader = dataSet0[ii].lasData.getLasHeader();
				} // if
			} // if
		} // ii

		int size0 = list.size();
		Chk.wrt("LASToSheetLas0Action::process05 sheetName = " + sheetName + " size0 = " + Fmt.insertComma(size0));
		// A sheet with no points produces no output file and no confirmInfo entry.
		if (size0 == 0) {
			return;
		}

		LASPoint[] outPoint = LASPointUtil.systemArraycopy(list);

		// The output file is named after the sheet and placed in the chosen folder.
		File saveLas = new File(outFolder, sheetName + ".las");

		processSaveLas(outPoint, outHeader, saveLas, confirmInfo);

	} // process05()

	/**
	 * 読込済みLASオブジェクトデータセット
	 */
	private class DataSet {
		/**
		 * Pairs a source file with its loaded data; rect3dLas is captured once at construction and
		 * later used to build the overall extent.
		 */
		File fileOpenLas; // 読込対象LASファイル
		LASData lasData;
		Rect3d rect3dLas;

		DataSet(File aFile, LASData anLasData) {
			fileOpenLas = aFile;
			lasData = anLasData;
			rect3dLas = lasData.getRect3d();
		}
	}

	/**
	 * LASデータを読み込む
	 * @param files LASファイル群
	 * @param triPointTile フィルタリング
	 * @param checkInfo 工程着色
	 * @param confirmInfo 成果着色
	 * @return DataSet[]
	 */
	private DataSet[] createDataSet0(File[] files, TriPointTile triPointTile,
			CheckInfo checkInfo, CheckInfo confirmInfo) {
		// Collects one entry per successfully read file, in input order.
		ArrayList list = new ArrayList(files.length);
		measureCountAll = files.length;

		for (int ii = 0; ii < files.length; ii++) {
			measureCountCurrent = ii;
			measureString0 = (ii + 1) + " / " + files.length + " " + files[ii].getAbsolutePath();

			LASData lasData = LASReaderUtil.readLasFile(files[ii], triPointTile, landReport, false,
					appMediator.getLandFrame());

			// A file that fails to load is skipped with only a debug log, and the next file is
			// still read.
			if (lasData == null) {
				Chk.wrt("LASToSheetLasAction::createDataSet0 null lasData ii=" + ii);
			} else {
				DataSet dataSet1 = createDataSet1(files[ii], lasData, checkInfo);
				list.add(dataSet1);

				Polyline3d polyline = dataSet1.rect3dLas.createPolyline3dBox1();
				Point3d point = dataSet1.rect3dLas.createPoint3d();

				// The entry number is ii + 1 from the input order, so numbers stay tied to the
				// files even when some files were skipped.
				checkInfo.addInfo(ii + 1, 
						files[ii].getName() + " 点数=" + Fmt.fmt(dataSet1.lasData.getPointSize()), 
						polyline, point, polyline);
				
				appMediator.showReportLastRow();
				appMediator.updateMemoryStatus();
			} // fi

		} // ii

		// Returning null when nothing was read lets process03 tell the empty case apart.
		if (list.isEmpty()) {
			return null;
		}
		// The raw list is copied into a typed array for the later loops.
		Object[] dataSetObj = list.toArray();
		DataSet[] dataSet = new DataSet[dataSetObj.length];
		System.arraycopy(dataSetObj, 0, dataSet, 0, dataSetObj.length);

		// The total point count over all loaded files is reported once, after reading.
		int pointSize0 = 0;
		for (int ii = 0; ii < dataSet.length; ii++) {
			pointSize0 += dataSet[ii].lasData.getPointSize();
		} // ii
		landReport.report(Reportable.REPORT, "LASのポイントの総数  = " + Fmt.insertComma(pointSize0));

		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();

		return dataSet;
	} // createDataSet0()

	/**
	 * LASデータをDataSetに設定
	 * @param aFile ファイル
	 * @param lasData LASデータ
	 * @param checkInfo 工程着色
	 * @return DataSet
	 */
	private DataSet createDataSet1(File aFile, LASData lasData, CheckInfo checkInfo) {
		return new DataSet(aFile, lasData);
	}

	/**
	 * 作成したLASデータを保存する
	 * @param outPoint 出力ポイント配列
	 * @param outHeader LASヘッダ
	 * @param saveLas 保存LASファイル
	 * @param confirmInfo 成果着色
	 */
	private void processSaveLas(LASPoint[] outPoint, LASHeader outHeader,
			File saveLas, CheckInfo confirmInfo) {

		// Generation Softwareをもとのまま引き継ぐかどうか
		byte[] generationSoftware = null;
		// Generation software is copied from the header only when this option is set; otherwise
		// null is passed to the writer.
		if (lasToSheetLas0Dialog.isGenerationSoftwareOpen()) {
			generationSoftware = outHeader.getGenerationSoftware0();
		}

		// バリアブルレングスを引き継ぐかどうか
		long numberOfVariableLengthRecords = 0L;
		byte[] valiableLengthRecord = null;

		// The record count and the record bytes are taken together, so both stay either zero and
		// null or both come from the same header.
		if (lasToSheetLas0Dialog.isVariableLengthRecords()) {
			numberOfVariableLengthRecords = outHeader.getNumberOfVariableLengthRecords();
			valiableLengthRecord = outHeader.getValiableLengthRecord();
		}

		// 点群データ形式
		int pointDataFormatID = outHeader.getPointDataFormatID1();

		// The progress text switches to the save path while the file is being written.
		measureString0 = "保存" + " " + saveLas.getAbsolutePath();

		LASWriter lasWriterUtil = new LASWriter();
		int num = lasWriterUtil.saveLasFile1(outHeader, outPoint, generationSoftware, numberOfVariableLengthRecords,
				pointDataFormatID, valiableLengthRecord, saveLas, this.hasLicense, this);
		// The save is reported only when the writer returns a positive count.
		if (num > 0) {
			landReport.reportSave(saveLas, "点数=" + Fmt.insertComma(outPoint.length));
		} // if
		this.appMediator.showReportLastRow();

		//*** CheckInfo更新
		Rect3d rect3d = new Rect3d();
		// The box is computed from the written points rather than the sheet rectangle, so it shows
		// the actual data coverage.
		rect3d.expand(outPoint);

		Polyline3d polyline3d = rect3d.createPolyline3dBox1();
		Point3d point3d = rect3d.createPoint3d();

		// The counter numbers the confirmInfo entries in save order, and it advances even when the
		// writer returned no count.
		consecutiveConfirm++;

		confirmInfo.addInfo(consecutiveConfirm, saveLas.getName() + " 点数=" + Fmt.insertComma(outPoint.length),
				polyline3d, point3d, polyline3d);

	}

}
