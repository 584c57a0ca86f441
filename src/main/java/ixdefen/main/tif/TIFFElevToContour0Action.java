/*
 * Builds contour polylines from elevation TIFF files chosen in a dialog and writes them as
 * shapefiles, DXF files, or both, with one output per input file. processDialog or
 * processDialogForBatch must run first, because they create the dialog that every later step reads
 * its settings from, and they set hasLicense. process00 then runs process01 through process05 in
 * order: report the license state and contour step, resolve the input files and output folders,
 * read every file's header, and contour each file together with nearby points from neighbouring
 * files. Whether the merged points look like latitude/longitude decides between the BL and the XY
 * grid paths. The resulting polylines go to processSaveShp and processSaveDxf, and each of these
 * does nothing when its folder is null.
 */
package ixdefen.main.tif;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.tif.TIFElevReadInfo;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.geometry.RectGridBLContour;
import ixdefen.geometry.RectGridBLUtil;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.RectGridXYContour;
import ixdefen.geometry.RectGridXYUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.DecimalLatitudeAndLongitude;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * hasLicense, landReport, menuName and measureString0 are not declared here, so they come from the
 * superclass and are shared with it.
 */
public class TIFFElevToContour0Action extends WelraTroAction {
	private static final long serialVersionUID=1L;
	
	private static final String MENU_NAME="TIFF(標高)から等高線作成";
	
	private static final String FIELD_NAME_CODE="CODE";
	/** 標高の属性名 */
	private static final String FIELD_NAME_ELEVATION="ELEVATION";
	
	/**
	 * A contour whose elevation is a multiple of five contour steps gets 7101, and every other
	 * contour gets 7102; both save methods apply the same test.
	 */
	private static final int FIELD_VALUE_CODE_7101=7101;
	private static final int FIELD_VALUE_CODE_7102=7102;
	
	/**
	 * These DXF decimal counts are applied only when the file has no coordinate system number (0).
	 */
	private static final int DECIMAL_PLACE_DXF_3=3;
	private static final int DECIMAL_PLACE_DXF_9=9;
	
	private static final int DECIMAL_PLACE_3=3;
	
	/**
	 * Created on the first dialog call and reused afterwards; every process step reads its
	 * settings from it, so it must not be null when process00 runs.
	 */
	private TIFFElevToContour0Dialog tiffElevToContour0Dialog;
	
	public TIFFElevToContour0Action(boolean useAccelerator, AppMediator appMediator) {
		super(MENU_NAME, useAccelerator, appMediator);
	}
	
	/**
	 * Only ever sets hasLicense to true and never resets it to false.
	 */
	private void processCheckLicense(){
		if(AppOpt.isLicenseOK()){
			hasLicense=true;
		}
	}
	
	/** TIFFデータから等高線作成
	 * @return 等高線を作成対象にするときだけtrue、キャンセルはfalse
	 */
	@Override
	public boolean processDialog(){
		processCheckLicense();
		if(!hasLicense){
			// Without a license the user may still continue, and the save methods then pass true
			// so only part of the data is written; declining cancels the action.
			if(!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")){
				return false;//キャンセル
			}
		}
		
		String className=Util.getClassName();
		Chk.wrt("TIFFElevToContour0Action::processDialog classNameAction=["+className+"」");
		
		LandFrame landFrame=appMediator.getLandFrame();
		// The first call builds, packs and centres the dialog; later calls only re-run initialize,
		// so the dialog keeps its previous position.
		if(tiffElevToContour0Dialog==null){
			tiffElevToContour0Dialog=new TIFFElevToContour0Dialog(MENU_NAME,className,null,appMediator);
			tiffElevToContour0Dialog.initialize();
			tiffElevToContour0Dialog.pack();

			tiffElevToContour0Dialog.setLocationToCenter(landFrame);
		} else {
			tiffElevToContour0Dialog.initialize();
		}
		tiffElevToContour0Dialog.setVisible(true);
		if(!tiffElevToContour0Dialog.isOK()){
			return false;
		}
		
		return true;
	}
	
	/**
	 * Does the same setup as processDialog, but it shows no license prompt and never makes the
	 * dialog visible; baseFile goes to the constructor on the first call, or to updateIni before
	 * initialize on later calls.
	 */
	public void processDialogForBatch(File baseFile,Reportable landReport){
		processCheckLicense();
		
		String className=Util.getClassName();
		LandFrame landFrame=appMediator.getLandFrame();
		if(tiffElevToContour0Dialog==null){
			tiffElevToContour0Dialog=new TIFFElevToContour0Dialog(MENU_NAME,className,baseFile,appMediator);
			tiffElevToContour0Dialog.initialize();
			tiffElevToContour0Dialog.pack();

			tiffElevToContour0Dialog.setLocationToCenter(landFrame);
		} else {
			//iniファイルを更新する
			tiffElevToContour0Dialog.updateIni(true,baseFile);
			tiffElevToContour0Dialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo leftCheckInfo,CheckInfo rightCheckInfo,Rect3d city1Rect3d){

		// Always returns true; failures are reported through landReport or warning dialogs, not
		// through the return value.
		process01(leftCheckInfo,rightCheckInfo,city1Rect3d);
		return true;
	}
	
	public void process01(CheckInfo leftCheckInfo,CheckInfo rightCheckInfo,Rect3d city1Rect3d){
		if(!hasLicense){
			landReport.report(Reportable.WARNING,menuName+" - ライセンスが設定されていません");
		}
		
		process02(leftCheckInfo,rightCheckInfo,city1Rect3d);
	}

	public void process02(CheckInfo leftCheckInfo,CheckInfo rightCheckInfo,Rect3d city1Rect3d){
		double contourStepMeter=tiffElevToContour0Dialog.getContourStepMeter();
		landReport.report(Reportable.REPORT,"等高線(主曲線)の間隔 = "+contourStepMeter+" メートル");
		
		process03(leftCheckInfo,rightCheckInfo,city1Rect3d);
	}

	public void process03(CheckInfo leftCheckInfo,CheckInfo rightCheckInfo,Rect3d city1Rect3d){
		
		String openTif=tiffElevToContour0Dialog.getOpenTif();
		// A null or empty input path shows a warning, and nothing is processed.
		if(openTif==null || openTif.length()==0){
			appMediator.showWarningDialog("入力ファイルあるいはフォルダが指定されていません");
			return;
		}
		File[] openFiles=null;
		// The input is either the single named file or every tif/tiff file that TIFFileUtil finds
		// in the folder.
		if(tiffElevToContour0Dialog.isFileOrFolderFile()){
			openFiles=new File[1];
			openFiles[0]=new File(openTif);
		} else {
			//フォルダの時
			File openFolder=new File(openTif);
			if(!openFolder.exists()){
				appMediator.showWarningDialog("フォルダ["+openTif+"]がありません");
				return;
			}
			//フォルダ内のtif、tiffをリストアップ
			openFiles=TIFFileUtil.listupTifFiles(openFolder,landReport);//2番目の引数はエラーレポート
		}
		// A null list from the folder scan ends the run here without a further message.
		if(openFiles==null){
			return;
		}
		
		//出力のshpファイル作成フォルダ
		File saveShpFolder=null;
		String saveShp=tiffElevToContour0Dialog.getSaveShp();
		// A missing output folder is reported and then treated as not selected, so that format is
		// skipped while the run continues.
		if(saveShp!=null && saveShp.length()>0){
			saveShpFolder=new File(saveShp);
			if(!saveShpFolder.exists()){
				landReport.report(Reportable.WARNING,"保存先のフォルダがありません "+saveShpFolder.getAbsolutePath());
				saveShpFolder=null;
			}
		}
		//出力のdxfファイル作成フォルダ
		File saveDxfFolder=null;
		String saveDxf=tiffElevToContour0Dialog.getSaveDxf();
		if(saveDxf!=null && saveDxf.length()>0){
			saveDxfFolder=new File(saveDxf);
			if(!saveDxfFolder.exists()){
				landReport.report(Reportable.WARNING,"保存先のフォルダがありません "+saveDxfFolder.getAbsolutePath());
				saveDxfFolder=null;
			}
		}
		
		process04(openFiles,saveShpFolder,saveDxfFolder,leftCheckInfo,rightCheckInfo);
	}

	public void process04(File[] openFiles,File saveShpFolder,File saveDxfFolder,CheckInfo leftCheckInfo,CheckInfo rightCheckInfo){
		//各ファイルの座標位置を読み取る
		TIFElevReadInfo[] tifElevReadInfos=new TIFElevReadInfo[openFiles.length];
		// All headers are read before any contouring, so each file's extent is known when
		// process05 filters neighbouring files.
		for(int i=0;i<openFiles.length;i++){
			tifElevReadInfos[i]=TIFElevReadUtil.readOnlyHeader(openFiles[i],landReport);
		}
		for(int i=0;i<openFiles.length;i++){
			// Progress text, for example "2 / 5 a.tif" for the second of five files.
			measureString0=(i+1)+" / "+openFiles.length+" "+openFiles[i].getName();
			
			process05(openFiles,tifElevReadInfos,i,saveShpFolder,saveDxfFolder,leftCheckInfo,rightCheckInfo);
			
			appMediator.showReportLastRow();
		}
	}
	
	public void process05(File[] openFiles,TIFElevReadInfo[] tifElevReadInfos,int useIndex,File saveShpFolder,File saveDxfFolder,CheckInfo leftCheckInfo,CheckInfo rightCheckInfo){
		//もとになるrect2d
		Rect2d rect2dImage=tifElevReadInfos[useIndex].getRect2dImage();
		double pitchX=tifElevReadInfos[useIndex].getPitchX();
		double pitchY=tifElevReadInfos[useIndex].getPitchY();
		//メッシュ5つ分外側まで読み取る
		Chk.wrt("TIFFElevToContour0Action::process05 pitchX = "+pitchX);
		Chk.wrt("TIFFElevToContour0Action::process05 pitchY = "+pitchY);
		// Widens the image by five pitches on each side, so the grid also covers cells from
		// neighbouring files; for example, with pitch 10 an image spanning 0..1000 becomes
		// -50..1050.
		Rect2d rect2dOut=new Rect2d(rect2dImage.minX-pitchX*5,rect2dImage.minY-pitchY*5,rect2dImage.maxX+pitchX*5,rect2dImage.maxY+pitchY*5);
		
		// Reserves capacity for ten million points up front.
		ArrayList<Point3d> point3dList=new ArrayList<Point3d>(1000*1000*10);
		for(int i=0;i<openFiles.length;i++){
			// A file whose extent does not meet the widened rectangle is never read.
			if(!tifElevReadInfos[i].getRect2dImage().isIntersect(rect2dOut)){
				continue;
			}
			//座標値を読み取る。Point3d[]が返ってくる
			Point3d[]  point3dTemp=TIFElevReadUtil.createPoint3d(openFiles[i],0,landReport,false);
			if(point3dTemp==null){
				continue;
			}
			// The file being contoured is added whole; points from other files are added only if
			// they fall inside or on rect2dOut.
			if(i==useIndex){
				//もとの読み込んだファイルはそのまま追加
				for(int j=0;j<point3dTemp.length;j++){
					point3dList.add(point3dTemp[j]);
				}
			} else {
				//他のファイルは、範囲を確認しながら追加
				for(int j=0;j<point3dTemp.length;j++){
					if(rect2dOut.isInsideOn(point3dTemp[j].x,point3dTemp[j].y)){
						point3dList.add(point3dTemp[j]);
					}
				}
			}
		}
		int pointSize=point3dList.size();
		Chk.wrt("TIFFElevToContour0Action::process05 size="+Fmt.insertComma(pointSize));
		// With no points at all, no grid is built and nothing is saved for this file.
		if(pointSize<=0){
			return;
		}
		
		Point3d[] point3ds=Point3dUtil.systemArraycopy(point3dList);

		//読み込んだデータの範囲を計算
		Rect2d rect2dBase=new Rect2d();//メッシュのデータの四隅ではない
		// The range comes from the actual point coordinates, not from the header's image
		// rectangle.
		rect2dBase.expand(point3ds);
		
		// The BL or XY contouring path is chosen only from this merged coordinate range.
		boolean isBl=DecimalLatitudeAndLongitude.mayBeBl(rect2dBase.minX,rect2dBase.minY,rect2dBase.maxX,rect2dBase.maxY);
		Chk.wrt("TIFFElevToContour0Action::process05 mayBeBl = "+isBl);
		//等高線の間隔を読み取る
		double contourStepMeter=tiffElevToContour0Dialog.getContourStepMeter();

		Polyline3d[] polyline3ds=null;
		Polyline3d[] polyline3dsFuka=null;
		if(isBl){
			RectGridBL rectGridBL=null;
			// The BL grid receives pitchY before pitchX, which is the reverse of the argument
			// order in the XY call.
			rectGridBL=RectGridBLUtil.createRectGridBl(point3ds,pitchY,pitchX);
			// Only the BL path checks for a null grid; a null grid is logged and skips the file.
			if(rectGridBL==null){
				ErrorLog.println("TIFFElevToContour0Action::process05 rectGridBL is null");
				return;
			}
			RectGridBLContour rectGridBLContour=new RectGridBLContour(rectGridBL,contourStepMeter);

			// Contouring is given the file's own rect2dImage, not the widened rect2dOut.
			polyline3ds=rectGridBLContour.process00(rect2dImage,0,leftCheckInfo,rightCheckInfo,this);
		} else {
			//平面直角の時
			RectGridXY rectGridXY=RectGridXYUtil.createRectGridXy(point3ds,pitchX, pitchY);//2つ目の引数はxを、3つ目の引数はyを使う
			
			RectGridXYContour rectGridXYContour=new RectGridXYContour(rectGridXY,contourStepMeter);
			polyline3ds=rectGridXYContour.process00(rect2dImage,leftCheckInfo,rightCheckInfo,this);
		}

		// An empty result is reported as a warning, and neither output is written.
		if(polyline3ds==null || polyline3ds.length==0){
			landReport.report(Reportable.WARNING,"等高線が作成できません "+openFiles[useIndex].getName());
			ErrorLog.println("TIFFElevToContour0Action::process05 rectGridBLContour is null");
			return;
		}
		Chk.wrt("TIFFElevToContour0Action::process05 polyline3d.length = "+Fmt.insertComma(polyline3ds.length));
		//座標系
		int coordSystemNumber=tifElevReadInfos[useIndex].getCoordSystemNumber();
		
		// A coordinate system number of 0 means none; the shapefile then gets no PRJ, and the DXF
		// gets its fixed decimal counts.
		processSaveShp(openFiles[useIndex],polyline3ds,coordSystemNumber,saveShpFolder);

		processSaveDxf(openFiles[useIndex],polyline3ds,coordSystemNumber,saveDxfFolder);
	}
	
	private void processSaveShp(
		File openFileTemp,Polyline3d[] polyline3ds,int coordSystemNumber,File saveShpFolder){
		if(saveShpFolder==null){
			return;
		}
		//コンターの階層間隔
		double step=tiffElevToContour0Dialog.getContourStepMeter()*1000;//1000が単位mm
		//出力ファイル名
		String outFileBody=StringUtil.getBodyName(openFileTemp.getName());

		File outFileShp=new File(saveShpFolder,outFileBody+".shp");
		
		//DBFファイルの構造を作る
		int fieldCount=2;
		String[] fieldTitle=new String[fieldCount];
		char[] fieldTypes=new char[fieldCount];
		int[] fieldLengthDBF=new int[fieldCount];
		int[] decimalPlaceDBF=new int[fieldCount];
		int i=0;
		fieldTitle[i]=FIELD_NAME_CODE;
		fieldTypes[i]='N';
		fieldLengthDBF[i]=4;
		decimalPlaceDBF[i]=0;
		//標高
		i++;
		fieldTitle[i]=FIELD_NAME_ELEVATION;
		fieldTypes[i]='N';
		fieldLengthDBF[i]=13;
		decimalPlaceDBF[i]=3;
		//小数点以下の桁数は3にしておく
		int[]	fieldLengthMojiFukugo=null;
		int[] decimalPlaceMojiFukugo=null;

		//shpdataオブジェクト作成 13はポリライン
		SHPData shpDataOut=new SHPData(
							13
							,outFileShp.getName()
							,outFileShp.getAbsolutePath()
							,fieldTitle
							,fieldTypes
							,fieldLengthDBF
							,decimalPlaceDBF
							,fieldLengthMojiFukugo
							,decimalPlaceMojiFukugo
							,landReport);
		shpDataOut.setEditable();

		for(i=0;i<polyline3ds.length;i++){
			SHPRecord shpRecord=shpDataOut.createNewRecord();
			// Example with step 10000: z=150.0 gives 150000 % 50000 = 0, so code 7101; z=160.0
			// gives 160000 % 50000 = 10000, so code 7102.
			if((int)(polyline3ds[i].getFirstZ()*1000)%(step*5)==0){
				shpRecord.setAttributeInt(FIELD_NAME_CODE,FIELD_VALUE_CODE_7101);
			} else {
				shpRecord.setAttributeInt(FIELD_NAME_CODE,FIELD_VALUE_CODE_7102);
			}
			//属性値セット
			shpRecord.setAttributeString(FIELD_NAME_ELEVATION
							,Fmt.fmt(polyline3ds[i].getFirstZ(),DECIMAL_PLACE_3));
			//ポリラインのセット
			SHPRecordUtil.addPolyline3d(shpRecord,polyline3ds[i]);

			shpDataOut.addRecord(shpRecord);
		}
		
		boolean tanitu=false;//trueのときは一部のデータのみ保存
		if(!hasLicense){
			tanitu=true;//すべて保存できない
		}
		// The text passed here is the polyline count, which becomes part of the save report.
		boolean ret=SHPWriteUtil.writeShpFile(shpDataOut,outFileShp,landReport
						,"ポリラインの数="+Fmt.insertComma(polyline3ds.length),tanitu);
		
		//prjファイルも書き込む。直交座標系の番号を指定する
		if(ret && coordSystemNumber!=0){
			PRJWriter.writePrjFile(outFileShp.getAbsolutePath(),coordSystemNumber,landReport);
		}
	}
	
	private void processSaveDxf(
		File openFileTemp,Polyline3d[] polyline3ds,int coordSystemNumber,File saveDxfFolder){

		if(saveDxfFolder==null){
			return;
		}
		
		//出力ファイル名
		String outFileBody=StringUtil.getBodyName(openFileTemp.getName());
		File outFileDxf=new File(saveDxfFolder,outFileBody+".dxf");
		
		double step=tiffElevToContour0Dialog.getContourStepMeter()*1000;//1000が単位mm

		//レイヤ名
		String layerName7101=tiffElevToContour0Dialog.getLayerName7101();
		String layerName7102=tiffElevToContour0Dialog.getLayerName7102();
		
		//dxfオブジェクト作成 全データの範囲は未定で作っておく
		Rect3d extentAllTemp=new Rect3d();
		DXFData dxfData=new DXFData(extentAllTemp,outFileDxf.getName(),outFileDxf.getAbsolutePath());
		//レイヤ追加
		dxfData.addLayer(layerName7101,4,0);
		dxfData.addLayer(layerName7102,3,0);
		
		int i=0;
		for(i=0;i<polyline3ds.length;i++){
			// Uses the same every-fifth-step test as processSaveShp to choose between the 7101 and
			// 7102 layer names.
			if((int)(polyline3ds[i].getFirstZ()*1000)%(step*5)==0){
				dxfData.addPolyline(polyline3ds[i],layerName7101);
			} else {
				dxfData.addPolyline(polyline3ds[i],layerName7102);
			}
		}
		
		//実際のデータの範囲を求める
		dxfData.updateDataRect();

		// When a coordinate system is known, DXFData keeps its own decimal settings.
		if(coordSystemNumber==0){
			//座標系番号がないとき
			dxfData.setDecimals(DECIMAL_PLACE_DXF_9,DECIMAL_PLACE_DXF_9,DECIMAL_PLACE_DXF_3);
		}
		
		//テキストファイルへの書き込み
		ArrayList<String>[][] blockAoBList=null;
		
		boolean tanitu=false;//trueのときは一部のデータのみ保存
		if(!hasLicense){
			tanitu=true;//すべて保存できない
		}

		// The save is reported only when writeToFile returns true.
		boolean ret=dxfData.writeToFile(outFileDxf.getAbsolutePath(),blockAoBList,tanitu,landReport);
		if(ret){
			landReport.reportSave(outFileDxf,"ポリラインの数="+Fmt.insertComma(polyline3ds.length));
		}
	}

}
