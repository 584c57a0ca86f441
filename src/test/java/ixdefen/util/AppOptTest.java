/*
 * Sets up option and licence state with no licence file present, then checks that the trial state
 * hides a fixed share of items and scales saved counts to match.
 */
package ixdefen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * ライセンスファイルなしの起動は試用版のままで、約20%の項目を伏せることを確かめる。<BR>
 * プログラムの main と同じく AppOpt.setOptKeyType → AppLic.initialize の順に呼ぶ。<BR>
 */
public class AppOptTest {

	@Test
	public void unlicensedStartStaysTrialEdition() {
		AppOpt.setOptKeyType(11);
		AppLic.initialize(11, 20240101, new SimpleReport());
		// ライセンスメニューからの再照合も同じ
		AppOpt.initialize(new SimpleReport(), null);

		assertFalse(AppOpt.isLicenseOK());
		assertFalse(AppOpt.isOptCheck());

		// Over indices 0 to 99 exactly 20 must be hidden, matching getCount80(100, true) keeping
		// 80.
		int hidden = 0;
		for (int i = 0; i < 100; i++) {
			if (AppOpt.hide(i)) {
				hidden++;
			}
		}
		assertEquals(20, hidden);
		// 保存する要素数も同じ割合
		assertEquals(80, Util.getCount80(100, !AppOpt.isLicenseOK()));
		// ライセンスありなら伏せない
		assertFalse(AppOpt.hide(4, true));
	}
}
