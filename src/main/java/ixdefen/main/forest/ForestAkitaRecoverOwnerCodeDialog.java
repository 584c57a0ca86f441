/*
 * Gives the owner-code setting menu its own dialog type. Its constructor only passes the menu
 * name, mediator and parent frame on to ForestAkitaRecoverCodesetDialog and adds nothing of its
 * own.
 */
package ixdefen.main.forest;

import javax.swing.JFrame;

import ixdefen.main.AppMediator;

/**
 * 所有者コード設定 の ダイアログ (項目は ForestAkitaRecoverCodesetDialog と同じ)
 */
class ForestAkitaRecoverOwnerCodeDialog extends ForestAkitaRecoverCodesetDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 * @param frame 親のframe (ファイル選択の親)
	 */
	ForestAkitaRecoverOwnerCodeDialog(String menuName, AppMediator appMediator, JFrame frame) {
		super(menuName, appMediator, frame);
	}
}
