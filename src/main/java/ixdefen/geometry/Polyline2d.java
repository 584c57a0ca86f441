/*
 * Stores a 2D polyline as two parallel arrays of x and y coordinates plus a count, npoints, that
 * can be smaller than the arrays' capacity; when more room is needed, the capacity doubles,
 * starting at 2 if the arrays are null. Mutators append, insert, trim, reverse, snap, round and
 * transform points in place, always touching only the first npoints entries. Most geometric tests
 * and results are delegated to static Geom2d routines, and several of them hand their output back
 * through Geom2d's static fields (parameterS, intersectionX, intersectionY), which each caller
 * here reads directly after the call. The fields and the getX()/getY() arrays expose live storage,
 * so outside code can change the points or the count without going through these methods.
 */
package ixdefen.geometry;

import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

import org.jogamp.vecmath.Matrix3d;
import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

/**
 * 動的配列で点列を保持する2次元ポリライン
 */
public class Polyline2d implements Cloneable
{
    /**
     * Number of valid points: only indexes 0..npoints-1 of xpoints and ypoints carry data, and the
     * capacity is xpoints.length. The count can be 0 while both arrays are still null, e.g. after
     * the array constructor gets a count of 0 or the list constructor gets an empty list.
     */
    public int npoints;
    /** x座標の配列 */
    public double[] xpoints;
    /** y座標の配列 */
    public double[] ypoints;
    
    /** 点列から作成 */
    public Polyline2d(final int points_input, final double[] x_input, final double[] y_input)
    {
        // A count of zero or less is logged and leaves both arrays null; a later add reaches
        // increaseSize, which then creates arrays of capacity 2.
        if(points_input <= 0) {
            ErrorLog.println("Polyline2d n=" + points_input);
            npoints = 0;                // ゼロかマイナスなら空のPolyline2dを作る
            return;
        }
        
        // Both input arrays must hold at least points_input entries; the values are copied one by
        // one, so the new polyline does not share the caller's arrays.
        npoints = points_input;
        xpoints = new double[npoints];
        ypoints = new double[npoints];
        
        for(int i = 0;i < npoints;++i) {
            xpoints[i] = x_input[i];  
            ypoints[i] = y_input[i];
        }
    }
    
    /** 点列から作成 */
    public Polyline2d(final ArrayList list)
    {
        // Each element is cast to Point2d, so a list holding any other type throws
        // ClassCastException; an empty list is logged and leaves the arrays null.
        npoints = list.size();
        if(npoints == 0) {
            ErrorLog.println("Polyline2d npoints=" + npoints);
            return;
        }
        
        xpoints = new double[npoints];
        ypoints = new double[npoints];
        
        for(int i = 0;i < npoints;++i){
            final Point2d p = (Point2d) list.get(i);
            xpoints[i] = p.x;
            ypoints[i] = p.y;
        }
    }
    
    /** サイズnから作成 */
    public Polyline2d(int n)
    {
        // A capacity of zero or less is reported and replaced by 2, so this constructor always
        // leaves non-null arrays; n is only a capacity, and the polyline starts with no points.
        if (n <= 0) { 
            Chk.wrt("Polyline2d::Polyline2d size=" + n);
            n = 2;
        } 
        
        npoints = 0;
        xpoints = new double[n];
        ypoints = new double[n];
    }
    
    /**   
     * このオブジェクトのコピーを返す
     * コピーの構造が独自なので実装
     */
    public Object clone()
    {
        try{
            // super.clone copies the array references, so without the new arrays below the clone
            // and this object would write into the same storage.
            final Polyline2d s = (Polyline2d)super.clone();
            s.npoints = this.npoints;
            
            // Only the npoints valid entries are copied, so the clone's capacity equals its count;
            // e.g. capacity 8 holding 3 points gives a clone with arrays of length 3, which the
            // clone's next add doubles to 6.
            if(npoints > 0){
                s.xpoints = new double[npoints];
                s.ypoints = new double[npoints];
                System.arraycopy(xpoints, 0, s.xpoints, 0, npoints);
                System.arraycopy(ypoints, 0, s.ypoints, 0, npoints);
            }
            else if(xpoints != null){
                // 空でも配列は共有しない
                s.xpoints = new double[xpoints.length];
                s.ypoints = new double[ypoints.length];
            }
            // With npoints 0 and null arrays, the clone keeps the null references copied by
            // super.clone, and nothing is shared.
            return s;
        }
        catch(CloneNotSupportedException e){
            // Cloneable をサポートしているので，すぐ下の行は実行されない．
            throw new InternalError();
        }
    }

    /** xy座標追加 */
    public void add(double x_input, double y_input)
    {
        // Exact == comparison against the last point only, so a repeat of an earlier, non-adjacent
        // point is still appended, as is any NaN coordinate, because NaN never compares equal.
        if(npoints > 0){
        	if(xpoints[npoints-1] == x_input && ypoints[npoints-1] == y_input)            // 同じ点は追加しない
	            return;
        }
        
        // Growth runs before the write because the new point goes into slot npoints; e.g. capacity
        // 4 holding 4 points becomes capacity 8.
        if(xpoints==null || xpoints.length==npoints)                    // 容量を２倍にする
            increaseSize();
        
        xpoints[npoints] = x_input;
        ypoints[npoints] = y_input;
        // The count is raised last, so npoints keeps pointing at the next free slot.
        ++npoints;
    }
        
   /**   
    *	xy座標追加(同一座標は追加しない(判定strict)) 
    */
    public void add(double x_input, double y_input, boolean strict)
    {
        if(npoints > 0) {
            // Unlike the two-argument add, a repeat of the last point is detected with
            // Geom2d.isSame using the given strict flag rather than exact equality.
            if(Geom2d.isSame(x_input, y_input, xpoints[npoints-1], ypoints[npoints-1], strict)) 
                return;
        }
        
        if(xpoints == null || xpoints.length == npoints) 
            increaseSize();
        xpoints[npoints] = x_input;
        ypoints[npoints] = y_input;
        
        ++npoints;
    }
    
    /** 
     *  このオブジェクトの[jj_input]番目にx,yを挿入する 
     */
    public boolean add(int jj_input, double x_input, double y_input)            
    {
        // An index equal to npoints is allowed and appends; any index outside 0..npoints is logged
        // and rejected with false.
        if(jj_input < 0 || npoints < jj_input) {
            ErrorLog.println("Polyline2d::add index=" + jj_input);
            return false;
        }
        // A point that Geom2d.isSame (without a strict flag) finds equal to its would-be
        // predecessor or successor is refused with false, so an insertion never creates an
        // adjacent duplicate under that test; on an empty polyline both checks are skipped.
        if(jj_input > 0) {
            if(Geom2d.isSame(x_input, y_input, xpoints[jj_input-1], ypoints[jj_input-1])) {
                Chk.wrt("Polyline2d:add before is same");
                return false;       // 前と同じ
            }
        }
        if(jj_input < npoints) {
            if(Geom2d.isSame(x_input, y_input, xpoints[jj_input], ypoints[jj_input])) {
                Chk.wrt("Polyline2d:add after is same");
                return false;       // 次と同じ
            }
        }
        
        // Growth must come before the shift, because the shift writes slot npoints.
        if(xpoints == null || xpoints.length == npoints) 
            increaseSize();

        // Elements are shifted from the end backward so none is overwritten before it moves; e.g.
        // with 3 points and index 1: [2] goes to [3], [1] goes to [2], then the new point fills
        // [1].
        int jj_out = npoints;
        int jj_in = npoints - 1;
        
        while(jj_out > jj_input) {
            xpoints[jj_out] = xpoints[jj_in];
            ypoints[jj_out] = ypoints[jj_in];
            --jj_out;
            --jj_in;
        }
        
        xpoints[jj_input] = x_input;
        ypoints[jj_input] = y_input;
        
        ++npoints;

        return true;
    }
        
    /** 点数を返す */
    public final int size()
    {
        return npoints;
    }

    /** Xの点列がほしい時に  */
    public final double[] getX()
    {
        // Returns the live backing array rather than a copy: its length is the capacity and can
        // exceed size(), it can be null on an empty polyline, and growth replaces it, so a held
        // reference can go stale.
        return xpoints;
    }
        
    /** Yの点列がほしい時に*/
    public final double[] getY()
    {
        // Same live-array rules as getX().
        return ypoints;
    }
    
    /** 点列x i番目を返す */
    public final double getX(final int index_input)
    {
        // An out-of-range index is logged and -999 is returned instead of an exception, so callers
        // that must tell this apart from a real coordinate should check the index against size()
        // first.
        if(index_input<0 || npoints<=index_input){
            ErrorLog.println("Polyline2d::getX index=" + index_input);
            return -999.;                                    // エラー値
        }

        return xpoints[index_input];
    }
        
    /** 点列y i番目を返す */
    public final double getY(final int index_input)
    {
        if(index_input<0 || npoints<=(index_input)){
            ErrorLog.println("Polyline2d::getY index=" + index_input);
            return -999.;                                    // エラー値
        }

        return ypoints[index_input];
    }
    
    /** 
     * 内容：点列を多角形とみなした面積計算 
     */
    public final double getArea()
    {
        // The count is passed together with the arrays because the arrays can be longer than
        // npoints.
        return Geom2d.getArea(npoints, xpoints, ypoints);
    }
    
    /** 線の長さを返す */
    public double getLength()
    {
        // Adds up the Euclidean lengths of consecutive segments, with jj_in trailing jj_out by
        // one; e.g. (0,0),(3,4),(3,10) gives 5 + 6 = 11, and zero or one point gives 0.
        double length = 0.;
        int jj_in = 0;
        
        for (int jj_out = 1; jj_out < npoints; ++jj_out) {
            double dx = xpoints[jj_in] - xpoints[jj_out];
            double dy = ypoints[jj_in] - ypoints[jj_out];
            length += Math.sqrt(dx*dx + dy*dy);
            ++jj_in;
        }
        
        return length;
    }
    
    /** X方向の線長 */
    public double getLengthX()
    {
        // Adds the absolute x change of each segment, so backtracking counts; e.g. x values 0, 5,
        // 2 give 5 + 3 = 8, not the net span of 2.
        double length = 0.;
        int jj_in = 0;
        
        for(int jj_out = 1; jj_out < npoints; ++jj_out) {
            length += Math.abs(this.xpoints[jj_in] -this.xpoints[jj_out]);
            ++jj_in;
        }
        return length;
    }

    /** 平行移動 */
    public final void translate(final double dx, final double dy)
    {
        for(int i=0; i<npoints; ++i){
            xpoints[i] += dx;
            ypoints[i] += dy;
        }
    }
    
    /** 原点まわりの回転 */
    public void rotate(double theta_input)
    {
        // A zero angle returns at once and leaves the points untouched.
        if(theta_input == 0.)
            return;
        
        // The angle is in radians, as Math.cos and Math.sin expect, and the rotation turns
        // counterclockwise about the origin when y points up.
        double cos = Math.cos(theta_input);
        double sin = Math.sin(theta_input);
        
        for(int i = 0;i < npoints;++i) {
            // Both new values are computed from the old x and y before either is stored; storing x
            // first would corrupt the y formula. E.g. (1,0) turned by pi/2 gives (0,1) up to
            // rounding.
            double x = xpoints[i]*cos - ypoints[i]*sin;
            double y = xpoints[i]*sin + ypoints[i]*cos;
            xpoints[i] = x;
            ypoints[i] = y;
        }
    }
    
    /** 
     * 引数：               printstream             出力先
     *       int               indent                 字下げ数
     * 内容：点の位置をprintstreamに出力 */
    public void dump(PrintStream printstream_input, int indent)
    {
        // Prints one line per valid point, each indented through Util.printIndent.
        for(int i = 0;i < npoints;++i) {
            Util.printIndent(printstream_input, indent);
            printstream_input.println("Polyline2d::dump " + i + " x=" + xpoints[i] + " y=" + ypoints[i]);
        }
    }
        
    /** 点列を囲む矩形をrに設定する */
    public void getRectangle(Rect2d r)
    {
        // Starting from the infinities lets the first point replace them; with no points, r
        // receives minX = +infinity and maxX = -infinity, an inverted rectangle.
        double minx = java.lang.Double.POSITIVE_INFINITY;
        double miny = java.lang.Double.POSITIVE_INFINITY;
        double maxx = java.lang.Double.NEGATIVE_INFINITY;
        double maxy = java.lang.Double.NEGATIVE_INFINITY;
        
        for(int i = 0;i < npoints;++i){
            // Each coordinate is compared on its own, so the minimum x and the minimum y can come
            // from different points.
            if(this.xpoints[i] < minx)
                minx = this.xpoints[i];
            if(this.ypoints[i] < miny)
                miny = this.ypoints[i];
            if(this.xpoints[i] > maxx)
                maxx = this.xpoints[i];
            if(this.ypoints[i] > maxy)
                maxy = this.ypoints[i];
        }
        
        r.minX = minx;
        r.minY = miny;
        r.maxX = maxx;
        r.maxY = maxy;
    }
    
    /** 
     * 内容：点の保存順序を逆にする 
     */
    public final void reverse()
    {
        // Pairs are swapped from both ends toward the middle; an odd count leaves the middle point
        // in place, e.g. with 5 points (0,4) and (1,3) are swapped and 2 stays.
        final int half = npoints/2;
        int jj_fromFirst = 0;        // 初期配列の番号
        int jj_toLast = npoints-1;      // 初期配列の最後の番号
        
        for(int i = 0;i < half;++jj_fromFirst, --jj_toLast, ++i) {
            double tmpx = xpoints[jj_fromFirst];
            double tmpy = ypoints[jj_fromFirst];
            xpoints[jj_fromFirst] = xpoints[jj_toLast];
            ypoints[jj_fromFirst] = ypoints[jj_toLast];
            xpoints[jj_toLast] = tmpx;
            ypoints[jj_toLast] = tmpy;
        }
    }
    
    /** 
     * 内容：終点の方が指定点に近ければ点の順序を逆にする
     */
    public void reverse(final double x_input, final double y_input)
    {
        // Squared distances are enough because only their order matters.
        if(this.npoints < 2) return;
        
        double d1 = (this.xpoints[0] -x_input)*(this.xpoints[0] -x_input)
                  + (this.ypoints[0] -y_input)*(this.ypoints[0] -y_input);
        double d2 = (this.xpoints[this.npoints-1] -x_input)*(this.xpoints[this.npoints-1] -x_input)
                  + (this.ypoints[this.npoints-1] -y_input)*(this.ypoints[this.npoints-1] -y_input);
        // The test is strictly less-than, so a point equally far from both ends keeps the current
        // order.
        if(d2 < d1)
            reverse();
    }
    
    /** サイズ倍増 */
    private final void increaseSize()
    {
        // A negative count is logged and reset to 0 before growing.
        if(npoints < 0){
            ErrorLog.println("Polyline2d::increaseSize npoints=" + npoints);
            npoints = 0;
        }
        
        
        // Null arrays cannot hold any points, so a positive count is logged and reset to 0, and
        // then capacity 2 is allocated.
        if(xpoints == null){                // 初期化
            if(npoints > 0){
                ErrorLog.println("Polyline2d::increaseSize npoints=" + npoints);
                npoints = 0;
            }

            xpoints = new double[2];
            ypoints = new double[2];
            return;                         // 初期化は容量2で終了
        }
        
        // The capacity doubles, e.g. 1 to 2, 2 to 4, 4 to 8, which keeps repeated appends cheap on
        // average.
        final int n = xpoints.length;      // 現在の容量
        final int nn = n * 2;              // 新しい容量
        
        double[] tmpx = null;
        double[] tmpy = null;
        
        tmpx = new double[nn];

        tmpy = new double[nn];

        // The whole old capacity is copied, including any slots past npoints.
        System.arraycopy(xpoints, 0, tmpx, 0, n);  // 配列をコピー
        System.arraycopy(ypoints, 0, tmpy, 0, n);

        xpoints = tmpx;
        ypoints = tmpy;
    }  
    
    /** [distance_input]間隔以下の頂点省略し、省略した個数を返す */
    public int approximate(double distance_input)
    {
        // A tolerance of zero or less is logged, and 0 is returned with no change.
        if(distance_input <=0.0){
            ErrorLog.println("Polyline2d::approximate distance=" + distance_input);
            return 0;        // 誤差値
        }
        // With fewer than 3 points there is no interior vertex, so nothing is removed.
        if(this.npoints < 3){
            return 0;        // できない
        }
        // Interior indexes are set true and both endpoints stay false before the flags go to
        // Geom2d.approximate.
        boolean fixedFlag[] = new boolean[npoints];     // 抑制フラグ
        for(int i = 1;i < npoints -1;++i) {            // 始点終点は抑制
            fixedFlag[i] = true;
        }
            
        // Filled by Geom2d.approximate; every entry left true is dropped by the compaction below.
        boolean removeFlag[] = new boolean[npoints];    // 出力される抑制フラグ
        int count = Geom2d.approximate(npoints, xpoints, ypoints, fixedFlag,
                                        removeFlag, distance_input);
        // A count of zero returns early and leaves the arrays untouched.
        if(count == 0) return 0;
        
        int out = 0;
        int in = 0;
        
        // Stable in-place compaction: out never passes in, so no unread point is overwritten; e.g.
        // flags F,T,F,T,F keep the old indexes 0, 2 and 4 at 0, 1 and 2, and npoints becomes 3.
        // The returned value is Geom2d's count, not a recount of the flags.
        for(;in < npoints;++in){
            if(removeFlag[in] == false){
                xpoints[out] = xpoints[in];
                ypoints[out] = ypoints[in];
                ++out;
            }
        }
        npoints = out;
        
        return count;
    }
    
    /** 
     * 引数：double               tolerance               許容オーダ
     * 内容：座標値を許容オーダの位で丸める
     */
    public void roundTolerance(double tolerance_input)
    {
        // Snaps each coordinate to the nearest multiple of the tolerance; e.g. with 0.01, 1.2345
        // gives Math.round(123.45) = 123, so about 1.23. Math.round rounds halves toward positive
        // infinity.
        for(int i = 0;i < npoints;++i) {
            xpoints[i] = Math.round(xpoints[i]/tolerance_input) * tolerance_input;
            ypoints[i] = Math.round(ypoints[i]/tolerance_input) * tolerance_input;
        }
    }

    /** 点列点の重複あれば1個にする */
    public final void removeSamePoint()
    {
        // Geom2d works on the arrays given and returns the number of points kept, which becomes
        // npoints; the capacity is unchanged.
        npoints = Geom2d.removeSamePoint(this.npoints, this.xpoints, this.ypoints);
    }
    /**
     * Same as above, with the strict flag passed on to Geom2d.
     */
    public final void removeSamePoint(boolean strict_input)
    {
        npoints = Geom2d.removeSamePoint(this.npoints, this.xpoints, this.ypoints, strict_input);
    }

      /** 近い点(同一座標があれば1つにする) */
    public final void removeSamePointX()
    {
        // Same pattern: the count returned by Geom2d replaces npoints.
        npoints = Geom2d.removeSamePointX(this.npoints, this.xpoints, this.ypoints);
    }
    
    /** 点をX座標順に並べ替える */
    public final void sortByX()
    {
        // Reorders the first npoints entries through Geom2d; npoints does not change.
        Geom2d.sortByX(this.npoints, this.xpoints, this.ypoints);
    }
    
    /** 指定された範囲内に含まれる点(ピッキング) */
    public final int pickVertex(double minx_input, double miny_input, double maxx_input, double maxy_input)
    {
        // The bounds are strict, so a point lying exactly on the box edge is not picked; the first
        // match in storage order wins, and -1 means none.
        for(int i = 0;i < npoints;++i) {
            if((minx_input < xpoints[i]) && (xpoints[i] < maxx_input)
                && (miny_input < ypoints[i]) && (ypoints[i] < maxy_input))
                return i;
        }
        return -1;
    }
    
    /** 
     * 内容：他の線との交点と、自身の線分上にある他の線の点を挿入する 
     */
    public final void insertIntersection(final Polyline2d polyline2d_input)
    {
        // Used only by the growth warning below.
        int npoints_init = this.npoints;
        int jj_thisIn = 0;
        
        // The loop bound reads this.npoints on each pass, so segments created by insertions are
        // visited too.
        for(int jj_thisOut = 1;jj_thisOut < this.npoints;++jj_thisIn, ++jj_thisOut) {      // 自身
            int jj_polyIn = 0;
            
            for(int jj_poly = 1;jj_poly < polyline2d_input.npoints;++jj_polyIn, ++jj_poly) {      // 他の線
                // Geom2d.getIntersection leaves its results in static fields of Geom2d, which are
                // read right away before any other Geom2d call; a parameterS of exactly 0 or 1 is
                // skipped as a hit at an end.
                if(Geom2d.getIntersection(
                        this.xpoints[jj_thisIn],
                        this.ypoints[jj_thisIn],
                        this.xpoints[jj_thisOut],
                        this.ypoints[jj_thisOut],
                        polyline2d_input.xpoints[jj_polyIn],
                        polyline2d_input.ypoints[jj_polyIn],
                        polyline2d_input.xpoints[jj_poly],
                        polyline2d_input.ypoints[jj_poly])) {
                    // 交点座標
                    if(Geom2d.parameterS == 0. || Geom2d.parameterS == 1.)
                        continue; // 始終点は無視
                    
                    double x = Geom2d.intersectionX;
                    double y = Geom2d.intersectionY;
                    
                    // Hits strictly equal to either end of the current segment are skipped,
                    // because inserting them would duplicate a vertex.
                    if(Geom2d.isSame(x, y, this.xpoints[jj_thisIn], this.ypoints[jj_thisIn], true))
                        continue;

                    if(Geom2d.isSame(x, y, this.xpoints[jj_thisOut], this.ypoints[jj_thisOut], true))
                        continue;
                    
                    // After a successful insertion at jj_thisOut, both indexes are decremented and
                    // the inner loop breaks; the outer increment then restores them, so the
                    // shortened segment ending at the new point is tested again. E.g. a crossing P
                    // on segment 0-1 becomes index 1, and segment 0-P is searched for further
                    // crossings.
                    if(add(jj_thisOut, x, y)){
                        --jj_thisIn;
                        --jj_thisOut;
                        break;
                    }
                }
            }
            // Warns once the count has grown more than tenfold, e.g. 5 starting points grown past
            // 50.
            if(this.npoints > npoints_init*10)
                Chk.wrt("Polyline2d::insertIntersection npoints_init = " + npoints_init + " this.npoints = " + this.npoints);
        }
        
        jj_thisIn = 0;

        // Second pass, with the same restart scheme: vertices of the other line that
        // getParameterOnSegment places on one of this line's segments, with both flags false, are
        // inserted into that segment.
        for(int jj_thisOut = 1;jj_thisOut < this.npoints;++jj_thisIn, ++jj_thisOut) {      // 自身
            for(int jj_poly = 0;jj_poly < polyline2d_input.npoints;++jj_poly) {            // 他の点
            if(Geom2d.getParameterOnSegment(
                        this.xpoints[jj_thisIn], this.ypoints[jj_thisIn],
                        this.xpoints[jj_thisOut], this.ypoints[jj_thisOut],
                        polyline2d_input.xpoints[jj_poly], polyline2d_input.ypoints[jj_poly],
                        false, false)) {
                    if((Geom2d.parameterS == 0.) || (Geom2d.parameterS == 1.))
                        continue; // 始終点は無視
                    
                    double x = polyline2d_input.xpoints[jj_poly];
                    double y = polyline2d_input.ypoints[jj_poly];
                    
                    if(Geom2d.isSame(x, y, this.xpoints[jj_thisIn], this.ypoints[jj_thisIn], true))
                        continue;
                    
                    if(Geom2d.isSame(x, y, this.xpoints[jj_thisOut], this.ypoints[jj_thisOut], true))
                        continue;
                    
                    if(add(jj_thisOut, x, y)){
                        --jj_thisIn;
                        --jj_thisOut;
                        break;
                    }
                }
            }
        }
        // 点座標を再整理
        for(int i = 0;i < npoints;++i){
            // Third pass: a vertex of this line that Geom2d.isSame matches to a vertex of the
            // other line takes that vertex's exact coordinates, so shared points agree bit for
            // bit; a later matching j overwrites an earlier one.
            for(int j = 0;j < polyline2d_input.npoints;++j){
                if(Geom2d.isSame(this.xpoints[i], this.ypoints[i], polyline2d_input.xpoints[j], polyline2d_input.ypoints[j])){
                    if(this.xpoints[i] != polyline2d_input.xpoints[j]){
                        this.xpoints[i] = polyline2d_input.xpoints[j];
                    }
                    if(this.ypoints[i] != polyline2d_input.ypoints[j]){
                        this.ypoints[i] = polyline2d_input.ypoints[j];
                    }
                }
            }
        }
    }
    
    /** 
     * 引数：boolean               strict              許容  
     *       boolean               b                   trueなら挿入する
     * 内容：他の線の点がこの線分上にあるかどうかを判定. 
     */
    public final boolean insertOn(Polyline2d polyline2d_input, boolean strict_input, boolean b)
    {
        // Delegates with the other polyline's count and live arrays.
        return insertOn(polyline2d_input.npoints, polyline2d_input.xpoints,
                        polyline2d_input.ypoints, strict_input, b);
    }
    public final boolean insertOn(int n, double x_input[], double y_input[], boolean strict_input, boolean b)
    {
        boolean flag = false;
        
        // Every point is tried with no early exit, so with b true all qualifying points are
        // inserted; the result is true if any one of them lay on this line.
        for(int i = 0;i < n;++i){
            if(insertOn(x_input[i], y_input[i], strict_input, b)){  // このリストにp[i]があるときtrue
                flag = true;
            }
        }
        return flag;
    }
    
    /** 指定点が頂点と異なり、線分上にあるときtrue */
    public final boolean insertOn(double x_input, double y_input, boolean strict_input, boolean b)
    {
        // A point matching an existing vertex returns false at once, so a vertex counts as not
        // lying on a segment and is never inserted twice.
        for(int i = 0;i < npoints;++i){
            if(Geom2d.isSame(xpoints[i], ypoints[i], x_input, y_input, strict_input)){
                return false;
            }
        }
        
        int jj_thisIn = 0; 
        // Only the first segment found to contain the point is used, and true is returned whether
        // or not b asked for insertion.
        for(int jj_thisOut = 1;jj_thisOut < npoints;++jj_thisIn, jj_thisOut++){
            if(Geom2d.getParameterOnSegment(this.xpoints[jj_thisIn], this.ypoints[jj_thisIn],
                                            this.xpoints[jj_thisOut], this.ypoints[jj_thisOut],
                                            x_input, y_input, strict_input, true)){
                if(b){
                	// Inserting at jj_thisOut places the point between the two ends of the segment
                	// that contains it.
                	int subscript_input = jj_thisOut;
                	add(subscript_input, x_input, y_input);
                	Chk.wrt("Polyline2d::insertOn insert jj=" + jj_thisOut);
                }
                return true;
            }
        }
        return false;
    }
    
    /** 
     * 引数：Polyline2d               polyline2d               線１の点列→線２の点列に合わせる
     * 内容：点座標の正規化修正
     */
    public void preciseCoordinate(Polyline2d polyline2d_input)
    {
        // Each vertex of this line that Geom2d.isSame matches to a vertex of the argument takes
        // the argument's exact coordinates; with n and m points this makes n times m comparisons.
        for(int jj_this = 0;jj_this < this.npoints;++jj_this) {
            for(int jj_poly = 0;jj_poly < polyline2d_input.npoints;++jj_poly) {
                if(Geom2d.isSame(this.xpoints[jj_this], this.ypoints[jj_this],
                                   polyline2d_input.xpoints[jj_poly], polyline2d_input.ypoints[jj_poly])) {
                    if(this.xpoints[jj_this] != polyline2d_input.xpoints[jj_poly])
                        this.xpoints[jj_this] = polyline2d_input.xpoints[jj_poly];
                    if(this.ypoints[jj_this] != polyline2d_input.ypoints[jj_poly])
                        this.ypoints[jj_this] = polyline2d_input.ypoints[jj_poly];
                }
            }
        }
    }

    /** 点列の最後の点を消す */
    public final void removeLast()
    {
        // Only the count drops; the old values stay in the array until the next add overwrites
        // them, and that add then compares against the new last point.
        if(this.npoints <= 0){
            ErrorLog.println("Polyline2d::removeLast npoints=" + npoints);
            return;
        }
        this.npoints--;
        Chk.wrt("Polyline2d::removeLast npoints=" + this.npoints);
    }

    /** 点nを0にする */
    public void clear()
    {
        // The capacity and old values are kept, so refilling reuses the arrays without allocating.
        this.npoints =0;
    }

    /** 閉ポリライン? */
    public boolean isClosed()
    {
        // With fewer than 4 points the answer is always false; 3 corners plus the repeated start,
        // 4 points, is the smallest closed case.
        if(npoints < 4){
            return false;
        }

        // Uses the tolerance of Geom2d.isSame, while isClosedStrict demands exact equality.
        if(Geom2d.isSame(xpoints[0], ypoints[0], xpoints[npoints-1], ypoints[npoints-1])){
            return true;
        }
        else
            return false;
    }

    /** 完全に閉ポリライン? */
    public boolean isClosedStrict()
    {
        if(npoints < 4){
            return false;
        }

        if(xpoints[0] == xpoints[npoints-1] && ypoints[0] == ypoints[npoints-1]){
            return true;
        }
        else
            return false;
    }

    /** 最後に始点と同じ座標を追加 */
    public void setClosed()
    {
        // Fewer than 3 points are left as they are; closing 3 points yields 4, which isClosed then
        // accepts.
        if(npoints < 3)
            return;
        
        // A polyline already closed under the isClosed test is left alone; otherwise the start is
        // appended through add.
        if(Geom2d.isSame(xpoints[0], ypoints[0], xpoints[npoints-1], ypoints[npoints-1]))
            return;
        
        add(xpoints[0], ypoints[0]);
    }

    /** n番目の座標を変更 */
    public void setXY(int subscript_input, double x_input, double y_input)
    {
        // An out-of-range index is logged and ignored; unlike add, there is no check against the
        // neighbouring points.
        if(subscript_input < 0 || npoints <= subscript_input) {
            ErrorLog.println("Polyline2d::setXY index = " + subscript_input + " for npoints = " + npoints);

            return;
        }
        
        xpoints[subscript_input] = x_input;
        ypoints[subscript_input] = y_input;
    }

    /** スケール変更する x y  */
    public void scaleXY(double scale_input)
    {
        // Scales uniformly about the origin; a negative factor also mirrors the points through the
        // origin.
        for(int i = 0;i < npoints;++i){
            xpoints[i] *= scale_input;
            ypoints[i] *= scale_input;
        }
    }

    /** 座標値x,yが点列上にあるか */
    public boolean isOnPolyline(double x_input, double y_input, boolean snap_input)
    {
        // The snap flag is passed through to Geom2d unchanged.
        return Geom2d.getParameterOnPolyline(x_input, y_input, npoints, xpoints, ypoints, snap_input);
    }

    /** 
     * 引数：double               x                       座標値ｘ
     *       double               y                       座標値ｙ
     *       boolean               snap                   スナップ
     *       boolean               end                
     * 内容：指定点で線を切断し、後ろを捨てる */
    public boolean clipOff(double x_input, double y_input, boolean snap_input, boolean end)
    {
        // An empty polyline returns false.
        if(npoints <= 0){
            return false;
        }

        // The start is tested first: a point close to the start moves the start onto it and
        // shortens the polyline to 1 point, and a closed polyline whose end equals its start also
        // takes this branch.
        if(Geom2d.isSame(x_input, y_input, xpoints[0], ypoints[0])){    /* 始点を移動 */
            xpoints[0] = x_input;
            ypoints[0] = y_input;
            npoints = 1;
            return true;
        }
        
        // A point close to the end moves the end onto it and keeps every point.
        if(Geom2d.isSame(x_input, y_input, xpoints[npoints-1], ypoints[npoints-1])){    /* 終点を移動 */
            xpoints[npoints-1] = x_input;
            ypoints[npoints-1] = y_input;
            return true;
        }
        int jj_thisIn = 0;
        // The first segment that getParameterOnSegment, with the snap and end flags, says contains
        // the point is where the cut is made.
        for(int jj_thisOut = 1; jj_thisOut < npoints;++jj_thisIn, ++jj_thisOut){
            if(false == Geom2d.getParameterOnSegment(this.xpoints[jj_thisIn], this.ypoints[jj_thisIn],
                                                 this.xpoints[jj_thisOut], this.ypoints[jj_thisOut],
                                                 x_input, y_input, snap_input, end)){
                continue;
            }
            /* ピックされた線分で切断 */
            if(Geom2d.parameterS == 0.){                    /* 始点を移動 */
                // With parameterS of 0 the segment's start vertex is replaced and kept as the last
                // point; otherwise the segment's end vertex is replaced. E.g. 4 points cut inside
                // segment 1-2: point 2 becomes the cut point, npoints becomes 3, and old point 3
                // is dropped.
                xpoints[jj_thisIn] = x_input;
                ypoints[jj_thisIn] = y_input;
                npoints = jj_thisIn + 1;
            }
            else {
                xpoints[jj_thisOut] = x_input;
                ypoints[jj_thisOut] = y_input;
                npoints = jj_thisOut + 1;
            }
            return true;
        }
        // A point on no segment leaves the polyline unchanged and returns false.
        Chk.wrt("Polyline2d::clipOff point not on polyline npoints=" + npoints);
        return false;
    }

    /** 
     * 内容：点列の最初の点を返す 
     */
    public Point2d getFirstPoint()
    {
        // A new Point2d is built on each call, so changing it does not affect the polyline; null
        // means there are no points.
        if(npoints > 0){
            return new Point2d(xpoints[0], ypoints[0]);
        }
        else
            return null;
    }

    /** 点列の最後の点を返す*/
    public Point2d getLastPoint()
    {
        if(npoints > 0){
            return new Point2d(xpoints[npoints-1], ypoints[npoints-1]);
        }
        else
            return null;
    }

    /**
     * The first x, or 0 after a log line if there are no points.
     */
    public double getFirstX()
    {
        if(npoints > 0){
            return xpoints[0];
        }
        else
            Chk.wrt("Polyline2d::getFirstX npoints="+npoints);
            // Reached only when there are no points, because the if branch returns; the else
            // covers just the Chk.wrt line.
            return 0.;
    }

    /**
     * The first y, or 0 after a log line if there are no points.
     */
    public double getFirstY()
    {
        if(npoints > 0){
            return ypoints[0];
        }
        else
            Chk.wrt("Polyline2d::getFirstY npoints="+npoints);
            return 0.;
    }

    /**
     * The last x, or 0 after a log line if there are no points.
     */
    public double getLastX()
    {
        if(npoints > 0){
            return xpoints[npoints-1];
        }
        else
            Chk.wrt("Polyline2d::getLastX npoints="+npoints);
            return 0.;
    }

    /** 点列中引数点と同じ点があればその配列番号を返す */
    public int hasSamePoint(double x, double y, boolean strict)
    {
        // Returns the index of the first match under the given strictness, or -1.
        for(int jj=0; jj<npoints; ++jj){
            if(Geom2d.isSame(x, y, xpoints[jj], ypoints[jj], strict)){
                return jj;
            }
        }
        return -1;
    }

    /** 点列中x座標最小点を返す */
    public Point2d getMinX()
    {
        // The comparison is strict, so ties keep the earliest point; with no points the result is
        // (+infinity, 0).
        double _x = java.lang.Double.POSITIVE_INFINITY;
        double _y = 0.;

        for(int jj_in = 0;jj_in < npoints;++jj_in) {
            if(xpoints[jj_in] < _x) {
                _x = xpoints[jj_in];
                _y = ypoints[jj_in];
            }
        }
        return new Point2d(_x, _y);
    }
    /** 点列中x座標最大点を返す */
    public Point2d getMaxX()
    {
        // Ties keep the earliest point; with no points the result is (-infinity, 0).
        double _x = java.lang.Double.NEGATIVE_INFINITY;
        double _y = 0.;

        for(int jj_in = 0;jj_in<npoints;++jj_in){
            if(xpoints[jj_in] > _x){
                _x = xpoints[jj_in];
                _y = ypoints[jj_in];
            }
        }
        return new Point2d(_x, _y);
    }

    /** ループしている部分を削除する*/
    public final void removeSelfLoop()
    {
        // The count returned by Geom2d becomes npoints.
        npoints = Geom2d.removeSelfLoop(npoints, xpoints, ypoints);
    }

    /** 高さzを与えて3次元ポリラインを作る */
    public Polyline3d createPolyline3d(double z)
    {
        // Passes the count together with the live arrays, which can be longer than npoints.
        return new Polyline3d(npoints, xpoints, ypoints, z);
    }

    /**
     * Moves x only; translate moves both coordinates.
     */
    public final void shiftX(double dx_input)
    {
        for(int jj_in = 0;jj_in < npoints;++jj_in){
            xpoints[jj_in] += dx_input;
        }
    }

    public final void shiftY(double dy_input)
    {
        for(int jj_in = 0;jj_in < npoints;++jj_in){
            ypoints[jj_in] += dy_input;
        }
    }

    /**
     * Grows a new Rect2d point by point through expand, whereas getRectangle overwrites a
     * rectangle given to it.
     */
    public Rect2d createRect2d()
    {
        Rect2d r = new Rect2d();

        for(int jj_in = 0;jj_in < npoints;++jj_in){
            r.expand(xpoints[jj_in], ypoints[jj_in]);
        }
        return r;
    }

    /**
     * Exact equality with the first x; zero or one point counts as true.
     */
    public boolean isSameX()
    {
        if(npoints <= 1)
            return true;

        for(int jj_out = 1;jj_out < npoints;++jj_out){
            if(xpoints[jj_out] != xpoints[0])
                return false;
        }
        return true;
    }

    /**
     * Exact equality with the first y; zero or one point counts as true.
     */
    public boolean isSameY()
    {
        if(npoints <= 1)
            return true;

        for(int jj_out = 1;jj_out < npoints;++jj_out){
            if(ypoints[jj_out] != ypoints[0])
                return false;
        }
        return true;
    }

    /** 両端を延長した点を追加する */
    public void extendBoth(double distwidth_input)
    {
        // Each end segment is passed as (inner point, end point), and the extended point is read
        // from Geom2d's static fields at once; the start pair is given as points 1 then 0, so it
        // extends beyond the start.
        if(npoints < 2) return;
        if(Geom2d.getExtendPoint(xpoints[npoints-2], ypoints[npoints-2], 
                                xpoints[npoints-1], ypoints[npoints-1], distwidth_input)) {
            addLast(Geom2d.intersectionX, Geom2d.intersectionY);
        }
        if(Geom2d.getExtendPoint(xpoints[1], ypoints[1], xpoints[0], ypoints[0], distwidth_input)) {
            addFirst(Geom2d.intersectionX, Geom2d.intersectionY);
        }
    }
    
    /**
     * No duplicate check, unlike add; every point moves up one slot, so the cost grows with the
     * size.
     */
    public void addFirst(double x, double y)
    {
        if(xpoints==null || xpoints.length==npoints)                    // 容量を２倍にする
            increaseSize();

        /** 一つずつ後ろへシフト．最後から．   [i]=[i-1]*/
        int out = npoints;
        int in = npoints - 1;
        
        // Shifting from the end backward keeps each value from being overwritten before it moves.
        while(out > 0){
            xpoints[out] = xpoints[in];
            ypoints[out] = ypoints[in];
            --out;
            --in;
        }
        xpoints[0] = x;
        ypoints[0] = y;
        ++npoints;
    }
    
    /**
     * Appends without the duplicate check that add makes.
     */
    public void addLast(double x_input, double y_input)
    {
        if(xpoints==null || xpoints.length==npoints)                    // 容量を２倍にする
            increaseSize();

        xpoints[npoints] = x_input;        
        ypoints[npoints] = y_input; 
        ++npoints;
    }
    
    /**
     * [distance_input]間隔以下の頂点を省略し、省略した個数を返す
     */
    public int approximate2D(double distance_input)
    {
        // Default: interior points are candidates, and removed points are deleted from the arrays.
        return approximate2D(distance_input, null, true, null);
    }
    
    public int approximate2D(double distance_input, boolean[] removeFlag)
    {
        return approximate2D(distance_input, removeFlag, true, null);
    }
    
    public int approximate2D(double distance_input, boolean[] remove_input, boolean remove_add, final Point3d point1)
    {
        if(distance_input <=0.0){
            ErrorLog.println("Polyline3d::approximate2D distance=" + distance_input);
            return 0;        // 誤差値
        }
        
        if(npoints < 3){
            return 0;        // できない
        }
        
        // Caller flags are handed to Geom2d as given; the default marks interior indexes true and
        // both endpoints false.
        boolean removeFlag[] = remove_input;
        if(removeFlag == null){
            removeFlag = new boolean[npoints];        // 削除フラグ
            for(int i = 1;i < npoints-1;++i)          // 最初と最後だけは抑制
                removeFlag[i] = true;
        }
            
        // Filled by Geom2d; each true entry is removed below.
        boolean[] bufFlag = new boolean[npoints];    // 出力される抑制フラグ
        
        int i_old = Geom2d.approximate(npoints, xpoints, ypoints, removeFlag, bufFlag, distance_input);
        
        if(i_old == 0) return 0;
        // point1 gets the x and y of the first flagged point; its z is left as it was.
        if(point1 != null) {
            for(int ii =0;ii < npoints;++ii){
                if(bufFlag[ii] == true){
                    point1.x = this.xpoints[ii];
                    point1.y = this.ypoints[ii];
                    break;
                }
            }
        }
        // With remove_add false, the count is returned but the arrays and npoints stay unchanged.
        if(!remove_add){
            return i_old;
        }

        // 実際の配列から点を消す
        int out = 0;
        int in = 0;
        
        // Same stable forward compaction as approximate.
        for(in = 0;in < npoints;++in){
            if(bufFlag[in] == false){
                xpoints[out] = xpoints[in];
                ypoints[out] = ypoints[in];
                ++out;
            }
        }
        npoints = out;

        return i_old;
    }
    
    public Point2d getPointDistanceX(double length_input)
    {
        // A negative length, or no points, returns null.
        if(length_input < 0.) {
            ErrorLog.println("Polyline2d::getPointDistanceX nagative distance=" + length_input);
            return null;    // エラー値
        }
        
        if(this.npoints <= 0){
            return null;    // エラー値
        }
        
        // A single point is returned only for a length of 0.
        if(this.npoints == 1) {
            if(length_input == 0.) {
                return new Point2d(this.xpoints[0], this.ypoints[0]);
            }
            else
                return null;
        }
        
        Rect2d r = new Rect2d();
        getRectangle(r);
        // Widening the bounding box by 1 in y makes the vertical probe line reach past every
        // point.
        double miny =r.minY - 1.;           // 交点直線縦の範囲を設ける
        double maxy = r.maxY + 1.;
        
        // The probe is the vertical line at the first x plus the length; e.g. a first x of 10 and
        // a length of 5 probe x = 15.
        double x = this.xpoints[0] + length_input;  
        int jj_in = 0;
        
        // The first segment in storage order that crosses the probe wins, even if the polyline
        // crosses that x several times.
        for(int jj_out = 1;jj_out < this.npoints;++jj_in, ++jj_out){
            if(Geom2d.getIntersection(
                            this.xpoints[jj_in], this.ypoints[jj_in],
                            this.xpoints[jj_out], this.ypoints[jj_out],
                            x, maxy, x, miny)) {
                return new Point2d(Geom2d.intersectionX, Geom2d.intersectionY);
            }
        }    
    
        // No crossing, e.g. a probe beyond the polyline's x extent, logs and returns null.
        ErrorLog.println("Geom2d::getPointDistanceX fail");
        return null;    // エラー値
    }

    /**
     * 引数：Int                     coordsystem                 座標系（番号）
     *       Reportable               stat                       
     * 内容：入力座標系引数を２次元直角座標系番号とみなして平面直角座標に変換
     */
    public final void transformToXY(final int coordsystem_input, Reportable stat)
    {
        // Each point converted by BL2XY.calcXYDegree is replaced by BL2XY's static results; a
        // point that fails stays unchanged, is reported with a 1-based index and does not stop the
        // loop.
        for(int ii=0; ii<npoints; ++ii) {
            if(BL2XY.calcXYDegree(this.xpoints[ii], this.ypoints[ii], coordsystem_input)) {
                this.xpoints[ii] = BL2XY.coordinateX;
                this.ypoints[ii] = BL2XY.coordinateY;
            }
            else {
                if(stat != null) {
                    stat.report(Reportable.WARNING,
                        "座標　東西=" + this.xpoints[ii] + " 南北=" + this.ypoints[ii]
                        + "　は平面直角座標に変換できません"
                        + " 点数=" + npoints + "の" + (ii+1) + "番目の点");
                }
            }
        }
    }


    /**
     * 引数：Int                     coordsystem 座標系（番号）
     *       Reportable               stat       ステータス
     * 内容：入力座標系引数を２次元直角座標系番号とみなして緯度経度に変換
     */
    //     @return 座標系の変換に成功ならtrue．失敗ならfalse．
    public final boolean transformToBL(final int coordsystem_input, Reportable stat)
    {
        // Stops at the first failure and returns false, leaving the points before it already
        // converted; results come back in radians and are stored as degrees, longitude in x and
        // latitude in y.
        for(int ii=0; ii<npoints; ++ii) {
            if(BL2XY.calcBL(this.xpoints[ii], this.ypoints[ii], coordsystem_input)) {
                this.xpoints[ii] = Math.toDegrees(BL2XY.radianL);       // 経度度数 東西座標
                this.ypoints[ii] = Math.toDegrees(BL2XY.radianB);       // 緯度度数 南北座標
            }
            else {
                if(stat != null) {
                    stat.report(Reportable.WARNING,
                        "座標　東西=" + this.xpoints[ii] + " 南北=" + this.ypoints[ii]
                        + "　は緯度経度に変換できません"
                        + " 点数=" + npoints + "の" + (ii+1) + "番目の点");
                }
                // Logged even when no stat receiver is given.
                ErrorLog.println("Polyline2d::)transformToBL fail coordSystem=" + coordsystem_input + " ii=" + ii);
                return false;
            }
        }
        return true;
    }

    /** 引数：double               roundoff              指定確度
     * 内容：座標値を指定確度の位で丸める */
    public final void roundDecimalPlace(double roundoff_input)
    {
        // Same arithmetic as roundTolerance; e.g. with 0.5, 12.3 gives Math.round(24.6) = 25, so
        // 12.5.
        for(int i = 0; i < npoints; ++i) {
            this.xpoints[i] = Math.round(this.xpoints[i] / roundoff_input) * roundoff_input;
            this.ypoints[i] = Math.round(this.ypoints[i] / roundoff_input) * roundoff_input;
        }
    }

    /** 行列で座標変換する */
    public final void transform(Matrix3d matrix_input)
    {
        // Applied through Geom2d to the first npoints points only.
        Geom2d.transform(matrix_input, npoints, xpoints, ypoints);
    }
    
    /** 重心を返す */
    public Point2d getBaryCenter()
    {
        // On success the centre is read from Geom2d's intersectionX and intersectionY fields.
        if(true == Geom2d.getBaryCenter(npoints, xpoints, ypoints)){
            return new Point2d(Geom2d.intersectionX, Geom2d.intersectionY);
        }
        else
            ErrorLog.println("Polyline2d::getBaryCenter fail");
            // Reached only on failure, because the if branch returns.
            return null;
    }
    
    /**  
     * 引数：boolean             left  オフセットする向き
     *      double               offset オフセット距離
     *      boolean              snap  
     */
    public Polyline2d createOffsetPolyline(boolean left, double offset, boolean snap)
    {
        // Fewer than 2 points cannot be offset, and null is returned.
        if(npoints < 2) {
            ErrorLog.println("Polyline2d::createOffsetPolyline npoints=" + npoints);
            return null;    // エラー値
        }
        // Buffers of twice npoints are given to Geom2d, which returns how many entries it filled.
        final double offsetX[] = new double[npoints * 2];
        final double offsetY[] = new double[npoints *2];
        
        int tmpN = Geom2d.getParallelPolyline(npoints, xpoints, ypoints, left, offset, snap, offsetX, offsetY);
        
        // A result with fewer than 2 points is logged and returned as null.
        if(tmpN < 2) {
            ErrorLog.println("Polyline2d::createOffsetPolyline tmpN=" + tmpN);
            return null;
        }
        // The array constructor copies exactly tmpN points, so the new polyline's capacity equals
        // its count.
        return new Polyline2d(tmpN, offsetX, offsetY);
    }
    
    /**
     * Passes both counts so that spare capacity in either set of arrays is not tested.
     */
    public boolean isIntersect(Polyline2d polyline2d_input)
    {
        return Geom2d.isIntersect(this.npoints, this.xpoints, this.ypoints, polyline2d_input.npoints, polyline2d_input.xpoints, polyline2d_input.ypoints);
    }
}
