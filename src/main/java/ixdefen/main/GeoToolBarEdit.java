/*
 * Editing toolbar that adds the edit buttons to everything GeoToolBarTablet provides, built in
 * that order at construction.
 */
package ixdefen.main;

/**
 * 座標値タブの左に置く編集ツールバー（タブレットでないとき）。
 * タブレット用のツールバーに編集ボタン（接続・要素削除・点削除など）を加えたもので、
 * 座標表の選択に応じてボタンを有効にする。
 */
public class GeoToolBarEdit extends GeoToolBarTablet {
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクタ
	 *
	 * @param appMediator 調停者
	 */
	public GeoToolBarEdit(AppMediator appMediator) {
		super(appMediator);
		// This runs after the superclass constructor, so the edit buttons are placed after the
		// tablet toolbar's own buttons.
		addEditButtons();
	}
}
