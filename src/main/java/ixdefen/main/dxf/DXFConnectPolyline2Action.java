/*
 * Joins the lines, the polylines or both in every DXF file of a chosen input folder into connected
 * polylines, and writes each result under the same file name into an output folder. processDialog
 * shows the options dialog, which is built on first use and reused after that. process00 then
 * walks folder, file and layer in turn: process01 lists the files, process02 reads and writes one
 * file, process03 loops over its layers, and process04 feeds a layer's chosen entities into a
 * NetWork and adds one polyline per NetPath. Every step reads the shared dialog field, so
 * processDialog must run before process00. Progress fields are updated along the way, and
 * measureCanceled stops the file loop.
 */
package ixdefen.main.dxf;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFLine;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;

/**
 * 「ライン・ポリラインを接続」の実行クラス。
 * @see DXFConnectPolyline2Dialog
 */
public class DXFConnectPolyline2Action extends WelraTroAction {
    private static final long serialVersionUID = 1L;
    /**
     * メニュー名称。
     */
    private static final String MENU_NAME = "ライン・ポリラインを接続";
    /**
     * 「ライン・ポリラインを接続」の実行オプションダイアログ。
     */
    private DXFConnectPolyline2Dialog dxfConnectPolyline2Dialog;

    /**
     * コンストラクタ。
     * @param insideMeasure オプションが記録されているか
     * @param appMediator 本アプリのインスタンス
     */
    public DXFConnectPolyline2Action(boolean insideMeasure, AppMediator appMediator) {
        super(MENU_NAME, insideMeasure, appMediator);
    }

    /**
     * 「ライン・ポリラインを接続」の実行オプションダイアログを表示する。
     * @return 処理を継続するか(false=処理を中断)
     */
    @Override
    public boolean processDialog() {
        // hasLicense is only ever set to true here; without it the user is warned that only part
        // of the data will be saved, and declining the confirmation aborts the run.
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
        if (!hasLicense) {
            //ライセンスなし
            if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")) {
                return false;
            }
        }
        LandFrame frame = appMediator.getLandFrame();
        // The dialog is built, packed and centred only once; later runs just reset its OK flag, so
        // the folders and target chosen last time stay filled in.
        if (dxfConnectPolyline2Dialog==null) {
            dxfConnectPolyline2Dialog = new DXFConnectPolyline2Dialog(MENU_NAME, appMediator);
            dxfConnectPolyline2Dialog.initialize();
            dxfConnectPolyline2Dialog.pack();
            dxfConnectPolyline2Dialog.setLocationToCenter(frame);
        }
        else {
            dxfConnectPolyline2Dialog.initialize();
        }
        dxfConnectPolyline2Dialog.setVisible(true);
        if (!dxfConnectPolyline2Dialog.isOK()) {
            //「ライン・ポリラインを接続」の実行オプションダイアログが[OK]押下以外なので終了
            return false;
        }
        return true;
    }

    /**
     * 「ライン・ポリラインを接続」の処理を実行する。
     * @param errSelected 処理対象のチェック情報
     * @param errMark チェック情報
     * @param rectKey 処理対象領域
     * @return 特に理由なく処理を中断したか(false=理由なく処理を中断=中断ダイアログ表示済みなのでメニューは選択解除)
     */
    @Override
    public boolean process00(CheckInfo errSelected, CheckInfo errMark, Rect3d rectKey) {
        process01(errSelected);
        return true;
    }

    /**
     * 「ライン・ポリラインを接続」の処理を実行する。
     * @param errSelected 処理対象のチェック情報
     */
    private void process01(CheckInfo errSelected) {
        File[] fileIn = DXFFileUtil.listupDxfFiles(new File(dxfConnectPolyline2Dialog.getOpenDxf()), landReport);
        // A null file list ends the whole run before anything is read.
        if (fileIn==null) {
            return;
        }
        File fileOutFolder = new File(dxfConnectPolyline2Dialog.getSaveDxf());
        // The output folder must already exist, because nothing here creates it.
        if (!fileOutFolder.exists()) {
            landReport.report(Reportable.WARNING, "出力DXFファイル保存フォルダ" + fileOutFolder.getAbsolutePath() + "がありません");
            //エラーなのでここで終了
            return;
        }
        //DXFを順繰りにチェックする
        for (int i=0; i<fileIn.length; i++) {
            // For the second of five files this reads, for example, "2 / 5 a.dxf".
            measureString0 = (i+1) + " / " + fileIn.length + " " + fileIn[i].getName();
            //個々のDXFファイルを処理する
            process02(fileIn[i], fileOutFolder, errSelected);
            // Cancellation is checked only after a file is fully processed, so the file in
            // progress is still written.
            if (measureCanceled) {
                break;
            }
            appMediator.showReportLastRow();
        }
    }

    /**
     * 「ライン・ポリラインを接続」の処理を実行する(個々のDXFファイル処理)。
     * @param fileIn 入力DXFファイル
     * @param fileOutFolder DXFファイルの出力フォルダ
     * @param errSelected 処理対象のチェック情報
     */
    private void process02(File fileIn, File fileOutFolder, CheckInfo errSelected) {
        landReport.report(Reportable.SEPARATOR, "");
        landReport.reportOpen(fileIn);
        //入力ファイルを読み込む
        DXFData dxfData = DXFReadUtil.readDxfFileWithoutDisplay(fileIn, appMediator);
        // A file that fails to read is skipped, and the loop in process01 goes on with the next
        // file.
        if (dxfData==null) {
            //入力ファイルの読み込みに失敗したので終了
            return;
        }
        //DXFのレイヤごとに処理する
        process03(dxfData, errSelected);
        //新しいDXFを出力する
        File fileOut = new File(fileOutFolder, fileIn.getName());
        ArrayList[][] errLists = null;
        // Without a license, writeToFile is asked for a partial save.
        boolean partialSave = !hasLicense;
        // If writing fails, no save is reported for this file.
        if (!dxfData.writeToFile(fileOut.getAbsolutePath(), errLists, partialSave, landReport)) {
            return;
        }
        landReport.reportSave(fileOutFolder);
    }

    /**
     * 「ライン・ポリラインを接続」の処理を実行する(個々のDXFファイルのレイヤ処理)。
     * @param dxfData 入力DXFファイル
     * @param errSelected 処理対象のチェック情報
     */
    private void process03(DXFData dxfData, CheckInfo errSelected) {
        //DXFのレイヤを順繰りに取得する
        DXFLayer[] dxfLayers = dxfData.getDxfLayer();
        if (dxfLayers == null) {
            return;
        }
        //処理対象領域を求める
        Rect3d rectKey = dxfData.getBoundingBox();
        // The whole drawing's bounding box, cut down to XY, is given to every layer's network, so
        // all layers share the same extent whatever their own contents.
        Rect2d rectKey2 = new Rect2d(rectKey.minX, rectKey.minY, rectKey.maxX, rectKey.maxY);
        //DXFのレイヤを順繰りにチェックする
        measureCountAll = dxfLayers.length;
        for (int i=0; i<dxfLayers.length; i++) {
            measureCountCurrent = i;
            measureString1 = (i+1) + " / " + dxfLayers.length + " レイヤ名=" + dxfLayers[i].getLayerName();
            //個々のDXFレイヤを処理する
            process04(dxfLayers[i], rectKey2, errSelected);
        }
    }

    /**
     * 「ライン・ポリラインを接続」の処理を実行する(個々のレイヤ処理)。
     * @param dxfLayer レイヤ
     * @param rectKey 処理対象領域
     * @param errSelected 処理対象のチェック情報
     */
    private void process04(DXFLayer dxfLayer, Rect2d rectKey, CheckInfo errSelected) {
        //DXFのラインを取得する
        DXFLine[] dxfLines = null;
        // The dialog's radio group allows one choice, so "ライン" leaves polylines untouched, "ポリライン"
        // leaves lines untouched, and "両方" collects both.
        if (dxfConnectPolyline2Dialog.isTargetLine() || dxfConnectPolyline2Dialog.isTargetBoth()) {
            dxfLines = dxfLayer.getLineArray();
        }
        //DXFのポリラインを取得する
        DXFPolyline[] dxfPolylines = null;
        if (dxfConnectPolyline2Dialog.isTargetPolyline() || dxfConnectPolyline2Dialog.isTargetBoth()) {
            dxfPolylines = dxfLayer.getPolylineArray();
        }
        // Only null arrays reach this branch; an empty but non-null array builds an empty network
        // instead.
        if (dxfLines==null && dxfPolylines==null) {
            //処理対象がないので終了
            landReport.report(Reportable.REPORT, dxfLayer.getDxfData().getFileName() + " レイヤ=「" + dxfLayer.getLayerName() + "」 処理対象なし");
            return;
        }
        //点の総数を数える
        int countAll = 0;
        if (dxfLines != null) {
            countAll += dxfLines.length * 2;
        }
        if (dxfPolylines != null) {
            for (int j=0; j<dxfPolylines.length; j++) {
                countAll += dxfPolylines[j].getCount();
            }
        }
        //ネットワークを作成する
        NetWork netWork = new NetWork(rectKey, countAll);
        //DXFのラインを順繰りにチェックする
        if (dxfLines != null) {
            for (int j=0; j<dxfLines.length; j++) {
                // Each line enters as a two-point link carrying its source entity and is flagged
                // deleted right after, so the layer keeps the flagged originals next to the new
                // polylines.
                netWork.addLink(dxfLines[j].getInitX(), dxfLines[j].getInitY(), dxfLines[j].getInitZ(),
                        dxfLines[j].getTermX(), dxfLines[j].getTermY(), dxfLines[j].getTermZ(),
                        dxfLines[j]);
                //DXFのラインを削除する
                dxfLines[j].setDeleted(true);
            }
        }
        //DXFのポリラインを順繰りにチェックする
        if (dxfPolylines != null) {
            for (int j=0; j<dxfPolylines.length; j++) {
                // A polyline enters with all its vertices at once and is then flagged deleted,
                // like the lines above.
                netWork.addLink(dxfPolylines[j].getCount(), dxfPolylines[j].getX(), dxfPolylines[j].getY(), dxfPolylines[j].getZ(),
                        dxfPolylines[j]);
                //DXFのポリラインを削除する
                dxfPolylines[j].setDeleted(true);
            }
        }
        //ネットワーク内のパス(線状に接続されているリンク群情報)をポリライン化する
        NetPath[] netPaths = netWork.getNetPath();
        //接続された新しいポリラインをDXFに追加する
        for (int j=0; j<netPaths.length; j++) {
            // Each path becomes one new 3D polyline, so the count reported below equals the number
            // of polylines added to this layer.
            dxfLayer.addPolyline(netPaths[j].createPolyline3d());
        }
        landReport.report(Reportable.REPORT, dxfLayer.getDxfData().getFileName() + " レイヤ=「" + dxfLayer.getLayerName() + "」"
                + (dxfLines==null ? "" : " ラインの数=" + dxfLines.length)
                + (dxfPolylines==null ? "" : " ポリラインの数=" + dxfPolylines.length)
                + " 接続後のポリラインの数=" + netPaths.length);
        appMediator.showReportLastRow();
    }
}
