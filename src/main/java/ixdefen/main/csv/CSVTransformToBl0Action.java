/*
 * Converts plane XY coordinates in delimited text files into latitude and longitude columns in
 * degrees, for one file or for every matching file in a folder, and can also save a KMZ of the
 * converted points. The options dialog must first be built by processDialog or
 * processDialogForBatch, because every later step reads its options from that dialog. A run then
 * goes process00, process01, process02, process03 and processFile, which hands each file to either
 * the in-memory path (processInMemory then calculateAndSave) or the streaming path
 * (processLineByLine, processOpenedFile, transformLines). Both paths read the conversion result
 * from BL2XY's static fields right after each calcBL call, and they update the shared measure
 * fields that show progress.
 */
package ixdefen.main.csv;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.file.txt.TXTSavePointUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Point3s;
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

import org.jogamp.vecmath.Point2d;

public class CSVTransformToBl0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "CSVのXY座標をBLへ変換";

	//オプションダイアログ
	private CSVTransformToBl0Dialog csvTransformToBl0Dialog;

	public CSVTransformToBl0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}
	
	/**
	 * Each of the three checks can only set hasLicense to true and never clears it, so any one of
	 * them grants the license and a value that was already true stays true.
	 */
	private void processCheckLicense() {
		if(OptOpt.option_ace_1_jp_20170723()) hasLicense = true;

		//AeroTechのときはホワイトリスト
		if(OptOpt.optionAerotech()) hasLicense = true;
		if(AppOpt.isLicenseOK()) {
			hasLicense = true;
		}

	}

	//ダイアログ用
	@Override
	public boolean processDialog() {
		processCheckLicense();
		//ライセンス無しのときは、注意喚起のダイアログを表示
		if (hasLicense == false) {
			// This warning is shown only in the interactive path. If the user cancels, the options
			// dialog is never shown and the run stops.
			if(appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません") == false) {
				return false;	//キャンセルしたら抜ける
			}
		}
		String activeClass = Util.getClassName();
		LandFrame frame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only once and then reused, so later calls only
		// re-initialize it and keep its size and position.
		if (csvTransformToBl0Dialog == null) {
			csvTransformToBl0Dialog = new CSVTransformToBl0Dialog(MENU_NAME, activeClass, null, appMediator);
			csvTransformToBl0Dialog.initialize();
			csvTransformToBl0Dialog.pack();
			csvTransformToBl0Dialog.setLocationToCenter(frame);
		} else {
			csvTransformToBl0Dialog.initialize();
		}
		csvTransformToBl0Dialog.setVisible(true);
		// The caller reads this result, and the OK choice is what lets the options just entered
		// drive the run.
		if (!csvTransformToBl0Dialog.isOK())	return false;
		return true;
	}

	/**
	 * This batch version asks for no confirmation and never shows the dialog. The file goes to the
	 * constructor on first use, or to updateIni before initialize on later uses, so initialize
	 * sees the new file.
	 */
	public void processDialogForBatch(File file, Reportable reportable) {
		processCheckLicense();
		String activeClass = Util.getClassName();
		LandFrame frame = appMediator.getLandFrame();
		if (csvTransformToBl0Dialog == null) {
			csvTransformToBl0Dialog = new CSVTransformToBl0Dialog(MENU_NAME, activeClass, file, appMediator);
			csvTransformToBl0Dialog.initialize();
			csvTransformToBl0Dialog.pack();
			csvTransformToBl0Dialog.setLocationToCenter(frame);
		} else {
			csvTransformToBl0Dialog.updateIni(true, file);
			csvTransformToBl0Dialog.initialize();
		}
	}

	//メインルーチン
	@Override
	public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect0) {
		// Returns true even when a later step stops early with a warning, so callers cannot tell a
		// rejected run from a successful one.
		process01(checkInfo0, checkInfo1, rect0);
		return true;
	}
	
	public void process01(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect0) {
		//ライセンスないときはエラー
		if (hasLicense == false) {
			// An unlicensed run still goes on, and hasLicense is passed along later to
			// saveTxtFile.
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}
		process02(checkInfo0, checkInfo1, rect0);
	}

	public void process02(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect0) {
		//オプションのレポート
		boolean method0 = csvTransformToBl0Dialog.isMethod0();
		boolean method1 = csvTransformToBl0Dialog.isMethod1();
		landReport.report(Reportable.REPORT, "全てのポイントをメモリに保持 = " + method0);
		landReport.report(Reportable.REPORT, "一行づつ読み込み書き込む = " + method1);
		appMediator.showReportLastRow();
		//入出力

		process03(checkInfo0, checkInfo1, rect0);
	}

	public void process03(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect0) {
		// In folder mode every listed file is converted into the output folder. Otherwise, the
		// input and output names are used directly as single files.
		if (!csvTransformToBl0Dialog.isFileOrFolderFile()) {
			String fileName1 = csvTransformToBl0Dialog.getOpenCsv();
			if (fileName1 == null || fileName1.length() == 0) {
				landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
				return;
			}
			File folder1 = new File(fileName1);
			if (!folder1.exists()) {
				landReport.report(Reportable.WARNING, folder1.getAbsolutePath() + " フォルダがありません");
				return;
			}
			if (!folder1.isDirectory()) {
				landReport.report(Reportable.WARNING, folder1.getAbsolutePath() + " フォルダではありません");
				return;
			}
			File[] fileList = FileFileUtil.listupFileWithExtension(folder1,
					csvTransformToBl0Dialog.getExtension(), landReport);
			// A null list ends the run before the output folder is checked.
			if (fileList == null) { return; }
			landReport.report(Reportable.REPORT, "入力フォルダ " + folder1.getAbsolutePath());
	
			String fileName2 = csvTransformToBl0Dialog.getSaveCsv();
			if (fileName2 == null || fileName2.length() == 0) {
				landReport.report(Reportable.WARNING, "出力フォルダが指定されていません");
				return;
			}
			File folder2 = new File(fileName2);
			if (!folder2.exists()) {
				landReport.report(Reportable.WARNING, folder2.getAbsolutePath() + " フォルダがありません");
				return;
			}
			if (!folder2.isDirectory()) {
				landReport.report(Reportable.WARNING, folder2.getAbsolutePath() + "フォルダではありません");
				return;
			}
			landReport.report(Reportable.REPORT, "出力フォルダ " + folder2.getAbsolutePath());
	
			//Kmlフォルダのチェック
			File folderKml1 = null;
			String fileNameKml1 = csvTransformToBl0Dialog.getSaveKml();
			// The KML output is optional, and an empty or missing name means no KMZ files are
			// written.
			if (fileNameKml1 != null && fileNameKml1.length() > 0) {
				// Kmlのファイル名があったとき
				folderKml1 = new File(fileNameKml1);
				landReport.report(Reportable.REPORT, "出力フォルダ(kml) " + folderKml1.getAbsolutePath());
			}
	
			//メイン
			for (int ii = 0; ii < fileList.length; ii++) {
				// Progress text, for example the second of five files named a.csv gives "2 / 5
				// a.csv".
				measureString0 = (ii+1) + " / " + fileList.length + " " + fileList[ii].getName();
				// Each output keeps the input's file name inside the output folder. Its KMZ takes
				// the body name from StringUtil.getBodyName with ".kmz" added.
				File fileSave = new File(folder2, fileList[ii].getName());
	
				File fileSaveKml = null;
				File fileOpen = fileList[ii];
				if (folderKml1 != null) {
					String bodyName = StringUtil.getBodyName(fileOpen.getName());
					fileSaveKml = new File(folderKml1, bodyName + ".kmz");
				}
				processFile(fileOpen, fileSave, fileSaveKml, checkInfo0);
				// Cancellation is checked after each file, so the file being processed finishes
				// first and the remaining files are skipped.
				if (measureCanceled) return;
				appMediator.showReportLastRow();
				appMediator.updateMemoryStatus();
				System.gc();
			}
		} else {
			String fileName1 = csvTransformToBl0Dialog.getOpenCsv();
			if (fileName1 == null || fileName1.length() == 0) {
				landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
				return;
			}
			File fileOpen = new File(fileName1);
			if (!fileOpen.exists()) {
				landReport.report(Reportable.WARNING, fileOpen.getAbsolutePath() + "がありません");
				return;
			}
	
			String fileName2 = csvTransformToBl0Dialog.getSaveCsv();
			if (fileName2 == null || fileName2.length() == 0) {
				landReport.report(Reportable.WARNING, "出力ファイルが指定されていません");
				return;
			}
			File fileSave = new File(fileName2);
	
			//Kmlフォルダのチェック
			File fileKml = null;
			String fileNameKml = csvTransformToBl0Dialog.getSaveKml();
			if (fileNameKml != null && fileNameKml.length() > 0) {
				// Kmlのファイル名があったとき
				fileKml = new File(fileNameKml);
			}
			measureString0 = fileOpen.getName();
			processFile(fileOpen, fileSave, fileKml, checkInfo0);
		}
	}

	private void processFile(File fileOpen, File fileSave, File fileSaveKml, CheckInfo checkInfo0) {
		Chk.wrt("CSVTransformToBl0Action::process04 fileOpenCsv = " + fileOpen.getAbsolutePath());
		//区切り文字の決定
		String delimitor = TXTFileUtil.getDelimitorXyz(fileOpen, landReport);
		// If the delimiter cannot be worked out, that file is skipped. In folder mode the loop
		// then goes on to the next file.
		if (delimitor == null) {
			String error = fileOpen.getAbsolutePath() + "の列の区切り文字が判定できません";
			landReport.report(Reportable.WARNING, error);
			return;
		}
		if (delimitor.compareTo(",") == 0) {
			String info = fileOpen.getName() + " 列の区切り文字はカンマです";
			landReport.report(Reportable.REPORT, info);
		} else if (delimitor.compareTo(" ") == 0) {
			String info = fileOpen.getName() + " 列の区切り文字はスペースです";
			landReport.report(Reportable.REPORT, info);
		} else if (delimitor.compareTo("\t") == 0) {
			String info = fileOpen.getName() + " 列の区切り文字はタブです";
			landReport.report(Reportable.REPORT, info);
		} else {
			// Any delimiter other than comma, space or tab is only logged, but it is still used to
			// split and join the columns.
			Chk.wrt("CSVTransformToBl0Action::process11 delimitor = [" + delimitor + "]");
		}
		//ダイアログから設定された読み込み方法に振り分け
		boolean method0 = csvTransformToBl0Dialog.isMethod0();
		boolean method1 = csvTransformToBl0Dialog.isMethod1();
		// If both flags are set, the in-memory path wins. If neither is set, only an error is
		// logged and no output is written.
		if (method0) {
			processInMemory(fileOpen, delimitor, fileSave, fileSaveKml, checkInfo0);
		} else if (method1){
			processLineByLine(fileOpen, delimitor, fileSave, fileSaveKml, checkInfo0);
		} else {
			ErrorLog.println("CSVTransformToBl0Action::process04 unknown method");
		}
	}
	
	private void processInMemory(File fileOpen, String delimitor, File fileSave, File fileSaveKml, CheckInfo checkInfo0) {
		//全てのポイントをメモリに保持
		measureString0 = "リード " + fileOpen.getAbsolutePath();

		//オプションダイアログからオプションを受け取る。
		int columnXyz1 = csvTransformToBl0Dialog.getColumnIndexMathX();
		int columnXyz2 = csvTransformToBl0Dialog.getColumnIndexMathY();
		boolean matrix = true;
		Point3s[] point3s0 = TXTReadPointUtil.readPointFile0(fileOpen,
				columnXyz1, columnXyz2, -1, matrix, 0d,
				csvTransformToBl0Dialog.getHeaderRow(), this, landReport);
		// A null result from the reader means nothing is written for this file, not even the KMZ.
		if (point3s0 == null) {
			return;
		}
		appMediator.updateMemoryStatus();
		Chk.wrt("CSVTransformToBl0Action::process10 point3s0.length=" + point3s0.length);
		calculateAndSave(fileOpen, delimitor, point3s0, 
				fileSave, fileSaveKml);

	}

	private void calculateAndSave(File fileOpen, String delimitor, Point3s[] point3s0,
			File fileSave, File fileSaveKml) {
		//オプションダイアログからオプションを受け取る。
		int columnXyz1 = csvTransformToBl0Dialog.getColumnIndexMathX();
		int columnXyz2 = csvTransformToBl0Dialog.getColumnIndexMathY();
		int columnBlB = csvTransformToBl0Dialog.getColumnIndexBLB();
		int columnBlL = csvTransformToBl0Dialog.getColumnIndexBLL();
		int headerRow = csvTransformToBl0Dialog.getHeaderRow();
		int coord = csvTransformToBl0Dialog.getCoordSystemNumber();
		int decimal = csvTransformToBl0Dialog.getDecimalPlace();
		
		//最大値
		int maxColumn = columnBlB > columnBlL ? columnBlB : columnBlL;

		//KMLのためにリストを準備
		ArrayList<Object> pointList0 = new ArrayList<Object>(point3s0.length);

		String[] saveDatas = new String[point3s0.length];	//出力用

		
		measureString0 = "座標の計算 " + fileOpen.getName();
		measureCountAll = point3s0.length;
		for(int ii=0; ii<point3s0.length; ii++) {
			measureCountCurrent = ii;
			Point3s point3s = point3s0[ii];
			double x = point3s.x;
			double y = point3s.y;
			// The point's source must be its original text line, because the row is split again to
			// keep all of its columns.
			String line = (String) point3s.getSource();
			String[] strings = StringUtil.parseAnyToString(line, delimitor);
			
			//座標列以外に文字列がなければブランクを追加
			if(strings.length <= maxColumn) {
				String[] strings2 = new String[maxColumn + 1];
				for (int i1=0; i1<strings.length ; i1++) {
					strings2[i1] = strings[i1];
				}
				strings = strings2;
			}
			// When calcBL fails, the row is still written with its latitude and longitude columns
			// left blank. When it succeeds, the result is taken from BL2XY's static radian fields
			// right away, before any other call can change them.
			if (BL2XY.calcBL(x, y, coord) == false) {
				String message = fileOpen.getName() + " " + (ii + 1) + "番目の座標（ " + x + "、" + y + "）から緯度経度が計算できません";
				landReport.report(Reportable.WARNING, message);
				strings[columnBlB] = "";
				strings[columnBlL] = "";
			} else {
				double radianB = BL2XY.radianB;
				double radianL = BL2XY.radianL;
				double degreeB = Math.toDegrees(radianB);
				double degreeL = Math.toDegrees(radianL);
				strings[columnBlB] = Fmt.fmt(degreeB, decimal);
				strings[columnBlL] = Fmt.fmt(degreeL, decimal);
				
				//KML用のリストに追加
				pointList0.add(new Point2d(x, y));	//平面直角座標
			}
			
			// Null fields become empty text between delimiters, so ["1","2",null,"35.1"] with ","
			// joins to "1,2,,35.1".
			String string = "";
			if (strings[0] != null)  string = strings[0];
			for(int jj=1; jj<strings.length; jj++ ) {
				string = string + delimitor;
				if (strings[jj] != null) string = string + strings[jj];
			}
			saveDatas[ii] = string;
		}

		String[] headers = null;
		// Headers are read from the input again only when headerRow is at least 1, and otherwise
		// headers stays null. Each header line is reported.
		if (1 <= headerRow) {
			//ヘッダー読み込み
			headers = TXTFileUtil.readTxtFileHeader(fileOpen, headerRow, landReport);
			for (int ii=0; ii<headers.length; ii++) {
				String report = fileOpen.getName() + " ヘッダー " + (ii + 1) + "行 「" + headers[ii] + "」";
				landReport.report(Reportable.REPORT, report);
			}
		}

		//テキストファイルとして保存
		measureString0 = "保存 " + fileSave.getAbsolutePath();
		TXTSavePointUtil.saveTxtFile(headers, saveDatas, fileSave, hasLicense, this, landReport);

		//KMLにファイルを保存
		if (fileSaveKml == null) return;
		// No KMZ is written when there is no KMZ path or when no point converted.
		if (pointList0.size() == 0) return;
		String name = null;
		Object[] objects = pointList0.toArray();
		Point2d[] point2ds = new Point2d[objects.length];
		// The arraycopy turns the list's Object[] into the Point2d[] that is then passed to
		// saveKmlFile.
		System.arraycopy(objects, 0, point2ds, 0, objects.length);	//Point2dの配列へ変換
		KMLSaveUtil.saveKmlFile(name, (Object[]) point2ds, coord, fileSaveKml, landReport);
	}

	private void processLineByLine(File fileOpen, String delimitor, File fileSave, File fileSaveKml, CheckInfo checkInfo0) {
		//一行づつ読み込み書き込む
		try {
			// The check runs only when the output already exists, because opening it for writing
			// would empty the input before it is read. An IOException from isSameFile lands in the
			// read-error handler below.
			if (fileSave.exists() && Files.isSameFile(fileOpen.toPath(), fileSave.toPath())) {
				landReport.report(Reportable.WARNING, "入力ファイル" + fileOpen.getAbsolutePath() + "と出力ファイルが同じです");
				return;
			}
			FileInputStream fileInputStream0 = new FileInputStream(fileOpen);
			InputStreamReader streamReader = new InputStreamReader(fileInputStream0);
			LineNumberReader reader = new LineNumberReader(streamReader);
			
			processOpenedFile(fileOpen, delimitor, reader, fileSave, fileSaveKml, checkInfo0);
			reader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			landReport.report(Reportable.WARNING, fileOpen.getName() + "　開くことができません");
		} catch (IOException e) {
			e.printStackTrace();
			landReport.report(Reportable.WARNING, fileOpen.getName() + "　リードエラーが発生しました");
		}
		return;
	}
	

	private void processOpenedFile(File fileOpen, String delimitor, LineNumberReader reader, 
			File fileSave, File fileSaveKml, CheckInfo checkInfo0) {
		landReport.reportOpen(fileOpen);
		appMediator.showReportLastRow();
		try {
			// Opening the output can fail with FileNotFoundException, and in that case the write
			// error is reported and nothing is converted.
			FileOutputStream fileOutputStream0 = new FileOutputStream(fileSave);
			BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream0);
			PrintStream ps = new PrintStream(bos);
			int row = transformLines(fileOpen, delimitor, reader, fileSave, ps, fileSaveKml, checkInfo0);
			
			ps.close();
			// The reported row count is shown with commas and includes the copied header lines.
			landReport.reportSave(fileSave, "行数=" + Fmt.insertComma(row));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			landReport.report(Reportable.WARNING, fileSave.getName() + "　書き込みエラーが発生しました");
		}
	}
	
	//書き込んだ行数を返す
	private int transformLines(File fileOpen, String delimitor, LineNumberReader reader,
			File fileSave, PrintStream ps, File fileSaveKml, CheckInfo checkInfo0) {
		int x1 = csvTransformToBl0Dialog.getColumnIndexMathX();
		int x2 = csvTransformToBl0Dialog.getColumnIndexMathY();
		int x3 = csvTransformToBl0Dialog.getColumnIndexBLB();
		int x4 = csvTransformToBl0Dialog.getColumnIndexBLL();
		int header = csvTransformToBl0Dialog.getHeaderRow();
		int coord = csvTransformToBl0Dialog.getCoordSystemNumber();
		int decimal = csvTransformToBl0Dialog.getDecimalPlace();
		
		//最大値
		int maxColumn = x3 > x4 ? x3 : x4;

		int count = 0;
		// Progress is measured in bytes. Each line adds its getBytes length plus 2 for an assumed
		// two-character line break, so a line "1,2" adds 5.
		measureCountAll = fileOpen.length();
		measureCountCurrent = 0L;
		int ii = 0;
		while(true) {
			String line = null;
			try {
				line = reader.readLine();
			} catch (IOException e) {
				e.printStackTrace();
				// After a read error, line stays null, so the loop ends and the lines already
				// written are kept.
				landReport.report(Reportable.WARNING, fileOpen.getName() + "　リードエラーが発生しました");
			}
			if (line == null)	break;
			byte[] bytes = line.getBytes();
			//2は改行コードを2個なので
			measureCountCurrent = measureCountCurrent + bytes.length + 2;

			measureString1 = Fmt.insertComma(ii) + "行";
			if (ii < header) {
				ps.println(line);
				count++;

			} else {
				//処理
				String[] strings = StringUtil.parseAnyToString(line, delimitor);
				
				//座標列以外に文字列がなければブランクを追加
				if(strings.length <= maxColumn) {
					String[] strings2 = new String[maxColumn + 1];
					for (int i1=0; i1<strings.length ; i1++) {
						strings2[i1] = strings[i1];
					}
					strings = strings2;
				}

				String stringX = strings[x1];
				String stringY = strings[x2];
				// A non-numeric X or Y value skips this line only: it is reported and not written.
				if(stringX == null || stringX.length() == 0 || !StringUtil.isNumber(stringX)) {
					ErrorLog.println("CSVTransformToBl0Action::process22 ii = " + ii + " stringX = " + stringX);
					landReport.report(Reportable.WARNING, fileOpen.getName() + " " + (ii + 1) + "行目の座標が数値ではないので出力しません");
					// The index is increased before continue because the increment at the end of
					// the loop is skipped, and this keeps reported row numbers matched to file
					// lines.
					ii++;
					continue;
				}
				if(stringY == null || stringY.length() == 0 || !StringUtil.isNumber(stringY)) {
					ErrorLog.println("CSVTransformToBl0Action::process22 ii = " + ii + " stringY = " + stringY);
					landReport.report(Reportable.WARNING, fileOpen.getName() + " " + (ii + 1) + "行目の座標が数値ではないので出力しません");
					ii++;
					continue;
				}
				double xLine = StringUtil.parseDouble(stringX);
				double yLine = StringUtil.parseDouble(stringY);
				
				// Unlike a row with a non-numeric X or Y, a row that fails conversion is still
				// written, with its latitude and longitude columns left blank.
				if (BL2XY.calcBL(xLine, yLine, coord) == false) {
					String string1 = fileOpen.getName() + " " + (ii + 1) + "番目の座標（ " + xLine + "、" + yLine + "）から緯度経度が計算できません";
					landReport.report(Reportable.WARNING, string1);
					strings[x3] = "";
					strings[x4] = "";
				} else {
					//度に変換
					double radianB = BL2XY.radianB;
					double radianL = BL2XY.radianL;
					double degreesB = Math.toDegrees(radianB);
					double degreesL = Math.toDegrees(radianL);
					strings[x3] = Fmt.fmt(degreesB, decimal);
					strings[x4] = Fmt.fmt(degreesL, decimal);
				}
				String outString = "";
				if (strings[0] != null)  outString = strings[0];
				for(int jj=1; jj<strings.length; jj++ ) {
					outString = outString + delimitor;
					if (strings[jj] != null) outString = outString + strings[jj];
				}
				ps.println(outString);
				count++;
			}
			ii++;
		}
		// The count covers copied header lines and written data rows, but not skipped lines.
		return count;
	}
}
