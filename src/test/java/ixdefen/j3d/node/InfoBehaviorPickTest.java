/*
 * Renders off screen, from straight above, a sloping planar TIN shown 0.1 m low over a DXF line
 * whose height is undefined, then picks the pixel at the centre of the view. The picked point must
 * lie on the line's y and carry the TIN plane's own height at that x and y. The test is skipped
 * without a display because the off-screen canvas needs one.
 */
package ixdefen.j3d.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.j3d.loader.DXFLoader;
import ixdefen.j3d.loader.TINScene;

import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.ImageComponent;
import org.jogamp.java3d.ImageComponent2D;
import org.jogamp.java3d.Screen3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.utils.universe.SimpleUniverse;
import org.jogamp.vecmath.Point3d;
import org.junit.Assume;
import org.junit.Test;

/**
 * 3D表示のピック：2D の図形を覆って表示した TIN の上をピックすると、TIN の点をその TIN 自身の標高で返す。
 */
public class InfoBehaviorPickTest {

	@Test
	public void tinOverHiddenFigureGivesTinOwnHeight() {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// 200×200 画素のオフスクリーン表示、視点は真上
		Canvas3D canvas = new Canvas3D(SimpleUniverse.getPreferredConfiguration(), true);
		Screen3D screen = canvas.getScreen3D();
		screen.setSize(200, 200);
		// 200 pixels at 90 pixels per inch, with 0.0254 m per inch, gives the physical size in
		// metres.
		screen.setPhysicalScreenWidth(0.0254 / 90.0 * 200);
		screen.setPhysicalScreenHeight(0.0254 / 90.0 * 200);
		canvas.setOffScreenBuffer(new ImageComponent2D(ImageComponent.FORMAT_RGB,
				new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB)));
		SimpleUniverse universe = new SimpleUniverse(canvas);
		// The viewing platform's transform is handed to the TrunkScene so that the scene and the
		// view share one placement.
		universe.getViewingPlatform().setNominalViewingTransform();
		Transform3D triad = new Transform3D();
		universe.getViewingPlatform().getViewPlatformTransform().getTransform(triad);
		TrunkScene trunkScene = new TrunkScene(canvas, triad, null, true, null);
		trunkScene.addMapRectangle(new Rect3d(1000, 1000, 10, 1100, 1100, 25), true);
		trunkScene.setScale(0.01);

		// 100m 四方の平面の TIN：標高 = 10 + 0.1(x-1000) + 0.05(y-1000)、表示は 0.1m 下げる
		TriPoint[] tri = {
			new TriPoint(new Point3d(1000, 1000, 10), new Point3d(1100, 1000, 20), new Point3d(1100, 1100, 25)),
			new TriPoint(new Point3d(1000, 1000, 10), new Point3d(1100, 1100, 25), new Point3d(1000, 1100, 15)),
		};
		TINScene tinScene = new TINScene(null, null, true, true);
		tinScene.setPickable(true);
		// Vertices are placed relative to the scene offset, the same vector the DXF scene gets
		// below.
		tinScene.addTriPoint(new ArrayList<TriPoint>(Arrays.asList(tri)), 0, 0, trunkScene.getOffsetVector());
		tinScene.setVisible(true);
		tinScene.setElevOffset(-0.1);
		tinScene.getSceneGroup().compile();
		trunkScene.addTinGroup(tinScene.getSceneGroup());

		// その下の 2D の線（標高 -999、2D の表示の標高も -999）
		DXFData dxfData = new DXFData(new Rect3d(), "line.dxf", "line.dxf");
		Polyline3d line = new Polyline3d(new Point3d(1020, 1050, -999), new Point3d(1080, 1050, -999));
		dxfData.addPolyline(new DXFPolyline(line, false, false, 256, 0.0), "L1");
		dxfData.updateDataRect();
		trunkScene.addMapGroup(new DXFLoader().load(dxfData, false, trunkScene.getOffsetVector(), -999.0,
				true, true, true, 0.0, null).getSceneGroup());

		universe.addBranchGraph(trunkScene.getRoot());
		// The pick is made only after one off-screen frame has finished rendering.
		canvas.renderOffScreenBuffer();
		canvas.waitForOffScreenRendering();

		// 画面中央は線の真上：線の -999 でも表示の 0.1m 下でもなく、TIN 自身の標高
		Point3d point = trunkScene.getInfoBehavior().pickWorld(100, 100);
		assertNotNull(point);
		assertEquals(1050, point.y, 2.0);
		// The height is checked against the plane at the picked x and y, so the test does not
		// depend on exactly where the pixel lands.
		assertEquals(10 + 0.1 * (point.x - 1000) + 0.05 * (point.y - 1000), point.z, 1e-6);
		// cleanup releases the universe and its canvas at the end of the test.
		universe.cleanup();
	}
}
