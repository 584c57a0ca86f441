/*
 * Builds a data tree with one TIN node under a windowless mediator. The test then clicks the
 * slope-colour item in the TIN category's popup menu. The TIN mediator is replaced by a subclass
 * that records the flag it receives, which proves that the click reaches the TIN.
 */
package ixdefen.main;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.tree.DefaultTreeModel;

import org.jogamp.vecmath.Point3d;
import org.junit.Test;

import ixdefen.geometry.TriPoint;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;

/**
 * データタブの「TIN」の枝のポップアップメニューの傾斜色: 枝のTINを傾斜の色（既定の色）に切り替える。
 * 3次元表示は試験では作れないので、TINの調停者に届いた切り替えを見る。
 */
public class DataManagerTinSlopeColorTest {

	@Test
	public void slopeColorInCategoryPopupReachesTheTins() throws Exception {
		// A mediator with only a report stands in for the main window.
		AppMediator appMediator = ActionTestUtil.mediator();
		DataManager dataManager = new DataManager(false, appMediator);
		appMediator.setDataManager(dataManager);
		// The tree model is built on the top root before any TIN node is added to it.
		dataManager.setDefaultTreeModel(new DefaultTreeModel(dataManager.getTopRoot()));
		TriPointTile tile = TriPointTileUtil.createTriPointTile(new TriPoint[] {
				new TriPoint(new Point3d(0, 0, 1), new Point3d(10, 0, 2), new Point3d(0, 10, 3))});
		final ArrayList<Boolean> slope = new ArrayList<Boolean>();
		// Each value given to setColorDefaultSlope is recorded and nothing else is done.
		TINMediator tinMediator = new TINMediator(tile, null, 2, "a.txt", null, appMediator) {
			@Override
			public void setColorDefaultSlope(boolean colorDefaultSlope) {
				slope.add(colorDefaultSlope);
			}
		};
		appMediator.addTinMediator(0, tinMediator);
		dataManager.addTinNode(0, tinMediator.createOperatoinTree(0, dataManager.getDefaultTreeModel(), 0, false));

		// The TIN category is expected as the first child of the top root once addTinNode has run.
		DataNode category = (DataNode) dataManager.getTopRoot().getChildAt(0);
		for (MenuElement item : category.getPopupMenu().getSubElements()) {
			// Each popup element is cast to JMenuItem, and any item with the slope-colour text is
			// clicked, which runs its listeners at once.
			if ("傾斜色".equals(((JMenuItem) item).getText())) ((JMenuItem) item).doClick();
		}

		// Exactly one call, with true.
		assertEquals("[true]", slope.toString());
	}
}
