/*
 * Splits the points of one LAS file, or of every LAS file in a folder, into points whose scan
 * angle falls inside a range set in a dialog and points outside it. Each group is written to its
 * own LAS file. processDialog or processDialogForBatch must run first, because they build the
 * dialog that later steps read the angle range and paths from. process00 then chains process01
 * (license warning), process02 (range report) and process03, which resolves input and output files
 * and calls process04 once per file. process04 reads, classifies and writes, and shares progress
 * and cancellation through the measure fields.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileFilter;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.DialogSave;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * LAS直下点群抽出
 */
public class LASGetJustUnder1Action
    extends WelraTroAction
{
    
    private static final long serialVersionUID = 1L;
    /**
     * Used as the title of the dialog and of the license confirmation, and passed to the base
     * action as its menu name.
     */
    private static final String MENU_NAME = "LASから直下のポイント1";
    
    /**
     * Created on the first display and reused afterwards, so settings persist between runs.
     * process02 to process04 dereference it, so one of the dialog methods must have run before
     * process00.
     */
    private LASGetJustUnder1Dialog lasGetJustUnder1Dialog;
    
    public LASGetJustUnder1Action(boolean active, AppMediator appMediator) {
        super(MENU_NAME, active, appMediator);
    }
    
    /**
     * Only ever sets hasLicense to true; nothing here resets it to false, so once a license is
     * seen the flag stays true for this action's lifetime.
     */
    private void processCheckLicense() {
        
        //　ライセンス確認
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
    }
    
    /**
     * ダイアログを表示する。
     */
    @Override
    public boolean processDialog() {
        
        processCheckLicense();
        // Without a license the user must accept that some information will be altered; declining
        // cancels the action before the dialog opens.
        if (!hasLicense) {
            boolean ret = appMediator.showConfirmDialog(MENU_NAME
                    , "ライセンスが設定されていないので、一部の情報を改変します");
            if (!ret) return false;
        }
        
         // クラス名を取得
        String cname = Util.getClassName();
        
        LandFrame landFrame = appMediator.getLandFrame();
        
        // The first call builds the dialog, packs it and centres it on the main frame; later calls
        // only re-run initialize, keeping the existing window.
        if (lasGetJustUnder1Dialog == null) {
            // 初回起動時は作成
            lasGetJustUnder1Dialog = new LASGetJustUnder1Dialog(MENU_NAME, cname, null, appMediator);
            //  画面のパッキング
            lasGetJustUnder1Dialog.initialize();
            lasGetJustUnder1Dialog.pack();
            //  メインフレームの中心位置に設定
            lasGetJustUnder1Dialog.setLocationToCenter(landFrame);
        } else {
            // すでに作成済みの場合は初期化のみ
            lasGetJustUnder1Dialog.initialize();
        }
        
        //	ダイアログを表示
        lasGetJustUnder1Dialog.setVisible(true);
        
        //	戻り値を取得
        boolean isOK = lasGetJustUnder1Dialog.isOK();
        // A cancelled dialog returns false so the processing thread is not started.
        if (!isOK) return false;
        
        return true;
    }
    
    /**
     * バッチ処理での呼び出し
     * 
     */
    public void processDialogForBatch(File openFile, Reportable report) {
        
        // Unlike processDialog, no confirmation is asked when the license is missing; the only
        // notice is the warning later in process01.
        processCheckLicense();
        
         // クラス名を取得
        String cname = Util.getClassName();
        
        LandFrame landFrame = appMediator.getLandFrame();
        
        // The batch file reaches the dialog through the constructor on first creation, or through
        // updateIni(true, openFile) on reuse. The dialog is never made visible here, so the run
        // uses its stored settings.
        if (lasGetJustUnder1Dialog == null) {
            // 初回起動時は作成
            lasGetJustUnder1Dialog = new LASGetJustUnder1Dialog(MENU_NAME, cname, openFile, appMediator);
            //  画面のパッキング
            lasGetJustUnder1Dialog.initialize();
            lasGetJustUnder1Dialog.pack();
            //  メインフレームの中心位置に設定
            lasGetJustUnder1Dialog.setLocationToCenter(landFrame);
        } else {
            // すでに作成済みでも、iniを設定してから初期化
            lasGetJustUnder1Dialog.updateIni(true, openFile);
            lasGetJustUnder1Dialog.initialize();
        }
    }
    
    /**
     * 実行スレッド
     */
    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoOther, Rect3d domain3d) {
        
        // Returns true whatever happens to the individual files; failures only show up in the
        // report or error log.
        process01(checkInfo, checkInfoOther, domain3d);
        
        return true;
    }
    
    /**
     * 実行スレッド
     */
    private void process01(CheckInfo checkInfo, CheckInfo checkInfoOther, Rect3d domain3d) {
        
        if (!hasLicense) {
            landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
        }
        
        process02(checkInfo, checkInfoOther, domain3d);
    }
    
    /**
     * 実行スレッド
     */
    private void process02(CheckInfo checkInfo, CheckInfo checkInfoOther, Rect3d domain3d) {
        
        // The range is read here only for reporting; process04 reads it again for each file.
        double scanMin = lasGetJustUnder1Dialog.getScanAngleMin();
        double scanMax = lasGetJustUnder1Dialog.getScanAngleMax();
        
        landReport.report(Reportable.REPORT, "Scan Angle 最小角度 = " + scanMin);
        landReport.report(Reportable.REPORT, "Scan Angle 最大角度 = " + scanMax);
        
        process03(checkInfo, checkInfoOther, domain3d);
    }
    
    /**
     * 実行スレッド
     */
    private void process03(CheckInfo checkInfo, CheckInfo checkInfoOther, Rect3d domain3d) {
        
        String openLas = lasGetJustUnder1Dialog.getOpenLas();
        // A null or empty input path ends the run with a warning and nothing is read.
        if (openLas == null || openLas.length() == 0) {
            landReport.report(Reportable.WARNING, "入力のLASが指定されていません");
            return;
        }
        
        // When the dialog is not in single-file mode, openLas is treated as a folder and each LAS
        // file listed in it is processed in turn.
        if (!lasGetJustUnder1Dialog.isFileOrFolderFile()) {
            
            File openFolder = new File(openLas);
            
            //  該当フォルダ内にある、LASファイルをリストする
            File[] files = LASFileFilter.listLasFiles(openFolder, landReport);
            // A null listing ends the run here without another report line.
            if (files == null) {
                return;
            }
            
            landReport.report(Reportable.REPORT, "入力フォルダ = " + openFolder.getAbsolutePath());
            
            // Each output folder is optional: an empty setting means that group is not written. A
            // named folder that does not exist aborts the run before any file is read.
            File saveLasUnderFolder = null;
            String saveLasUnder = lasGetJustUnder1Dialog.getSaveLasUnder();
            if (saveLasUnder != null && saveLasUnder.length() > 0) {
                saveLasUnderFolder = new File(saveLasUnder);
                if (!saveLasUnderFolder.exists()) {
                    landReport.report(Reportable.WARNING, saveLasUnderFolder.getAbsolutePath() + " フォルダがありません");
                    return;
                }
                landReport.report(Reportable.REPORT, "LASの出力フォルダ = " + saveLasUnderFolder.getAbsolutePath());
            }
            
            File saveLasOtherFolder = null;
            String saveLasOther = lasGetJustUnder1Dialog.getSaveLasOther();
            if (saveLasOther != null && saveLasOther.length() > 0) {
                saveLasOtherFolder = new File(saveLasOther);
                if (!saveLasOtherFolder.exists()) {
                    landReport.report(Reportable.WARNING, saveLasOtherFolder.getAbsolutePath() + " フォルダがありません");
                    return;
                }
                landReport.report(Reportable.REPORT, "LASの出力フォルダ = " + saveLasOtherFolder.getAbsolutePath());
            }
            
            // 全ファイル数を記録
            measureCountAll = files.length;
            
            // measureCountCurrent is zero-based while the label is one-based; for example the
            // third of 10 files shows "3 / 10 " followed by its name.
            for (int i = 0; i < files.length; i++) {
                
                // 進捗状況を記録
                measureCountCurrent = i;
                measureString0 = (i + 1) + " / " + files.length + " " + files[i].getName();
                
                //  拡張子を除き、同じファイル名で書き出す
                String name = StringUtil.getBodyName(files[i].getName());
                
                // Outputs keep the input's body name with a ".las" extension; for example, input
                // "area1.las" becomes "area1.las" in each chosen output folder.
                File saveUnderFile = (saveLasUnderFolder == null ? null : new File(saveLasUnderFolder, name + ".las"));
                File saveOtherFile = (saveLasOtherFolder == null ? null : new File(saveLasOtherFolder, name + ".las"));
                
                // １ファイルを処理
                process04(files[i], saveUnderFile, saveOtherFile, checkInfo, checkInfoOther, domain3d);
                
                // キャンセルをチェック
                if (measureCanceled) return;
            }
        } else {
            // In single-file mode the path must exist and be a regular file, otherwise the run
            // stops with a warning.
            File openLasFile = new File(openLas);
            if (!openLasFile.exists()) {
                landReport.report(Reportable.WARNING, openLas + " ファイルがありません");
                return;
            }
            if (!openLasFile.isFile()) {
                landReport.report(Reportable.WARNING, openLas + " ファイルではありません");
                return;
            }
            
            File saveUnderFile = null;
            String saveLasUnder = lasGetJustUnder1Dialog.getSaveLasUnder();
            if (saveLasUnder != null && saveLasUnder.length() > 0) {
                // 出力ファイルが指定されている場合
                
                // 必要なら、自動的に拡張子を付与して保存
                String save = DialogSave.processSaveIsFolder(openLas, saveLasUnder);
                // The path returned by DialogSave.processSaveIsFolder gets ".las" appended unless
                // it already has that extension; for example, "out" becomes "out.las".
                if (!StringUtil.isSameExtension(save, "las")) save += ".las";
                
                saveUnderFile = new File(save);
            }
            
            File saveOtherFile = null;
            String saveLasOther = lasGetJustUnder1Dialog.getSaveLasOther();
            if (saveLasOther != null && saveLasOther.length() > 0) {
                // 出力ファイルが指定されている場合
                
                // 必要なら、自動的に拡張子を付与して保存
                String save = DialogSave.processSaveIsFolder(openLas, saveLasOther);
                // Same extension handling as for the inside-range output.
                if (!StringUtil.isSameExtension(save, "las")) save += ".las";
                
                saveOtherFile = new File(save);
            }
            
            // 対象ファイルが１件の場合もまとめて処理
            process04(openLasFile, saveUnderFile, saveOtherFile, checkInfo, checkInfoOther, domain3d);
        }
    }
    
    /**
     * 実行スレッド
     */
    private void process04(File inFile, File saveUnderFile, File saveOtherFile, CheckInfo checkInfo, CheckInfo checkInfoOther, Rect3d domain3d) {
        
        // false is passed as hasGrand to the reader.
        boolean hasGrand = false;
        LandFrame landFrame = appMediator.getLandFrame();
        LASData lasData = LASReaderUtil.readLasFile(inFile, null, landReport, hasGrand, landFrame);
        LASPoint[] lasPoints = lasData.getLasPoint();
        
        // A file without a point array is logged to the error log and skipped, with no entry in
        // the report.
        if (lasPoints == null) {
            ErrorLog.println("LASGetJustUnder1Action::process04 null lasPoint for " + inFile.getAbsolutePath());
            return;
        }
        
        //  取得範囲を定義
        double minAngle = lasGetJustUnder1Dialog.getScanAngleMin();
        double maxAngle = lasGetJustUnder1Dialog.getScanAngleMax();
        
        // Starts true and is cleared by any non-zero angle. If it stays true, the file is skipped
        // without writing either group.
        boolean isAllZero = true;
        
        // Both lists are sized to the full point count because either one may receive every point.
        ArrayList<LASPoint> underList = new ArrayList<LASPoint>(lasPoints.length);
        ArrayList<LASPoint> otherList = new ArrayList<LASPoint>(lasPoints.length);
        
        LASHeader lasHeader = lasData.getLasHeader();
        // Under the LAS standard, formats 0 to 5 store the scan angle rank as a signed byte in
        // whole degrees, while formats 6 to 8 store a short in units of 0.006 degrees. Other
        // formats are logged and skipped.
        int format = lasHeader.getPointDataFormatID1();
        
        switch (format)
        {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
            // フォーマットがFormat0～のとき
            for (int i = 0; i < lasPoints.length; i++) {
                byte nowAngle0 = lasPoints[i].getScanAngleRank();
                
                if (nowAngle0 != 0) isAllZero = false;
                
                // Both bounds are inclusive; for example, with min -5 and max 5, a rank of -5 goes
                // to underList and a rank of 6 goes to otherList.
                if (minAngle <= nowAngle0 && nowAngle0 <= maxAngle) {
                    underList.add(lasPoints[i]);
                } else {
                    otherList.add(lasPoints[i]);
                }
            }
            break;
            
        case 6:
        case 7:
        case 8:
            // フォーマットがFormat6～のとき
            for (int i = 0; i < lasPoints.length; i++) {
                short nowAngle6 = lasPoints[i].getScanAngleShort();
                
                if (nowAngle6 != 0) isAllZero = false;
                
                // Converts raw units to degrees so the comparison uses the same units as the
                // dialog; for example, a raw 1000 gives 6.0, which lies inside a range of -10 to
                // 10.
                double nowAngle = 0.006d * nowAngle6;
                if (minAngle <= nowAngle && nowAngle <= maxAngle) {
                    underList.add(lasPoints[i]);
                } else {
                    otherList.add(lasPoints[i]);
                }
            }
            break;
            
        default:
            ErrorLog.println("LASGetJustUnder1Action::process04 not yet support pointDataFormatID = " + format);
            return;
        }
        
        // Checked before the all-inside test, so a file whose angles are all zero is reported as
        // such even when 0 is within the range.
        if (isAllZero) {
            // 全点のScan Angleが0の場合
            landReport.report(Reportable.ATTENTION, inFile.getAbsolutePath() + " 全点の　Scan Angle が 0 です");
            return;
        }
        
        // When every point is inside the range nothing is written at all, including the
        // inside-range output, and only an attention message is reported.
        if (underList.size() == lasPoints.length) {
            // 全点が指定した角度内の場合
            landReport.report(Reportable.ATTENTION, inFile.getAbsolutePath() + " 全点が指定された角度の範囲内に入っています");
            return;
        }
        
        // A group is copied to an array whenever it is non-empty, but it is written only when an
        // output file was chosen for it.
        if (!underList.isEmpty()) {
            LASPoint[] lasOut = LASPointUtil.systemArraycopy(underList);
            if (saveUnderFile != null) {
                //  Pointをファイルへ書き出す
                measureString0 = "保存 " + saveUnderFile.getAbsolutePath();
                
                // Header, generation software bytes and variable length records are taken from the
                // input, and the point format is kept, so the output mirrors the source layout.
                byte[] generationSoftware0 = lasHeader.getGenerationSoftware0();
                
                //  可変長レコード数
                long lengthRecords = lasHeader.getNumberOfVariableLengthRecords();
                byte[] valiableLengthRecord = lasHeader.getValiableLengthRecord();
                
                LASWriter lasWriter = new LASWriter();
                int ret = lasWriter.saveLasFile1(lasHeader, lasOut, generationSoftware0, lengthRecords, format, valiableLengthRecord
                    , saveUnderFile, hasLicense, this);
                // A positive return is treated as a successful save; the report then records the
                // path and the point count formatted by Fmt.insertComma.
                if (ret > 0) landReport.reportSave(saveUnderFile, "点数=" + Fmt.insertComma(lasOut.length));
            }
        }
        
        // Points outside the range follow the same rules: written only when the list is non-empty
        // and an output file is set.
        if (!otherList.isEmpty()) {
            LASPoint[] lasOut = LASPointUtil.systemArraycopy(otherList);
            if (saveOtherFile != null) {
                //  Pointをファイルへ書き出す
                measureString0 = "保存 " + saveOtherFile.getAbsolutePath();
                
                byte[] generationSoftware0 = lasHeader.getGenerationSoftware0();
                
                //  可変長レコード数
                long lengthRecords = lasHeader.getNumberOfVariableLengthRecords();
                byte[] valiableLengthRecord = lasHeader.getValiableLengthRecord();
                
                LASWriter lasWriter = new LASWriter();
                // Same writer call as for the inside-range points, passing the license flag and
                // this action for progress.
                int ret = lasWriter.saveLasFile1(lasHeader, lasOut, generationSoftware0, lengthRecords, format, valiableLengthRecord
                    , saveOtherFile, hasLicense, this);
                if (ret > 0) landReport.reportSave(saveOtherFile, "点数=" + Fmt.insertComma(lasOut.length));
            }
        }
    }
}
