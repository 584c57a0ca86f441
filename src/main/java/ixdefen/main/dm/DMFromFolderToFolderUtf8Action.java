/*
 * Rewrites each DM file listed in an input folder into an output folder as a version-2 .dm, in
 * UTF-8 or Shift_JIS as the dialog chooses. processDialog accepts an unlicensed user after a
 * confirmation, shows a reused dialog and checks that both folders exist. process00 then goes to
 * process01, which re-checks the settings and reports them. process02 lists the files and loops
 * over them with a cancel check, and process03 reads, screens by version and writes one file.
 */
package ixdefen.main.dm;

import java.io.File;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMReadUtil;
import ixdefen.file.dm.DMWriter;
import ixdefen.file.dm.DMWriterOption;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;

/**
  * フォルダ DM→DM UTF8
  */
public class DMFromFolderToFolderUtf8Action extends WelraTroAction{
	private static final long serialVersionUID = 1L;
	//メニュー名称
	private static final String MENU_NAME="DMの文字コードをUTF-8にする";

	/**ダイアログ*/
	private DMFromFolderToFolderUtf8Dialog
			dmFromFolderToFolderUtf8Dialog;

	/**
	 * コンストラクタ
	 * @param hasLicense
	 * @param appMediator
	 */
	public DMFromFolderToFolderUtf8Action(
			boolean hasLicense,AppMediator appMediator){
		// The hasLicense flag goes to the superclass, and processDialog may later raise it to true
		// from the license option.
		super(MENU_NAME,hasLicense,appMediator);
	}
	/**
	 * ダイアログを出して取り込む
	 * @return trueでOK
	 */
	@Override
	public boolean processDialog(){
		// A configured license overrides a false flag passed to the constructor.
		if(AppOpt.isLicenseOK())hasLicense=true;
		if(!hasLicense){
			// Without a license the user may still go on after confirming, with the warning that
			// some elements will not be saved.
			if(!appMediator.showConfirmDialog(
					MENU_NAME,"ライセンスが設定されていないので、"
						+"一部の要素が保存されません")){
				return false;
			}
		}
		LandFrame lf=appMediator.getLandFrame();
		// The dialog is built and centred once, then re-initialized on later runs.
		if(dmFromFolderToFolderUtf8Dialog==null){
			dmFromFolderToFolderUtf8Dialog=
				new DMFromFolderToFolderUtf8Dialog(MENU_NAME,appMediator);
			dmFromFolderToFolderUtf8Dialog.initialize();
			dmFromFolderToFolderUtf8Dialog.pack();
			dmFromFolderToFolderUtf8Dialog.setLocationToCenter(lf);
		}else{
			dmFromFolderToFolderUtf8Dialog.initialize();
		}
		dmFromFolderToFolderUtf8Dialog.setVisible(true);
		if(!dmFromFolderToFolderUtf8Dialog.isOK()){
			return	false;
		}
		// Both folders are checked here so that problems show as dialogs before any work starts;
		// process01 checks again but only writes to the report.
		String strOpenDm=dmFromFolderToFolderUtf8Dialog.getOpenDm();
		if(strOpenDm==null||strOpenDm.length()==0){
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return false;
		}
		File targetFolder=new File(strOpenDm);
		if(!targetFolder.exists()){
			appMediator.showWarningDialog(
					"入力フォルダ["+targetFolder+"]がありません");
			return false;
		}

		String strSaveFolder=dmFromFolderToFolderUtf8Dialog.getSaveDm();
		if(strSaveFolder==null||strSaveFolder.length()==0){
			appMediator.showWarningDialog(
						"出力ファイルが指定されていません");
			return false;
		}
		File saveFolder=new File(strSaveFolder);
		if(!saveFolder.exists()){
			appMediator.showWarningDialog("出力フォルダ["
								+saveFolder+"]がありません");
			return false;
		}
		return true;
	}

	/**
	 * 処理
	 * @param infoTableSelected 情報ファイル
	 * @param dmSelected DM
	 * @param geoStateEdit 元に戻す用
	 * @return true 続きの処理を継続する
	 */
	@Override
	public boolean process00(CheckInfo infoTableSelected,
				CheckInfo dmSelected,GeoStateEdit geoStateEdit){
		process01();
		return true;
	}
	/**
	 * フォルダを読み込みコード交換する
	 */
	private void process01(){
		String strOpenDm=dmFromFolderToFolderUtf8Dialog.getOpenDm();
		if(strOpenDm==null||strOpenDm.length()==0){
			landReport.report(Reportable.WARNING,
					"入力ファイルが指定されていません");
			return;
		}
		File targetFolder=new File(strOpenDm);
		if(!targetFolder.exists()){
			landReport.report(Reportable.WARNING,
					strOpenDm+" 入力フォルダがありません");
			return;
		}
		File saveFolder=null;
		String strSaveFolder=dmFromFolderToFolderUtf8Dialog.getSaveDm();
		if(strSaveFolder!=null&&strSaveFolder.length()>0){
			saveFolder=new File(strSaveFolder);
			if(!saveFolder.exists()){
				landReport.report(Reportable.WARNING,
						saveFolder+"出力フォルダがありません");
				return;
			}
		}
		if(saveFolder==null){
			landReport.report(Reportable.WARNING,
					"出力フォルダが指定されていません");
			return;
		}
		DMWriterOption writerOption=dmFromFolderToFolderUtf8Dialog.
					getDmWriterOption();

		landReport.report(Reportable.REPORT,
				"入力フォルダ "+targetFolder.getAbsolutePath());
		// This only reports the choice; process03 applies it to each writer.
		if(dmFromFolderToFolderUtf8Dialog.isProcessToUTF8()){
			landReport.report(Reportable.REPORT,
					"文字コードは UTF-8");
		}else{
			landReport.report(Reportable.REPORT,
					"文字コードは ShiftJIS");
		}
		landReport.report(Reportable.REPORT,
				"出力フォルダ "+saveFolder.getAbsolutePath());
		process02(targetFolder,writerOption,saveFolder);
	}
	/**
	 * フォルダを読み込みコード交換するリストアップ
	 * @param targetFolder 対象フォルダ
	 * @param writerOption 保存フォーマット
	 * @param saveFolder 保存先のフォルダ
	 */
	private void process02(File targetFolder,DMWriterOption writerOption,
			File saveFolder){

		File[] dmFileArray=DMFileUtil.listupDmFiles(targetFolder,landReport);
		if(dmFileArray==null)
		{
			landReport.report(Reportable.WARNING,
					targetFolder.getAbsolutePath()+
					"に.dmあるいは.kihがありません");
			return;
		}
		measureCountAll=dmFileArray.length;
		for(int n=0;n<dmFileArray.length;n++){
			measureCountCurrent=n;
			measureString0=(n+1)+" / "+dmFileArray.length
				+"  "+dmFileArray[n].getName();

			// A separator goes before each file so that file's report lines stay grouped.
			landReport.report(Reportable.SEPARATOR,null);
			process03(dmFileArray[n],writerOption,saveFolder);
			appMediator.showReportLastRow();
			// Cancellation is checked after each file, so the current file is always finished
			// first.
			if(measureCanceled)break;
		}
	}
	/**
	 * あるDMファイルのコードを交換して保存する
	 * @param dmFile DMファイル
	 * @param writerOption 保存フォーマット
	 * @param saveFolder 保存フォルダ
	 */
	private void process03(File dmFile,DMWriterOption writerOption,
		File saveFolder){
		DMData dmData=DMReadAction.createDmData(dmFile,appMediator);
		if(dmData==null)return;

		// Version 0 is refused, versions 1 and 2 go on, and any other version is reported but
		// still rewritten.
		switch(dmData.getVersionInt()){
		case 0:
			landReport.report(Reportable.ATTENTION,dmFile.getAbsoluteFile()
				+" 国土交通省公共測量作業規程のDMは未サポートです");
			return;
		case 1:
		case 2:
			break;
		default:
			landReport.report(Reportable.ATTENTION,dmFile.getAbsoluteFile()+" 未対応です");
			break;
		}
		landReport.reportOpen(dmFile);

		// A result of 0 or more is the index of the line whose 84 bytes showed UTF-8; a negative
		// result adds no report line.
		int lineIndex=DMReadUtil.isDmFileUTF8(dmFile,landReport);
		if(lineIndex>=0){
			landReport.report(Reportable.REPORT,
				"文字コード: UTF-8 "
				+"("+(lineIndex+1)+"行目の84バイトで判定)");
		}
		// Extended DM input passes 1, and everything else passes 2.
		int version_1_or_2=(dmData.isFromExtendDm())?1:2;

		// Example: input "a.kih" is saved as "a.dm", since the body from StringUtil.getBodyName
		// always gets a .dm extension.
		String strHead=StringUtil.getBodyName(dmFile.getName());
		File saveDm=new File(saveFolder,strHead+".dm");
		// Fixed format flags are used here in place of the source's own, so every output shares
		// one layout.
		DMWriter dmWriter=new DMWriter(dmData,false,false,true,true);
		dmWriter.setDmVersionNumberTo_2();
		if(dmFromFolderToFolderUtf8Dialog.isProcessToUTF8()){
			dmWriter.setSaveCharacterCodeUFT8_true();
		}else{
			dmWriter.setSaveCharacterCodeUFT8_false();
		}
		// setUp comes after the version and character code are set, so those settings are in place
		// when it runs.
		dmWriter.setUp();

		try{
			// When the writer reports failure, no save entry is made.
			if(!dmWriter.writeDmFile(saveDm.getAbsolutePath(),
							version_1_or_2,landReport,false)){
				return;
			}
			landReport.reportSave(saveDm);
		}catch(IncorrectFormatException ex){
			ex.printStackTrace();
		}catch(ParsingErrorException ex){
			ex.printStackTrace();
		}
		catch(OutOfMemoryError er){
			// On running out of memory, the code frees what it can, logs and shows a warning, and
			// abandons this file only; the loop in process02 goes on.
			System.gc();
			landReport.report(Reportable.WARNING,"メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR,null);
			appMediator.showWarningDialog(
					"メモリ不足で処理を中断しました");
			return;
		}
	}
}
