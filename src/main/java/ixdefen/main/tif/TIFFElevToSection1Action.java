/*
 * Builds elevation profiles along DXF lines by sampling GeoTIFF elevation grids, then writes each
 * profile in every output format whose folder the dialog names. processDialog, or
 * processDialogForBatch in batch runs, prepares the shared dialog. process00 then passes control
 * down to process03, which reads one DXF file or a folder of them and lists the TIFF files. For
 * each DXF, process05 keeps layers holding exactly one line and picks the overlapping TIFFs,
 * process06 builds the grid, process08 samples one profile per layer, and process04 saves the
 * results. The dialog field, hasLicense and consecutiveConfirm are state shared across these
 * calls.
 */
package ixdefen.main.tif;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFLayerUtil;
import ixdefen.file.dxf.DXFReaderUtil;
import ixdefen.file.dxf.DXFSaveUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMVertical;
import ixdefen.file.sim.SIMWriter;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.RectGridXYProfile;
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
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;


/**
 * The action holds one dialog that is reused across runs, and a license flag that the SIM writer
 * reads later.
 */
public class TIFFElevToSection1Action extends WelraTroAction
{

	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME_0 = "TIFF(標高)から断面1";
	public static final String MENU_NAME_1 = "TIFF(標高)から任意断面";
	
	private static final int DECIMAL_PLACE_3 = 3; // CSVに出力する数値の小数点以下の桁数


	/**
	 * Created on the first processDialog or processDialogForBatch call and kept afterwards.
	 * process03, every saver and DataSet.getFileNameForSave read it, so one of the dialog methods
	 * must run before any processing, or these calls dereference null.
	 */
	private TIFFElevToSection1Dialog tiffElevToSection1Dialog;

	public TIFFElevToSection1Action(String nameStr, boolean isEnabled, AppMediator appMediator) {
		super(nameStr, isEnabled, appMediator);

	}

	/**
	 * Only ever sets hasLicense to true and never back to false, so once a check passes the flag
	 * stays true for the life of this action.
	 */
	private void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}
	
	@Override
	public boolean processDialog() {

		// ライセンスチェック
		processCheckLicense();
		
		// Without a license the user is warned that some information will be altered. The same
		// flag later makes processSaveSim1 write the SIM file with hasLabel true.
		if (this.hasLicense == false) {
			appMediator.showWarningDialog(this.menuName,
				"ライセンスが設定されていないので、一部の情報を改変します");
		}
		
		super.measureInitialize();

		String className = Util.getClassName();
		LandFrame landFrame = this.appMediator.getLandFrame();

		// The first call builds, packs and centres the dialog. Later calls reuse the same instance
		// and only call initialize on it.
		if (this.tiffElevToSection1Dialog == null) {
			this.tiffElevToSection1Dialog = new TIFFElevToSection1Dialog(
				this.menuName, className, null, this.appMediator);
			this.tiffElevToSection1Dialog.initialize();
			this.tiffElevToSection1Dialog.pack();
			this.tiffElevToSection1Dialog.setLocationToCenter(landFrame);
		} else {
			this.tiffElevToSection1Dialog.initialize();
		}
		this.tiffElevToSection1Dialog.setVisible(true);

		// The result only reports whether the dialog was closed with OK; no processing happens
		// here.
		if (this.tiffElevToSection1Dialog.isOK() == false) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * バッチ時のダイアログ設定
	 */
	public void processDialogForBatch(File batIni, Reportable repo) {
		processCheckLicense(); //ライセンスチェック
		// Unlike processDialog, this shows no license warning and never makes the dialog visible.
		String className = Util.getClassName();
		LandFrame landFrame = this.appMediator.getLandFrame();
		
		// A new dialog receives batIni through its constructor. An existing one is given it
		// through updateIni(true, batIni), which runs before initialize.
		if (this.tiffElevToSection1Dialog == null) {
			this.tiffElevToSection1Dialog = new TIFFElevToSection1Dialog(
					this.menuName, className, batIni, this.appMediator);
				this.tiffElevToSection1Dialog.initialize();
				
				this.tiffElevToSection1Dialog.pack();
			this.tiffElevToSection1Dialog.setLocationToCenter(landFrame);
		} else {
			this.tiffElevToSection1Dialog.updateIni(true, batIni);
			this.tiffElevToSection1Dialog.initialize();
		}
		

	}

	/**
	 * Always returns true, even when nothing could be read or saved; failures surface only as
	 * landReport entries or ErrorLog lines.
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo validList,
			Rect3d tifRect3d) {
		
		process01(checkInfo, validList, tifRect3d);
		return true;
	}
	
	public void process01(CheckInfo checkInfo, CheckInfo validList, Rect3d tifRect3d) {
		
		process02(checkInfo, validList, tifRect3d);
		
	}
	
	public void process02(CheckInfo checkInfo, CheckInfo validList, Rect3d outTifRect3d) {
		
		process03(checkInfo, validList, outTifRect3d);
	}

	/**
	 * Reads its inputs from the dialog, so the dialog must already exist and be initialized.
	 */
	public void process03(CheckInfo checkInfo, CheckInfo validList, Rect3d outTifRect3d) {
		
		boolean isFile = this.tiffElevToSection1Dialog.isFileOrFolderFile();
		
		String inDxfName = this.tiffElevToSection1Dialog.getOpenDxf();

		// isFile tells readDxfFile whether inDxfName is a single DXF or a folder. A null array
		// ends the run, while null entries inside it are skipped by the loop below.
		DXFData[] dxfDataArray = DXFReaderUtil.readDxfFile(isFile, new File(inDxfName), this.landReport, this.appMediator.getLandFrame());
		
		if (dxfDataArray == null) {
			return;
		}
		
		String tifElevPath = this.tiffElevToSection1Dialog.getOpenTif();

		// A blank TIFF folder path is reported as a warning and stops the run before any DXF is
		// processed.
		if ((tifElevPath == null) || (tifElevPath.length() == 0)) {
			this.landReport.report(
				
				Reportable.WARNING,
				"TIFF(標高)ファイルのフォルダが指定されていません");
			return;
			
		}
		
		File tifElevFolder = new File(tifElevPath);
		if (tifElevFolder.exists() == false) {
			this.landReport.report(
				Reportable.WARNING, tifElevPath + " フォルダがありません");
			return;
		}
		
		// TIFファイルをリストアップする
		File[] tifFiles = TIFFileUtil.listupTifFiles(tifElevFolder,
			this.landReport);
		
		if (tifFiles == null) {
			return;
		}
		
		// Each DXF is handled on its own. outTifRect3d is shared, so it gathers the grid boxes of
		// all of them.
		for (int i = 0; i < dxfDataArray.length; i++) {
			if ((dxfDataArray[i] != null)) {
				process04(dxfDataArray[i], tifFiles, checkInfo, validList, outTifRect3d);
			}
		}
	}

	
	/**
	 * DXFのレイヤから断面を生成し、指定された形式で保存する
	 */
	private void process04(DXFData dxfData, File[] tifFiles,
			CheckInfo checkInfo, CheckInfo validList, Rect3d tifRect3d) {
		
		// A null result means a warning or error was already produced, and nothing is saved for
		// this DXF.
		DataSet[] dataSetArray = process05(dxfData, tifFiles, checkInfo, validList, tifRect3d);
		
		if (dataSetArray == null) {
			return;
		}
		
		// Every saver returns silently when its folder path is blank, so only the formats the user
		// filled in are written.
		this.processSaveCsv0(dataSetArray);
		this.processSaveDxf2D0(dataSetArray);
		this.processSaveDxf3D0(dataSetArray);
		this.processSaveSim0(dataSetArray);
		this.processSaveKml0(dataSetArray);
		
	}
	
	public DataSet[] process05(DXFData dxfData, File[] strTifFiles,
			CheckInfo checkInfo, CheckInfo validList, Rect3d tifRect3d) {
		
		DXFLayer[] dxfLayerArray = dxfData.getDxfLayer();
		
		if (dxfLayerArray == null) {
			ErrorLog.println("TIFFElevToSection1Action::process05 null dxfLayer");
			return null;
		}
		
		Rect2d rect2d = new Rect2d();
		
		ArrayList<DXFLayer> layerList = new ArrayList<DXFLayer>(dxfLayerArray.length);
		
		// A layer qualifies only if it yields exactly one polyline. For example, a layer with two
		// polylines is dropped entirely and adds nothing to the search rectangle.
		for (int i = 0; i < dxfLayerArray.length; i++) {
				
			Polyline2d[] polyline2dArray =
				DXFLayerUtil.createPolyline2d(dxfLayerArray[i]);
				
			if ((polyline2dArray != null) && (polyline2dArray.length == 1)) {
				rect2d.expand(polyline2dArray);
				layerList.add(dxfLayerArray[i]);
			}
		}
		
		// The rectangle grows only through qualifying layers. If it is still invalid here, the DXF
		// is skipped with a warning.
		if (rect2d.isValid() == false) {

			
			this.landReport.report(Reportable.WARNING, dxfData.getFullName()
				+ "　ライン・ポリラインが１本のレイヤがありません");
			
			return null;
		}
		
		// Turns the qualifying layers into an array that keeps their order.
		DXFLayer[] dxfLineArray = DXFLayerUtil.systemArraycopy(layerList);
		
		// TIFを範囲内か重なりで選択する

		File[] selectedTifFiles = TIFElevReadUtil.selectTifFileRect(
			strTifFiles, rect2d, this.tiffElevToSection1Dialog.getCoordSystemNumber(),
			this.landReport, false);
		
		// TIFFs are chosen by the combined line rectangle in the dialog's coordinate system. A
		// null result means none overlap.
		if (selectedTifFiles == null) {
			this.landReport.report(Reportable.WARNING, dxfData.getFullName()
				+ "　ライン・ポリラインに重なるTIFF(標高)がありません");
			return null;
		}

		return process06(dxfData, dxfLineArray, selectedTifFiles, checkInfo,
			validList, tifRect3d);
	}
	
	public DataSet[] process06(DXFData dxfData, DXFLayer[] dxfLineLayer, File[] tifFiles,
			CheckInfo checkInfo, CheckInfo validList, Rect3d outTifRect3d) {
		
		Chk.wrt("TIFFElevToSection1Action::process06 start");
		
		// The grid covers every selected TIFF, so a single grid serves all the lines of this DXF.
		RectGridXY rectGridXy =
			TIFElevReadUtil.createRectGridXy(tifFiles, checkInfo, this.landReport, false);
		
		if (rectGridXy == null) {
			// エラーは生成済みと認識
			ErrorLog.println("TIFFElevToSection1Action::process06 null rectGridXyBas");
			return null;
		}
		
		this.appMediator.showReportLastRow();
		// 読み込んだTIFの範囲を座標値の表に表示する
		
		Rect3d tifRect3d = rectGridXy.getRect3d();
		// The grid's bounding box, with a label point, is listed in validList so the user can see
		// the area that was read.
		Polyline3d plLine3 = tifRect3d.createPolyline3dBox1();
		Point3d labelPoint = tifRect3d.createPoint3d();
		// consecutiveConfirm is a field, so these numbers keep rising across DXFs and across runs
		// of this action.
		this.consecutiveConfirm++;
		validList.addInfo(this.consecutiveConfirm,
			"TIFF(標高)を囲む矩形範囲 : " + dxfData.getFileName(), plLine3, labelPoint, plLine3);
	
		// 外部からもらった範囲を拡張する
		outTifRect3d.expand(tifRect3d);
		
		// Before this, the caller's outTifRect3d was widened to include this grid's box; the
		// caller owns that rectangle.
		return process07(dxfData, dxfLineLayer, rectGridXy, checkInfo, validList);

	}
	
	public DataSet[] process07(DXFData dxfData, DXFLayer[] dxfLineLayer,
			RectGridXY rectGridXy, CheckInfo checkInfo,	CheckInfo validList) {
		
        ArrayList<DataSet>   dataSetList = new ArrayList<DataSet>();
        
        process08(dxfData, dxfLineLayer, rectGridXy, dataSetList,
        	checkInfo, validList);

		// When no layer produced a profile the DXF is only flagged for attention. The null result
		// then makes process04 skip all saving.
		if (dataSetList.isEmpty()) {
			this.landReport.report(Reportable.ATTENTION,
				dxfData.getFileName() + " 断面が取得できません");
			return null;
		}

		// Copies the list into a typed DataSet array, keeping the layer order.
		Object[]     objArray      = dataSetList.toArray();
        DataSet[]    dataSetVec    = new DataSet[objArray.length];
		System.arraycopy(objArray, 0, dataSetVec, 0, objArray.length);
		
		return dataSetVec;
	}
	
	public void process08(DXFData dxfData, DXFLayer[] dxfLineLayer,
			RectGridXY rectGridXy, ArrayList<DataSet> dataSetList,
			CheckInfo checkInfo, CheckInfo validList) {
		
		for (int i = 0; i < dxfLineLayer.length; i++) {
			
			// The polyline is built again from each layer. Since process05 already filtered the
			// layers, the null and count checks act only as guards, and they log and continue
			// instead of aborting.
			Polyline2d[] polyline2d = DXFLayerUtil.createPolyline2d(dxfLineLayer[i]);
			
			if (polyline2d == null) {
				ErrorLog.println("TIFFElevToSection1Action::process08 null polyline2d");
				continue;
			} else if (polyline2d.length != 1) {
				ErrorLog.println("TIFFElevToSection1Action::process08 polyline2d length is not one");
				continue;
			}
			// GridXYから断面を生成する
			
			Polyline3d polyline3dSection = RectGridXYProfile.getProfile0(
				rectGridXy, polyline2d[0]);

			// A layer whose profile comes back null is skipped without any report.
			if (polyline3dSection != null) {
				String layerName = dxfLineLayer[i].getLayerName();
				dataSetList.add(new DataSet(dxfData.getFileName(), layerName, polyline3dSection));
				
				// validList gets a separate clone, not the profile object stored in the DataSet.
				Polyline3d plLine3 = (Polyline3d)polyline3dSection.clone();
				Point3d labelPoint = plLine3.getFirstPoint();
				
				
				
				// The entry number is i + 1, the layer's index within this DXF. It restarts at 1
				// for each DXF, unlike consecutiveConfirm.
				validList.addInfo((i + 1),
						"断面" + dxfData.getFileName() + " レイヤ=「" + layerName + "」 頂点数="
						+ Fmt.insertComma(plLine3.size()),
						plLine3, labelPoint, plLine3);

			}
		}
	}
	
	////////////////////////////// csv ///////////////////////////////////
	
	private void processSaveCsv0(DataSet[] dataSetVec) {
		
		String csvFolderPath =
				this.tiffElevToSection1Dialog.getSaveCsv();
		
		// A blank path means CSV output was not requested, so nothing is reported.
		if ((csvFolderPath == null) || (csvFolderPath.length() == 0)) {
			
			return;
		}

		File csvFolder = new File(csvFolderPath);
		if (csvFolder.exists() == false) {
			this.landReport.report(
				Reportable.WARNING,
				"CSV保存のフォルダ「" + csvFolder.getAbsolutePath() + "」がありませ");
			return;
		}
		
		for (int i = 0; i < dataSetVec.length; i++) {
			processSaveCsv1(dataSetVec[i], csvFolder);
		}
	}
	
	private void processSaveCsv1(DataSet dataSet, File csvFolder) {

		String fileNameForSave = dataSet.getFileNameForSave();
		
		File saveFile = new File(csvFolder, fileNameForSave + ".csv");
		
		Polyline3d polyline3dSection = dataSet.getPolyline3dSection();
		// The 2D section supplies the distance and elevation columns. If it cannot be built, the
		// CSV for this profile is skipped and only logged.
		Polyline2d polyline2dSection =
			Polyline3dUtil.createPolyline2dSection(polyline3dSection);

		if (polyline2dSection == null) {
			ErrorLog.println("TIFFElevToSection1Action::processSaveCsv1 null polyline2d");
			return;
		}

		processSaveCsv2(polyline3dSection, polyline2dSection, saveFile);
	}
	
	private void processSaveCsv2(Polyline3d polyline3dSection,
			Polyline2d polyline2dSection, File saveFile) {

		// The row count comes from the 3D profile, so the 2D section must have at least as many
		// points, with matching indices.
		int  size = polyline3dSection.size();
		// The 3D profile's X and Y become the last two columns, the east-west and north-south
		// coordinates.
		double[] sectionH = polyline3dSection.getX();
		
		
		double[] azimuthH = polyline3dSection.getY();
		double[] dist = polyline2dSection.getX();
		double[] elev = polyline2dSection.getY();

		FileOutputStream      fileOutStream   = null;
		BufferedOutputStream  bufOutStream    = null;
		PrintStream           printStream     = null;
		
		try {
			fileOutStream  = new FileOutputStream(saveFile);
			bufOutStream   = new BufferedOutputStream(fileOutStream);
			printStream    = new PrintStream(bufOutStream);
			
			// Writes a header row, then one row per vertex: distance, elevation, east-west,
			// north-south, each formatted to DECIMAL_PLACE_3 digits.
			printStream.println("距離,標高,東西,南北");
			for (int i = 0; i < size; i++) {
				printStream.print(Fmt.fmt(dist[i], DECIMAL_PLACE_3));
				printStream.print(",");
				printStream.print(Fmt.fmt(elev[i], DECIMAL_PLACE_3));
				printStream.print(",");
				printStream.print(Fmt.fmt(sectionH[i], DECIMAL_PLACE_3));
				printStream.print(",");
				printStream.print(Fmt.fmt(azimuthH[i], DECIMAL_PLACE_3));
				printStream.println();
			}
			// Closing flushes the buffered stream, and it happens before the save is reported.
			printStream.close();
			this.landReport.reportSave(
				saveFile, "点数=" + Fmt.insertComma(size));
			
		} catch (FileNotFoundException err1) {
			// Raised when the file cannot be opened for writing, for example when the path names a
			// directory.
			this.landReport.report(Reportable.WARNING,
				saveFile.getAbsolutePath()
				+ "を保存のため開くことができません");
		} catch (IOException err2) {
			this.landReport.report(Reportable.WARNING,
				saveFile.getAbsolutePath()
				+ "保存でエラーが発生しました");
		}
	}

	
	////////////////////////////// dxf2D ///////////////////////////////////
	
	private void processSaveDxf2D0(DataSet[] dataSetVec) {
		
		String dxf2DFolderPath = this.tiffElevToSection1Dialog.getSaveDxf2D();
		
		// A blank path means 2D DXF output was not requested.
		if ((dxf2DFolderPath == null) || (dxf2DFolderPath.length() == 0)) {
			
			return;
		}

		File dxf2DFolder = new File(dxf2DFolderPath);
		if (dxf2DFolder.exists() == false) {
			this.landReport.report(
				Reportable.WARNING,
				"DXF(3D)保存のフォルダ「" + dxf2DFolder.getAbsolutePath() + "」がありませ");
			return;
		}
		
		for (int i = 0; i < dataSetVec.length; i++) {
			processSaveDxf2D1(dataSetVec[i], dxf2DFolder);
		}
	}
	
	private void processSaveDxf2D1(DataSet dataSet, File dxf2DFolder) {

		String fileNameForSave = dataSet.getFileNameForSave();
		
		File saveFile = new File(dxf2DFolder, fileNameForSave + ".dxf");
		
		Polyline3d polyline3dSection = dataSet.getPolyline3dSection();

		// Writes the profile as a 2D drawing, using saveDxfFile2D rather than the 3D writer below.
		DXFSaveUtil.saveDxfFile2D(polyline3dSection, saveFile, landReport);
	}

	////////////////////////////// dxf3D ///////////////////////////////////
	
	private void processSaveDxf3D0(DataSet[] dataSetVec) {
		
		String dxf3DFolderPath = this.tiffElevToSection1Dialog.getSaveDxf3D();
		
		// A blank path means 3D DXF output was not requested.
		if ((dxf3DFolderPath == null) || (dxf3DFolderPath.length() == 0)) {
			
			return;
		}

		File dxf3DFolder = new File(dxf3DFolderPath);
		if (dxf3DFolder.exists() == false) {
			this.landReport.report(
				Reportable.WARNING,
				"DXF(3D)保存のフォルダ「" + dxf3DFolder.getAbsolutePath() + "」がありませ");
			return;
		}
		
		for (int i = 0; i < dataSetVec.length; i++) {
			processSaveDxf3D1(dataSetVec[i], dxf3DFolder);
		}
	}
	
	private void processSaveDxf3D1(DataSet dataSet, File dxf3DFolder) {

		String fileNameForSave = dataSet.getFileNameForSave();
		
		File saveFile = new File(dxf3DFolder, fileNameForSave + ".dxf");
		
		Polyline3d polyline3dSection = dataSet.getPolyline3dSection();

		// Writes the profile with its original 3D coordinates.
		DXFSaveUtil.saveDxfFile(polyline3dSection, saveFile, landReport);
	}


	////////////////////////////// sim ///////////////////////////////////
	
	private void processSaveSim0(DataSet[] dataSetVec) {
		String simFolderPath = this.tiffElevToSection1Dialog.getSaveSim();
		
		// A blank path means SIM output was not requested.
		if ((simFolderPath == null) || (simFolderPath.length() == 0)) {
			return;
		}

		File simFolder = new File(simFolderPath);
		if (simFolder.exists() == false) {
			this.landReport.report(
				Reportable.WARNING,
				"SIM保存のフォルダ「" + simFolder.getAbsolutePath() + "」がありませ");
			return;
		}
		
		for (int i = 0; i < dataSetVec.length; i++) {
			processSaveSim1(dataSetVec[i], simFolder);
		}

	}
	
	private void processSaveSim1(DataSet dataSet, File simFolder) {
		String fileNameForSave = dataSet.getFileNameForSave();
		
		File saveFile = new File(simFolder, fileNameForSave + ".sim");
		
		Polyline3d polyline3dSection = dataSet.getPolyline3dSection();
		// The SIM data is named after the output file, and the file's absolute path goes in as its
		// second argument.
		SIMData simData = new SIMData(
			saveFile.getName(), saveFile.getAbsolutePath());
		
		Polyline2d polyline2dSection =
			Polyline3dUtil.createPolyline2dSection(polyline3dSection);
		
		if (polyline2dSection == null) {
			ErrorLog.println("TIFFElevToSection1Action::processSaveSim1 null polyline2d");
			return;
		}
		
		// 距離と標高の値をPolyline3dに入れる
		int size = polyline2dSection.size();
		double[] x = polyline2dSection.getX();
		double[] y = polyline2dSection.getY();
		// Repacks the 2D section so that X is 0.0, Y is distance and Z is elevation. For example,
		// the section point (12.5, 34.2) becomes (0.0, 12.5, 34.2).
		Polyline3d polyline3d2 = new Polyline3d(size);
		for (int i = 0; i < size; i++) {
			polyline3d2.add(0.0, x[i], y[i]);
		}
		
		int isCutFirstIPr = 0;
		// Every vertex gets the same edit type value, 2. The array has one entry per section
		// point.
		int[] editTypeArray = new int[polyline2dSection.size()];
		for (int i = 0; i < editTypeArray.length; i++) {
			editTypeArray[i] = 2;
		}
		
		// Each SIM file holds a single vertical, with id "1" and named after the output file.
		simData.addVertical(new SIMVertical("1", fileNameForSave,
			polyline2dSection, polyline3d2, null, editTypeArray, simData, isCutFirstIPr));
		
		SIMWriter simWriter = new SIMWriter();
		
		// hasLabel is the inverse of the license flag, so only unlicensed runs pass true.
		boolean hasLabel = !this.hasLicense;
		simWriter.writeSimFile(
			saveFile.getAbsolutePath() ,simData, this.landReport, hasLabel);
		
		this.landReport.reportSave(saveFile);
	}
	
	////////////////////////////// kml ///////////////////////////////////
	
	private void processSaveKml0(DataSet[] dataSetVec) {
		
		String kmlFolderPath = this.tiffElevToSection1Dialog.getSaveKml();
		
		// A blank path means KML output was not requested.
		if ((kmlFolderPath == null) || (kmlFolderPath.length() == 0)) {
			return;
		}

		File kmlFolder = new File(kmlFolderPath);
		if (kmlFolder.exists() == false) {
			this.landReport.report(
				Reportable.WARNING,
				"kml保存のフォルダ「" + kmlFolder.getAbsolutePath() + "」がありませ");
			return;
		}
		
		for (int i = 0; i < dataSetVec.length; i++) {
			processSaveKml1(dataSetVec[i], kmlFolder);
		}
	}
	
	private void processSaveKml1(DataSet dataSet, File kmlFolder) {
		String fileNameForSave = dataSet.getFileNameForSave();
		
		File saveFile = new File(kmlFolder, fileNameForSave + ".kml");
		
		Polyline3d polyline3dSection = dataSet.getPolyline3dSection();
		
		// The coordinate system number used to select the TIFFs is the same one passed to the KML
		// writer, along with the 3D profile.
		int coordSys = this.tiffElevToSection1Dialog.getCoordSystemNumber();
		
		KMLSaveUtil.saveKmlFile(fileNameForSave, polyline3dSection,  coordSys,
			saveFile, this.landReport);
	}
	
	/**
	 * Ties one profile to the DXF and layer it came from. Every saver uses it to name its output
	 * file.
	 */
	private class DataSet {
		
		String        dxfFileName;
		String        dxfLayerName;
		Polyline3d    polyline3dSection;
		
		DataSet(String dxfFileName, String dxfLayerName, Polyline3d polyline3dSection) {
			this.dxfFileName      = dxfFileName;
			this.dxfLayerName     = dxfLayerName;
			this.polyline3dSection = polyline3dSection;
		}
		
		/**
		 * The dialog is read at save time. In single-file mode the name is the layer name alone,
		 * for example layer "A1" gives "A1.csv". In folder mode the DXF body name and an
		 * underscore come first, so same-named layers from different DXFs get different files.
		 */
		String getFileNameForSave() {
			
			if (tiffElevToSection1Dialog.isFileOrFolderFile()) {
				return this.dxfLayerName;
			} else {
				return StringUtil.getBodyName(this.dxfFileName) +
						"_" + dxfLayerName;
			}
		}
		
		/**
		 * Returns a clone, so each saver receives its own Polyline3d object rather than the stored
		 * one.
		 */
		Polyline3d getPolyline3dSection() {
			return (Polyline3d)this.polyline3dSection.clone();
		}
	}
}
