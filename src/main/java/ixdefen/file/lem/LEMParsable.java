package ixdefen.file.lem;

/**
 * LEMParserがLEMファイルの点ごとに呼び出す処理のInterface
 */
public interface LEMParsable {
	/**
	 * LEMファイルの点を1つ受け取る
	 * @param x 点(セル中心)のX座標
	 * @param y 点(セル中心)のY座標
	 * @param code 標高の文字列(0.1m単位)、または-9999、-8888などのコード
	 */
	public void processPoint(double x, double y, String code);
}
