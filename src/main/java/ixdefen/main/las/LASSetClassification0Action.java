/*
 * Reclassifies the points of one LAS file, or of every LAS file in a folder. Each point takes the
 * classification of the first reference point set that holds a matching point, and the result can
 * be written to a new LAS file. processDialog or processDialogForBatch must create the dialog
 * before process00 runs, because every later step reads its settings from it. process00 hands
 * control down a chain: license warning, option check, input resolution, loading references from
 * up to five folder slots, then matching and saving file by file. Bounding boxes of the reference
 * sets go to checkInfo0 and those of the LAS files to checkInfo1, and per-set match counts
 * accumulate over all files.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.check.PointCheckerUtil;
import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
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

/** LASのClassificationを、どの値に設定するかと、元になるCSVを指定してセットする。 */
public class LASSetClassification0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "LASのClassificationをセット(.txt指定)";

	/**
	 * Created on the first processDialog or processDialogForBatch call and reused afterwards; it
	 * holds every setting the process chain reads.
	 */
	private LASSetClassification0Dialog lasSetClassification0Dialog;

	/** コンストラクタ。メニューに使われる。 */
	public LASSetClassification0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	// processDialog() などから呼び出される。
	private void processCheckLicense() {
		// Only ever sets hasLicense to true and never clears it, so a granted license stays
		// granted for the life of this action.
		if (OptOpt.optionAerotech()) {
			hasLicense = true;
		}

		// ライセンスをチェックする。
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	@Override
	public boolean processDialog() {

		processCheckLicense();

		// Without a license the user may still continue after confirming; processing then runs,
		// and hasLicense is passed on to the writer when saving.
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません")) {
				return false; // OKボタン(Yesボタン)以外が押されたら、これ以下の処理は実行しない。
			}
		}

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centres the dialog; later calls only re-initialize it,
		// so its size and position are kept.
		if (lasSetClassification0Dialog == null) {
			lasSetClassification0Dialog = new LASSetClassification0Dialog(MENU_NAME, className, null,
					appMediator);
			lasSetClassification0Dialog.initialize();
			lasSetClassification0Dialog.pack(); // パックは初回だけ行う。
			lasSetClassification0Dialog.setLocationToCenter(landFrame);
		} else {
			lasSetClassification0Dialog.initialize();
		}

		lasSetClassification0Dialog.setVisible(true);

		// The result is false unless the dialog was closed with OK.
		if (!lasSetClassification0Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * Batch variant: there is no license prompt and the dialog is never shown; the settings come
	 * from parameterFile instead.
	 */
	public void processDialogForBatch(File parameterFile, Reportable processStop) {
		processCheckLicense();

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (lasSetClassification0Dialog == null) {
			lasSetClassification0Dialog = new LASSetClassification0Dialog(MENU_NAME, className, parameterFile,
					appMediator);
			lasSetClassification0Dialog.initialize();
			lasSetClassification0Dialog.pack(); // パックは初回だけ行う。
			lasSetClassification0Dialog.setLocationToCenter(landFrame);
		} else {
			// The dialog is reloaded from the parameter file before initialize, so a reused dialog
			// takes the new batch settings.
			lasSetClassification0Dialog.updateIni(true, parameterFile);
			lasSetClassification0Dialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d lasInfo01) {
		// Always returns true, even when a later step stops early on a warning.
		process01(checkInfo0, checkInfo1, lasInfo01);
		return true;
	}

	/** 処理 */
	private void process01(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d lasInfo01) {
		// A missing license only produces a warning; processing continues.
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}

		process02(checkInfo0, checkInfo1, lasInfo01);
	}

	private void process02(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d lasInfo01) {

		// 設定
		boolean isResetClassificationToOne = lasSetClassification0Dialog.isResetClassificationToOne();
		landReport.report(Reportable.REPORT, "Classificationの値を一旦全て 1 Unclassified にする = " + isResetClassificationToOne);

		boolean isProcessDeleteSame = lasSetClassification0Dialog.isProcessDeleteSame();
		boolean isProcessDeleteSphere = lasSetClassification0Dialog.isProcessDeleteSphere();
		landReport.report(Reportable.REPORT, "同一XYZ座標のポイントを削除 = " + isProcessDeleteSame);
		landReport.report(Reportable.REPORT, "球内のポイントを削除 = " + isProcessDeleteSphere);
		// The radius is checked before any file is opened, so a zero or negative radius stops the
		// whole run.
		if (isProcessDeleteSphere) {
			double sphereRadius = lasSetClassification0Dialog.getSphereRadius();
			if (sphereRadius <= 0.0) {
				landReport.report(Reportable.WARNING, "ダイアログで指定されている半径が" + sphereRadius + "です");
				return;
			}
			landReport.report(Reportable.REPORT, "球の半径 = " + sphereRadius);
		}

		process03(checkInfo0, checkInfo1, lasInfo01);
	}

	private void process03(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d lasInfo01) {

		// LAS読み込みフォルダまたはファイル
		boolean isReadFileOrFolder = lasSetClassification0Dialog.isFileOrFolderFile();
		String openLasString = lasSetClassification0Dialog.getOpenLas();
		if (openLasString == null || openLasString.length() == 0) {
			landReport.report(Reportable.WARNING, "対象のLASファイルが指定されていません");
			return;
		}

		File lasFiles[] = null;
		// True means the path names a single LAS file; false means it names a folder whose LAS
		// files are all processed.
		if (isReadFileOrFolder) {
			// LASファイル1つだけの場合
			lasFiles = new File[1];
			lasFiles[0] = new File(openLasString);
			if (!lasFiles[0].exists()) {
				landReport.report(Reportable.WARNING, lasFiles[0].getAbsolutePath() + "がありません");
				return;
			}
		} else {
			// 指定フォルダの中のLASファイルだけを処理する場合
			File lasFolder = new File(openLasString);
			if (!lasFolder.exists()) {
				landReport.report(Reportable.WARNING, lasFolder.getAbsolutePath() + "がありません");
				return;
			}

			// A null list ends the run here with no further warning from this method.
			lasFiles = LASFileUtil.listupLasFiles(lasFolder, landReport);
			if (lasFiles == null) {
				return;
			}
		}

		// References are loaded once and shared by every LAS file; null means no slot yielded a
		// data set.
		DataSet dataSets[] = processOpenCsv0(checkInfo0);
		if (dataSets == null) {
			return;
		}

		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();

		process04(lasFiles, dataSets, checkInfo0, checkInfo1);

		// 統計情報
		for (int ii = 0; ii < dataSets.length; ii++) {
			Chk.wrt("LASSetClassification0Action::process03" + " ii = " + ii + " dataSet.count = "
					+ Fmt.insertComma(dataSets[ii].getCouint()));
		}

	}

	private void process04(File lasFiles[], DataSet[] dataSets, CheckInfo checkInfo0, CheckInfo checkInfo1) {

		// Sets the inherited progress fields that describe which file is being processed.
		measureCountAll = lasFiles.length;

		for (int ii = 0; ii < lasFiles.length; ii++) {
			measureCountCurrent = ii;
			measureString0 = ii + 1 + " / " + lasFiles.length + " " + lasFiles[ii].getAbsolutePath();

			File saveLas = null;

			// The output path is read again for each file. In single-file mode a name such as
			// "out" becomes "out.las". In folder mode the input "a.las" is written as "a.las"
			// inside the output folder. An empty setting leaves saveLas null, so points are still
			// classified and reported but nothing is written.
			String saveLasString = lasSetClassification0Dialog.getSaveLas();

			if (saveLasString != null && saveLasString.length() > 0) {
				if (lasSetClassification0Dialog.isFileOrFolderFile()) {
					if (!StringUtil.isSameExtension(saveLasString, "las")) {
						saveLasString = saveLasString + ".las";
					}
					saveLas = new File(saveLasString);
				} else {
					File saveFolder = new File(saveLasString);
					// A missing output folder stops the remaining files; files already processed
					// have already been saved.
					if (!saveFolder.exists()) {
						landReport.report(Reportable.WARNING,
								saveFolder.getAbsolutePath() + " 出力のフォルダがありません");
						return;
					}
					// saveFolderがあることがわかった。
					String bodyName = StringUtil.getBodyName(lasFiles[ii].getName());
					saveLas = new File(saveFolder, bodyName + ".las");
				}
			}

			// 統計情報のリセットは行わない。

			process05(lasFiles[ii], dataSets, saveLas, checkInfo0, checkInfo1);
			appMediator.showReportLastRow();
			appMediator.updateMemoryStatus();
		}
	}

	private void process05(File lasFile, DataSet[] dataSets, File saveLas, CheckInfo checkInfo0,
			CheckInfo checkInfo1) {

		// LASファイルの読み込み
		LASData lasData = LASReaderUtil.readLasFile(lasFile, null, landReport, false, appMediator.getLandFrame());
		// A file that fails to read is skipped, and the loop in process04 continues with the next
		// file.
		if (lasData == null) {
			Chk.wrt("LASMergeLasToLasAction::process05" + " for " + lasFile.getAbsolutePath());
			return;
		}

		{
			// LASデータの範囲の直方体を checkInfoに登録し、後で表示する。
			Rect3d lasRect3d = lasData.getRect3d();
			if (lasRect3d != null) {
				Polyline3d rectPolyline = lasRect3d.createPolyline3dBox1();
				Point3d rectCenter = lasRect3d.createPoint3d();
				String kindString = "対象のLASの範囲";
				// The inherited counter gives each LAS box its own id in checkInfo1, while the
				// reference boxes in checkInfo0 all use id 0.
				consecutiveConfirm++;
				checkInfo1.addInfo(consecutiveConfirm, kindString + " " + lasFile.getName(), rectPolyline, rectCenter,
						rectPolyline);
			}
		}

		// 同一XYZ座標または球内で一致を判定するかの設定
		boolean isProcessDeleteSame = lasSetClassification0Dialog.isProcessDeleteSame();
		boolean isProcessDeleteSphere = lasSetClassification0Dialog.isProcessDeleteSphere();

		double sphereRadius = 0.0;
		if (isProcessDeleteSphere) {
			sphereRadius = lasSetClassification0Dialog.getSphereRadius();
		}

		// 処理前のlasの要素数は、処理後と同じである。
		LASPoint[] lasPoint = lasData.getLasPoint();
		Chk.wrt("LASMergeLasToLasAction::process05" + " lasPoint.length = " + Fmt.insertComma(lasPoint.length));

		// Classificationの値を全て1にリセットするかどうか。
		boolean isResetClassificationToOne = lasSetClassification0Dialog.isResetClassificationToOne();
		int classificationUpdateCountAll = 0;
		int classificationUpdateCountNot = 0;

		for (int ii = 0; ii < lasPoint.length; ii++) {

			// The reset happens before matching, so an unmatched point ends as 1 when the reset is
			// on and keeps its original classification when it is off.
			if (isResetClassificationToOne) {
				// Classification_Codeを、全て 1 Unclassified にする
				lasPoint[ii].setClassification((byte) 1);
			}

			// 参照点群に該当する最初のDataSetのClassificationをセットする。
			boolean isUpdated = false;
			// Sets are tried in slot order 0 to 4, and within a slot in folder listing order; the
			// first set that matches wins. An exact XYZ search is tried first, and the sphere test
			// is tried only when that fails, delete-same is off and delete-sphere is on. Example:
			// with radius 0.5, a point 0.3 away from a point in set 0 fails the exact search,
			// passes isInSphere and takes set 0's classification.
			for (int jj = 0; jj < dataSets.length; jj++) {
				if (dataSets[jj].pointChecker.searchPoint(lasPoint[ii].x, lasPoint[ii].y, lasPoint[ii].z) != null) {
					lasPoint[ii].setClassification(dataSets[jj].classificationByte);
					dataSets[jj].incrementCount();
					isUpdated = true;
					break;
				} else {
					// dataSets[jj]には該当する点群が無い
					if (!isProcessDeleteSame) {
						// 同一XYZ座標のポイントを削除することをしないように設定されてる場合
						if (!isProcessDeleteSphere) {
							// 球内のポイントを削除することをしないように設定されてる場合
							// 想定外の設定である。同一XYZ座標のポイントを削除しないのなら、球内のポイントを削除するチェックがONになっているはず。
							ErrorLog.println("LASSetClassification0Action::process05 unknown");
							// Returning here skips the remaining points and the save for this file
							// only.
							return;
						}
						// 球内のポイントを削除する場合は、当たり判定も行ってみる。
						boolean isIn = dataSets[jj].pointChecker.isInSphere(lasPoint[ii].x, lasPoint[ii].y,
								lasPoint[ii].z, sphereRadius, true);
						if (isIn) {
							lasPoint[ii].setClassification(dataSets[jj].classificationByte);
							dataSets[jj].incrementCount();
							isUpdated = true;
							break;
						}
					}
				}
			}

			// Each point is counted exactly once, so the two totals always add up to
			// lasPoint.length.
			if (isUpdated) {
				classificationUpdateCountAll++;
			} else {
				classificationUpdateCountNot++;
			}

		}

		landReport.report(Reportable.REPORT, " 更新したポイント数 = " + Fmt.insertComma(classificationUpdateCountAll));
		landReport.report(Reportable.REPORT, " 更新できなかったポイント数 = " + Fmt.insertComma(classificationUpdateCountNot));

		if (saveLas != null) {
			// No points are removed here, so the count written matches the count that was read.
			String lasHeaderString = "点数=" + Fmt.insertComma(lasPoint.length);
			processSaveLas(lasPoint, lasData.getLasHeader(), saveLas, lasHeaderString);
		}
	}

	private void processSaveLas(LASPoint lasPointNew3[], LASHeader lasHeader, File saveLas,
			String lasHeaderString) {

		byte generationSoftware[] = null;
		if (lasSetClassification0Dialog.isGenerationSoftwareOpen()) {
			// GenerationSoftwareは開いたファイルのそのまま
			generationSoftware = lasHeader.getGenerationSoftware0();
		}

		long numberOfVariableLengthRecords = 0;

		byte[] valiableLengthRecord = null;
		// Variable length records and the point format are copied from the source header, so the
		// output keeps the input's record layout.
		numberOfVariableLengthRecords = lasHeader.getNumberOfVariableLengthRecords();
		valiableLengthRecord = lasHeader.getValiableLengthRecord();
		int pointDataFormatID1 = lasHeader.getPointDataFormatID1();

		measureString0 = "保存 " + saveLas.getAbsolutePath();
		// 保存
		LASWriter lasWriter = new LASWriter();
		long pointCount = lasWriter.saveLasFile1(lasHeader, lasPointNew3, generationSoftware,
				numberOfVariableLengthRecords, pointDataFormatID1, valiableLengthRecord, saveLas,
				hasLicense, this);
		// The save is reported only when the writer returns a positive point count.
		if (pointCount > 0) {
			landReport.reportSave(saveLas, lasHeaderString);
		}
		appMediator.showReportLastRow();
	}

	/** セットするClassificationと、その参照点群の組。 */
	private class DataSet {
		final int classificationInt;
		final byte classificationByte;
		final PointChecker pointChecker;
		/**
		 * Counts matches over all LAS files of a run, because process04 never resets it.
		 */
		private int counter = 0;

		DataSet(int classification, PointChecker checker) {
			this.classificationInt = classification;
			// The cast keeps only the low 8 bits. For example, 200 becomes -56, which has the same
			// bit pattern as unsigned 200, and 300 becomes 44.
			this.classificationByte = (byte) classification;
			this.pointChecker = checker;
		}

		void incrementCount() {
			counter++;
		}

		/**
		 * 該当のClassificationを持つLASポイントの個数を返す。
		 * 
		 * @return 該当したLASポイントの個数
		 */
		int getCouint() {
			return counter;
		}
	}

	/** LASポイントからClassificationを読み比べる参照用のCSVを読み込む。 */
	private DataSet[] processOpenCsv0(CheckInfo checkInfo0) {

		// The dialog offers five fixed slots. Each slot is a folder whose slot index becomes the
		// classification value for every file read from it.
		ArrayList<DataSet> dataSetAL = new ArrayList<DataSet>();

		int openIndex0 = -1;
		String openCsv0 = null;
		int openIndex1 = -1;
		String openCsv1 = null;
		int openIndex2 = -1;
		String openCsv2 = null;
		int openIndex3 = -1;
		String openCsv3 = null;
		int openIndex4 = -1;
		String openCsv4 = null;

		openIndex0 = lasSetClassification0Dialog.getOpenIndex0();
		openCsv0 = lasSetClassification0Dialog.getOpenCsv0();
		processOpenCsv1(openIndex0, openCsv0, dataSetAL, checkInfo0);

		openIndex1 = lasSetClassification0Dialog.getOpenIndex1();
		openCsv1 = lasSetClassification0Dialog.getOpenCsv1();
		processOpenCsv1(openIndex1, openCsv1, dataSetAL, checkInfo0);

		openIndex2 = lasSetClassification0Dialog.getOpenIndex2();
		openCsv2 = lasSetClassification0Dialog.getOpenCsv2();
		processOpenCsv1(openIndex2, openCsv2, dataSetAL, checkInfo0);

		openIndex3 = lasSetClassification0Dialog.getOpenIndex3();
		openCsv3 = lasSetClassification0Dialog.getOpenCsv3();
		processOpenCsv1(openIndex3, openCsv3, dataSetAL, checkInfo0);

		openIndex4 = lasSetClassification0Dialog.getOpenIndex4();
		openCsv4 = lasSetClassification0Dialog.getOpenCsv4();
		processOpenCsv1(openIndex4, openCsv4, dataSetAL, checkInfo0);

		// An empty list yields null, which makes process03 stop before any LAS file is touched.
		if (dataSetAL.isEmpty()) {
			return null;
		}

		// 読み込んだdataSetALをオブジェクトの型を合わせて配列に入れる
		Object[] objAdd = dataSetAL.toArray();
		DataSet[] dataSets = new DataSet[objAdd.length];
		System.arraycopy(objAdd, 0, dataSets, 0, objAdd.length);
		return dataSets;
	}

	/** 参照点群フォルダの読み込み。 */
	private void processOpenCsv1(int openIndex, String openCsv, ArrayList<DataSet> dataSetAL,
			CheckInfo checkInfo0) {
		// An empty slot is skipped silently.
		if (openCsv == null || openCsv.length() == 0) {
			return;
		}

		File check = new File(openCsv);
		// A path to a plain file also passes this check, but listFiles returns null for a
		// non-directory, which is reported just below as a folder with no files.
		if (!check.exists()) {
			landReport.report(Reportable.WARNING, check.getAbsolutePath() + " フォルダがありません");
			return;
		}

		// 指定ディレクトリ内のCSVファイルをだけを処理する
		File checks[] = check.listFiles();
		if (checks == null || checks.length == 0) {
			landReport.report(Reportable.WARNING, check.getAbsolutePath() + " このフォルダにファイルがありません");
			return;
		}

		// The flags are checked in order and the last true one wins, so dat beats txt and txt
		// beats csv; csv is the default when none is set.
		String extension = "csv";
		if (lasSetClassification0Dialog.isFormatCsv()) {
			extension = "csv";
		}
		if (lasSetClassification0Dialog.isFormatTxt()) {
			extension = "txt";
		}
		if (lasSetClassification0Dialog.isFormatDat()) {
			extension = "dat";
		}

		ArrayList<File> checksCSV = new ArrayList<File>(checks.length);
		for (int ii = 0; ii < checks.length; ii++) {
			if (StringUtil.isSameExtension(checks[ii].getName(), extension)) {
				checksCSV.add(checks[ii]);
			}
		}
		if (checksCSV.isEmpty()) {
			landReport.report(Reportable.WARNING,
					check.getAbsolutePath() + " このフォルダには拡張子" + extension + "のファイルがありません");
			return;
		}

		// 該当するchecksCSVをオブジェクトの型を合わせて配列に入れる
		Object[] objAdd = checksCSV.toArray();
		File checksCSVd[] = new File[objAdd.length];
		System.arraycopy(objAdd, 0, checksCSVd, 0, objAdd.length);

		// Each matching file becomes its own DataSet that carries the same classification, so one
		// slot can add several sets.
		for (int ii = 0; ii < checksCSVd.length; ii++) {
			processOpenCsv2(openIndex, checksCSVd[ii], dataSetAL, checkInfo0);
		}
	}

	/** 参照用CSVを読み込む */
	private void processOpenCsv2(int openIndex, File readCsv, ArrayList<DataSet> dataSetAL, CheckInfo checkInfo0) {

		int columnIndexXYX = lasSetClassification0Dialog.getColumnIndexXYX();
		// Reads the points using the column indices and header row set in the dialog.
		Point3s[] point3s = TXTReadPointUtil.readPointFile0(readCsv,
				lasSetClassification0Dialog.getColumnIndexXYY(), columnIndexXYX,
				lasSetClassification0Dialog.getColumnIndexXYZ(), true, 0.0,
				lasSetClassification0Dialog.getHeaderRow(),
				this, landReport);

		// 点群が存在しない、ファイルエラーの場合は何もしない
		if (point3s == null) {
			// A null result means the file had no points or could not be read; that file is
			// skipped with only a log entry.
			ErrorLog.println("LASSetClassification0Action::processOpenCsv2 " + "point3s is null");
			return;
		}

		// The same checker serves both the exact search and the sphere test in process05.
		PointChecker pointChecker = PointCheckerUtil.createPointChecker(point3s);

		// CSVの全データの範囲
		{
			// CSVデータの範囲の直方体を checkInfoに登録し、後で表示する。
			Rect3d csvRect = pointChecker.getRect3d();
			if (csvRect != null) {
				Polyline3d rectPolyline = csvRect.createPolyline3dBox1();
				Point3d rectCenter = csvRect.createPoint3d();

				String kindString = "参照のCSV全体の範囲";
				String firstString = kindString;
				// The label shows the slot index, which is the classification this set will
				// assign.
				firstString += " classification = " + openIndex;
				kindString = firstString + " " + readCsv.getAbsolutePath();
				checkInfo0.addInfo(0, kindString + " 点数 = " + Fmt.insertComma(point3s.length), rectPolyline,
						rectCenter, rectPolyline);
			}
		}

		// Added only after a successful read, so every DataSet in the list has a checker built
		// from actual points.
		dataSetAL.add(new DataSet(openIndex, pointChecker));
	}

}
