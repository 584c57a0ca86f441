/*
 * Produces thematic attribute values for DM elements from a rule table read from CSV. readCsvFile
 * keeps only rows with at least five columns whose first three are non-empty. getThemeValue0 scans
 * the rows in order and takes the first whose attribute name, object class (or "*") and condition
 * (class code, hidden kind, or "*") match the element. getThemeValue1 then turns column 4 of that
 * row into a value: none, class code, elevation, annotation text, or the literal in column 5.
 * Anything left unresolved is reported and returns null.
 */
package ixdefen.main.jpgis;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTuple;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * DMデータから地物名を読み取って主題属性値の定義を取得します。
 */
public class JPGISConvertDm2XmlTheme {

	/**
	 * [標高値]の小数部桁数。
	 */
	private static final int DECIMAL_PLACE = 3; // 小数部桁数

	/** コマンド */
	private String[][] command;

	/**
	 * コンストラクタ。
	 * @param command 主題属性CSVデータからの各設定のString 2次元配列版
	 */
	public JPGISConvertDm2XmlTheme( String[][] command ) {
		this.command = command;
	}

	/**
	 * 地物名に応じて所定の主題属性値を取得します。<br>
	 * @param objectClass 地物名
	 * @param name 属性名(エレメント名) "name"とか"height"とか
	 * @param type 属性の型名 "IM_GM_Point"とか"Measure"とか
	 * @param elem DMElem型
	 * @param r Reportable *
	 * @return 所定の主題属性値
	 */
	String getThemeValue0( String objectClass, String name, String type, DMElem elem, Reportable r ) {
		// 地物の種類によって詳細処理
		// コマンドから定義されている処理を探します。
		for ( int i = 0; i < this.command.length ; i++ ) {
			// name属性一致判定
			if ( this.command[i][1].compareTo( name ) == 0 ){
				// objectClassが*かobjectClassの地物名かを判定。
				if ( this.command[i][0].compareTo( "*" ) == 0
						|| this.command[i][0].compareTo( objectClass ) == 0 ) {
					// Columns are 0 object class, 1 attribute name, 2 condition kind, 3 condition
					// value and 4 value source. For example, {"*","height","分類コード","2101","標高値"}
					// matches any object class whose element has class code 2101. A row whose
					// condition fails lets the scan continue.
					if ( command[i][2].compareTo( "分類コード" ) == 0 ) {
						// 分類コードの値で詳細処理を選別
						if ( command[i][3] != null
								&& command[i][3].compareTo( "*" ) == 0 ) {
							return getThemeValue1( objectClass, name, type, elem, i, r );
						} else if ( StringUtil.parseInt(command[i][3]) == elem.getClassCode() ) {
							return getThemeValue1( objectClass, name, type, elem, i, r );
						}
					} else if ( command[i][2].compareTo( "間断区分" ) == 0 ) {
						// 間断区分の値で詳細処理を選別
						if ( command[i][3] != null
								&& command[i][3].compareTo( "*" ) == 0 ) {
							return getThemeValue1( objectClass, name, type, elem, i, r );
						} else if ( StringUtil.parseInt(command[i][3]) == elem.getHiddenKind() ) {
							return getThemeValue1( objectClass, name, type, elem, i, r );
						}
					} else if ( command[i][2].compareTo( "*" ) == 0) {
						// 条件なし
						return getThemeValue1( objectClass, name, type, elem, i, r );
					}
				}
			}
		}

		// No row matched. A few name and type pairs return null silently, one is only logged
		// through Chk.wrt, and every other pair is reported as a warning.
		if ( name.compareTo( "PortData.ft" ) == 0
				&& type.compareTo( "IM_ObjectReference" ) == 0 ) {
			// 報告しない
		} else if ( name.compareTo( "Map2500FtAnnot.name" ) == 0
				&& type.compareTo( "CharacterString" ) == 0 ) {
			Chk.wrt( "JPGISConvertDm2XmlTheme::getThemeValue0 Map2500FtAnnot.name CharacterString" );
		} else if ( name.compareTo( "exchangeMetadata" ) == 0
				&& type.compareTo( "ExchangeMetadata" ) == 0) {
		} else if ( name.compareTo( "dataset" ) == 0
				&& type.compareTo( "Dataset" ) == 0 ) {
		} else {
			String infoString = getInfoString( objectClass, name, type, elem );
			r.report( Reportable.WARNING, infoString
					+ "の主題属性の設定情報が特定できません" );
		}
		return null;
	}
	
	/**
	 * 地物名に応じて所定の主題属性値を取得します。<br>
	 * 
	 * getThemeValue0の下請け。
	 * 
	 * @param objectClass 地物名
	 * @param name 属性名(エレメント名) "name"とか"height"とか
	 * @param type 属性の型名 "IM_GM_Point"とか"Measure"とか
	 * @param elem DMElem型
	 * @param i 探し当てた行
	 * @param r Reportable *
	 * @return 所定の主題属性値
	 */
	private String getThemeValue1( String objectClass,
			String name, String type, DMElem elem, int i, Reportable r ) {
		String ret = null;

		// 省略 makes this return null, which tells the caller to omit the attribute entirely.
		if ( this.command[i][4].compareTo( "省略" ) == 0 ) {
			// 主題属性値なし
			// 主題属性を書き出さないでおく
			return null;
		} else if ( this.command[i][4].compareTo( "分類コード" ) == 0 ) {
			ret = Integer.toString( elem.getClassCode() );
		} else if ( this.command[i][4].compareTo( "標高値" ) == 0 ) {
			// 標高値
			double z = 0.0;
			if ( elem instanceof DMPolyline ) {
				// 線情報
				DMPolyline p = (DMPolyline) elem;
				// Polylines supply the Z of their first point, and tuples supply their own Z. Any
				// other element type is reported and gives null.
				z = p.getFirstZ();
			} else if ( elem instanceof DMTuple ) {
				// 地点情報
				DMTuple d = (DMTuple) elem;
				z = d.getCoordZ();
			} else {
				String infoString = this.getInfoString( objectClass, name, type, elem );
				r.report( Reportable.REPORT, infoString
						+ "の標高値が取得できません" );
				return null;
			}
			
			// For an Integer type the cast truncates toward zero, so 12.7 becomes "12" and -3.9
			// becomes "-3". Other types go to Fmt.fmt with 3 decimal places.
			if ( type.compareTo( "Integer" ) == 0 ) {
				ret = Integer.toString( (int)z );
			} else {
				ret = Fmt.fmt( z, DECIMAL_PLACE );
			}

		} else if ( this.command[i][4].compareTo( "注記文字列" ) == 0 ) {
			// 注記情報
			if (elem instanceof DMAnnotation) {
				DMAnnotation d = (DMAnnotation) elem;
				ret = d.getAnnotation();
			} else {
				String infoString = this.getInfoString( objectClass, name, type, elem );
				r.report( Reportable.REPORT, infoString
						+ "は[注記文字列]の対象外です" );
				return null;
			}
		} else if ( this.command[i][4].compareTo( "⇒" ) == 0 && this.command[i].length >= 6 ) {
			// 設定の値を参照する。値の列がない行は下の「特定できません」になる。
			ret = this.command[i][5];
		} else {
			String infoString = getInfoString( objectClass, name, type, elem );
			r.report( Reportable.REPORT, infoString
					+ "の主題属性の値が特定できません" );
			return null;
		}
		return ret;
	}

	/**
	 * 属性値定義判定用のString を取得します。
	 * @param objectClass 地物名
	 * @param name 属性名(エレメント名) "name"とか"height"とか
	 * @param type 属性の型名 "IM_GM_Point"とか"Measure"とか
	 * @param elem DMElem型
	 * @return 属性値定義判定用のString
	 */
	private String getInfoString( String objectClass, String name, String type, DMElem elem ) {
		// The result reads like 地物名=[X] name=[Y] type=[Z], then a tab and the DM class code and
		// record type name, and is used as the prefix of report messages.
		String infoString = "地物名=[" + objectClass + "]";
		infoString += " name=[" + name + "]";
		infoString += " type=[" + type + "]";
		infoString += "\tDM分類コード=" + elem.getClassCode();
		infoString += " DM型="
				+ DMElem.getRecordTypeName( elem.getRecordType() );
		return infoString;
	}

	/**
	 * CSVファイルを読取ります。
	 * @param fname ファイル名
	 * @param r Reportable *
	 * @return JPGISConvertDm2XmlTheme
	 */
	static JPGISConvertDm2XmlTheme readCsvFile(
			String fname, Reportable r ) {
		File f = new File( fname );
		CSVData ret = new CSVData();

		// CSVファイルの読み込みが正常に終了しているかチェックします。
		boolean wasSuccessful
				= ret.readCsvFile( f.getAbsolutePath(), f.getName(), r );
		if ( !wasSuccessful ) {
			// CSVファイルの読み込みが正常に終了してない場合は
			// ここで処理を中断させます。
			return null;
		}
		// 行数を取得します。
		int len = ret.getRowCount();
		ArrayList<String[]> ar = new ArrayList<String[]>( len );

		for ( int i = 0; i < len; i++ ) {
			// csvFilesの項目数
			ret.getColumnCount( i );
			// 一行読みます。
			String[] sa = ret.getString( i );
			// Rows that are null, shorter than five columns, or missing any of the first three
			// columns are dropped silently. This guarantees that columns 0 to 4 exist for the
			// lookups above.
			if ( sa == null ) {
				// 何も入っていない。
			} else if ( sa.length < 5 ) {
				// 項目数5未満
			} else if ( (sa[0] == null)
						|| (sa[1] == null)
						|| (sa[2] == null)
						|| (sa[0].length() == 0)
						|| (sa[1].length() == 0)
						|| (sa[2].length() == 0) ) {
				// 項目0、項目1、項目2のいずれかが無い。
			} else {
				// 有効行
				ar.add( sa );
			}
		}

		// 有効行が無いとき
		if ( ar.isEmpty() ) {
			// The caller gets null both when the read fails and when no usable row remains; only
			// the second case is reported here.
			r.report( Reportable.WARNING, fname + "に有効な設定がありません" );
			return null;
		}

		// 二次元配列に変換します。
		Object[] o = ar.toArray();
		String[][] result = new String[o.length][];
		// arraycopy moves the String[] rows out of the Object[] into a String[][]. Rows keep their
		// own lengths, so the table can be jagged, which is why the ⇒ branch checks the length
		// before reading column 5.
		System.arraycopy( o, 0, result, 0, o.length );
		
		return new JPGISConvertDm2XmlTheme( result );
	}

}
