/*
 * Gives the new-stand COLOR change menu its own dialog type. Its constructor only passes the menu
 * name, mediator and parent frame on to ForestAkitaRecoverCodesetDialog and adds nothing of its
 * own.
 */
package ixdefen.main.forest;

import javax.swing.JFrame;

import ixdefen.main.AppMediator;

/**
 * 新小班のCOLOR変更 の ダイアログ (項目は ForestAkitaRecoverCodesetDialog と同じ)
 */
class ForestAkitaRecoverColorNameDialog extends ForestAkitaRecoverCodesetDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 * @param frame 親のframe (ファイル選択の親)
	 */
	ForestAkitaRecoverColorNameDialog(String menuName, AppMediator appMediator, JFrame frame) {
		super(menuName, appMediator, frame);
	}
}
