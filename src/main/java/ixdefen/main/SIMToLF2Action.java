/*
 * Converts every open SIMA common-format data set into cadastral format 2000 boundary-point, field
 * and base-point files, run from a menu action. actionPerformed gathers the points that fields
 * reference from each SIMMediator, lets the user pick base points and options in a reused dialog,
 * then hands the work to a new thread. mainProcess builds one LF2Data step by step: point records,
 * optional CSV name tables, base-point renaming and grading, matching, then fields, and finally
 * the pnt, pol and tcp files. SIMPoint, LF2PntRec, LF2TcpRec and LF2Field objects are linked
 * through option objects, and createFieldSub depends on those links already existing. Errors go
 * into one CheckInfo and notices into another, and both are handed to appMediator for display.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.AbstractAction;

import ixdefen.file.csv.CSVBoundaryPoint;
import ixdefen.file.lf2.LF2Data;
import ixdefen.file.lf2.LF2Field;
import ixdefen.file.lf2.LF2PntRec;
import ixdefen.file.lf2.LF2Point;
import ixdefen.file.lf2.LF2PolWriter;
import ixdefen.file.lf2.LF2TcpRec;
import ixdefen.file.lf2.LF2Writer;
import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMField;
import ixdefen.file.sim.SIMPoint;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.sim.SIMMediator;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * 筆・長狭物図形情報ファイル等作成アクション
 */
public class SIMToLF2Action extends AbstractAction {
    /** serialVersionUID */
    private static final long serialVersionUID = 1L;

    /** メニュー名 */
    public static final String MENU_NAME_0 = "筆・長狭物図形情報ファイル等作成";
    public static final String MENU_NAME_1 = "筆・長狭物図形情報ファイル等作成(SIMA共通フォーマットから)";

    /** メニュー名 */
    private String menuName;
    /** 使用権 */
    private boolean hasLicense;

    /** AppMediator */
    private AppMediator appMediator;
    
    /** SIMToLF2Dialog */
    private SIMToLF2Dialog simToLf2Dialog;

    /**
     * コンストラクタ
     * 
     * @param menuName
     * @param hasLicense
     * @param appMediator AppMediator
     */
    public SIMToLF2Action(String menuName, boolean hasLicense, AppMediator appMediator) {
        super(menuName + "...");
        // menuName is stored without the ellipsis and reused as the title for dialogs, report
        // lines and status-bar messages.
        this.menuName = menuName;
        this.hasLicense = hasLicense;
        this.appMediator = appMediator;
    }

    /**
     * 筆・長狭物図形情報ファイル等作成
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        // SIMMediator
        ArrayList simMediatorList = appMediator.getSimMediatorList();
        // size is the mediator count and is reused by the point-gathering loop below; with no open
        // SIMA data the action stops after showing a dialog.
        int size = simMediatorList.size();
        if (simMediatorList.size() <= 0) {
            OkHelpDialog.showDialog(menuName, "SIMA共通フォーマットファイルが開かれていません",
                    "SIMToLF2Dialog", appMediator.getLandFrame());
            return;
        }

        /* 利用権チェックをパスするオプション(t_upc用) */
        if (OptOpt.option_t_upc_com_20240604()) {
            // Because hasLicense is a field, once this option returns true the action stays
            // licensed for every later invocation on this instance.
            hasLicense = true; // 無条件で利用可能とする
        }

        /* 利用ライセンスチェック */
        boolean removeLicense = false; // 利用権なし
        // When neither the constructor flag nor AppOpt grants use, the run still continues, but
        // removeLicense is passed on to the pol and tcp writers.
        if (hasLicense || AppOpt.isLicenseOK()) {

        } else {
            appMediator.showWarningDialog(menuName, "ライセンスが設定されていないので一部のデータを保存しません");
            removeLicense = true; // 利用権なし
        }

        /* メニュータイトルのレポート出力 */
        LandReport report = appMediator.getLandReport();
        report.report(Reportable.REPORT, menuName + "...");

        /* 開いているSIMファイルからLF2Dataを作って保存 */
        report.report(Reportable.REPORT, "現在開いているSIMA共通フォーマットファイルから" //
                + "地籍フォーマット2000の以下のファイルを作成します");
        report.report(Reportable.REPORT, " ・筆・長狭物図形情報ファイル");
        report.report(Reportable.REPORT, " ・筆界点情報ファイル");
        report.report(Reportable.REPORT, " ・図根点情報ファイル");
        report.report(Reportable.REPORT, //
                "ダイアログには画地から参照されている座標データのリストを表示します");
        report.report(Reportable.REPORT, "この中から図根点を選択してください");
        report.report(Reportable.REPORT, //
                "図根点情報ファイルには画地から参照されていない座標データと" //
                        + "ダイアログで選択された座標データを出力します");
        appMediator.popReportPanel();

        /* SIMData全体から画地から参照されている点を取り出す */
        ArrayList pointList = new ArrayList(10000);
        // getReferedPointList appends into the one shared list, so points from all open data sets
        // end up together in the list the dialog shows.
        for (int i = 0; i < size; ++i) {
            SIMMediator simMediator = (SIMMediator) simMediatorList.get(i);
            SIMData simData = simMediator.getSimData();
            simData.getReferedPointList(pointList);
        }

        /* SIMとCSVの設定ダイアログを表示 */
        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built, packed and centred only on first use; later runs reuse it and call
        // initialize again, so it always receives the points gathered in this run.
        if (simToLf2Dialog == null) {
            simToLf2Dialog = new SIMToLF2Dialog(menuName);
            simToLf2Dialog.initialize(pointList, appMediator);
            simToLf2Dialog.pack();
            simToLf2Dialog.setLocationToCenter(landFrame);
        } else {
            simToLf2Dialog.initialize(pointList, appMediator);
        }
        simToLf2Dialog.show();
        // isOK is read after show() returns; on cancel nothing is built and no file is written.
        if (!simToLf2Dialog.isOK()) {
            return;
        }
        appMediator.messageToStatusbar(null); // ステータスバーのメッセージをクリア

        /* スレッドを分けて処理 */
        spawn(removeLicense);
    }

    /**
     * スレッドを分けて処理
     * 
     * @param removeLicense 利用権なし
     */
    private void spawn(final boolean removeLicense) {
        // The conversion runs on a new thread so actionPerformed returns at once; removeLicense is
        // captured as a final parameter for the anonymous Runnable.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                preProcess(removeLicense);
            }
        };
        new Thread(runnable).start();
    }

    /**
     * main前処理
     * 
     * @param removeLicense 利用権なし
     */
    private void preProcess(final boolean removeLicense) {

        LandFrame landFrame = appMediator.getLandFrame();
        Cursor cursor = landFrame.getCursor();
        // The old cursor is saved first so the finally block can restore it whether mainProcess
        // finishes, returns early or throws.
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR)); // カーソル変更
        try {
            mainProcess(removeLicense);

        } catch (OutOfMemoryError e) {
            // Only OutOfMemoryError is caught here and turned into a warning and a dialog; any
            // other throwable leaves run and ends the thread once the cursor is restored.
            System.gc();
            LandReport report = appMediator.getLandReport();
            report.report(Reportable.WARNING, "メモリ不足のため" + menuName //
                    + "が実行できませんでした");
            report.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");

        } finally {
            landFrame.setCursor(cursor); // カーソル復元
        }
    }

    /**
     * main処理
     * 
     * @param removeLicense 利用権なし
     */
    private void mainProcess(final boolean removeLicense) {
        /* 開始メッセージ */
        LandReport report = appMediator.getLandReport();
        report.report(Reportable.REPORT, menuName + "開始...");
        appMediator.messageToStatusbar(menuName + "開始...");

        /* 保存するLF2ファイル名が指定されたか */
        String saveName = simToLf2Dialog.getSaveLf2();
        // A null or empty save path ends the run with only a warning; all three output files are
        // derived from this path, so nothing can be written without it.
        if (saveName != null && saveName.length() != 0) {
            // OK

        } else {
            report.report(Reportable.WARNING, "保存する地籍フォーマット2000ファイルが指定されていません");
            return; // 異常終了
        }

        /* 出力先のLF2Data */
        File file = new File(saveName);
        String saveFile = file.getAbsolutePath();
        // lf2Data is named after the file's base name, keeps the absolute path, and collects every
        // record built below.
        LF2Data lf2Data = new LF2Data(file.getName(), saveFile);

        /* CSVファイルの読み込み */

        // 筆界点の名称・種類
        CSVBoundaryPoint boundaryPoint = null;
        String csvBoundaryPointFile = simToLf2Dialog.getOpenCsvBoundaryPoint();
        // The boundary-point CSV is optional; when readCsvFile returns false, boundaryPoint is
        // reset to null so the update step below is skipped.
        if (csvBoundaryPointFile != null && csvBoundaryPointFile.length() > 0) {
            File csvFile = new File(csvBoundaryPointFile);
            csvBoundaryPointFile = csvFile.getAbsolutePath();
            String csvBoundaryPointName = csvFile.getName();

            // CSVBoundaryPoint
            boundaryPoint = new CSVBoundaryPoint(0);
            boolean result = boundaryPoint.readCsvFile(csvBoundaryPointFile,
                    csvBoundaryPointName, report);
            if (result) {
                report.report(Reportable.REPORT, csvBoundaryPointFile + "をリードしました");
            } else {
                boundaryPoint = null;
            }
        }

        // 図根点の名称・種類
        CSVBoundaryPoint basePoint = null;
        String csvBasePointFile = simToLf2Dialog.getOpenCsvBasePoint();
        // The base-point CSV is optional too; a failed read leaves basePoint null, so no base
        // point is dropped by updateBasePointInfo.
        if (csvBasePointFile != null && csvBasePointFile.length() > 0) {
            File csvFile = new File(csvBasePointFile);
            csvBasePointFile = csvFile.getAbsolutePath();
            String csvBasePointName = csvFile.getName();

            // CSVBoundaryPoint
            basePoint = new CSVBoundaryPoint(1);
            boolean result = basePoint.readCsvFile(csvBasePointFile, csvBasePointName, report);
            if (result) {
                report.report(Reportable.REPORT, csvBasePointFile + "をリードしました");
            } else {
                basePoint = null;
            }
        }

        /* エラーと確認をそれぞれ別に */
        CheckInfo check = new CheckInfo(1000); // エラーチェック情報
        // Errors and confirmations are kept apart so that, at the end, the presence of errors
        // decides which coordinate list panel opens.
        CheckInfo info = new CheckInfo(1000); // 確認情報

        /* 筆界点・図根点を作成 */
        createBoundaryAndBasePoints(lf2Data);

        // 筆界点の名称・種類の修正
        if (boundaryPoint != null) {
            // Point records must already exist, because both update methods walk the pnt and tcp
            // lists of lf2Data.
            updateBoundaryPointInfo(lf2Data, boundaryPoint, check);
        }

        // 図根点の名称・種類の修正
        if (basePoint != null) {
            // This runs before renaming, so the table is matched against names as taken from the
            // SIMA data; base points it marks deleted are skipped by the renaming and grading
            // steps.
            updateBasePointInfo(lf2Data, basePoint, check);
        }

        /* 図根点の名称を変更 */
        if (simToLf2Dialog.isChangeBaseName()) {
            // Renaming must come before grading, because setBasePointGrade reads the grade from
            // the renamed form: 'Ａ’’Ｂ’’１２' becomes 'Ａ０２Ｂ０２１２', whose seventh character '１' gives
            // grade 1.
            changeBasePointName(lf2Data, check, info);
        }

        /* 図根点のグレードを設定 */
        setBasePointGrade(lf2Data, check, info);

        /* 筆界点と図根点をマッチング */
        lf2Data.matchAsBase();

        /* 筆を作成 */
        createFieldMain(lf2Data);

        /* ポイントファイルを出力 */
        writePntFile(lf2Data, 0, true, report);

        /* 筆ファイルを出力 */
        writePolFile(lf2Data, true, removeLicense, report);

        /* 図根点ファイルを出力 */
        writeTcpFile(lf2Data, removeLicense, report);

        /* エラー情報を記録 */
        appMediator.setCheckInfoChecked(check, menuName);

        /* 確認情報を記録 */
        appMediator.setCheckInfoConfirm(info);

        /* レポート出力 */
        if (simToLf2Dialog.isReport()) {
            // Check and info entries are copied to the report only when the dialog's report option
            // is on; they are handed to appMediator above either way.
            check.report(report);
            info.report(report);
        }

        /* 終了メッセージ */
        report.report(Reportable.REPORT, menuName + "終了");
        report.report(Reportable.SEPARATOR, null);
        appMediator.messageToStatusbar(menuName + "終了");

        /* 座標リストを表示 */
        if (check.size() > 0) {
            // Errors take precedence: the checked list opens if any error was recorded, otherwise
            // the confirm list opens when there were renames or other notices.
            appMediator.popCoordListPanelChecked();

        } else if (info.size() > 0) {
            appMediator.popCoordListPanelConfirm();
        }
        appMediator.showReportLastRow();
    }

    /**
     * 筆界点・図根点を作成
     * 
     * @param lf2Data LF2Data
     */
    private void createBoundaryAndBasePoints(LF2Data lf2Data) {
        /* 選択された筆界点・図根点 */
        HashMap selectedPoint = new HashMap();
        // Membership is tested later with containsKey on the SIMPoint object itself.
        simToLf2Dialog.getSelectedPoints(selectedPoint);

        // SIMMediator
        ArrayList simMediatorList = appMediator.getSimMediatorList();
        int size = simMediatorList.size();
        for (int i = 0; i < size; ++i) {
            SIMMediator simMediator = (SIMMediator) simMediatorList.get(i);
            SIMData simData = simMediator.getSimData();
            ArrayList simPointList = simData.getPointList();
            int size2 = simPointList.size();
            Chk.wrt("SIMToLF2Action::createBoundaryAndBasePoints size=" + size2);
            if (size2 > 0) {
                for (int j = 0; j < size2; ++j) {
                    SIMPoint simPoint = (SIMPoint) simPointList.get(j);
                    if (simPoint != null) {

                    } else {
                        // Null entries in the point list are skipped.
                        continue;
                    }

                    double x = simPoint.getCoordX();
                    double y = simPoint.getCoordY();
                    double z = simPoint.getCoordZ();
                    String pointName = simPoint.getPointName(); // 点名
                    // The name is passed through getFullString before use; the renaming and
                    // grading steps later test for full-width letters and digits.
                    pointName = StringUtil.getFullString(pointName);

                    boolean isSelected = (selectedPoint.containsKey(simPoint));

                    /* 画地から参照されている点を筆界点に */
                    if (simPoint.isRefered()) {
                        // A point referenced by a field becomes a boundary-point record; a point
                        // also selected in the dialog passes its own name in the extra slot, and
                        // null otherwise.
                        LF2PntRec pntRec = new LF2PntRec(x, y, z, // x,y,z
                                pointName, // 点名
                                simPoint.getStrX(), simPoint.getStrY(), simPoint.getStrZ(), // X,Y,Z文字列
                                1, 0, 0, "", 0, 1, //
                                isSelected ? pointName : null, // 選択された点は点名を渡す
                                null, //
                                -1 //
                        );
                        lf2Data.addPntRec(pntRec);
                        // This two-way link is what createFieldSub follows from a field's SIMPoint
                        // to its LF2PntRec; unreferenced points get no such link from this method.
                        simPoint.setOptionObject(pntRec); // SIMPointからLF2PntRec
                        pntRec.setOptionObject(simPoint); // LF2PntRecからSIMPoint
                    }

                    /* 画地から参照されていない点 または 選択された点を基準点に */
                    if (!simPoint.isRefered() || isSelected) {
                        // Unreferenced points, and referenced points chosen in the dialog, become
                        // base-point records, so a selected referenced point is written both as a
                        // boundary point and as a base point.
                        LF2TcpRec tcpRec = new LF2TcpRec(x, y, z, // x,y,z
                                pointName, // 点名
                                simPoint.getStrX(), simPoint.getStrY(), simPoint.getStrZ(), // X,Y,Z文字列
                                0, 0, 0, 0, "", 0 //
                        );
                        lf2Data.addTcpRec(tcpRec);
                        // Only the record-to-SIMPoint link is set here, so when both records exist
                        // the SIMPoint's option object stays the LF2PntRec.
                        tcpRec.setOptionObject(simPoint); // LF2TcpRecからSIMPoint
                    }
                }
            } else {
                continue;
            }

        }

    }

    /**
     * ポイントファイルを保存
     */
    private void writePntFile(LF2Data lf2Data, int commentKind, boolean writeExtraComment,
            LandReport report) {
        /* 保存するLF2ファイル名が指定されたか */
        String saveName = simToLf2Dialog.getSaveLf2();
        // The save path is read from the dialog again and its extension changed to pnt, so the
        // three outputs share one base path.
        File file = new File(saveName);
        String saveFile = file.getAbsolutePath();
        saveFile = StringUtil.getChangedExtension(saveFile, "pnt");

        LF2Writer lf2Writer = new LF2Writer();
        // Unlike the pol and tcp writers, the pnt writer gets a local false for removeLicense, and
        // it always writes Z values.
        boolean removeLicense = false;
        boolean writeZ = true;
        boolean result = lf2Writer.writePntFile(saveFile, lf2Data, commentKind, removeLicense, //
                writeZ, writeExtraComment, report);
        if (result) {
            report.report(Reportable.REPORT, saveFile + "(筆界点情報ファイル)を保存しました");
        }
    }

    /**
     * 図根点ファイルを保存
     */
    private void writeTcpFile(LF2Data lf2Data, boolean removeLicense, LandReport report) {
        /* 保存するLF2ファイル名が指定されたか */
        String saveName = simToLf2Dialog.getSaveLf2();
        File file = new File(saveName);
        String saveFile = file.getAbsolutePath();
        saveFile = StringUtil.getChangedExtension(saveFile, "tcp");

        LF2Writer lf2Writer = new LF2Writer();
        boolean writeZ = true;
        // The third argument is fixed at false and removeLicense comes from the licence check in
        // actionPerformed; the message in updateBasePointInfo states that deleted base points are
        // not output to this file.
        boolean result = lf2Writer.writeTcpFile(saveFile, lf2Data, false, writeZ, removeLicense, report);
        if (result) {
            report.report(Reportable.REPORT, saveFile + "(図根点情報ファイル)を保存しました");
        }
    }

    /**
     * 筆・長狭物ファイルを保存
     */
    private void writePolFile(LF2Data lf2Data, boolean writeZ, boolean removeLicense,
            LandReport report) {
        /* 保存するLF2ファイル名が指定されたか */
        String saveName = simToLf2Dialog.getSaveLf2();
        File file = new File(saveName);
        String saveFile = file.getAbsolutePath();
        saveFile = StringUtil.getChangedExtension(saveFile, "pol");

        LF2PolWriter lf2PolWriter = new LF2PolWriter();
        // XY output is off here, while Z follows the writeZ argument, which mainProcess passes as
        // true.
        boolean writeXY = false;
        boolean result = lf2PolWriter.writePolFile(saveFile, lf2Data, writeXY, writeZ, //
                removeLicense, report);
        if (result) {
            report.report(Reportable.REPORT, saveFile + "(筆・長狭物情報ファイルを保存しました");
        }
    }

    /**
     * 筆を作成
     * 
     * @param lf2Data LF2Data
     */
    private void createFieldMain(LF2Data lf2Data) {
        // SIMMediator
        ArrayList simMediatorList = appMediator.getSimMediatorList();
        int size = simMediatorList.size();
        // Fields are built only after all point records exist, since each field finds its records
        // through the option objects of its SIMPoints.
        for (int i = 0; i < size; ++i) {
            SIMMediator simMediator = (SIMMediator) simMediatorList.get(i);
            SIMData simData = simMediator.getSimData();

            /* 筆・画地 */
            ArrayList simFieldList = simData.getFieldList();
            int size2 = simFieldList.size();
            for (int j = 0; j < size2; ++j) {
                SIMField simField = (SIMField) simFieldList.get(j);
                createFieldSub(simField, simData, lf2Data);
            }
        }
    }

    /**
     * SIMField(筆・簡易地図)を作成
     * 
     * @param simField SIMField 筆・簡易地図
     * @param simData SIMData
     * @param lf2Data LF2Data
     */
    private void createFieldSub(SIMField simField, SIMData simData, LF2Data lf2Data) {
        /* 閉じていない形は出力しない */
        if (!simField.isClosed()) {
            // An open shape is skipped with only this trace line, so it never reaches the pol
            // file.
            Chk.wrt("SIMToLF2Action::createFieldSub not closed");
            return;
        }

        /** 地番 */
        String landId = simField.getPlaceName();

        /* 構成点 */
        int[] ptNums = simField.getPointNumber();
        int size = ptNums.length;
        // One extra slot holds the first record again so the ring is closed; point numbers {3,7,9}
        // give records for 3, 7, 9 and then 3.
        LF2PntRec[] lf2PntRecs = new LF2PntRec[size + 1];
        for (int i = 0; i < size; ++i) {
            // A missing point, a missing link or a link of the wrong type abandons the whole
            // field, so a partly linked field is never added.
            SIMPoint simPoint = simData.getPoint(ptNums[i]);
            if (simPoint != null) {

            } else {
                ErrorLog.println("NIF2LF2Action::createFieldSub null simPoint i=" + i);
                return;
            }
            // createBoundaryAndBasePoints sets this option object only for points referenced by a
            // field, so a null here means the point was not recorded as referenced.
            Object option = simPoint.getOptionObject();
            if (option != null) {

            } else {
                ErrorLog.println("NIF2LF2Action::createFieldSub null object i=" + i);
                return;
            }
            if (option instanceof LF2Point) {
                lf2PntRecs[i] = (LF2PntRec) option;
            } else {
                ErrorLog.println("NIF2LF2Action::createFieldSub not LF2Point i=" + i);
                return;
            }
        }
        lf2PntRecs[size] = lf2PntRecs[0]; // 閉じる

        // Reversal is applied to the clone rather than to the object getPolyline3d returned, and
        // the record array is reversed along with it so index i still names vertex i; any ring
        // with positive getArea2D is flipped, giving every stored field the same winding.
        Polyline3d polyline = (Polyline3d) simField.getPolyline3d().clone();
        if (polyline.getArea2D() > 0.0) {
            polyline.reverse();
            Util.reverse(lf2PntRecs);
        }

        /* 補助点フラグ(最後の点以外) */
        int size2 = polyline.size();
        int[] auxiliary = new int[size2];
        // Every entry except the last is set to 1 and the last keeps the int default 0; a polyline
        // of 5 vertices gives {1,1,1,1,0}.
        for (int i = 0; i < size2 - 1; ++i) {
            auxiliary[i] = 1; // 補助点フラグ
        }

        LF2Field lf2Field = new LF2Field(0, 0, 0, //
                null, null, //
                landId, lf2PntRecs, auxiliary, // 地番,構成筆界点,補助点フラグ
                0, //
                polyline, lf2Data // 3次元ポリライン,LF2Data
        );
        lf2Data.addField(lf2Field);
        // The field keeps its source SIMField as its option object, matching the links set on the
        // point records.
        lf2Field.setOptionObject(simField); // LF2FieldからSIMField
    }

    /**
     * 筆界点情報の修正
     * 
     * @param lf2Data LF2Data
     * @param csvBoundaryPoint CSVBoundaryPoint
     * @param check CheckInfo エラーチェック用
     */
    private void updateBoundaryPointInfo(LF2Data lf2Data, CSVBoundaryPoint csvBoundaryPoint,
            CheckInfo check) {
        ArrayList pntList = lf2Data.getPntList();
        int size = pntList.size();
        for (int i = 0; i < size; i++) {
            LF2Point lf2Point = (LF2Point) pntList.get(i);
            // Records already marked deleted are skipped.
            if (lf2Point.isDeleted()) {
                continue;
            }

            String pointName = lf2Point.getPointName();
            // A boundary point missing from the table is only reported and keeps its values;
            // unlike a base point it is not deleted.
            if (!csvBoundaryPoint.hasPointName(pointName)) {

                // 該当する筆界点名称無し
                boolean isHide = AppOpt.hide(check.size());
                // Entries are numbered from 1 using the count before adding; when AppOpt.hide
                // returns true for that count, the name shows as ### and no source object or
                // coordinate is attached.
                check.addInfo("(" + (check.size() + 1) + ") " + "筆界点テーブル["
                        + csvBoundaryPoint.getFileName() + "]に筆界点名称がない筆界点 [" //
                        + (isHide ? "###" : pointName) + "]", //
                        isHide ? null : lf2Point.getOptionObject(), //
                        isHide ? null : new Point3d(lf2Point.getCoordX(), //
                                lf2Point.getCoordY(), lf2Point.getCoordZ()));

            } else {
                // 境界標種別の修正
                int markerKind = csvBoundaryPoint.getMarkerFromPointName(pointName);
                // A matched point takes its marker kind and material code from the table entry
                // with the same name.
                lf2Point.setMarkerKind(markerKind);
                // 材質コードの修正
                int consCode = csvBoundaryPoint.getMaterialFromPointName(pointName);
                lf2Point.setMaterialKind(consCode);
            }

        }
    }

    /**
     * 基準点情報の修正
     * 
     * @param lf2Data LF2Data
     * @param csvBoundaryPoint CSVBoundaryPoint
     * @param check CheckInfo エラーチェック用
     */
    private void updateBasePointInfo(LF2Data lf2Data, CSVBoundaryPoint csvBoundaryPoint,
            CheckInfo check) {
        ArrayList tcpList = lf2Data.getTcpList();
        int size = tcpList.size();
        for (int i = 0; i < size; i++) {
            LF2Point lf2Point = (LF2Point) tcpList.get(i);
            if (lf2Point.isDeleted()) {
                continue;
            }

            String pointName = lf2Point.getPointName();
            if (!csvBoundaryPoint.hasPointName(pointName)) {

                // 該当する図根点名称無し
                boolean isHide = AppOpt.hide(check.size());
                // An unmatched base point is reported and then marked deleted, which also removes
                // it from the renaming and grading steps.
                check.addInfo("(" + (check.size() + 1) + ") " + "図根点テーブル["
                        + csvBoundaryPoint.getFileName() + "]に図根点名称がない図根点 [" //
                        + (isHide ? "###" : pointName) + "] " //
                        + "図根点情報ファイルに出力しません", //
                        isHide ? null : lf2Point.getOptionObject(), //
                        isHide ? null : new Point3d(lf2Point.getCoordX(), //
                                lf2Point.getCoordY(), lf2Point.getCoordZ()));
                lf2Point.setDeleted(true); // 削除

            } else {
                // 図根点種別の修正
                int kind = csvBoundaryPoint.getKindFromPointName(pointName);
                // Base points also take their point kind from the table, on top of the marker kind
                // and material code set for boundary points.
                lf2Point.setPointKind(kind);

                // 境界標種別の修正
                int markerKind = csvBoundaryPoint.getMarkerFromPointName(pointName);
                lf2Point.setMarkerKind(markerKind);
                // 材質コードの修正
                int consCode = csvBoundaryPoint.getMaterialFromPointName(pointName);
                lf2Point.setMaterialKind(consCode);
            }

        }
    }

    /**
     * 基準点名称の変更
     * 
     * @param lf2Data LF2Data
     * @param check CheckInfo エラーチェック用
     * @param info CheckInfo 処理情報用
     */
    private void changeBasePointName(LF2Data lf2Data, CheckInfo check, CheckInfo info) {
        ArrayList tcpList = lf2Data.getTcpList();
        int size = tcpList.size();
        for (int i = 0; i < size; i++) {
            LF2Point lf2Point = (LF2Point) tcpList.get(i);
            if (lf2Point.isDeleted()) {
                continue;
            }

            String pointName = lf2Point.getPointName();
            // Names shorter than two characters are skipped with no message in either list.
            if (pointName != null && pointName.length() >= 2) { // 2文字以上

            } else {
                continue;
            }

            // A null result means no shape matched; the name stays as it was and the point goes
            // into check rather than info.
            String newPointName = changeBasePointNameSub(pointName);
            if (newPointName != null) {
                lf2Point.setPointName(newPointName);

                // 処理情報
                boolean isHide = AppOpt.hide(info.size());
                // Both old and new names are shown unless hidden; for example 'Ａ’１' is recorded as
                // renamed to 'Ａ０１１'.
                info.addInfo("(" + (info.size() + 1) + ") " + "図根点名称変更 [" //
                        + (isHide ? "###" : pointName) + "]⇒[" //
                        + (isHide ? "###" : newPointName) + "]", //
                        isHide ? null : lf2Point.getOptionObject(), //
                        isHide ? null : new Point3d(lf2Point.getCoordX(), //
                                lf2Point.getCoordY(), lf2Point.getCoordZ()));

            } else {
                // エラー
                boolean isHide = AppOpt.hide(check.size());
                check.addInfo("(" + (check.size() + 1) + ") " + "図根点名称変更対象外 [" //
                        + (isHide ? "###" : pointName) + "]", //
                        isHide ? null : lf2Point.getOptionObject(), //
                        isHide ? null : new Point3d(lf2Point.getCoordX(), //
                                lf2Point.getCoordY(), lf2Point.getCoordZ()));
            }

        }
    }

    /**
     * 基準点名称の変更
     * 全角英字で始まる点名の区切り(’)の数を2桁の全角数字に置き換える
     * 
     * @param pointName 点名称
     * @return 点名称 string
     */
    private String changeBasePointNameSub(String pointName) {
        int length = pointName.length();
        // The first character must be a full-width letter, otherwise null is returned;
        // changeBasePointName only passes names of two or more characters, which every branch
        // relies on when reading charAt(1).
        if (StringUtil.isFullAlpha(pointName.charAt(0))) {
            // OK

        } else {
            return null;
        }

        // Branches are tried from the longest required shape down; each ’ run after a letter
        // becomes its count as two full-width digits (０１ or ０２), and a missing run becomes ００.
        // Here 'Ａ’’Ｂ’’１２' gives 'Ａ０２Ｂ０２１２'.
        if (length >= 8 && pointName.charAt(1) == '’' //
                && pointName.charAt(2) == '’' //
                && StringUtil.isFullAlpha(pointName.charAt(3)) //
                && pointName.charAt(4) == '’' //
                && pointName.charAt(5) == '’' //
                && pointName.charAt(6) != '’' //
                && pointName.charAt(6) != '－' //
                && StringUtil.isFullDigit(pointName.charAt(7))
        ) {
            return pointName.charAt(0) //
                    + "０２" + pointName.charAt(3) //
                    + "０２" + pointName.substring(6, length);

        } else if (length >= 7 && pointName.charAt(1) == '’' //
                && pointName.charAt(2) == '’' //
                && StringUtil.isFullAlpha(pointName.charAt(3)) //
                && pointName.charAt(4) == '’' //
                && pointName.charAt(5) != '’' //
                && pointName.charAt(5) != '－' //
                && StringUtil.isFullDigit(pointName.charAt(6))) {
            // Two marks after the first letter and one after the second: 'Ａ’’Ｂ’１２' gives
            // 'Ａ０２Ｂ０１１２'.
            return pointName.charAt(0) //
                    + "０２" + pointName.charAt(3) //
                    + "０１" + pointName.substring(5, length);

        } else if (length >= 7 && pointName.charAt(1) == '’' //
                && StringUtil.isFullAlpha(pointName.charAt(2)) //
                && pointName.charAt(3) == '’' //
                && pointName.charAt(4) == '’' //
                && pointName.charAt(5) != '’' //
                && pointName.charAt(5) != '－' //
                && StringUtil.isFullDigit(pointName.charAt(6))) {
            // One mark after the first letter and two after the second: 'Ａ’Ｂ’’１２' gives
            // 'Ａ０１Ｂ０２１２'.
            return pointName.charAt(0) //
                    + "０１" + pointName.charAt(2) //
                    + "０２" + pointName.substring(5, length);

        } else if (length >= 6 && pointName.charAt(1) == '’' //
                && StringUtil.isFullAlpha(pointName.charAt(2)) //
                && pointName.charAt(3) == '’' //
                && pointName.charAt(4) != '’' //
                && pointName.charAt(4) != '－' //
                && StringUtil.isFullDigit(pointName.charAt(5))) {
            // One mark after each letter: 'Ａ’Ｂ’１２' gives 'Ａ０１Ｂ０１１２'.
            return pointName.charAt(0) //
                    + "０１" + pointName.charAt(2) //
                    + "０１" + pointName.substring(4, length);

        } else if (length >= 6 && pointName.charAt(1) == '’' //
                && pointName.charAt(2) == '’' //
                && StringUtil.isFullAlpha(pointName.charAt(3)) //
                && pointName.charAt(4) != '’' //
                && pointName.charAt(4) != '－' //
                && StringUtil.isFullDigit(pointName.charAt(5))) {
            // Two marks, then a letter with no mark: 'Ａ’’Ｂ１２' gives 'Ａ０２Ｂ００１２'.
            return pointName.charAt(0) //
                    + "０２" + pointName.charAt(3) //
                    + "００" + pointName.substring(4, length);

        } else if (length >= 5 && pointName.charAt(1) == '’' //
                && pointName.charAt(2) == '’' //
                && pointName.charAt(3) != '’' //
                && pointName.charAt(3) != '－' //
                && StringUtil.isFullDigit(pointName.charAt(4))) {
            // Two marks and no second letter: 'Ａ’’１２' gives 'Ａ０２１２'.
            return pointName.charAt(0) //
                    + "０２" //
                    + pointName.substring(3, length);

        } else if (length >= 5 && pointName.charAt(1) == '’' //
                && StringUtil.isFullAlpha(pointName.charAt(2)) //
                && pointName.charAt(3) != '’' //
                && pointName.charAt(3) != '－' //
                && StringUtil.isFullDigit(pointName.charAt(4))) {
            // One mark, then a letter with no mark: 'Ａ’Ｂ１２' gives 'Ａ０１Ｂ００１２'.
            return pointName.charAt(0) //
                    + "０１" + pointName.charAt(2) //
                    + "００" + pointName.substring(3, length);

        } else if (length >= 4 && pointName.charAt(1) == '’' //
                && pointName.charAt(2) != '’' //
                && pointName.charAt(2) != '－' //
                && StringUtil.isFullDigit(pointName.charAt(3))) {
            // One mark and no second letter: 'Ａ’１２' gives 'Ａ０１１２'.
            return pointName.charAt(0) //
                    + "０１" //
                    + pointName.substring(2, length);

        } else if (length >= 4 && StringUtil.isFullAlpha(pointName.charAt(1)) //
                && pointName.charAt(2) != '’' //
                && pointName.charAt(2) != '－' //
                && StringUtil.isFullDigit(pointName.charAt(3))) {
            // Two letters with no marks: 'ＡＢ１２' gives 'Ａ００Ｂ００１２'.
            return pointName.charAt(0) //
                    + "００" + pointName.charAt(1) //
                    + "００" + pointName.substring(2, length);

        } else if (length >= 3 && pointName.charAt(1) == '’' //
                && StringUtil.isFullDigit(pointName.charAt(2))) {
            // The short form of one mark and a digit: 'Ａ’１' gives 'Ａ０１１'.
            return pointName.charAt(0) //
                    + "０１" //
                    + pointName.substring(2, length);

        } else if (length >= 2 && pointName.charAt(1) == '’') {
            // Any other name with a mark in second place gets ０１ and keeps the rest: 'Ａ’Ｃ' gives
            // 'Ａ０１Ｃ'.
            return pointName.charAt(0) //
                    + "０１" //
                    + pointName.substring(2, length);

        } else if (length >= 2 && StringUtil.isFullAlpha(pointName.charAt(1))) {
            // Two letters with whatever follows: 'ＡＢ' gives 'Ａ００Ｂ００'.
            return pointName.charAt(0) //
                    + "００" + pointName.charAt(1) //
                    + "００" + pointName.substring(2, length);

        } else if (length >= 3 && pointName.charAt(1) != '’' //
                && pointName.charAt(1) != '－' //
                && StringUtil.isFullDigit(pointName.charAt(2))) {
            // A letter followed by other characters and then a digit in third place: 'Ａ１２' gives
            // 'Ａ００１２'.
            return pointName.charAt(0) //
                    + "００" //
                    + pointName.substring(1, length);

        } else if (length >= 2 && StringUtil.isFullDigit(pointName.charAt(1))) {
            // A letter and a digit: 'Ａ１' gives 'Ａ００１'.
            return pointName.charAt(0) //
                    + "００" //
                    + pointName.substring(1, length);
        }
        // Names matching none of the shapes return null, and the caller reports them as not
        // renamed.
        return null;
    }

    /**
     * 基準点のグレードを設定
     * 
     * @param lf2Data LF2Data
     * @param check CheckInfo エラーチェック用
     * @param info CheckInfo 処理情報用
     */
    private void setBasePointGrade(LF2Data lf2Data, CheckInfo check, CheckInfo info) {
        ArrayList tcpList = lf2Data.getTcpList();
        int size = tcpList.size();
        for (int i = 0; i < size; i++) {
            LF2TcpRec tcpRec = (LF2TcpRec) tcpList.get(i);
            // Deleted records are skipped, so base points rejected by the CSV table are never
            // graded.
            if (tcpRec.isDeleted()) {
                continue;
            }
            String pointName = tcpRec.getPointName(); // 点名

            int gradeLevel = 0;
            // Only names of eight or more characters are examined; shorter ones keep their current
            // grade.
            if (pointName != null && pointName.length() >= 8) {
                gradeLevel = tcpRec.getGradeLevel();
            } else {
                continue;
            }

            // Letter, two digits, letter, four digits is the shape the renaming produces, so
            // 'Ａ０２Ｂ０２１２' qualifies and so does any name already in that form.
            if (StringUtil.isFullAlpha(pointName.charAt(0)) //
                    && StringUtil.isFullDigit(pointName.charAt(1)) //
                    && StringUtil.isFullDigit(pointName.charAt(2)) //
                    && StringUtil.isFullAlpha(pointName.charAt(3)) //
                    && StringUtil.isFullDigit(pointName.charAt(4)) //
                    && StringUtil.isFullDigit(pointName.charAt(5)) //
                    && StringUtil.isFullDigit(pointName.charAt(6)) //
                    && StringUtil.isFullDigit(pointName.charAt(7))) {
                // 7文字目の全角数字をグレードとする
                switch (pointName.charAt(6)) {
                // Each case maps a full-width digit from ０ to ５ to the grade of the same value, 0
                // to 5; the digits ６ to ９ leave the grade unchanged.
                case (char) 0xff10:
                    tcpRec.setGradeLevel(0);
                    break;
                case (char) 0xff11:
                    tcpRec.setGradeLevel(1);
                    break;
                case (char) 0xff12:
                    tcpRec.setGradeLevel(2);
                    break;
                case (char) 0xff13:
                    tcpRec.setGradeLevel(3);
                    break;
                case (char) 0xff14:
                    tcpRec.setGradeLevel(4);
                    break;
                case (char) 0xff15:
                    tcpRec.setGradeLevel(5);
                    break;
                }
            }

            gradeLevel = tcpRec.getGradeLevel();

        }

    }

}
