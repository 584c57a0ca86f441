package ixdefen.file.shp;

/**
 * 属性のコード値を名称に変換する表
 */
public interface SHPCode2Name {

	/**
	 * 地物型コードと属性名のコード値の名称　無ければnull
	 */
	public String getNameFromCode(int featureTypeCode, String attributeName, int code);
}
