/*
 * Three clean-up passes over a TriPoint array, each returning the input array itself when nothing
 * is removed and a new, shorter array otherwise. The same-triangle pass and the overlap pass both
 * build a TriPointChecker over a Rect2d grown to cover every input triangle. They register
 * triangles one at a time, so each test only sees triangles kept earlier in the loop. The
 * zero-area pass just filters by 2D area.
 */
package ixdefen.geometry;

import java.util.ArrayList;

import ixdefen.check.TriPointChecker;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

import org.jogamp.vecmath.Point3d;

public class TriPointCorrect {
	
    /**
     * Triangles whose 2D area is below this bound are dropped by processDeleteZeroArea2D; an area
     * of 5e-7 is removed, while an area of exactly 1e-6 is kept.
     */
    private static final double SMOLL_AREA_2D = 0.000001d;  //面積がこの値未満は削除する

	//同じ三角形を判定
	public static TriPoint[] processDeleteSameTriangle(TriPoint[] triPoint0, CheckInfo checkInfo0, CheckInfo checkInfo1){

		Rect2d rect2d = new Rect2d();
		rect2d.expand(triPoint0);
		
		//TriPointChecker を使用して判定する
		TriPointChecker triPointChecker = new TriPointChecker(rect2d, triPoint0.length);

		int countSame = 0;

		//全部を TriPointChecker に同じかどうかを判定させる
		for(int ii=0; ii < triPoint0.length; ii++){
			//同じ三角形が存在しない場合は TriPointChecker に登録する
			if(triPointChecker.hasSameTriangle(triPoint0[ii])){
				countSame++;
			}else{
				triPointChecker.addTriPoint(triPoint0[ii]);
			}
		}
		
		if(countSame == 0){
            Chk.wrt("TriPointCorrect::processDeleteSameTriangle countSame is zero");

		}else{
            Chk.wrt("TriPointCorrect::processDeleteSameTriangle countSame = " + countSame);
		}
	    
		//該当がないときはこのまま返す
		if(countSame == 0){
			return triPoint0;
		}

		// The result comes from the checker, which holds only the triangles registered in the loop
		// above.
		TriPoint[] retTriPoint = triPointChecker.getTriPointAll();
        Chk.wrt("TriPointCorrect::processDeleteSameTriangle triPoint0.length = " + Fmt.insertComma(triPoint0.length));
        Chk.wrt("TriPointCorrect::processDeleteSameTriangle triPoint1.length = " + Fmt.insertComma(retTriPoint.length));
		
	    return retTriPoint;
	}
	
	//２次元面積がゼロに近い三角形を判定
	public static TriPoint[] processDeleteZeroArea2D(TriPoint[] triPoint0, CheckInfo checkInfo0, CheckInfo checkInfo1){

		ArrayList<TriPoint> arrayList = new ArrayList<TriPoint>(triPoint0.length);

		//全部をチェックする
		int countSmall = 0;
		for(int ii=0; ii < triPoint0.length; ii++){

			if(triPoint0[ii].getArea2D() >= SMOLL_AREA_2D){
				//面積がゼロじゃないものは残す
				arrayList.add(triPoint0[ii]);

			}else{
				countSmall++;
			}
		}
		
		//該当なしのときはそのまま返す
		if(countSmall == 0){
			return triPoint0;
		}
		
		TriPoint[] retTriPoint = TriPointUtil.systemArraycopy(arrayList);
        Chk.wrt("TriPointCorrect::processDeleteZeroArea2D triPoint0.length = " + Fmt.insertComma(triPoint0.length));
        Chk.wrt("TriPointCorrect::processDeleteZeroArea2D triPoint1.length = " + Fmt.insertComma(retTriPoint.length));

	    return retTriPoint;
	}
	
	//オーバーラップを除去する
	public static TriPoint[] processDeleteOverlap(TriPoint[] triPoint0, CheckInfo checkInfo0, CheckInfo checkInfo1){

		// Unlike the other two passes, null or empty input is logged as an error and gives null.
		if(triPoint0 == null || triPoint0.length == 0){
			ErrorLog.println("TriPointCorrect::processDeleteOverlap triPoint0 is null");
			return null;
		}
		
		if(triPoint0.length == 1){
			return triPoint0;
		}
		
		//３次元面積は大きい順に並び替え
		TriPoint[] sortedTriPoint = TriPointSort.sortFromLargeArea3D(triPoint0);
		
		//TriPointChecker を使用して判定する
		Rect2d rect2d = new Rect2d();
		rect2d.expand(sortedTriPoint);
		
		TriPointChecker triPointChecker = new TriPointChecker(rect2d, sortedTriPoint.length);
		
		ArrayList<TriPoint> arrayList = new ArrayList<TriPoint>(sortedTriPoint.length);
		
		//全部をチェックする
		Point3d point3d = new Point3d();
		for(int ii=0; ii < sortedTriPoint.length; ii++){
			sortedTriPoint[ii].getCenter(point3d);

			//オーバーラップがない場合は登録する(標高が取得できないとき)
			if(triPointChecker.getElevation(point3d.x, point3d.y) <= -999.0){
				triPointChecker.addTriPoint(sortedTriPoint[ii]);
				arrayList.add(sortedTriPoint[ii]);
			}
		}

		//該当なしのときはそのまま返す
		if(arrayList.size() == triPoint0.length){
			return triPoint0;
		}
		
		TriPoint[] retTriPoint = TriPointUtil.systemArraycopy(arrayList);
        Chk.wrt("TriPointCorrect::processDeleteOverlap triPoint0.length = " + Fmt.insertComma(triPoint0.length));
        Chk.wrt("TriPointCorrect::processDeleteOverlap triPoint2.length = " + Fmt.insertComma(retTriPoint.length));
	    return retTriPoint;
	}
}
