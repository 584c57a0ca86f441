/*
 * Swing action that saves a DXFData to a .dxf file the user picks. actionPerformed decides on the
 * calling thread whether full or partial output is allowed, shows a save dialog and hands the
 * chosen file to a new thread. process0 wraps the write with a wait cursor, status messages,
 * memory reporting and error handling, while process1 starts a progress monitor and performs the
 * write. Without a license from AppOpt, the option check or the constructor, the partialOnly flag
 * is passed to writeToFile.
 */
package ixdefen.main.dxf;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileFilter;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.SwingUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.LastFolder;
import ixdefen.util.Monitor;
import ixdefen.util.OptOpt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;

public class DXFWriteAction extends AbstractAction{
	private static final String MENU_NAME = "保存 DXF";
	private DXFData dxfData;
	private AppMediator appMediator;
	private JFileChooser fileChooser;
	/**
	 * Once actionPerformed sets this to true, it stays true for later invocations, because nothing
	 * resets it.
	 */
	boolean hasLicense=false;
	public DXFWriteAction(DXFData dxfData,AppMediator appMediator){
		super(MENU_NAME+"...");
		this.dxfData = dxfData;
		this.appMediator = appMediator;
	}
	public DXFWriteAction(DXFData dxfData,boolean hasLicense,AppMediator appMediator){
		super(MENU_NAME+"...");
		this.dxfData = dxfData;
		this.hasLicense = hasLicense;
		this.appMediator = appMediator;
	}
	public void actionPerformed(ActionEvent e){
		// A valid license or the option grants full output; otherwise the user is warned and
		// partialOnly is set to true.
		if(AppOpt.isLicenseOK()){
			hasLicense=true;
		}
		if(OptOpt.optionAerotech()){
			hasLicense=true;
		}
		boolean partialOnly=false;
		if(!hasLicense){
			appMediator.showWarningDialog(
				MENU_NAME,
				"ライセンスが設定されていないので一部のエンティティしか出力しません"
			);
			partialOnly = true;
		}
		File initialFile = null;
		//File
		String fullName = dxfData.getFullName();
		if(fullName!=null && fullName.length()>0){
			initialFile = new File(fullName);
		}
		// The chooser is built once and reused, so the data's own file name is preselected only on
		// the first opening.
		if(fileChooser==null){
			fileChooser = new JFileChooser();
			LastFolder.updateCurrentDirectory(fileChooser,199);
			fileChooser.setFileFilter(new DXFFileFilter(12));
			if(initialFile!=null){
				fileChooser.setSelectedFile(initialFile);
			}
			SwingUtil.increaseFileChooserHeight(fileChooser);
		}
		LandFrame landFrame = appMediator.getLandFrame();
		int returnVal = fileChooser.showSaveDialog(landFrame);
		if(returnVal != JFileChooser.APPROVE_OPTION){
			return;
		}		
		File file = fileChooser.getSelectedFile();
		if(file==null){
			return;
		}
		// Stores the chosen folder under the same key 199 that seeded the chooser's directory.
		LastFolder.setFolderName(file,199,"dxf");
		appMediator.popReportPanel();
		spawn(file,partialOnly);
	}
	/**
	 * The save runs on a new thread so actionPerformed returns as soon as the file is chosen.
	 */
	private void spawn(final File file,final boolean partialOnly){
		Runnable r = new Runnable(){
			public void run(){
				process0(file,partialOnly);
			}
		};
		(new Thread(r)).start();
	}

	public void process0(File file,boolean partialOnly){
		Performance p = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.SEPARATOR,p.getMemoryInformation(false));
		LandStatusBar status = appMediator.getLandStatusBar();
		status.message(
			MENU_NAME+"開始..."
		);
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor oldCursor = landFrame.getCursor();		
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try{
			process1(file,partialOnly);
		}
		catch (OutOfMemoryError oe){
			System.gc();	
			landReport.report(Reportable.WARNING,
				"メモリ不足でファイル保存処理を中断しました"
			);
			landReport.report(Reportable.SEPARATOR,null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			landFrame.setCursor(oldCursor);
			status.message(MENU_NAME+" 終了 ("+p.getMemoryInformation(true)+")");
			landReport.report(Reportable.SEPARATOR,null);	
			p.report(landReport);
			landReport.report(Reportable.SEPARATOR,p.getMemoryInformation(true));
			appMediator.showReportLastRow();
		}
	}
	private void process1(File file,boolean partialOnly){
		LandReport landReport = appMediator.getLandReport();
		try{
			//Monitor
			LandFrame landFrame = appMediator.getLandFrame();			
			// The monitor is started before the write and is given the data object and the file
			// name.
			new Monitor(dxfData,file.getName()).spawn(landFrame);

			//Write
			String fullPath = file.getAbsolutePath();
			// The dxf extension is applied to the path before use, so the written file and the
			// reported name use the same path.
			fullPath = StringUtil.appendExtension(fullPath,"dxf",true);
			dxfData.updateDataRect();
			// The saved message is reported only when writeToFile returns true.
			if(dxfData.writeToFile(fullPath,null,partialOnly,landReport)){
				landReport.report(Reportable.REPORT,
					"ファイル["+fullPath+"]を保存しました"
				);
			}
		}
		catch (IncorrectFormatException ife){
			ife.printStackTrace();
		}
		catch (ParsingErrorException pee){
			pee.printStackTrace();
		}
	}
}
