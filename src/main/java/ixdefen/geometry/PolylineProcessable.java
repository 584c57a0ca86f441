package ixdefen.geometry;

/**
 * 折れ線を1本ずつ受け取る処理のインターフェース
 */
public interface PolylineProcessable {
	/**
	 * 折れ線を登録する
	 * @param polyline3d 登録する折れ線
	 * @param obj 折れ線の元データ等(null可)
	 */
	public void addPolyline(Polyline3d polyline3d, Object obj);
}
