/*
 * Lets the user pick a 50 m mesh elevation file, then reads and displays it on a background
 * thread. actionPerformed builds the file chooser on first use, remembers the chosen folder and
 * starts a thread that runs process0. process0 keeps a wait cursor and the memory and status
 * reports around process1 and process2. process2 reads the file into a MEMData and, when the
 * option key type is 13, converts its points to a plane rectangular system. It then adds an
 * outline rectangle and a DEMScene group to the TrunkScene and registers a MEMMediator, which
 * MEMTinCreateAction later reads from the AppMediator's list.
 */
package ixdefen.main.mem;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

import ixdefen.file.mem.MEMData;
import ixdefen.file.mem.MEMFileFilter;
import ixdefen.file.mem.MEMReader;
import ixdefen.j3d.loader.DEMScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataManager;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.SwingUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.Coordinate;
import ixdefen.util.LastFolder;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

public class MEMReadAction extends AbstractAction {
	private static final long serialVersionUID = 1L; 
	private static final String MENU_NAME = "参照 数値地図50ｍメッシュ(標高)";
	private AppMediator _appMediator;
	/**
	 * Kept between calls, so later dialogs start in the folder last browsed and keep the filter
	 * already added.
	 */
	private JFileChooser _fileChooser;
	
	public MEMReadAction(AppMediator appMediator){
		super(MENU_NAME+"...");
		_appMediator = appMediator;
	}
	
	public void actionPerformed(ActionEvent ae){
		
		// Set up only on first use, so the MEM filter is added once rather than again on every
		// open.
		if(_fileChooser == null) {
			_fileChooser = new JFileChooser();
			SwingUtil.increaseFileChooserHeight(_fileChooser);
			_appMediator.updateCurrentDirectory(_fileChooser, 800);
			MEMFileFilter memFileFilter = new MEMFileFilter();
			_fileChooser.addChoosableFileFilter(memFileFilter);
		}
		
		LandFrame landFrame = _appMediator.getLandFrame();
		// Cancel or a dialog error ends the action without reading anything.
		if(_fileChooser.showOpenDialog(landFrame) != JFileChooser.APPROVE_OPTION){
			return;
		}
		
		File file = _fileChooser.getSelectedFile();
		if(file == null) return;
		
		// Stores the file's folder under key 800 and name "mem"; key 800 is the same number given
		// to updateCurrentDirectory above.
		LastFolder.setFolderName(file,800,"mem");
		// The read runs off the calling event thread, so the dialog can close before loading
		// finishes.
		spawn(file);
		return;
	}
	
	private void spawn(final File file) {
		Runnable rb = new Runnable() {
			public void run() {
				process0(file);
			}
		};
		Thread t = new Thread(rb);
		t.start();
	}

	/**  別スレッドで実行される読み込み処理です。
	 */
	public void process0(File file) {
		
		Performance performance = new Performance();
		
		LandReport r = _appMediator.getLandReport();
		// Opens the report block with a separator and the memory state; the finally block closes
		// it.
		r.report(Reportable.SEPARATOR,performance.getMemoryInformation(false));
		
		LandStatusBar landStatusBar = _appMediator.getLandStatusBar();
		landStatusBar.message("参照 "+file.getName()+"...");
		
		LandFrame landFrame = _appMediator.getLandFrame();
		Cursor originalCursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		// The return in the OutOfMemoryError handler still runs the finally block, so the cursor
		// and end-of-read reports are restored and written even after a memory failure. Other
		// exceptions only print a stack trace.
		try{
			process1(file);
		}catch(OutOfMemoryError error){
			System.gc();
			r.report(Reportable.WARNING,"メモリ不足でファイル読み込み処理を中断しました");
			r.report(Reportable.SEPARATOR,null);
			_appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			landFrame.setCursor(originalCursor);
			landStatusBar.message("参照 "+file.getName()+" 終了 ("+performance.getMemoryInformation(true)+")");
			r.report(Reportable.SEPARATOR,null);
			performance.report(r);
			r.report(Reportable.SEPARATOR,performance.getMemoryInformation(true));
			_appMediator.showReportLastRow();
		}
		
	}
	
	private void process1(File file) {		
		// The report panel is shown first so that readMemFile's progress lines are visible.
		_appMediator.popReportPanel();
		process2(file);
		return;
    }

	private void process2(File file) {
		
		LandReport r = _appMediator.getLandReport();
		
		MEMData memData = new MEMData(file.getName());
		
		MEMReader memReader = new MEMReader();
		
		try{
			r.report(Reportable.REPORT,file.getAbsolutePath()+" ...");
			// A false result is reported as a warning and ends processing before anything is added
			// to the scene.
			if(memReader.readMemFile(file.getAbsolutePath(),memData,false,true,r) == true){
				r.report(Reportable.REPORT,file.getAbsolutePath()+"をリードしました");
			}else{
				r.report(Reportable.WARNING,file.getAbsolutePath()+"の読み込みに失敗しました");
				return;
			}
		}catch(FileNotFoundException e){
			e.printStackTrace();
			return;
		}catch (IOException e) {
			e.printStackTrace();
			return;
		}catch(IncorrectFormatException e){
			e.printStackTrace();
			return;
		}catch(ParsingErrorException e){
			e.printStackTrace();
			return;
		}catch(OutOfMemoryError error){
			System.gc();
			r.report(Reportable.WARNING,"メモリ不足で処理を中断しました");
			r.report(Reportable.SEPARATOR,null);
			_appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		}finally{
			if(memData == null) return;
			
		}
		
	    // Stays 0 unless the option key type is 13. Any value above 0 selects the
	    // converted-coordinate path in every step below.
	    int sysNumber = 0;
	    switch(AppOpt.getOptKeyType()){
	    case 13:
	    	sysNumber = Coordinate.getSystemNumber(); // 世界測地系の平面直角座標の系番号
	    	break;
	    }
	    
	    // 座標位置を変更
	    if(sysNumber > 0){
	        // Conversion needs world geodetic information. In both branches sysNumber is left
	        // unchanged, so the later steps still use the sysNumber variants.
	        if(memData.hasWorldInfo()){
	        	memData.initializePoint3dXY(sysNumber);
			    r.report(Reportable.REPORT,file.getName()+" 世界測地系の平面直角座標第"+sysNumber+"系の座標に変換しました");
	        }else{
			    r.report(Reportable.WARNING,file.getName()+"には世界測地系の情報がありません");
	        }
	     }
	     
		TrunkScene ts = _appMediator.getTrunkScene();
		
		if(sysNumber > 0){
			ts.addMapRectangle(memData.getBoundingBoxXY(sysNumber),false);
		}else{
			ts.addMapRectangle(memData.getXYRect3d(),false);
		}
			
		// 表示用グループを作成
		Vector3d offsetVector = ts.getOffsetVector();
		DEMScene demScene;
		try{
			demScene = new DEMScene((Color) null,-1.0f);
			if(sysNumber > 0){
				// Converted points come from getPoint3dXY(sysNumber), and raw coordinates from
				// getXYCoord.
				demScene.addPointsSingle(memData.getPoint3dXY(sysNumber),offsetVector);
			}else{
				demScene.addPoints(memData.getXYCoord(),offsetVector);
			}
			ts.addMapGroup(demScene.getSceneGroup());
		}catch(OutOfMemoryError error){
			System.gc();
			r.report(Reportable.WARNING,"メモリ不足で処理を中断しました");
			r.report(Reportable.SEPARATOR,null);
			_appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		}

		// MEM MEDIATOR
		MEMMediator memMediator = new MEMMediator(memData,demScene);
		_appMediator.addMemMediator(memMediator);
				
		DataManager dataManager = _appMediator.getDataManager();
		dataManager.addMemNode(file.getName(),memMediator);
		
		// Moves the reference coordinate to the TrunkScene's centre once the new group is in
		// place.
		Point3d offsetPoint3d = ts.getCenter();
		_appMediator.updateRefCoord(offsetPoint3d,0,0);

		return;
		
	}

}
