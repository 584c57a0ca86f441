/*
 * Converts raster text files read by TXTEsriAsciiPointReader into point or square-polygon
 * shapefiles and LAS files, either for one chosen file or for every file with a chosen extension
 * in a folder. processDialog gathers settings through a reused dialog, and process00 then runs
 * processWithSettings, process02 and processFile in turn. The reader calls back processXyz for
 * each cell, which appends to the shared point3dList that exists only while processFile runs.
 * processSaveShp builds one record per kept point, and the license flag limits what the shapefile
 * and LAS writers save.
 */
package ixdefen.main.txt;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.las.LASSaveUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTEsriAsciiPointReader;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.PointProcessor;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class TXTEsriAsciiRasterToShp0Action extends WelraTroAction implements PointProcessor{

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME  = "EsriASCIIラスターをシェープに変換";

	private static final String FIELD_NAME_ID = "ID";
	private static final String FIELD_NAME_X = "X";
	private static final String FIELD_NAME_Y = "Y";
	private static final int DECIMAL_LENGTH_3 = 3;

	/**
	 * Refreshed from the dialog at the start of every run, so a previous run's choice never
	 * carries over.
	 */
	private boolean excludeValueEnabled = false;
	/**
	 * excludeValue keeps its last value when exclusion is off, but processXyz reads it only when
	 * excludeValueEnabled is true. point3dList is null between files and non-null only inside
	 * processFile.
	 */
	private double excludeValue = -9999; private ArrayList point3dList = null;

	private TXTEsriAsciiRasterToShp0Dialog txtEsriAsciiRasterToShp0Dialog;

	public TXTEsriAsciiRasterToShp0Action(boolean noCheckFlagTmp, 
										  AppMediator appMediatorTmp){
		super(MENU_NAME, noCheckFlagTmp, appMediatorTmp);
	}

	@Override
	public boolean processDialog() {
		// A true result from this option check grants the license for the rest of the action,
		// skipping the confirmation below.
		if (OptOpt.option_fukken_co_jp_20190201()) {
			hasLicense = true;
		}
		
		if (!hasLicense) {
			// Without a license the user must confirm continuing; declining cancels the action
			// before the dialog is shown.
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")) {
				return false;
			}
		}
		
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only once; later runs reuse it and only call
		// initialize to reset its contents.
		if (txtEsriAsciiRasterToShp0Dialog == null) {
			txtEsriAsciiRasterToShp0Dialog = new TXTEsriAsciiRasterToShp0Dialog(MENU_NAME, appMediator);
			txtEsriAsciiRasterToShp0Dialog.initialize();
			txtEsriAsciiRasterToShp0Dialog.pack();
			txtEsriAsciiRasterToShp0Dialog.setLocationToCenter(landFrame);
		}else {
			txtEsriAsciiRasterToShp0Dialog.initialize();
		}
		
		txtEsriAsciiRasterToShp0Dialog.setVisible(true);

		// A false return stops the action; process00 is expected to run only after this returns
		// true.
		if (!txtEsriAsciiRasterToShp0Dialog.isOK()) {
			return false;
		}

		return true;
	}

	@Override
	public boolean process00(CheckInfo checkInfoLeft,
							 CheckInfo checkInfoRight,
							 Rect3d rect3d) {
		// Always reports success, even when process02 stops early after showing a warning.
		processWithSettings(checkInfoLeft,
							checkInfoRight,
							rect3d);
		return true;
	}

	private void processWithSettings(CheckInfo checkInfoLeft,
									 CheckInfo checkInfoRight,
									 Rect3d rect3d) {
		// Settings are read here, before any file is parsed, because processXyz uses these fields
		// during parsing.
		excludeValueEnabled = txtEsriAsciiRasterToShp0Dialog.isExcludeValue();
		if (excludeValueEnabled) {
			excludeValue = txtEsriAsciiRasterToShp0Dialog.getExcludeValue();
		}

		try {
			process02(checkInfoLeft, 
					  checkInfoRight,
					  rect3d);
		}finally {
			// Clears the point list even if an exception escapes, so a failed run does not keep a
			// large list alive.
			point3dList = null;
		}
	}

	public void process02(CheckInfo checkInfoLeft,
						  CheckInfo checkInfoRight,
						  Rect3d rect3d) {

		// Folder mode when the dialog reports no single file; every input and output path is then
		// treated as a folder.
		if (!txtEsriAsciiRasterToShp0Dialog.isFileOrFolderFile()) {
			String openAny = txtEsriAsciiRasterToShp0Dialog.getOpenAny();
			if ((openAny == null) || (openAny.length() == 0)) {
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return;
			}
			File txtFolder = new File(openAny);
			if (!txtFolder.exists()) {
				appMediator.showWarningDialog("フォルダ[" + openAny + "]がありません");
				return;
			}
			if (!txtFolder.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + openAny + "]はフォルダではありません");
				return;
			}

			File[] dirTxtFiles = txtFolder.listFiles();

			if ((dirTxtFiles == null) || (dirTxtFiles.length == 0)) {
				appMediator.showWarningDialog("フォルダ[" + openAny + "]にファイルがありません");
				return;
			}
			landReport.report(Reportable.REPORT, "入力フォルダ " + txtFolder.getAbsolutePath());

			// Defaults to csv; the dat check runs last, so it wins if both txt and dat are
			// reported.
			String extStr = "csv";
			if (txtEsriAsciiRasterToShp0Dialog.isFormatTxt()) {
				extStr = "txt";
			}
			if (txtEsriAsciiRasterToShp0Dialog.isFormatDat()) {
				extStr = "dat";
			}

			ArrayList listTmp = new ArrayList(dirTxtFiles.length);
			for (int i = 0;i < dirTxtFiles.length;i++) {
				// Only files whose extension matches extStr are converted; other entries in the
				// folder are ignored.
				if (StringUtil.isSameExtension(dirTxtFiles[i].getName(), extStr)) {
					listTmp.add(dirTxtFiles[i]);
				}
			}

			if (listTmp.isEmpty()) {
				appMediator.showWarningDialog("フォルダ[" + openAny + "]には拡張子" + extStr + "のファイルがありません");
				return;
			}

			Object[] objects = listTmp.toArray();
			File[] txtFiles = new File[objects.length];
			System.arraycopy(objects, 0, txtFiles, 0, objects.length);

			// Each output folder is optional, but one that is set and missing stops the whole run
			// before any file is processed.
			File shpPointFolder = null;
			String saveShpPoint = txtEsriAsciiRasterToShp0Dialog.getSaveShpPoint();
			if ((saveShpPoint != null) && (saveShpPoint.length() > 0)) {
				shpPointFolder = new File(saveShpPoint);
				if (!shpPointFolder.exists()) {
					landReport.report(Reportable.WARNING, "ポイントのシェープファイル保存フォルダ" + shpPointFolder.getAbsolutePath() + "がありません");
					return;
				}
			}

			File saveShpPolygonFolder = null;
			String saveShpPolygon = txtEsriAsciiRasterToShp0Dialog.getSaveShpPolygon();
			if ((saveShpPolygon != null) && (saveShpPolygon.length() > 0)) {
				saveShpPolygonFolder = new File(saveShpPolygon);
				if (!saveShpPolygonFolder.exists()) {
					landReport.report(Reportable.WARNING, "ポリゴンのシェープファイル保存フォルダ" + saveShpPolygonFolder.getAbsolutePath() + "がありません");
					return;
				}
			}

			File shpLasFolder = null;
			String saveLas = txtEsriAsciiRasterToShp0Dialog.getSaveLas();
			if ((saveLas != null) && (saveLas.length() > 0)) {
				shpLasFolder = new File(saveLas);
				if (!shpLasFolder.exists()) {
					landReport.report(Reportable.WARNING, "LASファイル保存フォルダ" + shpLasFolder.getAbsolutePath() + "がありません");
					return;
				}
			}

			for (int i = 0;i < txtFiles.length;i++) {
				// Progress text such as "2 / 5 name.txt" for the file being converted.
				measureString0 = ((i + 1) + " / " + txtFiles.length) + " " + txtFiles[i].getName();
				File shpPointFile = null;
				if (shpPointFolder != null) {
					// Output names reuse the input name with a new extension, e.g. a.txt gives
					// a.shp in the point and polygon folders and a.las in the LAS folder.
					String shpPointFileName = StringUtil.getChangedExtension(txtFiles[i].getName(), "shp");
					shpPointFile = new File(shpPointFolder, shpPointFileName);
				}
				File shpPolygonFile = null;
				if (saveShpPolygonFolder != null) {
					String shpPolygonFileName = StringUtil.getChangedExtension(txtFiles[i].getName(), "shp");
					shpPolygonFile = new File(saveShpPolygonFolder, shpPolygonFileName);
				}
				File saveLasFile = null;
				if (shpLasFolder != null) {
					String lasFileName = StringUtil.getChangedExtension(txtFiles[i].getName(), "las");
					saveLasFile = new File(shpLasFolder, lasFileName);
				}
				processFile(txtFiles[i], 
							shpPointFile,
							shpPolygonFile,
							saveLasFile, 
							checkInfoRight,
							rect3d);
				// Requests garbage collection between files, since each file can fill a large
				// point list, then refreshes the memory display.
				System.gc();
				appMediator.updateMemoryStatus();
			}
		} else {
			String openAny = txtEsriAsciiRasterToShp0Dialog.getOpenAny();
			if ((openAny == null) || (openAny.length() == 0)) {
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}
			File readFile = new File(openAny);
			if (!readFile.exists()) {
				appMediator.showWarningDialog("ファイル[" + openAny + "]がありません");
				return;
			}
			if (!readFile.isFile()) {
				appMediator.showWarningDialog("ファイル[" + openAny + "]はファイルではありません");
				return;
			}
			landReport.report(Reportable.REPORT, "入力ファイル " + readFile.getAbsolutePath());

			File shpPointFile = null;
			String saveShpPointFile = txtEsriAsciiRasterToShp0Dialog.getSaveShpPoint();
			if ((saveShpPointFile != null) && (saveShpPointFile.length() > 0)) {
				// Single-file mode appends the extension when it is missing, e.g. "out" becomes
				// "out.shp"; an empty path leaves that output off.
				if (!StringUtil.isSameExtension(saveShpPointFile, "shp")) {
					saveShpPointFile += ".shp";
				}
				shpPointFile = new File(saveShpPointFile);
				landReport.report(Reportable.REPORT, "ポイントのシェープファイル " + shpPointFile.getAbsolutePath());
			}

			File polygonFile = null;
			String saveShpPolygonFile = txtEsriAsciiRasterToShp0Dialog.getSaveShpPolygon();
			if ((saveShpPolygonFile != null) && (saveShpPolygonFile.length() > 0)) {
				if (!StringUtil.isSameExtension(saveShpPolygonFile, "shp")) {
					saveShpPolygonFile += ".shp";
				}
				polygonFile = new File(saveShpPolygonFile);
				landReport.report(Reportable.REPORT, "ポリゴンのシェープファイル " + polygonFile.getAbsolutePath());
			}

			File saveLasFile = null;
			String saveLas = txtEsriAsciiRasterToShp0Dialog.getSaveLas();
			if ((saveLas != null) && (saveLas.length() > 0)) {
				if (!StringUtil.isSameExtension(saveLas, "las")) {
					saveLas += ".las";
				}
				saveLasFile = new File(saveLas);
				landReport.report(Reportable.REPORT, "LASファイル " + saveLasFile.getAbsolutePath());
			}

			processFile(readFile, 
						shpPointFile,
						polygonFile,
						saveLasFile, 
						checkInfoRight,
						rect3d);
		}
	}

	private void processFile(File txtFile,
							 File shpPointFile,
							 File shpPolygonFile,
							 File saveLasFile, 
							 CheckInfo checkInfo,
							 Rect3d rect3d) {
		
		// A fresh list per file with a large initial capacity; processXyz appends to it while
		// readWhole parses the file.
		point3dList = new ArrayList(1000000);
		
		try {
			TXTEsriAsciiPointReader txtEsriAsciiPointReader = new TXTEsriAsciiPointReader();
			// This action is passed as the callback targets, so parsed cells arrive through
			// processXyz; a false result skips all output and the report refresh below.
			if (!txtEsriAsciiPointReader.readWhole(txtFile, 
												   this,
												   this,
												   landReport)) {
				return;
			}

			// A null array is treated as the file having no kept points, e.g. when every cell
			// matched the exclude value.
			Point3d[] point3ds = Point3dUtil.systemArraycopy(point3dList);

			if (point3ds != null) {
				// The cell size read from the file header sets the side length of each polygon
				// square.
				double cellSize = txtEsriAsciiPointReader.getCellSize();

				if (shpPointFile != null) {
					processSaveShp(point3ds, 
								   cellSize,
								   true,
								   shpPointFile);
				}

				if (shpPolygonFile != null) {
					processSaveShp(point3ds, 
								   cellSize,
								   false,
								   shpPolygonFile);
				}
				
				if (saveLasFile != null) {
					// The LAS writer gets the license flag and this action as well, so the same
					// license limit applies to LAS output.
					LASSaveUtil.saveLasFile(point3ds, 
											saveLasFile,
											hasLicense,
											this,
											landReport);
				}

			}else {
				landReport.report(Reportable.ATTENTION, txtFile.getAbsolutePath() + " 有効なポイントがありません");
			}
		}finally {
			point3dList = null;
		}

		appMediator.showReportLastRow();
	}

	private void processSaveShp(Point3d[] point3ds,
								double cellSize,
								boolean isPoint,
								File file) {
		boolean idEnabled = txtEsriAsciiRasterToShp0Dialog.isAddID();
		String elevationFieldName = txtEsriAsciiRasterToShp0Dialog.getFieldFieldNameValue();

		// Three fixed fields for X, Y and elevation, plus one for ID when enabled, so the arrays
		// hold 3 or 4 entries.
		int elevationFieldNumber = 3;
		if (idEnabled) {
			elevationFieldNumber += 1;
		}
		String[] shpFieldNames = new String[elevationFieldNumber];
		char[] shpFieldTypes = new char[elevationFieldNumber];
		int[] shpFieldLength = new int[elevationFieldNumber];
		int[] shpFieldDecimalLength = new int[elevationFieldNumber];
		// Both white-space format arrays are left null and passed through unchanged to SHPData.
		int[] shpFieldFormatWhiteSpaceLeft = null;
		int[] shpFieldFormatWhiteSpaceRight = null;
		int fieldNumberCounter = 0;
		if (idEnabled) {
			shpFieldNames[fieldNumberCounter] = FIELD_NAME_ID;
			shpFieldTypes[fieldNumberCounter] = 'N';
			// The ID field is 9 digits with no decimals, since its decimal length stays at the
			// array default of 0.
			shpFieldLength[fieldNumberCounter] = 9;
			fieldNumberCounter++;
		}
		shpFieldNames[fieldNumberCounter] = FIELD_NAME_X;
		shpFieldTypes[fieldNumberCounter] = 'N';
		shpFieldLength[fieldNumberCounter] = 13;
		shpFieldDecimalLength[fieldNumberCounter] = DECIMAL_LENGTH_3;
		fieldNumberCounter++;
		shpFieldNames[fieldNumberCounter] = FIELD_NAME_Y;
		shpFieldTypes[fieldNumberCounter] = 'N';
		shpFieldLength[fieldNumberCounter] = 13;
		shpFieldDecimalLength[fieldNumberCounter] = DECIMAL_LENGTH_3;
		fieldNumberCounter++;
		// The elevation field name comes from the dialog, so it could clash with the X, Y or ID
		// field names if the user chooses one of them.
		shpFieldNames[fieldNumberCounter] = elevationFieldName;
		shpFieldTypes[fieldNumberCounter] = 'N';
		shpFieldLength[fieldNumberCounter] = 13;
		shpFieldDecimalLength[fieldNumberCounter] = DECIMAL_LENGTH_3;
		fieldNumberCounter++;
		// shape type: 11 = PointZ, 15 = PolygonZ
		SHPData shpDataTmp = new SHPData(isPoint ? 11 : 15,
										 file.getName(),
										 file.getAbsolutePath(),
										 shpFieldNames,
										 shpFieldTypes,
										 shpFieldLength, 
										 shpFieldDecimalLength,
										 shpFieldFormatWhiteSpaceLeft,
										 shpFieldFormatWhiteSpaceRight, 
										 landReport);
		// Records can be added only after setEditable has been called.
		shpDataTmp.setEditable();

		double halfCellSize = cellSize / 2.0f;
		for (int i = 0;i < point3ds.length;i++) {
			SHPRecord recordTmp = shpDataTmp.createNewRecord();
			if (idEnabled) {
				// IDs are 1-based positions in point3ds, e.g. the third point gets ID 3.
				recordTmp.setAttributeInt(FIELD_NAME_ID, (i + 1));
			}
			Point3d point3dTmp = point3ds[i];
			// Coordinates are stored as text rounded to 3 decimals, matching the field layout of
			// 13 characters with 3 decimals.
			recordTmp.setAttributeString(FIELD_NAME_X, Fmt.fmt(point3dTmp.x, DECIMAL_LENGTH_3));
			recordTmp.setAttributeString(FIELD_NAME_Y, Fmt.fmt(point3dTmp.y, DECIMAL_LENGTH_3));
			recordTmp.setAttributeString(elevationFieldName, Fmt.fmt(point3dTmp.z, DECIMAL_LENGTH_3));
			if (isPoint) {
				recordTmp.addElement(new SHPPoint(point3dTmp.x, point3dTmp.y, point3dTmp.z, true, false, recordTmp));
			}else {
				// Builds a closed square centred on the cell, going left-bottom, left-top,
				// right-top, right-bottom and back to the start. For example, a point (100, 200,
				// 5) with cell size 2 gives corners (99,199), (99,201), (101,201), (101,199),
				// (99,199), all at height 5. This is a clockwise ring, the order shapefiles expect
				// for an outer ring.
				Polyline3d polyline3d = new Polyline3d(5);
				polyline3d.add(point3dTmp.x - halfCellSize, point3dTmp.y - halfCellSize, point3dTmp.z);
				polyline3d.add(point3dTmp.x - halfCellSize, point3dTmp.y + halfCellSize, point3dTmp.z);
				polyline3d.add(point3dTmp.x + halfCellSize, point3dTmp.y + halfCellSize, point3dTmp.z);
				polyline3d.add(point3dTmp.x + halfCellSize, point3dTmp.y - halfCellSize, point3dTmp.z);
				polyline3d.add(point3dTmp.x - halfCellSize, point3dTmp.y - halfCellSize, point3dTmp.z);
				recordTmp.addElement(new SHPPolyline(polyline3d, true, false, recordTmp));
			}
			shpDataTmp.addRecord(recordTmp);
		}
		
		// Without a license the writer is told to save only part of the data, as the confirmation
		// in processDialog warned.
		boolean isOnlyToten = !hasLicense;
		
		if (SHPWriteUtil.writeShpFile(shpDataTmp, 
									  file,
									  landReport,
									  "レコード数=" + Fmt.insertComma(point3ds.length), 
									  isOnlyToten)) {
			// The projection file is written only when the shapefile write succeeded, using the
			// coordinate system chosen in the dialog.
			int coordSystemNumber = txtEsriAsciiRasterToShp0Dialog.getCoordSystemNumber();
			PRJWriter.writePrjFile(shpDataTmp.getFullName(), coordSystemNumber, landReport);
		}
	}

	@Override
	public void processXyz(double xKukan, double yKukan, 
						   double zKukan) {
		// Cells whose value lies within 0.0001 of the exclude value are dropped. For example, with
		// an exclude value of -9999, a value of -9999.00005 is skipped but -9998.9 is kept.
		if (excludeValueEnabled) {
			if (Math.abs(zKukan - excludeValue) < 0.0001) {
				return;
			}
		}
		
		Point3d point3d = new Point3d(xKukan, yKukan, zKukan);
		// This needs point3dList to be non-null, so the reader may call it only while processFile
		// is running.
		point3dList.add(point3d);
	}

}
