/*
 * Checked exception for a condition worth warning about while processing can still continue.
 */
package ixdefen.util;

/**
 * 処理は続けられるが、警告すべき内容があることを示す例外
 */
public class WarningException extends Exception {

	private static final long serialVersionUID = 1L;

	public WarningException() {
		super();
	}

	/**
	 * @param message 警告の内容
	 */
	public WarningException(String message) {
		super(message);
	}
}
