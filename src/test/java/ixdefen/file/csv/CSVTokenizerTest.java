/*
 * Splits single lines with CSVTokenizer through the tokens helper, which collects tokens until
 * hasMoreTokens turns false.
 */
package ixdefen.file.csv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * CSVTokenizer の列の分け方(空の列、ダブルクォート、空の行)
 */
public class CSVTokenizerTest {

	private static List<String> tokens(String line) {
		List<String> list = new ArrayList<String>();
		CSVTokenizer tokenizer = new CSVTokenizer(line);
		while (tokenizer.hasMoreTokens()) {
			list.add(tokenizer.nextToken());
		}
		return list;
	}

	@Test
	public void emptyColumnsKeepTheirPlace() {
		// The leading and trailing commas each mark an empty column, giving five columns for four
		// commas.
		assertEquals(Arrays.asList("", "a", "", "b", ""), tokens(",a,,b,"));
	}

	@Test
	public void quotedColumnsMayHoldCommasAndQuotes() {
		// Inside quotes a comma is data and a doubled quote yields one quote.
		assertEquals(Arrays.asList("x,y", "say \"hi\"", "z"), tokens("\"x,y\",\"say \"\"hi\"\"\",z"));
	}

	@Test
	public void emptyLineHasNoColumn() {
		assertFalse(new CSVTokenizer("").hasMoreTokens());
		// A line of one space is not empty: it gives one column holding the space unchanged.
		assertEquals(Arrays.asList(" "), tokens(" "));
	}
}
