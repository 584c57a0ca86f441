/*
 * Builds a level-of-detail tree of elevation differences from two LOD terrain files chosen in a
 * dialog, and packs it into one .lod zip. process01 reads a base and a reference dataset, takes
 * the overlap of their extents, and works out how many quadtree levels of 50-cell square tiles are
 * needed to cover it. processLowest splits the root square recursively and, for each finest tile,
 * samples both datasets at cell centres, keeping points where both gave a value; these go into a
 * temporary zip for the lowest level. processMiddle then fills each coarser level from the temp
 * zip of the level below. Finally each node's lod.lod header is written, and the temp zips are
 * appended to the output and deleted.
 */
package ixdefen.main.lod;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.file.zip.ZIPMultiInput;
import ixdefen.file.zip.ZIPMultiOutput;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Point4dStream;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

/**
 * Keeps the dialog between runs; the progress fields measureCountAll, measureCountCurrent,
 * measureCanceled and the consecutive counters are inherited from WelraTroAction and shared by the
 * recursive steps below.
 */
public class LODConvertLod2DiffAction extends WelraTroAction {
	/**
	 * Created on the first run and reused afterwards; process01 reads every input path, the grid
	 * size and the offset option from it, so processDialog must have run first.
	 */
	private LODConvertLod2DiffDialog lodConvertLod2DiffDialog;
	/**
	 * Name of the per-tile difference file, used both as a zip entry name and as a file name in a
	 * tile folder.
	 */
	static final String FILE_NAME_DIFF_PT4="diff.pt4";
	/**
	 * Upper bound on quadtree levels; the doubling search in process01 gives up after this many
	 * tries.
	 */
	private static final int MAX_LEVEL_COUNT=16;
	/**
	 * Cells per tile side at every level, so each tile holds at most 50 x 50 = 2500 points.
	 */
	private static final int GRID_COUNT=50;
	/**
	 * Passed to PointChecker as its per-tile point setting when processMiddle gathers points.
	 */
	private static final int POINT_PER_TILE=10;
	/**
	 * Passed to Point4dStream.readBinaryFile when a node's points are read back.
	 */
	private static final int RECTANGLE_PER_TILE=1;
	/**
	 * Prefix of every zip entry written by this action.
	 */
	private static final String ZIP_ROOT_NAME="LOD";


	public LODConvertLod2DiffAction(AppMediator oAppMediator) {
		super("TINのLODから標高差のLOD作成",oAppMediator);
	}
	/**
	 * Resets the progress measure, then shows the dialog, building and centering it only the first
	 * time; returns whether the user confirmed with OK.
	 */
	public boolean processDialog() {
		super.measureInitialize();
		LandFrame oLandFrame=appMediator.getLandFrame();
		if(this.lodConvertLod2DiffDialog==null){
			this.lodConvertLod2DiffDialog=new LODConvertLod2DiffDialog("TINのLODから標高差のLOD作成",appMediator);
			this.lodConvertLod2DiffDialog.initialize();
			this.lodConvertLod2DiffDialog.pack();
			lodConvertLod2DiffDialog.setLocationToCenter(oLandFrame);
		}
		else{
			this.lodConvertLod2DiffDialog.initialize();
		}
		this.lodConvertLod2DiffDialog.setVisible(true);
		if(!this.lodConvertLod2DiffDialog.isOK()){
			return false;
		}
		return true;
	}
	/**
	 * Runs the conversion and returns true whether or not process01 stopped early with a warning.
	 */
	public boolean process00(CheckInfo oChecked,CheckInfo oConfirmed,Rect3d oRect3d) {
		this.process01(oChecked,oConfirmed,oRect3d);
		return true;
	}
	private void process01(CheckInfo oChecked,CheckInfo oConfirmed,Rect3d oRect3d) {
		LandReport oReport=appMediator.getLandReport();
		// Both inputs must exist before anything is read; each failure shows a warning and ends
		// the run.
		File oFileBase=new File(this.lodConvertLod2DiffDialog.getOpenBase());
		if(!oFileBase.exists()){
			appMediator.showWarningDialog("TINのLODから標高差のLOD作成",oFileBase.getAbsolutePath()+"がありません");
			return;
		}
		File oFileRefer=new File(this.lodConvertLod2DiffDialog.getOpenRefer());
		if(!oFileRefer.exists()){
			appMediator.showWarningDialog("TINのLODから標高差のLOD作成",oFileRefer.getAbsolutePath()+"がありません");
			return;
		}
		// One reader instance loads both files; a null result means the read failed.
		LODReadLodAction oLODReadLodAction=new LODReadLodAction("開く LOD(.lod)3",appMediator);
		LODDataNode oDataNodeBase=oLODReadLodAction.process2(oFileBase,false);
		if(oDataNodeBase==null){
			appMediator.showWarningDialog("TINのLODから標高差のLOD作成",oFileBase.getAbsolutePath()+"のリードで問題が発生しました");
			return;
		}
		oReport.report(Reportable.REPORT,oFileBase.getAbsolutePath()+" リード");
		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();
		LODDataNode oDataNodeRefer=oLODReadLodAction.process2(oFileRefer,false);
		if(oDataNodeRefer==null){
			appMediator.showWarningDialog("TINのLODから標高差のLOD作成",oFileRefer.getAbsolutePath()+"のリードで問題が発生しました");
			return;
		}
		oReport.report(Reportable.REPORT,oFileRefer.getAbsolutePath()+" リード");
		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();
		// The extent of each dataset is accumulated into an empty rectangle; an invalid result
		// means no extent could be found.
		Rect2d oRect2dBase=new Rect2d();
		oDataNodeBase.expandRect2d(oRect2dBase);
		if(!oRect2dBase.isValid()){
			appMediator.showWarningDialog("TINのLODから標高差のLOD作成",oFileBase.getAbsolutePath()+"のデータ範囲が取得できません");
			return;
		}
		Rect2d oRect2dRefer=new Rect2d();
		oDataNodeRefer.expandRect2d(oRect2dRefer);
		if(!oRect2dRefer.isValid()){
			appMediator.showWarningDialog("TINのLODから標高差のLOD作成",oFileRefer.getAbsolutePath()+"のデータ範囲が取得できません");
			return;
		}
		// Differences exist only where both datasets overlap, so the grid is laid over the
		// intersection; a null intersection ends the run.
		Rect2d oRect2dIntersect=oRect2dBase.getIntersection(oRect2dRefer);
		if(oRect2dIntersect==null){
			appMediator.showWarningDialog("TINのLODから標高差のLOD作成",oFileBase.getAbsolutePath()+"の範囲と"+oFileRefer.getAbsolutePath()+"の範囲が重なっていません");
			return;
		}
		double gridSize0=this.lodConvertLod2DiffDialog.getGridSize();
		Chk.wrt("LODConvertLod2DiffAction::process01 gridSize0="+gridSize0);
		Rect2d oGridRect2d=Rect2d.createCoverRect2d(oRect2dIntersect.minX,oRect2dIntersect.minY,oRect2dIntersect.maxX,oRect2dIntersect.maxY,gridSize0,gridSize0);
		// With this option the grid rectangle grows by half a cell on each side; for gridSize0 = 2
		// every edge moves out by 1, so each span grows by 2.
		if(this.lodConvertLod2DiffDialog.isGridOffsetFalse()){
			double dblHosei=gridSize0/2.0;
			oGridRect2d.minX-=dblHosei;
			oGridRect2d.minY-=dblHosei;
			oGridRect2d.maxX+=dblHosei;
			oGridRect2d.maxY+=dblHosei;
		}
		double sizeX=oGridRect2d.maxX-oGridRect2d.minX;
		double sizeY=oGridRect2d.maxY-oGridRect2d.minY;
		Chk.wrt("LODConvertLod2DiffAction::process01 X "+oGridRect2d.minX+" , "+oGridRect2d.maxX+" sizeX="+sizeX);
		Chk.wrt("LODConvertLod2DiffAction::process01 Y "+oGridRect2d.minY+" , "+oGridRect2d.maxY+" sizeY="+sizeY);
		// A finest tile always spans GRID_COUNT cells, so at gridSize0 = 1 it is 50 wide.
		double sizeTile0=(double)GRID_COUNT*gridSize0;	//１ツリーのサイズ
		Chk.wrt("LODConvertLod2DiffAction::process01 sideSize="+sizeTile0);
		double dblSizeTmp=sizeTile0;
		// Doubles the tile side until one square covers both spans; the level count is the number
		// of sizes tried. Example: gridSize0 = 1, sizeX = 180, sizeY = 90 tries 50, 100, then 200,
		// giving countLevel = 3 and leaving dblSizeTmp = 200 as the root side, because the loop
		// breaks before doubling again.
		int countLevel=-1;
		for(int ii=0;ii<MAX_LEVEL_COUNT;ii++){
			Chk.wrt("LODConvertLod2DiffAction::process01 ii="+ii+" sizeTmp="+dblSizeTmp);
			if(dblSizeTmp>=sizeX&&dblSizeTmp>=sizeY){
				countLevel=ii+1;
				break;
			}
			dblSizeTmp*=2.0;
		}
		Chk.wrt("LODConvertLod2DiffAction::process01 levelCount="+countLevel);
		// Still -1 when sixteen sizes were not enough.
		if(countLevel<0){
			appMediator.showWarningDialog("TINのLODから標高差のLOD作成","グリッドサイズに対してデータ範囲が広すぎます");
			return;
		}
		// Index 0 is the root and holds the coarsest grid; each level below halves it. In the
		// example above aGridSize is {4, 2, 1}, so every level's tile side divided by its grid
		// size stays 50.
		double[] aGridSize=new double[countLevel];	//レベルごとのグリッドサイズ
		double dblGridTmp=gridSize0;
		for(int ii=countLevel-1;ii>=0;ii--){
			aGridSize[ii]=dblGridTmp;
			dblGridTmp*=2.0;
		}
		for(int ii=0;ii<aGridSize.length;ii++){
			Chk.wrt("LODConvertLod2DiffAction::process01 gridsize1["+ii+"]="+aGridSize[ii]);
		}
		// A full quadtree has 1 + 4 + 16 + ... nodes; three levels give 21.
		int countFolderAll=0;	//最終的にフォルダはいくつ必要か
		int countFolder2=1;
		for(int ii=0;ii<countLevel;ii++){
			countFolderAll+=countFolder2;
			countFolder2*=4;
		}
		// This first total only serves the first pass; it is replaced once the pruned tree is
		// known.
		this.measureCountAll=countFolderAll+countFolderAll;	//ファイルはフォルダごとに１つ＝フォルダ数
		this.measureCountCurrent=0;
		String strFileLod=StringUtil.appendExtension(this.lodConvertLod2DiffDialog.getSaveLod(),"lod",true);
		File oFileLodTop=LODConvertPnt2LodAction.getTopFolder(strFileLod);
		// The root square starts at the grid rectangle's lower-left corner and uses the covering
		// side found above, so on the shorter axis it may reach past the grid rectangle.
		Rect2d oRect2dRoot=new Rect2d(oGridRect2d.minX,oGridRect2d.minY,oGridRect2d.minX+dblSizeTmp,oGridRect2d.minY+dblSizeTmp);
		DataSetNode oDataSetNodeRoot=new DataSetNode(0,"",oFileLodTop,oRect2dRoot,aGridSize[0]);
		// Temporary zips, one per level, are created in the dialog's temp folder, which must
		// already exist.
		File oFolderTmp=new File(this.lodConvertLod2DiffDialog.getFolderTmp());
		if(!oFolderTmp.exists()){
			appMediator.showWarningDialog("TINのLODから標高差のLOD作成","一時ファイルのフォルダ「"+oFolderTmp.getAbsolutePath()+"」がありません");
			return;
		}
		ZIPMultiOutput oZIPMultiOutput=null;
		ZIPMultiInput oZIPMultiInput=null;
		// aFileTmp[i] will hold the diff.pt4 entries of level i; an IOException while creating
		// them is only logged.
		File[] aFileTmp=new File[countLevel];
		try{
			for(int ii=0;ii<aFileTmp.length;ii++){
				aFileTmp[ii]=File.createTempFile("diff_pt4_"+Fmt.fmtZero(ii,3)+"_",".0000.tmp",oFolderTmp);
			}
		}
		catch(IOException e){
			ErrorLog.println("LODConvertLod2DiffAction::process01 IOException fileTmpPnt");
		}
		// The first pass writes only the lowest level, into the last temp file.
		oZIPMultiOutput=new ZIPMultiOutput(aFileTmp[countLevel-1]);
		this.consecutiveChecked=0;	//チェック進捗
		this.consecutiveConfirm=0;	//確認進捗
		this.measureCountCurrent=0;
		// The root is at level 0 and the lowest level is countLevel - 1; null check info turns off
		// the viewer markers inside processLowest.
		this.processLowest(0,countLevel-1,oRect2dRoot.minX,oRect2dRoot.minY,dblSizeTmp,oFileLodTop,oDataSetNodeRoot,aGridSize,oDataNodeBase,oDataNodeRefer,oZIPMultiOutput,null,null);
		if(oZIPMultiOutput!=null)oZIPMultiOutput.close(oReport);
		if(measureCanceled)return;
		// Counts the descendants that kept points, so the progress total set below matches the
		// pruned tree.
		oDataSetNodeRoot.setCountChild();
		measureCountAll=0;	//合計はこの行から開始
		measureCountAll+=(oDataSetNodeRoot.countChild+1);	//プラス１はrootのLODのコピー
		measureCountAll+=(oDataSetNodeRoot.countChild+1);	//プラス１はrootのLODの作成
		// The number of finest tiles written in the first pass is handed to each ZIPMultiInput
		// below.
		long brAfter=this.measureCountCurrent;
		// Builds levels from the bottom up: level ii reads the temp zip of level ii + 1, which has
		// been closed before it is opened here. With three levels this runs for ii = 1, then ii =
		// 0.
		for(int ii=countLevel-2;ii>=0;ii--){
			oZIPMultiInput=new ZIPMultiInput(aFileTmp[ii+1],(int)brAfter);
			oZIPMultiOutput=new ZIPMultiOutput(aFileTmp[ii]);
			this.processMiddle(oDataSetNodeRoot,oDataSetNodeRoot,ii,oZIPMultiInput,oZIPMultiOutput);
			if(oZIPMultiOutput!=null)oZIPMultiOutput.close(oReport);
			if(oZIPMultiInput!=null)oZIPMultiInput.close();
			if(measureCanceled)return;
			appMediator.updateMemoryStatus();
		}
		oZIPMultiInput=null;
		// The final .lod zip receives the lod.lod entries first, then each level's temp zip as an
		// entry; each temp file is deleted right after it is copied.
		ZIPMultiOutput oZIPMultiOutputLOD=new ZIPMultiOutput(strFileLod);
		oDataSetNodeRoot.saveLodFile0(countLevel,this,oZIPMultiOutputLOD);
		this.measureString0="データを1ファイルにまとめる";
		if(aFileTmp!=null){
			for(int ii=0;ii<aFileTmp.length;ii++){
				this.measureString1=aFileTmp[ii].getName();
				oZIPMultiOutputLOD.writeEntry(aFileTmp[ii],oReport);
				ZIPMultiOutput.delete(aFileTmp[ii]);
			}
		}
		oZIPMultiOutputLOD.close(oReport);
		appMediator.updateMemoryStatus();
	}
	/**
	 * Recursively builds the quadtree under oDataSetNode and returns how many difference points
	 * were stored beneath it, 0 meaning the subtree is dropped. Above the lowest level it creates
	 * four children from the square's halves; at the lowest level it samples one point per cell.
	 * When oZIPMultiOutput is null, tiles are written as folders and files on disk instead of zip
	 * entries.
	 */
	private int processLowest(int levelCurrent,int levelLowest,double minX,double minY,double sizeSide,File fileLodParent,DataSetNode oDataSetNode,double[] aGridSize,LODDataNode oDataNodeBase,LODDataNode oDataNodeRefer,ZIPMultiOutput oZIPMultiOutput,CheckInfo oChecked,CheckInfo oConfirmed){
		LandReport oReport=this.appMediator.getLandReport();
		// Returns 0 on cancel, so the caller drops this child.
		if(measureCanceled)return 0;
		if(levelCurrent<levelLowest){	//まだ再帰
			double sideSize=sizeSide/2.0;
			// aPathZip, aRect2d and aFileLodChild are used as parallel arrays over the four
			// children.
			String[] aPathZip=LODConvertPnt2LodAction.createFolder(oDataSetNode.folderZip);
			Rect2d[] aRect2d=LODConvertPnt2LodAction.createRect2d0(minX,minY,sideSize);
			File[] aFileLodChild=LODConvertPnt2LodAction.createFolder(fileLodParent);
			int countChild=0;
			for(int ii=0;ii<aFileLodChild.length;ii++){
				if(oZIPMultiOutput==null&&!aFileLodChild[ii].exists())aFileLodChild[ii].mkdir();	//なければ作る
				oDataSetNode.child[ii]=new DataSetNode(oDataSetNode.levelCurrent+1,aPathZip[ii],aFileLodChild[ii],aRect2d[ii],aGridSize[oDataSetNode.levelCurrent+1]);
				int countPoint=processLowest(levelCurrent+1,levelLowest,aRect2d[ii].minX,aRect2d[ii].minY,sideSize,aFileLodChild[ii],oDataSetNode.child[ii],aGridSize,oDataNodeBase,oDataNodeRefer,oZIPMultiOutput,oChecked,oConfirmed);
				// A child with no points is removed: its slot is set to null so later passes and
				// the saved child list skip it, and in folder mode its directory is deleted.
				if(countPoint>0){
					countChild+=countPoint;
				}
				else{
					if(oZIPMultiOutput==null)aFileLodChild[ii].delete();	//削除
					appMediator.updateMemoryStatus();
					oDataSetNode.child[ii]=null;	//削除したことを記録
				}
			}
			oDataSetNode.countPoint=countChild;	//子の合計
			return countChild;	//なければ作らない
		}
		else{
			double maxX=minX+sizeSide;
			double maxY=minY+sizeSide;
			double dblGridSize=aGridSize[levelLowest];
			double dblHosei=dblGridSize/2.0;
			// Adding 0.001 guards the cast against a quotient just under a whole number; a side of
			// 50 with grid 1 gives 50 cells, 2500 in all.
			int countGridTate=(int)((sizeSide+0.001)/dblGridSize);	//１つのグリッド数
			int countGridAll=countGridTate*countGridTate;
			Point4d[] aPoint4dRaw=new Point4d[countGridAll];
			int indexPoint=0;
			// Each cell gets a point at its centre with z and w set to NaN; x follows minX and ii,
			// y follows minY and jj. With minX = 0 and grid 1, x runs 0.5, 1.5, and so on.
			for(int ii=0;ii<countGridTate;ii++){
				double yy1=minX+dblGridSize*ii+dblHosei;
				for(int jj=0;jj<countGridTate;jj++){
					double xx1=minY+dblGridSize*jj+dblHosei;
					aPoint4dRaw[indexPoint]=new Point4d(yy1,xx1,Double.NaN,Double.NaN);
					indexPoint++;
				}
			}
			// The search rectangle spans the first to the last cell centre, widened by 0.1% of a
			// cell on each side so centres on its edge fall inside.
			double dblRad=dblGridSize*0.001;	//倍率
			Rect2d oRect2dGetPoint=new Rect2d(minX+dblHosei-dblRad,minY+dblHosei-dblRad,maxX-dblHosei+dblRad,maxY-dblHosei+dblRad);
			// Only with check info: records the search box as a marker, with z fixed at -999.0.
			if(oChecked!=null){
				Rect2d oRect2d3=(Rect2d)oRect2dGetPoint.clone();	//通知用
				Rect3d oRect3dPolyline=new Rect3d(oRect2d3.minX,oRect2d3.minY,-999.0,oRect2d3.maxX,oRect2d3.maxY,-999.0);
				Polyline3d oPolyline3d=oRect3dPolyline.createPolyline3dBox1();
				Point3d oPoint3dFocus=oRect3dPolyline.createPoint3d();
				oChecked.addInfo(++this.consecutiveChecked,"タイルの候補",oPolyline3d,oPoint3dFocus,oPolyline3d);
			}
			// Fills the samples from the base data, then from the reference data; if either
			// reports a count of 0 the tile gets no file.
			int countBase=oDataNodeBase.processAltitudeDiff(oRect2dGetPoint,aPoint4dRaw,true);
			if(countBase==0)return 0;
			int countRefer=oDataNodeRefer.processAltitudeDiff(oRect2dGetPoint,aPoint4dRaw,false);
			if(countRefer==0)return 0;
			ArrayList oListPoint4d=new ArrayList(aPoint4dRaw.length);
			for(int ii=0;ii<aPoint4dRaw.length;ii++){	//Point4dのzとwがそれぞれ「範囲無し」（＝Double.NaN）のものは外す
				if(!Double.isNaN(aPoint4dRaw[ii].z)&&!Double.isNaN(aPoint4dRaw[ii].w)){
					oListPoint4d.add(aPoint4dRaw[ii]);
				}
			}
			if(oListPoint4d.isEmpty())return 0;
			Object[] aPoint4d=oListPoint4d.toArray();
			Point4d[] aPoint4d0=new Point4d[aPoint4d.length];
			System.arraycopy(aPoint4d,0,aPoint4d0,0,aPoint4d.length);
			if(oConfirmed!=null){
				Rect3d oRect3dPolyline=new Rect3d();
				oRect3dPolyline.expand(aPoint4d0);
				Polyline3d oPolyline3d=oRect3dPolyline.createPolyline3dBox1();
				Point3d oPoint3dFocus=oRect3dPolyline.createPoint3d();
				oConfirmed.addInfo(++this.consecutiveConfirm,"タイル ポイント数="+aPoint4d0.length,oPolyline3d,oPoint3dFocus,oPolyline3d);
			}
			Rect2d oRect2dThis=new Rect2d(minX,minY,minX+sizeSide,minY+sizeSide);
			// The root's zip path is empty, so its entry is LOD/diff.pt4, while a child gives
			// LOD/<folderZip>/diff.pt4; only the part after LOD/ is kept in pathDiffPt4.
			String strZipFileName=oDataSetNode.folderZip.length()>0?oDataSetNode.folderZip+"/":"";
			strZipFileName+=FILE_NAME_DIFF_PT4;
			boolean booCurrent=false;
			if(oZIPMultiOutput!=null){
				String strZipEntryName=ZIP_ROOT_NAME+"/"+strZipFileName;
				ByteArrayOutputStream oOutputStream=new ByteArrayOutputStream();
				// The tile is encoded into memory first and added as an entry only when encoding
				// succeeds.
				booCurrent=Point4dStream.writeBinaryFile(aPoint4d0,oRect2dThis,oOutputStream,strZipEntryName,oReport);
				if(booCurrent){
					booCurrent=oZIPMultiOutput.writeEntry(strZipEntryName,oOutputStream,oReport);
					if(booCurrent){
						oDataSetNode.pathDiffPt4=strZipFileName;
						oReport.report(Reportable.REPORT,strZipFileName+" 標高差点数="+aPoint4d0.length+" 最下層");
					}
				}
			}
			else{
				File oFilePnt4=new File(fileLodParent,FILE_NAME_DIFF_PT4);
				booCurrent=Point4dStream.writeBinaryFile(aPoint4d0,oRect2dThis,oFilePnt4,oReport);
				if(booCurrent){
					oDataSetNode.fileDiffPt4=oFilePnt4;
					oReport.report(Reportable.REPORT,oFilePnt4.getAbsolutePath()+" 標高差点数="+aPoint4d0.length+" 最下層");
				}
			}
			// A failed write returns 0, so the parent prunes this tile.
			if(booCurrent){
				oDataSetNode.countPoint=aPoint4d0.length;	//タイルの点の数
				oDataSetNode.rect3dPoint.expand(aPoint4d0);
				this.setDiffInfo(oDataSetNode,aPoint4d0);
				// Counts finest tiles written; process01 reads this count after the first pass.
				this.measureCountCurrent++;
				appMediator.updateMemoryStatus();
				return aPoint4d0.length;
			}
			else{
				return 0;
			}
		}
	}
	/**
	 * For every kept node at toLevel, rebuilds its diff.pt4 from the points stored one level lower
	 * in oZIPMultiInput. Each of its 50 x 50 cells keeps the single point with the largest
	 * absolute w, so a coarser tile keeps at most 2500 points and the biggest differences survive
	 * the thinning. Nodes above toLevel only recurse into their non-null children.
	 */
	private void processMiddle(DataSetNode oDataSetNode,DataSetNode oDataSetNodeRoot,int toLevel,ZIPMultiInput oZIPMultiInput,ZIPMultiOutput oZIPMultiOutput){
		LandReport oReport=this.appMediator.getLandReport();
		if(measureCanceled)return;
		if(oDataSetNode.levelCurrent<toLevel){	//まだ再帰
			for(int ii=0;ii<oDataSetNode.child.length;ii++){
				if(oDataSetNode.child[ii]!=null){
					this.processMiddle(oDataSetNode.child[ii],oDataSetNodeRoot,toLevel,oZIPMultiInput,oZIPMultiOutput);
				}
			}
			return;
		}
		// The node square shrinks by 1% of its grid on each side; with grid 4 each edge moves in
		// by 0.04.
		double dblRate=oDataSetNode.gridSize*0.01;	//1%の隙間
		Rect2d oRect2dNarrow=new Rect2d(oDataSetNode.rect2dCurrent.minX+dblRate,oDataSetNode.rect2dCurrent.minY+dblRate,
				oDataSetNode.rect2dCurrent.maxX-dblRate,oDataSetNode.rect2dCurrent.maxY-dblRate);
		Point4d[] aPoint4d=this.listupPoint4dInRectangle0(oDataSetNodeRoot,oDataSetNode.levelCurrent+1,oRect2dNarrow,oZIPMultiInput);
		// Null means no child points fell inside; the node then keeps no file and setDiffInfo is
		// not called.
		if(aPoint4d==null){
			Chk.wrt("LODConvertLod2DiffAction::processMiddle ERROR null point3d");
			return;
		}
		// The gathered points are added to a PointChecker over the narrowed square, which then
		// answers the per-cell queries below.
		PointChecker oPointCheckerPoint4d=new PointChecker(oRect2dNarrow,aPoint4d.length,LODConvertLod2DiffAction.POINT_PER_TILE);
		for(int ii=0;ii<aPoint4d.length;ii++){
			oPointCheckerPoint4d.addPoint(aPoint4d[ii].x,aPoint4d[ii].y,aPoint4d[ii].z,aPoint4d[ii],false);
		}
		double minX0=oDataSetNode.rect2dCurrent.minX;
		double minY0=oDataSetNode.rect2dCurrent.minY;
		double maxX0=oDataSetNode.rect2dCurrent.maxX;
		double maxY0=oDataSetNode.rect2dCurrent.maxY;
		double dblGridSize=oDataSetNode.gridSize;
		// Same +0.001 guard as in processLowest; here x follows jj and y follows ii.
		int countGridTate=(int)((maxX0-minX0+0.001)/dblGridSize);	//１つのグリッド数
		double dblHosei=dblGridSize/2.0;
		ArrayList oListPoint=new ArrayList(aPoint4d.length);
		ArrayList oListPoint3sAroundGrid0=new ArrayList(100);	//中の計算用＝多めに
		for(int ii=0;ii<countGridTate;ii++){
			double yy1=oDataSetNode.rect2dCurrent.minY+dblGridSize*ii+dblHosei;
			for(int jj=0;jj<countGridTate;jj++){
				double xx1=oDataSetNode.rect2dCurrent.minX+dblGridSize*jj+dblHosei;
				// A nonzero result is taken as points found in the cell; the list is then scanned
				// for the point with the largest |w|. For w values -3, 1 and 2 the point with -3
				// is kept.
				int indexTmp=oPointCheckerPoint4d.listInRectangle(xx1-dblHosei,yy1-dblHosei,xx1+dblHosei,yy1+dblHosei,oListPoint3sAroundGrid0);
				if(indexTmp!=0){
					Object[] aPoint3s=oListPoint3sAroundGrid0.toArray();
					double dblMax=Double.NEGATIVE_INFINITY;
					Point4d oPoint4dNearest=null;
					for(int kk=0;kk<aPoint3s.length;kk++){
						// Each list entry wraps the Point4d given as source to addPoint.
						Point4d oPoint4dTmp=(Point4d)((Point3s)aPoint3s[kk]).getSource();
						if(Math.abs(oPoint4dTmp.w)>dblMax){
							oPoint4dNearest=oPoint4dTmp;
							dblMax=Math.abs(oPoint4dTmp.w);
						}
					}
					oListPoint.add(oPoint4dNearest);
				}
			}
		}
		// No cell had a point, so nothing is written for this node.
		if(oListPoint.isEmpty()){
			Chk.wrt("LODConvertLod2DiffAction::processMiddle no grid point "+oDataSetNode.folderCurrent.getAbsolutePath());
			return;
		}
		Object[] aPoint4dTmp2=oListPoint.toArray();
		Point4d[] aPoint4d0=new Point4d[aPoint4dTmp2.length];
		System.arraycopy(aPoint4dTmp2,0,aPoint4d0,0,aPoint4dTmp2.length);
		boolean booCurrent=false;
		if(oZIPMultiOutput!=null){
			ByteArrayOutputStream oOutputStream=new ByteArrayOutputStream();
			// Entry naming matches processLowest; the report label is 最上層 for the root and 中間層
			// otherwise.
			String strZipFileName=oDataSetNode.folderZip.length()>0?oDataSetNode.folderZip+"/":"";
			strZipFileName+=FILE_NAME_DIFF_PT4;
			String strZipEntryName=ZIP_ROOT_NAME+"/"+strZipFileName;
			booCurrent=Point4dStream.writeBinaryFile(aPoint4d0,oDataSetNode.rect2dCurrent,oOutputStream,strZipEntryName,oReport);
			if(booCurrent){
				booCurrent=oZIPMultiOutput.writeEntry(strZipEntryName,oOutputStream,oReport);
				if(booCurrent){
					oDataSetNode.pathDiffPt4=strZipFileName;
					oReport.report(Reportable.REPORT,strZipFileName+" 標高差点数="+aPoint4d0.length+(oDataSetNode.levelCurrent==0?" 最上層":" 中間層"));
				}
			}
		}
		else{
			File oFilePnt4=new File(oDataSetNode.folderCurrent,FILE_NAME_DIFF_PT4);
			booCurrent=Point4dStream.writeBinaryFile(aPoint4d0,oDataSetNode.rect2dCurrent,oFilePnt4,oReport);
			if(booCurrent){
				oDataSetNode.fileDiffPt4=oFilePnt4;
				oReport.report(Reportable.REPORT,oFilePnt4.getAbsolutePath()+" 標高差点数="+aPoint4d0.length+(oDataSetNode.levelCurrent==0?" 最上層":" 中間層"));
			}
		}
		// Unlike processLowest, this does not advance measureCountCurrent.
		if(booCurrent){
			oDataSetNode.countPoint=aPoint4d0.length;	//タイルの点の数
			oDataSetNode.rect3dPoint.expand(aPoint4d0);
			this.setDiffInfo(oDataSetNode,aPoint4d0);
			appMediator.updateMemoryStatus();
		}
	}
	/**
	 * Collects, from the descendants of oDataSetNode at level toLevel, the points strictly inside
	 * oRect2d; returns null when none are found, never an empty array.
	 */
	private Point4d[] listupPoint4dInRectangle0(DataSetNode oDataSetNode,int toLevel,Rect2d oRect2d,ZIPMultiInput oZIPMultiInput){
		LandReport oReport=this.appMediator.getLandReport();
		ArrayList oPoint4dList=new ArrayList(10000);	//適当
		this.listupPoint4dInRectangle1(oDataSetNode,toLevel,oRect2d,oZIPMultiInput,oPoint4dList);
		if(oPoint4dList.isEmpty())return null;
		Object[] aPoint4dTmp=oPoint4dList.toArray();
		Point4d[] aPoint4d=new Point4d[aPoint4dTmp.length];
		System.arraycopy(aPoint4dTmp,0,aPoint4d,0,aPoint4dTmp.length);
		return aPoint4d;
	}
	private void listupPoint4dInRectangle1(DataSetNode oDataSetNode,int toLevel,Rect2d oRect2d,ZIPMultiInput oZIPMultiInput,ArrayList oPoint4dList){
		LandReport oReport=this.appMediator.getLandReport();
		// Subtrees whose square misses the rectangle are skipped without reading their data.
		if(!oDataSetNode.rect2dCurrent.isIntersect(oRect2d))return;
		if(toLevel==oDataSetNode.levelCurrent){	//私でおしまい
			// Reads this node's stored points; the bounds test is strict, so a point exactly on an
			// edge of oRect2d is left out.
			Point4d[] aPoint4d=oDataSetNode.getPoint4d(oZIPMultiInput);
			if(aPoint4d==null)return;
			for(int ii=0;ii<aPoint4d.length;ii++){
				if(oRect2d.minX<aPoint4d[ii].x&&aPoint4d[ii].x<oRect2d.maxX&&oRect2d.minY<aPoint4d[ii].y&&aPoint4d[ii].y<oRect2d.maxY){
					oPoint4dList.add(aPoint4d[ii]);
				}
			}
		}
		else{	//子に任す
			// Null children are skipped, and the intersection test is repeated here before
			// recursing.
			for(int ii=0;ii<oDataSetNode.child.length;ii++){
				if(oDataSetNode.child[ii]!=null&&oDataSetNode.child[ii].rect2dCurrent.isIntersect(oRect2d)){
					listupPoint4dInRectangle1(oDataSetNode.child[ii],toLevel,oRect2d,oZIPMultiInput,oPoint4dList);
				}
			}
		}
	}
	/**
	 * Stores on the node the range of w and of z + w over the given points; both callers pass only
	 * non-empty arrays, so no infinite start value remains. Example: z = 10, w = -2 gives z + w =
	 * 8.
	 */
	private void setDiffInfo(DataSetNode oDataSetNode,Point4d[] aPoint4d0){
		double dblMinWW=Double.POSITIVE_INFINITY;
		double dblMaxWW=Double.NEGATIVE_INFINITY;
		double dblMinZW=Double.POSITIVE_INFINITY;
		double dblMaxZW=Double.NEGATIVE_INFINITY;
		for(int ii=0;ii<aPoint4d0.length;ii++){
			double dblDiff=aPoint4d0[ii].w;
			double dblZW=aPoint4d0[ii].z+aPoint4d0[ii].w;
			if(dblMinWW>dblDiff)dblMinWW=dblDiff;
			if(dblMaxWW<dblDiff)dblMaxWW=dblDiff;
			if(dblMinZW>dblZW)dblMinZW=dblZW;
			if(dblMaxZW<dblZW)dblMaxZW=dblZW;
		}
		oDataSetNode.minWW=dblMinWW;
		oDataSetNode.maxWW=dblMaxWW;
		oDataSetNode.minZW=dblMinZW;
		oDataSetNode.maxZW=dblMaxZW;
	}
	/**
	 * One square of the quadtree: its level, folder, zip path, square and grid size are fixed at
	 * creation, and its point data and statistics are filled in once its diff.pt4 is written.
	 */
	private class DataSetNode {
		int levelCurrent;	//このオブジェクトを生成したとき＝位置付けたしたときに、必ず全部を確定できるはず
		File folderCurrent;
		String folderZip;
		Rect2d rect2dCurrent;
		double gridSize;
		/**
		 * Four quadrant slots; a null slot marks a quadrant with no points.
		 */
		DataSetNode[] child=new DataSetNode[4];
		Rect3d rect3dPoint=new Rect3d();
		/**
		 * Set in folder mode, while pathDiffPt4 is set in zip mode; whichever is non-null tells
		 * getPoint4d where to read.
		 */
		File fileDiffPt4;	//ファイルとしての存在
		String pathDiffPt4;//ファイルとしての存在
		int countPoint;	//このフォルダ直下のpntの点の数
		double minWW;
		double maxWW;
		double minZW;
		double maxZW;
		int countChild;	//全部の子の数
		DataSetNode(int o_int_levelCurrent,String o_string_folderZip,File o_fileFolderCurrent,Rect2d o_rect2dCurrent,double o_dbl_gridSize){
			levelCurrent=o_int_levelCurrent;
			folderZip=o_string_folderZip;
			folderCurrent=o_fileFolderCurrent;
			rect2dCurrent=o_rect2dCurrent;
			gridSize=o_dbl_gridSize;
		}
		/**
		 * Reads from the zip when a zip path is stored, otherwise from the file; returns null if
		 * neither was written.
		 */
		Point4d[] getPoint4d(ZIPMultiInput oZIPMultiInput){
			if(pathDiffPt4!=null)return Point4dStream.readBinaryFile(oZIPMultiInput.getInputStream(pathDiffPt4),RECTANGLE_PER_TILE,null,pathDiffPt4,appMediator.getLandReport());
			if(fileDiffPt4!=null)return Point4dStream.readBinaryFile(fileDiffPt4,RECTANGLE_PER_TILE,null,appMediator.getLandReport());
			return null;
		}
		/**
		 * Counts every descendant, not only direct children; a root with two children that each
		 * have four gives 2 + 8 = 10.
		 */
		void setCountChild(){
			this.countChild=0;
			if(this.child!=null){
				for(int ii=0;ii<this.child.length;ii++){
					if(this.child[ii]!=null){
						this.countChild++;	//私の分
						this.child[ii].setCountChild();
						this.countChild+=this.child[ii].countChild;	//その子の分
					}
				}
			}
		}
		/**
		 * Debug dump of the tree, indented by one tab per depth.
		 */
		void checkWrite(int depth){
			String strSpace="LODConvertLod2DiffAction.DataSetNode.checkWrite ";
			for(int ii=0;ii<depth;ii++)strSpace+="\t";
			Chk.wrt(strSpace+levelCurrent+" "+folderCurrent.getAbsolutePath()+" gridSize="+gridSize+" countPoint="+this.countPoint);
			for(int ii=0;ii<this.child.length;ii++){
				if(this.child[ii]!=null){
					this.child[ii].checkWrite(depth+1);
				}
			}
		}
		/**
		 * Writes children before their parent, so the root's lod.lod is the last one written.
		 */
		void saveLodFile0(int levelDepth,LODConvertLod2DiffAction oAction,ZIPMultiOutput oZIPMultiOutput){
			if(this.child!=null){
				for(int ii=0;ii<this.child.length;ii++){
					if(this.child[ii]!=null){
						this.child[ii].saveLodFile0(levelDepth,oAction,oZIPMultiOutput);	//再帰
					}
				}
			}
			this.saveLodFile1(levelDepth,oAction,oZIPMultiOutput);
		}
		void saveLodFile1(int levelDepth,LODConvertLod2DiffAction oAction,ZIPMultiOutput oZIPMultiOutput){
			// In zip mode the header is built in memory and stored as LOD/<folderZip>/lod.lod;
			// otherwise it goes to lod.lod in the node's folder, where an open failure is only
			// logged.
			if(oZIPMultiOutput!=null){
				String strZipFileName=folderZip.length()>0?folderZip+"/":"";
				strZipFileName+="lod.lod";
				String strZipEntryName=ZIP_ROOT_NAME+"/"+strZipFileName;
				ByteArrayOutputStream oOutputStreamLod=new ByteArrayOutputStream();
				this.saveLodFile2(levelDepth,oAction,strZipFileName,oOutputStreamLod);
				oZIPMultiOutput.writeEntry(strZipEntryName,oOutputStreamLod,appMediator.getLandReport());
			}
			else{
				File fileLodDirect=new File(folderCurrent,"lod.lod");
				FileOutputStream oFileOutputStream=null;
				try{
					oFileOutputStream=new FileOutputStream(fileLodDirect);
					this.saveLodFile2(levelDepth,oAction,fileLodDirect.getAbsolutePath(),oFileOutputStream);
				}
				catch(FileNotFoundException e){
					Chk.wrt("LODConvertLod2DiffAction::DataSetNode:: saveLodFile1 FileNotFoundException"+fileLodDirect.getName());
				}
			}
		}
		/**
		 * Writes the node's text header as comma-separated label and value lines, naming the kept
		 * children's folders on the last line. Closing the PrintStream closes the stream passed
		 * in; a ByteArrayOutputStream stays readable after close, so saveLodFile1 can still copy
		 * it. Each call advances the progress counter and its text.
		 */
		void saveLodFile2(int levelDepth,LODConvertLod2DiffAction oAction,String strNameCrnt,OutputStream oOutputStreamLod){
			LandReport oReport=appMediator.getLandReport();
			BufferedOutputStream oBufferedOutputStreamLod=new BufferedOutputStream(oOutputStreamLod);
			PrintStream oPrintStreamLod=new PrintStream(oBufferedOutputStreamLod);
			oPrintStreamLod.println("WelraTro3D,LOD,0");
			oPrintStreamLod.println("データ,DIFF");
			// Stores this node's level and the total level count.
			oPrintStreamLod.println("レベル,"+levelCurrent+","+levelDepth);
			oPrintStreamLod.println("グリッドサイズ,"+gridSize);
			oPrintStreamLod.println("グリッド数,"+LODConvertLod2DiffAction.GRID_COUNT);
			oPrintStreamLod.println("範囲X,"+rect2dCurrent.minX+","+rect2dCurrent.maxX+",(数学座標)");
			oPrintStreamLod.println("範囲Y,"+rect2dCurrent.minY+","+rect2dCurrent.maxY+",(数学座標)");
			oPrintStreamLod.println("範囲幅,"+(rect2dCurrent.maxX-rect2dCurrent.minX)+",(数学座標)");
			oPrintStreamLod.println("範囲高さ,"+(rect2dCurrent.maxY-rect2dCurrent.minY)+",(数学座標)");
			oPrintStreamLod.println("ポイント数,"+this.countPoint);
			oPrintStreamLod.println("ポイントX,"+rect3dPoint.minX+","+rect3dPoint.maxX+",(数学座標)");
			oPrintStreamLod.println("ポイントY,"+rect3dPoint.minY+","+rect3dPoint.maxY+",(数学座標)");
			oPrintStreamLod.println("ポイントZ,"+rect3dPoint.minZ+","+rect3dPoint.maxZ+",(数学座標)");
			oPrintStreamLod.println("標高差,"+this.minWW+","+this.maxWW);
			oPrintStreamLod.println("ポイントZ+標高差,"+this.minZW+","+this.maxZW);
			oPrintStreamLod.println("ポイント幅,"+(rect3dPoint.maxX-rect3dPoint.minX)+",(数学座標)");
			oPrintStreamLod.println("ポイント高さ,"+(rect3dPoint.maxY-rect3dPoint.minY)+",(数学座標)");
			oPrintStreamLod.println("子ノード総数,"+this.countChild);
			oPrintStreamLod.print("子ノード名");
			if(this.child!=null){
				for(int ii=0;ii<this.child.length;ii++){
					if(this.child[ii]!=null){
						oPrintStreamLod.print(","+this.child[ii].folderCurrent.getName());	//フォルダ名
					}
				}
			}
			oPrintStreamLod.println();
			oPrintStreamLod.close();
			oReport.report(Reportable.REPORT,strNameCrnt);
			oAction.measureCountCurrent++;
			oAction.measureString0=oAction.measureCountCurrent+"/"+oAction.measureCountAll;
		}
	}
	private static final String MENU_NAME="TINのLODから標高差のLOD作成";
}
