/*
 * Converts DXF drawings into KML or KMZ files. processDialog checks the license, shows the dialog
 * and returns whether the user confirmed it. process00 then runs the chain: process02 handles
 * either one DXF file or every DXF file found in a folder, process03 reads one DXF into a Kml
 * document holding a single Folder, and process04 turns each layer's points, lines and polylines
 * into placemarks through KMLSaveUtil. Every step after the dialog reads its options from the
 * dialog field, so processDialog must have run before process00. Without a license only every
 * tenth layer is written.
 */
package ixdefen.main.kml;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFColor;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFLine;
import ixdefen.file.dxf.DXFPoint;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.dxf.DXFReadUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

public class KMLFromDxf0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "DXFからKML・KMZ";  // メニューの表示名
	
	/**
	 * Built on the first processDialog call and reused afterwards; process02 to process04 read the
	 * output format, input mode, paths, 3D flag and coordinate system number from it.
	 */
	private KMLFromDxf0Dialog kmlFromDxf0Dialog;
	
	public KMLFromDxf0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME , hasLicense , appMediator);
	} //KMLFromDxf0Action()

	@Override
	public boolean processDialog() {
		// The shown code only ever sets hasLicense to true, so once AppOpt reports a license the
		// full output stays on for this action.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		if (! hasLicense) {
			// Declining the confirmation cancels the whole action before the dialog appears.
			if (! appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のエンティティしか出力しません")) {
				return false;
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centres the dialog; later calls only re-initialize it,
		// so its size and position are kept between runs.
		if (kmlFromDxf0Dialog == null) {
			kmlFromDxf0Dialog = new KMLFromDxf0Dialog(MENU_NAME, appMediator);
			kmlFromDxf0Dialog.initialize();
			kmlFromDxf0Dialog.pack();
			kmlFromDxf0Dialog.setLocationToCenter(landFrame);
		} else {
			kmlFromDxf0Dialog.initialize();
		}
		kmlFromDxf0Dialog.setVisible(true);
		// Returns false when the user did not confirm the dialog, so no conversion settings are
		// taken from it.
		if (! kmlFromDxf0Dialog.isOK()) {
			return false;
		}
		return true;
	} //processDialog()

    @Override
    public boolean process00(CheckInfo checkInfoAll , CheckInfo checkInfoSelected , Rect3d dispRect) {
    	// Always returns true; problems are reported through landReport or warning dialogs instead
    	// of through the return value.
    	process01(checkInfoAll , dispRect);
		return true;
    } //process00()
    
    private void process01(CheckInfo checkInfo , Rect3d dispRect) {
    	process02(checkInfo , dispRect);
    } //process01()
    
    private void process02(CheckInfo checkInfo , Rect3d dispRect) {
    	boolean kmz = kmlFromDxf0Dialog.isKmlOrKmzKmz();
    	
    	// 単数ファイル入力と複数ファイル入力とに分ける
    	if (! kmlFromDxf0Dialog.isFileOrFolderFile()) { // フォルダ入力
    		// In folder mode getOpenDxf holds a folder path; an empty path ends the run without
    		// any message.
    		String nyuryokuDxfFolder = kmlFromDxf0Dialog.getOpenDxf();
    		if (nyuryokuDxfFolder == null || nyuryokuDxfFolder.length() == 0) {
    			return;
    		}
    		File folderIn = new File(nyuryokuDxfFolder);
    		if (! folderIn.exists()) {
    			landReport.report(Reportable.WARNING , folderIn.getAbsolutePath() + "がありません");
    			return;
    		}
    		
    		// A null list ends the run here without a further message.
    		File[] fileInList = DXFFileUtil.listupDxfFiles(folderIn , landReport);
    		if (fileInList == null) {
    			return;
    		}

    		// When no output folder is given this stays null, and new File(null, name) then
    		// resolves the output name against the working directory.
    		File folderSaveKml = null;
    		String saveKml = kmlFromDxf0Dialog.getSaveKml();
    		if (saveKml != null && saveKml.length() > 0) {
    			folderSaveKml = new File(saveKml);
    			if (! folderSaveKml.exists()) {
    				landReport.report(Reportable.WARNING , folderSaveKml.getAbsolutePath() + "がありません");
    				return;
    			}
			}

    		
    		for (int ii = 0; ii < fileInList.length; ii++) {
    			// 入力ファイル名の本体を取り出す
    			String inputFileBodyName = StringUtil.getBodyName(fileInList[ii].getName());
    			// 出力ファイルのパスを作る
    			File fileOutput = new File(folderSaveKml , inputFileBodyName + (kmz ? ".kmz" : ".kml"));
    			process03(fileInList[ii] , kmz , fileOutput , checkInfo , dispRect);
    		}
    		return;
    	}

		// In single-file mode problems are shown as warning dialogs rather than written to the
		// report.
		String nyuryokuDxfFile = kmlFromDxf0Dialog.getOpenDxf();
		if (nyuryokuDxfFile == null || nyuryokuDxfFile.length() == 0) {
			appMediator.showWarningDialog("入力のDXFファイルが指定されていません");
			return;
		}
		
		File fileDxfIn = new File(nyuryokuDxfFile);
		if (! fileDxfIn.exists()) {
			appMediator.showWarningDialog("ファイル[" + nyuryokuDxfFile + "]がありません");
			return;
		}
		if (! fileDxfIn.isFile()) {
			appMediator.showWarningDialog("ファイル[" + nyuryokuDxfFile + "]はファイルではありません");
			return;
		}

		File fileSaveKml = null;
		String saveKml = kmlFromDxf0Dialog.getSaveKml();
		if (saveKml != null && saveKml.length() > 0) {
			// The chosen extension is appended unless the path already ends with it in any letter
			// case, e.g. with KMZ selected "out" becomes "out.kmz", "OUT.KMZ" is kept, and
			// "out.kml" becomes "out.kml.kmz".
			String extJoushi = StringUtil.getExtension(saveKml);
			if (kmz) {
				if (! (extJoushi != null && extJoushi.compareToIgnoreCase("kmz") == 0)) {
					saveKml = saveKml + ".kmz";
				}
			} else {
				if (! (extJoushi != null && extJoushi.compareToIgnoreCase("kml") == 0)) {
					saveKml = saveKml + ".kml";
				}
			}
			fileSaveKml = new File(saveKml);
		}
		
		process03(fileDxfIn , kmz , fileSaveKml , checkInfo , dispRect);
    } //process02()
    
    private void process03(File fileDxfIn , boolean kmz , File fileSaveKml , CheckInfo checkInfo , Rect3d dispRect) {
		// A null result means the DXF could not be read, and nothing is written for this file.
		DXFData dxfDataIn = DXFReadUtil.readDxfFileWithoutDisplay(fileDxfIn , appMediator);
		if (dxfDataIn == null) {
			return;
		}
		landReport.reportOpen(fileDxfIn);
		
		// All layers share this one Folder, so the saved file holds one folder with the placemarks
		// of every processed layer.
		de.micromata.opengis.kml.v_2_2_0.Kml kml = new de.micromata.opengis.kml.v_2_2_0.Kml();
		de.micromata.opengis.kml.v_2_2_0.Folder folder = kml.createAndSetFolder();
		de.micromata.opengis.kml.v_2_2_0.Placemark placemark = folder.createAndAddPlacemark();
		DXFLayer[] dxfLayerIn = dxfDataIn.getDxfLayer();
		
		// ライセンスがない場合は10レイヤーごとに1レイヤーのみ出力する
		for (int ii = 0; ii < dxfLayerIn.length; ii++) {
			// Without a license only layers at indices 0, 10, 20 and so on are converted; a
			// drawing with 25 layers yields 3 of them.
			if (hasLicense || ii % 10 == 0) {
				// 処理する。
			} else {
				// 処理しない。
				Chk.wrt("KMLFromDxf0Action::process03 skip" + " ii=" + ii + " " + dxfLayerIn[ii].getLayerName());
				continue;
			}
			process04(dxfLayerIn[ii] , folder , placemark);
		}
		
		// Save errors are caught and reported as warnings, so in folder mode one failing file does
		// not stop the remaining files.
		try {
			if (kmz) {
				kml.marshalAsKmz(fileSaveKml.getAbsolutePath());
			} else {
				kml.marshal(fileSaveKml);
			}
			landReport.reportSave(fileSaveKml);
		} catch (Exception e) {
			e.printStackTrace();
			landReport.report(Reportable.WARNING, fileSaveKml.getAbsolutePath() + "の保存に失敗しました: " + e.getMessage());
		}
    } //process03()
    
    private void process04(DXFLayer dxfLayer , de.micromata.opengis.kml.v_2_2_0.Folder folder , de.micromata.opengis.kml.v_2_2_0.Placemark placemark) {
    	// The layer's DXF colour number gives one colour for every placemark built from this
    	// layer.
    	Color color = DXFColor.getColor(dxfLayer.getColorNumber());
    	
    	ArrayList<Point2d> pointList2d = new ArrayList<Point2d>(100000);
    	ArrayList<Point3d> pointList3d = new ArrayList<Point3d>(100000);
    	ArrayList<Polyline2d> polyline2dList = new ArrayList<Polyline2d>(100000);
    	ArrayList<Polyline3d> polyline3dList = new ArrayList<Polyline3d>(100000);
    	
    	DXFPoint[] dxfPointList = dxfLayer.getPointArray();
    	if (dxfPointList != null) {
    		for (int ii = 0; ii < dxfPointList.length; ii++) {
    			double coordinate3 = dxfPointList[ii].getCoordZ();
    			// A point counts as 3D only when Z is above -999 and not zero; for example Z =
    			// 12.5 keeps its height, while Z = 0 or Z = -999 keeps only X and Y.
    			if (coordinate3 > -999d && coordinate3 != 0d) {  // 3次元
    				pointList3d.add(new Point3d(dxfPointList[ii].getCoordX() , dxfPointList[ii].getCoordY() , dxfPointList[ii].getCoordZ()));
    			} else { // 2次元のみ
    				pointList2d.add(new Point2d(dxfPointList[ii].getCoordX() , dxfPointList[ii].getCoordY()));
    			}
    		}
    	}

    	DXFLine[] dxfLineList = dxfLayer.getLineArray();
    	if (dxfLineList != null) {
    		for (int ii = 0; ii < dxfLineList.length; ii++) {
    			// Zero-length lines are dropped so they produce no degenerate placemarks.
    			if (dxfLineList[ii].getLength3D() == 0d) {
    				continue;
    			}
    			// A line is 3D only when it is flagged 3D and neither endpoint has Z = 0; a single
    			// zero endpoint makes it 2D.
    			if (dxfLineList[ii].is3D() && dxfLineList[ii].getInitZ() != 0d && dxfLineList[ii].getTermZ() != 0d) {
    				polyline3dList.add(dxfLineList[ii].createPolyline3d());
    			} else {
    				polyline2dList.add(dxfLineList[ii].createPolyline2d());
    			}
    		}
    	}

    	DXFPolyline[] dxfPolylineList = dxfLayer.getPolylineArray();
    	if (dxfPolylineList != null) {
    		for (int ii = 0; ii < dxfPolylineList.length; ii++) {
    			if (dxfPolylineList[ii].getLength3D() == 0d) {
    				continue;
    			}
    			// Unlike lines, polylines are split on the is3D flag alone, with no check of their
    			// Z values.
    			if (dxfPolylineList[ii].is3D()) {
   					polyline3dList.add(dxfPolylineList[ii].createPolyline3d());
    			} else {
    				polyline2dList.add(dxfPolylineList[ii].createPolyline2d());
    			}
    		}
    	}
    	
    	
    	// A layer that has nothing left after filtering adds no placemark at all.
    	if (pointList2d.isEmpty() && pointList3d.isEmpty() && polyline2dList.isEmpty() && polyline3dList.isEmpty()) {
    		return;
    	}
    	
		boolean dxfIs3D = kmlFromDxf0Dialog.isDxfIs3D();
		int coordSystemNumber = kmlFromDxf0Dialog.getCoordSystemNumber();

    	KMLSaveUtil.addPlacemarkPointPolylineToFolder(dxfLayer.getLayerName() , pointList2d , pointList3d , polyline2dList , polyline3dList , dxfIs3D , coordSystemNumber , color , folder);
    } //process04()
    

    
    
}
