/*
 * Compares ground elevations from two LAS point clouds, an original data set and an inspection
 * survey, at reference points read from a SIM file. A run starts with processDialog or
 * processDialogForBatch and then goes through process00 to process05. The SIM points become
 * DataSetSim objects, and each LAS file is read with this action as the point callback.
 * processLasPoint hands every LAS point to every DataSetSim, which keeps the points inside the
 * search radius in per-file DataSetLas lists. The isOriginalData_private flag, set before each
 * group of files, decides which of two maps receives a point, and the collected points then feed a
 * summary CSV of mean elevations and their difference, one DXF per reference point, and per-point
 * XYZ CSVs.
 */
package ixdefen.main.las;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.file.dxf.DXFColor;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLayerUtil;
import ixdefen.file.las.LASContainer;
import ixdefen.file.las.LASFileFilter;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASReader;
import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMPoint;
import ixdefen.file.sim.SIMReadUtil;
import ixdefen.geometry.Circle2d;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Point3dUtil;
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
import ixdefen.util.FileFileUtil;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * ＳＩＭファイルを読み込んで、基準点を中心とする円または円柱内にあるLASファイルの点群を検索し、
 * 原データと点検測量成果の標高データを平均し、標高差を計算する
 */
public class LASGetAltitudeDifference3Action extends WelraTroAction implements LASContainer {

	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME_2 = "その他点検精度管理表(オリジナル・点検測量)";
	
	private LASGetAltitudeDifference3Dialog lasGetAltitudeDifference3Dialog;
	
	/**
	 * Cap on points kept in each DataSetLas when no license is set. addPoint3d drops anything
	 * beyond it, so without a license an average uses at most 10 points per LAS body name, per
	 * reference point and per data set.
	 */
	private static final int MAX_LAS_POINT_SIZE_10_WITHOUT_LICENSE = 10;
	/**
	 * Decimal places used to round and print the mean elevations and ΔH in the summary CSV.
	 */
	private static final int DECIMAL_PLACE_3 = 3;

	/** ＤＸＦのレイヤ名。原データ */
	private static final String LAYER_NAME_LAS_0 = "ORIGINAL";
	/** ＤＸＦのレイヤ名。点検測量 */
	private static final String LAYER_NAME_LAS_1 = "INSPECTION";
	
	/**
	 * 基準点を中心とする円内でLASを検索する
	 */
	private boolean isSearchCircle_private;
	
	/**
	 * 基準点を中心とする円柱内でLASを検索する
	 */
	private boolean isSearchCylinder_private;
	
	/**
	 *基準点を中心とする円柱の高さ
	 */
	private double cylinderHeight_private = 0.0;
	
	/**
	 * ＳＩＭファイルから取り込んだ、基準点のリスト
	 */
	private DataSetSim[] dataSetSim_private;
	
	/**
	 * LASから読み込んでいるのは、原データか
	 */
	private boolean isOriginalData_private;
	
	/**
	 * Extent of the LAS file being read, grown by processLasPoint. It is created fresh before each
	 * file and set to null after it, so points arriving outside a file read are not measured.
	 */
	private Rect3d rect3d_private;
	/**
	 * Body name of the LAS file being read. DataSetSim uses it as the map key, so files sharing a
	 * body name pool their points in one DataSetLas.
	 */
	private String bodyNameLas_private;
	
	/**
	 * construct an action with a name.
	 * @param name action name.
	 * @param hasLicense boolean
	 * @param appMediator AppMediator
	 */
	public LASGetAltitudeDifference3Action(String name, boolean hasLicense, AppMediator appMediator) {
		super(name, hasLicense, appMediator);
	}

	/**
	 * Upgrades hasLicense to true when the application option reports a license and never sets it
	 * back to false, so the constructor argument only matters while no license is configured.
	 */
	private void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}
	
	/** ダイアログを表示する */
	@Override
	public boolean processDialog() {
		
		processCheckLicense();
		// Without a license the user must accept the point cap; declining cancels the action.
		if (hasLicense == false) {
			if (appMediator.showConfirmDialog(menuName, "ライセンスが設定されていないので、参照するLASのポイント数を制限します") == false) {
				return false;
			}
		}
		
		String currentDir = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centred only once and reused afterwards, with initialize
		// called again each time it is reused.
		if(lasGetAltitudeDifference3Dialog == null){
			lasGetAltitudeDifference3Dialog = new LASGetAltitudeDifference3Dialog(menuName, currentDir, null, appMediator );
			lasGetAltitudeDifference3Dialog.initialize();
			lasGetAltitudeDifference3Dialog.pack();
			lasGetAltitudeDifference3Dialog.setLocationToCenter( landFrame );
		}else{
			lasGetAltitudeDifference3Dialog.initialize();
		}
		lasGetAltitudeDifference3Dialog.setVisible(true);

		// Only a confirmed dialog lets the action continue; its getters are read later by
		// process01 and by the output methods.
		if(lasGetAltitudeDifference3Dialog.isOK() == false){
			return false;
		}

		return true;
	}

    /**
     * バッチモード用にダイアログを準備する
     * @param batFile バッチファイル
     * @param landReport Reportable
     */
    public void processDialogForBatch(File batFile, Reportable landReport) {

		// Batch mode never asks about the license and never shows the dialog. A reused dialog gets
		// the batch file through updateIni before initialize.
		processCheckLicense();

		String currentDir = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		if (lasGetAltitudeDifference3Dialog == null) {
			lasGetAltitudeDifference3Dialog = new LASGetAltitudeDifference3Dialog(menuName, currentDir, batFile, appMediator);
			lasGetAltitudeDifference3Dialog.initialize();
			lasGetAltitudeDifference3Dialog.pack();
			lasGetAltitudeDifference3Dialog.setLocationToCenter(landFrame);
		} else {
			lasGetAltitudeDifference3Dialog.updateIni(true, batFile);
			lasGetAltitudeDifference3Dialog.initialize();
		}
    }
	
	/**
	 * アクションを開始する
	 * @param checkInfo CheckInfo 基準点
	 * @param checkInfoRange CheckInfo LASの範囲
	 * @param rect3dRange ３Ｄ範囲
	 * @return 常にtrue
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoRange, Rect3d rect3dRange) {
		// The outcome of the run is reported through landReport, not through the return value.
		process01(checkInfo, checkInfoRange, rect3dRange);
		return true;
	}
	
	private void process01(CheckInfo checkInfo, CheckInfo checkInfoRange, Rect3d rect3dRange) {
		if (hasLicense == false) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}

		// Search settings are copied into fields before any DataSetSim is built, because the
		// DataSetSim constructor reads cylinderHeight_private to size its box. A height of 0.0 is
		// stored when cylinder search is off.
		this.isSearchCircle_private = lasGetAltitudeDifference3Dialog.isSearchCircle();
		this.isSearchCylinder_private = lasGetAltitudeDifference3Dialog.isSearchCylinder();
		this.cylinderHeight_private = (this.isSearchCylinder_private) ? lasGetAltitudeDifference3Dialog.getCylinderHeight() : 0.0;

		landReport.report(Reportable.REPORT, "基準点を中心とする円 = " + this.isSearchCircle_private);
		landReport.report(Reportable.REPORT, "基準点を中心とする円柱 = " + this.isSearchCylinder_private);
		if (this.isSearchCylinder_private) {
			landReport.report(Reportable.REPORT, "基準点を中心とする円柱の高さ = " + this.cylinderHeight_private);
		}

		// The finally block clears the per-run references even when reading throws, so a later run
		// cannot see stale reference points or extents.
		try {
			process02(checkInfo, checkInfoRange, rect3dRange);
		} finally {
			this.dataSetSim_private = null;
			this.rect3d_private = null;
			this.bodyNameLas_private = null;
		}
	}
	
	private void process02(CheckInfo checkInfo, CheckInfo checkInfoRange, Rect3d rect3dRange) {

		// In file mode the name must point to an existing regular file; otherwise a warning is
		// shown and the whole run stops with no output. An empty name leaves lasFiles0 null, which
		// makes process05 skip the original data.
		if (lasGetAltitudeDifference3Dialog.isFileOrFolderFile0()) {
			File[] lasFiles0 = null;
			String lasFilename0 = lasGetAltitudeDifference3Dialog.getOpenLas0();
			if (lasFilename0 != null && lasFilename0.length() > 0) {
				java.io.File file = new java.io.File(lasFilename0);
				if (file.exists() == false) {
					appMediator.showWarningDialog("ファイル[" + lasFilename0 + "]がありません");
					return;
				} else if (file.isFile() == false) {
					appMediator.showWarningDialog("ファイル[" + lasFilename0 + "]はファイルではありません");
					return;
				}
				landReport.report(Reportable.REPORT, "入力LASファイル " + file.getAbsolutePath());
				lasFiles0 = new File[1];
				lasFiles0[0] = file;
			}
			process03(lasFiles0, checkInfo, checkInfoRange, rect3dRange);
		} else {
			// In folder mode the LAS files are listed from the folder, and a null listing ends the
			// run. An empty folder name again leaves the original side empty.
			File[] lasFiles0 = null;
			String lasFolder0 = lasGetAltitudeDifference3Dialog.getOpenLas0();
			if (lasFolder0 != null && lasFolder0.length() > 0) {
				File folder = new File(lasFolder0);
				lasFiles0 = LASFileFilter.listLasFiles(folder, landReport);
				if (lasFiles0 == null) {
					return;
				}
				landReport.report(Reportable.REPORT, "入力フォルダ= " + folder.getAbsolutePath());
			}
			process03(lasFiles0, checkInfo, checkInfoRange, rect3dRange);
		}
	}
	
	private void process03(File[] lasFiles0, CheckInfo checkInfo, CheckInfo checkInfoRange, Rect3d rect3dRange) {

		// Same choice as in process02, here for the inspection survey files; reaching process04
		// requires both sides to have passed their checks.
		if (lasGetAltitudeDifference3Dialog.isFileOrFolderFile1()) {
			File[] lasFiles1 = null;
			String lasFilename1 = lasGetAltitudeDifference3Dialog.getOpenLas1();
			if (lasFilename1 != null && lasFilename1.length() > 0) {
				java.io.File file = new java.io.File(lasFilename1);
				if (file.exists() == false) {
					appMediator.showWarningDialog("ファイル[" + lasFilename1 + "]がありません");
					return;
				} else if (file.isFile() == false) {
					appMediator.showWarningDialog("ファイル[" + lasFilename1 + "]はファイルではありません");
					return;
				}
				landReport.report(Reportable.REPORT, "入力LASファイル " + file.getAbsolutePath());
				lasFiles1 = new File[1];
				lasFiles1[0] = file;
			}			
			process04(lasFiles0, lasFiles1, checkInfo, checkInfoRange, rect3dRange);
		} else {
			File[] lasFiles1 = null;
			String lasFolder1 = lasGetAltitudeDifference3Dialog.getOpenLas1();
			if (lasFolder1 != null && lasFolder1.length() > 0) {
				java.io.File folder = new java.io.File(lasFolder1);
				lasFiles1 = LASFileFilter.listLasFiles(folder, landReport);
				if (lasFiles1 == null) {
					return;
				}
				landReport.report(Reportable.REPORT, "入力フォルダ= " + folder.getAbsolutePath());
			}

			process04(lasFiles0, lasFiles1, checkInfo, checkInfoRange, rect3dRange);
		}
	}
	
	private void process04(File[] lasFiles0, File[] lasFiles1, CheckInfo checkInfo, CheckInfo checkInfoRange, Rect3d rect3dRange) {
		
		// A blank, missing, empty or unreadable SIM file ends the run before any LAS file is
		// opened.
		DataSetSim[] dataSetSim = processOpenSim0(checkInfo);
		if (dataSetSim == null) {
			return;
		}
		Chk.wrt("LASGetAltitudeDifference3Action::process04 dataSetSim.length = " + dataSetSim.length);

		process05(lasFiles0, lasFiles1, dataSetSim, checkInfo, checkInfoRange, rect3dRange);
		
		// The three outputs are written in this order, each skipped when its target is left blank
		// in the dialog.
		processSaveCsv(dataSetSim);
		processSaveDxf0(dataSetSim);
		processSaveCsvXyz0(dataSetSim);
	}
	
	private void process05(File[] lasFiles0, File[] lasFiles1, DataSetSim[] dataSetSim, CheckInfo checkInfo, CheckInfo checkInfoRange, Rect3d rect3dRange) {
		// Stored in a field so processLasPoint can reach the reference points while LASReader
		// calls back into this action.
		this.dataSetSim_private = dataSetSim;

		/*---------------------------------------------------------------------
			ＬＡＳ読み込みログに載せる範囲は、オリジナルと点検成果で完全に分けて作成する
		---------------------------------------------------------------------*/
		this.isOriginalData_private = true; // processLasPointで使用している
		if (lasFiles0 != null) {
			// measureCountAll, measureCountCurrent and measureString0 are inherited progress
			// fields, restarted for each group of files.
			this.measureCountAll = lasFiles0.length;
			for (int i = 0; i < lasFiles0.length; i++) {
				this.measureString0 = (i + 1) + " / " + lasFiles0.length + " " + lasFiles0[i].getAbsolutePath();
				this.measureCountCurrent = i;
				this.rect3d_private = new Rect3d();
				this.bodyNameLas_private = StringUtil.getBodyName(lasFiles0[i].getName());
				/*-----------------------------------------------------------------
					LAS読み込む
				-----------------------------------------------------------------*/
				LASReader lasReader = new LASReader();
				LandFrame landFrame = this.appMediator.getLandFrame();
				// Passing this as the container routes the points of the file to processLasPoint,
				// where each is matched against all reference points and added to rect3d_private.
				lasReader.readLasFile(lasFiles0[i], this, landReport, false, landFrame);
				// The extent is added to checkInfoRange only when Rect3d reports it valid. Entries
				// are numbered from 1 within each group, so an original and an inspection file can
				// share a number.
				if (this.rect3d_private.isValid()) {
					Polyline3d polyline3d = this.rect3d_private.createPolyline3dBox1();
					Point3d point3d = this.rect3d_private.createPoint3d();
					checkInfoRange.addInfo( i+1, "las" + "の範囲 オリジナルデータ " + lasFiles0[i].getName(), polyline3d, point3d, polyline3d);
				}
				this.rect3d_private = null;
				this.bodyNameLas_private = null;
				this.appMediator.showReportLastRow();
			}
		}
		
		/*---------------------------------------------------------------------
			ＬＡＳ読み込みログに載せる範囲は、オリジナルと点検成果で完全に分けて作成する
		---------------------------------------------------------------------*/
		this.isOriginalData_private = false; // processLasPointで使用している
		// From here on, points go to hashMap1 of each DataSetSim, because isOriginalData_private
		// is now false.
		if (lasFiles1 != null) {
			this.measureCountAll = lasFiles1.length;
			for (int i = 0; i < lasFiles1.length; i++) {
				this.measureString0 = (i + 1) + " / " + lasFiles1.length + " " + lasFiles1[i].getAbsolutePath();
				this.measureCountCurrent = i;
				this.rect3d_private = new Rect3d();
				this.bodyNameLas_private = StringUtil.getBodyName(lasFiles1[i].getName());
				/*-----------------------------------------------------------------
					LAS読み込む
				-----------------------------------------------------------------*/
				LASReader lasReader = new LASReader();
				LandFrame landFrame = this.appMediator.getLandFrame();
				lasReader.readLasFile(lasFiles1[i], this, landReport, false, landFrame);
				if (this.rect3d_private.isValid()) {
					Polyline3d polyline3d = this.rect3d_private.createPolyline3dBox1();
					Point3d point3d = this.rect3d_private.createPoint3d();
					checkInfoRange.addInfo( i+1, "las" + "の範囲 点検測量成果 " + lasFiles1[i].getName(), polyline3d, point3d, polyline3d);
				}
				this.rect3d_private = null;
				this.bodyNameLas_private = null;
				this.appMediator.showReportLastRow();
			}
		}

		// Cleared once reading ends; process01 clears it again in its finally block.
		this.dataSetSim_private = null;
	}

	/**
	 * ＬＡＳファイルの各点で実行される
	 */
	@Override
	public void processLasPoint(LASHeader lasHeader, double coordX, double coordY, double coordZ,
							  int intensity, byte returnNumber, byte numberOfReturns,
							  byte classification, byte scanAngleRank, byte userData,
							  short pointSourceID, int scanAngle, double gpsTime,
							  int red, int green, int blue, int near_infre, byte[] rawExtraData) {
		// Each LAS point is offered to every reference point, so the work grows with the product
		// of LAS points and SIM points. A point can be kept by several reference points whose
		// circles overlap.
		for (int i = 0; i < dataSetSim_private.length; i++) {
			dataSetSim_private[i].processLasPoint(bodyNameLas_private, coordX, coordY, coordZ);
		}
		
		// rect3d_private is null outside the per-file loop in process05, hence the check.
		if (rect3d_private != null) {
			rect3d_private.expand(coordX, coordY, coordZ);
		}
	}
	
	private DataSetSim[] processOpenSim0(CheckInfo checkInfo) {
		// A blank SIM name returns null quietly, while a missing file or a file without points
		// also writes a warning.
		String filename = lasGetAltitudeDifference3Dialog.getOpenSim();
		if (filename == null || filename.length() == 0) {
			return null;
		}
		
		File file = new File(filename);
		if(file.exists() == false){
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + "がありません"); 
			return null;
		}

		SIMData simData = SIMReadUtil.readSimFile(file, appMediator.getLandFrame(), landReport);
		if (simData == null) {
			return null;
		}

		SIMPoint[] simPoint = simData.getSimPointArray();
		if (simPoint == null || simPoint.length == 0) {
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + " 座標データがありません"); 
			return null;
		}
		
		// One DataSetSim per SIM point, in file order; this order sets the row order and the row
		// numbers in the summary CSV.
		DataSetSim[] dataSet = new DataSetSim[simPoint.length];
		for (int i = 0; i < simPoint.length; i++) {
			dataSet[i] = new DataSetSim(simPoint[i]);
		}
		
		if (checkInfo != null) {
			// For display, each reference point gets a horizontal circle of the search radius at
			// its SIM elevation, numbered from 1 through the inherited consecutiveChecked counter.
			double radius = lasGetAltitudeDifference3Dialog.getRadius01();

			String logFilename = file.getName();
			this.consecutiveChecked = 0;
			for (int i = 0; i < dataSet.length; i++) {
				Point3d point3d = new Point3d(dataSet[i].getCoordX(), dataSet[i].getCoordY(), dataSet[i].getCoordZ());
				Circle2d circle2d = new Circle2d(dataSet[i].getCoordX(), dataSet[i].getCoordY(), radius);
				Polyline3d polyline3d = circle2d.createPolyline3d(dataSet[i].getCoordZ());
				String header = "点番号=" + dataSet[i].getPointNumber();
				header = header + "　点名=[" + dataSet[i].getPointName() + "]";
				this.consecutiveChecked++;
				checkInfo.addInfo( this.consecutiveChecked, header, polyline3d, point3d, polyline3d);
			}
		}
		
		landReport.reportOpen(file, "ポイント数=" + Fmt.insertComma(dataSet.length));
		return dataSet;
	}
	

	/**---------------------------------------------------------------------
	  <pre>
		  番号,点検箇所,点検測量成果の,オリジナルデータの,較差
		  ,,平均標高,平均標高,ΔH
	  </pre>
	-----------------------------------------------------------------------*/
	private void processSaveCsv(DataSetSim[] dataSetSim) {
		String filename = lasGetAltitudeDifference3Dialog.getSaveCsv();
		if (filename == null || filename.length() == 0) {
			return;
		}
		// The extension is appended when StringUtil does not find csv, so a name like result
		// becomes result.csv.
		if (StringUtil.isSameExtension(filename, "csv") == false) {
			filename = filename + ".csv";
		}
		
		File file = new File(filename);
		boolean noError = false;
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			PrintStream printStream = new PrintStream(bufferedOutputStream);
			printStream.println("番号,点検箇所,点検測量成果の,オリジナルデータの,較差");
			printStream.println(",,平均標高,平均標高,ΔH");

			// Holds only the ΔH values of rows where both averages exist, in the first validCount
			// slots. The remaining slots stay 0.0, and the array is not sorted here.
			double[] sortedArray = new double[dataSetSim.length];
			int validCount = 0; // 有効なΔＨのカウント
			// 平均Δhの計算用変数
			double summaryDeltaH = 0.0;
			// A row is written for every reference point. A side with no collected LAS points
			// leaves its elevation column blank, and ΔH stays blank unless both sides have points.
			for (int i = 0; i < dataSetSim.length; i++) {
				boolean valieElevationOrigin = dataSetSim[i].isValieElevation(true);
				boolean valieElevationResult = dataSetSim[i].isValieElevation(false);
				
				double elevationAverageOrigin = 0.0;
				double elevationAverageResult = 0.0;
				if (valieElevationOrigin) {
					elevationAverageOrigin = dataSetSim[i].getElevationAverage(true);
					elevationAverageOrigin = Geom1d.roundDecimal(elevationAverageOrigin, DECIMAL_PLACE_3);
				}
				if (valieElevationResult) {
					elevationAverageResult = dataSetSim[i].getElevationAverage(false);
					elevationAverageResult = Geom1d.roundDecimal(elevationAverageResult, DECIMAL_PLACE_3);
				}

				String number = "" + (i + 1);
				String record = number + ",";// 1 番号
				record += dataSetSim[i].getPointName();// 2 点検箇所
				record += ",";
				if (valieElevationResult) {
					record += Fmt.fmt(elevationAverageResult, DECIMAL_PLACE_3);// 3 点検測量成果の平均標高
				}
				record += ",";
				if (valieElevationOrigin) {
					record += Fmt.fmt(elevationAverageOrigin, DECIMAL_PLACE_3);// 4 オリジナルデータの平均標高
				}
				record += ",";
				if (valieElevationOrigin && valieElevationResult) {
					// ΔH is original minus inspection, both already rounded. For example, 12.345
					// and 12.300 give 0.045, and a row with 12.290 against 12.305 gives -0.015.
					double deltaH = elevationAverageOrigin - elevationAverageResult;
					deltaH = Geom1d.roundDecimal(deltaH, DECIMAL_PLACE_3);
					record += Fmt.fmt(deltaH, DECIMAL_PLACE_3);// 5 ΔＨ
					summaryDeltaH += deltaH;// 較差の平均
					sortedArray[validCount] = deltaH; // 標準偏差の配列に保持
					validCount++;                     // deltaHをセットするたびにインクリメント
				}
				printStream.println(record);
			}// for (int i = 0; i < dataSetSim.length; i++)

			// The summary rows follow only when at least one ΔH exists; with the two values above,
			// the mean is (0.045 - 0.015) / 2 = 0.015.
			if (validCount > 0) {
				// deltaHの合計
				printStream.println(",,,較差の平均," + Fmt.fmt(summaryDeltaH / validCount, DECIMAL_PLACE_3));
				double standardDeviation1 = 0.0;
				// A single ΔH has no spread, so 0.000 is printed instead of calling Geom1d with
				// one value. The count is passed with the array because only its leading slots are
				// filled.
				if (validCount >= 2) {
					standardDeviation1 = Geom1d.getStandardDeviation1(validCount, sortedArray);
					Chk.wrt("LASGetAltitudeDifference3Action::processSaveCsv standardDeviation1 = " + standardDeviation1);
				}
				printStream.println(",,,較差の標準偏差," + Fmt.fmt(standardDeviation1, DECIMAL_PLACE_3));
			}
			
			// Closing flushes the buffered stream; the save is reported and noError is set only
			// after that.
			printStream.close();
			landReport.reportSave(file, "点数=" + Fmt.insertComma(dataSetSim.length));
			noError = true;
		} catch (FileNotFoundException e) {
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + "を保存のため開くことができません"); 
		} catch (IOException e) {
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + "保存でエラーが発生しました"); 
		}

		// ExcelでCSVファイルを開く
		if (noError && lasGetAltitudeDifference3Dialog.isOpenCsvByExcel()) {
			FileFileUtil.openCsvByExel(file);
		}
	}

	private void processSaveDxf0(DataSetSim[] dataSetSim) {
		String folderName = lasGetAltitudeDifference3Dialog.getSaveDxf0();
		if (folderName == null || folderName.length() == 0) {
			return;
		}
		
		File folder = new File(folderName);
		// The DXF folder must already exist; it is not created here.
		if(folder.exists() == false){
			landReport.report(Reportable.WARNING, folder.getAbsolutePath() + " DXF保存先のフォルダがありません"); 
			return;
		}

		for (int i = 0; i < dataSetSim.length; i++) {
			String pointName = dataSetSim[i].getPointName();
			// File names come from point names, so two reference points with the same name write
			// to the same path and the later one replaces the earlier.
			File fileDxf = new File(folder, pointName + ".dxf");
			processSaveDxf1(dataSetSim[i], fileDxf);
		}
	}
	
	private void processSaveDxf1(DataSetSim dataSetSim, File file) {
		
		Rect3d rect3d = new Rect3d();
		DXFData dxfData = new DXFData(rect3d, file.getName(), file.getAbsolutePath());
		int originColor;
		int resultColor;
		
		java.awt.Color color0 = lasGetAltitudeDifference3Dialog.getColor0();
		java.awt.Color color1 = lasGetAltitudeDifference3Dialog.getColor1();

		// The dialog colours are turned into DXF colour numbers for the two data layers, while
		// layer 0 uses colour 7.
		originColor = DXFColor.getColorNumberRgb(color0.getRGB());
		resultColor = DXFColor.getColorNumberRgb(color1.getRGB());

		dxfData.addLayer( "0", 7, 0);	// create initial layer
		dxfData.addLayer( LAYER_NAME_LAS_0, originColor, 0);	// add layer
		dxfData.addLayer( LAYER_NAME_LAS_1, resultColor, 0);	// add layer

		int totalPoint = 0;
		
		/*---------------------------------------------------------------------
			LAS
		---------------------------------------------------------------------*/
		if (lasGetAltitudeDifference3Dialog.isDxfEntityPoint()) {
			/*-----------------------------------------------------------------
				オリジナルデータ
			-----------------------------------------------------------------*/
			DataSetLas[] dataSetLasArray0 = dataSetSim.getDataSetLas(true);
			// getDataSetLas returns null when a side caught no points, so that side adds nothing.
			// Files are visited in body-name order.
			if (dataSetLasArray0 != null) {
				String layerName = DXFLayerUtil.replaceToUnderScore(LAYER_NAME_LAS_0);
				for (int j = 0; j < dataSetLasArray0.length; j++) {
					Point3d[] point3dRawCoordArray = dataSetLasArray0[j].createPoint3dLas();
					if (point3dRawCoordArray != null) {
						for (int l = 0; l < point3dRawCoordArray.length; l++) {
							dxfData.addPoint(point3dRawCoordArray[l], layerName);
							totalPoint++;
						}
					}
				}
			}
			/*-----------------------------------------------------------------
				点検測量成果
			-----------------------------------------------------------------*/
			DataSetLas[] dataSetLasArray1 = dataSetSim.getDataSetLas(false);
			if (dataSetLasArray1 != null) {
				String layerName = DXFLayerUtil.replaceToUnderScore(LAYER_NAME_LAS_1);
				for (int j = 0; j < dataSetLasArray1.length; j++) {
					Point3d[] point3dRawCoordArray = dataSetLasArray1[j].createPoint3dLas();
					if (point3dRawCoordArray != null) {
						for (int l = 0; l < point3dRawCoordArray.length; l++) {
							dxfData.addPoint(point3dRawCoordArray[l], layerName);
							totalPoint++;
						}
					}
				}
			}
		}

		// Circles use the search radius but sit at the mean LAS elevation of each side rather than
		// at the SIM elevation. Colour 256 makes them take the layer colour.
		if (lasGetAltitudeDifference3Dialog.isDxfEntityCircle()) {
			double radius = lasGetAltitudeDifference3Dialog.getRadius01();
			String pointName = dataSetSim.getPointName();

			double coordX = dataSetSim.getCoordX();
			double coordY = dataSetSim.getCoordY();

			if (dataSetSim.isValieElevation(true)) {
				double coordZ = dataSetSim.getElevationAverage(true);
				dxfData.addCircle(coordX, coordY, coordZ, radius, DXFLayerUtil.replaceToUnderScore(LAYER_NAME_LAS_0), 256, null);
			}
			
			if (dataSetSim.isValieElevation(false)) {
				double coordZ = dataSetSim.getElevationAverage(false);
				dxfData.addCircle(coordX, coordY, coordZ, radius, DXFLayerUtil.replaceToUnderScore(LAYER_NAME_LAS_1), 256, null);
			}
		}

		/*---------------------------------------------------------------------
			点名
		---------------------------------------------------------------------*/
		if (lasGetAltitudeDifference3Dialog.isDxfEntityText()) {
			// The point name is placed on layer 0 at the SIM coordinates, with the text height
			// passed for both height arguments.
			double textHeight = lasGetAltitudeDifference3Dialog.getDxfTextHeight(); 
			String name = dataSetSim.getPointName();
			dxfData.addText(name, "STANDARD", dataSetSim.getCoordX(), dataSetSim.getCoordY(), dataSetSim.getCoordZ(),
							textHeight, textHeight, 0.0, false, "0", 256);
		}

		/*---------------------------------------------------------------------
			ＤＸＦファイルに保存する
		---------------------------------------------------------------------*/
		if (dxfData.hasEntity()) {
			// A file is written only when at least one entity was added, and updateDataRect runs
			// before writing.
			dxfData.updateDataRect();
			if (dxfData.writeToFile(file.getAbsolutePath(), null, false, landReport)) {
				// The reported count covers LAS points only, not circles or text.
				landReport.reportSave(file, "ポイント数=" + Fmt.insertComma(totalPoint));
			}
		}
	}

	private void processSaveCsvXyz0(DataSetSim[] dataSetSim) {
		String folderName = lasGetAltitudeDifference3Dialog.getSaveCsvXyz();
		if (folderName == null || folderName.length() == 0) {
			return;
		}
		
		File folder = new File(folderName);
		// Like the DXF folder, the CSV folder must exist beforehand.
		if(folder.exists() == false){
			landReport.report(Reportable.WARNING, folder.getAbsolutePath() + " CSV保存先のフォルダがありません"); 
			return;
		}

		for (int i = 0; i < dataSetSim.length; i++) {
			String pointName = dataSetSim[i].getPointName();

			// 原データ
			File fileCsv1 = new File(folder, pointName + "_オリジナル.csv");
			processSaveCsvXyz1(dataSetSim[i], true, fileCsv1);

			// 点検測量成果
			File fileCsv2 = new File(folder, pointName + "_点検測量成果.csv");
			processSaveCsvXyz1(dataSetSim[i], false, fileCsv2);
		}
	}

	private void processSaveCsvXyz1(DataSetSim dataSetSim, boolean isOriginalData, File file) {

		// Null means this side caught no points, so no file is created, not even one with only a
		// header.
		DataSetLas[] dataSetLasArray = dataSetSim.getDataSetLas(isOriginalData);
		if (dataSetLasArray == null) {
			return;
		}

		int decimalPlace = lasGetAltitudeDifference3Dialog.getDecimaPlace();

		try {
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			PrintStream printStream = new PrintStream(bufferedOutputStream);
			printStream.println("測量X,測量Y,標高,LASファイル名");
			int totalPoint = 0;
			double totalZ = 0.0;
			for (int j = 0; j < dataSetLasArray.length; j++) {
				String bodyNameLas = dataSetLasArray[j].getBodyNameLas();
				Point3d[] point3dLasArray = dataSetLasArray[j].createPoint3dLas();
				if (point3dLasArray != null) {
					for (int l = 0; l < point3dLasArray.length; l++) {
						Point3d point3d = point3dLasArray[l];
						String coordXString = Fmt.fmt(point3d.x, decimalPlace);
						String coordYString = Fmt.fmt(point3d.y, decimalPlace);
						String coordZString = Fmt.fmt(point3d.z, decimalPlace);
						// The LAS y value is written first and x second, so y fills the 測量X column
						// and x the 測量Y column of the header.
						printStream.print(coordYString);
						printStream.print(",");// 測量X
						printStream.print(coordXString);
						printStream.print(",");// 測量Y
						printStream.print(coordZString);
						printStream.print(",");// 標高
						printStream.print(bodyNameLas);
						printStream.println();// LASファイル名
						totalPoint++;
						StringUtil.parseDouble(coordXString);
						StringUtil.parseDouble(coordYString);
						// The average is taken from the printed, rounded Z strings, so it matches
						// what a reader recomputes from the listed values rather than the
						// unrounded LAS coordinates.
						totalZ += StringUtil.parseDouble(coordZString);
					}
				}
			}
			// The count row is always written, and the mean row only when at least one point was
			// listed, which avoids dividing by zero.
			printStream.println("点数," + totalPoint);
			if (totalPoint > 0) {
				double averageZ = totalZ / totalPoint;
				printStream.println("平均標高," + Fmt.fmt(averageZ, decimalPlace));
			}
			printStream.close();
			landReport.reportSave(file, "点数=" + Fmt.insertComma(totalPoint));
		} catch (FileNotFoundException e) {
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + "を保存のため開くことができません"); 
		} catch (IOException e) {
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + "保存でエラーが発生しました"); 
		}
	}
	
	/**---------------------------------------------------------------------
		処理される処理中のＳＩＭファイルの一行を表すクラス
	-----------------------------------------------------------------------*/
	private class DataSetSim {
		/**
		 * SIMファイルから読み込んだデータ
		 */
		private SIMPoint simPoint;
		
		private String stringX;
		private String stringY;
		private String stringZ;
		
		/**
		 * Search radius taken from the dialog when the object is built. Its square in radius2 lets
		 * the distance test compare squared lengths without a square root.
		 */
		double radius1;
		double radius2;
		/**
		 * Reference coordinates copied from the SIM point; the search square, box and circle are
		 * centred on them.
		 */
		double referX;
		double referY;
		double referZ;

		/** 基準点を中心とする円を囲む正方形 */
		private Rect2d rect2dSquare;
		/**
		 * Square of the circle extended by half the cylinder height above and below referZ. With
		 * cylinder search off the height is 0.0, and the box is then not consulted.
		 */
		private Rect3d rect3dCube;
		
		/**
		 * オリジナルデータを格納する<br>
		 * Key=LASファイルの本体名<br>
		 * Value=DataSetLas
		 */
		private HashMap hashMap0 = new HashMap();
		/**
		 * 点検成果を格納する<br>
		 * Key=LASファイルの本体名<br>
		 * Value=DataSetLas
		 */
		private HashMap hashMap1 = new HashMap();
		
		/**
		 * Must be built after process01 has stored cylinderHeight_private, since the box height is
		 * fixed here. For example, radius 0.5 and height 2.0 around (100, 200, 50) give x 99.5 to
		 * 100.5, y 199.5 to 200.5 and z 49.0 to 51.0.
		 */
		DataSetSim(SIMPoint simPoint) {
			this.simPoint = simPoint;
			this.stringX = simPoint.getStrX();
			this.stringY = simPoint.getStrY();
			this.stringZ = simPoint.getStrZ();
			this.referX = simPoint.getCoordX();
			this.referY = simPoint.getCoordY();
			this.referZ = simPoint.getCoordZ();
			this.radius1 = lasGetAltitudeDifference3Dialog.getRadius01();
			this.radius2 = radius1 * radius1;

			this.rect2dSquare = new Rect2d(referX - radius1, referY - radius1, referX + radius1, referY + radius1);
			this.rect3dCube = new Rect3d(this.referX - radius1, this.referY - radius1, this.referZ - cylinderHeight_private / 2.0, this.referX + radius1, this.referY + radius1, this.referZ + cylinderHeight_private / 2.0);
		}

		public final int getPointNumber() {return this.simPoint.getPointNumber();}
		/**
		 * Falls back to the point number as text when the SIM point has a null or empty name, so
		 * output file names and CSV rows always have a name.
		 */
		String getPointName() {
			String name = this.simPoint.getPointName();
			if (name != null && name.length() > 0) {
				return name;
			} else {
				return Integer.toString(this.simPoint.getPointNumber());
			}
		}

		double getCoordX() {return this.simPoint.getCoordX();} 
		double getCoordY() {return this.simPoint.getCoordY();}
		double getCoordZ() {return this.simPoint.getCoordZ();}

		String getStringZ() {return this.stringZ;}
		double getReferZ() {return this.referZ;}

		/**
		 * LASファイルの一点
		 * @param bodyNameLas LASファイルの本体名
		 * @param coordX
		 * @param coordY
		 * @param coordZ
		 */
		void processLasPoint(String bodyNameLas, double coordX, double coordY, double coordZ) {
			
			// 基準点を中心とする円内でLASを検索する
			if (isSearchCircle_private) {
				// The square test is a cheap pre-filter; the exact circle test below still runs.
				if (this.rect2dSquare == null) {
					return;
				} else if (this.rect2dSquare.isInsideOn(coordX, coordY) == false) {
					return;
				}
			}
			
			// 基準点を中心とする円柱内でLASを検索する
			if (isSearchCylinder_private) {
				// Cylinder search adds the height limit. With both flags set, a point must pass
				// the square, the box and the radius.
				if (this.rect3dCube == null) {
					return;
				} else if (this.rect3dCube.isInsideOn(coordX, coordY, coordZ) == false) {
					return;
				}
			}
			
			// 基準点からの水平距離が半径を超える点は除く
			double deltaX = coordX - this.referX;
			double deltaY = coordY - this.referY;
			// Points exactly on the circle are kept. For radius 0.5 around (100, 200), the point
			// (100.4, 200.4) passes the square, but 0.16 + 0.16 = 0.32 exceeds 0.25, so it is
			// dropped. With both search flags off, this test alone applies.
			if (deltaX * deltaX + deltaY * deltaY > this.radius2) {
				return;
			}

			// The outer flag set in process05 sends the point into the original or the inspection
			// map.
			HashMap hashMap = (isOriginalData_private) ? this.hashMap0 : this.hashMap1; 

			// One DataSetLas per LAS body name, created on the first accepted point, so every
			// stored entry holds at least one point.
			DataSetLas dataSetLas = (DataSetLas) hashMap.get(bodyNameLas);
			if (dataSetLas == null) {
				dataSetLas = new DataSetLas(bodyNameLas);
				hashMap.put(bodyNameLas, dataSetLas);
			}
			dataSetLas.addPoint3d(new Point3d(coordX, coordY, coordZ));
		}
		
		/**
		 * True when this side caught any point, since entries are only created together with a
		 * point. Callers check it before getElevationAverage to avoid its -999 return.
		 */
		boolean isValieElevation(boolean isOriginData) {
			HashMap hashMap = (isOriginData) ? this.hashMap0 : this.hashMap1; 
			if (hashMap.isEmpty()) {
				return false;
			}
			return true;
		}

		/**
		 * 保持している点の標高値の平均を計算する
		 * @return double 平均値
		 */
		double getElevationAverage(boolean isOriginData) {
			// Mean Z over all stored points of all files of one side, each point counting once
			// whichever file it came from. With no data it logs and returns -999.
			DataSetLas[] dataSetLasArray = getDataSetLas(isOriginData);
			
			if(dataSetLasArray == null || dataSetLasArray.length == 0){
				ErrorLog.println("LASGetAltitudeDifference3Action::DataSetSim::getElevationAverage no data");
				return -999.;
			}

			int pointNumber = 0;
			double totalZ = 0.0;
			for (int j = 0; j < dataSetLasArray.length; j++) {
				Point3d[] point3dLasArray = dataSetLasArray[j].createPoint3dLas();
				for (int l = 0; l < point3dLasArray.length; l++) {
					totalZ += point3dLasArray[l].z;
					pointNumber++;
				}
			}

			return totalZ / pointNumber;
		}
		
		DataSetLas[] getDataSetLas(boolean isOriginData) {
			HashMap hashMap = (isOriginData) ? this.hashMap0 : this.hashMap1; 
			if (hashMap.isEmpty()) {
				return null;
			}
			Object[] objectArray = hashMap.values().toArray();
			DataSetLas[] dataSetLasArray = new DataSetLas[objectArray.length];
			System.arraycopy(objectArray, 0, dataSetLasArray, 0, objectArray.length);
			// HashMap order is unspecified, so the entries are sorted by body name through
			// DataSetLas.compareTo to keep output order stable between runs.
			Arrays.sort(dataSetLasArray);
			return dataSetLasArray;
		}
	}
	
	/**---------------------------------------------------------------------
      ＬＡＳファイルから取り込んだ点のリストを保持する
	-----------------------------------------------------------------------*/
	private class DataSetLas implements Comparable {
		
		/**
		 * LASファイルの本体名
		 *  <code>abc.las</code>ファイルからは、"abc"を取得する.
		 */
		private final String bodyNameLas;
		
		private ArrayList arrayListPoint3d = new ArrayList(100);
		
		DataSetLas(String bodyName) {
			this.bodyNameLas = bodyName;
		}

		@Override
		public int compareTo(Object other) {
			DataSetLas dataSetLas = (DataSetLas) other;
			// Orders by body name only. Two entries in one map never share a name, because the map
			// key is that name.
			return this.bodyNameLas.compareTo(dataSetLas.bodyNameLas);
		}

		String getBodyNameLas() {
			return this.bodyNameLas;
		}

		void addPoint3d(Point3d point3d) {
			// Without a license only the first 10 points are kept and later ones are ignored
			// silently; hasLicense is read from the outer action at each call.
			if (hasLicense == false && this.arrayListPoint3d.size() >= MAX_LAS_POINT_SIZE_10_WITHOUT_LICENSE) {
				return;
			}
			this.arrayListPoint3d.add(point3d);
		}
		
		/**
		 * LASの読み込みデータを配列に変換する
		 * @return Point3d[] LASの読み込みデータ
		 */
		Point3d[] createPoint3dLas() {
			// Returns null rather than an empty array, so callers check for null. An entry stored
			// in a map always has a point, because it is created together with its first point.
			if (this.arrayListPoint3d.isEmpty()) {
				return null;
			}
			return Point3dUtil.systemArraycopy(this.arrayListPoint3d);
		}
	}
}
