/*
 * Runs a slope check on TIN text files, keeping only the triangles whose slope angle reaches the
 * dialog's threshold. processDialog resolves the license and shows the dialog, then process00
 * hands off to process01, which handles either one input file or every listed .txt file in a
 * folder. For each input, process02 reads a TriPointTile, widens the caller's Rect3d, filters the
 * steep triangles, adds each one to CheckInfo, and writes them to text and Shapefile outputs when
 * those paths are set. Without a license, both writers are asked to save only partially.
 */
package ixdefen.main.tin;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TINTxtWriter;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * TIN(.txt)の傾斜チェックを行うActionクラス。
 */
public class TINTxtToCheckedTxt0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	
	private static final String MENU_NAME="TIN(.txt)の傾斜チェック";
	
	private TINTxtToCheckedTxt0Dialog tinTxtToCheckedTxt0Dialog;
	
	public TINTxtToCheckedTxt0Action(boolean aLicensed, AppMediator appMediator ) {
		super(MENU_NAME, appMediator);
		this.hasLicense = aLicensed;
	}
	
	@Override
	public boolean processDialog(){
		// Under this option the license is forced on, so hasLicense stays true for later calls and
		// the writers' partialSave becomes false.
		if(OptOpt.optionAerotech()){
			hasLicense=true;//このオプションではライセンスはあるものとして動作
		}
		if(hasLicense==false){
			// Declining the partial-save confirmation cancels the whole action before the dialog
			// is shown.
			if(appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")==false) return false;

		}
		LandFrame frame=appMediator.getLandFrame();
		// The dialog is created and centred only once; later runs reuse it and only call
		// initialize again, keeping its last position.
		if(tinTxtToCheckedTxt0Dialog==null) {
			tinTxtToCheckedTxt0Dialog=new TINTxtToCheckedTxt0Dialog(MENU_NAME, appMediator);
			tinTxtToCheckedTxt0Dialog.initialize();
			tinTxtToCheckedTxt0Dialog.pack();
			//ダイアログを中心に表示
			tinTxtToCheckedTxt0Dialog.setLocationToCenter(frame);
		}
		else tinTxtToCheckedTxt0Dialog.initialize();

		//実行ダイアログ起動
		tinTxtToCheckedTxt0Dialog.setVisible(true);
		//CheckDialogがキャンセルされたかどうかをチェック
		if (tinTxtToCheckedTxt0Dialog.isOK()==false) return false;		
		return true;
	}
	
	/**
	 * 自分の処理
	 * @return 成功したらtrue
	 */
	@Override
	public boolean process00(CheckInfo checkInfo,CheckInfo checkInfoAll, Rect3d rect){
		process01(checkInfo, rect);
		return true;
	}
	
	private void process01(CheckInfo checkInfo, Rect3d rect){
		// In folder mode the save strings name output folders, and each output file takes the
		// input's name. In file mode the save strings are passed straight through as output file
		// paths.
		if(tinTxtToCheckedTxt0Dialog.isFileOrFolderFile()==false){ //フォルダ指定の場合。
			
			//リストアップする
			File[] txtFiles = TXTFileUtil.listupTxtFiles(new File(tinTxtToCheckedTxt0Dialog.getOpenTxt()),landReport);
			if(txtFiles==null) return;
				
			//出力ファイル名（フォルダ）の取得
			String aSaveTxt=tinTxtToCheckedTxt0Dialog.getSaveTxt();
			String aSaveShp=tinTxtToCheckedTxt0Dialog.getSaveShp();
			File aSaveTxtFolder= null;
			if(aSaveTxt!=null && aSaveTxt.length()>0){
				aSaveTxtFolder= new File(aSaveTxt);
			}
			File aSaveShpFolder= null;
			if(aSaveShp!=null && aSaveShp.length()>0){
				aSaveShpFolder= new File(aSaveShp);
			}
			
			// These inherited progress fields are updated for every listed entry, including ones
			// skipped for not ending in .txt.
			measureCountAll=txtFiles.length;//テキストファイル数
			for(int i=0;i<txtFiles.length;i++){
				measureCountCurrent=i;//現在処理中のテキストファイル数
				measureString0 =""+(i+1)+ " / " +txtFiles.length +" "+ txtFiles[i].getName();
				//ファイルフォルダ名の取得
				File aReadTxtFile=null;
				File aWriteTxtFile=null;
				File aWriteShpFile=null;
				if(StringUtil.isSameExtension(txtFiles[i].getName(),"txt")==true){
					aReadTxtFile=txtFiles[i];
					if(aSaveTxtFolder!=null)
						aWriteTxtFile=new File(aSaveTxtFolder,  aReadTxtFile.getName());	
					// The shape name swaps the extension, so "area1.txt" is written as "area1.shp"
					// in the shape folder.
					String aBodyName=StringUtil.getBodyName(aReadTxtFile.getName());
					if(aSaveShpFolder!=null)
						aWriteShpFile=new File(aSaveShpFolder, aBodyName + ".shp");
					//各TXTファイルの処理
					process02(aReadTxtFile, aWriteTxtFile,  aWriteShpFile, checkInfo, rect);
				}	
				// Cancellation is only checked between files, so the current file always finishes
				// before the loop stops.
				if(measureCanceled==true) break;
				//CheckInfo情報を再表示
				appMediator.showReportLastRow();
		
			} 
		}
		else{// ファイル指定の場合。
			File aReadTxtFile= new File(tinTxtToCheckedTxt0Dialog.getOpenTxt());
			if(aReadTxtFile.exists()==false){
				//ファイルがない場合エラーで返す
				appMediator.showWarningDialog(aReadTxtFile.getAbsolutePath() + "がありません");
				return;
			}
			
			String aSaveTxt=tinTxtToCheckedTxt0Dialog.getSaveTxt();
			String aSaveShp=tinTxtToCheckedTxt0Dialog.getSaveShp();
			File aWriteTxtFolder= null;
			if(aSaveTxt!=null && aSaveTxt.length()>0){
				aWriteTxtFolder= new File(aSaveTxt);
			}
			File aWriteShpFolder= null;
			if(aSaveShp!=null && aSaveShp.length()>0){
				aWriteShpFolder= new File(aSaveShp);
			}
			
			//処理実行
			process02(aReadTxtFile, aWriteTxtFolder, aWriteShpFolder, checkInfo, rect);
			}
		// Reached in both modes, so a cancel is reported once after the loop rather than per file.
		if(measureCanceled==true){
			landReport.report(Reportable.REPORT,"処理が途中でキャンセルされました");
			return;
		}
	}
	
	
	/**
	 * Despite their names, the two write parameters are complete output file paths, and either may
	 * be null to skip that output.
	 */
	private  void process02(File aReadTxtFile, File aWriteTxtFolder, File aWriteShpFolder
			,  CheckInfo checkInfo,Rect3d rect
			){
		TriPointTile tile = TINTxtReader.createTriPointTile(aReadTxtFile,landReport);
		if(tile==null) return ;
		// The bounding rectangle grows from the whole tile before filtering, so it also covers
		// files with no steep triangles.
		rect.expand(tile.getRect3d());
		ArrayList<TriPoint> triPoints = process03(tile, checkInfo);
		// A null result covers a tile with no triangle array and a file with no steep triangles;
		// either way nothing is reported or written for that file.
		if(triPoints==null) return;
		//TriPoint[]にコンバート
		Object[] a=triPoints.toArray();
		TriPoint[] aTriPoint = new TriPoint[a.length];
		System.arraycopy(a, 0, aTriPoint, 0, a.length);
		//各ポイントの情報表示
		process10CheckInfo(aReadTxtFile, aTriPoint, checkInfo);
		//テキスト保存
		process20SaveTxt(aTriPoint, aWriteTxtFolder);
		//shape保存
		process30SaveShp(aTriPoint, aWriteShpFolder);
	}
	
	//１－２　急斜面三角ポリゴンを抽出
	private ArrayList process03(TriPointTile aTin, CheckInfo checkInfo){
		TriPoint[] aTriPointArray = aTin.getTriPointArray();
		if(aTriPointArray==null) return null;
		double aDegree = this.tinTxtToCheckedTxt0Dialog.getSteepSlopeDegree();
		//急斜面ポリゴンを抽出
		ArrayList<TriPoint> aTinSlope=new ArrayList(aTriPointArray.length);
		for(int i=0;i<aTriPointArray.length;i++){
			double aSlopeDegree=aTriPointArray[i].getSlopeAngleDegree();
			// The comparison is inclusive: with a 30.0 threshold, a triangle at exactly 30.0
			// degrees is kept.
			if(aSlopeDegree>=aDegree){
				aTinSlope.add(aTriPointArray[i]);
			}
		}
		if(aTinSlope.isEmpty()){
			return null;
		}
		return aTinSlope;
	}
	//２－１　急斜面三角ポリゴンの情報を表示
	private void process10CheckInfo(File aReadTxtFile, TriPoint[] aTinSlope, CheckInfo checkInfo){
		// Numbering restarts at 1 for each file, so the file name in the title is what tells
		// entries from different files apart.
		int aCounter=0;
		for(int i=0;i<aTinSlope.length;i++){
			TriPoint aTriPoint=aTinSlope[i];
			double aSlopeDegree=aTriPoint.getSlopeAngleDegree();
			Polyline3d aPolyline3d=aTriPoint.createPolyline3d();
			Point3d aCenter = aTriPoint.getReferPoint();
			aCounter++;
			String aTitle=aReadTxtFile.getName() + " 傾斜角=" + Fmt.fmt(aSlopeDegree, 2);
			// The same polyline is passed in both geometry positions, and the triangle's reference
			// point serves as the centre.
			checkInfo.addInfo(aCounter, aTitle , aPolyline3d,aCenter, aPolyline3d);
		}
	}
	//２－２　急斜面三角ポリゴンを.txtに保存
	private void process20SaveTxt(TriPoint[] aTinSlope, File aWriteTxtFolder){
		if(aWriteTxtFolder==null) return;
		ArrayList<TriPoint> aTriPointList = new ArrayList<TriPoint>(aTinSlope.length);
		for(int i=0;i<aTinSlope.length;i++){
			aTriPointList.add(aTinSlope[i]);
		}
		//tinファイルの作成
		TINTxtWriter aWriter = new TINTxtWriter(aTriPointList);
		// Without a license the writer is told to save only part of the data, matching the warning
		// shown in processDialog.
		boolean partialSave=(!hasLicense);
		if(aWriter.writeTxtFile(  aWriteTxtFolder.getAbsolutePath() , true ,  false, this.landReport , partialSave)){
			// The save is reported only when the writer returns true, and the count given is the
			// number of steep triangles, not the number actually written in a partial save.
			this.landReport.reportSave(aWriteTxtFolder ,"三角ポリゴンの数=" + Fmt.insertComma(aTriPointList.size()));	
		}
	}
	//２－３　急斜面三角ポリゴンを.shpに保存
	private void process30SaveShp(TriPoint[] aTinSlope, File aWriteShpFolder){
		if(aTinSlope==null || aTinSlope.length==0) return;
		//出力ファイルの指定がなければ出力しない
		if(aWriteShpFolder==null) return;
		File aFile = aWriteShpFolder;
		//フィールド設定
		String[] aFieldNames = new String[1];//フィールドは傾斜角のみ
		char[] aFieldTypes = new char[1];
		int[] aFieldSizes = new int[1];
		int[] aFieldDigits = new int[1];
		int[] aFieldNumber1 = new int[1];
		int[] aFieldNumber2 = new int[1];
		aFieldNames[0]="傾斜角";     //フィ－ルド名
		aFieldTypes[0]='N'; //フィ－ルドタイプ文字
		// Six characters with three decimals fits values such as "12.345" exactly; "123.456" would
		// need seven.
		aFieldSizes[0]=6; //フィールド文字数 99.999程度の想定
		aFieldDigits[0]=3; //フィールドの小数点
		//SHPData作成
		SHPData aTinSps = new SHPData(
				15,
				aFile.getName(), aFile.getAbsolutePath(),
				aFieldNames,aFieldTypes,aFieldSizes,aFieldDigits,aFieldNumber1,aFieldNumber2,null);
		
		for(int i=0;i<aTinSlope.length;i++){
			//SHPRecordの作成
			SHPRecord aRecord = aTinSps.createNewRecord();	
			//属性0,傾斜角の設定
			String a=Fmt.fmt(aTinSlope[i].getSlopeAngleDegree(), 3);
			aRecord.setAttributeString(0, a);
			//SHPGraphicsデータ作成
			Polyline3d aPolyline3d = aTinSlope[i].createPolyline3d();
			aPolyline3d.reverse();//向きを逆回転
			SHPPolyline aSHPG = new SHPPolyline(aPolyline3d , true ,  true  ,aRecord);
			aRecord.addElement(aSHPG);
			//SHPDataにSHPRecordを追加
			aTinSps.addRecord(aRecord);
			// The record number is read after adding, so numbers run from 1 to the triangle count
			// in input order.
			aRecord.setRecordNumber(aTinSps.size());
		}
		//保存
		boolean partialSave=(!hasLicense);
		SHPWriteUtil.writeShpPoly(aTinSps.getFullName(),aTinSps  ,  0, -1, false, landReport, partialSave );

	}	
}
