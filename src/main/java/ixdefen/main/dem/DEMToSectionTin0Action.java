/*
 * Builds a triangulated TIN text file from DEM point files, optionally keeping only points inside
 * bands drawn around the lines and polylines of a DXF file. processDialog shows the dialog, then
 * process00 calls process01, which checks the input files, the region DXF and the output path
 * before handing them to process02. process02 builds a region TIN from the DXF bands when one is
 * given, reads points through readPoint0, readPoint1 and readPoint2, triangulates them, drops
 * long-edged triangles and writes the file. Every later step reads settings from the dialog field,
 * so processDialog must have run first.
 */
package ixdefen.main.dem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFDataUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.dxf.DXFReadUtil;
import ixdefen.tin.TINTxtWriter;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 縦横断Tinを作成する
 */
public class DEMToSectionTin0Action extends WelraTroAction{
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "DEMから縦横断用TIN作成";
	//ダイアログ
	private DEMToSectionTin0Dialog demToSectionTin0Dialog;
	//コンストラクタ　ライセンスが無くても作成する
	public DEMToSectionTin0Action(boolean hasLicense_,AppMediator app){
		super(MENU_NAME,app);
		// The flag is checked twice: processDialog asks for confirmation when it is false, and
		// process02 passes it to the writer as the demo switch.
		this.hasLicense=hasLicense_;
	}
	//メータを実行するためにダイアログを表示する
	public boolean processDialog(){
		//ライセンスが無ければ、一部のデータしか保存しないことを警告する
		if((!this.hasLicense)&&(!appMediator.showConfirmDialog(MENU_NAME,"ライセンスが設定されていないので、一部のデータしか保存しません"))){
			// Declining the confirmation cancels the run before the dialog is shown.
			return false;
		}
		LandFrame landFrame=appMediator.getLandFrame();
		//ダイアログを設定する
		if(demToSectionTin0Dialog==null){
			// The dialog is built, packed and centred only once; later calls just re-initialize it
			// and keep its size and position.
			demToSectionTin0Dialog=new DEMToSectionTin0Dialog(MENU_NAME,appMediator);
			demToSectionTin0Dialog.initialize();
			demToSectionTin0Dialog.pack();
			demToSectionTin0Dialog.setLocationToCenter(landFrame);
		}
		else{
			demToSectionTin0Dialog.initialize();
		}
		demToSectionTin0Dialog.setVisible(true);
		if(!demToSectionTin0Dialog.isOK()){
			return false;
		}
		return true;
	}
	//メジャーを実行する
	public boolean process00(CheckInfo info,CheckInfo confirmInfo,Rect3d boundingRect3d){
		// process01 reports problems through warning dialogs and returns without a value, so this
		// returns true even when no file was written.
		process01(info,confirmInfo,boundingRect3d);
		return true;
	}
	/**
	 * TINのtxtファイルを作成する
	 * 		入力DEMファイルまたは入力フォルダ
	 * 		範囲を指定するDXFファイル
	 * 		ライン・ポリラインからのオフセット
	 * 		三角ポリゴンの辺の最大長
	 * 	処理	
	 * 		ライン・ポリラインから外側へのオフセット区域内の点をDEMから読み込み、
	 * 		三角形分割TINを作成する
	 */
	public void process01(CheckInfo info,CheckInfo confirmInfo,Rect3d boundingRect3d){
		//入力ファイルまたは入力フォルダを取得する
		File[] fileArray;
		// The same setting holds a folder path or a file path, depending on the file-or-folder
		// choice in the dialog.
		String openPoint=demToSectionTin0Dialog.getFolderOpenPoint();
		//入力フォルダを指定する場合
		if(demToSectionTin0Dialog.isFileOrFolderFile()==false){
			//入力フォルダが指定されていない場合
			if(openPoint==null||openPoint.length()==0){
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return;
			}
			//入力フォルダが存在しない場合
			File folder=new File(openPoint);
			if(folder.exists()==false){
				appMediator.showWarningDialog("フォルダ["+openPoint+"]がありません");
				return;
			}
			//入力フォルダが存在するが、フォルダでは無い場合
			if(folder.isDirectory()==false){
				appMediator.showWarningDialog("フォルダ["+openPoint+"]はフォルダではありません");
				return;
			}
			// listFiles returns null when the folder cannot be listed, which is handled like an
			// empty folder.
			File[] list=folder.listFiles();
			if(list==null||list.length==0){
				appMediator.showWarningDialog("フォルダ["+openPoint+"]にファイルがありません");
				return;
			}
			//ファイル形式から拡張子を決める
			String extension="sim";
			// The format flags are tested in order, so if several were set the last one wins; if
			// none is set, "sim" stays the extension.
			if(demToSectionTin0Dialog.isFormatSim()){
				extension="sim";
			}
			if(demToSectionTin0Dialog.isFormatCsv()){
				extension="csv";
			}
			if(demToSectionTin0Dialog.isFormatTxt()){
				extension="txt";
			}
			if(demToSectionTin0Dialog.isFormatXyz()){
				extension="xyz";
			}
			ArrayList<File> fileList=new ArrayList<File>(list.length);
			for(int i=0;i<list.length;i++){
				// Only names ending in the chosen extension are kept, so other files in the folder
				// are ignored.
				if(StringUtil.isSameExtension(list[i].getName(),extension)){
					fileList.add(list[i]);
				}
			}
			if(fileList.isEmpty()){
				appMediator.showWarningDialog("フォルダ["+openPoint+"]には拡張子"+extension+"のファイルがありません");
				return;
			}
			Object[] objectArray=fileList.toArray();
			fileArray=new File[objectArray.length];
			System.arraycopy(objectArray,0,fileArray,0,objectArray.length);
		}
		//入力ファイルを指定する場合
		else{
			//入力ファイルが指定されていない場合
			if(openPoint==null||openPoint.length()==0){
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}
			//入力ファイルが存在しない場合
			File inputFile=new File(openPoint);
			// In single-file mode any existing path is accepted, whatever its extension.
			if(inputFile.exists()==false){
				appMediator.showWarningDialog("入力ファイル「"+inputFile.getAbsolutePath()+"」がありません");
				return;
			}
			fileArray=new File[1];
			fileArray[0]=inputFile;
		}
		//区域のDXFを取得する
		File dxfFile=null;
		if(demToSectionTin0Dialog.isRegionDxf()){
			String dxfPoint=demToSectionTin0Dialog.getOpenDxf();
			// dxfFile stays null when no region DXF is chosen; process02 then keeps every DEM
			// point.
			dxfFile=new File(dxfPoint);
			//区域のDXFファイルが存在しない場合
			if(dxfFile.exists()==false){
				appMediator.showWarningDialog("ファイル["+dxfPoint+"]がありません");
				return;
			}
		}
		//結果のTIN(.txt)ファイルを取得する
		String mshPoint=demToSectionTin0Dialog.getSaveTinTxt();
		File mshFile=new File(mshPoint);
		// These values are only reported here; later steps read them again from the dialog.
		double distance=demToSectionTin0Dialog.getOffsetFromPolyline();
		double maxLength=demToSectionTin0Dialog.getEdgeMaxLength();
		landReport.report(Reportable.REPORT,"ライン・ポリラインからのオフセット = "+distance);
		landReport.report(Reportable.REPORT,"TINの三角ポリゴンの辺の最大長 = "+maxLength);
		//DEMの点列からTINを作成して保存する
		process02(fileArray,dxfFile,mshFile,info,confirmInfo,boundingRect3d);
	}
	//ライン・ポリラインから外側へのオフセット区域内の点をDEMから読み込み、
	//三角形分割TINを作成する
	private void process02(File[] fileArray,File dxfFile,File mshFile,
			CheckInfo info,CheckInfo confirmInfo,Rect3d boundingRect3d){
		TriPointTile triPointTile0=null;
		//区域のDXFが指定されている場合は区域のDXFを読み込む
		if(dxfFile!=null){
			// The region TIN merges one band polygon per DXF line, so a point counts as inside
			// when it falls in any band.
			triPointTile0=createTriPointTile(dxfFile,info,confirmInfo,boundingRect3d);
			if(triPointTile0==null||triPointTile0.size()==0){
				landReport.report(Reportable.WARNING,dxfFile.getAbsolutePath()
						+"から範囲を指定するポリゴンができません");
				return;
			}
			Chk.wrt("DEMToSectionTin0Action::process02 triPointTile0 size = "+triPointTile0.size());
		}
		//1.DEMから点列を読み込む
		Point3d[] point3dArray=readPoint0(fileArray,triPointTile0,info);
		//DEMの点列が無い場合
		if(point3dArray==null){
			if(dxfFile!=null){
				landReport.report(Reportable.WARNING,dxfFile.getAbsolutePath()
						+"のライン・ポリラインからのオフセット内にDEMの点はありません");
			}
			return;
		}
		// The caller's bounding rectangle grows to cover the DEM points, in addition to the DXF
		// lines added in createTriPointTile.
		boundingRect3d.expand(point3dArray);
		//ポリゴン内のxyz点列を報告する
		landReport.report(Reportable.REPORT,"TIN作成で参照するDEMの点数 = "+Fmt.insertComma(point3dArray.length));
		//最大最小エクステントを報告する
		Rect3d rect3d=new Rect3d();
		rect3d.expand(point3dArray);
		landReport.report(Reportable.REPORT,"  東西　"+Fmt.fmt(rect3d.minX,3)+" ～　"+Fmt.fmt(rect3d.maxX,3)+" 幅 = "+Fmt.fmt(rect3d.maxX-rect3d.minX,3));
		landReport.report(Reportable.REPORT,"  南北　"+Fmt.fmt(rect3d.minY,3)+" ～　"+Fmt.fmt(rect3d.maxY,3)+" 高さ = "+Fmt.fmt(rect3d.maxY-rect3d.minY,3));
		landReport.report(Reportable.REPORT,"  標高　"+Fmt.fmt(rect3d.minZ,3)+" ～　"+Fmt.fmt(rect3d.maxZ,3)+" 標高差 = "+Fmt.fmt(rect3d.maxZ-rect3d.minZ,3));
		Chk.wrt("DEMToSectionTin0Action::process02 point3d length = "+point3dArray.length);
		//1'点列からTINを作成する
		measureCountAll=0;
		measureCountCurrent=0;
		measureString0="DEMの点からTIN作成";
		TriPointTile triPointTile=TINUtil.createPointTIN(point3dArray,appMediator.getLandFrame());
		Chk.wrt("DEMToSectionTin0Action::process02 triPointTile1 size = "+triPointTile.size());
		//2.TINから辺の長さが最大長より長い三角ポリゴンを削除する
		measureString0="TINの三角ポリゴンのうち、辺の長さが長い三角ポリゴンを除く";
		// A null result means that no triangle has all its edges within the maximum length, so
		// nothing is written.
		triPointTile=TriPointTileUtil.removeLongEdgeTriangle(triPointTile,demToSectionTin0Dialog.getEdgeMaxLength());
		if(triPointTile==null){
			if(dxfFile!=null){
				landReport.report(Reportable.WARNING,dxfFile.getAbsolutePath()
						+"から作成した三角ポリゴンで、指定された最大辺長より短い辺の三角ポリゴンがありません");
			}
			return;
		}
		//3.TIN(.txt)ファイルに出力する
		measureString0="TIN(.txt)ファイルを保存";
		int triPointCount=triPointTile.size();
		@SuppressWarnings("rawtypes")
		ArrayList triPointList=new ArrayList(triPointCount);
		triPointTile.referTriPoint(triPointList);
		TINTxtWriter mw=new TINTxtWriter(triPointList);
		// Without a license the writer gets demo set to true, which the license confirmation
		// describes as saving only part of the data.
		boolean demo=true;
		if(hasLicense){
			demo=false;
		}
		// The save is recorded in the report only when writing succeeds.
		if(mw.writeTxtFile(mshFile.getAbsolutePath(),true,false,landReport,demo)){
			//保存ファイル情報を作成する
			landReport.reportSave(mshFile,"三角ポリゴン数="+Fmt.insertComma(triPointCount));
		}
	}
	//DXFのライン・ポリラインからオフセットしたポリゴンのTINを作成する
	private TriPointTile createTriPointTile(File dxfFile,
			CheckInfo info,CheckInfo confirmInfo,Rect3d boundingRect3d){
		//DXFを読み込む
		DXFData dxfData=DXFReadUtil.readDxfFileWithoutDisplay(dxfFile,appMediator);
		if(dxfData==null){
			return null;
		}
		//DXFに含まれるポリライン/ライン・レイヤの全ポリライン/ラインを取得する
		Polyline3d[] polyline3dArray=DXFDataUtil.getPolylineAndLine(dxfData);
		if(polyline3dArray==null){
			landReport.report(Reportable.WARNING,dxfFile.getAbsolutePath()
					+"にはライン・ポリラインがありません");
			return null;
		}
		for(int i=0;i<polyline3dArray.length;i++){
			// A clone of each polyline is added to the check info together with its first point.
			Polyline3d polyline3d=(Polyline3d)polyline3dArray[i].clone();
			Point3d gp=polyline3d.getFirstPoint();
			//ポリラインの頂点数を情報作成する
			consecutiveChecked++;
			info.addInfo(consecutiveChecked,"DXFのライン・ポリライン 頂点数="+polyline3d.size(),polyline3d,gp,polyline3d);
		}
		double distance=demToSectionTin0Dialog.getOffsetFromPolyline();
		// The counter is reset after the vertex-count entries, so the next run starts numbering
		// from one.
		consecutiveChecked=0;
		//ポリライン/ラインからオフセットしたポリゴンTINを作成する
		TriPointTile[] triPointTileArray=new TriPointTile[polyline3dArray.length];
		for(int i=0;i<polyline3dArray.length;i++){
			// Each line or polyline becomes a closed band polygon at the given offset, which
			// createLoopTIN then triangulates.
			Polyline3d polygon=Polyline3dUtil.createBandPolygon(polyline3dArray[i],distance,true);
			triPointTileArray[i]=TINUtil.createLoopTIN(polygon.size(),polygon.getX(),polygon.getY(),polygon.getZ(),null,0);
			//レポーティングを作成する
			if(info!=null){
				Polyline3d gp2=(Polyline3d)polygon.clone();
				Point3d gp=polyline3dArray[i].getFirstPoint();
				consecutiveConfirm++;
				confirmInfo.addInfo(consecutiveConfirm,"DXFのライン・ポリラインからのポリゴン",gp2,gp,gp2);
			}
			// The bounding rectangle is expanded by the original line, not by the band polygon.
			boundingRect3d.expand(polyline3dArray[i],false);
		}
		//複数のTINを1つのTINに統合する
		return TriPointTile.createMerged(triPointTileArray);
	}
	//DEMファイルの点列から、範囲TINの外側の点を除いた点列を読み込む
	private Point3d[] readPoint0(File[] fileArray,TriPointTile triPointTile0,CheckInfo info){
		if(fileArray==null||fileArray.length==0){
			return null;
		}
		// The list reserves 3,000,000 entries per file, so two input files reserve 6,000,000 slots
		// in advance.
		ArrayList<Point3d> point3dList=new ArrayList<Point3d>(3000000*fileArray.length);
		for(int i=0;i<fileArray.length;i++){
			boolean isSuccess=this.readPoint1(fileArray[i],triPointTile0,point3dList,info);
			// One failed file aborts the whole read, and points from earlier files are discarded.
			if(isSuccess==false){
				return null;
			}
		}
		if(point3dList.isEmpty()){
			return null;
		}
		Object[] objectArray=point3dList.toArray();
		Point3d[] point3dArray=new Point3d[objectArray.length];
		System.arraycopy(objectArray,0,point3dArray,0,objectArray.length);
		// The progress counters are reset once all files have been read.
		measureCountAll=0;
		measureCountCurrent=0;
		return point3dArray;
	}
	private boolean readPoint1(File file,TriPointTile triPointTile,ArrayList<Point3d> point3dList,CheckInfo info){
		//ファイル形式を取得する
		boolean isSameFormatSim=demToSectionTin0Dialog.isFormatSim();
		demToSectionTin0Dialog.isFormatCsv();
		demToSectionTin0Dialog.isFormatTxt();
		demToSectionTin0Dialog.isFormatXyz();
		//DEMファイルの読み込み指定を取得する
		int indexX=demToSectionTin0Dialog.getColumnIndexXYX();
		int indexY=demToSectionTin0Dialog.getColumnIndexXYY();
		int indexZ=demToSectionTin0Dialog.getColumnIndexXYZ();
		//索引番号の大きい方を取得する
		int maxIndex=Math.max(indexX,indexY);
		maxIndex=Math.max(maxIndex,indexY);
		maxIndex=Math.max(maxIndex,indexZ);
		//測定を開始する
		measureCountAll=file.length();
		measureCountCurrent=0;
		int pointCount=0;
		try{
			FileReader fileReader=new FileReader(file);
			BufferedReader reader=new BufferedReader(fileReader);
			String string=null;
			if(isSameFormatSim){
				//1行を読み込む
				while((string=reader.readLine())!=null){
					measureCountCurrent+=string.length()+2;
					// Only rows starting with "A01" hold points, and field 4 becomes X while field
					// 3 becomes Y; "A01,1,P1,100.0,200.0,5.0" gives x=200.0, y=100.0, z=5.0.
					if(string.regionMatches(0,"A01", 0,3)){
						@SuppressWarnings("rawtypes")
						ArrayList list=StringUtil.parseComma(string);
						if(list.size()>5){
							String sectionName=(String)list.get(1);
							String cpName=(String)list.get(2);
							String xString=(String)list.get(4);
							String yString=(String)list.get(3);
							String zString=(String)list.get(5);
							double xValue=StringUtil.parseDouble(xString);
							double yValue=StringUtil.parseDouble(yString);
							double zValue=StringUtil.parseDouble(zString);
							// Rows with Z at or below -999 are skipped and are not counted.
							if(zValue>-999){
								boolean isSuccess=this.readPoint2(xValue,yValue,zValue,triPointTile,point3dList);
								if(!isSuccess){
									return false;
								}
								pointCount++;
							}
						}
					}
					// Cancelling stops reading this file but still returns true, so the points
					// read so far are kept.
					if(measureCanceled){
						break;
					}
				}
			}
			else{
				//ヘッダ行を読み飛ばす
				if(demToSectionTin0Dialog.hasHeader()){
					reader.readLine();
				}
				//1行を読み込む
				while((string=reader.readLine())!=null){
					measureCountCurrent+=string.length()+2;
					@SuppressWarnings("rawtypes")
					ArrayList list=StringUtil.parseAny(string,", ");
					if(list.size()>maxIndex){
						// X is read from the Y column and Y from the X column, as in the SIM
						// branch; with X=0, Y=1, Z=2, the line "10,20,3" gives x=20, y=10.
						String xString=(String)list.get(indexY);
						String yString=(String)list.get(indexX);
						String zString=(String)list.get(indexZ);
						double xValue=StringUtil.parseDouble(xString);
						double yValue=StringUtil.parseDouble(yString);
						double zValue=StringUtil.parseDouble(zString);
						if(zValue>-999){
							boolean isSuccess=this.readPoint2(xValue,yValue,zValue,triPointTile,point3dList);
							if(!isSuccess){
								return false;
							}
							pointCount++;
						}
					}
					if(measureCanceled){
						break;
					}
				}
			}
			reader.close();
		}
		catch(IOException ex){
			return false;
		}
		// Each file's count of accepted points is reported, and the report view scrolls to the
		// last row.
		landReport.report(Reportable.REPORT,"入力 "+file.getAbsolutePath()+" 点数="+Fmt.insertComma(pointCount));
		appMediator.showReportLastRow();
		return true;
	}
	/**
	 * Always returns true. With a region TIN, a point is kept only when its x,y falls inside one
	 * of its triangles; without one, every point is kept.
	 */
	private boolean readPoint2(double x,double y,double z,TriPointTile triPointTile,ArrayList<Point3d> point3dList){
		if(triPointTile!=null){
			//	点がTINの内部にあるかチェックする
			if(triPointTile.isInTriangle(x,y)){
				point3dList.add(new Point3d(x,y,z));
			}
		}
		else{
			point3dList.add(new Point3d(x,y,z));
		}
		return true;
	}
}
