/*
 * Finds grid points that lie within a distance threshold of any line segment in polyline or
 * polygon Shapefiles, reports each one, and can save them as a point Shapefile. processDialog
 * checks the license and collects parameters through a dialog that is reused across runs.
 * process00 then runs through reportParameters, which logs them, and processInput, which picks
 * single-file or folder mode. processShpFile then handles each file, and processRecord tests each
 * segment against nearby grid points. A per-file PointChecker removes duplicate points, and the
 * inherited counter consecutiveChecked numbers the entries added to checkInfo.
 */
package ixdefen.main.shp;

import java.io.File;

import ixdefen.check.PointChecker;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point2s;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * SHPの線分のうち、グリッドの点に近いものを検出する
 */
public class SHPCheckSegmentOnGrid0Action extends WelraTroAction {

    private static final long serialVersionUID = 1L;

    private static final String MENU_NAME = "グリッドに近い線分を検出";
    /**
     * Decimal places used for the survey coordinates in each report line.
     */
    private static final int DECIMAL_PLACE_3 = 3;
    /**
     * Decimal places used for the millimetre distance text that is stored as each point's memo.
     */
    private static final int DECIMAL_PLACE_9 = 9;
    /**
     * Name of the only attribute field in the saved point Shapefile, which holds the distance
     * text.
     */
    private static final String FIELD_NAME_MEMO = "MEMO";

    /**
     * Built on the first processDialog call and kept afterwards, so every later step reads its
     * parameters from this one instance. processDialog must therefore run before process00.
     */
    private SHPCheckSegmentOnGrid0Dialog shpCheckSegmentOnGrid0Dialog;

    public SHPCheckSegmentOnGrid0Action(boolean z0, AppMediator lndM) {
        super(MENU_NAME, z0, lndM);
    }

    /**
     * ライセンスが設定されているかを判定する 
     */
    private void processCheckLicense() {

        // Only sets the inherited flag to true. Nothing in this method clears it.
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
    }

    /** 
     * ダイアログを表示する
     * @return　OKの場合はtrue
     */
    @Override
    public boolean processDialog() {
        //ライセンスが設定されているかを判定する 
        processCheckLicense();
        // Without a license the user may still continue with reduced output. Declining the
        // confirmation cancels the whole command.
        if (hasLicense == false) {
            if (appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の情報を出力しません") == false) {
                return false;
            }
        }
        LandFrame lndF = appMediator.getLandFrame();
        // The first call builds, packs and centres the dialog. Later calls only re-run initialize,
        // so the window keeps its size and position.
        if (shpCheckSegmentOnGrid0Dialog == null) {
            shpCheckSegmentOnGrid0Dialog = new SHPCheckSegmentOnGrid0Dialog(MENU_NAME, appMediator);
            shpCheckSegmentOnGrid0Dialog.initialize();
            shpCheckSegmentOnGrid0Dialog.pack();
            shpCheckSegmentOnGrid0Dialog.setLocationToCenter(lndF);
        } else {
            //再設定
            shpCheckSegmentOnGrid0Dialog.initialize();
        }
        shpCheckSegmentOnGrid0Dialog.setVisible(true);
        // A cancelled dialog returns false, so process00 is not reached with unconfirmed
        // parameters.
        if (shpCheckSegmentOnGrid0Dialog.isOK() == false) {
            return false;
        }
        return true;
    }

    /** 
     * メイン処理
     * @param checkInfo 一括表示情報
     * @param checkInfoDetail 詳細表示情報
     * @param rect 座標値範囲
     * @return trueの場合は正常終了
     */
    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoDetail, Rect3d rect) {

        // Always reports success; problems are written to landReport as warnings instead of being
        // returned.
        runCheck(checkInfo, checkInfoDetail, rect);
        return true;
    }

    /**
     * このコマンドを実際に実行する
     * @param checkInfo 一括表示情報
     * @param checkInfoDetail 詳細表示情報
     * @param rect 座標値範囲
     */
    private void runCheck(CheckInfo checkInfo, CheckInfo checkInfoDetail, Rect3d rect) {

        reportParameters(checkInfo, checkInfoDetail, rect);
    }

    /** 
     * 全機能設定値を出力する
     * @param checkInfo 一括表示情報
     * @param checkInfoDetail 詳細表示情報
     * @param rect 包含する座標範囲
     */
    private void reportParameters(CheckInfo checkInfo, CheckInfo checkInfoDetail, Rect3d rect) {
        //線分とグリッドの距離
        double distanceMilli = shpCheckSegmentOnGrid0Dialog.getDistanceMilli();
        // The threshold is logged in millimetres, while processRecord compares distances using
        // getDistanceMeter.
        landReport.report(Reportable.REPORT, "線分とグリッドの距離（ミリメートル） = " + distanceMilli);
        //グリッドのサイズ
        double gridSizeDouble = shpCheckSegmentOnGrid0Dialog.getGridSizeDouble();
        landReport.report(Reportable.REPORT, "グリッドのサイズ = " + gridSizeDouble);
        processInput(checkInfo, checkInfoDetail, rect);
    }

    /** 
     * ファイルもしくはフォルダーファイルから、Shapefileを読み込んで処理する
     * @param checkInfo 一括表示情報
     * @param checkInfoOther 詳細表示情報
     * @param rect 包含する座標範囲
     */
    private void processInput(CheckInfo checkInfo, CheckInfo checkInfoOther, Rect3d rect) {

        // False selects folder mode, where every Shapefile listed from the folder is processed in
        // turn.
        if (shpCheckSegmentOnGrid0Dialog.isFileOrFolderFile() == false) {
            //フォルダーファイル
            String tarStr = shpCheckSegmentOnGrid0Dialog.getOpenShpTar();
            // An empty folder path returns without any warning, unlike file mode below.
            if (tarStr == null || tarStr.length() == 0) {
                return;
            }
            File folderTar = new File(tarStr);
            if (folderTar.exists() == false) {
                landReport.report(Reportable.WARNING, folderTar.getAbsolutePath() + "がありません");
                return;
            }
            // A null result means no Shapefile was found, and nothing is processed.
            File[] shpFiles = SHPUtil.listupShpFiles(folderTar, landReport);
            if (shpFiles == null) {
                //SHPファイルがなかった場合
                return;
            }
            File saveShpFolder = null;
            String saveShpFolderStr = shpCheckSegmentOnGrid0Dialog.getSaveShp();
            // The output folder is optional. Without it every file is still checked and reported,
            // but nothing is saved.
            if (saveShpFolderStr != null && saveShpFolderStr.length() > 0) {
                saveShpFolder = new File(saveShpFolderStr);
                if (saveShpFolder.exists() == false) {
                    //フォルダーがない
                    landReport.report(Reportable.WARNING, saveShpFolder.getAbsolutePath() + "がありません");
                    return;
                }
            }
            for (int i = 0; i < shpFiles.length; i++) {
                // Progress label, for example "2 / 5 roads.shp".
                measureString0 = (i + 1) + " / " + shpFiles.length + " " + shpFiles[i].getName();
                //出力ファイルの作成
                String baseName = StringUtil.getBodyName(shpFiles[i].getName());
                File saveShpFile = null;
                if (saveShpFolder != null) {
                    // Each output keeps the input's body name inside the output folder, so files
                    // with the same body name in one run write to the same path.
                    saveShpFile = new File(saveShpFolder, baseName + ".shp");
                }
                processShpFile(shpFiles[i], saveShpFile, checkInfo, checkInfoOther, rect);
            }
        } else {
            //ファイル
            //読み込みShapefileのチェック
            String tarStr = shpCheckSegmentOnGrid0Dialog.getOpenShpTar();
            if (tarStr == null || tarStr.length() == 0) {
                landReport.report(Reportable.WARNING, "入力のTIN(.txt)ファイルが指定されていません");
                return;
            }
            File shpFileTar = new File(tarStr);
            if (shpFileTar.exists() == false) {
                landReport.report(Reportable.WARNING, "ファイル[" + tarStr + "]がありません");
                return;
            }
            if (shpFileTar.isFile() == false) {
                landReport.report(Reportable.WARNING, "ファイル[" + tarStr + "]はファイルではありません");
                return;
            }
            //出力先Shapefileのチェック
            File saveShpFile = null;
            String saveShpStr = shpCheckSegmentOnGrid0Dialog.getSaveShp();
            if (saveShpStr != null && saveShpStr.length() > 0) {
                //エクステンションのチェック
                String extStr = StringUtil.getExtension(saveShpStr);
                // Appends ".shp" when the extension is missing or different, for example "result"
                // becomes "result.shp" and "a.dbf" becomes "a.dbf.shp".
                if (extStr == null || extStr.compareToIgnoreCase("shp") != 0) {
                    saveShpStr += ".shp";
                }
                saveShpFile = new File(saveShpStr);
            }
            measureString0 = shpFileTar.getName();
            processShpFile(shpFileTar, saveShpFile, checkInfo, checkInfoOther, rect);
        }
    }

    /** 
     * Shapefileファイルを読み込んで処理する
     * @param shpFileTar 読み込むShapefileファイル
     * @param saveShpFile 出力するShapefileファイル
     * @param checkInfo 一括表示情報
     * @param checkInfoOther 詳細表示情報
     * @param rect 包含する座標範囲
     */
    private void processShpFile(File shpFileTar, File saveShpFile, CheckInfo checkInfo, CheckInfo checkInfoOther, Rect3d rect) {

        SHPData shpData = SHPReadAction.readShpFile(shpFileTar, appMediator);
        // A null result from the reader ends this file quietly here; the folder loop then moves on
        // to the next file.
        if (shpData == null) {
            return;
        }
        //読み込んだものがポリライン・ポリゴンのシェープファイルかのチェック
        if (shpData.isPoly() == false) {
            // Point Shapefiles have no segments, so they are skipped with a warning.
            landReport.report(Reportable.WARNING, shpData.getFileName()
                    + "はポリライン・ポリゴンのシェープファイルではありません");
            return;
        }

        // Only records still alive are checked.
        SHPRecord[] shpRecords = shpData.getRecordArrayAlive();
        if (shpRecords == null) {
            //レコードがなかった場合は、メッセージを表示する
            landReport.report(Reportable.WARNING, shpData.getFileName() + "にはレコードがありません");
            return;
        }
        //座標範囲の取得
        Rect3d rectToAdd = shpData.getBoundingBox();
        // The caller's rectangle grows across all files processed in this run.
        rect.expand(rectToAdd);
        //判定辞書生成
        Rect2d rect02d = new Rect2d(rectToAdd.minX, rectToAdd.minY,
                rectToAdd.maxX, rectToAdd.maxY);
        // Covers this file's 2D bounding box and is shared by all of its records, so a grid point
        // near several segments is registered only once per file.
        PointChecker pc0 = new PointChecker(rect02d, 10000);
        //統計量の初期化
        consecutiveChecked = 0;
        consecutiveConfirm = 0;
        //レコードごとの検査
        for (int i = 0; i < shpRecords.length; i++) {
            processRecord(shpRecords[i], pc0, checkInfo, checkInfoOther);
        }
        // Null when no grid point was registered for this file.
        Point3s[] outPoints = pc0.getPoint3sArray();
        if (outPoints != null) {
            landReport.report(Reportable.WARNING, "グリッドの近くの線分の数 = " + Fmt.insertComma(outPoints.length));
            //出力データの生成と出力
            Point2s[] outPoints2 = new Point2s[outPoints.length];
            for (int i = 0; i < outPoints.length; i++) {
                // Each source Point2s carries the distance text that processSaveShp writes as the
                // MEMO attribute.
                outPoints2[i] = (Point2s) outPoints[i].getSource();
            }
            if (saveShpFile != null) {
                processSaveShp(shpFileTar, outPoints2, saveShpFile);
            }
        } else {
            landReport.report(Reportable.GOODNEWS, "グリッドの近くの線分の数 = " + 0);
        }
    }

    /** 
     * SHPRecordの各線分について、距離の閾値以内にあるグリッドの点を検出する
     * @param shpR SHPRecord
     * @param pc0 PointChecker
     * @param checkInfo 一括表示情報
     * @param checkInfoDetail 詳細表示情報
     */
    private void processRecord(SHPRecord shpR, PointChecker pc0, CheckInfo checkInfo, CheckInfo checkInfoDetail) {
        //距離の閾値
        double distance1 = shpCheckSegmentOnGrid0Dialog.getDistanceMeter();
        double dist12 = distance1 * distance1;
        //グリッドのサイズ
        double gridSize = shpCheckSegmentOnGrid0Dialog.getGridSizeDouble();
        double gridSize_half = gridSize / 2.0;
        SHPPolyline[] polys = shpR.getShpPolylineAlive();
        if (polys == null) {
            return;
        }
        for (int i = 0; i < polys.length; i++) {
            int count = polys[i].getCount();
            double[] x = polys[i].getX();
            double[] y = polys[i].getY();
            polys[i].getZ();
            // j and k index consecutive vertices, so a polyline with count below 2 yields no
            // segments.
            for (int j = 0, k = 1; k < count; j++, k++) {
                //線分を含むグリッドサイズ単位の範囲
                Rect2d rect = new Rect2d();
                rect.expand(x[j], y[j]);
                rect.expand(x[k], y[k]);
                rect.expandRound(gridSize, gridSize);
                for (int i1 = 0; ; i1++) {
                    //グリッドの点のx座標
                    double sx = rect.minX + gridSize * i1 - gridSize_half;
                    if (sx > rect.maxX) {
                        break;
                    }
                    for (int j1 = 0; ; j1++) {
                        //グリッドの点のy座標
                        double sy = rect.minY + gridSize * j1 - gridSize_half;
                        if (sy > rect.maxY) {
                            break;
                        }
                        // The three tests run in order (first endpoint, second endpoint,
                        // perpendicular foot) and stop at the first that passes. distance12min
                        // therefore holds the squared distance from that test, not necessarily the
                        // smallest of the three.
                        boolean canDoubleFlag = false;
                        double distance12min = 0;//近い場合
                        if (canDoubleFlag == false) {
                            //线段1端点
                            double tx = x[j] - sx;
                            double ty = y[j] - sy;
                            double distance12 = tx * tx + ty * ty;
                            double distance1_hantei = distance12;
                            if (distance1_hantei <= dist12) {
                                //距離の閾値以下
                                canDoubleFlag = true;
                                distance12min = distance1_hantei;
                            }
                        }
                        if (canDoubleFlag == false) {
                            //线段2端点
                            double tx = x[k] - sx;
                            double ty = y[k] - sy;
                            double distance12 = tx * tx + ty * ty;
                            double distance1_hantei = distance12;
                            if (distance1_hantei <= dist12) {
                                //距離の閾値以下
                                canDoubleFlag = true;
                                distance12min = distance1_hantei;
                            }
                        }
                        if (canDoubleFlag == false) {
                            //距離を求める
                            if (Geom2d.getFootSegment(sx, sy, x[j], y[j], x[k], y[k])) {
                                //足が線分を含んでいるか 
                                double fx = Geom2d.intersectionX;
                                double fy = Geom2d.intersectionY;
                                //線分と点の距離
                                double tx = fx - sx;
                                double ty = fy - sy;
                                double distance12 = tx * tx + ty * ty;
                                double distance1_hantei = distance12;
                                if (distance1_hantei <= dist12) {
                                    //距離の閾値以下
                                    canDoubleFlag = true;
                                    distance12min = distance1_hantei;
                                }
                            }
                        }
                        if (canDoubleFlag) {
                            //登録済みの点は除く
                            if (pc0.searchPoint(sx, sy, null, true) != null) {
                                continue;
                            }
                            //距離を書き込む
                            double distance1_out = Math.sqrt(distance12min);
                            String info000_1 = "グリッドからの距離=" + Fmt.fmt(distance1_out * 1000.0, DECIMAL_PLACE_9) + "mm";
                            // The point is stored with z fixed at -999.0 and the distance text
                            // attached as its source.
                            pc0.addPoint(sx, sy, -999.0, new Point2s(sx, sy, info000_1), false);
                            Chk.wrt(SHPCheckSegmentOnGrid0Action.class.getSimpleName() + "::processs05 find distance1 = " + distance1_out * 1000.0 + " milli meter");
                            Point3d ptM = new Point3d(sx, sy, -999.0);
                            // Incremented before use, so the first entry added to checkInfo gets
                            // index 1.
                            consecutiveChecked++;
                            String errorCode = shpR.getFileName() + "　" + info000_1;
                            // The survey X label shows the y coordinate and survey Y shows x,
                            // matching the surveying axis order.
                            errorCode += " 測量X=" + Fmt.fmt(sy, DECIMAL_PLACE_3);
                            errorCode += " 測量Y=" + Fmt.fmt(sx, DECIMAL_PLACE_3);
                            //一括表示情報に情報を追加する
                            checkInfo.addInfo(consecutiveChecked, errorCode, ptM, ptM);
                        }
                    }
                }
            }
        }
    }

    /** 
     * 検出した点をShapefileで出力する
     * @param inputFile 読み込んだファイル
     * @param outPoints 出力する座標列
     * @param saveFile 保存するファイル
     */
    private void processSaveShp(File inputFile, Point2s[] outPoints, File saveFile) {
        // Nothing is written when no points were found or no output file was chosen.
        if (outPoints == null || (outPoints.length == 0)) {
            return;
        }
        //出力用Shapefileの生成
        if (saveFile == null) {
            return;
        }
        //フィールドのためのデータ生成
        String[] fieldNames = new String[1];
        char[] fieldTypes = new char[1];
        int[] fieldLengths = new int[1];
        int[] fieldDecimals = new int[1];
        int[] fieldIndexes = new int[1];
        int[] fieldOptions = new int[1];
        int fieldIndex = 0;
        fieldNames[fieldIndex] = FIELD_NAME_MEMO;
        fieldTypes[fieldIndex] = 'C';
        fieldLengths[fieldIndex] = 254;
        //SHPData
        SHPData shpDataWrite = new SHPData(SHPData.SHAPE_TYPE_POINT_0, saveFile.getName(), saveFile.getAbsolutePath(),
                fieldNames, fieldTypes, fieldLengths, fieldDecimals, fieldIndexes, fieldOptions, landReport);
        //今後保存対処を明記する
        shpDataWrite.setEditable();
        //SHPRecordの生成と追加
        for (int i = 0; i < outPoints.length; i++) {
            SHPRecord shpRecord = shpDataWrite.createNewRecord();
            //属性値を設定する
            shpRecord.setAttributeString(0, (String) outPoints[i].getSource());
            shpRecord.addElement(new SHPPoint(outPoints[i].x, outPoints[i].y, -999.0, false, false, shpRecord));
            shpDataWrite.addRecord(shpRecord);
        }
        //SHPファイルの保存
        //!hasLicense　で制限あり
        int size = shpDataWrite.getRecordCountAlive();
        // Without a license the writer runs in lite mode.
        boolean liteModeBoolean = hasLicense ? false : true;
        if (SHPWriteUtil.writeShpFile(shpDataWrite, saveFile, landReport, "レコード数=" + Fmt.insertComma(size), liteModeBoolean)) {
            //PRJファイルコピー
            PRJWriter.copyPrjFile(inputFile, saveFile, landReport);
        }
    }
}
