package ixdefen.file.dxf;

/**
 * 配置図をDXFへ書き出すときのレイヤ名と文字・円の大きさ
 * レイヤ名がnullの要素は書き出さない
 */
public class DXFPlaceInfo {

	/** 圃場の外形 */
	public String layerFieldPolyline;
	/** 圃場の文字枠 */
	public String layerFieldRect;
	/** 圃場の名称 */
	public String layerFieldText;
	/** 圃場の面積 */
	public String layerFieldArea;
	/** 小区画の外形 */
	public String layerSmallPolyline;
	/** 小区画の名称 */
	public String layerSmallText;
	/** 大区画の外形 */
	public String layerBigPolyline;
	/** 大区画の名称 */
	public String layerBigText;
	/** 測点の円 */
	public String layerSurveyCircle;
	/** 測点の名称 */
	public String layerSurveyText;
	/** 基準点の円 */
	public String layerBaseCircle;
	/** 基準点の名称 */
	public String layerBaseText;

	/** 文字の幅(実寸) */
	public double realWidth;
	/** 文字の高さ(実寸) */
	public double realHeight;
	/** 測点の円の半径(実寸) */
	public double realSurveyRadius;
	/** 基準点の円の半径(実寸) */
	public double realBaseRadius;
}
