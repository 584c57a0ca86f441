/*
 * Converts text point files (csv, txt or xyz) into LAS files, either one chosen file or every file
 * with the selected extension in a folder. processDialog or processDialogForBatch must run first:
 * they set the inherited hasLicense flag and create the dialog field, which process02, convertFile
 * and writeLas all read without a null check. process00 goes through runProcess to process02,
 * which checks the paths and calls convertFile once per input. convertFile picks the coordinate
 * column order, reads the points and hands them to writeLas, which parses intensity and RGB from
 * each point's source text and saves through LASWriter.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASWriter;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * CSV(XYZRGB)を変換する
 */
public class LASConvertFromCsv1Action extends WelraTroAction
{

    private static final long serialVersionUID = 1L;

    /**
     * メニューなどに表示する文字列
     */
    private static final String MENU_NAME = "CSVをLASに変換(XYZRGB)";

    /**
     * 前回までの入力を引き継ぐためにダイヤログを保持
     */
    private LASConvertFromCsv1Dialog lasConvertFromCsv1Dialog = null;

    //##############################################################
    //# コンストラクタ
    //##############################################################

    /**
     * CSVからLASに変換する
     */
    public LASConvertFromCsv1Action(boolean isLas, AppMediator appMediator)
    {
        super(MENU_NAME, isLas, appMediator);

    }

    //##############################################################
    //# ダイヤログ
    //##############################################################

    /**
     * 有料ライセンスのチェック
     */
    private void processCheckLicense()
    {
        // Each of the three checks can only set hasLicense to true and nothing here sets it back
        // to false, so any one passing check is enough.
        if (OptOpt.optionAerotech())
        {
            hasLicense = true;
        }
        if (OptOpt.option_nikken_gcon_co_jp_20221122())
        {
            hasLicense = true;
        }
        if (AppOpt.isLicenseOK())
        {
            hasLicense = true;
        }
    }

    /**
     * ダイヤログを表示する
     */
    @Override
    public boolean processDialog()
    {
        processCheckLicense();

        // Without a license the user may still go on after the confirm dialog; cancelling returns
        // false before the settings dialog is opened.
        if (!hasLicense)
        {
            if (appMediator.showConfirmDialog(MENU_NAME,
                    "ライセンスが設定されていないので、一部のデータが保存されません"))
            {
                // OK
            }
            else
            {
                // CANCELの場合
                return false; // 処理をしない場合
            }
        }

        String className = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built, packed and centred only on the first call and is kept in the field
        // afterwards, so later calls only re-run initialize and the previous input stays filled
        // in.
        if (lasConvertFromCsv1Dialog == null)
        {
            lasConvertFromCsv1Dialog = new LASConvertFromCsv1Dialog(
                    MENU_NAME, className, null, appMediator);
            lasConvertFromCsv1Dialog.initialize();
            lasConvertFromCsv1Dialog.pack();
            lasConvertFromCsv1Dialog.setLocationToCenter(landFrame);
        }
        else
        {
            lasConvertFromCsv1Dialog.initialize();
        }

        lasConvertFromCsv1Dialog.setVisible(true);
        // The result depends only on isOK as read after setVisible returns; false means the user
        // did not confirm, so the action does not run.
        if (!lasConvertFromCsv1Dialog.isOK())
        {
            return false; // 処理をしない場合
        }

        return true; // 処理をする場合
    }

    /**
     * バッチ処理時にダイヤログを初期化する
     * 
     * @param file1 ファイル1
     * @param report ログ
     */
    public void processDialogForBatch(File file1, Reportable report)
    {
        // Unlike processDialog, the batch path shows no confirm or settings dialog; the batch file
        // reaches the dialog through its constructor on first use and through updateIni when the
        // dialog is reused.
        processCheckLicense();

        String className = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();
        if (lasConvertFromCsv1Dialog == null)
        {
            lasConvertFromCsv1Dialog = new LASConvertFromCsv1Dialog(MENU_NAME,
                    className, file1, appMediator);
            lasConvertFromCsv1Dialog.initialize();
            lasConvertFromCsv1Dialog.pack();
            lasConvertFromCsv1Dialog.setLocationToCenter(landFrame);
        }
        else
        {
            // updateIni is called before initialize so that initialize sees the new batch file.
            lasConvertFromCsv1Dialog.updateIni(true, file1);
            lasConvertFromCsv1Dialog.initialize();
        }
    }

    //##############################################################
    //# 処理本体
    //##############################################################
    /**
     * CSV(XYZRGB)をLASに変換する
     * @param info1 点群1の情報
     * @param info2 点群2の情報
     * @param autoClipRect 自動点群クリップ範囲
     * @return 常にtrue
     */
    @Override
    public boolean process00(CheckInfo info1, CheckInfo info2,
            Rect3d autoClipRect)
    {
        // Always returns true, even when process02 stopped on a missing path or bad row, so
        // callers cannot learn from this whether a LAS file was written.
        runProcess(info1, info2, autoClipRect);
        return true;
    }

    /**
     * CSV(XYZRGB)を変換する
     * @param info1 点群1の情報
     * @param info2 点群2の情報
     * @param autoClipRect 自動点群クリップ範囲
     */
    private void runProcess(CheckInfo info1, CheckInfo info2,
            Rect3d autoClipRect)
    {
        // A missing license only adds a warning here; the conversion still runs, and hasLicense is
        // later passed to the writer.
        if (!hasLicense)
        {
            landReport.report(Reportable.WARNING, menuName
                    + " - " + "ライセンスが設定されていません");
        }

        process02(info1, info2, autoClipRect);

        // ガベージコレクションの実行
        System.gc();
        // Updating the memory display after System.gc lets it reflect memory released by the
        // finished conversion.
        appMediator.updateMemoryStatus();
    }

    /**
     * 入力ファイルに対応して処理
     * @param info1 点群1の情報
     * @param info2 点群2の情報
     * @param autoClipRect 自動点群クリップ範囲
     */
    public void process02(CheckInfo info1, CheckInfo info2,
            Rect3d autoClipRect)
    {
        // ファイルかフォルダか判定
        if (!lasConvertFromCsv1Dialog.isFileOrFolderFile())
        {
            // フォルダの場合
            String openCsv = lasConvertFromCsv1Dialog.getOpenCsv(); // フォルダ
            // Folder mode: each check below shows a warning dialog and stops before any file is
            // converted.
            if (openCsv == null || openCsv.length() == 0)
            {
                appMediator.showWarningDialog(
                        "入力フォルダが指定されていません");
                return;
            }
            File folderLoad = new File(openCsv);
            if (!folderLoad.exists())
            {
                appMediator.showWarningDialog(
                        "フォルダ["
                                + openCsv + "]"
                                + "がありません");
                return;
            }
            if (!folderLoad.isDirectory())
            {
                appMediator.showWarningDialog(
                        "フォルダ["
                                + openCsv + "]"
                                + "はフォルダではありません");
                return;
            }
            File[] fileAll = folderLoad.listFiles();
            // File.listFiles returns null when the path cannot be listed, so a null result and an
            // empty folder are handled the same way.
            if (fileAll == null || fileAll.length == 0)
            {
                appMediator.showWarningDialog(
                        "フォルダ["
                                + openCsv + "]"
                                + "にファイルがありません");
                return;
            }
            //
            landReport.report(Reportable.REPORT, "入力フォルダ" + " " + folderLoad.getAbsolutePath());

            // 拡張子が指定形式のファイルを選択
            // どれか違うものが入っていてもエラーにならない
            String ext = "csv";
            // The three format checks run in order, so if more than one is true the last wins (xyz
            // over txt over csv); if none is true the default csv is used.
            if (lasConvertFromCsv1Dialog.isFormatCsv())
            {
                ext = "csv";
            }
            if (lasConvertFromCsv1Dialog.isFormatTxt())
            {
                ext = "txt";
            }
            if (lasConvertFromCsv1Dialog.isFormatXyz())
            {
                ext = "xyz";
            }
            // Entries are kept by extension only, compared on the name; files with any other
            // extension are skipped silently rather than treated as an error.
            ArrayList array = new ArrayList(fileAll.length);
            for (int i = 0; i < fileAll.length; i++)
            {
                if (StringUtil.isSameExtension(fileAll[i].getName(), ext))
                {
                    array.add(fileAll[i]);
                }
            }
            if (array.isEmpty())
            {
                appMediator.showWarningDialog(
                        "フォルダ["
                                + openCsv + "]"
                                + "には拡張子"
                                + ext
                                + "のファイルがありません");
                return;
            }
            // The raw ArrayList is turned into a typed File array by copying element by element.
            Object[] obj = array.toArray();
            File[] fileCsv = new File[obj.length];
            System.arraycopy(obj, 0, fileCsv, 0, obj.length);

            // In folder mode getSaveLas is used as the output folder; a missing folder is reported
            // in the log rather than in a dialog, and nothing is converted.
            File folderLas = new File(lasConvertFromCsv1Dialog.getSaveLas());
            if (!folderLas.exists())
            {
                landReport.report(Reportable.WARNING, 
                         "LASファイル保存フォルダ" + folderLas.getAbsolutePath() + "がありません");
                return;
            }
            for (int i = 0; i < fileCsv.length; i++)
            {
                // The output name is the input name with its extension replaced, e.g. scan01.csv
                // becomes scan01.las inside folderLas.
                String fileNameLas = StringUtil.getChangedExtension(
                        fileCsv[i].getName(), "las");
                File fileLas = new File(folderLas, fileNameLas);

                // Files are converted one after another; a bad row in one file stops only that
                // file, and the loop goes on with the next.
                convertFile(fileCsv[i], fileLas, info2, autoClipRect);

                // ガベージコレクションの実行
                System.gc();
                appMediator.updateMemoryStatus();

            } // for i
            return;
        }

        // ファイルの場合
        String openCsv = lasConvertFromCsv1Dialog.getOpenCsv(); // ファイル
        // File mode: the same kind of checks as folder mode, but on a single input file that must
        // exist and be a regular file.
        if (openCsv == null || openCsv.length() == 0)
        {
            appMediator.showWarningDialog(
                    "入力ファイルが指定されていません");
            return;
        }
        File fileCsv = new File(openCsv);
        if (!fileCsv.exists())
        {
            appMediator.showWarningDialog(
                    "ファイル[" + openCsv
                            + "]がありません");
            return;
        }
        if (!fileCsv.isFile())
        {
            appMediator.showWarningDialog(
                    "ファイル[" + openCsv
                            + "]はファイルではありません");
            return;
        }
        landReport.report(Reportable.REPORT, "入力ファイル" + " " + fileCsv.getAbsolutePath());

        String saveLas = lasConvertFromCsv1Dialog.getSaveLas();
        if (saveLas == null || saveLas.length() == 0)
        {
            appMediator.showWarningDialog(
                    "出力ファイルが指定されていません");
            return;
        }

        // 拡張子が違っていたら強制的に.lasにする
        if (!StringUtil.isSameExtension(saveLas, "las"))
        {
            // The extension is appended, not replaced, e.g. out.txt becomes out.txt.las, while
            // out.las is kept as it is.
            saveLas = (saveLas + ".las");
        }
        File fileLas = new File(saveLas);
        landReport.report(Reportable.REPORT, "出力ファイル" + " " + fileLas.getAbsolutePath());

        // In file mode System.gc is not run here; runProcess runs it once after process02 returns.
        convertFile(fileCsv, fileLas, info2, autoClipRect);
    }

    /**
     * ファイル一つを変換する
     * @param fileCsv CSV入力ファイル
     * @param fileLas LAS出力ファイル
     * @param info2 点群2の情報
     * @param autoClipRect 自動点群クリップ範囲
     */
    private void convertFile(File fileCsv, File fileLas, CheckInfo info2,
            Rect3d autoClipRect)
    {
        // The inherited measureString0 holds the current step text; writeLas overwrites it with
        // the save text before writing.
        measureString0 = "リード" + " " + fileCsv.getAbsolutePath();

        // 入力項目
        boolean isXYZRGB_0 = lasConvertFromCsv1Dialog.isRow_XYZRGB_0();
        boolean isXYZRGB_1 = lasConvertFromCsv1Dialog.isRow_XYZRGB_1();
        boolean isXYZIRGB0 = lasConvertFromCsv1Dialog.isRow_XYZIRGB_0();

        boolean isYXZRGB_0 = lasConvertFromCsv1Dialog.isRow_YXZRGB_0();
        boolean isYXZIRGB0 = lasConvertFromCsv1Dialog.isRow_YXZIRGB_0();

        int col_X = 0;
        int col_Y = 1;
        int col_Z = 2;
        if (isXYZRGB_0 || isXYZRGB_1 || isXYZIRGB0)
        {
            col_X = 0;
            col_Y = 1;
            col_Z = 2;
        }
        else if (isYXZRGB_0 || isYXZIRGB0)
        {
            col_X = 1;
            col_Y = 0;
            col_Z = 2;
        }
        else
        {
            // When no layout is selected, the file is skipped with a log entry and no LAS file is
            // written.
            ErrorLog.println(
                    "LASConvertFromCsv1Action::process03 unknown column set");
            // ダイアログでのCSVの項目設定のエラー
            return;
        }
        // CSVファイルを読み込む
        Point3s[] array = TXTReadPointUtil.readPointFile0(fileCsv, col_X, col_Y, col_Z,
                true, 0.0, 
                lasConvertFromCsv1Dialog.getHeaderRow(), this, landReport);
        // A null result from the reader ends this file without writing any output.
        if (array == null)
        {
            return;
        }

        // LASファイルを保存する
        writeLas(fileCsv, array, fileLas, info2);

        appMediator.showReportLastRow();
    }

    /**
     * LASファイルを保存する
     * @param fileCsv CSV入力ファイル
     * @param array 読み込んだ点群
     * @param fileLas LAS出力ファイル
     * @param info2 点群2の情報
     */
    private void writeLas(File fileCsv, Point3s[] array, File fileLas,
        CheckInfo info2)
    {
        // 出力項目
        LASPoint[] lasPoints = new LASPoint[array.length];

        boolean isXYZRGB_0 = lasConvertFromCsv1Dialog.isRow_XYZRGB_0();
        boolean isXYZRGB_1 = lasConvertFromCsv1Dialog.isRow_XYZRGB_1();
        boolean isXYZIRGB0 = lasConvertFromCsv1Dialog.isRow_XYZIRGB_0();
        boolean isYXZRGB_0 = lasConvertFromCsv1Dialog.isRow_YXZRGB_0();
        boolean isYXZIRGB0 = lasConvertFromCsv1Dialog.isRow_YXZIRGB_0();

        for (int i = 0; i < array.length; i++)
        {
            // The coordinates are taken from the points already parsed by the reader; intensity
            // and colour are added below.
            lasPoints[i] = new LASPoint(array[i].x, array[i].y, array[i].z,
                    2);

            // Colour and intensity are parsed again from the source text kept on each point, split
            // with the delimiter string ", ", so indexes count from the first coordinate column.
            String[] rgbStr = StringUtil.parseAnyToString(
                    (String)array[i].getSource(), ", ");
            int r = 0;
            int g = 0;
            int b = 0;
            int intensity = 0;
            if (isXYZRGB_0 || isXYZRGB_1 || isYXZRGB_0)
            {
              // Layouts without intensity need at least six fields, with RGB in fields 3 to 5; one
              // short row returns from writeLas, so no LAS file is saved for this input.
              if (rgbStr.length < 6)
              {
                  landReport.report(Reportable.WARNING, 
                          fileCsv.getAbsolutePath() + " " + (i + 1)
                                  + "行の項目数が不足しています");
                  return;
              }
              r = StringUtil.parseInt(rgbStr[3]);
              g = StringUtil.parseInt(rgbStr[4]);
              b = StringUtil.parseInt(rgbStr[5]);
            }
            else if (isXYZIRGB0 || isYXZIRGB0)
            {
              if (rgbStr.length < 7)
              {
                  landReport.report(Reportable.WARNING, 
                          fileCsv.getAbsolutePath() + " " + (i + 1)
                                  + "行の項目数が不足しています");
                  return;
              }
              // Intensity layouts need seven fields: field 3 is intensity and fields 4 to 6 are
              // RGB.
              intensity = StringUtil.parseInt(rgbStr[3]);
              r = StringUtil.parseInt(rgbStr[4]);
              g = StringUtil.parseInt(rgbStr[5]);
              b = StringUtil.parseInt(rgbStr[6]);
            }
            else
            {
                ErrorLog.println(
                        "LASConvertFromCsv1Action::process04 unknown rgb column");
                return;
            }
            
            // 8-bit colour layouts accept 0 to 255 and multiply by 256, e.g. R=255 is stored as
            // 65280 and R=1 as 256.
            if (isXYZRGB_0 || isXYZIRGB0 || isYXZRGB_0 || isYXZIRGB0)
            {
                // 0〜255以外の数値はエラーにする
                if (r < 0 || 255 < r)
                {
                    landReport.report(Reportable.WARNING, 
                            fileCsv.getAbsolutePath() + " " + (i + 1)
                                    + "行4列のR=" + r
                                    + "が0から255の範囲外です");
                    return;
                }
                if (g < 0 || 255 < g)
                {
                    landReport.report(Reportable.WARNING, 
                            fileCsv.getAbsolutePath() + " " + (i + 1)
                                    + "行5列のG=" + g
                                    + "が0から255の範囲外です");
                    return;
                }
                if (b < 0 || 255 < b)
                {
                    landReport.report(Reportable.WARNING, 
                            fileCsv.getAbsolutePath() + " " + (i + 1)
                                    + "行6列のB=" + b
                                    + "が0から255の範囲外です");
                    return;
                }
                //
                lasPoints[i].setRGBOriginal(r * 256, g * 256, b * 256);
            }
            else if (isXYZRGB_1)
            {
                // 0〜65536以外の数値はエラーにする
                if (r < 0 || 65536 < r)
                {
                    landReport.report(Reportable.WARNING, 
                            fileCsv.getAbsolutePath() + " " + (i + 1)
                                    + "行4列のR=" + r
                                    + "が0から256x256の範囲外です");
                    return;
                }
                if (g < 0 || 65536 < g)
                {
                    landReport.report(Reportable.WARNING, 
                            fileCsv.getAbsolutePath() + " " + (i + 1)
                                    + "行5列のG=" + g
                                    + "が0から256x256の範囲外です");
                    return;
                }
                if (b < 0 || 65536 < b)
                {
                    landReport.report(Reportable.WARNING, 
                            fileCsv.getAbsolutePath() + " " + (i + 1)
                                    + "行6列のB=" + b
                                    + "が0から256x256の範囲外です");
                    return;
                }
                //
                lasPoints[i].setRGBOriginal(r, g, b);
            }
            else
            {
                ErrorLog.println("LASConvertFromCsv1Action::process04 unknown row");
                // ダイアログのラジオボタンの選択状態が想定外でエラーです
                return;
            }
            // 輝度
            if (intensity != 0)
            {
              // Intensity is set only when it is nonzero, so layouts without intensity and rows
              // with 0 keep the LASPoint's own value.
              lasPoints[i].setIntensity(intensity);
            }
        }

        measureString0 = "保存" + " " + fileLas.getAbsolutePath();

        // hasLicense is passed to the writer, and the value it returns is treated as the number of
        // points saved.
        int ret = (new LASWriter()).saveLasFile0(
                null, 
                0L, 
                2, 
                null,
                lasPoints, 
                fileLas, 
                hasLicense, 
                this);

        // Only a positive count is logged, with thousands separators, e.g. 12345 becomes 12,345; a
        // zero or negative result logs nothing here.
        if (ret > 0)
        {
            landReport.reportSave(fileLas, "点数" + "=" + Fmt.insertComma(ret));
        }
        appMediator.showReportLastRow();
    }

}
