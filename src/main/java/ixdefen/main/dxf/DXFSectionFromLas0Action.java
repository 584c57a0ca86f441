/*
 * Builds plan, longitudinal-profile and cross-section DXF drawings from LAS point clouds along
 * center lines chosen in a dialog. processDialog shows the reused DXFSectionFromLas0Dialog, and
 * process00 then runs the steps in order. process01 reads the sampling radius. process10 turns
 * each layer holding exactly one line into a DataSet with cross lines at a fixed pitch. process20
 * reads every LAS file and sorts the points near the center or cross lines into each DataSet, and
 * process30 writes the files per DataSet. Geom2d returns results through static intersection and
 * distance fields, so each value is read right after the call that set it.
 */
package ixdefen.main.dxf;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import ixdefen.check.PointChecker;
import ixdefen.check.PointCheckerUtil;
import ixdefen.file.dxf.DXFColor;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFDataUtil;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFLayerUtil;
import ixdefen.file.kml.KMLOpenUtil;
import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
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
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/** 縦横断をLASから自動取得します。
 */
public class DXFSectionFromLas0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "LAS(.las)から縦横断を取得";
	/**
	 * Output names join the dialog prefix, the layer name and the drawing kind with this
	 * separator, as in prefix_layer_縦断.dxf.
	 */
	private static final String SAVE_FILE_NAME_SEPARATOR = "_";

	private static final String DXF_FILE_PREFIX_HEIMEN = "平面";
	private static final String DXF_FILE_PREFIX_JUDAN = "縦断";
	private static final String DXF_FILE_PREFIX_OUDAN = "横断";

	/**
	 * Rounding step handed to expandRoundXy for the profile frame in processSaveDxfJudan.
	 */
	private static final double PROFILE_ROUND_VALUE = 10.0;
	/**
	 * Width passed to Fmt.fmtZero for the cross-section number in file names.
	 */
	private static final int OUDAN_NAME_NUMBER_3 = 3;
	/**
	 * Step for rounding the datum (DL) level drawn under each cross section.
	 */
	private static final double DL_VALUE_PITCH = 5.0;
	private static final double TEXT_HEIGHT_VERT = 1.0;

	private static final String LAYER_NAME_LAS = "LAS";
	private static final String LAYER_NEME_DL = "DL";
	private static final String LAYER_NAME_CROSS_SECTION = "CROSS_SECTION";
	
	/**
	 * Length added past the center line end in process10.
	 */
	private static final double EXTENSION_LENGTH = 1e-4;
	
	private static final double ELEVATION_ZERO = 0.0;

	/**
	 * Set in process01 from the dialog before any point is sorted; the squared copy lets process22
	 * compare distances without a square root.
	 */
	private double samplingRadius1;//計測半径 m 1乗
	private double samplingRadius2;//計測半径 m 2乗

	/**
	 * Created on first use and reused by later runs; every process step reads its settings from
	 * it.
	 */
	private DXFSectionFromLas0Dialog dxfSectionFromLas0Dialog;

	/**
	 * Stores the license flag given by the caller; processCheckLicense may later raise it to true.
	 */
	public DXFSectionFromLas0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, appMediator);

		this.hasLicense = hasLicense;
	}

	/**
	 * Only raises hasLicense to true when AppOpt reports a license; it never clears a flag that is
	 * already true.
	 */
	private void processCheckLicense() {

		if (AppOpt.isLicenseOK()) {
			this.hasLicense = true;
		}
	}

	/** ダイアログを開きます。
	 * @return ダイアログでOKボタンが押されたら true をかえします。
	 */
	@Override
	public boolean processDialog() {

		// Refreshes the license flag before asking, so a license set after construction skips the
		// confirmation.
		processCheckLicense();

		if (!hasLicense) {
			// Declining the confirmation cancels the action before the dialog is built.
			if (appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の出力データを改変します") == false) {
				return false;
			}
		}

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		
		// The dialog is built, packed and centered only on first use; later calls reuse the same
		// instance and only call initialize.
		if (dxfSectionFromLas0Dialog == null) {
			dxfSectionFromLas0Dialog = new DXFSectionFromLas0Dialog(MENU_NAME, className, null, appMediator);

			dxfSectionFromLas0Dialog.initialize();
			dxfSectionFromLas0Dialog.pack();
			dxfSectionFromLas0Dialog.setLocationToCenter(landFrame);
		} else {
			dxfSectionFromLas0Dialog.initialize();
		}

		dxfSectionFromLas0Dialog.setVisible(true);

		// Only the OK button lets the caller go on to process00.
		if (dxfSectionFromLas0Dialog.isOK() == false) {
			return false;
		}
		
		return true;
	}

	/** バッチ処理でDXFファイルを選択した状態でダイアログを準備します。
	 * @param fileDxf 開くDXFファイル
	 * @param reportable レポート出力
	 */
	public void processDialogForBatch(File fileDxf, Reportable reportable) {

		// Unlike processDialog this never asks for confirmation and never shows the dialog; it
		// only prepares it so process01 can read its settings.
		processCheckLicense();
		
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		if (dxfSectionFromLas0Dialog == null) {
			dxfSectionFromLas0Dialog = new DXFSectionFromLas0Dialog(MENU_NAME, className, fileDxf, appMediator);

			dxfSectionFromLas0Dialog.initialize();
			dxfSectionFromLas0Dialog.pack();
			dxfSectionFromLas0Dialog.setLocationToCenter(landFrame);
		} else {
			// An existing dialog is pointed at the new DXF through updateIni before initialize.
			dxfSectionFromLas0Dialog.updateIni(true, fileDxf);
			dxfSectionFromLas0Dialog.initialize();
		}

	}

	@Override
	public boolean process00(CheckInfo info, CheckInfo warning, Rect3d dataRect) {
		// The outcome of the run is not passed back; this always returns true.
		process01(info, warning, dataRect);
		return true;
	}

	/** 処理をします。
	 * @param info 検査情報
	 * @param warning 簡易検査で発見された警告
	 * @param rectData データの矩形
	 */
	public void process01(CheckInfo info, CheckInfo warning, Rect3d rectData) {

		//ライセンスがなくてもそのまま実行する

		if (hasLicense == false) {
			landReport.report(Reportable.WARNING, this.menuName + " - ライセンスが設定されていません");
		}

		// Both radius fields must be set before process02, since process22 and the writers read
		// them; with a radius of 0.5 the squared limit is 0.25, so a point 0.4 away (0.16) is
		// kept.
		samplingRadius1 = dxfSectionFromLas0Dialog.getSamplingRadius();
		samplingRadius2 = samplingRadius1 * samplingRadius1;

		process02(info, warning, rectData);
	}

	public void process02(CheckInfo info, CheckInfo warning, Rect3d rectData) {
		// A null result means no usable center line, so no LAS file is read and nothing is
		// written.
		DataSet[] dataSet = process10(info, warning, rectData);
		if (dataSet == null) {
			return;
		}

		Chk.wrt("DXFSectionFromLas0Action::process02 dataSet.length = " + dataSet.length);
		
		// process20 must finish collecting points before process30 writes, since the writers read
		// only the lists filled there.
		process20(dataSet, info, warning);

		process30(dataSet, info, warning);
	}

	/** 中心線を取得します。
	 * @param info 検査情報
	 * @param warning 簡易検査で発見された警告
	 * @param rectData データの矩形
	 * @return 中心線ごとのデータ
	 */
	public DataSet[] process10(CheckInfo info, CheckInfo warning, Rect3d rectData) {

		// fileDxf stays null when the center line comes from the current selection, so in that
		// mode no input file is checked or reported.
		File fileDxf = null;

		if (dxfSectionFromLas0Dialog.isAcquisitionLineDxf() || dxfSectionFromLas0Dialog.isAcquisitionLineKml()) {
			String dxf = dxfSectionFromLas0Dialog.getOpenDxf();
			fileDxf = new File(dxf);
			if (fileDxf.exists() == false) {
				appMediator.showWarningDialog(fileDxf.getAbsolutePath() + "がありません");
				return null;
			}
		}
		
		DXFData dxfData = process11();
		if (dxfData == null) {
			return null;
		}

		DXFLayer[] dxfLayer = dxfData.getDxfLayer();

		if (fileDxf != null) {
			landReport.report(Reportable.REPORT, "線形のDXFファイル(入力) = " + fileDxf.getAbsolutePath());
		}

		ArrayList list = new ArrayList(dxfLayer.length);

		for (int ii = 0; ii < dxfLayer.length; ii++) {
			String layerName = dxfLayer[ii].getLayerName();

			// Each layer is a candidate center line; layers without lines give null, and layers
			// with two or more are reported and skipped, so only layers holding exactly one line
			// or polyline become DataSets.
			Polyline3d[] polyline3d = DXFLayerUtil.createPolyline3d(dxfLayer[ii]);

			if (polyline3d == null) {
				continue;
			}

			if (polyline3d.length != 1) {
				landReport.report(Reportable.REPORT, dxfLayer[ii].getDxfData().getFileName() + "のレイヤ「" + 
						layerName + "」には複数のライン・ポリラインがあります 本数=" +
						polyline3d.length);
				continue;
			}

			// Elevations are dropped here: the center line is handled in plan and rebuilt at
			// elevation zero for the trimming utilities.
			Polyline2d polyline2d = polyline3d[0].createPolyline2d();

			double distanceInit = dxfSectionFromLas0Dialog.getDistanceInit();
			double distanceTerm = dxfSectionFromLas0Dialog.getDistanceTerm();

			Polyline3d polyline3dCenter = polyline2d.createPolyline3d(ELEVATION_ZERO);
			// With no start or end distance the whole line is used, lengthened by EXTENSION_LENGTH
			// past its end; otherwise the part between the two distances is cut out, a positive
			// end distance getting the same small extension and zero or less keeping the exact
			// end.
			if ((distanceInit <= 0.0) && (distanceTerm <= 0.0)) {
				polyline3dCenter.extendLast(EXTENSION_LENGTH);
			} else {
				if (distanceTerm <= 0.0) {
					//終点は終点で、終点を少し延長しない。全く同じ位置に取る
				} else {
					distanceTerm += EXTENSION_LENGTH;//終点を少し延長する
				}
				polyline3dCenter = Polyline3dUtil.getPartPolylineMiddle(polyline3dCenter, distanceInit, distanceTerm);
				// A null part skips only this layer, with a report naming it.
				if (polyline3dCenter == null) {
					ErrorLog.println("DXFSectionFromLas0Action::process10　polyline3d1 is null");
					landReport.report(Reportable.REPORT, dxfData.getFileName() + "のレイヤ「" + layerName + "」のポリラインの一部が取得できません");
					continue;
				}
			}
			
			Polyline2d polyline2dCenter = polyline3dCenter.createPolyline2d();

			// Constructing the DataSet also builds its cross lines from the dialog's pitch and
			// widths.
			list.add(new DataSet(layerName, polyline2dCenter));
		}

		if (list.isEmpty()) {
			landReport.report(Reportable.WARNING, dxfData.getFullName() + "には１本のポリライン・ラインを含むレイヤがありません");
			return null;
		}

		Object[] objectArray = list.toArray();

		DataSet[] dataSet = new DataSet[objectArray.length];

		System.arraycopy(objectArray, 0, dataSet, 0, objectArray.length);

		// Numbering restarts at 1 on each run: center lines take the first numbers, then each
		// cross index takes one number shared by its left and right lines; two center lines with
		// three cross lines each give 1 and 2, then 3 to 8.
		consecutiveChecked = 0;

		//中心線
		for (int ii = 0; ii < dataSet.length; ii++) {
			Polyline3d polyline3d = dataSet[ii].polyline2dC.createPolyline3d(ELEVATION_ZERO);
			Point3d pointCurrent = polyline3d.getFirstPoint();

			consecutiveChecked++;
			info.addInfo(consecutiveChecked, "中心線 " + dataSet[ii].layerName + "", polyline3d, pointCurrent, polyline3d);
		}

		//横断線
		for (int ii = 0; ii < dataSet.length; ii++) {
			for (int jj = 0; jj < dataSet[ii].polyline2dL.length; jj++) {

				consecutiveChecked++;

				Polyline3d polyline3d = dataSet[ii].polyline2dL[jj].createPolyline3d(ELEVATION_ZERO);
				Point3d pointCurrent = polyline3d.getFirstPoint();
				info.addInfo(consecutiveChecked, "横断線 " + dataSet[ii].layerName + "　左 " + jj, polyline3d, pointCurrent, polyline3d);

				polyline3d = dataSet[ii].polyline2dR[jj].createPolyline3d(ELEVATION_ZERO);
				pointCurrent = polyline3d.getFirstPoint();
				info.addInfo(consecutiveChecked, "横断線 " + dataSet[ii].layerName + "　右 " + jj, polyline3d, pointCurrent, polyline3d);
			}
		}

		return dataSet;
	}

	//ダイアログの指定に従い、線形のDXFデータを取得する
	private DXFData process11() {

		// The three source modes are tested in turn; the DXF and KML modes both take their path
		// from getOpenDxf.
		if (dxfSectionFromLas0Dialog.isAcquisitionLineDxf()) {

			String dxfName = dxfSectionFromLas0Dialog.getOpenDxf();
			File fileDxf = new File(dxfName);

			if (fileDxf.exists() == false) {
				appMediator.showWarningDialog(fileDxf.getAbsolutePath() + "がありません");
				return null;
			}

			DXFData dxfData = DXFReadUtil.readDxfFileWithoutDisplay(fileDxf, appMediator);

			if (dxfData == null) {
				return null;
			}

			return dxfData;

		} else if (dxfSectionFromLas0Dialog.isAcquisitionLineKml()) {

			String kmlName = dxfSectionFromLas0Dialog.getOpenDxf();
			File fileKml = new File(kmlName);

			if (fileKml.exists() == false) {
				appMediator.showWarningDialog(fileKml.getAbsolutePath() + "がありません");
				return null;
			}

			//座標系番号を取得する
			int coordinateSystemNumber = dxfSectionFromLas0Dialog.getCoordSystemNumber();

			// The KML is converted into DXF data using the coordinate system number chosen in the
			// dialog.
			DXFData dxfData = KMLOpenUtil.createDxfFromKml0(fileKml, coordinateSystemNumber, 0.0, landReport);

			return dxfData;

		} else if (dxfSectionFromLas0Dialog.isAcquisitionLineTmp()) {

			// In this mode the currently selected polyline becomes a one-layer DXFData whose layer
			// name is derived from the getOpenDxf path.
			Polyline3d polyline3d = appMediator.getSelectManager().getSelectedPolyline();

			if (polyline3d == null) {
				appMediator.showWarningDialog("選択されているポリラインんがありません");
				return null;
			}

			return DXFDataUtil.createDxfData(DXFLayerUtil.getLayerNameFromPath(dxfSectionFromLas0Dialog.getOpenDxf()), polyline3d);

		} else {
			// An unrecognized mode falls through to null, which stops process10.
			ErrorLog.println("DXFSectionFromLas0Action::process11 unknown");
		}

		return null;
	}

	public void process20(DataSet[] dataSet, CheckInfo info, CheckInfo warning) {

		Chk.wrt("DXFSectionFromLas0Action::process20 stat");
		
		// The dialog path is either one LAS file or a folder whose LAS files are listed by
		// LASFileUtil.
		String fileOpenLas = dxfSectionFromLas0Dialog.getOpenLas();

		File[] fileLas = null;
		if (dxfSectionFromLas0Dialog.isFileOrFolderFile()) {
			fileLas = new File[1];
			fileLas[0] = new File(fileOpenLas);
		} else {
			fileLas = LASFileUtil.listupLasFiles(new File(fileOpenLas), landReport);
		}

		// A null listing ends this step with every DataSet still empty, so process31 later writes
		// nothing.
		if (fileLas == null) {
			return;
		}
		
		for (int ii = 0; ii < fileLas.length; ii++) {
			Chk.wrt("DXFSectionFromLas0Action::process20 fileOpenLas ii=" + ii + " " + fileLas[ii].getAbsolutePath());
		}	

		for (int ii = 0; ii < fileLas.length; ii++) {
			// Files are read one at a time and scanned against every DataSet, so matches from all
			// files gather in the same lists; a file that fails to read is skipped.
			LASData lasData = LASReaderUtil.readLasFile(fileLas[ii], null, landReport, false, appMediator.getLandFrame());

			if (lasData == null) {
				Chk.wrt("DXFSectionFromLas0Action::process20 null lasData ii=" + ii);
				continue;
			}

			process21(dataSet, lasData, info, warning);
		}
		
		for (int ii = 0; ii < dataSet.length; ii++) {
			Chk.wrt("DXFSectionFromLas0Action::process20 ii=" + ii + " countInRect2dExpand = " + Fmt.insertComma(dataSet[ii].countInRect2dExpand));
			Chk.wrt("DXFSectionFromLas0Action::process20 ii=" + ii + " arrayListLasPointC.size = " + Fmt.insertComma(dataSet[ii].arrayListLasPointC.size()));
		}
	}

	public void process21(DataSet[] dataSet, LASData lasData, CheckInfo info, CheckInfo warning) {

		// Each DataSet scans all points of the file in turn, so a point can be collected by
		// several center lines.
		LASPoint[] lasPoint = lasData.getLasPoint();
		if (lasPoint == null) {
			return;
		}

		for (int ii = 0 ; ii < dataSet.length; ii++) {
			for (int jj = 0; jj < lasPoint.length; jj++) {
				process22(dataSet[ii], lasPoint[jj]);
			}
		}
	}

	/**
	 * Sorts one LAS point by plan distance: into the center list when it lies within the sampling
	 * radius of the center line, and into the list of each cross index whose left or right line
	 * lies within the radius. One point may land in the center list and in several cross lists.
	 */
	public void process22(DataSet dataSet, LASPoint lasPoint) {

		double xx = lasPoint.x;
		double yy = lasPoint.y;

		//高速化のために　展開矩形の位置の中にいるかをチェックする
		if (dataSet.rect2dExpand.isInside(xx, yy) == false) {
			return;
		}

		dataSet.countInRect2dExpand++;

		//中心線をチェック
		//中心線との距離を算出する
		if (Geom2d.getNearestPoint(xx, yy, dataSet.polyline2dC.npoints, dataSet.polyline2dC.xpoints, dataSet.polyline2dC.ypoints) == false) {
			Chk.wrt("DXFSectionFromLas0Action::process31 cannot get foot for center");
			return;
		}

		//位置(xx, yy)から中心線上の最近点への距離
		double xi = Geom2d.intersectionX;
		double yi = Geom2d.intersectionY;
		double dx = xi - xx;
		double dy = yi - yy;
		double dd = dx * dx + dy * dy;

		if (dd <= samplingRadius2) {
			dataSet.arrayListLasPointC.add(lasPoint);
		}

		//左右をチェック　まずは左をチェックし、ダメなら右をチェック
		for (int ii = 0; ii < dataSet.polyline2dL.length; ii++) {
			// hit starts false for each cross index; the left line is tested first and the right
			// only when the left misses, so a point is added at most once per index.
			boolean hit = false;

			if (hit == false) {
				if (Geom2d.getNearestPoint(xx, yy, dataSet.polyline2dL[ii].npoints, dataSet.polyline2dL[ii].xpoints, dataSet.polyline2dL[ii].ypoints) == false) {
					Chk.wrt("DXFSectionFromLas0Action::process31 cannot get foot for L");
					// A failed search returns from the whole method, so later cross indexes are
					// not tested for this point.
					return;
				}
				xi = Geom2d.intersectionX;
				yi = Geom2d.intersectionY;
				dx = xi - xx;
				dy = yi - yy;
				dd = dx * dx + dy * dy;

				if (dd <= samplingRadius2) {
					hit = true;
				}
			}

			if (hit == false) {
				if (Geom2d.getNearestPoint(xx, yy, dataSet.polyline2dR[ii].npoints, dataSet.polyline2dR[ii].xpoints, dataSet.polyline2dR[ii].ypoints) == false) {
					Chk.wrt("DXFSectionFromLas0Action::process31 cannot get foot for L");
					return;
				}
				xi = Geom2d.intersectionX;
				yi = Geom2d.intersectionY;
				dx = xi - xx;
				dy = yi - yy;
				dd = dx * dx + dy * dy;

				if (dd <= samplingRadius2) {
					hit = true;
				}
			}

			if (hit) {
				dataSet.arrayListLasPointLR[ii].add(lasPoint);
			}
		}
	}

	/**
	 * Resolves the save folder once for all DataSets; an empty or missing folder becomes null,
	 * which makes process31 write nothing.
	 */
	public void process30(DataSet[] dataSet, CheckInfo info, CheckInfo warning) {

		File fileSaveFolder = null;

		String fileSaveFolderName = dxfSectionFromLas0Dialog.getSaveDxf();

		if ((fileSaveFolderName != null) && (fileSaveFolderName.length() > 0)) {
			fileSaveFolder = new File(fileSaveFolderName);
			if (fileSaveFolder.exists() == false) {
				landReport.report(Reportable.WARNING, "DXFファイル保存のフォルダ「" + fileSaveFolder.getAbsolutePath() + "」がありません");
				fileSaveFolder = null;
			}
		}

		for (int ii = 0; ii < dataSet.length; ii++) {
			process31(dataSet[ii], fileSaveFolder, info, warning);
		}
	}

	/**
	 * Writes the plan, profile and cross-section files for one DataSet, but only when a save
	 * folder exists and the center list received at least one point; otherwise nothing is written
	 * for this center line, even when cross lists hold points.
	 */
	public void process31(DataSet dataSet, File fileSaveFolder, CheckInfo info, CheckInfo warning) {

		Chk.wrt("DXFSectionFromLas0Action::process31 stat");
		
		//保存フォルダの指定が無ければ、保存しない
		if (fileSaveFolder == null) {
			return;
		}

		if (dataSet.arrayListLasPointC.isEmpty()) {
			return;//LASのデータの取得はなかった
		}

		//平面図を作成する
		processSaveDxfHeimen(dataSet, fileSaveFolder);

		//縦断図を作成する
		processSaveDxfJudan(dataSet, fileSaveFolder, info, warning);

		//横断図を作成する
		processSaveDxfOudan0(dataSet, fileSaveFolder);

	}

	/**
	 * Writes the plan drawing: every point gathered for the center or any cross line in true x, y
	 * and z, plus the center and cross lines carrying elevations taken from those points.
	 */
	private void processSaveDxfHeimen(DataSet dataSet, File fileSaveFolder) {

		//HashSetに格納することで重複対策
		final int initialCapacity = 1000000;
		// The same LASPoint object stored in both the center list and a cross list would otherwise
		// be written more than once.
		HashSet lasPointSet = new HashSet(initialCapacity);

		LASPoint[] lasPointC = LASPointUtil.systemArraycopy(dataSet.arrayListLasPointC);

		for (int ii = 0; ii < lasPointC.length; ii++) {
			lasPointSet.add(lasPointC[ii]);
		}

		for (int ii = 0; ii < dataSet.arrayListLasPointLR.length; ii++) {
			LASPoint[] lasPoint = LASPointUtil.systemArraycopy(dataSet.arrayListLasPointLR[ii]);
			if (lasPoint != null) {
				for (int jj = 0; jj < lasPoint.length; jj++) {
					if (lasPointSet.contains(lasPoint[jj]) == false) {
						lasPointSet.add(lasPoint[jj]);
					}
				}
			}
		}

		if (lasPointSet.isEmpty()) {
			landReport.report(Reportable.ATTENTION,
					dataSet.layerName +
					" 該当するLASのポイントがありません");
			return;//該当するLASのポイントはなし
		}

		Object[] lasPointArray = lasPointSet.toArray();

		LASPoint[] lasPoint = new LASPoint[lasPointArray.length];

		System.arraycopy(lasPointArray, 0, lasPoint, 0, lasPointArray.length);

		// The checker is built from the merged points and supplies the elevations set on the lines
		// further down.
		PointChecker lasPointChecker = LASPointUtil.createPointChecker(lasPoint);

		// Name pattern prefix_layer_平面.dxf, as in P_CL_平面.dxf for prefix P and layer CL.
		String fileNameSave = dxfSectionFromLas0Dialog.getFileNamePrefix() +
				SAVE_FILE_NAME_SEPARATOR + dataSet.layerName +
				SAVE_FILE_NAME_SEPARATOR + DXF_FILE_PREFIX_HEIMEN + ".dxf";

		File fileSaveDxf = new File(fileSaveFolder, fileNameSave);

		DXFData dxfData = new DXFData(null, fileSaveDxf.getName(), fileSaveDxf.getAbsolutePath());

		dxfData.addLayer("0", 7, 0);

		dxfData.addLayer(LAYER_NAME_LAS, 9, 0);

		int countPoint = 0;

		// The 8-bit test is made once over the whole array, so every point in the file is scaled
		// the same way.
		boolean hasRgb = LASPointUtil.hasRgb(lasPoint);
		boolean isRgbFrom0To255 = false;
		if (hasRgb) {
			isRgbFrom0To255 = LASPointUtil.isRgbFrom0To255(lasPoint);
		}

		for (int ii = 0; ii < lasPoint.length; ii++) {
			double xx = lasPoint[ii].x;
			double yy = lasPoint[ii].y;
			double zz = lasPoint[ii].z;

			if (hasRgb) {
				int red = lasPoint[ii].getR();
				int green = lasPoint[ii].getG();
				int blue = lasPoint[ii].getB();
				
				//16ビットRGBだったら　８ビットにする
				if (isRgbFrom0To255 == false) {
					// Dividing by 256 maps 16-bit channels to 8 bits; 65535 becomes 255 and 32768
					// becomes 128.
					red = red / 256;
					green = green / 256;
					blue = blue / 256;
				}

				int colorNumber = DXFColor.getColorNumberRgb(red, green, blue);
				dxfData.addPoint(xx, yy, zz, LAYER_NAME_LAS, colorNumber);
			} else {
				dxfData.addPoint(xx, yy, zz, LAYER_NAME_LAS);
			}

			countPoint++;
		}

		//中心線
		Polyline3d polyline3d = dataSet.polyline2dC.createPolyline3d(ELEVATION_ZERO);

		// Center vertices use setElevationNearEach and cross line points use
		// setElevationNearLevel, both searching within samplingRadius1 of the merged points.
		PointCheckerUtil.setElevationNearEach(polyline3d, lasPointChecker, samplingRadius1);

		dxfData.addPolyline(polyline3d, dataSet.layerName);

		//横断線 LAYER_NAME_CROSS_SECTION
		int countLine = dataSet.polyline2dL.length;
		for (int ii = 0; ii < countLine; ii++) {
			polyline3d = dataSet.polyline2dL[ii].createPolyline3d(ELEVATION_ZERO);

			PointCheckerUtil.setElevationNearLevel(polyline3d, lasPointChecker, samplingRadius1);

			dxfData.addPolyline(polyline3d, LAYER_NAME_CROSS_SECTION);
		}

		for (int ii = 0; ii < countLine; ii++) {
			polyline3d = dataSet.polyline2dR[ii].createPolyline3d(ELEVATION_ZERO);

			PointCheckerUtil.setElevationNearLevel(polyline3d, lasPointChecker, samplingRadius1);

			dxfData.addPolyline(polyline3d, LAYER_NAME_CROSS_SECTION);
		}

		dxfData.updateDataRect();

		ArrayList[][] dxfBlockToInsertDimStyleLabelArray = null;

		// Without a license writeToFile is told to write altered data, as the confirmation in
		// processDialog warns.
		boolean dataIsDummy = (!hasLicense);

		if (dxfData.writeToFile(fileSaveDxf.getAbsolutePath(), dxfBlockToInsertDimStyleLabelArray, dataIsDummy, landReport)) {

			String log = "ポイント数=" + Fmt.insertComma(countPoint);

			// The save is reported only when writing succeeds, together with the number of points
			// written.
			landReport.reportSave(fileSaveDxf, log);
		}
	}

	/** DXFファイル作成
	 * @param dataSet 1本の中心線と候補のLAS
	 * @param fileSaveFolder DXFファイル保存のフォルダ
	 * @param info 検査情報
	 * @param warning 簡易検査で発見された警告
	 */
	public void processSaveDxfJudan(DataSet dataSet, File fileSaveFolder, CheckInfo info, CheckInfo warning) {

		// Plots only the center-line points as a profile: x is the distance along the center line,
		// y is the elevation and z is zero.
		Chk.wrt("DXFSectionFromLas0Action::processSaveDxfJudan stat");

		LASPoint[] lasPoint = LASPointUtil.systemArraycopy(dataSet.arrayListLasPointC);

		boolean hasRgb = LASPointUtil.hasRgb(lasPoint);
		boolean isRgbFrom0To255 = false;
		if (hasRgb) {
			isRgbFrom0To255 = LASPointUtil.isRgbFrom0To255(lasPoint);
		}

		String fileNameSave = dxfSectionFromLas0Dialog.getFileNamePrefix() +
				SAVE_FILE_NAME_SEPARATOR + dataSet.layerName +
				SAVE_FILE_NAME_SEPARATOR + DXF_FILE_PREFIX_JUDAN + ".dxf";

		File fileSaveDxf = new File(fileSaveFolder, fileNameSave);

		Rect3d dataRect = new Rect3d();

		// The z range is pinned to zero because every entity in this drawing lies at z = 0.
		dataRect.maxZ = 0.0;
		dataRect.minZ = 0.0;

		DXFData dxfData = new DXFData(dataRect, fileSaveDxf.getName(), fileSaveDxf.getAbsolutePath());

		dxfData.addLayer("0", 7, 0);

		dxfData.addLayer(LAYER_NAME_LAS, 9, 0);

		//X座標は計測ライン上の距離にします
		//Y座標は標高にします
		//X座標は、まずは始点からの距離を算出します
		double initialX = dataSet.polyline2dC.getFirstX();
		double initialY = dataSet.polyline2dC.getFirstY();

		//計測半径の2倍の長さ分だけ延長した中心線とします
		double marginLength = samplingRadius1 * 2.0;

		// Distances are measured on a copy extended by twice the sampling radius at both ends and
		// then reduced by that margin, so a point whose foot falls before the start gets a
		// negative x; with radius 1 the margin is 2, and a foot 0.5 before the start lies 1.5
		// along the copy, giving x = -0.5. Cloning leaves the stored center line unchanged.
		Polyline2d polyline2dCenter = (Polyline2d) dataSet.polyline2dC.clone();
		polyline2dCenter.extendBoth(marginLength);//中心線の両端をマージン分だけ延長

		//DXFファイルに書き込んだデータ（X座標、Y座標）の矩形
		Rect2d writedDataRect = new Rect2d();

		//配置した点のカウント
		int countPointPlace = 0;

		for (int ii = 0; ii < lasPoint.length; ii++) {
			boolean doesFoot = Geom2d.getNearestPoint(lasPoint[ii].x, lasPoint[ii].y, polyline2dCenter.npoints, polyline2dCenter.xpoints, polyline2dCenter.ypoints);

			if (doesFoot == false) {
				Chk.wrt("DXFSectionFromLas0Action::process31 fail getNearestPoint");
				continue;
			}

			double xFoot = Geom2d.intersectionX;
			double yFoot = Geom2d.intersectionY;

			//P0からの距離
			boolean doesDistance = Geom2d.getDistanceOn(polyline2dCenter.npoints, polyline2dCenter.xpoints, polyline2dCenter.ypoints, xFoot, yFoot, true);

			if (doesDistance == false) {
				Chk.wrt("DXFSectionFromLas0Action::process31 fail getDistanceOn");
				continue;
			}

			// Geom2d.distance1 holds the length along the extended copy from its first vertex to
			// the foot, set by getDistanceOn.
			double xPointDistance = Geom2d.distance1 - marginLength;

			double zPointElevation = lasPoint[ii].getZ();

			//DXFファイルに点データを書き込む
			//縦断図の原点(0,0)を越えて幅マージンの指定がある場合、負の値でのデータの追加となる
			if (hasRgb) {
				int red = lasPoint[ii].getR();
				int green = lasPoint[ii].getG();
				int blue = lasPoint[ii].getB();
				
				//16ビットRGBだったら　８ビットにする
				if (isRgbFrom0To255 == false) {
					red = red / 256;
					green = green / 256;
					blue = blue / 256;
				}

				int colorNumber = DXFColor.getColorNumberRgb(red, green, blue);
				dxfData.addPoint(xPointDistance, zPointElevation, 0.0, LAYER_NAME_LAS, colorNumber);
			} else {
				dxfData.addPoint(xPointDistance, zPointElevation, 0.0, LAYER_NAME_LAS);
			}

			writedDataRect.expand(xPointDistance, zPointElevation);
			countPointPlace++; 
		}

		//LASが縦断範囲にひとつもない場合
		if (countPointPlace == 0) {
			return;
		}

		//点を書き込んだ位置にあわせて　縦断線の枠を書き込む
		Rect2d frameRect = (Rect2d) writedDataRect.clone();
		// The frame is the bounding box of the written points widened by expandRoundXy with step
		// PROFILE_ROUND_VALUE. The axes start at x = 0, so points with a negative x from the
		// margin lie left of the vertical axis, and the labels show minY, maxY and maxX to one
		// decimal.
		frameRect.expandRoundXy(PROFILE_ROUND_VALUE, PROFILE_ROUND_VALUE);//切り上げ値を増やして余裕を持たせる

		//Y軸
		dxfData.addLine(0.0, frameRect.minY, 0.0, 0.0, frameRect.maxY, 0.0, "0");

		//X軸
		dxfData.addLine(0.0, frameRect.minY, 0.0, frameRect.maxX, frameRect.minY, 0.0, "0");

		//最小のY軸の位置に、Y軸の値を追加
		dxfData.addText(Fmt.fmt(frameRect.minY, 1), "STANDARD", 0.0, frameRect.minY, 0.0, 1.0, 1.0, 0.0, false, "0", 256);//1桁だけ表示

		//最大のY軸の位置に、Y軸の値を追加
		dxfData.addText(Fmt.fmt(frameRect.maxY, 1), "STANDARD", 0.0, frameRect.maxY, 0.0, 1.0, 1.0, 0.0, false, "0", 256);//1桁だけ表示

		//横軸のx距離を追加
		dxfData.addText(Fmt.fmt(frameRect.maxX, 1), "STANDARD", frameRect.maxX, frameRect.minY, 0.0, 1.0, 1.0, 0.0, false, "0", 256);//1桁だけ表示

		// The data rectangle is recomputed after every entity is added and before writing.
		dxfData.updateDataRect();

		ArrayList[][] dxfBlockToInsertDimStyleLabelArray = null;

		boolean dataIsDummy = (!hasLicense);

		if (dxfData.writeToFile(fileSaveDxf.getAbsolutePath(), dxfBlockToInsertDimStyleLabelArray, dataIsDummy, landReport)) {

			String log = "ポイント数=" + Fmt.insertComma(countPointPlace);

			landReport.reportSave(fileSaveDxf, log);
		}
	}

	/** DXFファイル作成
	 * @param dataSet 1本の中心線と候補のLAS
	 * @param fileSaveFolder DXFファイル保存のフォルダ
	 */
	public void processSaveDxfOudan0(DataSet dataSet, File fileSaveFolder) {

		// Writes one cross-section file per cross index, so file numbers follow the order of the
		// cross lines along the center line.
		Chk.wrt("DXFSectionFromLas0Action::processSaveDxfOudan0 stat");

		for (int ii = 0; ii < dataSet.arrayListLasPointLR.length; ii++) {
			processSaveDxfOudan1(dataSet, ii, fileSaveFolder);
		}
	}

	/** 横断図のDXFファイルを作成します。
	 * @param dataSet 1本の中心線と候補のLAS
	 * @param index 断面番号
	 * @param fileSaveFolder DXFファイル保存のフォルダ
	 */
	public void processSaveDxfOudan1(DataSet dataSet, int index, File fileSaveFolder) {

		Chk.wrt("DXFSectionFromLas0Action::processSaveDxfOudan1 index=" + index);

		// Numbers start at 0 when isFormatNo0 is set and at 1 otherwise; index 4 gives No.4 or
		// No.5, and the same number is used in the file name.
		int oudanNumber = dxfSectionFromLas0Dialog.isFormatNo0() ? index : index + 1;

		String fileNameSave = dxfSectionFromLas0Dialog.getFileNamePrefix() +
			SAVE_FILE_NAME_SEPARATOR + dataSet.layerName +
			SAVE_FILE_NAME_SEPARATOR + DXF_FILE_PREFIX_OUDAN;

		// The number is formatted by Fmt.fmtZero with width OUDAN_NAME_NUMBER_3 before .dxf is
		// appended.
		String oudanNumberString = SAVE_FILE_NAME_SEPARATOR + Fmt.fmtZero(oudanNumber, OUDAN_NAME_NUMBER_3);

		fileNameSave += oudanNumberString + ".dxf";

		File fileSaveDxf = new File(fileSaveFolder, fileNameSave);

		LASPoint[] lasPoint = LASPointUtil.systemArraycopy(dataSet.arrayListLasPointLR[index]);

		// A null array is reported as having no points, and no file is written.
		if (lasPoint == null) {
			landReport.report(Reportable.ATTENTION, fileSaveDxf.getAbsolutePath() + " LASのポイントがありません");
			return;
		}

		boolean hasRgb = LASPointUtil.hasRgb(lasPoint);
		boolean isRgbFrom0To255 = false;
		if (hasRgb) {
			isRgbFrom0To255 = LASPointUtil.isRgbFrom0To255(lasPoint);
		}

		Rect3d dataRect = new Rect3d();

		dataRect.maxZ = 0.0;
		dataRect.minZ = 0.0;

		DXFData dxfData = new DXFData(dataRect, fileSaveDxf.getName(), fileSaveDxf.getAbsolutePath());

		dxfData.addLayer("0", 7, 0);

		dxfData.addLayer(LAYER_NAME_LAS, 9, 0);

		Rect2d bboxLasPoint = new Rect2d();

		int countPointPlace = 0;

		if (lasPoint != null) {
			for (int ii = 0; ii < lasPoint.length; ii++) {
			
				//横断図は　横断線を軸(X)にして、:標高を軸(Y)にして表示します
				//中心線は、横断図では　Xが　0とします　
				//左はXがマイナス　右はXがプラス
	
				double xx = 0.0;
				double yy = 0.0;

				boolean footLeft = false;//左側に垂線の足があるか否か
				double xFootLeft = 0.0;
				double yFootLeft = 0.0;

				double dx = 0.0;
				double dy = 0.0;
				double dFootLeft = 0.0;

				// Each cross line is a two-point segment that starts at the center point, so the
				// squared distance from its first vertex to the foot is the squared offset from
				// the center line.
				footLeft = Geom2d.getFootSegment(lasPoint[ii].x, lasPoint[ii].y,
					dataSet.polyline2dL[index].xpoints[0], dataSet.polyline2dL[index].ypoints[0],
					dataSet.polyline2dL[index].xpoints[1], dataSet.polyline2dL[index].ypoints[1]);

				if (footLeft) {
					xFootLeft = Geom2d.intersectionX;
					yFootLeft = Geom2d.intersectionY;

					dx = xFootLeft - dataSet.polyline2dL[index].xpoints[0];
					dy = yFootLeft - dataSet.polyline2dL[index].ypoints[0];
					dFootLeft = dx * dx + dy * dy;
				}

				boolean footRight = false;//右側に垂線の足があるか否か
				double xFootRight = 0.0;
				double yFootRight = 0.0;
				double dFootRight = 0.0;

				footRight = Geom2d.getFootSegment(lasPoint[ii].x, lasPoint[ii].y,
					dataSet.polyline2dR[index].xpoints[0], dataSet.polyline2dR[index].ypoints[0],
					dataSet.polyline2dR[index].xpoints[1], dataSet.polyline2dR[index].ypoints[1]);

				if (footRight) {
					xFootRight = Geom2d.intersectionX;
					yFootRight = Geom2d.intersectionY;

					dx = xFootRight - dataSet.polyline2dR[index].xpoints[0];
					dy = yFootRight - dataSet.polyline2dR[index].ypoints[0];

					dFootRight = dx * dx + dy * dy;
				}

				//点から左側に垂線の足が下ろせる場合は左側で計測します
				//左側に下ろせず右側に下ろせる場合は右側で計測します
				if (footLeft || footRight) {
					// The left side wins when both feet exist; left offsets become negative x and
					// right offsets positive x, so a foot 3 m along the left segment gives x = -3.
					// Points with a foot on neither segment are left out of the drawing.
					if (footLeft) {
						xx = -Math.sqrt(dFootLeft);
					} else if (footRight) {
						xx = Math.sqrt(dFootRight);
					} else if (dFootLeft <= dFootRight) {//(!footLeft && !footRight)
						xx = -Math.sqrt(dFootLeft);
					} else {
						xx = Math.sqrt(dFootRight);
					}

					yy = lasPoint[ii].getZ();

					//横断図の保存
					//X座標は幅方向の距離を保存
					//Y座標は標高を保存
					if (hasRgb) {
						int red = lasPoint[ii].getR();
						int green = lasPoint[ii].getG();
						int blue = lasPoint[ii].getB();
						
						//16ビットRGBだったら　８ビットにする
						if (isRgbFrom0To255 == false) {
							red = red / 256;
							green = green / 256;
							blue = blue / 256;
						}
		
						int colorNumber = DXFColor.getColorNumberRgb(red, green, blue);
						dxfData.addPoint(xx, yy, 0.0, LAYER_NAME_LAS, colorNumber);
					} else {
						dxfData.addPoint(xx, yy, 0.0, LAYER_NAME_LAS);
					}

					bboxLasPoint.expand(xx, yy);
					countPointPlace++;
				}
			}
		}
			
		// With no placed point no file is written, and the case is logged only to ErrorLog.
		if (countPointPlace == 0) {
			ErrorLog.println("DXFSectionFromLas0Action::processSaveDxfOudan1 countPoint is zero");
			return;
		}
			
		//LASからのデータを書き込めた場合のみ枠線等を追加する
		if (bboxLasPoint.isValid()) {
			//中心線の位置の縦線
			dxfData.addLine(0.0, bboxLasPoint.minY, 0.0, 0.0, bboxLasPoint.maxY, 0.0, "0", 256, null);

			//断面番号名を、X軸の下に追加
			double heightSectioNo = dxfSectionFromLas0Dialog.getTextHeightSectionNo();
			// A vertical line at x = 0 marks the center across the elevation range, and the
			// section label sits two text heights below the lowest point; for height 0.5 and a
			// lowest elevation of 23.4 it sits at 22.4.
			double x0 = 0.0;
			double y0 = bboxLasPoint.minY - 2.0 * heightSectioNo;
			dxfData.addText("No." + oudanNumber, "STANDARD", x0, y0, 0.0, heightSectioNo, heightSectioNo, 0.0, false, "0", 256);
	
			//DLの線と値を追加
			double xDL = bboxLasPoint.minX;
			double dd = 10.0;
			// The datum level starts 10 below the lowest point, is truncated toward zero to a
			// multiple of DL_VALUE_PITCH, and loses one more pitch when negative: a lowest point
			// of 23.4 gives 13.4, then 10.0; a lowest point of 3.0 gives -7.0, truncated to -5.0
			// and then lowered to -10.0.
			double minY = bboxLasPoint.minY - dd;
			boolean isNegative = (minY < 0);
			minY = ((int) (minY / DL_VALUE_PITCH)) * DL_VALUE_PITCH;//以下切り捨て
			if (isNegative) {
				minY -= DL_VALUE_PITCH;//以下切り捨てで余計にしてしまっているので　一つ少なくする
			}
	
			String dlValueString = LAYER_NEME_DL + "=" + minY;

			double heightDL = dxfSectionFromLas0Dialog.getTextHeightSectionDl();

			// The line length is the text height times the character count, a rough width for the
			// label; DL=10.0 has 7 characters, so height 1 gives a line of length 7.
			double widthDL = heightDL * dlValueString.length();

			dxfData.addLine(xDL, minY, 0.0, xDL + widthDL, minY, 0.0, LAYER_NEME_DL);
			// The label sits a tenth of its height above the datum line.
			dxfData.addText(dlValueString, "STANDARD", xDL, minY + heightDL / 10.0, 0.0, heightDL, heightDL, 0.0, false, LAYER_NEME_DL, 256);

		}

		dxfData.updateDataRect();

		ArrayList[][] dxfBlockToInsertDimStyleLabelArray = null;

		boolean dataIsDummy = (!hasLicense);

		if (dxfData.writeToFile(fileSaveDxf.getAbsolutePath(), dxfBlockToInsertDimStyleLabelArray, dataIsDummy, landReport)) {

			String log = "ポイント数=" + Fmt.insertComma(countPointPlace);

			landReport.reportSave(fileSaveDxf, log);
		}
	}

	/**
	 * Holds one center line, its cross lines and the LAS points collected for them. polyline2dL,
	 * polyline2dR and arrayListLasPointLR share indexes: index i is the cross section at distance
	 * pitch times i, and the points for its left and right halves go into one list.
	 */
	private class DataSet {
		String layerName;
		Polyline2d polyline2dC;
		Polyline2d[] polyline2dL;
		Polyline2d[] polyline2dR;
		Rect2d rect2dExpand;
		/**
		 * Counts points that pass the rectangle pre-filter; in this class it is only written to
		 * the log.
		 */
		int countInRect2dExpand = 0;

		ArrayList arrayListLasPointC = new ArrayList(1000000);
		ArrayList[] arrayListLasPointLR;

		DataSet(String layerName, Polyline2d polyline2dC) {
			this.layerName = layerName;

			this.polyline2dC = polyline2dC;

			double widthLeft = dxfSectionFromLas0Dialog.getCrossWidthLeft();
			double widthRight = dxfSectionFromLas0Dialog.getCrossWidthRight();
			// The pre-filter box is the center line's bounding box grown on every side by the
			// wider of the two cross widths; a box spanning x 0 to 100 with widths 15 and 20 spans
			// -20 to 120.
			double widthLargest = (widthLeft > widthRight) ? widthLeft : widthRight;

			//データ矩形にpolyline2dを設定する
			rect2dExpand = new Rect2d();
			rect2dExpand.expand(polyline2dC);

			rect2dExpand.minX -= widthLargest;
			rect2dExpand.minY -= widthLargest;
			rect2dExpand.maxX += widthLargest;
			rect2dExpand.maxY += widthLargest;

			// initialize reads the same dialog, so the dialog must still hold this run's settings.
			initialize();
		}

		private void initialize() {
			double pitch = dxfSectionFromLas0Dialog.getCrossPitch();
			double widthLeft = dxfSectionFromLas0Dialog.getCrossWidthLeft();
			double widthRight = dxfSectionFromLas0Dialog.getCrossWidthRight();

			Polyline2d polyline2d = polyline2dC;
			double polyLength = polyline2d.getLength();

			// One cross line per pitch step from the start, including distance zero; a length of
			// 23 with pitch 10 gives three cross lines, at 0, 10 and 20.
			int count = 1 + (int) (polyLength / pitch);

			Polyline2d[] resultWidthLeft = new Polyline2d[count];
			Polyline2d[] resultWidthRight = new Polyline2d[count];

			Point3d[] point3d = new Point3d[count];
			double[] distance = new double[count];

			double distanceCurrent;
			int countFilled = 0;

			for (int ii = 0; ii < count; ii++) {

				distanceCurrent = pitch * ii;

				distance[ii] = distanceCurrent;

				if (distanceCurrent > polyLength) {
					// When this loop stops early, the remaining entries of resultWidthLeft and
					// resultWidthRight stay null and are trimmed off after the loop.
					break;
				}

				// Each Geom2d call overwrites intersectionX and intersectionY, so the center, left
				// and right points are copied out between calls.
				if (Geom2d.getPointDistance(polyline2d.size(), polyline2d.getX(), polyline2d.getY(), distanceCurrent) == false) {
					Chk.wrt("DXFSectionFromLas0Action::DataSet::initialize fall getPointDistance");
					break;
				}

				double xCenter = Geom2d.intersectionX;
				double yCenter = Geom2d.intersectionY;

				if (Geom2d.getPerpendicularPoint(polyline2d.size(), polyline2d.getX(), polyline2d.getY(), distanceCurrent, true, widthLeft) == false) {
					Chk.wrt("DXFSectionFromLas0Action::DataSet::initialize fall getPerpendicularPoint left");
					break;
				}

				double xLeft = Geom2d.intersectionX;
				double yLeft = Geom2d.intersectionY;

				if (Geom2d.getPerpendicularPoint(polyline2d.size(), polyline2d.getX(), polyline2d.getY(), distanceCurrent, false, widthRight) == false) {
					Chk.wrt("DXFSectionFromLas0Action::DataSet::initialize fall getPerpendicularPoint right");
					break;
				}

				double xRight = Geom2d.intersectionX;
				double yRight = Geom2d.intersectionY;

				//中心線と左端の線
				resultWidthLeft[ii] = new Polyline2d(2);
				resultWidthLeft[ii].add(xCenter, yCenter);
				resultWidthLeft[ii].add(xLeft, yLeft);

				//中心線と右端の線
				resultWidthRight[ii] = new Polyline2d(2);
				resultWidthRight[ii].add(xCenter, yCenter);
				resultWidthRight[ii].add(xRight, yRight);

				//中心線の位置
				point3d[ii] = new Point3d(xCenter, yCenter, -999.0);//標高はエラー値
				// countFilled tracks the last index that was fully built, so a failing Geom2d call
				// leaves the arrays ending at the last good section.
				countFilled = ii + 1;
			}


			// After trimming, polyline2dL, polyline2dR and arrayListLasPointLR all have the same
			// length, which process22 and the writers rely on when they index them together.
			polyline2dL = Arrays.copyOf(resultWidthLeft, countFilled);
			polyline2dR = Arrays.copyOf(resultWidthRight, countFilled);

			//横断ごとのLASポイントの集合
			{
				arrayListLasPointLR = new ArrayList[polyline2dL.length];
				for (int ii = 0; ii < arrayListLasPointLR.length; ii++) {
					arrayListLasPointLR[ii] = new ArrayList(1000000);
				}
			}

			Chk.wrt("DXFSectionFromLas0Action::DataSet::initialize layer=" + layerName + " count=" + resultWidthLeft.length);
		}
	}
}
