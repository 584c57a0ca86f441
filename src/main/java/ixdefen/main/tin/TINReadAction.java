/*
 * Reads triangulated terrain (TIN) from text, DXF, VRML, Wavefront OBJ, extended DM or shapefile
 * data and adds it to the 3D scene and to the application's TIN list. An instance is bound to one
 * menu name, and that name fixes the format. processDialog builds a file chooser with a
 * format-specific option panel once and keeps it; process00 then walks the chosen files and
 * directories. Each file goes through the static readProcess3, which parses it with the matching
 * reader and gathers panel options, and then readProcess4, which builds bounds, optional texture,
 * grouped scene triangles, a tile index and a TINMediator. The static count_triangle and
 * rect2dSheetWork carry state across these static calls.
 */
package ixdefen.main.tin;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import ixdefen.file.dm.DMFileFilter;
import ixdefen.file.dm.DMFormatException;
import ixdefen.file.dm.DMReader;
import ixdefen.file.dxf.DXFFileFilter;
import ixdefen.file.dxf.TINDxfReader;
import ixdefen.file.image.ImageFileUtil;
import ixdefen.file.obj.OBJFileFilter;
import ixdefen.file.obj.OBJReader;
import ixdefen.file.obj.TINObjReader;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPFileFilter;
import ixdefen.file.shp.SHPReader;
import ixdefen.file.tfw.TFWData;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.file.tif.TIFUtil;
import ixdefen.file.wrl.TINWrlReader2;
import ixdefen.file.wrl.WRLFileFilter;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.j3d.loader.TINScene;
import ixdefen.j3d.node.NodeUtil;
import ixdefen.j3d.node.PartTextures;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataManager;
import ixdefen.main.DataProcess;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.TINMediator;
import ixdefen.main.shp.SHPReadPanel;
import ixdefen.swing.AccessoryPanelForTablet;
import ixdefen.swing.SwingUtil;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Monitor;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.java3d.Texture2D;
import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * ファイルから読み込んだ TIN を表示
 * 
 */

@SuppressWarnings("deprecation")
public class TINReadAction extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Used only when readProcess4 builds a TriPointTile itself from a raw TriPoint array (DM and
	 * shapefile input); the other readers create their own tiles.
	 */
	private static final int POLYGON_PER_TILE = 50;
	
	/**
	 * The constructor maps each of these strings to a MENU_TYPE value by exact string comparison,
	 * so a name that matches none of them falls back to the text format.
	 */
	public static final String MENU_NAME_REF_TXT = "参照 TXT(.txt)";
	public static final String MENU_NAME_OPEN_TXT = "開く TIN(.txt)";
	public static final String MENU_NAME_REF_DXF = "参照 DXF(.dxf)";
	public static final String MENU_NAME_REF_DXF_3DFACE = "参照 DXF(3DFACE,SOLID)";
	public static final String MENU_NAME_OPEN_DXF = "開く DXF(3DFACE,SOLID)";
	public static final String MENU_NAME_OPEN_DXF_1 = "開く TIN(.dxf)";
	public static final String MENU_NAME_REF_WRL = "参照 VRML(.wrl)";
	public static final String MENU_NAME_REF_OBJ = "参照 Wavefront(.obj)";
	public static final String MENU_NAME_REF_DM = "参照 拡張DM(.dm)";
	public static final String MENU_NAME_REF_SHP = "参照 TINシェープファイル";
	
	public static final String MENU_NAME_OPEN_WRL = "開く TIN(.wrl)";
	public static final String MENU_NAME_OPEN_DM = "開く TIN(.dm)";

	/**
	 * The menu type selects the chooser filter and option panel in processDialog, the file
	 * extension in process03 and the reader branch in readProcess3.
	 */
	public static final int MENU_TYPE_TXT = 0;
	public static final int MENU_TYPE_DXF = 1;
	public static final int MENU_TYPE_WRL = 2;
	public static final int MENU_TYPE_OBJ = 3;
	public static final int MENU_TYPE_DM = 4;
	public static final int MENU_TYPE_SHP = 5;

	private int menuType;
	/**
	 * Created lazily on the first dialog and then reused, so the option panel and the last
	 * selection persist between uses; process02 reads the selected files from it, so processDialog
	 * must have run first.
	 */
	private JFileChooser jFileChooser;
	
	/**
	 * It is reset to null at the start of every readProcess4 and set only by processSheet; texture
	 * coordinates are written to triangles only while it is non-null. Being static, it is shared
	 * by every instance and caller.
	 */
	private static Rect2d rect2dSheetWork;		// 最後に作成した PartTexture に対応する座標、シートのうち実際に使用するシートを指定
	
	/**
	 * Reset in processDialog; the loops in process02 and process03 stop after the current file
	 * whenever it is true.
	 */
	private boolean isCanceled;

	/**
	 * Zeroed at the start of process02 and increased by the tile size in readProcess4 for each
	 * file that reaches tile creation. Because it is static, readProcess4 calls from other callers
	 * also add to it.
	 */
	private static int count_triangle = 0;
	
	/**
	 * At most the panel matching menuType is created. readProcess3 reads options from whichever
	 * panels it receives, and a null panel leaves the defaults in place.
	 */
	private TINReadPanel tinReadPanel;
	private WRLReadPanel wrlReadPanel;
	private TINDxfReadPanel tinDxfReadPanel;
	private SHPReadPanel shpReadPanel;
	private TINReadDmPanel tinReadDmPanel = null;
	private TINReadObjPanel tinReadObjPanel = null;

	/**
	 * コンストラクタ
	 * 
	 * @param name
	 * @param appMediator
	 */

	public TINReadAction(String name, AppMediator appMediator) {
		
		super(name, appMediator);

		// For example, "開く DXF(3DFACE,SOLID)" matches the second branch and gives MENU_TYPE_DXF.
		if(name.compareTo(MENU_NAME_REF_TXT) == 0 || name.compareTo(MENU_NAME_OPEN_TXT) == 0) {
			menuType = MENU_TYPE_TXT;
		} else if(name.compareTo(MENU_NAME_REF_DXF) == 0 || name.compareTo(MENU_NAME_OPEN_DXF) == 0
		 || name.compareTo(MENU_NAME_OPEN_DXF_1) == 0 || 
		 name.compareTo(MENU_NAME_REF_DXF_3DFACE) == 0) {
			menuType = MENU_TYPE_DXF;
		} else if(name.compareTo(MENU_NAME_REF_WRL) == 0 || name.compareTo(MENU_NAME_OPEN_WRL) == 0) {
			menuType = MENU_TYPE_WRL;
		} else if(name.compareTo(MENU_NAME_REF_OBJ) == 0) {
			menuType = MENU_TYPE_OBJ;
		} else if(name.compareTo(MENU_NAME_REF_DM) == 0 || name.compareTo(MENU_NAME_OPEN_DM) == 0) {
			menuType = MENU_TYPE_DM;
		} else if(name.compareTo(MENU_NAME_REF_SHP) == 0) {
			menuType = MENU_TYPE_SHP;
		} else {
			// An unrecognised name is logged and then handled as the text format rather than
			// rejected.
			ErrorLog.println("TINReadAction::TINReadAction menuName=[" + name + "]");
			menuType = MENU_TYPE_TXT;
		}
	}

	/**
	 * 対話ダイアログを表示
	 */
	
	public boolean processDialog() {
	
		// Delegates with no drag-and-drop info, so nothing is preselected in the chooser.
		return processDialog(null);
	}
	
	/**
	 * Returns true only when the user approves a selection and, for a shapefile rectangle read,
	 * the panel is valid and a reference point exists. On success it saves the panel settings and
	 * records the chosen directory.
	 */
	public boolean processDialog(DragAndDropInfo dragAndDropInfo) {
			
		LandReport landReport = appMediator.getLandReport();
		isCanceled = false;
		
		// The chooser and its panel are built once; menuType never changes after construction, so
		// this setup stays valid for later calls.
		if(jFileChooser == null) {
			
			jFileChooser = new JFileChooser();
			
			jFileChooser.setDialogTitle(menuName);
			// Directories are selectable because process02 reads every matching file inside a
			// chosen directory, recursively.
			jFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			jFileChooser.setMultiSelectionEnabled(true);
			SwingUtil.increaseFileChooserHeight(jFileChooser);
			
			appMediator.updateCurrentDirectory(jFileChooser, 1);
	
			switch(menuType) {
			case MENU_TYPE_TXT:
				jFileChooser.setFileFilter(new TxtFileFilter());
				// For these option key types the text menu gets no option panel (only an empty
				// tablet accessory), so tinReadPanel stays null and readProcess3 keeps its
				// defaults: high texture, TIN shown, offset -0.1 m, detailed report and no sheet
				// texture.
				switch(AppOpt.getOptKeyType()) {
    				case 4:
    				case 10:
    				case 13:
    				case 17:
    					if(RunEnvironment.isTablet()) {
    						jFileChooser.setAccessory(new AccessoryPanelForTablet(jFileChooser, null));		// accessoryPanel left blank 
    					}
    					break;
    				default:
    					tinReadPanel = new TINReadPanel(menuName, jFileChooser, appMediator);
    					
    					if(RunEnvironment.isTablet()) {
    						jFileChooser.setAccessory(new AccessoryPanelForTablet(jFileChooser, tinReadPanel));
    					} else {
    						jFileChooser.setAccessory(tinReadPanel);
    					}
    					// The panel is initialised only after it has been placed as the accessory.
    					tinReadPanel.initialize();
    					
    					break;
				}
				break;
			case MENU_TYPE_DXF:
				tinDxfReadPanel = new TINDxfReadPanel(menuName, jFileChooser, appMediator);

				if(RunEnvironment.isTablet()) {
					jFileChooser.setAccessory(new AccessoryPanelForTablet(jFileChooser, tinDxfReadPanel));
				} else {
					jFileChooser.setAccessory(tinDxfReadPanel);
				}

				jFileChooser.setFileFilter(new DXFFileFilter(0));
				break;
			case MENU_TYPE_WRL:
				wrlReadPanel = new WRLReadPanel(menuName, jFileChooser, appMediator);

				if(RunEnvironment.isTablet()) {
					jFileChooser.setAccessory(new AccessoryPanelForTablet(jFileChooser, wrlReadPanel));
				} else {
					jFileChooser.setAccessory(wrlReadPanel);
				}

				jFileChooser.setFileFilter(new WRLFileFilter());
				break;
			case MENU_TYPE_OBJ:
				tinReadObjPanel = new TINReadObjPanel(menuName, jFileChooser, appMediator);

				if(RunEnvironment.isTablet()) {
					jFileChooser.setAccessory(new AccessoryPanelForTablet(jFileChooser, tinReadObjPanel));
				} else {
					jFileChooser.setAccessory(tinReadObjPanel);
				}

				jFileChooser.setFileFilter(new OBJFileFilter());
				break;
			case MENU_TYPE_DM:
				// As in the text branch, these option key types leave tinReadDmPanel null, so DM
				// reads use the defaults in readProcess3.
				switch(AppOpt.getOptKeyType()) {
				    case 4:
				    case 6:
				    case 8:
				    case 10:
				    case 13:
				    	if(RunEnvironment.isTablet()) {
				    		jFileChooser.setAccessory(new AccessoryPanelForTablet(jFileChooser, null));		// accessoryPanel left blank 
				    	}
				    	break;
				    default:
				    	tinReadDmPanel = new TINReadDmPanel(menuName, jFileChooser, appMediator);
				    	tinReadDmPanel.initialize();
				    	if(RunEnvironment.isTablet()) {
				    		jFileChooser.setAccessory(new AccessoryPanelForTablet(jFileChooser, tinReadDmPanel));
				    	} else {
				    		jFileChooser.setAccessory(tinReadDmPanel);
				    	}
				    	break;
				}
				jFileChooser.setFileFilter(new DMFileFilter());
				break;
			case MENU_TYPE_SHP:
				shpReadPanel = new SHPReadPanel(menuName, 3,
    				  null, null, jFileChooser, landReport);
				
				if(RunEnvironment.isTablet()) {
					jFileChooser.setAccessory(new AccessoryPanelForTablet(jFileChooser, shpReadPanel));
				} else {
					jFileChooser.setAccessory(shpReadPanel);
				}
				jFileChooser.setFileFilter(new SHPFileFilter());
				// The shapefile panel gets the frame and chooser after construction, since it was
				// built without them.
				shpReadPanel.setJFrame(appMediator.getLandFrame());
				shpReadPanel.setJFileChooser(jFileChooser);
				break;
			default: break;	
			}
		}
		
		// Dropped files are preselected, and the chooser opens in the directory of the first one.
		if(dragAndDropInfo != null) {
			File[] selectedFile = dragAndDropInfo.getSelectedFile();
			if(selectedFile != null && selectedFile.length > 0) {
				jFileChooser.setCurrentDirectory(selectedFile[0].getParentFile());
				jFileChooser.setSelectedFiles(selectedFile);
			}
		}
		
		LandFrame landFrame = appMediator.getLandFrame();
	    int returnVal = jFileChooser.showOpenDialog(landFrame);
	    if(returnVal != JFileChooser.APPROVE_OPTION) {
	    	return false;
	    }
	    
	    File selectedFile = jFileChooser.getSelectedFile();
	    if(selectedFile == null) {
	    	return false;
		}
	    
	    // When the shapefile read is limited to a rectangle, readProcess3 centres that rectangle
	    // on the active panel's reference point, so the dialog refuses to continue without one.
	    if(shpReadPanel != null) {
		    if(shpReadPanel.isInsideRect()) {
				if(!shpReadPanel.checkValid()) {
					return false;
				}
				int curPanelIndex = appMediator.getPanelIndex(-1);		// 現在アクティブなパネル
				Point3d refPos = appMediator.getReferencePoint(curPanelIndex);
				if(refPos == null) {
					appMediator.showWarningDialog(menuName, "矩形範囲の中心となる参照点が設定されていません");
					return false;
				}
		    }
	    }
	    
		// Panel settings are saved only after the dialog is approved; panels that were never
		// created are skipped.
		if(tinReadPanel != null) {
			tinReadPanel.updateIni(false, null);
		}
		
		if(wrlReadPanel != null) {
			wrlReadPanel.updateIni(false, null);
		}
		
		if(tinDxfReadPanel != null) {
			tinDxfReadPanel.updateIni(false, null);
		}
		
		if(shpReadPanel != null) {
			shpReadPanel.updateIni(false, null);
		}
		
		appMediator.setDirectory(selectedFile, 1, null);

	    return true;
	}
	
	
	/**
	 * Ignores its check infos and selection box and always returns true; all the work happens in
	 * process02.
	 */
	public boolean process00(CheckInfo checkInfo, CheckInfo checkSubInfo, Rect3d selBox) {
		
		process01(checkInfo, checkSubInfo, selBox);
		return true;
	}
	
	private void process01(CheckInfo checkInfo, CheckInfo checkSubInfo, Rect3d selBox) {
		
		process02();
	}
	
	private void process02() {
		
		// Resetting here makes the final triangle total cover only the files read in this run.
		count_triangle = 0;
		LandReport landReport = appMediator.getLandReport();
    	appMediator.popReportPanel();
    	
		File[] selectedFiles = jFileChooser.getSelectedFiles();
		
		// allFiles stays 1 only when every selection is a regular file; only then does each file
		// get an "i/n" monitor label. With three plain files, the second shows " 2/3"; if any
		// directory is selected, the labels stay empty.
		int allFiles = 1;
		for(int i = 0; i < selectedFiles.length; i++) {
			if(selectedFiles[i].isFile() == false) {
				allFiles = 0;
				break;
			}
		}
				
		String monitorLabel = "";
		int readCount = 0;
		
// 選択された複数のファイルが選択されている場合も１個だけ場合も同じ考え方にする
		for(int i = 0; i < selectedFiles.length; i++) {
			if(selectedFiles[i].isDirectory()) {
				readCount += process03(selectedFiles[i], true);
			} else if(selectedFiles[i].isFile()) {
				if(allFiles != 0) {
					monitorLabel = (selectedFiles.length > 1) ? " " + (i + 1) + "/" + selectedFiles.length : "";
				}
				
				// Every file goes to panel index 0 with sheet texturing off unless a panel turns
				// it on, and with a tree node added; a true result counts it as read.
				if(readProcess3(0, selectedFiles[i], monitorLabel, menuType, 
				  menuName, tinDxfReadPanel, wrlReadPanel, shpReadPanel, tinReadPanel, tinReadDmPanel, tinReadObjPanel, false, null, true, true, appMediator.getLandFrame(), appMediator)) {
					readCount++;
				}
			}
			if(isCanceled) {
				break;
			}
		}
		
		if(readCount > 0) {
			landReport.report(Reportable.REPORT, "リードしたTINのファイル数 = " + Fmt.insertComma(readCount));
		}
		
		landReport.report(Reportable.REPORT, "リードしたTINの三角形の総数 = " + Fmt.insertComma(count_triangle));
		
		// Counts the TINMediators in list 0 that carry source type 2, the code readProcess4 gives
		// to file-read TINs. If 5 are present but this run read 2, the total of 5 is also
		// reported.
		ArrayList tinMediatorList = appMediator.getTinMediatorList(0);
		int n1 = tinMediatorList.size();
		int countRead = 0;
		for(int i = 0; i < n1; i++) {
			if(((TINMediator)tinMediatorList.get(i)).getSourceType() == 2) {
				countRead++;
			}
		}
		if(countRead > readCount) {
			landReport.report(Reportable.REPORT, "リードしているTINのファイルの総数 = " + Fmt.insertComma(countRead));
		}
	}
	
	/**
	 * Returns how many files below dir were read successfully, recursing into subdirectories and
	 * trying only files with the extension of the current menu type.
	 */
	private int process03(File dir, boolean readNode) {
		
		// listFiles returns null when dir cannot be listed; that counts as zero files.
		File[] child = dir.listFiles();
    	if(child == null) {
    		return 0;
    	}
    	
    	int n1 = child.length;
    	if(n1 == 0) {
    		return 0;
    	}
    	
    	String extention;
    	switch(menuType) {
			case MENU_TYPE_TXT: extention = "txt"; break;
			case MENU_TYPE_DXF: extention = "dxf"; break;
			case MENU_TYPE_WRL: extention = "wrl"; break;
			case MENU_TYPE_OBJ: extention = "obj"; break;
			case MENU_TYPE_DM: extention = "dm"; break;
			case MENU_TYPE_SHP: extention = "shp"; break;
			default:
				ErrorLog.println("TINReadAction::process03 menuType=" + menuType);
				return 0;
    	}
    	int readCount = 0;
		for(int i = 0; i < n1; i++) {
    		
			if(child[i].isDirectory()) {
				readCount += process03(child[i], readNode);
			} else if(child[i].isFile()) {
	    		// Files with other extensions are skipped, and files read from directories get no
	    		// "i/n" monitor label.
	    		if(Util.isSameExtension(child[i], extention)) {
					if(readProcess3(0, child[i], "", 
					  menuType, menuName, tinDxfReadPanel, wrlReadPanel, shpReadPanel, tinReadPanel, tinReadDmPanel, tinReadObjPanel, false, null, true, readNode, appMediator.getLandFrame(), appMediator)) {
						readCount++;
	    			}
	    		}
			}
    		if(isCanceled) {
    			break;
    		}
    	}
    	
		return readCount;
	}

	// textureSheet が true の場合、シートによるテクスチャを追加する
	
	public static boolean readProcess3(int panelIndex, File fileRead, String monitorLabel, int menuType, 
	  String menuName, TINDxfReadPanel tinDxfReadPanel, WRLReadPanel wrlReadPanel, SHPReadPanel shpReadPanel, 
	  TINReadPanel tinReadPanel, TINReadDmPanel tinReadDmPanel, TINReadObjPanel tinReadObjPanel, boolean textureSheet, Color colSceneStock, boolean updateTreePanel, boolean addNode, Component component, AppMediator appMediator) {
		
		// readProcess3 parses one file with the reader chosen by menuType and returns false when
		// the reader reports failure, finds no triangles, throws a format error or runs out of
		// memory. Afterwards it lets the given panels override the display options and hands
		// everything to readProcess4. It returns true even when readProcess4 stops early for lack
		// of data.
		LandReport landReport = appMediator.getLandReport();
		
    	Object[] triPointArray = null;
    	TINTxtReader tinTxtReader0 = null;
    	TINDxfReader tinDxfReader0 = null;
    	TINWrlReader2 tinWrlReader0 = null;
    	TINObjReader tinObjReader = null;	// obsolute
    	OBJReader objReader = null;
    	
    	boolean useTexture = true;
    	boolean textureHigh = true;
    	boolean relativeEleivation;
    	
    	// Default vertical offset in metres, used when no panel supplies one.
    	double offsetMeter = -0.1;
    	boolean reportDetail = true;
    	boolean showTin = true;
   		
    	try {
	    	switch(menuType) {
	    	case MENU_TYPE_TXT:	// .txt
	    		tinTxtReader0 = new TINTxtReader();
	    		
	    		// A progress monitor is shown only when a parent component is given; a null
	    		// component reads silently.
	    		if(component != null) {
	    			Monitor monitor = new Monitor(tinTxtReader0, fileRead.getName() + monitorLabel);
	    			monitor.spawn(component);
	    		}

	    		if(tinTxtReader0.readTxtFile(fileRead.getAbsolutePath(), true, landReport) == false) {
	    			// エラーが起きていると思われるので戻る場合
	    			return false;
	    		}
	    		
	    		if(tinTxtReader0.getCount() <= 0) {
	    			landReport.report(Reportable.WARNING, "三角ポリゴンがありません");
	    			return false;
	    		}

	    		if(tinReadPanel != null) {
	    			textureHigh = tinReadPanel.isTextureHigh();
	    		}
	    		// If both the text and DM panels are given, the DM panel's texture setting is
	    		// applied last and wins.
	    		if(tinReadDmPanel != null) {
	    			textureHigh = tinReadDmPanel.isTextureHigh();
	    		}
	    		// For one million or more triangles the report is scrolled to its last row.
	    		if(tinTxtReader0.getCount() >= 1000000) {
	    			appMediator.showReportLastRow();
	    		}
	    		
	    		break;
	    	case MENU_TYPE_DXF:	// .dxf
	    		tinDxfReader0 = new TINDxfReader();
	    			
    			if(component != null) {
    				Monitor monitor = new Monitor(tinDxfReader0, fileRead.getName() + monitorLabel);
    				monitor.spawn(component);
    			}
    			
    			// Polylines are read from the DXF only when the panel asks for them; without a
    			// panel they are not.
    			boolean readLine = false;
    			if(tinDxfReadPanel != null) {
    				readLine = tinDxfReadPanel.isIncludePolyline();
    			}
	    		if(tinDxfReader0.readDxfFile(fileRead.getAbsolutePath(), readLine, landReport) == false){
	    			return false;
	    		}

	    		if(tinDxfReader0.getCount() <= 0) {
	    			landReport.report(Reportable.WARNING, "三角ポリゴンがありません");
	    			return false;
	    		}
	    		
	    		break;
	    	case MENU_TYPE_WRL:	// .wrl
	    		// The coordinate mode defaults to 2; rotate gives 0 and is checked before reverse,
	    		// which gives 1. The clockwise flag is taken unchanged from the panel's
	    		// counter-clockwise setting.
	    		int coordSwap = 2;
	    		boolean clockwise = true;
	    		if(wrlReadPanel != null) {
	    			if(wrlReadPanel.isCoordRotate()) {
	    				coordSwap = 0;
	    			} else if(wrlReadPanel.isCoordReverse()) {
	    				coordSwap = 1;
	    			}
	    			clockwise = wrlReadPanel.isRotationCounterClockwize();
	    		}
	    		tinWrlReader0 = new TINWrlReader2();
	    		
	    		if(component != null) {
	    			Monitor monitor = new Monitor(tinWrlReader0, fileRead.getName() + monitorLabel);
	    			monitor.spawn(component);
	    		}

	    		if(tinWrlReader0.readWrlFile(fileRead.getAbsolutePath(), coordSwap, clockwise, landReport) == false) {
	    			return false;
	    		}
	    		
	    		// With a panel, texture use follows its show-texture option; without a panel,
	    		// texture use stays on.
	    		if(wrlReadPanel != null && wrlReadPanel.isShowTexture()) {
	    			useTexture = true;
	    			textureHigh = wrlReadPanel.isTextureHigh();
	    		} else if(wrlReadPanel != null) {
	    			useTexture = false;
	    		}
	    		
	    		if(tinWrlReader0.getCount() <= 0) {
	    			landReport.report(Reportable.WARNING, "三角ポリゴンがありません");
	    			return false;
	    		}
	    		break;
	    	case MENU_TYPE_OBJ:	// .obj
        		objReader = new OBJReader();
        		if(component != null) {
        			Monitor monitor = new Monitor(objReader, fileRead.getName() + monitorLabel);
        			monitor.spawn(component);
        		}
        		if(objReader.readObjFile(fileRead.getAbsolutePath(), landReport) == false) {
        			return false;
        		}
        		
        		if(objReader.getCount() <= 0) {
        			landReport.report(Reportable.WARNING, "三角ポリゴンがありません");
        			return false;
        		}
        		break;
	       	case MENU_TYPE_DM:	// .dm
	       		DMReader dmReader = new DMReader();

	    		if(component != null) {
	    			Monitor monitor = new Monitor(dmReader, fileRead.getName() + monitorLabel);
	    			monitor.spawn(component);
	    		}

	    		// The symbol lists for 500, 1000 and 2500 are passed straight to the DM reader.
	    		ArrayList[][] p500Arrays = appMediator.getSymbolList(500);
	    		ArrayList[][] p1000Arrays = appMediator.getSymbolList(1000);
	    		ArrayList[][] p2500Arrays = appMediator.getSymbolList(2500);
	    		relativeEleivation = true;

				triPointArray = dmReader.readDmFile0(fileRead.getAbsolutePath(), fileRead.getName(), true, p500Arrays, p1000Arrays, p2500Arrays, null, landReport, false, relativeEleivation, component).getTriPointObject();
				if(triPointArray == null || triPointArray.length == 0) {
		    		appMediator.showWarningDialog(menuName, "ファイル[" + fileRead.getAbsolutePath() + "]には不整三角網が含まれていません");
		    		return false;
				}

				// Each triangle's orientation is judged by the sign of its 2D area, and zero-area
				// triangles count for neither side. With 10 triangles, 7 negative and 3 positive,
				// every triangle is reversed and the report says the input was clockwise from
				// above.
				int n = triPointArray.length;
				int clockwiseUp = 0;
				int clockwizDown = 0;
				double area;
				for(int i = 0; i < n; i++) {
					area = ((TriPoint)triPointArray[i]).getArea2D();
					if(area > 0) {
						clockwiseUp++;
					} else if(area < 0) {
						clockwizDown++;
					}
				}
				if(clockwizDown > clockwiseUp) {
					for(int i = 0; i < n; i++) {
						((TriPoint)triPointArray[i]).reverse();
					}
					landReport.report(Reportable.REPORT, "三角ポリゴンの点列は、上空から見て時計回りです");
				} else {
					landReport.report(Reportable.REPORT, "三角ポリゴンの点列は、上空から見て反時計回りです");
				}
				break;
	       	case MENU_TYPE_SHP: // .shp
	       		Rect2d selRect = null;
	       		if(shpReadPanel != null) {
	       			if(shpReadPanel.isInsideRect()) {
	       				int curPanelIndex = appMediator.getPanelIndex(-1);
	       				Point3d center = appMediator.getReferencePoint(curPanelIndex);
	       				// The rectangle is a square of the panel's size centred on the reference
	       				// point. A centre of (1000, 2000) with size 500 gives x 750 to 1250 and y
	       				// 1750 to 2250.
	       				double halfLength = shpReadPanel.getRectSize() / 2.0;
	       				double minX = center.x - halfLength;
	       				double maxX = center.x + halfLength;
	       				double minY = center.y - halfLength;
	       				double maxY = center.y + halfLength;
	       				selRect = new Rect2d(minX, minY, maxX, maxY);
	       			}
	       		}
	       		// No layer filter is applied, so every layer is read.
	       		String[] layerNameFilter = null;
	       		SHPReader shpReader = new SHPReader();
	       		boolean printReport = shpReadPanel != null ? shpReadPanel.isReportDetail() : false;

	       		SHPData shpData = shpReader.readShpFile(fileRead.getAbsolutePath(), fileRead.getName(), layerNameFilter, selRect, landReport, printReport, appMediator.getLandFrame());
	       		if(shpData == null) {
	       			return false;
	       		}
				triPointArray = shpData.getTriangleArray();
				if(triPointArray == null || triPointArray.length == 0) {
		    		appMediator.showWarningDialog(menuName, "ファイル[" + fileRead.getAbsolutePath() + "]には３次元の三角ポリゴンはふくまれていません");
		    		return false;
				}
				break;
	    	default:	// debug
	    		ErrorLog.println("TINReadAction::readProcess3 menuType=" + menuType);
	    		return false;
	    	}
      	} catch(DMFormatException excp) {
      		excp.printStackTrace();
      		return false;
      	} catch(IncorrectFormatException excp) {
      		excp.printStackTrace();
      		return false;
      	} catch(ParsingErrorException excp) {
      		excp.printStackTrace();
      		return false;
      	} catch(OutOfMemoryError excp) {
			// Out of memory drops this file, asks for garbage collection and warns in both the
			// report and a dialog.
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");

			return false;
		}
    	
		// When several panels are given, the later ones overwrite the earlier ones, so the DM
		// panel's offset wins last. The text and DM panels also replace the textureSheet argument.
		if(tinDxfReadPanel != null) {
			offsetMeter = tinDxfReadPanel.getOffsetMeter();
		}
		if(wrlReadPanel != null) {
			offsetMeter = wrlReadPanel.getOffsetMeter();
		}
		if(tinReadObjPanel != null) {
			offsetMeter = tinReadObjPanel.getOffsetMeter();
		}
		if(tinReadPanel != null) {
			showTin = tinReadPanel.isShowTin();
			textureSheet = tinReadPanel.isTextureSheet();
			offsetMeter = tinReadPanel.getOffsetMeter();
			reportDetail = tinReadPanel.isReportDetail();
		}
		if(tinReadDmPanel != null) {
			showTin = tinReadDmPanel.isShowTin();
			textureSheet = tinReadDmPanel.isTextureSheet();
			offsetMeter = tinReadDmPanel.getOffsetMeter();
		}
    	
    	readProcess4(panelIndex, fileRead, tinTxtReader0, tinDxfReader0, tinWrlReader0, tinObjReader, objReader, triPointArray, useTexture, textureHigh, showTin, offsetMeter, reportDetail, textureSheet, colSceneStock, updateTreePanel, addNode, appMediator);
    	
    	return true;
	}

	/**
	 * Bounds come from the first non-null reader in the order text, DXF, VRML, the two OBJ
	 * readers, and otherwise from the raw triangles; with nothing to read it logs and returns. The
	 * method then loads any texture, fills a TINScene with triangles grouped by class, adds it to
	 * the trunk scene, builds the tile index and TINMediator, and optionally adds a tree node.
	 */
	public static void readProcess4(int plIndex, File fileRead, TINTxtReader tinTxtReader0, TINDxfReader tinDxfReader0, TINWrlReader2 tinWrlReader0, TINObjReader objReader0, OBJReader objReader, Object[] triPointArray, boolean useTeture, boolean textureHigh, boolean inviteTin, double offsetMeter, boolean reportDetail,
	 boolean textureSheet, Color colBackStock, boolean updateTreePanel, boolean addNode, AppMediator appMediator) {
		
		// 地図範囲を覚えさせる
    	Rect3d rect3d = null;
    	
       	LandReport landReport = appMediator.getLandReport();
    	TrunkScene trunkScene = appMediator.getTrunkScene();		// ３次元空間(scene)の幹
       	
		Texture2D[] texture2D = null;
		PartTextures textureArray = null;
    	
    	if(tinTxtReader0 != null) {
    		rect3d = tinTxtReader0.getBoundingBox();
    	} else if(tinDxfReader0 != null) {
    		rect3d = tinDxfReader0.getBoundingBox();
    	} else if(tinWrlReader0 != null) {
    		rect3d = tinWrlReader0.getBoundingBox();
			// The VRML texture file is looked up next to the input file. With high quality it is
			// loaded as PartTextures over the sheet rectangle, clipped to the TIN's bounds;
			// otherwise it is loaded as one texture. Load failure only warns, and the TIN is still
			// shown untextured.
			if(useTeture) {
				String textureName = tinWrlReader0.getTextureName();
				Rect2d sheetRect = tinWrlReader0.getSheetRect();
				if(textureName != null && sheetRect != null) {
	        		String fileTexStr = fileRead.getParent() + File.separator + textureName;
	        		File fileTex = new File(fileTexStr);
	        		if(fileTex.exists() && fileTex.isFile()) {
	        			try {
	        				if(textureHigh) {
	        					textureArray = new PartTextures(sheetRect);
	        					texture2D = textureArray.loadTexture(fileTex, textureHigh, new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY), appMediator.getLandFrame());
	        				} else {
	        					texture2D = new Texture2D[1];
	        					texture2D[0] = NodeUtil.loadTexture(fileTex, appMediator.getLandFrame());
	        				}
	        			} catch(IllegalArgumentException excp0) {		// 読み込めなかった場合
	        				landReport.report(Reportable.WARNING, "テクスチャイメージファイル" + fileTexStr + "を読み込むことができませんでした");
	        				textureArray = null;
	        				texture2D = null;
	        			}
	        		} else {
	        			landReport.report(Reportable.WARNING, "テクスチャ " + fileTex + " がありません");
	        		}
				}
			}
    	} else if(objReader0 != null) {
    		rect3d = objReader0.getBoundingBox();
    	} else if(objReader != null) {
    		rect3d = objReader.getBoundingBox();
    	} else if(triPointArray != null && triPointArray.length > 0) {
    		rect3d = new Rect3d();
    		int n = triPointArray.length;
    		// Each triangle's three corners are added to the box, so it covers every vertex,
    		// including z.
    		for(int i = 0; i < n; i++) {
    			TriPoint triPoint = (TriPoint)triPointArray[i];
				Point3d ptA = triPoint.apex0;
				Point3d ptB = triPoint.apex1;
				Point3d ptC = triPoint.apex2;
    			rect3d.expand(ptA.x, ptA.y, ptA.z, true);
    			rect3d.expand(ptB.x, ptB.y, ptB.z, true);
    			rect3d.expand(ptC.x, ptC.y, ptC.z, true);
    		}
    	} else {
    		ErrorLog.println("TINReadAction::readProcess3 no data");
    		return;
    	}

    	// The map rectangle is registered before the scene is built, including for files that
    	// later add no triangles.
    	trunkScene.addMapRectangle(rect3d, false);

    	Vector3d offset = appMediator.getOffsetVector();

    	// Cleared here so a sheet rectangle left by an earlier file is not applied to this one.
    	rect2dSheetWork = null;
    	if(textureSheet && texture2D == null) {
    		PartTextures[] partTexturesArray = new PartTextures[1];
    		// A sheet texture is tried only when none was loaded from the VRML file. processSheet
    		// receives a clone of the bounds and returns its PartTextures through the one-element
    		// array.
    		texture2D = processSheet(fileRead, (Rect3d)rect3d.clone(), textureHigh, partTexturesArray, appMediator);
    		if(texture2D != null) {
    			textureArray = partTexturesArray[0];
    		}
    	}
    	TINScene tinScene = new TINScene(colBackStock, texture2D, updateTreePanel, true);
    	tinScene.setPickable(true);
    	
    	// Triangles are grouped into 36 slope classes by default, or into 4 elevation classes for
    	// option key 43.
    	boolean slopeElevation = true;
		switch(AppOpt.getOptKeyType()) {
		    case 43: slopeElevation = false; break;
		    default: break;
		}
		
		tinScene.setElevOffset(offsetMeter);
		
		// For option key 8 the elevation offset is forced to zero, overriding any panel value.
		switch(AppOpt.getOptKeyType()) {
			case 8: tinScene.setElevOffset(0); break;
			default: break;
		}

    	int n1, n3;
    	// When the TIN is not to be shown, no triangles go into the scene, but the tile index and
    	// mediator are still created below.
    	if(inviteTin) {
    		
    		// 傾斜区分ごと、または標高区分ごとに三角形を登録
    		if(slopeElevation) {
    			n1 = 36;
    		} else {
    			n1 = 4;
    		}
    		
    		for(int i = 0; i < n1; i++) {
    			ArrayList tempPoints = null;
    			if(tinTxtReader0 != null) {
    				if(slopeElevation) {
	    				tempPoints = tinTxtReader0.getTriPointList(i);
	    				// Sheet texture coordinates are written only in slope mode and only when
	    				// processSheet set a sheet rectangle.
	    				if(textureSheet && texture2D != null && rect2dSheetWork != null) {
	    					setTextureCoordinate(tempPoints, rect2dSheetWork);
	    				}
    				} else {
	    				tempPoints = tinTxtReader0.getTriPointListElev(i);
    				}
	    		} else if(!slopeElevation && (tinDxfReader0 != null || tinWrlReader0 != null || objReader0 != null || objReader != null)) {
	    			tempPoints = null;
	    		} else if(tinDxfReader0 != null) {
	    			tempPoints = tinDxfReader0.getTriPointList(i);
	    		} else if(tinWrlReader0 != null) {
	    			tempPoints = tinWrlReader0.getTriPointList(i);
	    		} else if(objReader0 != null) {
	    			tempPoints = objReader0.getTriPointList(i);
	    		} else if(objReader != null) {
	    			tempPoints = objReader.getTriPointList(i);
	    		} else {
		    		// The raw array is scanned once per class, so work grows with triangles times
		    		// classes; 1,000 triangles over 36 slope classes means 36,000 class checks.
		    		if(triPointArray != null && triPointArray.length > 0) {
		    			int len = triPointArray.length;
		    			tempPoints = new ArrayList(len);
		    			for(int j = 0; j < len; j++) {
		    				TriPoint triPoint = (TriPoint)triPointArray[j];
		    				int type = slopeElevation ? triPoint.getTypeSlope() : triPoint.getTypeElev();
		    				if(type == i) {
		    					tempPoints.add(triPoint);
		    				}
		    			}
		    			if(slopeElevation && textureSheet && texture2D != null && rect2dSheetWork != null) {
							setTextureCoordinate(tempPoints, rect2dSheetWork);
						}
		    		} else {
		    			tempPoints = null;
		    		}
	    		}
	    		if(tempPoints == null || tempPoints.size() == 0) {
	    			continue;
	    		}
	
	    		// With PartTextures the triangles' texture coordinates are shifted onto the loaded
	    		// parts first; otherwise they are added directly with 0.
	    		if(textureArray != null) {
					tinScene.addTriPoint(textureArray.shiftTexCoord(tempPoints, null), i, offset);
				} else {
					tinScene.addTriPoint(tempPoints, i, 0, offset);
				}
    		}
    	}
    	tinScene.setVisible(true);
    	
    	// The group is compiled before it is attached to the trunk scene.
    	tinScene.getSceneGroup().compile();
    	trunkScene.addTinGroup(tinScene.getSceneGroup());
    	
    	TriPointTile tileRoot;
    	if(tinTxtReader0 != null) {
    		tileRoot = tinTxtReader0.createTriPointTile();
    		if(reportDetail) {
    			if(tinTxtReader0.isClockwize()) {
    				landReport.report(Reportable.REPORT, "三角ポリゴンの点列は、上空から見て時計回りです");
    			} else {
    				landReport.report(Reportable.REPORT, "三角ポリゴンの点列は、上空から見て反時計回りです");
    			}
    		}
    	} else if(tinDxfReader0 != null) {
    		tileRoot = tinDxfReader0.createTriPointTile();
    	} else if(tinWrlReader0 != null) {
    		tileRoot = tinWrlReader0.createTriPointTile();
    	} else if(objReader0 != null) {
    		tileRoot = objReader0.createTriPointTile();
    	} else if(objReader != null) {
    		tileRoot = objReader.createTriPointTile();
    	} else {
    		// A tile index over the 2D bounds is built from the raw array, holding
    		// POLYGON_PER_TILE triangles per tile.
    		if(triPointArray != null && triPointArray.length > 0) {
    			Rect2d rectRead = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
    			n3 = triPointArray.length;
    			tileRoot = new TriPointTile(rectRead, n3, POLYGON_PER_TILE);
    			for(int i = 0; i < n3; i++) {
    				TriPoint triPoint = (TriPoint)triPointArray[i];
    				tileRoot.addTriPoint(triPoint);
    			}
    		} else {
    			tileRoot = null;
    		}
    	}
    	
    	// Without a tile index no mediator is created and the triangle count is not increased.
    	if(tileRoot == null) {
    		return;
    	}
    	
    	tileRoot.setReadFromFile();
    	
		// This switch has only a default branch, so the detailed TIN report depends on
		// reportDetail alone.
		switch(AppOpt.getOptKeyType()) {
			default:
		    	if(reportDetail) {
		    		TriPointUtil.reportAboutCreateTin(tileRoot, landReport);
		    	}
		    	break;
		}
    	
    	// 三角数のカウント	リードした三角ポリゴン数のみをカウント
    	count_triangle += tileRoot.size();
    	
		int slopeVertical;
		// The offset code derived from the scene's elevation offset is passed on when the tree
		// node is built.
		slopeVertical = TINMediator.getOffsetCode(tinScene.getElevOffset());
    	// Source type 2 marks the TIN as read from a file, and process02 counts TINs by that
    	// value.
    	TINMediator tinMediator = new TINMediator(tileRoot, tinScene, 2, fileRead.getName(), fileRead, appMediator);	
		appMediator.addTinMediator(plIndex, tinMediator);
    	
    	if(addNode) {
    		DataManager dataManager = appMediator.getDataManager();
			dataManager.addTinNode(plIndex, tinMediator.createOperatoinTree(plIndex, dataManager.getDefaultTreeModel(), slopeVertical, false, true));
		}
		
		// When no map data exists yet, the reference coordinate is moved to the scene centre.
		if(!DataProcess.hasMapData(appMediator)) {
			appMediator.updateRefCoord(trunkScene.getCenter(), 0, 0);
		}
    }
	
	/**
	 * processSheet looks for an orthophoto for the TIN, first by a sheet name in the file name and
	 * then by a general search. If a world file can be derived, it loads PartTextures over the
	 * photo's world rectangle; otherwise it loads the photo as one texture placed on the sheet
	 * rectangle. It returns null when no photo or placement is found, and otherwise sets
	 * rect2dSheetWork.
	 */
	private static Texture2D[] processSheet(File fileRead, Rect3d bBox, boolean textureHigh, PartTextures[] textureArray, AppMediator appMediator) {
		
    	LandReport landReport = appMediator.getLandReport();
    	LandFrame landFrame = appMediator.getLandFrame();

    	textureArray[0] = null;

    	File photoOrtho = null;
    	
    	String bodyName2 = StringUtil.getBodyName(fileRead.getName());
    	
        // ファイル名のシート名をもとに対応する画像を探索
        int mapLevel = 0;
        String sheetName = null;
    	// getMapLevel and getSheetName are read only after hasSheetName has accepted the file's
    	// base name, which they depend on.
    	if(SheetUtil.hasSheetName(bodyName2)) {
    		mapLevel = SheetUtil.getMapLevel();
    		sheetName = SheetUtil.getSheetName();
        	File[] fList = fileRead.getParentFile().listFiles();
        	int n2 = fList.length;
        	String fName;
        	for(int i = 0; i < n2; i++) {
        		fName = fList[i].getName();
        		// The first tif, tiff or jpg file in the same directory whose name contains the
        		// sheet name is used.
        		if((StringUtil.isSameExtension(fName, "tif") || StringUtil.isSameExtension(fName, "tiff") || StringUtil.isSameExtension(fName, "jpg"))
        		  && sheetName != null && fName.indexOf(sheetName) >= 0) {
        			photoOrtho = fList[i];
        			break;
        		}
        	}
    	}
    	
		// This fallback also covers base names that contain no sheet name.
		if(photoOrtho == null) {	// シート名によるファイルの探索に失敗した場合
	    	photoOrtho = ImageFileUtil.searchOrthoForTexture(fileRead, landReport);
		}

    	if(photoOrtho == null) {
    		return null;
    	}
    	
        	// ワールドファイルの作成
        	Dimension dim = TIFUtil.getImageSize(photoOrtho);
        	landReport.reportOpen(photoOrtho, "幅=" + dim.getWidth() + " 高さ=" + dim.getHeight() + " ・・・テクスチャ作成・・・");
        	appMediator.showReportLastRow();
        	TFWData tfwData = TFWDataUtil.createTfwDataFromTif(photoOrtho, landReport);
        	// With world data, the texture is split over the photo's world rectangle and loaded
        	// for the TIN's 2D bounds. The photo's rectangle becomes rect2dSheetWork, and
        	// readProcess4 computes texture coordinates from it.
        	if(tfwData != null) {
        		Rect2d rectOrtho = tfwData.getWorldRectangle(photoOrtho);
        		Rect2d rectTIN = new Rect2d(bBox.minX, bBox.minY, bBox.maxX, bBox.maxY);
        		textureArray[0] = new PartTextures((Rect2d)rectOrtho.clone());	// これを return する textureArray[0] が設定されていない場合、テクスチャが貼られない
        		Texture2D[] texture2D = textureArray[0].loadTexture(photoOrtho, textureHigh, rectTIN, landFrame);
        		rect2dSheetWork = (Rect2d)rectOrtho.clone();	// 最後に作成したテクスチャモジュールに関する座標
        		return texture2D;
        	} 
        
        // テクスチャファイル
    	Texture2D texture2D = NodeUtil.loadTexture(photoOrtho, appMediator.getLandFrame());
    	if(texture2D == null) {
    		Chk.wrt("TINReadAction::processSheet null texture2D0");
    		return null;
    	}
    	
    	if(sheetName != null) {
	        rect2dSheetWork = SheetUtil.getSheetRect(sheetName, mapLevel);
    	} else {
	        rect2dSheetWork = null;	// ワールドデータもシート名もない
    	}

    	// Without a sheet rectangle the texture cannot be placed, so it is discarded and no
    	// texture is used.
    	if(rect2dSheetWork == null) {
    		Chk.wrt("TINReadAction::processSheet null rect2dWork");
			return null;
    	}

    	Texture2D[] texture1 = new Texture2D[1];
    	texture1[0] = texture2D;
    	return texture1;
	}
	
	/**
	 * Computes each triangle's texture coordinates from its position inside rect2d; an empty list
	 * is left unchanged.
	 */
	private static void setTextureCoordinate(ArrayList tempPoints, Rect2d rect2d) {
		if(tempPoints.isEmpty()) {
			return;
		}
		Object[] triPointArrays = tempPoints.toArray();
		int n2 = triPointArrays.length;
		for(int i = 0; i < n2; i++) {
			((TriPoint)triPointArrays[i]).setTextureCoord(rect2d);
		}
	}
	
    //　ファイルフィルタ
	class TxtFileFilter extends FileFilter {
		
		/**
		 * The constant named dmExtension holds "txt", and accept compares against it.
		 */
		static final String dmExtension = "txt";

		public boolean accept(File f) {

			if(f.isDirectory()) {
				return true;
			} else {
				String filename = f.getName();
				int pos = filename.lastIndexOf('.');
				// Names with no dot, a leading dot only or a trailing dot are rejected, so ".txt"
				// and "a." fail. "A.TXT" passes because the extension is lowercased.
				if(pos <= 0 || pos >= filename.length() - 1) {
					return false;
				} else {
					String extension = filename.substring(pos + 1).toLowerCase();
					if(dmExtension.equals(extension)) {
						return true;
					} else {
						return false;
					}
				}
			}
		}

		public String getDescription() {

			return "TIN (*.txt)";		} 
	}
}
