/*
 * Holds one place-name point with its coordinates, category code and name, and maps category codes
 * to display names through two parallel tables.
 */
package ixdefen.file.slm;

/**
 * 数値地図25000(空間データ基盤)の地名
 */
public class SLMPlaceName {

	/** カテゴリコードと名称 */
	private static final int[] KIND = {91, 92, 93};
	/**
	 * Must keep the same length and order as KIND, since getKindString returns the name at the
	 * matching index.
	 */
	private static final String[] KIND_STRING = {"居住地名", "自然地名", "その他の地名"};

	private double coordX;
	private double coordY;
	/** カテゴリコード */
	private int kind;
	/** 名称 */
	private String name;

	public SLMPlaceName(double coordX, double coordY, int kind, String name) {
		this.coordX = coordX;
		this.coordY = coordY;
		this.kind = kind;
		this.name = name;
	}

	public double getCoordX() {
		return coordX;
	}

	public double getCoordY() {
		return coordY;
	}

	public int getKind() {
		return kind;
	}

	public String getName() {
		return name;
	}

	/**
	 * 地名のカテゴリコードか
	 */
	public static boolean isKind(int kind) {
		return getKindString(kind) != null;
	}

	/**
	 * カテゴリコードの名称。地名のコードでなければnull
	 */
	public static String getKindString(int kind) {
		// This is a linear search, so a code absent from KIND, such as 81, yields null, which
		// isKind turns into false.
		for (int i = 0; i < KIND.length; i++) {
			if (KIND[i] == kind) {
				return KIND_STRING[i];
			}
		}
		return null;
	}
}
