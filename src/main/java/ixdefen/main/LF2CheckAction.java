/*
 * Runs a user-selected set of consistency checks over every loaded LF2 data set and collects the
 * findings in one shared CheckInfo. actionPerformed shows a reusable option dialog, and spawn then
 * hands the work to a new thread, where preProcess shows a wait cursor around mainProcess.
 * mainProcess calls each enabled check in a fixed order. Each check walks the mediator list,
 * either itself or through a per-file helper, and appends numbered entries. Most checks compare
 * the entry count before and after their run so they can write good news when they added nothing.
 * The finished list goes to the mediator and, optionally, to the report.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.AbstractAction;

import ixdefen.file.lf2.LF2AtrRec;
import ixdefen.file.lf2.LF2Data;
import ixdefen.file.lf2.LF2Field;
import ixdefen.file.lf2.LF2MapRec;
import ixdefen.file.lf2.LF2Point;
import ixdefen.file.lf2.LF2TcpRec;
import ixdefen.file.lf2.LF2UndRec;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.net.NetWork;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * LF2CheckAction
 */
public class LF2CheckAction extends AbstractAction {

    /** メニュー名 */
    public static final String MENU_NAME = "チェック";

    /** １タイルあたりの点数 */
    private static final int POINT_PER_TILE = 10;

    /** 親 */
    private AppMediator appMediator;


    /**
     * コンストラクタ
     * @param appMediator  親
     */
    public LF2CheckAction(AppMediator appMediator) {
        // The action's label is the menu name plus an ellipsis. The mediator is kept for every
        // later call, since data, dialogs, frame and report are all reached through it.
        super(MENU_NAME + "...");
        this.appMediator = appMediator;
    }

    /**
     * アクション実行
     * @param e
     */
    public void actionPerformed(ActionEvent e) {

        // Each element is an LF2Mediator wrapping one loaded data set. With none loaded, the
        // action warns and stops before the report panel or the dialog appear.
        ArrayList  list = appMediator.getLf2MediatorList();
        int        size = list.size();

        if (list.size() <= 0) {
            appMediator.showWarningDialog(
                    MENU_NAME,
                    "データがありません");
            return;
        }

        // The report panel is brought forward first, because the checks write their progress and
        // results to it.
        appMediator.popReportPanel();
        LandFrame frame = appMediator.getLandFrame();

        // The dialog is built, packed and centred only on first use and is then kept in the field.
        // Later runs reuse the same instance and only call initialize again with the current
        // mediator and frame.
        if (lf2CheckDialog == null) {
            // 初回（ダイアログを生成）
            lf2CheckDialog = new LF2CheckDialog(MENU_NAME);
            lf2CheckDialog.initialize(appMediator, frame);
            lf2CheckDialog.pack();
            lf2CheckDialog.setLocationToCenter(frame);
        }
        else {
            // ２回目以降
            lf2CheckDialog.initialize(appMediator, frame);
        }

        // isOK is read as soon as show returns, and nothing is checked unless it reports true.
        lf2CheckDialog.show();
        if (! lf2CheckDialog.isOK()) {
            return;
        }

        // The checks run on a separate thread, so actionPerformed returns without waiting for
        // them.
        spawn();

    }
    
    /**
     * スレッドを生成
     */
    private void spawn(){

    	// The runnable only calls preProcess. Any error other than OutOfMemoryError thrown there
    	// ends the thread after the finally block has restored the cursor.
    	Runnable runner = new Runnable(){
    		public void run(){
    			preProcess();
    		}
    	};

    	Thread thread = new Thread(runner);
    	thread.start();

    }

    /**
     * 前処理（カーソル）
     */
    private void preProcess(){

    	// The old cursor is saved so the finally block can put it back whether mainProcess
    	// finishes, runs out of memory or throws.
    	LandFrame frame = appMediator.getLandFrame();
    	Cursor oldCursor = frame.getCursor();
    	frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

    	try {
    		mainProcess();
    	} catch(OutOfMemoryError e){
    		// When memory runs out, a collection is requested and a warning and a separator go to
    		// the report. A dialog is then shown and the run ends. The partial CheckInfo is never
    		// handed to the mediator, because that happens only at the end of mainProcess.
    		System.gc();
    		LandReport report = appMediator.getLandReport();
    		report.report(Reportable.WARNING,
    				      "メモリ不足のためチェックが実行できませんでした");
			report.report(Reportable.SEPARATOR, null);
    		appMediator.showWarningDialog("メモリ不足で処理を中断しました");
    		return;
    	} finally {
    		frame.setCursor(oldCursor);
    	}

    }

    /**
     * チェック処理
     */
    private void mainProcess() {

        LandReport  report = appMediator.getLandReport();

        // The start is written both to the report and to the status bar. The matching end messages
        // follow after all checks.
        report.report(Reportable.REPORT, "チェック開始...");
        appMediator.messageToStatusbar("チェック開始...");

        // One CheckInfo collects the entries of every enabled check. Each check reads its size on
        // entry so it can tell afterwards whether it added anything.
        CheckInfo  info = new CheckInfo(1000);

        /*------------------------------
         * 重複している筆界点名称
         ------------------------------*/
        if (lf2CheckDialog.isSameNameBound()) {
            // The integer selects the data. 1 checks boundary points and 2 checks control points.
            // 3 is used only by the coordinate check and pairs one boundary point with one control
            // point.
            checkSameNamePointMain(1, info, report);
        }

        /*------------------------------
         * 同じ座標の筆界点
         ------------------------------*/
        if (lf2CheckDialog.isSameCoordBound()) {
            checkSameCoordPointMain(1, info, report);
        }

        /*------------------------------
         * 重複している図根点名称
         ------------------------------*/
        if (lf2CheckDialog.isSameNameBase()) {
            checkSameNamePointMain(2, info, report);
        }

        /*------------------------------
         * 同じ座標の図根点
         ------------------------------*/
        if (lf2CheckDialog.isSameCoordBase()) {
            checkSameCoordPointMain(2, info, report);
        }

        /*------------------------------
         * 等級又は次数が不明の図根点
         ------------------------------*/
        if (lf2CheckDialog.isTcpGradeLevel()) {
            checkTcpGradeLevel(info, report);
        }

        /*------------------------------
         * 同じ座標の筆界点と図根点
         ------------------------------*/
        if (lf2CheckDialog.isSameCoordPoint()) {
            // Here dataType 3 falls into the else branch of checkSameCoordPointOne, which compares
            // the two point lists against each other instead of within one list.
            checkSameCoordPointMain(3, info, report);
        }

        /*------------------------------
         * 筆状態がその他の筆属性
         ------------------------------*/
        if (lf2CheckDialog.isAttribute(8)) {
            // The number passed to checkAttributeMain picks one attribute rule inside
            // checkAttributeSub. Only 8, 11, 12, 15, 16 and 17 have a rule there.
            checkAttributeMain(8, info, report);
        }

        /*------------------------------
         * 地目が不明の筆属性
         ------------------------------*/
        if (lf2CheckDialog.isAttribute(11)) {
            checkAttributeMain(11, info, report);
        }

        /*------------------------------
         * 地積が0.0または未入力の筆属性
         ------------------------------*/
        if (lf2CheckDialog.isAttribute(12)) {
            checkAttributeMain(12, info, report);
        }

        /*------------------------------
         * 所有者が未入力の筆属性
         ------------------------------*/
        if (lf2CheckDialog.isAttribute(15)) {
            checkAttributeMain(15, info, report);
        }

        /*------------------------------
         * 郵便番号が未入力の筆属性
         ------------------------------*/
        if (lf2CheckDialog.isAttribute(16)) {
            checkAttributeMain(16, info, report);
        }

        /*------------------------------
         * 住所が未入力の筆属性
         ------------------------------*/
        if (lf2CheckDialog.isAttribute(17)) {
            checkAttributeMain(17, info, report);
        }

        /*------------------------------
         * 同じ地番名称のポリゴン、長狭物図形
         ------------------------------*/
        if (lf2CheckDialog.isSamePlaceNameFigure()) {
            checkSameNameFigureMain(info, report);
        }

        /*------------------------------
         * 字名と地番名称の同時重複
         ------------------------------*/
        if (lf2CheckDialog.isSameAllNameField()) {
            checkSameAllNameFieldMain(info, report);
        }

        /*------------------------------
         * 大字または小字コードが未設定のポリゴン・長狭物図形
         ------------------------------*/
        if (lf2CheckDialog.isBigSmallFigure()) {
            checkBigSmallFigureMain(info, report);
        }

        /*------------------------------
         * 対応する筆属性情報のない筆ポリゴン
         ------------------------------*/
        if (lf2CheckDialog.isNoAttribute()) {
            // Fields are judged by whether getAtrRec returns a record; the attribute rules in
            // checkAttributeSub skip exactly those fields that this check reports.
            checkNoAttributeMain(info, report);
        }

        /*------------------------------
         * 仮地番のフォーマット
         ------------------------------*/
        if (lf2CheckDialog.isPolFormat()) {
            checkPolFormat(info, report);
        }

        /*------------------------------
         * 同一名称の地図番号
         ------------------------------*/
        if (lf2CheckDialog.isSameNameMapNumber()) {
            checkSameNameMapNumber(info, report);
        }

        /*------------------------------
         * 矩形が重複している地図番号
         ------------------------------*/
        if (lf2CheckDialog.isSameRectMapNumber()) {
            checkSameRectMapNumber(info, report);
        }

        /*------------------------------
         * 隙間または重なりのある地図番号
         ------------------------------*/
        if (lf2CheckDialog.isMapNumberMismatch()) {
        	// Unlike the other checks, this one writes its own good-news or warning lines per data
        	// set instead of comparing the entry count.
        	checkMapNumberMismatch(info, report);
        }

        /*------------------------------
         * 共有者情報と筆属性情報の共有者情報の有無整合
         ------------------------------*/
        if (lf2CheckDialog.isCoOwner()) {
            checkCoOwner(info, report);
        }

        /*------------------------------
         * 筆界未定構成筆属性情報で地番数
         ------------------------------*/
        if (lf2CheckDialog.isUndCount()) {
            checkUndCount(info, report);
        }

        /*------------------------------
         * 筆界未定構成筆属性情報での地番の隣接
         ------------------------------*/
        if (lf2CheckDialog.isUndNeighbour()) {
            checkUndNeighbour(info, report);
        }

        /*------------------------------
         * 筆界未定構成筆属性情報での地番の重複
         ------------------------------*/
        if (lf2CheckDialog.isUndOverlap()) {
            checkUndOverlap(info, report);
        }

        /*------------------------------
         * チェック結果
         ------------------------------*/
        appMediator.setCheckInfoChecked(info, MENU_NAME);

        // The collected entries have already been handed to the mediator. They are written to the
        // report as well only when the dialog's report option is on.
        if (lf2CheckDialog.isReport()) {
            info.report(report);
        }

        report.report(Reportable.REPORT, "チェック終了");
        report.report(Reportable.SEPARATOR, null);
        appMediator.messageToStatusbar("チェック終了");

        // The coordinate list panel is brought forward only when at least one entry was collected
        // by any check.
        if (info.size() > 0) {
            appMediator.popCoordListPanelChecked();
        }
        appMediator.showReportLastRow();

    }

	/**
	 * 大字または小字コードが未設定のポリゴン・長狭物図形
     * @param info
     * @param report
	 */
	private void checkBigSmallFigureMain(CheckInfo info, LandReport report) {
		// The entry count is taken before the loop. If no data set adds an entry, a single
		// good-news line is written for the whole check.
		int size  = info.size();
		ArrayList list = appMediator.getLf2MediatorList();
		int s = list.size();
		for (int i = 0; i < s; i ++) {
			checkBigSmallFigureOne(((LF2Mediator) list.get(i)).getLf2Data(), info);
		}
		if (info.size() == size) {
			report.report(Reportable.GOODNEWS,
                          "大字あるいは小字コードが設定されていない筆・長狭物図形はありません");
		}
	}

	/**
	 * 大字または小字コードが未設定のポリゴン・長狭物図形
     * 単一ファイル
     * @param lf2
     * @param info
	 */
	private void checkBigSmallFigureOne(LF2Data lf2, CheckInfo info) {
		// An empty field list returns at once, and deleted fields are skipped in the loop.
		ArrayList  list = lf2.getFieldList();
		int size = list.size();
		if (size == 0) {
			return;
		}
        int   count = 0;
        Object[] array = list.toArray();
        for (int i = 0; i < size; i ++) {
        	LF2Field field = (LF2Field) array[i];
            if (field.isDeleted()) {
                continue;
            }
            // A field is reported when either code is 0, so a field with only one of the two codes
            // set is listed as well as one with neither.
            if (field.getBigCode() == 0 || field.getSmallCode() == 0) {
                // AppOpt.hide is asked with the number of entries already added for this file.
                // When it returns true, the entry keeps its number but shows ### for the name and
                // carries no field and no reference point. count starts at 0 in every call, so
                // numbering restarts for each data set.
                boolean flag = AppOpt.hide(count);
                count ++;
                info.addInfo("(" +  count
                             + ") 大字あるいは小字コードが設定されていない筆・長狭物図形"
                             + " ["
                             + (flag? "###" : field.getPlaceName())
                             + "]",
                             (flag? null: field),
                             (flag? null: field.getReferPoint(true)));
            }
        }
	}

	/**
	 * 対応する筆属性情報のない筆ポリゴン
     * @param info
     * @param report
	 */
	private void checkNoAttributeMain(CheckInfo info, LandReport report) {
		// Same pattern as the other checks: the good-news line is written only when no data set
		// added an entry.
		int size  = info.size();
		ArrayList list = appMediator.getLf2MediatorList();
		int s = list.size();
		for (int i = 0; i < s; i ++) {
			checkNoAttributeOne(((LF2Mediator) list.get(i)).getLf2Data(), info);
		}
		if (info.size() == size) {
			report.report(Reportable.GOODNEWS,
                          "対応する筆属性情報がない筆図形はありません");
		}
	}

	   /**
     * 対応する筆属性情報のない筆ポリゴン
     * 単一ファイル
     * @param lf2
     * @param info
     */
    private void checkNoAttributeOne(LF2Data lf2, CheckInfo info) {
        ArrayList  list = lf2.getFieldList();
        int size = list.size();
        if (size == 0) {
            return;
        }
        int   count = 0;
        Object[] array = list.toArray();
        for (int i = 0; i < size; i ++) {
            LF2Field field = (LF2Field) array[i];
            if (field.isDeleted()) {
                continue;
            }
            // A field counts as lacking attributes when getAtrRec returns null. Its name and
            // reference point are reported with the same hide handling as the other figure checks.
            if (field.getAtrRec() == null) {
                boolean flag = AppOpt.hide(count);
                count ++;
                info.addInfo("(" +  count
                             + ") 対応する筆属性情報がない筆・長狭物図形"
                             + " ["
                             + (flag? "###" : field.getPlaceName())
                             + "]",
                             (flag? null: field),
                             (flag? null: field.getReferPoint(true)));
            }
        }
    }

	/**
	 * 同じ地番名称のポリゴン、長狭物図形
	 * @param info
     * @param report
	 */
	private void checkSameNameFigureMain(CheckInfo info, LandReport report) {
		int size  = info.size();
		ArrayList list = appMediator.getLf2MediatorList();
		int s = list.size();
		for (int i = 0; i < s; i ++) {
			checkSameNameFigureOne(((LF2Mediator) list.get(i)).getLf2Data(), info);
		}
		if (info.size() == size) {
			report.report(Reportable.GOODNEWS,
                          "同じ地番名称の筆・長狭物図形はありません");
		}
	}

    /**
     * 同じ地番名称のポリゴン、長狭物図形
     * 単一ファイル
     * @param lf2
     * @param info
     */
    private void checkSameNameFigureOne(LF2Data lf2, CheckInfo info) {
        ArrayList  list = lf2.getFieldList();
        int size = list.size();
        // Fewer than two fields cannot hold a duplicate name, so the method returns before
        // building the map.
        if (size < 2) {
            return;
        }
        int   count = 0;
        // The map keeps the first non-deleted field seen for each place name. Its initial capacity
        // is the list size.
        HashMap  map = new HashMap(size);
        Object[] array = list.toArray();
        for (int i = 0; i < size; i ++) {
        	LF2Field current = (LF2Field) array[i];
            if (current.isDeleted()) {
                continue;
            }
            String placeName = current.getPlaceName();
            // A null name is treated as the empty string, so all unnamed fields are grouped
            // together as duplicates of one another.
            if (placeName == null) {
                placeName = "";
            }
            // Each later field whose name is already stored yields two entries under one number:
            // the current field, and the first field kept in the map. With fields A, B and C of
            // one name, B gives entry 1 for B and A, and C gives entry 2 for C and A, so A is
            // listed once per extra duplicate.
            LF2Field prev = (LF2Field) map.get(placeName);
            if (prev == null) {
                map.put(placeName, current);
            }
            else {
                boolean flag = AppOpt.hide(count);
                count ++;
                info.addInfo("(" +  count
                             + ") 同じ地番名称の筆・長狭物図形"
                             + " ["
                             + (flag ? "###" : placeName)
                             + "] ["
                             + (flag ? "###" : current.getBigName())
                             + "] ["
                             + (flag ? "###" : current.getSmallName())
                             + "]",
                             (flag ? null: current),
                             (flag ? null: current.getReferPoint(true)));
                info.addInfo("(" +  count
                             + ") 同じ地番名称の筆・長狭物図形"
                             + " ["
                             + (flag? "###" : placeName)
                             + "] ["
                             + (flag ? "###" : prev.getBigName())
                             + "] ["
                             + (flag ? "###" : prev.getSmallName())
                             + "]",
                             (flag ? null: prev),
                             (flag ? null: prev.getReferPoint(true)));
            }
        }
    }

	/**
	 * 字名と地番名称の同時重複のポリゴン
	 * @param info
     * @param report
	 */
	private void checkSameAllNameFieldMain(CheckInfo info, LandReport report) {
		// The comparison itself is done in LF2Data.checkSameNameField, called with null as its
		// second argument. The good-news text here is the same one used by the place-name-only
		// check.
		int size  = info.size();
		ArrayList list = appMediator.getLf2MediatorList();
		int s = list.size();
		for (int i = 0; i < s; i ++) {
			((LF2Mediator) list.get(i)).getLf2Data().checkSameNameField(info, null);
		}
		if (info.size() == size) {
			report.report(Reportable.GOODNEWS,
                          "同じ地番名称の筆・長狭物図形はありません");
		}
	}

	/**
	 * 同じ名称の筆界点または図根点
	 * @param dataType  1:筆界点 それ以外:図根点
	 * @param info
     * @param report
	 */
	private void checkSameNamePointMain(int dataType, CheckInfo info, LandReport report) {
		// dataType is passed through unchanged. Any value other than 1 selects control points and
		// their message.
		int size  = info.size();
		ArrayList list = appMediator.getLf2MediatorList();
		int s = list.size();
		for (int i = 0; i < s; i ++) {
			checkSameNamePointOne(dataType, ((LF2Mediator) list.get(i)).getLf2Data(), info);
		}
		if (info.size() == size) {
			if (dataType == 1) {
				report.report(Reportable.GOODNEWS,
                              "同じ筆界点名称の筆界点はありません");
			}
			else {
				report.report(Reportable.GOODNEWS,
                              "同じ図根点名称の図根点はありません");
			}
		}
	}

    /**
     * 同じ名称の筆界点または図根点
     * 単一ファイル
     * @param dataType  1:筆界点 それ以外:図根点
     * @param lf2
     * @param info
     */
    private void checkSameNamePointOne(int dataType, LF2Data lf2, CheckInfo info) {
        ArrayList  list;
        String message;
        // The label chosen here is spliced twice into each message, once for the name and once for
        // the kind of point.
        if (dataType == 1) {
            list = lf2.getPntList();
            message = "筆界点";
        }
        else {
            list = lf2.getTcpList();
            message = "図根点";
        }
        int size = list.size();
        if (size < 2) {
            return;
        }
        int   count = 0;
        HashMap  map = new HashMap(size);
        Object[] array = list.toArray();
        for (int i = 0; i < size; i ++) {
            LF2Point current = (LF2Point) array[i];
            if (current.isDeleted()) {
                continue;
            }
            String pointName = current.getPointName();
            // As with figures, a null point name becomes the empty string, so all unnamed points
            // collide with each other.
            if (pointName == null) {
                pointName = "";
            }
            // A repeated name adds the current point and the first point stored for that name,
            // both under the same number.
            LF2Point prev = (LF2Point) map.get(pointName);
            if (prev == null) {
                map.put(pointName, current);
            }
            else {
                boolean flag = AppOpt.hide(count);
                count ++;
                // Locations are rebuilt from the stored X, Y and Z so each entry carries a Point3d
                // for the coordinate list.
                Point3d org1 = new Point3d(current.getCoordX(), current.getCoordY(), current.getCoordZ());
                Point3d org2 = new Point3d(prev.getCoordX(), prev.getCoordY(), prev.getCoordZ());
                info.addInfo("(" +  count + ") 同じ"
                             + message
                             + "名称の"
                             + message
                             + " ["
                             + (flag ? "###" : pointName)
                             + "]",
                             (flag ? null : current),
                             (flag ? null : org1));
                info.addInfo("(" +  count + ") 同じ"
                             + message
                             + "名称の"
                             + message
                             + " ["
                             + (flag ? "###" : pointName)
                             + "]",
                             (flag ? null : prev),
                             (flag ? null : org2));
            }
        }
    }

	/**
	 * 同じ座標にある筆界点
	 * 注）必ずしも同じ点ではない
	 * @param dataType  1:筆界点 2:図根点 それ以外:筆界点と図根点
	 * @param info
     * @param report
	 */
	private void checkSameCoordPointMain(int dataType, CheckInfo info, LandReport report) {
		int size  = info.size();
		ArrayList list = appMediator.getLf2MediatorList();
		int s = list.size();
		for (int i = 0; i < s; i ++) {
			checkSameCoordPointOne(dataType, ((LF2Mediator) list.get(i)).getLf2Data(), info);
		}
		// The good-news text follows dataType: 1 means boundary points, 2 means control points,
		// and anything else means the mixed check.
		if (info.size() == size) {
			if (dataType == 1) {
				report.report(Reportable.GOODNEWS,
                              "同じ座標の筆界点はありません");
			}
			else if (dataType == 2) {
				report.report(Reportable.GOODNEWS,
                              "同じ座標の図根点はありません");
			}
			else {
				report.report(Reportable.GOODNEWS,
                              "同じ座標の筆界点と図根点はありません");
			}
		}
	}

    /**
     * 同じ座標にある筆界点
     * 注）必ずしも同じ点ではない
     * 注）単一ファイル
     * @param dataType  1:筆界点 2:図根点 それ以外:筆界点と図根点
     * @param lf2
     * @param info
     */
    private void checkSameCoordPointOne(int dataType, LF2Data lf2, CheckInfo info) {
        ArrayList  list = null;
        String message = null;
        /*
         * 同じ座標の筆界点
         * 同じ座標の図根点
         */
        if (dataType == 1
            || dataType == 2) {
            if (dataType == 1) {
                list = lf2.getPntList();
                message = "筆界点";
            }
            else {
                list = lf2.getTcpList();
                message = "図根点";
            }
            // Points are compared with exact double equality on X and Y only. Z is read for the
            // message but ignored in the test, so two points at different heights still match.
            int size = list.size();
            if (size < 2) {
                return;
            }
            int count = 0;
            Object[] array = list.toArray();
            // The outer index stops one short of the end and the inner one starts at i + 1, so
            // each unordered pair is tested once. Three points at one position give pairs (0,1),
            // (0,2) and (1,2): three numbers and six entries.
            for (int i = 0; i < size - 1; i ++) {
            	LF2Point p1 = (LF2Point) array[i];
                if (p1.isDeleted()) {
                    continue;
                }
                double x1 = p1.getCoordX();
                double y1 = p1.getCoordY();
                for (int j = i + 1; j < size; j ++) {
                	LF2Point p2 = (LF2Point) array[j];
                    if (p2.isDeleted()) {
                        continue;
                    }
                    double x2 = p2.getCoordX();
                    double y2 = p2.getCoordY();
                    if (x1 == x2 && y1 == y2) {
                        // Both points of a pair get an entry with the same number. Fmt.getCoord
                        // also receives the hide flag, and the kind label depends on whether the
                        // point is an LF2TcpRec.
                        boolean flag = AppOpt.hide(count);
                        count ++;
						Point3d org1 = new Point3d(p1.getCoordX(), p1.getCoordY(), p1.getCoordZ());
                        Point3d org2 = new Point3d(p2.getCoordX(), p2.getCoordY(), p2.getCoordZ());
                        info.addInfo("(" +  count + ") 同じ座標の"
                                     + message
                                     + " "
                                     + Fmt.getCoord(org1, flag)
                                     + ((p1 instanceof LF2TcpRec) ? " 図根点 " : " 筆界点 ")
                                     + " ["
                                     + (flag ? "###" : p1.getPointName())
                                     + "]",
                                     (flag ? null : p1),
                                     (flag ? null : org1));
                        info.addInfo("(" +  count + ") 同じ座標の"
                                     + message
                                     + " "
                                     + Fmt.getCoord(org2, flag)
                                     + ((p2 instanceof LF2TcpRec) ? " 図根点 " : " 筆界点 ")
                                     + " ["
                                     + (flag ? "###" : p2.getPointName())
                                     + "]",
                                     (flag ? null : p2),
                                     (flag ? null : org2));
                    }
                }
            }
        }
		else {
			/*
			 * 同じ座標の筆界点と図根点
			 */
			ArrayList numPList = lf2.getPntList();
			ArrayList numTList = lf2.getTcpList();
			int numP = numPList.size();
			int numT = numTList.size();
			// Both lists must be non-empty, because every boundary point is compared only with
			// control points.
			if (numP == 0 || numT == 0) {
				return;
			}
            int count = 0;
            Object[] arrayP = numPList.toArray();
            Object[] arrayT = numTList.toArray();
            // Nested loops test all numP × numT combinations: 100 boundary and 20 control points
            // give 2000 comparisons. Deleted points on either side are skipped.
            for (int i = 0; i< numP; i ++) {
            	LF2Point bnd = (LF2Point) arrayP[i];
                if (bnd.isDeleted()) {
                    continue;
                }
                double xb = bnd.getCoordX();
                double yb = bnd.getCoordY();
                for (int j = 0; j < numT; j ++) {
                	LF2Point tcp = (LF2Point) arrayT[j];
                    if (tcp.isDeleted()) {
                        continue;
                    }
                    double xt = tcp.getCoordX();
                    double yt = tcp.getCoordY();
                    if (xb == xt && yb == yt) {
                        boolean flag = AppOpt.hide(count);
                        count ++;
						Point3d org1 = new Point3d(bnd.getCoordX(), bnd.getCoordY(), bnd.getCoordZ());
						Point3d org2 = new Point3d(tcp.getCoordX(), tcp.getCoordY(), tcp.getCoordZ());
                        info.addInfo("(" +  count + ") 同じ座標の筆界点と図根点 "
                                     + Fmt.getCoord(org1, flag)
                                     + ((bnd instanceof LF2TcpRec) ? " 図根点 " : " 筆界点 ")
                                     + " ["
                                     + (flag ? "###" : bnd.getPointName())
                                     + "]",
                                     (flag ? null : bnd),
                                     (flag ? null : org1));
                        info.addInfo("(" +  count + ") 同じ座標の筆界点と図根点 "
                                     + Fmt.getCoord(org2, flag)
                                     + ((tcp instanceof LF2TcpRec) ? " 図根点 " : " 筆界点 ")
                                     + " ["
                                     + (flag? "###" : tcp.getPointName())
                                     + "]",
                                     (flag ? null : tcp),
                                     (flag ? null: org2));
                    }
                }
            }
        }
	}

	/**
	 * 筆属性情報のチェック
	 * @param atrNumber  筆属性番号
	 * @param info 情報
     * @param report
	 */
	private void checkAttributeMain(int atrNumber, CheckInfo info, LandReport report) {
		int size  = info.size();
		ArrayList list = appMediator.getLf2MediatorList();
		int s = list.size();
		for (int i = 0; i < s; i ++) {
			checkAttributeSub(atrNumber, ((LF2Mediator) list.get(i)).getLf2Data(), info);
		}
		// The good-news text is chosen by atrNumber. A number outside the six handled cases writes
		// nothing here.
		if (info.size() == size) {
			switch (atrNumber) {
            case 8:
                report.report(Reportable.GOODNEWS,
                              "筆状態がその他の筆属性ありません");
                break;
			case 11:
				report.report(Reportable.GOODNEWS,
                              "地目が不明の筆属性ありません");
				break;
			case 12:
				report.report(Reportable.GOODNEWS,
                              "地積が0.0か未入力の筆属性ありません");
				break;
			case 15:
				report.report(Reportable.GOODNEWS,
                              "所有者が未入力の筆属性ありません");
				break;
			case 16:
				report.report(Reportable.GOODNEWS,
                              "郵便番号が未入力の筆属性ありません");
				break;
			case 17:
				report.report(Reportable.GOODNEWS,
                              "住所が未入力の筆属性ありません");
				break;
			}
		}
	}

	/**
	 * 筆属性情報をチェック
	 * 単一ファイルを対象としたチェック
	 * @param atrNumber  筆属性番号
	 * @param lf2
	 * @param info
	 */
	private void checkAttributeSub(int atrNumber, LF2Data lf2, CheckInfo info) {

		ArrayList fieldList = lf2.getFieldList();
		int size = fieldList.size();
		if (size == 0) {
		    return;
		}
		int count = 0;
		Object[] array = fieldList.toArray();
		for (int i = 0; i < size; i ++) {
		    LF2Field field = (LF2Field) array[i];
		    if (field.isDeleted()) {
		    	continue;
		    }
		    // Fields without an attribute record are left to checkNoAttributeMain. A deleted
		    // attribute record still linked to a live field is logged and skipped.
		    LF2AtrRec atrRec = field.getAtrRec();
		    if (atrRec == null) {
		    	continue;
		    }
		    if (atrRec.isDeleted()) {
		    	ErrorLog.println("LF2CheckAction::checkAttributeSub deleted atr");
		    	continue;
		    }
		    String ownerName   = atrRec.getOwnerName();
		    int    placeStatus = atrRec.getPlaceStatus();
		    String  message = null;
		    String  owner = null;
		    // Each case sets message only when the record breaks its rule. Otherwise message stays
		    // null and nothing is added for this field.
		    switch (atrNumber) {
            case 8:
                // 筆状態がその他
                if (placeStatus == 9) {
                    message = "筆状態がその他の筆属性";
                }
                break;
		    case 11:
		        // A land kind of 0 counts as unknown.
		        if (atrRec.getLandKind() == 0) {
		            message = "地目が不明の筆属性";
		        }
		        break;
		    case 12:
		        // A missing or empty area gets its own wording before the numeric test, so
		        // parseDouble is reached only with non-empty text.
		        String area = atrRec.getLandArea();
		        if (area == null || area.length() == 0) {
		            message = "地積が未入力の筆属性";
		        }
		        else if (StringUtil.parseDouble(area) == 0) {
		            message = "地積が0.0の筆属性";
		        }
		        break;
		    case 15:
		        // A present owner name ends the case at once. An empty or null one is reported
		        // unless the status is 3 or 6.
		        if (ownerName != null && ownerName.length() != 0) {
		            break;
		        }
		    	// 筆状態 3, 6 は対象外
		    	switch (placeStatus) {
		    	case 3:
		    	case 6:
		    	    break;
		    	default:
		    	    message = "所有者が未入力の筆属性";
		    	}
		        break;
		    case 16:
		    	// The owner name is attached whenever it is present, even though the rule looks
		    	// only at the postal code.
		    	String postal = atrRec.getPostalCode();
		        if (postal == null || postal.length() == 0) {
		            message = "郵便番号が未入力の筆属性";
		        }
		    	if (ownerName != null && ownerName.length() > 0) {
		    	    owner = " 所有者=[" + ownerName + "]";
		    	}
		        break;
		    case 17:
		        // A missing address is exempt for statuses 3, 5 and 6, one more status than the
		        // owner rule allows.
		        String address = atrRec.getOwnerAddress();
		        if (address == null || address.length() == 0) {
		        	// 筆状態 3, 5, 6 は対象外
		        	switch (placeStatus) {
		        	case 3:
		        	case 5:
		        	case 6:
		        	    break;
		        	default:
		        	    message = "住所が未入力の筆属性";
		        	}
		        }
		    	if (ownerName != null && ownerName.length() > 0) {
		    	    owner = " 所有者=[" + ownerName + "]";
		    	}
		    	break;
		    default:
		    	// An unhandled number is only written through Chk.wrt. message stays null, so
		    	// nothing is added.
		    	Chk.wrt("LF2CheckAction::checkAttributeSub atrNumber=" + atrNumber);
		    	break;
		    }
		    if (message != null) {
		    	// Numbering and hiding follow the per-file pattern. The owner suffix appears only
		    	// when rule 16 or 17 set it and the entry is produced.
		    	boolean flag = AppOpt.hide(count);
		    	count ++;
		        info.addInfo("(" +  count
		        		     + ") "
		                     + message
		        		     + " ["
		        		     + (flag ? "###" : field.getPlaceName())
		        		     + "]"
		        		     + ((owner == null) ? "": owner),
		                     (flag ? null: field),
		                     (flag ? null: field.getReferPoint(true)));
		    }
		}

	}

	/**
	 * 仮地番の名称チェック
	 * @param info
	 * @param report
	 */
	private void checkPolFormat(CheckInfo info, LandReport report) {

	    // Start and end of this check are shown on the status bar, and the per-file loop is
	    // written inline rather than in a helper.
	    appMediator.messageToStatusbar("筆・長狭物図形の仮地番のフォーマット 開始");

	    int size  = info.size();
	    ArrayList list = appMediator.getLf2MediatorList();
	    int s = list.size();
	    for (int i = 0; i < s; i ++) {
	        // Fields come from getFieldArray here, not from the field list. A null array skips the
	        // data set, and count restarts for each data set.
	        LF2Field f[] = ((LF2Mediator) list.get(i)).getLf2Data().getFieldArray();
	        if (f == null) {
	            continue;
	        }
	        int   count = 0;
	        for (int j = 0; j < f.length; j ++) {
	            // Only fields with a non-empty place prefix are checked. Such a field is reported
	            // when getPlaceNumber0 is 0 or negative.
	            String pre = f[j].getPlacePre();
	            if (pre == null || pre.length() == 0) {
	                continue;
	            }
	            if (f[j].getPlaceNumber0() <= 0) {
	                boolean flag = AppOpt.hide(count);
	                count ++;
	                // The place name is always part of the text. A set hide flag withholds only
	                // the field and its reference point.
	                info.addInfo("(" +  count
	                             + ") 筆・長狭物図形の仮地番のフォーマット ["
	                             + f[j].getPlaceName()
	                             + "]",
	                             (flag? null: f[j]),
	                             (flag? null: f[j].getReferPoint(true)));
	            }
	        }
	    }

	    if (info.size() == size) {
	        report.report(Reportable.GOODNEWS,
	                "筆・長狭物図形の仮地番のフォーマットに問題はありません");
	    }
	    appMediator.messageToStatusbar("筆・長狭物図形の仮地番のフォーマット 終了");

	}

    /**
     * 同一名称の地図番号チェック
     * @param info
     * @param report
     */
    private void checkSameNameMapNumber(CheckInfo info, LandReport report) {

        // Each data set does its own name comparison in LF2Data.checkSameNameMapNumber and adds to
        // the shared info.
        int size  = info.size();
        ArrayList list = appMediator.getLf2MediatorList();
        int s = list.size();
        for (int i = 0; i < s; i ++) {
            ((LF2Mediator) list.get(i)).getLf2Data().checkSameNameMapNumber(info);
        }
        if (info.size() == size) {
            report.report(Reportable.GOODNEWS,
                    "同一名称の地図番号はありません");
        }

    }

	/**
	 * 矩形が重複している地図番号チェック
	 * @param info
	 * @param report
	 */
	private void checkSameRectMapNumber(CheckInfo info, LandReport report) {

		// The rectangle comparison is done per data set in LF2Data.checkSameRectMapNumber. The
		// count before and after decides the good-news line.
		int size  = info.size();
		ArrayList list = appMediator.getLf2MediatorList();
		int s = list.size();
		for (int i = 0; i < s; i ++) {
			((LF2Mediator) list.get(i)).getLf2Data().checkSameRectMapNumber(info);
		}
		if (info.size() == size) {
			report.report(Reportable.GOODNEWS,
                          "矩形が重複している地図番号はありません");
		}

	}

	/**
	 * 隙間または重なりのある地図番号
	 * @param info
	 * @param report
	 */
	private void checkMapNumberMismatch(CheckInfo info, LandReport report) {
		// Each data set is checked on its own by the overload below, which writes its own report
		// lines.
		ArrayList list = appMediator.getLf2MediatorList();
		int size = list.size();
		for (int i = 0; i < size; i ++) {
			checkMapNumberMismatch(((LF2Mediator) list.get(i)).getLf2Data(), info, report);
		}
	}

	/**
	 * 隙間または重なりのある地図番号
	 * @param lf2
	 * @param info
	 * @param report
	 */
	private void checkMapNumberMismatch(LF2Data lf2, CheckInfo info, LandReport report) {
		LF2MapRec [] mapArray = lf2.getMapArray();
		// With zero or one map record the method returns without writing anything, not even good
		// news.
		if (mapArray == null || mapArray.length <= 1) {
		    return;
		}
		int size = mapArray.length;
		/*
		 * 格子の指定
		 */
		Rect3d box = lf2.getBoundingBox();
		// The network covers the XY extent of the data set's bounding box; the Z bounds are
		// dropped.
		Rect2d rect = new Rect2d(box.minX, box.minY, box.maxX, box.maxY);
		// The second argument grows with the record count, four per map record, so 25 records give
		// 100. The third argument is POINT_PER_TILE, which is 10.
		NetWork network = new NetWork(rect, size * 4, POINT_PER_TILE);
		/*
		 * 地図番号の矩形を追加
		 */
		for (int i = 0; i < size; i ++) {
			double [] x = mapArray[i].getCoordX();
			double [] y = mapArray[i].getCoordY();
			// Each record's four corners are added from index 3 down to 0, all with height -999.0.
			network.addRectangle(x[3], y[3], -999.0,
					             x[2], y[2], -999.0,
					             x[1], y[1], -999.0,
					             x[0], y[0], -999.0);
		}
		/*
		 * 外周線を抽出
		 */
		ArrayList  outerList = network.createOutline();
		// A null or empty outline list is reported as a warning and ends this data set's check.
		if (outerList == null || outerList.size() == 0) {
			report.report(Reportable.WARNING,
                          "地図番号全体の外周線が作成できませんでした");
			return;
		}
		size = outerList.size();
		// Exactly one outline is treated as a joined result with no gap or overlap and is written
		// as good news.
		if (size == 1) {
			report.report(Reportable.GOODNEWS,
                          "地図番号全体に隙間や重なりはありません");
			return;
		}
		int count = 0;
		for (int i = 0; i< size; i ++) {
			Polyline3d outer = (Polyline3d) outerList.get(i);
			Point3d org = outer.getReferPoint(false);
			// When there is more than one outline, every outline is added. The first entry is
			// never hidden, because flag is forced to false while count is 0. Each entry also
			// passes the polyline itself as a third object.
			boolean flag = (count == 0) ? false : AppOpt.hide(count);
			count ++;
			info.addInfo("(" + count
                         + ") 地図番号全体の外周線または隙間か重なり"
                         + " 頂点数="
						 + (flag ? "###" : ("" + outer.size())),
                         (flag ? null: outer),
                         (flag ? null: org),
                         (flag ? null: outer));
		}
	}

	/**
	 * 共有者情報と筆属性情報の共有者情報の有無の整合
	 * @param info
	 * @param report
	 */
	private void checkCoOwner(CheckInfo info, LandReport report) {
		// The consistency test lives in LF2Data.checkCoOwner. Good news depends on whether any
		// data set added an entry.
		int size  = info.size();
		ArrayList list = appMediator.getLf2MediatorList();
		int s = list.size();
		for (int i = 0; i < s; i ++) {
			((LF2Mediator) list.get(i)).getLf2Data().checkCoOwner(info);
		}
		if (info.size() == size) {
			report.report(Reportable.GOODNEWS,
                          "共有者情報と筆属性情報の共有者情報の有無との整合はとれています");
		}
	}

	/**
	 * 等級又は次数が不明の図根点
	 * @param info
	 * @param report
	 */
	private void checkTcpGradeLevel(CheckInfo info, LandReport report) {

		appMediator.messageToStatusbar("等級又は次数が不明の図根点 開始");
		int size  = info.size();
		ArrayList list = appMediator.getLf2MediatorList();
		int s = list.size();
		for (int i = 0; i < s; i ++) {
			// A null control-point array skips the data set, and count restarts for each data set.
			LF2TcpRec tcps [] =  ((LF2Mediator) list.get(i)).getLf2Data().getTcpArray();
			if (tcps == null) {
				continue;
			}
            int   count = 0;
			for (int j = 0; j < tcps.length; j ++) {
				// A grade level of 0 counts as unknown. The point name always appears in the text;
				// a set hide flag withholds only the record and the Point3d built from its
				// coordinates.
				if (tcps[j].getGradeLevel() == 0) {
                    boolean flag = AppOpt.hide(count);
                    count ++;
				    info.addInfo("(" +  count
                                 + ") 等級又は次数が不明の図根点"
                                 + " ["
                                 + tcps[j].getPointName()
                                 + "]",
                                 (flag? null: tcps[j]),
								 (flag? null: new Point3d(tcps[j].getCoordX(), tcps[j].getCoordY(), tcps[j].getCoordZ())));
				}
			}
		}
		if (info.size() == size) {
			report.report(Reportable.GOODNEWS,
                          "等級又は次数が不明の図根点はありません");
		}
		appMediator.messageToStatusbar("等級又は次数が不明の図根点 終了");
	}

    /**
     * 筆界未定構成筆属性情報で地番数
     * @param info
     * @param report
     */
    private void checkUndCount(CheckInfo info, LandReport report) {

        appMediator.messageToStatusbar("筆界未定構成筆属性情報で地番数 開始");
        int size  = info.size();
        ArrayList list = appMediator.getLf2MediatorList();
        int s = list.size();
        for (int i = 0; i < s; i ++) {
            LF2UndRec unds [] =  ((LF2Mediator) list.get(i)).getLf2Data().getUndArray();
            if (unds == null) {
                continue;
            }
            int   count = 0;
            for (int j = 0; j < unds.length; j ++) {
                // Any group with fewer than two attribute records is reported, 0 and 1 alike, and
                // the actual count is written into the message.
                int atrCount = unds[j].getAtrCount();
                if (atrCount < 2) {
                    boolean flag = AppOpt.hide(count);
                    count ++;
                    info.addInfo("(" +  count
                                 + ") 筆界未定構成筆属性情報で地番数が" + atrCount
                                 + " ["
                                 + unds[j].getPlaceName()
                                 + "]",
                                 (flag? null: unds[j]),
                                 (flag? null: unds[j].getReferPoint()));
                }
            }
        }
        if (info.size() == size) {
            report.report(Reportable.GOODNEWS,
                    "筆界未定構成筆属性情報で地番数に問題はありません");
        }
        appMediator.messageToStatusbar("筆界未定構成筆属性情報で地番数 終了");

    }

    /**
     * 筆界未定構成筆属性情報での地番の重複
     * @param info
     * @param report
     */
    private void checkUndOverlap(CheckInfo info, LandReport report) {

        appMediator.messageToStatusbar("筆界未定構成筆属性情報での地番の重複 開始");
        int size  = info.size();
        ArrayList list = appMediator.getLf2MediatorList();
        int s = list.size();
        for (int i = 0; i < s; i ++) {
            LF2UndRec unds [] =  ((LF2Mediator) list.get(i)).getLf2Data().getUndArray();
            if (unds == null) {
                continue;
            }
            int   count = 0;
            for (int j = 0; j < unds.length; j ++) {
                // Groups with fewer than two records cannot hold a repeat and are skipped.
                int atrCount = unds[j].getAtrCount();
                if (atrCount < 2) {
                    continue;
                }
                // Every unordered pair k < m is compared with isSameName. A group of three records
                // with the same name gives pairs (0,1), (0,2) and (1,2), so three entries, each
                // naming both records.
                for (int k = 0; k < atrCount - 1; k ++) {
                    LF2AtrRec atr1 = unds[j].getAtrRec(k);
                    for (int m = k + 1; m < atrCount; m ++) {
                        LF2AtrRec atr2 = unds[j].getAtrRec(m);
                        if (atr1.isSameName(atr2)) {
                            boolean flag = AppOpt.hide(count);
                            count ++;
                            info.addInfo("(" +  count
                                         + ") 筆界未定構成筆属性情報での地番の重複"
                                         + " ["
                                         + unds[j].getPlaceName()
                                         + "]"
                                         + " ("
                                         + atr1.getPlaceName()
		                                 + ")-("
		                                 + atr2.getPlaceName()
		                                 + ")",
		                                 (flag? null: unds[j]),
                                         (flag? null: unds[j].getReferPoint()));
                        }
                    }
                }
            }
        }
        if (info.size() == size) {
            report.report(Reportable.GOODNEWS,
                    "筆界未定構成筆属性情報での地番の重複に問題はありません");
        }
        appMediator.messageToStatusbar("筆界未定構成筆属性情報での地番の重複 終了");

    }

    /**
     * 筆界未定構成筆属性情報での地番の隣接
     * @param info
     * @param report
     */
    private void checkUndNeighbour(CheckInfo info, LandReport report) {

        appMediator.messageToStatusbar("筆界未定構成筆属性情報での地番の隣接 開始");
        int size  = info.size();
        ArrayList list = appMediator.getLf2MediatorList();
        int s = list.size();
        for (int i = 0; i < s; i ++) {
            LF2UndRec unds [] =  ((LF2Mediator) list.get(i)).getLf2Data().getUndArray();
            if (unds == null) {
                continue;
            }
            int   count = 0;
            for (int j = 0; j < unds.length; j ++) {
                int atrCount = unds[j].getAtrCount();
                // A group needs at least two records before adjacency can be judged, so smaller
                // groups are skipped.
                if (atrCount < 2) {
                    continue;
                }
                for (int k = 0; k < atrCount; k ++) {
                    LF2AtrRec atr1 = unds[j].getAtrRec(k);
                    // A member whose attribute has no field is not tested itself, and is also
                    // passed over as a possible neighbour of the others.
                    LF2Field fiel1 = atr1.getField();
                    if (fiel1 == null) {
                        continue;
                    }
                    boolean okNeighbour = false;
                    // The inner search stops at the first other member that shares an edge with
                    // this one. With members A, B and C where only A and B share an edge, A finds
                    // B, B finds A, and only C is reported. A member whose partners all lack
                    // fields is reported too.
                    for (int m = 0; m < atrCount; m ++) {
                        if (m == k) {
                            continue;
                        }
                        LF2AtrRec atr2 = unds[j].getAtrRec(m);
                        LF2Field fiel2 = atr2.getField();
                        if (fiel2 == null) {
                            continue;
                        }
                        if (checkNeighbour(fiel1, fiel2)) {
                            okNeighbour = true;
                            break;
                        }
                    }
                    if (! okNeighbour) {
                        boolean flag = AppOpt.hide(count);
                        count ++;
                        // The entry carries the group record as its object but the reference point
                        // of the member's own field.
                        info.addInfo("(" +  count
                                     + ") 筆界未定構成筆属性情報での地番の隣接"
                                     + " ["
                                     + unds[j].getPlaceName()
                                     + "]"
                                     + " ("
                                     + atr1.getPlaceName()
                                     + ")",
		                             (flag? null: unds[j]),
		                             (flag? null: fiel1.getReferPoint(true)));
                    }
                }
            }
        }
        if (info.size() == size) {
            report.report(Reportable.GOODNEWS,
                    "筆界未定構成筆属性情報での地番の隣接に問題はありません");
        }
        appMediator.messageToStatusbar("筆界未定構成筆属性情報での地番の隣接 終了");

    }

    /**
     * ２個のポリゴン同士の隣接チェック
     * 同じ辺（向きは問わない）を共有していれば隣接とみなす
     *
     * @param field1 ポリゴン1
     * @param field2 ポリゴン2
     * @return  true:隣接している
     */
    private boolean checkNeighbour(LF2Field field1, LF2Field field2) {

        // Vertex counts come from getCount and coordinates from getX and getY. Each index from 1
        // is paired with the one before it (a1, a2) to form an edge.
        int    no1 = field1.getCount();
        double x1[] = field1.getX();
        double y1[] = field1.getY();
        int    no2 = field2.getCount();
        double x2[] = field2.getX();
        double y2[] = field2.getY();

        int a1 = 0;
        for (int i = 1; i < no1; i ++) {
            int a2 = 0;
            for (int j = 1; j < no2; j ++) {
                // An edge matches when both ends coincide exactly, in the same or the reversed
                // direction. Take vertices (0,0),(1,0),(1,1) and (1,1),(1,0),(2,0): edge
                // (1,0)-(1,1) of the first meets edge (1,1)-(1,0) of the second in reverse, so the
                // result is true.
                if ((x1[a1] == x2[a2] && y1[a1] == y2[a2]
                     && x1[i] == x2[j] && y1[i] == y2[j])
                    || (x1[a1] == x2[j] && y1[a1] == y2[j]
                     && x1[i] == x2[a2] && y1[i] == y2[a2])) {
                    return true;
                }
                a2 = j;
            }
            // Only consecutive array entries form edges, so the step from the last vertex back to
            // the first is tested only if the arrays repeat the first vertex at the end. Sharing a
            // single vertex does not count as adjacent.
            a1 = i;
        }

        return false;

    }

    /** チェック項目の選択ダイアログ */
    private LF2CheckDialog  lf2CheckDialog;

}
