/*
 * Parses a Wavefront OBJ text file line by line into a list of Point3d vertices and a list of
 * TriPoint triangles, widening a coordinate bounding box as each vertex arrives. readObjFile opens
 * the file and hands the reader to readMain, which sends 'v' lines to readVertex and 'f' lines to
 * readFace. Faces look up vertices already stored, so vertices must come before the faces that use
 * them. Once reading ends, getCount, getBoundingBox, getTriPointList and createTriPointTile expose
 * the results. Progress is an estimate of bytes read against the file size, and stopTask sets a
 * flag that readMain checks after each line.
 */
package ixdefen.file.obj;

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
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Measurable;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * objファイルを読み込み、三角ポリゴンデータを作成するクラス.
 * 頂点用、面用の、2つのArrayListを作成する.
 */
public class TINObjReader implements Measurable {
	/**
	 * Tile capacity that createTriPointTile passes to TriPointTile along with the face count.
	 */
	private static final int POLYGON_PER_TILE = 50;

	/** 面リスト. */
	private ArrayList faceList = new ArrayList(10000);

	/** 頂点リスト. */
	private ArrayList vertexList = new ArrayList(10000);

	/** ファイル名. */
	private String fileName;

	/** X座標最小値. */
	private double minX = Double.POSITIVE_INFINITY;

	/** Y座標最小値. */
	private double minY = Double.POSITIVE_INFINITY;

	/** Z座標最小値. */
	private double minZ = Double.POSITIVE_INFINITY;

	/** X座標最大値. */
	private double maxX = Double.NEGATIVE_INFINITY;

	/** Y座標最大値. */
	private double maxY = Double.NEGATIVE_INFINITY;

	/** Z座標最大値. */
	private double maxZ = Double.NEGATIVE_INFINITY;

	/** 読み込みバイト数. */
	private long byteCount = 0;

	/** ファイルサイズ. */
	private long fileSize = 0;

	/** タスクキャンセルのフラグ. */
	private boolean isCanceled = false;

	/** 処理完了のフラグ. */
	private boolean isReadDone = false;

	/**
	 * obj ファイルの読み込み.
	 * @param fileName ファイル名
	 * @param reportable エラーメッセージ出力先
	 * @return 正常読み込みの場合、true
	 */
	public boolean readObjFile(String fileName, Reportable reportable) {

		// ファイルサイズ
		File file = new File(fileName);
		// File.length returns 0 for a missing file, which getProgress and getActivity show as 0%
		// rather than dividing by zero; the FileNotFoundException handler below reports the
		// missing file itself.
		this.fileSize = file.length();

		this.fileName = fileName;

		try {
			FileInputStream fis = new FileInputStream(fileName);
			InputStreamReader isr = new InputStreamReader(fis);
			LineNumberReader lnr = new LineNumberReader(isr);

			// readMain reports its own problems and returns false on a vertex format error, a read
			// failure or cancellation; it returns true at end of file even when no vertices or
			// faces were found.
			boolean ret = readMain(lnr, reportable);

			lnr.close();

			return ret;

		} catch (FileNotFoundException e) {
			reportable.report(Reportable.WARNING, "ファイル" + fileName + "が見つかりません");
			e.printStackTrace();
			return false;

		} catch (IOException e) {
			reportable.report(Reportable.WARNING, "ファイル" + fileName + "のリードで何らかの問題が発生しました");
			e.printStackTrace();
			return false;

		} finally {
			// Set on every exit path, including failures, so getProgress shows 100 once reading
			// has stopped for any reason.
			this.isReadDone = true;
		}
	}

	/**
	 * obj ファイルの読み込み.
	 * @param lnr 行番号付きのファイルストリーム
	 * @return 正常読み込みの場合、true
	 */
	private boolean readMain(LineNumberReader lnr, Reportable reportable) {

		// Each pass handles one line; the loop ends only through the returns for end of file, a
		// vertex format error, cancellation or an IOException.
		for (;;) {
			try {
				// 1行読み込み
				String oneLine = readOneLine(lnr);

				// ファイルエンドはreturn
				if (oneLine == null) {

					// Empty results only produce warnings; the read still counts as successful.
					if (vertexList.size() == 0) {
						reportable.report(Reportable.WARNING, "ファイル" + fileName + "に頂点を検出できませんでした");
					}

					if (faceList.size() == 0) {
						reportable.report(Reportable.WARNING, "ファイル" + fileName + "に面を検出できませんでした");
					}

					return true;
				}

				// データ行が短いときは、次の行へ
				if (oneLine.length() < 7) {
					// Seven characters is the shortest complete line with single-digit values,
					// such as "v 0 0 0" or "f 1 2 3"; shorter lines, including blank ones, are
					// skipped silently, and charAt(1) below is always in range.
					continue;
				}

				// 1文字目の解析
				switch (oneLine.charAt(0)) {
					// 頂点
					case 'v':
						// Only 'v' followed by whitespace is a position, so "vn" and "vt" lines
						// fail this test and are ignored.
						char ch = oneLine.charAt(1);
						if (Character.isWhitespace(ch)) {
							// A vertex format error ends the whole read with false.
							boolean ret = readVertex(oneLine, lnr, reportable);
							if (ret == false) {
								return false;
							}
						}
						break;

					// 面
					case 'f':
						char ch2 = oneLine.charAt(1);
						// fo で始まる行も面として読む
						if (Character.isWhitespace(ch2) || ch2 == 'o') {
							// The result is not checked, so a face that readFace rejects is left
							// out and reading goes on.
							readFace(oneLine, lnr, reportable);
						}
						break;
				}

				// ユーザによるキャンセルのチェック
				if (this.isCanceled) {
					// Cancellation is checked only after a line has been handled, so stopTask
					// takes effect within one line.
					reportable.report(Reportable.WARNING, "ファイル" + fileName + "のリードがキャンセルされました");
					return false;
				}

			} catch (IOException e) {
				reportable.report(Reportable.WARNING, "ファイル" + this.fileName + "のリードで何らかの問題が発生しました");
				return false;

			} // catch
		} // for
	}

	/**
	 * 頂点データを読み込む.
	 * @param oneLine 1行文字列
	 * @param lnr 行番号付きのファイルストリーム
	 * @return 正常読み込みの場合、true
	 */
	private final boolean readVertex(String oneLine, LineNumberReader lnr, Reportable reportable) {

		try {
			int counter = 0;
			double x = 0.0;
			double y = 0.0;
			double z = 0.0;

			StringTokenizer st = new StringTokenizer(oneLine);

			// 各成分の文字配列を読む
			switch (AppOpt.getOptKeyType()) {
			// キータイプ 8 の場合は y, z, x の順に読む
			case 8:
				// Token 0 is the "v" keyword, and tokens 1 to 3 fill y, z and x in that order, so
				// "v 1 2 3" gives x=3, y=1, z=2. Missing tokens leave 0.0, and tokens past the
				// third, such as a weight, are ignored.
				while (st.hasMoreTokens()) {
					String tokenStr = st.nextToken();

					switch (counter) {
						case 1: y = Double.parseDouble(tokenStr); break;
						case 2: z = Double.parseDouble(tokenStr); break;
						case 3: x = Double.parseDouble(tokenStr); break;
					}
					counter++;
				}
				break;
			// デフォルト時
			default:
				// Default order maps tokens 1 to 3 to x, y and z.
				while (st.hasMoreTokens()) {
					String tokenStr = st.nextToken();

					switch (counter) {
						case 1: x = Double.parseDouble(tokenStr); break;
						case 2: y = Double.parseDouble(tokenStr); break;
						case 3: z = Double.parseDouble(tokenStr); break;
					}
					counter++;
				}
				break;
			}


			// 大小比較
			if (x < this.minX) this.minX = x;
			// The min fields start at positive infinity and the max fields at negative infinity,
			// so the first vertex sets both ends of each range.
			if (y < this.minY) this.minY = y;
			if (z < this.minZ) this.minZ = z;
			if (x > this.maxX) this.maxX = x;
			if (y > this.maxY) this.maxY = y;
			if (z > this.maxZ) this.maxZ = z;

			// A vertex's list position plus one is the OBJ index that readFace resolves, so
			// vertices are stored in file order.
			Point3d vertex = new Point3d(x, y, z);
			vertexList.add(vertex);

		} catch (NumberFormatException e) {
			// getLineNumber already counts the line just read, so it gives the 1-based number of
			// the offending line.
			reportable.report(Reportable.WARNING, "ファイル" + this.fileName + "の" + lnr.getLineNumber() + "行にフォーマットエラーがあります");
			return false;
		}

		return true;
	}

	/**
	 * 面データを読み込む.
	 * @param oneLine 1行文字列
	 * @param lnr 行番号付きのファイルストリーム
	 * @return 正常読み込みの場合、true
	 */
	private final boolean readFace(String oneLine, LineNumberReader lnr, Reportable reportable) {
		try {
			// 読み込み
			int counter = 0;
			int vertex0 = 0;
			int vertex1 = 0;
			int vertex2 = 0;
			int vertex3 = 0;

			StringTokenizer st = new StringTokenizer(oneLine);

			// Token 0 is the keyword, and tokens 1 to 4 give up to four vertex indices, each cut
			// to its leading digits, so "f 3/1/2 4/2/5 6/3/7" yields 3, 4, 6. Tokens past the
			// fourth are ignored, and a missing fourth leaves vertex3 at 0.
			while (st.hasMoreTokens()) {
				String tokenStr = st.nextToken();
				switch (counter) {
					case 1: vertex0 = getFirstInt(tokenStr); break;
					case 2: vertex1 = getFirstInt(tokenStr); break;
					case 3: vertex2 = getFirstInt(tokenStr); break;
					case 4: vertex3 = getFirstInt(tokenStr); break;
				}
				counter++;
			}

			// エラー処理
			if (vertex0 == 0 || vertex1 == 0 || vertex2 == 0) {
				// An index of 0 means the token was absent or read as 0, which OBJ indexing never
				// uses; the face is dropped after a debug note.
				Chk.wrt("TINObjReader::readFace vertex0=" + vertex0 + " vertex1=" + vertex1 + " vertex2=" + vertex2);
				return false;
			}
			int size = vertexList.size();
			// Indices must refer to vertices already read, so a face that names a later vertex is
			// dropped.
			if (vertex0 > size || vertex1 > size || vertex2 > size || vertex3 > size) {
				Chk.wrt("TINObjReader::readFace size=" + size + " vertex0=" + vertex0 + " vertex1=" + vertex1 + " vertex2=" + vertex2 + " vertex3=" + vertex3);
				return false;
			}

			// TriPoint 作成
			Point3d v0 = (Point3d)vertexList.get(vertex0 - 1);
			Point3d v1 = (Point3d)vertexList.get(vertex1 - 1);
			Point3d v2 = (Point3d)vertexList.get(vertex2 - 1);
			TriPoint triPoint = new TriPoint(v0, v1, v2);

			faceList.add(triPoint);

			// vertex3 があれば、v0 v2 v3 を利用した2つ目の面を作成
			if (vertex3 > 0) {
				// A quad a b c d is split along the a–c diagonal into the triangles (a, b, c) and
				// (a, c, d).
				Point3d v3 = (Point3d)vertexList.get(vertex3 - 1);
				TriPoint triPointP = new TriPoint(v0, v2, v3);
				faceList.add(triPointP);
			}

		} catch (NumberFormatException e) {
			// Thrown from getFirstInt when a token starts with a non-digit, such as a relative
			// index "-1", because it then parses an empty string.
			reportable.report(Reportable.WARNING, "ファイル" + this.fileName + "の" + lnr.getLineNumber() + "行にフォーマットエラーがあります");
			return false;
		}

		return true;
	}

	/**
	 * トークンの先頭の数字のみを取り出す.
	 * @param paramStr 文字列
	 * @return 文字列の先頭の整数部のみを抜き出した数値
	 */
	private int getFirstInt(String paramStr) {
		// Collects digits up to the first non-digit, so "12/5/7" gives 12. An empty token or one
		// that starts with a non-digit leaves the buffer empty, and Integer.parseInt then throws
		// NumberFormatException, as it does for a digit run too large for int.
		StringBuffer buf = new StringBuffer();

		int len = paramStr.length();

		for (int idx = 0; idx < len; idx++) {
			char c = paramStr.charAt(idx);
			switch (c) {
				case '0': case '1': case '2': case '3': case '4':
				case '5': case '6': case '7': case '8': case '9':
					buf.append(c);
					break;
				default:
					return Integer.parseInt(buf.toString());
			}
		}

		return Integer.parseInt(buf.toString());
	}

	/**
	 * 1 行読み込み.
	 * バイトカウントも行って progress 表示に備える.
	 * @param lnr 行番号付きのファイルリーダ
	 * @return 読み込んだ 1 行の文字列
	 * @throws IOException
	 */
	private final String readOneLine(LineNumberReader lnr) throws IOException {
		String oneLine = lnr.readLine();
		// readLine strips the line terminator, so two is added for it; this counts characters
		// rather than bytes, which makes byteCount only an estimate of the position in the file.
		if (oneLine != null) {
			// 改行の2バイトも加算
			byteCount += oneLine.length() + 2;
		}
		return oneLine;
	}

	/**
	 * このリーダが読み込んだ 面の数を返す.
	 * @return このリーダが読み込んだ 面の数
	 */
	public int getCount() {
		// Counts triangles, so each quad line adds two.
		return this.faceList.size();
	}

	/**
	 * このリーダが読み込んだ objファイルのバウンディングボックスを返す.
	 * @return このリーダが読み込んだ objファイルのバウンディングボックス
	 */
	public final Rect3d getBoundingBox() {
		// Before any vertex is read, this box runs from positive infinity to negative infinity.
		return new Rect3d(minX, minY, minZ, maxX, maxY, maxZ);
	}

	/**
	 * 指定した傾斜指定コードの TriPointリストを返す.
	 * @param typeSlope 傾斜指定コード 0-37
	 * @return 指定した傾斜指定コードの TriPointリスト
	 */
	public final ArrayList getTriPointList(int typeSlope) {
		// Codes 0 to 37 filter the faces by TriPoint.getTypeSlope and may return an empty list;
		// any other code is logged and returns null, and so does an empty face list.
		switch (typeSlope) {
			case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7: case 8: case 9:
			case 10: case 11: case 12: case 13: case 14: case 15: case 16: case 17: case 18: case 19:
			case 20: case 21: case 22: case 23: case 24: case 25: case 26: case 27: case 28: case 29:
			case 30: case 31: case 32: case 33: case 34: case 35: case 36: case 37: {
				int size = faceList.size();
				if (size == 0) {
					return null;
				}
				ArrayList retList = new ArrayList(size);
				Object[] oaFaceList = faceList.toArray();
				for (int idx = 0; idx < size; idx++) {
					TriPoint triPoint = (TriPoint)oaFaceList[idx];
					if (triPoint.getTypeSlope() == typeSlope) {
						retList.add(triPoint);
					}
				}
				return retList;
			}
			default:
				ErrorLog.println("TINObjReader::getTriPointList typeSlope=" + typeSlope);
				return null;
		}
	}

	/**
	 * faceList から TriPointTile を作成して返す.
	 * @return TriPointTile
	 */
	public TriPointTile createTriPointTile() {
		int size = faceList.size();
		if (size == 0) {
			return null;
		}

		// The tile area uses only the X and Y bounds gathered by readVertex, so this must be
		// called after reading.
		Rect2d rect2d = new Rect2d(minX, minY, maxX, maxY);
		TriPointTile ret = new TriPointTile(rect2d, size, POLYGON_PER_TILE);

		Object[] oaFaceList = faceList.toArray();
		for (int idx = 0; idx < size; idx++) {
			ret.addTriPoint((TriPoint)oaFaceList[idx]);
		}

		return ret;
	}

	// ////////////////////////////////////////
	// implementation of Measurable
	// ////////////////////////////////////////

	/**
	 * 進捗を 0～100で返す.
	 * @return 進捗（ 0～100）
	 * @see ixdefen.util.Measurable#getProgress()
	 */
	@Override
	public int getProgress() {
		// Completion takes priority over the byte estimate, so a finished or failed read shows
		// 100.
		if (this.isReadDone == true) {
			return 100;
		}

		if (this.fileSize == 0) {
			return 0;
		}

		// 進捗は .obj のバイトカウントから計算
		long progress = byteCount * 100 / this.fileSize;

		// getProgress メソッドでは、0～99 の範囲とし、
		// 読み込みの完了時のみ、100 とする
		if (progress >= 100) {
			// byteCount can pass fileSize because every line adds two for its terminator, so the
			// value is held at 99 until isReadDone; for example, 512 of 2048 counted bytes gives
			// 25.
			progress = 99;
		}

		return (int)progress;
	}

	/**
	 * 進捗率を「n%」形式の文字列で返す.
	 * @return 進捗率の文字列
	 * @see ixdefen.util.Measurable#getActivity()
	 */
	@Override
	public String getActivity() {
		if (this.fileSize == 0) {
			return "0%";
		}

		// Unlike getProgress, this is neither capped nor set to 100 on completion, so it can show
		// more than 100%.
		long progress = byteCount * 100 / this.fileSize;

		return progress + "%";
	}

	/**
	 * 処理のキャンセルを受けたときに呼ばれる.
	 * @see ixdefen.util.Measurable#stopTask()
	 */
	@Override
	public void stopTask() {
		Chk.wrt("TINObjReader::stopTask invoked");
		// Only sets the flag; readMain sees it after the current line and returns false.
		isCanceled = true;
	}
}
