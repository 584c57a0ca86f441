/*
 * Collects polylines into a NetWork bounded by a rectangle, then turns each path the network
 * yields into a Polyline3d. Callers add all lines with addSurface first and then call
 * getPathPolyline.
 */
package ixdefen.file.jpgis;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

public class JPGISPrintSurfaceSet {
	/* 線の集合クラス
	 */
	private NetWork netWork ;

	/** 線の集合を作る
	 * @param rect 全体を囲む四角形を設定する
	 */
	public JPGISPrintSurfaceSet(Rect2d rect) {
		// The second argument is passed to NetWork as given.
		netWork = new NetWork(rect , 10000 );
	}
	
	/** 連続線を点配列で線の集合に追加する<br>
	 * @param number 連続線を構成する座標数
	 * @param xArray 引数の一つ。連続線を構成する点のx値を含む配列<br>
	 * @param yArray 引数の一つ。連続線を構成する点のy値を含む配列<br>
	 */
	public void addSurface(int number , double [] xArray , double [] yArray ) {
		// Each call adds one link built from the first number points of the arrays. The last
		// argument is always null here.
		netWork.addLink(number , xArray , yArray , null ) ;
	}
	
	/** 線の集合から得た経路ごとに3次元の連続線を作成する<br>
	 * @return 連続線の配列、経路がない場合はnull
	 */
	public Polyline3d [] getPathPolyline() {
		NetPath [] netPath = netWork.getNetPath() ;
		// A missing or empty path list is logged, and the method returns null rather than an empty
		// array.
		if (netPath == null || netPath.length == 0 ) {
			ErrorLog.println("JPGISPrintSurfaceSet::getPathPolyline null netPath") ;
			return null ;
		}
		Polyline3d [] polyline3d = new Polyline3d[netPath.length] ;
		for( int count = 0 ; count < netPath.length ; count++) {
			// The result has one polyline per path, in the order NetWork returned them.
			polyline3d[count] = netPath[count].createPolyline3d() ;
		}
		Chk.wrt("JPGISPrintSurfaceSet::getPathPolyline polyline3d.length="+polyline3d.length);
		return polyline3d ;
	}
}
