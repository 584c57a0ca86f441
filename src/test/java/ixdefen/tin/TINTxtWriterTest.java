/*
 * Checks that both TIN text save paths return false when the target opens but every write fails,
 * so a caller never treats an unwritten file as saved.
 */
package ixdefen.tin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assume.assumeTrue;

import java.io.File;

import org.jogamp.vecmath.Point3d;
import org.junit.Test;

import ixdefen.geometry.TriPoint;
import ixdefen.util.SimpleReport;

/**
 * TIN(.txt)の保存：書けなかったファイルを保存できたとしない。
 */
public class TINTxtWriterTest {

	@Test
	public void fullDiskIsNotASave() {
		// 書込みがいつも「空き容量なし」になる装置
		File full = new File("/dev/full");
		// On systems without this device the test is skipped, not failed.
		assumeTrue(full.exists());
		TriPoint[] triPoints = { new TriPoint(new Point3d(0, 0, 5), new Point3d(10, 0, 5), new Point3d(0, 10, 5)) };
		assertFalse(TINTxtWriter.saveFiie(triPoints, full, new SimpleReport()));
		// The utility path takes extra numeric and flag arguments but must report the write
		// failure through its boolean result, as the direct writer does.
		assertFalse(TINTxtWriterUtil.saveTinTxtNumberOfDecilalPlace0(triPoints, 3, 3, false, full, new SimpleReport()));
	}
}
