/*
 * Sets elevations on contour polylines from nearby numeric point labels and writes the results as
 * a new shapefile. actionPerformed optionally takes a selected closed polyline as an area filter
 * and shows the settings dialog. It then starts a worker thread that runs process0, process1 and
 * process2. process2 reads the point file into a PointChecker through createPointChecker and
 * builds a network from the contour file. It then hands each branch-free path to process3, which
 * adds matched contours to the output built by createShpData. The inherited measure fields are
 * updated along the way so the progress monitor can follow each stage.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPNetworkUtil;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * GeoSpaceの等高線を3次元化する
 *
 */
public class SHPGeoSpaceContourTo3DAction extends MeasurableAction {
    //-------------------------------------------------------------------
    // 定数
    //-------------------------------------------------------------------
    /**
     * メニュー項目名
     */
    private static final String MENU_NAME = "GeoSpaceの等高線を3次元化";
    
    /**
     * 1タイルあたり平均ポイント数
     */
    private static final int POINT_PER_TILE = 30;
    
    /**
     * レイヤーコード属性のフィールド名
     */
    private static final String FIELD_NAME_LAYER_CODE = "layer_code";
    
    /**
     * 注記文字属性のフィールド名
     */
    private static final String FIELD_NAME_TXT_STR = "txt_str";
    
    /**
     * 標高属性のフィールド名
     */
    private static final String FIELD_NAME_ALTITUDE = "altitude";
    
    /**
     * 地性線(等高線)のレイヤーコード
     */
    private static final int LAYER_CODE_48_CONTOUR = 48;
    
    /**
     * 等高線のチェックポイントの距離 5.0m
     */
    private static final double POLYLINE_POINT_DIST = 5.0;
    
    /**
     * 一致しなかった等高線の連続番号(処理毎にカウントアップ)
     */
    private int conscutiveChecked;
    
    /**
     * 一致した等高線の連続番号(処理毎にカウントアップ)
     */
    private int conscutiveConfirm;
    
    /**
     * GeoSpaceの等高線を3次元化ダイアログ
     */
    private SHPGeoSpaceContourTo3DDialog shpGeoSpaceContourTo3DDialog;

    
    private static final String PREFIX = "TABLE";
    private static final int DEF_COUNT = 150;
    private static final String NAME_KEY = "SHOID";


    
    //-------------------------------------------------------------------
    // フィールド
    //-------------------------------------------------------------------
    
    /**
     * アプリケーションメディエータ
     */
    private AppMediator appMediator;
    
    private int consecutive;
    private int[] columnLength;
    private int countUnMatch;
    
    //-------------------------------------------------------------------
    // コンストラクタ
    //-------------------------------------------------------------------
    /**
     * コンストラクタ
     * @param mediator アプリケーションメディエータ
     */
    public SHPGeoSpaceContourTo3DAction(AppMediator mediator)
    {
        // The action label is the menu name followed by an ellipsis, since choosing it opens a
        // dialog.
        super(MENU_NAME + "...");
        this.appMediator = mediator;
    }
    
    //-------------------------------------------------------------------
    // Actionのメソッド
    //-------------------------------------------------------------------
    /**
     * GeoSpaceの等高線の3次元化を開始します
     * @param e ActionEvent
     */
    public void actionPerformed(ActionEvent e)
    {
    	super.measureInitialize();
    	appMediator.popReportPanel();
    	
		//---範囲指定ポリラインの写しを作る---
		Polyline3d polyline3dArea = null;
		Object obj1 = appMediator.getSelectManager().getSelectedObject();
		// Only a selected SHPPolyline that is closed becomes the area filter; any other selection
		// leaves the filter null and the whole data set is used.
		if (obj1 != null && obj1 instanceof SHPPolyline) {	//---SHPPolylineの場合---
			SHPPolyline shpPolylineA = (SHPPolyline)obj1;
			if (shpPolylineA.isClosed()) {	//---閉合線の場合---
				polyline3dArea = shpPolylineA.createPolyline3d();
				// A negative signed 2D area is reversed, so the copy always has non-negative
				// orientation before a TIN is built from its vertices.
				double area = polyline3dArea.getArea2D();
				if (area < 0) {
					polyline3dArea.reverse();
				}
			}
		}
		
		// The user can still cancel here when the area filter is active; with no filter this
		// prompt is skipped.
		if (polyline3dArea != null) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "選択されているポリゴンの内側のデータのみを参照します")) {
				return;
			}
		}
		
		//---「GeoSpaceの等高線を3次元化」ダイアログを開く---
		LandFrame frame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only on first use and then reused; initialize
		// runs on every opening, so each run starts from freshly set dialog fields.
		if (shpGeoSpaceContourTo3DDialog == null) {
            shpGeoSpaceContourTo3DDialog = new SHPGeoSpaceContourTo3DDialog(MENU_NAME, appMediator, frame);
            shpGeoSpaceContourTo3DDialog.initialize();
            shpGeoSpaceContourTo3DDialog.pack();
            shpGeoSpaceContourTo3DDialog.setLocationToCenter(frame);
		} else {
			shpGeoSpaceContourTo3DDialog.initialize();
		}
        shpGeoSpaceContourTo3DDialog.show();
        // If the dialog is closed without OK, nothing is started.
        if (!shpGeoSpaceContourTo3DDialog.isOK()) {
            return;
        }
        appMediator.messageToStatusbar(null);
        // The area may be null here; every later step accepts null as "no area filter".
        spawn(polyline3dArea);
	}
 
    //-------------------------------------------------------------------
    // 非公開メソッド
    //-------------------------------------------------------------------
    /**
     * 処理スレッドを起動する
     * @param polyline3dArea 範囲指定ポリゴン(nullでもよい) 
     */
    private void spawn(final Polyline3d polyline3dArea) {

        // The work runs on a separate thread so the event thread stays free to repaint and to run
        // the progress monitor.
        Runnable runner = new Runnable()
        {
            public void run()
            {
                process0(polyline3dArea);
            }
        };
        (new Thread(runner)).start();
    }    
    
    
    /**
     * メイン処理 (別スレッド)
     * @param polyline3dArea 範囲指定ポリゴン(nullでもよい) 
     */
    private void process0(Polyline3d polyline3dArea)
    {
        //---マウスカーソルを砂時計にする---
        LandFrame frame = appMediator.getLandFrame();
        // The current cursor is saved so the finally block can restore it however the run ends.
        Cursor c = frame.getCursor();
        frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        //---モニタースレッドを開始する---
        MonitorMulti monitor = new MonitorMulti(this, "GeoSpaceの等高線を3次元化");
        // The monitor receives this action, whose measure fields are updated by process2 and
        // createPointChecker.
        monitor.spawn(appMediator.getLandFrame());

        //---チェックの実行---
        try {

            process1(polyline3dArea);

        } catch (OutOfMemoryError e) {

            //---メモリー不足時の対処---
            e.printStackTrace();
            System.gc();
            LandReport landReport = appMediator.getLandReport();
            landReport.report(Reportable.WARNING, "メモリ不足のためGeoSpaceの等高線を3次元化が実行できませんでした");
            landReport.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");

        } finally {

            //---終了処理---
            frame.setCursor(c);
            // Marks the run as finished, whether it completed, was cancelled or ran out of memory.
            measureProcessDone = true;
            columnLength = null;
        }
    }
    
    /**
     * 本処理の実行
     * @param polyline3dArea 範囲指定ポリゴン
     */
    private void process1(Polyline3d polyline3dArea)
    {
        Performance perform = new Performance();

        //---レポート---
        LandReport report = appMediator.getLandReport();
        report.report(Reportable.REPORT, "GeoSpaceの等高線を3次元化開始...");
        appMediator.messageToStatusbar("GeoSpaceの等高線を3次元化開始...");

        //---GeoSpaceの等高線を3次元化---
        CheckInfo checkInfoChecked = new CheckInfo(1000);
        CheckInfo checkInfoConfirm = new CheckInfo(1000);
        process2(polyline3dArea, checkInfoChecked, checkInfoConfirm);

        //---中止---
        if (measureCanceled) {
            report.report(Reportable.WARNING, "処理が途中でキャンセルされました");
        } else {
            appMediator.setCheckInfoChecked(checkInfoChecked, MENU_NAME);
            appMediator.setCheckInfoConfirm(checkInfoConfirm);
            // The list of unmatched contours takes priority; the matched list is shown only when
            // every contour found an elevation.
            if (checkInfoChecked.size() > 0) {
                appMediator.popCoordListPanelChecked1();
            } else if (checkInfoConfirm.size() > 0) {
                appMediator.popCoordListPanelConfirm();
            }
        }
        appMediator.updateDraw();
        appMediator.draw2D();
        
        //---パフォーマンスレポート---
        perform.report(report);
        
        //---終了レポート---
        report.report(Reportable.REPORT, "GeoSpaceの等高線を3次元化終了");
        report.report(Reportable.SEPARATOR, perform.getMemoryInformation(true));
        appMediator.messageToStatusbar("GeoSpaceの等高線を3次元化終了");
        appMediator.showReportLastRow();
    }
    
    /**
     * プロセス2 GeoSpaceの等高線を3次元化本処理
     * @param polyline3dArea 範囲指定ポリゴン
     * @param checkInfoChecked 設定できなかったチェック結果
     * @param checkInfoConfirm 設定できたチェック結果
     */
    private void process2(Polyline3d polyline3dArea, CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm) {
        LandReport report = appMediator.getLandReport();
		
		//---ダイアログ指定の入力ファイル名を取得---
		String inputPoint = shpGeoSpaceContourTo3DDialog.getInputPoint();
		String inputContour = shpGeoSpaceContourTo3DDialog.getInputContour();
        String outputContour = shpGeoSpaceContourTo3DDialog.getOutputContour();
		
		//---範囲指定ポリゴンからTINを作る---
		TriPointTile triPointTileArea = null;
		// The area TIN is built from the polygon's XY vertices and is used twice: to drop points
		// in createPointChecker and to restrict the network built from the contours.
		if (polyline3dArea != null) {
			report.report(Reportable.REPORT, "範囲指定ポリゴン有り 頂点数=" + polyline3dArea.size());
			triPointTileArea = TINUtil.createLoopTIN(
				polyline3dArea.size(), polyline3dArea.getX(), polyline3dArea.getY(),
				null, null, 0);
		} else {
			report.report(Reportable.REPORT, "範囲指定ポリゴン無し");
		}
		
		//---入力等高線のシェープファイルの存在確認---
		File inputContourShp = new File(inputContour);
		// The contour file is checked before the point file is read, so a missing contour file
		// stops the run without loading any points.
		if (!inputContourShp.exists()) {
			report.report(Reportable.WARNING, "ファイル" + inputContour + "がありません");
			return;
		}
		
		//---対象点シェープファイルを読み込む---
		File inputPointShp = new File(inputPoint);
		if (!inputPointShp.exists()) {
			report.report(Reportable.WARNING, "ファイル" + inputPoint + "がありません");
			return;
		}
		SHPData shpDataPoint = SHPReadAction.readShpFile(inputPointShp, appMediator);
		if (shpDataPoint == null)
			return;
		if (!shpDataPoint.isPoint()) {
			report.report(Reportable.WARNING, "ファイル" + inputPoint + "はポイントのシェープファイルでありません");
			return;
		}
		
		//---点検索クラスの作成---
		PointChecker pointChecker = createPointChecker(shpDataPoint, triPointTileArea);
		
		SHPData shpData = SHPReadAction.readShpFile(inputContourShp, appMediator);
		if (shpData == null)
			return;
		if (!shpData.isPoly()) {
			report.report(Reportable.WARNING, "ファイル" + inputContour + "はポリラインのシェープファイルでありません");
			return;
		}
		
		// Counts only live records, which is the number reported to the user.
		int countElem = shpData.getRecordCountAlive();
		report.report(Reportable.REPORT, "等高線のシェープファイルのレコード数=" + countElem);

		//---等高線からNetworkを作る---
		measureString0 = "等高線のネットワーク作成";
		measureString1 = null;
		measureCountAll = 1;
		measureCountCurrent = 0;
		NetWork netWork = SHPNetworkUtil.createNetWork(shpData, false, triPointTileArea);
		if (netWork == null) {
			report.report(Reportable.WARNING, "ファイル" + inputContour + "のネットワークが作成できません");
			return;
		}

		//---ネットワークから分岐無しnetPathにして取出---
		measureString0 = "等高線の抽出";
		// Each NetPath is a run of connected contour segments without branches, so each one is
		// treated as a single contour line.
		NetPath[] netPaths = netWork.getNetPath();
		
		if (netPaths == null || netPaths.length == 0) {
			report.report(Reportable.WARNING, "ファイル" + inputContour + "のネットワークのパスが作成できません");
			return;
		}
		
		Chk.wrt("SHPGeoSpaceContourTo3DAction::process2 netPath.length=" + netPaths.length);
		report.report(Reportable.REPORT, "等高線のネットワークのパス数=" + netPaths.length);
		
		//---出力shpData---
		SHPData outputShpData = createShpData(new File(outputContour));
		// Unmatched contours are numbered from 1 on each run.
		conscutiveChecked = 0;
		
		//---netPathごとの処理---
		measureString0 = "等高線への標高値設定";
		measureCountAll = netPaths.length;
		// Paths are handled strictly in order, and measureCountCurrent follows the index, so the
		// monitor shows how many paths have been done.
		for (int i = 0; i < netPaths.length; i++) {
			measureString1 = "" + i + " / " + netPaths.length;
			measureCountCurrent = i;
			process3(netPaths[i], pointChecker, outputShpData, checkInfoChecked, checkInfoConfirm);

		}
		
		//---outputShpDataの出力---
		if (outputShpData.hasAliveShape()) {
			SHPWriteUtil.writeShpPoly(
				outputShpData.getFullName(),
				outputShpData,
				0,
				-1,
				false,
				report,
				false);
			report.report(Reportable.REPORT, outputShpData.getFullName() + "を保存しました レコード数=" + outputShpData.getRecordSize());
		}
    	
	}
    
    /**
     * 等高線に点ポイントから標高を設定し出力shpDataに追加する
     * @param netPath NetPathクラス 分岐のない等高線
     * @param pointChecker PointChecker 点検索クラス
     * @param outputShpData 出力shpData
     * @param checkInfoChecked 設定できなかったチェック結果
     * @param checkInfoConfirm 設定できたチェック結果
     */
    private void process3(NetPath netPath, PointChecker pointChecker, SHPData outputShpData, CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm) {

    	//---NetPathをPolyline3dに変換---
    	Polyline3d polyline3d = netPath.createPolyline3d();
		// The search rectangle is the contour's bounding box grown by 5 m on every side. For
		// example, x from 100 to 200 becomes 95 to 205, so any point within 5 m of the line falls
		// inside it.
		Rect2d rect = new Rect2d();
		polyline3d.getRectangle(rect);
		rect.minX -= POLYLINE_POINT_DIST;
		rect.minY -= POLYLINE_POINT_DIST;
		rect.maxX += POLYLINE_POINT_DIST;
		rect.maxY += POLYLINE_POINT_DIST;
    	
		ArrayList<Point3s> resultList = new ArrayList<Point3s>(1000);
		// The returned count is the number of candidate points inside the rectangle, and
		// resultList holds those points.
		int resultCount = pointChecker.listInRectangle(rect.minX, rect.minY, rect.maxX, rect.maxY, resultList);
		if (resultCount == 0) {
			conscutiveChecked ++;
			checkInfoChecked.addInfo(conscutiveChecked, "等高線の近くに点がない", polyline3d, polyline3d.getMiddlePoint(0), polyline3d);
			return;
		}
		
		//---等高線に最も近い点を探す---
		Object[] objects = resultList.toArray();
		Point3s nearestPoint = null;
		double minDist2 = Double.POSITIVE_INFINITY;
		for (int i = 0; i < resultCount; i++) {
			Point3s point3s = (Point3s)objects[i];
			if (Geom2d.getNearestPoint(point3s.x, point3s.y, polyline3d.size(), polyline3d.getX(), polyline3d.getY())) {
				//---等高線との最接近点---
				double x = Geom2d.intersectionX;
				double y = Geom2d.intersectionY;
				double dist2 = Geom2d.distance2;

				if (dist2 < minDist2) {
					minDist2 = dist2;
					nearestPoint = point3s;
				}
			}
		}
		
		//---点が等高線POLYLINE_POINT_DIST以内にあるかチェック---
		if (nearestPoint == null) {
			conscutiveChecked ++;
			checkInfoChecked.addInfo(conscutiveChecked, "等高線の近くに点がない", polyline3d, polyline3d.getMiddlePoint(0), polyline3d);
			return;
		} else {
			// Only the winning distance is square-rooted. A squared distance of 30.25 gives 5.5 m
			// and is rejected, while exactly 25 gives 5.0 m and is accepted, because the test is
			// strictly greater.
			double minDist = Math.sqrt(minDist2);
			if (minDist > POLYLINE_POINT_DIST) {
				conscutiveChecked ++;
				checkInfoChecked.addInfo(conscutiveChecked, "等高線の近くに点がない 距離=" + POLYLINE_POINT_DIST + "m", polyline3d, polyline3d.getMiddlePoint(0), polyline3d);
				return;
			}
		}

		//---座標点に標高値を設定する---
		double z = nearestPoint.z;
		polyline3d.setZ(z);
		
		//---新規レコードを作り等高線を出力ShpDataに追加---
		SHPRecord shpRecordContour = outputShpData.createNewRecord();
		shpRecordContour.setAttributeInt(FIELD_NAME_LAYER_CODE, LAYER_CODE_48_CONTOUR);
		shpRecordContour.setAttributeDouble(FIELD_NAME_ALTITUDE, z);
		shpRecordContour.addElement(new SHPPolyline(polyline3d, true, true, shpRecordContour));
		outputShpData.addRecord(shpRecordContour);
		// The record number is the output size after adding, so records are numbered 1, 2, 3 and
		// so on in match order.
		shpRecordContour.setRecordNumber(outputShpData.size());
		
		conscutiveConfirm ++;
		// The reported point count is the number of candidates found in the rectangle, not the
		// number of points that matched.
		checkInfoConfirm.addInfo(
			conscutiveConfirm, "等高線 標高値=" + polyline3d.getFirstZ() + " 点数=" + resultCount, polyline3d, polyline3d.getMiddlePoint(0),
			polyline3d);
		
	}
    

    
    /**
     * 点検索クラスの作成
     * @param shpDataPoint shpData
     * @param triPointTileArea 範囲指定ポリゴンからのTriPointTile(nullでもよい)
     * @return 点検索クラス
     */
    private PointChecker createPointChecker(SHPData shpDataPoint, TriPointTile triPointTileArea) {
		// The file rectangle is cloned, so the point index is given its own rectangle object as
		// its extent.
		Rect2d fileRect = (Rect2d) shpDataPoint.getFileRect().clone();
		SHPPoint[] shpPointArray = shpDataPoint.getPointArray();
		if (shpPointArray == null) {
			return null;
		}
		// The index is sized from the total point count at about 30 points per tile, even though
		// some points are skipped below.
		PointChecker pointChecker = new PointChecker(fileRect, shpPointArray.length, POINT_PER_TILE);
		
		measureString0 = "ポイントの検索構造作成";
		measureCountAll = shpPointArray.length;
		for (int i = 0; i < shpPointArray.length; i++) {
			measureCountCurrent = i;
			String txtStr = shpPointArray[i].getAttributeString(FIELD_NAME_TXT_STR);
			// Points with no txt_str text are skipped, because they carry no elevation.
			if (txtStr == null || txtStr.length() == 0) {
				continue;
			}
			
			// The text is converted with StringUtil.getHalfString before the number test. Text
			// that still does not pass isNumber is skipped.
			txtStr = StringUtil.getHalfString(txtStr);
			if (!StringUtil.isNumber(txtStr)) {
				continue;
			}
			// With an area filter, a point is kept only if its XY falls inside a triangle of the
			// area TIN.
			if (triPointTileArea == null || triPointTileArea.isInTriangle(shpPointArray[i].getCoordX(), shpPointArray[i].getCoordY())) {
				double z = StringUtil.parseDouble(txtStr);
				// Each kept point is stored with the parsed text as its z, alongside its source
				// SHPPoint.
				pointChecker.addPoint(shpPointArray[i].getCoordX(), shpPointArray[i].getCoordY(), z, shpPointArray[i], true);
			}
		}
		
		return pointChecker;
	}
    
    /**
     * 出力shpDataを作る
     * @param outputShpFile 出力Shpファイル
     * @return 出力shpData
     */
    private SHPData createShpData(File outputShpFile) {

		LandReport report = appMediator.getLandReport();
		
		// The output has two numeric attributes: layer_code with width 4 and altitude with width
		// 10.
		int fieldCount = 2;
		String[] names = new String[fieldCount];
		char[] type = new char[fieldCount];
		int[] length = new int[fieldCount];
		// Decimal counts, column indexes and offsets are passed as zero-filled arrays, as Java
		// initializes them.
		int[] decimal = new int[fieldCount];
		int[] columnIndex = new int[fieldCount];
		int[] columnOffset = new int[fieldCount];
		
		names[0] = FIELD_NAME_LAYER_CODE;
		type[0] = 'N';
		length[0] = 4;
		
		names[1] = FIELD_NAME_ALTITUDE;
		type[1] = 'N';
		length[1] = 10;
		
		SHPData shpData = new SHPData(
			SHPData.SHAPE_TYPE_POLYGON_0,
			outputShpFile.getName(),
			outputShpFile.getAbsolutePath(),
			names,
			type,
			length,
			decimal,
			columnIndex,
			columnOffset,
			report);
		// Made editable so that process3 can add records to it.
		shpData.setEditable();
		
		return shpData;
    	
    }
    
}
