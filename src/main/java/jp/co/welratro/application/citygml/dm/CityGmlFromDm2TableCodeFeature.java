/*
 * Loads a CSV that maps a four-digit class code and a record type (the digit 1 to 7 in the second
 * character of column two) to three text values. It then answers lookups and writes listings
 * through a Reportable. readCsvFile fills a fixed table indexed by class code and record type,
 * splitting column four into left and right parts. The three getters read from that same table.
 * They return null after logging or warning when the pair is out of range, absent, or lacks the
 * requested value. The report methods only read the table.
 */
package jp.co.welratro.application.citygml.dm;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import ixdefen.file.csv.CSVData;
import ixdefen.file.csv.CSVDataUtil;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class CityGmlFromDm2TableCodeFeature {

	/**
	 * Kept so later warnings can name the CSV. The getters dereference it, so readCsvFile must run
	 * before any lookup that can warn.
	 */
	private File           fileOpenCsv;
	// [classCode][recordType]
	private DataSet[][]    dataSets = new DataSet[10000][];

	//------------------------------------------------------------
	public CityGmlFromDm2TableCodeFeature() {
		// Allocates all 10000 rows up front (class codes 0 to 9999), each with 11 record-type
		// slots, so no lookup ever finds a null row array.
		for( int i = 0; i < dataSets.length; ++i ) {
			dataSets[i] = new DataSet[11];
		}
	}

	//------------------------------------------------------------
	public boolean readCsvFile( File fileOpenCsv,
		Reportable reportable ) {
		// Stored before reading, so the path is set even when reading fails.
		this.fileOpenCsv = fileOpenCsv;
		CSVData csvData = CSVDataUtil.readCsvFile( fileOpenCsv, 0, null, reportable );
		if( csvData == null ) {
			return false;
		}

		int rowSize = csvData.getRowCount();
		// An empty file is reported as a warning and counts as failure.
		if( rowSize == 0 ) {
			reportable.report( Reportable.WARNING, fileOpenCsv.getAbsolutePath() + " は空のようです" );
			return false;
		}
		if( rowSize == 0 ) {
			reportable.report( Reportable.WARNING, fileOpenCsv.getAbsolutePath() + " データの行がありません" );
			return false;
		}

		int dataSetCount = 0;
		for( int i = 0; i < rowSize; ++i ) {
			// Each of columns one to five must be non-empty for a row to count. Any other row is
			// skipped silently.
			if( csvData.getColumnCount( i ) >= 4 ) {
				String string0 = csvData.getString( i, 0 );
				if( string0 == null || string0.length() == 0 ) {
					continue;
				}
				String string1 = csvData.getString( i, 1 );
				if( string1 == null || string1.length() == 0 ) {
					continue;
				}
				String string2 = csvData.getString( i, 2 );
				if( string2 == null || string2.length() == 0 ) {
					continue;
				}
				String string3 = csvData.getString( i, 3 );
				if( string3 == null || string3.length() == 0 ) {
					continue;
				}
				String string4 = csvData.getString( i, 4 );
				if( string4 == null || string4.length() == 0 ) {
					continue;
				}
				// Only a four-character integer is accepted as the class code. Because of the
				// length limit, the parsed value always fits the 10000-row table.
				if( string0.length() == 4 ) {
					if( StringUtil.isIntegerNumber( string0 ) ) {
						int classCode = StringUtil.parseInt( string0 );
						// record type from the digit after 'E' (E1..E7)
						int code = 0;
						// The digit after the first character picks the slot. For example, "E3"
						// gives code 3. "E9", or a one-character value, leaves code at 0 and
						// produces the warning below.
						if( string1 != null && string1.length() > 1 ) {
							switch( string1.charAt( 1 ) ) {
								case '1':
									code = 1;
									break;
								case '2':
									code = 2;
									break;
								case '3':
									code = 3;
									break;
								case '4':
									code = 4;
									break;
								case '5':
									code = 5;
									break;
								case '6':
									code = 6;
									break;
								case '7':
									code = 7;
									break;
								default:
									Chk.wrt( "CityGmlFromDm2TableCodeFeature::readCsvFile rowIndex = " + i + " string1 = [" + string1 + "]" );
									break;
							}
						}
						if( code == 0 ) {
							reportable.report( Reportable.WARNING,
								fileOpenCsv.getAbsolutePath() + " " + (i+1) + "行2列の値「" + string1 + "」が処理できません" );
						} else {
							// A later row with the same class code and record type replaces the
							// earlier entry, yet each stored row still adds to dataSetCount.
							dataSets[classCode][code] = new DataSet( string2, string3, string4 );
							++dataSetCount;
						}
					} else {
						Chk.wrt( "CityGmlFromDm2TableCodeFeature::readCsvFile rowIndex = " + i + " string0 = [" + string0 + "]" );
					}
				} else {
					Chk.wrt( "CityGmlFromDm2TableCodeFeature::readCsvFile rowIndex = " + i + " string0 = [" + string0 + "]" );
				}
			}
		}
		// Rows were present, but none survived the checks, so the read is treated as failed.
		if( dataSetCount == 0 ) {
			reportable.report( Reportable.WARNING, fileOpenCsv.getAbsolutePath() + " 有効な行がありません" );
			return false;
		}
		reportable.reportOpen( fileOpenCsv, "分類コード、対応するCityGML又はi-UR" +
			"の地物が定義されている行数=" + Fmt.insertComma( dataSetCount ) );
		return true;
	}

	//------------------------------------------------------------
	public final void reportClassCode( File fileHdr, Reportable reportable ) {
		Chk.wrt( "CityGmlFromDm2TableCodeFeature::reportFeatureOrig called" );
		reportable.report( Reportable.REPORT,
			fileHdr.getAbsolutePath() + "　有効な行" );
		// Walks in ascending class code and then record type. Each stored entry becomes one line
		// of the form code,Ej,col3,col4,left,right. A missing left or right part prints as nothing
		// between the commas.
		for( int i = 0; i < dataSets.length; ++i ) {
			for( int j = 0; j < dataSets[i].length; ++j ) {
				if( dataSets[i][j] != null ) {
					String str = "  " + Integer.toString( i );
					str += ",";
					str += "E" + j;
					str += ",";
					str += dataSets[i][j].tableName;
					str += ",";
					str += dataSets[i][j].tableFeatureOrig;
					str += ",";
					if( dataSets[i][j].tableFeatureLeft != null ) {
						str += dataSets[i][j].tableFeatureLeft;
					}
					str += ",";
					if( dataSets[i][j].tableFeatureRight != null ) {
						str += dataSets[i][j].tableFeatureRight;
					}
					reportable.report( Reportable.REPORT, str );
				}
			}
		}
	}

	//------------------------------------------------------------
	private class DataSet {
		/**
		 * Holds the third CSV column as read.
		 */
		final String tableName;
		final String tableFeatureOrig;
		final String tableFeatureLeft;
		final String tableFeatureRight;
		final String lodTag;
		/**
		 * Built only from rows whose columns three to five were non-empty, so tableFeatureOrig is
		 * set whenever readCsvFile creates the object.
		 */
		DataSet( String tableName, String tableFeatureOrig, String lodTag ) {
			this.tableName = tableName;
			if( tableFeatureOrig != null && tableFeatureOrig.length() > 0 ) {
				this.tableFeatureOrig = tableFeatureOrig;
				// "left:right"
				String[] ary = StringUtil.parseAnyToString( tableFeatureOrig, ":" );
				// Left and right are kept only when the split yields exactly two parts. Any other
				// count sets both to null, while the whole string stays in tableFeatureOrig.
				if( ary != null && ary.length == 2 ) {
					tableFeatureLeft = ary[0];
					tableFeatureRight = ary[1];
				} else {
					Chk.wrt( "CityGmlFromDm2TableCodeFeature::DataSet::DataSet" +
						" no left and right for string3 = " + tableFeatureOrig );
					tableFeatureLeft = null;
					tableFeatureRight = null;
				}
			} else {
				this.tableFeatureOrig = null;
				tableFeatureLeft = null;
				tableFeatureRight = null;
			}
			// Holds the fifth CSV column unchanged.
			this.lodTag = lodTag;
		}
	}

    //------------------------------------------------------------
	public final void reportFeatureOrig( File fileHdr, int columnIndex, Reportable reportable ) {
		Chk.wrt( "CityGmlFromDm2TableCodeFeature::reportFeatureOrig called" );
		// The set removes duplicates, so each distinct value is listed once however many class
		// codes share it.
		HashSet<String> featureHash = new HashSet<String>();
		for( int i = 0; i < dataSets.length; ++i ) {
			for( int j = 0; j < dataSets[i].length; ++j ) {
				if( dataSets[i][j] != null ) {
					if( dataSets[i][j] != null ) {
						String feature;
						// An index of 3 selects the fourth column. Every other index selects the
						// fifth column (lodTag), not only 4.
						if( columnIndex == 3 ) {
							feature = dataSets[i][j].tableFeatureOrig;
						} else {
							feature = dataSets[i][j].lodTag;
						}
						if( feature != null && feature.length() > 0 ) {
							if( !featureHash.contains( feature ) ) {
								featureHash.add( feature );
							}
						}
					}
				}
			}
		}
		// With no non-empty values, not even the header line is written.
		if( !featureHash.isEmpty() ) {
			String ary[] = StringUtil.systemArraycopy( featureHash );
			// Sorting gives the ascending order promised in the header. The header shows
			// columnIndex+1 as a one-based column number.
			Arrays.sort( ary );
			reportable.report( Reportable.REPORT,
					fileHdr.getAbsolutePath() + "　" + (columnIndex+1) + "列目(昇順)" );
			for( int i = 0; i < ary.length; ++i ) {
				reportable.report( Reportable.REPORT, "  " + ary[i] );
			}
		}
	}
	//------------------------------------------------------------
	public File getFileOpenCsv() {
		return fileOpenCsv;
	}
	//------------------------------------------------------------
	public String getFeatureLeft( int classCode, int tableCode, Reportable reportable ) {
		// Accepts class codes 1 to 9999, so slot 0 is never looked up. An out-of-range code goes
		// to the error log rather than the Reportable.
		if( classCode <= 0 || 10000 <= classCode ) {
			ErrorLog.println( "CityGmlFromDm2TableCodeFeature::getFeatureLeft error classCode = " + classCode );
			return null;
		}
		// Record types 1 to 10 pass this check, but readCsvFile only ever fills 1 to 7. Types 8 to
		// 10 therefore end at the undefined-entry warning.
		if( tableCode <= 0 || 11 <= tableCode ) {
			ErrorLog.println( "CityGmlFromDm2TableCodeFeature::getFeatureLeft error recordType = " + tableCode );
			return null;
		}
		DataSet dataSet = dataSets[classCode][tableCode];
		if( dataSet == null ) {
			reportable.report( Reportable.WARNING,
					fileOpenCsv.getAbsolutePath() + " 分類コード=" + classCode + "　レコードタイプ=E" + tableCode + " が定義されていません" );
			return null;
		}
		String featureLeft = dataSet.tableFeatureLeft;
		// Left is null when column four had no two-part split. That case is reported as column
		// four being undefined.
		if( featureLeft == null || featureLeft.length() == 0 ) {
			reportable.report( Reportable.WARNING,
					fileOpenCsv.getAbsolutePath() + " 分類コード=" + classCode + "　レコードタイプ=E" + tableCode + " の4列目が定義されていません" );
			return null;
		}
		return featureLeft;
	}
	//------------------------------------------------------------
	public String getFeatureRight( int classCode, int tableCode, Reportable reportable ) {
		if( classCode <= 0 || 10000 <= classCode ) {
			ErrorLog.println( "CityGmlFromDm2TableCodeFeature::getFeatureRight error classCode = " + classCode );
			return null;
		}
		// Same range checks as getFeatureLeft.
		if( tableCode <= 0 || 11 <= tableCode ) {
			ErrorLog.println( "CityGmlFromDm2TableCodeFeature::getFeatureRight error recordType = " + tableCode );
			return null;
		}
		DataSet dataSet = dataSets[classCode][tableCode];
		if( dataSet == null ) {
			reportable.report( Reportable.WARNING,
					fileOpenCsv.getAbsolutePath() + " 分類コード=" + classCode + "　レコードタイプ=E" + tableCode + " が定義されていません" );
			return null;
		}
		String featureRight = dataSet.tableFeatureRight;
		// The right part comes from the same fourth column, so the warning names column four here
		// as well.
		if( featureRight == null || featureRight.length() == 0 ) {
			reportable.report( Reportable.WARNING,
					fileOpenCsv.getAbsolutePath() + " 分類コード=" + classCode + "　レコードタイプ=E" + tableCode + " の4列目が定義されていません" );
			return null;
		}
		return featureRight;
	}
	//------------------------------------------------------------
	public String getLodTag( int classCode, int tableCode, Reportable reportable ) {
		if( classCode <= 0 || 10000 <= classCode ) {
			ErrorLog.println( "CityGmlFromDm2TableCodeFeature::getLodTag error classCode = " + classCode );
			return null;
		}
		// Same range checks as the other getters.
		if( tableCode <= 0 || 11 <= tableCode ) {
			ErrorLog.println( "CityGmlFromDm2TableCodeFeature::getLodTag error recordType = " + tableCode );
			return null;
		}
		DataSet dataSet = dataSets[classCode][tableCode];
		if( dataSet == null ) {
			reportable.report( Reportable.WARNING,
					fileOpenCsv.getAbsolutePath() + " 分類コード=" + classCode + "　レコードタイプ=E" + tableCode + " が定義されていません" );
			return null;
		}
		String lodTag = dataSet.lodTag;
		// readCsvFile rejects rows with an empty fifth column, so this warning is reached only if
		// lodTag was stored null or empty some other way.
		if( lodTag == null || lodTag.length() == 0 ) {
			reportable.report( Reportable.WARNING,
					fileOpenCsv.getAbsolutePath() + " 分類コード=" + classCode + "　レコードタイプ=E" + tableCode + " の5列目が定義されていません" );
			return null;
		}
		return lodTag;
	}

}
