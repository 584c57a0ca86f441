/*
 * Plain holder of a block name and a circle radius, both fixed at construction and read back
 * through getters.
 */
package ixdefen.file.dxf;

/**
 * BLOCKSセクションに書き出すブロック定義　原点を中心とする塗りつぶした円
 */
public class DXFBlock {

	// ブロック名
	private String blockName;

	// 円の半径
	private double radius;

	public DXFBlock(String blockName, double radius) {
		this.blockName = blockName;
		this.radius = radius;
	}

	public String getBlockName() {
		return blockName;
	}

	public double getRadius() {
		return radius;
	}
}
