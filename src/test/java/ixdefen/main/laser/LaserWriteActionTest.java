/*
 * Checks that when writing a DEM to a device that always reports "no space left", process1 reports
 * a problem rather than a successful save.
 */
package ixdefen.main.laser;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;

import org.junit.Test;

import ixdefen.laser.LaserData;
import ixdefen.main.ActionTestUtil;
import ixdefen.main.AppMediator;

/**
 * 保存 DEM(SIMA共通フォーマット): 書けなかったファイルを保存したと報告しない。
 */
public class LaserWriteActionTest {

	@Test
	public void fullDiskIsReportedAsAProblem() throws Exception {
		// 書込みがいつも「空き容量なし」になる装置
		File full = new File("/dev/full");
		// The test is skipped, not failed, on systems without /dev/full.
		assumeTrue(full.exists());
		LaserData laserData = new LaserData();
		laserData.addPoint(1.0, 2.0, 3.0, 1);
		// The point is flagged as an elevation point so that there is data to write.
		laserData.setLayerElevation(true);
		AppMediator mediator = ActionTestUtil.mediator();
		ActionTestUtil.call(new LaserWriteAction(mediator), "process1", laserData, full);

		// The failure must show up in the land report text.
		assertTrue(mediator.getLandReport().getText().contains("の保存で何らかの問題が発生しました"));
	}
}
