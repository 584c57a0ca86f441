/*
 * Saves the triangle points of the open TINs to a text file. actionPerformed gets a target file
 * from a reused save chooser and starts a thread on process0, which sets the wait cursor, catches
 * memory and other failures, and always restores the cursor and writes timing reports. process2
 * gathers points from the TINs whose source type is in its list, then hands them to TINTxtWriter
 * while a Monitor tracks that writer.
 */
package ixdefen.main.dem;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

import ixdefen.file.txt.TXTFileFilter;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.main.TINMediator;
import ixdefen.tin.TINTxtWriter;
import ixdefen.tin.TriPointTile;
import ixdefen.util.Monitor;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;

/** TINの三角点をテキストファイルに
 * 保存を行うスレッド起動用アクションクラス。
 */
public class DemSaveTinAction extends AbstractAction {

	/** 小数点以下の桁数 */
	private static final int DECIMAL_PLACE = 3;
	
	/** メニューに表示する保存名 */
	public static final String MENU_NAME = "保存 TIN(.txt)";	

	/** アプリケーション中枢の受付人 */
	private AppMediator appMediator;
		
	/** ファイルチューザ */
	private JFileChooser fileChooser;

	/** コンストラクタ
	 * @param argAppMediator アプリケーション中枢の受付人 
	 */
	public DemSaveTinAction(AppMediator argAppMediator){
		super(MENU_NAME+"...");
		this.appMediator = argAppMediator;	
	}
	
	/** アクションリスナーイベント処理*/
	public void actionPerformed(ActionEvent e){
		LandFrame landFrame = appMediator.getLandFrame();

		//ファイルチューザの記憶とファイルフィルター
		if (fileChooser == null) {
			fileChooser = new JFileChooser();
			// The chooser is built once and keeps its folder between saves; the 2 here matches the
			// value given to setDirectory after a file is chosen.
			appMediator.updateCurrentDirectory(fileChooser, 2);

			TXTFileFilter txtFilter = new TXTFileFilter();
			fileChooser.addChoosableFileFilter(txtFilter);
		}

		//filechooserダイアログを開き、文字ファイルを設定する
		int state = fileChooser.showSaveDialog(landFrame);
		// Cancel, close or error leaves without starting a thread, and a null selection is ignored
		// as well.
		if (state != JFileChooser.APPROVE_OPTION) return;
		final File selectedFile = fileChooser.getSelectedFile();
		if (selectedFile == null) return;

		//選択したファイルのディレクトリを記憶させる
		appMediator.setDirectory(selectedFile, 2, null);
				
		//process0の呼び出し
		spawn(selectedFile);
	}

	/** process0 の呼び出し
	 * @param argFile	保存ファイル
	 */
	private void spawn(final File argFile) {
		//run メソッドに保存処理を記述
		Runnable run = new Runnable() {
			// 処理0の呼び出し
			public void run() {
				// The save runs off the event thread so the frame stays responsive while the
				// monitor shows progress.
				process0(argFile);
			}
		};
		// スレッド開始 - run()が実行される
		new Thread(run).start();
	}
	
	/** 処理0
	 * @param argFile	保存ファイル
	 */
	public void process0(final File argFile){
		Performance perform = new Performance();
		LandReport report = appMediator.getLandReport();
		report.report(Reportable.SEPARATOR
				,perform.getMemoryInformation(false));
			
		LandStatusBar statusBar = appMediator.getLandStatusBar();
		statusBar.message(MENU_NAME+argFile.getName()+"...");

		//カーソル待ち状態(砂時計のカーソル形状)にする
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor defaultCursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			process1(argFile);
		
		//メモリ不足の場合
		}catch (OutOfMemoryError e) {
			System.gc();
			report.report(Reportable.WARNING
					,"メモリ不足でファイル保存処理を中断しました");
			report.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");

		}catch (Exception e){
			// Any other exception is only printed to the console; finally still restores the
			// cursor and writes the end status and reports, so the user sees the end message even
			// on failure.
			e.printStackTrace();

		}finally{
			//カーソルを元に戻す
			landFrame.setCursor(defaultCursor);
			statusBar.message(MENU_NAME+argFile.getName()+" 終了");
			report.report(Reportable.SEPARATOR, null);
			perform.report(report);
			report.report(Reportable.SEPARATOR, perform.getMemoryInformation(true));
			appMediator.showReportLastRow();
		}
	}
	
	/** 処理1 
	 * @param arg	保存ファイル
	 */
	private void process1(final File arg) {
		appMediator.popReportPanel();
				
		process2(arg);
	}
	
	/** 処理2 
	 * @param argFile	保存ファイル
	 */
	private void process2(final File argFile) {
		LandFrame landFrame = appMediator.getLandFrame();
		LandReport report = appMediator.getLandReport();
		
		//カレントTINを取得する
		ArrayList tinMediatorList = appMediator.getTinMediatorList(0); 
		int tinCount = tinMediatorList.size();
		
		//格納リスト
		ArrayList triPointList = new ArrayList();

		//三角点を格納する
		for (int t = 0; t < tinCount; t++) {
			TINMediator tinMediator = (TINMediator)tinMediatorList.get(t);
			int sourceType = tinMediator.getSourceType();
			// Only the listed source types contribute points; a TIN of any other type is skipped
			// without notice.
			switch(sourceType){
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
				//トリポリゴンの三角点を集める
				TriPointTile tin = tinMediator.getTriPointTile();
				int max1 = tin.size();
				if (max1 > 0) {
					// The list is copied to an array and its first size() entries appended, so the
					// points of all TINs end up in one flat list for a single writer.
					Object[] objs = tin.getTriPointList().toArray();
					for (int i = 0; i < max1; i++) {
						triPointList.add(objs[i]);
					}
				}
				break;
			}
		}
		
		//点がない場合
		int max = triPointList.size();
		// With no points at all, the warning names the chosen file and nothing is created.
		if (max == 0) {
			appMediator.showWarningDialog(MENU_NAME, "三角ポリゴンがありません : " + argFile.getName());
			return;
		}

		String fileName = null;
		ArrayList pointArray = null;
		try{
			//保存ファイル名の拡張子を補う
			fileName = StringUtil.appendExtension(argFile.getAbsolutePath(), "txt", true);

			//文字ファイル出力
			TINTxtWriter tinTxtWriter = new TINTxtWriter(triPointList);
			
			//進捗状況モニタの為のメッセージ表示
			new Monitor(tinTxtWriter, argFile.getName()).spawn(landFrame);
	
			//文字TIN(テキスト)ファイル出力
			if(tinTxtWriter.writeTxtFile(
					fileName, true, false, report, false) == false) return;
		
			//ファイル情報の報告
			Util.reportFileInfo(argFile, report);

		// IncorrectFormatExceptionのとき
		}catch(IncorrectFormatException e){
			// Format and parsing exceptions from the writer are printed and otherwise dropped,
			// leaving no entry in the report.
			e.printStackTrace();

		// ParsingErrorExceptionのとき
		}catch(ParsingErrorException e){
			e.printStackTrace();

		//メモリ不足の場合
		}catch (OutOfMemoryError e) {
			// This inner handler reports memory failure itself, so process0's own handler does not
			// see it for the writing step.
			System.gc();
			report.report(Reportable.WARNING
					,"メモリ不足で処理を中断しました");
			report.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");

		} finally {
			triPointList = null;
			pointArray = null;
		}
	}
	
}
