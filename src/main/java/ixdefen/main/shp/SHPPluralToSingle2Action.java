/*
 * Merges the shapefiles in an input folder, and optionally in each of its subfolders recursively,
 * into one shapefile per folder. processDialog shows a reused dialog whose settings drive every
 * later step, and process00 passes through to process02, which checks the input and save folders
 * and starts process03. process03 saves the folder's own shapefiles through process04, then
 * recurses into subfolders whose save folders mirror the input tree under the save root, with
 * names optionally rewritten by changeFolderName. process04 reads the first file as the target
 * SHPData, appends the other files' records via process05, optionally removes inner rings or
 * retypes polygons to polylines, then writes it. Each read file's bounding box is added to
 * checkInfoSHP and extentInput.
 */
package ixdefen.main.shp;

import java.io.File;

import ixdefen.file.shp.PRJWriter;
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
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * 複数のシェープファイルをひとつのシェープファイルにする（複数フォルダ・フォルダ名変更対応版）。
 */
public class SHPPluralToSingle2Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	/** ACTION_NAME */
	private static final String MENU_NAME = "複数のシェープファイルをひとつへ2";
	/** dialog */
	private SHPPluralToSingle2Dialog shpPluralToSingle2Dialog;
	/**
	 * constructor
	 * @param license ライセンスを持つならtrue
	 * @param appMediator AppMediator
	 */
	public SHPPluralToSingle2Action(boolean license, AppMediator appMediator) {
		super(MENU_NAME,license,appMediator);
	}
	@Override
	public boolean processDialog() {
		// Without a license the user must accept that part of the data will not be saved;
		// declining returns false so no processing starts.
		if(false==hasLicense) {
			if(!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません")) {
				return false;
			}
		}
		final LandFrame landFrame=appMediator.getLandFrame();

		// The dialog is built, packed and centred only on first use; later calls re-run initialize
		// on the same instance.
		if(null==shpPluralToSingle2Dialog) {
			shpPluralToSingle2Dialog=new SHPPluralToSingle2Dialog(MENU_NAME,appMediator);
			shpPluralToSingle2Dialog.initialize();
			shpPluralToSingle2Dialog.pack();
			shpPluralToSingle2Dialog.setLocationToCenter(landFrame);
		}else {
			shpPluralToSingle2Dialog.initialize();
		}

		shpPluralToSingle2Dialog.setVisible(true);
		// OKが押されたら true
		if(!shpPluralToSingle2Dialog.isOK()) {
			return false;
		}
		return true;
	}
	@Override
	public boolean process00(CheckInfo checkInfoSHP,CheckInfo checkInfoDAT,Rect3d extentInput) {
		// Always returns true; problems found later go to warning dialogs or the report, not to
		// the return value.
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
	public void process02(CheckInfo checkInfoSHP,CheckInfo checkInfoDAT,Rect3d extentInput) {
		// 入力フォルダ
		final String folderPathIn=shpPluralToSingle2Dialog.getOpenShp();
		// A null or empty input path shows a warning and stops before any file access.
		if((null==folderPathIn)||(0==folderPathIn.length())) {
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return;
		}
		// 入力フォルダがあるか否か
		final File folderIn=new File(folderPathIn);
		if(!folderIn.exists()) {
			appMediator.showWarningDialog("フォルダ["+folderPathIn+"]がありません");
			return;
		}
		// フォルダか否か
		if(!folderIn.isDirectory()) {
			appMediator.showWarningDialog("フォルダ["+folderPathIn+"]はフォルダではありません");
			return;
		}
		landReport.report(Reportable.REPORT,"入力フォルダ "+folderIn.getAbsolutePath());
		final File folderSave=new File(shpPluralToSingle2Dialog.getSaveShp());
		// The top-level save folder must already exist; only save folders for subfolders are
		// created, by mkdirs in process04.
		if(!folderSave.exists()) {
			landReport.report(Reportable.WARNING,"シェープファイル保存フォルダ"+folderSave.getAbsolutePath()+"がありません");
			return;
		}
		// フォルダ名変更
		if((shpPluralToSingle2Dialog.isProcessChildFolder())&&(shpPluralToSingle2Dialog.isChangeFolderName())) {
			final String changeFolderNameSrc=shpPluralToSingle2Dialog.getChangeFolderNameSrc();
			final String changeFolderNameDst=shpPluralToSingle2Dialog.getChangeFolderNameDst();
			landReport.report(Reportable.REPORT,"フォルダ名を変更　「"+changeFolderNameSrc+"」 -> 「"+changeFolderNameDst+"」");
		}
		// process03 returns the number of folders whose merged shapefile was written, summed over
		// the recursion.
		final int countSaveTotal=process03(folderIn,folderSave,checkInfoSHP,extentInput);
		landReport.report(Reportable.SEPARATOR,null);
		landReport.report(Reportable.REPORT,
			"保存したシェープファイルの組数 = "+Fmt.insertComma(countSaveTotal));
	}
	/**
	 * processSHP
	 * @param folderIn 入力フォルダ
	 * @param folderSave 保存フォルダ
	 * @param checkInfoSHP checkInfoSHP
	 * @param extentInput extentInput
	 * @return 保存したシェープファイル組数
	 */
	public int process03(File folderIn,File folderSave,CheckInfo checkInfoSHP,Rect3d extentInput) {
		int countSave=0;
		File fileList[]=folderIn.listFiles();
		// listFiles returns null when the path is not a readable directory; an empty folder also
		// yields zero saved.
		if(null==fileList) {
			return countSave;
		}
		if(0==fileList.length) {
			return countSave;
		}
		// 入力フォルダにあるシェープファイルを保存
		final File fileListSHP[]=SHPUtil.listupShpFiles(folderIn,null);
		if(null!=fileListSHP) {
			if(process04(folderIn,fileListSHP,folderSave,checkInfoSHP,extentInput)) {
				countSave=countSave+1;
			}
		}
		// 入力フォルダのサブフォルダをチェックしてシェープファイルを統合
		boolean processChildFolder=shpPluralToSingle2Dialog.isProcessChildFolder();
		// Each subfolder recurses with a save folder of the possibly renamed name: input child B
		// under save root S gives S/B'/B.shp, where B' is changeFolderName(B) and the file keeps
		// the original folder name.
		for(int i=0;i<fileList.length;i++) {
			if((fileList[i].isDirectory())&&(processChildFolder)) {
				String folderSaveName=changeFolderName(fileList[i].getName());
				File childFolderSave=new File(folderSave,folderSaveName);
				countSave=countSave+process03(fileList[i],childFolderSave,checkInfoSHP,extentInput);

				// A cancel during a nested folder stops the loop and returns the count saved so
				// far.
				if(measureCanceled) {
					return countSave;
				}
			}
		}
		return countSave;
	}
	/**
	 * processSHP
	 * @param folderIn 入力フォルダ
	 * @param fileListSHP ファイルリスト
	 * @param folderSave 保存フォルダ
	 * @param checkInfoSHP checkInfoSHP
	 * @param extentInput extentInput
	 * @return 保存したらtrue
	 */
	private boolean process04(File folderIn,File fileListSHP[],File folderSave,CheckInfo checkInfoSHP,
		Rect3d extentInput) {

		// mkdirs also creates missing parents, so nested save folders from the recursion appear on
		// demand; a failure skips only this folder.
		if(!folderSave.exists()) {
			final boolean mkdir=folderSave.mkdirs();
			if(!mkdir) {
				landReport.report(Reportable.WARNING,"フォルダ「"+folderSave+"」が作成できません");
				return false;
			}
		}
		// Default output name is the input folder's name plus .shp.
		File fileSave=new File(folderSave,folderIn.getName()+".shp");

		//isFileNamePostfix()がtrueで、fileNamePostfixが""でなければ、
		//入力フォルダ名の最初の'_'より前の部分にfileNamePostfixを付けた名前で保存する

		// 名前変更処理
		if(shpPluralToSingle2Dialog.isFileNamePostfix()) {
			final String fileNamePostfix=shpPluralToSingle2Dialog.getFileNamePostfix();
			if((null!=fileNamePostfix)&&(fileNamePostfix.length()>0)) {
				final String fileNameSrc=folderIn.getName();
				final int indexUnderBar=fileNameSrc.indexOf('_');
				// Only a '_' after the first character triggers renaming: folder "abc_def" with
				// postfix "_x" saves "abc_x.shp", while "_abc" or "abc" keep the default name.
				if(indexUnderBar>0) {
					String fileNameDst=fileNameSrc.substring(0,indexUnderBar)+fileNamePostfix;
					fileSave=new File(folderSave,fileNameDst+".shp");
				}
			}
		}
		// 書き込み用SHPData 
		final SHPData readSHPData=SHPReadAction.readShpFile(fileListSHP[0],appMediator);
		if(null==readSHPData) {
			return false;
		}
		landReport.report(Reportable.REPORT,"型やフィールドを参照するシェープファイル "+readSHPData.getFileName());
		// From here countSave counts records, starting with the first file's.
		int countSave=readSHPData.getRecordSize();
		landReport.report(Reportable.REPORT,readSHPData.getFileName()+" レコード数="+Fmt.insertComma(countSave));
		// Resetting consecutiveChecked restarts the check-info sequence numbers at 1 for each
		// output file.
		consecutiveChecked=0;
		consecutiveConfirm=0;
		// CheckInfo
		addInfoToCheckInfo(readSHPData,checkInfoSHP,extentInput);

		// 上以外のファイル
		measureCountAll=fileListSHP.length;
		// Starts at index 1 because index 0 is already loaded as the target; progress shows i+1 of
		// the total.
		for(int i=1;i<fileListSHP.length;i++) {
			final String string0=""+(i+1)+" / "+fileListSHP.length+" "+fileListSHP[i].getName();
			measureCountCurrent=i;
			measureString0=string0;

			landReport.report(Reportable.SEPARATOR,null);
			landReport.report(Reportable.REPORT,string0+"...");
			countSave=countSave+process05(fileListSHP[i],readSHPData,checkInfoSHP,extentInput);
			landReport.showLastRow();
			// On cancel, nothing is written for this folder.
			if(measureCanceled) {
				return false;
			}
			// Requests garbage collection once each file's read data is no longer referenced.
			System.gc();
		}
		landReport.report(Reportable.REPORT,readSHPData.getFileName()+" 全レコード数="+Fmt.insertComma(countSave));

		// Inner rings are removed before any retyping, while isPolygon still holds for the data.
		if(shpPluralToSingle2Dialog.isSaveOnlyPeriphery()) {
			if(readSHPData.isPolygon()) {
				final int deleteCount=readSHPData.deleteInnnerCircumference();
				Chk.wrt("SHPPluralToSingle2Action::process04 delete count = "+Fmt.insertComma(deleteCount));
			}
		}

		// Only the three polygon variants are mapped to their polyline counterparts; the geometry
		// itself is kept unchanged.
		if(shpPluralToSingle2Dialog.isChangePolygonToPolyline()) {
			if(readSHPData.isPolygon()) {
				switch(readSHPData.getShapeType()) {
				case SHPData.SHAPE_TYPE_POLYGON_0:
					readSHPData.setShapeType(SHPData.SHAPE_TYPE_POLYLINE_0);
					landReport.report(Reportable.REPORT,
						fileSave.getName()+" PolygonをPolylineとして保存");
					break;
				case SHPData.SHAPE_TYPE_POLYGON_Z:
					readSHPData.setShapeType(SHPData.SHAPE_TYPE_POLYLINE_Z);
					landReport.report(Reportable.REPORT,
						fileSave.getName()+" PolygonZをPolylineZとして保存");
					break;
				case SHPData.SHAPE_TYPE_POLYGON_M:
					readSHPData.setShapeType(SHPData.SHAPE_TYPE_POLYLINE_M);
					landReport.report(Reportable.REPORT,
						fileSave.getName()+" PolygonMをPolylineMとして保存");
					break;
				}
			}
		}
		// ライセンスがないとき制限
		boolean restrict=(!hasLicense);
		// 保存
		final boolean isSaveShp=SHPWriteUtil.writeShpFile(readSHPData,
			fileSave,landReport,null,restrict);
		// The .prj of the first input file is copied only after a successful write.
		if(isSaveShp) {
			PRJWriter.copyPrjFile(fileListSHP[0],fileSave,landReport);
		}

		return isSaveShp;
	}
	/**
	 * process05
	 * @param fileSHP ファイル
	 * @param saveSHPData saveSHPData
	 * @param checkInfoSHP checkInfoSHP
	 * @param extentInput extentInput
	 * @return レコード数
	 */
	private int process05(File fileSHP,SHPData saveSHPData,CheckInfo checkInfoSHP,Rect3d extentInput) {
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
			landReport.report(Reportable.WARNING,report);
		}
		// copyShpRecord returns the number of records copied, which is added to the total in
		// process04.
		final int countSave=SHPDataUtil.copyShpRecord(readSHPData, saveSHPData,landReport);
		landReport.report(Reportable.REPORT, readSHPData.getFileName()+" レコード数="+Fmt.insertComma(countSave));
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
		// The 2D rectangle from the box's x and y becomes the outline polyline, lifted to the
		// start point's z; the same outline is passed twice to addInfo.
		final Rect2d rect2d=new Rect2d(rect3d.minX,rect3d.minY,rect3d.maxX,rect3d.maxY);
		// start
		final Point3d start=rect3d.createPoint3d();
		// outline
		final Polyline3d outline=rect2d.createPolyline3d();
		outline.setZ(start.z);

		// consecutiveChecked serves as the running sequence number of check-info entries.
		consecutiveChecked=consecutiveChecked+1;
		checkInfoSHP.addInfo(consecutiveChecked,shpData.getFileName(),
				outline,start,outline);
		final Rect3d extent=rect3d;
		// extentInput grows to cover every file read.
		extentInput.expand(extent);
	}
	/**
	 * フォルダ名に新しい名前を設定する
	 * @param folderName フォルダ名
	 * @return 新しい名前
	 */
	private String changeFolderName(String folderName) {
		// 変更しない
		if(!shpPluralToSingle2Dialog.isChangeFolderName()) {
			return folderName;
		}
		
		final String changeFolderNameSrc=shpPluralToSingle2Dialog.getChangeFolderNameSrc();
		if((null==changeFolderNameSrc)||(0==changeFolderNameSrc.length())) {
			return folderName;
		}
		// 入力フォルダ名に変更元文字列が含まれない
		if(folderName.indexOf(changeFolderNameSrc)<0) {
			return folderName;
		}
		final String changeFolderNameDst=shpPluralToSingle2Dialog.getChangeFolderNameDst();
		if((null==changeFolderNameDst)||(0==changeFolderNameDst.length())) {
			return folderName;
		}
		String result=folderName.replace(changeFolderNameSrc,changeFolderNameDst);
		Chk.wrt("SHPPluralToSingle2Action::changeFolderName change ["+folderName+"]->["+result+"]");
		return result;
	}
}
