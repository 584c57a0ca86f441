/*
 * Builds a coarse TIN from a detailed one. Every vertex of the input triangles is fed into a
 * RectGridXY laid over their expanded bounding box. The points that grid yields are then fed into
 * a second, fresh grid of the same extent and pitch, and that grid produces the output triangles.
 */
package ixdefen.geometry;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

import org.jogamp.vecmath.Point3d;

public class TriPointRouth {

	//ラフなTINを作成する
	public static TriPoint[] getRoughTriPoint(TriPoint[] inTPs, double roughMesapitchE, double roughMesapitchN){
		
		if(inTPs == null || inTPs.length == 0){
			ErrorLog.println("TriPointRouth::getRoughTriPoint triPoint0 is null");
			return null;
		}

		Chk.wrt("TriPointRouth::getRoughTriPoint pitchX = " + roughMesapitchE);
		Chk.wrt("TriPointRouth::getRoughTriPoint pitchY = " + roughMesapitchN);
        Chk.wrt("TriPointRouth::getRoughTriPoint triPoint0.length = " + Fmt.insertComma(inTPs.length));
        
		Rect2d rect2d = new Rect2d();
		rect2d.expand(inTPs);
		// The box is widened by expandRound with the two pitches before any grid is built, and the
		// second grid reuses the same rect2d, so both grids line up cell for cell.
		rect2d.expandRound(roughMesapitchE, roughMesapitchN);
		Chk.wrt("TriPointRouth::getRoughTriPoint rect2d X " + rect2d.minX + " " + rect2d.maxX + " W=" + (rect2d.maxX - rect2d.minX));
		Chk.wrt("TriPointRouth::getRoughTriPoint rect2d Y " + rect2d.minY + " " + rect2d.maxY + " H=" + (rect2d.maxY - rect2d.minY));
		RectGridXY rectGrid = new RectGridXY(rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY, roughMesapitchE, roughMesapitchN, false);
		
		//すべてを調べて標高が低いところのポイントを矩形グリッドに登録する
		Point3d point3d[] = new Point3d[3];
		for(int ii=0; ii < inTPs.length; ii++){
			//点の標高を設定するためにポインタを取得
			point3d[0] = inTPs[ii].apex0;
			point3d[1] = inTPs[ii].apex1;
			point3d[2] = inTPs[ii].apex2;
			//3 頂点の標高を設定する
			for(int jj=0; jj < point3d.length; jj++){
				rectGrid.setAltitudeLower0(point3d[jj]);
			}
		}
		
		Point3s[] point3s = rectGrid.getPoint3s();
		
		// A null point list ends the method with an error log and null; a null from createTriPoint
		// is only logged and then returned.
		if(point3s == null){
			ErrorLog.println("TriPointRouth::getRoughTriPoint point3s is null");
			return null;
		}
		Chk.wrt("TriPointRouth::getRoughTriPoint point3s.length = " + Fmt.insertComma(point3s.length));
		
		//次にTINを生成する
		rectGrid = new RectGridXY(rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY, roughMesapitchE, roughMesapitchN, false);

		int count = 0;
		
		for(int ii=0; ii < point3s.length; ii++){
			rectGrid.setAltitudeLower0(point3s[ii]);
		}
		Chk.wrt("TriPointRouth::getRoughTriPoint count=" + count);
		
		TriPoint[] returnTriPoint = rectGrid.createTriPoint();
		
		if(returnTriPoint == null){
	        Chk.wrt("TriPointRouth::getRoughTriPoint triPoint1 is null");
		}else{
	        Chk.wrt("TriPointRouth::getRoughTriPoint triPoint1.length = " + returnTriPoint.length);
		}
		return returnTriPoint;
	}
}
