/*
 * Reuses DXFToSiltingVolumeDialog unchanged, passing the menu name and mediator straight to its
 * constructor, so every field and behaviour comes from that class.
 */
package ixdefen.main.dxf;

import ixdefen.main.AppMediator;

/**
 * 縦横断図から確認用に3DのDXF作成 の ダイアログ
 * <p>
 * 入力と設定は DXFから砂防堰堤の堆積量推定 と同じ。
 */
class DXFSectionProfileTo3D0Dialog extends DXFToSiltingVolumeDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	DXFSectionProfileTo3D0Dialog(String menuName, AppMediator appMediator) {
		super(menuName, appMediator);
	}
}
