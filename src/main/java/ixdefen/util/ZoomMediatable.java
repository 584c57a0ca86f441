package ixdefen.util;

/**
 * ズーム倍率の変更を仲介するインターフェース
 */
public interface ZoomMediatable {
	/**
	 * ズーム倍率を設定する
	 * @param scale 倍率
	 * @param source 変更元
	 * @param viewMode 表示モード
	 */
	public void setZoomScale(double scale, int source, int viewMode);
}
