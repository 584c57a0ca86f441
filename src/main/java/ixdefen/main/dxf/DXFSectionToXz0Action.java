/*
 * Converts every DXF cross-section drawing in a chosen folder into 3D coordinates: each drawing is
 * placed along the y axis at the added distance of its station, and its drawing y becomes height
 * z. processDialog sets the license flag and checks the input folder; process00 then runs
 * process01, which lists the DXF files, builds a station-name to added-distance map from the CSV,
 * checks the output folder and calls process02 for each file. process02 reads a file, copies its
 * layers and runs process03 and process04 to find the distance and convert each entity. It then
 * saves the result, as a trial save when no license is present. processDialog must run before
 * process00, because it creates the dialog that the later steps read paths from.
 */
package ixdefen.main.dxf;

import java.io.File;
import java.util.HashMap;

import ixdefen.file.csv.CSVData;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFLine;
import ixdefen.file.dxf.DXFOudanStation;
import ixdefen.file.dxf.DXFPoint;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFText;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * DXFファイルの横断図の座標を、測点の追加距離を使って３D表示用に変換する
 */
public class DXFSectionToXz0Action extends WelraTroAction {
    private static final long serialVersionUID = 1L;
    private static final String MENU_NAME = "横断図を3D表示用に座標変換";

    /**
     * Applied to x, y and z of every output file.
     */
    private static final int DECIMAL_PLACE_DXF = 6; // dxfの座標の小数点以下の桁数

    /**
     * Built on the first processDialog call and reused after that; process01 and
     * creatHashMapFromCsv read the folder and CSV paths from it.
     */
    private DXFSectionToXz0Dialog dxfSectionToXz0Dialog;

    public DXFSectionToXz0Action(AppMediator am) {
        super(MENU_NAME, am);
    }

    /**
     * DXFSectionToXz0Action.ダイアログを開く
     *
     * @return 処理を実行するときはtrue
     */
    @Override
    public boolean processDialog() {
        // Without a license the user may still continue; hasLicense is read later in process02 to
        // decide whether the file is written as a trial.
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        } else {
            appMediator.showWarningDialog(menuName, "ライセンスがないので、一部のデータしか保存しません");
            hasLicense = false;
        }

        LandFrame landFrame = appMediator.getLandFrame();
        // ダイアログを開く
        if (dxfSectionToXz0Dialog == null) {
            dxfSectionToXz0Dialog = new DXFSectionToXz0Dialog(MENU_NAME, appMediator);
            dxfSectionToXz0Dialog.initialize();
            dxfSectionToXz0Dialog.pack();
            dxfSectionToXz0Dialog.setLocationToCenter(landFrame);
        } else {
            dxfSectionToXz0Dialog.initialize();
        }
        dxfSectionToXz0Dialog.setVisible(true);
        if (!dxfSectionToXz0Dialog.isOK()) {
            return false;
        }
        String openDxf = dxfSectionToXz0Dialog.getOpenDxf();
        File dir = new File(openDxf);
        // Existence is tested before the directory test, so a missing path and a plain file get
        // different warnings.
        if (!dir.exists()) {
            appMediator.showWarningDialog(MENU_NAME, openDxf + "がありません");
            return false;
        }
        if (!dir.isDirectory()) {
            appMediator.showWarningDialog(MENU_NAME, openDxf + "はフォルダではありません");
            return false;
        }

        // レポートパネルを画面に表示
        appMediator.popReportPanel();

        return true;
    }

    /**
     * WelraTroAction.処理を実行
     * <p>
     * オーバーライドメソッド
     *
     * @param standardInfo  座標系1
     * @param standardInfo2 座標系2
     * @param checkRect     照査範囲
     * @return 正常終了したときはtrue
     */
    @Override
    public boolean process00(CheckInfo standardInfo, CheckInfo standardInfo2, Rect3d checkRect) {
            // Any early return inside process01 is not reported back, so this method always
            // returns true.
            process01(standardInfo,standardInfo2,checkRect);
        return true;
    }

    /**
     * DXFSectionToXz0Action.処理を実行01
     */
    private void process01(CheckInfo standardInfo, CheckInfo standardInfo2, Rect3d checkRect) {
        // 指定されたフォルダからファイル名を全て取得
        String openDxf = dxfSectionToXz0Dialog.getOpenDxf();
        File dir = new File(openDxf);
        if (!dir.exists()) {
            appMediator.showWarningDialog(MENU_NAME, openDxf + "がありません");
            return;
        }
        if (!dir.isDirectory()) {
            appMediator.showWarningDialog(MENU_NAME, openDxf + "はフォルダではありません");
            return;
        }
        // When no DXF files are found, the run stops before the CSV is read.
        File[] files = DXFFileUtil.listupDxfFiles(dir, landReport);
        if (files == null || files.length == 0) {
            appMediator.showWarningDialog(MENU_NAME, openDxf + "には.dxfファイルがありません");
            return;
        }

        // 追加距離と測点名の情報を読み込み
        HashMap mapAddNameSta = creatHashMapFromCsv();
        // creatHashMapFromCsv has already reported why it failed, so this only returns.
        if (mapAddNameSta == null) {
            return;
        }
        // 保存先のフォルダ
        String saveDxf = dxfSectionToXz0Dialog.getSaveDxf();
        if (saveDxf == null || saveDxf.length() == 0) {
            appMediator.showWarningDialog(MENU_NAME, "保存先のフォルダが指定されていません");
            return;
        }
        File outDir = new File(saveDxf);
        // Only existence is checked here, and the problem is reported to the report panel rather
        // than in a dialog.
        if (!outDir.exists()) {
            landReport.report(Reportable.WARNING, "保存先のフォルダ「" + outDir.getAbsolutePath() + "」がありません");
            return;
        }

        landReport.report(Reportable.REPORT, "入力フォルダ = " + dir.getAbsolutePath());
        String openCsv = dxfSectionToXz0Dialog.getOpenCsv();
        landReport.report(Reportable.REPORT, "追加距離と測点名のCSV = " + openCsv);
        landReport.report(Reportable.REPORT, "出力フォルダ = " + outDir.getAbsolutePath());

        // dxfファイル毎に処理
        for (int i = 0; i < files.length; i++) {
            // Files are independent: a failure inside process02 returns for that file only, and
            // the loop goes on with the next one.
            process02(files[i], mapAddNameSta, outDir, standardInfo, checkRect);
        }
    }

    /**
     * DXFSectionToXz0Action.処理を実行02
     */
    private void process02(File wkFile, HashMap mapAddNameSta, File outDir, CheckInfo standardInfo, Rect3d checkRect) {
        DXFData dxfData = openDxfFile(wkFile);
        if (dxfData == null) {
            return;
        }

        // 出力DXFファイルのインスタンスを取得
        File outFile = new File(outDir, wkFile.getName());
        // The output keeps the input file name but is placed in the output folder.
        DXFData outDxf = new DXFData(null, outFile.getName(), outFile.getAbsolutePath());

        // レイヤ
        DXFLayer[] dxfLayer = dxfData.getDxfLayer();
        // Layers are copied first with their colour and flag, so the entities added later find
        // their layer names already defined.
        for (int i = 0; i < dxfLayer.length; i++) {
            outDxf.addLayer(dxfLayer[i].getLayerName(), dxfLayer[i].getColorNumber(),
                    dxfLayer[i].getStandardFlag70());
        }

        // 座標の小数点以下の桁数を変更
        outDxf.setDecimals(DECIMAL_PLACE_DXF, DECIMAL_PLACE_DXF, DECIMAL_PLACE_DXF);

        // When no station of the drawing is in the CSV, nothing is written for this file.
        if (!process03(wkFile, mapAddNameSta, dxfData, outDxf)) {
            return;
        }

        // 出力DXFに要素を追加後に座標系の範囲を更新
        outDxf.updateDataRect();

        // DXFファイルに保存
        boolean isTrial = !hasLicense;
        if (outDxf.writeToFile(outFile.getAbsolutePath(), null, isTrial, landReport)) {
            landReport.report(Reportable.REPORT, outFile.getAbsolutePath() + " 保存しました");
        }
    }

    /**
     * DXFSectionToXz0Action.処理を実行03
     *
     * @param wkFile
     * @param mapAddNameSta
     * @param dxfData
     * @param outDxf
     * @return 処理実行のときはtrue
     */
    private boolean process03(File wkFile, HashMap mapAddNameSta, DXFData dxfData, DXFData outDxf) {
        // 横断図の測点を取り出す
        DXFOudanStation[] oudanStation = DXFOudanStation.createOudanStation(dxfData, 0.0, landReport);
        if (oudanStation == null) {
            return false;
        }
        // 対応する追加距離を取り出す
        String addLen = null;
        // The first station whose name is a CSV key decides the distance for the whole drawing.
        // For example, if both "No.1" and "No.2" are keys, No.1's distance is used and No.2 is
        // ignored.
        for (int i = 0; i < oudanStation.length; i++) {
            Object obj = mapAddNameSta.get(oudanStation[i].getStation0());
            if (obj != null) {
                addLen = (String) obj;
                break;
            }
        }
        if (addLen == null) {
            // Every station name of the file is listed, so the user can see which names failed to
            // match the CSV.
            for (int i = 0; i < oudanStation.length; i++) {
                String str0 = oudanStation[i].getStation0();
                landReport.report(Reportable.WARNING, wkFile.getName() + "内の「" + str0 + "」がCSVにありません");
            }
            return false;
        }

        // dxfの座標を3D表示用に変換する
        double len = StringUtil.parseDouble(addLen);
        process04(dxfData, len, outDxf);
        return true;
    }

    /**
     * DXFSectionToXz0Action.処理を実行04
     *
     * @param dxfData
     * @param len
     * @param outDxf
     */
    private void process04(DXFData dxfData, double len, DXFData outDxf) {
        // LINE
        DXFLine[] lineArray = dxfData.getLineArray();
        if (lineArray != null) {
            for (int i = 0; i < lineArray.length; i++) {
                Point3d initPoint = createPoint3d(lineArray[i].getInitX(), lineArray[i].getInitY(), len);
                Point3d termPoint = createPoint3d(lineArray[i].getTermX(), lineArray[i].getTermY(), len);
                outDxf.addLine(initPoint.x, initPoint.y, initPoint.z, termPoint.x, termPoint.y, termPoint.z,
                        lineArray[i].getLayerName(), lineArray[i].getColorNumber());
            }
        }
        // POLYLINE
        DXFPolyline[] polylineArray = dxfData.getPolylineArray();
        if (polylineArray != null) {
            for (int i = 0; i < polylineArray.length; i++) {
                // 頂点列を取り出す
                int count = polylineArray[i].getCount();
                double[] xAry = polylineArray[i].getX();
                double[] yAry = polylineArray[i].getY();
                double[] zAry = polylineArray[i].getZ();
                // New arrays are sized by count, and each vertex is rebuilt from its x and y plus
                // the distance.
                double[] xAry2 = new double[count];
                double[] yAry2 = new double[count];
                double[] zAry2 = new double[count];
                for (int ii = 0; ii < count; ii++) {
                    Point3d point3d = createPoint3d(xAry[ii], yAry[ii], len);
                    xAry2[ii] = point3d.x;
                    yAry2[ii] = point3d.y;
                    zAry2[ii] = point3d.z;
                }
                // ポリライン
                Polyline3d polyline3d = new Polyline3d(count, xAry2, yAry2, zAry2);
                // DXFPolylineを作成
                outDxf.addPolyline(polyline3d, polylineArray[i].getLayerName(), polylineArray[i].getColorNumber());
            }
        }
        // POINT
        DXFPoint[] pointArray = dxfData.getPointArray();
        if (pointArray != null) {
            for (int i = 0; i < pointArray.length; i++) {
                Point3d point3d = createPoint3d(pointArray[i].getCoordX(), pointArray[i].getCoordY(), len);
                outDxf.addPoint(point3d.x, point3d.y, point3d.z, pointArray[i].getLayerName(),
                        pointArray[i].getColorNumber());
            }
        }
        // TEXT
        DXFText[] textArray = dxfData.getTextArray();
        if (textArray != null) {
            for (int i = 0; i < textArray.length; i++) {
                Point3d point3d = createPoint3d(textArray[i].getCoordX(), textArray[i].getCoordY(), len);
                // The clone is moved rather than the source entity, so setXYZ does not change the
                // source data; the colour argument is passed as null.
                DXFText cloneText = (DXFText) textArray[i].clone();
                cloneText.setXYZ(point3d.x, point3d.y, point3d.z);
                outDxf.addText(cloneText, cloneText.getLayerName(), null);
            }
        }
    }

    /**
     * DXFSectionToXz0Action.3D点を作成
     *
     * @param x
     * @param y
     * @param z 追加距離
     * @return yとzを入れ替えた3D点
     */
    private Point3d createPoint3d(double x, double y, double z) {
        // Swaps height into z and puts the distance on y. For example, (3.5, 12.0) at distance
        // 250.0 becomes (3.5, 250.0, 12.0).
        return new Point3d(x, z, y);
    }

    /**
     * DXFSectionToXz0Action.dxfファイルを開く
     *
     * @param dxfFile
     * @return 読み込んだDXFデータ、失敗したときはnull
     */
    private DXFData openDxfFile(File dxfFile) {
        boolean setViewRect = false;
        boolean xzAxis = false;
        boolean yzAxis = false;
        boolean roundEnable = false;
        // All option flags are false and the numeric arguments are fixed; a null result makes
        // process02 skip the file.
        return DXFReadAction.process4(dxfFile, setViewRect, 5.0, xzAxis, yzAxis, roundEnable,
                null, -9, false, false, 0.0, false,
                false, false, false, MENU_NAME, appMediator);
    }

    /**
     * DXFSectionToXz0Action.追加距離と測点名を列に含むCSVを読み込む
     *
     * @return 測点名をキー、追加距離を値とするマップ、失敗したときはnull
     */
    private HashMap creatHashMapFromCsv() {
        String openCsv = dxfSectionToXz0Dialog.getOpenCsv();
        File csvFile = new File(openCsv);
        if (!csvFile.exists()) {
            landReport.report(Reportable.WARNING, csvFile.getAbsolutePath() + "がありません");
            return null;
        }
        CSVData csv = CSVData.readCsvFile(csvFile, landReport);
        if (csv == null) {
            return null;
        }

        int rCnt = csv.getRowCount();
        // The capacity leaves out the header row.
        HashMap addCode = new HashMap(rCnt - 1);
        // 最初行は見出しなので、２行目から測点名をキーにして追加距離をマップに格納
        for (int r = 1; r < rCnt; r++) {
            String[] str = csv.getString(r);
            if (str == null || str.length < 2
                    || str[0] == null || str[0].length() <= 0
                    || str[1] == null || str[1].length() <= 0
                    || !StringUtil.isNumber(str[0])) {
                continue;
            }
            // Writes each accepted pair to the Chk trace.
            Chk.wrt("DXFSectionToXz0Action::creatHashMapFromCsv [" + str[1] + "] " + str[0]);
            addCode.put(str[1], str[0]);
        }
        // An empty map counts as failure, so process01 stops before any DXF file is converted.
        if (addCode.isEmpty()) {
            landReport.report(Reportable.WARNING, csvFile.getAbsolutePath() + "から追加距離と測点名の情報がとれません");
            return null;
        }
        return addCode;
    }
}
