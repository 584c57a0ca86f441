// javax.comm の代替（スタンドイン）：ポートが他で使用中であることを示す例外。
package javax.comm;

/**
 * ポートが使用中。
 */
public class PortInUseException extends Exception {
	private static final long serialVersionUID = 1L;

	/** 使用中のアプリケーション名 */
	public String currentOwner;

	/**
	 * @param owner 使用中のアプリケーション名
	 */
	public PortInUseException(String owner) {
		super("port in use by " + owner);
		currentOwner = owner;
	}
}
