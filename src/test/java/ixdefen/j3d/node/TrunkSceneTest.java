/*
 * Checks how the scene turns a map origin, a scale, a view mode and a direction into the eye point
 * and the reference point. It also checks how the map rectangles added to the scene set its centre
 * and offset. The class setup runs before any scene is built, so the renderer choice is already in
 * place in a headless run. Each test builds its own scene and passes null for the other
 * constructor arguments.
 */
package ixdefen.j3d.node;

import static org.junit.Assert.assertEquals;

import java.awt.GraphicsEnvironment;

import ixdefen.geometry.Rect3d;

import org.jogamp.java3d.Transform3D;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 視点の変換：基準点・倍率・仰角・方位から求める視点と参照点。
 */
public class TrunkSceneTest {

	@BeforeClass
	public static void setUpClass() {
		// Without a display, the noop rendering pipeline lets Java 3D objects be built without a
		// screen; with a display, the default renderer is left alone.
		if (GraphicsEnvironment.isHeadless()) {
			System.setProperty("j3d.rend", "noop");
		}
	}

	/**
	 * Each coordinate is compared to within 1e-6, which absorbs rounding from the scale division
	 * and the rotations.
	 */
	private static void assertPoint(double x, double y, double z, Point3d p) {
		assertEquals(x, p.x, 1e-6);
		assertEquals(y, p.y, 1e-6);
		assertEquals(z, p.z, 1e-6);
	}

	@Test
	public void eyeAndReferPoint() {
		// 視点は仮想世界の (0,0,2) から -Z を見る
		Transform3D triad = new Transform3D();
		triad.setTranslation(new Vector3d(0, 0, 2));
		// The triad puts the view 2 scene units from the origin; dividing by the scale gives the
		// distance in map units that the asserts below use.
		TrunkScene trunkScene = new TrunkScene(null, triad, null, true, null);
		trunkScene.addMapRectangle(new Rect3d(1000, 2000, 0, 1100, 2100, 50), false);
		// The origin is off the rectangle's centre (centre y is 2050), so the reference point is
		// shown to follow the origin.
		trunkScene.setOrigin(1050, 2060, 30, 0);
		trunkScene.setScale(0.01);

		// 初期は真上から：視点は基準点の 2/0.01 = 200m 上
		assertPoint(1050, 2060, 30, trunkScene.getReferPoint());
		assertPoint(1050, 2060, 230, trunkScene.getEyePoint());

		// 水平視点で北を見る：視点は基準点の 200m 南
		trunkScene.setCameraEyesHorizontal(0);
		// Looking north from the same distance puts the eye 200 south: 2060 - 200 = 1860, at the
		// origin height 30.
		assertPoint(1050, 1860, 30, trunkScene.getEyePoint());

		// 視線の方位角 0 (東向き、反時計回り) で東を見る：視点は 200m 西、立体スケールは水平の位置を変えない
		trunkScene.setDirectionAngleWorld(0);
		trunkScene.setElevationScale(3);
		// Looking east puts the eye 200 west: 1050 - 200 = 850; the elevation scale of 3 leaves x
		// and y unchanged.
		assertPoint(850, 2060, 30, trunkScene.getEyePoint());

		// 保存した行列を戻すと倍率も戻る
		double[][] matrix = trunkScene.getMatrix();
		// initPosition and setScale(1) change the state first, so the asserts prove that setMatrix
		// alone restores the scale, the elevation scale and the eye.
		trunkScene.initPosition();
		trunkScene.setScale(1);
		trunkScene.setMatrix(matrix);
		assertEquals(0.01, trunkScene.getScale(), 1e-12);
		assertEquals(3, trunkScene.getElevationScale(), 1e-12);
		assertPoint(850, 2060, 30, trunkScene.getEyePoint());
	}

	@Test
	public void firstRectangleWithoutHeightGivesCenterAtZeroHeight() {
		// 2次元のDMの範囲は高さが空 (+∞〜-∞)：高さを使うと指定されても原点は NaN にならない
		TrunkScene trunkScene = new TrunkScene(null, new Transform3D(), null, true, null);
		Rect3d rect = new Rect3d();
		rect.expand(1000, 2000);
		rect.expand(1100, 2100);
		trunkScene.addMapRectangle(rect, true);
		assertPoint(1050, 2050, 0, trunkScene.getCenter());
		assertEquals(0, trunkScene.getOffsetVector().z, 0.0);
	}

	@Test
	public void emptyRectangleIsLeftOut() {
		// 何も広げていない範囲 (DXF BL-XY,XY-BL変換 の dataBox)：最初の矩形にならず、原点は次の矩形の中心
		TrunkScene trunkScene = new TrunkScene(null, new Transform3D(), null, true, null);
		Rect3d empty = new Rect3d();
		empty.minZ = -999d;
		empty.maxZ = -999d;
		trunkScene.addMapRectangle(empty, false);
		trunkScene.addMapRectangle(new Rect3d(1000, 2000, 0, 1100, 2100, 50), false);
		assertPoint(1050, 2050, 0, new Point3d(trunkScene.getOffsetVector()));
		assertPoint(1050, 2050, 0, trunkScene.getCenter());
	}
}
