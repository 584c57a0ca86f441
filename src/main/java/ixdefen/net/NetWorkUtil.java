/*
 * Builds NetWork graphs from several kinds of geometry: 3D polylines, 2D polylines given a single
 * Z, 3D segments, polygon outlines and triangles. Each builder first sizes the network from a 2D
 * bounding rectangle and a count estimate, then adds links or shapes one by one.
 * getConnectPolyline3d0 turns a network's paths into polylines and hands them to
 * getConnectPolyline3d1. That method sets strictly closed lines aside and rebuilds a network from
 * the remaining open ones, recursing on the new paths. isNearSegment reads the static intersection
 * fields of Geom2d right after calling getNearestPoint.
 */
package ixdefen.net;

import java.util.ArrayList;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline2dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Segment3d;
import ixdefen.geometry.TriPoint;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Point3d;

/** 
 * ネットワークグラフに関するクラスNetWorkについて
 * ツールとしてのユーティリティ関数をまとめたクラス
 */
public class NetWorkUtil
{
	/**
	 * ネットワークのパスから接続したPolylineを得る
	 *
	nwork : パスを取り出すネットワーク
	probEdgeFix : ネットワーク再構築時にaddLink（true）を使うか、addLinkBL(false)を使うか
	ang : addLinkBLに渡す角度
	return Polyline3dの配列を返す、パスが無い場合や結果が空の場合はnullが返される
	 */
	public static Polyline3d[] getConnectPolyline3d0(NetWork nwork, boolean probEdgeFix, double ang)
	{
	    // When getNetPath yields null, the method logs the fact and returns null before building
	    // anything.
	    NetPath[] npaths = nwork.getNetPath();
	    if(npaths == null)
	    {
	        Chk.wrt("NetWorkUtil::getPolylineConnected null netPath");
	        return null;
	    }
	    
	    // Each path becomes exactly one polyline, so the list starts with the same count as the
	    // path array.
	    ArrayList<Polyline3d> plArr = new ArrayList<Polyline3d>(npaths.length);
	    for(int k = 0 ; k < npaths.length ; k ++)
	    {
	        Polyline3d pline = npaths[k].createPolyline3d();
	        plArr.add(pline);
	    }
	    
	    final ArrayList<Polyline3d> outln = new ArrayList<Polyline3d>(npaths.length);
	    // outln collects the closed lines from every pass, plus all lines of the pass that finds
	    // nothing closed.
	    getConnectPolyline3d1(plArr, outln, probEdgeFix, ang);
	    
	    // An empty result is reported as null, not as a zero-length array.
	    if(outln.isEmpty())
	    {
	        return null;
	    }

	    // toArray() returns Object[], so its elements are copied into a typed Polyline3d[];
	    // arraycopy checks at run time that each element can be stored there.
	    Object[] objs = outln.toArray();
	    Polyline3d[] lines = new Polyline3d[objs.length];
	    System.arraycopy(objs, 0, lines, 0, objs.length);
	    return lines;
	}

	/**
	 * Polylineの配列、あるいは、その複数構成を頑張って閉じる
	lineArr : 閉じたいPolyline、二重構造になっている場合もある
	outln : 閉じたPolylineは閉じないデータと共にここに突っ込む
	probEdgeFix : ネットワーク再構築時にaddLink（true）を使うか、addLinkBL(false)を使うか
	 */
	private static void getConnectPolyline3d1(ArrayList<Polyline3d> lineArr, ArrayList<Polyline3d> outln, boolean probEdgeFix, double ang)
	{
		// Empty input ends the recursion without adding anything to outln.
		if(lineArr.isEmpty())
	    {
            return;
	    }
	    
	    Object[] objs = lineArr.toArray();
	    Polyline3d[] lineAry = new Polyline3d[objs.length];
	    System.arraycopy(objs, 0, lineAry, 0, objs.length);
	    
		ArrayList<Polyline3d> openLine = new ArrayList<Polyline3d>(lineAry.length);
	    boolean isCloseLine = false;//閉じたラインを発見したか
	    // Strictly closed lines go straight to outln; the rest are kept in openLine for another
	    // connection attempt.
	    for(int k = 0 ; k < lineAry.length ; k++)
	    {
	        if(lineAry[k].isClosedStrict() == true)
	        {
	            outln.add(lineAry[k]);
	            isCloseLine = true;
	        }
	        else
	        {
	            openLine.add(lineAry[k]);
	        }
	    }

	    //閉じた線が一つも無ければ全てをそのまま出力して終了
	    if(isCloseLine == false)
	    {
	    	// With no closed line in this pass, every line, open ones included, is output as is.
	    	// This is where the recursion stops while still keeping open lines. For example, 3
	    	// open lines and none closed send all 3 to outln.
	    	for(int k = 0 ; k < lineAry.length ; k++)
	        {
	        	outln.add(lineAry[k]);
	        }
	    	return;
	    }
	    
	    // Closed lines were found and some open ones remain, so a new network is built from the
	    // open lines alone. For example, with 2 closed and 3 open lines, 2 go to outln and the 3
	    // open lines are rejoined. openLine is non-empty here, so createNetWork does not return
	    // null.
	    if(openLine.isEmpty() == false)
	    {
	        //もう一回、ここで再帰的に定義成功とか失敗とか確かめているので無限ループの可能性がある
            NetWork nwork = createNetWork(openLine, probEdgeFix, ang);
            NetPath[] npaths = nwork.getNetPath();
            // If the rebuilt network has no paths, this pass's open lines are not added to outln.
            if(npaths == null)
            {
                //もう何も無い
                return;
            }
            
            ArrayList<Polyline3d> plArr = new ArrayList<Polyline3d>(npaths.length);
            for(int k = 0 ; k < npaths.length ; k++)
            {                
                Polyline3d pline = npaths[k].createPolyline3d();
                plArr.add(pline);
            }
	        
	        // Recursion continues until a pass finds no closed line, has no open line left, or
	        // gets no paths.
	        getConnectPolyline3d1(plArr, outln, probEdgeFix, ang);
	    }
	    else
	    {
            // Every line in this pass was closed and is already in outln.
            return;
	    }
	}

	/**
	 * Polylineのリストからネットワークグラフを作る
	pLineArr : Polyline
	probEdgeFix : addLink（true）を使うか、addLinkBL(false)を使うか
	return 与えられたPolylineからなるNetWork、リストが空ならnull
	*/
	public static NetWork createNetWork(ArrayList<Polyline3d> pLineArr, boolean probEdgeFix, double ang)
	{
        if(pLineArr.isEmpty())
        {
            return null;
        }
        
        //ArrayListから配列を作成
        Object[] objs = pLineArr.toArray();
        Polyline3d[] lineAry = new Polyline3d[objs.length];
        System.arraycopy(objs, 0, lineAry, 0, objs.length);
        
        // The list is copied into an array and the array overload with the same flags does the
        // building.
        return createNetWork(lineAry, probEdgeFix, ang);
	}

    /**
     * Polyline3dから構築されるネットワークを作成する
     * @param lineArr Polyline3dの配列
     * @return 作成されたネットワーク、配列がnullか空ならnull
     */
    public static NetWork createNetWork(Polyline3d[] lineArr)
    {
        if(lineArr == null || lineArr.length == 0)
        {
            return null;
        }
        
        //範囲を矩形領域を作成する。
        Rect2d extRect = new Rect2d();
        // The rectangle grows to cover the extent of all lines. Together with the vertex count, it
        // sizes the new NetWork.
        extRect.expand(lineArr);

        //頂点数からネットワークからライン数を自動推測する
        int vNum = Polyline3dUtil.getVertexCount(lineArr); 
        NetWork nwork = new NetWork(extRect, vNum);
        
        for(int k = 0 ; k < lineArr.length ; k++)
        {
            // Each polyline is added as one link, with its coordinate arrays and the polyline
            // object itself.
            nwork.addLink(lineArr[k].size(),
                    lineArr[k].getX(), lineArr[k].getY(), lineArr[k].getZ(),
                    lineArr[k]);
        }
        return nwork;
    }
	

    /**
     * NetWorkUtilクラスの内部でよく使うネットワーク作成ツール
     * @param lineArr Polyline3dへの配列
     * @param probEdgeFix 位相接続を軟に考えるか厳しく考えるか
     * @param ang 位相接続する場合にした場合の角度
     * @return 作成されたネットワーク、配列がnullか空ならnull
     */
    public static NetWork createNetWork(Polyline3d[] lineArr, boolean probEdgeFix, double ang)
	{
        if(lineArr == null || lineArr.length == 0)
        {
            return null;
        }
        
        //矩形領域を作成する。
        Rect2d extRect = new Rect2d();
        extRect.expand(lineArr);

        //頂点数からネットワークからライン数を自動推測する
        int vNum = Polyline3dUtil.getVertexCount(lineArr); 
        NetWork nwork = new NetWork(extRect, vNum);
        
        for(int k = 0 ; k < lineArr.length ; k++)
        {
            // probEdgeFix picks addLink, otherwise addLinkBL with ang; the same choice holds for
            // every polyline in the array.
            if(probEdgeFix)
            {            
                nwork.addLink(lineArr[k].size(),
                        lineArr[k].getX(), lineArr[k].getY(), lineArr[k].getZ(),
                        lineArr[k]);
            }
            else
            {
                nwork.addLinkBL(lineArr[k].size(),
                        lineArr[k].getX(), lineArr[k].getY(), lineArr[k].getZ(),
                        lineArr[k], ang);
            }
        }
        return nwork;
	}

    /**
     * Polyline2dの配列からネットワークを作成する。（Z値は引数の値として作成される）
     * @param plinesAry Polyline2dの配列
     * @param z 全頂点に与えるZ値
     * @return 作成されたネットワーク
     */
	public static NetWork createNetWork(Polyline2d[] plinesAry, double z)
	{
	    // Null or empty input gives null, not an empty network.
	    if(plinesAry == null || plinesAry.length == 0)
	    {
	        return null;
	    }
	    
	    Rect2d rect = new Rect2d();
	    rect.expand(plinesAry);
	    
	    //頂点数からネットワークからライン数を自動推測する
	    int vNum = Polyline2dUtil.getVertexCount(plinesAry);

	    NetWork nwork = new NetWork(rect, vNum);
	    for(int k = 0 ; k < plinesAry.length ; k++)
	    {
	        // Every vertex gets the same z, since 2D polylines carry no height.
	        nwork.addLink(plinesAry[k].size(),
	                plinesAry[k].getX(), plinesAry[k].getY(), z,
	                plinesAry[k]);
	    }

	    return nwork;
	}

	/**
	 * 2つのPolyline2dの配列からネットワークを作成する。（Z値は引数の値として作成される）
	 * @param plines1Ary Polyline2dの配列
	 * @param plines2Ary Polyline2dの配列
	 * @param z 全頂点に与えるZ値
	 * @return 作成されたネットワーク
	 */
    public static NetWork createNetWork(Polyline2d[] plines1Ary,
            Polyline2d[] plines2Ary, double z)
    {
        // Null is returned only when both arrays are null or empty; either one alone may be null
        // and is then skipped.
        if ((plines1Ary == null || plines1Ary.length == 0) &&
                (plines2Ary == null || plines2Ary.length == 0))
        {
            return null;
        }

        Rect2d rect = new Rect2d();
        //頂点数からネットワークからライン数を自動推測する
        int vNbr = 0;
        if (plines1Ary != null)
        {
            rect.expand(plines1Ary);
            // The capacity estimate sums the vertex counts of both arrays, and the rectangle
            // covers both.
            vNbr += Polyline2dUtil.getVertexCount(plines1Ary);
        }
        if (plines2Ary != null)
        {
            rect.expand(plines2Ary);
            vNbr += Polyline2dUtil.getVertexCount(plines2Ary);
        }

        NetWork nwork = new NetWork(rect, vNbr);
        if (plines1Ary != null)
        {
            for (int k = 0; k < plines1Ary.length; k++)
            {
                nwork.addLink(plines1Ary[k].size(),
                        plines1Ary[k].getX(), plines1Ary[k].getY(), z,
                        plines1Ary[k]);
            }
        }

        if (plines2Ary != null)
        {
            for (int k = 0; k < plines2Ary.length; k++)
            {
                // Links from the second array are added after all links from the first, into the
                // same network.
                nwork.addLink(plines2Ary[k].size(),
                        plines2Ary[k].getX(), plines2Ary[k].getY(), z,
                        plines2Ary[k]);
            }
        }
        return nwork;
    }

	/**
	 * リンクを1本だけ持つノードの近く（平面距離 nearDist 未満）に
	 * 自身のリンク以外のリンクがあるか調べる
	node : 調べるノード（リンク数は1である必要がある）
	nearDist : 2次元平面距離で近いかを判定する閾値
	net : リンクを探索するネットワーク
	return 近いリンクがあればtrue、無い場合やノードのリンク数が1でない場合false
	 */
	public static boolean isNearSegment(NetNode node, double nearDist, NetWork net)
	{
        // The node must have exactly one link. Any other count is logged and gives false without
        // searching.
        final int linkNbr = node.getLinkCount();
        if(linkNbr != 1)
        {
            ErrorLog.println("NetWorkUtil::isNearSegment link count = "+linkNbr);
            return false;
        }
        
        final double inix = node.getCoordX();
        final double iniy = node.getCoordY();
        NetLink inipk = node.getLink(0);

        ArrayList<NetLink> pickv = new ArrayList<NetLink>(100);
        // pickLink gets the node position, the search radius and the node's own link, fills pickv,
        // and returns the number of picked links in pc.
        int pc = net.pickLink(inix, iniy, nearDist, inipk, pickv);
        if(pc == 0)
        {
        	return false;
        }
        
        // Comparing squared distances avoids a square root. For example, nearDist 0.5 gives d2
        // 0.25; an offset of (0.3, 0.4) squares to exactly 0.25, which is not below d2, so that
        // link does not count.
        final double d2 = nearDist * nearDist;
        for(int k = 0 ; k < pc ; k++)
        {
            NetLink nlink = pickv.get(k);
        	NetNode inod = nlink.getInitNode();
            NetNode tnod = nlink.getTermNode();
            
            // getNearestPoint stores its result in Geom2d.intersectionX and intersectionY, so they
            // must be read before any other Geom2d call overwrites them.
            Geom2d.getNearestPoint(node.x, node.y, inod.x, inod.y, tnod.x, tnod.y);
            final double nx = Geom2d.intersectionX;
            final double ny = Geom2d.intersectionY;
            
        	final double x = nx - node.x;
        	final double y = ny - node.y;
            // The first picked link whose nearest point lies strictly within nearDist ends the
            // search with true.
            if(x*x+y*y < d2)
            {
                return true;
            }
        }

        return false;
	}
    
	//=====================================================
	/**
	 * Segmnet3dの配列からネットワークを作成する。
	 * @param segArray Segment3dの配列
	 * @return 作成されたネットワーク、配列がnullか空ならnull
	 * */
	public static NetWork createNetWork(Segment3d[] segArray)
	{
	    if(segArray == null || segArray.length == 0)
	    {
	        return null;
	    }
	    
        Rect2d rect2d = new Rect2d();
        rect2d.expand(segArray);
        // Capacity is twice the segment count, one entry for each endpoint.
        NetWork nwork = new NetWork(rect2d, segArray.length*2);
        for(int k = 0 ; k < segArray.length ; k++)
        {
         // Each segment becomes one link from its init point to its term point, with the segment
         // object passed along.
         nwork.addLink(segArray[k].initX, segArray[k].initY, segArray[k].initZ,
                 segArray[k].termX, segArray[k].termY, segArray[k].termZ,
                 segArray[k]);
        }
        return nwork;
	}

	//=====================================================
    /**
     * ポリゴンの外形線からネットワークを構築する。
     * 頂点数が2未満の場合はnullを返す。
     */
    public static NetWork createNetWorkForPolygon(Polyline3d poly3d)
    {
        if( poly3d == null )
        {
            return null;
        }
        // An outline with fewer than 2 vertices gives null.
        int size = poly3d.size();
        if( size < 2 )
        {
            return null;
        }
        
        Rect2d rect2d = new Rect2d();
        rect2d.expand(poly3d);
        // The network is sized by the vertex count; the whole outline is then added in one
        // addPolygonForOutline call with the flag true.
        final NetWork nwork = new NetWork(rect2d, size);

        //ネットワーク作成
        nwork.addPolygonForOutline(size, 
                poly3d.getX(), poly3d.getY(), poly3d.getZ(), 
                poly3d, true);

        return nwork;
    }

    //=====================================================
    /**
     * 複数のポリゴンの外形線から一つのネットワークを構築する。
     */
    public static NetWork createNetWorkForPolygon(Polyline3d[] polyArray)
    {
        // Only null is rejected here. An empty array still produces a network with nothing added.
        if( polyArray == null )
        {
            return null;
        }
        
        Rect2d rect2d = new Rect2d();
        int vNbr = Polyline3dUtil.getVertexCount(polyArray);
        rect2d.expand(polyArray);
        final NetWork nwork = new NetWork(rect2d, vNbr);

        //ネットワーク作成
        for(int k = 0 ; k < polyArray.length ; k++)
        {
            // Each polygon outline is added separately into the same shared network.
            nwork.addPolygonForOutline(polyArray[k].size(), 
                    polyArray[k].getX(), polyArray[k].getY(), polyArray[k].getZ(), 
                    polyArray[k], true);
        }

        return nwork;
    }

    /**
     * 三角形配列からネットワークを作成する。
     */
    public static NetWork createNetWorkFromTriPoint(TriPoint[] tpArray)
    {
        if( tpArray == null || tpArray.length == 0)
        {
            return null;
        }

        final Rect2d rect2d = new Rect2d();
        //ポイント配列から範囲矩形を作成する。
        rect2d.expand(tpArray);

        //三角形1つあたり辺の数を1.5本として見積もる
        final int nbr = tpArray.length * 3 / 2;

        final NetWork nwork = new NetWork(rect2d, nbr);
        
        for(int k = 0 ; k < tpArray.length ; k++)
        {
            Point3d p0 = tpArray[k].apex0;
            Point3d p1 = tpArray[k].apex1;
            Point3d p2 = tpArray[k].apex2;
            // Each triangle is added from its three apexes in apex0, apex1, apex2 order.
            nwork.addTriangle(p0.x, p0.y, p0.z, p1.x, p1.y, p1.z, p2.x, p2.y, p2.z);
        }
        return nwork;
    }
}
