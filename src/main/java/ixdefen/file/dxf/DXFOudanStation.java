/*
 * Finds station labels such as "NO.109+10.000" or "EP" among all texts of a drawing and turns each
 * into a distance along the route. createOudanStation strips spaces, removes a known station
 * prefix or recognises an end-point tag, and drops a trailing bracketed note. It then converts the
 * address: a plain number, or the part before '+', is multiplied by the 20 m pitch and the part
 * after '+' is added. An end-point tag without a number gets the caller's default distance.
 * Results are sorted by the Y of the text, and isStationName and reportStationName use the same
 * two prefix tables.
 */
package ixdefen.file.dxf;

import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
* <p>	DXF-OUDAN内のある「測点(そくてん）」に関する情報のクラス</p>
* <p>
*
*
*/
public class DXFOudanStation
implements Comparable
{
    // -----------------------------------------------------------------------
    private  DXFText	dxfText;	// 文字


    // ------------------------------------------------
/** テキストの文字列そのもの;
*  "NO.109+10.000" など。
*  外部からは使わないでください。
*/
    private	String  station0;

/** 測点（測点アドレス）;
* 空白を除去し、最初の文字「NO.」などは除外する。
* "NO.109+10.000"  の場合 "109+10.000" など。
* 「EP」などの場合は、空白を除去した文字列全体。
* 外部からは使わないでください。
*/
    private	String  station2;

/** station2 を数値で示したもの, "+"の前を20倍する
* 　	"109+10.000" →　( 109 * 20 ) + ( 10.000 ) → 2190.0
* 　station2 が
* 　"EP" などの場合は、defaultDistance になる。
*/
    private	double	distance;


 /** 測点（測点アドレス）の接頭辞。
 * 　NO.など　。
 * 　DXF上でどのようなタグになっているかは調べないとならない。  */
 private static final String []
 PREFIX_NO_POINT =
 {"NO.",
  "ANO.",
  "BNO.",
  "ENO.",
  "IP.",
  "AIP.",
  "BIP.",
  "BC.",
  "EC.",
  "測点NO.",
  "測点No.",
  "測点GNO."
 } ;

 /** 測点（測点アドレス）の 終端を示す線分につめるタグ　;
 * 横断ということで「EP」。
 * 　DXF上でどのようなタグになっているかは調べないとならない。  */
 private static final String [] PREFIX_END_POINT =
 {"EP",
  "AEP",
  "BEP",
  "測点EP"
  } ;


     private static final String        STRING_EP          = "EP";

    /**
     * For example "NO.3+5" becomes 3 × 20 + 5 = 65.0, and "NO.4" becomes 4 × 20 = 80.0.
     */
    private static final double  	STATION_PITCH          = 20.0;	// 測点間隔[m]

    /**
    * コンストラクタ
    *
    */
    DXFOudanStation(
    DXFText  dxfText	,
    String   station0	,
    String   station2	,
    double   distance
    )
    {
        this.dxfText	        	= dxfText;
        this.station0				= station0;
        this.station2				= station2;
        this.distance			= distance;
    }


    // ===========================================================================

    /**
    *  文字自体を返す。
    */
    public DXFText  getDxfText()
    {
        return  this.dxfText;
    }


    /**
    * テキストの文字列そのものを返す。
    */
    public String  getStation0()
    {
        return  this.station0;
    }



    /**
    * 測点（アドレス）を返す。
    * 文字中の「NO.」などは除外。
    */
    public String  getstation2()
    {
        return  this.station2;
    }

    /**
    * 測点（測点アドレス）を数値で返す。
    * 　	"109+10.000" →　( 109 * 20 ) + ( 10.000 ) → 2190.0
    * station2 が
    * "EP" などの場合は、defaultDistance が返り値になる。
    */
    public double  getDistance()
    {
        return  this.distance;
    }


    /**
    * Ｙの標点の昇順で並べ替えるメソッド。<BR>
    */
    public int  compareTo( Object  o )
    {
        // Only the label's Y decides the order, so the array follows the text positions rather
        // than the computed distances.
        DXFOudanStation  t = (DXFOudanStation)o;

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

    }	// compareTo


    // ========================================================================

    /**
    * 配列を作成するメソッド。<BR>
    * DXF全体のなかの文字から、"NO."などの文字のある配列です。
    * <BR>
    *
    * 出来た配列は Y座標の値 昇順になっています。
    */
    public static final DXFOudanStation[]
    createOudanStation(
    DXFData      data,	// DXF全体の情報
    double       defaultDistance,	// EP などの場合の追加距離
    Reportable   reportObj	//  メッセージ出力先
    )
    {
        // Texts are taken from the whole drawing, not from one layer, so any text anywhere that
        // starts with a station prefix is picked up.
        DXFText    []  text_s = data.getTextArray();

        if  ( text_s == null  ||  text_s.length == 0 )
        {
            // エラーメッセージ
            String s =
            data.getFileName() + 	// DXFファイル
            "にはテキストがない"+
            "ので、"+
            "測点の情報が取得できません" ;

            reportObj.report(Reportable.WARNING, s);
            return null;
        }

        /*------------------------------------------------*/
        /*  出力を ArrayListクラスで受け取る  */
        /*------------------------------------------------*/
        ArrayList  arrayList = new ArrayList(10);

        double  s2;

        /*--------------------------------*/
        /*  文字（テキスト）内から文字を選択
        /*--------------------------------*/
        for ( int i = 0;  i < text_s.length;  i++ )
        {
            String str0 = text_s[i].getString();
            // Texts with a null or empty string are skipped before spaces are removed.
            if  ( str0 == null  ||  str0.length() == 0 )  continue;

            /* 空白文字 を除外する */
            String   stationString  = StringUtil.removeSpace( str0 );
            
            // 0: NO.などの測点タグ, 1: EPなどの終端タグ
            int euc = 0;
            
            // Stays null unless a tag matches; euc is set to 1 only for an end-point tag, which
            // later allows the default distance to be used.
            String stationAddress = null; 

            /* 余計な接頭辞「NO.」をとる  */
            for ( int j = 0; j < PREFIX_NO_POINT.length; j++ )
            {
                /*タグのなかに「NO.」がある場合  */
                if  ( stationString.indexOf( PREFIX_NO_POINT[j] ) == 0 )
                {
                    // Prefixes are tested in table order at index 0 only, and the first match
                    // wins: "測点NO.12" does not start with "NO.", so it is matched by "測点NO." and
                    // cut to "12".
                    stationAddress =  stationString.substring( PREFIX_NO_POINT[j].length() );
                    break;
                }
            }
            
            // End-point tags are checked only when no station prefix matched; the whole string,
            // tag included, becomes the address, so "EP" stays "EP".
            if  ( stationAddress == null ) 
            {
                for ( int j = 0; j < PREFIX_END_POINT.length; j++ )
                {
                /*タグのなかに「EP」がある場合  */
                   if  ( stationString.indexOf( PREFIX_END_POINT[j] ) == 0 )
                   {
                      stationAddress = stationString;
                      euc = 1;
                   }
                }
            }

            // 文字中に NO. や EP などの測点タグがあった
            if ( stationAddress != null ) 
            {
                /*ここで （NO.10+10 を　210.0 などに変換する。  */
                 // （ ）を取る。
                if  ( stationAddress.indexOf('(') > 0  &&  stationAddress.indexOf(')') > 0 )
                {
                    // A bracketed note is removed only when '(' is not the first character and ')'
                    // is the last: "12+5.0(BC)" becomes "12+5.0", while "12(a)b" is kept as is.
                    int p0 = stationAddress.indexOf('(');
                    int p1 = stationAddress.indexOf(')');
                    // '('が途中にあり、最後に')'が来る場合のみ
                    if  ( p0 > 0  &&  p1 == stationAddress.length() - 1)
                    {
                        String  s1 = stationAddress.substring(0,p0);
                        Chk.wrt("DXFOudanStation::createOudanStation"+" remove kakko ["+stationAddress+"] -> ["+s1+"]");
                        stationAddress  = s1;
                    }
                }
                
                // A plain number is a whole count of stations: "5" gives 5 × 20 = 100.0.
                if  ( StringUtil.isNumber( stationAddress ) )
                {
                   s2    =  STATION_PITCH * StringUtil.parseDouble( stationAddress );
                }
                else if  ( stationAddress.indexOf('+') > 0 )
                {
                   // The text before the first '+' counts stations and the text after it is metres
                   // beyond that station: "2+7.5" gives 2 × 20 + 7.5 = 47.5.
                   int   p2    =   stationAddress.indexOf('+');
                   int   len    =   stationAddress.length();
                   String t1   =   stationAddress.substring( 0, p2 );
                   String t2   =   stationAddress.substring( p2+1, len );
                   s2   =   STATION_PITCH * StringUtil.parseDouble( t1 ) + StringUtil.parseDouble( t2 );
                }
                else if  ( euc == 1 )
                {
                   // Reached only for an end-point tag that neither passes isNumber nor has a '+'
                   // after its first character, such as plain "EP".
                   s2 = defaultDistance;
                }
                else
                {
                   // Any other address is logged, reported as a warning when reportObj is set, and
                   // skipped without adding an instance.
                   ErrorLog.println("DXFOudanStation::createOudanStation not yet station2=["+stationAddress+"]");
                   if  ( reportObj != null )
                   {
                      String  m =
                      "DXFのテキスト「"+ str0 +
                      "」から測点の追加距離が計算できません" ;
                      reportObj.report(Reportable.WARNING, m);
                   }
                   continue;
                }
                
                /*------------------------------------------------*/
                /* ArrayList の arrayList に追加
                /*------------------------------------------------*/
                DXFOudanStation  o = new DXFOudanStation(
                                                         text_s[i],
                                                         str0,		// XXNO.100などで
                                                         stationAddress,
                                                         s2
                                                         );

                // station0 keeps the original text with its spaces, while station2 is the trimmed
                // address that was actually converted.
                arrayList.add( o );    // ArrayList に追加
            }
        }


        /*------------------------------------------------*/
        /* 出来たものがZeroだという場合を排除 */
        /*------------------------------------------------*/
        if ( arrayList.isEmpty() )  return null;



        Object      []  t2  = arrayList.toArray();
        DXFOudanStation[]  t3  =new DXFOudanStation[t2.length];
        System.arraycopy( t2, 0, t3, 0, t2.length );

        Arrays.sort( t3 );

        return  t3;

    }	// createOudanStation()



    // ============================================
    /**
    * 指定文字が測点の接頭辞で始まるかどうかを報告するメソッド。<BR>
    * <pre>
    * 空白を除去した文字が PREFIX_NO_POINT または PREFIX_END_POINT の
    * いずれかで始まれば true 、
    * "A" の文字をいれたら   false が報告される。
    * </pre>
    */
    public static final boolean  isStationName( String  str0 )
    {
        // Uses the same space removal and start-of-string tests as createOudanStation but makes no
        // numeric check, so "NO.abc" still returns true.
        if  ( str0 == null  ||  str0.length() == 0 )  return( false );

        /* 空白文字 を除外する */
        String  stationString  = StringUtil.removeSpace( str0 );

        for ( int j = 0; j < PREFIX_NO_POINT.length; j++ )
        {
            /*タグのなかに「^^^NO.」がある場合  */
            if  ( stationString.indexOf( PREFIX_NO_POINT[j] ) == 0 )
            {
                return( true );
            }
        }

        for ( int j = 0; j < PREFIX_END_POINT.length; j++ )
        {
            /*タグのなかに「^^^EP」がある場合  */
            if  ( stationString.indexOf( PREFIX_END_POINT[j] ) == 0 )
            {
                return( true );
            }
        }

        return false;

    }	// isStationName()


    // ------------------------------------------------------------

    /**
    * 記号管理するための「測点」のリストを報告。<BR>
    */
    public static final void  reportStationName( Reportable reportObj )
    {
        int  i;
        // Writes every station prefix and then every end-point tag, one per report line, each with
        // a leading tab.
        for ( i = 0; i < PREFIX_NO_POINT.length; i++ )
        {
            reportObj.report(
            Reportable.REPORT, 
            ("\t"+ PREFIX_NO_POINT[i])
            );
        }

        for ( i = 0; i < PREFIX_END_POINT.length; i++ )
        {
            reportObj.report(
            Reportable.REPORT, 
            ("\t"+ PREFIX_END_POINT[i])
            );
        }

        return;

    }	// reportStationName()
}
