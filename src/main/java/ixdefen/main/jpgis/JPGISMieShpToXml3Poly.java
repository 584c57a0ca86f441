/*
 * Loads a settings CSV tagged "JPGISMieShpToXml3Poly" that maps polyline names to polygon, curve
 * and surface names, with an optional class code. readCsvFile validates the tag and then filters
 * rows the same way as the two-layer variant. It returns a typed array, or null after a warning,
 * and reports the opened file with its entry count. Entries can be looked up by polyline name
 * through getTableForClassCode or by curve name through getTableForCurveName. Both return the
 * first match in CSV order, or null.
 */
package ixdefen.main.jpgis;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class JPGISMieShpToXml3Poly {
	/**
	 * Used when the class-code column is empty, shorter than four characters, or not an integer.
	 */
	static final int CLASS_CODE_ANY = -1;	// 分類コードが無い場合

	private String namePolyline;
	private String namePolygon;
	private int classCode;
	private String nameCurve;
	private String nameSurface;

	/**
	 * コンストラクタ
	 * @param namePolyline
	 * @param namePolygon
	 * @param classCode
	 * @param nameCurve
	 * @param nameSurface
	 */
	private JPGISMieShpToXml3Poly(String namePolyline, String namePolygon,
			int classCode, String nameCurve, String nameSurface) {
		this.namePolyline = namePolyline;
		this.namePolygon = namePolygon;
		this.classCode = classCode;
		this.nameCurve = nameCurve;
		this.nameSurface = nameSurface;
	}

	/**
	 * @return the namePolygon
	 */
	String getNamePolygon() {
		return namePolygon;
	}

	/**
	 * @return the classCode
	 */
	int getClassCode() {
		return classCode;
	}

	/**
	 * @return the nameSurface
	 */
	String getNameSurface() {
		return nameSurface;
	}

	/**
	 * 指定したポリライン名の設定を得る。
	 * @param jpgisMieShpToXml3Poly
	 * @param name
	 * @return
	 */
	static JPGISMieShpToXml3Poly getTableForClassCode(
			JPGISMieShpToXml3Poly[] jpgisMieShpToXml3Poly, String name
			){
		if(jpgisMieShpToXml3Poly == null){
			ErrorLog.println("JPGISMieShpToXml3Poly::getTableForClassCode null jpgisMieShpToXml3Poly");
			return null;
		}

		for(int j=0; j < jpgisMieShpToXml3Poly.length; j++){
			// Case-sensitive exact match; the loaded entries never hold a null namePolyline, but
			// name itself must not be null.
			if(jpgisMieShpToXml3Poly[j].namePolyline.compareTo( name ) == 0){
				return jpgisMieShpToXml3Poly[j];
			}
		}

		return null;
	}

	/**
	 * 指定した曲線名の設定を得る。
	 * @param jpgisMieShpToXml3Poly
	 * @param nameCurve
	 * @return
	 */
	static JPGISMieShpToXml3Poly getTableForCurveName(
			JPGISMieShpToXml3Poly[] jpgisMieShpToXml3Poly, String nameCurve
			){
		if(jpgisMieShpToXml3Poly == null){
			ErrorLog.println("JPGISMieShpToXml3Poly::getTableForClassCode null jpgisMieShpToXml3Poly");
			return null;
		}

		for(int j=0; j < jpgisMieShpToXml3Poly.length; j++){
			// Same first-match scan as above, keyed on column 4 (the curve name); two rows with
			// the same curve name resolve to the earlier one.
			if(jpgisMieShpToXml3Poly[j].nameCurve.compareTo( nameCurve ) == 0){
				return jpgisMieShpToXml3Poly[j];
			}
		}

		return null;
	}

	/**
	 * 設定CSVファイルを読み込む
	 * @param inputFile
	 * @param rep
	 * @return
	 */
	static JPGISMieShpToXml3Poly[] readCsvFile(
			File inputFile,
			Reportable rep
			) {
		// Used only to build warning messages; the reader itself receives the absolute path and
		// the bare file name separately.
		String inputPath =  inputFile.getAbsolutePath();

		CSVData csv = new CSVData();
		if(! csv.readCsvFile(inputFile.getAbsolutePath(), inputFile.getName(), rep) ){
			return null;
		}

		int rowCount = csv.getRowCount();
		if(rowCount <= 0){
			rep.report(Reportable.WARNING, inputPath + "の行数が0です");
			return null;
		}

		ArrayList<JPGISMieShpToXml3Poly> jpgisMieShpToXml3Poly =
				new ArrayList<JPGISMieShpToXml3Poly>(rowCount);

		boolean error = false;

		String fileTypeName = csv.getString(0, 0);
		// The whole file is rejected unless its first cell holds exactly this tag; the comparison
		// is case-sensitive.
		if(fileTypeName == null || fileTypeName.compareTo("JPGISMieShpToXml3Poly") != 0){
			rep.report(Reportable.WARNING,
					inputPath + "の1行1列が「JPGISMieShpToXml3Poly」ではありません");
			return null;
		}

		for(int r = 0; r < rowCount; r++){
			csv.getColumnCount(r);
			String[] row = csv.getString(r);

			if(row == null)continue;	// 行全体がnull
			// Columns 1, 2, 4 and 5 must be non-empty; column 3 may be blank, which yields
			// CLASS_CODE_ANY.
			if(row.length < 5)continue;	// 5個の項目は必須

			if(row[0] == null)continue;	// ポリライン名が無い
			if(row[1] == null)continue;	// ポリゴン名が無い
			if(row[3] == null)continue;	// 曲線名が無い
			if(row[4] == null)continue;	// 曲面名が無い

			if(row[0].length() == 0)continue;	// ポリライン名が無い
			if(row[1].length() == 0)continue;	// ポリゴン名が無い
			if(row[3].length() == 0)continue;	// 曲線名が無い
			if(row[4].length() == 0)continue;	// 曲面名が無い

			char c = row[0].charAt(0);
			// Header detection only looks at the first letter, so a polyline name beginning with
			// 'c' or 'C' is also skipped.
			if(c == 'c' || c == 'C')continue;	// 項目名行

			// A non-empty class code that is not an integer sets error but the loop continues, so
			// every such cell is reported.
			if(row[2] != null && row[2].length() > 0){
				if(! StringUtil.isIntegerNumber(row[2])){
					rep.report(Reportable.WARNING,
							inputFile.getName() + "の" + (r + 1) + "行3列の「" + row[2]  + "」が整数ではありません");
					error = true;
				}
			}

			String namePolyline = row[0];
			String namePolygon = row[1];
			int classCode = CLASS_CODE_ANY;
			// For example, "7" passes the integer check but is under four characters, so it
			// becomes -1; "3201" becomes 3201.
			if(row[2] != null && row[2].length() >= 4 && StringUtil.isIntegerNumber(row[2])){
				classCode = StringUtil.parseInt(row[2]);
			}
			String nameCurve = row[3];
			String nameSurface = row[4];

			jpgisMieShpToXml3Poly.add( new JPGISMieShpToXml3Poly(
					namePolyline, namePolygon, classCode, nameCurve, nameSurface) );
		}	// 行の loop

		if(error)return null;	// エラー・メッセージは出した

		if(jpgisMieShpToXml3Poly.isEmpty()){
			rep.report(Reportable.WARNING,
					inputPath + "に有効な設定がありません");
			return null;
		}

		// ポリゴン設定の配列を返す
		Object[] oJpgisShpToXml1Line = jpgisMieShpToXml3Poly.toArray();
		JPGISMieShpToXml3Poly[] jpgisShpToXml1Line =
				new JPGISMieShpToXml3Poly[oJpgisShpToXml1Line.length];

		// JPGISMieShpToXml3Poly[]の配列にコピー
		System.arraycopy(oJpgisShpToXml1Line, 0,
				jpgisShpToXml1Line, 0, oJpgisShpToXml1Line.length );
		// Reported only on success, with the count formatted with thousands separators.
		rep.reportOpen(inputFile, "設定項目数=" + Fmt.insertComma(jpgisShpToXml1Line.length));
		return jpgisShpToXml1Line;
	}
}
