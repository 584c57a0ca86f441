/*
 * Checked exception for a task the user stopped, so callers must catch or declare it.
 */
package ixdefen.util;

/**
 * 処理がユーザーにより中止されたことを示す例外
 */
public class CanceledException extends Exception {

	private static final long serialVersionUID = 1L;

	public CanceledException() {
		super();
	}

	/**
	 * @param message 中止の内容
	 */
	public CanceledException(String message) {
		super(message);
	}
}
