package ixdefen.main;

/**
 * 座標値タブの左に置く編集ツールバー（タブレットでないとき）。
 * 中身はタブレット用の編集ツールバーと同じで、座標表の選択に応じてボタンを有効にする。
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
	}
}
