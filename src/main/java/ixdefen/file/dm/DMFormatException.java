/*
 * Checked exception that carries only a message and is thrown when a DM file's layout stops the
 * read.
 */
package ixdefen.file.dm;

/**
 * DMファイルの書式の誤り（1行が84バイトで区切られていないなど）で読み込みを続けられないときの例外
 */
public class DMFormatException extends Exception {

	private static final long serialVersionUID = 1L;

	public DMFormatException(String message) {
		super(message);
	}
}
