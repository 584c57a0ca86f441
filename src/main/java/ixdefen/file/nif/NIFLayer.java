/*
 * Fixed triple of layer code, key code and line type used as a target when converting to NIF2; the
 * key code is an int here, while elements store it as a long.
 */
package ixdefen.file.nif;

/**
 * NIF2に変換するときの出力先(レイヤコード、キーコード、ラインタイプ)の組
 */
public class NIFLayer {

	/** レイヤコード */
	private int layerCode;
	/** キーコード */
	private int keyCode;
	/** ラインタイプ */
	private int lineType;

	public NIFLayer(int layerCode, int keyCode, int lineType) {
		this.layerCode = layerCode;
		this.keyCode = keyCode;
		this.lineType = lineType;
	}

	public int getLayerCode() {
		return layerCode;
	}

	public int getKeyCode() {
		return keyCode;
	}

	public int getLineType() {
		return lineType;
	}
}
