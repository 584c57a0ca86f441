/*
 * Reads each point file of the chosen extension from a folder one at a time and takes the bounding
 * rectangle of its points. The rectangles are written to KML in two optional ways: one file per
 * input in an export folder, and one combined file with all rectangles sorted by name.
 * processDialog creates the dialog that every later step reads from. process00 hands off to
 * process01, which checks the folder and selects files; process02 sets up the outputs and loops;
 * process03 handles one file and appends a DataSet. The caller's rect3d is expanded to cover every
 * file that is read.
 */
package ixdefen.main.dem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 点の範囲(矩形)のKML作成クラス
 */
public class DEMToKmlBox0Action extends WelraTroAction {

    private static final long serialVersionUID = 1L;

    // Constants =============================================================

    private static final String MENU_NAME = "点の範囲(矩形)のKML作成";

    // Static Member variables ===============================================

    // Member variables ======================================================

    /** ダイアログ */
    private DEMToKmlBox0Dialog demToKmlBox0Dialog;

    // Constructors ==========================================================

    /**
     * コンストラクタ
     * 
     */
    public DEMToKmlBox0Action(boolean hasLicense, AppMediator appMediator) {
        // The license flag and mediator are passed to the superclass rather than assigned here.
        super(MENU_NAME, hasLicense, appMediator);
    }

    // Public methods ========================================================

    // Private methods =======================================================

    /** ダイアログを処理する */
    @Override
    public boolean processDialog() {
        // An unlicensed action checks AppOpt again on each open. If the check still fails, it
        // warns that some information will not be saved, and processing continues.
        if (!this.hasLicense) {
            if (AppOpt.isLicenseOK()) {
                this.hasLicense = true;
            } else {
                this.appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので一部の情報を保存しません");
            }
        }

        LandFrame landFrame = this.appMediator.getLandFrame();

        // The dialog is created and centred only on first use; later opens just re-initialize it.
        if (this.demToKmlBox0Dialog == null) {
            this.demToKmlBox0Dialog = new DEMToKmlBox0Dialog(MENU_NAME, appMediator);
            this.demToKmlBox0Dialog.initialize();
            this.demToKmlBox0Dialog.pack();
            this.demToKmlBox0Dialog.setLocationToCenter(landFrame);
        } else {
            this.demToKmlBox0Dialog.initialize();
        }

        // ダイアログを表示
        this.demToKmlBox0Dialog.setVisible(true);

        if (!this.demToKmlBox0Dialog.isOK()) {
            // OKでないなら終わる
            return false;
        }

        return true;
    }

    /**
     * 処理する
     * 
     * @param check
     *            勾配などの情報
     * @param resultInfo
     *            pointsに対する処理結果情報
     * @param rect3d
     *            pointsの範囲
     * @return 常にtrue
     */
    @Override
    public boolean process00(CheckInfo check, CheckInfo resultInfo, Rect3d rect3d) {
        // Returns true even when process01 stops on a warning.
        this.process01(check, resultInfo, rect3d);
        return true;
    }

    /** 処理する */
    public void process01(CheckInfo check, CheckInfo resultInfo, Rect3d rect3d) {

        String folderOpenPoint = this.demToKmlBox0Dialog.getFolderOpenPoint();

        // Empty path, missing path, non-directory and no entries each show a warning and stop, in
        // that order.
        if (folderOpenPoint == null || folderOpenPoint.length() == 0) {
            appMediator.showWarningDialog("入力フォルダが指定されていません");
            return;
        }

        File folder = new File(folderOpenPoint);
        if (!folder.exists()) {
            appMediator.showWarningDialog("フォルダ[" + folderOpenPoint + "]がありません");
            return;
        }

        if (!folder.isDirectory()) {
            appMediator.showWarningDialog("フォルダ[" + folderOpenPoint + "]はフォルダではありません");
            return;
        }

        File[] allFile = folder.listFiles();
        if (allFile == null || allFile.length == 0) {
            appMediator.showWarningDialog("フォルダ[" + folderOpenPoint + "]にファイルがありません");
            return;
        }

        // ////////////////////////////////////////////////////////////////

        // 拡張子
        String extension = "sim";

        // Separate ifs, so the last format that is true wins, and sim is the default.
        if (this.demToKmlBox0Dialog.isFormatSim()) {
            extension = "sim";
        }
        if (this.demToKmlBox0Dialog.isFormatCsv()) {
            extension = "csv";
        }
        if (this.demToKmlBox0Dialog.isFormatTxt()) {
            extension = "txt";
        }
        if (this.demToKmlBox0Dialog.isFormatXyz()) {
            extension = "xyz";
        }

        // Only entries whose names match the extension go on to process02.
        ArrayList alExt = new ArrayList(allFile.length);
        for (int i = 0; i < allFile.length; i++) {
            if (StringUtil.isSameExtension(allFile[i].getName(), extension)) {
                alExt.add(allFile[i]);
            }
        }

        if (alExt.isEmpty()) {
            appMediator.showWarningDialog("フォルダ[" + folderOpenPoint + "]には拡張子" + extension + "のファイルがありません");
            return;
        }

        Object[] oa = alExt.toArray();
        File[] fileExt = new File[oa.length];
        System.arraycopy(oa, 0, fileExt, 0, oa.length);

        this.process02(fileExt, check, resultInfo, rect3d);

    }

    /**
     * 各ファイルを処理する
     * @param fileExt 拡張子extensionのファイル群
     * @param check
     * @param resultInfo
     * @param rect3d
     */
    private void process02(File[] fileExt, CheckInfo check, CheckInfo resultInfo, Rect3d rect3d) {

        // ////////////////////////////////////////////////////////
        // 出力字フォルダ

        File folderExport = null;
        // The per-file export folder is optional. If the folder does not exist, a warning is
        // logged and per-file KML is skipped, but the combined KML is still written.
        String saveKml0 = this.demToKmlBox0Dialog.getSaveKml0();

        if (saveKml0 != null && saveKml0.length() > 0) {

            folderExport = new File(saveKml0);

            if (!folderExport.exists()) {
                this.landReport.report(Reportable.WARNING, "フォルダ「" + saveKml0 + "」がありません");
                folderExport = null;
            }
        }

        // /////////////////////////////////////////////////
        
        ArrayList<DataSet> alDataSet = new ArrayList<DataSet>(fileExt.length);

        // Each file is handled on its own. A file that fails to read adds nothing, and the loop
        // moves on to the next one.
        for (int i = 0; i < fileExt.length; i++) {

            this.process03(fileExt[i], folderExport, alDataSet, check, resultInfo, rect3d);
        }

        // ///////////////////////////////////////////////////////
        // すべてをKMLに出力する
        
        String saveKml1 = this.demToKmlBox0Dialog.getSaveKml1();

        // The combined KML is written only when a path is given and at least one file produced a
        // rectangle.
        if (saveKml1 != null && saveKml1.length() > 0 && !alDataSet.isEmpty()) {
            
            // The list is copied to an array and sorted with DataSet.compareTo, which orders by
            // file name.
            Object[] oa = alDataSet.toArray();
            DataSet[] dataSets = new DataSet[oa.length];
            System.arraycopy(oa, 0, dataSets, 0, oa.length);
            
            // 名前でソートする
            Arrays.sort(dataSets);
            
            String[] names = new String[dataSets.length];
            Rect3d[] rect3ds = new Rect3d[dataSets.length];
            
            // Parallel arrays: names[i] labels rect3ds[i] in the combined KML.
            for (int i = 0; i < dataSets.length; i++) {
                names[i] = dataSets[i].string;
                rect3ds[i] = dataSets[i].rect3d;
            }
            
            // 拡張子kmlを付加する
            String kmlName = StringUtil.appendExtension(saveKml1, "kml", true);
            // The path gets a kml extension through appendExtension before the File is created.
            File fileKml = new File(kmlName);

            KMLSaveUtil.saveKmlFile(names, rect3ds, this.demToKmlBox0Dialog.getCoordSystemNumber(), fileKml, this.landReport);
        }
    }
    
    /**
     * 1つのファイルを処理する
     * @param fileInput 入力ファイル
     * @param folderExport 個別KMLの出力フォルダ(nullなら出力しない)
     * @param alDataSet 出力用データを追加するリスト
     * @param check
     * @param resultInfo
     * @param rect3d
     */
    private void process03(File fileInput, File folderExport, ArrayList alDataSet, CheckInfo check, CheckInfo resultInfo, Rect3d rect3d) {

        String name = null;

        // ////////////////////////////////////////////////////////
        // Point

        this.measureString0 = "ポイントファイルをリード";

        int columnIndexXyX = this.demToKmlBox0Dialog.getColumnIndexXYX();
        int columnIndexXyY = this.demToKmlBox0Dialog.getColumnIndexXYY();
        int columnIndexXyZ = this.demToKmlBox0Dialog.getColumnIndexXYZ();

        // One file is read at a time, with interval 0 and Y before X as in the reader's order. The
        // header row count is 1 or 0 depending on hasHeader. A null result skips this file.
        Point3s[] point3ds = TXTReadPointUtil.readPointFile0(fileInput, columnIndexXyY, columnIndexXyX, columnIndexXyZ,
                                                             true, 0, this.demToKmlBox0Dialog.hasHeader() ? 1 : 0,
                                                             this, this.landReport);

        if (point3ds == null) {
            return;
        }

        // Shows the latest report line after each file is read.
        this.appMediator.showReportLastRow();

        Chk.wrt("DEMToKmlBox0Action::process3 point3d.length=" + point3ds.length);

        Rect3d rect3dPoint3ds = new Rect3d();
        // The rectangle covers only this file's points, and it is then merged into the caller's
        // extent.
        rect3dPoint3ds.expand(point3ds);

        // 出力範囲を拡張する
        rect3d.expand(rect3dPoint3ds);

        // ////////////////////////////////////////////////////////////////////////////
        // KMLに出力する

        name = StringUtil.getBodyName(fileInput.getName());

        if (folderExport != null) {

            // Each per-file KML is named from the input's body name plus .kml and placed in the
            // export folder.
            File fileKml = new File(folderExport, name + ".kml");

            // The writer and the DataSet each get their own clone of the rectangle.
            KMLSaveUtil.saveKmlFile(name, (Rect3d) rect3dPoint3ds.clone(), this.demToKmlBox0Dialog.getCoordSystemNumber(),
                                    fileKml, this.landReport);
        }

        // ///////////////////////////////////////////////////////////////////
        // 配列に出力する

        alDataSet.add(new DataSet(name, (Rect3d)rect3dPoint3ds.clone()));

    }


    /**
     * KMLの出力用データ
     */
    private class DataSet implements Comparable {
        
        /** 名前 */
        String string;
        
        /** 範囲 */
        Rect3d rect3d;
        
        /** コンストラクタ */
        DataSet(String string, Rect3d rect3d) {
            // Holds the file body name and its points' rectangle for the combined KML.
            this.string = string;
            this.rect3d = rect3d;
        }
        
        /** 名前でソートします */
        @Override
        public int compareTo(Object o) {
            
            // Uses String.compareTo, so the order is case-sensitive and character-based: "B10"
            // sorts before "B2".
            DataSet dataSet1 = (DataSet) o;
            
            return this.string.compareTo(dataSet1.string);
        }
        
    }
    
}
