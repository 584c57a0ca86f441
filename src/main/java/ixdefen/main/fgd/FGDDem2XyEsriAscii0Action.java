/*
 * Converts a folder of elevation-model XML into one ESRI ASCII raster per map sheet, in plane
 * rectangular coordinates. processDialog collects the settings in a dialog that is kept between
 * runs. The process00 to process04 chain reads every option back from that dialog, so
 * processDialog must have returned true first. process03 builds a latitude/longitude grid from the
 * XML and takes its XY extent, clipping it to a TIN when a range file is given, then splits the
 * extent into sheets. For each sheet, process04 samples cell centres, converts each sample to
 * latitude/longitude to look up its height, writes the hits and adds the sheet's outline to the
 * second info panel.
 */
package ixdefen.main.fgd;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.txt.TXTEsriAsciiPointWriter;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetSet;
import ixdefen.util.SheetUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 数値標高モデルを「EsriASCII」ラスターへ変換(XY)を行うハンドラです。
 */
public class FGDDem2XyEsriAscii0Action extends WelraTroAction {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	
	/**  メニュー名 */
	public static final String MENU_NAME = "数値標高モデルをEsriASCIIラスターへ変換(XY)";
	
	/**
	 * 平面直角座標系の番号を指定するダイアログ
	 */
	private FGDDem2XyEsriAscii0Dialog fgdDem2XyEsriAscii0Dialog;
	
	/** 値の格納単位をコーナーにするならtrue、セルにするならfalseです。 */
	private static final boolean IS_SAVE_TYPE_CORNEER_TRUR = true;
	
	/** 座標値の小数点以下桁数 */
	private static final int DECIMAL_PLACE_HORIZONTAL_1 = 1;
	
	
	
	/**
	 * コンストラクタ
	 * @param licenseRegister ライセンスが登録済みの場合true
	 * @param appMediator appMediator
	 */
	public FGDDem2XyEsriAscii0Action(boolean licenseRegister,AppMediator appMediator){
		super(MENU_NAME,licenseRegister,appMediator);
	}

	
	
	
	
	/**
	 * ダイアログを表示します。
	 * @return 「キャンセル」でfalseです。
	 */
	@Override
	public boolean processDialog(){
		//計測系初期化
		super.measureInitialize();
		
		// When AppOpt reports a valid license, hasLicense is forced true so the warning below is
		// skipped; otherwise hasLicense keeps the value it already had.
		if(AppOpt.isLicenseOK()){
			//ライセンスがあれば、警告ダイアログを出さない
			hasLicense = true;
		}
		
		//ライセンスがなければ、警告ダイアログを出す
		if(!hasLicense){
			//警告
			if(!appMediator.showConfirmDialog(MENU_NAME,"ライセンスが設定されていないので、一部のデータを改変します")){
				//キャンセル
				return false;
			}
		}
		
		LandFrame landFrame = appMediator.getLandFrame();
		
		{
		
			// The dialog is created, packed and centred only on first use; later runs reuse the
			// same instance and only call initialize again.
			if(fgdDem2XyEsriAscii0Dialog == null){
				//ダイアログを作成
				fgdDem2XyEsriAscii0Dialog = new FGDDem2XyEsriAscii0Dialog(MENU_NAME,appMediator);
				//ダイアログを初期化
				fgdDem2XyEsriAscii0Dialog.initialize();
				//サイズ設定
				fgdDem2XyEsriAscii0Dialog.pack();
				// ダイアログをフレームの中央に表示
				fgdDem2XyEsriAscii0Dialog.setLocationToCenter(landFrame);
			}else{
				fgdDem2XyEsriAscii0Dialog.initialize();
			}

			//ダイアログを表示
			fgdDem2XyEsriAscii0Dialog.setVisible(true);
			
			// Cancelling here returns false before any of the settings read by process02 to
			// process04 are used.
			if(!fgdDem2XyEsriAscii0Dialog.isOK()){
				//キャンセル
				return false;
			}
			
		}
		return true;
	}
	//***************************************************************************

	
	
	
	/**
	 *  実行します。
	 * @param checkInfo  情報パネル確認処理を行う場合、ここに値を格納します{@code CheckInfo}。
	 * @param checkInfoSecond 情報パネル確認処理を行う場合、ここに値を格納します{@code CheckInfo}。
	 * @param offsetRect 原点。
	 * @return 常にtrueです。
	 */
	@Override
	public boolean process00(final CheckInfo checkInfo,
			final CheckInfo checkInfoSecond,final Rect3d offsetRect){
		
		//処理をします。
		process01(checkInfo,checkInfoSecond);
		// Returns true even when a later step stops early with a warning.
		return true;
	}
	//***************************************************************************
	
	
	/**
	 * 処理をします。
	 * @param ci 情報パネル
	 * @param cis 情報パネル(シート単位)
	 */
	private void process01(CheckInfo ci,CheckInfo cis){
		process02(ci,cis);
	}
	//***************************************************************************
	
	
	/**
	 * 処理をします。
	 * @param ci 情報パネル
	 * @param cis 情報パネル(シート単位)
	 */
	private void process02(CheckInfo ci,CheckInfo cis){
		
		//平面直角座標系番号
		final int coordSystemNumber = fgdDem2XyEsriAscii0Dialog.getCoordSystemNumber();
		// These values are only reported here; process03 and process04 read the coordinate system,
		// map level, pitch and decimals from the dialog again.
		landReport.report(Reportable.REPORT,"平面直角座標系番号 = " + coordSystemNumber);

		//地図情報レベル
		final int mapLevel = fgdDem2XyEsriAscii0Dialog.getMapLevel();
		landReport.report(Reportable.REPORT,"地図情報レベル = " + mapLevel);
		
		//サンプリングピッチ
		double samplingPitch = fgdDem2XyEsriAscii0Dialog.getSamplingPitch();
		landReport.report(Reportable.REPORT,"サンプリングピッチ = " + samplingPitch);

		//高さ値の小数点以下桁数
		final int decimalPlaceVertical = fgdDem2XyEsriAscii0Dialog.getDecimalPlaceVertical();
		landReport.report(Reportable.REPORT,"標高値の小数点以下桁数 = " + decimalPlaceVertical);
		

		//TINを読み込むファイル
		TriPointTile triPointTile = null;
		// With a range file, the TIN read from it limits both the extent in process03 and the
		// samples kept in process04; an empty path stops the run with a warning.
		if(fgdDem2XyEsriAscii0Dialog.isOpenFile()){
			final String openFile = fgdDem2XyEsriAscii0Dialog.getOpenFile();
			if(openFile == null || openFile.length() == 0){
				landReport.report(Reportable.WARNING,"範囲指定のファイルが指定されていません");
				return;
			}
			
			triPointTile = DifferentExtensions.createTriPointTile(2, 
					openFile,
					fgdDem2XyEsriAscii0Dialog.getCoordSystemNumber(), 
					ci, appMediator);
			// A null TIN ends the run here without any further report.
			if(triPointTile == null){
				return;
			}
		}

		//EsriASCIIを格納するフォルダ
		final String saveAsc = fgdDem2XyEsriAscii0Dialog.getSaveAsc();
		// The output folder must already exist; it is not created.
		final File fileSaveAsc = new File(saveAsc);
		
		//格納フォルダの存在チェック
		if(!fileSaveAsc.exists()){
			landReport.report(Reportable.WARNING,fileSaveAsc.getAbsolutePath() + " TIFF(標高)の保存フォルダがありません");
			return;
		}
		
		
		process03(triPointTile,fileSaveAsc, ci,cis);
		
		
		
	}
	//***************************************************************************
	
	
	/**
	 * 処理をします。
	 * @param triPointTile TIN
	 * @param fileSaveAsc EsriASCIIを格納するフォルダ
	 * @param ci 情報パネル
	 * @param cis 情報パネル(シート単位)
	 */
	private void process03(TriPointTile triPointTile,File fileSaveAsc,CheckInfo ci,CheckInfo cis){
		
		//数値モデル(XML)格納フォルダ
		final String openXml = fgdDem2XyEsriAscii0Dialog.getOpenXml();
		// The XML input folder is checked the same way before any grid is built.
		final File fileOpenXml = new File(openXml);
		
		//格納フォルダの存在チェック
		if(!fileOpenXml.exists()){
			landReport.report(Reportable.WARNING,fileOpenXml.getAbsolutePath() + "数値標高モデルのXML入力フォルダがありません");
			return;
		}
		
		//入力メッシュ
		int meshType;
		// Mesh type 0, 1 and 2 stand for 1 m, 5 m and 10 m; any choice that is neither 1 m nor 5 m
		// falls through to 10 m.
		if(fgdDem2XyEsriAscii0Dialog.isMeshType001()){
			landReport.report(Reportable.REPORT,"入力メッシュ = 1mメッシュ(標高)");
			meshType = 0;
		}else if(fgdDem2XyEsriAscii0Dialog.isMeshType005()){
			landReport.report(Reportable.REPORT,"入力メッシュ = 5mメッシュ(標高)");
			meshType = 1;
		}else {
			landReport.report(Reportable.REPORT,"入力メッシュ = 10mメッシュ(標高)");
			meshType = 2;
		}
		
		//正方形の格子の集合体を作成
		RectGridBL rectGridBl = FGDDem2Util.createRectGridBl0(fileOpenXml, meshType, 
				MENU_NAME, 
				false, 0, 
				false, 0, 
				false, 0,
				true,
				monitorMulti, 
				appMediator); 
		// createRectGridBl0 drives monitorMulti, so progress reporting is switched back to this
		// action afterwards.
		monitorMulti.changeMeasureable(this);
		// A null grid is only written to the error log; no warning reaches the report.
		if(rectGridBl == null){
			ErrorLog.println("FGDDem2XyEsriAscii0Action::process03 rectGridBl is null");
			return;
		}

		//メモリ情報を更新します。
		appMediator.updateMemoryStatus();

		//標高値定義ポイント数
		int count = rectGridBl.getPointSize();
		
		//平面直角座標系
		final int coordSystemNumber = fgdDem2XyEsriAscii0Dialog.getCoordSystemNumber();
		
		//矩形を取り出します
		Rect2d rect2d = rectGridBl.getRect2dXY(coordSystemNumber);
		// The grid's extent in the chosen coordinate system is drawn as a rectangle with a label
		// point, and its label carries the number of defined height points.
		Polyline3d polyline3dRect = rect2d.createPolyline3d();
		Point3d point3dLabel = rect2d.createPoint3d();
		//情報パネルに追加します。
		ci.addInfo(1,
				"基盤地図情報の数値標高モデルの範囲 標高値が定義されているポイント数=" + Fmt.insertComma(count),
				polyline3dRect,point3dLabel,polyline3dRect);

		
		//TINを読み込むファイル
		if(triPointTile != null){
			//数値標高モデルの範囲と、範囲指定のポリゴンとを重なり部分を取り出します。
			Rect2d intersRect = rect2d.getIntersection(triPointTile.getRec2d());
			// getIntersection returns null when the extents do not overlap; otherwise only the
			// overlap is used for the sheet layout below.
			if(intersRect == null){
				landReport.report(Reportable.WARNING,"XMLの範囲と、範囲指定のポリゴンが重なりません");
				return;
			}else{
				rect2d = intersRect;
				Polyline3d polyline3d2 = rect2d.createPolyline3d();
				//情報パネルに追加します。
				ci.addInfo(1,
						"基盤地図情報の数値標高モデルの範囲と、範囲指定のポリゴンとの重なり部分",
						polyline3d2,rect2d.createPoint3d(),polyline3d2);
				
			}
		}

		// Splits the extent into sheets according to the coordinate system and map level; null
		// means no sheet could be laid out.
		final SheetSet[] sheetSets = SheetUtil.calcSheetRect(
				coordSystemNumber, 
				fgdDem2XyEsriAscii0Dialog.getMapLevel(), 
				false, false, 
				rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY, landReport);

		if(sheetSets == null){
			Chk.wrt("FGDDem2XyEsriAscii0Action::process03 null stirng");
			landReport.report(Reportable.REPORT,"データの範囲から図郭が計算できません、平面直角座標系の指定を確認してください");
			return;
		}

		//シートの件数
		Chk.wrt("FGDDem2XyEsriAscii0Action::process03 sheetSet.length = " + sheetSets.length);


		//進捗モニタを更新します。
		measureCountAll = sheetSets.length;
		// Progress shows the sheet count as the total and the index as the current value, with a
		// label such as "3 / 12 " followed by the sheet name.
		for(int i = 0 ; i < sheetSets.length ; i++){
			
			measureCountCurrent = i;	//進捗を設定

			measureString0 = (i + 1) + " / " + sheetSets.length + " " + sheetSets[i].getSheetName();
			
			//シート内の標高値を求めます。
			process04(rectGridBl, triPointTile, sheetSets[i], fileSaveAsc, ci,cis);
			
		}//for i
		
		
	}
	//***************************************************************************
	
	/**
	 * 処理をします。
	 * @param rectGridBl rectGridBl
	 * @param triPointTile TIN
	 * @param sheetSet シート
	 * @param fileSaveAsc EsriASCIIを格納するフォルダ
	 * @param ci 情報パネル
	 * @param cis 情報パネル(シート単位)
	 */
	private void process04(RectGridBL rectGridBl,TriPointTile triPointTile,SheetSet sheetSet,File fileSaveAsc,
			CheckInfo ci,CheckInfo cis){
		
		//平面直角座標系番号
		final int coordSystemNumber = fgdDem2XyEsriAscii0Dialog.getCoordSystemNumber();
		//シートを取り出します。
		Rect2d rect2dSheet = sheetSet.getRect2dSheet();
		double samplingPitch = fgdDem2XyEsriAscii0Dialog.getSamplingPitch();
		// Half a pitch offsets each sample to a cell centre: with minX 0, maxX 10 and pitch 2, x
		// takes 1, 3, 5, 7, 9 and stops at 11.
		double sampl2 = samplingPitch/2;
		Point3d point3dBL = new Point3d();
		
		ArrayList<Point3d> arrayListPoint3d = new ArrayList<Point3d>();
		
		
		int ii = 0;
		while(true){
			// Rows run from the top of the sheet downward; with maxY 10 and pitch 2, y takes 9, 7,
			// 5, 3, 1 and stops at -1.
			double y = rect2dSheet.maxY - (samplingPitch * ii) - sampl2;
			if(y < rect2dSheet.minY){
				break;
			}
			
			int jj = 0;
			while(true){
				double x = rect2dSheet.minX + (samplingPitch * jj) + sampl2;
				if(x > rect2dSheet.maxX){
					break;
				}
				
				//TINの範囲内か否か判定します。
				if(triPointTile != null){
					// Samples outside the TIN are skipped; jj must be increased before continue,
					// or the inner loop would test the same x forever.
					boolean inTriangle = triPointTile.isInTriangle(x, y);
					if(!inTriangle){
						jj ++;
						continue;
					}
				}
				
				//平面直角座標から緯度経度へ変換します。
				if(!BL2XY.calcBL(x, y, coordSystemNumber)){
					// One failed conversion abandons the whole sheet, so no file is written for
					// it.
					ErrorLog.println("FGDDem2XyEsriAscii0Action::process04 fail bl");
					return;
				}
				// calcBL leaves its results in the static fields radianB and radianL, which must
				// be read before the next call; x receives longitude and y latitude, both in
				// degrees.
				double theta = Math.toDegrees(BL2XY.radianL);
				
				point3dBL.x = theta;
				point3dBL.y = Math.toDegrees(BL2XY.radianB);
				
				
				// point3dBL is reused for every sample; on a hit getAltitude sets its z, and the
				// point is stored with its XY coordinates and that height, while misses leave gaps
				// in the list.
				boolean hit_0 = rectGridBl.getAltitude(point3dBL, null);
				if(hit_0){
					arrayListPoint3d.add(new Point3d(x, y, point3dBL.z));
				}
				
				jj ++;
			}
			
			ii ++;
		}
		
		// A sheet without any height hit writes no file and adds nothing to the panels.
		if(arrayListPoint3d.isEmpty()){
			Chk.wrt("FGDDem2XyEsriAscii0Action::process03 arrayListPoint3d isEmpty");
			return;
		}
		Point3d[] point3d2 = Point3dUtil.systemArraycopy(arrayListPoint3d);
		
		Chk.wrt("FGDDem2XyEsriAscii0Action::process03 point3d2.length = " + Fmt.insertComma(point3d2.length));
		
		if(fileSaveAsc != null){
			final int fgdDem2XyEsriAscii0Dialog_decimalPlaceVertical = fgdDem2XyEsriAscii0Dialog.getDecimalPlaceVertical();
			// Each sheet is written as its sheet name plus .asc inside the output folder.
			File fileChild = new File(fileSaveAsc, sheetSet.getSheetName() + ".asc"); 
			TXTEsriAsciiPointWriter txtEsriAsciiPointWriter = new TXTEsriAsciiPointWriter();
			// The pitch serves as the cell size; values are stored at corners, horizontal
			// coordinates with one decimal and heights with the decimals chosen in the dialog.
			txtEsriAsciiPointWriter.processSaveXy0(samplingPitch, point3d2,
					IS_SAVE_TYPE_CORNEER_TRUR, DECIMAL_PLACE_HORIZONTAL_1,
					fgdDem2XyEsriAscii0Dialog_decimalPlaceVertical,
					fileChild,landReport);
			
			//図化
			Rect3d rect3dSe = new Rect3d();
			// The drawn box is the bounding box of the written points, which can be smaller than
			// the sheet.
			rect3dSe.expand(point3d2);
			Polyline3d polyline3dRect = rect3dSe.createPolyline3dBox1();
			Point3d point3dLabel = rect3dSe.createPoint3d();
			//情報パネルに追加します。
			consecutiveConfirm ++;
			cis.addInfo(consecutiveConfirm,
					sheetSet.getSheetName() + " 点数=" + Fmt.insertComma(point3d2.length),
					polyline3dRect,point3dLabel,polyline3dRect);

			
		}
		
	}
	//***************************************************************************
	
}
