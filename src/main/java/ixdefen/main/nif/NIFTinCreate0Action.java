/*
 * Menu action that reuses TINCreateAction for the currently open NIF2 data, passing only its menu
 * name and the option key type constant to the superclass constructor.
 */
package ixdefen.main.nif;

import ixdefen.main.AppMediator;
import ixdefen.main.TINCreateAction;

/**
 * TIN作成 NIF2 (開いているNIF2の3次元の点・線からTINを作成)
 * <p>
 * TIN作成の、NIF2を対象にする処理 (要素コードを選ぶダイアログ) を使います。
 */
public class NIFTinCreate0Action extends TINCreateAction {
	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	public static final String MENU_NAME = "TIN作成 NIF2";

	/** TIN作成でNIF2を対象にするオプションキータイプ */
	private static final int OPT_KEY_TYPE_NIF = 40;

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public NIFTinCreate0Action(AppMediator appMediator) {
		super(OPT_KEY_TYPE_NIF, MENU_NAME, appMediator);
	}
}
