/*
 * Menu action that passes the inside-polygon menu name and the flag true to
 * CommonPolygonOverlapAction, which holds all of the behaviour.
 */
package ixdefen.main.common;

import ixdefen.main.AppMediator;

/**
 * ポリゴンの内側<br>
 * 開いているポリゴンのシェープデータごとに、他のポリゴンの内側にすっぽり入るポリゴンをリストアップします。
 */
public class CommonInsideAction extends CommonPolygonOverlapAction {
	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME = "ポリゴンの内側";

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public CommonInsideAction(AppMediator appMediator) {
		super(MENU_NAME, true, appMediator);
	}
}
