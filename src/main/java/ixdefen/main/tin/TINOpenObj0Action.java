/*
 * Opens one or more OBJ files as TINs from one of four menu entries. A processDialog variant or
 * processDialogForBatch first builds the multi-select chooser once, with a TINOpenObj0Panel as its
 * options accessory, and remembers the last folder under a per-menu id. process00 then runs
 * through process01 to process02, which filters the chooser selection to .obj files and hands each
 * one to process03. process03 reads the file with OBJReader, builds a TriPointTile, and passes it
 * to TINOpenUtil.appendToSceneGraph together with the panel's options. The chooser and panel set
 * up by the dialog step are the state that processing reads, so one of those setups must run
 * before process00.
 */
package ixdefen.main.tin;

import java.io.File;

import javax.swing.JFileChooser;

import ixdefen.file.obj.OBJFileFilter;
import ixdefen.file.obj.OBJReader;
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

public class TINOpenObj0Action extends WelraTroAction{
	private static final long serialVersionUID = 1L;
	
    /**
     * All four menu names share this class; getLastFolderID gives each one its own remembered
     * folder.
     */
    public final static String MENU_NAME_0  = "開く TIN(.obj)";
    public final static String MENU_NAME_1  = "開く TIN(.obj) 1";
    public final static String MENU_NAME_2  = "開く TIN(.obj) 2";
    public final static String MENU_NAME_3  = "開く TIN(.obj) 3";
    
	private final static String FILE_EXTENSION = "obj";

	/**
	 * Created on first use and reused by later runs; process02 reads its selected files.
	 */
	private JFileChooser   jFileChooser;
	private TINOpenObj0Panel tinOpenObj0Panel;

	public TINOpenObj0Action(String menuName,AppMediator appMediator) {
		super(menuName,appMediator);
	}

    private void processCheckLicense(){
    }
   
    /**
     * Returns true only when the dialog is approved and a file is selected; only then are the
     * panel settings stored and the folder remembered.
     */
    public boolean processDialog(){
        processCheckLicense();
        createFileChooser(null);
        
        LandFrame landFrame = appMediator.getLandFrame();
        int state = jFileChooser.showOpenDialog(landFrame);
        if (  state != JFileChooser.APPROVE_OPTION  ){ return false; }
        File file = jFileChooser.getSelectedFile();
        if ( file == null ) return false;
        tinOpenObj0Panel.updateIni(false,null);
        LastFolder.setFolderName(file, getLastFolderID(),FILE_EXTENSION);
        return true;
    }

    public boolean processDialog(DragAndDropInfo dandd){
        processCheckLicense();
        createFileChooser(null);
        // ドラッグ＆ドロップで処理
        if ( dandd != null ) {
            File[] file = dandd.getSelectedFile();
            if ( file != null && file.length > 0 ){
                jFileChooser.setCurrentDirectory(file[0].getParentFile());
                jFileChooser.setSelectedFiles(file);
            }
        }

        LandFrame landFrame = appMediator.getLandFrame();
        int state = jFileChooser.showOpenDialog(landFrame);
        if (  state != JFileChooser.APPROVE_OPTION  ){ return false; }
        File file = jFileChooser.getSelectedFile();
        if ( file == null ) return false;
        tinOpenObj0Panel.updateIni(false,null);
        LastFolder.setFolderName(file, getLastFolderID(),FILE_EXTENSION);
        return true;
    }

    /*** ini ファイルから、FileDialog の　selected, FileFileter CurrentDirectory をセットする。; */
    public void processDialogForBatch(File propertyFile,Reportable landReport) {
        processCheckLicense();
        createFileChooser(propertyFile);
        tinOpenObj0Panel.updateEnabled();
    }

    /*** メソッド名   : createFileChooser */
    private void createFileChooser(File propertyFile){
        // Setup happens only on the first call, so the panel is built from the propertyFile given
        // at that time.
        if ( jFileChooser == null ) {
            jFileChooser = new JFileChooser();
            jFileChooser.setDialogTitle(menuName+" --- 「開く バッチ処理(複数メニュー指定)」対応");
            jFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            // 複数選択可
            jFileChooser.setMultiSelectionEnabled(true);
            jFileChooser.setFileFilter(new OBJFileFilter());
            int id = getLastFolderID();
            LastFolder.updateCurrentDirectory(jFileChooser,id);
            
            String className = Util.getClassName();
            tinOpenObj0Panel = new TINOpenObj0Panel(menuName,className,propertyFile,jFileChooser,appMediator);
            // On a tablet the panel is wrapped in AccessoryPanelForTablet instead of being
            // attached directly.
            if ( RunEnvironment.isTablet() ) {
                jFileChooser.setAccessory(new AccessoryPanelForTablet(jFileChooser,tinOpenObj0Panel));
            } else {
                jFileChooser.setAccessory(tinOpenObj0Panel);
            }
            tinOpenObj0Panel.initialize();
        }
    }
    
    /*** メソッド名   : getLastFolderID */
    private int getLastFolderID(){
        // For example, MENU_NAME_2 gives 942. An unknown name is logged and falls back to 940,
        // sharing MENU_NAME_0's folder.
        if ( menuName.compareTo(TINOpenObj0Action.MENU_NAME_0) == 0 ) return 940; 
        if ( menuName.compareTo(TINOpenObj0Action.MENU_NAME_1) == 0 ) return 941; 
        if ( menuName.compareTo(TINOpenObj0Action.MENU_NAME_2) == 0 ) return 942; 
        if ( menuName.compareTo(TINOpenObj0Action.MENU_NAME_3) == 0 ) return 943;
        ErrorLog.println("TINOpenObj0Action::getLastFolderID unknown");
        return 940;
    }

    /*** メソッド名   : process00 */
    public boolean process00(CheckInfo checkInfo0,CheckInfo checkInfo1,Rect3d rect3d){
        // Returns true whatever happens to the individual files.
        process01(checkInfo0,checkInfo1,rect3d);
        return true;
    }
    
	/*** メソッド名   : process01 */
	private void process01(CheckInfo checkInfo0,CheckInfo checkInfo1,Rect3d rect3d){
		process02();
	}

    /*** メソッド名   : process02 */
    private void process02(){ 	
        // A null list returns at once, and no file count is reported.
        File[] file = FileFileUtil.listupFileWithExtension0(jFileChooser.getSelectedFiles(),FILE_EXTENSION); //obj
        if ( file == null ) return ;
        int n = 0;
        // These inherited fields carry progress: the total, the current index, and a text such as
        // "2 / 5 site.obj" for the second of five files.
        measureCountAll = file.length;
        for (int i=0;i<file.length;i++){ 
            measureCountCurrent = i;
            measureString0 = (i+1) + " / " + file.length + " " + file[i].getName();
            if ( process03(file[i]) ) n++;
            // Cancelling is checked only after a file finishes and returns before the count report
            // is written.
            if ( measureCanceled ) return ;
            appMediator.showReportLastRow();
        }
        // n counts only files for which process03 returned true.
        landReport.report(Reportable.REPORT,"リードしたファイル数 = " + n );
 	}

	/*** メソッド名   : process03 */
	private boolean process03(File file){
		OBJReader objReader = new OBJReader();

        LandFrame landFrame = appMediator.getLandFrame();
        // The monitor is shown only when a frame exists; without one the file is read with no
        // monitor.
        if ( landFrame != null ) {
            Monitor monitor = new Monitor(objReader,file.getName());
            monitor.spawn(landFrame);
        }

		// A read failure or a file with no triangles returns false, so the file is not counted in
		// process02.
		if ( objReader.readObjFile(file.getAbsolutePath(),landReport) == false ) return false;
		if ( objReader.getCount() <= 0 ){
			landReport.report(Reportable.WARNING,file.getAbsolutePath() + "三角ポリゴンがありません");
			return false;
		}
		TriPointTile triPointTile = objReader.createTriPointTile();
        // Display, texture and offset choices come from the panel at processing time, so they
        // reflect its state after the dialog closed.
        TINOpenUtil.appendToSceneGraph(
                        0,
                        tinOpenObj0Panel.isShowTin(),
                        true,
                        tinOpenObj0Panel.isTextureMap(),
                        tinOpenObj0Panel.isTextureHigh(),
                        tinOpenObj0Panel.getOffsetMeter(),
                        true,
                        file,
                        triPointTile,
                        appMediator);
			return true;
	}

}
