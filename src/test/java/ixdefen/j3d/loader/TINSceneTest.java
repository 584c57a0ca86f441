/*
 * Builds eight triangles over a 10 m square and places them in a TrunkScene whose map rectangle
 * sets the scene offset, then walks the resulting Java 3D scene graph to count triangles and sum
 * vertex heights. The sum must equal the input heights minus the offset height, which shows that
 * every triangle reached the scene and that coordinates are stored relative to the offset.
 */
package ixdefen.j3d.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.util.Iterator;

import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.j3d.node.TrunkScene;

import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TriangleArray;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 小さな TIN から作ったシーンが、その三角形をすべて持つこと。
 */
public class TINSceneTest {

	/** 画面の無いときは描画しないパイプラインでシーングラフだけを作る */
	@BeforeClass
	public static void setUpClass() {
		if (GraphicsEnvironment.isHeadless()) {
			// Set in BeforeClass so the noop renderer is in place before the test creates any
			// scene objects.
			System.setProperty("j3d.rend", "noop");
		}
	}

	/** シーングラフの三角形の頂点座標を集計する（[0]三角形数 [1]Z合計） */
	private static void count(Node node, double[] result) {
		if (node instanceof Shape3D) {
			Shape3D shape = (Shape3D) node;
			for (int i = 0; i < shape.numGeometries(); i++) {
				if (shape.getGeometry(i) instanceof TriangleArray) {
					GeometryArray array = (GeometryArray) shape.getGeometry(i);
					// Every three vertices of a TriangleArray make one triangle.
					result[0] += array.getVertexCount() / 3;
					Point3d p = new Point3d();
					for (int v = 0; v < array.getVertexCount(); v++) {
						array.getCoordinate(v, p);
						result[1] += p.z;
					}
				}
			}
		} else if (node instanceof Group) {
			// Groups are walked recursively, so shapes at any depth are counted.
			Iterator<Node> children = ((Group) node).getAllChildren();
			while (children.hasNext()) {
				count(children.next(), result);
			}
		}
	}

	@Test
	public void tinSceneHoldsTriangles() {
		// 10m 四方を 2×2 に分けた 8 個の三角形、標高は x+y-3000
		TriPoint[] tri = new TriPoint[8];
		int n = 0;
		for (int ix = 0; ix < 2; ix++) {
			for (int iy = 0; iy < 2; iy++) {
				// (x0,y0) is the lower-left corner of one 5 m cell, and each cell is split along
				// its diagonal into two triangles.
				double x0 = 1000 + ix * 5, y0 = 2000 + iy * 5, x1 = x0 + 5, y1 = y0 + 5;
				tri[n++] = new TriPoint(new Point3d(x0, y0, x0 + y0 - 3000), new Point3d(x1, y0, x1 + y0 - 3000),
						new Point3d(x1, y1, x1 + y1 - 3000));
				tri[n++] = new TriPoint(new Point3d(x0, y0, x0 + y0 - 3000), new Point3d(x1, y1, x1 + y1 - 3000),
						new Point3d(x0, y1, x0 + y1 - 3000));
			}
		}
		TrunkScene trunkScene = new TrunkScene(null, new Transform3D(), null, true, null);
		trunkScene.addMapRectangle(new Rect3d(1000, 2000, 0, 1010, 2010, 20), true);
		Vector3d offset = trunkScene.getOffsetVector();
		// The offset is the centre of the map rectangle (1000,2000,0)-(1010,2010,20).
		assertEquals(new Vector3d(1005, 2005, 10), offset);

		TINScene tinScene = TINSceneUtil.addTinScene(tri, Color.GREEN, 0.0f, trunkScene);
		assertNotNull(tinScene);

		double[] result = new double[2];
		count(trunkScene.getRoot(), result);
		assertEquals(8, (int) result[0]);
		// 頂点の標高（原点の高さを引いた値）の合計
		double expected = 0;
		for (TriPoint t : tri) {
			// Each vertex is stored with the offset height subtracted, so each triangle loses
			// three offset heights from the sum.
			expected += t.apex0.z + t.apex1.z + t.apex2.z - 3 * offset.z;
		}
		assertEquals(expected, result[1], 1e-3);
	}
}
