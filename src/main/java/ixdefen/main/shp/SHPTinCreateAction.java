/*
 * Menu action that builds a TIN from the open shapefile's data by handing its menu name and a
 * fixed option key type to TINCreateAction, which does all of the work.
 */
package ixdefen.main.shp;

import ixdefen.main.AppMediator;
import ixdefen.main.TINCreateAction;

/**
 * TIN作成 シェープ (開いているシェープファイルの3次元の点・線からTINを作成)
 * <p>
 * TIN作成の、シェープファイルを対象にする処理 (SHPCreateTinDialog で対象を選ぶ) を使います。
 */
public class SHPTinCreateAction extends TINCreateAction {
	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	public static final String MENU_NAME = "TIN作成 シェープ";

	/** TIN作成でシェープファイルを対象にするオプションキータイプ */
	private static final int OPT_KEY_TYPE_SHP = 59;

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public SHPTinCreateAction(AppMediator appMediator) {
		super(OPT_KEY_TYPE_SHP, MENU_NAME, appMediator);
	}
}
