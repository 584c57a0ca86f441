package ixdefen.util;

import java.awt.event.KeyEvent;

/**
 * キーイベントを受け取るインターフェース
 */
public interface KeyEventable {
	/**
	 * キーイベントを処理する
	 * @param e KeyEvent
	 */
	public void processKeyEvent(KeyEvent e);
}
