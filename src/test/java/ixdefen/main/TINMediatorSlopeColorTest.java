/*
 * Checks that switching slope colour on and then off restores the colour from the semi-transparent
 * open panel. When headless, a no-op Java 3D renderer is forced. The panel is created through its
 * non-public constructor and injected into the action. process02 then runs with a one-triangle
 * TIN, creating a TINMediator and a category node. The node's "傾斜色" item is clicked twice, and the
 * panel colour must then equal the scene's diffuse colour.
 */
package ixdefen.main;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.lang.reflect.Constructor;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.tree.DefaultTreeModel;

import org.jogamp.java3d.Transform3D;
import org.jogamp.vecmath.Point3d;
import org.junit.Test;

import ixdefen.geometry.TriPoint;
import ixdefen.j3d.Color3fCompensate;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.tin.TINTxtOpen0Action;
import ixdefen.tin.TriPointTileUtil;

/**
 * 開く TIN(.txt) 半透明表示で色を付けた TIN は、「TIN」の枝の傾斜色を入れて切ると、その色に戻る。
 */
public class TINMediatorSlopeColorTest {

	@Test
	public void slopeColorOffGivesTheTinItsColorBack() throws Exception {
		// Set before any Java 3D object is created in this test.
		if (GraphicsEnvironment.isHeadless()) System.setProperty("j3d.rend", "noop");
		AppMediator appMediator = ActionTestUtil.mediator();
		DataManager dataManager = new DataManager(false, appMediator);
		appMediator.setDataManager(dataManager);
		dataManager.setDefaultTreeModel(new DefaultTreeModel(dataManager.getTopRoot()));
		appMediator.setTrunkScene(new TrunkScene(null, new Transform3D(), null, true, null));
		// 半透明表示のファイル選択の拡張パネル（既定の色は青）
		Constructor<?> constructor = Class.forName("ixdefen.main.tin.TINTxtOpen0Panel")
				.getDeclaredConstructor(String.class, JFileChooser.class, AppMediator.class);
		constructor.setAccessible(true);
		// No file chooser is passed; the panel keeps its default colour.
		Object panel = constructor.newInstance(TINTxtOpen0Action.MENU_NAME, null, appMediator);
		TINTxtOpen0Action action = new TINTxtOpen0Action(TINTxtOpen0Action.MENU_NAME, appMediator);
		ActionTestUtil.set(action, "tinTxtOpen0Panel", panel);
		ActionTestUtil.call(action, "process02", "blue.txt", TriPointTileUtil.createTriPointTile(new TriPoint[] {
				new TriPoint(new Point3d(0, 0, 1), new Point3d(10, 0, 2), new Point3d(0, 10, 3))}));
		TINMediator tinMediator = (TINMediator) appMediator.getTinMediatorList(0).get(0);

		// The first child of the top root is the category node that process02 created.
		DataNode category = (DataNode) dataManager.getTopRoot().getChildAt(0);
		for (MenuElement item : category.getPopupMenu().getSubElements()) {
			if ("傾斜色".equals(((JMenuItem) item).getText())) {
				((JMenuItem) item).doClick();
				((JMenuItem) item).doClick();
			}
		}

		// getColorColor is called by reflection, so the expected value comes from the panel
		// itself.
		Color color = (Color) ActionTestUtil.call(panel, "getColorColor");
		assertEquals(new Color3fCompensate(color), tinMediator.getTinScene().getDiffuseColor());
	}
}
