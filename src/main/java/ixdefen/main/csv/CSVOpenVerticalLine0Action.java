/*
 * A menu action that lets the user pick CSV files or folders in one chooser carrying an options
 * panel, then turns each file into an in-memory shape dataset that SHPReadAction displays.
 * processDialog shows the chooser, records the directory under the slot for this menu variant, and
 * saves the panel settings; process00 later walks the chooser's stored selection. jFileChooser and
 * the panel are built together in createFileChooser, so one of the dialog methods must run before
 * process00. Folders are searched recursively for .csv files, measureCanceled stops the walk
 * early, and the number of files read is reported at the end.
 */
package ixdefen.main.csv;

import java.awt.Color;
import java.io.File;

import javax.swing.JFileChooser;

import ixdefen.file.csv.CSVFileFilter;
import ixdefen.file.shp.DBFDataUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Point3sUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.main.shp.SHPReadPanel;
import ixdefen.swing.AccessoryPanelForTablet;
import ixdefen.swing.SwingUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/*
 * 座標値(x,y,z0)と z1 を持つCSVファイルを読み、
 * 各点で z0 から z1 までの垂線を3Dポリラインのシェープとして作成します。
 */
public class CSVOpenVerticalLine0Action extends WelraTroAction {
    private static final long serialVersionUID = 1L;

    /**
     * Each of the four menu names maps to a directory slot, 310 to 313, used both when restoring
     * and when recording the directory; any other name leaves the directory untouched.
     */
    public static final String MENU_NAME_0 = "開く CSV(複数のZ)";
    public static final String MENU_NAME_1 = "開く CSV(複数のZ) 1";
    public static final String MENU_NAME_2 = "開く CSV(複数のZ) 2";
    public static final String MENU_NAME_3 = "開く CSV(複数のZ) 3";

    private CSVOpenVerticalLine0Panel	csvOpenVerticalLine0Panel;

    /**
     * Default top elevation of each vertical line, used when a row's z1 column is missing or not
     * numeric.
     */
    private static final double ELEVATION_REF = -999.000;

    /**
     * Built once and reused on later calls, so the previous selection and directory carry over.
     */
    private JFileChooser	jFileChooser;

    public CSVOpenVerticalLine0Action(String menuName, AppMediator appMediator) {
    	super(menuName, appMediator);
    }

    private void processCheckLicense() {
    }

    @Override
    public boolean processDialog() {
    	return processDialog(null);
    }

    @Override
    public boolean processDialog(DragAndDropInfo dragAndDropInfo) {
    	processCheckLicense();
    	createFileChooser(null);

    	// ダイアログ表示前の初期化
    	csvOpenVerticalLine0Panel.initialize();

    	// Dropped files are preselected, and the chooser opens in the parent folder of the first
    	// one.
    	if (dragAndDropInfo != null) {
    	    File[] selectedFiles = dragAndDropInfo.getSelectedFile();
    	    if (selectedFiles != null && selectedFiles.length > 0) {
    			jFileChooser.setCurrentDirectory(selectedFiles[0].getParentFile());
    			jFileChooser.setSelectedFiles(selectedFiles);
    	    }
    	}

    	LandFrame parent = appMediator.getLandFrame();
    	int showOpenDialog = jFileChooser.showOpenDialog(parent);
    	if (showOpenDialog != JFileChooser.APPROVE_OPTION) {
    	    return false;
    	}
    	File file = jFileChooser.getSelectedFile();
    	if (file == null) {
    	    return false;
    	}
    	// Checked only after approval, so invalid panel input cancels the open without saving the
    	// settings.
    	if (!csvOpenVerticalLine0Panel.checkValid()) {
    	    return false;
    	}

	    // compareTo returning 0 is a plain string-equality test against each menu name.
	    if (menuName.compareTo(MENU_NAME_0) == 0) {
	    	appMediator.setDirectory(file, 310, null);
	    } else if (menuName.compareTo(MENU_NAME_1) == 0) {
	    	appMediator.setDirectory(file, 311, null);
	    } else if (menuName.compareTo(MENU_NAME_2) == 0) {
	    	appMediator.setDirectory(file, 312, null);
	    } else if (menuName.compareTo(MENU_NAME_3) == 0) {
	    	appMediator.setDirectory(file, 313, null);
	    }
		// Panel settings are saved only on this approved path; every earlier return skips the
		// save.
		csvOpenVerticalLine0Panel.updateIni(false, null);
		return true;
    }

    /**
     * Prepares the chooser and panel for batch use without showing any dialog.
     */
    public void processDialogForBatch(File selectedFile, Reportable batchReport) {
    	processCheckLicense();

    	createFileChooser(selectedFile);

    	csvOpenVerticalLine0Panel.initialize();
    }

    /**
     * The null check means selectedFile reaches the panel constructor only on the first call;
     * later values are ignored.
     */
    private void createFileChooser(File selectedFile) {
		if (jFileChooser == null) {
		    String classNameAction = Util.getClassName();
		    jFileChooser = new JFileChooser();
		    jFileChooser.setDialogTitle(menuName + " --- 「開く バッチ処理(複数メニュー指定)」対応");
		    jFileChooser.setMultiSelectionEnabled(true);
		    jFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

	    	jFileChooser.setFileFilter(new CSVFileFilter());

		    csvOpenVerticalLine0Panel = new CSVOpenVerticalLine0Panel(menuName, classNameAction, selectedFile, jFileChooser, landReport);
		    // On tablets the panel is wrapped in AccessoryPanelForTablet instead of being set
		    // directly as the accessory.
		    if (RunEnvironment.isTablet()) {
		        AccessoryPanelForTablet accessoryPanelForTablet = new AccessoryPanelForTablet(jFileChooser, csvOpenVerticalLine0Panel);
		        jFileChooser.setAccessory(accessoryPanelForTablet);
		    } else {
		        jFileChooser.setAccessory(csvOpenVerticalLine0Panel);
		    }
		    csvOpenVerticalLine0Panel.setJFrame(appMediator.getLandFrame());
		    csvOpenVerticalLine0Panel.setJFileChooser(jFileChooser);

		    SwingUtil.increaseFileChooserHeight(jFileChooser);

		    if (menuName.compareTo(MENU_NAME_0) == 0) {
		    	appMediator.updateCurrentDirectory(jFileChooser, 310);
		    } else if (menuName.compareTo(MENU_NAME_1) == 0) {
		    	appMediator.updateCurrentDirectory(jFileChooser, 311);
		    } else if (menuName.compareTo(MENU_NAME_2) == 0) {
		    	appMediator.updateCurrentDirectory(jFileChooser, 312);
		    } else if (menuName.compareTo(MENU_NAME_3) == 0) {
		    	appMediator.updateCurrentDirectory(jFileChooser, 313);
		    }
		}
    }

    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoAllFiles, Rect3d draw2DRectCurrentSingleFile) {	    	
    	process01(checkInfo, checkInfoAllFiles, draw2DRectCurrentSingleFile);
    	return true;
    }

    private void process01(CheckInfo checkInfo, CheckInfo checkInfoAllFiles, Rect3d draw2DRectCurrentSingleFile) {
    	process02(checkInfo);
    }

    private void process02(CheckInfo checkInfo) {
    	// Captured before reading; null means nothing was loaded yet, and update2DArea receives
    	// that flag, with draw2D as the fallback when it returns false.
    	Rect3d	draw2DRectPrevious = appMediator.getTotalDataBox();

    	int fileSelected = 0;
    	File[] selectedFiles = jFileChooser.getSelectedFiles();
    	// A single plain file goes straight to process05 and skips the .csv name check in
    	// process04, so it is read whatever its extension.
    	if (selectedFiles.length == 1 && selectedFiles[0].isFile()) {
    	    if (process05(selectedFiles[0], checkInfo)) {
    	    	fileSelected ++;
    	    }
    	} else {
    	    for (int ii = 0; ii < selectedFiles.length; ii ++) {
    	    	if (selectedFiles[ii].isDirectory()) {
    	    	    fileSelected += process03(selectedFiles[ii], checkInfo);
    	    	} else if (selectedFiles[ii].isFile()) {
    	    	    if (process04(selectedFiles[ii], checkInfo)) {
    	    	    	fileSelected ++;
    	    	    }
    	    	} else {
    	    	    ErrorLog.println("CSVOpenVerticalLine0Action::process1 unknown file " + selectedFiles[ii].getAbsolutePath());
    	    	}

    	    	// Cancellation is checked after each entry, so the entry being read still
    	    	// finishes.
    	    	if (measureCanceled) {
    	    	    break;
    	    	}
    	    }
    	}

    	if (!appMediator.update2DArea(draw2DRectPrevious == null)) {
    	    appMediator.draw2D();
    	}

    	if (fileSelected > 0) {
    	    appMediator.updateShpFileTablePanel();
    	    landReport.report(Reportable.REPORT, fileSelected + "個のCSVファイルをリードしました");
    	} else {
    	    landReport.report(Reportable.WARNING, "CSVファイルをリードできませんでした");
    	}
    }

    /**
     * Depth-first and recursive; a folder whose listFiles returns null, or that is empty, adds 0.
     */
    private int process03(File currentDirectory, CheckInfo checkInfo) {
    	int fileSelected = 0;

    	File[] files = currentDirectory.listFiles();
    	if (files == null) {
    	    return 0;
    	}
    	int fileNum = files.length;
    	if (fileNum == 0) {
    	    return 0;
    	}

    	for (int ii = 0; ii < fileNum; ii ++) {
    	    if (files[ii].isDirectory()) {
    	    	fileSelected += process03(files[ii], checkInfo);
    	    } else if (files[ii].isFile() && Util.isSameExtension(files[ii], "csv")) {
    	    	if (process04(files[ii], checkInfo)) {
    	    	    fileSelected ++;
    	    	}
    	    }

    	    if (measureCanceled) {
    	    	break;
    	    }
    	}

    	return fileSelected;
    }

    private boolean process04(File file, CheckInfo checkInfo) {
		if (!StringUtil.isSameExtension(file.getName(), "csv")) {
		    return false;
		}

		return process05(file, checkInfo);
    }

    private boolean process05(File file, CheckInfo checkInfo) {
    	measureString0 = "リード " + file.getAbsolutePath();

    	int columnNumberX0 = csvOpenVerticalLine0Panel.getColumnIndexX0();
		int columnNumberY0 = csvOpenVerticalLine0Panel.getColumnIndexY0();
		int columnNumberZ0 = csvOpenVerticalLine0Panel.getColumnIndexZ0();
		int columnNumberZ1 = csvOpenVerticalLine0Panel.getColumnIndexZ1();
		// ------
		boolean allRecord = true;
		// The header row count is passed so those lines are skipped; a null result means the file
		// could not be read, and it is not counted.
		Point3s[] point3s0 = TXTReadPointUtil.readPointFile0(file, columnNumberX0, columnNumberY0, columnNumberZ0, allRecord, 0.0, csvOpenVerticalLine0Panel.getHaderRow(), this, landReport);
		if (point3s0 == null) {
			return false;
		}
		appMediator.showReportLastRow();

		Chk.wrt("CSVOpenVerticalLine0Action::process05 point3s0.length = " + Fmt.insertComma(point3s0.length));

		// Converts the points in place, before their x and y are used as line vertices.
		if (csvOpenVerticalLine0Panel.isTransformToXy()) {
		    Point3sUtil.transformToXY(point3s0, csvOpenVerticalLine0Panel.getCoordSystemNumber());
		}

		// ===============
		// === 前処理 ===
		// ===============

		int numField = csvOpenVerticalLine0Panel.getRowCount();
		// Widens the field count so every chosen column index has a slot: with a row count of 3
		// and the Z1 column at index 5, numField becomes 6.
		if (columnNumberX0 >= numField) {
			numField = columnNumberX0 + 1;
		}
		if (columnNumberY0 >= numField) {
			numField = columnNumberY0 + 1;
		}
		if (columnNumberZ0 >= numField) {
			numField = columnNumberZ0 + 1;
		}
		if (columnNumberZ1 >= numField) {
			numField = columnNumberZ1 + 1;
		}
		
		// Also widened to the widest column count seen in the data.
		int[] maxColumnByte = Point3sUtil.getMaxClumnByte(point3s0);
		if (maxColumnByte.length > numField) {
			numField = maxColumnByte.length;
		}
		
	    String[] fieldName = new String[numField];
		for (int ii = 0; ii < fieldName.length; ii ++) {
		    fieldName[ii] = "FIELD_" + (ii + 1);
		}
		// The four chosen columns get fixed names over the FIELD_n defaults; header tokens applied
		// below can still replace them.
		fieldName[columnNumberX0] = "X";
		fieldName[columnNumberY0] = "Y";
		fieldName[columnNumberZ0] = "Z_BAS";
		fieldName[columnNumberZ1] = "Z_REF";

		int numberRowHeader = csvOpenVerticalLine0Panel.getHaderRow();
		if (numberRowHeader > 0) {
		    // Each header line is split on comma or space, and each non-empty token replaces the
		    // field name at its position after checkFieldName; later header lines win over earlier
		    // ones.
		    String[] line0 = TXTFileUtil.readTxtFileHeader(file, numberRowHeader, landReport);
		    for (int ii = 0; ii < line0.length; ii ++) {
				if (line0[ii] == null || line0[ii].length() == 0) {
				} else {
					String[] strList = StringUtil.parseAnyToString(line0[ii], ", ");
				    if (strList != null) {
						for (int jj = 0; jj < strList.length && jj < fieldName.length; jj ++) {
						    if (strList[jj] == null || strList[jj].length() == 0) {
						    } else {
								fieldName[jj] = DBFDataUtil.checkFieldName(strList[jj], null);
							}
					    }
					}
				}
			}
		}

		char[] fieldType = new char[numField];
		int[] fieldLength = new int[numField];
		int[] fieldDecimalCount = new int[numField];
		int[] minZlevel = null;
		int[] maxZlevel = null;
		for (int ii = 0; ii < numField; ii ++) {
		    // Every field is character typed with length 1, unless maxColumnByte covers all
		    // numField fields, in which case it gives each length.
		    fieldType[ii] = 'C';
		    fieldLength[ii] = 1;
		    if (maxColumnByte.length >= fieldLength.length) {
		    	fieldLength[ii] = maxColumnByte[ii];
		    }
		    fieldDecimalCount[ii] = 0;
		}

		boolean isRelativeHeight1 = csvOpenVerticalLine0Panel.isRelativeHeight1();

		/**
		 * ファイルコネクション
		 */
		File parentDir = file.getParentFile();
		String bodyName = StringUtil.getBodyName(file.getName());
		// The output path sits next to the CSV with the same base name, so data.csv maps to
		// data.shp.
		File fileOpenShpPolyline = new File(parentDir, bodyName + ".shp");
	    // Shape type 13 is PolyLineZ in the shapefile specification; the dataset is built in
	    // memory with the field layout derived above.
	    SHPData shpData = new SHPData(13, fileOpenShpPolyline.getName(), fileOpenShpPolyline.getAbsolutePath(), fieldName, fieldType, fieldLength, fieldDecimalCount, minZlevel, maxZlevel, landReport);
	    shpData.setEditable();
		Chk.wrt("CSVOpenVerticalLine0Action::process05 fileOpenShpPolyline = " + fileOpenShpPolyline.getAbsolutePath());

		// ===============================================
		// === 座標値群をSHPデータに追加    ===
		// ===============================================
		for (int ii = 0; ii < point3s0.length; ii ++) {
		    Point3s point3s = point3s0[ii];

		    // Reset for each point so a bad z1 value never carries over from the previous row.
		    double z1 = ELEVATION_REF;
		    SHPRecord shpRecord = shpData.createNewRecord();
		    // The original CSV line is split again, and every token is stored as an attribute at
		    // its column position.
		    String line = (String) point3s.getSource();
		    if (line != null) {
		    	String[] strList = StringUtil.parseAnyToString(line, ", ");
				if (strList != null) {
		    		for (int jj = 0; jj < strList.length; jj ++) {
		    			shpRecord.setAttributeMisc(jj, strList[jj], landReport);
		    		}
		    	}
				// With relative height, z1 is z0 plus the column value (z0 10 and value 5 give
				// 15); otherwise the value is used as is (5).
				if (strList.length > columnNumberZ1) {
				    String strValue = strList[columnNumberZ1];
					if (strValue != null && strValue.length() > 0 && StringUtil.isNumber(strValue)) {
				   		double elevation = StringUtil.parseDouble(strValue);
				   		if (isRelativeHeight1) {
				   		    z1 = point3s.z + elevation;
				   		} else {
				    	    z1 = elevation;
				    	}
				    }
				}
		    }

		    // z0 から z1 までの垂線
		    Polyline3d polyline3d = new Polyline3d(2);
		    polyline3d.add(point3s.x, point3s.y, point3s.z);
		    polyline3d.add(point3s.x, point3s.y, z1);
		    SHPRecordUtil.addPolyline3d(shpRecord, polyline3d);
		    shpData.addRecord(shpRecord, true);
			// Record numbers are 1-based and follow the order of the input rows.
			shpRecord.setRecordNumber(ii + 1);
		}
		// Only a non-empty dataset is handed over for display; the method still returns true for a
		// file that produced no records.
		if (shpData.getRecordSize() > 0) {
		    Color color = null;
		    CheckInfo fileChecklist = null;
		    SHPReadPanel shpReadPanel = null;
	    	boolean toShowBox = csvOpenVerticalLine0Panel.isShowBox();
		    SHPReadAction.process5(shpData, 8, shpData.getFileName(), menuName, 0f, color, toShowBox, fileChecklist, shpReadPanel, appMediator, false);
		    appMediator.updateShpFileTablePanel();
		}

		return true;
    }
}
