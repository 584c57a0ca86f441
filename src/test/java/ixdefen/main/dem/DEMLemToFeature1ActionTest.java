/*
 * Makes two checks on feature extraction from a LEM. The first builds a chain of 200000 two-point
 * polylines in which polyline i+1 flows into polyline i, starts process2 from the first one, and
 * expects every polyline in the confirmation list. The second builds a 5 by 5 grid that drops
 * toward the north and runs processSlope10 on the centre of a white 3 by 3 image. It expects an
 * aspect of 90, a black pixel above the centre and a white pixel below it.
 */
package ixdefen.main.dem;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;

import org.jogamp.vecmath.Point3d;
import org.junit.Test;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.BufferReport;
import ixdefen.util.CheckInfo;

/**
 * LEMから特徴抽出(集水面積): 上流の2点ポリラインが長く連なっていても、全部が確認リストに載る。
 * 流向の画像では、北向きの方位は北隣(上)の画素に記される。
 */
public class DEMLemToFeature1ActionTest {

	@Test
	public void longUpstreamChainIsCollected() throws Exception {
		final int n = 200000;
		SHPData shpData = new SHPData(SHPData.SHAPE_TYPE_POLYLINE_Z, "river.shp", "/tmp/river.shp", new String[] { "D集水域" },
				new char[] { 'N' }, new int[] { 10 }, new int[] { 0 }, null, null, new BufferReport());
		SHPPolyline first = null;
		for (int i = 0; i < n; i++) {
			// i番目は(i+1,0)から(i,0)へ流れる。その上流は i+1番目
			SHPRecord record = shpData.createNewRecord();
			SHPPolyline shpPolyline = new SHPPolyline(new Polyline3d(2, new double[] { i + 1, i }, new double[] { 0, 0 },
					new double[] { 0, 0 }), true, false, record);
			record.addElement(shpPolyline);
			shpData.addRecord(record, true);
			if (first == null) first = shpPolyline;
		}
		// The file rectangle is set directly to x 0 to n+1 and y -1 to 1, which encloses every
		// polyline.
		ActionTestUtil.call(shpData, "setFileRect", 0.0, -1.0, n + 1.0, 1.0);

		DEMLemToFeature1Action action = new DEMLemToFeature1Action(ActionTestUtil.mediator());
		CheckInfo checkInfoConfirm = new CheckInfo(1000);
		ActionTestUtil.call(action, "process2", first, new CheckInfo(1000), checkInfoConfirm);
		assertEquals(n, checkInfoConfirm.size());
	}

	@Test
	public void northwardAspectMarksThePixelAbove() throws Exception {
		// 5m間隔の格子、北へ下る z = -0.1y
		Point3d[] points = new Point3d[5 * 5];
		for (int i = 0; i < points.length; i++) {
			// i % 5 is the column and i / 5 the row, so z falls 0.5 per 5 m row: y = 20 gives z =
			// -2.
			points[i] = new Point3d(5.0 * (i % 5), 5.0 * (i / 5), -0.5 * (i / 5));
		}
		RectGridXY grid = RectGridXY.createRectGridXY(points, 5.0);
		BufferedImage image = new BufferedImage(3, 3, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 9; i++) image.setRGB(i % 3, i / 3, 0xffffff);

		DEMLemToFeature1Action action = new DEMLemToFeature1Action(ActionTestUtil.mediator());
		double[] directionAltitude = new double[2];
		ActionTestUtil.call(action, "processSlope10", 1, 1, 10.0, 10.0, 5.0, grid, null, image, null, null, null, directionAltitude);
		assertEquals(90.0, directionAltitude[1], 1e-6);
		assertEquals(0x000000, image.getRGB(1, 0) & 0xffffff);
		assertEquals(0xffffff, image.getRGB(1, 2) & 0xffffff);
	}
}
