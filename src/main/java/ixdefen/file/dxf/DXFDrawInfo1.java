/*
 * Per-layer stroke width, stored and returned unchanged; DXFDrawInfo0 maps layer names to these.
 */
package ixdefen.file.dxf;

/**
 * DXFの2D描画のレイヤごとの指定
 */
public class DXFDrawInfo1 {

	// 線幅(ピクセル)　0以下なら描画側の線幅のまま
	private float widthBasicStroke;

	public float getWidthBasicStroke() {
		return widthBasicStroke;
	}

	public void setWidthBasicStroke(float widthBasicStroke) {
		this.widthBasicStroke = widthBasicStroke;
	}
}
