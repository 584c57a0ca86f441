/*
 * Implements a menu action that loads TIN triangles from one or more DXF files and adds them to
 * the scene. processDialog (or processDialogForBatch) must run first, because it lazily creates
 * the shared file chooser and its options panel, which process00 later reads. process00 passes
 * through process01 to process02, which expands the chooser selection to .dxf files and calls
 * process03 for each. process03 reads one file with TINDxfReader and hands the resulting tile and
 * the panel's display options to TINOpenUtil.appendToSceneGraph. The four menu names select
 * separate last-folder IDs, so each menu variant remembers its own folder.
 */
package ixdefen.main.tin;

import java.io.File;

import javax.swing.JFileChooser;

import ixdefen.file.dxf.DXFFileFilter;
import ixdefen.file.dxf.TINDxfReader;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.AccessoryPanelForTablet;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileFileUtil;
import ixdefen.util.LastFolder;
import ixdefen.util.Monitor;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.Util;

public class TINOpenDxf0Action extends WelraTroAction{
	private static final long serialVersionUID = 1L;

	final static public String MENU_NAME_0 =
		"開く TIN(.dxf)"; // RESOURCE
	final static public String MENU_NAME_1 =
		"開く TIN(.dxf) 1"; // RESOURCE
	final static public String MENU_NAME_2 =
		"開く TIN(.dxf) 2"; // RESOURCE
	final static public String MENU_NAME_3 =
		"開く TIN(.dxf) 3"; // RESOURCE

	private final static String FILE_EXTENSION = "dxf";
	private JFileChooser jFileChooser;

	private TINOpenDxf0Panel tinOpenDxf0Panel;

	public TINOpenDxf0Action(String menuName, AppMediator appMediator)
	{
		super(menuName, appMediator);
	}
	private void processCheckLicense(){
	}
	@Override
	public boolean processDialog(){
		return processDialog(null);
	}
	@Override
	public boolean processDialog(DragAndDropInfo info){
		boolean result;
		processCheckLicense();
		// Builds the chooser only on the first call, so later dialogs reuse the same chooser and
		// panel.
		createFileChooser(null);
		// Dropped files are preselected, and the chooser opens in the parent folder of the first
		// dropped file.
		if (info != null) {
			File[] selectedFiles = info.getSelectedFile();

			if(selectedFiles != null && selectedFiles.length > 0) {
				jFileChooser.setCurrentDirectory(selectedFiles[0].getParentFile());
				jFileChooser.setSelectedFiles(selectedFiles);  //複数ファイルが渡される！
			}
		}
		var landFrame = appMediator.getLandFrame();
		var ret = jFileChooser.showOpenDialog(landFrame);
		if(ret != JFileChooser.APPROVE_OPTION){
			result = false;
		}else{
			var selectedFile = jFileChooser.getSelectedFile();
			if(selectedFile == null){
				result = false;
			}else{
				tinOpenDxf0Panel.updateIni(false, null);
				// Stores the chosen location under this menu's folder ID so the next dialog starts
				// there.
				LastFolder.setFolderName(
					selectedFile, getLastFolderID(), FILE_EXTENSION);
				result = true;
			}
		}
		return result;
	}
	public void processDialogForBatch(File file, Reportable reportable){
		processCheckLicense();
		// The file is only used if the chooser has not been built yet; otherwise the existing
		// panel settings remain.
		createFileChooser(file);
		tinOpenDxf0Panel.updateEnabled();
	}

	/**
	 * jFileChooserが未生成の場合に生成する非公開メソッド
	 * @param file - 設定ファイル（nullの場合は既定の設定）
	 */
	private void createFileChooser(File file){
		if(jFileChooser == null){
			jFileChooser = new JFileChooser();
			jFileChooser.setDialogTitle(
				menuName + " --- "
				+ "「開く バッチ処理(複数メニュー指定)」対応"); // RESOURCE
			// Folders are selectable along with multiple files, and process02 filters the
			// selection by extension.
			jFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			jFileChooser.setMultiSelectionEnabled(true);
			jFileChooser.setFileFilter(new DXFFileFilter());
			int lastFolderID = getLastFolderID();
			LastFolder.updateCurrentDirectory(jFileChooser, lastFolderID);
			var className = Util.getClassName();
			tinOpenDxf0Panel = new TINOpenDxf0Panel(
				menuName, className, file, jFileChooser, appMediator);
			// On tablets, the panel is wrapped in AccessoryPanelForTablet before it is attached to
			// the chooser.
			if(RunEnvironment.isTablet() == true){
				jFileChooser.setAccessory(new AccessoryPanelForTablet(jFileChooser, tinOpenDxf0Panel));
			} else {
				jFileChooser.setAccessory(tinOpenDxf0Panel);
			}
			tinOpenDxf0Panel.initialize();
		}
	}

	/**
	 * @return int - ラストフォルダーID
	 */
	private int getLastFolderID(){
		// Maps each menu name to its folder ID; for example, MENU_NAME_2 gives 952. An
		// unrecognized name is logged and shares 950 with MENU_NAME_0.
		int result;
		if(menuName.compareTo(MENU_NAME_0) == 0){ // RESOURCE
			result = 950;
		}else if(menuName.compareTo(MENU_NAME_1) == 0){
			result = 951;
		}else if(menuName.compareTo(MENU_NAME_2) == 0){
			result = 952;
		}else if(menuName.compareTo(MENU_NAME_3) == 0){
			result = 953;
		}else{
			result = 950;
			ErrorLog.println("TINOpenDxf0Action::getLastFolderID unknown");
		}
		return result;
	}
	@Override
	public boolean process00(CheckInfo checkInfoStart, CheckInfo checkInfoEnd, Rect3d printArea){
		process01(checkInfoStart, checkInfoEnd, printArea);
		return true;
	}
	private void process01(CheckInfo checkInfoStart, CheckInfo checkInfoEnd, Rect3d printArea){
		process02();
	}
	private void process02(){//RESOURCE
		var srcFiles =
			jFileChooser.getSelectedFiles();
		var ext = FILE_EXTENSION;
		var files = FileFileUtil.listupFileWithExtension0(srcFiles, ext);
		// With no matching files, the method returns before reporting any count.
		if(files == null){
			return;
		}
		var countLoad = 0;
		measureCountAll = files.length;
		for(var i = 0; i < files.length; i++){
			measureCountCurrent = i;
			// Progress text looks like "2 / 5 a.dxf" for the second of five files.
			measureString0 = (i + 1) + " / " + files.length + " " +
				files[i].getName();
			if(process03(files[i]) == true){
				countLoad++;
			}
			// Cancellation is checked after each file finishes, and a cancel skips the final count
			// report.
			if(measureCanceled == true){
				return;
			}
			appMediator.showReportLastRow();
		}
		landReport.report(Reportable.REPORT, "リードしたファイル数 = " + countLoad); // RESOURCE
	}
	private boolean process03(File file){
		landReport.reportOpen(file);
		var tinDxfReader = new TINDxfReader();
		LandFrame landFrame = appMediator.getLandFrame();
		if(landFrame != null){
			// The progress monitor is shown only when a land frame exists.
			new Monitor(tinDxfReader, file.getName()).spawn(landFrame);
		}
		var includePolyline = tinOpenDxf0Panel.isIncludePolyline();
		// A read failure counts as not loaded and adds nothing to the scene.
		if(tinDxfReader.readDxfFile(file.getAbsolutePath(), includePolyline, landReport) == false){
			return false;
		}
		var result = false;
		// Only a count above zero builds a tile; otherwise a warning is reported and the file is
		// not counted.
		if(tinDxfReader.getCount() > 0){
			TriPointTile triPointTile = tinDxfReader.createTriPointTile();
			TINOpenUtil.appendToSceneGraph(0,
				tinOpenDxf0Panel.isShowTin(), true,
				tinOpenDxf0Panel.isTextureMap(),
				tinOpenDxf0Panel.isTextureHigh(),
				tinOpenDxf0Panel.getOffsetMeter(),
				true, file,
				triPointTile, appMediator);
			result = true;
		}else{
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + " " + "三角ポリゴンがありません"); // RESOURCE
		}
		return result;
	}
}
