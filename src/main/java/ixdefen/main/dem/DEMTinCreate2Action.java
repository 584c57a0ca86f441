/*
 * Builds a TIN from the points of the DEM data currently displayed, then adds it to the map scene
 * and the TIN tree. processDialog checks that DEM data is shown and runs the settings dialog. When
 * a restricted region is chosen it also checks for a reference point, then calls deleteTIN and
 * returns true. process00 reads the same dialog's choices, may limit the points to a square around
 * the reference point, and picks either grid or scattered triangulation. Both paths build a
 * TriPointTile and hand it to processDisplay, which fills a TINScene by triangle type and
 * registers a TINMediator. The dialog field is set only in processDialog, so process00 depends on
 * it having run first.
 */
package ixdefen.main.dem;

import java.util.ArrayList;

import ixdefen.file.dem.DEMData;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.TriPoint;
import ixdefen.j3d.loader.TINScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataManager;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.TINMediator;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

public class DEMTinCreate2Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/** 「TIN作成」メニュー名*/
	public final static String MENU_NAME = "TIN作成 LAS,CSV,TXT,LEM";

	/**
	 * Interval values passed to TINUtil.createPointTinHighDensity in the scattered path: the 00010
	 * radio choice gives 100, the 00100 choice gives 10, and any other choice gives 1.
	 */
	private static final double SCALINE_RATIO_100 = 100.0;
	private static final double SCALINE_RATIO_010 = 10.0;
	private static final double SCALINE_RATIO_001 = 1.0;

	/**  「TIN作成」ダイアログ */
	private DEMTinCreate2Dialog demTinCreate2Dialog;

	/**
	 * コンストラクタ
	 * @param appMediator アプリ メディエータ
	 */
	public DEMTinCreate2Action(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	/**
	 * ダイアログ処理.
	 * @return boolean true=処理を続ける false=中止
	 */
	@Override
	public boolean processDialog() {
		LandFrame landFrame = appMediator.getLandFrame();
		appMediator.getLandReport();

		// 開いて表示されているDEM
		if (appMediator.getDemDataDisplyed() == null) {
			OkHelpDialog.showDialog(menuName,
					"DEMデータが開いて表示されていません",
					"DEMTinCreate2Dialog", landFrame);
			return false;
		}

		// 「DEMからTIN作成」ダイアログ
		if (demTinCreate2Dialog == null) {
			demTinCreate2Dialog = new DEMTinCreate2Dialog(menuName, appMediator);
			demTinCreate2Dialog.pack();
			demTinCreate2Dialog.setLocationToCenter(landFrame);
		}
		demTinCreate2Dialog.initialize();
		demTinCreate2Dialog.setVisible(true);

		// キャンセルチェック
		if (! demTinCreate2Dialog.isOK()) {
			return false;
		}

		// 注目パネルに映っているマップ上の参照点中心の矩形領域
		if (demTinCreate2Dialog.isRestrictRegion()) {
			// The reference-point check is also made in process01; doing it here warns the user
			// before the TIN is deleted and before any processing starts.
			int focusDisplay = appMediator.getPanelIndex(-1);
			Point3d refPointCenter = appMediator.getReferencePoint(focusDisplay);
			if (refPointCenter == null) {
				appMediator.showWarningDialog(menuName, "矩形範囲の中心となる参照点が設定されていません");
				return false;
			}
		}

		// Runs only after the dialog was confirmed and all checks passed, so a cancelled or failed
		// dialog leaves the current TIN untouched.
		appMediator.deleteTIN(0, null, 1);

		return true;
	}

	/**
	 * 「TIN作成」メニューを起動
	 * @param seginfo 測線managerウィンドウ
	 * @param machiinfo 痕跡managerウィンドウ
	 * @param rect3d 範囲
	 */
	@Override
	public boolean process00(CheckInfo seginfo, CheckInfo machiinfo, Rect3d rect3d) {
		// process01 may stop early with a warning, but this method returns true in every case.
		process01(seginfo, machiinfo);
		return true;
	}

	/**
	 * 「TIN作成」
	 * @param seginfo 測線managerウィンドウ
	 * @param machiinfo 痕跡managerウィンドウ
	 */
	private void process01(CheckInfo seginfo, CheckInfo machiinfo) {
		Rect2d rectRegion = null;

		if (demTinCreate2Dialog.isRestrictRegion()) {
			// 注目パネルに映っているマップ上の参照点中心の矩形領域
			int focusDisplay = appMediator.getPanelIndex(-1);
			Point3d refPointCenter = appMediator.getReferencePoint(focusDisplay);
			if (refPointCenter == null) {
				appMediator.showWarningDialog(MENU_NAME, "参照点が設定されていません");
				return;
			}
			// The dialog value is the full side length of the square, so it is halved; e.g. side
			// 200 around reference point (1000, 500) gives X 900–1100 and Y 400–600.
			double radiusReg = demTinCreate2Dialog.getRestrictRegion()/2.0;
			rectRegion = new Rect2d(refPointCenter.x-radiusReg,refPointCenter.y-radiusReg,
					                refPointCenter.x+radiusReg,refPointCenter.y+radiusReg);

			// 参照点中心の矩形範囲報告
			landReport.report(Reportable.REPORT, "参照点を中心とする範囲　東西 "+Fmt.fmt(rectRegion.minX, 3)+
					" ～ "+Fmt.fmt(rectRegion.maxX));
			landReport.report(Reportable.REPORT, "参照点を中心とする範囲　南北 "+Fmt.fmt(rectRegion.minY, 3)+
					" ～ "+Fmt.fmt(rectRegion.maxY));

			// 参照点中心の矩形範囲マップ表示
			if (seginfo != null) {
				Polyline3d rectPoly = rectRegion.createPolyline3d();
				Point3d refDisp = (Point3d )refPointCenter.clone();
				// The square is shown as the first entry of the segment manager window.
				consecutiveChecked = 1;
				seginfo.addInfo(consecutiveChecked, "TIN作成範囲", rectPoly, refDisp, rectPoly);
			}
		}

		// The grid option needs points that lie on a regular grid; otherwise the points are
		// triangulated as scattered points.
		if (demTinCreate2Dialog.isGridSize()) {
			process10Grid(rectRegion, machiinfo);
		} else {
			process20Randam(rectRegion, machiinfo);
		}
	}

	/**
	 * グリッド指定での「TIN作成」
	 * @param rectRegion 矩形範囲 (null=指定なし)
	 * @param machiinfo 痕跡managerウィンドウ
	 */
	private void process10Grid(Rect2d rectRegion, CheckInfo machiinfo) {

		// DEMファイルの3次元範囲作成
		DEMData demArray[] = appMediator.getDemDataDisplyed();
		// First pass: bounding box of every selected point, which the grid needs before any points
		// can be added. Each file's points are fetched again in the second pass.
		Rect3d demRect3d = new Rect3d();
		for (int i = 0; i < demArray.length; i++) {
			Point3d points[] = null;
			if (rectRegion == null) {
				// 矩形指定なし
				points = demArray[i].getPoints();
			} else {
				// 矩形範囲
				points = demArray[i].getPoint3dInRectange(rectRegion);
			}
			if (points != null) {
				demRect3d.expand(points);
			}
		}

		// 指定されたグリッド間隔
		double gridInterval = demTinCreate2Dialog.getGridSize();
		// The grid spans the XY bounding box of the first pass with the user's interval.
		landReport.report(Reportable.REPORT, "グリッドの間隔="+gridInterval);

		// グリッド生成
		RectGridXY grid = new RectGridXY(demRect3d.minX, demRect3d.minY,
				           demRect3d.maxX, demRect3d.maxY, gridInterval, false);

		// DEMの点を追加
		int countAdd = 0;
		// Second pass: adds each selected point to the grid. The first point that addPoint rejects
		// stops the whole run with a warning naming its file, and no TIN is built.
		for (int i = 0; i < demArray.length; i++) {
			Point3d points[] = null;
			if (rectRegion == null) {
				// 矩形指定なし
				points = demArray[i].getPoints();
			} else {
				// 矩形範囲
				points = demArray[i].getPoint3dInRectange(rectRegion);
			}

			if (points != null) {
				for (int j = 0; j < points.length; j++) {
					if (! grid.addPoint(points[j].x, points[j].y, points[j].z, null)) {
						// グリッドに乗っていない点があれば中止
						landReport.report(Reportable.WARNING, "グリッドに乗っていないポイントがあります "+
								demArray[i].getFileName());
						return;
					} else {
						countAdd++;
					}
				}
			}
		}
		Chk.wrt("DEMTinCreate2Action::process10Grid countAdd="+countAdd);
		landReport.report(Reportable.REPORT, "TIN作成で参照するポイント数="+Fmt.insertComma(countAdd));

		landReport.report(Reportable.REPORT, "TIN作成開始...");
		appMediator.showReportLastRow();
		// TIN生成
		TriPoint triPoint[] = grid.createTriPoint();
		// A null result ends the run with a warning, so nothing is displayed.
		if (triPoint == null) {
			Chk.wrt("DEMTinCreate2Action::process10Grid null triPoint");
			landReport.report(Reportable.WARNING, "グリッドからTINが作成できません");
			return;
		} else {
			Chk.wrt("DEMTinCreate2Action::process10Grid　triPoint.length = "+triPoint.length);
			landReport.report(Reportable.REPORT, "TIN作成終了 三角ポリゴン数="+Fmt.insertComma(triPoint.length));

			// TINのTile作成
			TriPointTile tile = TriPointTile.createTriPointTile(triPoint);
			// A failed tile build is written only to the error log; the report gets no warning.
			if (tile == null) {
				ErrorLog.println("DEMTinCreate2Action::process10Grid null triPointTile");
				return;
			}

			if (machiinfo != null) {
				// 作成したTINの範囲
				Rect3d rect = new Rect3d();
				rect.expand(triPoint);
				Polyline3d rectPoly = rect.createPolyline3dBox1();
				Point3d refDisp = rect.createPoint3d();
				// The extent of the new TIN is shown as the first entry of the trace manager
				// window.
				consecutiveConfirm = 1;
				machiinfo.addInfo(consecutiveConfirm, "作成したTINの範囲　三角ポリゴン数="+
						Fmt.insertComma(triPoint.length),
						rectPoly, refDisp, rectPoly);
			}

			// TIN表示
			processDisplay(tile);
		}
	}

	/**
	 * ランダム指定での「TIN作成」
	 * @param rectRegion 矩形範囲 (null=指定なし)
	 * @param machiinfo 痕跡managerウィンドウ
	 */
	private void process20Randam(Rect2d rectRegion, CheckInfo machiinfo) {

		// 表示されているDEM
		DEMData demArray[] = appMediator.getDemDataDisplyed();

		// First pass: counts the points inside the region (or all points) and grows the bounding
		// box from them, reporting totals per file.
		Rect3d demRect3d = new Rect3d();
		int countAdd = 0;

		for (int i = 0; i < demArray.length; i++) {

			Point3d points[] = demArray[i].getPoints();
			if (points != null) {
				int countTmp = 0;
				for (int j = 0; j < points.length; j++) {
					if (rectRegion == null) {
						// 矩形指定なし
						demRect3d.expand(points[j]);
						countAdd++;
						countTmp++;
					} else if (rectRegion.isInside(points[j].x, points[j].y)) {
						// 範囲内
						demRect3d.expand(points[j]);
						countAdd++;
						countTmp++;
					}
				}
				landReport.report(Reportable.REPORT, demArray[i].getFileName()+" 点数="+Fmt.insertComma(points.length)+
						" TIN作成で参照する点数="+Fmt.insertComma(countTmp));
			}
		}

		// A triangle needs three points, so with 0–2 points the run ends with a warning and a
		// report separator.
		if (countAdd < 3) {
			landReport.report(Reportable.WARNING, "TIN作成で参照する点数が"+countAdd+"なので、TINを作成できません");
			landReport.report(Reportable.SEPARATOR, null);
			return;
		}
		landReport.report(Reportable.REPORT, "TIN作成のポイントの範囲　東西 "+Fmt.fmt(demRect3d.minX, 3)+
				" ～ "+Fmt.fmt(demRect3d.maxX));
		landReport.report(Reportable.REPORT, "TIN作成のポイントの範囲　南北 "+Fmt.fmt(demRect3d.minY, 3)+
				" ～ "+Fmt.fmt(demRect3d.maxY));
		landReport.report(Reportable.REPORT, "TIN作成のポイントの範囲　標高 "+Fmt.fmt(demRect3d.minZ, 3)+
				" ～ "+Fmt.fmt(demRect3d.maxZ));

		// Second pass gathers the same points that the first pass counted; the initial capacity is
		// ten million references.
		ArrayList<Point3d> listAll = new ArrayList<Point3d>(10000*1000);
		for (int i = 0; i < demArray.length; i++) {
			Point3d points[] = demArray[i].getPoints();

			if (points != null) {
				for (int j = 0; j < points.length; j++) {
					if (rectRegion == null) {
						// 矩形指定なし
						listAll.add(points[j]);
					} else if (rectRegion.isInside(points[j].x, points[j].y)) {
						// 範囲内
						listAll.add(points[j]);
					}
				}
			}
		}
		if (listAll.isEmpty()) {
			return;

		} else {

			// Copies the gathered list into the array that the triangulation takes.
			Point3d pointArray[] = Point3dUtil.systemArraycopy(listAll);

			// Maps the dialog's interval choice onto the constants above; e.g. with the 00100
			// choice selected, 10 is passed.
			double insterval = SCALINE_RATIO_100;
			if (demTinCreate2Dialog.isPointInterval00010()) {
				insterval = SCALINE_RATIO_100;
			} else if (demTinCreate2Dialog.isPointInterval00100()) {
				insterval = SCALINE_RATIO_010;
			} else {
				insterval = SCALINE_RATIO_001;
			}
			// TIN生成
			TriPoint triPoint[] = TINUtil.createPointTinHighDensity(pointArray, null,
					insterval, true, "", appMediator.getLandFrame());
			// A null triangulation ends the run with no message here.
			if (triPoint == null) {
				return;
			} else {
				// TINのTile作成
				TriPointTile tile = TriPointTileUtil.createTriPointTile(triPoint);
				// 辺の長さ指定
				if (demTinCreate2Dialog.isEdgeLength()) {
					// Replaces the tile with one that keeps only triangles whose edges fit the
					// user's length limit.
					tile = TriPointTile.removeLongSide(tile, demTinCreate2Dialog.getEdgeLength());
				}

				// 種類別の三角ポリゴン数報告
				landReport.report(Reportable.REPORT, "三角ポリゴンの数: "+Fmt.insertComma(tile.size()));
				landReport.report(Reportable.REPORT, " 三角ポリゴンの数(水平): "+Fmt.insertComma(tile.getCount(0)));
				landReport.report(Reportable.REPORT, " 三角ポリゴンの数(斜め): "+Fmt.insertComma(tile.getCount(35)));
				landReport.report(Reportable.REPORT, " 三角ポリゴンの数(垂直): "+Fmt.insertComma(tile.getCount(34)));
				// Counts for the codes labelled as degenerate to a line or a point are reported
				// only when non-zero.
				int cntTmp = tile.getCount(36);
				if (cntTmp > 0) {
					landReport.report(Reportable.REPORT, " 三角ポリゴンの数(線に縮退): "+Fmt.insertComma(cntTmp));
				}
				cntTmp = tile.getCount(37);
				if (cntTmp > 0) {
					landReport.report(Reportable.REPORT, " 三角ポリゴンの数(点に縮退): "+Fmt.insertComma(cntTmp));
				}

				// Called after all counts are reported and before the tile is displayed.
				tile.endAdd();

				// TIN表示
				processDisplay(tile);
			}
		}
	}

	/**
	 * TIN表示
	 * @param tile 三角形ポリゴン
	 */
	private void processDisplay(TriPointTile tile) {
		landReport.report(Reportable.REPORT, "TIN表示処理...");
		appMediator.showReportLastRow();

		Vector3d offset = appMediator.getOffsetVector();
		TINScene tinScene = new TINScene();

		// Only type codes 0 to 35 are drawn, so the degenerate codes 36 and 37 counted in the
		// scattered path never reach the scene. Types with no triangles are skipped.
		for (int subTypeTmp = 0; subTypeTmp < 36; subTypeTmp++) {
			// subTIN作成

			ArrayList<TriPoint> listForTintype = tile.getTriPointList(subTypeTmp);
			if (listForTintype == null || listForTintype.size() == 0) {
				continue;
			}
			// Every type list goes into scene index 0.
			int sceneIndex = 0;
			tinScene.addTriPoint(listForTintype, subTypeTmp, sceneIndex, offset);

		}

		tinScene.setVisible(true);
		// The scene group is compiled once all triangle lists are added and before it is attached
		// to the map scene.
		tinScene.getSceneGroup().compile();

		// 地図シーンに追加
		appMediator.getTrunkScene().addTinGroup(
				                     tinScene.getSceneGroup());

		// TINManager構造ノードを作成
		int offsetCode = TINMediator.getOffsetCode(tinScene.getElevOffset());
		TINMediator tinMediator = new TINMediator( tile, tinScene,
				1, "地図から作成", null, appMediator);
		// 追加
		appMediator.addTinMediator(0 , tinMediator);

		// TINの構造ノード構造ツリー
		DataManager dataManager = appMediator.getDataManager();
		dataManager.addTinNode(0,  tinMediator.createOperatoinTree(0,
				dataManager.getDefaultTreeModel(),
				offsetCode, false));
	}

}
