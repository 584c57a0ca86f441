/*
 * Writes and reads a small comma-separated settings file stored next to a shape file, holding its
 * 2D color, fill, show and select flags. saveTo derives the settings file name from the shape file
 * name and hands it to the saveAs overloads; these check that the file can be written and have
 * print emit one "key,value" line per setting. openFrom reads the same file through CSVData and
 * applies each known key back onto the SHPData. The application and version lines are written but
 * ignored when reading.
 */
package ixdefen.file.shp;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import ixdefen.file.csv.CSVData;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 当該SHPファイルに関する設定ファイル
 */
public class SHPIniUtil {

//拡張子(dotなし)
private static final String FILE_EXTENSION = "ini";
	
//キーと設定値
private static final String KEY_APPLICATION = "application";
/**
 * Keys are matched case-sensitively when read back, so "Color" would not be recognized.
 */
private static final String KEY_VERSION     = "version";
private static final String KEY_COLOR       = "color";
private static final String KEY_FILL        = "fill";
private static final String KEY_SHOW        = "show";
private static final String KEY_SELECT      = "select";

//アプリケーション名、バージョン
private static final String VALUE_APPLICATION = "SHPIniUtil";
/**
 * Written to every file; openFrom does not check it.
 */
private static final String VALUE_VERSION     = "0";


/*******************************************************************************
 * 設定ファイル保存
 *******************************************************************************/
public static final boolean saveTo(SHPData shpData, Reportable reportable) {
	
	//ファイル名
	String fullName = StringUtil.getChangedExtension(shpData.getFullName(), FILE_EXTENSION);

	//ファイル保存
	boolean result = saveAs(shpData, fullName, reportable);
	
	//結果報告
	if (result) {
		// reportSave is called only after a successful save; failures have already been reported
		// as warnings inside saveAs.
		File file = new File(fullName);
		reportable.reportSave(file, null);
	}

	// False means the file is write-protected or the write threw; in both cases a warning has been
	// reported.
	return result;
}

/**
 * Converts checked I/O failures into a warning plus a false return, so callers only need to check
 * the boolean.
 */
public static final boolean saveAs(SHPData shpData, String fullName,
		Reportable reportable) {
	
	File file = new File(fullName);

	try {
		// FileNotFoundException is a subclass of IOException, so it has to be caught first to get
		// its own handling without a stack trace.
		return saveAs(shpData, file, reportable);
	} catch (FileNotFoundException e) {
		reportable.report(Reportable.WARNING,file.getAbsolutePath() +
				"保管時に何らかの問題が発生しました");
		return false;
	} catch (IOException e) {
		e.printStackTrace();
		reportable.report(Reportable.WARNING,file.getAbsolutePath() +
				"保管時に何らかの問題が発生しました");
		return false;
	}
}

/**
 * Existing read-only files are refused up front with a warning; a missing file is simply created
 * by FileOutputStream.
 */
public static final boolean saveAs(SHPData shpData, File outFile, 
		Reportable reportable) throws
		FileNotFoundException, IOException {
	
	//既存ファイルの書き込み可能か
	if (outFile.exists()) {
		// canWrite is only checked for an existing file, because a file that does not exist yet
		// has nothing to check.
		if (!outFile.canWrite()) {
			reportable.report(Reportable.WARNING,outFile.getAbsolutePath() +
					"の書き込みが禁止されています");
			return false;
		}
	}

	// The three streams are layered so that closing the PrintStream also flushes the buffer and
	// closes the file.
	FileOutputStream fileOutputStream = new FileOutputStream(outFile);
	BufferedOutputStream outputStream = new BufferedOutputStream(fileOutputStream);
	PrintStream printStream = new PrintStream(outputStream);

	print(shpData, printStream);

	// Without this close, buffered lines could stay unwritten.
	printStream.close();

	return true;
}

/**
 * Lines come out in a fixed order; for pure red with everything on, the color line is
 * "color,255,0,0" and the next lines are "fill,true", "show,true" and "select,true". The color
 * from getColor2D must not be null.
 */
public static final void print(SHPData shpData, PrintStream ps) {
	
	Color color = shpData.getColor2D();
	
	ps.println(KEY_APPLICATION + "," + VALUE_APPLICATION
			+ "," + "http://www.vendor.example/help/SHPFileTablePanel.pdf");
	
	// The version is written as its own two-column row.
	ps.println(KEY_VERSION + "," + VALUE_VERSION);
	
	ps.println(KEY_COLOR + "," 
			+ color.getRed() + "," 
			+ color.getGreen() + ","
			+ color.getBlue());
	
	ps.println(KEY_FILL   + "," + shpData.isFill());
	ps.println(KEY_SHOW   + "," + shpData.isDrawable());
	ps.println(KEY_SELECT + "," + shpData.isPickable());

}

		
/*******************************************************************************
 * 設定ファイル読み取り
 *******************************************************************************/
public static final boolean openFrom(SHPData shpData, Reportable reportable) {
	
	//ファイル名
	String fullName = StringUtil.getChangedExtension(shpData.getFullName(), FILE_EXTENSION);

	//ファイル有無
	File file = new File(fullName);
	// A missing settings file is not an error: it returns false without a report, and shpData
	// keeps its current settings.
	if (!file.exists()) {
		return false;
	}
	
	//ファイル読み取り
	CSVData csvData = new CSVData();
	// A read failure is left to CSVData to report through reportable.
	boolean result = csvData.readCsvFile(fullName, file.getName(), reportable);
	if (!result) {
		return false;
	}
	
	// Rows are applied in file order, so if a key is repeated, the later row wins.
	int count = csvData.getRowCount();
	for (int ii=0; ii<count; ii++) {
		
		int colCount = csvData.getColumnCount(ii);
		// Rows need at least a key and one value; blank or one-column rows are skipped.
		if (colCount < 2) {
			continue;
		}

		String key = csvData.getString(ii, 0);
		String value = csvData.getString(ii, 1);
		if (key==null || value==null) {
			continue;
		}

		if (key.compareTo(KEY_COLOR) == 0) {
			
			// A color row needs key plus red, green and blue, e.g. "color,10,20,30" gives
			// Color(10,20,30). java.awt.Color throws if a component falls outside 0 to 255.
			if (colCount >= 4) {
				String value0 = csvData.getString(ii, 2);
				String value1 = csvData.getString(ii, 3);
				
				Color color = new Color(StringUtil.parseInt(value), 
						StringUtil.parseInt(value0), StringUtil.parseInt(value1));
				shpData.setColor2D(color);
				// Loading a color also switches the data to a single uniform color.
				shpData.setOneColor(true);
			}
			continue;
		}

		if (key.compareTo(KEY_FILL) == 0) {
			
			// Only the word false, in any letter case, turns the flag off; any other value, such
			// as "0" or "no", turns it on.
			if (value.compareToIgnoreCase("false") == 0) {
				shpData.setFill(false);
			} else {
				shpData.setFill(true);
			}
			continue;
		}
		
		if (key.compareTo(KEY_SHOW) == 0) {
			
			if (value.compareToIgnoreCase("false") == 0) {
				shpData.setDrawable(false);
			} else {
				shpData.setDrawable(true);
			}
			continue;
		}
		
		if (key.compareTo(KEY_SELECT) == 0) {
			
			if (value.compareToIgnoreCase("false") == 0) {
				shpData.setPickable(false);
			} else {
				shpData.setPickable(true);
			}
			continue;
		}
	}

	return true;
}

}
