/*
 * Reads one photo taken straight down from 1500 m and projects its footprint onto a horizontal
 * plane at 100 m with processSetPyramidRef. The test then checks the footprint's size and height.
 * The focal length and frame sides share one unit, so the expected sizes depend only on their
 * ratios and on the 1400 m drop.
 */
package jp.co.welratro.application.aerialcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import ixdefen.geometry.Plane3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * デジタル航空カメラ(撮影範囲1)・(撮影範囲2)・撮影コース別精度管理表2：基準面高での撮影範囲。
 */
public class AerialCameraPyramidRefTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void footprintOnTheReferencePlane() throws Exception {
		// 高度1500m、鉛直下向きの1枚。基準面高100m、UCX（f=100.5 x=103.896 y=67.824）
		File file = folder.newFile("cam_MAT.txt");
		Files.write(file.toPath(), Arrays.asList("# LINE 1", "1 0 0 1500 0 0 0"));
		CheckInfo checkInfo = new CheckInfo(100);
		AerialCameraData data = AerialCameraDataUtil.processOpenTxt0(file, checkInfo, checkInfo, new SimpleReport());
		// This call must follow the read, since the footprint checked below comes from the points
		// that the read produced.
		AerialCameraDataUtil.processSetPyramidRef(data, 100.5, 103.896, 67.824, new Plane3d(100.0), checkInfo);
		Polyline3d[] ref = data.getAerialCameraLine()[0].getAerialCameraPoint()[0].getPolyline3dRef();
		assertNotNull(ref);
		Rect2d rect = new Rect2d();
		// Expanding a rectangle over the first ring's vertices gives its horizontal extent. The
		// 67.824 side lies along x (944.8 m) and the 103.896 side along y (1447.3 m).
		rect.expand(ref[0].size(), ref[0].getX(), ref[0].getY());
		// 1400m × 103.896/100.5 = 1447.3m、1400m × 67.824/100.5 = 944.8m
		assertEquals(944.8, rect.maxX - rect.minX, 0.05);
		assertEquals(1447.3, rect.maxY - rect.minY, 0.05);
		// The footprint lies on the reference plane, so its vertices have z = 100.
		assertEquals(100.0, ref[0].getZ()[0], 1e-9);
	}
}
