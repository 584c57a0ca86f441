/*
 * Checks that process10 of the kilometre-post action reads point rows only when they reach the
 * nineteenth column. The CSV has a header and two data rows of 19 and 18 columns, all filled with
 * "1". Only the full row should come back in the returned array.
 */
package ixdefen.main.csv;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JComboBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.main.ActionTestUtil;

/**
 * キロ標からシェープファイル: キロ程の列(18、19列目)の足りない点の行は読まない。
 */
public class CSVKirometerPostToShp1ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void pointRowWithoutTheMetreColumnIsSkipped() throws Exception {
		String[] full = new String[19];
		Arrays.fill(full, "1");
		// The copy keeps the first 18 entries, so the row lacks the nineteenth column.
		String[] shorter = Arrays.copyOf(full, 18);
		// 1行目は見出し、2行目は19列、3行目は18列
		File csv = folder.newFile("point.csv");
		Files.write(csv.toPath(), Arrays.asList(String.join(",", full), String.join(",", full), String.join(",", shorter)));

		CSVKirometerPostToShp1Action action = new CSVKirometerPostToShp1Action(false, ActionTestUtil.mediator());
		JComboBox<String> system = new JComboBox<String>(new String[] {"1", "2", "3", "4", "5", "6"});
		// Index 5 selects coordinate system "6".
		system.setSelectedIndex(5);
		ActionTestUtil.set(action, "csvKirometerPostToShp1Dialog",
				ActionTestUtil.dialog(CSVKirometerPostToShp1Dialog.class, "jComboBoxCoordSystemNumber", system));
		// process10 is private and is reached by reflection; its result is cast to an Object array
		// of the rows it read.
		Object[] rows = (Object[]) ActionTestUtil.call(action, "process10", csv);

		assertEquals(1, rows.length);
	}
}
