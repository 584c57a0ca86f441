/*
 * Holds a closed polygon cut out of a network as an ordered list of NetLink objects, and derives
 * its geometry from them on demand. Links are added with addLink, then makePolyline walks them end
 * to end into a Polyline3d and records the bounding rectangle and 2D area, and makeTIN
 * triangulates that outline into a TriPointTile that isInPolygon and referTriPoint rely on. Calls
 * must follow that order: before makePolyline the geometry getters log and return null or zero,
 * and before makeTIN point tests return false. getNodeArray and createNetPath repeat the same walk
 * over nodes, so the ring can be split at nodes shared by more than two links.
 */
package ixdefen.net;

import java.util.ArrayList;

import ixdefen.check.TextPlacing;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Point3d;

/**
 * ネットワークから切り出したポリゴンをあわらス
 */
public class NetPolygon implements Comparable {
  /**
   * Arrays start with four slots and grow by four at a time, so capacity goes 4, 8, 12 as links
   * are added.
   */
  private final static int LINK_COUNT = 4;	// LinkArrayの初期サイズ・拡張サイズ
  /**
   * Tiny label height passed to TextPlacing in getRefPoint; only the placed position is used
   * afterwards.
   */
  private final static double DUMMY_TEXT_HEIGHT = 0.001;
  
  /**
   * Only the first linkCount entries are used and later slots are null; the links must be stored
   * in ring order, each sharing a node with the one before it, for the walks below to follow the
   * boundary.
   */
  private NetLink[] linkArray = new NetLink[LINK_COUNT];
  private int linkCount = 0;
  
  private Object source;		// ポリゴンに外接する外部オブジェクト
  
  /**
   * Null until makePolyline succeeds; most geometry methods test it before use.
   */
  private Polyline3d polyline;
  private Rect3d rect3d;			// ポリゴンの矩形
  /**
   * Built by makeTIN; while it is null isInPolygon returns false and referTriPoint returns 0.
   */
  private TriPointTile triPointTile;	// ポリゴン内部の高さ設定用
  /**
   * No other method here reads it; callers reset, increment and read it through the three counter
   * methods.
   */
  private int counter;					// 参照用カウンタ
  /**
   * Stays 0 until makePolyline runs; compareTo reads it too, so a polygon without an outline
   * compares as area 0.
   */
  private double area2D;				// makePolyline()で計算される面積
  
  /**
   * 
   * コンストラクタ
   * @param source ポリゴンに外接する外部オブジェクト
   */
  public NetPolygon(Object source) {
    this.source = source;
  }
  
  /**
   * 強制無効化
   * すべてのローカル変数をnullにする
   * @retun 常にnull
   */
  public NetPolygon delete() {
    // Clears every used slot, then releases the array, outline and TIN; rect3d and area2D keep
    // their values.
    for (int ii  = 0; ii < linkCount; ++ii) {
      linkArray[ii] = null;
    }
    linkArray = null;
    linkCount = 0;
    source = null;
    polyline = null;
    if (triPointTile != null) {
	    triPointTile = triPointTile.delete();
    }
    // Returns null so a caller can drop its reference in one assignment, as done with triPointTile
    // above.
    return null;
  }
  
  /**
   * linkオブジェクトを追加する
   * @param netLink 追加するlink
   */
  public final void addLink(NetLink netLink) {
    // Grows only when full, so adding a fifth link to a four-slot array copies it into an
    // eight-slot one.
    if (linkCount == linkArray.length) {
      increaseArray();
    }
    linkArray[linkCount] = netLink;
    ++linkCount;
  }
  
  /**
   * linkArrayのサイズを初期サイズぶん拡大する
   */
  private final void increaseArray() {
    int oldCount = linkArray.length;
    NetLink[] newArray = new NetLink[oldCount + LINK_COUNT];
    System.arraycopy(linkArray, 0, newArray, 0, oldCount);
    linkArray = newArray;
  }
  
  /**
   * 
   * @return ポリゴンを構成するNetLinkの配列
   */
  public final NetLink[] getLinkArray() {
    // Returns the internal array itself, which can be longer than getLinkCount with null entries
    // at the end.
    return linkArray;
  }

  /**
   * 
   * @return ポリゴンを構成するNetLinkの配列の数
   */
  public final int getLinkCount() {
    return linkCount;
  }

  /**
   * 
   * ポリゴンに外接するオブジェクトを返す
   * @return ポリゴンに外接するオブジェクト
   */
  public final Object getSource() {
    return source;
  }
  
  /**
   * 
   * @param object ポリゴンに外接するオブジェクト
   */
  public final void setSource(Object object) {
    this.source = object;
  }
  
  /**
   * 
   * @param otherX0 比較対象の線分の始点X座標
   * @param otherY0 比較対象の線分の始点Y座標
   * @param otherX1 比較対象の線分の終点X座標
   * @param otherY1 比較対象の線分の終点Y座標
   * @param useMapTOlerance Polyline3d::hasSameSegmentにそのまま渡す
   * @return 同一線分がpolylineにあればtrue
   */
  public boolean hasSameSegment(
        double otherX0,
        double otherY0,
        double otherX1,
        double otherY1,
        boolean useMapTOlerance) {
    // Without a built outline no segment can match, so the answer is false rather than an error.
    if (polyline == null) {
      return false;
    }
    return polyline.hasSameSegment(otherX0, otherY0, otherX1, otherY1,
                                   useMapTOlerance);
  }
  
  /**
   * linkを削除する
   * @param netLink 削除するlink
   */
  public final boolean removeLink(NetLink netLink) {
    // Links are matched by identity, and only the first match is removed.
    int oldCount = linkCount;	// 比較しやすいように変数に保持
    for (int ii  = 0; ii < oldCount; ++ii) {
      if (linkArray[ii] == netLink) {
        // Shifts later links left by one to keep ring order; for [a,b,c] removing b gives [a,c]
        // and the old last slot is set to null.
        for (int jj = ii + 1; jj < oldCount; ++jj) {
          linkArray[jj - 1] = linkArray[jj];
        }
        --linkCount;
        linkArray[linkCount] = null;
        return true;	// trueを返す
      }
    }
    return false;
  }
  
  /**
   * Polyline3dを作成する。
   * linkの数が3未満の場合はPolylineは作成されない。
   */
  public final void makePolyline() {
    // ループ状にpolylineを作成する
    if (linkCount < 3) {
      // A ring needs at least three links; with fewer, any earlier polyline, rectangle and area
      // are left as they were.
      ErrorLog.println("NetPolygon::makePolyline"
                       + " linkCount=" + linkCount);
      return;
    }
    
    // 次に進むべきNetNodeを求める
    polyline = new Polyline3d(linkCount + 1);
    NetNode node0 = linkArray[0].getInitNode();
    NetNode node1 = linkArray[0].getTermNode();
    NetNode node2 = linkArray[1].getInitNode();
    NetNode node3 = linkArray[1].getTermNode();
    NetNode wrkNode = null;
    
    // The first two links fix the direction of travel: the end of link 0 shared with link 1 goes
    // second and its other end first. For links (A,B) and (B,C) this branch adds A, B and then C;
    // for (B,A) and (B,C) the third branch gives the same A, B, C.
    if (node1 == node2) {
      wrkNode = node3;
      polyline.add(node0.getCoordX(), node0.getCoordY(), node0.getCoordZ());
      polyline.add(node1.getCoordX(), node1.getCoordY(), node1.getCoordZ());
    } else if (node1 == node3) {
      wrkNode = node2;
      polyline.add(node0.getCoordX(), node0.getCoordY(), node0.getCoordZ());
      polyline.add(node1.getCoordX(), node1.getCoordY(), node1.getCoordZ());
    } else if (node0 == node2) {
      wrkNode = node3;
      polyline.add(node1.getCoordX(), node1.getCoordY(), node1.getCoordZ());
      polyline.add(node0.getCoordX(), node0.getCoordY(), node0.getCoordZ());
    } else {
      wrkNode = node2;
      polyline.add(node1.getCoordX(), node1.getCoordY(), node1.getCoordZ());
      polyline.add(node0.getCoordX(), node0.getCoordY(), node0.getCoordZ());
    }
    polyline.add(wrkNode.getCoordX(), wrkNode.getCoordY(), wrkNode.getCoordZ());

    // 次に進むべきNetNodeを求める
    for (int ii = 2; ii < linkCount; ++ii) {
      NetNode wrkNode0 = linkArray[ii].getInitNode();
      NetNode wrkNode1 = linkArray[ii].getTermNode();
      if (wrkNode0 == wrkNode) {		// 次は、wrkNode1路なる
        wrkNode = wrkNode1;
      } else {								// 次は、wrkNode0路なる
        wrkNode = wrkNode0;
      }
      polyline.add(wrkNode.getCoordX(), wrkNode.getCoordY(), wrkNode.getCoordZ());
    }	
    // 矩形を求める
    rect3d = new Rect3d();
    polyline.getRectangle(rect3d);
    area2D = polyline.getArea2D();
  }
  
  /**
   * TINを作成する。
   */
  public void makeTIN() {
    if (polyline == null) {
      ErrorLog.println("NetPolygon::makeTIN null polyline");
      return;
    }
    // A zero or negative area from makePolyline is not triangulated, and triPointTile keeps its
    // previous value.
    if (area2D <= 0) {
      ErrorLog.println("NetPolygon::makeTIN area2D=" + area2D);
      return;
    }
    Rect2d rect2d =
      new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
    double[] polyZArray = polyline.getZ();
    // Only the first Z value is checked; when it is -999 or less the TIN is built from X and Y
    // alone.
    if (polyZArray[0] > -999) {
    triPointTile =
        TINUtil.createLoopTIN(polyline.size(), polyline.getX(),
                              polyline.getY(), polyline.getZ(),
                              rect2d, 0);
      
    } else {
      // Zが無効な場合はZ配列を渡さない
      triPointTile =
          TINUtil.createLoopTIN(polyline.size(), polyline.getX(),
                                polyline.getY(), null,
                                rect2d, 0);
    }
    
    // A failed build is only logged; isInPolygon then returns false for every point.
    if (triPointTile == null) {
	    Chk.wrt("NetPolygon::makeTIN null triPointTile for coordZ[0]="+
      polyZArray[0]);
    }
  }
  
  /**
   * TriPointTileを返す
   * @return TriPointTileを返す
   */
  TriPointTile referTriPointTile() {
    // Package-private access to the TIN itself, used by NetPolygonTile to collect tiles.
    return triPointTile;
  }
  
  /**
   * TINを構成するTriPointをargumentに追加する
   * @param triPointList 追加先
   * @return TrianglelistをtriPointListに追加した数
   */
  public int referTriPoint(ArrayList triPointList) {
    // Returns the number of triangles the tile added to the list, or 0 when makeTIN has not
    // produced a tile.
    if (triPointTile != null) {
      return triPointTile.referTriPoint(triPointList);
    } else {
	    Chk.wrt("NetPolygon::referTriPoint null triPointTile");
      return 0;
    }
  }
  
  /**
   * 
   * @return ポリゴンの外接矩形を求める
   */
  public final Rect3d getRect3d() {
    // Null until makePolyline or resetRect3d creates the rectangle; NetPolygonTile.addPolygon
    // reads its bounds, so one of them must run first.
    if (rect3d == null) {
      ErrorLog.println("NetPolygon::getRectanlge null rect3d");
      return null;
    }
    return rect3d;
  }
  
  /**
   * ポリゴンの面積を求める
   * @return ポリゴンの面積
   */
  public final double getArea2D() {
    if (polyline == null) {
      ErrorLog.println("NetPolygon::getArea2D null polyline");
      return 0;
    }
    return area2D;
  }

  /**
   * 
   * @return polylineを構成する点オブジェクトの数
   */
  public final int size() {
    // Computed from linkCount, not the polyline, so it equals the number of points makePolyline
    // creates even before it runs.
    return linkCount + 1;
  }
  /**
   * 
   * @return polyline x座標
   */
  public final double[] getX() {
    if (polyline == null) {
      ErrorLog.println("NetPolygon::getX null polyline");
      return null;
    }
    return polyline.getX();
  }
  
  /**
   * 
   * @return polyline y座標
   */
  public final double[] getY() {
    if (polyline == null) {
      ErrorLog.println("NetPolygon::getY null polyline");
      return null;
    }
    return polyline.getY();
  }

  /**
   * 
   * @return polyline z座標
   */
  public final double[] getZ() {
    if (polyline == null) {
      ErrorLog.println("NetPolygon::getZ null polyline");
      return null;
    }
    return polyline.getZ();
  }

  /**
   * x0, y0がポリゴン内に入っているかを判定する
   * @param x0 判定対象のx座標
   * @param y0 判定対象のy座標
   * @return trueなら内側、falseなら外
   */
  public final boolean isInPolygon(double x0, double y0) {
    // Point tests go through the triangulation rather than the outline, so makeTIN must have
    // succeeded.
    if (triPointTile == null) {
	    ErrorLog.println("NetPolygon::isInPolygon null triPointTile");
      return false;
    } else {
    return triPointTile.isInTriangle(x0, y0);
    }
  }

  /**
   * 参照カウンタをリセットする
   */
  public final void resetCounter() {
    counter = 0;
  }

  /**
   * 参照カウンタをインクリメントする
   */
  public final void incrementCounter() {
    ++counter;
  }
  
  /**
   * 
   * @return 参照カウンタ
   */
  public final int getCounter() {
    return counter;
  }

  /**
   * 
   * ポリゴンの参照点を求める
   * 
   * ポリゴンが定義されていない、または点が無い場合はnullとなる
   * 
   * @param usePlacing TextPlacingを使用するならtrue
   * @return 参照点
   */
  public final Point3d getRefPoint(boolean usePlacing) {
    if (polyline == null) {
      return null;
    }
    // Runs TextPlacing on the outline with a one-character dummy label and uses the placed
    // position when placing succeeds; otherwise it falls through to the first outline point.
    if (usePlacing) {
      int placingN = polyline.npoints;
      double[] placingX = polyline.xpoints;
      double[] placingY = polyline.ypoints;
      double[] placingZ = polyline.zpoints;
      // Same rule as makeTIN: the first Z value decides whether Z is used.
      boolean placingHasZ = (placingZ[0] > -999);
      TextPlacing placing =
          new TextPlacing("a", DUMMY_TEXT_HEIGHT, DUMMY_TEXT_HEIGHT,
                          placingN, placingX, placingY, placingZ,
                          placingHasZ);
      
      if (placing.processPlacing()) {
        // placing成功
        return new Point3d(placing.getResultX(),
                           placing.getResultY(),
                           placing.getResultZ());
      }
    }
    if (polyline != null && polyline.size() > 0) {
      Point3d ret = new Point3d();
      polyline.getFirst(ret);
      return ret;
    } else {
      return null;
    }
  }
  
  // create the clone polyline3d
  /**
   * ポリゴンの外形を表すポリラインを複製し、クライアントに渡す
   * @return polylineの複製
   */
  public final Polyline3d createPolyline3d() {
    // Builds the outline on first use; with fewer than three links it stays null and null is
    // returned.
    if (polyline == null) {
      makePolyline();
    }
    if (polyline != null) {
      // The caller receives a clone instead of the stored polyline.
      return (Polyline3d)polyline.clone();
    } else {
      return null;
    }
  }
  
  /**
   * NetPolygonにlinkを追加した後など、ポリゴンの外形を再計算するときに使う
   * 簡略化のため、rect3dを作り直す
   */
  public void resetRect3d() {
    // Rebuilds the rectangle from both end nodes of every link, so it works before makePolyline;
    // the polyline and area2D are not updated.
    if (linkCount < 1) {
	    ErrorLog.println("NetPolygon::resetRect3d linkCount=" + linkCount);
      return;
    }
    // Reuses an existing rectangle object by clearing it, so a reference obtained earlier from
    // getRect3d sees the new bounds.
    if (rect3d == null) {
      rect3d = new Rect3d();
    } else {
      rect3d.clear();
    }
    for (int ii = 0; ii < linkCount; ++ii) {
      // 個別の有効性チェックは省略する
      NetNode node0 = linkArray[ii].getInitNode();
      NetNode node1 = linkArray[ii].getTermNode();
      rect3d.expand(node0, false);
      rect3d.expand(node1, false);
    }
  }
  
  /**
   * linkArrayをループ処理して、NetNodeを取り出す。
   * 作成されるNetNodeの数は、polyline.npointsと一致する。
   * @return NetNodeの配列
   */
  public NetNode[] getNodeArray() {
    // ループ状にpolylineを作成する
    if (linkCount < 3) {
	    ErrorLog.println("NetPolygon::getNodeArray linkCount=" + linkCount);
      return null;
    }
    
    // 次に進むべきNetNodeを求める
    ArrayList nodeList = new ArrayList(linkCount + 1);
    NetNode node0 = linkArray[0].getInitNode();
    NetNode node1 = linkArray[0].getTermNode();
    NetNode node2 = linkArray[1].getInitNode();
    NetNode node3 = linkArray[1].getTermNode();
    NetNode wrkNode = null;
    
    if (node1 == node2) {
      wrkNode = node3;
      nodeList.add(node0);
      nodeList.add(node1);
    } else if (node1 == node3) {
      wrkNode = node2;
      nodeList.add(node0);
      nodeList.add(node1);
    } else if (node0 == node2) {
      wrkNode = node3;
      nodeList.add(node1);
      nodeList.add(node0);
    } else {
      wrkNode = node2;
      nodeList.add(node1);
      nodeList.add(node0);
    }
    nodeList.add(wrkNode);

    // 次に進むべきNetNodeを求める
    for (int ii = 2; ii < linkCount; ++ii) {
      NetNode wrkNode0 = linkArray[ii].getInitNode();
      NetNode wrkNode1 = linkArray[ii].getTermNode();
      if (wrkNode0 == wrkNode) {		// 次は、wrkNode1路なる
        wrkNode = wrkNode1;
      } else {								// 次は、wrkNode0路なる
        wrkNode = wrkNode0;
      }
      nodeList.add(wrkNode);
    }	
    // ArrayList.toArray gives Object[], so the entries are copied into a typed NetNode array.
    Object[] objArray = nodeList.toArray();
    NetNode[] netNodeArray = new NetNode[objArray.length];
    System.arraycopy(objArray, 0, netNodeArray, 0, objArray.length);
    return netNodeArray;
  }

  /**
   * ノードの結線数が2を超える結節点で分割して複数のNetPathを作成する。
   * @return 分割されたNetPathの配列を返す
   * 分割点が無い場合は、全ノードからなる1つのNetPathを返す。
   */
  public NetPath[] createNetPath() {
    NetNode[] netNodeArray = getNodeArray();
    if (netNodeArray == null) {
      ErrorLog.println("NetPolygon::createNetPath null netNode");
      return null;
    }
    // First node in ring order shared by more than two links; paths start there so none begins
    // between two junctions.
    int splitIndex = -1;
    for (int ii = 0; ii < netNodeArray.length; ++ii) {
      if (netNodeArray[ii].getLinkCount() > 2) {
        splitIndex = ii;
        break;
      }
    }
    // splitIndexが-1の場合は単純な領域なので、他との接続はない
    if (splitIndex == -1) {
      // No junction: the whole ring, including the repeated closing node, becomes one path.
      NetPath[] ret = new NetPath[1];
      ret[0] = new NetPath(netNodeArray.length);
      for (int ii = 0; ii < netNodeArray.length; ++ii) {
        ret[0].addNode(netNodeArray[ii]);
      }
      return ret;
    }
    ArrayList pathList = new ArrayList(netNodeArray.length);
    NetPath workPath = new NetPath(netNodeArray.length);
    workPath.addNode(netNodeArray[splitIndex]);
    // まず最後まで回る
    for (int ii = splitIndex + 1; ii < netNodeArray.length; ++ii) {
      workPath.addNode(netNodeArray[ii]);
      if (netNodeArray[ii].getLinkCount() > 2) {
        // pathを完成させて、次へ行く
        pathList.add(workPath);
        workPath = new NetPath(netNodeArray.length);
        workPath.addNode(netNodeArray[ii]);
      }
    }
    // つぎはsplitIndexで開始しないように1-splitIndexの範囲で作ってからiiを
    // 作成する
    for (int ii = 1; ii < splitIndex; ++ii) {
      workPath.addNode(netNodeArray[ii]);
      if (netNodeArray[ii].getLinkCount() > 2) {
        // pathを完成させて、次へ行く
        pathList.add(workPath);
        workPath = new NetPath(netNodeArray.length);
        workPath.addNode(netNodeArray[ii]);
      }
    }
    // When splitIndex is 0 the first loop already ended on the repeated start junction and stored
    // the full path, so the leftover one-node path is dropped.
    if (splitIndex > 0) {
      workPath.addNode(netNodeArray[splitIndex]);
      pathList.add(workPath);
    }
    Object[] objArray = pathList.toArray();
    NetPath[] ret = new NetPath[objArray.length];
    System.arraycopy(objArray, 0, ret, 0, objArray.length);
    return ret;
  }
	
	/**
	 * 	面積の比較
	 */
	 public int compareTo(Object obj) {
	 	// Sorts larger areas first: for areas 5 and 3 the area-5 polygon returns -1; an argument
	 	// that is not a NetPolygon throws ClassCastException.
	 	NetPolygon other = (NetPolygon)obj;
	 	if (area2D > other.area2D) {
	 		return -1;
	 	} else if (area2D < other.area2D) {
	 		return 1;
	 	} else {
	 		return 0;
	 	}
	 }
}
