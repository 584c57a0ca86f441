/*
 * Extracts one representative point per power-line span from 3D point files and saves the results.
 * Range CSVs supply each span's start and end (Y before X), plus a width, length and cull
 * interval. A rectangle centred on the span's midpoint is built and triangulated. Points inside it
 * are projected onto the span and sorted by squared distance from the start; the lowest point, or
 * the one nearest the midpoint, is then kept. Control runs process00 → process01 → process02 →
 * process03 → process04 (per range file) → process05 (per row) → process06 (per point file). A
 * dialog or batch call must create the shared dialog first, because every step reads its settings
 * from it.
 */
package ixdefen.main.csv;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.csv.CSVData;
import ixdefen.file.csv.CSVFileUtil;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * Menu action whose dialog settings drive the extraction; results go to the report log, the
 * measure and confirm CheckInfo lists, and optional CSV and DXF output folders.
 */
public class CSVToPowerLineCsv2Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;
	/**
	 * Menu title, reused as the dialog title and as the caption or prefix of warnings.
	 */
	private static final String MENU_NAME = "\u9001\u96FB\u7DDA\u30C7\u30FC\u30BF\u53D6\u308A\u51FA\u30572";
	/**
	 * Number of decimals for every coordinate written to the output CSV.
	 */
	private static final int DECIMAL_PLACE_3 = 3;

	/**
	 * Created lazily by processDialog or processDialogForBatch and reused afterwards; process03
	 * and later read every path, format and column setting from it, so it must exist before
	 * process00 runs.
	 */
	private CSVToPowerLineCsv2Dialog csvToPowerLineCsv2Dialog = null;

	public CSVToPowerLineCsv2Action(boolean hasLicense,
			AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	/**
	 * ライセンスを判定あるいは、ライセンスデータにより使用の可否を制御する
	 * Judge license or control usage availability by license data
	 */
	private void processCheckLicense() {
		// Either check can grant the license, but neither ever revokes it, so a license granted
		// earlier stays granted.
		if (OptOpt.optionAerotech()) {
			hasLicense = true;
		}
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	@Override
	public boolean processDialog() {
		processCheckLicense();
		// Without a license the user is only warned; the dialog still opens and processing still
		// goes ahead.
		if (!hasLicense) {
			appMediator
					.showWarningDialog(
							MENU_NAME,
							"\u30E9\u30A4\u30BB\u30F3\u30B9"
									+ "\u304C\u8A2D\u5B9A\u3055\u308C"
									+ "\u3066\u3044\u306A\u3044\u306E"
									+ "\u3067\u3001\u4E00\u90E8\u306E"
									+ "\u30C7\u30FC\u30BF\u3092\u6539"
									+ "\u5909\u3057\u307E\u3059");
		}
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, sized and centred only once; later calls just re-initialize it, so
		// earlier field values can carry over.
		if (csvToPowerLineCsv2Dialog == null) {
			csvToPowerLineCsv2Dialog = new CSVToPowerLineCsv2Dialog(MENU_NAME,
					className, null, appMediator);
			csvToPowerLineCsv2Dialog.initialize();
			csvToPowerLineCsv2Dialog.pack();
			csvToPowerLineCsv2Dialog.setLocationToCenter(landFrame);
		} else {
			csvToPowerLineCsv2Dialog.initialize();
		}
		csvToPowerLineCsv2Dialog.setVisible(true);
		// Returns the dialog's OK state; a cancelled dialog yields false so the caller skips
		// processing.
		if (!csvToPowerLineCsv2Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * Batch counterpart of processDialog: it prepares the dialog from the given ini file but never
	 * shows it, so the settings come from the file alone.
	 */
	public void processDialogForBatch(File iniFile, Reportable report) {
		processCheckLicense();
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (csvToPowerLineCsv2Dialog == null) {
			csvToPowerLineCsv2Dialog = new CSVToPowerLineCsv2Dialog(MENU_NAME,
					className, iniFile, appMediator);
			csvToPowerLineCsv2Dialog.initialize();
			csvToPowerLineCsv2Dialog.pack();
			csvToPowerLineCsv2Dialog.setLocationToCenter(landFrame);
		} else {
			// On reuse the ini file is reloaded before initialize so the batch settings replace
			// whatever the previous run left behind.
			csvToPowerLineCsv2Dialog.updateIni(true, iniFile);
			csvToPowerLineCsv2Dialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo measureInfo, CheckInfo confirmInfo,
			Rect3d dataRect) {
		// Always reports success; failures inside the run surface only as warnings in the report.
		process01(measureInfo, confirmInfo, dataRect);
		return true;
	}

	public void process01(CheckInfo measureInfo, CheckInfo confirmInfo,
			Rect3d dataRect) {
		// Unlicensed runs get a warning but are not stopped.
		if (!hasLicense) {
			landReport
					.report(Reportable.WARNING,
							menuName
									+ " - "
									+ "\u30E9\u30A4\u30BB\u30F3\u30B9"
									+ "\u304C\u8A2D\u5B9A\u3055\u308C"
									+ "\u3066\u3044\u307E\u305B\u3093");
		}
		process02(measureInfo, confirmInfo, dataRect);
	}

	public void process02(CheckInfo measureInfo, CheckInfo confirmInfo,
			Rect3d dataRect) {
		process03(measureInfo, confirmInfo, dataRect);

	}

	public void process03(CheckInfo measureInfo, CheckInfo confirmInfo,
			Rect3d dataRect) {
		// Each of the three output folders is optional: an empty path leaves its File null and
		// that output is skipped. A non-empty path that does not exist aborts the whole run before
		// any input is read.
		String CSV0 = csvToPowerLineCsv2Dialog.getSaveCsv0();
		File file0 = null;
		if (CSV0 != null && CSV0.length() > 0) {
			file0 = new File(CSV0);
			if (!file0.exists()) {
				landReport.report(Reportable.WARNING,
						file0.getAbsolutePath()
								+ " CSV\u4FDD\u5B58\u30D5\u30A9\u30EB"
								+ "\u30C0\u304C\u3042\u308A\u307E"
								+ "\u305B\u3093");
				return;
			}
		}
		String CSV1 = csvToPowerLineCsv2Dialog.getSaveCsv1();
		File file1 = null;
		if (CSV1 != null && CSV1.length() > 0) {
			file1 = new File(CSV1);
			if (!file1.exists()) {
				landReport.report(Reportable.WARNING,
						file1.getAbsolutePath()
								+ " CSV\u4FDD\u5B58\u30D5\u30A9\u30EB"
								+ "\u30C0\u304C\u3042\u308A\u307E"
								+ "\u305B\u3093");
				return;
			}
		}
		String DXF = csvToPowerLineCsv2Dialog.getSaveDxf();
		File file2 = null;
		if (DXF != null && DXF.length() > 0) {
			file2 = new File(DXF);
			if (!file2.exists()) {
				landReport.report(Reportable.WARNING,
						file2.getAbsolutePath()
								+ " DXF\u4FDD\u5B58\u30D5\u30A9\u30EB"
								+ "\u30C0\u304C\u3042\u308A\u307E"
								+ "\u305B\u3093");
				return;
			}
		}
		// Null means no range file yielded a usable row; the warning has already been reported.
		DataSetCsv[] dataSetCsvArray = processOpenCsv0(measureInfo, confirmInfo);
		if (dataSetCsvArray == null) {
			return;
		}
		// Each range file is processed on its own, with a memory-status refresh and a
		// garbage-collection hint between files to bound peak memory.
		for (int i = 0; i < dataSetCsvArray.length; i++) {
			process04(dataSetCsvArray[i], file0, file1, file2, measureInfo,
					confirmInfo, dataRect);
			appMediator.updateMemoryStatus();
			System.gc();
		}
	}

	public void process04(DataSetCsv dataSetCsv, File csv0File, File csv1File,
			File dxfFile, CheckInfo measureInfo, CheckInfo confirmInfo,
			Rect3d dataRect) {
		// The loop below runs in two passes: first every row is registered for display and the
		// data rectangle is grown, then the extraction runs per row.
		DataSetRow[] dataSetRowArray0 = dataSetCsv.dataSetRow;
		// 計測情報の初期化
		int consecutive = 0;
		// The measure-info counter restarts at zero for every range file, so entry numbers start
		// at 1 again in each set.
		consecutiveChecked = consecutive;
		// 各App0dataSetRowについて実行（１）
		for (int i = 0; i < dataSetRowArray0.length; i++) {
			// Display anchor for the span entry is the 3D midpoint of start and end.
			Point3d point3d = new Point3d(
					(dataSetRowArray0[i].initX + dataSetRowArray0[i].termX) / 2,
					(dataSetRowArray0[i].initY + dataSetRowArray0[i].termY) / 2,
					(dataSetRowArray0[i].initZ + dataSetRowArray0[i].termZ) / 2);
			// 始点と終点を結ぶポリライン
			Polyline3d polyLine3d = new Polyline3d(2);
			polyLine3d.add(dataSetRowArray0[i].initX,
					dataSetRowArray0[i].initY, dataSetRowArray0[i].initZ);
			polyLine3d.add(dataSetRowArray0[i].termX,
					dataSetRowArray0[i].termY, dataSetRowArray0[i].termZ);
			// CheckInfoを追加
			consecutive = consecutiveChecked + 1;
			consecutiveChecked = consecutive;
			measureInfo.addInfo(consecutiveChecked,
					"\u9001\u96FB\u7DDA\u306E\u59CB\u70B9-\u7D42\u70B9 "
							+ dataSetRowArray0[i].stringName, polyLine3d,
					point3d, polyLine3d);
			// Both endpoints are added to the data rectangle, so the view covers every span even
			// if no points are found.
			dataRect.expand(dataSetRowArray0[i].initX,
					dataSetRowArray0[i].initY, dataSetRowArray0[i].initZ);
			dataRect.expand(dataSetRowArray0[i].termX,
					dataSetRowArray0[i].termY, dataSetRowArray0[i].termZ);
		}
		boolean success = true;
		for (int i = 0; i < dataSetRowArray0.length; i++) {
			// Progress text of the form "i / n name", e.g. "2 / 5 L1" while the second of five
			// rows runs.
			measureString0 = (i + 1)
					+ " / "
					+ dataSetRowArray0.length
					+ " "
					+ dataSetRowArray0[i].stringName;
			// The first row whose input check or read fails stops the loop, and nothing is saved
			// for this range file. A row with no points inside its range still counts as success
			// and only ends up in the error CSV.
			if (!process05(dataSetRowArray0[i], measureInfo, confirmInfo)) {
				success = false;
				break;
			}
		}
		if (success) {
			if (csv0File != null) {
				// The same set can be written up to three times: found points (true), rows without
				// a point (false), and a DXF of the found points.
				processSaveCsv(dataSetCsv, true, csv0File);
			}
			if (csv1File != null) {
				processSaveCsv(dataSetCsv, false, csv1File);
			}
			if (dxfFile != null) {
				processSaveDxf(dataSetCsv, dxfFile);
			}
			appMediator.showReportLastRow();
		}

	}

	public boolean process05(DataSetRow dataSetRow, CheckInfo measureInfo,
			CheckInfo confirmInfo) {
		// Collects every point inside this row's rectangle, with its squared distance from the
		// start; the large initial capacity avoids regrowing for dense point clouds.
		ArrayList pntDists1000 = new ArrayList(1000000);
		// Folder mode reads every matching file in the input folder; otherwise a single input file
		// is read.
		if (!csvToPowerLineCsv2Dialog.isFileOrFolderFile2()) {
			String folder = csvToPowerLineCsv2Dialog.getOpenCsv2();
			if (folder == null || folder.length() == 0) {
				landReport
						.report(Reportable.WARNING,
								"\u5165\u529B"
										+ "\u30D5\u30A9\u30EB"
										+ "\u30C0\u304C"
										+ "\u6307\u5B9A"
										+ "\u3055\u308C\u3066"
										+ "\u3044\u307E\u305B"
										+ "\u3093");
				return false;
			}
			File file = new File(folder);
			if (!file.exists()) {
				landReport.report(Reportable.WARNING,
						folder + " \u30D5\u30A9\u30EB"
								+ "\u30C0"
								+ "\u304C"
								+ "\u3042\u308A\u307E\u305B"
								+ "\u3093");
				return false;
			}
			if (!file.isDirectory()) {
				landReport.report(Reportable.WARNING,
						folder + " \u30D5\u30A9\u30EB"
								+ "\u30C0\u3067\u306F\u3042\u308A\u307E\u305B"
								+ "\u3093");
				return false;
			}
			File[] fileArray = file.listFiles();
			if (fileArray == null || fileArray.length == 0) {
				landReport.report(Reportable.WARNING,
						folder + " \u30D5\u30A9\u30EB"
								+ "\u30C0\u306B\u30D5\u30A1"
								+ "\u30A4\u30EB\u304C\u3042\u308A"
								+ "\u307E\u305B\u3093");
				return false;
			}
			// The extension defaults to csv; when several format flags are set, the last check
			// wins, so dat beats txt beats csv.
			String extension = "csv";
			if (csvToPowerLineCsv2Dialog.isFormatCsv()) {
				extension = "csv";
			}
			if (csvToPowerLineCsv2Dialog.isFormatTxt()) {
				extension = "txt";
			}
			if (csvToPowerLineCsv2Dialog.isFormatDat()) {
				extension = "dat";
			}
			ArrayList fileList = new ArrayList(fileArray.length);
			for (int i = 0; i < fileArray.length; i++) {
				if (StringUtil.isSameExtension(fileArray[i].getName(),
						extension)) {
					fileList.add(fileArray[i]);
				}
			}
			if (fileList.isEmpty()) {
				landReport
						.report(Reportable.WARNING,
								folder
										+ " \u30D5\u30A9\u30EB"
										+ "\u30C0\u306B"
										+ "\u306F"
										+ "\u62E1\u5F35"
										+ "\u5B50"
										+ extension
										+ "\u306E\u30D5"
										+ "\u30A1\u30A4"
										+ "\u30EB\u304C"
										+ "\u3042\u308A"
										+ "\u307E\u305B"
										+ "\u3093");
				return false;
			}
			Object[] fileListObject = fileList.toArray();
			File[] openCsv2Array = new File[fileListObject.length];
			System.arraycopy(fileListObject, 0, openCsv2Array, 0,
					fileListObject.length);
			for (int i = 0; i < openCsv2Array.length; i++) {
				// Files are read into the same list, so points from all files in the folder are
				// pooled for the one row.
				if (!process06(dataSetRow, openCsv2Array[i], pntDists1000)) {
					return false;
				}
			}
		} else {
			String file = csvToPowerLineCsv2Dialog.getOpenCsv2();
			if (file == null || file.length() == 0) {
				landReport
						.report(Reportable.WARNING,
								"\u5165\u529B"
										+ "\u30D5\u30A1"
										+ "\u30A4\u30EB"
										+ "\u304C"
										+ "\u6307\u5B9A"
										+ "\u3055\u308C"
										+ "\u3066\u3044"
										+ "\u307E\u305B"
										+ "\u3093");
				return false;
			}
			File openCsv2 = new File(file);
			if (!openCsv2.exists()) {
				landReport.report(
						Reportable.WARNING,
						file
								+ " \u30D5\u30A1"
								+ "\u30A4\u30EB"
								+ "\u304C\u3042\u308A"
								+ "\u307E\u305B"
								+ "\u3093");
				return false;
			}
			if (!openCsv2.isFile()) {
				landReport
						.report(Reportable.WARNING,
								file
										+ " \u306F\u30D5\u30A1"
										+ "\u30A4\u30EB"
										+ "\u3067\u306F\u3042\u308A"
										+ "\u307E\u305B\u3093");
				return false;
			}
			if (!process06(dataSetRow, openCsv2, pntDists1000)) {
				return false;
			}
		}
		// With no points inside the rectangle the row keeps a null result, which routes it to the
		// error CSV.
		if (!pntDists1000.isEmpty()) {
			// 始点を追加
			pntDists1000.add(new DataSetPnt(dataSetRow.initX, dataSetRow.initY,
					dataSetRow.initZ, 0));
			// 終点を追加
			double deltaX = dataSetRow.termX - dataSetRow.initX;
			double deltaY = dataSetRow.termY - dataSetRow.initY;
			double distance2 = deltaX * deltaX + deltaY * deltaY;
			// The end is tagged with the squared horizontal span length. After sorting, the start
			// (0) and end usually sit at the two ends of the array. For example, start (0,0) and
			// end (100,0) give end dist2 = 10000.
			pntDists1000.add(new DataSetPnt(dataSetRow.termX,
					dataSetRow.termY, dataSetRow.termZ, distance2));
			// 点一覧を並べ替え(APP0始点からの距離の２乗値が昇順となる)
			Object[] pntDistObject = pntDists1000.toArray();
			DataSetPnt[] pntDist = new DataSetPnt[pntDistObject.length];
			System.arraycopy(pntDistObject, 0, pntDist, 0, pntDistObject.length);
			// Sorting uses DataSetPnt.compareTo, ordering by squared distance along the span from
			// the start.
			Arrays.sort(pntDist);
			DataSetPnt solutionPntDist = processHalfwayPoint(pntDist,
					dataSetRow.cullInterval);
			dataSetRow.setDataSetPnt(solutionPntDist);
		}
		return true;
	}

	/**
	 * Reads one point file and appends each point inside the row's rectangle, with the squared
	 * distance of its perpendicular foot from the start. Returns false only when the file cannot
	 * be read.
	 */
	private boolean process06(DataSetRow dataSetRow, File openCsv2,
			ArrayList pntDists1000) {
		measureString1 = "\u30EA\u30FC\u30C9 " + openCsv2.getAbsolutePath();
		Point3s[] point3sArray = TXTReadPointUtil.readPointFile0(openCsv2,
				csvToPowerLineCsv2Dialog.getColumnIndexMathX(),
				csvToPowerLineCsv2Dialog.getColumnIndexMathY(),
				csvToPowerLineCsv2Dialog.getColumnIndexMathZ(), true, 0.0,
				csvToPowerLineCsv2Dialog.hasHeader() ? 1 : 0, this, landReport);
		if (point3sArray == null) {
			return false;
		}
		for (int i = 0; i < point3sArray.length; i++) {
			// 四角形内に含まれる
			if (dataSetRow.triPointTile.isInTriangle(point3sArray[i].x,
					point3sArray[i].y)) {
				// 直線に対する垂線
				if (!Geom2d.getFootLine(point3sArray[i].x, point3sArray[i].y,
						dataSetRow.initX, dataSetRow.initY, dataSetRow.termX,
						dataSetRow.termY)) {
					Chk.wrt("CSVToPowerLineCsv2Action::process06 fail get foot");
				}
				// 垂線の足を反映
				else {
					// The foot of the perpendicular is read from Geom2d's static fields straight
					// after getFootLine, so no other Geom2d call may come in between.
					double footLineX = Geom2d.intersectionX;
					double footLineY = Geom2d.intersectionY;
					// APP0始点からの垂線位置までの距離を算出
					double deltaX = footLineX - dataSetRow.initX;
					double deltaY = footLineY - dataSetRow.initY;
					// For example, start (0,0), end (100,0) and point (30,4) give foot (30,0) and
					// dist2 = 900.
					double distance2 = deltaX * deltaX + deltaY * deltaY;
					pntDists1000.add(new DataSetPnt(point3sArray[i].x,
							point3sArray[i].y, point3sArray[i].z, distance2));
				}
			}
		}
		return true;
	}

	/**
	 * 点一覧から送電線の中間位置の点を求める.
	 * 間引き間隔が0の場合は始点・終点を除いた最も低い点、
	 * それ以外は始点・終点の中点に水平距離が最も近い点を返す。
	 *
	 * @param pntDist
	 *            APP0始点からの距離の２乗値が昇順となっている点一覧
	 * @param cullInterval
	 *            間引き間隔
	 * @return 求めた点、見つからない場合はnull
	 */
	private DataSetPnt processHalfwayPoint(DataSetPnt[] pntDist,
			double cullInterval) {
		// Indices 1 to length-2 skip the first and last sorted entries, the start and end in the
		// usual case. With at least one collected point there are three or more entries, so the
		// range is never empty.
		int index1 = 1; // 始点を除外
		// 終点を除外
		int index2 = pntDist.length - 2;
		DataSetPnt solutionPntDist = null;
		// Example with start (0,0), end (100,0) and points (40,2,z8), (55,-1,z6), (70,0,z9): with
		// interval 0 the lowest Z wins, giving (55,-1). Otherwise the midpoint is (50,0), the
		// squared distances are 104, 26 and 400, and (55,-1) wins again.
		if (cullInterval == 0) {
			int minIndex = -1;
			double minZ = Double.MAX_VALUE;
			for (int i = index1; i <= index2; i++) {
				// Strict less-than keeps the earliest index on ties, i.e. the candidate nearer the
				// start.
				if (pntDist[i].coordZ < minZ) {
					minIndex = i;
					minZ = pntDist[i].coordZ;
				}
			}
			if (minIndex >= 0) {
				solutionPntDist = pntDist[minIndex];
			}
		} else {
			// The midpoint is taken from the first and last sorted entries rather than from the
			// row fields directly.
			double averageX = (pntDist[0].coordX + pntDist[pntDist.length - 1].coordX) / 2.0;
			double averageY = (pntDist[0].coordY + pntDist[pntDist.length - 1].coordY) / 2.0;
			int minIndex = -1;
			double minDist2 = Double.MAX_VALUE;
			for (int i = index1; i <= index2; i++) {
				double deltaX = pntDist[i].coordX - averageX;
				double deltaY = pntDist[i].coordY - averageY;
				double dist2 = deltaX * deltaX + deltaY * deltaY;
				if (dist2 < minDist2) {
					minIndex = i;
					minDist2 = dist2;
				}
			}
			if (minIndex >= 0) {
				solutionPntDist = pntDist[minIndex];
			}
		}
		// Null is only logged here; the caller stores it, which routes the row to the error
		// output.
		if (solutionPntDist == null) {
			ErrorLog.println("CSVToPowerLineCsv2Action::processHalfwayPoint"
					+ "\u3000fail for cullInterval = " + cullInterval);
		}
		return solutionPntDist;
	}

	/**
	 * 抽出結果をCSVファイルに保存する
	 *
	 * @param dataSetCsv
	 */
	private void processSaveCsv(DataSetCsv dataSetCsv, boolean pntSolution,
			File csvFolder) {
		// True selects rows that have a found point, false selects rows without one; null means
		// that group is empty and no file is written.
		DataSetRow[] dataSetRowArray = dataSetCsv.getDataSetRow(pntSolution);
		if (dataSetRowArray == null) {
			return;
		}
		String nameOnly = dataSetCsv.getBodyName();
		String name = null;
		// The output name is the range file's body name plus a suffix that depends on the group,
		// so both groups can share a folder.
		if (pntSolution) {
			name = nameOnly + "_\u62BD\u51FA\u70B9";
		} else {
			name = nameOnly + "_\u30A8\u30E9\u30FC";
		}
		File file = new File(csvFolder, name + ".csv");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream out = new PrintStream(bos);
			int counter = 0;
			for (int i = 0; i < dataSetRowArray.length; i++) {
				DataSetRow dataSetRow = dataSetRowArray[i];
				// Columns mirror the input order with Y before X: name, start Y/X/Z, found point
				// Y/X/Z, end Y/X/Z.
				String lineString = "" + dataSetRow.stringName;
				lineString += ",";
				lineString += Fmt.fmt(dataSetRow.initY, DECIMAL_PLACE_3);
				lineString += ",";
				lineString += Fmt.fmt(dataSetRow.initX, DECIMAL_PLACE_3);
				lineString += ",";
				lineString += Fmt.fmt(dataSetRow.initZ, DECIMAL_PLACE_3);
				if (pntSolution) {
					DataSetPnt dataSetPnt = dataSetRow.getDataSetPnt();
					lineString += ",";
					lineString += Fmt.fmt(dataSetPnt.coordY, DECIMAL_PLACE_3);
					lineString += ",";
					lineString += Fmt.fmt(dataSetPnt.coordX, DECIMAL_PLACE_3);
					lineString += ",";
					lineString += Fmt.fmt(dataSetPnt.coordZ, DECIMAL_PLACE_3);
				} else {
					lineString += ",";
					lineString += ",";
					lineString += ",";
				}
				lineString += ",";
				lineString += Fmt.fmt(dataSetRow.termY, DECIMAL_PLACE_3);
				lineString += ",";
				lineString += Fmt.fmt(dataSetRow.termX, DECIMAL_PLACE_3);
				lineString += ",";
				lineString += Fmt.fmt(dataSetRow.termZ, DECIMAL_PLACE_3);
				out.println(lineString);
				counter++;
			}
			out.close();
			// The save report shows the number of rows written, formatted with thousands
			// separators.
			landReport.reportSave(file, "\u884C\u6570="
					+ Fmt.insertComma(counter));
		} catch (FileNotFoundException e) {
			landReport
					.report(Reportable.WARNING,
							file.getAbsolutePath()
									+ "\u3092\u4FDD\u5B58"
									+ "\u306E\u305F\u3081"
									+ "\u958B\u304F\u3053"
									+ "\u3068\u304C\u3067"
									+ "\u304D\u307E\u305B"
									+ "\u3093");
		} catch (IOException e) {
			landReport
					.report(Reportable.WARNING,
							file.getAbsolutePath()
									+ "\u4FDD\u5B58"
									+ "\u3067\u30A8\u30E9"
									+ "\u30FC\u304C\u767A"
									+ "\u751F\u3057\u307E"
									+ "\u3057\u305F");
		}
	}

	/**
	 * 抽出結果をDXFファイルに保存する
	 *
	 * @param dataSetCsv
	 */
	private void processSaveDxf(DataSetCsv dataSetCsv, File dxfFolder) {
		// Only rows with a found point are drawn; with none, no DXF is written.
		DataSetRow[] dataSetRowArray = dataSetCsv.getDataSetRow(true);
		if (dataSetRowArray == null) {
			return;
		}
		String nameOnly = dataSetCsv.getBodyName();
		String name = nameOnly + "_\u62BD\u51FA\u70B9";
		new File(dxfFolder, name + ".dxf");
		Rect3d rect3d = null;
		File dxfFile = new File(dxfFolder, name + ".dxf");
		// The data rectangle starts null; updateDataRect below derives it from the added entities
		// before writing.
		DXFData dxfData = new DXFData(rect3d, dxfFile.getName(),
				dxfFile.getAbsolutePath());
		String layerName = csvToPowerLineCsv2Dialog.getSaveDxfLayerName();
		int colorNo = csvToPowerLineCsv2Dialog
				.getSaveDxfColorNumber(landReport);
		// The layer name and colour come from the dialog; the layer is added only if it is not
		// already present.
		if (!dxfData.hasDxfLayer(layerName)) {
			dxfData.addLayer(layerName, colorNo, 0);
		}
		int counter = 0;
		for (int i = 0; i < dataSetRowArray.length; i++) {
			DataSetRow dataSetRow = dataSetRowArray[i];
			// Each span becomes one three-vertex polyline, start to found point to end, on the
			// chosen layer.
			Polyline3d polyLine3d = new Polyline3d(3);
			polyLine3d.add(dataSetRow.initX, dataSetRow.initY,
					dataSetRow.initZ);
			DataSetPnt dataSetPnt = dataSetRow.getDataSetPnt();
			polyLine3d.add(dataSetPnt.coordX, dataSetPnt.coordY,
					dataSetPnt.coordZ);
			polyLine3d.add(dataSetRow.termX, dataSetRow.termY, dataSetRow.termZ);
			dxfData.addPolygon(polyLine3d, layerName);
			counter++;
		}
		// Nothing is written when no entity was added; the save report appears only when
		// writeToFile reports success.
		if (dxfData.hasEntity()) {
			dxfData.updateDataRect();
			ArrayList[][] dataList = null;
			boolean licenseOK = !hasLicense;
			if (dxfData.writeToFile(dxfData.getFullName(), dataList, licenseOK,
					landReport)) {
				landReport.reportSave(dxfFile, "\u30DD\u30EA\u30E9\u30A4"
						+ "\u30F3\u6570=" + Fmt.insertComma(counter));
			}
		}
	}

	/**
	 * 範囲指定CSVファイル（またはフォルダ内のCSVファイル）を読み込む
	 */
	private DataSetCsv[] processOpenCsv0(CheckInfo measureInfo,
			CheckInfo confirmInfo) {
		// In single-file mode one set is returned for that file. In folder mode one set is
		// returned per listed CSV that yields at least one valid row, and files without one are
		// silently dropped.
		String givingCsvFile = csvToPowerLineCsv2Dialog.getOpenCsv1();
		if (givingCsvFile == null || givingCsvFile.length() == 0) {
			landReport
					.report(Reportable.WARNING,
							"\u96FB"
									+ "\u7DDA\u62BD"
									+ "\u51FA\u7BC4"
									+ "\u56F2\u6307"
									+ "\u5B9A"
									+ "CSV\u30D5"
									+ "\u30A1\u30A4"
									+ "\u30EB\u304C"
									+ "\u6307\u5B9A"
									+ "\u3055\u308C"
									+ "\u3066\u3044"
									+ "\u307E\u305B"
									+ "\u3093");
			return null;
		}
		if (csvToPowerLineCsv2Dialog.isFileOrFolderFile1()) {
			File csvFile = new File(givingCsvFile);
			if (!csvFile.exists()) {
				landReport.report(
						Reportable.WARNING,
						"\u96FB"
								+ "\u7DDA\u62BD"
								+ "\u51FA\u7BC4"
								+ "\u56F2\u6307"
								+ "\u5B9A"
								+ "CSV\u30D5"
								+ "\u30A1\u30A4"
								+ "\u30EB\u300C" + csvFile.getAbsolutePath()
								+ "\u300D\u304C"
								+ "\u3042\u308A"
								+ "\u307E\u305B"
								+ "\u3093");
				return null;
			}
			DataSetRow[] dataRowArray = processOpenCsv1(csvFile, measureInfo,
					confirmInfo);
			if (dataRowArray != null) {
				DataSetCsv[] dataSetArray = new DataSetCsv[1];
				dataSetArray[0] = new DataSetCsv(csvFile, dataRowArray);
				return dataSetArray;
			}
			landReport
					.report(Reportable.WARNING,
							csvFile.getAbsolutePath()
									+ " CSV\u30D5\u30A1\u30A4\u30EB\u304B"
									+ "\u3089\u3001\u96FB\u7DDA\u62BD"
									+ "\u51FA\u7BC4\u56F2\u6307\u5B9A\u306E"
									+ "\u60C5\u5831\u304C\u5F97\u3089\u308C"
									+ "\u307E\u305B\u3093");
			return null;
		}
		File folder = new File(givingCsvFile);
		if (!folder.exists()) {
			landReport
					.report(Reportable.WARNING,
							folder
									+ " \u30D5\u30A9\u30EB"
									+ "\u30C0\u304C\u3042\u308A"
									+ "\u307E\u305B"
									+ "\u3093");
			return null;
		}
		if (!folder.isDirectory()) {
			landReport
					.report(Reportable.WARNING,
							folder
									+ " \u30D5\u30A9\u30EB"
									+ "\u30C0\u3067\u306F\u3042\u308A"
									+ "\u307E\u305B\u3093");
			return null;
		}
		// Null from the listing means it has already reported its own problem.
		File[] availableCsvFileArray = CSVFileUtil.listupCsvFiles(folder,
				landReport);
		if (availableCsvFileArray == null) {
			return null;
		}
		ArrayList dataSetList = new ArrayList();
		for (int i = 0; i < availableCsvFileArray.length; i++) {
			DataSetRow[] dataRowArray = processOpenCsv1(
					availableCsvFileArray[i], measureInfo, confirmInfo);
			if (dataRowArray != null) {
				dataSetList.add(new DataSetCsv(availableCsvFileArray[i],
						dataRowArray));
			}
		}
		if (dataSetList.isEmpty()) {
			landReport
					.report(Reportable.WARNING,
							folder.getAbsolutePath()
									+ " \u30D5\u30A9\u30EB"
									+ "\u30C0\u306ECSV"
									+ "\u30D5\u30A1\u30A4"
									+ "\u30EB\u304B\u3089"
									+ "\u3001\u96FB"
									+ "\u7DDA\u62BD\u51FA"
									+ "\u7BC4\u56F2\u6307"
									+ "\u5B9A\u306E"
									+ "\u60C5\u5831\u304C"
									+ "\u5F97\u3089\u308C"
									+ "\u307E\u305B\u3093");
			return null;
		}
		Object[] dataSetObjectArray = dataSetList.toArray();
		DataSetCsv[] dataSetCsvArray = new DataSetCsv[dataSetObjectArray.length];
		System.arraycopy(dataSetObjectArray, 0, dataSetCsvArray, 0,
				dataSetObjectArray.length);
		return dataSetCsvArray;
	}

	/**
	 * Parses one range CSV into rows. Columns are: 0 name, 1-3 start Y/X/Z, 4-6 end Y/X/Z, 7 width
	 * (default 1.0), 8 length (default half the horizontal span), 9 cull interval (default 0).
	 * Rows with an empty name are skipped.
	 */
	private DataSetRow[] processOpenCsv1(File openCsv1, CheckInfo measureInfo,
			CheckInfo confirmInfo) {
		CSVData csvData = CSVData.readCsvFile(openCsv1, landReport);
		if (csvData == null) {
			return null;
		}
		int rowCount = csvData.getRowCount();
		// A file with no data rows is rejected with a warning giving its row count.
		if (rowCount < 1) {
			landReport.report(Reportable.WARNING,
					openCsv1.getAbsolutePath() + "\u306F" + rowCount
							+ "\u884C"
							+ "\u3057\u304B\u3042\u308A\u307E\u305B"
							+ "\u3093");
			return null;
		}
		int consecutive = 0;
		// The shared counter is also reset in process04 before rows are numbered, so this reset
		// does not affect the numbering there.
		consecutiveChecked = consecutive;
		ArrayList dataSetRowList = new ArrayList(rowCount);
		for (int i = 0; i < rowCount; i++) {
			String[] lineArray = csvData.getString(i);
			if (lineArray[0] == null || lineArray[0].length() == 0) {
				continue;
			}
			DataSetRow dataSetRow = new DataSetRow(openCsv1, lineArray[0]);
			// The file stores Y before X; both are swapped into X/Y fields here and swapped back
			// when saving.
			dataSetRow.initY = StringUtil.parseDouble(lineArray[1]);
			dataSetRow.initX = StringUtil.parseDouble(lineArray[2]);
			dataSetRow.initZ = StringUtil.parseDouble(lineArray[3]);
			dataSetRow.termY = StringUtil.parseDouble(lineArray[4]);
			dataSetRow.termX = StringUtil.parseDouble(lineArray[5]);
			dataSetRow.termZ = StringUtil.parseDouble(lineArray[6]);
			final int INDEX7 = 7;
			if (lineArray.length > INDEX7 && lineArray[INDEX7] != null
					&& lineArray[INDEX7].length() != 0) {
				dataSetRow.width = StringUtil.parseDouble(lineArray[INDEX7]);
			} else {
				dataSetRow.width = 1.0;
			}
			final int INDEX8 = 8;
			if (lineArray.length > INDEX8 && lineArray[INDEX8] != null
					&& lineArray[INDEX8].length() != 0) {
				dataSetRow.length = StringUtil.parseDouble(lineArray[INDEX8]);
				// A zero or negative length falls back to half the horizontal span. For example,
				// start (0,0) and end (60,80) span 100, giving length 50, a rectangle covering the
				// middle half of the span.
				if (dataSetRow.length <= 0) {
					double deltaX = dataSetRow.termX - dataSetRow.initX;
					double deltaY = dataSetRow.termY - dataSetRow.initY;
					dataSetRow.length = Math.sqrt(deltaX * deltaX + deltaY
							* deltaY) / 2;
				}
			} else {
				double deltaX = dataSetRow.termX - dataSetRow.initX;
				double deltaY = dataSetRow.termY - dataSetRow.initY;
				dataSetRow.length = Math.sqrt(deltaX * deltaX + deltaY
						* deltaY) / 2;
			}
			final int INDEX9 = 9;
			if (lineArray.length > INDEX9 && lineArray[INDEX9] != null
					&& lineArray[INDEX9].length() != 0) {
				dataSetRow.cullInterval = StringUtil
						.parseDouble(lineArray[INDEX9]);
			} else {
				dataSetRow.cullInterval = 0;
			}
			// A row is kept only if its extraction rectangle could be built; failed rows are
			// logged inside initialize.
			if (dataSetRow.initialize(measureInfo, confirmInfo)) {
				dataSetRowList.add(dataSetRow);
			}
		}
		if (dataSetRowList.isEmpty()) {
			landReport.report(
					Reportable.WARNING,
					openCsv1.getAbsolutePath()
							+ "\u306B\u306F\u6709\u52B9\u306A\u884C"
							+ "\u304C\u3042"
							+ "\u308A\u307E"
							+ "\u305B\u3093");
			return null;
		}
		Object[] dataSetRowObjectArray = dataSetRowList.toArray();
		DataSetRow[] dataSetRowArray = new DataSetRow[dataSetRowObjectArray.length];
		System.arraycopy(dataSetRowObjectArray, 0, dataSetRowArray, 0,
				dataSetRowObjectArray.length);
		// Echoes each kept row's name, width, length and cull interval to the report, numbered
		// from 1.
		landReport.report(Reportable.REPORT, openCsv1.getName()
				+ "\u8A2D\u5B9A\u5185\u5BB9");
		for (int i = 0; i < dataSetRowArray.length; i++) {
			landReport.report(Reportable.REPORT, "  " + (i + 1)
					+ " \u7BC4\u56F2\u540D=\u300C"
					+ dataSetRowArray[i].stringName + "\u300D"
					+ " \u7BC4\u56F2\u5E45=\u300C" + dataSetRowArray[i].width
					+ "\u300D" + " \u7BC4\u56F2\u9577\u3055=\u300C"
					+ dataSetRowArray[i].length + "\u300D"
					+ " \u9593\u5F15\u304D\u9593\u9694=\u300C"
					+ dataSetRowArray[i].cullInterval + "\u300D");
		}
		return dataSetRowArray;
	}

	/**
	 * APP0の１行
	 *
	 */
	private class DataSetRow {

		/** open csv file */
		final File fileOpenCsv;
		/** name of target */
		String stringName;
		/** initial coordinate x [m] */
		double initX;
		/** initial coordinate y [m] */
		double initY;
		/** initial coordinate z [m] */
		double initZ;
		/** terminal coordinate x [m] */
		double termX;
		/** terminal coordinate y [m] */
		double termY;
		/** terminal coordinate z [m] */
		double termZ;
		/** width [m] */
		double width;
		/** length [m] */
		double length;
		/** grid interval of resample [m] */
		double cullInterval;
		/** extracting range */
		TriPointTile triPointTile;

		/**
		 * Stays null until a point is found; DataSetCsv.getDataSetRow uses this to split rows into
		 * found and error groups.
		 */
		private DataSetPnt dataSetPnt = null;

		/** Constructs DataSetRow */
		DataSetRow(final File fileOpenCsv, final String stringName) {
			this.fileOpenCsv = fileOpenCsv;
			this.stringName = stringName;
		}

		/**
		 * Initializes DataSetRow
		 */
		boolean initialize(CheckInfo measureInfo, CheckInfo confirmInfo) {
			// 始点から終点への水平単位ベクトルを求める
			double deltaX = termX - initX;
			double deltaY = termY - initY;
			double deltaZ = termZ - initZ;
			double deltaDy = Math.sqrt(deltaX * deltaX + deltaY * deltaY); // 水平距離
			double unitX = deltaX / deltaDy; // 水平長さが1となるよう正規化
			double unitY = deltaY / deltaDy;
			// Z is scaled by the horizontal length too, so pos0 and pos2 follow the span's slope;
			// for example a 10 m rise over 100 m gives unitZ 0.1.
			double unitZ = deltaZ / deltaDy;
			double delta = length / 2; // 範囲長さの1/2
			// pos0を算出
			double pos0X = (initX + termX) / 2 - unitX * delta;
			double pos0Y = (initY + termY) / 2 - unitY * delta;
			double pos0Z = (initZ + termZ) / 2 - unitZ * delta;
			// pos2を算出
			double pos2X = (initX + termX) / 2 + unitX * delta;
			double pos2Y = (initY + termY) / 2 + unitY * delta;
			double pos2Z = (initZ + termZ) / 2 + unitZ * delta;
			// Corners 0 and 1 come from one side and 3 and 2 from the other, so the order 0-1-2-3
			// runs around the rectangle without crossing.
			Point3d[] trianglePointArray = new Point3d[4];
			// pos0X, pos0Y, pos0Zから見て左
			if (Geom2d.getParallelSegment(pos0X, pos0Y, pos2X, pos2Y, true,
					width / 2)) {
				// 四角形の点0
				trianglePointArray[0] = new Point3d(Geom2d.parallelX0,
						Geom2d.parallelY0, pos0Z);
				// 四角形の点1
				trianglePointArray[1] = new Point3d(Geom2d.parallelX1,
						Geom2d.parallelY1, pos2Z);

				// pos0から見て右
				if (Geom2d.getParallelSegment(pos0X, pos0Y, pos2X, pos2Y, false,
						width / 2)) {
					// 四角形の点3
					trianglePointArray[3] = new Point3d(Geom2d.parallelX0,
							Geom2d.parallelY0, pos0Z);
					// 四角形の点2
					trianglePointArray[2] = new Point3d(Geom2d.parallelX1,
							Geom2d.parallelY1, pos2Z);
					triPointTile = TINUtil.createPointTIN(trianglePointArray,
							appMediator.getLandFrame());
					// Display registration is skipped when measureInfo is null; the tile is built
					// either way.
					if (measureInfo != null) {
						Polyline3d polyLine3d = new Polyline3d(5);
						polyLine3d.add(trianglePointArray[0].x,
								trianglePointArray[0].y,
								trianglePointArray[0].z);
						polyLine3d.add(trianglePointArray[1].x,
								trianglePointArray[1].y,
								trianglePointArray[1].z);
						polyLine3d.add(trianglePointArray[2].x,
								trianglePointArray[2].y,
								trianglePointArray[2].z);
						polyLine3d.add(trianglePointArray[3].x,
								trianglePointArray[3].y,
								trianglePointArray[3].z);
						polyLine3d.add(trianglePointArray[0].x,
								trianglePointArray[0].y,
								trianglePointArray[0].z);

						// Display anchor is the average of the four corners.
						Point3d point3d = new Point3d(
								(trianglePointArray[0].x
										+ trianglePointArray[1].x
										+ trianglePointArray[2].x + trianglePointArray[3].x) / 4,
								(trianglePointArray[0].y
										+ trianglePointArray[1].y
										+ trianglePointArray[2].y + trianglePointArray[3].y) / 4,
								(trianglePointArray[0].z
										+ trianglePointArray[1].z
										+ trianglePointArray[2].z + trianglePointArray[3].z) / 4);
						double deltaDeltaX = pos2X - pos0X;
						double deltaDeltaY = pos2Y - pos0Y;
						double deltaHDistance = Math
								.sqrt(deltaDeltaX * deltaDeltaX + deltaDeltaY
										* deltaDeltaY);
						// The confirm counter is not reset in this document, so confirm entries
						// keep numbering across range files within a session.
						consecutiveConfirm++;
						confirmInfo.addInfo(
								consecutiveConfirm,
								"\u53C2\u7167\u3059\u308B\u70B9\u306E"
										+ "\u7BC4\u56F2 "
										+ stringName
										+ " \u6C34\u5E73\u8DDD\u96E2="
										+ Fmt.fmt(deltaHDistance), polyLine3d,
								point3d, polyLine3d);
					}
					return true;
				}
				// pos0から見て右でエラーがある
				ErrorLog.println("CSVToPowerLineCsv2Action"
						+ "::dataSetRow::initialize fail");
				return false;
			}
			// pos0X, pos0Y, pos0Zから見て左でエラーがある
			ErrorLog.println("CSVToPowerLineCsv2Action"
					+ "::dataSetRow::initialize fail");
			return false;
		}

		/**
		 * Sets DataSetPnt
		 *
		 * @param dataSetPnt
		 */
		void setDataSetPnt(final DataSetPnt dataSetPnt) {
			this.dataSetPnt = dataSetPnt;
		}

		/**
		 * Returns DataSetPnt
		 *
		 * @return DataSetPnt
		 */
		DataSetPnt getDataSetPnt() {
			return dataSetPnt;
		}

	}

	/**
	 * DataSetPntは具体的な点を表す。<br>
	 * 座標値とAPP0始点からの距離の２乗値を保有
	 */
	private class DataSetPnt implements Comparable {
		/** coordinate x [m] */
		double coordX;
		/** coordinate y [m] */
		double coordY;
		/** coordinate z [m] */
		double coordZ;
		/** [m^2] */
		double dist2;

		DataSetPnt(double coordX, double coordY, double coordZ, double dist2) {
			this.coordX = coordX;
			this.coordY = coordY;
			this.coordZ = coordZ;
			this.dist2 = dist2;
		}

		@Override
		public int compareTo(Object target) {
			DataSetPnt pd = (DataSetPnt) target;
			if (dist2 < pd.dist2) {
				return -1;
			}
			if (dist2 > pd.dist2) {
				return 1;
			}
			return 0;
		}
	}

	/**
	 * Groups the rows parsed from one range CSV with that file, whose body name prefixes the
	 * output file names.
	 */
	private class DataSetCsv {

		/** open csv file */
		final File fileOpenCsv;

		final DataSetRow[] dataSetRow;

		DataSetCsv(final File fileOpenCsv, final DataSetRow[] dataSetRow) {
			this.fileOpenCsv = fileOpenCsv;
			this.dataSetRow = dataSetRow;
		}

		String getBodyName() {
			String nameOnly = StringUtil.getBodyName(fileOpenCsv.getName());
			return nameOnly;
		}

		/**
		 * Splits rows by whether a point was found: true returns those with a point, false those
		 * without. Returns null for an empty group so callers can skip writing.
		 */
		DataSetRow[] getDataSetRow(boolean pntSolution) {
			ArrayList dataSetRowList = new ArrayList(dataSetRow.length);
			for (int i = 0; i < dataSetRow.length; i++) {
				if (dataSetRow[i].getDataSetPnt() != null) {
					if (pntSolution) {
						dataSetRowList.add(dataSetRow[i]);
					}
				} else {
					if (!pntSolution) {
						dataSetRowList.add(dataSetRow[i]);
					}
				}
			}
			if (dataSetRowList.isEmpty()) {
				return null;
			}
			Object[] dataSetRowObjectArray = dataSetRowList.toArray();
			DataSetRow[] solutionRowArray = new DataSetRow[dataSetRowObjectArray.length];
			System.arraycopy(dataSetRowObjectArray, 0, solutionRowArray, 0,
					dataSetRowObjectArray.length);
			return solutionRowArray;
		}
	}

}
