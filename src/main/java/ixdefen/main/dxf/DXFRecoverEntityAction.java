/*
 * Repairs DXF files in a batch. After a license check and a dialog, each DXF file from the input
 * folder is read without display. It can be given a single Z value and stripped of empty layers,
 * and is written under the same name into the output folder. processDialog must run first, because
 * process01 and process02 read the dialog it creates. Progress goes through the inherited measure
 * fields and landReport, and a cancel is checked between files.
 */
package ixdefen.main.dxf;

import java.io.File;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

/**
 * DXFデータのエンティティを直す
 */
public class DXFRecoverEntityAction extends WelraTroAction {

/*************************************************************************/

    private static final long serialVersionUID = 1L;

    private static final String MENU_NAME = "DXFのエンティティを修復";

    private DXFRecoverEntityDialog dxfRecoverEntityDialog;
    /**
     * Set when the user agrees to go on without a license, then passed to writeToFile; only
     * processDialog sets it and nothing here clears it, so it stays true for later runs of this
     * object.
     */
    private boolean license80 = false; // true:ライセンス未設定

    /**
     * コンストラクタ
     */
    public DXFRecoverEntityAction(AppMediator appMediator) {
        super(MENU_NAME, appMediator);
    }

    /**
     * ダイアログ処理
     */
    public boolean processDialog() {

        // ---------------------------------------------------------------
        // ライセンスチェック

        if(AppOpt.isLicenseOK() == false) {
            // Declining the unlicensed-save warning returns false before the dialog is shown.
            if(appMediator.showConfirmDialog(MENU_NAME // タイトル
                    , "ライセンスが設定されていないので、一部のデータしか保存しません") == false)
                return false;
            license80 = true;
        }
        LandFrame landFrame = appMediator.getLandFrame();

        // ---------------------------------------------------------------
        // 「DXFのエンティティを修復」ダイアログの表示

        if (dxfRecoverEntityDialog == null) {
            // Built, packed and centred only once; later calls just re-run initialize, keeping its
            // size and position.
            dxfRecoverEntityDialog = new DXFRecoverEntityDialog(MENU_NAME
            		, appMediator);
            dxfRecoverEntityDialog.initialize();
            dxfRecoverEntityDialog.pack();
            dxfRecoverEntityDialog.setLocationToCenter(landFrame);
        } else
            dxfRecoverEntityDialog.initialize();
        dxfRecoverEntityDialog.show(); // モーダル表示
        if (!dxfRecoverEntityDialog.isOK())
            return false;

        return true;
    }

    public boolean process00(CheckInfo checkInfoIfc, CheckInfo checkInfoDxf, GeoStateEdit geoStateEdit) {

        // Only the first CheckInfo is passed on, and the result is true whatever happened to the
        // files.
        process01(checkInfoIfc); // ファイルの読み書きの設定あり
        return true;
    }

    // -----------------------------------------------------------------------------------
    // ファイルの読み書きの設定あり
    private void process01(CheckInfo checkInfoDxf) {

        // 開くDXFフォルダからDXFファイルをリストアップ
        File file1 = new File(dxfRecoverEntityDialog.getOpenDxf());
        // A null list from listupDxfFiles ends the run before the output folder is checked.
        File[] fileList = DXFFileUtil.listupDxfFiles(file1, landReport);
        if(fileList == null)
            return;

        File file2 = new File(dxfRecoverEntityDialog.getSaveDxf());
        // A missing output folder is only written to the report, with no dialog.
        if (file2.exists() == false) {
            landReport.report(Reportable.WARNING, "出力DXFファイル保存フォルダ"
            		+ file2.getAbsolutePath() + "がありません");
            return;
        }

        // The current index is zero-based while the label counts from 1, e.g. "3 / 10 name" for
        // index 2 of 10 files.
        measureCountAll = fileList.length;

        for (int i = 0; i < fileList.length; i++) {
            measureCountCurrent = i;
            measureString0 = (i + 1) + " / " + fileList.length + " "
            		+ fileList[i].getName();

            // Cancel is checked only after process02 returns, so the file in progress is always
            // finished and written.
            process02(fileList[i], file2, checkInfoDxf);

            // measure停止の判定
            if (measureCanceled)
                break;

            appMediator.showReportLastRow();
        }

    }

    // -----------------------------------------------------------------------------------
    // ファイルの読み書きの設定あり
    private void process02(File infile, File file2, CheckInfo checkInfoDxf) {
        File outfile;

        landReport.report(Reportable.SEPARATOR, "");
        landReport.report(Reportable.REPORT, infile.getAbsolutePath());

        // --------------------------------------------------------------------------------
        // リード

        DXFData dxfData = DXFReadUtil.readDxfFileWithoutDisplay(infile, appMediator);
        // A file that fails to read is skipped after its path has been reported.
        if (dxfData == null)
            return;

        // --------------------------------------------------------------------------------
        // 処理・表示

        if (dxfRecoverEntityDialog.isSetElevation())
            process10(dxfData, checkInfoDxf);
        // When both options are on, Z is set before empty layers are removed.
        if (dxfRecoverEntityDialog.isRemoveEmptyLayer())
            process20(dxfData, checkInfoDxf);

        // --------------------------------------------------------------------------------
        // ライト

        outfile = new File(file2, infile.getName());
        // The output keeps the input file name inside the output folder, and a false result skips
        // the saved message.
        boolean result = dxfData.writeToFile(outfile.getAbsolutePath(), null
                , license80, landReport);
        if(result == false)
            return;
        landReport.report(Reportable.REPORT, "ファイル["
        		+ outfile.getAbsolutePath() + "]を保存しました");

    }

    /**
     * Z値の設定
     */
    private void process10(DXFData dxfData, CheckInfo checkInfoDxf) {

        // The Z range is reported before setZ replaces it, and is skipped when the data has no 3D
        // rectangle.
        Rect3d rect3d = dxfData.getDataRect3d();
        if (rect3d != null) {
            landReport.report(Reportable.REPORT, dxfData.getFileName() + " Z値の範囲 "
                    + Fmt.fmt(rect3d.minZ, 3) + " , " + Fmt.fmt(rect3d.maxZ, 3));
        }

        double zValue = dxfRecoverEntityDialog.getSetElevation();
        dxfData.setZ(zValue);

        landReport.report(Reportable.REPORT, dxfData.getFileName() + " Z値を" + zValue + "に変更 ");

        appMediator.showReportLastRow();
    }

    /**
     * DXF図形要素を持たないレイヤの削除
     */
	private void process20(DXFData dxfData, CheckInfo checkInfoTrn) {

		// The number of layers removed is reported even when it is zero.
		int numLayer = dxfData.removeEmptyLayer(landReport);
		landReport.report(Reportable.REPORT, dxfData.getFileName() + " 削除したレイヤ数=" + numLayer);
	}

}
