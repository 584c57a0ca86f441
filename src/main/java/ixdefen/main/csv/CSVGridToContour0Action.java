/*
 * Turns a folder of point text files into contour lines and writes them as DXF and shapefile
 * output. processDialog collects settings from a reused dialog and checks the input folder.
 * process00 then runs process01 and process02. These read every matching file once to find the XY
 * extent, build a RectGridXY over that extent, and read each file again to load its points into
 * the grid. They then save the grid's east-west and south-north check lines, derive contours at
 * the chosen step, and save those contours split into two classes. Every stage reads its options
 * from the shared dialog field, so processDialog must run first.
 */
package ixdefen.main.csv;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.RectGridXYContour;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class CSVGridToContour0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Passed to the superclass as the action name and reused as the title of the license prompt
	 * and of the dialog.
	 */
	private static final String MENU_NAME = "グリッドから等高線作成"; 
	
	private static final String LAYER_NAME_EAST_AND_WEST = "東西";
	
	private static final String LAYER_NAME_SOUTH_AND_NORTH = "南北";
	
	private static final String LAYER_NAME_HIGH = "計曲線";
	
	private static final String LAYER_NAME_LOW = "主曲線"; 
	
	private static final String FIELD_NAME_EAST_AND_WEST = "東西"; 
	
	private static final String FIELD_NAME_ID = "ID"; 
	
	private static final String FIELD_NAME_CODE = "分類コード";
	
	private static final String FIELD_NAME_ALTI = "標高値";
	
	/**
	 * Classification codes written to the shapefile contour code field: HIGH for lines whose
	 * elevation is a multiple of the emphasis interval, LOW for all others. Both fit the field's
	 * width of 4.
	 */
	private static final int FIELD_CODE_HIGH = 7101;
	
	private static final int FIELD_CODE_LOW = 7102;
	
	/**
	 * コンストラクタです。 
	 */
	public CSVGridToContour0Action(boolean hasLicense0, AppMediator appMediator0) {
		// The license flag and mediator are stored on inherited fields; the license flag later
		// becomes export234 in every writer.
		super(MENU_NAME, appMediator0);
		this.hasLicense = hasLicense0;
		this.appMediator = appMediator0;
	}
	
	/**
	 * Created on the first processDialog call and reused afterwards, so earlier entries survive
	 * through initialize(). process01 and the save steps dereference it, so process00 must not run
	 * before processDialog has created it.
	 */
	private CSVGridToContour0Dialog csvGridToContour0Dialog;
	
	/*
	 * @see ixdefen.main.WelraTroAction#processDialog()
	 */
	@Override
	public boolean processDialog() {
		
		// Without a license the user must accept a warning before the dialog opens; declining
		// cancels the action.
		if(!hasLicense) {
			if(!appMediator.showConfirmDialog(MENU_NAME, 
					"ライセンスが設定されていないので、一部の等高線が保存されません")) {
				return false;
			}
		}
		LandFrame landFrame = appMediator.getLandFrame();
		if(csvGridToContour0Dialog == null) {
			csvGridToContour0Dialog = new CSVGridToContour0Dialog(MENU_NAME, appMediator);
			csvGridToContour0Dialog.initialize();
			csvGridToContour0Dialog.pack();
			csvGridToContour0Dialog.setLocationToCenter(landFrame);
		} else {
			// A reused dialog is re-initialized but not re-packed or re-centred, so it keeps its
			// previous size and position.
			csvGridToContour0Dialog.initialize(); 
		}
		csvGridToContour0Dialog.setVisible(true);
		// The result is read right after setVisible(true), so the dialog must have closed by then.
		if(!csvGridToContour0Dialog.isOK()) {
			return false;
		}
		appMediator.popReportPanel();
		appMediator.messageToStatusbar(null);
		String openCsv = csvGridToContour0Dialog.getOpenCsv();
		if(openCsv == null || openCsv.length() == 0) {
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return false;
		}
		File fileOpen = new File(openCsv);
		if(!fileOpen.exists()) {
			appMediator.showWarningDialog("フォルダ[" + openCsv + "]がありません");
			return false;
		}
		if(!fileOpen.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + openCsv + "]はフォルダではありません");
			return false;
		}
		// listFiles returns null on an I/O error and an empty array for an empty folder; both are
		// reported the same way.
		File[] fileOpens = fileOpen.listFiles();
		if(fileOpens == null || fileOpens.length == 0) {
			appMediator.showWarningDialog("フォルダ[" + openCsv + "]にファイルがありません");
			return false;
		}
		// The format checks are independent ifs rather than else-ifs, so if several flags were
		// true the last one (sim) would win. With none set, csv is used.
		String extension0 = "csv";
		if(csvGridToContour0Dialog.isFormatCsv()) {
			extension0 = "csv";
		}
		if(csvGridToContour0Dialog.isFormatTxt()) {
			extension0 = "txt";
		}
		if(csvGridToContour0Dialog.isFormatDat()) {
			extension0 = "dat";
		}
		if(csvGridToContour0Dialog.isFormatSim()) {
			extension0 = "sim";
		}
		ArrayList<File> fileList = new ArrayList<File>(fileOpens.length);
		for(int i = 0; i < fileOpens.length; i++) {
			// Only files whose extension matches the chosen format are kept. Other files and
			// subfolders with other extensions are ignored.
			if(StringUtil.isSameExtension(fileOpens[i].getName(), extension0)) {
				fileList.add(fileOpens[i]);
			}
		}
		if(fileList.isEmpty()) {
			appMediator.showWarningDialog("フォルダ[" + openCsv 
					+ "]には拡張子" + extension0 + "のファイルがありません");
			return false;
		}
		Object[] objects = fileList.toArray();
		File[] files = new File[objects.length];
		System.arraycopy(objects, 0, files, 0, objects.length);
		return true;
	}
	
	/*
	 * @see ixdefen.main.WelraTroAction#process00(ixdefen.util.CheckInfo, ixdefen.util.CheckInfo, ixdefen.geometry.Rect3d)
	 */
	@Override
	public boolean process00(CheckInfo checkInfo0, 
			CheckInfo checkInfo1, Rect3d dataRect) {
		// The pipeline reports its own failures through warnings and the report panel, so this
		// always returns true whatever process01 finds.
		process01(checkInfo0, checkInfo1, dataRect);
		return true;
	}

	/**
	 * 入力フォルダから対象拡張子のファイルを集めて処理します。
	 */
	public void process01(CheckInfo checkInfo0, 
			CheckInfo checkInfo1, Rect3d dataRect) {
		// The folder is checked again here because processDialog returns only a boolean. The file
		// list is rebuilt from the dialog's current values rather than passed along.
		String openCsv = csvGridToContour0Dialog.getOpenCsv();
		if(openCsv == null || openCsv.length() == 0) {
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return;
		}
		File fileOpen = new File(openCsv);
		if(!fileOpen.exists()) {
			appMediator.showWarningDialog("フォルダ[" + openCsv + "]がありません");
			return;
		}
		if(!fileOpen.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + openCsv + "]はフォルダではありません");
			return;
		}
		File[] fileOpens = fileOpen.listFiles();
		if(fileOpens == null || fileOpens.length == 0) {
			appMediator.showWarningDialog("フォルダ[" + openCsv + "]にファイルがありません");
			return;
		}
		String extension0 = "csv";
		if(csvGridToContour0Dialog.isFormatCsv()) {
			extension0 = "csv";
		}
		if(csvGridToContour0Dialog.isFormatTxt()) {
			extension0 = "txt";
		}
		if(csvGridToContour0Dialog.isFormatDat()) {
			extension0 = "dat";
		}
		if(csvGridToContour0Dialog.isFormatSim()) {
			extension0 = "sim";
		}
		ArrayList<File> fileList = new ArrayList<File>(fileOpens.length);
		for(int i = 0; i < fileOpens.length; i++) {
			if(StringUtil.isSameExtension(fileOpens[i].getName(), extension0)) {
				fileList.add(fileOpens[i]);
			}
		}
		if(fileList.isEmpty()) {
			appMediator.showWarningDialog("フォルダ[" + openCsv 
					+ "]には拡張子" + extension0 + "のファイルがありません");
			return;
		}
		Object[] objects = fileList.toArray();
		File[] files = new File[objects.length];
		System.arraycopy(objects, 0, files, 0, objects.length);
		
		process02(files, checkInfo0, checkInfo1, dataRect);
	}
	
	/**
	 * 範囲特定、グリッド作成、等高線作成、保存を順に行います。
	 */
	private void process02(File[] files, CheckInfo checkInfo0, 
			CheckInfo checkInfo1, Rect3d dataRect) {
			
		// The grid needs its extent before any point is added, so the files are read once for
		// bounds here and again in process20.
		Rect3d dataRect1 = process10(files);
		if(dataRect1 == null) {
			return;
		}
		// The caller's rectangle is widened with this run's extent; dataRect1 alone is used to
		// size the grid.
		dataRect.expand(dataRect1);
		
		appMediator.showReportLastRow();
		// The same size is passed to the point reader, so readings and grid cells use one spacing.
		double gridXYsize = csvGridToContour0Dialog.getGridSize();
		RectGridXY rectGridXY =  
			new RectGridXY(dataRect1.minX, dataRect1.minY, 
					dataRect1.maxX, dataRect1.maxY, gridXYsize, false); 
		
		appMediator.showReportLastRow();
		process20(files, rectGridXY, checkInfo0);
		
		appMediator.showReportLastRow();
		process30(rectGridXY);
		
		appMediator.showReportLastRow();
		Polyline3d[] polyline3ds = 
			process40(rectGridXY, checkInfo0, checkInfo1);
		// A null from contouring ends the run before anything is saved. The check lines from
		// process30 have already been written by then.
		if(polyline3ds == null) {
			return;
		}
		appMediator.showReportLastRow();
		process50(polyline3ds);
	}

	/**
	 * 全入力ファイルの座標範囲を求めます。
	 */
	private Rect3d process10(File[] files) {
		
		Rect3d dataRect = new Rect3d();

		for(int i = 0; i < files.length; i++) {
			// measureString0 holds the progress text, for example "範囲を特定 2 / 5 <path>" for the
			// second of five files.
			measureString0 = "範囲を特定 " + (i + 1) + " / " + files.length + " " + files[i].getAbsolutePath();
			
			int indexX = csvGridToContour0Dialog.getColumnIndexMathX();
			int indexY = csvGridToContour0Dialog.getColumnIndexMathY();
			int indexZ = csvGridToContour0Dialog.getColumnIndexMathZ();
			double gridXYsize = csvGridToContour0Dialog.getGridSize();
			// A header row shifts the first data row from index 0 to index 1.
			int top = 0;
			if(csvGridToContour0Dialog.hasHeader()) {
				top = 1;
			}
			Point3s[] point3ds = TXTReadPointUtil.readPointFile0(
				files[i], indexX, indexY, indexZ, true, gridXYsize, top, this, landReport);
			// One unreadable file aborts the whole run here, unlike process21, which only skips
			// that file.
			if(point3ds == null) {
				return null;
			}
			dataRect.expand(point3ds);
		}
		// An invalid rectangle means no point widened it, so the grid cannot be sized. The run
		// stops with a warning.
		if(!dataRect.isValid()) {
			landReport.report(Reportable.WARNING, "入力データの範囲が確定できません");
			return null;
		}
		return dataRect;
	}
	
	/**
	 * 全入力ファイルの座標をグリッドに登録します。
	 */
	private void process20(File[] files, RectGridXY rectGridXY, 
			CheckInfo checkInfo0) {
		for(int i = 0; i < files.length; i++) {
			measureString0 = "座標を取得 " + (i + 1) + " / " + files.length + " " + files[i].getAbsolutePath();
			
			process21(files[i], rectGridXY, checkInfo0);
		}
	}
	
	/**
	 * 1ファイル分の座標をグリッドに登録します。
	 */
	private void process21(File file0, 
			RectGridXY rectGridXY, CheckInfo checkInfo0) {
		int indexX = csvGridToContour0Dialog.getColumnIndexMathX();
		int indexY = csvGridToContour0Dialog.getColumnIndexMathY();
		int indexZ = csvGridToContour0Dialog.getColumnIndexMathZ();
		double gridXYsize = csvGridToContour0Dialog.getGridSize();
		int top = 0;
		if(csvGridToContour0Dialog.hasHeader()) {
			top = 1;
		}
		// Reads the file again with exactly the options used in process10, so the points fall
		// inside the grid's extent.
		Point3s[] point3ds = TXTReadPointUtil.readPointFile0(
			file0, indexX, indexY, indexZ, true, gridXYsize, top, this, landReport);
		if(point3ds == null) {
			return;
		}
		Rect2d dataRect2d = new Rect2d();
		dataRect2d.expand(point3ds);
		for(int i = 0; i < point3ds.length; i++) {
			// Each point goes in as x, y, z with a null fourth argument. The grid aggregates
			// points that share a cell.
			rectGridXY.addPoint(point3ds[i].x, point3ds[i].y, point3ds[i].z, null);
		}
	}
	
	/**
	 * 確認用の東西・南北の線を保存します。
	 */
	private void process30(RectGridXY rectGridXY) {
		Polyline3d[] polyline3dsX = rectGridXY.createPolyline3dX();
		Polyline3d[] polyline3dsY = rectGridXY.createPolyline3dY();
		
		// Output is skipped only when both directions are null. If just one is null, the savers
		// still write a file holding the other.
		if(polyline3dsX == null && polyline3dsY == null) {
			return;
		}
		
		// An empty or null name means this output was not requested. A name without the extension
		// gets it appended, so "check" becomes "check.dxf".
		String fileName0 = csvGridToContour0Dialog.getSaveDxfConfirm();
		if(fileName0 != null && fileName0.length() > 0) {
			if(!StringUtil.isSameExtension(fileName0, "dxf")) {
				fileName0 += ".dxf";
			}
			File saveFile = new File(fileName0);
			processSaveDxfConfirm(saveFile, polyline3dsX, polyline3dsY);
		}
		
		appMediator.showReportLastRow();
		String fileName1 = csvGridToContour0Dialog.getSaveShpConfirm();
		if(fileName1 != null && fileName1.length() > 0) {
			if(!StringUtil.isSameExtension(fileName1, "shp")) {
				fileName1 += ".shp";
			}
			File saveFile = new File(fileName1);
			processSaveShpConfirm(saveFile, polyline3dsX, polyline3dsY);
		}
	}

	/**
	 * グリッドから等高線を作成します。
	 */
	private Polyline3d[] process40(RectGridXY rectGridXY, 
		CheckInfo checkInfo0, CheckInfo checkInfo1) {
		// The progress counters are reset because contouring reports its own progress through this
		// action.
		measureString0 = "等高線作成";
		measureString1 = "";
		measureCountAll = 0;
		measureCountCurrent = 0;
		// The contour step comes from the dialog, and contours are cut at this elevation interval.
		double cuttingElevation = csvGridToContour0Dialog.getStepDouble();
		RectGridXYContour rectGridXYContour = 
			new RectGridXYContour(rectGridXY, cuttingElevation);
		Polyline3d[] polyline3ds = rectGridXYContour.process00(null, checkInfo0, checkInfo1, this);
		if(polyline3ds == null) {
			return null;
		}
		// The line count is reported with thousands separators, for example 12345 shown as 12,345.
		landReport.report(Reportable.REPORT, "等高線の本数 = " + Fmt.insertComma(polyline3ds.length));

		return polyline3ds;
	}
	
	/**
	 * 等高線を保存します。計曲線の間隔は標高の1000倍で判定します。
	 */
	private void process50(Polyline3d[] polyline3ds) {
		
		// emphasisCount is an elevation interval in thousandths: 500 means every multiple of 0.5
		// is an emphasized line. The final else covers every other step choice with 100000, that
		// is multiples of 100.
		int emphasisCount = 0;
		if(csvGridToContour0Dialog.isStep00100()) {
			emphasisCount = 500;
		}else 
		if(csvGridToContour0Dialog.isStep00200()) {
			emphasisCount = 1000;
		}else 
		if(csvGridToContour0Dialog.isStep00500()) {
			emphasisCount = 2500;
		}else 
		if(csvGridToContour0Dialog.isStep01000()) {
			emphasisCount = 5000;
		}else 
		if(csvGridToContour0Dialog.isStep02000()) {
			emphasisCount = 10000;
		}else 
		if(csvGridToContour0Dialog.isStep05000()) {
			emphasisCount = 25000;
		}else 
		if(csvGridToContour0Dialog.isStep10000()) {
			emphasisCount = 50000;
		}else {
			emphasisCount = 100000;
		}
		// DXF and shapefile outputs are independent; either, both or neither may be written
		// depending on which names are filled in.
		String fileName0 = csvGridToContour0Dialog.getSaveDxfContour();
		if(fileName0 != null && fileName0.length() > 0) {
			if(!StringUtil.isSameExtension(fileName0, "dxf")) {
				fileName0 += ".dxf";
			}
			File saveFile = new File(fileName0);
			processSaveDxfContour(saveFile, emphasisCount, polyline3ds);
		}
		
		String fileName1 = csvGridToContour0Dialog.getSaveShpContour();
		if(fileName1 != null && fileName1.length() > 0) {
			if(!StringUtil.isSameExtension(fileName1, "shp")) {
				fileName1 += ".shp";
			}
			File saveFile = new File(fileName1);
			processSaveShpContour(saveFile, emphasisCount, polyline3ds);
		}
	}
	
	
	private void processSaveDxfConfirm(File saveFile, 
		Polyline3d[] polyline3ds0, Polyline3d[] polyline3ds1) {
		// The rectangle starts empty and updateDataRect recomputes it from the added lines before
		// writing.
		Rect3d dataRect = new Rect3d();
		DXFData dxfData = new DXFData(dataRect, 
			saveFile.getName(), saveFile.getAbsolutePath());
		dxfData.addLayer(LAYER_NAME_EAST_AND_WEST, 7, 0);
		dxfData.addLayer(LAYER_NAME_SOUTH_AND_NORTH, 7, 0);
		if(polyline3ds0 != null) {
			for(int i = 0; i < polyline3ds0.length; i++) {
				dxfData.addPolyline(polyline3ds0[i], LAYER_NAME_EAST_AND_WEST);
			}
		}
		if(polyline3ds1 != null) {
			for(int i = 0; i < polyline3ds1.length; i++) {
				dxfData.addPolyline(polyline3ds1[i], LAYER_NAME_SOUTH_AND_NORTH);
			}
		}
		dxfData.updateDataRect();
		// Without a license the writer is asked for the restricted export, which the startup
		// prompt warns may leave some lines unsaved.
		boolean export234 = !hasLicense;
		
		ArrayList[][] ents0 = null;
		// The save is reported only when writeToFile returns true; writer errors go to landReport.
		if(dxfData.writeToFile(saveFile.getAbsolutePath(), ents0, export234, landReport)) {
			landReport.reportSave(saveFile);
		}
	}
	
	private void processSaveDxfContour(File saveFile, 
			int emphasisCount, Polyline3d[] polyline3ds) {
		Rect3d dataRect = new Rect3d();
		DXFData dxfData = new DXFData(dataRect, 
			saveFile.getName(), saveFile.getAbsolutePath());
		dxfData.addLayer(LAYER_NAME_HIGH, 4, 0);
		dxfData.addLayer(LAYER_NAME_LOW, 3, 0);
		for(int i = 0; i < polyline3ds.length; i++) {
			// The line's first Z is scaled by 1000 and truncated to an int before the modulo. With
			// emphasisCount 500, z = 1.5 gives 1500 % 500 = 0 and goes to HIGH, while z = 1.2
			// gives 1200 % 500 = 200 and goes to LOW. Java's remainder keeps the dividend's sign,
			// so z = -1.5 also gives 0.
			if(((int)(polyline3ds[i].getFirstZ() * 1000.0) % emphasisCount) == 0) {
				dxfData.addPolyline(polyline3ds[i], LAYER_NAME_HIGH);
			}else {
				dxfData.addPolyline(polyline3ds[i], LAYER_NAME_LOW);
			}
		}
		dxfData.updateDataRect();
		boolean export234 = !hasLicense;

		ArrayList[][] ents0 = null;
		if(dxfData.writeToFile(saveFile.getAbsolutePath(), ents0, export234, landReport)) {
			landReport.reportSave(saveFile);
		}
	}

	private void processSaveShpConfirm(File saveFile, 
		Polyline3d[] polyline3ds0, Polyline3d[] polyline3ds1) {
		String[] attributeNames = new String[2];
		char[] attributeTypes = new char[2];
		int[] attributeSize = new int[2];;
		int[] attributeDecs = new int[2];
		int[] attributeFlgs = null;
		int[] attributeOffs = null;
		int indexR = 0;
		// The flag field is one digit wide and holds 1 for east-west lines and 0 for south-north
		// lines.
		attributeNames[indexR] = FIELD_NAME_EAST_AND_WEST;
		attributeTypes[indexR] = 'N';
		attributeSize[indexR] = 1;
		attributeDecs[indexR] = 0;
		
		indexR++;
		// IDs restart at 1 for each direction, so only the pair of flag and ID identifies a
		// record.
		attributeNames[indexR] = FIELD_NAME_ID;
		attributeTypes[indexR] = 'N';
		attributeSize[indexR] = 10;
		attributeDecs[indexR] = 0;
		
		// Shape type 13 is PolyLineZ in the shapefile format; the check lines always keep their Z
		// values.
		int type = 13;
		SHPData shpData = new SHPData(type, 
			saveFile.getName(), saveFile.getAbsolutePath(),  
			attributeNames, attributeTypes, attributeSize, 
			attributeDecs, attributeFlgs, attributeOffs, landReport);
		shpData.setEditable();

		if(polyline3ds0 != null) {
			for(int i = 0; i < polyline3ds0.length; i++) {
				SHPRecord shpRecord = shpData.createNewRecord();
				shpRecord.setAttributeInt(FIELD_NAME_EAST_AND_WEST, 1);
				shpRecord.setAttributeInt(FIELD_NAME_ID, i + 1);
				shpRecord.addElement(new SHPPolyline(polyline3ds0[i], true, false, shpRecord));
				shpData.addRecord(shpRecord);
			}
		}
		if(polyline3ds1 != null) {
			for(int i = 0; i < polyline3ds1.length; i++) {
				SHPRecord shpRecord = shpData.createNewRecord();
				shpRecord.setAttributeInt(FIELD_NAME_EAST_AND_WEST, 0);
				shpRecord.setAttributeInt(FIELD_NAME_ID, i + 1);
				shpRecord.addElement(new SHPPolyline(polyline3ds1[i], true, false, shpRecord));
				shpData.addRecord(shpRecord);
			}
		}
		boolean export234 = !hasLicense;
		// Unlike the DXF savers, this does not call reportSave afterwards.
		SHPWriteUtil.writeShpPoly(shpData.getFullName(), shpData, 0, -1, false, landReport, export234);
	}
	
	private void processSaveShpContour(File saveFile, 
			int emphasisCount, Polyline3d[] polyline3ds) {
		String[] attributeNames = new String[2];
		char[] attributeTypes = new char[2];
		int[] attributeSize = new int[2];;
		int[] attributeDecs = new int[2];
		int[] attributeFlgs = null;
		int[] attributeOffs = null;
		int indexR = 0;
		attributeNames[indexR] = FIELD_NAME_CODE;
		attributeTypes[indexR] = 'N';
		// A width of 4 fits the four-digit codes 7101 and 7102.
		attributeSize[indexR] = 4;
		attributeDecs[indexR] = 0;
		
		indexR++;
		attributeNames[indexR] = FIELD_NAME_ALTI;
		attributeTypes[indexR] = 'N';
		attributeSize[indexR] = 10;
		// Elevation is stored ten characters wide with three decimals, matching the thousandths
		// used for classification.
		attributeDecs[indexR] = 3;
		
		int type = 13;
		// When the 2D option is selected, type 3 (PolyLine) is written instead of 13 (PolyLineZ),
		// dropping Z from the geometry. The elevation stays in the attribute.
		if(csvGridToContour0Dialog.isShp2D()) {
			type = 3;
		}
		SHPData shpData = new SHPData(type, 
				saveFile.getName(), saveFile.getAbsolutePath(),  
				attributeNames, attributeTypes, attributeSize, 
				attributeDecs, attributeFlgs, attributeOffs, landReport);
		shpData.setEditable();
		for(int i = 0; i < polyline3ds.length; i++) {
			SHPRecord shpRecord = shpData.createNewRecord();
			// Uses the same thousandths test as the DXF contour saver, so a line gets the same
			// class in both outputs.
			if(((int)(polyline3ds[i].getFirstZ() * 1000.0) % emphasisCount) == 0) {
				shpRecord.setAttributeInt(FIELD_NAME_CODE, FIELD_CODE_HIGH);
			}else {
				shpRecord.setAttributeInt(FIELD_NAME_CODE, FIELD_CODE_LOW);
			}
			// The elevation attribute is taken from the first vertex of the line.
			shpRecord.setAttributeDouble(FIELD_NAME_ALTI, polyline3ds[i].getFirstZ());
			shpRecord.addElement(new SHPPolyline(polyline3ds[i], true, false, shpRecord));
			shpData.addRecord(shpRecord);
		}
		boolean export234 = !hasLicense;

		SHPWriteUtil.writeShpPoly(shpData.getFullName(), shpData, 0, -1, false, landReport, export234);
	}
	
}
