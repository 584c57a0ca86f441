/*
 * Reads a folder of TIN text tiles and either one CSV file or a folder of CSV grids, fills each
 * grid cell's elevation from the tiles that cover it, and writes each grid out as CSV, shapefile
 * and KMZ. After the dialog in processDialog is confirmed, process01 runs four stages in order.
 * process10 records each tile's file and extent. process20 parses each CSV into a column-by-row
 * array of cell-centre points that keep their text value. process30 re-reads only the tiles that
 * overlap each grid to set cell elevations and to fill a per-grid PointChecker with corner
 * elevations, and process40 then saves the outputs, so shape output depends on process30 having
 * run first.
 */
package ixdefen.main.tin;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.check.PointChecker;
import ixdefen.file.csv.CSVData;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Point2s;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * Runs as a menu action; hasLicense, appMediator, landReport and the measure and consecutive
 * fields are inherited from WelraTroAction and shared by all stages.
 */
public class TINTxtToSurfaceFailureCsv2Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "TIN(.txt)から表層崩壊予測用のCSV参照";

	/**
	 * Decimal places for every coordinate, elevation and value written to the CSV output, and the
	 * decimal count declared for each shapefile attribute field.
	 */
	private static final int DECIMAL_PLACE_SAVE = 3;
	/**
	 * Created on first use in processDialog and kept for later runs; the process methods read the
	 * settings the user chose from this same instance.
	 */
	private TINTxtToSurfaceFailureCsv2Dialog tinTxtToSurfaceFailureCsv2Dialog;

	public TINTxtToSurfaceFailureCsv2Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}
	
	@Override
	/**
	 * ユーザーが場面のメニューを選択した後、場面を実施する前に入力を受け取ります。
	 * @return <code>true</code> 場面を実施する。<code>false</code> 場面を実施しない。
	 */
	public boolean processDialog() {
		// When this option is on, the licence flag is set and stays set, as nothing here clears
		// it; this also turns off write validation in processSaveShp0.
		if(OptOpt.option_akiyama_20170222()) hasLicense = true;
		// Without a licence the user must accept that some data will be altered; declining cancels
		// the run before the dialog opens.
		if (! hasLicense) {
			if (! appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部データを改変します")) return false;
		}
		
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, sized and centred over the main frame only once; later runs just
		// call initialize again on the same instance.
		if (tinTxtToSurfaceFailureCsv2Dialog == null) {
			tinTxtToSurfaceFailureCsv2Dialog = new TINTxtToSurfaceFailureCsv2Dialog(MENU_NAME, appMediator);
			tinTxtToSurfaceFailureCsv2Dialog.initialize();
			tinTxtToSurfaceFailureCsv2Dialog.pack();
			tinTxtToSurfaceFailureCsv2Dialog.setLocationToCenter(landFrame);
		}else{
			tinTxtToSurfaceFailureCsv2Dialog.initialize();
		}
		// ダイアログのOKをクリックするまで待機
		tinTxtToSurfaceFailureCsv2Dialog.setVisible(true);
        // Closing or cancelling the dialog leaves isOK false and the run does not start.
        if (tinTxtToSurfaceFailureCsv2Dialog.isOK() == false) return false;
		
		return true;
	}

	@Override
	/**
	 * データを入力して場面を実施する。<br>
	 * 
	 * @param checkInfoV2 入力データをセットします。
	 * @param checkInfoR 場面の結果をセットします。
	 * @param checkRect 場面のチェック範囲をセットします。
	 * @return 場面を実施しましたら<code>true</code> を返します。
	 *         実施しなければ、<code>false</code> を返します。 
	 */
	public boolean process00(CheckInfo checkInfoV2, CheckInfo checkInfoR,
			Rect3d checkRect) {
		// The result is always true, even when process01 stops early on a missing folder, an empty
		// input or cancellation.
		process01(checkInfoV2, checkInfoR, checkRect);
		return true;
	}

	public void process01(CheckInfo checkInfoV2, CheckInfo checkInfoR,
			Rect3d checkRect) {
		landReport.report(Reportable.REPORT, "平面直角座標系番号 = " + tinTxtToSurfaceFailureCsv2Dialog.getCoordSystemNumber());
		
		// An empty or absent output path leaves the File null, and the matching save method then
		// skips that format; a path that does not exist aborts the whole run before any input is
		// read.
		File fileSaveCsv = null;
		String saveCsv0 = tinTxtToSurfaceFailureCsv2Dialog.getSaveCsv0();
		if (saveCsv0 != null && saveCsv0.length() > 0) {
			fileSaveCsv = new File(saveCsv0);
			if (! fileSaveCsv.exists()) {
				appMediator.showWarningDialog("CSVを保存するフォルダ「" + fileSaveCsv.getAbsolutePath() + "」がありません");
				return;
			}
		}
		
		File fileSaveShp = null;
		String saveShp0 = tinTxtToSurfaceFailureCsv2Dialog.getSaveShp0();
		if (saveShp0 != null && saveShp0.length() > 0) {
			fileSaveShp = new File(saveShp0);
			if (! fileSaveShp.exists()) {
				appMediator.showWarningDialog("ポイントのDXFを保存するフォルダ「" + fileSaveShp.getAbsolutePath() + "」がありません");
				return;
			}
		}
		
		File fileSaveKmz = null;
		String saveKmz0 = tinTxtToSurfaceFailureCsv2Dialog.getSaveKmz0();
		if (saveKmz0 != null && saveKmz0.length() > 0) {
			fileSaveKmz = new File(saveKmz0);
			if (! fileSaveKmz.exists()) {
				appMediator.showWarningDialog("ポイントのkmzを保存するフォルダ「" + fileSaveKmz.getAbsolutePath() + "」がありません");
				return;
			}
		}
		
		measureString0 = "TIN(.txt)の範囲等の情報収集";
		// process10 also widens checkRect to the union of all tile extents, and that widened
		// rectangle is then passed to process20.
		DataSetOpenTin[] dataSetOpenTins = process10(checkInfoV2, checkRect);
		if (measureCanceled || dataSetOpenTins == null) return;
		// Only each tile's file and extent are kept from this stage; process31 reads each tile
		// again when it needs the surface.
		System.gc();
		
		DataSetOpenCsv[] dataSetOpenCsvs = process20(checkInfoV2, checkRect);
		if (dataSetOpenCsvs == null) return;

		// Filled elevations are recorded in checkInfoR, the result CheckInfo, not in the input
		// one.
		process30(dataSetOpenTins, dataSetOpenCsvs, checkInfoR);
		
		process40(dataSetOpenTins, dataSetOpenCsvs, fileSaveCsv, fileSaveShp, fileSaveKmz);
	}
	
	public DataSetOpenTin[] process10(CheckInfo checkInfoV2, Rect3d rect3dAll) {
		// Numbers the extent entries added by process11, starting again from 1 for this stage.
		consecutiveChecked = 0;
		ArrayList<DataSetOpenTin> dataSetOpenTinList = new ArrayList<DataSetOpenTin>(100);
		
		// 第１フォルダからTINファイルを読み込む
		String openTxt = tinTxtToSurfaceFailureCsv2Dialog.getOpenTxt();
		if (openTxt == null || openTxt.length() == 0) {
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return null;
		}
		
		File fileOpenTxtFolder = new File(openTxt);
		if (! fileOpenTxtFolder.exists()) {
			appMediator.showWarningDialog("フォルダ[" + openTxt + "]がありません");
			return null;
		}
		if (! fileOpenTxtFolder.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + openTxt + "]はフォルダではありません");
			return null;
		}
		
		File[] fileOpenTxts = fileOpenTxtFolder.listFiles();
		if (fileOpenTxts == null || fileOpenTxts.length == 0) {
			appMediator.showWarningDialog("フォルダ[" + openTxt + "]にファイルがありません");
			return null;
		}
		landReport.report(Reportable.REPORT, "入力フォルダ " + fileOpenTxtFolder.getAbsolutePath());
		
		String extension = "txt";
		ArrayList<File> txtArrayList = new ArrayList<File>(fileOpenTxts.length);
		// Only files whose extension matches txt, as decided by StringUtil.isSameExtension, are
		// taken; other files are ignored.
		for (int i = 0; i < fileOpenTxts.length; i++) {
			if (StringUtil.isSameExtension(fileOpenTxts[i].getName(), extension)) {
				txtArrayList.add(fileOpenTxts[i]);
			}
		}
		if (txtArrayList.isEmpty()) {
			appMediator.showWarningDialog("フォルダ[" + openTxt + "]には拡張子" + extension + "のファイルがありません");
			return null;
		}

		// DataSetOpenTins配列を作成開始
		Object[] objOpenTins = txtArrayList.toArray();
		File[] fileOpenTxts2 = new File[objOpenTins.length];
		System.arraycopy(objOpenTins, 0, fileOpenTxts2, 0, objOpenTins.length);

		// Progress fields are set before each file, so while the second of five files is read the
		// display shows "2 / 5" followed by its name.
		measureCountAll = fileOpenTxts2.length;
		for (int i = 0; i < fileOpenTxts2.length; i++) {
			measureCountCurrent = i;
			measureString1 = (i+1) + " / " + fileOpenTxts2.length + " " + fileOpenTxts2[i].getName();
			// A file that cannot be read as a TIN is reported and skipped rather than ending the
			// stage.
			DataSetOpenTin dataSetOpenTxt = process11(fileOpenTxts2[i], checkInfoV2, rect3dAll);
			if (dataSetOpenTxt != null) {
				dataSetOpenTinList.add(dataSetOpenTxt);
			}
			// Cancelling discards everything read so far by returning null, which process01 treats
			// as a stop.
			if (measureCanceled) return null;
		}
		
		// If no file yielded a tile, null ends the run without a further warning dialog.
		if (dataSetOpenTinList.isEmpty()) return null;
		
		// DataSetOpenTins配列を作成完了
		Object[] objOpenTinsA = dataSetOpenTinList.toArray();
		DataSetOpenTin[] dataSetOpenTinA = new DataSetOpenTin[objOpenTinsA.length];
		System.arraycopy(objOpenTinsA, 0, dataSetOpenTinA, 0, objOpenTinsA.length);
		// Sorting uses DataSetOpenTin.compareTo, so tiles are ordered by file name; in process32 a
		// cell covered by several tiles ends with the elevation of the last one in this order.
		Arrays.sort(dataSetOpenTinA);
		
		return dataSetOpenTinA;
	}

	private DataSetOpenTin process11(File fileTxt, CheckInfo checkInfoV2, Rect3d rect3dAll) {
		// The whole tile is loaded here only to obtain its extent.
		TriPointTile triPointTile = TINTxtReader.createTriPointTile(fileTxt, landReport);
		if (triPointTile == null) {
			landReport.report(Reportable.WARNING, fileTxt.getAbsolutePath() + "からTINがリードできません");
			return null;
		}

		Rect3d rect3d0 = triPointTile.getRect3d();
		if (rect3d0 == null) {
			ErrorLog.println("TINTxtToSurfaceFailureCsv2Action::process11 rect3d0 is null");
			return null;
		}
		// The record keeps a clone instead of the tile's own rectangle object.
		Rect3d rect3d = (Rect3d) rect3d0.clone();
		
		DataSetOpenTin dataSetOpenTxt = new DataSetOpenTin(fileTxt, rect3d);
		
		Polyline3d polyline3d = rect3d.createPolyline3dBox1();
		Point3d point3d = rect3d.createPoint3d();
		consecutiveChecked++;
		// Each tile's extent is added as a box outline with its point, numbered in reading order,
		// so the user can see where the tiles lie.
		checkInfoV2.addInfo(consecutiveChecked, "TIN(.txt)の範囲 " + fileTxt.getName(), polyline3d, point3d, polyline3d);

		// rect3dAll is the caller's checkRect and grows to cover every readable tile.
		rect3dAll.expand(rect3d);

		return dataSetOpenTxt;
	}

	public DataSetOpenCsv[] process20(CheckInfo checkInfoV2, Rect3d rect3dTxts) {
		// Numbering restarts here, and process21 resets it again for each file, so cell entries
		// start from 1 in every CSV.
		consecutiveChecked = 0;
		ArrayList<DataSetOpenCsv> dataSetOpenCsvList = new ArrayList<DataSetOpenCsv>(100);

		// フォルダまたはファイルからCSVを読み込む
		if (tinTxtToSurfaceFailureCsv2Dialog.isFileOrFolderFile() == false) {
			String openCsv = tinTxtToSurfaceFailureCsv2Dialog.getOpenCsv();
			if (openCsv == null || openCsv.length() == 0) {
				appMediator.showWarningDialog("入力CSVフォルダが指定されていません");
				return null;
			}

			File fileOpenCsvFolder = new File(openCsv);
			if (! fileOpenCsvFolder.exists()) {
				appMediator.showWarningDialog("CSVのフォルダ[" + openCsv + "]がありません");
				return null;
			}
			if (! fileOpenCsvFolder.isDirectory()) {
				appMediator.showWarningDialog("CSVのフォルダ[" + openCsv + "]はフォルダではありません");
				return null;
			}

			File[] fileOpenCsvs = fileOpenCsvFolder.listFiles();
			if (fileOpenCsvs == null || fileOpenCsvs.length == 0) {
				appMediator.showWarningDialog("フォルダ[" + openCsv + "]にファイルがありません");
				return null;
			}

			landReport.report(Reportable.REPORT, "CSVの入力フォルダ " + fileOpenCsvFolder.getAbsolutePath());

			String extension = "csv";
			ArrayList<File> csvArrayList = new ArrayList<File>(fileOpenCsvs.length);
			for (int i = 0; i < fileOpenCsvs.length; i++) {
				if (StringUtil.isSameExtension(fileOpenCsvs[i].getName(), extension)) {
					csvArrayList.add(fileOpenCsvs[i]);
				}
			}
			if (csvArrayList.isEmpty()) {
				appMediator.showWarningDialog("CSVのフォルダ[" + openCsv + "]には拡張子" + extension + "のファイルがありません");
				return null;
			}

			Object[] objOpenCsvs = csvArrayList.toArray();
			File[] fileOpenCsvA = new File[objOpenCsvs.length];
			System.arraycopy(objOpenCsvs, 0, fileOpenCsvA, 0, objOpenCsvs.length);

			measureCountAll = fileOpenCsvA.length;
			for (int i = 0; i < fileOpenCsvA.length; i++) {
				measureCountCurrent = i;
				measureString1 = (i+1) + " / " + fileOpenCsvA.length + " " + fileOpenCsvA[i].getName();
				DataSetOpenCsv dataSetOpenCsvPoint = process21(fileOpenCsvA[i], checkInfoV2, rect3dTxts);
				if (dataSetOpenCsvPoint != null) {
					dataSetOpenCsvList.add(dataSetOpenCsvPoint);
				}
				// As in process10, cancelling returns null and ends the run.
				if (measureCanceled) return null;
			}
		}else{
			String openCsv = tinTxtToSurfaceFailureCsv2Dialog.getOpenCsv();
			if (openCsv == null || openCsv.length() == 0) {
				appMediator.showWarningDialog("入力CSVファイルが指定されていません");
				return null;
			}

			File fileOpenCsv = new File(openCsv);
			if (! fileOpenCsv.exists()) {
				appMediator.showWarningDialog("CSVファイル[" + openCsv + "]がありません");
				return null;
			}
			if (! fileOpenCsv.isFile()) {
				appMediator.showWarningDialog("CSVファイル[" + openCsv + "]はファイルではありません");
				return null;
			}

			landReport.report(Reportable.REPORT, "入力CSVファイル " + fileOpenCsv.getAbsolutePath());

			// In single-file mode no progress counts are set and cancellation is not checked.
			DataSetOpenCsv dataSetOpenCsvPoint = process21(fileOpenCsv, checkInfoV2, rect3dTxts);
			if (dataSetOpenCsvPoint != null) {
				dataSetOpenCsvList.add(dataSetOpenCsvPoint);
			}
		}

		// No usable grid, because every file was rejected or had no numeric cell, ends the run.
		if (dataSetOpenCsvList.isEmpty()) return null;

		// DataSetOpenCsvs配列を作成完了
		Object[] objOpenCsvs = dataSetOpenCsvList.toArray();
		DataSetOpenCsv[] dataSetOpenCsvA = new DataSetOpenCsv[objOpenCsvs.length];
		System.arraycopy(objOpenCsvs, 0, dataSetOpenCsvA, 0, objOpenCsvs.length);
		// Sorted by file name, which fixes the order in which process40 writes the grids.
		Arrays.sort(dataSetOpenCsvA);

		return dataSetOpenCsvA;
	}
	
	private DataSetOpenCsv process21(File fileOpenCsv, CheckInfo checkInfoV2, Rect3d rect3dTxts) {
		Chk.wrt("TINTxtToSurfaceFailureCsv2Action::process21 fileOpenCsv " + fileOpenCsv.getName());

		CSVData csvData = CSVData.readCsvFile(fileOpenCsv, landReport);
		if (csvData == null) {
			landReport.report(Reportable.WARNING, fileOpenCsv.getAbsolutePath() + "　リードできません");
			return null;
		}

		int rows = csvData.getRowCount();
		if (rows <= 0) {
			landReport.report(Reportable.WARNING, fileOpenCsv.getAbsolutePath() + "　行数=" + rows);
			return null;
		}

		// The first row is a header of identifier, format version, west edge, south edge, cell
		// pitch and cells per side, so at least six columns are required.
		String[] titles = csvData.getString(0);
		if (titles == null || titles.length < 6) {
			landReport.report(Reportable.WARNING, fileOpenCsv.getAbsolutePath() + "　の1行目は" + 6 + "列以上必要です");
			return null;
		}
		
		// The identifier is compared ignoring case; any other first cell rejects the file.
		if (titles[0] == null || titles[0].compareToIgnoreCase("TINTxtToSurfaceFailureCsv") != 0) {
			landReport.report(Reportable.WARNING, fileOpenCsv.getAbsolutePath() + "　の1行1列の識別子文字列が異なります");
			return null;
		}

		// The version must be an integer equal to 0: "0" passes, while "1" or a blank cell fail.
		if (titles[1] == null || titles[1].length() == 0 || StringUtil.isIntegerNumber(titles[1]) == false
			|| StringUtil.parseInt(titles[1]) != 0) {
			landReport.report(Reportable.WARNING, fileOpenCsv.getAbsolutePath() + "　の1行2列のバージョン番号が異なります");
			return null;
		}

		double originX = StringUtil.parseDouble(titles[2]);
		landReport.report(Reportable.REPORT, fileOpenCsv.getName() + " タイルの西側座標 = " + Fmt.fmt(originX, 1));
		double originY = StringUtil.parseDouble(titles[3]);
		landReport.report(Reportable.REPORT, fileOpenCsv.getName() + " タイルの南側座標 = " + Fmt.fmt(originY, 1));
		double gridPitch = StringUtil.parseDouble(titles[4]);
		landReport.report(Reportable.REPORT, fileOpenCsv.getName() + " サンプリングの間隔 = " + Fmt.fmt(gridPitch, 1));
		int gridCount = StringUtil.parseInt(titles[5]);
		landReport.report(Reportable.REPORT, fileOpenCsv.getName() + " 東西・南北方向の点数 = " + gridCount);
		// The grid is square and process31 multiplies gridCount by itself in int, so the product
		// is checked in long first: 46340 gives 2,147,395,600 and passes, 46341 gives
		// 2,147,488,281, above Integer.MAX_VALUE, and is rejected.
		if (gridCount <= 0 || (long) gridCount * gridCount > Integer.MAX_VALUE) {
			landReport.report(Reportable.WARNING, fileOpenCsv.getAbsolutePath() + "　の1行6列の点数が範囲外です");
			return null;
		}

		// The grid spans gridCount cells of gridPitch from the south-west origin; with origin
		// (1000, 2000), pitch 10 and 3 cells it covers x 1000 to 1030 and y 2000 to 2030.
		double minX = originX;
		double maxX = originX + gridPitch * gridCount;
		double minY = originY;
		double maxY = originY + gridPitch * gridCount;
		
		// Cells start as null and stay null unless a numeric value is read for them; every later
		// stage skips null cells.
		Point3s[][] point3sA = new Point3s[gridCount][];
		for (int i = 0; i < gridCount; i++) {
			point3sA[i] = new Point3s[gridCount];
			for (int k = 0; k < gridCount; k++) {
				point3sA[i][k] = null;
			}
		}

		consecutiveChecked = 0;
		int setted = 0;
		for (int i = 0; i < gridCount; i++) {
			int ii = i + 1; // ヘッダー行のため
			// Data rows follow the header, so grid row i is CSV row i+1; a file with fewer rows
			// leaves the remaining grid rows empty.
			if (ii >= rows) break;
			
			String[] elevations = csvData.getString(ii);
			if (elevations == null || elevations.length == 0) continue;
			
			int elevationsLength = elevations.length;
			
			// 行は北側から並ぶ
			double y0 = maxY - gridPitch * i - gridPitch / 2.0;
			for (int k = 0; k < gridCount; k++) {
				// Columns past a short row's length stay null, and columns beyond gridCount are
				// never read.
				if (k >= elevations.length) break;
				if (elevations[k] == null || elevations[k].length() <= 0) continue;
				// Blank or non-numeric cells leave that position null.
				if (StringUtil.isNumber(elevations[k]) == false) continue;
				
				// Column k has centre x = minX + pitch*k + pitch/2, giving 1005, 1015 and 1025 in
				// the example.
				double x0 = minX + gridPitch * k + gridPitch / 2.0;
				
				// The array is indexed [column][row from the south], so CSV data row i = 0 lands
				// at index gridCount-1; z stays -999.0 until a tile supplies it, and the raw text
				// is kept as the point's source value.
				point3sA[k][gridCount-i-1] = new Point3s(x0, y0, -999.0, elevations[k]);
				setted++;

				// Each accepted cell is also shown in the input CheckInfo, labelled with its CSV
				// row and column.
				if (checkInfoV2 != null) {
					Point3d point3dTmp = new Point3d(x0, y0, -999.0);
					consecutiveChecked++;
					checkInfoV2.addInfo(consecutiveChecked, fileOpenCsv.getName() + " " + ii + " " + (k+1) + " " + (-999.0), point3dTmp, point3dTmp);
				}
			}
		}

		if (setted == 0) {
			landReport.report(Reportable.WARNING, fileOpenCsv.getAbsolutePath() + "　値が有効な行がありません");
			return null;
		}

		Rect2d rect2d = new Rect2d(minX, minY, maxX, maxY);
		DataSetOpenCsv dataSetOpenCsv = new DataSetOpenCsv(fileOpenCsv, gridPitch, gridCount, rect2d, point3sA);

		return dataSetOpenCsv;
	}

	private void process30(DataSetOpenTin[] dataSetOpenTins, DataSetOpenCsv[] dataSetOpenCsvs, CheckInfo checkInfoV2) {
		for (int i = 0; i < dataSetOpenCsvs.length; i++) {
			process31(dataSetOpenTins, dataSetOpenCsvs[i], checkInfoV2);
		}
	}
	
	private void process31(DataSetOpenTin[] dataSetOpenTins, DataSetOpenCsv dataSetOpenPointCsv, CheckInfo checkInfoV2) {
		int gridCount = dataSetOpenPointCsv.gridCount;
		// sub is the cell count and cannot overflow int because process21 rejected larger grids.
		int sub = gridCount * gridCount;
		
		PointChecker newPointChecker = new PointChecker((Rect2d) dataSetOpenPointCsv.rect2dOpenCsv.clone(), sub);

		// CSVの範囲と重なるTINだけを読み込む
		for (int i = 0; i < dataSetOpenTins.length; i++) {
			// Only tiles whose plan extent overlaps the grid rectangle are read again from their
			// files.
			if (! dataSetOpenTins[i].rect3dOpenTxt.isIntersect2D(dataSetOpenPointCsv.rect2dOpenCsv)) continue;

			TriPointTile triPointTile = TINTxtReader.createTriPointTile(dataSetOpenTins[i].fileOpenTxt, landReport);
			// An unreadable tile is skipped without a report at this stage.
			if (triPointTile == null) {
				continue;
			}
			process32(triPointTile, dataSetOpenPointCsv, newPointChecker, checkInfoV2);
		}

		// The checker is attached only after every overlapping tile has added its corners;
		// processSaveShp1 reads from it, so this stage must finish before process40.
		dataSetOpenPointCsv.pointChecker = newPointChecker;//DEMセットされる
		
		// Every non-null cell is then recorded in the result CheckInfo with its final elevation,
		// which stays -999.0 when no tile covered it, numbered from 1 for each grid.
		consecutiveConfirm = 0;
		Point3d point3dCsv = new Point3d();
		Point3s[][] point3sA = dataSetOpenPointCsv.point3s;
		for (int i = 0; i < point3sA.length; i++) {
			for (int k = 0; k < point3sA[i].length; k++) {
				if (point3sA[i][k] == null) continue;

				point3dCsv = new Point3d(point3sA[i][k].x, point3sA[i][k].y, point3sA[i][k].z);
				consecutiveConfirm++;
				checkInfoV2.addInfo(consecutiveConfirm, dataSetOpenPointCsv.fileOpenCsv.getName(), point3dCsv, point3dCsv);
			}
		}
	}
	
	private void process32(TriPointTile triPointTile, DataSetOpenCsv dataSetOpenCsv, PointChecker newPointChecker, CheckInfo checkInfoV2) {
		// One scratch point is reused: x and y are set, and getElevationOnTin writes z into it
		// when it returns true.
		Point3d point3dTmp = new Point3d();

		Point3s[][] point3sA = dataSetOpenCsv.point3s;
		for (int i = 0; i < point3sA.length; i++) {
			for (int k = 0; k < point3sA[i].length; k++) {
				if (point3sA[i][k] == null) continue;
				
				point3dTmp.x = point3sA[i][k].x;
				point3dTmp.y = point3sA[i][k].y;
				// A cell outside this tile keeps its current z, so later tiles overwrite earlier
				// ones only where they cover the cell.
				if (triPointTile.getElevationOnTin(point3dTmp)) {
					point3sA[i][k].z = point3dTmp.z;
					//DEMが上書きされる
				}
			}
		}

		double gridPitch = dataSetOpenCsv.gridPitch;
		int gridCount = dataSetOpenCsv.gridCount;
		
		Rect2d rect2dOpenCsv = dataSetOpenCsv.rect2dOpenCsv;
		// Corners form a (gridCount+1) by (gridCount+1) lattice at whole multiples of the pitch;
		// with 3 cells that is 16 points from (minX, minY) to (maxX, maxY), the square corners
		// processSaveShp1 later looks up.
		for (int i = 0; i <= gridCount; i++) {
			double tmpY = rect2dOpenCsv.minY + (gridPitch * i);
			for (int k = 0; k <= gridCount; k++) {
				point3dTmp.x = rect2dOpenCsv.minX + (gridPitch * k);
				point3dTmp.y = tmpY;
				if (triPointTile.getElevationOnTin(point3dTmp)) {
					// Only corners that lie on this tile are added, so each tile contributes the
					// corners it covers.
					newPointChecker.addPoint(point3dTmp.x, point3dTmp.y, point3dTmp.z, null, false);
				}
			}
		}
	}
	
	private void process40(DataSetOpenTin[] dataSetOpenTins, DataSetOpenCsv[] dataSetOpenCsvs, File fileSaveCsv, File fileSaveShp, File fileSaveKmz) {
		measureString0 = "分割部分毎の処理";
		measureCountAll = dataSetOpenCsvs.length;
		for (int i = 0; i < dataSetOpenCsvs.length; i++) {
			measureCountCurrent = i;
			measureString1 = (i+1) + " / " + dataSetOpenCsvs.length;
			// Cancellation is checked before each grid, so grids already saved keep their files.
			if (measureCanceled) return;
			process41(dataSetOpenTins, dataSetOpenCsvs[i], fileSaveCsv, fileSaveShp, fileSaveKmz);
		}
	}
	
	private void process41(DataSetOpenTin[] dataSetOpenTins, DataSetOpenCsv dataSetOpenCsv, File fileSaveCsv, File fileSaveShp, File fileSaveKmz) {
		// Each format writes into its own folder under the CSV's base name, and each skips itself
		// when its folder is null.
		processSaveCsv0(dataSetOpenCsv, fileSaveCsv);
		processSaveShp0(dataSetOpenCsv, fileSaveShp);
		processSaveKmz0(dataSetOpenCsv, fileSaveKmz);
	}

	private void processSaveKmz0(DataSetOpenCsv dataSetOpenCsv, File fileSaveKmz) {
		if (fileSaveKmz == null) return;
		
		Point2s[] point2sA = dataSetOpenCsv.getPoint2s();
		if (point2sA == null) return;
		
		// Points fill the first half of objects and the matching squares the second half, so index
		// i and point2sA.length+i describe the same cell.
		Object[] objects = new Object[point2sA.length * 2];
		for (int i = 0; i < point2sA.length; i++) {
			objects[i] = point2sA[i];
		}
		
		// Half the pitch gives squares of side gridPitch centred on each cell, closed by repeating
		// the first corner.
		double r = dataSetOpenCsv.gridPitch / 2.;
		Polyline2d[] polyline2dA = new Polyline2d[point2sA.length];
		for (int i = 0; i < point2sA.length; i++) {
			polyline2dA[i] = new Polyline2d(5);
			polyline2dA[i].add(point2sA[i].x - r, point2sA[i].y - r);
			polyline2dA[i].add(point2sA[i].x + r, point2sA[i].y - r);
			polyline2dA[i].add(point2sA[i].x + r, point2sA[i].y + r);
			polyline2dA[i].add(point2sA[i].x - r, point2sA[i].y + r);
			polyline2dA[i].add(point2sA[i].x - r, point2sA[i].y - r);
		}
		
		for (int i = 0; i < polyline2dA.length; i++) {
			objects[point2sA.length + i] = polyline2dA[i];
		}
		
		// Balloon text is set only for the points, from each cell's CSV value; the entries for the
		// squares stay null.
		String[] balloonStrings = new String[point2sA.length * 2];
		for (int i = 0; i < point2sA.length; i++) {
			balloonStrings[i] = (String) point2sA[i].getSource();
		}

		// 3 ファイル出力
		File kmlFileSave = new File(fileSaveKmz, dataSetOpenCsv.getBodyName() + ".kmz");
		// The coordinate system number chosen in the dialog, reported at the start of process01,
		// is passed along with the objects.
		KMLSaveUtil.saveKmlFile(balloonStrings, objects, tinTxtToSurfaceFailureCsv2Dialog.getCoordSystemNumber(), kmlFileSave, landReport);
	}

	private void processSaveShp0(DataSetOpenCsv dataSetOpenCsv, File fileSaveShp) {
		if (fileSaveShp == null) return;
		
		File shpFileSave = new File(fileSaveShp, StringUtil.getBodyName(dataSetOpenCsv.fileOpenCsv.getName()) + ".shp");

		// Four numeric attribute fields, each 12 wide with DECIMAL_PLACE_SAVE decimals, match the
		// CSV output columns: east-west, north-south, elevation and value.
		int index = 0;
		String[] fieldNames = new String[4];
		char[] fieldTypes = new char[4];
		int[] fieldLengths = new int[4];
		int[] fieldDecimalCounts = new int[4];
		
		index = 0;
		fieldNames[index] = "東西";
		fieldTypes[index] = 'N';
		fieldLengths[index] = 12;
		fieldDecimalCounts[index] = DECIMAL_PLACE_SAVE;

		index++;
		fieldNames[index] = "南北";
		fieldTypes[index] = 'N';
		fieldLengths[index] = 12;
		fieldDecimalCounts[index] = DECIMAL_PLACE_SAVE;

		index++;
		fieldNames[index] = "標高";
		fieldTypes[index] = 'N';
		fieldLengths[index] = 12;
		fieldDecimalCounts[index] = DECIMAL_PLACE_SAVE;

		index++;
		fieldNames[index] = "値";
		fieldTypes[index] = 'N';
		fieldLengths[index] = 12;
		fieldDecimalCounts[index] = DECIMAL_PLACE_SAVE;

		SHPData shpSaveData = new SHPData(15, shpFileSave.getName(),
				shpFileSave.getAbsolutePath(), fieldNames, fieldTypes, fieldLengths, fieldDecimalCounts, null, null, appMediator.getLandReport());
		// Made editable before processSaveShp1 adds records to it.
		shpSaveData.setEditable();

		// 2 SHPデータ作成
		Point3s[][] point3sA = dataSetOpenCsv.point3s;
		// One record per non-null cell, visited column by column from west to east and from south
		// to north within a column.
		for (int i = 0; i < point3sA.length; i++) {
			for (int k = 0; k < point3sA[i].length; k++) {
				if (point3sA[i][k] == null) continue;
				
				processSaveShp1(point3sA[i][k], dataSetOpenCsv, shpSaveData);
			}
		}

		// 3 ファイル出力
		boolean writeValidation = ! hasLicense;
		SHPWriteUtil.writeShpPoly(shpSaveData.getFullName(), shpSaveData, 3, -1, false, appMediator.getLandReport(), writeValidation);
	}

	
	private void processSaveShp1(Point3s point3s,  DataSetOpenCsv dataSetOpenCsv, SHPData shpSaveData) {
		double r = dataSetOpenCsv.gridPitch/2.0;
		Polyline3d polyline3d = new Polyline3d(5);
		polyline3d.add(point3s.getX()-r, point3s.getY()-r, -999.0);
		polyline3d.add(point3s.getX()+r, point3s.getY()-r, -999.0);
		polyline3d.add(point3s.getX()+r, point3s.getY()+r, -999.0);
		polyline3d.add(point3s.getX()-r, point3s.getY()+r, -999.0);
		polyline3d.add(point3s.getX()-r, point3s.getY()-r, -999.0);
		// The corners run south-west, south-east, north-east, north-west and back; reversing gives
		// clockwise order, the ring direction the shapefile format uses for outer boundaries.
		polyline3d.reverse();
		
		Point3d point3dTmp = new Point3d();
		// Each corner takes its elevation from the grid's PointChecker and keeps -999.0 when it
		// returns false; with centre (1005, 2025) and pitch 10 the corners run from (1000, 2020)
		// to (1010, 2030), all lattice points added in process32.
		for (int i = 0; i < 5; i++) {
			point3dTmp.x = polyline3d.getX(i);
			point3dTmp.y = polyline3d.getY(i);
			if (dataSetOpenCsv.pointChecker.getElevation(point3dTmp)) {
				polyline3d.setZ(i, point3dTmp.z);
			}
		}

		SHPRecord shpRecord = shpSaveData.createNewRecord();
		shpRecord.setAttributeString(0, Fmt.fmt(point3s.getX(), DECIMAL_PLACE_SAVE));
		shpRecord.setAttributeString(1, Fmt.fmt(point3s.getY(), DECIMAL_PLACE_SAVE));
		shpRecord.setAttributeString(2, Fmt.fmt(point3s.z, DECIMAL_PLACE_SAVE));
		// The value attribute is the cell's CSV text, set as a string.
		shpRecord.setAttributeString(3, (String)point3s.getSource());
		SHPPolyline shpPolyline = new SHPPolyline(polyline3d, true, false, shpRecord);
		shpRecord.addElement(shpPolyline);
		shpSaveData.addRecord(shpRecord);
	}

	private void processSaveCsv0(DataSetOpenCsv dataSetOpenCsv, File fileSaveCsv) {
		if (fileSaveCsv == null) return;

		File csvFileSave = new File(fileSaveCsv, dataSetOpenCsv.getBodyName() + ".csv");
		try {
			// Closing the PrintStream also closes the buffered and file streams beneath it.
			FileOutputStream fos = new FileOutputStream(csvFileSave);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream ps = new PrintStream(bos);
			
			int size = processSaveCsv1(dataSetOpenCsv, ps);
			ps.close();
			
			// The reported count is the number of rows written, one for each non-null cell.
			landReport.reportSave(csvFileSave, "記録した標高値の数=" + size);
		} catch (FileNotFoundException e) {
			landReport.report(Reportable.WARNING, fileSaveCsv.getAbsolutePath() + "を保存のため開くことができません");
		} catch (IOException e) {
			landReport.report(Reportable.WARNING, fileSaveCsv.getAbsolutePath() + "保存でエラーが発生しました");
		}
	}

	private int processSaveCsv1(DataSetOpenCsv dataSetOpenCsv, PrintStream ps) {
		// The header names the same four columns as the shapefile fields; each row gives x, y and
		// z with three decimals and then the raw value.
		ps.println("東西,南北,標高,値");

		int size = 0;
		
		Point3s[][] point3sA = dataSetOpenCsv.point3s;
		for (int i = 0; i < point3sA.length; i++) {
			for (int k = 0; k < point3sA[i].length; k++) {
				if (point3sA[i][k] != null) {
					String str = (String) point3sA[i][k].getSource();
					// A missing source prints as an empty last column instead of "null".
					if (str == null) str = "";
					ps.println(Fmt.fmt(point3sA[i][k].x, DECIMAL_PLACE_SAVE)
							+ "," + Fmt.fmt(point3sA[i][k].y, DECIMAL_PLACE_SAVE)
							+ "," + Fmt.fmt(point3sA[i][k].z, DECIMAL_PLACE_SAVE)
							+ "," + str);
					size++;
				}
			}
		}
		
		return size;
	}

	/**
	 * Holds one tile's file and extent from process10 until process31, which reads the tile again
	 * from that file.
	 */
	private class DataSetOpenTin implements Comparable {
		File fileOpenTxt;
		Rect3d rect3dOpenTxt = new Rect3d();

		DataSetOpenTin(File fileOpenTxt, Rect3d rect3dOpenTxt) {
			this.fileOpenTxt = fileOpenTxt;
			this.rect3dOpenTxt = rect3dOpenTxt;
		}

		@Override
		public int compareTo(Object obj) {
			DataSetOpenTin dataSetOpenTxt2 = (DataSetOpenTin) obj;
			// Names compare with String.compareTo, so ordering is by character code and
			// case-sensitive; "B.txt" sorts before "a.txt".
			return this.fileOpenTxt.getName().compareTo(dataSetOpenTxt2.fileOpenTxt.getName());
		}
	}
	
	/**
	 * Per-grid state: the parsed cells, their layout, and the PointChecker of corner elevations
	 * that process31 attaches later; pointChecker is null until then.
	 */
	private class DataSetOpenCsv implements Comparable {
		File fileOpenCsv;
		double gridPitch;
		int gridCount;
		Rect2d rect2dOpenCsv;
		PointChecker pointChecker;
		/**
		 * Indexed [column][row from the south]; null entries are cells that had no numeric value.
		 */
		Point3s[][] point3s;
		
		DataSetOpenCsv(File fileOpenCsv, double gridPitch, int gridCount, Rect2d rect2dOpenCsv, Point3s[][] point3s) {
			this.fileOpenCsv = fileOpenCsv;
			this.gridPitch = gridPitch;
			this.gridCount = gridCount;
			this.rect2dOpenCsv = rect2dOpenCsv;
			this.point3s = point3s;
		}

		Point2s[] getPoint2s() {
			// Collects the non-null cells as 2D points carrying their CSV text, in the same
			// column-then-row order as the other outputs, and returns null when there are none.
			ArrayList<Point2s> point2sArrayList = new ArrayList<Point2s>(point3s.length * point3s.length);
			for (int i = 0; i < point3s.length; i++) {
				for (int k = 0; k < point3s[i].length; k++) {
					if (point3s[i][k] != null) {
						point2sArrayList.add(new Point2s(point3s[i][k].getX(), point3s[i][k].getY(), point3s[i][k].getSource()));
					}
				}
			}
			
			if (point2sArrayList.isEmpty()) {
				ErrorLog.println("TINTxtToSurfaceFailureCsv2Action::DataSetOpenCsv::getPoint2s null");
				return null;
			}

			Object[] objPoint3sA = point2sArrayList.toArray();
			Point2s[] point2sA = new Point2s[objPoint3sA.length];
			System.arraycopy(objPoint3sA, 0, point2sA, 0, objPoint3sA.length);
			
			return point2sA;
		}

		/**
		 * Base name of the CSV file, used to name the CSV and KMZ outputs; processSaveShp0 builds
		 * the same name directly.
		 */
		String getBodyName() {
			return StringUtil.getBodyName(fileOpenCsv.getName());
		}

		@Override
		public int compareTo(Object obj) {
			DataSetOpenCsv dataSetOpenCsv = (DataSetOpenCsv) obj;
			return this.fileOpenCsv.getName().compareTo(dataSetOpenCsv.fileOpenCsv.getName());
		}

	}

}
