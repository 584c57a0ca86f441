/*
 * Static helpers for .lem elevation files. They read the sheet name, grid size, coordinate-system
 * number and grid dimensions from the file name, list and filter the .lem files of a folder, and
 * compute extents. The single-file getSheetRect takes its extent from the sibling CSV header
 * through LEMCsvReader, and the array forms merge those rectangles with Rect2d.expand, optionally
 * keeping only those that meet a query rectangle. getSheetRect_zzzzz instead derives a rectangle
 * from the sheet name through SheetUtil. The constants give pitch codes, and display names and
 * colours per elevation category.
 */
package ixdefen.file.lem;

import java.awt.Color;
import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Rect2d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

public class LEMFileUtil {

	// 共通の値
	public static final String STRING_9999_WATER = "-9999";
	public static final String STRING_8888_FLOOD = "-8888";
	/** ファイル名からグリッドサイズを示す末尾（「_10g.lem」等）を除いた図郭名を得る.
	 */
	//---------------------------------------------------------------------------------------------
	public static final String getSheetName(File file) {
	//---------------------------------------------------------------------------------------------
		String fileName = file.getName();
		
		// A file with no extension, or with an extension other than lem, gives null before any
		// suffix is tried.
		String fileExtension = StringUtil.getFileExtension(fileName);
		// 拡張子がなければ失敗
		if(fileExtension==null) return null;
		// .lemファイルでなければ失敗
		if(StringUtil.isSameExtension(fileName, "lem")==false) {
			return null;
		}
		
		final String fileNameLower = fileName.toLowerCase();
		int indexOfPost;
		
		// Each suffix must start at index 7 or later, so at least seven characters must precede
		// it. "ABCDEFG_5g.lem" yields "ABCDEFG", while "ABC_5g.lem" gives index 3 and falls
		// through to null. Matching uses the lowercased name, but the returned substring keeps the
		// original case.
		indexOfPost = fileNameLower.indexOf("_10g.lem");
		if( indexOfPost >= 7 ) {
			return fileName.substring(0, indexOfPost);
		}
		// No suffix contains another; for example, "_0.5g.lem" holds ".5g.lem" but never
		// "_5g.lem", so it is not taken for the 5 grid.
		indexOfPost = fileNameLower.indexOf("_5g.lem");
		if( indexOfPost >= 7 ) {
			return fileName.substring(0, indexOfPost);
		}
		indexOfPost = fileNameLower.indexOf("_2.5g.lem");
		if( indexOfPost >= 7 ) {
			return fileName.substring(0, indexOfPost);
		}
		indexOfPost = fileNameLower.indexOf("_2g.lem");
		if( indexOfPost >= 7 ) {
			return fileName.substring(0, indexOfPost);
		}
		indexOfPost = fileNameLower.indexOf("_1g.lem");
		if( indexOfPost >= 7 ) {
			return fileName.substring(0, indexOfPost);
		}
		indexOfPost = fileNameLower.indexOf("_0.5g.lem");
		if( indexOfPost >= 7 ) {
			return fileName.substring(0, indexOfPost);
		}
		indexOfPost = fileNameLower.indexOf("_0.25g.lem");
		if( indexOfPost >= 7 ) {
			return fileName.substring(0, indexOfPost);
		}
		
		return null;
	}

	/** ファイル名からグリッドサイズを取得する.
	 */
	public static final double getGridSize(File file) {
		String fileName0 = file.getName();
		// Applies the same seven-character rule as getSheetName, case-insensitively, but without
		// the extension check.
		final String fileName = fileName0.toLowerCase();
		
		if( fileName.indexOf("_10g.lem") >= 7 ) {
			return 10.0;
		}
		if( fileName.indexOf("_5g.lem") >= 7 ) {
			return 5.0;
		}
		if( fileName.indexOf("_2.5g.lem") >= 7 ) {
			return 2.5;
		}
		if( fileName.indexOf("_2g.lem") >= 7 ) {
			return 2.0;
		}
		if( fileName.indexOf("_1g.lem") >= 7 ) {
			return 1.0;
		}
		if( fileName.indexOf("_0.5g.lem") >= 7 ) {
			return 0.5;
		}
		if( fileName.indexOf("_0.25g.lem") >= 7 ) {
			return 0.25;
		}
		
		// An unrecognised name is logged and treated as 5.0, so callers never receive a failure
		// value.
		ErrorLog.println("LEMFileUtil::getGridSize fileName0=["+fileName0+"]");
		return 5.0;
	}

	/**LEMファイルに含まれる地図範囲（XY）の取得
	 */
	public static Rect2d getSheetRect(File fileLem, Reportable reportable) {
		// The extent comes from the sibling .csv header, in metres, not from the file name. It is
		// null when that CSV is missing, unreadable or too short.
		LEMCsvReader reader = LEMCsvReader.readCsvFile(fileLem, reportable);
		if(null==reader) {
			return null;
		}
		return reader.getRect2dXy();
	}

	/** ファイル名から図郭矩形を取得する.
	 */
	//---------------------------------------------------------------------------------------------
	public static final Rect2d getSheetRect_zzzzz(File file,final int prefCode, Reportable reportable) {
	//---------------------------------------------------------------------------------------------
		String sheetName = LEMFileUtil.getSheetName(file);
		// A non-null sheet name always has at least seven characters, so the substring(2) below,
		// which drops the first two, cannot go out of range.
		if(sheetName==null) {
			return null;
		}
		// 先頭の2文字を取って大文字にする。
		String sheetName_5km_25000 = sheetName.substring(2,sheetName.length()).toUpperCase();
		// ２５０００の四分割か？
		Rect2d rect2500Four = SheetUtil.getSheetRect2500Four(sheetName_5km_25000, false);
		// A non-null result from getSheetRect2500Four is returned as is, and prefCode is then not
		// used. Otherwise the range comes from SheetUtil.getSheetRect with prefCode, and a null
		// there is reported when reportable is not null.
		if(null!=rect2500Four) {
			return rect2500Four;
		}
		// ２５０００範囲の取得
		Rect2d rect = SheetUtil.getSheetRect(sheetName_5km_25000, prefCode);
		if(rect==null) {
			if(null!=reportable) {
				reportable.report(Reportable.WARNING, "図郭名から範囲が計算できません " + file.getAbsolutePath());
			}
			return null;
		}
		else {
			return rect;
		}
	}

	/** fileArrayの図郭をすべて含む矩形を求める.
	 */
	//---------------------------------------------------------------------------------------------
	public static final Rect2d getSheetRect(File[] fileArray, Reportable reportable) {
	//---------------------------------------------------------------------------------------------
		Rect2d ret = new Rect2d();
		for(int ii=0; ii<fileArray.length; ++ii) {
			// Each element goes through the single-file overload, so each needs its own sibling
			// .csv. Files without one are skipped here, beyond what readCsvFile reports.
			Rect2d rect_ii = getSheetRect(fileArray[ii], reportable);
			if(rect_ii!=null) {
				ret.expand(rect_ii);
			}
		}
		// ret is returned only if isValid() holds after the loop; otherwise the result is null.
		if(ret.isValid())
			return ret;
		else
			return null;
	}

	/**fileArrayの図郭のうちrect2dと交わるものをすべて含む矩形を求める（rect2dがnullならすべての図郭）.
	 */
	public static final Rect2d getSheetRect(File[] fileArray, Rect2d rect2d, Reportable reportable) {
		// Starts from a default Rect2d that expand grows with each accepted extent.
		Rect2d ret = new Rect2d();
		for(int ii=0; ii<fileArray.length; ++ii) {
			Rect2d rect_ii = getSheetRect(fileArray[ii], reportable);
			if(rect_ii!=null) {
				// With rect2d null, every readable extent is merged, as in the two-argument
				// overload; otherwise only extents that intersect rect2d are merged.
				if(rect2d!=null) {
					if(rect_ii.isIntersect(rect2d))
						ret.expand(rect_ii);
				}
				else
					ret.expand(rect_ii);
			}
		}
		if(ret.isValid())
			return ret;
		else
			return null;
	}

	/**LEMファイルの取得
	 */
	public static final File[] listupLemFiles(File folderLem, Reportable reportable) {
		// フォルダの存否
		if(false==folderLem.exists()) {
			// Both listing methods call reportable without a null check on every failure path, so
			// it must not be null.
			reportable.report(Reportable.WARNING, "フォルダ「" + folderLem.getAbsolutePath() + "]がありません");
			return null;
		}
		// ファイルの収集
		File[] files = folderLem.listFiles();
		// listFiles gives null for an existing non-directory or a folder that cannot be listed; an
		// empty folder instead reaches the no-.lem warning.
		if(null==files) {
			reportable.report(Reportable.WARNING, "フォルダ「" + folderLem.getAbsolutePath() + "]にファイルがありません");
			return null;
		}
		// 可変長配列
		ArrayList<File> alFile = new ArrayList<File>(files.length);
		for(int ii=0; ii<files.length; ++ii) {
			// 拡張子でふるいにかける
			if(StringUtil.isSameExtension(files[ii].getName(), "lem")){
				alFile.add(files[ii]);
			}
		}
		// サイズ
		if(alFile.isEmpty()) {
			reportable.report(Reportable.WARNING, "フォルダ「" + folderLem.getAbsolutePath() + "]に.lemファイルがありません");
			return null;
		}
		// 配列に変換
		Object[] ary = alFile.toArray();
		// File配列
		File[] retFile = new File[ary.length];
		System.arraycopy(ary, 0, retFile, 0, ary.length);
		return retFile;
	}

	/**グリッドサイズが一致するLEMファイルの取得
	 */
	public static final File[] listupLemFiles(File folderLem,  double gridSize, Reportable reportable) {
		// フォルダの存否
		if(false==folderLem.exists()) {
			reportable.report(Reportable.WARNING, "フォルダ「" + folderLem.getAbsolutePath() + "]がありません");
			return null;
		}
		// ファイルの収集
		File[] files = folderLem.listFiles();
		if(null==files) {
			reportable.report(Reportable.WARNING, "フォルダ「" + folderLem.getAbsolutePath() + "]にファイルがありません");
			return null;
		}
		// 可変長配列
		ArrayList<File> alFile = new ArrayList<File>(files.length);
		for(int ii=0; ii<files.length; ++ii) {
			// 拡張子でふるいにかける
			if(StringUtil.isSameExtension(files[ii].getName(), "lem")){
				// getGridSize maps unrecognised suffixes to 5.0, so such files pass when gridSize
				// is 5.0.
				double gridSize_ii = getGridSize(files[ii]);
				if(Geom2d.isSame(gridSize, gridSize_ii) ) {
					alFile.add(files[ii]);
				}
				else {
					// Rejected files are written only to Chk.wrt, not to reportable. If every file
					// is rejected, the warning below says no .lem files were found.
					Chk.wrt("LEMFileUtil::listupLemFiles gridSize0=" + gridSize + " gridSize1="+gridSize_ii);
				}
			}
		}
		// サイズ
		if(alFile.isEmpty()) {
			reportable.report(Reportable.WARNING, "フォルダ「" + folderLem.getAbsolutePath() + "]に.lemファイルがありません");
			return null;
		}
		// 配列に変換
		Object[] ary = alFile.toArray();
		// File配列
		File[] retFile = new File[ary.length];
		System.arraycopy(ary, 0, retFile, 0, ary.length);
		return retFile;
	}

	/**平面直角座標系番号の取得（ファイル名の先頭2桁）
	 */
	public static final int getCoordSystemNumber(File file) {
		String fileName = file.getName();
		// The first two characters are read as a number from 00 to 19: "09..." gives 9 and "12..."
		// gives 12. Anything else, including a name shorter than two characters, is logged and
		// gives 0, which "00" also yields.
		if(fileName.length() < 2) {
			ErrorLog.println("LEMFileUtil::getCoordSystemNumber fileName=["+fileName+"]");
			return 0;
		}
		char c0 = fileName.charAt(0);
		char c1 = fileName.charAt(1);
		int ret_num = 0;
		// A leading '0' adds nothing and a leading '1' adds 10; no other tens digit is accepted.
		if(c0=='0') {
		}else if(c0=='1') {
			ret_num += 10;
		}else {
			ErrorLog.println("LEMFileUtil::getCoordSystemNumber fileName=["+fileName+"]");
			return 0;
		}
		
		if(c1=='0') {
			ret_num += 0;
		}else if(c1=='1') {
			ret_num += 1;
		}else if(c1=='2') {
			ret_num += 2;
		}else if(c1=='3') {
			ret_num += 3;
		}else if(c1=='4') {
			ret_num += 4;
		}else if(c1=='5') {
			ret_num += 5;
		}else if(c1=='6') {
			ret_num += 6;
		}else if(c1=='7') {
			ret_num += 7;
		}else if(c1=='8') {
			ret_num += 8;
		}else if(c1=='9') {
			ret_num += 9;
		}else {
			ErrorLog.println("LEMFileUtil::getCoordSystemNumber fileName=["+fileName+"]");
			return 0;
		}
		return ret_num;
	}

	/** グリッドサイズ→メッシュ間隔コード
	 */
	public static final int getPitchCodeFromGridSize(double gridSize) {

		// Sizes are matched within 0.00001, so 2.500001 still maps to LEM_PITCH_CODE_02500, which
		// is 5.
		final double EPSILON = 0.00001;
		
		if(Math.abs(gridSize-0.25)<EPSILON) {
			return LEM_PITCH_CODE_00250;
		}
		if(Math.abs(gridSize-0.5)<EPSILON) {
			return LEM_PITCH_CODE_00500;
		}
		if(Math.abs(gridSize-1.0)<EPSILON) {
			return LEM_PITCH_CODE_01000;
		}
		if(Math.abs(gridSize-2.0)<EPSILON) {
			return LEM_PITCH_CODE_02000;
		}
		if(Math.abs(gridSize-2.5)<EPSILON) {
			return LEM_PITCH_CODE_02500;
		}
		if(Math.abs(gridSize-5.0)<EPSILON) {
			return LEM_PITCH_CODE_05000;
		}
		if(Math.abs(gridSize-10.0)<EPSILON) {
			return LEM_PITCH_CODE_10000;
		}
		
		// Any other size is logged and mapped to LEM_PITCH_CODE_05000, matching the 5.0 default of
		// getGridSize.
		ErrorLog.println("LEMFileUtil::getPitchCodeFromGridSize gridSize=" + gridSize);
		return LEM_PITCH_CODE_05000;
	}

	/** rect2dXyと交わるLEMファイルの選択.
	 */
	public static File[] selectTouchedFile(File[] fileArray, Rect2d rect2dXy, Reportable reportable) {
		// A null or empty array, or no intersecting extent, gives null rather than an empty array.
		if(null==fileArray || fileArray.length==0) return null;
		// 可変長配列
		ArrayList<File> alFile = new ArrayList<File>(fileArray.length);
		for(int ii=0; ii<fileArray.length; ++ii) {
			Rect2d rect2dIi = getSheetRect(fileArray[ii], reportable);
			if(null==rect2dIi) continue;
			// Files whose CSV cannot be read are skipped. The test uses the CSV extent in metres,
			// so rect2dXy must be in the same units.
			if(rect2dIi.isIntersect(rect2dXy) ) {
				alFile.add(fileArray[ii]);
			}
		}
		// 配列に変換
		if(alFile.isEmpty()) {
			return null;
		}else {
			Object[] ary = alFile.toArray();
			File[] retFile = new File[ary.length];
			System.arraycopy(ary, 0, retFile, 0, ary.length);
			return retFile;
		}
	}

	/** ファイル名のグリッドサイズから図郭のグリッド数を求める.
	 * ２５０００の四分割の図郭では縦横とも半分になる.
	 */
	//----------------------------------------------------------------------------------------------------
	public static final Dimension getDimension(File file) {
	//----------------------------------------------------------------------------------------------------
		int mag = 1; // 倍率
		//----------------------------------------------------------------
		String sheetName = LEMFileUtil.getSheetName(file);
		// mag becomes 2, halving both counts, when getSheetRect2500Four recognises the sheet name
		// without its first two characters, uppercased. Names that getSheetName rejects keep mag
		// 1.
		if(sheetName!=null) {
		//----------------------------------------------------------------
			// 先頭の2文字を取って大文字にする。
			String sheetName_5km_25000 = sheetName.substring(2,sheetName.length()).toUpperCase();
			// ２５０００の四分割か？
			Rect2d rect2500Four = SheetUtil.getSheetRect2500Four(sheetName_5km_25000, false);
			if(null!=rect2500Four) {
				mag = 2;
			}
		}
		String fileName = file.getName();
		//-----------------------------------------------------------------------
		if( fileName.toLowerCase().indexOf("_10g.lem") >= 7 )
		//-----------------------------------------------------------------------
		{
			// Counts are SHEET_2500_WIDTH and SHEET_2500_HEIGHT divided by the grid size: "_10g"
			// gives 200 by 150, or 100 by 75 when mag is 2.
			return new Dimension(LEMFileUtil.SHEET_2500_WIDTH/10/mag, LEMFileUtil.SHEET_2500_HEIGHT/10/mag);
		}
		//-----------------------------------------------------------------------
		if( fileName.toLowerCase().indexOf("_5g.lem") >= 7 )
		//-----------------------------------------------------------------------
		{
			return new Dimension(LEMFileUtil.SHEET_2500_WIDTH/5/mag, LEMFileUtil.SHEET_2500_HEIGHT/5/mag);
		}
		//-----------------------------------------------------------------------
		if( fileName.toLowerCase().indexOf("_2.5g.lem") >= 7 )
		//-----------------------------------------------------------------------
		{
			// Multiplying by 2 before dividing by 5 keeps the integer result exact for 2.5:
			// 2000*2/5 = 800 and 1500*2/5 = 600, or 400 by 300 with mag 2.
			return new Dimension(LEMFileUtil.SHEET_2500_WIDTH*2/5/mag, LEMFileUtil.SHEET_2500_HEIGHT*2/5/mag);
		}
		//-----------------------------------------------------------------------
		if( fileName.toLowerCase().indexOf("_2g.lem") >= 7 )
		//-----------------------------------------------------------------------
		{
			return new Dimension(LEMFileUtil.SHEET_2500_WIDTH/2/mag, LEMFileUtil.SHEET_2500_HEIGHT/2/mag);
		}
		//-----------------------------------------------------------------------
		if( fileName.toLowerCase().indexOf("_1g.lem") >= 7 )
		//-----------------------------------------------------------------------
		{
			return new Dimension(LEMFileUtil.SHEET_2500_WIDTH/mag, LEMFileUtil.SHEET_2500_HEIGHT/mag);
		}
		//-----------------------------------------------------------------------
		if( fileName.toLowerCase().indexOf("_0.5g.lem") >= 7 )
		//-----------------------------------------------------------------------
		{
			// Grids below 1 multiply instead: "_0.5g" gives 4000 by 3000 and "_0.25g" gives 8000
			// by 6000, before the division by mag.
			return new Dimension(LEMFileUtil.SHEET_2500_WIDTH*2/mag, LEMFileUtil.SHEET_2500_HEIGHT*2/mag);
		}
		//-----------------------------------------------------------------------
		if( fileName.toLowerCase().indexOf("_0.25g.lem") >= 7 )
		//-----------------------------------------------------------------------
		{
			return new Dimension(LEMFileUtil.SHEET_2500_WIDTH*4/mag, LEMFileUtil.SHEET_2500_HEIGHT*4/mag);
		}
		else
		{
			// An unrecognised suffix is logged and sized like "_5g": 400 by 300, or 200 by 150
			// with mag 2.
			ErrorLog.println("LEMFileUtil::getDimension fileName0=["+fileName+"]");
			return new Dimension(LEMFileUtil.SHEET_2500_WIDTH/5/mag, LEMFileUtil.SHEET_2500_HEIGHT/5/mag);
		}
	}
	
	/** 2500図郭のサイズ(幅).
	 */
	public static final int SHEET_2500_WIDTH = 2000;
	/**図郭のサイズ(高さ).
	 */
	public static final int SHEET_2500_HEIGHT = 1500;

	public static final int ALTITUDE_NO_DATA_INT = -1111;
	/**
	 * The INDEX_LEM_ELEV_* values index NAME_LEM_ARRAY and COLOR_LEM_ARRAY, which both list
	 * normal, water, flood and unknown in that order. INDEX_LEM_ELEV_SIZE equals their length of
	 * 4.
	 */
	public static final int INDEX_LEM_ELEV_NORMAL = 0;
	public static final int INDEX_LEM_ELEV_WATER = 1;
	public static final int INDEX_LEM_ELEV_FLOOD = 2;
	public static final int INDEX_LEM_ELEV_UNKNOWN = 3;
	public static final int INDEX_LEM_ELEV_SIZE = 4;

	///////////////////////////////////////////////////
	// 標高値
	///////////////////////////////////////////////////
	public static final double ALTITUDE_METER_MAX          = 4000.0;
	public static final double ALTITUDE_METER_MIN          = -111.0;
	public static final double ALTITUDE_METER_MINUS_9999   = -999.9;
	public static final double ALTITUDE_METER_MINUS_8888   = -888.8;
	public static final double ALTITUDE_METER_MINUS_1111   = -111.1;
	public static final String NAME_LEM_NORMAL         = "通常部";
	public static final String NAME_LEM_WATER         = "水部";
	public static final String NAME_LEM_FLOOD         = "湛水域";
	public static final String NAME_LEM_UNKNOWN       = "不明";
	public static final String NAME_LEM_ARRAY[] = {
		NAME_LEM_NORMAL         ,
		NAME_LEM_WATER          ,
		NAME_LEM_FLOOD          ,
		NAME_LEM_UNKNOWN        ,
	};

	///////////////////////////////////////////////////
	// メッシュ間隔
	///////////////////////////////////////////////////
	public static final int LEM_PITCH_CODE_00250 = 0;
	/**
	 * getPitchCodeFromGridSize returns each code for the matching grid size; for example, 2.5 maps
	 * to LEM_PITCH_CODE_02500.
	 */
	public static final int LEM_PITCH_CODE_00500 = 1;
	public static final int LEM_PITCH_CODE_01000 = 2;
	public static final int LEM_PITCH_CODE_02000 = 3;
	public static final int LEM_PITCH_CODE_02500 = 5;
	public static final int LEM_PITCH_CODE_05000 = 6;
	public static final int LEM_PITCH_CODE_10000 = 7;
	public static final Color COLOR_LEM_NORMAL   = Color.GRAY;
	public static final Color COLOR_LEM_WATER    = Color.BLUE;
	public static final Color COLOR_LEM_FLOOD    = Color.ORANGE;
	public static final Color COLOR_LEM_UNKNOWN  = Color.YELLOW;
	/**
	 * Colours follow the same INDEX_LEM_ELEV_* order as NAME_LEM_ARRAY, so a category's name and
	 * colour share one index.
	 */
	public static final Color COLOR_LEM_ARRAY[] = {
		COLOR_LEM_NORMAL  ,
		COLOR_LEM_WATER   ,
		COLOR_LEM_FLOOD   ,
		COLOR_LEM_UNKNOWN ,
	};

	/** .lemファイルの後ろ（拡張子の前）に付加される文字列.
	 */
	private static final String POST_INPUT_LEM_10000 = "_10g.lem";
	/**
	 * These are the same suffix strings that getSheetName, getGridSize and getDimension match as
	 * literals. Adding a grid size therefore means changing those methods as well as this list.
	 */
	private static final String POST_INPUT_LEM_05000 = "_5g.lem";
	private static final String POST_INPUT_LEM_02500 = "_2.5g.lem";
	private static final String POST_INPUT_LEM_02000 = "_2g.lem";
	private static final String POST_INPUT_LEM_01000 = "_1g.lem";
	private static final String POST_INPUT_LEM_00500 = "_0.5g.lem";
	private static final String POST_INPUT_LEM_00250 = "_0.25g.lem";


	
}
