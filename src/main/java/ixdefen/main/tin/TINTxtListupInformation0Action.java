/*
 * Walks a folder tree for TIN text files and writes one CSV row per file, giving the number of
 * vertical triangles and the number whose plane slope is at least 89.99 degrees. The companion
 * dialog supplies the input folder and the CSV path, so processDialog or processDialogForBatch
 * must create it before process00 runs. process04 walks the tree twice: first to count matching
 * files for the progress text, then to read each file into a DataSet. If memory runs out during
 * the second walk, the rows collected so far are still written with a note line, and the error is
 * rethrown.
 */
package ixdefen.main.tin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReaderUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Vector3d;

/**
 * TIN(TXT形式)の情報を調べる。<br>
 * 垂直な三角形の数などの一覧をCSVファイルに出力する。
 */
public class TINTxtListupInformation0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクタ。
	 * @param appMediatorVal AppMediatorオブジェクト
	 */
	public TINTxtListupInformation0Action(boolean isCancelableSettableVal, AppMediator appMediatorVal) {
		super(MENU_NAME, isCancelableSettableVal, appMediatorVal);
	}

	/**
	 * ライセンスをチェックする。
	 */
	private void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		{	//********【ライセンス】有効化***********************
			hasLicense = true;	//ライセンスなしの場合は、これをコメントにする。
		}
	}

	@Override
	public boolean processDialog() {
		processCheckLicense();
		String classNameAction = Util.getClassName();
		LandFrame frame = appMediator.getLandFrame();
		if (tinTxtListupInformation0Dialog == null) {
			tinTxtListupInformation0Dialog = new TINTxtListupInformation0Dialog(MENU_NAME, classNameAction, null, appMediator);
			tinTxtListupInformation0Dialog.initialize();
			// pack must come before setLocationToCenter, because the centering reads getSize,
			// which stays zero until the dialog is laid out.
			tinTxtListupInformation0Dialog.pack();	//必要
			tinTxtListupInformation0Dialog.setLocationToCenter(frame);
		} else {
			// Only isOK is reset on reuse, so the text fields keep the values from the previous
			// opening.
			tinTxtListupInformation0Dialog.initialize();
		}
		// The dialog is modal, so this call blocks until OK or Cancel disposes it.
		tinTxtListupInformation0Dialog.setVisible(true);
		if (tinTxtListupInformation0Dialog.isOK() == false) {
			return false;
		}
		return true;
	}

	/**
	 * Prepares the dialog for batch use without showing it; its fields are filled from batchFile
	 * instead of the default settings.
	 */
	public void processDialogForBatch(File batchFile, Reportable batchReportable) {
		processCheckLicense();
		String classNameAction = Util.getClassName();
		LandFrame frame = appMediator.getLandFrame();
		if (tinTxtListupInformation0Dialog == null) {
			tinTxtListupInformation0Dialog = new TINTxtListupInformation0Dialog(MENU_NAME, classNameAction, batchFile, appMediator);
			tinTxtListupInformation0Dialog.initialize();
			tinTxtListupInformation0Dialog.pack();	//必要
			tinTxtListupInformation0Dialog.setLocationToCenter(frame);
		} else {
			// The constructor reads batchFile only when it creates the dialog, so a reused dialog
			// must reload it here.
			tinTxtListupInformation0Dialog.updateIni(true, batchFile);	//必要
			tinTxtListupInformation0Dialog.initialize();
		}
	}

	@Override
	public boolean process00(
		CheckInfo checkInfoLandXml, CheckInfo checkInfoReference, Rect3d rect3d)
	{
		process01(checkInfoLandXml, checkInfoReference, rect3d);
		return true;
	}

	private void process01(CheckInfo checkInfoLandXml, CheckInfo checkInfoReference, Rect3d rect3d) {
		if (hasLicense == false) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}
		try {
			process02(checkInfoLandXml, checkInfoReference, rect3d);
		} finally {
			// Runs even when process02 ends with the rethrown OutOfMemoryError, so the next run
			// starts from zero.
			countTxtFile_private = 0;
		}
	}

	private void process02(CheckInfo checkInfoLandXml, CheckInfo checkInfoReference, Rect3d rect3d) {
		process03(checkInfoLandXml, checkInfoReference, rect3d);
	}

	private void process03(CheckInfo checkInfoLandXml, CheckInfo checkInfoReference, Rect3d rect3d) {
		String openTxt = tinTxtListupInformation0Dialog.getOpenTxt();
		if (openTxt == null || openTxt.length() == 0) {
			landReport.report(Reportable.WARNING,
					"TIN(.txt)のフォルダが指定されていません");
			return;
		}
		File fileOpenTxt = new File(openTxt);
		if (fileOpenTxt.exists() == false) {
			landReport.report(Reportable.WARNING, fileOpenTxt.getAbsolutePath() + " TIN(.txt)のフォルダありません");
			return;
		}

		landReport.report(Reportable.REPORT, "フォルダ... " + fileOpenTxt.getAbsolutePath());
		countTxtFile_private = 0;
		// The counting pass passes a null list, which is safe because process04 touches the list
		// only when isConunt is false.
		process04(fileOpenTxt, true, null);
		landReport.report(Reportable.REPORT, "TIN(.txt)ファイルの総数 = " + Fmt.insertComma(countTxtFile_private));
		appMediator.showReportLastRow();

		// process04 reads these two fields to build progress text, so they must be set before the
		// second walk starts.
		this.measureCountAll = countTxtFile_private;	//必要
		this.measureCountCurrent = 0;	//必要

		ArrayList arrayList = new ArrayList(consecutiveChecked);
		try {
			process04(fileOpenTxt, false, arrayList);
		} catch (OutOfMemoryError e) {
Chk.wrt("TINTxtListupInformation0Action::process03 OutOfMemoryError");
			if (arrayList.isEmpty() == false) {
				// Requests collection first, so that the toArray copy below has room.
				System.gc();
				Object[] objectsArray = arrayList.toArray();
				// The raw ArrayList returns Object[], so the elements are copied into a typed
				// DataSet array for processSaveCsv.
				DataSet dataSetArray[] = new DataSet[objectsArray.length];
				System.arraycopy(objectsArray, 0, dataSetArray, 0, objectsArray.length);
				processSaveCsv(dataSetArray, e);
			}
			throw e;
		}
		if (arrayList.isEmpty() == false) {
Chk.wrt("TINTxtListupInformation0Action::process03 arrayList.size = " + arrayList.size());
			Object[] objectsArray = arrayList.toArray();
			DataSet dataSetArray[] = new DataSet[objectsArray.length];
			System.arraycopy(objectsArray, 0, dataSetArray, 0, objectsArray.length);
			processSaveCsv(dataSetArray, null);
		}
	}

	/**
	 * Recurses into subfolders. A file is kept only if it has a txt extension and passes
	 * TXTFileUtil.isTinTxtFile_9_10. When isConunt is true it only increments
	 * countTxtFile_private; otherwise it reads the file into arrayList. A folder that cannot be
	 * listed yields null and is skipped.
	 */
	private void process04(File folder, boolean isConunt, ArrayList arrayList) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				if (StringUtil.isSameExtension(files[i].getName(), "txt")
						&& TXTFileUtil.isTinTxtFile_9_10(files[i], landReport))
				{
					if (isConunt) {
						countTxtFile_private++;
					} else {
						// Progress text, for example "3 / 10 C:\tin\a.txt" for the third of ten
						// files.
						measureString0 = (measureCountCurrent + 1) + " / " + measureCountAll + " " + files[i].getAbsolutePath();
						process05(files[i], arrayList);
						//必要
						measureCountCurrent++;
						//必要
						System.gc();
						appMediator.updateMemoryStatus();
						appMediator.showReportLastRow();
					}
				}
			} else if (files[i].isDirectory()) {
				process04(files[i], isConunt, arrayList);
			}
			// Checked after each entry. The break leaves only this level, but every enclosing
			// level checks the same flag after its recursive call returns, so the whole walk
			// stops.
			if (measureCanceled) {	//必要
				break;
			}
		}
	}

	/**
	 * If the triangles cannot be read, it returns before adding anything, so that file gets no CSV
	 * row.
	 */
	private void process05(File fileOpenTxt, ArrayList arrayList) {
		DataSet dataSet = new DataSet(fileOpenTxt);
		
		TriPoint[] triPointArray = TINTxtReaderUtil.createTriPointArray(fileOpenTxt, landReport, false);
		if (triPointArray == null) {
			return;
		}
		Vector3d vector3d = new Vector3d();
		int countVertical = 0;
		int count8999 = 0;
		for (int i = 0; i < triPointArray.length; i++) {
			// The two tests are independent, so one triangle can add to both counts.
			if (triPointArray[i].isVerticalFromCoord()) {
				countVertical++;
			}
			double degree = triPointArray[i].getPlaneSlopeAngleDegree();
			// The test is inclusive: 89.99 and 89.995 are counted, 89.98 is not.
			if (degree >= DEGREE_89_99) {
Chk.wrt("TINTxtListupInformation0Action::process05 degree = " + degree);
				count8999++;
			}
		}
		dataSet.stringDateTime = Util.getFileInfoString0(fileOpenTxt);
		dataSet.countVertical = countVertical;
		dataSet.countOver8999 = count8999;
		arrayList.add(dataSet);
	}

	private void processSaveCsv(
			DataSet[] dataSetArray, OutOfMemoryError outOfMemoryError) {
		// An empty CSV path means no output at all; the dialog does not require one.
		String saveCsv0 = tinTxtListupInformation0Dialog.getSaveCsv0();
		if (saveCsv0 == null || saveCsv0.length() == 0) {
			return;
		}
		if (StringUtil.isSameExtension(saveCsv0, "csv") == false) {
			// A name without the csv extension gets it appended, so "out" becomes "out.csv".
			saveCsv0 += ".csv";
		}
		File fileSaveCsv0 = new File(saveCsv0);
		PrintStream printStream = null;
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(fileSaveCsv0);
			printStream = new PrintStream(fileOutputStream);
			//見出し
			printStream.println("ファイル,日時,垂直な三角形の数,89.99度以上の数");
			for (int i = 0; i < dataSetArray.length; i++) {
				String line = dataSetArray[i].fileOpenTxt.getAbsolutePath();
				if (dataSetArray[i].stringDateTime != null) {
					line += "," + dataSetArray[i].stringDateTime;
				} else {
					line += ",";
				}
				// Zero counts are written as empty cells, so a file with neither kind of triangle
				// gives "path,date,,".
				if (dataSetArray[i].countVertical > 0) {
					line += "," + dataSetArray[i].countVertical;
				} else {
					line += ",";
				}
				if (dataSetArray[i].countOver8999 > 0) {
					line += "," + dataSetArray[i].countOver8999;
				} else {
					line += ",";
				}
				printStream.println(line);
			}
			// Note lines go after the data rows, so readers of the CSV see them as trailing rows.
			if (outOfMemoryError != null) {
				printStream.println("メモリ不足で、中断しました");
			}
			if (measureCanceled) {
				printStream.println("キャンセルボタンで、中断しました");
			}
			landReport.reportSave(fileSaveCsv0, "データの行数=" + Fmt.insertComma(dataSetArray.length));
		} catch (FileNotFoundException e) {
			landReport.report(Reportable.WARNING, fileSaveCsv0.getAbsolutePath() + " 保存のため開くことができません");
			return;
		} finally {
			// Closed in finally, so the file is released even after a write fails.
			if (printStream != null) {
				printStream.close();
			}
		}
	}

	/**
	 * データセット
	 */
	private class DataSet {
		/** TIN(.txt)ファイル */
		final File fileOpenTxt;
		/** 日時 */
		String stringDateTime;
		/** 垂直な三角形の数 */
		int countVertical = 0;
		/** 89.99度以上の数 */
		int countOver8999 = 0;
		/**
		 * コンストラクタ
		 * @param fileOpenTxtVal TIN(.txt)ファイル
		 */
		DataSet(File fileOpenTxtVal) {
			fileOpenTxt = fileOpenTxtVal;
		}
	}

	/**
	 * Used as the title of the action and of the dialog, and as the settings name the dialog
	 * passes to DialogInit.
	 */
	private static final String MENU_NAME = "TIN(.txt)の情報を調べる(垂直な三角形)";

	/**
	 * ダイアログ。
	 */
	private TINTxtListupInformation0Dialog tinTxtListupInformation0Dialog;

	/** 89.99度以上 */
	private static final double DEGREE_89_99 = 89.99;

	/** TIN(.txt)ファイルの数 */
	private int countTxtFile_private;
}
