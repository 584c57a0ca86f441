/*
 * Checks that encodeColorForDecideColor writes only the RGB digits, so a colour with alpha 0 still
 * encodes as its full six-digit hex.
 */
package ixdefen.util;

import static org.junit.Assert.assertEquals;

import java.awt.Color;

import org.junit.Test;

/**
 * 色分けコード(#RRGGBB)への変換。色の選択画面では透明度も選べる。
 */
public class FileColorTest {

	@Test
	public void transparentColorKeepsAllDigits() {
		assertEquals("#123456", FileColor.encodeColorForDecideColor(new Color(0x12, 0x34, 0x56, 0)));
	}
}
