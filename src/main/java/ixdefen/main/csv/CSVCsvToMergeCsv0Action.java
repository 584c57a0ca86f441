/*
 * Merges same-named point files from up to five input folders into one file per name in an output
 * folder. processDialog shows the dialog, and process00 then runs process01, which checks the
 * folders and gathers the files with the chosen extension. process02 builds a sorted list of
 * unique names. For each name, process03 copies the file when only one folder has it and otherwise
 * calls process04. process04 fills a PointChecker with the first readable file's points, then adds
 * later points only when none sits at the same XY, and writes each kept point's source text with
 * the first file's header rows. Every step after processDialog reads the dialog field, so
 * processDialog must have run first.
 */
package ixdefen.main.csv;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import ixdefen.check.PointChecker;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.file.txt.TXTSavePointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * CSVとCSVをマージ(複数フォルダ)のアクションクラス
 */
public class CSVCsvToMergeCsv0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME =  "CSVとCSVをマージ(複数フォルダ)";
	//  CSVとCSVをマージのクラス宣言
	private CSVCsvToMergeCsv0Dialog csvCsvToMergeCsv0Dialog;
	/**
	 * Lower bound on the point count given to PointChecker: a first file of 1,200 points still
	 * passes 3000000, while one of 4,000,000 passes 4000000.
	 */
	private static final int POINT_COUNT_FOR_FILE = 3000000;
	/**
	 * コンストラクタ
	 * @param hasLicense ライセンスがある場合true
	 * @param appMediator アプリケーションクラスのメディエータ
	 */
	public CSVCsvToMergeCsv0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}
	/**
	 * ダイアログの処理
	 * @return 続けて処理できる場合true
	 */
	public boolean processDialog() {
		// Without a license the user must confirm before going on, and declining cancels the
		// action; hasLicense is later passed to saveTxtFile.
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません")) return false;
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// ダイアログ
		if (csvCsvToMergeCsv0Dialog == null) {
			csvCsvToMergeCsv0Dialog = new CSVCsvToMergeCsv0Dialog(MENU_NAME, appMediator);
			// 初期化
			csvCsvToMergeCsv0Dialog.initialize();
			csvCsvToMergeCsv0Dialog.pack();
			csvCsvToMergeCsv0Dialog.setLocationToCenter(landFrame);
			
		} else {
			// 初期化
			csvCsvToMergeCsv0Dialog.initialize();
			
		}
		csvCsvToMergeCsv0Dialog.setVisible(true);
		// False when the user closed the dialog without OK, so no processing follows.
		if (!csvCsvToMergeCsv0Dialog.isOK()) return false;
		return true;
	}
	/**
	 * 処理0 戻り値：処理を継続する場合true
	 * @param checkInfoKubun 抽出して保存するクラス
	 * @param checkInfoKyokai 抽出して保存するクラス
	 * @param checkRect0 チェックする領域
	 * @return 処理を継続する場合true
	 */
	public boolean process00(CheckInfo checkInfoKubun, CheckInfo checkInfoKyokai, Rect3d checkRect0) {
		// Returns true even when process01 stops early on a folder warning.
		process01(checkInfoKubun, checkInfoKyokai, checkRect0);
		return true;
	}
	/**
	 * 処理1
	 * @param checkInfoKubun 抽出して保存するクラス
	 * @param checkInfoKyokai 抽出して保存するクラス
	 * @param checkRect0 チェックする領域
	 */
	public void process01(CheckInfo checkInfoKubun, CheckInfo checkInfoKyokai, Rect3d checkRect0) {
		// One slot per dialog input. Blank inputs stay null, and every later loop skips them. The
		// slot order decides which folder's point is kept when two share an XY.
		File[] openFolders = new File[5];
		for (int ii = 0; ii < openFolders.length; ii++) {
			String openFolderName = null;
			switch (ii) {
				case 0:
					openFolderName = csvCsvToMergeCsv0Dialog.getOpenCsv0();
					break;
				case 1:
					openFolderName = csvCsvToMergeCsv0Dialog.getOpenCsv1();
					break;
				case 2:
					openFolderName = csvCsvToMergeCsv0Dialog.getOpenCsv2();
					break;
				case 3:
					openFolderName = csvCsvToMergeCsv0Dialog.getOpenCsv3();
					break;
				case 4:
					openFolderName = csvCsvToMergeCsv0Dialog.getOpenCsv4();
					break;
			}
			if (openFolderName == null || openFolderName.length() == 0) continue;
			openFolders[ii] = new File(openFolderName);
			if (!openFolders[ii].exists()) {
				appMediator.showWarningDialog("フォルダ[" + openFolders[ii].getAbsolutePath() + "]がありません");
				// A single missing or invalid input folder stops the whole action before anything
				// is written.
				return;
			}
			if (!openFolders[ii].isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + openFolders[ii].getAbsolutePath() + "]はフォルダではありません");
				return;
			}
		}
		String saveFolderName = csvCsvToMergeCsv0Dialog.getSaveCsv();
		if (saveFolderName == null || saveFolderName.length() == 0) {
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return;
		}
		File saveFolder = new File(saveFolderName);
		if (!saveFolder.exists()) {
			appMediator.showWarningDialog("フォルダ[" + saveFolderName + "]がありません");
			return;
		}
		if (!saveFolder.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + saveFolderName + "]はフォルダではありません");
			return;
		}
		for (int ii = 0; ii < openFolders.length; ii++) {
			if (openFolders[ii] == null) continue;
			landReport.report(Reportable.REPORT, "入力フォルダ " + openFolders[ii].getAbsolutePath());
		}
		landReport.report(Reportable.REPORT, "出力フォルダ " + saveFolder.getAbsolutePath());
		
		// 拡張子
		String kakutyousi = "csv";
		// The checks run in order, so if several flags are true the last one wins; with none set
		// the extension stays csv.
		if (csvCsvToMergeCsv0Dialog.isExtensionCsv())
			kakutyousi = "csv";
		if (csvCsvToMergeCsv0Dialog.isExtensionTxt())
			kakutyousi = "txt";
		if (csvCsvToMergeCsv0Dialog.isExtensionDat())
			kakutyousi = "dat";
		
		// CSVファイル
		File[][] csvFiles = new File[openFolders.length][];
		for (int ii = 0; ii < openFolders.length; ii++) {
			if (openFolders[ii] == null) continue;
			File[] files = openFolders[ii].listFiles();
			// listFiles returns null on an I/O error, and the folder is then treated as having no
			// files.
			if (files == null) continue;
			ArrayList<File> fileList = new ArrayList<File>(files.length);
			for (int jj = 0; jj < files.length; jj++) {
				if (StringUtil.isSameExtension(files[jj].getName(), kakutyousi)) {
					fileList.add(files[jj]);
				}
			}
			// A folder with no matching files leaves its csvFiles entry null, which process02
			// skips.
			if (fileList.isEmpty()) continue;
			Object[] fileObjects = fileList.toArray();
			csvFiles[ii] = new File[fileObjects.length];
			System.arraycopy(fileObjects, 0, csvFiles[ii], 0, fileObjects.length);
		}
		process02(openFolders, csvFiles, saveFolder, checkInfoKubun, checkInfoKyokai, checkRect0);
		
	}
	/**
	 * CSVとCSVをマージメイン処理2
	 * @param openFolders 開くフォルダ
	 * @param csvFiles 開くファイル
	 * @param saveFolder 保存フォルダ
	 * @param checkInfoKubun 区分
	 * @param checkInfoKyokai 境界線
	 * @param checkRect0 チェック範囲
	 */
	private void process02(File[] openFolders, File[][] csvFiles, File saveFolder, CheckInfo checkInfoKubun, CheckInfo checkInfoKyokai, Rect3d checkRect0) {
		HashSet<String> allFileName = new HashSet<String>();
		HashSet<String> lowerFileName = new HashSet<String>();
		for (int ii = 0; ii < csvFiles.length; ii++) {
			if (csvFiles[ii] == null) continue;
			for (int jj = 0; jj < csvFiles[ii].length; jj++) {
				String filename = csvFiles[ii][jj].getName();
				// Names are lowercased before removing duplicates, so names that differ only in
				// case collapse into one entry. The original name of the first file kept is used
				// both to find the inputs and to name the output file.
				String lowerName = filename.toLowerCase();
				if (lowerFileName.contains(lowerName)) continue;
				lowerFileName.add(lowerName);
				allFileName.add(filename);
			}
		}
		if (allFileName.isEmpty()) {
			landReport.report(Reportable.REPORT, "該当するファイルがありません");
			return;
		}
		Object[] objects = allFileName.toArray();
		String[] fileNames = new String[objects.length];
		System.arraycopy(objects, 0, fileNames, 0, objects.length);
		// Sorting by natural String order, in which uppercase comes before lowercase, fixes the
		// order of the report and of processing.
		Arrays.sort(fileNames);
		
		landReport.report(Reportable.REPORT, "ファイル名の数=" + fileNames.length);
		for (int ii = 0; ii < fileNames.length; ii++) {
			landReport.report(Reportable.REPORT, "  " + fileNames[ii]);
		}
		
		for (int ii = 0; ii < fileNames.length; ii++) {
			File saveFile = new File(saveFolder, fileNames[ii]);
			String messageX = (ii + 1) + " / " + fileNames.length + " " + fileNames[ii];
			process03(openFolders, fileNames[ii], saveFile, messageX, checkInfoKubun, checkInfoKyokai, checkRect0);
		}
		
	}
	/**
	 * CSVとCSVをマージメイン処理3
	 * @param openFolders 開くフォルダ
	 * @param fileName ファイル名
	 * @param saveFile 保存するファイル
	 * @param messageX 表示するメッセージ(一部)
	 * @param checkInfoKubun 区分
	 * @param checkInfoKyokai 境界線
	 * @param checkRect0 チェック範囲
	 */
	private void process03(File[] openFolders, String fileName, File saveFile, String messageX, CheckInfo checkInfoKubun, CheckInfo checkInfoKyokai, Rect3d checkRect0) {
		Chk.wrt("CSVCsvToMergeCsv0Action::process03 start fileName = " + fileName);
		int countFile = 0;
		int lastIndex = -1;
		// Counts the folders holding this exact name; lastIndex ends at the highest such folder,
		// which is the only one when countFile is 1.
		for (int ii = 0; ii < openFolders.length; ii++) {
			if (openFolders[ii] == null) continue;
			File file = new File(openFolders[ii], fileName);
			if (file.exists()) {
				countFile++;
				lastIndex = ii;
			}
		}
		if (countFile == 0) {
			ErrorLog.println("CSVCsvToMergeCsv0Action::process03 count is zero");
			return;
		}
		// With one source the file is copied byte for byte without parsing, so no header handling
		// or duplicate check takes place.
		if (countFile == 1) {
			File copyFile = new File(openFolders[lastIndex], fileName);
			Util.copyFileStream(copyFile.getAbsolutePath(), saveFile.getAbsolutePath());
			landReport.report(Reportable.REPORT, saveFile.getAbsolutePath() + " 元のファイル「" + copyFile.getAbsolutePath() + "」をコピー");
		} else {
			process04(openFolders, fileName, saveFile, messageX, checkInfoKubun, checkInfoKyokai, checkRect0);
			appMediator.showReportLastRow();
		}
		
	}
	
	/**
	 * CSVとCSVをマージメイン処理4
	 * @param openFolders 開くフォルダ
	 * @param fileName ファイル名
	 * @param saveFile 保存するファイル
	 * @param messageX 表示するメッセージ(一部)
	 * @param checkInfoKubun 区分
	 * @param checkInfoKyokai 境界線
	 * @param checkRect0 チェック範囲
	 */
	private void process04(File[] openFolders, String fileName, File saveFile, String messageX, CheckInfo checkInfoKubun, CheckInfo checkInfoKyokai, Rect3d checkRect0) {
		Chk.wrt("CSVCsvToMergeCsv0Action::process04 fileName = " + fileName + " start");
		// With an elevation difference of 0.5, a same-XY point whose z differs by 0.7 or exactly
		// 0.5 is recorded, because the test is >=, while one differing by 0.3 is not. With the
		// option off, nothing is recorded.
		boolean listupZaxisWarning = csvCsvToMergeCsv0Dialog.isListupSameXy();
		double ditTzahyouKahi = 0.0;
		if (listupZaxisWarning) ditTzahyouKahi = csvCsvToMergeCsv0Dialog.getElevationDiff();
		
		String[] headers = null;
		PointChecker pointChecker = null;
		for (int ii = 0; ii < openFolders.length; ii++) {
			if (openFolders[ii] == null) continue;
			File readFile = new File(openFolders[ii], fileName);
			if (!readFile.exists()) continue;
			measureString0 = messageX + " リード " + readFile.getAbsolutePath();
			
			// 項目の列
			int xr = csvCsvToMergeCsv0Dialog.getColumnIndexX();
			int yr = csvCsvToMergeCsv0Dialog.getColumnIndexY();
			int zr = csvCsvToMergeCsv0Dialog.getColumnIndexZ();
			// 不要な上部の行数
			int jyofukuGyousuu = csvCsvToMergeCsv0Dialog.getHeaderRow();
			// 読み込み
			Point3s[] points = TXTReadPointUtil.readPointFile0(readFile, xr, yr, zr, true, 0.0, jyofukuGyousuu, this, landReport);
			if (points == null) continue;
			// The check area grows by every file's points, including points that are dropped as
			// duplicates.
			checkRect0.expand(points);
			
			// The first readable file, in folder order, seeds the checker with all its points
			// unchecked, so duplicates inside that file are kept. Only later files are filtered.
			if (pointChecker == null) {
				Rect2d rect2d = new Rect2d();
				rect2d.expand(points);
				// The checker's bounds come from the first file's points, widened by the sheet
				// rectangle for the file's body name when one is found.
				Rect2d readSheetRect = SheetUtil.getSheetRectMultiple(StringUtil.getBodyName(fileName));
				if (readSheetRect != null) {
					rect2d.expand(readSheetRect);
				}
				int pointCount = points.length;
				if (pointCount < POINT_COUNT_FOR_FILE) pointCount = POINT_COUNT_FOR_FILE;
				pointChecker = new PointChecker(rect2d, pointCount);
				for (int jj = 0; jj < points.length; jj++) {
					pointChecker.addPoint(points[jj], points[jj].getSource());
				}
				landReport.report(Reportable.REPORT, readFile.getAbsolutePath() + "からのポイント数 = " + Fmt.insertComma(points.length));
				if (jyofukuGyousuu > 0) {
					// Header rows are read only from the seed file; the header rows of later files
					// are not carried into the output.
					headers = TXTFileUtil.readTxtFileHeader(readFile, jyofukuGyousuu, landReport);
				}
			} else {
				
				Chk.wrt("CSVCsvToMergeCsv0Action::process04 fileName = " + fileName + " ii=" + ii);
				
				int countAdd = 0;
				// マージ処理開始
				// 点数
				measureCountAll = points.length;
				measureString1 = messageX + " 点数=" + Fmt.insertComma(points.length) + " マージ";
				for (int jj = 0; jj < points.length; jj++) {
					// measureCountAll, measureCountCurrent and the measureString fields are
					// progress values inherited from the base class.
					measureCountCurrent = jj;
					Point3s point = points[jj];
					// When a point already exists at the same XY, the earlier one is kept and the
					// new one is dropped. Points that are added take part in checks for the files
					// after them.
					Point3s sampleP0 = pointChecker.searchPoint(point.x, point.y, null, true);
					if(sampleP0 != null) {
						if (listupZaxisWarning) {
							double dxy1 = Math.abs(sampleP0.z - point.z);
							if (dxy1 >= ditTzahyouKahi) {
								Point3d point3d = new Point3d(sampleP0.x, sampleP0.y, sampleP0.z);
								Polyline3d polyline3d = new Polyline3d(2);
								polyline3d.add(sampleP0.x, sampleP0.y, sampleP0.z);
								polyline3d.add(point.x, point.y, point.z);
								String message = "同じXYのポイント" + " " + readFile.getAbsolutePath();
								message += " 標高差=" + Fmt.fmt(dxy1, 3) + "m";
								// The inherited counter goes up once per recorded warning and
								// serves as the entry's number in checkInfoKubun.
								consecutiveChecked ++;
								checkInfoKubun.addInfo(consecutiveChecked, message, polyline3d, point3d, polyline3d);
							}
						}
					} else {
						pointChecker.addPoint(point,  point.getSource());
						countAdd ++;
					}
				}
				Chk.wrt("CSVCsvToMergeCsv0Action::process04 fileName = " + fileName + " ii=" + ii + " end");
				
				landReport.report(Reportable.REPORT, readFile.getAbsolutePath() + "から追加したポイント数 = " + Fmt.insertComma(countAdd) + " / " + Fmt.insertComma(points.length));
			}
		}
		// どのファイルも読み込めなかった場合
		if (pointChecker == null) {
			ErrorLog.println("CSVCsvToMergeCsv0Action::process04 null pointChecker");
			return;
		}
		Point3s[] points2 = pointChecker.getPoint3sArray();
		if (points2 == null) {
			ErrorLog.println("CSVCsvToMergeCsv0Action::process04 null point3s2");
			return;
		}
		Chk.wrt("CSVCsvToMergeCsv0Action::process04 " + fileName + " point3s2.length=" + points2.length);
		String[] saveStrings = new String[points2.length];
		for (int ii = 0; ii < points2.length; ii++) {
			// Each output line is the kept point's source object cast to String, not reformatted
			// coordinates.
			saveStrings[ii] = (String) points2[ii].getSource();
		}
		measureString0 = messageX + " 保存 " + saveFile.getAbsolutePath() + " ...";
		TXTSavePointUtil.saveTxtFile(headers, saveStrings, saveFile, hasLicense, this, landReport);
	}
	
}
