/*
 * Static helpers over arrays of JPGISFeature: copying a list into an array, uniting the features'
 * 2D extents, summing their vertex counts and sorting them by the text of one attribute. Each
 * method handles null or empty input at its top by returning null or zero, and every method except
 * the copy helper logs that case.
 */
package ixdefen.file.jpgis;

import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.geometry.Rect2d;
import ixdefen.util.ErrorLog;
import ixdefen.util.SortString;

public class JPGISFeatureUtil
{
    /*
     * ArrayListから配列に変換します。
     *
     */
    public static JPGISFeature[]
    systemArraycopy( ArrayList	arrayList )
    {
		if( arrayList == null ){
			return( null );
		}

		// An empty list gives null, not a zero-length array, so callers must check for null in
		// both cases.
		if( arrayList.isEmpty() ){
			return( null );
		}

        Object[]	refers = arrayList.toArray();
        JPGISFeature[]	jpgisFeature = new JPGISFeature[refers.length];
        // System.arraycopy checks each element's type, so a list holding anything other than
        // JPGISFeature throws ArrayStoreException.
        System.arraycopy(
            refers, 0,
            jpgisFeature, 0,
            refers.length );

        return( jpgisFeature );
    }  // systemArraycopy()



    /**
     * 指定されたJPGISFeature[]の領域を取得します
     *
     * @param jpgisFeature 対象の配列
     * @return Rect2d 各要素の領域を包含する矩形
     */
    public static Rect2d
    getRect2d( JPGISFeature[]		jpgisFeature )
    {
        if( (jpgisFeature == null) || (jpgisFeature.length == 0) ){
            ErrorLog.println( "JPGISFeatureUtil::getRect2d jpgisFeature is null" );
            return( null );
        }

        // Starts from a fresh Rect2d and expands it by each feature's bounding box; a null entry
        // in the array throws NullPointerException.
        Rect2d	rect2d = new Rect2d();

        for( int idx = 0; idx < jpgisFeature.length; idx++ ){
            rect2d.expand( jpgisFeature[idx].getBoundingBox() );
        }

        return( rect2d );
    }  // getRect2d()



    /**
     * 頂点数の合計を返す
     *
     *
     */
    public static int
    getVertexCount( JPGISFeature[]		jpgisFeature )
    {
        if( (jpgisFeature == null) || (jpgisFeature.length == 0) ){
            ErrorLog.println( "JPGISFeatureUtil::getVertexCount jpgisFeature is null" );
            return( 0 );
        }

        int vertexCount = 0;
        // Adds up each feature's own count in an int, which overflows without warning for a very
        // large total.
        for( int idx = 0; idx < jpgisFeature.length; idx++ ){
            vertexCount += jpgisFeature[idx].getVertexCount();
        }

        return( vertexCount );
    }  // getVertexCount()



    /**
     * JPGISFeatureの配列を指定属性で昇順ソートします。
     *
     * @param jpgisFeature0  ソート対象の配列
     * @param localName  昇順ソートする属性のローカル名
     * @return  昇順ソートされたJPGISFeatureの配列を返します。
     */
    public static JPGISFeature[]
    sortByAttribute(
    JPGISFeature[]		jpgisFeature0,
    String			localName )
    {
        if( (jpgisFeature0 == null) || (jpgisFeature0.length == 0) ){
            ErrorLog.println( "JPGISFeatureUtil::sortByAttribute jpgisFeature0 is null" );
            return( null );
        }

        // A single element is returned as the same array, not as a copy.
        if( jpgisFeature0.length == 1 ){
            return( jpgisFeature0 );
        }

        /*	整列	*/

        SortString[]		sortJPGISFeature;
        sortJPGISFeature = new SortString[jpgisFeature0.length];

        int		countAttribute = 0;
        for( int idx = 0; idx < jpgisFeature0.length; idx++ ){
            // A feature without the attribute, or with empty text, is keyed by the empty string so
            // it still appears in the result.
            String	string = new String( "" );

            JPGISAttribute	jpgisAttribute;
            jpgisAttribute = jpgisFeature0[idx].getAttributeByLocalName( localName );
            if( jpgisAttribute != null ){
                String	textString = jpgisAttribute.getTextString();
                if( (textString != null) && (textString.length() > 0) ){
                    string = textString;
                    countAttribute++;
                }
            }

            sortJPGISFeature[idx] = new SortString(
                string, jpgisFeature0[idx] );
        }  // for( int idx = 0; idx < jpgisFeature0.length; idx++ )

        // When every key is empty, the input array itself is returned rather than a sorted copy.
        if( countAttribute == 0 ){
            ErrorLog.println( "JPGISFeatureUtil::sortByAttribute count is zero" );
            return( jpgisFeature0 );
        }

        // The order comes from SortString's comparison of the keys; Arrays.sort on objects is
        // stable, so features with equal keys keep their input order.
        Arrays.sort( sortJPGISFeature );

        /*	作成	*/

        JPGISFeature[]	jpgisFeature1;
        // Builds a new array, leaving jpgisFeature0 in its original order.
        jpgisFeature1 = new JPGISFeature[sortJPGISFeature.length];

        for( int idx = 0; idx < sortJPGISFeature.length; idx++ ){
            jpgisFeature1[idx] = (JPGISFeature)sortJPGISFeature[idx].getObject();
        }

        return( jpgisFeature1 );
    }  // sortByAttribute()



}
