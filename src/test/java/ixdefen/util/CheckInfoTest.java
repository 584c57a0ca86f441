/*
 * Checks that CheckInfo.saveCsv returns false when the CSV holding one added entry cannot be
 * written to a full device.
 */
package ixdefen.util;

import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.Assume;
import org.junit.Test;

/**
 * 不備一覧のCSV保存。
 */
public class CheckInfoTest {

	@Test
	public void saveCsvOnFullDiskFails() {
		File full = new File("/dev/full");
		// canWrite gates the test, so it is skipped where the device is absent or not writable.
		Assume.assumeTrue(full.canWrite());
		CheckInfo checkInfo = new CheckInfo(1);
		checkInfo.addInfo(1, "接合していません", null, null);
		assertFalse(checkInfo.saveCsv(full, new BufferReport()));
	}
}
