/*
 * Opens a shapefile or DXF file chosen by its extension, reads it with the matching reader and
 * wraps the result, together with the given tile, in a TriPointTileInside. Of the two data objects
 * passed on, one is read data and the other is null. A missing file, a failed read or any other
 * extension logs an error and returns null. For a shapefile, its XY bounding box is reported once
 * the read succeeds.
 */
package ixdefen.tin;

import java.io.File;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFReaderUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class TriPointTileInsideUtil {

	public static TriPointTileInside createTriPointTileInside(final String fileOpen, final TriPointTile triPointTile, final Reportable reportable) {
		final File file0 = new File(fileOpen);
		if (!file0.exists()) {
			ErrorLog.println("TriPointTileInsideUtil::createTriPointTileInside fileOpen not exist " + file0.getAbsolutePath());
			return null;
		}

		SHPData shapeFile = null;
		DXFData dxfData = null;

		// The extension is compared without regard to case, so "SHP" and "Dxf" are accepted as
		// well.
		final String extension = StringUtil.getExtension(file0.getName());
		if (extension.compareToIgnoreCase("shp") == 0) {
			shapeFile = SHPReadUtil.readShapeFile(file0, reportable, null);
			if (shapeFile == null) {
				ErrorLog.println("TriPointTileInsideUtil::createTriPointTileInside cannot read " + file0.getAbsolutePath());
				return null;
			}
			// Reporting comes only after a successful read, because a null SHPData returned just
			// above.
			reportBoundingBox(shapeFile, reportable);
		} else if (extension.compareToIgnoreCase("dxf") == 0) {
			dxfData = DXFReaderUtil.readDxfFile(file0, reportable);
			if (dxfData == null) {
				ErrorLog.println("TriPointTileInsideUtil::createTriPointTileInside cannot read " + file0.getAbsolutePath());
				return null;
			}
		} else {
			ErrorLog.println("TriPointTileInsideUtil::createTriPointTileInside not yet support " + file0.getAbsolutePath());
			return null;
		}

		return new TriPointTileInside(shapeFile, dxfData, triPointTile);
	}

	/**
	 * Returns without reporting when the shapefile has no bounding box or its XY range is not
	 * valid.
	 */
	private static void reportBoundingBox(final SHPData shapeFile, final Reportable reportable) {
		final Rect3d rect3d = shapeFile.getBoundingBox();
		if (rect3d == null) {
			return;
		}

		if (!rect3d.isValidXY()) {
			return;
		}

		// 小数点以下3桁に整形し、全て末尾が0なら整形値で、そうでなければ元の値で報告する
		final String xMinSt = Fmt.fmt(rect3d.minX, 3);
		final String yMinSt = Fmt.fmt(rect3d.minY, 3);
		final String xMaxSt = Fmt.fmt(rect3d.maxX, 3);
		final String yMaxSt = Fmt.fmt(rect3d.maxY, 3);

		// Example: minX 12.34 formats as "12.340" and ends in '0'. A value like 12.3456 formats as
		// "12.346" and ends in '6', so all four raw values go out at ATTENTION level.
		final char xMinEnd = xMinSt.charAt(xMinSt.length() - 1);
		final char yMinEnd = yMinSt.charAt(yMinSt.length() - 1);
		final char xMaxEnd = xMaxSt.charAt(xMaxSt.length() - 1);
		final char yMaxEnd = yMaxSt.charAt(yMaxSt.length() - 1);
		if (xMinEnd == '0' && yMinEnd == '0' && xMaxEnd == '0' && yMaxEnd == '0') {
			reportable.report(Reportable.REPORT, shapeFile.getFullName() + " 東西 " + xMinSt + " ～ " + xMaxSt);
			reportable.report(Reportable.REPORT, shapeFile.getFullName() + " 南北 " + yMinSt + " ～ " + yMaxSt);
		} else {
			// The raw doubles are concatenated with Java's default double-to-string conversion, so
			// they keep their full precision.
			reportable.report(Reportable.ATTENTION, shapeFile.getFullName() + " 東西 " + rect3d.minX + " ～ " + rect3d.maxX);
			reportable.report(Reportable.ATTENTION, shapeFile.getFullName() + " 南北 " + rect3d.minY + " ～ " + rect3d.maxY);
		}
	}

}
