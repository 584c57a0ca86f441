/*
 * Turns two-dimensional shapefiles into Z-typed shapefiles by reading each live record's value in
 * a chosen attribute field and writing it as that record's Z. processDialog (interactive) or
 * processDialogForBatch (no dialog shown) prepares the reused dialog, and the run then passes
 * through process00 to process05 in a fixed chain that reports the licence and parameters,
 * validates input and output paths, converts one file at a time, and optionally raises coincident
 * points to their highest Z. The dialog, the hasLicense flag, landReport and the progress text
 * measureString0 are shared across these steps, so the dialog must be set up before process00 is
 * called.
 */
package ixdefen.main.shp;

import java.io.File;

import ixdefen.check.PointChecker;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * SHPを三次元化(フィールド値参照)
 */
public class SHPTo3DFile1Action extends WelraTroAction {

    private static final long serialVersionUID = 1L;
    /**
     * ダイアログに表示するメニュー名
     */
    private static final String MENU_NAME = "SHPを三次元化(フィールド値参照)";

    /**
     * 一致判定で許容する値1mm
     */
    private static final double TOLELANCE_1_MM = 0.001;

    /** 
     * ダイアログ
     */
    private SHPTo3DFile1Dialog shpTo3DFile1Dialog;

    /**
     * コンストラクタ
     * @param hasLicense
     *              trueの時：ダイアログを問い合わせなしに開く<br>
     *              falseの時：ダイアログを問い合わせありで開く
     * @param appMediator
     *              アプリケーション中央司令塔
     */
    public SHPTo3DFile1Action(boolean hasLicense, AppMediator appMediator) {
        // Hands the menu label and the licence flag to the base action; the flag decides later
        // whether output is written as the lite version.
        super(MENU_NAME, hasLicense, appMediator);
    }

    /**
     * ライセンスがあるかチェック
     */
    private void processCheckLicense() {
        // ライセンスがあるかチェック
        if (AppOpt.isLicenseOK()) {
            // The flag is only ever raised here, never lowered, so a true value given to the
            // constructor stays true even when AppOpt reports no licence.
            hasLicense = true;
        }
    }

    /**
     * 処理実行（ダイアログ操作）
     * @return true = OK押下<br>
     *         false = キャンセル押下またはダイアログを閉じる
     */
    @Override
    public boolean processDialog() {
        // ライセンスがあるかチェック
        processCheckLicense();

        // ライセンスがないときは実行を打ち切るか問い合わせ
        if (!hasLicense) {
            // Without a licence the user may still continue, and the file is then written with
            // isLiteVersion set to true; answering no ends the action before the dialog opens.
            String msg = "ライセンスが設定されていないので、一部の情報を出力しません";
            if (!appMediator.showConfirmDialog(MENU_NAME, msg)) {
                return false;
            }
        }

        // クラス名を取得
        String className = Util.getClassName();

        // 親フレームを取得
        LandFrame landFrame = appMediator.getLandFrame();

        // ダイアログを使いまわし
        if (shpTo3DFile1Dialog == null) {
            // ダイアログの生成
            shpTo3DFile1Dialog =
                    new SHPTo3DFile1Dialog(MENU_NAME, className, null, appMediator);
            // The dialog is built and sized once, and pack runs before centering so that
            // setLocationToCenter works from the dialog's real size.
            shpTo3DFile1Dialog.initialize();
            shpTo3DFile1Dialog.pack();
            // 画面中心に設定
            shpTo3DFile1Dialog.setLocationToCenter(landFrame);
        } else {
            // A reused dialog is initialised again on every run rather than rebuilt.
            shpTo3DFile1Dialog.initialize();
        }

        // 画面表示
        shpTo3DFile1Dialog.setVisible(true);

        // キャンセル押下またはダイアログを閉じる
        if (!shpTo3DFile1Dialog.isOK()) return false;

        // Reached only when the user confirmed with OK; the chosen settings stay in the dialog for
        // the process chain to read.
        return true;
    }

    /**
     * 一括処理実行（ダイアログ操作なし）
     * @param batchFile     一括処理ファイル
     * @param reportable    レポーター
     */
    public void processDialogForBatch(File batchFile, Reportable reportable) {

        // ライセンスがあるかチェック
        processCheckLicense();

        // クラス名を取得
        String className = Util.getClassName();

        // 親フレームを取得
        LandFrame landFrame = appMediator.getLandFrame();

        // ダイアログを使いまわし
        if (shpTo3DFile1Dialog == null) {
            // ダイアログの生成
            shpTo3DFile1Dialog =
                    new SHPTo3DFile1Dialog(MENU_NAME, className, batchFile, appMediator);
            // In batch mode the batch file is given to the dialog's constructor, and the dialog is
            // never made visible, so its settings come from that file rather than from the user.
            shpTo3DFile1Dialog.initialize();
            shpTo3DFile1Dialog.pack();
            // 画面中心に設定
            shpTo3DFile1Dialog.setLocationToCenter(landFrame);
        } else {
            // iniファイルの更新
            shpTo3DFile1Dialog.updateIni(true, batchFile);
            // For a reused dialog, updateIni with the batch file runs first so the next initialise
            // starts from the batch settings.
            shpTo3DFile1Dialog.initialize();
        }
    }

    /**
     * 処理実行
     *
     * @param action
     *              チェック情報
     * @param actionTwo
     *              チェック情報
     * @param rect3dAlpha
     *              対象領域
     * @return 常にtrue
     */
    @Override
    public boolean process00(CheckInfo action, CheckInfo actionTwo, Rect3d rect3dAlpha) {
        // Returns true whatever happens below; missing inputs, failed reads and failed writes show
        // up only as report entries.
        process01(action, actionTwo, rect3dAlpha);
        return true;
    }

    /**
     * 処理実行（ライセンスの報告）
     *
     * @param action
     *              チェック情報
     * @param actionTwo
     *              チェック情報
     * @param rect3dAlpha
     *              対象領域
     */
    private void process01(CheckInfo action, CheckInfo actionTwo, Rect3d rect3dAlpha) {

        // ライセンスが設定されていないとき
        if (!hasLicense) {
            // The missing licence is only a warning; conversion still runs and writes lite output.
            landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
        }

        // 処理02
        process02(action, actionTwo, rect3dAlpha);
    }

    /**
     * 処理実行（パラメータの報告）
     *
     * @param action
     *              チェック情報
     * @param actionTwo
     *              チェック情報
     * @param rect3dAlpha
     *              対象領域
     */
    private void process02(CheckInfo action, CheckInfo actionTwo, Rect3d rect3dAlpha) {

        // パラメータを報告
        landReport.report(Reportable.REPORT, "フィールド名 = 「" + shpTo3DFile1Dialog.getFieldName() + "」");
        // Both elevation options are reported, but only the higher-Z option changes what process04
        // does.
        landReport.report(Reportable.REPORT, "処理しない = " + shpTo3DFile1Dialog.isToSameElevationNot());
        landReport.report(Reportable.REPORT, "高い方のZを採る = " + shpTo3DFile1Dialog.isToSameElevationHigher());

        // 処理03
        process03(action, actionTwo, rect3dAlpha);
    }

    /**
     * 処理実行（入出力の確認）
     *
     * @param action
     *              チェック情報
     * @param actionTwo
     *              チェック情報
     * @param rect3dAlpha
     *              対象領域
     */
    private void process03(CheckInfo action, CheckInfo actionTwo, Rect3d rect3dAlpha) {

        // フォルダ指定のとき
        if (!shpTo3DFile1Dialog.isFileOrFolderFile()) {

            // 「SHPファイル」が指定されたかチェック
            String openShp = shpTo3DFile1Dialog.getOpenShp();
            // In folder mode an empty input ends the run silently, without the warning that file
            // mode gives.
            if (openShp == null || openShp.length() == 0) {
                // 実行打ち切り
                return;
            }

            // 入力が存在するかチェック
            File openShpFile = new File(openShp);
            if (!openShpFile.exists()) {
                landReport.report(Reportable.WARNING, openShpFile.getAbsolutePath() + "がありません");
                // 実行打ち切り
                return;
            }

            // SHPファイルをリストアップ
            File[] files = SHPUtil.listupShpFiles(openShpFile, landReport);
            // A null list ends the run here; any explanation is left to listupShpFiles, which is
            // given landReport.
            if (files == null) {
                // 実行打ち切り
                return;
            }

            // 「SHPファイル」の保存フォルダが指定されたかチェック
            String saveShp = shpTo3DFile1Dialog.getSaveShp();
            if (saveShp == null || saveShp.length() == 0) {
                String msg = "シェープファイルの保存フォルダが指定されていません";
                landReport.report(Reportable.WARNING, msg);
                return;
            }

            // 「SHPファイル」の保存フォルダが存在するかチェック
            File saveFolder = new File(saveShp);
            // Only existence is checked, not that the path is a directory; each output keeps the
            // input's file name inside this folder, e.g. roads.shp goes to saveFolder/roads.shp.
            if (!saveFolder.exists()) {
                landReport.report(Reportable.WARNING, saveFolder.getAbsolutePath() + "がありません");
                return;
            }

            // SHPファイルリストで繰り返し
            for (int ii=0; ii<files.length; ii++) {
                // 進捗バー表示中に表示する文字列用(進捗バー表示用)
                measureString0 = (ii + 1) + " / " + files.length + " " + files[ii].getName();
                // 出力ファイルを作成
                File outputFile = new File(saveFolder, files[ii].getName());
                // 処理04
                process04(files[ii], outputFile, action, actionTwo, rect3dAlpha);

                // 最終行のReportを表示
                appMediator.showReportLastRow();
            }
            // Returning here keeps folder mode from falling into the single-file checks below.
            return;
        }


        // [--- ファイル指定のとき ----------------]

        // 入力ファイルが指定されたかチェック
        String openShp = shpTo3DFile1Dialog.getOpenShp();
        // File mode warns on every missing or invalid path, unlike the silent first check in
        // folder mode.
        if (openShp == null || openShp.length() == 0) {

            landReport.report(Reportable.WARNING, "入力のTIN(.txt)ファイルが指定されていません");
            return;
        }

        // 入力ファイル
        File openShpFile = new File(openShp);

        // 入力ファイルが存在するかチェック
        if (!openShpFile.exists()) {

            landReport.report(Reportable.WARNING, "ファイル[" + openShp + "]がありません");
            return;
        }

        // 入力がファイルかチェック
        if (!openShpFile.isFile()) {

            // Rejects directories, so a folder path given while file mode is selected stops here.
            landReport.report(Reportable.WARNING, "ファイル[" + openShp + "]はファイルではありません");
            return;
        }

        // 「SHPファイル」の保存ファイルが指定されたかチェック
        String saveShp = shpTo3DFile1Dialog.getSaveShp();
        // The save path must not be empty; whether its parent folder exists is not checked before
        // writing.
        if (saveShp == null || saveShp.length() == 0) {
            String msg = "シェープファイルの保存ファイルが指定されていません";
            landReport.report(Reportable.WARNING, msg);
            return;
        }

        // 拡張子が.shpでないときは.shpを付加
        if (!StringUtil.isSameExtension(saveShp, "shp")) {
            // Any name whose extension differs from shp gets one added, e.g. "out" becomes
            // "out.shp" and "out.txt" becomes "out.txt.shp".
            saveShp = saveShp + ".shp";
        }

        // 保存ファイル
        File saveFile = new File(saveShp);

        // 進捗バー表示中に表示する文字列用(進捗バー表示用)
        measureString0 = openShpFile.getName();

        // 処理04
        process04(openShpFile, saveFile, action, actionTwo, rect3dAlpha);
    }

    /**
     * 処理実行（1ファイルの三次元化）
     *
     * @param openShpFile
     *              オープンするSHPファイル
     * @param saveShpFile
     *              保存するSHPファイル
     * @param action
     *              チェック情報
     * @param actionTwo
     *              チェック情報
     * @param rect3dAlpha
     *              対象領域
     */
    private void process04(File openShpFile, File saveShpFile,
            CheckInfo action, CheckInfo actionTwo, Rect3d rect3dAlpha) {

        // SHPファイルを読込み
        SHPData data = SHPReadAction.readShpFile(openShpFile, appMediator);
        // A null result means the read failed; no further message is added here.
        if (data == null) {
            return;
        }

        // 指定したフィールドがシェープの全フィールドリストにあるかチェック
        String fieldName = shpTo3DFile1Dialog.getFieldName();
        // The field must exist in the file; a missing field stops this file only, and in folder
        // mode the loop moves on to the next file.
        if (!data.hasFieldName(fieldName)) {
            String msg = data.getFullName() + "にはフィールド " + fieldName + " がありません";
            landReport.report(Reportable.WARNING, msg);
            return;
        }

        // 生存レコードを取得
        SHPRecord[] shpRecords = data.getRecordArrayAlive();
        // Only a null array is treated as no records; an empty array passes and a file with zero
        // records is written.
        if (shpRecords == null) {
            // レコードがない
            String msg = data.getFullName() + "にはレコードがありません";
            landReport.report(Reportable.WARNING, msg);
            return;
        }

        // シェープのタイプをZ付きのタイプに変更
        int shapeType = data.getShapeType();
        // The type name is read before any change, so warnings show the file's type as it was
        // read.
        String shapeTypeName = data.getShapeTypeName(true);
        switch (shapeType) {
            // 1 = Point -> 11 = PointZ
            case SHPData.SHAPE_TYPE_POINT_0 : {
                data.setShapeType(SHPData.SHAPE_TYPE_POINT_Z);
                break;
            }
            // 3 = PolyLine -> 13 = PolyLineZ
            case SHPData.SHAPE_TYPE_POLYLINE_0 : {
                data.setShapeType(SHPData.SHAPE_TYPE_POLYLINE_Z);
                break;
            }
            // 5 = Polygon -> 15 = PolygonZ
            case SHPData.SHAPE_TYPE_POLYGON_0 : {
                data.setShapeType(SHPData.SHAPE_TYPE_POLYGON_Z);
                break;
            }
            // 8 = MultiPoint -> 18 = MultiPointZ
            case SHPData.SHAPE_TYPE_MULTI_POINT_0 : {
                data.setShapeType(SHPData.SHAPE_TYPE_MULTI_POINT_Z);
                break;
            }
            case SHPData.SHAPE_TYPE_POINT_Z :
            case SHPData.SHAPE_TYPE_POLYLINE_Z :
            case SHPData.SHAPE_TYPE_POLYGON_Z :
            case SHPData.SHAPE_TYPE_MULTI_POINT_Z : {
                // 何もしない
                break;
            }
            // Any other shape type ends processing of this file before any Z is set or anything is
            // written.
            default : {
                String msg = data.getFullName() + "のタイプ " + shapeTypeName + " は対象外です";
                landReport.report(Reportable.WARNING, msg);
                return;
            }
        }

        // レコードで繰り返し
        for (int ii=0; ii<shpRecords.length; ii++) {

            // 値が得られないときのZ
            double z = -999.0;

            // フィールドの属性値を取得
            String attString = shpRecords[ii].getAttributeString(fieldName);
            // Each live record gets exactly one Z: a blank or non-numeric field leaves the -999.0
            // default and raises an ATTENTION entry, e.g. "12.5" gives 12.5 while "abc" gives
            // -999.0; record numbers in messages count live records from 1.
            if (attString == null || attString.length() == 0) {
                String msg = openShpFile.getName() + " レコード番号=" + (ii + 1)
                        + " フィールドが空白です";
                landReport.report(Reportable.ATTENTION, msg);

            } else if (!StringUtil.isNumber(attString)) {
                // The raw text is appended so the bad value can be found in the source attributes.
                String msg = openShpFile.getName() + " レコード番号=" + (ii + 1)
                        + " フィールドが数値ではありません " + attString;
                landReport.report(Reportable.ATTENTION, msg);

            } else {
                // フィールドのAttributeの数値をZにセット
                z = StringUtil.parseDouble(attString);
            }

            // Z値を設定
            shpRecords[ii].setZ(z);
        }

        // 同一座標で、高い方のZを採るとき
        if (shpTo3DFile1Dialog.isToSameElevationHigher()) {
            // Runs after the loop above has set every record's Z, so the merge works on the
            // heights taken from the field.
            process05(data);
        }

        // 試用版を出力するか
        boolean isLiteVersion = !hasLicense;

        // SHPファイルを書込み
        boolean result =
            SHPWriteUtil.writeShpFile(data, saveShpFile, landReport,
                "レコード数=" + Fmt.insertComma(shpRecords.length), isLiteVersion);

        // 正常終了した場合プロジェクションファイルをコピー
        if (result) {

            // PRJファイルをコピー
            PRJWriter.copyPrjFile(openShpFile, saveShpFile, landReport);
        }
    }

    /**
     * 処理実行（同一座標で、高い方のZを採るとき）
     */
    private void process05(SHPData data) {

        // ポリライン・ポリゴン系のとき
        if (data.isPoly()) {

            // ポリ用のPointCheckerを作成
            PointChecker pointChecker = SHPDataUtil.createPointCheckerPoly(data);
            // A null checker skips the merge silently, and the file is still written with the
            // field values.
            if (pointChecker == null) {
                // PointCheckerを作成できない
                return;
            }

            // 対象領域を取得
            Rect3d rect3d = pointChecker.getRect3d();
            // Without a bounding box the merge is abandoned and logged, and output keeps the field
            // values.
            if (rect3d == null) {
                ErrorLog.println("SHPTo3DFile1Action::process05 rect3d is null for Poly");
                return;
            }
            // Chk.wrt lines only trace the Z range and record count and do not affect the result.
            Chk.wrt("SHPTo3DFile1Action::process05 rect3d.maxZ = " + rect3d.maxZ);
            Chk.wrt("SHPTo3DFile1Action::process05 rect3d.minZ = " + rect3d.minZ);

            // 生存レコードを取得
            SHPRecord[] shpRecords = data.getRecordArrayAlive();
            Chk.wrt("SHPTo3DFile1Action::process05 shpRecord.length = " +
                Fmt.insertComma(shpRecords.length));

            // レコードで繰り返し
            for (int ii=0; ii<shpRecords.length; ii++) {

                // ポリライン型を取得
                SHPPolyline[] shpPolylines = shpRecords[ii].getShpPolylineAlive();
                // Records with no live polylines are skipped and keep their field Z.
                if (shpPolylines == null) {
                    continue;
                }

                // ポリラインで繰り返し
                for (int jj=0; jj<shpPolylines.length; jj++) {

                    // ポイント数を取得
                    int pointCount = shpPolylines[jj].getCount();

                    // The X and Y arrays are read per polyline and indexed up to getCount, so each
                    // vertex is matched by its own plane coordinates.
                    double[] dX = shpPolylines[jj].getX();
                    double[] dY = shpPolylines[jj].getY();

                    // ポイントで繰り返し
                    for (int kk=0; kk<pointCount; kk++) {

                        // 同一平面座標で最も高いポイントを検索
                        Point3s keys =
                            pointChecker.searchHighestPoint2D(dX[kk], dY[kk], 1e-05);
                        // The first vertex with no match stops the whole merge: vertices already
                        // handled keep the raised Z, and all later ones keep their field Z.
                        if (keys == null) {
                            ErrorLog.println("SHPTo3DFile1Action::process05 " +
                                "point3s is null for ii=" + ii + " jj=" + jj + " kk=" + kk);
                            return;
                        }

                        // Z値を設定
                        shpPolylines[jj].setZ(kk, keys.z);
                    }
                }
            }
        } else if (data.isPoint()) {

            // ポイント用のPointCheckerを作成
            PointChecker pointChecker = SHPDataUtil.createPointCheckerPoint(data);
            // Point and multipoint data use a separate checker built from the point records.
            if (pointChecker == null) {
                // PointCheckerを作成できない
                return;
            }

            // Logs how many points the checker holds, for tracing only.
            Chk.wrt("SHPTo3DFile1Action::process05 pointChecker.getPointCount = " +
                Fmt.insertComma(pointChecker.getPointCount()));

            // 対象領域を取得
            Rect3d rect3d = pointChecker.getRect3d();
            // As in the poly branch, a missing bounding box ends the merge and keeps the field
            // values.
            if (rect3d == null) {
                ErrorLog.println("SHPTo3DFile1Action::process05 rect3d is null for Point");
                return;
            }

            Chk.wrt("SHPTo3DFile1Action::process05 rect3d.maxZ = " + rect3d.maxZ);
            Chk.wrt("SHPTo3DFile1Action::process05 rect3d.minZ = " + rect3d.minZ);

            // 生存レコードを取得
            SHPRecord[] shpRecords = data.getRecordArrayAlive();
            // Logs the live record count for tracing only.
            Chk.wrt("SHPTo3DFile1Action::process05 shpRecord.length = " +
                Fmt.insertComma(shpRecords.length));

            // レコードで繰り返し
            for (int ii=0; ii<shpRecords.length; ii++) {

                // ポイント型を取得
                SHPPoint[] shpPoints = shpRecords[ii].getShpPointAlive();

                // Records without live points keep the Z set from their field.
                if (shpPoints == null) {
                    continue;
                }

                // ポイントで繰り返し
                for (int jj=0; jj<shpPoints.length; jj++) {

                    // 同一平面座標で最も高いポイントを検索
                    Point3s keys =
                        pointChecker.searchHighestPoint2D(
                            shpPoints[jj].getCoordX(), shpPoints[jj].getCoordY(), 1e-05);
                    // A point found within 1e-05 of another takes the highest Z among them, e.g.
                    // two points at (10, 20) with Z 5 and 8 both end up with 8; a failed search
                    // ends the merge here, as in the poly branch.
                    if (keys == null) {
                        ErrorLog.println("SHPTo3DFile1Action::process05 " +
                            "point3s is null for ii=" + ii + " jj=" + jj);
                        return;
                    }

                    // Z値を設定
                    shpPoints[jj].setZ(keys.z);
                }
            }
        } else {
            // Data that is neither poly nor point is logged, and the file is written with the
            // field Z values unchanged.
            ErrorLog.println("SHPTo3DFile1Action::process05 unknown");
        }
    }
}
