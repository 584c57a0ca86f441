package ixdefen.util;

/**
 * ジョイスティックの操作を受け取るインターフェース
 */
public interface Joystickable {
	/**
	 * スティックの操作を処理する
	 * @param stickDirection スティックの方向
	 */
	public void processStick(int stickDirection);

	/**
	 * ボタンの操作を処理する
	 * @param button ボタン番号
	 */
	public void processButton(int button);
}
