/*
 * Builds, for each bank of a dike, a chain of low terrain points taken at 2 m station steps along
 * the crown road. It writes them as a CSV, a point shapefile, a plan DXF and a profile DXF, plus
 * one shapefile of the paired station markers. Control runs from the dialog to a .lod terrain
 * read, then a CSV read that fills one DataSet slot per 100 m station. A DXF read turns two layers
 * per bank into a centre polyline, and a sampling pass casts a cross section at each step and
 * keeps the lowest grid point near it. consecutiveChecked, consecutiveConfirm and Geom2d's static
 * result fields are shared state, each read right after the call that sets it.
 */
package ixdefen.main.dxf;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.CheckSegmentTileUtil;
import ixdefen.file.csv.CSVData;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFDataUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point4s;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline2dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.lod.LODDataNode;
import ixdefen.main.lod.LODReadLodAction;
import ixdefen.net.NetUtil;
import ixdefen.route.RouteCenterNet;
import ixdefen.route.RouteSideNet;
import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreator;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Monitor;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

/**
 * Menu action. processDialog must run first, because every later step reads its file paths, layer
 * names and tolerance from the dialog it creates.
 */
public class DXFGetDikePolylineAction  extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "堤防の道路の凹部のポリライン";
	/**
	 * Spacing of the station slots: slot i stands for 100 * i metres, so the 10000 slots span 0 to
	 * 999,900 m.
	 */
	private static final double STATION_PITCH = 100.0f;
	/**
	 * Station step between samples; a 100 m station pair gives (int)(100 / 2 + 0.1) = 50 samples.
	 */
	private static final double SAMPLING_PITCH = 2.0f;
	/**
	 * Starting coordinate of a DataSet side that no CSV row has filled; the code tests leftB and
	 * rightB, not this value.
	 */
	private static final double UNDEFINED_COORDINATE = Double.NEGATIVE_INFINITY;
	/**
	 * ALTITUDE_FOOT, ALTITUDE_CSV and ALTITUDE_TIN are fixed z values. They go to cross sections
	 * and terminal marks, to station-pair check entries, and to the DXF layer polylines
	 * respectively; the computations here read only x and y of those features.
	 */
	private static final double ALTITUDE_FOOT = 12.0f;
	private static final double ALTITUDE_CSV = 10.0f;
	private static final double ALTITUDE_TIN = 8.0f;
	/**
	 * Number of station slots allocated in process02.
	 */
	private static final int DATA_SET_SIZE = 10000;
	/**
	 * Tile capacity given to the spatial structures built in process21_OLD.
	 */
	private static final int OBJECT_PER_TILE = 30;
	/**
	 * A gap of this many metres or more between consecutive output points turns saveCsv1's gap
	 * report into a warning.
	 */
	private static final double MAX_DISTANCE = 10.0f;
	/**
	 * Fraction of the distance to a hit bank line that a cross-section half keeps; a hit 6 m from
	 * the centre gives a 4.8 m half.
	 */
	private static final double RATIO_RATIO = 0.8;
	/**
	 * A terrain grid point counts for a cross section only within this distance of it; process32
	 * compares squared distances against 0.25.
	 */
	private static final double HALF_WIDTH = 0.5f;
	/**
	 * Multiplier on the perpendicular offset from Geom2d.getPerpendicularPoint; it sets how far
	 * the shoot toward each bank line reaches.
	 */
	private static final double MAX_SEGMENT_LENGTH = 10.0f;
	/**
	 * Built on the first processDialog and reused afterwards; supplies paths, layer names and the
	 * tolerance percent to every later step.
	 */
	private DXFGetDikePolylineDialog dxfGetDikePolylineDialog;
	public DXFGetDikePolylineAction(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}
	/**
	 * Shows the settings dialog and returns whether the user confirmed it. The dialog is built,
	 * packed and centred only once; later calls just re-run initialize on it. A missing license is
	 * only written to the debug log, and the dialog still opens. isOK is read right after
	 * setVisible returns.
	 */
	@Override
	public boolean processDialog() {
		if (!hasLicense) {
			Chk.wrt("DXFGetDikePolylineAction::processDialog hasLicense="+ this.hasLicense);
		}
		LandFrame landFrame = this.appMediator.getLandFrame();
		if (this.dxfGetDikePolylineDialog == null) {
			this.dxfGetDikePolylineDialog = new DXFGetDikePolylineDialog(MENU_NAME, this.appMediator);
			this.dxfGetDikePolylineDialog.initialize();
			this.dxfGetDikePolylineDialog.pack();
			this.dxfGetDikePolylineDialog.setLocationToCenter(landFrame);
		}
		else {
			this.dxfGetDikePolylineDialog.initialize();
		}
		this.dxfGetDikePolylineDialog.setVisible(true);
		if (!this.dxfGetDikePolylineDialog.isOK()) {
			return false;
		}
		return true;
	}
	/**
	 * Runs the whole job and always returns true; problems surface as warnings and report lines,
	 * not through the return value.
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoT, Rect3d hasCoordinateBoundary) {
		process01(
			checkInfo
			, checkInfoT
			, hasCoordinateBoundary
		);
		return true;
	}
	/**
	 * Checks the .lod path from the dialog, reads the terrain tree from it and hands that tree to
	 * process02. An empty or nonexistent path stops with a warning dialog. A null tree from the
	 * reader stops with a warning that names the file.
	 */
	private void process01(
		CheckInfo checkInfo
		, CheckInfo checkInfoT
		, Rect3d hasCoordinateBoundary
	) {
		double terminalPercent = this.dxfGetDikePolylineDialog.getTerminalLengthPercent();
		// The tolerance percent is only reported here; process31 reads it again for each station
		// pair.
		this.landReport.report(Reportable.REPORT, "堤防の天端の中心のポリライン上での距離の許容値（パーセント） = " + terminalPercent);
		String openLod = this.dxfGetDikePolylineDialog.getOpenLod();
		if (openLod == null || openLod.length() == 0) {
			this.appMediator.showWarningDialog(".lodの入力ファイルが指定されていません");
			return;
		}
		File fileLod = new File(openLod);
		if (!fileLod.exists()) {
			this.appMediator.showWarningDialog(".lodのファイル[" + openLod + "]がありません");
			return;
		}
		if (!fileLod.isFile()) {
			this.appMediator.showWarningDialog(".lodのファイル[" + openLod + "]はファイルではありません");
		}
		LODReadLodAction lodReadLodAction = new LODReadLodAction(
			"開く LOD(.lod)"
			, this.appMediator
		);
		// Reads the file into a LODDataNode tree; a null result means the read failed.
		LODDataNode lodRootNode = lodReadLodAction.process2(
			fileLod
			, false
		);
		if (lodRootNode == null) {
			this.appMediator.showWarningDialog(
				MENU_NAME
				, fileLod + "のリードで問題が発生しました"
			);
			return;
		}
		process02(
			lodRootNode
			, checkInfo
			, checkInfoT
			, hasCoordinateBoundary
		);
	}
	/**
	 * Drives the pipeline: station slots, CSV fill, one centre polyline per bank, sampling per
	 * bank, then output. Both banks' raw layer polylines go into one CheckSegmentTile, so a cross
	 * section on either bank can be stopped by any layer line of either side. A bank's files are
	 * written only if its sampling produced points; the station shapefile is written every time.
	 */
	private void process02(
		LODDataNode lodRootNode
		, CheckInfo checkInfo
		, CheckInfo checkInfoT
		, Rect3d hasCoordinateBoundary
	) {
		// Slot i gets distance 100 * i; for example, slot 237 stands for 23,700 m.
		DataSet[] dataSet = new DataSet[DXFGetDikePolylineAction.DATA_SET_SIZE];
		for (int iDataSet = 0; iDataSet < dataSet.length; ++iDataSet) {
			dataSet[iDataSet] = new DataSet(DXFGetDikePolylineAction.STATION_PITCH * iDataSet);
		}
		process10(
			dataSet
			, checkInfo
			, checkInfoT
			, hasCoordinateBoundary
		);
		// polylines of both banks are collected into one list
		ArrayList<Polyline3d> polyline3dList = new ArrayList<>(100);
		// process20 returns null when the DXF read or a layer fails; process30 then adds no points
		// for that bank.
		Polyline3d polyline3dCenterLeft = process20(
			lodRootNode
			, true
			, polyline3dList
			, checkInfo
			, checkInfoT
		);
		Polyline3d polyline3dCenterRight = process20(
			lodRootNode
			, false
			, polyline3dList
			, checkInfo
			, checkInfoT
		);
		// Typed copy of the collected layer polylines for CheckSegmentTileUtil. It comes after
		// both process20 calls, so lines of both banks are indexed.
		Object[] objectArray = polyline3dList.toArray();
		Polyline3d[] polyline3dArray = new Polyline3d[objectArray.length];
		System.arraycopy(objectArray, 0, polyline3dArray, 0, objectArray.length);
		CheckSegmentTile checkSegmentTile = CheckSegmentTileUtil.createCheckSegmentTile(polyline3dArray);
		ArrayList<Point4d> point4dListLeft = new ArrayList<>(100000);
		process30(
			lodRootNode
			, checkSegmentTile
			, true
			, dataSet
			, polyline3dCenterLeft
			, point4dListLeft
			, checkInfo
			, checkInfoT
		);
		ArrayList<Point4d> point4dListRight = new ArrayList<>(100000);
		process30(
			lodRootNode
			, checkSegmentTile
			, false
			, dataSet
			, polyline3dCenterRight
			, point4dListRight
			, checkInfo
			, checkInfoT
		);
		if (!point4dListLeft.isEmpty()) {
			objectArray = point4dListLeft.toArray();
			Point4d[] point4dArray = new Point4d[objectArray.length];
			System.arraycopy(objectArray, 0, point4dArray, 0, objectArray.length);
			saveCsv0(true, point4dArray);
			saveShpPoint0(true, point4dArray);
			saveDxfPlan(true, point4dArray);
			saveDxfProfile(true, point4dArray);
		}
		if (!point4dListRight.isEmpty()) {
			objectArray = point4dListRight.toArray();
			Point4d[] point4dArray = new Point4d[objectArray.length];
			System.arraycopy(objectArray, 0, point4dArray, 0, objectArray.length);
			saveCsv0(false, point4dArray);
			saveShpPoint0(false, point4dArray);
			saveDxfPlan(false, point4dArray);
			saveDxfProfile(false, point4dArray);
		}
		saveShpPolyline(dataSet);
	}
	/**
	 * Fills the station slots from both banks' CSV files. It then adds one check entry per station
	 * that has both sides: a segment between the two markers with its midpoint as the marker
	 * position, numbered from 1.
	 */
	private void process10(
		DataSet[] dataSet
		, CheckInfo checkInfo
		, CheckInfo checkInfoT
		, Rect3d hasCoordinateBoundary
	) {
		process11(
			dataSet
			, true
			, checkInfo
			, checkInfoT
			, hasCoordinateBoundary
		);
		process11(
			dataSet
			, false
			, checkInfo
			, checkInfoT
			, hasCoordinateBoundary
		);
		this.consecutiveChecked = 0;
		for (int iDataSet = 0; iDataSet < dataSet.length; ++iDataSet) {
			if (!dataSet[iDataSet].leftB || !dataSet[iDataSet].rightB) {
				continue;
			}
			++this.consecutiveChecked;
			Point3d point3dC = new Point3d(
				(dataSet[iDataSet].leftX + dataSet[iDataSet].rightX) / 2.0f
				, (dataSet[iDataSet].leftY + dataSet[iDataSet].rightY) / 2.0f
				, DXFGetDikePolylineAction.ALTITUDE_CSV
			);
			Polyline3d polyline3d = new Polyline3d(2);
			polyline3d.add(dataSet[iDataSet].leftX, dataSet[iDataSet].leftY, DXFGetDikePolylineAction.ALTITUDE_CSV);
			polyline3d.add(dataSet[iDataSet].rightX, dataSet[iDataSet].rightY, DXFGetDikePolylineAction.ALTITUDE_CSV);
			checkInfo.addInfo(
				this.consecutiveChecked
				, "距離票　対の点"
				, polyline3d
				, point3dC
				, polyline3d
			);
		}
	}
	/**
	 * Reads one bank's station-marker CSV and stores each row's coordinates in the slot whose
	 * distance is within 1 m of the row's distance. Rows are skipped if they have fewer than 7
	 * columns, an empty column 0, 2, 5 or 6, or non-numeric coordinates. A later row for the same
	 * slot overwrites an earlier one. A nonexistent file is only a warning and leaves that bank's
	 * flags false.
	 */
	private void process11(
		DataSet[] dataSet
		, boolean isLeft
		, CheckInfo checkInfo
		, CheckInfo checkInfoT
		, Rect3d hasCoordinateBoundary
	) {
		String openCsv;
		if (isLeft) {
			openCsv = this.dxfGetDikePolylineDialog.getOpenCsvL();
		} else {
			openCsv = this.dxfGetDikePolylineDialog.getOpenCsvR();
		}
		File file = new File(openCsv);
		if (!file.exists()) {
			this.landReport.report(Reportable.WARNING, "「" + openCsv + "」がありません");
			return;
		}
		CSVData csvData = CSVData.readCsvFile(file, this.landReport);
		if (csvData == null) {
			return;
		}
		this.consecutiveChecked = 0;
		int rowCount = csvData.getRowCount();
		// Starts at 1, so row 0 is treated as a header.
		for (int iRow = 1; iRow < rowCount; ++iRow) {
			String[] stringArray = csvData.getString(iRow);
			if (stringArray == null || stringArray.length < 7) {
				Chk.wrt("DXFGetDikePolylineAction::process11 skip rowIndex="+ iRow);
				continue;
			}
			if (stringArray[0] == null || stringArray[0].length() == 0) {
				continue;
			}
			if (stringArray[2] == null || stringArray[2].length() == 0) {
				continue;
			}
			if (stringArray[5] == null || stringArray[5].length() == 0) {
				continue;
			}
			if (stringArray[6] == null || stringArray[6].length() == 0) {
				continue;
			}
			// station distance in metres from the kilometre (column 0) and metre (column 2) values
			double distance = StringUtil.parseInt(stringArray[0]) * 1000.0f
							+ StringUtil.parseInt(stringArray[2]);
			// Commas are stripped before the number test, so values written with thousands
			// separators still parse.
			String string5 = StringUtil.removeComma(stringArray[5]);
			String string6 = StringUtil.removeComma(stringArray[6]);
			if (!StringUtil.isNumber(string5) || !StringUtil.isNumber(string6)) {
				Chk.wrt("DXFGetDikePolylineAction::process11 not number string5=["+ string5+ "] string6=["+ string6+ "]");
				continue;
			}
			// Column 6 becomes x and column 5 becomes y.
			double x = StringUtil.parseDouble(string6);
			double y = StringUtil.parseDouble(string5);
			boolean isElse = false;
			// Linear search over all 10000 slots; only distances within 1 m of a multiple of 100
			// land. Example: column 0 = 12 and column 2 = 0 give 12,000 m, which matches slot 120.
			// Column 2 = 35 gives 12,035 m, which matches no slot and draws a warning.
			for (int iDataSet = 0; iDataSet < dataSet.length; ++iDataSet) {
				if (Math.abs(distance - dataSet[iDataSet].distance) < 1.0f) {
					if (isLeft) {
						dataSet[iDataSet].leftX = x;
						dataSet[iDataSet].leftY = y;
						dataSet[iDataSet].leftB = true;
						// Column 4 is kept as the marker label written to the station shapefile.
						dataSet[iDataSet].leftString = stringArray[4];
					} else {
						dataSet[iDataSet].rightX = x;
						dataSet[iDataSet].rightY = y;
						dataSet[iDataSet].rightB = true;
						dataSet[iDataSet].rightString = stringArray[4];
					}
					isElse = true;
					break;
				}
			}
			// The warning shows iRow + 1 as a 1-based row number.
			if (!isElse) {
				this.landReport.report(
					Reportable.WARNING
					, file.getName()
						+ " "
						+ (iRow + 1)
						+ "行の距離="
						+ distance
						+ "mが処理できません"
				);
			}
			// The boundary grows for every parsed row, whether or not it matched a slot.
			hasCoordinateBoundary.expand(x, y);
		}
	}
	/**
	 * Reads the DXF named in the dialog and builds one bank's centre polyline from that bank's
	 * pair of layers. The file is read again on each call, once for the left bank and once for the
	 * right. Returns null if the read fails or if process21 does.
	 */
	private Polyline3d process20(
		LODDataNode lodRootNode
		, boolean isLeft
		, ArrayList<Polyline3d> polyline3dList
		, CheckInfo checkInfo
		, CheckInfo checkInfoT
	) {
		String openDxf = this.dxfGetDikePolylineDialog.getOpenDxf();
		File fileDXF = new File(openDxf);
		DXFData data = DXFReadUtil.readDxfFileWithoutDisplay(fileDXF, this.appMediator);
		if (data == null) {
			Chk.wrt("DXFGetDikePolylineAction::process20 null dxfData0");
			return null;
		}
		String layerLeftPoly = this.dxfGetDikePolylineDialog.getLayerNameLeft0();
		String layerLeftLine = this.dxfGetDikePolylineDialog.getLayerNameLeft1();
		String layerRightPoly = this.dxfGetDikePolylineDialog.getLayerNameRight0();
		String layerRightLine = this.dxfGetDikePolylineDialog.getLayerNameRight1();
		this.landReport.report(Reportable.GOODNEWS, "リード "+ fileDXF.getAbsolutePath());
		if (isLeft) {
			return process21(
				lodRootNode
				, data
				, layerLeftPoly
				, layerLeftLine
				, polyline3dList
				, checkInfo
				, checkInfoT
			);
		}
		return process21(
			lodRootNode
			, data
			, layerRightPoly
			, layerRightLine
			, polyline3dList
			, checkInfo
			, checkInfoT
		);
	}
	/**
	 * Builds a bank's centre polyline from two DXF layers. Each layer's polylines and lines get
	 * height ALTITUDE_TIN and are appended to polyline3dList, then joined into one polyline per
	 * layer. The centre between the two joined lines is built in 2D, passed to
	 * lodRootNode.processTo3D and returned. Each intermediate result is added to checkInfo under
	 * the next consecutiveChecked number.
	 */
	private Polyline3d process21(
		LODDataNode lodRootNode
		, DXFData data
		, String layerName0
		, String layerName1
		, ArrayList<Polyline3d> polyline3dList
		, CheckInfo checkInfo
		, CheckInfo checkInfoT
	) {
		// Layer names are matched ignoring case; a missing layer, or one with no polylines or
		// lines, gives a warning and null.
		if (!data.hasDxfLayerIgnoreCase(layerName0)) {
			this.landReport.report(Reportable.WARNING, data.getFileName() + "にレイヤ「" + layerName0 + "」がありません");
			return null;
		}
		if (!data.hasDxfLayerIgnoreCase(layerName1)) {
			this.landReport.report(Reportable.WARNING, data.getFileName() + "にレイヤ「" + layerName1 + "」がありません");
			return null;
		}
		Polyline3d polyline3d0Array[] = DXFDataUtil.getPolylineAndLine(data, layerName0);
		Polyline3d polyline3d1Array[] = DXFDataUtil.getPolylineAndLine(data, layerName1);
		if (polyline3d0Array == null) {
			this.landReport.report(Reportable.WARNING, data.getFileName() + "のレイヤ「" + layerName0 + "」にポリライン・ラインがありません");
			return null;
		}
		if (polyline3d1Array == null) {
			this.landReport.report(Reportable.WARNING, data.getFileName() + "のレイヤ「" + layerName1 + "」にポリライン・ラインがありません");
			return null;
		}
		// The pieces go into polyline3dList before joining, so the segment index sees them as
		// drawn.
		for (int iPolyline = 0; iPolyline < polyline3d0Array.length; ++iPolyline) {
			polyline3d0Array[iPolyline].setZ(DXFGetDikePolylineAction.ALTITUDE_TIN);
			polyline3dList.add(polyline3d0Array[iPolyline]);
		}
		for (int iPolyline = 0; iPolyline < polyline3d1Array.length; ++iPolyline) {
			polyline3d1Array[iPolyline].setZ(DXFGetDikePolylineAction.ALTITUDE_TIN);
			polyline3dList.add(polyline3d1Array[iPolyline]);
		}
		// Joins each layer's pieces into a single polyline; the 2D copies below keep only x and y.
		Polyline3d polyline3d0 = NetUtil.getConnectedOnePolyline(polyline3d0Array, checkInfo);
		Polyline3d polyline3d1 = NetUtil.getConnectedOnePolyline(polyline3d1Array, checkInfo);
		Polyline2d polyline2d0 = new Polyline2d(polyline3d0.size(), polyline3d0.getX(), polyline3d0.getY());
		Polyline2d polyline2d1 = new Polyline2d(polyline3d1.size(), polyline3d1.getX(), polyline3d1.getY());
		++this.consecutiveChecked;
		checkInfo.addInfo(
			this.consecutiveChecked
			, "レイヤ「"+ layerName0+ "」の一本化したポリライン"
			, polyline3d0
			, polyline3d0.getFirstPoint()
			, polyline3d0
		);
		++this.consecutiveChecked;
		checkInfo.addInfo(
			this.consecutiveChecked
			, "レイヤ「"+ layerName1+ "」の一本化したポリライン"
			, polyline3d1
			, polyline3d1.getFirstPoint()
			, polyline3d1
		);
		// Centre between the two joined layer lines, built from x and y alone; processTo3D then
		// works on the 3D copy.
		Polyline2d polyline2dC = Polyline2dUtil.createCenterPolyline(polyline2d0, polyline2d1);
		Polyline3d polyline3dC = new Polyline3d(
			polyline2dC.size()
			, polyline2dC.getX()
			, polyline2dC.getY()
		);
		lodRootNode.processTo3D(polyline3dC);
		++this.consecutiveChecked;
		checkInfo.addInfo(
			this.consecutiveChecked
			, "中心線"
			, polyline3dC
			, polyline3dC.getFirstPoint()
			, polyline3dC
		);
		return polyline3dC;
	}
	/**
	 * Builds the centre polyline another way. A TIN is created from both layers' polylines, seeded
	 * at the midpoint of their closest vertex pair, and RouteCenterNet takes centre lines from its
	 * links, which are then joined into one. It also appends the layer polylines to polyline3dList
	 * at height ALTITUDE_TIN. Returns null on empty layers, a cancelled or failed TIN, or no
	 * centre lines.
	 */
	private Polyline3d process21_OLD(
		LODDataNode lodRootNode
		, DXFData data
		, String layerName0
		, String layerName1
		, ArrayList<Polyline3d> polyline3dList
		, CheckInfo checkInfo
		, CheckInfo checkInfoT
	) {
		Polyline3d polyline3d0Array[] = DXFDataUtil.getPolylineAndLine(data, layerName0);
		Polyline3d polyline3d1Array[] = DXFDataUtil.getPolylineAndLine(data, layerName1);
		if (polyline3d0Array == null) {
			ErrorLog.println("DXFGetDikePolylineAction::process21 null polyline3d0 layerName=["+ layerName0+ "]");
			return null;
		}
		if (polyline3d1Array == null) {
			ErrorLog.println("DXFGetDikePolylineAction::process21 null polyline3d1 layerName=["+ layerName1+ "]");
			return null;
		}
		// The boundary and vertex total computed here size RouteSideNet, TINCreator and
		// TriPointTile below.
		Rect2d wkHasCoordinateBoundary = new Rect2d();
		int sumVertexCount = 0;
		for (int iPolyline = 0; iPolyline < polyline3d0Array.length; ++iPolyline) {
			polyline3d0Array[iPolyline].setZ(DXFGetDikePolylineAction.ALTITUDE_TIN);
			wkHasCoordinateBoundary.expand(polyline3d0Array[iPolyline]);
			sumVertexCount +=polyline3d0Array[iPolyline].size();
			polyline3dList.add(polyline3d0Array[iPolyline]);
		}
		for (int iPolyline = 0; iPolyline < polyline3d1Array.length; ++iPolyline) {
			polyline3d1Array[iPolyline].setZ(DXFGetDikePolylineAction.ALTITUDE_TIN);
			wkHasCoordinateBoundary.expand(polyline3d1Array[iPolyline]);
			sumVertexCount += polyline3d1Array[iPolyline].size();
			polyline3dList.add(polyline3d1Array[iPolyline]);
		}
		// A single seed at the midpoint of the closest vertex pair between the two layers, with z
		// set to 0.
		Point3d insideSeedPoint3dArray[] = new Point3d[1];
		Point4d point4d = createInsidePoint0(polyline3d0Array, polyline3d1Array);
		insideSeedPoint3dArray[0] = new Point3d(point4d.x, point4d.y, 0.0f);
		RouteSideNet routeSideNet = new RouteSideNet(
			wkHasCoordinateBoundary
			, sumVertexCount
			, DXFGetDikePolylineAction.OBJECT_PER_TILE
		);
		routeSideNet.setSkipOpposite();
		for (int iPolyline = 0; iPolyline < polyline3d0Array.length; ++iPolyline) {
			routeSideNet.addPolyline(
				polyline3d0Array[iPolyline]
				, polyline3d0Array[iPolyline]
			);
		}
		for (int iPolyline = 0; iPolyline < polyline3d1Array.length; ++iPolyline) {
			routeSideNet.addPolyline(
				polyline3d1Array[iPolyline]
				, polyline3d1Array[iPolyline]
			);
		}
		TINCreateInfo tinCreateInfo = new TINCreateInfo(49);
		tinCreateInfo.setSeedPoint(insideSeedPoint3dArray);
		tinCreateInfo.setRouteSideNet(routeSideNet);
		TINCreator tinCreator = new TINCreator(
			wkHasCoordinateBoundary
			, sumVertexCount
			, tinCreateInfo
		);
		for (int iPolyline = 0; iPolyline < polyline3d0Array.length; ++iPolyline) {
			tinCreator.addPolyline(
				polyline3d0Array[iPolyline]
				, polyline3d0Array[iPolyline]
			);
		}
		for (int iPolyline = 0; iPolyline < polyline3d1Array.length; ++iPolyline) {
			tinCreator.addPolyline(
				polyline3d1Array[iPolyline]
				, polyline3d1Array[iPolyline]
			);
		}
		tinCreator.setUp();
		LandFrame landFrame = this.appMediator.getLandFrame();
		new Monitor(tinCreator, MENU_NAME + " : ネットワーク作成中").spawn(landFrame);
		// TriPointTile is sized for twice the input vertex count.
		TriPointTile triPointTile = new TriPointTile(
			wkHasCoordinateBoundary
			, sumVertexCount * 2
			, DXFGetDikePolylineAction.OBJECT_PER_TILE
		);
		// false means either a cancel or a failure; isCanceled picks the report text.
		boolean isOK = tinCreator.createTIN(triPointTile);
		if (!isOK) {
			if (tinCreator.isCanceled()) {
				this.landReport.report(Reportable.WARNING, "TIN作成がキャンセルされました");
			} else {
				this.landReport.report(Reportable.WARNING, "TIN作成に失敗しました");
			}
			return null;
		}
		RouteCenterNet routeCenterNet = new RouteCenterNet(
			wkHasCoordinateBoundary
			, sumVertexCount
			, DXFGetDikePolylineAction.OBJECT_PER_TILE
			, triPointTile
			, triPointTile
		);
		tinCreator.sendLinkToRouteCenterNet(routeCenterNet);
		routeCenterNet.straightBranch();
		Polyline3d[] polyline3dCenterArray = routeCenterNet.getPolyline3d();
		if (polyline3dCenterArray == null) {
			Chk.wrt("DXFGetDikePolylineAction::process21 polyline3dCenter is null");
			return null;
		}
		// Two-point polylines are dropped before joining; if none remain the method returns null.
		polyline3dCenterArray = Polyline3dUtil.removeTwoPointPolyline(polyline3dCenterArray);
		if (polyline3dCenterArray == null) {
			Chk.wrt("DXFGetDikePolylineAction::process21 polyline3dCenter is null");
			return null;
		}
		Polyline3d polyline3dCenter = NetUtil.getConnectedOnePolyline(polyline3dCenterArray, checkInfo);
		lodRootNode.processTo3D(polyline3dCenter);
		polyline3dCenter.removeSamePoint();
		return polyline3dCenter;
	}
	/**
	 * Walks the station slots. For each slot with both sides filled, it samples the stretch to the
	 * next such slot through process31. The inner loop breaks after the first complete later slot,
	 * so each consecutive pair is handled once, and a slot missing a side just makes the pair span
	 * more than 100 m. Both counters restart at 0 for each bank.
	 */
	private void process30(
		LODDataNode lodRootNode
		, CheckSegmentTile checkSegmentTile
		, boolean isLeft
		, DataSet[] dataSet
		, Polyline3d polyline3dCenter
		, ArrayList<Point4d> point4dList
		, CheckInfo checkInfo
		, CheckInfo checkInfoT
	) {
		this.consecutiveChecked = 0;
		this.consecutiveConfirm = 0;
		if (polyline3dCenter == null) {
			return;
		}
		// iFirst stops one short of the end because it needs a later slot.
		for (int iFirst = 0; iFirst < dataSet.length - 1; ++iFirst) {
			if (!dataSet[iFirst].leftB || !dataSet[iFirst].rightB) {
				continue;
			}
			for (int iLast = iFirst + 1; iLast < dataSet.length; ++iLast) {
				if (!dataSet[iLast].leftB || !dataSet[iLast].rightB) {
					continue;
				}
				process31(
					iFirst
					, iLast
					, lodRootNode
					, checkSegmentTile
					, isLeft
					, dataSet[iFirst]
					, dataSet[iLast]
					, polyline3dCenter
					, point4dList
					, checkInfo
					, checkInfoT
				);
				break;
			}
		}
	}
	/**
	 * Samples one station pair along the centre polyline. Each station's marker on this bank is
	 * projected to its nearest point on the centre, and the along-line gap between the projections
	 * is compared with the station gap. Within tolerance, points are sampled via process32;
	 * otherwise the pair goes to checkInfoT as a possible end of the centre line. Coincident
	 * projections or a failed distance lookup end the method with nothing added.
	 */
	private void process31(
		int iFirst
		, int iLast
		, LODDataNode lodRootNode
		, CheckSegmentTile checkSegmentTile
		, boolean isLeft
		, DataSet dataSetFirst
		, DataSet dataSetLast
		, Polyline3d polyline3dCenter
		, ArrayList<Point4d> point4dList
		, CheckInfo checkInfo
		, CheckInfo checkInfoT
	) {
		if (iLast - iFirst != 2) {
			Chk.wrt("DXFGetDikePolylineAction::process31 isLeft="+ isLeft+ " indexI="+ iFirst+ " indexJ="+ iLast);
		}
		if (Math.abs(dataSetLast.distance - 23700.0f) < 0.1) {
			Chk.wrt("DXFGetDikePolylineAction::process31 23700 isLeft="+ isLeft+ " indexI="+ iFirst+ " indexJ="+ iLast);
		}
		double firstX;
		double firstY;
		if (isLeft) {
			// getNearestPoint leaves its result in Geom2d.intersectionX and intersectionY, which
			// are read right after the branch; any other Geom2d call in between would overwrite
			// them.
			Geom2d.getNearestPoint(
				dataSetFirst.leftX
				, dataSetFirst.leftY
				, polyline3dCenter.size()
				, polyline3dCenter.getX()
				, polyline3dCenter.getY()
			);
		} else {
			Geom2d.getNearestPoint(
				dataSetFirst.rightX
				, dataSetFirst.rightY
				, polyline3dCenter.size()
				, polyline3dCenter.getX()
				, polyline3dCenter.getY()
			);
		}
		firstX = Geom2d.intersectionX;
		firstY = Geom2d.intersectionY;
		double lastX;
		double lastY;
		if (isLeft) {
			Geom2d.getNearestPoint(
				dataSetLast.leftX
				, dataSetLast.leftY
				, polyline3dCenter.size()
				, polyline3dCenter.getX()
				, polyline3dCenter.getY()
			);
		} else {
			Geom2d.getNearestPoint(
				dataSetLast.rightX
				, dataSetLast.rightY
				, polyline3dCenter.size()
				, polyline3dCenter.getX()
				, polyline3dCenter.getY()
			);
		}
		lastX = Geom2d.intersectionX;
		lastY = Geom2d.intersectionY;
		if (Geom2d.isSame(firstX, firstY, lastX, lastY)) {
			Chk.wrt(
				"DXFGetDikePolylineAction::process31 isLeft="
					+ isLeft
					+ " indexI="
					+ iFirst
					+ " indexJ="
					+ iLast
					+ " init and term is same"
				);
			return;
		}
		double distanceFirst;
		// The along-line distance to the projection comes back in Geom2d.distance1.
		if (!Geom2d.getDistanceOn(
			polyline3dCenter.size()
			, polyline3dCenter.getX()
			, polyline3dCenter.getY()
			, firstX
			, firstY
			, true
		)) {
			ErrorLog.println("DXFGetDikePolylineAction::process31 fail init distance");
			return;
		}
		distanceFirst = Geom2d.distance1;
		double distanceLast;
		if (!Geom2d.getDistanceOn(
			polyline3dCenter.size()
			, polyline3dCenter.getX()
			, polyline3dCenter.getY()
			, lastX
			, lastY
			, true
		)) {
			ErrorLog.println("DXFGetDikePolylineAction::process31 fail term distance");
			return;
		}
		distanceLast = Geom2d.distance1;
		double terminalPercent = this.dxfGetDikePolylineDialog.getTerminalLengthPercent();
		// Percent turned into a fraction, for example 90 to 0.9.
		double terminalLengthPercent = terminalPercent / 100.0f;
		double distanceT = dataSetLast.distance - dataSetFirst.distance;
		double distanceD = distanceLast - distanceFirst;
		// Accepts the pair when the along-line gap lies within the fraction on either side of the
		// station gap. Example: with a station gap of 100 and 90 percent, absolute gaps from 90 to
		// 110 are accepted, while 85 or 120 becomes a terminal candidate.
		if (distanceT * terminalLengthPercent <= Math.abs(distanceD)
				&& Math.abs(distanceD) <= distanceT * (2 - terminalLengthPercent)) {
			// Sample count from the station gap: 100 m gives 50, and a 200 m gap across an
			// incomplete slot gives 100. The added 0.1 keeps a quotient just under a whole number
			// from truncating one lower.
			int iend = (int)(distanceT / DXFGetDikePolylineAction.SAMPLING_PITCH + 0.1);
			// Step along the centre. It keeps the sign of distanceD, so a centre drawn against the
			// station direction is walked backward. Example: distanceD = 104 over 50 samples gives
			// 2.08 m per step.
			double pitch = distanceD / iend;
			for (int i = 0; i < iend; ++i) {
				// Sample i sits at distanceFirst + pitch * i along the centre but is labelled with
				// station first + 2 * i. So the last sample of a 100 m pair is labelled first +
				// 98, and the next pair begins at its own first station.
				double stationDistance = distanceFirst + pitch * i;
				if(Geom2d.getPointDistance(
					polyline3dCenter.size()
					, polyline3dCenter.getX()
					, polyline3dCenter.getY()
					, stationDistance
				)) {
					process32(
						lodRootNode
						, checkSegmentTile
						, polyline3dCenter
						, stationDistance
						, Geom2d.intersectionX
						, Geom2d.intersectionY
						, dataSetFirst.distance + i * DXFGetDikePolylineAction.SAMPLING_PITCH
						, point4dList
						, checkInfo
					);
				} else {
					Chk.wrt("DXFGetDikePolylineAction::process31 fail Geom2d.getPointDistance");
				}
			}
			// Called once per accepted pair, after all of its samples.
			lodRootNode.freePoint3dCache();
			return;
		}
		Chk.wrt(
			"DXFGetDikePolylineAction::process31 may be terminal isLeft="
				+ isLeft
				+ " indexI="
				+ iFirst
				+ " indexJ="
				+ iLast
			);
		Chk.wrt(
			"DXFGetDikePolylineAction::process31 may be terminal distT="
				+ distanceT
				+ " distD="
				+ distanceD
			);
		// Terminal candidate: a segment between the two projections, numbered by
		// consecutiveConfirm.
		++this.consecutiveConfirm;
		Polyline3d polyline3d = new Polyline3d(2);
		polyline3d.add(firstX, firstY, DXFGetDikePolylineAction.ALTITUDE_FOOT);
		polyline3d.add(lastX, lastY, DXFGetDikePolylineAction.ALTITUDE_FOOT);
		Point3d point3d = new Point3d(firstX, firstY, DXFGetDikePolylineAction.ALTITUDE_FOOT);
		checkInfoT.addInfo(
			this.consecutiveConfirm
			, "堤防の天端の中心のポリラインの端"
				+ " 距離 "
				+ dataSetFirst.distance
				+ " から "
				+ dataSetLast.distance
			, polyline3d
			, point3d
			, polyline3d
		);
	}
	/**
	 * Finds one output point for a sample. It builds a cross section through the centre point and
	 * gathers terrain grid points within its reach from the LOD tree. The lowest one lying within
	 * HALF_WIDTH of the cross section is appended as (x, y, z, target), with w holding the station
	 * label. No grid point in range gives a check entry at height -999; points in range but none
	 * close enough give only a debug line.
	 */
	private void process32(
		LODDataNode lodRootNode
		, CheckSegmentTile checkSegmentTile
		, Polyline3d polyline3dCenter
		, double stationDistance
		, double centerX
		, double centerY
		, double target
		, ArrayList<Point4d> point4dList
		, CheckInfo checkInfo
	) {
		int iend = polyline3dCenter.size();
		double[] x = polyline3dCenter.getX();
		double[] y = polyline3dCenter.getY();
		// Called with true and then false, getPerpendicularPoint yields a point on each side of
		// the centre at stationDistance. Their offsets from the centre give the two cross-section
		// directions.
		boolean isOK = Geom2d.getPerpendicularPoint(
			iend
			, x
			, y
			, stationDistance
			, true
			, 1.0f
		);
		if (!isOK) {
			ErrorLog.println("DXFGetDikePolylineAction::process32 fail left getPerpendicularPoint");
			return;
		}
		double ldx = Geom2d.intersectionX - centerX;
		double ldy = Geom2d.intersectionY - centerY;
		isOK = Geom2d.getPerpendicularPoint(
			iend
			, x
			, y
			, stationDistance
			, false
			, 1.0f
		);
		if (!isOK) {
			ErrorLog.println("DXFGetDikePolylineAction::process32 fail right getPerpendicularPoint");
			return;
		}
		double rdx = Geom2d.intersectionX - centerX;
		double rdy = Geom2d.intersectionY - centerY;
		Polyline3d polyline3d = new Polyline3d(2);
		double radius = 0.0f;
		Point4s point4s = new Point4s();
		double ldx2;
		double ldy2;
		// Shoots from the centre along the left offset times MAX_SEGMENT_LENGTH. If the shot meets
		// a layer segment, the half is cut to RATIO_RATIO of the way to the hit; otherwise it
		// keeps the plain offset. Example: a hit 6 m away gives a 4.8 m half.
		if (checkSegmentTile.getIntersectionShoot(
			centerX
			, centerY
			, centerX + ldx * DXFGetDikePolylineAction.MAX_SEGMENT_LENGTH
			, centerY + ldy * DXFGetDikePolylineAction.MAX_SEGMENT_LENGTH
			, point4s
		)) {
			ldx2 = (point4s.x - centerX) * DXFGetDikePolylineAction.RATIO_RATIO;
			ldy2 = (point4s.y - centerY) * DXFGetDikePolylineAction.RATIO_RATIO;
		} else {
			ldx2 = ldx;
			ldy2 = ldy;
		}
		// radius ends as the longer of the two halves and bounds the grid search around the
		// centre.
		double l = Math.sqrt(ldx2 * ldx2 + ldy2 * ldy2);
		if (l > radius) {
			radius = l;
		}
		polyline3d.add(centerX + ldx2, centerY + ldy2, DXFGetDikePolylineAction.ALTITUDE_FOOT);
		double rdx2;
		double rdy2;
		// Same shoot and cut on the right side.
		if (checkSegmentTile.getIntersectionShoot(
			centerX
			, centerY
			, centerX + rdx * DXFGetDikePolylineAction.MAX_SEGMENT_LENGTH
			, centerY + rdy * DXFGetDikePolylineAction.MAX_SEGMENT_LENGTH
			, point4s
		)) {
			rdx2 = (point4s.x - centerX) * DXFGetDikePolylineAction.RATIO_RATIO;
			rdy2 = (point4s.y - centerY) * DXFGetDikePolylineAction.RATIO_RATIO;
		} else {
			rdx2 = rdx;
			rdy2 = rdy;
		}
		l = Math.sqrt(rdx2 * rdx2 + rdy2 * rdy2);
		if (l > radius) {
			radius = l;
		}
		polyline3d.add(centerX + rdx2, centerY + rdy2, DXFGetDikePolylineAction.ALTITUDE_FOOT);
		// Square enclosing the search circle, passed to processListupPoint together with the
		// circle itself.
		Rect2d rect2d = new Rect2d(
			centerX - radius
			, centerY - radius
			, centerX + radius
			, centerY + radius
		);
		ArrayList<Point3d> point3dList = new ArrayList<>(10);
		// Returns the number of grid points placed in point3dList.
		int count = lodRootNode.processListupPoint(
			rect2d
			, centerX
			, centerY
			, radius
			, point3dList
		);
		if (count == 0) {
			Chk.wrt("DXFGetDikePolylineAction::process32 no near grid point radius="+ radius);
			Point3d point3d = new Point3d(centerX, centerY, -999.0f);
			++this.consecutiveChecked;
			checkInfo.addInfo(
				this.consecutiveChecked
				, "半径="
					+ Fmt.fmt(radius, 5)
					+ "mの範囲内に地形のグリッドの点がありません"
				, point3d
				, point3d
			);
			return;
		}
		// lowest grid point within HALF_WIDTH of the cross section
		Point3d point3dNearest = null;
		for (int iPoint = 0; iPoint < count; ++iPoint) {
			Point3d point3d = point3dList.get(iPoint);
			// After a successful getNearestPoint, Geom2d.distance2 holds the squared distance to
			// the cross section. Among equal heights the first point found is kept.
			if (Geom2d.getNearestPoint(
				point3d.x
				, point3d.y
				, polyline3d.size()
				, polyline3d.getX()
				, polyline3d.getY()
			)) {
				if (Geom2d.distance2 < DXFGetDikePolylineAction.HALF_WIDTH * DXFGetDikePolylineAction.HALF_WIDTH) {
					if (point3dNearest == null) {
						point3dNearest = point3d;
					} else if (point3d.z < point3dNearest.z) {
						point3dNearest = point3d;
					}
				}
			}
		}
		if (point3dNearest != null) {
			// w carries the station label, which becomes the CSV distance column and the x of the
			// profile DXF.
			point4dList.add(
				new Point4d(
					point3dNearest.x
					, point3dNearest.y
					, point3dNearest.z
					, target
				)
			);
		} else {
			Chk.wrt("DXFGetDikePolylineAction::process32 point3d is null");
		}
	}
	/**
	 * Writes one bank's points to the dialog's output directory as a CSV named after that bank's
	 * input CSV body plus .csv. If the file cannot be opened, a warning is reported and nothing is
	 * written.
	 */
	private void saveCsv0(boolean isLeft, Point4d[] point4dArray) {
		String openCsv;
		if (isLeft) {
			openCsv = this.dxfGetDikePolylineDialog.getOpenCsvL();
		} else {
			openCsv = this.dxfGetDikePolylineDialog.getOpenCsvR();
		}
		File fileCsv = new File(openCsv);
		String nameBody = StringUtil.getBodyName(fileCsv.getName());
		String saveDxf = this.dxfGetDikePolylineDialog.getSaveDxf();
		File directory = new File(saveDxf);
		File fileLod = new File(directory, nameBody + ".csv");
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(fileLod);
			BufferedOutputStream  bufferedOutputStream  = new BufferedOutputStream (fileOutputStream );
			PrintStream printStream = new PrintStream(bufferedOutputStream );
			// Closing the PrintStream flushes the buffer and closes the file stream beneath it.
			saveCsv1(point4dArray, printStream);
			printStream.close();
			this.landReport.reportSave(
				fileLod
				, "点数="+ point4dArray.length
			);
		} catch (FileNotFoundException e) {
			this.landReport.report(
				Reportable.WARNING
				, fileLod.getAbsolutePath()+ "を保存のため開くことができません"
			);
		} catch (IOException e) {
			this.landReport.report(Reportable.WARNING, fileLod.getAbsolutePath()+ "保存でエラーが発生しました");
		}
	}
	/**
	 * Writes the header and one row per point: station label to 1 decimal, x and y to 2, height to
	 * 3, and the horizontal distance to the previous point (blank on the first row). The largest
	 * gap is reported, as a warning when it is 10 m or more. Example: points 2 m apart give a
	 * maximum near 2, and one skipped sample makes a gap near 4.
	 */
	private void saveCsv1(Point4d[] point4dArray, PrintStream printStream) {
		printStream.println("距離,数学X,数学Y,標高,水平距離");
		double maxDistance = 0.0f;
		for (int i = 0; i < point4dArray.length; ++i) {
			String level = "";
			if (i > 0) {
				double dx = point4dArray[i].x - point4dArray[i - 1].x;
				double dy = point4dArray[i].y - point4dArray[i - 1].y;
				double distance = Math.sqrt(dx * dx + dy * dy);
				level = Fmt.fmt(distance, 3);
				if (distance > maxDistance) {
					maxDistance = distance;
				}
			}
			printStream.println(
				Fmt.fmt(point4dArray[i].w, 1)
					+ ","
					+ Fmt.fmt(point4dArray[i].x, 2)
					+ ","
					+ Fmt.fmt(point4dArray[i].y, 2)
					+ ","
					+ Fmt.fmt(point4dArray[i].z, 3)
					+ ","
					+ level
				);
		}
		if (maxDistance >= DXFGetDikePolylineAction.MAX_DISTANCE) {
			this.landReport.report(
				Reportable.WARNING
				, "堤防の道路の凸部のポリラインの頂点間の最大水平距離 = "
					+ Fmt.fmt(maxDistance, 3)
				);
		} else {
			this.landReport.report(
				Reportable.REPORT
				, "堤防の道路の凸部のポリラインの頂点間の最大水平距離 = "
					+ Fmt.fmt(maxDistance, 3)
				);
		}
	}
	/**
	 * Writes the points as one 3D polyline on layer 0 of a new DXF named after the bank's CSV body
	 * plus _平面.dxf. The boundary is grown over every point before the DXFData is created, and
	 * success is reported with the point count.
	 */
	private void saveDxfPlan(boolean isLeft, Point4d[] point4dArray) {
		String openCsv;
		if (isLeft) {
			openCsv = this.dxfGetDikePolylineDialog.getOpenCsvL();
		} else {
			openCsv = this.dxfGetDikePolylineDialog.getOpenCsvR();
		}
		File fileCsv = new File(openCsv);
		String nameBody = StringUtil.getBodyName(fileCsv.getName());
		String saveDxf = this.dxfGetDikePolylineDialog.getSaveDxf();
		File directory = new File(saveDxf);
		File fileLod = new File(directory, nameBody + "_平面.dxf");
		Polyline3d polyline3d = new Polyline3d(point4dArray.length);
		Rect3d hasCoordinateBoundary = new Rect3d();
		for (int i = 0; i < point4dArray.length; ++i) {
			polyline3d.add(
				point4dArray[i].x
				, point4dArray[i].y
				, point4dArray[i].z
			);
			hasCoordinateBoundary.expand(
				point4dArray[i].x
				, point4dArray[i].y
				, point4dArray[i].z
			);
		}
		DXFData data = new DXFData(
			hasCoordinateBoundary, fileLod.getName(), fileLod.getAbsolutePath());
			data.addLayer("0", 7, 0);
			data.addPolyline(polyline3d, "0");
			boolean isOK = data.writeToFile(
				data.getFullName()
				, null
				, false
				, this.landReport
			);
			if (isOK) {
				this.landReport.reportSave(
					fileLod
					, "点数="+ Fmt.insertComma(point4dArray.length)
				);
		}
	}
	/**
	 * Writes a profile drawing in which each point becomes (station label, height, 0), so the
	 * polyline's x runs along the dike and its y is elevation. The file name is the CSV body plus
	 * _縦断.dxf.
	 */
	private void saveDxfProfile(boolean isLeft, Point4d[] point4dArray) {
		String openCsv;
		if (isLeft) {
			openCsv = this.dxfGetDikePolylineDialog.getOpenCsvL();
		} else {
			openCsv = this.dxfGetDikePolylineDialog.getOpenCsvR();
		}
		File fileCsv = new File(openCsv);
		String nameBody = StringUtil.getBodyName(fileCsv.getName());
		String saveDxf = this.dxfGetDikePolylineDialog.getSaveDxf();
		File directory = new File(saveDxf);
		File fileLod = new File(directory, nameBody + "_縦断.dxf");
		Polyline3d polyline3d = new Polyline3d(point4dArray.length);
		Rect3d hasCoordinateBoundary = new Rect3d();
		for (int i = 0; i < point4dArray.length; ++i) {
			polyline3d.add(
				point4dArray[i].w
				, point4dArray[i].z
				, 0.0f
			);
			hasCoordinateBoundary.expand(
				point4dArray[i].w
				, point4dArray[i].z
				, 0.0f
			);
		}
		DXFData data = new DXFData(
			hasCoordinateBoundary
			, fileLod.getName()
			, fileLod.getAbsolutePath()
		);
		data.addLayer("0", 7, 0);
		data.addPolyline(polyline3d, "0");
		boolean isOK = data.writeToFile(
			data.getFullName()
			, null
			, false
			, this.landReport
		);
		if (isOK) {
			this.landReport.reportSave(
				fileLod
				, "点数="+ Fmt.insertComma(point4dArray.length)
			);
		}
	}
	/**
	 * Finds the closest pair of vertices between any polyline of the first group and any of the
	 * second by checking every pair, and returns their midpoint with w holding the squared
	 * distance. The work grows with the product of the two vertex totals. If either group is
	 * empty, the result stays (0, 0, 0, Double.MAX_VALUE).
	 */
	private Point4d createInsidePoint0(
		Polyline3d[] polyline3d0Array
		, Polyline3d[] polyline3d1Array
	) {
		Chk.wrt("DXFGetDikePolylineAction::createInsidePoint0 begin");
		Point4d point4d = new Point4d(0.0f, 0.0f, 0.0f, Double.MAX_VALUE);
		for (int iPolyline0 = 0; iPolyline0 < polyline3d0Array.length; ++iPolyline0) {
			for (int iPolyline1 = 0; iPolyline1 < polyline3d1Array.length; ++iPolyline1) {
				createInsidePoint1(
					polyline3d0Array[iPolyline0]
					, polyline3d1Array[iPolyline1]
					, point4d
				);
			}
		}
		Chk.wrt("DXFGetDikePolylineAction::createInsidePoint0 end");
		return point4d;
	}
	/**
	 * Updates point4d in place whenever a vertex pair is strictly closer in x and y than the
	 * squared distance stored in point4d.w, so the first of equally close pairs stays. z is the
	 * mean of the pair's z values.
	 */
	private void createInsidePoint1(
		Polyline3d polyline3d0
		, Polyline3d polyline3d1
		, Point4d point4d
	) {
		int size0 = polyline3d0.size();
		double[] zp0 = polyline3d0.getX();
		double[] zp1 = polyline3d0.getY();
		double[] zp2 = polyline3d0.getZ();
		int size1 = polyline3d1.size();
		double[] tp0 = polyline3d1.getX();
		double[] tp1 = polyline3d1.getY();
		double[] tp2 = polyline3d1.getZ();
		for (int iIndex0 = 0; iIndex0 < size0; ++iIndex0) {
			for (int iIndex1 = 0; iIndex1 < size1; ++iIndex1) {
				double dx = tp0[iIndex1] - zp0[iIndex0];
				double dy = tp1[iIndex1] - zp1[iIndex0];
				double squaredDistance = dx * dx + dy * dy;
				if (squaredDistance < point4d.w) {
					point4d.x = (zp0[iIndex0] + tp0[iIndex1]) / 2.0f;
					point4d.y = (zp1[iIndex0] + tp1[iIndex1]) / 2.0f;
					point4d.z = (zp2[iIndex0] + tp2[iIndex1]) / 2.0f;
					point4d.w = squaredDistance;
				}
			}
		}
	}
	/**
	 * Writes a shapefile with one two-point polyline, left to right at height 0, for each station
	 * that has both markers. Its attributes are the two marker labels and the station distance.
	 * The file name is the left CSV's body, cut before 左岸 when that text appears after the first
	 * character, plus _距離票.shp. Example: ABC左岸 gives ABC_距離票.shp.
	 */
	private void saveShpPolyline(DataSet[] dataSet) {
		String openCsv = this.dxfGetDikePolylineDialog.getOpenCsvL();
		File fileCsv = new File(openCsv);
		String nameBody = StringUtil.getBodyName(fileCsv.getName());
		int n = nameBody.indexOf("左岸");
		// The test is n > 0, so a body that starts with 左岸 is kept whole.
		if (n > 0) {
			nameBody = nameBody.substring(0, n);
		}
		String saveDxf = this.dxfGetDikePolylineDialog.getSaveDxf();
		File directory = new File(saveDxf);
		File fileShp = new File(directory, nameBody + "_距離票.shp");
		// Three fields: two 10-wide character fields for the marker labels and a numeric field
		// with no decimals for the distance.
		String[] fieldNames = new String[3];
		char[] fieldTypes = new char[3];
		int[] fieldLengths = new int[3];
		int[] fieldDecimalCounts = new int[3];
		int[] windowsText949 = null;
		int[] understandText = null;
		int iFieldName = 0;
		fieldNames[iFieldName] = "距離標左岸";
		fieldTypes[iFieldName] = 'C';
		fieldLengths[iFieldName] = 10;
		fieldDecimalCounts[iFieldName] = 0;
		++iFieldName;
		fieldNames[iFieldName] = "距離標右岸";
		fieldTypes[iFieldName] = 'C';
		fieldLengths[iFieldName] = 10;
		fieldDecimalCounts[iFieldName] = 0;
		++iFieldName;
		fieldNames[iFieldName] = "distance";
		fieldTypes[iFieldName] = 'N';
		fieldLengths[iFieldName] = 10;
		fieldDecimalCounts[iFieldName] = 0;
		SHPData shpData = new SHPData(
			3
			, fileShp.getName()
			, fileShp.getAbsolutePath()
			, fieldNames
			, fieldTypes
			, fieldLengths
			, fieldDecimalCounts
			, windowsText949
			, understandText
			, this.landReport
		);
		shpData.setEditable();
		// Counts the written polylines for the save report.
		int countG = 0;
		for (int iDataSet = 0; iDataSet < dataSet.length; ++iDataSet) {
			if (!dataSet[iDataSet].leftB || !dataSet[iDataSet].rightB) {
				continue;
			}
			++countG;
			SHPRecord shpRecord = shpData.createNewRecord();
			shpRecord.setAttributeString(0, dataSet[iDataSet].leftString);
			shpRecord.setAttributeString(1, dataSet[iDataSet].rightString);
			shpRecord.setAttributeDouble(2, dataSet[iDataSet].distance);
			Polyline3d polyline3d = new Polyline3d(2);
			polyline3d.add(
				dataSet[iDataSet].leftX
				, dataSet[iDataSet].leftY
				, 0.0f
			);
			polyline3d.add(
				dataSet[iDataSet].rightX
				, dataSet[iDataSet].rightY
				, 0.0f
			);
			shpRecord.addElement(
				new SHPPolyline(
					polyline3d
					, false
					, false
					, shpRecord
				)
			);
			shpData.addRecord(shpRecord);
		}
		SHPWriteUtil.writeShpFile(
			shpData
			, fileShp
			, this.landReport
			, "ポリライン数=" + Fmt.insertComma(countG)
			, false
		);
	}
	/**
	 * Names the point shapefile after the bank's CSV body plus .shp in the output directory, then
	 * writes it via saveShpPoint1.
	 */
	private void saveShpPoint0(boolean isLeft, Point4d[] point4dArray) {
		String openCsv;
		if (isLeft) {
			openCsv = this.dxfGetDikePolylineDialog.getOpenCsvL();
		} else {
			openCsv = this.dxfGetDikePolylineDialog.getOpenCsvR();
		}
		File fileCsv = new File(openCsv);
		String nameBody = StringUtil.getBodyName(fileCsv.getName());
		String saveDxf = this.dxfGetDikePolylineDialog.getSaveDxf();
		File directory = new File(saveDxf);
		File fileShp = new File(directory, nameBody + ".shp");
		saveShpPoint1(fileShp, point4dArray);
	}
	/**
	 * Writes one point record per output point. Four character fields hold the station label, x, y
	 * and height as formatted text; x and y carry 3 decimals here, against 2 in the CSV. The fifth
	 * field holds the horizontal distance to the previous point, empty for the first.
	 */
	private void saveShpPoint1(File fileShp, Point4d[] point4dArray) {
		String[] fieldNames = new String[5];
		char fieldTypes[] = new char[5];
		int fieldLengths[] = new int[5];
		int fieldDecimalCounts[] = new int[5];
		int[] windowsText949 = null;
		int[] understandText = null;
		int iFieldName = 0;
		fieldNames[iFieldName] = "距離";
		fieldTypes[iFieldName] = 'C';
		fieldLengths[iFieldName] = 10;
		fieldDecimalCounts[iFieldName] = 1;
		++iFieldName;
		fieldNames[iFieldName] = "数学X";
		fieldTypes[iFieldName] = 'C';
		fieldLengths[iFieldName] = 12;
		fieldDecimalCounts[iFieldName] = 3;
		++iFieldName;
		fieldNames[iFieldName] = "数学Y";
		fieldTypes[iFieldName] = 'C';
		fieldLengths[iFieldName] = 12;
		fieldDecimalCounts[iFieldName] = 3;
		++iFieldName;
		fieldNames[iFieldName] = "標高";
		fieldTypes[iFieldName] = 'C';
		fieldLengths[iFieldName] = 10;
		fieldDecimalCounts[iFieldName] = 3;
		++iFieldName;
		fieldNames[iFieldName] = "水平距離";
		fieldTypes[iFieldName] = 'N';
		fieldLengths[iFieldName] = 10;
		fieldDecimalCounts[iFieldName] = 3;
		SHPData shpData = new SHPData(
			11
			, fileShp.getName()
			, fileShp.getAbsolutePath()
			, fieldNames
			, fieldTypes
			, fieldLengths
			, fieldDecimalCounts
			, windowsText949
			, understandText
			, this.landReport
		);
		shpData.setEditable();
		for (int i = 0; i < point4dArray.length; ++i) {
			String level = "";
			if (i > 0) {
				double dx = point4dArray[i].x - point4dArray[i - 1].x;
				double dy = point4dArray[i].y - point4dArray[i - 1].y;
				double distance = Math.sqrt(dx * dx + dy * dy);
				level = Fmt.fmt(distance, 3);
			}
			SHPRecord shpRecord = shpData.createNewRecord();
			shpRecord.setAttributeString(0, Fmt.fmt(point4dArray[i].w, 1));
			shpRecord.setAttributeString(1, Fmt.fmt(point4dArray[i].x, 3));
			shpRecord.setAttributeString(2, Fmt.fmt(point4dArray[i].y, 3));
			shpRecord.setAttributeString(3, Fmt.fmt(point4dArray[i].z, 3));
			shpRecord.setAttributeString(4, level);
			// Each point keeps the z of its terrain grid point.
			shpRecord.addElement(
				new SHPPoint(
					point4dArray[i].x
					, point4dArray[i].y
					, point4dArray[i].z
					, true
					, true
					, shpRecord
				)
			);
			shpData.addRecord(shpRecord);
		}
		SHPWriteUtil.writeShpFile(
			shpData
			, fileShp
			, this.landReport
			, "ポイント数=" + Fmt.insertComma(point4dArray.length)
			, false
		);
	}
	/**
	 * One station slot: a fixed distance plus, for each bank, the marker coordinates, a flag
	 * telling whether a CSV row filled them, and the marker label from CSV column 4. Downstream
	 * steps use only slots with both flags set.
	 */
	private class DataSet {
		final double distance;
		double leftX              = UNDEFINED_COORDINATE;
		double leftY              = UNDEFINED_COORDINATE;
		/**
		 * Set only by process11; while it is false the coordinates stay at UNDEFINED_COORDINATE
		 * and the label stays null.
		 */
		boolean leftB             = false ;
		double rightX             = UNDEFINED_COORDINATE;
		double rightY             = UNDEFINED_COORDINATE;
		boolean rightB            = false ;
		String leftString;
		String rightString;
		DataSet(double distance) {
			this.distance = distance;
		}
	}
}
