/*
 * Builds triangulated irregular networks (TINs) from point files chosen in a dialog and writes
 * them as TIN text files. processDialog must run first, because process01 and every later step
 * read their settings from the dialog it creates. process01 gathers the input files from a folder
 * or takes a single file. process02 loops over those files and collects their triangles, and
 * process03 sends each file to a point triangulation (process10) or an outline triangulation
 * (process20). Each per-file step may save its own TIN, adds a check entry and grows the shared
 * bounding rectangle, and process02 may then save all triangles as one file.
 */
package ixdefen.main.csv;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtWriter;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class CSVToTinTxt0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "CSVからTIN作成";

	/**
	 * Created on the first processDialog call and reused afterwards, so every process method
	 * assumes processDialog has already run.
	 */
	private CSVToTinTxt0Dialog csvToTinTxt0Dialog;

	public CSVToTinTxt0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	
	/**
	 * Returns true only when the user confirms the dialog. A reused dialog is re-initialized but
	 * keeps its earlier size and position. When the option check is true, hasLicense is set to
	 * true before the dialog opens.
	 */
	public boolean processDialog() {
		if(OptOpt.option_fukken_co_jp_20160723())
			hasLicense = true;
		LandFrame landFrame = appMediator.getLandFrame();
		if(csvToTinTxt0Dialog == null) {
			csvToTinTxt0Dialog = new CSVToTinTxt0Dialog(MENU_NAME,appMediator); 
			csvToTinTxt0Dialog.initialize();
			csvToTinTxt0Dialog.pack();
			csvToTinTxt0Dialog.setLocationToCenter(landFrame);
		} else {
			csvToTinTxt0Dialog.initialize();
		}
		csvToTinTxt0Dialog.setVisible(true);
		if(!csvToTinTxt0Dialog.isOK())
			return false;
		return true;
	} 

	/**
	 * Returns true even when process01 stops early on a warning, so callers cannot use the result
	 * to detect failure.
	 */
	public boolean process00(CheckInfo checkInfoLine,CheckInfo checkInfoPlane,Rect3d rect3dTotal) {
		process01(checkInfoLine, checkInfoPlane, rect3dTotal);
		return true;
	}

	public void process01(CheckInfo checkInfoLine,CheckInfo checkInfoPlane, Rect3d rect3dTotal) {
		// Folder mode filters the folder's files by extension. File mode takes the chosen path
		// alone.
		if(!csvToTinTxt0Dialog.isFileOrFolderFile()) {
			String openCsv = csvToTinTxt0Dialog.getOpenCsv();
			if(openCsv == null || openCsv.length() == 0) {
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return;
			}
			File openCsvFile = new File(openCsv);
			if(!openCsvFile.exists()) {
				appMediator.showWarningDialog("フォルダ["+openCsv+"]がありません");
				return;
			}
			if(!openCsvFile.isDirectory()) {
				appMediator.showWarningDialog("フォルダ["+openCsv+"]はフォルダではありません");
				return;
			}
			// listFiles returns null if the path cannot be listed, so null is handled the same way
			// as an empty folder.
			File[] openCsvFiles = openCsvFile.listFiles();
			if(openCsvFiles == null || openCsvFiles.length == 0)  {
				appMediator.showWarningDialog("フォルダ["+openCsv+"]にファイルがありません");
				return;
			}
			// The extension defaults to csv. If both format flags were set, txt would win because
			// it is checked last.
			String csv = "csv";
			if(csvToTinTxt0Dialog.isFormatCsv()) {
				csv = "csv";
			}
			if(csvToTinTxt0Dialog.isFormatTxt()) {
				csv = "txt";
			}
			
			ArrayList<File> fileList = new ArrayList<File>(openCsvFiles.length);
			for(int i=0;i<openCsvFiles.length;i++) {
				if(StringUtil.isSameExtension(openCsvFiles[i].getName(), csv))
					fileList.add(openCsvFiles[i]);
			}
			if(fileList.isEmpty()) {
				appMediator.showWarningDialog("フォルダ["+openCsv+"]には拡張子"+csv+"のファイルがありません");
				return;
			}
			// Copies into a typed File array, because toArray() without an argument yields
			// Object[].
			Object[] objectArray = fileList.toArray();
			File[] fileArray = new File[objectArray.length];
			System.arraycopy(objectArray, 0, fileArray, 0, objectArray.length);
			process02(fileArray, checkInfoLine, checkInfoPlane, rect3dTotal);
		} else {
			String openCsv = csvToTinTxt0Dialog.getOpenCsv();
			if(openCsv == null || openCsv.length() == 0) {
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return;
			}
			// Only existence is checked here, and the file is passed on whatever its extension.
			File openCsvFile = new File(openCsv);
			if(!openCsvFile.exists()) {
				appMediator.showWarningDialog("ファイル["+openCsv+"]がありません");
				return;
			}
			File[] fileArray = new File[1];
			fileArray[0] = openCsvFile;

			
			process02(fileArray, checkInfoLine, checkInfoPlane, rect3dTotal);
		}
	}
	
	

	/**
	 * The per-file save path is read as a single output file in file mode and as an output folder
	 * in folder mode.
	 */
	private void process02(File[] csvFileArray,CheckInfo checkInfoLine,CheckInfo checkInfoPlane,Rect3d rect3dTotal) {
		File saveOneFile = null;
		File saveOneFolder = null;
		String saveFile = csvToTinTxt0Dialog.getSaveTinEach();
		if(saveFile != null && saveFile.length() > 0) {
			if(csvToTinTxt0Dialog.isFileOrFolderFile()) {
				if(!StringUtil.isSameExtension(saveFile,"txt"))
					saveFile += ".txt";
				saveOneFile = new File(saveFile);
			} else {
				saveOneFolder = new File(saveFile);
				if(!saveOneFolder.exists()) {
					// A missing output folder only disables per-file saving. Triangulation and the
					// whole-set save still go ahead.
					landReport.report(Reportable.WARNING,"フォルダ「"+saveFile+"」がありません");
					saveOneFolder = null;
				}
			}
		}
		
		
		ArrayList<TriPoint> triPointList = new ArrayList<TriPoint>(1000000);
		// The check-entry counter restarts at 0 for each run, so entries are numbered 1, 2, 3 in
		// file order across both process modes.
		consecutiveConfirm = 0;
		for(int i=0;i<csvFileArray.length;i++) {
			// A null result means the file was skipped after a warning, or the process mode was
			// unknown. Its triangles simply add nothing.
			TriPoint[] fileTriPoint = process03(csvFileArray[i], saveOneFile, saveOneFolder, checkInfoPlane, rect3dTotal);
			if(fileTriPoint != null) {
				for(int j=0;j<fileTriPoint.length;j++) {
					triPointList.add(fileTriPoint[j]);
				}
			}
		}
		String saveFiieTotal = csvToTinTxt0Dialog.getSaveTinWhole();
		// The combined TIN is written only if a whole-set path is given and at least one file
		// produced triangles.
		if(saveFiieTotal != null && saveFiieTotal.length() > 0 && !triPointList.isEmpty()) {
			Object[] objectArray = triPointList.toArray();
			TriPoint[] triPointArray = new TriPoint[objectArray.length];
			System.arraycopy(objectArray, 0, triPointArray, 0, objectArray.length);
			File outputFile = new File(saveFiieTotal);
			if(TINTxtWriter.saveFiie(triPointArray,outputFile,landReport)) {
				landReport.reportSave(outputFile,"三角ポリゴン数="+triPointArray.length);
			}
		}
		
	}
	
	/**
	 * If neither process mode is selected, the error is logged and the file contributes no
	 * triangles.
	 */
	private TriPoint[] process03(File csvFile,File saveOneFile,File saveOneFolder,CheckInfo checkInfoPlane,Rect3d rect3dTotal) {
		if(csvToTinTxt0Dialog.isProcessNormal()) {
			return process10(csvFile,saveOneFile,saveOneFolder,checkInfoPlane,rect3dTotal);
		} else
			if(csvToTinTxt0Dialog.isProcessOutline()) {
			return process20(csvFile,saveOneFile,saveOneFolder,checkInfoPlane,rect3dTotal);
		} else {
			ErrorLog.println("CSVToTinTxt0Action::process03 unknown process");
		}
		return null;
	}
	
	/**
	 * Triangulates a file's points directly, optionally drops triangles with long sides, saves the
	 * result, records a check entry and grows rect3dTotal by the TIN's extent.
	 */
	private TriPoint[] process10(File csvFile,File saveOneFile,File saveOneFolder,CheckInfo showTinTriCheckInfo,Rect3d rect3dTotal) {
		int columnIndexXYX = csvToTinTxt0Dialog.getColumnIndexXYX();
		int columnIndexXYY = csvToTinTxt0Dialog.getColumnIndexXYY();
		int columnIndexXYZ = csvToTinTxt0Dialog.getColumnIndexXYZ();
		
		// Columns are passed in the order Y index, X index, Z index. The last number before this
		// is the count of header lines to skip, 1 or 0.
		Point3s[] point3sArray = TXTReadPointUtil.readPointFile0(csvFile,columnIndexXYY,columnIndexXYX,columnIndexXYZ,true,0.0,csvToTinTxt0Dialog.hasHeader() ? 1 : 0,this,landReport);
		if(point3sArray == null)
			return null;
		// At least three points are needed to form a triangle, so two points give a warning and no
		// TIN.
		if(point3sArray.length < 3) {
			landReport.report(Reportable.WARNING,csvFile.getAbsolutePath()+"には有効な点が"+point3sArray.length+"しかありません");
			return null;
		}

		TriPointTile triPointTile = TINUtil.createPointTIN(point3sArray,appMediator.getLandFrame());
		if(triPointTile == null) {
			landReport.report(Reportable.WARNING,csvFile.getAbsolutePath()+"からTINが作成できません");
			return null;
		}
		
		
		TriPointTile triPointTile1 = triPointTile;
		// Trimming runs only when the option is on and the length is positive. A zero or negative
		// length leaves the TIN unchanged.
		if(csvToTinTxt0Dialog.isMaxSideLength()) {
			double maxSideLength1 = csvToTinTxt0Dialog.getMaxSideLength();
			if(maxSideLength1 > 0) {
				triPointTile1 = TriPointTileUtil.removeLongEdgeTriangle(triPointTile1,maxSideLength1);
				if(triPointTile1 == null) {
					landReport.report(Reportable.WARNING,csvFile.getAbsolutePath()+"からTINが作成し、長い辺の三角ポリゴンを削除したら、ポリゴンが残りません");
					Chk.wrt("CSVToTinTxt0Action::process10 null triPointTile1");
					return null;
				}
			}
		}

		TriPoint[] triPointArray = triPointTile1.getTriPointArray();
		// In file mode there is only one input, so its triangles go to saveOneFile. In folder mode
		// each input is written to the output folder as its body name plus ".txt".
		if(saveOneFile != null) {
			if(TINTxtWriter.saveFiie(triPointArray,saveOneFile,landReport)) {
				landReport.reportSave(saveOneFile,"三角ポリゴン数="+Fmt.insertComma(triPointArray.length));
			}
		} else 
			if(saveOneFolder != null) {
			String csvBodyName = StringUtil.getBodyName(csvFile.getName());
			File oneFile = new File(saveOneFolder,csvBodyName+".txt");
			if(TINTxtWriter.saveFiie(triPointArray,oneFile,landReport)) {
				landReport.reportSave(oneFile,"三角ポリゴン数="+Fmt.insertComma(triPointArray.length));
			}
		}
		
		Rect3d rect3d1 = triPointTile1.getRect3d();
		
		// A check entry is added only when a CheckInfo was passed. It uses the TIN's bounding box
		// as its outline and a point from that rectangle.
		if(showTinTriCheckInfo != null) {
			Polyline3d line = rect3d1.createPolyline3dBox1();
			Point3d point = rect3d1.createPoint3d();
			consecutiveConfirm++;
			showTinTriCheckInfo.addInfo(consecutiveConfirm,csvFile.getName()+" ポリゴン数="+Fmt.insertComma(triPointArray.length),line,point,line);
		
		}
		
		// The shared rectangle grows by this file's extent on every successful return, whether or
		// not a check entry was added.
		rect3dTotal.expand(rect3d1);
		
		return triPointArray;
	}
		
	
	/**
	 * Treats the file's points as one boundary loop and triangulates its interior. The remaining
	 * steps match process10, except that the check entry and the extent come from the loop.
	 */
	private TriPoint[] process20(File csvFile,File saveOneFile,File saveOneFolder,CheckInfo showTinTriCheckInfo,Rect3d rect3dTotal) {
		int columnIndexXYX = csvToTinTxt0Dialog.getColumnIndexXYX();
		int columnIndexXYY = csvToTinTxt0Dialog.getColumnIndexXYY();
		int columnIndexXYZ = csvToTinTxt0Dialog.getColumnIndexXYZ();
		
		Point3s[] point3sArray = TXTReadPointUtil.readPointFile0(csvFile,columnIndexXYY,columnIndexXYX,columnIndexXYZ,true,0.0,csvToTinTxt0Dialog.hasHeader() ? 1 : 0,this,landReport);
		if(point3sArray == null)
			return null;
		if(point3sArray.length < 3) {
			landReport.report(Reportable.WARNING,csvFile.getAbsolutePath()+"には有効な点が"+point3sArray.length+"しかありません");
			return null;
		}
		
		// the outline is closed when the last point equals the first
		boolean closed = false;
		// The endpoints must match exactly in x, y and z. Points that are close but not identical
		// count as open.
		if(point3sArray[point3sArray.length-1].x == point3sArray[0].x && point3sArray[point3sArray.length-1].y == point3sArray[0].y && point3sArray[point3sArray.length-1].z == point3sArray[0].z)
			closed = true;
		// Room for one extra point is reserved to close the loop. Four open points give a
		// five-point line, and four points whose last equals the first stay at four.
		Polyline3d line = new Polyline3d(point3sArray.length+1);
		for(int i=0;i<point3sArray.length;i++) {
			line.add((Point3d)point3sArray[i].clone());
		}
		if(!closed) {
			line.add((Point3d)point3sArray[0].clone());
		}
		double area2D = line.getArea2D();
		// A zero area is only reported. Processing goes on, and triangulation may then fail below.
		if(area2D == 0) {
			landReport.report(Reportable.WARNING,csvFile.getAbsolutePath()+"の点列がなす面積は0です");
		}
		// A negative signed area is reversed, so the loop given to createLoopTIN always has a
		// non-negative signed area.
		if(area2D < 0)
			line.reverse();
		
		TriPointTile triPointTile = TINUtil.createLoopTIN(line.size(), line.getX(), line.getY(), line.getZ(),null,0.0);
		if(triPointTile == null) {
			landReport.report(Reportable.WARNING,csvFile.getAbsolutePath()+"からTINが作成できません");
			return null;
		}
		
		TriPointTile triPointTile1 = triPointTile;
		if(csvToTinTxt0Dialog.isMaxSideLength()) {
			double maxSideLength1 = csvToTinTxt0Dialog.getMaxSideLength();
			if(maxSideLength1 > 0) {
				triPointTile1 = TriPointTileUtil.removeLongEdgeTriangle(triPointTile1,maxSideLength1);
				if(triPointTile1 == null) {
					landReport.report(Reportable.WARNING,csvFile.getAbsolutePath()+"からTINが作成し、長い辺の三角ポリゴンを削除したら、ポリゴンが残りません");
					Chk.wrt("CSVToTinTxt0Action::process20 null triPointTile1");
					return null;
				}
			}
		}
		
		TriPoint[] triPointArray = triPointTile1.getTriPointArray();
		if(saveOneFile != null) {
			if(TINTxtWriter.saveFiie(triPointArray,saveOneFile,landReport)) {
				landReport.reportSave(saveOneFile,"三角ポリゴン数="+Fmt.insertComma(triPointArray.length));
			}
		} else 
			if(saveOneFolder != null) {
			String csvBodyName = StringUtil.getBodyName(csvFile.getName());
			File oneFile = new File(saveOneFolder,csvBodyName+".txt");
			if(TINTxtWriter.saveFiie(triPointArray,oneFile,landReport)) {
				landReport.reportSave(oneFile,"三角ポリゴン数="+Fmt.insertComma(triPointArray.length));
			}
		}
		
		// The entry shows a copy of the outline loop rather than the box, placed at a point from
		// the TIN's bounding rectangle.
		if(showTinTriCheckInfo != null) {
			Rect3d rect3d = triPointTile1.getRect3d();
			Polyline3d line1 = (Polyline3d)line.clone();
			Point3d point = rect3d.createPoint3d();
			consecutiveConfirm++;
			showTinTriCheckInfo.addInfo(consecutiveConfirm,csvFile.getName() + " ポリゴン数="+Fmt.insertComma(triPointArray.length),line1,point,line1);		
		}
		
		// Here the shared rectangle grows by the outline loop, while process10 grows it by the
		// TIN's bounding rectangle.
		rect3dTotal.expand(line, false);
		
		return triPointArray;
	}




}
