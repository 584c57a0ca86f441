/*
 * Checks that createSheetInfo0 returns null for a name one character shorter than a level 1000
 * sheet name.
 */
package ixdefen.util;

import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * ファイル名から図郭を特定する(DXFからTIN作成、TIN(.txt)から急傾斜地が使う)。
 */
public class SheetInfoTest {

	@Test
	public void nameOneShortGivesNoSheet() {
		// レベル1000の図郭名は "09LD352B"
		assertNull(SheetInfo.createSheetInfo0("09LD352", 1000));
	}
}
