/*
 * Builds a GC5 archive of triangulated terrain from a folder of elevation GeoTIFFs, with optional
 * ortho images, text output folders and a KML of sheet boxes. processDialog gets the paths from
 * the user, process00 hands off to process01, which checks those paths, and process02 does the
 * work. process02 scans every tif for its world rectangle and pixel size, builds a GC5Creater0
 * over the combined extent, then reads each file's elevations. The reader is given this action,
 * whose processXyz forwards each point to gc5Creater0, and a TIN pass runs after each file.
 * gc5Creater0 is replaced on every process02 call, so processXyz only works while a run is in
 * progress.
 */
package ixdefen.main.gc5;

import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.gc5.GC5FileFilter;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.tif.TIFElevReadInfo;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.file.tif.TIFUtil;
import ixdefen.file.zip.ZIPMultiOutput;
import ixdefen.file.zip.ZIPUtil;
import ixdefen.geometry.PointProcessor;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

//Constructor   GC5CreateFromTifAction
//Method        processDialog()
//Method        process00()
//Method        process01()
//Method        process02()
//Method        processXyz()
//Method        processSaveKml()

public class GC5CreateFromTifAction extends WelraTroAction implements PointProcessor{
	private static final long serialVersionUID = 1;

	private static final String MENU_NAME = "GeoTIFF(標高)からGC5作成";
	/**
	 * Created on the first processDialog call and reused afterwards; every path process01 and
	 * processSaveKml use is read from it.
	 */
	private GC5CreateFromTifDialog gc5CreateFromTifDialog;
	private GC5Creater0 gc5Creater0;

	/**
	 * The license flag passed in here may still be switched to true later by processDialog.
	 */
	public GC5CreateFromTifAction(boolean hasLicense, AppMediator am0){
		super(MENU_NAME, am0);
		this.hasLicense = hasLicense;
	}
	/**
	 * Returns true only when the user confirms the dialog. Without a license it first rechecks
	 * AppOpt, then asks whether to go on with some data missing.
	 */
	public boolean processDialog(){
		if(! hasLicense){
			if(AppOpt.isLicenseOK()){
				hasLicense = true;
			}
			else{
				if(! appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので一部のデータ欠けます")){
					return false;
				}
			}
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centres the dialog; later calls only re-initialize it,
		// so it keeps its size and position.
		if(gc5CreateFromTifDialog == null){
			gc5CreateFromTifDialog = new GC5CreateFromTifDialog(MENU_NAME, appMediator);
			gc5CreateFromTifDialog.initialize();
			gc5CreateFromTifDialog.pack();
			gc5CreateFromTifDialog.setLocationToCenter(landFrame);
		}
		else{
			gc5CreateFromTifDialog.initialize();
		}
		gc5CreateFromTifDialog.setVisible(true);
		if(gc5CreateFromTifDialog.isOK()){
		}
		else{
			return false;
		}
		return true;
	}
	/**
	 * Always returns true; any problem is shown to the user as a warning dialog instead of being
	 * returned.
	 */
	public boolean process00(CheckInfo checkInfoFile, CheckInfo checkInfoDisp, Rect3d rect3dAll){
		process01(checkInfoFile, checkInfoDisp, rect3dAll);
		return true;
	}
	/**
	 * Checks run in a fixed order and the first failure shows a warning and returns without
	 * processing: the elevation folder is required and must hold tifs, the ortho folder is
	 * optional but must exist and hold tifs if given, the two text folders are optional but must
	 * be existing directories, and the GC5 path is optional.
	 */
	public void process01(CheckInfo checkInfoFile, CheckInfo checkInfoDisp, Rect3d rect3dAll){
		String saveDirStr0 = gc5CreateFromTifDialog.getOpenTif0();
		if(saveDirStr0 != null && saveDirStr0.length() != 0){
		}
		else{
			appMediator.showWarningDialog("地形のTIFの入力フォルダが指定されていません");
			return;
		}
		File toOpenTifDir = new File(saveDirStr0);
		if(! toOpenTifDir.exists()){
			appMediator.showWarningDialog("地形のTIFのフォルダ[" + toOpenTifDir.getAbsolutePath() + "]がありません");
			return;
		}
		File[] toOpenA0 = TIFFileUtil.listupTifFiles(toOpenTifDir, landReport);
		if(toOpenA0 == null){
			appMediator.showWarningDialog("地形のTIFのフォルダ[" + toOpenTifDir.getAbsolutePath() + "]に.tifがありません");
			return;
		}
		String saveDirStr1 = gc5CreateFromTifDialog.getOpenTif1();
		File[] toOpenA1 = null;
		if(saveDirStr1 != null && saveDirStr1.length() > 0){
			File tifDir1 = new File(saveDirStr1);
			if(! tifDir1.exists()){
				appMediator.showWarningDialog("オルソ画像のフォルダ[" + tifDir1.getAbsolutePath() + "]がありません");
				return;
			}
			toOpenA1 = TIFFileUtil.listupTifFiles(tifDir1, landReport);
			if(toOpenA1 == null){
				appMediator.showWarningDialog("オルソ画像のフォルダ[" + tifDir1.getAbsolutePath() + "]に.tifがありません");
				return;
			}
		}
		String saveDirStr2 = gc5CreateFromTifDialog.getSaveTxt0();
		File saveDir2 = null;
		if(saveDirStr2 != null && saveDirStr2.length() > 0){
			saveDir2 = new File(saveDirStr2);
			if(! saveDir2.exists()){
				appMediator.showWarningDialog("フォルダ[" + saveDirStr2 + "]がありません");
				return;
			}
			if(! saveDir2.isDirectory()){
				appMediator.showWarningDialog("フォルダ[" + saveDirStr2 + "]はフォルダではありません");
				return;
			}
		}
		String saveDirStr3 = gc5CreateFromTifDialog.getSaveTxt1();
		File saveDir3 = null;
		if(saveDirStr3 != null && saveDirStr3.length() > 0){
			saveDir3 = new File(saveDirStr3);
			if(! saveDir3.exists()){
				appMediator.showWarningDialog("フォルダ[" + saveDirStr3 + "]がありません");
				return;
			}
			if(! saveDir3.isDirectory()){
				appMediator.showWarningDialog("フォルダ[" + saveDirStr3 + "]はフォルダではありません");
				return;
			}
		}
		String saveGc5Str = gc5CreateFromTifDialog.getSaveGc5();
		File saveGc5 = null;
		if(saveGc5Str != null && saveGc5Str.length() > 0){
			// indexOf looks for the extension anywhere in the string, so only a path lacking it
			// entirely gets it appended.
			if(saveGc5Str.indexOf(GC5FileFilter.EXTENSION_GC5) < 0){
				saveGc5Str += GC5FileFilter.EXTENSION_GC5;
			}
			saveGc5 = new File(saveGc5Str);
		}
		// The two text folders are passed on as saveDir0 and saveDir1.
		process02(toOpenA0, toOpenA1, saveDir2, saveDir3, saveGc5, checkInfoFile, checkInfoDisp, rect3dAll);
	}
	private void process02(File[] toOpenA0, File[] toOpenA1, File saveDir0, File saveDir1, File saveGc5, CheckInfo checkInfoFile, CheckInfo checkInfoDisp, Rect3d rect3dAll){
		Rect2d rect2dWhole = new Rect2d();
		// Set from each file that has both a rectangle and an image size, so the last such file
		// wins; e.g. a world width of 1000 m over 2000 pixels gives 0.5 m.
		double cellSize = 0;
		for(int j = 0; j < toOpenA0.length; j++){
			Rect2d rect2d = TIFUtil.getWorldRectangle(toOpenA0[j]);
			if(rect2d != null){
				rect2dWhole.expand(rect2d);
				landReport.report(Reportable.REPORT, toOpenA0[j].getAbsolutePath() + " 西 " +  Fmt.fmt(rect2d.minX, 3) + " 東 " + Fmt.fmt(rect2d.maxX, 3) +" 幅 " + Fmt.fmt(rect2d.maxX - rect2d.minX, 3));
				landReport.report(Reportable.REPORT, toOpenA0[j].getAbsolutePath() + " 南 " +  Fmt.fmt(rect2d.minY, 3) + " 北 " + Fmt.fmt(rect2d.maxY, 3) +" 幅 " + Fmt.fmt(rect2d.maxY - rect2d.minY, 3));
				Dimension imageSize = TIFUtil.getImageSize(toOpenA0[j]);
				if(imageSize != null){
					cellSize =  (rect2d.maxX - rect2d.minX) / imageSize.getWidth();  //cellW = (worldW / imageW);
					landReport.report(Reportable.REPORT, toOpenA0[j].getAbsolutePath() + " 1ピクセル当たりの幅 " + cellSize + "m");
				}
				else{
					ErrorLog.println("GC5CreateFromTifAction::process02 no dimension " + toOpenA0[j].getName());
				}
			}
			else{
				ErrorLog.println("GC5CreateFromTifAction::process02 no rect2dTif " + toOpenA0[j].getName());
			}
		}
		// Stays 0 when no file gave both a rectangle and a size, and the run stops before any
		// creator is built.
		if(cellSize <= 0){
			ErrorLog.println("GC5CreateFromTifAction::process02 cellSize = " + cellSize);
			return;
		}
		Chk.wrt("GC5CreateFromTifAction::process02 cellSize = " + cellSize);
		Chk.wrt("GC5CreateFromTifAction::process02 rect2dWhole " + rect2dWhole.toString());
		// The cell size is used for both cell and pixel width, with coordinates at cell centres, a
		// broad width of 0 so GC5Creater0 derives its own expansion, and no texture priority.
		gc5Creater0 = new GC5Creater0(true, cellSize, cellSize, rect2dWhole, true, 0, false);
		// Every file's rectangle flags its partitions before any elevation is read.
		for(int j = 0; j < toOpenA0.length; j++){
			Rect2d rect2dTif = TIFUtil.getWorldRectangle(toOpenA0[j]);
			if(rect2dTif != null){
				gc5Creater0.step0SetBoundaryTrue(rect2dTif);
			}
			else{
				Chk.wrt("GC5CreateFromTifAction::process02 null rect2dTif for " + toOpenA0[j].getAbsolutePath());
				landReport.report(Reportable.WARNING, toOpenA0[j].getAbsolutePath() + " 範囲情報が取得できません");
				appMediator.showReportLastRow();
			}
		}

		// The zip is opened only when a GC5 path was given, and a version value of 0 is written
		// first.
		ZIPMultiOutput zipMulti = null;
		if(saveGc5 != null){
			zipMulti = new ZIPMultiOutput(saveGc5);
		}
		if(zipMulti != null){
			ZIPUtil.writeIntToMultiZip(0, "GC5/version.int", zipMulti, landReport);
		}
		Rect3d rect3dAllGc5 = new Rect3d();
		// Per-sheet check entries and the KML list are kept only when checkInfoDisp is non-null,
		// and checkInfoFile is then used as well.
		boolean needCeck00 = (checkInfoDisp != null);
		ArrayList list = new ArrayList(toOpenA0.length);
		for(int j = 0; j < toOpenA0.length; j++){
			measureString0 = (j + 1) + " / " + toOpenA0.length + " " + toOpenA0[j].getName() + " リード";
			Rect2d rect2dSheet = new Rect2d();
			Rect3d rect3dSheet = new Rect3d();
			double[] elevRangeA = new double[2];
			// Fills the sheet rectangles and elevation range and streams the points through
			// processXyz. A null result stops the loop, but the final edge pass still runs unless
			// the user canceled.
			TIFElevReadInfo tifElevReadInfo = TIFElevReadUtil.readElevation(
				toOpenA0[j],0, this, this, rect2dSheet, rect3dSheet, elevRangeA, landReport, true);
			if(tifElevReadInfo == null){
				break;
			}
			int pointCount = tifElevReadInfo.getCountPoint();
			appMediator.updateMemoryStatus();
			appMediator.showReportLastRow();
			if(measureCanceled){
				break;
			}
			if(needCeck00){
				Point3d p3cSheet = new Point3d(
					((rect3dSheet.minX + rect3dSheet.maxX) / 2), ((rect3dSheet.minY + rect3dSheet.maxY) / 2), ((rect3dSheet.minZ + rect3dSheet.maxZ) / 2)
				);
				Polyline3d pl3dSheet = rect3dSheet.createPolyline3dBox1();
				// consecutiveChecked numbers the check entries across the whole run.
				consecutiveChecked++;
				checkInfoFile.addInfo(consecutiveChecked, toOpenA0[j].getName() + " 点数=" + Fmt.insertComma(pointCount), pl3dSheet, p3cSheet, pl3dSheet);
				// Cloned so the list keeps its own copy of the sheet box.
				list.add(new DataSet(toOpenA0[j].getName(), pointCount, (Rect3d)rect3dSheet.clone()));
			}
			measureString0 = (j + 1) + " / " + toOpenA0.length + " " + toOpenA0[j].getName() + " TIN作成";
			// With needCount true after each file, so partitions are triangulated while the files
			// are read.
			gc5Creater0.step2CreateTin(0, true, toOpenA1, saveDir0, saveDir1, zipMulti, this, hasLicense, checkInfoDisp, appMediator);
			// Null until a point has been added. The creator's box already spans all points so
			// far, so the union equals the last non-null value.
			Rect3d rect3dSheetGc5 = gc5Creater0.getRect3dWhole();
			if(rect3dSheetGc5 != null){
				rect3dAllGc5.expand(rect3dSheetGc5);
			}
			if(measureCanceled){
				break;
			}
		}
		if(measureCanceled){
		}
		else{
			// A last pass with needCount false handles the edge parts left after the per-file
			// passes.
			measureString0 = "元のテキストファイルの端部分の TIN作成";
			gc5Creater0.step2CreateTin(0, false, toOpenA1, saveDir0, saveDir1, zipMulti, this, hasLicense, checkInfoDisp, appMediator);  //元の端部分
		}

		// The whole.box entry is written only if some point was added; the zip is closed even
		// after a cancel.
		if(zipMulti != null && rect3dAllGc5.isValid()){
			ZIPUtil.writeRect3dToMultiZip(rect3dAllGc5, "GC5/whole.box", zipMulti, landReport);
		}
		if(zipMulti != null){
			zipMulti.close(landReport);
		}
		// Sheets are sorted by file name through DataSet.compareTo before the KML is written.
		if(! list.isEmpty()){
			Object[] objA = list.toArray();
			DataSet[] dataSetA = new DataSet[objA.length];
			System.arraycopy(objA, 0, dataSetA, 0, objA.length);
			Arrays.sort(dataSetA);
			processSaveKml(dataSetA);
		}
		gc5Creater0.checkWrite();
	}
	/**
	 * Called by the elevation reader for each point; gc5Creater0 must already have been built by
	 * process02.
	 */
	public void processXyz(double p0, double p1, double p2){
		gc5Creater0.step1AddPoint(p0, p1, p2);
	}

	/**
	 * Does nothing when no KML path is set. Appends .kml unless the path already ends in kml or
	 * kmz, and labels each box like "a.tif 点数=1,234".
	 */
	private void processSaveKml(DataSet[] dataSetA){
		String toWriteKmlStr = gc5CreateFromTifDialog.getSaveKml();
		if(toWriteKmlStr != null && toWriteKmlStr.length() != 0){
		}
		else{
			return;
		}
		landReport.report(Reportable.SEPARATOR, "");
		if(StringUtil.isSameExtension(toWriteKmlStr, "kml") || StringUtil.isSameExtension(toWriteKmlStr, "kmz")){
		}
		else{
			toWriteKmlStr += ".kml";
		}
		String[] fileNameA = new String[dataSetA.length];
		Rect3d[] rect3dA = new Rect3d[dataSetA.length];
		for(int j = 0; j < dataSetA.length; j++){
			fileNameA[j] = dataSetA[j].fileName + " 点数=" + Fmt.insertComma(dataSetA[j].pointCount);
			// Each sheet box is copied corner by corner into a new Rect3d for the KML writer.
			rect3dA[j] = new Rect3d(dataSetA[j].rect3dSheet.minX, dataSetA[j].rect3dSheet.minY, dataSetA[j].rect3dSheet.minZ,
				dataSetA[j].rect3dSheet.maxX, dataSetA[j].rect3dSheet.maxY, dataSetA[j].rect3dSheet.maxZ);
		}
		File toWriteKml = new File(toWriteKmlStr);
		Kml kml = new Kml();
		kml.createAndSetFolder();
		KMLSaveUtil.saveKmlFile(fileNameA, rect3dA, gc5CreateFromTifDialog.getCoordSystemNumber(), toWriteKml, landReport);
	}

	/**
	 * Holds one sheet's name, point count and box; the natural order is the case-sensitive String
	 * order of fileName.
	 */
	private class DataSet implements Comparable{
		String fileName;
		int pointCount;
		Rect3d rect3dSheet;
		DataSet(String fileName, int pointCount, Rect3d rect3dSheet){
			this.fileName = fileName;
			this.pointCount = pointCount;
			this.rect3dSheet = rect3dSheet;
		}
		public int compareTo(Object o0){
			DataSet dataSet = (DataSet)o0;
			return fileName.compareTo(dataSet.fileName);
		}
	}
}
