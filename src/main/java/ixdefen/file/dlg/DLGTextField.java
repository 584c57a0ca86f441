/*
 * Adds no behaviour of its own: the package-private constructor passes frame and strings to
 * DLGComponent, which draws and hit-tests.
 */
package ixdefen.file.dlg;

/**
 * テキストフィールドです。クリックされると文字列を入力します。
 */
public class DLGTextField extends DLGComponent {

	/**
	 * テキストフィールドを作成します。
	 * @param coordX	ビットマップ内のX座標。
	 * @param coordY	ビットマップ内のY座標。
	 * @param sizeX		ビットマップ内のXサイズ。
	 * @param sizeY		ビットマップ内のYサイズ。
	 * @param title		タイトル文字列。
	 * @param text		初期文字列。
	 */
	DLGTextField(int coordX, int coordY, int sizeX, int sizeY, String title, String text) {
		super(coordX, coordY, sizeX, sizeY, title, text);
	}
}
