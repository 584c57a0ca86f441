/*
 * Builds, from a CSV file, a table that maps integer graphic codes 0 to 9999 to a large
 * classification, a classification, a name, a geometry type, a shapefile name and a delete-inside
 * flag, then answers lookups by code. The data lives in parallel arrays indexed directly by
 * graphic code, all filled by readCsvFile, which is the only way to build an instance from outside
 * the package. Each getter checks the code against its array bounds and, on a miss, warns through
 * Reportable or logs, returning null, 0 or false. The max-byte methods scan whole columns to find
 * their longest entry.
 */
package ixdefen.main.nti;

import java.io.File;
import java.util.HashSet;

import ixdefen.file.csv.CSVData;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class NTIToShpTable {

	/**
	 * UNKNOWN equals the default value of an int array, so every code without a valid type cell
	 * reads back as unknown.
	 */
	final static int NTI_GEOMETRY_UNKNOWN = 0;
	final static int NTI_GEOMETRY_POINT = 1;
	final static int NTI_GEOMETRY_POLYLINE = 2;
	final static int NTI_GEOMETRY_POLYGON = 3;

	/**
	 * Bounds the accepted graphic codes and sets the length of every array built in readCsvFile.
	 */
	private static final int CODE_SIZE = 10000;

	private String fullName;

	private String[] graphicCodeBig;// 　大分類
	private String[] graphicCodeSmall;// 　小分類
	private String[] graphicCodeName;// 　名称

	private int[] geometryType;// 　データタイプ

	private String[] shapeFileName;// シェープファイル名

	/**
	 * True for a code only when its row had a non-empty seventh column.
	 */
	private boolean[] deleteInside;

	/**
	 * Stores the arrays as given; readCsvFile always passes arrays of CODE_SIZE length, so one
	 * bounds check on any of them covers the others.
	 */
	NTIToShpTable(
			String[] graphicCodeBig,
			String[] graphicCodeSmall,
			String[] graphicCodeName,
			int[] geometryType,
			String[] shapeFileName,
			boolean[] deleteInside,
			String fullName) {
		this.graphicCodeBig = graphicCodeBig;
		this.graphicCodeSmall = graphicCodeSmall;
		this.graphicCodeName = graphicCodeName;
		this.geometryType = geometryType;
		this.shapeFileName = shapeFileName;
		this.deleteInside = deleteInside;
		this.fullName = fullName;
	}

	// 設定されているシェープファイル名を図式コードと共に出力する
	public void chkWrt() {
		Chk.wrt("NTIToShpTable::chkWrt...");
		if (shapeFileName == null) {
			return;
		}
		for (int ii = 0; ii < shapeFileName.length; ii++) {
			if (shapeFileName[ii] != null) {
				Chk.wrt(ii + "," + shapeFileName[ii]);
			}
		}
	}

	// 図式コードのレコードから、設定されている大分類を返す
	public String getGraphicBig(int graphicCode, Reportable rep) {
		// rep is called without a null check here, so callers must pass a non-null Reportable.
		if (graphicCode < 0 || graphicCode >= graphicCodeBig.length) {
			rep.report(Reportable.WARNING, "図式コード=" + graphicCode + "に対応する大分類が" + fullName + "に定義されていません");
			Chk.wrt("NTIToShp0Table::getGraphicBig out code=" + graphicCode);
			return null;
		}
		String gBig = graphicCodeBig[graphicCode];
		if (gBig == null || gBig.length() <= 0) {
			rep.report(Reportable.WARNING, "図式コード=" + graphicCode + "に対応する大分類が" + fullName + "に定義されていません");
			return null;
		}
		return gBig;
	}

	// 図式コードのレコードから、設定されている分類を返す
	public String getGraphicSmall(int graphicCode, Reportable rep) {
		if (graphicCode < 0 || graphicCode >= graphicCodeSmall.length) {
			rep.report(Reportable.WARNING, "図式コード=" + graphicCode + "に対応する分類が" + fullName + "に定義されていません");
			Chk.wrt("NTIToShp0Table::getGraphicSmall out code=" + graphicCode);
			return null;
		}
		String gSmall = graphicCodeSmall[graphicCode];
		if (gSmall == null || gSmall.length() <= 0) {
			rep.report(Reportable.WARNING, "図式コード=" + graphicCode + "に対応する分類が" + fullName + "に定義されていません");
			return null;
		}
		return gSmall;
	}

	// 図式コードのレコードから、設定されている名称を返す
	public String getGraphicName(int graphicCode, Reportable rep) {
		// Unlike the other lookups, a null rep is allowed here and only suppresses the warning.
		if (graphicCode < 0 || graphicCode >= graphicCodeName.length) {
			if (rep != null) {
				rep.report(Reportable.WARNING, "図式コード=" + graphicCode + "に対応する名称が" + fullName + "に定義されていません");
				Chk.wrt("NTIToShp0Table::getGraphicName out code=" + graphicCode);
			}
			return null;
		}
		String gName = graphicCodeName[graphicCode];
		if (gName == null || gName.length() <= 0) {
			if (rep != null) {
				rep.report(Reportable.WARNING, "図式コード=" + graphicCode + "に対応する名称が" + fullName + "に定義されていません");
			}
			return null;
		}
		return gName;
	}

	// 図式コードのレコードから、大分類・分類・名称を連結して返す
	public String getGraphicBigSmallName(int graphicCode, Reportable rep) {
		// Each lookup warns on its own, so one missing code can produce three warnings. Example: a
		// row for code 5 whose classification cell was empty stores only the large class "A",
		// giving "[A]-[]-[]".
		String gBig = getGraphicBig(graphicCode, rep);
		String gSmall = getGraphicSmall(graphicCode, rep);
		String gName = getGraphicName(graphicCode, rep);
		if (gBig == null) gBig = "";
		if (gSmall == null) gSmall = "";
		if (gName == null) gName = "";
		return "[" + gBig + "]-[" + gSmall + "]-[" + gName + "]";
	}

	// 図式コードのレコードから、対応するデータタイプを返す
	public int getGraphicTypeInt(int graphicCode) {
		// An out-of-range code returns 0, which is the same as NTI_GEOMETRY_UNKNOWN, so callers
		// cannot tell it from an undefined type.
		if (graphicCode < 0 || graphicCode >= geometryType.length) {
			Chk.wrt("NTIToShp0Table::getGraphicTypeCode out code=" + graphicCode);
			return 0;
		}
		return (geometryType[graphicCode]);
	}

	// 図式コードのレコードから、ポリゴン内部削除フラグを返す
	boolean isDeleteInside(int graphicCode) {
		if (graphicCode < 0 || graphicCode >= geometryType.length) {
			Chk.wrt("NTIToShp0Table::isDeleteInside out code=" + graphicCode);
			return false;
		}
		return (deleteInside[graphicCode]);
	}

	// 図式コードのレコードから、対応するデータタイプを返す
	public String getGraphicTypeString(int graphicCode, Reportable rep) {
		if (graphicCode < 0 || graphicCode >= geometryType.length) {
			rep.report(Reportable.WARNING,
					"図式コード=" + graphicCode + "に対応するデータタイプが" + fullName + "に定義されていません");
			Chk.wrt("NTIToShp0Table::getGraphicTypeString out code=" + graphicCode);
			return null;
		}
		// A code that is in range but whose type is UNKNOWN falls through to the same warning as
		// an out-of-range code, but without the Chk trace.
		switch (geometryType[graphicCode]) {
			case NTIToShpTable.NTI_GEOMETRY_POINT:
				return "点";
			case NTI_GEOMETRY_POLYLINE:
				return "線";
			case NTI_GEOMETRY_POLYGON:
				return "面";
			default:
				break;
		}
		rep.report(Reportable.WARNING,
				"図式コード=" + graphicCode + "に対応するデータタイプが" + fullName + "に定義されていません");
		return null;
	}

	// 図式コードのレコードから、対応するシェープファイル名を返す
	public String getShapeFileName(int graphicCode, Reportable rep) {
		if (graphicCode < 0 || graphicCode >= shapeFileName.length) {
			rep.report(Reportable.WARNING,
					"図式コード=" + graphicCode + "に対応するシェープファイル名が" + fullName + "に定義されていません");
			Chk.wrt("NTIToShpTable::getShapeFileName out code=" + graphicCode);
			return null;
		}
		String sFile = shapeFileName[graphicCode];
		if (sFile == null || sFile.length() <= 0) {
			rep.report(Reportable.WARNING,
					"図式コード=" + graphicCode + "に対応するシェープファイル名が" + fullName + "に定義されていません");
			return null;
		}
		return sFile;
	}

	// 最大大分類名長さを返す
	public int getMaxByteGrahicCodeBig() {
		// Starts at 1, so the result is at least 1 even when every entry is null. getBytes uses
		// the platform default charset, so the count depends on it; for example, two kanji give 6
		// bytes in UTF-8 and 4 in Shift_JIS.
		int len = 1;
		if (graphicCodeBig != null) {
			for (int ii = 0; ii < graphicCodeBig.length; ii++) {
				if (graphicCodeBig[ii] != null) {
					byte[] b = graphicCodeBig[ii].getBytes();
					if (b.length > len) len = b.length;
				}
			}
		}
		return len;
	}

	// 最大分類名長さを返す
	public int getMaxByteGrahicCodeSmall() {
		int len = 1;
		if (graphicCodeSmall != null) {
			for (int ii = 0; ii < graphicCodeSmall.length; ii++) {
				if (graphicCodeSmall[ii] != null) {
					byte[] b = graphicCodeSmall[ii].getBytes();
					if (b.length > len) len = b.length;
				}
			}
		}
		return len;
	}

	// 最大名称長さを返す
	public int getMaxByteGrahicCodeName() {
		int len = 1;
		if (graphicCodeName != null) {
			for (int ii = 0; ii < graphicCodeName.length; ii++) {
				if (graphicCodeName[ii] != null) {
					byte[] b = graphicCodeName[ii].getBytes();
					if (b.length > len) len = b.length;
				}
			}
		}
		return len;
	}

	// 設定されているシェープファイル名の一覧を配列で返す
	public String[] getShapeFileNames() {
		if (shapeFileName == null || shapeFileName.length == 0) {
			ErrorLog.println("NTIToShpTable::getShapeFileNames null shapeFileName");
			return null;
		}
		// The set drops duplicates because many codes can share one shapefile, so each name
		// appears once and the order of the result is not defined.
		HashSet<String> h = new HashSet<String>(shapeFileName.length);
		for (int ii = 0; ii < shapeFileName.length; ii++) {
			if (shapeFileName[ii] != null && shapeFileName[ii].length() != 0) {
				if (h.contains(shapeFileName[ii]) == false) {
					h.add(shapeFileName[ii]);
				}
			}
		}
		if (h.isEmpty()) {
			ErrorLog.println("NTIToShpTable::getShapeFileNames empty");
			return null;
		}
		// toArray gives an Object array, so its elements are copied into a String array of the
		// same length.
		final Object[] sA = h.toArray();
		String[] sFileName = new String[sA.length];
		System.arraycopy(sA, 0, sFileName, 0, sA.length);
		return sFileName;
	}

	// 図式コードのデータタイプが面か判定する
	final boolean isPolygon(int graphicCode) {
		if (graphicCode < 0 || graphicCode >= geometryType.length) {
			ErrorLog.println("NTIToShpTable::isPolygon graphicCode=" + graphicCode);
			return false;
		}
		if (geometryType[graphicCode] == NTI_GEOMETRY_POLYGON) {
			return true;
		}
		return false;
	}

	// CSVファイルからテーブルを作成する
	public static NTIToShpTable readCsvFile(String fullName,
			Reportable rep) {
		if (fullName == null || fullName.length() == 0) {
			if (rep != null) {
				rep.report(Reportable.WARNING, "線の太さと線種を指定するファイル名が指定されていません");
			}
			return null;
		}
		File file = new File(fullName);
		if (file.exists() == false) {
			if (rep != null) {
				rep.report(Reportable.WARNING, file.getAbsolutePath() + "がありません");
			}
			return null;
		}
		if (file.canRead() == false) {
			if (rep != null) {
				rep.report(Reportable.WARNING, file.getAbsolutePath() + "の読み込みが禁止されています");
			}
			return null;
		}
		CSVData csvData = new CSVData();
		if (csvData.readCsvFile(file.getAbsolutePath(), file.getName(), rep) == false) {
			return null;
		}

		String[] graphicCodeBig = new String[CODE_SIZE];
		String[] graphicCodeSmall = new String[CODE_SIZE];
		String[] graphicCodeName = new String[CODE_SIZE];
		int[] geometryType = new int[CODE_SIZE];

		String[] shapeFileName = new String[CODE_SIZE];

		boolean[] deleteInside = new boolean[CODE_SIZE];

		// １行目はヘッダー（項目名）が書いてある
		final int rowCnt = csvData.getRowCount();
		// Always 0. It only offsets the 1-based column numbers in messages, so colCnt + 3 names
		// column 3, which is index 2.
		final int colCnt = 0;
		for (int ii = 1; ii < rowCnt; ii++) {
			final int numCol = csvData.getColumnCount(ii);
			// Rows with fewer than six columns are skipped without a warning.
			if (numCol < 6) {
				continue;
			}
			// ３カラム目が図式コードになる
			String graphicCode = csvData.getString(ii, 2);
			if (graphicCode == null || graphicCode.length() == 0) {
				continue;
			}
			if (StringUtil.isIntegerNumber(graphicCode) == false) {
				if (rep != null) {
					rep.report(Reportable.WARNING,
							file.getAbsolutePath() + "の" + (ii + 1) + "行" + (colCnt + 3) + "列="
									+ "[" + graphicCode + "]" + "が整数ではありません");
				}
				continue;
			}
			// Runs only after isIntegerNumber accepts the text. The range check that follows keeps
			// it a valid array index.
			int graphicCodeInt = StringUtil.parseInt(graphicCode);
			if (graphicCodeInt < 0 || CODE_SIZE <= graphicCodeInt) {
				if (rep != null) {
					rep.report(Reportable.WARNING,
							file.getAbsolutePath() + "の" + (ii + 1) + "行" + (colCnt + 3) + "列=" + "["
									+ graphicCode + "]" + "が0から9999の範囲外です");
				}
				continue;
			}
			String gBig = csvData.getString(ii, 0);
			if (gBig == null || gBig.length() == 0) {
				if (rep != null) {
					rep.report(Reportable.WARNING,
							file.getAbsolutePath() + "の" + (ii + 1) + "行" + (colCnt + 1) + "列が空白です");
				}
				continue;
			}
			// Each field is stored as soon as it passes, and a later failure only skips the rest
			// of the row. A row with a bad type therefore keeps its classes and name, but its
			// geometry stays UNKNOWN and it has no shapefile name. A later row with the same code
			// overwrites each field it reaches.
			graphicCodeBig[graphicCodeInt] = gBig;

			String gSmall = csvData.getString(ii, 1);
			if (gSmall == null || gSmall.length() == 0) {
				if (rep != null) {
					rep.report(Reportable.WARNING,
							file.getAbsolutePath() + "の" + (ii + 1) + "行" + (colCnt + 2) + "列が空白です");
				}
				continue;
			}
			graphicCodeSmall[graphicCodeInt] = gSmall;

			String gName = csvData.getString(ii, 3);
			if (gName == null || gName.length() == 0) {
				if (rep != null) {
					rep.report(Reportable.WARNING,
							file.getAbsolutePath() + "の" + (ii + 1) + "行" + (colCnt + 4) + "列が空白です");
				}
				continue;
			}
			graphicCodeName[graphicCodeInt] = gName;

			String type = csvData.getString(ii, 4);
			if (type == null || type.length() == 0) {
				if (rep != null) {
					rep.report(Reportable.WARNING,
							file.getAbsolutePath() + "の" + (ii + 1) + "行" + (colCnt + 5) + "列が空白です");
				}
				continue;
			}
			// Only these three exact strings are accepted, mapped to point, polyline and polygon.
			if (type.compareTo("点") == 0) {
				geometryType[graphicCodeInt] = NTI_GEOMETRY_POINT;
			} else if (type.compareTo("線") == 0) {
				geometryType[graphicCodeInt] = NTI_GEOMETRY_POLYLINE;
			} else if (type.compareTo("面") == 0) {
				geometryType[graphicCodeInt] = NTI_GEOMETRY_POLYGON;
			} else {
				if (rep != null) {
					rep.report(Reportable.WARNING, file.getAbsolutePath()
							+ "の" + (ii + 1) + "行" + (colCnt + 5) + "列が「" + type + "」で「点」「線」「面」以外です");
				}
				continue;
			}

			String fName = csvData.getString(ii, 5);
			if (fName == null || fName.length() == 0) {
				if (rep != null) {
					rep.report(Reportable.WARNING,
							file.getAbsolutePath() + "の" + (ii + 1) + "行" + (colCnt + 6) + "列が空白です");
				}
				continue;
			}
			shapeFileName[graphicCodeInt] = fName;

			// Any non-empty seventh cell, even "0", sets the flag. It is never reset to false, so
			// a duplicate row cannot clear it.
			if (numCol >= 7) {
				String strD = csvData.getString(ii, 6);
				if (strD != null && strD.length() > 0) {
					deleteInside[graphicCodeInt] = true;
				}
			}
		}
		return new NTIToShpTable(
				graphicCodeBig,
				graphicCodeSmall,
				graphicCodeName,
				geometryType,
				shapeFileName,
				deleteInside,
				fullName);
	}

}
