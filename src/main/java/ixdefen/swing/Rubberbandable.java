package ixdefen.swing;

/**
 * ラバーバンドの操作が終わったときに知らせを受ける。
 */
public interface Rubberbandable {

	/**
	 * ラバーバンドの操作が終わった
	 * @param rubberband 終わったラバーバンド
	 */
	public void rubberbandEnded(Rubberband rubberband);

}
