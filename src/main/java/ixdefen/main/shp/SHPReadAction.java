/*
 * Reads shapefiles picked in a file chooser, either single files or whole folder trees, and adds
 * each one to the application's views, data tree and mediator lists. processDialog builds the
 * chooser and its options panel on first use, stores the chosen directory and, for the range
 * menus, a square around the reference point. process00 then reads the selection through
 * readSelectedFiles, readFolder, readFileEntry and readFile. Each read sets edit permission, may
 * convert latitude and longitude to plane coordinates, runs optional checks and hands the data to
 * the static process5, which builds the scene, TIN, mediator, tree node, annotations and labels.
 * The fields insideRect, isCanceled and toXyOrBl carry state between these steps, and
 * processDialog or processDialogForBatch must run before process00 because they create
 * jFileChooser and shpReadPanel.
 */
package ixdefen.main.shp;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;

import ixdefen.file.shp.SHPColor;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPFileFilter;
import ixdefen.file.shp.SHPIniUtil;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPReader;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.Color3fCompensate;
import ixdefen.j3d.loader.SHPLoader;
import ixdefen.j3d.loader.SHPScene;
import ixdefen.j3d.loader.TINScene;
import ixdefen.j3d.loader.TINSceneUtil;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataManager;
import ixdefen.main.DataProcess;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.TINMediator;
import ixdefen.main.common.CommonCheckAction;
import ixdefen.main.common.CommonDefList;
import ixdefen.swing.AccessoryPanelForTablet;
import ixdefen.swing.SwingUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Coordinate;
import ixdefen.util.DecimalLatitudeAndLongitude;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * Menu action whose behaviour is chosen by its menu name: the constructor turns the name into
 * menuType, and the other methods compare menuName again to pick range handling and directory
 * slots.
 */
public
class SHPReadAction extends WelraTroAction
{
	private static final long serialVersionUID = 1L;

	/**
	 * The four open names all map to MENU_TYPE_OPEN, so data read through them is always made
	 * editable in readFile and always recentres the reference coordinate in process5.
	 */
	public static final String MENU_NAME_OPEN_0
		= "開く シェープファイル";
	public static final String MENU_NAME_OPEN_1
		= "開く シェープファイル 1";
	public static final String MENU_NAME_OPEN_2
		= "開く シェープファイル 2";
	public static final String MENU_NAME_OPEN_3
		= "開く シェープファイル 3";
	
	public static final String MENU_NAME_DEFAULT_0
		= "参照 シェープファイル";
	public static final String MENU_NAME_DEFAULT_1
		= "参照 シェープファイル 1";
	public static final String MENU_NAME_DEFAULT_2
		= "参照 シェープファイル 2";
	public static final String MENU_NAME_DEFAULT_3
		= "参照 シェープファイル 3";

	/**
	 * Range names: each RECT name and the OPEN_RECT name with the same index share a menu type and
	 * a directory slot, and only these six names can set insideRect.
	 */
	public static final String MENU_NAME_RECT_0
		= "参照 シェープ(範囲指定)";
	public static final String MENU_NAME_RECT_1
		= "参照 シェープ(範囲指定) 1";
	public static final String MENU_NAME_RECT_2
		= "参照 シェープ(範囲指定) 2";
	
	public static final String MENU_NAME_OPEN_RECT_0
		= "開く シェープ(範囲指定)";
	public static final String MENU_NAME_OPEN_RECT_1
		= "開く シェープ(範囲指定) 1";
	public static final String MENU_NAME_OPEN_RECT_2
		= "開く シェープ(範囲指定) 2";


	/**
	 * Codes held in menuType and tested in the switches of readFile and process5; callers of
	 * process5 may also pass MENU_TYPE_NEW or MENU_TYPE_CONVERT.
	 */
	public static final int MENU_TYPE_NEW        = 0;
	public static final int MENU_TYPE_OPEN       = 1;
	public static final int MENU_TYPE_DEFAULT_0  = 2;
	public static final int MENU_TYPE_DEFAULT_1  = 3;
	public static final int MENU_TYPE_DEFAULT_2  = 4;
	public static final int MENU_TYPE_RECT_0     = 5;
	public static final int MENU_TYPE_RECT_1     = 6;
	public static final int MENU_TYPE_RECT_2     = 7;

	public static final int MENU_TYPE_CONVERT    = 8;

	/**
	 * Angle in degrees handed to listupAcuteAngle2D when the panel asks for the acute-angle
	 * listing.
	 */
	private static final double ACUTE_ANGLE_DEGREE_1 = 1.0;

	/**
	 * Set once by the constructor; a name it does not match leaves the int default 0, which equals
	 * MENU_TYPE_NEW.
	 */
	private int menuType;

	/**
	 * Created lazily by createFileChooser and reused afterwards; its current selection is what
	 * readSelectedFiles reads.
	 */
	private JFileChooser jFileChooser;

	/**
	 * Accessory panel of the chooser, whose options are read by nearly every step of a read.
	 */
	private SHPReadPanel shpReadPanel;

	private SHPReadDialog shpReadDialog;

	/**
	 * Set by processDialog for range menus, then read and cleared by processWithInsideRect.
	 */
	private Rect2d insideRect = null;
	/**
	 * Set when the reader reports a cancel; the loops in readSelectedFiles and readFolder stop on
	 * it.
	 */
	private boolean isCanceled = false;

	private boolean isDevelop = false;

	/**
	 * Three-state memory of the user's answer to the coordinate conversion dialog, reset to
	 * TO_XY_YET by processDialog.
	 */
	private static final int TO_XY_YET = 0;
	private static final int TO_XY_OK  = 1;
	private static final int TO_XY_CANCEL = 2;
	private int toXyOrBl = TO_XY_YET;

public
SHPReadAction(String menuName, AppMediator appMediator, boolean isDevelop)
{
	super(menuName, appMediator);
	// menuName is an inherited field; it is set here because every later branch in this class
	// compares it.
	this.menuName = menuName;
	this.isDevelop = isDevelop;

	// compareTo(...) == 0 is plain string equality, so only exact menu names match.
	if (menuName.compareTo(MENU_NAME_OPEN_0) == 0
	||  menuName.compareTo(MENU_NAME_OPEN_1) == 0
	||  menuName.compareTo(MENU_NAME_OPEN_2) == 0
	||  menuName.compareTo(MENU_NAME_OPEN_3) == 0
	) {
		menuType = MENU_TYPE_OPEN;
	}
	else if (menuName.compareTo(MENU_NAME_DEFAULT_0) == 0) {
		menuType = MENU_TYPE_DEFAULT_0;
	}
	else if (menuName.compareTo(MENU_NAME_DEFAULT_1) == 0) {
		menuType = MENU_TYPE_DEFAULT_1;
	}
	else if (menuName.compareTo(MENU_NAME_DEFAULT_2) == 0) {
		menuType = MENU_TYPE_DEFAULT_2;
	}
	else if (menuName.compareTo(MENU_NAME_RECT_0) == 0
	||       menuName.compareTo(MENU_NAME_OPEN_RECT_0) == 0
	) {
		menuType = MENU_TYPE_RECT_0;
	}
	else if (menuName.compareTo(MENU_NAME_RECT_1) == 0
	||		 menuName.compareTo(MENU_NAME_OPEN_RECT_1) == 0
	) {
		menuType = MENU_TYPE_RECT_1;
	}
	else if (menuName.compareTo(MENU_NAME_RECT_2) == 0
	||		 menuName.compareTo(MENU_NAME_OPEN_RECT_2) == 0
	) {
		menuType = MENU_TYPE_RECT_2;
	}
	else {
		// An unknown name is only logged; construction still succeeds.
		ErrorLog.println("SHPReadAction::SHPReadAction menuName=[" + menuName + "]");
	}
}
private void
processCheckLicense()
{
}
public boolean
processDialog()
{
	return processDialog(null);
}
/**
 * Resets per-run state, shows the chooser and returns true only when the user approves, a file is
 * selected, the panel validates and, for range menus, a reference point exists.
 */
public boolean
processDialog(DragAndDropInfo info)
{
	processCheckLicense();

	// Reset so a conversion answer or cancel from the previous read does not carry over to this
	// one.
	toXyOrBl = TO_XY_YET;
	isCanceled = false;

	landReport.report(Reportable.REPORT, menuName);
	landReport.report(Reportable.REPORT,
		"シェープファイルの.shpあるいはフォルダを選択してください");
	landReport.report(Reportable.REPORT,
		"フォルダの選択は、フォルダ階層の全ての.shpファイル選択となります");

	appMediator.popReportPanel();

	createFileChooser(null);

	shpReadPanel.initialize();
	// Dropped files are preselected, and the chooser opens on the folder of the first one.
	if (info != null) {
		File[] selectedFile = info.getSelectedFile();
		if (selectedFile != null && selectedFile.length > 0) {
			jFileChooser.setCurrentDirectory(selectedFile[0].getParentFile());
			jFileChooser.setSelectedFiles(selectedFile);
		}
	}

	LandFrame landFrame = appMediator.getLandFrame();
	if (jFileChooser.showOpenDialog(landFrame) != JFileChooser.APPROVE_OPTION) return false;


	File selectedFile = jFileChooser.getSelectedFile();
	if (selectedFile == null) return false;


	if (!shpReadPanel.checkValid()) return false;

	// Cleared first so that non-range menus, or range menus with the range option off, read whole
	// files.
	insideRect = null;
	if ((menuName.compareTo(MENU_NAME_RECT_0) == 0 ||
		 menuName.compareTo(MENU_NAME_RECT_1) == 0 ||
		 menuName.compareTo(MENU_NAME_RECT_2) == 0 ||
		 menuName.compareTo(MENU_NAME_OPEN_RECT_0) == 0 ||
		 menuName.compareTo(MENU_NAME_OPEN_RECT_1) == 0 ||
		 menuName.compareTo(MENU_NAME_OPEN_RECT_2) == 0) &&
		shpReadPanel.isInsideRect()
	) {
		// The reference point of the panel index the mediator returns is the centre of the square
		// range.
		int panelIndex = appMediator.getPanelIndex(-1);
		Point3d pointRef = appMediator.getReferencePoint(panelIndex);
		if (pointRef == null) {
			appMediator.showWarningDialog
				(menuName, "矩形範囲の中心となる参照点が設定されていません");
			return false;
		}
		// The panel size is the full side length, so halving gives the offset from the centre;
		// size 1000 around (500, 200) gives Rect2d(0, -300, 1000, 700).
		double rectSize = shpReadPanel.getRectSize();
		rectSize /= 2.0;
		insideRect = new Rect2d(pointRef.x - rectSize,
							  pointRef.y - rectSize,
							  pointRef.x + rectSize,
							  pointRef.y + rectSize);
	}

	// Stores the chosen directory under a slot number per menu; the same numbers appear in
	// createFileChooser's updateCurrentDirectory calls, so the two chains must be kept in step.
	if (menuName.compareTo(MENU_NAME_OPEN_0) == 0) {
		appMediator.setDirectory(selectedFile, 210, null);
	}
	else if (menuName.compareTo(MENU_NAME_OPEN_1) == 0) {
		appMediator.setDirectory(selectedFile, 211, null);
	}
	else if (menuName.compareTo(MENU_NAME_OPEN_2) == 0) {
		appMediator.setDirectory(selectedFile, 212, null);
	}
	else if (menuName.compareTo(MENU_NAME_OPEN_3) == 0) {
		appMediator.setDirectory(selectedFile, 213, null);
	}
	else if (menuName.compareTo(MENU_NAME_DEFAULT_0) == 0) {
		appMediator.setDirectory(selectedFile, 200, null);
	}
	else if (menuName.compareTo(MENU_NAME_DEFAULT_1) == 0) {
		appMediator.setDirectory(selectedFile, 201, null);
	}
	else if (menuName.compareTo(MENU_NAME_DEFAULT_2) == 0) {
		appMediator.setDirectory(selectedFile, 202, null);
	}
	else if (menuName.compareTo(MENU_NAME_DEFAULT_3) == 0) {
		appMediator.setDirectory(selectedFile, 203, null);
	}
	else if (menuName.compareTo(MENU_NAME_RECT_0) == 0 ||
			 menuName.compareTo(MENU_NAME_OPEN_RECT_0) == 0) {
		appMediator.setDirectory(selectedFile, 220, null);
	}
	else if (menuName.compareTo(MENU_NAME_RECT_1) == 0 ||
			 menuName.compareTo(MENU_NAME_OPEN_RECT_1) == 0) {
		appMediator.setDirectory(selectedFile, 221, null);
	}
	else if (menuName.compareTo(MENU_NAME_RECT_2) == 0 ||
			 menuName.compareTo(MENU_NAME_OPEN_RECT_2) == 0) {
		appMediator.setDirectory(selectedFile, 222, null);
	}

	shpReadPanel.updateIni(false, null);

	return true;
}
/**
 * Prepares the chooser and panel with a given start directory without showing any dialog, for
 * batch runs.
 */
public void
processDialogForBatch(File directory, Reportable reportable)
{
	processCheckLicense();

	createFileChooser(directory);
	shpReadPanel.initialize();
}
/**
 * Builds the chooser only on the first call; later calls return at once, so defaultDirectory only
 * takes effect the first time.
 */
private void
createFileChooser(File defaultDirectory)
{
	if (jFileChooser != null) return;

	String className = Util.getClassName();
	jFileChooser = new JFileChooser();
	jFileChooser.setDialogTitle(
		menuName + " --- " +
		"「開く バッチ処理(複数メニュー指定)」対応");
	// Multi-selection with files and directories lets the user pick folders, which
	// readSelectedFiles reads recursively.
	jFileChooser.setMultiSelectionEnabled(true);
	jFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
	jFileChooser.setFileFilter(new SHPFileFilter());

	if (menuName.compareTo(MENU_NAME_RECT_0) == 0 ||
		menuName.compareTo(MENU_NAME_RECT_1) == 0 ||
		menuName.compareTo(MENU_NAME_RECT_2) == 0 ||
		menuName.compareTo(MENU_NAME_OPEN_RECT_0) == 0 ||
		menuName.compareTo(MENU_NAME_OPEN_RECT_1) == 0 ||
		menuName.compareTo(MENU_NAME_OPEN_RECT_2) == 0
	) {
		// The panel variant number depends on whether this is a range menu and on the
		// application's option key type.
		switch (AppOpt.getOptKeyType()) {
		case 56 :
			shpReadPanel = new SHPReadPanel(menuName, 2,
				className, defaultDirectory, jFileChooser, landReport);
			break;
		default :
			shpReadPanel = new SHPReadPanel(menuName, 1,
				className, defaultDirectory, jFileChooser, landReport);
		}
	}
	else {
		switch (AppOpt.getOptKeyType()) {
		case 53 : case 54 : case 55 : case 57 : case 58 : case 61 : case 63 :
			shpReadPanel = new SHPReadPanel(menuName, 4,
				className, defaultDirectory, jFileChooser, landReport);
			break;
		case 56 :
			shpReadPanel = new SHPReadPanel(menuName, 5,
				className, defaultDirectory, jFileChooser, landReport);
			break;
		default :
			shpReadPanel = new SHPReadPanel(menuName, 0,
				className, defaultDirectory, jFileChooser, landReport);
		}
	}

	// On a tablet the panel is wrapped before being attached, otherwise it is attached directly.
	if (RunEnvironment.isTablet()) {
		jFileChooser.setAccessory(new AccessoryPanelForTablet(jFileChooser, shpReadPanel));
	}
	else {
		jFileChooser.setAccessory(shpReadPanel);
	}
	shpReadPanel.setJFrame(appMediator.getLandFrame());
	shpReadPanel.setJFileChooser(jFileChooser);

	SwingUtil.increaseFileChooserHeight(jFileChooser);

	// Opens the chooser in the directory stored for this menu's slot, matching the numbers saved
	// in processDialog.
	if (menuName.compareTo(MENU_NAME_OPEN_0) == 0) {
		appMediator.updateCurrentDirectory(jFileChooser, 210);
	}
	else if (menuName.compareTo(MENU_NAME_OPEN_1) == 0) {
		appMediator.updateCurrentDirectory(jFileChooser, 211);
	}
	else if (menuName.compareTo(MENU_NAME_OPEN_2) == 0) {
		appMediator.updateCurrentDirectory(jFileChooser, 212);
	}
	else if (menuName.compareTo(MENU_NAME_OPEN_3) == 0) {
		appMediator.updateCurrentDirectory(jFileChooser, 213);
	}
	else if (menuName.compareTo(MENU_NAME_DEFAULT_0) == 0) {
		appMediator.updateCurrentDirectory(jFileChooser, 200);
	}
	else if (menuName.compareTo(MENU_NAME_DEFAULT_1) == 0) {
		appMediator.updateCurrentDirectory(jFileChooser, 201);
	}
	else if (menuName.compareTo(MENU_NAME_DEFAULT_2) == 0) {
		appMediator.updateCurrentDirectory(jFileChooser, 202);
	}
	else if (menuName.compareTo(MENU_NAME_DEFAULT_3) == 0) {
		appMediator.updateCurrentDirectory(jFileChooser, 203);
	}
	else if (menuName.compareTo(MENU_NAME_RECT_0) == 0 ||
			 menuName.compareTo(MENU_NAME_OPEN_RECT_0) == 0) {
		appMediator.updateCurrentDirectory(jFileChooser, 220);
	}
	else if (menuName.compareTo(MENU_NAME_RECT_1) == 0 ||
			 menuName.compareTo(MENU_NAME_OPEN_RECT_1) == 0) {
		appMediator.updateCurrentDirectory(jFileChooser, 221);
	}
	else if (menuName.compareTo(MENU_NAME_RECT_2) == 0 ||
			 menuName.compareTo(MENU_NAME_OPEN_RECT_2) == 0) {
		appMediator.updateCurrentDirectory(jFileChooser, 222);
	}
}
/**
 * Always returns true; how many files were read is only reported through landReport.
 */
public boolean
process00(CheckInfo checkInfo, CheckInfo checkInfoAll, Rect3d zRange)
{
	processWithInsideRect(checkInfo, checkInfoAll, zRange);

	return true;
}
/**
 * The finally block clears insideRect even when a read throws, so a later run without a new dialog
 * never reuses an old range.
 */
private void
processWithInsideRect(CheckInfo checkInfo, CheckInfo checkInfoAll, Rect3d zRange)
{
	try {
		readSelectedFiles(insideRect, checkInfo, checkInfoAll);
	}
	finally {
		insideRect = null;
	}
}
/**
 * Reads every selected entry, then refreshes the 2D view and reports how many files succeeded.
 */
private void
readSelectedFiles(Rect2d insideRect, CheckInfo checkInfo, CheckInfo checkInfoAll)
{
	LandReport landReport = appMediator.getLandReport();
	// Captured before reading, so update2DArea is told whether any data box existed before this
	// read; when it returns false the view is only redrawn.
	Rect3d totalDataRect = appMediator.getTotalDataBox();

	int fileCount = 0;

	File[] file = jFileChooser.getSelectedFiles();
	int i;
	for (i = 0; i < file.length; ++i) {

		// Folders are read recursively; entries that are neither a folder nor a file are only
		// logged.
		if (file[i].isDirectory()) {
			fileCount += readFolder(file[i], insideRect, checkInfo, checkInfoAll);
		}
		else
		if (file[i].isFile()) {
			if (readFileEntry(file[i], insideRect, checkInfo, checkInfoAll)) {
				++fileCount;
			}
		}
		else {
			ErrorLog.println("SHPReadAction::process1 unknown file " + file[i].getAbsolutePath());
		}
		// Checked after each entry, so a cancel stops the remaining selections.
		if (isCanceled) {
			break;
		}
	}
	if (!appMediator.update2DArea(totalDataRect==null)) {
		appMediator.draw2D();
	}

	if (fileCount > 0) {
		appMediator.updateShpFileTablePanel();
		landReport.report(Reportable.REPORT, fileCount + "組のシェープファイルをリードしました");
	}
	else {
		landReport.report(Reportable.WARNING, "シェープファイルをリードできませんでした");
	}
}
/**
 * Depth-first walk that counts successful reads; inside folders only files with the shp extension
 * are read, while files picked directly are not filtered here.
 */
private int
readFolder(File dir, Rect2d insideRect, CheckInfo checkInfo, CheckInfo checkInfoAll)
{
	int fileCount = 0;
	File[] file = dir.listFiles();
	// listFiles gives null when the folder cannot be listed, which counts as zero files.
	if (file == null) return 0;
	int fileLength = file.length;
	if (fileLength == 0) return 0;

	for (int i = 0; i < fileLength; ++i) {
		if (file[i].isDirectory()) {
			fileCount += readFolder(file[i], insideRect, checkInfo, checkInfoAll);
		}
		else
		if (file[i].isFile()
		&&	Util.isSameExtension(file[i], "shp")
		) {
			if (readFileEntry(file[i], insideRect, checkInfo, checkInfoAll)) {
				++fileCount;
			}
		}
		if (isCanceled) {
			break;
		}
	}

	return fileCount;
}
/**
 * Writes a blank report line after each file, success or not, to separate the per-file output.
 */
private boolean
readFileEntry(File file, Rect2d insideRect, CheckInfo checkInfo, CheckInfo checkInfoAll)
{
	boolean result = readFile(file, insideRect, checkInfo, checkInfoAll);

	appMediator.getLandReport().report(Reportable.REPORT, " ");

	return result;
}
/**
 * Loads one file and runs it through edit permission, coordinate conversion, optional checks and
 * process5; returns true only when a mediator was created.
 */
private boolean
readFile(File file, Rect2d insideRect, CheckInfo checkInfo, CheckInfo checkInfoAll)
{
	LandFrame landFrame = appMediator.getLandFrame();
	LandReport landReport = appMediator.getLandReport();
	SHPReader shpReader = new SHPReader();

	// The comma-separated elevation field names from the panel are copied into an array; it stays
	// null when the option is off or the field is empty.
	String[] elevationNameData = null;
	if (shpReadPanel.hasElevationAttribute()) {
		String elevationName = shpReadPanel.getElevationName();
		if (elevationName != null && elevationName.length() > 0) {
			ArrayList elevationNameList = StringUtil.parseComma(elevationName);
			if (elevationNameList != null && !elevationNameList.isEmpty()) {
				int elevationNameCount = elevationNameList.size();
				elevationNameData = new String[elevationNameCount];
				for (int i = 0; i < elevationNameCount; ++i) {
					elevationNameData[i] = (String)elevationNameList.get(i);
				}
			}
		}
	}

	SHPData shpData;
	try {
		boolean isReportDetail = shpReadPanel.isReportDetail();
		shpData = shpReader.readShpFile(
			file.getAbsolutePath(), file.getName(),
			elevationNameData, insideRect, landReport, isReportDetail,
			appMediator.getLandFrame());
		// The cancel flag is tested before the null check so that a cancel ends the whole batch
		// rather than only skipping this file.
		if (shpReader.isCanceled()) {
			isCanceled = true;
			return false;
		}
		if (shpData == null) return false;
	}
	catch (IncorrectFormatException e) {
		e.printStackTrace();
		return false;
	}
	catch (ParsingErrorException e) {
		e.printStackTrace();
		return false;
	}
	catch (OutOfMemoryError e) {
		System.gc();
		landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
		landReport.report(Reportable.SEPARATOR, null);
		appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		return false;
	}

	// Open menus always make the data editable; reference menus do so only under option key type
	// 51 and for the named files.
	switch (menuType) {
	case MENU_TYPE_NEW : case MENU_TYPE_OPEN :
		shpData.setEditable();
		break;

	case MENU_TYPE_DEFAULT_0 : case MENU_TYPE_DEFAULT_1 : case MENU_TYPE_DEFAULT_2 :
		switch (AppOpt.getOptKeyType()) {
		
		case 51 :
			String fileName = file.getName();
			if ( fileName.compareTo("entei_plg.shp") == 0 ||
				 fileName.compareTo("entei_plg.shp") == 0 ||
				 fileName.compareTo("entei_pnt.shp") == 0
			) {
				shpData.setEditable();
			}
			break;

		}
		break;
	}

	// Only whole-file reads go through the coordinate conversion.
	if (insideRect == null) {
		processSpacial(file, shpData);
	}

	if (shpReadPanel != null &&
		shpReadPanel.isListupAcuteAngle2D()
	) {
		SHPDataUtil.listupAcuteAngle2D(shpData, ACUTE_ANGLE_DEGREE_1, checkInfo);
	}

	if (shpReadPanel != null &&
		shpReadPanel.isLupPointOfProximity2D()
	) {
		SHPDataUtil.listupPointOfProximity2D(shpData, checkInfo);
	}

	// Box display defaults to true when no panel is present.
	boolean showBox = true;
	if (shpReadPanel != null) {
		showBox = shpReadPanel.isShowBox();
	}
	SHPMediator shpMediator = process5(
		shpData, menuType, file.getName(), menuName, 0.0f, null,
		showBox, checkInfo, shpReadPanel, appMediator, isDevelop);
	return shpMediator != null;
}
/**
 * Static so that other actions can add data they already read; returns null only when building the
 * 3D scene runs out of memory.
 */
public static SHPMediator
process5(
	SHPData shpData,
	int menuType,
	String nodeName,
	String menuName,
	float pointSize,
	Color color,
	boolean showBox,
	CheckInfo checkInfo,
	SHPReadPanel shpReadPanel,
	AppMediator appMediator,
	boolean isDevelop)
{
	LandReport landReport = appMediator.getLandReport();
	// An explicit colour or a positive point size overrides the values read from the file.
	if (color != null) {
		shpData.setColor2D(color);
	}
	if (pointSize > 0f) {
		shpData.setPointSize(pointSize);
	}

	// The colour set-up and the loading of settings through SHPIniUtil depend on the application's
	// option key type; other types keep the file's colours.
	switch (AppOpt.getOptKeyType()) {
	case 7 :
		shpData.initColor();
		shpData.initializeColorByColor();
		shpData.setOneColor(false);
		break;
	case 16 :
		shpData.initColor();
		shpData.initializeColorByColor();
		break;
	case 17 :
		shpData.initColor();
		shpData.initializeColorByColor();
		break;
	case 18 :
		shpData.initColor();
		break;
	case 19 :
	case 20 :
		shpData.initColor();
		shpData.initializeColorByColor();
		break;
	case 21 :
	case 26 :
	case 27 :
	case 28 :
	case 29 :
	case 30 :
	case 51 :
	case 55 :
		shpData.initColor();
		break;
	case 33 :
		shpData.initColor();
		shpData.initializeColorByColor();
		break;
	case 38 :
	case 39 :
		shpData.initColor();
		shpData.initializeColorByColor();
		break;
	case 42 :
		shpData.initializeColorByColor();
		shpData.initColor();
		SHPIniUtil.openFrom(shpData, landReport);
		break;
	case 44 :
	case 45 :
		shpData.initColor();
		shpData.initializeColorByColor();
		break;
	// Sets a feature type code from the file name; a code of 0 never reaches
	// processSubjectAttribute, and without either option it also warns.
	case 53 :
		shpData.initColor();
		SHPIniUtil.openFrom(shpData, landReport);
		int type = CommonDefList.getFeatureTypeCode0(shpData.getFileName());
		shpData.setFeatureTypeCode(type);
		if (type == 0) {
			if (!OptOpt.hasOption(53, 8) &&
				!OptOpt.hasOption(53, 16)
			) {
				landReport.report(Reportable.WARNING,
					shpData.getFileName() + "の地物型コードをAttrDefMain.csvから特定できません");
				break;
			}
		}
		else {
			if (checkInfo != null) {
				CommonCheckAction.processSubjectAttribute(shpData, checkInfo, null);
			}
		}
		break;
	case 54 :
		shpData.initializeColorByColor();
		shpData.initColor();
		SHPIniUtil.openFrom(shpData, landReport);
		break;
	case 56 :
		shpData.initColor();
		shpData.initializeColorByColor();
		break;
	case 57 :
	case 58 :
		shpData.initializeColorByColor();
		shpData.initColor();
		SHPIniUtil.openFrom(shpData, landReport);
		break;
	case 59 :
		shpData.initColor();
		shpData.initializeColorByColor();
		break;
	case 62 :
		shpData.initColor();
		shpData.initializeColorByColor();
		SHPIniUtil.openFrom(shpData, landReport);
		break;
	default :
		break;
	}

	boolean showData = true;
	if (shpReadPanel != null) {
		showData = shpReadPanel.isShowData();
	}
	shpData.setShow3D(showData);

	SHPScene shpScene = null;
	TrunkScene trunkScene = appMediator.getTrunkScene();
	// Without a trunk scene no 3D scene is built and shpScene stays null, but the mediator and
	// tree node are still created.
	if (trunkScene != null) {
		Rect3d dataRect = shpData.getBoundingBox();
		// -999.0 marks an undefined elevation
		if (!dataRect.isValidZ()) {
			// The box is cloned so that marking the elevation as undefined does not change the
			// data's own bounding box.
			dataRect = (Rect3d)dataRect.clone();
			dataRect.minZ = -999.0;
			dataRect.maxZ = -999.0;
		}
		if (dataRect != null &&
			dataRect.isValidXY()) {
			trunkScene.addMapRectangle(dataRect, false);
		}
		Vector3d offsetVector = trunkScene.getOffsetVector();
		// The TIN is built before the scene is loaded because processShowTinFromData may set Z and
		// switch the data to 3D, which the loaded scene then reflects.
		if (shpReadPanel != null &&
			shpReadPanel.isTinCreate()) {
			processShowTinFromData(shpData, shpReadPanel, appMediator);
		}
		try {
			double elevation2D = appMediator.getElevation2D();
			shpScene = new SHPLoader().load(shpData, showBox, offsetVector, elevation2D, showData);
			if (pointSize > 0.0) {
				shpScene.setPointSize(pointSize);
			}
			if (color != null) {
				shpScene.setColor3f(new Color3fCompensate(color));
			}
			trunkScene.addMapGroup(shpScene.getSceneGroup());
		}
		catch (OutOfMemoryError e) {
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return null;
		}
	}

	// Registered even when shpScene is null.
	SHPMediator shpMediator = new SHPMediator(shpData, shpScene, appMediator);
	appMediator.addShpMediator(shpMediator);

	DataManager dataManager = appMediator.getDataManager();
	dataManager.addShpNode(
		nodeName, shpMediator, pointSize, showBox, isDevelop);

	// Attribute annotations are added only when the panel asks for them; with no panel none are
	// added.
	if (shpReadPanel != null &&
		shpReadPanel.isListAttribute()
	) {
		setAttributeToList(nodeName, shpData, null,
			shpReadPanel.getListCount(), menuName, appMediator);
	}

	// Open menus always recentre on the trunk scene, reference menus 0 and 1 and the convert type
	// only when no map data exists, and reference menu 2 never does.
	if (trunkScene != null) {
		if (shpData.hasAliveShape()) {
			switch (menuType) {
			 case MENU_TYPE_NEW :      case MENU_TYPE_OPEN :
				appMediator.updateRefCoord(trunkScene.getCenter(), 0, 0);
				break;
			case MENU_TYPE_DEFAULT_0 : case MENU_TYPE_DEFAULT_1 :
				if (!DataProcess.hasMapData(appMediator)) {
					appMediator.updateRefCoord(trunkScene.getCenter(), 0, 0);
				}
				break;
			case MENU_TYPE_CONVERT :
				if (!DataProcess.hasMapData(appMediator)) {
					appMediator.updateRefCoord(trunkScene.getCenter(), 0, 0);
				}
				break;
			}
		}
	}

	// Labels are shown only when the panel enables them and names at least one field, passed on as
	// a comma-separated list.
	if (shpReadPanel != null &&
		shpReadPanel.isDispLabel()
	) {
		String[] fileName = new String[1];
		fileName[0] = shpData.getFileName();
		String labelAttrName = shpReadPanel.getLabelFieldName();
		if (labelAttrName != null &&
			labelAttrName.length() > 0) {
			String[] labelAttrNameData = StringUtil.parseCommaToString(labelAttrName);
			SHPBillboardAction.process3(
				fileName, labelAttrNameData, null, shpReadPanel.isPolygonPosCenter(),
				shpReadPanel.getTextSize(), shpReadPanel.isBillboard(), shpReadPanel.isListup(),
				checkInfo, "ラベル表示", null, appMediator);
		}
	}

	return shpMediator;
}
/**
 * Converts latitude and longitude bounds to plane coordinates. With a panel, its own options
 * decide; without one, only the listed option key types ask the user through selectCoordNumber.
 */
private void
processSpacial(File file, SHPData shpData)
{
	if (shpReadPanel != null) {
		if (!shpReadPanel.isTransformToXy()) return;
		// Data is treated as latitude and longitude only when mayBeBl accepts its XY bounds.
		Rect3d dataRect = (Rect3d)shpData.getBoundingBox().clone();
		if (dataRect == null ||
			!dataRect.isValidXY()) return;
		if (DecimalLatitudeAndLongitude.mayBeBl(dataRect.minX,
			 dataRect.minY, dataRect.maxX, dataRect.maxY)
		) {
			int coordSystemNumber = shpReadPanel.getCoordSystemNumber();
			// transformBL2XY takes a not-JGD20xx flag, so the panel's answer is inverted.
			boolean notJGD20xx = !shpReadPanel.isJGD20xx();
			appMediator.getLandReport().reportOpen(file,
				"平面直角座標系 " + coordSystemNumber +
				" に変換");
			shpData.transformBL2XY(notJGD20xx, coordSystemNumber);
		}
	}
	else {
		switch (AppOpt.getOptKeyType()) {
		case 7  :
		case 17 :
		case 18 :
		case 21 :
		case 26 :
		case 27 :
		case 28 :
		case 29 :
		case 30 :
		case 56 :
		case 59 :
		case 62 :
			break;
		default :
			return;
		}
		Rect3d dataRect = (Rect3d)shpData.getBoundingBox().clone();
		if (dataRect == null ||
			!dataRect.isValidXY()) return;

		// Only coordinate system type 0 asks the user; other types leave the data as read.
		switch (Coordinate.getSystemType()) {
		case 0 :
			if (DecimalLatitudeAndLongitude.mayBeBl(dataRect.minX,
				 dataRect.minY, dataRect.maxX, dataRect.maxY)
			) {
				if (!selectCoordNumber(shpData.getFileName(), dataRect)) return;
				int coordNumber = shpReadDialog.getCoordNumber();
				shpData.transformBL2XY(!shpReadDialog.isJGD20xx(), coordNumber);
			}
			break;
		default :
			break;
		}
	}
}
/**
 * Builds a message with the file name and the bounds to five decimals, shows the dialog and
 * records the answer in toXyOrBl; the caller reads the coordinate number from the dialog
 * afterwards.
 */
private boolean
selectCoordNumber(String shpFileName, Rect3d dataRect)
{
	// The user's answer is kept for the remaining files of this read
	if (toXyOrBl == TO_XY_OK) return true;
	if (toXyOrBl == TO_XY_CANCEL) return false;

	String message =
		shpFileName +
		"は十進緯度経度で記録されている可能性があります\n" +
		" X座標の範囲 : " + Fmt.fmt(dataRect.minX, 5) + " \uff5e " + Fmt.fmt(dataRect.maxX, 5) + "\n" +
		" Y座標の範囲 : " + Fmt.fmt(dataRect.minY, 5) + " \uff5e " + Fmt.fmt(dataRect.maxY, 5) + "\n" +
		"日本測地系2000の平面直角座標系に変換して表示します";
	LandFrame landFrame = appMediator.getLandFrame();
	// The dialog is built and centred only once and gets a new message on later calls.
	if (shpReadDialog == null) {
		shpReadDialog = new SHPReadDialog(menuName +
			" 平面直角座標系");
		shpReadDialog.initialize(message);
		shpReadDialog.pack();
		shpReadDialog.setLocationToCenter(landFrame);
	}
	else {
		shpReadDialog.initialize(message);
	}
	shpReadDialog.setVisible(true);
	if (!shpReadDialog.isOK()) {
		toXyOrBl = TO_XY_CANCEL;
		return false;
	}
	toXyOrBl = TO_XY_OK;
	return true;
}
/**
 * Adds one annotation per record that has a live element, labelled with its record number and
 * either the named attribute or the whole attribute message. Nothing is added when the count
 * exceeds attributeMax: 500 records with a maximum of 300 add none.
 */
public static void
setAttributeToList(String shpNodeName, SHPData shpData,
	String attributeName,
	int attributeMax,
	String menuName,
	AppMediator appMediator)
{
	ArrayList shpRecordList = shpData.getRecordList();
	if (shpRecordList == null ||
		shpRecordList.size() == 0) {
		Chk.wrt("SHPReadAction::setAttributeToList no record " + shpNodeName);
		return;
	}
	if (shpRecordList.size() > attributeMax) return;
	Object[] shpRecord = shpRecordList.toArray();
	for (int i = 0; i < shpRecord.length; ++i) {
		SHPRecord r = (SHPRecord)shpRecord[i];
		if (!r.hasAliveElem()) continue;
		String description = "(" + r.getRecordNumber() + ") ";
		if (attributeName != null) {
			String s = r.getAttributeString(attributeName);
			if (s != null) {
				description += s;
			}
		}
		else {
			description += r.getAttributeMessage();
		}
		if (description != null) {
			Point3d pt = null;
			SHPElem[] shape = r.getShpElems();
			// The annotation is placed at a polyline's first point or a point's reference point;
			// other shapes get a null position.
			if (shape[0] instanceof SHPPolyline) {
				pt = ((SHPPolyline)shape[0]).getFirstPoint();
			}
			else
			if (shape[0] instanceof SHPPoint) {
				pt = ((SHPPoint)shape[0]).getReferPoint();
			}
			appMediator.addAnnotation(pt,
				description, shpNodeName, 0, shape[0]);
		}
	}
}
/**
 * Reads a whole file with no elevation names or range, showing progress on the main frame; a
 * cancel returns null.
 */
public static SHPData
readShpFile(File file, AppMediator appMediator)
{
	LandReport landReport = appMediator.getLandReport();
	SHPReader shpReader = new SHPReader();
	SHPData shpData = shpReader.readShpFile(
		file.getAbsolutePath(), file.getName(), null, null, landReport, false,
		appMediator.getLandFrame());
	if (shpReader.isCanceled()) {
		return null;
	}
	return shpData;
}
/**
 * Like the two-argument version, but the frame is passed to the reader only when showFrame is
 * true.
 */
public static SHPData
readShpFile(File file, boolean showFrame, AppMediator appMediator)
{
	LandReport landReport = appMediator.getLandReport();
	SHPReader shpReader = new SHPReader();
	SHPData shpData = shpReader.readShpFile(
		file.getAbsolutePath(), file.getName(), null, null, landReport, false,
		showFrame ? appMediator.getLandFrame() : null);
	if (shpReader.isCanceled()) {
		return null;
	}
	return shpData;
}
/**
 * Also passes elevation field names to the reader; a cancel returns null.
 */
public static SHPData
readShpFile(File file, String[] ElevationNameData, boolean showFrame, AppMediator appMediator)
{
	LandReport landReport = appMediator.getLandReport();
	SHPReader shpReader = new SHPReader();
	SHPData shpData = shpReader.readShpFile(
		file.getAbsolutePath(), file.getName(), ElevationNameData, null, landReport, false,
		showFrame ? appMediator.getLandFrame() : null);
	if (shpReader.isCanceled()) {
		return null;
	}
	return shpData;
}
/**
 * Builds a TIN from polygon data only and adds it through addTinScene.
 */
private static void
processShowTinFromData(SHPData shapeData, SHPReadPanel shpReadPanel, AppMediator appMediator)
{
	LandReport landReport = appMediator.getLandReport();
	if (!shapeData.isPolygon()) return;
	TriPointTile triPointTile = SHPTinUtil.createPolygonTin(shapeData, landReport);
	if (triPointTile == null) {
		Chk.wrt("SHPReadAction::processShowTin null triPointTile");
		return;
	}
	Chk.wrt("SHPReadAction::processShowTin triPointTile.size() = " + triPointTile.size());
	Rect3d tileRect3d = triPointTile.getRect3d();
	Chk.wrt("SHPReadAction::processShowTin\u3000elevation min = " + tileRect3d.minZ + " max = " + tileRect3d.maxZ);
	// No elevation in the data: use the elevation given on the panel
	if (tileRect3d.maxZ <= -999.0) {
		if (shpReadPanel != null) {
			double height = shpReadPanel.getTinElevation();
			triPointTile.setElevation(height);
			shapeData.setZ(height);
			shapeData.setTo3D();
		}
	}
	addTinScene(shapeData, shpReadPanel, triPointTile, appMediator);
}
/**
 * Colour precedence runs from the TIN default, to a colour derived from the file name, to the
 * panel's colour when enabled; transparency stays 0 unless the panel sets one.
 */
private static void
addTinScene(
	SHPData shapeData,
	SHPReadPanel shpReadPanel,
	TriPointTile triPointTile,
	AppMediator appMediator)
{
	Vector3d primitiveOffsetVector = appMediator.getOffsetVector();
	Color color = TINSceneUtil.getColorDiffuseNormal();
	Color colorByShp = SHPColor.getColorFromFileName(shapeData.getFullName());
	if (colorByShp != null) {
		color = colorByShp;
	}

	if (shpReadPanel != null &&
		shpReadPanel.isTinColor()
	) {
		color = shpReadPanel.getTinColor();
	}
	float transparency = 0.0f;
	if (shpReadPanel != null &&
		shpReadPanel.isTinTransparency()
	) {
		transparency = shpReadPanel.getTinTransparency();
	}
	TINScene tinScene = new TINScene(
		color, transparency,
		true);

	// The tile keeps triangles in 36 direction buckets, and empty buckets are skipped.
	for (int direction = 0; direction < 36; ++direction) {
		ArrayList triPointList = triPointTile.getTriPointList(direction);
		if (triPointList == null ||
			triPointList.size() == 0) continue;
		tinScene.addTriPoint(triPointList, direction, 0, primitiveOffsetVector);
	}
	tinScene.setVisible(true);
	// Compiled only after all triangles are added, then added to the transparent TIN group.
	tinScene.getSceneGroup().compile();
	appMediator.getTrunkScene().addTinGroupTransparent(tinScene.getSceneGroup());
	int elevOffsetCode = TINMediator.getOffsetCode(tinScene.getElevOffset());
	// The mediator is registered at index 0, given a tree node with the scene's elevation offset
	// code and made pickable.
	TINMediator tinMediatorNew = new TINMediator(
		triPointTile, tinScene, 1, shapeData.getFileName(), null, appMediator);
	appMediator.addTinMediator(0, tinMediatorNew);
	DataManager dataManager = appMediator.getDataManager();
	dataManager.addTinNode(0,
		tinMediatorNew.createOperatoinTree(
			0, dataManager.getDefaultTreeModel(), elevOffsetCode, false));
	tinMediatorNew.setPicking(true);
}
}
