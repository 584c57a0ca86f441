/*
 * Builds a pair of difference DM files for each matched pair of DM datasets: the elements that
 * appear only on the new side, and the elements that appear only on the old side. On the event
 * thread, actionPerformed decides whether only limited information is saved, shows the options
 * dialog and checks the four folders. It then starts a worker thread that runs process1 through
 * process6. That chain pairs each new DM (a .dm/.kih file in a folder, or each DM already open)
 * with an old file of the same name, reads both, and calls createDiffData once in each direction.
 * Polylines are compared per grouping key, using LineSubtract groups built from the reference
 * side, and point-like tuples are compared through a coordinate index in PointChecker. The dialog
 * field is the shared source of every option, and the measure fields feed the progress monitor.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.check.LineSubtract;
import ixdefen.check.LineSubtractUtil;
import ixdefen.check.PointChecker;
import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMArc;
import ixdefen.file.dm.DMColorTable;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTuple;
import ixdefen.file.dm.DMWriter;
import ixdefen.geometry.Area2Util;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.DMScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 差分DMファイル作成.
 */
public class DMOldNewSaveDiffAction extends MeasurableAction {
    /**
     * Serialization version for this Swing action class; the action holds a dialog and a mediator
     * and is not expected to be serialized in practice.
     */
    private static final long serialVersionUID = 1L;

    // このコマンドの名称
    private static final String MENU_NAME = "差分DMファイル作成";

    // 1タイルの平均格納数
    private static final int COUNT_PER_TILE = 30;

    // 連続確認ヶ所
    private int consecutiveConfirm = 0;

    /**
     * License flag given by the constructor. actionPerformed combines it with AppOpt.isLicenseOK,
     * and either one being true turns off the limited-information save mode.
     */
    private boolean hasLicense = false;

    // 制御下のApp
    private AppMediator appMediator = null;

    // ダイアログ
    private DMOldNewSaveDiffDialog dmOldNewSaveDiffDialog;

    /**
     * このコマンドのコンストラクタ.
     *
     * @param hasLicense_ ライセンスoK
     * @param appMediator_
     */
    public DMOldNewSaveDiffAction (boolean hasLicense_, AppMediator appMediator_) {
        // The action label is the command name plus an ellipsis. MENU_NAME on its own titles the
        // dialog, the warning dialogs and every report and status line this class writes.
        super (MENU_NAME + "...");
        // Kept for the whole life of the action and read again on every invocation; it is never
        // changed afterwards.
        hasLicense = hasLicense_;
        // Every stage uses the mediator, for dialogs, the report pane, the status bar, the frame,
        // the open DM list, undo and redraw, and none of them checks it for null, so it must be
        // non-null.
        appMediator = appMediator_;
    }

    /**
     * Runs on the Swing event thread. It resets the measurement counters, settles the license
     * flag, shows the dialog and checks the folders, then passes the work to process0, which
     * returns at once after starting a thread. Every early return here (cancel or a missing
     * folder) happens before any thread is started, so nothing is written in those cases.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        ////////////////////////////////
        // 計測初期化
        super.measureInitialize ();

        /////////////////////////////////////////////////////////////////
        // ■ライセンスチェック
        //
        // (1) 以下のいずれかが真であるならばライセンスあり.
        boolean resultUnknown = true;
        {
            // ・制御下のアプリのフラグがtrue
            if (hasLicense == true) {
                // Either license source is enough. The flag only ever goes from true to false, so
                // the order of the two checks does not matter.
                resultUnknown = false;
            }

            // ・自身のライセンスフラグがtrue
            if (AppOpt.isLicenseOK() == true) {
                // The global option is checked even when the constructor flag already cleared
                // resultUnknown, which has no effect on the result.
                resultUnknown = false;
            }

            // (2)
            if (resultUnknown == true) {
                // Without a license the command warns but still goes on. resultUnknown reaches
                // DMWriter.writeDmFile later as saveLimitedInformation_, so both output files are
                // written in the limited mode.
                appMediator.showWarningDialog (MENU_NAME, "ライセンスが設定されていないので一部の情報しか保存しません");
            }
        }

        /////////////////////////////////////////////////////////////////
        // ダイアログ
        {
            // フレーム
            LandFrame landFrame = appMediator.getLandFrame();

            // ダイアログ
            if (dmOldNewSaveDiffDialog == null) {
                // The dialog is created once, on the first invocation, and kept in the field.
                // Later invocations reuse the same instance, so the option getters read later
                // always refer to this one object.
                dmOldNewSaveDiffDialog = new DMOldNewSaveDiffDialog (MENU_NAME, appMediator);
                // initialize runs before pack, so the components it sets up are included when the
                // size is computed.
                dmOldNewSaveDiffDialog.initialize();
                // pack fixes the dialog size before setLocationToCenter uses it; centering is done
                // only on first creation, so later invocations keep wherever the dialog was last
                // placed.
                dmOldNewSaveDiffDialog.pack();

                // 中央に表示する
                dmOldNewSaveDiffDialog.setLocationToCenter(landFrame );
            }else {
                // A reused dialog is only initialized again, without pack or centering.
                dmOldNewSaveDiffDialog.initialize();
            }

            // ダイアログ表示
            dmOldNewSaveDiffDialog.setVisible (true);

            // OKか
            if (dmOldNewSaveDiffDialog.isOK() == false) {
                // A dialog not confirmed with OK ends the command here. The measurement was
                // already initialized but no worker is started.
                return;
            }
        }

        /////////////////////////////////////////////////////////////////
        // 各フォルダ
        // 新DMファイル(入力)
        File folderInputDmNew = null;

        // 旧DMファイル(入力)
        File folderInputDmOld = null;

        // 新DMファイル(出力)
        File folderOutputDmNew = null;

        // 旧DMファイル(出力)
        File folderOutputDmOld = null;

        {
            // 開いている新DMを使う
            boolean newIsOpend = dmOldNewSaveDiffDialog.isNewIsOpend();

            /////////////////////////////////////////////////////
            // 新DMファイル(入力)
            if (newIsOpend == false) {
                // ダイアログ取得
                String pathDmNew = dmOldNewSaveDiffDialog.getInputDmNew();

                // フォルダ名作成
                folderInputDmNew = new File(pathDmNew);

                // フォルダが無ければおしまい
                if (folderInputDmNew.exists() == false) {
                    // Checked only when the open DMs are not used; in that mode folderInputDmNew
                    // stays null and is never dereferenced, because process3 reads it only in the
                    // folder branch. exists() is also true for a plain file; then listFiles in
                    // process3 returns null and the no-files warning is shown.
                    appMediator.showWarningDialog  (MENU_NAME,  "フォルダ[" + folderInputDmNew.getAbsolutePath() + "]がありません");
                    // Stops the whole command before any thread starts.
                    return;
                }
            }

            /////////////////////////////////////////////////////
            // 旧DMファイル(入力)
            {
                // ダイアログ取得
                String pathDmOld = dmOldNewSaveDiffDialog.getInputDmOld();

                // フォルダ名作成
                folderInputDmOld = new File(pathDmOld);

                // フォルダが無ければおしまい
                if (folderInputDmOld.exists() == false) {
                    // The old input folder is required in both modes, because process4 always
                    // looks for the old counterpart in it by file name.
                    appMediator.showWarningDialog  (MENU_NAME,  "フォルダ[" + folderInputDmOld.getAbsolutePath() + "]がありません");
                    // Stops the whole command before any thread starts.
                    return;
                }
            }

            /////////////////////////////////////////////////////
            // 新DMファイル(出力)
            {
                // ダイアログ取得
                String pathDmNew = dmOldNewSaveDiffDialog.getOutputDmNew();

                // フォルダ名作成
                folderOutputDmNew = new File(pathDmNew);

                // フォルダが無ければおしまい
                if (folderOutputDmNew.exists() == false) {
                    // Output folders must already exist, because nothing here creates them.
                    // DMWriter later builds each output path as this folder plus the input file
                    // name.
                    appMediator.showWarningDialog  (MENU_NAME,  "フォルダ[" + folderOutputDmNew.getAbsolutePath() + "]がありません");
                    // Stops the whole command before any thread starts.
                    return;
                }
            }

            /////////////////////////////////////////////////////
            // 旧DMファイル(出力)
            {
                // ダイアログ取得
                String pathDmOld = dmOldNewSaveDiffDialog.getOutputDmOld();

                // フォルダ名作成
                folderOutputDmOld = new File(pathDmOld);

                // フォルダが無ければおしまい
                if (folderOutputDmOld.exists() == false) {
                    // Same rule for the old output folder: it must already exist, and each output
                    // file gets the old input file's name.
                    appMediator.showWarningDialog  (MENU_NAME,  "フォルダ[" + folderOutputDmOld.getAbsolutePath() + "]がありません");
                    // Stops the whole command before any thread starts.
                    return;
                }
            }
        }

        /////////////////////////////////
        // 処理0
        process0 (
            folderInputDmNew,
            folderInputDmOld,
            folderOutputDmNew,
            folderOutputDmOld,
            resultUnknown);
    }

    ///////////////////////////////////////////////////////////////
    ///
    /// 処理0(スレッド生成)
    ///
    /// @param folderInputDmNew_ 新DMファイル(入力)
    /// @param folderInputDmOld_ 旧DMファイル(入力)
    /// @param folderOutputDmNew_ 新DMファイル(出力)
    /// @param folderOutputDmOld_ 旧DMファイル(出力)
    /// @param saveLimitedInformation_ 制限情報の保存
    ///
    ///////////////////////////////////////////////////////////////
    private void process0(
        File folderInputDmNew_,
        File folderInputDmOld_,
        File folderOutputDmNew_,
        File folderOutputDmOld_,
        final boolean saveLimitedInformation_) {

        ////////////////////////////////////
        // ★スレッド★
        //
        // (1) スレッド生成
        {
            // An anonymous class cannot declare a constructor, so the Runnable has an init method.
            // init copies the five arguments into its own fields and returns this, and it is
            // called right after creation. The fields are set before thread.start, so run sees
            // them.
            Runnable demo = new Runnable() {
                // Executed on the new thread, so all of process1 to process6 run off the event
                // thread, including the reports, the cursor change and the DM writes.
                public void run() {
                    // Passes the Runnable's own copies of the arguments, not the enclosing
                    // method's parameters.
                    process1(
                        folderInputDmNew,
                        folderInputDmOld,
                        folderOutputDmNew,
                        folderOutputDmOld,
                        saveLimitedInformation);
                }

                // 新DMファイル(入力)
                private File folderInputDmNew;

                // 旧DMファイル(入力)
                private File folderInputDmOld;

                // 新DMファイル(出力)
                private File folderOutputDmNew;

                // 旧DMファイル(出力)
                private File folderOutputDmOld;

                // 制限情報の保存
                private boolean saveLimitedInformation;

                // 初期化
                private Runnable init(
                        File folderInputDmNew_,
                        File folderInputDmOld_,
                        File folderOutputDmNew_,
                        File folderOutputDmOld_,
                        boolean saveLimitedInformation_) {
                    // init must be called before run; otherwise every field would still be null or
                    // false.
                    folderInputDmNew = folderInputDmNew_;
                    // Copies the old input folder for run to use.
                    folderInputDmOld = folderInputDmOld_;
                    // Copies the new output folder for run to use.
                    folderOutputDmNew = folderOutputDmNew_;
                    // Copies the old output folder for run to use.
                    folderOutputDmOld = folderOutputDmOld_;
                    // true means no license was found, and both output files will be written with
                    // limited information.
                    saveLimitedInformation = saveLimitedInformation_;
                    // Returning this lets creation, init and assignment to demo happen in one
                    // expression.
                    return this;
                }
            }.init(folderInputDmNew_, folderInputDmOld_, folderOutputDmNew_, folderOutputDmOld_, saveLimitedInformation_);

            // スレッド生成
            Thread thread = new Thread (demo);

            // スレッド開始 (これでrunが実行される)
            thread.start();
        }
    }

    //////////////////////////////////////////////////////////////////////
    //
    // 処理1
    //
    // @param folderInputDmNew_ 新DMファイル(入力)
    // @param folderInputDmOld_ 旧DMファイル(入力)
    // @param folderOutputDmNew_ 新DMファイル(出力)
    // @param folderOutputDmOld_ 旧DMファイル(出力)
    // @param saveLimitedInformation_ 制限情報の保存
    //
    //////////////////////////////////////////////////////////////////////
    private void process1(
        File folderInputDmNew_,
        File folderInputDmOld_,
        File folderOutputDmNew_,
        File folderOutputDmOld_,
        boolean saveLimitedInformation_) {
        ///////////////////////////////////////////////////////////////
        // パフォーマンス計測
        Performance performance = new Performance();

        ///////////////////////////////////////////////////////////////
        // 出力欄
        LandReport landReport = appMediator.getLandReport();

        // このタイミングで表示
        landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));

        // 開始ログ
        landReport.report(Reportable.REPORT, MENU_NAME + " 開始...");

        ///////////////////////////////////////////////////////////////
        // ステータスバー
        LandStatusBar landStatusBar = appMediator.getLandStatusBar();

        // 開始メッセージ
        landStatusBar.message (MENU_NAME + "...");

        ///////////////////////////////////////////////////////////////
        // カーソル(ロックして待機カーソルに)
        LandFrame landFrame = appMediator.getLandFrame();
        // Saved so the finally block can put back exactly the cursor that was showing before the
        // run.
        Cursor oldCursor = landFrame.getCursor();
        // The wait cursor stays on for the whole run. The finally block puts the old cursor back
        // whether process2 returns normally, runs out of memory or throws.
        landFrame.setCursor (new Cursor (Cursor.WAIT_CURSOR));

        // The two catch clauses both return, but Java still runs the finally block. So the end
        // status, the end log, the separator, the performance report and measureProcessDone = true
        // happen on every path.
        try {
            ////////////////////////////////////
            // 進捗モニタ
            {
                // 進捗モニタ
                MonitorMulti monitorMulti = new MonitorMulti (this, MENU_NAME);

                // 親フレームで生成
                monitorMulti.spawn (appMediator.getLandFrame());
            }

            ///////////////////////////////////////////////////////////
            // 処理実行
            process2 (
                folderInputDmNew_,
                folderInputDmOld_,
                folderOutputDmNew_,
                folderOutputDmOld_,
                saveLimitedInformation_);
        }catch (OutOfMemoryError ex) {
            // 後始末
            System.gc();

            // 報告
            landReport.report(Reportable.WARNING, "メモリ不足でファイル保存処理を中断しました");

            // 保存表示の削除
            landReport.report(Reportable.SEPARATOR, null);

            // ダイアログ表示
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
            // Ends this thread's work after the out-of-memory report and dialog. The finally block
            // still writes the end messages afterwards.
            return;
        }catch (Exception ex) {
            // Any other exception is only printed to standard error. The user sees no dialog, just
            // the normal end messages from the finally block.
            ex.printStackTrace();
            // The finally block still runs before the worker thread ends.
            return;
        }finally {
            ///////////////////////////////////////////////////////////////
            // カーソル(もとにもどす)
            landFrame.setCursor (oldCursor);

            /////////////////////////////////////////////////////////
            // 完了メッセージ
            landStatusBar.message(MENU_NAME + " 終了 (" + performance.getMemoryInformation(true) + ")");

            // 終了ログ
            landReport.report(Reportable.REPORT, MENU_NAME + " 終了" );

            // 保存表示の削除
            landReport.report(Reportable.SEPARATOR, null);

            // パフォーマンス時間報告
            performance.report(landReport);

            // パフォーマンスメモリ報告
            landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));

            // 最終表示
            appMediator.showReportLastRow();

            // 完了フラグ
            this.measureProcessDone = true;
        }
    }

    //////////////////////////////////////////////////////////////////////
    //
    // 処理2
    //
    // @param folderInputDmNew_ 新DMファイル(入力)
    // @param folderInputDmOld_ 旧DMファイル(入力)
    // @param folderOutputDmNew_ 新DMファイル(出力)
    // @param folderOutputDmOld_ 旧DMファイル(出力)
    // @param saveLimitedInformation_ 制限情報の保存
    //
    //////////////////////////////////////////////////////////////////////
    private void process2(
            File folderInputDmNew_,
            File folderInputDmOld_,
            File folderOutputDmNew_,
            File folderOutputDmOld_,
            boolean saveLimitedInformation_) {
        /////////////////////////////////////////////////////////////
        // 設定
        {
            /////////////////////////////////////
            // 開いているDMフォルダを使う
            boolean isNewOpend = dmOldNewSaveDiffDialog.isNewIsOpend();

            /////////////////////////////////////////////////////////
            // オフセット
            Vector3d offset = appMediator.getOffsetVector();

            /////////////////////////////////////////////////////////
            // 参照状態(アンドゥ)
            GeoStateInfo preStateInfo = null;
            {
                // Undo state is kept only when the open DMs are the new side. In folder mode
                // nothing open is changed, so preStateInfo and geoStateEdit stay null.
                if (isNewOpend == true) {
                    // The current offset vector is given to the reference state.
                    preStateInfo = new GeoStateInfo (offset);
                }
            }

            /////////////////////////////////////////////////////////
            // 編集状態(アンドゥ)
            GeoStateEdit geoStateEdit = null;
            {
                // Same condition as above, so geoStateEdit is non-null exactly when preStateInfo
                // is.
                if (isNewOpend == true) {
                    // The edit takes the pre-state and the command name, which is the undo label.
                    geoStateEdit = new GeoStateEdit (preStateInfo,  MENU_NAME);
                }
            }

            /////////////////////////////////////////////////////////
            // 確認済み情報
            CheckInfo checkedInfo = new CheckInfo (1000);

            /////////////////////////////////////////////////////////
            // 要確認情報
            CheckInfo confirmInfo = new CheckInfo (1000);

            /////////////////////////////////////////////////////////
            // 処理3
            process3 (
                folderInputDmNew_,
                folderInputDmOld_,
                folderOutputDmNew_,
                folderOutputDmOld_,
                confirmInfo,
                geoStateEdit,
                saveLimitedInformation_);

            /////////////////////////////////////////////////////////
            // このタイミングで画面に報告する
            // 確認済み
            appMediator.setCheckInfoChecked (checkedInfo, MENU_NAME);

            // 要確認
            appMediator.setCheckInfoConfirm (confirmInfo);

            // 再描画
            appMediator.draw2D ();

            // 自動的に選択
            if (checkedInfo.size() > 0) {
                // The checked list wins when it has entries; otherwise the confirmation list is
                // shown if it has any. When both are empty, no panel is popped.
                appMediator.popCoordListPanelChecked();
            }else if (confirmInfo.size() > 0) {
                // Reached only when the checked list is empty and the confirmation list has
                // entries.
                appMediator.popCoordListPanelConfirm();
            }

            // アンドゥ
            if (geoStateEdit != null) {
                // Only a non-empty edit is ended and added to the undo history, so a run that
                // recorded nothing adds no undo step.
                if (geoStateEdit.isEmpty() == false) {
                    // 処理終了
                    geoStateEdit.end();

                    // アンドゥに追加
                    appMediator.addUndoableEdit (geoStateEdit, false);

                    // 変更された可能性があるのでプロパティーを更新する必要がある
                    appMediator.getSelectManager().updateInfo ();
                }
            }

            // 一番下
            appMediator.showReportLastRow();
        }
    }

    //////////////////////////////////////////////////////////////////////
    //
    // 処理3
    //
    // @param folderInputDmNew_ 新DMファイル(入力)
    // @param folderInputDmOld_ 旧DMファイル(入力)
    // @param folderOutputDmNew_ 新DMファイル(出力)
    // @param folderOutputDmOld_ 旧DMファイル(出力)
    // @param confirmInfo_ 要確認情報
    // @param geoStateEdit_ 編集状態(アンドゥ)
    // @param saveLimitedInformation_ 制限情報の保存
    //
    //////////////////////////////////////////////////////////////////////
    private void process3(
            File folderInputDmNew_,
            File folderInputDmOld_,
            File folderOutputDmNew_,
            File folderOutputDmOld_,
            CheckInfo confirmInfo_,
            GeoStateEdit geoStateEdit_,
            boolean saveLimitedInformation_) {
        ////////////////////////////////////////////////////////////
        // 開いているDMフォルダを使う
        if (dmOldNewSaveDiffDialog.isNewIsOpend() == false) {
            // フォルダにDMがあるか
            File[] fileArray = folderInputDmNew_.listFiles ();

            ////////////////////////////////////////////////////////////
            // フォルダ存在確認
            {
                // NULLか
                if (fileArray == null) {
                    // null from listFiles (the path is not a directory, or it could not be read)
                    // gets the same message as an empty folder, and it stops processing of all
                    // files.
                    appMediator.showWarningDialog  (MENU_NAME,  "フォルダ[" + folderInputDmNew_.getAbsolutePath() + "]にはファイルがありません");
                    // Stops processing of all new files.
                    return;
                }else if (fileArray.length == 0) {
                    // Same warning as the null case; with no files there is nothing to pair.
                    appMediator.showWarningDialog  (MENU_NAME,  "フォルダ[" + folderInputDmNew_.getAbsolutePath() + "]にはファイルがありません");
                    // Stops processing of all new files.
                    return;
                }
            }

            ////////////////////////////////////////////////////////////
            // フォルダにある全ファイルをリスト化
            ArrayList<File> dmFileList = null;
            {
                // DMファイルリスト
                dmFileList = new ArrayList<File> (fileArray.length);

                // 計測準備
                this.measureCountAll = fileArray.length;

                // 全パス名でループ
                for (int ii = 0 ; ii < fileArray.length; ++ii) {
                    // DMファイル作成
                    File file = fileArray[ii];

                    // 計測値計算
                    this.measureCountCurrent = ii;

                    // 計測名
                    this.measureString0 = file.getName();

                    // ファイル名
                    String fileName = file.getName();

                    // 拡張子がDMか
                    if ((StringUtil.isSameExtension (fileName, "dm") == true)
                        || (StringUtil.isSameExtension (fileName, "kih") == true)) {
                            // 各々処理
                            process4(
                                null,  // DM
                                null,  // 3Dシーン (null:非表示)
                                file,
                                folderInputDmOld_,
                                folderOutputDmNew_,
                                folderOutputDmOld_,
                                confirmInfo_,
                                geoStateEdit_,
                                saveLimitedInformation_);
                    }
                }
            }
        }else {
            ////////////////////////////////////////////////////////////
            // 開いているDMフォルダ
            ArrayList<DMMediator> dmMediatorList = appMediator.getDmMediatorList();

            ////////////////////////////////////////////////////////////
            // 存在確認
            if (dmMediatorList == null) {
                // No open DM list means no work. The method returns without a warning, and
                // process2 still updates the panels afterwards.
                return;
            }

            ////////////////////////////////////////////////////////////
            // 計測準備
            this.measureCountAll = dmMediatorList.size();

            ////////////////////////////////////////////////////////////
            // DMループ
            for (int ii = 0 ; ii < dmMediatorList.size(); ++ii) {
                // 計測値計算
                this.measureCountCurrent = ii;

                // 対象
                DMMediator dmMediator = dmMediatorList.get (ii);

                // DMデータ
                DMData dmData = dmMediator.getDmData ();

                // 3DDM
                DMScene dmScene = dmMediator.getDmScene ();

                // 計測名
                this.measureString0 = dmData.getFileName ();

                // 各々処理
                process4(
                    dmData,
                    dmScene,
                    null,   // ファイル
                    folderInputDmOld_,
                    folderOutputDmNew_,
                    folderOutputDmOld_,
                    confirmInfo_,
                    geoStateEdit_,
                    saveLimitedInformation_);
            }
        }
    }

    //////////////////////////////////////////////////////////////////////
    //
    // 処理4
    //
    // @param dmData_ DMデータ
    // @param dmScene_ 3DDM (null:非表示)
    // @param dmFile_ DMファイル
    // @param folderInputDmOld_ 旧DMファイル(入力)
    // @param folderOutputDmNew_ 新DMファイル(出力)
    // @param folderOutputDmOld_ 旧DMファイル(出力)
    // @param confirmInfo_ 要確認情報
    // @param geoStateEdit_ 編集状態(アンドゥ)
    // @param saveLimitedInformation_ 制限情報の保存
    //
    //////////////////////////////////////////////////////////////////////
    private void process4(
        DMData dmData_,
        DMScene dmScene_,
        File dmFile_,
        File folderInputDmOld_,
        File folderOutputDmNew_,
        File folderOutputDmOld_,
        CheckInfo confirmInfo_,
        GeoStateEdit geoStateEdit_,
        boolean saveLimitedInformation_) {
        ////////////////////////////////////////////////////////////
        // 出力欄
        LandReport landReport = appMediator.getLandReport();

        // フォルダにDMがあるか
        File[] fileArray_ = folderInputDmOld_.listFiles ();

        ////////////////////////////////////////////////////////////
        // 旧フォルダにファイル存在確認
        {
            // NULLか
            if (fileArray_ == null) {
                // Unlike the dialog warnings in process3, this goes to the report pane and skips
                // only the current new file. The old folder is listed again for every new file, so
                // each call sees the folder's current contents.
                landReport.report(Reportable.WARNING, "フォルダ[" + folderInputDmOld_.getAbsolutePath() + "]にはファイルがありません");
                // Only this new file is skipped; the caller goes on with the next one.
                return;
            }else if (fileArray_.length == 0) {
                // An empty old folder gets the same report line as an unreadable one.
                landReport.report(Reportable.WARNING, "フォルダ[" + folderInputDmOld_.getAbsolutePath() + "]にはファイルがありません");
                // Only this new file is skipped.
                return;
            }
        }

        ////////////////////////////////////////////////////////////
        // 対応する旧ファイル名をファイル名から作成する
        String fileOldName = null;
        // An open DM gives its stored file name, while folder mode uses the file's own name. The
        // old file must have that same name, ignoring case.
        if (dmData_ != null) {
            // dmFile_ is null in this mode, so the name can only come from the data.
            fileOldName = dmData_.getFileName();
        }else {
            // dmData_ is null in this mode, so the name must come from the file.
            fileOldName = dmFile_.getName();
        }

        ////////////////////////////////////////////////////////////
        // フォルダにあるファイルで検索
        {
            ////////////////////////////////////////
            // 全パス名でループ
            for (int jj = 0 ; jj < fileArray_.length; ++jj) {
                // 旧DMファイル
                File fileOld = fileArray_[jj];

                // ヒットか
                if (fileOld.getName().compareToIgnoreCase (fileOldName) == 0) {
                    // 各々処理
                    process5(
                        dmData_,
                        dmScene_,
                        dmFile_,
                        fileOld,
                        folderOutputDmNew_,
                        folderOutputDmOld_,
                        confirmInfo_,
                        geoStateEdit_,
                        saveLimitedInformation_);
                    // Only the first old file whose name matches ignoring case is used. For
                    // example, with both "A.dm" and "a.DM" present, whichever one listFiles
                    // returns first is paired and the other is ignored.
                    return;
                }
            }
        }

        ////////////////////////////////////////////////////////////
        // 見つからなかった
        landReport.report(Reportable.WARNING, "フォルダ[" + folderInputDmOld_.getAbsolutePath()
            + "]には" + fileOldName + "がありません");
    }

    //////////////////////////////////////////////////////////////////////
    //
    // 処理5
    //
    // @param dmData_ DMデータ
    // @param dmScene_ 3DDM (null:非表示)
    // @param dmFileNew_ DMファイル(新)
    // @param dmFileOld_ DMファイル(旧)
    // @param folderOutputDmNew_ フォルダ出力先新DM
    // @param folderOutputDmOld_ フォルダ出力先旧DM
    // @param confirmInfo_ 要確認情報
    // @param geoStateEdit_ 編集状態(アンドゥ)
    // @param saveLimitedInformation_ 制限情報の保存
    //
    //////////////////////////////////////////////////////////////////////
    private void process5(
        DMData dmData_,
        DMScene dmScene_,
        File dmFileNew_,
        File dmFileOld_,
        File folderOutputDmNew_,
        File folderOutputDmOld_,
        CheckInfo confirmInfo_,
        GeoStateEdit geoStateEdit_,
        boolean saveLimitedInformation_) {

        ////////////////////////////////////////////////////////////
        // 新DMフレーム
        DMData newDmData = null;
        // The open DMData is diffed as it is in memory, without reading its file again.
        if (dmData_ != null) {
            // 開いているDMデータを使う
            newDmData = dmData_;
        }else {
            // DMファイル読み込み
            {
                // 読み込み
                newDmData = DMReadAction.createDmData (dmFileNew_, appMediator);

                // nullか
                if (newDmData == null) {
                    // The new file could not be read, so this pair is skipped with no report line
                    // from this method.
                    return;
                }
            }
        }

        ///////////////////////////////////////////////////////////
        // 旧DMファイルを読み込み
        DMData oldDmData = null;
        {
            // 読み込み
            oldDmData = DMReadAction.createDmData (dmFileOld_, appMediator);

            // nullか
            if (oldDmData == null) {
                // An unreadable old file also skips the pair silently. When the new side was read
                // from a file, that DMData is simply dropped.
                return;
            }
        }

        // 連続確認回数初期化
        consecutiveConfirm = 0;

        ////////////////////////////////////////////////////////////
        // 計算
        process6 (newDmData, oldDmData, folderOutputDmNew_, folderOutputDmOld_, confirmInfo_, geoStateEdit_, saveLimitedInformation_);
    }

    //////////////////////////////////////////////////////////////////////
    //
    // 処理6
    //
    // @param dmDataNew_ DMデータ(新)
    // @param dmDataOld_ DMデータ(旧)
    // @param folderOutputDmNew_ フォルダ出力先新DM
    // @param folderOutputDmOld_ フォルダ出力先旧DM
    // @param confirmInfo_ 要確認情報
    // @param geoStateEdit_ 編集状態(アンドゥ)
    // @param saveLimitedInformation_ 制限情報の保存
    //
    //////////////////////////////////////////////////////////////////////
    private void process6(
        DMData dmDataNew_,
        DMData dmDataOld_,
        File folderOutputDmNew_,
        File folderOutputDmOld_,
        CheckInfo confirmInfo_,
        GeoStateEdit geoStateEdit_,
        boolean saveLimitedInformation_) {
        ///////////////////////////////////////////////////////////
        // 出力欄
        LandReport landReport = appMediator.getLandReport();

        ///////////////////////////////////////////////////////////
        // 空行出力
        landReport.report(Reportable.SEPARATOR, "");

        ///////////////////////////////////////////////////////////
        // 新ファイル情報出力
        landReport.report(Reportable.REPORT, "新DMデータファイル(入力) : " + dmDataNew_.getFullName ());

        ///////////////////////////////////////////////////////////
        // 旧ファイル情報出力
        landReport.report(Reportable.REPORT, "旧DMデータファイル(入力) : " + dmDataOld_.getFullName ());

        ///////////////////////////////////////////////////////////
        // 等高線が3DレコードタイプかDMファイルの情報
        boolean writeContourIs3DRecord = dmDataNew_.getContourIs3DRecord();

        ///////////////////////////////////////////////////////////
        // 点にX,Y,Z座標情報を持たせるかDMファイルの情報
        boolean writePointHasCoordRecord = dmDataNew_.getPointHasCoordRecord();

        ///////////////////////////////////////////////////////////
        // 代表点が相対原点になっているかDMファイルの情報
        boolean writeTypicalPointZero = dmDataNew_.getTypicalPointZero();

        ///////////////////////////////////////////////////////////
        // 属性情報のフィル文字がスペースか
        boolean attributeValueSpace = dmDataNew_.getAttributeValueSpace();

        ///////////////////////////////////////////////////////////
        // 全てのクラスコードを出力するならnull
        boolean[] writeClassCodeArray = null;

        ///////////////////////////////////////////////////////////
        // ポリライン差分をするか
        boolean diffPolyline = dmOldNewSaveDiffDialog.isPolylineDiff ();

        ///////////////////////////////////////////////////////////
        // 新DMデータ作成
        {
            // true builds the elements of the new data that have no match in the old data. The
            // class-code filter is null, so every class is compared, and the last argument turns
            // on attribute comparison for coincident tuples.
            DMData newDmData = createDiffData (
                true,   // 新か旧か (falseは旧)
                dmDataOld_,
                dmDataNew_,
                writeClassCodeArray,    // 全クラスコードが対象
                diffPolyline,
                true);  // 重複点の属性も比較する

            // null means the new side has no unmatched elements, so no new output file is written
            // and the "no increased elements" line is reported instead.
            if (newDmData != null) {
                // 全要素数の計算
                int countAll = newDmData.getElementCount ();

                // 新DMファイルフルパス作成
                String fullNewPathName = new File (folderOutputDmNew_, dmDataNew_.getFileName ()).getAbsolutePath();

                // 新DM保存
                DMWriter dmWriter = new DMWriter (newDmData, writeContourIs3DRecord, writePointHasCoordRecord, writeTypicalPointZero, attributeValueSpace);

                // 保存
                boolean resultWrite = dmWriter.writeDmFile (
                    fullNewPathName,
                    dmDataNew_.isFromExtendDm() == true ? 1 : 0,
                    landReport,
                    saveLimitedInformation_);

                ///////////////////////////////////////////////////////////
                // 新ファイル情報出力
                if (resultWrite == true) {
                    // The element count comes from the diff data, not from the input file.
                    landReport.report(Reportable.REPORT, "新DMファイル(出力) : " + fullNewPathName + " 要素数=" + countAll);
                }else {
                    // A failed write is only reported; the old-side diff below is still built and
                    // written.
                    landReport.report(Reportable.REPORT, "新DMファイル " + fullNewPathName + "が保存できませんでした");
                }
            }else {
                // 差分なし
                landReport.report(Reportable.REPORT, "増加した要素はありません");
            }
        }

        ///////////////////////////////////////////////////////////
        // 旧DMデータ作成
        {
            // 旧DMデータ作成
            DMData oldDmData = createDiffData (
                false,   // 新か旧か (falseは旧)
                dmDataOld_,
                dmDataNew_,
                writeClassCodeArray,    // 全クラスコードが対象
                diffPolyline,
                true);  // 重複点の属性も比較する

            // 作られたか
            if (oldDmData != null) {
                // 全要素数の計算
                int countAll = oldDmData.getElementCount ();

                // 旧DMファイルフルパス作成
                String fullOldPathName = new File (folderOutputDmOld_, dmDataOld_.getFileName ()).getAbsolutePath();

                // 旧DM保存
                DMWriter dmWriter = new DMWriter (oldDmData, writeContourIs3DRecord, writePointHasCoordRecord, writeTypicalPointZero, attributeValueSpace);

                // 保存
                boolean resultWrite = dmWriter.writeDmFile (
                    fullOldPathName,
                    dmDataOld_.isFromExtendDm() == true ? 1 : 0,
                    landReport,
                    saveLimitedInformation_);

                ///////////////////////////////////////////////////////////
                // 旧ファイル情報出力
                if (resultWrite == true) {
                    // The old-side file keeps the old input's name and its own extended-DM flag,
                    // but uses the new input's record-format flags read at the start of process6.
                    landReport.report(Reportable.REPORT, "旧DMファイル(出力) : " + fullOldPathName + " 要素数=" + countAll);
                }else {
                    // A failed write is only reported; the caller goes on with the next pair.
                    landReport.report(Reportable.REPORT, "旧DMファイル " + fullOldPathName + "が保存できませんでした");
                }
            }else {
                // 差分なし
                landReport.report(Reportable.REPORT, "減少した要素はありません");
            }
        }
    }

    //////////////////////////////////////////////////////////////////////
    //
    // @param isNew_ 新か旧か (falseは旧)
    // @param dmDataOld_ DMデータ
    // @param dmDataNew_ 確認するDMデータ
    // @param writeClassCodeArray_ 出力するクラスコード (null:全部)
    // @param diffPolyline_ ポリラインの差分抽出
    // @param diffPoint_ 重複点の属性も比較するか
    //
    // @return 差分DMデータ
    //
    //////////////////////////////////////////////////////////////////////
    public DMData createDiffData(
        boolean isNew_,
        DMData dmDataOld_,
        DMData dmDataNew_,
        boolean [] writeClassCodeArray_,
        boolean diffPolyline_,
        boolean diffPoint_) {
        ///////////////////////////////////////////////////////////
        // 要確認リスト
        CheckInfo confirmInfo = null;

        ///////////////////////////////////////////////////////////
        // 抽出された差分要素リスト
        ArrayList<DMElem> destList = new ArrayList<DMElem> ();

        {
            ///////////////////////////////////////////////////////////
            // 線か面のオプション
            boolean isTypeE1E2Each = dmOldNewSaveDiffDialog.isTypeE1E2Each ();

            // The four dialog options decide which polyline properties go into the grouping key in
            // createKey; they are read here for the map and again in checkPolyline0 for the
            // lookups.
            boolean isDiffFigure = dmOldNewSaveDiffDialog.isDiffFigure();

            // Read from the same dialog instance and unchanged during the run, so the keys built
            // for the map and those built for lookups agree.
            boolean isDiffHidden = dmOldNewSaveDiffDialog.isDiffHidden();

            // When on, the attribute string becomes part of the key, so a polyline whose
            // attributes differ from every reference line with the same other key parts finds no
            // group and is treated as entirely unmatched.
            boolean isDiffAttribute = dmOldNewSaveDiffDialog.isDiffAttribute();

            ///////////////////////////////////////////////////////////
            // (1) 新側からDMデータに追加
            if (isNew_ == true) {
                // 旧データからLineSubtract作成
                HashMap<String, LineSubtract> lineSubtractMap =
                    makeLineSubtract0 (
                        dmDataOld_,
                        isTypeE1E2Each,
                        isDiffFigure,
                        isDiffHidden,
                        isDiffAttribute);

                ///////////////////////////////////////////////////////////
                // A．新ポリライン
                checkPolyline0 (
                    dmDataOld_,
                    dmDataNew_,
                    lineSubtractMap,
                    diffPolyline_,
                    confirmInfo,
                    destList,
                    true);

                ///////////////////////////////////////////////////////////
                // B．新円
                checkPoint (
                    3,
                    dmDataOld_,
                    dmDataNew_,
                    writeClassCodeArray_,
                    diffPoint_,
                    confirmInfo,
                    destList);

                ///////////////////////////////////////////////////////////
                // C．新円弧
                checkPoint (
                    4,
                    dmDataOld_,
                    dmDataNew_,
                    writeClassCodeArray_,
                    diffPoint_,
                    confirmInfo,
                    destList);

                ///////////////////////////////////////////////////////////
                // D．新点
                checkPoint (
                    5,
                    dmDataOld_,
                    dmDataNew_,
                    writeClassCodeArray_,
                    diffPoint_,
                    confirmInfo,
                    destList);

                ///////////////////////////////////////////////////////////
                // E．新方向点
                checkPoint (
                    6,
                    dmDataOld_,
                    dmDataNew_,
                    writeClassCodeArray_,
                    diffPoint_,
                    confirmInfo,
                    destList);

                ///////////////////////////////////////////////////////////
                // F．新注記
                checkPoint (
                    7,
                    dmDataOld_,
                    dmDataNew_,
                    writeClassCodeArray_,
                    diffPoint_,
                    confirmInfo,
                    destList);

            ///////////////////////////////////////////////////////////
            // (2) 旧側からDMデータに追加
            }else {
                // 新データからLineSubtract作成
                HashMap<String, LineSubtract> lineSubtractMap =
                    makeLineSubtract0 (
                        dmDataNew_,
                        isTypeE1E2Each,
                        isDiffFigure,
                        isDiffHidden,
                        isDiffAttribute);

                ///////////////////////////////////////////////////////////
                // a. 旧ポリライン
                checkPolyline0 (
                    dmDataNew_,
                    dmDataOld_,
                    lineSubtractMap,
                    diffPolyline_,
                    confirmInfo,
                    destList,
                    true);

                ///////////////////////////////////////////////////////////
                // b. 旧円
                checkPoint (
                    3,
                    dmDataNew_,
                    dmDataOld_,
                    writeClassCodeArray_,
                    diffPoint_,
                    confirmInfo,
                    destList);

                ///////////////////////////////////////////////////////////
                // c. 旧円弧
                checkPoint (
                    4,
                    dmDataNew_,
                    dmDataOld_,
                    writeClassCodeArray_,
                    diffPoint_,
                    confirmInfo,
                    destList);

                ///////////////////////////////////////////////////////////
                // d. 旧点
                checkPoint (
                    5,
                    dmDataNew_,
                    dmDataOld_,
                    writeClassCodeArray_,
                    diffPoint_,
                    confirmInfo,
                    destList);

                ///////////////////////////////////////////////////////////
                // e. 旧方向点
                checkPoint (
                    6,
                    dmDataNew_,
                    dmDataOld_,
                    writeClassCodeArray_,
                    diffPoint_,
                    confirmInfo,
                    destList);

                ///////////////////////////////////////////////////////////
                // f. 旧注記
                checkPoint (
                    7,
                    dmDataNew_,
                    dmDataOld_,
                    writeClassCodeArray_,
                    diffPoint_,
                    confirmInfo,
                    destList);
            }
        }

        ///////////////////////////////////////////////////////////
        // NULLか
        if (destList.size () == 0) {
            // No unmatched elements on this side. process6 treats null as "no difference" and
            // writes no file for this direction.
            return null;
        }

        ///////////////////////////////////////////////////////////
        // DMデータ生成
        DMData destDmData = dmDataNew_.createForTin();

        ////////////////////////////////////////////////////////////
        // ★要素追加★
        appendFrom3DTo2D (
            destList,
            destDmData,
            null,
            null,
            null,
            null);

        ///////////////////////////////////////////////////////////
        // DMデータ
        return destDmData;
    }

    //////////////////////////////////////////////////////////////////////
    ///
    /// 線要素確認
    ///
    /// @param dmDataRef_ 参照DMデータ
    /// @param dmDataTar_ 確認するDMデータ
    /// @param lineSubtractMap_ 形状ハッシュ
    /// @param diffPolyline_ ポリラインの差分抽出
    /// @param confirmInfo_ 要確定情報
    /// @param destList_ 抽出された差分要素リスト
    /// @param addResult_ 結果格納フラグ
    ///
    //////////////////////////////////////////////////////////////////////
    private void checkPolyline0(
            DMData dmDataRef_,
            DMData dmDataTar_,
            HashMap<String, LineSubtract> lineSubtractMap_,
            boolean diffPolyline_,
            CheckInfo confirmInfo_,
            ArrayList<DMElem> destList_,
            boolean addResult_) {
        ///////////////////////////////////////////////////////////
        // 線か面のオプション
        boolean isTypeE1E2Each = dmOldNewSaveDiffDialog.isTypeE1E2Each ();

        // Must match the flags used in makeLineSubtract0. Both read the same dialog getters during
        // one run, so the map keys and the lookup keys are built the same way.
        boolean isDiffFigure = dmOldNewSaveDiffDialog.isDiffFigure();

        // Hidden-line kind becomes a key part when this option is on.
        boolean isDiffHidden = dmOldNewSaveDiffDialog.isDiffHidden();

        // Attribute string becomes a key part when this option is on.
        boolean isDiffAttribute = dmOldNewSaveDiffDialog.isDiffAttribute();

        ////////////////////////////////////////
        // 対象側のファイル
        String fileNameTar = dmDataTar_.getFileName();

        ////////////////////////////////////////
        // 対象側のポリラインレコード全取得
        Object[] dmDataArray = dmDataTar_.getElementArray();
        // Every element type is in this array; the loop keeps only DMPolyline instances. Tuples
        // are handled later by checkPoint.
        int dmDataArraySize = dmDataArray.length;

        ////////////////////////////////////////
        // 対象側のループ
        for (int ii = 0; ii < dmDataArraySize; ++ii) {
            // ポリラインの場合
            if (dmDataArray[ii] instanceof DMPolyline) {
                // Deleted polylines are skipped, and makeLineSubtract0 likewise leaves them out of
                // the reference groups.
                DMPolyline polylineTmp = (DMPolyline) dmDataArray[ii];

                // 有効フラグ(削除されていないか)
                if (polylineTmp.isDeleted() == false) {
                    // キーを作成してLineSubtractを引き出す
                    LineSubtract lineSubtract
                        = lineSubtractMap_.get (
                            createKey (
                                polylineTmp,
                                isTypeE1E2Each,
                                isDiffFigure,
                                isDiffHidden,
                                isDiffAttribute));

                    // ポリライン確認
                    checkPolyline1 (polylineTmp, diffPolyline_, lineSubtract, fileNameTar, confirmInfo_, destList_, addResult_);
                }
            }
        }
    }

    //////////////////////////////////////////////////////////////////////
    ///
    /// ポリライン確認1
    ///
    /// @param polylineTmp_ 対象ポリライン
    /// @param diffPolyline_ ポリラインの差分抽出
    /// @param lineSubtract_ 線の属性対応形状グループ
    /// @param fileNameTar_ 確認するDMデータ
    /// @param confirmInfo_ 要確定情報
    /// @param destList_ 抽出された差分要素リスト
    /// @param addResult_ 結果格納フラグ
    ///
    //////////////////////////////////////////////////////////////////////
    private void checkPolyline1 (
        DMPolyline polylineTmp_,
        boolean diffPolyline_,
        LineSubtract lineSubtract_,
        String fileNameTar_,
        CheckInfo confirmInfo_,
        ArrayList<DMElem> destList_,
        boolean addResult_) {
        ////////////////////////////////////////
        // 対象側の線の座標
        int pointCountTar = polylineTmp_.getCount ();
        // Coordinate arrays are handed straight to LineSubtract together with pointCountTar, which
        // gives how many entries are used.
        double[] coordXTar = polylineTmp_.getX();
        // Y values, read together with X and Z.
        double[] coordYTar = polylineTmp_.getY();
        // Z values, passed along so the leftover pieces keep their heights.
        double[] coordZTar = polylineTmp_.getZ();

        ////////////////////////////////////////
        // 2点の場合
        if (pointCountTar == 2) {
            ////////////////////////////////////////
            // 垂直の場合
            if (coordXTar[0] == coordXTar[1]
                && coordYTar[0] == coordYTar[1]) {
                // A two-point polyline whose ends have the same X and Y, for example (10,20,0) to
                // (10,20,5), is ignored: it is neither reported nor added.
                return;
            }
        }

        ////////////////////////////////////////
        // 確認
        ArrayList<Polyline3d> diffPolyline3dList = null;
        // A null group means the reference has no polyline with the same key, so the whole target
        // polyline counts as unmatched.
        if (lineSubtract_ == null) {
            // The explicit null sends this case into the "no overlap" branch below.
            diffPolyline3dList = null;
        }else {
            // getSubtractPolyline gives the parts of the target not covered by the group's
            // reference lines. A null result falls into the same branch as a missing group, and an
            // empty list means the polyline is fully covered.
            diffPolyline3dList =
                lineSubtract_.getSubtractPolyline (
                    pointCountTar,
                    coordXTar,
                    coordYTar,
                    coordZTar);
        }

        ///////////////////////////////////////////////////////////
        // 1．重ならないポリライン
        if (diffPolyline3dList == null) {
            // 要確定
            if (confirmInfo_ != null) {
                // 番号
                int num = confirmInfo_.size () + 1;

                // 未対応履歴か
                boolean hide = AppOpt.hide (num-1);

                // 端の座標取得
                Point3d point3d = polylineTmp_.getReferPoint (true);

                // 対応する情報が なし
                String message = fileNameTar_  + " : 対応するＤＭに該当する要素なし ";

                // 元DMファイルの自身
                message += DMInfo.getMessage (polylineTmp_, false);

                // 要確認追加
                confirmInfo_.addInfo (
                    // 番号
                    num,

                    // メッセージ
                    message +
                    Fmt.getCoord (
                        point3d,
                        polylineTmp_.is3D(),
                        hide),
                    hide == true ? null : polylineTmp_,
                    hide == true ? null : point3d);
            }

            // 結果ポリライン追加
            destList_.add (polylineTmp_);
            // The whole polyline was added as it is, without cloning, so none of the piece
            // handling below applies.
            return;
        }

        // ポリライン数
        int size = diffPolyline3dList.size();

        // 垂直だけ・・
        if (size == 0) {
            // An empty result means the polyline is fully covered by the reference, so nothing is
            // added. If the polyline diff option is off, the branch below adds a partly covered
            // polyline whole instead of its pieces.
            return;
        }

        ///////////////////////////////////////////////////////////
        // 線分に分けるか
        if (diffPolyline_ == true) {
            ///////////////////////////////////////////////////////////
            // デバッグ
            {
                // Debug trace of how many leftover pieces the subtraction produced.
                Chk.wrt ("DMOldNewSaveDiffAction::checkPolyline1 size=" + size);
            }

            ///////////////////////////////////////////////////////////
            // 閉じたポリラインはポリゴンを作成して
            // それを使った差分を行う
            if (dmOldNewSaveDiffDialog.isToPolygon() == true) {
                // 面か
                if (polylineTmp_.getRecordType() == 1
                    && polylineTmp_.isClosed2D() == true) {
                    // Only closed 2D polylines of record type 1 use area subtraction, and only
                    // when the dialog's polygon option is on. Other polylines keep the line-based
                    // pieces.
                    ArrayList<Polyline3d> list
                        = checkPolyline2 (polylineTmp_, lineSubtract_, diffPolyline3dList);

                    // 残ったか
                    if (list == null) {
                        // null comes only from a failed area subtraction in checkPolyline2.
                        Chk.wrt ("DMOldNewSaveDiffAction::checkPolyline1 no result polygon");
                        // The polyline is dropped from the result entirely when area subtraction
                        // yields nothing.
                        return;
                    }else {
                        // 上書き
                        diffPolyline3dList = list;
                        // Recomputed so the single-piece or multi-piece choice below uses the
                        // polygon pieces.
                        size = diffPolyline3dList.size();
                    }
                }
            }

            ///////////////////////////////////////////////////////////
            // 線分が１の場合
            if (size == 1) {
                // 取り出し
                {
                    // Exactly one piece is left, which is either part of a line or one polygon
                    // from the area subtraction.
                    Polyline3d polyline3d = diffPolyline3dList.get(0);

                    ///////////////////////////////////////////////////////////
                    // 垂直の場合
                    boolean vertical = isVertical (polyline3d);
                    // A leftover piece that is a zero-length segment in X and Y is dropped.
                    if (vertical == true) {
                        // Nothing is added for this polyline.
                        return;
                    }

                    // 要確定
                    if (confirmInfo_ != null) {
                        // 番号
                        int num = confirmInfo_.size () + 1;

                        // 未対応履歴か
                        boolean hide = AppOpt.hide (num-1);

                        // 端の座標取得
                        Point3d point3d = polyline3d.getReferPoint(true);

                        // 一部ずれ
                        String message = fileNameTar_ + " : 対応するＤＭと一部重なり、一部ずれている ";

                        // 自身
                        message += DMInfo.getMessage (polylineTmp_, false);

                        // 要確認追加
                        confirmInfo_.addInfo (
                            // 番号
                            num,

                            // メッセージ
                            message +
                            Fmt.getCoord (
                                point3d,
                                polylineTmp_.is3D(),
                                hide),
                            hide == true ? null : polylineTmp_,
                            hide == true ? null : point3d);
                    }

                    // 結果格納
                    if (addResult_ == true) {
                        // The leftover geometry is set on a clone, not on the element from the
                        // target data, so the clone carries the target's attributes with the new
                        // shape.
                        DMPolyline polylineTmp =
                            (DMPolyline) polylineTmp_.clone ();

                        // ポリライン配列
                        polylineTmp.setPolyline (polyline3d);

                        // 結果ポリライン追加
                        destList_.add (polylineTmp);
                    }
                }

            ///////////////////////////////////////////////////////////
            // 線分がnの場合
            }else {
                // Each piece becomes its own clone. The message quotes the total number of pieces,
                // including any vertical pieces that are skipped: with 3 pieces, one of them
                // vertical, 2 entries are added and each says 3.
                for (int jj = 0; jj < size; ++jj) {
                    // 線を取り出し
                    Polyline3d polyline3d = diffPolyline3dList.get(jj);

                    ///////////////////////////////////////////////////////////
                    // 垂直の場合
                    boolean vertical = isVertical (polyline3d);
                    // Vertical pieces are skipped one at a time; the other pieces of the same
                    // polyline are still added.
                    if (vertical == true) {
                        // Goes on to the next piece.
                        continue;
                    }

                    // 要確定
                    if (confirmInfo_ != null) {
                        // 番号
                        int num = confirmInfo_.size () + 1;

                        // 未対応履歴か
                        boolean hide = AppOpt.hide (num-1);

                        // 端の座標取得
                        Point3d point3d = polyline3d.getReferPoint(true);

                        // 一部ずれ
                        String message = fileNameTar_ + " : 対応するＤＭと一部重なり、" + size + " 個の部分がずれている ";

                        // 自身
                        message += DMInfo.getMessage (polylineTmp_, false);

                        // 要確認追加
                        confirmInfo_.addInfo (
                            // 番号
                            num,

                            // メッセージ
                            message +
                            Fmt.getCoord (
                                point3d,
                                polylineTmp_.is3D(),
                                hide),
                            hide == true ? null : polylineTmp_,
                            hide == true ? null : point3d);
                    }

                    // 結果格納
                    if (addResult_ == true) {
                        // Each non-vertical piece gets its own clone of the target polyline with
                        // the piece's geometry. Several output polylines can therefore share one
                        // source element's attributes.
                        DMPolyline polylineTmp =
                            (DMPolyline) polylineTmp_.clone ();

                        // ポリライン配列
                        polylineTmp.setPolyline (polyline3d);

                        // 結果ポリライン追加
                        destList_.add (polylineTmp);
                    }
                }
            }
        }else {
            // そのまま追加
            destList_.add (polylineTmp_);
        }
    }

    //////////////////////////////////////////////////////////////////////
    ///
    /// @param polylineTmp_ 対象ポリライン
    /// @param lineSubtract_ 線の属性対応形状グループ
    /// @param diffPolyline3dList_ 差分ポリラインリスト
    ///
    //////////////////////////////////////////////////////////////////////
    private ArrayList<Polyline3d> checkPolyline2 (
        DMPolyline polylineTmp_,
        LineSubtract lineSubtract_,
        ArrayList<Polyline3d> diffPolyline3dList_) {

        // Debug trace marking entry into the area-based subtraction.
        Chk.wrt ("DMOldNewSaveDiffAction::checkPolyline2 called");

        ///////////////////////////////////////////////////////////
        // 対象が閉じているか
        Polyline3d polyline3dTar = polylineTmp_.createPolyline3d ();
        // The check is repeated on the Polyline3d built from the element, because the caller only
        // tested isClosed2D on the element itself.
        if (polyline3dTar.isClosed () == false) {
            Chk.wrt ("DMOldNewSaveDiffAction::checkPolyline2 polyline3dTar not closed");
            // The line-based pieces are kept when the target is not closed by this test.
            return diffPolyline3dList_;
        }

        ///////////////////////////////////////////////////////////
        // 参照を多角形に変更(結果は多角形の集合)
        Polyline3d[] polyline3dRef = LineSubtractUtil.createPolygon (lineSubtract_);
        // createPolygon turns the group's reference lines into polygons; null means none could be
        // formed.
        if (polyline3dRef == null) {
            // Trace for the case where no reference polygon was formed.
            Chk.wrt ("DMOldNewSaveDiffAction::checkPolyline2 null polyline3dRef");
            // Without reference polygons the line-based pieces are kept.
            return diffPolyline3dList_;
        }
        // Debug trace of how many reference polygons were formed.
        Chk.wrt ("DMOldNewSaveDiffAction::checkPolyline2 polyline3dRef.length = " + polyline3dRef.length);

        ///////////////////////////////////////////////////////////
        // 差分面作成
        Polyline3d[] polyline3dSub = Area2Util.getSubtract (
            PolygonCheckerUtil.createPolylgonOutside (polyline3dTar),
            PolygonCheckerUtil.createPolylgonOutside (polyline3dRef),
            null);
        // The area difference is the target's outer polygon minus the reference polygons. A null
        // result makes the caller drop the polyline.
        if (polyline3dSub == null) {
            // Trace for the case where the area difference failed.
            Chk.wrt ("DMOldNewSaveDiffAction::checkPolyline2 null polyline3dSub");
            // Returns null rather than the original pieces, which tells the caller to drop the
            // polyline.
            return null;
        }
        // Debug trace of how many polygons the area difference produced.
        Chk.wrt ("DMOldNewSaveDiffAction::checkPolyline2 polyline3dSub.length = " + polyline3dSub.length);

        // The list is sized to the array so the copy needs no growth.
        ArrayList<Polyline3d> diffPolyline3dList = new ArrayList<Polyline3d> (polyline3dSub.length);
        // Copies the difference polygons in array order, so each one becomes one output polyline.
        for (int ii = 0; ii < polyline3dSub.length; ++ii) {
            // Adds this difference polygon to the result list.
            diffPolyline3dList.add (polyline3dSub[ii]);
        }

        ///////////////////////////////////////////////////////////
        // 結果
        return diffPolyline3dList;
    }

    //////////////////////////////////////////////////////////////////////
    ///
    /// 垂直か
    ///
    //////////////////////////////////////////////////////////////////////
    private boolean isVertical (Polyline3d polyline3d_) {
        // 点数
        if (polyline3d_.size() != 2) {
            // Only two-point pieces are tested; a piece with three or more points never counts as
            // vertical, even if all its points share one XY.
            return false;
        }

        // 双方の点が同じ座標の場合
        double[] polyline3dX = polyline3d_.getX();
        // Y values, compared together with X.
        double[] polyline3dY = polyline3d_.getY();
        // Both ends share X and Y, so the piece has no length in plan, for example (5,5,1) to
        // (5,5,9).
        if (polyline3dX[0] == polyline3dX[1]
            && polyline3dY[0] == polyline3dY[1]) {
            // Traces each vertical segment found.
            Chk.wrt ("DMOldNewSaveDiffAction::isVertical find vertical segment");
            // Callers drop or skip this piece.
            return true;
        }

        ///////////////////////////////////////////////////////////
        // どっちでもない
        return false;
    }

    //////////////////////////////////////////////////////////////////////
    ///
    /// 点要素確認
    ///
    /// @param  typeCode_ DMタイプコード
    /// @param dmDataRef_ 参照DMデータ
    /// @param dmDataTar_ 確認するDMデータ
    /// @param writeClassCodeArray_ 出力するクラスコード (null:全部)
    /// @param diffPoint_ 重複点を抽出するか
    /// @param confirmInfo_ 要確定点情報 (null:なし)
    /// @param destList_ 抽出された差分要素リスト
    ///
    //////////////////////////////////////////////////////////////////////
    private void checkPoint(
        int typeCode_,
        DMData dmDataRef_,
        DMData dmDataTar_,
        boolean[] writeClassCodeArray_,
        boolean diffPoint_,
        CheckInfo confirmInfo_,
        ArrayList<DMElem> destList_) {
        ////////////////////////////////////////
        // 比較
        PointChecker pointChecker = makePointChecker (typeCode_, dmDataRef_, writeClassCodeArray_);

        ////////////////////////////////////////
        // 対象側のファイル
        String fileNameTar = dmDataTar_.getFileName();

        ////////////////////////////////////////
        // 対象側の点レコード全取得
        Object[] dmDataArray = dmDataTar_.getElementArray();
        // All element types are here; the loop keeps only DMTuple instances that are not deleted.
        int dmDataArraySize = dmDataArray.length;

        ////////////////////////////////////////
        // 対象側のループ
        for (int ii = 0; ii < dmDataArraySize; ++ii) {
            // 確認対象が点の場合
            if (dmDataArray[ii] instanceof DMTuple) {
                // タプル
                DMTuple tupleTmp = (DMTuple) dmDataArray[ii];

                // 有効フラグ(削除されていないか)
                if (tupleTmp.isDeleted() == false) {
                    ////////////////////////////////////////
                    //
                    switch (typeCode_) {
                    // 点系
                    case 3:
                    // Codes 3 to 7 share one path; any other code goes to default and only writes
                    // a trace.
                    case 4:
                    // Falls through to the shared path.
                    case 5:
                    // Falls through to the shared path.
                    case 6:
                    // Last code handled by the shared path.
                    case 7:
                        {
                            // 種類がチェック対象以外
                            {
                                // Only tuples of the record type being compared are checked.
                                // createDiffData calls this once for each of the codes 3 to 7, so
                                // each tuple is examined in exactly one of the calls.
                                if (tupleTmp.getRecordType() != typeCode_) {
                                    // Tuples of another record type are left for the matching
                                    // call.
                                    continue;
                                }

                                // クラスコード
                                int classCode = tupleTmp.getClassCode();

                                // クラスコード配列指定があるのにその値がfalse
                                // (出力の必要がない)
                                if (writeClassCodeArray_ != null) {
                                    // The class code is used as an array index, so a non-null
                                    // filter must be longer than every class code. All calls in
                                    // this class pass null, so every class passes.
                                    if (writeClassCodeArray_[classCode] == false) {
                                        // Skips this tuple when its class is filtered out.
                                        continue;
                                    }
                                }
                            }

                            ////////////////////////////////////////////////////////////////////
                            // tupleTmp_ で pointArrayをpointCheckerして得られる全配列で
                            // 完全一致するものがなかったら　そのDMTupleを各々追加

                            // 対応するタプルポイント
                            Object[] pointArray
                                = pointChecker.pickSourceArray(
                                    tupleTmp.getCoordX(), tupleTmp.getCoordY(), tupleTmp.getCoordZ());

                            ////////////////////////////////////////////////////////////////////
                            // 対応なし
                            if (pointArray == null) {
                                // 要確定追加
                                if (confirmInfo_ != null) {
                                    // 番号
                                    int num = confirmInfo_.size () + 1;

                                    // 未対応履歴か
                                    boolean hide = AppOpt.hide (num-1);

                                    // 座標
                                    Point3d point3d = new Point3d (
                                        tupleTmp.getCoordX(),
                                        tupleTmp.getCoordY(),
                                        tupleTmp.getCoordZ());

                                    // 対応する情報が なし
                                    String message = fileNameTar
                                        + " : 対応するＤＭに同じ座標の"
                                        + DMElem.getRecordTypeName(typeCode_)
                                        + "要素なし ";

                                    // 自身
                                    message += DMInfo.getMessage (tupleTmp, false);

                                    // 要確認追加
                                    confirmInfo_.addInfo (
                                        // 番号
                                        num,

                                        // メッセージ
                                        message +
                                        Fmt.getCoord (point3d, tupleTmp.is3D(), hide),
                                        hide == true ? null : tupleTmp,
                                        hide == true ? null : point3d);
                                }

                                // 結果追加
                                destList_.add (tupleTmp);

                            ////////////////////////////////////////////////////////////////////
                            // 対応あり
                            }else {
                                // 重複点を抽出しないならここでおしまい
                                if (diffPoint_ == false) {
                                    // With attribute comparison off, any tuple of the same type at
                                    // the same coordinates counts as a match, and the target tuple
                                    // is not output.
                                    continue;
                                }

                                // 一致フラグ
                                boolean sameFlag = false;

                                // 対象のタプル座標と種類が一致するキャッシュを全て取得して
                                // 指定されたタプルと属性が完全一致しているタプルがないか確認してみる
                                {
                                    ////////////////////////////////////
                                    // ループ
                                    for (int jj = 0; jj < pointArray.length; ++jj) {
                                        // 種類で処理を分ける
                                        switch (typeCode_) {
                                        // Codes 3 and 4 are both compared as DMArc. The
                                        // record-type check above is the only guard before the
                                        // cast.
                                        case 3:
                                        // Shares the DMArc comparison with code 3.
                                        case 4:
                                          // Debug trace written for every candidate compared.
                                          Chk.wrt ("DMOldNewSaveDiffAction::checkPoint circle jj=" + jj);
                                            {
                                                // Casts the target tuple to DMArc.
                                                DMArc arcTar = (DMArc) tupleTmp;
                                                // Each candidate came from a PointChecker built only
                                                // from tuples of this same record type.
                                                DMArc arcRef = (DMArc) pointArray[jj];

                                                // 属性が一致しているか
                                                if (arcTar.isSamePoints(arcRef) == true) {
                                                    // Any one match is enough. The loop does not break,
                                                    // so later candidates are still compared, but the
                                                    // flag never goes back to false.
                                                    sameFlag = true;
                                                }
                                            }
                                            // Ends the arc comparison for this candidate.
                                            break;

                                        // Code 6 is compared as DMDirection with isSamePoints.
                                        case 6:
                                            {
                                                // Casts the target tuple to DMDirection.
                                                DMDirection directionTar = (DMDirection) tupleTmp;
                                                // Casts the candidate to DMDirection.
                                                DMDirection directionRef = (DMDirection) pointArray[jj];

                                                // 属性が一致しているか
                                                if (directionTar.isSamePoints(directionRef) == true) {
                                                    // Any matching candidate is enough.
                                                    sameFlag = true;
                                                }
                                            }
                                            // Ends the direction comparison for this candidate.
                                            break;

                                        // Code 7 is compared as DMAnnotation with isSame.
                                        case 7:
                                            {
                                                // Casts the target tuple to DMAnnotation.
                                                DMAnnotation annotationTar = (DMAnnotation) tupleTmp;
                                                // Casts the candidate to DMAnnotation.
                                                DMAnnotation annotationRef = (DMAnnotation) pointArray[jj];

                                                // 属性が一致しているか
                                                if (annotationTar.isSame(annotationRef) == true) {
                                                    // Any matching candidate is enough.
                                                    sameFlag = true;
                                                }

                                            }
                                            // Ends the annotation comparison for this candidate.
                                            break;

                                        // Code 5 falls here, so for that type a tuple at the same
                                        // position always counts as the same, and attributes are
                                        // not compared.
                                        default:
                                            // Sets the match flag with no attribute comparison.
                                            sameFlag = true;
                                            // Ends the comparison for this candidate.
                                            break;
                                        }
                                    }
                                }

                                ////////////////////
                                // 対応あり & 属性一致なし
                                if (sameFlag == false) {
                                    // 結果追加
                                    destList_.add (tupleTmp);
                                }
                            }
                        }
                        // Ends the shared handling for codes 3 to 7.
                        break;

                    // Any other type code only writes a trace; nothing is compared or added.
                    default:
                        // Trace naming the unexpected type code.
                        Chk.wrt ("DMOldNewSaveDiffAction::checkPoint recordType=" + typeCode_);
                        // Ends the switch with nothing added for this tuple.
                        break;
                    }
                }
            }
        }
    }


    //////////////////////////////////////////////////////////////////////
    ///
    /// @param typeCode_ 点要素の種類
    /// @param dmData_ 新規点クラスコードと重なる対象DMデータ
    /// @param writeClassCodeArray_ 出力するクラスコード (null:全部)
    ///
    /// @return 新規点要素と重なる要素取得するクラス
    ///
    //////////////////////////////////////////////////////////////////////
    private PointChecker makePointChecker (
        int typeCode_,
        DMData dmData_,
        boolean[] writeClassCodeArray_) {
        /////////////////////////////////////////////////////////
        // DMデータの最大頂点数(TIN頂点数推定)
        int tinVertexCount = dmData_.getVertexCount(false);

        // DMデータ規模取得
        Rect3d envelope = dmData_.getBoundingBox();

        // 矩形サイズ計算
        Rect2d rect2D = new Rect2d (
            // 左下
            envelope.minX,
            envelope.minY,

            // 右上
            envelope.maxX,
            envelope.maxY);

        // 点チェッククラス作成
        PointChecker pointChecker
            = new PointChecker (rect2D, tinVertexCount,
                COUNT_PER_TILE);

        ////////////////////////////////////////
        // 対象側の点レコード全取得
        Object[] dmDataArray = dmData_.getElementArray();
        // A new checker is built from the reference data for each of the five type codes, so each
        // createDiffData call scans the reference elements five times.
        int dmDataArraySize = dmDataArray.length;

        ////////////////////////////////////////
        // ループ
        for (int ii = 0; ii < dmDataArraySize; ++ii) {
            // 確認対象が点の場合
            if (dmDataArray[ii] instanceof DMTuple) {
                // タプル
                DMTuple tupleTmp = (DMTuple) dmDataArray[ii];

                // 有効フラグ(削除されていないか)
                if (tupleTmp.isDeleted() == false) {
                    ////////////////////////////////////////
                    //
                    switch (typeCode_) {
                    // 点系
                    case 3:
                    // Codes 3 to 7 share the indexing path.
                    case 4:
                    // Falls through to the shared path.
                    case 5:
                    // Falls through to the shared path.
                    case 6:
                    // Last code handled by the shared path.
                    case 7:
                        {
                            // 種類がチェック対象以外
                            {
                                // Only tuples of the requested type are indexed, so
                                // pickSourceArray in checkPoint returns candidates of that one
                                // type only, which the casts there depend on.
                                if (tupleTmp.getRecordType() != typeCode_) {
                                    // Tuples of another record type are not indexed.
                                    continue;
                                }

                                // クラスコード
                                int classCode = tupleTmp.getClassCode();

                                // クラスコード配列指定があるのにその値がfalse
                                // (出力の必要がない)
                                if (writeClassCodeArray_ != null) {
                                    // Same filter rule as in checkPoint, so the indexed set and
                                    // the checked set agree on classes.
                                    if (writeClassCodeArray_[classCode] == false) {
                                        // Filtered-out classes are not indexed.
                                        continue;
                                    }
                                }
                            }

                            // 取得 (全体点レコードから抽出)
                            pointChecker.addPoint(
                                tupleTmp.getCoordX(),
                                tupleTmp.getCoordY(),
                                tupleTmp.getCoordZ(),
                                tupleTmp,
                                true);   // 点に属性付にする
                        }
                        // Ends the shared indexing for codes 3 to 7.
                        break;

                    default:
                        // Unknown type codes index nothing, which makes every lookup in checkPoint
                        // return no match.
                        Chk.wrt ("DMOldNewSaveDiffAction::makePointChecker recordType=" + typeCode_);
                        break;
                    }
                }
            }
        }

        // 選択
        return (pointChecker);
    }

    ////////////////////////////////////////////////////////////////////////
    /// @param dmElemList_      3次元レコードリスト
    /// @param destDmData_      DMデータ
    /// @param dmScene_         3DDM (null:非表示)
    /// @param offset_          原点
    /// @param confirmInfo_     要確定点情報 (null:なし)
    /// @param geoStateEdit_    編集状態(アンドゥ)
    ////////////////////////////////////////////////////////////////////////
    private void appendFrom3DTo2D (
        ArrayList<DMElem> dmElemList_,
        DMData destDmData_,
        DMScene dmScene_,
        Vector3d offset_,
        CheckInfo confirmInfo_,
        GeoStateEdit geoStateEdit_) {
        ////////////////////////////////////////////
        // 追加要素が無ければ何もしない
        if (dmElemList_.size () == 0) {
            // Guards callers with an empty list; createDiffData already returns before calling
            // with one.
            return;
        }

        ////////////////////////////////////////////////////////////////////
        // DMデータのレコード全取得
        Object[] polylineArray = destDmData_.getPolylineArray();
        // Taken once before the loop, so the searches below only see the destination's contents
        // from before this call. Elements added during the loop are not searched.
        Object[] pointArray    = destDmData_.getPointArray();
        // Tuples that are not DMPoint are searched here, for example arcs, directions and
        // annotations.
        Object[] tupleArray    = destDmData_.getTupleArray();

        // 注記ファイル Java3D用バッファ取得
        ArrayList<DMAnnotation> annotationListJ3D = new ArrayList<DMAnnotation> (100);

        // Elements are appended in list order. Annotations are collected and handed to the scene
        // in one call after the loop, but they are added to the DM data inside the loop like the
        // rest.
        int size = dmElemList_.size();
        // ii also gives the confirmation entry number, ii + 1.
        for (int ii = 0; ii < size; ++ii) {
            // 対象要素
            DMElem elemTmp = dmElemList_.get(ii);

            // 同じクラス要素があれば
            DMElem sameClass = null;

            // クラスコード
            int classCode = elemTmp.getClassCode();

            ////////////////////////////////////////////
            // 同じ種類の最後の要素を引き出す
            {
                // ポリラインの場合
                if (elemTmp instanceof DMPolyline) {
                    // Searches from the end for the last polyline of the same class. For classes
                    // [1100, 2100, 1100] and a new 1100, jj = 2 matches, so the new element goes
                    // after it and stays next to its class.
                    if (polylineArray != null) {
                        // Scans from the end so the last element of the class is found.
                        for (int jj = polylineArray.length - 1; jj >= 0; --jj) {
                            // Each entry is cast to DMElem to read its class code.
                            DMElem elem = (DMElem)polylineArray[jj];
                            // First hit from the end, meaning the last element of this class.
                            if (elem.getClassCode() == classCode) {
                                // The new element will be inserted right after this one.
                                sameClass = elem;
                                // Stops at the first hit from the end.
                                break;
                            }
                        }
                    }

                // 点の場合
                }else if (elemTmp instanceof DMPoint) {
                    // Points are searched only among the destination's points.
                    if (pointArray != null) {
                        // Scans from the end, as for polylines.
                        for (int jj = pointArray.length - 1; jj >= 0; --jj) {
                            // Each entry is cast to DMElem to read its class code.
                            DMElem elem = (DMElem)pointArray[jj];
                            // First hit from the end.
                            if (elem.getClassCode() == classCode) {
                                // The new point will be inserted after this one.
                                sameClass = elem;
                                // Stops at the first hit from the end.
                                break;
                            }
                        }
                    }

                // その他のタプルの場合
                }else {
                    // Every other element type is searched in the general tuple array.
                    if (tupleArray != null) {
                        // Scans from the end, as for polylines.
                        for (int jj = tupleArray.length - 1; jj >= 0; --jj) {
                            // Each entry is cast to DMElem to read its class code.
                            DMElem elem = (DMElem)tupleArray[jj];
                            // First hit from the end.
                            if (elem.getClassCode() == classCode) {
                                // The new element will be inserted after this one.
                                sameClass = elem;
                                // Stops at the first hit from the end.
                                break;
                            }
                        }
                    }
                }
            }

            // カラーテーブル
            DMColorTable dmColorTable = destDmData_.getDmColorTable();

            // 基底の最終要素
            DMElem last = null;
            // The location given to the confirmation entry: the reference point for polylines, the
            // stored coordinates for other types.
            Point3d point = null;

            ////////////////////////////////////////////////////
            // ポリライン
            if (elemTmp instanceof DMPolyline) {
                ////////////////////////////////////////
                // ポリラインキャスト
                DMPolyline polylineTmp = (DMPolyline) elemTmp;

                ////////////////////////////////////////
                // ポリラインクローン
                DMPolyline polyline = (DMPolyline) polylineTmp.clone ();

                // シーン種別
                polylineTmp.getSceneType ();

                ////////////////////////////////////////
                // 隠れ線種別は なし かそうではないか
                boolean hiddenFlag = polylineTmp.getHiddenKind () != 0 ? true : false;

                ////////////////////////////////////////
                // 3D次元か
                int dimension = (polylineTmp.is3D () == true) ? 3 : 2;

                ////////////////////////////////////////////////////////
                // ★シーンが存在したらシーンに追加★
                if (dmScene_ != null) {
                    ////////////////////////////////////////
                    // Java3D用ポリライン作成してレコードに記憶
                    polyline.setLinesProxy (dmScene_.addPolyline (
                        // ポリラインサイズ
                        polyline.getCount(),

                        // X座標
                        polyline.getX(),

                        // Y座標
                        polyline.getY(),

                        // Z座標
                        polyline.getZ(),

                        // アップシフト
                        0.0,

                        // クラスコード
                        classCode,

                        // ２Ｄか３Ｄか
                        dimension,

                        // 隠れ線種別は なし かそうではないか
                        hiddenFlag,

                        // DMカラーテーブル
                        dmColorTable,

                        // 原点
                        offset_));
                }

                // 基底の最終要素
                last = polyline;

                // 参照点を使った事後情報
                point = polyline.getReferPoint (true);

            ////////////////////////////////////////////////////
            // 点
            }else if (elemTmp instanceof DMPoint) {
                ////////////////////////////////////////
                // 点キャスト
                DMPoint DMPointTmp = (DMPoint) elemTmp;

                ////////////////////////////////////////
                // 点クローン
                DMPoint DMPoint = (DMPoint) DMPointTmp.clone ();

                // シーン種別
                DMPoint.getSceneType ();

                ////////////////////////////////////////
                // 3D次元か
                int dimension = (DMPointTmp.is3D () == true) ? 3 : 2;

                ////////////////////////////////////////////////////////
                // ★シーンが存在したら点と記号をシーンに追加★
                if (dmScene_ != null) {
                   // 点追加してプロキシーをコピー
                   DMPoint.setLinesProxy (dmScene_.addPoint (
                       // X座標
                       DMPoint.getCoordX (),

                       // Y座標
                       DMPoint.getCoordY (),

                       // Z座標
                       DMPoint.getCoordZ (),

                       // アップシフト
                       0.0,

                       // クラスコード
                       classCode,

                       // ２Ｄか３Ｄか
                       dimension,

                       // DMカラーテーブル
                       dmColorTable,

                       // 原点
                       offset_));

                    // 記号が存在したら
                    Polyline3d[] syms = DMPoint.getSymbolPolyline3D ();

                    // 記号円弧存在したら
                    if (syms != null) {
                       // ★記号追加してプロキシーをコピー
                       DMPoint.setSymbolProxy (dmScene_.addSymbol (
                           // 記号円弧ポリライン配列
                           syms,

                           // クラスコード
                           classCode,

                           // ２Ｄか３Ｄか
                           dimension,

                           // カラーテーブル
                           dmColorTable));
                    }
                }

                // 基底の最終要素
                last = DMPoint;

                // 参照点を使った事後情報
                point = new Point3d (
                    DMPoint.getCoordX (),
                    DMPoint.getCoordY (),
                    DMPoint.getCoordZ ());

            ////////////////////////////////////////////////////
            // 方向点
            }else if (elemTmp instanceof DMDirection) {
                ////////////////////////////////////////
                // DMDirectionキャスト
                DMDirection DMDirectionTmp = (DMDirection) elemTmp;

                ////////////////////////////////////////
                // DMDirectionクローン
                DMDirection DMDirection = (DMDirection) DMDirectionTmp.clone();

                // シーン種別
                DMDirection.getSceneType ();

                ////////////////////////////////////////
                // 3D次元か
                int dimension = (DMDirectionTmp.is3D () == true) ? 3 : 2;

                ////////////////////////////////////////////////////////
                // ★シーンが存在したら点と記号をシーンに追加★
                if (dmScene_ != null) {
                   // 点追加してプロキシーをコピー
                   DMDirection.setLinesProxy (dmScene_.addPoint (
                       // X座標
                       DMDirection.getCoordX (),

                       // Y座標
                       DMDirection.getCoordY (),

                       // Z座標
                       DMDirection.getCoordZ (),

                       // アップシフト
                       0.0,

                       // クラスコード
                       classCode,

                       // ２Ｄか３Ｄか
                       dimension,

                       // DMカラーテーブル
                       dmColorTable,

                       // 原点
                       offset_));

                   // 記号が存在したら
                   Polyline3d[] syms = DMDirection.getSymbolPolylines (true);

                   // 記号円弧存在したら
                   if (syms != null) {
                      // ★記号追加してプロキシーをコピー
                      DMDirection.setSymbolProxy (dmScene_.addSymbol (
                          // 記号円弧ポリライン配列
                          syms,

                          // クラスコード
                          classCode,

                          // ２Ｄか３Ｄか
                          dimension,

                          // カラーテーブル
                          dmColorTable));
                   }
                }

                // 基底の最終要素
                last = DMDirection;

                // 参照点を使った事後情報
                point = new Point3d (
                    DMDirection.getCoordX (),
                    DMDirection.getCoordY (),
                    DMDirection.getCoordZ ());

            ////////////////////////////////////////////////////
            // 円弧
            }else if (elemTmp instanceof DMArc) {
                ////////////////////////////////////////
                // 円弧キャスト
                DMArc arcTmp = (DMArc) elemTmp;

                ////////////////////////////////////////
                // 円弧クローン
                DMArc arc = (DMArc) arcTmp.clone ();

                ////////////////////////////////////////
                // 近似ライン取得
                Polyline3d polyline_ = arc.getApproxPolyline ();

                // サイズ
                int size_ = polyline_.size();

                // 配列
                double[] xx_ = polyline_.getX();
                // Y values of the arc's approximating polyline, passed to the scene with X and Z.
                double[] yy_ = polyline_.getY();
                // Z values of the same approximating polyline.
                double[] zz_ = polyline_.getZ();

                ////////////////////////////////////////
                // 隠れ線種別は なし かそうではないか
                boolean hiddenFlag = arc.getHiddenKind () != 0 ? true : false;

                ////////////////////////////////////////
                // ★シーンが存在したらシーンに追加★
                if (dmScene_ != null) {
                    // 近似線作成してレコードに記憶
                    arc.setLinesProxy (dmScene_.addPolyline (
                        // ポリラインサイズ
                        size_,

                        // X座標
                        xx_,

                        // Y座標
                        yy_,

                        // Z座標
                        zz_,

                        // アップシフト
                        arc.getUpShift(),

                        // クラスコード
                        arc.getClassCode(),

                        // ２Ｄか３Ｄか
                        (arc.is3D () == true) ? 3 : 2,

                        // 隠れ線種別は なし かそうではないか
                        hiddenFlag,

                        // DMカラーテーブル
                        dmColorTable,

                        // 原点
                        offset_));
                }

                // 基底の最終要素
                last = arc;

                // 参照点を使った事後情報
                point = new Point3d (
                    // 中心座標
                    arc.getCoordX(),
                    arc.getCoordY(),
                    arc.getCoordZ());

            ////////////////////////////////////////////////////
            // 注記
            }else if (elemTmp instanceof DMAnnotation) {
                ////////////////////////////////////////
                // 注記キャスト
                DMAnnotation annotationTmp = (DMAnnotation) elemTmp;

                ////////////////////////////////////////
                // 注記クローン
                DMAnnotation annotation = (DMAnnotation) annotationTmp.clone ();

                // 基底の最終要素
                last = annotation;

                // 参照点を使った事後情報
                point = new Point3d (
                    // 中心座標
                    annotation.getCoordX(),
                    annotation.getCoordY(),
                    annotation.getCoordZ());

                // 他のオブジェクト作成を終えたらまとめて注記追加をするから
                // ここではJava3Dへの追加はしない
                annotationListJ3D.add (annotation);

            ////////////////////////////////////////////////////
            // エラー
            }else {
                ////////////////////////////////////////
                // 不明な要素
                ErrorLog.println ("DMOldNewSaveDiffAction::append3DTo2D unknown elem");

                // 次へ
                continue;
            }

            //////////////////////////////////////////
            // 親要素追加
            last.setDmScene (dmScene_);

            ////////////////////////////////////////
            // 親DMデータ追加
            last.setDmData (destDmData_);

            ////////////////////////////////////////
            // 格納
            String error0 = last.getDateGet();
            // Together with error0 this is only used by the fallback addElement overload below.
            int error0Count = last.getPreciseKind0();

            ////////////////////////////////////////
            // 同じクラスの要素があればその後に追加、なければそのまま追加
            if (sameClass != null) {
                // 最終要素に追加
                boolean append = destDmData_.addElement (last, sameClass);
                // addElement after sameClass can fail. The failure is logged, and the element is
                // then added through the other overload, so it is not lost.
                if (append == false) {
                    // Logs the failed insertion before the fallback add.
                    ErrorLog.println ("DMOldNewSaveDiffAction::append3DTo2D fail addElement");

                    // おかしいから
                    destDmData_.addElement (last, error0, error0Count);
                }
            }else {
                // おかしいから
                destDmData_.addElement (last, error0, error0Count);
            }

            ////////////////////////////////////////////////////
            // アンドゥ
            if (geoStateEdit_ != null) {
                // Stores the state with the element marked deleted, so undoing the edit brings
                // back the state without it. The flag is cleared again at once so the element
                // stays visible.
                last.setDeleted (true);
                // The state is stored while the element is marked deleted.
                last.storeState (geoStateEdit_.getPreState ());
                // Clears the temporary deleted mark.
                last.setDeleted (false);
            }

            ////////////////////////////////////////////////////
            // 要確定点情報追加
            if (confirmInfo_ != null) {
                // Entries are numbered by position in the input list, so an unknown element that
                // was skipped leaves a gap in the numbers.
                confirmInfo_.addInfo (
                    // 連番
                    ii + 1,

                    // メッセージ
                    "DMファイル " + destDmData_.getFileName() + " に要素追加 " + DMInfo.getMessage(last, false),

                    // 対象要素
                    last,

                    // 場所
                    point);
            }
        }

        ////////////////////////////////////////
        // Java3D用注記を追加
        if (dmScene_ != null) {
            // 注記がある場合だけ
            if (annotationListJ3D.size() > 0) {
                // 注記追加
                dmScene_.addAnnotation (
                    // 注記リスト
                    annotationListJ3D,

                    // クラスコード
                    18,

                    null,

                    // 原点
                    offset_);
            }
        }
    }

    //////////////////////////////////////////////////////////////////////
    ///
    /// その線項目を示すキー作成
    ///
    /// @param polylineTmp_ ポリライン
    /// @param isTypeE1E2Each_ 線種類(E1,E2)を別に区分するならtrue
    /// @param isDiffFigure_ 異なる図形要素タイプの差分を抽出するならtrue
    /// @param isDiffHidden_ 異なる隠れ線種別の差分を抽出するならtrue
    /// @param isDiffAttribute_ 異なる属性の差分を抽出するならtrue
    ///
    /// @return キー文字列
    ///
    //////////////////////////////////////////////////////////////////////
    private String createKey (
        DMPolyline polylineTmp_,
        boolean isTypeE1E2Each_,
        boolean isDiffFigure_,
        boolean isDiffHidden_,
        boolean isDiffAttribute_) {
        ////////////////////////////////////////
        //
        StringBuffer stringBuffer
            = new StringBuffer ();

        ////////////////////////////////////////
        //
        stringBuffer.append (polylineTmp_.getClassCode());

        ////////////////////////////////////////
        // 抽出対象の線種類を区分する場合
        if (isTypeE1E2Each_ == true) {
            // The separator keeps parts apart: class 2101 with record type 1 gives "2101_1", and
            // with hidden kind 0 also included it gives "2101_1_0". Every key in one run is built
            // with the same flags.
            stringBuffer.append ('_');
            // Appends the record type.
            stringBuffer.append (polylineTmp_.getRecordType());
        }

        ////////////////////////////////////////
        // 抽出対象の図形要素を区分する場合
        if (isDiffFigure_ == true) {
            // Separator before the figure kind.
            stringBuffer.append ('_');
            // Appends the figure kind.
            stringBuffer.append (polylineTmp_.getFigureKind());
        }

        ////////////////////////////////////////
        // 抽出対象の隠れ線を区分する場合
        if (isDiffHidden_ == true) {
            // Separator before the hidden kind.
            stringBuffer.append ('_');
            // Appends the hidden kind.
            stringBuffer.append (polylineTmp_.getHiddenKind());
        }

        ////////////////////////////////////////
        // 抽出対象の線属性を区分する場合
        if (isDiffAttribute_ == true) {
            // Separator before the attribute string.
            stringBuffer.append ('_');
            // The attribute string is appended as it is. Two polylines share a group only when
            // these strings are exactly equal.
            stringBuffer.append (polylineTmp_.getAttributeString());
        }

        ////////////////////////////////////////
        //
        return stringBuffer.toString();
    }

    /**
     * Writes each grouping key with its LineSubtract segment count through Chk.wrt, in sorted key
     * order.
     */
    private void dumpHashMap(HashMap<String, LineSubtract> hashMap_) {
        ////////////////////////////////////////
        //
        if (hashMap_.isEmpty() == true) {
            // An empty map writes nothing.
            return;
        }

        ////////////////////////////////////////
        //
        Object[] keyArray = hashMap_.keySet().toArray();
        // Sorting the String keys gives a fixed output order, whatever the HashMap iteration order
        // is.
        Arrays.sort(keyArray);
        // One trace line per key.
        for (int ii = 0; ii < keyArray.length; ++ii) {
            // Every key in this map is a String from createKey.
            String key = (String)keyArray[ii];
            // Looks up the group for this key.
            LineSubtract lineSubtract = hashMap_.get (key);

            // Writes the key and its group's segment count.
            Chk.wrt ("DMOldNewSaveDiffAction::dumpHashMap " + key
                + " " + lineSubtract.getSegmentCount());
        }
    }

    ////////////////////////////////////////////////////////////////////////
    /// 参照DMデータの線要素をキーごとに LineSubtract にまとめる
    ///
    /// @param dmDataOld_ 対象DMデータ
    /// @param isTypeE1E2Each_ 線種類(E1,E2)を別に区分するならtrue
    /// @param isDiffFigure_ 異なる図形要素タイプの差分を抽出するならtrue
    /// @param isDiffHidden_ 異なる隠れ線種別の差分を抽出するならtrue
    /// @param isDiffAttribute_ 異なる属性の差分を抽出するならtrue
    ///
    /// @return キーとLineSubtractのハッシュマップ
    ////////////////////////////////////////////////////////////////////////
    private HashMap<String, LineSubtract> makeLineSubtract0 (
        DMData dmDataOld_,
        boolean isTypeE1E2Each_,
        boolean isDiffFigure_,
        boolean isDiffHidden_,
        boolean isDiffAttribute_) {
        ////////////////////////////////////
        // 形状ハッシュ作成
        HashMap<String, LineSubtract> hashMap
            = new HashMap<String, LineSubtract> ();

        ////////////////////////////////
        //  DMデータの最大頂点数(TIN頂点数推定)
        int maxVertexDm = dmDataOld_.getVertexCount(false);

        // DMデータ規模取得
        Rect3d envelope = dmDataOld_.getBoundingBox();

        // 矩形サイズ計算
        Rect2d rect3D = new Rect2d (
            // 左下
            envelope.minX,
            envelope.minY,

           // 右上
           envelope.maxX,
           envelope.maxY);

        ////////////////////////////////////////
        // DMデータのポリラインレコードの型チェック
        Object[] dmDataArray = dmDataOld_.getElementArray();
        // Only non-deleted polylines of the reference data are grouped; tuples are ignored here.
        int dmDataArraySize = dmDataArray.length;
        // Each polyline is added to the group for its key, and a group is created the first time
        // its key appears.
        for (int ii = 0; ii < dmDataArraySize; ++ii) {
            // ポリラインの場合
            if (dmDataArray[ii] instanceof DMPolyline) {
                // ポリラインキャスト
                DMPolyline polylineTmp = (DMPolyline) dmDataArray[ii];

                // 有効フラグ(削除されていないか)
                if (polylineTmp.isDeleted() == false) {
                    ////////////////////////////////////
                    // クラスコード
                    int classCode = polylineTmp.getClassCode();

                    ////////////////////////////
                    // クラスコードは0～9999
                    if (classCode >= 0
                        && classCode < 10000) {
                        ////////////////////////////
                        // キーを作成
                        String key = createKey (
                            polylineTmp,
                            isTypeE1E2Each_,
                            isDiffFigure_,
                            isDiffHidden_,
                            isDiffAttribute_);

                        {
                            ////////////////////////////
                            // 形状があるか
                            LineSubtract lineSubtract = hashMap.get(key);

                            // 形状がない場合
                            if (lineSubtract == null) {
                                ////////////////////////////
                                // 新形状
                                lineSubtract
                                    = new LineSubtract (rect3D, maxVertexDm, true);

                                // マップに追加
                                hashMap.put (key, lineSubtract);
                            }

                            // 線属性と形状をＬＳに送る
                            polylineTmp.sendPolylineToProcessor (lineSubtract);
                        }

                    }else {
                        // Class codes outside 0 to 9999 are logged and left out of every group. A
                        // target polyline with such a class then finds no group and is added
                        // whole; for example a class 12000 line always shows as a difference.
                        ErrorLog.println ("DMOldNewSaveDiffAction::makeLineSubtract0 classCode="
                                + classCode);
                    }
                }
            }
        }

        ////////////////////////////////////////
        // 差分形状
        return (hashMap);
    }


    //////////////////////////////////////////////////////////////////////
    ///
    /// ポリライン始終連結
    ///
    /// @param polylineList_ ポリラインリスト
    ///
    /// @return 連結されたポリラインリスト
    ///
    //////////////////////////////////////////////////////////////////////
    private ArrayList<Polyline3d> connectPolyline (ArrayList<Polyline3d> polylineList_) {
        {
            // 要素数チェック
            int size = polylineList_.size ();

            ////////////////////////////////////////
            // 1件以下は何もしない
            if (size < 2) {
                // Zero or one polyline needs no joining, and the same list object is returned.
                return (polylineList_);
            }
            // Debug trace of the input count.
            Chk.wrt ("DMOldNewSaveDiffAction::connectPolyline size0=" + size);

            ////////////////////////////////////////
            // 矩形サイズ求める
            Rect2d rect2D4NetPathFinder = new Rect2d ();

            // 点数計算
            int size4NetPathFinder = 0;

            ////////////////////////////////////////
            // 要素数分ループ
            for(int ii = 0 ; ii < size; ii++){
                // ポリライン取り出し
                Polyline3d polyline3d = polylineList_.get(ii);

                ////////////////////////////////////////
                // 矩形サイズ計算
                rect2D4NetPathFinder.expand (
                    polyline3d.size(),
                    polyline3d.getX(),
                    polyline3d.getY());

                ////////////////////////////////////////
                // 点数計算
                size4NetPathFinder += polyline3d.size();
            }

            ////////////////////////////////////////
            // リンク検索用クラス作成
            NetWork netPathFinder = new NetWork (rect2D4NetPathFinder, size4NetPathFinder);

            ////////////////////////////////////////
            // 要素数分ループ
            for(int ii = 0 ; ii < size; ii++){
                // ポリライン取り出し
                Polyline3d polyline3d = polylineList_.get(ii);

                ////////////////////////////////////////
                // LinkとShape同時に追加
                netPathFinder.addLink (
                    // ポイントサイズ
                    polyline3d.size(),

                    // 配列
                    polyline3d.getX(),
                    polyline3d.getY(),
                    polyline3d.getZ(),

                    // 所属するポリライン要素
                    polyline3d);
            }

            ////////////////////////////////////////
            // 検索結果パスリスト
            ArrayList<NetPath> findedNetPathList = new ArrayList<NetPath>(size);

            ////////////////////////////////////////
            // 処理結果数
            int pathSize = netPathFinder.getAllPath (findedNetPathList);
            // Debug trace of the number of joined paths.
            Chk.wrt ("DMOldNewSaveDiffAction::connectPolyline size1=" + pathSize);

            ////////////////////////////////////////
            // 処理結果なし?
            if (pathSize <= 0) {
                // When no path is found the failure is logged and the input list is returned
                // unchanged.
                ErrorLog.println ("DMOldNewSaveDiffAction::connectPolyline size1=" + pathSize);
                // The caller gets its own input list back.
                return (polylineList_);
            }

            ////////////////////////////////////////
            // 連結された数分
            ArrayList<Polyline3d> polyline3dList
                = new ArrayList<Polyline3d> (pathSize);

            // Each found path becomes one Polyline3d, so the output count equals pathSize, not the
            // input count.
            for(int ii = 0 ; ii < pathSize; ii++){
                // パス取り出し
                NetPath findedNetPath = findedNetPathList.get(ii);

                // ポリライン作成
                Polyline3d polyline3d =
                    findedNetPath.createPolyline3d();

                // 追加
                polyline3dList.add(polyline3d);
            }

            // 結果
            return (polyline3dList);
        }
    }
}
