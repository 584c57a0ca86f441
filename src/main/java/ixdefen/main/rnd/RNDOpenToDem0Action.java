/*
 * Reads one or more RND point files through a multi-select file chooser and adds each file to the
 * shared 3D trunk scene as a DEM point cloud. processDialog or processDialogForBatch must run
 * first, because it builds the chooser and settings panel that the later steps read. process02
 * reads every chosen file into a DataSet, and process20 works out one height range for colouring.
 * process21 then samples, clips and loads each file's points and registers a DEMMediator with the
 * app mediator and the data tree. Each file's bounding box is also handed back through
 * checkPolyline3d.
 */
package ixdefen.main.rnd;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;

import ixdefen.file.dem.DEMData;
import ixdefen.file.rnd.RNDData;
import ixdefen.file.rnd.RNDFileFilter;
import ixdefen.file.rnd.RNDPoint;
import ixdefen.file.rnd.RNDPointUtil;
import ixdefen.file.rnd.RNDReadUtil;
import ixdefen.geometry.Point3c;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.DEMLoader;
import ixdefen.j3d.loader.DEMScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DEMMediator;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 *  ＲＮＤファイルからＤＥＭビューを作成するアクション(実装クラス)
 */
public class RNDOpenToDem0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The four menu names pick which LastFolder key sets the chooser's starting folder and stores
	 * the last folder; matching is exact string equality through compareTo.
	 */
	public static final String MENU_NAME_0 = "開く RND(.rnd)dem";
	public static final String MENU_NAME_1 = "開く RND(.rnd)dem 1";
	public static final String MENU_NAME_2 = "開く RND(.rnd)dem 2";
	public static final String MENU_NAME_3 = "開く RND(.rnd)dem 3";

	/**
	 * Built lazily by createFileChooser and kept for the life of the action, so the selection made
	 * in the dialog is still there when process02 runs.
	 */
	private JFileChooser jFileChooser;

	/**
	 * Accessory panel of the chooser; every processing setting is read from it: sampling pitch,
	 * rectangle region, colour style and point size.
	 */
	private RNDOpenToDem0Panel rndOpenToDem0Panel;

	/**
	 *  <b>コンストラクタ</b>
	 * @param menuName メニュー名
	 * @param appMediator 外部クラスのデータ調停(仲介)オブジェクト
	 */
	public RNDOpenToDem0Action(String menuName, AppMediator appMediator) {
		super(menuName,appMediator);
	}

	/**
	 * ライセンスのチェック用の内部メソッド(処理なし)
	 */
	private void processCheckLicense() {
	}

	@Override
	public boolean processDialog() {
		return processDialog(null);
	}

	@Override
	public boolean processDialog(DragAndDropInfo dni) {
		
		processCheckLicense();
			
		super.measureInitialize();

		// A menu name matching none of the four constants keeps 580 here, while createFileChooser
		// falls back to 1030 for the same case.
		int defaultDir = 580;
		if( menuName.compareTo(MENU_NAME_0) == 0 )
			defaultDir = 1030;
		
		if( menuName.compareTo(MENU_NAME_1) == 0 )
			defaultDir = 1031;
		
		if( menuName.compareTo(MENU_NAME_2) == 0 )
			defaultDir = 1032;

		if( menuName.compareTo(MENU_NAME_3) == 0 )
			defaultDir = 1033;

		// Must come before the panel is used, since the first call creates both the chooser and
		// rndOpenToDem0Panel.
		createFileChooser(null);
		
		rndOpenToDem0Panel.updateEnabled();

		//ドラッグ＆ドロップから与えられたファイルをセットする
		if( dni != null ){
			File [] file = dni.getSelectedFile();
			if( file != null && file.length > 0 ){
				// The folder of the first dropped file becomes the current directory so that the
				// dropped files show as selected.
				jFileChooser.setCurrentDirectory(file[0].getParentFile());
				jFileChooser.setSelectedFiles(file);
			}
		}

		//ファイル選択ダイアログの表示
		LandFrame landFrame = appMediator.getLandFrame();
		int result = jFileChooser.showOpenDialog(landFrame);

		//OKボタン以外(＝中断)が押された場合は処理しない
		if (result != JFileChooser.APPROVE_OPTION)
			return false;

		File fileOpenRnd = jFileChooser.getSelectedFile();
		if(fileOpenRnd == null)
			return false;
		
		// Rejected panel settings cancel the run even though files were chosen, and then neither
		// the panel settings nor the last folder are saved.
		if(rndOpenToDem0Panel.checkValid(menuName,appMediator)==false)
			 return false;

		//パネルの設定を保存
		rndOpenToDem0Panel.updateIni(false,null);

		// The folder is stored under the same key used to pick the starting folder, together with
		// the file's extension.
		LastFolder.setFolderName(fileOpenRnd, defaultDir, StringUtil.getExtension(fileOpenRnd.getName()));

		return true;
	}

	/**
	 * Batch entry point with no dialog: it only prepares the chooser and panel, and the file
	 * reaches the panel only if this call constructs it.
	 */
	public void processDialogForBatch(File file, Reportable reportAccepter) {
		
		processCheckLicense();

		createFileChooser(file);
		
		rndOpenToDem0Panel.updateEnabled();

	}

	/**
	 * ファイル選択ダイアログを作成する。
	 */
	private void createFileChooser(File file) {
		
		int defaultDir = 1030;
		
		if( menuName.compareTo(MENU_NAME_0) == 0 )
			defaultDir = 1030;
		
		if( menuName.compareTo(MENU_NAME_1) == 0 )
			defaultDir = 1031;
		
		if( menuName.compareTo(MENU_NAME_2) == 0 )
			defaultDir = 1032;

		if( menuName.compareTo(MENU_NAME_3) == 0 )
			defaultDir = 1033;

		// Chooser and panel are built once, so later calls with a different file argument leave
		// the existing panel as it was.
		if (jFileChooser == null) {
			
			jFileChooser = new JFileChooser();
			
			jFileChooser.setDialogTitle(menuName+" --- 「開く バッチ処理(複数メニュー指定)」対応");
			
			jFileChooser.setFileFilter(new RNDFileFilter());
			
			jFileChooser.setMultiSelectionEnabled(true);
			
			//カレントディレクトリの設定
			LastFolder.updateCurrentDirectory(jFileChooser , defaultDir );

			//アクセサリパネル
			String processName = Util.getClassName();
			// The chooser is handed to the panel, which can then work with the same selection.
			this.rndOpenToDem0Panel = new RNDOpenToDem0Panel(menuName,processName,file,jFileChooser,appMediator);

			//アクセサリパネルをアタッチ
			jFileChooser.setAccessory(this.rndOpenToDem0Panel);
			
			// 値を読み込む
			rndOpenToDem0Panel.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo checkPolyline3d,CheckInfo createdPolyline3dTimeStamp,Rect3d mapRectangle) {
		
		// Always returns true; cancellation and failures of single files show only through
		// measureCanceled and the report.
		process01(checkPolyline3d,createdPolyline3dTimeStamp,mapRectangle);
		
		return true;
	}

	/**
	 * process02 を呼び出す内部メソッド
	 * @param checkPolyline3d 生成された３Ｄポリライン保存オブジェクト
	 * @param createdPolyline3dTimeStamp 新たに生成されたポリライン保存オブジェクト(タイムスタンプ付き)
	 * @param mapRectangle 矩形データ
	 */
	private void process01(CheckInfo checkPolyline3d,CheckInfo createdPolyline3dTimeStamp,Rect3d mapRectangle) {

		process02(checkPolyline3d,createdPolyline3dTimeStamp,mapRectangle);

	}
	
	/**
	 * 複数ファイルループ処理内部メソッド
	 * @param checkPolyline3d 生成された３Ｄポリライン保存オブジェクト
	 * @param createdPolyline3dTimeStamp 新たに生成されたポリライン保存オブジェクト(タイムスタンプ付き)
	 * @param mapRectangle 矩形データ
	 */
	public void process02(CheckInfo checkPolyline3d,CheckInfo createdPolyline3dTimeStamp,Rect3d mapRectangle) {

		// The pitch is read here only for the report; process21 reads it again for each file.
		int samplingPitch = rndOpenToDem0Panel.getSamplingPitch();
		
		String samplingPitch1 = Fmt.insertComma(samplingPitch);
		
		landReport.report(Reportable.REPORT,"サンプリング = " + "1 / " + samplingPitch1);
		
		//複数ファイルループ処理
		File [] selectedFiles = jFileChooser.getSelectedFiles();

		Chk.wrt("RNDOpenToDem0Action::process02 fileOpenRnd.length = " + selectedFiles.length);

		int processCount = 0;
		ArrayList<Object> arrayList = new ArrayList<Object>(selectedFiles.length);
		for(int ii=0;ii<selectedFiles.length;ii++){
			
			// Progress text such as "2 / 5 name.rnd" for the measuring display.
			measureString0 = String.valueOf(ii+1) + " / " + selectedFiles.length + " " + selectedFiles[ii].getName();

			// A null result means the file could not be read or had no points; it is skipped and
			// not counted.
			DataSet dataSet = process10(selectedFiles[ii]);
			
			Chk.wrt("RNDOpenToDem0Action::process01 ii="+ii+" dataSet " + dataSet);

			if(dataSet != null){
			
				processCount++;
			
				arrayList.add(dataSet);
			
				appMediator.updateMemoryStatus();
			}

			// Cancellation is checked after each file, so the file in progress is finished first.
			if(measureCanceled == true)
				break;
		}

		Chk.wrt("RNDOpenToDem0Action::process02 pass 1");

		// After a cancel nothing is displayed and checkPolyline3d is left unchanged, even for
		// files already read.
		if(measureCanceled == true)
			return ;

		Chk.wrt("RNDOpenToDem0Action::process02 arrayList.size = " + arrayList.size());
		
		// Only files that were read successfully end up in this array, so its indices can differ
		// from those of selectedFiles.
		DataSet [] dataSet = null;
		if( arrayList.isEmpty() == false){
			Object [] object = arrayList.toArray(); 
			dataSet = new DataSet[object.length];
			System.arraycopy(object,0,dataSet,0,object.length);
			
			process20(dataSet);
			
			for(int ii=0;ii<dataSet.length;ii++){

				// A file whose bounding box is missing or invalid is still shown but gets no entry
				// in checkPolyline3d.
				if( dataSet[ii].rect3dVetex == null || dataSet[ii].rect3dVetex.isValid() == false )
					continue;			
				
				Polyline3d polyline3d = dataSet[ii].rect3dVetex.createPolyline3dBox1();
				
				Point3d referencePoint = dataSet[ii].rect3dVetex.createPoint3d();

				// The entry number is the position in dataSet plus one, paired with the file name,
				// the box polyline and the point the box produces.
				checkPolyline3d.addInfo(ii+1,dataSet[ii].fileOpenRnd.getName(),polyline3d,referencePoint,polyline3d);

			} //for ii
		}
		
		if( processCount > 0 ){

			landReport.report(Reportable.REPORT,processCount + "個のファイルをリードしました");
			
		}
		
		appMediator.showReportLastRow();

		appMediator.updateMemoryStatus();

	}

	/**
	 * Holds one read file: its points, its 3D bounding box and an optional square clip region that
	 * process21 applies.
	 */
	private class DataSet{

		private final File fileOpenRnd;
		
		private final RNDPoint [] rndPoint;

		/**
		 * Stays null unless the panel enables the rectangle region, reference point 0 exists and
		 * the size is positive.
		 */
		private Rect2d rect2dRectangleRegion = null;
		
		private Rect3d rect3dVetex = new Rect3d();
			
		DataSet(File fileOpenRnd,RNDPoint [] rndPoint){

			this.fileOpenRnd = fileOpenRnd;
			
			this.rndPoint = rndPoint;
			
			if( rndOpenToDem0Panel.isRectangleRegion() ){
				Point3d referencePoint = appMediator.getReferencePoint(0);
				if(referencePoint != null){
					double region = rndOpenToDem0Panel.getRectangleRegion();
					if( region > 0 ){
						// The square's side equals the region value, centred on the reference
						// point: a region of 100 around (1000, 2000) gives 950..1050 in X and
						// 1950..2050 in Y.
						double div2 = region / 2;
						rect2dRectangleRegion = new Rect2d(referencePoint.x - div2,referencePoint.y - div2,
								                           referencePoint.x + div2,referencePoint.y + div2);
					}
				}
			}

			// The box covers all points of the file, taken before sampling or clipping, so the
			// colour range and checkPolyline3d see the full extent.
			rect3dVetex = RNDPointUtil.createRect3d(rndPoint);

		}

		Rect3d getRect3dVertex(){
			
			return rect3dVetex;
			
		}

		Point3d [] getPoint3d(){
			
			// A new Point3d array is built from the RND points on each call.
			return RNDPointUtil.createPoint3d(rndPoint);
			
		}

	}
	
	/**
	 *  <b>該当ファイルを読み込む</b>
	 * @param fileOpenRnd 読み込み処理ファイル
	 * @return 読み込んだデータセット(問題があれば、nullが返る)
	 */
	private DataSet process10(File fileOpenRnd) {
		
		appMediator.showReportLastRow();

		// A null result ends this file; the reader is given landReport to report into.
		RNDData rndData = RNDReadUtil.readLandFile(fileOpenRnd,this,landReport);

		if(rndData == null)
			return null;
		
		appMediator.showReportLastRow();
		
		RNDPoint [] rndPoint = rndData.getRndPoint();
		if(rndPoint == null || rndPoint.length == 0 ){
			ErrorLog.println("RNDOpenToShp0Action::process03 rndPoint is null");
			return null;
		}

		appMediator.showReportLastRow();

		return new DataSet(fileOpenRnd,rndPoint);
		
	}

	private void process20(DataSet [] dataSet) {

		// カラーのスタイルを変更する際は、先にすべての高さ情報が必要
		// ドラッグ＆ドロップ等で、複数ファイルを読み込む場合、
		// すべての高さ(Z)の最大-最小を参照する
		double maximumZ = -Double.MAX_VALUE;
		// Starting at opposite extremes lets the first box replace both values; with a single
		// colour they stay unchanged and the tint count stays 1.
		double minimumZ = Double.MAX_VALUE;
		int numberOfAltitudeTints = 1;
		if( rndOpenToDem0Panel.isPointColorSingle() == false ){
			// Hue 0
			if( rndOpenToDem0Panel.isPointColorHue0() ){
				// Hue 0 spans all loaded files: boxes with Z 10..50 and 30..80 give a range of
				// 10..80, so equal heights get equal colours across files.
				for(int ii=0;ii<dataSet.length;ii++){
					Rect3d rect3d = dataSet[ii].getRect3dVertex();
					if(rect3d.minZ < minimumZ)
						minimumZ = rect3d.minZ;
					if(rect3d.maxZ > maximumZ)
						maximumZ = rect3d.maxZ;
				}
			}
			else
			// Hue 1
			if( rndOpenToDem0Panel.isPointColorHue1() ){
				// Hue 1 takes a fixed range and tint count from the panel instead of from the
				// data.
				minimumZ = rndOpenToDem0Panel.getHueMinZ();
				maximumZ = rndOpenToDem0Panel.getHueMaxZ();
				numberOfAltitudeTints = rndOpenToDem0Panel.getNnumberOfAltitudeTints();
			}
			else{
				ErrorLog.println("RNDOpenToDem0Action::process21 unknown color style");
			}
			
		}

		//すべてのファイルを3D表示する(メモリ不足なら中断)
		for(int ii=0;ii<dataSet.length;ii++){
			// Only a memory failure stops the loop, and the files shown before it stay in the
			// scene.
			if (!process21(dataSet[ii],minimumZ,maximumZ,numberOfAltitudeTints)) {
				break;
			}
		}
	} //process20
	
	/**
	 * 該当ファイルを3D表示する
	 * @return メモリ不足で処理を中断したとき false
	 */
	private boolean process21(DataSet dataSet,double minimumZ,double maximumZ,int numberOfAltitudeTints) {
		
		//地図全体の矩形を設定するため、矩形をＴＲＵＮＫにアタッチする
		Rect3d rect3dVertex = dataSet.getRect3dVertex();

		// The centre is read before this file's rectangle is added, so a null here means no
		// rectangle had set a centre yet.
		TrunkScene trunkScene = appMediator.getTrunkScene();

		//ＴＲＵＮＫシーンの現在の中心点を取得
		Point3d centerRegionModelCurrent = trunkScene.getCenter();
		
		//TRUNK| 地図全体の矩形を表示(Geometry)
		trunkScene.addMapRectangle(rect3dVertex,false);

		//TRUNKシーンのオフセット値を取得(3D表示するシーンはこのオフセット値で調整する)
		Vector3d offset = trunkScene.getOffsetVector();

		//3D表示する頂点のサイズを取得
		int pointSize = rndOpenToDem0Panel.getPointSize();
		
		//3D表示するポイントデータを取得
		Point3d [] point3d = dataSet.getPoint3d();
		
		//サンプリング処理 (読み飛ばし処理)
		int samplingPitch = rndOpenToDem0Panel.getSamplingPitch();
		Point3d[] point3d00 = null;
		if( samplingPitch > 1 ){
			ArrayList<Object> arrayList = new ArrayList<Object>(point3d.length);
			for(int ii=0;ii<point3d.length;ii++){
				// Keeps every pitch-th point starting at index 0: with pitch 3 and 10 points,
				// indices 0, 3, 6 and 9 remain.
				if( ii%samplingPitch == 0)
					arrayList.add(point3d[ii]);
			}
			// サンプリング後のポイント数が 0 の場合は処理をあきらめる
			if( arrayList.isEmpty() ){
				landReport.report(Reportable.WARNING,dataSet.fileOpenRnd.getAbsolutePath() + " サンプリングの結果、ポイントが残りません");
				// Returns true so that process20 moves on to the next file instead of stopping.
				return true;
			}
			Object [] object = arrayList.toArray(); 
			point3d00 = new Point3d[object.length];
			System.arraycopy(object,0,point3d00,0,object.length);
			landReport.report(Reportable.REPORT,"サンプリング後のポイント数 = " + Fmt.insertComma(point3d00.length));
		}
		else
			point3d00 = point3d;
		
		//参照点を中心とした矩形がある場合は、矩形内のポイントのみ抽出する
		Point3d[] point3d01 = null;
		if( dataSet.rect2dRectangleRegion != null ){
			Rect2d rect2dRectangleRegion = dataSet.rect2dRectangleRegion;
			ArrayList<Object> arrayList = new ArrayList<Object>(point3d00.length);
			for(int ii=0;ii<point3d00.length;ii++){
				// Only X and Y are tested against the square, so height plays no part in clipping.
				if( rect2dRectangleRegion.isInsideOn(point3d00[ii].x,point3d00[ii].y) )
					arrayList.add(point3d00[ii]);
			}
			// 矩形内のポイント数が 0 の場合は処理をあきらめる
			if( arrayList.isEmpty() ){
				landReport.report(Reportable.WARNING,dataSet.fileOpenRnd.getAbsolutePath() + " 参照点を中心とする矩形内に、ポイントが残りません");
				return true;
			}
			Object [] object = arrayList.toArray(); 
			point3d01 = new Point3d[object.length];
			System.arraycopy(object,0,point3d01,0,object.length);
			landReport.report(Reportable.REPORT,"参照点を中心とする矩形内の点数 = " + Fmt.insertComma(point3d01.length));
		}
		else
			point3d01 = point3d00;

		landReport.report(Reportable.REPORT,dataSet.fileOpenRnd.getName() + " 3D表示する点数 = " + Fmt.insertComma(point3d01.length));

		DEMScene demScene = null;

		try{

			DEMLoader demLoader = new DEMLoader();
			if( rndOpenToDem0Panel.isPointColorSingle() ){
				demScene = demLoader.load(point3d01,rndOpenToDem0Panel.getPointColor(),pointSize,offset);
			}
			else 
			// Hue 0
			if( rndOpenToDem0Panel.isPointColorHue0() ){
				ArrayList<Object> arrayList00 = new ArrayList<Object>(point3d00.length);
				// Points that loadMulti puts into arrayList00 replace point3d01 as Point3c
				// objects, so the DEMData built below keeps those instead of the plain points.
				demScene = demLoader.loadMulti(point3d01,minimumZ,maximumZ,numberOfAltitudeTints,pointSize,offset,arrayList00);
				if( arrayList00.isEmpty() == false ){
					Object [] object = arrayList00.toArray();
					Point3c [] point3c = new Point3c[object.length];
					System.arraycopy(object,0,point3c,0,object.length);
					point3d01 = point3c;
				}			
			}
			else
			// Hue 1
			if( rndOpenToDem0Panel.isPointColorHue1() ){
						ArrayList<Object> arrayList00 = new ArrayList<Object>(point3d00.length);
				demScene = demLoader.loadMulti(point3d01,minimumZ,maximumZ,numberOfAltitudeTints,pointSize,offset,arrayList00);
				if( arrayList00.isEmpty() == false ){
					Object [] object = arrayList00.toArray();
					Point3c [] point3c = new Point3c[object.length];
					System.arraycopy(object,0,point3c,0,object.length);
					point3d01 = point3c;
				}			
			}
			else{
				ErrorLog.println("RNDOpenToDem0Action::process21 unknown color style");
				// An unknown style falls back to a single-colour load so the file is still shown.
				demScene = demLoader.load(point3d01,rndOpenToDem0Panel.getPointColor(),pointSize,offset);
			}

			//TRUNKシーンにＤＥＭシーンを追加
			trunkScene.addMapGroup(demScene.getSceneGroup());

		}
		catch(OutOfMemoryError outOfMemoryError){
			
			//GCを誘導
			System.gc();
			
			// The user is told both in the report and by a dialog.
			landReport.report(Reportable.WARNING,"メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR,null);
			
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			// False tells process20 to skip the remaining files; this file gets no DEMMediator or
			// data tree node, though its map rectangle was already added.
			return false;
		}

		File fileOpenRnd = dataSet.fileOpenRnd;

		// The final point array, sampled, clipped and possibly recoloured, is what the mediator
		// keeps for this file, under the file's name.
		DEMData demData = new DEMData(fileOpenRnd.getName(),point3d01);

		//メディエーターオブジェクトの作成
		DEMMediator demMediator = new DEMMediator(demData,demScene);

		appMediator.addDemMediator(demMediator);

		//データフレームパネルに、読み込んだファイルを追加する
		appMediator.getDataManager().addDemNode(fileOpenRnd.getName(), pointSize, demMediator);

		// 原点セットの無い場合は、最初に読み込んだ地図矩形の中心点を原点にする
		if( centerRegionModelCurrent == null ){
			Point3d centerRegionModel = trunkScene.getCenter();
			// Only a file shown while the trunk had no centre sets the reference coordinate, using
			// the centre of the map rectangle just added.
			appMediator.updateRefCoord(centerRegionModel,0,0);
		}

		return true;

	}

} //class RNDOpenToDem0Action
