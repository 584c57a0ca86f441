/*
 * Pick result for a DXF entity; its message is the entity's attribute text.
 */
package ixdefen.file.dxf;

import ixdefen.util.PickInfo;

/**
 * DXFエンティティのピック結果
 */
public class DXFInfo extends PickInfo {

	private static final long serialVersionUID = 1L;

	public DXFInfo(double x, double y, double z, DXFEntity dxfEntity) {
		super(x, y, z, dxfEntity, false);
	}

	/**
	 * エンティティの属性を返す
	 */
	public String getMessage(double x, double y, double z) {
		return ((DXFEntity)source).getAttributeMessage();
	}

	/**
	 * 線の太さ(グループコード370、1/100mm単位)をmmにする
	 */
	public static double getLineWidthMM(int lineWidth) {
		// Example: 25 hundredths gives 0.25 mm.
		return lineWidth / 100.0;
	}
}
