/*
 * Applies correction surfaces built from OUT file points to coordinates, and collects the .out
 * files in a folder. Both transform methods find the grid cell of a point in a RectGridXY patch
 * and fetch the OUTFilePoint objects at its four corners. They then interpolate bilinearly through
 * Geom3d.getAltitudeBilinear1 and read each result from the static Geom3d.elevation. The XY method
 * moves X and Y by interpolated shifts, the Z method moves only Z, and a flag chooses whether the
 * shift is added or subtracted.
 */
package ixdefen.file.out;

import java.io.File;
import java.util.ArrayList;

import ixdefen.geometry.Geom3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

public class OUTFileUtil
{
/** 小数点以下の桁数 */
	static private final int DECIMAL_PLACE_5 = 5;
/** 平面直角座標系のz値 */
	static private final double ELEVATION_ZERO = 0;

/**
 * OUTファイル差分から変換点を取得する。
 * @param srcX1 変換前点のX座標
 * @param srcY1 変換前点のY座標
 * @param patch OUTファイルから作成した補正面
 * @param bl_to_xy_flag 差分を加算する(true)、減算する(false)
 */
	static public Point2d transoformByPatchJGD_xy(double srcX1
												, double srcY1
												, RectGridXY patch
												, boolean bl_to_xy_flag
												)
	{
		// Points outside the patch return null here, before any cell index is computed from them.
		if (!patch.isPointInside(srcX1, srcY1)) {
			Chk.wrt("OUTFileUtil::transoformByPatchJGD_xy out");
			return null;
		}
		
		// The cell is addressed by its lower-left node; the other three corners are one step
		// further in X, Y or both, so the patch must hold a node one step beyond the cell on each
		// axis.
		int indexX = patch.getIndexX(srcX1);
		int indexY = patch.getIndexY(srcY1);
		Object object00 = patch.getTemporaryObject(indexX + 0, indexY + 0);
		Object object01 = patch.getTemporaryObject(indexX + 0, indexY + 1);
		Object object10 = patch.getTemporaryObject(indexX + 1, indexY + 0);
		Object object11 = patch.getTemporaryObject(indexX + 1, indexY + 1);
	
		// Every corner must carry an object; if any is null, the point cannot be interpolated and
		// null is returned after logging which corner was missing.
		if (object00 == null) {
			Chk.wrt("OUTFileUtil::transoformByPatchJGD_xy object00 is null");
			return null;
		}
		if (object01 == null) {
			Chk.wrt("OUTFileUtil::transoformByPatchJGD_xy object01 is null");
			return null;
		}
		if (object10 == null) {
			Chk.wrt("OUTFileUtil::transoformByPatchJGD_xy object10 is null");
			return null;
		}
		if (object11 == null) {
			Chk.wrt("OUTFileUtil::transoformByPatchJGD_xy object11 is null");
			return null;
		}
	
		// The casts assume the patch stores OUTFilePoint instances as its temporary objects; any
		// other type throws ClassCastException.
		OUTFilePoint out00 = (OUTFilePoint)object00;
		OUTFilePoint out01 = (OUTFilePoint)object01;
		OUTFilePoint out10 = (OUTFilePoint)object10;
		OUTFilePoint out11 = (OUTFilePoint)object11;
		
		double patchDiffX = 0;
		
		// Corners go in the order 00, 10, 11, 01, walking round the cell, and the value at each is
		// that point's X shift (destination minus source); a failed interpolation is only logged.
		if (!Geom3d.getAltitudeBilinear1(srcX1, srcY1
										, out00.getSrcX(), out00.getSrcY(), out00.getDstX() - out00.getSrcX()
										, out10.getSrcX(), out10.getSrcY(), out10.getDstX() - out10.getSrcX()
										, out11.getSrcX(), out11.getSrcY(), out11.getDstX() - out11.getSrcX()
										, out01.getSrcX(), out01.getSrcY(), out01.getDstX() - out01.getSrcX()
 										)
											)
		{
			Chk.wrt("OUTFileUtil::transoformByPatchJGD_xy fail calc x");
		}
		// Geom3d.elevation is static and shared, so it must be read straight after the call,
		// before the Y interpolation overwrites it.
		patchDiffX = Geom3d.elevation;
	
		double patchDiffY = 0;

		if (!Geom3d.getAltitudeBilinear1(srcX1, srcY1
										, out00.getSrcX(), out00.getSrcY(), out00.getDstY() - out00.getSrcY()
										, out10.getSrcX(), out10.getSrcY(), out10.getDstY() - out10.getSrcY()
										, out11.getSrcX(), out11.getSrcY(), out11.getDstY() - out11.getSrcY()
										, out01.getSrcX(), out01.getSrcY(), out01.getDstY() - out01.getSrcY()
 										)
											)
		{
			Chk.wrt("OUTFileUtil::transoformByPatchJGD_xy fail calc y");
		}
		patchDiffY = Geom3d.elevation;
		
		Point2d point2d = null;
		// For example, srcX1 = 1000.0 with an interpolated X shift of 0.12 gives 1000.12 when true
		// and 999.88 when false; Y is handled the same way.
		if (bl_to_xy_flag) {
			point2d = new Point2d(srcX1 + patchDiffX, srcY1 + patchDiffY);
		} else {
			point2d = new Point2d(srcX1 - patchDiffX, srcY1 - patchDiffY);
		}
		return point2d;
	}

/**
 * OUTファイル差分から変換点を取得する。
 * @param srcX1 変換前点のX座標
 * @param srcY1 変換前点のY座標
 * @param srcZ1 変換前点のZ座標
 * @param patch OUTファイルから作成した補正面
 * @param bl_to_xy_flag 差分を加算する(true)、減算する(false)
 */
	static public Point3d transoformByPatchJGD_z(double srcX1
												, double srcY1
												, double srcZ1
												, RectGridXY patch
												, boolean bl_to_xy_flag
												)
	{
		if (!patch.isPointInside(srcX1, srcY1)) {
			Chk.wrt("OUTFileUtil::transoformByPatchJGD_z out");
			return null;
		}
		
		int indexX = patch.getIndexX(srcX1);
		int indexY = patch.getIndexY(srcY1);
		Object object00 = patch.getTemporaryObject(indexX + 0, indexY + 0);
		Object object01 = patch.getTemporaryObject(indexX + 0, indexY + 1);
		Object object10 = patch.getTemporaryObject(indexX + 1, indexY + 0);
		Object object11 = patch.getTemporaryObject(indexX + 1, indexY + 1);
	
		if (object00 == null) {
			Chk.wrt("OUTFileUtil::transoformByPatchJGD_z object00 is null");
			return null;
		}
		if (object01 == null) {
			Chk.wrt("OUTFileUtil::transoformByPatchJGD_z object01 is null");
			return null;
		}
		if (object10 == null) {
			Chk.wrt("OUTFileUtil::transoformByPatchJGD_z object10 is null");
			return null;
		}
		if (object11 == null) {
			Chk.wrt("OUTFileUtil::transoformByPatchJGD_z object11 is null");
			return null;
		}
	
		OUTFilePoint out00 = (OUTFilePoint)object00;
		OUTFilePoint out01 = (OUTFilePoint)object01;
		OUTFilePoint out10 = (OUTFilePoint)object10;
		OUTFilePoint out11 = (OUTFilePoint)object11;
		
		// Interpolates the corners' source heights at the point, in the same corner order as the
		// XY method.
		if (!Geom3d.getAltitudeBilinear1(srcX1, srcY1
										, out00.getSrcX(), out00.getSrcY(), out00.getSrcZ()
										, out10.getSrcX(), out10.getSrcY(), out10.getSrcZ()
										, out11.getSrcX(), out11.getSrcY(), out11.getSrcZ()
										, out01.getSrcX(), out01.getSrcY(), out01.getSrcZ()
 										)
											)
		{
			Chk.wrt("OUTFileUtil::transoformByPatchJGD_z fail calc x");
		}
		double patchZ1 = Geom3d.elevation;

		// Interpolates the destination heights the same way, so the correction is the gap between
		// two interpolated surfaces.
		if (!Geom3d.getAltitudeBilinear1(srcX1, srcY1
										, out00.getSrcX(), out00.getSrcY(), out00.getDstZ()
										, out10.getSrcX(), out10.getSrcY(), out10.getDstZ()
										, out11.getSrcX(), out11.getSrcY(), out11.getDstZ()
										, out01.getSrcX(), out01.getSrcY(), out01.getDstZ()
 										)
											)
		{
			Chk.wrt("OUTFileUtil::transoformByPatchJGD_z fail calc x");
		}
		double patchZ2 = Geom3d.elevation;
		
		// For example, source 35.20 and destination 35.55 give patchDiff = 0.35, so srcZ1 = 10.0
		// becomes 10.35 when the flag is true and 9.65 when false; X and Y pass through unchanged.
		double patchDiff = patchZ2 - patchZ1; 
		Point3d point3d = null;
		if (bl_to_xy_flag) {
			point3d = new Point3d(srcX1, srcY1, srcZ1 + patchDiff);
		} else {
			point3d = new Point3d(srcX1, srcY1, srcZ1 - patchDiff);
		}
		return point3d;
	}

	/**
	 * フォルダの中の*.outファイルを抽出する
	 * @param dir        フォルダ
	 * @param reportable メッセージの出力先(nullのときは出力しない)
	 * @return *.outファイルの配列
	 */
	static public final File[] listupOutFiles(File dir, Reportable reportable)
	{
		// Each failure path returns null, and a warning is written only when a reportable is
		// given.
		if (!dir.exists()) {
			if (reportable != null) {
				reportable.report(Reportable.WARNING
								, dir.getAbsolutePath() + " フォルダがありません"
								);
			}
			return null;
		}
		// File.listFiles returns null when the path is not a directory or cannot be read.
		File[] entryArray = dir.listFiles();
		if (entryArray == null) {
			if (reportable != null) {
				reportable.report(Reportable.WARNING
								, dir.getAbsolutePath() + " フォルダにファイルがありません"
								);
			}
			return null;
		}

		// ファイルを選択
		ArrayList outList = new ArrayList(entryArray.length);
		for (int ii = 0; ii < entryArray.length; ii++) {
			if (StringUtil.isSameExtension(entryArray[ii].getName(), "out")) {
				outList.add(entryArray[ii]);
			}
		}
		
		// ファイルを取得
		if (outList.isEmpty()) {
			if (reportable != null) {
				reportable.report(Reportable.WARNING
								, dir.getAbsolutePath() + " フォルダに.outファイルがありません"
								);
			}
			return null;
		} else {
			// toArray gives Object[], so the matches are copied into a File[] of the same length.
			Object[] objects = outList.toArray();
			File[] outFiles = new File[objects.length];
			System.arraycopy(objects, 0, outFiles, 0, objects.length);
			return outFiles;
		}
	}
	
}
