/*
 * Builds the LEM submenus through static factories. Each call returns a new JMenu filled with
 * newly constructed action objects that all share the given AppMediator. The caller decides where
 * each menu goes.
 */
package ixdefen.main.lem;

import javax.swing.JMenu;

import ixdefen.main.AppMediator;

/**
 * LEMツール(キー種別33)のメニューを作る
 * <p>
 * LandMenuBar・LandMenuBarSE_0 の他のメニュー(ファイルなど)やバッチ処理にある LEM の処理は加えない。
 */
public class LEMApplicationUtil {

	/**
	 * The private constructor keeps this a static-only helper, so no instance is ever created.
	 */
	private LEMApplicationUtil() {
	}

	/**
	 * 他のデータから LEM を作る
	 * @param appMediator AppMediator
	 * @return メニュー
	 */
	public static JMenu createMenuToLem(AppMediator appMediator) {
		// Items appear in the order they are added. The separator puts the first action on its own
		// above the three LEMTinTxt2Lem actions.
		JMenu menu = new JMenu("LEM作成");
		menu.add(new LEMConvertFromCsvNearAction(true, appMediator));
		menu.addSeparator();
		menu.add(new LEMTinTxt2LemAction(appMediator));
		menu.add(new LEMTinTxt2Lem1Action(appMediator));
		menu.add(new LEMTinTxt2Lem2Action(appMediator));
		return menu;
	}

	/**
	 * LEM から LEM を作る(標高差、一部取り出し、間引き、地図情報レベル、標高の補正と更新)
	 * @param enabled 開発版の場合 true(このメニューの項目は変わらない)
	 * @param appMediator AppMediator
	 * @return メニュー
	 */
	public static JMenu createMenuLemLem(boolean enabled, AppMediator appMediator) {
		// Two separators split the six actions into three pairs: the first two, the middle two and
		// the last two. The enabled argument is not passed to any item.
		JMenu menu = new JMenu("LEM処理");
		menu.add(new LEMDiffFromLem2Action(appMediator));
		menu.add(new LEMGetPartInPolygonAction(appMediator));
		menu.addSeparator();
		menu.add(new LEMRoughToLemAction(appMediator));
		menu.add(new LEMToDifferentMapLevelAction(false, appMediator));
		menu.addSeparator();
		menu.add(new LEMUpDownAltitudeAction(appMediator));
		menu.add(new LEMUpdateByTinAction(appMediator));
		return menu;
	}

	/**
	 * LEM を他のデータに変換する
	 * @param appMediator AppMediator
	 * @return メニュー
	 */
	public static JMenu createMenuFromLem(AppMediator appMediator) {
		// This menu holds a single item. A new conversion action only needs another menu.add call
		// before the return.
		JMenu menu = new JMenu("LEMから変換");
		menu.add(new LEMConvertToShpAction(appMediator));
		return menu;
	}

	/**
	 * 他のデータと LEM を比べる
	 * @param appMediator AppMediator
	 * @return メニュー
	 */
	public static JMenu createMenuFromMisc(AppMediator appMediator) {
		JMenu menu = new JMenu("その他のデータ");
		menu.add(new LEMDiffFromCsvAction(appMediator));
		return menu;
	}
}
