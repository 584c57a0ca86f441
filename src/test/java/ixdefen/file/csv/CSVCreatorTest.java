/*
 * Writes one row of three values holding quotes and a comma with CSVCreator, then reads the saved
 * line back with CSVTokenizer to check that its quoting and the tokenizer's unquoting match.
 */
package ixdefen.file.csv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.util.SimpleReport;

/**
 * CSVCreator が書いた行を CSVTokenizer で読むと、書いた値に戻る。
 */
public class CSVCreatorTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void valueWithQuoteReadsBackUnchanged() throws Exception {
		CSVCreator creator = new CSVCreator();
		creator.setValue(0, 0, "Pipe 12\" x 3");
		creator.setValue(0, 1, "A \"B\", C");
		creator.setValue(0, 2, "D");
		File file = folder.newFile("out.csv");
		assertTrue(creator.saveCsvFile(file, new SimpleReport()));

		// trim drops the line ending written after the row so that it does not end up in the last
		// column.
		String line = new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII).trim();
		List<String> list = new ArrayList<String>();
		CSVTokenizer tokenizer = new CSVTokenizer(line);
		while (tokenizer.hasMoreTokens()) {
			list.add(tokenizer.nextToken());
		}
		// The bare quote in 12" and both the quotes and the comma in the second value must
		// survive; D needs no quoting at all.
		assertEquals(Arrays.asList("Pipe 12\" x 3", "A \"B\", C", "D"), list);
	}
}
