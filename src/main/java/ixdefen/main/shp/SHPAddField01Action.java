/*
 * Adds a numeric field to one shapefile, or to every shapefile in a folder, and fills it with a
 * running number that starts at 1 in each file. processDialog, or processDialogForBatch for batch
 * runs, must be called first, because it creates the shared dialog that process02 and process03
 * read their inputs from. process00 then hands control down the chain from process01 to process05.
 * Each file is read, checked for an existing field of that name, numbered in memory, written, and
 * then given a copy of its projection file. Problems are reported as warnings to landReport and
 * either stop the run or skip only that file.
 */
package ixdefen.main.shp;

import java.io.File;

import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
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

//*******************************************************
//   シェープファイルにフィールドを追加
//*******************************************************
public class SHPAddField01Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Used as the action's menu text, in the confirm prompt and in report messages, and passed to
	 * the dialog, which uses it for its title and as the name its settings are stored under.
	 */
	private static final String MENU_NAME = "シェープにフィールドを追加(ID)";

	//ダイアログ
    private SHPAddField01Dialog shpAddField01Dialog;

	/**
	 * hasLicense starts from the caller's value; processCheckLicense can only raise it to true,
	 * never clear it.
	 */
	public SHPAddField01Action(boolean hasLicense, AppMediator appMediator) {
    	super(MENU_NAME, appMediator);
        this.hasLicense = hasLicense;
	}

    //ライセンス無しモードチェック
    private void processCheckLicense() {

        // Either check can set hasLicense to true and neither sets it back to false, so a licensed
        // state stays on this action for all later calls.
        if (OptOpt.option_fukken_co_jp_20190201()) {
            hasLicense = true;
        }

    	//ライセンスチェック
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
    }

    //ダイアログ表示
    public boolean processDialog() {
    
        // The license state is refreshed before the prompt below, so a license enabled after
        // construction suppresses the prompt.
        processCheckLicense();
        
        //==============================================
        //簡易モードか？
        //==============================================
        if (!hasLicense) {
            // Declining the confirmation cancels the menu; accepting continues in limited mode,
            // where process04 passes freeMode=true to the writer.
            if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")) {
                return false;
            }
        }

        String classNameAction = Util.getClassName();

        LandFrame landFrame = appMediator.getLandFrame();

        // The dialog is built once and reused, so entered values survive between runs; a reused
        // dialog only gets initialize(), which resets isOK to false.
        if(shpAddField01Dialog == null){
            shpAddField01Dialog = new SHPAddField01Dialog(MENU_NAME, classNameAction, null, appMediator);
            shpAddField01Dialog.initialize();
            shpAddField01Dialog.pack();
            shpAddField01Dialog.setLocationToCenter(landFrame);
        } else {
            shpAddField01Dialog.initialize();
        }
        
        
        // The dialog is modal, so this call blocks until OK or Cancel disposes it, and isOK then
        // tells which button ended it.
        shpAddField01Dialog.setVisible(true);
        if (!shpAddField01Dialog.isOK()) {
            return false;
        }
        
        return true;
    }

    //ダイアログ表示(バッチ用)
    public void processDialogForBatch(File file, Reportable landReport) {
    
        processCheckLicense();
        
        String classNameAction = Util.getClassName();

        LandFrame landFrame = appMediator.getLandFrame();

        // Nothing is shown here: in batch mode the dialog only holds the settings loaded from
        // file, for process02 and process03 to read.
        if(shpAddField01Dialog == null){
            // On first creation the constructor itself loads the settings from file, so only the
            // reuse branch needs the explicit updateIni call.
            shpAddField01Dialog = new SHPAddField01Dialog(MENU_NAME, classNameAction, file, appMediator);
            shpAddField01Dialog.initialize();
            shpAddField01Dialog.pack();
            shpAddField01Dialog.setLocationToCenter(landFrame);
        } else {
            //強制的に設定ファイルを読む
            shpAddField01Dialog.updateIni(true, file);
            shpAddField01Dialog.initialize();
        }
    }

    //一括チェック
    /** 
     * [戻り値] 常にtrue
 	*/
    public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoProgress, Rect3d boundsMap){

    	// The dialog must already exist from processDialog or processDialogForBatch; any outcome,
    	// including warnings and skipped files, still returns true.
    	process01(checkInfo, checkInfoProgress, boundsMap);
        return true;
    }
    
    private void process01(CheckInfo checkInfo, CheckInfo checkInfoProgress, Rect3d boundsMap) {

    	//==============================================
    	//簡易モードか？
    	//==============================================
        if (!hasLicense) {
            //エラーメッセージ
            landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
        }
        
        // Without a license, processing continues after the warning; the limit is applied only
        // when writing.
        process02(checkInfo, checkInfoProgress, boundsMap);
    }

    private void process02(CheckInfo checkInfo, CheckInfo checkInfoProgress, Rect3d boundsMap) {

    	//フィールド名（半角10文字まで）
    	String fieldNameID = shpAddField01Dialog.getFieldName();
        // An empty name goes to the error log rather than the report, and nothing is processed.
        if (fieldNameID == null || fieldNameID.length() == 0) {
            ErrorLog.println("SHPAddField01Action::process01 null fieldNameID");
            return;
        }
        
        //フィールド名が10文字超えないかチェック。全角だと、10文字以下でもエラーになる
        byte[] fieldNameBytes = fieldNameID.getBytes();
        // getBytes uses the platform default charset, so the limit counts encoded bytes: "ID" is 2
        // bytes and passes, an 11-letter ASCII name fails, and a full-width name can fail with
        // fewer than 10 characters.
        if (fieldNameBytes.length > 10) {
            landReport.report(Reportable.WARNING, "ダイアログで指定されたフィールド名=「" + fieldNameID  + "」のバイト数=" + fieldNameBytes.length + "は10バイトをこえています");
        	return;
        }

        process03(fieldNameID, checkInfo, checkInfoProgress, boundsMap);
    }

    private void process03(String fieldNameID, CheckInfo checkInfo, CheckInfo checkInfoProgress, Rect3d boundsMap) {

        //ファイルかフォルダか
        if (!shpAddField01Dialog.isFileOrFolderFile()) {

            //フォルダ指定
            String openFolder = shpAddField01Dialog.getOpenShp();
            // In folder mode the input text is a folder path; it must exist and be a directory
            // before its shapefiles are listed.
            if (openFolder == null || openFolder.length() == 0) {
            	//エラーメッセージ
                landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
            	return;
            }
            
        	File folderOpen = new File(openFolder);
            if (!folderOpen.exists()) {
            	//エラーメッセージ
                landReport.report(Reportable.WARNING, "フォルダ[" + openFolder + "]がありません");
            	return;
            }
            if (!folderOpen.isDirectory()) {
            	//エラーメッセージ
                landReport.report(Reportable.WARNING, "フォルダ[" + openFolder + "]はフォルダではありません");
            	return;
            }
            
            File[] fileArray = SHPUtil.listupShpFiles(folderOpen, landReport);
            // A null list ends the run, and no further message is added here.
            if (fileArray == null) {
            	return;
            }
            
            //出力フォルダ
            String saveFolder = shpAddField01Dialog.getSaveShp();
            File folderSave = null;
            // An empty output folder is reported, and nothing is processed.
            if (saveFolder != null && saveFolder.length() > 0) {
            	folderSave = new File(saveFolder);
            	if (!folderSave.exists()) {
                	//エラーメッセージ
                    landReport.report(Reportable.WARNING, "SHP出力のフォルダ[" + folderSave.getAbsolutePath() + "]がありません");
                	return;
    			}
            }
            if (folderSave == null) {
            	//エラーメッセージ
                landReport.report(Reportable.WARNING, "SHP出力のフォルダが指定されていません");
            	return;
            }

            for (int i = 0; i < fileArray.length; i++) {
    	        
            	//出力ファイル(nullもOKなので、入力エラーチェックはしない)
            	File fileSave = new File(folderSave, fileArray[i].getName());

            	// A failure in one file returns from process04 only, so the loop moves on to the
            	// next file.
            	process04(fieldNameID, fileArray[i], fileSave, checkInfo, checkInfoProgress, boundsMap);
            }
            
            if (measureCanceled) {
            	return;
            }
            
        } else {
            //ファイル指定

        	String openFile = shpAddField01Dialog.getOpenShp();
            if (openFile == null || openFile.length() == 0) {
            	//エラーメッセージ
                landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
            	return;
            }
            
        	File fileOpen = new File(openFile);
            if (!fileOpen.exists()) {
            	//エラーメッセージ
                landReport.report(Reportable.WARNING, "ファイル[" + openFile + "]がありません");
            	return;
            }
            if (!fileOpen.isFile()) {
            	//エラーメッセージ
                landReport.report(Reportable.WARNING, "ファイル[" + openFile + "]はファイルではありません");
            	return;
            }
            landReport.report(Reportable.REPORT, "入力ファイル " + fileOpen.getAbsolutePath());

        	//出力ファイル(nullもOKなので、入力エラーチェックはしない)
            File fileSave = null;
            String saveFile = shpAddField01Dialog.getSaveShp();
            if (saveFile != null && saveFile.length() > 0) {
	            //拡張子が無ければ付ける
	            if(!StringUtil.isSameExtension(saveFile, "shp")){
	            	saveFile += ".shp";
	            }
	            fileSave = new File(saveFile);
            }

        	// In file mode exactly one file is processed, and fileSave may still be null here.
        	process04(fieldNameID, fileOpen, fileSave, checkInfo, checkInfoProgress, boundsMap);
        }
    }

    private void process04(String fieldNameID, File fileOpen, File fileSave, CheckInfo checkInfo, CheckInfo checkInfoProgress, Rect3d boundsMap) {
        
        //==============================================
        //リード
        //==============================================
        measureString1 = "リード " + fileOpen.getAbsolutePath();
        // measureString1 is updated before reading and again before saving with the phase and file
        // path; a null read result ends this file only.
        SHPData shpData = SHPReadUtil.readShapeFile(fileOpen, landReport, appMediator.getLandFrame());
        if (shpData == null) {
            return;
        }

        //同名のフィールドが既にあればエラー
        if (shpData.hasFieldName(fieldNameID)) {
            landReport.report(Reportable.WARNING, fileOpen.getAbsolutePath() + "には既にフィールド「" + fieldNameID + "」があります");
            return;
        }

        // Records are numbered in memory first; nothing is written if process05 returns false.
        if (!process05(fieldNameID, fileOpen, shpData)) {
        	return;
        }

        //==============================================
        //保存
        //==============================================
        measureString1 = "保存 " + fileOpen.getAbsolutePath();

        // Only alive records are counted, the same set that process05 numbered; the count goes
        // into the writer's message, formatted by Fmt.insertComma.
        int recordCount = shpData.getRecordCountAlive();
        boolean freeMode = !hasLicense;
        if (SHPWriteUtil.writeShpFile(shpData, fileSave, landReport,  "レコード数=" + Fmt.insertComma(recordCount), freeMode)) {
        	// The projection file is copied only when writeShpFile returns true.
        	PRJWriter.copyPrjFile(fileOpen, fileSave, landReport);
        }
    }

    private boolean process05(String fieldNameID, File fileOpen, SHPData shpData) {
        
        //==============================================
    	//フィールド追加
        //==============================================
    	SHPRecord[] shpRecord = shpData.getRecordArrayAlive();
        // A null array stops this file before the field is appended, so the data is left
        // unchanged.
        if (shpRecord == null) {
            landReport.report(Reportable.WARNING, shpData.getFullName() + "にレコードがありません");
            return false;
        }
        Chk.wrt("SHPAddField01Action::process05 shpRecord.length = " + shpRecord.length);
        landReport.report(Reportable.REPORT, fileOpen.getName() + " レコード数=" + Fmt.insertComma(shpRecord.length));
        
        //フィールド名
        shpData.appendAttribute(fieldNameID, 'N', 9, 0, null);

        //1からの連番を設定
        for (int i = 0; i < shpRecord.length; i++) {
        	// Numbers follow array order and restart for every file: three alive records get 1, 2
        	// and 3. The field is appended above as type 'N', width 9 and 0 decimals before this
        	// loop sets values by its name.
        	shpRecord[i].setAttributeInt(fieldNameID, i+1);
        }
        
        return true;
    }
}
