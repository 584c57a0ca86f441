/*
 * Converts DM survey files into KML or KMZ. It handles either one chosen file or every DM file
 * listed from a folder, grouping each file's elements into folders by class code. It can also save
 * one sheet file holding the sheet bounds of every file it read. processDialog must run first,
 * because it creates or re-initializes the shared dialog that every later step reads its options
 * from. process00 then calls exportDm, which runs exportDmFile for each file and adds one DataSet
 * per file to a shared list. exportSheet sorts that list and saves it. Without a license the user
 * must confirm, and only every tenth element is written.
 */
package ixdefen.main.kml;

import de.micromata.opengis.kml.v_2_2_0.Folder;
import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMColorTableUtil;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTuple;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.dm.DMReadAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

public class KMLFromDm0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	    
    /**
     * Used both as the menu name and as the title of the dialog and of the license confirmation.
     */
    public static final String MENU_NAME = "DMからKML・KMZ";
    // 点の場合の出力用ポリゴンサイズの1/2
    private static final double POINT_RECT_HALF = 0.05;

    /**
     * Created on the first processDialog call and then reused, so it keeps its position and only
     * has its fields re-initialized on later runs.
     */
    private KMLFromDm0Dialog kmlFromDm0Dialog;

    public KMLFromDm0Action(boolean isLicenseOK, AppMediator appMediator) {
    	super(MENU_NAME, isLicenseOK, appMediator);
    }

    @Override
    public boolean processDialog() {
    	// A license from AppOpt turns hasLicense on; otherwise the user must accept the reduced
    	// output, or the action stops by returning false.
    	if (AppOpt.isLicenseOK()) hasLicense = true;
    	if (!hasLicense) {
        	String message = "ライセンスが設定されていないので、一部の要素しか出力しません";
        	if (!appMediator.showConfirmDialog(MENU_NAME, message)) return false;
    	}
    	LandFrame landFrame = appMediator.getLandFrame();
        if (kmlFromDm0Dialog == null) {
        	kmlFromDm0Dialog = new KMLFromDm0Dialog(MENU_NAME, appMediator);
            kmlFromDm0Dialog.initialize();
            kmlFromDm0Dialog.pack();
            kmlFromDm0Dialog.setLocationToCenter(landFrame);
        }
        else {
            kmlFromDm0Dialog.initialize();
        }
        kmlFromDm0Dialog.setVisible(true);
        // Returns false when the dialog is closed without OK.
        if (!kmlFromDm0Dialog.isOK()) return false;
        return true;
    }

    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoMap, Rect3d rect3d) {
		exportDm(checkInfo, rect3d);
		
		return true;
    }
    
    private void exportDm(CheckInfo checkInfo, Rect3d rect3d) {
		// True means KMZ output, false means KML.
		boolean isKmlOrKmz = kmlFromDm0Dialog.isKmlOrKmzKmz();
		// Collects one DataSet for each DM file that was read successfully, in either mode, for
		// exportSheet to use after all files are done.
		ArrayList dataSets = new ArrayList(1000);
		
		// Folder mode: the input path is a folder and each DM file in it gets its own output file
		// in the output folder.
		if (!kmlFromDm0Dialog.isFileOrFolderFile()) {
			String openDmFolder = kmlFromDm0Dialog.getOpenDm();
	    	if (openDmFolder == null || openDmFolder.length() == 0) return;
	    	
	    	File inFolder = new File(openDmFolder);
	    	if (!inFolder.exists()) {
	    		landReport.report(Reportable.WARNING, inFolder.getAbsolutePath() + "がありません");
	    		return;
	    	}
			File[] dmFiles = DMFileUtil.listupDmFiles(inFolder, landReport);
			if (dmFiles == null) return;
			
			File outFolder = null;
			String saveKmlEach = kmlFromDm0Dialog.getSaveKmlEach();
			if (saveKmlEach != null && saveKmlEach.length() > 0) {
		    	outFolder = new File(saveKmlEach);
		    	if (!outFolder.exists()) {
		    		landReport.report(Reportable.WARNING, outFolder.getAbsolutePath() + "がありません");
		    		return;
		    	}
			}
			// Progress fields for the inherited progress display. For the third of twelve files
			// the label reads "3 / 12 " followed by the file name.
			measureString0 = null;
			measureCountAll = dmFiles.length;
	        for (int i = 0; i < dmFiles.length; i++) {
	        	measureCountCurrent = i;
	        	measureString1 = (i + 1) + " / " + dmFiles.length + " " + dmFiles[i].getName();
	        	String bodyName = StringUtil.getBodyName(dmFiles[i].getName());
	        	// The output name is the input's body name plus .kmz or .kml, matching the chosen
	        	// format.
	        	File outFile = new File(outFolder, bodyName + (isKmlOrKmz ? ".kmz" : ".kml"));
		        exportDmFile(dmFiles[i], isKmlOrKmz, outFile, dataSets, checkInfo, rect3d);
		        // Cancelling stops the loop after the current file; files already read still reach
		        // exportSheet.
		        if (measureCanceled) break;
			}
		}
		else {
			// File mode: the input path names a single file, and problems are shown as warning
			// dialogs rather than written to the report.
			String inDmFile = kmlFromDm0Dialog.getOpenDm();
	    	if (inDmFile == null || inDmFile.length() == 0) {
				appMediator.showWarningDialog("入力のTIN(.txt)ファイルが指定されていません");
				return;
	    	}
	    	
	    	File inFile = new File(inDmFile);
	    	if (!inFile.exists()) {
				appMediator.showWarningDialog("ファイル[" + inDmFile + "]がありません");
				return;
			}
	    	if (!inFile.isFile()) {
				appMediator.showWarningDialog("ファイル[" + inDmFile + "]はファイルではありません");
				return;
			}
			// Stays null when no save path is given, which makes exportDmFile record only the
			// sheet bounds.
			File outFile = null;
			String saveKmlEach = kmlFromDm0Dialog.getSaveKmlEach();
			if (saveKmlEach != null && saveKmlEach.length() > 0) {
				// The extension is added unless it already matches, ignoring case. For KMZ, "out"
				// becomes "out.kmz", "out.KMZ" is kept, and "out.kml" becomes "out.kml.kmz".
				String ext = StringUtil.getExtension(saveKmlEach);
				if (isKmlOrKmz) {
					if (ext == null || ext.compareToIgnoreCase("kmz") != 0) saveKmlEach = saveKmlEach + ".kmz";
				}
				else {
					if (ext == null || ext.compareToIgnoreCase("kml") != 0) saveKmlEach = saveKmlEach + ".kml";
				}
				outFile = new File(saveKmlEach);
			}
			exportDmFile(inFile, isKmlOrKmz, outFile, dataSets, checkInfo, rect3d);
		}
    	// Runs after either branch, including after a cancel, with whatever DataSets were
    	// gathered.
    	exportSheet(dataSets);
    }
 
    private void exportDmFile(File dmFile, boolean isKmlOrKmz, File outFile, ArrayList dataSets, CheckInfo checkInfo, Rect3d rect3d) {
    	// A null result means the file could not be read; it is skipped and adds no DataSet.
    	DMData dmData = DMReadAction.createDmData(dmFile, appMediator);
    	
        if (dmData == null) return;
        landReport.reportOpen(dmFile);

        // 境界ボックスの更新
        Rect3d dmRect = dmData.getBoundingBox();
    	// The caller's box grows by every read file's bounds, before the outFile check, so it
    	// covers files even when no KML is written for them.
    	rect3d.expand(dmRect);

    	Rect2d sheetRect = dmData.getSheetRect();
    	// Working on a clone leaves dmData's own box unchanged. The resulting sheet box covers
    	// both the data bounds and the sheet rectangle.
    	Rect3d sheetRect3d = (Rect3d)dmRect.clone();
    	sheetRect3d.expand(sheetRect);
    	String bodyName = StringUtil.getBodyName(dmFile.getName());
    	dataSets.add(new DataSet(bodyName, sheetRect3d));
    	
    	if (checkInfo != null) {
    		// 確認情報の設定
    		consecutiveChecked++;
    		Polyline3d slavePolygon = sheetRect3d.createPolyline3dBox1();
            Point3d outerCenter = new Point3d(
            		(sheetRect3d.minX + sheetRect3d.maxX) / 2.0,
            		(sheetRect3d.minY + sheetRect3d.maxY) / 2.0,
            		(sheetRect3d.minZ + sheetRect3d.maxZ) / 2.0);
            Polyline3d outerPolygon = slavePolygon;
            checkInfo.addInfo(consecutiveChecked, bodyName, slavePolygon, outerCenter, outerPolygon);
    	}

        // KMLファイルの出力
        // 図形のKML・KMZファイルが省略されたときは図郭だけを保存する
        if (outFile == null) return;
		// Sized for class codes 0 to 9999, and filled with the element count for each code.
		int[] ctArray = new int[10000];
		dmData.getClassCodeCountElem(ctArray);
    	Kml kml = new Kml();
        Folder outFolder = kml.createAndSetFolder();
        // One top folder for each block of 1000 codes, made only when the block has elements. Code
        // 2101 goes to index 2, named from code 2000. The loop runs in ascending code order, so
        // folders appear in that order.
        Folder[] mainFolders = new Folder[10];
    	for (int i = 0; i < ctArray.length; i++) {
    		if (ctArray[i] > 0) {
    			DMElem[] dmElemArray = dmData.getDmElemArray(i);
    			if (dmElemArray == null) continue;
    			int index = i / 1000;
    			if (mainFolders[index] == null) {
    				mainFolders[index] = outFolder.createAndAddFolder();
    				String mainFolderName = DMInfo.getCodeName(index * 1000, true, true);
    				mainFolders[index].setName(mainFolderName);
    			}
				addElements(i, dmElemArray, mainFolders[index]);
    		}
    	}
    	try {
	    	// The KMZ call takes a path string while the KML call takes the File. A failure is
	    	// reported as a warning and does not stop the other files.
	    	if (isKmlOrKmz) kml.marshalAsKmz(outFile.getAbsolutePath());
    		else kml.marshal(outFile);
	    	landReport.reportSave(outFile);
	    	appMediator.showReportLastRow();
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    		landReport.report(Reportable.WARNING, outFile.getAbsolutePath() + "の保存に失敗しました: " + e.getMessage());
    	}
    }
    
    private void addElements(int classCode, DMElem[] dmElemArray, Folder outFolder) {
    	int epsgCode = kmlFromDm0Dialog.getCoordSystemNumber();
		Color color = DMColorTableUtil.getColor(classCode, true);
		// Points and polylines are split by 2D or 3D, and all four lists end up in one folder for
		// this class code, drawn in the code's color.
		ArrayList ptList2 = new ArrayList(100000);
		ArrayList ptList3 = new ArrayList(100000);
		ArrayList pnlList2 = new ArrayList(100000);
		ArrayList pnlList3 = new ArrayList(100000);
    	for (int i = 0; i < dmElemArray.length; i++) {
    		// ライセンスが設定されていないときは、10要素に1つだけ出力する
    		if (!hasLicense && (i % 10 != 0)) continue;
    		
    		if (dmElemArray[i] instanceof DMPolyline) {
    			DMPolyline dmPolyline = (DMPolyline)dmElemArray[i];
    			// Polylines with zero 3D length are dropped.
    			if (dmPolyline.getLength3D() == 0.0) continue;
    			if (dmPolyline.is3D()) pnlList3.add(dmPolyline.createPolyline3d());
    			else pnlList2.add(dmPolyline.createPolyline2d());
    		}
    		else if (dmElemArray[i] instanceof DMPoint) {
    			DMPoint dmPoint = (DMPoint)dmElemArray[i];
    			// Symbol shapes take the place of the point itself; for 2D points they are
    			// flattened to 2D. Points with no symbol become a small square.
    			Polyline3d[] symbolPolylines3D = dmPoint.getSymbolPolyline3D();
    			if (symbolPolylines3D != null) {
    				if (dmPoint.is3D()) {
		    			for (int k = 0; k < symbolPolylines3D.length; k++) {
		    				pnlList3.add(symbolPolylines3D[k]);
		    			}
    				}
        			else {
    		    		for (int k = 0; k < symbolPolylines3D.length; k++) {
    		    			pnlList2.add(symbolPolylines3D[k].createPolyline2d());
    		    		}
        			}
    			}
    			else {
    				if (dmPoint.is3D()) pnlList3.add(createPolyline3d(dmPoint));
    				else pnlList2.add(createPolyline2d(dmPoint));
    			}
    		}
    		else if (dmElemArray[i] instanceof DMDirection) {
    			DMDirection dmDirection = (DMDirection)dmElemArray[i];
    			// Same handling as points, except that without symbols the direction builds its
    			// own polyline arrays, and a null array adds nothing.
    			Polyline3d[] symbolPolylines3D = dmDirection.getSymbolPolylines(true);
    			if (symbolPolylines3D != null) {
    				if (dmDirection.is3D()) {
		    			for (int k = 0; k < symbolPolylines3D.length; k++) {
		    				pnlList3.add(symbolPolylines3D[k]);
		    			}
    				}
        			else {
    		    		for (int k = 0; k < symbolPolylines3D.length; k++) {
    		    			pnlList2.add(symbolPolylines3D[k].createPolyline2d());
    		    		}
        			}
    			}
				else {
					if (dmDirection.is3D()) {
		    			Polyline3d[] polyline3ds = dmDirection.createPolyline3d();
		    			if (polyline3ds != null) {
		    	    		for (int k = 0; k < polyline3ds.length; k++) {
		    	    			pnlList3.add(polyline3ds[k]);
		    	    		}
		    			}
					}
        			else {
		    			Polyline2d[] polyline2ds = dmDirection.createPolyline2d();
		    			if (polyline2ds != null) {
		    	    		for (int k = 0; k < polyline2ds.length; k++) {
		    	    			pnlList2.add(polyline2ds[k]);
		    	    		}
		    			}
        			}
				}
    		}
    		else if (dmElemArray[i] instanceof DMAnnotation) {
    			DMAnnotation dmAnnotation = (DMAnnotation)dmElemArray[i];
    			String annotation = dmAnnotation.getAnnotation();
    			Point3d anchor = dmAnnotation.getReferPoint();
   				// Annotations with codes 8173, 7311, 7312 or a contour code become small squares
   				// at their coordinates. All others become text placemarks at the reference point,
   				// added straight to the folder.
   				if (classCode == 8173 || classCode == 7311 || classCode == 7312 || DMInfo.isContour(classCode)) {
	   				if (dmAnnotation.is3D()) pnlList3.add(createPolyline3d(dmAnnotation));
	    			else pnlList2.add(createPolyline2d(dmAnnotation));
   				}
   				else KMLSaveUtil.addPlacemarkPointToFolderDefault(dmAnnotation.getAnnotation(), true, anchor, false, epsgCode, outFolder);
    		}
    		else if (dmElemArray[i] instanceof DMTuple) {
    			DMTuple v = (DMTuple)dmElemArray[i];
    			// Tuples become plain points, with Z kept only when the tuple is 3D.
    			if (v.is3D()) ptList3.add(new Point3d(v.getCoordX(), v.getCoordY(), v.getCoordZ()));
    			else ptList2.add(new Point2d(v.getCoordX(), v.getCoordY()));
    		}
    		else {
    			// Element types not handled above are logged and left out.
    			ErrorLog.println("KMLFromDm0Action::process03 not yet support element " + dmElemArray[i].toString());
    		}
		}
    	// The combined placemark is written only if some list has content. Its folder name is the
    	// code followed by the name of the first element in the array.
    	if (!ptList2.isEmpty() || !ptList3.isEmpty() || !pnlList2.isEmpty() || !pnlList3.isEmpty()) {
    		String folderName = classCode + " " + DMInfo.getCodeName(dmElemArray[0]);
    		KMLSaveUtil.addPlacemarkPointPolylineToFolder(folderName, ptList2, ptList3, pnlList2,
    				pnlList3, kmlFromDm0Dialog.isDmIs3D(), epsgCode, color, outFolder);
    	}
    }	

    private void exportSheet(ArrayList dataSets) {
    	// Nothing is written when no file was read.
    	if (dataSets.isEmpty()) return;
    	
    	Object[] sortObjects = dataSets.toArray();
    	DataSet[] dataSetArray = new DataSet[sortObjects.length];
    	System.arraycopy(sortObjects, 0, dataSetArray, 0, sortObjects.length);
    	// Sorted by file name, ignoring case, through DataSet.compareTo.
    	Arrays.sort(dataSetArray);
    	String[] fileNameArray = new String[dataSetArray.length];
    	Rect3d[] rect3dArray = new Rect3d[dataSetArray.length];
    	for (int i = 0; i < dataSetArray.length; i++) {
    		fileNameArray[i] = dataSetArray[i].fileName;
    		rect3dArray[i] = dataSetArray[i].rect3d;
    	}

		String saveKmlSheet = kmlFromDm0Dialog.getSaveKmlSheet();
    	// With no sheet path the method stops here, so no sheet file is written.
    	if (saveKmlSheet == null || saveKmlSheet.length() == 0) return;
    	
    	boolean isKmlOrKmz = kmlFromDm0Dialog.isKmlOrKmzKmz();
    	String ext = StringUtil.getExtension(saveKmlSheet);
		if (isKmlOrKmz) {
			if (ext == null || ext.compareToIgnoreCase("kmz") != 0) saveKmlSheet = saveKmlSheet + ".kmz";
		}
		else {
			if (ext == null || ext.compareToIgnoreCase("kml") != 0) saveKmlSheet = saveKmlSheet + ".kml";
		}
    	File sheetFile = new File(saveKmlSheet);

		Kml kml = new Kml();
		Folder folder = kml.createAndSetFolder();
		
    	// The names and boxes are passed as parallel arrays, where name i belongs to box i.
    	KMLSaveUtil.saveKmlFile(fileNameArray, rect3dArray, kmlFromDm0Dialog.getCoordSystemNumber(), sheetFile, landReport);
    }
	
    /**
     * A closed ring of five points whose last point repeats the first, centered on the element's X
     * and Y.
     */
    private Polyline2d createPolyline2d(DMTuple dmElem) {
    	double x = dmElem.getCoordX();
		double y = dmElem.getCoordY();
		Polyline2d polyline2d = new Polyline2d(5);
		polyline2d.add(x - POINT_RECT_HALF, y - POINT_RECT_HALF);
		polyline2d.add(x + POINT_RECT_HALF, y - POINT_RECT_HALF);
		polyline2d.add(x + POINT_RECT_HALF, y + POINT_RECT_HALF);
		polyline2d.add(x - POINT_RECT_HALF, y + POINT_RECT_HALF);
		polyline2d.add(x - POINT_RECT_HALF, y - POINT_RECT_HALF);
		return polyline2d;
	}
    
    /**
     * The same closed square as the 2D version, kept at the element's elevation.
     */
    private Polyline3d createPolyline3d(DMTuple dmElem) {
    	double x = dmElem.getCoordX();
		double y = dmElem.getCoordY();
		double z = dmElem.getCoordZ();
		Polyline3d polyline3d = new Polyline3d(5);
		polyline3d.add(x - POINT_RECT_HALF, y - POINT_RECT_HALF, z);
		polyline3d.add(x + POINT_RECT_HALF, y - POINT_RECT_HALF, z);
		polyline3d.add(x + POINT_RECT_HALF, y + POINT_RECT_HALF, z);
		polyline3d.add(x - POINT_RECT_HALF, y + POINT_RECT_HALF, z);
		polyline3d.add(x - POINT_RECT_HALF, y - POINT_RECT_HALF, z);
		return polyline3d;
	}
    
    /**
     * Pairs a file's body name with its sheet box. compareTo casts its argument, so it must only
     * be compared with other DataSets.
     */
    private class DataSet implements Comparable {
    	String fileName;
    	Rect3d rect3d;
    	DataSet(String fileName, Rect3d rect3d) {
    		this.fileName = fileName;
    		this.rect3d = rect3d;
    	}
    	
		@Override
		public int compareTo(Object o) {
			DataSet rhs = (DataSet)o;
			return fileName.compareToIgnoreCase(rhs.fileName);
		}
    }
}
