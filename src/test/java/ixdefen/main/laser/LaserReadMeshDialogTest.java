/*
 * Checks that the dialog's checkValid rejects a mesh size of 0.05 and accepts exactly 0.1, so the
 * 0.1 boundary is inclusive. The same JTextField is kept, so setText changes what the dialog reads
 * on the second call.
 */
package ixdefen.main.laser;

import static org.junit.Assert.assertEquals;

import javax.swing.JTextField;

import org.junit.Test;

import ixdefen.main.ActionTestUtil;

/**
 * 開く SIMA共通フォーマット(メッシュによるサンプリング): メッシュの大きさは欄の表示どおり0.1以上だけを受け付けること。
 */
public class LaserReadMeshDialogTest {

	@Test
	public void meshSizeBelowTenthIsRefused() throws Exception {
		JTextField meshSize = new JTextField("0.05");
		LaserReadMeshDialog dialog = ActionTestUtil.dialog(LaserReadMeshDialog.class,
				"menuName", "開く SIMA共通フォーマット(メッシュによるサンプリング)",
				"jTextFieldFullName", new JTextField("a.sim"),
				"jTextFieldMeshSize", meshSize,
				"jTextFieldDifference", new JTextField("10.0"));

		// The private checkValid is called through reflection and its boolean result is compared
		// as an object.
		assertEquals(Boolean.FALSE, ActionTestUtil.call(dialog, "checkValid"));
		meshSize.setText("0.1");
		assertEquals(Boolean.TRUE, ActionTestUtil.call(dialog, "checkValid"));
	}
}
