/*
 * Places two 200×100 images side by side in world space and passes one point to the panel's static
 * line builder. Only the image that contains the point adds a line.
 */
package ixdefen.main.image;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.jogamp.vecmath.Point3d;

import ixdefen.file.image.ImageData;
import ixdefen.geometry.Rect2d;

/**
 * 画像情報保存で、基準点を含む画像ごとにファイル名・測量座標・画素の位置の行ができることを確かめる。
 */
public class ImageInfoToCsvPanelTest {

	@Test
	public void writesOneLinePerImageThatHoldsThePoint() {
		ArrayList<ImageMediator> list = new ArrayList<ImageMediator>();
		// 200x100 画素を実座標 (0,0)-(100,50) に置く（1画素 0.5m）
		list.add(new ImageMediator(new ImageData(new File("a.tif"), new Rect2d(0, 0, 100, 50),
				new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB))));
		list.add(new ImageMediator(new ImageData(new File("b.tif"), new Rect2d(200, 0, 300, 50),
				new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB))));
		ArrayList<String> lines = new ArrayList<String>();
		// (25,40) lies in a.tif's rectangle but not in b.tif's (x 200–300), so there is one line:
		// column 25/0.5 = 50, and row (50−40)/0.5 = 20 counted from the top edge.
		ImageInfoToCsvPanel.addLines(list, new Point3d(25, 40, 0), lines);
		assertEquals(1, lines.size());
		// X は北(y)、Y は東(x)。画素の行は上から数える
		assertEquals("a.tif,40.000,25.000,50,20", lines.get(0));
	}
}
