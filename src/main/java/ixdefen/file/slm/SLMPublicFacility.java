/*
 * Holds one public-facility point with its coordinates, a category code, a name, an object type
 * and an elevation. The elevation stays at -999.0, meaning no elevation, until setElevation is
 * called. Display names come from the object type or, failing that, from parallel code and name
 * tables.
 */
package ixdefen.file.slm;

/**
 * 数値地図25000(空間データ基盤)の公共施設
 */
public class SLMPublicFacility {

	/** カテゴリコードと名称 */
	private static final int[] KIND = {81, 82, 83, 84, 85, 86, 87, 88};
	/**
	 * Paired by index with KIND, so both arrays must keep the same length and order.
	 */
	private static final String[] KIND_STRING = {"市役所・区役所", "町村役場", "官公署", "学校", "病院", "郵便局", "図書館・博物館", "その他の公共施設"};

	private double coordX;
	private double coordY;
	/** 標高(-999.0以下は標高なし) */
	private double coordZ = -999.0;
	/** カテゴリコード */
	private int kind;
	/** 名称 */
	private String name;
	/** 種別 */
	private String objectType;

	public SLMPublicFacility(double coordX, double coordY, int kind, String name, String objectType) {
		this.coordX = coordX;
		this.coordY = coordY;
		this.kind = kind;
		this.name = name;
		this.objectType = objectType;
	}

	public double getCoordX() {
		return coordX;
	}

	public double getCoordY() {
		return coordY;
	}

	public double getCoordZ() {
		return coordZ;
	}

	public void setElevation(double z) {
		this.coordZ = z;
	}

	public int getKind() {
		return kind;
	}

	public String getName() {
		return name;
	}

	public String getObjectType() {
		return objectType;
	}

	/**
	 * 種別の名称。種別がなければカテゴリコードの名称
	 */
	public String getKindString() {
		// A null or empty object type falls back to the code table, and an unknown code falls back
		// to its digits, so kind 99 gives "99" and the result is never null.
		if (objectType != null && objectType.length() > 0) {
			return objectType;
		}
		String s = getKindString(kind);
		return (s != null) ? s : Integer.toString(kind);
	}

	/**
	 * 公共施設のカテゴリコードか
	 */
	public static boolean isKind(int kind) {
		return getKindString(kind) != null;
	}

	/**
	 * カテゴリコードの名称。公共施設のコードでなければnull
	 */
	public static String getKindString(int kind) {
		for (int i = 0; i < KIND.length; i++) {
			if (KIND[i] == kind) {
				return KIND_STRING[i];
			}
		}
		return null;
	}
}
