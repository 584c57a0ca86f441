/*
 * Moves elevation points of classification code 7312, read from a folder of DM files, onto nearby
 * points of LAS point clouds, can carry a matched height annotation with each moved point, and
 * writes every DM file to an output folder. processDialog gathers settings through a dialog that
 * is kept and reused. process00 then runs a fixed chain: log settings, check folders, read DM
 * files, pool and check points, find each point's 3D-nearest LAS point across all files, judge it
 * against the dialog limits, pair annotations, move, and save. The dialog field is shared state
 * read at several steps, so processDialog must have succeeded before process00 runs.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMAnnotationUtil;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPointUtil;
import ixdefen.file.dm.DMWriteUtil;
import ixdefen.file.dm.DMWriterOption;
import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * フォルダ内の点(E5)と注記(E7)を移動(LAS参照)
 */
public class DMFromFolderToFolder27Action extends WelraTroAction {
    private static final long serialVersionUID = 1L;

    //点(E5)と注記(E7)を移動(LAS参照)
    private static final String MENU_NAME = "点(E5)と注記(E7)を移動(LAS参照)";

    //分類コード[7312]
    private static final int CLASS_CODE_7312 = 7312;

    //注記(E7)を点(E5)と紐づけるときの許容差
    private static final double ANNOTATION_TOLERANCE = 0.06;

    //注記(E7)に書く高さ値の小数点以下の桁数
    private static final int DECIMAL_PLACES = 1;

    //点(E5)と注記(E7)を移動するダイアログ
    private DMFromFolderToFolder27Dialog dmFromFolderToFolder27Dialog;

    /**
     * コンストラクタ
     *
     * @param flag true 有効
     * @param ui   AppMediatorのimplement
     */
    public DMFromFolderToFolder27Action(boolean flag, AppMediator ui) {
        super(MENU_NAME, flag, ui);
    }

    /**
     * 点(E5)と注記(E7)を移動するダイアログ
     *
     * @return 結果(true:ＯＫ)
     */
    @Override
    public boolean processDialog() {

        //ライセンスが設定されているか調べる
        if (AppOpt.isLicenseOK() == true) {
            //ライセンスある
            hasLicense = true;
        }
        // This method only ever raises hasLicense to true. While it is still false, the user must
        // confirm that some elements will be altered, and declining returns false so no processing
        // starts; the flag is later passed to saveDmfile.
        if (hasLicense == false) {
            //ライセンスが設定されていないので、一部の要素を改変しますダイアログ
            if (appMediator.showConfirmDialog(
                    MENU_NAME,
                    "ライセンスが設定されていないので、一部の要素を改変します") == false) {

                return false;
            }
        }

        LandFrame lFrame = appMediator.getLandFrame();

        // The first call builds, packs and centers the dialog. Later calls reuse the same instance
        // and only re-run initialize, so its size and position carry over.
        if (dmFromFolderToFolder27Dialog == null) {
            //ダイアログ初期化

            dmFromFolderToFolder27Dialog = new DMFromFolderToFolder27Dialog(
                    MENU_NAME,
                    appMediator);
            dmFromFolderToFolder27Dialog.initialize();
            dmFromFolderToFolder27Dialog.pack();
            dmFromFolderToFolder27Dialog.setLocationToCenter(lFrame);

        } else {
            dmFromFolderToFolder27Dialog.initialize();
        }

        dmFromFolderToFolder27Dialog.setVisible(true); //ダイアログ開く

        //ダイアログでOKが押されなかった
        if (dmFromFolderToFolder27Dialog.isOK() == false) {
            // Only an OK confirmation lets the caller go on to process00.
            return false;
        }

        return true;
    }

    /**
     * メイン処理
     *
     * @param noMoveInfo 移動なしの情報
     * @param moveInfo   移動の情報
     * @param rect3d     矩形格線(未使用)
     */
    @Override
    public boolean process00(CheckInfo noMoveInfo, CheckInfo moveInfo, Rect3d rect3d) {

        // rect3d is not passed on. The result is true even when the run stops early, because those
        // stops are shown through warning dialogs and landReport instead.
        runProcess(noMoveInfo, moveInfo);
        return true;
    }

    /**
     * フォルダ内の点(E5)と注記(E7)をLASデータを参照して移動一括
     *
     * @param noMoveInfo 移動なしの情報
     * @param moveInfo   移動の情報
     */
    private void runProcess(CheckInfo noMoveInfo, CheckInfo moveInfo) {

        reportSettings(noMoveInfo, moveInfo);
    }

    /**
     * 設定報告
     *
     * @param noMoveInfo 移動なしの情報
     * @param moveInfo   移動の情報
     */
    private void reportSettings(CheckInfo noMoveInfo, CheckInfo moveInfo) {

        //水平距離
        double horizontalDistance = dmFromFolderToFolder27Dialog.getHorizontalDistance();
        //標高差
        double altitudeDifference = dmFromFolderToFolder27Dialog.getAltitudeDifference();

        // Values are only logged here. processOpenLas, processIdentifyAnnotation and processMove
        // read the dialog again when they use them.
        landReport.report(Reportable.REPORT, "水平距離 = " + horizontalDistance);
        landReport.report(Reportable.REPORT, "標高差 = " + altitudeDifference);

        //注記(E7)の文字列を更新するか
        boolean updateAnnotationString =
                dmFromFolderToFolder27Dialog.isUpdateAnnotationString();

        //注記(E7)の座標を更新するか
        boolean updateAnnotationCoordinate =
                dmFromFolderToFolder27Dialog.isUpdateAnnotationCoordinate();

        landReport.report(Reportable.REPORT, "注記(E7)の文字列を更新する = " + updateAnnotationString);
        landReport.report(Reportable.REPORT, "注記(E7)の座標を更新する = " + updateAnnotationCoordinate);

        //点(E5)から注記(E7)までの距離
        double distanceFromPointToAnntation =
                dmFromFolderToFolder27Dialog.getDistanceFromPointToAnntation();

        landReport.report(Reportable.REPORT, "点(E5)から注記(E7)までの距離 = " + distanceFromPointToAnntation);

        // Folder checks and the actual run start only after the settings have been logged.
        checkFoldersAndRun(noMoveInfo, moveInfo);
    }

    /**
     * フォルダのチェックと実行
     *
     * @param noMoveInfo 移動なしの情報
     * @param moveInfo   移動の情報
     */
    private void checkFoldersAndRun(CheckInfo noMoveInfo, CheckInfo moveInfo) {

        //入力DMフォルダ
        String dmInputFolder = dmFromFolderToFolder27Dialog.getOpenDm();
        // Inputs are checked in order: DM path, DM folder, DM files, LAS path, LAS folder, LAS
        // files, output folder. The first failure warns and returns before any file is read.
        if (dmInputFolder == null || dmInputFolder.length() == 0) {
            //DM入力ファイルが指定されていません
            appMediator.showWarningDialog("DM入力ファイルが指定されていません");
            return;
        }

        //DMフォルダ
        File dmFolder = new File(dmInputFolder);
        if (dmFolder.exists() == false) {
            //＜DMフォルダ＞DMファイルのフォルダがありません
            appMediator.showWarningDialog(dmFolder.getAbsolutePath() + " DMファイルのフォルダがありません");
            return;
        }
        File[] dmFiles = DMFileUtil.listupDmFiles(dmFolder, landReport);
        if (dmFiles == null) {
            // Unlike the other checks, a folder without DM files is reported to the log rather
            // than in a dialog.
            landReport.report(Reportable.WARNING, dmFolder.getAbsolutePath() + "に.dmあるいは.kihがありません");
            return;
        }

        //LAS入力ファイルのフォルダ名
        String lasInputFolder = dmFromFolderToFolder27Dialog.getOpenLas();
        if (lasInputFolder == null || lasInputFolder.length() == 0) {
            //LAS入力ファイルが指定されていません
            appMediator.showWarningDialog("LAS入力ファイルが指定されていません");
            return;
        }

        //LASフォルダ
        File lasFolder = new File(lasInputFolder);
        if (lasFolder.exists() == false) {
            //＜LASフォルダ＞ フォルダがありません
            appMediator.showWarningDialog(lasFolder.getAbsolutePath() + " フォルダがありません");
            return;
        }

        File[] lasFiles = LASFileUtil.listupLasFiles(lasFolder, landReport);
        if (lasFiles == null) {
            appMediator.showWarningDialog(lasInputFolder + " LASファイルがありません");
            return;
        }

        //出力フォルダ指定
        File saveDmFolder = null;
        String saveDirectory = dmFromFolderToFolder27Dialog.getSaveDm();
        // The output folder must already exist, because nothing here creates it. An empty path
        // leaves saveDmFolder null, which the next check rejects.
        if (saveDirectory != null && saveDirectory.length() > 0) {
            saveDmFolder = new File(saveDirectory);
            if (saveDmFolder.exists() == false) {
                //＜＞ フォルダがありません
                appMediator.showWarningDialog("フォルダ[" +
                        saveDmFolder + "]がありません");
                return;
            }
        }
        if (saveDmFolder == null) {
            //出力フォルダが指定されていません
            appMediator.showWarningDialog("出力フォルダが指定されていません");
            return;
        }

        //DMWriterOption
        DMWriterOption dmWriterOption = dmFromFolderToFolder27Dialog.getDmWriterOption();

        landReport.report(Reportable.REPORT, "DM入力フォルダ " + dmFolder.getAbsolutePath());
        landReport.report(Reportable.REPORT, "LAS入力フォルダ " + lasFolder.getAbsolutePath());
        landReport.report(Reportable.REPORT, "DM出力フォルダ " + saveDmFolder.getAbsolutePath());

        process04(dmFiles, lasFiles, dmWriterOption, saveDmFolder, noMoveInfo, moveInfo);
        appMediator.showReportLastRow();
    }

    /**
     * DMファイルを読み込み、点(E5)と注記(E7)を移動して出力フォルダへ保存
     *
     * @param dmFileArray    *.dmあるいは*.kih
     * @param lasFiles       LASファイル
     * @param dmWriterOption DM出力オプション
     * @param saveDmFolder   出力dmフォルダ
     * @param noMoveInfo     移動なしの情報
     * @param moveInfo       移動の情報
     */
    private void process04(File[] dmFileArray,
                           File[] lasFiles,
                           DMWriterOption dmWriterOption,
                           File saveDmFolder,
                           CheckInfo noMoveInfo,
                           CheckInfo moveInfo) {

        //DMファイルの読み込み
        DMData[] dmDataArray = new DMData[dmFileArray.length];
        // If any DM file cannot be read, the method returns at once and no output file is written.
        for (int ii = 0; ii < dmFileArray.length; ii++) {
            dmDataArray[ii] = DMReadAction.createDmData(
                    dmFileArray[ii],
                    appMediator);
            if (dmDataArray[ii] == null) {
                return;
            }
        }

        //分類コード7312の点(E5)を集める
        ArrayList list = new ArrayList(); //DMPoint
        // Points from all files are pooled into one list of DMPoint, so LAS matching and
        // annotation pairing both work across file boundaries.
        for (int ii = 0; ii < dmDataArray.length; ii++) {
            DMPoint[] dmPointArray =
                    dmDataArray[ii].getDmPointArray(
                            CLASS_CODE_7312); //分類コード

            if (dmPointArray != null) {
                for (int jj = 0; jj < dmPointArray.length; jj++) {
                    list.add(dmPointArray[jj]);
                }
            }
        }
        DMPoint[] dmPoint = DMPointUtil.systemArraycopy(list);
        // A null copy counts as an empty pool, and the run stops with a warning.
        if (dmPoint == null) {
            landReport.report(Reportable.WARNING, "入力のDMファイルに分類コード7312の点(E5)がありません");
            return;
        }
        Chk.wrt("DMFromFolderToFolder27Action::process04 dmPoint.length = " + dmPoint.length);

        landReport.report(Reportable.REPORT, "入力のDMファイルに分類コード" + CLASS_CODE_7312 +
                "の点(E5)の総数 = " + Fmt.insertComma(dmPoint.length));
        appMediator.showReportLastRow();

        appMediator.updateMemoryStatus();

        //座標値チェック
        boolean result = true;
        // Every point is checked before stopping, so all elevations at or below -999.0 are
        // recorded at once. Each is added to noMoveInfo under the next consecutiveChecked number,
        // and any such point ends the run with no output.
        for (int ii = 0; ii < dmPoint.length; ii++) {
            if (dmPoint[ii].getCoordZ() <= -999.0) {
                String info = "標高値が異常な点(E5)" + " " + dmPoint[ii].getDmData().getFileName();
                Point3d srcPoint3d = dmPoint[ii].createPoint3d();
                consecutiveChecked++;
                noMoveInfo.addInfo(consecutiveChecked,
                        info,
                        srcPoint3d,    //pick用
                        srcPoint3d);
                result = false;
            }
        }
        if (result == false) {
            //エラーがあるので終了
            return;
        }

        //点(E5)評価用の配列
        DataSet[] dataSet = new DataSet[dmPoint.length];
        // Each DataSet copies its point's original coordinates when built. Pairing and move
        // records use these copies even after the point itself has been moved.
        for (int ii = 0; ii < dmPoint.length; ii++) {
            dataSet[ii] = new DataSet(dmPoint[ii]);
        }

        //LASデータの読み込みと移動判定
        if (processOpenLas(lasFiles, dataSet, noMoveInfo, moveInfo) == false) {
            return;
        }

        //点(E5)と注記(E7)の紐づけ
        processIdentifyAnnotation(dmDataArray, dataSet);

        processMove(dataSet, noMoveInfo, moveInfo);

        //DMファイルを出力フォルダへ出力
        for (int ii = 0; ii < dmDataArray.length; ii++) {

            //全部新規保存
            String name = dmFileArray[ii].getName(); //ファイル名は入力と同じ
            // Every DM file that was read is written, whether or not any of its points moved.
            // Because the input name is reused, an output folder equal to the input folder targets
            // the input paths.
            File saveDmFile = new File(saveDmFolder, name);


            DMWriteUtil.saveDmfile(dmDataArray[ii],    //dmData
                    saveDmFile,               //出力DMファイル
                    hasLicense,                   //ライセンスの有無
                    landReport);
        }
    }

    /**
     * LASデータを読み込み、点(E5)ごとに最も近いLASの点を求めて移動するか判定する
     *
     * @param lasFiles   LASファイル
     * @param dataSet    点(E5)評価用の配列
     * @param noMoveInfo 移動なしの情報
     * @param moveInfo   移動の情報
     */
    private boolean processOpenLas(File[] lasFiles,
                                   DataSet[] dataSet,
                                   CheckInfo noMoveInfo,
                                   CheckInfo moveInfo) {

        for (int ii = 0; ii < lasFiles.length; ii++) {

            // The inherited progress fields describe the current file and point count. They are
            // reset once all files are done.
            measureString0 = "リード " + (ii + 1) + " / " + lasFiles.length + " " + lasFiles[ii].getName();
            measureString1 = null;
            measureCountAll = 0;

            TriPointTile tpTile = null;

            LandFrame  lFrame = appMediator.getLandFrame();

            LASData lasData = LASReaderUtil.readLasFile(
                    lasFiles[ii],
                    tpTile,
                    landReport,
                    false,
                    lFrame);
            // One unreadable LAS file stops the whole run. The path goes to ErrorLog and false is
            // returned, discarding the nearest points gathered from earlier files.
            if (lasData == null) {
                ErrorLog.println("DMFromFolderToFolder27Action::processOpenLas lasData is null for " + lasFiles[ii].getAbsolutePath());
                return false;
            }

            LASPoint[] lasPoint = lasData.getLasPoint();
            // A file whose point array is null is skipped without a report.
            if (lasPoint != null) {
                //各点(E5)に最も近いLASの座標値を保存
                measureCountAll = lasPoint.length;
                // Every LAS point is offered to every DataSet, so the work is LAS points times E5
                // points. For example, 1,000,000 LAS points and 500 E5 points make 500,000,000
                // distance tests. After the last file, each DataSet holds its nearest point over
                // all files.
                for (int jj = 0; jj < lasPoint.length; jj++) {

                    measureString1 = (jj + 1) + " / " + lasPoint.length;

                    for (int kk = 0; kk < dataSet.length; kk++) {
                        dataSet[kk].processLasCoordinate(lasPoint[jj].x,
                                lasPoint[jj].y,
                                lasPoint[jj].z);
                    }
                }

                appMediator.showReportLastRow();
                appMediator.updateMemoryStatus();
            }
        }
        super.measureResetStringAndCount();

        //水平距離
        double horizontalDistance = dmFromFolderToFolder27Dialog.getHorizontalDistance();
        //標高差
        double altitudeDifference = dmFromFolderToFolder27Dialog.getAltitudeDifference();

        // The nearest point is chosen by 3D distance, but the move test checks horizontal and
        // vertical distance separately, both inclusive. Example: source (0, 0, 10.0) and nearest
        // LAS point (0.3, 0.4, 10.2) give a horizontal distance of 0.5 and a height difference of
        // 0.2. With limits 0.5 and 0.3 the point moves; with a horizontal limit of 0.4 it does
        // not.
        for (int ii = 0; ii < dataSet.length; ii++) {

            //dmPointからLASまでの距離
            double horizonalDistance = dataSet[ii].getHorizontalDistance();

            //許容範囲内か
            double altitudeDifferenceFromLAS = dataSet[ii].getAltitudeDifference();
            if (horizonalDistance <= horizontalDistance && altitudeDifferenceFromLAS <= altitudeDifference) {

                dataSet[ii].setJudgement(true);
            } else {
                dataSet[ii].setJudgement(false);
            }
        }

        // True is returned even when no LAS point was offered. In that case each DataSet keeps
        // near coordinates of zero, and its distances are measured to the origin.
        return true;
    }

    /**
     * 点(E5)を注記(E7)と紐づける
     *
     * @param dmDatas dm
     * @param dataSet    点(E5)評価用の配列
     */
    private void processIdentifyAnnotation(DMData[] dmDatas, DataSet[] dataSet) {

        //注記を集める
        ArrayList list = new ArrayList(); //DMAnnotation
        // Only annotations of code 7312 whose text passes isFloatNumberWithDot become candidates.
        // They are pooled across all files, so an annotation can pair with a point from any file.
        for (int ii = 0; ii < dmDatas.length; ii++) {
            DMAnnotation[] dmAnnotationArray = dmDatas[ii].getDmAnnotationArray();

            if (dmAnnotationArray != null) {
                for (int jj = 0; jj < dmAnnotationArray.length; jj++) {

                    //分類コード、文字列
                    if (dmAnnotationArray[jj].getClassCode() == CLASS_CODE_7312 &&
                            StringUtil.isFloatNumberWithDot(
                                    dmAnnotationArray[jj].getAnnotation()) == true) {
                        list.add(dmAnnotationArray[jj]);
                    }
                }
            }
        }
        DMAnnotation[] dmAnnotation = DMAnnotationUtil.systemArraycopy(list);
        // With no candidates, no point gets an annotation and processMove moves points only.
        if (dmAnnotation == null) {
            landReport.report(Reportable.WARNING, "入力のDMファイルに分類コード" + CLASS_CODE_7312 +
                    "の注記(E7)がありません");
            return;
        }
        Chk.wrt("DMFromFolderToFolder27Action::processIdentifyAnnotation dmAnnotation.length = " + dmAnnotation.length);

        //許容値
        double distanceFromPointToAnntation = dmFromFolderToFolder27Dialog.getDistanceFromPointToAnntation();
        // Comparing squared distances avoids a square root for each pair. For example, a limit of
        // 0.5 gives 0.25, so an annotation 0.3 east and 0.4 north of a point (0.09 + 0.16 = 0.25)
        // still qualifies.
        double tolerance2 = distanceFromPointToAnntation * distanceFromPointToAnntation;

        //dmPointを一つ取り出す
        int goodCount = 0;
        // Points are visited in pooled order. Each takes the first remaining annotation that is
        // horizontally close enough and whose number is within ANNOTATION_TOLERANCE of the point's
        // original height, so visiting order settles any conflict.
        for (int ii = 0; ii < dataSet.length; ii++) {

            //点(E5)の座標
            Point3d srcPoint3d = dataSet[ii].createPoint3dSrc();

            //dmAnnotationすべて取り出す
            for (int jj = 0; jj < dmAnnotation.length; jj++) {

                // Null marks an annotation already taken by an earlier point, so one annotation
                // never pairs with two points.
                if (dmAnnotation[jj] != null) {
                    //注記(E7)の座標
                    double diffX = dmAnnotation[jj].getCoordX() - srcPoint3d.x;
                    double diffY = dmAnnotation[jj].getCoordY() - srcPoint3d.y;
                    double distance2 = diffX * diffX + diffY * diffY;

                    if (distance2 <= tolerance2) {
                        //dmAnnotation[jj]は距離以内

                        //注記(E7)の文字列
                        String annotationString = dmAnnotation[jj].getAnnotation();

                        //注記(E7)の数値
                        double doubleAnnotationString = StringUtil.parseDouble(annotationString);

                        //注記(E7)の数値と点(E5)のZ値が許容差内で一致する場合
                        if (Math.abs(doubleAnnotationString - srcPoint3d.z) < ANNOTATION_TOLERANCE) {

                            // The height test is strictly less than 0.06. With a point height of
                            // 12.34, the text "12.3" differs by 0.04 and matches, while "12.5"
                            // differs by 0.16 and is passed over.
                            Chk.wrt("DMFromFolderToFolder27Action::processIdentifyAnnotation match ii = " + ii +
                                    " E5 " + srcPoint3d.z +
                                    " E7 " + annotationString);


                            //注記(E7)の数値と点(E5)のZ値が数値一致
                            dataSet[ii].setDmAnnotation(dmAnnotation[jj]);

                            //注記(E7)は検索済みにする
                            dmAnnotation[jj] = null;
                            // The break limits each point to one annotation.
                            goodCount++;
                            break;
                        }

                    }
                }
            }
        }
        Chk.wrt("DMFromFolderToFolder27Action::processIdentifyAnnotation distanceFromPointToAnntation1 = " + distanceFromPointToAnntation +
                " count = " + goodCount + " / " + dataSet.length);
        // Counts points that received an annotation, out of all pooled points, whether or not they
        // later move.
        landReport.report(Reportable.REPORT, "点(E5)について、対応する注記(E5)が特定できた数 " + goodCount + " / " + dataSet.length);
    }

    /**
     * 移動
     * 点(E5)の移動をして点(E5)と紐づく注記(E7)の移動もする
     *
     * @param dataSet    点(E5)評価用の配列
     * @param noMoveInfo 移動なしの情報
     * @param moveInfo   移動の情報
     */
    private void processMove(DataSet[] dataSet, CheckInfo noMoveInfo, CheckInfo moveInfo) {

        //注記(E7)の文字列を更新するか
        boolean updateAnnotationString =
                dmFromFolderToFolder27Dialog.isUpdateAnnotationString();

        //注記(E7)の座標を更新するか
        boolean updateAnnotationCoordinate =
                dmFromFolderToFolder27Dialog.isUpdateAnnotationCoordinate();

        //フォルダ内の点(E5)を移動
        for (int ii = 0; ii < dataSet.length; ii++) {

            //水平距離
            double horizontalDistance = dataSet[ii].getHorizontalDistance();

            //標高差
            double altitudeDifference = dataSet[ii].getAltitudeDifference();

            // The same distance text, at three decimals, goes into both the no-move and the move
            // records.
            String comment = "";
            comment += " 水平距離=" + Fmt.fmt(horizontalDistance, 3);
            comment += " 標高差=" + Fmt.fmt(altitudeDifference, 3);

            //情報
            Polyline3d polyline3d = dataSet[ii].createPolyline3d(); //元の座標からLAS近傍点までの線
            Point3d srcPoint3d = dataSet[ii].createPoint3dSrc(); //元の座標

            // Records are numbered ii + 1, so numbering starts at one and follows pooled point
            // order.
            if (!dataSet[ii].getJudgement()) {
                //移動なし

                noMoveInfo.addInfo(ii + 1,
                        "移動なし" + comment,
                        polyline3d,   //元の座標からLAS近傍点までの線
                        srcPoint3d,  //元の座標
                        polyline3d);


            } else {
                //移動ある

                //移動前情報
                Point3d srcPoint3d2 = dataSet[ii].createPoint3dSrc(); //元の座標
                // A moved point takes all three coordinates of its nearest LAS point, not just the
                // height.
                Point3d dstPoint3d = dataSet[ii].createPoint3dDst();

                //dmPointの移動
                dataSet[ii].getDmPoint().setXYZ(dstPoint3d.x, dstPoint3d.y, dstPoint3d.z, false);

                //移動後の情報
                moveInfo.addInfo(ii + 1,
                        "点(E5)の移動" + comment,
                        polyline3d,   //移動した線
                        srcPoint3d,  //元の座標
                        polyline3d);

                DMAnnotation dmAnnotaion = dataSet[ii].getDmAnnotation();
                // Annotation updates happen only for points that both moved and were paired.
                if (dmAnnotaion != null) {
                    //注記(E7)が紐づいている点(E5)の場合

                    //以前の文字列
                    String string0 = dmAnnotaion.getAnnotation();

                    //移動前情報
                    Point3d src = dmAnnotaion.createPoint3d();

                    //移動量
                    double dstX = dstPoint3d.x - srcPoint3d2.x;
                    // The annotation shifts by the point's horizontal displacement only and keeps
                    // its own height. For example, a point moving from (100.0, 200.0) to (100.3,
                    // 199.9) shifts an annotation at (101.0, 201.0) to (101.3, 200.9).
                    double dstY = dstPoint3d.y - srcPoint3d2.y;

                    //注記(E7)の座標を更新
                    Point3d point3d = dmAnnotaion.createPoint3d();
                    // When updateAnnotationCoordinate is false, the annotation keeps its position
                    // even though the displacement was computed.
                    if (updateAnnotationCoordinate == true) {
                        dmAnnotaion.setXYZ(
                                point3d.x + dstX,
                                point3d.y + dstY,
                                point3d.z,
                                false,
                                null);
                    }

                    //高さ値
                    String string = Fmt.fmt(dstPoint3d.z, DECIMAL_PLACES);

                    //注記(E7)の文字列を更新
                    if (updateAnnotationString == true) {

                        //注記(E7)の文字列を書き換え
                        dmAnnotaion.changeAnnotation(string);
                        // The new text is the LAS height formatted with DECIMAL_PLACES digits, so
                        // a height of 12.34 yields a one-decimal string. This debug line runs only
                        // when the text is actually replaced.
                        Chk.wrt("DMFromFolderToFolder27Action::processMove ii = " + ii +
                                " string = " + string0 + " -> " + string);
                    }

                    //移動後の情報
                    if (updateAnnotationString == true || updateAnnotationCoordinate == true) {

                        //移動後情報
                        Point3d dst = dmAnnotaion.createPoint3d();

                        //移動前から移動後の注記(E7)までの線分
                        Polyline3d polyline = new Polyline3d(2);
                        // A before-and-after segment is recorded only when at least one update
                        // flag is set. src was taken before setXYZ, so the segment starts at the
                        // old position.
                        polyline.add(src);
                        polyline.add(dst);

                        // The record shows the old text and the formatted LAS height, whichever of
                        // the two updates was applied.
                        String comment0 = "注記(E7)の変更" + " 「" + string0 + "]";
                        comment0 += " ->";
                        comment0 += " 「" + string + "]";

                        //移動後の情報
                        moveInfo.addInfo(ii + 1,
                                comment0,
                                polyline,  //移動した線
                                dst,  //移動後の座標
                                polyline);
                    }

                }
            }
        }
    }

    /**
     * 点(E5)と、それに最も近いLASの点を保持する
     */
    private class DataSet {

        private final DMPoint dmPoint; //移動対象の点(E5)
        /**
         * These are copied once in the constructor, so moving dmPoint later does not change them.
         */
        private final double srcX;
        private final double srcY;
        private final double srcZ;
        /**
         * The nearest LAS coordinates found so far; they stay zero until processLasCoordinate
         * accepts a point.
         */
        private double nearX;
        private double nearY;
        private double nearZ;
        /**
         * Starting at Double.MAX_VALUE lets the first LAS point offered replace the initial zero
         * near coordinates.
         */
        private double distance2 = Double.MAX_VALUE; //dmPointからLASまでの距離の2乗
        /**
         * Stays false until processOpenLas sets it after all LAS files are read.
         */
        private boolean judgement; //移動するか

        /**
         * Set only by processIdentifyAnnotation; null means the point has no paired annotation.
         */
        private DMAnnotation dmAnnotaion = null;

        /**
         * コンストラクタ
         *
         * @param dmp 点(E5)
         */
        DataSet(DMPoint dmp) {

            dmPoint = dmp;

            srcX = dmp.getCoordX();
            srcY = dmp.getCoordY();
            srcZ = dmp.getCoordZ();
        }

        DMPoint getDmPoint() {
            return dmPoint;
        }

        void processLasCoordinate(double x, double y, double z) {

            // Uses full 3D squared distance, and the strict less-than keeps the earliest of
            // equally near points. Example: source (0, 0, 10) and LAS point (1, 0, 10) give 1; a
            // later (0, 0, 11) also gives 1 and does not replace it.
            double diffX = x - srcX;
            double diffY = y - srcY;
            double diffZ = z - srcZ;
            double length2 = diffX * diffX + diffY * diffY + diffZ * diffZ;
            if (length2 < distance2) {

                nearX = x;
                nearY = y;
                nearZ = z;

                distance2 = length2;
            }
        }

        /**
         * dmPointからLAS近傍点までの水平距離
         *
         * @return 距離
         */
        double getHorizontalDistance() {

            // Ignores height and measures from the stored nearest point, which was chosen by 3D
            // distance.
            double diffX = nearX - srcX;
            double diffY = nearY - srcY;

            return Math.sqrt(diffX * diffX + diffY * diffY);
        }

        /**
         * dmPointからLAS近傍点までの高さ値の差
         *
         * @return 高さ値の差
         */
        double getAltitudeDifference() {

            // The absolute value makes direction irrelevant; a LAS height of 9.8 against 10.0
            // gives 0.2, as 10.2 would.
            double altitudeDifference = Math.abs(nearZ - srcZ);

            return altitudeDifference;
        }

        void setJudgement(boolean a) {
            judgement = a;
        }

        boolean getJudgement() {
            return judgement;
        }

        Point3d createPoint3dSrc() {
            return new Point3d(srcX, srcY, srcZ);
        }

        Point3d createPoint3dDst() {
            return new Point3d(nearX, nearY, nearZ);
        }

        Polyline3d createPolyline3d() {
            // Draws a segment from the original point to its nearest LAS point, used for both
            // no-move and move records.
            Polyline3d polyline3d = new Polyline3d(2);
            polyline3d.add(srcX, srcY, srcZ);
            polyline3d.add(nearX, nearY, nearZ);
            return polyline3d;
        }

        void setDmAnnotation(DMAnnotation dmAnt) {
            dmAnnotaion = dmAnt;
        }

        DMAnnotation getDmAnnotation() {
            return dmAnnotaion;
        }
    }
}
