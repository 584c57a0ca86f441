/*
 * Calls the private process4 of LODVisibleCheckAction for one sampled point straight ahead of the
 * camera, then checks the pixel drawn for it in a 200x100 image.
 */
package ixdefen.main.lod;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;

import org.jogamp.vecmath.Point3d;
import org.junit.Test;

import ixdefen.main.ActionTestUtil;

/**
 * 可視範囲のサンプリング画像: 見えた点は視線からの仰角に応じた行に描く(画像の縦横の比に関わらず)。
 */
public class LODVisibleCheckActionTest {

	@Test
	public void sampledPointIsDrawnOnTheRowOfItsElevation() throws Exception {
		LODVisibleCheckAction action = new LODVisibleCheckAction(true, ActionTestUtil.mediator());
		// 横 200 x 縦 100、水平画角 90度: 縦の画角は上下に atan(0.5)
		BufferedImage img = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		// 真正面で、仰角 atan(0.25) は画像の中心と上端の中間
		ActionTestUtil.call(action, "process4", new Point3d(0, 0, 0), new Point3d(100, 0, 25), 0xffffff,
				0.0, 0.0, Math.PI / 2, img);
		// The tan of 0.25 is half the top edge's 0.5, so the point lands 25 of the 50 rows above
		// the centre, on row 24, in column 99. The mask compares only the RGB bits.
		assertEquals(0xffffff, img.getRGB(99, 24) & 0xffffff);
	}
}
