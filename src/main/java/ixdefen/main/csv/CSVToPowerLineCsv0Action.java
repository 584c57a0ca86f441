/*
 * Extracts the survey points that lie along each power-line span and exports them as CSV, as DXF
 * and as on-screen check points. A row CSV defines each span by start and end coordinates, a strip
 * width, a strip length and a thinning interval. processOpenCsv reads these rows into DataSetRow
 * objects, and each row builds a rectangular search region as a triangulated tile. process03
 * reports every span, then calls process04 once per row. process04 reads the point files, keeps
 * the points inside that row's region, sorts them by distance along the span, thins them and
 * writes the outputs. The settings come from the cached dialog, so processDialog or
 * processDialogForBatch must run before process00.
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
 * 送電線データ取り出し。
 */
public class CSVToPowerLineCsv0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Used both as the action's menu title and as the title of the license warning and the dialog.
	 */
	private static final String MENU_NAME = "送電線データ取り出し";
	/**
	 * Created on first use and then reused; every process step reads its paths, formats and flags
	 * from this instance.
	 */
	private CSVToPowerLineCsv0Dialog csvToPowerLineCsv0Dialog;


	/**
	 * Passes the menu name and display flag straight to the base action; the dialog is not built
	 * here.
	 */
	public CSVToPowerLineCsv0Action(boolean isDispLgcsv, AppMediator app) {
		super(MENU_NAME, isDispLgcsv, app);
	}


	/**
	 * Sets hasLicense to true if either check passes and never sets it back to false, so a license
	 * found once stays granted for the life of this action.
	 */
	private void processCheckLicense() {

		if (OptOpt.optionAerotech()) {
			hasLicense = true;
		}
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}


	/**
	 * Warns before showing the dialog when no license is found; the unlicensed state is later
	 * passed to the DXF writer as dfzzLicenseFail. Returns true only when the user confirms the
	 * dialog.
	 */
	@Override
	public boolean processDialog()
	{
		processCheckLicense();

		if (!hasLicense) {
			appMediator.showWarningDialog(
					MENU_NAME,
					"ライセンスが設定されていないので、一部のデータを改変します");
		}


		// The class name serves as the dialog's configuration key, so stored settings are shared
		// across every dialog built by this action.
		String confKey = Util.getClassName();

		LandFrame mainFrame = appMediator.getLandFrame();

		// Packing and centring happen only when the dialog is first built; a reused dialog is
		// re-initialised so it reloads its settings but keeps its position.
		if (csvToPowerLineCsv0Dialog == null) {

			csvToPowerLineCsv0Dialog = new CSVToPowerLineCsv0Dialog(
					MENU_NAME, confKey,
					null,   // バッチ処理無し
					appMediator);

			csvToPowerLineCsv0Dialog.initialize();

			csvToPowerLineCsv0Dialog.pack();
			csvToPowerLineCsv0Dialog.setLocationToCenter(mainFrame);
		}
		else {
			csvToPowerLineCsv0Dialog.initialize();
		}

		csvToPowerLineCsv0Dialog.setVisible(true);

		if (!csvToPowerLineCsv0Dialog.isOK()) {
			return false;
		}

		return true;

	}

	/**
	 * Batch counterpart of processDialog: it prepares the dialog from an ini file but never shows
	 * it or asks for confirmation, and it gives no license warning at this stage (process01 still
	 * reports it).
	 */
	public void processDialogForBatch(File iniFile, Reportable reporter) {

		processCheckLicense();

		String confKey = Util.getClassName();

		LandFrame mainFrame = appMediator.getLandFrame();

		if (csvToPowerLineCsv0Dialog == null) {

			csvToPowerLineCsv0Dialog = new CSVToPowerLineCsv0Dialog(
					MENU_NAME, confKey,
					iniFile,
					appMediator);

			csvToPowerLineCsv0Dialog.initialize();

			csvToPowerLineCsv0Dialog.pack();
			csvToPowerLineCsv0Dialog.setLocationToCenter(mainFrame);
		}
		else {
			// A reused dialog must have its ini source replaced before initialize, or it would
			// keep settings from the previous batch file.
			csvToPowerLineCsv0Dialog.updateIni(true, iniFile);
			csvToPowerLineCsv0Dialog.initialize();
		}
	}


	/**
	 * Always returns true; failures inside the chain are reported through landReport rather than
	 * through the return value.
	 */
	@Override
	public boolean process00(
			CheckInfo taskInfo, CheckInfo processInfo, Rect3d commandRect)
	{
		process01(taskInfo, processInfo, commandRect);

		return true;
	}



	/**
	 * Logs the missing-license warning to the report for both interactive and batch runs, then
	 * continues the run without stopping.
	 */
	public void process01(
			CheckInfo taskInfo, CheckInfo processInfo, Rect3d commandRect)
	{
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName+" - ライセンスが設定されていません");
		}

		process02(taskInfo, processInfo, commandRect);
	}

	public void process02(
			CheckInfo taskInfo, CheckInfo processInfo, Rect3d commandRect)
	{
		process03(taskInfo, processInfo, commandRect);
	}


	/**
	 * Works in this order: load the span rows, check the output folders, publish each span to
	 * processInfo and widen commandRect, then extract the points row by row.
	 */
	public void process03(
			CheckInfo taskInfo, CheckInfo processInfo, Rect3d commandRect)
	{

		// A null result means the row CSV was missing, unreadable or held no usable rows; the
		// reason has already been reported.
		DataSetRow[] dsRows = processOpenCsv(taskInfo);
		if (dsRows == null) {
			return;
		}

		// An empty setting leaves the folder null, which turns CSV output off for every row; a
		// folder that is named but missing stops the whole run.
		File saveCsvFolder = null;
		{
			String saveCsv = csvToPowerLineCsv0Dialog.getSaveCsv();
			if (saveCsv != null && saveCsv.length() > 0) {
				saveCsvFolder = new File(saveCsv);
				if (!saveCsvFolder.exists()) {
					landReport.report(Reportable.WARNING, "CSV保存フォルダ「"+
						saveCsvFolder.getAbsolutePath()+"」がありません");
					return;
				}
			}
		}


		// Handled the same way as the CSV folder: empty turns DXF output off, and a missing folder
		// stops the run.
		File saveDxfFolder = null;
		{
			String saveDxf = csvToPowerLineCsv0Dialog.getSaveDxf();
			if (saveDxf != null && saveDxf.length() > 0) {
				saveDxfFolder= new File(saveDxf);
				if (!saveDxfFolder.exists()) {
					landReport.report(Reportable.WARNING, "DXF保存フォルダ「"+
						saveDxfFolder.getAbsolutePath()+"」がありません");
					return;
				}
			}
		}


		// 送電線の始点-終点
		{
			// Restarts the numbering for processInfo; processOpenCsv had used the same counter for
			// the region entries it added to taskInfo.
			consecutiveChecked = 0;
			for (int dI=0; dI<dsRows.length; dI++) {

				// The span's midpoint serves as the anchor position of its check entry, and the
				// polyline from start to end serves as its shape.
				Point3d point = new Point3d(
						(dsRows[dI].initX+dsRows[dI].termX)/2.0,
						(dsRows[dI].initY+dsRows[dI].termY)/2.0,
						(dsRows[dI].initZ+dsRows[dI].termZ)/2.0);

				Polyline3d polyLine = new Polyline3d(2);
				polyLine.add(dsRows[dI].initX, dsRows[dI].initY, dsRows[dI].initZ);
				polyLine.add(dsRows[dI].termX, dsRows[dI].termY, dsRows[dI].termZ);

				consecutiveChecked++;
				processInfo.addInfo(
						consecutiveChecked,
						"送電線の始点-終点 "+dsRows[dI].stringName,
						polyLine, point, polyLine);

				// コマンド範囲
				commandRect.expand(dsRows[dI].initX, dsRows[dI].initY, dsRows[dI].initZ);
				commandRect.expand(dsRows[dI].termX, dsRows[dI].termY, dsRows[dI].termZ);
			}
		}


		// The label for the current row, for example "2 / 5 name", is stored before that row is
		// processed. A false result from process04 (a missing input or a failed read) skips all
		// remaining rows.
		for (int dI=0; dI<dsRows.length; dI++) {

			measureString0 = ""+(dI+1)+" / "+dsRows.length+" "+dsRows[dI].stringName;

			if (!process04(dsRows[dI], saveCsvFolder, saveDxfFolder, taskInfo, processInfo)) {
				break;
			}
		}
	}



	/**
	 * Returns false only when the input is missing or a point file cannot be read. A row whose
	 * region contains no points returns true and writes nothing.
	 */
	public boolean process04(
			DataSetRow dataSetRow,
			File saveCsvFolder, File saveDxfFolder,
			CheckInfo taskInfo, CheckInfo processInfo)
	{
		// One shared list gathers the points from every input file for this row, so a single sort
		// and thinning pass covers them all.
		ArrayList<DataSetPnt> dsPntsList = new ArrayList<DataSetPnt>(1000*1000);

		// In folder mode, every file whose extension matches the chosen format is read; in file
		// mode, one file is read.
		if (!csvToPowerLineCsv0Dialog.isFileOrFolderFile()) {

			//------------------------- 入力フォルダ、個別データ

			String inputFolderStr = csvToPowerLineCsv0Dialog.getOpenCsv0();
			if (inputFolderStr == null || inputFolderStr.length() == 0) {
				landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
				return false;
			}

			File inputFolder = new File(inputFolderStr);
			if (!inputFolder.exists()) {
				landReport.report(Reportable.WARNING, inputFolderStr+" フォルダがありません");;
				return false;
			}
			if (!inputFolder.isDirectory()) {
				landReport.report(Reportable.WARNING, inputFolderStr+" フォルダではありません");;
				return false;
			}


			// listFiles returns null when the folder cannot be listed; that case and an empty
			// folder are both reported the same way.
			File[] files = inputFolder.listFiles();
			if (files == null || files.length == 0) {
				landReport.report(Reportable.WARNING, inputFolderStr+" フォルダにファイルがありません");;
				return false;
			}



			landReport.report(Reportable.REPORT, "入力フォルダ "+inputFolder.getAbsolutePath());



			String csvFileExt;

			// When several format flags are set, the last matching check wins; with no flag set,
			// the extension stays csv.
			csvFileExt = "csv";

			if (csvToPowerLineCsv0Dialog.isFormatCsv()) {
				csvFileExt = "csv";
			}
			if (csvToPowerLineCsv0Dialog.isFormatTxt()) {
				csvFileExt = "txt";
			}
			if (csvToPowerLineCsv0Dialog.isFormatDat()) {
				csvFileExt = "dat";
			}
			if (csvToPowerLineCsv0Dialog.isFormatSim()) {
				csvFileExt = "sim";
			}



			ArrayList<File> htmFilesList = new ArrayList<File>(files.length);
			for (int fI=0; fI<files.length; fI++) {
				if (StringUtil.isSameExtension(
						files[fI].getName(), csvFileExt)) {

					htmFilesList.add(files[fI]);
				}
			}

			if (htmFilesList.isEmpty()) {
				landReport.report(Reportable.WARNING,
						inputFolderStr+" フォルダには拡張子"+csvFileExt+"のファイルがありません");
				return false;
			}
			// Converts the filtered list into a File array; the files are then read in the order
			// listFiles returned them.
			Object[] objFileFile0Array = htmFilesList.toArray();
			File[] files0 = new File[objFileFile0Array.length];
			System.arraycopy(objFileFile0Array, 0, files0, 0, objFileFile0Array.length);


			for (int fI=0; fI<files0.length; fI++) {
				if (!processPointFile(dataSetRow, files0[fI], dsPntsList)) {
					return false;
				}
			}
		}
		else {

			//------------------------- 入力ファイル、個別データ

			String inputFileStr = csvToPowerLineCsv0Dialog.getOpenCsv0();
			if (inputFileStr == null || inputFileStr.length() == 0) {
				landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
				return false;
			}

			File inputFile = new File(inputFileStr);
			if (!inputFile.exists()) {
				landReport.report(Reportable.WARNING, inputFileStr+" ファイルがありません");;
				return false;
			}
			if (!inputFile.isFile()) {
				landReport.report(Reportable.WARNING, inputFileStr+" ファイルではありません");;
				return false;
			}
			landReport.report(Reportable.REPORT, "入力ファイル "+inputFile.getAbsolutePath());



			// In single-file mode, an empty CSV output setting stops the row here, although
			// process03 had only turned CSV output off for that case.
			String xyzFileStr = csvToPowerLineCsv0Dialog.getSaveCsv();
			if (xyzFileStr == null || xyzFileStr.length() == 0) {
				landReport.report(Reportable.WARNING, "出力ファイルが指定されていません");
				return false;
			}

			if (!processPointFile(dataSetRow, inputFile, dsPntsList)) {
				return false;
			}
		}

		if (!dsPntsList.isEmpty()) {

			// Adds the span's own start and end as points. The start gets distance 0, and the end
			// gets the squared horizontal span length, so after sorting they sit at or near the
			// two ends of the array.
			if (csvToPowerLineCsv0Dialog.isAddInitTerm()) {

				DataSetPnt initPnt = new DataSetPnt(
						dataSetRow.initX, dataSetRow.initY, dataSetRow.initZ, 0.0);
				dsPntsList.add(initPnt);

				// The squared distance is stored because DataSetPnt sorts on squared distance and
				// takes its square root only for dist.
				double disX = dataSetRow.termX - dataSetRow.initX;
				double disY = dataSetRow.termY - dataSetRow.initY;
				double distSquared = disX * disX + disY * disY;

				DataSetPnt termPnt = new DataSetPnt(
						dataSetRow.termX, dataSetRow.termY, dataSetRow.termZ, distSquared);
				dsPntsList.add(termPnt);
			}

			Object[] objDataSetPntArray = dsPntsList.toArray();
			DataSetPnt[] dataSetPnts = new DataSetPnt[objDataSetPntArray.length];
			System.arraycopy(objDataSetPntArray, 0, dataSetPnts, 0, objDataSetPntArray.length);
			// Sorts by squared distance from the span start, from smallest to largest. Arrays.sort
			// on objects is stable, so points with equal distance keep the order they were
			// gathered in.
			Arrays.sort(dataSetPnts);

			// An interval of zero or less, which is the default when column 9 is empty, keeps
			// every point.
			if (dataSetRow.cullInterval > 0.0) {
				processCullInterval(dataSetPnts, dataSetRow.cullInterval);
			}

			if (saveCsvFolder != null) {
				processSaveCsv(dataSetRow, dataSetPnts, saveCsvFolder);
			}

			if (saveDxfFolder != null) {
				processSaveDxf(dataSetRow, dataSetPnts, saveDxfFolder);
			}


			// Check points are added only for points that survived thinning, since processConfirm
			// skips culled entries.
			if (csvToPowerLineCsv0Dialog.isConfirmPoint()) {
				processConfirm(dataSetRow, dataSetPnts, processInfo);
			}
		}

		return true;
	}


	/**
	 * Returns false only when the point reader returns null. Points whose foot cannot be found are
	 * logged and skipped, and the read still counts as a success.
	 */
	private boolean processPointFile(
			DataSetRow dsRow, File file, ArrayList<DataSetPnt> dsPntsList)
	{
		measureString1 = "リード "+file.getAbsolutePath();

		// The X, Y and Z column indices come from the dialog; when the dialog reports a header,
		// one leading line is skipped.
		Point3s[] point3s = TXTReadPointUtil.readPointFile0(
				file,
				csvToPowerLineCsv0Dialog.getColumnIndexMathX(),
				csvToPowerLineCsv0Dialog.getColumnIndexMathY(),
				csvToPowerLineCsv0Dialog.getColumnIndexMathZ(),
				true, 0.0,
				csvToPowerLineCsv0Dialog.hasHeader() ? 1 : 0,
				this, landReport);

		if (point3s == null)
		{
			return false;
		}

		int incCount = 0;
		// A point is kept only if the row's triangulated rectangle contains its X and Y. Kept
		// points are then projected onto the infinite start–end line, and the squared distance
		// from the span start to that foot point becomes the sort key.
		for (int pI=0; pI<point3s.length; pI++) {

			// 参照範囲内の点のみ
			if (dsRow.triPointTile.isInTriangle(point3s[pI].x, point3s[pI].y)) {

				// 正射影
				if (!Geom2d.getFootLine(
						point3s[pI].x, point3s[pI].y,
						dsRow.initX, dsRow.initY,
						dsRow.termX, dsRow.termY)) {

					Chk.wrt("CSVToPowerLineCsv0Action::process05 fail get foot");
					continue;
				}

				// getFootLine leaves its result in the static fields Geom2d.intersectionX and
				// intersectionY, so these must be read right after the call, before any other
				// Geom2d call overwrites them.
				double disX = Geom2d.intersectionX-dsRow.initX;
				double disY = Geom2d.intersectionY-dsRow.initY;

				double distSquared = disX * disX + disY * disY;

				DataSetPnt eachPnt = new DataSetPnt(
						point3s[pI].x, point3s[pI].y, point3s[pI].z, distSquared);
				dsPntsList.add(eachPnt);
				incCount++;
			}
		}


		Chk.wrt("CSVToPowerLineCsv0Action::process05 "+
				dsRow.stringName+ " count="+incCount);

		return true;
	}


	/**
	 * @pre be sorted dataSetPnts
	 */
	private void processCullInterval(DataSetPnt[] dataSetPnts, double cullInterval) {

		// The outermost point at each end is always kept. When the start and end points were
		// added, two points at each end are protected instead of one.
		int firstIndex = 1;
		int lastIndex = dataSetPnts.length - 2;

		if (csvToPowerLineCsv0Dialog.isAddInitTerm()) {

			firstIndex++;
			lastIndex--;
		}

		// preDist starts at the last protected point. For example, with dists 0, 1, 1.5, 3, 3.2, 5
		// and interval 2, the points at 1, 1.5 and 3.2 are culled and 0, 3 and 5 are kept.
		double preDist = dataSetPnts[firstIndex-1].dist;

		for (int dI=firstIndex; dI<=lastIndex; dI++) {

			// Spacing is measured from the last kept point, not the previous point, so a run of
			// close points is thinned down to one point per interval.
			if (dataSetPnts[dI].dist-preDist < cullInterval) {

				dataSetPnts[dI].isNotCull = false;
			}
			else {
				preDist = dataSetPnts[dI].dist;
			}
		}


		int countKeep = 0;
		int ocuntCull = 0;
		for (int dI=0; dI<dataSetPnts.length; dI++) {
			if (dataSetPnts[dI].isNotCull) {
				countKeep++;
			}
			else {
				ocuntCull++;
			}
		}
		Chk.wrt("CSVToPowerLineCsv0Action::processCullInterval "+
				"countKeep="+countKeep+" ocuntCull="+ocuntCull);


		// The share of kept points as a percentage of all points in the row, with the protected
		// end points counted as kept.
		double keepRate = countKeep*100.0 / (double)(dataSetPnts.length);

		landReport.report(Reportable.REPORT,
			" 間引き間隔="+cullInterval+
			" 全点数="+dataSetPnts.length+
			" 間引いた点数="+ocuntCull+
			" 残った点数="+countKeep+
			" 残った点数の割合="+Fmt.fmt(keepRate, 1)+"%");
	}


	/**
	 * Writes one file per row, named after the row name, into the chosen folder; an existing file
	 * with the same name is overwritten by FileOutputStream.
	 */
	private boolean processSaveCsv(
			DataSetRow dataSetRow, DataSetPnt[] dataSetPnts, File saveCsvFolder)
	{

		File saveFile = new File(saveCsvFolder,
				dataSetRow.stringName+".csv");

		try {

			// Closing the PrintStream also flushes and closes the buffered and file streams
			// beneath it.
			FileOutputStream fileOut = new FileOutputStream(saveFile);
			BufferedOutputStream bOut = new BufferedOutputStream(fileOut);

			PrintStream saveStream = new PrintStream(bOut);

			//----- 書き出し

			int count = writeCsvPoints(dataSetRow, dataSetPnts, saveStream);

			//------

			saveStream.close();

			landReport.reportSave(saveFile, "点数="+count);

			return true;
		}
		catch (FileNotFoundException e) {
			landReport.report(Reportable.WARNING, saveFile.getAbsolutePath()+"を保存のため開くことができません");
			return false;
		}
		catch (IOException e) {
			landReport.report(Reportable.WARNING, saveFile.getAbsolutePath()+"保存でエラーが発生しました");
			return false;
		}
	}


	/**
	 * Moves each point so the span start is the origin, then rotates it so the start-to-end
	 * direction lies on +X. dx_ is then the distance along the line and dy_ the offset to the
	 * left. Example: start (0,0), end (0,10), point (1,5) gives dx_=5 and dy_=-1, and the value
	 * written is 1.
	 */
	private int writeCsvPoints(
			DataSetRow dataSetRow, DataSetPnt[] dataSetPnts, PrintStream saveStream)
	{
		double firstDiffX = dataSetRow.termX-dataSetRow.initX;
		double firstDiffY = dataSetRow.termY-dataSetRow.initY;

		double angleOfView = Math.atan2(firstDiffY, firstDiffX);

		double cosX = Math.cos(-angleOfView);
		double sinY = Math.sin(-angleOfView);


		// With neither format flag set, both the line-based and the coordinate columns are written
		// on each line.
		boolean isCsvFormat1 = csvToPowerLineCsv0Dialog.isCsvFormat1(); // 距離,離れ,Z
		boolean isCsvFormat2 = csvToPowerLineCsv0Dialog.isCsvFormat2(); // 測量X,測量Y,Z


		{
			// The header row depends on the dialog's header flag and matches the column layout of
			// the chosen format.
			if (csvToPowerLineCsv0Dialog.isCsvHederRow()) {
				if (isCsvFormat1) {
					saveStream.println("距離,離れ,Z");
				}
				else if (isCsvFormat2) {
					saveStream.println("測量X,測量Y,Z");
				}
				else {
					saveStream.println("距離,離れ,Z,測量X,測量Y,Z");
				}
			}
		}


		int countSave = 0;

		for (int dI=0; dI<dataSetPnts.length; dI++) {

			if (dataSetPnts[dI].isNotCull) {


				double disX = dataSetPnts[dI].coordX-dataSetRow.initX;
				double disY = dataSetPnts[dI].coordY-dataSetRow.initY;

				// A standard 2D rotation by the negative span angle, using the precomputed cosine
				// and sine.
				double dx_ = disX * cosX - disY * sinY;
				double dy_ = disX * sinY + disY * cosX;

				if (csvToPowerLineCsv0Dialog.isApartIsZero()) {
					// 離れを0にする
					dy_ = 0.0;
				}


				if (isCsvFormat1) {
					saveStream.println(Fmt.fmt(dx_, 3)+","+
							Fmt.fmt(-dy_, 3)+","+
							Fmt.fmt(dataSetPnts[dI].coordZ, 3)
					);
				}
				else if (isCsvFormat2) {
					// Writes coordY first and then coordX, in the column order named by the header
					// for this format.
					saveStream.println(Fmt.fmt(dataSetPnts[dI].coordY, 3)+","+
							Fmt.fmt(dataSetPnts[dI].coordX, 3)+","+
							Fmt.fmt(dataSetPnts[dI].coordZ, 3)
					);
				}
				else {
					saveStream.println(
							Fmt.fmt(dx_, 3)+","+
							Fmt.fmt(-dy_, 3)+","+
							Fmt.fmt(dataSetPnts[dI].coordZ, 3)
							+","+
							Fmt.fmt(dataSetPnts[dI].coordY, 3)+","+
							Fmt.fmt(dataSetPnts[dI].coordX, 3)+","+
							Fmt.fmt(dataSetPnts[dI].coordZ, 3)
					);
				}

				countSave++;
			}
		}

		return countSave;
	}

	/**
	 * Uses the same line-based rotation as writeCsvPoints. The result is reported only if the
	 * write succeeds, and the method always returns true.
	 */
	private boolean processSaveDxf(
			DataSetRow dataSetRow, DataSetPnt[] dataSetPnts, File saveDxfFolder) {

		//----- 始点-終点方向を基準とした座標への変換


		double firstDiffX = dataSetRow.termX-dataSetRow.initX;
		double firstDiffY = dataSetRow.termY-dataSetRow.initY;

		double angleOfView = Math.atan2(firstDiffY, firstDiffX);

		double cosX = Math.cos(-angleOfView);
		double sinY = Math.sin(-angleOfView);


		//----- 保存

		Rect3d extRect = null;

		File saveFile = new File(saveDxfFolder, dataSetRow.stringName+".dxf");
		// Starts with a null extent; updateDataRect fills it in from the added points before the
		// file is written.
		DXFData outputDXFData = new DXFData(
				extRect, saveFile.getName(), saveFile.getAbsolutePath());



		boolean isDxfFormat1 = csvToPowerLineCsv0Dialog.isDxfFormat1(); // 絶対座標
		boolean isDxfFormat2 = csvToPowerLineCsv0Dialog.isDxfFormat2(); // 線点座標


		int countSave = 0;

		for (int dI=0; dI<dataSetPnts.length; dI++) {

			if (dataSetPnts[dI].isNotCull) {

				double disX = dataSetPnts[dI].coordX-dataSetRow.initX;
				double disY = dataSetPnts[dI].coordY-dataSetRow.initY;

				double dx_ = disX * cosX - disY * sinY;
				double dy_ = disX * sinY + disY * cosX;

				// Format 1 writes the original coordinates. Format 2 writes along-line distance,
				// negated offset and Z. The default writes a profile with along-line distance as
				// X, elevation as Y and Z set to 0. Every point goes on layer "0".
				if (isDxfFormat1) {

					outputDXFData.addPoint(
							dataSetPnts[dI].coordX, dataSetPnts[dI].coordY, dataSetPnts[dI].coordZ,
							"0");
				}
				else
				if (isDxfFormat2) {

					outputDXFData.addPoint(
							dx_, -dy_, dataSetPnts[dI].coordZ,
							"0");
				}
				else {

					outputDXFData.addPoint(
							dx_, dataSetPnts[dI].coordZ, 0.0,
							"0");
				}

				countSave++;
			}
		}


		// A row whose points were all culled, or which had none, produces no DXF file.
		if (outputDXFData.hasEntity()) {

			boolean isSaveOK;

			outputDXFData.updateDataRect();

			ArrayList lineWrapperObjLists[][] = null;
			// The unlicensed state is passed to the writer, which uses it when saving.
			boolean dfzzLicenseFail = !hasLicense;


			isSaveOK = outputDXFData.writeToFile(
					outputDXFData.getFullName(), lineWrapperObjLists,
					dfzzLicenseFail, landReport);

			if (isSaveOK) {

				landReport.reportSave(saveFile, "点数="+countSave);
			}
		}

		return true;
	}


	/**
	 * Numbering restarts at 1 for every row, so check entries from different rows reuse the same
	 * numbers.
	 */
	private void processConfirm(
			DataSetRow dsRow, DataSetPnt[] dsPnts, CheckInfo processInfo)
	{
		consecutiveConfirm = 0;
		for (int dI=0; dI<dsPnts.length; dI++) {

			if (dsPnts[dI].isNotCull) {

				Point3d point = new Point3d(dsPnts[dI].coordX, dsPnts[dI].coordY, dsPnts[dI].coordZ);

				consecutiveConfirm++;
				processInfo.addInfo(consecutiveConfirm, dsRow.stringName, point, point);
			}
		}
	}


	/**
	 * Reads the span CSV. Each row holds: name, start Y, X and Z, end Y, X and Z, then optional
	 * width, length and thinning interval. Y comes before X for both points.
	 */
	private DataSetRow[] processOpenCsv(CheckInfo taskInfo) {


		String openCsv1 = csvToPowerLineCsv0Dialog.getOpenCsv1();
		if (openCsv1 == null || openCsv1.length() == 0) {

			landReport.report(Reportable.WARNING, "電線抽出範囲指定CSVファイルが指定されていません");
			return null;
		}

		File rowsFile = new File(openCsv1);
		if (!rowsFile.exists()) {

			landReport.report(Reportable.WARNING, "電線抽出範囲指定CSVファイル「"+
					rowsFile.getAbsolutePath()+"」がありません");
			return null;
		}



		CSVData csvData = CSVData.readCsvFile(rowsFile, landReport);
		if (csvData == null) {
			return null;
		}


		// A file with no rows is rejected here, before any row is parsed.
		int rowCount = csvData.getRowCount();
		if (rowCount < 1) {

			landReport.report(Reportable.WARNING, ""+rowsFile.getAbsolutePath()+"は"+rowCount+"行しかありません");
			return null;
		}

		// The counter is reset because each DataSetRow.initialize call increments it while adding
		// region entries to taskInfo.
		consecutiveChecked = 0;

		ArrayList<DataSetRow> dsRowsList = new ArrayList<DataSetRow>(rowCount);

		for (int rI=0; rI<rowCount; rI++) {

			String[] text = csvData.getString(rI);

			// A row with an empty name cell is skipped silently and is not reported as invalid.
			if (text[0] == null || text[0].length() == 0) {
				continue;
			}

			DataSetRow dsRow = new DataSetRow(text[0]);
			dsRow.initY=StringUtil.parseDouble(text[1]);
			dsRow.initX=StringUtil.parseDouble(text[2]);
			dsRow.initZ=StringUtil.parseDouble(text[3]);
			dsRow.termY=StringUtil.parseDouble(text[4]);
			dsRow.termX=StringUtil.parseDouble(text[5]);
			dsRow.termZ=StringUtil.parseDouble(text[6]);

			// Each optional column applies only when it exists and is not empty, so short rows
			// pick up the defaults.
			int columnIndex = 7;
			if (text.length > columnIndex && text[columnIndex] != null && text[columnIndex].length() != 0) {
				dsRow.width=StringUtil.parseDouble(text[columnIndex]);
			}
			else {
				// 指定が無い場合は1.0
				dsRow.width=1.0;
			}

			// A length of zero or less falls back to half the horizontal span. For example, a 100
			// m span gives a 50 m region centred on the midpoint, covering the central half of the
			// span.
			columnIndex = 8;
			if (text.length > columnIndex && text[columnIndex] != null && text[columnIndex].length() != 0) {
				dsRow.length=StringUtil.parseDouble(text[columnIndex]);
				if (dsRow.length <= 0.0) {

					double disX = dsRow.termX - dsRow.initX;
					double disY = dsRow.termY - dsRow.initY;
					dsRow.length = Math.sqrt(disX * disX + disY * disY) / 2.0;
				}
			}
			else {
				// 指定が無い場合、始点-終点の水平距離の半分
				double disX = dsRow.termX - dsRow.initX;
				double disY = dsRow.termY - dsRow.initY;
				dsRow.length = Math.sqrt(disX * disX + disY * disY) / 2.0;
			}

			// An interval of 0 turns thinning off in process04.
			columnIndex = 9;
			if (text.length > columnIndex && text[columnIndex] != null && text[columnIndex].length() != 0) {
				dsRow.cullInterval=StringUtil.parseDouble(text[columnIndex]);
			}
			else {
				// 点はすべて対象
				dsRow.cullInterval=0.0;
			}


			// Rows whose region cannot be built are dropped without any message other than the
			// error log entry.
			if (dsRow.initialize(taskInfo)) {
				dsRowsList.add(dsRow);
			}
		}

		if (dsRowsList.isEmpty()) {

			landReport.report(Reportable.WARNING, ""+rowsFile.getAbsolutePath()+
					"には有効な行がありません");
			return null;
		}

		// Converts the list of valid rows into an array. The settings report that follows numbers
		// them from 1 in file order.
		Object[] objDataSetRowArray = dsRowsList.toArray();
		DataSetRow[] dsRows = new DataSetRow[objDataSetRowArray.length];
		System.arraycopy(objDataSetRowArray, 0, dsRows, 0, objDataSetRowArray.length);



		landReport.report(Reportable.REPORT, rowsFile.getName()+"設定内容");
		for (int dI=0; dI<dsRows.length; dI++) {

			landReport.report(Reportable.REPORT, "  "+(dI+1)+
					" 範囲名=「"+dsRows[dI].stringName+"」"+
					" 範囲幅=「"+dsRows[dI].width+"」"+
					" 範囲長さ=「"+dsRows[dI].length+"」"+
					" 間引き間隔=「"+dsRows[dI].cullInterval+"」");
		}

		return dsRows;
	}



	/**
	 * One span: its end coordinates, region size, thinning interval and the triangulated region
	 * used to test points. Its fields are set by processOpenCsv before initialize is called.
	 */
	private class DataSetRow
	{
		private double initX;
		private double initY;
		private double initZ;
		private double termX;
		private double termY;
		private double termZ;
		/**
		 * width is the full width of the search strip across the span; initialize offsets half of
		 * it to each side.
		 */
		private double width;
		private double length;
		private double cullInterval;
		private String stringName;
		/**
		 * Built by initialize; processPointFile depends on it, so rows whose initialize fails must
		 * never reach point filtering.
		 */
		private TriPointTile triPointTile;

		DataSetRow(String tskName) {

			stringName = tskName;
		}



		/**
		 * Builds a rectangle of size length by width, centred on the span midpoint and aligned
		 * with the span, then triangulates its four corners. Returns false if either parallel
		 * offset fails, and the row is then discarded.
		 */
		boolean initialize(CheckInfo taskInfo) {



			//----- 参照する点データの範囲

			{

				// 水平距離
				double initTermD = Math.sqrt(
						(termX-initX)*(termX-initX) + (termY-initY)*(termY-initY));

				// All three components are divided by the horizontal distance, so the Z values at
				// the region's ends follow the span's slope.
				double dirX = (termX-initX)/initTermD;
				double dirY = (termY-initY)/initTermD;
				double dirZ = (termZ-initZ)/initTermD;

				// The region runs halfLength either side of the midpoint. For example, with start
				// (0,0), end (100,0) and length 50, the centre segment runs from (25,0) to (75,0).
				double halfLength = length / 2.0;


				double toBeginX   = (initX+termX)/2.0 - halfLength * dirX;
				double toBeginY   = (initY+termY)/2.0 - halfLength * dirY;
				double toBeginZ   = (initZ+termZ)/2.0 - halfLength * dirZ;
				double toEndergyX = (initX+termX)/2.0 + halfLength * dirX;
				double toEndergyY = (initY+termY)/2.0 + halfLength * dirY;
				double toEndergyZ = (initZ+termZ)/2.0 + halfLength * dirZ;




				// The corners are filled so that 0-1 lies on one side and 3-2 on the other; the
				// order 0, 1, 2, 3 therefore goes around the rectangle, which the closed report
				// polyline relies on.
				Point3d[] rectPoints = new Point3d[]{null, null, null, null};

				// getParallelSegment returns its result in static Geom2d fields, so each side's
				// corners are copied out before the second call replaces them.
				if (Geom2d.getParallelSegment(
						toBeginX, toBeginY, toEndergyX, toEndergyY,
						true, width/2.0)) {

					rectPoints[0] = new Point3d(Geom2d.parallelX0, Geom2d.parallelY0, toBeginZ);
					rectPoints[1] = new Point3d(Geom2d.parallelX1, Geom2d.parallelY1, toEndergyZ);
				}
				else {
					ErrorLog.println("CSVToPowerLineCsv0Action::dataSetRow::initialize fail");
					return false;
				}



				if (Geom2d.getParallelSegment(
						toBeginX, toBeginY, toEndergyX, toEndergyY,
						false, width/2.0)) {

					rectPoints[3] = new Point3d(Geom2d.parallelX0, Geom2d.parallelY0, toBeginZ);
					rectPoints[2] = new Point3d(Geom2d.parallelX1, Geom2d.parallelY1, toEndergyZ);
				}
				else {
					ErrorLog.println("CSVToPowerLineCsv0Action::dataSetRow::initialize fail");
					return false;
				}




				// The four corners become the triangulated tile whose isInTriangle test decides
				// which points belong to this row.
				triPointTile = TINUtil.createPointTIN(
						rectPoints, appMediator.getLandFrame());


				//----- 範囲報告

				if (taskInfo != null) {

					// A closed polyline of five vertices, the first repeated last, draws the
					// region outline for the task report. Its anchor is the average of the four
					// corners.
					Polyline3d polyLine = new Polyline3d(5);
					polyLine.add(rectPoints[0].x, rectPoints[0].y, rectPoints[0].z);
					polyLine.add(rectPoints[1].x, rectPoints[1].y, rectPoints[1].z);
					polyLine.add(rectPoints[2].x, rectPoints[2].y, rectPoints[2].z);
					polyLine.add(rectPoints[3].x, rectPoints[3].y, rectPoints[3].z);
					polyLine.add(rectPoints[0].x, rectPoints[0].y, rectPoints[0].z);


					Point3d point = new Point3d(
							(rectPoints[0].x+rectPoints[1].x+rectPoints[2].x+rectPoints[3].x)/4.0,
							(rectPoints[0].y+rectPoints[1].y+rectPoints[2].y+rectPoints[3].y)/4.0,
							(rectPoints[0].z+rectPoints[1].z+rectPoints[2].z+rectPoints[3].z)/4.0
							);

					{
						double disX = toEndergyX-toBeginX;
						double disY = toEndergyY-toBeginY;
						double hDistance = Math.sqrt(disX * disX + disY * disY);

						consecutiveChecked++;
						taskInfo.addInfo(consecutiveChecked,
								"参照する点の範囲 "+stringName+" "+"水平距離="+Fmt.fmt(hDistance),
								polyLine, point, polyLine);
					}

				}

				return true;
			}
		}
	}
	/**
	 * One extracted point with its unsigned distance from the span start. It is ordered by squared
	 * distance, which gives the same order as the distance itself.
	 */
	private class DataSetPnt implements Comparable
	{
		private double coordX;
		private double coordY;
		private double coordZ;
		/**
		 * distSq is the sort key; dist is its square root and is used for the thinning-interval
		 * comparisons.
		 */
		private double distSq;
		private double dist;
		/**
		 * Starts out kept; only processCullInterval clears it, and every output and the check
		 * entries skip points where it is false.
		 */
		private boolean isNotCull = true;


		DataSetPnt(double x, double y, double z, double distSq) {

			coordX = x;
			coordY = y;
			coordZ = z;
			this.distSq = distSq;
			dist = Math.sqrt(distSq);
		}

		/**
		 * Returns -1, 0 or 1 by squared distance. Equal distances compare as 0, so the stable sort
		 * keeps their gathered order.
		 */
		@Override
		public int compareTo(Object obj) {

			DataSetPnt target = (DataSetPnt)obj;
			if (distSq < target.distSq)
			{
				return -1;
			}
			else if (distSq > target.distSq)
			{
				return 1;
			}
			else {
				return 0;
			}
		}
	}

}
