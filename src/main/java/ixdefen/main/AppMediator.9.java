package ixdefen.main;
import java.awt.Cursor;
import java.io.File;
import java.util.ArrayList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import ixdefen.file.dlg.DLGData;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.gc5.GC5Mediator0;
import ixdefen.main.gc6.GC6Mediator0;
import ixdefen.main.image.ImageFileConfirmDrawPanel;
import ixdefen.main.lem.LEMLOD0Mediator0;
import ixdefen.main.lod.LODMediator0;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.MemoryStatable;
import ixdefen.util.ReferPointable;
import ixdefen.util.ZoomMediatable;
import org.jogamp.java3d.utils.behaviors.mouse.MouseBehaviorCallback;
import org.jogamp.vecmath.Point3d;

/**
 * Central mediator between the main frame, the 2D map views, the DLG panel and the LOD, GC5, GC6
 * and LEM mediators; each mediator field stays null until that kind of data exists.
 */
public class AppMediator implements ZoomMediatable, ReferPointable,
		MouseBehaviorCallback, MemoryStatable {
	/**
	 * Two field-of-view slots, 0 and 1, paired by index with referencePoint.
	 */
	private Map2DPanel[] map2DPanel = new Map2DPanel[2];

	/**
	 * The DLG arrays have a single slot, so index 0 is the only valid panel index.
	 */
	private Dlg2DPanel[] dlg2DPanel = new Dlg2DPanel[1];
	private Dlg2DOperate[] dlg2DOperate = new Dlg2DOperate[1];
	private Dlg2DToolBarView[] dlg2DToolBarView = new Dlg2DToolBarView[1];

	private LandFrame landFrame;
	private LandMenuBar landMenuBar;
	private GeoToolBarTablet geoToolBarTablet = null;
	private GeoToolBarMemory geoToolBarMemory;
	private CheckedPanel checkedPanel;
	private CoordList coordListChecked;
	private ImageFileConfirmDrawPanel imageFileConfirmDrawPanel;
	private CoordSnapShotPanel coordSnapShotPanel;
	/**
	 * The order of listShp is the display order that changeDisplayOrderShp swaps.
	 */
	private ArrayList listShp = new ArrayList(5);
	private ArrayList listDm = new ArrayList(5);
	/**
	 * listTin0 to listTin2 hold TINMediator objects for TIN groups 0, 1 and 2.
	 */
	private ArrayList listTin0 = new ArrayList(5);
	private ArrayList listTin1 = new ArrayList(5);
	private ArrayList listTin2 = new ArrayList(5);
	private LODMediator0 lodMediator0 = null;
	private GC5Mediator0 gc5Mediator0 = null;
	private GC6Mediator0 gc6Mediator0 = null;
	private LEMLOD0Mediator0 lemLod0Mediator0 = null;

	private TrunkScene trunkScene;

	/** 表示フィールドビューの基準点座標 */
	private Point3d[] referencePoint = new Point3d[2];

	private boolean isDrawFieldOfView2D = false;

	/**
	 * LODの詳細度が変更された場合に各メディエータへ通知する
	 */
	public void setLodDetail(int detail1, int detail2, int detail3) {
		// Only GC6 receives the minimum and maximum; the others get just the first value.
		Chk.wrt("AppMediator::setLodDetail value=" + detail1 + " minimum=" + detail2 + " maximum=" + detail3);
		if (lodMediator0 != null) {
			lodMediator0.setLodDetail(detail1);
		}
		if (gc5Mediator0 != null) {
			gc5Mediator0.setLodDetail(detail1);
		}
		if (gc6Mediator0 != null) {
			gc6Mediator0.setLodDetail(detail1, detail2, detail3);
		}
		if (lemLod0Mediator0 != null) {
			lemLod0Mediator0.setLodDetail(detail1);
		}
	}

	@Override
	public void updateMemoryStatus() {
		if (geoToolBarMemory != null) {
			geoToolBarMemory.updateMemoryStatus();
		}
	}

	/**
	 * メモリ開放
	 */
	void freeMemory() {
		if (lodMediator0 != null) {
			lodMediator0.freeMemory();
		}
		if (gc5Mediator0 != null) {
			gc5Mediator0.freeMemory();
		}
		if (gc6Mediator0 != null) {
			gc6Mediator0.freeMemory();
		}
	}

	void processAltitudeDifference(final Point3d xyzBase) {
		if (lodMediator0 != null) {
			lodMediator0.processAltitudeDifference(xyzBase);
		}
	}

	/**
	 * The first mediator present answers: LOD, then GC5, then GC6. The LEM mediator is never
	 * asked, and false comes back when none of the three exist.
	 */
	boolean getLodAltitude(final Point3d xyz, boolean isAll) {
		if (lodMediator0 != null) {
			return lodMediator0.getAltitude(xyz, isAll);
		}
		if (gc5Mediator0 != null) {
			return gc5Mediator0.getAltitude(xyz, isAll);
		}
		if (gc6Mediator0 != null) {
			return gc6Mediator0.getAltitude(xyz, isAll);
		}
		return false;
	}

	/**
	 *  LODのデータが存在する場合FieldOfViewの形状に合わせてデータを取り込む
	 */
	public void getLodSection(int pathType, final double[] xyz0, final double[] xyz1, PolylineProcessable polyline) {
		if (lodMediator0 != null) {
			lodMediator0.processSection(pathType, xyz0, xyz1, polyline);
		}
		if (gc5Mediator0 != null) {
			gc5Mediator0.processSection(pathType, xyz0, xyz1, polyline);
		}
		if (gc6Mediator0 != null) {
			gc6Mediator0.processSection(pathType, xyz0, xyz1, polyline);
		}
	}

	/**
	 * 表示順を移動
	 * @param index　検査対象のインデックス
	 * @param isUp  true＝上に移動する false = 下に移動する
	 * @return true＝移動した false=移動不可
	 */
	public boolean changeDisplayOrderShp(int index, boolean isUp) {

		//list数が１つ以下では移動不可
		int count = listShp.size();
		if (count < 2) {
			return false;
		}

		if (isUp && index == 0) {
			return false;
		}
		if (!isUp && index == count - 1) {
			return false;
		}
		// The neighbours are swapped in an array copy and the list is refilled; for [A,B,C] with
		// index 1 and isUp, the result is [B,A,C].
		Object[] array = listShp.toArray();
		Object obj = array[index];
		if (isUp) {
			array[index] = array[index - 1];
			array[index - 1] = obj;
		} else {
			array[index] = array[index + 1];
			array[index + 1] = obj;
		}
		listShp.clear();
		for (int i = 0; i < array.length; i++) {
			listShp.add(array[i]);
		}
		return true;
	}

	/**
	 * 画像確認パネルの設定
	 */
	void setImageFileConfirmDrawPanel(ImageFileConfirmDrawPanel imageFileConfirmDrawPanel) {
		this.imageFileConfirmDrawPanel = imageFileConfirmDrawPanel;
	}

	/**
	 * 座標スナップショットパネルの設定
	 */
	void setCoordSnapShotPanel(CoordSnapShotPanel coordSnapShotPanel) {
		this.coordSnapShotPanel = coordSnapShotPanel;
	}

	/**
	 * 画像確認パネルに画像を追加する（処理中は待機カーソルを表示）
	 * @return true＝追加した false=パネルが存在しない
	 */
	public boolean addImageToImageFileConfirmDrawPanel(File file, double d, double d1, double d2) {
		if (imageFileConfirmDrawPanel == null) {
			Chk.wrt("AppMediator::addImageToImageFileConfirmDrawPanel null imageFileConfirmDrawPanel");
			return false;
		}
		Cursor cursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		// The finally block restores the earlier cursor even if addImage throws. landFrame must be
		// set.
		try {
			imageFileConfirmDrawPanel.addImage(file, d, d1, d2);
		} finally {
			landFrame.setCursor(cursor);
		}
		return true;
	}

	/**
	 * チェックリストに参照点座標を登録するためのダイアログを表示する。
	 */
	public void addRefCoordToCheckedList() {
		if (referencePoint == null || referencePoint.length == 0) {
			return;
		}
		if (referencePoint[0] == null) {
			return;
		}
		String defaultText = "";
		// Only option key type 7 pre-fills the dialog, with z to 3 decimals, and only when z is
		// above -999.0.
		switch (AppOpt.getOptKeyType()) {
			case 7:
				if (referencePoint[0].z > -999.0) {
					defaultText = Fmt.fmt(referencePoint[0].z, 3);
				}
				break;
		}
		String s = JOptionPane.showInputDialog("チェックリストに付加する文字列を入力してください", defaultText);
		// Null means the dialog was cancelled. An empty string still adds an entry.
		if (s == null) {
			return;
		}
		CheckInfo checkInfo = new CheckInfo(1);
		Object obj = null;
		// A fresh copy, so later moves of referencePoint[0] do not change the stored entry.
		Point3d xyzClicked = new Point3d(referencePoint[0].x, referencePoint[0].y, referencePoint[0].z);
		checkInfo.addInfo("参照点座標 「" + s + "」 " + Fmt.getCoord(xyzClicked, false), obj, xyzClicked);
		// checkedPanel takes priority; coordListChecked is used only when there is no
		// checkedPanel.
		if (checkedPanel != null) {
			checkedPanel.appendCheckList(checkInfo);
			popCoordListPanelChecked1();
		} else if (coordListChecked != null) {
			coordListChecked.appendCheckInfo(checkInfo);
			popCoordListPanelChecked();
		} else {
			Chk.wrt("AppMediator::addRefCoordToCheckedList null panel");
		}
	}

	/**
	 * ２つの表示フィールドビューウインドを同期させる
	 * @param number 同期させたい表示フィールドビューのインデックス
	 */
	void sameToNextView(int number) {
		int index;
		// The source is the other view, so number must be 0 or 1.
		if (number == 0) {
			index = 1;
		} else {
			index = 0;
		}
		Map2DPanel map2DPanelSrc = map2DPanel[index];
		Map2DPanel map2DPanelDst = map2DPanel[number];

		if (map2DPanelSrc == null) {
			ErrorLog.println("AppMediator::sameToNextView null map2DPanelSrc");
			return;
		}

		if (referencePoint[index] == null) {
			Chk.wrt("AppMediator::sameToNextView not yet ref point");
			return;
		}
		Point3d xyz = referencePoint[index];
		// An existing point is updated in place, so any holder of that Point3d sees the new
		// coordinates.
		if (referencePoint[number] == null) {
			referencePoint[number] = new Point3d(xyz.x, xyz.y, xyz.z);
		} else {
			referencePoint[number].x = xyz.x;
			referencePoint[number].y = xyz.y;
			referencePoint[number].z = xyz.z;
		}

		// The reference point is already copied when this check runs, even if the destination
		// panel is missing.
		if (map2DPanelDst == null) {
			ErrorLog.println("AppMediator::sameToNextView null map2DPanelDst");
			return;
		}
		map2DPanelDst.sameToNextView(map2DPanelSrc);
	}

	/**
	 * 対象2Dパネルが存在するか否か
	 * @param panelIndex 表示パネルのインデックス
	 * @return true＝存在する false=存在しない
	 */
	public boolean hasMap2DPanel(int panelIndex) {
		if (panelIndex == 0) {
			if (map2DPanel[0] != null) {
				return true;
			}
			return false;
		}
		if (panelIndex == 1) {
			if (map2DPanel[1] != null) {
				return true;
			}
			return false;
		}
		ErrorLog.println("AppMediator::hasMap2DPanel unknowon index="
				+ panelIndex);
		return false;
	}

	public boolean hasMap2DPanel() {
		if (map2DPanel[0] != null) {
			return true;
		}
		if (map2DPanel[1] != null) {
			return true;
		}
		return false;
	}

	public boolean hasMap3DPanel() {
		if (this.trunkScene != null) {
			return true;
		}
		return false;
	}

	/**
	 * ノード名称を検索して先頭が一致するTriPointTileを取得する
	 */
	public TriPointTile getTriPointTileByNodeName(String nodeName0) {
		if (nodeName0 == null || nodeName0.length() == 0) {
			ErrorLog.println("AppMediator::getTriPointTileByNodeName null nodeName0");
			return null;
		}
		// Groups are searched in order 0, 1, 2, and the first match wins.
		for (int i = 0; i < 3; i++) {
			ArrayList list = null;
			switch (i) {
				case 0:
					list = listTin0;
					break;
				case 1:
					list = listTin1;
					break;
				case 2:
					list = listTin2;
					break;
			}

			int c = list.size();
			for (int i1 = 0; i1 < c; i1++) {
				TINMediator tinMediator = (TINMediator) list.get(i1);
				String nodeName1 = tinMediator.getNodeName();
				// A prefix match: "abc" matches a node named "abc12".
				if (nodeName1.indexOf(nodeName0) == 0) {
					return tinMediator.getTriPointTile();
				}
			}
		}
		Chk.wrt("AppMediator::getTriPointTileByNodeName not match for "
				+ nodeName0);
		return null;
	}

	/**
	 * タブレットツールバーの設定
	 */
	void setGeoToolBarTablet(GeoToolBarTablet geoToolBar) {
		this.geoToolBarTablet = geoToolBar;
	}

	/**
	 * タブレットのツールバー設定を取得
	 */
	GeoToolBarTablet getGeoToolBarTablet() {
		return this.geoToolBarTablet;
	}

	/**
	 * DLG2Dオペレータの設定
	 */
	public void setDlg2DOperate(int panelIndex, Dlg2DOperate dlg2DOperate1) {
		// Only index 0 passes this check.
		if (panelIndex < 0 || panelIndex >= 1) {
			ErrorLog.println("AppMediator::setDlg2DOperate panelIndex="
					+ panelIndex);
			return;
		}
		this.dlg2DOperate[panelIndex] = dlg2DOperate1;
		// The panel comes from the operator, so dlg2DOperate1 must not be null.
		this.dlg2DPanel[panelIndex] = dlg2DOperate1.getDlg2DPanel();
	}

	public void setDlg2DArea(final Rect2d area) {
		if (dlg2DPanel[0] != null) {
			// The panel gets its own copy of the rectangle, not the caller's object.
			dlg2DPanel[0].setDataRectangle(new Rect2d(area.minX, area.minY,
					area.maxX, area.maxY), true);
		} else {
			ErrorLog
					.println("AppMediator::setDlg2DOperate null dlg2DPanel[0]");
		}
	}

	/**
	 * DLG2Dツールバーの設定
	 */
	public void setDlg2DToolBarView(int panelIndex,
			Dlg2DToolBarView dlg2DToolBarView1) {
		if (panelIndex < 0 || panelIndex >= 1) {
			ErrorLog
					.println("AppMediator::setDlg2DToolBarView panelIndex="
							+ panelIndex);
			return;
		}
		this.dlg2DToolBarView[panelIndex] = dlg2DToolBarView1;
	}

	/**
	 * ＤＬＧデータを表示パネルに設定する
	 * @param panelIndex 表示パネルのインデックス
	 * @param dlgData
	 */
	public void setDlgData(int panelIndex, DLGData dlgData) {
		// The index is range-checked, but the slot is filled only after setDlg2DOperate has run
		// for it.
		if (panelIndex < 0 || panelIndex >= dlg2DPanel.length) {
			ErrorLog.println("AppMediator::setDlgData panelIndex=" + panelIndex);
			return;
		}
		this.dlg2DPanel[panelIndex].setDlgData(dlgData);
	}

	/**
	 * 緯度経度をDLG2Dパネルに設定する
	 * @param degreeB 緯度
	 * @param degreeL 経度
	 */
	void setBlToDlg2DPanel(double degreeB, double degreeL) {
		Chk.wrt("AppMediaotr::setBlToDlg2DPanel degreeB=" + degreeB);
		Chk.wrt("AppMediaotr::setBlToDlg2DPanel degreeL=" + degreeL);
		if (dlg2DPanel == null) {
			ErrorLog.println("AppMediaotr::setBlToDlg2DPanel null dl2DPanel");
			return;
		}
		if (dlg2DPanel[0] == null) {
			ErrorLog
					.println("AppMediaotr::setBlToDlg2DPanel null dl2DPanel[0]");
			return;
		}
		dlg2DPanel[0].setBlFromMap(degreeB, degreeL);
	}

	/**
	 * LandFrameのメニューバーの設定
	 */
	void setLandMenuBar(LandMenuBar landMenuBar) {
		this.landMenuBar = landMenuBar;
	}

	/**
	 * メインのメニューバーにメニューを追加する
	 */
	public void appendMainManu(JMenu windowMenu) {
		landMenuBar.appendMainManu(windowMenu);
	}

	/**
	 * mediatorsよりDMMediatorをfileNameで検索する
	 * @param fileName 検索するファイルの名称
	 * @return true=存在する; false存在しない
	 */
	public boolean isOpenDm(String fileName) {
		int listCount = listDm.size();
		for (int i = 0; i < listCount; i++) {
			// Names are compared without case, so "A.DM" and "a.dm" match.
			if (((DMMediator) listDm.get(i)).getDmData().getFileName()
					.compareToIgnoreCase(fileName) == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * TIN同士の境界線を取得する。LODを優先し、次にTINデータセットを順に調べる
	 */
	public Polyline3d[] processTinTinBoundary(TriPointTile targetTile, boolean isLod, boolean isMake) {
		// A non-null LOD result wins. Otherwise the tiles of groups 0 to 2 are asked in order, and
		// null comes back when none answer.
		if (lodMediator0 != null) {
			Polyline3d[] polyline3ds = lodMediator0.processTinTinBoundary(targetTile, isLod, isMake);
			if (polyline3ds != null) {
				return polyline3ds;
			}
		}

		for (int i = 0; i < 3; i++) {
			TriPointTile refTile = getTriPointTile(i);
			if (refTile != null) {
				Polyline3d[] drawPolylines = refTile.getTinTinBoundary(targetTile, isLod);
				if (drawPolylines != null) {
					return drawPolylines;
				}
			}
		}
		Chk.wrt("AppMediator::);processTinTinBoundary return null");
		return null;
	}

	/**
	 * LODが存在する場合のみ
	 */
	public void freeTriPointCache() {
		if (lodMediator0 != null) {
			lodMediator0.freeTriPointCache();
		}
	}

	/**
	 * tinGroupIDに存在するTINにPolygonModeを設定する
	 */
	public void setPolygonMode(int tinGroupId, int polygonMode) {
		ArrayList listTin = null;
		// Only group IDs 0 to 2 exist. Any other ID is logged and ignored.
		switch (tinGroupId) {
			case 0:
				listTin = listTin0;
				break;
			case 1:
				listTin = listTin1;
				break;
			case 2:
				listTin = listTin2;
				break;
			default:
				ErrorLog.println("AppMediator::setPolygonMode tinGroupID="
						+ tinGroupId);
				return;
		}
		int size = listTin.size();
		for (int i = 0; i < size; i++) {
			TINMediator tinMediator = (TINMediator) listTin.get(i);
			tinMediator.setPolygonMode(polygonMode);
		}
	}

	void setDrawFieldOfView2D(boolean value) {
		isDrawFieldOfView2D = value;
	}

	boolean isDrawFieldOfView2D() {
		return isDrawFieldOfView2D;
	}

	void selectTab2D() {
		if (landFrame != null) {
			landFrame.selectTab2D();
		}
	}

}
