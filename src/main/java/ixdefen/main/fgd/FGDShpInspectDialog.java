/*
 * Adds base-map checks to the shapefile logical consistency dialog. These cover
 * polygon-to-boundary agreement per feature class in two modes, cross-feature intersections,
 * representative-point matching, and gap, short-segment and outside-area checks. A scrollable type
 * panel holds per-type switches and distances. The parent constructor runs the overridden
 * updateIni before any of this class's components exist. This class therefore builds its panel
 * afterwards and reads the settings a second time. The boolean getters report checkbox states, and
 * the int-keyed getters delegate to FGDInspectTypePanel at call time.
 */
package ixdefen.main.fgd;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.main.shp.SHPQualityCheckAction;
import ixdefen.main.shp.SHPQualityCheckDialog;
import ixdefen.swing.DialogInit;

/**
 * シェープファイル検査 の ダイアログ<br>
 * シェープ 論理一貫性検査 の項目に、基盤地図情報のポリゴンと境界線の一致、地物どうしの交差、
 * 種別ごとの交差・端点間の隙間・短い区間・行政区画外の設定を加える
 */
class FGDShpInspectDialog extends SHPQualityCheckDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * This field is assigned near the end of jbInitFgd, after every checkbox and the type panel
	 * exist. A non-null value therefore means all the other fields below are ready.
	 */
	private JPanel jPanelFgd;
	private FGDInspectTypePanel fgdInspectTypePanel;
	private JCheckBox jCheckBoxPolygonAdmArea1;
	private JCheckBox jCheckBoxPolygonAdmArea2;
	private JCheckBox jCheckBoxPolygonSBArea1;
	private JCheckBox jCheckBoxPolygonSBArea2;
	private JCheckBox jCheckBoxPolygonWA1;
	private JCheckBox jCheckBoxPolygonWA2;
	private JCheckBox jCheckBoxPolygonBldA1;
	private JCheckBox jCheckBoxPolygonBldA2;
	private JCheckBox jCheckBoxPolygonRdArea1;
	private JCheckBox jCheckBoxPolygonRdArea2;
	private JCheckBox jCheckBoxIntersectionMain;
	private JCheckBox jCheckBoxIntersectionBldLRdEdg;
	private JCheckBox jCheckBoxIntersectionBldARdEdg;
	private JCheckBox jCheckBoxIntersectionRdEdgRdCompt;
	private JCheckBox jCheckBoxIntersectionIgnoreVisibleFlagOne;
	private JCheckBox jCheckBoxMatchAdmAreaPt;
	private JCheckBox jCheckBoxOpenMain;
	private JCheckBox jCheckBoxShortMain;
	private JCheckBox jCheckBoxOutMain;

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param fileNames 開いているシェープファイル名 (無い場合 null)
	 * @param appMediator AppMediator
	 * @param frame 親のフレーム (ファイル選択ダイアログの親)
	 */
	FGDShpInspectDialog(String menuName, String[] fileNames, AppMediator appMediator, JFrame frame) {
		super(menuName, fileNames, SHPQualityCheckAction.SHAPE_CHECK_TYPE_BASIC, appMediator, frame);
		// The components have to exist before the second settings read, or updateIni would still
		// return early.
		jbInitFgd();
		// 親のコンストラクターが読んだ時には、この項目はまだ無いので読み直す
		updateIni(true, null);
		// Packing again here makes the window size include the panel added to the east side.
		pack();
	}

	/**
	 * 基盤地図情報の項目の初期化 (親のダイアログの右側に置く)
	 */
	private void jbInitFgd() {
		jCheckBoxPolygonAdmArea1 = new JCheckBox("行政区画 (頂点と中点)");
		jCheckBoxPolygonAdmArea2 = new JCheckBox("行政区画 (線分)");
		jCheckBoxPolygonSBArea1 = new JCheckBox("街区域 (頂点と中点)");
		jCheckBoxPolygonSBArea2 = new JCheckBox("街区域 (線分)");
		jCheckBoxPolygonWA1 = new JCheckBox("水域 (頂点と中点)");
		jCheckBoxPolygonWA2 = new JCheckBox("水域 (線分)");
		jCheckBoxPolygonBldA1 = new JCheckBox("建築物 (頂点と中点)");
		jCheckBoxPolygonBldA2 = new JCheckBox("建築物 (線分)");
		jCheckBoxPolygonRdArea1 = new JCheckBox("道路域 (頂点と中点)");
		jCheckBoxPolygonRdArea2 = new JCheckBox("道路域 (線分)");
		// Three checkboxes start selected and the rest start cleared. A stored value read by
		// updateIni overrides these defaults.
		jCheckBoxIntersectionMain = new JCheckBox("地物の交差 (種別ごとの設定)", true);
		jCheckBoxIntersectionBldLRdEdg = new JCheckBox("建築物の外周線と道路との交差");
		jCheckBoxIntersectionBldARdEdg = new JCheckBox("建築物と道路縁との交差");
		jCheckBoxIntersectionRdEdgRdCompt = new JCheckBox("道路縁と道路構成線の交差");
		jCheckBoxIntersectionIgnoreVisibleFlagOne = new JCheckBox("上の3つは[可視フラグ]が0の地物を除く");
		jCheckBoxMatchAdmAreaPt = new JCheckBox("行政区画・町字と代表点の一致");
		jCheckBoxOpenMain = new JCheckBox("端点間の隙間 (種別ごとの設定)", true);
		jCheckBoxShortMain = new JCheckBox("短い区間 (種別ごとの設定)", true);
		jCheckBoxOutMain = new JCheckBox("行政区画外の地物 (種別ごとの設定)");
		fgdInspectTypePanel = new FGDInspectTypePanel();

		// With a 5x2 grid, each row pairs one feature class's vertex-and-midpoint check with its
		// segment check. The add order below decides that pairing.
		JPanel jPanelPolygon = new JPanel(new GridLayout(5, 2, 0, 0));
		jPanelPolygon.setBorder(new TitledBorder(null, "ポリゴンと境界線の一致", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelPolygon.add(jCheckBoxPolygonAdmArea1);
		jPanelPolygon.add(jCheckBoxPolygonAdmArea2);
		jPanelPolygon.add(jCheckBoxPolygonSBArea1);
		jPanelPolygon.add(jCheckBoxPolygonSBArea2);
		jPanelPolygon.add(jCheckBoxPolygonWA1);
		jPanelPolygon.add(jCheckBoxPolygonWA2);
		jPanelPolygon.add(jCheckBoxPolygonBldA1);
		jPanelPolygon.add(jCheckBoxPolygonBldA2);
		jPanelPolygon.add(jCheckBoxPolygonRdArea1);
		jPanelPolygon.add(jCheckBoxPolygonRdArea2);

		// Nine rows match the nine checkboxes added below. Adding a checkbox needs the row count
		// raised too.
		JPanel jPanelIntersection = new JPanel(new GridLayout(9, 1, 0, 0));
		jPanelIntersection.setBorder(new TitledBorder(null, "交差・一致・隙間", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelIntersection.add(jCheckBoxIntersectionMain);
		jPanelIntersection.add(jCheckBoxIntersectionBldLRdEdg);
		jPanelIntersection.add(jCheckBoxIntersectionBldARdEdg);
		jPanelIntersection.add(jCheckBoxIntersectionRdEdgRdCompt);
		jPanelIntersection.add(jCheckBoxIntersectionIgnoreVisibleFlagOne);
		jPanelIntersection.add(jCheckBoxMatchAdmAreaPt);
		jPanelIntersection.add(jCheckBoxOpenMain);
		jPanelIntersection.add(jCheckBoxShortMain);
		jPanelIntersection.add(jCheckBoxOutMain);

		JScrollPane jScrollPaneType = new JScrollPane(fgdInspectTypePanel);
		jScrollPaneType.setBorder(new TitledBorder(null, "種別ごとの設定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// A fixed preferred size stops the type panel from growing the dialog. Extra content
		// scrolls inside 560x300 instead.
		jScrollPaneType.setPreferredSize(new Dimension(560, 300));

		// Assigning this after the type panel and checkboxes are built is what makes the null
		// check in updateIni a reliable readiness test.
		jPanelFgd = new JPanel();
		jPanelFgd.setLayout(new BoxLayout(jPanelFgd, BoxLayout.Y_AXIS));
		jPanelFgd.add(jPanelPolygon);
		jPanelFgd.add(jPanelIntersection);
		jPanelFgd.add(jScrollPaneType);
		// JDialog's content pane uses BorderLayout by default, so EAST places this column to the
		// right of the parent's own layout.
		getContentPane().add(jPanelFgd, BorderLayout.EAST);
	}

	/**
	 * 各項目の読み書き (親の項目に基盤地図情報の項目を加える)
	 * @param dialogInit DialogInit
	 * @param isRead trueの場合読み込み
	 */
	@Override
	protected void updateIni(DialogInit dialogInit, boolean isRead) {
		// The parent's items and these items are written through the same DialogInit, so one save
		// or load covers both. The parent part runs even when this class's components are missing.
		super.updateIni(dialogInit, isRead);
		// 親のコンストラクターから呼ばれた時は、まだ項目が無い
		if (jPanelFgd == null) {
			return;
		}
		// Each key string matches the field name. Changing a key orphans values saved under the
		// old one.
		dialogInit.updateIni(jCheckBoxPolygonAdmArea1, "jCheckBoxPolygonAdmArea1", isRead);
		dialogInit.updateIni(jCheckBoxPolygonAdmArea2, "jCheckBoxPolygonAdmArea2", isRead);
		dialogInit.updateIni(jCheckBoxPolygonSBArea1, "jCheckBoxPolygonSBArea1", isRead);
		dialogInit.updateIni(jCheckBoxPolygonSBArea2, "jCheckBoxPolygonSBArea2", isRead);
		dialogInit.updateIni(jCheckBoxPolygonWA1, "jCheckBoxPolygonWA1", isRead);
		dialogInit.updateIni(jCheckBoxPolygonWA2, "jCheckBoxPolygonWA2", isRead);
		dialogInit.updateIni(jCheckBoxPolygonBldA1, "jCheckBoxPolygonBldA1", isRead);
		dialogInit.updateIni(jCheckBoxPolygonBldA2, "jCheckBoxPolygonBldA2", isRead);
		dialogInit.updateIni(jCheckBoxPolygonRdArea1, "jCheckBoxPolygonRdArea1", isRead);
		dialogInit.updateIni(jCheckBoxPolygonRdArea2, "jCheckBoxPolygonRdArea2", isRead);
		dialogInit.updateIni(jCheckBoxIntersectionMain, "jCheckBoxIntersectionMain", isRead);
		dialogInit.updateIni(jCheckBoxIntersectionBldLRdEdg, "jCheckBoxIntersectionBldLRdEdg", isRead);
		dialogInit.updateIni(jCheckBoxIntersectionBldARdEdg, "jCheckBoxIntersectionBldARdEdg", isRead);
		dialogInit.updateIni(jCheckBoxIntersectionRdEdgRdCompt, "jCheckBoxIntersectionRdEdgRdCompt", isRead);
		dialogInit.updateIni(jCheckBoxIntersectionIgnoreVisibleFlagOne, "jCheckBoxIntersectionIgnoreVisibleFlagOne", isRead);
		dialogInit.updateIni(jCheckBoxMatchAdmAreaPt, "jCheckBoxMatchAdmAreaPt", isRead);
		dialogInit.updateIni(jCheckBoxOpenMain, "jCheckBoxOpenMain", isRead);
		dialogInit.updateIni(jCheckBoxShortMain, "jCheckBoxShortMain", isRead);
		dialogInit.updateIni(jCheckBoxOutMain, "jCheckBoxOutMain", isRead);
		// The type panel persists its per-type switches and distances into the same store, after
		// the checkboxes.
		fgdInspectTypePanel.updateIni(dialogInit, isRead);
	}

	/** @return 行政区画のポリゴンと境界線の一致(頂点と中点)を検査する場合true */
	boolean isPolygonAdmArea1() {
		return jCheckBoxPolygonAdmArea1.isSelected();
	}

	/** @return 行政区画のポリゴンと境界線の一致(線分)を検査する場合true */
	boolean isPolygonAdmArea2() {
		return jCheckBoxPolygonAdmArea2.isSelected();
	}

	/** @return 街区域のポリゴンと境界線の一致(頂点と中点)を検査する場合true */
	boolean isPolygonSBArea1() {
		return jCheckBoxPolygonSBArea1.isSelected();
	}

	/** @return 街区域のポリゴンと境界線の一致(線分)を検査する場合true */
	boolean isPolygonSBArea2() {
		return jCheckBoxPolygonSBArea2.isSelected();
	}

	/** @return 水域のポリゴンと境界線の一致(頂点と中点)を検査する場合true */
	boolean isPolygonWA1() {
		return jCheckBoxPolygonWA1.isSelected();
	}

	/** @return 水域のポリゴンと境界線の一致(線分)を検査する場合true */
	boolean isPolygonWA2() {
		return jCheckBoxPolygonWA2.isSelected();
	}

	/** @return 建築物のポリゴンと外周線の一致(頂点と中点)を検査する場合true */
	boolean isPolygonBldA1() {
		return jCheckBoxPolygonBldA1.isSelected();
	}

	/** @return 建築物のポリゴンと外周線の一致(線分)を検査する場合true */
	boolean isPolygonBldA2() {
		return jCheckBoxPolygonBldA2.isSelected();
	}

	/** @return 道路域のポリゴンと境界線の一致(頂点と中点)を検査する場合true */
	boolean isPolygonRdArea1() {
		return jCheckBoxPolygonRdArea1.isSelected();
	}

	/** @return 道路域のポリゴンと境界線の一致(線分)を検査する場合true */
	boolean isPolygonRdArea2() {
		return jCheckBoxPolygonRdArea2.isSelected();
	}

	/** @return 地物の交差を種別ごとの設定で検査する場合true */
	boolean isIntersectionMain() {
		return jCheckBoxIntersectionMain.isSelected();
	}

	/** @return 建築物の外周線と道路との交差を検査する場合true */
	boolean isIntersectionBldLRdEdg() {
		return jCheckBoxIntersectionBldLRdEdg.isSelected();
	}

	/** @return 建築物と道路縁との交差を検査する場合true */
	boolean isIntersectionBldARdEdg() {
		return jCheckBoxIntersectionBldARdEdg.isSelected();
	}

	/** @return 道路縁と道路構成線の交差を検査する場合true */
	boolean isIntersectionRdEdgRdCompt() {
		return jCheckBoxIntersectionRdEdgRdCompt.isSelected();
	}

	/** @return 建築物と道路の交差で[可視フラグ]が0の地物を除く場合true */
	boolean isIntersectionIgnoreVisibleFlagOne() {
		return jCheckBoxIntersectionIgnoreVisibleFlagOne.isSelected();
	}

	/** @return 行政区画・町字と代表点の一致を検査する場合true */
	boolean isMatchAdmAreaPt() {
		return jCheckBoxMatchAdmAreaPt.isSelected();
	}

	/** @return 端点間の隙間を検査する場合true */
	boolean isOpenMain() {
		return jCheckBoxOpenMain.isSelected();
	}

	/** @return 短い区間を検査する場合true */
	boolean isShortMain() {
		return jCheckBoxShortMain.isSelected();
	}

	/** @return 行政区画外の地物を検査する場合true */
	boolean isOutMain() {
		return jCheckBoxOutMain.isSelected();
	}

	/**
	 * 種別の交差を検査する場合true
	 * @param type 種別 (FGDSetup.TYPE_xxx)
	 * @return boolean
	 */
	boolean isIntersectionType(int type) {
		// This call and the other per-type getters read the panel's current values each time, so
		// they follow any edits made before the dialog closed.
		return fgdInspectTypePanel.isIntersectionType(type);
	}

	/**
	 * 種別の交差とみなす距離(m)
	 * @param type 種別 (FGDSetup.TYPE_xxx)
	 * @return double
	 */
	double getIntersectionType(int type) {
		return fgdInspectTypePanel.getIntersectionType(type);
	}

	/**
	 * 種別の端点間の隙間・短い区間を検査する場合true
	 * @param type 種別 (FGDSetup.TYPE_xxx)
	 * @return boolean
	 */
	boolean isOpenType(int type) {
		return fgdInspectTypePanel.isOpenType(type);
	}

	/**
	 * 種別の端点間の隙間とみなす距離(m)
	 * @param type 種別 (FGDSetup.TYPE_xxx)
	 * @return double
	 */
	double getOpenType(int type) {
		return fgdInspectTypePanel.getOpenType(type);
	}

	/**
	 * 種別の短い区間とみなす長さ(m)
	 * @param type 種別 (FGDSetup.TYPE_xxx)
	 * @return double
	 */
	double getShortType(int type) {
		// The short-segment check for a type is enabled through isOpenType. Only its length
		// threshold comes from this separate value.
		return fgdInspectTypePanel.getShortType(type);
	}

	/**
	 * 種別の行政区画外を検査する場合true
	 * @param type 種別 (FGDSetup.TYPE_xxx)
	 * @return boolean
	 */
	boolean isOutType(int type) {
		return fgdInspectTypePanel.isOutType(type);
	}

	/**
	 * 種別の行政区画外とみなす距離(m)
	 * @param type 種別 (FGDSetup.TYPE_xxx)
	 * @return double
	 */
	double getOutType(int type) {
		return fgdInspectTypePanel.getOutType(type);
	}
}
