/*
 * Builds cross-sections and elevation grids for a river reach. It starts from a CSV of paired
 * left/right-bank kilometer posts, an optional CSV of plan riverbed heights and plan high-water
 * levels, and a folder of TIN text files. Data flows from processDialog to process00 and
 * process01. process01 reads the posts, reads the plan file, builds the cell grids, then process02
 * loads the TIN, samples elevations and writes the outputs. The shared state is the dialog field
 * and the DataSetPost array, whose DataSetSquare0/1/2 trees are built by createDataSetSquare0,
 * filled with elevations by processProcess0 and read by every save method. The plan file must be
 * read before the grids are built, because createDataSetSquare1 interpolates plan heights into
 * each strip. The DataSetPost constructor reads the dialog, so processDialog must have created it
 * first.
 */
package ixdefen.main.csv;

import de.micromata.opengis.kml.v_2_2_0.Folder;
import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline2dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileProcess;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

/*****************************************************************************************************************************
ＣＳＶのキロポストから横断図を作成するクラス
*****************************************************************************************************************************/
public class CSVKirometerPostToCrossSection1Action  extends WelraTroAction{
 	private static final long serialVersionUID = 1L;  //直列化のため（使用しない）  

	//メニュー名
	private static final String MENU_NAME = "キロポストのCSVから差分";
	
	//フィールド名
	private static final String FIELD_NAME_NUMBER = "NUMBER";
	/**
	 * These field names serve three purposes: they are DBF attribute names in the shapefile,
	 * file-name prefixes for the square CSVs, and the selector strings that processSaveCsvSquare2
	 * compares against.
	 */
	private static final String FIELD_NAME_ELEVATION = "ELEVATION";
	private static final String FIELD_NAME_AVERAGE = "AVERAGE";
	private static final String FIELD_NAME_DIFFERENCE = "DIFFERENCE";
	/**
	 * Besides serving as a field name, this value also becomes the KML file name for the plan
	 * riverbed surface (see processSaveKml).
	 */
	private static final String FIELD_NAME_PLAN_RIVERBED_HIGHT = "計画河床高";
	private static final String FIELD_NAME_PLAN_RIVERBED_DIFF ="計画河床差";

	//レイヤー名
	private static final String LAYER_NAME_計画河床高 = "PLAN_RIVEBED_HEIGHT";
	/**
	 * These names label the extra DXF layers in section drawings and the placemark written into
	 * each KML file.
	 */
	private static final String LAYER_NAME_計画高水位 =  "PLAN_HIGH_WATER_LEVEL";

	//小数点以下の桁数
	private static final int DECIMAL_PLACE_3 = 3;
	
	//標高ゼロ
	private static final double ELEVATION_ZERO = 0.0;

	//double型の未定義の場合の値
	private static final double UNDEF_DOUBLE = Double.MAX_VALUE;
	
	//着色の透明度
	private static final float TRANSPARENCY = 0.5f;


	//ダイアログのクラス
	private CSVKirometerPostToCrossSection1Dialog csvKirometerPostToCrossSection1Dialog;   //ＣＳＶのキロポストから横断図作成ダイアログクラス   


	
	/**************************************************************************************************************************
	コンストラクタ
	**************************************************************************************************************************/
    /**
     * コンストラクタ
     * @param hasLicense ライセンスの有無
     * @param appMediator アプリの窓口クラス
     */
	public CSVKirometerPostToCrossSection1Action(boolean hasLicense , AppMediator appMediator) {

		// MENU_NAME goes to the parent class, and processDialog later reads it back through the
		// inherited menuName field as the dialog title.
		super(MENU_NAME, hasLicense, appMediator);

	}  //コンストラクタの終了

	
	
	/**************************************************************************************************************************
	ダイアログを表示する処理
	**************************************************************************************************************************/
	/**
	 * ダイアログを表示する処理
	 * @return ＯＫボタンが押されたらtrueを返す
	 */
    @Override
	public boolean processDialog(){
		
		//最終のライセンスチェック
		if(AppOpt.isLicenseOK() == true){
			// This check can only raise hasLicense to true; a license flag given to the
			// constructor is never cleared here.
			hasLicense = true;   //ライセンス有り
		}
		
		//ライセンスが無い場合の処理
		if(hasLicense == false){
			// Without a license, the user must confirm before continuing. The flag is used again
			// when writing shapefiles and DXF files, which are then marked provisional.
			boolean boolOK = appMediator.showConfirmDialog(MENU_NAME, 
					"ライセンスが設定されていないので、一部のデータを改変して出力します");
			if(boolOK == false){
				return false;  //False=Cancelの場合
			}		
		} //ライセンス無しの場合の処理

		//ランドフレームを取得
		LandFrame landFrame = appMediator.getLandFrame();

		//ダイアログの表示
		if(csvKirometerPostToCrossSection1Dialog == null){
			// The dialog is built, packed and centered on the land frame only on first use. Later
			// runs reuse the same instance and only call initialize again, so entered paths can
			// carry over depending on initialize.
			csvKirometerPostToCrossSection1Dialog = new CSVKirometerPostToCrossSection1Dialog(menuName, appMediator);
			csvKirometerPostToCrossSection1Dialog.initialize();
			csvKirometerPostToCrossSection1Dialog.pack();
			csvKirometerPostToCrossSection1Dialog.setLocationToCenter(landFrame);
		}else{
			csvKirometerPostToCrossSection1Dialog.initialize();
		}
		// After the dialog is shown, isOK decides whether process00 runs; any other way of closing
		// it returns false here.
		csvKirometerPostToCrossSection1Dialog.setVisible(true);
		if(csvKirometerPostToCrossSection1Dialog.isOK() == false){
			return false;   //OKボタン以外で終了した場合はfalseを返す  
		}

		return true; //ＯＫボタンで終了した場合はtrueを返す
		
	}  //ダイアログを表示する処理の終了


	
	/**************************************************************************************************************************
	メインの処理
	@param checkInfoCommon1 座標の補正の元データを作成するためのCheckInfo
	@param checkInfoCommon2 座標の補正を事項するためのCheckInfo
	@param rect3dTile TINの矩形
	@return 常にtrue
	**************************************************************************************************************************/
    @Override
	public boolean process00(CheckInfo checkInfoCommon1 , CheckInfo checkInfoCommon2 , Rect3d rect3dTile){
		
		// The result of process01 is ignored; process00 reports true even when input checks
		// stopped the run early.
		process01(checkInfoCommon1 , checkInfoCommon2 , rect3dTile);

		return true;

	}  //メインの処理の終了
	

	
	/**************************************************************************************************************************
	入力ファイルを読み込んで処理する
	@param checkInfoCommon1 座標の補正の元データを作成するためのCheckInfo
	@param checkInfoCommon2 座標の補正を事項するためのCheckInfo
	@param rect3dTile TINの矩形
	**************************************************************************************************************************/
	public void process01(CheckInfo checkInfoCommon1 , CheckInfo checkInfoCommon2 , Rect3d rect3dTile){

		//確認用のファイルの出力フォルダの処理
		File folderAny = null;
		// The check-file folder is optional. When it is empty, KML output is skipped later. When
		// it is set but missing, the whole run stops before any CSV is read.
		String stringSaveAny = csvKirometerPostToCrossSection1Dialog.getSaveAny();
		if(stringSaveAny != null && stringSaveAny.length() > 0){
			folderAny = new File(stringSaveAny);
			if(folderAny.exists() == false){
				landReport.report(Reportable.WARNING, 
						"確認用のファイルの出力フォルダ「" + folderAny.getAbsolutePath() + "」がありません");
				return;
			}
		} //nullの場合の処理の終了
		

		//キロポストのCSVファイル入力の処理
		DataSetPost[]  dataSetPostAll = processOpenCsvPost(checkInfoCommon1);
		// A null result means no usable post rows (or an unreadable file), and nothing else can
		// run without posts.
		if(dataSetPostAll == null){
			return;
		}
		
		//計画河床高入力のＣＳＶファイルを開く処理
		boolean boolOK = processOpenCsvPlan(dataSetPostAll , checkInfoCommon1);


		//左岸と右岸間の矩形（Square）の計算処理
		boolean boolCreate = createDataSetSquare0(dataSetPostAll , checkInfoCommon1 , checkInfoCommon2);
		// The grids depend only on post coordinates and mesh size, so they are built before the
		// TIN is read. createDataSetSquare0 always returns true as written, so this exit is never
		// taken.
		if(boolCreate == false){
			return;
		} //falseの場合の処理の終了


		//TINのファイル入力の処理
		String stringTinTxt = csvKirometerPostToCrossSection1Dialog.getOpenTinTxt();
		// The TIN folder is required. An empty setting is only logged to ErrorLog and stops the
		// run without a user-facing report.
		if(stringTinTxt == null || stringTinTxt.length() == 0){   //nullのを見落とすと、次の処理でエラーになる
			ErrorLog.println("CSVKirometerPostToCrossSection1Action::process01 null stringTinTxt");
			return;
		}else{
			File folderOpenTinTxt = new File(stringTinTxt);
			if(folderOpenTinTxt.exists() == false){
				landReport.report(Reportable.REPORT, 
						"TINのフォルダ " + folderOpenTinTxt.getAbsolutePath() + " がありません");
				return;
			}else{
				// When no .txt files are listed, the report is written but processing still
				// continues into process02 with the empty or null list.
				File[] fileOpenTinTxtAll = TXTFileUtil.listupTxtFiles(folderOpenTinTxt , landReport);
				if(fileOpenTinTxtAll == null || fileOpenTinTxtAll.length == 0){
					landReport.report(Reportable.REPORT, 
							"TINのフォルダ " + folderOpenTinTxt.getAbsolutePath() + " には.txtファイルがありません");
				}
				
				//ＴＩＮの処理
				process02(dataSetPostAll , boolOK , new DataSetTin(folderOpenTinTxt , fileOpenTinTxtAll), folderAny  , checkInfoCommon1 , checkInfoCommon2);

			} //TINファイルの入力チェック
			
		} //nullの場合の処理の終了
		
		return;

	}  //入力ファイルを読み込んで処理するの終了

	
	
	/**************************************************************************************************************************
	ＴＩＮの処理
	@param dataSetPostAll
	@param boolOK 計画河床高のＣＳＶファイルが入力されたか否か
	@param dataSetTin
	@param folderAny 確認用のファイルの出力フォルダ
	@param checkInfoCommon1 座標の補正の元データを作成するためのCheckInfo
	@param checkInfoCommon2 座標の補正を事項するためのCheckInfo
	**************************************************************************************************************************/
	public void process02(DataSetPost[] dataSetPostAll , boolean boolOK  , DataSetTin dataSetTin , File folderAny ,  CheckInfo checkInfoCommon1 , CheckInfo checkInfoCommon2){
		
		
		//ＴＩＮに対するポリゴン内左右岸のキロポストを含むポリゴンの処理
		process10(dataSetPostAll , dataSetTin , checkInfoCommon1 , checkInfoCommon2);


		//ＴＩＮ内のデータを処理する処理
		processProcess0(dataSetPostAll , dataSetTin.triPointTile, checkInfoCommon1 , checkInfoCommon2);
		
		
		//出力ファイルの書き出し処理
		process30(dataSetPostAll , boolOK , folderAny , checkInfoCommon1 , checkInfoCommon2);
		
		return;
		
	}  //ＴＩＮの処理の終了

	
	
	
	//----------------------------------------------------------------------------------------------------------------------------
	//ＴＩＮに対するポリゴン内左右岸のキロポストを含むポリゴンの処理
	//----------------------------------------------------------------------------------------------------------------------------
	public void process10(DataSetPost[] dataSetPostAll , DataSetTin dataSetTin  ,  CheckInfo checkInfoCommon1 , CheckInfo checkInfoCommon2){
		
		//全てのキロポストを囲むポリゴンの作成処理
    	Polyline2d lineGather = new Polyline2d(dataSetPostAll.length*2 + 1);
    	// The enclosing ring is made of the offset left-bank points in order, then the offset
    	// right-bank points in reverse, closed back at the first point. With three posts it is I0,
    	// I1, I2, T2, T1, T0, I0, which is 2n+1 = 7 points and matches the capacity.
    	for(int ii = 0; ii < dataSetPostAll.length; ii++){
    		lineGather.add(dataSetPostAll[ii].initXoffset , dataSetPostAll[ii].initYoffset);
    	}
    	for(int ii = dataSetPostAll.length - 1; ii >= 0; ii--){
    		lineGather.add(dataSetPostAll[ii].termXoffset , dataSetPostAll[ii].termYoffset);
    	}
    	// Repeating the first point closes the ring, so readTinTxtInPolygon and the check display
    	// both get a closed polygon.
    	lineGather.add(dataSetPostAll[0].initXoffset , dataSetPostAll[0].initYoffset);  //元に戻す
    	// A zero height is used only to show the ring in the check info, since the ring has no
    	// elevation of its own.
    	Polyline3d line3d = lineGather.createPolyline3d(0.0);  //高さゼロの処理
    	//公式パッケージに追加
    	checkInfoCommon1.addInfo(1 , "全てのキロポストを囲むポリゴン" , line3d , line3d.getFirstPoint() , line3d);
		
		
		//左右岸を囲むＴＩＮの処理
    	measureString0 = "リード TIN(.txt)";
    	// The progress counters are reset for the single TIN read step. The loop in
    	// processProcess0 overwrites them later.
    	measureCountAll = 1;
    	measureCountCurrent = 0;
    	// Only triangles overlapping the post ring are read, which keeps the TIN small. The tile
    	// stored here is the one all later sampling and section cutting use.
    	dataSetTin.triPointTile = TriPointTileUtil.readTinTxtInPolygon(dataSetTin.fileOpenTinTxt , lineGather , appMediator.getLandFrame() , landReport);
		// When no TIN is loaded, the counts are not reported. The per-post sections below still
		// run with a null tile, and processProcess0 returns early on it.
		if(dataSetTin.triPointTile != null){

			//左右岸のキロポストのポリゴンに含まれるＴＩＮのデータ数を確認
			int numberTinAll = dataSetTin.triPointTile.size();  //ＴＩＮのデータ数
			landReport.report(Reportable.REPORT, 
					dataSetTin.folderOpenTinTxt.getAbsolutePath() + " 左岸と右岸のキロポストのポリゴンと重なる三角ポリゴンの数 =" + Fmt.insertComma(numberTinAll));


			//TINだけからポリゴンを作成する処理
			PolygonOutside[] polygonOutsideTin = TriPointTileUtil.createPolygonOutsie(dataSetTin.triPointTile);
			// The outline polygons of the loaded TIN are added to the check info, so the covered
			// area can be compared with the post ring.
			if(polygonOutsideTin != null){
		    	PolygonOutsideUtil.processToCheckInfo(polygonOutsideTin, "左岸と右岸のキロポストを囲むポリゴン内のTIN", checkInfoCommon1);	
			} //nullの場合の処理の終了

		} //nullの場合の処理の終了

		//画面更新
		appMediator.showReportLastRow();
		
		
		//各断面
		for(int ii = 0; ii < dataSetPostAll.length; ii++){
			// Each post gets a one-slot array, because process11 is always called with section
			// index 0.
			dataSetPostAll[ii].polyline3dSection = new Polyline3d[1][]; ;
		}
		// Every post, including the last, gets a section line cut along its offset bank-to-bank
		// segment.
		for(int ii = 0; ii < dataSetPostAll.length; ii++){
			process11(dataSetPostAll[ii] , 0 , dataSetTin , checkInfoCommon1 , checkInfoCommon2);
		}
		
		return;
		
	} //ＴＩＮに対するポリゴン内左右岸のキロポストを含むポリゴンの処理の終了

	
	
	/**************************************************************************************************************************
	ＴＩＮ上の各断面の標高の処理
	@param dataSetPost0 キロポストのデータセット
	@param indexSection 断面番号
	@param dataSetTin ＴＩＮのディレクトリとファイル
	@param checkInfoCommon1 座標の補正の元データを作成するためのCheckInfo
	@param checkInfoCommon2 座標の補正を事項するためのCheckInfo
	**************************************************************************************************************************/
	public void process11(DataSetPost dataSetPost0 ,  int indexSection ,  DataSetTin dataSetTin ,  CheckInfo checkInfoCommon1 , CheckInfo checkInfoCommon2){

		//X座標の配列とY座標の配列を作成
		double[] arrayX = new double[2];
		double[] arrayY = new double[2];
		// The section runs between the offset ends, not the raw bank points, so the TIN profile
		// extends past both banks by the dialog's section offset.
		arrayX[0] = dataSetPost0.initXoffset;
		arrayY[0] = dataSetPost0.initYoffset;
		arrayX[1] = dataSetPost0.termXoffset;
		arrayY[1] = dataSetPost0.termYoffset;
		
		//線（Polyline）と格子（TIN）の交点の取得
		Polyline3d[] yy_Linex_Polyline3dOnTin = new TriPointTileProcess().getPolyline3dOnTin(2 , arrayX  , arrayY , dataSetTin.triPointTile);
		
		//代入
		dataSetPost0.polyline3dSection[indexSection] = yy_Linex_Polyline3dOnTin;

		// The cut pieces are kept on the post in polyline3dSection[0]. The saved DXF/CSV sections
		// come from the per-strip lines of DataSetSquare1 instead.
		return;
		
	}  //ＴＩＮ上の各断面の標高の処理の終了
	
	

	//----------------------------------------------------------------------------------------------------------------------------
	//キロポストのCSVファイル入力の処理
	//----------------------------------------------------------------------------------------------------------------------------
	/**
	 * キロポストのCSVファイル入力の処理
	 * @param checkInfoCommon1 座標の補正の元データを作成するためのCheckInfo
	 * @return 入力されたキロポストの配列
	 */
	private DataSetPost[] processOpenCsvPost(CheckInfo checkInfoCommon1){
		
		//ＣＳＶファイルを開く
		String stringOpenCsv = csvKirometerPostToCrossSection1Dialog.getOpenCsv();
		// A missing post CSV path is logged only. A null return makes process01 stop.
		if(stringOpenCsv == null || stringOpenCsv.length() == 0){
			ErrorLog.println("CSVKirometerPostToCrossSection1Action::processOpenCsvPost null string");
			return null;
		}else{

			//ＣＳＶファイルオブジェクトの作成
			File fileCsv = new File(stringOpenCsv);
			if(fileCsv.exists() == false){
				landReport.report(Reportable.WARNING, 
						fileCsv.getAbsolutePath() + "がありません" );
				return null;
			}  //Csvファイルの存在チェックの終了とエラーチェックの終了
			

			//ＣＳＶデータの読み込み
			CSVData csvData = CSVData.readCsvFile(fileCsv , landReport);
			// A null CSVData means the file could not be parsed, and the same null return stops
			// the run.
			if(csvData == null){
				ErrorLog.println("CSVKirometerPostToCrossSection1Action::processOpenCsvPost null csvData");
				return null;
			}else{

				
				//文字列の配列のArrayListの作成
				int numberRow = csvData.getRowCount();
				// A raw ArrayList collects the parsed rows. It is converted to a typed array
				// below, once the count of valid rows is known.
				ArrayList arrayListDataSetPostAll = new ArrayList(numberRow);
				

				//読み込まれたＣＳＶファイルの行の分繰り返す
				for(int ii = 2; ii < numberRow; ii++){  //先頭の2行はタイトル行の為
					// Rows start at index 2 because the post CSV has two title rows.
					String[] stringRow = csvData.getString(ii);  //字列の配列にする処理
					// A row is kept only if it has at least 13 columns and columns 1 and 2
					// (left-bank Y and X) are numeric. The station in column 0 and the right-bank
					// columns 8 and 9 are not checked here and are parsed as they are by the
					// constructor.
					if(stringRow == null || stringRow.length < 13 || stringRow[1] == null || stringRow[1].length() == 0 || StringUtil.isNumber(stringRow[1]) == false || stringRow[2] == null || stringRow[2].length() == 0 || StringUtil.isNumber(stringRow[2]) == false){
						continue;
					}
					// Constructing the post also computes its offset ends from the dialog's
					// section offset.
					DataSetPost dataSetPost0 = new DataSetPost(stringRow);
					arrayListDataSetPostAll.add(dataSetPost0);
				}  //読み込まれたＣＳＶファイルの行の分繰り返すの終了
				
				// With no valid rows, the run stops with a warning, so later code can rely on at
				// least one post.
				if(arrayListDataSetPostAll.isEmpty()){
					landReport.report(Reportable.WARNING, 
							fileCsv.getAbsolutePath() + "に有効な行がありません");
					return null;
				}

				
				//距離標の行数の表示
				Object[] objectAll = arrayListDataSetPostAll.toArray();
				// Copying into a DataSetPost[] gives the rest of the class a typed array. The row
				// order of the CSV is kept, and adjacent entries are treated as neighboring posts.
				DataSetPost[] dataSetPostAll = new DataSetPost[objectAll.length];
				System.arraycopy(objectAll, 0, dataSetPostAll, 0, objectAll.length);
				landReport.report(Reportable.REPORT, 
						fileCsv.getAbsolutePath() + " 距離標の行数 = " + dataSetPostAll.length);


				//横断図線の作成
				for(int ii = 0; ii < dataSetPostAll.length; ii++){
					// The label pairs the station text with H23, because the check line takes its
					// elevations from columns 3 and 10. Check info indices are 1-based.
					String stringLabel = dataSetPostAll[ii].getNumberOriginal() + " H23";
					
					//3DPolylineの作成：標高数値はH23から
					Polyline3d line3d = dataSetPostAll[ii].createPolyline3dH23();
					//公式パッケージに追加
					checkInfoCommon1.addInfo(ii + 1 , stringLabel , line3d , line3d.getFirstPoint() , line3d);
					
				} //横断図線の作成の終了
				
				return dataSetPostAll;
				
			} //ＣＳＶデータの読み込みエラーのチェックの終了

		}  //ＣＳＶファイルを開くのエラーチェックの終了

	}  //キロポストのCSVファイル入力の処理の終了


	
	/**************************************************************************************************************************
	計画河床高入力のＣＳＶファイルを開く処理
	@param dataSetPostAll
	@param checkInfoCommon1 座標の補正の元データを作成するためのCheckInfo
	@return 処理の成否
	**************************************************************************************************************************/
	private boolean processOpenCsvPlan(DataSetPost[] dataSetPostAll , CheckInfo checkInfoCommon1){
		
		//ＣＳＶファイルを開く
		String stringOpenCsv = csvKirometerPostToCrossSection1Dialog.getOpenCsvPlan();
		// The plan CSV is optional. An empty path quietly returns false, and then no plan columns,
		// layers or KML are produced.
		if(stringOpenCsv == null || stringOpenCsv.length() == 0){
			Chk.wrt("CSVKirometerPostToCrossSection1Action::processOpenCsvPlan null string");
			return false;   //nullの場合は処理不要のことがる。
		}else{

			//ＣＳＶファイルオブジェクトの作成
			File fileCsv = new File(stringOpenCsv);
			if(fileCsv.exists() == false){
				landReport.report(Reportable.WARNING, 
						fileCsv.getAbsolutePath() + "がありません" );
				return false;
			}  //Csvファイルの存在チェックの終了とエラーチェックの終了
			

			//ＣＳＶデータの読み込み
			CSVData csvData = CSVData.readCsvFile(fileCsv , landReport);
			if(csvData == null){
				ErrorLog.println("CSVKirometerPostToCrossSection1Action::processOpenCsvPlan null csvData");
				return false;
			}else{

				
				// Counts the rows read from the plan CSV and the rows whose station matched a
				// post.
				int numberRow = csvData.getRowCount();
				int numberMatch = 0;   //照合できた距離標の数
				

				//読み込まれたＣＳＶファイルの行の分繰り返す
				for(int ii = 1; ii < numberRow; ii++){  //1行目はタイトル行の為、２列目：河床高、３列目：計画高水位
					// Rows start at index 1 because the plan CSV has a single title row. Column 0
					// is the station, column 1 the plan riverbed height and column 2 the plan
					// high-water level.
					String[] stringRow = csvData.getString(ii);  //字列の配列にする処理
					if(stringRow == null || stringRow.length < 3){
						Chk.wrt("CSVKirometerPostToCrossSection1Action::processOpenCsvPlan continue ii=" + ii);
						continue;    //列が足りない行は飛ばす
					}
					
					
					String stringPost = stringRow[0];
					// The station is compared as a number, so a text difference such as "12.4"
					// against "12.40" still matches.
					double valueDistance = StringUtil.parseDouble(stringPost);
					
					
					//キロポストの配列から同じ距離標を探す
					int indexPost = -1; //dataSetPostAllのインデックス
					for(int jj = 0; jj < dataSetPostAll.length; jj++){
						
						// A plan row matches the first post whose station is within 0.1. For
						// example, 12.35 matches a post at 12.4 (difference 0.05) but not one at
						// 12.5.
						double valueDifference = Math.abs(valueDistance - dataSetPostAll[jj].getNumberOriginalDouble()); // キロポスト配列の距離標
						if(valueDifference < 0.1){
							indexPost = jj;
							break;   //キロポストの配列のループ
						}
						
					} //キロポスト配列のループの終了
					
					
					//エラーチェック
					if(indexPost == -1){   //マッチしない場合の処理
						// Unmatched rows are skipped silently apart from the debug output, so
						// stations missing from the post CSV have no effect.
						Chk.wrt("CSVKirometerPostToCrossSection1Action::processOpenCsvPlan not match ii=" + ii + " stringPost=[" + stringPost + "]");
						continue;
					} //マッチしない場合の処理の終了


					//値の格納
					dataSetPostAll[indexPost].value計画河床高 = StringUtil.parseDouble(stringRow[1]);
					dataSetPostAll[indexPost].value計画高水位 = StringUtil.parseDouble(stringRow[2]);
					
					numberMatch++;
					
				}  //読み込まれたＣＳＶファイルの行の分繰り返すの終了

				
				//照合できた距離標の数の表示
				landReport.report(Reportable.REPORT, 
						fileCsv.getAbsolutePath() + " 距離標がマッチした行数 = " + numberMatch);

				// numberMatch never goes below zero, so a readable plan file always returns true.
				// Even with zero matches the plan outputs are attempted, with every plan value
				// left undefined.
				if(numberMatch >= 0){
					return true;
				}else{
					return false;
				}
				
			} //ＣＳＶデータの読み込みエラーのチェックの終了

		}  //ＣＳＶファイルを開くのエラーチェックの終了

	}  //計画河床高入力のＣＳＶファイルを開く処理の終了



	//----------------------------------------------------------------------------------------------------------------------------
	//データ処理のクラス
	//----------------------------------------------------------------------------------------------------------------------------
	/**
	 * データ処理
	 * @param dataSetPostAll 距離標の配列
	 * @param triPointTile　三角ポリゴンのデータ クラス
	 * @param checkInfoCommon1 座標の補正の元データを作成するためのCheckInfo
	 * @param checkInfoCommon2 座標の補正を事項するためのCheckInfo
	 */
	public void processProcess0(DataSetPost[] dataSetPostAll , TriPointTile triPointTile , CheckInfo checkInfoCommon1 , CheckInfo checkInfoCommon2){

		// With no TIN, every cell keeps a null point3d. Every save step then finds no valid cell
		// and writes nothing for the grids.
		if(triPointTile == null){
			ErrorLog.println("CSVKirometerPostToCrossSection1Action::processProcess0 triPointTile is null");
			return;
		}
		
		measureString0 = "データ処理";
		// The progress total is the post count, but the loop stops one short, because the last
		// post never gets a DataSetSquare0.
		measureCountAll = dataSetPostAll.length;
		for(int ii = 0; ii < dataSetPostAll.length - 1; ii++){
			measureCountCurrent = ii;

			// Each call fills elevations for all cells between post ii and post ii+1, then cuts a
			// section line for each strip.
			processProcess1(dataSetPostAll[ii] , triPointTile , checkInfoCommon1 , checkInfoCommon2);
		}
		
		return;
		
	}  //データ処理の終了


	
	/**************************************************************************************************************************
	キロポスト間の格子の標高と横断図を求める処理
	@param dataSetPost0
	@param triPointTile
	@param checkInfoCommon1 座標の補正の元データを作成するためのCheckInfo
	@param checkInfoCommon2 座標の補正を事項するためのCheckInfo
	**************************************************************************************************************************/
	public void processProcess1(DataSetPost dataSetPost0 , TriPointTile triPointTile , CheckInfo checkInfoCommon1 , CheckInfo checkInfoCommon2){

		// A post has no grid if it is the last post, or if createDataSetSquare1 returned early
		// because the neighboring posts were 900 or more apart.
		DataSetSquare0 dataSetSquare0 = dataSetPost0.getDataSetSquare0();
		if(dataSetSquare0 == null){
			ErrorLog.println("CSVKirometerPostToCrossSection1Action::processProcess1 dataSetSquare0 is null");
			return;
		}else{
			
			// The sampling mode is read once per post pair. True samples the TIN at each cell's
			// barycentre; false averages the four corners.
			final boolean boolSamplingCenter = csvKirometerPostToCrossSection1Dialog.isSamplingCenter();
			// The same point object is reused for every corner query. Its z is read only after
			// getElevationOnTin returns true.
			final Point3d point3dCenter = new Point3d(); //繰り返し作成しない方が高速化する。
			
			for(int indexDataSetSquare1 = 0; indexDataSetSquare1 < dataSetSquare0.dataSetSquare1.length; indexDataSetSquare1++){
				
				DataSetSquare1 dataSetSquare1 = dataSetSquare0.dataSetSquare1[indexDataSetSquare1];
				for(int indexDataSetSquare2 = 0; indexDataSetSquare2 < dataSetSquare1.dataSetSquare2.length; indexDataSetSquare2++){
					
					DataSetSquare2 dataSetSquare2 = dataSetSquare1.dataSetSquare2[indexDataSetSquare2];
					
					// Corners are indices 0 to 3 of the closed five-point ring; index 4 repeats
					// index 0 and is skipped.
					if(boolSamplingCenter == false){  //四隅の標高の平均値のサンプリング方式の場合の処理

						//四隅のＴＩＮの標高の平均値を計算
						double[] valueX = dataSetSquare2.polyline2d.getX();
						double[] valueY = dataSetSquare2.polyline2d.getY();
						int count = 0;
						double valueTotal = 0.0; //ＴＩＮの標高の合計
						for(int ii = 0; ii < 4; ii++){
							point3dCenter.x = valueX[ii];
							point3dCenter.y = valueY[ii]; 
							boolean isOK = triPointTile.getElevationOnTin(point3dCenter); //TIN上にある場合はtrue
							if(isOK == true){
								valueTotal += point3dCenter.z;
								count++;
							}
						}
						// All four corners must lie on the TIN; otherwise point3d stays null and
						// the cell counts as invalid. For example, corners at 10.0, 10.2, 10.4 and
						// 10.2 give 40.8/4 = 10.2 at the barycentre.
						if(count == 4){
							Point2d point2dCenter = dataSetSquare2.getBaryCenter(); //重心を求める処理
							dataSetSquare2.point3d = new Point3d(point2dCenter.x , point2dCenter.y , valueTotal/count);   //中心点と標高の代入
						} //重心を求める処理
						
					}  //四隅の標高の平均値のサンプリング方式の場合の処理の終了
					else{  //中心点の標高を取得するサンプリング方式の場合の処理

						Point2d point2dCenter = dataSetSquare2.getBaryCenter(); //重心を求める処理
						// Each centre sample uses a fresh point, because the object is stored in
						// the cell. Its z starts at -999 and is kept only when the lookup
						// succeeds.
						Point3d point3dCenterNew = new Point3d(point2dCenter.x , point2dCenter.y ,  -999);   //中心点と標高の代入
						boolean isOK = triPointTile.getElevationOnTin(point3dCenterNew); //TIN上にある場合はtrue
						if(isOK == true){
							dataSetSquare2.point3d = point3dCenterNew;   //中心点と標高の代入
						} //重心を求める処理

					} //中心点の標高を取得するサンプリング方式の場合の処理の終了

				} //DataSetSquare2のループの終了
				
				
				//横断図の求める処理
				dataSetSquare1.setupSection(triPointTile,  checkInfoCommon1);
				
				
			} //DataSetSquare1のループの終了
			
		}  //dataSetSquare0がnullの場合の処理の終了

		return;
		
	} //キロポスト間の格子の標高と横断図を求める処理の終了


	
	//----------------------------------------------------------------------------------------------------------------------------
	//出力ファイルの保存
	//----------------------------------------------------------------------------------------------------------------------------
	/**************************************************************************************************************************
	出力ファイルの保存
	@param dataSetPostAll
	@param boolOK
	@param folderAny
	@param checkInfoCommon1 座標の補正の元データを作成するためのCheckInfo
	@param checkInfoCommon2 座標の補正を事項するためのCheckInfo
	**************************************************************************************************************************/
	public void process30(DataSetPost[] dataSetPostAll , boolean boolOK , File folderAny , CheckInfo checkInfoCommon1 , CheckInfo checkInfoCommon2){

		//CSVフォルダ(四角形）
		processSaveCsvSquare0(dataSetPostAll, FIELD_NAME_ELEVATION);
		// The elevation, strip-average and difference CSVs are always attempted. Each one writes
		// only when the CSV square folder is set.
		processSaveCsvSquare0(dataSetPostAll, FIELD_NAME_AVERAGE);
		processSaveCsvSquare0(dataSetPostAll, FIELD_NAME_DIFFERENCE);
		
		// The plan riverbed CSVs are written only when the plan file was read.
		if(boolOK == true){  //計画河床高のＣＳＶファイルが入力された場合
			processSaveCsvSquare0(dataSetPostAll, FIELD_NAME_PLAN_RIVERBED_HIGHT);
			processSaveCsvSquare0(dataSetPostAll, FIELD_NAME_PLAN_RIVERBED_DIFF);
		}
		

		//シェープファイルフォルダ(四角形
		processSaveShpSquare0(dataSetPostAll , boolOK);

		
		//断面フォルダ
		processSaveSection0(dataSetPostAll , boolOK);

		
		//ＫＭＬファイルの処理
		if(folderAny != null){
			// Two KML surfaces are written: one at the plan riverbed heights and one at the plan
			// high-water levels. Both are skipped inside processSaveKml when there is no plan
			// file.
			processSaveKml(dataSetPostAll, boolOK, true, folderAny);//計画河床高
			processSaveKml(dataSetPostAll, boolOK, false, folderAny);//計画高水位
		}
		
		return;
		
	}  //出力ファイルの保存の終了
	
	
	//----------------------------------------------------------------------------------------------------------------------------
	//CSVフォルダ(四角形）
	//----------------------------------------------------------------------------------------------------------------------------
	private void processSaveCsvSquare0(DataSetPost[] dataSetPostAll , String stringValue){
		
		// An empty CSV square folder setting turns off this output with no message.
		String stringSaveCsvSquare = csvKirometerPostToCrossSection1Dialog.getSaveCsvSquare();
		if(stringSaveCsvSquare == null || stringSaveCsvSquare.length() == 0){
			return;
		}else{

			File folderSaveCsvSquare = new File(stringSaveCsvSquare);
			if(folderSaveCsvSquare == null){
				landReport.report(Reportable.WARNING, 
						"CSVファイルの保存フォルダ=「" + folderSaveCsvSquare.getAbsolutePath() + "」がありません");
				return;
			}  //ＣＳＶファイルの保存フォルダの存在エラーチェックの終了

			
			//ファイル数の繰り返し
			for(int ii = 0; ii < dataSetPostAll.length - 1; ii++){   //最後のキロポストには次のキロポストが無いのでファイル数は一つ少ない
				// One file is written per pair of adjacent posts. The index stops before the last
				// post, which owns no grid.
				DataSetSquare0 dataSetSquare0 = dataSetPostAll[ii].dataSetSquare0;
				if(dataSetSquare0 == null){
					ErrorLog.println("CSVKirometerPostToCrossSection1Action::processSaveCsvSquare0 dataSetSquare0 is null for ii=" + ii);
					continue;
				}else if(dataSetSquare0.hasValidTile() == false){
					// Pairs with no sampled cell produce no file, so the folder can hold fewer
					// files than there are post pairs.
					continue;
				}
				
				//ＣＳＶファイルの保存処理
				String stringFileName = stringValue + "_" + dataSetSquare0.getFileName();
				// The file name is the value kind plus both station strings. For example, posts
				// 10.0 and 10.2 give AVERAGE_10.0_10.2.csv.
				File fileCsvSquare = new File(folderSaveCsvSquare , stringFileName + ".csv");
				processSaveCsvSquare1(dataSetSquare0  , stringValue , fileCsvSquare);
	
			}  //ファイル数の繰り返すの終了
			
		}  //nullの場合の処理の終了
		
		return;

	}  //CSVフォルダ(四角形）の終了
	

	
	/**************************************************************************************************************************
	CSVフォルダ（四角形）の保存
	@param dataSetSquare0
	@param stringValue
	@param fileCsvSquare
	**************************************************************************************************************************/
	private void processSaveCsvSquare1(DataSetSquare0 dataSetSquare0 , String stringValue , File fileCsvSquare){
		
		try{
			//ＣＳＶファイルの作成
			FileOutputStream fileOutputStream = new FileOutputStream(fileCsvSquare);
			// The streams are stacked file, buffer, then PrintStream. Closing the PrintStream
			// below flushes and closes all three.
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			PrintStream printStream = new PrintStream(bufferedOutputStream);
			
			//ＣＳＶファイルを書き出す処理の保存
			int numberOutputData = processSaveCsvSquare2(dataSetSquare0 , stringValue , printStream);
			
			//ＣＳＶファイルの終了
			printStream.close();

			// The count passed here is the number of cells that got a value, which can be zero for
			// the plan kinds when no plan height applies.
			if(numberOutputData >= 0){
				landReport.reportSave(fileCsvSquare , "タイル数=" + Fmt.insertComma(numberOutputData));
			}else{
				landReport.report(Reportable.ATTENTION, 
						fileCsvSquare.getAbsolutePath() + " XY座標が一致するポイントなし");
			}
			
		}catch(FileNotFoundException except){
			// Raised when the file cannot be opened, for example when the chosen folder does not
			// exist.
			landReport.report(Reportable.WARNING, 
					fileCsvSquare.getAbsolutePath() + "を保存のため開くことができません");
		}catch(IOException except){
			landReport.report(Reportable.WARNING, 
					fileCsvSquare.getAbsolutePath() + "保存でエラーが発生しました");
		}

		return;

	}  //CSVフォルダ（四角形）の保存の終了
	
	


	/**************************************************************************************************************************
	ＣＳＶファイルを書き出す処理の保存
	@param dataSetSquare0
	@param stringValue
	@param printStream
	@return 書き出したタイルの数
	**************************************************************************************************************************/
	private int processSaveCsvSquare2(DataSetSquare0 dataSetSquare0  , String stringValue , PrintStream printStream){
		
		// Each DataSetSquare1 strip becomes one CSV line, and each of its DataSetSquare2 cells
		// becomes one column across the river.
		DataSetSquare1[] dataSetSquare1 = dataSetSquare0.dataSetSquare1;
		int numberTile     = 0;
			
		for(int ii = 0; ii < dataSetSquare1.length; ii++){
			
			// The strip average covers only valid cells and is -999 when none are valid. The same
			// value is used for every cell of the line.
			double valueAverage   = dataSetSquare1[ii].getElevationAverage();  //平均値を算出して変数に代入
						
			DataSetSquare2[] dataSetSquare2 = dataSetSquare1[ii].dataSetSquare2;
			for(int jj = 0; jj < dataSetSquare2.length; jj++){

				// Invalid cells write nothing but still get their separating comma, so columns
				// stay aligned. For a three-cell strip with the middle cell invalid, the line
				// reads 10.100,,10.300.
				if(dataSetSquare2[jj].hasValidTile() == true){
					
					String stringValue2 = null;
					// The kind string chooses which value is written. An unrecognized kind leaves
					// stringValue2 null, producing an all-empty grid.
					if(stringValue.compareTo(FIELD_NAME_ELEVATION) == 0){
						// -999 marks a missing elevation, so only values above it are written.
						if(dataSetSquare2[jj].point3d.z > -999.0){
							stringValue2 = Fmt.fmt(dataSetSquare2[jj].point3d.z , DECIMAL_PLACE_3);
						}
					}else if(stringValue.compareTo(FIELD_NAME_AVERAGE) == 0){
						if(valueAverage > -999.0){
							stringValue2 = Fmt.fmt(valueAverage , DECIMAL_PLACE_3);
						}
					}else if(stringValue.compareTo(FIELD_NAME_DIFFERENCE) == 0){
						// The difference is the cell elevation minus its strip's average. For
						// example, 10.300 − 10.200 gives 0.100.
						double valueDifference = dataSetSquare2[jj].point3d.z - valueAverage;
						stringValue2 = Fmt.fmt(valueDifference, DECIMAL_PLACE_3);
					}else if(stringValue.compareTo(FIELD_NAME_PLAN_RIVERBED_HIGHT) == 0){
						// The plan riverbed height is per strip, so every valid cell in a line
						// shows the same value.
						double value1 = dataSetSquare1[ii].value計画河床高;
						if(value1 != UNDEF_DOUBLE){
							stringValue2 = Fmt.fmt(value1, DECIMAL_PLACE_3);
						}
					}else if(stringValue.compareTo(FIELD_NAME_PLAN_RIVERBED_DIFF) == 0){
						// Null when the strip has no plan height, which leaves the field empty.
						stringValue2 = dataSetSquare2[jj].getPlanRiverbedDiffString();
					}
						
					
					if(stringValue2 != null){
						printStream.print(stringValue2);
						// Only written values are counted, so this is the number of filled cells,
						// not the number of columns.
						numberTile++;
					}
				}//有効タイルがある場合の処理の終了
				
				// A comma goes between columns but not after the last, so each line has exactly
				// one field per cell.
				if(jj < dataSetSquare2.length - 1){
					printStream.print(',');
				}
				
			} //小岸の数の繰り返しの終了
			
			// One line ends per strip, including strips with no valid cell, so the line count
			// equals the strip count.
			printStream.println();
		} //左右岸の別の繰り返しの終了
		
		
		return numberTile;
		
	}  //ＣＳＶファイルを書き出す処理の保存の終了
	
	


	//----------------------------------------------------------------------------------------------------------------------------
	//シェープファイル保存の処理
	//----------------------------------------------------------------------------------------------------------------------------
	/**************************************************************************************************************************
	シェープファイルの保存
	@param dataSetPostAll
	@param boolOK
	**************************************************************************************************************************/
	private void processSaveShpSquare0(DataSetPost[] dataSetPostAll , boolean boolOK){
		
		// An empty shapefile folder setting turns off this output.
		String stringSaveShpSquare = csvKirometerPostToCrossSection1Dialog.getSaveShpSquare();
		if(stringSaveShpSquare == null || stringSaveShpSquare.length() == 0){
			return;
		}else{

			File folderSaveShpSquare = new File(stringSaveShpSquare);
			if(folderSaveShpSquare == null){
				landReport.report(Reportable.WARNING, 
						"シェープファイルの保存フォルダ=「" + folderSaveShpSquare.getAbsolutePath() + "」がありません");
				return;
			}  //シェープファイルの保存フォルダの存在エラーチェックの終了

			//ファイル数の繰り返し
			for(int ii = 0; ii < dataSetPostAll.length - 1; ii++){   //最後のキロポストには次のキロポストが無いのでファイル数は一つ少ない
				DataSetSquare0 dataSetSquare0 = dataSetPostAll[ii].dataSetSquare0;
				if(dataSetSquare0 == null){
					ErrorLog.println("CSVKirometerPostToCrossSection1Action::processSaveShpSquare0 dataSetSquare0 is null for ii=" + ii);
					continue;
				}else if(dataSetSquare0.hasValidTile() == false){
					continue;
				}
				
				//シェープファイルの保存処理
				String stringFileName = dataSetSquare0.getFileName();
				// The shapefile name is only the two station strings, for example 10.0_10.2.shp,
				// with no value-kind prefix.
				File fileShpSquare = new File(folderSaveShpSquare , stringFileName + ".shp");
				// The whole pair goes into one shapefile, with one polygon record per valid cell.
				processSaveShpSquare1(dataSetSquare0 , boolOK , fileShpSquare);
	
			}  //ファイル数の繰り返すの終了
			
		} //保存のエラーチェックの終了
		
		return;

	}  //シェープファイルの保存の終了
	

	
	/**************************************************************************************************************************
	シェープファイルの保存
	@param dataSetSquare0
	@param boolOK
	@param fileShpSquare
	**************************************************************************************************************************/
	private void processSaveShpSquare1(DataSetSquare0 dataSetSquare0 , boolean boolOK , File fileShpSquare){
	
		//SHPダタオブジェクトの作成
		int fieldCount = 4;   //基本の属性数
		// There are four base attributes, plus two plan attributes when a plan file was read. The
		// index order below must match this count, or the arrays overrun.
		if(boolOK == true){   //計画河床高あり
			fieldCount = 6;   //計画河床高と計画河床差を追加
		}
		
		String[] fieldNames = new String[fieldCount];
		char[] fieldTypes = new char[fieldCount];	
		int[] fieldLength = new int[fieldCount];	
		int[] digitCount = new int[fieldCount];
		// These two arrays are passed as null to SHPData.
		int[] digitCountAccuracy = null;  //未使用
		int[] fieldLength2 = null;   //未定義

		int index = 0;
		fieldNames[index] = FIELD_NAME_NUMBER;
		fieldTypes[index] = 'N';    //数値タイプ
		fieldLength[index] = 10;
		digitCount[index] = 0;
		index++;

		fieldNames[index] = FIELD_NAME_ELEVATION;
		fieldTypes[index] = 'N';    //数値タイプ
		fieldLength[index] = 10;
		digitCount[index] = DECIMAL_PLACE_3;
		index++;
		
		fieldNames[index] = FIELD_NAME_AVERAGE;
		fieldTypes[index] = 'N';    //数値タイプ
		fieldLength[index] = 10;
		digitCount[index] = DECIMAL_PLACE_3;
		index++;

		fieldNames[index] = FIELD_NAME_DIFFERENCE;
		fieldTypes[index] = 'N';    //数値タイプ
		fieldLength[index] = 10;
		digitCount[index] = DECIMAL_PLACE_3;
		index++;
		
		if(boolOK == true){   //追加の2属性
			fieldNames[index] = FIELD_NAME_PLAN_RIVERBED_HIGHT;
			fieldTypes[index] = 'N';    //数値タイプ
			fieldLength[index] = 10;
			digitCount[index] = DECIMAL_PLACE_3;
			index++;

			fieldNames[index] = FIELD_NAME_PLAN_RIVERBED_DIFF;
			fieldTypes[index] = 'N';    //数値タイプ
			fieldLength[index] = 10;
			digitCount[index] = DECIMAL_PLACE_3;
			index++;
		}

		SHPData  shapeData = new SHPData(5, fileShpSquare.getName() , fileShpSquare.getAbsolutePath(), 
				fieldNames, fieldTypes, fieldLength, digitCount, digitCountAccuracy, fieldLength2,  landReport);
		// Records can be added only after the data is made editable.
		shapeData.setEditable();
		
		DataSetSquare1[] dataSetSquare1 = dataSetSquare0.dataSetSquare1;
		int numberTile = 0;   //有効なタイルの数
		for(int ii = 0; ii < dataSetSquare1.length; ii++){
			DataSetSquare2[] dataSetSquare2 = dataSetSquare1[ii].dataSetSquare2;
			
			// Strips with no valid cell add no records, but they still use up a NUMBER value,
			// because NUMBER is taken from the strip index.
			if(dataSetSquare1[ii].hasValidTile() == true){   //有効タイルがある場合の処理
				// NUMBER is the 1-based strip index along the river, so all cells of one cross
				// strip share it.
				int valueNumber = ii + 1;
				// The strip average is computed once per strip and reused for each of its cells.
				double valueAverage = dataSetSquare1[ii].getElevationAverage();
				for(int jj = 0; jj < dataSetSquare2.length; jj++){
					
					if(dataSetSquare2[jj].hasValidTile() == true){
						SHPRecord shapeRecord = shapeData.createNewRecord();
						shapeRecord.setAttributeInt(FIELD_NAME_NUMBER,           valueNumber);
						shapeRecord.setAttributeString(FIELD_NAME_ELEVATION,  Fmt.fmt(dataSetSquare2[jj].point3d.z,DECIMAL_PLACE_3));
						shapeRecord.setAttributeString(FIELD_NAME_AVERAGE,       Fmt.fmt(valueAverage, DECIMAL_PLACE_3));
						
						double valueDifference = dataSetSquare2[jj].point3d.z - valueAverage;
						shapeRecord.setAttributeString(FIELD_NAME_DIFFERENCE,    Fmt.fmt(valueDifference, DECIMAL_PLACE_3));
						// Plan attributes are set only when the plan file was read and this strip
						// has an interpolated plan height. Otherwise the fields are left unset.
						if(boolOK == true && dataSetSquare1[ii].value計画河床高 != UNDEF_DOUBLE){   //計画河床高の値がある場合
							shapeRecord.setAttributeString(FIELD_NAME_PLAN_RIVERBED_HIGHT,    Fmt.fmt(dataSetSquare1[ii].value計画河床高, DECIMAL_PLACE_3));
							String stringPlanRiverbedDiff = dataSetSquare2[jj].getPlanRiverbedDiffString();
							if(stringPlanRiverbedDiff != null){
								shapeRecord.setAttributeString(FIELD_NAME_PLAN_RIVERBED_DIFF,    stringPlanRiverbedDiff);
							}
						}  //計画河床高の値あり
						
						
						//レコードにポリゴンを追加するの処理
						Polyline3d polyline3d = dataSetSquare2[jj].createPolyline3d();
						// The ring is reversed when getArea2D returns a positive signed area, so
						// every polygon written has the same winding.
						double area2D = polyline3d.getArea2D();
						if(area2D > 0){     //面積が正の場合は向きを反転
							polyline3d.reverse();
						}
						// The polygon is written as 2D, although its ring carries the cell
						// elevation as z.
						boolean dimention2 = true;   //２次元の場合
						boolean hole = false;
						SHPPolyline shpPolygon = new SHPPolyline(polyline3d , dimention2 , hole , shapeRecord); 

						//SHPRecordに追加
						shapeRecord.addElement(shpPolygon);

						//SHPDataに追加
						shapeData.addRecord(shapeRecord);
						
						//有効タイル数の増加
						numberTile++;
						
					}  //有効なポリゴンの場合のみ
				} //格子の小崖のループの終了
				
			}  //有効タイルがある場合の処理の終了
			
		} //格子の大崖のループの終了


		//シェープファイルに書き出し
		boolean isLicenseProvisional = !hasLicense;   //ライセンスがない場合はtrue
		// Without a license, the shapefile is written in provisional form. The record count in the
		// report is the number of valid cells.
		SHPWriteUtil.writeShpFile(shapeData , fileShpSquare , landReport , "レコード数=" + Fmt.insertComma(numberTile) , isLicenseProvisional);
			
	
		return;
		
	}  //シェープファイル保存の処理の終了
	

	
	//----------------------------------------------------------------------------------------------------------------------------
	//断面フォルダの処理
	//----------------------------------------------------------------------------------------------------------------------------
	private void processSaveSection0(DataSetPost[] dataSetPostAll , boolean boolOK){
		
		//フォルダの存在チェック
		File folderSaveDxfSection = null;
		File folderSaveCsvSection = null;
		// Section drawings can go to a DXF folder, a CSV folder, or both. A set but missing folder
		// stops both outputs.
		String stringSaveDxfSection = csvKirometerPostToCrossSection1Dialog.getSaveDxfSection();
		String stringSaveCsvSection = csvKirometerPostToCrossSection1Dialog.getSaveCsvSection();

		//DXFフォルダ
		if(stringSaveDxfSection != null && stringSaveDxfSection.length() > 0){
			folderSaveDxfSection = new File(stringSaveDxfSection);
			if(folderSaveDxfSection.exists() == false){
				landReport.report(Reportable.WARNING, 
						"断面のDXFファイルの保存フォルダ=「" + folderSaveDxfSection.getAbsolutePath() + "」がありません");
				return;
			}  //ＤＸＦファイルの保存フォルダの存在エラーチェックの終了
		} //DXFフォルダ
		
		//CSVフォルダ
		if(stringSaveCsvSection != null && stringSaveCsvSection.length() > 0){
			folderSaveCsvSection = new File(stringSaveCsvSection);
			if(folderSaveCsvSection.exists() == false){
				landReport.report(Reportable.WARNING, 
						"断面のCSVファイルの保存フォルダ=「" + folderSaveCsvSection.getAbsolutePath() + "」がありません");
				return;
			}  //ＣＳＶファイルの保存フォルダの存在エラーチェックの終了
		} //CSVフォルダ

		// With neither folder set, there is nothing to write and no per-pair loop runs.
		if(folderSaveDxfSection == null && folderSaveCsvSection == null){
			return;   //いずれもnullの場合
		}

		
		//ファイル数の繰り返し
		for(int ii = 0; ii < dataSetPostAll.length - 1; ii++){   //最後のキロポストには次のキロポストが無いのでファイル数は一つ少ない
			// As with the square outputs, the last post and pairs without a grid are skipped.
			DataSetSquare0 dataSetSquare0 = dataSetPostAll[ii].dataSetSquare0;
			if(dataSetSquare0 == null){
				ErrorLog.println("CSVKirometerPostToCrossSection1Action::processSaveSection0 dataSetSquare0 is null for ii=" + ii);
				continue;
			}else if(dataSetSquare0.hasValidTile() == false){
				continue;
			}
			
			//ファイル名の取得
			String stringNameBase = dataSetSquare0.getFileName();
			
			//ＤＸＦフォルダ
			File folderDxfFile = null;
			// Each post pair gets its own subfolder named after both stations, and one file per
			// strip is written inside it.
			if(folderSaveDxfSection != null){
				folderDxfFile = new File(folderSaveDxfSection , stringNameBase);
			}
			
			//ＣＳＶフォルダ
			File folderCsvFile = null;
			if(folderSaveCsvSection != null){
				folderCsvFile = new File(folderSaveCsvSection , stringNameBase);
			}
			
			//DXFフォルダの作成
			if(folderDxfFile != null && folderDxfFile.exists() == false){
				// mkdir is called only when the subfolder is absent, so earlier runs can leave
				// files that get overwritten by name.
				folderDxfFile.mkdir();
			}
			
			//CSVフォルダの作成
			if(folderCsvFile != null && folderCsvFile.exists() == false){
				folderCsvFile.mkdir();
			}
			
			//断面の保存
			processSaveSection1(dataSetSquare0 , boolOK , stringNameBase , folderDxfFile , folderCsvFile);

		}  //ファイル数の繰り返すの終了

		
		return;
		
	}  //断面フォルダの処理の終了
	

	
	/**************************************************************************************************************************
	断面をDXFファイルとＣＳＶファイルにして保存
	@param dataSetSquare0
	@param boolOK
	@param stringNameBase
	@param folderDxfFile
	@param folderCsvFile
	**************************************************************************************************************************/
	private void processSaveSection1(DataSetSquare0 dataSetSquare0 , boolean boolOK , String stringNameBase , File folderDxfFile , File folderCsvFile){

		DataSetSquare1[] dataSetSquare1 = dataSetSquare0.dataSetSquare1;
		for(int ii = 0; ii < dataSetSquare1.length; ii++){
			
			// A strip is written only if it has a sampled cell and setupSection returned a section
			// line.
			if(dataSetSquare1[ii].hasValidTile() == true && dataSetSquare1[ii].polyline3dSection != null){
				
				//ＤＸＦファイルオブジェクトの作成
				String stringFileName = stringNameBase + "_" + Fmt.fmtZero(ii + 1  , 3);
				// The file name is the pair name plus the 1-based strip number formatted by
				// Fmt.fmtZero with width 3, for example 10.0_10.2_007 for the seventh strip.
				File fileDxfSection = null;
				if(folderDxfFile != null){
					fileDxfSection = new File(folderDxfFile , stringFileName + ".dxf");
				}
				
				//ＣＳＶファイルオブジェクトの作成
				File fileCsvSection = null;
				if(folderCsvFile != null){
					fileCsvSection = new File(folderCsvFile , stringFileName + ".csv");
				}
				
				//保存処理
				String stringNameBase2 = stringFileName.replace('.' , '_');  //ピリオドを_に変換
				processSaveSection2(dataSetSquare1[ii], boolOK, stringNameBase2, fileDxfSection, fileCsvSection);
				
			}  //有効タイルあり
			
		} //ＴＩＮのポリゴンの繰り返すの終了
		
	}  //断面をDXFファイルとＣＳＶファイルにして保存の終了
	
	
	
	/**************************************************************************************************************************
	断面をＤＸＦファイルとＣＳＶファイルにして保存
	@param dataSetSquare1
	@param boolOK
	@param stringNameBase レイヤー名に使用する
	@param fileDxfSection
	@param fileCsvSection
	**************************************************************************************************************************/
	private void processSaveSection2(DataSetSquare1 dataSetSquare1 , boolean boolOK , String stringNameBase , File fileDxfSection , File fileCsvSection){
		
		//断面線
		Polyline3d[] arrayPolyline3d = dataSetSquare1.polyline3dSection;
		// This guard repeats the caller's check, so the method is also safe to call directly on a
		// strip without a section.
		if(arrayPolyline3d == null){
			return;
		}
		
		
		//DXFファイルの作成
		DXFData dxfSection = null;
		if(fileDxfSection != null){
			// The DXF object is created only when a DXF file is wanted. Every later DXF step tests
			// dxfSection for null.
			dxfSection  = new DXFData(null, fileDxfSection.getName() , fileDxfSection.getAbsolutePath());
			
			//レイヤーの追加
			int colorIndex = 7;   //白色
			// Section polylines go on a layer named after the strip, in color index 7.
			dxfSection.addLayer(stringNameBase , colorIndex  , 0);

			// The plan layers, color indices 6 and 4, are added only with a plan file. Without
			// one, the plan lines are never drawn.
			if(boolOK == true){

				//計画河床高レイヤーの追加
				dxfSection.addLayer(LAYER_NAME_計画河床高 , 6  , 0);  //紫色
				
				//計画高水位レイヤーの追加
				dxfSection.addLayer(LAYER_NAME_計画高水位 , 4     , 0);  //シアン色

			} //boolOK=trueの場合の処理の終了

		}  //DXFファイルの作成の次の処理の終了

		
		//ＣＳＶファイルの書き込みの準備
		PrintStream printStream = null;
		// If the CSV file cannot be opened, the stack trace is printed and printStream stays null.
		// The CSV is then skipped while the DXF is still written.
		if(fileCsvSection != null){
			try{
				//ＣＳＶファイルの作成
				FileOutputStream fileOutputStream = new FileOutputStream(fileCsvSection);
				BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
				printStream = new PrintStream(bufferedOutputStream);
				
			}catch(FileNotFoundException except){
				except.printStackTrace();;
			}
		}  //ＣＳＶファイルにはここで何もしない。

		
		//基準点の座標 
		double valueX0 = dataSetSquare1.initX;
		// The strip's left-bank grid point is the origin from which the 2D section coordinates are
		// computed.
		double valueY0 = dataSetSquare1.initY;

		//断面の高さと距離の取得
		Rect2d rect2d = new Rect2d();  //高さと距離の取得用
		
		//DXF書き出し処理
		for(int ii = 0; ii < arrayPolyline3d.length; ii++){

			//断面線の作成
			int numberPoint = arrayPolyline3d[ii].size();   //点数
			// Each TIN piece is turned into a 2D section line relative to the strip's left end.
			// The frame code below treats its Y as height.
			Polyline2d line2d = Polyline2dUtil.createSectionPolyline2d(valueX0  , valueY0 , numberPoint , arrayPolyline3d[ii].getX()  , arrayPolyline3d[ii].getY() , arrayPolyline3d[ii].getZ());
			
			//DXFファイルに書き込み
			if(dxfSection != null){
				
				// Every piece goes on the strip's own layer, so a section broken by TIN gaps
				// appears as several polylines.
				dxfSection.addPolyline(line2d, stringNameBase);

			} //DXFファイルの書き込み
			
			//CSVファイルの書き込み
			if(printStream != null){
				
				//配列要素数の取得
				int dataCount = line2d.size();
				
				
				//行の繰り返し
				double[] valueX = line2d.getX();
				// Each point becomes one CSV line of X,Y with three decimals. Pieces follow one
				// another with no separator line.
				double[] valueY = line2d.getY();
				for(int jj = 0; jj < dataCount; jj++){
					String stringX = Fmt.fmt(valueX[jj] , DECIMAL_PLACE_3);
					printStream.print(stringX);
					printStream.print(',');

					String stringY = Fmt.fmt(valueY[jj] , DECIMAL_PLACE_3);
					printStream.print(stringY);

					printStream.println();  //改行を出力
				}//　行の繰り返しの終了
				
			}  //CSVファイルの書き込みの成功の場合のみ
			
			// The bounding rectangle grows over all pieces, and its maxY sets the height of the
			// vertical frame lines.
			rect2d.expand(line2d);

		} //XDFファイルとCSVファイルの書き込み
		
		
		
		//変数の作成
		double valueX1 = dataSetSquare1.termX;
		double valueY1 = dataSetSquare1.termY;
		double xDifference = valueX1 - valueX0;
		double yDifference = valueY1 - valueY0;
		// The section width is the straight distance between the strip's two end grid points. For
		// example, (0,0) to (300,400) gives 500.
		double valueXLength = Math.sqrt(xDifference*xDifference + yDifference*yDifference);

		//計画河床高・計画高水位の横線の作成
		if(dxfSection != null){   //DXFファイルがある場合

			//計画河床高ラインの作成
			if(boolOK == true){

				// This check uses Double.MAX_VALUE, the same value as UNDEF_DOUBLE, so a strip
				// without an interpolated plan height draws no line.
				if(dataSetSquare1.value計画河床高 != Double.MAX_VALUE){
					// The plan riverbed height is drawn as a horizontal line across the full
					// section width at that height.
					dxfSection.addLine(0.0,       dataSetSquare1.value計画河床高, 0.0, 
							                   valueXLength, dataSetSquare1.value計画河床高, 0.0, LAYER_NAME_計画河床高);
				}
				
				
				//計画高水位ラインの作成
				if(dataSetSquare1.value計画高水位 != Double.MAX_VALUE){
					dxfSection.addLine(0.0,       dataSetSquare1.value計画高水位, 0.0, 
							                   valueXLength, dataSetSquare1.value計画高水位, 0.0, LAYER_NAME_計画高水位);
				}

			} //boolOK=trueの場合の処理の終了

		}  //DXFファイルがある場合の処理の終了

		
		//水平線・垂直線の作成
		if(dxfSection != null){

			//水平線
			dxfSection.addLine(0.0,     0.0,         0.0, 
					                   valueXLength, 0.0, 0.0, "0");
			
			
			//垂直線
			dxfSection.addLine(0.0,  0.0,        0.0, 
	                            0.0, rect2d.maxY, 0.0,  "0");
			// The frame on layer "0" is a baseline at height 0 from 0 to the section width, plus
			// verticals at both ends up to the highest section point. When all heights are
			// negative, the verticals run downward.
			dxfSection.addLine(valueXLength,  0.0,        0.0, 
		            valueXLength, rect2d.maxY, 0.0,  "0");
			
		}  //水平線・垂直線の作成の終了

			
		//ＤＸＦファイルの保存処理
		if(dxfSection != null && dxfSection.hasEntity() == true){
			// The drawing extents are recomputed from the added entities before writing, and only
			// when at least one entity exists.
			dxfSection.updateDataRect();
			
			//ファイルに書き込みと公式属性の追加
			ArrayList[][]  pairArrayList = null;
			boolean boolProvisional = !hasLicense;
			// The save is reported only when the write succeeds. Without a license, the file is
			// written as provisional.
			if(dxfSection.writeToFile(fileDxfSection.getAbsolutePath() , pairArrayList , boolProvisional, landReport) == true){
				landReport.reportSave(fileDxfSection);
			}

		}  //DXFファイルの保存処理の終了
		
		//ＣＳＶファイルの保存処理
		if(printStream != null){
			// The section CSV is closed after the DXF step, so all pieces written in the loop
			// above reach the file.
			printStream.close();
		}
		
	}  //断面をＤＸＦファイルとＣＳＶファイルにして保存の終了
	
	

	//----------------------------------------------------------------------------------------------------------------------------
	//ＫＭＬファイルの処理
	//----------------------------------------------------------------------------------------------------------------------------
	/**
	 * @param dataSetPostAll 距離標配列
	 * @param boolOK 計画河床高のＣＳＶファイルが入力されたか否か
	 * @param riverbed　河床高か計画高水位か
	 * @param folderAny ファイル保存フォルダ
	 */
	private void processSaveKml(DataSetPost[] dataSetPostAll , boolean boolOK ,  boolean riverbed , File folderAny){
		
		// KML needs both the check-file folder and a plan file, so it is written only when both
		// were given.
		if(folderAny == null){
			return;
		}
		if(boolOK == false){
			return;
		}
		
		
		//頂点（Point）の配列の作成
		Polyline3d line3dSideInit = new Polyline3d(dataSetPostAll.length);
		// Two bank lines are built at the original (not offset) post positions. Both take the same
		// plan value as z, and posts without that value are left out of both lines.
		Polyline3d line3dSideTerm = new Polyline3d(dataSetPostAll.length);
		for(int ii = 0; ii < dataSetPostAll.length; ii++){
			if(riverbed == true){
				if(dataSetPostAll[ii].value計画河床高 != UNDEF_DOUBLE){
					line3dSideInit.add(dataSetPostAll[ii].initX  , dataSetPostAll[ii].initY,  dataSetPostAll[ii].value計画河床高);
					line3dSideTerm.add(dataSetPostAll[ii].termX  , dataSetPostAll[ii].termY,  dataSetPostAll[ii].value計画河床高);
				}
			}else{
				if(dataSetPostAll[ii].value計画高水位 != UNDEF_DOUBLE){
					line3dSideInit.add(dataSetPostAll[ii].initX  , dataSetPostAll[ii].initY,  dataSetPostAll[ii].value計画高水位);
					line3dSideTerm.add(dataSetPostAll[ii].termX  , dataSetPostAll[ii].termY,  dataSetPostAll[ii].value計画高水位);
				}
			}
		} //頂点（Point）の配列の作成
		
		//２点以上か確認
		if(line3dSideInit.size() < 2 || line3dSideTerm.size() < 2){   //２点以上はある否か
			// A surface needs at least two stations on each bank, so fewer than two matched posts
			// produces no KML.
			Chk.wrt("CSVKirometerPostToCrossSection1Action::processSaveKml under two");			
			return;
		}
		

		//ポリゴンの作成
		TriPoint[] triPointAll = Polyline3dUtil.createTriPointFromTwoPolyline(line3dSideInit , line3dSideTerm , true , true);
		// The two bank lines are joined into a triangle strip, which becomes the KML polygon
		// surface.
		if(triPointAll  == null){
			Chk.wrt("CSVKirometerPostToCrossSection1Action::processSaveKml null triPoint");
			return;
		}else{
			Chk.wrt("CSVKirometerPostToCrossSection1Action::processSaveKml triPoint.length = " + triPointAll.length);
		}
				
		
		//ＫＭＬファイルの初期化
		String stringLayerName = null;
		String stringLayerNameFileName = null;
		if(riverbed == true){
			// The file is named after the plan riverbed field name, while the placemark inside
			// uses the layer name.
			stringLayerName = FIELD_NAME_PLAN_RIVERBED_HIGHT;
			stringLayerNameFileName = LAYER_NAME_計画河床高;
		}else{
			// The high-water surface is saved as a file named after the plan high-water name.
			stringLayerName = "計画高水位";
			stringLayerNameFileName = LAYER_NAME_計画高水位;
		}
		
		
        //de.micromata.opengis.kml.v_2_2_0.KMLの作成
        Kml kml = new Kml();
        
        //Folderの作成
        Folder folder = kml.createAndSetFolder();
        
        //Placemarkの作成
        int coordinateSystemNumber = csvKirometerPostToCrossSection1Dialog.getCoordSystemNumber();
        // The dialog's coordinate system number is passed to convert plan coordinates for KML.
        // hasAltitude false, so the placemarks are written without altitude.
        boolean hasAltitude = false;
        // Each triangle is drawn filled in cyan with a blue outline at 0.5 transparency.
        KMLSaveUtil.addPlacemarkPolygonToFolder(stringLayerNameFileName, triPointAll, true, coordinateSystemNumber,  hasAltitude,  Color.BLUE, Color.CYAN, TRANSPARENCY, folder);
        
        //ＫＭＬファイルの保存
        File fileKml = new File(folderAny , stringLayerName + ".kml");
        // Any failure while marshalling only prints a stack trace, with no entry in the report.
        try {
        	//保存
			kml.marshal(fileKml);
			
	        //レポートにファイル名を記録
	        landReport.reportSave(fileKml);

		} catch (Exception except) {
			except.printStackTrace();  //エラーの表示
			return;
		}
        
		return;
		
	}  //ＫＭＬファイルの処理の終了

	
	
	//----------------------------------------------------------------------------------------------------------------------------
	//左岸と右岸の間の矩形の作成
	//----------------------------------------------------------------------------------------------------------------------------

	/**************************************************************************************************************************
	隣接するキロポスト間の矩形の作成処理
	@param dataSetPostAll
	@param checkInfoCommon1 座標の補正の元データを作成するためのCheckInfo
	@param checkInfoCommon2 座標の補正を事項するためのCheckInfo
	@return 常にtrue
	**************************************************************************************************************************/
	public boolean createDataSetSquare0(DataSetPost[] dataSetPostAll , CheckInfo checkInfoCommon1 , CheckInfo checkInfoCommon2){
		
		//左岸と右岸のキロポスト間の距離の合計と平均値の計算
		double lengthTotal = 0.0;
		// The bank-to-bank width of every post is averaged, and the result sets one cross-river
		// cell count shared by all post pairs.
		for(int ii = 0; ii < dataSetPostAll.length; ii++){ 
			double xDifference = dataSetPostAll[ii].termX - dataSetPostAll[ii].initX;
			double yDifference = dataSetPostAll[ii].termY - dataSetPostAll[ii].initY;
			double length = Math.sqrt(xDifference*xDifference + yDifference*yDifference);
			lengthTotal += length;
		}
		// The post array is never empty here, because processOpenCsvPost returns null for zero
		// rows.
		double lengthAverage = lengthTotal/dataSetPostAll.length;
		landReport.report(Reportable.REPORT, 
		"左岸と右岸のキロポスト間の距離の平均 = " + Fmt.fmt(lengthAverage, 3));
		

		//左岸と右岸の間の分割数の計算
		int numberDivision = (int)(lengthAverage/csvKirometerPostToCrossSection1Dialog.getMeshSize());   //キロポストの間の分割
		// The cell count across the river is the average width divided by the mesh size,
		// truncated. For example, 123.4 with mesh 5 gives 24 cells. A mean width below one mesh
		// gives 0 cells.
		landReport.report(Reportable.REPORT, 
		"左岸と右岸の間の分割数 = " + numberDivision);
		

		//左岸と右岸の分割した矩形の作成
		consecutiveChecked = 0;
		// Each grid is stored on the first post of its pair, so n posts produce n−1 grids and the
		// last post never has one.
		for(int ii = 1; ii < dataSetPostAll.length; ii++){
			createDataSetSquare1(dataSetPostAll[ii - 1] , dataSetPostAll[ii] , numberDivision , checkInfoCommon1 , checkInfoCommon2);
		}
		
		
		//終了
		return true;
		
	}  //隣接するキロポスト間の矩形の作成処理の終了
	
	
	
	/**************************************************************************************************************************
	２つのキロポスト間の矩形の作成
	@param dataSetPost00
	@param dataSetPost01
	@param numberDivision
	@param checkInfoCommon1  座標の補正の元データを作成するためのCheckInfo
	@param checkInfoCommon2  座標の補正を事項するためのCheckInfo
	**************************************************************************************************************************/
	public void createDataSetSquare1(DataSetPost dataSetPost00 , DataSetPost dataSetPost01 , int numberDivision  , CheckInfo checkInfoCommon1 , CheckInfo checkInfoCommon2){
		
		
		//左右岸間の矩形の座標（XとY）を計算
		double xInitDifference = dataSetPost01.initX - dataSetPost00.initX;
		double yInitDifference = dataSetPost01.initY - dataSetPost00.initY;
		// distInit is the distance along the left bank between the two posts, and distTerm the
		// distance along the right bank.
		double distInit = Math.sqrt(xInitDifference*xInitDifference + yInitDifference*yInitDifference);
		double xTermDifference = dataSetPost01.termX - dataSetPost00.termX;
		double yTermDifference = dataSetPost01.termY - dataSetPost00.termY;
		double distTerm = Math.sqrt(xTermDifference*xTermDifference + yTermDifference*yTermDifference);
		// The mean of the two bank distances selects the along-river division band below.
		double distAverage = (distInit + distTerm)/2;

		
		//キロメートル間隔の分割数の計算（小崖の数）
		//左岸と右岸の間の分割数と間違えないように
		int numberDivisionKm = 0;  //キロメートル間隔の分割数
		// The band value is a fixed count, not a length. A mean under 300 gives 200, under 500
		// gives 400, under 700 gives 800, and under 900 gives 1000. A mean of 900 or more warns
		// and returns without a grid for this pair.
		if(distAverage < 300){  //300m未満の場合
			numberDivisionKm = 200;
		}else if(distAverage < 500){   //300から499mの場合
			numberDivisionKm = 400;
		}else if(distAverage < 500){
			numberDivisionKm = 600;
		}else if(distAverage < 700){   //500から699mの場合
			numberDivisionKm = 800;
		}else if(distAverage < 900){   //700から899mの場合
			numberDivisionKm = 1000;
		}else{
			ErrorLog.println("CSVKirometerPostToCrossSection1Action::createDataSetSquare1 distAverage = " + distAverage);
			landReport.report(Reportable.WARNING, 
			"左または右の隣接するキロポスト間の距離が空きすぎています");
			return;
		}

		
		//矩形の作成 
		int numberDivisionKm2 = (int)(numberDivisionKm/csvKirometerPostToCrossSection1Dialog.getMeshSize() + 0.0001);   //メッシュごとの分割
		double[][] xx = new double[numberDivisionKm2 + 1][];
		double[][] yy = new double[numberDivisionKm2 + 1][];
		// There is one more row of grid points than strips, so rows 0 and numberDivisionKm2 sit
		// exactly on the two posts.
		for(int ii = 0; ii <= numberDivisionKm2; ii++){   //小崖
			
			//キロメートル分割の場合の矩形の左岸と右岸（上面と下面）の座標（Initから上、Termから下）
			double xInit = dataSetPost00.initX + xInitDifference/numberDivisionKm2*ii;   //小崖
			// Row ii is placed by moving each bank point the same fraction ii/numberDivisionKm2 of
			// the way from this post to the next.
			double yInit = dataSetPost00.initY + yInitDifference/numberDivisionKm2*ii;   //小崖
			double xTerm = dataSetPost00.termX + xTermDifference/numberDivisionKm2*ii;   //小崖
			double yTerm = dataSetPost00.termY + yTermDifference/numberDivisionKm2*ii;   //小崖

			// The step across is the row's bank-to-bank vector split into numberDivision equal
			// parts, so every row has the same number of cells even when widths differ.
			double xDifference = (xTerm - xInit)/numberDivision;
			double yDifference = (yTerm - yInit)/numberDivision;
			
			//格子点の代入
			xx[ii] = new double[numberDivision + 1];
			yy[ii] = new double[numberDivision + 1];
			for(int jj = 0; jj <= numberDivision; jj++){   //大崖
				// Grid point jj lies jj steps from the left bank; jj equal to numberDivision lands
				// on the right-bank point.
				xx[ii][jj] = xInit + xDifference*jj;
				yy[ii][jj] = yInit + yDifference*jj;
			} //大崖のループの終了
			
		} //小崖のループの終了
		
		
		DataSetSquare0 dataSetSquare0 = new DataSetSquare0(dataSetPost00 , dataSetPost01);
		// Each strip lies between grid rows ii and ii+1, so there are numberDivisionKm2 strips.
		dataSetSquare0.dataSetSquare1 = new DataSetSquare1[xx.length - 1];
		for(int ii = 0; ii < xx.length - 1; ii++){
			DataSetSquare2[] dataSetSquare2 = new DataSetSquare2[xx[ii].length - 1];
			// A strip's section line runs from the first to the last point of its upstream row ii.
			// setupSection later cuts this segment across the TIN.
			dataSetSquare0.dataSetSquare1[ii] = new DataSetSquare1(dataSetSquare2 , xx[ii][0] , yy[ii][0] , xx[ii][xx[ii].length-1] , yy[ii][yy[ii].length-1]);
			// The plan riverbed height is interpolated linearly to row ii, and only when both
			// posts have a value. For example, from 10.0 to 9.0 over 80 strips, strip 20 gets 10.0
			// − 1.0/80×20 = 9.75.
			if(dataSetPost00.value計画河床高 != UNDEF_DOUBLE && dataSetPost01.value計画河床高 != UNDEF_DOUBLE){
				double yDifference = dataSetPost01.value計画河床高 - dataSetPost00.value計画河床高;
				double valueRiversideHeightInit = dataSetPost00.value計画河床高 + yDifference/numberDivisionKm2*ii;   //小崖
				dataSetSquare0.dataSetSquare1[ii].value計画河床高 = valueRiversideHeightInit;
			}
			// The plan high-water level is interpolated the same way, independently of the
			// riverbed height.
			if(dataSetPost00.value計画高水位 != UNDEF_DOUBLE && dataSetPost01.value計画高水位 != UNDEF_DOUBLE){
				double yDifference = dataSetPost01.value計画高水位 - dataSetPost00.value計画高水位;
				double valueRiversideHeightInit = dataSetPost00.value計画高水位 + yDifference/numberDivisionKm2*ii;   //小崖
				dataSetSquare0.dataSetSquare1[ii].value計画高水位 = valueRiversideHeightInit;
			}
			
			DataSetSquare2 dataSetSquare2New = null;
			for(int jj = 0; jj < xx[ii].length - 1; jj++){
				// The cell ring visits (ii,jj), (ii+1,jj), (ii+1,jj+1), (ii,jj+1) and closes at
				// the start. This gives the four corners at indices 0 to 3 that corner sampling
				// reads.
				Polyline2d polyline2d = new Polyline2d(5);
				polyline2d.add(xx[ii][jj]      , yy[ii][jj]);
				polyline2d.add(xx[ii+1][jj]    , yy[ii+1][jj]);
				polyline2d.add(xx[ii+1][jj+1]  , yy[ii+1][jj+1]);
				polyline2d.add(xx[ii][jj+1]    , yy[ii][jj+1]);
				polyline2d.add(xx[ii][jj]      , yy[ii][jj]);  //始点に戻す
				dataSetSquare2New = new DataSetSquare2(polyline2d ,  dataSetSquare0.dataSetSquare1[ii]);
				dataSetSquare0.dataSetSquare1[ii].dataSetSquare2[jj] = dataSetSquare2New;
			}

		}
		
		// Attaching the grid only at the end means a pair skipped by the distance check leaves the
		// post's grid null.
		dataSetPost00.setDataSetSquare0(dataSetSquare0);
		
		return;
		
	}  //２つのキロポスト間の矩形の作成の終了

	
	
	//----------------------------------------------------------------------------------------------------------------------------
	//ＴＩＮのデータツリーのクラス
	//----------------------------------------------------------------------------------------------------------------------------
	private class DataSetTin{
		File folderOpenTinTxt;
		File[] fileOpenTinTxt;
		private String stringPrefix;
		/**
		 * The tile stays null until process10 reads the TIN triangles overlapping the post ring.
		 */
		TriPointTile triPointTile = null;

		DataSetTin(File folderOpenTinTxt , File[] fileOpenTinTxt){
			this.folderOpenTinTxt = folderOpenTinTxt; 
			this.fileOpenTinTxt = fileOpenTinTxt;
		}

		String getStringPrefixForDxf(){
			return stringPrefix.replace('.' , '_');
		}

	}   //ＴＩＮのデータツリーのクラスの終了

	
	//----------------------------------------------------------------------------------------------------------------------------
	//左岸と右岸の格子のクラス（実際の矩形）
	//----------------------------------------------------------------------------------------------------------------------------
	private class DataSetSquare2{
		final Polyline2d polyline2d;
		final DataSetSquare1 dataSetSquare1;
		/**
		 * point3d is set only when TIN sampling succeeds. Its z is the cell elevation and its x,y
		 * the cell barycentre.
		 */
		Point3d point3d = null;   //ＴＩＮが無い場合はnull
		DataSetSquare2(Polyline2d polyline2d , DataSetSquare1 dataSetSquare1){
			this.polyline2d = polyline2d;
			this.dataSetSquare1 = dataSetSquare1;
		}
		
		//重心の取得
		public Point2d getBaryCenter(){
			// Both sampling modes use the ring's barycentre for the stored x,y.
			Point2d pointCenter = polyline2d.getBaryCenter();
			return pointCenter;
		}

		//有効タイルあるの否か
		boolean hasValidTile(){
			if(point3d != null){
				return true;   //有効タイルがある場合
			}else{
				return false;
			}
		}  //有効タイルあるの否かの処理の終了
		
		/**
		 * The cell ring gets a constant z: the sampled elevation, or -999 when the cell has none.
		 */
		Polyline3d createPolyline3d(){
			if(point3d != null){
				return polyline2d.createPolyline3d(point3d.z);
			}else{
				return polyline2d.createPolyline3d(-999.0);
			}
		}
		
		
		/**
		 * The difference is the cell elevation minus its strip's plan riverbed height. For
		 * example, 9.5 − 9.75 gives -0.250. The result is null when either value is missing.
		 */
		String getPlanRiverbedDiffString(){
			if(point3d != null){
				if(dataSetSquare1.value計画河床高 != UNDEF_DOUBLE){
					double valueDiff = point3d.z - dataSetSquare1.value計画河床高;
					String stringPlanRiverbedDiff = Fmt.fmt(valueDiff , DECIMAL_PLACE_3);
					return stringPlanRiverbedDiff;
				}
			}
			return null;  //該当なしの場合
		}
	}  //左岸と右岸の格子のクラスの終了

	
	//----------------------------------------------------------------------------------------------------------------------------
	//左岸と右岸の格子のクラス（大崖）
	//----------------------------------------------------------------------------------------------------------------------------
	private class DataSetSquare1{
		final DataSetSquare2[] dataSetSquare2;
		final double initX;
		final double initY;
		final double termX;
		final double termY;
		/**
		 * The section pieces for this strip are set by setupSection and stay null when the cut
		 * returns nothing.
		 */
		Polyline3d[] polyline3dSection;
		/**
		 * These start undefined and are set only by createDataSetSquare1, when both neighboring
		 * posts carry the value.
		 */
		double value計画河床高 = UNDEF_DOUBLE;   //格子（四角形）単位の場合
		double value計画高水位 = UNDEF_DOUBLE;   //格子（四角形）単位の場合

		DataSetSquare1(DataSetSquare2[] dataSetSquare2  , double initX , double initY , double termX , double termY){
			this.dataSetSquare2 = dataSetSquare2;
			this.initX = initX;
			this.initY = initY;
			this.termX = termX;
			this.termY = termY;
		}
		
		//横断図の求める処理
		void setupSection(TriPointTile triPointTile , CheckInfo checkInfoCommon1){
			// The section line is cut between the strip's two end grid points over the TIN, and
			// may come back as several pieces or null.
			polyline3dSection = new TriPointTileProcess().getPolyline3dOnTin(initX , initY , termX , termY , triPointTile);
			if(polyline3dSection != null){
				for(int ii = 0; ii < polyline3dSection.length; ii++){
					Polyline3d polyline3d = (Polyline3d)polyline3dSection[ii].clone();  //元の断面線を変更しないようにクローンを渡す
					checkInfoCommon1.addInfo(ii+1 , "section", polyline3d , polyline3d.getFirstPoint() , polyline3d);
				}
			}
			
		} //横断図の求める処理

		boolean hasValidTile(){
			// A strip counts as valid as soon as one of its cells has a sampled elevation.
			for(int ii = 0; ii < dataSetSquare2.length; ii++){
				if(dataSetSquare2[ii].hasValidTile() == true){
					return true;   //有効タイルがある場合
				}
			}
			return false;  //上記のループから出た場合
		}  //有効タイルあるの否かの処理の終了
		
		//有効タイルの標高の平均値を計算
		double getElevationAverage(){   //小崖単位の場合
			// Only valid cells are averaged. For example, cells at 10.1 and 10.3, with one
			// invalid, give 10.2. -999 is returned when none are valid.
			int numberTile = 0;     //有効タイルの数
			double elevationTotal = 0.0;
			for(int jj = 0; jj < dataSetSquare2.length; jj++){
				
				if(dataSetSquare2[jj].hasValidTile() == true){
					elevationTotal += dataSetSquare2[jj].point3d.z;
					numberTile++;
				}
				
			}

			//平均値を戻す
			if(numberTile > 0){
				return elevationTotal/numberTile;
			}else{
				return -999.0;
			}
			
		}  //有効タイルの標高の平均値を計算
	}  //左岸と右岸の格子のクラスの終了

	
	//----------------------------------------------------------------------------------------------------------------------------
	//小崖、大崖のデータツリーのクラス（2つのキロポストの間）
	//----------------------------------------------------------------------------------------------------------------------------
	private class DataSetSquare0{
		final DataSetPost dataSetPost0;
		final DataSetPost dataSetPost1;
		final String numberOriginalInit;
		final String numberOriginalTerm;
		/**
		 * The strip array is filled right after construction, before the grid is attached to its
		 * post, so the methods below can iterate it.
		 */
		DataSetSquare1[] dataSetSquare1;
		
		DataSetSquare0(DataSetPost dataSetPost0 , DataSetPost dataSetPost1){
			this.dataSetPost0 = dataSetPost0;
			this.dataSetPost1 = dataSetPost1;
			this.numberOriginalInit = dataSetPost0.getNumberOriginal();
			this.numberOriginalTerm = dataSetPost1.getNumberOriginal();
		}

		//有効タイルあるの否か
		boolean hasValidTile(){
			for(int ii = 0; ii < dataSetSquare1.length; ii++){
				if(dataSetSquare1[ii].hasValidTile() == true){
					return true;   //有効タイルがある場合
				}
			}
			return false;  //上記のループから出た場合
		}  //有効タイルあるの否かの処理の終了
		
		//ファイル名の取得
		String getFileName(){
			// The base name joins the two station strings, for example 10.0_10.2. It names the
			// square CSVs, the shapefiles and the section subfolders.
			String stringName = numberOriginalInit + "_" + numberOriginalTerm;
			return stringName;
		}
	}  //小崖、大崖のデータツリーのクラスの終了
	

	
	//----------------------------------------------------------------------------------------------------------------------------
	//キロポストのデータクラス
	//----------------------------------------------------------------------------------------------------------------------------
	private class DataSetPost{
		/**
		 * The column layout is: 0 station, 1 left Y, 2 left X, 3 left H23 z, 4 left H28 z, 5
		 * distance, 8 right Y, 9 right X, 10 right H23 z, 11 right H28 z. Y comes before X on both
		 * banks.
		 */
		String[]          stringRow;    //キロポストの元のＣＳＶの１行文字列の配列
		final double initX;     //変換座標系の座標単位
		final double initY;
		final double termX;
		final double termY;
		/**
		 * The offset points extend the bank-to-bank line outward past each bank by the dialog's
		 * section offset. They are used for the TIN read ring and the per-post sections.
		 */
		final double initXoffset;    //Offsetで延長した点
		final double initYoffset;
		final double termXoffset;
		final double termYoffset;
		Polyline3d[][]    polyline3dSection;
		ArrayList arrayListLasPointPlane = new ArrayList(10000);   //平面図の頂点         
		ArrayList arrayListLasPointSection = new ArrayList(10000); //断面図の頂点           
		
		private DataSetSquare0 dataSetSquare0;    //このキロポストから次のキロポストまでのデータセット
		/**
		 * These start undefined and are set only when a plan CSV row matches this post's station
		 * within 0.1.
		 */
		double value計画河床高 = UNDEF_DOUBLE;
		double value計画高水位 = UNDEF_DOUBLE;

		
		DataSetPost(String[] stringRow){
			
			this.stringRow = stringRow;    //キロポストの元のＣＳＶの１行文字列の配列
			// X comes from column 2 and Y from column 1, so swapping these columns would mirror
			// every grid.
			initX = StringUtil.parseDouble(stringRow[2]);       //変換座標系の座標単位
			initY = StringUtil.parseDouble(stringRow[1]);
			termX = StringUtil.parseDouble(stringRow[9]);
			termY = StringUtil.parseDouble(stringRow[8]);
			
			//Offsetで線を延長する処理
			double valueOffset = csvKirometerPostToCrossSection1Dialog.getSectionOffset();
			// The call gets the right-bank point first and the left-bank point second. Its result
			// is read from Geom2d's static intersection fields straight away, and on false the
			// plain left-bank point is kept.
			if(Geom2d.getExtendPoint(termX, termY, initX, initY, valueOffset) == true){
				initXoffset = Geom2d.intersectionX;
				initYoffset = Geom2d.intersectionY;
			}else{
				ErrorLog.println("CSVKirometerPostToCrossSection1Action::DataSetPost fail offset init");
				initXoffset = initX;
				initYoffset = initY;
			}
			// The same call with the points reversed gives the offset right-bank end, with the
			// same fallback to the plain point on failure.
			if(Geom2d.getExtendPoint(initX, initY, termX, termY, valueOffset) == true){
				termXoffset = Geom2d.intersectionX;
				termYoffset = Geom2d.intersectionY;
			}else{
				ErrorLog.println("CSVKirometerPostToCrossSection1Action::DataSetPost fail offset init");
				termXoffset = termX;
				termYoffset = termY;
			}
		}//コンストラクタの終了
		
		//距離標（そのまま）
		String getNumberOriginal(){
			// The station text is used as it appears in the CSV for labels and file names, so it
			// also decides the output file names.
			return stringRow[0];
		}
		
		//距離標（double型）
		double getNumberOriginalDouble(){
			// The numeric station is what processOpenCsvPlan compares against plan rows.
			return StringUtil.parseDouble(stringRow[0]);
		}
		
		//距離
		double getDistance(){
			return StringUtil.parseDouble(stringRow[5]);
		}
		
		//左岸の平面位置
		double getInitX(){
			// These getters re-parse the same columns as the constructor, giving the same values
			// as initX and initY.
			return StringUtil.parseDouble(stringRow[2]);
		}
		double getInitY(){
			return StringUtil.parseDouble(stringRow[1]);
		}
		
		//標高のH23
		double getInitZ_H23(){
			return StringUtil.parseDouble(stringRow[3]);
		}
		
		//右岸の平面位置
		double getTermX(){
			return StringUtil.parseDouble(stringRow[9]);
		}
		double getTermY(){
			return StringUtil.parseDouble(stringRow[8]);
		}
		
		//標高のH23
		double getTermZ_H23(){
			return StringUtil.parseDouble(stringRow[10]);
		}
		
		//線の作成（標高はH23）
		Polyline3d createPolyline3dH23(){
			// The check line uses the H23 elevations from columns 3 and 10.
			double xInit = StringUtil.parseDouble(stringRow[2]);
			double yInit = StringUtil.parseDouble(stringRow[1]);
			double zInit = StringUtil.parseDouble(stringRow[3]);
			double xTerm = StringUtil.parseDouble(stringRow[9]);
			double yTerm = StringUtil.parseDouble(stringRow[8]);
			double zTerm = StringUtil.parseDouble(stringRow[10]);
			Polyline3d line3d = new Polyline3d(2);  //点数を指定する
			line3d.add(xInit , yInit , zInit);
			line3d.add(xTerm , yTerm , zTerm);
			
			return line3d;
		}

		//線の作成（標高はH28）
		Polyline3d createPolyline3dH28(){
			double xInit = StringUtil.parseDouble(stringRow[2]);
			double yInit = StringUtil.parseDouble(stringRow[1]);
			// The H28 line uses columns 4 and 11 in place of the H23 columns.
			double zInit = StringUtil.parseDouble(stringRow[4]);
			double xTerm = StringUtil.parseDouble(stringRow[9]);
			double yTerm = StringUtil.parseDouble(stringRow[8]);
			double zTerm = StringUtil.parseDouble(stringRow[11]);
			Polyline3d line3d = new Polyline3d(2);  //点数を指定する
			line3d.add(xInit , yInit , zInit);
			line3d.add(xTerm , yTerm , zTerm);
			
			return line3d;
		}
		
		//ＣＳＶの任意の欄indexの値
		String getStringRow(int index){
			// An out-of-range index is logged and returns null instead of throwing.
			if(index < 0 || index >= stringRow.length){
				ErrorLog.println("CSVKirometerPostToCrossSection1Action::DataSetPost::getStringRow index=" + index   );
				return null;
			}else{
				return stringRow[index];
			}
		}
		
		//左岸のキロポストと右岸のキロポストの距離
		double getLengthBetweenPost(){
			// This is the straight bank-to-bank width between the raw, unextended bank points.
			double xDifference = termX - initX;
			double yDifference = termY - initY;
			double length = Math.sqrt(xDifference*xDifference + yDifference*yDifference);
			return length;
		}  //左岸と右岸のキロポストの距離の取得の終了

		/**
		 * The grid is set only by createDataSetSquare1 for the first post of a pair; otherwise it
		 * stays null.
		 */
		void setDataSetSquare0(DataSetSquare0 dataSetSquare0){
			this.dataSetSquare0 = dataSetSquare0;
		}

		DataSetSquare0 getDataSetSquare0(){
			return this.dataSetSquare0;
		}
		
	}  //キロポストのデータクラスの終了
	
}  //ＣＳＶのキロポストから横断図を作成するクラスの終了
