/*
 * Reads point records from a delimited text file, or from every file of the chosen format in a
 * folder, keeps one point per square grid cell, and writes the kept points' source lines to a new
 * file. processDialog or processDialogForBatch must run first: it sets the inherited license flag
 * and creates or reuses the dialog whose settings every later step reads. process00 then runs
 * process01 through process05 in that order. Bad input or output paths are reported as warnings
 * through landReport and end the run early without throwing. The shared limitRect3d is widened by
 * every file read.
 */
package ixdefen.main.csv;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.file.txt.TXTFileUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.file.txt.TXTSavePointUtil;
import ixdefen.geometry.Geom1d;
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
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * Menu action built on WelraTroAction; hasLicense, appMediator, landReport, menuName and
 * measureString0 are inherited fields used here.
 */
public class CSVToFilteringCsv0Action extends WelraTroAction {

    private static final long serialVersionUID = 1L;


    /**
     * Labels for simple filtering in general, for CSV input and for TXT input.
     */
    public static final String MENU_NAME_0 = "簡易フィルタリング";
    //レポート表記

    public static final String MENU_NAME_1_CSV = "CSVを簡易フィルタリング";

    public static final String MENU_NAME_2_TXT = "TXTを簡易フィルタリング";

    //====

    private CSVToFilteringCsv0Dialog csvToFilteringCsv0Dialog;

    //====

    public CSVToFilteringCsv0Action(String name, boolean loop, AppMediator cm) {
        super(name, loop, cm);
    }


    /**
     * Only ever sets hasLicense to true, either through the Aerotech option or through the app
     * license check, so a flag that is already true is never cleared here.
     */
    private void processCheckLicense() {

	      //AEROTECH
        if (OptOpt.optionAerotech()) {
            hasLicense = true;
        }

	      //PRO
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }

    }


    /**
     * ダイアログを表示
     */
    public boolean processDialog() {

        //======

        processCheckLicense();

        // Without a license the user must confirm that part of the information will be altered;
        // declining ends the action with false before any dialog is built.
        if (!hasLicense) {

            if (!appMediator.showConfirmDialog
                (super.menuName, "ライセンスが設定されていないので、一部の情報を改変します")) {

                return false;

            }
        }

        //----

        String className = Util.getClassName();

        LandFrame landFrame = appMediator.getLandFrame();

        // The dialog is built once, with no preset file, then packed and centered; later calls
        // reuse it and only re-initialize it, so its last size and position are kept.
        if (csvToFilteringCsv0Dialog == null) {

            csvToFilteringCsv0Dialog = new CSVToFilteringCsv0Dialog
                (super.menuName, className, null, appMediator);

            csvToFilteringCsv0Dialog.initialize();

            csvToFilteringCsv0Dialog.pack();

            csvToFilteringCsv0Dialog.setLocationToCenter(landFrame);//Center

        } else {

            csvToFilteringCsv0Dialog.initialize();

        }


        csvToFilteringCsv0Dialog.setVisible(true);

        // Returns true only when the user closed the dialog with OK.
        if (csvToFilteringCsv0Dialog.isOK()) {

           //OK

        } else {

            return false;
        }


        return true;
    }





    /**
     * バッチ
     */
    public void processDialogForBatch(File fileOpt, Reportable loop) {

        //======

        processCheckLicense();

        //---

        String className = Util.getClassName();

        LandFrame landFrame = appMediator.getLandFrame();

        // Batch mode shows no dialog and asks nothing; a new dialog receives fileOpt through its
        // constructor, while a reused one gets it through updateIni(true, fileOpt) before
        // initialize.
        if (csvToFilteringCsv0Dialog == null) {

            csvToFilteringCsv0Dialog = new CSVToFilteringCsv0Dialog
                    (super.menuName, className, fileOpt, appMediator);

            csvToFilteringCsv0Dialog.initialize();

            csvToFilteringCsv0Dialog.pack();

            csvToFilteringCsv0Dialog.setLocationToCenter(landFrame);//Center

        } else {

            //バッチ
            csvToFilteringCsv0Dialog.updateIni(true, fileOpt);
            csvToFilteringCsv0Dialog.initialize();

        }

    }

    //======


    public boolean process00(CheckInfo processFlag,
                          CheckInfo option,
                          Rect3d limitRect3d) {

        //=======

        process01(processFlag, option, limitRect3d);

        // Always returns true, even when a later step stopped on a warning.
        return true;
    }


    /**
     * A missing license only adds a warning here; processing still goes on.
     */
    private void process01(CheckInfo processFlag,
                         CheckInfo option,
                         Rect3d limitRect3d) {

        //======

        if (!hasLicense) {
            String msg = "ライセンスが設定されていません";
            landReport.report(Reportable.WARNING, super.menuName + " - " + msg);
        }

        //======

        process02(processFlag, option, limitRect3d);
    }


    /**
     * Reports whether an output suffix is enabled, and reports the suffix text only when it is.
     */
    private void process02(CheckInfo processFlag,
                         CheckInfo option,
                         Rect3d limitRect3d) {

        //======

      //ファイルサフィックスを指定するか
        boolean isParamsFileSuffix = csvToFilteringCsv0Dialog.isSaveFileSuffix();

      //ファイルサフィックス
        String paramsFileSuffix = csvToFilteringCsv0Dialog.getSaveFileSuffix();

        landReport.report(Reportable.REPORT, "接尾辞 = " + isParamsFileSuffix);

        if (isParamsFileSuffix) {
            landReport.report(Reportable.REPORT, "接尾辞 = " + paramsFileSuffix);
        }

        //======

        process03(processFlag, option, limitRect3d);
    }


    /**
     * The dialog's file-or-folder choice picks the mode; both the input path and the output path
     * come from the same dialog fields in either mode.
     */
    public void process03(CheckInfo processFlag,
                         CheckInfo option,
                         Rect3d limitRect3d) {

        //=======

      //ファイルサフィックスを指定するか
        boolean isParamsFileSuffix = csvToFilteringCsv0Dialog.isSaveFileSuffix();

      //ファイルサフィックス
        String paramsFileSuffix = csvToFilteringCsv0Dialog.getSaveFileSuffix();

        //======

        if (csvToFilteringCsv0Dialog.isFileOrFolderFile()) {

            //ファイルから

            //======

            String nameOpen1 = csvToFilteringCsv0Dialog.getOpenCsv();

            // A null or empty input name ends the run with a warning; the checks then require the
            // path to exist and to be a regular file.
            if (nameOpen1 == null || nameOpen1.length() == 0) {

                String msg = "入力ファイルが指定されていません";
                landReport.report(Reportable.WARNING, msg);
                return;

            }

            File fileOpen1 = new File(nameOpen1);

            if (!fileOpen1.exists()) {

                String msg = fileOpen1.getAbsolutePath() + " ファイルがありません";
                landReport.report(Reportable.WARNING, msg);
                return;
            }

            if (!fileOpen1.isFile()) {

                String msg = fileOpen1.getAbsolutePath() + " ファイルではありません";
                landReport.report(Reportable.WARNING, msg);
                return;
            }

            landReport.report(Reportable.REPORT, "入力ファイル " + fileOpen1.getAbsolutePath());

            //======

            String nameOutput = csvToFilteringCsv0Dialog.getSaveCsv();

            if (nameOutput == null || nameOutput.length() == 0) {

                String msg = "出力ファイルが指定されていません";
                landReport.report(Reportable.WARNING, msg);
                return;

            }

            // The output file is not checked for existence, since it is the file to be written.
            File fileOutput = new File(nameOutput);

            landReport.report(Reportable.REPORT, "出力ファイル " + fileOutput.getAbsolutePath());

            //======

            process04(fileOpen1, fileOutput, option, limitRect3d);

            return;
        }


        //======

        //フォルダから

        //======

        String nameFolderOpen1 = csvToFilteringCsv0Dialog.getOpenCsv();

        if (nameFolderOpen1 == null || nameFolderOpen1.length() == 0) {
            String msg = "入力フォルダが指定されていません";
            landReport.report(Reportable.WARNING, msg);
            return;

        }

        File folderOpen1 = new File(nameFolderOpen1);

        if (!folderOpen1.exists()) {
            String msg = folderOpen1.getAbsolutePath() + " フォルダがありません";
            landReport.report(Reportable.WARNING, msg);
            return;
        }

        if (!folderOpen1.isDirectory()) {
            String msg = folderOpen1.getAbsolutePath() + " フォルダではありません";
            landReport.report(Reportable.WARNING, msg);
            return;
        }

        // listFiles returns null when the folder cannot be listed, and an empty folder also ends
        // the run here.
        File[] fileOpen1Array1 = folderOpen1.listFiles();

        if (fileOpen1Array1 == null || fileOpen1Array1.length == 0) {
            String msg = folderOpen1.getAbsolutePath() + " ファイルがありません";
            landReport.report(Reportable.WARNING, msg);
            return;

        }

        landReport.report(Reportable.REPORT, "入力フォルダ " + folderOpen1.getAbsolutePath());

        //======

        String nameFolderOutput = csvToFilteringCsv0Dialog.getSaveCsv();

        if (nameFolderOutput == null || nameFolderOutput.length() == 0) {
            String msg = "出力フォルダが指定されていません";
            landReport.report(Reportable.WARNING, msg);
            return;

        }

        File folderOutput = new File(nameFolderOutput);

        if (!folderOutput.exists()) {
            String msg = folderOutput.getAbsolutePath() + " フォルダがありません";
            landReport.report(Reportable.WARNING, msg);
            return;
        }

        if (!folderOutput.isDirectory()) {
            String msg = folderOutput.getAbsolutePath() + " はフォルダではありません";
            landReport.report(Reportable.WARNING, msg);
            return;
        }


        landReport.report(Reportable.REPORT, "出力フォルダ " + folderOutput.getAbsolutePath());


        //====

        String typeCsvTxtTxtopt = "csv";

        // The format checks run in sequence, so when several flags are set the last true one wins,
        // in the order csv, txt, dat, sim; with none set the default stays csv.
        if (csvToFilteringCsv0Dialog.isFormatCsv()) {
            typeCsvTxtTxtopt = "csv";
        }

        if (csvToFilteringCsv0Dialog.isFormatTxt()) {
            typeCsvTxtTxtopt = "txt";
        }

        if (csvToFilteringCsv0Dialog.isFormatDat()) {
            typeCsvTxtTxtopt = "dat";
        }

        if (csvToFilteringCsv0Dialog.isFormatSim()) {
            typeCsvTxtTxtopt = "sim";
        }

        //====

        //指定の拡張子のファイルのみ抜き出し
        ArrayList<File> fileDxfListTemp = new ArrayList<File>(fileOpen1Array1.length);

        for (int i = 0; i < fileOpen1Array1.length; i++) {

            // Only entries whose extension matches the chosen format are kept, and the same
            // extension is reused for the output names.
            if (StringUtil.isSameExtension(fileOpen1Array1[i].getName(), typeCsvTxtTxtopt)) {
                fileDxfListTemp.add(fileOpen1Array1[i]);
            }
        }

        if (fileDxfListTemp.isEmpty()) {
            String msg = folderOpen1.getAbsolutePath() + " フォルダには拡張子" + typeCsvTxtTxtopt + "のファイルがありません";
            landReport.report(Reportable.WARNING, msg);
            return;
        }


        //ファイルリストを作る
        File[] fileOpen1Array2 = null;
        {
            Object[] objArray = fileDxfListTemp.toArray();

            fileOpen1Array2 = new File[objArray.length];
            System.arraycopy( objArray, 0, fileOpen1Array2, 0, objArray.length );
        }

        //====

        {
            // The sampling box size is reported once per folder run; file mode does not report it.
            double paramsBoxSize = csvToFilteringCsv0Dialog.getSamplingSize();
            String meshSize = "サンプリングの矩形サイズ(メートル) = " + paramsBoxSize;
            landReport.report(Reportable.REPORT, meshSize);
        }

        for (int i = 0; i < fileOpen1Array2.length; i++) {

            //出力
            File fileOutput = null;

            // The output name is the body name plus the suffix plus the format extension: if
            // getBodyName yields site1, the suffix is _f and the format is csv, the output is
            // site1_f.csv inside the output folder.
            String outName2 = StringUtil.getBodyName(fileOpen1Array2[i].getName());

            if (folderOutput != null) {
                fileOutput = new File(folderOutput, outName2 + paramsFileSuffix + "." + typeCsvTxtTxtopt);
            }

            process04(fileOpen1Array2[i], fileOutput, option, limitRect3d);
        }

    }


    /**
     * Reads one file's points, widens limitRect3d with all of them before any filtering, so the
     * rectangle covers every point read across all files, then thins them to one point per grid
     * cell of sampleSize and passes the kept points on.
     */
    private void process04(File fileOpen1, File fileOutput, CheckInfo option, Rect3d limitRect3d) {

        //======

        measureString0 = "リード " + fileOpen1.getAbsolutePath();

        // X, Y and Z come from the dialog's column indexes, and one leading line is skipped when
        // the dialog says the file has a header; a null result ends this file without further
        // output.
        Point3s[] point3s0 = TXTReadPointUtil.readPointFile0(
            fileOpen1,
            csvToFilteringCsv0Dialog.getColumnIndexMathX(),
            csvToFilteringCsv0Dialog.getColumnIndexMathY(),
            csvToFilteringCsv0Dialog.getColumnIndexMathZ(),
            true,
            0.0,
            ((csvToFilteringCsv0Dialog.hasHeader()) ? 1 : 0),
            this,
            landReport
        );

        //------

        if (point3s0 == null) {
            return;
        }

        //chk
        Chk.wrt("CSVToFilteringCsv0Action::process04 point3s0.length=" + point3s0.length);

        //======

        //エクスパンド
        limitRect3d.expand(point3s0);

        //======

        double sampleSize = csvToFilteringCsv0Dialog.getSamplingSize();
        boolean isElevationMin = csvToFilteringCsv0Dialog.isElevationMin();


        // These counts feed only the Chk diagnostic output.
        int countAdd = 0;
        int countReplace = 0;

        HashMap<String, Point3s> hashMap = new HashMap<String, Point3s>(point3s0.length);

        for (int i = 0; i < point3s0.length; i++) {

            Point3s p = point3s0[i];

            // Both axes use the same cell size, and the key joins the two cell indexes with a
            // slash, so indexes 12 and -3 give the key 12/-3 and every point in that cell competes
            // for one slot.
            int intX = Geom1d.getIntFromCoorddinate(p.x, sampleSize);
            int intY = Geom1d.getIntFromCoorddinate(p.y, sampleSize);

            String key1 = "" + intX + "/" + intY;

            // A later point replaces the stored one only when it is strictly lower (minimum mode)
            // or strictly higher (maximum mode); with equal Z the point met first stays.
            if (hashMap.containsKey(key1)) {
                //存在する

                //既にあるもの
                Point3s point3sContains = hashMap.get(key1);

                //標高で比べる
                if (isElevationMin) {

                    //低いものを残す
                    if (p.z < point3sContains.z) {
                        hashMap.put(key1, p);
                        countReplace++;
                    }

                } else {

                    //高いものを残す
                    if (p.z > point3sContains.z) {
                        hashMap.put(key1, p);
                        countReplace++;
                    }
                }

            } else {

                // The first point in a cell is always stored.
                hashMap.put(key1, p);
                countAdd++;
            }

        }


        //------
        //開始チェック

        if (hashMap.isEmpty()) {
            // The map is empty only when the file yielded zero points, and returning here also
            // keeps the ratio below from dividing by zero.
            ErrorLog.println("CSVToFilteringCsv0Action::process04 hashMap is empty");
            return;
        }

        Chk.wrt("CSVToFilteringCsv0Action::process04 countAdd=" + countAdd);
        Chk.wrt("CSVToFilteringCsv0Action::process04 countReplace=" + countReplace);

        //======

        //残す点の配列を作る
        Point3s[] point3sArray = null;
        {
            // HashMap values come out in no set order, so the output lines need not follow the
            // input order.
            Object[] objArray = hashMap.values().toArray();

            point3sArray = new Point3s[objArray.length];
            System.arraycopy( objArray, 0, point3sArray, 0, objArray.length );
        }

        //------

        double rateAccept = (double)point3sArray.length / (double)point3s0.length;

        // The kept ratio is kept over total, so 250 kept of 1000 read is reported as 25.0 percent
        // through Fmt.fmt.
        landReport.report(Reportable.REPORT, "全点数 = " + point3s0.length);
        landReport.report(Reportable.REPORT, "保存する点数 = " + point3sArray.length);

        landReport.report(Reportable.REPORT, "保存する点の割合 = " + Fmt.fmt(rateAccept * 100d, 1) + "%");

        //======

        //処理進行
        process05(fileOpen1, point3sArray, fileOutput, option);
    }


    /**
     * Writes the kept points as their source text lines, preceded by the input's first line when
     * the dialog says there is a header.
     */
    private void process05(
            File fileOpen1,
            Point3s[] point3sArray,
            File fileOutput,
            CheckInfo option
    ) {

        //======

        //読み取り

        String[] header = null;

        if (csvToFilteringCsv0Dialog.hasHeader()) {

            // The header is read again from the input file, one line, rather than taken from the
            // point reader.
            header = TXTFileUtil.readTxtFileHeader(fileOpen1, 1, landReport);
        }

        //------

        String[] sourceArray = new String[point3sArray.length];

        for (int i = 0; i < point3sArray.length; i++) {
            // Each point's source must be a String, since it is cast directly.
            sourceArray[i] = (String)(point3sArray[i].getSource());
        }

        //======

        measureString0 = "保存 " + fileOutput.getAbsolutePath();

        // The license flag is passed on to the writer together with the header and the kept lines.
        TXTSavePointUtil.saveTxtFile(header, sourceArray, fileOutput, hasLicense, this, landReport);
    }






}
