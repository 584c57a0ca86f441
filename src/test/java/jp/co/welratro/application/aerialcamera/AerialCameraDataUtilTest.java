/*
 * Writes a photo list with a course header and two photo lines and reads it with processOpenTxt0.
 * The first photo line has only four fields, so it must be dropped while reading continues. That
 * leaves one point on the first course.
 */
package jp.co.welratro.application.aerialcamera;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 撮影コース別校正数値データの読み込み：項目が7つに足りない写真の行は読み飛ばし、残りの写真を読む。
 */
public class AerialCameraDataUtilTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void shortPhotoLineIsSkipped() throws Exception {
		File file = folder.newFile("cam_MAT.txt");
		Files.write(file.toPath(), Arrays.asList("# LINE 1", "1 0 0 1500", "2 100 0 1500 0 0 0"));
		CheckInfo checkInfo = new CheckInfo(10);
		AerialCameraData data = AerialCameraDataUtil.processOpenTxt0(file, checkInfo, checkInfo, new SimpleReport());
		// One point means the short line was skipped and the full seven-field line was kept.
		assertEquals(1, data.getAerialCameraLine()[0].getPointCount());
	}
}
