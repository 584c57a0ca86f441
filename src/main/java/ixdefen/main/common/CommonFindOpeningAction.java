/*
 * Finds gaps between the selected polygon and the polygons that touch it, and lists each gap with
 * its area. actionPerformed runs on the event dispatch thread. It checks that a polygon is
 * selected, asks for target files through CommonUtil and a reusable modal dialog, and then spawn
 * hands the work to a new thread. There process0 shows a wait cursor and handles memory
 * exhaustion, and process1 reports and registers the results. process2 builds an Area2d from the
 * reversed selected outline plus reversed copies of intersecting neighbours found by processAnd0
 * and processAnd1. process3 turns the loops of that area with negative signed area into CheckInfo
 * entries, reading the dialog's tolerance and report options during the background run.
 */
package ixdefen.main.common;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.geometry.Area2d;
import ixdefen.geometry.BaryCenter;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * ポリゴンとポリゴンの隙間
 */
public class CommonFindOpeningAction extends AbstractAction {
    /** serialVersionUID. */
	private static final long serialVersionUID = 1L;
	
	/** メニュー名. */
    static final String MENU_NAME = "ポリゴンとポリゴンの隙間";
    
    /** 結果テーブルの桁数. */
    static final int DIGIT_PLACE = 3; // 小数点以下3桁
    
    /** 共通ダイアログ. */
    private CommonFindOpeningDialog commonFindOpeningDialog;
    
    /** 調停者. */
    private AppMediator appMediator;
    
    /**
     * コンストラクタ
     * @param appMediator AppMediator
     */
    public CommonFindOpeningAction(final AppMediator appMediator) {
        // 親クラスのコンストラクタ呼び出し
        super(MENU_NAME + "...");
        // The mediator supplies selection, dialogs, report panel and drawing; actionPerformed
        // dereferences it without a check.
        this.appMediator = appMediator;
    }

    //// ActionListener ////
    
    /**
     * イベントディスパッチスレッドから呼ばれる
     * @param e ActionEvent
     */
    @Override
    public void actionPerformed(final ActionEvent e) {
        // 選択中のポリゴンが必要
        Object selectedObject = appMediator.getSelectManager().getSelectedObject();
        // A missing selection and a selection of another type both end with the same message and
        // no further work.
        if (selectedObject == null) {
            OkHelpDialog.showDialog(MENU_NAME, "ポリゴンが選択されていません",
                    CommonFindOpeningDialog.class.getSimpleName(),
                    appMediator.getLandFrame());
            return;
        }
        else if (!(selectedObject instanceof SHPPolyline)) {
            OkHelpDialog.showDialog(MENU_NAME, "ポリゴンが選択されていません",
                    CommonFindOpeningDialog.class.getSimpleName(),
                    appMediator.getLandFrame());
            return;
        }
        SHPPolyline shpPolylineAttention = (SHPPolyline) selectedObject;
        // 念のため
        if (!shpPolylineAttention.getShpData().isPolygon()) {
        	// A polyline from a line file passes the type check above, so the owning SHPData must
        	// also be a polygon file before the run continues.
        	OkHelpDialog.showDialog(MENU_NAME, "選択されているのはポリゴンではありません",
        			CommonFindOpeningDialog.class.getSimpleName(),
					appMediator.getLandFrame());
        	return;
        }
        
        // 対象名を選ぶ
        String[] fileNames = CommonUtil.getFileNames(false, false, true,
                MENU_NAME, null, appMediator);
        // A null array ends the run before the report panel is brought forward or the dialog is
        // shown.
        if (fileNames == null) {
            return;
        }
        appMediator.popReportPanel();
        LandFrame landFrame = appMediator.getLandFrame();
        
        // 共通ダイアログの準備
        if (commonFindOpeningDialog == null) {
            // The dialog is built, packed and centred only on the first run; later runs reuse the
            // same window and only call initialize with the current file names.
            commonFindOpeningDialog = new CommonFindOpeningDialog(MENU_NAME,
            		fileNames, landFrame, appMediator);
            commonFindOpeningDialog.initialize(fileNames);
            commonFindOpeningDialog.pack();
            commonFindOpeningDialog.setLocationToCenter(landFrame);
        }
        else {
            commonFindOpeningDialog.initialize(fileNames);
        }
        // setVisible blocks here until the modal dialog closes, so isOK reflects the user's choice
        // right after it.
        commonFindOpeningDialog.setVisible(true); // モーダルダイアログ
        if (!commonFindOpeningDialog.isOK()) {
            return;
        }
        
        // 対象のShpDataを求める
        SHPData[] shpData = CommonUtil.getSelectedShpData(
                commonFindOpeningDialog.isFileAllPolygon(),
                commonFindOpeningDialog.getSelectedFileNamesPolygon(),
                false,
                false,
                true,
                appMediator);
        // A null result ends the run with a warning before any geometry is computed.
        if (shpData == null) {
        	appMediator.showWarningDialog(MENU_NAME,
                    "参照するポリゴンのシェープデータがありません");
        	return;
        }
        
        // The geometry work runs off the event dispatch thread, so the window can keep repainting
        // while it runs.
        spawn(shpPolylineAttention, shpData);
    }

    //// 非同期処理 ////

    /**
     * 非同期処理起動
     * @param shpPolylineAttention 注目ポリライン
     * @param shpData 対象となる複数のShpData
     */
    private void spawn(final SHPPolyline shpPolylineAttention,
            final SHPData[] shpData) {
        Runnable runnable = new Runnable() {
            public void run() {
                process0(shpPolylineAttention, shpData);
            }
        };
        (new Thread(runnable)).start();
    }

    /**
     * 非同期処理本体（カーソルとメモリ不足の処理）
     * @param shpPolylineAttention 注目ポリライン
     * @param shpData 対象となるShpData
     */
    private void process0(final SHPPolyline shpPolylineAttention,
            final SHPData[] shpData) {
        LandFrame landFrame = appMediator.getLandFrame();
        Cursor preCursor = landFrame.getCursor();
        // The previous cursor is kept and restored in finally, so it returns after normal
        // completion, after an OutOfMemoryError, or after any other exception.
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            process1(shpPolylineAttention, shpData);
        }
        catch (OutOfMemoryError err) {
            // After an OutOfMemoryError the run is abandoned: a warning and a separator go to the
            // report and a dialog is shown; results are registered only if process1 had already
            // reached setCheckInfoChecked.
            System.gc();
            
            // 手の施しようがないので処理を中断して戻る
            LandReport report = appMediator.getLandReport();
            report.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
            report.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        }
        finally {
            landFrame.setCursor(preCursor);
        }
    }
    
    /**
     * ポリゴンとポリゴンの隙間
     * @param shpPolylineAttention 注目ポリライン
     * @param shpData 対象となるShpData
     */
    private void process1(final SHPPolyline shpPolylineAttention,
            final SHPData[] shpData) {
        // 実行時間表示
        Performance performance = new Performance();
        
        // 開始報告
        LandReport report = appMediator.getLandReport();
        report.report(Reportable.REPORT, MENU_NAME + "開始...");
        appMediator.messageToStatusbar(MENU_NAME + "開始...");
        
        // 結果格納
        CheckInfo checkInfo =
        	new CheckInfo(100);
        
        // 指示された結果生成
        process2(shpPolylineAttention, shpData, checkInfo);
        
        // 座標リスト報告に反映
        if (commonFindOpeningDialog.isReport()) {
        	// The per-gap coordinate list goes to the report only when the dialog's report option
        	// is on; the count message and the registration below happen either way.
        	checkInfo.report(report);
        }
        
        // 報告
        int curIdx = checkInfo.size();
        // curIdx is the number of gaps added by process3, e.g. three entries give the message with
        // 3, zero gives the no-gap message.
        if (curIdx > 0) {
            report.report(Reportable.REPORT,
            		(curIdx) + "個の隙間をリストアップしました");
        }
        else {
            report.report(Reportable.REPORT, "該当する隙間はありませんでした");
        }
        
        // 描画
        appMediator.updateDraw();
        
        // 実行時間報告
        performance.report(report);

        // 終了報告
        report.report(Reportable.REPORT, MENU_NAME + "終了");
        report.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
        appMediator.messageToStatusbar(MENU_NAME + "終了");
        
        // 検査結果登録
        appMediator.setCheckInfoChecked(checkInfo, MENU_NAME);
        
        // 結果があれば表示
        if (checkInfo.size() > 0) {
        	// Registration happens even with zero entries; the coordinate list panel is only
        	// brought forward when at least one gap was found.
        	appMediator.popCoordListPanelChecked();
        }
        appMediator.showReportLastRow();
    }

    /**
     * 隙間の検出
     * @param shpPolylineAttention 注目ポリライン
     * @param shpData 対象となるShpData
     * @param checkInfo 共通結果格納
     */
    private void process2(final SHPPolyline shpPolylineAttention,
            final SHPData[] shpData,
            final CheckInfo checkInfo) {
        // shpPolylineを囲む
        Polyline3d polyline3d = (Polyline3d) shpPolylineAttention.getPolyline3d().clone();
        // Reversing a clone keeps the selected element's own outline unchanged; only the copy fed
        // into Area2d is reversed.
        polyline3d.reverse();
        // The area starts from the reversed selected outline; processAnd0 then adds the reversed
        // intersecting neighbours, and only after that does process3 read the loops.
        Area2d area = new Area2d(polyline3d.size(),
        		polyline3d.getX(), polyline3d.getY());

        // 全SHPData内のポリゴンでshpPolylineと交差しているものを追加
        processAnd0(shpPolylineAttention, area, shpData);
        
        // 穴を検査
        process3(shpPolylineAttention, area, checkInfo);
    }

    /**
     * 穴の検査
     * @param shpPolylineAttention 注目ポリライン
     * @param area Area2d
     * @param checkInfo 共通結果格納
     */
    private void process3(
    		final SHPPolyline shpPolylineAttention,
    		final Area2d area,
    		final CheckInfo checkInfo) {
        // getLoops may return null; the error is then logged and no entry is added, so process1
        // reports that no gap was found.
        Polyline3d[] outputPolyline3d = area.getLoops();
        if (outputPolyline3d == null) {
        	ErrorLog.println("CommonFindOpenningAction::process3 null polyline3d");
        	return;
        }

        // 許容範囲
        double tolerance = 0.0;
        // Without the tolerance option the threshold stays 0.0, so every loop with negative area
        // qualifies.
        if (commonFindOpeningDialog.isTolerance()) {
        	tolerance = commonFindOpeningDialog.getTolerance();
        }
        
        // 出力穴の数
        int numClearance = 0;
        
        Polyline3d polyline3d = shpPolylineAttention.getPolyline3d();
        for (int i = 0; i < outputPolyline3d.length; ++ i) {
            // 面積の符号で判定し、負で許容範囲以上のもののみ対象とする
            double area2D = outputPolyline3d[i].getArea2D();
            // Loops with zero or positive signed area are skipped, and so are negative ones
            // smaller in magnitude than the tolerance. Example: with tolerance 0.5, area2D -0.4 is
            // skipped, while -2.0 passes and is listed with its magnitude 2.0 formatted to
            // DIGIT_PLACE digits.
            if (area2D >= 0.0 || Math.abs(area2D) < tolerance) {
            	continue;
            }
            // 本当に重なっている場合のみ選ぶ
            if (!Geom2d.getIntersection(
            		polyline3d.size(),
            		polyline3d.getX(), polyline3d.getY(),
            		outputPolyline3d[i].size(),
            		outputPolyline3d[i].getX(),
            		outputPolyline3d[i].getY())) {
            	// A negative loop must also intersect the unreversed selected outline according to
            	// Geom2d.getIntersection; loops that fail this test are neither counted nor
            	// listed.
            	continue;
            }
            // 隙間発見
            BaryCenter baryCenter = new BaryCenter(); // 重心
            // The barycentre becomes the entry's reference point, and numClearance gives 1-based
            // labels (1), (2) and so on, in loop order.
            outputPolyline3d[i].calcBaryCenter(baryCenter);
            Point3d reperence = new Point3d(
            		baryCenter.getCoordX(),
            		baryCenter.getCoordY(),
            		baryCenter.getCoordZ());
            ++ numClearance;
            checkInfo.addInfo("(" + numClearance + ") " +
            		"ポリゴンの隙間" + " 面積=" +
                    Fmt.fmt(Math.abs(area2D),
                            DIGIT_PLACE) + "平方m",
                    outputPolyline3d[i], reperence);
        }
    }

    /**
     * 交差するポリゴンの追加
     * @param shpPolylineAttention 注目ポリライン
     * @param area 求める領域
     * @param shpData 対象となってるShpData
     */
    private void processAnd0(
    		final SHPPolyline shpPolylineAttention,
    		final Area2d area,
    		final SHPData[] shpData) {
    	// 対象矩形
    	Rect2d rect = new Rect2d();
    	// The bounding rectangle of the selected polyline limits the candidate search in every
    	// SHPData.
    	shpPolylineAttention.getRectangle(rect);
    	
    	// 全てのShpData
    	for (int i = 0; i < shpData.length; ++ i) {
    		// Data that is not a polygon file is skipped, so line files in the selection never
    		// contribute to the area.
    		if (shpData[i].isPolygon()) {
    			processAnd1(shpPolylineAttention, rect, area, shpData[i]);
    		}
    	}
    }
    
    /**
     * 交差するポリゴンの追加（ShpData単位）
     * @param shpPolylineAttention 注目ポリライン
     * @param rect 対象矩形
     * @param area 求める領域
     * @param shpDataEach 対象となってるShpData
     */
    private void processAnd1(
    		final SHPPolyline shpPolylineAttention,
    		final Rect2d rect,
    		final Area2d area,
    		final SHPData shpDataEach) {
		// 1ポリゴンデータ内
		ArrayList objectListPolygon = new ArrayList(10000);
		// getCandidateElem fills the list for rect; each entry is cast to SHPPolyline below, so
		// any other element type would throw ClassCastException.
		shpDataEach.getCandidateElem(rect, objectListPolygon);
		int numberPolygon = objectListPolygon.size();
		// With no candidates in this file nothing is added to the area.
		if (numberPolygon == 0) {
			return;
		}
		Object[] objectArrayPolygon = objectListPolygon.toArray();

		// 注目となるポリライン
		Polyline3d polyline3d = shpPolylineAttention.getPolyline3d();
		for (int j = 0; j < numberPolygon; ++ j) {
			// The selected element itself is excluded by reference identity, because its reversed
			// outline already seeded the area in process2.
			SHPPolyline shpPolylinePolygon = (SHPPolyline) objectArrayPolygon[j];
			
			// 自身の場合は飛ばす
			if (shpPolylinePolygon != shpPolylineAttention) {
				Polyline3d polyline3dPolygon =
					shpPolylinePolygon.getPolyline3d();
				// 本当に交わっている場合のみ選ぶ
				if (Geom2d.getIntersection(
						polyline3d.size(),
						polyline3d.getX(), polyline3d.getY(), 
						polyline3dPolygon.size(),
						polyline3dPolygon.getX(),
						polyline3dPolygon.getY())) {
					// 向きを反転して追加する
					Polyline3d polyline3dPolygonClone = (Polyline3d) polyline3dPolygon.clone();
					// The neighbour is cloned before reversing so its stored geometry stays
					// untouched; only neighbours that pass the intersection test against the
					// selected outline reach the area.
					polyline3dPolygonClone.reverse();
					area.add(
							polyline3dPolygonClone.size(),
							polyline3dPolygonClone.getX(),
							polyline3dPolygonClone.getY());
				}
			}
		}
    }
}
