/*
 * Derives a catchment area from a digital elevation model and saves its outlines. processDialog
 * shows a parameter dialog that is created once and kept in a field. Every later step reads its
 * settings from that dialog, so processDialog must run and return true before process00. process00
 * runs a fixed chain: process01 checks the settings and opens the model through FGDDem2Mediator.
 * process02 builds an XY grid over the model's extent enlarged by a margin, then optionally fills
 * holes and flattens lake surfaces. process03 picks the outflow target and runs the flowing-down
 * step, and process05 registers the resulting outlines and writes them to KML, LAS, DXF and
 * shapefile.
 */
package ixdefen.main.fgd;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.las.LASSaveUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.QuadrangleGridXy;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * [数値標高モデルから流域]処理
 *
 */
public class FGDDem2XyFlowingDown1Action extends WelraTroAction {
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    /**
     * 処理の名称
     */
    public static final String MENU_NAME = "数値標高モデルから流域";

    /**
     * 入力ダイアログ
     */
    private FGDDem2XyFlowingDown1Dialog fgdDem2XyFlowingDown1Dialog;

    /**
     * shpの整理番号のフィールド名
     */
    private static final String FIELD_NAME_ID = "ID";

    /**
     * 数値標高モデルの平面直角座標の範囲の外側に、余分に作成する幅
     */
    private static final double EXPAND_SHEET = 50.0;

    /**
     * <p>コンストラクタ
     * </p>
     * @param hasLicense : ライセンスがあればtrue、無ければfalseが指定される
     * @param appMediator : アプリケーション全体から制御される。チェック対象
     */
    public FGDDem2XyFlowingDown1Action(boolean hasLicense, AppMediator appMediator) {
        super(MENU_NAME, hasLicense, appMediator);
    }

    /**
     * <p>パラメータ設定ダイアログを表示する
     * </p>
     * @return ok:true, cancel:false の戻り値を返す
     */
    @Override
    public boolean processDialog() {
        // 経過を表示する
        super.measureInitialize();

        // Without a license the user is asked whether to go on; declining cancels before the
        // dialog appears. Later, the DXF and shapefile writers receive a flag derived from the
        // missing license, and the LAS writer receives hasLicense itself.
        if (!hasLicense) {
            String msg = "ライセンスが設定されていないので、一部のデータが保存されません";
            if (!appMediator.showConfirmDialog(MENU_NAME, msg)) {
                return false;
            }
        }
        LandFrame landFrame = appMediator.getLandFrame();

        // The dialog is built, packed and centred only on the first call; later calls only run
        // initialize again on the existing dialog.
        if (fgdDem2XyFlowingDown1Dialog == null) {
            fgdDem2XyFlowingDown1Dialog = new FGDDem2XyFlowingDown1Dialog(MENU_NAME, appMediator);
            fgdDem2XyFlowingDown1Dialog.initialize();
            fgdDem2XyFlowingDown1Dialog.pack();
            fgdDem2XyFlowingDown1Dialog.setLocationToCenter(landFrame);
        }
        else {
            fgdDem2XyFlowingDown1Dialog.initialize();
        }
        fgdDem2XyFlowingDown1Dialog.setVisible(true);

        // The dialog is modal in effect here: isOK is read after setVisible returns, and its value
        // decides whether process00 runs.
        if (!fgdDem2XyFlowingDown1Dialog.isOK()) {
            return false;
        }
        return true;
    }

    /*
     * (非 Javadoc)
     * @see ixdefen.main.WelraTroAction#process00(ixdefen.util.CheckInfo, ixdefen.util.CheckInfo, ixdefen.geometry.Rect3d)
     */
    @Override
    public boolean process00(CheckInfo appendInfo, CheckInfo topoInfo, Rect3d overlapRect3d) {
        // Always returns true, even when process01 stops early; problems reach the user only
        // through the report and warning dialogs.
        this.process01(appendInfo, topoInfo, overlapRect3d);

        return true;
    }

    /**
     * 基盤地図情報の数値標高モデルから、流域を求める
     *
     * @param appendInfo
     * @param topoInfo
     * @param overlapRect3d
     */
    private void process01(CheckInfo appendInfo, CheckInfo topoInfo, Rect3d overlapRect3d) {
        // The report shows the pitch squared as a ratio, so a pitch of 2 is reported as "1/4" and
        // a pitch of 3 as "1/9".
        int samplingPitch = fgdDem2XyFlowingDown1Dialog.getSamplingPitch();
        landReport.report(Reportable.REPORT,
                          "サンプリングピッチ = 1/" + (samplingPitch * samplingPitch));
        
        int coordSystemNumber = fgdDem2XyFlowingDown1Dialog.getCoordSystemNumber();
        landReport.report(Reportable.REPORT,
                          "平面直角座標系番号 = " + coordSystemNumber);

                          // Values at or below -999.0 mean no lake level was given. The same
                          // threshold is tested again in process02, so both tests must change
                          // together.
                          double lakeElevation = fgdDem2XyFlowingDown1Dialog.getLakeElevation();
        
        if (lakeElevation > -999.0) {
            landReport.report(Reportable.REPORT,
                              "湖沼の水面の標高値（メートル） = " + lakeElevation);
        }

        // This check runs before the model is loaded. Selected-polygon mode then fails early when
        // nothing is selected, rather than after the grid is built.
        if (fgdDem2XyFlowingDown1Dialog.isFinalSelectedPolygon()) {
            if (appMediator.getSelectManager().getSelectedPolygonAll() == null) {
                landReport.report(Reportable.WARNING, "範囲を指定する閉じたポリライン" +
                                                "あるいはポリゴンが選択してから、このメニューを起動してください");
                return;
            }
        }

        // 基盤地図情報の数値標高モデル(XMLフォーマット)が開く対象であることを確認
        File openXml = new File(fgdDem2XyFlowingDown1Dialog.getOpenXml());

        // exists() is true for a file or a folder alike, so only a missing path is rejected here.
        if (!openXml.exists()) {
            String msgName = MENU_NAME;
            String msgContent = "基盤地図情報の数値標高モデルのフォルダ「" + openXml.getAbsolutePath() + 
                                        "」がありません";
            appMediator.showWarningDialog(msgName, msgContent);
            return;
        }
        
        // 1mメッシュ、5mメッシュ、10mメッシュのいずれかを処理する
        boolean isMeshSize01 = fgdDem2XyFlowingDown1Dialog.isMeshSize01();
        boolean isMeshSize05 = fgdDem2XyFlowingDown1Dialog.isMeshSize05();
        boolean isMeshSize10 = fgdDem2XyFlowingDown1Dialog.isMeshSize10();

        // The three mesh flags are tested in the order 1 m, 5 m, 10 m. If none is set, the run
        // stops before the model is opened.
        if (isMeshSize01) {
            landReport.report(Reportable.REPORT, "入力ファイルのメッシュ = 1mメッシュ");
        }
        else if (isMeshSize05) {
            landReport.report(Reportable.REPORT, "入力ファイルのメッシュ = 5mメッシュ");
        }
        else if (isMeshSize10) {
            landReport.report(Reportable.REPORT, "入力ファイルのメッシュ = 10mメッシュ");
        }
        else {
            landReport.report(Reportable.WARNING, "入力ファイルのメッシュ ????");
            ErrorLog.println("FGDDem2XyFlowingDown1Action::process01 unknown mesh size");
            return;
        }

        FGDDem2Mediator fgdDem2Mediator = new FGDDem2Mediator(appMediator);
        boolean isOnlyMesh10 = false;

        // isOnlyMesh10 is true only when neither 1 m nor 5 m was chosen. The warning below uses
        // the same test to name which mesh was missing.
        if (!isMeshSize01 && !isMeshSize05) {
            isOnlyMesh10 = true;
        }
        boolean isReportNumber = false;

        // A false result is turned into a null mediator, so the null test below handles every
        // initialization failure with one warning.
        boolean isInitialize = fgdDem2Mediator.initialize(openXml, isOnlyMesh10, isReportNumber,
                                                          null,
                                                          MENU_NAME, false, super.monitorMulti);

        if (!isInitialize) {
            fgdDem2Mediator = null;
        }
        // The progress monitor was handed to the mediator during loading and is handed back to
        // this action here; the same switch follows grid creation in process02.
        this.monitorMulti.changeMeasureable(this);

        if (fgdDem2Mediator == null) {
             if (!isMeshSize01 && !isMeshSize05) {
                 landReport.report(Reportable.WARNING, "10mメッシュ(標高)が" +
                                                  "ありませんでした");
             }
             else {
                 landReport.report(Reportable.WARNING, "1mメッシュ(標高)あるいは" +
                                                  "5mメッシュ(標高)" +
                                                  "がありませんでした");
             }
             return;
        }

        // The finally block makes sure tearDown runs even if any step from process02 to process05
        // throws.
        try {
            this.process02(fgdDem2Mediator, appendInfo, topoInfo, overlapRect3d);
        }
        finally {
            if (fgdDem2Mediator != null) {
                fgdDem2Mediator.tearDown();
                fgdDem2Mediator = null;
            }
        }
    }

    /**
     * 基盤地図情報の数値標高モデルから、均一な間隔の格子を生成する
     *
     * @param fgdDem2Mediator : FGD数値標高モデル処理
     * @param appendInfo
     * @param topoInfo
     * @param overlapRect3d
     * 
     */
    private void process02(FGDDem2Mediator fgdDem2Mediator, CheckInfo appendInfo, CheckInfo topoInfo, Rect3d overlapRect3d) {
        int coordSystemNumber = fgdDem2XyFlowingDown1Dialog.getCoordSystemNumber();
        // The model's XY extent is widened by EXPAND_SHEET on every side. For example, X from 1000
        // to 2000 becomes 950 to 2050, so the width grows by 100.
        Rect2d rect2dXY = fgdDem2Mediator.getRect2dXY(coordSystemNumber);
        Rect2d rect2dXYY = new Rect2d(rect2dXY.minX - EXPAND_SHEET, rect2dXY.minY -  EXPAND_SHEET,
                                      rect2dXY.maxX + EXPAND_SHEET, rect2dXY.maxY + EXPAND_SHEET);
        // The BL grid covers the widened rectangle. Its first B and L coordinates go to the debug
        // log, and its full description goes to the report.
        RectGridBL rectGridBL = fgdDem2Mediator.getRectGridBL(coordSystemNumber, rect2dXYY);
        Chk.wrt("FGDDem2XyFlowingDown1Action::process02 minB=" + rectGridBL.getCoordB(0));
        Chk.wrt("FGDDem2XyFlowingDown1Action::process02 minL=" + rectGridBL.getCoordL(0));
        landReport.report(Reportable.REPORT, "基盤地図情報の数値標高モデル");
        rectGridBL.processReport(" ", landReport);
        //サンプリングピッチを設定する
        int samplingPitch = fgdDem2XyFlowingDown1Dialog.getSamplingPitch();

        // The grid is resampled at the chosen pitch. A null result is only written to the error
        // log and ends the run without a message to the user.
        QuadrangleGridXy quadrangleGridXy = rectGridBL.createQuadrangleGridXy(coordSystemNumber,
                                                                              samplingPitch,
                                                                              super.monitorMulti);
                                                                              this.monitorMulti.changeMeasureable(this);
        if (quadrangleGridXy == null) {
            ErrorLog.println("FGDDem2XyFlowingDown1Action::process02 null quadrangleGridXy");
            return;
        }

        // 穴埋めを行う
        if (fgdDem2XyFlowingDown1Dialog.isPadding()) {
            int countPadding = 0;

            // Hole filling repeats until a pass changes nothing, up to 100 passes. For example,
            // passes changing 30, then 5, then 0 stop at the third pass and report 35 points. If
            // the 100th pass still changes points, the loop simply ends.
            for (int ii = 0; ii < 100; ii++) {
                int countChange = quadrangleGridXy.processFillHole();
                Chk.wrt("FGDDem2XyFlowingDown1Action::process02 processFillHole ii=" + ii + " countChange=" + countChange);

                if (countChange == 0) {
                    break;
                }
                countPadding += countChange;
            }
            landReport.report(Reportable.REPORT,
                    "地表面の微小な穴を埋める" + "　ポイント数=" +
                    Fmt.insertComma(countPadding));
        }


        double lakeElevation = fgdDem2XyFlowingDown1Dialog.getLakeElevation();
        
        // Lake levelling runs after hole filling, so the filled surface is what the lake elevation
        // is applied to.
        if (lakeElevation > -999.0) {
            quadrangleGridXy.processChangeElevationForLake("内水面",
                                                           lakeElevation);

        }

        // 流域を実行
        appMediator.showReportLastRow();
        this.process03(fgdDem2Mediator, quadrangleGridXy, appendInfo, topoInfo, overlapRect3d);
    }
    
    /**
     * 流下処理を行い、流域を求める
     * @param fgdDem2Mediator
     * @param quadrangleGridXy
     * @param appendInfo
     * @param topoInfo
     * @param overlapRect3d
     */
    private void process03(FGDDem2Mediator fgdDem2Mediator,
                           QuadrangleGridXy quadrangleGridXy,
                           CheckInfo appendInfo,
                           CheckInfo topoInfo,
                           Rect3d overlapRect3d) {
        int coordSystemNumber = fgdDem2XyFlowingDown1Dialog.getCoordSystemNumber();
        // 最終ポイント

        Point3d finalPoint3d = null;
        TriPointTile finalTriPointTile = null;
        Polyline3d[] finalPolyline3dS = null;

        // Target modes are tested in order, and only the branch taken sets its variable. So at
        // most one of finalPoint3d, finalTriPointTile and finalPolyline3dS is non-null when the
        // flowing-down step runs. An unrecognized mode is logged and the run stops.
        if (fgdDem2XyFlowingDown1Dialog.isFinalCoord()) {
            finalPoint3d = new Point3d();
            finalPoint3d.x = fgdDem2XyFlowingDown1Dialog.getFinalCoordX();
            finalPoint3d.y = fgdDem2XyFlowingDown1Dialog.getFinalCoordY();
            finalPoint3d.z = fgdDem2XyFlowingDown1Dialog.getFinalCoordZ();

            // The clone gives appendInfo its own point, separate from the finalPoint3d object that
            // is later passed to the flowing-down step.
            Point3d point3d = (Point3d) finalPoint3d.clone();
            appendInfo.addInfo(0, "流下の最終ポイント test", point3d, point3d);
        }
        else if (fgdDem2XyFlowingDown1Dialog.isFinalSelectedPolygon()) {
            int typeDataFinal = 1; // 選択範囲（ポリゴン）
            String filePolygon = null;
            // Type 1 builds the target from the current selection, so filePolygon stays null; type
            // 2 below reads the polygon from a file. A null tile stops the run before flowing
            // down.
            finalTriPointTile = DifferentExtensions.createTriPointTile(typeDataFinal, filePolygon,
                                                                       coordSystemNumber, appendInfo,
                                                                       this.appMediator);
            if (finalTriPointTile == null) {
                return;
            }
            appMediator.showReportLastRow();
        }
        else if (fgdDem2XyFlowingDown1Dialog.isFinalFilePolygon()) {
            int typeDataFinal = 2; // ファイル指定範囲
            String filePolygon = fgdDem2XyFlowingDown1Dialog.getFinalFilePolygon();
            finalTriPointTile = DifferentExtensions.createTriPointTile(typeDataFinal, filePolygon,
                                                                       coordSystemNumber, appendInfo,
                                                                       this.appMediator);
            if (finalTriPointTile == null) {
                return;
            }
            appMediator.showReportLastRow();
        }
        else if (fgdDem2XyFlowingDown1Dialog.isFinalFilePolyline()) {
            String openPolyline = fgdDem2XyFlowingDown1Dialog.getFinalFilePolyline();
            File supportFilePolyline00 = new File(openPolyline);
            // The polyline file is converted into the grid's coordinate system number. A null
            // result ends the run without flowing down.
            finalPolyline3dS = DifferentExtensions.createPolyline3d(supportFilePolyline00,
                                                                    coordSystemNumber,
                                                                    appendInfo,
                                                                    landReport);
            if (finalPolyline3dS == null) {
                return;
            }
            appMediator.showReportLastRow();
        }
        else {
            ErrorLog.println("FGDDem2XyFlowingDown1Action::process03 unknown process");
            return;
        }

        // The target arguments not chosen above arrive as null. The result stays inside
        // quadrangleGridXy and is read back by getCatchmentAreaPolygon in process05.
        quadrangleGridXy.processFlowingDown0(true, false, true,
                                             finalPoint3d, finalTriPointTile,
                                             finalPolyline3dS,
                                             fgdDem2XyFlowingDown1Dialog.getFinalOffset(),
                                             true,
                                             appendInfo, this);

        // 流域の視覚表示
        process05(quadrangleGridXy, appendInfo, topoInfo);
        return;
    }

    /**
     * <p>流域の視覚表示
     * </p>
     *
     * @param quadrangleGridXy
     * @param appendInfo
     * @param topoInfo
     */
    private void process05(QuadrangleGridXy quadrangleGridXy, CheckInfo appendInfo, CheckInfo topoInfo) {
        ArrayList<Point3d> arrayListPolygon = new ArrayList<Point3d>();
        // The call returns the outlines and also fills arrayListPolygon with points as a side
        // effect. A null result means nothing is registered or saved; an empty list only skips the
        // LAS output.
        PolygonOutside[] polygonOutside = quadrangleGridXy.getCatchmentAreaPolygon(arrayListPolygon);
        if (polygonOutside == null) {
            Chk.wrt("DEMToFlowingDown2Action::process05 null polygonOutside");
            return;
        }
        Chk.wrt("DEMToFlowingDown2Action::process05 polygonOutside.length = " + polygonOutside.length);
        Point3d[] point3d0A = null;
        if (!arrayListPolygon.isEmpty()) {
            point3d0A = Point3dUtil.systemArraycopy(arrayListPolygon);
        }
        // 範囲を登録する
        for (int ii = 0; ii < polygonOutside.length; ii++) {
            // Each catchment may consist of several polylines. A signed 2D area of zero or more is
            // labelled outer, and a negative area inner. The number ii + 1 matches the shapefile
            // ID given to the same catchment.
            Polyline3d[] polyline3dS = polygonOutside[ii].getPolyline3dAll();
            for (int jj = 0; jj < polyline3dS.length; jj++) {
                double area2d = polyline3dS[jj].getArea2D();
                Point3d point3d0 = polyline3dS[jj].getFirstPoint();
                String comment = "範囲" + ((area2d >= 0.0) ? "（外周）" : "（内周）");
                topoInfo.addInfo(ii + 1, comment,
                		         polyline3dS[jj], point3d0,
                		         polyline3dS[jj]);
            }
        }

        // データを保存する
        // KMLで保存する
        this.processSaveKml(polygonOutside);
        // LASで保存する
        if (point3d0A != null) {
            this.processSaveLas(point3d0A);
        }
        // DXFで保存する
        this.processSaveDxf(polygonOutside);
        // shpで保存する
        this.processSaveShp(polygonOutside);
    }

    /**
     * <p>KMLで保存する
     * </p>
     * @param polygonOutside : 保存するポリゴン
     */
    private void processSaveKml(PolygonOutside[] polygonOutside) {
        // KMLで保存する
        String saveKml = fgdDem2XyFlowingDown1Dialog.getSaveKml();

        // A missing extension gets ".kml": "basin" becomes "basin.kml", while "basin.kmz" is kept.
        // Any other extension is kept and ".kml" is added after it, so "basin.txt" becomes
        // "basin.txt.kml".
        if ((saveKml != null) && (saveKml.length() != 0)) {
            if ((!StringUtil.isSameExtension(saveKml, "kml")) &&
                (!StringUtil.isSameExtension(saveKml, "kmz"))) {
                // 拡張子が無ければ、拡張子を付ける
                saveKml = saveKml + ".kml";
            }

            // The outlines are flattened to 2D for KML. A null result skips the save silently.
            Polyline2d[] polyline2dS = PolygonOutsideUtil.getPolyline2dAll(polygonOutside);
            if (polyline2dS == null) {
                return;
            }
            File saveFileKml = new File(saveKml);
            KMLSaveUtil.saveKmlFile("FlowingDown", polyline2dS, 
                                    fgdDem2XyFlowingDown1Dialog.getCoordSystemNumber(),
                                    saveFileKml, landReport);
        }
        return;
    }

    /**
     * <p>LAS で保存する
     * </p>
     * @param point3dS : 保存するポイント
     */
    private void processSaveLas(Point3d[] point3dS) {
        // LASで保存する
        if ((point3dS == null) || (point3dS.length == 0)) {
            return;
        }
        // Points reach this method only when the catchment step produced some. The license state
        // is passed to the writer unchanged.
        String saveLas = fgdDem2XyFlowingDown1Dialog.getSaveLas();

        if ((saveLas != null) && (saveLas.length() != 0)) {
            // 拡張子が無ければ、拡張子を付ける
            if (!StringUtil.isSameExtension(saveLas, "las")) {
                saveLas = saveLas + ".las";
            }
            File lasFile = new File(saveLas);
            LASSaveUtil.saveLasFile(point3dS, lasFile, this.hasLicense,
                                    this, landReport);
        }
        return;
    }

    /**
     * <p>DXF で保存する
     * </p>
     * @param polygonOutside : 保存するポリゴン
     */
    private void processSaveDxf(PolygonOutside[] polygonOutside) {
        // DXFで保存する
        String saveDxf = fgdDem2XyFlowingDown1Dialog.getSaveDxf();

        if ((saveDxf != null) && (saveDxf.length() != 0)) {
            // 拡張子が無ければ、拡張子を付ける
            if (!StringUtil.isSameExtension(saveDxf, "dxf")) {
                saveDxf = saveDxf + ".dxf";
            }
            File dxfFile = new File(saveDxf);

            // The bounding box is collected from every catchment before any polyline is added,
            // because DXFData takes the extents in its constructor.
            Rect3d rect3d = new Rect3d();
            for (int ii = 0; ii < polygonOutside.length; ii++) {
                rect3d.expand(polygonOutside[ii].createPolyline3d());
            }
            DXFData dxfData = new DXFData(rect3d, dxfFile.getName(),
            		                      dxfFile.getAbsolutePath());

            int totalPolyline00 = 0;
            for (int ii = 0; ii < polygonOutside.length; ii++) {
                Polyline3d[] polyline3dS = polygonOutside[ii].getPolyline3dAll();
                for (int jj = 0; jj < polyline3dS.length; jj++) {
                    // Every ring goes on layer "0". The count only feeds the save report, which is
                    // written only when writeToFile returns true.
                    dxfData.addPolyline(polyline3dS[jj], "0");
                    totalPolyline00++;
                }
            }
            ArrayList[][] arrayListPolyline3d = null;
            // The same license-derived flag is passed to the shapefile writer.
            boolean isOutputText = (!this.hasLicense);
            if (dxfData.writeToFile(dxfFile.getAbsolutePath(), arrayListPolyline3d,
                                    isOutputText, landReport)) {
                landReport.reportSave(dxfFile, "閉じたポリライン" +
                                               "の数=" + Fmt.insertComma(totalPolyline00));
            }
        }
        return;
    }

    /**
     * <p>shp で保存する
     * </p>
     * @param polygonOutside : 保存するポリゴン
     */
    private void processSaveShp(PolygonOutside[] polygonOutside) {
        // shpで保存する
        if ((polygonOutside == null) || (polygonOutside.length == 0)) {
            return;
        }
        String saveShp = fgdDem2XyFlowingDown1Dialog.getSaveShp();

        if ((saveShp != null) && (saveShp.length() != 0)) {
            // 拡張子が無ければ、拡張子を付ける
            if (!StringUtil.isSameExtension(saveShp, "shp")) {
                saveShp = saveShp + ".shp";
            }
            File shpFile = new File(saveShp);

            // The table has one numeric ID column, 10 digits wide with no decimals. The multibyte
            // length arrays stay null because there is no text field.
            String[] fieldNames = new String[1];    // フィールド名の配列
            char[] fieldTypes = new char[1];        // 各フィールド毎の型を表す文字型の配列
                                                    //   C: 文字型  N: 数字型  L: 論理型  D: 日付型  F: 浮動小数点型  M: メモ型（つまり文字型）
            int[] fieldLengths = new int[1];        // 各フィールド毎の長さ
            int[] fieldDecimals = new int[1];       // 各フィールド毎の小数点以下の桁数
            int[] multibyteLengths = null;          // 日本語文字の時に設定する
            int[] multibyteLengthReals = null;      // 日本語文字の時に設定する

            int fieldNo = 0;
            fieldNames[fieldNo] = FIELD_NAME_ID;
            fieldTypes[fieldNo] = 'N';
            fieldLengths[fieldNo] = 10;
            fieldDecimals[fieldNo] = 0;

            // shapeの型（5: 2次元、15: 3次元）
            int shapeType;
            // Types 5 and 15 are the shapefile codes for Polygon and PolygonZ, so 3D output keeps
            // the elevations.
            if (fgdDem2XyFlowingDown1Dialog.isShp2D()) {
                shapeType = 5;
            }
            else {
                shapeType = 15;
            }

            // SHPDataを作成する
            SHPData shpData = new SHPData(shapeType,
                                          shpFile.getName(), shpFile.getAbsolutePath(),
                                          fieldNames, fieldTypes, fieldLengths, fieldDecimals,
                                          multibyteLengths, multibyteLengthReals, landReport);
            // The data is made editable before any record is created or added.
            shpData.setEditable();

            for (int ii = 0; ii < polygonOutside.length; ii++) {
                SHPRecord shpRecord = shpData.createNewRecord();
                // Catchments are numbered from 1 in array order, matching the topoInfo numbers
                // from process05.
                shpRecord.setAttributeInt(FIELD_NAME_ID, ii + 1);

                Polyline3d[] polyline3dS = polygonOutside[ii].getPolyline3dAll();

                for (int jj = 0; jj < polyline3dS.length; jj++) {
                    // reverse() flips the ring direction in place. It runs after the KML and DXF
                    // saves, so those outputs are written before the reversal. If getPolyline3dAll
                    // returns the stored polylines, moving this save earlier would change the
                    // direction the other saves receive.
                    polyline3dS[jj].reverse();
                    SHPPolyline shpPolyline = new SHPPolyline(polyline3dS[jj], true, false, shpRecord);
                    shpRecord.addElement(shpPolyline);
                }

                // shpファイルのレコードにShapeへのリンクを設定する
                shpData.addRecord(shpRecord);
            }

            boolean isOutputText = (!this.hasLicense);
            String reportText = "レコード数=" + Fmt.insertComma(polygonOutside.length);
            // The report gives the record count, which is one record per catchment.
            SHPWriteUtil.writeShpFile(shpData, shpFile, landReport, reportText, isOutputText);
        }
        return;
    }
}
