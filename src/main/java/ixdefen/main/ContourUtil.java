/*
 * Joins contour lines by building a two-vertex segment at a single elevation and adding it as a
 * new polyline that copies the attributes of an existing polyline. Both public entry points first
 * load a HoriChecker, sized from the union bounding box and total vertex count of every DMData in
 * appme.getDmMediatorList(), with the non-deleted polylines. createConnectContour loads only
 * contours, while createRoadContour loads all of them. They then choose endpoint pairs, collect
 * changes in a GeoStateEdit, call createOne for each segment, redraw, end the edit and hand it to
 * the undo queue. createOne splits every polyline the new segment crosses and stores each one's
 * prior state before changing it.
 */
package ixdefen.main;

import java.util.ArrayList;

import ixdefen.check.HoriChecker;
import ixdefen.file.dm.DMColorTable;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.DMScene;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 *	クラス名		: 	ContourUtil
 *	処理概要		: 	等高線のユーティリティークラス
 */
public class ContourUtil
{
	/**
	 * Connects the chosen start or end vertex of dmp_src to the nearest terminal endpoint of
	 * another non-deleted contour at the same height. It shows a warning and returns without any
	 * edit when dmp_src is not a contour, when the chosen vertex is not terminal according to
	 * HoriChecker, or when no partner is found.
	 */
	public static void createConnectContour(DMPolyline  dmp_src,
									 boolean bStartPt,
									 int		 kandan,
									 String  editName,
									 AppMediator appme)
	{
		appme.getLandReport();

		//	必ず等高線のはず
		if(dmp_src.isContour() == false)
		{
			//	エラーメッセージを表示する
			String msg = "選択されている要素は等高線ではありません";
			appme.showWarningDialog(msg);

			return;
		}

		// A kandan outside 0..9 is logged and replaced by 0 rather than rejected.
		if(kandan < 0 || 9 < kandan)
		{
			ErrorLog.println("ContourUtil::createConnectContour kandan=" + kandan);
			kandan = 0;
		}


		//	全て調べる
		ArrayList arrayList = appme.getDmMediatorList();
		int arrayCount = arrayList.size();

		Rect3d bbox = new Rect3d();
		int nv = 0;
		for(int i = 0; i < arrayCount; ++ i)
		{
			DMMediator dmme = (DMMediator)arrayList.get(i);
			DMData dmdat = dmme.getDmData();

			//	全体のバウンディングボックス/	頂点数を求める
			bbox.union(dmdat.getBoundingBox());
			nv += dmdat.getVertexCount(false);
		}
		Rect2d bbox2d = new Rect2d(bbox.minX, bbox.minY, bbox.maxX, bbox.maxY);
		// The checker is filled with every non-deleted contour before any isTerminalPoint query
		// below, so those queries see the whole data set.
		HoriChecker hoxchk = new HoriChecker(bbox2d, nv, true);
		for(int i = 0; i < arrayCount; ++ i)
		{
			DMMediator dmme = (DMMediator)arrayList.get(i);
			DMData dmdat = dmme.getDmData();
			ArrayList polylineList = dmdat.getPolylineList();

			int size = polylineList.size();
			Object[] objArray = polylineList.toArray();
			for(int j = 0; j < size; ++ j)
			{
				DMPolyline dmp = (DMPolyline)objArray[j];
				if(dmp.isDeleted())			continue;

				if(dmp.isContour() == false)	continue;

				//	全ての点について追加
				int dmpCount = dmp.getCount();

				double[] x = dmp.getX();
				double[] y = dmp.getY();
				double[] z = dmp.getZ();
				hoxchk.addPolyline(dmpCount, x, y, z, dmp);
			}
		}

		//	ポイント情報を収集する
		double [] xarray = dmp_src.getX();
		double [] yarray = dmp_src.getY();
		double [] zarray = dmp_src.getZ();

		double alpx;
		double alpy;
		double delx;
		double dely;
		int dmpCount = -1;
		double pt_z = -1;

		//	始点か終点のいずれが選択されているか?
		if(bStartPt)
		{
			alpx = xarray[0];
			alpy = yarray[0];
			dmpCount = 0;
			pt_z = zarray[dmpCount];
		}
		else
		{
			// For the end point the index becomes getCount()-1, so a 5-vertex line uses index 4
			// for x, y and pt_z. dmp_src must have at least one vertex.
			dmpCount = dmp_src.getCount();
			alpx = xarray[dmpCount - 1];
			alpy = yarray[dmpCount - 1];
			dmpCount = dmpCount - 1;
			pt_z = zarray[dmpCount];
		}

		//	選択された線の端点からの処理であるか? 調べる!!
		boolean bCheck = hoxchk.isTerminalPoint(alpx, alpy);
		if(bCheck == false)
		{
			String msg = "選択されている点が、等高線が切れている点ではありません";
			appme.showWarningDialog(msg);

			return;
		}

		//	接続先の端点を調べる
		delx = 0.0;
		dely = 0.0;
		// Nearest-partner search on squared distance. The strict < keeps the first candidate met
		// on a tie, so with two candidates both at distance² 4, the earlier one in list order
		// wins.
		double dist2_old = Double.POSITIVE_INFINITY;
		DMPolyline dmp_dst = null;
		for(int i = 0; i < arrayCount; ++ i)
		{
			DMMediator dmme = (DMMediator)arrayList.get(i);
			DMData dmdat = dmme.getDmData();
			ArrayList polylineList = dmdat.getPolylineList();

			int size = polylineList.size();
			Object[] objArray = polylineList.toArray();
			for(int j = 0; j < size; ++ j)
			{
				DMPolyline dmp = (DMPolyline)objArray[j];
				if(dmp == dmp_src)		continue;
				if(dmp.isDeleted())		continue;

				if(dmp.isContour() == false)	continue;

				//	同じ標高を持つ等高線必要
				int dmpCount2 = dmp.getCount();
				if(dmpCount2 <= 0)	continue;

				// Height matching compares only the candidate's first Z with pt_z, and uses exact
				// double equality.
				if(dmp.getZ()[0] != pt_z)	continue;

				//	始点と終点の座標
				double[] x = dmp.getX();
				double[] y = dmp.getY();

				//	端点(１)についてcheck
				bCheck = hoxchk.isTerminalPoint(x[0], y[0]);
				if(bCheck)
				{
					double dx = alpx - x[0];
					double dy = alpy - y[0];
					double dist2 = dx * dx + dy * dy;
					if(dist2 < dist2_old)
					{
						delx = x[0];
						dely = y[0];
						dist2_old = dist2;
						dmp_dst = dmp;
					}
				}

				//	終点についてcheck
				int didx = dmpCount2 - 1;
				bCheck = hoxchk.isTerminalPoint(x[didx], y[didx]);
				if(bCheck)
				{
					double dx = alpx - x[didx];
					double dy = alpy - y[didx];
					double dist2 = dx * dx + dy * dy;
					if(dist2 < dist2_old)
					{
						delx = x[didx];
						dely = y[didx];
						dist2_old = dist2;
						dmp_dst = dmp;
					}
				}
			}
		}

		if(dmp_dst == null)
		{
			String msg = "同一標高値で、接続する相手の等高線が見つかりませんでした";
			appme.showWarningDialog(msg);

			return;
		}

		Vector3d offset = appme.getOffsetVector();

		//	Undo用バックアップ
		GeoStateInfo geoSt = new GeoStateInfo(offset);
		// The GeoStateEdit receives the pre-edit states that createOne stores. It is ended only
		// after updateDraw and then registered for undo.
		GeoStateEdit geoEdit = new GeoStateEdit(geoSt, editName);

		createOne(alpx, alpy, pt_z, delx, dely, kandan, dmp_src, geoEdit, appme);
		
		//	作図処理
		appme.updateDraw();

		geoEdit.end();

		appme.addUndoableEdit(geoEdit, true);
		return;
	}

	/** 
	 * 名称		   :	createRoadContour <br>
	 * 処理概要	   :	<br>
	 *	ポリラインと点の二本の紐をこのメソッドに渡す。<br>
	 * 　２重ループを行い、<br>
	 * 　２点間の距離が閾値以下であるか判定する。<br>
	 * 　紐が交差する場合は、処理を行わない。<br>
	 * 　以上三点の条件をクリアした場合、線を引く。<br>
	 *<br><br>
	 * @param polylineList ArrayList : ポリラインの紐
	 * @param pointlist ArrayList : ポイントの紐
	 * @param dist double : 閾値距離
	 * @param ckinfo CheckInfo : 作成した等高線の情報の登録先
	 * @param editName String	：Undoキューに積むときに使用<br>
	 * @param appme AppMediator	：<br>
	 *<br>
	 * @return	－＊－		作成された等高線の本数<br>
	 */
	public static int createRoadContour(ArrayList polylineList, ArrayList pointlist,
									double dist,
									CheckInfo ckinfo, String editName,
									AppMediator appme)
	{
		// With fewer than two polylines no pair is possible, so the method returns 0 without
		// creating an edit.
		int arraySize = polylineList.size();
		if(arraySize < 2)	return	0;

		//	全て調べる
		ArrayList arrayList = appme.getDmMediatorList();
		int arrayCount = arrayList.size();

		Rect3d bbox = new Rect3d();
		int nv = 0;
		for(int i = 0; i < arrayCount; ++ i)
		{
			DMMediator dmme = (DMMediator)arrayList.get(i);
			DMData dmdat = dmme.getDmData();

			//	全体のバウンディングボックス/	頂点数を求める
			bbox.union(dmdat.getBoundingBox());
			nv += dmdat.getVertexCount(false);
		}
		Rect2d bbox2d = new Rect2d(bbox.minX, bbox.minY, bbox.maxX, bbox.maxY);
		// Unlike createConnectContour, every non-deleted polyline is loaded, so the crossing test
		// at 347 checks against all lines and not only contours.
		HoriChecker hoxchk = new HoriChecker(bbox2d, nv, true);
		for(int i = 0; i < arrayCount; ++ i)
		{
			DMMediator dmme = (DMMediator)arrayList.get(i);
			DMData dmdat = dmme.getDmData();
			ArrayList wPolylineList = dmdat.getPolylineList();

			int size = wPolylineList.size();
			Object[] objArray = wPolylineList.toArray();
			for(int j = 0; j < size; ++ j)
			{
				DMPolyline dmp = (DMPolyline)objArray[j];
				if(dmp.isDeleted())		continue;

				//	全ての点について追加
				int dmpCount = dmp.getCount();
				double[] x = dmp.getX();
				double[] y = dmp.getY();
				double[] z = dmp.getZ();

				hoxchk.addPolyline(dmpCount, x, y, z, dmp);
			}
		}

		//お絵描き
		Vector3d offset = appme.getOffsetVector();
		//	Undo用バックアップ
		GeoStateInfo geoSt = new GeoStateInfo(offset);
		GeoStateEdit geoEdit = new GeoStateEdit(geoSt, editName);


		//	ポイントの紐上を２重ループ。

		double dist2 = dist * dist;

		// polylineList and pointlist are parallel: the point at index k belongs to the polyline at
		// index k. pointlist needs at least as many entries as polylineList.
		Object[] polylineObjs = polylineList.toArray();
		Object[] pointObjs = pointlist.toArray();
		int orgCount = 0;							//	作成した線の数をカウント
		// flag marks indices already joined, so each point takes part in at most one created
		// segment.
		boolean [] flag = new boolean[polylineObjs.length];
		// Greedy pairing: each unused idx looks forward for the nearest unused jdx that belongs to
		// a different polyline object and has exactly the same z.
		for(int idx=0; idx<polylineObjs.length-1; idx++)
		{
			if(flag[idx])	continue;	//	既に、線を作成済み

			Point3d 	pt0  = (Point3d)pointObjs[idx];
			Object 	plnle0 = polylineObjs[idx];
			double dist2_min	= Double.POSITIVE_INFINITY;
			int    idx_min		= 0;			
			for(int jdx=idx+1; jdx<polylineObjs.length; jdx++)
			{
				if(flag[jdx])	continue;	//	既に、線を作成済み

				if(plnle0==polylineObjs[jdx])	continue;	//	同じポリラインだったら、作成しない。
	
				Point3d 	pt1  = (Point3d)pointObjs[jdx];
				double h0	= pt0.z;
				double h1	= pt1.z;
				if(h0!=h1)	continue;

				//	高さが同じ時だけ、距離を調べる。
				double x0 = pt0.x;		double y0 = pt0.y;
				double x1 = pt1.x;		double y1 = pt1.y;
				double dx = x1-x0;		double dy = y1-y0;
				double ds2 = dx*dx+dy*dy;

				//	最も近い点を記録する。
				if(ds2<dist2_min)
				{
					dist2_min	= ds2;
					idx_min		= jdx;
				}
			}
			//	距離が闘値より大きければ、除外する
			//	ここから線分の交差判定を行う。
			//	距離が闘値以下　且つ　線分の交差がなければ、処理を行う。

			if(dist2_min > dist2)	continue;
			Point3d 	pt1  = (Point3d)pointObjs[idx_min];
			double x0 = pt0.x;		double y0 = pt0.y;
			double x1 = pt1.x;		double y1 = pt1.y;
			boolean bIntersect = hoxchk.isSegmentIntersect(x0, y0,  x1, y1, true, null);

			// After a crossing, idx stays unflagged and the loop moves on; a later index can still
			// pair with idx_min.
			if(bIntersect)	continue;	//	交差があった。
			
			//	ここでポリラインを生成する。

			flag[idx]	   = true;
			flag[idx_min]  = true;
			DMPolyline plne;
			// Segments made here always get kandan 1 and copy the attributes of the polyline at
			// idx.
			plne = createOne(x0, y0, pt0.z, x1, y1, 1, (DMPolyline)polylineObjs[idx], geoEdit, appme);
			
			//	追加情報を登録
			++ orgCount;
			// The midpoint is recorded as the info location; the message text lists y before x.
			double cx = (x0 + x1) / 2.0;
			double cy = (y0 + y1) / 2.0;
			double cz = pt0.z;
		
		
			String strBuf = "真幅道路間に作成した等高線(間断区分=1)";
			strBuf += " (" + Fmt.fmt(cy, 3) 
				+ ", " + Fmt.fmt(cx, 3) 
				+ ", " + Fmt.fmt(cz, 3) + ")";
		
			ckinfo.addInfo(orgCount, strBuf, plne, new Point3d(cx, cy, cz));
		}

		// The undo edit is ended and registered only when at least one segment was created.
		if(0<orgCount)
		{
			//	作図処理
			appme.updateDraw();
			
			geoEdit.end();

			appme.addUndoableEdit(geoEdit, false);
		}

		return orgCount;
	}

	/**
	 * Builds the segment (x0,y0,h)-(x1,y1,h), splits the polylines it crosses, clones dmp onto the
	 * new shape, adds a scene proxy when dmp has a scene, and adds the clone to the first DMData
	 * that accepts it.
	 */
	private static DMPolyline createOne(double x0, double y0, double h,
								 double x1, double y1, 
								 int kandan,
								 DMPolyline dmp, 
								 GeoStateEdit geoEdit,
								 AppMediator appme)
	{
		//	接続する線分を生成( alp <-> del )
		double [] x = new double [2];
		double [] y = new double [2];
		double [] z = new double [2];
		x[0] = x0;
		y[0] = y0;
		z[0] = h;
		x[1] = x1;
		y[1] = y1;
		z[1] = h;

		//	接続する線分を生成。
		Polyline3d pl3 = new Polyline3d(2, x, y, z);

		//	線分と交差するポリラインを分割する。
		ArrayList arrayList = appme.getDmMediatorList();
		int arrayCount = arrayList.size();

		for(int i = 0; i < arrayCount; ++ i)
		{
			DMMediator dmme = (DMMediator)arrayList.get(i);
			DMData dmdat = dmme.getDmData();
			ArrayList polylineList_ = dmdat.getPolylineList();

			int size_ = polylineList_.size();
			Object[] objArray_ = polylineList_.toArray();

			for(int j = 0; j < size_; ++ j)
			{
				DMPolyline pole = (DMPolyline)objArray_[j];
				if(pole.isDeleted())		continue;

				// The first call's result decides whether a polyline is touched. Its state is
				// stored before the second call, with false and pl3, changes it, so undo can
				// restore it.
				boolean bIntersect = pole.insertOn2D(x0, y0, h, x1, y1, h, true, null);
				if(bIntersect == false)	continue;

				//	状態保存	２次元
				pole.storeState(geoEdit.getPreState());

				//	ポリライン分割処理２次元
				pole.insertOn2D(x0, y0, h, x1, y1, h, false, pl3);
				pole.roundMapPlace(true);
			}
		}
		//	生成するポリラインの高さを補正する。
		pl3.setZ(h);
		//	規格化ひつよう
		pl3.roundMapPlace();
		//	同じ位置の頂点を除去
		pl3.removeSamePoint();

		DMScene dmScene = null;
		
		Vector3d offset = appme.getOffsetVector();
		
		DMPolyline dmpl_cl = (DMPolyline)dmp.clone();		//	属性を複製。
		dmpl_cl.setPolyline(pl3);							//	生成した線分を形状とする。
		dmpl_cl.setHiddenKind(kandan, false);				//	間断区分

		boolean bCampFlag = false;
		// A nonzero kandan turns on the flag passed to the scene's addPolyline.
		if(kandan != 0)
			bCampFlag = true;
		dmpl_cl.getSceneType();

		//	カラーテーブル
		DMData dmdat = dmp.getDmData();
		DMColorTable dmColorTable = dmdat.getDmColorTable();

		dmScene = dmp.getDmScene();
		if(dmScene != null)
		{
			dmpl_cl.setLinesProxy(dmScene.addPolyline(pl3.size(), 
								pl3.getX(), pl3.getY(), pl3.getZ(),
								0.0,
								dmp.getClassCode(),
								3, bCampFlag, dmColorTable, offset));
			dmpl_cl.setDmScene(dmScene);
		}

		//	追加できる最初のDMDataに生成したポリラインをaddする
		for(int i = 0; i < arrayCount; ++ i)
		{
			DMMediator dmme = (DMMediator)arrayList.get(i);
			DMData dmData = dmme.getDmData();
			boolean bSuccess = dmData.addElement(dmpl_cl, dmp);

			if(bSuccess)		break;
		}

		//	生成前の状態として削除状態を保存する
		dmpl_cl.setDeleted(true);		//	生成・消去が判定できる。
		dmpl_cl.storeState(geoEdit.getPreState());		//	状態保存 -- after setDeleted()
		dmpl_cl.setDeleted(false);

		return dmpl_cl;
	}

}
