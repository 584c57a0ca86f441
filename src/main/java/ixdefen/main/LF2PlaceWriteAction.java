/*
 * Exports the loaded LF2 data to a DXF file chosen by the user. actionPerformed runs on the event
 * thread: it notes whether the license is set, refuses data without field shapes, and loops over a
 * lazily built save dialog until the user cancels or picks a .dxf file with valid panel options.
 * It then starts a thread that runs readProcess, saveAndReport and writeFile in turn. writeFile
 * copies the data's bounding box into a new DXFData, fills it through sendToDxfData, starts a
 * progress monitor and writes the file. readProcess wraps this work with a wait cursor, status
 * messages and memory reports.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileFilter;
import ixdefen.file.dxf.DXFPlaceInfo;
import ixdefen.file.lf2.LF2Data;
import ixdefen.file.lf2.LF2SaveDxfPanel;
import ixdefen.geometry.Rect3d;
import ixdefen.util.AppOpt;
import ixdefen.util.Monitor;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;

/**
 * LF2PlaceWriteActionクラスは、配置図をDXFファイルに出力します.
 */
public class LF2PlaceWriteAction extends AbstractAction
{
	private static final String	MENU_NAME = "エクスポート DXF";

	private AppMediator				appMediator;
	private LF2Data					lf2Data;
	private JFileChooser			fileChooser;
	private LF2SaveDxfPanel			lf2SaveDxfPanel;

	/**
	 * コンストラクタです.
	 * @param lf2Data LF2データ
	 * @param appMediator アプリケーションメディエータ
	 */
	public LF2PlaceWriteAction(LF2Data lf2Data, AppMediator appMediator)
	{
		super(MENU_NAME + "...", new ImageIcon(LF2PlaceWriteAction.class.getResource("save.gif")));
		this.lf2Data = lf2Data;
		this.appMediator = appMediator;
	}

	/**
	 * アクション処理を実行します.
	 * @param e アクションイベント
	 */
	public void actionPerformed(ActionEvent e)
	{
		// The flag is passed through spawn to writeToFile; the export still goes ahead when the
		// license is missing.
		boolean licenseCutStrict = false;
		if( ! AppOpt.isLicenseOK()){
			appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので約80%のエンティティを出力します");
			licenseCutStrict = true;
		}
		if( ! lf2Data.hasField(false) ){
			appMediator.showWarningDialog(MENU_NAME, "筆・長狭物図形がありません");
			return;
		}
		// Whether the data has placed items decides how the options panel is initialized.
		boolean hasPlaced = lf2Data.hasPlaced();
		
		// ファイル選択
		if(fileChooser==null){
			// The chooser and its options panel are built once and kept for later runs, so they
			// persist between exports; the starting directory comes from the mediator on first use
			// only.
			lf2SaveDxfPanel = new LF2SaveDxfPanel();
			fileChooser = new JFileChooser();
			fileChooser.setAccessory(lf2SaveDxfPanel);
			appMediator.updateCurrentDirectory(fileChooser, 0);
			fileChooser.setFileFilter(new DXFFileFilter(12));
			Dimension dimCurrent = new Dimension(500,500);
			fileChooser.setPreferredSize(dimCurrent);
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// The panel is re-initialized on every run with the mediator's current text-placing scale,
		// width and height.
		lf2SaveDxfPanel.initialize(hasPlaced,
								   appMediator.textPlacingMapScale,
								   appMediator.textPlacingTextWidth,
								   appMediator.textPlacingTextHeight);
		File selectedFile = null;
		// Each invalid choice (no file, a wrong extension, or options rejected by checkContent)
		// reopens the dialog. Cancelling leaves the loop without exporting.
		while( fileChooser.showSaveDialog(landFrame) == JFileChooser.APPROVE_OPTION ){
			selectedFile = fileChooser.getSelectedFile();
			if( selectedFile == null ){
				appMediator.showWarningDialog(MENU_NAME, "ファイルが選択されてません");
				continue;
			}
			if( ! Util.isSameExtension(selectedFile, "dxf") ){
				appMediator.showWarningDialog(MENU_NAME,
											  "ファイル名[" + selectedFile.getName() + "]"
											  + "の拡張子が.dxfとなっていません");
				continue;
			}
			if( lf2SaveDxfPanel.checkContent(MENU_NAME) ){
				DXFPlaceInfo dxfPlaceInfo = new DXFPlaceInfo();
				lf2SaveDxfPanel.getOptions(dxfPlaceInfo);
				spawn(selectedFile, dxfPlaceInfo, licenseCutStrict);
				return;
			}
		}
	}
	
	/**
	 * 処理を別スレッドで実行します.
	 * @param selectedFile 指定ファイル
	 * @param dxfPlaceInfo 配置図データ
	 * @param licenseCutStrict ライセンス制限
	 */
	private void spawn(final File selectedFile,
	                   final DXFPlaceInfo dxfPlaceInfo,
	                   final boolean licenseCutStrict)
	{
		// The parameters are final so the anonymous Runnable can capture them for the worker
		// thread.
		Runnable runner = new Runnable()
		{
			public void run()
			{
				readProcess(selectedFile, dxfPlaceInfo, licenseCutStrict);
			}
		};
		new Thread(runner).start();
	}

	/**
	 * 書き出し処理
	 * @param selectedFile 指定ファイル
	 * @param dxfPlaceInfo 配置図データ
	 * @param licenseCutStrict ライセンス制限
	 */
	public void readProcess(File selectedFile,
	                        DXFPlaceInfo dxfPlaceInfo,
	                        boolean licenseCutStrict)
	{
		Performance performance = new Performance();
		LandReport  report = appMediator.getLandReport();
		report.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));
		LandStatusBar statusbar = appMediator.getLandStatusBar();
		statusbar.message("エクスポート " + selectedFile.getName() + "...");
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor originCursor = landFrame.getCursor();
		// The finally block always restores the cursor and status bar and writes the performance
		// figures, even after the early returns in the catch blocks. A caught Exception only
		// prints its stack trace.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			saveAndReport(selectedFile, dxfPlaceInfo, licenseCutStrict);
		} catch(OutOfMemoryError outofmem){
			System.gc();
			report.report(Reportable.WARNING, "メモリ不足でファイル保存処理を中断しました");
			report.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		} catch(Exception exception){
			exception.printStackTrace();
			return;
		} finally {
			landFrame.setCursor(originCursor);
			statusbar.message("エクスポート "
							  + selectedFile.getName() + " "
							  + "終了" + " "
							  + "(" + performance.getMemoryInformation(true) + ")"); 
			report.report(Reportable.SEPARATOR, null);
			performance.report(report);
			report.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
			appMediator.showReportLastRow();
		}
	}

	/**
	 * ファイル保存処理
	 * @param selectedFile 選択ファイル
	 * @param dxfPlaceInfo 配置図データ
	 * @param licenseCutStrict ライセンス制限
	 */
	private void saveAndReport(File selectedFile,
							   DXFPlaceInfo dxfPlaceInfo,
							   boolean licenseCutStrict)
	{
		appMediator.popReportPanel();
		appMediator.getLandFrame();
		writeFile(selectedFile, dxfPlaceInfo, licenseCutStrict);
	}

	/**
	 * ファイルへの保存
	 * @param selectedFile 指定ファイル
	 * @param dxfPlaceInfo 配置図データ
	 * @param licenseCutStrict ライセンス制限
	 */
	private void writeFile(File selectedFile,
	                       DXFPlaceInfo dxfPlaceInfo,
	                       boolean licenseCutStrict)
	{
		LandReport  report = appMediator.getLandReport();
						
		// Unioning an empty box with the data's bounding box gives DXFData the data's extent as
		// its own box.
		Rect3d rect3d = new Rect3d();
		rect3d.union( lf2Data.getBoundingBox() );
		DXFData dxfData = new DXFData(rect3d, null, null);
		// The drawing is transferred into dxfData before writing, so the monitor started next and
		// writeToFile both work on the filled object.
		lf2Data.sendToDxfData(dxfPlaceInfo, dxfData);
		try {
			LandFrame landFrame = appMediator.getLandFrame();
			Monitor monitor = new Monitor(dxfData, selectedFile.getName());
			monitor.spawn(landFrame);
			// When writeToFile returns false, no success line or file info is reported.
			if( ! dxfData.writeToFile(selectedFile.getAbsolutePath(), null, licenseCutStrict, report) ){
				return;
			}
			report.report(Reportable.REPORT, "ファイル[" + selectedFile.getAbsolutePath() + "]を保存しました");
			Util.reportFileInfo(selectedFile, report);
		} catch(IncorrectFormatException incorrectFormatException){
			incorrectFormatException.printStackTrace();
			return;
		} catch(ParsingErrorException parsingErrorException){	
			parsingErrorException.printStackTrace();
			return;
		} catch(OutOfMemoryError outofmem){
			System.gc();
			report.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			report.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		}
	}
}
