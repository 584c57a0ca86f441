/*
 * Builds a triangulated surface (TIN) from the 3D points and 3D polylines of the loaded JPGIS data
 * sets, and runs the work on a background thread. actionPerformed checks that 3D data exists,
 * reads the options from a reused dialog, and clears the previous TIN on the calling thread. It
 * then starts a thread that runs process0, then process1, then process2. process2 computes the
 * bounds and vertex count and feeds points and lines into a TINCreator under a progress Monitor.
 * It reports triangle counts and hands the finished tile to addSceneGraph, which builds the scene
 * and registers a mediator and a tree node.
 */
package ixdefen.main.jpgis;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.jpgis.JPGISData;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.TINScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataManager;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.TINMediator;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreator;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.Monitor;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

public class JPGISTinCreateAction extends AbstractAction
{
	private static final long serialVersionUID = 1L;
	public static final String MENU_NAME_0 = "TIN作成";
	public static final String MENU_NAME_1 = MENU_NAME_0 + " JPGIS-XML";
	/**
	 * Passed as the third argument of every TriPointTile built in process2.
	 */
	private static final int POLYGON_PER_TILE = 1000;
	/**
	 * Passed to CheckSegmentTile in makeCheckSegmentTile.
	 */
	private static final int SEGMENT_PER_TILE = 10;
	private String menuName;
	private AppMediator appMediator;
	/**
	 * Created on the first action and reused afterwards; the worker thread in process2 reads its
	 * choices after setVisible has returned.
	 */
	private JPGISTinCreateDialog jpgisTinCreateDialog;

	public JPGISTinCreateAction(String name, AppMediator appMediator)
	{
		super(name + "...");
		// Kept without the "..." suffix so that dialog titles and report lines show the bare name.
		this.menuName = name;
		this.appMediator = appMediator;
	}

	public void actionPerformed(final ActionEvent event)
	{
		ArrayList jpgisMediatorList = appMediator.getJpgisMediatorList();
		// A missing or empty list gets the same message as a list that holds no 3D data.
		if (jpgisMediatorList == null || jpgisMediatorList.size() == 0) {
			OkHelpDialog.showDialog(menuName, "３次元のJPGIS-XMLデータがありません",
					"JPGISTinCreateDialog", appMediator.getLandFrame());
			return;
		}
		int count = jpgisMediatorList.size();
		boolean has3DPoint = false;
		boolean has3DLine = false;
		// Every data set is scanned so that the dialog is initialized with the target kinds that
		// actually exist.
		for (int i = 0; i < count; i++)
		{
			JPGISData jpgisData = ((JPGISMediator)jpgisMediatorList.get(i)).getJpgisData();
			if (jpgisData.has3DPoint())
				has3DPoint = true;
			if (jpgisData.has3DLine())
				has3DLine = true;
		}
		if (!has3DPoint && !has3DLine) {
			OkHelpDialog.showDialog(menuName, "３次元のJPGIS-XMLデータがありません",
					"JPGISTinCreateDialog", appMediator.getLandFrame());
			return;
		}
		LandFrame landFrame = appMediator.getLandFrame();
		if (jpgisTinCreateDialog == null) {
			jpgisTinCreateDialog = new JPGISTinCreateDialog(menuName, appMediator);
			jpgisTinCreateDialog.pack();
			jpgisTinCreateDialog.setLocationToCenter(landFrame);
		}
		jpgisTinCreateDialog.initialize(has3DPoint, has3DLine);
		jpgisTinCreateDialog.setVisible(true);
		if (!jpgisTinCreateDialog.isOK())
			return;
		// The restricted rectangle is centred on the current panel's reference point, so its
		// absence is caught here before process2 reads it.
		if (jpgisTinCreateDialog.isRestrictRegion()) {
			int panelIndex = appMediator.getPanelIndex(-1);
			if (appMediator.getReferencePoint(panelIndex) == null) {
				OkHelpDialog.showDialog(menuName, "矩形範囲の中心となる参照点が設定されていません",
						"JPGISTinCreateDialog", appMediator.getLandFrame());
				return;
			}
		}
		final TINCreateInfo tinCreateInfo = new TINCreateInfo(16);
		tinCreateInfo.setOption(1, true);
		// The status bar, report panel and old TIN are reset on the calling thread before the
		// worker starts.
		appMediator.messageToStatusbar(null);
		appMediator.popReportPanel();
		appMediator.deleteTIN(0, null, 1);
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				process0(tinCreateInfo);
			}
		};
		// The action returns at once; results reach the user only through the report and the
		// scene.
		new Thread(runnable).start();
	}

	/**
	 * The wait cursor is restored in finally on every exit. Only OutOfMemoryError is caught: it
	 * triggers a GC, a report warning and a dialog, while other throwables pass through.
	 */
	private void process0(TINCreateInfo tinCreateInfo)
	{
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor oldCursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			process1(tinCreateInfo);
		}
		catch (OutOfMemoryError ex) {
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			String text = "メモリ不足のため" + menuName + "が実行できませんでした";
			landReport.report(Reportable.WARNING, text);
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		finally {
			landFrame.setCursor(oldCursor);
		}
	}

	/**
	 * The finish lines and memory information are reported even when process2 returns false.
	 */
	private void process1(TINCreateInfo tinCreateInfo)
	{
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, menuName + "開始...");
		appMediator.messageToStatusbar(menuName + "開始...");
		this.process2(tinCreateInfo);
		performance.report(landReport);
		landReport.report(Reportable.REPORT, menuName + "終了");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		appMediator.messageToStatusbar(menuName + "終了");
		appMediator.showReportLastRow();
	}

	/**
	 * Returns false when fewer than three vertices are available, fewer than three points are
	 * accepted, or creation fails or is cancelled.
	 */
	private boolean process2(TINCreateInfo tinCreateInfo)
	{
		LandReport landReport = appMediator.getLandReport();
		ArrayList jpgisMediatorList = appMediator.getJpgisMediatorList();
		int count = jpgisMediatorList.size();
		Rect2d restrictRectangle = null;
		if (jpgisTinCreateDialog.isRestrictRegion()) {
			int panelIndex = appMediator.getPanelIndex(-1);
			Point3d referencePoint = appMediator.getReferencePoint(panelIndex);
			// For example, a rect size of 1000 and a reference point at (500, 200) give the
			// rectangle (0, -300)-(1000, 700).
			double size = jpgisTinCreateDialog.getRectSize() / 2.0;
			restrictRectangle = new Rect2d(referencePoint.x - size, referencePoint.y - size,
					referencePoint.x + size, referencePoint.y + size);
		}
		boolean isTargetPoint = jpgisTinCreateDialog.isTargetPoint();
		boolean isTargetLine = jpgisTinCreateDialog.isTargetLine();
		Rect3d rect3d = new Rect3d();
		int vertexCount = 0;
		for (int i = 0; i < count; i++) {
			JPGISData jpgisData = ((JPGISMediator)jpgisMediatorList.get(i)).getJpgisData();
			// Only data sets that match a selected target kind add to the bounds and to the vertex
			// count used for sizing.
			if ((isTargetPoint && jpgisData.has3DPoint()) || (isTargetLine && jpgisData.has3DLine()))
			{
				rect3d.union(jpgisData.getBoundingBox());
				vertexCount += jpgisData.getVertexCount();
			}
		}
		if (restrictRectangle != null) {
			// The restriction replaces only the XY extent; the Z range still comes from the data.
			rect3d = new Rect3d(restrictRectangle.minX, restrictRectangle.minY, rect3d.minZ,
					restrictRectangle.maxX, restrictRectangle.maxY, rect3d.maxZ);
		}
		if (vertexCount < 3) {
			landReport.report(Reportable.WARNING,
					"3次元の点の数が" + vertexCount + "なので、TINを作成する事ができません");
			landReport.report(Reportable.SEPARATOR, null);
			return false;
		}
		Rect2d tileRect = new Rect2d(
				rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
		TINCreator tinCreator = new TINCreator(tileRect, vertexCount, tinCreateInfo);
		if (restrictRectangle != null)
			tinCreator.setRestrictRectangle(restrictRectangle);
		CheckSegmentTile checkSegmentTile = null;
		double ignoreDistance = 0;
		double distanceSquare = 0;
		double ignoreElevation = 0;
		// checkSegmentTile stays null when no 3D line has vertices. Both the distance and its
		// square are passed on.
		if (jpgisTinCreateDialog.isIgnoreNear()) {
			checkSegmentTile = makeCheckSegmentTile();
			ignoreDistance = jpgisTinCreateDialog.getIgnoreDistance();
			distanceSquare = ignoreDistance * ignoreDistance;
			ignoreElevation = jpgisTinCreateDialog.getIgnoreElevation();
		}
		boolean isIgnoreZero = jpgisTinCreateDialog.igIgnoreZero();
		// The target flags alone decide what each data set sends; has3DPoint and has3DLine are not
		// checked again here.
		for (int i = 0; i < count; i++) {
			JPGISData jpgisData = ((JPGISMediator)jpgisMediatorList.get(i)).getJpgisData();
			if (isTargetPoint)
				jpgisData.send3DPointToTinCreator(tinCreator, checkSegmentTile,
						ignoreDistance, distanceSquare, ignoreElevation, isIgnoreZero);
			if (isTargetLine)
				jpgisData.send3DPolylineToProcessor(tinCreator);
		}
		// Checked again because filtering and the restricted rectangle can reject points counted
		// above.
		if (tinCreator.getPointCount() < 3) {
			landReport.report(Reportable.WARNING,
					"TINの頂点となる点の数が " + tinCreator.getPointCount() + " 個なので、TINを作成する事ができません");
			landReport.report(Reportable.SEPARATOR, null);
			return false;
		}
		landReport.report(Reportable.REPORT, "頂点の数: " + tinCreator.getPointCount());
		// setUp must run before the side count is read and before createTIN.
		tinCreator.setUp();
		landReport.report(Reportable.REPORT, "線分の数: " + tinCreator.getSideCount());
		LandFrame landFrame = appMediator.getLandFrame();
		// The Monitor observes tinCreator; a cancel there makes createTIN return false with
		// isCanceled set.
		new Monitor(tinCreator, menuName).spawn(landFrame);
		TriPointTile triPointTile = new TriPointTile(tileRect,
				vertexCount * 2, POLYGON_PER_TILE);
		boolean ok = tinCreator.createTIN(triPointTile);
		if (!ok) {
			if (tinCreator.isCanceled()) {
				landReport.report(Reportable.WARNING, "TIN作成がキャンセルされました");
			} else {
				landReport.report(Reportable.WARNING, "TIN作成に失敗しました");
			}
			// The TIN result is cleared only on failure; the creator is released only on success.
			appMediator.setTinResult(null, null, null, null);
			return false;
		}
		tinCreator.delete();
		landReport.report(Reportable.REPORT, "三角ポリゴンの数: " + triPointTile.size());
		landReport.report(Reportable.REPORT, " 三角ポリゴンの数(水平): " + triPointTile.getCount(0));
		landReport.report(Reportable.REPORT, " 三角ポリゴンの数(斜め): " + triPointTile.getCount(35));
		landReport.report(Reportable.REPORT, " 三角ポリゴンの数(垂直): " + triPointTile.getCount(34));
		int tinType1Count = triPointTile.getCount(36);
		if (tinType1Count > 0)
			landReport.report(Reportable.REPORT, " 三角ポリゴンの数(線に縮退): " + tinType1Count);
		int tinType2Count = triPointTile.getCount(37);
		if (tinType2Count > 0)
			landReport.report(Reportable.REPORT, " 三角ポリゴンの数(点に縮退): " + tinType2Count);
		// endAdd follows the counting and precedes scene building.
		triPointTile.endAdd();
		addSceneGraph(triPointTile, AppOpt.getOptKeyType(), appMediator);
		return true;
	}

	/**
	 * Iterates kinds 0 to 35 and adds each non-empty list to one TINScene. The scene group is
	 * compiled before it is attached to the trunk scene. A TINMediator is then registered at index
	 * 0, and its operation tree is added with the scene's elevation-offset code.
	 */
	public static void addSceneGraph(TriPointTile tile, int kind,
			AppMediator appMediator)
	{
		Vector3d offset = appMediator.getOffsetVector();
		TINScene tinScene = new TINScene();
		for (int i = 0; i < 36; i++) {
			ArrayList triPointList = tile.getTriPointList(i);
			if (triPointList != null && triPointList.size() != 0)
				tinScene.addTriPoint(triPointList, i, 0, offset);
		}
		tinScene.setVisible(true);
		tinScene.getSceneGroup().compile();
		appMediator.getTrunkScene().addTinGroup(tinScene.getSceneGroup());
		int elevOffset = TINMediator.getOffsetCode(tinScene.getElevOffset());
		TINMediator tinMediator = new TINMediator(
				tile, tinScene, 1, "地図から作成", null, appMediator);
		appMediator.addTinMediator(0, tinMediator);
		DataManager dataManager = appMediator.getDataManager();
		dataManager.addTinNode(0,
				tinMediator.createOperatoinTree(0, dataManager.getDefaultTreeModel(), elevOffset, false));
	}

	/**
	 * Collects 3D line segments in two passes: the first finds the bounds and vertex total that
	 * size the tile, and the second sends the polylines into it. Returns null when no data set has
	 * 3D lines or their vertex total is zero.
	 */
	private CheckSegmentTile makeCheckSegmentTile()
	{
		ArrayList jpgisMediatorList = appMediator.getJpgisMediatorList();
		int count = jpgisMediatorList.size();
		Rect3d rect3d = new Rect3d();
		int vertexCount = 0;
		boolean isCountZero = true;
		for (int i = 0; i < count; i++) {
			JPGISData jpgisData = ((JPGISMediator)jpgisMediatorList.get(i)).getJpgisData();
			if (jpgisData.has3DLine()) {
				rect3d.union(jpgisData.getBoundingBox());
				vertexCount += jpgisData.getVertexCount();
				isCountZero = false;
			}
		}
		if (isCountZero || vertexCount == 0)
			return null;
		Rect2d rect2d = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
		CheckSegmentTile checkSegmentTile = new CheckSegmentTile(rect2d, vertexCount, SEGMENT_PER_TILE);
		for (int i = 0; i < count; i++) {
			JPGISData jpgisData = ((JPGISMediator)jpgisMediatorList.get(i)).getJpgisData();
			if (jpgisData.has3DLine())
				jpgisData.send3DPolylineToProcessor(checkSegmentTile);
		}
		return checkSegmentTile;
	}
}
