/*
 * Compares two LAS files that share their first three bytes but differ in length, calling
 * process04 directly. It then looks in the mediator's land report for the length-mismatch message
 * naming the base file.
 */
package ixdefen.main.las;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.main.ActionTestUtil;
import ixdefen.main.AppMediator;

/**
 * LASファイルを比較: 先頭が同じで長さの違うファイルは、違うと報告する。
 */
public class LASCompareToLasActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void longerReferenceIsReported() throws Exception {
		File base = folder.newFile("base.las");
		// The bytes are not a valid LAS header, so the comparison must report the length
		// difference without parsing the files as point clouds.
		Files.write(base.toPath(), new byte[] {1, 2, 3});
		File refer = folder.newFile("refer.las");
		Files.write(refer.toPath(), new byte[] {1, 2, 3, 4});

		AppMediator mediator = ActionTestUtil.mediator();
		// ActionTestUtil.call invokes process04 by its name with the base and reference files in
		// that order.
		ActionTestUtil.call(new LASCompareToLasAction(false, mediator), "process04", base, refer);

		// The message begins with the base file's name even though the reference is the longer
		// one.
		assertTrue(mediator.getLandReport().getText().contains("base.las ファイルの長さが異なります"));
	}
}
