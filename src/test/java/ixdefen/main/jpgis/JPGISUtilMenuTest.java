/*
 * Checks that the conversion menu built for GML creation puts the shapefile-to-shared-space-GML
 * action first, by inspecting the action on item 0.
 */
package ixdefen.main.jpgis;

import static org.junit.Assert.assertTrue;

import javax.swing.JMenu;

import org.junit.Test;

import ixdefen.main.gml.GMLToyohashiShpToXml2Action;

/**
 * GML作成(キー種別21)の「変換」メニューにシェープファイルから共用空間GMLへの変換がある。
 */
public class JPGISUtilMenuTest {

	@Test
	public void convertMenuOfGmlHasShapeToGml() {
		// The null first argument and true flag are enough to build the menu here, so the test
		// needs no running application window.
		JMenu menu = JPGISUtil.createMenuConvert_GML_T(null, true);

		assertTrue(menu.getItem(0).getAction() instanceof GMLToyohashiShpToXml2Action);
	}
}
