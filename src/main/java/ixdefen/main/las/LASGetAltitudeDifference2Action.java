/*
 * Matches LAS ground points to each SIM reference point, averages the elevations found within a
 * search radius, and compares those averages between every pair of LAS files, each file being
 * treated as a course. processDialog or processDialogForBatch prepares the dialog. process00 then
 * runs a fixed chain: read the options, resolve the LAS files, load the SIM points into DataSetSim
 * entries, stream each LAS file through LASReader, and finally write the results. During reading,
 * the reader calls back into processLasPoint, which hands every point to every DataSetSim; the
 * current file's body name and bounding box live in shared fields that are set per file and
 * cleared afterwards. Without a license, each per-file bucket keeps at most 10 points.
 */
package ixdefen.main.las;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLayerUtil;
import ixdefen.file.las.LASContainer;
import ixdefen.file.las.LASFileFilter;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASReader;
import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMPoint;
import ixdefen.file.sim.SIMReadUtil;
import ixdefen.geometry.Circle2d;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileFileUtil;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

// 基準点(SIM)の周囲にあるLAS点の平均標高をコース間で比較する
public class LASGetAltitudeDifference2Action extends WelraTroAction implements LASContainer {
	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME_1 = "様式8 コース間検証精度管理表";

	// ライセンスがない時は10点のみ出力する
	private static final int MAX_LAS_POINT_SIZE_10_WITHOUT_LICENSE = 10;

	// 出力する精度
	private static final int DECIMAL_PLACE_3 = 3;

	// 基準点のSIMの影響として円検索する
	private boolean isSearchCircle;

	// 基準点のSIMの影響として円柱検索する
	private boolean isSearchCylinder;

	// 円柱の高さ
	private double cylinderHeight = 0f;

	/**
	 * One entry per SIM point. It is set only while process04 reads the LAS files so that the
	 * processLasPoint callback can reach the entries; it is null at other times.
	 */
	private DataSetSim[] dataSetSims;

	/**
	 * Bounding box of the LAS file being read. It is recreated for each file and set to null
	 * afterwards, so callbacks outside a read leave it untouched.
	 */
	private Rect3d rect3d;

	/**
	 * Name without extension of the LAS file being read. It is the key under which each DataSetSim
	 * stores that file's points, so two files with the same body name would share one bucket.
	 */
	private String bodyNameLas;

	/**
	 * Created on first use and then reused, so later runs only reinitialize it and keep its size
	 * and position.
	 */
	private LASGetAltitudeDifference2Dialog lasGetAltitudeDifference2Dialog;;

	public LASGetAltitudeDifference2Action(String s, boolean flag, AppMediator ui0) {
		super(s, flag, ui0);
	}

	/**
	 * Either check can set hasLicense to true, but nothing here sets it back to false, so an
	 * earlier true value persists.
	 */
	private void processCheckLicense() {
		{
			// ライセンスが有りの場合
			if (OptOpt.option_daifuku_consultant_co_jp_20230612()) {
				hasLicense = true;
			}
			if (AppOpt.isLicenseOK()) {
				hasLicense = true;
			}
		}
	}

	@Override
	public boolean processDialog() {
		// Without a license the user must confirm running with the 10-point cap; cancelling
		// returns false and nothing is processed.
		processCheckLicense();
		// ライセンス設定がない場合
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(menuName, "ライセンスが設定されていないので、参照するLASのポイント数を制限します")) {
				return false;
			}
		}

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// 2回目以降は既存のダイアログを初期化し直す
		{
			// Only the first call packs and centres the dialog; later calls just reload its
			// values, leaving the window where the user put it.
			if (lasGetAltitudeDifference2Dialog == null) {
				lasGetAltitudeDifference2Dialog = new LASGetAltitudeDifference2Dialog(menuName, className, null,
						appMediator);
				lasGetAltitudeDifference2Dialog.initialize();
				lasGetAltitudeDifference2Dialog.pack();
				lasGetAltitudeDifference2Dialog.setLocationToCenter(landFrame);
			} else {
				lasGetAltitudeDifference2Dialog.initialize();
			}
		}
		lasGetAltitudeDifference2Dialog.setVisible(true);
		// OKの場合
		if (!lasGetAltitudeDifference2Dialog.isOK()) {
			return false;
		}
		return true;

	}

	/**
	 * Prepares the dialog for batch use in the same way as processDialog, but it neither shows the
	 * dialog nor asks for license confirmation.
	 */
	public void processDialogForBatch(File file, Reportable report0) {
		processCheckLicense();
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// 2回目以降は既存のダイアログを初期化し直す
		{
			if (lasGetAltitudeDifference2Dialog == null) {
				lasGetAltitudeDifference2Dialog = new LASGetAltitudeDifference2Dialog(menuName, className, file,
						appMediator);
				lasGetAltitudeDifference2Dialog.initialize();
				lasGetAltitudeDifference2Dialog.pack();
				lasGetAltitudeDifference2Dialog.setLocationToCenter(landFrame);
			} else {
				// The reused dialog is given the file through updateIni before initialize, so that
				// initialize works from this file instead of the previous one.
				lasGetAltitudeDifference2Dialog.updateIni(true, file);
				lasGetAltitudeDifference2Dialog.initialize();
			}
		}
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo1, Rect3d cornersRect3d) {
		// Returns true whatever happens inside, including missing files or an empty SIM.
		process01(checkInfo, checkInfo1, cornersRect3d);
		return true;
	}

	/**
	 * The options must be copied into fields before process03 builds any DataSetSim, because its
	 * constructor reads cylinderHeight and its processLasPoint reads the two search flags.
	 */
	private void process01(CheckInfo checkInfo, CheckInfo checkInfo1, Rect3d corners) {
		// ライセンスチェック
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}
		isSearchCircle = lasGetAltitudeDifference2Dialog.isSearchCircle();
		// When the cylinder search is off, cylinderHeight becomes 0, which gives each DataSetSim a
		// flat cube; that cube is never consulted in this case because isSearchCylinder is false.
		isSearchCylinder = lasGetAltitudeDifference2Dialog.isSearchCylinder();
		// 円柱チェックが有りの場合
		cylinderHeight = isSearchCylinder ? lasGetAltitudeDifference2Dialog.getCylinderHeight() : 0;
		landReport.report(Reportable.REPORT, "基準点を中心とする円 = " + isSearchCircle);
		landReport.report(Reportable.REPORT, "基準点を中心とする円柱 = " + isSearchCylinder);
		{
			if (isSearchCylinder) {
				landReport.report(Reportable.REPORT, "基準点を中心とする円柱の高さ = " + cylinderHeight);
			}
		}
		{
			int lasPointCount = lasGetAltitudeDifference2Dialog.getLasPointCount();
			landReport.report(Reportable.REPORT,
					"LASのポインント数が" + lasPointCount + "点以上の場合、コース間検証精度管理表に挙げる");
		}
		{
			boolean isValue = lasGetAltitudeDifference2Dialog.isAppendPointCountRow();
			landReport.report(Reportable.REPORT, "コース間検証精度管理表(.csv)にLASのポイント数の列を付加する = " + isValue);
		}
		try {
			process02(checkInfo, checkInfo1, corners);
		} finally {
			// The finally block drops the references to the SIM data and the per-file state even
			// if writing throws, so nothing from this run lingers in the reused action.
			dataSetSims = null;
			rect3d = null;
			bodyNameLas = null;
		}
	}

	// 単数ファイルと複数ファイルに振り分けるね
	private void process02(CheckInfo checkInfo, CheckInfo checkInfo1, Rect3d corners) {
		// In file mode exactly one LAS file is used; in folder mode every file returned by
		// LASFileFilter is used. An empty path leaves lasFiles null.
		if (lasGetAltitudeDifference2Dialog.isFileOrFolderFile()) {
			File[] lasFiles = null;
			// ファイルの場合
			String lasFileString = lasGetAltitudeDifference2Dialog.getOpenLas();
			if (lasFileString != null && lasFileString.length() > 0) {
				// If the file is missing or is not a regular file, a warning dialog is shown and
				// the run stops before the SIM file is even read.
				File lasFile1 = new File(lasFileString);
				// チェック
				if (lasFile1.exists() == false) {
					String msg = "ファイル[" + lasFileString + "]がありません";
					appMediator.showWarningDialog(msg);
					return;
				}
				if (lasFile1.isFile() == false) {
					String msg = "ファイル[" + lasFileString + "]はファイルではありません";
					appMediator.showWarningDialog(msg);
					return;
				}
				landReport.report(Reportable.REPORT, "入力LASファイル " + lasFile1.getAbsolutePath());
				lasFiles = new File[1];
				lasFiles[0] = lasFile1;
			}
			// With lasFiles null the SIM is still loaded and drawn into checkInfo, but no pairs
			// exist, so no comparison output is written.
			process03(lasFiles, checkInfo, checkInfo1, corners);
		} else {
			File[] lasFiles = null;
			// フォルダの場合
			String lasFolderString = lasGetAltitudeDifference2Dialog.getOpenLas();
			if (lasFolderString != null && lasFolderString.length() > 0) {
				File lasFolder1 = new File(lasFolderString);
				// A null result ends the run here. An empty path instead falls through with
				// lasFiles null.
				lasFiles = LASFileFilter.listLasFiles(lasFolder1, landReport);
				if (lasFiles == null) {
					return;
				}
				landReport.report(Reportable.REPORT, "入力フォルダ= " + lasFolder1.getAbsolutePath());
			}
			process03(lasFiles, checkInfo, checkInfo1, corners);
		}
	}

	private void process03(File lasFiles[], CheckInfo checkInfo, CheckInfo checkInfo1, Rect3d corners) {
		// The order matters: buckets are filled by process04 and then read by processSaveFile0.
		// The local array keeps the buckets alive after process04 clears the field.
		DataSetSim dataSetSim[] = processOpenSim0(checkInfo);
		if (dataSetSim == null) {
			return;
		}
		Chk.wrt("LASGetAltitudeDifference2Action::process03 dataSetSim.length = " + dataSetSim.length);
		process04(lasFiles, dataSetSim, checkInfo, checkInfo1, corners);
		// checkInfo1 receives the per-point comparison entries, while checkInfo received the SIM
		// circles and LAS extents.
		processSaveFile0(lasFiles, dataSetSim, checkInfo1);
	}

	private void process04(File[] lasFiles, DataSetSim[] dataSetSim, CheckInfo checkInfo, CheckInfo checkInfo1,
			Rect3d corners) {
		// This is the only assignment that makes the SIM points visible to the reader callback.
		this.dataSetSims = dataSetSim;
		if (lasFiles != null) {
			// These are progress fields: measureCountCurrent is zero-based, while the text shows a
			// one-based position, for example "2 / 5 path".
			measureCountAll = lasFiles.length;
			for (int i = 0; i < lasFiles.length; i++) {
				measureString0 = (i + 1) + " / " + lasFiles.length + " " + lasFiles[i].getAbsolutePath();
				measureCountCurrent = i;
				// Both fields must be set before readLasFile, because processLasPoint uses them
				// for every point of this file.
				rect3d = new Rect3d();
				bodyNameLas = StringUtil.getBodyName(lasFiles[i].getName());

				LASReader lasReader2 = new LASReader();
				LandFrame landFrame1 = appMediator.getLandFrame();
				// The reader is given this action as its LASContainer, so each point of the file
				// arrives through processLasPoint below.
				lasReader2.readLasFile(lasFiles[i], this, landReport,
						false,
						// 親
						landFrame1);

				// A file that delivered no points leaves the box invalid and adds no extent entry.
				if (rect3d.isValid()) {
					Polyline3d polyline3d = rect3d.createPolyline3dBox1();
					Point3d point3d = rect3d.createPoint3d();
					checkInfo.addInfo(i + 1, "lasの範囲 " + lasFiles[i].getName(), polyline3d, point3d, polyline3d);
				}
				// クリア
				rect3d = null;
				// Clearing the fields after each file makes any stray callback skip the bounding
				// box.
				bodyNameLas = null;
				appMediator.showReportLastRow();
			}
		}
		// 参照を解放するためクリア
		this.dataSetSims = null;
	}

	// implements LASContainer
	@Override
	public void processLasPoint(LASHeader lasHeader, double x, double y, double z, int format0,
			byte byte0, byte byte1, byte byte2, byte byte3, byte byte4, short short0, int int0, double double6,
			int int1, int int2, int int3, int int4, byte[] as) {
		// Every LAS point is offered to every SIM point, so the work grows as points times SIM
		// points; only x, y and z are used and the other attributes are ignored.
		for (int i = 0; i < dataSetSims.length; i++) {
			dataSetSims[i].processLasPoint(bodyNameLas, x, y, z);
		}
		// LASの範囲用
		if (rect3d != null) {
			rect3d.expand(x, y, z);
		}
	}

	/**
	 * Returns null when the path is empty, the file is missing, reading fails, or the file holds
	 * no points; process03 then stops without reading any LAS file.
	 */
	private DataSetSim[] processOpenSim0(CheckInfo checkInfo) {
		DataSetSim dataSetSim[];
		SIMData simData;
		SIMPoint simPoint0[];
		String simf = lasGetAltitudeDifference2Dialog.getOpenSim();
		// An empty SIM path returns quietly, without a warning.
		if (simf == null || simf.length() == 0) {
			return null;
		}
		File simFile0 = new File(simf);
		if (!simFile0.exists()) {
			landReport.report(Reportable.WARNING, simFile0.getAbsolutePath() + "がありません");
			return null;
		}
		simData = SIMReadUtil.readSimFile(simFile0, appMediator.getLandFrame(), landReport);
		if (simData == null) {
			return null;
		}
		simPoint0 = simData.getSimPointArray();
		if (simPoint0 == null || simPoint0.length == 0) {
			landReport.report(Reportable.WARNING, simFile0.getAbsolutePath() + " 座標データがありません");
			return null;
		}
		// The DataSetSim constructors read the radius and cylinderHeight at this moment, so those
		// values are fixed for the whole run.
		dataSetSim = new DataSetSim[simPoint0.length];
		for (int t = 0; t < simPoint0.length; t++) {
			dataSetSim[t] = new DataSetSim(simPoint0[t]);
		}
		// チェックあり
		if (checkInfo != null) {
			// Each SIM point is shown as a circle of the search radius drawn at the point's own Z,
			// numbered from 1 in SIM order.
			double radius = lasGetAltitudeDifference2Dialog.getRadius01();
			String simName = simFile0.getName();
			consecutiveChecked = 0;
			for (int to = 0; to < dataSetSim.length; to++) {
				Point3d point3d = new Point3d(dataSetSim[to].getCoordX(), dataSetSim[to].getCoordY(),
						dataSetSim[to].getCoordZ());
				Polyline3d lineString = new Circle2d(dataSetSim[to].getCoordX(), dataSetSim[to].getCoordY(), radius)
						.createPolyline3d(dataSetSim[to].getCoordZ());
				String infoString = "点番号=" + dataSetSim[to].getPointNumber();
				checkInfo.addInfo(to + 1, infoString + "　点名=[" + dataSetSim[to].getPointName() + "]", lineString, point3d, lineString);
			}
		}
		landReport.reportOpen(simFile0, "ポイント数=" + Fmt.insertComma(dataSetSim.length));
		return dataSetSim;
	}

	/**
	 * Output folders that do not exist are reported and then treated as not chosen, so only the
	 * outputs whose folders exist are written.
	 */
	private void processSaveFile0(File[] lasFiles, DataSetSim[] dataSetSim, CheckInfo checkInfo) {
		File fileSaveCsv0 = null;
		File fileSaveCsv1 = null;
		File folderSaveDxf1 = null;
		String saveCsv0 = lasGetAltitudeDifference2Dialog.getSaveCsv0();
		String saveCsv1 = lasGetAltitudeDifference2Dialog.getSaveCsv1();
		String saveDxf1 = lasGetAltitudeDifference2Dialog.getSaveDxf1();
		// 出力フォルダの存在チェック
		{
			// saveCsv0 and saveCsv1 are folders, and the per-pair and per-point file names are
			// built inside them.
			if (saveCsv0 != null && saveCsv0.length() > 0) {
				fileSaveCsv0 = new File(saveCsv0);
				if (!fileSaveCsv0.exists()) {
					landReport.report(Reportable.WARNING, fileSaveCsv0.getAbsolutePath() + " 出力フォルダがありまえん");
					fileSaveCsv0 = null;
				}
			}
			if (saveCsv1 != null && saveCsv1.length() > 0) {
				fileSaveCsv1 = new File(saveCsv1);
				if (!fileSaveCsv1.exists()) {
					landReport.report(Reportable.WARNING, fileSaveCsv1.getAbsolutePath() + " 出力フォルダがありまえん");
					fileSaveCsv1 = null;
				}
			}
			if (saveDxf1 != null && saveDxf1.length() > 0) {
				folderSaveDxf1 = new File(saveDxf1);
				if (!folderSaveDxf1.exists()) {
					landReport.report(Reportable.WARNING, folderSaveDxf1.getAbsolutePath() + " 出力フォルダがありまえん");
					folderSaveDxf1 = null;
				}
			}
		}
		ArrayList saveLines2 = new ArrayList();
		ArrayList saveLines3 = new ArrayList();
		// The counter is reset once per run, so checkInfo numbering continues across all pairs.
		consecutiveConfirm = 0;
		if (lasFiles != null) {
			// Every unordered pair is visited once, with the earlier file first. For example, 4
			// files give 6 pairs: (0,1), (0,2), (0,3), (1,2), (1,3), (2,3).
			for (int i = 0; i < lasFiles.length - 1; i++) {
				for (int j = i + 1; j < lasFiles.length; j++) {
					processSaveFile1(lasFiles[i], lasFiles[j], dataSetSim, fileSaveCsv0, fileSaveCsv1, folderSaveDxf1,
							saveLines2, saveLines3, checkInfo);
				}
			}
		}
		// 精度結果管理表
		if (!saveLines2.isEmpty()) {
			// The summary table mixes two row kinds: a pair row with the two body names, and point
			// rows with a point name and two point counts in the columns named by the header.
			String csvLines[] = StringUtil.systemArraycopy(saveLines2);

			// CSVを開く
			String fileCsv2 = lasGetAltitudeDifference2Dialog.getSaveCsv2();
			if (fileCsv2 != null && fileCsv2.length() > 0) {
				// A name without a csv extension gets one appended, for example "result" becomes
				// "result.csv"; an empty name means this table is not written.
				if (!StringUtil.isSameExtension(fileCsv2, "csv")) {
					fileCsv2 = fileCsv2 + ".csv";
				}
			} else {
				fileCsv2 = null;
			}
			if (fileCsv2 != null) {
				File fileCsv = new File(fileCsv2);
				FileOutputStream fileOutputStream = null;
				BufferedOutputStream bufferedOutputStream = null;
				PrintStream printStream = null;
				try {
					fileOutputStream = new FileOutputStream(fileCsv);
					bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
					printStream = new PrintStream(bufferedOutputStream);
					// ヘッダー行
					printStream.println("コース,コース,点名,LASのポイント数,LASのポイント数");
					for (int i = 0; i < csvLines.length; i++) {
						printStream.println(csvLines[i]);
					}
					// The stream is closed and set to null inside the try, so the finally block
					// closes it only when an exception skipped this step.
					printStream.close();
					printStream = null;
					landReport.reportSave(fileCsv);
				} catch (FileNotFoundException e) {
					landReport.report(Reportable.WARNING, fileCsv.getAbsolutePath() + "を保存のため開くことができません");
				} finally {
					if (printStream != null) {
						printStream.close();
					}
				}
			}
		}
		// 比較結果
		if (!saveLines3.isEmpty()) {
			// Holds one row per pair that had at least one point passing the count threshold.
			String csvLines[] = StringUtil.systemArraycopy(saveLines3);

			// CSVを開く
			String fileCsv2 = lasGetAltitudeDifference2Dialog.getSaveCsv3();
			if (fileCsv2 != null && fileCsv2.length() > 0) {
				if (!StringUtil.isSameExtension(fileCsv2, "csv")) {
					fileCsv2 = fileCsv2 + ".csv";
				}
			} else {
				fileCsv2 = null;
			}
			if (fileCsv2 != null) {
				File fileCsv = new File(fileCsv2);
				FileOutputStream fileOutputStream = null;
				BufferedOutputStream bufferedOutputStream = null;
				PrintStream printStream = null;
				// Set only after the write succeeds, so Excel is opened only for a complete file.
				boolean is = false;
				try {
					fileOutputStream = new FileOutputStream(fileCsv);
					bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
					printStream = new PrintStream(bufferedOutputStream);
					// ヘッダー行
					String line = "コース番号,LASポイント数,";
					line += "コース番号,LASポイント数,";
					line += "点数(n),平均値(m),最大値(m),最小値(m),標準偏差(m)";
					printStream.println(line);
					for (int i = 0; i < csvLines.length; i++) {
						printStream.println(csvLines[i]);
					}
					printStream.close();
					printStream = null;
					landReport.reportSave(fileCsv);
					is = true;
				} catch (FileNotFoundException e) {
					landReport.report(Reportable.WARNING, fileCsv.getAbsolutePath() + "を保存のため開くことができません");
				} finally {
					if (printStream != null) {
						printStream.close();
					}
				}
				// ＥＸＣＥＬ起動？
				if (is && lasGetAltitudeDifference2Dialog.isOpenCsvByExcel()) {
					// ＣＳＶをエクセルで開く。
					FileFileUtil.openCsvByExel(fileCsv);
				}
			}

		}

	}

	// folderSaveCsv0 - base1 と base2 の高さ比較をまとめたCSVのフォルダ
	// saveLines2 - コース間精度管理表
	private void processSaveFile1(File lasFile1, File lasFile2, DataSetSim dataSetSims[], File folderSaveCsv0,
			File folderSaveCsv1, File folderSaveDxf1, ArrayList saveLines2, ArrayList saveLines3,
			CheckInfo checkInfo) {
		// Both names are used as the keys under which the points of each file were stored.
		String bodyName0 = StringUtil.getBodyName(lasFile1.getName());
		String bodyName4 = StringUtil.getBodyName(lasFile2.getName());
		// Pairs that share no SIM point with points from both files are skipped entirely: they get
		// no summary rows and no files.
		boolean matched = false;
		// 両方のLASの点を持つ基準点がある場合だけ処理する。
		for (int i = 0; i < dataSetSims.length; i++) {
			boolean has0 = dataSetSims[i].hasLasPoint(bodyName0);
			boolean has1 = dataSetSims[i].hasLasPoint(bodyName4);
			if (has0 && has1) {
				matched = true;
				break;
			}
		}
		if (!matched) {
			return;
		}

		Chk.wrt("LASGetAltitudeDifference2Action::processSaveFile1 match " + lasFile1.getName() + " & "
				+ lasFile2.getName());
		File fileSaveCsv0 = null;
		// The per-pair file is named "<bodyName0>_<bodyName4>.csv" inside the chosen folder.
		if (folderSaveCsv0 != null) {
			// コースナンバーファイル
			fileSaveCsv0 = new File(folderSaveCsv0, bodyName0 + "_" + bodyName4 + ".csv");
		}
		// 精度結果管理表
		if (saveLines2 != null) {
			// The pair row is added before any threshold check, so the pair appears in the summary
			// table even if all of its points are later skipped.
			String line = bodyName0 + "," + bodyName4;
			saveLines2.add(line);
		}

		// This is the minimum number of LAS points each file must have around a SIM point for that
		// point to count.
		int lasPointCount = lasGetAltitudeDifference2Dialog.getLasPointCount();
		boolean appendPointCountRow = lasGetAltitudeDifference2Dialog.isAppendPointCountRow();

		try {
			// コースナンバーファイルにベースの差
			PrintStream printStream00 = null;
			if (fileSaveCsv0 != null) {
				// The file is opened before it is known whether any point passes, which is why it
				// is deleted again further down when count stays 0.
				FileOutputStream fileOutputStream00 = new FileOutputStream(fileSaveCsv0);
				BufferedOutputStream bufferedOutputStream1 = new BufferedOutputStream(fileOutputStream00);
				printStream00 = new PrintStream(bufferedOutputStream1);

				if (appendPointCountRow) {
					printStream00.println("点名,X,Y,オリジナルデータの標高(H),,較差,LASのポイント数,LASのポイント数");
				} else {
					printStream00.println("点名,X,Y,オリジナルデータの標高(H),,較差");
				}
				printStream00.println(",,," + bodyName0 + "," + bodyName4 + ",ΔH");
			}

			// The sums of the differences and of their squares are enough to get the mean and the
			// sample standard deviation in a single pass.
			int count = 0;
			double sumDiff = 0.0;
			double sumSqDiff = 0.0;
			double maxDiff = Double.NEGATIVE_INFINITY;
			double minDiff = Double.POSITIVE_INFINITY;
			int totalPoints1 = 0;
			int totalPoints2 = 0;
			for (int indexSim = 0; indexSim < dataSetSims.length; indexSim++) {
				boolean has0 = dataSetSims[indexSim].hasLasPoint(bodyName0);
				boolean has1 = dataSetSims[indexSim].hasLasPoint(bodyName4);
				if (has0 && has1) {
					String pointName = dataSetSims[indexSim].getPointName();
					DataSetLas dataSetLas0 = dataSetSims[indexSim].getDataSetLas(bodyName0);
					DataSetLas dataSetLas1 = dataSetSims[indexSim].getDataSetLas(bodyName4);
					// These arrays are never null here: a bucket exists only after a point was
					// added, and its first add always succeeds even under the cap.
					Point3d point3d0[] = dataSetLas0.createPoint3dLas();
					Point3d point3d1[] = dataSetLas1.createPoint3dLas();
					// 精度結果に行を追加
					if (saveLines2 != null) {
						// Point counts are recorded in the summary for every shared point,
						// including those the threshold skips next.
						String line = "," + "," + pointName + "," + point3d0.length + "," + point3d1.length;
						saveLines2.add(line);
					}
					// For example, with a threshold of 5, counts of 7 and 4 skip the point: it is
					// kept out of the statistics and the pair file. Without a license the counts
					// never exceed 10, so a threshold above 10 skips every point.
					if (point3d0.length < lasPointCount || point3d1.length < lasPointCount) {
						Chk.wrt("LASGetAltitudeDifference2Action::processSaveFile1 skip point3d0.length = "
								+ point3d0.length);
						Chk.wrt("LASGetAltitudeDifference2Action::processSaveFile1 skip point3d1.length = "
								+ point3d1.length);
						continue;
					}
					totalPoints1 += point3d0.length;
					totalPoints2 += point3d1.length;
					double laspointAverageElevation1 = dataSetLas0.getLasPointAverageElevation();
					double laspointAverageElevation2 = dataSetLas1.getLasPointAverageElevation();
					// The difference is the first file's mean minus the second file's mean; for
					// example, 12.345 - 12.300 gives ΔH = 0.045.
					double dz = laspointAverageElevation1 - laspointAverageElevation2;
					count++;
					sumDiff += dz;
					sumSqDiff += dz * dz;
					if (dz > maxDiff) {
						maxDiff = dz;
					}
					if (dz < minDiff) {
						minDiff = dz;
					}
					if (printStream00 != null) {
						printStream00.print(pointName);
						printStream00.print(",");
						// getCoordY is written in the X column and getCoordX in the Y column,
						// matching the 測量X/測量Y labels used for checkInfo below.
						printStream00.print(Fmt.fmt(dataSetSims[indexSim].getCoordY(), 3));
						printStream00.print(",");
						printStream00.print(Fmt.fmt(dataSetSims[indexSim].getCoordX(), 3));
						printStream00.print(",");
						// 標高
						printStream00.print(Fmt.fmt(laspointAverageElevation1, DECIMAL_PLACE_3));
						printStream00.print(",");
						printStream00.print(Fmt.fmt(laspointAverageElevation2, DECIMAL_PLACE_3));
						printStream00.print(",");
						printStream00.print(Fmt.fmt(dz, DECIMAL_PLACE_3));
						if (appendPointCountRow) {
							printStream00.print("," + point3d0.length);
							printStream00.print("," + point3d1.length);
						}
						printStream00.println();
					}
					// 基準点毎にLASのXYZをCSV・DXFへ書き込む
					if (folderSaveCsv1 != null || folderSaveDxf1 != null) {
						// Per-point point dumps are produced only for points that passed the
						// threshold, and only when a CSV or DXF folder was chosen.
						processSaveFile2(pointName, dataSetSims[indexSim].createPoint3d(), bodyName0, bodyName4,
								dataSetLas0, dataSetLas1, folderSaveCsv1, folderSaveDxf1);
					}
					// チェック
					if (checkInfo != null) {
						String infoString = dataSetSims[indexSim].getPointName() + " 測量X="
								+ Fmt.fmt(dataSetSims[indexSim].getCoordY(), DECIMAL_PLACE_3);
						infoString += " 測量Y=" + Fmt.fmt(dataSetSims[indexSim].getCoordX(), DECIMAL_PLACE_3);
						infoString += " Z(" + bodyName0 + ")=" + Fmt.fmt(laspointAverageElevation1, DECIMAL_PLACE_3);
						infoString += " Z(" + bodyName4 + ")=" + Fmt.fmt(laspointAverageElevation2, DECIMAL_PLACE_3);
						infoString += " ΔZ=" + Fmt.fmt(dz, DECIMAL_PLACE_3);
						Point3d point3d = dataSetSims[indexSim].createPoint3d();
						// The number keeps running across pairs because it was reset only once, in
						// processSaveFile0.
						consecutiveConfirm++;
						checkInfo.addInfo(consecutiveConfirm, infoString, point3d, point3d);
					}
				}
			}

			// The footer and the comparison row appear only when at least one point passed the
			// threshold.
			if (count > 0) {
				double mean = sumDiff / count;
				double stdDev = 0.0;
				if (count > 1) {
					// Sample standard deviation from the running sums. For example, differences of
					// 0.1 and 0.3 give a mean of 0.2, and (0.10 - 2*0.04)/1 = 0.02, so the result
					// is 0.141; Math.max keeps rounding from making the root negative. With a
					// single point it stays 0.
					stdDev = Math.sqrt(Math.max(0.0, (sumSqDiff - count * mean * mean) / (count - 1)));
				}
				if (printStream00 != null) {
					printStream00.println(",,,,点数(n)," + count);
					printStream00.println(",,,,平均値(m)," + Fmt.fmt(mean, DECIMAL_PLACE_3));
					printStream00.println(",,,,最大値(m)," + Fmt.fmt(maxDiff, DECIMAL_PLACE_3));
					printStream00.println(",,,,最小値(m)," + Fmt.fmt(minDiff, DECIMAL_PLACE_3));
					printStream00.println(",,,,標準偏差(m)," + Fmt.fmt(stdDev, DECIMAL_PLACE_3));
				}
				if (fileSaveCsv0 != null) {
					landReport.reportSave(fileSaveCsv0, "点数=" + Fmt.insertComma(count));
				}

				// コースの比較結果に行を追加
				if (saveLines3 != null) {
					// The totals count only points from SIM points that passed the threshold, not
					// every point of each file.
					String csvLine = bodyName0 + "," + totalPoints1;
					csvLine += "," + bodyName4 + "," + totalPoints2;
					csvLine += "," + count + "," + Fmt.fmt(mean, 3) + "," + Fmt.fmt(maxDiff, 3) + ","
							+ Fmt.fmt(minDiff, 3) + "," + Fmt.fmt(stdDev, 3);
					saveLines3.add(csvLine);
				}
			}
			if (printStream00 != null) {
				printStream00.close();
				printStream00 = null;
			}
			// A pair file with headers but no rows is removed.
			if (count == 0) {
				if (fileSaveCsv0 != null) {
					Chk.wrt("LASGetAltitudeDifference2Action::processSaveFile1 delete fileSaveCsv0 "
							+ fileSaveCsv0.getAbsolutePath());
					fileSaveCsv0.delete();
				}
			}
		} catch (FileNotFoundException e) {
			// The only call in this try that can throw this exception is the opening of the pair
			// file, so the pair then gets neither statistics nor a comparison row.
			if (fileSaveCsv0 != null) {
				landReport.report(Reportable.WARNING, fileSaveCsv0.getAbsolutePath() + "を保存のため開くことができません");
			}
		}
	}

	/**
	 * Writes one CSV listing both files' points side by side, and one DXF holding the reference
	 * point, its circle and label on the point's layer plus each file's points on their own layer.
	 * Both files are named "<body0>_<body4>_<pointName>".
	 */
	private void processSaveFile2(String pointName, Point3d point3d, String bodyname0, String bodyname4,
			DataSetLas dataSetLas1, DataSetLas dataSetLas2, File folderSaveCsv1, File folderSaveDxf1) {
		// 基準点毎のCSVファイル
		String title = bodyname0 + "_" + bodyname4 + "_" + pointName;
		File fileCsv1 = null;
		if (folderSaveCsv1 != null) {
			fileCsv1 = new File(folderSaveCsv1, title + ".csv");
		}
		File fileDxf = null;

		// dxf用 base1とbase2のレイヤー
		DXFData dxfData1 = null;
		// Layer names come from DXFLayerUtil.replaceToUnderScore, while the file names above use
		// the raw names.
		String layerName0 = DXFLayerUtil.replaceToUnderScore(pointName);
		String layerName1 = DXFLayerUtil.replaceToUnderScore(bodyname0);
		String layerName2 = DXFLayerUtil.replaceToUnderScore(bodyname4);
		{
			if (folderSaveDxf1 != null) {
				fileDxf = new File(folderSaveDxf1, title + ".dxf");
				Rect3d rect3d = new Rect3d();
				// The data starts with an empty Rect3d; updateDataRect computes the extent only
				// after all entities have been added.
				dxfData1 = new DXFData(rect3d, fileDxf.getName(), fileDxf.getAbsolutePath());
				// Each layer gets a fixed colour number: 1 for the reference point, 3 for the
				// first file and 5 for the second.
				int colorNumber0 = 1;
				int colorNumber1 = 3;
				int colorNumber2 = 5;
				dxfData1.addLayer(layerName0, colorNumber0, 0);
				dxfData1.addLayer(layerName1, colorNumber1, 0);
				dxfData1.addLayer(layerName2, colorNumber2, 0);
				if (lasGetAltitudeDifference2Dialog.isDxfEntityPoint()) {
					// 基準点
					dxfData1.addPoint(point3d.x, point3d.y, point3d.z, layerName0);
				}
				if (lasGetAltitudeDifference2Dialog.isDxfEntityCircle()) {
					// 基準点の円
					double radius = lasGetAltitudeDifference2Dialog.getRadius01();
					dxfData1.addCircle(point3d.x, point3d.y, point3d.z, radius, layerName0, 256, null);
				}
				if (lasGetAltitudeDifference2Dialog.isDxfEntityText()) {
					// 回転しない
					double rotationRadian = 0f;
					boolean isCenter = false;
					// 高さ
					double height01 = lasGetAltitudeDifference2Dialog.getDxfTextHeight();
					// ネーム
					dxfData1.addText(layerName0, "STANDARD", point3d.x, point3d.y, point3d.z, height01, height01,
							rotationRadian, isCenter, layerName0, 256);
				}
			}
		}

		PrintStream ps = null;
		try {
			if (fileCsv1 != null) {
				FileOutputStream fos = new FileOutputStream(fileCsv1);
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				ps = new PrintStream(bos);
				ps.println(pointName + ",," + bodyname0 + ",,," + bodyname4);
				ps.println(",X,Y,Z,X,Y,Z");
			}
			// Neither array is null, because the caller passes only buckets that already hold
			// points.
			Point3d point3d0[] = dataSetLas1.createPoint3dLas();
			Point3d point3d1[] = dataSetLas2.createPoint3dLas();
			int count1 = point3d0.length;
			int count2 = point3d1.length;
			// The longer list sets the row count, and the shorter side is padded with empty cells.
			// For example, 3 and 5 points give 5 rows, and rows 4 and 5 are blank on the first
			// side.
			int maxrow = (count1 > count2) ? count1 : count2;
			double sumZ1 = 0.0;
			double sumZ2 = 0.0;
			for (int i = 0; i < maxrow; i++) {
				if (ps != null) {
					ps.print(i + 1);
				}
				// base1 の情報
				if (i < point3d0.length) {

					if (ps != null) {
						ps.print(",");
						ps.print(Fmt.fmt(point3d0[i].y, 3));
						ps.print(",");
						ps.print(Fmt.fmt(point3d0[i].x, 3));
						ps.print(",");
						ps.print(Fmt.fmt(point3d0[i].z, 3));
					}
					sumZ1 += point3d0[i].z;
					if (dxfData1 != null) {
						dxfData1.addPoint(point3d0[i].x, point3d0[i].y, point3d0[i].z, layerName1);
					}
				} else {
					if (ps != null) {
						ps.print(",,,");
					}
				}

				// base2 の情報
				if (i < point3d1.length) {
					if (ps != null) {
						ps.print(",");
						ps.print(Fmt.fmt(point3d1[i].y, 3));
						ps.print(",");
						ps.print(Fmt.fmt(point3d1[i].x, 3));
						ps.print(",");
						ps.print(Fmt.fmt(point3d1[i].z, 3));
					}
					sumZ2 += point3d1[i].z;

					if (dxfData1 != null) {
						dxfData1.addPoint(point3d1[i].x, point3d1[i].y, point3d1[i].z, layerName2);
					}
				} else {
					if (ps != null) {
						ps.print(",,,");
					}
				}

				if (ps != null) {
					ps.println();
				}
			}
			// The counts are at least 1, so there is no division by zero; these averages are the
			// same values as getLasPointAverageElevation.
			double avg1 = sumZ1 / count1;
			double avg2 = sumZ2 / count2;
			if (ps != null) {
				ps.println("合計,,," + Fmt.fmt(sumZ1, 3) + ",,," + Fmt.fmt(sumZ2, 3));
				ps.println("個数,,," + count1 + ",,," + count2);
				ps.println("平均,,," + Fmt.fmt(avg1, 3) + ",,," + Fmt.fmt(avg2, 3));
				ps.close();
			}
			if (fileCsv1 != null) {
				landReport.reportSave(fileCsv1, "個数=" + Fmt.insertComma(count1) + "," + Fmt.insertComma(count2));
			}

			// The DXF is written only when at least one entity was added, and its extent is
			// recomputed just before writing.
			if (dxfData1 != null && dxfData1.hasEntity()) {
				// ＤＸＦファイルの共通の拡大縮小の範囲を計算
				dxfData1.updateDataRect();
				// DXFファイル作成
				if (dxfData1.writeToFile(fileDxf.getAbsolutePath(), null, false, landReport)) {
					landReport.reportSave(fileDxf, "個数=" + Fmt.insertComma(count1) + "," + Fmt.insertComma(count2));
				}
			}
		} catch (FileNotFoundException e) {
			// Only the opening of fileCsv1 can throw here, so fileCsv1 is non-null in this
			// handler.
			landReport.report(Reportable.WARNING, fileCsv1.getAbsolutePath() + "を保存のため開ことができません");
		}
	}

	/**
	 * Holds one SIM reference point, its search shapes, and a map from LAS body name to the points
	 * that fell within the radius. As an inner class it reads the dialog and cylinderHeight of the
	 * action when it is constructed.
	 */
	private class DataSetSim {
		private SIMPoint simPoint;
		private String stringX;

		private String stringY;

		private String stringZ;

		/**
		 * The search radius in plan view, taken from the dialog.
		 */
		double radius1;

		/**
		 * The squared radius, so distances can be compared without taking a square root.
		 */
		double radius2;

		double referX;

		double referY;

		double referZ;

		/**
		 * The square that encloses the search circle, used for a cheap rejection before the exact
		 * distance test.
		 */
		private Rect2d rect2dSquare;

		/**
		 * The same square extended to ±cylinderHeight/2 around the reference Z; for example, Z 100
		 * with a height of 2 accepts 99 to 101.
		 */
		private Rect3d rect3dCube;

		/**
		 * Keys are LAS body names. An entry exists only once that file has delivered a point
		 * within the radius.
		 */
		private HashMap hashMap = new HashMap();

		/**
		 * The radius is read from the dialog for every SIM point, so all points share the value
		 * that was set when the SIM file was loaded.
		 */
		DataSetSim(SIMPoint simPoint0) {
			this.simPoint = simPoint0;
			stringX = simPoint0.getStrX();
			stringY = simPoint0.getStrY();
			stringZ = simPoint0.getStrZ();

			referX = simPoint0.getCoordX();
			referY = simPoint0.getCoordY();
			referZ = simPoint0.getCoordZ();
			radius1 = lasGetAltitudeDifference2Dialog.getRadius01();
			radius2 = radius1 * radius1;
			// 指定範囲の座標
			rect2dSquare = new Rect2d(referX - radius1, referY - radius1, referX + radius1, referY + radius1);
			rect3dCube = new Rect3d(referX - radius1, referY - radius1, referZ - cylinderHeight / 2, referX + radius1,
					referY + radius1, referZ + cylinderHeight / 2);
		}

		public final int getPointNumber() {
			return simPoint.getPointNumber();
		}

		/**
		 * Falls back to the point number when the name is null or empty; for example, an empty
		 * name with number 12 gives "12".
		 */
		String getPointName() {
			String pointName = simPoint.getPointName();
			if (pointName != null && pointName.length() > 0) {
				return pointName;
			}
			return Integer.toString(simPoint.getPointNumber());
		}

		double getCoordX() {
			return simPoint.getCoordX();
		}

		double getCoordY() {
			return simPoint.getCoordY();
		}

		double getCoordZ() {
			return simPoint.getCoordZ();
		}

		String getStringZ() {
			return stringZ;
		}

		Point3d createPoint3d() {
			return new Point3d(referX, referY, referZ);
		}

		double getReferZ() {
			return referZ;
		}

		/**
		 * The pre-filters run first and the exact circle test always runs last, so a point is
		 * accepted only within the radius whatever the flags say. The square flag only saves work,
		 * while the cylinder flag also limits Z.
		 */
		void processLasPoint(String bodyname, double lasPointX0, double lasPointY0, double lasPointZ0) {
			// 円のチェックあり
			if (isSearchCircle) {
				// 上記以外はアウト
				if (rect2dSquare == null) {
					return;
				}
				// 点xyが対象エリア外なら考慮しない
				if (!rect2dSquare.isInsideOn(lasPointX0, lasPointY0)) {
					return;
				}
			}
			// 円柱のチェックあり
			if (isSearchCylinder) {
				// 上記以外はアウト
				if (rect3dCube == null) {
					return;
				}
				// 点xyzが対象エリア外なら考慮しない
				if (!rect3dCube.isInsideOn(lasPointX0, lasPointY0, lasPointZ0)) {
					return;
				}
			}
			// 最終距離チェック
			{
				// SIMの座標と　LAS点座標との平面距離の二乗
				double dx = lasPointX0 - referX;
				// For example, with a radius of 0.5 around (10, 20), a point at (10.3, 20.3) gives
				// 0.18 ≤ 0.25 and is kept, while (10.4, 20.4) gives 0.32 and is dropped even
				// though it lies inside the square.
				double dy = lasPointY0 - referY;
				// 範囲外は対象外
				if (dx * dx + dy * dy > radius2) {
					return;
				}
			}
			// The bucket for a file is created on that file's first accepted point.
			DataSetLas dataSetLas = (DataSetLas) hashMap.get(bodyname);
			if (dataSetLas == null) {
				dataSetLas = new DataSetLas(bodyname);
				hashMap.put(bodyname, dataSetLas);
			}
			dataSetLas.addPoint3d(new Point3d(lasPointX0, lasPointY0, lasPointZ0));
		}

		// LASのボデー名に該当する LAS点の有無
		boolean hasLasPoint(String bodyname) {
			// Returns true only when at least one point of that file was accepted for this SIM
			// point.
			if (hashMap.isEmpty()) {
				return false;
			}
			return hashMap.containsKey(bodyname);
		}

		DataSetLas getDataSetLas(String bodyname) {
			if (hashMap.isEmpty()) {
				return null;
			}
			return (DataSetLas) hashMap.get(bodyname);
		}

		// ソート済み
		DataSetLas[] getDataSetLas() {
			// Returns null when there are no buckets; otherwise it returns the buckets ordered by
			// body name through DataSetLas.compareTo.
			if (hashMap.isEmpty()) {
				return null;
			}
			Object[] objects = hashMap.values().toArray();
			DataSetLas[] dataSetLases = new DataSetLas[objects.length];
			System.arraycopy(objects, 0, dataSetLases, 0, objects.length);
			Arrays.sort(dataSetLases);
			return dataSetLases;
		}

	}

	/**
	 * 
	 * LASの点を単純に保持するだけ
	 * 
	 */
	private class DataSetLas implements Comparable {
		/**
		 * Body name of the file whose points this bucket holds; it is also the sort key.
		 */
		private final String bodyNameLas;

		/**
		 * Points in the order the reader delivered them.
		 */
		private ArrayList arrayListPoint3d = new ArrayList(100);

		/**
		 * コンストラクタ
		 */
		DataSetLas(String bodyname) {
			this.bodyNameLas = bodyname;
		}

		/**
		 * Orders buckets by the plain String comparison of their body names.
		 */
		@Override
		public int compareTo(Object object) {
			DataSetLas value = (DataSetLas) object;
			return bodyNameLas.compareTo(value.bodyNameLas);
		}

		String getBodyNameLas() {
			return bodyNameLas;
		}

		/**
		 * Without a license, the first 10 points to arrive are kept and later ones are silently
		 * dropped, so which points count depends on the file's point order.
		 */
		void addPoint3d(Point3d point3d0) {
			if (!hasLicense) {
				// ライセンスがない
				// すでに10で打ち止めの場合
				if (arrayListPoint3d.size() >= MAX_LAS_POINT_SIZE_10_WITHOUT_LICENSE) {
					return;
				}
			}
			arrayListPoint3d.add(point3d0);
		}

		/**
		 * Returns -999 and logs when the bucket is empty; the callers in this file reach it only
		 * for buckets that hold points.
		 */
		double getLasPointAverageElevation() {
			if (arrayListPoint3d.isEmpty()) {
				ErrorLog
						.println("LASGetAltitudeDifference2Action::DataSetSim::getLasPointAverageElevation empty");
				return -999;
			}
			Point3d[] point3ds = Point3dUtil.systemArraycopy(arrayListPoint3d);
			double sumZ = 0.0;
			for (int i = 0; i < point3ds.length; i++) {
				sumZ += point3ds[i].z;
			}
			return sumZ / point3ds.length;
		}

		/** [?] Z 値のソートをした方がいいかも */
		Point3d[] createPoint3dLas() {
			// Returns null for an empty bucket; every call in this file is made on a bucket that
			// already holds points.
			if (arrayListPoint3d.isEmpty()) {
				return null;
			}
			return Point3dUtil.systemArraycopy(arrayListPoint3d);
		}

	}

}
