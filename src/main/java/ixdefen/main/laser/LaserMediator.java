/*
 * Keeps one mediator per AppMediator in a weak map and, under that mediator's lock, builds laser
 * point data from the open SIMA point sets. It caches that data so that filtering results survive
 * until the list of open sets changes. The DEM points it shows are themselves an open SIMA set, so
 * listupSimData skips that set to keep DEM output from feeding back into the source, and
 * showLaserData closes the previous DEM set before adding a new one. createTin selects points by
 * layer flags and builds a tiled TIN, with an optional progress monitor and cancellation. The
 * static createMenu methods build Swing menus of actions and disable any menu that ends up empty.
 */
package ixdefen.main.laser;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JMenu;

import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMPoint;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.SIMLoader;
import ixdefen.j3d.loader.SIMScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.laser.LaserData;
import ixdefen.laser.LaserPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.las.LASCompareToLasAction;
import ixdefen.main.las.LASConvertFromLaz0Action;
import ixdefen.main.las.LASConvertToLas0Action;
import ixdefen.main.las.LASGetAltitudeDifference1Action;
import ixdefen.main.sim.SIMMediator;
import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreator;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CanceledException;
import ixdefen.util.Fmt;
import ixdefen.util.Monitor;
import ixdefen.util.Reportable;

/**
 * レーザ計測点データの仲介者。
 * 開いているSIMA共通フォーマットの点からレーザ計測点データを作って持ち続け (フィルタリングの結果を残す)、
 * DEM点とDEMのTINを表示する。あわせて航空レーザ測量データ処理のメニューを作る。
 */
public class LaserMediator {

	/** TINのタイルあたりの三角形の数 */
	private static final int POLYGON_PER_TILE = 100;
	/** 座標の小数点以下の桁数 */
	private static final int DECIMAL_PLACE = 3;
	/** DEM点を表示するTINの種別 (地図から作成) */
	private static final int TIN_SOURCE_TYPE = 1;

	/** AppMediatorごとの仲介者 */
	private static final Map<AppMediator, LaserMediator> MEDIATORS = new WeakHashMap<AppMediator, LaserMediator>();

	/** laserDataの元にしたSIMAデータ */
	private SIMData[] simDataSource;
	/** レーザ計測点データ (フィルタリングの結果を持つ) */
	private LaserData laserData;
	/** DEM点の表示 */
	private SIMMediator simMediatorDem;

	/**
	 * AppMediatorの仲介者 (無ければ作る)
	 */
	private static synchronized LaserMediator getMediator(AppMediator appMediator) {
		// The WeakHashMap key is the AppMediator, so an entry can be dropped once that AppMediator
		// is otherwise unreachable. The static synchronized lock makes the get-then-put atomic, so
		// two threads can never create two mediators for one application.
		LaserMediator laserMediator = MEDIATORS.get(appMediator);
		if (laserMediator == null) {
			laserMediator = new LaserMediator();
			MEDIATORS.put(appMediator, laserMediator);
		}
		return laserMediator;
	}

	//////////////////////////////////////////////////////////////// データ

	/**
	 * 処理対象のレーザ計測点データ。開いているSIMA共通フォーマットの点から作り、
	 * 開いているデータが変わらない間は同じデータ (フィルタリングの結果を持つ) を返す
	 * @param appMediator AppMediator
	 * @return LaserData 点が無い場合は null
	 */
	public static LaserData getLaserData(AppMediator appMediator) {
		LaserMediator laserMediator = getMediator(appMediator);
		// Locking the per-application mediator makes the source check and the cache update one
		// step, so two callers cannot both rebuild the data or see a half-updated pair of fields.
		synchronized (laserMediator) {
			SIMData[] simDataArray = laserMediator.listupSimData(appMediator);
			// With no open sets, or only the DEM set shown by this class, the cache is cleared so
			// that a later call rebuilds from scratch instead of reusing stale data.
			if (simDataArray.length == 0) {
				laserMediator.simDataSource = null;
				laserMediator.laserData = null;
				return null;
			}
			// Sources are compared by object identity and order, so reopening the same file yields
			// new SIMData objects and discards the filtering results. If the sets hold no points,
			// laserData is stored as null with the source kept, and later calls return null until
			// the sources change.
			if (!isSameSource(simDataArray, laserMediator.simDataSource)) {
				laserMediator.simDataSource = simDataArray;
				laserMediator.laserData = createLaserData(simDataArray);
			}
			return laserMediator.laserData;
		}
	}

	/**
	 * 開いているSIMA共通フォーマットのすべての点のレーザ計測点データ (フィルタリングの結果を持たない新しいデータ)
	 * @param appMediator AppMediator
	 * @return LaserData 点が無い場合は null
	 */
	public static LaserData getLaserDataAll(AppMediator appMediator) {
		LaserMediator laserMediator = getMediator(appMediator);
		synchronized (laserMediator) {
			SIMData[] simDataArray = laserMediator.listupSimData(appMediator);
			if (simDataArray.length == 0) {
				return null;
			}
			// Builds new data on every call and leaves simDataSource and laserData untouched, so
			// the cached filtering results are not affected.
			return createLaserData(simDataArray);
		}
	}

	/**
	 * 開いているSIMAデータ (このクラスが表示したDEM点を除く)
	 */
	private SIMData[] listupSimData(AppMediator appMediator) {
		SIMData[] simDataArray = appMediator.getSimDataArray();
		ArrayList<SIMData> list = new ArrayList<SIMData>();
		if (simDataArray != null) {
			for (int i = 0; i < simDataArray.length; i++) {
				// Compared by reference against the set this class displayed, so DEM points never
				// become input to a new laser data build.
				if (simMediatorDem != null && simDataArray[i] == simMediatorDem.getSimData()) {
					continue;
				}
				list.add(simDataArray[i]);
			}
		}
		return list.toArray(new SIMData[list.size()]);
	}

	/**
	 * 同じSIMAデータの並びか
	 */
	private static boolean isSameSource(SIMData[] simDataArray0, SIMData[] simDataArray1) {
		// A null previous list (first call, or after clearing) never matches, which forces a
		// rebuild. The first argument comes from listupSimData and is never null.
		if (simDataArray1 == null || simDataArray0.length != simDataArray1.length) {
			return false;
		}
		for (int i = 0; i < simDataArray0.length; i++) {
			if (simDataArray0[i] != simDataArray1[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * SIMAデータの点からレーザ計測点データを作る。SIMAの点番号を計測順の点番号にする
	 * @param simDataArray SIMAデータ
	 * @return LaserData 点が無い場合は null
	 */
	static LaserData createLaserData(SIMData[] simDataArray) {
		LaserData laserData = new LaserData();
		for (int i = 0; i < simDataArray.length; i++) {
			ArrayList<SIMPoint> pointList = simDataArray[i].getPointList();
			for (int j = 0; j < pointList.size(); j++) {
				SIMPoint simPoint = pointList.get(j);
				// Null entries in a point list are skipped. Points from all sets are appended in
				// set order, each keeping its SIMA point number.
				if (simPoint == null) {
					continue;
				}
				laserData.addPoint(simPoint.getCoordX(), simPoint.getCoordY(), simPoint.getCoordZ(),
						simPoint.getPointNumber());
			}
		}
		// setUp runs only when at least one point was added and only after all points are in. An
		// empty result returns null rather than empty data.
		if (laserData.size() == 0) {
			return null;
		}
		laserData.setUp();
		return laserData;
	}

	//////////////////////////////////////////////////////////////// 表示

	/**
	 * DEM点を SIMAデータとして表示する。前に表示したDEM点は閉じる
	 * @param laserData レーザ計測点データ
	 * @param menuName メニュー名 (表示するデータの名前にする)
	 * @param appMediator AppMediator
	 */
	public static void showLaserData(LaserData laserData, String menuName, AppMediator appMediator) {
		Reportable report = appMediator.getLandReport();
		LaserPoint[] laserPointArray = laserData.getPointArray();
		// With no point array, nothing is reported and the previously shown DEM points stay open.
		if (laserPointArray == null) {
			return;
		}
		String name = menuName + " DEM点";
		SIMData simData = new SIMData(name, name);
		int countDem = 0;
		int countDsm = 0;
		for (int i = 0; i < laserPointArray.length; i++) {
			LaserPoint laserPoint = laserPointArray[i];
			// DSM points are only counted. Only points on the elevation layer become SIMA points,
			// and countDem also serves as the running sequence value given as the last SIMPoint
			// argument.
			if (laserPoint.isLayerSurface()) {
				countDsm++;
			}
			if (!laserPoint.isLayerElevation()) {
				continue;
			}
			countDem++;
			// Each coordinate is passed both as text rounded to DECIMAL_PLACE digits and as the
			// raw double. The point number is cast to int for SIMPoint.
			simData.addPoint(new SIMPoint((int) laserPoint.getPointNumber(), null,
					Fmt.fmt(laserPoint.getCoordX(), DECIMAL_PLACE), Fmt.fmt(laserPoint.getCoordY(), DECIMAL_PLACE),
					Fmt.fmt(laserPoint.getCoordZ(), DECIMAL_PLACE),
					laserPoint.getCoordX(), laserPoint.getCoordY(), laserPoint.getCoordZ(), simData, countDem));
		}
		report.report(Reportable.REPORT, menuName + " 点の数=" + laserPointArray.length + " DEM点の数=" + countDem + " DSM点の数=" + countDsm);

		LaserMediator laserMediator = getMediator(appMediator);
		synchronized (laserMediator) {
			// The previous DEM set is closed even when there are no new DEM points, so a run that
			// yields zero DEM points leaves no DEM display at all.
			laserMediator.closeDem(appMediator);
			if (countDem == 0) {
				return;
			}
			TrunkScene trunkScene = appMediator.getTrunkScene();
			// The bounding rectangle is registered before loading, and the scene is loaded with
			// the trunk's offset vector so that it lines up with the other map groups.
			trunkScene.addMapRectangle(simData.getBoundingBox(), false);
			SIMScene simScene = new SIMLoader().load(simData, true, trunkScene.getOffsetVector());
			trunkScene.addMapGroup(simScene.getSceneGroup());
			SIMMediator simMediator = new SIMMediator(simData, simScene);
			appMediator.addSimMediator(simMediator);
			appMediator.getDataManager().addSimaNode(name, simMediator, true);
			// Remembered so that listupSimData excludes this set and the next showLaserData call
			// closes it.
			laserMediator.simMediatorDem = simMediator;
		}
		// Redrawing happens after the lock is released; the early returns above skip it.
		appMediator.draw2D();
	}

	/**
	 * 前に表示したDEM点を閉じる (利用者がすでに閉じている場合は何もしない)
	 */
	private void closeDem(AppMediator appMediator) {
		if (simMediatorDem == null) {
			return;
		}
		ArrayList<?> simMediatorList = appMediator.getSimMediatorList();
		// Teardown runs only if the set is still in the application's list, because the user may
		// already have closed it. The reference is cleared in both cases.
		if (simMediatorList.contains(simMediatorDem)) {
			simMediatorDem.tearDown(appMediator.getDataManager().getDefaultTreeModel(), appMediator);
			simMediatorList.remove(simMediatorDem);
		}
		simMediatorDem = null;
	}

	/**
	 * TINを TIN0 に表示する
	 * @param triPointTile TIN (null の場合は何もしない)
	 * @param isReplace trueの場合 前に地図から作成したTINを閉じる
	 * @param appMediator AppMediator
	 */
	public static void showTin(TriPointTile triPointTile, boolean isReplace, AppMediator appMediator) {
		if (triPointTile == null) {
			return;
		}
		if (isReplace) {
			// Deletes the existing TIN of source type TIN_SOURCE_TYPE at slot 0 before the new
			// scene graph is added.
			appMediator.deleteTIN(0, null, TIN_SOURCE_TYPE);
		}
		LaserTinFilterAction.addSceneGraph(triPointTile, appMediator);
		appMediator.draw2D();
	}

	//////////////////////////////////////////////////////////////// TIN

	/**
	 * レーザ計測点からTINを作る (進捗を表示し、中止できる)
	 * @param laserData レーザ計測点データ
	 * @param isLayerYet DEMにもDSMにもなっていない点を使う
	 * @param isLayerElevation DEM点を使う
	 * @param isLayerSurface DSM点を使う
	 * @param message 進捗表示の文字列
	 * @param isRemoveLongSide 長い辺の三角形を除く
	 * @param sideLength 除く三角形の辺の長さ
	 * @param appMediator AppMediator
	 * @return TriPointTile 頂点が3つ未満か作成に失敗した場合は null
	 * @throws CanceledException 中止された
	 */
	public static TriPointTile createTin(LaserData laserData, boolean isLayerYet, boolean isLayerElevation,
			boolean isLayerSurface, String message, boolean isRemoveLongSide, double sideLength,
			AppMediator appMediator) throws CanceledException {
		// Passes the land frame as the parent, so this overload always shows the progress monitor.
		return createTin(laserData, isLayerYet, isLayerElevation, isLayerSurface, message, isRemoveLongSide,
				sideLength, appMediator.getLandFrame(), appMediator.getLandReport());
	}

	/**
	 * レーザ計測点からTINを作る
	 * @param component 進捗表示の親 (null の場合は表示しない)
	 * @param report 報告先
	 * @see #createTin(LaserData, boolean, boolean, boolean, String, boolean, double, AppMediator)
	 */
	static TriPointTile createTin(LaserData laserData, boolean isLayerYet, boolean isLayerElevation,
			boolean isLayerSurface, String message, boolean isRemoveLongSide, double sideLength,
			Component component, Reportable report) throws CanceledException {
		LaserPoint[] laserPointArray = laserData.getPointArray();
		if (laserPointArray == null) {
			return null;
		}
		TINCreateInfo tinCreateInfo = new TINCreateInfo(16);
		tinCreateInfo.setOption(1, true);
		// The 2D extent comes from the bounding box of all points, including points that are not
		// selected for the TIN.
		Rect3d rect3d = laserData.getBoundingBox();
		Rect2d rect2d = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
		TINCreator tinCreator = new TINCreator(rect2d, laserPointArray.length, tinCreateInfo);
		for (int i = 0; i < laserPointArray.length; i++) {
			LaserPoint laserPoint = laserPointArray[i];
			// A point is used if any one of its layers matches a requested flag. For example, with
			// only isLayerElevation true, unclassified and DSM-only points are left out.
			if ((isLayerYet && laserPoint.isLayerYet())
					|| (isLayerElevation && laserPoint.isLayerElevation())
					|| (isLayerSurface && laserPoint.isLayerSurface())) {
				tinCreator.addPoint(laserPoint.getCoordX(), laserPoint.getCoordY(), laserPoint.getCoordZ(), laserPoint);
			}
		}
		// A triangle needs three vertices. For example, with two DEM points a warning is reported
		// and null is returned without calling setUp.
		if (tinCreator.getPointCount() < 3) {
			report.report(Reportable.WARNING, message + " TINの頂点となる点の数が " + tinCreator.getPointCount() + " 個なので、TINを作成する事ができません");
			return null;
		}
		// setUp runs after all points are added and before the monitor starts and the TIN is
		// created.
		tinCreator.setUp();
		if (component != null) {
			new Monitor(tinCreator, message).spawn(component);
		}
		// The tile is sized at twice the vertex count, for example 2000 for 1000 vertices, with
		// POLYGON_PER_TILE triangles per tile.
		TriPointTile triPointTile = new TriPointTile(rect2d, tinCreator.getPointCount() * 2, POLYGON_PER_TILE);
		if (!tinCreator.createTIN(triPointTile)) {
			// A cancel is told apart from a failure: a cancel throws CanceledException, while a
			// failure reports a warning and returns null.
			if (tinCreator.isCanceled()) {
				throw new CanceledException(message);
			}
			report.report(Reportable.WARNING, message + " TIN作成に失敗しました");
			return null;
		}
		// endAdd closes the tile to additions before any long-side removal works on it.
		triPointTile.endAdd();
		if (isRemoveLongSide) {
			// removeLongSide returns a new tile, which replaces the one just built.
			triPointTile = TriPointTile.removeLongSide(triPointTile, sideLength);
		}
		return triPointTile;
	}

	//////////////////////////////////////////////////////////////// メニュー

	/**
	 * 項目の無いメニューは選べないようにする
	 */
	private static JMenu finish(JMenu menu) {
		// getItemCount also counts separators. Menus created with no items, such as the section,
		// printer and PatchJGD menus, are always disabled.
		menu.setEnabled(menu.getItemCount() > 0);
		return menu;
	}

	/**
	 * LASのメニュー (他のメニューに無いLASの処理)
	 * @param enabled 使わない (他のメニューの引数と揃えている)
	 * @param appMediator AppMediator
	 * @return JMenu
	 */
	public static JMenu createMenu0Las(boolean enabled, AppMediator appMediator) {
		// The license state is read once per menu build and passed to every LAS action. The
		// enabled argument is never read.
		boolean licensed = AppOpt.isLicenseOK();
		JMenu menu = new JMenu("LAS");
		menu.add(new LASConvertToLas0Action(licensed, appMediator));
		menu.add(new LASConvertFromLaz0Action(licensed, appMediator));
		menu.addSeparator();
		menu.add(new LASCompareToLasAction(licensed, appMediator));
		menu.addSeparator();
		menu.add(new LASGetAltitudeDifference1Action(LASGetAltitudeDifference1Action.MENU_NAME_0, licensed, appMediator));
		menu.add(new LASGetAltitudeDifference1Action(LASGetAltitudeDifference1Action.MENU_NAME_1, licensed, appMediator));
		menu.add(new LASGetAltitudeDifference1Action(LASGetAltitudeDifference1Action.MENU_NAME_2, licensed, appMediator));
		return finish(menu);
	}

	/**
	 * 前処理のメニュー
	 * @param enabled 使わない (他のメニューの引数と揃えている)
	 * @param appMediator AppMediator
	 * @return JMenu
	 */
	public static JMenu createMenu0Pre(boolean enabled, AppMediator appMediator) {
		JMenu menu = new JMenu("前処理");
		menu.add(new LaserSaveDtmAction(appMediator));
		return finish(menu);
	}

	/**
	 * 縦横断のメニュー (この区分の処理は他のメニューにある)
	 * @param enabled 使わない (他のメニューの引数と揃えている)
	 * @param appMediator AppMediator
	 * @return JMenu
	 */
	public static JMenu createMenu1Section(boolean enabled, AppMediator appMediator) {
		return finish(new JMenu("縦横断"));
	}

	/**
	 * 標高差のメニュー
	 * @param enabled 使わない (他のメニューの引数と揃えている)
	 * @param appMediator AppMediator
	 * @return JMenu
	 */
	public static JMenu createMenu2Diff(boolean enabled, AppMediator appMediator) {
		JMenu menu = new JMenu("標高差");
		menu.add(new LaserTinDiffSave2Action(appMediator));
		menu.add(new LaserGridDiffAction(appMediator));
		menu.add(new LaserDiffVolumeAction(appMediator));
		return finish(menu);
	}

	/**
	 * LOD作成のメニュー
	 * @param enabled 使わない (他のメニューの引数と揃えている)
	 * @param appMediator AppMediator
	 * @return JMenu
	 */
	public static JMenu createMenu3Lod(boolean enabled, AppMediator appMediator) {
		JMenu menu = new JMenu("LOD作成");
		menu.add(new LaserSaveMeshAction(appMediator));
		menu.add(new LaserTottori10mGridAction(LaserTottori10mGridAction.MENU_NAME_FROM_LOD, appMediator));
		return finish(menu);
	}

	/**
	 * 3Dプリンタのメニュー (この区分の処理は他のメニューにある)
	 * @param licensed 使わない (他のメニューの引数と揃えている)
	 * @param enabled 使わない (他のメニューの引数と揃えている)
	 * @param appMediator AppMediator
	 * @return JMenu
	 */
	public static JMenu createMenu4Printer(boolean licensed, boolean enabled, AppMediator appMediator) {
		return finish(new JMenu("3Dプリンタ"));
	}

	/**
	 * PatchJGDのメニュー (この区分の処理は他のメニューにある)
	 * @param licensed 使わない (他のメニューの引数と揃えている)
	 * @param enabled 使わない (他のメニューの引数と揃えている)
	 * @param appMediator AppMediator
	 * @return JMenu
	 */
	public static JMenu createMenu5PatchJgd(boolean licensed, boolean enabled, AppMediator appMediator) {
		return finish(new JMenu("PatchJGD"));
	}

	/**
	 * その他のメニュー
	 * @param licensed 使わない (他のメニューの引数と揃えている)
	 * @param enabled 使わない (他のメニューの引数と揃えている)
	 * @param appMediator AppMediator
	 * @return JMenu
	 */
	public static JMenu createMenu6Misc(boolean licensed, boolean enabled, AppMediator appMediator) {
		JMenu menu = new JMenu("その他");
		menu.add(new LaserTinShpSaveAction(appMediator));
		menu.add(new LaserTinRegionAction(appMediator));
		menu.addSeparator();
		menu.add(new LaserPrecisionAction(appMediator));
		menu.add(new LaserTottori10mGridAction(LaserTottori10mGridAction.MENU_NAME_FROM_1964, appMediator));
		return finish(menu);
	}

	/**
	 * オリジナルデータのファイル処理のメニュー
	 * @param licensed 使わない (他のメニューの引数と揃えている)
	 * @param enabled 使わない (他のメニューの引数と揃えている)
	 * @param appMediator AppMediator
	 * @return JMenu
	 */
	public static JMenu createMenuFileProcess(boolean licensed, boolean enabled, AppMediator appMediator) {
		JMenu menu = new JMenu("ファイル処理");
		menu.add(new LaserSaveSheetAction(appMediator));
		menu.add(new LaserSavePartAction(appMediator));
		menu.add(new LaserSubtractAction(appMediator));
		menu.addSeparator();
		menu.add(new LaserFileToUtmAction(appMediator));
		menu.add(new LaserPoint2RectShpAction(appMediator));
		return finish(menu);
	}

	/**
	 * フィルタリングのメニュー。図郭別DEM保存は 同じメニューのフィルタリングの設定を使う
	 * @param appMediator AppMediator
	 * @return JMenu
	 */
	public static JMenu createMenuFiltering(AppMediator appMediator) {
		JMenu menu = new JMenu("フィルタリング");
		// These filter actions are kept in variables because the batch action is given the same
		// instances, which lets it use the settings entered for those filters.
		LaserFilterCurveAction laserFilterCurveAction = new LaserFilterCurveAction(appMediator);
		LaserFilterMeshAction laserFilterMeshAction = new LaserFilterMeshAction(appMediator);
		LaserFilterRoller1Action laserFilterRoller1Action = new LaserFilterRoller1Action(appMediator);
		LaserFilterCancelAction laserFilterCancelAction = new LaserFilterCancelAction(appMediator);
		menu.add(laserFilterCurveAction);
		menu.add(laserFilterMeshAction);
		menu.add(laserFilterRoller1Action);
		menu.add(laserFilterCancelAction);
		menu.add(new LaserFilterTinAction(appMediator));
		menu.add(new LaserTinFilterAction(appMediator));
		menu.addSeparator();
		menu.add(new LaserBatchSheetAction(laserFilterCurveAction, laserFilterMeshAction, laserFilterRoller1Action,
				laserFilterCancelAction, appMediator));
		menu.addSeparator();
		menu.add(new LaserWriteAction(appMediator));
		return finish(menu);
	}
}
