/*
 * Converts DXF drawings into up to three shapefiles, one for points, one for polylines and one for
 * polygons, each with attribute columns for layer, entity kind, a reference coordinate and color.
 * processDialog collects the options from a dialog that is kept between runs. process00 then
 * passes through process01 to process02, which checks a single input file or a folder of DXF files
 * and works out the output paths. process03 reads each DXF once and gives the same DXFData to the
 * three save methods; each rereads the dialog flags, builds an SHPData with matching columns, adds
 * one record per usable entity, and writes the .shp and a .prj only when at least one record
 * exists. Everything after processDialog reads the dialog it creates, so processDialog must run
 * first.
 */
package ixdefen.main.dxf;

import java.io.File;

import ixdefen.file.dxf.DXFArc;
import ixdefen.file.dxf.DXFCircle;
import ixdefen.file.dxf.DXFColor;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.file.dxf.DXFLine;
import ixdefen.file.dxf.DXFPoint;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFReaderUtil;
import ixdefen.file.dxf.DXFText;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.FileColor;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * Menu action whose only own state between runs is the dialog instance; hasLicense, appMediator,
 * landReport and measureString0 come from WelraTroAction and are used as they stand.
 */
public class DXFToShp0Action extends WelraTroAction
{
	private static final long serialVersionUID = 1;
	
	/**
	 * Used as the menu label and also as the title of the dialog and of the license confirmation.
	 */
	private static final String MENU_NAME = "DXFからシェープファイル";
	
	/**
	 * Attribute column names. The same constants both define the columns and address them in
	 * setAttributeString, so a rename made here stays consistent across both uses.
	 */
	private static final String FIELD_NAME_LAYER  = "LAYER";
	private static final String FIELD_NAME_ENTITY = "ENTITY";
	private static final String FIELD_NAME_X      = "X";
	private static final String FIELD_NAME_Y      = "Y";
	private static final String FIELD_NAME_Z      = "Z";
	private static final String FIELD_NAME_TEXT   = "TEXT";
	private static final String FIELD_NAME_COLOR  = "COLOR";
	
	/**
	 * Number of decimals used when formatting X, Y and Z. It must agree with the 3 given as the
	 * second length of the 13-wide numeric columns, or the formatted values would not fit the
	 * column definitions.
	 */
	private static final int DECIMAL_LENGTH_3 = 3;		// 小数以下の桁数
	
	/**
	 * Created on the first processDialog and reused afterwards. Every process method reads its
	 * options from it, so it is null until processDialog has run at least once.
	 */
	private DXFToShp0Dialog dxfToShp0Dialog;
	
	/**
	 * Hands the menu name, license state and mediator to the base action.
	 */
	public DXFToShp0Action(boolean hasLicense, AppMediator appMediator)
	{
		super(MENU_NAME, hasLicense, appMediator);
	}
	
	/**
	 * Returns true only when the user accepts the license notice, if one is shown, and then closes
	 * the dialog with OK; any other outcome cancels the conversion.
	 */
	@Override
	public boolean processDialog()
	{
		// Without a license the user must confirm that only part of the data will be saved;
		// declining cancels the action before the dialog opens.
		if (!hasLicense)
		{
			if (!appMediator.showConfirmDialog(MENU_NAME,
												"ライセンスが設定されていないので、一部のデータしか保存しません")) return false;
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centered on the main frame only once. Later runs only
		// call initialize again, so its size and position stay as they were.
		if (dxfToShp0Dialog == null)
		{
			dxfToShp0Dialog = new DXFToShp0Dialog(MENU_NAME, appMediator);
			dxfToShp0Dialog.initialize();
			dxfToShp0Dialog.pack();
			dxfToShp0Dialog.setLocationToCenter(landFrame);
		}
		else dxfToShp0Dialog.initialize();
		dxfToShp0Dialog.setVisible(true);
		if (!dxfToShp0Dialog.isOK()) return false;
	
		return true;
	}
	
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo populationInfo, Rect3d areaRect)
	{
		// Always returns true, even when process02 stops early on a warning, because problems are
		// reported through dialogs and the report instead of the return value.
		process01(checkInfo, populationInfo, areaRect);
		return true;
	}
	
	/**
	 * Forwards unchanged to process02; checkInfo is not passed further.
	 */
	private void process01(CheckInfo checkInfo, CheckInfo populationInfo, Rect3d areaRect)
	{
		process02(checkInfo, populationInfo, areaRect);
	}
	
	/**
	 * Logs the chosen options, validates the input and outputs for either folder mode or file
	 * mode, then calls process03 once per DXF file. Any failed check returns before a single file
	 * is converted.
	 */
	public void process02(CheckInfo checkInfo, CheckInfo populationInfo, Rect3d areaRect)
	{
		// The flags are only logged here. The save methods read them from the dialog again, so the
		// dialog must keep the same state for the whole run.
		boolean is2D = dxfToShp0Dialog.isDimension2D();
		boolean is3D = dxfToShp0Dialog.isDimension3D();
		landReport.report(Reportable.REPORT, "二次元 = " + is2D);
		landReport.report(Reportable.REPORT, "三次元 = " + is3D);
		
		// Logged here and read again after each successful shapefile write to produce the matching
		// .prj file.
		int coordNumber = dxfToShp0Dialog.getCoordSystemNumber();
		
		landReport.report(Reportable.REPORT, "平面直角座標系 = " + coordNumber);
		
		boolean pointFromPoint = dxfToShp0Dialog.isToPointFromPoint();
		boolean pointFromText = dxfToShp0Dialog.isToPointFromText();
		
		landReport.report(Reportable.REPORT, "ポイント <- ポイント = " + pointFromPoint);
		landReport.report(Reportable.REPORT, "ポイント <- テキスト = " + pointFromText);
		
		boolean polylineFromPolyline = dxfToShp0Dialog.isToPolylineFromPolyline();
		boolean polylineFromLine = dxfToShp0Dialog.isToPolylineFromLine();
		boolean polylineFromArc = dxfToShp0Dialog.isToPolylineFromArc();
		
		landReport.report(Reportable.REPORT, "ポリライン <- ポリライン = " + polylineFromPolyline);
		landReport.report(Reportable.REPORT, "ポリライン <- ライン = " + polylineFromLine);
		landReport.report(Reportable.REPORT, "ポリライン <- 円弧 = " + polylineFromArc);
		
		boolean polygonFromPolyline = dxfToShp0Dialog.isToPolygonFromPolyline();
		boolean polygonFromCircle = dxfToShp0Dialog.isToPolygonFromCircle();
		
		landReport.report(Reportable.REPORT, "ポリゴン <- 閉じたポリライン = " + polygonFromPolyline);
		landReport.report(Reportable.REPORT, "ポリゴン <- 円 = " + polygonFromCircle);
		
		// Both modes read the same getters, getOpenDxf and the three getSaveShp methods, but
		// folder mode treats the values as folders and file mode treats them as file paths.
		boolean isFileFile = dxfToShp0Dialog.isFileOrFolderFile();
		if (!isFileFile)
		{
			String inFolderName = dxfToShp0Dialog.getOpenDxf();
			// Problems with the input stop the run with a warning dialog before any output path is
			// looked at.
			if (inFolderName == null || inFolderName.length() == 0)
			{
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return;
			}
			File inFolder = new File(inFolderName);
			if (!inFolder.exists())
			{
				appMediator.showWarningDialog("フォルダ[" + inFolderName + "]がありません");
				return;
			}
			if (!inFolder.isDirectory())
			{
				appMediator.showWarningDialog("フォルダ[" + inFolderName + "]はフォルダではありません");
				return;
			}
			File[] fileArray = inFolder.listFiles();
			// listFiles returns null when the folder cannot be listed, so a null result and an
			// empty folder are handled the same way.
			if (fileArray == null || fileArray.length == 0)
			{
				appMediator.showWarningDialog("フォルダ[" + inFolderName + "]にファイルがありません");
				return;
			}
			landReport.report(Reportable.REPORT, "入力フォルダ " + inFolder.getAbsolutePath());
			
			//////////////////////////////////////////////////
			//
			// dxf ファイルを収集する
			//
			//////////////////////////////////////////////////
			
			File[] dxfFileArray = DXFFileUtil.listupDxfFiles(inFolder, landReport);
			// Returns without a dialog when no DXF files are found; any message is left to
			// listupDxfFiles, which is given the report.
			if (dxfFileArray == null || dxfFileArray.length == 0) return;
			
			//////////////////////////////////////////////////
			//
			// シェープファイル保存フォルダをチェックする
			//
			//////////////////////////////////////////////////
			
			File pointShapeFolder = null;
			// An empty or null output folder turns that geometry kind off: its File stays null and
			// process03 skips the matching save. A folder that is named but missing aborts the
			// whole run with a report warning rather than a dialog.
			String pointFolderName = dxfToShp0Dialog.getSaveShpPoint();
			if (pointFolderName != null && pointFolderName.length() > 0)
			{
				pointShapeFolder = new File(pointFolderName);
				if (!pointShapeFolder.exists())
				{
					landReport.report(Reportable.WARNING,
																"ポイントのシェープファイル保存フォルダ" + pointShapeFolder.getAbsolutePath() + "がありません");
					return;
				}
			}
			File polylineShapeFolder = null;
			String polylineFolderName = dxfToShp0Dialog.getSaveShpPolyline();
			if (polylineFolderName != null && polylineFolderName.length() > 0)
			{
				polylineShapeFolder = new File(polylineFolderName);
				if (!polylineShapeFolder.exists())
				{
					landReport.report(Reportable.WARNING,
																"ポリラインのシェープファイル保存フォルダ" + polylineShapeFolder.getAbsolutePath() + "がありません");
					return;
				}
			}
			File polygonShapeFolder = null;
			String polygonFolderName = dxfToShp0Dialog.getSaveShpPolygon();
			if (polygonFolderName != null && polygonFolderName.length() > 0)
			{
				polygonShapeFolder = new File(polygonFolderName);
				if (!polygonShapeFolder.exists())
				{
					landReport.report(Reportable.WARNING,
																"ポリゴンのシェープファイル保存フォルダ" + polygonShapeFolder.getAbsolutePath() + "がありません");
					return;
				}
			}
			
			//////////////////////////////////////////////////
			//
			// 変換処理をする
			//
			//////////////////////////////////////////////////
			for (int ii=0; ii<dxfFileArray.length; ii++)
			{
				// Progress text for the current file; for example, the second of five files gives
				// "2 / 5 site.dxf".
				measureString0 = (ii + 1) + " / " + dxfFileArray.length + " " + dxfFileArray[ii].getName();
				File pointShapeFile = null;
				if (pointShapeFolder != null)
				{
					// Each output keeps the DXF base name with a shp extension, so site.dxf
					// becomes site.shp in every chosen folder. The three kinds therefore share one
					// file name, and only distinct folders keep them apart.
					String shapeFileName = StringUtil.getChangedExtension(dxfFileArray[ii].getName(), "shp");
					pointShapeFile = new File(pointShapeFolder, shapeFileName);
				}
				File polylineShapeFile = null;
				if (polylineShapeFolder != null)
				{
					String shapeFileName = StringUtil.getChangedExtension(dxfFileArray[ii].getName(), "shp");
					polylineShapeFile = new File(polylineShapeFolder, shapeFileName);
				}
				File polygonShapeFile = null;
				if (polygonShapeFolder != null)
				{
					String shapeFileName = StringUtil.getChangedExtension(dxfFileArray[ii].getName(), "shp");
					polygonShapeFile = new File(polygonShapeFolder, shapeFileName);
				}
				// Files are converted one after another in the order listupDxfFiles returned them.
				// A file that fails to read is skipped without stopping the loop.
				process03(dxfFileArray[ii], pointShapeFile, polylineShapeFile, polygonShapeFile, populationInfo, areaRect);
				
				// Requests a garbage collection after each file, once its DXFData is no longer
				// referenced, and then refreshes the memory display.
				System.gc();
				appMediator.updateMemoryStatus();
			}
		}
		else
		{
			// In file mode getOpenDxf is a single DXF path, and each getSaveShp value is a full
			// output file path instead of a folder.
			String inputFileName = dxfToShp0Dialog.getOpenDxf();
			if (inputFileName == null || inputFileName.length() == 0)
			{
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}
			File inputFile = new File(inputFileName);
			if (!inputFile.exists())
			{
				appMediator.showWarningDialog("ファイル[" + inputFileName + "]がありません");
				return;
			}
			if (!inputFile.isFile())
			{
				appMediator.showWarningDialog("ファイル[" + inputFileName + "]はファイルではありません");
				return;
			}
			landReport.report(Reportable.REPORT, "入力ファイル " + inputFile.getAbsolutePath());
			
			//////////////////////////////////////////////////
			//
			// シェープファイル保存ファイルをチェックする
			//
			//////////////////////////////////////////////////
			
			File pointShapeFile = null;
			String pointShapeFileName = dxfToShp0Dialog.getSaveShpPoint();
			if (pointShapeFileName != null && pointShapeFileName.length() > 0)
			{
				// A missing shp extension is appended, so an entry of out/roads becomes
				// out/roads.shp; a name that already has the shp extension is used unchanged.
				if (!StringUtil.isSameExtension(pointShapeFileName, "shp")) pointShapeFileName = pointShapeFileName + ".shp";
				pointShapeFile = new File(pointShapeFileName);
				landReport.report(Reportable.REPORT, "ポイントのシェープファイル " + pointShapeFile.getAbsolutePath());
			}
			File polylineShapeFile = null;
			String polylineShapeFileName = dxfToShp0Dialog.getSaveShpPolyline();
			if (polylineShapeFileName != null && polylineShapeFileName.length() > 0)
			{
				if (!StringUtil.isSameExtension(polylineShapeFileName, "shp")) polylineShapeFileName = polylineShapeFileName + ".shp";
				polylineShapeFile = new File(polylineShapeFileName);
				landReport.report(Reportable.REPORT, "ポリラインのシェープファイル " + polylineShapeFile.getAbsolutePath());
			}
			File polygonShapeFile = null;
			String polygonShapeFileName = dxfToShp0Dialog.getSaveShpPolygon();
			if (polygonShapeFileName != null && polygonShapeFileName.length() > 0)
			{
				if (!StringUtil.isSameExtension(polygonShapeFileName, "shp")) polygonShapeFileName = polygonShapeFileName + ".shp";
				polygonShapeFile = new File(polygonShapeFileName);
				landReport.report(Reportable.REPORT, "ポリゴンのシェープファイル " + polygonShapeFile.getAbsolutePath());
			}
			
			//////////////////////////////////////////////////
			//
			// 変換処理をする
			//
			//////////////////////////////////////////////////
			
			process03(inputFile, pointShapeFile, polylineShapeFile, polygonShapeFile, populationInfo, areaRect);
		}
	}
	
	/**
	 * Reads the DXF once and passes the same DXFData to each save whose target File is non-null,
	 * in the order point, polyline, polygon. A failed read (null) returns before any output and
	 * before the open report. The report view scrolls to its last row only after all saves have
	 * finished.
	 */
	private void process03(File inputFile,File pointShapeFile, File polylineShapeFile, File polygonShapeFile,
													CheckInfo populationInfo, Rect3d areaRect)
	{
		//////////////////////////////////////////////////
		//
		// DXFファイルを読み込みます
		//
		//////////////////////////////////////////////////
		DXFData dxfData = DXFReaderUtil.readDxfFile(inputFile, landReport, appMediator.getLandFrame());
		if (dxfData == null) return;
		landReport.reportOpen(inputFile);
		
		//////////////////////////////////////////////////
		//
		// ポイントのシェープファイルを保存する
		//
		//////////////////////////////////////////////////
		if (pointShapeFile != null)
		{
			processSaveShpPoint(dxfData, pointShapeFile);
		}
		
		//////////////////////////////////////////////////
		//
		// ポリラインのシェープファイルを保存する
		//
		//////////////////////////////////////////////////
		if (polylineShapeFile != null)
		{
			processSaveShpPolyline(dxfData, polylineShapeFile);
		}
		
		//////////////////////////////////////////////////
		//
		// ポリゴンのシェープファイルを保存する
		//
		//////////////////////////////////////////////////
		if (polygonShapeFile != null)
		{
			processSaveShpPolygon(dxfData, polygonShapeFile);
		}
		appMediator.showReportLastRow();
	}
	
	/**
	 * Builds a point shapefile from DXF POINT entities, TEXT entities or both, one record per
	 * entity, taking the coordinates from createPoint3d. Nothing is written when neither source is
	 * enabled or when no record results.
	 */
	private void processSaveShpPoint(DXFData dxfData, File pointShapeFile)
	{
		boolean pointFromPoint = dxfToShp0Dialog.isToPointFromPoint();
		boolean pointFromText = dxfToShp0Dialog.isToPointFromText();
		
		/////////////////////////////////////////////////////
		//
		// Point のリストを求める
		//
		/////////////////////////////////////////////////////
		
		DXFPoint[] pointArray = null;
		// Disabled sources stay null. If neither source is enabled, or both getters return null,
		// the method returns below before any SHPData is built.
		if (pointFromPoint)
		{
			pointArray = dxfData.getPointArray();
		}
		
		/////////////////////////////////////////////////////
		//
		//  Text のリストを求める
		//
		/////////////////////////////////////////////////////
		
		DXFText[] textArray = null;
		if (pointFromText)
		{
			textArray = dxfData.getTextArray();
		}
		
		/////////////////////////////////////////////////////
		//
		// pointArray, textArray のいずれも null の場合は処理をせずに帰る
		//
		/////////////////////////////////////////////////////
		if (pointArray == null && textArray == null) return;
		
		// 次元の設定
		boolean is2D = dxfToShp0Dialog.isDimension2D();
		boolean is3D = dxfToShp0Dialog.isDimension3D();
		
		/////////////////////////////////////////////////////
		//
		// フィールドの定義
		//
		/////////////////////////////////////////////////////
		
		int fieldN = 6;
		if (is2D) fieldN = 5;
		if (textArray != null && textArray.length > 0) fieldN = fieldN + 1;
		
		String[] fieldNameArray = new String[fieldN];
		char[]   typeArray      = new char[fieldN];
		int[]    length1Array   = new int[fieldN];
		int[]    length2Array   = new int[fieldN];
		int[]    dotArray       = null;
		int[]    indexArray     = null;
		
		int n = 0;
		// Types follow the dBase convention, 'C' for character and 'N' for numeric. The first
		// length is the width and the second the decimals, so X, Y and Z are 13 wide with 3
		// decimals, and the character columns take the 254-character maximum.
		fieldNameArray[n] = FIELD_NAME_LAYER;  typeArray[n] = 'C';  length1Array[n] = 254;  length2Array[n] = 0; indexArray = null;  n = n + 1;
		fieldNameArray[n] = FIELD_NAME_ENTITY; typeArray[n] = 'C';  length1Array[n] = 8;    length2Array[n] = 0; indexArray = null;  n = n + 1;
		fieldNameArray[n] = FIELD_NAME_X;      typeArray[n] = 'N';  length1Array[n] = 13;   length2Array[n] = 3; indexArray = null;  n = n + 1;
		fieldNameArray[n] = FIELD_NAME_Y;      typeArray[n] = 'N';  length1Array[n] = 13;   length2Array[n] = 3; indexArray = null;  n = n + 1;
		if (is3D)
		{
			fieldNameArray[n] = FIELD_NAME_Z;      typeArray[n] = 'N';  length1Array[n] = 13;   length2Array[n] = 3; indexArray = null;  n = n + 1;
		}
		if (textArray != null && textArray.length > 0)
		{
			// TEXT sits before COLOR. Records made from POINT entities leave it unset.
			fieldNameArray[n] = FIELD_NAME_TEXT; typeArray[n] = 'C';  length1Array[n] = 254;   length2Array[n] = 0; indexArray = null;  n = n + 1;
		}
		fieldNameArray[n] = FIELD_NAME_COLOR;  typeArray[n] = 'C';  length1Array[n] = 254;  length2Array[n] = 0; indexArray = null;  n = n + 1;
		
		/////////////////////////////////////////////////////
		//
		// SHPData を生成する
		//
		/////////////////////////////////////////////////////
		
		int shapeType = (is2D) ? 1 : 11;
		SHPData shpData = new SHPData(shapeType,
																		pointShapeFile.getName(),
																		pointShapeFile.getAbsolutePath(),
																		fieldNameArray, typeArray, length1Array, length2Array, dotArray, indexArray,
																		landReport);
		shpData.setEditable();
		
		/////////////////////////////////////////////////////
		//
		// ポイントを登録する
		//
		/////////////////////////////////////////////////////
		
		int n2 = 0;		// レコード数をカウントする
		// n2 counts the records added, and the file is written only if it is above zero. The
		// per-attribute counter n is reset for each record but does not choose which column is
		// written; the column names do that.
		if (pointArray != null)
		{
			for (int ii=0; ii<pointArray.length; ii++)
			{
				SHPRecord shpRecord = shpData.createNewRecord();
				
				n = 0;
				shpRecord.setAttributeString(FIELD_NAME_LAYER, pointArray[ii].getLayerName());      n = n + 1;
				shpRecord.setAttributeString(FIELD_NAME_ENTITY, "POINT");            n = n + 1;
				
				// X, Y and Z are stored both as formatted attributes and as the shape geometry, so
				// both come from this one point.
				Point3d point3d = pointArray[ii].createPoint3d();
				String xStr = Fmt.fmt(point3d.x, DECIMAL_LENGTH_3);
				shpRecord.setAttributeString(FIELD_NAME_X, xStr);  n = n + 1;
				String yStr = Fmt.fmt(point3d.y, DECIMAL_LENGTH_3);
				shpRecord.setAttributeString(FIELD_NAME_Y, yStr);  n = n + 1;
				if (is3D)
				{
					String zStr = Fmt.fmt(point3d.z, DECIMAL_LENGTH_3);
					shpRecord.setAttributeString(FIELD_NAME_Z, zStr);  n = n + 1;
				}
				// The entity's color number is resolved with its layer's color number passed in,
				// then mapped through DXFColor and encoded into the COLOR string.
				int layerColor = pointArray[ii].getDxfLayer().getColorNumber();
				int colorNumber = pointArray[ii].getColorNumber(layerColor);
				String colorStr = FileColor.encodeColorForDecideColor(DXFColor.getColor(colorNumber));
				shpRecord.setAttributeString(FIELD_NAME_COLOR, colorStr); n = n + 1;
				
				// z and is3D are always passed, so the point matches the 1 or 11 type chosen
				// above.
				SHPPoint shpPoint = new SHPPoint(point3d.x, point3d.y, point3d.z, is3D, true, shpRecord);
				shpRecord.addElement(shpPoint);
				
				// SHPData にレコードを追加する
				shpData.addRecord(shpRecord);
				n2 = n2 + 1;
			}
		}
		
		/////////////////////////////////////////////////////
		//
		// テキストを登録する
		//
		/////////////////////////////////////////////////////
		
		if (textArray != null)
		{
			for (int ii=0; ii<textArray.length; ii++)
			{
				SHPRecord shpRecord = shpData.createNewRecord();
				
				n = 0;
				shpRecord.setAttributeString(FIELD_NAME_LAYER, textArray[ii].getLayerName());          n = n + 1;
				shpRecord.setAttributeString(FIELD_NAME_ENTITY, "TEXT");                n = n + 1;
				
				Point3d point3d = textArray[ii].createPoint3d();
				String xStr = Fmt.fmt(point3d.x, DECIMAL_LENGTH_3);
				shpRecord.setAttributeString(FIELD_NAME_X, xStr);  n = n + 1;
				String yStr = Fmt.fmt(point3d.y, DECIMAL_LENGTH_3);
				shpRecord.setAttributeString(FIELD_NAME_Y, yStr);  n = n + 1;
				if (is3D)
				{
					String zStr = Fmt.fmt(point3d.z, DECIMAL_LENGTH_3);
					shpRecord.setAttributeString(FIELD_NAME_Z, zStr);  n = n + 1;
				}
				String textStr = textArray[ii].getString();
				// Null or empty text leaves the TEXT attribute unset rather than writing an empty
				// value.
				if (textStr != null && textStr.length() > 0)
				{
					shpRecord.setAttributeString(FIELD_NAME_TEXT, textStr);
				}
				n = n + 1;
				
				int layerColor = textArray[ii].getDxfLayer().getColorNumber();
				int colorNumber = textArray[ii].getColorNumber(layerColor);
				String colorStr = FileColor.encodeColorForDecideColor(DXFColor.getColor(colorNumber));
				shpRecord.setAttributeString(FIELD_NAME_COLOR, colorStr); n = n + 1;
				
				SHPPoint shpPoint = new SHPPoint(point3d.x, point3d.y, point3d.z, is3D, true, shpRecord);
				shpRecord.addElement(shpPoint);
				
				// SHPData にレコードを追加する
				shpData.addRecord(shpRecord);
				n2 = n2 + 1;
			}
		}
		
		/////////////////////////////////////////////////////
		//
		// ファイルを保存する
		//
		/////////////////////////////////////////////////////
		if (n2 > 0)
		{
			// Unlicensed runs write in trial mode, as announced in processDialog. The .prj is
			// written only after a successful write, named from shpData's full name and using the
			// dialog's coordinate system number. With n2 at 0, neither file is created.
			boolean trial = (!hasLicense);
			boolean result = SHPWriteUtil.writeShpFile(shpData, pointShapeFile, landReport, "レコード数=" + Fmt.insertComma(n2), trial);
			if (result)
			{
				int coordN = dxfToShp0Dialog.getCoordSystemNumber();
				PRJWriter.writePrjFile(shpData.getFullName(), coordN, landReport);
			}
		}
	}
	
	/**
	 * Builds a polyline shapefile from POLYLINE, LINE and ARC entities, in that order. X, Y and Z
	 * hold a reference point: the first vertex for polylines and lines, and createPoint3d for
	 * arcs.
	 */
	private void processSaveShpPolyline(DXFData dxfData, File polylineShapeFile)
	{
		boolean polylineFromPolyline = dxfToShp0Dialog.isToPolylineFromPolyline();
		boolean polylineFromLine = dxfToShp0Dialog.isToPolylineFromLine();
		boolean polylineFromArc = dxfToShp0Dialog.isToPolylineFromArc();
		/////////////////////////////////////////////////////
		//
		// Polyline のリストを求める
		//
		/////////////////////////////////////////////////////
		
		DXFPolyline[] polylineArray = null;
		if (polylineFromPolyline)
		{
			polylineArray = dxfData.getPolylineArray();
		}
		
		/////////////////////////////////////////////////////
		//
		//  Line のリストを求める
		//
		/////////////////////////////////////////////////////
		
		DXFLine[] lineArray = null;
		if (polylineFromLine)
		{
			lineArray = dxfData.getLineArray();
		}
		
		/////////////////////////////////////////////////////
		//
		//  Arc のリストを求める
		//
		/////////////////////////////////////////////////////
		
		DXFArc[] arcArray = null;
		if (polylineFromArc)
		{
			arcArray = dxfData.getArcArray();
		}
		
		/////////////////////////////////////////////////////
		//
		// polylineArray, lineArray, arcArray のいずれも null の場合は処理をせずに帰る
		//
		/////////////////////////////////////////////////////
		if (polylineArray == null && lineArray == null && arcArray == null) return;
		
		// 次元の設定
		boolean is2D = dxfToShp0Dialog.isDimension2D();
		boolean is3D = dxfToShp0Dialog.isDimension3D();
		/////////////////////////////////////////////////////
		//
		// フィールドの定義
		//
		/////////////////////////////////////////////////////
		int fieldN = 6;
		if (is2D) fieldN = 5;
		String[] fieldNameArray = new String[fieldN];
		char[] typeArray    = new char[fieldN];
		int[] length1Array  = new int[fieldN];
		int[] length2Array  = new int[fieldN];
		int[] dotArray      = null;
		int[] indexArray    = null;
		int n = 0;
		fieldNameArray[n] = FIELD_NAME_LAYER;  typeArray[n] = 'C';  length1Array[n] = 254;  length2Array[n] = 0; indexArray = null;  n = n + 1;
		fieldNameArray[n] = FIELD_NAME_ENTITY; typeArray[n] = 'C';  length1Array[n] = 8;    length2Array[n] = 0; indexArray = null;  n = n + 1;
		fieldNameArray[n] = FIELD_NAME_X;      typeArray[n] = 'N';  length1Array[n] = 13;   length2Array[n] = 3; indexArray = null;  n = n + 1;
		fieldNameArray[n] = FIELD_NAME_Y;      typeArray[n] = 'N';  length1Array[n] = 13;   length2Array[n] = 3; indexArray = null;  n = n + 1;
		if (is3D)
		{
			fieldNameArray[n] = FIELD_NAME_Z;      typeArray[n] = 'N';  length1Array[n] = 13;   length2Array[n] = 3; indexArray = null;  n = n + 1;
		}
		fieldNameArray[n] = FIELD_NAME_COLOR;  typeArray[n] = 'C';  length1Array[n] = 254;  length2Array[n] = 0; indexArray = null;  n = n + 1;
		/////////////////////////////////////////////////////
		//
		// SHPData を生成する
		//
		/////////////////////////////////////////////////////
		int shapeType = (is2D) ? 3 : 13;
		SHPData shpData = new SHPData(shapeType,
															polylineShapeFile.getName(),
															polylineShapeFile.getAbsolutePath(),
															fieldNameArray, typeArray, length1Array, length2Array, dotArray, indexArray,
															landReport);
		shpData.setEditable();
		/////////////////////////////////////////////////////
		//
		// ポリラインを登録する
		//
		/////////////////////////////////////////////////////
		int n2 = 0;		// レコード数をカウントする
		/////////////////////////////////////////////////////
		//
		// DXFPolyline
		//
		/////////////////////////////////////////////////////
		if (polylineArray != null)
		{
			for (int ii=0; ii<polylineArray.length; ii++)
			{
				// ポリラインを求める
				Polyline3d polyline3d = polylineArray[ii].createPolyline3d();
				
				// Repeated points are removed before the size check so that they do not count
				// toward the two-point minimum.
				polyline3d.removeSamePoint();
				
				// 座標数が１つでは処理しない
				int coordN = polyline3d.size();
				if (coordN < 2)
				{
					Chk.wrt("DXFToShp0Action::processSaveShpPolyline coordN=" + coordN + " ii=" + ii);
					continue;
				}
				// Length is measured in the chosen dimension. A segment from (5,5,0) to (5,5,10)
				// has a 2D length of 0 and is skipped in 2D mode, but has a 3D length of 10 and is
				// kept in 3D mode.
				if (is2D)
				{
					double length2D = polyline3d.getLength2D();
					if (length2D <= 0)
					{
						Chk.wrt("DXFToShp0Action::processSaveShpPolyline polyline length2D=" + length2D + " ii=" + ii);
						continue;
					}
				}
				else
				{
					double length3D = polyline3d.getLength3D();
					if (length3D <= 0)
					{
						Chk.wrt("DXFToShp0Action::processSaveShpPolyline polyline length3D=" + length3D + " ii=" + ii);
						continue;
					}
				}
				
				SHPRecord shpRecord = shpData.createNewRecord();
				n = 0;
				shpRecord.setAttributeString(FIELD_NAME_LAYER, polylineArray[ii].getLayerName());     n = n + 1;
				shpRecord.setAttributeString(FIELD_NAME_ENTITY, "POLYLINE");             n = n + 1;
				
				// The X, Y and Z attributes come from the DXF entity's first point, not from
				// polyline3d after its repeated points were removed.
				Point3d firstPoint = polylineArray[ii].getFirstPoint();
				String xStr = Fmt.fmt(firstPoint.x, DECIMAL_LENGTH_3);
				shpRecord.setAttributeString(FIELD_NAME_X, xStr);  n = n + 1;
				String yStr = Fmt.fmt(firstPoint.y, DECIMAL_LENGTH_3);
				shpRecord.setAttributeString(FIELD_NAME_Y, yStr);  n = n + 1;
				if (is3D)
				{
					String zStr = Fmt.fmt(firstPoint.z, DECIMAL_LENGTH_3);
					shpRecord.setAttributeString(FIELD_NAME_Z, zStr);  n = n + 1;
				}
				
				int layerColor = polylineArray[ii].getDxfLayer().getColorNumber();
				int colorNumber = polylineArray[ii].getColorNumber(layerColor);
				String colorStr = FileColor.encodeColorForDecideColor(DXFColor.getColor(colorNumber));
				shpRecord.setAttributeString(FIELD_NAME_COLOR, colorStr); n = n + 1;
				
				SHPPolyline shpPolyline = new SHPPolyline(polyline3d, is3D, true, shpRecord);
				shpRecord.addElement(shpPolyline);
				/////////////////////////////////////////////////////
				//
				// SHPData にレコードを追加する
				//
				/////////////////////////////////////////////////////
				shpData.addRecord(shpRecord);
				n2 = n2 + 1;
			}
		}
		/////////////////////////////////////////////////////
		//
		// DXFLine
		//
		/////////////////////////////////////////////////////
		if (lineArray != null)
		{
			for (int ii=0; ii<lineArray.length; ii++)
			{
				// ポリラインを求める
				Polyline3d polyline3d = lineArray[ii].createPolyline3d();
				
				if (is2D)
				{
					double length2D = polyline3d.getLength2D();
					if (length2D <= 0)
					{
						Chk.wrt("DXFToShp0Action::processSaveShpPolyline line length2D=" + length2D + " ii=" + ii);
						continue;
					}
				}
				else
				{
					double length3D = polyline3d.getLength3D();
					if (length3D <= 0)
					{
						Chk.wrt("DXFToShp0Action::processSaveShpPolyline line length3D=" + length3D + " ii=" + ii);
						continue;
					}
				}
				
				SHPRecord shpRecord = shpData.createNewRecord();
				
				n = 0;
				shpRecord.setAttributeString(FIELD_NAME_LAYER, lineArray[ii].getLayerName());       n = n + 1;
				shpRecord.setAttributeString(FIELD_NAME_ENTITY, "LINE");                n = n + 1;
				
				Point3d firstPoint = lineArray[ii].getFirstPoint();
				String xStr = Fmt.fmt(firstPoint.x, DECIMAL_LENGTH_3);
				shpRecord.setAttributeString(FIELD_NAME_X, xStr);  n = n + 1;
				String yStr = Fmt.fmt(firstPoint.y, DECIMAL_LENGTH_3);
				shpRecord.setAttributeString(FIELD_NAME_Y, yStr);  n = n + 1;
				if (is3D)
				{
					String zStr = Fmt.fmt(firstPoint.z, DECIMAL_LENGTH_3);
					shpRecord.setAttributeString(FIELD_NAME_Z, zStr);  n = n + 1;
				}
				
				int layerColor = lineArray[ii].getDxfLayer().getColorNumber();
				int colorNumber = lineArray[ii].getColorNumber(layerColor);
				String colorStr = FileColor.encodeColorForDecideColor(DXFColor.getColor(colorNumber));
				shpRecord.setAttributeString(FIELD_NAME_COLOR, colorStr); n = n + 1;
				
				SHPPolyline shpPolyline = new SHPPolyline(polyline3d, is3D, true, shpRecord);
				shpRecord.addElement(shpPolyline);
				/////////////////////////////////////////////////////
				//
				// SHPData にレコードを追加する
				//
				/////////////////////////////////////////////////////
				shpData.addRecord(shpRecord);
				n2 = n2 + 1;
			}
		}
		/////////////////////////////////////////////////////
		//
		// DXFArc
		//
		/////////////////////////////////////////////////////
		if (arcArray != null)
		{
			for (int ii=0; ii<arcArray.length; ii++)
			{
				// Arcs are taken as their approximating polyline with no length or point-count
				// filter. The record stores a clone instead of the object that getApproxPolyline
				// returns.
				Polyline3d polyline3d = (Polyline3d)arcArray[ii].getApproxPolyline().clone();
				SHPRecord shpRecord = shpData.createNewRecord();
				
				n = 0;
				shpRecord.setAttributeString(FIELD_NAME_LAYER, arcArray[ii].getLayerName());        n = n + 1;
				shpRecord.setAttributeString(FIELD_NAME_ENTITY, "ARC");                   n = n + 1;
				
				// For arcs, the reference coordinate comes from createPoint3d rather than from a
				// vertex.
				Point3d point3d = arcArray[ii].createPoint3d();
				String xStr = Fmt.fmt(point3d.x, DECIMAL_LENGTH_3);
				shpRecord.setAttributeString(FIELD_NAME_X, xStr);  n = n + 1;
				String yStr = Fmt.fmt(point3d.y, DECIMAL_LENGTH_3);
				shpRecord.setAttributeString(FIELD_NAME_Y, yStr);  n = n + 1;
				if (is3D)
				{
					String zStr = Fmt.fmt(point3d.z, DECIMAL_LENGTH_3);
					shpRecord.setAttributeString(FIELD_NAME_Z, zStr);  n = n + 1;
				}
				
				int layerColor = arcArray[ii].getDxfLayer().getColorNumber();
				int colorNumber = arcArray[ii].getColorNumber(layerColor);
				String colorStr = FileColor.encodeColorForDecideColor(DXFColor.getColor(colorNumber));
				shpRecord.setAttributeString(FIELD_NAME_COLOR, colorStr); n = n + 1;
				
				SHPPolyline shpPolyline = new SHPPolyline(polyline3d, is3D, true, shpRecord);
				shpRecord.addElement(shpPolyline);
				
				// SHPData にレコードを追加する
				shpData.addRecord(shpRecord);
				n2 = n2 + 1;
			}
		}
		
		/////////////////////////////////////////////////////
		//
		// ファイルを保存する
		//
		/////////////////////////////////////////////////////
		if (n2 > 0)
		{
			// Same write rule as for points: trial mode without a license, and a .prj only after a
			// successful write of at least one record.
			boolean trial = (!hasLicense);
			boolean result = SHPWriteUtil.writeShpFile(shpData, polylineShapeFile, landReport, "レコード数=" + Fmt.insertComma(n2), trial);
			if (result)
			{
				int coordN = dxfToShp0Dialog.getCoordSystemNumber();
				PRJWriter.writePrjFile(shpData.getFullName(), coordN, landReport);
			}
		}
	}
	
	/**
	 * Builds a polygon shapefile from closed polylines (getPolygonArray) and circles. Each ring
	 * whose getArea2D is positive has its vertex order reversed before it is stored.
	 */
	private void processSaveShpPolygon(DXFData dxfData, File polygonShapeFile)
	{
		boolean polygonFromPolyline = dxfToShp0Dialog.isToPolygonFromPolyline();
		boolean polygonFromCircle = dxfToShp0Dialog.isToPolygonFromCircle();
		
		/////////////////////////////////////////////////////
		//
		// Polygon のリストを求める
		//
		/////////////////////////////////////////////////////
		
		DXFPolyline[] polygonArray = null;
		if (polygonFromPolyline)
		{
			polygonArray = dxfData.getPolygonArray();
		}
		
		/////////////////////////////////////////////////////
		//
		//  Circle のリストを求める
		//
		/////////////////////////////////////////////////////
		
		DXFCircle[] circleArray = null;
		if (polygonFromCircle)
		{
			circleArray = dxfData.getCircleArray();
		}
		
		/////////////////////////////////////////////////////
		//
		// polygonArray, circleArray のいずれも null の場合は処理をせずに帰る
		//
		/////////////////////////////////////////////////////
		if (polygonArray == null && circleArray == null) return;
		
		// 次元の設定
		boolean is2D = dxfToShp0Dialog.isDimension2D();
		boolean is3D = dxfToShp0Dialog.isDimension3D();
		
		/////////////////////////////////////////////////////
		//
		// フィールドの定義
		//
		/////////////////////////////////////////////////////
		
		int fieldN = 6;
		// Same five or six columns as the polyline file, with no TEXT column.
		if (is2D) fieldN = 5;
		
		String[] fieldNameArray = new String[fieldN];
		char[]   typeArray      = new char[fieldN];
		int[]    length1Array   = new int[fieldN];
		int[]    length2Array   = new int[fieldN];
		int[]    dotArray       = null;
		int[]    indexArray     = null;
		
		int n = 0;
		fieldNameArray[n] = FIELD_NAME_LAYER;  typeArray[n] = 'C';  length1Array[n] = 254;  length2Array[n] = 0; indexArray = null;  n = n + 1;
		fieldNameArray[n] = FIELD_NAME_ENTITY; typeArray[n] = 'C';  length1Array[n] = 8;    length2Array[n] = 0; indexArray = null;  n = n + 1;
		fieldNameArray[n] = FIELD_NAME_X;      typeArray[n] = 'N';  length1Array[n] = 13;   length2Array[n] = 3; indexArray = null;  n = n + 1;
		fieldNameArray[n] = FIELD_NAME_Y;      typeArray[n] = 'N';  length1Array[n] = 13;   length2Array[n] = 3; indexArray = null;  n = n + 1;
		if (is3D)
		{
			fieldNameArray[n] = FIELD_NAME_Z;      typeArray[n] = 'N';  length1Array[n] = 13;   length2Array[n] = 3; indexArray = null;  n = n + 1;
		}
		fieldNameArray[n] = FIELD_NAME_COLOR;  typeArray[n] = 'C';  length1Array[n] = 254;  length2Array[n] = 0; indexArray = null;  n = n + 1;
		
		/////////////////////////////////////////////////////
		//
		// SHPData を生成する
		//
		/////////////////////////////////////////////////////
		
		int shapeType = (is2D) ? 5 : 15;
		SHPData shpData = new SHPData(shapeType,
																		polygonShapeFile.getName(),
																		polygonShapeFile.getAbsolutePath(),
																		fieldNameArray, typeArray, length1Array, length2Array, dotArray, indexArray,
																		landReport);
		shpData.setEditable();
		
		/////////////////////////////////////////////////////
		//
		// ポリゴンを登録する
		//
		/////////////////////////////////////////////////////
		
		int n2 = 0;		// レコード数をカウントする
		if (polygonArray != null)
		{
			for (int ii=0; ii<polygonArray.length; ii++)
			{
				
				// ポリラインを求める
				Polyline3d polyline3d = polygonArray[ii].createPolyline3d();
				
				// Repeated points are dropped first, so the three-point minimum counts only the
				// points that remain.
				polyline3d.removeSamePoint();
				
				// 座標数が３未満では処理しない
				int coordN = polyline3d.size();
				if (coordN < 3)
				{
					Chk.wrt("DXFToShp0Action::processSaveShpPolygon coordN=" + coordN + " ii=" + ii);
					continue;
				}
				
				// 2D mode requires the ring to be closed in X and Y and to have a nonzero area. 3D
				// mode instead checks isSameXYZ and isClosed3D and does not test the area, so a
				// ring with zero X/Y area can pass in 3D.
				if (is2D)
				{
					if (!polyline3d.isClosed2D())
					{
						Chk.wrt("DXFToShp0Action::processSaveShpPolygon not closed 2D ii=" + ii);
						continue;
					}
					double area = polyline3d.getArea2D();
					if (area == 0)
					{
						Chk.wrt("DXFToShp0Action::processSaveShpPolygon area2D is zero ii=" + ii);
						continue;
					}
				}
				else
				{
					if (polyline3d.isSameXYZ())
					{
						Chk.wrt("DXFToShp0Action::processSaveShpPolygon is same xyz ii=" + ii);
						continue;
					}
					if (!polyline3d.isClosed3D())
					{
						Chk.wrt("DXFToShp0Action::processSaveShpPolygon not closed 3D ii=" + ii);
						continue;
					}
				}
				
				SHPRecord shpRecord = shpData.createNewRecord();
				
				n = 0;
				shpRecord.setAttributeString(FIELD_NAME_LAYER, polygonArray[ii].getLayerName());         n = n + 1;
				// Records from closed polylines are labeled POLYLINE in the ENTITY column, while
				// circle records below are labeled CIRCLE.
				shpRecord.setAttributeString(FIELD_NAME_ENTITY, "POLYLINE");               n = n + 1;
				
				Point3d firstPoint = polygonArray[ii].getFirstPoint();
				String xStr = Fmt.fmt(firstPoint.x, DECIMAL_LENGTH_3);
				shpRecord.setAttributeString(FIELD_NAME_X, xStr);  n = n + 1;
				String yStr = Fmt.fmt(firstPoint.y, DECIMAL_LENGTH_3);
				shpRecord.setAttributeString(FIELD_NAME_Y, yStr);  n = n + 1;
				if (is3D)
				{
					String zStr = Fmt.fmt(firstPoint.z, DECIMAL_LENGTH_3);
					shpRecord.setAttributeString(FIELD_NAME_Z, zStr);  n = n + 1;
				}
				
				int layerColor = polygonArray[ii].getDxfLayer().getColorNumber();
				int colorNumber = polygonArray[ii].getColorNumber(layerColor);
				String colorStr = FileColor.encodeColorForDecideColor(DXFColor.getColor(colorNumber));
				shpRecord.setAttributeString(FIELD_NAME_COLOR, colorStr); n = n + 1;
				
				// 面積が正の場合はポリゴンを反転する。
				if (polyline3d.getArea2D() > 0)
				{
					// A ring with getArea2D of 12.5 has its vertex order reversed; one with -12.5
					// is stored as read. In 2D mode a zero area was already rejected above.
					polyline3d.reverse();
				}
				
				SHPPolyline shpPolyline = new SHPPolyline(polyline3d, is3D, true, shpRecord);
				shpRecord.addElement(shpPolyline);
				
				// SHPData にレコードを追加する
				shpData.addRecord(shpRecord);
				n2 = n2 + 1;
			}
		}
		
		/////////////////////////////////////////////////////
		//
		// 円を登録する
		//
		/////////////////////////////////////////////////////
		
		if (circleArray != null)
		{
			for (int ii=0; ii<circleArray.length; ii++)
			{
				/////////////////////////////////////////////////////
				//
				// 近似ポリラインを求める
				//
				/////////////////////////////////////////////////////
				Polyline3d polyline3d = (Polyline3d)circleArray[ii].getApproxPolyline().clone();
				
				// ポリラインが閉じていないときは処理しない
				if (!polyline3d.isClosed())
				{
					// An approximation that isClosed rejects is skipped without the Chk log used
					// for the other skips. Working on a clone keeps the reverse below off the
					// polyline the circle returns.
					continue;
				}
				
				SHPRecord shpRecord = shpData.createNewRecord();
				
				n = 0;
				shpRecord.setAttributeString(FIELD_NAME_LAYER, circleArray[ii].getLayerName());        n = n + 1;
				shpRecord.setAttributeString(FIELD_NAME_ENTITY, "CIRCLE");                   n = n + 1;
				
				// Circle records store createPoint3d as their X, Y and Z reference instead of a
				// vertex.
				Point3d point3d = circleArray[ii].createPoint3d();
				String xStr = Fmt.fmt(point3d.x, DECIMAL_LENGTH_3);
				shpRecord.setAttributeString(FIELD_NAME_X, xStr);  n = n + 1;
				String yStr = Fmt.fmt(point3d.y, DECIMAL_LENGTH_3);
				shpRecord.setAttributeString(FIELD_NAME_Y, yStr);  n = n + 1;
				if (is3D)
				{
					String zStr = Fmt.fmt(point3d.z, DECIMAL_LENGTH_3);
					shpRecord.setAttributeString(FIELD_NAME_Z, zStr);  n = n + 1;
				}
				
				int layerColor = circleArray[ii].getDxfLayer().getColorNumber();
				int colorNumber = circleArray[ii].getColorNumber(layerColor);
				String colorStr = FileColor.encodeColorForDecideColor(DXFColor.getColor(colorNumber));
				shpRecord.setAttributeString(FIELD_NAME_COLOR, colorStr); n = n + 1;
				
				// 面積が正の場合はポリゴンを反転する。
				if (polyline3d.getArea2D() > 0)
				{
					// Same orientation rule as for polyline rings: a positive getArea2D reverses
					// the clone before it is stored.
					polyline3d.reverse();
				}
				
				SHPPolyline shpPolyline = new SHPPolyline(polyline3d, is3D, true, shpRecord);
				shpRecord.addElement(shpPolyline);
				
				// SHPData にレコードを追加する
				shpData.addRecord(shpRecord);
				n2 = n2 + 1;
			}
		}
		
		/////////////////////////////////////////////////////
		//
		// ファイルを保存する
		//
		/////////////////////////////////////////////////////
		if (n2 > 0)
		{
			// Same write rule as the other two kinds: trial mode without a license, and a .prj
			// only after a successful write, so an input with no usable ring produces no polygon
			// files.
			boolean trial = (!hasLicense);
			boolean result = SHPWriteUtil.writeShpFile(shpData, polygonShapeFile, landReport, "レコード数=" + Fmt.insertComma(n2), trial);
			if (result)
			{
				int coordN = dxfToShp0Dialog.getCoordSystemNumber();
				PRJWriter.writePrjFile(shpData.getFullName(), coordN, landReport);
			}
		}
	}
}
