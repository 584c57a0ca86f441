/*
 * Menu action that reuses TINCreateAction for SIMA data, supplying only a menu name and an option
 * key type; it adds no behaviour of its own.
 */
package ixdefen.main.sim;

import ixdefen.main.AppMediator;
import ixdefen.main.TINCreateAction;

/**
 * TIN作成 SIMA共通フォーマット (開いているSIMA共通フォーマットの3次元の画地・単独点・路線・縦断・横断からTINを作成)
 * <p>
 * TIN作成の、SIMA共通フォーマットを対象にする処理 (TINCreateSimaDialog で対象を選ぶ) を使います。
 */
public class SIMTinCreateAction extends TINCreateAction {
	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	public static final String MENU_NAME = "TIN作成 SIMA共通フォーマット";

	/** TIN作成でSIMA共通フォーマットを対象にするオプションキータイプ */
	private static final int OPT_KEY_TYPE_SIM = 47;

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public SIMTinCreateAction(AppMediator appMediator) {
		// The type constant goes to the superclass unchanged, ahead of the menu name.
		super(OPT_KEY_TYPE_SIM, MENU_NAME, appMediator);
	}
}
