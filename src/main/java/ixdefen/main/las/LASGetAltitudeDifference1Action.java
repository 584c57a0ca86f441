/*
 * Compares surveyed control-point elevations from a SIM file with LAS point-cloud elevations, as
 * an action run from a dialog or from a batch ini file. Each SIM point becomes a DataSetSim, and
 * every point streamed from one LAS file or from all LAS files in a folder is offered to each of
 * them. A DataSetSim keeps a point only if it lies within the horizontal radius, optionally after
 * a bounding-square or Z-limited cylinder pre-test, and groups kept points by LAS file name. The
 * collected data then feeds per-point CSVs, one summary elevation-difference CSV and per-point
 * DXFs, each written only when its output path is set. The fields dataSetSim_private,
 * rect3d_private and bodyNameLas_private carry the run's state to the reader callback, so the
 * dialog must be created by processDialog or processDialogForBatch before process00 runs.
 */
package ixdefen.main.las;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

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
import ixdefen.util.FileFileUtil;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * Passes itself to LASReader as the LASContainer, so LAS points arrive through processLasPoint
 * while a file is being read.
 */
public class LASGetAltitudeDifference1Action extends WelraTroAction
implements LASContainer
{
	private static final long serialVersionUID = 1L;

	public final static String MENU_NAME_0 = "オリジナルデータ均一度検査表";
	public final static String MENU_NAME_1 = "調整点検証精度管理表(標高)";
	public final static String MENU_NAME_2 = "調整点を用いた精度検証";

	/** ライセンスがない場合は10点とする */
	private static final int MAX_LAS_POINT_SIZE_10_WITHOUT_LICENSE = 10;

	/**
	* 小数点以下 3 桁
	*/
	private static final int DECIMAL_PLACE_3 = 3;

	// Parameter

	/** 基準点を中心とする円 */
	private boolean isSearchCircle_private;

	/** 基準点を中心とする円柱 */
	private boolean isSearchCylinder_private;

	/** 基準点を中心とする円柱の高さ */
	private double cylinderHeight_private = 0.0;
	/**
	 * Control points of the run in progress; set at the start of process04, cleared at its end and
	 * again in process01's finally, and walked by processLasPoint for every LAS point.
	 */
	private DataSetSim[] dataSetSim_private;
	/**
	 * Extent of the LAS file being read: recreated for each file, grown in processLasPoint and
	 * nulled between files; processLasPoint skips the growth while it is null.
	 */
	private Rect3d rect3d_private;

	/**
	 * Name without extension of the LAS file being read; DataSetSim uses it as the key that groups
	 * kept points by file.
	 */
	private String bodyNameLas_private;

	/**
	 * Created lazily by processDialog or processDialogForBatch and reused afterwards; every
	 * processing step reads its options, so one of those must run first.
	 */
	private LASGetAltitudeDifference1Dialog lasGetAltitudeDifference1Dialog;

	public LASGetAltitudeDifference1Action(String menuName, boolean hasLicense, AppMediator mediator)
	{
		super(menuName, hasLicense, mediator);
	}

	/**
	* ライセンスが有効であれば hasLicense を立てる
	*/
	private void processCheckLicense()
	{
		// Only ever sets hasLicense to true, never back to false, so a licence once seen stays in
		// effect for this action.
		if (AppOpt.isLicenseOK()){
			hasLicense = true;
		}
	}

	/**
	* 標高較差ダイアログの表示
	*/
	@Override
	public boolean processDialog()
	{
		processCheckLicense();

		if (!this.hasLicense) {
			// Declining the confirmation cancels the action; accepting continues with the per-file
			// cap of 10 points per control point enforced in DataSetLas.addPoint3d.
			if (!appMediator.showConfirmDialog(menuName, "ライセンスが設定されていないので、参照するLASのポイント数を制限します")){
				return false;
			}
		}

		String classNameString = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centers the dialog; later calls only re-initialize it,
		// so it reopens where the user last left it.
		if (lasGetAltitudeDifference1Dialog == null){
			lasGetAltitudeDifference1Dialog = new LASGetAltitudeDifference1Dialog(menuName, classNameString, null, appMediator);
			lasGetAltitudeDifference1Dialog.initialize();
			lasGetAltitudeDifference1Dialog.pack();

			lasGetAltitudeDifference1Dialog.setLocationToCenter(landFrame);
		}
		else{
			// 前の場所に表示する
			lasGetAltitudeDifference1Dialog.initialize();
		}

		lasGetAltitudeDifference1Dialog.setVisible(true);
		// The result tells whether the dialog was closed with OK.
		if (!lasGetAltitudeDifference1Dialog.isOK()){
			return false;
		}
		return true;
	}

	/**
	* バッチの場合、ダイアログを表示しない。バッチ用情報を読み取るという動作も行う。
	*/
	public void processDialogForBatch(File iniFile, Reportable landReport)
	{
		processCheckLicense();

		String classNameString = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();
		if (lasGetAltitudeDifference1Dialog == null){
			// 読み込むファイルをiniファイルにする
			lasGetAltitudeDifference1Dialog = new LASGetAltitudeDifference1Dialog(menuName, classNameString, iniFile, appMediator);
			lasGetAltitudeDifference1Dialog.initialize();
			lasGetAltitudeDifference1Dialog.pack();

			lasGetAltitudeDifference1Dialog.setLocationToCenter(landFrame);
		}
		else{
			// An existing dialog is pointed at the new ini file before re-initializing, so a
			// second batch run reads its own settings.
			lasGetAltitudeDifference1Dialog.updateIni(true, iniFile);
			lasGetAltitudeDifference1Dialog.initialize();
		}
	}

	/**
	* Main動作<br>
	*/
	@Override
	public boolean process00(CheckInfo boundary, CheckInfo pointCheckInfo, Rect3d areaD)
	{
		// Always returns true; problems surface only through landReport entries or warning
		// dialogs.
		process01(boundary, pointCheckInfo, areaD);

		return true;
	}

	//-----------------------------------------------------

	private void process01(CheckInfo boundary, final CheckInfo pointCheckInfo, Rect3d areaD)
	{
		// Without a licence processing still runs; only a warning is reported.
		if (!this.hasLicense){
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}

		isSearchCircle_private = lasGetAltitudeDifference1Dialog.isSearchCircle();
		isSearchCylinder_private = lasGetAltitudeDifference1Dialog.isSearchCylinder();

		// The height is used only when the cylinder test is on. It must be set here, before
		// process02 reaches processOpenSim0, because each DataSetSim constructor reads it to build
		// its Z range.
		cylinderHeight_private = isSearchCylinder_private ? lasGetAltitudeDifference1Dialog.getCylinderHeight() : 0.0;

		landReport.report(Reportable.REPORT, "基準点を中心とする円 = " + isSearchCircle_private);
		landReport.report(Reportable.REPORT, "基準点を中心とする円柱 = " + isSearchCylinder_private);

		if (isSearchCylinder_private){
			landReport.report(Reportable.REPORT, "基準点を中心とする円柱の高さ = " + cylinderHeight_private);
		}

		try {
			process02(boundary, pointCheckInfo, areaD);
		}
		finally {
			// Cleared in finally so no stale control points or file state outlive a run, even one
			// that ends with an exception.
			dataSetSim_private = null;
			rect3d_private = null;
			bodyNameLas_private = null;
		}
	}

	private void process02(CheckInfo boundary, final CheckInfo pointCheckInfo, Rect3d areaD)
	{
		// -----------------------------------------------
		// LAS 入力
		// -----------------------------------------------

		if (lasGetAltitudeDifference1Dialog.isFileOrFolderFile()){
			//ファイル

			File checkFileArray[] = null;
			String saveLas = lasGetAltitudeDifference1Dialog.getOpenLas();
			// With an empty path checkFileArray stays null and process03 still runs: the SIM file
			// is read and outputs are written, but no LAS points are collected.
			if (saveLas != null && saveLas.length() > 0){
				File file = new File(saveLas);
				// A missing path or a non-file stops the run before the SIM file is read.
				if (!file.exists()){
					appMediator.showWarningDialog("ファイル[" + saveLas + "]がありません");
					return;
				}
				if (!file.isFile()){
					appMediator.showWarningDialog("ファイル[" + saveLas + "]はファイルではありません");
					return;
				}
				landReport.report(Reportable.REPORT, "入力LASファイル " + file.getAbsolutePath());

				checkFileArray = new File[1];
				checkFileArray[0] = file;
			}
			process03(checkFileArray, boundary, pointCheckInfo, areaD);
		}
		else{
			//フォルダ
			File checkFileArray[] = null;
			String openLas = lasGetAltitudeDifference1Dialog.getOpenLas();
			if (openLas != null && openLas.length() > 0){
				File saveFolderFile = new File(openLas);

				// A null result from listLasFiles aborts the run; an empty LAS path leaves the
				// array null as in the file branch.
				checkFileArray = LASFileFilter.listLasFiles(saveFolderFile, landReport);
				if (checkFileArray == null){
					return;
				}

				landReport.report(Reportable.REPORT, "入力フォルダ= " + saveFolderFile.getAbsolutePath());
			}

			process03(checkFileArray, boundary, pointCheckInfo, areaD);
		} // フォルダ
	}

	private void process03(File[] lasFile, CheckInfo boundary, final CheckInfo pointCheckInfo, Rect3d areaD)
	{
		// -----------------------------------------------
		// SIM 読み込み
		// -----------------------------------------------

		DataSetSim[] dataSetSim = processOpenSim0(boundary);
		// Null when the SIM path is empty, the file is missing or unreadable, or it holds no
		// points.
		if (dataSetSim == null){
			return;
		}

		Chk.wrt("LASGetAltitudeDifference1Action::process03 dataSetSim.length = " + dataSetSim.length);

		// LAS reading fills every DataSetSim before any output step runs; each output step checks
		// its own path and does nothing when that path is empty.
		process04(lasFile, dataSetSim, boundary, pointCheckInfo, areaD);

		processSaveCsvWhole0(dataSetSim);

		processSaveCsvElev(dataSetSim);

		processSaveDxf0(dataSetSim);
	}

	/**
	* 読み込み部のインターフェースへの応答に注意
	*/
	private void process04(File lasFile[], DataSetSim[] dataSetSim,
	final CheckInfo boundary, final CheckInfo pointCheckInfo, Rect3d areaD)
	{
		// Published to the field because the reader callback processLasPoint has no other way to
		// reach the control points.
		dataSetSim_private = dataSetSim;

		if (lasFile != null){
			measureCountAll = lasFile.length;

			for (int idx = 0; idx < lasFile.length; idx++){
				// For the second of three files measureCountCurrent is 1 while measureString0
				// starts with "2 / 3".
				measureString0 = (idx + 1) + " / " + lasFile.length + " " + lasFile[idx].getAbsolutePath();
				measureCountCurrent = idx;

				// A fresh extent per file, so each file's box in pointCheckInfo covers only its
				// own points.
				rect3d_private = new Rect3d();
				bodyNameLas_private = StringUtil.getBodyName(lasFile[idx].getName());

				LASReader reader = new LASReader();

				LandFrame landFrame = this.appMediator.getLandFrame();
				// Every point of the file reaches processLasPoint on this object during this call.
				reader.readLasFile(lasFile[idx], this, landReport, false, landFrame);

				if (rect3d_private.isValid()){
					// Rect3dが有効でない場合は情報は登録しない

					Polyline3d polyline3dBound = rect3d_private.createPolyline3dBox1();

					Point3d startPoint3d = rect3d_private.createPoint3d();
					Polyline3d startPoly3d = polyline3dBound;
					// The box polyline serves as both the shape and the boundary, numbered idx + 1
					// to match the file's position in the list.
					pointCheckInfo.addInfo(idx + 1, "lasの範囲 " + lasFile[idx].getName(), startPoly3d, startPoint3d, polyline3dBound);
				}
				rect3d_private = null;
				bodyNameLas_private = null;

				appMediator.showReportLastRow();
			}
		} //if (lasFile != null)

		dataSetSim_private = null;
	}

	/**
	* LAS の各点を各調整点に振り分け、読み込み範囲を広げる
	*/
	@Override
	public void processLasPoint(LASHeader header, double x, double y, double z,
	int intensity, byte returnNumber, byte numberOfReturn,
	byte scanDirFlag, byte edgeOfFlightLine, byte classification,
	short pointSourceID,
	int returnCount, double gpsTime,
	int red, int green, int blue, int nir,
	byte[] extraBytes)
	{
		// Every LAS point is offered to every control point, so the work grows with points times
		// control points; each DataSetSim does its own filtering.
		for (int idx = 0; idx < dataSetSim_private.length; idx++){
			dataSetSim_private[idx].processLasPoint(bodyNameLas_private, x, y, z);
		}
		if (rect3d_private != null){
			rect3d_private.expand(x, y, z);
		}
	}
	//-------------------------------------------------------
	// 基準点

	/**
	* SIM ファイルを読み込む
	* @param boundary CheckInfo
	* @return DataSetSim[] 読み込まれない場合は、null を返す<br>
	*/
	private DataSetSim[] processOpenSim0(CheckInfo boundary)
	{
		DataSetSim dataSetSim[] = null;
		String pathSim = lasGetAltitudeDifference1Dialog.getOpenSim();
		// An empty SIM path returns null without a warning, unlike a missing file.
		if (pathSim == null || pathSim.length() == 0){
			return null;
		}

		File simFile = new File(pathSim);
		if (!simFile.exists()){
			landReport.report(Reportable.WARNING, simFile.getAbsolutePath() + "がありません");
			return null;
		}

		SIMData simData = SIMReadUtil.readSimFile(simFile, appMediator.getLandFrame(), landReport);
		if (simData == null){return null;}

		SIMPoint[] simPoint = simData.getSimPointArray();
		if (simPoint == null || simPoint.length == 0){
			landReport.report(Reportable.WARNING, simFile.getAbsolutePath() + " 座標データがありません");
			return null;
		}

		// One DataSetSim per SIM point in file order; each constructor reads the radius from the
		// dialog and the cylinder height from the field.
		dataSetSim = new DataSetSim[simPoint.length];
		for (int idx = 0; idx < simPoint.length; idx++){
			dataSetSim[idx] = new DataSetSim(simPoint[idx]);
		}

		if (boundary != null){
			double radius01 = lasGetAltitudeDifference1Dialog.getRadius01();

			String bodyName = simFile.getName();

			// Numbers the control points 1, 2, 3 … in SIM order for the boundary display.
			consecutiveChecked = 0;
			for (int idx = 0; idx < dataSetSim.length; idx++){

				Point3d startPoint3d = new Point3d(dataSetSim[idx].getCoordX(), dataSetSim[idx].getCoordY(), dataSetSim[idx].getCoordZ());

				// Each control point is shown as a circle of the search radius drawn at its own Z.
				Circle2d circle2d = new Circle2d(dataSetSim[idx].getCoordX(), dataSetSim[idx].getCoordY(), radius01);
				Polyline3d startPoly3d = circle2d.createPolyline3d(dataSetSim[idx].getCoordZ());

				String startInfoString = "点番号=" + dataSetSim[idx].getPointNumber();
				startInfoString += "　点名=[" + dataSetSim[idx].getPointName() + "]";

				consecutiveChecked++;
				boundary.addInfo(consecutiveChecked, startInfoString, startPoly3d, startPoint3d, startPoly3d);
			}
		}

		// Reports the number of control points read, with thousands separators.
		landReport.reportOpen(simFile, "ポイント数=" + Fmt.insertComma(dataSetSim.length));

		return dataSetSim;
	}

	private void processSaveCsvWhole0(DataSetSim[] dataSetSim)
	{
		String folderPathCsv = lasGetAltitudeDifference1Dialog.getSaveCsvWhole();
		// One CSV is written per control point into this folder, named after the point name; two
		// points with the same name write the same file and the later one replaces the earlier.
		if (folderPathCsv == null || folderPathCsv.length() == 0){
			return;}

		File folderFileCsv = new File(folderPathCsv);

		for (int idx = 0; idx < dataSetSim.length; idx++){
			String bodyName = dataSetSim[idx].getPointName();

			File saveFile = new File(folderFileCsv, bodyName + ".csv");

			processSaveCsvWhole1(dataSetSim[idx], ",", saveFile);
		} // for(idx
	}

	//========================================

	private void processSaveCsvWhole1(DataSetSim dataSetSim, String delimi, File saveFile)
	{
		// A control point with no collected LAS points gets no CSV file at all.
		DataSetLas[] dataSetLas = dataSetSim.getDataSetLas();
		if (dataSetLas == null){
			Chk.wrt("LASGetAltitudeDifference1Action::processSaveCsvWhole1 dataSetLas is null");
			return;
		}

		FileOutputStream fileOutputStream = null;
		int saveCount = 0;

		try {
			fileOutputStream = new FileOutputStream(saveFile);

			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);

			PrintStream printStream = new PrintStream(bufferedOutputStream);

			printStream.println("点名" + delimi + dataSetSim.getPointName());
			printStream.println("実測値 H=" + delimi + dataSetSim.getStringZ());
			printStream.println("No." + delimi + "測量X" + delimi + "測量Y" + delimi + "Z" + delimi + "ΔZ較差(H-Z)" + delimi + "las");

			// The reference is the SIM Z captured when the DataSetSim was built.
			double referZ = dataSetSim.getReferZ();

			double average = 0.0;
			double squareSum = 0.0;
			double minimuVal = Double.POSITIVE_INFINITY;
			double maximuVal = Double.NEGATIVE_INFINITY;

			// Groups come sorted by LAS file name, and row numbers run on across groups starting
			// at 1.
			for (int idx = 0; idx < dataSetLas.length; idx++){
				Point3d[] point3dLas = dataSetLas[idx].createPoint3dLas();
				if (point3dLas == null){
					continue;
				}

				for (int idx1 = 0; idx1 < point3dLas.length; idx1++){
					// ΔZ = H − Z is positive when the LAS point lies below the control point; H =
					// 12.345 and Z = 12.300 give 0.045.
					double deltaZ = referZ - point3dLas[idx1].z;

					String outputLine;
					outputLine = "" + (saveCount + 1);
					// The point's y is written under the 測量X header and x under 測量Y.
					outputLine += delimi + Fmt.fmt(point3dLas[idx1].y, DECIMAL_PLACE_3);
					outputLine += delimi + Fmt.fmt(point3dLas[idx1].x, DECIMAL_PLACE_3);
					outputLine += delimi + Fmt.fmt(point3dLas[idx1].z, DECIMAL_PLACE_3);
					outputLine += delimi + Fmt.fmt(deltaZ, DECIMAL_PLACE_3);
					outputLine += delimi + dataSetLas[idx].getBodyNameLas();

					printStream.println(outputLine);

					saveCount++;

					double z = point3dLas[idx1].z;
					average += deltaZ;
					squareSum += deltaZ * deltaZ;

					if (deltaZ < minimuVal){
						minimuVal = deltaZ;
					}
					if (deltaZ > maximuVal){
						maximuVal = deltaZ;
					}
				} // for(idx1
			} // for(idx
			printStream.println("点数" + delimi + saveCount);

			if (saveCount > 0){
				printStream.println("平均値(ΔZの平均値)" + delimi + Fmt.fmt(average / saveCount, DECIMAL_PLACE_3));
				printStream.println("最小値" + delimi + Fmt.fmt(minimuVal));
				printStream.println("最大値" + delimi + Fmt.fmt(maximuVal));

				// The RMS is taken about zero, not about the mean: ΔZ values 0.03 and −0.01 give
				// sqrt((0.0009 + 0.0001) / 2) ≈ 0.022, while the average is 0.010.
				double rms = Math.sqrt(squareSum / saveCount);
				printStream.println("RMS誤差" + delimi + Fmt.fmt(rms, DECIMAL_PLACE_3));

				Chk.wrt("LASGetAltitudeDifference1Action::processSaveCsv11 rms = " + rms);
			}

			// Closing flushes the buffered output; the save is reported only after that.
			printStream.close();

			landReport.reportSave(saveFile, "点数=" + Fmt.insertComma(saveCount));
		}
		catch (FileNotFoundException ex) {
			landReport.report(Reportable.WARNING, saveFile.getAbsolutePath() + "を保存のため開くことができません");
		}
		catch (IOException ex) {
			landReport.report(Reportable.WARNING, saveFile.getAbsolutePath() + "保存でエラーが発生しました");
		}
	}

	//========================================

	private void processSaveCsvElev(DataSetSim[] dataSetSim)
	{
		// A single CSV with one row per control point and a summary of their differences.
		String saveFileCsv = lasGetAltitudeDifference1Dialog.getSaveCsvElev();
		if (saveFileCsv == null || saveFileCsv.length() == 0){
			return;}

		// ".csv" is appended when isSameExtension says the path does not already carry that
		// extension.
		if (!StringUtil.isSameExtension(saveFileCsv, "csv")){
			saveFileCsv += ".csv";
		}

		File saveFileCsv1 = new File(saveFileCsv);
		FileOutputStream fileOutputStream = null;

		boolean isSave = false;
		int saveCount = 0;

		try {
			fileOutputStream = new FileOutputStream(saveFileCsv1);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			PrintStream printStream = new PrintStream(bufferedOutputStream);

			printStream.println("番号,点名,調整点の標高,オリジナルデータの平均標高,較差");

			// Sized for every control point, filled only for points with LAS data and trimmed to
			// validCount afterwards, so the statistics ignore points without data.
			double houteiValue[] = new double[dataSetSim.length];
			int validCount = 0;

			for (int idx = 0; idx < dataSetSim.length; idx++){
				double zSim = dataSetSim[idx].getCoordZ();
				// The LAS average is rounded to three decimals before differencing: an average of
				// 10.12345 becomes 10.123, and with a SIM Z of 10.100 the difference is 0.023. The
				// sign here is LAS minus SIM, the opposite of the H − Z used in the per-point
				// CSVs.
				double zLas = Geom1d.roundDecimal(dataSetSim[idx].getLasAverageZ(), DECIMAL_PLACE_3); //小数点以下3桁
				// 円内に LAS 点がない調整点は較差と統計から除く
				boolean hasLas = dataSetSim[idx].getDataSetLas() != null;

				// 較差を得る
				if (hasLas){
					houteiValue[validCount++] = zLas - zSim;
				}

				String outputLine;

				// Row numbers count every control point, including those without LAS data, so they
				// follow SIM order.
				outputLine = "" + (saveCount + 1);

				outputLine += ",";
				outputLine += dataSetSim[idx].getPointName();

				outputLine += ",";
				outputLine += dataSetSim[idx].getStringZ();

				outputLine += ",";
				// Points without LAS data keep their row, with the average and difference cells
				// left blank.
				outputLine += hasLas ? Fmt.fmt(zLas, DECIMAL_PLACE_3) : "";

				outputLine += ",";
				// validCount − 1 is the slot filled just above for this same point.
				outputLine += hasLas ? Fmt.fmt(houteiValue[validCount - 1], DECIMAL_PLACE_3) : "";

				printStream.println(outputLine);
				saveCount++;
			} // for(idx

			houteiValue = Arrays.copyOf(houteiValue, validCount);

			// The summary block is written only when at least one control point has LAS data.
			if (houteiValue.length > 0){
				double average = 0.0;
				double maximuVal = Double.NEGATIVE_INFINITY;
				double minimumVal = Double.POSITIVE_INFINITY;

				// 平均値・最大値・最小値
				for (int idx = 0; idx < houteiValue.length; idx++){
					average += houteiValue[idx];

					if (houteiValue[idx] > maximuVal){
						maximuVal = houteiValue[idx];
					}
					if (houteiValue[idx] < minimumVal){
						minimumVal = houteiValue[idx];
					}
				}

				// The summary is written only when at least one control point has LAS points, so
				// the divisor is at least 1.
				average /= houteiValue.length;

				double unbiasStandardDiv = Geom1d.getStandardDeviation0(houteiValue);
				double standardDiv = 0.0;
				// getStandardDeviation1 is called only with two or more values; with a single
				// value its cell is left blank.
				if (houteiValue.length >= 2){
					standardDiv = Geom1d.getStandardDeviation1(houteiValue);
				}

				printStream.println();

				String outputLine;

				outputLine = "データ数";
				outputLine += "," + "平均値";
				outputLine += "," + "最大値";
				outputLine += "," + "最小値";
				outputLine += "," + "最大値-最小値";
				outputLine += "," + "不偏標準偏差"; //n-1
				outputLine += "," + "標準偏差"; //n
				printStream.println(outputLine);

				outputLine = "" + houteiValue.length;
				outputLine += "," + Fmt.fmt(average, DECIMAL_PLACE_3);
				// Maximum, minimum and range are written with full double precision, unlike the
				// three-decimal average.
				outputLine += "," + maximuVal;
				outputLine += "," + minimumVal;
				outputLine += "," + (maximuVal - minimumVal);
				outputLine += "," + (houteiValue.length >= 2 ? Fmt.fmt(standardDiv, DECIMAL_PLACE_3) : "");
				outputLine += "," + Fmt.fmt(unbiasStandardDiv, DECIMAL_PLACE_3);

				printStream.println(outputLine);
			}

			printStream.close();

			landReport.reportSave(saveFileCsv1, "点数=" + Fmt.insertComma(saveCount));

			isSave = true;

		}
		catch (FileNotFoundException ex) {
			landReport.report(Reportable.WARNING, saveFileCsv1.getAbsolutePath() + "を保存のため開くことができません");
		}
		catch (IOException ex) {
			landReport.report(Reportable.WARNING, saveFileCsv1.getAbsolutePath() + "保存でエラーが発生しました");
		}

		// Excel is opened only after the file was written and closed without an exception.
		if (isSave){
			if (lasGetAltitudeDifference1Dialog.isOpenCsvByExcel()){
				FileFileUtil.openCsvByExel(saveFileCsv1);
			}
		}
	}

	//========================================

	private void processSaveDxf0(DataSetSim[] dataSetSim)
	{
		// One DXF per control point is written into this folder, named after the point name, the
		// same way as the per-point CSVs.
		String folderPathDxf = lasGetAltitudeDifference1Dialog.getSaveDxf0();
		if (folderPathDxf == null || folderPathDxf.length() == 0){
			return;}

		File folderFileDxf = new File(folderPathDxf);

		for (int idx = 0; idx < dataSetSim.length; idx++){
			String bodyName = dataSetSim[idx].getPointName();

			File saveFile = new File(folderFileDxf, bodyName + ".dxf");

			processSaveDxf1(dataSetSim[idx], saveFile);
		} // for(idx
	}

	private void processSaveDxf1(DataSetSim dataSetSim, File saveFile)
	{
		Rect3d dataRect = new Rect3d();
		// The entity extent is refreshed by updateDataRect only after all entities have been
		// added.
		DXFData dxfData = new DXFData(dataRect, saveFile.getName(), saveFile.getAbsolutePath());

		int pointCount = 0;

		// ポイントの使用

		if (lasGetAltitudeDifference1Dialog.isDxfEntityPoint()){
			String bodyNameSim = dataSetSim.getPointName();

			DataSetLas dataSetLas[] = dataSetSim.getDataSetLas();
			if (dataSetLas != null){

				for (int idx1 = 0; idx1 < dataSetLas.length; idx1++){

					// The layer joins the control point name and the LAS file name, passed through
					// replaceToUnderScore, so each file's points land on their own layer.
					String layer = bodyNameSim + "_" + dataSetLas[idx1].bodyNameLas;
					layer = DXFLayerUtil.replaceToUnderScore(layer);

					Point3d point3dLas[] = dataSetLas[idx1].createPoint3dLas();
					if (point3dLas != null){

						for (int idx2 = 0; idx2 < point3dLas.length; idx2++){

							dxfData.addPoint(point3dLas[idx2], layer);

							pointCount++;
						}
					}
				} // for(idx1
			}
		}

		// 調整点を中心とする円

		if (lasGetAltitudeDifference1Dialog.isDxfEntityCircle()){
			double radius01 = lasGetAltitudeDifference1Dialog.getRadius01();
			String bodyNameSim = dataSetSim.getPointName();
			// The circle shows the search radius around the control point at its Z, on a layer
			// named after the point.
			dxfData.addCircle(dataSetSim.getCoordX(), dataSetSim.getCoordY(), dataSetSim.getCoordZ(), radius01, DXFLayerUtil.replaceToUnderScore(bodyNameSim), 256, null);
		} //if(lasGetAltitudeDifference1Dialog.isDxfEntityCircle()){

		// TEXTの使用

		if (lasGetAltitudeDifference1Dialog.isDxfEntityText()){
			double textHeight = lasGetAltitudeDifference1Dialog.getDxfTextHeight();

			String bodyNameSim = dataSetSim.getPointName();

			double coordX = dataSetSim.getCoordX();
			double coordY = dataSetSim.getCoordY();
			double coordZ = dataSetSim.getCoordZ();

			String layer = DXFLayerUtil.replaceToUnderScore(bodyNameSim);

			// The label shows the name after replaceToUnderScore, the same string as its layer.
			String textString = layer;
			String textStyle = "STANDARD";

			dxfData.addText(textString, textStyle,
				coordX, coordY, coordZ, textHeight, textHeight, 0.0, false,
				layer,
				256);
		} //if(lasGetAltitudeDifference1Dialog.isDxfEntityText()){

		// DXFData 登録

		if (dxfData.hasEntity()){

			dxfData.updateDataRect();

			if (dxfData.writeToFile(saveFile.getAbsolutePath(), null, false, landReport)){
				// The reported count covers LAS points only, not the circle or the text.
				landReport.reportSave(saveFile, "ポイント数=" + Fmt.insertComma(pointCount));
			}
		}
	}

	//========================================
	// DataSetSim

	private class DataSetSim
	{
		/**
		 * Source SIM point; the coordinate getters read through it, while the refer fields hold
		 * copies taken at construction.
		 */
		private SIMPoint simPoint;

		private String stringX;
		private String stringY;
		private String stringZ;

		/**
		 * Horizontal search radius read from the dialog at construction; radius2 is its square, so
		 * the circle test needs no square root.
		 */
		double radius1;
		double radius2;

		double referX;
		double referY;
		double referZ;

		/**
		 * Axis-aligned pre-tests: the square is used when the circle option is on and the box when
		 * the cylinder option is on.
		 */
		private Rect2d rect2dSquare;
		private Rect3d rect3dCube;

		//------------------------------

		private HashMap hashMap = new HashMap();

		//===================

		DataSetSim(SIMPoint simPoint)
		{
			this.simPoint = simPoint;

			stringX = simPoint.getStrX();
			stringY = simPoint.getStrY();
			stringZ = simPoint.getStrZ();

			referX = simPoint.getCoordX();
			referY = simPoint.getCoordY();
			referZ = simPoint.getCoordZ();

			// 円の外接四角形と円柱の外接直方体

			radius1 = lasGetAltitudeDifference1Dialog.getRadius01();
			// With a radius of 0.5, radius2 is 0.25.
			radius2 = radius1 * radius1;

			rect2dSquare = new Rect2d(referX - radius1, referY - radius1, referX + radius1, referY + radius1);
			// The box is centered on the control point's Z: a Z of 50 and a height of 2 give 49 to
			// 51.
			rect3dCube = new Rect3d(referX - radius1, referY - radius1, referZ - cylinderHeight_private / 2.0,
				referX + radius1, referY + radius1, referZ + cylinderHeight_private / 2.0);
		}

		public final int getPointNumber(){
			return simPoint.getPointNumber();
		}

		/**
		* 点名<br>
		* 点名がない場合は、点番号を返す
		*/
		String getPointName(){
			// An empty or null name falls back to the point number, so point 7 without a name is
			// called "7".
			String name = simPoint.getPointName();
			if (name == null || name.length() <= 0){
				return Integer.toString(simPoint.getPointNumber());
			}
			return name;
		}

		/** 実測値の X */
		double getCoordX(){
			return simPoint.getCoordX();
		}

		/** 実測値の Y */
		double getCoordY(){
			return simPoint.getCoordY();
		}

		/** 実測値の Z */
		double getCoordZ(){
			return simPoint.getCoordZ();
		}

		/** 実測値の Z 文字列 */
		String getStringZ(){
			return stringZ;
		}

		/** 誤差を求めるときの基準 Z */
		double getReferZ(){
			return referZ;
		}

		/**
		* Las
		*/
		void processLasPoint(String bodyNameLas, double x, double y, double z)
		{
			// With both options off, only the exact circle test below applies and Z is ignored
			// entirely.
			if (isSearchCircle_private){
				if (rect2dSquare == null){
					return;}
				if (!rect2dSquare.isInsideOn(x, y)){
					return;
				}
			}

			if (isSearchCylinder_private){
				if (rect3dCube == null){
					return;}
				if (!rect3dCube.isInsideOn(x, y, z)){
					return;
				}
			}

			double dx = x - referX;
			double dy = y - referY;

			// Points on the circle are kept: with radius2 0.25, an offset of (0.3, 0.4) gives
			// 0.25, which is not greater, so the point stays.
			if (dx * dx + dy * dy > radius2){
				return;
			}

			//-----------------------

			DataSetLas dataSetLas = (DataSetLas) hashMap.get(bodyNameLas);
			if (dataSetLas == null){
				dataSetLas = new DataSetLas(bodyNameLas);
				hashMap.put(bodyNameLas, dataSetLas);
			}

			dataSetLas.addPoint3d(new Point3d(x, y, z));
		}

		/** dataSetLas */
		DataSetLas[] getDataSetLas(){
			// Null when no point passed the tests; callers treat null as "no LAS data".
			if (hashMap.isEmpty()){
				return null;}

			Object[] values = hashMap.values().toArray();
			DataSetLas dataSetLas[] = new DataSetLas[values.length];
			System.arraycopy(values, 0, dataSetLas, 0, values.length);

			// Sorted by LAS file name through DataSetLas.compareTo; the names are unique because
			// they are the map keys.
			Arrays.sort(dataSetLas);

			return dataSetLas;
		}

		/** 円とか円柱の中には、複数Lasがある。その平均を得る */
		double getLasAverageZ()
		{
			DataSetLas dataSetLas[] = getDataSetLas();
			if (dataSetLas == null || dataSetLas.length == 0){
				// -999 is returned when no LAS point was collected. processSaveCsvElev leaves such
				// points out of the difference and the summary.
				return -999;}

			// The mean pools the points of all files, so files with more points weigh more: z
			// values 10 and 12 from one file and 16 from another give 38 / 3 ≈ 12.667.
			double zSum = 0;
			double count = 0;

			for (int idx = 0; idx < dataSetLas.length; idx++){
				Point3d point3dLas[] = dataSetLas[idx].createPoint3dLas();
				if (point3dLas == null){continue;}

				for (int idx1 = 0; idx1 < point3dLas.length; idx1++){
					zSum += point3dLas[idx1].z;
					count++;
				}
			}

			return (count == 0 ? -999 : zSum / count);
		}
	} //DataSetSim

	//========================================
	// DataSetLas

	private class DataSetLas implements Comparable
	{
		private final String bodyNameLas;
		private ArrayList arrayListPoint3d = new ArrayList(100);

		//--------------------------------

		DataSetLas(String bodyNameLas)
		{
			this.bodyNameLas = bodyNameLas;
		}

		@Override
		public int compareTo(Object object)
		{
			// Orders groups by file name only; used by the sort in getDataSetLas.
			DataSetLas dataSetLas1 = (DataSetLas) object;
			return this.bodyNameLas.compareTo(dataSetLas1.bodyNameLas);
		}

		String getBodyNameLas(){
			return bodyNameLas;
		}

		//------------------------------------------

		void addPoint3d(Point3d point3d)
		{
			// Without a licence each group keeps only the first 10 points in arrival order and
			// drops later ones without notice; hasLicense is the outer action's flag, read at each
			// call.
			if (!hasLicense){
				if (arrayListPoint3d.size() >= MAX_LAS_POINT_SIZE_10_WITHOUT_LICENSE){
					return;
				}
			}
			arrayListPoint3d.add(point3d);
		}

		Point3d[] createPoint3dLas()
		{
			// Null for an empty list; callers skip such groups.
			if (arrayListPoint3d.isEmpty()){
				return null;}

			return Point3dUtil.systemArraycopy(arrayListPoint3d);
		}
	} //DataSetLas
}
