/*
 * A menu action that converts NIF2 .dat files to KML or KMZ with the de.micromata Kml object
 * model. processDialog shows a KMLFromNif0Dialog, which is created once and reused, and process00
 * then runs the conversion using the options read from that dialog, so processDialog must have run
 * first. process01 resolves either a single input file or every .dat file in a folder into
 * input/output pairs. process02 reads each input with NIFReader and marshals one document per
 * file. process03 adds each populated layer's polylines, symbols and annotations to that
 * document's folder through KMLSaveUtil. In folder mode the inherited progress fields are updated
 * once per file.
 */
package ixdefen.main.kml;

import de.micromata.opengis.kml.v_2_2_0.Folder;
import de.micromata.opengis.kml.v_2_2_0.Kml;
import de.micromata.opengis.kml.v_2_2_0.Placemark;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.nif.NIFAnnotation;
import ixdefen.file.nif.NIFColor;
import ixdefen.file.nif.NIFData;
import ixdefen.file.nif.NIFFileUtil;
import ixdefen.file.nif.NIFPolyline;
import ixdefen.file.nif.NIFReader;
import ixdefen.file.nif.NIFSymbol;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

public class KMLFromNif0Action extends WelraTroAction {
	/**
	 * シリアルバージョンUID
	 */
	private static final long serialVersionUID = 1L;
	public static final String MENU_NAME = "NIF2(.dat)からKML・KMZ";
	/**
	 * Created on the first processDialog call and kept, so values entered persist between runs;
	 * process01 to process03 read every option from it.
	 */
	private KMLFromNif0Dialog kmlFromNif0Dialog;
	
	public KMLFromNif0Action(boolean hasLicense, AppMediator appMediator) {
		super("NIF2(.dat)からKML・KMZ", appMediator);
		this.hasLicense = hasLicense;
	}

	/**
	 * Only the first call packs and centres the dialog; later calls just reset isOK. Returns false
	 * when the user did not press OK.
	 */
	public boolean processDialog() {
		LandFrame frame = this.appMediator.getLandFrame();
		if(kmlFromNif0Dialog == null) {
			kmlFromNif0Dialog = new KMLFromNif0Dialog(MENU_NAME, appMediator);
			kmlFromNif0Dialog.initialize();
			kmlFromNif0Dialog.pack();
			kmlFromNif0Dialog.setLocationToCenter(frame);
		}
		else {
			kmlFromNif0Dialog.initialize();
		}
		kmlFromNif0Dialog.setVisible(true);
		if(!kmlFromNif0Dialog.isOK()) return false;
		return true;
	}
	 
	/**
	 * Always returns true; problems are reported through landReport or warning dialogs instead of
	 * the return value.
	 */
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d rect3d) {
		process01(checkInfo, rect3d);
		return true;
	}
	
	private void process01(CheckInfo checkInfo, Rect3d rect3d) {
		boolean isKmz = kmlFromNif0Dialog.isKmlOrKmzKmz();
		// Folder mode. An empty path returns silently, whereas file mode shows a warning dialog.
		if(!kmlFromNif0Dialog.isFileOrFolderFile()) {
			String openNifFolder = kmlFromNif0Dialog.getOpenNif();
			if(openNifFolder == null || openNifFolder.length() == 0) {
				return;
			}
			File nifFolder = new File(openNifFolder);
			if(!nifFolder.exists()) {
				landReport.report(Reportable.WARNING, nifFolder.getAbsolutePath() + "がありません");
				return;
			}
			File[] datFiles = NIFFileUtil.listupDatFiles(nifFolder, landReport);
			if(datFiles == null) {
				return;
			}
			// With an empty output field this stays null, and new File(null, name) then resolves
			// each output name relative to the working directory.
			File saveKmlFolder = null;
			String saveKml = kmlFromNif0Dialog.getSaveKml();
			if(saveKml != null && saveKml.length() > 0) {
				saveKmlFolder = new File(saveKml);
				if(!saveKmlFolder.exists()) {
					landReport.report(Reportable.WARNING, saveKmlFolder.getAbsolutePath() + "がありません");
					return;
				}
			}
			// Progress runs from 0 to the number of files minus one, with a label such as "2 / 5
			// name.dat".
			measureCountAll = datFiles.length;
			for(int iFile=0; iFile<datFiles.length; iFile++) {
				measureCountCurrent = iFile;
				measureString1 = (iFile+1) + " / " + datFiles.length + " " + datFiles[iFile].getName();
				String bodyName = StringUtil.getBodyName(datFiles[iFile].getName());
				// The output name is the body name from StringUtil.getBodyName plus .kmz or .kml,
				// according to the KML/KMZ choice.
				File saveKmlFile = new File(saveKmlFolder, bodyName + ((isKmz)?".kmz":".kml"));
				process02(datFiles[iFile], isKmz, saveKmlFile, checkInfo, rect3d);
			}
		}
		else {
			String openNif = kmlFromNif0Dialog.getOpenNif();
			if(openNif == null || openNif.length() == 0) {
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}
			File nifFile = new File(openNif);
			if(!nifFile.exists()) {
				appMediator.showWarningDialog("ファイル[" + openNif + "]がありません");
				return;
			}
			if(!nifFile.isFile()) {
				appMediator.showWarningDialog("ファイル[" + openNif + "]はファイルではありません");
				return;
			}
			// Stays null when the output field is empty.
			File saveKmlFile = null;
			String saveKml = kmlFromNif0Dialog.getSaveKml();
			if(saveKml != null && saveKml.length() > 0) {
				// The extension is appended unless it already matches, ignoring case. For example,
				// in KMZ mode "out.KMZ" is kept, while "out.kml" becomes "out.kml.kmz".
				String ext = StringUtil.getExtension(saveKml);
				if(isKmz) {
					if(ext != null && ext.compareToIgnoreCase("kmz") == 0) {
					}
					else {
						saveKml += ".kmz";
					}
				}
				else {
					if(ext != null && ext.compareToIgnoreCase("kml") == 0) {
					}
					else {
						saveKml += ".kml";
					}
				}
				saveKmlFile = new File(saveKml);
			}
			process02(nifFile, isKmz, saveKmlFile, checkInfo, rect3d);
		}
	}

	private void process02(File nifFile, boolean isKmz, 
			File saveKmlFile, CheckInfo checkInfo, Rect3d rect3d) {
		// A null result means the file could not be read into data, so nothing is written for it.
		NIFData nifData = NIFReader.readNifFile(nifFile, landReport);
		if(nifData == null) { // データなし
			return;
		}
		Kml kml = new Kml();
		// Every layer adds its placemarks to this single folder.
		Folder folderKml = kml.createAndSetFolder();
		Placemark placemarkKml = folderKml.createAndAddPlacemark();
		// Layer numbers 0 to 9999 are checked; getLayerCount fills the count per index, and only
		// layers with a positive count are converted.
		int[] layerCount = new int[10000];
		nifData.getLayerCount(layerCount);
		for(int iLayer=0; iLayer<layerCount.length; iLayer++) {
			if(layerCount[iLayer] > 0) {
				process03(iLayer, nifData, folderKml, placemarkKml);
			}
		}
		// A write failure is printed and reported. reportSave runs only after a successful write.
		try {
			if(isKmz) {
				// marshalAsKmz takes a path string, while marshal takes the File itself.
				kml.marshalAsKmz(saveKmlFile.getAbsolutePath());
			}
			else {
				kml.marshal(saveKmlFile);
			}
			landReport.reportSave(saveKmlFile);
		}
		catch(Exception e) {
			e.printStackTrace();
			landReport.report(Reportable.WARNING, nifFile.getAbsolutePath() + "の出力に失敗しました: " + e);
		}
	}
	
	private void process03(int iLayer, NIFData nifData, Folder folderKml, Placemark placemarkKml) {
		// The colour is chosen by layer number.
		Color color = NIFColor.getColor(iLayer, true);
		ArrayList<Point2d> points2d = new ArrayList<Point2d>(100000);
		ArrayList<Point3d> points3d = new ArrayList<Point3d>(100000);
		ArrayList<Polyline2d> polyline2d = new ArrayList<Polyline2d>(100000);
		ArrayList<Polyline3d> polyline3d = new ArrayList<Polyline3d>(100000);
		if(kmlFromNif0Dialog.isTargetPolyline()) {
			NIFPolyline[] nifPolyline = nifData.getNifPolyline(iLayer);
			if(nifPolyline != null) {
				for(int iPolyline=0; iPolyline<nifPolyline.length; iPolyline++) {
					nifPolyline[iPolyline].createPolyline3d();
					// 3D and 2D polylines go to separate lists so KMLSaveUtil receives each kind
					// apart.
					if(nifPolyline[iPolyline].is3D()) {
						polyline3d.add(nifPolyline[iPolyline].createPolyline3d());
					}
					else {
						polyline2d.add(nifPolyline[iPolyline].createPolyline2d());
					}
				}
			}
		}
		if(kmlFromNif0Dialog.isTargetSymbol()) {
			NIFSymbol[] nifSymbol = nifData.getNifSymbol(iLayer);
			if(nifSymbol != null) {
		    	for(int iSymbol=0; iSymbol<nifSymbol.length; iSymbol++) {
		    		// A Z value greater than -999 counts as a 3D point. For example, Z = 0 goes to
		    		// points3d, while Z = -999 goes to points2d with X and Y only.
		    		if(nifSymbol[iSymbol].getCoordZ() > -999) {
		    			points3d.add(new Point3d(nifSymbol[iSymbol].getCoordX(), nifSymbol[iSymbol].getCoordY(), nifSymbol[iSymbol].getCoordZ()));
		    		}
		    		else {
		    			points2d.add(new Point2d(nifSymbol[iSymbol].getCoordX(), nifSymbol[iSymbol].getCoordY()));
		    		}
				}
			}
		}
		if(kmlFromNif0Dialog.isTargetAnnotation()) {
			NIFAnnotation[] nifAnnotation = nifData.getNifAnnotation(iLayer);
			if(nifAnnotation != null) {
		    	for(int iAnnotation=0; iAnnotation<nifAnnotation.length; iAnnotation++) {
		    		if(nifAnnotation[iAnnotation].getCoordZ() > -999) {
		    			points3d.add(new Point3d(nifAnnotation[iAnnotation].getCoordX(), nifAnnotation[iAnnotation].getCoordY(), nifAnnotation[iAnnotation].getCoordZ()));
		    		}
		    		else {
		    			points2d.add(new Point2d(nifAnnotation[iAnnotation].getCoordX(), nifAnnotation[iAnnotation].getCoordY()));
		    		}
				}
			}
		}
		// If none of the selected target types has data in this layer, nothing is added for it.
		if(points2d.isEmpty() && points3d.isEmpty() && polyline2d.isEmpty() && polyline3d.isEmpty()) {
			return;
		}
		// The dialog's isNifIs3D value is passed as the isInputOrigin argument, together with the
		// selected coordinate system number.
		boolean isInputOrigin = kmlFromNif0Dialog.isNifIs3D();
		int inputCoordSystem = kmlFromNif0Dialog.getCoordSystemNumber();
		// The layer number, as text, is passed first along with all four lists; empty lists are
		// passed as they are.
		KMLSaveUtil.addPlacemarkPointPolylineToFolder(Integer.toString(iLayer), points2d, points3d, 
				polyline2d, polyline3d, 
				isInputOrigin, inputCoordSystem, color,
				folderKml);
	}
}
