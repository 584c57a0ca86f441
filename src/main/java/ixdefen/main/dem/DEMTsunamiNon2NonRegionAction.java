/*
 * Rewrites a folder of extension-less, fixed-width grid files of water depth. Inside the closed
 * polygons of a chosen DXF layer, depths are replaced with elevations from a TIN built from .txt
 * files. processDialog checks the input and output folders picked in the dialog. process00 runs
 * process01, which calls process02 to build the TIN and the polygon tile once, loop over the
 * files, and then recentre the 3D view. For each file, process03 opens the output file and a
 * difference DXF, and process04 parses and rewrites the grid, recording each changed point.
 */
package ixdefen.main.dem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.dxf.DXFReadUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

public class DEMTsunamiNon2NonRegionAction extends WelraTroAction {
	public static final String MENU_NAME="水深・標高データ(拡張子なし)をTINで更新(範囲指定)";
	private DEMTsunamiNon2NonRegionDialog demTsunamiNon2NonRegionDialog;
	/**
	 * Set to true only in processDialog, when there is no licence and the user accepts partial
	 * saving; no line here sets it back to false. It is passed to writeToFile for every difference
	 * DXF.
	 */
	private boolean license80=false;
	public DEMTsunamiNon2NonRegionAction(AppMediator appMediator){
		super(MENU_NAME,appMediator);
	}
	/**
	 * Returns false when the dialog is cancelled, a folder is not given, does not exist or is not
	 * a directory, or the input folder lists no entries. The TIN folder and the DXF file are not
	 * checked here; process02 checks them through the create methods.
	 */
	public boolean processDialog(){
		if(!AppOpt.isLicenseOK()){//トレイアル
			if(!appMediator.showConfirmDialog(menuName,"ライセンスが設定されていないので、一部のデータしか保存しません")){
				return false;
			}
			license80=true;
		}

		LandFrame landFrame=appMediator.getLandFrame();
		// The dialog is built and centred once, then reused; initialize is called again on reuse
		// so it starts from reset fields.
		if(demTsunamiNon2NonRegionDialog==null){
			demTsunamiNon2NonRegionDialog=new DEMTsunamiNon2NonRegionDialog(menuName,appMediator);
			demTsunamiNon2NonRegionDialog.initialize();
			demTsunamiNon2NonRegionDialog.pack();
			demTsunamiNon2NonRegionDialog.setLocationToCenter(landFrame);
		}else{
			demTsunamiNon2NonRegionDialog.initialize();
		}
		demTsunamiNon2NonRegionDialog.show();
		if(!demTsunamiNon2NonRegionDialog.isOK()) return false;
		String openNon=demTsunamiNon2NonRegionDialog.getOpenNon();//対象フォルダ
		if(openNon==null || openNon.length()==0){
			appMediator.showWarningDialog("対象フォルダが指定されていません");
			return false;
		}
		File fOpenNon=new File(openNon);
		if(!fOpenNon.exists()){
			appMediator.showWarningDialog("対象フォルダ["+openNon+"]がありません");
			return false;
		}
		if(!fOpenNon.isDirectory()){
			appMediator.showWarningDialog("対象フォルダ["+openNon+"]はフォルダではありません");
			return false;
		}
		// listFiles returns null on an I/O error. Subfolders count as entries here, but process02
		// counts only regular files.
		File[] fileOpen=fOpenNon.listFiles();
		if(fileOpen==null || fileOpen.length==0){
			appMediator.showWarningDialog("対象フォルダ["+openNon+"]にファイルがありません");
			return false;
		}
		
		String saveNon=demTsunamiNon2NonRegionDialog.getSaveNon();//出力フォルダ
		if(saveNon==null || saveNon.length()==0){
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return false;
		}
		File fSaveNon=new File(saveNon);
		if(!fSaveNon.exists()){
			appMediator.showWarningDialog("出力フォルダ["+saveNon+"]がありません");
			return false;
		}
		if(!fSaveNon.isDirectory()){
			appMediator.showWarningDialog("出力フォルダ["+saveNon+"]はフォルダではありません");
			return false;
		}
		return true;
	}
	/**
	 * Always returns true; failures and cancellation are reported through landReport instead.
	 */
	public boolean process00(CheckInfo checkInfoBefore,CheckInfo checkInfoAfter,Rect3d totalDataBox,GeoStateEdit geoStateEdit){
		process01(checkInfoBefore,checkInfoAfter,totalDataBox,geoStateEdit);
		return true;
	}
	private void process01(CheckInfo checkInfoBefore,CheckInfo checkInfoAfter,Rect3d totalDataBox,GeoStateEdit geoStateEdit){
		process02(checkInfoBefore,checkInfoAfter,totalDataBox);
		if(measureCanceled){
			landReport.report(Reportable.REPORT,"処理が途中でキャンセルされました");
		}else{
			// Only when the application has no total data box yet is the totalDataBox argument
			// added as the map rectangle, and the view centre taken as the reference coordinate.
			if(appMediator.getTotalDataBox()==null){
				TrunkScene trunkScene=appMediator.getTrunkScene();
				if(trunkScene!=null){
					trunkScene.addMapRectangle(totalDataBox,false);
					Point3d refCoord=trunkScene.getCenter();
					if(refCoord!=null){
						appMediator.updateRefCoord(refCoord,0,0);
					}
				}
			}
		}
		
		
		// Runs whether or not processing was cancelled. If the scene has no centre, it falls back
		// to the application's total data box before updating the reference coordinate.
		TrunkScene trunkScene=appMediator.getTrunkScene();
		if(trunkScene!=null){
			Point3d refCoord=trunkScene.getCenter();
			if(refCoord==null){
				Rect3d rect3d=appMediator.getTotalDataBox();
				if(rect3d!=null){
					trunkScene.addMapRectangle(rect3d,false);
					refCoord=trunkScene.getCenter();
				}
			}
			if(refCoord!=null){
				appMediator.updateRefCoord(refCoord,0,0);
			}
		}
	}
	private void process02(CheckInfo checkInfoBefore,CheckInfo checkInfoAfter,Rect3d totalDataBox){
		
		String openNon=demTsunamiNon2NonRegionDialog.getOpenNon();//対象フォルダ
		File fOpenNon=new File(openNon);
		// The folder is listed again because its contents may differ from what processDialog saw.
		File[] fileArray=fOpenNon.listFiles();
		if(fileArray==null || fileArray.length==0) {
			ErrorLog.println("DEMTsunamiNon2NonRegionAction::process02 null fileOpen");
			return;
		}
		
		String saveNon=demTsunamiNon2NonRegionDialog.getSaveNon();//出力フォルダ
		File fSaveNon=new File(saveNon);
		if(!fSaveNon.exists()){
			landReport.report(Reportable.WARNING,"出力フォルダ["+fSaveNon+"]がありません");
			return;
		}
		
		// Both tiles are built once and shared by every file; if either cannot be built, no file
		// is written.
		TriPointTile triPointTileTin=createTriPointTileTin();
		if(triPointTileTin==null) return;
		
		TriPointTile triPointTileDxf=createTriPointTileDxf();
		if(triPointTileDxf==null) return;
		
		//ファイル数をカウント
		int fileCountAll=0;
		// The progress total counts every regular file, including ones with an extension that are
		// skipped later. With 10 files of which 2 have an extension, the last progress text reads
		// "8 / 10".
		for(int id=0;id<fileArray.length;id++){
			if(fileArray[id].isFile()){
				fileCountAll++;
			}
		}
		if(fileCountAll==0) {
			landReport.report(Reportable.WARNING,"フォルダ「"+fOpenNon.getAbsolutePath()+"にファイルがありません");
			return;
		}
		int measureCount=0;
		for(int id=0;id<fileArray.length;id++){
			if(fileArray[id].isFile()){
				String fileName=fileArray[id].getName();

				
				String ext=StringUtil.getExtension(fileName);//拡張子
				
				//拡張子のあるファイルはスキップ
				
				
				if(ext!=null){
					landReport.report(Reportable.WARNING,"「"+fileName+"」は変換対象外です");
				}else{
					measureCount++;
					measureString0=measureCount+" / "+fileCountAll+" "+fileArray[id].getName();
					process03(fileArray[id],
						triPointTileTin,
						triPointTileDxf,
						fSaveNon,
						checkInfoBefore,
						checkInfoAfter);
					System.gc();
					// Cancellation is checked only between files, so a file already being
					// converted is always finished.
					if(measureCanceled) break;
				}
			}
		}
	}
	private void process03(
		File fileOpenNon,
		TriPointTile triPointTileTin,
		TriPointTile triPointTileDxf,
		File fSaveNon,
		CheckInfo checkInfoBefore,
		CheckInfo checkInfoAfter){
		PrintStream ps=null;File fSave=null;
		FileOutputStream fileOutputStream=null;
		
		String nmFileWrite=fileOpenNon.getName();
		fSave=new File(fSaveNon,nmFileWrite);
		// Opening a FileOutputStream truncates its file, so writing to the input itself would
		// empty it before process04 reads it.
		if(fSave.getAbsoluteFile().equals(fileOpenNon.getAbsoluteFile())){
			landReport.report(Reportable.WARNING,"ファイル["+fileOpenNon+"]は出力先と同じなのでスキップします");
			return;
		}
		try{
			fileOutputStream=new FileOutputStream(fSave);
			ps=new PrintStream(fileOutputStream);
		}catch(IOException ioe){
			ErrorLog.println("DEMTsunamiNon2NonRegionAction::process03 IOException for SaveNon");
			ioe.printStackTrace();
			return;
		}
		
		
		
		// The difference DXF goes into the output folder, named after the input file; all its
		// lines go on layer "0".
		File dxfSave=new File(fSaveNon,"標高差確認用"+fileOpenNon.getName()+".dxf");
		DXFData dxfData=new DXFData(null,dxfSave.getName(),dxfSave.getAbsolutePath());
		dxfData.addLayer("0",7,0);
		
		
		
		Point3d []pointInFile=process04(fileOpenNon,triPointTileTin,triPointTileDxf,ps,dxfData,checkInfoAfter);
		
		// When process04 fails, the partly written output file is closed and left in place, and no
		// difference DXF is written.
		if(pointInFile==null){
			ps.close();
			landReport.report(Reportable.WARNING,"ファイル["+fileOpenNon+"」はスキップします");
			return;
		}
		if(ps!=null){//PrintStreamで書き込んだファイルを閉じる
			ps.close();
			landReport.report(Reportable.REPORT,"保存 "+fSave.getAbsolutePath());
			landReport.report(Reportable.SEPARATOR,"");
			appMediator.showReportLastRow();
		}
		
		if(dxfData!=null){//標高差確認用DXFファイルに保存
			dxfData.updateDataRect();
			// license80, the trial flag from processDialog, is passed to the writer; a failed
			// write ends the method without the success report.
			if(!dxfData.writeToFile(dxfData.getFullName(),null,license80,landReport)) return;
			landReport.report(Reportable.REPORT,"ファイル["+dxfData.getFullName()+"]を保存しました");

		}
	}
	public Point3d[] process04(
		File file,
		TriPointTile triPointTileTin,
		TriPointTile triPointTileDxf,
		PrintStream ps,
		DXFData dxfData,
		CheckInfo checkInfoAfter){
		// The whole file is read into memory before parsing. An empty file, a missing file and a
		// read error each make the method return null.
		ArrayList arrayListRow=new ArrayList(100000);
		try {
			FileReader fileReader=new FileReader(file);
			BufferedReader reader = new BufferedReader(fileReader);
			String row;
			while((row=reader.readLine())!=null){
				arrayListRow.add(row);
			}
			reader.close();
			if(arrayListRow.isEmpty()){
				landReport.report(Reportable.WARNING,"ファイル["+file+"」は空白です");
				return null;
			}
		} catch (FileNotFoundException e) {
			landReport.report(Reportable.WARNING,"ファイル["+file.getAbsolutePath()+"]が見つかりません");
			return null;
		} catch (IOException e) {
			landReport.report(Reportable.WARNING,"ファイル["+file.getAbsolutePath()+"]のリードでエラーが発生しました");
			return null;
		}

		
		Object[] objectPoint=arrayListRow.toArray();
		
		
		// Widths of the header fields; a header line shorter than their sum, 80 characters,
		// leaves the missing fields short or empty.
		int[]colArray={5,5,10,10,10,10,10,5,5,10};//1行目の各項目の桁数
		int p=0;
		
		//1行のフォーマットを報告
		String formatRow=(String)objectPoint[0];
		String []strCol=new String[colArray.length];
		int p1=0;
		int count=0;
		for(int i=0;i<colArray.length;i++){
			strCol[i]=Util.substring(formatRow,p1,p1+colArray[i]);
			p1+=colArray[i];
		}
		landReport.report(Reportable.REPORT,file.getAbsolutePath());
		// p steps through strCol in header order, so each label must stay in the same position as
		// its column width.
		landReport.report(Reportable.REPORT," NX X方向の格子点数 = ["+strCol[p++]+"]");
		landReport.report(Reportable.REPORT," NY Y方向の格子点数 = ["+strCol[p++]+"]");
		landReport.report(Reportable.REPORT," DELX 格子サイズ(m) = ["+strCol[p++]+"]");
		landReport.report(Reportable.REPORT," XMIN 格子点(1,NY)のX座標(数学座標km) = ["+strCol[p++]+"]");
		landReport.report(Reportable.REPORT," YMIN 格子点(1,NY)のY座標(数学座標km) = ["+strCol[p++]+"]");
		landReport.report(Reportable.REPORT," XMAX 格子点(NX,1)のX座標(数学座標km) = ["+strCol[p++]+"]");
		landReport.report(Reportable.REPORT," YMAX 格子点(NX,1)のY座標(数学座標km) = ["+strCol[p++]+"]");
		landReport.report(Reportable.REPORT," NR 格子領域番号 = ["+strCol[p++]+"]");
		landReport.report(Reportable.REPORT," DEP 水深値(T.P.-m) = ["+strCol[p++]+"]");
		// p is reset so the index constants below pick the same fields in the same order as the
		// report.
		p=0;
		
		
		int pNX=p++;
		int pNY=p++;
		int pDELX=p++;
		
		int pXMIN=p++;
		int pYMIN=p++;
		
		int pXMAX=p++;
		int pYMAX=p++;

		int nx=StringUtil.parseInt(strCol[pNX]);
		int ny=StringUtil.parseInt(strCol[pNY]);
		double delx=StringUtil.parseDouble(strCol[pDELX]);
		// XMIN and YMIN are given in km and converted to metres, for example 1.5 km becomes
		// 1500.0; DELX is already in metres.
		double xmin=StringUtil.parseDouble(strCol[pXMIN])*1000.0;
		double ymin=StringUtil.parseDouble(strCol[pYMIN])*1000.0;
		StringUtil.parseDouble(strCol[pXMAX]);
		StringUtil.parseDouble(strCol[pYMAX]);

		
		double delxHalf=delx/2.0;
		Chk.wrt("DEMTsunamiNon2NonRegionAction::process04 gridHalf="+delxHalf+" "+file.getName());
		ArrayList arrayListPoint3d=new ArrayList(100000);
		int indexX=0;
		// The first data line holds the top grid row, so indexY starts at ny-1 and counts down.
		int indexY=ny-1;
		
		// The header line is copied to the output unchanged.
		if(ps!=null) ps.println(formatRow);
		Point4d point4dSrf=new Point4d();
		int countTin=0;
		measureCountAll=objectPoint.length;
		for(int iRow=1;iRow<objectPoint.length;iRow++){//1行目はヘッダなので飛ばす
			measureCountCurrent=iRow;
			String rowMain=(String)objectPoint[iRow];
			int rowMainLength=rowMain.length();
			int dataSp=0;
			// Each data line holds up to colArray.length (10) cells of 8 characters each; cell col
			// covers characters 8*col to 8*col+8. A line that ends before a full cell stops the
			// loop, and any partial tail is ignored.
			for(int col=0,dataSpIndex=col+1;col<colArray.length;col++,dataSpIndex++){
				if(dataSpIndex*8>rowMainLength) break;
				String oneGrid=rowMain.substring(8*col,8*dataSpIndex);
				// A single non-numeric cell makes the whole file fail with null.
				if(!StringUtil.isNumber(StringUtil.removeFirstSpace(oneGrid))){
					landReport.report(Reportable.WARNING,"ファイル["+file+"」の"+(iRow+1)+"行の"+(col+1)+"番目の文字列「"+oneGrid+"」は数値ではありません");
					return null;
				}
				// Points sit at cell centres: half a cell right of the left edge and half a cell
				// below the row line. With xmin=1000, delx=50 and indexX=2, x=1000+100+25=1125;
				// with ymin=2000 and indexY=3, y=2000+150-25=2125.
				double x=xmin+indexX*delx+delxHalf;
				double y=ymin+indexY*delx-delxHalf;
				double z=StringUtil.parseDouble(oneGrid);
				Point3d point3d=new Point3d(x,y,z);
				arrayListPoint3d.add(point3d);
				if(ps!=null){

					// Cell values are depths (positive downward), so the elevation is their
					// negative; topo keeps this value unless the TIN replaces it.
					double topo=-z;
					
					// The DXF polygon tile serves only as a containment test. Only points inside
					// it query the TIN, and if the TIN gives no elevation there, the original
					// value is kept.
					if(triPointTileDxf.isInTriangle(x,y)){
						point4dSrf.x=x; point4dSrf.y=y;
						if(triPointTileTin.getElevationOnTin(point4dSrf)){
							topo=point4dSrf.z;
							countTin++;
							
							if(checkInfoAfter!=null){
								// Check entries need a change of at least 0.01, but the DXF line
								// is drawn for any change. For example, z=3.00 with a TIN
								// elevation of -2.995 differs by 0.005, which yields a DXF line
								// but no check entry.
								if(Math.abs(topo+z)>=0.01){
									Polyline3d polylineVec=new Polyline3d(2);
									polylineVec.add(x,y,-z);
									polylineVec.add(x,y,topo);
									Point3d location3d=new Point3d(x,y,topo);
									// consecutiveConfirm keeps counting across all files, so entry
									// numbers stay unique for the whole run.
									consecutiveConfirm++;
									checkInfoAfter.addInfo(consecutiveConfirm,
										"DXFのポリゴン内でZ値を変更 "+Fmt.fmt(-z,2)+" -> "+Fmt.fmt(topo,2),
										polylineVec,
										location3d,
										polylineVec);	
								
								}
							}
						}
							
					}
					
					// The result is turned back into a depth with 2 decimals and padded to 8
					// characters, matching the input cell width.
					ps.print(Fmt.pad(8,Fmt.fmt(-topo,2)));
					if(dxfData!=null){
						if(topo!=-z){
							dxfData.addLine(x,y,-z,x,y,topo,"0");	
						}
					}
					
				}
				indexX++;
				// indexX is not reset at the end of a line, so a grid row wider than 10 cells
				// spans several lines. With nx=25, a row takes lines of 10, 10 and 5 cells, and
				// the break skips any cells after the 25th on the last line.
				if(indexX>=nx){
					indexX=0;
					indexY--;
					break;//不要なグリッドを読み飛ばす
				}
				dataSp+=8;
			}
			// One newline is written per input data line, so the output keeps the input's line
			// layout.
			if(ps!=null){
				ps.println();
			}
		}
		Chk.wrt("DEMTsunamiNon2NonRegionAction::process04 last indexX="+indexX);
		Chk.wrt("DEMTsunamiNon2NonRegionAction::process04 last indexY="+indexY);
		// No points remain when the file has only its header line or every data line is shorter
		// than 8 characters.
		if(arrayListPoint3d.isEmpty()){
			landReport.report(Reportable.WARNING,"ファイル["+file+"」の点がありません");
			return null;
		}
		Object []objectPoint3d=arrayListPoint3d.toArray();
		Point3d[]point3dArray=new Point3d[objectPoint3d.length];
				
		System.arraycopy(objectPoint3d, 0, point3dArray, 0, objectPoint3d.length);
		Chk.wrt("DEMTsunamiNon2NonRegionAction::process04 point3d.length "+point3dArray.length);
		if(triPointTileTin!=null && ps!=null){
			landReport.report(Reportable.REPORT,"TINから標高値を取得した点数="+countTin);
		}
		return point3dArray;
	}
	private TriPointTile createTriPointTileTin(){
		
		String openTin=demTsunamiNon2NonRegionDialog.getOpenTin();//参照するTINフォルダ
		if(openTin==null || openTin.length()==0){
			landReport.report(Reportable.WARNING,"TINのフォルダがダイアログで指定されていません");
			return null;
		}
		File fOpenTin=new File(openTin);
		
		if(!fOpenTin.exists()){
			landReport.report(Reportable.WARNING,"TINのフォルダ["+fOpenTin+"]がありません");
			return null;
		}
		
		// A null result means no .txt files were found; files that TINTxtReader cannot turn into a
		// tile are skipped.
		File txtArray[]=TXTFileUtil.listupTxtFiles(fOpenTin,landReport);
		
		
		if(txtArray==null){
			landReport.report(Reportable.WARNING,"TINのフォルダ["+fOpenTin+"]には.txtファイルがありません");
			return null;
		}
		ArrayList arrayListTri=new ArrayList(txtArray.length);
		for(int i=0;i<txtArray.length;i++){
			TriPointTile triNode=TINTxtReader.createTriPointTile(txtArray[i],landReport);
			if(triNode!=null) arrayListTri.add(triNode);
		}
		
		// All readable TIN files are merged into one tile, so an elevation can come from any of
		// them.
		TriPointTile triPointTile=TriPointTile.createMerged(arrayListTri);
		landReport.report(Reportable.REPORT,fOpenTin.getAbsolutePath()+"参照するTINのポリゴン数="+triPointTile.size());
		return triPointTile;
	}

	
	
	private TriPointTile createTriPointTileDxf(){
		String openDxf=demTsunamiNon2NonRegionDialog.getOpenDxf();//DXFファイル
		if(openDxf==null || openDxf.length()==0){
			landReport.report(Reportable.WARNING,"DXFファイルがダイアログで指定されていません");
			return null;
		}
		File fOpenDxf=new File(openDxf);
		if(!fOpenDxf.exists()){
			landReport.report(Reportable.WARNING,"DXFファイル["+fOpenDxf+"]がありません");
			return null;
		}
		DXFData dxfData=DXFReadUtil.readDxfFileWithoutDisplay(fOpenDxf,appMediator);
		if(dxfData==null){
			landReport.report(Reportable.WARNING,"DXFファイル["+fOpenDxf+"]がリードできません");
			return null;
		}
		
		String layerName=demTsunamiNon2NonRegionDialog.getLayerName();//DXFのレイヤー
		DXFLayer dxfLayer=dxfData.getDxfLayer(layerName);
		if(dxfLayer==null){
			landReport.report(Reportable.WARNING,"DXFファイル["+fOpenDxf+"]にレイヤ「"+layerName+"」がありません");
			return null;
		}
		DXFPolyline []dxfPolyline=dxfLayer.getPolylineArray();
		if(dxfPolyline==null || dxfPolyline.length==0){
			landReport.report(Reportable.WARNING,"DXFファイル「"+fOpenDxf+"」のレイヤ「"+layerName+"」にポリラインがありません");
			landReport.report(Reportable.REPORT,fOpenDxf.getName()+"から参照したレイヤ=「"+layerName+"」のポリライン数="+(dxfPolyline==null?0:dxfPolyline.length));
			return null;
		}
		
		ArrayList arrayListTri=new ArrayList(dxfPolyline.length);
		int countClosed=0;
		Polyline3d polyline3d;
		for(int i=0;i<dxfPolyline.length;i++){
			// Only closed polylines form polygons; open ones are counted in the total but
			// otherwise ignored.
			if(dxfPolyline[i].isClosed()){
				countClosed++;
				polyline3d=dxfPolyline[i].createPolyline3d();
				
				
				

				// A negative signed 2D area means the vertices run clockwise.
				if(polyline3d.getArea2D()<0.0){//計算領域は左回りとする
					polyline3d.reverse();
				}
				
				// Each closed polygon is triangulated on its own; a polygon that cannot be
				// triangulated yields null and drops out without a warning.
				TriPointTile triPointTile=TINUtil.createLoopTIN(
					polyline3d.size(),
					polyline3d.getX(),
					polyline3d.getY(),
					polyline3d.getZ(),
					null,
					0.0);
				if(triPointTile!=null) arrayListTri.add(triPointTile);
			}
		}
		// Separate warnings tell apart a layer with no closed polylines and one whose closed
		// polylines all failed to triangulate.
		if(countClosed==0){
			landReport.report(Reportable.WARNING,"DXFファイル「"+fOpenDxf+"」のレイヤ「"+layerName+"」には閉じたポリラインがありません");
			return null;
		}
		
		
		if(arrayListTri.isEmpty()){
			landReport.report(Reportable.WARNING,"DXFファイル「"+fOpenDxf+"」のレイヤ「"+layerName+"」からポリゴンが作成できません");
			return null;
		}

		// The merged tile is what process04 queries with isInTriangle to decide which grid points
		// to update.
		TriPointTile triPointTile=TriPointTile.createMerged(arrayListTri);
		landReport.report(Reportable.REPORT,fOpenDxf.getName()+"から参照したレイヤ=「"+layerName+"」");
		landReport.report(Reportable.REPORT,fOpenDxf.getName()+"から参照したレイヤ=「"+layerName+"」のポリライン数="+dxfPolyline.length);
		landReport.report(Reportable.REPORT,fOpenDxf.getName()+"から参照したレイヤ=「"+layerName+"」の閉じたポリライン数="+countClosed);
		landReport.report(Reportable.REPORT,fOpenDxf.getName()+"から作成したTINのポリゴン数="+triPointTile.size());
		return triPointTile;
	}
}
