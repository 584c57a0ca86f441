/*
 * Two helpers work around FGDDem2Mediator: one opens DEM data from a file or zip, builds a BL grid
 * for a metre rectangle in a given coordinate system and returns that grid's points as XY. The
 * other maps a file name to a nominal mesh size.
 */
package ixdefen.main.fgd;

import java.io.File;

import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.RectGridBL;
import ixdefen.main.AppMediator;
import ixdefen.swing.MeasurableMulti;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

public class FGDDem2MediatorUtil {

	//メータ単位の矩形内の点を読み取る
	public static Point3s [] readPointInRectangle(
		File 				fromFileZip,
		boolean 			fgdDem2FileIsFolderZip,
		int 				coordSystemNumber, 		//座標系
		Rect2d 				readMeterRect, 			//読み取り対象xy(単位m)
		String				currentTitle, 			//現在のタイトル
		MeasurableMulti 	measureable,
		AppMediator			appMediator
	) {
		// The mediator is created before the try so that the finally block calls tearDown on every
		// exit, including each early null return.
		FGDDem2Mediator fgdDem2Mediator = new FGDDem2Mediator(appMediator);
		try {
			MonitorMulti fgdDem2Monitor = new MonitorMulti(measureable, currentTitle);
			fgdDem2Monitor.spawn(appMediator.getLandFrame()); 
			// The same file is passed both as the source and as the fourth argument. A false
			// result ends the read with null.
			if (!fgdDem2Mediator.initialize(
				fromFileZip, 
				fgdDem2FileIsFolderZip, 
				false,
				fromFileZip,
				currentTitle,
				true,
				fgdDem2Monitor
			)) {
				Chk.wrt("FGDDem2MediatorUtil::readPointInRectangle fgdDem2Mediator.initialize is fail");				
				return null;
			}
			if (fgdDem2Monitor != null) {
				// Progress reporting is handed back to the caller's measurable once initialization
				// has finished.
				fgdDem2Monitor.changeMeasureable(measureable);
			}		
			Chk.wrt("FGDDem2MediatorUtil::readPointInRectangle coordSystemNumber = "+coordSystemNumber);
			// A null grid, for example when the rectangle yields nothing to read, returns null
			// without building points.
			RectGridBL rectGridBL = fgdDem2Mediator.getRectGridBL(coordSystemNumber, readMeterRect);
			if (rectGridBL == null) {
				Chk.wrt("FGDDem2MediatorUtil::readPointInRectangle rectGridBL is null");
				return null;
			}
			Point3s [] point3sXY = rectGridBL.getPoint3sXY(coordSystemNumber, readMeterRect, true, true);
			if (point3sXY == null) {
				Chk.wrt("FGDDemMergeToCsv0Action::readPointInRectangle zzzzzzzzzzzzzzzzzzzz null point3s");
				return null;
			}
			Chk.wrt("FGDDem2MediatorUtil::readPointInRectangle point3s.length = "+point3sXY.length);
			return point3sXY;
		} finally {
			fgdDem2Mediator.tearDown();
		}
	}

	// ファイル名からメッシュの大きさ(m)を返す。
	// DEM1Aは1，DEM5A/B/Cは5，DEM10A/Bは10、不明なら5を返す。
	static int getMsheTypeAlmostMeterFromFileName(String fileName0) {
		// Upper-casing makes the match case-insensitive. indexOf > 0 means a token at position 0
		// is not recognised: "x_dem5b.xml" gives 5 through DEM5B, while "DEM10A.xml" falls through
		// to the logged default of 5.
		String fileName = fileName0.toUpperCase();
		if (fileName.indexOf("DEM1A") > 0) {
			return 1;
		}
		if (fileName.indexOf("DEM5A") > 0) {
			return 5;
		} else if (fileName.indexOf("DEM5B") > 0) {
			return 5;
		} else if (fileName.indexOf("DEM5C") > 0) {
			return 5;
		} else if (fileName.indexOf("DEM10A") > 0) {
			return 10;
		} else if (fileName.indexOf("DEM10B") > 0) {
			return 10;
		} else {
			ErrorLog.println("FGDDem2MediatorUtil::getMsheTypeAlmostMeterFromFileName unknown fileName0 = "+fileName0);
			return 5;
		}
	}
	
}
