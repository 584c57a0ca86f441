/*
 * Reads a LEM grid text file line by line and turns each five-character point field into the
 * cell-centre coordinates of that point. It passes the coordinates and the raw field to
 * LEMParsable.processPoint, optionally only for points inside a region. Row and column counts and
 * the sheet rectangle come from LEMCsvReader, while the sheet name and grid size come from
 * LEMFileUtil. The per-value counters in the instance keep growing over every readLemFile call on
 * the same parser and are summed up by reportCount. The inside and outside counts describe only
 * the latest call.
 */
package ixdefen.file.lem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import ixdefen.geometry.Rect2d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
    LemFileをパースしてLEMParsableのprocessPointを起動する。
**/
public class LEMParser
{
	//
	private int count_minus_1111 = 0;
	/**
	 * These counters, with count_minus_1111, are only ever incremented, so they total every point
	 * examined through this instance; count_other holds each value that matches none of the four
	 * listed codes.
	 */
	private int count_minus_8888 = 0;
	private int count_minus_9990 = 0;
	private int count_minus_9999 = 0;
	private int count_other = 0;
	/** 直前のreadLemFileで指定範囲内・範囲外だった点の数 */
	private int countInside = 0;
	/**
	 * Both are reset at the start of each four-argument readLemFile call; with a null region every
	 * point, -1111 included, counts as inside.
	 */
	private int countOutside = 0;
	/**************************************************************/
	public LEMParser(){}  // コンストラクタ
	/**************************************************************/
	/** 
	*	LEMファイルをparseする．<br>
	*	@param fileLem　LEMファイル
	*	@param parsable　LEMParsableを実装した(processPointを実装した）Object
	*	@param reportable ユーザーへの通知用
	*	@return processPointを呼び出した回数  -1:失敗
	**/
	public int readLemFile(File fileLem, LEMParsable parsable, Reportable reportable)
	{
		// Checks that a sheet name and a sheet rectangle can be derived from the file, then reads
		// the whole sheet with no region filter; the rectangle found here serves only as this
		// check.
		String nameSheet = LEMFileUtil.getSheetName(fileLem);
		if (nameSheet == null) {
			Chk.wrt("LEMParser::readLemFile null nameSheet " + fileLem.getName());
			return -1;
		}
		Rect2d rect2dSheet = LEMFileUtil.getSheetRect(fileLem, reportable);
		if (rect2dSheet == null) {
			Chk.wrt("LEMParser::readLemFile null rect2dSheet " + fileLem.getName());
			return -1;
		}
		return readLemFile(fileLem, null, parsable, reportable);
	}
	/** 
	*	LEMファイルをparseする．<br>
	*	@param fileLem　LEMファイル
	*	@param rect2dRegionXY　領域指定    nullのときは無視
	*	@param parsable　LEMParsableを実装した(processPointを実装した）Object
	*	@param reportable ユーザーへの通知用
	*	@return processPointを呼び出した回数  -1:失敗
	**/
public int readLemFile(File fileLem, Rect2d rect2dRegionXY, LEMParsable parsable, Reportable reportable)
{
	// A null reader or a null sheet rectangle gives -1 before the file itself is opened.
	LEMCsvReader lemCsvReader = LEMCsvReader.readCsvFile(fileLem, reportable);
	if (lemCsvReader == null) {
		return -1;
	}
	int countEW = lemCsvReader.getCountEW();
	int countSN = lemCsvReader.getCountSN();
	int countRecordFlag1 = lemCsvReader.getCountRecordFlag1();
	boolean[] recordFlag = lemCsvReader.getRecordFlag();
	Rect2d rect2dSheet = lemCsvReader.getRect2dXy();
	if (rect2dSheet == null) {
		return -1;
	}
	//
	String nameSheet = LEMFileUtil.getSheetName(fileLem);
	if (nameSheet == null) {
		Chk.wrt("LEMParser::readLemFile null nameSheet" + fileLem.getName());
		return -1;
	}
	//
	if (rect2dRegionXY != null) {
		// A region that does not touch the sheet skips the file and returns 0, the same value as a
		// sheet with no processed points.
		if (!rect2dRegionXY.isIntersect(rect2dSheet)) {
			// このファイルは無視する
			return 0;
		}
	}
	//
	double m = LEMFileUtil.getGridSize(fileLem);
	// Half a cell, so every computed coordinate is the centre of its cell.
	double m2 = m / 2.0;
	int xx = 0;
	int yy = 0;
	int maxx = countEW;
	int maxy = countSN;
	int countPoint = 0;
	int countMinus9990 = 0;
	int countOver4000 = 0;
	int countLess111 =0;
	countInside = 0;
	countOutside = 0;
	//
	BufferedReader br = null;
	try {
		FileReader fr = new FileReader(fileLem);
		br = new BufferedReader(fr); 
		String line;
		// 最後の一行はEOF
		for (yy=0; yy<maxy; yy++) {
		line = br.readLine();
			if (line == null) {
				break;
			}
			int lineLength = line.length();
			// Characters 6 to 9 hold the 1-based row number counted from the north edge, and
			// placement uses this number, not yy.
			String str = line.substring(6, 10);
			int intS = StringUtil.parseInt(str);
			int rowSN = intS-1;
			// Example: maxY 1000, m 5 and row number 3 give rowSN 2 and y = 1000 - 2.5 - 10 =
			// 987.5.
			double yCoordOfLine = rect2dSheet.maxY - m2 - (m * rowSN);
			// Point fields start at character 10 and take five characters each, so point xx spans
			// characters 10+5*xx to 14+5*xx.
			int iTerm = 10;
			for (xx=0; xx<maxx; ++xx) {
				// Example: minX 200, m 5 and xx 2 give x = 200 + 2.5 + 10 = 212.5.
				double xCoordOfPoint = rect2dSheet.minX + m2 + (m * xx);
				int iH = iTerm + 5;  // 1points  5文字 Hyoukatensuu
				// A line too short for its fields aborts with -1, although processPoint has
				// already run for the earlier points.
				if (iH > lineLength) {
					ErrorLog.println("LEMParser::readLemFile term=" + iH + " length=" + lineLength + " xx=" + xx);
					return -1;
				}
				if (rect2dRegionXY != null) {
					if (rect2dRegionXY.isInside(xCoordOfPoint, yCoordOfLine) == false) {
						++countOutside;
						// Skipped points still advance the field offset, so the fields that follow
						// stay aligned.
						iTerm = iH;
						continue;
					}
				}
				++countInside;
				String str3 = line.substring(iTerm, iH);
				// -1111 is only counted; it is the one value that is never passed to processPoint
				// and never added to the return value.
				if (str3.compareTo("-1111") == 0) {
					// 海
					++count_minus_1111;
				}
				else if (str3.compareTo("-9999") == 0) {
					parsable.processPoint(xCoordOfPoint, yCoordOfLine, str3);
					++countPoint;
					++count_minus_9999;
				}
				else if (str3.compareTo("-8888") == 0) {
					parsable.processPoint(xCoordOfPoint, yCoordOfLine, str3);
					++countPoint;
					++count_minus_8888;
				}
				else if (str3.compareTo("-9990") == 0) {
					double elev = StringUtil.parseDouble(str3);
					parsable.processPoint(xCoordOfPoint, yCoordOfLine, str3);
					++countPoint;
					++countMinus9990;
					++count_minus_9990;
				}
				else {
					int iAlt = StringUtil.parseInt(str3);
					// Stored digits are tenths, so "40005" gives 4000.5 and takes the over-4000
					// branch, and "-1110" gives -111.0 and takes the branch below.
					double elev = StringUtil.parseDouble(str3) / 10.0;
					if (elev > 4000) {
						parsable.processPoint(xCoordOfPoint, yCoordOfLine, str3);
						++countPoint;
						++countOver4000;
					}
					else if (elev <= -111) {
						parsable.processPoint(xCoordOfPoint, yCoordOfLine, str3);
						++countPoint;
						++countLess111;
						Chk.wrt("LEMParser::readLemFile　countUnder++ coordZ=" + elev);
					}
					else {
						// 陸
						parsable.processPoint(xCoordOfPoint, yCoordOfLine, str3);
						++countPoint;
					}
					// Counted for all three numeric branches alike.
					++count_other;
				}
				//
				iTerm = iH;
			} // for xx
		} // for yy
		//
	}
	catch(IOException ioe) {
		// After a read failure the method still returns the number of points processed before it.
		ErrorLog.println("LEMParser::readLemFile IOException");
		try {
			if (br != null) {
				br.close();
			}
		}
		catch(IOException eee){}
	}
	finally {
		try {
			if (br != null) {
				br.close();
			}
		}
		catch(IOException eee){}
	}
	// Messages use this call's local counts; a region run also reports its inside and outside
	// totals.
	if (reportable != null) {
		if (rect2dRegionXY == null) {
			// メッセージ
			if (countMinus9990 > 0) {
				reportable.report(Reportable.REPORT, fileLem.getAbsolutePath() + "には「-9990」の点が" + Fmt.insertComma(countMinus9990) 
					+ "個あります");
			}
			if (countOver4000 > 0) {
				reportable.report(Reportable.REPORT, fileLem.getAbsolutePath() + "には4000.0m以上の点が" + Fmt.insertComma(countOver4000) 
					+ "個あります");
			}
			if (countLess111 > 0) {
				reportable.report(Reportable.REPORT, fileLem.getAbsolutePath() + "には-111.0m以下の点が" + Fmt.insertComma(countLess111) 
					+ "個あります");
			}
		}
		else {
			reportable.report(Reportable.REPORT, fileLem.getAbsolutePath() + " 指定範囲内の点数 = " + Fmt.insertComma(countInside));
			reportable.report(Reportable.REPORT, fileLem.getAbsolutePath() + " 指定範囲外の点数 = " + Fmt.insertComma(countOutside));
			if (countMinus9990 > 0) {
				reportable.report(Reportable.REPORT, fileLem.getAbsolutePath() + "の指定範囲内には「-9990」の点が" + Fmt.insertComma(countMinus9990) 
					 + "個あります");
			}
			if (countOver4000 > 0) {
				reportable.report(Reportable.REPORT, fileLem.getAbsolutePath() + "の指定範囲内には4000.0m以上の点が" + Fmt.insertComma(countOver4000) 
					 + "個あります");
			}
			if (countLess111 > 0) {
				reportable.report(Reportable.REPORT, fileLem.getAbsolutePath() + "の指定範囲内には-111.0m以下の点が" + Fmt.insertComma(countLess111) 
					 + "個あります");
			}
		}
	}
	return countPoint;
}
	/**************************************************************/
	public int getCountInside()
	{
		return countInside;
	}
	public int getCountOutside()
	{
		return countOutside;
	}
	/**************************************************************/
	public void reportCount(Reportable r)
	{
		// The total is the sum of the five cumulative counters, so for region calls it covers
		// inside points only.
		int total = 0;
		total += count_minus_1111;
		total += count_minus_8888;
		total += count_minus_9990;
		total += count_minus_9999;
		total += count_other;
		//
		r.report(Reportable.REPORT, "点数（-1111) = " + Fmt.insertComma(count_minus_1111));
		// -1111 and -9999 are always reported, -8888 and -9990 only when nonzero, with -9990
		// raised as ATTENTION.
		if (count_minus_8888 > 0) {
			r.report(Reportable.REPORT, "点数（-8888) = " + Fmt.insertComma(count_minus_8888));
		}
		if (count_minus_9990 > 0) {
			r.report(Reportable.ATTENTION, "点数（-9990) = " + Fmt.insertComma(count_minus_9990));
		}
		r.report(Reportable.REPORT, "点数（-9999) = " + Fmt.insertComma(count_minus_9999));
		// A zero count of ordinary values is raised as ATTENTION instead of REPORT.
		if (count_other == 0) {
			r.report(Reportable.ATTENTION, "点数（その他) = " + Fmt.insertComma(count_other));
		}
		else {
			r.report(Reportable.REPORT, "点数（その他) = " + Fmt.insertComma(count_other));
		}
		r.report(Reportable.REPORT, "点数（合計) = " + Fmt.insertComma(total));
	}
	/**************************************************************/
}
