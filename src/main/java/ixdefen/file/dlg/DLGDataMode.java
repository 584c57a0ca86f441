/*
 * Holds one flag for the whole program in static state; it starts true and endEdit sets it false
 * after logging its old value.
 */
package ixdefen.file.dlg;

import ixdefen.util.Chk;

/**
 * ダイアログのレイアウトデータを編集中かどうかを保持します。
 */
public class DLGDataMode {
	/** 編集中なら true です。 */
	private static boolean editing = true;

	/**
	 * 編集を終えます(OKボタン・キャンセルボタン)。
	 */
	public static void endEdit() {
		Chk.wrt("DLGDataMode::endEdit editing=" + editing);
		editing = false;
	}
}
