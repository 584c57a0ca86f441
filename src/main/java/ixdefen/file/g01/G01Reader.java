/*
 * Reads a GSI G01-56M elevation file into a G01Data. readG01File resets the shared counters,
 * checks the header's layer code, organisation and data code, and takes the total line count from
 * it. It then reads that many lines less one, each a mesh record of 16 elevations and measure
 * codes. A complete mesh inside the enabled region filter becomes up to 16 points at the centres
 * of a 4 by 4 grid. currentLineCount, totalLineCount, isReadDone and isCanceled are shared with
 * the Measurable methods, which report progress and let stopTask end the mesh loop early.
 */
package ixdefen.file.g01;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

import ixdefen.geometry.BLPoint;
import ixdefen.geometry.Rect3d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Measurable;
import ixdefen.util.Reportable;
import ixdefen.util.SimpleReport;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point2d;

/**
 * G01形式のデータを、G01Dataに読み込むメソッドを提供するクラス
 *
 */
public class G01Reader implements Measurable {
	// 野村用の範囲限定
	private static final boolean nomuraOnly = false;
	/**
	 * Corners of the region kept when nomuraOnly is true; readOneMesh drops meshes that reach
	 * outside them.
	 */
	private static final BLPoint nomuraMin = new BLPoint(33, 15, 0.0, 132, 22, 30.0);
	private static final BLPoint nomuraMax = new BLPoint(33, 30, 30.0, 132, 45, 0.0);

	/* 富士用の範囲限定 */
	private static final boolean fujiOnly = true; // 富士用だけ作る
	//北緯35°10'〜35°30'、東経138°30'〜139°50'
	private static final BLPoint fujiMin = new BLPoint(35, 10, 0.0, 138, 30, 0.0);
	/**
	 * With fujiOnly true, only meshes lying wholly between fujiMin and fujiMax are turned into
	 * points.
	 */
	private static final BLPoint fujiMax = new BLPoint(35, 30, 0.0, 139, 50, 0.0);

	private String g01FileName; // 読み込み中のファイル名
	private int totalLineCount = 0; // データ全体の行数
	private int currentLineCount = 0; // 読み込んだ行数
	private boolean isCanceled = false; // キャンセルされた場合に速やかに終了させるために使う
	private boolean isReadDone = false; // 読み込みが終了したか
	/**
	 * Both arrays are overwritten for every mesh line and hold one value per grid point, 16 in
	 * all.
	 */
	private int[] elevation = new int[16]; // 標高値の一時テーブル
	private int[] measure = new int[16]; // 測定方法の一時テーブル
	/**
	 * Every getIntValue call sets this, and readOneMesh checks it right after a call, so no other
	 * call may come between them.
	 */
	private boolean isInteger = false; // 直前のgetIntValueが整数を読めたか

	/**
	 * メンバー変数を初期化する
	 * @param g01FileName String
	 */
	private void initialize(String g01FileName) {
		// Counters and flags are instance fields that keep their values from the previous read or
		// isG01File call, so they are reset here before each read.
		System.out.println("G01Reader::initialize fujiOnly true!!!!!!!!!!!!"); //富士用だけ作る
		this.g01FileName = g01FileName;
		totalLineCount = 0;
		currentLineCount = 0;
		isCanceled = false;
		isReadDone = false;
	}

	/**
	 * G01形式のファイルを読み込む
	 * @param g01FileName String
	 * @param simpleReport Reportable
	 * @return G01Data
	 */
	public G01Data readG01File(String g01FileName, Reportable simpleReport) {
		G01Data g01Data = null;
		if (simpleReport == null) {
			ErrorLog.println("G01Reader::readG01File null reportable");
			simpleReport = new SimpleReport();
		}
		initialize(g01FileName);
		try {
			try {
				FileInputStream in = new FileInputStream(g01FileName);
				InputStreamReader inR = new InputStreamReader(in);
				LineNumberReader lineReader = new LineNumberReader(inR);

				// The overload below does the parsing and returns null when the header or the mesh
				// data is rejected.
				g01Data = readG01File(lineReader, simpleReport);
				lineReader.close();

			} catch (FileNotFoundException e) {
				simpleReport.report(Reportable.WARNING, "ファイル" + g01FileName + "が見つかりません");
				e.printStackTrace();
			} catch (IOException e) {
				simpleReport.report(Reportable.WARNING, "ファイル" + g01FileName + "のリードで何らかの問題が発生しました");
				e.printStackTrace();
			}
		} catch (Throwable e) {
		}
		// Set whether or not reading succeeded, and any Throwable above is swallowed, so
		// getProgress reports 100 after a failure too.
		isReadDone = true;
		return g01Data;
	}

	/**
	 * G01形式のデータをリードするメインルーチン
	 * @param lineReader LineNumberReader
	 * @param simpleReport Reportable
	 * @return G01Data
	 */
	private G01Data readG01File(LineNumberReader lineReader, Reportable simpleReport) {
		G01Data g01Data = new G01Data();
		// A rejected header ends the read before any mesh line is read.
		if (readHeader(lineReader, simpleReport) == false) {
			return null;
		}

		if (readMeshData(lineReader, g01Data, simpleReport) == false) {
			return null;
		}

		System.out.println("G01Reader::readG01File dump G01Data...");
		g01Data.dump(System.out);

		Rect3d rect3d = g01Data.getBoundingBox();
		System.out.println("G01Reader::readG01File dump rect3d...");
		rect3d.dump(System.out, 1);
		return g01Data;
	}

	/**
	 * ヘッダーを読み込むメソッド
	 * @param lineReader LineNumberReader
	 * @param simpleReport Reportable
	 * @return boolean
	 */
	private boolean readHeader(LineNumberReader lineReader, Reportable simpleReport) {
		try {
			String line = readOneLine(lineReader);
			if (line == null) {
				simpleReport.report(Reportable.WARNING, "ファイル" + g01FileName + "のヘッダ行がありません");
				return false;
			}
			// Util.substring takes 0-based indexes here, unlike getIntValue, which takes 1-based
			// column positions.
			String layerCode = Util.substring(line, 0, 3);
			Chk.wrt("G01Reader::readHeder layerCode [" + layerCode + "]");
			// Each header field only has to contain the expected text, so padding around it is
			// accepted.
			if (layerCode.indexOf("H") == -1) {
				simpleReport.report(Reportable.WARNING,
									"ファイル" + g01FileName + "のヘッダのレイヤコードが「H」ではなく、「" + layerCode + "」となっています");
				return false;
			}

			String orgName = Util.substring(line, 3, 13);
			Chk.wrt("G01Reader::readHeder orgName [" + orgName + "]");
			if (orgName.indexOf("GSI") == -1) {
				simpleReport.report(Reportable.WARNING,
									"ファイル" + g01FileName + "の作成機関が「GSI」ではなく、「" + orgName + "」となっています ");
				return false;
			}

			String dataCode = Util.substring(line, 13, 23);
			Chk.wrt("G01Reader::readHeder dataCode [" + dataCode + "]");
			if (dataCode.indexOf("G01-56M") == -1) {
				simpleReport.report(Reportable.WARNING,
									"ファイル" + g01FileName + "の作成機関が「GSI」ではなく、「" + dataCode + "」となっています ");
				return false;
			}
			// getIntValue counts from 1, so column 24 with length 2 reads indexes 23 and 24;
			// dataKind, year and columnCount are only logged.
			int dataKind = getIntValue(line, 24, 2);
			int year = getIntValue(line, 26, 4);
			int columnCount = getIntValue(line, 30, 4);
			totalLineCount = getIntValue(line, 34, 8);
			// totalLineCount includes the header line and drives both the mesh loop and the
			// progress ratio, so a zero or negative value rejects the file.
			if (totalLineCount <= 0) {
				ErrorLog.println("G01Reader::readHeader totalLineCount=" + totalLineCount);
				return false;
			}

			Chk.wrt("G01Reader::readHeder dataKind [" + dataKind + "]");
			Chk.wrt("G01Reader::readHeder year [" + year + "]");
			Chk.wrt("G01Reader::readHeder columnCount [" + columnCount + "]");
			Chk.wrt("G01Reader::readHeder totalLineCount [" + totalLineCount + "]");

		} catch (IOException e) {
			simpleReport.report(Reportable.WARNING, "ファイル" + g01FileName + "のヘッダのリードで何らかの問題が発生しました");
			return false;
		}
		return true;
	}

	/**
	 * メッシュデータをリードするメソッド
	 * @param lineReader LineNumberReader
	 * @param g01Data G01Data
	 * @param simpleReport Reportable
	 * @return boolean
	 */
	private boolean readMeshData(LineNumberReader lineReader, G01Data g01Data, Reportable simpleReport) {
		try {
			// For a header total of 1001, this loop reads 1000 mesh lines.
			int lineMax = totalLineCount - 1; // ヘッダー行は抜く
			for (int i = 0; i < lineMax; i++) {
				// stopTask sets this flag, which is checked once per line, so a cancel takes
				// effect before the next line.
				if (isCanceled) { //キャンセルされたらすぐやめるようにする
					return false;
				}
				String line = readOneLine(lineReader);
				if (line == null) { //リードミス
					simpleReport.report(Reportable.WARNING,
										"ファイル" + g01FileName + "のメッシュデータの行が" + currentLineCount +
										"で、終わっています\nヘッダにはデータ全体の行数が" + totalLineCount + "と記録されています");
					return false;
				}
				// The result is not checked, because a skipped mesh is not an error.
				readOneMesh(line, g01Data, simpleReport);
			}
		} catch (IOException e) {
			simpleReport.report(Reportable.WARNING, "ファイル" + g01FileName + "のメッシュデータのリードで何らかの問題が発生しました");
			return false;
		}
		return true;
	}

	/**
	 * １個のメッシュを読み込むメソッド
	 * 欠落データを含むメッシュは無視する
	 * @param line String
	 * @param g01Data G01Data
	 * @param simpleReport Reportable
	 * @return boolean
	 */
	private boolean readOneMesh(String line, G01Data g01Data, Reportable simpleReport) {
		//メッシュ内の標高と測定方法の値を取得する。
		int meshDataLineMax = elevation.length;
		int meshDataLineCount = 0;
		{
			int start = 60;

			// Each grid point takes 15 columns starting at column 60: a 4-digit elevation, then a
			// 1-digit measure code at start + 4. The 16th elevation therefore starts at column
			// 285.
			for (int i = 0; i < meshDataLineMax; i++, start += 15) { //４×４＝１６点ある
				elevation[i] = getIntValue(line, start, 4);
				if (isInteger == false) {
					break;
				}
				measure[i] = getIntValue(line, 4 + start, 1);
				if (isInteger == false) {
					break;
				}
				meshDataLineCount++;
			}
			// A blank or non-numeric field stops the loop, so a mesh is built only when all 16
			// pairs parsed; otherwise the line is skipped without error.
			if (meshDataLineCount != meshDataLineMax) //欠落データ等があった場合、メッシュを作らない
			{
				return true;
			}
		}

		// Integer fields at columns 6, 10 and 12 give the mesh's lower-left corner as a BLPoint.
		int meshCodeLatHi = getIntValue(line, 6, 4);
		int meshCodeL = getIntValue(line, 10, 2);
		int meshCodeB = getIntValue(line, 12, 2);
		BLPoint leftDownB = new BLPoint(meshCodeLatHi, meshCodeL, meshCodeB);
		Point2d loLeftXY = new Point2d();
		leftDownB.getXY(loLeftXY);

		// The upper-right corner is the lower-left one offset by 30.0 in B and 45.0 in L, and both
		// corners are converted to XY for the grid.
		double maxB = leftDownB.getValueB() + 30.0;
		double maxL = leftDownB.getValueL() + 45.0;
		BLPoint rightUpB = new BLPoint(maxB, maxL);
		Point2d upRightXY = new Point2d();
		rightUpB.getXY(upRightXY);

		if (nomuraOnly) {
			if ((leftDownB.getValueB() < nomuraMin.getValueB()) ||
				(leftDownB.getValueL() < nomuraMin.getValueL()) ||
				(rightUpB.getValueB() > nomuraMax.getValueB()) ||
				(rightUpB.getValueL() > nomuraMax.getValueL())) {
				return true; //これは無視する
			}
		}

		/* 富士用 */
		if (fujiOnly) {
			if ((leftDownB.getValueB() < fujiMin.getValueB()) ||
				(leftDownB.getValueL() < fujiMin.getValueL()) ||
				(rightUpB.getValueB() > fujiMax.getValueB()) ||
				(rightUpB.getValueL() > fujiMax.getValueL())) {
				return true; //これは無視する
			}
		}

		//座標の刻み幅rx、ryを計算
		double rx = upRightXY.x - loLeftXY.x;
		// Dividing the XY span by 4 gives the cell size; for a span of 400 in x, rx is 100.
		rx /= (double) 4;
		double ry = upRightXY.y - loLeftXY.y;
		ry /= (double) 4;

		int elevIndex = 0; //読み込んだ順に番号がつくので、標高値のインデックスに変換する
		for (int i = 0; i < 4; i++) {
			// Rows run from the top down, with points at cell centres: with ry = 100, row 0 is 50
			// below the top and row 3 is 350 below.
			double y = upRightXY.y - ry / 2.0 - (ry * (double) i);
			for (int j = 0; j < 4; j++) {
				// Columns run left to right the same way, so elevIndex 0 is the top-left cell and
				// 15 the bottom-right, matching the order the values were read.
				double x = loLeftXY.x + rx / 2.0 + (rx * (double) j);
				switch (elevation[elevIndex]) {
					// 9999, 6666 and 7777 give no point for that cell, but the mesh's other cells
					// are still added.
					case 9999: //欠損値
					case 6666:
					case 7777:
						break;
					case 8888: //海は標高0とする
						elevation[elevIndex] = 0;
						g01Data.addPoint(x, y, (double) elevation[elevIndex]);
						break;
					default:
						// Values above 4000 are logged and dropped.
						if (elevation[elevIndex] > 4000) { //ここにきたらおかしい
							ErrorLog.println("G01Reader::readOneMesh elevation=" + elevation[elevIndex]);
						} else {
							g01Data.addPoint(x, y, (double) elevation[elevIndex]);
						}
						break;
				}
				elevIndex++;
			}
		}

		return true;
	} //readOneMesh

	/**
	 * 一行読み込んでカウント増加
	 * @param lineReader LineNumberReader
	 * @return String
	 * @throws IOException
	 */
	private final String readOneLine(LineNumberReader lineReader) throws IOException {
		String ret = lineReader.readLine();
		// Only lines actually read raise currentLineCount, so at end of file it equals the number
		// of lines read.
		if (ret != null) {
			currentLineCount++;
		}
		return ret;
	}

	/**
	 * 1始まりの桁位置startからlength桁を整数として読む
	 *
	 * @param line String
	 * @param start int
	 * @param length int
	 * @return int
	 */
	private int getIntValue(String line, int start, int length) {
		// Turns the 1-based column into a 0-based index, so start 60 with length 4 reads indexes
		// 59 to 62.
		start--;
		try {
			String val = Util.substring(line, start, start + length);
			// 空白だけなら整数ではないとする
			isInteger = false;
			// An all-blank field leaves isInteger false and yields 0, so callers must check the
			// flag to tell a blank from a real zero.
			for (int i = 0; i < length; i++) {
				if (Character.isWhitespace(val.charAt(i)) == false) { //空白ではない
					isInteger = true;
					break;
				}
			}
			if (isInteger == false) { //整数ではない
				return 0;
			}
			return Util.parseIntException(val);

		} catch (NumberFormatException e) {
			// Text that is not blank but fails to parse also yields 0 with isInteger false.
			isInteger = false;
		}
		return 0;

	}

	/**
	 * プログレスバーのためのもの
	 * @return int
	 */
	public int getProgress() {
		if (isReadDone) {
			return 100;
		}
		// Both counts are 0 before the header is read, so progress stays at 0 and no division by
		// zero happens.
		if (currentLineCount == 0 || totalLineCount == 0) {
			return 0;
		}
		long p = ((currentLineCount * 100));
		p /= totalLineCount;
		// Capped at 99, so 100 appears only once isReadDone is set; for 250 of 1000 lines the
		// result is 25.
		if (p >= 100) {
			p = 99;
		}
		return (int) p;
	}

	/**
	 * プログレスバーのための・・
	 * @return String
	 */
	public String getActivity() {
		if (totalLineCount == 0) {
			return "0%";
		} else {
			// This value has no cap, and currentLineCount includes the header line, so 1000 of
			// 1000 lines shows 100%.
			return ((currentLineCount * 100) / totalLineCount) + "%";
		}
	}

	/**
	 * プログレスバーのための・・
	 */
	public void stopTask() {
		// Only readMeshData checks this flag, so a cancel during header reading takes effect at
		// the first mesh line.
		isCanceled = true;
	}

	/**
	 * G01形式のファイルか判定する
	 * @param fileName String
	 * @return boolean
	 */
	public boolean isG01File(String fileName) {
		try {
			FileInputStream in = new FileInputStream(fileName);
			InputStreamReader inR = new InputStreamReader(in);
			LineNumberReader lineReader = new LineNumberReader(inR);
			// readOneLine also raises currentLineCount, which stays raised until the next
			// initialize.
			String line = readOneLine(lineReader);
			if (line == null) {
				lineReader.close();
				return false;
			}
			// Runs the same three header checks as readHeader but does not read the line count.
			String layerCode = Util.substring(line, 0, 3);
			if (layerCode.indexOf("H") == -1) {
				lineReader.close();
				return false;
			}
			String orgName = Util.substring(line, 3, 13);
			if (orgName.indexOf("GSI") == -1) {
				lineReader.close();
				return false;
			}

			String dataCode = Util.substring(line, 13, 23);
			if (dataCode.indexOf("G01-56M") == -1) {
				lineReader.close();
				return false;
			}
			lineReader.close();
			return true;

		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) { //readerのリード中
			return false;
		}
	}
} //class G01Reader
