/*
 * Scans the contour polylines of one or more DXF files for vertices where the line folds back into
 * a narrow notch, and records each such vertex as a three-point polyline. processDialog records
 * the license state and collects settings. process00 hands off to process01, which checks the
 * output folders and turns the width and depth settings into an apex angle and a squared search
 * radius. process02 then handles one file at a time and creates the optional DXF and SHP outputs.
 * process03 chooses which vertices of each line to test, and process04 grows a window backward and
 * forward from the vertex, tests its angle, and writes a hit to checkInfoPoint and to whichever
 * outputs exist.
 */
package ixdefen.main.dxf;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * DXF上の等高線から1次谷を抽出する
 *
 */
public class DXFContourToValley0Action extends WelraTroAction {

    private static final long serialVersionUID = 1L;

    /** メニュー名 */
    private static final String MENU_NAME = "等高線から1次谷を抽出";

    /** 等高線の両端で判定しない頂点数 */
    private static final int COUNT_CHECK = 5;

    /** SHPの属性名（角度） */
    private static final String FIELD_NAME_ANGLE = "角度";

    /** SHPの属性名（間口） */
    private static final String FIELD_NAME_WIDTH = "間口";

    /** SHPの属性名（奥行） */
    private static final String FIELD_NAME_DEPTH = "奥行";

    /** 属性の小数点以下の桁数 */
    private static final int DECIMAL_PLACE = 1;

    /** メイン設定ダイアログ */
    private DXFContourToValley0Dialog dxfContourToValley0Dialog;

    /**
     * コンストラクタ
     *
     * @param appMediator
     */
    public DXFContourToValley0Action(AppMediator appMediator) {

        super(MENU_NAME, appMediator);
    }

    /* (非 Javadoc)
     * @see ixdefen.main.WelraTroAction#processDialog()
     */
    @Override
    public boolean processDialog() {

        // このプログラムを生かすライセンス情報の確認。ファイルの出力以外の機能は生かす
        if (AppOpt.isLicenseOK()) {

            // The flag is read later by process02, which passes its negation to both the DXF
            // writer and the SHP writer.
            hasLicense = true;

        } else {

            // If the user declines to go on without a license, the action stops before the
            // settings dialog is shown.
            if (!appMediator.showConfirmDialog(MENU_NAME,
                "ライセンスが設定されていないので、一部のデータしか保存しません")) {

                return false;
            }
            hasLicense = false;
        }

        // ダイアログを中央に表示するためのフレーム
        LandFrame landFrame = appMediator.getLandFrame();

        // 設定ダイアログ
        if (dxfContourToValley0Dialog == null) {

            // The dialog is created once and reused. initialize runs on both paths so each run
            // starts from re-initialized fields, while pack and centering happen only on first
            // creation.
            dxfContourToValley0Dialog = new DXFContourToValley0Dialog(MENU_NAME, appMediator);
            dxfContourToValley0Dialog.initialize();
            dxfContourToValley0Dialog.pack();
            dxfContourToValley0Dialog.setLocationToCenter(landFrame);

        } else {

            dxfContourToValley0Dialog.initialize();
        }
        dxfContourToValley0Dialog.setVisible(true);
        // Returns true only when the dialog reports OK; a cancelled dialog ends the action here.
        if (!dxfContourToValley0Dialog.isOK()) {

            return false;
        }
        return true;
    }

    /* (非 Javadoc)
     * @see ixdefen.main.WelraTroAction#process00(ixdefen.util.CheckInfo,
     * ixdefen.util.CheckInfo, ixdefen.swing.GeoStateEdit)
     */
    @Override
    public boolean process00(CheckInfo checkInfoPoint, CheckInfo checkInfoLine,
            GeoStateEdit geoStateEdit) {

        // Only checkInfoPoint is passed on, and the method returns true even when process01 stops
        // early, because process01 reports its own problems through landReport.
        process01(checkInfoPoint);
        return true;
    }

    /**
     * 全DXFファイルの処理
     *
     * @param checkInfoPoint
     */
    private void process01(CheckInfo checkInfoPoint) {

        // DXFの入力
        File inputDXF = new File(dxfContourToValley0Dialog.getOpenDxf());
        // A null list ends the run with no file processed.
        File dxfFileList[] = DXFFileUtil.listupDxfFiles(inputDXF, landReport);
        if (dxfFileList == null) {

            return;
        }

        // 1次谷抽出DXFの保存
        File outputDxfDir = null;
        String saveDXF = dxfContourToValley0Dialog.getSaveDxf();
        // A null or empty folder name means no DXF output. A named folder that does not exist
        // aborts the whole run before any DXF is read.
        if (saveDXF != null && saveDXF.length() > 0) {

            outputDxfDir = new File(saveDXF);
            if (!outputDxfDir.exists()) {

                landReport.report(Reportable.WARNING,
                    "出力DXFファイル保存フォルダ「" + saveDXF + "」がありません");
                return;
            }
        }

        // 1次谷抽出SHPの保存
        File outputShpDir = null;
        String saveSHP = dxfContourToValley0Dialog.getSaveShp();
        // Works the same way as the DXF folder and independently of it. A run with neither output
        // still fills checkInfoPoint.
        if (saveSHP != null && saveSHP.length() > 0) {

            outputShpDir = new File(saveSHP);
            if (!outputShpDir.exists()) {

                landReport.report(Reportable.WARNING,
                    "出力SHPファイル保存フォルダ「" + saveSHP + "」がありません");
                return;
            }
        }

        // レイヤの配列を取得する：等高線
        String[] layerContour = dxfContourToValley0Dialog.getLayerContour();
        // A null layer array ends the run before anything is logged.
        if (layerContour == null) {

            return;
        }

        // 間口/奥行のパラメータ
        double parameterWidth = dxfContourToValley0Dialog.getParameterWidth();
        double parameterDepth = dxfContourToValley0Dialog.getParameterDepth();

        // ログを書く
        landReport.report(Reportable.REPORT, "ダイアログでの指定");
        for (int i = 0; i < layerContour.length; i++) {

            landReport.report(Reportable.REPORT,
                " 等高線のレイヤ名 = 「" + layerContour[i] + "」");
        }
        landReport
            .report(Reportable.REPORT, " 間口 = " + parameterWidth);
        landReport
            .report(Reportable.REPORT, " 奥行 = " + parameterDepth);
        // Logs the width-to-depth ratio to two decimals as a quick check on the notch shape.
        landReport.report(Reportable.REPORT, " 間口/奥行 = "
            + Fmt.fmt(parameterWidth / parameterDepth, 2));

        // 間口と奥行から算出した角度
        double parameterAngle = Math.atan2(parameterWidth / 2, parameterDepth);
        // Width and depth describe an isosceles triangle with base width and height depth.
        // atan2(width/2, depth) is half the apex angle, and doubling the degrees gives the full
        // apex angle. Example: width 20, depth 10 gives atan2(10, 10) = 45°, so 90°. Only this
        // degree value travels on to process04.
        double parameterAngleDegree = Math.toDegrees(parameterAngle) * 2;

        // 間口と奥行から算出した判定用の2乗距離
        double parameterDist = parameterWidth / 2 * (parameterWidth / 2)
            + parameterDepth * parameterDepth;

        // parameterDist is the squared length of the triangle's side from apex to base corner. It
        // stays squared so process04 can compare squared distances without a square root. Example:
        // width 20, depth 10 gives 10*10 + 10*10 = 200, a radius of about 14.14.
        landReport.report(Reportable.REPORT, " 間口と奥行から計算した角度 = "
            + Fmt.fmt(parameterAngleDegree, DECIMAL_PLACE));

        // 処理の本体
        for (int i = 0; i < dxfFileList.length; i++) {

            // The progress label reads, for example, "2 / 5 name.dxf".
            measureString0 = (i + 1) + " / " + dxfFileList.length + " "
                + dxfFileList[i].getName();

            process02(dxfFileList[i], layerContour, parameterWidth,
                parameterDepth, parameterAngleDegree, parameterDist,
                outputDxfDir, outputShpDir, checkInfoPoint);

            // Cancellation is checked only between files, so the file in progress is fully
            // processed and saved first.
            if (measureCanceled) {

                break;
            }

            appMediator.showReportLastRow();
        }
    }

    /**
     * 一つのDXFファイルの処理
     *
     * @param srcDxfFile
     * @param layerContour
     * @param parameterWidth
     * @param parameterDepth
     * @param parameterAngle
     * @param parameterDist
     * @param outputDxfDir
     * @param outputShpDir
     * @param checkInfoPoint
     */
    private void process02(File srcDxfFile, String[] layerContour,
            double parameterWidth, double parameterDepth,
            double parameterAngle, double parameterDist, File outputDxfDir,
            File outputShpDir, CheckInfo checkInfoPoint) {

        // 改行
        landReport.report(Reportable.SEPARATOR, "");

        // DXFを読む
        landReport.report(Reportable.REPORT,
            srcDxfFile.getAbsolutePath());

        // A null result means the file could not be read. It is skipped and no output is written
        // for it.
        DXFData srcDxf = DXFReadUtil.readDxfFileWithoutDisplay(srcDxfFile,
            appMediator);

        if (srcDxf == null) {

            return;
        }

        // 1次谷DXFデータ作成
        File destinationDxfFile = null;
        DXFData destinationDxf = null;
        if (outputDxfDir != null) {

            // The output DXF takes the source's bounds. The bounds are cloned so the new data does
            // not hold the same Rect3d object as the source.
            Rect3d bounds = srcDxf.getBoundingBox();
            String name = StringUtil.getBodyName(srcDxfFile.getName());
            // The output file is named after the source file's body name with a .dxf extension,
            // inside the chosen folder.
            destinationDxfFile = new File(outputDxfDir, name + ".dxf");
            destinationDxf = createDxfData(destinationDxfFile,
                (Rect3d) bounds.clone());
        }

        // 1次谷SHPデータ作成
        File destinationShpFile = null;
        SHPData destinationShp = null;
        if (outputShpDir != null) {

            String name = StringUtil.getBodyName(srcDxfFile.getName());
            destinationShpFile = new File(outputShpDir, name + ".shp");
            destinationShp = createShpData(destinationShpFile);
        }

        // 等高線レイヤ
        for (int iLayer = 0; iLayer < layerContour.length; iLayer++) {

            // Null or empty layer names are skipped, so blank slots in the dialog's layer list are
            // harmless.
            if (layerContour[iLayer] == null
                || layerContour[iLayer].length() == 0) {

                continue;
            }

            // 処理の本体
            DXFPolyline contourLines[] = srcDxf
                .getPolylineArray(layerContour[iLayer]);

            if (contourLines == null) {

                continue;
            }

            // measureCountCurrent below is 0-based, while the line number given to process03 is
            // 1-based.
            measureString1 = "レイヤ " + layerContour[iLayer];
            measureCountAll = contourLines.length;

            // 等高線ごとの繰り返し
            for (int iLine = 0; iLine < contourLines.length; iLine++) {

                measureCountCurrent = iLine;

                process03(contourLines[iLine], iLine + 1, parameterWidth,
                    parameterDepth, parameterAngle, parameterDist,
                    destinationDxf, destinationShp, checkInfoPoint);
            }
        }

        // 1次谷DXFデータを保存
        if (destinationDxf != null && destinationDxf.hasEntity()) {

            // Reached only when at least one notch was added, so an input with no hits produces no
            // DXF file.
            ArrayList exportAlOfAl[][] = null;
            if (destinationDxf.writeToFile(destinationDxfFile
                .getAbsolutePath(), exportAlOfAl, !hasLicense, landReport)) {

                // The success message appears only when writeToFile returns true.
                landReport.report(Reportable.GOODNEWS, "ファイル["
                    + destinationDxfFile.getAbsolutePath() + "]を保存しました");
            }

        }

        // 1次谷SHP データを保存
        if (destinationShp != null && destinationShp.hasAliveShape()) {

            // Written only when at least one record was added. As with the DXF, the license flag
            // is negated before it is passed.
            SHPWriteUtil.writeShpPoly(destinationShp.getFullName(),
                destinationShp, 1, -1, false,
                appMediator.getLandReport(), !hasLicense);
        }
    }

    /**
     * 1本の等高線の処理
     *
     * @param contourLine
     * @param numberOfFloor
     *            通し番号 1からの連番
     * @param parameterWidth
     * @param parameterDepth
     * @param parameterAngle
     * @param parameterDist
     * @param destinationDxf
     * @param destinationShp
     * @param checkInfoPoint
     */
    private void process03(DXFPolyline contourLine, int numberOfFloor,
            double parameterWidth, double parameterDepth,
            double parameterAngle, double parameterDist,
            DXFData destinationDxf, SHPData destinationShp,
            CheckInfo checkInfoPoint) {

        // 頂点数
        int coordN = contourLine.getCount();

        // 閉じたポリゴンかどうか
        double[] x = contourLine.getX();
        double[] y = contourLine.getY();
        double[] z = contourLine.getZ();

        // 頂点数が少ない場合に処理しない
        if (coordN < COUNT_CHECK * 2 + 1) {

            // With COUNT_CHECK at 5 a line needs at least 11 vertices, because the first and last
            // five vertices are never tested as an apex.
            return;
        }

        // 閉じたポリゴンの判定。閉じているときにタブの判定時に最初と最後の前後判定を確認
        boolean closedPolygon = (x[coordN - 1] == x[0]
            && y[coordN - 1] == y[0] && z[coordN - 1] == z[0]);

        // closedPolygon needs exact equality of the first and last vertex in x, y and z; when set,
        // process04 may wrap past either end. iCoord runs from 5 to coordN - 6 inclusive, so a
        // 20-vertex line tests indices 5 through 14.
        for (int iCoord = COUNT_CHECK; iCoord < coordN - COUNT_CHECK; iCoord++) {

            process04(contourLine, numberOfFloor, closedPolygon, iCoord,
                parameterWidth, parameterDepth, parameterAngle, parameterDist,
                destinationDxf, destinationShp, checkInfoPoint);
        }
    }

    /**
     * 1頂点の処理
     *
     * @param contourLine
     * @param numberOfFloor
     *            通し番号 1からの連番
     * @param closedPolygon
     * @param iCoord
     *            現在の頂点のインデックス 頂点数が311個あった時に 0 から 310
     * @param parameterWidth
     * @param parameterDepth
     * @param parameterAngle
     * @param parameterDist
     * @param destinationDxf
     * @param destinationShp
     * @param checkInfoPoint
     */
    private void process04(DXFPolyline contourLine, int numberOfFloor,
            boolean closedPolygon, int iCoord, double parameterWidth,
            double parameterDepth, double parameterAngle, double parameterDist,
            DXFData destinationDxf, SHPData destinationShp,
            CheckInfo checkInfoPoint) {

        // 頂点数
        int coordN = contourLine.getCount();

        // x, y, z座標の取得
        double[] x = contourLine.getX();
        double[] y = contourLine.getY();
        double[] z = contourLine.getZ();

        // 前の方向を探す
        int indexInit = -1;
        // indexInit ends as the farthest earlier vertex reached without leaving the circle. The
        // walk stops at the first vertex outside, so a vertex that comes back inside later is not
        // used. countUnitLand is checked before each acceptance, which caps each direction at
        // coordN/2 + 1 vertices, and the count carries over into the wrap-around walk.
        int countUnitLand = 0;
        boolean breakLoop = false;
        for (int iInit = iCoord - 1; iInit >= 0; iInit--) {

            // 探す頂点の数が最大を超える場合
            if (countUnitLand > coordN / 2) {

                breakLoop = true;
                break;
            }

            // 距離を計算
            double dX = x[iInit] - x[iCoord];
            double dY = y[iInit] - y[iCoord];
            double dSquare = dX * dX + dY * dY;

            // 判定距離を超える場合
            if (dSquare <= parameterDist == false) {

                // Because the test is written as a negated <=, a NaN distance also stops the walk.
                breakLoop = true;
                break;
            }

            // indexの更新
            indexInit = iInit;
            countUnitLand++;
        }

        // 閉じている場合、最初の頂点を超えて末尾から探す
        if (closedPolygon && breakLoop == false) {

            // Runs only when the backward walk reached index 0 without stopping. It starts at
            // coordN - 2 because the last vertex duplicates index 0, which was just tested.
            for (int iInit = coordN - 2; iInit >= 0; iInit--) {

                // 探す頂点の数が最大を超える場合
                if (countUnitLand > coordN / 2) {

                    breakLoop = true;
                    break;
                }

                // 距離を計算
                double dX = x[iInit] - x[iCoord];
                double dY = y[iInit] - y[iCoord];
                double dSquare = dX * dX + dY * dY;

                // 判定距離を超える場合
                if (dSquare <= parameterDist == false) {

                    breakLoop = true;
                    break;
                }

                // indexの更新
                indexInit = iInit;
                countUnitLand++;
            }
        }

        // indexが初期値のまま
        if (indexInit == -1) {

            // Since iCoord is at least COUNT_CHECK, the walk always tests one vertex. So -1 means
            // the immediate predecessor already lies outside the circle, and this vertex is
            // skipped with only a debug line.
            Chk.wrt("DXFContourToValley0Action::process04 indexInit="
                + indexInit);
            return;
        }

        // 後ろの方向を探す
        int indexTerm = -1;
        countUnitLand = 0;
        breakLoop = false;
        // Mirrors the backward walk. indexTerm becomes the farthest later vertex within the
        // circle, under the same coordN/2 + 1 cap.
        for (int iTerm = iCoord + 1; iTerm < coordN; iTerm++) {

            // 探す頂点の数が最大を超える場合
            if (countUnitLand > coordN / 2) {

                breakLoop = true;
                break;
            }

            // 距離を計算
            double dX = x[iTerm] - x[iCoord];
            double dY = y[iTerm] - y[iCoord];
            double dSquare = dX * dX + dY * dY;

            // 判定距離を超える場合
            if (dSquare <= parameterDist == false) {

                breakLoop = true;
                break;
            }

            // indexの更新
            indexTerm = iTerm;
            countUnitLand++;
        }

        // 閉じている場合、最後の頂点を超えて先頭から探す
        if (closedPolygon && breakLoop == false) {

            // The wrap starts at index 1 because index 0 duplicates the last vertex coordN - 1,
            // which the forward walk just accepted.
            for (int iTerm = 1; iTerm < coordN; iTerm++) {

                // 探す頂点の数が最大を超える場合
                if (countUnitLand > coordN / 2) {

                    breakLoop = true;
                    break;
                }

                // 距離を計算
                double dX = x[iTerm] - x[iCoord];
                double dY = y[iTerm] - y[iCoord];
                double dSquare = dX * dX + dY * dY;

                // 判定距離を超える場合
                if (dSquare <= parameterDist == false) {

                    breakLoop = true;
                    break;
                }

                // indexの更新
                indexTerm = iTerm;
                countUnitLand++;
            }
        }

        // indexが初期値のまま
        if (indexTerm == -1) {

            // -1 here means the vertex right after iCoord lies outside the circle, so no notch can
            // be formed.
            Chk.wrt("DXFContourToValley0Action::process04 indexTerm="
                + indexTerm + " coordN=" + coordN);
            return;
        }

        // 頂点間の角度を求める
        double angle = Geom2d.getAngle(x[indexTerm], y[indexTerm], x[iCoord],
            y[iCoord], x[indexInit], y[indexInit]);
        // The current vertex is the middle argument to Geom2d.getAngle and the two window ends are
        // the others. A result larger than the apex angle from process01 rejects the vertex.
        double angleDegree = Math.toDegrees(angle);

        // パラメータを超える角度の場合
        if (angleDegree > parameterAngle) {

            return;
        }

        // 間口を算出
        double width = Math.sqrt((x[indexTerm] - x[indexInit])
            * (x[indexTerm] - x[indexInit]) + (y[indexTerm] - y[indexInit])
            * (y[indexTerm] - y[indexInit]));

        double xCenter = (x[indexTerm] + x[indexInit]) / 2;
        double yCenter = (y[indexTerm] + y[indexInit]) / 2;

        // 奥行を算出
        double depth = Math.sqrt((xCenter - x[iCoord]) * (xCenter - x[iCoord])
            + (yCenter - y[iCoord]) * (yCenter - y[iCoord]));

        // The reported location is the apex vertex, including its z.
        Point3d errorOccuredPoint = new Point3d(x[iCoord], y[iCoord],
            z[iCoord]);

        Polyline3d pline = new Polyline3d(3);
        pline.add(x[indexInit], y[indexInit], z[indexInit]);
        pline.add(x[iCoord], y[iCoord], z[iCoord]);
        pline.add(x[indexTerm], y[indexTerm], z[indexTerm]);

        // チェック結果に追加
        consecutiveChecked++;
        // consecutiveChecked is incremented before it is used, so each hit gets the next number
        // across every line, layer and file of the run. The vertex number in the message is
        // 1-based.
        String message = "レイヤ「" + contourLine.getLayerName() + "」 通し番号="
            + numberOfFloor + " 頂点番号=" + (iCoord + 1) + " 角度="
            + Fmt.fmt(angleDegree, DECIMAL_PLACE) + " 間口="
            + Fmt.fmt(width, DECIMAL_PLACE) + " 奥行="
            + Fmt.fmt(depth, DECIMAL_PLACE);
        checkInfoPoint.addInfo(consecutiveChecked, message, contourLine,
            errorOccuredPoint, pline);

        // 1次谷DXFデータ
        if (destinationDxf != null) {

            // The DXF output gets its own three-point Polyline3d instead of reusing the one given
            // to checkInfoPoint.
            Polyline3d pline2 = new Polyline3d(3);
            pline2.add(x[indexInit], y[indexInit], z[indexInit]);
            pline2.add(x[iCoord], y[iCoord], z[iCoord]);
            pline2.add(x[indexTerm], y[indexTerm], z[indexTerm]);

            // Layer "0" is the layer that createDxfData registers on the new data.
            destinationDxf.addPolyline(pline2, "0");
        }

        // 1次谷SHPデータ
        if (destinationShp != null) {

            // Attribute values are written as strings already rounded to DECIMAL_PLACE, which
            // matches the one-decimal field definitions in createShpData.
            SHPRecord shpRecord = destinationShp.createNewRecord();

            // 属性記入
            shpRecord.setAttributeString(FIELD_NAME_ANGLE, Fmt.fmt(angleDegree,
                DECIMAL_PLACE));
            shpRecord.setAttributeString(FIELD_NAME_WIDTH, Fmt.fmt(width,
                DECIMAL_PLACE));
            shpRecord.setAttributeString(FIELD_NAME_DEPTH, Fmt.fmt(depth,
                DECIMAL_PLACE));

            // ポリライン作成
            Polyline3d polyline = new Polyline3d(3);

            polyline.add(x[indexInit], y[indexInit], z[indexInit]);
            polyline.add(x[iCoord], y[iCoord], z[iCoord]);
            polyline.add(x[indexTerm], y[indexTerm], z[indexTerm]);

            // The polyline is attached to the record before the record is added to the SHP data.
            shpRecord.addElement(new SHPPolyline(polyline, true, false,
                shpRecord));

            // ポリラインを追加
            destinationShp.addRecord(shpRecord);
        }
    }

    /**
     * 1次谷DXFデータ作成
     *
     * @param destinationDxfFile
     * @param bounds
     * @return
     */
    private DXFData createDxfData(File destinationDxfFile, Rect3d bounds) {

        // Bounds come from the source DXF, cloned by process02.
        DXFData newData = new DXFData(bounds, destinationDxfFile.getName(),
            destinationDxfFile.getAbsolutePath());

        newData.addLayer("0", 7, 0);

        return newData;
    }

    /**
     * 1次谷SHPデータ作成
     *
     * @param destinationShpFile
     * @return
     */
    private SHPData createShpData(File destinationShpFile) {

        // Defines three numeric fields in the order angle, width, depth. Their names must match
        // those that process04 passes to setAttributeString.
        int fieldCount = 3;

        String fieldNames[] = new String[fieldCount];
        char fieldTypes[] = new char[fieldCount];
        int fieldLengths[] = new int[fieldCount];
        int fieldDecimals[] = new int[fieldCount];
        int codeset[] = null;
        int shpTypes[] = null;

        int iField = 0;
        fieldNames[iField] = FIELD_NAME_ANGLE;
        // 'N' is the dBase numeric type. A length of 5 includes the point and one decimal, as in
        // 123.4.
        fieldTypes[iField] = 'N';
        fieldLengths[iField] = 5;
        fieldDecimals[iField] = DECIMAL_PLACE;

        iField++;
        fieldNames[iField] = FIELD_NAME_WIDTH;
        fieldTypes[iField] = 'N';
        fieldLengths[iField] = 5;
        fieldDecimals[iField] = DECIMAL_PLACE;

        iField++;
        fieldNames[iField] = FIELD_NAME_DEPTH;
        fieldTypes[iField] = 'N';
        fieldLengths[iField] = 5;
        fieldDecimals[iField] = DECIMAL_PLACE;

        // codeset and shpTypes are passed as null.
        SHPData newData = new SHPData(13,
            destinationShpFile.getName(), destinationShpFile.getAbsolutePath(),
            fieldNames, fieldTypes, fieldLengths, fieldDecimals, codeset,
            shpTypes, landReport);

        // Marked editable here, before process04 starts adding records.
        newData.setEditable();

        return newData;
    }
}
