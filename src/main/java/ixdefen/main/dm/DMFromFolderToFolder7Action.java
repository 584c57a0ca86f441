/*
 * Batch action that, for every DM file found in an input folder, sets to 0 each element's
 * annotation kind that is a single space, then writes the file under the same name into an output
 * folder. A missing license does not block the run: the user is asked to confirm, and every write
 * is then made with the limited flag set. processDialog shows a dialog that is kept and reused,
 * and checks both folders. process00 rereads that dialog and runs process01 to process05:
 * process02 loops over the files with the progress and cancel fields, process04 reads and writes
 * one file, and process05 edits the elements in memory before the write.
 */
package ixdefen.main.dm;

import java.io.File;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMWriter;
import ixdefen.file.dm.DMWriterOption;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;

public class DMFromFolderToFolder7Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "注記区分の空白を0にする";
	/**
	 * Created on first use in processDialog and reused afterwards; the run methods read it, so
	 * processDialog must have been called first.
	 */
	private DMFromFolderToFolder1Dialog dmFromFolderToFolder7Dialog;
	public DMFromFolderToFolder7Action(AppMediator am) {
		super(MENU_NAME, am);
	}
	/**
	 * This only ever sets hasLicense to true and nothing here sets it back to false, so a true
	 * value carries over to later runs of this action.
	 */
	private void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}
	@Override
	public boolean processDialog() {
		processCheckLicense();
		// Without a license the user can still go on after confirming; the confirm text warns that
		// some information will be altered.
		if (hasLicense == false) {
			if (false == appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の情報を改変します")){
				return false;
			}
		}
		LandFrame landFrame = appMediator.getLandFrame();
		if (dmFromFolderToFolder7Dialog == null) {
			dmFromFolderToFolder7Dialog = new DMFromFolderToFolder1Dialog(MENU_NAME, appMediator);
			dmFromFolderToFolder7Dialog.initialize();
			dmFromFolderToFolder7Dialog.pack();
			dmFromFolderToFolder7Dialog.setLocationToCenter(landFrame);
		}else{
			dmFromFolderToFolder7Dialog.initialize();
		}
		dmFromFolderToFolder7Dialog.setVisible(true);
		if (false == dmFromFolderToFolder7Dialog.isOK()){
			return false;
		}
		String openDm = dmFromFolderToFolder7Dialog.getOpenDm();
		if (openDm == null || openDm.length() == 0) {
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return false;
		}
		File inputFolder = new File(openDm);
		if (false == inputFolder.exists()) {
			appMediator.showWarningDialog(inputFolder+" " +"入力フォルダがありません");
			return false;
		}
		String saveDm = dmFromFolderToFolder7Dialog.getSaveDm();
		if (saveDm == null || saveDm.length() == 0) {
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return false;
		}
		File outputFolder = new File(saveDm);
		if (false == outputFolder.exists()) {
			appMediator.showWarningDialog(outputFolder+" " +"出力フォルダがありません");
			return false;
		}
		return true;
	}
	@Override
	public boolean process00(CheckInfo  srcCheckInfo, CheckInfo  dstCheckInfo, GeoStateEdit ePost) {
		process01();
		return true; 
	}
	/**
	 * Unlike processDialog, these re-checks write warnings to the report rather than showing
	 * dialogs. An empty output path ends the run before any file is read.
	 */
	private void process01(){
		String openDm = dmFromFolderToFolder7Dialog.getOpenDm();
		if (openDm == null || openDm.length() == 0) {
			landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
			return;
		}
		File inputFolder = new File(openDm);
		if (false == inputFolder.exists()) {
			landReport.report(Reportable.WARNING, inputFolder.getAbsolutePath()+" " +"入力フォルダがありません");
			return;
		}
		File outputFolder = null;
		String saveDm = dmFromFolderToFolder7Dialog.getSaveDm();
		if (saveDm != null && saveDm.length() > 0) {
			outputFolder = new File(saveDm);
			if (false == outputFolder.exists()) {
				landReport.report(Reportable.WARNING, outputFolder.getAbsolutePath()+" " +"出力フォルダがありません");
				return;
			}
		}
		if (outputFolder == null) {
			landReport.report(Reportable.WARNING, "出力入力ファイルが指定されていません");
			return;
		}
		DMWriterOption dmWriterOption = dmFromFolderToFolder7Dialog.getDmWriterOption();
		landReport.report(Reportable.REPORT, "入力フォルダ" + " " + inputFolder.getAbsolutePath());
		landReport.report(Reportable.REPORT, "□注記区分の空白を0にする = true");
		landReport.report(Reportable.REPORT, "出力フォルダ" + " " + outputFolder.getAbsolutePath());
		process02(inputFolder, dmWriterOption, outputFolder);
		appMediator.showReportLastRow();
	}
	private void process02(File inputFolder, DMWriterOption dmWriterOption, File outputFolderSaving) {
		// A null list means no .dm or .kih file was found. One writer option is shared by every
		// file.
		File[] dmfiles = DMFileUtil.listupDmFiles(inputFolder, landReport);
		if ( dmfiles == null) {
			landReport.report(Reportable.WARNING, inputFolder.getAbsolutePath()+"に.dmあるいは.kihがありません");
			return;
		}
		// 複数のdmfileに対して同じdmWriterOptionとフラグを使う
		measureCountAll = dmfiles.length;
		for (int i = 0 ; i < dmfiles.length ; i++){
			measureCountCurrent = i;
			measureString0 = (i+1) + " / " + dmfiles.length + "  " + dmfiles[i].getName();
			landReport.report(Reportable.SEPARATOR, null);

			process03(dmfiles[i], dmWriterOption, outputFolderSaving);
			// Cancel is checked only after a file is finished, so the current file is always
			// completed before stopping.
			if (measureCanceled){
				break;
			}
		}
	}
	private void process03(File dmfile, DMWriterOption dmWriterOption, File outputFolderSaving) {
		process04(dmfile, dmWriterOption, outputFolderSaving);
		appMediator.showReportLastRow();
	}
	/**
	 * An unreadable file is skipped. Each failed write or caught error returns from this method
	 * only, so the loop in process02 goes on with the next file.
	 */
	private void process04(File dmfileSrc, DMWriterOption dmWriterOption, File outputFolderSaving) {
		DMData dmData = DMReadAction.createDmData(dmfileSrc, appMediator);
		if (dmData == null){
			return;
		}
		// Elements are edited before the writer is built, so that the writer is given the changed
		// kinds.
		process05( dmData);
		// 書き込む時
		File dmFileSaving = new File(outputFolderSaving, dmfileSrc.getName());
		boolean contourIs3DRecord = dmData.getContourIs3DRecord();
		boolean pointHasCoordRecord = dmData.getPointHasCoordRecord();
		boolean typicalPointZero = dmData.getTypicalPointZero();
		boolean attributeValueSpace = dmData.getAttributeValueSpace();
    	
		DMWriter dmWriter = new DMWriter(dmData, contourIs3DRecord, pointHasCoordRecord, typicalPointZero, attributeValueSpace);
		dmWriter.setUp();
        try {
    		int extendDm = 0;
    		if (dmData.isFromExtendDm()) {
    			extendDm = 1;
    		}
    		
    		// Unlicensed runs pass true for every file written in this run.
    		boolean limitedVersion = !hasLicense;
            if (false == dmWriter.writeDmFile(
            		dmFileSaving.getAbsolutePath(),
            		extendDm,
            		dmWriterOption,
            		landReport,
            		limitedVersion)){
            	return;
            }else{        
            	landReport.reportSave(dmFileSaving);
            	dmData.resetEditCount();
            	appMediator.updateEditStatus();
            }
        } catch (IncorrectFormatException e) {
			e.printStackTrace();
			return;
		} catch (ParsingErrorException e) {
			e.printStackTrace();
			return;
		}  catch (OutOfMemoryError ex) {
        	// 試すのみ
        	System.gc();
        	landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
        	landReport.report(Reportable.SEPARATOR, null);
    		appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        	return;
		}
	}
	/**
	 * Counts are per file. spaceCount covers elements changed from a blank to 0, and unspaceCount
	 * covers every other element with a non-empty kind, including unexpected values that are only
	 * warned about. Elements whose kind is null or empty are in neither count. For kinds " ", "1",
	 * "" and "9" the result is 1 changed and 2 unchanged, with one warning for "9".
	 */
	private void process05(DMData dmData ) {
		DMElem[] dmElemArray = dmData.getDmElemArray();
		// A file with no element array returns here and reports nothing, not even zero counts.
		if (dmElemArray == null){
			return;
		}

		int spaceCount = 0;
		int unspaceCount = 0;
		for (int ii=0 ; ii<dmElemArray.length ; ii++){
			String annotationKindStr = dmElemArray[ii].getAnnotationKindString();
			if (annotationKindStr == null || annotationKindStr.length() == 0 ){
				continue;
			}
			String elemKindStr = DMElem.getRecordTypeName(dmElemArray[ii].getRecordType());			
			
			// Only a string that is exactly one space matches. Two spaces, or a space beside a
			// digit, fall to the warning branch and stay unchanged.
			if (annotationKindStr.compareTo(" ") == 0) {
				dmElemArray[ii].setAnnotationKind(0);
				int codeCode = dmElemArray[ii].getClassCode();
				landReport.report(Reportable.REPORT, "注記区分を空白から0に変更 " + elemKindStr + " 分類コード="+codeCode+" " + DMInfo.getCodeName(dmElemArray[ii]));
				spaceCount++;
			}else if (annotationKindStr.compareTo("0") == 0 || annotationKindStr.compareTo("1") == 0 || annotationKindStr.compareTo("2") == 0) {
				unspaceCount++;
			}else{
				// Any other value is kept unchanged, traced, and warned with the element's class
				// code.
				Chk.wrt("DMFromFolderToFolder7Action::process05 ii="+ii+" "+annotationKindStr);
				int codeCode = dmElemArray[ii].getClassCode();
				landReport.report(Reportable.WARNING, "注記区分が「"+annotationKindStr+"」" + " 分類コード="+codeCode+" " + DMInfo.getCodeName(dmElemArray[ii]));
				unspaceCount++;
			}
		}
		
		// Totals are reported after the loop, so they cover the whole file before process04 writes
		// it.
		landReport.report(Reportable.GOODNEWS, dmData.getFileName()+" 注記区分を空白から0に変更した要素数 = "+spaceCount);
		landReport.report(Reportable.REPORT, dmData.getFileName()+" 注記区分を変更しなかった要素数 = "+unspaceCount);
	}
}
