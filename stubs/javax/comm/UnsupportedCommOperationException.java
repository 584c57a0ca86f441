// javax.comm の代替（スタンドイン）：ポートが受け付けない設定を示す例外。
package javax.comm;

/**
 * サポートしない通信設定。
 */
public class UnsupportedCommOperationException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * @param message 内容
	 */
	public UnsupportedCommOperationException(String message) {
		super(message);
	}
}
