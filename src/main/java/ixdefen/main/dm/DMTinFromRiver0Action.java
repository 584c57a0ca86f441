/*
 * Builds a TIN from the DM faces (E1) and lines (E2) of the chosen class codes and shows it as TIN
 * number 0. processDialog counts polylines per class code, shows the reused DMTinFromRiver0Dialog
 * and returns whether OK was pressed. process00 then reads the chosen codes from that dialog,
 * gathers the matching polylines and triangulates the polygons they enclose in createTriangles.
 * processSceneGraph then replaces any earlier TIN from this source in the 3D scene and the data
 * tree. process00 depends on the dialog field, so it may only run after processDialog has created
 * it.
 */
package ixdefen.main.dm;

import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.CheckSegmentTileUtil;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDataUtil;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMPolylineUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPointUtil;
import ixdefen.j3d.loader.TINScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataManager;
import ixdefen.main.LandFrame;
import ixdefen.main.TINMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.net.NetPolygon;
import ixdefen.net.NetWork;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

import org.jogamp.vecmath.Vector3d;

/**
 * TIN表示(河川)
 * 河川・水がい線などの面・線で囲まれた領域からTINを作り、0番のTINとして表示する
 * (建物から作るのは TIN表示(建物) (DMTinFromBuilding0Action))
 */
public class DMTinFromRiver0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	private static final String MENU_NAME = "TIN表示(河川)";

	/** 河川・水がい線の分類コード */
	private static final int CLASS_CODE_RIVER = 5101;

	/** TINの発生源の番号 (DMの面・線から作るTIN) */
	private static final int TIN_SOURCE_ID = 8;

	/** ダイアログ */
	private DMTinFromRiver0Dialog dmTinFromRiver0Dialog;

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public DMTinFromRiver0Action(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	/**
	 * ダイアログを表示する
	 * @return OKで分類コードがあればtrue
	 */
	@Override
	public boolean processDialog() {
		DMData[] dmDataArray = appMediator.getDmDataArray();
		if (dmDataArray == null) {
			OkHelpDialog.showDialog(menuName, "DMデータがありません", "DMTinFromRiver0Dialog", appMediator.getLandFrame());
			return false;
		}
		// The array is indexed by class code and filled with the number of faces and lines per
		// code, which the selection list uses for its counts.
		int[] lineCount = new int[10000];
		DMDataUtil.getClassCodeCountPolyline(dmDataArray, lineCount);
		boolean extendDm = appMediator.isExtendDm();
		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centres the dialog. Later calls only refresh the counts
		// and the DM mode, so the window position and previous choices are kept.
		if (dmTinFromRiver0Dialog == null) {
			dmTinFromRiver0Dialog = new DMTinFromRiver0Dialog(menuName, Util.getClassName(), null, lineCount, extendDm, appMediator);
			dmTinFromRiver0Dialog.initialize(lineCount, extendDm);
			dmTinFromRiver0Dialog.pack();
			dmTinFromRiver0Dialog.setLocationToCenter(landFrame);
		} else {
			dmTinFromRiver0Dialog.initialize(lineCount, extendDm);
		}
		dmTinFromRiver0Dialog.setVisible(true);
		return dmTinFromRiver0Dialog.isOK();
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo msgInfo, Rect3d rect3d) {
		// The flags are indexed by class code: either only 5101 is set, or every code picked in
		// the dialog.
		boolean[] codeFlags = new boolean[10000];
		if (dmTinFromRiver0Dialog.isClassCode5101()) {
			codeFlags[CLASS_CODE_RIVER] = true;
		} else {
			dmTinFromRiver0Dialog.getTargetCode(codeFlags);
		}
		DMPolyline[] dmPolyline = DMDataUtil.gatherDmPolyline(codeFlags, appMediator.getDmDataArray());
		// The run still returns true when nothing matches or no triangle results; only a warning
		// is reported.
		if (dmPolyline == null) {
			landReport.report(Reportable.WARNING, "指定された分類コードの面(E1)線(E2)がありません");
			return true;
		}
		landReport.report(Reportable.REPORT, "要素数 = " + Fmt.insertComma(dmPolyline.length));
		ArrayList triPointArrayList = createTriangles(dmPolyline, checkInfo);
		if (triPointArrayList.isEmpty()) {
			landReport.report(Reportable.WARNING, "指定された分類コードの面(E1)線(E2)からTINができません");
			return true;
		}
		landReport.report(Reportable.REPORT, "TINの三角形の数 = " + Fmt.insertComma(triPointArrayList.size()));
		processSceneGraph(TriPointTileUtil.createTriPointTile(TriPointUtil.systemArraycopy(triPointArrayList)));
		return true;
	}

	/**
	 * 面・線(図形区分99を除く)で囲まれたポリゴンごとにTINの三角形を作る。
	 * どのポリゴンにも使われなかった要素を checkInfo に追加する。
	 * @param dmPolyline 面・線
	 * @param checkInfo TIN作成に関与していない要素の追加先
	 * @return 三角形(TriPoint)のリスト (作れなければ空)
	 */
	static ArrayList createTriangles(DMPolyline[] dmPolyline, CheckInfo checkInfo) {
		// Polylines of figure kind 99 are dropped first. If none remain, or the network builds no
		// polygon, the empty list is returned.
		ArrayList triPointArrayList = new ArrayList();
		ArrayList list = new ArrayList(dmPolyline.length);
		for (int i = 0; i < dmPolyline.length; i++) {
			if (dmPolyline[i].getFigureKind() != 99) {
				list.add(dmPolyline[i]);
			}
		}
		if (list.isEmpty()) {
			return triPointArrayList;
		}
		DMPolyline[] polylines = DMPolylineUtil.systemArraycopy(list);
		NetWork netWork = DMPolylineUtil.createNetWork(polylines);
		netWork.createPolygon(false, null, "");
		NetPolygon[] netPolygon = netWork.getNetPolygon();
		if (netPolygon == null) {
			return triPointArrayList;
		}
		// ポリゴンの辺にならなかった要素
		Polyline3d[] outline = new Polyline3d[netPolygon.length];
		for (int i = 0; i < netPolygon.length; i++) {
			outline[i] = netPolygon[i].createPolyline3d();
		}
		CheckSegmentTile checkSegmentTile = CheckSegmentTileUtil.createCheckSegmentTile(outline);
		int checkIndex = 0;
		for (int i = 0; i < polylines.length; i++) {
			if (!checkSegmentTile.isOnSegment(polylines[i].getCount(), polylines[i].getX(), polylines[i].getY())) {
				Polyline3d errorPolyline3d = polylines[i].createPolyline3d();
				checkIndex++;
				checkInfo.addInfo(checkIndex, "TIN作成に関与していない要素 " + DMInfo.getMessage(polylines[i]), polylines[i],
						errorPolyline3d.getFirstPoint(), errorPolyline3d);
			}
		}
		// Each polygon is triangulated and appends its triangles to the shared list, so the result
		// is all polygons' triangles in polygon order.
		for (int i = 0; i < netPolygon.length; i++) {
			netPolygon[i].makeTIN();
			netPolygon[i].referTriPoint(triPointArrayList);
		}
		return triPointArrayList;
	}

	/**
	 * TINを0番のTINとして表示し、データツリーに加える
	 */
	private void processSceneGraph(TriPointTile triPointTile) {
		int sceneIndex = 0;
		// 前に作ったTINは置き換える
		appMediator.deleteTIN(sceneIndex, null, TIN_SOURCE_ID);
		Vector3d offsetVector = appMediator.getOffsetVector();
		TINScene tinScene = new TINScene();
		// Only tile lists 0 through 35 that are non-null and non-empty are added to the scene.
		for (int index = 0; index < 36; index++) {
			ArrayList triPointArrayList = triPointTile.getTriPointList(index);
			if (triPointArrayList != null && triPointArrayList.size() != 0) {
				tinScene.addTriPoint(triPointArrayList, index, 0, offsetVector);
			}
		}
		// Visibility and picking are set before compile, so they are already in place when the
		// group is compiled and attached to the trunk scene.
		tinScene.setVisible(true);
		tinScene.setPickable(true);
		tinScene.getSceneGroup().compile();
		appMediator.getTrunkScene().addTinGroup(tinScene.getSceneGroup());

		int elevOffsetCode = TINMediator.getOffsetCode(tinScene.getElevOffset());
		// The mediator is registered under the same scene index and source id that deleteTIN was
		// given above, and its operation tree is added to the data tree with the elevation offset
		// code taken from the scene.
		TINMediator tinMediator = new TINMediator(triPointTile, tinScene, TIN_SOURCE_ID, "河川", null, appMediator);
		appMediator.addTinMediator(sceneIndex, tinMediator);
		DataManager dataManager = appMediator.getDataManager();
		dataManager.addTinNode(sceneIndex,
				tinMediator.createOperatoinTree(sceneIndex, dataManager.getDefaultTreeModel(), elevOffsetCode, false, true));
	}
}
