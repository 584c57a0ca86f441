// javax.comm の代替（スタンドイン）：指定名のポートが定義されていないことを示す例外。
package javax.comm;

/**
 * ポートが存在しない。
 */
public class NoSuchPortException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * @param message 内容
	 */
	public NoSuchPortException(String message) {
		super(message);
	}
}
