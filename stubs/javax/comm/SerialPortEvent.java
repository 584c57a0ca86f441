// javax.comm の代替（スタンドイン）：シリアルポートのイベント。
package javax.comm;

import java.util.EventObject;

/**
 * シリアルポートのイベント。
 */
public class SerialPortEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	/** 受信データあり */
	public static final int DATA_AVAILABLE = 1;
	/** 送信バッファが空 */
	public static final int OUTPUT_BUFFER_EMPTY = 2;
	/** CTS変化 */
	public static final int CTS = 3;
	/** DSR変化 */
	public static final int DSR = 4;
	/** RI変化 */
	public static final int RI = 5;
	/** CD変化 */
	public static final int CD = 6;
	/** オーバーランエラー */
	public static final int OE = 7;
	/** パリティエラー */
	public static final int PE = 8;
	/** フレーミングエラー */
	public static final int FE = 9;
	/** ブレーク */
	public static final int BI = 10;

	/** イベントの種類 */
	private final int eventType;

	/**
	 * @param port 発生元のポート
	 * @param eventType イベントの種類
	 */
	public SerialPortEvent(SerialPort port, int eventType) {
		// Unlike javax.comm, which also takes the old and new line states, this event keeps only
		// its type.
		super(port);
		this.eventType = eventType;
	}

	/**
	 * イベントの種類を返す。
	 * @return DATA_AVAILABLE など
	 */
	public int getEventType() {
		return eventType;
	}
}
