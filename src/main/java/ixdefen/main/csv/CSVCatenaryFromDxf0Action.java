/*
 * Turns three-point cable spans drawn as DXF polylines into catenary data and writes up to three
 * outputs per DXF: a CSV of each span's start, middle and end points, a CSV of the end points plus
 * the fitted catenary parameter, and a DXF with the fitted curve beside the original span.
 * processDialog, or processDialogForBatch for batch runs, prepares the shared dialog field. Every
 * later step reads its settings from that field, so one of these must run before process00.
 * process00 passes control through process01 and process02 to process03, once per file in folder
 * mode or once in single-file mode. Within process03 a DataSet array is built from the DXF, given
 * catenaries by processCatenary, and then read by the exporters and processCheckInfo.
 */
package ixdefen.main.csv;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFLayerUtil;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFReaderUtil;
import ixdefen.geometry.Catenary3d;
import ixdefen.geometry.Catenary3dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * Menu action that keeps one dialog instance for its whole lifetime and reuses it on every later
 * invocation.
 */
public class CSVCatenaryFromDxf0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "DXFから懸垂曲線CSV";

	/**
	 * Decimal count passed to Fmt.fmt for every coordinate and for the catenary parameter in both
	 * CSV outputs.
	 */
	private static final int DECIMAL_PLACE_3 = 3;

	/**
	 * Created lazily by processDialog or processDialogForBatch. process02 and the methods after it
	 * dereference it without a null check, so one of those must have run first.
	 */
	private CSVCatenaryFromDxf0Dialog csvCatenaryFromDxf0Dialog = null;

	//==========================================================
	//	Constructor
	//==========================================================
	public CSVCatenaryFromDxf0Action(boolean isUnix, AppMediator appMediator) {
		super(MENU_NAME, isUnix, appMediator);
	}

	//==========================================================
	//	Process
	//==========================================================
	private void processCheckLicense() {
		// Either option grants the license, and the method never sets the inherited hasLicense
		// flag back to false, so a license once granted stays for later runs.
		if(OptOpt.optionAerotech()) hasLicense = true;
		if(AppOpt.isLicenseOK()) hasLicense = true;
	}

	@Override
	public boolean processDialog() {
		processCheckLicense();
		// Without a license the user must accept a notice first; declining returns false before
		// the dialog is built.
		if(!hasLicense) {
			boolean isOK = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の情報を改変します");
			if(!isOK) return false;
		}
		//------------------------------------------------------
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, initializes, packs and centres the dialog. Later calls only
		// re-initialize it, so it keeps its position and object identity.
		if(csvCatenaryFromDxf0Dialog == null) {
			csvCatenaryFromDxf0Dialog = new CSVCatenaryFromDxf0Dialog(
					MENU_NAME, className, null, appMediator);

			//--------------------------
			csvCatenaryFromDxf0Dialog.initialize();
			//--------------------------
			csvCatenaryFromDxf0Dialog.pack();
			csvCatenaryFromDxf0Dialog.setLocationToCenter(landFrame);
		}
		else {
			csvCatenaryFromDxf0Dialog.initialize();
		}
		csvCatenaryFromDxf0Dialog.setVisible(true);
		// The run is reported as accepted only when the dialog's isOK says so; otherwise the
		// caller gets false.
		if(!csvCatenaryFromDxf0Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * Batch counterpart of processDialog: it shows neither the license confirmation nor the
	 * dialog, and takes the settings from iniFile. When the dialog already exists, updateIni
	 * reloads it from iniFile before initialize, so a second batch file does not run with the
	 * previous file's values.
	 */
	public void processDialogForBatch(File iniFile, Reportable landReportable) {
		processCheckLicense();
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if(csvCatenaryFromDxf0Dialog == null) {
			csvCatenaryFromDxf0Dialog = new CSVCatenaryFromDxf0Dialog(
					MENU_NAME, className, iniFile, appMediator);

			//--------------------------
			csvCatenaryFromDxf0Dialog.initialize();
			//--------------------------
			csvCatenaryFromDxf0Dialog.pack();
			csvCatenaryFromDxf0Dialog.setLocationToCenter(landFrame);
		}
		else {
			csvCatenaryFromDxf0Dialog.updateIni(true, iniFile);
			csvCatenaryFromDxf0Dialog.initialize();
		}
	}

	//----------------------------------------------------------------------
	//	Process 00
	//----------------------------------------------------------------------
	@Override
	public boolean process00(CheckInfo errorCheckInfo, CheckInfo checkInfo, Rect3d rect3d) {
		// Returns true in every case, even when process02 stops early with a warning dialog or an
		// error log.
		process01(errorCheckInfo, checkInfo, rect3d);
		return true;
	}

	//----------------------------------------------------------------------
	//	Process 01
	//----------------------------------------------------------------------
	public void process01(CheckInfo errorCheckInfo, CheckInfo checkInfo, Rect3d rect3d) {
		//------------------------------------------------------
		//	License Check
		//------------------------------------------------------
		if(!hasLicense) {
			// An unlicensed run only logs a warning here and continues. The license mainly affects
			// the showNotice flag passed when the DXF is written.
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}
		process02(errorCheckInfo, checkInfo, rect3d);
	}

	//----------------------------------------------------------------------
	//	Process 02
	//----------------------------------------------------------------------
	public void process02(CheckInfo errorCheckInfo, CheckInfo checkInfo, Rect3d rect3d) {
		String str = null;
		//------------------------------------------
		// Find Parameters for Measurement
		//------------------------------------------
		double samplingPitch = csvCatenaryFromDxf0Dialog.getSamplingPitch();
		str = "サンプリング点の間隔（おおよその値）（メートル） = " + samplingPitch;
		landReport.report(Reportable.REPORT, str);

		boolean isCoordinateXy = csvCatenaryFromDxf0Dialog.isCoordinateXy();
		boolean isCoordinateYx = csvCatenaryFromDxf0Dialog.isCoordinateYx();
		// Exactly one coordinate order is expected. If neither flag is set, the run ends with only
		// an error log line and writes no output. The YX choice makes both CSV exporters write y
		// before x for every point.
		if(isCoordinateXy) {
			str = "XY座標の並び = 数学X、数学Y";
			landReport.report(Reportable.REPORT, str);
		}
		else if(isCoordinateYx) {
			str = "XY座標の並び = 測量X、測量Y";
			landReport.report(Reportable.REPORT, str);
		}
		else {
			ErrorLog.println("CSVCatenaryFromDxf0Action::process02 unknown coordinate xy");
			return;
		}
		//------------------------------------------
		// Find for Folder or one File
		//------------------------------------------
		if(!csvCatenaryFromDxf0Dialog.isFileOrFolderFile()) {
			//======================================
			// Folder
			//======================================
			String directoryStr = csvCatenaryFromDxf0Dialog.getOpenDxf();
			// Each failed check shows a warning dialog and ends the whole run before any file is
			// read.
			if(directoryStr == null || directoryStr.length() == 0) {
				str = "入力フォルダが指定されていません";
				appMediator.showWarningDialog(str);
				return;
			}
			File directory = new File(directoryStr);
			if(!directory.exists()) {
				str = "フォルダ[" + directory + "]がありません";
				appMediator.showWarningDialog(str);
				return;
			}
			if(!directory.isDirectory()) {
				str = "フォルダ[" + directory + "]はフォルダではありません";
				appMediator.showWarningDialog(str);
				return;
			}
			//------------------------------------------
			//	DXFファイルリストアップ
			//------------------------------------------
			File[] dxfFiles = DXFFileUtil.listupDxfFiles(directory, landReport);
			// A null list and an empty list are treated the same: nothing to process.
			if(dxfFiles == null || dxfFiles.length == 0) {
				str = "フォルダ[" + directory + "]に.dxfファイルがありません";
				appMediator.showWarningDialog(str);
				return;
			}
			str = "DXFファイル入力フォルダ " + directory.getAbsolutePath();
			landReport.report(Reportable.REPORT, str);
			//------------------------------------------
			//	Save Directory
			//------------------------------------------
			File saveCsvThreeDirectory = null;
			String saveCsvThreeDirectoryStr = csvCatenaryFromDxf0Dialog.getSaveCsvThree();
			if(saveCsvThreeDirectoryStr != null && saveCsvThreeDirectoryStr.length() > 0) {
				saveCsvThreeDirectory = new File(saveCsvThreeDirectoryStr);
				if(!saveCsvThreeDirectory.exists()) {
					str = "フォルダ[" + saveCsvThreeDirectoryStr + "]がありません";
					appMediator.showWarningDialog(str);
					return;
				}
				if(!saveCsvThreeDirectory.isDirectory()) {
					str = "フォルダ[" + saveCsvThreeDirectoryStr + "]はフォルダではありません";
					appMediator.showWarningDialog(str);
					return;
				}
				str = "CSVファイル出力フォルダ " + saveCsvThreeDirectory.getAbsolutePath();
				landReport.report(Reportable.REPORT, str);
			}
			//------------------------------------------
			File saveCsvCatenaryDirectory = null;
			String saveCsvCatenaryDirectoryStr = csvCatenaryFromDxf0Dialog.getSaveCsvCatenary();
			if(saveCsvCatenaryDirectoryStr != null && saveCsvCatenaryDirectoryStr.length() > 0) {
				saveCsvCatenaryDirectory = new File(saveCsvCatenaryDirectoryStr);
				if(!saveCsvCatenaryDirectory.exists()) {
					str = "フォルダ[" + saveCsvCatenaryDirectoryStr + "]がありません";
					appMediator.showWarningDialog(str);
					return;
				}
				if(!saveCsvCatenaryDirectory.isDirectory()) {
					str = "フォルダ[" + saveCsvCatenaryDirectoryStr + "]はフォルダではありません";
					appMediator.showWarningDialog(str);
					return;
				}
				str = "CSVファイル出力フォルダ " + saveCsvCatenaryDirectory.getAbsolutePath();
				landReport.report(Reportable.REPORT, str);
			}
			//------------------------------------------
			File saveDxfDirectory = null;
			String saveDxfDirectoryStr = csvCatenaryFromDxf0Dialog.getSaveDxf();
			if(saveDxfDirectoryStr != null && saveDxfDirectoryStr.length() > 0) {
				saveDxfDirectory = new File(saveDxfDirectoryStr);
				if(!saveDxfDirectory.exists()) {
					str = "フォルダ[" + saveDxfDirectoryStr + "]がありません";
					appMediator.showWarningDialog(str);
					return;
				}
				if(!saveDxfDirectory.isDirectory()) {
					str = "フォルダ[" + saveDxfDirectoryStr + "]はフォルダではありません";
					appMediator.showWarningDialog(str);
					return;
				}
				str = "DXFファイル出力フォルダ " + saveDxfDirectory.getAbsolutePath();
				landReport.report(Reportable.REPORT, str);
			}
			//===================================================
			String extension = "csv";
			// The extension applies to both CSV outputs in folder mode. It defaults to csv, and
			// txt wins if both flags are set because it is checked last.
			if(csvCatenaryFromDxf0Dialog.isExtensionCsv()) extension = "csv";
			if(csvCatenaryFromDxf0Dialog.isExtensionTxt()) extension = "txt";
			//==========================================================
			measureCountAll = dxfFiles.length;
			for(int i = 0; i < dxfFiles.length; i++) {
				measureCountCurrent = i;
				measureString0 = (i+1) + " / " + dxfFiles.length + " " + dxfFiles[i].getName();
				String displayString = (i+1) + " / " + dxfFiles.length + " " + dxfFiles[i].getName() + " ";
				// Output names reuse the body name from StringUtil.getBodyName. If the same folder
				// is chosen for both CSV outputs, the catenary CSV is written second under the
				// same name and replaces the three-point CSV.
				String name = StringUtil.getBodyName(dxfFiles[i].getName());
				//-----------------------------------------------------
				File saveCsvThree = null;
				if(saveCsvThreeDirectory != null) {
					saveCsvThree = new File(saveCsvThreeDirectory, name + "." + extension);
				}
				File saveCsvCatenary = null;
				if(saveCsvCatenaryDirectory != null) {
					saveCsvCatenary = new File(saveCsvCatenaryDirectory, name + "." + extension);
				}
				File saveDxf = null;
				if(saveDxfDirectory != null) {
					saveDxf = new File(saveDxfDirectory, name + ".dxf");
				}
				//-----------------------------------------------------
				process03(displayString, dxfFiles[i], saveCsvThree, saveCsvCatenary, saveDxf, errorCheckInfo, checkInfo, rect3d);
				//-----------------------------------------------------
				// Free Memory
				//-----------------------------------------------------
				System.gc();
				//-----------------------------------------------------
				if(measureCanceled) break;

				appMediator.showReportLastRow();
			}
		}
		else {
			//======================================
			// File
			//======================================
			//------------------------------------------
			// Dxf File
			//------------------------------------------
			String dxfFileStr = csvCatenaryFromDxf0Dialog.getOpenDxf();
			// In single-file mode only existence is checked, not whether the path is a regular
			// file. A folder path would pass this check and fail later in processOpenDxf.
			if(dxfFileStr == null || dxfFileStr.length() == 0) {
				str = "入力ファイルが指定されていません";
				appMediator.showWarningDialog(str);
				return;
			}
			File dxfFile = new File(dxfFileStr);
			if(!dxfFile.exists()) {
				appMediator.showWarningDialog(dxfFile.getAbsolutePath() + "がありません");
				return;
			}
			//------------------------------------------
			// CSV File for Three
			//------------------------------------------
			File saveCsvThreeFile = null;
			String saveCsvThree = csvCatenaryFromDxf0Dialog.getSaveCsvThree();
			if(saveCsvThree != null && saveCsvThree.length() > 0) {
				// The CSV extension is appended only when StringUtil.hasExtension finds none, so
				// "out" becomes "out.csv" while "out.txt" is kept. The dialog's csv/txt choice is
				// not used in this mode.
				if(!StringUtil.hasExtension(saveCsvThree)) saveCsvThree += ".csv";
				saveCsvThreeFile = new File(saveCsvThree);
			}
			//------------------------------------------
			// CSV File For Catenary Equation
			//------------------------------------------
			File saveCsvCatenaryFile = null;
			String saveCsvCatenary = csvCatenaryFromDxf0Dialog.getSaveCsvCatenary();
			if(saveCsvCatenary != null && saveCsvCatenary.length() > 0) {
				if(!StringUtil.hasExtension(saveCsvCatenary)) saveCsvCatenary += ".csv";
				saveCsvCatenaryFile = new File(saveCsvCatenary);
			}
			//------------------------------------------
			// DXF File
			//------------------------------------------
			File saveDxfFile = null;
			String saveDxf = csvCatenaryFromDxf0Dialog.getSaveDxf();
			if(saveDxf != null && saveDxf.length() > 0) {
				// Unlike the CSV paths, .dxf is appended whenever StringUtil.isSameExtension does
				// not match "dxf", so a path with a different extension still gets .dxf added.
				if(!StringUtil.isSameExtension(saveDxf, "dxf")) saveDxf += ".dxf";
				saveDxfFile = new File(saveDxf);
			}
			//===================================================
			String displayString = dxfFile.getName() + " ";
			process03(displayString, dxfFile, saveCsvThreeFile, saveCsvCatenaryFile, saveDxfFile, errorCheckInfo, checkInfo, rect3d);
		}
	}

	//----------------------------------------------------------------------
	//	Process 03
	//----------------------------------------------------------------------
	private void process03(
			String displayString, 
			File openDxfFileIn,
			File saveCsvThreeFileIn,
			File saveCsvCatenaryFileIn,
			File saveDxfFileIn,
			CheckInfo errorCheckInfo, CheckInfo checkInfo, Rect3d rect3d) {
		//----------------------------------------------------------
		// OpenDxf
		//----------------------------------------------------------
		DataSet[] dataSet = processOpenDxf(openDxfFileIn, errorCheckInfo);
		// A null result means the file could not be read or had no usable span. The reason was
		// already reported, and this file produces no output.
		if(dataSet == null) return;
		//----------------------------------------------------------
		// Catenary
		//----------------------------------------------------------
		for(int i = 0; i < dataSet.length; i++) processCatenary(dataSet[i], errorCheckInfo);
		//----------------------------------------------------------
		// Export CSV for Three
		//----------------------------------------------------------
		processSaveCsvThree(dataSet, saveCsvThreeFileIn);
		//----------------------------------------------------------
		// Export CSV for Catenary Equation
		//----------------------------------------------------------
		processSaveCsvCatenary(dataSet, saveCsvCatenaryFileIn);
		//----------------------------------------------------------
		// Export DXF
		//----------------------------------------------------------
		processSaveDxf(dataSet, saveDxfFileIn);
		//-----------------------------------
		// CheckInfo
		//-----------------------------------
		processCheckInfo(openDxfFileIn, dataSet, errorCheckInfo, checkInfo);
	}

	//-----------------------------------
	private class DataSet {
		private String spanName;
		private Point3d[] point3dSpan;
		private Catenary3d catenary3d = null;

		DataSet(String spanNameIn, Point3d[] point3dSpanIn) {
			spanName = spanNameIn;
			point3dSpan = point3dSpanIn;
		}

		void setCatenary3d(Catenary3d catenary3dIn) {
			catenary3d = catenary3dIn; 
		}

		String getSpanName() {
			return spanName;
		}

		/**
		 * Builds a new Polyline3d from the three points on each call, so changes made by callers
		 * never reach the stored span.
		 */
		Polyline3d getPolyline3d() {
			Polyline3d polyline3d = new Polyline3d(3);
			for(int i = 0; i < point3dSpan.length; i++) {
				polyline3d.add(point3dSpan[i].x, point3dSpan[i].y, point3dSpan[i].z);
			}
			return polyline3d;
		}

		/**
		 * Returns the stored array itself; exporters index it directly as 0 for start, 1 for
		 * middle and 2 for end.
		 */
		Point3d[] getPoint3d() {
			return point3dSpan;
		}

		Point3d getPoint3d(int index) {
			// An out-of-range index logs and returns null. An in-range index returns a copy, so
			// callers cannot change the span through it.
			if(index < 0 || index >= point3dSpan.length) {
				ErrorLog.println("CSVCatenaryFromDxf0Action::DataSet::getPoint3d index=" + index);
				return null;
			}
			return new Point3d(point3dSpan[index].x, point3dSpan[index].y, point3dSpan[index].z);
		}
	}

	//==========================================================
	//	Process Open DXF to find Polyline3d
	//==========================================================
	private DataSet[] processOpenDxf(File openDxf, CheckInfo checkInfo) {
		// Returns null, without a report, when no file is given; missing, unreadable or layerless
		// files also return null, each with a warning.
		if(openDxf == null) return null;
		if(!openDxf.exists()) {
			landReport.report(Reportable.WARNING, openDxf.getAbsolutePath() + "がありません");
			return null;
		}
		DXFData dxfData = DXFReaderUtil.readDxfFile(openDxf);
		if(dxfData == null) {
			landReport.report(Reportable.WARNING, openDxf.getAbsolutePath() + " リードできません");
			return null;
		}

		DXFLayer[] dxfLayerArray = dxfData.getDxfLayer();
		if(dxfLayerArray == null) {
			landReport.report(Reportable.WARNING, openDxf.getAbsolutePath() + " レイヤがありません");
			return null;
		}
		//---------------------------------------------------------------
		String str = null;
		String layerName = null;
		int countOfVertex = 0;

		// Collects the spans of all layers in layer order, then polyline order, then vertex order.
		// That order sets the CSV row order and the check-info numbers.
		ArrayList list = new ArrayList();
		for(int i = 0; i < dxfLayerArray.length; i++) {
			DXFPolyline[] polylineArray = dxfLayerArray[i].getPolylineArray();
			if(polylineArray == null) continue;
			//---------------------------------------------------
			layerName = dxfLayerArray[i].getLayerName();
			// Span numbers restart for each layer but continue across polylines in the same layer.
			// For layer "L" with a 5-vertex and then a 3-vertex polyline, the names are L_1, L_2
			// and L_3.
			int spanNo = 0;
			for(int j = 0; j < polylineArray.length; j++) {
				countOfVertex = polylineArray[j].getCount();
				if(countOfVertex < 3) {
					str = openDxf.getAbsolutePath() + " レイヤ「" + layerName + "」に頂点数=" + countOfVertex + "のポリラインがあります";
					landReport.report(Reportable.ATTENTION, str);
					continue;
				}
				// Only odd counts of at least 3 can be split exactly, because 2n+1 vertices give n
				// spans. Polylines with 4 or 6 vertices are reported and skipped whole, not split
				// in part.
				if(countOfVertex % 2 == 0) {
					str = openDxf.getAbsolutePath() + " レイヤ「" + layerName + "」に頂点数=" + countOfVertex + "のポリラインがあります";
					landReport.report(Reportable.ATTENTION, str);
					continue;
				}
				//--------------------------------------
				// Each span is start, center and end vertex; consecutive spans share an end point
				//--------------------------------------
				double[] x = polylineArray[j].getX();
				double[] y = polylineArray[j].getY();
				double[] z = polylineArray[j].getZ();
				int indexStart = 0;
				int indexCenter = 1;
				int indexEnd = 2;
				// Trace for 5 vertices: first span (0,1,2), then (2,3,4), then indexEnd becomes 6,
				// which is at least 5, so the loop stops. An odd count makes the last span end
				// exactly on the final vertex.
				while(true) {
					if(indexEnd >= countOfVertex) break;
					double xStart = x[indexStart];
					double yStart = y[indexStart];
					double zStart = z[indexStart];
					//-------------------
					double xCenter = x[indexCenter];
					double yCenter = y[indexCenter];
					double zCenter = z[indexCenter];
					//-------------------
					double xEnd = x[indexEnd];
					double yEnd = y[indexEnd];
					double zEnd = z[indexEnd];
					//-------------------
					Point3d[] point3dSpan = new Point3d[3];
					point3dSpan[0] = new Point3d(xStart, yStart, zStart);
					point3dSpan[1] = new Point3d(xCenter, yCenter, zCenter);
					point3dSpan[2] = new Point3d(xEnd, yEnd, zEnd);
					//-------------------
					spanNo++;
					String spanName = layerName + "_" + spanNo;
					DataSet dataSet = new DataSet(spanName, point3dSpan);
					list.add(dataSet);
					//-------------------
					indexStart += 2;
					indexCenter += 2;
					indexEnd = indexStart + 2;
				}
			}
		}
		// A file with layers but no odd-count polyline of 3 or more vertices is warned about and
		// skipped.
		if(list.isEmpty()) {
			str = openDxf.getAbsolutePath() + "には有効なポリラインがありません";
			landReport.report(Reportable.WARNING, str);
			return null;
		}
		Object[] objectArray = list.toArray();
		DataSet[] dataSet = new DataSet[objectArray.length];
		// Copies the raw list's Object[] into a typed DataSet[]. This works because only DataSet
		// instances were added.
		System.arraycopy(objectArray, 0, dataSet, 0, objectArray.length);
		Chk.wrt("CSVCsvToPolygonShp1Action::processOpenDxf dataSet.length = " + dataSet.length);
		// The layer count includes layers that have no polylines or only skipped polylines.
		str = "レイヤ数=" + dxfLayerArray.length + ", 径間データ数=" + Fmt.insertComma(dataSet.length);
		landReport.reportOpen(openDxf, str);
		return dataSet;
	}

	//----------------------------------------------------------------------
	//	Process for Warning of CheckInfo
	//----------------------------------------------------------------------
	private void processCheckInfo(File openDxf, DataSet[] dataSetArray, CheckInfo errorCheckInfo, CheckInfo checkInfo) {
		//----------------------------------------------------------
		// ErrorCheckInfo
		//----------------------------------------------------------
		for(int i = 0; i < dataSetArray.length; i++) {
			Point3d point3dMiddle = dataSetArray[i].getPoint3d(1);
			Polyline3d polyline3dSpan = dataSetArray[i].getPolyline3d();
			String spanName = dataSetArray[i].getSpanName();
			errorCheckInfo.addInfo(i+1, openDxf.getName() + " " + spanName, polyline3dSpan, point3dMiddle, polyline3dSpan);
		}
		//----------------------------------------------------------
		// CheckInfo
		//----------------------------------------------------------
		for(int i = 0; i < dataSetArray.length; i++) {
			// Only spans whose fit and approximated polyline both exist are added. They keep their
			// number i+1 from the full array, so the numbers can have gaps where fits failed.
			Catenary3d catenary3d = dataSetArray[i].catenary3d;
			if(catenary3d == null) {
				ErrorLog.println("CSVCatenaryFromDxf0Action::processCheckInfo catenary3d is null");
				continue;
			}
			Polyline3d polyline3d = catenary3d.createPolyline3dApprox();
			if(polyline3d == null) {
				ErrorLog.println("CSVCatenaryFromDxf0Action::processCheckInfo polyline3d is null");
				continue;
			}
			String spanName = dataSetArray[i].getSpanName();
			// The marker for a fitted span is the point createPoint3dLowest picks from the
			// approximated curve, not the drawn middle vertex.
			Point3d point3dMiddle = polyline3d.createPoint3dLowest();
			checkInfo.addInfo(i+1, openDxf.getName() + " " + spanName, polyline3d, point3dMiddle, polyline3d);
		}
	}

	//==========================================================
	//	Porcess Catenary
	//==========================================================
	private void processCatenary(DataSet dataSet, CheckInfo checkInfo) {
		Point3d[] point3d = dataSet.getPoint3d();
		double samplingPitch = csvCatenaryFromDxf0Dialog.getSamplingPitch();
		// The argument order is start, end, then middle, which is indices 0, 2, 1 and not the
		// stored order. Swapping these would fit the curve through the wrong end point.
		Catenary3d catenary3d = Catenary3dUtil.createCatenary00(
			point3d[0].x, point3d[0].y, point3d[0].z,
			point3d[2].x, point3d[2].y, point3d[2].z,
			point3d[1].x, point3d[1].y, point3d[1].z, 
			samplingPitch, checkInfo);
		// On failure the span keeps a null catenary. It still appears in the three-point CSV, in
		// the catenary CSV without the parameter field, and as its original polyline in the DXF.
		if(catenary3d != null) {
			dataSet.setCatenary3d(catenary3d);
		}
		else {
			ErrorLog.println("CSVCatenaryFromDxf0Action::processCatenary0 catenary3d is null");
		}
	}

	//==========================================================
	//	Process for Export CSV to Three 
	//==========================================================
	private void processSaveCsvThree(DataSet[] dataSetArray, File saveCsvThree) {
		// A null file means this export was not requested, so the method returns silently.
		if(saveCsvThree == null) return;
		boolean isCoordinateXy = csvCatenaryFromDxf0Dialog.isCoordinateXy();
		boolean isCoordinateYx = csvCatenaryFromDxf0Dialog.isCoordinateYx();

		String str = null;
		try {
			try (FileOutputStream fileOutputStream = new FileOutputStream(saveCsvThree);
					BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
					PrintStream ps = new PrintStream(bufferedOutputStream);) {
				//-----------------------------------------
				// Print Header
				//-----------------------------------------
				int headerRow = csvCatenaryFromDxf0Dialog.getHeaderRow();
				// A header is written only when getHeaderRow returns exactly 1; any other value
				// gives data rows only.
				if(headerRow == 1) {
					if(isCoordinateXy) {
						str = "名称,始点(数学X),始点(数学Y),始点(標高),中点(数学X),中点(数学Y),中点(標高),終点(数学X),終点(数学Y),終点(標高)";
					}
					else {
						str = "名称,始点(測量X),始点(測量Y),始点(標高),中点(測量X),中点(測量Y),中点(標高),終点(測量X),終点(測量Y),終点(標高)";
					}
					ps.println(str);
				}
				//-----------------------------------------
				// Print Data Row
				//-----------------------------------------
				int coordinateRow = 0;
				// Writes one row per span: the name followed by nine values, with each point's x,
				// y, z in XY mode or y, x, z in YX mode.
				for(int i = 0; i < dataSetArray.length; i++) {
					Point3d[] point3d = dataSetArray[i].getPoint3d();
					String spanName = dataSetArray[i].getSpanName();
					str = "" + spanName;
					if(isCoordinateXy) {
						str += ",";	str += Fmt.fmt(point3d[0].x, DECIMAL_PLACE_3);
						str += ",";	str += Fmt.fmt(point3d[0].y, DECIMAL_PLACE_3);
						str += ",";	str += Fmt.fmt(point3d[0].z, DECIMAL_PLACE_3);
						str += ",";	str += Fmt.fmt(point3d[1].x, DECIMAL_PLACE_3);
						str += ",";	str += Fmt.fmt(point3d[1].y, DECIMAL_PLACE_3);
						str += ",";	str += Fmt.fmt(point3d[1].z, DECIMAL_PLACE_3);
						str += ",";	str += Fmt.fmt(point3d[2].x, DECIMAL_PLACE_3);
						str += ",";	str += Fmt.fmt(point3d[2].y, DECIMAL_PLACE_3);
						str += ",";	str += Fmt.fmt(point3d[2].z, DECIMAL_PLACE_3);
					}
					else {
						str += ",";	str += Fmt.fmt(point3d[0].y, DECIMAL_PLACE_3);
						str += ",";	str += Fmt.fmt(point3d[0].x, DECIMAL_PLACE_3);
						str += ",";	str += Fmt.fmt(point3d[0].z, DECIMAL_PLACE_3);
						str += ",";	str += Fmt.fmt(point3d[1].y, DECIMAL_PLACE_3);
						str += ",";	str += Fmt.fmt(point3d[1].x, DECIMAL_PLACE_3);
						str += ",";	str += Fmt.fmt(point3d[1].z, DECIMAL_PLACE_3);
						str += ",";	str += Fmt.fmt(point3d[2].y, DECIMAL_PLACE_3);
						str += ",";	str += Fmt.fmt(point3d[2].x, DECIMAL_PLACE_3);
						str += ",";	str += Fmt.fmt(point3d[2].z, DECIMAL_PLACE_3);
					}
					ps.println(str);
					coordinateRow++;
				}
				// Closing here flushes the buffered data before the save is reported.
				// try-with-resources closes the streams again on exit, which PrintStream allows.
				ps.close();
				//--------------------------------------------
				str = "データ数=" + Fmt.insertComma(coordinateRow);
				landReport.reportSave(saveCsvThree, str);
			}
		}
		catch(FileNotFoundException fileNotFound) {
			str = saveCsvThree.getAbsolutePath() + "を保存のため開くことができません";
			landReport.report(Reportable.WARNING, str);
		} 
		catch(IOException ioe) {
			str = saveCsvThree.getAbsolutePath() + "保存でエラーが発生しました";
			landReport.report(Reportable.WARNING, str);
		}
	}

	//==========================================================
	//	Process for Export CSV For Catenary Equation
	//==========================================================
	private void processSaveCsvCatenary(DataSet[] dataSetArray, File saveCsvCatenary) {
		if(saveCsvCatenary == null) return;
		boolean isCoordinateXy = csvCatenaryFromDxf0Dialog.isCoordinateXy();
		boolean isCoordinateYx = csvCatenaryFromDxf0Dialog.isCoordinateYx();

		String str = null;
		try {
			try (FileOutputStream fileOutputStream = new FileOutputStream(saveCsvCatenary);
					BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
					PrintStream ps = new PrintStream(bufferedOutputStream);) {
				//-----------------------------------------
				// Print Header
				//-----------------------------------------
				int headerRow = csvCatenaryFromDxf0Dialog.getHeaderRow();
				if(headerRow == 1) {
					if(isCoordinateXy) {
						str = "名称,始点(数学X),始点(数学Y),始点(標高),終点(数学X),終点(数学Y),終点(標高),カテナリ―係数";
					}
					else {
						str = "名称,始点(測量X),始点(測量Y),始点(標高),終点(測量X),終点(測量Y),終点(標高),カテナリ―係数";
					}
					ps.println(str);
				}
				//-----------------------------------------
				// Print Data Row
				//-----------------------------------------
				int coordinateRow = 0;
				for(int i = 0; i < dataSetArray.length; i++) {
					Point3d[] point3d = dataSetArray[i].getPoint3d();
					String spanName = dataSetArray[i].getSpanName();
					str = "" + spanName;
					if(isCoordinateXy) {
						str += ",";	str += Fmt.fmt(point3d[0].x, DECIMAL_PLACE_3);
						str += ",";	str += Fmt.fmt(point3d[0].y, DECIMAL_PLACE_3);
						str += ",";	str += Fmt.fmt(point3d[0].z, DECIMAL_PLACE_3);
						str += ",";	str += Fmt.fmt(point3d[2].x, DECIMAL_PLACE_3);
						str += ",";	str += Fmt.fmt(point3d[2].y, DECIMAL_PLACE_3);
						str += ",";	str += Fmt.fmt(point3d[2].z, DECIMAL_PLACE_3);
					}
					else {
						str += ",";	str += Fmt.fmt(point3d[0].y, DECIMAL_PLACE_3);
						str += ",";	str += Fmt.fmt(point3d[0].x, DECIMAL_PLACE_3);
						str += ",";	str += Fmt.fmt(point3d[0].z, DECIMAL_PLACE_3);
						str += ",";	str += Fmt.fmt(point3d[2].y, DECIMAL_PLACE_3);
						str += ",";	str += Fmt.fmt(point3d[2].x, DECIMAL_PLACE_3);
						str += ",";	str += Fmt.fmt(point3d[2].z, DECIMAL_PLACE_3);
					}
					//-------------------------------------------
					if(dataSetArray[i].catenary3d != null) {
						double paramterA = dataSetArray[i].catenary3d.getParameterA();
						str += ",";	str += Fmt.fmt(paramterA, DECIMAL_PLACE_3);
					}
					ps.println(str);
					coordinateRow++;
				}
				ps.close();
				//--------------------------------------------
				str = "データ数=" + Fmt.insertComma(coordinateRow);
				landReport.reportSave(saveCsvCatenary, str);
			}
		}
		catch(FileNotFoundException fileNotFound) {
			str = saveCsvCatenary.getAbsolutePath() + "を保存のため開くことができません";
			landReport.report(Reportable.WARNING, str);
		} 
		catch(IOException ioe) {
			str = saveCsvCatenary.getAbsolutePath() + "保存でエラーが発生しました";
			landReport.report(Reportable.WARNING, str);
		}
	}

	//==========================================================
	//	Process for Export DXF
	//==========================================================
	private void processSaveDxf(DataSet[] dataSetArray, File saveDxf) {
		// Each span gets its own layer, named after the span through
		// DXFLayerUtil.replaceToUnderScore. That layer holds the approximated curve when one
		// exists, plus the original three-point polyline.
		if(saveDxf == null) return;

		DXFData dxfData = new DXFData(null, saveDxf.getName(), saveDxf.getAbsolutePath());
		//-------------------------------------------------------
		// Put Polylines
		//-------------------------------------------------------
		Polyline3d polyline3d = null;
		int polylineNo = 0;
		for(int i = 0; i < dataSetArray.length; i++) {
			String spanName = dataSetArray[i].getSpanName();
			// A missing or empty span name falls back to layer "0".
			if(spanName == null || spanName.length() == 0) spanName = "0";
			String layerName = DXFLayerUtil.replaceToUnderScore(spanName);
			//-----------------------
			Catenary3d catenary3d = dataSetArray[i].catenary3d;
			if(catenary3d != null) {
				polyline3d = catenary3d.createPolyline3dApprox();
				if(polyline3d != null) {
					dxfData.addPolygon(polyline3d, layerName);
					polylineNo++;
				}
			}
			//-----------------------
			polyline3d = dataSetArray[i].getPolyline3d();
			// getPolyline3d always returns a new object, so the original span is always added.
			// polylineNo counts both kinds, e.g. 4 spans with 3 fits give 7.
			if(polyline3d != null) {
				dxfData.addPolygon(polyline3d, layerName);
				polylineNo++;
			}
		}
		//-------------------------------------------------------
		if(polylineNo > 0) {
			// The data extents are recomputed from the added polylines before writing. The file is
			// written only when at least one polyline was added.
			dxfData.updateDataRect();
			ArrayList[][] drawingSheet = null;
			//------------------------	
			boolean showNotice = true;
			// The notice flag passed to writeToFile is true only when the run is unlicensed.
			if(hasLicense) showNotice = false;
			// This local report object from appMediator is used for the write and for the save
			// report that follows.
			LandReport landReport = appMediator.getLandReport();
			//------------------------
			boolean flg = dxfData.writeToFile(saveDxf.getAbsolutePath(), drawingSheet, showNotice, landReport);
			// The save is reported only when writeToFile returns true; a false result adds no
			// message here.
			if(flg) {
				String str = "ポリラインの数=" + Fmt.insertComma(polylineNo);
				landReport.reportSave(saveDxf, str);
			}
		}
	}
}
