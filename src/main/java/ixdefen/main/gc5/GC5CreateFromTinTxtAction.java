/*
 * Builds a GC5 zip archive from one or more TIN files (text, DXF or OBJ) and optional ortho
 * images, in two passes over the input. processDialog shows the settings dialog. process00 then
 * hands off to process01, which checks the paths and gathers the input files before process02 runs
 * the passes. The first pass (process10 to process12) reads each TIN once to record its bounding
 * box and density, and adds side-length and area totals to a shared DataSetAll. The second pass
 * (process20 to process22) derives a grid spacing from those totals, gets blocks from GC5Creater0,
 * and rereads only the TIN files that overlap each block. Progress strings and item counters are
 * fields inherited from WelraTroAction, and each pass resets them.
 */
package ixdefen.main.gc5;

import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.TINDxfReaderUtil;
import ixdefen.file.gc5.GC5FileFilter;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.obj.OBJReaderUtil;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.file.zip.ZIPMultiOutput;
import ixdefen.file.zip.ZIPUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 「TINからGC5作成」処理
 */
public class GC5CreateFromTinTxtAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "TINからGC5作成";
	
	// 範囲を丸める単位メートル
	private static final double ROUND_METER =1.0 ;
	
	/**
	 * Created on first use and then kept, so its settings carry over to later runs; process01 and
	 * both passes read the format, paths and options from it, so processDialog must have run
	 * first.
	 */
	private GC5CreateFromTinTxtDialog gc5CreateFromTinTxtDialog;

	/**
	 * The license flag goes into the inherited field; processDialog checks it, and process21
	 * passes it on to GC5 creation.
	 */
	public GC5CreateFromTinTxtAction(boolean hasLicense_,
			AppMediator appMediator_) {
		super(MENU_NAME, appMediator_);
		hasLicense=hasLicense_;
	}

	/**
	 * GC5作成ダイアログを作成して表示します。
	 * 
	 * @return true:OKボタンが押された,false:キャンセルボタンが押された。
	 */
	@Override
	public boolean processDialog() {
		// Without a license the user may still go on after confirming; declining ends the action
		// before any dialog is shown.
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME,
					"ライセンスが設定されていないので一部のデータ欠けます")) {
				return false;
			}
		}
		final LandFrame landFrame = appMediator.getLandFrame();
		// GC5作成ダイアログ
		if (gc5CreateFromTinTxtDialog == null) {
			// Only the first call builds, packs and centers the dialog; later calls just
			// reinitialize it and keep its position.
			gc5CreateFromTinTxtDialog = new GC5CreateFromTinTxtDialog(MENU_NAME,
					appMediator);
			gc5CreateFromTinTxtDialog.initialize();
			gc5CreateFromTinTxtDialog.pack();
			gc5CreateFromTinTxtDialog.setLocationToCenter(landFrame);
		} else {
			gc5CreateFromTinTxtDialog.initialize();
		}
		gc5CreateFromTinTxtDialog.setVisible(true);
		if (!gc5CreateFromTinTxtDialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * GC5作成を実行します。
	 * 
	 * @return true:処理を続ける
	 */
	@Override
	public boolean process00(CheckInfo checkInfoPrecheck,
			CheckInfo checkInfoConfirm, Rect3d rect3dSelect) {
		// process01 returns nothing, so a validation failure shows a warning and stops early, yet
		// true is still returned here.
		process01(checkInfoPrecheck, checkInfoConfirm, rect3dSelect);
		return true;
	}

	public void process01(CheckInfo checkInfoPrecheck,
			CheckInfo checkInfoConfirm, Rect3d rect3dSelect) {
		// TIN
		File[] fileTins;
		// In folder mode every file in the folder with the selected extension becomes an input; in
		// file mode the path names exactly one file.
		if (!gc5CreateFromTinTxtDialog.isFileOrFolderFile()) {
			final String openTin = gc5CreateFromTinTxtDialog.getOpenTin();
			if ((openTin == null) || openTin.length() == 0) {
				appMediator
						.showWarningDialog("入力フォルダが指定されていません");
				return;
			}
			final File folderTin = new File(openTin);
			if (!folderTin.exists()) {
				appMediator
						.showWarningDialog("フォルダ[" + openTin
								+ "]がありません");
				return;
			}
			if (!folderTin.isDirectory()) {
				appMediator
						.showWarningDialog("フォルダ[" + openTin
								+ "]はフォルダではありません");
				return;
			}
			final File[] files = folderTin.listFiles();
			if ((files == null) || (files.length == 0)) {
				appMediator
						.showWarningDialog("フォルダ[" + openTin
								+ "]にファイルがありません");
				return;
			}
			// The extension defaults to txt; if several format flags were set, the last one
			// checked, obj, decides.
			String extensionTin = "txt";
			if (gc5CreateFromTinTxtDialog.isFormatTxt()) {
				extensionTin = "txt";
			}
			if (gc5CreateFromTinTxtDialog.isFormatDxf()) {
				extensionTin = "dxf";
			}
			if (gc5CreateFromTinTxtDialog.isFormatObj()) {
				extensionTin = "obj";
			}
			// Files are matched on extension only, subfolders are not entered, and the order from
			// listFiles is kept.
			final ArrayList fileList = new ArrayList(files.length);
			for (int i = 0; i < files.length; i++) {
				if (StringUtil.isSameExtension(files[i].getName(),
						extensionTin)) {
					fileList.add(files[i]);
				}
			}
			if (fileList.isEmpty()) {
				appMediator
						.showWarningDialog("フォルダ["
								+ openTin
								+ "]には拡張子" + extensionTin
								+ "のファイルがありません");
				return;
			}
			// Copies the untyped list into the File array that the later passes index.
			final Object[] objfiles = fileList.toArray();
			fileTins = new File[objfiles.length];
			System.arraycopy(objfiles, 0, fileTins, 0, objfiles.length);
		} else {
			final String openTin = gc5CreateFromTinTxtDialog.getOpenTin();
			if ((openTin == null) || openTin.length() == 0) {
				appMediator
						.showWarningDialog("入力ファイルが指定されていません");
				return;
			}
			final File fileTin = new File(openTin);
			if (!fileTin.exists()) {
				appMediator
						.showWarningDialog("入力ファイル「" + fileTin.getAbsolutePath()
								+ "」がありません");
				return;
			}
			fileTins = new File[1];
			fileTins[0] = fileTin;
		}
		// オルソ画像
		File[] fileTifs = null;
		final String openTif = gc5CreateFromTinTxtDialog.getOpenTif();
		if ((openTif != null) && (openTif.length() > 0)) {
			// Ortho images follow the same file-or-folder mode as the TIN input; a blank path
			// leaves fileTifs null, and process20 then keeps the pixel size at zero.
			if (!gc5CreateFromTinTxtDialog.isFileOrFolderFile()) {
				// フォルダ
				final File folderTif = new File(openTif);
				if (!folderTif.exists()) {
					appMediator.showWarningDialog("オルソ画像のフォルダ["
							+ folderTif.getAbsolutePath() + "]がありません");
					return;
				}
				final File[] files = folderTif.listFiles();
				// listFiles returns null when the path is not a readable directory, so this also
				// catches a plain file given as the folder.
				if (files == null) {
					appMediator.showWarningDialog("オルソ画像のフォルダ["
							+ folderTif.getAbsolutePath() + "]がありません");
					return;
				}
				final ArrayList fileList = new ArrayList(files.length);
				final String imageFormat = gc5CreateFromTinTxtDialog
						.getImageFormat();
				for (int i = 0; i < files.length; i++) {
					if (StringUtil.isSameExtension(files[i].getName(),
							imageFormat)) {
						fileList.add(files[i]);
					}
				}
				if (fileList.isEmpty()) {
					appMediator.showWarningDialog("オルソ画像のフォルダ["
							+ folderTif.getAbsolutePath() + "]に."
							+ imageFormat + "がありません");
					return;
				}
				final Object[] objfiles = fileList.toArray();
				fileTifs = new File[objfiles.length];
				System.arraycopy(objfiles, 0, fileTifs, 0, objfiles.length);
			} else {
				// ファイル
				final File fileTif = new File(openTif);
				if (!fileTif.exists()) {
					appMediator.showWarningDialog("オルソ画像ファイル「"
							+ fileTif.getAbsolutePath() + "」がありません");
					return;
				}
				fileTifs = new File[1];
				fileTifs[0] = fileTif;
			}
		}
		// 出力フォルダとGC5
		File folderTxt0 = null;
		// Both texture folders are optional: a blank entry passes null on, and a given one must be
		// an existing directory.
		final String saveTxt0 = gc5CreateFromTinTxtDialog.getSaveTxt0();
		if ((saveTxt0 != null) && (saveTxt0.length() > 0)) {
			folderTxt0 = new File(saveTxt0);
			if (!folderTxt0.exists()) {
				appMediator.showWarningDialog("フォルダ[" + saveTxt0
						+ "]がありません");
				return;
			}
			if (!folderTxt0.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + saveTxt0
						+ "]はフォルダではありません");
				return;
			}
		}
		File folderTxt1 = null;
		final String saveTxt1 = gc5CreateFromTinTxtDialog.getSaveTxt1();
		if ((saveTxt1 != null) && (saveTxt1.length() > 0)) {
			folderTxt1 = new File(saveTxt1);
			if (!folderTxt1.exists()) {
				appMediator.showWarningDialog("フォルダ[" + saveTxt1
						+ "]がありません");
				return;
			}
			if (!folderTxt1.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + saveTxt1
						+ "]はフォルダではありません");
				return;
			}
		}
		File saveGc5 = null;
		String strSaveGc5 = gc5CreateFromTinTxtDialog.getSaveGc5();
		if ((strSaveGc5 != null) && (strSaveGc5.length() > 0)) {
			// The extension is appended only when it appears nowhere in the path, so a path
			// containing it anywhere is used unchanged.
			if (strSaveGc5.indexOf(GC5FileFilter.EXTENSION_GC5) < 0) {
				strSaveGc5 += GC5FileFilter.EXTENSION_GC5;
			}
			saveGc5 = new File(strSaveGc5);
		}
		process02(fileTins, fileTifs, folderTxt0, folderTxt1, saveGc5,
				checkInfoPrecheck, checkInfoConfirm, rect3dSelect);
	}

	// TINの範囲等を取得してGC5を構成
	private void process02(
		final File[] fileTins,final File[] fileTifs,final File folderTxt0,final File folderTxt1,
		final File saveGc5,final CheckInfo locCheckInfoPrecheck,final CheckInfo locCheckInfoConfirm,final Rect3d rect3dSelect) {
		// One DataSetAll collects statistics over all files in the first pass and later supplies
		// the grid estimate.
		final DataSetAll dataSetAll=new DataSetAll();
		// TINの範囲等を取得
		final DataSetOne[] dataSet1=process10(fileTins,dataSetAll,locCheckInfoPrecheck,rect3dSelect);
		// Null means no TIN could be read, so nothing is built and the second pass never starts.
		if (dataSet1==null){
			return;
		}
		process20(dataSet1,fileTifs,dataSetAll,folderTxt0,folderTxt1,saveGc5,locCheckInfoPrecheck,locCheckInfoConfirm);
	}
	/**
	 * TINの範囲、密度などを取得します。
	  */
	private DataSetOne[] process10(final File[] fileTins,final DataSetAll dataSetAll,
		final CheckInfo locCheckInfoPrecheck,final Rect3d rect3dSelect) {
		// Item numbers for the precheck log restart at zero for this pass and are incremented in
		// process11.
		consecutiveChecked = 0;
		final ArrayList dataSetList=new ArrayList(fileTins.length);
		
		// 項目文字列
		measureString0 = "TINの範囲、密度等を取得";
		// 項目の総数
		measureCountAll = fileTins.length;

		for (int i=0;i<fileTins.length;i++){
			// パーセントを表すインデックス、 項目文字列
			measureCountCurrent=i;
			// The progress line shows a one-based position, e.g. "2 / 5 name.txt" for the second
			// of five files.
			measureString1 =(i+1)+" / "+fileTins.length+" "+fileTins[i].getName();
			final DataSetOne dataSetOne=process11(fileTins[i],dataSetAll,
					locCheckInfoPrecheck,rect3dSelect);
			// Files that fail to read return null and are dropped, so the result can be shorter
			// than fileTins.
			if (dataSetOne!=null){
				dataSetList.add(dataSetOne);
			}
		}
		// 表示をクリア
		measureString0 = null;
		measureString1 = null;
		if (dataSetList.isEmpty()){
			return null;
		}
		{
			// TINの三角形の数
			landReport.report(Reportable.REPORT,"TINの三角形の数 = "+Fmt.insertComma(dataSetAll.countTriagle));				
		}
		{
			// TINの三角形全体の面積
			final int area=(int)dataSetAll.areaTrianlge2D;			
			landReport.report(Reportable.REPORT,"TINの三角形全体の面積 = "+
					Fmt.insertComma(area)+" 平方メートル");				
		}
		{
			// TINの三角形の平均面積
			final double area=dataSetAll.areaTrianlge2D/dataSetAll.countTriagle;	
			landReport.report(Reportable.REPORT,"TINの三角形の平均面積 = "+
					Fmt.fmt(area,3)+" 平方メートル");				
		}
		{
			// 辺長の最小長
			landReport.report(Reportable.REPORT,"TINの三角形の辺の最小長 = "+
					Fmt.fmt(dataSetAll.sideLengthMin,3)+" メートル");
		}
		{
			// 辺長の最大長
			landReport.report(Reportable.REPORT,"TINの三角形の辺の最大長 = "+
					Fmt.fmt(dataSetAll.sideLengthMax,3)+" メートル");
		}
		// The array keeps the order of fileTins; the total summed here matches
		// dataSetAll.countTriagle, because both add the same per-file counts.
		Object[] objfiles = dataSetList.toArray();
		DataSetOne[] rt = new DataSetOne[objfiles.length];
		System.arraycopy(objfiles, 0, rt, 0, objfiles.length);
		int cnt=0;
		for (int i=0;i<rt.length;i++){
			cnt+=rt[i].countTriangle;
		}
		landReport.report(Reportable.REPORT,"三角ポリゴンの総数 = "+Fmt.insertComma(cnt));				
		return rt;
	}
	/**
	 * TINの範囲、密度などを取得します。 
	 */
	private DataSetOne process11(final File fileTin,final DataSetAll dataSetAll,
			final CheckInfo locCheckInfoPrecheck,final Rect3d rect3dSelect) {
		// ファイル名
		final String fileName=fileTin.getName();
		// TINを読む
		final TriPoint[] triPoints;
		// Formats are tried in the order txt, dxf, obj; the final argument is true here and false
		// when process22 rereads the same file.
		if (gc5CreateFromTinTxtDialog.isFormatTxt()){
			triPoints=TINTxtReader.createTriPointArray(fileTin,landReport,true);
		} else if (gc5CreateFromTinTxtDialog.isFormatDxf()){
			triPoints=TINDxfReaderUtil.createTriPoint(fileTin,landReport,true);
		} else if (gc5CreateFromTinTxtDialog.isFormatObj()){
			triPoints=OBJReaderUtil.createTriPoint(fileTin,landReport,true);
		} else {
			ErrorLog.println("GC5CreateFromTinTxtAction::process11 unknown format");
			return null;
		}
		// A reader returning null drops the file from both passes.
		if (triPoints==null){
			return null;
		}
		process12(triPoints,dataSetAll);
		// TIN範囲
		final Rect3d rect3dTriangle=new Rect3d();
		// The box grown from every apex gives the file's extent, which is used for its density,
		// the selection and the overlap tests later.
		rect3dTriangle.expand(triPoints);		
		// TIN範囲の面積
		final double area=rect3dTriangle.getArea();
		// 密度
		final double density=triPoints.length/area;	
		{
			// Density is the triangle count divided by the box area, e.g. 50,000 triangles over an
			// area of 20,000 give 2.5; the box outline and a point go into the precheck log with
			// that figure.
			consecutiveChecked++;
			final Polyline3d box=rect3dTriangle.createPolyline3dBox1();
			final Point3d info=rect3dTriangle.createPoint3d();
			locCheckInfoPrecheck.addInfo(consecutiveChecked,
				fileName+
				" 三角ポリゴンの密度 = "+Fmt.fmt(density,5)+"　個/平方メートル "+
				"三角ポリゴン数 = "+Fmt.insertComma(triPoints.length),
				box,info,box
			);
		}
		// 選択範囲を広げる
		rect3dSelect.expand(rect3dTriangle);
		// rect3dSelect belongs to the caller and grows in place until it covers every readable
		// TIN.
		return new DataSetOne(fileTin,triPoints.length,rect3dTriangle,density);
	}
	/**
	 * TINポリゴンの辺長の最小長、最大長と面積を集計します。
	 */
	private void process12(final TriPoint[] triPoints,final DataSetAll dataSetAll){
			// Edges are compared as squared XY distances, so only two square roots are taken per
			// file and Z is ignored; for a triangle (0,0),(3,0),(0,4) the squares 9, 25 and 16
			// give a minimum of 3 and a maximum of 5.
			final Point3d[] pt=new Point3d[3];
			// 辺長の二乗の最小,最大
			double sideLenMin=Double.MAX_VALUE;
			double sideLenMax=0f;
			double areaAll=0f;
			for (int i=0;i<triPoints.length;i++){
				pt[0]=triPoints[i].apex0;
				pt[1]=triPoints[i].apex1;
				pt[2]=triPoints[i].apex2;
				for (int j=0;j<3;j++){
					// j2 wraps from 3 back to 0, so the third edge joins apex2 to apex0.
					int j2=j+1;
					if (j2==3){
						j2=0;
					}
					final double dx=pt[j2].x-pt[j].x;
					final double dy=pt[j2].y-pt[j].y;
					final double dLen2=dx*dx+dy*dy;
					if (dLen2<sideLenMin){
						sideLenMin=dLen2;
					}
					if (dLen2>sideLenMax){
						sideLenMax=dLen2;
					}
				}
				areaAll+=triPoints[i].getArea2D();
			}
			sideLenMin=Math.sqrt(sideLenMin);
			sideLenMax=Math.sqrt(sideLenMax);
			// 収集
			if (sideLenMin<dataSetAll.sideLengthMin){
				// The file's extremes and totals are merged into the shared set, so after the
				// first pass it describes all files together.
				dataSetAll.sideLengthMin=sideLenMin;
			}	
			if (sideLenMax>dataSetAll.sideLengthMax){
				dataSetAll.sideLengthMax=sideLenMax;
			}	
			dataSetAll.countTriagle+=triPoints.length;
			dataSetAll.areaTrianlge2D+=areaAll;
	}	
	/**
	 * GC5を構成します。
	 */
	private void process20(final DataSetOne[] dataSetArray,final File[] fileTifArray,final DataSetAll dataSetAll,
			final File folderTxt0,final File folderTxt1,final File saveGc5,
			final CheckInfo locCheckInfoPrecheck,final CheckInfo locCheckInfoConfirm){
		// XY範囲
		final Rect2d rect2dAll=new Rect2d();
		// XYZ範囲
		final Rect3d rect3dAll=new Rect3d();
		// Unions of all file boxes are built in 2D and 3D; the 2D one goes to GC5Creater0, and the
		// 3D one is written as whole.box.
		for (int i=0;i<dataSetArray.length;i++){
			// XY範囲
			rect2dAll.expand(dataSetArray[i].rect3dTriangle);
			// XYZ範囲
			rect3dAll.expand(dataSetArray[i].rect3dTriangle);
		}
		// 丸める
		rect2dAll.expandRound(ROUND_METER,ROUND_METER);
		// Only XY rounding is requested for the 3D box, by ROUND_METER on both axes.
		rect3dAll.expandRoundXy(ROUND_METER,ROUND_METER);
		// 概算
		double grid=dataSetAll.calcGridSize();
		// ログ
			landReport.report(Reportable.REPORT,"TINのから推定したグリッドに相当するのの間隔 = "+
				Fmt.fmt(grid,3)+"　メートル");
		// ピクセル
		double pixel=0.0;
		// The pixel size stays 0.0 without ortho images, and that value alone makes texture
		// priority impossible below.
		if (fileTifArray!=null){
			pixel=TFWDataUtil.getWorldWidthForOnePixel(fileTifArray,landReport);
			// ログ
			landReport.report(Reportable.REPORT,"オルソ画像の１ピクセルの幅 = "+
					pixel+" メートル");
		}
		// テクスチャを優先してGC5を構成する
		boolean priority=gc5CreateFromTinTxtDialog.isTexturePriority();
		// Priority holds only when a pixel size is known and the grid is more than twice that
		// size; the grid then shrinks to one pixel. E.g. grid 0.5 with pixel 0.1 gives 0.5 > 0.2,
		// so the grid becomes 0.1; with pixel 0.3 priority is switched off and logged.
		if (priority){
			if (pixel>0.0 && grid>(pixel*2.0)){
				grid=pixel;
			} else {
				// 大ログの「テクスチャを優先してGC5を構成する」は無効です
				priority=false;
				landReport.report(Reportable.REPORT,
					"大ログの「テクスチャを優先してGC5を構成する」は無効です"+
					"");
			}
		}
		// GC5作成
		final double triangleSideLengthMax=gc5CreateFromTinTxtDialog.getTriangleSideLengthMax();
		// The final grid and priority must be settled before this point, because GC5Creater0
		// receives them here.
		final GC5Creater0 gc5Creater0=new GC5Creater0(
			false,grid,pixel,rect2dAll,true,triangleSideLengthMax,priority
		);
		ZIPMultiOutput out=null;
		// Without a GC5 path no archive is opened, and each block receives a null output.
		if (saveGc5!=null){
			out=new ZIPMultiOutput(saveGc5);
		}
		// The version entry, value zero, is written before any block data.
		if (out!=null){
			// バージョン
			ZIPUtil.writeIntToMultiZip(
					0,"GC5/version.int",out,landReport
			);
		}
		final ArrayList timeDataList=new ArrayList(dataSetArray.length);
		// 構成開始
		final GC5Creater1[] gc5Creater1Array=gc5Creater0.getGC5Creater1();
		if (gc5Creater1Array==null){
			return;
		}
		// 項目番号 = 0
		consecutiveChecked = 0;
		// 項目番号 = 0
		consecutiveConfirm = 0;
		long timeStart=System.currentTimeMillis();
		// すべての項目番号の合計
		measureCountAll = gc5Creater1Array.length;
		for (int i=0;i<gc5Creater1Array.length;i++){
			// The remaining time is estimated from the fourth block on, from the mean time per
			// finished block; e.g. 8,000 ms after 4 of 10 blocks gives 2,000 × 10 = 20,000 ms in
			// total and 12,000 ms left.
			String msg=(i+1)+" / "+gc5Creater1Array.length;
			// 開始から今までの経過時間msec
			if (i>2){
				// 開始から今までの経過時間msec
				long sqlapse=System.currentTimeMillis()-timeStart;	
				//  「作業」の「合計」の推定msec
				long stotal=(sqlapse/i)*gc5Creater1Array.length;
				//  「作業」の「残り」msec
				long srest=stotal-sqlapse;
				// 経過時間,残り時間
				msg += " 経過: "+Performance.getMessageTime2(sqlapse);
				msg += " 残り: "+Performance.getMessageTime2(srest);
			} else {
				msg +=" 処理時間の計算の準備中";
			}
			// パーセントを表すインデックス、 項目文字列
			measureCountCurrent=i;measureString0=msg;
			// Each block frees its data with tearDown before the next one starts, and cancellation
			// is checked only between blocks and between files inside process21.
			process21(gc5Creater1Array[i],dataSetArray,fileTifArray,folderTxt0,folderTxt1,
				pixel,grid,priority,
				out,timeDataList,
				locCheckInfoPrecheck,locCheckInfoConfirm
			);
			// 後始末
			gc5Creater1Array[i].tearDown();
			// キャンセルされた
			if (measureCanceled){
				break;
			}
		}		
		//全体
		if (out!=null && rect3dAll.isValid()){
			// whole.box is added only for a valid union, and the archive is closed once after the
			// loop.
			ZIPUtil.writeRect3dToMultiZip(
					rect3dAll,"GC5/whole.box",out,landReport);
		}
		if (out!=null){
			out.close(landReport);
		}
		// KML
		processSaveKml(dataSetArray);
		// The KML above describes the per-file boxes from the first pass, whether or not a GC5
		// archive was written.
		gc5Creater0.checkWrite();
	}
	/**
	 * Fills one block from the overlapping TIN files, builds its GC5 data, logs the result, and
	 * finally frees memory and refreshes the memory and report displays.
	 */
	private void process21(
		final GC5Creater1 gc5Creater1,final DataSetOne[] dataSetArray,
		final File[] fileTifArray,final File folderTxt0,final File folderTxt1,
		final double pixel,final double grid,final boolean priority,
		final ZIPMultiOutput out,final ArrayList timeDataList,
		final CheckInfo locCheckInfoPrecheck,final CheckInfo locCheckInfoConfirm
	){		
		// 拡張した範囲
		final Rect2d rect2dExp=gc5Creater1.getRect2dExpand();
		// The expanded block rectangle is used both to choose files here and to filter triangles
		// in process22.
		for (int j=0;j<dataSetArray.length;j++){
			// A file is reread only when its first-pass XY box overlaps the block, so files
			// outside the block are never opened again.
			if (!dataSetArray[j].rect2dTriangle.isIntersect(rect2dExp)){
				continue;
			}
			// TINファイルを読んで開始。範囲の内外を判定しながら三角ポリゴンを蓄積
			process22(gc5Creater1,dataSetArray[j].fileTin,rect2dExp);
			if (measureCanceled){
				return;
			}
		}
		// 三角ポリゴンがない
		if (gc5Creater1.getCountTriPoint()<=0){
			// A block without triangles returns here, before the garbage collection and display
			// refresh at the end.
			Chk.wrt("GC5CreateFromTinTxtAction::process22 no triPoint"
			);
			return;
		}
		// GC5を作成
		final boolean runOk=gc5Creater1.step2CreateTin0(
				// 格子点の間隔m
				grid,
				// オルソ画像１ピクセルが表す地上距離m
				pixel,
				// テクスチャを優先して構成
				priority,
				// 三角ポリゴンの最大の辺長m
				gc5CreateFromTinTxtDialog.getTriangleSideLengthMax(),
				// 小ログに進捗を表示
				true,
				false,
				//　オルソ画像
				fileTifArray,
				// テクスチャファイルフォルダ
				folderTxt0,
				// 入力＿出力のテクスチャファイルフォルダ
				folderTxt1,
				// GC5出力
				out,
				// 有効ライセンス
				hasLicense,
				// 中ログに表示
				locCheckInfoPrecheck,
				landReport
		);
		// Only a successful block adds a confirm-log entry, and only when that log is given and
		// the determined box is valid; the entry's point is the box center.
		if (runOk){
			final int countDetermin=gc5Creater1.getCountDetermin();
			final Rect3d rect3dDetermin=gc5Creater1.getRect3dDetermin();
			final String fileName=gc5Creater1.getFileName();
			// 結果
			if (rect3dDetermin!=null && rect3dDetermin.isValid() &&
					locCheckInfoConfirm!=null){
				// 中ログ用
				final Point3d info=new Point3d(
					(rect3dDetermin.minX+rect3dDetermin.maxX)/2.0,
					(rect3dDetermin.minY+rect3dDetermin.maxY)/2.0,
					(rect3dDetermin.minZ+rect3dDetermin.maxZ)/2.0
				);
				final Polyline3d box=rect3dDetermin.createPolyline3dBox1();
				// 項目番号
				consecutiveConfirm++;
				// 中ログへ
				locCheckInfoConfirm.addInfo(
					consecutiveConfirm,
					fileName+
					" ポリゴン数="+Fmt.insertComma(countDetermin),
					box,info,box
				);
			}
		}
		// ガベージコレクション
		System.gc();
		// メモリ状態を表示
		appMediator.updateMemoryStatus();		
		// レポートWindowの最後の行を表示
		appMediator.showReportLastRow();
	}	
	/**
	 * TINファイルを読んで開始。範囲の内外を判定しながら三角ポリゴンを蓄積します。
	 */
	private  void process22(final GC5Creater1 gc5Creater1,final File fileTinSource,final Rect2d rect2dSelect){
		// TINを読む
		final TriPoint[] triPoints;
		// Each file is reread in the selected format for every block it overlaps, so the whole
		// file is never kept in memory between blocks.
		if (gc5CreateFromTinTxtDialog.isFormatTxt()){
			triPoints=TINTxtReader.createTriPointArray(fileTinSource,landReport,false);
		} else if (gc5CreateFromTinTxtDialog.isFormatDxf()){
			triPoints=TINDxfReaderUtil.createTriPoint(fileTinSource,landReport,false);
		} else if (gc5CreateFromTinTxtDialog.isFormatObj()){
			triPoints=OBJReaderUtil.createTriPoint(fileTinSource,landReport,false);
		} else {
			ErrorLog.println("GC5CreateFromTinTxtAction::process22 unknown format");
			return;
		}
		//　三角ポリゴンブロック範囲内か
		final Rect2d rect2dTriPoint=new Rect2d();
		// A triangle is kept when its own XY bounding box meets the block, so one crossing the
		// block edge is kept whole.
		for (int i=0;i<triPoints.length;i++){
			triPoints[i].getRectangle2d(rect2dTriPoint);
			if (!rect2dTriPoint.isIntersect(rect2dSelect)){
				continue;
			}
			gc5Creater1.step1AddTriPoint(triPoints[i]);			
		}
	}
	/**
	 * KMLファイルを出力します。
	 */
	private  void processSaveKml(final DataSetOne[] dataSetArray){
		// KML出力
		String saveKml=gc5CreateFromTinTxtDialog.getSaveKml();
		if (saveKml==null || saveKml.length()==0){
				return;
		}
		// A path ending in kml or kmz is used as given; any other gets .kml appended, e.g. out
		// becomes out.kml.
		if (!StringUtil.isSameExtension(saveKml,"kml") &&
				!StringUtil.isSameExtension(saveKml,"kmz")){
			saveKml+=".kml";
		}
		// Each file gives one description, its triangle count with thousands separators, and a new
		// copy of its 3D box.
		String[] desc=new String[dataSetArray.length];
		Rect3d[] rect3d=new Rect3d[dataSetArray.length];
		for (int i=0;i<dataSetArray.length;i++){
			desc[i]=Fmt.insertComma(dataSetArray[i].countTriangle);
			rect3d[i]=new Rect3d(
					dataSetArray[i].rect3dTriangle.minX,
					dataSetArray[i].rect3dTriangle.minY,
					dataSetArray[i].rect3dTriangle.minZ,
					dataSetArray[i].rect3dTriangle.maxX,
					dataSetArray[i].rect3dTriangle.maxY,
					dataSetArray[i].rect3dTriangle.maxZ
			);
		}
		final File kmlFile=new File(saveKml);
		final Kml kml=new Kml();
		kml.createAndSetFolder();
		KMLSaveUtil.saveKmlFile(
			desc,rect3d,gc5CreateFromTinTxtDialog.getCoordSystemNumber(),kmlFile,landReport
		);
	}
	// dataSet
	private class DataSetOne implements Comparable{
		/**
		 * Holds the first-pass results for one TIN file; the file itself is kept so the second
		 * pass can reread it.
		 */
		File fileTin;
		int countTriangle;
		Rect3d rect3dTriangle;
		// 範囲XY
		Rect2d rect2dTriangle;
		/** 密度、個/平方m */
		double triangleDensity;
		DataSetOne(
			final File fileTin_,final int countTriangle_,final Rect3d rect3dTriangle_,
			final double triangleDensity_
		){
			fileTin=fileTin_;
			countTriangle=countTriangle_;
			rect3dTriangle=rect3dTriangle_;
			triangleDensity=triangleDensity_;
			// The XY box is derived once here for the overlap tests in process21.
			rect2dTriangle =new Rect2d(
				rect3dTriangle.minX,rect3dTriangle.minY,
				rect3dTriangle.maxX,rect3dTriangle.maxY
			);
		}
		/**
		 * ファイル名でソートします。
		 */		
		@Override
		public int compareTo(Object o)
		{
			// Ordering uses the file name only, so equal names from different folders compare as
			// equal.
			DataSetOne dataSet1 = (DataSetOne) o;
			return fileTin.getName().compareTo(dataSet1.fileTin.getName());
		}
	}
	// dataSetAll
	private class DataSetAll {			
		/**
		 * The minimum starts at the largest double and the maximum at zero, so the first file's
		 * values replace both.
		 */
		double sideLengthMin=Double.MAX_VALUE;
		double sideLengthMax=0f;
		int countTriagle=0;
		double areaTrianlge2D=0f;
		DataSetAll(){
		}
		/**
		 * 格子点の間隔を計算します。
		 */
		 double calcGridSize(){
			// Each grid cell is treated as two triangles, so a mean area A gives the spacing
			// sqrt(2A); e.g. an area of 1,000 over 4,000 triangles gives A = 0.25 and sqrt(0.5) =
			// 0.7071..., which becomes 0.708.
			final double area=areaTrianlge2D/countTriagle;
			final double grid=Math.sqrt(area*2f);
			// 少数点以下３桁切り上げ
			final String fmtval=Fmt.fmtCeil(grid,3);
			// double
			return StringUtil.parseDouble(fmtval);
		}
	}
}
