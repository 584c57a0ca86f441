/*
 * Checks the annotations of every DM data set queued for checking against a table of allowed
 * combinations read from a CSV file, and can also write such a table from the current data.
 * actionPerformed checks that the queue is not empty, shows the dialog and then hands the work to
 * a new thread, where process0 sets a wait cursor around process1. process1 loads the table when
 * the dialog's isLisutupLack2 option is on, then process2 and process3 add one entry to
 * checkInfoChecked1 for each annotation whose combination does not match. The result lists, the
 * report and an undo edit are then passed to appMediator. The dialog and the file chooser are each
 * built on first use and kept for later calls.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

import ixdefen.file.csv.CSVFileFilter;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMAnnotationTable2;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.OkHelpDialog;
import ixdefen.swing.SwingUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 注記チェック2の処理
 */
public class DMAnnotationCheck2Action extends AbstractAction
{	
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * メニューの文字列
	 */
	private static final String MENU_NAME = "注記チェック2";
	
	/**
	 * 親クラス
	 */
	private AppMediator appMediator;
	
	/**
	 * ダイアログ
	 */
	private DMAnnotationCheck2Dialog dmAnnotationCheck2Dialog;
	
	/**
	 * ファイルダイアログ
	 */
	private JFileChooser jFileChooser;
	
	/**
	 * コンストラクタ
	 */
	public DMAnnotationCheck2Action(AppMediator appMediator)
	{
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}	
	
	/**
	 * メニューの文字列を返す
	 * @return メニューの文字列
	 */
	String getMenuName()
	{
		return MENU_NAME;
	}
	
	/**
	 * ダイアログを初期化する
	 * @param currentDirectory 現在の（カレント）ディレクトリ
	 * @param reportable report機能
	 */
	void initializeDialog(File currentDirectory, Reportable reportable)
	{
		// Only the first call builds the dialog, and pack runs before centring so its size is
		// known; later calls reinitialise the same dialog and refresh its settings with the given
		// directory.
		if(dmAnnotationCheck2Dialog == null){
			LandFrame landFrame = appMediator.getLandFrame();
			dmAnnotationCheck2Dialog = new DMAnnotationCheck2Dialog(MENU_NAME, this, currentDirectory, appMediator);
			dmAnnotationCheck2Dialog.initialize(appMediator);
			dmAnnotationCheck2Dialog.pack();
			dmAnnotationCheck2Dialog.setLocationToCenter(landFrame);

		} else {
			dmAnnotationCheck2Dialog.initialize(appMediator);
			dmAnnotationCheck2Dialog.updateIni(true, currentDirectory);
		}
	}
	
	/**
	 * チェックの実行
	 * @param event イベント
	 */
	public void actionPerformed(ActionEvent event)
	{
		// A null queue and an empty queue both end the action with the same message before any
		// dialog appears, so every later step can count on at least one DM data set.
		ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
		if(dmMediatorListForCheck == null){
			OkHelpDialog.showDialog(MENU_NAME, "DMデータがありません", "DMAnnotationCheck2Dialog", appMediator.getLandFrame());
			return;
		}
		if(dmMediatorListForCheck.size() == 0){
			OkHelpDialog.showDialog(MENU_NAME, "DMデータがありません", "DMAnnotationCheck2Dialog", appMediator.getLandFrame());
			return;
		}

		appMediator.popReportPanel();
		
		LandFrame landFrame = appMediator.getLandFrame();
		// A dialog created on this path gets a null current directory, whereas initializeDialog
		// passes one in; in both cases a single dialog instance is reused afterwards.
		if(dmAnnotationCheck2Dialog == null){			
			dmAnnotationCheck2Dialog = new DMAnnotationCheck2Dialog(MENU_NAME, this, null, appMediator);
			dmAnnotationCheck2Dialog.initialize(appMediator);
			dmAnnotationCheck2Dialog.pack();
			dmAnnotationCheck2Dialog.setLocationToCenter(landFrame);
		} else {
			dmAnnotationCheck2Dialog.initialize(appMediator);
		}
		
		dmAnnotationCheck2Dialog.setVisible(true);
		// isOK is read as soon as the dialog has been shown; if it is false, the action ends and
		// no check runs.
		if(dmAnnotationCheck2Dialog.isOK() == false){
			return;
		}

		appMediator.messageToStatusbar(null);
		
		// The check runs on its own thread, so this handler returns at once; results arrive only
		// through appMediator and the report.
		spawn();
	}

	/**
	 * 別スレッドを起動する
	 */
	private void spawn()
	{
		Runnable r = new Runnable(){
			public void run()
			{
				process0();	
			}
		};
		new Thread(r).start();
	}
	
	/**
	 * 処理0
	 */
	void process0()
	{
		LandFrame landFrame = appMediator.getLandFrame();
		// The earlier cursor is saved so the finally block can put it back whether process1
		// finishes, returns early or throws.
		Cursor c = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try{
			process1();
			
		} catch(OutOfMemoryError e){
			// Only OutOfMemoryError is caught here, and it produces a report warning, a separator
			// and a dialog; any other throwable still passes through the finally block, which
			// restores the cursor.
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		} finally {	
			landFrame.setCursor(c);
		}
	}
	
	/**
	 * 処理1
	 */
	private void process1()
	{ 
		String fileName = dmAnnotationCheck2Dialog.getFileName();
		
		LandReport landReport = appMediator.getLandReport();
		DMAnnotationTable2 dmAnnotationTable2 = null;
		// The table is built only when this option is on and otherwise stays null; process2 passes
		// it to process3 only under the same option, so the null is never used.
		if(dmAnnotationCheck2Dialog.isLisutupLack2()){
			dmAnnotationTable2 = new DMAnnotationTable2();
		
			// When the read fails, readCsvFile has already written the details to the report and
			// the dialog points the user there; a table that reads but holds no entries only logs
			// a warning. Either case stops before the start message.
			boolean isOK = dmAnnotationTable2.readCsvFile(fileName, landReport);
			if(isOK == false){
				appMediator.showWarningDialog(MENU_NAME, fileName + "に問題があります。詳細はレポートパネルをみてください");
				return;
			}
			if(dmAnnotationTable2.hasInfo() == false){
				landReport.report(Reportable.WARNING, "設定ファイルに内容がありません");
				return;
			}
		}
		
		landReport.report(Reportable.REPORT, "注記チェック2開始...");
		appMediator.messageToStatusbar("注記チェック2開始...");
		appMediator.isExtendDm();
		landReport.report(Reportable.REPORT, "設定ファイル " + fileName);

		// checkInfoChecked1 collects the mismatches from process3, while checkInfoConfirm receives
		// no entries in this class, so its size checks below see zero.
		CheckInfo checkInfoChecked1 = new CheckInfo(1000);
		CheckInfo checkInfoConfirm = new CheckInfo(1000);

		// The undo edit is built from the current offset vector; the lines at the end close it and
		// register it only if it is not empty.
		Vector3d offVect = appMediator.getOffsetVector();
		GeoStateInfo geoStateInfo = new GeoStateInfo(offVect);
		GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, MENU_NAME);
		
		// 処理2
		process2(dmAnnotationTable2, checkInfoChecked1);
		
		CheckInfo checkInfoChecked2 = new CheckInfo(1000);
		String okListCsv = dmAnnotationCheck2Dialog.getOkListCsv();
		// appendStatusOK receives the filled checkInfoChecked1, the OK-list path from the dialog
		// and the empty checkInfoChecked2, so it has to run after process2.
		CheckedReadAction.appendStatusOK(checkInfoChecked1, okListCsv, checkInfoChecked2, appMediator);
		appMediator.setCheckInfoChecked2(checkInfoChecked2);
		appMediator.setCheckInfoChecked1(checkInfoChecked1, MENU_NAME);
		appMediator.setCheckInfoConfirm(checkInfoConfirm);
		if(checkInfoConfirm.size() > 0){
			appMediator.updateDraw();
		}
		landReport.report(Reportable.REPORT, "注記チェック2終了");
		landReport.report(Reportable.SEPARATOR, null);
		appMediator.messageToStatusbar("注記チェック2終了");

		// The confirm panel comes first; the first-stage panel opens only when nothing needs
		// confirming and at least one mismatch was found.
		if(checkInfoConfirm.size() > 0){
			appMediator.popCoordListPanelConfirm();
		} else if(checkInfoChecked1.size() > 0){
			appMediator.popCoordListPanelChecked1();
		}

		if(geoStateEdit != null){
			if(geoStateEdit.isEmpty() == false){
				geoStateEdit.end();
				appMediator.addUndoableEdit(geoStateEdit, false);
			}   	
		}
		appMediator.showReportLastRow();
	}
	
	/**
	 * 処理2
	 */
	private void process2(DMAnnotationTable2 dmAnnotationTable2, CheckInfo checkInfoChecked1)
	{
		if(dmAnnotationCheck2Dialog.isLisutupLack2()){
			// ** 注記2=設定ファイルになし ***
			process3(dmAnnotationTable2, checkInfoChecked1);
		}
	}
	
	/**
	 * 処理3  設定ファイルにない組み合わせの注記を注記リストに登録する
	 */
	private void process3(DMAnnotationTable2 dmAnnotationTable2, CheckInfo checkInfoChecked1)
	{
		LandReport landReport = appMediator.getLandReport();
		ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
		if(dmMediatorListForCheck == null){
			return;
		}
		DMData dmData;
		DMAnnotation dmAnnotation;
		String fileName;
		Object[] dmElementArray;
		DMMediator dmMediator;
					
		// DMデータの数ループ
		int countAll = 0;
		int size = dmMediatorListForCheck.size();
		for(int i = 0; i < size; i++){
			dmMediator = (DMMediator)dmMediatorListForCheck.get(i);
			dmData = dmMediator.getDmData();
			fileName = dmData.getFileName();
			
			dmElementArray = dmData.getElementArray();
	
			// DMデータの要素数ループ
			int count = 0;
			int len = dmElementArray.length;
			for(int j = 0; j < len; j++){
				if(dmElementArray[j] instanceof DMAnnotation == false){
					continue;
				}
				dmAnnotation = (DMAnnotation)dmElementArray[j];
				// 設定ファイルと照合
				Object info = null;	

				int classCode = dmAnnotation.getClassCode();
				// The character count is the Java string length, one per UTF-16 unit;
				// getAnnotation must return a non-null string here.
				int noteLength = dmAnnotation.getAnnotation().length();
				int noteHeight = dmAnnotation.getTextHeight();
				int noteSpace = dmAnnotation.getTextSpace();
				
				if(info == null){
					if(dmAnnotationTable2.isMatch(classCode, noteLength) == false){
						info = "分類コード=" + classCode + " 文字数=" + noteLength;
					}
				}
				if(info == null){
					if(dmAnnotationTable2.isMatch(classCode, noteLength, noteHeight) == false){
						info = "分類コード=" + classCode + " " + "文字数=" + noteLength + " " + "字大=" + noteHeight;
					}
				}
				if(info == null){
					if(dmAnnotationTable2.isMatch(classCode, noteLength, noteHeight, noteSpace) == false){
						// Only this third-level message also shows the ratio of space to height
						// from DMAnnotationTable2.getRatio, in parentheses.
						info = "分類コード=" + classCode + " " + "文字数=" + noteLength + " " + "字大=" + noteHeight + " " + "字隔=" + noteSpace + "(" + DMAnnotationTable2.getRatio(noteSpace, noteHeight) + ")" ;
					}
				}
				if(info != null){
					// count is incremented after AppOpt.hide reads it, so the first mismatch in a
					// file is added as number 1. When hide returns true, #### replaces the
					// annotation details, the coordinates are formatted in hidden form, and
					// neither the annotation nor the point is attached to the entry.
					boolean isHide = AppOpt.hide(count++);
					Point3d point3d = new Point3d(dmAnnotation.getCoordX(), dmAnnotation.getCoordY(), dmAnnotation.getCoordZ());
					StringBuilder sb = new StringBuilder();
					sb.append(fileName);
					sb.append(" : ");
					sb.append("設定ファイルにない組み合わせ[");
					sb.append(info);
					sb.append("] ");
					sb.append(isHide ? "####" : DMInfo.getMessage(dmAnnotation, false));
					sb.append(" ");
					sb.append(Fmt.getCoord(point3d, isHide));
					checkInfoChecked1.addInfo(count, sb.toString(), isHide ? null : dmAnnotation, isHide ? null : point3d);
				}
			}
				
			countAll += count;
		} // end of i loop
				
		landReport.report(Reportable.GOODNEWS, "設定ファイルにない字大と字隔の注記の数=" + countAll);
	}
	
	
	/**
	 * CSVファイルを開く
	 * @return CSVファイル
	 */
	String openCsvFile()
	{
		// saveCsvFile shares this chooser, so whichever method runs first sets up its height,
		// directory and CSV filter, and both then keep the last directory used.
		if(jFileChooser == null){
			jFileChooser = new JFileChooser();
			SwingUtil.increaseFileChooserHeight(jFileChooser);
			appMediator.updateCurrentDirectory(jFileChooser, 0);
			jFileChooser.setFileFilter(new CSVFileFilter());		
		}

		LandFrame landFrame = appMediator.getLandFrame();
		int ret = jFileChooser.showOpenDialog(landFrame);
		if(ret != JFileChooser.APPROVE_OPTION){
			return null;
		}
		File file = jFileChooser.getSelectedFile();
		if(file == null){
			return null;
		}
		
		String destFile = file.getAbsolutePath();
		
		// ファイルの中身のチェック
		LandReport landReport = appMediator.getLandReport();
		// The chosen file is parsed in full only to validate it; the parsed table is then
		// discarded and only the path is returned. A parse failure returns null, as a cancel does.
		DMAnnotationTable2 dmAnnotationTable2 = new DMAnnotationTable2();
		boolean isOK = dmAnnotationTable2.readCsvFile(destFile, landReport);
		if(isOK == false){
			appMediator.showWarningDialog(MENU_NAME, destFile + "に問題があります。詳細はレポートパネルをみてください");
			return null;
		}
		
		return destFile;
	}
	
	/**
	 * 保存する
	 * @return 保存したファイル
	 */
	String saveCsvFile()
	{
		// Without a license the method returns null before any chooser is shown or any file is
		// written.
		if(AppOpt.isLicenseOK() == false){
			appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので、この機能は使えません");
			return null;
		}
		
		LandFrame landFrame = appMediator.getLandFrame();
		LandReport landReport = appMediator.getLandReport();
		if(jFileChooser == null){
			jFileChooser = new JFileChooser();
			SwingUtil.increaseFileChooserHeight(jFileChooser);
			appMediator.updateCurrentDirectory(jFileChooser, 0);
			jFileChooser.setFileFilter(new CSVFileFilter());		
		}

		int ret = jFileChooser.showSaveDialog(landFrame);
		if(ret != JFileChooser.APPROVE_OPTION){
			return null;
		}
		File file = jFileChooser.getSelectedFile();
		if(file == null){
			return null;
		}

		String destFile = file.getAbsolutePath();
		destFile = StringUtil.appendExtension(destFile, "csv", true);

		boolean isExtendDm = appMediator.isExtendDm();
		// The list starts with room for 10000 entries and is filled by updateFromDmData before
		// DMAnnotationTable2.saveCsvFile writes it, using the extended-DM flag read just above.
		ArrayList list = new ArrayList(10000);
		updateFromDmData(list);
		DMAnnotationTable2.saveCsvFile(list, destFile, isExtendDm, landReport);
		landReport.report(Reportable.REPORT, destFile + "を保存しました");
		return destFile;
	}
	
	/**
	 * DMデータからコレクションに入れる
	 * @param list コレクション
	 */
	private void updateFromDmData(ArrayList list)
	{
		appMediator.getLandReport();
		ArrayList dmMediatorListForCheck = appMediator.getDmMediatorListForCheck();
		if(dmMediatorListForCheck == null){
			return;
		}
		DMData dmData;
		DMAnnotation dmAnnotation;
		Object[] dmElementArray;
		DMMediator dmMediator;
	
		// DMデータの数ループ
		int size = dmMediatorListForCheck.size();
		for(int i = 0; i < size; i++){
			dmMediator = (DMMediator)dmMediatorListForCheck.get(i);
			dmData = dmMediator.getDmData();
			dmElementArray = dmData.getElementArray();
	
			// DMデータの要素数ループ
			int len = dmElementArray.length;
			// Each annotation of every queued data set is passed to addForSave with the same four
			// values (class code, length, height, space) that process3 compares against the table.
			for(int j = 0; j < len; j++){
				if(dmElementArray[j] instanceof DMAnnotation == false){
					continue;
				}
				dmAnnotation = (DMAnnotation)dmElementArray[j];
				int classCode = dmAnnotation.getClassCode();
				int len2 = dmAnnotation.getAnnotation().length();
				int textHeight = dmAnnotation.getTextHeight();
				int textSpace = dmAnnotation.getTextSpace();
				
				DMAnnotationTable2.addForSave(classCode, len2, textHeight, textSpace, list);
			}	
		} // end of i loop
	}
}   // end of class
