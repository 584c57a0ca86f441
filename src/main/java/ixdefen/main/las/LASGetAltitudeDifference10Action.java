/*
 * Reads reference points from a SIM file, streams every point of one LAS file or of all LAS files
 * in a folder through the LASContainer callback, and for each reference point collects the LAS
 * points within a horizontal radius, grouped by LAS file body name. It then writes one CSV per
 * reference point with height differences and summary statistics, and one DXF with points, a
 * circle and a label. processDialog or processDialogForBatch must run first because every later
 * step reads settings from the dialog they create. The run then goes process00, process01,
 * process02, process03, process04, and finally the CSV and DXF writers. While LAS files are read,
 * dataSetSims, lasRect3d and bodyNameLas hold the per-run state that processLasPoint needs.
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
 * Implements LASContainer so that LASReader can hand each point to processLasPoint while a file is
 * read.
 */
public class LASGetAltitudeDifference10Action extends WelraTroAction implements LASContainer {
	public LASGetAltitudeDifference10Action(String language, boolean isJapanese, AppMediator appMediator) {
		super(language, isJapanese, appMediator);
	}

	private static final long serialVersionUID = 1L;

	/**
	 * メニュー「様式9 オリジナルデータ均一度検査表」
	 */
	public static final String MENU_NAME_1 = "様式9 オリジナルデータ均一度検査表";

	// LASの点数をライセンス認証無しで最大何点までにするか
	private static final int MAX_LAS_POINT_SIZE_10_WITHOUT_LICENSE = 10;
	/**
	 * Number of decimals used for coordinates, differences, average and deviation in the CSV;
	 * maximum and minimum are formatted with the Fmt default instead.
	 */
	private static final int DECIMAL_PLACE_3 = 3;

	/**
	 * Copied from the dialog in process01 and read by DataSetSim.processLasPoint on every point,
	 * so both flags must be set before any LAS file is read.
	 */
	private boolean isSearchCircle;
	private boolean isSearchCylinder;
	/**
	 * Stays 0 when cylinder search is off. DataSetSim reads it in its constructor to size its box,
	 * so process01 must set it before processOpenSim0 builds the data sets.
	 */
	private double cylinderHeight = 0;
	/**
	 * Non-null only while process04 reads LAS files; processLasPoint dereferences it without a
	 * check.
	 */
	private DataSetSim[] dataSetSims;
	/**
	 * Extent of the LAS file currently being read; rebuilt for each file and null outside reading.
	 */
	private Rect3d lasRect3d;
	// 読み込み中のLASファイルのbody名
	private String bodyNameLas;
	/**
	 * Created on first use and then reused; the process methods dereference it, so a dialog method
	 * must have run before process00.
	 */
	private LASGetAltitudeDifference10Dialog lasGetAltitudeDifference10Dialog;

	/**
	 * Only ever switches hasLicense on; a failed check leaves the current value as it is.
	 */
	private void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/**
	 * 
	 * @return boolean
	 */
	@Override
	public boolean processDialog() {
		processCheckLicense();
		// Without a license the user may cancel here; going on accepts the cap of 10 points that
		// DataSetLas.addPoint3d applies.
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(menuName, "ライセンスが設定されていないので、参照するLASのポイント数を制限します")) {
				return false;
			}
		}

		String className = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centers the dialog; later calls only re-initialize the
		// existing one.
		if (lasGetAltitudeDifference10Dialog == null) {
			lasGetAltitudeDifference10Dialog = new LASGetAltitudeDifference10Dialog(menuName, className, null, appMediator);
			lasGetAltitudeDifference10Dialog.initialize();
			lasGetAltitudeDifference10Dialog.pack();
			lasGetAltitudeDifference10Dialog.setLocationToCenter(landFrame);
		} else {
			lasGetAltitudeDifference10Dialog.initialize();
		}
		lasGetAltitudeDifference10Dialog.setVisible(true);
		// Cancelling the dialog returns false so the caller does not run the processing.
		if (!lasGetAltitudeDifference10Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * バッチ処理用 ダイアログは表示せず、設定ファイルの場所だけ更新する
	 * 
	 * @param iniFileParent
	 * @param pmReport
	 */
	public void processDialogForBatch(File iniFileParent, Reportable pmReport) {
		// Batch path: no confirmation is shown when unlicensed, and the dialog is prepared but
		// never made visible.
		processCheckLicense();
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (lasGetAltitudeDifference10Dialog == null) {
			lasGetAltitudeDifference10Dialog = new LASGetAltitudeDifference10Dialog(menuName, className, iniFileParent, appMediator);
			lasGetAltitudeDifference10Dialog.initialize();
			lasGetAltitudeDifference10Dialog.pack();
			lasGetAltitudeDifference10Dialog.setLocationToCenter(landFrame);
		} else {
			// Points the existing dialog at iniFileParent before re-initializing, so its settings
			// reload from the batch location.
			lasGetAltitudeDifference10Dialog.updateIni(true, iniFileParent);
			lasGetAltitudeDifference10Dialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo consecutiveCheckedCurrent, CheckInfo checkInfo, Rect3d rectBox3d) {
		// Always reports success; problems surface only as report lines or warning dialogs.
		process01(consecutiveCheckedCurrent, checkInfo, rectBox3d);
		return true;
	}

	private void process01(CheckInfo consecutiveCheckedCurrent, CheckInfo checkInfo, Rect3d rectBox3d) {
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, this.menuName + " - ライセンスが設定されていません");
		}

		isSearchCircle = lasGetAltitudeDifference10Dialog.isSearchCircle();
		isSearchCylinder = lasGetAltitudeDifference10Dialog.isSearchCylinder();
		// The height is taken only when cylinder search is on, so a stale dialog value cannot size
		// the box.
		cylinderHeight = isSearchCylinder ? lasGetAltitudeDifference10Dialog.getCylinderHeight() : 0;
		landReport.report(Reportable.REPORT, "基準点を中心とする円 = " + isSearchCircle);
		landReport.report(Reportable.REPORT, "基準点を中心とする円柱 = " + isSearchCylinder);
		if (isSearchCylinder) {
			landReport.report(Reportable.REPORT, "基準点を中心とする円柱の高さ = " + cylinderHeight);
		}

		// The finally block clears the per-run fields even when processing throws, so a later run
		// starts from null state.
		try {
			process02(consecutiveCheckedCurrent, checkInfo, rectBox3d);
		} finally {
			dataSetSims = null;

			lasRect3d = null;
			bodyNameLas = null;

		}
	}

	/**
	 * @param consecutiveCheckedCurrent
	 * @param checkInfo
	 * @param rectBox3d
	 */
	private void process02(CheckInfo consecutiveCheckedCurrent, CheckInfo checkInfo, Rect3d rectBox3d) {
		// Chooses between single-file mode and folder mode; both paths share process03.
		if (lasGetAltitudeDifference10Dialog.isFileOrFolderFile()) {
			File[] lasFiles0 = null;
			String differentLas = lasGetAltitudeDifference10Dialog.getOpenLas();
			// An empty path leaves lasFiles0 null. process03 still opens the SIM and saves, but no
			// LAS points are collected, so CSVs are skipped and DXFs hold only circles and text.
			if (differentLas != null && differentLas.length() > 0) {
				File inputLasFile = new File(differentLas);
				if (!inputLasFile.exists()) {
					appMediator.showWarningDialog("ファイル[" + differentLas + "]がありません");
					return;
				}
				if (!inputLasFile.isFile()) {
					appMediator.showWarningDialog("ファイル[" + differentLas + "]はファイルではありません");
					return;
				}
				landReport.report(Reportable.REPORT, "入力LASファイル " + inputLasFile.getAbsolutePath());
				lasFiles0 = new File[1];
				lasFiles0[0] = inputLasFile;
			}
			process03(lasFiles0, consecutiveCheckedCurrent, checkInfo, rectBox3d);
		} else {
			File[] lasFiles0 = null;
			String differentLasFolder = lasGetAltitudeDifference10Dialog.getOpenLas();
			if (differentLasFolder != null && differentLasFolder.length() > 0) {
				File lasFolder = new File(differentLasFolder);
				// A null list ends the run before the SIM file is opened.
				lasFiles0 = LASFileFilter.listLasFiles(lasFolder, landReport);
				if (lasFiles0 == null) {
					return;
				}
				landReport.report(Reportable.REPORT, "入力フォルダ= " + lasFolder.getAbsolutePath());
			}
			process03(lasFiles0, consecutiveCheckedCurrent, checkInfo, rectBox3d);
		}
	}

	private void process03(File[] lasFiles0, CheckInfo consecutiveCheckedCurrent, CheckInfo checkInfo, Rect3d rectBox3d) {
		// A null result means the SIM input was missing or empty, and the run stops before any
		// output is written.
		DataSetSim[] dataSetSim = processOpenSim0(consecutiveCheckedCurrent);
		if (dataSetSim == null) {
			return;
		}
		Chk.wrt("LASGetAltitudeDifference10Action::process03 dataSetSim.length = " + dataSetSim.length);

		// LAS reading must finish before saving, because both writers read the points gathered in
		// each DataSetSim.
		process04(lasFiles0, dataSetSim, consecutiveCheckedCurrent, checkInfo, rectBox3d);
		processSaveCsvWhole0(dataSetSim);
		processSaveDxf0(dataSetSim);
	}

	/**
	 * @param lasFiles0
	 * @param dataSetSim
	 * @param consecutiveCheckedCurrent
	 * @param checkInfo
	 * @param rectBox3d
	 */
	private void process04(File[] lasFiles0, DataSetSim[] dataSetSim, CheckInfo consecutiveCheckedCurrent, CheckInfo checkInfo,
			Rect3d rectBox3d) {
		this.dataSetSims = dataSetSim;
		if (lasFiles0 != null) {
			// メッセージ2行目
			measureCountAll = lasFiles0.length;
			for (int i = 0; i < lasFiles0.length; i++) {
				measureString0 = (i + 1) + " / " + lasFiles0.length + " " + lasFiles0[i].getAbsolutePath();
				measureCountCurrent = i;
				// LASファイル毎に範囲をリセットする
				lasRect3d = new Rect3d();
				bodyNameLas = StringUtil.getBodyName(lasFiles0[i].getName());
				LASReader reader = new LASReader();
				LandFrame landFrame = appMediator.getLandFrame();
				// The reader calls processLasPoint with this object as container; the extent is
				// inspected once readLasFile returns.
				reader.readLasFile(lasFiles0[i], this, landReport, false, landFrame);
				if (lasRect3d.isValid()) {
					Polyline3d las = lasRect3d.createPolyline3dBox1();
					Point3d xyPoint = lasRect3d.createPoint3d();
					// Entries are numbered from 1 in file order.
					checkInfo.addInfo(i + 1, "lasの範囲 " + lasFiles0[i].getName(), las, xyPoint, las);
				}
				lasRect3d = null;
				bodyNameLas = null;
				appMediator.showReportLastRow();
			}
		}
		this.dataSetSims = null;
	}

	/**
	 * LASReaderから点毎に呼ばれる
	 */
	@Override
	public void processLasPoint(LASHeader header, double x, double y, double z, int intensity, byte returnNumber, byte numberOfReturns,
			byte lasClassification, byte scanAngleRank, byte userData, short lasFilePoinSourceId, int red, double gpsTime, int g, int b, int nir,
			int rrr, byte[] extraBytes) {
		// Every reference point tests every LAS point, so the work grows with point count times
		// reference count.
		for (int i = 0; i < dataSetSims.length; i++) {
			dataSetSims[i].processLasPoint(bodyNameLas, x, y, z);
		}
		// Null-checked so that callbacks outside process04 do not expand a stale extent.
		if (lasRect3d != null) {
			lasRect3d.expand(x, y, z);
		}
	}

	/**
	 * SIMファイルを読み込み、基準点毎のデータセットを作る
	 * 
	 * @param checkInfo
	 * @return DataSetSim[]
	 */
	private DataSetSim[] processOpenSim0(CheckInfo checkInfo) {
		// Each null return covers a different missing input: no path, no file, an unreadable file,
		// or no coordinates.
		String simFile00 = lasGetAltitudeDifference10Dialog.getOpenSim();
		if (simFile00 == null || simFile00.length() == 0) {
			return null;
		}
		File simFile = new File(simFile00);
		if (!simFile.exists()) {
			landReport.report(Reportable.WARNING, simFile.getAbsolutePath() + "がありません");
			return null;
		}
		SIMData simData = SIMReadUtil.readSimFile(simFile, appMediator.getLandFrame(), landReport);
		if (simData == null) {
			return null;
		}
		SIMPoint[] simPoints = simData.getSimPointArray();
		if (simPoints == null || simPoints.length == 0) {
			landReport.report(Reportable.WARNING, simFile.getAbsolutePath() + " 座標データがありません");
			return null;
		}

		DataSetSim[] dataSetSim = new DataSetSim[simPoints.length];
		for (int i = 0; i < simPoints.length; i++) {
			// One data set per SIM point in file order; each constructor reads the radius and
			// cylinderHeight at this moment.
			dataSetSim[i] = new DataSetSim(simPoints[i]);
		}

		if (checkInfo != null) {
			double radius = lasGetAltitudeDifference10Dialog.getRadius01();
			String description = simFile.getName();
			// Restarting at 0 numbers the circle entries 1 to n for this SIM file.
			consecutiveChecked = 0;
			for (int i = 0; i < dataSetSim.length; i++) {
				Point3d xyPoint = new Point3d(dataSetSim[i].getCoordX(), dataSetSim[i].getCoordY(), dataSetSim[i].getCoordZ());
				// Builds the search circle at the reference height so it can be shown as a check
				// shape.
				Polyline3d circlePolygon = new Circle2d(dataSetSim[i].getCoordX(), dataSetSim[i].getCoordY(), radius)
						.createPolyline3d(dataSetSim[i].getCoordZ());
				String tagName1 = "点番号=" + dataSetSim[i].getPointNumber();
				String tagName = tagName1 + "　点名=[" + dataSetSim[i].getPointName() + "]";
				consecutiveChecked++;
				checkInfo.addInfo(consecutiveChecked, tagName, circlePolygon, xyPoint, circlePolygon);

			}
		}
		landReport.reportOpen(simFile, "ポイント数=" + Fmt.insertComma(dataSetSim.length));
		return dataSetSim;
	}

	/**
	 * @param dataSetSim
	 */
	private void processSaveCsvWhole0(DataSetSim[] dataSetSim) {
		// An empty output folder setting turns CSV output off entirely.
		String dirOutputSave = lasGetAltitudeDifference10Dialog.getSaveCsvWhole();
		if (dirOutputSave == null || dirOutputSave.length() == 0) {
			return;
		}
		File dirOutput = new File(dirOutputSave);
		for (int i = 0; i < dataSetSim.length; i++) {
			String pointName = dataSetSim[i].getPointName();
			// Files are named after the point name, so two reference points with the same name
			// write to the same file and the later one remains.
			File saveCsvWhole = new File(dirOutput, pointName + ".csv");
			processSaveCsvWhole1(dataSetSim[i], ",", saveCsvWhole);
		}
	}

	/**
	 * @param item
	 * @param comma
	 * @param processFile
	 */
	private void processSaveCsvWhole1(DataSetSim item, String comma, File processFile) {
		DataSetLas[] dataSetLas = item.getDataSetLas();
		// A reference point with no LAS points within the radius gets no CSV file.
		if (dataSetLas == null) {
			Chk.wrt("LASGetAltitudeDifference10Action::processSaveCsvWhole1 dataSetLas is null");
			return;
		}
		boolean isSave = false;
		try {
			FileOutputStream fi = new FileOutputStream(processFile);
			BufferedOutputStream bfile = new BufferedOutputStream(fi);
			PrintStream p = new PrintStream(bfile);
			int countLasPoint = 0;

			// Header rows hold the point name and the surveyed height as originally written in the
			// SIM file.
			p.println("点名," + item.getPointName());
			p.println("実測値 H=," + item.getStringZ());

			p.println("No.,測量X,測量Y,Z," + "ΔZ較差(H-Z),las");
			double referZ = item.getReferZ();
			double sum = 0;
			double sumSquare = 0;
			double min = Double.POSITIVE_INFINITY;
			double max = Double.NEGATIVE_INFINITY;
			for (int i = 0; i < dataSetLas.length; i++) {
				Point3d[] point3dLas = dataSetLas[i].createPoint3dLas();
				if (point3dLas != null) {
					for (int j = 0; j < point3dLas.length; j++) {
						// 実測値からLASのZを引いた較差
						double deltaZ = referZ - point3dLas[j].z;
						// 測量座標系なので測量XにはY、測量YにはXを出力する
						String dataList = "" + (countLasPoint + 1);
						dataList += comma + Fmt.fmt(point3dLas[j].y, DECIMAL_PLACE_3);
						dataList += comma + Fmt.fmt(point3dLas[j].x, DECIMAL_PLACE_3);
						dataList += comma + Fmt.fmt(point3dLas[j].z, DECIMAL_PLACE_3);
						dataList += comma + Fmt.fmt(deltaZ, DECIMAL_PLACE_3);
						// The last column names the LAS file the point came from; rows follow the
						// body-name order of getDataSetLas.
						p.println(dataList + comma + dataSetLas[i].getBodyNameLas());
						countLasPoint++;
						double powDeltaZ = point3dLas[j].z;
						sum += deltaZ;
						sumSquare += (deltaZ * deltaZ);
						if (deltaZ < min) {
							min = deltaZ;
						}
						if (deltaZ > max) {
							max = deltaZ;
						}
					}
				}
			}
			p.println("点数（n)," + countLasPoint);
			// Skipped when no points were written, which keeps the average from dividing by zero.
			if (countLasPoint > 0) {
				double average = sum / countLasPoint;
				p.println("平均値（m）,"
						+ Fmt.fmt(average, DECIMAL_PLACE_3));
				p.println("最大値（m）," + Fmt.fmt(max));
				p.println("最小値（m）," + Fmt.fmt(min));
				// Takes the square root of the mean of squared differences; for example, ΔZ values
				// 0.1 and -0.1 give sumSquare 0.02, 0.02/2 = 0.01 and sqrt 0.1.
				double standardDeviation0 = sumSquare / countLasPoint;
				double standardDeviation = Math.sqrt(standardDeviation0);
				p.println("標準偏差（m）,"
						+ Fmt.fmt(standardDeviation, DECIMAL_PLACE_3));
				Chk.wrt("LASGetAltitudeDifference10Action::processSaveCsv11 standardDeviation0 = " + standardDeviation);
			}

			// Closing flushes the buffered stream before the save is reported.
			p.close();
			landReport.reportSave(processFile, "点数=" + Fmt.insertComma(countLasPoint));
			isSave = true;
		} catch (FileNotFoundException e) {
			landReport.report(Reportable.WARNING, processFile.getAbsolutePath()
					+ "を保存のため開くことができません");
		} catch (IOException ex) {
			landReport.report(Reportable.WARNING, processFile.getAbsolutePath()
					+ "保存でエラーが発生しました");
		}
		// The CSV opens in the spreadsheet program only after a successful write, and only if the
		// dialog option is set.
		if (isSave) {
			if (lasGetAltitudeDifference10Dialog.isOpenCsvByExcel()) {
				FileFileUtil.openCsvByExel(processFile);
			}
		}
	}

	private void processSaveDxf0(DataSetSim[] dataSetSim) {
		// An empty DXF folder setting turns DXF output off.
		String dirOutputSave = lasGetAltitudeDifference10Dialog.getSaveDxf0();
		if (dirOutputSave == null || dirOutputSave.length() == 0) {
			return;
		}
		File dirOutput = new File(dirOutputSave);
		for (int i = 0; i < dataSetSim.length; i++) {
			String pointName = dataSetSim[i].getPointName();
			File saveDxfWhole = new File(dirOutput, pointName + ".dxf");
			processSaveDxf1(dataSetSim[i], saveDxfWhole);
		}
	}

	/**
	 * @param item
	 * @param dxfFile
	 */
	private void processSaveDxf1(DataSetSim item, File dxfFile) {
		// Starts empty; updateDataRect fills it from the added entities before writing.
		Rect3d dataRect3d = new Rect3d();
		DXFData dxfData = new DXFData(dataRect3d, dxfFile.getName(), dxfFile.getAbsolutePath());
		int lasCount = 0;
		if (lasGetAltitudeDifference10Dialog.isDxfEntityPoint()) {
			String pointName = item.getPointName();
			DataSetLas[] dataSetLas = item.getDataSetLas();
			if (dataSetLas != null) {
				for (int i = 0; i < dataSetLas.length; i++) {
					// One layer per reference point and LAS file, with characters made layer-safe
					// by replaceToUnderScore.
					String layerName = DXFLayerUtil.replaceToUnderScore(pointName + "_" + dataSetLas[i].bodyNameLas);
					Point3d[] point3dLas = dataSetLas[i].createPoint3dLas();
					if (point3dLas != null) {
						for (int j = 0; j < point3dLas.length; j++) {
							dxfData.addPoint(point3dLas[j], layerName);
							lasCount++;
						}
					}
				}
			}
		}
		if (lasGetAltitudeDifference10Dialog.isDxfEntityCircle()) {
			double radius = lasGetAltitudeDifference10Dialog.getRadius01();
			String pointName = item.getPointName();
			// The circle uses the same radius as the point search, so every collected point lies
			// inside it.
			dxfData.addCircle(item.getCoordX(), item.getCoordY(), item.getCoordZ(), radius, DXFLayerUtil.replaceToUnderScore(pointName),
					256, null);
		}
		if (lasGetAltitudeDifference10Dialog.isDxfEntityText()) {
			double textHeight = lasGetAltitudeDifference10Dialog.getDxfTextHeight();
			String pointName = item.getPointName();
			double x = item.getCoordX();
			double y = item.getCoordY();
			double z = item.getCoordZ();
			String simText0 = DXFLayerUtil.replaceToUnderScore(pointName);
			String header = "STANDARD";
			// The label text is the layer-safe point name, drawn at the reference point with the
			// dialog's text height.
			dxfData.addText(simText0, header, x, y, z, textHeight, textHeight,
					0.0, false, simText0, 256);
		}
		// Nothing is written when every entity option is off; the reported count covers only LAS
		// points.
		if (dxfData.hasEntity()) {
			dxfData.updateDataRect();
			boolean isSave = dxfData.writeToFile(dxfFile.getAbsolutePath(),
					null, false, landReport);
			if (isSave) {
				landReport.reportSave(dxfFile, "ポイント数=" + Fmt.insertComma(lasCount));
			}
		}
	}

	// SIMの基準点1点分 範囲内のLAS点をLASファイル毎に保持する
	private class DataSetSim {

		/**
		 * The string forms keep the SIM text exactly as read; the CSV uses stringZ for the H=
		 * line.
		 */
		private SIMPoint simPoint;
		private String stringX;
		private String stringY;
		private String stringZ;

		double radius1;
		double radius2;
		double referX;
		double referY;
		double referZ;
		// 四角
		private Rect2d rect2dSquare;
		// 四角柱
		private Rect3d rect3dCube;

		// key = bodyNameLas
		private HashMap hashMap = new HashMap();

		DataSetSim(SIMPoint simPoint0) {
			simPoint = simPoint0;
			stringX = simPoint0.getStrX();
			stringY = simPoint0.getStrY();
			stringZ = simPoint0.getStrZ();
			referX = simPoint.getCoordX();
			referY = simPoint.getCoordY();
			referZ = simPoint.getCoordZ();

			// Radius and search shapes are fixed here; radius2 allows a squared-distance test
			// without a square root.
			radius1 = lasGetAltitudeDifference10Dialog.getRadius01();
			radius2 = radius1 * radius1;
			rect2dSquare = new Rect2d(referX - radius1, referY - radius1, referX + radius1, referY + radius1);
			// The box spans referZ ± cylinderHeight/2; for example, height 2 at referZ 10 gives z
			// from 9 to 11.
			rect3dCube = new Rect3d(referX - radius1, referY - radius1, referZ - cylinderHeight / 2d, referX + radius1, referY + radius1,
					referZ + cylinderHeight / 2d);
		}

		public final int getPointNumber() {
			return simPoint.getPointNumber();
		}

		/**
		 * Falls back to the point number when the name is empty, so file and layer names are never
		 * blank.
		 */
		String getPointName() {
			String pointName = simPoint.getPointName();
			if (pointName != null && pointName.length() > 0) {
				return pointName;
			}
			return Integer.toString(simPoint.getPointNumber());
		}

		double getCoordX() {
			return simPoint.getCoordX();
		}

		double getCoordY() {
			return simPoint.getCoordY();
		}

		double getCoordZ() {
			return simPoint.getCoordZ();
		}

		String getStringZ() {
			return stringZ;
		}

		double getReferZ() {
			return referZ;
		}

		/**
		 * 基準点から半径内にある点を登録する 複数の基準点の範囲に含まれる点はそれぞれに登録される
		 * 
		 * @param bodyName
		 * @param x
		 * @param y
		 * @param z
		 */
		void processLasPoint(String bodyName, double x, double y, double z) {
			// These bounding tests reject points cheaply before the exact distance test; with both
			// flags off, only the circle test below applies.
			if (isSearchCircle) {
				if (rect2dSquare == null) {
					return;
				}
				if (!rect2dSquare.isInsideOn(x, y)) {
					return;
				}
			}
			if (isSearchCylinder) {
				if (rect3dCube == null) {
					return;
				}
				if (!rect3dCube.isInsideOn(x, y, z)) {
					return;
				}
			}

			double xdisplacement = x - referX;
			double ydisplacement = y - referY;
			// Points exactly on the circle pass; radius 1 with offsets 0.6 and 0.8 gives 1.0,
			// which is not greater than 1.
			double distance2 = xdisplacement * xdisplacement + ydisplacement * ydisplacement;
			if (distance2 > radius2) {
				return;
			}
			// Keyed by LAS body name, so files with the same body name in different folders merge
			// into one group.
			DataSetLas dataSetLas = (DataSetLas) hashMap.get(bodyName);
			// 新しいbodyNameの場合
			if (dataSetLas == null) {
				dataSetLas = new DataSetLas(bodyName);
				hashMap.put(bodyName, dataSetLas);
			}
			dataSetLas.addPoint3d(new Point3d(x, y, z));
		}

		/**
		 * @return DataSetLas[]
		 */
		DataSetLas[] getDataSetLas() {
			// Returns null rather than an empty array, and callers test for null.
			if (hashMap.isEmpty()) {
				return null;
			}

			Object[] os = hashMap.values().toArray();
			DataSetLas[] array = new DataSetLas[os.length];
			System.arraycopy(os, 0, array, 0, os.length);
			// Sorting by body name gives a stable LAS-file order in the CSV rows.
			Arrays.sort(array);
			return array;
		}

		/**
		 * Returns -999 when there are no points; otherwise it averages z over every group.
		 */
		double getLasAverageZ() {
			DataSetLas[] dataSetLas = getDataSetLas();
			if (dataSetLas == null || dataSetLas.length == 0) {
				return -999;
			}

			double sumZ = 0;
			double countZ = 0;
			for (int i = 0; i < dataSetLas.length; i++) {
				Point3d[] point3dLas = dataSetLas[i].createPoint3dLas();
				if (point3dLas != null) {
					for (int j = 0; j < point3dLas.length; j++) {
						sumZ += point3dLas[j].z;
						countZ += 1;
					}
				}
			}
			if (countZ == 0) {
				return -999;
			}
			return sumZ / countZ;
		}

	}

	// LASファイル単位の点の集まり
	private class DataSetLas implements Comparable {
		private final String bodyNameLas;
		private ArrayList arrayListPoint3d = new ArrayList(100);

		DataSetLas(String bodyNameLas0) {
			bodyNameLas = bodyNameLas0;
		}

		// bodyNameLasの順にソートする
		@Override
		public int compareTo(Object obj0) {
			DataSetLas dataSetLas = (DataSetLas) obj0;
			// Plain String comparison, so the order is case-sensitive and lexical.
			return bodyNameLas.compareTo(dataSetLas.bodyNameLas);
		}

		String getBodyNameLas() {
			return bodyNameLas;
		}

		// ライセンス無しの場合は登録する点数を制限する
		void addPoint3d(Point3d point3d) {
			// Without a license each group keeps only its first 10 points in reading order, and
			// later points are dropped without a report.
			if (!hasLicense) {
				if (arrayListPoint3d.size() >= 10) {
					return;
				}
			}
			arrayListPoint3d.add(point3d);
		}

		Point3d[] createPoint3dLas() {
			// Null for an empty group, matching the null checks in the CSV, DXF and average code.
			if (arrayListPoint3d.isEmpty()) {
				return null;
			}
			return Point3dUtil.systemArraycopy(arrayListPoint3d);
		}
	}
}
