/*
 * Estimates where contour lines lie: it reads the DM files in a chosen folder and keeps the
 * polylines whose class code marks a contour. From TIN triangles read out of a folder of .txt
 * files, it keeps those with at least one vertex on a contour segment. Those triangles can be
 * saved as TIN text, and their outline polygons go to a polygon shapefile with ID and AREA fields.
 * processDialog or processDialogForBatch must run first, because they build the dialog whose
 * settings the later steps read. process00 then chains process01, 02, 03 and process20, and each
 * writer receives the license flag.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.tin.TINTxtReaderUtil;
import ixdefen.tin.TINTxtWriterUtil;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * DMフォルダから等高線の範囲を推定 DM2action
 */
public class DMFromFolderToTin2Action extends WelraTroAction {
    /**
     * Fixed serialization version for this action class.
     */
    private static final long serialVersionUID = 1L;
    /** 機能名 */
    private static final String MENU_NAME = "DMから等高線の範囲を推定";
    /** Dialog */
    private DMFromFolderToTin2Dialog dmFromFolderToTin2Dialog;
    /** ID名 */
    private static final String FIELD_NAME_ID = "ID";
    /** 面積名 */
    private static final String FIELD_NAME_AREA = "AREA";
    /** 3桁表示 */
    private static final int DECIMAL_PLACE_3 = 3;

    /**
     * コンストラクタ
     *
     * @param enabled        false=Manager初期化中
     * @param appMediator AppMediator
     */
    public DMFromFolderToTin2Action(boolean enabled, AppMediator appMediator) {
        // The menu name and enabled state go to the superclass; the inherited appMediator is what
        // the other methods use for dialogs, reports and the parent frame.
        super(MENU_NAME, enabled, appMediator);
    }

    /**
     * ライセンスチェック
     */
    private void processCheckLicense() {
        // Within this class the flag is only ever set to true here and nothing clears it, so once
        // a license is found it stays granted for this instance.
        if (AppOpt.isLicenseOK()) {
            this.hasLicense = true;
        }
    }

    /**
     * 処理する
     *
     * @return true=処理OK
     */
    @Override
    public boolean processDialog() {
        // ライセンスチェック
        processCheckLicense();
        // ライセンスがない場合
        if (!this.hasLicense) {
            // Without a license the user must agree that some output data will be altered; the
            // flag is later passed to the TIN writers and, inverted, as isDifferentZ to the
            // shapefile writer.
            if (!appMediator.showConfirmDialog(MENU_NAME,
                    "ライセンスが設定されていないので、一部のデータを改変します")) {
                // Declining the license notice cancels the whole action before the dialog is even
                // shown.
                return false;
            }
        }
        // クラス名
        String className = Util.getClassName();
        // 親Frame
        LandFrame parent = appMediator.getLandFrame();
        // Dialogのインスタンスがない場合 - 過去のやり方を記憶しているため最初の時に1回実行
        if (this.dmFromFolderToTin2Dialog == null) {
            // 生成
            this.dmFromFolderToTin2Dialog = new DMFromFolderToTin2Dialog(MENU_NAME, className,
                    null, appMediator);
            // 初期化
            this.dmFromFolderToTin2Dialog.initialize();
            // サイズ
            this.dmFromFolderToTin2Dialog.pack();
            // 画面の中心に移動する
            this.dmFromFolderToTin2Dialog.setLocationToCenter(parent);
            // インスタンスがある場合 - 過去のやり方を記憶しているためダイログを再利用
        } else {
            // ダイアログを初期化する
            this.dmFromFolderToTin2Dialog.initialize();
        } // end of if
        // ダイアログの表示
        this.dmFromFolderToTin2Dialog.setVisible(true);
        // キャンセルなら処理しない
        if (!this.dmFromFolderToTin2Dialog.isOK()) {
            // Cancel closes without running anything; the dialog keeps its settings because the
            // instance is reused on the next call.
            return false;
        }
        // 入力フォルダ
        String dmFolderName = this.dmFromFolderToTin2Dialog.getOpenDm();
        // 入力ファイルの指定がない場合
        if (dmFolderName == null || dmFolderName.length() == 0) {
            // A null or empty folder path is rejected here with a warning dialog, not a report
            // line.
            appMediator.showWarningDialog("入力ファイルが指定されていません");
            return false;
        }
        // 入力フォルダ
        File dmFolder = new File(dmFolderName);
        // 入力フォルダがない場合
        if (!dmFolder.exists()) {
            // exists() is also true for a plain file, so only a path that is missing altogether is
            // rejected at this point.
            appMediator.showWarningDialog("入力フォルダ[" + dmFolder + "]がありません");
            return false;
        }
        // The same folder checks are repeated in process03 because the batch entry point prepares
        // the dialog without validating anything.
        return true;
    }

    /**
     * 処理する - バッチ
     *
     * @param shpFolder   出力フォルダ入力を促すための起点フォルダ
     * @param landReport レポータブル
     */
    public void processDialogForBatch(File shpFolder, Reportable landReport) {
        // ライセンスチェック
        processCheckLicense();
        // クラス名
        String className = Util.getClassName();
        // 親Frame
        LandFrame parent = appMediator.getLandFrame();
        // Dialogのインスタンスがない場合 - 過去のやり方を記憶しているため最初の時に1回実行
        if (this.dmFromFolderToTin2Dialog == null) {
            // 生成
            this.dmFromFolderToTin2Dialog = new DMFromFolderToTin2Dialog(MENU_NAME, className,
                    shpFolder, appMediator);
            // 初期化
            this.dmFromFolderToTin2Dialog.initialize();
            // サイズ
            this.dmFromFolderToTin2Dialog.pack();
            // 画面の中心に移動する
            this.dmFromFolderToTin2Dialog.setLocationToCenter(parent);
            // インスタンスがある場合 - 過去のやり方を記憶しているため、ダイログを再利用
        } else {
            // 一括の場合を@iniファイルに記録
            this.dmFromFolderToTin2Dialog.updateIni(true/* isBatch */, shpFolder);
            // ダイアログを初期化する
            this.dmFromFolderToTin2Dialog.initialize();
        } // end of if
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1,
                             GeoStateEdit geoStateEdit) {
        // 処理群1
        process01(checkInfo0, checkInfo1);
        // 戻り値
        return true;
    }

    /**
     * 処理群1 メソッドを分割するためのメソッド
     *
     * @param checkInfo0 CheckInfo
     * @param checkInfo1 CheckInfo
     */
    private void process01(CheckInfo checkInfo0, CheckInfo checkInfo1) {
        // ライセンスフラグ
        if (!this.hasLicense) {
            // An unlicensed run only logs a warning and continues; the altered output is handled
            // inside the writers through hasLicense.
            landReport.report(Reportable.WARNING,
                    this.menuName + " - ライセンスが設定されていません");
        } // end of if
        // 処理群2
        process02(checkInfo0, checkInfo1);
    }

    /**
     * 処理群2 メソッドを分割するためのメソッド
     *
     * @param checkInfo0 CheckInfo
     * @param checkInfo1 CheckInfo
     */
    private void process02(CheckInfo checkInfo0, CheckInfo checkInfo1) {
        // 三角形の最大辺長
        double maxLength = this.dmFromFolderToTin2Dialog.getMaxLength();
        // 出力
        landReport.report(Reportable.REPORT, "TINの三角形の最大辺長 = " + maxLength);
        // 処理群3
        process03(checkInfo0, checkInfo1);
    }

    /**
     * 処理群3 メソッドを分割するためのメソッド
     *
     * @param checkInfo0 CheckInfo
     * @param checkInfo1 CheckInfo
     */
    private void process03(CheckInfo checkInfo0, CheckInfo checkInfo1) {
        // 入力フォルダ
        String dmFolderName = this.dmFromFolderToTin2Dialog.getOpenDm();
        // 入力ファイルの指定がない場合
        if (dmFolderName == null || dmFolderName.length() == 0) {
            // This check repeats the one in processDialog so that batch runs, which skip it, still
            // stop on an empty folder setting.
            landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
            return;
        } // end of if
        // 入力フォルダ
        File dmFolder = new File(dmFolderName);
        // 入力ファイルがない場合
        if (!dmFolder.exists()) {
            // As in processDialog, only a nonexistent path fails; the message is written to the
            // report rather than shown as a dialog.
            landReport.report(Reportable.WARNING, dmFolderName + "　入力ファイルがありません");
            return;
        } // end of if
        // DMフォルダからDMファイルのリストを取得する
        File[] dmFiles = DMFileUtil.listupDmFiles(dmFolder, landReport);
        // DMファイルが無い場合
        if (dmFiles == null) {
            // A null list from listupDmFiles is treated as meaning the folder holds no .dm or .kih
            // files.
            landReport.report(Reportable.WARNING, dmFolder.getAbsolutePath()
                    + "に.dmあるいは.kihがありません");
            // No output files are created when there are no DM files, because the target paths are
            // only resolved after this point.
            return;
        } // end of if
        // 保存するTIN(.txt)ファイル 全ての三角形
        File saveTinTxt0 = null;
        // 全ての三角形
        String tmpSaveTinTxt0 = this.dmFromFolderToTin2Dialog.getSaveTinTxt0();
        // 設定がある場合
        if (tmpSaveTinTxt0 != null && tmpSaveTinTxt0.length() > 0) {
            // 拡張子がtxtでない場合
            if (!StringUtil.isSameExtension(tmpSaveTinTxt0, "txt")) {
                // 拡張子を追加する
                tmpSaveTinTxt0 += ".txt";
            } // end of if
            // 作成
            saveTinTxt0 = new File(tmpSaveTinTxt0);
        } // end of if
        // 保存するTIN(.txt)ファイル 最大辺長逓減後の三角形
        File saveTinTxt1 = null;
        // 最大辺長逓減後の三角形
        String tmpSaveTinTxt1 = this.dmFromFolderToTin2Dialog.getSaveTinTxt1();
        // 設定がある場合
        if (tmpSaveTinTxt1 != null && tmpSaveTinTxt1.length() > 0) {
            // 拡張子がtxtでない場合
            if (!StringUtil.isSameExtension(tmpSaveTinTxt1, "txt")) {
                // 拡張子を追加する
                tmpSaveTinTxt1 += ".txt";
            } // end of if
            // 作成
            saveTinTxt1 = new File(tmpSaveTinTxt1);
        } // end of if
        // 保存するポリゴン(.shp)SHPファイル
        File saveShpPolygon = null;
        // SHPファイル
        String tmpSaveShpPolygon = this.dmFromFolderToTin2Dialog.getSaveShpPolygon();
        // 設定がある場合
        if (tmpSaveShpPolygon != null && tmpSaveShpPolygon.length() > 0) {
            // 拡張子がshpでない場合
            if (!StringUtil.isSameExtension(tmpSaveShpPolygon, "shp")) {
                // 拡張子を追加する
                tmpSaveShpPolygon += ".shp";
            } // end of if
            // 作成
            saveShpPolygon = new File(tmpSaveShpPolygon);
        } // end of if
        // 処理する
        process20(dmFiles, saveTinTxt0, saveTinTxt1, saveShpPolygon, checkInfo0, checkInfo1);
        // 表示する
        this.appMediator.showReportLastRow();
    }

    /**
     * 処理00-01
     * 
     * @param dmFiles         DMファイル配列
     * @param saveTinFull     全ての三角形を保存するTIN(.txt)ファイル
     * @param saveTinFiltered 最大辺長逓減後の三角形を保存するTIN(.txt)ファイル
     * @param checkInfo0      CheckInfo
     * @param checkInfo1      CheckInfo
     */
    private void process10(File[] dmFiles, File saveTinFull, File saveTinFiltered,
                           CheckInfo checkInfo0, CheckInfo checkInfo1) {
        // Polylineリスト
        ArrayList<Polyline3d> polyline3dList = new ArrayList<Polyline3d>(dmFiles.length);
        // These inherited progress fields hold a label, the total count, and the current 0-based
        // file index set inside the loop.
        super.measureString0 = "DMをリード";
        super.measureCountAll = dmFiles.length;
        // Files are read in the order listupDmFiles returned them, and all contours are pooled
        // into one list.
        for (int ii = 0; ii < dmFiles.length; ii++) {
            // 進捗状況
            measureCountCurrent = ii;
            // The displayed position is 1-based: the first of 5 files shows as 1 / 5 followed by
            // the total again.
            measureString1 = (ii + 1) + " / " + dmFiles.length + " " + dmFiles.length;
            // A file that yields no DMData is skipped silently, with no report line.
            DMData dmData = DMReadAction.createDmData(dmFiles[ii], appMediator);
            if (dmData != null) {
                // DM配列
                DMPolyline[] dmPolylineArray = dmData.getDmPolylineArray();
                // A file with a null polyline array produces no count line in the report.
                if (dmPolylineArray != null) {
                    // This count is per file and restarts at zero for each DM file.
                    int kosu = 0;
                    // 繰り返す
                    for (int ij = 0; ij < dmPolylineArray.length; ij++) {
                        // 分類コード
                        int classCode = dmPolylineArray[ij].getClassCode();
                        // 等高線の場合
                        if (DMInfo.isContour(classCode)) {
                            // Only polylines whose class code DMInfo classifies as a contour are
                            // converted; every other DM feature is ignored.
                            Polyline3d wrkPolyline3d = dmPolylineArray[ij].createPolyline3d();
                            // The list was sized to the file count, so it simply grows as contours
                            // are added.
                            polyline3dList.add(wrkPolyline3d);
                            kosu++;
                        } // end of if
                    } // end of ij
                    // One report line per readable file, with the count comma-formatted, for
                    // example 1,234.
                    landReport.report(Reportable.REPORT, dmFiles[ii].getAbsolutePath() + " 等高線の数 = "
                            + Fmt.insertComma(kosu));
                } // end of if
            } // end of if
        } // end of ii
        // 表示する
        this.appMediator.showReportLastRow();
        // メモリ状況の更新
        this.appMediator.updateMemoryStatus();
        // Polyline3d配列の作成
        Polyline3d[] polyline3ds = Polyline3dUtil.systemArraycopy(polyline3dList);
        // 異常処理
        if (polyline3ds == null) {
            // A null array means there is nothing to triangulate, and the method returns without a
            // report line.
            return;
        } // end of if
          // TriPointTileの作成
        TriPointTile triPointTile = TINUtil.createTriPointTile(polyline3ds, null,
                false/* zIsOne */, false/* ckOdakaMindo */, appMediator.getLandFrame());
        // 異常処理
        if (triPointTile == null) {
            // A null tile ends processing quietly; any message is left to createTriPointTile.
            return;
        } // end of if
        // size() of the tile is reported as the number of triangles generated from the contours.
        int kosu = triPointTile.size();
        landReport.report(Reportable.REPORT, "等高線から発生したTINの三角形の数 = " + Fmt.insertComma(kosu));
        // TriPoint配列の取得
        TriPoint[] triPoint0 = triPointTile.getTriPointArray();
        // 保存先の指定がない場合
        if (saveTinFull == null) {
            // Without a path for the full TIN the method returns here, so the max-edge filtering
            // and the filtered file only happen when this path is set.
            return;
        } // end of if
          // 保存する場合 - 全ての三角形
        if (saveTinFull != null) {
            // TIN(.txt)ファイル保存
            TINTxtWriterUtil.saveTinTxt(triPoint0, saveTinFull, hasLicense, landReport);
        } // end of if
          // 最大辺長逓減後の三角形
        TriPoint[] triPoint1 = TriPointUtil.removeLongEdgeTriangle(triPoint0,
                this.dmFromFolderToTin2Dialog.getMaxLength());
        // 異常対応
        if (triPoint1 == null) {
            // A null result is reported as no triangle having all edges within the dialog's
            // maximum length.
            landReport.report("指定された辺長以下の三角形がありません");
            // Returning here means the filtered TIN file is not written.
            return;
        } // end of if
          // 保存する場合
        if (saveTinFiltered != null) {
            // TIN(.txt)ファイル保存
            TINTxtWriterUtil.saveTinTxt(triPoint1, saveTinFiltered, hasLicense, landReport);
        } // end of if
          // 出力
        Chk.wrt("DMFromFolderToTin2Action::process04 triPoint0.length = "
                + Fmt.insertComma(triPoint0.length));
        // Debug output through Chk; the label names process04 although it runs in process10.
        Chk.wrt("DMFromFolderToTin2Action::process04 triPoint1.length = "
                + Fmt.insertComma(triPoint1.length));
    }

    /**
     * 処理00-02
     * 
     * @param dmFiles         DMファイル配列
     * @param saveTinFull     等高線に接する三角形を保存するTIN(.txt)ファイル
     * @param saveTinFiltered 最大辺長逓減後の三角形を保存するTIN(.txt)ファイル
     * @param saveShpPolygon  輪郭線を保存するSHPファイル
     * @param checkInfo0      CheckInfo
     * @param checkInfo1      CheckInfo
     */
    private void process20(File[] dmFiles, File saveTinFull, File saveTinFiltered,
                           File saveShpPolygon, CheckInfo checkInfo0, CheckInfo checkInfo1) {
        // TIN（.txt）フォルダ
        String tinTxtFolder = this.dmFromFolderToTin2Dialog.getOpenTinTxtRiver();
        // 入力フォルダの指定がない場合
        if (tinTxtFolder == null || tinTxtFolder.length() == 0) {
            // Process20 needs a second input, a folder of TIN .txt files, taken from the dialog's
            // river TIN setting.
            landReport.report(Reportable.WARNING,
                    "DMから作成したTIN(.txt)の入力フォルダが指定されていません");
            // Nothing is read from the DM files when the TIN folder is not set, because this check
            // comes first.
            return;
        } // end of if
        // TIN(.txt)/読込フォルダ
        File tinTxtFolderFile = new File(tinTxtFolder);
        // TIN(.txt)のフォルダがない場合
        if (!tinTxtFolderFile.exists()) {
            // As with the DM folder, only a nonexistent path fails here.
            landReport.report(Reportable.WARNING,
                    tinTxtFolderFile.getAbsolutePath() + "　TIN(.txt)の入力フォルダがありません");
            // The check stops processing before any DM data is loaded.
            return;
        } // end of if
          // TXTファイル配列の取得
        File[] txtFiles = TXTFileUtil.listupTxtFiles(tinTxtFolderFile, landReport);
        // 異常対応
        if (txtFiles == null) {
            // A null file list is handled as meaning the folder holds no .txt files.
            landReport.report(Reportable.WARNING, tinTxtFolderFile.getAbsolutePath() + "　.txtファイルがありません");
            // Processing stops here with only this warning in the report.
            return;
        } // end of if
          // TriPoint配列の作成
        TriPoint[] triPoint0 = TINTxtReaderUtil.createTriPointArray(txtFiles, this, landReport);
        // TIN(.txt)が無い場合
        if (triPoint0 == null) {
            // All .txt files are merged into one triangle array, and this action is passed as the
            // progress owner; null means no triangles were read.
            landReport.report(Reportable.WARNING, tinTxtFolderFile.getAbsolutePath()
                    + "　TINの三角形がありません");
            // Processing stops here before the DM files are read.
            return;
        } // end of if
          // 出力
        Chk.wrt("DMFromFolderToTin2Action::process20 triPoint0.length = "
                + Fmt.insertComma(triPoint0.length));
        // Polylineリスト
        ArrayList<Polyline3d> polyline3dList = new ArrayList<Polyline3d>(100000);
        // The progress fields now track DM file reading, replacing whatever the TIN reader set.
        super.measureString0 = "DMをリード";
        // The total shown in progress is the number of DM files.
        super.measureCountAll = dmFiles.length;
        // This loop repeats the contour collection in process10, but sizes the list to 100000 up
        // front.
        for (int ii = 0; ii < dmFiles.length; ii++) {
            // 進捗状況
            measureCountCurrent = ii;
            // Progress is shown 1-based, followed by the file count.
            measureString1 = (ii + 1) + " / " + dmFiles.length + " " + dmFiles.length;
            // Unreadable DM files yield null and are skipped without a report.
            DMData dmData = DMReadAction.createDmData(dmFiles[ii], appMediator);
            // Only files that yield DM data contribute contours.
            if (dmData != null) {
                // DM配列
                DMPolyline[] dmPolylineArray = dmData.getDmPolylineArray();
                // A file with no polyline array adds no contours and no report line.
                if (dmPolylineArray != null) {
                    // Per-file contour count, reset for each file.
                    int kosu = 0;
                    // 繰り返す
                    for (int ij = 0; ij < dmPolylineArray.length; ij++) {
                        // 分類コード
                        int classCode = dmPolylineArray[ij].getClassCode();
                        // 等高線の場合
                        if (DMInfo.isContour(classCode)) {
                            // Contour polylines keep their 3D points, but only x and y are used
                            // when vertices are matched later.
                            Polyline3d wrkPolyline3d = dmPolylineArray[ij].createPolyline3d();
                            // All contours from all files share one list, so the segment tile
                            // covers the whole folder.
                            polyline3dList.add(wrkPolyline3d);
                            // Counts only the polylines kept as contours.
                            kosu++;
                        } // end of if
                    } // end of ij
                    // Per-file contour count, comma-formatted for the report.
                    landReport.report(Reportable.REPORT, dmFiles[ii].getAbsolutePath() + " 等高線の数 = "
                            + Fmt.insertComma(kosu));
                } // end of if
            } // end of if
        } // end of ii
          // Polyline3d配列の作成
        Polyline3d[] polyline3ds = Polyline3dUtil.systemArraycopy(polyline3dList);
        // 異常処理
        if (polyline3ds == null) {
            // An empty contour set ends processing without a warning.
            return;
        } // end of if
        // 等高線の線分タイル
        CheckSegmentTile checkSegmentTile = Polyline3dUtil.createCheckSegmentTile(polyline3ds);
        // 表示する
        this.appMediator.showReportLastRow();
        // メモリ状況の更新
        this.appMediator.updateMemoryStatus();
        // 等高線上の三角形のリスト
        ArrayList<TriPoint> tpRekkaList = new ArrayList<TriPoint>(triPoint0.length);
        // 三角形の頂点
        Point3d[] apexPoint3ds = new Point3d[3];
        // 繰り返す
        for (int ii = 0; ii < triPoint0.length; ii++) {
            // Point3d配列に入れる
            apexPoint3ds[0] = triPoint0[ii].apex0;
            // The three-slot vertex array is reused for every triangle; all three slots are
            // overwritten each pass, so no vertex is carried over from the previous triangle.
            apexPoint3ds[1] = triPoint0[ii].apex1;
            // Vertex order does not matter, because any one vertex on a contour selects the
            // triangle.
            apexPoint3ds[2] = triPoint0[ii].apex2;
            // 等高線上の頂点があるかのフラグ
            boolean visited = false;
            // 繰り返す
            for (int ij = 0; ij < apexPoint3ds.length; ij++) {
                // Only x and y are tested, so elevation is ignored: if apex0 misses but apex1 lies
                // on a segment, the triangle is kept and apex2 is never tested.
                if (checkSegmentTile.isOnSegment(apexPoint3ds[ij].x, apexPoint3ds[ij].y)) {
                    // One matching vertex is enough to mark the triangle as touching a contour.
                    visited = true;
                    // Stops testing the remaining vertices once one has matched.
                    break;
                }
            }
            // 等高線に近接する場合
            if (visited) {
                // The same TriPoint objects as in triPoint0 are collected; nothing is copied here.
                tpRekkaList.add(triPoint0[ii]);
            } // end of if
        } // end of ii
          // TriPointの配列にする
        TriPoint[] triPoint1 = TriPointUtil.systemArraycopy(tpRekkaList);
        // 等高線に接する三角形がない場合
        if (triPoint1 == null) {
            // A null array from systemArraycopy is reported as no TIN triangle touching a DM
            // contour.
            landReport.report(Reportable.WARNING, tinTxtFolderFile.getAbsolutePath()
                    + "　DMの等高線に接しているTINの三角形がありません");
            // Neither the TIN file nor the shapefile is written when no triangle matches.
            return;
        } // end of if
          // 出力
        Chk.wrt("DMFromFolderToTin2Action::process20 triPoint1.length = "
                + Fmt.insertComma(triPoint1.length));
        // TINファイル作成
        if (saveTinFull != null) {
            // TIN(.txt)ファイル保存
            TINTxtWriterUtil.saveTinTxt(triPoint1, saveTinFull, hasLicense, landReport);
            // 表示する
            this.appMediator.showReportLastRow();
        } // end of if
          // TriPointTileの作成
        TriPointTile tile = TriPointTile.createTriPointTile(triPoint1);
        // PolygonOutside配列に変換する
        PolygonOutside[] polygonOutside = TriPointTileUtil.createPolygonOutsie(tile);
        // nullの場合
        if (polygonOutside == null) {
            // A null outline result goes only to the error log; the report gets no warning, and no
            // shapefile is written.
            ErrorLog.println("DMFromFolderToTin2Action::process20 null polygonOutside");
            // Returns before the outline count is reported.
            return;
        } // end of if
          // 出力
        landReport.report(Reportable.REPORT, "等高線に接するTINの三角形からの輪郭線の数 = "
                + polygonOutside.length);
        // Debug copy of the outline count already written to the report.
        Chk.wrt("DMFromFolderToTin2Action::process20 polygonOutside.length = "
                + polygonOutside.length);
        // The outlines are still built and counted when no shapefile path is given; only the
        // writing is skipped.
        if (saveShpPolygon != null) {
            // SHP(.shp)ファイル保存
            saveShpFilePolygon(polygonOutside, saveShpPolygon);
        } // end of if
    }

    /**
     * SHP(.shp)ファイル保存
     *
     * @param polygonOutside PolygonOutside[]
     * @param saveSHP        保存するSHPファイル
     */
    private void saveShpFilePolygon(PolygonOutside[] polygonOutside, File saveSHP) {
        // フィールド名
        String[] fieldNames = new String[2];
        // フィールドタイプ
        char[] fieldTypes = new char[fieldNames.length];
        // フィールド長さ
        int[] fieldLength = new int[fieldNames.length];
        // フィールド小数点以下の桁数
        int[] fieldDecimal = new int[fieldNames.length];
        // フィールド数値フラグ
        int[] numericFlag = null;
        // インデックス配列
        int[] hasIndexes = null;
        // フィールド名配列「ID」
        int ii = 0;
        // The field order set here, ID in slot 0 and AREA in slot 1, is the column order of the
        // attribute table.
        fieldNames[ii] = FIELD_NAME_ID;
        // 'N' is the dBASE numeric type, used for both fields.
        fieldTypes[ii] = 'N';
        // Width and decimals for the ID column, which holds the 1-based sequence number given to
        // each polygon.
        fieldLength[ii] = 10;
        // Decimal count for ID, kept as given; the value written is the integer ij + 1.
        fieldDecimal[ii] = 9;
        // Advances to slot 1 for the AREA field.
        ii++;
        // フィールド名配列「AREA」
        fieldNames[ii] = FIELD_NAME_AREA;
        // AREA is numeric too; each polygon's 2D area is written into it.
        fieldTypes[ii] = 'N';
        // In a dBASE numeric field the width includes the decimal point, so 13 with 3 decimals
        // leaves 9 integer digits.
        fieldLength[ii] = 13;// 12.3
        // Three decimal places for the area values.
        fieldDecimal[ii] = DECIMAL_PLACE_3;
        // SHPData
        SHPData shpData = new SHPData(15/* shpType */, saveSHP.getName()/* theme */,
                saveSHP.getAbsolutePath(), fieldNames, fieldTypes, fieldLength, fieldDecimal,
                numericFlag, hasIndexes, landReport);
        // 編集可能にする
        shpData.setEditable();
        // 設定
        for (int ij = 0; ij < polygonOutside.length; ij++) {
            // SHPRecord
            SHPRecord tmpShpRecord = shpData.createNewRecord();
            // ID配列に連番を追加
            tmpShpRecord.setAttributeInt(FIELD_NAME_ID, ij + 1/* ID */);
            // 面積配列に面積を追加
            tmpShpRecord.setAttributeDouble(FIELD_NAME_AREA, polygonOutside[ij].getArea2D()/* area */);
            // 輪郭線を追加
            SHPRecordUtil.addPolygonOutside(tmpShpRecord, polygonOutside[ij]);
            // SHPRecordを追加
            shpData.addRecord(tmpShpRecord);
        } // end of ij
          // SHPファイルを書き込む
        SHPWriteUtil.writeShpPoly(shpData.getFullName(), shpData, 0/* currentRow */,
                -1/* originalRow */, false/* needChangeFileName */, landReport,
                !this.hasLicense/* isDifferentZ */);
    }

}
