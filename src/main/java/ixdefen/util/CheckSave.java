/*
 * Writes two 2D line segments, each on its own layer at z = 0, to a new numbered DXF file under a
 * fixed directory, and reports the saved file through a SimpleReport when writing succeeds. A
 * static counter gives each call its own file name.
 */
package ixdefen.util;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;

public class CheckSave {

	/**
	 * Counts calls over the whole program run and is only incremented, so file names do not repeat
	 * within one run.
	 */
	private static int counter_private = 0;

	/**
	* 断面交点のエラー発生場所をdxfファイルに出力する. 検証用:正式稼動を想定していない.
	*
	* @param x11
	* @param y11
	* @param x12
	* @param y12
	* @param x21
	* @param y21
	* @param x22
	* @param y22
	*/
	public static void saveIntersectionToDxf(final double x11,
			final double y11, final double x12, final double y12,
			final double x21, final double y21, final double x22,
			final double y22) {
		String fileName = "D:\\temp\\"
				+ "CheckSave_saveIntersectionToDxf_" + Fmt.fmtZero(counter_private, 3)
				+ ".dxf";
		counter_private++;
		File file = new File(fileName);
		DXFData writeDxfDatabase = new DXFData(null, file.getName(), file
				.getAbsolutePath());
		String layerName1 = "01";
		writeDxfDatabase.addLayer(layerName1,
				6, 0);
		String layerName2 = "23";
		writeDxfDatabase.addLayer(layerName2,
				4, 0);
		writeDxfDatabase.addLine(x11, y11, 0.0, x12, y12, 0.0, layerName1);
		writeDxfDatabase.addLine(x21, y21, 0.0, x22, y22, 0.0, layerName2);
		writeDxfDatabase.updateDataRect();
		ArrayList[][] arrayLists = null;
		SimpleReport report = new SimpleReport();
		if (writeDxfDatabase.writeToFile(file.getAbsolutePath(), arrayLists,
				false, report)) {
			report.reportSave(file, null);
		}
	}
}
