/*
 * Saves in-memory point arrays as LAS files through LASWriter. Both methods convert the input with
 * LASPointUtil.createLasPoint and let the writer build a fresh header with no variable length
 * records and no generation software bytes. Plain Point3d coordinates go out as point format 0,
 * and Point3c points as format 2, which carries RGB. A negative count from the writer means
 * failure; otherwise the written count goes to the reportable.
 */
package ixdefen.file.las;

import java.io.File;

import ixdefen.geometry.Point3c;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * LASデータをファイルに保存するメソッド群。
 */
public class LASSaveUtil{
	/**
	 * LASファイルに出力する。
	 * @return 成功した時 true。失敗した時 false を返す。
	 */
	public static boolean saveLasFile(
			Point3d[] point3d,
			File fileSaveLas,
			boolean directSave,
			MeasurableAction measurableAction,
			Reportable reportable
	){
		if( fileSaveLas == null ){
			ErrorLog.println("LASSaveUtil::saveLasFile null fileSaveLas");
			return false;
		}
		// Points are built for format 0, which matches the format ID given to the writer below, so
		// header and records agree.
		LASPoint[] lasPoint = LASPointUtil.createLasPoint( point3d, 0 );
		byte[] generationSoftware = null;
		long variableLengthRecordCount = 0;
		int pointDataFormatID = 0;
		byte[] variableLengthRecord = null;
		// The status text is set before the write starts.
		measurableAction.measureString0 = "保存 " + fileSaveLas.getAbsolutePath();
		int count = new LASWriter().saveLasFile0(
				generationSoftware,
				variableLengthRecordCount,
				pointDataFormatID,
				variableLengthRecord,
				lasPoint,
				fileSaveLas,
				directSave,
				measurableAction );
		// Any non-negative count is success; it is the number of records the writer actually
		// wrote.
		if( count < 0 ){
			ErrorLog.println("LASSaveUtil::saveLasFile count="+count);
			return false;
		}
		reportable.reportSave( fileSaveLas, "点数=" + Fmt.insertComma( count ) );
		return true;
	}

	/**
	 * LASファイルに出力する。点の座標ＲＧＢのみを配列にしたものを指定し、余裕をもってLAS1.2の点の配列とする。
	 */
	public static boolean saveLasFilePoint3c(
			Point3c[] point3c,
			File fileSaveLas,
			boolean directSave,
			MeasurableAction measurableAction,
			Reportable reportable
	){
		if( point3c == null ){
			ErrorLog.println("LASSaveUtil::saveLasFilePoint3c null fileSaveLas");
			return false;
		}
		// Points are built for format 2 to match the format ID below, so the RGB fields exist in
		// each record.
		LASPoint[] lasPoint = LASPointUtil.createLasPoint( point3c, 2 );

		byte[] generationSoftware = null;
		long variableLengthRecordCount = 0;
		int pointDataFormatID = 2;
		byte[] variableLengthRecord = null;

		int count = new LASWriter().saveLasFile0(
				generationSoftware,
				variableLengthRecordCount,
				pointDataFormatID,
				variableLengthRecord,
				lasPoint,
				fileSaveLas,
				directSave,
				measurableAction );
		if( count < 0 ){
			ErrorLog.println("LASSaveUtil::saveLasFilePoint3c count="+count);
			return false;
		}
		reportable.reportSave( fileSaveLas, "点数=" + Fmt.insertComma( count ) );
		return true;
	}
}
