/*
 * Builds a ZIP of binary PNT point files from a folder of per-sheet point files in SIM, CSV or TXT
 * format, one PNT file for each grid tile of each sheet. processDialog or processDialogForBatch
 * sets up the settings dialog, then process00 runs process01 through process06 in turn: check the
 * folder, pick files by extension, split each sheet into tiles, read points and assign each to a
 * tile, then write the tiles. An optional DXF of closed polylines can drop points that lie outside
 * every polygon. Every PNT entry written adds one line to an index list, which is saved as
 * PNT/pnt.csv once all input files are done. The dialog and the shared hit list arrayListWork are
 * fields reused across calls.
 */
package ixdefen.main.lod;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.check.PolygonChecker;
import ixdefen.check.PolygonCheckerUtil;
import ixdefen.check.RectChecker;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.zip.ZIPMultiOutput;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3dStream;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.dxf.DXFReadAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
LODからGeoCoach点ファイル作成　メニュー
*/

public class LODConvertSheet2PntAction extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "図郭別ファイルからPNTファイル作成";

	/**
	 * Created on the first processDialog or processDialogForBatch call and reused after that.
	 * Every process step reads its settings from it, so one of those two methods must have run
	 * before process00.
	 */
	private LODConvertSheet2PntDialog lodConvertSheet2PntDialog;

	// 1区画あたりのグリッド数
	private static final int GRID_COUNT = 50;//50

	/**
	 * Points whose elevation is at or below this value are dropped and not counted.
	 */
	private static final double UNDEF_ELEVATION = -999.0;//-999.0

	// 矩形1区画あたりの区画数
	private static final int RECTANGLE_PER_TILE = 1;//1

	// ZIP内の出力フォルダ名
	private static final String ROOT_NAME = "PNT";

	// 点が含まれる区画の検索結果
	private ArrayList arrayListWork = new ArrayList( 10 );

	/**
	 * open and appMediator go unchanged to the superclass, with MENU_NAME as the menu label.
	 */
	public LODConvertSheet2PntAction( boolean open, AppMediator appMediator ){
		super( MENU_NAME, open, appMediator );
	}

	////////////////////////////////////////////////////////////////////////////////
	//		メニュー選択後の処理
	////////////////////////////////////////////////////////////////////////////////
	/**
	入力ファイルがあればtrueを返し、ダイアログで中止したときやエラーのときはfalseを返す
	*/
	@Override
	public boolean processDialog(){

		// Resets the superclass progress and cancel state before a new run.
		super.measureInitialize();

		this.processCheckLicense();

		// クラス名
		final String className = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();
		// ダイアログ表示
		if( lodConvertSheet2PntDialog == null ){
			lodConvertSheet2PntDialog = new LODConvertSheet2PntDialog( MENU_NAME, className, null, appMediator );
			lodConvertSheet2PntDialog.initialize();
			lodConvertSheet2PntDialog.pack();
			lodConvertSheet2PntDialog.setLocationToCenter( landFrame );
		}else{
			lodConvertSheet2PntDialog.initialize();
		}
		lodConvertSheet2PntDialog.setVisible( true );

		// When the dialog is not confirmed, processing stops here without any warning.
		if( !lodConvertSheet2PntDialog.isOK() ){
			return false;
		}

		String folderString;

		appMediator.popReportPanel();

		appMediator.messageToStatusbar( null );

		// 入力フォルダ
		folderString = lodConvertSheet2PntDialog.getFolderOpenSheet();
		// Each failed check (empty path, missing path, not a directory, empty folder, no matching
		// extension) shows its own warning and falls through to return false.
		if( folderString != null && folderString.length() != 0 ){
			File folder = new File( folderString );
			if( folder.exists() ){
				if( folder.isDirectory() ){
					// このフォルダの中のファイル一覧
					File [] files = folder.listFiles();
					if( files != null && files.length != 0 ){
						// 指定された拡張子のファイルを選択する（デフォルトはSIMファイル）
						String extDelimited = "sim";
						{
							// The checks run in order, so when several formats are set the later
							// one wins (txt over csv over sim). If none is set, "sim" is used.
							if( lodConvertSheet2PntDialog.isFormatSim() ){ extDelimited = "sim"; }
							if( lodConvertSheet2PntDialog.isFormatCsv() ){ extDelimited = "csv"; }
							if( lodConvertSheet2PntDialog.isFormatTxt() ){ extDelimited = "txt"; }
						}
						ArrayList<File> arrayList0 = new ArrayList<File>( files.length );
						for( int i = 0; i < files.length; i ++ ){
							// 指定された拡張子のファイルを選択する
							if( StringUtil.isSameExtension( files[ i ].getName(), extDelimited ) ){
								arrayList0.add( files[ i ] );
							}// if extension
						}// for
						if( !arrayList0.isEmpty() ){
							Object [] objectArray = arrayList0.toArray();

							File [] filesRec = new File[ objectArray.length ];
							System.arraycopy( objectArray, 0, filesRec, 0, objectArray.length );
							// Returns true as soon as at least one file matches. The file list is
							// not kept; process02 builds it again.
							return true;
						}else{
							appMediator.showWarningDialog( "フォルダ[" + folderString + "]には拡張子" + extDelimited + "のファイルがありません" );
						}
					}else{
						appMediator.showWarningDialog( "フォルダ[" + folderString + "]にファイルがありません" );
					}
				}else{
					appMediator.showWarningDialog( "フォルダ[" + folderString + "]はフォルダではありません" );
				}
			}else{
				appMediator.showWarningDialog( "フォルダ[" + folderString + "]がありません" );
			}
		}else{
			appMediator.showWarningDialog( "入力フォルダが指定されていません" );
		}// if folderString

		return false;
	}// processDialog()

	////////////////////////////////////////////////////////////////////////////////////////////////////
	//		バッチ処理用にダイアログを準備する。ライセンスをチェックする。
	////////////////////////////////////////////////////////////////////////////////////////////////////
	public void processDialogForBatch( File file, Reportable mediator ){

		// Same setup as processDialog but the dialog is never shown, so the run uses whatever
		// settings it holds.
		this.processCheckLicense();

		// クラス名
		final String className = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();
		if( lodConvertSheet2PntDialog == null ){
			lodConvertSheet2PntDialog = new LODConvertSheet2PntDialog( menuName, className, file, appMediator );
			lodConvertSheet2PntDialog.initialize();
			lodConvertSheet2PntDialog.pack();
			lodConvertSheet2PntDialog.setLocationToCenter( landFrame );
		}else{
			// 引数のファイルで設定を更新する
			lodConvertSheet2PntDialog.updateIni( true, file );
			// On reuse, the settings were first reloaded from the given file by updateIni, and
			// initialize then applies them.
			lodConvertSheet2PntDialog.initialize();
		}
	}// processDialogForBatch

	////////////////////////////////////////////////////////////////////////////////
	//
	//		ライセンスのチェック
	//
	////////////////////////////////////////////////////////////////////////////////
	private void processCheckLicense(){

		// ライセンス設定済みならhasLicenseをtrueにする
		if( AppOpt.isLicenseOK() ){ hasLicense = true; }//if

	}// processCheckLicense()

	////////////////////////////////////////////////////////////////////////////////
	//		実行
	////////////////////////////////////////////////////////////////////////////////
	/**
	図郭別ファイルからPNTファイルを作成する
	*/
	@Override
	public boolean process00( CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d boundingBox ){

		// Always returns true, even when a check inside fails or the run is cancelled.
		process01( checkInfo, checkInfo2, boundingBox );

		return true;

	}// process00()

	private void process01( CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d boundingBox ){
	
		Chk.wrt( "LODConvertSheet2PntAction::process01 hasLicense = " + hasLicense );

		// ライセンスがない場合
		if( !hasLicense ){
			// Only a warning is reported. The conversion still goes on to process02.
			landReport.report( Reportable.WARNING, menuName + " - ライセンスが設定されていません" );
		}// if

		// Only checkInfo is used beyond this point; checkInfo2 and boundingBox are ignored.
		process02( checkInfo );

	}// process01()

	private void process02( CheckInfo checkInfo ){

		// 入力フォルダ指定チェック
		String folderOpenSheet = lodConvertSheet2PntDialog.getFolderOpenSheet();
		// Repeats processDialog's folder checks because this method needs the file list itself.
		if( folderOpenSheet == null || folderOpenSheet.length() == 0 ){
			appMediator.showWarningDialog( "入力フォルダが指定されていません" );
			return;
		}

		// 入力フォルダ存在チェック
		File folder = new File( folderOpenSheet );
		if( !folder.exists() ){
			appMediator.showWarningDialog( "フォルダ[" + folderOpenSheet + "]がありません" );
			return;
		}

		// 入力フォルダである事チェック
		if( !folder.isDirectory() ){
			appMediator.showWarningDialog( "フォルダ[" + folderOpenSheet + "]はフォルダではありません" );
			return;
		}

		// 入力フォルダのファイルリストアップチェック
		File [] files = folder.listFiles();
		if( files == null || files.length == 0 ){
			appMediator.showWarningDialog( "フォルダ[" + folderOpenSheet + "]にファイルがありません" );
			return;
		}

		// 指定された拡張子のファイルを選択する（デフォルトはSIMファイル）
		String extDelimited = "sim";
		{
			// Later checks override earlier ones, as in processDialog.
			if( lodConvertSheet2PntDialog.isFormatSim() ){ extDelimited = "sim"; }
			if( lodConvertSheet2PntDialog.isFormatCsv() ){ extDelimited = "csv"; }
			if( lodConvertSheet2PntDialog.isFormatTxt() ){ extDelimited = "txt"; }
		}

		ArrayList<File> arrayList0 = new ArrayList<File>( files.length );
		for( int i = 0; i < files.length; i ++ ){
			// 指定された拡張子のファイルを選択する
			if( StringUtil.isSameExtension( files[ i ].getName(), extDelimited ) ){
				arrayList0.add( files[ i ] );
			}// if extension
		}
		if( arrayList0.isEmpty() ){
			appMediator.showWarningDialog( "フォルダ[" + folderOpenSheet + "]には拡張子" + extDelimited + "のファイルがありません" );
			return;
		}

		Object [] objectArray = arrayList0.toArray();
		File [] filesRec = new File[ objectArray.length ];
		System.arraycopy( objectArray, 0, filesRec, 0, objectArray.length );

		// filesRec keeps the folder listing order, which sets the processing order and the order
		// of lines in pnt.csv.
		process03( filesRec, checkInfo );

	}// process02()

	/**
	変換を実行し、中断されたときは警告する
	*/
	private void process03( File [] files, CheckInfo checkInfo ){

		LandReport landReport = appMediator.getLandReport();

		// The cancel flag is read after process04 returns, so the warning covers a cancel inside
		// any input file.
		process04( files, checkInfo );

		if( measureCanceled ){
			landReport.report( Reportable.WARNING, "処理を中断したので、全てのデータがファイルに保存されていません" );
		}

	}// process03()

	private void process04( File [] files, CheckInfo checkInfo ){
	
		final LandReport landReport = appMediator.getLandReport();

		// A null checker means no polygon filter. Besides an empty DXF path, this also happens
		// when the DXF is missing or has no usable closed polylines, and the run then keeps every
		// point.
		PolygonChecker polygonChecker = createPolygonChecker( lodConvertSheet2PntDialog.getOpenDxf() );

		String folderSavePnt = lodConvertSheet2PntDialog.getFolderSavePnt();

		// 拡張子を補う
		folderSavePnt = StringUtil.appendExtension( folderSavePnt, "pnt", true );

		// A single ZIP receives the entries from every input file and the closing index entry.
		ZIPMultiOutput outputSave = new ZIPMultiOutput( folderSavePnt );

		// Gathers index lines across all input files; each line stands for one PNT entry actually
		// written.
		ArrayList<String> arrayListIni = new ArrayList<String>( 10000 );

		// measureString0 shows progress as, for example, "3/10 name.sim" for the third of ten
		// files.
		for( int i = 0; i < files.length; i ++ ){
			measureString0 = ( i + 1 ) + "/" + files.length + " " + files[ i ].getName();

			process05( files[ i ], polygonChecker, outputSave, arrayListIni, checkInfo );

			appMediator.updateMemoryStatus();

			// The current file is finished before the flag is checked here, so a cancel stops at a
			// file boundary at this level.
			if( measureCanceled ){ break; }//if

		}// for

		// When no tile produced output, the index entry is not written.
		if( arrayListIni.isEmpty() ){
			landReport.report( Reportable.WARNING, folderSavePnt + "に出力したデータがありません" );
			return;
		}

		PrintStream ps;

		Object [] iniInfoArray = arrayListIni.toArray();
		ByteArrayOutputStream bosIni = new ByteArrayOutputStream();
		BufferedOutputStream bosIniB = new BufferedOutputStream( bosIni );
		// One line of arrayListIni per line of pnt.csv, in the order they were added.
		ps = new PrintStream( bosIniB );

		for( int i = 0; i < iniInfoArray.length; i ++ ){
			// iniに出力する
			ps.println( (String)iniInfoArray[ i ] );
		}// for

		// Closing flushes the BufferedOutputStream into bosIni; without this the bytes handed to
		// writeEntry could be incomplete.
		ps.close();

		// 点ファイルの一覧を出力する
		boolean boolean0 = outputSave.writeEntry( ROOT_NAME + "/" + "pnt.csv", bosIni, landReport );
		// The reported count is the number of index lines, which equals the number of PNT entries
		// stored.
		if( boolean0 ){
			landReport.report( Reportable.REPORT, "pnt.csv 点ファイル数=" + (iniInfoArray.length) );
		}

		// Closing here ends the ZIP; nothing can be added to outputSave after this.
		outputSave.close( landReport );
		
	}// process04()

	/**
	1つの図郭ファイルを読み、区画ごとのPNTファイルをZIPに出力し、一覧の行を追加する
	*/
	private void process05(
		File theInputFile,
		PolygonChecker polygonChecker,
		ZIPMultiOutput toLocalZipFile,
		ArrayList<String> arrayListIni,
		CheckInfo checkInfo ){

		final LandFrame landFrame = appMediator.getLandFrame();
		final LandReport landReport = appMediator.getLandReport();

		// The sheet level decides both how the file name maps to a sheet rectangle and the nominal
		// sheet width and height.
		final int mapLevel = lodConvertSheet2PntDialog.getMapLevel();

		// 図郭LOD1ファイルなどから
		String body = StringUtil.getBodyName( theInputFile.getName() );

		// 図郭の範囲
		Rect2d rect2d = SheetUtil.getSheetRect( body, mapLevel );
		// A file whose base name SheetUtil cannot place is reported and skipped, with no output
		// for it.
		if( rect2d == null ){
			landReport.report( Reportable.WARNING,
				theInputFile.getAbsolutePath() + "から図郭の範囲が特定できません" );
		
			return;
		}// if ファイル名

		// The tile count comes from this nominal width, but the tile size below comes from the
		// actual rectangle.
		double totalWidth = SheetUtil.getWidth( mapLevel );

		double totalHeight = SheetUtil.getHeight( mapLevel );

		// A tile spans GRID_COUNT grid cells. For example, a grid size of 1.0 gives a block size
		// of 50.0, and a width of 2000 gives 2000/50 = 40 tiles. The 1.e-5 keeps a quotient such
		// as 39.9999999 from truncating to 39.
		double blockSize = lodConvertSheet2PntDialog.getGridSize() * (double)GRID_COUNT;

		// 1シート分の小区画
		// 切り捨てにする
		int countX = (int)( ( totalWidth / blockSize ) + 1.e-5 );
		int countY = (int)( ( totalHeight / blockSize ) + 1.e-5 );

		// 最低1区画
		if( countX <= 0 ){ countX = 1; }
		// A block size larger than the sheet gives a count of 0, which is raised to 1 so the whole
		// sheet is one tile.
		if( countY <= 0 ){ countY = 1; }

		// The step spreads the sheet evenly over the count. A width of 2000 and a block size of
		// 150 give 13 tiles of about 153.85, so tiles stretch to cover the sheet with no
		// remainder.
		double stepX = ( rect2d.maxX - rect2d.minX ) / countX;
		double stepY = ( rect2d.maxY - rect2d.minY ) / countY;

		// Filled ix-major, so the tile (ix, iy) sits at index ix * countY + iy.
		DataSet [] dataSets = new DataSet[ countX * countY ];

		RectChecker rectChecker = new RectChecker( rect2d, countX * countY, RECTANGLE_PER_TILE );

		int countData = 0;

		double startX, endX, startY, endY;

		for( int ix = 0; ix < countX; ix ++ ){

			startX = rect2d.minX + stepX * ix;
			endX   = startX + stepX;

			for( int iy = 0; iy < countY; iy ++ ){

				startY = rect2d.minY + stepY * iy;
				endY   = startY + stepY;

				dataSets[ countData ] = new DataSet( ix, iy, new Rect2d( startX, startY, endX, endY ) );

				// Each tile is registered with its DataSet as the source; process06 gets the
				// DataSet back through Rect2s.getSource().
				rectChecker.addRect( startX, startY, endX, endY, dataSets[ countData ] );

				countData ++;

			}// for iy

		}// for ix

		// 入力ファイルの形式

		// SIM形式
		boolean isFormatSim = lodConvertSheet2PntDialog.isFormatSim();
		// CSV形式
		boolean isFormatCsv = lodConvertSheet2PntDialog.isFormatCsv();
		// TXT形式
		boolean isFormatTxt = lodConvertSheet2PntDialog.isFormatTxt();

		// 項目番号を取得する
		int columnX = lodConvertSheet2PntDialog.getColumnIndexXYX();
		int columnY = lodConvertSheet2PntDialog.getColumnIndexXYY();
		int columnZ = lodConvertSheet2PntDialog.getColumnIndexXYZ();
		// The row check below needs more fields than the highest index. With columns 0, 1 and 2, a
		// row needs at least 3 fields.
		int maxColumn = Math.max( Math.max( columnX, columnY ), Math.max( columnY, columnZ ) );

		// Reused by every polygon lookup for this file.
		ArrayList limitedArea = new ArrayList( 100 );

		// Progress is measured in characters against the file length in bytes. The +2 per line
		// assumes a CR LF line end, so this is only an estimate.
		this.measureCountAll = theInputFile.length();
		this.measureCountCurrent = 0;

		// 点数を数える
		int countPoint = 0;

		try{
			FileReader fileReader = null;
			BufferedReader bufferedReader = null;
			fileReader = new FileReader( theInputFile );
			bufferedReader = new BufferedReader( fileReader );

			String inLine = null;

			if( isFormatSim ){
				while( ( inLine = bufferedReader.readLine() ) != null ){
					measureCountCurrent += inLine.length() + 2;//\r,\n

					// A01レコードのみ処理する
					if(    inLine.regionMatches( 0, "A01", 0, 3 ) ){

						// In an A01 record, fields 3, 4 and 5 are read as x, y and z, so at least
						// 6 fields are needed.
						ArrayList arrayList = StringUtil.parseComma( inLine );
						if( arrayList.size() > 5 ){
							String y = (String) arrayList.get( 4 );
							String x = (String) arrayList.get( 3 );
							String z = (String) arrayList.get( 5 );

							double dY = StringUtil.parseDouble( y );
							double dX = StringUtil.parseDouble( x );
							double dZ = StringUtil.parseDouble( z );

							// ポリゴン外の点は除く
							if( polygonChecker != null ){
								int countInner = 0;
								boolean every = true;
								// The value read as y is passed in the first position both here
								// and to process06, so the stored point's x holds this file's y
								// field.
								countInner = polygonChecker.getPolygonByPoint( dY, dX, every, limitedArea );

								// A count of zero means the point lies in no polygon, so it is
								// skipped and not counted.
								if( countInner == 0 ){
									continue;
								}
							}

							// Points that reach here are counted even when process06 then reports
							// them outside the sheet.
							if( dZ > UNDEF_ELEVATION ){
								process06( dY, dX, dZ, rectChecker, theInputFile, checkInfo );
								countPoint ++;
							}

						}// if

					}// if

					// Cancelling ends the read but keeps the points gathered so far; they are
					// still written below.
					if( measureCanceled ){ break; }

				}// while

			}else{
				// The header flag skips exactly one line before data starts.
				if( lodConvertSheet2PntDialog.hasHeader() ){
					// ヘッダを読み飛ばす
					bufferedReader.readLine();
				}

				while( ( inLine = bufferedReader.readLine() ) != null ){
					measureCountCurrent += inLine.length() + 2;//\r,\n

					// Each row is split on the characters of ", ", and the columns come from the
					// dialog instead of fixed SIM positions.
					ArrayList arrayList = StringUtil.parseAny( inLine, ", " );
					if( arrayList.size() > maxColumn ){
						String y = (String) arrayList.get( columnY );
						String x = (String) arrayList.get( columnX );
						String z = (String) arrayList.get( columnZ );

						double dY = StringUtil.parseDouble( y );
						double dX = StringUtil.parseDouble( x );
						double dZ = StringUtil.parseDouble( z );

						// ポリゴン外の点は除く
						if( polygonChecker != null ){
							int countInner = 0;
							boolean every = true;
							// Same filtering and the same y-first argument order as the SIM
							// branch.
							countInner = polygonChecker.getPolygonByPoint( dY, dX, every, limitedArea );

							if( countInner == 0 ){
								continue;
							}
						}

						if( dZ > UNDEF_ELEVATION ){
							process06( dY, dX, dZ, rectChecker, theInputFile, checkInfo );
							countPoint ++;
						}

					}// if

					if( measureCanceled ){ break; }

				}// while

			}// if

			// An IOException lands in the empty catch below, so points read before it are still
			// written and the reader is not closed on that path.
			bufferedReader.close();

		}catch( IOException ex ){
		}
		
		// Matches ROOT_NAME, so the tile entries and pnt.csv share one folder in the ZIP.
		final String prefixPNT = "PNT/";

		for( int i = 0; i < dataSets.length; i ++ ){
			// Tiles with no points produce no file and no index line.
			if( dataSets[ i ].arrayList.isEmpty() ){
				continue;
			}
			
			Object [] objectArray = dataSets[ i ].arrayList.toArray();
			Point3d [] point3dArray = new Point3d[ objectArray.length ];
			System.arraycopy( objectArray, 0, point3dArray, 0, objectArray.length );

			// The name joins the sheet base name with both tile indices formatted by Fmt.fmtZero.
			String PNTFile = body + "_" + Fmt.fmtZero( dataSets[ i ].indexX, 3 ) + "_" + Fmt.fmtZero( dataSets[ i ].indexY, 3 ) + ".pnt";

			String PNTFilePath = prefixPNT + PNTFile;

			ByteArrayOutputStream bosPNT = new ByteArrayOutputStream();

			// 点ファイルをバイナリ形式で書く
			boolean ok = Point3dStream.writeBinaryFile( point3dArray, dataSets[ i ].rect2d, bosPNT, PNTFile, landReport );

			// A PNT file that fails to encode is skipped, so it gets no ZIP entry and no index
			// line.
			if( ok ){

				boolean success = toLocalZipFile.writeEntry( PNTFilePath, bosPNT, landReport );
				
				if( success ){
					
					// 同じ形式で整形する
					Rect2d shapeRect = dataSets[ i ].rect2d;
					Rect3d shapeRect3d = new Rect3d();
					// The second rectangle is the bounding box of the points actually kept, which
					// can be smaller than the tile rectangle.
					shapeRect3d.expand( point3dArray );

					// Index line layout: the tile's min x, min y, max x and max y; the file name;
					// then the point box's min x, y, z and max x, y, z. That makes 11
					// comma-separated fields.
					String line =
						shapeRect.minX + "," + shapeRect.minY + ","// 図郭区画矩形(左下、右上)
						+ shapeRect.maxX + "," + shapeRect.maxY
						+ "," + PNTFile
						+ "," + shapeRect3d.minX + "," + shapeRect3d.minY + "," + shapeRect3d.minZ
						+ "," + shapeRect3d.maxX + "," + shapeRect3d.maxY + "," + shapeRect3d.maxZ;

					arrayListIni.add( line );

					landReport.report( Reportable.REPORT, PNTFile + " 点数 = " + Fmt.insertComma( point3dArray.length ) );

					landReport.report( Reportable.REPORT, PNTFile + " 東西 = " + shapeRect3d.minX + " , " + shapeRect3d.maxX );
					landReport.report( Reportable.REPORT, PNTFile + " 南北 = " + shapeRect3d.minY + " , " + shapeRect3d.maxY );
					landReport.report( Reportable.REPORT, PNTFile + " 標高 = " + shapeRect3d.minZ + " , " + shapeRect3d.maxZ );

				}// if 出力できたら
				
			}// if 点ファイル出力ができたら
			
		}// for PNTFiles

		// countPoint counts points that passed the polygon and elevation tests, not the points
		// written to files.
		landReport.report( Reportable.REPORT, "入力 " + theInputFile.getAbsolutePath() + " 点数=" + countPoint );

		appMediator.showReportLastRow();

	}// process05()

	/**
	点を該当する区画に追加する
	*/
	private void process06(
		double dX,
		double dY,
		double dZ,
		RectChecker rectChecker,
		File inputFile,
		CheckInfo checkInfo
	){

		final LandReport landReport = appMediator.getLandReport();

		// Fills the shared arrayListWork with the tiles that contain the point, so this method is
		// not reentrant.
		int matchCount = rectChecker.getRectByPoint( dX, dY, arrayListWork );
		// A point outside every tile is reported and dropped, but process05 has already counted
		// it.
		if( matchCount == 0 ){
			landReport.report( Reportable.WARNING,
				inputFile.getAbsolutePath() + "の座標(" + dY + "," + dX + ")は図郭の外側です" );

			return;
		}// if 範囲外の場合

		// Only the first match is used, so a point on an edge shared by two tiles goes to
		// whichever one is listed first.
		Rect2s rect2s = (Rect2s)arrayListWork.get( 0 );

		DataSet dataSet = (DataSet)rect2s.getSource();

		dataSet.addPoint( dX, dY, dZ );

	}// process06()

	////////////////////////////////////////////////////////////////////////////////
	//		ポリゴン作成
	////////////////////////////////////////////////////////////////////////////////
	/**
	DXFの閉じたポリラインからポリゴンチェッカーを作成する
	*/
	private PolygonChecker createPolygonChecker( String filename ){
	
		LandReport landReport = appMediator.getLandReport();

		// An empty or missing DXF path means no filtering and shows no warning.
		if( filename == null || filename.length() == 0 ){
			return null;
		}

		File file = new File( filename );
		if( !file.exists() ){
			appMediator.showWarningDialog( file.getAbsolutePath() + "がありません" );
			return null;
		}

		// DXFを読み込む
		DXFData dxfData = DXFReadAction.process4( file,
			true, 5.0, false, false, false, null, -9,
			true, true, 0.0, true, false, true, true,
			MENU_NAME, appMediator );

		// Each early return below shows a warning and yields null, after which the caller carries
		// on without a polygon filter.
		if( dxfData == null ){
			appMediator.showWarningDialog( file.getAbsolutePath() + "のリードに失敗しました" );
			return null;
		}
	
		DXFPolyline [] polylines = dxfData.getPolylineArray();
		if( polylines == null ){
			appMediator.showWarningDialog( file.getAbsolutePath() + "にはポリラインがありません" );
			return null;
		}

		ArrayList<Polyline3d> arrayList = new ArrayList<Polyline3d>( polylines.length );

		int countPolyline = 0;
		
		// 開いた線分
		int countOpen = 0;
		int countPoint = 0;
		double [] coordinateX, coordinateY;

		// Only polylines with 4 or more vertices are considered; shorter ones count as neither
		// closed nor open.
		for( int i = 0; i < polylines.length ; i ++ ){
			countPoint = polylines[ i ].getCount();

			coordinateX = polylines[ i ].getX();
			coordinateY = polylines[ i ].getY();

			// 3角形以上
			// 閉じたポリゴン
			if( countPoint >= 4 ){
				// Closed means the last vertex exactly equals the first, so a triangle needs 4
				// vertices. The doubles are compared with ==, with no tolerance.
				if(
					coordinateX[ countPoint - 1 ] == coordinateX[ 0 ]
					&& coordinateY[ countPoint - 1 ] == coordinateY[ 0 ]
				){
					// 面積がゼロにならないか
					double area = Geom2d.getArea( countPoint, coordinateX, coordinateY );
					// Closed polylines with zero area, such as a point repeated 4 times, are
					// dropped and are not counted as closed.
					if( area != 0.0 ){
						countPolyline ++;
						arrayList.add( new Polyline3d( countPoint, coordinateX, coordinateY ) );
					}

				}else{
					Chk.wrt( "LODConvertSheet2PntAction::createPolygonChecker polyline not closed" );
					countOpen ++;

				}// if

			}// if

		}// for
	
		landReport.report( Reportable.REPORT, file.getAbsolutePath() + " 閉じたポリライン数=" + countPolyline + " 開いたポリライン数=" + countOpen );

		int size = arrayList.size();
		Chk.wrt( "LODConvertSheet2PntAction::createPolygonChecker size=" + size );

		// Polylines were found but none is closed with a non-zero area.
		if( size == 0 ){
			appMediator.showWarningDialog( file.getAbsolutePath() + "には閉じたポリラインがありません" );
			return null;
		}
		
		// 同じ形のポリラインを除く
		for( int i = arrayList.size() - 1; i > 0; i -- ){
			// Walks from the end and removes the later of two polylines with the same shape,
			// keeping the earliest copy. Removing at i only shifts entries already visited, so the
			// inner scan of indices below i stays valid.
			Polyline3d poly3 = arrayList.get( i );
			for( int k = i - 1; k >= 0; k -- ){
				Polyline3d poly2 = arrayList.get( k );

				boolean same = Geom2d.isSameFull(
					poly3.size(), poly3.getX(), poly3.getY(),
					poly2.size(), poly2.getX(), poly2.getY(),
					true );
				if( same ){
					arrayList.remove( i );
					break;
				}
			}
		}

		Chk.wrt( "LODConvertSheet2PntAction::createPolygonChecker size=" + arrayList.size() );

		// A null result here also leads to no filtering in process04.
		PolygonChecker polygonChecker = PolygonCheckerUtil.createPolygonChecker( arrayList, false, true, null );

		if( polygonChecker == null ){
			return null;
		}

		Chk.wrt( "LODConvertSheet2PntAction::createPolygonChecker polygonChecker size=" + polygonChecker.size() );

		return polygonChecker;

	}// createPolygonChecker

	/**
	 * One tile of a sheet: its grid indices, its rectangle, and the points that process06 assigned
	 * to it.
	 */
	private class DataSet {
		int indexX;
		int indexY;
		Rect2d rect2d;
		ArrayList arrayList = new ArrayList( 2500 );

		DataSet( int indexX, int indexY, Rect2d rect2d ){
			this.indexX = indexX;
			this.indexY = indexY;
			this.rect2d = rect2d;
		}

		/**
		 * Stores x, y and z in the order given; process06 passes the file's y value first.
		 */
		void addPoint( double x, double y, double z ){
			arrayList.add( new Point3d( x, y, z ) );
		}// addPoint()

	}// inner class

}// class LODConvertSheet2PntAction
