/*
 * Counts how often each LAS point intensity value occurs in each input file and writes those
 * counts as one CSV table. When an output location is given, it also writes a copy of each LAS
 * file with point colors derived from intensity. processDialog or processDialogForBatch prepares
 * the reused dialog, and process00 then runs processAll, processFiles and processOneFile for each
 * file. While LASReader reads a file, it calls processLasPoint back with points, which adds them
 * to the DataSet held in the shared field dataSet_private. That field is set just before the read
 * and cleared in finally blocks afterward.
 */
package ixdefen.main.las;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import jp.co.welratro.util.AltitudeTints;

import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASHeaderUtil;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class LASListupInformation2Action extends WelraTroAction
							implements LASPointProcessable{

	private static final long serialVersionUID = 1L;

	private	static	final	String	MENU_NAME = "LASの情報を調べる(Intensity)";

	/**
	 * The DataSet being filled by the current read; it is non-null only during the read in
	 * processOneFile, and processLasPoint depends on that.
	 */
	private	DataSet				dataSet_private;
	/**
	 * Created on first use and reused, so its field values carry over between runs.
	 */
	private LASListupInformation2Dialog	lasListupInformation2Dialog;

	/**
	 *	コンストラクタ
	 *	@param		forBatch
	 *	@param		appMediator
	 */
	public LASListupInformation2Action(boolean forBatch, AppMediator appMediator) {
		super(MENU_NAME, forBatch, appMediator);
	}

	/**
	 *	ライセンスを確認します。
	 */
	private	void	processCheckLicense() {
		hasLicense = true;
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/**
	 *	ダイアログ処理をします。
	 *	@return		OK ならば true
	 */
	@Override
	public boolean processDialog() {
	//	ライセンスを確認します。
	processCheckLicense();
	// Without a license the user is warned; declining cancels the run.
	if (!hasLicense) {
		if (!appMediator.showConfirmDialog(MENU_NAME,
				"ライセンスが設定されていないので、一部のデータしか保存されません")) {
			return false;	//	単独操作なのでキャンセルのみ回答します。
		}
	}

	//	クラス名を獲得します。
	String className = Util.getClassName();

	//	フレームを獲得します。
	LandFrame landFrame = appMediator.getLandFrame();

	//	ダイアログを作ります。
	if (lasListupInformation2Dialog == null) {
		// pack must run before setLocationToCenter because centering uses the packed size; later
		// runs only reset the OK flag through initialize.
		lasListupInformation2Dialog = new LASListupInformation2Dialog(MENU_NAME,
				className, null, appMediator);
		lasListupInformation2Dialog.initialize();
		lasListupInformation2Dialog.pack();
		lasListupInformation2Dialog.setLocationToCenter(landFrame);
	}
	else {
		lasListupInformation2Dialog.initialize();
	}

	//	ダイアログを表示します。
	lasListupInformation2Dialog.setVisible(true);

	//	OK でなかれば処理しません。
	if (!lasListupInformation2Dialog.isOK()) {
		return false;
	}
	return true;
	}

	/**
	 *	バッチ用のダイアログ処理をします。
	 *	@param		file
	 *	@param		landReport
	 */
	public	void	processDialogForBatch(File file, Reportable landReport) {
	//	ライセンスを確認します。
	processCheckLicense();

	//	クラス名を獲得します。
	String className = Util.getClassName();

	//	フレームを獲得します。
	LandFrame landFrame = appMediator.getLandFrame();

	//	ダイアログを作ります。
	if (lasListupInformation2Dialog == null) {
		// No dialog is shown in batch mode; a new dialog loads settings from file in its
		// constructor, and an existing one reloads them through updateIni(true, file).
		lasListupInformation2Dialog = new LASListupInformation2Dialog(MENU_NAME,
				className, file, appMediator);
		lasListupInformation2Dialog.initialize();
		lasListupInformation2Dialog.pack();
		lasListupInformation2Dialog.setLocationToCenter(landFrame);
	}
	else {
		lasListupInformation2Dialog.updateIni(true, file);
		lasListupInformation2Dialog.initialize();
	}
	}

	/**
	 *	実処理00をします。
	 * 	@param		inrectInfo
	 *	@param		outrectInfo
	 *	@param		checkRectangle
	 *	@return		先に進むべき場合 true
	 */
	@Override
	public boolean process00(CheckInfo inrectInfo,
		CheckInfo outrectInfo, Rect3d checkRectangle) {
	// Always returns true, so processing moves on whatever happened inside processAll.
	processAll(inrectInfo, outrectInfo, checkRectangle);
	return true;
	}

	/**
	 *	全体処理をします。
	 *	@param		inrectInfo
	 *	@param		outrectInfo
	 *	@param		checkRectangle
	 */
	private	void	processAll(CheckInfo inrectInfo,
			CheckInfo outrectInfo, Rect3d checkRectangle) {
	//	ライセンスが無い場合は報告します。
	if (!hasLicense) {
		landReport.report(Reportable.WARNING,
			menuName + " - ライセンスが設定されていません");
	}

	// The finally clears the shared DataSet even when processing throws.
	try {
		processFiles(inrectInfo, outrectInfo, checkRectangle);
	}
	finally {
		dataSet_private = null;
	}
	}

	/**
	 *	入力ファイル処理をします。
	 *	@param		inrectInfo
	 *	@param		outrectInfo
	 *	@param		checkRectangle
	 */
	private	void	processFiles(CheckInfo inrectInfo,
			CheckInfo outrectInfo, Rect3d checkRectangle) {
	int	nnumberOfAltitudeTints = lasListupInformation2Dialog.getNnumberOfAltitudeTints();

	landReport.report(Reportable.REPORT,
		"段彩の回数 = " + nnumberOfAltitudeTints);

	ArrayList<DataSet>	dataSetList = new ArrayList<DataSet>();

	// false selects folder mode, where each .las file listed in the input folder is processed;
	// true selects single-file mode.
	if (!lasListupInformation2Dialog.isFileOrFolderFile()) {
		//	フォルダ内のLASファイルを処理します。
		String openLas = lasListupInformation2Dialog.getOpenLas();
		// Each check below reports a warning and returns before any file is read or any CSV is
		// written.
		if (openLas == null || openLas.length() == 0) {
			landReport.report(Reportable.WARNING,
				"入力フォルダが指定されていません");
			return;
		}
		File folderIn = new File(openLas);
		if (!folderIn.exists()) {
			landReport.report(Reportable.WARNING,
			folderIn + "　フォルダがありません");
			return;
		}
		if (!folderIn.isDirectory()) {
			landReport.report(Reportable.WARNING,
				folderIn + " フォルダではありません");
			return;
		}
		File[] listupLasFiles = LASFileUtil.listupLasFiles(folderIn, landReport);
		if (listupLasFiles == null || listupLasFiles.length == 0) {
			landReport.report(Reportable.WARNING,
				folderIn + "　フォルダに.lasファイルがありません");
			return;
		}
		landReport.report(Reportable.REPORT,
			"入力フォルダ " + folderIn.getAbsolutePath());

		//	出力フォルダ
		File	folderOut = null;
		String saveLas = lasListupInformation2Dialog.getSaveLas();
		// The output folder is optional; without it, counts are still gathered but no LAS copies
		// are written.
		if (saveLas != null && saveLas.length() > 0) {
			folderOut = new File(saveLas);
			if (!folderOut.exists()) {
				landReport.report(Reportable.WARNING,
					folderOut.getAbsolutePath() + "　フォルダがありません");
				return;
			}
			if (!folderOut.isDirectory()) {
				landReport.report(Reportable.WARNING,
					folderOut.getAbsolutePath() + "　フォルダではありません");
				return;
			}
			landReport.report(Reportable.REPORT,
				"出力フォルダ " + folderOut.getAbsolutePath());
		}

		//	処理ファイル数
		measureCountAll = listupLasFiles.length;

		// measureString0 shows progress; for example, the third of 10 files reads "3 / 10 name",
		// while measureCountCurrent holds the zero-based index 2.
		for (int index = 0; index < listupLasFiles.length; index++) {
			//	処理中のファイルカウントを表示します。
			measureCountCurrent = index;

			//	出力ファイルを準備します。
			String filename = listupLasFiles[index].getName();
			measureString0 = (index + 1) + " / "
					+ listupLasFiles.length + " " + listupLasFiles[index].getName();
			// Each output copy keeps the input file name inside the output folder.
			File file = folderOut != null ? new File(folderOut, filename) : null;

			//	LASデータ1個を処理して、その後保存します。
			DataSet dataSet = processOneFile(listupLasFiles[index], file,
					inrectInfo, outrectInfo);
			// A failed read returns null, and that file gets no CSV column.
			if (dataSet != null) {
				dataSetList.add(dataSet);
			}

			//	中断が押されたならば、以降の処理を中止します。
			if (measureCanceled) {
				// Cancel is checked after each file, so the file in progress finishes first.
				break;
			}
		}
	}
	else {
		//	単一ファイルを処理します。

		//	入力ファイル
		String openLas = lasListupInformation2Dialog.getOpenLas();
		if (openLas == null || openLas.length() == 0) {
			landReport.report(Reportable.WARNING,
				"入力ファイルが指定されていません");
			return;
		}
		File fileIn = new File(openLas);
		if (!fileIn.exists()) {
			landReport.report(Reportable.WARNING,
				fileIn.getAbsolutePath() + "がありません");
			return;
		}

		//	出力ファイル
		File fileOut = null;
		String saveLas = lasListupInformation2Dialog.getSaveLas();
		if (saveLas != null && saveLas.length() > 0) {
			// A missing or different extension gets .las appended; for example, "out" becomes
			// "out.las".
			if (!StringUtil.isSameExtension(saveLas, "las")) {
				saveLas += ".las";
			}
			fileOut = new File(saveLas);
		}

		//	LASデータ1個を処理して、その後保存します。
		measureString0 = fileIn.getName();
		DataSet dataSet = processOneFile(fileIn, fileOut, inrectInfo, outrectInfo);
		if (dataSet != null) {
			dataSetList.add(dataSet);
		}
	}

	//	中断が押されたならば、以降の処理を中止します。
	if (measureCanceled) {
		// A cancelled run writes no CSV, even for files already counted.
		return;
	}

	// Returning here also ensures processSaveCsv receives at least one DataSet, since it reads
	// dataSets[0].
	if (dataSetList.isEmpty()) {
		return;
	}
	// Copies the list into a typed DataSet array for processSaveCsv.
	Object[] objects = dataSetList.toArray();
	DataSet[] dataSets = new DataSet[objects.length];
	System.arraycopy(objects, 0, dataSets, 0, objects.length);

	//	出力(CSV)
	String	saveCsv = lasListupInformation2Dialog.getSaveCsv();
	if (saveCsv != null && saveCsv.length() > 0) {
		// A missing or different extension gets .csv appended; for example, "list" becomes
		// "list.csv".
		if (!StringUtil.isSameExtension(saveCsv, "csv")) {
			saveCsv += ".csv";
		}
		processSaveCsv(dataSets, new File(saveCsv));
	}
	}

	/**
	 *	LASデータ1個を処理して、その後保存します。
	 *	@param		fileIn
	 *	@param		fileOut
	 *	@param		inrectInfo
	 *	@param		outrectInfo
	 *	@return		1ファイルの集計データ
	 */
	private	DataSet	processOneFile(File fileIn, File fileOut, CheckInfo inrectInfo,
			CheckInfo outrectInfo) {
	DataSet	dataSet = new DataSet(fileIn);
	// Set before reading so that processLasPoint callbacks count into this file's DataSet.
	dataSet_private = dataSet;
	try {
		//	LASのポイント情報を読み込みます。
		LASReader lasReader = new LASReader();
		lasReader.setLasPointProcessable(this);
		LandFrame landFrame = appMediator.getLandFrame();
		// On failure the file is logged and null is returned, so no LAS copy is made for it
		// either.
		if (!lasReader.readLasFile(fileIn, null, landReport, true, landFrame)) {
			ErrorLog.println("LASListupInformation2Action::process04 fail readLasFile");
			return	null;
		}
	}
	finally {
		dataSet_private = null;
	}

	//	出力があるならば、保存します。
	if (fileOut != null) {
		// The LAS copy reads the input a second time in processSaveLas; the counting pass above
		// does not keep points.
		processSaveLas(fileIn, fileOut, inrectInfo, outrectInfo);
	}

	return dataSet;
	}

	/**
	 *	LASポイント情報を処理します。
	 *	@param		lasPoint
	 */
	@Override
	public	void	processLasPoint(LASPoint lasPoint) {
	//	LASポイントの輝度値を獲得します。
	int	intensity = lasPoint.getIntensity();

	//	集計します。
	dataSet_private.increment(intensity);
	}

	/**
	 *	CSV出力処理をします。
	 *	@param		dataSets
	 *	@param		fileSave
	 */
	private void	processSaveCsv(DataSet[] dataSets, File fileSave) {

	OutputStream	outputStream = null;
	BufferedOutputStream	bufferedOutputStream = null;
	PrintStream	printStream = null;
	try {
		//	CSVファイルを作成します。
		outputStream = new FileOutputStream(fileSave);
		bufferedOutputStream = new BufferedOutputStream(outputStream);
		printStream = new PrintStream(bufferedOutputStream);

		//	項目名
		String	lineItem = "Intensity";
		// Header row: "Intensity" followed by each input file name, e.g. "Intensity,a.las,b.las".
		for (int fileColumnIdx = 0; fileColumnIdx < dataSets.length; fileColumnIdx++) {
			lineItem += "," + dataSets[fileColumnIdx].fileOpenLas.getName();
		}
		printStream.println(lineItem);

		//	項目値
		for (int intensity = 0; intensity < dataSets[0].counter.length; intensity++) {
			// One row per intensity from 0 to 65535, using the counter length shared by every
			// DataSet; e.g. "120,5,0" when a.las has 5 points of intensity 120 and b.las has none.
			String	lineValue = "" + intensity;
			for (int fileColumnIdx = 0; fileColumnIdx < dataSets.length; fileColumnIdx++) {
				lineValue += "," + dataSets[fileColumnIdx].counter[intensity];
			}
			printStream.println(lineValue);
		}
		printStream.close();	//	一番外側をクローズすれば内側もクローズされます。
		printStream = null;
		// The column count is the intensity column plus one per file; for example, 2 files give 3.
		landReport.reportSave(fileSave, "列数=" + (1 + dataSets.length));
	}
	catch(FileNotFoundException e) {
		// When the file cannot be opened, a warning is reported and no CSV is written.
		landReport.report(Reportable.WARNING,
				fileSave.getAbsolutePath() + "を保存のため開くことができません");
		return;
	}
	finally {
		printStream = null;
		dataSet_private = null;
	}
	}

	/**
	 *	LAS保存処理をします。
	 *	@param		fileIn
	 *	@param		fileOut
	 *	@param		inrectInfo
	 *	@param		outrectInfo
	 */
	private void	processSaveLas(File fileIn, File fileOut, CheckInfo inrectInfo,
			CheckInfo outrectInfo) {
	//	読み込むだけなので TIN は使いません。
	TriPointTile	tinTile = null;

	//	読み込みます。
	LandFrame landFrame = appMediator.getLandFrame();
	// Reads the whole file again with its points kept; a null result or an empty point array
	// writes nothing.
	LASData	lasData = LASReaderUtil.readLasFile(fileIn, tinTile, landReport,
			false, landFrame);
	if (lasData == null) {
		return;
	}

	//	点情報に基づき点色を変換します。
	LASPoint[] lasPoints = lasData.getLasPoint();
	if (lasPoints == null || lasPoints.length == 0) {
		return;
	}
	int	nnumberOfAltitudeTints = lasListupInformation2Dialog.getNnumberOfAltitudeTints();
	//	輝度値の範囲 0 ～ 65535 にて段彩の回数を指定して計算します。
	AltitudeTints altitudeTints = new AltitudeTints(0.0, 65535.0, nnumberOfAltitudeTints);
	// Each point's RGB is replaced by the color for its intensity, using the tint count from the
	// dialog.
	for (int idx = 0; idx < lasPoints.length; idx++) {
		int	rgb = altitudeTints.getColor(lasPoints[idx].getIntensity()).getRGB();
		lasPoints[idx].setRGB(rgb);
	}

	//	色付きの Point Data Format ID に変換します。
	LASHeader lasHeader = lasData.getLasHeader();
	int	pointDataFormatID1 = lasHeader.getPointDataFormatID1();
	// The format ID is switched to one that stores color, so the RGB values set above are written
	// out.
	int	pointDataFormatID_1 = LASHeaderUtil.getPointDataFormatIdWithColor(pointDataFormatID1,
			landReport);
	Chk.wrt("LASListupInformation2Action::processSaveLas pointDataFormatID_0 = " + pointDataFormatID1);
	Chk.wrt("LASListupInformation2Action::processSaveLas pointDataFormatID_1 = " + pointDataFormatID_1);

	//	GeneratingSoftware を継承します。
	byte[] generatingSoftware0 = lasHeader.getGenerationSoftware0();

	//	可変長レコードの情報を継承します。
	long numberOfVariableLengthRecords = lasHeader.getNumberOfVariableLengthRecords();
	// The generating software and the variable-length records from the input header are passed to
	// the writer so they carry over.
	byte[]	variableLengthRecord = lasHeader.getValiableLengthRecord();

	measureString0 = "保存 " + fileOut.getAbsolutePath();

	//	ファイルに保存します。
	int number = (new LASWriter()).saveLasFile1(lasHeader, lasPoints,
			generatingSoftware0, numberOfVariableLengthRecords,
			pointDataFormatID_1, variableLengthRecord,
			fileOut, hasLicense, this);
	// A save is reported only when the writer returns a positive point count.
	if (number > 0) {
		landReport.reportSave(fileOut, "点数=" + Fmt.insertComma(number));
	}

	//	レポートの最後の行を表示します。
	appMediator.showReportLastRow();
	}

	/**
	 *	輝度値の集計
	 */
	private	class	DataSet {
		/**	入力LASファイル	*/
		final	File	fileOpenLas;
		/**	輝度値の集計用	*/
		int[]		counter = new int[65536];

		/**
		 *	コンストラクタ
		 *	@param		fileOpenLas
		 */
		DataSet(File fileOpenLas) {
			this.fileOpenLas = fileOpenLas;
		}

		/**
		 *	輝度値の件数をインクリメントします。
		 *	@param		intensity
		 */
		private	void	increment(int intensity) {
			// LAS intensity is an unsigned 16-bit value, so 65536 slots cover 0 to 65535; any
			// value outside that range is logged and dropped instead of counted.
			if (intensity < 0 || intensity >= counter.length) {
				ErrorLog.println("LASListupInformation2Action::DataSet::increment intensity = " + intensity);
				return;
			}
			counter[intensity]++;
		}
	}
}
