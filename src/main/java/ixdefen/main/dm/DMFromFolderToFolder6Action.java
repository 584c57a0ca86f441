/*
 * Batch action that, for every DM file found in a chosen input folder, replaces the rectangle
 * stored in the file's sheet record with the bounding box of its element coordinates. Each result
 * is written under the same file name into an output folder. processDialog refuses to run without
 * a license, shows a dialog that is kept and reused, and checks that both folders exist. process00
 * then rereads that dialog and runs process01 to process05: process02 loops over the files,
 * process04 reads and writes each one, and process05 changes the rectangle in memory before the
 * write. Progress and cancel go through the inherited measure fields.
 */
package ixdefen.main.dm;

import java.io.File;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMWriter;
import ixdefen.file.dm.DMWriterOption;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;

public class DMFromFolderToFolder6Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "図郭を要素に合わせる";
	/**
	 * Created on first use in processDialog and kept afterwards, so every run method that reads it
	 * depends on processDialog having been called first; until then it is null.
	 */
	private DMFromFolderToFolder1Dialog dmFromFolderToFolder6Dialog;

	public DMFromFolderToFolder6Action(AppMediator am) {
		super(MENU_NAME, am);
	}

	/**
	 * Returns false on a missing license, a cancelled dialog, or an empty or missing folder path,
	 * and true only when all of these checks pass.
	 */
	@Override
	public boolean processDialog() {
		if (false == AppOpt.isLicenseOK()) {
			appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので、この機能は使えません");
			return false;
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// A reused dialog is only re-initialized, so packing and centering happen once per action
		// instance.
		if (dmFromFolderToFolder6Dialog == null) {
			dmFromFolderToFolder6Dialog = new DMFromFolderToFolder1Dialog(MENU_NAME, appMediator);
			dmFromFolderToFolder6Dialog.initialize();
			dmFromFolderToFolder6Dialog.pack();
			dmFromFolderToFolder6Dialog.setLocationToCenter(landFrame);
		}else{
			dmFromFolderToFolder6Dialog.initialize();
		}
		dmFromFolderToFolder6Dialog.setVisible(true);
		if (false == dmFromFolderToFolder6Dialog.isOK()){
			return false;
		}
		String openDm = dmFromFolderToFolder6Dialog.getOpenDm();
		if (openDm == null || openDm.length() == 0) {
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return false;
		}
		File inputFolder = new File(openDm);
		if (false == inputFolder.exists()) {
			appMediator.showWarningDialog("入力フォルダ["+inputFolder+"]がありません");
			return false;
		}
		String saveDm = dmFromFolderToFolder6Dialog.getSaveDm();
		if (saveDm == null || saveDm.length() == 0) {
			appMediator.showWarningDialog("出力ファイルが指定されていません");
			return false;
		}
		File outputFolder = new File(saveDm);
		if (false == outputFolder.exists()) {
			appMediator.showWarningDialog("出力フォルダ["+outputFolder+"]がありません");
			return false;
		}
		return true;
	}
	/**
	 * Always reports success, because failures during the run are written to the report instead of
	 * being returned.
	 */
	@Override
	public boolean process00(CheckInfo  srcCheckInfo, CheckInfo  dstCheckInfo, GeoStateEdit ePost) {
		process01();
		return true; 
	}
	/**
	 * Repeats the folder checks, since a folder could be removed between closing the dialog and
	 * running. An empty output path ends the run here before any file is read.
	 */
	private void process01(){
		String openDm = dmFromFolderToFolder6Dialog.getOpenDm();
		if (openDm == null || openDm.length() == 0) {
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return;
		}
		File inputFolder = new File(openDm);
		if (false == inputFolder.exists()) {
			appMediator.showWarningDialog("ファイル["+openDm+"]がありません");
			return;
		}
		File outputFolder = null;
		String saveDm = dmFromFolderToFolder6Dialog.getSaveDm();
		if (saveDm != null && saveDm.length() > 0) {
			outputFolder = new File(saveDm);
			if (false == outputFolder.exists()) {
				appMediator.showWarningDialog("フォルダ["+outputFolder+"]がありません");
				return;
			}
		}
		if (outputFolder == null) {
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return;
		}
		DMWriterOption dmWriterOption = dmFromFolderToFolder6Dialog.getDmWriterOption();
		landReport.report(Reportable.REPORT, "入力フォルダ" + " " + inputFolder.getAbsolutePath());
		landReport.report(Reportable.REPORT, "□図郭の矩形範囲を要素の範囲に合わせる = true");
		landReport.report(Reportable.REPORT, "出力フォルダ" + " " + outputFolder.getAbsolutePath());
		process02(inputFolder, dmWriterOption, outputFolder);
		appMediator.showReportLastRow();
	}
	/**
	 * A null list means no .dm or .kih file was found. The same writer option is shared by every
	 * file.
	 */
	private void process02(File inputFolder, DMWriterOption dmWriterOption, File outputFolderSaving) {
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
			// completed before the loop stops.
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
	 * A file that cannot be read is skipped. Each failed write or caught error returns from this
	 * method only, so process02 goes on with the next file, even after running out of memory.
	 */
	private void process04(File dmfileSrc, DMWriterOption dmWriterOption, File outputFolderSaving) {
		DMData dmData = DMReadAction.createDmData(dmfileSrc, appMediator);
		if (dmData == null){
			return;
		}

		// The sheet rectangle is changed before the writer is built and set up, so that the writer
		// is given the updated data.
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
    		// Set to 1 when the data was read from the extended DM form, else 0.
    		int extendDm = 0;
    		if (dmData.isFromExtendDm()) {
    			extendDm = 1;
    		}
    		
            // The last argument is always false in this action, because processDialog refuses to
            // run without a license.
            if (false == dmWriter.writeDmFile(
            		dmFileSaving.getAbsolutePath(),
            		extendDm,
            		dmWriterOption,
            		landReport,
            		false)){
            	return;
            }else{        
            	landReport.report(Reportable.REPORT, "ファイル["+dmFileSaving.getAbsolutePath()+"]を保存しました");

            	// After a good save the edit count is cleared and the window's edit status is
            	// refreshed.
            	dmData.resetEditCount();
            	appMediator.updateEditStatus();
            }
        } catch (IncorrectFormatException e) {
			// Format and parsing errors only print a stack trace; the report gets no line for that
			// file.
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
	private void process05(DMData dmData ) {
		landReport.report(Reportable.REPORT, dmData.getFileName()+ " --------------------------------------------");
		
		// 図郭レコードの範囲
		Rect2d rect2dSheet = dmData.getSheetRect();
		// Debug traces of the stored sheet rectangle. The report lines that follow show the same
		// values with width and height passed to Fmt.fmt with 3.
		Chk.wrt("DMFromFolderToFolder6Action::process05 sheet rect2dSheet minX="+rect2dSheet.minX+" maxX="+rect2dSheet.maxX);
		Chk.wrt("DMFromFolderToFolder6Action::process05 sheet rect2dSheet minY="+rect2dSheet.minY+" maxX="+rect2dSheet.maxY);

		landReport.report(Reportable.REPORT, "図郭レコードに記録されている範囲 東西 " + rect2dSheet.minX + " , "+ rect2dSheet.maxX + " 幅 "+ Fmt.fmt(rect2dSheet.maxX-rect2dSheet.minX , 3));
		landReport.report(Reportable.REPORT, "図郭レコードに記録されている範囲 南北 " + rect2dSheet.minY + " , "+ rect2dSheet.maxY + " 高 "+ Fmt.fmt(rect2dSheet.maxY-rect2dSheet.minY , 3));

		// 要素の座標の範囲
		Rect2d rect2dData = dmData.getBoundingE1E2E5E6();
		Chk.wrt("DMFromFolderToFolder6Action::process05 data rect2dSheet minX="+rect2dData.minX+" maxX="+rect2dData.maxX);
		Chk.wrt("DMFromFolderToFolder6Action::process05 data rect2dSheet minY="+rect2dData.minY+" maxX="+rect2dData.maxY);
		
		landReport.report(Reportable.REPORT, "要素の座標の範囲 東西 " + rect2dData.minX + " , "+ rect2dData.maxX + " 幅 "+ Fmt.fmt(rect2dData.maxX-rect2dData.minX , 3));
		landReport.report(Reportable.REPORT, "要素の座標の範囲 南北 " + rect2dData.minY + " , "+ rect2dData.maxY + " 高 "+ Fmt.fmt(rect2dData.maxY-rect2dData.minY , 3));

		// セットする範囲
		Rect2d rect2dSet = new Rect2d();
		// The new sheet rectangle is exactly the element bounding box, with no margin. For
		// example, if the record holds 0 to 1000 east-west and the elements span 12.5 to 980, the
		// record becomes 12.5 to 980 and the reported width is 967.5.
		rect2dSet.minX = rect2dData.minX;
		rect2dSet.minY = rect2dData.minY;
		rect2dSet.maxX = rect2dData.maxX;
		rect2dSet.maxY = rect2dData.maxY;
		landReport.report(Reportable.REPORT, "図郭レコードにセットした範囲 東西 " + rect2dSet.minX + " , "+ rect2dSet.maxX + " 幅 "+ Fmt.fmt(rect2dSet.maxX-rect2dSet.minX , 3));
		landReport.report(Reportable.REPORT, "図郭レコードにセットした範囲 南北 " + rect2dSet.minY + " , "+ rect2dSet.maxY + " 高 "+ Fmt.fmt(rect2dSet.maxY-rect2dSet.minY , 3));

		// Only the in-memory data changes here; the file itself is written afterwards by
		// process04.
		dmData.changeSheetRect(rect2dSet);
	}
}
