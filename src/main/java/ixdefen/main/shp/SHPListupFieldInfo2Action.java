/*
 * Lists the DBF field definitions of every shapefile in a chosen folder as a CSV field-definition
 * table. processDialog shows a reused dialog and returns whether it reported OK. process00 then
 * checks the folder path taken from that dialog, gets the shapefile list from
 * SHPUtil.listupShpFiles and passes it to saveCsv. saveCsv writes a fixed header, then gives each
 * file an object number and calls process01, which reads the shapefile and writes one CSV row per
 * DBF field. The number is either a running counter stepping by 10 from 100010, or, in the Mieken
 * mode, a value derived from the file name. Progress counters are updated for each file as it is
 * handled.
 */
package ixdefen.main.shp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import ixdefen.file.dm.DMElem;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.GenericAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class SHPListupFieldInfo2Action extends GenericAction {
	private static final long serialVersionUID = 1L;
	
	/**
	 * このアクションで実行されるメニューの名称。
	 */
	public final static String MENU_NAME_0 = "シェープ フィールドのリストアップ2";
	public final static String MENU_NAME_1 = "フィールドのリストアップ2";
	
	/***********************************************************************/
	/* 　フィールド                                                        */
	/***********************************************************************/
	private SHPListupFieldInfo2Dialog shpListupFieldInfo2Dialog = null;	// 再利用のため。
	
	private boolean exchangeMetadata = false;
	
	/***********************************************************************/
	/* コンストラクタ					                                    */
	/***********************************************************************/
	public SHPListupFieldInfo2Action(String menuName, 
									 AppMediator appMediator){
		super(menuName, appMediator);
	}
	
	/**ダイアログ*/
	@Override
	public boolean processDialog(){
		LandFrame landFrame = appMediator.getLandFrame();
		
		// The dialog is built, packed and centred only once; later calls just reset it, so earlier
		// inputs and its position are kept.
		if ( shpListupFieldInfo2Dialog == null ){		//***** ダイアログの設定を行う *****
			//------------------------------------------
			// ダイアログを呼び出す（最初）
			//------------------------------------------
			shpListupFieldInfo2Dialog = 
						new SHPListupFieldInfo2Dialog(menuName, appMediator);

			shpListupFieldInfo2Dialog.initialize();
			shpListupFieldInfo2Dialog.pack();
			shpListupFieldInfo2Dialog.setLocationToCenter(landFrame);
		}else{
			//------------------------------------------
			// ダイアログを呼び出す（２回目以降）
			//------------------------------------------
			shpListupFieldInfo2Dialog.initialize();
		}
		
		shpListupFieldInfo2Dialog.show();
		// The OK result from the dialog becomes the return value.
		if ( !shpListupFieldInfo2Dialog.isOK() ){
			return false;
		}

		return true;
	}
	
	/**主要な処理*/
	@Override
	public void process00(CheckInfo checkInfo, CheckInfo checkInfo1, GeoStateEdit geoStateEdit){
		String openShp = shpListupFieldInfo2Dialog.getOpenShp();
		// An empty folder path ends the run silently, without a warning.
		if ( ( openShp == null )
				|| ( openShp.length() == 0) ){
			return;
		}
		
		File file = new File( openShp );
		// A missing path and a path that is not a folder each get their own warning and stop the
		// run.
		if ( !file.exists() ){
			appMediator.showWarningDialog("フォルダ[" + openShp + "]がありません");
			
			return;
		}else if ( !file.isDirectory() ){
			appMediator.showWarningDialog("フォルダ[" + openShp + "]はフォルダではありません");
			
			return;
		}
		
		File[] files = file.listFiles();
		// listFiles returns null if the path cannot be listed; here only the presence of some file
		// is checked, and SHPUtil does the shapefile filtering.
		if ( files == null || files.length == 0 ){
			appMediator.showWarningDialog("フォルダ[" + openShp + "]にファイルがありません");
		}else{
			//------------------------------------------------------
			// シェープファイルと対応している各ファイルのリストを取得
			//------------------------------------------------------
			File[] files0 = SHPUtil.listupShpFiles(file, landReport);
			// A null list stops the run without any further message here.
			if ( files0 == null ){
				return;
			}
			
			saveCsv(files0);
		}
	}
	
	/**
	 * フィールド情報をCSV形式で保存します。
	 */
	private void saveCsv(File[] files0){
		// Counts files by the four-digit number at the start of their names; indexes 0 to 9999
		// cover every four-digit value.
		int[] fileCount = new int[10000];
		String saveCsv = shpListupFieldInfo2Dialog.getSaveCsv();
		// Without a save path nothing is written.
		if ( saveCsv == null
				|| saveCsv.length() == 0 ){
			return;
		}

		boolean type00Default = shpListupFieldInfo2Dialog.isType00Default();
		boolean type01Mieken = shpListupFieldInfo2Dialog.isType01Mieken();

		//******************************************
		// 保存処理を行う。
		//******************************************
		try{
			// FileOutputStream creates the file or truncates an existing one; a path that cannot
			// be opened goes to the FileNotFoundException branch.
			FileOutputStream fileOutputStream = new FileOutputStream(saveCsv);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			PrintStream csv = new PrintStream(bufferedOutputStream);

			csv.println("GCS,SHP_DEF,1");
			csv.println("地物名,地物コード,フィールド名,名称,型,長さ,以上,小数,以上,コード,フィールドなし,値が空白");
			csv.println("//comment,,,,,,,,,,,,5(E)列の型=1:整数");
			csv.println("//comment,,,,,,,,,,,,5(E)列の型=2:実数");
			csv.println("//comment,,,,,,,,,,,,5(E)列の型=3:文字列");
			csv.println("//comment,,,,,,,,,,,,5(E)列の型=4:コード（コードが整数で定義されている）");

			//--------------------------
			// ファイルに書き込む。
			//--------------------------
			int objectNumber = 100010;
			// Indexed by n0*10+n1 from getObjectNumberMie; it marks the numbers already given out,
			// so a repeated file-name number yields -1.
			boolean[] objectNumberDef = new boolean[1000000];	// Mieken用。
			// The total and current count and the "i/total name" string drive the progress
			// display.
			measureCountAll = files0.length;
			for(int i=0; i<files0.length; i++){
				measureCountCurrent = i; 
				measureString0 = (i+1) + "/" + (files0.length) + " " + files0[i].getName();
				
				// In the default mode, file i gets 100010 + 10*i; for example, the third file (i =
				// 2) gets 100030.
				int objectNumber0 = objectNumber;
				if ( type00Default ){
					//------------------------------------------------------
					// objectNumber0は、100010, 100020, ..... だけが使用される
					//------------------------------------------------------
				}else if ( type01Mieken ){
					// For a name such as 0405_RoadArc.shp this gives 405*10 plus the record-type
					// code; a result of -1 falls back to the running counter.
					objectNumber0 = getObjectNumberMie(files0[i], objectNumberDef);
					if ( objectNumber0 >= 0 ){
					}else{
						objectNumber0 = objectNumber;
					}
				}else{
					Chk.wrt("SHPListupFieldInfo2Action::process00 for type4 unknown");
				}

				//--------------------------
				// 各ファイル
				//--------------------------
				process01(objectNumber0, files0[i], csv, fileCount);

				// The counter advances for every file in both modes, so a fallback number still
				// matches the file's position in the list.
				objectNumber += 10;
				appMediator.showReportLastRow();
			}
			
			//----------------------------------------
			// CSVファイルを閉じる。
			//----------------------------------------
			csv.close();

			// The report and the directory update happen only after the stream is closed.
			landReport.report(Reportable.REPORT, saveCsv + "を保存しました");
			appMediator.setDirectory(new File(saveCsv), 289, "csv");
		}
		catch(FileNotFoundException e){
			// Any other exception, including one thrown while a file is being processed, skips the
			// remaining files and shows a generic warning.
			landReport.report(Reportable.WARNING, saveCsv + "の保存でFileNotFoundExceptionが発生しました");
			appMediator.showWarningDialog(saveCsv + "の保存でFileNotFoundExceptionが発生しました");
		}catch(Exception e){
			landReport.report(Reportable.WARNING, saveCsv + "の保存で何らかのエラーが発生しました");
			appMediator.showWarningDialog(saveCsv + "の保存で何らかのエラーが発生しました");
		}
	}
	
	/**
	 * １個のシェープファイルに対する処理を行う。
	 */
	private void process01(int objectNumber, File file, PrintStream csv, int[] fileCount){
		//***********************************************************************
		// dbfファイルを読み込む
		//***********************************************************************
		SHPData shpData = SHPReadAction.readShpFile(file, false, appMediator);
		// A file that cannot be read, or that has no live record array, adds no rows, although the
		// caller has already given it a number.
		if ( shpData == null ){
			return;
		}
		if ( shpData.getRecordArrayAlive() == null ){
			return;
		}
		
		DBFData dbf = shpData.getDbfData();
		// These are parallel arrays indexed by the field number j.
		String[] fieldName = dbf.getFieldNames();
		char[] fieldType = dbf.getFieldType();
		int[] fieldLength = dbf.getFieldLength();
		int[] fieldPrecision = dbf.getDecimalLength();
		if ( fieldName == null
				|| fieldName.length == 0 ){
			return;
		}

		boolean type00Default = shpListupFieldInfo2Dialog.isType00Default();
		boolean type01Mieken = shpListupFieldInfo2Dialog.isType01Mieken();

		//***********************************************************************
		// ファイル名先頭の番号ごとにファイル数を数える
		//***********************************************************************
		String name = file.getName();
		// Example: "0405_RoadArc.shp" has the prefix "0405", which parses to 405, so
		// fileCount[405] is incremented; names of four characters or fewer are skipped.
		if ( name.length() > 4 ){
			String number = name.substring(0, 4);
			if ( StringUtil.isIntegerNumber( number ) ){
				int n0 = StringUtil.parseInt( number );
				if ( n0 >= 0 && n0 < fileCount.length ){
					fileCount[n0]++;
				}
			}
		}
		
		//***********************************************************************
		// テーブル項目一覧
		//***********************************************************************
		csv.println();
		//-----------------------------------------------
		//　地物名 地物コード フィールド名 名称 型 長さ 以上 小数 以上 コード フィールドなし 値が空白
		//		int型=1
		//		float型=2
		//		文字型=3
		//		コード（コードが整数で定義されている）=4
		//------------------------------------------------
		for(int j=0; j<fieldName.length ; j++){
			if ( j==0 ){
				// Only the first row of each file carries the file's base name; later rows leave
				// the feature-name column empty.
				csv.print( StringUtil.getBodyName(name) );
			}
			csv.print("," + objectNumber);
			csv.print("," + fieldName[j]);
			csv.print("," + fieldName[j]);			// 名称
			
			// type stays 0 here, so the type column is taken from the DBF type letter.
			int type = 0;
			if ( !type00Default
					&& !type01Mieken ){
				Chk.wrt("SHPListupFieldInfo2Action::process01 for type4 unknown");
			}
			
			if ( type == 0 ){
				// N becomes 1 and F becomes 2; C and any other letter become 3, and any other
				// letter is also logged.
				if ( fieldType[j] == 'N' ){
					csv.print(",1");	// 【仕様】dbfファイルのとき。
				}else if ( fieldType[j] == 'F' ){
					csv.print(",2");	// 【仕様】dbfファイルのとき。
				}else if ( fieldType[j] == 'C' ){
					csv.print(",3");
				}else{
					Chk.wrt("SHPListupFieldInfo2Action::process01 fieldType["+j+"]=" + fieldType[j]);
					csv.print(",3");
				}
			}else{
				csv.print(",4");
			}
			csv.print("," + fieldLength[j]);
			csv.print(",");					// 以上
			// The decimal places are written only when they are greater than 0; otherwise the
			// column stays empty.
			if ( fieldPrecision[j] > 0 ){
				csv.print("," + fieldPrecision[j] );
			}else{
				csv.print(",");						// 小数
			}
			csv.print(",");

			if ( type00Default ){
				csv.print(",");						// コード
			}else if ( type01Mieken ){
				// In the Mieken mode only the VISB and KANRI fields get a code name; every other
				// field leaves the code column empty.
				if ( fieldName[j].compareTo("VISB")==0 ){
					csv.print(",Visibility");		// コード
				}else if ( fieldName[j].compareTo("KANRI")==0 ){
					csv.print(",ManageCode");		// コード
				}else{
					csv.print(",");						// コード
				}
			}else{
				Chk.wrt("SHPListupFieldInfo2Action::process01 for code unknown");
				csv.print(",");						// コード
			}

			// The last two columns are always empty, which gives the 12 columns named in the
			// header line.
			csv.print(",");							// フィールドなし
			csv.print(",");							// 値が空白
			csv.println();
		}
	}
	
	/**
	 * シェープファイル名に対応するレコード・タイプから、objectNumberを求める。
	 * Mieken用です。
	 * 既出のobjectNumberの場合は-1を返します。
	 * 例）0405_RoadArc.shp
	 * @param file
	 * @param objectNumberDef
	 * @return objectNumber（-1はエラー）
	 */
	private int getObjectNumberMie(File file, boolean[] objectNumberDef){
		String fileName0 = file.getName();
		int pos0 = fileName0.lastIndexOf("_");
		int pos1 = fileName0.lastIndexOf(".shp");
		// The name needs more than 7 characters, an underscore after position 0, and a
		// case-sensitive ".shp".
		if ( fileName0.length() > 7
				&& pos0 > 0
				&& pos1 > 0 ){
			//------------------------------
			// ファイル名の先頭の４桁が数値
			//------------------------------
			String number = fileName0.substring(0, 4);
			if ( StringUtil.isIntegerNumber( number ) ){
				int n0 = StringUtil.parseInt( number );
				
				//--------------------------------
				// レコード・タイプを取得する。
				// 0405_RoadArc.shp
				//--------------------------------
				String recordName = fileName0.substring( pos0 + 1, pos1 );
				int n1 = DMElem.getRecordTypeCode( recordName );
				// A code of 0 means the record name is unknown; this is logged and -1 is returned.
				if ( n1 == 0 ){
					ErrorLog.println("SHPListupFieldInfo2Action::getObjectNumberMie unknown recordType for recordName=[" + recordName + "]");
				}else{
					int objectNumber = n0 * 10 + n1;	// 0405_RoadArcなどを指す。
					// Only the first file to produce a given number gets it; a later file with the
					// same number is logged and gets -1.
					if ( !objectNumberDef[objectNumber] ){
						objectNumberDef[objectNumber] = true;
						
						Chk.wrt("SHPListupFieldInfo2Action::getObjectNumberMie return objectNumber=" + objectNumber + " fileName0=" + fileName0);
						return objectNumber;
					}else{
						ErrorLog.println("SHPListupFieldInfo2Action::getObjectNumberMie same objectNumber=" + objectNumber );
					}
				}
			}
		}
		
		// Every failing case ends here with -1, which the caller replaces with its running
		// counter.
		Chk.wrt("SHPListupFieldInfo2Action::getObjectNumberMie return -1 for fileName0=" + fileName0);
		return -1;
	}
	
}
