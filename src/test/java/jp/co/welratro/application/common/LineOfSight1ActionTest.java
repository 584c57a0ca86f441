/*
 * Checks the viewing direction that LineOfSight1Action gives a photo column. Two reference pixels
 * are typed into the dialog, and the private process11 gets a 400 by 400 image, an eye at the
 * origin and two reference points. The dirX of dataSets[200][0] is then read by reflection.
 */
package jp.co.welratro.application.common;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.jogamp.vecmath.Point3d;
import org.junit.Test;

import ixdefen.main.ActionTestUtil;

/**
 * 写真の画素ごとの視線の方向 (LineOfSight1Action)
 */
public class LineOfSight1ActionTest {

	@Test
	public void cameraFacingWestLooksWest() throws Exception {
		// 幅400の写真の 100 列目が方位190度、300 列目が170度の基準点: 中央の列は180度 (西)
		LineOfSight1Action action = new LineOfSight1Action(true, ActionTestUtil.mediator());
		ActionTestUtil.set(action, "lineOfSight1Dialog", ActionTestUtil.dialog(LineOfSight1Dialog.class,
				"jTextFieldImageX1", new JTextField("100"), "jTextFieldImageY1", new JTextField("100"),
				"jTextFieldImageX2", new JTextField("300"), "jTextFieldImageY2", new JTextField("300"),
				"jTextFieldDistanceFromEye", new JTextField("100"), "jCheckBoxConfirmVisibility", new JCheckBox()));
		double r = Math.toRadians(10);
		// The reference points lie 100 away at 10 degrees either side of the minus-X axis, at
		// about (-98.48, -17.36) and (-98.48, 17.36), for pixel columns 100 and 300. Column 200,
		// halfway between, must therefore look straight along minus X, giving a dirX of -100.
		Object[][] dataSets = (Object[][]) ActionTestUtil.call(action, "process11", new File("w.jpg"),
				new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB), new Point3d(0, 0, 0),
				new Point3d(-100 * Math.cos(r), -100 * Math.sin(r), 10), new Point3d(-100 * Math.cos(r), 100 * Math.sin(r), -10), null, null);
		Field dirX = dataSets[200][0].getClass().getDeclaredField("dirX");
		dirX.setAccessible(true);
		assertEquals(-100.0, dirX.getDouble(dataSets[200][0]), 1e-6);
	}
}
