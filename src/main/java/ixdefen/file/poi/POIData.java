/*
 * Holds the points of one POI file. A reader adds raw latitude/longitude records one at a time;
 * processAfterRead then copies them into an array, fixes the shared BLBase origin if it is not yet
 * available, and projects every point to plane x, y while growing the bounding box. After that the
 * array can be handed to a PointProcessable or searched for the point nearest a position inside an
 * XY window. processAfterRead must run first; until then the query methods see a null array.
 */
package ixdefen.file.poi;

import java.util.ArrayList;

import ixdefen.geometry.PointProcessable;
import ixdefen.geometry.Rect3d;
import ixdefen.util.BLBase;

import org.jogamp.vecmath.Point3d;

public class POIData {
	/** パース中のポイントのリスト */
	private ArrayList pointList;
	/** ポイント配列 */
	private POIPoint[] pointArray;
	/** 点列の範囲 */
	protected Rect3d boundingBox;
	/** 読み込んだPOIファイル名 */
	protected String fileName;
	
	public POIData(String fileName) {
		pointList=new ArrayList(10000);
		boundingBox=new Rect3d();
		this.fileName=fileName;
	}
	
	/**
	 * POIReader calls this for each record it accepts, in file order.
	 */
	void addPoint(double degreeB,double degreeL,double elev,String pointName,String remark) {
		pointList.add(new POIPoint(degreeB,degreeL,elev,pointName,remark));
	}
	
	public void processAfterRead() {
		int n=pointList.size();
		if(n>0) {
			// With zero points pointArray stays null, which getPointCount reports as 0 and the
			// other methods treat as no data.
			pointArray=new POIPoint[n];
			System.arraycopy(pointList.toArray(),0,pointArray,0,n);
		}

		//BLBaseを確定
		if(!BLBase.isAvailable()) {//BLBase未定ならここで行う
			if(n>0) {//0点の場合BLBaseが決定できないがそれ以後の処理でも何もないので問題ない
				//DegreeBの平均値をBL原点とする
				double sumB=0.0;
				for(int i=0;i<n;++i) {
					sumB=sumB+pointArray[i].getDegreeB();
				}
				BLBase.initialize(sumB/n);
			}
		}
		//座標値への変換と点の登録を実行
		for(int i=0;i<n;++i) {
			double x=BLBase.getCoordX(pointArray[i].getDegreeL());
			double y=BLBase.getCoordY(pointArray[i].getDegreeB());
			pointArray[i].setCoord(x,y);
			boundingBox.expand(x,y,pointArray[i].getCoordZ(),true);
		}
	}
	
	public POIPoint[] getPointArray() {
		return pointArray;
	}
	
	/** 点一覧を出力する */
	public void send3DPointToProcessor(PointProcessable processor) {
		if(pointArray!=null) {
			for(int i=0;i<pointArray.length;++i) {
				processor.addPoint(pointArray[i],pointArray[i]);
			}
		}
	}
	
	/** 点列の範囲を取得する */
	public final Rect3d getBoundingBox() {
		return boundingBox;
	}
	
	/** POI点を全て数える */
	public int getPointCount() {
		int count=0;
		if(pointArray!=null) {
			count=count+pointArray.length;
		}
		return count;
	}
	
	/** 最近点を検索する */
	public POIInfo searchNearestPoint(Point3d posFrom,double minX,double minY,double maxX,double maxY) {
		if(pointArray==null) {
			return null;
		}
		int n=pointArray.length;
		POIInfo poiInfo=null;
		double dist2Min=Double.POSITIVE_INFINITY;
		// Window bounds are inclusive. Squared 3D distance gives the same order as true distance
		// without a square root; the strict < keeps the earliest point on ties, and one POIInfo is
		// created and then updated in place. Null comes back when no point lies in the window.
		for(int i=0;i<n;++i) {
			POIPoint poi=pointArray[i];
			if(poi.x<minX||poi.y<minY||poi.x>maxX||poi.y>maxY) continue;//範囲外は対象外とする
			//最も近い点を求める
			double distX=poi.x-posFrom.x;
			double distY=poi.y-posFrom.y;
			double distZ=poi.z-posFrom.z;
			double robustDist=(distX*distX)+(distY*distY)+(distZ*distZ);
			if(robustDist<dist2Min){
				dist2Min=robustDist;
				if(poiInfo==null){
					poiInfo=new POIInfo(poi.x,poi.y,poi.z,poi);
				}
				else {
					poiInfo.update(poi.x,poi.y,poi.z,poi,false);
				}
			}
		}
		return poiInfo;
	}
}
