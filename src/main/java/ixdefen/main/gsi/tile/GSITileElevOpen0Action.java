/*
 * Downloads elevation tiles from a web tile site for a square area picked in a dialog, and turns
 * them into a point cloud, a TIN and contour lines in the 3D scene. processDialog (interactive) or
 * processDialogForBatch (no window) must run first, because they create or reinitialise the dialog
 * that every later step reads. process00 passes through to process02, which works out the range of
 * tiles covering the square, reads each existing tile into a list and a grid table, and then calls
 * process03. process03 runs the point, TIN and contour builders according to the dialog's check
 * boxes. Progress goes through the inherited measure fields, and results go to landReport,
 * checkInfo and confirmInfo.
 */
package ixdefen.main.gsi.tile;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import ixdefen.file.dem.DEMData;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.gsi.tile.GSITileElevFile;
import ixdefen.file.gsi.tile.GSITileElevFileTable;
import ixdefen.file.gsi.tile.GSITileElevFileUtil;
import ixdefen.file.gsi.tile.GSITileUtil;
import ixdefen.geometry.Point3c;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.QuadrangleGridXy;
import ixdefen.geometry.QuadrangleGridXyContour;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.j3d.loader.DEMLoader;
import ixdefen.j3d.loader.DEMScene;
import ixdefen.j3d.loader.DXFLoader;
import ixdefen.j3d.loader.DXFScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DEMMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.dxf.DXFMediator;
import ixdefen.main.tin.TINOpenUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * Menu action whose processing is driven entirely by the values held in its dialog.
 */
public class GSITileElevOpen0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME_OPEN_0 = "開く 地理院標高タイル";

	public static final String MENU_NAME_OPEN_1 = "開く 地理院標高タイル 1";

	public static final String MENU_NAME_OPEN_2 = "開く 地理院標高タイル 2";

	public static final String MENU_NAME_OPEN_3 = "開く 地理院標高タイル 3";

	/**
	 * Created on the first createDialog call and reused after that; it is null until processDialog
	 * or processDialogForBatch has run.
	 */
	private GSITileElevOpen0Dialog gsiTileElevOpen0Dialog;

	/**
	 * Contour layer that receives polylines whose elevation is a multiple of the index interval
	 * chosen in process04_contour; the other layer receives the rest.
	 */
	private static final String LAYER_NAME_HIGH = "計曲線";

	private static final String LAYER_NAME_LOW = "主曲線";

	/**
	 * コンストラクタ
	 *
	 * @param name
	 *            メニュー名
	 * @param appMediator
	 *            アプリ用メディエータ
	 */
	public GSITileElevOpen0Action(String name, AppMediator appMediator) {
		super(name, appMediator);
	}

	private void processCheckLicense() {
	}

	/**
	 * Returns false unless the dialog reports OK, so the caller can skip processing when the user
	 * cancels.
	 */
	@Override
	public boolean processDialog() {
		createDialog(null);

		gsiTileElevOpen0Dialog.setVisible(true);
		if (!gsiTileElevOpen0Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * Prepares the dialog without showing it, so processing uses the values set by initialize.
	 */
	public void processDialogForBatch(File mdbFile, Reportable reportable) {
		processCheckLicense();
		createDialog(mdbFile);
	}

	/**
	 * @param mdbFile
	 *            MDB ファイル
	 */
	private void createDialog(File mdbFile) {
		LandFrame landFrame = appMediator.getLandFrame();

		if (gsiTileElevOpen0Dialog == null) {
			String className = Util.getClassName();
			gsiTileElevOpen0Dialog = new GSITileElevOpen0Dialog(menuName, className, mdbFile, appMediator);
			gsiTileElevOpen0Dialog.initialize();
			gsiTileElevOpen0Dialog.pack();
			gsiTileElevOpen0Dialog.setLocationToCenter(landFrame);
		} else {
			gsiTileElevOpen0Dialog.initialize();
		}
	}

	/**
	 * Always returns true; whether any tile was read or anything was built is reported only
	 * through landReport.
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d limitRectangle) {

		process01(checkInfo, confirmInfo, limitRectangle);

		return true;
	}

	private void process01(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d limitRectangle) {

		process02(checkInfo, confirmInfo);
	}

	private void process02(CheckInfo checkInfo, CheckInfo confirmInfo) {

		// サイト名
		String siteNameFull = gsiTileElevOpen0Dialog.getSiteNameFull();
		// An empty site name stops processing without any report.
		if (siteNameFull == null || siteNameFull.length() == 0) {
			return;
		}
		landReport.report(Reportable.REPORT, "サイト = " + siteNameFull);

		// ズームレベル
		int zoomLevel = gsiTileElevOpen0Dialog.getZoomLevel();
		if (zoomLevel < 0) {
			return;
		}
		landReport.report(Reportable.REPORT, "ズームレベル = " + zoomLevel);

		// 平面直角座標系
		int coordSystemNumber = gsiTileElevOpen0Dialog.getCoordSystemNumber();
		landReport.report(Reportable.REPORT, "平面直角座標系 = " + coordSystemNumber);

		// 基準点セット
		Point3d referencePoint = gsiTileElevOpen0Dialog.getReferencePoint();
		// Square centred on the reference point; e.g. reference (1000, 2000) with rectSize 500
		// gives halfSize 250 and the rectangle (750, 1750)-(1250, 2250).
		double rectSize = gsiTileElevOpen0Dialog.getRectSize();
		double halfSize = rectSize / 2d;
		Rect2d rect2d = new Rect2d(referencePoint.x - halfSize, referencePoint.y - halfSize,
				referencePoint.x + halfSize, referencePoint.y + halfSize);
		Polyline3d polyline3d = rect2d.createPolyline3d();
		polyline3d.setZ(referencePoint.z);
		Point3d verticalCenter = rect2d.createPoint3d();
		verticalCenter.setZ(referencePoint.z);
		// Records the requested square at the reference height so it can be checked against the
		// tiles read later.
		consecutiveChecked++;
		checkInfo.addInfo(consecutiveChecked, "ダイアログで指定された範囲 幅と高さ=" + rectSize, polyline3d, verticalCenter,
				polyline3d);

		// Cloned so the plane-coordinate rectangle stays unchanged while the copy is converted in
		// place with the dialog's coordinate system number.
		Rect2d rect2dBl = (Rect2d) rect2d.clone();
		rect2dBl.transformToBL(coordSystemNumber);

		int tileNumberEastMin = GSITileUtil.calcTileNumberEast(zoomLevel, rect2dBl.minX);
		int tileNumberEastMax = GSITileUtil.calcTileNumberEast(zoomLevel, rect2dBl.maxX);
		// North tile numbers grow southward, as in the usual XYZ tile scheme, so the northern edge
		// (maxY) gives the smallest number and minY the largest.
		int tileNumberNorthMin = GSITileUtil.calcTileNumberNorth(zoomLevel, rect2dBl.maxY);
		int tileNumberNorthMax = GSITileUtil.calcTileNumberNorth(zoomLevel, rect2dBl.minY);

		Chk.wrt("GSITileElevOpen0Action::process02 tileNumberEastMin = " + tileNumberEastMin);
		Chk.wrt("GSITileElevOpen0Action::process02 tileNumberEastMax = " + tileNumberEastMax);
		Chk.wrt("GSITileElevOpen0Action::process02 tileNumberNorthMin = " + tileNumberNorthMin);
		Chk.wrt("GSITileElevOpen0Action::process02 tileNumberNorthMax = " + tileNumberNorthMax);

		// Checked before the table is allocated or any URL is built, so nothing is downloaded when
		// offline.
		if (!Util.isConnectNetwork()) {
			landReport.report(Reportable.WARNING, "ネットワークに接続できません");
			return;
		}

		// 新規配列と表
		int numEast = tileNumberEastMax - tileNumberEastMin + 1;
		int numNorth = tileNumberNorthMax - tileNumberNorthMin + 1;
		GSITileElevFileTable gsiTileElevFileTable = new GSITileElevFileTable(numEast, numNorth);
		ArrayList<GSITileElevFile> gsiTileElevFileList = new ArrayList<GSITileElevFile>();

		String string0 = siteNameFull + "/" + zoomLevel;
		boolean lastIsText = true;
		String lastName = "txt";
		/* PNGも対応しているので */
		if (string0.indexOf("_png") > 0) {
			lastName = "png";
			lastIsText = false;
		}

		measureString0 = "リード";
		// Progress runs from 0 to numEast * numNorth, one step per tile position, whether or not
		// the tile exists.
		measureCountAll = numEast * numNorth;
		measureCountCurrent = 0;
		for (int eastNumber = tileNumberEastMin; eastNumber <= tileNumberEastMax; eastNumber++) {
			for (int northNumber = tileNumberNorthMin; northNumber <= tileNumberNorthMax; northNumber++) {

				measureCountCurrent++;

				// Tile URL is site/zoom/east/north.ext, e.g. site/14/14552/6451.txt.
				String string1 = string0 + "/" + eastNumber + "/" + northNumber + "." + lastName;
				Chk.wrt("GSITileElevOpen0Action::process02 string1 = " + string1);

				URL url;
				try {
					url = new URL(string1);
				} catch (MalformedURLException e) {
					e.printStackTrace();
					// Leaves only the inner north loop; the next east column is still attempted.
					break;
				}

				// Missing tiles are skipped and leave their table cell unset.
				if (Util.isExistURL(url)) {
					measureString1 = string1;

					GSITileElevFile oneElevTile = GSITileElevFileUtil.readGsiTileElevCsv0(zoomLevel, eastNumber,
							northNumber, url, lastIsText, coordSystemNumber, landReport);

					if (oneElevTile != null) {

						gsiTileElevFileList.add(oneElevTile);
						// Column is the east offset, and the row counts up from the southernmost
						// tile, e.g. north 40 to 42 puts tile 42 in row 0 and tile 40 in row 2, so
						// rows grow northward like plane Y.
						gsiTileElevFileTable.setGsiTileElevFile(eastNumber - tileNumberEastMin, tileNumberNorthMax - northNumber, oneElevTile);
						
						int totalPoints = oneElevTile.getPointSize();

						String message = string1 + string1 + " 標高値が定義されているポイント数 = " + Fmt.insertComma(totalPoints);
						landReport.report(Reportable.REPORT, message);

						// Only tiles that have points and a bounding box get an outline in
						// confirmInfo.
						if (totalPoints > 0) {
							Rect3d rect3dBl = oneElevTile.getRect3dBl();
							if (rect3dBl != null) {
								Polyline3d polyline3d0 = rect3dBl.createPolyline3dBox1();
								Point3d point3d = rect3dBl.createPoint3d();
								consecutiveConfirm++;
								confirmInfo.addInfo(consecutiveConfirm, message, polyline3d0, point3d, polyline3d0);
							}
						}
					}
				}
			}
		}

		if (gsiTileElevFileList.isEmpty()) {
			landReport.report(Reportable.ATTENTION, "該当するファイルがありません");
			return;
		}
		// 後処理 
		GSITileElevFile[] gsiTileElevFiles = GSITileElevFileUtil.systemArrayCopy(gsiTileElevFileList);
		// The list holds only the tiles that were read, while the table keeps their grid positions
		// for the TIN and contour builders.
		process03(gsiTileElevFiles, gsiTileElevFileTable, string0, checkInfo, confirmInfo);

	}

	private void process03(GSITileElevFile[] gsiTileElevFiles, GSITileElevFileTable gsiTileElevFileTable, String string0, CheckInfo checkInfo,
			CheckInfo confirmInfo) {

		boolean createPoint = gsiTileElevOpen0Dialog.isCreatePoint();
		boolean createTin = gsiTileElevOpen0Dialog.isCreateTin();
		boolean isCreateContour = gsiTileElevOpen0Dialog.isCreateContour();

		if (createPoint) {
			process04_point(gsiTileElevFiles, string0);
		}

		// The grid is built once and shared by the TIN and the contours; points come straight from
		// the tile array instead.
		if (createTin || isCreateContour) {
			QuadrangleGridXy quadrangleGridXy = gsiTileElevFileTable.createQuadrangleGridXy();
			if (createTin) {
				process04_tin(quadrangleGridXy, string0, checkInfo);
			}
			if (isCreateContour) {
				process04_contour(quadrangleGridXy, checkInfo, confirmInfo);
			}
		}
	}

	/**
	 * 点群作成
	 * 
	 * @param gsiTileElevFiles
	 * @param string0
	 */
	private void process04_point(GSITileElevFile[] gsiTileElevFiles, String string0) {
		ArrayList<Point3d> arrayList = new ArrayList<Point3d>(1000000);
		for (int i = 0; i < gsiTileElevFiles.length; i++) {
			Point3d[] point3ds = gsiTileElevFiles[i].createPoint3dValid();
			if (point3ds != null) {
				for (int j = 0; j < point3ds.length; j++) {
					arrayList.add(point3ds[j]);
				}
			}
		}
		if (arrayList.isEmpty()) {
			return;
		}

		Point3d[] point3ds = Point3dUtil.systemArraycopy(arrayList);
		Rect3d rect3d = new Rect3d();
		rect3d.expand(point3ds);
		TrunkScene trunkScene = appMediator.getTrunkScene();
		// Captured before addMapRectangle so the check at the end can tell whether the scene had a
		// centre before this data was added.
		Point3d offset = trunkScene.getCenter();
		trunkScene.addMapRectangle(rect3d, false);
		Vector3d vector3d = trunkScene.getOffsetVector();
		int pointSize = gsiTileElevOpen0Dialog.getPointSize();

		double minZ = Double.MAX_VALUE;
		double maxZ = Double.MIN_VALUE;
		// Stays 1 for the automatic range (hue 0); only the dialog range (hue 1) supplies a tint
		// count.
		int numberOfAltitudeTints = 1;
		if (!gsiTileElevOpen0Dialog.isPointColorSingle()) {
			if (gsiTileElevOpen0Dialog.isPointColorHue0()) {
				// Automatic range uses the bounds of the collected points, e.g. points from 12.3 m
				// to 845.0 m span the colours over that range.
				minZ = rect3d.minZ;
				maxZ = rect3d.maxZ;
			} else if (gsiTileElevOpen0Dialog.isPointColorHue1()) {
				minZ = gsiTileElevOpen0Dialog.getHueMinZ();
				maxZ = gsiTileElevOpen0Dialog.getHueMaxZ();
				numberOfAltitudeTints = gsiTileElevOpen0Dialog.getNnumberOfAltitudeTints();
			} else {
				ErrorLog.println("GSITileElevOpen0Action::process04_point unknown color style");
			}
		}

		DEMScene demScene = null;
		try {
			DEMLoader demLoader = new DEMLoader();
			if (gsiTileElevOpen0Dialog.isPointColorSingle()) {
				demScene = demLoader.load(point3ds, gsiTileElevOpen0Dialog.getPointColor(), pointSize, vector3d);
			} else if (gsiTileElevOpen0Dialog.isPointColorHue0() || gsiTileElevOpen0Dialog.isPointColorHue1()) {
				ArrayList<Point3c> arrayList0 = new ArrayList<Point3c>(point3ds.length);
				demScene = demLoader.loadMulti(point3ds, minZ, maxZ, numberOfAltitudeTints, pointSize, vector3d, arrayList0);
				// loadMulti fills arrayList0 with coloured points; these replace point3ds so that
				// the DEM data stores the same coloured points the scene shows.
				if (!arrayList0.isEmpty()) {
					Object[] objArray = arrayList0.toArray();
					Point3c[] pts3c = new Point3c[objArray.length];
					System.arraycopy(objArray, 0, pts3c, 0, objArray.length);
					point3ds = pts3c;
				}
			} else {
				ErrorLog.println("TIFOpenElevation0Action::process21 unknown color style");
				demScene = demLoader.load(point3ds, gsiTileElevOpen0Dialog.getPointColor(), pointSize, vector3d);
			}
			trunkScene.addMapGroup(demScene.getSceneGroup());
		} catch (OutOfMemoryError e) {
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		}

		String nodeName = gsiTileElevOpen0Dialog.getNodeName();
		DEMData demData = new DEMData(nodeName, point3ds);
		DEMMediator demMediator = new DEMMediator(demData, demScene);
		appMediator.addDemMediator(demMediator);
		appMediator.getDataManager().addDemNode(nodeName, pointSize, demMediator);

		// When the scene had no centre before, the centre set by this data becomes the reference
		// coordinate.
		if (offset == null) {
			Point3d refCoord = trunkScene.getCenter();
			appMediator.updateRefCoord(refCoord, 0, 0);
		}
	}

	/**
	 * TIN作成
	 * 
	 * @param quadrangleGridXy
	 * @param string0
	 * @param checkInfo
	 */
	private void process04_tin(QuadrangleGridXy quadrangleGridXy, String string0, CheckInfo checkInfo) {
		boolean oneQuadrangleFour = gsiTileElevOpen0Dialog.isTriPointSquareFour();
		measureString0 = "TIN作成";
		measureString1 = null;
		// Passes this action as the progress and cancel target; a cancelled or empty result
		// returns without adding anything.
		TriPoint[] triPoint = quadrangleGridXy.createTriPointValid(oneQuadrangleFour, this);
		if (measureCanceled) {
			return;
		}
		if (triPoint == null) {
			return;
		}
		Chk.wrt("GSITileElevOpen0Action::process04_tin triPoint.length = " + Fmt.insertComma(triPoint.length));

		TriPointTile triPointTile = TriPointTileUtil.createTriPointTile(triPoint);

		double dTop = gsiTileElevOpen0Dialog.getOffsetMeter();
		String nodeName = gsiTileElevOpen0Dialog.getNodeName();
		int triPointStyle = 0;
		boolean showCheckBox = true;
		boolean selected = true;
		boolean frontBack = false;
		boolean boxUp = false;
		// The dialog's offset in metres is passed to appendToSceneGraph as the factor argument.
		double factor = dTop;
		boolean prevNode = true;
		File file = new File(nodeName);
		TINOpenUtil.appendToSceneGraph(triPointStyle, showCheckBox, selected, frontBack, boxUp, factor, prevNode, file, triPointTile, appMediator);
	}

	/**
	 * 等高線作成
	 * 
	 * @param quadrangleGridXy
	 * @param checkInfo
	 * @param confirmInfo
	 */
	private void process04_contour(QuadrangleGridXy quadrangleGridXy, CheckInfo checkInfo, CheckInfo confirmInfo) {

		double contourStepMain = gsiTileElevOpen0Dialog.getContourStepMain();
		landReport.report(Reportable.REPORT, "等高線の主曲線の間隔 = " + contourStepMain + "m");

		QuadrangleGridXyContour quadrangleGridXyContour = new QuadrangleGridXyContour(quadrangleGridXy, contourStepMain);
		measureString0 = "等高線作成 主曲線の間隔 = " + contourStepMain + "m";
		measureString1 = null;
		Polyline3d[] polyline3d = quadrangleGridXyContour.process00(null, checkInfo, null, this);
		if (measureCanceled) {
			return;
		}
		if (polyline3d == null) {
			landReport.report(Reportable.ATTENTION, "等高線が作成できません");
			return;
		}

		landReport.report(Reportable.REPORT, "等高線の本数 = " + Fmt.insertComma(polyline3d.length));

		int interval5Milli;
		// The index interval is in millimetres, e.g. the 001000 option gives 5000, so every 5 m
		// line goes on the first layer.
		if (gsiTileElevOpen0Dialog.isContourStepMain001000()) {
			interval5Milli = 5000;
		} else if (gsiTileElevOpen0Dialog.isContourStepMain002000()) {
			interval5Milli = 10000;
		} else if (gsiTileElevOpen0Dialog.isContourStepMain005000()) {
			interval5Milli = 25000;
		} else if (gsiTileElevOpen0Dialog.isContourStepMain010000()) {
			interval5Milli = 50000;
		} else {
			interval5Milli = 50000;
		}

		String nodeName = gsiTileElevOpen0Dialog.getNodeName();
		File file = new File(nodeName);
		Rect3d rect3d = new Rect3d();
		rect3d.expand(polyline3d);

		DXFData dxfData = new DXFData(rect3d, file.getName(), file.getAbsolutePath());
		dxfData.addLayer(LAYER_NAME_HIGH, 4, 0);
		dxfData.addLayer(LAYER_NAME_LOW, 3, 0);

		for (int i = 0; i < polyline3d.length; i++) {
			// Uses the first vertex's height in millimetres, truncated toward zero, e.g. 15.0 m
			// gives 15000, which divides evenly by 5000 and lands on LAYER_NAME_HIGH, while 16.0 m
			// gives remainder 1000 and goes to LAYER_NAME_LOW.
			int z = (int) (polyline3d[i].getFirstZ() * 1000d);
			if (z % interval5Milli == 0) {
				dxfData.addPolyline(polyline3d[i], LAYER_NAME_HIGH);
			} else {
				dxfData.addPolyline(polyline3d[i], LAYER_NAME_LOW);
			}
		}

		DXFScene dxfScene = null;
		TrunkScene trunkScene = appMediator.getTrunkScene();
		// Without a trunk scene the DXF data is still registered, with a null scene.
		if (trunkScene != null) {

			trunkScene.addMapRectangle(rect3d, false);

			Vector3d vector3d = trunkScene.getOffsetVector();

			try {
				double defaultAltitude = appMediator.getElevation2D();
				dxfScene = new DXFLoader().load(dxfData, false, vector3d, defaultAltitude, true, true, true, 0d, null);
				trunkScene.addMapGroup(dxfScene.getSceneGroup());
				dxfData.setDxfScene(dxfScene);
			} catch (OutOfMemoryError outOfMemoryError0) {
				System.gc();
				landReport.report(Reportable.WARNING, "メモリ不足でDXF表示処理を中断しました");
				landReport.report(Reportable.SEPARATOR, null);
				appMediator.showWarningDialog("メモリ不足でDXF表示処理を中断しました");
				return;
			}

		}
		DXFMediator dxfMediator = new DXFMediator(dxfData, dxfScene);
		appMediator.addDxfMediator(dxfMediator);

		appMediator.getDataManager().addDxfNode(nodeName, dxfMediator);
	}

}
