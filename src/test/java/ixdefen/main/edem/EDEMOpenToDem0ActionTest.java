/*
 * Makes two checks on opening an E-DEM file as DEM points through process10. The first writes a 3
 * by 3 grid of points one second apart and sets the reference point to the centre point's system 9
 * plane coordinates. With the 1000 m rectangle and the plane transform on, it expects all nine
 * points to be kept. The second writes a 5 by 5 grid whose attribute is the row number and samples
 * at the 000005 setting with no rectangle. It expects one point left, coloured blue. Each record
 * holds row, column, longitude, latitude, height and attribute, then two more fields, and ends in
 * CRLF.
 */
package ixdefen.main.edem;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.io.File;
import java.io.PrintWriter;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.edem.EDEMPoint;
import ixdefen.file.edem.EDEMPointUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Point3c;
import ixdefen.main.ActionTestUtil;
import ixdefen.main.AppMediator;

import org.jogamp.vecmath.Point3d;

/**
 * 開く E-DEM(.edem)dem: 平面直角へ変換するとき、参照点を中心とする矩形は変換後の座標で調べる。
 */
public class EDEMOpenToDem0ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void rectangleRegionKeepsTheTransformedPointsAroundTheReferencePoint() throws Exception {
		// 北緯35度40分30秒、東経139度39分から1秒おきの 3 x 3 点
		File edem = new File(folder.getRoot(), "a_DEM5A.edem");
		try (PrintWriter writer = new PrintWriter(edem, "MS932")) {
			for (int row = 0; row < 3; row++) {
				for (int column = 0; column < 3; column++) {
					// Row 1, column 2 gives 1,2,1393902.00,354031.00,21,1,0,X, that is 139°39'02"
					// east and 35°40'31" north.
					writer.print(row + "," + column + ",139390" + column + ".00,35403" + row + ".00," + (20 + row) + ",1,0,X\r\n");
				}
			}
		}
		// 参照点は中央の点の9系の平面直角座標。1辺1000mの矩形に全点が入る
		BL2XY.calcXYDegree(139.65 + 1 / 3600.0, 35.675 + 1 / 3600.0, 9);
		AppMediator mediator = ActionTestUtil.mediator();
		ActionTestUtil.set(mediator, "referencePoint", new Point3d[] {new Point3d(BL2XY.coordinateX, BL2XY.coordinateY, 0), null});

		EDEMOpenToDem0Action action = new EDEMOpenToDem0Action(EDEMOpenToDem0Action.MENU_NAME_0, mediator);
		ActionTestUtil.set(action, "edemOpenToDem0Panel", ActionTestUtil.dialog(EDEMOpenToDem0Panel.class,
				"jCheckBoxRectangRegion", new JCheckBox("", true),
				"jTextFieldRectangleRegion", new JTextField("1000.0"),
				"jRadioButtonSamplingPitch000001", new JRadioButton("", true)));
		ActionTestUtil.set(action, "isTransformToXy", true);
		ActionTestUtil.set(action, "coordSystemNumber", 9);
		Object dataSet = ActionTestUtil.call(action, "process10", edem);

		Point3d[] point3d = (Point3d[]) ActionTestUtil.call(dataSet, "getPoint3d");
		assertEquals(9, point3d == null ? 0 : point3d.length);
	}

	@Test
	public void attributeColoursFollowTheSampledPoints() throws Exception {
		// 5 x 5 点、属性は行番号。1/(5x5) で残るのは4行4列の点だけ
		File edem = new File(folder.getRoot(), "b_DEM5A.edem");
		try (PrintWriter writer = new PrintWriter(edem, "MS932")) {
			for (int row = 0; row < 5; row++) {
				for (int column = 0; column < 5; column++) {
					writer.print(row + "," + column + ",139390" + column + ".00,35403" + row + ".00," + (20 + row) + "," + row + ",0,X\r\n");
				}
			}
		}
		AppMediator mediator = ActionTestUtil.mediator();
		EDEMOpenToDem0Action action = new EDEMOpenToDem0Action(EDEMOpenToDem0Action.MENU_NAME_0, mediator);
		ActionTestUtil.set(action, "edemOpenToDem0Panel", ActionTestUtil.dialog(EDEMOpenToDem0Panel.class,
				"jCheckBoxRectangRegion", new JCheckBox("", false),
				"jRadioButtonSamplingPitch000001", new JRadioButton("", false),
				"jRadioButtonSamplingPitch000005", new JRadioButton("", true)));
		Object dataSet = ActionTestUtil.call(action, "process10", edem);

		Point3c[] point3c = EDEMPointUtil.createPoint3cForAttributeSpecial(
				(EDEMPoint[]) ActionTestUtil.call(dataSet, "getEdemPoint"), (Point3d[]) ActionTestUtil.call(dataSet, "getPoint3d"));
		assertEquals(1, point3c == null ? 0 : point3c.length);
		assertEquals(Color.blue.getRGB(), point3c[0].getColor()); // 属性4
	}
}
