// javax.comm の代替（スタンドイン）：割り当てたファイルまたはptyを受信データとし、届いたデータを serialEvent(DATA_AVAILABLE) で知らせるシリアルポート。
package javax.comm;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.TooManyListenersException;

/**
 * シリアルポート。<BR>
 * 受信はポートに割り当てたファイル（またはpty）を読む。<BR>
 * 読めるデータがある間、監視スレッドが DATA_AVAILABLE を通知する。<BR>
 * ファイルの末尾に達した後に追記された行も通知する。<BR>
 */
public class SerialPort {
	/** データビット 8 */
	public static final int DATABITS_8 = 8;
	/** ストップビット 1 */
	public static final int STOPBITS_1 = 1;
	/** パリティなし */
	public static final int PARITY_NONE = 0;

	/** データが無いときの監視間隔（ミリ秒） */
	private static final int POLL_MILLIS = 50;

	/** 識別子 */
	private final CommPortIdentifier identifier;
	/** 受信データのファイル */
	private final String path;
	/** 受信ストリーム */
	private InputStream inputStream;
	/** リスナ */
	private SerialPortEventListener listener;
	/** DATA_AVAILABLEを通知するか */
	private volatile boolean notifyDataAvailable;
	/** 閉じたか */
	private volatile boolean closed;
	/** 監視スレッド */
	private Thread watcher;

	/** 通信速度 */
	private int baudRate = 9600;
	/** データビット */
	private int dataBits = DATABITS_8;
	/** ストップビット */
	private int stopBits = STOPBITS_1;
	/** パリティ */
	private int parity = PARITY_NONE;

	SerialPort(CommPortIdentifier identifier, String path) {
		this.identifier = identifier;
		this.path = path;
	}

	/**
	 * 受信ストリームを返す。初回に割り当てたファイルを開く。
	 * @return 受信ストリーム
	 * @throws IOException 閉じた後、またはファイルを開けない
	 */
	public synchronized InputStream getInputStream() throws IOException {
		if (closed) {
			throw new IOException("port " + identifier.getName() + " closed");
		}
		if (inputStream == null) {
			if (path == null) {
				throw new IOException("no file for port " + identifier.getName());
			}
			inputStream = new FileInputStream(path);
		}
		return inputStream;
	}

	/**
	 * リスナを登録し、監視スレッドを開始する。
	 * @param l リスナ
	 * @throws TooManyListenersException 登録済み
	 */
	public synchronized void addEventListener(SerialPortEventListener l) throws TooManyListenersException {
		if (listener != null) {
			throw new TooManyListenersException();
		}
		listener = l;
		watcher = new Thread(new Runnable() {
			@Override
			public void run() {
				watch();
			}
		}, "javax.comm " + identifier.getName());
		watcher.setDaemon(true);
		watcher.start();
	}

	/**
	 * 受信データありの通知を行うか設定する。
	 * @param enable 通知するときはtrue
	 */
	public void notifyOnDataAvailable(boolean enable) {
		notifyDataAvailable = enable;
	}

	/**
	 * 通信パラメタを設定する。
	 * @param baudRate 通信速度(bps)
	 * @param dataBits データビット(5～8)
	 * @param stopBits ストップビット(1, 2, 3=1.5)
	 * @param parity パリティ(0～4)
	 * @throws UnsupportedCommOperationException 範囲外の値
	 */
	public synchronized void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity)
			throws UnsupportedCommOperationException {
		if (baudRate <= 0 || dataBits < 5 || dataBits > 8 || stopBits < 1 || stopBits > 3
				|| parity < 0 || parity > 4) {
			throw new UnsupportedCommOperationException("baud=" + baudRate + " data=" + dataBits
					+ " stop=" + stopBits + " parity=" + parity);
		}
		// The values are only range-checked and kept for toString, and the file is read no
		// differently because of them. The real javax.comm applies them to the port hardware.
		this.baudRate = baudRate;
		this.dataBits = dataBits;
		this.stopBits = stopBits;
		this.parity = parity;
	}

	/**
	 * ポートを閉じて解放する。
	 */
	public void close() {
		synchronized (this) {
			if (closed) {
				return;
			}
			closed = true;
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				// 閉じるときのエラーは無視する
			}
		}
		if (watcher != null && watcher != Thread.currentThread()) {
			watcher.interrupt();
		}
		identifier.release();
	}

	/** 読めるデータがある間、リスナにDATA_AVAILABLEを通知する。 */
	private void watch() {
		while (!closed) {
			boolean notified = false;
			InputStream in;
			synchronized (this) {
				in = inputStream;
			}
			if (notifyDataAvailable && in != null) {
				try {
					// Data is found by polling available() every 50 milliseconds on a daemon
					// thread, rather than by driver-signalled events as in the real javax.comm.
					if (in.available() > 0) {
						listener.serialEvent(new SerialPortEvent(this, SerialPortEvent.DATA_AVAILABLE));
						notified = true;
					}
				} catch (IOException e) {
					// 閉じられたストリーム
					if (closed) {
						return;
					}
				}
			}
			if (!notified) {
				try {
					Thread.sleep(POLL_MILLIS);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	@Override
	public String toString() {
		return identifier.getName() + " " + baudRate + "bps " + dataBits + "/" + parity + "/" + stopBits
				+ " " + path;
	}
}
