// javax.comm の代替（スタンドイン）：システムプロパティ javax.comm.<ポート名>=<ファイルまたはpty> で定義したポートを扱う。
package javax.comm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * ポートの識別子。<BR>
 * 例：-Djavax.comm.COM3=/tmp/gps.nmea とすると COM3 はそのファイルの行を受信する。<BR>
 */
public class CommPortIdentifier {
	/** シリアルポート */
	public static final int PORT_SERIAL = 1;
	/** パラレルポート */
	public static final int PORT_PARALLEL = 2;

	/** ポートを定義するシステムプロパティの接頭辞 */
	static final String PROPERTY_PREFIX = "javax.comm.";

	/** ポート名ごとの識別子（使用中の状態を保つ） */
	private static final Map<String, CommPortIdentifier> PORTS = new HashMap<String, CommPortIdentifier>();

	/** ポート名 */
	private final String name;
	/** 使用中のアプリケーション名（未使用はnull） */
	private String owner;

	private CommPortIdentifier(String name) {
		this.name = name;
	}

	/**
	 * ポート名の識別子を返す。
	 * @param portName ポート名（例：COM3）
	 * @return 識別子
	 * @throws NoSuchPortException ポートが定義されていない
	 */
	public static synchronized CommPortIdentifier getPortIdentifier(String portName)
			throws NoSuchPortException {
		if (portName == null || getPath(portName) == null) {
			throw new NoSuchPortException("no port " + portName + " (set " + PROPERTY_PREFIX + portName + ")");
		}
		return identifier(portName);
	}

	/**
	 * 定義されている全ポートの識別子を名前順に返す。
	 * @return 識別子の列
	 */
	public static synchronized Enumeration<CommPortIdentifier> getPortIdentifiers() {
		TreeSet<String> names = new TreeSet<String>();
		for (String key : System.getProperties().stringPropertyNames()) {
			if (key.startsWith(PROPERTY_PREFIX) && key.length() > PROPERTY_PREFIX.length()) {
				names.add(key.substring(PROPERTY_PREFIX.length()));
			}
		}
		List<CommPortIdentifier> list = new ArrayList<CommPortIdentifier>();
		for (String portName : names) {
			if (getPath(portName) != null) {
				list.add(identifier(portName));
			}
		}
		return Collections.enumeration(list);
	}

	/** 名前の識別子を登録済みから取り出す。なければ登録する。 */
	private static CommPortIdentifier identifier(String portName) {
		CommPortIdentifier id = PORTS.get(portName);
		if (id == null) {
			id = new CommPortIdentifier(portName);
			PORTS.put(portName, id);
		}
		return id;
	}

	/** ポートに割り当てたファイルのパス。未定義はnull。 */
	static String getPath(String portName) {
		String path = System.getProperty(PROPERTY_PREFIX + portName);
		if (path == null || path.trim().length() == 0) {
			return null;
		}
		return path.trim();
	}

	/**
	 * ポート名を返す。
	 * @return ポート名
	 */
	public String getName() {
		return name;
	}

	/**
	 * ポートの種別を返す。定義できるのはシリアルポートのみ。
	 * @return PORT_SERIAL
	 */
	public int getPortType() {
		// This is always serial here, because ports come only from system properties; the real
		// javax.comm also reports parallel ports.
		return PORT_SERIAL;
	}

	/**
	 * 使用中か返す。
	 * @return 使用中はtrue
	 */
	public synchronized boolean isCurrentlyOwned() {
		return owner != null;
	}

	/**
	 * 使用中のアプリケーション名を返す。
	 * @return アプリケーション名。未使用はnull
	 */
	public synchronized String getCurrentOwner() {
		return owner;
	}

	/**
	 * ポートを開く。使用中の場合は解放をtimeoutミリ秒まで待つ。
	 * @param appName アプリケーション名
	 * @param timeout 待ち時間（ミリ秒）
	 * @return シリアルポート
	 * @throws PortInUseException 待っても使用中のまま
	 */
	public synchronized SerialPort open(String appName, int timeout) throws PortInUseException {
		long end = System.currentTimeMillis() + Math.max(0, timeout);
		while (owner != null) {
			long rest = end - System.currentTimeMillis();
			if (rest <= 0) {
				throw new PortInUseException(owner);
			}
			try {
				wait(rest);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new PortInUseException(owner);
			}
		}
		owner = appName;
		return new SerialPort(this, getPath(name));
	}

	/** ポートを解放する（SerialPort.close()から）。 */
	synchronized void release() {
		owner = null;
		notifyAll();
	}
}
