/*
 * Writes a HelmertData with one point pair to CSV, then reads it back with readFromCsv to check
 * that the pair survives.
 */
package ixdefen.file.helmert;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.util.BufferReport;

/**
 * 保存した組が1つのCSVを読み直すと、その組が戻ることを確かめる。
 */
public class HelmertDataTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void csvWithOnePairReadsBack() throws Exception {
		HelmertData data = new HelmertData();
		data.addPair(new HelmertPair("s1", "10.000", "20.000", -1, "d1", "31.000", "39.500", -1, null, null, null));
		File csv = new File(folder.getRoot(), "HN_a.csv");
		// 呼び出し元と同じく、保存先のフルパスとファイル名を渡す
		data.writeToCsv(csv.getAbsolutePath(), csv.getName());
		HelmertData read = HelmertData.readFromCsv(csv, new BufferReport());
		// Exactly one pair must come back, and it must keep its destination name.
		assertEquals(1, read.size());
		assertEquals("d1", read.getPair(0).getDstName());
	}
}
