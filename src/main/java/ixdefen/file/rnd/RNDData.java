package ixdefen.file.rnd;

/**
 * 陸域地形ファイルの内容を保持するクラス
 */
public class RNDData {

	/**
	 * ヘッダ行数
	 */
	public static final int RND_HEDER_ROW_5 = 5;

	/**
	 * ヘッダ行
	 */
	private String[] stringHeader;

	/**
	 * 陸域地形ファイルの点と行の配列
	 */
	private RNDPoint[] rndPoint;

	/**
	 * コンストラクタ
	 * @param stringHeader ヘッダ行
	 * @param rndPoint 陸域地形ファイル行の配列
	 */
	RNDData(String[] stringHeader, RNDPoint[] rndPoint ) {
		// Both arrays are kept by reference, not copied; getRndPoint returns that same array, so
		// callers share it.
		this.stringHeader = stringHeader;
		this.rndPoint = rndPoint;
	}

	public RNDPoint[] getRndPoint() {
		return this.rndPoint;
	}

}
