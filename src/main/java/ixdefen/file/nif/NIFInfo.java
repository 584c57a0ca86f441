/*
 * Describes a picked map element for display: it stores the element with the pick coordinates in
 * the PickInfo base and builds a one-line Japanese message for it. The instance getMessage ignores
 * its coordinates and delegates to the static version. That version starts with a label chosen by
 * type code, then appends layer, key code, line type and, when nonzero, the vertical display
 * shift. update retargets the object by refreshing both the base and the typed field.
 */
package ixdefen.file.nif;

import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.PickInfo;

/*
    NIFElemの情報を保持するクラス
*/
public class NIFInfo extends PickInfo
{
    ////////////////////////// フィールド //////////////////////////

    //////////////////// 定数 ////////////////////

    // レイヤコード配列の大きさ
    public static final int LAYER_ARRAY = 10000; 

    ////////////////// 要素の種類 /////////////////////

    public static final int TYPE_UNKNOWN = 0;
    /**
     * The switches below give labels only to 1, 20, 27 and 61; 0, 1000 and 1001 get no label here.
     */
    public static final int TYPE_LINE = 1;
    public static final int TYPE_ANNOTATION = 20;
    public static final int TYPE_SYMBOL = 27;
    public static final int TYPE_POLYGON = 61;
    public static final int TYPE_WHOLE = 1000;
    public static final int TYPE_BOUNDARY = 1001;
   
    // 選択された要素
    protected NIFElem nifElem;

    ///////////////////// コンストラクタ ////////////////////////

    public NIFInfo(double dx, double dy, double dz, NIFElem nifElem)
    {
	super(dx, dy, dz, nifElem, false);
	this.nifElem = nifElem;
    }

    ////////////////////////// メソッド //////////////////////////

    //////////////////////// 問い合わせ ////////////

    /*
	メッセージを取得する
    */
    public String getMessage(double dx, double dy, double dz)
    {
	return getMessage(nifElem);
    }

    public static String getMessage(NIFElem nifElem)
    {
	StringBuffer sb = new StringBuffer();
	// Unknown codes add no label, so the message then begins with the layer; code 20 is cast to
	// NIFAnnotation to read its text and optional comment.
	switch (nifElem.getTypeCode()){
	case  TYPE_LINE:
	    sb.append("線分 ");
	    break;
	case TYPE_ANNOTATION:
	    {
		NIFAnnotation anno = (NIFAnnotation)nifElem;
		sb.append("注記 [" + anno.getAnnotation() + "] ");
		String comment = anno.getComment();
		if (comment != null){
		    sb.append(" " + comment + " ");
		}
	    }
	    break;
	case TYPE_SYMBOL:
	    sb.append("シンボル ");
	    break;
	case TYPE_POLYGON:
	    sb.append("ポリゴン ");
	    break;
	default:
	    break;
	}

	sb.append("レイヤ=" + nifElem.getLayerCode());
	sb.append(" キーコード=" + nifElem.getKeyCode());
	sb.append(" ラインタイプ=" + nifElem.getLineType());
	double upShift = nifElem.getUpShift();
	// A zero shift is left out entirely; otherwise it is formatted through Fmt.fmt with 2 as its
	// digit argument and suffixed with m.
	if (upShift != 0.0){
	    sb.append(" 垂直シフト表示=" + Fmt.fmt(upShift, 2) + "m");
	}
	return sb.toString();
    }

    /*
	レイヤコードを取得する
    */
    public final int getLayerCode()
    {
	return nifElem.getLayerCode();
    }

    /*
	選択された要素を更新する
    */
    public final void update(double dx, double dy, double dz, 
			     NIFElem nifElem)
    {
	// The base and this field are set together so that getMessage, getLayerCode and is3D describe
	// the new element.
	super.update(dx, dy, dz, nifElem, false);
	this.nifElem = nifElem;
    }
    
    /*
	NIFElemが3Dであるか否か
    */
    public boolean is3D()
    {
	return nifElem.is3D();
    }
 
    /*
	要素種別名を取得する
    */
    public final static String getTypeName(int code)
    {
	switch (code){
	case TYPE_LINE:
	    return "線分";
	case TYPE_ANNOTATION:
	    return "注記";
	case TYPE_SYMBOL:
	    return "シンボル";
	case TYPE_POLYGON:
	    return "ポリゴン";
	default:
	    // Any other code, including TYPE_WHOLE and TYPE_BOUNDARY, is logged and yields null, so
	    // callers must handle a null name.
	    ErrorLog.println("NIFInfo::getTypeName typeCode=" + code);
	    return null;
	}
    }
    
}
