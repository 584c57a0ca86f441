/*
 * Dialog for a per-course accuracy management table that inherits every field and behaviour of
 * TXTQualityControlTable00Dialog unchanged, differing from it only through the action class name
 * handed to the shared constructor.
 */
package ixdefen.main.txt;

import java.io.File;

import ixdefen.main.AppMediator;

/**
 * デジタル航空カメラ撮影コース別精度管理表(dev) の ダイアログ
 * <p>
 * 項目は TXTQualityControlTable00Dialog と同じ (設定は actionクラス名ごとに保存される)。
 */
class TXTQualityControlTable01Dialog extends TXTQualityControlTable00Dialog {
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param appMediator AppMediator
	 */
	TXTQualityControlTable01Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		super(menuName, classNameAction, file, appMediator);
	}
}
