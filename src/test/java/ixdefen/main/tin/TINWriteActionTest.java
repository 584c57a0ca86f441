/*
 * Builds a two-triangle TIN in a 10 by 10 tile under option key type 4 and slope type 6, then
 * writes it through process2 as a shapefile with three elevations. It measures the .shx index to
 * count the records. The slope type is a static setting, so it is reset in finally to keep it from
 * leaking into later tests.
 */
package ixdefen.main.tin;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.jogamp.vecmath.Point3d;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointStatic;
import ixdefen.main.ActionTestUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;

/**
 * TINの保存: シェープファイル(標高3つ)。
 */
public class TINWriteActionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void elevationShapefileWritesTrianglesOfSlopeScheme6() throws Exception {
		AppOpt.setOptKeyType(4);
		TriPointStatic.setTinSlopeType(TriPoint.TIN_SLOPE_TYPE_6);
		try {
			TriPointTile tin = new TriPointTile(new Rect2d(0, 0, 10, 10), 2, 10);
			tin.addTriPoint(new TriPoint(new Point3d(0, 0, 0), new Point3d(10, 0, 1), new Point3d(0, 10, 2)));
			tin.addTriPoint(new TriPoint(new Point3d(10, 0, 1), new Point3d(10, 10, 5), new Point3d(0, 10, 2)));
			tin.endAdd();
			TINWriteAction action = new TINWriteAction(tin, TINWriteAction.TYPE_ONE_SHP_3_ELEV, "保存", ActionTestUtil.mediator());
			File shp = new File(folder.getRoot(), "tin.shp");
			// process2 writes tin.shp, and the .shx index is created beside it with the same base
			// name.
			ActionTestUtil.call(action, "process2", shp, tin, null, false);
			// .shx: ヘッダ100バイトと1レコード8バイト
			assertEquals(100 + 8 * 2, new File(folder.getRoot(), "tin.shx").length());
		} finally {
			// The reset runs even if writing or the assertion fails.
			TriPointStatic.setTinSlopeType(TriPoint.TIN_SLOPE_TYPE_1);
		}
	}
}
