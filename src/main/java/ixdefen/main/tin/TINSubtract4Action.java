/*
 * Replaces an old TIN with a new one inside a range polygon and triangulates the seam between them
 * into "pad" triangles. processDialog gathers paths and options through a dialog that is kept and
 * reused between runs. process00 then runs the phases in order: process03 builds the range
 * polygon, process10/11 keep old triangles lying clear of the range, and process20/21 keep new
 * triangles lying inside it. process30 outlines both kept sets and triangulates the gap, and
 * process31 clips and saves results per map sheet. DataSetSheet objects keyed by sheet rectangle
 * carry data between phases, and measureCanceled is checked after each phase.
 */
package ixdefen.main.tin;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.CheckSegmentTileUtil;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointCorrect;
import ixdefen.geometry.TriPointSort;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreator;
import ixdefen.tin.TINTxtReaderUtil;
import ixdefen.tin.TINTxtWriterUtil;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.RoundNumber;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

/**
 * Progress counters, landReport and hasLicense are inherited from WelraTroAction; per-run results
 * live in DataSetSheet objects built during process04 rather than in fields of this class.
 */
public class TINSubtract4Action extends WelraTroAction{ 
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "TINの差分と合併4";
	
	/**
	 * 面積の足切り(2D)(これ以下の面積は削除)
	 */
	private static final double SMALL_AREA_2D_00001 = 1;

	/**
	 * 小数点第3位
	 */
	private static final int DECIMAL_PLACE_3 = 3;

	private static final String DXF_LAYER_OLD = "OLD";
	private static final String DXF_LAYER_NEW = "NEW";
	
	 
	/**
	 * 報告用
	 */
	public static final int REPORT_PER_10 = 10;
	
	private File folderTempFile = null;
  	
	private TINSubtract4Dialog tinSubtract4Dialog;
	
	public TINSubtract4Action(boolean isAddToToolbar, AppMediator appMediator){ 
        
		super(MENU_NAME,isAddToToolbar,appMediator);

    }
	
 
	/**
	 * Only ever sets hasLicense to true; when the check fails the inherited flag is left as it
	 * was, so a true value from an earlier run stays true.
	 */
	private void processCheckLicense(){
		
		if(AppOpt.isLicenseOK()){
			hasLicense = true;
			return;
		}

	}
	
	/**
	 * Warns about the missing license before opening the dialog, then returns whether the user
	 * confirmed it; the first call builds the dialog and later calls only re-initialize the same
	 * instance.
	 */
	@Override
	public boolean processDialog(){
		
		 
		this.processCheckLicense();
		

		if (!hasLicense) {
			appMediator.showWarningDialog(this.menuName, "ライセンスがないので、一部のデータを改変します");
		}
		
 		
		LandFrame landFrame =appMediator.getLandFrame();
		
		if( tinSubtract4Dialog == null ){
			
			tinSubtract4Dialog = new TINSubtract4Dialog(MENU_NAME,appMediator);
			
			tinSubtract4Dialog.initialize();

			// Packing first gives the dialog its final size, which the centering call needs.
			tinSubtract4Dialog.pack();//この後でセンター指定
			tinSubtract4Dialog.setLocationToCenter(landFrame);
			
		}
		else{
			tinSubtract4Dialog.initialize();
		}
		
		tinSubtract4Dialog.setVisible(true);  
		
		//ダイヤログで「実行する」を選択した時のみ True
		if( !tinSubtract4Dialog.isOK() ) return false;
			
		return true;
	}

	/**
	 * Returns true in every case, including missing files and cancellation; problems are reported
	 * through landReport instead.
	 */
	@Override
	public boolean process00(final CheckInfo checkInfo,final CheckInfo measureInfo,final Rect3d rect3dTarget){

		process01(checkInfo,measureInfo,rect3dTarget);
		
		return true;
		
	}	
	
	private void process01(final CheckInfo checkInfo,final CheckInfo measureInfo,final Rect3d rect3dTarget){
		
		if( !hasLicense ){
			landReport.report(Reportable.WARNING,menuName + " - ライセンスが設定されていません");
		} 
		
		process02(checkInfo,measureInfo,rect3dTarget);
	}
	
	
	private void process02(final CheckInfo checkInfo,final CheckInfo cm,final Rect3d rect3dTarget){
		

		process03(checkInfo,cm,rect3dTarget);
		
	}
	

	/**
	 * Builds two forms of the range polygon: edgeTile, a triangulated interior used for point-in
	 * tests, and rangePolygonArray, its boundary rings used for on-segment tests. Both come from
	 * the expanded shapefile when that succeeds, otherwise from DifferentExtensions reading the
	 * file as given. It also loads the optional class-code tiles before handing everything to
	 * process04.
	 */
	private void process03(final CheckInfo checkInfo,final CheckInfo measureInfo,final Rect3d rect3dTarget){
		
		
		//ＴＩＮを作成するファイルを取得 shape polygon
		String openShpName = tinSubtract4Dialog.getOpenAny();
		File targetFile = new File(openShpName);
		if( !targetFile.exists() ){
			
			landReport.report(Reportable.WARNING,targetFile.getAbsolutePath() + " ファイルがありません");
			
			return;
		}
		
		int coordSystemNumber = tinSubtract4Dialog.getCoordSystemNumber();
		
		int numberOfKetaID = 0;
		
		//範囲指定のポリゴンを拡張する
		TriPointTile edgeTile =null;
		Polyline3d[] rangePolygonArray =null;
		double width = tinSubtract4Dialog.getExpandWidth();

		landReport.report(Reportable.REPORT,"範囲指定のポリゴンの拡大  " + "幅 = " + width + " メートル");
		boolean isReduceMemoryUsage = tinSubtract4Dialog.isReduceMemoryUsage();
		landReport.report(Reportable.REPORT,"メモリー使用量を減らす = " + isReduceMemoryUsage );

		appMediator.showReportLastRow();
		
		// Expansion applies only when width is non-zero, the file has a shp extension and it holds
		// polygons; any other case leaves edgeTile null and falls through to the unexpanded
		// fallback below.
		if(width != 0 && StringUtil.isSameExtension(targetFile.getName(), "shp")){
			SHPData shpData = SHPReadUtil.readShapeFile(targetFile, landReport, null);
			
			if( shpData != null && shpData.isPolygon() ){
				
				Polyline3d[] pol3dA = shpData.createPolyline3dAlive();

				// The input rings are cleaned of repeated points, needles and self-loops before
				// offsetting, and the same three steps are repeated on the offset result.
				Polyline3dUtil.removeSamePoint(pol3dA, true);

				Polyline3dUtil.removeNeedle(pol3dA);
				
				Polyline3dUtil.removeSelfLoop(pol3dA, 0, true);
				
				double offset = width;
				boolean leftSide = true;
				
				// offset always ends up as the magnitude and the sign picks the side: width 2.5
				// gives offset 2.5 with leftSide true, width -2.5 gives offset 2.5 with leftSide
				// false.
				if( offset > 0 ) {
					offset = width;
					leftSide = true;
				}
				else {
					offset =  -width;
					leftSide = false;
				}
				
				ArrayList<Polyline3d> arrayList = new ArrayList<>(pol3dA.length);
				
				for(int ii=0;ii<pol3dA.length;ii++){
					
					// A ring for which createOffsetPolyline returns null is dropped, so the offset
					// array can hold fewer rings than pol3dA; each kept ring is reversed before it
					// is collected.
					Polyline3d pol = Polyline3dUtil.createOffsetPolyline(pol3dA[ii].size(), pol3dA[ii].getX(), pol3dA[ii].getY(), pol3dA[ii].getZ(),leftSide,offset);

					if(pol!=null){
						
						pol.reverse();
						
						arrayList.add(pol);
					}

				}
				Polyline3d[] offsetPolygonArray = Polyline3dUtil.systemArraycopy(arrayList);
				 
				Polyline3dUtil.removeSamePoint(offsetPolygonArray,true);//重複点削除

				Polyline3dUtil.removeNeedle(offsetPolygonArray);
				
				Polyline3dUtil.removeSelfLoop(offsetPolygonArray, numberOfKetaID, true);

				//拡張したポリゴンでTIN作成
				TriPointTile edgeTile0 = TINUtil.createPolygonTIN(offsetPolygonArray,null);

				// Both edgeTile and rangePolygonArray are replaced only when the offset TIN was
				// built; otherwise both stay null and the original file is read unexpanded below.
				if(edgeTile0!=null){

					edgeTile = edgeTile0;
					rangePolygonArray = offsetPolygonArray;
					
					Chk.wrt("TINSubtract4Action::process03 offset = " + offset);
					Chk.wrt("TINSubtract4Action::process03 leftSide = " + leftSide);
					
				}
				
			}
			
		}


		
		if( edgeTile == null ){
			
			edgeTile = DifferentExtensions.createTriPointTile(2,targetFile.getAbsolutePath(),coordSystemNumber,checkInfo,appMediator);
			
		 }
		
		// Without a triangulated range neither the inside nor the outside test can run, so the
		// whole action stops here.
		if( edgeTile == null ){
			
			String message = targetFile.getAbsolutePath() + " 範囲指定ポリゴン内部にTINが発生できません";
			landReport.report(Reportable.WARNING,message);
			return;
 			
		}

		
		
		
		if( rangePolygonArray == null ){
			
			rangePolygonArray = DifferentExtensions.createPolyline3d(targetFile,coordSystemNumber,checkInfo,landReport);

		 }

		
		if( rangePolygonArray == null ){
			
			String message = targetFile.getAbsolutePath() + " 範囲指定ポリゴンの外周線が取得できません";
			landReport.report(Reportable.WARNING,message);
			
			return;
		}


			
		//セグメントタイルを作成
		CheckSegmentTile checkSegmentTile = CheckSegmentTileUtil.createCheckSegmentTile(rangePolygonArray); 

		if (measureCanceled) {
			return;
		}
		
		
		// Garbage collection and the memory display refresh are only hints between heavy phases;
		// no result depends on them.
		System.gc();

		appMediator.showReportLastRow();
		
		appMediator.updateMemoryStatus();


		//筆ポリライン（内法）
		TriPointTile tptFDE = null;
		
		//筆ポリライン（地番）
		TriPointTile tptCPT2 = null;
		
		
		// Class-code tiles are loaded only in class-code mode, and an empty path leaves its tile
		// null; processSetClassCode treats a null tile as never matching.
		if(tinSubtract4Dialog.isFirstClassCode())
		{
			//筆ポリライン（内法）
			String path =  tinSubtract4Dialog.getOpenShpClassCode2101();
			
			if(path!=null && path.length()>0)
			{
				tptFDE = DifferentExtensions.createTriPointTile(2,path,coordSystemNumber,checkInfo,appMediator);
			}
			
			//筆ポリライン（地番）
			path =  tinSubtract4Dialog.getOpenShpClassCode6114();
			
			if(path!=null && path.length()>0)
			{
				tptCPT2 = DifferentExtensions.createTriPointTile(2,path,coordSystemNumber,checkInfo,appMediator);
			}
		}
	

		System.gc();

		appMediator.showReportLastRow();
		
		appMediator.updateMemoryStatus(); 

		
		process04(edgeTile,tptFDE,tptCPT2, checkSegmentTile,checkInfo,measureInfo);

	}

	
	/**
	 * ArrayList には図郭ごとのデータが入る
	 * @param edgeTile
	 * @param tptFDE 筆ポリライン（内法）2101
	 * @param tptCPT2 筆ポリライン（地番）6114
	 * @param checkSegmentTile
	 * @param checkInfo
	 * @param measureInfo
	 */
	private void process04(TriPointTile edgeTile,TriPointTile tptFDE,TriPointTile tptCPT2, CheckSegmentTile checkSegmentTile,
			CheckInfo checkInfo,CheckInfo measureInfo){
		
		//旧TINの読み込み
		ArrayList<DataSetSheet> arraylist = new ArrayList<>(1000);
		
		process10(edgeTile,tptFDE,tptCPT2, checkSegmentTile,arraylist,checkInfo,measureInfo);
		
		if (measureCanceled) {
			return;
		}
		

		// Resets the progress text and counters so the new-TIN phase starts its count from
		// scratch.
		super.measureResetStringAndCount();
		
		System.gc();

		
		//新TINの読み込み
		process20(edgeTile,tptFDE,tptCPT2, checkSegmentTile,arraylist,checkInfo,measureInfo);
		
		if (measureCanceled) {
			return;
		}
		

		super.measureResetStringAndCount();
		
		System.gc();
		
		// Empty only when neither folder gave a file whose name maps to a sheet rectangle, or both
		// folders were missing or unreadable.
		if(arraylist.isEmpty()){
			
			landReport.report(Reportable.WARNING,"新旧TINの図郭情報等が特定できません");
			
			return;
		}
		
		Object[] oo =arraylist.toArray();

		DataSetSheet[] dataSetSheetArray = new DataSetSheet[oo.length];

		System.arraycopy(oo, 0, dataSetSheetArray, 0, oo.length);
		
		//差分の処理
		process30(edgeTile,tptFDE,tptCPT2,dataSetSheetArray,checkInfo,measureInfo);
		
	}
	
	
	
	private void process10(TriPointTile edgeTile,TriPointTile tptFDE,TriPointTile tptCPT2, CheckSegmentTile checkSegmentTile,
			ArrayList<DataSetSheet> arraylist, CheckInfo checkInfo,CheckInfo measureInfo){
		
		String inputPathTIN = tinSubtract4Dialog.getOpenTinOld();
		File inputTinFolderFile = new File(inputPathTIN);
		
		// The folder is checked for existence only; what listupTxtFiles does with a plain file
		// path is left to that utility.
		if( !inputTinFolderFile.exists() ){
			
			String message = inputTinFolderFile.getAbsolutePath()+"旧TINのフォルダがありません";

			landReport.report(Reportable.WARNING,message);
			
			return;
		}

		//指定フォルダ内の拡張子が txt のファイルをリストアップ
		File[] fileOrientArray = TXTFileUtil.listupTxtFiles(inputTinFolderFile, landReport);

		if(fileOrientArray==null){

			return;
		}
		
		// The save folder is optional: an empty path writes nothing, but a path that does not
		// exist aborts the whole old phase.
		String outTinFolderPath = tinSubtract4Dialog.getSaveTinOld();
		
		File fileOutputFolder= null;
		  
		if( outTinFolderPath != null && outTinFolderPath.length() > 0){
			
			fileOutputFolder = new File(outTinFolderPath );
			
			if( !fileOutputFolder.exists() ){
				
				landReport.report(Reportable.WARNING,"TINを保存するフォルダ「" + fileOutputFolder.getAbsolutePath() + "」がありません");
				
				return;
			}
		
 
		}
		
		
		measureString0 = "旧TIN";
		measureCountAll = fileOrientArray.length;

		for(int ii=0;ii<fileOrientArray.length;ii++){

			measureCountCurrent=ii;
			measureString1 = (ii+1) + " / " + fileOrientArray.length + " " + fileOrientArray[ii].getName();
			
			String bodyName = StringUtil.getBodyName(fileOrientArray[ii].getName());
			
			// The sheet rectangle comes only from the file's body name, trying
			// getSheetRect2500Four first and getSheetRectMultiple second; a name matching neither
			// is skipped with a warning and gets no DataSetSheet.
			Rect2d rect2dSheet = SheetUtil.getSheetRect2500Four(bodyName,true);

			if( rect2dSheet==null){
			
				rect2dSheet = SheetUtil.getSheetRectMultiple(bodyName);
			}
			
			if( rect2dSheet==null){
			
				landReport.report(Reportable.WARNING,fileOrientArray[ii].getAbsolutePath() + " ファイル名から図郭が特定できません");
				continue;
			}

			// The sheet joins the list before its triangles are read, so a file that fails to load
			// leaves a sheet with null tiles and arrays; every later loop null-checks them.
			DataSetSheet dataSetSheet = new DataSetSheet(bodyName,rect2dSheet);
			
			dataSetSheet.setFileOpenTinOld(fileOrientArray[ii]);
			
	    	arraylist.add(dataSetSheet);
			
			process11(fileOrientArray[ii],edgeTile,tptFDE,tptCPT2, checkSegmentTile,dataSetSheet,fileOutputFolder,checkInfo,measureInfo);
			
			if (measureCanceled) {
				return;
			}
			
			// Runs for ii = 0, 10, 20 and so on, so the report and memory display refresh once per
			// ten files.
			if( ii % 10 == 0 ){
				
				System.gc();
				appMediator.showReportLastRow();
				
				appMediator.updateMemoryStatus();
			}
		}

		
		
	}
	
	/**
	 * 旧TINの読み込み
	 * @param inputFile
	 * @param edgeTile
	 * @param tptFDE
	 * @param tptCPT2
	 * @param checkSegmentTile
	 * @param dataSetSheet
	 * @param fileOutputFolder
	 * @param checkInfo
	 * @param measureInfo
	 */
	private void process11(File inputFile,TriPointTile edgeTile,TriPointTile tptFDE,TriPointTile tptCPT2,
			CheckSegmentTile checkSegmentTile,DataSetSheet dataSetSheet,File fileOutputFolder,
			CheckInfo checkInfo,CheckInfo measureInfo){
		
		// Loads one old sheet: the whole TIN becomes the sheet's "open" tile and the triangles
		// lying clear of the range become its save and outline sets.
		TriPoint[] inputTriPointArray = TINTxtReaderUtil.createTriPointArray(inputFile, landReport,true);
		
		if(inputTriPointArray==null){
			
			return;
		}
		
		
		// Zero-area triangles are dropped and every triangle is turned to positive 2D area before
		// any tile is built, so later containment and outline steps see one orientation.
		inputTriPointArray=TriPointUtil.removeZeroArea2D(inputTriPointArray);
		
		TriPointUtil.reverseToPositiveArea2D(inputTriPointArray);
		
		boolean isReduceMemoryUsage = this.tinSubtract4Dialog.isReduceMemoryUsage();
		

		if( isReduceMemoryUsage ){
			
			//同じ頂点は同じ参照にする
			TriPointUtil.shareTriangleVertex(inputTriPointArray);
			
		}

		
		TriPointTile tgtTriPtTile = null;
		
		// The shared-vertex tile builder is chosen exactly when the vertices were merged just
		// above, keeping the two steps consistent.
		if( isReduceMemoryUsage ){
			
			tgtTriPtTile = TriPointTileUtil.createTriPointTileShare(inputTriPointArray);
		}
		else{
			tgtTriPtTile = TriPointTileUtil.createTriPointTile(inputTriPointArray);
		}
		// This tile covers the whole old TIN, not just the kept triangles; process30 uses it to
		// ask whether a gap triangle lies where old data existed.
		dataSetSheet.setTriPointTileOldOpen(tgtTriPtTile);
    	
		ArrayList<TriPoint> tptOUTside = new ArrayList<>(inputTriPointArray.length);
		 
		ArrayList<TriPoint> tptIN = new ArrayList<>(inputTriPointArray.length);

	 	// process12 returns true for outside; triangles touching the range in any way go to tptIN,
	 	// which is only counted for the report.
	 	for(int ii=0;ii<inputTriPointArray.length;ii++){
	 		
	 		if( this.process12(inputTriPointArray[ii],edgeTile,checkSegmentTile) ){

		 		tptOUTside.add(inputTriPointArray[ii]);
		 	}
		 	else{
		 		tptIN.add(inputTriPointArray[ii]);
		 	}
	 	}
	 	
	 	landReport.report(Reportable.REPORT,inputFile.getName() + " 範囲外 = " + tptOUTside.size());
	 	landReport.report(Reportable.REPORT,inputFile.getName() + " 範囲内 = " + tptIN.size());
	 	
	 	
	 	// With nothing outside, the sheet keeps null save and outline arrays and adds no old
	 	// triangles to process30 or to the merged output.
	 	if(tptOUTside.isEmpty()){
	 		
	 		return;
	 	}

	 	
	 
	 	TriPoint[] outputTriPointArray = TriPointUtil.systemArraycopy(tptOUTside);
	 	// The setter stores this same array and builds a tile over it at once; processSetClassCode
	 	// then sets layers on the same triangle objects, so the stored array and the saved file
	 	// both carry the codes.
	 	dataSetSheet.setTriPointOldForSave(outputTriPointArray);
	 	
	 	
        processSetClassCode(outputTriPointArray, tptFDE, tptCPT2) ;
	 	
	 	
	 	if(fileOutputFolder!=null){
	 		
	 		File fileOutput = new File(fileOutputFolder,inputFile.getName());

			TINTxtWriterUtil.saveTinTxt(outputTriPointArray, fileOutput, tinSubtract4Dialog.isFirstClassCode(),this.hasLicense,landReport);

	 	}


		//A:同じ座標の三角形削除 
		TriPoint[] triPointArray =
				TriPointCorrect.processDeleteSameTriangle(outputTriPointArray,checkInfo,measureInfo);
		
		//C:面積が０の連続する３点を削除
		triPointArray =
				TriPointCorrect.processDeleteZeroArea2D(triPointArray,checkInfo,measureInfo);

		//B:同じ場所に２つ以上ある三角形を削除
		triPointArray = TriPointCorrect.processDeleteOverlap(triPointArray,checkInfo,measureInfo);
		
		dataSetSheet.setTriPointOldForOutline(triPointArray);
		
	}
	
	/**
	 * 
	 * @param triPoint input
	 * @param edgeTile 範囲指定のポリゴンなど、幅の広いもの
	 * @param checkSegmentTile
	 * @return 範囲外判定 : TRUE 範囲外
	 */
	private boolean process12(TriPoint triPoint,TriPointTile edgeTile,CheckSegmentTile checkSegmentTile){

 		// A triangle counts as outside only when no vertex or centroid falls inside edgeTile, no
 		// vertex lies on a boundary segment and no edge meets edgeTile. The centroid and edge
 		// tests catch triangles whose three corners are outside but which still cover part of the
 		// range.
 		if( edgeTile.isInTriangle(triPoint.apex0.x, triPoint.apex0.y) ) {return false;}
 		if( edgeTile.isInTriangle(triPoint.apex1.x, triPoint.apex1.y) ) {return false;}
 		if( edgeTile.isInTriangle(triPoint.apex2.x, triPoint.apex2.y) ) {return false;}

 		Point3d gravity = new Point3d();
		triPoint.getCenter(gravity);	
 		if( edgeTile.isInTriangle(gravity.x, gravity.y) ) {return false;}

 		if( checkSegmentTile.isOnSegment(triPoint.apex0.x, triPoint.apex0.y)) {return false;} 
 		if( checkSegmentTile.isOnSegment(triPoint.apex1.x, triPoint.apex1.y)) {return false;} 
 		if( checkSegmentTile.isOnSegment(triPoint.apex2.x, triPoint.apex2.y)) {return false;} 
 		
 		// out0 only receives the intersection point; the boolean result alone decides the case.
 		Point4d out0 = new Point4d();
		if( edgeTile.getIntersectionNear2D(triPoint.apex0.x, triPoint.apex0.y, triPoint.apex1.x, triPoint.apex1.y, out0) ) {return false;}
 		if( edgeTile.getIntersectionNear2D(triPoint.apex1.x, triPoint.apex1.y, triPoint.apex2.x, triPoint.apex2.y, out0) ) {return false;}
 		if( edgeTile.getIntersectionNear2D(triPoint.apex2.x, triPoint.apex2.y, triPoint.apex0.x, triPoint.apex0.y, out0) ) {return false;}

 		return true;
	}
	
	
	
	/**
	 * 新TINの図郭情報抽出
	 * @param edgeTile
	 * @param tptFDE
	 * @param tptCPT2
	 * @param checkSegmentTile
	 * @param arraylist0 input
	 * @param checkInfo
	 * @param measureInfo
	 */
	private void process20(TriPointTile edgeTile,TriPointTile tptFDE,TriPointTile tptCPT2,
			CheckSegmentTile checkSegmentTile,ArrayList<DataSetSheet> arraylist0,CheckInfo checkInfo,CheckInfo measureInfo){
		
		//ファイルとして処理する新TINの格納フォルダ
		String inputPathTIN = tinSubtract4Dialog.getOpenTinNew();
		File inputTinFolderFile = new File(inputPathTIN);
		
		// Same folder and sheet handling as process10, except that a new file whose rectangle
		// equals an existing sheet joins that sheet instead of creating another.
		if( !inputTinFolderFile.exists() ){
			
			String message = inputTinFolderFile.getAbsolutePath()+"新TINの入力フォルダがありません";

			landReport.report(Reportable.WARNING,message);
			
			return;
		}

		//指定フォルダ内の拡張子が txt のファイルをリストアップ
		File[] fileOrientArray = TXTFileUtil.listupTxtFiles(inputTinFolderFile, landReport);

		if(fileOrientArray==null){

			return;
		}
		
		// An empty save path writes nothing; a path that does not exist aborts the new phase but
		// leaves the sheets from the old phase in the list.
		String outTinFolderPath = tinSubtract4Dialog.getSaveTinNew();
		
		File outTinFolderFile= null;
		  
		if( outTinFolderPath != null && outTinFolderPath.length() > 0){

			outTinFolderFile = new File(outTinFolderPath );
			
			if( !outTinFolderFile.exists() ){
				
				landReport.report(Reportable.WARNING,outTinFolderFile.getAbsolutePath() + " 新TINを保存するフォルダがありません");
			
				return;
			}
		}
   		
		
		measureString0 = "新TIN";
		measureCountAll = fileOrientArray.length;
		
		for(int ii=0;ii<fileOrientArray.length;ii++){

 			measureCountCurrent=ii+1;
 			measureString1 = (ii+1) + " / " + fileOrientArray.length + " " + fileOrientArray[ii].getName();
 			
			String bodyName = StringUtil.getBodyName(fileOrientArray[ii].getName());
			
			Rect2d rect2dSheet = SheetUtil.getSheetRect2500Four(bodyName,true);
			
			if( rect2dSheet==null){
				
				rect2dSheet = SheetUtil.getSheetRectMultiple(bodyName);
			}
			
			if( rect2dSheet==null){
			 
				landReport.report(Reportable.WARNING,fileOrientArray[ii].getAbsolutePath() + " ファイル名から図郭が特定できません");
				continue;
			}
			
			// Linear search with isSame: if old and new files for the same sheet share a
			// rectangle, one DataSetSheet ends up holding both; otherwise a new-only sheet is
			// appended with null old data.
			DataSetSheet dataSetSheetFind = null;
			
			for(int jj=0;jj<arraylist0.size();jj++){
				
				DataSetSheet dsHere = arraylist0.get(jj);
				
				if( rect2dSheet.isSame(dsHere.getRect2dSheet(), true) ){
					
					dataSetSheetFind = dsHere;
					
					break;
					
				}
			}
		 
			if(dataSetSheetFind==null){
				
				dataSetSheetFind = new DataSetSheet(bodyName,rect2dSheet);
		    	
		    	arraylist0.add(dataSetSheetFind);
			}
			
			dataSetSheetFind.setFileOpenTinNew(fileOrientArray[ii]);
			
			process21(fileOrientArray[ii],edgeTile,tptFDE,tptCPT2,checkSegmentTile,dataSetSheetFind,outTinFolderFile,measureInfo);
			
 			if (measureCanceled) {
 				return;
 			}
			
			// As in process10, the display refreshes for ii = 0, 10, 20 and so on.
			if( ii % 10 == 0 ){
				
				System.gc();
				appMediator.showReportLastRow();
				
				appMediator.updateMemoryStatus();
			}
		}

		  
		
	}
	
	/**
	 * @param inputFile
	 * @param edgeTile
	 * @param tptFDE
	 * @param tptCPT2
	 * @param checkSegmentTile
	 * @param dataSetSheet new
	 * @param fileOutputFolder 
	 * @param checkInfo
	 */
	private void process21(File inputFile,TriPointTile edgeTile,TriPointTile tptFDE,TriPointTile tptCPT2,
			CheckSegmentTile checkSegmentTile,DataSetSheet dataSetSheet,File fileOutputFolder,
			CheckInfo checkInfo){
		
		// Mirrors process11 but keeps the triangles wholly inside the range and runs no cleanup
		// chain, so the saved set also feeds the new outline polygons.
		TriPoint[] inputTriPointArray = TINTxtReaderUtil.createTriPointArray(inputFile, landReport,true);
		
		
		if(inputTriPointArray==null){
			
			return;
		}
		
		
		inputTriPointArray=TriPointUtil.removeZeroArea2D(inputTriPointArray);
		
		TriPointUtil.reverseToPositiveArea2D(inputTriPointArray);
		

		boolean isReduceMemoryUsage = this.tinSubtract4Dialog.isReduceMemoryUsage();
		

		if( isReduceMemoryUsage ){
			
			//同じ頂点は同じ参照にする
			TriPointUtil.shareTriangleVertex(inputTriPointArray);
			
		}
		
		TriPointTile tgtTriPtTile = null;
		
		if( isReduceMemoryUsage ){
			
			tgtTriPtTile = TriPointTileUtil.createTriPointTileShare(inputTriPointArray);
		}
		else{
			tgtTriPtTile = TriPointTileUtil.createTriPointTile(inputTriPointArray);
		}
		
		// This tile covers the whole new TIN; process30 uses it to filter gap triangles and
		// processForRoad samples road elevations from it.
		dataSetSheet.setTriPointTileNewOpen(tgtTriPtTile);
    	
		ArrayList<TriPoint> tptIN = new ArrayList<>(inputTriPointArray.length);
		ArrayList<TriPoint> tptOutside = new ArrayList<>(inputTriPointArray.length);
		

	 	for(int ii=0;ii<inputTriPointArray.length;ii++){
	 		
	         if( process22(inputTriPointArray[ii],edgeTile,checkSegmentTile) ) {
	        	 
	        	 tptIN.add(inputTriPointArray[ii]);
	         }
	         else
	         {
	        	 tptOutside.add(inputTriPointArray[ii]);
	         }
	 	}
	 	
	 	landReport.report(Reportable.REPORT,inputFile.getName() + " 範囲内 = " + tptIN.size());
	 	landReport.report(Reportable.REPORT,inputFile.getName() + " 範囲外 = " + tptOutside.size());
	 	

	 	// With nothing inside, the sheet keeps null NewForSave data and its new-tile lookups in
	 	// process30 are skipped.
	 	if(tptIN.isEmpty()){
	 		
	 		return;
	 	}

	 	
	 
	 	TriPoint[] outputTriPointArray = TriPointUtil.systemArraycopy(tptIN);
	 	
	 	// As on the old side, the setter builds a tile over these triangles before their class
	 	// codes are set in place.
	 	dataSetSheet.setTriPointNewForSave(outputTriPointArray);
	 	
	 	
	 	processSetClassCode(outputTriPointArray, tptFDE, tptCPT2) ;
	 
	 	
	 	 

	 	if(fileOutputFolder!=null){
	 		
	 		File fileOutput = new File(fileOutputFolder,inputFile.getName());

			TINTxtWriterUtil.saveTinTxt(outputTriPointArray, fileOutput, tinSubtract4Dialog.isFirstClassCode(),this.hasLicense,landReport);

	 	}

		
	}
	
	/**
	 * 
	 * @param triPoint input
	 * @param edgeTile 範囲指定のポリゴンなど、幅の広いもの
	 * @param checkSegmentTile 
	 * @return 内部外部判定 : TRUE 内部
	 */
	private boolean process22(TriPoint triPoint,TriPointTile edgeTile,CheckSegmentTile checkSegmentTile){

 		// Inside requires all three vertices and the centroid inside edgeTile and no vertex on a
 		// boundary segment. Unlike process12 there is no edge-intersection test. Triangles
 		// touching the boundary thus belong to neither kept set, which leaves the seam that
 		// process30 fills.
 		if( !edgeTile.isInTriangle(triPoint.apex0.x, triPoint.apex0.y) ) {return false;}
 		if( !edgeTile.isInTriangle(triPoint.apex1.x, triPoint.apex1.y) ) {return false;}
 		if( !edgeTile.isInTriangle(triPoint.apex2.x, triPoint.apex2.y) ) {return false;}

 		Point3d gravity = new Point3d();
		triPoint.getCenter(gravity);	
 		if( !edgeTile.isInTriangle(gravity.x, gravity.y) ) {return false;}

 		if( checkSegmentTile.isOnSegment(triPoint.apex0.x, triPoint.apex0.y)) {return false;} 
 		if( checkSegmentTile.isOnSegment(triPoint.apex1.x, triPoint.apex1.y)) {return false;} 
 		if( checkSegmentTile.isOnSegment(triPoint.apex2.x, triPoint.apex2.y)) {return false;} 
		
 		return true;
	}
	
	
	
	/**
	 * @param edgeTile
	 * @param tptFDE 筆ポリライン（内法）2101
	 * @param tptCPT2 筆ポリライン（地番）6114
	 * @param dataSetSheetArray 
	 * @param checkInfo
	 * @param cm
	 */
	private void process30(TriPointTile edgeTile,TriPointTile tptFDE,TriPointTile tptCPT2, 
			DataSetSheet[] dataSetSheetArray,CheckInfo checkInfo,CheckInfo cm){


		// Builds outline polygons of the kept old and kept new triangles, triangulates the area
		// between them, and keeps only gap triangles lying where both original TINs existed but
		// neither kept set does.
		boolean isReduceMemoryUsage = this.tinSubtract4Dialog.isReduceMemoryUsage();
		
		measureString0 = "旧輪郭ポリゴン作成...";
		
		ArrayList<TriPoint> arraylistOld = new ArrayList<>(1000000);
		
		TriPoint[] tptPadArrayOld = null;
		
		// Sheets with a null outline set, such as new-only sheets or old sheets with nothing
		// outside, are skipped.
		for(int ii=0;ii<dataSetSheetArray.length;ii++){
			
			TriPoint[] a2_0 = dataSetSheetArray[ii].getTriPointOldForOutline();
			  
			if(a2_0!=null){
				
				for(int jj=0;jj<a2_0.length;jj++){

					arraylistOld.add(a2_0[jj]);
					
				}

			}	
			
		}
		
		TriPoint[] triPointArray = TriPointUtil.systemArraycopy(arraylistOld);

		// Kept old triangles from neighbouring sheets can overlap, so they are sorted from small
		// 3D area and passed through removeOverlapTriangleSimple before the tile is built.
		triPointArray = TriPointSort.sortFromSmallArea3D(triPointArray);
		
		triPointArray = TriPointUtil.removeOverlapTriangleSimple(triPointArray,this);
		
		TriPointTile tgtTriPtTile = null;
		
		if( isReduceMemoryUsage ){
			
			tgtTriPtTile = TriPointTileUtil.createTriPointTileShare(triPointArray);
		}
		else{
			tgtTriPtTile = TriPointTileUtil.createTriPointTile(triPointArray);
		}

		// Outline polygons of the whole kept old surface; removeAreaSmall0 drops those whose 2D
		// area falls under SMALL_AREA_2D_00001, so a 0.4 sliver goes and a 25 polygon stays.
		PolygonOutside[] polygonOutsideArray = TriPointTileUtil.createPolygonOutsie(tgtTriPtTile);

		PolygonOutside[] polygonOutsideArrayOld = PolygonOutsideUtil.removeAreaSmall0(polygonOutsideArray, SMALL_AREA_2D_00001, true);

		// A null result ends the run with only an ErrorLog line; nothing is reported to the user.
		if(polygonOutsideArrayOld==null){
			
			 ErrorLog.println("TINSubtract4Action::process30 old polygonOutside1 is null");
			
			 return;
		}
		
		Chk.wrt("TINSubtract4Action::process30 old polygonOutside0.length = " + polygonOutsideArray.length);
		Chk.wrt("TINSubtract4Action::process30 old polygonOutside1.length = " + polygonOutsideArrayOld.length);
		
		
		if(polygonOutsideArrayOld!=null){ 

			landReport.report(Reportable.REPORT,"旧輪郭ポリゴンの数 = " + Fmt.insertComma(polygonOutsideArrayOld.length));

			appMediator.showReportLastRow();
			
		}
		
		
		 
		super.measureResetStringAndCount();
		
		if (measureCanceled) {
			return;
		}

		System.gc();
		
		//新
		
		measureString0 = "新輪郭ポリゴン作成...";
		
		ArrayList<TriPoint> arraylistNew = new ArrayList<>(1000000);
		
		TriPoint[] tptPadArrayNew = null;
		
		// The new side uses the saved inside triangles directly, with no sorting or overlap
		// removal, since each came wholly from inside one sheet's file.
		for(int ii=0;ii<dataSetSheetArray.length;ii++){
			
			TriPoint[] a2_0 = dataSetSheetArray[ii].getTriPointNewForSave();
			  
			if(a2_0!=null){
				
				for(int jj=0;jj<a2_0.length;jj++){

					arraylistNew.add(a2_0[jj]);
					
				}

			}	
			
		}
		
		
		triPointArray = TriPointUtil.systemArraycopy(arraylistNew);
		
		if( isReduceMemoryUsage ){
			
			tgtTriPtTile = TriPointTileUtil.createTriPointTileShare(triPointArray);
		}
		else{
			tgtTriPtTile = TriPointTileUtil.createTriPointTile(triPointArray);
		}

		
		polygonOutsideArray = TriPointTileUtil.createPolygonOutsie(tgtTriPtTile);
		
		
		Chk.wrt("TINSubtract4Action::process30 new polygonOutside0.length = " + polygonOutsideArray.length);
		
		polygonOutsideArray = PolygonOutsideUtil.removeAreaSmall0(polygonOutsideArray, SMALL_AREA_2D_00001, true);

		PolygonOutside[] polygonOutsideArrayNew = polygonOutsideArray;

		if(polygonOutsideArrayNew==null){
			
			 ErrorLog.println("TINSubtract4Action::process30 new polygonOutside1 is null");
			
			 return;
		}
		
		Chk.wrt("TINSubtract4Action::process30 new polygonOutside1.length = " + polygonOutsideArrayNew.length);
		
		
		if(polygonOutsideArrayNew!=null){ 

			landReport.report(Reportable.REPORT,"新輪郭ポリゴンの数 = " + Fmt.insertComma(polygonOutsideArrayNew.length));

			appMediator.showReportLastRow();
			
		}
		
		
		 
		super.measureResetStringAndCount();
		
		if (measureCanceled) {
			return;
		}

		System.gc();
		
		//表示
		
		for(int ii=0;ii<polygonOutsideArrayOld.length;ii++){
			
			Polyline3d[] polylineArray = polygonOutsideArrayOld[ii].getPolyline3dAll();
			for(int jj=0;jj<polylineArray.length;jj++){

				Polyline3d pol3dClone = (Polyline3d)polylineArray[jj].clone();
				Point3d point = pol3dClone.getFirstPoint();
				
				checkInfo.addInfo(ii+1,"旧輪郭ポリゴン 面積=" + Fmt.fmt(pol3dClone.getArea2D(), DECIMAL_PLACE_3),pol3dClone,point,pol3dClone);
				
			}
		}

		for(int ii=0;ii<polygonOutsideArrayNew.length;ii++){
			
			Polyline3d[] polylineArray = polygonOutsideArrayNew[ii].getPolyline3dAll();
			for(int jj=0;jj<polylineArray.length;jj++){

				Polyline3d pol3dClone = (Polyline3d)polylineArray[jj].clone();
				Point3d point = pol3dClone.getFirstPoint();
				
				checkInfo.addInfo(ii+1,"新輪郭ポリゴン 面積=" + Fmt.fmt(pol3dClone.getArea2D(), DECIMAL_PLACE_3),pol3dClone,point,pol3dClone);
				
			}
		}

		// The DXF of both outlines is written before the gap TIN is built, so it exists even if
		// the later steps fail or are canceled.
		this.processSaveDxf(polygonOutsideArrayOld,polygonOutsideArrayNew);
		
		if (measureCanceled) {
			return;
		}
		
		measureString0 = "新旧の間のTIN作成...";
		
		// rect2d spans both outline sets, and ptSize, the sum of their vertex counts, sizes both
		// the TINCreator and the tile it fills.
		Rect2d rect2d = new Rect2d();

		
		rect2d.expand(polygonOutsideArrayOld);
		rect2d.expand(polygonOutsideArrayNew);

		int ptSize=0;
		
		
		ptSize+= PolygonOutsideUtil.getVertexAll(polygonOutsideArrayOld);
		ptSize+= PolygonOutsideUtil.getVertexAll(polygonOutsideArrayNew);

		TINCreateInfo tinCreateInfo=new TINCreateInfo(1);

		TINCreator tinCreator = new TINCreator(rect2d,ptSize,tinCreateInfo);
		
		// Every outline ring, new first and then old, is added as a constraint polyline with
		// passable 1, so the resulting TIN has edges along both outlines and covers the space
		// between them.
		for(int jj=0;jj<polygonOutsideArrayNew.length;jj++){
			
			Polyline3d[] polylineArray = polygonOutsideArrayNew[jj].getPolyline3dAll();
 
			for(int kk=0;kk<polylineArray.length;kk++){
				
				int passable=1;
				tinCreator.addPolyline0(polylineArray[kk].size(), polylineArray[kk].getX(), polylineArray[kk].getY(), polylineArray[kk].getZ(),passable,null);
			}
			
		}

		for(int jj=0;jj<polygonOutsideArrayOld.length;jj++){

			Polyline3d[] polylineArray = polygonOutsideArrayOld[jj].getPolyline3dAll();
			 
			for(int kk=0;kk<polylineArray.length;kk++){
				
				int passable=1;
				tinCreator.addPolyline0(polylineArray[kk].size(), polylineArray[kk].getX(), polylineArray[kk].getY(), polylineArray[kk].getZ(),passable,null);

			}
			
		}
		
		
		//新旧どちらの輪郭にも入らない道路線の中点を標高付きで追加
		processForRoad(tinCreator,polygonOutsideArrayOld,polygonOutsideArrayNew,dataSetSheetArray,checkInfo,cm);
		 

		TriPointTile triPointTileForNew = new TriPointTile(rect2d,ptSize);
		
		boolean canCreate = tinCreator.createTIN(triPointTileForNew);
		 
		// Failure to triangulate, or an empty result, is logged to ErrorLog only and ends the run.
		if(!canCreate){
			
			 ErrorLog.println("TINSubtract4Action::process30　cannot create TIN");
			
			 return;
		}
		
		int ni = triPointTileForNew.size();
		  
		if( ni == 0 ){
			
			ErrorLog.println("TINSubtract4Action::process30　triangle size is zero");
		 
			return;
		}
		
		Chk.wrt("TINSubtract4Action::process30 triangle size = " + Fmt.insertComma(ni));

		
		if (measureCanceled) {
			return;
		}
		// The outlines of the full gap TIN, before filtering, go to cm under "新旧の間" for display.
		Polyline3d[] polylineArrayNewOldDif = triPointTileForNew.createOutline();
		
		for(int jj=0;jj<polylineArrayNewOldDif.length;jj++){
			
			Point3d pointTarget = polylineArrayNewOldDif[jj].getFirstPoint();
			 
			cm.addInfo(jj+1,"新旧の間", polylineArrayNewOldDif[jj], pointTarget, polylineArrayNewOldDif[jj]);
			
		}
		
		 

		super.measureResetStringAndCount();
		
		
		System.gc();
		
		//三角形の重心位置が各々の内部にあるか
				
		Point3d point3d = new Point3d();
				
		TriPoint[] triPoint0Array = triPointTileForNew.getTriPointArray();
				
				
		ArrayList<TriPoint> arrayListTriPoint = new ArrayList<>(triPoint0Array.length);
				
		measureString0 = "接合三角形の特定";
		measureCountAll = triPoint0Array.length;

		// The finally block resets the progress counters even when a return inside the loop or its
		// follow-up ends the method early.
		try{
			// A gap triangle is kept only when its centroid lies in some sheet's full old TIN and
			// some sheet's full new TIN but in no kept old or kept new triangle. A centroid in the
			// seam band along the range boundary passes; one inside the kept new area or where the
			// old TIN had no data is dropped.
			for(int jj=0;jj<triPoint0Array.length;jj++){
				
				measureCountCurrent = jj;
				
				triPoint0Array[jj].getCenter(point3d);
								
				boolean isInOld = false;
								
				for(int kk=0;kk<dataSetSheetArray.length;kk++){
					
					TriPointTile triPointTileOld = dataSetSheetArray[kk].getTriPointTileOldOpen();
					
					if(triPointTileOld==null) continue;
					
					if( triPointTileOld.isInTriangle(point3d.x,point3d.y) ){
						isInOld=true;
										
						break;
					}		
				}

				if(!isInOld) continue;
				
				//新でも
				boolean isInNew = false;
								
				for(int kk=0;kk<dataSetSheetArray.length;kk++){
					
					TriPointTile triPointTileNew = dataSetSheetArray[kk].getTriPointTileNewOpen();
					
					if(triPointTileNew==null) continue;
					
					if( triPointTileNew.isInTriangle(point3d.x,point3d.y) ){
						isInNew=true;
										
						break;
					}		
				}

				if(!isInNew) continue;

				//旧を保存しても
				boolean isInOldSave = false;
								
				for(int kk=0;kk<dataSetSheetArray.length;kk++){
					
					TriPointTile triPointTileOldSave = dataSetSheetArray[kk].getTriPointTileOldForSave();
					
					if(triPointTileOldSave==null) continue;
					
					if( triPointTileOldSave.isInTriangle(point3d.x,point3d.y) ){
						isInOldSave=true;
										
						break;
					}		
				}

				if(isInOldSave) continue;
				
				//新保存でも
				boolean isInNewSave = false;
								
				for(int kk=0;kk<dataSetSheetArray.length;kk++){
					
					TriPointTile triPointTileNewSave = dataSetSheetArray[kk].getTriPointTileNewForSave();
					
					if(triPointTileNewSave==null) continue;
					
					if( triPointTileNewSave.isInTriangle(point3d.x,point3d.y) ){
						isInNewSave=true;
										
						break;
					}		
				}

				if(isInNewSave) continue;

	
				arrayListTriPoint.add(triPoint0Array[jj]);
				
			}
					
					
			super.measureResetStringAndCount();
			
			// Nothing passed the filter, so no pad file is written and process31 never runs.
			if(arrayListTriPoint.isEmpty()){
				
				 ErrorLog.println("TINSubtract4Action::process30　arrayListTriPoint is empty");
				
				 return;
			}
			
			TriPoint[] triPoint1Array = TriPointUtil.systemArraycopy(arrayListTriPoint);
					
			Chk.wrt("TINSubtract4Action::process30 triPoint0.length = " + Fmt.insertComma(triPoint0Array.length));
			Chk.wrt("TINSubtract4Action::process30 triPoint1.length = " + Fmt.insertComma(triPoint1Array.length));
			
	 		// Class codes are set before the single-file save; process31 later works on these same
	 		// coded triangles.
	 		processSetClassCode(triPoint1Array,tptFDE,tptCPT2) ;
			
			String tinSave = tinSubtract4Dialog.getSaveTinChk();
			
			// The single pad file is optional, and ".txt" is appended when missing, so "out/pad"
			// is saved as "out/pad.txt".
			if(tinSave!=null && tinSave.length()>0) {
				
				if( !StringUtil.isSameExtension(tinSave,"txt") ){
					
					tinSave += ".txt";
					
				}
			
				TINTxtWriterUtil.saveTinTxt(triPoint1Array, new File(tinSave),tinSubtract4Dialog.isFirstClassCode(),this.hasLicense,landReport);
				
				appMediator.showReportLastRow();
				
			}
			
			if (measureCanceled) {
				return;
			}
			
			process31(tptFDE, tptCPT2,triPoint1Array,dataSetSheetArray,checkInfo,cm);

		}finally{
			
			super.measureResetStringAndCount();

		}
	}
	
	private void process31(TriPointTile tptFDE,TriPointTile tptCPT2,TriPoint[] triPoint0Array,
			DataSetSheet[] dataSetSheetArray,CheckInfo checkInfo,CheckInfo cm){

		// Splits the pad triangles by sheet rectangle, then writes per-sheet pad files and
		// per-sheet merges of kept old, kept new and pad triangles.
		Chk.wrt("TINSubtract4Action::process31 triPoint0.length = " + Fmt.insertComma(triPoint0Array.length));

		boolean isReduceMemoryUsage = this.tinSubtract4Dialog.isReduceMemoryUsage();

		
		//ここからpad作成
		for(int ii=0;ii<dataSetSheetArray.length;ii++){
			
			Rect2d rect2dSheet = dataSetSheetArray[ii].getRect2dSheet();
			// getClippedTriPoint receives three decimal places for each of the RoundNumber
			// arguments along with the sheet bounds.
			RoundNumber roundNumber = new RoundNumber(DECIMAL_PLACE_3, DECIMAL_PLACE_3, DECIMAL_PLACE_3);
			
			// A null result means no pad triangle falls in this sheet; the sheet keeps a null pad
			// and adds none to the merge.
			TriPoint[] triPointPad = TINUtil.getClippedTriPoint(triPoint0Array,rect2dSheet.minX,rect2dSheet.minY,rect2dSheet.maxX,rect2dSheet.maxY,roundNumber);
			
			if( triPointPad != null ) {
				
				Chk.wrt("TINSubtract4Action::process31 ii = " + ii + " triPoint1.length = " + Fmt.insertComma(triPointPad.length));
				

				if( isReduceMemoryUsage ){
					
					//同じ頂点は同じ参照にする
					TriPointUtil.shareTriangleVertex(triPointPad);
				}
				
				
				dataSetSheetArray[ii].setTriPointPad(triPointPad);
				
			}		
			else
			{
				Chk.wrt("TINSubtract4Action::process31 ii = " + ii + " triPoint1.length is zero");
			}

		}
		 
		
		if (measureCanceled) {
			return;
		}
		String outPadFolerPath = tinSubtract4Dialog.getSaveTinPad();
		 
		// A missing pad folder only warns and skips pad output; the merge step below still runs,
		// unlike the old and new phases, which abort on a missing folder.
		if( outPadFolerPath!= null && outPadFolerPath.length()>0){
			
			File padTinFolerFile = new File(outPadFolerPath);
			
			if( !padTinFolerFile.exists() ){
				 
				landReport.report(Reportable.WARNING,padTinFolerFile.getAbsolutePath() + " 出力フォルダがありません");
			}
			else
			{

				for(int ii=0;ii<dataSetSheetArray.length;ii++){

					TriPoint[] triPointPad = dataSetSheetArray[ii].getTriPointPad();
					
					if( triPointPad!=null ){
						
						// Triangles already coded keep their layer because processSetClassCode
						// skips any layer other than 0.
						processSetClassCode(triPointPad,tptFDE,tptCPT2) ;
						
						String bodyName = dataSetSheetArray[ii].getBodyName();
							
						// The file takes the sheet's bodyName, which comes from the old file name
						// when an old file created the sheet, otherwise from the new one.
						File fileSave = new File(padTinFolerFile, bodyName + ".txt");
						
						TINTxtWriterUtil.saveTinTxt(triPointPad,fileSave,tinSubtract4Dialog.isFirstClassCode(),this.hasLicense,landReport);
	
					}
										
					
					 if( ii % 10 == 0){
						    
						appMediator.showReportLastRow();
						  
					 }
					 
					 
					if (measureCanceled) {
						// The break leads straight to the cancel check after the block, which
						// returns, so a cancel here also skips the merge output.
						break;
					}

				}
			}
			
		}
		
		if (measureCanceled) {
			return;
		}
		
		  
		String outMergeFolerPath = tinSubtract4Dialog.getSaveTinMerge();
		
		if( outMergeFolerPath!= null && outMergeFolerPath.length()>0){
			
			File padMergeFolerFile = new File(outMergeFolerPath);
					
			if( !padMergeFolerFile.exists() ){
				 
				landReport.report(Reportable.WARNING,padMergeFolerFile.getAbsolutePath() + " 出力フォルダがありません");
			}
			else{

				for(int ii=0;ii<dataSetSheetArray.length;ii++){
					
					// Any of the three arrays can be null for a given sheet, for example a
					// new-only sheet has no old save set; a null merge result skips the sheet.
					TriPoint[] triPointPad = TriPointUtil.mergeTriPoint(
							dataSetSheetArray[ii].getTriPointOldForSave(),
							dataSetSheetArray[ii].getTriPointNewForSave(),
							dataSetSheetArray[ii].getTriPointPad());

					
					if( triPointPad!=null ){
						
						processSetClassCode(triPointPad,tptFDE,tptCPT2) ;
						
						String bodyName = dataSetSheetArray[ii].getBodyName();
							
						File fileSave = new File(padMergeFolerFile, bodyName + ".txt");
						
						TINTxtWriterUtil.saveTinTxt(triPointPad,fileSave,tinSubtract4Dialog.isFirstClassCode(),this.hasLicense,landReport);
	
					}
										
					
					 if( ii % 10 == 0){
						    
						appMediator.showReportLastRow();
						  
					 }
					 
					 
					if (measureCanceled) {
						return;
					}

				}
			}
			
		}

	}
	
	
	private void processSetClassCode(TriPoint[] triPointArray,TriPointTile tptFDE,TriPointTile tptCPT2){
		
		// With neither class-code tile present, layers are left untouched, including 0.
		if(tptFDE==null && tptCPT2==null){
			
			return;
		}
		
		Point3d point3d = new Point3d();
		
		for(int jj=0;jj<triPointArray.length;jj++){
			
			if( triPointArray[jj].getLayer()!=0) continue;//すでにレイヤー指定があれば、改変しない
			
			boolean isFind=false;
			
			// The centroid decides the code: a triangle inside tptCPT2 gets 6114 even if also
			// inside tptFDE, one inside only tptFDE gets 2101, and any other gets 7521, also when
			// only one tile was loaded.
			triPointArray[jj].getCenter(point3d);
			
			if(isFind==false){
				
				if( tptCPT2!=null && tptCPT2.isInTriangle(point3d.x, point3d.y)){
						
					triPointArray[jj].setLayer(6114);
					isFind=true;
				}
			}

			if(isFind==false){
				
				if( tptFDE!=null && tptFDE.isInTriangle(point3d.x, point3d.y)){
						
					triPointArray[jj].setLayer(2101);
					isFind=true;
				}
			}

			if(isFind==false){
				
				triPointArray[jj].setLayer(7521);
			}
			
		}
		
	}
	
	
	private void processForRoad(final TINCreator tinCreator,
			final PolygonOutside[] polygonOutside00,final PolygonOutside[] polygonOutside01,
			final DataSetSheet[] dataSetSheetArray00,
			final CheckInfo checkInfo,final CheckInfo cm){

		// Adds seam points taken from the polylines of the 2101 shapefile, but only in class-code
		// mode and only when that file is set and exists; otherwise tinCreator gets outline rings
		// alone.
		if(!tinSubtract4Dialog.isFirstClassCode()){
			
			return;
		}

		String shpClassCode2101 = tinSubtract4Dialog.getOpenShpClassCode2101();

		if(shpClassCode2101 == null || shpClassCode2101.length()==0){
			
			return;
		}

		
		File shpClassCode2101File = new File(shpClassCode2101);
		
		if(!shpClassCode2101File.exists()){

			return;
		}

		
		SHPData shp = SHPReadUtil.readShapeFile(shpClassCode2101File, landReport,null);
		
		if(shp==null){
			
			return;
		}
		
		SHPPolyline[] shpPolyline = shp.getPolylineArray();
		
		if(shpPolyline==null){
			
			return;
		}

		// Both tiles come from the outline polygons, so the tests below ask whether a point falls
		// inside the kept old or kept new area.
		TriPointTile triPointTileForOld =PolygonOutsideUtil.createTriPointTile(polygonOutside00);
		TriPointTile triPointTileForNew =PolygonOutsideUtil.createTriPointTile(polygonOutside01);


		Point3d pp = new Point3d();
		
		int consecutiveNum=0;
		
		for(int ii=0;ii<shpPolyline.length;ii++){
			
			//1線分ごと
			int pointNumber = shpPolyline[ii].getCount();
			
			double[] inX = shpPolyline[ii].getX();
			double[] inY = shpPolyline[ii].getY();
			
			// preiousIndex tracks the previous vertex, so each pass pairs vertex jj-1 with vertex
			// jj; a polyline with one point yields no midpoint.
			int preiousIndex=0;
	        double xPre,yPre;
	        for( int jj=1;jj<pointNumber;jj++)
	        {
	        	xPre = inX[preiousIndex];
	        	yPre = inY[preiousIndex];
        	
	        	//始点と終点の中点
	        	double x = (xPre+inX[jj])*0.5;
	        	double y = (yPre+inY[jj])*0.5;
	        	
	            preiousIndex=jj;
	            
	    		//除外する場所かを判定
	    		{
	    			
	    			// Midpoints inside either outline are skipped, so only points lying in the gap
	    			// between the two outlines are added.
	    			if( triPointTileForNew.isInTriangle(x, y) ) {continue;} 
	    			
	        		if( triPointTileForOld.isInTriangle(x, y) ) {continue;}
	       
	        		// -999 is never added, since addPoint runs only after getElevationOnTin has
	        		// succeeded and set pp.z.
	        		double z=-999;
	        		
	        		boolean isFine = false;
	        		pp.x= x;
	        		pp.y= y;

	        		// The elevation comes from the first sheet whose full new TIN gives one at
	        		// (x,y); a midpoint outside every new TIN is dropped.
	        		for(int kk=0;kk<dataSetSheetArray00.length;kk++){
	        			
	        			TriPointTile tptTarget = dataSetSheetArray00[kk].getTriPointTileNewOpen();
	        			
	        			if( tptTarget!=null){
	        				
	        				isFine = tptTarget.getElevationOnTin(pp);
	        				if( isFine ) 
	        				{
	        					z=pp.z;
	        					break;
            				}
	        			}
	        		}
	        		
	        		if( isFine ) 
	        		{
	        			tinCreator.addPoint(x,y,z);
	        			// consecutiveNum counts the added points and is used only for the Chk
	        			// trace.
	        			consecutiveNum++;
	        		}
	        		
        		}

	        }
	       
		}
		
		
		Chk.wrt("TINSubtract4Action::processForRoad consecutive = " + Fmt.insertComma(consecutiveNum));
   
	}
	
	
	private void processSaveDxf(final PolygonOutside[] polygonArrayOld,final PolygonOutside[] polygonArrayNew){
		
		// The DXF is optional; ".dxf" is appended when missing, old outlines go on layer OLD and
		// new ones on layer NEW.
		String path = tinSubtract4Dialog.getSaveDxfPolygon();
		
		if(path==null || path.length()==0) {
			
			return;
		}
		
		if( !StringUtil.isSameExtension(path,"dxf") ){
			
			path += ".dxf";
		}
		
		File fileOutput = new File(path);
				
		DXFData dxfData = new DXFData(null,fileOutput.getName(),fileOutput.getAbsolutePath());
		dxfData.addLayer(DXF_LAYER_OLD, 6, 0);
		dxfData.addLayer(DXF_LAYER_NEW, 4, 0);
		
		String message = "";
		
		if(polygonArrayOld!=null) dxfData.addPolygon(polygonArrayOld,DXF_LAYER_OLD);
		if(polygonArrayNew!=null) dxfData.addPolygon(polygonArrayNew,DXF_LAYER_NEW);
		
		dxfData.updateDataRect();
		
		ArrayList[][] arlPolyline3dSubject = null;
		
		// Without a license the file is written in demo mode, matching the hasLicense flag passed
		// to the TIN text writers.
		boolean useAsDemo = !this.hasLicense;
		 
		boolean canSave = dxfData.writeToFile(fileOutput.getAbsolutePath(), arlPolyline3dSubject,useAsDemo,landReport);
	 	

	 	// The save is reported, with an empty message, only when writeToFile returns true.
	 	if( canSave ){
		
			landReport.reportSave(fileOutput,message);
			
		 	appMediator.showReportLastRow();
			
		}

	}
	
	  
	
	
	/**
	 * Per-sheet results: the "Open" tiles cover each full input TIN, the "ForSave" arrays and
	 * tiles hold the kept triangles, OldForOutline holds the cleaned old set and triPointPad the
	 * clipped gap triangles. It is an inner class because its setters read the enclosing action's
	 * dialog option.
	 */
	private class DataSetSheet{
		
		final String bodyName;
		
		private final Rect2d rect2dSheet;
		private File fileOpenTinOld;
		private File fileOpenTinNew;
		
		private TriPointTile triPointTileOldOpen;
		private TriPointTile triPointTileNewOpen;
		
		
		private TriPoint[] triPointOldForSave;
		private TriPointTile triPointTileOldForSave;

		private TriPoint[] triPointOldForOutline;
		
		private TriPoint[] triPointNewForSave;
		private TriPointTile triPointTileNewForSave;
		
		private TriPoint[] triPointPad;

		
		/**
		 * Only the name and rectangle are set here; everything else stays null until a phase fills
		 * it, and callers null-check accordingly.
		 */
		DataSetSheet(String bodyNameInput,Rect2d rect2dInput){
			
			bodyName = bodyNameInput;
			rect2dSheet = rect2dInput;
			
		 
		}
		
		String getBodyName(){
			 return bodyName;
		}
		
		
		Rect2d getRect2dSheet() {
			return rect2dSheet;
		}
		
		
		void setFileOpenTinOld(File input) {
			this.fileOpenTinOld=input;
		}

		void setFileOpenTinNew(File input) {
			this.fileOpenTinNew=input;
		}
		
		void setTriPointTileOldOpen(TriPointTile tile){
			triPointTileOldOpen=tile;
		}

		TriPointTile getTriPointTileOldOpen(){
			return triPointTileOldOpen;
		}
		
		void setTriPointTileNewOpen(TriPointTile tile){
			triPointTileNewOpen=tile;
		}
		
		TriPointTile getTriPointTileNewOpen(){
			return triPointTileNewOpen;
		}
		
		/**
		 * Builds the save tile at once, using the shared-vertex variant when the dialog asks to
		 * reduce memory; a null input leaves any earlier tile in place.
		 */
		void setTriPointOldForSave(TriPoint[] input){
			this.triPointOldForSave = input;
		
			if(input!=null){
				
				if(tinSubtract4Dialog.isReduceMemoryUsage()){
					
					triPointTileOldForSave = TriPointTileUtil.createTriPointTileShare(input);
				}
				else{
					triPointTileOldForSave = TriPointTileUtil.createTriPointTile(input);
				}
			}
			
 		}
		
		void setTriPointOldForOutline(TriPoint[] input){
		 
			this.triPointOldForOutline = input;
		}
		
		
		
		TriPoint[] getTriPointOldForSave(){
			return this.triPointOldForSave;
		}
		
		TriPointTile getTriPointTileOldForSave(){
			return this.triPointTileOldForSave;
		}
		
		TriPoint[] getTriPointOldForOutline(){
			return this.triPointOldForOutline;

		}
		
		/**
		 * Same as the old-side setter; process30 reads the resulting tile to exclude gap triangles
		 * that lie over kept new triangles.
		 */
		void setTriPointNewForSave(TriPoint[] input){
			this.triPointNewForSave = input;
			
			if(input!=null){
	 					
				if(tinSubtract4Dialog.isReduceMemoryUsage()){
					
					triPointTileNewForSave = TriPointTileUtil.createTriPointTileShare(input);
				}
				else{
					triPointTileNewForSave = TriPointTileUtil.createTriPointTile(input);
				}
				
			}
			
		}
		
		TriPoint[] getTriPointNewForSave(){
			return this.triPointNewForSave;
		}
		
		TriPointTile getTriPointTileNewForSave(){
			return this.triPointTileNewForSave;
		}
		
		void setTriPointPad(TriPoint[] input){
			triPointPad = input;
		}

		TriPoint[] getTriPointPad(){
			return triPointPad;
			
		}
		
 	}
	
}
