package ixdefen.util;

/**
 * 状態を知らせるメッセージを受け取るインターフェース
 */
public interface Statusable {
	/**
	 * メッセージを受け取る
	 * @param message メッセージ
	 */
	public void message(String message);
}
