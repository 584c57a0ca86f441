/*
 * Reads triangle polygons from text files into TriPoint objects, either as whitespace-delimited
 * records or as fixed-width 120-column records. readTxtFile opens the file and drives readMain,
 * which pulls lines through readOneLine (adding to byteCount for progress) and passes each to
 * readOne, which parses a triangle, tallies its winding by signed 2D area and widens the min/max
 * bounds. At end of file, if negative-area triangles outnumber positive ones, every triangle is
 * reversed. The collected triangles are then exposed as arrays, filtered lists, bounding boxes or
 * TriPointTile objects, and static helpers read one or many files, merging them or keeping only
 * those crossing a 2D extent. Progress and cancellation go through the Measurable methods:
 * getProgress reads byteCount against fileSize, and stopTask sets a flag that readMain checks
 * after each line.
 */
package ixdefen.tin;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Measurable;
import ixdefen.util.Monitor;
import ixdefen.util.Reportable;
import ixdefen.util.SimpleReport;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

//分離式・一体式のTXTファイルから三角ポリゴンを読み出すクラス
public class TINTxtReader implements Measurable {

	/**
	 * Passed to the TriPointTile constructor as its third argument in createTriPointTile().
	 */
	private static final int POLYGON_PER_TILE = 50;

	/**
	 * TriPoint objects in file order; created anew by readTxtFile, so the accessors expect a read
	 * to have happened first.
	 */
	private ArrayList triList;

	//境界範囲
	private String fileName;
	/**
	 * Bounds start at the opposite infinities so the first vertex read sets both min and max; with
	 * no triangles, getBoundingBox gets min=+inf and max=-inf.
	 */
	private double minX = Double.POSITIVE_INFINITY;
	private double minY = Double.POSITIVE_INFINITY;
	private double minZ = Double.POSITIVE_INFINITY;
	private double maxX = Double.NEGATIVE_INFINITY;
	private double maxY = Double.NEGATIVE_INFINITY;
	private double maxZ = Double.NEGATIVE_INFINITY;

	/**
	 * Triangles counted by the sign of getArea2D; zero-area ones do not vote when readMain and
	 * isClockwize compare the other two counts.
	 */
	private int countPositive = 0;
	private int countZero = 0;
	private int countNegative = 0;

	//進捗状況計算用
	private long byteCount = 0;
	/**
	 * Taken from File.length() and compared with the estimated byteCount for progress.
	 */
	private long fileSize = 0;
	/**
	 * Set by stopTask and checked after each line in readMain's loop.
	 */
	private boolean isCanceled = false;
	/**
	 * Set in the finally block, so getProgress reports 100 after any finished read, failed ones
	 * included.
	 */
	private boolean isReadDone = false;

	/**
	 * Token buffer reused for every delimited line; a line with 100 or more tokens is cut at 100
	 * and then falls to the unsupported-count branch.
	 */
	private String[] workString = new String[100];


	//TXTファイル読み込み
	public boolean readTxtFile(String fileName, boolean delimited, Reportable reportable) {

		// Substituting a SimpleReport lets every later report call proceed without null checks.
		if(reportable == null) {
			ErrorLog.println("TINTxtReader::readTxtFile null reportable");
			reportable = new SimpleReport();
		}

		File file = new File(fileName);
		fileSize = file.length();
		// Rough guess of one 120-byte line per triangle, e.g. a 1,200,000-byte file preallocates
		// 10,000 slots.
		long initialCapacity = fileSize / 120L; //不正確
		triList = new ArrayList((int)initialCapacity);

		// Kept for the file name in warning messages from readMain and readOne.
		this.fileName = fileName;

		try {
			FileInputStream fis = new FileInputStream(fileName);
			InputStreamReader isr = new InputStreamReader(fis);
			LineNumberReader reader = new LineNumberReader(isr);

			boolean success = false;

			// false means a format error, an unsupported field count, cancellation or an I/O
			// error, each already reported.
			success = readMain(delimited, reader, reportable);

			reader.close();

			// The open report with the triangle count is sent only when at least one triangle was
			// read.
			if(success && reportable != null && triList.size() > 0) {
				int gc = triList.size();
				reportable.reportOpen(file, "三角ポリゴンの数=" + Fmt.insertComma(gc));
			}

			return success;

		} catch(FileNotFoundException e) {
			reportable.report(Reportable.WARNING, "ファイル" + fileName + "が見つかりません");
			e.printStackTrace();
		} catch(IOException e) {
			reportable.report(Reportable.WARNING, "ファイル" + fileName + "のリードで何らかの問題が発生しました");
			e.printStackTrace();
		} finally {
			isReadDone = true;
		}

		return false;
	}
	/**
	 * Reads line by line until readOneLine returns null at end of file, giving up at the first
	 * line readOne rejects; a cancel is noticed after the line in progress.
	 */
	private boolean readMain(boolean delimited, LineNumberReader reader, Reportable reportable) {

		String s;
		try {
			do {
				if( (s = readOneLine(reader)) != null) {
					if(!readOne(delimited, s, reader, reportable)) return false;

				} else {

					//時計回りのポリゴンが過半数の場合は全ポリゴンを反転する
					if(countNegative > countPositive) {
						// Runs only after all lines are read so every triangle ends with the
						// majority winding, e.g. 3 negative against 2 positive reverses all 5; the
						// counters are not updated, so isClockwize still reports the winding as
						// read.
						for(int ii = 0, end = triList.size(); ii < end; ++ii) {
							((TriPoint)triList.get(ii)).reverse();
						}
					}
					
					return true;
				}

			} while( !isCanceled );

			// The loop only ends this way when stopTask was called mid-read.
			if(isCanceled) {
				reportable.report(Reportable.WARNING, "ファイル" + fileName +
					"のリードがキャンセルされました");
				return false;
			}

		} catch(IOException e) {
			reportable.report(Reportable.WARNING, "ファイル" + fileName + "のリードで何らかの問題が発生しました");
			return false;
		}

		return true;
	}

	/**
	 * Parses one line into a triangle; returns true when a triangle was added or the line was
	 * skipped, false on a format error or unsupported field count, which aborts the whole read.
	 */
	private final boolean readOne(boolean delimited, String s, LineNumberReader reader, Reportable reportable) {

		try {
			double x1; double y1; double z1;
			double x2; double y2; double z2;
			double x3; double y3; double z3;
			int layer = 0;
			if(delimited) {//分離式の場合
				int tokenCount = 0;
				// StringTokenizer splits on its default whitespace set (space, tab, newline,
				// carriage return, form feed).
				for(StringTokenizer st = new StringTokenizer(s); st.hasMoreTokens();) {

					workString[tokenCount++] = st.nextToken();

					if(tokenCount >= workString.length) break; //安全のためバッファ範囲外には出さない

				}
				// Nine tokens are x y z for three vertices in turn; layer stays 0.
				if(tokenCount == 9) { //座標のみのレコード
					x1 = Util.parseDouble(workString[0]);
					y1 = Util.parseDouble(workString[1]);
					z1 = Util.parseDouble(workString[2]);

					x2 = Util.parseDouble(workString[3]);
					y2 = Util.parseDouble(workString[4]);
					z2 = Util.parseDouble(workString[5]);

					x3 = Util.parseDouble(workString[6]);
					y3 = Util.parseDouble(workString[7]);
					z3 = Util.parseDouble(workString[8], fileName);

				} else if(tokenCount == 10) { //先頭にレイヤー番号が付いたレコード

					// The layer is taken only when the first token is an integer; otherwise it
					// stays 0 and the coordinates are still read.
					if( workString[0] != null && StringUtil.isIntegerNumber(workString[0]) ) {
						layer = StringUtil.parseInt(workString[0]);
					}

					x1 = Util.parseDouble(workString[1]);
					y1 = Util.parseDouble(workString[2]);
					z1 = Util.parseDouble(workString[3]);

					x2 = Util.parseDouble(workString[4]);
					y2 = Util.parseDouble(workString[5]);
					z2 = Util.parseDouble(workString[6]);

					x3 = Util.parseDouble(workString[7]);
					y3 = Util.parseDouble(workString[8]);
					z3 = Util.parseDouble(workString[9]);

				} else if(tokenCount == 0) { //空行は読み飛ばす
					return true;
				} else if(tokenCount == 1) { //項目が1つの行は読み飛ばす
					return true;
				} else if(tokenCount == 12) { //先頭9項目を座標として扱う
					x1 = Util.parseDouble(workString[0]);
					y1 = Util.parseDouble(workString[1]);
					z1 = Util.parseDouble(workString[2]);

					x2 = Util.parseDouble(workString[3]);
					y2 = Util.parseDouble(workString[4]);
					z2 = Util.parseDouble(workString[5]);

					x3 = Util.parseDouble(workString[6]);
					y3 = Util.parseDouble(workString[7]);
					z3 = Util.parseDouble(workString[8]);

					reportable.report(Reportable.WARNING, "ファイル" + fileName + "の" + reader.getLineNumber() + "行の項目の数が" + tokenCount +
						"で、９または１０個ではありませんが９とみなして処理します");
				} else if(tokenCount == 13) { //先頭をレイヤー番号、続く9項目を座標として扱う
					if( workString[0] != null && StringUtil.isIntegerNumber(workString[0]) ) {
						layer = StringUtil.parseInt(workString[0]);
					}

					x1 = Util.parseDouble(workString[1]);
					y1 = Util.parseDouble(workString[2]);
					z1 = Util.parseDouble(workString[3]);

					x2 = Util.parseDouble(workString[4]);
					y2 = Util.parseDouble(workString[5]);
					z2 = Util.parseDouble(workString[6]);

					x3 = Util.parseDouble(workString[7]);
					y3 = Util.parseDouble(workString[8]);
					z3 = Util.parseDouble(workString[9]);

					reportable.report(Reportable.WARNING, "ファイル" + fileName + "の" + reader.getLineNumber() + "行の項目の数が" + tokenCount +
						"で、９または１０個ではありませんが１０とみなして処理します");
				} else {
					// Any other count, e.g. 2 to 8, 11 or 14 and more, stops the read.
					reportable.report(Reportable.WARNING, "ファイル" + fileName + "の" + reader.getLineNumber() + "行の項目の数が" + tokenCount +
						"で、９または１０個ではありません");
					return false;
				}

			} else {//固定長の一体式の場合
				// Fixed-width columns are 1-based: X and Y take 14 columns and Z 12, so each
				// vertex uses 40; the third vertex runs x3 81-94, y3 95-108, z3 109-120.
				int count = 1;
				
				x1 = getDoubleValue(s, count, 14);
				count += 14;
				
				y1 = getDoubleValue(s, count, 14);
				count += 14;

				z1 = getDoubleValue(s, count, 12);
				count += 12;


				x2 = getDoubleValue(s, count, 14);
				count += 14;
				
				y2 = getDoubleValue(s, count, 14);
				count += 14;

				z2 = getDoubleValue(s, count, 12);
				count += 12;


				x3 = getDoubleValue(s, count, 14);
				count += 14;
				
				y3 = getDoubleValue(s, count, 14);
				count += 14;

				z3 = getDoubleValue(s, count, 12);
			}

			TriPoint triPoint = new TriPoint(new Point3d(x1, y1, z1), new Point3d(x2, y2, z2), new Point3d(x3, y3, z3));

			// The layer parsed from a 10- or 13-token line is applied here; other formats keep 0.
			triPoint.setLayer(layer);

			// Sign of the 2D area decides the winding tally; negative area is what isClockwize
			// treats as clockwise.
			double area = triPoint.getArea2D();
			if(area > 0) countPositive++;
			else if(area < 0) countNegative++;
			else countZero++;

			triList.add(triPoint);

			// Bounds widen only for accepted triangles; skipped lines never affect them.
			if(x1 < minX) minX = x1;
			if(x2 < minX) minX = x2;
			if(x3 < minX) minX = x3;

			if(y1 < minY) minY = y1;
			if(y2 < minY) minY = y2;
			if(y3 < minY) minY = y3;

			if(z1 < minZ) minZ = z1;
			if(z2 < minZ) minZ = z2;
			if(z3 < minZ) minZ = z3;

			if(x1 > maxX) maxX = x1;
			if(x2 > maxX) maxX = x2;
			if(x3 > maxX) maxX = x3;

			if(y1 > maxY) maxY = y1;
			if(y2 > maxY) maxY = y2;
			if(y3 > maxY) maxY = y3;

			if(z1 > maxZ) maxZ = z1;
			if(z2 > maxZ) maxZ = z2;
			if(z3 > maxZ) maxZ = z3;

		} catch(NumberFormatException e) {
			// getLineNumber is the count of lines read so far, which is the 1-based number of the
			// failing line.
			reportable.report(Reportable.WARNING, "ファイル" + fileName + "の" + reader.getLineNumber() + "行にフォーマットエラーがあります");
			return false;
		}

		return true;

	}
	//indexは1始まりの桁位置
	private double getDoubleValue(String s, int index, int width) throws NumberFormatException {
		
		// Converts a 1-based column to a 0-based start with an exclusive end, e.g. index 15 and
		// width 14 give substring(14, 28).
		int beginIndex = index - 1;
		int endIndex = beginIndex + width;
		
		return Util.parseDoubleException(Util.substring(s, beginIndex, endIndex));
	}

	private final String readOneLine(LineNumberReader reader) throws IOException {

		String s = reader.readLine();
		// An estimate: character length plus 2 for CR LF, so LF-only files or multibyte text make
		// it drift, which is why getProgress caps below 100.
		if(s != null) byteCount += (s.length() + 2); //2は改行文字(CR,LF)分

		return s;
	}

	public final int getCount() {
		return triList.size();
	}
	
	//時計回りのポリゴンが過半数ならtrue
	public final boolean isClockwize() {
		// Ties, including zero counts on both sides, count as not clockwise.
		if(countNegative > countPositive) return true;
		
		return false;
	}


	public final Rect3d getBoundingBox() {
		// Covers every vertex of every accepted triangle, Z included.
		return new Rect3d(minX, minY, minZ, maxX, maxY, maxZ);
	}

	public final TriPoint[] getTriPointArray() {
		// Returns null rather than an empty array; each call builds a new array holding the same
		// TriPoint references.
		if(triList == null || triList.isEmpty()) return null;
		Object[] obj = triList.toArray();
		TriPoint[] ret = new TriPoint[obj.length];
		System.arraycopy(obj, 0, ret, 0, obj.length);
		return ret;
	}
	public final TriPoint[] getTriPointArray(int typeSlope) {
		// null when the slope type is out of range or no triangle matches.
		ArrayList ar = getTriPointList(typeSlope);
		if(ar == null || ar.isEmpty()) return null;
		return TriPointUtil.systemArraycopy(ar);
	}
	public final ArrayList getTriPointList(int typeSlope) {

		int count = 0;

		boolean isMatch = false;

		// Only slope types 0 to 37 are accepted; any other value is logged and yields null.
		switch(typeSlope) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
			isMatch = true;
			break;
		}

		if(isMatch) {
			count = triList.size();
			// An empty reader yields null, whereas a valid type with no matches yields an empty
			// list.
			if(count == 0) return null;
			ArrayList list = new ArrayList(count);
			Object[] triArray = triList.toArray();
			for(int ii = 0; ii < count; ii++) {
				TriPoint triPoint = (TriPoint)triArray[ii];
				if(triPoint.getTypeSlope() == typeSlope) list.add(triPoint);
			}
			return list;
		}

		ErrorLog.println("TINTxtReader::getTriPointList typeSlope=" + typeSlope);
		return null;
	}

	public final ArrayList getTriPointListElev(int typeElev) {

		int count = 0;

		boolean isMatch = false;

		// Only elevation types 0 to 3 are accepted; others are logged and yield null.
		switch(typeElev) {
		case 0:
		case 1:
		case 2:
		case 3:

			isMatch = true;
			break;
		}

		if(isMatch) {
			count = triList.size();
			if(count == 0) return null;
			ArrayList list = new ArrayList(count);
			Object[] triArray = triList.toArray();
			for(int ii = 0; ii < count; ii++) {
				TriPoint triPoint = (TriPoint)triArray[ii];
				if(triPoint.getTypeElev() == typeElev) list.add(triPoint);
			}
			return list;
		}

		ErrorLog.println("TINTxtReader::getTriPointListElev typeElev=" + typeElev);
		return null;
	}



	public TriPointTile createTriPointTile() {

		int gc = triList.size();
		if(gc == 0) return null;

		// Only the XY extent is used for the tile; Z bounds are ignored.
		Rect2d rect = new Rect2d(minX, minY, maxX, maxY);

		TriPointTile tile = new TriPointTile(rect, gc, POLYGON_PER_TILE);

		Object[] obj = triList.toArray();
		TriPoint[] triPoint = new TriPoint[obj.length];
		System.arraycopy(obj, 0, triPoint, 0, obj.length);

		tile.addTriPointArray(triPoint);

		return tile;
	}

	//一つの実データが複数ファイルに分かれている場合に利用
	public static TriPointTile createTriPointTile(File[] fileArray, Reportable reportable) {

		ArrayList tileList = new ArrayList(fileArray.length);
		for(int ii = 0; ii < fileArray.length; ++ii) {
			// Files that are missing, fail to read or hold no triangles give null and are left out
			// of the merge.
			TriPointTile tile = createTriPointTile(fileArray[ii], reportable);
			if(tile != null) tileList.add(tile);
		}

		TriPointTile tile = TriPointTile.createMerged(tileList);

		return tile;
	}
	public static TriPointTile createTriPointTile(File[] fileArray, MeasurableAction action, Reportable reportable) {

		ArrayList tileList = new ArrayList(fileArray.length);

		// measureCountCurrent holds the 0-based index of the file being read, while measureString1
		// shows it 1-based, e.g. "2 / 5 name"; this loop never checks for cancellation.
		if(action != null) action.measureCountAll = fileArray.length;

		for(int ii = 0; ii < fileArray.length; ++ii) {

			if(action != null) {
				action.measureCountCurrent = ii;
				action.measureString1 = (ii + 1) + " / " + fileArray.length + " " + fileArray[ii].getName();
			}

			TriPointTile tile = createTriPointTile(fileArray[ii], reportable);
			if(tile != null) tileList.add(tile);
		}

		TriPointTile tile = TriPointTile.createMerged(tileList);

		return tile;
	}

	public static TriPointTile createTriPointTile(File file, Reportable reportable) {
		return createTriPointTile(file, (Component)null, (String)null, reportable);
	}

	//進捗モニター付きのcreateTriPointTile
	public static TriPointTile createTriPointTile(File file, Component component, String title, Reportable reportable) {

		if(!file.exists()) {
			reportable.report(Reportable.WARNING, file.getAbsolutePath() + "がありません");
			return null;
		}

		//componentが指定された場合は進捗モニターを開く
		TINTxtReader reader = new TINTxtReader();
		Monitor monitor = null;
		if(component != null) {
			monitor = new Monitor(reader, (title != null) ? title : file.getName());
			monitor.spawn(component);
		}

		// Files are always parsed in the delimited format here.
		if(reader.readTxtFile(file.getAbsolutePath(), true, reportable) == false) return null;
		if(reader.getCount() <= 0) {

			reportable.report(Reportable.WARNING, file.getAbsolutePath() + "には三角ポリゴンがありません");

			return null;
		}

		return reader.createTriPointTile();
	}

	public static TriPoint[] createTriPointArray(File file, Reportable reportable, boolean isDelimited) {
		return createTriPointArray(file, (Component)null, (String)null, reportable, isDelimited);
	}

	//進捗モニター付きのcreateTriPointArray
	public static TriPoint[] createTriPointArray(File file, Component component, String title, Reportable reportable, boolean isDelimited) {

		if(!file.exists()) {
			reportable.report(Reportable.WARNING, file.getAbsolutePath() + "がありません");
			return null;
		}

		//componentが指定された場合は進捗モニターを開く
		TINTxtReader reader = new TINTxtReader();
		Monitor monitor = null;
		if(component != null) {
			monitor = new Monitor(reader, (title != null) ? title : file.getName());
			monitor.spawn(component);
		}

		if(reader.readTxtFile(file.getAbsolutePath(), true, reportable) == false) return null;
		if(reader.getCount() <= 0) {

			reportable.report(Reportable.WARNING, file.getAbsolutePath() + "には三角ポリゴンがありません");

			return null;
		}

		return reader.getTriPointArray();
	}

	@Override
	public int getProgress() {
		if(isReadDone) return 100;
		if(fileSize == 0) return 0;
		long progress = ((byteCount * 100L) / fileSize);
		// Held at 99 until isReadDone, since the byte estimate can overshoot, e.g. byteCount 600
		// over fileSize 500 gives 120 and shows 99.
		if(progress >= 100) progress = 99;
		return (int)progress;
	}
	@Override
	public String getActivity() {
		if(fileSize == 0) return "0%";
		// Not capped, so this text can pass 100%.
		return ((byteCount * 100L) / fileSize) + "%";
	}
	@Override
	public void stopTask() {
		Chk.wrt("TINTxtReader::stopTask invoked");
		isCanceled = true;
	}

	//キャンセルされたときはnull
	public static Rect3d readAndGetRect3d(File[] fileArray, MeasurableAction action, Reportable reportable) {

		Rect3d rect3d = new Rect3d();

		if(action != null) action.measureCountAll = fileArray.length;

		for(int ii = 0; ii < fileArray.length; ++ii) {

			if(action != null) {
				action.measureCountCurrent = ii;
				action.measureString1 = (ii + 1) + " / " + fileArray.length + " " + fileArray[ii].getName();
			}

			Rect3d fileRect3d = readAndGetRect3d(fileArray[ii], reportable);
			if(fileRect3d != null) rect3d.expand(fileRect3d);

			if(action != null) {
				if(action.isCanceled()) return null;
			}
		}

		if(rect3d.isValid()) return rect3d;

		Chk.wrt("TINTxtReader::getBoundingBox return null");

		return null;
	}

	public static Rect3d readAndGetRect3d(File file, Reportable reportable) {

		if(!file.exists()) {
			reportable.report(Reportable.WARNING, file.getAbsolutePath() + "がありません");
			return null;
		}

		TINTxtReader reader = new TINTxtReader();

		// The box is built from the triangles themselves rather than from the reader's min/max
		// fields.
		if(reader.readTxtFile(file.getAbsolutePath(), true, reportable) == false) return null;
		if(reader.getCount() <= 0) return null;

		TriPoint[] triPointArray = reader.getTriPointArray();
		Rect3d rect3d = new Rect3d();
		rect3d.expand(triPointArray);

		return rect3d;
	}

	//extentが指定された場合は、その範囲に掛かるポリゴンだけを取り込む
	public static TriPointTile createTriPointTile(File[] fileArray, Rect2d extent, MeasurableAction action, Reportable reportable) {

		if(extent != null) {
			Chk.wrt("TINTxtReader::createTriPointTile rect2d size X = " + (extent.maxX - extent.minX));
			Chk.wrt("TINTxtReader::createTriPointTile rect2d size Y = " + (extent.maxY - extent.minY));
		}

		ArrayList reduceList = new ArrayList(fileArray.length);

		if(action != null) action.measureCountAll = fileArray.length;

		for(int ii = 0; ii < fileArray.length; ++ii) {

			if(action != null) {
				action.measureCountCurrent = ii;
				action.measureString1 = (ii + 1) + " / " + fileArray.length + " " + fileArray[ii].getName();
			}
			
			// Missing files are skipped without a report, unlike the single-file helpers.
			if(!fileArray[ii].exists()) {
				continue;
			}

			TINTxtReader reader = new TINTxtReader();
			
			if(reader.readTxtFile(fileArray[ii].getAbsolutePath(), true, reportable) == false
					|| reader.getCount() <= 0) {
				continue;
			}

			TriPoint[] triPointArray = reader.getTriPointArray();
			if(triPointArray != null) {

				Chk.wrt("TINTxtReader::createTriPointTile ii=" + ii +
						" triPoint.length = " + Fmt.insertComma(triPointArray.length));

				for(int jj = 0; jj < triPointArray.length; ++jj) {
					if(extent != null) {
						if(triPointArray[jj].isIntersectRect(extent, true)) {
							reduceList.add(triPointArray[jj]);
						}
					} else {
						reduceList.add(triPointArray[jj]);
					}
				}

				if(action != null) {
					// Cancellation is checked only after a file that produced triangles, and
					// discards everything collected so far.
					if(action.isCanceled()) {
						return null;
					}
				}
			}
		}	

		// null when no triangle survives the clipping.
		if(reduceList.isEmpty()) {
			return null;
		}

		Object[] obj = reduceList.toArray();
		TriPoint[] triPoint = new TriPoint[obj.length];
		Chk.wrt("TINTxtReader::createTriPointTile final triPoint.length = " +
				Fmt.insertComma(triPoint.length));
		System.arraycopy(obj, 0, triPoint, 0, obj.length);

		// The kept triangles from all files become one tile through the static factory.
		return TriPointTile.createTriPointTile(triPoint);
	}
}
