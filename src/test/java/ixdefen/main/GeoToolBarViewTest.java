/*
 * Checks that the zoom slider's initial position maps to the scene's starting scale for two key
 * types.
 */
package ixdefen.main;

import static org.junit.Assert.assertEquals;

import ixdefen.util.AppOpt;

import org.junit.Test;

/**
 * ズームスライダ：キー種別ごとの初期位置の倍率 (3D表示もこの倍率で始める)。
 */
public class GeoToolBarViewTest {

	@Test
	public void initialScaleFollowsZoomSliderStart() {
		// ズームスライダの初期位置は倍率を通知しない：シーンは同じ倍率 (200→0.001、500→1.0) で始まる
		int keyType = AppOpt.getOptKeyType();
		try {
			AppOpt.setOptKeyType(19);
			assertEquals(0.001, GeoToolBarView.toZoomScale(GeoToolBarView.getInitialZoom()), 1e-12);
			AppOpt.setOptKeyType(8);
			assertEquals(1.0, GeoToolBarView.toZoomScale(GeoToolBarView.getInitialZoom()), 1e-12);
		} finally {
			AppOpt.setOptKeyType(keyType);
		}
	}
}
