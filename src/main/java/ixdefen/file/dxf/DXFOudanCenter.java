/*
 * Collects the cross-section centre lines of a DXF drawing. createOudanCenter scans every LINE and
 * POLYLINE in the data, keeps those on either requested layer that run parallel to the Y axis, and
 * wraps each one in an instance. It returns them sorted by the Y of their start point. Each
 * instance holds exactly one entity, and getCenterCoordOrg gives the X of that start point, which
 * is the centre position of the section.
 */
package ixdefen.file.dxf;

import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

/**
* <p>DXFのなかにある 横断の中心線  に関する情報のクラス </p>
* <p>
* <br>1つのDXFに、複数の 中心線 があるので、
* <br> その ライン 、を格納するクラス。
* </p>
* <p>
*
*/
public class DXFOudanCenter
implements Comparable
{
    // -----------------------------------------------------------------------
    private  DXFLine         dxfLine;	// ライン; LINE 利用
    /**
     * Each constructor sets one of these two fields and leaves the other null; getCenterCoordOrg
     * and compareTo both test dxfLine first, so a LINE takes precedence if both were set.
     */
    private  DXFPolyline	dxfPolyline;	// ライン; POLYLINE 利用


    /**
    * コンストラクタ
    * @param dxfLine	ライン情報
    */
    DXFOudanCenter( DXFLine    dxfLine )
    {
        this.dxfLine  = dxfLine;
    }


    /**
    * コンストラクタ
    * @param dxfPolyline	ライン情報
    */
    DXFOudanCenter( DXFPolyline dxfPolyline )
    {
        this.dxfPolyline = dxfPolyline;
    }


    // ===========================================================================

    /**
    * 中心線の原点座標を求める
    * @return  中心線のX座標
    */
    public double  getCenterCoordOrg()
    {
        // For instances built by createOudanCenter, a LINE's start X equals its end X to within
        // 1E-5, so the start point stands for the whole line; 0.0 with a log entry is returned
        // only when neither entity is set.
        if  ( dxfLine != null )
        {
            return  dxfLine.getInitX();		// 始端座標
        }
        else if  ( dxfPolyline != null )
        {
            return  dxfPolyline.getFirstX();		// 始端座標
        }
        else
        {
            ErrorLog.println(
            "DXFOudanCenter::getCenterCoordOrg"+
            " both dxfLine and dxfPolyline are null");
            return	0.0;
        }
    }


    /**
    * Y座標の昇順で並べ替えるメソッド。<BR>
    */
    public int  compareTo( Object  o )
    {
        // Only the Y of each start point is compared, so two centre lines starting at the same
        // height compare as equal whatever their X.
        DXFOudanCenter  t = (DXFOudanCenter)o;

        /* DXFLine が優先 */
        double t1 = dxfLine != null ? dxfLine.getInitY()
                    : dxfPolyline.getFirstY();		// 始端座標

        double t2 = t.dxfLine != null ? t.dxfLine.getInitY()
                    : t.dxfPolyline.getFirstY();		// 始端座標

        if  ( t1 < t2 )
        {
            return(-1);
        }
        else if  ( t1 > t2 )
        {
            return(1);
        }
        else
        {
            return(  0 );
        }

    }	// compareTo()


    // ========================================================================
    /**
    * 配列を作成するメソッド。<BR>
    *
    * 出来た配列は横断では、Y座標（実際には仮想のY座標）に関して昇順になっています。
    * <BR> X値が異なるLINE（垂直線以外）やPOLYLINE は排除します。
    */
    public static final DXFOudanCenter[]
    createOudanCenter(
    DXFData     data,	// DXF全体の情報
    String      layer0,	// 希望レイヤー
    String      layer1,	// もう一つの希望レイヤー
    Reportable  reportObj	//  メッセージ出力先
    )
    {
        DXFLine    []  lines     = data.getLineArray();
        DXFPolyline[]  polylines = data.getPolylineArray();

        // Null is returned here, after a warning, only when the data has neither array; empty
        // arrays still pass and end up in the empty-result check below.
        if  ( lines == null  &&  polylines == null )
        {
            // エラーメッセージ
            String s = data.getFileName() +	// DXFファイル
                "には"+
                "ライン・ポリラインがない"+
                "ので、"+
                "中心線の情報が取得できません" ;
            reportObj.report(Reportable.WARNING, s);
            return null;
        }

        ArrayList  v = new ArrayList(10);
        int i;
        
        if  ( lines != null )
        {
            for ( i = 0;  i < lines.length;  i++ )
            {
                // A layer name matches case-insensitively, so with layer0 "center" a LINE on layer
                // "CENTER" is kept; a null layer argument simply never matches.
                if  ( (layer0 != null && 
                       lines[i].getLayerName().compareToIgnoreCase( layer0 ) == 0) || 
                      (layer1 != null && 
                       lines[i].getLayerName().compareToIgnoreCase( layer1 ) == 0))
                {   
                    // 途中のLINEを排除する
                    double x1 = lines[i].getInitX();		// 始端座標
                    double x2 = lines[i].getTermX();	// 終端座標
                    // Drops any LINE whose ends differ in X by more than 1E-5: a line from (3.0,
                    // 0.0) to (3.0, 12.0) is kept, one from (3.0, 0.0) to (3.1, 12.0) is skipped.
                    if ( Math.abs( x2-x1 )  > 1E-5 )  continue;
                    
                    v.add( new DXFOudanCenter( lines[i] ) );
                }
            }
        }
        
        if  ( polylines != null)
        {
            for ( i = 0;  i < polylines.length;  i++ )
            {
                if  ( (layer0 != null && 
                       polylines[i].getLayerName().compareToIgnoreCase( layer0 ) == 0) || 
                      (layer1 != null && 
                       polylines[i].getLayerName().compareToIgnoreCase( layer1 ) == 0))
                {
                    // ２点より少ないものは排除する
                    if ( polylines[i].getCount() < 2 ) continue;
                    
                    // 途中のLINEを排除する
                    // X座標の同一のものだけを選択する
                    if ( ! polylines[i].isSameX() ) continue;
                    
                    // A polyline is excluded if it has fewer than two vertices or if isSameX
                    // returns false; the vertex count is checked first.
                    v.add( new DXFOudanCenter( polylines[i] ) );
                }
            }
        }
        
        
        /* 出来たものがＺｅｒｏだという場合を排除 */
        if ( v.isEmpty() )  return null;

        /* リストから 配列に変換 */
        Object   [] t2  = v.toArray();

        /* キャスト操作  */
        DXFOudanCenter[]  t3  =new DXFOudanCenter[t2.length];
        // Arrays.sort on objects is stable, so centre lines with equal start Y keep the order
        // collected here, with LINEs ahead of POLYLINEs.
        System.arraycopy( t2, 0, t3, 0, t2.length );


        /*------------------------------------------------*/
        /*  Y値の昇順で並べ替える  */
        /*------------------------------------------------*/
        Arrays.sort( t3 );

        return  t3;

    }	// createOudanCenter

}
