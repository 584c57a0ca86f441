/*
 * Lets the user pick a CSV file of errors, reads it on a background thread and turns each data row
 * into a reference entry; a row gets a point when its sixth and seventh columns hold values.
 * actionPerformed builds the file chooser once, stores the chosen directory and spawns process0.
 * process0 wraps process1 with a wait cursor, memory-error handling and final reporting. process1
 * has process2 parse the rows, then hands the list to the mediator and opens the reference panel.
 */
package ixdefen.main.common;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

import ixdefen.file.csv.CSVData;
import ixdefen.file.csv.CSVFileFilter;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.SwingUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

// JFileChooser(ファイル選択ダイアログ)を開く
public class CommonReadErrorAction extends AbstractAction {

	private static final String MENU_NAME = "参照 エラーCSV";
	private AppMediator appMediator;
	/**
	 * Created lazily on the first action and kept, so later runs reuse the same chooser object.
	 */
	private JFileChooser fileChooser;
	
	// コンストラクタ
	public CommonReadErrorAction(AppMediator appMediator) {
		super("参照 エラーCSV...");
		this.appMediator = appMediator;
	}
	
	// 以下の３つのメソッドで本体処理、finallyによるCursor設定リセット
	@Override
	public void actionPerformed(ActionEvent e) {
		
		// ----------------------------------------------------------------------
		// ファイルダイアログの作成 - 最初の一回のみ作成
		
		if (fileChooser == null) {
			fileChooser = new JFileChooser();
			SwingUtil.increaseFileChooserHeight(fileChooser);
			// The same 21 is passed to setDirectory in actionPerformed, so the two calls must be
			// changed together.
			appMediator.updateCurrentDirectory(fileChooser, 21);
			fileChooser.addChoosableFileFilter(new CSVFileFilter());
		}
		// ファイルダイアログの表示
		LandFrame landFrame = appMediator.getLandFrame();
		int ret = fileChooser.showOpenDialog(landFrame);
		if (ret != JFileChooser.APPROVE_OPTION) {
			return;
		}
		
		// ----------------------------------------------------------------------

		File file = fileChooser.getSelectedFile();
		if (file == null) {
			return;
		}
		// ----------------------------------------------------------------------

		// ディレクトリ設定の保持
		appMediator.setDirectory(file, 21, null);

		spawn(file);
	}
	
	// 読み込みを別スレッドで実行
	private void spawn(File selectedFile) {
		Runnable runnable =  new Runnable() {
			@Override
			public void run() {
				process0(selectedFile);
			}
		};
		(new Thread(runnable)).start();
	}
	
	/** D エラーCSVの読み込み */
	public void process0(File file) {
		
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));

		LandStatusBar landStatusBar = appMediator.getLandStatusBar();
		landStatusBar.message("参照 " + file.getName() + "...");
		
		// 砂時計に ----------
		
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor saveCursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR)); // 砂時計に
		
		// An OutOfMemoryError is written to the report, other exceptions are only printed, and the
		// finally block always restores the cursor and writes the closing status, timing and
		// memory lines.
		try {
			
			// ----------

			process1(file);
			
		} catch (OutOfMemoryError error) {
				
			// ----------
			
			//ガベージコレクションを実行することを, java仮想マシンに提案
			System.gc();
			 
			// ----------
			 
			landReport.report(Reportable.WARNING, "メモリ不足でファイル読み込み処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);

			// ----------
		} catch (Exception e) {
			
			e.printStackTrace();
			
		} finally {
			
			// ----------
			
			landFrame.setCursor(saveCursor); // カーソルの復帰
			landStatusBar.message("参照 エラーCSV" + file.getName() + " 終了" + " (" + performance.getMemoryInformation(true) + ")");
			landReport.report(Reportable.SEPARATOR, null);

			// ----------
			
			// 実時間計測終了
			performance.report(landReport);
			landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
			appMediator.showReportLastRow(); // 最終行表示
		}
	}

	/** D エラーCSVの読み込み */
	private void process1(File selectedFile) {
		
		appMediator.popReportPanel();
	
		// 報告 ---------------------------------------
		
		LandReport landReport = appMediator.getLandReport();
		Util.reportFileInfo(selectedFile, landReport);

		// ----------------------------------------------------------------------
		
		////////////////////
		// メイン処理
		////////////////////
		
		CheckInfo checkInfo = new CheckInfo(1000);
		// When the CSV cannot be read, the method returns before anything is sent to the mediator
		// or any panel opens.
		boolean ret = process2(selectedFile, checkInfo);
		if (ret == false) {
			return;
		}
		
		// ----------
		// 参照情報の転送
		
		appMediator.setCheckInfoChecked(checkInfo, MENU_NAME);
		
		// ----------
		// 参照情報のリストアップ
		
		if (checkInfo.size() > 0) {
			appMediator.popCoordListPanelChecked();
		}
	}
	
	
	
	/** 2 エラーCSV取込 */
	public boolean process2(File selectedFile, CheckInfo checkInfo) {
		
		LandReport landReport = appMediator.getLandReport();
		String filePath = selectedFile.getAbsolutePath();
		
		// CSVデータ読み込み ----------
		
		CSVData csvData = new CSVData();
		boolean isSuccess = csvData.readCsvFile(filePath, selectedFile.getName(), landReport);
		if (!isSuccess) {
			return false;
		}
		
		// ----------
	    
	   int rowC = csvData.getRowCount();
	   
	   // Row 0 is skipped as a header, so the data runs from row 1 to rowC-1, and a file with only
	   // a header row yields no entries.
	   for (int rowIndex = 1; rowIndex < rowC; rowIndex++) {			
			String ww1 = csvData.getString(rowIndex, 0);
			String ww2 = csvData.getString(rowIndex, 1);
			String ww3 = csvData.getString(rowIndex, 2);
			String ww4 = csvData.getString(rowIndex, 3);
			String ww5 = csvData.getString(rowIndex, 4);
			String ww6 = csvData.getString(rowIndex, 5);
			String ww7 = csvData.getString(rowIndex, 6);
			String ww8 = csvData.getString(rowIndex, 7);
			
			Point3d referPoint = null;
			
			// A point is made only when both coordinate columns are non-null and non-empty;
			// otherwise the entry is added with a null point.
			if (ww6!=null && ww7!=null && ww6.length() > 0 && ww7.length()>0) {
				//csvデータ x<>y
				double x = StringUtil.parseDouble(ww6);
				double y = StringUtil.parseDouble(ww7);
				double z = -999;
				// The two columns are swapped: the seventh column becomes the point's x and the
				// sixth its y, with z fixed at -999. For example, values 120.5 and 30.2 give
				// (30.2, 120.5, -999).
				referPoint = new Point3d(y, x, z);
			}
			String text ="";
			// The prefix is the CSV row index, so the first data row shows (1), and a null column
			// becomes an empty field between the commas.
			text="(" + rowIndex + "), " +
					(ww1!=null?ww1:"") +", " +
					(ww2!=null?ww2:"") +", " +
					(ww3!=null?ww3:"") +", " +
					(ww4!=null?ww4:"") +", " +
					(ww5!=null?ww5:"") +", " +
					(ww6!=null?ww6:"") +", " +
					(ww7!=null?ww7:"") +", " +
					(ww8!=null?ww8:"");
			
			checkInfo.addInfo(text, null, referPoint);
	   }
		return true;
	}
}
