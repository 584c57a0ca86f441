/*
 * Opens one or more .mem elevation mesh files, picked in a file dialog or dropped onto it. Each
 * file is read into a point array, coloured in a single colour or by altitude hue, and added as a
 * point scene under the application's trunk scene. processDialog must run first: it builds the
 * chooser and its option panel, which process01 and its helpers later read for the selected files
 * and settings. process01 reads each file through process10 into a DataSet, then process20 chooses
 * a shared Z range and process21 builds and registers each scene. Running out of memory stops the
 * remaining files.
 */
package ixdefen.main.mem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JFileChooser;

import ixdefen.file.dem.DEMData;
import ixdefen.file.mem.MEMData;
import ixdefen.file.mem.MEMFileFilter;
import ixdefen.file.mem.MEMReader;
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

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * ファイルを開くアクション処理クラス
 *
 */
public class MEMOpen0Action extends WelraTroAction {
	private static final long serialVersionUID=1L;

	/** メニュー項目名 */
	public static final String MENU_NAME_0="開く 数値地図50mメッシュ(標高)(.mem)";
	/**
	 * Each menu name maps to its own remembered-folder key (800 to 803) in processDialog, so each
	 * menu item keeps a separate last folder.
	 */
	public static final String MENU_NAME_1="開く 数値地図50mメッシュ(標高)(.mem) 1";
	public static final String MENU_NAME_2="開く 数値地図50mメッシュ(標高)(.mem) 2";
	public static final String MENU_NAME_3="開く 数値地図50mメッシュ(標高)(.mem) 3";

	/** ファイルオープンダイアログ */
	private JFileChooser jFileChooser;

	/** ファイルオープンパネル */
	private MEMOpen0Panel memOpen0Panel;

	public MEMOpen0Action(String menuName,AppMediator appMediator) {
		super(menuName,appMediator);
	}

	@Override
	public boolean processDialog() { return processDialog(null); }

	@Override
	public boolean processDialog(DragAndDropInfo dnDInfo) {
		super.measureInitialize();

		// Falls back to 800 when menuName matches none of the four names; compareTo returning 0
		// means the strings are equal.
		int folderKey=800;
		if(menuName.compareTo(MENU_NAME_0)==0) { folderKey=800; }
		if(menuName.compareTo(MENU_NAME_1)==0) { folderKey=801; }
		if(menuName.compareTo(MENU_NAME_2)==0) { folderKey=802; }
		if(menuName.compareTo(MENU_NAME_3)==0) { folderKey=803; }

		// ファイルオープンダイアログ設定
		if(jFileChooser==null) {
			// The chooser and its accessory panel are created only on the first call and reused
			// afterwards, so the panel keeps its settings between openings and the folder key is
			// applied to the chooser only here.
			jFileChooser=new JFileChooser();
			jFileChooser.setDialogTitle(menuName);

			// ファイルダイアログで参照するフォルダ（カレントディレクトリ）を更新
			LastFolder.updateCurrentDirectory(jFileChooser,folderKey);

			// ファイルダイアログ内のアクセサリコンポーネント（独自パーツ）を設定
			memOpen0Panel=new MEMOpen0Panel(menuName,appMediator);
			memOpen0Panel.initialize();

			jFileChooser.setAccessory(memOpen0Panel);

			jFileChooser.setFileFilter(new MEMFileFilter());
			jFileChooser.setMultiSelectionEnabled(true);
		}

		// Refreshed on every call, not only on creation, so the panel reflects the current
		// application state.
		memOpen0Panel.updateEnabled();

		// ドラッグ＆ドロップ拡張処理
		if(dnDInfo!=null) {
			// Dropped files are preselected, and the dialog opens in the parent folder of the
			// first one.
			File[] files=dnDInfo.getSelectedFile();
			if(files!=null && files.length>0) {
				jFileChooser.setCurrentDirectory(files[0].getParentFile());
				jFileChooser.setSelectedFiles(files);
			}
		}

		LandFrame landFrame=appMediator.getLandFrame();
		int ret=jFileChooser.showOpenDialog(landFrame);
		// Cancel or a dialog error returns false, and nothing is read.
		if(ret!=JFileChooser.APPROVE_OPTION) { return false; }

		File file=jFileChooser.getSelectedFile();
		// A null here means nothing was chosen; with multi-selection the full list is read later
		// through getSelectedFiles.
		if(file==null) { return false; }

		// Panel input is validated before updateIni saves it, so invalid options abort without
		// being stored.
		if(!memOpen0Panel.checkValid(menuName,appMediator)) { return false; }
		memOpen0Panel.updateIni(false,null);

		//----------------------------------------------------------------------------
		// ファイルオープンダイアログで参照するフォルダ（カレントディレクトリ）を保持
		//----------------------------------------------------------------------------
		LastFolder.setFolderName(file,folderKey,"mem");

		return true;
	}

	@Override
	public boolean process00(CheckInfo oldCheckInfo,CheckInfo newCheckInfo,Rect3d rect3d) {
		// 常に true を返す
		process01(oldCheckInfo,newCheckInfo,rect3d);

		return true;
	}

	public void process01(CheckInfo oldCheckInfo,CheckInfo newCheckInfo,Rect3d rect3d) {
		// Requires a previous processDialog call; otherwise jFileChooser is still null.
		File[] files=jFileChooser.getSelectedFiles();

		ArrayList<DataSet> vec=new ArrayList<DataSet>(files.length);
		int rdCount=0;
		for(int i=0;i<files.length;++i) {
			// Names without the mem extension are skipped and not counted, but they still count in
			// the progress total, e.g. "2 / 5 a.mem".
			if(StringUtil.isSameExtension(files[i].getName(),"mem")) {
				measureString0=(i+1)+" / "+files.length+" "+files[i].getName();

				DataSet dataSet=process10(files[i]);
				// The first file that fails stops the loop; files already read are still
				// displayed, and later files are never tried.
				if(dataSet==null) { break; }

				++rdCount;
				vec.add(dataSet);

				appMediator.updateMemoryStatus();
			}
		}
		if(!vec.isEmpty()) {
			Object[] objects=vec.toArray();
			DataSet[] dataSets=new DataSet[objects.length];
			System.arraycopy(objects,0,dataSets,0,objects.length);

			// 処理２０：点色と標高タイル分割数の入力＋展開
			process20(dataSets);

			//----------------------------------------------
			// ＣＨＥＣＫ情報に登録
			//----------------------------------------------
			for(int i=0;i<dataSets.length;++i) {
				// Datasets without valid bounds get no check entry, but the entry number stays
				// tied to the array position (i+1), so numbering can have gaps.
				if(dataSets[i].rect3dVetex==null || !dataSets[i].rect3dVetex.isValid()) { continue; }

				Polyline3d polyline3d=dataSets[i].rect3dVetex.createPolyline3dBox1();
				Point3d chkPoint=dataSets[i].rect3dVetex.createPoint3d();

				oldCheckInfo.addInfo(i+1,dataSets[i].fileOpenMem.getName(),polyline3d,chkPoint,polyline3d);
			}
		}
		if(rdCount>0) {
			// rdCount equals the number of datasets collected, so it counts only successfully read
			// files.
			landReport.report(Reportable.REPORT,rdCount+"個のMEMファイルをリードしました");
		}

		appMediator.showReportLastRow();

		appMediator.updateMemoryStatus();
	}

	/**
	 * process01　下請け
	 */
	private DataSet process10(File file) {
		MEMData memData=new MEMData(file.getName());
		MEMReader mem=new MEMReader();
		try {
			// Header details are reported only when the panel option is set; the outside coherence
			// value is not used.
			boolean bUseOutsideCoherenceValue=false;
			boolean bTest=memOpen0Panel.isReportHeader();
			boolean bRet=mem.readMemFile(file.getAbsolutePath(),memData,bUseOutsideCoherenceValue,bTest,landReport);
			if(bRet) { landReport.reportOpen(file); }
			else {
				landReport.report(Reportable.WARNING,file.getAbsolutePath()+"の読み込みに失敗しました");
				return null;
			}
		}
		catch(FileNotFoundException ex) { ex.printStackTrace(); return null; }
		catch(IOException ex) { ex.printStackTrace(); return null; }
		catch(IncorrectFormatException ex) { ex.printStackTrace(); return null; }
		catch(ParsingErrorException ex) { ex.printStackTrace(); return null; }
		catch(OutOfMemoryError ex) {
			// メモリ不足の最初の発見場所
			System.gc();

			// Reporting out of memory and returning null also stops the loop in process01.
			landReport.report(Reportable.WARNING,"メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR,null);

			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return null;
		}
		finally {
			if(memData==null) { return null; }
		}

		//------------------------
		// ２次元座標系の選択
		//------------------------
		int selCoordSystemNumber=memOpen0Panel.getCoordSystemNumber();

		// 世界測地系の座標を選択
		if(memData.hasWorldInfo()) {
			// 世界測地系座標点の取り込み
			memData.initializePoint3dXY(selCoordSystemNumber);

			// Points are converted to the plane rectangular system whose number was chosen in the
			// panel.
			landReport.report(Reportable.REPORT," "+file.getName()+" 世界測地系の平面直角座標第"+selCoordSystemNumber+"系の座標に変換しました");
		}
		// 世界測地系無し
		else {
			// The points are still fetched below with the chosen system number even without
			// geodetic information.
			landReport.report(Reportable.WARNING," "+file.getName()+"には世界測地系の情報がありません");	
		}

		Point3d[] point3dXY=memData.getPoint3dXY(selCoordSystemNumber);
Chk.wrt("MEMOpen0Action::process10 point3d "+Fmt.insertComma(point3dXY.length));
		DataSet dataSet=new DataSet(file,memData,point3dXY);

		landReport.report(Reportable.REPORT," 点数 = "+Fmt.insertComma(dataSet.point3d.length));

		// 全点の範囲
		Rect3d rect3d=(Rect3d)dataSet.rect3dVetex.clone();
		// Reports the extent of all points, e.g. minX 100 and maxX 350 give 東西=250.
		if(rect3d!=null) {
			landReport.report(Reportable.REPORT," 全点の範囲 X = "+(rect3d.minX)+" ～ "+(rect3d.maxX)+" 東西="+(rect3d.maxX-rect3d.minX));
			landReport.report(Reportable.REPORT," 全点の範囲 Y = "+(rect3d.minY)+" ～ "+(rect3d.maxY)+" 南北="+(rect3d.maxY-rect3d.minY));
			landReport.report(Reportable.REPORT," 全点の範囲 Z = "+(rect3d.minZ)+" ～ "+(rect3d.maxZ)+" 標高差="+(rect3d.maxZ-rect3d.minZ));

			dataSet.rect3dVetex=rect3d;
		}
		appMediator.showReportLastRow();

		appMediator.updateMemoryStatus();

		return dataSet;
	}

	/**
	 * 処理２０：点色選択：色と標高タイル分割数
	 * 　　　点色－　方法－単色、多色（色相分割、全体－境界min,maxを指定値もしくは同一とする）
	 */
	private void process20(DataSet[] dataSets) {
		// These bounds are used only in hue mode. In single-colour mode they are left unchanged
		// and process21 calls load, which does not take them.
		double startMinZ=Double.MAX_VALUE;
		double endMaxZ=Double.MIN_VALUE;
		int numberOfAltitudeTints=1;

		// 点色－単色：下部処理なし

		// 点色－多色（色相分割）
		if(!memOpen0Panel.isPointColorSingle()) {
			// 点色－多色（色相分割、全体－境界min,maxを同一とする）
			if(memOpen0Panel.isPointColorHue0()) {
				for(int i=0;i<dataSets.length;++i) {
					// Hue mode 0 takes the lowest and highest Z over all files so every file
					// shares one colour scale, e.g. files spanning 10–200 and 150–900 share
					// 10–900. numberOfAltitudeTints stays 1 here.
					if(dataSets[i].rect3dVetex.minZ<startMinZ) { startMinZ=dataSets[i].rect3dVetex.minZ; }
					if(dataSets[i].rect3dVetex.maxZ>endMaxZ) { endMaxZ=dataSets[i].rect3dVetex.maxZ; }
				}
			}
			// 点色－多色（色相分割、全体－境界min,maxを指定値とする）
			else if(memOpen0Panel.isPointColorHue1()) {
				startMinZ=memOpen0Panel.getHueMinZ();
				endMaxZ=memOpen0Panel.getHueMaxZ();
				numberOfAltitudeTints=memOpen0Panel.getNnumberOfAltitudeTints();
			}
			else { // ERROR
				ErrorLog.println("MEMOpen0Action::process21 unknown color style");
			}
		}

		// A false result means memory ran out, so the remaining files are not displayed.
		for(int i=0;i<dataSets.length;++i) {
			// メモリ不足なら中断
			if(!process21(dataSets[i],startMinZ,endMaxZ,numberOfAltitudeTints)) { break; }
		}
	}

	/**
	 * 処理２１
	 * @param dataSet
	 * @param startMinZ
	 * @param endMaxZ
	 * @param numberOfAltitudeTints
	 * @return メモリ不足で処理を中断したとき false
	 */
	private boolean process21(DataSet dataSet,double startMinZ,double endMaxZ,int numberOfAltitudeTints) {
		// Works on a copy so the trunk scene does not share the dataset's bounds object.
		Rect3d rect3d=(Rect3d)dataSet.rect3dVetex.clone();

		//---------------------
		// トランクノード取得
		//---------------------
		TrunkScene trunkScene=appMediator.getTrunkScene();
// Captured before addMapRectangle so the check at the end can tell whether a center existed before
// this dataset was added.
Point3d center=trunkScene.getCenter();

		// 各種初期値更新
		trunkScene.addMapRectangle(rect3d,false);

		//------------------
		// トランクノード下
		//------------------
		Vector3d trunkOffsetVector=trunkScene.getOffsetVector();

		// 点の大きさ
		int pointPixelSize=memOpen0Panel.getPointSize();

		Point3d[] point3d=dataSet.point3d;

		//-----------------------------
		// 参照点を中心とする矩形内の点に絞る
		//-----------------------------
		if(dataSet.rect2dRectangleRegion!=null) {
			// Keeps only points inside the square, edges included; e.g. reference point
			// (1000,2000) with side 500 keeps x 750–1250 and y 1750–2250.
			Rect2d rect2d=dataSet.rect2dRectangleRegion;
			ArrayList<Point3d> vec=new ArrayList<Point3d>(point3d.length);
			for(int i=0;i<point3d.length;++i) {
				if(rect2d.isInsideOn(point3d[i].x,point3d[i].y)) { vec.add(point3d[i]); }
			}
			if(vec.isEmpty()) {
				landReport.report(Reportable.WARNING,dataSet.fileOpenMem.getAbsolutePath()+" 参照点を中心とする矩形内に、ポイントが残りません");
				// Returns true so the other files continue; this file adds no scene or DEM data.
				return true;
			}

			Object[] objects=vec.toArray();
			point3d=new Point3d[objects.length];
			System.arraycopy(objects,0,point3d,0,objects.length);
			landReport.report(Reportable.REPORT,"参照点を中心とする矩形内のポイント数 = "+Fmt.insertComma(point3d.length));
		}

		//-----------------------------------
		// 座標をトランクのオフセット分、移動
		//-----------------------------------
		DEMScene demScene=null;
		try {
			DEMLoader demLoader=new DEMLoader();

			if(memOpen0Panel.isPointColorSingle()) {
				demScene=demLoader.load(point3d,memOpen0Panel.getPointColor(),pointPixelSize,trunkOffsetVector);
			}
			// 多色（色相分割、全体－境界min,maxを同一とする）
			// 多色（色相分割、全体－境界min,maxを指定値とする）
			else if(memOpen0Panel.isPointColorHue0() || memOpen0Panel.isPointColorHue1()) {
				// 境界値内の点だけを渡す、それ以外はポイントを捨てる
				ArrayList<Point3c> vec=new ArrayList<Point3c>(point3d.length);
				// loadMulti fills vec with the points it keeps inside the Z range; when vec is not
				// empty they replace point3d, so the DEM data holds only those points.
				demScene=demLoader.loadMulti(point3d,startMinZ,endMaxZ,numberOfAltitudeTints,pointPixelSize,trunkOffsetVector,vec);
				if(!vec.isEmpty()) {
					Object[] objects=vec.toArray();
					Point3c[] point3c=new Point3c[objects.length];
					System.arraycopy(objects,0,point3c,0,objects.length);

					point3d=point3c;
				}
			}
			else {
				ErrorLog.println("MEMOpen0Action::process21 unknown color style");
				// Unknown colour style falls back to single-colour loading.
				demScene=demLoader.load(point3d,memOpen0Panel.getPointColor(),pointPixelSize,trunkOffsetVector);
			}

			trunkScene.addMapGroup(demScene.getSceneGroup());
		}
		catch(OutOfMemoryError ex) {
			// メモリ不足の最後の発見場所
			System.gc();

			landReport.report(Reportable.WARNING,"メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR,null);

			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return false;
		}

		//-----------------------
		// データ構造の更新
		//-----------------------
		File file=dataSet.fileOpenMem;
		// Built from the filtered and possibly coloured points, not from all points read.
		DEMData demData=new DEMData(file.getName(),point3d);

		DEMMediator demMediator=new DEMMediator(demData,demScene);

		// ＤＥＭデータノード準備
		appMediator.addDemMediator(demMediator);

		// Registered under the file name together with the point size chosen in the panel.
		appMediator.getDataManager().addDemNode(file.getName(),pointPixelSize,demMediator);

		// -------------------------
		// 中心が未設定だった場合だけ参照点を更新する
		// -------------------------
		if(center==null) {
			// The reference coordinate is updated from the trunk center only when no center
			// existed before this dataset was added.
			Point3d ref=trunkScene.getCenter();
			appMediator.updateRefCoord(ref,0,0);		
		}
		return true;
	}

	/**
	 * Holds one file's read results: the source file, its parsed data, the points, the 3D bounds
	 * of all points and an optional square filter region.
	 */
	private class DataSet {
		File fileOpenMem;
		MEMData memData;
		Point3d[] point3d;

		Rect3d rect3dVetex=new Rect3d();
		Rect2d rect2dRectangleRegion=null;

		DataSet(File file,MEMData data,Point3d[] point3d) {
			this.fileOpenMem=file;
			this.memData=data;
			this.point3d=point3d;
Chk.wrt("MEMOpen0Action::process10 point3d "+Fmt.insertComma(point3d.length));

			rect3dVetex=new Rect3d();
			// Bounds are grown to cover every point before any filtering.
			rect3dVetex.expand(point3d);

			if(memOpen0Panel.isRectangleRegion()) {
				// 第一参照点を中心とする矩形領域
				Point3d referencePoint=appMediator.getReferencePoint(0);
				// Half the side length; e.g. a region of 1000 gives a square extending 500 each
				// way from the first reference point.
				double rectangleRegion=memOpen0Panel.getRectangleRegion()/2.0;
				rect2dRectangleRegion=new Rect2d(
						referencePoint.x-rectangleRegion,referencePoint.y-rectangleRegion,
						referencePoint.x+rectangleRegion,referencePoint.y+rectangleRegion);
			}
		}
	}
}
