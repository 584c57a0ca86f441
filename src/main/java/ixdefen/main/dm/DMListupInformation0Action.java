/*
 * Walks a folder tree chosen in the settings dialog, reads files whose extension is .dm or .kih,
 * and writes one CSV row per readable file with its version string, the count of class-5101
 * polylines, how many of those have a negative Z, and the count of class-5106 polylines.
 * processDialog or processDialogForBatch prepares the dialog; process00 then runs the chain down
 * to process05. process03 calls process04 twice: once only to count files into countDmFile_private
 * for the progress total, then again to read each file into a DataSet. The collected list goes to
 * processSaveCsv at the end, or early when memory runs out, so partial results still reach the
 * CSV.
 */
package ixdefen.main.dm;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMGroup;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMSheetMain;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * DMの情報を調べる機能を処理する。
 * 
 */
public class DMListupInformation0Action extends WelraTroAction {
	
	private static final long serialVersionUID = 1L;
	
	/** メニューの項目 */
	private static final String MENU_NAME = "DMの情報を調べる";
	
	/** 情報を調べるDMの設定ダイアログ。 */
	private DMListupInformation0Dialog dmListupInformation0Dialog;
	
	/** 5101河川のクラスコード。 */
	private static final int CLASS_CODE_5101 = 5101;
	
	/** 5106海岸線のクラスコード。 */
	private static final int CLASS_CODE_5106 = 5106;
	
	/** DMのファイルの数(private用)。 */
	private int countDmFile_private;

	/**
	 * アクションを生成する。
	 *
	 * @param batch  バッチ処理中か否か
	 * @param appMediator  アプリケーション・メディエータ。
	 */
	public DMListupInformation0Action(final boolean batch, final AppMediator appMediator) {
		super(MENU_NAME, batch, appMediator);
	}
	
	/**
	 * ライセンスを確認する。
	 */
	private void processCheckLicense() {
		// ライセンスを確認する。
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		
		// 強制的にtrueに設定する。
		hasLicense = true;
	}
	
	/**
	 * ダイアログを表示し、キャンセルボタンを押されたときなどの次の処理を行う。
	 * 
	 * @return  処理を続行するか否か。キャンセルボタンが押された場合などでfalse。
	 */
	@Override
	public boolean processDialog() {
		// ライセンスを確認する。
		processCheckLicense();
		
		// The dialog is created once and reused; later calls only run initialize, so the text
		// fields keep their previous values while isOK is reset to false.
		final String className = Util.getClassName();
		final LandFrame landFrame = appMediator.getLandFrame();
		// 各ダイアログの強制的な設定
		if (dmListupInformation0Dialog == null) {
			dmListupInformation0Dialog = new DMListupInformation0Dialog(MENU_NAME, className, null, appMediator);
			dmListupInformation0Dialog.initialize();
			dmListupInformation0Dialog.pack();
			dmListupInformation0Dialog.setLocationToCenter(landFrame);
		} else {
			dmListupInformation0Dialog.initialize();
		}
		
		// The dialog is modal, so setVisible blocks until OK or Cancel disposes it, and isOK is
		// read only after that.
		dmListupInformation0Dialog.setVisible(true);

		// キャンセルボタンが押されたときなど、すぐに終了する。
		if (!dmListupInformation0Dialog.isOK()) return false;
		
		return true;
	}
	
	/**
	 * ダイアログを表示し、キャンセルボタンを押されたときなどの次の処理を行う。
	 * 
	 * @param file  ini設定ファイル
	 * @param reportable 空のまま
	 */
	public void processDialogForBatch(final File file, final Reportable reportable) {
		
		// ライセンスを確認する。
		processCheckLicense();
		
		final String className = Util.getClassName();
		final LandFrame landFrame = appMediator.getLandFrame();
		// 各ダイアログの強制的な設定
		if (dmListupInformation0Dialog == null) {
			// In batch mode the ini file goes to the constructor, which reads it through
			// updateIni; the dialog is never shown here and only serves as the holder of the
			// settings.
			dmListupInformation0Dialog = new DMListupInformation0Dialog(MENU_NAME, className, file, appMediator);
			dmListupInformation0Dialog.initialize();
			dmListupInformation0Dialog.pack();
			dmListupInformation0Dialog.setLocationToCenter(landFrame);
		} else {
			// バッチ処理では都度iniファイルを読む
			dmListupInformation0Dialog.updateIni(/* reading= */true, file);
			dmListupInformation0Dialog.initialize();
		}
	}

	// ------------------------------------------------------------------
	// 正常処理
	// ------------------------------------------------------------------
	
	
	/**
	 * 全てのチェックの処理を行う。
	 * 
	 * @param checkInfoOrigin  設定オリジン
	 * @param checkInfoMesh    設定メッシュ
	 * @param checkArea        選択範囲
	 * @return true
	 */
	@Override
	public boolean process00(final CheckInfo checkInfoOrigin, final CheckInfo checkInfoMesh, final Rect3d checkArea) {
		
		process01(checkInfoOrigin, checkInfoMesh, checkArea);
		
		return true;
	}
	
	private void process01(CheckInfo checkInfoOrigin, CheckInfo checkInfoMesh, Rect3d checkArea) {
		// The missing-license case is only reported as a warning; processing still continues
		// below.
		if (!hasLicense)
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		
		try {
			process02(checkInfoOrigin, checkInfoMesh, checkArea);
		} finally {
			// Resetting in finally makes the next run start from zero even when process02 ends by
			// throwing, including the OutOfMemoryError that process03 rethrows.
			countDmFile_private = 0;
		}
	}
	
	private void process02(CheckInfo checkInfoOrigin, CheckInfo checkInfoMesh, Rect3d checkArea) {
		process03(checkInfoOrigin, checkInfoMesh, checkArea);
	}
	
	private void process03(CheckInfo checkInfoOrigin, CheckInfo checkInfoMesh, Rect3d checkArea) {
		final String folderOpenDm = dmListupInformation0Dialog.getOpenDm();
		// A null or empty path, or a path that does not exist, ends the run with a warning and no
		// CSV is written.
		if (folderOpenDm == null || folderOpenDm.length() == 0) {
			landReport.report(Reportable.WARNING, "DMのフォルダが指定されていません");
			return;
		}
		
		final File fileOpenDm = new File(folderOpenDm);
		if (!fileOpenDm.exists()) {
			landReport.report(Reportable.WARNING, fileOpenDm.getAbsolutePath() + " DMのフォルダありません");
			return;
		}
		landReport.report(Reportable.REPORT, "フォルダ... " + fileOpenDm.getAbsolutePath());
		
		// 最初にファイル数だけを数える。
		countDmFile_private = 0;
		// First pass: with countOnly true the list argument is never touched, so null is passed.
		process04(fileOpenDm, /* countOnly= */true, null);
		landReport.report(Reportable.REPORT, "DMファイルの総数 = " + Fmt.insertComma(countDmFile_private));
		appMediator.showReportLastRow();
		
		// These two values feed the progress text built in process04.
		measureCountAll = countDmFile_private;
		measureCountCurrent = 0;
		
		// consecutiveChecked is used here only as the initial capacity of the list.
		final ArrayList<DataSet> arrayList = new ArrayList<>(consecutiveChecked);
		try {
			process04(fileOpenDm, /* countOnly= */false, arrayList);
		} catch (OutOfMemoryError e) {
			// メモリ不足でも、それまでの結果は保存する。
			Chk.wrt("DMListupInformation0Action::process03 OutOfMemoryError");
			// Rows gathered before the error are still written, with the error passed so the CSV
			// ends with an interruption note; the error is then rethrown to the caller. System.gc
			// is requested first because copying the list into an array needs extra memory.
			if (!arrayList.isEmpty()) {
				System.gc();
				final Object[] objectArray = arrayList.toArray();
				final DataSet[] dataSetArray = new DataSet[objectArray.length];
				System.arraycopy(objectArray, 0, dataSetArray, 0, objectArray.length);
				processSaveCsv(dataSetArray, e);
			}
			throw e;
		}
		
		
		// An empty list, for example when no .dm or .kih file exists or every read failed, means
		// no CSV file is created.
		if (!arrayList.isEmpty()) {
			Chk.wrt("DMListupInformation0Action::process03 arrayList.size = " + arrayList.size());
			final Object[] objectArray = arrayList.toArray();
			final DataSet[] dataSetArray = new DataSet[objectArray.length];
			System.arraycopy(objectArray, 0, dataSetArray, 0, objectArray.length);
			processSaveCsv(dataSetArray, null);
		}
	}
	
	/**
	 * Depth-first recursive scan: subfolders are entered and only files whose extension matches dm
	 * or kih are counted or read; all other files are ignored. listFiles returns null for a folder
	 * that cannot be listed, which is skipped without a message.
	 */
	private void process04(File folder, boolean countOnly, ArrayList<DataSet> arrayList) {
		
		final File[] fileElementArray = folder.listFiles();
		
		if (fileElementArray == null) {
			return;
		}
		
		for (int i = 0; i < fileElementArray.length; i++) {
			if (fileElementArray[i].isFile()) {
				if (StringUtil.isSameExtension(fileElementArray[i].getName(), "dm")
						|| StringUtil.isSameExtension(fileElementArray[i].getName(), "kih")
				) {
					if (countOnly) {
						countDmFile_private++;
					} else {
						// The progress index is 1-based; for the third of 120 files the text is "3
						// / 120 " followed by the absolute path.
						measureString0 =
								(measureCountCurrent + 1) + " / " + measureCountAll + " " + fileElementArray[i].getAbsolutePath();
						process05(fileElementArray[i], arrayList);
						measureCountCurrent++;
						// Garbage collection and a memory-status refresh follow each file, because
						// process05 keeps the DMData only in a local variable and stores just the
						// small DataSet in the list.
						System.gc();
						appMediator.updateMemoryStatus();
						appMediator.showReportLastRow();
					}
				}
			} else if (fileElementArray[i].isDirectory()) {
				process04(fileElementArray[i], countOnly, arrayList);
			}
			
			// The cancel flag is checked after every entry, including after a recursive call
			// returns, so one cancel stops all levels of the scan in both passes.
			if (measureCanceled) {
				break;
			}
		} // for
		
	}
	
    private void process05(File fileOpenDm, ArrayList<DataSet> arrayList) {
		landReport.reportOpen(fileOpenDm, "...");
		
		Chk.wrt("DMListupInformation0Action::process05 fileOpenDm = " + fileOpenDm.getAbsolutePath());
		
		DMData dmData = DMReadAction.createDmData(fileOpenDm, appMediator);
		// A file that createDmData cannot turn into a DMData returns here and gets no CSV row.
		if (dmData == null) return;
	    
	    // メモリ状態の更新
		appMediator.updateMemoryStatus();
		
		final DMSheetMain dmSheetMain = dmData.getDmSheetMain();
		// DataSet fields start as empty strings, so any value not found stays an empty CSV cell.
		final DataSet dataSet = new DataSet(fileOpenDm);
		
		// バージョンの設定
		final String stringVersion = dmSheetMain.getVersionString();
		if (stringVersion != null) {
			dataSet.stringVersion = stringVersion;
		}
		
		processClassCode5101(dmData, dataSet);
		
		processClassCode5106(dmData, dataSet);
		
		arrayList.add(dataSet);
		
	}
	
	private void processClassCode5101(DMData dmData, DataSet dataSet) {
		final DMPolyline[] dmPolylineArray_5101 = dmData.getDmPolylineArray(CLASS_CODE_5101);
		// A null array means no class-5101 polylines; both 5101 cells then stay empty rather than
		// showing 0.
		if (dmPolylineArray_5101 == null) return;
		
		dataSet.stringCount5101_all = Integer.toString(dmPolylineArray_5101.length);
		
		// 5101河川で負値のデータ
		boolean value;
		int countNegative = 0;
		// A polyline counts once if any of its first getCount() Z values is below zero; 2D
		// polylines never count. For three polylines with Z {1,-2}, Z {0,0}, and one 2D,
		// countNegative ends as 1.
		for (int i = 0; i < dmPolylineArray_5101.length; i++) {
			value = false;
			if (dmPolylineArray_5101[i].is3D()) {
				final int count = dmPolylineArray_5101[i].getCount();
				final double[] z = dmPolylineArray_5101[i].getZ();
				for (int j = 0; j < count; j++) {
					if (z[j] < 0) {
						value = true;
						break;
					}
				}
			}
			if (value) countNegative++;
		} //for i
		
		// 0は、設定しない。
		if (countNegative > 0) dataSet.stringCount5101_negative = Integer.toString(countNegative);
	}
	
	
	private void processClassCode5106(DMData dmData, DataSet dataSet) {
		final DMPolyline[] dmPolylineArray = dmData.getDmPolylineArray(CLASS_CODE_5106);
		// As with 5101, a null array leaves the cell empty instead of writing 0.
		if (dmPolylineArray == null) return;
		
		dataSet.stringCount5106 = Integer.toString(dmPolylineArray.length);
	}
	
	
	/**
	 * Produces diagnostic output only: it logs each top-level group's subgroup count, and for
	 * building-class polylines with figure kind 31 logs the class code and file path; dataSet is
	 * not changed.
	 */
	private void processGroupHeaderRecord(File fileOpenDm, DMData dmData, DataSet dataSet) {
		final DMGroup[] dmGroup1Array = dmData.getDmGroupArrayShallow();
		if (dmGroup1Array == null) {
			ErrorLog.println("DMListupInformation0Action::processGroupHeaderRecord dmGroup1 is null");
			return;
		}
		
		for (int i = 0; i < dmGroup1Array.length; i++) {
			final DMGroup[] dmGroup2 = dmGroup1Array[i].getDmGroupArrayShallow();
			if (dmGroup2 != null) {
				Chk.wrt("DMListupInformation0Action::processGroupHeaderRecord classCode1 = " + dmGroup1Array[i].getClassCode() + " dmGroup2.length = " + dmGroup2.length);
			}
		}
		
		final DMPolyline[] dmPolylineArray = dmData.getDmPolylineArray();
		if (dmPolylineArray == null) return;
		
		for (int i = 0; i < dmPolylineArray.length; i++) {
			final int classCode = dmPolylineArray[i].getClassCode();
			if (!DMInfo.isBuilding(classCode)) continue;
			
			final int figureKind = dmPolylineArray[i].getFigureKind();
			switch (figureKind) {
				case 31:
					Chk.wrt("DMListupInformation0Action::processGroupHeaderRecord classCode = " + classCode + " figureKind = " + figureKind + " " + fileOpenDm.getAbsolutePath());
					break;
				default:
					break;
			}
		}
		
	}
	
	/**
	 * 情報の一覧をCSVファイルに保存する。
	 * 
	 * @param dataSetArray  データセットの配列
	 * @param e             メモリ不足で中断した場合のOutOfMemoryError。それ以外はnull。
	 */
	private void processSaveCsv(DataSet[] dataSetArray, OutOfMemoryError e) {
		final String saveCsv = dmListupInformation0Dialog.getSaveCsv();
		// An empty output path skips saving without a message; the dialog allows this because only
		// the input folder is validated.
		if (saveCsv == null || saveCsv.length() == 0) return;
		
		// 名前の修正
		String fileName = saveCsv;
		// The extension is added only when missing, so "out" becomes "out.csv" while "out.csv" is
		// kept as is.
		if (!StringUtil.isSameExtension(fileName, "csv")) {
			fileName += ".csv";
		}
		
		// ファイルへ保存
		PrintStream printStream = null;
		
		final File fileSaveCsv = new File(fileName);
		try {
			// FileOutputStream replaces any existing file of the same name.
			final FileOutputStream fileOutputStream = new FileOutputStream(fileSaveCsv);
			printStream = new PrintStream(fileOutputStream);
			
			// ヘッダー
			String string = "File";
			string += ",バージョン";
			string += ",5101河川";
			string += ",5101河川(負値有)";
			string += ",5106海岸線";
			printStream.println(string);
			
			// Each row follows the header order: path, version, 5101 total, 5101 with negative Z,
			// 5106.
			for (int i = 0; i < dataSetArray.length; i++) {
				string = dataSetArray[i].fileOpenDm.getAbsolutePath();
				string += "," + dataSetArray[i].getStringVersion();
				string += "," + dataSetArray[i].getStringCount5101_all();
				string += "," + dataSetArray[i].getStringCount5101_negative();
				string += "," + dataSetArray[i].getStringCount5106();
				printStream.println(string);
			} //for i
			
			// These trailing notes record why the list may be incomplete; both can appear in one
			// file.
			if (e != null) printStream.println("メモリ不足で、中断しました");
			if (measureCanceled) printStream.println("キャンセルボタンで、中断しました");
			
			landReport.reportSave(fileSaveCsv, "データの行数=" + Fmt.insertComma(dataSetArray.length));
			
		} catch (FileNotFoundException e1) {
			// If the file cannot be opened, only a warning is reported and no rows are written.
			landReport.report(Reportable.WARNING, fileSaveCsv.getAbsolutePath() + " 保存のため開くことができません");
		} finally {
			if (printStream != null) printStream.close();
		}
		
	}
	
	
	/**
	 * 集計したデータを1ファイル分保持する。
	 * 
	 */
	private class DataSet {
		
		/**
		 * The source file gives the first CSV column; the other fields hold ready-made cell text,
		 * where an empty string means no data.
		 */
		final File fileOpenDm;
		
		private String	stringVersion = "";
		private String	stringCount5101_all = "";
		private String	stringCount5101_negative = "";
		private String	stringCount5106 = "";

		
		DataSet(File fileOpenDm) {
			this.fileOpenDm = fileOpenDm;
		}

		String getStringVersion() { return stringVersion; }
		
		String getStringCount5101_all() { return stringCount5101_all; }
		
		String getStringCount5101_negative() { return stringCount5101_negative; }
		
		String getStringCount5106() { return stringCount5106; }
		
	}
	
}
