/*
 * Checks that DEMReader.read returns false when one line of a whitespace-separated elevation point
 * list holds a value that is not a number, even though the lines before and after it are valid.
 */
package ixdefen.file.dem;

import static org.junit.Assert.assertFalse;

import java.io.BufferedReader;
import java.io.StringReader;

import org.junit.Test;

/**
 * 標高点列の読み込み: 途中の行に数値でない値があれば、読み込みは失敗を返す。
 */
public class DEMReaderTest {

	@Test
	public void unparsableNumberPartwayFailsTheRead() {
		BufferedReader br = new BufferedReader(new StringReader("0.0 0.0 10.0\n1.0 0.0 abc\n2.0 0.0 12.0\n"));
		assertFalse(new DEMReader().read(br, new DEMData()));
	}
}
