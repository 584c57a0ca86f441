/*
 * Exports or rewrites the attribute field layout (name, type, byte length, decimal places) of
 * every shapefile in a folder. After the dialog closes with OK, process01 lists the shapefiles and
 * takes one of two paths. The export path writes one CSV per shapefile, with one row per field and
 * the COMMENT lines in a fifth column. The apply path pairs each shapefile with a CSV of the same
 * base name, builds a new shapefile with the CSV's field definitions, and copies over the geometry
 * and attribute values. Both paths read and write CSV text in the same ENCODING, so an exported
 * file can be edited and fed back in.
 */
package ixdefen.main.shp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.file.csv.CSVFileUtil;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 各シェープファイルのフィールドの構成を変更します（第２弾）
 * ・各シェープファイルフィールドの構成を確認して編集する
 */
public class SHPChangeFieldInfo2Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "フィールドの構成変更2";
	/** 文字エンコード */
	private static final String ENCODING = "Windows-31J";
	/** コメント */
	private static final String[] COMMENT = new String[] {
			"メニュー「フィールドの構成変更2」からの出力",
			"1列:フィールド名（文字列）",
			"2列:フィールドの型、C=文字列、N=整数・実数、F=実数（1文字）",
			"3列:フィールドのバイト数（整数、1から255まで）",
			"4列:小数点以下桁数(実数の場合、0か正の整数)",
			"5列:コメント" };
	/** ダイアログ */
	private SHPChangeFieldInfo2Dialog fieldInfoDialog;

	/**
	 * 各シェープファイルのフィールドの構成を変更します
	 * @param auth アプリケーションの動作権限
	 * @param appMediator アプリケーション本体
	 */
	public SHPChangeFieldInfo2Action( boolean auth,
			AppMediator appMediator ) {
		super( MENU_NAME, auth, appMediator );
	}
	
	/**
	 * ダイアログの準備
	 * @return OK は true、キャンセルは false
	 */
	@Override
	public boolean processDialog( ) {
		// ライセンスあるかどうか
		if( AppOpt.isLicenseOK() ) {
			// The flag is only ever set to true here; the warning shows whenever it is still
			// false, and process21 later passes its negation to the writers as their check
			// argument.
			this.hasLicense = true;
		}
		if( ! hasLicense ) {
			appMediator.showWarningDialog( menuName, "ライセンスがないので、一部のデータしか保存しません" );
			this.hasLicense = false;
		}
		LandFrame frame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only once and then reused; initialize runs
		// before every showing so each run starts from the dialog's initial state.
		if( fieldInfoDialog == null ) {
			// ダイアログがなければ作る
			fieldInfoDialog = new SHPChangeFieldInfo2Dialog( menuName, appMediator );
			fieldInfoDialog.initialize();
			fieldInfoDialog.pack();
			fieldInfoDialog.setLocationToCenter( frame );
		} else {
			fieldInfoDialog.initialize();
		}
		// ダイアログ表示
		fieldInfoDialog.setVisible( true );
		// OKボタンで終了したかどうか
		if( ! fieldInfoDialog.isOK() ) {
			// OKボタンで終了しなかったらおしまい
			return false;
		}
		return true;
	}
	
	/**
	 * 処理を実行する
	 * @param minPoint 基準点
	 * @param offset オフセット
	 * @param size スケール
	 * @return 常に true
	 */
	@Override
	public boolean process00( CheckInfo minPoint, 
			CheckInfo offset, Rect3d size ) {
		// The result is true whatever process01 did, including when it returned early on an empty
		// path or a failed listing.
		process01( minPoint, offset, size );
		return true;
	}

	/**
	 * シェープファイルのフィールドの構成を変更する
	 * @param minPoint 座標の基準位置
	 * @param offset 座標のオフセット
	 * @param size 座標のスケール
	 */
	public void process01( CheckInfo minPoint, 
			CheckInfo offset, Rect3d size ) {
		// 読み込み元のシェープファイルフォルダ
		String openShp = fieldInfoDialog.getOpenShp();
		// An empty or missing source folder ends the run without any message.
		if( openShp == null || openShp.length() == 0 ) {
			return;
		}
		File folder = new File( openShp );
		File[] shpFiles = SHPUtil.listupShpFiles( folder, landReport );
		if( shpFiles == null ) {
			return;
		}
		// The dialog's step selects the mode: step 0 exports the field layouts to CSV, any other
		// step applies CSV layouts to the shapefiles.
		if( fieldInfoDialog.isStep0() ) {
			// フィールド情報の保存
			process10( shpFiles, minPoint, offset );
		} else {
			// フィールド情報の設定
			process20( shpFiles, minPoint, offset );
		}
	}
	
	/**
	 * フィールド情報の保存
	 * @param shpFiles シェープファイル
	 * @param minPoint 基準点
	 * @param offset オフセット
	 */
	private void process10( File[] shpFiles, 
			CheckInfo minPoint, CheckInfo offset ) {
		// 保存するファイルの場所
		String saveCsv = fieldInfoDialog.getSaveCsv();
		// Export needs an existing target folder; an empty path ends silently, while a missing
		// folder gets a warning.
		if( saveCsv == null || saveCsv.length() == 0 ) {
			return;
		}
		File folder = new File( saveCsv );
		// ＣＳＶ保存フォルダがあるかどうか
		if( ! folder.exists() ) {
			appMediator.showWarningDialog( 
					"フォルダ[" + folder.getAbsolutePath() + 
					"]がありません" );
			return;
		}
		// プログレスバー初期化
		measureCountAll = shpFiles.length;
		// 各シェープファイルを読み込む
		for( int i = 0; i < shpFiles.length; ++ i ) {
			// The progress index is zero-based while the label is one-based, e.g. the first of
			// three files shows "1/3 name.shp" with a current count of 0.
			measureCountCurrent = i;
			measureString0 = (i+1) + "/" + shpFiles.length + " " + shpFiles[i].getName();
			process11( shpFiles[i], folder );
		}
	}

	/**
	 * フィールドの情報を保存する
	 * @param shpFile シェープファイル
	 * @param folder 保存フォルダ
	 */
	private void process11( File shpFile, File folder ) {
		// ファイル名の胴体
		String body = StringUtil.getBodyName( shpFile.getName() );
		// 保存ファイル
		File saveFile = new File( folder, body + ".csv" );
		// The CSV takes the shapefile's base name, so "roads.shp" becomes "roads.csv" in the
		// target folder; FileOutputStream truncates any existing file of that name.
		String saveFilePath = saveFile.getAbsolutePath();
		try {
			FileOutputStream fos = new FileOutputStream( saveFile );
			BufferedOutputStream bos = new BufferedOutputStream( fos );
			// Naming the encoding can raise UnsupportedEncodingException, which the general
			// Exception handler below reports.
			PrintStream ps = new PrintStream( bos, false, ENCODING );
			// フィールドの情報を処理
			process12( shpFile, ps );
			// Closing flushes the buffered bytes to disk before the success report and the
			// directory update.
			ps.close();
			landReport.report( Reportable.REPORT, saveFilePath + "を保存しました" );
			// ディレクトリ情報を設定します
			appMediator.setDirectory( new File( saveFilePath ), 
					289, "csv" );
		} catch( FileNotFoundException e ) {
			landReport.report( Reportable.WARNING, saveFilePath + 
					"の保存でFileNotFoundExceptionが発生しました" );
			appMediator.showWarningDialog( saveFilePath + 
					"の保存でFileNotFoundExceptionが発生しました" );
		} catch( Exception e ) {
			landReport.report( Reportable.WARNING, saveFilePath + 
					"の保存で何らかのエラーが発生しました" );
			appMediator.showWarningDialog( saveFilePath + 
					"の保存で何らかのエラーが発生しました" );
		}
	}
	
	/**
	 * フィールドの情報を処理する
	 * １列:フィールド名
	 * ２列:フィールドの型、C=文字列、N=整数・実数、F=実数（1文字）
	 * ３列:フィールドの長さ（バイト数、整数）
	 * ４列:フィールドの小数点以下桁数、型が実数の場合に０以上の整数
	 * @param shpFile シェープファイル
	 * @param ps 出力
	 */
	private void process12( File shpFile, PrintStream ps ) {
		// A shapefile that fails to read, has no alive records or has no fields produces no rows,
		// so its CSV is left empty.
		SHPData shpData = 
				SHPReadAction.readShpFile( shpFile, 
						false, appMediator );
		if( shpData == null ) {
			return;
		}
		// レコードがあるかどうか
		SHPRecord[] records = shpData.getRecordArrayAlive(); 
		if( records == null ) {
			return;
		}
		// フィールド名
		DBFData dbfData = shpData.getDbfData();
		String[] fieldNames = dbfData.getFieldNames();
		if( fieldNames == null || fieldNames.length == 0 ) {
			// フィールドがない場合
			return;
		}
		// フィールドの型、C=文字列、N=整数・実数
		char[] fieldTypes = dbfData.getFieldType();
		// フィールドの長さ（バイト数）
		int[] fieldLengths = dbfData.getFieldLength();
		// フィールドの小数点以下桁数
		int[] decimalLengths = dbfData.getDecimalLength();
		// フィールド名の数だけ
		for( int i = 0; i < fieldNames.length; ++ i ) {
			// Each row is name,type,length,decimals, plus the comment line with the same index;
			// fields past the sixth get no comment column.
			ps.print( fieldNames[i] );
			ps.print( "," + fieldTypes[i] );
			ps.print( "," + fieldLengths[i] );
			ps.print( "," + decimalLengths[i] );
			// コメントも設定
			if( i < COMMENT.length ) {
				ps.print( "," + COMMENT[i] );
			}
			ps.println();
		}
		// 残りのコメントも空データ付きで出力します
		for( int i = fieldNames.length; i < COMMENT.length; ++ i ) {
			// With two fields, rows 1 and 2 carry COMMENT[0] and COMMENT[1], and four more rows
			// ",,,,text" carry COMMENT[2] to COMMENT[5]; when read back, readCsvFile stops at the
			// first of these because its first four columns are empty.
			ps.println( ",,,," + COMMENT[i] );
		}
	}

	/**
	 * フィールドの情報を設定
	 * @param shpFiles シェープファイル
	 * @param minPoint 基準点
	 * @param offset オフセット
	 */
	private void process20( File[] shpFiles, 
			CheckInfo minPoint, CheckInfo offset ) {
		// ＣＳＶファイルの場所
		String openCsv = fieldInfoDialog.getOpenCsv();
		// The apply mode needs both an existing CSV input folder and an existing shapefile output
		// folder; empty paths end silently, missing folders get a warning.
		if( openCsv == null || openCsv.length() == 0 ) {
			return;
		}
		File csvFolder = new File( openCsv );
		// 当該ＣＳＶ入力フォルダがあるかどうか
		if( ! csvFolder.exists() ) {
			appMediator.showWarningDialog( 
					"CSV入力フォルダ[" + 
							csvFolder.getAbsolutePath() + "]がありません" );
			return;
		}
		// ＣＳＶフォルダ以下のＣＳＶファイル
		File[] csvFiles = CSVFileUtil.listupCsvFiles( csvFolder, landReport );
		if( csvFiles == null ) {
			return;
		}
		// 保存するシェープファイルフォルダ
		String saveShp = fieldInfoDialog.getSaveShp();
		if( saveShp == null || saveShp.length() == 0 ) {
			return;
		}
		File shpFolder = new File( saveShp );
		if( ! shpFolder.exists() ) {
			appMediator.showWarningDialog( "シェープファイルの保存フォルダ[" + 
					shpFolder.getAbsolutePath() + "]がありません" );
			return;
		}

		// プログレスバー初期化
		measureCountAll = shpFiles.length;
		// 各シェープファイルを読み込む
		for( int i = 0; i < shpFiles.length; ++ i ) {
			measureCountCurrent = i;
			measureString0 = (i+1) + "/" + shpFiles.length + " " + shpFiles[i].getName();
			// ファイル名の胴体
			String shpBody = StringUtil.getBodyName( shpFiles[i].getName() );
			// The base names are compared ignoring case, so "Roads.shp" pairs with "roads.csv".
			for( int j = 0; j < csvFiles.length; ++ j ) {
				// ファイル名の胴体
				String csvBody = StringUtil.getBodyName( csvFiles[j].getName() );
				if( csvBody.compareToIgnoreCase( shpBody ) == 0 ) {
					// シェープファイルのフィールドを更新
					landReport.report( Reportable.SEPARATOR, "" );
					// If the CSV yields no definitions, the loop keeps looking at later CSV files
					// with the same base name; after the first one that is applied, it stops.
					DataSet[] dataSet = readCsvFile( csvFiles[j] );
					if( dataSet != null ) {
						process21( shpFiles[i], csvFiles[j], 
								dataSet, shpFolder );	
						break;
					}
				}
			}
		}
	}
	
	/**
	 * フィールドの構成を変えたシェープファイルを保存する
	 * @param shpFile シェープファイル
	 * @param csvFile ＣＳＶファイル
	 * @param dataSet フィールド名などのデータセット
	 * @param shpFolder 保存するシェープファイルフォルダ
	 */
	private void process21( File shpFile, File csvFile,
			DataSet[] dataSet, File shpFolder ) {
		// シェープファイルを読み込む
		SHPData inputData = SHPReadAction.readShpFile( shpFile,
				false, appMediator );
		// Each alive input record becomes one new record holding a copied geometry, with
		// attributes laid out as the CSV defines, before the file is written to the output folder.
		if( inputData == null ) {
			return;
		}
		SHPRecord[] inputRecords = inputData.getRecordArrayAlive();
		if( inputRecords == null ) {
			return;
		}
		// The counts must be equal. Field names are not compared, so a CSV for a different layout
		// with the same count is still applied.
		String[] inputField = inputData.getDbfData().getFieldNames();
		// フィールドの数が一致するかチェック
		if( inputField.length != dataSet.length ) {
			// シェープファイルとＣＳＶファイルのフィールドの数がことなる
			landReport.report( Reportable.WARNING,
					shpFile.getAbsolutePath() + "のレコード数=" + inputField.length +
					"と、" + csvFile.getAbsolutePath() + 
					"の定義数" + dataSet.length + "が異なります" );
			return;
		}
		Chk.wrt( "SHPChangeFieldInfo2Action::process21 match " + shpFile.getName() );
		// 保存するシェープファイルを作る
		SHPData saveData = 
				createShpData( inputData, dataSet, shpFolder );
		// フィールドの長さ、ＣＳＶファイルと比較
		int[] fieldLength = saveData.getDbfData().getFieldLength();
		// Passed as the read flag to every copied element's constructor.
		boolean isRead = true;		// 読み込んだデータ
		// 新しく作ったレコードのフィールドに値を設定
		for( int i = 0; i < inputRecords.length; ++ i ) {
			// 新しくレコードを作る
			SHPRecord newRecord = saveData.createNewRecord();
			// Each shape is rebuilt rather than shared, so the new element belongs to newRecord;
			// polylines are copied through a Polyline3d, and points keep their X, Y, Z and M
			// values.
			SHPElem[] elems = inputRecords[i].getShpElemsAlive();
			// シェープの形は一種類という前提
			for( int j = 0; j < elems.length; ++ j ) {
				if( elems[j] instanceof SHPPolyline ) {
					Polyline3d polyline = 
							((SHPPolyline)elems[j]).createPolyline3d();
					newRecord.addElement( 
							new SHPPolyline( polyline, 
									isRead, true, newRecord ) );
				} else if( elems[j] instanceof SHPPoint ) {
					SHPPoint point = (SHPPoint)elems[j];
					newRecord.addElement( 
							new SHPPoint( 
									point.getCoordX(), 
									point.getCoordY(), 
									point.getCoordZ(), 
									point.getCoordM(), 
									isRead, true, newRecord ) );
				} else {
					// サポートしていない形
					ErrorLog.println( "SHPChangeFieldInfo2Action::process21 not support shape elem " + 
							inputData.getShpScene() );
					// Returning here leaves the file unwritten; any records already built are
					// dropped with saveData.
					return;
				}
			}
			
			// フィールドの属性情報を設定
			for( int j = 0; j < dataSet.length; ++ j ) {
				// 値はフィールド名で入力の列から取る (並べ替えた CSV でも値がついていく)。
				// 入力にない名前 (名前を変えたフィールド) は同じ位置の列から取る
				int inputIndex = inputData.getDbfData().getColumnIndex( dataSet[j].fieldName );
				// Values follow the field name: with input fields A,B,C and CSV rows C,A,X, new
				// field 0 takes C's value and field 1 takes A's, while X, absent from the input,
				// takes input column 2, the one at its own position.
				String str = 
						inputRecords[i].getAttributeString( inputIndex >= 0 ? inputIndex : j );
				if( str != null && str.length() > 0 ) {
					// The byte count comes from getBytes in the platform's default charset.
					byte[] bytes = str.getBytes();
					// 文字列のバイト数が定義の長さより大きいかどうか
					if( bytes.length > fieldLength[j] ) {
						// This only warns; the value is still stored below.
						landReport.report( Reportable.WARNING, "保存する" + saveData.getFileName() + 
								"の" + (j+1) + "番目のフィールドにセットする「" + str + "」のバイト数=" + 
								bytes.length + "はフィールドのバイト数=" + fieldLength[j] + "より大きいです" );						
					}
				}
				// Empty and null values are passed through unchanged and are not checked against
				// the length.
				newRecord.setAttributeString( j, str );
			}
			
			saveData.addRecord( newRecord );
			// The record number is the store's size after the add, so the first record gets 1, the
			// second 2, and so on.
			newRecord.setRecordNumber( saveData.size() );
		}
		
		// シェープファイル保存
		boolean check = ! hasLicense;
		// The output uses the input's shape type; a polygon or polyline store goes to the poly
		// writer and a point store to the point writer, and any other type is logged and not
		// written.
		if( saveData.isPoly() ) {
			// ポリゴン
			SHPWriteUtil.writeShpPoly( 
					saveData.getFullName(), saveData, 
					0, -1, false, landReport, check );
		} else if( saveData.isPoint() ) {
			// 点
			SHPWriteUtil.writeShpPoint( 
					saveData.getFullName(), saveData, 
					0, -1, false, landReport, check );
		} else {
			// サポートしていない形
			ErrorLog.println( "SHPChangeFieldInfo2Action::process21 not support shape type " + 
					inputData.getShpScene() );
			return;
		}
	}
	
	/**
	 * 保存するシェープファイルのデータを作る
	 * @param inputData 入力のシェープファイル
	 * @param dataSet フィールド名などのデータセット
	 * @param shpFolder 保存するシェープファイルフォルダ
	 * @return シェープファイルのデータ
	 */
	private SHPData createShpData( SHPData inputData,
			DataSet[] dataSet, File shpFolder ) {
		// 引数からフィールド情報を設定
		int length = dataSet.length;
		// The arrays follow the CSV's row order, which becomes the new field order; the two extra
		// arrays are filled with zeros for every field.
		String[] fieldNames = new String[length];
		char[] fieldTypes = new char[length];
		int[] fieldLengths = new int[length];
		int[] decimalLengths = new int[length];
		int[] dbfEmpty1 = new int[length];
		int[] dbfEmpty2 = new int[length];
		// フィールド情報をセット
		for( int i = 0; i < length; ++ i ) {
			fieldNames[i] = dataSet[i].fieldName;
			fieldTypes[i] = dataSet[i].fieldType;
			fieldLengths[i] = dataSet[i].fieldLength;
			decimalLengths[i] = dataSet[i].decimalPlace;
			dbfEmpty1[i] = 0;
			dbfEmpty2[i] = 0;
		}
		
		// ファイル名などを設定
		File saveShp = new File( shpFolder, inputData.getFileName() );
		// シェープ空データ
		SHPData saveData = new SHPData( inputData.getShapeType(), saveShp.getName(),
				saveShp.getAbsolutePath(), fieldNames, fieldTypes, fieldLengths,
				decimalLengths, dbfEmpty1, dbfEmpty2, landReport );
		// The new store keeps the input's shape type and file name but sits in the output folder,
		// so writing it never replaces the source file unless both folders are the same. It starts
		// with no records and is made editable before process21 adds them.
		saveData.setEditable();
		return saveData;
	}	
	
	/**
	 * シェープファイルのフィールドとＣＳＶファイルのフィールドが一致するか確認する
	 * @param shpFields シェープファイルのフィールド
	 * @param csvFields ＣＳＶファイルのフィールド
	 * @return シェープファイルのフィールドとＣＳＶファイルのフィールドが一致 true
	 */
	private boolean isMatchFieldName( String[] shpFields,
			String[] csvFields ) {
		// フィールド数が異なるならば一致しない
		if( shpFields.length != csvFields.length ) {
			return false;
		}
		// シェープファイルのフィールド数を列挙して、ＣＳＶファイルのフィールドに
		// 含まれるかどうかを比較
		for( int i = 0; i < shpFields.length; ++ i ) {
			boolean found = false;
			for( int j = 0; j < csvFields.length; ++ j ) {
				if( shpFields[i].compareTo( csvFields[j] ) == 0 ) {
					found = true;
					break;
				}
			}
			if( ! found ) {
				// ＣＳＶに見つからないので一致しない
				return false;
			}
		}
		return true;
	}
	
	/**
	 * ＣＳＶファイルを読み込む
	 * 各行の条件として、４列以上あるはずです
	 * １列:フィールド名
	 * ２列:フィールドの型、C:文字列、N:整数・実数
	 * ３列:フィールドの長さ（バイト数、整数）
	 * ４列:フィールドの小数点以下桁数、型が実数の場合に０以上の整数
	 * ５列以降は無視します
	 * @param csvFile ＣＳＶファイル
	 * @return 項目の定義
	 */
	private DataSet[] readCsvFile( File csvFile ) {
		// ＣＳＶファイルがあるかどうか
		if( ! csvFile.exists() ) {
			// The file must exist and parse; a parsed file with zero rows is warned about and
			// rejected.
			return null;
		}
		// エンコードは Windows31J
		CSVData csvData = 
				CSVData.readCsvFile( csvFile, ENCODING, landReport );
		if( csvData == null ) {
			return null;
		}
		// 行数
		int rows = csvData.getRowCount();
		if( rows < 1 ) {
			landReport.report( Reportable.WARNING,
					csvFile.getAbsolutePath() + "は" +
					rows + "行しかありません" );
			return null;
		}
		
		// Rows are read from the top, and the list ends at the first row that has fewer than four
		// columns or an empty value in any of the first four; rows after that are ignored.
		landReport.reportOpen( csvFile );
		ArrayList array = new ArrayList( rows );
		for( int i = 0; i < rows; ++ i ) {
			// 列数が４未満ならばここまで
			int cols = csvData.getColumnCount( i );
			if( cols < 4 ) {
				break;
			}
			String[] strings = new String[4];
			// １列:フィールド名
			// ２列:フィールドの型、C:文字列、N:整数・実数
			// ３列:フィールドの長さ（バイト数、整数）
			// ４列:フィールドの小数点以下桁数、型が実数の場合に０以上の整数
			for( int j = 0; j < strings.length; ++ j ) {
				strings[j] = csvData.getString( i, j );
			}
			// 必要なデータ
			if( strings[0] == null || strings[0].length() == 0 ||
					strings[1] == null || strings[1].length() == 0 ||
					strings[2] == null || strings[2].length() == 0 ||
					strings[3] == null || strings[3].length() == 0 ) {
				break;
			}
			// 行データを設定
			DataSet data = new DataSet( strings[0],
					strings[1].charAt(0),
					StringUtil.parseInt( strings[2] ),
					StringUtil.parseInt( strings[3] ) );
			// Only the first character of the type column is kept, and the two number columns go
			// through StringUtil.parseInt.
			array.add( data );
		}
		// 中から抜けた場合
		if( array.isEmpty() ) {
			// ＣＳＶファイルに有効なデータがない
			landReport.report( Reportable.WARNING,
					csvFile.getAbsolutePath() + "には有効な行がありません" );
			// Reaching this point with no rows means the very first row failed the checks above.
			return null;
		}
		// The raw list is copied element by element into a typed array whose order is the new
		// field order.
		Object[] oList = array.toArray();
		DataSet[] dataSet = new DataSet[ oList.length];
		System.arraycopy( oList, 0, dataSet, 0, oList.length );

		// 読み込んだ内容を確認
		landReport.report( Reportable.REPORT, "フィールドの新しい並び" );
		// The accepted layout is listed in the report one line per field, numbered from 1, before
		// anything is written.
		for( int i = 0; i < dataSet.length; ++ i ) {
			landReport.report( Reportable.REPORT, "  " + (i+1) + 
					" フィールド名=「" + dataSet[i].fieldName + "」" +
					" タイプ=「" + dataSet[i].fieldType + "」" +
					" フィールド長=「" + dataSet[i].fieldLength + "」" +
					" 小数点以下桁数=「" + dataSet[i].decimalPlace + "」" );
		}
		return dataSet;
	}
	
	/**
	 * ＣＳＶファイルの読み込みデータ群
	 */
	private class DataSet {
		/** フィールド名 */
		String fieldName;
		/** フィールドの型、C=文字列、N=整数・実数、F=実数 */
		char fieldType;
		/** フィールドの長さ（バイト数、整数） */
		int fieldLength;
		/** フィールドの小数点以下桁数 */
		int decimalPlace;
		
		/**
		 * ＣＳＶファイルの読み込みデータ群
		 * @param fieldName フィールド名
		 * @param fieldType フィールドの型
		 * @param fieldLength フィールドの長さ
		 * @param decimalPlace フィールドの小数点以下桁数
		 */
		DataSet( String fieldName, char fieldType, int fieldLength,
				int decimalPlace ) {
			// Holds one accepted CSV row; process21 reads the name to locate the input column, and
			// createShpData reads all four values to define the new field.
			this.fieldName = fieldName;
			this.fieldType = fieldType;
			this.fieldLength = fieldLength;
			this.decimalPlace = decimalPlace;
		}
	}

}
