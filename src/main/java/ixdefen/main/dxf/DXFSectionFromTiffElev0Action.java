/*
 * Builds longitudinal and cross sections of ground elevation along alignment lines and writes them
 * as DXF drawings, SIMA common-format files and KML. processDialog collects the settings.
 * process00 through process02 then read the alignment layers from DXF, KML or the selected
 * polyline, bound the area those layers need, and load an elevation grid from one TIFF or from the
 * TIFF files in a folder that overlap that area. For each layer holding exactly one polyline,
 * process03 inserts vertices at every cross pitch. process04 then builds a DataSetLayer with
 * cross-section segments, samples elevations in process05, joins the sampled pieces, records them
 * for checking, and hands the same DataSetLayer to each save step that is enabled. The dialog
 * field is shared state read throughout, and the progress fields and the consecutiveConfirm
 * counter are updated as the steps run.
 */
package ixdefen.main.dxf;

import de.micromata.opengis.kml.v_2_2_0.Folder;
import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFDataUtil;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFLayerUtil;
import ixdefen.file.kml.KMLOpenUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.sim.SIMCross;
import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMVertical;
import ixdefen.file.sim.SIMWriteSection0;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.RectGridXYProfile;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetPath;
import ixdefen.net.NetUtil;
import ixdefen.net.NetWork;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * TIF(標高)から縦横断を取得する。
 *
 */
public class DXFSectionFromTiffElev0Action extends WelraTroAction {
    private static final long serialVersionUID = 1L;
    /**
     * Also used as the title of the dialog and of the license confirmation.
     */
    private static final String MENU_NAME = "TIFF(標高)から縦横断を取得";
    /** 保存ファイル名のセパレータ */
    private static final String SAVE_FILE_NAME_SEPARATOR = "_";
    /** DXFファイル名接頭辞 平面 */
    private static final String DXF_FILE_PREFIX_HEIMEN = "平面";
    /** DXFファイル名接頭辞 縦断 */
    private static final String DXF_FILE_PREFIX_JUDAN = "縦断";
    /** DXFファイル名接頭辞 横断 */
    private static final String DXF_FILE_PREFIX_OUDAN = "横断";
    /** DL値 [m] */
    private static final double DL_VALUE_PITCH = 5.0;
    /** 横断図間隔 [m] */
    private static final double CROSS_SPACE = 10.0;
    /** 縦断図文字高さ [m] */
    private static final double TEXT_HEIGHT_VERT = 1.0;
    /** グリッド範囲拡張比率 */
    private static final double GRID_EXPAND_RATIO_1_1 = 1.1;
    /** DXF色インデックス */
    private static final int[] COLOR = { 4,6,2 }; // cyan magenta yellow
    /** 標高値レイヤ 名称 */
    private static final String LAYER_NAME_ALTITUDE = "標高値";
    /** DLレイヤ 名称 */
    private static final String LAYER_NEME_DL = "DL";
    /** 標高値の保存桁数 */
    private static final int DECIMAL_PLACE = 3;
    /** 節点の重複と見なす距離 [m] */
    private static final double TOLERANCE_PLACE = 0.001;
    /** 中心線最終点を伸ばす距離 [m] */
    private static final double EXTENSION_LENGTH = 0.0001;
    /** KMLファイルの縦断曲線のPlacemarkの名前 */
    private static final String KML_PLACEMARK_NAME_JUDAN = "縦断";
    /** KMLファイルの横断曲線のPlacemarkの名前 */
    private static final String KML_PLACEMARK_NAME_OUDAN = "横断";
    /** 通し番号の接頭辞 */
    private static final String STATION_NUMBER_PREFIX = "No.";
    /** 縦横断面の標高値 */
    private static final double ELEVATION_ZERO = 0.0;
    /** データセットレイヤの数 */
    private static final int DATA_SET_LAYER_SIZE_1 = 1;

    /** 縦横断取得ダイアログ */
    private DXFSectionFromTiffElev0Dialog dxfSectionFromTiffElev0Dialog;

    /**
     * コンストラクタ<br>
     */
    public DXFSectionFromTiffElev0Action(boolean hasLicense, AppMediator appMediator) {
        super(MENU_NAME, hasLicense, appMediator);
    }

    /**
     * 処理ダイアログを表示<br>
     */
    @Override
    public boolean processDialog() {
        // Without a license the user must agree to a reduced save before continuing; declining
        // returns false at once.
        if (hasLicense==false) {
            boolean yes = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません");
            if (yes==false) { return false; }
        }
        LandFrame landFrame=appMediator.getLandFrame();
        // The dialog is built, laid out and centred on the main frame only the first time; later
        // calls reuse the same instance and only call initialize again.
        if (dxfSectionFromTiffElev0Dialog==null) {
            dxfSectionFromTiffElev0Dialog=new DXFSectionFromTiffElev0Dialog(MENU_NAME,appMediator);
            dxfSectionFromTiffElev0Dialog.initialize();
            dxfSectionFromTiffElev0Dialog.pack();
            dxfSectionFromTiffElev0Dialog.setLocationToCenter(landFrame);
        }
        else {
            dxfSectionFromTiffElev0Dialog.initialize();
        }
        dxfSectionFromTiffElev0Dialog.setVisible(true);
        // True only when the dialog reports OK.
        if (dxfSectionFromTiffElev0Dialog.isOK()==false) { return false; }
        return true;
    }

    /**
     * process01を呼ぶ<br>
     *
     * @param checkInfo チェック作業状態
     * @param checkSection 縦横断チェック状況 ここに取得した断面をセットして返す
     * @param rect 参照範囲
     */
    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo checkSection, Rect3d rect) {
        // Always returns true, even when process02 stops early on a missing file or an empty
        // range; those failures are reported through dialogs and landReport instead.
        process01(checkInfo,checkSection,rect);
        return true;
    }

    /**
     * TIF(標高)から縦横断を取得 処理01<br>
     * <br>
     * @param checkInfo チェック作業状態
     * @param checkSection 縦横断チェック状況 ここに取得した縦横断をセットして返す
     * @param rect 参照範囲
     */
    public void process01(final CheckInfo checkInfo, CheckInfo checkSection, final Rect3d rect) {
        process02(checkInfo,checkSection,rect);
    }

    /**
     * TIF(標高)から縦横断を取得 処理02<br>
     * <br>
     * 線形から参照範囲を決め、TIF(標高)を読み込んで線形ごとに処理する<br>
     * @param checkInfo チェック作業状態
     * @param checkSection 縦横断チェック状況 ここに取得した縦横断をセットして返す
     * @param rect 参照範囲
     */
    public void process02(final CheckInfo checkInfo, CheckInfo checkSection, final Rect3d rect) {
        File dxfInput = null;
        // For DXF or KML input the path is checked here first, so a missing file stops the run
        // with a warning before anything is read; createDxfData repeats the same check.
        if (dxfSectionFromTiffElev0Dialog.isAcquisitionLineDxf()==true
            || dxfSectionFromTiffElev0Dialog.isAcquisitionLineKml()==true) {
            // 取得線をDXFから選択
            String dxfFileName = dxfSectionFromTiffElev0Dialog.getOpenDxf();
            dxfInput = new File(dxfFileName);
            if (dxfInput.exists()==false) {
                appMediator.showWarningDialog(dxfInput.getAbsolutePath()+"がありません");
                return;
            }
        }
        DXFData dxfData = null;
        // createDxfData warns on its own failures and returns null, which ends the run here
        // without a second message.
        dxfData = createDxfData();
        if (dxfData==null) { return; }
        DXFLayer[] dxfLayer = dxfData.getDxfLayer();
        if (dxfInput!=null) { landReport.report(Reportable.REPORT, "線形のDXFファイル(入力) = "+dxfInput.getAbsolutePath()); }
        // 縦横断作成区間を取得
        double acqInit = dxfSectionFromTiffElev0Dialog.getDistanceInit();
        double acqTerm = dxfSectionFromTiffElev0Dialog.getDistanceTerm();
        // 読み込む標高値ファイルの参照範囲
        Rect2d rectPriority = new Rect2d();
        // レイヤ毎の線形からこの範囲を作る
        for (int k=0; k<dxfLayer.length; k++) {
            // This first pass only sizes the TIFF reference area: each layer that converts to
            // exactly one polyline adds its bounds, and layers with none or several are skipped
            // here just as process03 later skips them.
            Polyline3d[] refPolyline3d = DXFLayerUtil.createPolyline3d(dxfLayer[k]);
            if (refPolyline3d==null) { continue; }
            if (refPolyline3d.length!=1) { continue; }
            Polyline3d pl3d = (Polyline3d)refPolyline3d[0].clone();
            // When a start or end distance is set, only the requested stretch counts, with the end
            // nudged by EXTENSION_LENGTH as in process03; if that part cannot be cut out, the
            // whole polyline's bounds are used instead.
            if (acqInit>0.0 || acqTerm>0.0) {
                Polyline3d pl3dPart = Polyline3dUtil.getPartPolylineMiddle(pl3d,acqInit,
                    (acqTerm>0.0 ? acqTerm+EXTENSION_LENGTH : acqTerm));
                if (pl3dPart != null) { rectPriority.expand(pl3dPart); }
                else { rectPriority.expand(pl3d); }
            }
            else {
                // Without a requested range the bounds come from the whole original polyline.
                pl3d.extendLast(EXTENSION_LENGTH);
                rectPriority.expand(refPolyline3d[0]);
            }
        }
        // An invalid rectangle means no layer had a single line or polyline; the warning names the
        // input file only when one was given, so for the selected-polyline source the run ends
        // without a message.
        if (rectPriority.isValid()==false) {
            if (dxfInput!=null) {
                appMediator.showWarningDialog(dxfInput.getAbsolutePath()+"には1本のライン・ポリラインがあるレイヤがありません");
            }
            return;
        }
        // 読み込む標高値ファイルの参照範囲拡大
        double d = dxfSectionFromTiffElev0Dialog.getCrossWidthLeft();
        // The margin is the wider of the two cross widths, so cross lines on either side fall
        // inside the loaded grid.
        if (d<dxfSectionFromTiffElev0Dialog.getCrossWidthRight()) {
            d = dxfSectionFromTiffElev0Dialog.getCrossWidthRight();
        }
        // Ten percent slack is added, e.g. left 30 m and right 50 m give a margin of 50 × 1.1 = 55
        // m on every side of the rectangle.
        d*=GRID_EXPAND_RATIO_1_1;

        rectPriority.minX-=d;
        rectPriority.minY-=d;
        rectPriority.maxX+=d;
        rectPriority.maxY+=d;
        // 参照範囲
        landReport.report(Reportable.REPORT, " TIFF(標高)の参照範囲 東西 "+Fmt.fmt(rectPriority.minX,3)+" ～ "+Fmt.fmt(rectPriority.maxX,3));
        landReport.report(Reportable.REPORT, " TIFF(標高)の参照範囲 南北 "+Fmt.fmt(rectPriority.minY,3)+" ～ "+Fmt.fmt(rectPriority.maxY,3));
        // 縦横断作成

        String openTifDirPath = dxfSectionFromTiffElev0Dialog.getOpenTif();
        // 線形（必要な範囲）からTIF(標高)を読み込む
        RectGridXY rectGridXY = null;
        // A single TIFF file is read directly, while a folder is listed and filtered to the files
        // that overlap the reference rectangle in the chosen coordinate system before reading.
        if (dxfSectionFromTiffElev0Dialog.isFileOrFolderFile()==true) {
            // 標高値.tifを読む場合
            File file = new File(openTifDirPath);
            if (file.exists()==false) {
                appMediator.showWarningDialog(file.getAbsolutePath()+"がありません");
                return;
            }
            rectGridXY=TIFElevReadUtil.createRectGridXy(file,checkInfo,landReport,false);
        }
        else {
            // フォルダ内の.tifを読む場合
            File file = new File(openTifDirPath);
            if (file.exists()==false) {
                appMediator.showWarningDialog(file.getAbsolutePath()+"がありません");
                return;
            }
            // A null file list ends the run with no further message here.
            File[] fileA = TIFFileUtil.listupTifFiles(file,landReport);
            if (fileA==null) {
                return;
            }
            landReport.report(Reportable.REPORT, file.getAbsolutePath()+" フォルダ内の.tifファイル数 = "+Fmt.insertComma(fileA.length));
            // Files outside rectPriority are dropped so that only the grids the alignments need
            // are loaded; null means none overlap and is reported as a warning.
            fileA = TIFElevReadUtil.selectTifFileRect(fileA,rectPriority,dxfSectionFromTiffElev0Dialog.getCoordSystemNumber(),landReport,false);
            if (fileA==null) {
                landReport.report(Reportable.WARNING, "TIFF(標高)の参照範囲に該当する.tifがありません");
                return;
            }
            landReport.report(Reportable.REPORT, file.getAbsolutePath()+" 参照する.tifファイル数 = "+Fmt.insertComma(fileA.length));
            rectGridXY=TIFElevReadUtil.createRectGridXy(fileA,checkInfo,landReport,false);
        }
        // A null grid from either branch ends the run before any layer is processed.
        if (rectGridXY==null) {
            return;
        }

        // 実行
        {
            // Progress shows one step per layer; process05 later overwrites these same progress
            // fields with per-section counts while a layer is being sampled.
            measureString0 = "縦横断取得";
            measureCountAll = dxfLayer.length; // 1／線形
            for (int k=0; k<dxfLayer.length; k++) {
                measureCountCurrent = k;
                measureString1 = (k+1)+" / "+dxfLayer.length;
                measureString1 += " "+dxfLayer[k].getLayerName();
                // Every layer goes through process03, which itself discards layers that do not
                // hold exactly one polyline; a cancellation inside process04 only returns from
                // that layer, and the loop goes on with the next one.
                process03(dxfLayer[k],rectGridXY,checkInfo,checkSection);
            }
        }
    }

    /**
     * １本の線形が指定された場合 レイヤを処理する<br>
     * <br>
     * @param dxfLayer 縦横断作成対象の線形レイヤ
     * @param rectGridXY 標高値のグリッド
     * @param checkInfo チェック作業状態
     * @param checkSection 縦横断チェック状況
     */
    private void process03(final DXFLayer dxfLayer, final RectGridXY rectGridXY, CheckInfo checkInfo, CheckInfo checkSection) {
        // 線形のレイヤ名を取得
        String layerName = dxfLayer.getLayerName();
        // 線形をポリラインに
        Polyline3d[] refPolyline3d = DXFLayerUtil.createPolyline3d(dxfLayer);
        // Layers with no polyline are skipped silently; layers with more than one are reported and
        // skipped.
        if (refPolyline3d==null) { return; }
        if (refPolyline3d.length!=1) {
            landReport.report(Reportable.REPORT, dxfLayer.getDxfData().getFileName()+"のレイヤ「"+dxfLayer.getLayerName()+"」には複数のライン・ポリラインがあります 本数="+refPolyline3d.length);
            return;
        }
        // 縦横断作成区間を取得
        double acqInit = dxfSectionFromTiffElev0Dialog.getDistanceInit();
        double acqTerm = dxfSectionFromTiffElev0Dialog.getDistanceTerm();
        // 選択ポリラインの取得区間を抽出
        Polyline3d polyline3d1=null;
        {
            Polyline3d pl3d = (Polyline3d)refPolyline3d[0].clone();
            if (acqInit>0.0 || acqTerm>0.0) {
                // The end distance is extended by EXTENSION_LENGTH before cutting, e.g. a range of
                // 0 to 200 m is cut as 0 to 200.0001 m.
                if (acqTerm>0.0) { acqTerm+=EXTENSION_LENGTH; }
                // A failed cut is logged and reported, and the layer is skipped.
                polyline3d1 = Polyline3dUtil.getPartPolylineMiddle(pl3d,acqInit,acqTerm);
                if (polyline3d1==null) {
                    ErrorLog.println("DXFSectionFromTiffElev0Action::process03　polyline3d1 is null");
                    landReport.report(Reportable.REPORT, dxfLayer.getDxfData().getFileName()+"のレイヤ「"+dxfLayer.getLayerName()+"」のポリラインの一部が取得できません");
                    return;
                }
            }
            else {
                // Without a range the whole clone is used, lengthened at its end by
                // EXTENSION_LENGTH.
                pl3d.extendLast(EXTENSION_LENGTH);
                polyline3d1=pl3d;
            }
        }
        // 横断の中心点を求めるための準備
        double interval = dxfSectionFromTiffElev0Dialog.getCrossPitch();
        // Station positions are looked up on the unchanged polyline3d1 and inserted into this
        // copy.
        Polyline3d placementLine = (Polyline3d)polyline3d1.clone();
        double lengthSectionLine = placementLine.getLength2D();
        // Stations are placed at every cross pitch strictly inside the line, e.g. length 35 m and
        // pitch 10 m insert points at 10, 20 and 30 m; the start and end are already vertices.
        for (double s=interval; s < lengthSectionLine; s+=interval) {
            Point3d point3d = polyline3d1.getPointDistance2D(s);
            if (point3d==null) { continue; }
            // A station that lands on an existing vertex is not inserted again, so the line gets
            // no duplicate points.
            if (polyline3d1.hasSamePoint(point3d.x,point3d.y)!=-1) {
                // すでに同じ座標値の点があるので追加しない
                continue;
            }
            // 配置線に点を追加
            placementLine.insertOn2D(point3d.x,point3d.y,true,true);
        }
        // 縦横断を作成して保存する
        process04(layerName,placementLine,rectGridXY,checkInfo,checkSection);
    }

    /**
     * 一つの線形に対して縦横断図を作成する<br>
     *
     * @param layerName 線形のレイヤ名
     * @param placementLine 横断の中心点を追加した線形
     * @param rectGridXY 標高値のグリッド
     * @param checkInfo チェック作業状態
     * @param checkSection 縦横断チェック状況
     */
    private void process04(String layerName, final Polyline3d placementLine, final RectGridXY rectGridXY, final CheckInfo checkInfo, final CheckInfo checkSection) {
        // フォーム設定から取得
        final double interval = dxfSectionFromTiffElev0Dialog.getCrossPitch();
        // Both widths are passed unchanged to the segment builder and to the combined
        // cross-section DXF, which spaces the sections by their sum.
        final double widthLeft = dxfSectionFromTiffElev0Dialog.getCrossWidthLeft();
        final double withRight = dxfSectionFromTiffElev0Dialog.getCrossWidthRight();
        // ２／レイヤ
        DataSetLayer[] dataSetLayer = new DataSetLayer[DATA_SET_LAYER_SIZE_1];
        // consecutiveConfirm numbers the check entries added by checkSection1 and restarts at zero
        // for every layer.
        consecutiveConfirm=0;
        {
            // 標高値ありなら 中心線・横断線を作る
            if (rectGridXY!=null) {
                // process04 is reached only after process02 has rejected a null grid, so this
                // branch always runs; the 3D placement line is flattened to 2D and becomes the
                // center line of the single DataSetLayer.
                Polyline2d placementLine2d = new Polyline2d(placementLine.size(),placementLine.getX(),placementLine.getY());
                dataSetLayer[0]=new DataSetLayer(layerName,placementLine2d);
                // センターラインの点配列から横断線の線分リストを作る
                setCrossSectionSegment1(dataSetLayer[0],widthLeft,withRight,interval);
                // ３／レイヤ
                process05(dataSetLayer[0],rectGridXY,checkInfo);
                // On cancellation nothing is joined, checked or saved for this layer.
                if (measureCanceled==true) { return; } // 縦横断作成中断

            }
            // ポリライン連結
            for (int k=0; k<dataSetLayer.length; k++) {
                // Joining must come before the checks and saves. It merges the sampled pieces and,
                // through connectPolylineSection, reverses the left cross lines and builds
                // arrayListS, which only the KML writer reads.
                dataSetLayer[k].connectPolyline0();
            }
            // 標高取得点チェック
            checkSection0(dataSetLayer,checkSection);

        }
        // 通し番号をずらすフラグ
        int passNumberShift = (dxfSectionFromTiffElev0Dialog.isFormatNo0() ? 0 : 1);
        // 保存
        String saveDxf = dxfSectionFromTiffElev0Dialog.getSaveDxf();
        // The plan, longitudinal and combined cross DXF files are written only when the folder
        // path is set and exists; a missing folder is reported as a warning.
        if (saveDxf!=null && saveDxf.length()>0) {
            File fileOutputDir = new File(saveDxf);
            if (fileOutputDir.exists()==true) {
                saveDxfPlane0(layerName,dataSetLayer,passNumberShift,fileOutputDir);
                saveDxfVert0(layerName,dataSetLayer,passNumberShift,fileOutputDir);
                saveDxfCross00(layerName,dataSetLayer,widthLeft,withRight,passNumberShift,fileOutputDir);
            }
            else {
                landReport.report(Reportable.WARNING, "DXFを保存するフォルダ「"+saveDxf+"」がありません");
            }
        }
        String saveDxfCross = dxfSectionFromTiffElev0Dialog.getSaveDxfCross();
        // Per-station cross DXF files go to a separate folder and are written whenever this path
        // is set.
        if (saveDxfCross!=null && saveDxfCross.length()>0) {
            File fileOutputDir = new File(saveDxfCross);
            saveDxfCross10(layerName,dataSetLayer,passNumberShift,fileOutputDir);
        }
        // The SIM and KML savers check their own folder settings and return when none is set.
        saveSimFile0(layerName,dataSetLayer,passNumberShift);
        saveKmlFile0(layerName,dataSetLayer);
    }

    /**
     * ３／レイヤ<br>
     * 縦横断点の標高を取得する<br>
     *
     * @param dataSetLayer 縦横断作成対象のレイヤ
     * @param rectGridXY 標高値のグリッド
     * @param checkInfo チェック作業状態
     */
    private void process05(final DataSetLayer dataSetLayer, final RectGridXY rectGridXY, final CheckInfo checkInfo) {
        // 進捗表示を設定
        measureString0 = dataSetLayer.layerName;
        // The progress total is one step for the center points, one for the center line and one
        // for each left and right cross line, e.g. 11 stations give 2 + 11 + 11 = 24.
        measureCountAll = 2+
        dataSetLayer.polyline2dL.length+
        dataSetLayer.polyline2dR.length;
        measureCountCurrent = 0;
        // 縦横断の中心点 標高を取得
        Point3d point3d = new Point3d();
        // A single scratch point is reused; getAltitude fills its z when the position lies on the
        // grid.
        for (int k=0; k<dataSetLayer.point3dC.length; k++) {
            point3d.x=dataSetLayer.point3dC[k].x;
            point3d.y=dataSetLayer.point3dC[k].y;
            if (rectGridXY.getAltitude(point3d)==true) {
                dataSetLayer.point3dC[k].z=point3d.z;
            }
            else {
                // Points off the grid keep -999.0, the same marker set when the stations were
                // built, and the plan DXF leaves their number labels out.
                dataSetLayer.point3dC[k].z=-999.0;
            }
        }
        measureCountCurrent++;
        // 標高値を取得する(センターライン)
        Polyline3d polyline3d=RectGridXYProfile.getProfile0(rectGridXY,dataSetLayer.polyline2dC);
        // A null profile adds nothing, so arrayListC may stay empty, and later steps then find no
        // longitudinal line for this layer.
        if (polyline3d!=null) {
            dataSetLayer.arrayListC.add(polyline3d);
        }
        measureCountCurrent++;
        // 横断線の標高を取得してポリラインのリストを作る（左）
        for (int k=0; k<dataSetLayer.polyline2dL.length; k++) {
            // 標高を取得
            polyline3d=RectGridXYProfile.getProfile0(rectGridXY,dataSetLayer.polyline2dL[k]);
            // ポリラインのリストに加える
            if (polyline3d!=null) {
                // Each left or right segment gets its own list indexed by station, so
                // arrayListL[k] and arrayListR[k] always belong to the center point point3dC[k].
                dataSetLayer.arrayListL[k].add(polyline3d);
            }
            measureCountCurrent++;
        }
        // 横断線の標高を取得してポリラインのリストを作る（右）
        for (int k=0; k<dataSetLayer.polyline2dR.length; k++) {
            // 標高を取得
            polyline3d=RectGridXYProfile.getProfile0(rectGridXY,dataSetLayer.polyline2dR[k]);
            // ポリラインのリストに加える
            if (polyline3d!=null) {
                dataSetLayer.arrayListR[k].add(polyline3d);
            }
            measureCountCurrent++;
        }
    }

    /**
     * ５／縦横断点<br>
     * 標高値チェック<br>
     * - チェック状況を更新する<br>
     *
     * @param dataSetLayer レイヤ
     * @param checkSection 縦横断チェック状況
     */
    private void checkSection0(DataSetLayer[] dataSetLayer, CheckInfo checkSection) {
        // The left and right loops share one index because setCrossSectionSegment1 gives both
        // arrays the same length.
        for (int k=0; k<dataSetLayer.length; k++) {
            // 中心線
            checkSection1(dataSetLayer[k].arrayListC,checkSection);
            for (int s=0; s<dataSetLayer[k].arrayListL.length; s++) {
                // 左・右
                checkSection1(dataSetLayer[k].arrayListL[s],checkSection);
                checkSection1(dataSetLayer[k].arrayListR[s],checkSection);
            }
        }
    }

    /**
     * ５／縦横断点<br>
     * 標高値チェック１<br>
     * - チェック状況を更新する<br>
     *
     * @param arrayList ポリラインのリスト
     * @param checkSection 縦横断チェック状況
     */
    @SuppressWarnings("rawtypes")
    private void checkSection1(final ArrayList arrayList, CheckInfo checkSection) {
        // ポリライン毎にチェック情報を作る
        Polyline3d polyline3d;
        Point3d point3d;
        int n = arrayList.size();
        // Each polyline adds one entry anchored at its first point and numbered by the running
        // consecutiveConfirm counter, so the center line comes first and then each station's left
        // and right lines in turn.
        for (int j=0; j<n; j++) {
            polyline3d = (Polyline3d)arrayList.get(j);
            point3d = polyline3d.getFirstPoint();
            consecutiveConfirm++;
            checkSection.addInfo(consecutiveConfirm,"断面",polyline3d,point3d,polyline3d);
        }
    }

    /**
     * ２／レイヤ<br>
     * 横断線を設定する<br>
     * - 横断間隔で区切った中心点を求める<br>
     * - その中心点で中心線に直交する左右の線分を作る<br>
     * - 標高格納用のリストを初期化する<br>
     *
     * @param dataSetLayer セグメントの設定先
     * @param widthLeft 左の横断幅
     * @param withRight 右の横断幅
     * @param interval 横断間隔
     */
    private void setCrossSectionSegment1(DataSetLayer dataSetLayer, double widthLeft, double withRight, double interval) {
        // Stations are laid out by distance along the 2D center line, which already carries
        // vertices at each pitch from process03.
        Polyline2d centerLine = dataSetLayer.polyline2dC;
        double distanceLast = centerLine.getLength();
        // n counts stations from 0 up to the line length inclusive, e.g. length 25 m with pitch 10
        // m gives 2 + 1 = 3 stations at 0, 10 and 20 m; length 30 m gives 4, the last at exactly
        // 30 m.
        int n = (int)(distanceLast/interval) + 1;
        Polyline2d[] leftLineA = new Polyline2d[n];
        Polyline2d[] rightLineA = new Polyline2d[n];
        Point3d[] startPointA = new Point3d[n];
        double[] distance = new double[n];
        // 中心線+-直角線の交点
        double x;
        double y;
        double x1;
        double y1;
        double x2;
        double y2;
        double s=0.0; // interval*ii
        // built counts the stations completed so far and becomes the final array length.
        int built=0;
        // If a geometry call fails, the loop breaks and the arrays are cut to the stations built
        // before it.
        for (int ii=0; ii<n; ii++) {
            // distance is written before the range test, but only the first built entries survive
            // the trim below.
            s=interval*ii;
            distance[ii] = s;
            // Stops at any station that would lie past the end of the line.
            if (s>distanceLast) { break; }
            // Geom2d returns its result through the static intersectionX and intersectionY fields,
            // so x and y are copied out before the next Geom2d call.
            if (Geom2d.getPointDistance(centerLine.size(),centerLine.getX(),centerLine.getY(),s)==false) {
                Chk.wrt("DXFSectionFromTiffElev0Action::setCrossSectionSegment1 fall getPointDistance");
                break;
            }
            x = Geom2d.intersectionX;
            y = Geom2d.intersectionY;
            // The left point lies widthLeft from the station on the side selected by true, and the
            // right point lies withRight from it on the other side, both perpendicular to the line
            // at distance s.
            if (Geom2d.getPerpendicularPoint(centerLine.size(),centerLine.getX(),centerLine.getY(),s,true,widthLeft)==false) {
                Chk.wrt("DXFSectionFromTiffElev0Action::setCrossSectionSegment1 fall getPerpendicularPoint left");
                break;
            }
            x1 = Geom2d.intersectionX;
            y1 = Geom2d.intersectionY;
            if (Geom2d.getPerpendicularPoint(centerLine.size(),centerLine.getX(),centerLine.getY(),s,false,withRight)==false) {
                Chk.wrt("DXFSectionFromTiffElev0Action::setCrossSectionSegment1 fall getPerpendicularPoint right");
                break;
            }
            x2 = Geom2d.intersectionX;
            y2 = Geom2d.intersectionY;
            // 同時に2次元線セットを作る 中点
            leftLineA[ii] = new Polyline2d(2);
            // Both segments start at the center point, so point 0 of every left and right cross
            // line is the station itself.
            leftLineA[ii].add(x,y);
            leftLineA[ii].add(x1,y1);
            rightLineA[ii] = new Polyline2d(2);
            rightLineA[ii].add(x,y);
            rightLineA[ii].add(x2,y2);
            // 中心3Ｄ点
            startPointA[ii] = new Point3d(x,y,-999.0);
            // built is raised only after all three geometry calls succeed, so a station whose
            // calls fail is left out.
            built++;
        }
        n=built;
        // Trimming every array to built keeps distance, cross lines, center points and the lists
        // below the same length.
        distance=Arrays.copyOf(distance,n);
        dataSetLayer.polyline2dL=Arrays.copyOf(leftLineA,n);
        dataSetLayer.polyline2dR=Arrays.copyOf(rightLineA,n);
        dataSetLayer.point3dC=Arrays.copyOf(startPointA,n);
        // 3Ｄデータ用のリストを初期化
        dataSetLayer.arrayListL = new ArrayList[n];
        dataSetLayer.arrayListR = new ArrayList[n];
        for (int ii=0; ii<n; ii++) {
            dataSetLayer.arrayListL[ii]=new ArrayList<Polyline3d>(100);
            dataSetLayer.arrayListR[ii]=new ArrayList<Polyline3d>(100);
        }
        dataSetLayer.distance=distance;
    }

    /**
     * ６／レイヤ<br>
     * 平面DXFを保存する<br>
     *
     * @param dataSetName データセット名
     * @param dataSetLayer 保存するレイヤ
     * @param passNumberShift 通し番号を1から始めるかどうか
     * @param dxfOutputDir 保存先のフォルダ
     */
    private void saveDxfPlane0(String dataSetName, final DataSetLayer[] dataSetLayer, int passNumberShift, File dxfOutputDir) {
        // DXFDataを作成
        String fileName = dxfSectionFromTiffElev0Dialog.getFileNamePrefix()+SAVE_FILE_NAME_SEPARATOR
            +dataSetName+SAVE_FILE_NAME_SEPARATOR+DXF_FILE_PREFIX_HEIMEN+".dxf";
        // The plan file is named prefix_layer_平面.dxf, e.g. prefix A and layer Road give
        // A_Road_平面.dxf.
        File fileDxf = new File(dxfOutputDir,fileName);
        // 中心線＋横断線の配列から参照範囲を設定
        Rect3d rect3d = new Rect3d();
        // The bounds are taken from every sampled center and cross polyline before the DXFData is
        // created with them.
        for (int k=0; k<dataSetLayer.length; k++) {
            expandRect3d(dataSetLayer[k].arrayListC,rect3d);
            for (int s=0; s<dataSetLayer[k].arrayListL.length; s++) {
                expandRect3d(dataSetLayer[k].arrayListL[s],rect3d);
                expandRect3d(dataSetLayer[k].arrayListR[s],rect3d);
            }
        }
        DXFData dxfData = new DXFData(rect3d,fileDxf.getName(),fileDxf.getAbsolutePath());
        // Layerを設定
        for (int k=0; k<dataSetLayer.length; k++) {
            // Layer colour cycles through COLOR by layer index; each station gets its own layer,
            // layer_1, layer_2 and so on, counting from 1 whatever passNumberShift is.
            dxfData.addLayer(dataSetLayer[k].layerName,COLOR[k%COLOR.length],0);
            for (int s=0; s<dataSetLayer[k].arrayListL.length; s++) {
                // 断面
                dxfData.addLayer(dataSetLayer[k].layerName+"_"+(s+1),COLOR[k%COLOR.length],0);
            }
        }
        // ポリラインと中心点番号を追加
        for (int k=0; k<dataSetLayer.length; k++) {
            String layerName = dataSetLayer[k].layerName;
            int color = COLOR[k%COLOR.length];

            saveDxfPlane1(dataSetLayer[k].arrayListC,layerName,0,color,dxfData);
            for (int s=0; s<dataSetLayer[k].arrayListL.length; s++) {
                saveDxfPlane1(dataSetLayer[k].arrayListL[s],layerName,s+1,color,dxfData);
                saveDxfPlane1(dataSetLayer[k].arrayListR[s],layerName,s+1,color,dxfData);
            }
            // Station numbers are drawn only for the first layer, at each center point whose
            // elevation was found; the label is s+passNumberShift, e.g. 0, 1, 2 or 1, 2, 3.
            if (k==0) {
                // 中心点
                for (int s=0; s<dataSetLayer[k].point3dC.length; s++) {
                    if (dataSetLayer[k].point3dC[s].z>-999.0) {
                        dxfData.addText(""+(s+passNumberShift),"STANDARD",
                            dataSetLayer[k].point3dC[s].x,dataSetLayer[k].point3dC[s].y,dataSetLayer[k].point3dC[s].z,
                            1.0,1.0,0.0,false,"0",256);
                    }
                }
            }
        }
        // 作図線分セット
        ArrayList[][] minP;
        minP=null;
        // Without a license the writer is asked to write in demo mode.
        boolean demo = (hasLicense==false);
        // ファイル書込
        if (dxfData.writeToFile(fileDxf.getAbsolutePath(),minP,demo,landReport)==true) {
            landReport.reportSave(fileDxf); // 保存メッセージ出力
        }
    }

    /**
     * 平面DXFにポリラインを追加する<br>
     *
     * @param polyline3dList ポリラインリスト
     * @param layerName レイヤ名
     * @param s 断面番号 0なら中心線
     * @param colorIndex 線色の番号
     * @param dxfData 更新対象のDXFデータ
     */
    private void saveDxfPlane1(final ArrayList polyline3dList, String layerName, int s, int colorIndex, DXFData dxfData) {
        Polyline3d polyline3d;
        int n = polyline3dList.size();
        for (int j=0; j<n; j++) {
            polyline3d = (Polyline3d)polyline3dList.get(j);
            // s equal to 0 puts the line on the alignment layer itself; any other s puts it on the
            // layer layer_s created in saveDxfPlane0.
            if (s==0) {
                dxfData.addPolyline(polyline3d,layerName);
            }
            else {
                dxfData.addPolyline(polyline3d,layerName+"_"+s);
            }
        }
    }


    /**
     * 縦断DXFを保存する<br>
     *
     * @param dataSetName データセット名
     * @param dataSetLayer 保存するレイヤ
     * @param passNumberShift 通し番号を1から始めるかどうか
     * @param dxfOutputDir 保存先のフォルダ
     */
    private void saveDxfVert0(String dataSetName, final DataSetLayer[] dataSetLayer, int passNumberShift, File dxfOutputDir) {
        // DXFDataを作成
        String fileName = dxfSectionFromTiffElev0Dialog.getFileNamePrefix()+SAVE_FILE_NAME_SEPARATOR
            +dataSetName+SAVE_FILE_NAME_SEPARATOR+DXF_FILE_PREFIX_JUDAN+".dxf";
        File fileDxf = new File(dxfOutputDir,fileName);
        // 縦横断図の作成範囲を設定
        Rect3d rect3d = new Rect3d();
        // The longitudinal drawing is 2D, with chainage as X and elevation as Y, so its Z range is
        // pinned to zero.
        rect3d.maxZ=0.0; // 縦断図の枠3Dは標高値が０
        rect3d.minZ=0.0;
        DXFData dxfData = new DXFData(rect3d,fileDxf.getName(),fileDxf.getAbsolutePath());
        // Layerを設定
        for (int k=0; k<dataSetLayer.length; k++) {
            dxfData.addLayer(dataSetLayer[k].layerName,COLOR[k%COLOR.length],0);
        }
        // センターラインを縦断図に
        double[] chainX;
        double[] chainY;
        for (int k=0; k<dataSetLayer.length; k++) {
            // The center line's end points let getVerticalPolyline3d orient the profile from the
            // alignment's start toward its end.
            int n = dataSetLayer[k].polyline2dC.size();
            chainX = dataSetLayer[k].polyline2dC.getX();
            chainY = dataSetLayer[k].polyline2dC.getY();
            double x1 = chainX[0];
            double y1 = chainY[0];
            double x2 = chainX[n-1];
            double y2 = chainY[n-1];
            Polyline3d polyline3d = getVerticalPolyline3d(dataSetLayer[k].arrayListC,x1,y1,x2,y2);
            if (polyline3d!=null) {
                saveDxfVert1(dataSetLayer[k],polyline3d,dataSetLayer[k].polyline2dC,dataSetLayer[k].layerName,dxfData,rect3d);
            }
        }
        // 番号を表示 中心点3Dの値から
        // 地盤の範囲を設定
        Point3d point3d = new Point3d();
        // Station ticks are taken from the first layer only, using the distances stored by
        // setCrossSectionSegment1.
        Polyline2d centerLine = dataSetLayer[0].polyline2dC;
        double distanceLast = centerLine.getLength();
        double distance;
        int n = dataSetLayer[0].distance.length;
        for (int s=0; s<n; s++) {
            distance = dataSetLayer[0].distance[s];
            // Stops at any stored distance that lies past the end of the center line.
            if (distance>distanceLast) {
                break;
            }
            if (Geom2d.getPointDistance(centerLine.size(),centerLine.getX(),centerLine.getY(),distance)==false) {
                Chk.wrt("DXFSectionFromTiffElev0Action::saveDxfVert0 fall getPointDistance");
                break;
            }
            point3d.x = Geom2d.intersectionX;
            point3d.y = Geom2d.intersectionY;
            // 地盤の最小標高値・最大標高値を求める
            double minZ = Double.POSITIVE_INFINITY;
            // minZ and maxZ start inverted, so a station that no layer's center profile covers
            // keeps minZ > maxZ.
            double maxZ = Double.NEGATIVE_INFINITY;
            for (int k=0; k<dataSetLayer.length; k++) { // 中心線
                // getElevOnPolyline writes the elevation into point3d.z, so z is read right after
                // each successful call.
                if (getElevOnPolyline(point3d,dataSetLayer[k].arrayListC)==true) {
                    minZ=(point3d.z<minZ ? point3d.z : minZ);
                    maxZ=(point3d.z>maxZ ? point3d.z : maxZ);
                }
            }
            if (minZ>maxZ) {
                // どこのレイヤでも線形からはみ出して標高が不明
                continue;
            }
            // Only the Y range of rect3d is widened here; the chainage range comes from the
            // profile lines added in saveDxfVert1.
            if (minZ<rect3d.minY) { rect3d.minY=minZ; }
            if (maxZ>rect3d.maxY) { rect3d.maxY=maxZ; }
            // A tick runs from minZ to maxZ at the station's chainage; with the single data set
            // layer both values are equal, and the padded line added below, which reaches half a
            // text height past each end, is the one with visible length.
            dxfData.addLine(distance,minZ,ELEVATION_ZERO,distance,maxZ,ELEVATION_ZERO,"0",256,null);
            // The station label sits one text height above maxZ and the elevation value three
            // above, e.g. ground at 105.2 m puts the No. label at 106.2 and the 3-decimal value at
            // 108.2.
            dxfData.addText(STATION_NUMBER_PREFIX+(s+passNumberShift),"STANDARD",
                distance,maxZ+TEXT_HEIGHT_VERT,ELEVATION_ZERO,1.0,1.0,0.0,false,"0",256);
            // The -999.0 test leaves out the value text for a station that still carries the
            // no-elevation marker.
            if (maxZ>-999.0) {
                dxfData.addText(Fmt.fmt(maxZ,DECIMAL_PLACE),"STANDARD", // 標高値
                    distance,maxZ+3.0*TEXT_HEIGHT_VERT,ELEVATION_ZERO,1.0,1.0,0.0,false,LAYER_NAME_ALTITUDE,256);
            }
            dxfData.addLine(distance,minZ-TEXT_HEIGHT_VERT*0.5,ELEVATION_ZERO,distance,maxZ+TEXT_HEIGHT_VERT*0.5,ELEVATION_ZERO,"0");
        }

        // With no profile polyline, nothing is written for this layer.
        if (dxfData.getPolylineArray()==null) {
            // ポリライン・ポリゴンがない場合
            return;
        }
        // The drawing bounds are recomputed from the added entities before writing.
        dxfData.updateDataRect();
        // 作図線分セット
        ArrayList[][] minP;
        minP=null;
        boolean demo = (hasLicense==false);
        // ファイル書込
        if (dxfData.writeToFile(fileDxf.getAbsolutePath(),minP,demo,landReport)==true) {
            landReport.reportSave(fileDxf); // 保存メッセージ出力
        }
    }

    /**
     * 縦断DXF１<br>
     * 縦断線を作成して近似し、DXFに追加する<br>
     *
     * @param dataSetLayer 縦横断点を持つレイヤ
     * @param polyline3d1 縦断のポリライン
     * @param chain2d 中心線
     * @param layerName レイヤ名
     * @param dxfData 更新対象のDXFデータ
     * @param rect3d 更新対象のDXFの参照範囲
     */
    private void saveDxfVert1(DataSetLayer dataSetLayer, final Polyline3d polyline3d1, Polyline2d chain2d, String layerName, DXFData dxfData, Rect3d rect3d) {
        double[] chainX;
        double[] chainY;
        double[] chainZ;
        int n = polyline3d1.size();
        chainX = polyline3d1.getX();
        chainY = polyline3d1.getY();
        chainZ = polyline3d1.getZ();
        Polyline2d vertLine = new Polyline2d(n);
        double distance = 0.0;
        int k0 = 0; // 前の点
        // 始点の中心線上の距離

        if (Geom2d.getDistanceOn(chain2d.size(),chain2d.getX(),chain2d.getY(),chainX[0],chainY[0],true)==true) {
            distance=Geom2d.distance1;
        }
        vertLine.add(distance,chainZ[0]);
        for (int k1=1; k1<n; k1++) {
            // 前後点の距離を加えて追加
            double x1 = chainX[k1] - chainX[k0];
            double y1 = chainY[k1] - chainY[k0];
            distance += Math.sqrt(x1*x1+y1*y1);
            vertLine.add(distance,chainZ[k1]);
            k0=k1;
        }
        // 縦断図の線を近似する
        double tolerance = dxfSectionFromTiffElev0Dialog.getApproximateDistance();
        // With a positive tolerance the profile is simplified, but the flags set below protect its
        // end points and every point that coincides with a station center, so station elevations
        // stay on vertices.
        if (tolerance>0.0) {
            // 中心線のセグメントと横断線の交点を除くようにする
            double interval = dxfSectionFromTiffElev0Dialog.getCrossPitch();
            boolean[] passPoint = new boolean[n];
            for (int j=1; j<n-1; j++) { // 断線の始点・終点は除かない
                boolean pass = true;
                for (int k=0; k<dataSetLayer.point3dC.length; k++) {
                    // Each interior point is compared with every station center, so the work grows
                    // with points times stations.
                    if (Geom2d.isSame(chainX[j],chainY[j],dataSetLayer.point3dC[k].x,dataSetLayer.point3dC[k].y)==true) {
                        // 同一点なので圧縮しない
                        pass = false;
                        break;
                    }
                }
                passPoint[j]=pass;
            }
            // 始点・終点は圧縮しない
            passPoint[0]=false;
            passPoint[n-1]=false;
            vertLine.approximate2D(tolerance,passPoint);
        }
        // ポリライン追加
        dxfData.addPolyline(vertLine,layerName);
        // 範囲
        rect3d.expand(vertLine);
    }

    /**
     * 横断DXFを保存する<br>
     *
     * @param dataSetName データセット名
     * @param dataSetLayer 保存する線リスト
     * @param widthLeft 左の横断幅
     * @param widthRight 右の横断幅
     * @param passNumberShift 通し番号を1から始めるかどうか
     * @param dxfOutputDir 保存先のフォルダ
     */
    private void saveDxfCross00(String dataSetName, final DataSetLayer[] dataSetLayer, double widthLeft, double widthRight,int passNumberShift, File dxfOutputDir) {
        // DXFDataを作成
        String fileName = dxfSectionFromTiffElev0Dialog.getFileNamePrefix()+SAVE_FILE_NAME_SEPARATOR
            +dataSetName+SAVE_FILE_NAME_SEPARATOR+DXF_FILE_PREFIX_OUDAN+".dxf";
        // All stations go into one file, prefix_layer_横断.dxf, with the sections placed side by
        // side.
        File fileDxf = new File(dxfOutputDir,fileName);
        // 横断図の作成範囲をを設定
        Rect3d rect3d = new Rect3d();
        rect3d.maxZ=0.0;
        rect3d.minZ=0.0;
        DXFData dxfData = new DXFData(rect3d,fileDxf.getName(),fileDxf.getAbsolutePath());
        // Layerを設定
        for (int k=0; k<dataSetLayer.length; k++) {
            dxfData.addLayer(dataSetLayer[k].layerName,COLOR[k%COLOR.length],0);
        }
        // DL lines and labels get their own layer.
        dxfData.addLayer(LAYER_NEME_DL,7,0);
        // 横断図 PolyLineを設定
        double textHeight = dxfSectionFromTiffElev0Dialog.getTextHeightSectionNo();
        double textHeightDL = dxfSectionFromTiffElev0Dialog.getTextHeightSectionDl();
        // 横断図の中心線のX座標
        double dlX = 0.0;
        // dlX is the horizontal position of the current section's center, and each drawn section
        // advances it by the total width plus CROSS_SPACE, e.g. 30 m left and 50 m right put
        // centers at 0, 90 and 180 m; a station with no polyline is skipped before the advance, so
        // it leaves no gap.
        for (int s=0; s<dataSetLayer[0].arrayListL.length; s++) {
            // 作業範囲を更新
            Rect2d rect2d = new Rect2d();
            // Polylineを追加
            for (int k=0; k<dataSetLayer.length; k++) {
                // Left and right lines share the same dlX and grow the same rect2d, which becomes
                // this section's extent.
                saveDxfCross01(dataSetLayer[k].arrayListL[s],dataSetLayer[k].layerName,dataSetLayer[k].point3dC[s],true,dlX,dxfData,rect2d,rect3d);
                saveDxfCross01(dataSetLayer[k].arrayListR[s],dataSetLayer[k].layerName,dataSetLayer[k].point3dC[s],false,dlX,dxfData,rect2d,rect3d);
            }
            if (rect2d.isValid()==false) {
                // ポリラインが１本もない
                continue;
            }
            // センターライン
            dxfData.addLine(dlX,rect2d.minY,0.0,dlX,rect2d.maxY,0.0,"0",256,null);
            // 通し番号
            dxfData.addText(STATION_NUMBER_PREFIX+(s+passNumberShift),"STANDARD",
                dlX,rect2d.minY-textHeight*2.0,0.0,textHeight,textHeight,0.0,false,"0",256);
            // DL線
            double dlLineX2 = rect2d.minY;
            // The datum line lies at least 10 m below the lowest ground and is snapped down to a
            // multiple of DL_VALUE_PITCH, e.g. minY 123.4 gives (123.4 − 10) / 5 = 22.68,
            // truncated to 22, so DL = 110.0.
            dlLineX2-=10.0;
            dlLineX2/=DL_VALUE_PITCH;
            int pitchCount = (int)dlLineX2;
            // The cast truncates toward zero, so a negative quotient is stepped down one more,
            // e.g. minY 3.0 gives −1.4, then −1, then −2, so DL = −10.0.
            if (dlLineX2<0) {
                pitchCount--;
            }
            dlLineX2=((double)pitchCount)*DL_VALUE_PITCH;
            String hanasu = "DL="+dlLineX2;
            // The DL line is as long as its label: text height times the number of characters,
            // e.g. "DL=110.0" has 8.
            dxfData.addLine(rect2d.minX,dlLineX2,0.0,rect2d.minX+textHeightDL*hanasu.length(),dlLineX2,0.0,LAYER_NEME_DL);
            dxfData.addText(hanasu,"STANDARD",
                rect2d.minX,dlLineX2+textHeightDL/10.0,0.0,textHeightDL,textHeightDL,0.0,false,LAYER_NEME_DL,256);

            // 次の横断図位置
            dlX+=(widthLeft+widthRight)+CROSS_SPACE;
        }

        // With no polyline at all, no file is written.
        if (dxfData.getPolylineArray()==null) {
            // ポリライン・ポリゴンがない場合
            return;
        }
        dxfData.updateDataRect();
        // 作図線分セット
        ArrayList[][] minP;
        minP=null;
        boolean demo = (hasLicense==false);
        // ファイル書込
        if (dxfData.writeToFile(fileDxf.getAbsolutePath(),minP,demo,landReport)==true) {
            landReport.reportSave(fileDxf); // 保存メッセージ出力
        }
    }

    /**
     * １／レイヤ<br>
     * ３／縦横断点<br>
     * ８／縦横断図を作成<br>
     *
     * @param polyline3dList ポリラインリスト
     * @param layerName レイヤ名 
     * @param centerPoint3d 横断図の中心線点
     * @param isLeft true:左
     * @param dlX 横断図の中心線のX座標
     * @param dxfData 更新対象のDXFデータ
     * @param rect2d 更新対象の横断図の範囲
     * @param rect3d 更新対象の全体参照範囲
     */
    private void saveDxfCross01(final ArrayList polyline3dList, String layerName, Point3d centerPoint3d, boolean isLeft, double dlX, DXFData dxfData, Rect2d rect2d, Rect3d rect3d) {
        // Left points are placed at negative offsets from dlX and right points at positive ones.
        double rate = (isLeft==true ? -1.0 : 1.0);
        Polyline2d cross2d;
        Polyline3d cross3d;
        double x2;
        double[] crossX;
        double[] crossY;
        double[] crossZ;
        // Polyline2dに変換
        int n = polyline3dList.size();
        // An empty list adds nothing and leaves rect2d as it was.
        if (n==0) { return; }
        // 横断図を作成する
        double tolerance = dxfSectionFromTiffElev0Dialog.getApproximateDistance();
        for (int j=0; j<n; j++) {
            cross3d = (Polyline3d)polyline3dList.get(j);
            int n2 = cross3d.size();
            crossX = cross3d.getX();
            crossY = cross3d.getY();
            crossZ = cross3d.getZ();
            cross2d = new Polyline2d(n2);
            for (int k=0; k<n2; k++) {
                // The offset is the straight plan distance of each sampled point from the station
                // center, e.g. a point 3 m east and 4 m north of the center is drawn 5 m out; its
                // elevation becomes Y.
                x2 = crossX[k]-centerPoint3d.x;
                double y2 = crossY[k]-centerPoint3d.y;
                double length = Math.sqrt(x2*x2+y2*y2);
                x2=dlX+rate*length;
                cross2d.add(x2,crossZ[k]);
            }
            // A positive approximate distance simplifies each drawn line; unlike the longitudinal
            // profile, no points are protected here.
            if (tolerance>0.0) {
                cross2d.approximate2D(tolerance);
            }
            dxfData.addPolyline(cross2d,layerName);
            // Both this section's rect2d and the whole drawing's rect3d grow with each line.
            rect3d.expand(cross2d);
            rect2d.expand(cross2d);
        }
    }

    /**
     * 横断ごとに横断DXFを保存する<br>
     *
     * @param dataSetName データセット名
     * @param dataSetLayer 保存するレイヤ
     * @param passNumberShift 通し番号を1から始めるかどうか
     * @param dxfOutputDir 保存先のフォルダ
     */
    private void saveDxfCross10(final String dataSetName, final DataSetLayer[] dataSetLayer, int passNumberShift, File dxfOutputDir) {
        double textHeight = dxfSectionFromTiffElev0Dialog.getTextHeightSectionNo();
        double textHeightDL = dxfSectionFromTiffElev0Dialog.getTextHeightSectionDl();
        // DXFDataを作成
        for (int s=0; s<dataSetLayer[0].arrayListL.length; s++) {
            // One file per station, named with a zero-padded three-digit number, e.g. s 0 with
            // passNumberShift 1 gives prefix_layer_横断_001.dxf.
            String fileName = dxfSectionFromTiffElev0Dialog.getFileNamePrefix()+SAVE_FILE_NAME_SEPARATOR
                +dataSetName+SAVE_FILE_NAME_SEPARATOR+DXF_FILE_PREFIX_OUDAN+SAVE_FILE_NAME_SEPARATOR+Fmt.fmtZero(s+passNumberShift,3)+".dxf";
            File fileDxf = new File(dxfOutputDir,fileName);
            // 横断図の作成範囲をを設定
            Rect3d rect3d = new Rect3d();
            // Each file's drawing is 2D, so its Z range is pinned to zero.
            rect3d.maxZ=0.0; // 横断図の枠3Dは標高値が０
            rect3d.minZ=0.0;
            DXFData dxfData = new DXFData(rect3d,fileDxf.getName(),fileDxf.getAbsolutePath());

            // Layerを設定
            for (int k=0; k<dataSetLayer.length; k++) {
                // Here the colour cycles by station index rather than by layer index.
                dxfData.addLayer(dataSetLayer[k].layerName,COLOR[s%COLOR.length],0);
            }
            // 作業範囲を更新
            Rect2d rect2d = new Rect2d();
            // Polylineを追加
            for (int k=0; k<dataSetLayer.length; k++) {
                // 左右の線からDXFの線を作成
                saveDxfCross11(dataSetLayer[k].arrayListL[s],dataSetLayer[k].layerName,dataSetLayer[k].point3dC[s],true,0.0,dxfData,rect2d,rect3d);
                // Every station is drawn around X = 0, so each file holds one section centred on
                // the origin.
                saveDxfCross11(dataSetLayer[k].arrayListR[s],dataSetLayer[k].layerName,dataSetLayer[k].point3dC[s],false,0.0,dxfData,rect2d,rect3d);
            }
            // The center line, number and DL are added only when some cross line was drawn;
            // otherwise there is no polyline and the station's file is skipped below.
            if (rect2d.isValid()==true) {
                // センターライン
                dxfData.addLine(0.0,rect2d.minY,0.0,0.0,rect2d.maxY,0.0,"0",256,null);
                // 通し番号
                dxfData.addText(STATION_NUMBER_PREFIX+(s+passNumberShift),"STANDARD",
                    0.0,rect2d.minY-textHeight*2.0,0.0,textHeight,textHeight,0.0,false,"0",256);
                // DL線
                double dlLineX2 = rect2d.minY;
                // Same datum-line rule as in saveDxfCross00: 10 m below the lowest point, snapped
                // down to the DL pitch.
                dlLineX2-=10.0;
                dlLineX2/=DL_VALUE_PITCH;
                int pitchCount = (int)dlLineX2;
                if (dlLineX2<0) {
                    pitchCount--;
                }
                dlLineX2=((double)pitchCount)*DL_VALUE_PITCH;
                String hanasu = "DL="+dlLineX2;
                dxfData.addLine(rect2d.minX,dlLineX2,0.0,rect2d.minX+textHeightDL*hanasu.length(),dlLineX2,0.0,LAYER_NEME_DL);
                dxfData.addText(hanasu,"STANDARD",
                    rect2d.minX,dlLineX2+textHeightDL/10.0,0.0,textHeightDL,textHeightDL,0.0,false,LAYER_NEME_DL,256);
            }

            // A station with no polylines produces no file, and the loop moves to the next one.
            if (dxfData.getPolylineArray()==null) {
                // ポリライン・ポリゴンがない場合
                continue;
            }
            dxfData.updateDataRect();
            // 作図線分セット
            ArrayList[][] minP;
            minP=null;
            boolean demo = (hasLicense==false);
            // ファイル書込
            if (dxfData.writeToFile(fileDxf.getAbsolutePath(),minP,demo,landReport)==true) {
                landReport.reportSave(fileDxf); // 保存メッセージ出力
            }
        }
    }

    /**
     * １／レイヤ<br>
     * ３／縦横断点<br>
     * ８／縦横断図を作成<br>
     *
     * @param polyline3dList ポリラインリスト
     * @param layerName レイヤ名 
     * @param centerPoint3d 横断図の中心線点
     * @param isLeft true:左
     * @param dlX 横断図の中心線のX座標
     * @param dxfData 更新対象のDXFデータ
     * @param rect2d 更新対象の横断図の範囲
     * @param rect3d 更新対象の全体参照範囲
     */
    private void saveDxfCross11(final ArrayList polyline3dList, String layerName, Point3d centerPoint3d, boolean isLeft, double dlX, DXFData dxfData, Rect2d rect2d, Rect3d rect3d) {
        // Same conversion as saveDxfCross01: left points go to negative offsets and right points
        // to positive ones, measured as plan distance from the station center.
        double rate = (isLeft==true ? -1.0 : 1.0);
        Polyline2d cross2d;
        Polyline3d cross3d;
        double x2;
        double[] crossX;
        double[] crossY;
        double[] crossZ;
        // Polyline2dに変換
        int n = polyline3dList.size();
        if (n==0) { return; }
        // 横断図を作成する
        double tolerance = dxfSectionFromTiffElev0Dialog.getApproximateDistance();
        for (int j=0; j<n; j++) {
            cross3d = (Polyline3d)polyline3dList.get(j);
            int n2 = cross3d.size();
            crossX = cross3d.getX();
            crossY = cross3d.getY();
            crossZ = cross3d.getZ();
            cross2d = new Polyline2d(n2);
            for (int k=0; k<n2; k++) {
                x2 = crossX[k]-centerPoint3d.x;
                double y2 = crossY[k]-centerPoint3d.y;
                double length = Math.sqrt(x2*x2+y2*y2);
                x2=dlX+rate*length;
                cross2d.add(x2,crossZ[k]);
            }
            if (tolerance>0.0) {
                cross2d.approximate2D(tolerance);
            }
            dxfData.addPolyline(cross2d,layerName);
            rect3d.expand(cross2d);
            rect2d.expand(cross2d);
        }
    }

    /**
     * @param point3d 地点座標 交点があればＺ値を上書きする
     * @param arrayList ポリラインリスト
     * @return 交点があればtrue
     */
    private boolean getElevOnPolyline(Point3d point3d, ArrayList arrayList) {
        // An empty list gives false without touching point3d.
        int size = arrayList.size();
        if (size==0) { return false; }
        Polyline3d polyline3d;

        for (int j=0; j<size; j++) {
            polyline3d = (Polyline3d)arrayList.get(j);
            // Returns at the first polyline in the list that covers the point, so with overlapping
            // pieces the earliest one wins; the elevation comes back in the static
            // Geom3d.elevation field.
            if (Geom3d.getElevationOnPolyline(point3d.x,point3d.y
                ,polyline3d.size(),polyline3d.getX(),polyline3d.getY(),polyline3d.getZ(),true)==true) {
                point3d.z=Geom3d.elevation;
                return true;
            }
        }
        return false;
    }

    /**
     * SIM共通フォーマットファイルを作成し、保存する<br>
     *
     * @param layerName 線形のレイヤ名
     * @param dataSetLayerArray 縦横断線
     * @param passNumberShift 通し番号を1からはじめる
     */
    private void saveSimFile0(String layerName, final DataSetLayer[] dataSetLayerArray, int passNumberShift) {
        // 保存先フォルダを決定
        String dir = dxfSectionFromTiffElev0Dialog.getSaveSim();
        // An empty SIM folder setting means no SIM output.
        if (dir==null||dir.length()==0) { return; }
        File fileDir = new File(dir);
        // フォルダが存在しなければ メッセージを表示して終了
        if (fileDir.exists()==false) {
            landReport.report(Reportable.WARNING, "SIMA共通フォーマットファイルを保存するフォルダ「"+dir+"」がありません");
            return;
        }
        // More than one data set is only logged; the loop below still saves each one.
        if (dataSetLayerArray.length!=1) {
            ErrorLog.println("DXFSectionFromTiffElev0Action::saveSimFile0 dataSetLayer.length = "+dataSetLayerArray.length);
        }
        for (int k=0; k<dataSetLayerArray.length; k++) {
            saveSimFile1(layerName,dataSetLayerArray[k],passNumberShift,fileDir);
        }
    }

    /**
     * SIM共通フォーマットファイルを作成し、保存する<br>
     * 左の横断線は向きを反転するので<br>
     * DXFの保存と同時使用は注意すること<br>
     *
     * @param layerName 線形のレイヤ名
     * @param dataSetLayer 縦横断線
     * @param passNumberShift 通し番号を1からはじめる
     * @param fileDir 保存先のフォルダ
     */
    private void saveSimFile1(String layerName, final DataSetLayer dataSetLayer, int passNumberShift, File fileDir) {
        // ファイル名を決定
        String filePathPrefix = dxfSectionFromTiffElev0Dialog.getFileNamePrefix();
        // The file is named prefix_layer.sim, one per alignment layer.
        String filePath = filePathPrefix+SAVE_FILE_NAME_SEPARATOR+layerName+".sim";
        File filePathSim = new File(fileDir,filePath);
        // シムデータを作成
        SIMData simData = new SIMData(filePathSim.getName(),filePathSim.getAbsolutePath());
        // 縦断線を設定
        int n = dataSetLayer.polyline2dC.size();
        double xs;
        double ys;
        double xe;
        double ye;
        double[] chainX = dataSetLayer.polyline2dC.getX();
        double[] chainY = dataSetLayer.polyline2dC.getY();
        xs = chainX[0];
        ys = chainY[0];
        xe = chainX[n-1];
        ye = chainY[n-1];
        // The longitudinal line is chosen and oriented the same way as for the DXF profile.
        Polyline3d polyline3d = getVerticalPolyline3d(dataSetLayer.arrayListC,xs,ys,xe,ye);
        if (polyline3d!=null) {
            saveSimFile2Vert(dataSetLayer,polyline3d,dataSetLayer.polyline2dC,layerName,simData);
        }
        // 横断線を設定
        double[] distance = dataSetLayer.distance; // 起点からの距離
        // By this point the arrayListL entries have been reversed in place during joining, so each
        // left line runs from its outer end toward the center.
        Point3d[] point3d = dataSetLayer.point3dC; // 中心点
        ArrayList[] arrayListL = dataSetLayer.arrayListL; // 左の横断線
        ArrayList[] arrayListR = dataSetLayer.arrayListR; // 右の横断線
        // Cross sections are added to simData after the longitudinal one, and the file is written
        // only once both are in place.
        saveSimFile2Cross(distance,point3d,arrayListL,arrayListR,layerName,passNumberShift,simData);
        // 縦横断保存
        SIMWriteSection0 simWriteSection0 = new SIMWriteSection0();
        simWriteSection0.saveSimFile0(simData,filePathSim,landReport);
    }

    /**
     * SIM共通フォーマットファイルを作成し、保存する<br>
     * 縦断線をSIMデータに追加<br>
     *
     * @param dataSetLayer 縦横断点を持つレイヤ
     * @param polyline3d1 縦断のポリライン
     * @param chain2d 中心線
     * @param layerName レイヤ名
     * @param simData 更新対象のSIMデータ
     */
    private void saveSimFile2Vert(DataSetLayer dataSetLayer, final Polyline3d polyline3d1, Polyline2d chain2d, String layerName, SIMData simData) {
        int n = polyline3d1.size();
        double[] chainX;
        double[] chainY;
        double[] chainZ;
        chainX = polyline3d1.getX();
        chainY = polyline3d1.getY();
        chainZ = polyline3d1.getZ();
                                        
        // Chainage is built the same way as in saveDxfVert1, starting at the first point's
        // distance along the center line.
        Polyline2d vertLine = new Polyline2d(n);
        double distance = 0.0;
        int k0 = 0; // 前の点
        // 始点の中心線上の距離
        if (Geom2d.getDistanceOn(chain2d.size(),chain2d.getX(),chain2d.getY(),chainX[0],chainY[0],true)==true) {
            distance=Geom2d.distance1;
        }
        vertLine.add(distance,chainZ[0]);
        for (int k1=1; k1<n; k1++) {
            // 前後点の距離を加えて追加
            double x1 = chainX[k1] - chainX[k0];
            double y1 = chainY[k1] - chainY[k0];
            distance += Math.sqrt(x1*x1+y1*y1);
            vertLine.add(distance,chainZ[k1]);
            k0=k1;
        }
        // 縦断図の線を近似する
        double tolerance = dxfSectionFromTiffElev0Dialog.getApproximateDistance();
        // With a positive tolerance, end points and points on station centers are protected from
        // simplification, as in saveDxfVert1.
        if (tolerance>0.0) {
            // 中心線のセグメントと横断線の交点を除くようにする
            double interval = dxfSectionFromTiffElev0Dialog.getCrossPitch();
            boolean[] passPoint = new boolean[n];
            for (int j=1; j<n-1; j++) { // 断線の始点・終点は除かない
                boolean pass = true;
                for (int k=0; k<dataSetLayer.point3dC.length; k++) {
                    if (Geom2d.isSame(chainX[j],chainY[j],dataSetLayer.point3dC[k].x,dataSetLayer.point3dC[k].y,true)==true) {
                        // 同一点なので圧縮しない
                        pass = false;
                        break;
                    }
                }
                passPoint[j]=pass;
            }
            // 始点・終点は圧縮しない
            passPoint[0]=false;
            passPoint[n-1]=false;
            vertLine.approximate2D(tolerance,passPoint);
        }
        else {
            // Without simplification, chainages are rounded with TOLERANCE_PLACE and then points
            // sharing the same X are removed; the debug line logs the point count before and
            // after.
            int n0 = vertLine.size();
            vertLine.roundTolerance(TOLERANCE_PLACE);
            vertLine.removeSamePointX();
            Chk.wrt("DXFSectionFromTiffElev0Action::saveSimFile2Vert n0="+n0+" n1="+vertLine.size());
        }
        Polyline3d polyline3d0 = (Polyline3d)polyline3d1.clone();
        // The clone is extended by TOLERANCE_PLACE so that a final chainage at the end of the line
        // still finds a point.
        polyline3d0.extendLast(TOLERANCE_PLACE);
        // vertLineのＸ値に合致する点を3D元線から求める
        int tmpN = vertLine.size();
        double[] tmpDistance = vertLine.getX();
        Point3d point3d;
        Polyline3d polyline3dV = new Polyline3d(tmpN);
        // Each remaining chainage is turned back into a 3D point by distance along the extended
        // line; the first failure logs and returns, and no longitudinal record is added to
        // simData.
        for (int ii=0; ii<tmpN; ii++) {
            point3d=polyline3d0.getPointDistance2D(tmpDistance[ii]);
            if (point3d==null) {
                Chk.wrt("DXFSectionFromTiffElev0Action::saveSimFile2Vert polyline2d lengthX = "+vertLine.getLengthX());
                Chk.wrt("DXFSectionFromTiffElev0Action::saveSimFile2Vert polyline3d0 length = "+polyline3d1.getLength2D());
                ErrorLog.println("DXFSectionFromTiffElev0Action::saveSimFile2Vert cannot get point3d ii="+ii+" tmpN="+tmpN+" distance="+tmpDistance[ii]);
                return;
            }
            polyline3dV.add(point3d);
        }
        // SIMA共通フォーマット点
        int[] dataType = new int[vertLine.size()];
        // Every point gets the same data type, 2.
        for (int ii=0; ii<dataType.length; ii++) { dataType[ii]=2; }
        // The longitudinal record pairs the chainage-and-elevation line with the matching 3D
        // points and is flagged as holding world coordinates.
        SIMVertical simVertical = new SIMVertical("1",layerName,vertLine,polyline3dV,null,dataType,simData,0);
        simVertical.setCoordinateIsWorldTrue();
        simData.addVertical(simVertical);
      }

    /**
     * SIM共通フォーマットファイルを作成し、保存する<br>
     * 横断線をSIMデータに追加<br>
     *
     * @param distance 起点からの距離
     * @param point3d 横断の中心点
     * @param arrayListL 横断線の左側 (外から中心へ向かう順) 負の距離で配置する
     * @param arrayListR 横断線の右側 正の距離で配置する
     * @param layerName レイヤ名
     * @param passNumberShift 通し番号を1からはじめる
     * @param simData 更新対象のSIMデータ
     */
    private void saveSimFile2Cross(double[] distance, Point3d[] point3d, ArrayList[] arrayListL, ArrayList[] arrayListR
        , String layerName, int passNumberShift, SIMData simData) {
        double tolerance = dxfSectionFromTiffElev0Dialog.getApproximateDistance();
        int sectionSize = distance.length;
        // One SIMCross is added for each station distance, even when that station has no usable
        // points.
        for (int s=0; s<sectionSize; s++) {
            // Polyline2dに変換
            double[] sectionX;
            double[] sectionY;
            double[] sectionZ;
            double midZ = 0.0;
            // 横断点も保存用に3D線として作る
            Polyline2d polyline2d = new Polyline2d(1000);
            // The 3D points are collected in the order they are read, side by side with the 2D
            // offsets; the capacity of 1000 is only an initial size.
            Polyline3d polyline3d = new Polyline3d(1000);
            // Both sides are merged into one profile: left points get negative offsets and right
            // points positive ones.
            for (int k=0; k<2; k++) { // 左・右2回ループ
                ArrayList sideList = (k==0 ? arrayListL[s] : arrayListR[s]);
                // A side with no sampled pieces adds nothing.
                if (sideList==null||sideList.isEmpty()) { continue; }
                int listSize = sideList.size();
                for (int j=0; j<listSize; j++) {
                    Polyline3d polyline3dS = (Polyline3d)sideList.get(j);
                    // 左は connectPolylineSection で外から中心へ向かう順にしてあるので「－x」にして管理
                    int n = polyline3dS.size();
                    sectionX = polyline3dS.getX();
                    sectionY = polyline3dS.getY();
                    sectionZ = polyline3dS.getZ();
                    for (int ii=0; ii<n; ii++) {
                        // The offset is the plan distance from the station center, e.g. a point 6
                        // m east and 8 m north of the center on the left side becomes −10.
                        double x1 = sectionX[ii]-point3d[s].x;        
                        double y1 = sectionY[ii]-point3d[s].y;
                        double length = Math.sqrt(x1*x1+y1*y1);
                        polyline2d.add((k==0 ? -length : length),sectionZ[ii]);                        
                        // A point within 0.00001 m of the center supplies midZ, which becomes the
                        // section's name; when no point is that close, midZ stays 0.0.
                        if (Math.abs(length)<0.00001) {
                            midZ = sectionZ[ii];
                        }
                        polyline3d.add(sectionX[ii],sectionY[ii],sectionZ[ii]);
                    }
                }
            }
            // Fewer than two points means no usable section; a SIMCross is still added, with a
            // null 2D line.
            if (polyline2d.size()<2) {
                // 有効なデータがない
                polyline2d=null;
            }
            if (polyline2d!=null) {
                // Polyline3dはすでに設定済み
                polyline2d.sortByX();
                // After sorting by offset from left to right, simplification keeps both end points
                // and the first point whose offset equals 0, which is the center.
                if (tolerance>0.0) {
                    int n = polyline2d.size();
                    double[] crossX = polyline2d.getX();
                    boolean[] condition = new boolean[n];
                    for (int ii=0; ii<n; ii++) { condition[ii]=true; }
                    for (int ii=0; ii<n; ii++) {
                        if (Geom2d.isSame(crossX[ii],0.0)==true) {
                            // 同一点なので圧縮しない
                            condition[ii]=false;
                            break;
                        }
                    }
                    condition[0]=false;
                    condition[n-1]=false;
                    polyline2d.approximate2D(tolerance,condition);
                }
            }
            // The section number is "No." plus s+passNumberShift, and the distance and name are
            // formatted to DECIMAL_PLACE digits, e.g. station 2 at 20 m with shift 1 gives No.3
            // and a distance of 20 to three places.
            String SIMNo = STATION_NUMBER_PREFIX+(s+passNumberShift);
            String SIMName = Fmt.fmt(midZ,DECIMAL_PLACE);
            SIMCross simCross = new SIMCross(null,layerName,SIMNo
                ,Fmt.fmt(distance[s],DECIMAL_PLACE),SIMName,null,polyline2d,polyline3d,simData,0);
            simCross.setCoordinateIsWorldTrue();
            simData.addCross(simCross);
        }
    }

    /**
     * KMLファイルを作成し、保存する<br>
     *
     * @param layerName 線形のレイヤ名
     * @param dataSetLayerArray 縦横断線
     */
    private void saveKmlFile0(String layerName, final DataSetLayer[] dataSetLayerArray) {
        String dir = dxfSectionFromTiffElev0Dialog.getSaveKml();
        if (dir==null ||dir.length()==0) { return; }
        File dirFile = new File(dir);
        // フォルダが存在しなければ メッセージを表示して終了
        if (dirFile.exists()==false) {
            landReport.report(Reportable.WARNING, "KMLファイルを保存するフォルダ「"+dir+"」がありません");
            return;
        }
        String kmlFileNamePrefix = dxfSectionFromTiffElev0Dialog.getFileNamePrefix();
        // One KML file per layer, named prefix_layer.kml.
        File kmlFile = new File(dirFile,kmlFileNamePrefix+SAVE_FILE_NAME_SEPARATOR+layerName+".kml");
        Kml kml = new Kml();
        // All placemarks go into this one folder.
        Folder folder = kml.createAndSetFolder();
        saveKmlFile1(layerName,dataSetLayerArray,folder);
        // Only a successful marshal is reported as saved; a failure prints the stack trace, and
        // nothing is reported.
        try {
            kml.marshal(kmlFile);
            landReport.reportSave(kmlFile);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * KMLファイルを作成し、保存する<br>
     *
     * @param layerName 線形のレイヤ名
     * @param dataSetLayerA 縦横断線
     * @param folder 縦横断線を追加する親フォルダ
     */
    private void saveKmlFile1(String layerName, final DataSetLayer[] dataSetLayerA, Folder folder) {
        // The coordinate system number chosen in the dialog is passed to every placemark.
        int coordSystemNumber = dxfSectionFromTiffElev0Dialog.getCoordSystemNumber();
        double[] chainX;
        double[] chainY;
        int n;
        boolean visible=true;
        // 縦断をフォルダに
        for (int k=0; k<dataSetLayerA.length; k++) {
            n = dataSetLayerA[k].polyline2dC.size();
            chainX = dataSetLayerA[k].polyline2dC.getX();
            chainY = dataSetLayerA[k].polyline2dC.getY();
            double x1 = chainX[0];
            double y1 = chainY[0];
            double x2 = chainX[n-1];
            double y2 = chainY[n-1];
            // The longitudinal line is found and oriented as in the DXF and SIM outputs.
            Polyline3d polyline3d = getVerticalPolyline3d(dataSetLayerA[k].arrayListC,x1,y1,x2,y2);

            if (polyline3d!=null) {
                KMLSaveUtil.addPlacemarkPolylineToFolder(KML_PLACEMARK_NAME_JUDAN,true,polyline3d,visible,coordSystemNumber,folder);
            }
        }
        // 縦横断点順に線を作成 断面番号を付ける
        // Polylineセクションに格納された横断線を使う
        int passNumberShift = (dxfSectionFromTiffElev0Dialog.isFormatNo0() ? 0 : 1);
        // passNumberShift is read from the dialog here in the same way as in process04.
        for (int k=0; k<dataSetLayerA.length; k++) {
            // Cross lines come from arrayListS, where each station's left and right pieces have
            // been joined, so halves that meet at the center appear as one line.
            ArrayList[] dataA=dataSetLayerA[k].arrayListS;
            if (dataA==null) { continue; }
            for (int s=0; s<dataA.length; s++) {
                // A null entry marks a station whose joining failed, and it is skipped.
                if (dataA[s]==null) { continue; }
                Polyline3d polyline3d;
                int listSize = dataA[s].size();
                for (int j=0; j<listSize; j++) {
                    polyline3d = (Polyline3d)dataA[s].get(j);
                    // Placemarks are named 横断 followed by a space and the station number, e.g. "横断
                    // 1" when passNumberShift is 1.
                    KMLSaveUtil.addPlacemarkPolylineToFolder(KML_PLACEMARK_NAME_OUDAN+" "+(s+passNumberShift),true,polyline3d
                        ,visible,coordSystemNumber,folder);
                }
            }
        }
    }

    /**
     * 参照範囲を更新<br>
     *
     * @param arrayList ポリラインのリスト
     * @param rect 更新対象の範囲
     */
    @SuppressWarnings("rawtypes")
    private void expandRect3d(final ArrayList arrayList, Rect3d rect) {
        Polyline3d polyline3d;
        int listSize = arrayList.size();
        for (int j=0; j<listSize; j++) {
            polyline3d = (Polyline3d)arrayList.get(j);
            rect.expand(polyline3d,true);
        }
    }

    /**
     * 縦断線となるポリラインを探す<br>
     * - 配列が空なら nullが返る<br>
     * - 配列のサイズが1なら それを返す<br>
     * - ネットワークのpathが1つなら それを返す<br>
     * - 複数なら 始点・終点が中心線の端点に合致するpathを返す<br>
     *
     * @param polylineList ポリラインのリスト
     * @param x1 中心線始点X
     * @param y1 中心線始点Y
     * @param x2 中心線終点X
     * @param y2 中心線終点Y
     * @return 縦断線 みつからなければ null
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private Polyline3d getVerticalPolyline3d(ArrayList polylineList, double x1, double y1, double x2, double y2) {
        int arraySize = polylineList.size();
        if (arraySize==0) {
            return null;
        }
        if (arraySize==1) {
            Polyline3d polyline3d = (Polyline3d)polylineList.get(0);
            polyline3d = (Polyline3d)polyline3d.clone();
            Point3d firstPoint0 = polyline3d.getFirstPoint();
            Point3d lastPoint0 = polyline3d.getLastPoint();
            // The copy is reversed when its first point matches the center line's end or its last
            // point matches the start, so the result runs from start toward end.
            if (Geom2d.isSame(firstPoint0.x,firstPoint0.y,x2,y2,true)
                || Geom2d.isSame(lastPoint0.x,lastPoint0.y,x1,y1,true)
            ) {
                polyline3d.reverse();
            }
            return polyline3d;
        }
        // 1つの線形が複数のポリラインの場合

        // arrayList内のPolyline3Dの範囲と点数
        Rect2d arrayRect = new Rect2d();
        Polyline3d test1;
        int tmpSize1=0;
        // The bounds and total point count of all pieces size the network before the links are
        // added.
        for (int ii=0; ii<arraySize; ii++) {
            test1 = (Polyline3d)polylineList.get(ii);
            arrayRect.expand(test1);
            tmpSize1+=test1.size();
        }
        // ネットワークを作成
        NetWork net1 = new NetWork(arrayRect,tmpSize1,30);
        // ネットワークにリンクを設定
        Polyline3d polyline3d2;
        for (int ii=0; ii<arraySize; ii++) {
            polyline3d2 = (Polyline3d)polylineList.get(ii);
            int n = polyline3d2.size();
            double[] polyX2 = polyline3d2.getX();
            double[] polyY2 = polyline3d2.getY();
            double[] polyZ2 = polyline3d2.getZ();
            net1.addLink(n,polyX2,polyY2,polyZ2,polyline3d2);
        }
        // ネットワークからpathごとに処理
        ArrayList alRoot = new ArrayList(arraySize);
        // getAllPath fills alRoot with the paths through the linked pieces.
        net1.getAllPath(alRoot);
        NetPath netPath;
        Polyline3d verticalPolyline;
        int listSize= alRoot.size();
        if (listSize==0) {
            ErrorLog.println("DXFSectionFromTiffElev0Action::getVerticalPolyline3d zero size1");
            return null;
        }
        if (listSize==1) {
            // １つしかpathができなければそれが縦横断線
            netPath=(NetPath)alRoot.get(0);
            verticalPolyline = netPath.createPolyline3d();
            // 始点・終点が逆向きならreverseにする
            Point3d firstPoint0 = verticalPolyline.getFirstPoint();
            Point3d lastPoint0 = verticalPolyline.getLastPoint();
            if (Geom2d.isSame(firstPoint0.x,firstPoint0.y,x2,y2,true)
                || Geom2d.isSame(lastPoint0.x,lastPoint0.y,x1,y1,true)
            ) {
                verticalPolyline.reverse();
            }
            return verticalPolyline;
        }
        // 始点・終点が中心線の端点に合致するpathを縦断線にする
        for (int ii=0; ii<listSize; ii++) {
            // With several paths, the first one that has either end on a center line end point is
            // returned, reversed where needed so that it starts at the start point; paths that
            // touch neither end are passed over, and if none matches the result is null.
            netPath=(NetPath)alRoot.get(ii);
            verticalPolyline = netPath.createPolyline3d();
            Point3d firstPoint0 = verticalPolyline.getFirstPoint();
            if (Geom2d.isSame(firstPoint0.x,firstPoint0.y,x1,y1,true)==true) {
                return verticalPolyline;
            }
            if (Geom2d.isSame(firstPoint0.x,firstPoint0.y,x2,y2,true)==true) {
                verticalPolyline.reverse();
                return verticalPolyline;
            }
            Point3d lastPoint0 = verticalPolyline.getLastPoint();
            if (Geom2d.isSame(lastPoint0.x,lastPoint0.y,x2,y2,true)==true) {
                return verticalPolyline;
            }
            if (Geom2d.isSame(lastPoint0.x,lastPoint0.y,x1,y1,true)==true) {
                verticalPolyline.reverse();
                return verticalPolyline;
            }
        }
        ErrorLog.println("DXFSectionFromTiffElev0Action::getVerticalPolyline3d fail");
        return null;
    }

    /**
     * DXF線形データを作成する<br>
     *
     * @return DXF線形データ 入力エラーならnull
     */
    private DXFData createDxfData() {
        // The source chosen in the dialog decides the input: a DXF file, a KML file converted to
        // DXF data, or the polyline currently selected in the application.
        if (dxfSectionFromTiffElev0Dialog.isAcquisitionLineDxf()==true) {
            // 取得線をDXFから選択
            String dxfFileName = dxfSectionFromTiffElev0Dialog.getOpenDxf();
            File dxfInput = new File(dxfFileName);
            if (dxfInput.exists()==false) {
                appMediator.showWarningDialog(dxfInput.getAbsolutePath()+"がありません");
                return null;
            }
            // A null result from reading ends the run in process02.
            DXFData dxfData = DXFReadUtil.readDxfFileWithoutDisplay(dxfInput,appMediator);
            if (dxfData==null) { return null; }
            return dxfData;
        }
        else if (dxfSectionFromTiffElev0Dialog.isAcquisitionLineKml()==true) {
            // 取得線をKMLから選択
            String kmlFileName = dxfSectionFromTiffElev0Dialog.getOpenDxf();
            File kmlInput = new File(kmlFileName);
            if (kmlInput.exists()==false) {
                appMediator.showWarningDialog(kmlInput.getAbsolutePath()+"がありません");
                return null;
            }
            // The KML path comes from the same getOpenDxf setting as the DXF path.
            return KMLOpenUtil.createDxfFromKml0(kmlInput,dxfSectionFromTiffElev0Dialog.getCoordSystemNumber(),0.0,landReport);
        }
        else if (dxfSectionFromTiffElev0Dialog.isAcquisitionLineTmp()==true) {
            // 取得線を選択ポリラインから選択
            Polyline3d refPolyline3d = appMediator.getSelectManager().getSelectedPolyline();
            if (refPolyline3d==null) {
                appMediator.showWarningDialog("選択されているポリラインんがありません");
                return null;
            }
            // For the selected polyline, the layer name is derived from the path in the getOpenDxf
            // setting.
            String layerName = DXFLayerUtil.getLayerNameFromPath(dxfSectionFromTiffElev0Dialog.getOpenDxf());
            return DXFDataUtil.createDxfData(layerName,refPolyline3d);
        }
        else {
            // No source selected gives null, which ends the run without a warning dialog.
            ErrorLog.println("DXFSectionFromTiffElev0Action::createDxfData unknown");
            return null;
        }
    }

    /**
    * 線形レイヤごとの縦横断データ <br>
    * - レイヤ名 DXFLayer.getLayerName()<br>
    * - 中心線のポリライン<br>
    * - 横断線の配列<br>
    * - 標高値チェック用の中心点配列<br>
    *
    */
    private class DataSetLayer {
       /**
        * layerName names the output files and the DXF layers.
        */
       String layerName;
       Polyline2d polyline2dC;
       Polyline2d[] polyline2dL;
       Polyline2d[] polyline2dR;
       Point3d[] point3dC; // 中心点 標高の初期値は一律-999
       // ３次元ポリラインはArrayListに格納して動的に変化させる。
       ArrayList arrayListC = new ArrayList(1000);
       /**
        * arrayListL and arrayListR hold one list per station, in station order, with the sampled
        * 3D pieces of that side; after connectPolyline0, the left pieces run from their outer end
        * toward the center.
        */
       ArrayList[] arrayListL;
       ArrayList[] arrayListR;
       /**
        * arrayListS holds, for each station, the left and right pieces joined together, or null
        * where joining failed; only connectPolyline0 fills it.
        */
       ArrayList[] arrayListS;
       // 中心点の起点からの距離
       double[] distance;
       /**
        * コンストラクタ<br>
        *
        * @param layerName レイヤ名
        * @param polyline2dC 中心線
        */
       DataSetLayer(String layerName, Polyline2d polyline2dC) {
           this.layerName=layerName;
           this.polyline2dC=polyline2dC;
       }
       /**
        * 横断面作成後のポリラインを最大限結合する<br>
        */
       void connectPolyline0() {
           // ArrayList<Polyline3d>を連結<Polyline3d[]>する

           arrayListC = connectPolyline1(arrayListC);
           // Each station's side list is joined on its own, as is arrayListC above.
           for (int k=0; k<arrayListL.length; k++) {
               arrayListL[k] = connectPolyline1(arrayListL[k]);
           }
           for (int k=0; k<arrayListR.length; k++) {
               arrayListR[k] = connectPolyline1(arrayListR[k]);
           }

           // 横断面に格納
           int maxLRsize = arrayListL.length>arrayListR.length ? arrayListL.length : arrayListR.length;
           // arrayListS gets one entry per station; the larger length covers unequal left and
           // right arrays, which setCrossSectionSegment1 never produces.
           arrayListS= new ArrayList[maxLRsize];
           for (int k=0; k<maxLRsize; k++) {
               // 横断面につなげる
               arrayListS[k]=connectPolylineSection(
                   k<arrayListL.length ? arrayListL[k] : null,
                   k<arrayListR.length ? arrayListR[k] : null);
           }
       }
       /**
        * ポリラインのリストを連結した．
        * リストがnullまたは1個以下なら 入力値を返す<br>
        *
        * @param arrayList
        * @return 連結したArrayList
        */
       @SuppressWarnings("unchecked")
       private ArrayList connectPolyline1(ArrayList arrayList) {
           // A null list, a list of fewer than two lines or a failed join returns the same list
           // unchanged.
           if (arrayList==null) { return arrayList; }
           if (arrayList.size()<2) {
               // 1個以下なら連結しない
               return arrayList;
           }
           Polyline3d[] connectedPolyline3d = NetUtil.getConnectedPolyline3d(arrayList);
           if (connectedPolyline3d==null) {
               // ダメなら組み込まない
               return arrayList;
           }
           // Polyline3dを格納したArrayListを作る
           ArrayList arrayList2 = new ArrayList(connectedPolyline3d.length);
           for (int j=0; j<connectedPolyline3d.length; j++) {
               arrayList2.add(connectedPolyline3d[j]);
           }
           return arrayList2;
       }
       /**
        * 横断の左右を連結し、さらにポリラインを連結した．<br>
        *
        * @param arrayListL 横断面の左
        * @param arrayListR 横断面の右
        * @return 連結したArrayList
        */
       @SuppressWarnings("unchecked")
       private ArrayList connectPolylineSection(ArrayList arrayListL, ArrayList arrayListR) {
           // Left pieces are reversed before being pooled with the right ones, and they are the
           // same objects held in arrayListL, so that list also ends up reversed; a left line that
           // ran from the center outward then runs toward the center and can meet the right line
           // there.
           ArrayList arrayList = new ArrayList(100);
           Polyline3d p3d;
           if (arrayListL!=null) {
               int n = arrayListL.size();
               for (int j=0; j<n; j++) {
                   p3d = (Polyline3d)arrayListL.get(j);
                   p3d.reverse();
                   arrayList.add(p3d);
               }
           }
           if (arrayListR!=null) {
               int n = arrayListR.size();
               for (int j=0; j<n; j++) {
                   p3d = (Polyline3d)arrayListR.get(j);
                   arrayList.add(p3d);
               }
           }
           // A failed join gives null for this station instead of the unjoined pieces.
           Polyline3d[] connectedPolyline3d = NetUtil.getConnectedPolyline3d(arrayList);
           if (connectedPolyline3d==null) {
               return null;
           }
           // Polyline3dを格納したArrayListを作る
           ArrayList arrayList2 = new ArrayList(connectedPolyline3d.length);
           for (int j=0; j<connectedPolyline3d.length; j++) {
               arrayList2.add(connectedPolyline3d[j]);
           }
           return arrayList2;
       }
    }

}
