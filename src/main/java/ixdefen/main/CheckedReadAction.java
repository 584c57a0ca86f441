/*
 * Lets the user pick a checklist CSV, parses it on a worker thread into a CheckInfo and hands the
 * result to the mediator's checked panel. actionPerformed prepares a reused file chooser, stores
 * the chosen directory and starts a thread running process0. process0 wraps process1 with a wait
 * cursor and status and memory reports. process1 calls the static parser process2 and sends the
 * result to one of two panels. appendStatusOK reuses process2 on one file, or on every CSV file in
 * a folder, and applies the merged OK states to a target CheckInfo.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

import ixdefen.file.csv.CSVData;
import ixdefen.file.csv.CSVFileFilter;
import ixdefen.swing.SwingUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.CheckSet;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * チェックリスト参照(CSV)アクション.
 */
public class CheckedReadAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "チェックリスト参照(CSV)";
	
	private AppMediator appMediator;				//!< アプリケーション媒介役
	
	/**
	 * Created on the first actionPerformed and kept afterwards, so later openings keep its CSV
	 * filter and last directory.
	 */
	private JFileChooser fileChooser;				//!< ファイル選択ダイアログ
	
	/**
	 * 構築
	 * @param appMediator アプリケーション媒介役
	 */
	public CheckedReadAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
		// ファイル選択ダイアログの準備
		if (fileChooser == null) {
			fileChooser = new JFileChooser();
			SwingUtil.increaseFileChooserHeight(fileChooser);
			// The same 36 is passed to setDirectory once a file is chosen, pairing the chooser's
			// start directory with the stored one.
			appMediator.updateCurrentDirectory(fileChooser, 36);
			
			// フィルタ(*.csv)を指定
			fileChooser.setFileFilter(new CSVFileFilter());
			
		}
		LandFrame landFrame = appMediator.getLandFrame();

		// ファイル選択ダイアログ表示
		int state = fileChooser.showOpenDialog(landFrame);		
		// Cancel or a dialog error ends the action with nothing read.
		if (state != JFileChooser.APPROVE_OPTION) {
			return;
		}
		// ファイル選択
		final File selectedFile = fileChooser.getSelectedFile();
		if (selectedFile == null) {
			return;
		}
		// カレントディレクトリ更新
		appMediator.setDirectory(selectedFile, 36, "csv");
		
		// 処理スレッド生成
		spawn(selectedFile);
	}

	/**
	 * スレッド生成
	 * @param selectedFile 選択ファイル
	 */
	private void spawn(final File selectedFile) {
		
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				process0(selectedFile);
			}
		};
		// The parse runs off the Swing event thread, so the cursor, status bar and report calls
		// below are made from this worker thread.
		new Thread(runner).start();
	}

	/**
	 * 取り込み処理
	 * @param selectedFile 選択ファイル
	 */
	private void process0(File selectedFile) {
		
		// 処理概略をレポートに出力
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));
		LandStatusBar landStatusBar = appMediator.getLandStatusBar();
		landStatusBar.message("参照 " + selectedFile.getName() + "...");

		LandFrame landFrame = appMediator.getLandFrame();
		// The current cursor is saved so the finally block can restore it however process1 ends.
		Cursor cursor = landFrame.getCursor();

		// 処理開始
		Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
		landFrame.setCursor(waitCursor);
		try {
			process1(selectedFile);
		}
		catch(OutOfMemoryError e) {
			// The returns in these catch blocks still run the finally block, so the cursor and the
			// end report are always restored or written.
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足でファイル読み込み処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			return;
		}
		catch(Exception e) {
			// Other failures are only printed to the console; the user sees just the normal end
			// message.
			e.printStackTrace();
			return;
		}
		finally {
			// カーソルを戻す
			landFrame.setCursor(cursor);
			landStatusBar.message(MENU_NAME + selectedFile.getName() + " 終了 (" + performance.getMemoryInformation(true) + ")");
			landReport.report(Reportable.SEPARATOR, null);
			performance.report(landReport);
			landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
			appMediator.showReportLastRow();
		}
	}

	/**
	 * 参照ファイル読み込みとチェック情報設定
	 * @param selectedFile 選択ファイル
	 */
	private void process1(File selectedFile) {

		LandReport landReport = appMediator.getLandReport();
		appMediator.popReportPanel();
		
		// ファイル情報をレポート出力
		Util.reportFileInfo(selectedFile, landReport);
	
		// verbose is true here, so a file in the wrong format is explained in the report.
		CheckInfo checkInfo = process2(selectedFile, true, appMediator);
		
		// The setter is called even when checkInfo is null; the coordinate list panel pops up only
		// when at least one row was read.
		if (appMediator.hasCheckedPanel()) {
			appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);
			if (checkInfo != null) {
				if (checkInfo.size() > 0) {
					appMediator.popCoordListPanelChecked1();
				}
			}
		}
		else {
			
			appMediator.setCheckInfoChecked2(checkInfo);
			if (checkInfo != null) {
				if (checkInfo.size() > 0) {
					appMediator.popCoordListPanelChecked2();
				}
			}
		}
	}

	/**
	 * チェックリスト CSV ファイルの読み込み
	 * @param csvFile 参照 CSV ファイル
	 * @param verbose true 警告あり
	 * @param appMediator アプリケーション媒介役
	 * @return チェック情報(書式が異なる場合 null)
	 */
	private static CheckInfo process2(File csvFile, boolean verbose, AppMediator appMediator) {

		final LandReport landReport = appMediator.getLandReport();
		String csvPath = csvFile.getAbsolutePath();
		boolean sxy = true;				//!< x/y 座標入れ替えフラグ(true:入れ替え)
		boolean hasHeight = true;		//!< 標高値 0 を有効とするフラグ(false:0 は標高なし)
		
		// ファイルを CSV データとして読み込む
		CSVData csvData = new CSVData();
		// A failed read, an empty file and a wrong header all give null, which the callers treat
		// alike.
		if (csvData.readCsvFile(csvPath, csvFile.getName(), landReport) == false) {
			return null;
		}
		int rows = csvData.getRowCount();
		if (rows <= 0) {
			return null;
		}
		// １行目の列数を確認
		int n = csvData.getColumnCount(0);
		// A valid header has at least 4 columns, and its 4th column is exactly "CHECKLIST 0" or
		// "CHECKLIST0".
		if (n < 4) {
			if (verbose) {
				landReport.report(Reportable.REPORT, csvPath + "の１行目の列数が" + n + "で、[チェックリスト保存(CSV)]で作成したファイルではありません");
			}
			return null;
		}
		String t = csvData.getString(0, 3);
		if (t == null || (t.compareTo("CHECKLIST 0") != 0 && t.compareTo("CHECKLIST0") != 0)) {
			if (verbose) {
				landReport.report(Reportable.REPORT, csvPath + "は１行３列のヘッダ部分が異なり、[チェックリスト保存(CSV)]で作成したファイルではありません");
			}
			return null;
		}
		// sxy : true:読み込んだ２つの座標値を入れ替えて使用
		//       false:"MATH" 指定時はそのまま使用
		// hasHeight : "ZERO" 指定時は標高値 0 を標高なしとする
		if (n > 4) {
			String mathString = csvData.getString(0, 4);
			if (mathString != null) {
				if (mathString.compareTo("MATH") == 0) {
					sxy = false;
				}
			}
		}
		if (n > 5) {
			String zeroString = csvData.getString(0, 5);
			if (zeroString != null) {
				if (zeroString.compareTo("ZERO") == 0) {
					hasHeight = false;
				}
			}
		}
		// １行目が C, X, Y の場合はコード, x, y の列順
		String x = csvData.getString(0, 0);
		String y = csvData.getString(0, 1);
		String h = csvData.getString(0, 2);
		// With a C,X,Y header, rows are code,x,y and have no height; otherwise rows are x,y,height
		// with the code in column 4.
		boolean hasCode = true;						//!< １行目が C, X, Y 以外の場合 true(コードは４列目)
		if (x != null && x.compareTo("C") == 0) {
			if (y != null && y.compareTo("X") == 0) {
				if (h != null && h.compareTo("Y") == 0) {
					hasCode = false;
				}
			}
		}
		// CheckInfo 作成(２行目以降)
		CheckInfo checkInfo = new CheckInfo(rows - 1);
		for (int r = 1; r < rows; r++) {
		
		    // CSVから１行読み込む
		    int m = csvData.getColumnCount(r);
		    // Rows with fewer than 3 columns are skipped without a report.
		    if (m < 3) {
		    	continue;
		    }
		    String csvData0 = csvData.getString(r, 0);
		    String csvData1 = csvData.getString(r, 1);
		    String csvData2 = csvData.getString(r, 2);
		    String csvData3 = "";
		    if (m > 3) {
		    	csvData3 = csvData.getString(r, 3);			//!< = "" の可能性あり
		    }
		    String code = null;							//!< 土地コード
		    Point3d p0 = null;				            //!< 座標(読み込めない場合 null)
		    if (hasCode == false) {
		    	code = csvData0;
		    	if (csvData1 != null && csvData2 != null && csvData1.length() > 0 && csvData2.length() > 0) {
		    		
		    		double xx = StringUtil.parseDouble(csvData1);
		    		double yy = StringUtil.parseDouble(csvData2);
		    		// Example: with a C,X,Y header and no MATH, the row A1,100,200 gives the point
		    		// (200,100,-999).
		    		if (sxy) {
		    			// -999.0 is the height value for a row that has no height.
		    			p0 = new Point3d(yy, xx, -999.0);
		    		}
		    		else {
		    			p0 = new Point3d(xx, yy, -999.0);
		    		}
		    	}
		    }
		    else {
		    	code = csvData3;
		    	if (csvData0 != null && csvData1 != null && csvData0.length() > 0 && csvData1.length() > 0) {
		    		
		    		double xx = StringUtil.parseDouble(csvData0);
		    		double yy = StringUtil.parseDouble(csvData1);
		    		double px = sxy ? yy : xx;
		    		double py = sxy ? xx : yy;
		    		// Example: without a C,X,Y header or MATH, the row 10,20,0,A1 gives (20,10,0),
		    		// or (20,10,-999) when the header has ZERO.
		    		if (csvData2 == null || csvData2.length() <= 0) {
		    			p0 = new Point3d(px, py, -999.0);
		    		}
		    		else {
		    			double hh = StringUtil.parseDouble(csvData2);
		    			if (hasHeight == false && hh == 0) {
		    				p0 = new Point3d(px, py, -999.0);
		    			}
		    			else {
		    				p0 = new Point3d(px, py, hh);
		    			}
		    		}
		    	}
		    }
		    // The number comes from column 5 only if that column is an integer; otherwise it stays
		    // 0.
		    int num = 0;
		    String s = "";
		    if (m > 4) {
 		    	s = csvData.getString(r, 4);
 		    	if (s != null) {
 		    		if (StringUtil.isIntegerNumber(s)) {
 		    			num = StringUtil.parseInt(s);
 		    		}
 		    	}
 		    }
		    // The row is added even when p0 is null because its coordinates were blank.
		    CheckSet checkSet = checkInfo.addInfo(num, code, null, p0);			//!< 追加
		    if (m > 5) {
 		    	s = csvData.getString(r, 5);
 		    	if (s != null) {
 		    		// Only the exact text "OK" in column 6 marks the set as OK.
 		    		if (s.compareTo("OK") == 0) {
 		    			checkSet.setOK(true);
 		    		}
 		    	}
 		    }
		}
		return checkInfo;
	}

	/**
	 * チェック情報(OK)
	 * @param targetCheckInfo 対象とするチェック情報
	 * @param fileName チェック情報(StatusOK)取得先ファイルまたはフォルダ
	 * @param dataCheckInfo チェック情報(StatusOK 付き)
	 * @param appMediator アプリケーション媒介役
	 */
	public static void appendStatusOK(CheckInfo targetCheckInfo, String fileName, CheckInfo dataCheckInfo, AppMediator appMediator) {

		// A null, empty or non-existent path returns quietly, leaving both CheckInfo arguments
		// untouched.
		if (fileName == null) {
			return;
		}
		if (fileName.length() == 0) {
			return;
		}
		File selectFileOrDir = new File(fileName);
		if (!selectFileOrDir.exists()) {
			return;
		}
		LandReport landReport = appMediator.getLandReport();
		CheckInfo workCheckInfo = null;
		if (selectFileOrDir.isFile()) {
			
			File selectedFile1 = selectFileOrDir;
			workCheckInfo = process2(selectedFile1, true, appMediator);
			if (workCheckInfo != null) {
				landReport.reportOpen(selectedFile1, "項目数=" + Fmt.insertComma(workCheckInfo.size()));
			}
		}
		else if (selectFileOrDir.isDirectory()) {
			
			File selectedDir = selectFileOrDir;
			File[] files = selectedDir.listFiles();
			// listFiles gives null when the folder cannot be listed.
			if (files == null) {
				return;
			}
			for (int i1 = 0; i1 < files.length; i1++) {
				// verbose is false here, so CSV files in other formats in the folder are skipped
				// without a report.
				if (StringUtil.isSameExtension(files[i1].getName(), ".csv")) {
					CheckInfo checkInfo1 = process2(files[i1], false, appMediator);
					if (checkInfo1 != null) {
						// The first valid file becomes the accumulator and later files merge into
						// it, so each reported item count is the running total.
						if (workCheckInfo == null) {
							workCheckInfo = checkInfo1;
						}
						else {
							workCheckInfo.merge(checkInfo1);
						}
						landReport.reportOpen(files[i1], "項目数=" + Fmt.insertComma(workCheckInfo.size()));
					}
				}
			}
		}
		if (workCheckInfo == null) {
			return;
		}
		if (workCheckInfo.size() <= 0) {
			return;
		}
		if (targetCheckInfo == null) {
			return;
		}
		targetCheckInfo.size();
		// The OK states of workCheckInfo are applied to targetCheckInfo, and the call returns a
		// further CheckInfo.
		CheckInfo dataCheckInfo1 = targetCheckInfo.appendStatusOK(workCheckInfo);
		// That returned CheckInfo is merged into dataCheckInfo only when the source was a single
		// file, not a folder.
		if (selectFileOrDir.isFile()) {
			if (dataCheckInfo != null) {
				if (dataCheckInfo1 != null) {
					dataCheckInfo.merge(dataCheckInfo1);
				}
			}
		}
	}

}
