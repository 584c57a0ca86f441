/*
 * Exports SIM data to a DXF file as a menu action. actionPerformed checks that there is something
 * to export, then shows a save dialog with an options accessory panel. It keeps reopening the
 * dialog until the user cancels or picks a .dxf file whose options pass the panel's check. The
 * file and options go to a new thread, which shows a wait cursor, converts the SIM data into a
 * DXFData bounded by the SIM bounding box, writes it, and reports the result and timing. Without a
 * license, the write is flagged to output about 80% of the entities. The chooser and its panel are
 * created on first use and reused afterwards.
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
import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMSaveDxfPanel;
import ixdefen.geometry.Rect3d;
import ixdefen.util.AppOpt;
import ixdefen.util.Monitor;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;

/**
 * 配置SIMをDXFに出力するアクションです。
 */
public class SIMPlaceWriteAction extends AbstractAction {
	/**
	 * Used as the action label, with "..." appended, and as the title of the warning dialogs.
	 */
	private static final String MENU_NAME   = "エクスポート DXF";

    private AppMediator appMediator;

	private SIMData simData;

    /**
     * Created lazily and kept between invocations, so the directory and accessory panel persist.
     */
    private JFileChooser fileChooser;

    private SIMSaveDxfPanel simSaveDxfPanel;

    public SIMPlaceWriteAction(SIMData simData, AppMediator appMediator) {

        super(MENU_NAME+"...", new ImageIcon(SIMPlaceWriteAction.class.getResource("save.gif")));
		this.simData = simData;
        this.appMediator = appMediator;
	}

	@Override 
    public void actionPerformed(ActionEvent e) {

        // Passed down to DXFData.writeToFile.
        boolean is80Percent = false;
    	if (AppOpt.isLicenseOK() == false) {
    		appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので約80%のエンティティを出力します");
    		is80Percent = true;
    	}
    	boolean hasField = simData.hasField(false);
    	boolean hasPlaced = simData.hasPlaced();
    	boolean hasPoint = simData.hasStandalonePoint(false);
    	// Export is refused only when there are neither fields nor standalone points. hasPlaced
    	// only configures the panel.
    	if (hasField == false && hasPoint == false) {
    		appMediator.showWarningDialog(MENU_NAME, "画地も単独点もありません");
    		return;
    	}

    	if (this.fileChooser == null) {
	        this.simSaveDxfPanel = new SIMSaveDxfPanel();
	        this.fileChooser = new JFileChooser();
	        fileChooser.setAccessory(this.simSaveDxfPanel);
    	    appMediator.updateCurrentDirectory(fileChooser, 0);
    	    fileChooser.setFileFilter(new DXFFileFilter(12));
    	    fileChooser.setPreferredSize(new Dimension(500,500)); 
    	}
    	
// 親フレームを求める
    	LandFrame landFrame = appMediator.getLandFrame();

    	// Re-initialized on every invocation with the current data flags and the mediator's text
    	// placing settings.
    	this.simSaveDxfPanel.initialize(hasField, hasPlaced, hasPoint, 
        		appMediator.textPlacingMapScale, 
        		appMediator.textPlacingTextWidth,
        		appMediator.textPlacingTextHeight);
    	DXFPlaceInfo dxfPlaceInfo = null;

    	// Cancelling ends the action. A missing file, a wrong extension or failed panel options
    	// reopen the dialog.
    	while (true) {
	    	if (fileChooser.showSaveDialog(landFrame) != JFileChooser.APPROVE_OPTION) {
	    		return;
	    	}

            File file = fileChooser.getSelectedFile();
            if (file == null) {
// アプリケーションメッセージ表示「ファイルが選択されてません」
            	appMediator.showWarningDialog(MENU_NAME, "ファイルが選択されてません");
                continue;
            } else {
// 拡張子チェック
            	if (Util.isSameExtension(file, "dxf") == false) {
                // アプリケーションメッセージ表示「拡張子が.dxfとなっていません」
                    appMediator.showWarningDialog(MENU_NAME, 
                    		"ファイル名["+file.getName()+"]の拡張子が.dxfとなっていません");
                    continue;
                }

            	if (this.simSaveDxfPanel.checkContent(MENU_NAME) == false) {
            		continue;
            	}
            	dxfPlaceInfo = new DXFPlaceInfo();
            	this.simSaveDxfPanel.getOptions(dxfPlaceInfo);

    			// The write runs on a new thread, so the action handler returns right away.
    			spawn(file, dxfPlaceInfo, is80Percent);
            	return;
            }
    	}
    }

    /**
     * 別スレッドでDXF出力を行います。
     */
    private void spawn(final File file, final DXFPlaceInfo dxfPlaceInfo, final boolean is80Percent) {
		Runnable runnable = new Runnable() {
			public void run() {
				readProcess(file, dxfPlaceInfo, is80Percent);
			}
		};

		new Thread(runnable).start();
	}

    /**
     * DXFファイル書き出し
     */
    public void readProcess(File file, DXFPlaceInfo dxfPlaceInfo, boolean is80Percent) {
		// Starts timing here; the figures are reported in the finally block.
		Performance performance = new Performance();		// 性能計測先頭

// レポートを求める
        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));

// 親ステータスバーを求める
        LandStatusBar landStatusBar = appMediator.getLandStatusBar();
        landStatusBar.message("エクスポート "+file.getName()+"...");

// 親フレームを求める
		LandFrame landFrame = appMediator.getLandFrame();
		// The previous cursor is saved and restored in finally, whatever the outcome.
		Cursor cursorStash = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			saveAndReport(file, dxfPlaceInfo, is80Percent);
		} catch (OutOfMemoryError e) {
    	    // On running out of memory, the action requests garbage collection, reports and warns.
    	    // The finally block still restores the cursor and writes the closing report.
    	    System.gc();
        	landReport.report(Reportable.WARNING, "メモリ不足でファイル保存処理を中断しました");
        	landReport.report(Reportable.SEPARATOR, null);
        	appMediator.showWarningDialog("メモリ不足で処理を中断しました");
            return;
		} catch (Exception e) {
			// Other exceptions are only printed.
			e.printStackTrace();
			return;
		} finally {
			landFrame.setCursor(cursorStash);
			landStatusBar.message("エクスポート "+file.getName()+" 終了 ("+performance.getMemoryInformation(true)+")");
	        landReport.report(Reportable.SEPARATOR, null);
	        performance.report(landReport);
	        landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
	        appMediator.showReportLastRow();
		}
	}

	private void saveAndReport(File file, DXFPlaceInfo dxfPlaceInfo, boolean is80Percent) {

        appMediator.popReportPanel();
        appMediator.getLandFrame();
    	writeFile(file, dxfPlaceInfo, is80Percent);
	}

	private void writeFile(File file, DXFPlaceInfo dxfPlaceInfo, boolean is80Percent) {
        LandReport landReport = appMediator.getLandReport();

        // Starts from an empty Rect3d and merges in the SIM bounding box.
        Rect3d boundingBox = new Rect3d();
        boundingBox.union(simData.getBoundingBox());

        DXFData dxfData = new DXFData(boundingBox, null, null);
		simData.sendToDxfData(dxfPlaceInfo, dxfData);

        try {
			LandFrame landFrame = appMediator.getLandFrame();
			Monitor monitor = new Monitor(dxfData, file.getName());
			monitor.spawn(landFrame);
        	// saveName, produced by appendExtension with "dxf", is the path that is written and
        	// reported.
        	String saveName = StringUtil.appendExtension(file.getAbsolutePath(), "dxf", true);

            // If writeToFile returns false, the method stops without the success message.
            if (dxfData.writeToFile(saveName, null, is80Percent, landReport) == false) return;

            landReport.report(Reportable.REPORT, "ファイル["+saveName+"]を保存しました");
            // File details are reported for the selected file, not for saveName.
            Util.reportFileInfo(file, landReport);
		} catch (IncorrectFormatException e) {
			e.printStackTrace();
			return;
		} catch (ParsingErrorException e) {
			e.printStackTrace();
			return;
		} catch (OutOfMemoryError e) {
    	    System.gc();
        	landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
        	landReport.report(Reportable.SEPARATOR, null);
        	appMediator.showWarningDialog("メモリ不足で処理を中断しました");
            return;
        }
	}
}
