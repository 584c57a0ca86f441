/*
 * Reads every file in a chosen folder whose name contains "_plg.txt" and turns the vertex rings in
 * those files into one polygon shapefile, showing both the rings as read and the polygons as
 * saved. processDialog must run first: it checks the license, shows the dialog and validates the
 * folder, and process02 later reads the folder and save path back from that same dialog. process03
 * parses each file into closed, reversed rings and grows the shared rectangle. process02 then
 * pairs outer and inner rings, merges them through PolygonArea, pairs them again and writes one
 * record per result with a numeric ID field. The two display counters are reset at the start of
 * each run and advanced as entries are added to the two CheckInfo lists.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.PolygonArea;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * フォルダ内の*_plg.txtを読み取り、ポリゴンのシェープファイルに変換するアクションクラスです。
 */
public class SHPPolygonFromPlgCsvAction extends WelraTroAction {

    private static final long serialVersionUID = 1L;

    //メニュー表示名
    private static final String MENU_NAME = "\u6c34\u90e8\u306eplg.txt\u3092\u30b7\u30a7\u30fc\u30d7\u30d5\u30a1\u30a4\u30eb\u306b\u5909\u63db";

    //CSVから読み取るときのエンコード指定
    private static final String CSV_ENCODING = "Windows-31J";

    //点の画面表示用Z値
    private static final double COORD_Z_CONFIRM = -1000.0;
    //点の画面表示用Z値
    private static final double COORD_Z_CHECKED = -1001.0;
    //"ID"フィールド名
    private static final String FIELD_NAME_ID = "ID";

    //ダイアログ
    private SHPPolygonFromPlgCsvDialog shpPolygonFromPlgCsvDialog;

    //ライセンスチェックの要否
    private boolean isCheckLicense;

    //読み取ったポリゴンの表示番号
    private int consecutiveChecked;

    //保存したポリゴンの表示番号
    private int consecutiveConfirm;

    /**
     * コンストラクタ
     * 
     * @param isCheckLicense
     *            ライセンスチェックの要否。真ならライセンスチェックを実行し、ライセンスがなければ警告を表示します。
     *            偽ならライセンスチェックしません。
     * @param appMediator
     *            AppMediator
     */
    public SHPPolygonFromPlgCsvAction(boolean isCheckLicense,
            AppMediator appMediator) {
        // The menu name doubles as the action's display name; the license flag is only stored here
        // and is read in processDialog.
        super(MENU_NAME, appMediator);
        this.isCheckLicense = isCheckLicense;
    }

    /**
     * {@inheritDoc}
     * <p>
     * ダイアログで入力値を取得
     */
    @Override
    public boolean processDialog() {
        //ライセンスチェックの実行
        if (isCheckLicense) {
            //ライセンスチェックの実行
            boolean isOK = AppOpt.isLicenseOK();
            // hasLicense is negated later into isNoLicense for SHPWriteUtil.writeShpPoly, so an
            // unlicensed run still writes the file, only with that flag set.
            if (isOK) {
                this.hasLicense = true;
            } else {
                //ライセンスがなければ警告ダイアログ表示
                this.appMediator.showWarningDialog(MENU_NAME,
                        "\u30e9\u30a4\u30bb\u30f3\u30b9\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u306a\u3044\u306e\u3067\u3001\u4e00\u90e8\u306e\u30c7\u30fc\u30bf\u304c\u4fdd\u5b58\u3055\u308c\u307e\u305b\u3093");
                this.hasLicense = false;
            }
        } else {
            //"ライセンスチェックなし"の場合は常に正しい
            this.hasLicense = true;
        }
        //ダイアログ作成
        LandFrame parentFrame = this.appMediator.getLandFrame();
        // The dialog is built once and reused; later calls only re-run initialize, so packing and
        // centering on the frame happen on the first call alone.
        if (this.shpPolygonFromPlgCsvDialog == null) {
            this.shpPolygonFromPlgCsvDialog = new SHPPolygonFromPlgCsvDialog(MENU_NAME,
                    this.appMediator);
            this.shpPolygonFromPlgCsvDialog.initialize();
            this.shpPolygonFromPlgCsvDialog.pack();
            this.shpPolygonFromPlgCsvDialog.setLocationToCenter(parentFrame);
        } else {
            this.shpPolygonFromPlgCsvDialog.initialize();
        }
        //ダイアログ表示
        this.shpPolygonFromPlgCsvDialog.setVisible(true);
        // Returning false reports a cancelled dialog to the caller before any input is read.
        if (!this.shpPolygonFromPlgCsvDialog.isOK()) {
            return false;
        }
        //ダイアログからの入力値取得
        String openTxt = this.shpPolygonFromPlgCsvDialog.getOpenTxt();
        // A null or empty folder path is rejected with a warning before any file access is tried.
        if (openTxt == null || openTxt.length() == 0) {
            this.appMediator.showWarningDialog(
                    "\u5165\u529b\u30d5\u30a9\u30eb\u30c0\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
            return false;
        }
        //フォルダの検査
        File folder = new File(openTxt);
        if (!folder.exists()) {
            this.appMediator.showWarningDialog("\u30d5\u30a9\u30eb\u30c0[" + openTxt
                    + "]\u304c\u3042\u308a\u307e\u305b\u3093");
            return false;
        }
        if (!folder.isDirectory()) {
            this.appMediator.showWarningDialog("\u30d5\u30a9\u30eb\u30c0[" + openTxt
                    + "]\u306f\u30d5\u30a9\u30eb\u30c0\u3067\u306f\u3042\u308a\u307e\u305b\u3093");
            return false;
        }
        // listFiles returns null on an I/O error, so both null and an empty array are rejected. A
        // folder holding any file passes here; whether a name matches "_plg.txt" is only found out
        // in process02.
        File[] files = folder.listFiles();
        if (files == null || files.length == 0) {
            this.appMediator.showWarningDialog("\u30d5\u30a9\u30eb\u30c0[" + openTxt
                    + "]\u306b\u30d5\u30a1\u30a4\u30eb\u304c\u3042\u308a\u307e\u305b\u3093");
            return false;
        }
        return true;
    }

    /**
     * {@inheritDoc}
     * <p>
     * 変換処理と表示更新
     */
    @Override
    public boolean process00(//
            CheckInfo checkedInfo, //
            CheckInfo confirmInfo, //
            Rect3d rect3d, //
            GeoStateEdit edit) {
        //呼び出し
        process01(checkedInfo, confirmInfo, rect3d);
        // Always returns true, even when process02 stopped early or was cancelled; those outcomes
        // go to the report instead.
        return true;
    }

    /**
     * 表示更新<br>
     */
    private void process01(//
            CheckInfo checkedInfo, //
            CheckInfo confirmInfo, //
            Rect3d rect3d) {
        //表示の更新
        rect3d.minZ = -999.0;
        // The Z range is pinned to -999.0, the same Z that process03 gives every read vertex,
        // before process02 expands the rectangle with the rings.
        rect3d.maxZ = -999.0;
        //処理
        process02(checkedInfo, confirmInfo, rect3d);
        // measureCanceled is inherited; on cancel only a report line is written, but the scene
        // update below still runs.
        if (this.measureCanceled) {
            this.landReport.report(Reportable.REPORT,
                    "\u51e6\u7406\u304c\u9014\u4e2d\u3067\u30ad\u30e3\u30f3\u30bb\u30eb\u3055\u308c\u307e\u3057\u305f");
        } else if (this.appMediator.getTotalDataBox() == null) {
            //座標系の更新
            //シーンを取得
            TrunkScene trunkScene = this.appMediator.getTrunkScene();
            // With no total data box yet, the scene's map rectangle comes from the rings just
            // read, and the reference coordinate follows the scene center.
            if (trunkScene != null) {
                trunkScene.addMapRectangle(rect3d, false);
                //原点の取得
                Point3d center = trunkScene.getCenter();
                if (center != null) {
                    this.appMediator.updateRefCoord(center, 0, 0);
                }
            }
        }
        //シーンの更新
        TrunkScene trunkScene = this.appMediator.getTrunkScene();
        // Runs on every path; if the scene still has no center, one is derived from the total data
        // box when that box exists.
        if (trunkScene != null) {
            Point3d center = trunkScene.getCenter();
            if (center == null) {
                //原点がなければ全データの矩形から作成
                Rect3d totalBox = this.appMediator.getTotalDataBox();
                if (totalBox != null) {
                    trunkScene.addMapRectangle(totalBox, false);
                    //原点の取得
                    center = trunkScene.getCenter();
                }
            }
            if (center != null) {
                this.appMediator.updateRefCoord(center, 0, 0);
            }
        }
    }

    /**
     * 処理
     */
    private void process02(//
            CheckInfo checkedInfo, //
            CheckInfo confirmInfo, //
            Rect3d rect3d) {
        //レポート
        LandReport landReport = this.appMediator.getLandReport();
        //フォルダからファイル一覧を取得
        String openTxt = this.shpPolygonFromPlgCsvDialog.getOpenTxt();
        File folder = new File(openTxt);
        File[] files = folder.listFiles();
        // The folder is listed again because its contents may have changed since processDialog
        // checked it.
        if (files == null || files.length == 0) {
            this.appMediator.showWarningDialog("\u30d5\u30a9\u30eb\u30c0[" + openTxt
                    + "]\u306b\u30d5\u30a1\u30a4\u30eb\u304c\u3042\u308a\u307e\u305b\u3093");
            return;
        }
        //表示番号の初期化
        this.consecutiveChecked = 0;
        // Both counters restart at zero and are incremented before use, so display numbers in each
        // run start at 1.
        this.consecutiveConfirm = 0;
        //ポリゴンデータ
        ArrayList polylineVctr = new ArrayList(1000);
        for (int i = 0; i < files.length; i++) {
            String name = files[i].getName();
            // indexOf > 0 needs "_plg.txt" somewhere after the first character: "a_plg.txt.bak"
            // matches, while a file named exactly "_plg.txt" is skipped. Files are visited in
            // listFiles order, which is not sorted.
            if (name.indexOf("_plg.txt") > 0) {
                process03(files[i], checkedInfo, polylineVctr, rect3d);
            }
        }
        // Empty when no names match or when no file had a non-empty ring followed by an "end" row.
        if (polylineVctr.isEmpty()) {
            landReport.report(Reportable.WARNING,
                    "*_plg.txt\u304c\u306a\u3044\u304b\u3001\u3042\u3063\u3066\u3082\u30dd\u30ea\u30b4\u30f3\u3092\u7279\u5b9a\u3067\u304d\u307e\u305b\u3093");
            return;
        }
        //ポリゴン作成
        Object[] array0 = polylineVctr.toArray();
        // process03 adds only Polyline3d objects, so copying the raw list into a typed array
        // cannot hit a store type mismatch.
        Polyline3d[] polyline3d0 = new Polyline3d[array0.length];
        System.arraycopy(array0, 0, polyline3d0, 0, array0.length);
        Chk.wrt("SHPPolygonFromPlgCsvAction::process02 polyline3d0.length = "
                + polyline3d0.length);
        // First pass: builds outside polygons from all rings of all files together, so a hole and
        // its outer ring may come from different files.
        PolygonOutside[] polygonOutside0 = PolygonCheckerUtil
                .createPolylgonOutside(polyline3d0);
        // A null or empty result stops the run with a warning, and no shapefile is written.
        if (polygonOutside0 == null || polygonOutside0.length == 0) {
            landReport.report(Reportable.WARNING,
                    "\u30dd\u30ea\u30b4\u30f3\u306e\u7d50\u5408\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
            return;
        }
        Chk.wrt("SHPPolygonFromPlgCsvAction::process02 polygonOutside0.length = "
                + polygonOutside0.length);
        //ペア取得
        PolygonOutside[] polygonOutside1 = //
        PolygonOutsideUtil.getOutsideInsidePair(polygonOutside0);
        Chk.wrt("SHPPolygonFromPlgCsvAction::process02 polygonOutside1.length = "
                + polygonOutside1.length);
        //分化しているポリゴンを1つのポリゴンにマージ
        PolygonArea polygonArea = new PolygonArea();
        // Every paired polygon goes into one PolygonArea. Its polylines are then run through
        // createPolylgonOutside and getOutsideInsidePair a second time, so polygons split into
        // pieces come out as single merged polygons.
        for (int i = 0; i < polygonOutside1.length; i++) {
            polygonArea.add(polygonOutside1[i]);
        }
        PolygonOutside[] polygonOutside2 = //
        PolygonCheckerUtil.createPolylgonOutside(polygonArea.getPolyline3d());
        Chk.wrt("SHPPolygonFromPlgCsvAction::process02 polygonOutside2.length = "
                + polygonOutside2.length);
        //ペア取得
        PolygonOutside[] polygonOutside3 = //
        PolygonOutsideUtil.getOutsideInsidePair(polygonOutside2);
        Chk.wrt("SHPPolygonFromPlgCsvAction::process02 polygonOutside3.length = "
                + polygonOutside3.length);
        //SHPデータ作成
        String fullName = this.shpPolygonFromPlgCsvDialog.getSaveShp();
        // A path without the shp extension gets ".shp" appended, so "out" is saved as "out.shp".
        if (!StringUtil.isSameExtension(fullName, "shp")) {
            fullName += ".shp";
        }
        File saveFile = new File(fullName);
        // The record layout built there has the single ID field that the loop below fills.
        SHPData saveShp = this.createShpData(saveFile);
        //保存処理
        for (int i = 0; i < polygonOutside3.length; i++) {
            //レコード作成
            SHPRecord shpRecord = saveShp.createNewRecord();
            // IDs run 1 to n in the order of polygonOutside3, so a result of three polygons is
            // saved with IDs 1, 2 and 3.
            shpRecord.setAttributeInt(FIELD_NAME_ID, i + 1);
            SHPRecordUtil.addPolygonOutside(shpRecord, polygonOutside3[i]);
            //レコード保存
            saveShp.addRecord(shpRecord);
        }
        //ライセンスがない場合に真
        boolean isNoLicense = (!this.hasLicense);
        //ファイル保存
        SHPWriteUtil.writeShpPoly(saveShp.getFullName(), saveShp,//
                0, -1,//
                false,//
                landReport, isNoLicense);
        // The reported record count comes from saveShp, after all records were added.
        landReport.report(Reportable.REPORT, saveShp.getFullName()
                + "\u3092\u4fdd\u5b58\u3057\u307e\u3057\u305f \u30ec\u30b3\u30fc\u30c9\u6570="
                + saveShp.getRecordSize());
        //保存したポリゴンの表示
        for (int i = 0; i < polygonOutside3.length; i++) {
            PolygonOutside targetPolygon = polygonOutside3[i];
            // Counts the outer ring plus its holes: an outer ring with two inner rings gives 3.
            int polySize = targetPolygon.getInsideSize() + 1;
            Polyline3d polyline3d = targetPolygon.createPolyline3d();
            // The saved polygons are drawn at -1000.0 and the read rings at -1001.0, so the two
            // sets sit at separate display depths.
            polyline3d.setZ(COORD_Z_CONFIRM);
            Point3d inPoint = targetPolygon.getInsidePoint();
            this.consecutiveConfirm++;
            String infoStr = "\u4fdd\u5b58\u3057\u305f\u30dd\u30ea\u30b4\u30f3\u306e\u5916\u5468 \u30dd\u30ea\u30b4\u30f3\u306e\u6570="
                    + polySize;
            confirmInfo.addInfo(consecutiveConfirm, infoStr, polyline3d,
                    inPoint, polyline3d);
        }
    }

    /**
     * 1つのテキストファイルを評価
     */
    private void process03(//
            File targetFile, //
            CheckInfo checkedInfo, //
            ArrayList polygonVctr,//
            Rect3d rect3d) {
        //レポート
        LandReport landReport = this.appMediator.getLandReport();
        //読み取り
        CSVData csvData = CSVData.readCsvFile(targetFile, CSV_ENCODING,
                landReport);
        if (csvData == null) {
            return;
        }
        //ポリゴン内容作成
        Polyline3d polyline3d = new Polyline3d(1000);
        // Holds the point of the latest three-column row. It starts at the origin, so a ring ended
        // before any such row is shown with (0,0,0), and one point carries over to later rings
        // until another three-column row appears.
        Point3d confirmParam = new Point3d();
        // Counts only the rings ended in this file; it numbers the display entries and goes into
        // the final report.
        int polygonNo = 0;
        int rowCount = csvData.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            int columnCount = csvData.getColumnCount(i);
            // Each row is handled by its column count alone: three is a display point, two is a
            // vertex, one must be "end", and any other count is reported.
            if (columnCount == 3) {
                //表示用の点の行
                csvData.getString(i, 0);
                // Column 0 of a display-point row is read but not used; X and Y come from columns
                // 1 and 2.
                String xPointStr = csvData.getString(i, 1);
                String yPointStr = csvData.getString(i, 2);
                double xPoint = StringUtil.parseDouble(xPointStr);
                double yPoint = StringUtil.parseDouble(yPointStr);
                confirmParam = new Point3d(xPoint, yPoint, COORD_Z_CHECKED);
            } else if (columnCount == 2) {
                //座標の行
                String xPointStr = csvData.getString(i, 0);
                String yPointStr = csvData.getString(i, 1);
                double x = StringUtil.parseDouble(xPointStr);
                double y = StringUtil.parseDouble(yPointStr);
                // Every vertex gets Z -999.0, matching the Z range set on the rectangle in
                // process01.
                polyline3d.add(x, y, -999.0);
            } else if (columnCount == 1) {
                //1列の場合は"end"行
                String str = csvData.getString(i, 0);
                // The match is exact and case sensitive, so "END" or " end" is reported as a bad
                // row. An "end" with no vertices before it is passed over silently.
                if (str.compareTo("end") == 0) {
                    if (polyline3d.size() > 0) {
                        //評価点の表示
                        Polyline3d polyline3dForCheck = (Polyline3d) polyline3d.clone();
                        polyline3dForCheck.setZ(COORD_Z_CHECKED);
                        this.consecutiveChecked++;
                        String infoStr = targetFile.getName() + " " + (polygonNo + 1);
                        String outinStr = "";
                        // The sign of the 2D area picks which of two labels goes into the info
                        // text; a zero area gets the label used for non-negative areas.
                        if (polyline3dForCheck.getArea2D() >= 0.0) {
                            outinStr = " \u5185\u5468";
                        } else {
                            outinStr = " \u5916\u5468";
                        }
                        infoStr = infoStr + outinStr + " \u70b9\u6570=" + polyline3d.size();
                        checkedInfo.addInfo(this.consecutiveChecked, infoStr,
                                polyline3dForCheck, confirmParam,
                                polyline3dForCheck);
                        //次処理用ポリゴン追加(閉じない場合は始点をつなぐ)
                        if (!polyline3d.isClosedStrict()) {
                            // The point count in the info text was taken before this step. An open
                            // ring A,B,C,D becomes A,B,C,D,A, and then its order is reversed
                            // before it is stored and added to the rectangle.
                            polyline3d.add(polyline3d.getFirstPoint());
                        }
                        //ポリゴンの向きを反転する
                        polyline3d.reverse();
                        //ポリゴンの追加
                        polygonVctr.add(polyline3d);
                        //矩形の拡張
                        rect3d.expand(polyline3d, false);
                        //次のポリゴンの準備と番号加算
                        polyline3d = new Polyline3d(1000);
                        // A fresh polyline is started because the finished one now belongs to
                        // polygonVctr. Vertices left after the last "end" are dropped.
                        polygonNo++;
                    }
                } else {
                    // Row numbers in warnings are one-based (i + 1), and the bad row is skipped.
                    landReport.report(Reportable.WARNING,//
                            targetFile.getAbsolutePath() + "\u306e" + (i + 1)
                            + "\u884c\u304c1\u5217\u3067\u3059\u304c\u300cend\u300d\u3067\u306f\u3042\u308a\u307e\u305b\u3093");
                }
            } else {
                // Rows with zero or four or more columns are skipped with a warning that gives the
                // column count.
                landReport.report(Reportable.WARNING,//
                        targetFile.getAbsolutePath() + "\u306e" + (i + 1)
                        + "\u884c\u306e\u5217\u6570\u304c" + columnCount
                        + "\u3067\u3001\u672a\u5bfe\u5fdc\u3067\u3059");
            }
        }
        // Reached only when the file was read, and reports how many rings ended in it.
        landReport.reportOpen(targetFile, "\u30dd\u30ea\u30b4\u30f3\u306e\u6570=" + polygonNo);
    }

    /**
     * SHPデータの作成<br>
     */
    private SHPData createShpData(File saveFile) {
        //レポート
        LandReport landReport = this.appMediator.getLandReport();
        //フィールド一覧作成
        String[] fieldNames = new String[1];
        // Each array has one slot for the single ID field; column_sequence and fieldPositions are
        // left at their default zeros.
        char[] fieldTypes = new char[1];
        int[] fieldLengths = new int[1];
        int[] fieldDecimals = new int[1];
        int[] column_sequence = new int[1];
        int[] fieldPositions = new int[1];
        int fieldIndex = 0;
        //ID
        fieldNames[fieldIndex] = FIELD_NAME_ID;
        // A dBASE numeric field eight characters wide with no decimals, so IDs up to 99,999,999
        // fit.
        fieldTypes[fieldIndex] = 'N';
        fieldLengths[fieldIndex] = 8;
        fieldDecimals[fieldIndex] = 0;
        //SHPデータ作成
        SHPData saveShp = new SHPData(
                SHPData.SHAPE_TYPE_POLYGON_0, saveFile.getName(),
                saveFile.getAbsolutePath(),//
                fieldNames, fieldTypes, fieldLengths,//
                fieldDecimals, column_sequence, fieldPositions,//
                landReport);
        // Set editable here, before process02 creates and adds records.
        saveShp.setEditable();
        //戻値
        return saveShp;
    }
}
