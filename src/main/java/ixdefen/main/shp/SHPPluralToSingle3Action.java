/*
 * Groups the shapefiles of one folder into a user-chosen number of output shapefiles named with a
 * three-digit sequence. process02 lists the .shp files, needs at least two, and makes the save
 * name end in .shp; process10 then walks the list, reading the first file of each group as the
 * target SHPData and appending the following files' records via processCopy until the group is
 * full or the list ends, then writes that group. Copied files' bounding boxes go into checkInfoSHP
 * and extentInput.
 */
package ixdefen.main.shp;

import java.io.File;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 複数のシェープファイルを指定した数のシェープファイルにまとめる
 * ファイル名連番版
 */
public class SHPPluralToSingle3Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	/** ACTION_NAME */
	private static final String MENU_NAME = "複数のシェープファイルをまとめる";
	/** 保存ファイル連番の桁数 */
	private static final int POSTFIX_ZERO_3 = 3;
	/** dialog */
	private SHPPluralToSingle3Dialog shpPluralToSingle3Dialog;
	/**
	 * constructor
	 */
	public SHPPluralToSingle3Action(boolean license, AppMediator appMediator) {
		super(MENU_NAME,license,appMediator);
	}
	@Override
	public boolean processDialog() {
		// The license flag can be raised from AppOpt before the prompt; it is not lowered here.
		if(AppOpt.isLicenseOK()) {
			hasLicense=true;
		}
		if(false==hasLicense) {
			if(!appMediator.showConfirmDialog(MENU_NAME,"ライセンスが設定されていないので、一部のデータが保存されません")) {
				return false;
			}
		}
		final LandFrame landFrame=appMediator.getLandFrame();

		if(null==shpPluralToSingle3Dialog) {
			shpPluralToSingle3Dialog=new SHPPluralToSingle3Dialog(MENU_NAME,appMediator);
			shpPluralToSingle3Dialog.initialize();
			shpPluralToSingle3Dialog.pack();
			shpPluralToSingle3Dialog.setLocationToCenter(landFrame);
		}else {
			shpPluralToSingle3Dialog.initialize();
		}

		shpPluralToSingle3Dialog.setVisible(true);
		// OKが押されたら true
		if(!shpPluralToSingle3Dialog.isOK()) {
			return false;
		}
		return true;
	}
	@Override
	public boolean process00(CheckInfo checkInfoSHP,CheckInfo checkInfoDAT,Rect3d extentInput,GeoStateEdit geoState) {
		process01(checkInfoSHP,checkInfoDAT,extentInput);
		return true;
	}
	/**
	 * process
	 * @param checkInfoSHP checkInfoSHP
	 * @param checkInfoDAT checkInfoDAT
	 * @param extentInput extentInput
	 */
	private void process01(CheckInfo checkInfoSHP,CheckInfo checkInfoDAT,Rect3d extentInput) {
		process02(checkInfoSHP,checkInfoDAT,extentInput);
	}
	/**
	 * process
	 * @param checkInfoSHP checkInfoSHP
	 * @param checkInfoDAT checkInfoDAT
	 * @param extentInput extentInput
	 */
	private void process02(CheckInfo checkInfoSHP,CheckInfo checkInfoDAT,Rect3d extentInput) {
		// 入力フォルダ
		final String folderPathIn=shpPluralToSingle3Dialog.getOpenShp();
		File fileList[]=SHPUtil.listupShpFiles(new File(folderPathIn),landReport);
		if((null==fileList)||(0==fileList.length)) {
			appMediator.showWarningDialog("フォルダ["+folderPathIn+"]に.shpファイルがありません");
			return;
		}
		// A single shapefile leaves nothing to merge.
		if(fileList.length==1) {
			appMediator.showWarningDialog("フォルダ["+folderPathIn+"]にはひとつのシェープファイルしかありません");
			return;
		}
		if(fileList.length==1) {
			appMediator.showWarningDialog("入力フォルダのシェープファイルはひとつです");
			return;
		}
		// 出力ファイルの準備
		String fileNameSave=shpPluralToSingle3Dialog.getSaveShp();
		//ext
		if(!StringUtil.isSameExtension(fileNameSave,"shp")) {
			fileNameSave=fileNameSave+".shp";
		}
		final File fileSave=new File(fileNameSave);
		// 処理
		process10(fileList,fileSave,checkInfoSHP,extentInput);
	}
	/**
	 * process
	 * @param fileList fileList
	 * @param fileSave 保存ファイル
	 * @param checkInfoSHP checkInfoSHP
	 * @param extentInput extentInput
	 */
	private void process10(File fileList[],File fileSave,CheckInfo checkInfoSHP,Rect3d extentInput) {
		final int countRead=fileList.length;
		landReport.report(Reportable.REPORT,"元のシェープファイルの数 = "+Fmt.insertComma(countRead));
		final int countSave=shpPluralToSingle3Dialog.getMethod00();
		// A non-positive count is written to the error log and stops processing.
		if(countSave<=0) {
			ErrorLog.println("SHPPluralToSingle3Action::process10 countSave="+countSave);
			return;
		}
		// The requested number of outputs must be strictly less than the number of input files.
		if(countSave>=fileList.length) {
			landReport.report(Reportable.WARNING,
					"ダイアログで指定されたファイル数="+countSave+"は、シェープファイルの数="+fileList.length+"以上です");
			return;
		}
		landReport.report(Reportable.REPORT,"保存するシェープファイルの数 = "+Fmt.insertComma(countSave));
		// 1つ当たりの元のシェープファイル数
		final int countBunkatsu=(fileList.length+countSave-1)/countSave;
		landReport.report(Reportable.REPORT,"保存するシェープファイルひとつ当たりの、元のシェープファイル数 = "+Fmt.insertComma(countBunkatsu));

		int recordSize=0;
		SHPData readSHPData=null;
		// 処理

		final File folderSave=fileSave.getParentFile();
		String fileNameBody=StringUtil.getBodyName(fileSave.getName());


		int filledFileCount=0;
		int filledRecordCount=0;
		int saveFileCount=0;

		measureCountAll=fileList.length;
		for(int i=0;i<fileList.length;i++) {
			final String string0=""+(i+1)+" / "+fileList.length+" "+fileList[i].getName();
			measureCountCurrent=i;
			measureString0=string0;
			// A zero filledFileCount marks the start of a new group, whose first file is read as
			// the target.
			if(filledFileCount==0) {
				readSHPData=SHPReadAction.readShpFile(fileList[i],appMediator);
				// A failed read stops the whole run; groups already written stay on disk.
				if(null==readSHPData) {
					return;
				}
				landReport.report(Reportable.REPORT,"型やフィールドを参照するシェープファイル "+readSHPData.getFileName());
				recordSize=readSHPData.getRecordSize();
				filledRecordCount=recordSize;
				landReport.report(Reportable.REPORT," レコード数="+Fmt.insertComma(recordSize));
			}else {
				// Later files in the group are appended to the current target, adding their record
				// counts.
				recordSize=processCopy(fileList[i],readSHPData,checkInfoSHP,extentInput);
				filledRecordCount=filledRecordCount+recordSize;
				landReport.showLastRow();
				if(measureCanceled) {
					return;
				}
				System.gc();
			}
			filledFileCount=filledFileCount+1;
			//ＸＸＸＸＸＸＸＸ＿ＬＬＬ．ｓｈｐ
			if((filledFileCount>=countBunkatsu)||(i==fileList.length-1)) {
				saveFileCount=saveFileCount+1;
				final String saveFileNamePostfix=fileNameBody+"_"+Fmt.fmtZero(saveFileCount,POSTFIX_ZERO_3);
				final File saveFile=new File(folderSave, saveFileNamePostfix+".shp"); 
					// 保存
				// ライセンスがないとき制限
				boolean restrict=(!hasLicense);
				// The group's total record count is passed along with the save.
				SHPWriteUtil.writeShpFile(readSHPData,saveFile,
						landReport,
						"レコード数="+Fmt.insertComma(filledRecordCount),
						restrict);
				// Counters reset and the target reference is dropped so the next iteration reads a
				// fresh target.
				filledFileCount=0;
				filledRecordCount=0;
				// SHPDataをクリアする
				readSHPData=null;
			}
		}
	}
	/**
	 * processCopy
	 * @param fileSHP ファイル
	 * @param saveSHPData 保存データ
	 * @param checkInfoSHP checkInfoSHP
	 * @param extentInput extentInput
	 * @return レコード数
	 */
	private int processCopy(File fileSHP,SHPData saveSHPData,CheckInfo checkInfoSHP,Rect3d extentInput) {
		// 読み込む
		final SHPData readSHPData=SHPReadAction.readShpFile(fileSHP,appMediator);
		if(null==readSHPData) {
			return 0;
		}
		int shapeTypeSave=saveSHPData.getShapeType();
		int shapeTypeRead=readSHPData.getShapeType();
		// A differing shape type is only warned about; the records are still copied.
		if(shapeTypeSave!=shapeTypeRead) {
			String report="";
			report=report+fileSHP.getName()+"のタイプ="+shapeTypeRead+"は";
			report=report+saveSHPData.getFileName()+"のタイプ="+shapeTypeSave+"と異なります";
			landReport.report(Reportable.WARNING, report);
		}
		final int countSave=SHPDataUtil.copyShpRecord(readSHPData, saveSHPData,landReport);
		landReport.report(Reportable.REPORT," レコード数="+Fmt.insertComma(countSave));
		addInfoToCheckInfo(readSHPData,checkInfoSHP,extentInput);
		// 結果
		return countSave;
	}
	/**
	 * シェープファイルの範囲をCheckInfoに追加する
	 * @param shpData SHPData
	 * @param checkInfoSHP checkInfoSHP
	 * @param extentInput extentInput
	 */
	private void addInfoToCheckInfo(SHPData shpData,CheckInfo checkInfoSHP,Rect3d extentInput) {
		// span
		final Rect3d rect3d=shpData.getBoundingBox();
		final Rect2d rect2d=new Rect2d(rect3d.minX,rect3d.minY,rect3d.maxX,rect3d.maxY);
		// start
		final Point3d start=rect3d.createPoint3d();
		// outline
		final Polyline3d outline=rect2d.createPolyline3d();
		outline.setZ(start.z);

		// consecutiveChecked serves as the running sequence number of check-info entries, and
		// extentInput grows to cover each copied file.
		consecutiveChecked=consecutiveChecked+1;
		checkInfoSHP.addInfo(consecutiveChecked,shpData.getFileName(),
				outline,start,outline);
		final Rect3d extent=rect3d;
		extentInput.expand(extent);
	}
}
