/*
 * Converts kilometre-post CSV or TXT files into point and polyline shapefiles, in plane
 * rectangular or latitude/longitude coordinates, and into a KML/KMZ file. processDialog handles
 * the license prompt and the settings dialog, and must run first because every later step reads
 * its settings from that dialog. process02 then checks the input and output paths, for one file or
 * for every matching file in a folder. process03 reads the posts, and process20 sends them to each
 * writer whose output file is non-null. hasLicense decides whether the shapefile and KML writers
 * run in their limited mode.
 */
package ixdefen.main.csv;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point2d;

/**
 * キロポストのＣＳＶからＳＨＰへ変換を行うアクション．<br>
 */
public class CSVKirometerPostToShp0Action extends WelraTroAction {
	
	static final private long serialVersionUID = 1L;
	
	/** メニュー文字列 */
	static final private String MENU_NAME = "キロポストのCSVから変換";
	
	/** フィールド名：地点標名称 */
	static final private String FIELD_NAME_KIROMETER_POST = "地点標名称";
	
	/** フィールド名：路線 */
	static final private String FIELD_NAME_ROUTE = "路線";
	
	/** ダイアログ */
	private CSVKirometerPostToShp0Dialog csvKirometerPostToShp0Dialog = null;
	
	/**
	 * コンストラクタ．<br>
	 * 
	 * @param toolBar
	 * @param appMediator 調整役ＡＰ
	 */
	public CSVKirometerPostToShp0Action(boolean toolBar,
			AppMediator appMediator) {
		super(MENU_NAME, toolBar, appMediator);
	}
	
	@Override
	public boolean processDialog() {
		
		// When this option check returns true the inherited license flag is set here; nothing in
		// this class clears it again.
		if(OptOpt.option_tgt_co_jp_20170501()) {
			hasLicense = true;
		}
		
		if( !hasLicense ) {
			// Without a license the user may still go on, but the writers later get the
			// free-version flag; cancelling the prompt aborts before the dialog opens.
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません"))
				return false;
		}
		
		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centres the dialog; later calls only re-initialize it,
		// so its size and position are kept.
		if( csvKirometerPostToShp0Dialog == null ) {
			csvKirometerPostToShp0Dialog = new CSVKirometerPostToShp0Dialog(MENU_NAME, appMediator);
			
			csvKirometerPostToShp0Dialog.initialize();
			csvKirometerPostToShp0Dialog.pack();
			csvKirometerPostToShp0Dialog.setLocationToCenter(landFrame);
		} else {
			csvKirometerPostToShp0Dialog.initialize();
		}
		
		// setVisible is expected to block until the user closes the dialog, since isOK is read
		// straight after it.
		csvKirometerPostToShp0Dialog.setVisible(true);
		
		if( !csvKirometerPostToShp0Dialog.isOK() )
			return false;
		
		return true;
	}
	
	@Override
	public boolean process00(
			CheckInfo checkInfo,
			CheckInfo secondCheckInfo,
			Rect3d processTopologyChangeRect) {
		
		// Returns true even when process02 stopped early with a warning, so the caller cannot tell
		// from this value whether any output was written.
		process01(checkInfo, secondCheckInfo, processTopologyChangeRect);
		
		return( true );
	}
	
	/**
	 * 処理用ルーチン．<br>
	 * 
	 * @param checkInfo 地図調整情報
	 * @param secondCheckInfo ２つ目のデータ属性の地図調整情報
	 * @param processTopologyChangeRect
	 */
	private void process01(CheckInfo checkInfo, CheckInfo secondCheckInfo, Rect3d processTopologyChangeRect) {
		// Runs the whole conversion, then forces a collection so the memory display reflects the
		// released post arrays and shapefile data.
		process02(checkInfo, secondCheckInfo, processTopologyChangeRect);
		
		// 最後にgcを実行し、メモリ表示を更新する．
		System.gc();
		appMediator.updateMemoryStatus();
	}
	
	/**
	 * 処理用ルーチン．<br>
	 * 
	 * @param checkInfo 地図調整情報
	 * @param secondCheckInfo ２つ目のデータ属性の地図調整情報
	 * @param processTopologyChangeRect
	 */
	public void process02(CheckInfo checkInfo, CheckInfo secondCheckInfo, Rect3d processTopologyChangeRect) {
		// 入力ファイルが単一ファイルの場合
		if( csvKirometerPostToShp0Dialog.isFileOrFolderFile() ) {
			// 入力ファイルを取得する．
			String inputFile = csvKirometerPostToShp0Dialog.getOpenCsv();
			// A null or empty path ends the run with a warning dialog before any output name is
			// built.
			if( inputFile == null || inputFile.length() == 0 ) {
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}
			
			File inputFileFile = new File(inputFile);
			if( !inputFileFile.exists() ) {
				appMediator.showWarningDialog("ファイル["+inputFile + "]がありません");
				return;				
			}
			if( !inputFileFile.isFile() ) {
				appMediator.showWarningDialog("ファイル["+inputFile + "]はファイルではありません");
				return;				
			}
			
			landReport.report(Reportable.REPORT, "入力ファイル " + inputFileFile.getAbsolutePath() );
			
			// 出力ファイルを確認する．
			String saveShpXyPointFile = csvKirometerPostToShp0Dialog.getSaveShpXyPoint();
			String saveShpXyPolylineFile = csvKirometerPostToShp0Dialog.getSaveShpXyPolyline();
			String saveShpBlPointFile = csvKirometerPostToShp0Dialog.getSaveShpBlPoint();
			String saveShpBlPolylineFile = csvKirometerPostToShp0Dialog.getSaveShpBlPolyline();
			
			File fileSaveShpXyPoint = null;
			File fileSaveShpXyPolyline = null;
			File fileSaveShpBlPoint = null;
			File fileSaveShpBlPolyline = null;
			
			// In single-file mode each output is an explicit file name; an empty entry means that
			// output is skipped, because its File stays null and process20 ignores null outputs.
			if( saveShpXyPointFile != null && saveShpXyPointFile.length() > 0  ) {
				// Appends the extension only when it is missing, so "route" becomes "route.shp"
				// while "route.shp" is left unchanged.
				if( !StringUtil.isSameExtension(saveShpXyPointFile, "shp") ) {
					saveShpXyPointFile += ".shp";
				}
				
				fileSaveShpXyPoint = new File( saveShpXyPointFile );
				landReport.report(Reportable.REPORT, "出力ファイル " + fileSaveShpXyPoint.getAbsolutePath() );
			}

			if( saveShpXyPolylineFile != null && saveShpXyPolylineFile.length() > 0  ) {
				if( !StringUtil.isSameExtension(saveShpXyPolylineFile, "shp") ) {
					saveShpXyPolylineFile += ".shp";
				}
				
				fileSaveShpXyPolyline = new File( saveShpXyPolylineFile );
				landReport.report(Reportable.REPORT, "出力ファイル " + fileSaveShpXyPolyline.getAbsolutePath() );
			}

			if( saveShpBlPointFile != null && saveShpBlPointFile.length() > 0  ) {
				if( !StringUtil.isSameExtension(saveShpBlPointFile, "shp") ) {
					saveShpBlPointFile += ".shp";
				}
				fileSaveShpBlPoint = new File( saveShpBlPointFile );
				landReport.report(Reportable.REPORT, "出力ファイル " + fileSaveShpBlPoint.getAbsolutePath() );
			}

			if( saveShpBlPolylineFile != null && saveShpBlPolylineFile.length() > 0  ) {
				if( !StringUtil.isSameExtension(saveShpBlPolylineFile, "shp") ) {
					saveShpBlPolylineFile += ".shp";
				}
				
				fileSaveShpBlPolyline = new File( saveShpBlPolylineFile );
				landReport.report(Reportable.REPORT, "出力ファイル " + fileSaveShpBlPolyline.getAbsolutePath() );
			}
			
			// KML・KMZファイル
			File saveKmlKmzFile = null;
			{
				String saveKml = csvKirometerPostToShp0Dialog.getSaveKml();
				if( saveKml != null && saveKml.length() > 0  ) {
					// Either kml or kmz is accepted as given; any other name gets ".kml" appended,
					// so "out" becomes "out.kml" and "out.kmz" stays as typed.
					if( !StringUtil.isSameExtension(saveKml, "kml") && !StringUtil.isSameExtension(saveKml, "kmz") ) {
						saveKml += ".kml";
					}
					saveKmlKmzFile = new File( saveKml );
					landReport.report(Reportable.REPORT, "出力ファイル " + saveKmlKmzFile.getAbsolutePath() );
				}				
			}
			
			// 処理を行う
			process03(inputFileFile,
					fileSaveShpXyPoint,fileSaveShpXyPolyline,
					fileSaveShpBlPoint,fileSaveShpBlPolyline, saveKmlKmzFile,
					secondCheckInfo,
					processTopologyChangeRect);			
		}
		// フォルダモードの場合
		else {
			// 入力フォルダを取得する．
			String inputFolder = csvKirometerPostToShp0Dialog.getOpenCsv();
			// In folder mode the same dialog field holds a folder path rather than a file path.
			if( inputFolder == null || inputFolder.length() == 0 ) {
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return;
			}
			
			File inputFolderFile = new File(inputFolder);
			if( !inputFolderFile.exists() ) {
				appMediator.showWarningDialog("フォルダ["+inputFolder + "]がありません");
				return;				
			}
			if( !inputFolderFile.isDirectory() ) {
				appMediator.showWarningDialog("フォルダ["+inputFolder + "]はフォルダではありません");
				return;				
			}
			
			// 入力ファイルのリストを作成する．
			File[] fl = inputFolderFile.listFiles();
			// listFiles returns null when the folder cannot be listed, so null and an empty folder
			// get the same warning.
			if( fl == null || fl.length == 0 ) {
				appMediator.showWarningDialog("フォルダ["+inputFolder + "]にファイルがありません");
				return;				
			}
			
			landReport.report(Reportable.REPORT, "入力フォルダ " + inputFolderFile.getAbsolutePath() );
			
			// 拡張子を取得する．
			String tgtExtension = "csv";
			if( csvKirometerPostToShp0Dialog.isFormatCsv() )
				tgtExtension = "csv";
			if( csvKirometerPostToShp0Dialog.isFormatTxt() )
				tgtExtension = "txt";
			
			// 拡張子がcsvまたはtxtのもののリストを作成する．
			ArrayList<File> listFiles = new ArrayList<>(fl.length);
			for( int i = 0; i < fl.length; ++i ) {
				// 確認
				String fileNameI = fl[i].getName();
				// Only one extension is collected per run, so a folder holding both a.csv and
				// a.txt yields just one of them.
				if( StringUtil.isSameExtension(fileNameI, tgtExtension) ) {
					listFiles.add(fl[i]);
				}
			}
			if( listFiles.isEmpty() ) {
				appMediator.showWarningDialog("フォルダ["+inputFolder + "]には拡張子" + tgtExtension + "のファイルがありません");
				return;				
			}
			
			// 配列に置き換える．
			Object[] oa = listFiles.toArray();
			File[] csvFiles = new File[oa.length];
			System.arraycopy(oa, 0, csvFiles, 0, oa.length);

			// 出力フォルダを確認する．
			// 初期化
			File fileStpXyPoint = null;
			File fileStpXyPolyline = null;
			File fileStpBlPoint = null;
			File fileStpBlPolyline = null;

			// とりあえず出力フォルダ名を取得する．
			String saveShpXyPointFolder = csvKirometerPostToShp0Dialog.getSaveShpXyPoint();
			String saveShpXyPolylineFolder = csvKirometerPostToShp0Dialog.getSaveShpXyPolyline();
			String saveShpBlPointFolder = csvKirometerPostToShp0Dialog.getSaveShpBlPoint();
			String saveShpBlPolylineFolder = csvKirometerPostToShp0Dialog.getSaveShpBlPolyline();
			
			// 出力フォルダの存在を確認する．
			if( saveShpXyPointFolder != null && saveShpXyPointFolder.length() > 0  ) {
				fileStpXyPoint = new File(saveShpXyPointFolder);
				if( !fileStpXyPoint.exists() ) {
					landReport.report(Reportable.WARNING, "シェープファイル保存フォルダ" + fileStpXyPoint.getAbsolutePath() + "がありません");
					return;
				}
			}
			if( saveShpXyPolylineFolder != null && saveShpXyPolylineFolder.length() > 0  ) {
				fileStpXyPolyline = new File(saveShpXyPolylineFolder);
				if( !fileStpXyPolyline.exists() ) {
					landReport.report(Reportable.WARNING, "シェープファイル保存フォルダ" + fileStpXyPolyline.getAbsolutePath() + "がありません");
					return;
				}
			}
			if( saveShpBlPointFolder != null && saveShpBlPointFolder.length() > 0  ) {
				fileStpBlPoint = new File(saveShpBlPointFolder);
				if( !fileStpBlPoint.exists() ) {
					landReport.report(Reportable.WARNING, "シェープファイル保存フォルダ" + fileStpBlPoint.getAbsolutePath() + "がありません");
					return;
				}
			}
			if( saveShpBlPolylineFolder != null && saveShpBlPolylineFolder.length() > 0  ) {
				fileStpBlPolyline = new File(saveShpBlPolylineFolder);
				if( !fileStpBlPolyline.exists() ) {
					landReport.report(Reportable.WARNING, "シェープファイル保存フォルダ" + fileStpBlPolyline.getAbsolutePath() + "がありません");
					return;
				}
			}
			
			// KML・KMZファイル
			File saveKmlKmzFolder = null;
			{
				String saveKml = csvKirometerPostToShp0Dialog.getSaveKml();
				if( saveKml != null && saveKml.length() > 0  ) {
					saveKmlKmzFolder = new File( saveKml );
					// The KML output folder is also checked up front, so a bad path never leaves
					// part of a folder converted.
					if( !saveKmlKmzFolder.exists() ) {
						landReport.report(Reportable.WARNING, "KML・KMZファイル保存フォルダ" + saveKmlKmzFolder.getAbsolutePath() + "がありません" );
						return;
					}
				}				
			}
			
			// 各処理を行う．
			for( int i = 0; i < csvFiles.length; ++i ) {
				File fi = csvFiles[i];
				
				// 出力ファイル名は入力ファイルの本体名とする．
				String bodyName = StringUtil.getBodyName(fi.getName());
				File xyPointFile = null;
				File xyPolylineFile = null;
				File blPointFile = null;
				File blPolylineFile = null;
				if( fileStpXyPoint != null )
					xyPointFile = new File(fileStpXyPoint, bodyName + ".shp");
				if( fileStpXyPolyline != null )
					xyPolylineFile = new File(fileStpXyPolyline, bodyName + ".shp");
				if( fileStpBlPoint != null )
					blPointFile = new File(fileStpBlPoint, bodyName + ".shp");
				if( fileStpBlPolyline != null )
					blPolylineFile = new File(fileStpBlPolyline, bodyName + ".shp");
				File kmlFile = null;
				if( saveKmlKmzFolder != null )
					kmlFile = new File(saveKmlKmzFolder, bodyName + ".kmz");
				
				// Each input file is converted on its own; a file that fails to read is skipped by
				// process03 and the loop continues.
				process03(fi,
						xyPointFile,xyPolylineFile,blPointFile,blPolylineFile, kmlFile,
						secondCheckInfo,
						processTopologyChangeRect);
				
				// ループの終わりにgcを実行し、メモリ表示を更新する．
				System.gc();
				appMediator.updateMemoryStatus();
			} // for
		}
	}
	
	
	/**
	 * 処理用ルーチン．<br>
	 * 
	 * 入力ファイルの読み込み．
	 * 入力ファイル・出力ファイルの確認済み．
	 * 
	 * @param inputFile 入力ファイル
	 * @param xyPointFile 出力ファイル（平面直角座標・ポイント）
	 * @param xyPolylineFile 出力ファイル（平面直角座標・ポリライン）
	 * @param blPointFile 出力ファイル（緯度経度・ポイント）
	 * @param blPolylineFile 出力ファイル（緯度経度・ポリライン）
	 * @param kmlFile 出力ファイル（KML・KMZ）
	 * @param checkInfo 地図調整情報
	 * @param processTopologyChangeRect　処理対象矩形
	 */
	private void process03(File inputFile,
			File xyPointFile, File xyPolylineFile,
			File blPointFile, File blPolylineFile,
			File kmlFile,
			CheckInfo checkInfo, Rect3d processTopologyChangeRect) {
		
		// 読み込む
		CSVKirometerPostToShpKirometerPost[] posts = 
				CSVKirometerPostToShpKirometerPostUtil.readCsvFile(
					inputFile,
					csvKirometerPostToShp0Dialog.getCoordSystemNumber(),
					landReport );
		
		// 読み込めなかった場合は終わる．
		if( posts == null )
			return;
		
		// キロポスト群を処理する．
		process20(posts, xyPointFile, xyPolylineFile, blPointFile, blPolylineFile, kmlFile);
	}
	
	/**
	 * キロポスト群の処理. <br>
	 * 
	 * @param posts キロポスト群
	 * @param xyPointFile 出力ファイル（平面直角座標）
	 * @param xyPolylineFile 出力ファイル（平面直角座標）
	 * @param blPointFile 出力ファイル（緯度経度）
	 * @param blPolylineFile 出力ファイル（緯度経度）
	 * @param kmlFile 出力ファイル（KML・KMZ）
	 */
	private void process20(
			final CSVKirometerPostToShpKirometerPost[] posts,
			File xyPointFile, File xyPolylineFile,
			File blPointFile, File blPolylineFile, File kmlFile) {
		// The writers run in a fixed order: XY point, XY polyline, latitude/longitude point,
		// latitude/longitude polyline, then KML. Each one uses the same posts array.
		if( xyPointFile != null ) {
			processSaveShpPoint(true, posts, xyPointFile);
		}
		if( xyPolylineFile != null ) {
			processSaveShpPolyline(true, posts, xyPolylineFile);
		}
		if( blPointFile != null ) {
			processSaveShpPoint(false, posts, blPointFile);
		}
		if( blPolylineFile != null ) {
			processSaveShpPolyline(false, posts, blPolylineFile);
		}
		if( kmlFile != null ) {
			processSaveKml(posts,kmlFile);
		}
	}
	
	/**
	 * シェープファイル出力．ポイント．<br>
	 * 
	 * @param isRectCoord 平面直角座標系の場合にtrue.
	 *                    緯度経度の場合にfalse.
	 * @param posts キロポスト群
	 * @param outputShpFile 出力シェープファイル
	 */
	private void processSaveShpPoint(
			boolean isRectCoord,
			final CSVKirometerPostToShpKirometerPost[] posts,
			File outputShpFile) {
		if( outputShpFile == null )
			return;
		
		// One numeric attribute, 10 characters wide with 3 decimals; year and month arrays are
		// null, as no date fields are defined.
		int fieldCount = 1;
		String[] fieldNames = new String[fieldCount];
		char[] fieldTypes = new char[fieldCount];
		int[] fieldLength = new int[fieldCount];
		int[] fieldDecimal = new int[fieldCount];
		int[] fieldYear = null;
		int[] fieldMonth = null;
		fieldNames[0] = FIELD_NAME_KIROMETER_POST;
		fieldTypes[0] = 'N';
		fieldLength[0] = 10;
		fieldDecimal[0] = 3;
		
		// シェープタイプ1：ポイント
		SHPData shpData = new SHPData(
				1,
				outputShpFile.getName(),
				outputShpFile.getAbsolutePath(),
				fieldNames,
				fieldTypes,
				fieldLength,
				fieldDecimal,
				fieldYear,
				fieldMonth,
				landReport );
		// Must run before createNewRecord and addRecord, since records are only added after
		// editing is enabled.
		shpData.setEditable(); // 書き込みを可能にする．
		
		// ここからレコードを追加する．
		for( int i = 0; i < posts.length; ++i ) {
			SHPRecord sr = shpData.createNewRecord();
			sr.setAttributeString(FIELD_NAME_KIROMETER_POST, posts[i].getKirometerPostName());
			
			// 座標を決定する．
			double px = 0.0;
			double py = 0.0;
			// The true flag picks the plane coordinates (coordX, coordY); false picks longitude as
			// x and latitude as y.
			if( isRectCoord ) {
				px = posts[i].coordX;
				py = posts[i].coordY;
			} else {
				px = posts[i].degreeL;
				py = posts[i].degreeB;
			}
			// ポイントとして追加する．
			sr.addElement( new SHPPoint( px, py, -999.0, false, false, sr) );
			
			shpData.addRecord(sr);
		}
		
		// 無料出力版であるかどうかの判定
		// 無料の場合は制限をかける．
		boolean isFreeVersion = !this.hasLicense;
		
		// 出力
		SHPWriteUtil.writeShpFile(
				shpData,
				outputShpFile,
				landReport,
				"レコード数=" + Fmt.insertComma(posts.length), isFreeVersion );
	}
	
	/**
	 * シェープファイル出力．ポリライン．<br>
	 * 
	 * @param isRectCoord 平面直角座標系の場合にtrue.
	 *                    緯度経度の場合にfalse.
	 * @param posts キロポスト群
	 * @param outputShpFile 出力シェープファイル
	 */
	private void processSaveShpPolyline(
			boolean isRectCoord,
			final CSVKirometerPostToShpKirometerPost[] posts,
			File outputShpFile) {
		if( outputShpFile == null )
			return;
		
		int fieldCount = 1;
		String[] fieldNames = new String[fieldCount];
		char[] fieldTypes = new char[fieldCount];
		int[] fieldLength = new int[fieldCount];
		int[] fieldDecimal = new int[fieldCount];
		int[] fieldYear = null;
		int[] fieldMonth = null;
		// The route attribute is numeric with 0 decimals, though it is filled through
		// setAttributeString with the route name.
		fieldNames[0] = FIELD_NAME_ROUTE;
		fieldTypes[0] = 'N';
		fieldLength[0] = 10;
		fieldDecimal[0] = 0;
		
		// シェープタイプ3：ポリライン
		SHPData shpData = new SHPData(
				3,
				outputShpFile.getName(),
				outputShpFile.getAbsolutePath(),
				fieldNames,
				fieldTypes,
				fieldLength,
				fieldDecimal,
				fieldYear,
				fieldMonth,
				landReport );
		shpData.setEditable(); // 書き込みを可能にする．
		
		// ここからレコードを追加する．
		// 座標列を決定する．
		Polyline3d pl3d = new Polyline3d(posts.length);
		for( int i = 0; i < posts.length; ++i ) {
			// 座標を決定する．
			double px = 0.0;
			double py = 0.0;
			if( isRectCoord ) {
				px = posts[i].coordX;
				py = posts[i].coordY;
			} else {
				px = posts[i].degreeL;
				py = posts[i].degreeB;
			}
			pl3d.add( px, py, -999.0 );
		}
		
		// レコードを作成する．
		SHPRecord sr = shpData.createNewRecord();
		// The route name comes only from the first post, so the array must not be empty here; an
		// empty array would throw before anything is written.
		sr.setAttributeString( FIELD_NAME_ROUTE, posts[0].getRouteName() );
		// ポリラインとして追加する．
		sr.addElement( new SHPPolyline( pl3d, false, false, sr) );
		
		shpData.addRecord(sr);
		
		// 無料出力版であるかどうかの判定
		// 無料の場合は制限をかける．
		boolean isFreeVersion = !this.hasLicense;
		
		// 出力
		SHPWriteUtil.writeShpFile(
				shpData,
				outputShpFile,
				landReport,
				"レコード数=" + Fmt.insertComma(posts.length), isFreeVersion );
	}
	
	/**
	 * KMLファイル・KMZファイル出力． <br>
	 * 
	 * @param posts キロポスト群
	 * @param kmlFile KMLファイル出力ファイル
	 */
	private void processSaveKml(
			final CSVKirometerPostToShpKirometerPost[] posts,
			File kmlFile) {
		if( kmlFile == null )
			return;
		
		// 各ポイントの対象座標系番号
		int coordNo = csvKirometerPostToShp0Dialog.getCoordSystemNumber();
		// コメントと座標の配列
		int numKey = posts.length + 1;
		String[] keys = new String[numKey];
		Object[] values = new Object[numKey];
		
		int count = 0;
		
		// ポリライン(路線)を作成する．
		Polyline2d pl2d = new Polyline2d(posts.length);
		for( int i = 0; i < posts.length; ++i ) {
			// 座標を決定する．
			double px = 0.0;
			double py = 0.0;
			px = posts[i].coordX;
			py = posts[i].coordY;
			
			pl2d.add( px, py );
		}
		// The route line takes index 0 under the first post's route name; count then starts the
		// post loop at 1.
		keys[count] = posts[0].getRouteName();
		values[count++] = pl2d;
		
		// 各地点標名称
		for( int i = 0; i < posts.length; ++i ) {
			// 座標
			keys[count] = posts[i].getKirometerPostName();
			// Each post becomes a placemark named after its kilometre post, at its plane
			// coordinates.
			values[count] = new Point2d( posts[i].coordX, posts[i].coordY );
			
			++count;
		}
		
		// hasLicense is passed through directly here, while the shapefile writer receives its
		// inverse.
		KMLSaveUtil.saveKmlFile(keys, values, coordNo, kmlFile, landReport, hasLicense);
	}
}
