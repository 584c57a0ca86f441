/*
 * Runs a batch correction of land data files: once the user confirms the dialog and the license
 * check passes, a background thread reads each file in the input folder that Util.isSameExtension
 * matches to "hed", edits its records in memory and writes it under the same name to the output
 * folder. The processN methods form one chain: process0 guards the cursor and out-of-memory
 * errors, process1 reports and redraws, process2 checks the folders, process3 lists the files,
 * process4 reads and writes one file, and process5 applies the edits. The shared running flag
 * blocks a second start until the worker has finished. Each edit step writes its change count to
 * the report.
 */
package ixdefen.main.helmert;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.AbstractAction;

import ixdefen.file.lf2.LF2AtrRec;
import ixdefen.file.lf2.LF2Data;
import ixdefen.file.lf2.LF2Field;
import ixdefen.file.lf2.LF2MapRec;
import ixdefen.file.lf2.LF2PntRec;
import ixdefen.file.lf2.LF2Reader;
import ixdefen.file.lf2.LF2UndRec;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.lf2.LF2WriteAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * 一括修正処理を行うアクションクラス。
 */
public class HelmertRecoverAction extends AbstractAction {

    /**
     * Captions offered for the menu entry; the caption actually used arrives through the
     * constructor.
     */
    public static final String MENU_NAME_J = "一括修正";
    public static final String MENU_NAME_E = "Recover";

    private String menuName;
    private AppMediator appMediator;
    private HelmertRecoverDialog helmertRecoverDialog;
    /**
     * Set on the event thread and cleared in the worker's finally block, so volatile makes the
     * cleared value visible to the next click.
     */
    private volatile boolean running;

    /**
     * コンストラクタ。
     * @param menuName メニュー名
     * @param appMediator AppMediatorオブジェクト
     */
    public HelmertRecoverAction(String menuName, AppMediator appMediator) {
        // The action label gets "..." because a dialog opens first, while the bare name is kept
        // for dialog titles and report lines.
        super(menuName + "...");
        this.menuName = menuName;
        this.appMediator = appMediator;
    }

    /**
     * 実行メソッド。
     * @param ae イベントオブジェクト
     */
    public void actionPerformed(ActionEvent ae) {

        // A click during a run only warns; the dialog is not shown and no second worker starts.
        if (running) {
            appMediator.showWarningDialog(menuName, menuName + "は実行中です");
            return;
        }

        LandFrame landFrame = appMediator.getLandFrame();

        /* 入力状態のダイアログを表示 */
        if (helmertRecoverDialog == null) {
            // The dialog is built, packed and centred only once. Later runs just call initialize
            // again, so the dialog keeps its size and position.
            helmertRecoverDialog = new HelmertRecoverDialog(menuName, appMediator);
            helmertRecoverDialog.initialize();
            helmertRecoverDialog.pack();
            helmertRecoverDialog.setLocationToCenter(landFrame);
        } else {
            helmertRecoverDialog.initialize();
        }
        helmertRecoverDialog.show();
        // isOK is read as soon as show returns, so cancelling ends the action before the license
        // check and before any thread starts.
        if (!helmertRecoverDialog.isOK()) {
            return;
        }

        // The license is checked only after the user has confirmed the dialog.
        if (!AppOpt.isLicenseOK()) {
            appMediator.showWarningDialog(menuName, "ライセンスが設定されていないので実行できません");
            return;
        }

        /* レポートパネルを表示する */
        appMediator.popReportPanel();

        appMediator.messageToStatusbar(null);

        // The flag is raised before the thread starts, so a click arriving during startup is
        // already refused.
        running = true;
        spawn();
    }

    /* worker threadにして起動する */
    private void spawn() {
        Runnable runnable = new Runnable() {
            public void run() {
                process0();
            }
        };
        // A new plain thread runs each time; all later UI work, such as cursor changes, dialogs
        // and redraws, is called from it through appMediator.
        new Thread(runnable).start();
    }

    /* このメソッドはthread
    で実行されます */
    private void process0() {

        LandFrame landFrame = appMediator.getLandFrame();

        Cursor cursor = landFrame.getCursor();
        // The previous cursor is saved so the finally block can restore it on every exit path,
        // including the out-of-memory path.
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            process1();
        } catch (OutOfMemoryError e) {

            /* OutOfMemoryエラーを捕捉する */
            e.printStackTrace();
            // Only OutOfMemoryError is caught here; any other throwable propagates, but the
            // finally block still restores the cursor and clears running.
            System.gc();

            LandReport landReport = appMediator.getLandReport();

            landReport.report(Reportable.WARNING, "メモリ不足のため" + menuName + "が実行できませんでした");
            landReport.report(Reportable.SEPARATOR, null);

            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
            // Returning from the catch block still runs finally, so the busy flag is reset even
            // after a memory failure.
            return;

        } finally {
            landFrame.setCursor(cursor);
            running = false;
        }
    }

    /* このメソッドはthread
    で実行されます */
    private void process1() {

        // Created before any work so that the timing and memory figures reported at the end cover
        // the whole run.
        Performance performance = new Performance();
        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.REPORT, menuName + "開始...");
        appMediator.messageToStatusbar(menuName + "開始...");

        /* 座標データの全体範囲を取得する */
        Rect3d totalDataBox = appMediator.getTotalDataBox();

        /* チェックフラグを設定する */
        CheckInfo checkInfo = new CheckInfo(1000);
        // When process2 stops early on a bad folder, the remaining steps below still run and the
        // report still ends with the finish line.
        process2(checkInfo);
        // The CheckInfo is passed to the mediator even when it is empty; the coordinate list panel
        // opens only when it holds entries.
        appMediator.setCheckInfoChecked(checkInfo, menuName);

        /* 座標リストパネルを表示 */
        if (checkInfo.size() > 0) {
            appMediator.popCoordListPanelChecked();
        }

        /* もし座標データの全体範囲が得られなかった場合 */
        if (totalDataBox == null) {

            /* 座標データの全体範囲を更新表示する */
            appMediator.update2DArea(true);
        }

        // totalDataBox was captured before any file was processed, so the 2D area above is
        // recomputed only when no coordinate extent existed at the start; the redraws run in every
        // case.
        appMediator.updateDraw();
        appMediator.draw2D();

        performance.report(landReport);
        landReport.report(Reportable.REPORT, menuName + "終了");
        landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
        appMediator.messageToStatusbar(menuName + "終了");
        appMediator.showReportLastRow();
    }

    private void process2(CheckInfo checkInfo) {

        LandReport landReport = appMediator.getLandReport();

        // Both folders are checked before any file is read, so a bad output folder means no input
        // file is opened.
        File inputDir = new File(helmertRecoverDialog.getInputFolder());
        if (!inputDir.isDirectory()) {
            appMediator.showWarningDialog(menuName, inputDir.getAbsolutePath() + "はフォルダではありません");
            return;
        }

        File outputDir = new File(helmertRecoverDialog.getOutputFolder());
        if (!outputDir.isDirectory()) {
            appMediator.showWarningDialog(menuName, outputDir.getAbsolutePath() + "はフォルダではありません");
            return;
        }

        process3(inputDir, outputDir, checkInfo);
    }

    private void process3(File inputDir, File outputDir, CheckInfo checkInfo) {

        // listFiles returns null when the path cannot be listed, and then nothing is processed;
        // the order of the listed files is not defined, so files are handled in no set order.
        File[] files = inputDir.listFiles();
        if (files == null) {
            return;
        }

        for (int index = 0; index < files.length; index++) {
            // Subfolders are skipped and are not searched recursively.
            if (files[index].isFile() && Util.isSameExtension(files[index], "hed")) {
                process4(files[index], outputDir, checkInfo);
            }
        }
    }

    private void process4(File inputHedFile, File outputDir, CheckInfo checkInfo) {

        LandReport landReport = appMediator.getLandReport();

        /* LF2ファイルオブジェクトを生成する */
        LF2Data lf2Data = LF2Reader.createLf2Data(inputHedFile, landReport, appMediator.getLandFrame());
        // A null result means the read failed; the file is reported and skipped, and nothing is
        // written for it.
        if (lf2Data == null) {
            landReport.report(Reportable.WARNING, inputHedFile.getAbsolutePath() + "のリードに失敗しました");
            return;
        }

        landReport.report(Reportable.SEPARATOR, null);

        /* 入力ファイルベース名 */
        landReport.report(Reportable.REPORT, StringUtil.getBodyName(inputHedFile.getName()));

        /* 一括修正処理を実行する */
        process5(lf2Data, checkInfo);

        // Once every edit is done, the whole LF2Data is written to the output folder under the
        // input .hed file's name; the flags and numbers are handed to LF2WriteAction.process1 as
        // they stand.
        landReport.report(Reportable.SEPARATOR, null);

        /* 出力フォルダに同じファイル名で書き出す */
        LF2WriteAction.process1(
                new File(outputDir.getAbsolutePath(), inputHedFile.getName()),
                lf2Data,
                1,
                true, true, true,
                0, false, false, landReport);
    }

    private void process5(LF2Data lf2Data, CheckInfo checkInfo) {

        LandReport landReport = appMediator.getLandReport();

        /* 地図番号情報のレコードの数だけループ */
        LF2MapRec[] mapRecords = lf2Data.getMapArray();
        // Each record group is handled only when its array is non-null. Edits change the record
        // objects inside lf2Data in place, so the later write picks them up.
        if (mapRecords != null) {

            /* 地図番号区分の変更カウント */
            int mapKindNum = 0;
            // Every map kind that is not 1 becomes 1. For example, kinds 1, 2 and 0 give a count
            // of 2.
            for (int ii = 0; ii < mapRecords.length; ii++) {

                /* 地図番号区分が1ではない場合 */
                if (mapRecords[ii].getMapKind() != 1) {

                    /* 地図番号区分を１に変更するだけ */
                    mapRecords[ii].setMapKind(1);
                    mapKindNum++;
                }
            }
            landReport.report(Reportable.REPORT, "地図番号情報ファイル : 地図番号の新旧区分を1に変更 = " + mapKindNum);
            
            /* 測図年月日・調査年月日変更カウント */
            int mapDateNum = 0;
            for (int ii = 0; ii < mapRecords.length; ii++) {
            	
            	// A record is counted only when setDateOne returns true.
            	if (mapRecords[ii].setDateOne()) {
					mapDateNum++;
				}
			}
            // With the map-number option on, the map records alone are passed here; the attribute
            // records get their own call further down.
            landReport.report(Reportable.REPORT, "地図番号情報ファイル : 測図年月・調査年月を１組にする = " + mapDateNum);
            
            /* 出力ダイアログで新しい地図番号を設定する場合 */
            if (helmertRecoverDialog.isChangeMapNumber()) {

                /* ファイル名から地図番号を決めて一括変更する */
            	processMapNumber(lf2Data.getFileName(), mapRecords, null);
            }
        }

        /* 筆界点情報のレコードの数だけループ */
        LF2PntRec[] pntRecords = lf2Data.getPntArray();
        if (pntRecords != null) {

            /* 筆界点の区分カウント */
            int pointKindNum = 0;

            /* 出力ダイアログで筆界点の区分を11と仮定して修正する場合 */
            if (helmertRecoverDialog.isPntKind11()) {

                // With the option on, every point kind becomes 11. Otherwise only 117 becomes 111
                // and all other kinds stay as they are. For kinds 11, 117 and 111, the option on
                // counts 2 changes and the option off counts 1.
                for (int ii = 0; ii < pntRecords.length; ii++) {

                    /* 筆界点の区分が11ではない場合 */
                    if (pntRecords[ii].getPointKind() != 11) {

                        /* すべて11に変更する */
                        pntRecords[ii].setPointKind(11);
                        pointKindNum++;
                    }
                }
                landReport.report(Reportable.REPORT, "筆界点情報ファイル : 筆界点の区分を11に変更 = " + pointKindNum);

            } else {

                for (int ii = 0; ii < pntRecords.length; ii++) {

                    /* 筆界点の区分が117の場合 */
                    if (pntRecords[ii].getPointKind() == 117) {

                        /* すべて111に変更する */
                        pntRecords[ii].setPointKind(111);
                        pointKindNum++;
                    }
                }
                landReport.report(Reportable.REPORT, "筆界点情報ファイル : 筆界点の区分117を111に変更 = " + pointKindNum);
            }

            /* 地盤高の数カウント */
            int altitudeNum = 0;
            for (int ii = 0; ii < pntRecords.length; ii++) {

                // Only a non-empty ground height is cleared and counted; null or empty values are
                // left as they are.
                String altitude = pntRecords[ii].getGroundHeight();
                if (altitude != null && altitude.length() > 0) {
                    pntRecords[ii].setGroundHeight(null);
                    altitudeNum++;
                }
            }
            landReport.report(Reportable.REPORT, "筆界点情報ファイル : 地盤高を空白に変更 = " + altitudeNum);
        }

        /* 筆・長狭物図形情報のレコードの数だけループ */
        LF2Field[] fieldRecords = lf2Data.getFieldArray();
        if (fieldRecords != null) {

            /* 大字コードが0で、大字名称がブランクのみの場合 */
            int bigNum = 0;
            for (int ii = 0; ii < fieldRecords.length; ii++) {
                // A name is cleared only when its code is 0 and isAllSpace accepts it. An empty
                // string also passes, so an already-empty name is set to null and counted.
                if (fieldRecords[ii].getBigCode() == 0) {

                    /* 大字名称を空白にする */
                    if (isAllSpace(fieldRecords[ii].getBigName())) {
                        fieldRecords[ii].setBigName(null);
                        bigNum++;
                    }
                }
            }
            landReport.report(Reportable.REPORT, "筆・長狭物図形情報ファイル : 大字コードが0なので、大字名称をブランクに変更 = " + bigNum);

            /* 小字コードが0で、小字名称がブランクのみの場合 */
            int smallNum = 0;
            for (int ii = 0; ii < fieldRecords.length; ii++) {
                if (fieldRecords[ii].getSmallCode() == 0) {

                    /* 小字名称を空白にする */
                    if (isAllSpace(fieldRecords[ii].getSmallName())) {
                        fieldRecords[ii].setSmallName(null);
                        smallNum++;
                    }
                }
            }
            landReport.report(Reportable.REPORT, "筆・長狭物図形情報ファイル : 小字コードが0なので、小字名称をブランクに変更 = " + smallNum);

            /* 最終点の線分種別を0にする */
            int sectionNum = 0;
            for (int ii = 0; ii < fieldRecords.length; ii++) {
                // The last segment of each figure sits at index count - 1, and only that entry is
                // forced to 0.
                int count = fieldRecords[ii].getCount();

                /* 最終点の線分種別が0ではない場合 */
                if (fieldRecords[ii].getSegmentKind(count - 1) != 0) {

                    /* 線分種別を0にする */
                    fieldRecords[ii].setSegmentKind(count - 1, 0);
                    sectionNum++;
                }
            }
            landReport.report(Reportable.REPORT, "筆・長狭物図形情報ファイル : 線分種別の最終点を0に変更 = " + sectionNum);
        }

        /* 筆属性情報のレコードの数だけループ */
        LF2AtrRec[] atrRecords = lf2Data.getAtrArray();
        if (atrRecords != null) {

            /* 大字コードが0で、大字名称がブランクのみの場合 */
            int bigNum = 0;
            for (int ii = 0; ii < atrRecords.length; ii++) {
                if (atrRecords[ii].getBigCode() == 0) {

                    /* 大字名称を空白にする */
                    if (isAllSpace(atrRecords[ii].getBigName())) {
                        atrRecords[ii].setBigName(null);
                        bigNum++;
                    }
                }
            }
            landReport.report(Reportable.REPORT, "筆属性情報ファイル : 大字コードが0なので、大字名称をブランクに変更 = " + bigNum);

            /* 小字コードが0で、小字名称がブランクのみの場合 */
            int smallNum = 0;
            for (int ii = 0; ii < atrRecords.length; ii++) {
                if (atrRecords[ii].getSmallCode() == 0) {

                    /* 小字名称を空白にする */
                    if (isAllSpace(atrRecords[ii].getSmallName())) {
                        atrRecords[ii].setSmallName(null);
                        smallNum++;
                    }
                }
            }
            landReport.report(Reportable.REPORT, "筆属性情報ファイル : 小字コードが0なので、小字名称をブランクに変更 = " + smallNum);

            /* 筆属性情報ファイルの土地利用種目を0にする */
            int useNum = 0;
            // Land-use kind and ownership kind are reset to 0 on every attribute record, whatever
            // value they held.
            for (int ii = 0; ii < atrRecords.length; ii++) {

                /* 土地利用種目が0ではない場合 */
                if (atrRecords[ii].getUseKind() != 0) {

                    /* 土地利用種目を0に変更する */
                    atrRecords[ii].setUseKind(0);
                    useNum++;
                }
            }
            landReport.report(Reportable.REPORT, "筆属性情報ファイル : 土地利用種目を0に変更 = " + useNum);

            /* 筆属性情報ファイルの土地所有形態を0にする */
            int haveNum = 0;
            for (int ii = 0; ii < atrRecords.length; ii++) {

                /* 土地所有形態が0ではない場合 */
                if (atrRecords[ii].getHaveKind() != 0) {

                    /* 土地所有形態を0に変更する */
                    atrRecords[ii].setHaveKind(0);
                    haveNum++;
                }
            }
            // After this step, map numbers come from one of two sources: the file-name rule when
            // the dialog option is set, or else the most frequent map number already in the
            // records.
            landReport.report(Reportable.REPORT, "筆属性情報ファイル : 土地所有形態を0に変更 = " + haveNum);

            /* 出力ダイアログで新しい地図番号を設定する場合 */
            if (helmertRecoverDialog.isChangeMapNumber()) {

                /* ファイル名から地図番号を決めて一括変更する */
               	processMapNumber(lf2Data.getFileName(), null, atrRecords);
            } else {

                /* 筆属性情報ファイルの地図番号の数が１ではない場合、
                       単一化する。 */
                processAtrMapNumber(atrRecords);
            }
        }

        /* 筆界未定構成筆情報のレコードの数だけループ */
        LF2UndRec[] undRecords = lf2Data.getUndArray();
        if (undRecords != null) {

            /* 大字・小字コードが0で、名称がブランクのみの場合 */
            int bigNum = 0;
            int smallNum = 0;
            for (int ii = 0; ii < undRecords.length; ii++) {
                // Each undetermined-boundary record holds its own attribute array. Both names are
                // handled in one pass, with separate counters.
                LF2AtrRec[] arecords = undRecords[ii].getAtrArray();

                for (int jj = 0; jj < arecords.length; jj++) {
                    if (arecords[jj].getBigCode() == 0) {

                        /* 大字名称を空白にする */
                        if (isAllSpace(arecords[jj].getBigName())) {
                            arecords[jj].setBigName(null);
                            bigNum++;
                        }
                    }
                    if (arecords[jj].getSmallCode() == 0) {

                        /* 小字名称を空白にする */
                        if (isAllSpace(arecords[jj].getSmallName())) {
                            arecords[jj].setSmallName(null);
                            smallNum++;
                        }
                    }
                }
            }
            landReport.report(Reportable.REPORT, "筆界未定構成筆情報ファイル : 大字コードが0なので、大字名称をブランクに変更 = " + bigNum);
            landReport.report(Reportable.REPORT, "筆界未定構成筆情報ファイル : 小字コードが0なので、小字名称をブランクに変更 = " + smallNum);
        }
    }

    // 文字列が全て全角ブランク／半角ブランクか
    private boolean isAllSpace(String text) {
        // A null name never counts as blank. An empty string returns true because the loop body
        // never runs.
        if (text == null) {
            return false;
        } else {
            int length = text.length();
            for (int ii = 0; ii < length; ii++) {
                char ch = text.charAt(ii);
                switch (ch) {
                    // Only the ASCII space and the full-width ideographic space count as blank; a
                    // tab or any other character returns false.
                    case ' ':
                    case '　':
                        break;
                    default:
                        return false;
                }
            }
            return true;
        }
    }

    // 地図番号情報ファイル／筆属性情報ファイルの地図番号を、ファイル名から自動で決定する
    private void processMapNumber(String fileName, LF2MapRec[] mapChange, LF2AtrRec[] atrChange) {

        LandReport landReport = appMediator.getLandReport();

        // Callers pass exactly one of the two arrays, and the report title follows whichever one
        // is non-null.
        String title = (mapChange != null) ? "地図番号情報ファイル" : "筆属性情報ファイル";

        // ファイル名のうち、"HS"あるいは"HN"の位置を検索
        String body = StringUtil.getBodyName(fileName);
        // "HS" is searched first, and "HN" is used only when "HS" is absent, even if "HN" appears
        // later. For the body "K01HN05", there is no HS, HN is found at 3, the tail is "HN05" and
        // the map number becomes "05".
        int index = body.lastIndexOf("HS");
        if (index < 0) {
            index = body.lastIndexOf("HN");
        }
        if (index < 0) {

            landReport.report(
                    Reportable.WARNING,
                    title + " : " + fileName + "に[HS]あるいは[HN]が含まれていないので地図番号の名称を決めることができません");
            return;
        }

        // "HS"あるいは"HN"の位置から、地図番号を生成
        String mapNo = body.substring(index);
        // A tail of two characters or fewer means the marker ends the name, as in "K01HS", so no
        // number can be taken.
        if (mapNo.length() <= 2) {

            landReport.report(
                    Reportable.WARNING,
                    title + " : " + fileName + "が[HS]あるいは[HN]で終わっているので地図番号の名称を決めることができません");
            return;
        }
        // Dropping the two marker letters leaves the map number, e.g. "HS34" becomes "34".
        mapNo = mapNo.substring(2); // 地図のNO部分

        // 地図番号情報を変更
        if (mapChange != null) {

            // 地図番号が１つの場合だけ変更を行う
            if (mapChange.length == 1) {

                int mapChangeNum = 0;
                String orgMapNo = mapChange[0].getMapNumber();

                // 旧名称と新名称が違う場合のみ
                if (orgMapNo == null || orgMapNo.compareTo(mapNo) != 0) {

                    mapChange[0].setMapNumber(mapNo);
                    mapChangeNum++;
                }
                landReport.report(Reportable.REPORT, "地図番号情報ファイル : 地図番号を[" + mapNo + "]に変更 = " + mapChangeNum);

            } else {

                landReport.report(Reportable.WARNING, "地図番号情報ファイル : 複数の地図番号があり、ファイル名による変更ができません");
            }
        }

        // 筆属性情報の地図番号を変更
        if (atrChange != null) {

            int atrNum = 0;
            for (int ii = 0; ii < atrChange.length; ii++) {

                // A record holding one number is changed only when it differs. A record holding
                // zero or several numbers is cleared, given the single new number and always
                // counted.
                int mapCount = atrChange[ii].getMapNumberSize();
                if (mapCount == 1) {

                    String orgMapNo = atrChange[ii].getMapNumber(0);

                    // 旧名称と新名称が違う場合のみ
                    if (orgMapNo == null || orgMapNo.compareTo(mapNo) != 0) {
                        atrChange[ii].changeMapNumber(0, mapNo);
                        atrNum++;
                    }

                } else {
                    atrChange[ii].clearMapNumber();
                    atrChange[ii].addMapNumber(mapNo);
                    atrNum++;
                }
            }
            landReport.report(Reportable.REPORT, "筆属性情報ファイル : 地図番号を[" + mapNo + "]に変更 = " + atrNum);
        }
    }

    // 筆属性情報ファイルの地図番号の数が１ではない場合、最多出現の地図番号で単一化する。
    private void processAtrMapNumber(LF2AtrRec[] atrRecords) {

        LandReport landReport = appMediator.getLandReport();

        // 地図番号の数が１ではない筆属性はあるか
        boolean noSingleMapNo = false;
        // A quick scan first: when every record already holds exactly one map number, the step
        // reports 0 and skips the tally.
        for (int ii = 0; ii < atrRecords.length; ii++) {
            int mapCount = atrRecords[ii].getMapNumberSize();
            if (mapCount != 1) {
                noSingleMapNo = true;
                break;
            }
        }

        if (noSingleMapNo == false) {
            landReport.report(Reportable.REPORT, "筆属性情報ファイル : 地図番号の数を１に変更 = " + 0);
            return;
        }

        /* 地図番号一覧を作成する。最大多出現の地図番号を抽出する */
        HashMap map = new HashMap();
        for (int ii = 0; ii < atrRecords.length; ii++) {

            int mapCount = atrRecords[ii].getMapNumberSize();
            if (mapCount == 1) {

                String mapNo = atrRecords[ii].getMapNumber(0);
                if (mapNo != null && mapNo.length() != 0) {

                    DataSet dataSet = (DataSet) map.get(mapNo);
                    if (dataSet != null) {
                        dataSet.count++;
                    } else {
                        // A new DataSet starts at count 1, so the first occurrence is already
                        // counted.
                        map.put(mapNo, new DataSet(mapNo));
                    }
                }
            }
        }

        /* 抽出された最大多出現の地図番号を取得する */
        if (map.isEmpty()) {

            // The tally is empty when no record holds exactly one non-empty number; the step then
            // warns and changes nothing.
            landReport.report(Reportable.WARNING, "筆属性情報ファイル : 地図番号の数を１に変更するための地図番号が特定できません");
            return;
        }

        Object[] array = map.values().toArray();
        // Sorting puts the highest count first; for example, counts A=5 and B=3 select A. Ties
        // keep the HashMap's iteration order, which is not defined.
        Arrays.sort(array);
        String mapNo = ((DataSet) array[0]).name;

        // 筆単位の地図番号を置き換える
        int atrNum = 0;
        for (int ii = 0; ii < atrRecords.length; ii++) {

            int mapCount = atrRecords[ii].getMapNumberSize();
            if (mapCount == 1) {

                String orgMapNo = atrRecords[ii].getMapNumber(0);

                // 旧名称と新名称が違う場合のみ
                if (orgMapNo == null || orgMapNo.compareTo(mapNo) != 0) {

                    atrRecords[ii].changeMapNumber(0, mapNo);
                    atrNum++;
                }

            } else {

                // Records without exactly one number are reduced to the chosen number, and each
                // one counts as a change.
                atrRecords[ii].clearMapNumber();
                atrRecords[ii].addMapNumber(mapNo);
                atrNum++;
            }
        }
        landReport.report(Reportable.REPORT, "筆属性情報ファイル : 地図番号の数を１に変更 = " + atrNum);
    }


    // 地図番号とその出現数の組
    private class DataSet implements Comparable {

        /**
         * The map number and how many single-number attribute records carry it.
         */
        String name;
        int count;

        DataSet(String name) {
            this.name = name;
            this.count = 1;
        }

        /**
         * 比較メソッド。出現数の多い順に並ぶ。
         */
        public int compareTo(Object obj) {

            DataSet dataSet = (DataSet) obj;
            // Subtracting this count from the other's sorts in descending order; the counts are
            // positive and bounded by the record count.
            return (dataSet.count - this.count);
        }
    }
}
