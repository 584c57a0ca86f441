/*
 * Tests TINMediator's offset mapping and two behaviours of TINs added to a mediator without a
 * frame. An offset code is an index into the ten panel offsets. getOffsetCode picks the exact or
 * nearest index, getOffsetValue maps back exactly, and getUpperOffset steps one code toward zero
 * but stays at 0. The remaining tests add TINs with addSceneGraph, then check that the node's
 * "閉じる" item removes the TIN from the list and tree and clears its tile. They also check that a
 * torn-down TIN still in the list is left out of the total data box.
 */
package ixdefen.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Color;
import java.lang.reflect.Constructor;

import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.tree.DefaultTreeModel;

import org.junit.Test;
import org.jogamp.vecmath.Point3d;

import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;

/**
 * TIN の標高オフセットとオフセットコードの対応、TIN のノードのポップアップメニューの閉じる、
 * 表示を作り直した後のデータ範囲を確かめる。
 */
public class TINMediatorTest {

	/** 読み込みパネルが選ばせるオフセット（m） */
	private static final double[] PANEL_OFFSET = {0.0, -0.01, -0.02, -0.05, -0.1, -0.2, -0.5, -1.0, -2.0, -5.0};

	@Test
	public void panelOffsetsRoundTripThroughCode() {
		for (int i = 0; i < PANEL_OFFSET.length; i++) {
			int code = TINMediator.getOffsetCode(PANEL_OFFSET[i]);
			assertEquals(i, code);
			assertEquals(PANEL_OFFSET[i], TINMediator.getOffsetValue(code), 0.0);
		}
	}

	@Test
	public void otherOffsetsTakeNearestCode() {
		// -0.12 is 0.02 from -0.1 (code 4) and 0.08 from -0.2, so code 4.
		assertEquals(4, TINMediator.getOffsetCode(-0.12));
		// Values beyond either end clamp: 0.3 gives code 0 and -10.0 gives code 9.
		assertEquals(0, TINMediator.getOffsetCode(0.3));
		assertEquals(9, TINMediator.getOffsetCode(-10.0));
	}

	@Test
	public void upperOffsetLiesOneStepHigher() {
		// テクスチャの TIN は元の TIN（既定 -0.1m）の1段上に置く
		int code = TINMediator.getUpperOffset(TINMediator.getOffsetCode(-0.1));
		// -0.1 is code 4, one step up is code 3, whose value is -0.05.
		assertEquals(-0.05, TINMediator.getOffsetValue(code), 0.0);
		// Code 0 has no step above it and stays 0.
		assertEquals(0, TINMediator.getUpperOffset(0));
	}

	/** 画面の無い調停者とデータのツリーを、LandFrame と同じ順に作る */
	private static AppMediator createAppMediator() throws Exception {
		// The constructor taking LandFrame is reached by reflection; passing null creates no
		// window.
		Constructor<AppMediator> constructor = AppMediator.class.getDeclaredConstructor(LandFrame.class);
		constructor.setAccessible(true);
		AppMediator appMediator = constructor.newInstance((LandFrame) null);
		DataManager dataManager = new DataManager(false, appMediator);
		appMediator.setDataManager(dataManager);
		dataManager.setDefaultTreeModel(new DefaultTreeModel(dataManager.getTopRoot()));
		return appMediator;
	}

	private static TriPointTile tile(double x) {
		return TriPointTileUtil.createTriPointTile(new TriPoint[] {
				new TriPoint(new Point3d(x, 0, 1), new Point3d(x + 10, 0, 2), new Point3d(x, 10, 3))});
	}

	@Test
	public void closeInNodePopupRemovesTheTin() throws Exception {
		AppMediator appMediator = createAppMediator();
		TINMediator.addSceneGraph(0, tile(0), 1, null, "地図から作成", appMediator);
		TINMediator tinMediator = (TINMediator) appMediator.getTinMediatorList(0).get(0);
		DataNode category = (DataNode) appMediator.getDataManager().getTopRoot().getChildAt(0);
		DataNode node = (DataNode) category.getChildAt(0);
		for (MenuElement item : node.getPopupMenu().getSubElements()) {
			if ("閉じる".equals(((JMenuItem) item).getText())) ((JMenuItem) item).doClick();
		}
		assertEquals(0, appMediator.getTinMediatorList(0).size());
		assertEquals(0, category.getChildCount());
		// Closing must also drop the tile reference, not just the list entry and tree node.
		assertNull(tinMediator.getTriPointTile());
	}

	@Test
	public void dataBoxSkipsTinWhoseViewWasRemade() throws Exception {
		// TIN表示(標高で色分け)は前の表示の調停者を tearDown するが、TINのリストには残す
		AppMediator appMediator = createAppMediator();
		TINMediator.addSceneGraph(0, tile(0), 1, Color.red, "地図から作成", appMediator);
		TINMediator.addSceneGraph(1, tile(100), 20, Color.red, "TIN表示(標高で色分け)", appMediator);
		((TINMediator) appMediator.getTinMediatorList(1).get(0))
				.tearDown(appMediator.getDataManager().getDefaultTreeModel());
		Rect3d box = appMediator.getTotalDataBox();
		// A box of 0 to 10 shows the torn-down TIN at 100 to 110 was skipped although still
		// listed.
		assertEquals(0.0, box.minX, 0.0);
		assertEquals(10.0, box.maxX, 0.0);
	}
}
