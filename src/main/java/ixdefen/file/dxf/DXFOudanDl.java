/*
 * Pairs each planned-height label (DL) in a cross-section drawing with the nearest horizontal
 * line. createOudanDl reads the TEXT entities of one layer, strips one of four known prefixes, and
 * parses the rest as a height in metres. It then asks createOudanDlSub for the closest horizontal
 * LINE or POLYLINE on a second layer, and labels with no such line are dropped. The matched
 * instances get their altitude set afterwards and are returned sorted by the label's Y, and
 * getDlCoordOrg later yields the Y of the chosen line's start point.
 */
package ixdefen.file.dxf;

import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.geometry.Geom2d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
* <p>DXFのなかにある 横断 のＤＬ（計画高） に関する情報のクラス </p>
* <p>
* <br>1つのDXFに、複数の DL があるので、
* <br> その 文字とライン 、を格納するクラス。
* </p>
* <p>
*
*
*/
public class DXFOudanDl
implements Comparable
{
    // ------------------------------------------------
    private  DXFText        dxfText;	// 文字自体
    /**
     * Holds either a DXFLine or a DXFPolyline; createOudanDlSub may replace it several times while
     * it searches for the nearest candidate.
     */
    private  DXFEntity      dxfEntity;	// ライン

    // ------------------------------------------------
/** 計画高 [m] */
    private  double         altitude;


/** 文字位置からラインまでの距離 */
    private double  distance;

    /**
     * The prefixes are tried in declaration order and only at the very start of the text, so
     * "DL=24.066" and "DL 24.066" both yield "24.066", while " DL=24.066" with a leading space
     * matches none.
     */
    private static final String  PREFIX_DL_EQUAL   = "DL=";
    private static final String  PREFIX_DL_SPACE   = "DL ";
    // 「三角形」DXFに対応
    private static final String  PREFIX_PLAN_SILTING_TRIANGLE_0   = "計画堆砂高 ▽";
    private static final String  PREFIX_PLAN_SILTING_TRIANGLE_1   = "▽ ";

    /**
    * コンストラクタ
    */
    DXFOudanDl( DXFText    dxfText,	// 文字自体
                DXFEntity  dxfEntity	// ライン(LINE かPOLYLINE)
              )
    {
        this.dxfText   = dxfText;
        this.dxfEntity = dxfEntity;
    }


    // ===========================================================================
    /**
    * 文字自体を返す。
    */
    public DXFText  getDxfText()
    {
        return dxfText;
    }

    /**
    * 文字内の値（標高） [m]  を返す。
    * 文字の形式は "DL=24.066" など
    */
    public double  getAltitude()
    {
        return  altitude;
    }


    /**
    * ライン（LINE or POLYLINE） の起点の原点座標を求める
    * @return  ライン座標のY座標
    */
    public double  getDlCoordOrg()
    {
        // Both branches return the start Y; for a LINE chosen as horizontal this is its height to
        // within 1E-5, and for a polyline it is the first vertex. Any other entity type is logged
        // and yields 0.0.
        if  ( dxfEntity instanceof DXFLine )
        {
            return  ((DXFLine)dxfEntity).getInitY();		// 始端座標
        }
        else if  ( dxfEntity instanceof DXFPolyline )
        {
            return  ((DXFPolyline)dxfEntity).getFirstY();	// 始端座標
        }
        else
        {
            ErrorLog.println(
            "DXFOudanDl::getDlCoordOrg"+
            " unknown dxfEntity "+
            dxfEntity.toString() );
            return	0.0;
        }
    }


    /**
    * Y座標の昇順で並べ替えるメソッド。<BR>
    */
    public int  compareTo( Object  o )
    {
        // Ordering uses only the Y of the label text, not of the line it was paired with, so the
        // sorted array follows the labels from bottom to top.
        DXFOudanDl  t = (DXFOudanDl)o;

        /* 文字（テクスト）の座標を並べ替える */
        double       trickX1  = dxfText.getCoordY();
        double       trickX2  = t.dxfText.getCoordY();

        if  ( trickX1 < trickX2 )
        {
            return(-1);
        }
        else if  ( trickX1 > trickX2 )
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
    * 配列を作成するメソッド　[インスタンス化メソッド]。<BR>
    * 文字（TEXT）のＤＬ情報に対し、
    * どの線分（LINE, POLYLINE)に対応しているか、を思考し、
    * インスタンス配列を作成します。
    * <BR>
    *
    * 出来た配列は 文字のＹ座標値（実際には仮想のＹ座標）に関して昇順になっています。
    */
    public static final DXFOudanDl[]
    createOudanDl(
    DXFData     data,		// DXF全体の情報
    String      layer0,		// TEXTの希望レイヤー
    String      layer1,		// LINEとPOLYLINE の希望レイヤー
    Reportable  reportObj	//  メッセージ出力先
    )
    {
        // Both layers must exist before anything is read: the text layer is checked first, and a
        // missing layer ends the method with a warning and null.
        if ( !data.hasDxfLayer( layer0 ) )
        {
            // エラーメッセージ
            String s =
            data.getFileName() + 	// DXFファイル
            "にレイヤ「"+ layer0 + "」ない"+
            "ので、"+
            "DLのテキストの情報が取得できません" ;

            reportObj.report(Reportable.WARNING, s);
            return null;
        }

        DXFLayer   layerObj0  = data.getDxfLayer(layer0);


        /*--------------------------------*/
        /*　ラインの情報を得る  */
        /*--------------------------------*/
        if ( !data.hasDxfLayer( layer1 ) )
        {
            // エラーメッセージ
            String s =
            data.getFileName() + 	// DXFファイル
            "にレイヤ「"+ layer1 + "」ない"+
            "ので、"+
            "DLのライン・ポリラインの情報が取得できません" ;

            reportObj.report(Reportable.WARNING, s);
            return null;
        }

        DXFLayer   layerObj1  = data.getDxfLayer(layer1);

        DXFLine    []  lines     = layerObj1.getLineArray();
        DXFPolyline[]  polylines = layerObj1.getPolylineArray();

        // Lines and polylines are taken only from layer1, not from the whole drawing, and null is
        // returned only when that layer has neither kind.
        if  ( lines == null  &&  polylines == null )
        {
            // エラーメッセージ
            String s =
            data.getFileName() + 	// DXFファイル
            "のレイヤ「"+ layer1 + "」には"+
            "ライン・ポリラインがない"+
            "ので、"+
            "DLの情報が取得できません" ;
            reportObj.report(Reportable.WARNING, s);
            return null;
        }


        // Texts come only from layer0; a missing or empty text array is reported and yields null.
        DXFText    text_s [] = layerObj0.getTextArray();
        if  ( text_s == null  ||  text_s.length == 0 )
        {
            // エラーメッセージ
            String s =
            data.getFileName() + 	// DXFファイル
            "のレイヤ「"+ layer0 + "」には"+
            "テキストがない"+
            "ので、"+
            "DLの情報が取得できません" ;
            reportObj.report(Reportable.WARNING, s);
            return null;
        }

        /*------------------------------------------------*/
        /*  出力を ArrayListクラスで受け取る  */
        /*------------------------------------------------*/
        ArrayList  v = new ArrayList(10);

        String  string1;
        double  altitude;


        /*------------------------------------------------*/
        /*  DXF全体を参照して数値をつかませる
        /*------------------------------------------------*/
        for ( int i = 0;  i < text_s.length;  i++ )
        {
            String string0 = text_s[i].getString();
            // Texts with a null or empty string are skipped before any prefix test.
            if  ( string0 == null  ||  string0.length() == 0 )  continue;

            /*タグのなかに DL がある場合  */
            if  ( string0.indexOf(PREFIX_DL_EQUAL) == 0 )
            {
                string1 = string0.substring( PREFIX_DL_EQUAL.length() );
            }
            else if  ( string0.indexOf(PREFIX_DL_SPACE) == 0 )
            {
                string1 = string0.substring( PREFIX_DL_SPACE.length() );
            }
            else if  ( string0.indexOf(PREFIX_PLAN_SILTING_TRIANGLE_0) == 0 )
            {
                // 「三角形」DXFに対応
                string1 = string0.substring( PREFIX_PLAN_SILTING_TRIANGLE_0.length() );
                Chk.wrt("DXFOudanDl::createOudanDl　TEXT string1=["+string1+"]");
            }
            else if  ( string0.indexOf(PREFIX_PLAN_SILTING_TRIANGLE_1) == 0 )
            {
                // 「三角形」DXFに対応
                string1 = string0.substring( PREFIX_PLAN_SILTING_TRIANGLE_1.length() );
                Chk.wrt("DXFOudanDl::createOudanDl　TEXT string1=["+string1+"]");
            }
            else	continue;

            // Text that does not pass StringUtil.isNumber after its prefix is removed is skipped
            // without a message, e.g. "DL=ab".
            if ( ! StringUtil.isNumber( string1 ) )  continue;

            // 実数になる[m]
            altitude = StringUtil.parseDouble( string1 );

            /*------------------------------------------------*/
            /* ArrayList の v に追加  */
            /*------------------------------------------------*/
            DXFOudanDl t2 = createOudanDlSub(
                                             text_s[i], 	//文字自体
                                             lines,	// ライン配列
                                             polylines	// ポリライン配列
                                             );

            // The constructor does not take the height, so it is written into the returned
            // instance here; a null result means layer1 had no horizontal candidate, and the label
            // is dropped.
            if ( t2 != null )
            {
                // 計画高を設定
                t2.altitude  = altitude;

                v.add(t2);
            }
        }


        /* 出来たものがZeroだという場合を排除 */
        if ( v.isEmpty() )  return null;


        /* リストから 配列に変換 */
        Object      []  t2  = v.toArray();

        /* キャスト操作  */
        DXFOudanDl[]  t3  =new DXFOudanDl[t2.length];
        // Copying into a typed array lets the caller receive DXFOudanDl[] rather than Object[];
        // the sort below then applies compareTo.
        System.arraycopy( t2, 0, t3, 0, t2.length );


        /*------------------------------------------------*/
        /*  Y値の昇順で並べ替える  */
        /*------------------------------------------------*/
        Arrays.sort( t3 );

        return  t3;

    }	// createOudanDl()


    // ==================================================================
    /**
    * "DL=" などの文字から配列を作成するメソッド。<BR>
    * 上位のメソッド（上記）内で使う。<BR>
    * 文字に最も近い水平なラインを選択する。<BR>
    *
    */
    private static final DXFOudanDl
    createOudanDlSub(
    DXFText     text_s,		// DL の文字
    DXFLine    []  lines,		// レイヤーの中の Line配列
    DXFPolyline[]  polylines	// レイヤーの中の Polyline 配列
    )
    {
        /*------------------------------------------------*/
        /*  DXFText ( "DL=" 情報）に対し
        /*      LINE と
        /*      POLYLINE の
        /*  インスタンスを作成する  */
        /*------------------------------------------------*/
        double    textX  = text_s.getCoordX();
        double    textY  = text_s.getCoordY();

        // Search state: dxfDl is created on the first candidate and then reused, with min holding
        // the squared distance of the best candidate so far, so square roots are taken only when a
        // distance is stored.
        DXFOudanDl  dxfDl = null;
        double    d;		// 最近点までの距離の二乗
        double    min       = Double.MAX_VALUE;	// 距離の二乗の最小値


        /*--------------------------------*/
        /*  DXFOudanDlクラスを作成する
        /*--------------------------------*/
        if  ( lines != null )
        {
            for ( int j = 0;  j < lines.length;  j++ )
            {
                double    x1 = lines[j].getInitX();
                double    y1 = lines[j].getInitY();
                double    x2 = lines[j].getTermX();
                double    y2 = lines[j].getTermY();

                // Only LINEs whose ends differ in Y by at most 1E-5 are candidates; a sloped line
                // is ignored even if it lies closer to the text.
                if ( Math.abs( y2-y1 ) > 1E-5 )  continue;

                /* 最近点までの距離を求める */
                Geom2d.getNearestPoint( textX, textY, x1, y1, x2, y2 );
                // getNearestPoint leaves its result in static fields of Geom2d, so they are read
                // right after the call, before the next call overwrites them. If text at (5, 2)
                // gets nearest point (5, 0), then d = 0 + 4 = 4 and the stored distance is 2.
                x1  = Geom2d.intersectionX ;
                y1  = Geom2d.intersectionY ;
                x1  -=  textX ;
                y1  -=  textY ;
                d   =   x1*x1 + y1*y1 ;

                // The comparison below is strict, so on equal distances the first candidate wins;
                // since LINEs are scanned before POLYLINEs, a LINE beats an equally close
                // POLYLINE.
                if  ( dxfDl == null )
                {
                    dxfDl = new DXFOudanDl( text_s, lines[j] );
                    dxfDl.distance = Math.sqrt( d );
                    min     = d	;
                }
                else if ( d < min )
                {
                    dxfDl.dxfEntity   = lines[j];
                    dxfDl.distance = Math.sqrt( d );
                    min       = d	;
                }
            }	//for
        }	//if

        if  ( polylines != null )
        {
            for ( int j = 0;  j < polylines.length;  j++ )
            {
                // Y座標の同一のものを選択する
                if ( !polylines[j].isSameY() ) continue;

                /* 最近点までの距離を求める */
                Geom2d.getNearestPoint(
                textX, 	textY, 			// 主標点
                polylines[j].getCount(),		// 節点数
                polylines[j].getX(),
                polylines[j].getY()
                );

                // Same static-field read as for LINEs, here for the nearest point on the polyline,
                // which is passed to getNearestPoint as a vertex count plus X and Y arrays.
                double x1  = Geom2d.intersectionX ;
                double y1  = Geom2d.intersectionY ;
                x1  -=  textX ;
                y1  -=  textY ;
                d   =   x1*x1 + y1*y1 ;

                if  ( dxfDl == null )
                {
                    dxfDl = new DXFOudanDl( text_s, polylines[j] );
                    dxfDl.distance = Math.sqrt( d );
                    min     = d	;
                }
                else if ( d < min )
                {
                    dxfDl.dxfEntity   = polylines[j];
                    dxfDl.distance = Math.sqrt( d );
                    min       = d	;
                }
            }
        }

        // Null is returned when neither array held a horizontal candidate, and the caller treats
        // that as no match for this label.
        return	dxfDl;

    }	// createOudanDlSub


}
