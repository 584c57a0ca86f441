/*
 * Keeps NetPolygon objects both in a list and in a Tiles2d spatial index keyed by each polygon's
 * bounding rectangle, so queries only examine polygons near a point or segment. Polygons are added
 * with their rectangle already set, after which makePolygonPolyline3d and makePolygonTIN build
 * outlines and TINs for all of them, in that order. searchMinPolygon and hasSameSegment each reset
 * a shared filter object, let Tiles2d pass candidate polygons to it and then read its result
 * field, so two queries must not run at once on one instance. delete also deletes every registered
 * polygon.
 */
package ixdefen.net;

import java.util.ArrayList;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Tiles2d;
import ixdefen.tin.TriPointTile;
import ixdefen.util.Chk;
import ixdefen.util.TraverseFilter;

/**
 * NetPolygonをタイル化するクラス
 */
public class NetPolygonTile {
	/**
	 * Keeps insertion order and holds the same polygons that polygonTile indexes.
	 */
	private ArrayList polygonList;
	private Tiles2d polygonTile;

	// ポリゴン検索のフィルタ
	private FilterMinPolygon filterMinPolygon = new FilterMinPolygon();
  /**
   * Both filters are reused across calls and hold the state of the current query.
   */
  private FilterHasSameSegment filterHasSameSegment = new FilterHasSameSegment();
 
  /*
   *    コンストラクタ
   */
  public NetPolygonTile(Rect2d rect2d, int initialCapacity, int tileCount) {
    // initialCapacity sizes both the list and the tile index; rect2d and tileCount are handed to
    // Tiles2d unchanged.
    polygonList = new ArrayList(initialCapacity);
    polygonTile =
      new Tiles2d(rect2d, initialCapacity, tileCount);
    
  }
  
  public NetPolygonTile delete() {
    // 自分の管理するNetPolygonを削除する
    Object[] polygonArray = polygonList.toArray();
    // The tile owns its polygons: each is deleted here, not only removed from the list.
    for (Object polygon : polygonArray) {
        ((NetPolygon)polygon).delete();
    }
    polygonList.clear();
    polygonTile.delete();
    return null;
  }
  
  /*
   *    add polygon
   */
 public final void addPolygon(NetPolygon polygon) {
    // getRect3d must already be non-null, so makePolyline or resetRect3d has to run before a
    // polygon is added.
    Rect3d rect3d = polygon.getRect3d();
    polygonList.add(polygon);
 	  polygonTile.addRectangle(
       rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY, polygon);
  }

 /*
  *    サイズ
  */
	public final int size() {
		return polygonList.size();
	}

/**
 * 	ログ出力
 */
	public final void dumpReport() {
		Chk.wrt("NetPolygonTile::dumpReport polygon count=" + polygonList.size());
	}
	
  /*
   *    get polygonArray
   */
 public Object[] getPolygonArray() {
 	// Returns null rather than an empty array when nothing is registered.
 	if ((polygonList == null) || (polygonList.isEmpty())) {
 		return null;
 	} else {
 		return polygonList.toArray();
 	}
  }
  
  /**
   * 登録されたポリゴンをNetPolygon[]として取り出す
   * @return 登録されたNetPolygonの配列。無い場合はnull
   */
  NetPolygon[] getNetPolygon() {
    if ((polygonList == null) || (polygonList.isEmpty())) {
      return null;
    } else {
	    Object[] objArray = polygonList.toArray();
      NetPolygon[] polyArray = new NetPolygon[objArray.length];
      System.arraycopy(objArray, 0, polyArray, 0, objArray.length);
      return polyArray;
    }
  }

   /**
    * NetPolygonTileを構成するポリゴンすべてについて、makePolylineを
    * 呼び出して準備する。
    */
  public void makePolygonPolyline3d() {
    // Run this before makePolygonTIN, since makeTIN needs each outline and its area.
    int size = polygonList.size();
    if (size == 0) {
      return;
    }
    Object[] objArray = polygonList.toArray();
    for (int ii = 0; ii < size; ++ii) {
      ((NetPolygon)objArray[ii]).makePolyline();
 	  }
 	}

  /**
   * NetPolygonTileを構成するポリゴンすべてについて、makeTINを
   * 呼び出してTINを作成する。
   */
  public void makePolygonTIN() {
    int size = polygonList.size();
    if (size == 0) {
      return;
    }
    Object[] objArray = polygonList.toArray();
    for (int ii = 0; ii < size; ++ii) {
      ((NetPolygon)objArray[ii]).makeTIN();
    }
  }
  
  /**
   * NetPolygon中のtriPointTileを参照して、ArrayListに蓄積
   * @param triTileList 蓄積先のArrayList
   */
  void referTriPointTile(ArrayList triTileList) {
    int size = polygonList.size();
    if (size == 0) {
      return;
    }
    for (int ii = 0; ii < size; ++ii) {
      TriPointTile triTile =
          ((NetPolygon)polygonList.get(ii)).referTriPointTile();
      // Polygons whose TIN could not be built are skipped.
      if (triTile != null) {
        triTileList.add(triTile);
      }
    }
  }

  /**
   * NetPolygon中のtriPointを蓄積
   * @param triPointList 蓄積先のArrayList
   */
  int referTriPoint(ArrayList triPointList) {
    int size = polygonList.size();
    if (size == 0) {
      Chk.wrt("NetPolygonTile::referTriPoint size is zero");
      return 0;
    }
    int ret = 0;
    for (int ii = 0; ii < size; ++ii) {
      // Sums the counts each polygon reports, which are 0 for polygons without a TIN.
      ret +=
          ((NetPolygon)polygonList.get(ii)).referTriPoint(triPointList);
    }
    return ret;
  }

	/*
	 *    最小ポリゴン検索
	 */
	public final NetPolygon searchMinPolygon(double x0, double y0) {
		// Resets the filter first so the best match of a previous search does not carry over.
		filterMinPolygon.initialize(x0, y0);
		polygonTile.traverse(x0, y0, filterMinPolygon, false, null);
		// Null when no polygon's TIN contains the point.
		return filterMinPolygon.result;

  }
  /*
   *    polyline同一線分の存在チェック
   */
  public final boolean hasSameSegment(double x0, double y0,
                                      double x1, double y1,
                                      boolean useMapTolerance)
  {
    filterHasSameSegment.initialize(x0, y0, x1, y1, useMapTolerance);
    // Visits the tiles covered by the segment's extent; result stays false unless some polygon
    // reports the same segment.
    polygonTile.traverse(x0, y0, x1, y1, filterHasSameSegment, false, null);
    return filterHasSameSegment.result;
  }

 /**
 * 最小面積ポリゴンを検索するフィルタ
 */
  private class FilterMinPolygon implements TraverseFilter {
    /**
     * Widens the point by 0.00001 on each side, so a polygon whose rectangle ends 0.000005 short
     * of x0 still gets the full test.
     */
    private final static double FILTER_TOLERANCE = 0.00001;	// 誤差をカバー
    private double x0, y0;
    private double minX, minY, maxX, maxY;
    NetPolygon result;
    private double area;

 	/**
 	 * 	フードの初期化
 	 */
    public final void initialize(double x00, double y00) {
      x0 = x00;
      y0 = y00;
      minX = x0 - FILTER_TOLERANCE;
      minY = y0 - FILTER_TOLERANCE;
      maxX = x0 + FILTER_TOLERANCE;
      maxY = y0 + FILTER_TOLERANCE;
      area = Double.POSITIVE_INFINITY;
      result = null;
    }

    // 常に0を返し、全ポリゴンを走査する
    public final int acceptObject(Object obj) {
      // Rectangle rejection first, then the TIN point test, then the smaller area wins; ties keep
      // the polygon seen first.
      NetPolygon netPoly = (NetPolygon)obj;
      Rect3d wrk = netPoly.getRect3d();		// 矩形チェックをする(高速のため)
      int sts;
      if (wrk.maxX < minX) {
        sts = 0;
      } else if (wrk.maxY < minY) {
        sts = 0;
      } else if (wrk.minX > maxX) {
        sts = 0;
      } else if (wrk.minY > maxY) {
        sts = 0;
      } else if (netPoly.isInPolygon(x0, y0)){
        double wrkArea = netPoly.getArea2D();
        if (wrkArea < area) {
          area = wrkArea;
          result = netPoly;
        }
 	    sts = 0;
      } else {
        sts = 0;
      }
      return sts;
    }
  }
  
  /*
   * 　同一エッジの存在チェック用フィルタ
   */
  private class FilterHasSameSegment implements TraverseFilter {
    private final static double FILTER_TOLERANCE = 0.00001;	// 誤差をカバー
    private double x0, y0;
    private double x1, y1;
    private double minX, minY, maxX, maxY;
    private boolean useMapTolerance;
    boolean result;
    
    /**
     * 	フードの初期化
     */
      public final void initialize(double pX0, double pY0,
                                   double pX1, double pY1,
                                   boolean pUseMapTolerance) {
        x0 = pX0;
        y0 = pY0;
        x1 = pX1;
        y1 = pY1;
        useMapTolerance = pUseMapTolerance;
        result = false;
        
        // Box of the segment taken in either direction, then widened: for (3,1) to (1,2) it spans
        // x 1 to 3 and y 1 to 2 before the tolerance is added.
        minX = (x0 < x1 ? x0 : x1) - FILTER_TOLERANCE;
        minY = (y0 < y1 ? y0 : y1) - FILTER_TOLERANCE;
        maxX = (x0 > x1 ? x0 : x1) + FILTER_TOLERANCE;
        maxY = (y0 > y1 ? y0 : y1) + FILTER_TOLERANCE;
      }
      
      // 0: 次へ進む, 2: 同一線分が見つかったので走査を終える
      public final int acceptObject(Object obj) {
        NetPolygon netPoly = (NetPolygon)obj;

        Rect3d wrk = netPoly.getRect3d();		// 矩形チェックをする(高速のため)
        int sts;
        if (wrk.maxX < minX) {
          sts = 0;
        } else if (wrk.maxY < minY) {
          sts = 0;
        } else if (wrk.minX > maxX) {
          sts = 0;
        } else if (wrk.minY > maxY) {
          sts = 0;
        } else if (netPoly.hasSameSegment(x0, y0, x1, y1, useMapTolerance)) {
          // One match settles the answer, so the traversal stops at the first one.
          result = true;
          sts = 2;
        } else {
          sts = 0;
        }
        return sts;
      }
  }
}
