package ixdefen.main.dem;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.BufferReport;
import ixdefen.util.CheckInfo;

/**
 * LEMから特徴抽出(集水面積): 上流の2点ポリラインが長く連なっていても、全部が確認リストに載る。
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
		ActionTestUtil.call(shpData, "setFileRect", 0.0, -1.0, n + 1.0, 1.0);

		DEMLemToFeature1Action action = new DEMLemToFeature1Action(ActionTestUtil.mediator());
		CheckInfo checkInfoConfirm = new CheckInfo(1000);
		ActionTestUtil.call(action, "process2", first, new CheckInfo(1000), checkInfoConfirm);
		assertEquals(n, checkInfoConfirm.size());
	}
}
