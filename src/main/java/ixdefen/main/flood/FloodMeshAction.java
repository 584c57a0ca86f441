/*
 * Builds a flood-calculation grid over the closed polygon the user has selected. actionPerformed
 * checks the selection and gets options from one of two reusable dialogs, chosen by the coordinate
 * system type; spawn then runs process00, process01 and process02 on a worker thread. process02
 * lays cells of 0.000625 by about 0.000417 degrees over the polygon's bounding box and numbers
 * each cell whose centre falls inside a TIN of the polygon. The cells go into a DataSet[][] whose
 * row 0 has the lowest Y. Type 0 then adds corner quads, building and road ratios and elevations;
 * type 1 adds DXF coverage ratios. Both write CSV and SHP files, and the measure fields inherited
 * from MeasurableAction carry the progress.
 */
package ixdefen.main.flood;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.check.RectChecker;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFReader;
import ixdefen.file.shp.SHPWriter;
import ixdefen.geometry.Area2d;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.PointBLH;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TKY2JGD;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.net.NetPolygon;
import ixdefen.net.NetWork;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Coordinate;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Monitor;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 氾濫計算メッシュの作成
 *
 */
public class FloodMeshAction extends MeasurableAction {
	//**********************************************************
	//		(変数)
	//**********************************************************
	//
	//			Menu Name
	//
	public static final String MENU_NAME = "メッシュ";
	//
	//			Mesh parameter
	//
	private static final double SCALE_RATIO = 108000.0; // 緯度経度を面積計算用にスケーリングする倍率
	/**
	 * 1/1600 degree; after scaling by SCALE_RATIO a cell is 0.000625 × 108000 = 67.5 units wide.
	 */
	private static final double PITCH_X = 0.000625; // メッシュの経度方向の間隔(度)
	/**
	 * 1/2400 degree; scaled height is 0.0004166… × 108000 = 45, so a scaled cell covers 67.5 × 45
	 * = 3037.5, the divisor used in setAreaRatioBL.
	 */
	private static final double PITCH_Y = 0.0004166666666666667; // メッシュの緯度方向の間隔(度)
	private static final int NUMBER_OUT = 0; // メッシュを外側へ追加する行数、列数
	//
	//			Rectangle
	//
	private static final double RECT_EXPAND = 1000.0; // 選択ポリラインの矩形の膨らまし量
	/**
	 * Tile capacity given to every RectChecker and to the NetWork built from DM buildings.
	 */
	private static final int RECT_PER_TILE = 30; // レクタングルTILEでの一つのTILEあたりのレクタングル数
	//
	//			Output parameter
	//
	private static final int DECIMAL_PLACE_XY = 3; // ＸY座標の小数点以下の桁数
	/**
	 * Both decimal counts are used only for the BUILD and ELE fields of the XY shapefile.
	 */
	private static final int DECIMAL_PLACE_ELEV = 3; // 標高値の小数点以下の桁数
	//
	//			TIN
	//
	private static final int TRIANGLE_PER_TILE = 20; // TRIANGLE TILEでの一つのTILEあたりのTRIANGLE数
	private static final int POINT_PER_TILE = 30; // POINT TILEでの一つのTILEあたりのPOINT数
	//
	//			CSV number
	//
	private static final int CSV_NUMBER = 0; // 数値の出力
	/**
	 * These CSV_ values are the csvType selectors for saveCsvNumber1; each one picks which DataSet
	 * field is printed for numbered cells.
	 */
	private static final int CSV_AREA_RATIO = 1; // 面積率
	private static final int CSV_BUILD_RATIO = 2; // 家屋の面積率
	private static final int CSV_ROAD_RATIO = 3; // 道路面積率
	private static final int CSV_ELEVATION = 4; // 標高値
	//
	//			Other
	//
	private AppMediator appMediator;
	/**
	 * Each dialog is created on first use and kept, with initialize called on every run; process02
	 * reads the options back from the one that matches the system type.
	 */
	private FloodMeshDialogXY floodMeshDialogXY = null;
	private FloodMeshDialogBL floodMeshDialogBL = null;
	
	//********************************************************************
	//		(メソッド)
	//********************************************************************

	/**
	 * コンストラクタ 
	 */
	public FloodMeshAction(AppMediator appMediator) {
		super("メッシュ...");
		this.appMediator = appMediator;
	}

	/**
	 * 作成したメニューのアクションを処理するactionPerformedのオーバーライド
	 */
	public void actionPerformed(ActionEvent e) {
		super.measureInitialize(); // 処理開始の準備

		//****************************************************
		//		＊＊＊ 選択図形が正しいかのチェック ＊＊＊
		//****************************************************

		LandReport landReport = appMediator.getLandReport(); // レポート表示クラスを取得
		
		//    	
	    //    ============ 選択ポリライン図形のセット ============
	    //    
		Polyline3d polyline3d = appMediator.getSelectManager().getPolyline3d();
		// Three guards stop before any dialog opens: nothing selected, an open polyline, or zero
		// signed area; each shows a warning and returns.
		if (polyline3d == null) {
			appMediator.showWarningDialog("メッシュ","範囲となるポリゴンが選択されていません");
			return;
		}
		if (polyline3d.isClosed() == false) {
			appMediator.showWarningDialog("メッシュ","選択されているオブジェクトが閉じたポリゴンになっていません");
			return;
		}
		// Signed area; its sign is kept and decides later whether the clone is reversed.
		double area = polyline3d.getArea2D(); // 選択したポリラインの面積の計算
		if (area == 0.0) {
			appMediator.showWarningDialog("メッシュ","選択されているポリゴンの面積が０です");
			return;
		}

		//*****************************************************
		//		＊＊＊ 各項目のパラメータの取得 ＊＊＊
		//*****************************************************

		LandFrame landFrame = appMediator.getLandFrame(); // フレームを取得

		// Type 0 is handled as plane XY and type 1 as decimal degrees, matching the branches in
		// process02; any other type is logged and the run ends.
		switch (Coordinate.getSystemType()) {
		case 0:
			//
			//		TINがあるか
			//
			boolean terrain = true;
			// The dialog is told whether tile (0, 4) exists; calcRoadRatioXY0 reads the same tile
			// for its road triangles.
			if (appMediator.getTriPointTile(0, 4) == null) {
				terrain = false;
			}
			//
			//		ダイアログを開く
			//
			if (floodMeshDialogXY == null) {
				// pack and centring happen only when the dialog is first created; later runs only
				// reinitialize it.
				floodMeshDialogXY = new FloodMeshDialogXY("メッシュ",appMediator);
				floodMeshDialogXY.initialize(terrain);
				floodMeshDialogXY.pack();
				floodMeshDialogXY.setLocationToCenter(landFrame);
			} else {
				floodMeshDialogXY.initialize(terrain);
			}
			// isOK is read right after show returns, so a cancelled dialog ends the run here with
			// nothing computed.
			floodMeshDialogXY.show();
			//
			//		ＯＫ,キャンセルの判断
			//
			if (floodMeshDialogXY.isOK() == false) {
				return;
			}
			break;
		case 1:
			//
			//		ダイアログを開く
			//
			if (floodMeshDialogBL == null) {
				floodMeshDialogBL = new FloodMeshDialogBL("メッシュ",appMediator);
				floodMeshDialogBL.initialize();
				floodMeshDialogBL.pack();
				floodMeshDialogBL.setLocationToCenter(landFrame);
			} else {
				floodMeshDialogBL.initialize();
			}
			floodMeshDialogBL.show();
			//
			//		ＯＫ,キャンセルの判断
			//
			if (floodMeshDialogBL.isOK() == false) {
				return;
			}
			break;
		default:
			ErrorLog.println("FloodMeshAction::actionPerformed coord system "+Coordinate.getSystemType());
			return;
		}
		//
		//		選択ポリゴンのクローンの取得(時計回りが正)
		//
		Polyline3d polyline3dClone = (Polyline3d)polyline3d.clone();
		// A negative area means the opposite winding; reversing the clone makes its signed area
		// positive and leaves the selected object as it is.
		if (area < 0.0) {
			polyline3dClone.reverse();
		}
		// These UI updates run on the calling thread, before the worker starts.
		appMediator.popReportPanel();
		appMediator.messageToStatusbar(null);
		
		// The clone is handed to the worker instead of the selected polyline, and actionPerformed
		// returns at once while the work goes on.
		spawn(polyline3dClone);
	}
    
	//================================================================================================
	//
	//		＊＊＊＊＊ スレッド処理 ＊＊＊＊＊
	//
	//		1.spawn ------------------------------ スレッドにキックオフする
	//
	//================================================================================================
	
	/**
	 * 処理をスレッドにキックオフする
	 */
	private void spawn(final Polyline3d polyline3d) {
		// Runs the whole computation on a new thread; nothing here joins or keeps the thread, and
		// its end is signalled only through measureProcessDone.
		Runnable runner = new Runnable() {
			public void run() { process00(polyline3d); }
		};
		Thread thread = new Thread(runner);
		thread.start();
	}

	//****************************************************
	//		＊＊＊ 処理の実行(スレッド上) ＊＊＊
	//****************************************************

	/**
	 * 処理の実行(スレッド上) 
	 */
	private void process00(Polyline3d polyline3d) {
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		// The previous cursor is saved so the finally block can restore it whether the run
		// finishes, returns early or hits OutOfMemoryError.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			// The monitor is given this action and started before process01, so the labels and
			// counters set by the calculation steps have a display.
			MonitorMulti monitorMulti = new MonitorMulti(this,"メッシュ");
			monitorMulti.spawn(appMediator.getLandFrame());
			process01(polyline3d);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();		
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のためメッシュが実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null); // メモリ情報の取得とレポートへの出力
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			// measureProcessDone is set last, after the cursor is restored, on every exit path.
			landFrame.setCursor(cursor);
			measureProcessDone = true;
		}
	}
	
	/**
	 * 処理の実行（パフォマンスの取得と結果の表示）
	 */
	private void process01(Polyline3d polyline3d) {
		// Created before any work, so the time it reports covers all of process02.
		Performance performance = new Performance(); // 処理時間とメモリ情報の取得と表示のクラス
		LandReport landReport = appMediator.getLandReport();
		
	    //*****************************************************
		//		＊＊＊ メッシュの作成 ＊＊＊
		//*****************************************************
		
		landReport.report(Reportable.REPORT, "メッシュ開始...");
		appMediator.messageToStatusbar("メッシュ開始...");
		
		// checkInfoConfirm gets one entry per numbered cell; checkInfoError gets the DXF polygons
		// used by the area ratio step and the cells with no elevation.
		CheckInfo checkInfoError = new CheckInfo(1000); // エラーとなったオブジェクトの履歴
		CheckInfo checkInfoConfirm = new CheckInfo(1000); // エラーとなったもので確認したほうが良い物の履歴
		
		// process02 may return early after a warning; the reporting below runs in every case.
		process02(polyline3d,checkInfoError,checkInfoConfirm);
		
		//*****************************************************
		//		＊＊＊ エラー表示と後処理 ＊＊＊
		//*****************************************************
		
		//
		//		ログへの出力やポップアップ画面をだす
		//
		if (measureCanceled == true) { // キャンセルなら抜ける
			landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
		}
		// Only a run that was not cancelled publishes the histories; when both have entries, the
		// error list is popped instead of the confirm list.
		if (measureCanceled == false) {
			appMediator.setCheckInfoChecked(checkInfoError,"メッシュ"); // エラーの設定
			appMediator.setCheckInfoConfirm(checkInfoConfirm); // 確認するものの設定
			if (checkInfoError.size() > 0) {
				appMediator.popCoordListPanelChecked(); // エラーのリストをポップアップする。
			} else if (checkInfoConfirm.size() > 0) {
				appMediator.popCoordListPanelConfirm();
			}
		}
		// Redraw and the closing report run whether the run was cancelled or not.
		appMediator.updateDraw();
		appMediator.draw2D(); // 2D画面に描画をお願いする
		
	    //*****************************************************
		//		＊＊＊ メモリ情報の取得とレポートへの出力 ＊＊＊
		//*****************************************************
		
		performance.report(landReport);
		landReport.report(Reportable.REPORT, "メッシュ終了");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true)); // メモリ情報の取得とレポートへの出力
		appMediator.messageToStatusbar("メッシュ終了");
		appMediator.showReportLastRow();
	}

	/**
	 * メッシュの作成
	 */
	private void process02(Polyline3d polyline3d, CheckInfo checkInfoError, CheckInfo checkInfoConfirm) {
		// Builds the cell grid, then runs the optional steps for the current system type; each
		// early return shows a warning, and process01 still reports completion.
		LandReport landReport = appMediator.getLandReport();
		//
		//		選択ポリライン図形のレクタングルの取得
		//
		Rect2d rect2d = new Rect2d();
		// Bounding box in the selection's own coordinates; type 0 turns it into degrees below, so
		// the grid is always stepped in degrees.
		polyline3d.getRectangle(rect2d);
		//
		//		10進経緯度の場合のチェック
		//
		switch (Coordinate.getSystemType()) {
		// The plane rectangle is converted to decimal degrees for the current system number and
		// then shifted with transformJGD2TKY; the grid is laid out in these shifted degrees and
		// each centre is shifted back with Tokyo97toITRF94 below.
		case 0:
			//
			//		10進経緯度座標にする
			//
			rect2d.transformToBL(Coordinate.getSystemNumber());
			//
			//		日本測地系に変換
			//
			rect2d.transformJGD2TKY(); // 世界測地系から日本測地系に変換作業
			break;
		case 1:
			// Rejects boxes outside 0–180 in X or 0–90 in Y, the range this code accepts as
			// decimal degrees.
			if (rect2d.minX < 0.0 || 180.0 < rect2d.maxX || rect2d.minY < 0.0 || 90.0 < rect2d.maxY) {
				appMediator.showWarningDialog("メッシュ","ポリゴンの座標が十進経緯度ではありません");
				return;
			}
			break;
		default:
			break;
		}
		
		//    ============= 選択ポリライン図形の三角分割の作成 =============

		TriPointTile triPointTile = createTriPointTile(polyline3d);
		// The TIN is in plane coordinates, so the inside test below uses the converted
		// indexX/indexY and not the degree values.
		if (triPointTile == null) {
			appMediator.showWarningDialog("メッシュ","ポリゴンから検索用のTINが作成できませんでした");
			return;
		}
		
		Chk.wrt("FloodMeshAction::process02 rect2d.minX="+rect2d.minX+" rect2d.minY="+rect2d.minY);
		// The origin is snapped one pitch below the box: for minX = 139.7, 139.7 / 0.000625 =
		// 223520, so intX = 223519.
		int intX = (int)(rect2d.minX/PITCH_X)-1;
		int intY = (int)(rect2d.minY/PITCH_Y)-1;
		Chk.wrt("FloodMeshAction::process02 intX="+intX+" intY="+intY);
		// Centres sit half a pitch into each cell; continuing the example, baseX = 223519 ×
		// 0.000625 + 0.0003125 = 139.6996875. That is below minX and is skipped, so the first
		// column centre is 139.7003125.
		double baseX = intX*PITCH_X+PITCH_X/2; // 経度のベースとなる位置
		double baseY = intY*PITCH_Y+PITCH_Y/2; // 緯度のベースとなる位置
		Chk.wrt("FloodMeshAction::process02 baseX="+baseX+" baseY="+baseY);
		//
		//		メッシュの作成
		//
		int count = 0; // メッシュの数
		// count numbers the inside cells from 1 upward in scan order: rows by rising Y, then by
		// rising X within a row, so number 1 is the lowest, left-most inside cell.
		int i = 0;
		// arrayList holds one row and is cleared for each row; arrayListY collects every finished
		// row as a DataSet[].
		ArrayList arrayList = new ArrayList(10000);
		ArrayList arrayListY = new ArrayList(1000);
		
		PointBLH pointBLH = new PointBLH();
		// Rows are stepped until a centre passes maxY; since baseY starts at least half a pitch
		// below minY, the leading one or two rows fall below the box and are skipped.
		for (i=0; ;i++) {
			double y = baseY + PITCH_Y*i;
			if (y > rect2d.maxY) {
				break;
			}
			if (y < rect2d.minY) {
				continue;
			}
			arrayList.clear();
			for (int j=0; ;j++) {
				double x = baseX + PITCH_X*j;
				// Every row visits the same X sequence, and every visited X adds a cell, so all
				// rows get the same column count; later code uses cells[0].length as the width of
				// every row.
				if (x > rect2d.maxX) {
					break;
				}
				if (x < rect2d.minX) {
					continue;
				}

				// A failed datum conversion keeps the cell in the row as an outside cell numbered 0.
				if (TKY2JGD.Tokyo97toITRF94(y,x,pointBLH) == false) {
					arrayList.add(new DataSet(x, y, 0.0, 0.0, 0));
					continue;
				}
				// BL2XY returns its result through the static coordinateX/coordinateY fields, so
				// they are read right after the call.
				BL2XY.calcXYDegree(pointBLH.getDegreeX(), pointBLH.getDegreeY(),Coordinate.getSystemNumber());
				double indexX = BL2XY.coordinateX;
				double indexY = BL2XY.coordinateY;

				Point3d point3d = null;
				// point3d is used only as the position stored with the confirm entry: the plane
				// centre with the polygon's first Z for type 0, the degree centre for type 1.
				switch (Coordinate.getSystemType()) {
				case 0:
					point3d = new Point3d(indexX, indexY, polyline3d.getFirstZ());
					break;
				default:
					point3d = new Point3d(x, y, 0.0);
					break;
				}
				
				//
				//		メッシュ中心点がポリゴン内か
				//
				if (triPointTile.isInTriangle(indexX, indexY) == true) {
					// An inside cell takes the next number and a confirm entry; the same count
					// serves as the entry label and the cell number.
					count += 1;
					checkInfoConfirm.addInfo("("+(count)+") ポリゴン内 メッシュ番号="+(count)+" x="+point3d.x+" y="+point3d.y, point3d, point3d);
					arrayList.add(new DataSet(x, y, indexX,indexY,count)); // 作成されたメッシュの履歴の作成
				} else {
					arrayList.add(new DataSet(x, y, indexX,indexY,0)); // ポリゴン外は番号０
				}
			}
			// A row is empty only when no centre lies between minX and maxX, as when the box is
			// narrower than one pitch; the whole run then stops with a warning.
			if (arrayList.size() == 0) {
				appMediator.showWarningDialog("メッシュ","ポリゴン内側のメッシュ中心点がありません");
				return;
			}
			// toArray followed by arraycopy turns the raw list into a typed DataSet[] row.
			Object[] array = arrayList.toArray();
			DataSet[] cellsX = new DataSet[array.length];
			System.arraycopy(array, 0, cellsX, 0, array.length);
			arrayListY.add(cellsX);
		}
		Chk.wrt("FloodMeshAction::process02 arrayListY size="+arrayListY.size());
		// Empty when no row centre lies between minY and maxY.
		if (arrayListY.size() == 0) {
			appMediator.showWarningDialog("メッシュ","ポリゴン内側のメッシュ中心点がありません");
			return;
		}
		//
		//		メッシュを配列に変換する(エラーはもうないので、メッシュの配列のみをつくる)
		//
		Object[] arrayY = arrayListY.toArray();
		// cells[i][j] has i counting rows from the lowest Y and j counting columns from the lowest
		// X; outside cells numbered 0 are kept, so the counts describe the full rectangular grid.
		DataSet[][] cells = new DataSet[arrayY.length][];
		System.arraycopy(arrayY, 0, cells, 0, arrayY.length);
		Chk.wrt("FloodMeshAction::process02 width="+cells[0].length+" height="+cells.length);

		//*****************************************************
		//		＊＊＊ 付加情報の付加 ＊＊＊
		//*****************************************************
		
		landReport.report(Reportable.REPORT, "ポリゴン内のメッシュの数="+count);
		landReport.report(Reportable.REPORT, "メッシュの行数="+cells.length);
		landReport.report(Reportable.REPORT, "メッシュの列数="+cells[0].length);

		// The branch follows the current system type; dialogs are kept between runs.
		if (Coordinate.getSystemType() == 0 && floodMeshDialogXY != null) {
			//
			//		メッシュの頂点をセットする
			//
			setMeshPolygon(cells);
			//
			//		メッシュ番号のCSV出力
			//
			if (floodMeshDialogXY.isCsvNumber() == true) {
				// In the type 0 branch setMeshPolygon runs first because the building ratio, road
				// ratio and saveShpFileXY read rectX/rectY; elevation uses only the centre XY.
				saveCsvNumber0(CSV_NUMBER,cells,floodMeshDialogXY.getCsvNumberName());
			}
			//
			//		建物ポリゴンの面積率
			//
			if (floodMeshDialogXY.isRatioBuild() == true) {
				// The CSV is written whatever calcBuildRatioXY0 returns; if it stopped early,
				// numbered cells print their default buildRatio of 0.0.
				calcBuildRatioXY0(cells,polyline3d);
				saveCsvNumber0(CSV_BUILD_RATIO,cells,floodMeshDialogXY.getCsvRatioBuildName());
			}
			//
			//		道路ポリゴンの面積率
			//
			if (floodMeshDialogXY.isRatioRoad() == true) {
				calcRoadRatioXY0(cells,polyline3d,checkInfoError);
				saveCsvNumber0(CSV_ROAD_RATIO,cells,floodMeshDialogXY.getCsvRatioRoadName());
			}
			//
			//		標高値の計算
			//
			if (floodMeshDialogXY.isElevation() == true) {
				// Without a terrain tile, elevations keep the constructor's -999.0, which
				// saveCsvNumber1 prints through Fmt.fmt like any other value.
				calcElevationXY(cells,checkInfoError);
				saveCsvNumber0(CSV_ELEVATION,cells,floodMeshDialogXY.getCsvElevationName());
			}
			//
			//		メッシュを保存する(ＸＹ座標)
			//
			if (floodMeshDialogXY.isShpMesh()) {
				saveShpFileXY(cells,floodMeshDialogXY.getShpMeshName());
			}
		}
		// The type 1 branch writes the number CSV, the area-ratio CSV only when the DXF pass
		// returns true, and the degree-based shapefile.
		if (Coordinate.getSystemType() == 1 && floodMeshDialogBL != null) {
			//
			//		メッシュ番号のCSV出力
			//
			if (floodMeshDialogBL.isCsvNumber() == true) {
				saveCsvNumber0(CSV_NUMBER,cells,floodMeshDialogBL.getCsvNumberName());
			}
			//
			//		面積率
			//
			if (floodMeshDialogBL.isAreaRatio() == true) {
				if (setAreaRatioBL(cells,floodMeshDialogBL.getDxfAreaName(),checkInfoError) == true) {
					saveCsvNumber0(CSV_AREA_RATIO,cells,floodMeshDialogBL.getCsvAreaName());
				}
			}
			//
			//		メッシュを保存する(緯度経度)
			//
			if (floodMeshDialogBL.isShpMesh()) {
				saveShpFileBL(cells,floodMeshDialogBL.getShpMeshName());
			}
		}
	}
	
	/**
	 * 数値情報のインデックス(メッシュの数値)のCSV保存
	 * 
	 * @param csvType 'CSV_...'より面積率や数値など
	 */
	private void saveCsvNumber0(int csvType, DataSet[][] cells, String fileName) {
		//*****************************************************
		//		＊＊＊ ＣＳＶファイルの保存を行う ＊＊＊
		//*****************************************************
		LandReport landReport = appMediator.getLandReport();
		// Declared outside the try so finally can close it; it stays null if FileOutputStream
		// fails, and closing the PrintStream also closes the buffered and file streams beneath it.
		PrintStream printStream = null;
		try {
	       File file = new File(fileName); // 指定したファイル名から新しいFileを作る
	       FileOutputStream fos = new FileOutputStream(file); // 指定したファイルからファイル出力ストリームを作る
	       BufferedOutputStream bos = new BufferedOutputStream(fos); // バッファ付きの出力ストリームを作る
	       printStream = new PrintStream(bos); // 指定したOutputStreamからプリントストリームを作る
			//
			//		CSVに書き出す
			//
			saveCsvNumber1(csvType,cells,printStream);
	        landReport.report(Reportable.GOODNEWS, fileName + "を保存しました");
		} catch (FileNotFoundException e) {
			appMediator.showWarningDialog("メッシュ",fileName + "を開くことができません");
		}
		catch (IOException e) {
		}
		finally {
			if (printStream != null) {
				printStream.close();
			}
		}
	}
	
	/**
	 * 数値情報のインデックス(メッシュの数値)のCSV保存
	 * 
	 * @param csvType 'CSV_...'より面積率や数値など
	 */
	private void saveCsvNumber1(int csvType, DataSet[][] cells, PrintStream printStream) {
		// Width is taken from row 0, which holds because process02 gives every row the same
		// length.
		int width = cells[0].length;
		int height = cells.length;
		
		// Header row: an empty corner cell, then column numbers 1 to width, each value followed by
		// a comma, so width 3 gives ",1,2,3,".
		printStream.print(","); // 列インデックスのタイトル
		for (int j=0 ; j < width ; j++) {
			printStream.print((j+1)+",");
		}
		printStream.println();
		// Rows are written from the highest Y down to row 0 so the top of the file is the top of
		// the map, each keeping its 1-based index; with height 2 the lines are labelled 2, then 1.
		for (int i=height-1 ; i >= 0 ; i--) {
			printStream.print((i+1)+","); // 行インデックスの数値
			for (int j=0 ; j < width ; j++) {
				// Outside cells print a placeholder character for every csvType, so a value
				// appears only for numbered cells.
				if (cells[i][j].number == 0) { // メッシュ中心点がポリゴン外なら(番号が０)、番号が振られていないはずなので、その対応
					printStream.print("\uff0d,");
				} else {
					switch (csvType) {
					//
					//		CSV番号の保存
					//
					case CSV_NUMBER:
						printStream.print(cells[i][j].number+",");
						break;
					//
					//		面積比率CSV出力
					//
					case CSV_AREA_RATIO:
						// Ratios and elevation are all formatted with 3 decimals.
						printStream.print(Fmt.fmt(cells[i][j].areaRatio,3)+",");
						break;
					//
					//		建物の面積比率の出力
					//
					case CSV_BUILD_RATIO:
						printStream.print(Fmt.fmt(cells[i][j].buildRatio,3)+",");
						break;
					//
					//		道路の面積比率の出力
					//
					case CSV_ROAD_RATIO:
						printStream.print(Fmt.fmt(cells[i][j].roadRatio,3)+",");
						break;
					//
					//		標高値の出力
					//
					case CSV_ELEVATION:
						printStream.print(Fmt.fmt(cells[i][j].elevation,3)+",");
						break;
					// An unknown csvType is logged and printed like an outside cell.
					default:
						Chk.wrt("FloodMeshAction::saveCsvNumber1 csvType="+csvType);
						printStream.print("\uff0d,");
						break;
					}
				}
			}
			printStream.println();
		}
	}
	
	//========================================================================
	//
	//			＊＊＊＊＊ その他メソッド ＊＊＊＊＊
	//
	//		createTriPointTile ---------------------- 選択ポリゴンの検索用TINの作成
	//
	//========================================================================
	
	/**
	 * 選択ポリゴンの検索用TINの作成
	 * 
	 * @return 検索用TINタイル
	 */
	private TriPointTile createTriPointTile(Polyline3d polyline3d) {
		// Works on a clone so the conversion to XY does not change the caller's polyline.
		LandReport landReport = appMediator.getLandReport();
		Polyline3d polyline3dClone = (Polyline3d)polyline3d.clone();
		
		switch (Coordinate.getSystemType()) {
		case 1: // 緯度経度から平面直角座標に変換
			// Only type 1 needs converting, since type 0 is already in plane coordinates, so the
			// TIN is always in plane XY.
			polyline3dClone.transformToXY(Coordinate.getSystemNumber(), landReport);
			break;
		default:
			break;
		}
		//
		//    		三角分割を作成
		//
		TriPointTile triPointTile = TINUtil.createLoopTIN(polyline3dClone.size(),polyline3dClone.getX(),polyline3dClone.getY(),polyline3dClone.getZ(), null, 0.0);
		// A null from createLoopTIN is passed straight back; process02 turns it into a warning.
		return triPointTile;
	}

	//****************************************************
	//		＊＊＊ ＤＸＦデーターを作成 ＊＊＊
	//****************************************************
	
	/**
	 * ＤＸＦデーターを作成 
	 */
	private DXFData createDxfData(String fileName) {
		// Reads the DXF file with a progress Monitor bound to the reader; on failure it shows a
		// warning dialog and returns null.
		LandReport landReport = appMediator.getLandReport();
		LandFrame landFrame = appMediator.getLandFrame();
		DXFData dxfData = null; // DXFデーター
		try {
			//
			//		ＤＸＦファイルをリード
			//
	    	DXFReader dxfReader = new DXFReader();
	    	Monitor monitor = new Monitor(dxfReader,fileName); // リードの進捗表示
	    	monitor.spawn(landFrame);
	    	landReport.report(Reportable.REPORT, fileName+" ...");
	    	dxfData = dxfReader.readDxfFileAscii(fileName, true, Math.PI/180.0, null, landReport);
			if (dxfData == null) {
	        	appMediator.showWarningDialog(fileName+"のリードに失敗しました");
	        	return null;
			}
        	landReport.report(Reportable.REPORT, fileName+"をリードしました");
        	return dxfData;
		} finally {
			dxfData = null;
		}
	}

	//*****************************************************
	//		＊＊＊ 面積率の計算を行う(緯度経度座標) ＊＊＊
	//*****************************************************

	/**
	 * 選択したＤＸＦファイルと緯度経度のメッシュデーターをもとに面積率を計算する 
	 * 
	 * @param dxfFileName 面積率の計算に使うＤＸＦファイル名
	 * @return  boolean 作成ＯＫ=true, 作成失敗=false
	 */
	private boolean setAreaRatioBL(DataSet[][] cells,String dxfFileName,CheckInfo checkInfo) {
		//****************************************************
		//		＊＊＊ パフォマンスの取得の準備 ＊＊＊
		//****************************************************
		
		String messageProcess = "面積率の計算";
		// Progress labels for the reading phase; the counters are zeroed because the DXF read has
		// no per-cell count.
		measureString0 = messageProcess; // 処理名の表示。
		messageProcess = "DXFファイルリード";
		measureString1 = messageProcess; // 処理名の表示。
		measureCountAll = 0L;
		measureCountCurrent = 0L;

		LandReport landReport = appMediator.getLandReport();
		
	    //*****************************************************
		//		＊＊＊ 選択したＤＸＦファイルから閉じたポリゴンを集める ＊＊＊
		//*****************************************************

		//
		//    ↓↓↓↓↓↓↓↓↓↓↓↓ ここからＤＸＦデーターの作成 ↓↓↓↓↓↓↓↓↓↓↓
		//
		DXFData dxfData = createDxfData(dxfFileName);
		if (dxfData == null) {
			landReport.report(Reportable.REPORT, dxfFileName+"がリードできませんでした");
			return false;
		}
		//
		//    ======= ＤＸＦデーターの取得 =======
		//
		DXFLayer[] dxfLayer = dxfData.getDxfLayer();
		if (dxfLayer == null) {
			landReport.report(Reportable.REPORT, dxfFileName+"にデータがありません");
			return false;
		}
		//
		//    ======= 閉じたポリにより配列を作成する =======
		//
		ArrayList closeList = new ArrayList(100);
		// Closed polylines are gathered from every layer; open ones are ignored.
		for (int i=0; i < dxfLayer.length; i++) {
			int polylineCount = dxfLayer[i].getCountPolyline();
			for (int j=0; j < polylineCount; j++) {
				DXFPolyline dxfPolyline = dxfLayer[i].getPolyline(j);
				if (dxfPolyline.isClosed() == true) {
					closeList.add(dxfPolyline);
				}
			}
		}
		// Finding no closed polyline only adds a report line; the method carries on instead of
		// returning.
		int drawCount = closeList.size();
		if (drawCount == 0) {
			landReport.report(Reportable.REPORT, dxfFileName+"に閉じたポリラインがありません");
		}
		Object[] array = closeList.toArray();
		int numberCount = 0; // 番号履歴のカウント用

		//*****************************************************
		//		＊＊＊ 閉じたポリゴンによるインデックス矩形の作成 ＊＊＊
		//*****************************************************
		Rect3d rect3d = dxfData.getDataRect();
		// The checker bounds are the DXF data extent scaled by SCALE_RATIO, the same scaling
		// applied to each polygon and each cell below, so every overlap test works in one scaled
		// space.
		Rect2d rect2d = new Rect2d(rect3d.minX*SCALE_RATIO,rect3d.minY*SCALE_RATIO,rect3d.maxX*SCALE_RATIO,rect3d.maxY*SCALE_RATIO);
		
		// Capacity is drawCount, which also counts polygons that are later skipped for zero area.
		RectChecker rectChecker = new RectChecker(rect2d,drawCount,RECT_PER_TILE);
		Rect2d rect2dSlave = new Rect2d();
		Polyline3d polyline3d = null;

		for (int i=0; i < drawCount; i++) {
			//
			//		閉じたポリゴンの取得
			//
			polyline3d = (Polyline3d)((DXFPolyline)array[i]).getPolyline3d().clone();
			// Duplicate vertices are removed before the area test; a polygon whose area is then 0
			// is skipped and gets no number.
			polyline3d.removeSamePoint(); // 同一点の削除
	    	double area = polyline3d.getArea2D(); // 選択したポリラインの面積の計算
	    	if (area == 0.0) {
	    		continue;
	    	}
	    	//
	    	//		時計回りに直す
	    	//
			if (area < 0.0) {
				polyline3d.reverse();
			}
			//
			//		レクタングルの番号リストに追加
			//
			numberCount += 1;
			//
			//		スケールリング
			//
			Polyline3d polyline3dMaster = (Polyline3d)polyline3d.clone();
			// The unscaled clone is kept for the history entry, so the check list shows the
			// polygon in degrees; the scaled one goes into the checker.
			polyline3d.scaleXY(SCALE_RATIO); // ＸＹ座標のスケールリング
			polyline3d.getRectangle(rect2dSlave);
			// The scaled polygon is the source of its rectangle and is read back from the hits
			// below.
			rectChecker.addRect(rect2dSlave.minX, rect2dSlave.minY, rect2dSlave.maxX, rect2dSlave.maxY, polyline3d);
			//
			//		履歴の保存
			//
			checkInfo.addInfo(numberCount,"面積率計算で参照したポリゴン 概略面積="+polyline3d.getArea2D()+"㎡", polyline3dMaster, polyline3dMaster.getFirstPoint(), polyline3dMaster);
		}

		//*****************************************************
		//		＊＊＊ 各メッシュの面積率を算出する ＊＊＊
		//*****************************************************

		double[] polyX = new double[5]; // 作成するメッシュの頂点
		double[] polyY = new double[5];
		Rect2d rect2dMesh = new Rect2d();

		int width = cells[0].length;
		int height = cells.length;
		messageProcess = "メッシュ毎の面積率の計算";
		measureString1 = messageProcess; // 処理名の表示。
		// One progress step per cell, outside cells included.
		measureCountAll = width*height;
		measureCountCurrent = 0L;
		for (int i=0 ; i < height ; i++) {
			for (int j=0 ; j < width ; j++) {
				measureCountCurrent += 1; // パフオマンスの取得

				// Reset first, so outside cells and cells with no candidates end at 0.0.
				cells[i][j].areaRatio = 0.0;
				if (cells[i][j].number == 0) {
					continue; // ポリゴン外ならコマが存在しないので計算の必要はない。
				}
				// Cell bounds in scaled units: 67.5 wide and 45 high around the scaled centre.
				double xMin = (cells[i][j].centerBLX-PITCH_X/2)*SCALE_RATIO;
				double yMin = (cells[i][j].centerBLY-PITCH_Y/2)*SCALE_RATIO;
				double xMax = (cells[i][j].centerBLX+PITCH_X/2)*SCALE_RATIO;
				double yMax = (cells[i][j].centerBLY+PITCH_Y/2)*SCALE_RATIO;
				
				// closeList, which held the DXF polylines above, is passed as the result list
				// here; its entries 0 to countCamera-1 are then read back as Rect2s.
				int countCamera = rectChecker.getRectByRectangle(xMin, yMin, xMax, yMax, closeList);
				if (countCamera == 0) {
					continue;
				}
				// Closed square, with the first corner repeated as the fifth point.
				polyX[0] = xMin;
				polyY[0] = yMin;
				polyX[1] = xMax;
				polyY[1] = yMin;
				polyX[2] = xMax;
				polyY[2] = yMax;
				polyX[3] = xMin;
				polyY[3] = yMax;
				polyX[4] = xMin;
				polyY[4] = yMin;
				Area2d area2d = new Area2d(5,polyX,polyY); // 作成メッシュ面積の作成
				
				// Each candidate polygon is subtracted from the cell, leaving the part no polygon
				// covers.
				for (int k=0; k < countCamera; k++) {
					int number = k;
					polyline3d = ((Polyline3d)(((Rect2s)closeList.get(number)).getSource()));
					area2d.subtract(polyline3d.size(), polyline3d.getX(), polyline3d.getY());
				}
				// No loops left, or a remainder of about 0 or below, means the cell is fully
				// covered, so the ratio is 1.0.
				Polyline3d[] polyline3dArray = area2d.getLoops();
				if (polyline3dArray == null) {
					cells[i][j].areaRatio = 1.0;
				} else {
					//
					//		面積の計算
					//
					double area = 0.0;
					for (int m=0; m < polyline3dArray.length; m++) {
						area += polyline3dArray[m].getArea2D();
					}
					if (Geom2d.isSame(area, 0.0)) {
						cells[i][j].areaRatio = 1.0;
					} else	if (area < 0.0) {
						cells[i][j].areaRatio = 1.0;
					} else {
						// The ratio is the covered fraction: an uncovered remainder of 2025 gives
						// 1 − 2025/3037.5 ≈ 0.333.
						cells[i][j].areaRatio = 1.0-(area/3037.5); // 3037.5はスケーリング後のメッシュ1個の面積
						// A remainder larger than one cell would give a negative ratio; it is
						// logged and clamped to 0.0.
						if (cells[i][j].areaRatio < 0.0) {
							Chk.wrt("FloodMeshAction::setAreaRatio ii="+i+" jj="+j+" area="+area+" areaRatio="+cells[i][j].areaRatio);
							cells[i][j].areaRatio = 0.0;
						}
					}
				}
			}
		}
		
		return true;
	}
	
	//*****************************************************
	//		＊＊＊ メッシュの作成(緯度経度) ＊＊＊
	//*****************************************************

	/**
	 * 作成したメッシュをSHPファイルに変換（緯度経度） 
	 */
	private void saveShpFileBL(DataSet[][] cells,String baseFileName) {
		//*****************************************************
		//		＊＊＊ 表示の修正 ＊＊＊
		//*****************************************************
		
		String messageProcess = baseFileName+" 保存";
		// Progress counters are zeroed for the write.
		measureString1 = messageProcess; // 処理名の表示。
		measureString1 = null;
		measureCountAll = 0L;
		measureCountCurrent = 0L;

		LandReport landReport = appMediator.getLandReport();
		
	    //*****************************************************
		//		＊＊＊ SHPファイルのパラメーターの作成 ＊＊＊
		//*****************************************************

		int width = cells[0].length;
		int height = cells.length;
		//
		//		パラメーター
		//
    	double leftBottomX = cells[0       ][0      ].centerBLX - PITCH_X/2; // ＩＮＴ_x 左下
    	double leftBottomY = cells[0       ][0      ].centerBLY - PITCH_Y/2; // ＩＮＴ_ｙ 左下
    	double rightTopX  = cells[height-1][width-1].centerBLX + PITCH_X/2; // ＩＮＴ_x 右上
    	double rightTopY  = cells[height-1][width-1].centerBLY + PITCH_Y/2; // ＩＮＴ_ｙ 右上
    	
        // The first pass counts the numbered cells and finds the largest number, so the writer can
        // be sized and the NUMBER field width set.
        int countPoly = 0;
     	int attributeNumberMax = 0;
        for (int i=0 ; i < height ; i++) {
        	for (int j=0 ; j < width ; j++) {
        		if (cells[i][j].number != 0) {
        			countPoly += 1; // ポリゴン数のカウント
        			if (cells[i][j].number > attributeNumberMax) {
        				attributeNumberMax = cells[i][j].number;
        			}
        		}
        	}
        }
     	int[] attributeType = new int[2];
     	attributeType[0] =  1;
     	attributeType[1] =  2;
     	
     	String[] attributeName = new String[2];
     	attributeName[0] =  "NUMBER";
     	attributeName[1] =  "RATIO";
     	
     	int[] attributeDigit = new int[2];
     	// Field width is the digit count of the largest number, e.g. 4 when it is 1234, and 1 when
     	// no cell is numbered.
     	attributeDigit[0] =  (Integer.toString(attributeNumberMax)).length();
     	attributeDigit[1] =  5;
     	
     	int[] attributeDecimal = new int[2];
     	attributeDecimal[0] =  0;
     	attributeDecimal[1] =  3;
    	
     	//       ---------------- SHPファイルの作成準備 ----------------
     	 
    	int dimensionType = 3; // 次元のタイプ
    	// The writer gets the extent, the two field definitions and the polygon count before any
    	// polygon is added.
    	SHPWriter shpWriter = new SHPWriter(leftBottomX,leftBottomY,rightTopX,rightTopY,
    			attributeType,attributeName,attributeDigit,attributeDecimal,
    			null, null, dimensionType, countPoly);
    	
	    //*****************************************************
		//		＊＊＊ メッシュの対象範囲のデーターをリストに追加する ＊＊＊
		//*****************************************************

		double leftLowerX,leftLowerY,rightLowerX,rightLowerY,leftUpperX,leftUpperY,rightUpperX,rightUpperY;
		double[] coordinateX = new double[5]; // メッシュの頂点
		double[] coordinateY = new double[5];
		Object[] attributes = null; // 各メッシュの付加情報
		
        for (int i=0 ; i < height ; i++) {
        	for (int j=0 ; j < width ; j++) {
        		if (cells[i][j].number != 0) {
        	    	leftLowerX = cells[i][j].centerBLX - PITCH_X/2.0; // 左下
        	    	leftLowerY = cells[i][j].centerBLY - PITCH_Y/2.0;
        	    	rightLowerX = cells[i][j].centerBLX + PITCH_X/2.0; // 右下
        	    	rightLowerY = cells[i][j].centerBLY - PITCH_Y/2.0;
        	    	rightUpperX = cells[i][j].centerBLX + PITCH_X/2.0; // 右上
        	    	rightUpperY = cells[i][j].centerBLY + PITCH_Y/2.0;
        	    	leftUpperX = cells[i][j].centerBLX - PITCH_X/2.0; // 左上
        	    	leftUpperY = cells[i][j].centerBLY + PITCH_Y/2.0;
        	    	coordinateX[0] = leftLowerX;
        	    	coordinateY[0] = leftLowerY;
        	    	coordinateX[1] = rightLowerX;
        	    	coordinateY[1] = rightLowerY;
        	    	coordinateX[2] = rightUpperX;
        	    	coordinateY[2] = rightUpperY;
        	    	coordinateX[3] = leftUpperX;
        	    	coordinateY[3] = leftUpperY;
        	    	coordinateX[4] = leftLowerX;
        	    	coordinateY[4] = leftLowerY;
        			// A new attribute array is made for each polygon, while the coordinate arrays
        			// are reused across calls.
        			attributes = new Object[2];
        	    	attributes[0] = new Integer(cells[i][j].number);
        	    	attributes[1] = new Double(cells[i][j].areaRatio);
        	    	shpWriter.addPolygon(5,coordinateX,coordinateY,attributes);
        		}
        	}
        }

	    //*****************************************************
		//		＊＊＊ SHPファイルの出力を行う ＊＊＊
		//*****************************************************

   		String fileName = StringUtil.appendExtension(baseFileName, "shp", false);

        // When the write fails the method returns without the saved line in the report.
        if (shpWriter.writeShpPoly(false, fileName, null, landReport, null) == false) {
        	return;
        }
  		landReport.report(Reportable.REPORT, fileName + "を保存しました");
	}
	
	/**
	 * 作成したメッシュをSHPファイルに変換（ＸＹ座標） 
	 */
	private void saveShpFileXY(DataSet[][] cells,String baseFileName) {
		//*****************************************************
		//		＊＊＊ 表示の修正 ＊＊＊
		//*****************************************************
		
		String messageProcess = baseFileName+" 保存";
		measureString1 = messageProcess; // 処理名の表示。
		measureString1 = null;
		measureCountAll = 0L;
		measureCountCurrent = 0L;

		LandReport landReport = appMediator.getLandReport();
		
	    //*****************************************************
		//		＊＊＊ SHPファイルのパラメーターの作成 ＊＊＊
		//*****************************************************

		int systemNumber = Coordinate.getSystemNumber();
		int width = cells[0].length;
		int height = cells.length;
    	// The extent is the union of the numbered cells' quads, because each quad is converted
    	// corner by corner into plane coordinates and is not a grid rectangle.
    	Rect2d rect2d = new Rect2d();
    	
        int countPoly = 0;
     	int attributeNumberMax = 0;
        for (int i=0 ; i < height ; i++) {
        	for (int j=0 ; j < width ; j++) {
        		if (cells[i][j].number != 0) {
        			countPoly += 1; // ポリゴン数のカウント
        			if (cells[i][j].number > attributeNumberMax) {
        				attributeNumberMax = cells[i][j].number;
        			}
        			// A numbered cell without rectX is logged and left out of the extent.
        			if (cells[i][j].rectX == null) {
        				ErrorLog.println("FloodMeshAction::saveShpFileXY null rectX");
        			} else {
        				rect2d.expand(cells[i][j].rectX.length, cells[i][j].rectX, cells[i][j].rectY);
        			}
        		}
        	}
        }
     	// Three fields: NUMBER, BUILD from buildRatio and ELE from elevation.
     	int[] attributeType = new int[3];
     	attributeType[0] =  1;
     	attributeType[1] =  2;
     	attributeType[2] =  2;
     	
     	String[] attributeName = new String[3];
     	attributeName[0] =  "NUMBER";
     	attributeName[1] =  "BUILD";
     	attributeName[2] =  "ELE";
     	
     	int[] attributeDigit = new int[3];
     	attributeDigit[0] =  (Integer.toString(attributeNumberMax)).length();
     	attributeDigit[1] =  5;
     	attributeDigit[2] =  9;
    	
     	int[] attributeDecimal = new int[3];
     	attributeDecimal[0] =  0;
     	attributeDecimal[1] =  DECIMAL_PLACE_XY;
     	attributeDecimal[2] =  DECIMAL_PLACE_ELEV;
    	
     	//       ---------------- SHPファイルの作成準備 ----------------
     	 
    	int dimensionType = 3; // 次元のタイプ
    	SHPWriter shpWriter = new SHPWriter(rect2d.minX,rect2d.minY,rect2d.maxX,rect2d.maxY,
    			attributeType,attributeName,attributeDigit,attributeDecimal,
    			null, null, dimensionType, countPoly);
    	
	    //*****************************************************
		//		＊＊＊ メッシュの対象範囲のデーターをリストに追加する ＊＊＊
		//*****************************************************

		Object[] attributes = null; // 各メッシュの付加情報
		
        for (int i=0 ; i < height ; i++) {
        	for (int j=0 ; j < width ; j++) {
        		if (cells[i][j].number != 0) {
        			attributes = new Object[3];
        	    	attributes[0] = new Integer(cells[i][j].number);
        	    	attributes[1] = new Double(cells[i][j].buildRatio);
        	    	// An elevation at or below the -999.0 sentinel is written as null.
        	    	attributes[2] = (cells[i][j].elevation > -999.0) ? new Double(cells[i][j].elevation) : null;
        	    	// Writes the cell's own quad; in this branch setMeshPolygon has allocated
        	    	// rectX for every numbered cell.
        	    	shpWriter.addPolygon(cells[i][j].rectX.length,cells[i][j].rectX,cells[i][j].rectY,attributes);
        		}
        	}
        }

	    //*****************************************************
		//		＊＊＊ SHPファイルの出力を行う ＊＊＊
		//*****************************************************

   		String fileName = StringUtil.appendExtension(baseFileName, "shp", false);

        if (shpWriter.writeShpPoly(false, fileName, null, landReport, null) == false) {
        	return;
        }
  		landReport.report(Reportable.REPORT, fileName + "を保存しました");
	}
	
	//*****************************************************
	//		＊＊＊ メッシュの作成(ＸＹ) ＊＊＊
	//*****************************************************

	/**
	 * 作成したメッシュの頂点の緯度経度から座標に変換する（日本測地系から世界測地系に変換して） 
	 */
	private void setMeshPolygon(DataSet[][] cells) {
		// Converts each numbered cell's four degree corners to plane coordinates with the same
		// Tokyo97toITRF94 and BL2XY chain used for the centres. rectX/rectY are filled lower-left,
		// lower-right, upper-right, upper-left, and index 4 repeats lower-left.
		int systemNumber = Coordinate.getSystemNumber();
		int width = cells[0].length;
		int height = cells.length;
		PointBLH pointBLH = new PointBLH();
		for (int i=0 ; i < height ; i++) {
			for (int j=0 ; j < width ; j++) {
				if (cells[i][j].number == 0) {
					continue;
				}
				// A cell that already has rectX is skipped, so calling this again does no new
				// work.
				if (cells[i][j].rectX != null) { // 頂点を求めた事があるものはスキップ
					continue;
				}
				cells[i][j].rectX = new double[5];
				cells[i][j].rectY = new double[5];

				// If a corner conversion fails the loop moves on to the next cell; the arrays are
				// already allocated, so the corners not yet computed stay 0.0.
				if (TKY2JGD.Tokyo97toITRF94(cells[i][j].centerBLY-PITCH_Y/2.0,cells[i][j].centerBLX-PITCH_X/2.0,pointBLH) == false) { // 日本測地系から世界測地系に変換作業
					continue;
				}
				BL2XY.calcXYDegree(pointBLH.getDegreeX(), pointBLH.getDegreeY(),systemNumber);
				cells[i][j].rectX[0] = BL2XY.coordinateX;
				cells[i][j].rectY[0] = BL2XY.coordinateY;
				// The closing point is copied at once, so the ring is closed before the other
				// corners are computed.
				cells[i][j].rectX[4] = BL2XY.coordinateX;
				cells[i][j].rectY[4] = BL2XY.coordinateY;

				if (TKY2JGD.Tokyo97toITRF94(cells[i][j].centerBLY-PITCH_Y/2.0,cells[i][j].centerBLX+PITCH_X/2.0,pointBLH) == false) { // 日本測地系から世界測地系に変換作業
					continue;
				}
				BL2XY.calcXYDegree(pointBLH.getDegreeX(), pointBLH.getDegreeY(),systemNumber);
				cells[i][j].rectX[1] = BL2XY.coordinateX;
				cells[i][j].rectY[1] = BL2XY.coordinateY;

				if (TKY2JGD.Tokyo97toITRF94(cells[i][j].centerBLY+PITCH_Y/2.0,cells[i][j].centerBLX+PITCH_X/2.0,pointBLH) == false) { // 日本測地系から世界測地系に変換作業
					continue;
				}
				BL2XY.calcXYDegree(pointBLH.getDegreeX(), pointBLH.getDegreeY(),systemNumber);
				cells[i][j].rectX[2] = BL2XY.coordinateX;
				cells[i][j].rectY[2] = BL2XY.coordinateY;

				if (TKY2JGD.Tokyo97toITRF94(cells[i][j].centerBLY+PITCH_Y/2.0,cells[i][j].centerBLX-PITCH_X/2.0,pointBLH) == false) { // 日本測地系から世界測地系に変換作業
					continue;
				}
				BL2XY.calcXYDegree(pointBLH.getDegreeX(), pointBLH.getDegreeY(),systemNumber);
				cells[i][j].rectX[3] = BL2XY.coordinateX;
				cells[i][j].rectY[3] = BL2XY.coordinateY;
			}
		}
	}

	/**
	 * メッシュの建物占有面積の計算
	 *
	 */
	private boolean calcBuildRatioXY0(DataSet[][] cells,Polyline3d polyline3dSelect) {
		//
		//		ＤＭデータがなければ返る
		//
		AppMediator appMediator = this.appMediator;
		// With no DM data loaded the method shows a warning and returns false.
		DMData[] dmDataArray = appMediator.getDmDataArray();
		if (dmDataArray == null) {
			appMediator.showWarningDialog("メッシュ","DMデータファイルがないので建物占有率が計算できません");
    		return false;
		}
		//****************************************************
		//		＊＊＊ パフォマンスの取得の準備 ＊＊＊
		//****************************************************
		
		String messageProcess = "建物面積率の計算";
		measureString0 = messageProcess; // 処理名の表示。

	    //*****************************************************
		//		＊＊＊ 建物ポリゴンの矩形チェッカーの作成 ＊＊＊
		//*****************************************************

		RectChecker rectChecker = createRectCheckerBuild(dmDataArray,polyline3dSelect);
		// A null checker means no usable buildings were found; for the link and polygon cases a
		// warning has already been shown.
		if (rectChecker == null) {
			return false;
		}

		//*****************************************************
		//		＊＊＊ メッシュの建物占有面積率を求める ＊＊＊
		//*****************************************************
		int width = cells[0].length;
		int height = cells.length;
		messageProcess = "メッシュ毎の建物面積率の計算";
		measureString1 = messageProcess; // 処理名の表示。
		measureCountAll = width*height;
		measureCountCurrent = 0L;

		for (int i=0 ; i < height ; i++) {
			for (int j=0 ; j < width ; j++) {
				measureCountCurrent += 1; // 情報の更新のインクリメント
				// buildRatio is reset for each cell; only numbered cells that have a quad are
				// measured.
				cells[i][j].buildRatio = 0.0;
				if (cells[i][j].number == 0) {
					continue; // ポリゴン外ならコマが存在しないので計算の必要はない。
				}
				if (cells[i][j].rectX == null) {
					continue; // 頂点がなければ計算しない
				}
				calcBuildRatioXY1(cells[i][j],rectChecker);
			}
		}
		return true;
	}

	/**
	 * 各メッシュの家屋面積率の計算
	 */
	private void calcBuildRatioXY1(DataSet dataSet,RectChecker rectChecker) {
		// The bounding box of the cell quad selects candidate building polygons from the checker.
		Rect2d rect2d = new Rect2d();
    	rect2d.expand(dataSet.rectX.length, dataSet.rectX, dataSet.rectY);
		ArrayList checkList = new ArrayList(10);
		int count = rectChecker.getRectByRectangle(rect2d.minX,rect2d.minY,rect2d.maxX,rect2d.maxY,checkList);
		if (count == 0) {
			return;
		}
    	double area = 0.0;
		for (int kk=0 ; kk < count ; kk++) {
			Polyline3d polyline3dInside = (Polyline3d)(((Rect2s)checkList.get(kk)).getSource());
			// A building wholly inside the cell adds its whole area; otherwise only the part it
			// shares with the cell counts. Overlapping buildings each add their own share.
			if (Geom2d.isInsideAngle(polyline3dInside.size(), polyline3dInside.getX(), polyline3dInside.getY(),dataSet.rectX.length,dataSet.rectX,dataSet.rectY,false, true) == true) { // 建物全体がメッシュ内
				area += polyline3dInside.getArea2D();
			} else {
				// A fresh Area2d is made for each building, so each intersection starts from the
				// whole cell.
				Area2d area2d = new Area2d(dataSet.rectX.length, dataSet.rectX, dataSet.rectY);
				area2d.intersect(polyline3dInside.size(), polyline3dInside.getX(), polyline3dInside.getY());
				Polyline3d[] polyline3dArray = area2d.getLoops();
				if (polyline3dArray != null) {
					for (int kkk=0 ; kkk < polyline3dArray.length ; kkk++) {
						area += polyline3dArray[kkk].getArea2D();
					}
				} else {
					Chk.wrt("FloodMeshAction::calcBuildRatioXY1 null polyline3dInside");
				}
			}
		}
		if (area > 0.0) {
			// Covered area over cell area: 500 covered in a cell of 2500 gives 0.2. The ratio
			// stays 0.0 when nothing overlaps.
			dataSet.buildRatio = area/Geom2d.getArea(dataSet.rectX.length, dataSet.rectX, dataSet.rectY);
		}
	}
	
	/**
	 * 矩形要素による枠作成と建物の矩形との衝突判定のオブジェクトを作成
	 */
	private RectChecker createRectCheckerBuild(DMData[] dmDataArray,Polyline3d polyline3dSelect) {
		LandReport landReport = appMediator.getLandReport();
		//
		//		処理名の表示
		//
		String messageProcess = "建物のポリゴン作成";
		measureString1 = messageProcess; // 処理名の表示。
		measureCountAll = 0L;
		measureCountCurrent = 0L;
		//
		//    ↓↓↓↓↓↓↓↓↓↓↓↓ ここからＤＭの作成 ↓↓↓↓↓↓↓↓↓↓↓
		//
		//    ======= ＤＭの範囲を矩形作成により決定する =======
		//
		Rect2d rect2dSelect = new Rect2d();
		// The selection box is widened by RECT_EXPAND on every side; only DM polylines touching
		// the widened box become network links.
		polyline3dSelect.getRectangle(rect2dSelect);
		rect2dSelect.minX -= RECT_EXPAND;
		rect2dSelect.minY -= RECT_EXPAND;
		rect2dSelect.maxX += RECT_EXPAND;
		rect2dSelect.maxY += RECT_EXPAND; // 選択したポリゴンの矩形の拡張

		//    ======= 全体の頂点数と範囲を取得する =======
		//
		int countVertex = 0; // 全体の頂点数

		Rect2d rect2d = new Rect2d();
		// The vertex total and the union of sheet rectangles over all DM files size the network,
		// the checker and the house tile.
		for (int kk=0 ; kk < dmDataArray.length ; kk++) {
			countVertex += dmDataArray[kk].getVertexCount(false); // 全体の頂点数を取得（重複点をダブル点とする)
			rect2d.expand(dmDataArray[kk].getSheetRect());
		}
		//
		//    ======= ＤＭネットワークデーターの作成の開始 =======
		//
		Rect2d rectSlave = new Rect2d();
		NetWork network = new NetWork(rect2d,countVertex,RECT_PER_TILE);
		
		for (int kk=0 ; kk < dmDataArray.length ; kk++) {
			Object[] dmPolylineObject = dmDataArray[kk].getPolylineArray();
			if (dmPolylineObject == null) {
				continue;
			}
			for (int kkk=0 ; kkk < dmPolylineObject.length ; kkk++) {
				DMPolyline dmPolyline = (DMPolyline)dmPolylineObject[kkk];
				// Only polylines with class code 3001 to 3004 are used.
				switch (dmPolyline.getClassCode()) {
				case 3001:
				case 3002:
				case 3003:
				case 3004:
					dmPolyline.getRectangle(rectSlave);
					if (rectSlave.isIntersect(rect2dSelect) == true) {
						network.addLink(dmPolyline.getCount(),dmPolyline.getX(),dmPolyline.getY(),dmPolyline.getZ(),dmPolyline);
					}
					break;
				default:
					break;
				}
			}
		}
		// No links, no polygons or no triangle tiles each make this return null, and the caller
		// then skips the building ratio.
		int linkCount = network.getLinkCount();
		if (linkCount == 0) {
			landReport.report(Reportable.WARNING, "DMデータに建物などがありません");
			appMediator.showWarningDialog("メッシュ","DMデータに建物などがありません");
			return null;
		}
		// Links are joined into closed polygons; each polygon's polyline goes into the checker
		// with itself as the source.
		network.createPolygon(false, null, null); // 線属性がない場合の多角形の作成(DM用)
		Object[] object = network.getPolygonArray();
		if (object == null) {
			landReport.report(Reportable.WARNING, "DMデータに閉じた形状の建物などがありません");
			appMediator.showWarningDialog("メッシュ","DMデータに閉じた形状の建物などがありません");
			return null;
		}
		RectChecker rectChecker = new RectChecker(rect2d,object.length,RECT_PER_TILE);
		for (int kk=0 ;kk < object.length ; kk++) {
			NetPolygon polygon = (NetPolygon)object[kk];
			Polyline3d polyline3d = polygon.createPolyline3d();
			if (polyline3d == null) {
				continue;
			}
			polyline3d.getRectangle(rectSlave);
			rectChecker.addRect(rectSlave.minX,rectSlave.minY,rectSlave.maxX,rectSlave.maxY,polyline3d);
		}
		
		// A TIN is built over the polygons and its triangles are copied into one tile that is
		// added to the scene; the returned checker does not use this tile.
		network.makePolygonTIN();
		ArrayList arrayList = new ArrayList(10000);
		network.referTriPointTile(arrayList);
		int size = arrayList.size();
		if (size == 0) {
			Chk.wrt("FloodMeshAction::createRectCheckerBuild house tile size is zero");
			return null;
		}
		Object[] arrayListObject = arrayList.toArray();
		TriPointTile houseTile = new TriPointTile(rect2d,countVertex,TRIANGLE_PER_TILE);		
		for (int kk=0 ;kk < size ; kk++) {
			TriPointTile triPointTileLocal = (TriPointTile)arrayListObject[kk];
			ArrayList triList = triPointTileLocal.getTriPointList();
			int count = triList.size();
			if (count == 0) {
				continue;
			}
			Object[] triPoints = triList.toArray();
			for (int kkk=0 ;kkk < count ; kkk++) {
				TriPoint triPoint = (TriPoint)triPoints[kkk];
				houseTile.addTriPoint(triPoint);
			}
		}
		FloodTinAction.addSceneGraph(houseTile,10,"建物",appMediator);
		return rectChecker;
	}
	
	/**
	 * メッシュの標高値の計算
	 *
	 */
	private boolean calcElevationXY(DataSet[][] cells,CheckInfo checkInfo) {
		//****************************************************
		//		＊＊＊ 数値情報のチェック ＊＊＊
		//****************************************************
		//
		//		標高ハンドルの取得
		//
		TriPointTile terrainTile = appMediator.getTriPointTile(0); // 0=標高
		// Tile 0 is read as the terrain TIN; without it the method warns and returns false.
		if (terrainTile == null) {
			appMediator.showWarningDialog("メッシュ","地形のTINがないので標高値が計算できません");
    		return false;
		}
		//****************************************************
		//		＊＊＊ パフォマンスの取得の準備 ＊＊＊
		//****************************************************
		
		String messageProcess = "標高値の計算";
		measureString0 = messageProcess; // 処理名の表示。

		//*****************************************************
		//		＊＊＊ メッシュ中心の標高値を求める ＊＊＊
		//*****************************************************

		Point3d point3dMesh = new Point3d();
		
		int width = cells[0].length;
		int height = cells.length;
		messageProcess = "メッシュ毎の標高値の計算";
		measureString1 = messageProcess; // 処理名の表示。
		measureCountAll = width*height;
		measureCountCurrent = 0L;

		int count = 0;
		for (int i=0 ; i < height ; i++) {
			for (int j=0 ; j < width ; j++) {
				measureCountCurrent += 1; // パフオマンスの取得

				// -999.0 marks a missing elevation and is set on every cell first, outside cells
				// included.
				cells[i][j].elevation = -999.0;
				if (cells[i][j].number == 0) {
					continue; // メッシュ中心がポリゴン外ならコマが存在しないので計算の必要はない。
				}
				// The cell's plane centre is used, so this step does not need rectX.
				point3dMesh.x = cells[i][j].centerXYX;
				point3dMesh.y = cells[i][j].centerXYY;
				// On success the height is read back from point3dMesh.z; each failure is numbered
				// and recorded with Z at -999.
				if (terrainTile.getElevationOnTin(point3dMesh) == true) {
					cells[i][j].elevation = point3dMesh.z;
				} else {
					count += 1;
					Point3d point3dVertex = new Point3d(point3dMesh.x,point3dMesh.y,-999.);
					checkInfo.addInfo("(" + count + ") TINから標高値が取得できなかったメッシュ", point3dVertex, point3dVertex);
				}
			}
		}
		return true;
	}

	//*****************************************************
	//		＊＊＊ 道路面積率の計算を行う ＊＊＊
	//*****************************************************

	/**
	 * 道路のTINをもとにメッシュ毎の道路面積率を計算する 
	 * 
	 * @return  boolean 作成ＯＫ=true, 作成失敗=false
	 */
	private boolean calcRoadRatioXY0(DataSet[][] cells,Polyline3d polyline3dSelect,CheckInfo checkInfo) {
    	// Road triangles come from tile (0, 4); without it the method warns and returns false.
    	TriPointTile roadTile = appMediator.getTriPointTile(0,4); // 道路
    	//
    	//		道路がなければ返る
    	//
    	if (roadTile == null) {
    		appMediator.showWarningDialog("メッシュ","道路のポリゴンがないので道路占有率が計算できません");
    		return false;
    	}
		//****************************************************
		//		＊＊＊ パフォマンスの取得の準備 ＊＊＊
		//****************************************************
		
		String messageProcess = "道路面積率の計算";
		measureString0 = messageProcess; // 処理名の表示。
		//
		//		メッシュのコマ数の算出
		//
		int width = cells[0].length;
		int height = cells.length;
		messageProcess = "メッシュ毎の道路面積率の計算";
		measureString1 = messageProcess; // 処理名の表示。
		measureCountAll = width*height;
		measureCountCurrent = 0L;

		// The skip rules match the building ratio: outside cells and cells without a quad keep
		// 0.0.
		for (int i=0 ; i < height ; i++) {
			for (int j=0 ; j < width ; j++) {
				measureCountCurrent += 1; // パフオマンスの取得
				cells[i][j].roadRatio = 0.0;
				if (cells[i][j].number == 0) {
					continue; // ポリゴン外ならコマが存在しないので計算の必要はない。
				}
				if (cells[i][j].rectX == null) {
					continue; // 頂点がなければ計算しない
				}
				calcRoadRatioXY1(cells[i][j],roadTile,checkInfo);
			}
		}
		// Finds the largest road ratio and its cell number, written only to the Chk log; on a tie
		// the first cell in scan order is kept.
		double max = 0.0;
		int numberMax = 0;
		for (int i=0 ; i < height ; i++) {
			for (int j=0 ; j < width ; j++) {
				if (cells[i][j].roadRatio > max) {
					max = cells[i][j].roadRatio;
					numberMax = cells[i][j].number;
				}
			}
		}
		Chk.wrt("FloodMeshAction::calcRoadRatioXY1 number="+numberMax+" max="+max);
		return true;
	}

	/**
	 * 各メッシュの道路面積率の計算
	 */
	private void calcRoadRatioXY1(DataSet dataSet,TriPointTile roadTile,CheckInfo checkInfo) {
		// The bounding box of the cell quad selects the road triangles to test.
		Rect2d rect2d = new Rect2d();
    	rect2d.expand(dataSet.rectX.length, dataSet.rectX, dataSet.rectY);
	   	//******************************************************************************************
		//
		//		道路TINの各三角形とメッシュの重なり面積を合計する
		//
	   	//******************************************************************************************
		ArrayList checkList = new ArrayList(1000);
		int count = roadTile.getInRectangle(rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY, checkList);
		if (count == 0) {
			return;
		}
    	double area = 0.0;
		// The triangle is closed with a fourth point equal to the first, the form passed to
		// Geom2d.getArea and Area2d.intersect here.
		double[] x = new double[4]; // 三角形の頂点(閉じた形)
		double[] y = new double[4];
		for (int kk=0 ; kk < count ; kk++) {
			TriPoint triPoint = (TriPoint)checkList.get(kk);
			Point3d point3dA = triPoint.apex0;
			Point3d point3dB = triPoint.apex1;
			Point3d point3dC = triPoint.apex2;
			
			x[0] = point3dA.x; y[0] = point3dA.y;
			x[1] = point3dB.x; y[1] = point3dB.y;
			x[2] = point3dC.x; y[2] = point3dC.y;
			x[3] = point3dA.x; y[3] = point3dA.y;
			//
			//		重なり面積の計算
			//
			if (Geom2d.isInsideAngle(3, x, y,dataSet.rectX.length,dataSet.rectX,dataSet.rectY,false, true) == true) { // 三角形全体がメッシュ内
				// A triangle wholly inside the cell adds its own area; otherwise the cell is
				// intersected with it.
				area += Geom2d.getArea(4, x, y);
			} else {
				Area2d area2d = new Area2d(dataSet.rectX.length, dataSet.rectX, dataSet.rectY);
				area2d.intersect(4, x, y);
				Polyline3d[] polyline3dArray = area2d.getLoops();
				if (polyline3dArray != null) {
					for (int kkk=0 ; kkk < polyline3dArray.length ; kkk++) {
						area += polyline3dArray[kkk].getArea2D();
					}
				}
			}
		}
		// Summed triangle overlap over cell area, clamped at 1.0; an overlap of 2600 in a cell of
		// 2500 becomes 1.0.
		if (area > 0.0) {
			dataSet.roadRatio = area/Geom2d.getArea(dataSet.rectX.length, dataSet.rectX, dataSet.rectY);
			if (dataSet.roadRatio > 1.0) {
				dataSet.roadRatio = 1.0; // 1.0より大きくなる場合があるようなので丸め込んでおく
			}
		}
	}

	//========================================================================
	//
	//			＊＊＊＊＊ 内部クラス ＊＊＊＊＊
	//
	//		DataSet ---------------------- 計算用の構造体クラス
	//
	//========================================================================
	/**
	 * 計算用の構造体クラス
	 */
	private class DataSet {
		/**
		 * Grid centre in degrees, as stepped in process02.
		 */
		double centerBLX;
		double centerBLY;
		/**
		 * Plane centre from BL2XY; left at 0.0 when the datum conversion failed.
		 */
		double centerXYX;
		double centerXYY;
		/**
		 * 1-based scan-order number for inside cells, 0 for outside or unconverted cells; every
		 * calculation and output checks it first.
		 */
		int number;
		double areaRatio;
		double buildRatio;
		double roadRatio;
		double elevation; 
		/**
		 * Closed 5-point quad in plane coordinates, filled only by setMeshPolygon; null before
		 * that call and in the degree branch.
		 */
		double[] rectX;
		double[] rectY; // メッシュの矩形の頂点座標（＋１して閉じた形とする)
		/**
		 * The ratios start at 0.0 by Java default, while elevation starts at the -999.0 sentinel.
		 */
		DataSet(double centerBLX, double centerBLY, double centerXYX, double centerXYY, int number) { this.centerBLX = centerBLX; this.centerBLY = centerBLY; this.centerXYX = centerXYX; this.centerXYY = centerXYY; this.number = number; elevation = -999.0;}}
}
