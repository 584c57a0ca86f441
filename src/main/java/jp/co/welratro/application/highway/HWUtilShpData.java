/*
 * Helpers for the highway actions. One picks loaded shapefiles by a file-name substring. The other
 * builds a PointChecker over all polyline vertices of a set of files.
 */
package jp.co.welratro.application.highway;

import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.geometry.Rect2d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

public class HWUtilShpData {

	static SHPData[] selectShpData( SHPData[] shpData0, String fileStr ) {

		// indexOf matches anywhere in the name, so fileStr border_link picks a file named
		// x_border_link_2. No match returns null, not an empty array, and callers test for null.
		ArrayList list = new ArrayList( shpData0.length );
		for( int j = 0; j < shpData0.length; j ++ ){
			if( shpData0[j].getFileName().indexOf( fileStr ) >= 0 )
				list.add( shpData0[j] );
		}
		if( list.isEmpty() ){
			Chk.wrt( "HWUtilShpData::selectShpData [" + fileStr + "] no shape file" );
			return null;
		}

		// toArray yields Object[], so the elements are copied into a typed SHPData[].
		Object[] object = list.toArray();
		SHPData[] shpData1 = new SHPData[object.length];
		System.arraycopy( object, 0, shpData1, 0, object.length );

		Chk.wrt( "HWUtilShpData::selectShpData [" + fileStr + "] shpData1.length=" + shpData1.length );

		return shpData1;
	}

	static PointChecker createPointChecker( String featureFileName, SHPData[] shpData ) {

		//   容量計算
		Rect2d rect2d = new Rect2d();
		int count = 0;
		for( int i = 0; i < shpData.length; i ++ ){
			rect2d.expand( shpData[i].getFileRect() );
			count += shpData[i].getVertexCount();
		}

		if( count == 0 ){
			Chk.wrt( "HWUtilShpData::createPointChecker zero vertex" );
			return null;
		}
		if( !rect2d.isValid() ){
			Chk.wrt( "HWUtilShpData::createPointChecker rect2d not valid" );
			return null;
		}

		PointChecker pointChecker = new PointChecker( rect2d, count );
		for( int i = 0; i < shpData.length; i ++ ){
			SHPPolyline[] shpPolyline = shpData[i].getPolylineArray();
			if( shpPolyline != null ){
				for( int j = 0; j < shpPolyline.length; j ++ ){
					pointChecker.addPoint( shpPolyline[j].getCount(),
										   shpPolyline[j].getX(), shpPolyline[j].getY(), shpPolyline[j].getZ(),
										   shpPolyline[j], false );
				}
			}
		}
		// Checked again after adding, since vertices counted above may sit in files whose polyline
		// array is null.
		if( pointChecker.getPointCount() == 0 ){
			ErrorLog.println( "HWUtilShpData::createPointChecker no point featureName=["
								+ featureFileName + "]" );
			return null;
		}

		return pointChecker;
	}
}
