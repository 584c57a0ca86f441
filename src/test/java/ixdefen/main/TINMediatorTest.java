package ixdefen.main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * TIN の標高オフセットとオフセットコードの対応を確かめる。
 */
public class TINMediatorTest {

	/** 読み込みパネルが選ばせるオフセット（m） */
	private static final double[] PANEL_OFFSET = {0.0, -0.01, -0.02, -0.05, -0.1, -0.2, -0.5, -1.0, -2.0, -5.0};

	@Test
	public void panelOffsetsRoundTripThroughCode() {
		for (int i = 0; i < PANEL_OFFSET.length; i++) {
			int code = TINMediator.getOffsetCode(PANEL_OFFSET[i]);
			assertEquals(i, code);
			assertEquals(PANEL_OFFSET[i], TINMediator.getOffsetValue(code), 0.0);
		}
	}

	@Test
	public void otherOffsetsTakeNearestCode() {
		assertEquals(4, TINMediator.getOffsetCode(-0.12));
		assertEquals(0, TINMediator.getOffsetCode(0.3));
		assertEquals(9, TINMediator.getOffsetCode(-10.0));
	}

	@Test
	public void upperOffsetLiesOneStepHigher() {
		// テクスチャの TIN は元の TIN（既定 -0.1m）の1段上に置く
		int code = TINMediator.getUpperOffset(TINMediator.getOffsetCode(-0.1));
		assertEquals(-0.05, TINMediator.getOffsetValue(code), 0.0);
		assertEquals(0, TINMediator.getUpperOffset(0));
	}
}
