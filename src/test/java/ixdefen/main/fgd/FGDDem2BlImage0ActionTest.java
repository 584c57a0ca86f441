/*
 * Feeds five DEM points on a 3 by 2 grid, including a sea point and a missing cell, to the static
 * image and list builders. It checks the image size, the north-up pixel layout, the elevation and
 * type colours and the transparency, and the summary fields of a list line. The second test checks
 * how file names are picked by mesh type.
 */
package ixdefen.main.fgd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Test;

import ixdefen.file.jpgis.JPGISDem;
import ixdefen.geometry.Point3s;

/**
 * 数値標高モデルの点が、北を上にした1格子1画素の画像と一覧の行になることを確かめる。
 */
public class FGDDem2BlImage0ActionTest {

	/**
	 * The pitch is 0.2 arc seconds in degrees, so one pixel covers one grid cell.
	 */
	private static final double P = 0.2 / 3600.0;

	@Test
	public void oneCellOnePixelNorthUp() {
		// 3列2行。北西の点が低く、南東の点が高い。南西は海水面(標高なし)
		Point3s[] points = {
			new Point3s(139.0, 35.0 + P, 1.0, JPGISDem.TYPE_DEM),
			new Point3s(139.0 + P, 35.0 + P, 5.0, JPGISDem.TYPE_DEM),
			new Point3s(139.0 + 2 * P, 35.0 + P, 6.0, JPGISDem.TYPE_DSM),
			new Point3s(139.0, 35.0, -9999.0, JPGISDem.TYPE_SEA),
			new Point3s(139.0 + 2 * P, 35.0, 9.0, JPGISDem.TYPE_DEM) };

		// Longitudes 0, P and 2P give three columns and latitudes 0 and P give two rows.
		BufferedImage elevation = FGDDem2BlImage0Action.createImageElevation(points, P);
		assertEquals(3, elevation.getWidth());
		assertEquals(2, elevation.getHeight());
		// Row 0 is the north row, so (0,0) is the north-west point at 1 and (2,1) is the
		// south-east point at 9. The checks below compare the blue byte with the red byte of the
		// ARGB value.
		int low = elevation.getRGB(0, 0);
		int high = elevation.getRGB(2, 1);
		// 低い点は青、高い点は赤
		assertTrue((low & 0xFF) > ((low >> 16) & 0xFF));
		assertTrue(((high >> 16) & 0xFF) > (high & 0xFF));
		// 標高の無い格子と点の無い格子は透明
		assertEquals(0, elevation.getRGB(0, 1) >>> 24);
		assertEquals(0, elevation.getRGB(1, 1) >>> 24);

		BufferedImage type = FGDDem2BlImage0Action.createImageType(points, P);
		// (0,1) is the south-west TYPE_SEA point, with colour index 2; (2,0) is the north-east
		// TYPE_DSM point, with index 1.
		assertEquals(FGDDem2BlImage0Action.TYPE_COLORS[2].getRGB(), type.getRGB(0, 1));
		assertEquals(FGDDem2BlImage0Action.TYPE_COLORS[1].getRGB(), type.getRGB(2, 0));

		String[] line = FGDDem2BlImage0Action.createListLine("a.xml", points).split(",");
		// The values fit the fixture: 5 points, a minimum of 1.00 and a maximum of 9.00 that leave
		// out the sea point's -9999, and 3 TYPE_DEM points. The 1 in field 10 equals both the DSM
		// and the sea count.
		assertEquals("5", line[5]);
		assertEquals("1.00", line[6]);
		assertEquals("9.00", line[7]);
		assertEquals("3", line[8]);
		assertEquals("1", line[10]);
	}

	@Test
	public void selectsFilesOfTheMeshType() {
		// With false the DEM5A name is accepted; with true it is rejected and the DEM10B name is
		// accepted, while a name with no mesh pattern is never accepted.
		assertTrue(FGDDem2BlImage0Action.isTargetName("FG-GML-5339-45-00-DEM5A-20130702.xml", false));
		assertFalse(FGDDem2BlImage0Action.isTargetName("FG-GML-5339-45-00-DEM5A-20130702.xml", true));
		assertTrue(FGDDem2BlImage0Action.isTargetName("FG-GML-5339-45-DEM10B-20090201.xml", true));
		assertFalse(FGDDem2BlImage0Action.isTargetName("readme.xml", false));
	}
}
