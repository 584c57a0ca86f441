/*
 * Static helpers for ESRI ASCII grid files. They quickly check the first header lines, pull out
 * the cell size by line position, and merge the points from one or more files into a Point3d array
 * using TXTEsriAsciiPointReader with a collecting PointProcessor. The point array plus the first
 * file's cell size then build a RectGridBL or a RectGridXY.
 */
package ixdefen.file.txt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.PointProcessor;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.geometry.RectGridBLUtil;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.RectGridXYUtil;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.Chk;
import ixdefen.util.DecimalLatitudeAndLongitude;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * ESRI社のASCIIグリッドのユーティリティ.
 */
public class TXTEsriAsciiPointReaderUtil {

	/**
	 * A cell size is valid only when positive, so callers test for <= 0 rather than comparing with
	 * this value.
	 */
	public static final double ERROR_VALUE_DOUBLE = -1.0 ;
	
	public static boolean isEsriAsciiPoint(File file){
		if( ! file.exists() ) return false;
		if( ! file.isFile() ) return false;
		try{
			FileReader fr = new FileReader(file);
			BufferedReader br = new BufferedReader(fr);
			try{
				String string = br.readLine();
				if(string == null || string.length() == 0 ) return false;;
				if( StringUtil.indexOfIgnoreCase(string, "ncols") < 0 ) return false;
				
				string = br.readLine();
				if(string == null || string.length() == 0 ) return false;;
				if( StringUtil.indexOfIgnoreCase(string, "nrows") < 0 ) return false;
				return true;
				
			}finally{
				br.close();
			}
			
		}catch(IOException ex){
			return false;
		}
	}
	/**
	 * ESRI ASCII RASTERのセルサイズ部分のまで読み取る.
	 * @return 失敗時は-1
	 */
	public static double getCellSize(File file){
		if( ! file.exists() ) return ERROR_VALUE_DOUBLE;
		if( ! file.isFile() ) return ERROR_VALUE_DOUBLE;
		try{
			FileReader fr = new FileReader(file);
			BufferedReader br = new BufferedReader(fr);
			try{
				String string = br.readLine();
				if(string == null || string.length() == 0 ) return ERROR_VALUE_DOUBLE;;
				if( StringUtil.indexOfIgnoreCase(string, "ncols") < 0 ) return ERROR_VALUE_DOUBLE;
				
				string = br.readLine();
				if(string == null || string.length() == 0 ) return ERROR_VALUE_DOUBLE;;
				if( StringUtil.indexOfIgnoreCase(string, "nrows") < 0 ) return ERROR_VALUE_DOUBLE;;

				string = br.readLine();
				string = br.readLine();
				string = br.readLine();
				String string1[]=StringUtil.parseSpaceToStrinng(string);
				double cellSize = StringUtil.parseDouble(string1[1]);
				
				return cellSize;
				
			}finally{
				br.close();
			}
			
		}catch(IOException ex){
			// Only I/O failures are caught here and turned into the error value.
			ErrorLog.println("TXTEsriAsciiPointReaderUtil::getCellSize fail");
			return ERROR_VALUE_DOUBLE;
		}
	}

	/**
	 * 1ファイルからRectGridBLを作る.
	 */
	public static RectGridBL createRectGridBl(File file,MeasurableAction action, Reportable reportable){
		// Wraps the single file in a one-element array for the multi-file overload.
		File[] files = new File[1];
		files[0] = file;
		return createRectGridBl(files,action,reportable);
	}
	public static RectGridBL createRectGridBl(File[] fileOpen,MeasurableAction action, Reportable reportable) {
		Point3d[] point3d = createPoint3d(fileOpen,action,reportable);
		if(point3d == null ){
				ErrorLog.println("TXTEsriAsciiPointReaderUtil："
					+"：createRectGridBl point3d is null" );
				return null;
		}
		Rect3d rect3d = new Rect3d();
		rect3d.expand(point3d);
		// Only the BL variant checks the x/y extents of the merged points, and it rejects data
		// that do not look like decimal latitude and longitude.
		if( !DecimalLatitudeAndLongitude.mayBeBl(
			rect3d.minX,rect3d.minY,rect3d.maxX,rect3d.maxY)){
			if(reportable != null) reportable.report(Reportable.WARNING,
				"リードしたEsriASCIIラスターの座標は十進緯度経度ではないようです");
		
			return null;
		}

		//とりあえず正方形とする.
		double cellSize = getCellSize(fileOpen[0]);
		if(cellSize <= 0.0 ){
			ErrorLog.println("TXTEsriAsciiPointReaderUtil："
				+"：createRectGridBl cannot get cellSize" );
			return null;
		}
		return RectGridBLUtil.createRectGridBl(point3d,cellSize,cellSize);
	}
	
	public static RectGridXY createRectGridXy(File file,MeasurableAction action, Reportable reportable){
		File[] files = new File[1];
		files[0] = file;
		return createRectGridXy(files,action,reportable);
	}

	public static RectGridXY createRectGridXy(File[] fileOpen,MeasurableAction action, Reportable reportable) {
		
		Point3d[] point3d = createPoint3d(fileOpen,action,reportable);
		if(point3d == null ){
				ErrorLog.println("TXTEsriAsciiPointReaderUtil："
					+"：createRectGridXy point3d is null" );
				return null;
		}
		Rect3d rect3d = new Rect3d();
		rect3d.expand(point3d);

		//とりあえず正方形とする.
		double cellSize = getCellSize(fileOpen[0]);
		if(cellSize <= 0.0 ){
			ErrorLog.println("TXTEsriAsciiPointReaderUtil："
				+"：createRectGridXy cannot get cellSize" );
			return null;
		}
		return RectGridXYUtil.createRectGridXy(point3d,cellSize,cellSize);
	}

	public static Point3d[] createPoint3d(File[] fileOpen,MeasurableAction readAction,Reportable reportable){
		// Points from all files go into one DataSet in file order, then row order. NODATA values
		// are skipped because each reader keeps its default.
		if(fileOpen == null || fileOpen.length==0 ){
			ErrorLog.println("TXTEsriAsciiPointReaderUtil："
				+"：createPoint3d fileOpen is null" );
			return null;
		}
		DataSet dataSet = new DataSet();
		for(int ii=0;ii < fileOpen.length ; ii++ ){
			TXTEsriAsciiPointReader eaReader = new TXTEsriAsciiPointReader();
			boolean readOk = eaReader.readWhole(fileOpen[ii], dataSet, readAction, reportable);
			// A failed file drops the points already collected from earlier files, so the result
			// is all files or null.
			if( !readOk ){ 
				return null; 
			}

		}
		Point3d[] point3d = dataSet.getPoint3d();
		if(point3d == null ){
				Chk.wrt("TXTEsriAsciiPointReaderUtil："
					+"：createRectGridBl point3d is null" );
				return null;
		}
		return point3d;
	}

	private static class DataSet implements PointProcessor{
		/**
		 * Room for a million points is reserved up front to limit regrowth on large grids.
		 */
		private ArrayList arrayList = new ArrayList(1000000);
		@Override
		public void processXyz(double xx , double yy,double zz){
			Point3d point3d = new Point3d(xx,yy,zz);
			arrayList.add(point3d);

		}
		Point3d[] getPoint3d(){
			return Point3dUtil.systemArraycopy(arrayList);
		}
	}
}
