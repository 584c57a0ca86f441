/*
 * Holds one optional reference elevation for 2D color coding, with REF_Z_NONE marking its absence,
 * so a refZ of exactly -999 reads as no reference.
 */
package ixdefen.swing;

/**
 * 2D表示の色分けの設定。基準の標高を持つ(基準がなければ REF_Z_NONE)。
 */
public class ColorSetting2D {

	/** 基準の標高がないときの値 */
	public static final double REF_Z_NONE = -999;

	private final double refZ;

	/**
	 * 基準の標高なし
	 */
	public ColorSetting2D() {
		this(REF_Z_NONE);
	}

	/**
	 * @param refZ 基準の標高(注目点の標高)
	 */
	public ColorSetting2D(double refZ) {
		this.refZ = refZ;
	}

	public double getRefZ() {
		return refZ;
	}

	/**
	 * 基準の標高があるか
	 */
	public boolean hasRefZ() {
		return refZ != REF_Z_NONE;
	}

}
