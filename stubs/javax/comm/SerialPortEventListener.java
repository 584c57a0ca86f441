// javax.comm の代替（スタンドイン）：シリアルポートのイベントを受け取るリスナ。
package javax.comm;

import java.util.EventListener;

/**
 * シリアルポートのイベントを受け取る。
 */
public interface SerialPortEventListener extends EventListener {
	/**
	 * イベントを受け取る。
	 * @param event イベント
	 */
	void serialEvent(SerialPortEvent event);
}
