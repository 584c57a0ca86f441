/*
 * Checks the storage-layout check of DeliveryCheckFolder0Action. The private process02 reads a CSV
 * whose columns name folder levels, checks it against a real tree under data, and writes the
 * resolved paths to out.csv. A row with a new first-column folder must not keep the second-column
 * folder of earlier rows.
 */
package jp.co.welratro.application.deliverycheck;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.main.ActionTestUtil;
import ixdefen.main.LandReport;

/**
 * 格納形式の検査: 1列目に新しいフォルダがある行では、前の行の2列目のフォルダを引き継がない。
 */
public class DeliveryCheckFolder0ActionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void newFirstColumnFolderDropsThePreviousSecondColumn() throws Exception {
		File data = folder.newFolder("data");
		new File(data, "A/B/C").mkdirs();
		new File(data, "X").mkdirs();
		File csv = new File(folder.getRoot(), "set.csv");
		// The rows resolve to A, A/B, A/B/C, X, and then X with C. Only A/B/C and X exist on disk.
		// The expected output has no X/B/C line, which a B carried over from the earlier rows
		// would produce.
		Files.write(csv.toPath(), "c1,c2,c3\nA,,\n,B,\n,,C\nX,,\n,,C\n".getBytes("MS932"));
		File out = new File(folder.getRoot(), "out.csv");

		DeliveryCheckFrame frame = ActionTestUtil.dialog(DeliveryCheckFrame.class, "landReport", new LandReport());
		DeliveryCheckFolder0Action action = new DeliveryCheckFolder0Action(frame);
		ActionTestUtil.set(action, "deliveryCheckFolder0Dialog", ActionTestUtil.dialog(DeliveryCheckFolder0Dialog.class,
				"jTextFieldOpenFolder", new JTextField(data.getAbsolutePath()),
				"jTextFieldOpenCsv", new JTextField(csv.getAbsolutePath()),
				"jTextFieldSaveCsv", new JTextField(out.getAbsolutePath())));
		ActionTestUtil.call(action, "process02");

		List<String> lines = Files.readAllLines(out.toPath(), Charset.defaultCharset());
		// The first line of out.csv is skipped and left unchecked; only the path lines that follow
		// are compared.
		assertEquals(Arrays.asList(",A", ",A,B", ",A,B,C", ",X"), lines.subList(1, lines.size()));
	}
}
