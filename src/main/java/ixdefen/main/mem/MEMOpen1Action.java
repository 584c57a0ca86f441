/*
 * Opens one or more .mem elevation-mesh files chosen in a file chooser or dropped onto the window,
 * reads each into a point array, and adds each as a point-cloud scene to the shared 3D view.
 * processDialog or processDialogForBatch builds the chooser and its accessory panel once and keeps
 * them in fields; process00 then runs the chain process02, process10 (select, filter and read
 * files through process11), process20 (pick the colour height range) and process21 (build and
 * register one scene per file). process10 reads jFileChooser and memOpen1Panel, so one of the
 * dialog methods must have run first. Each DataSet carries one file's points and bounding box
 * between these stages.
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
import ixdefen.geometry.BLMesh;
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
import ixdefen.util.FileFileUtil;
import ixdefen.util.Fmt;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
標高地点情報ファイルを開く
*/
public class MEMOpen1Action extends WelraTroAction {

	private static final long	serialVersionUID = 1L;

	/**
	 * Four menu variants share this class; getLastFolderID maps each exact name to its own
	 * remembered-folder slot, so each variant reopens in its own last folder.
	 */
	public static final String	MENU_NAME_0 = "開く 数値地図50mメッシュ(標高)(.mem)";
	public static final String	MENU_NAME_1 = "開く 数値地図50mメッシュ(標高)(.mem) 1";
	public static final String	MENU_NAME_2 = "開く 数値地図50mメッシュ(標高)(.mem) 2";
	public static final String	MENU_NAME_3 = "開く 数値地図50mメッシュ(標高)(.mem) 3";

	/** ファイルの拡張子	*/
	private static final String	FILE_EXTENSION = "mem";

	/** 開くファイル選択ダイアログ			*/
	private JFileChooser		jFileChooser;
	/** 開くファイル選択ダイアログのアクセサリ	*/
	private MEMOpen1Panel		memOpen1Panel;

/**
開く標高地点情報ファイルを処理するコンストラクタ
@param	menuName	メニュー名
@param	appMediator	アプリケーションのコンテキスト
*/
public MEMOpen1Action(String menuName, AppMediator appMediator) {
	super(menuName, appMediator);
}

/**
ライセンスをチェックする
*/
private void processCheckLicense() {
}

/**
処理のためのダイアログを開く
@return		処理の継続フラグ	処理を継続するときはtrue
*/
@Override
public boolean processDialog() {
	// The menu path is the drop path with no dropped files, so the chooser opens at the remembered
	// folder.
	return processDialog(null);
}

/**
処理のためのダイアログを開く
@param	dragAndDropInfo	ドラッグアンドドロップした場合の情報(無いときはnull)
@return		処理の継続フラグ	処理を継続するときはtrue
*/
@Override
public boolean processDialog(DragAndDropInfo dragAndDropInfo) {
	super.measureInitialize();
	processCheckLicense();
	// The chooser and panel are built only on the first call and then reused, so earlier panel
	// settings carry over; updateEnabled still runs on every call to refresh the panel's controls.
	createFileChooser(null);
	memOpen1Panel.updateEnabled();

	// ドラッグアンドドロップの情報があるときは、選択後のファイル情報をダイアログに表示する
	if (dragAndDropInfo != null) {
		File[] fileOpenMems = dragAndDropInfo.getSelectedFile();
		if (fileOpenMems != null && 0 < fileOpenMems.length) {
			// For a drop, the chooser starts in the first dropped file's folder and preselects all
			// dropped files, even if they come from several folders.
			jFileChooser.setCurrentDirectory(fileOpenMems[0].getParentFile());
			jFileChooser.setSelectedFiles(fileOpenMems);
		}
	}
	LandFrame landFrame = appMediator.getLandFrame();
	// Cancel or close returns false, so the caller does not go on to read files.
	if(jFileChooser.showOpenDialog(landFrame) != JFileChooser.APPROVE_OPTION) {
		return false;
	}
	// This only confirms that something was picked; the full multi-selection is read later with
	// getSelectedFiles in process10.
	File dialogSlectFileOpenMem = jFileChooser.getSelectedFile();
	if (dialogSlectFileOpenMem == null){
		return false;
	}
	// ダイアログの入力値を検証する
	if (memOpen1Panel.checkValid(menuName, appMediator) == false) {
		return false;
	}
	memOpen1Panel.updateIni(false, null);

	// 選択フォルダを保存しておく
	LastFolder.setFolderName(dialogSlectFileOpenMem, getLastFolderID(), FILE_EXTENSION);
	return true;
}

/**
ファイル一括変換処理のための前処理のダイアログを開く
@param	aLasSelectFileWritePly	初期位置となるファイル
@param	reportable				ファイル一括変換処理の出力
*/
public void processDialogForBatch(File aLasSelectFileWritePly, Reportable reportable) {
	// Batch mode prepares the chooser and panel without showing the dialog; the start file reaches
	// the panel only on the first call, because createFileChooser does nothing once the chooser
	// exists.
	processCheckLicense();
	createFileChooser(aLasSelectFileWritePly);
	memOpen1Panel.updateEnabled();
}

/**
ファイルチューザを取得する
ここでのみ値を初期化する
@param	aLasSelectFileWritePly	ファイルチューザの開始ファイル
*/
private void createFileChooser(File aLasSelectFileWritePly) {
	if (jFileChooser == null) {
		jFileChooser = new JFileChooser();
		jFileChooser.setDialogTitle(menuName + " --- 「開く バッチ処理(複数メニュー指定)」対応");
		// Folders as well as files may be picked, with several at once; process10 later keeps only
		// entries with the mem extension.
		jFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		jFileChooser.setMultiSelectionEnabled(true);
		jFileChooser.setFileFilter(new MEMFileFilter());

		// フォルダを保存しておき、現在のフォルダに設定する
		int lastFolderID = getLastFolderID();
		LastFolder.updateCurrentDirectory(jFileChooser, lastFolderID);

		String menuInfo = Util.getClassName();
		memOpen1Panel = new MEMOpen1Panel(menuName, menuInfo, aLasSelectFileWritePly, jFileChooser, appMediator);
		jFileChooser.setAccessory(memOpen1Panel);
		memOpen1Panel.initialize();
	}
}

/**
読み込むファイルの情報を保存するための
ファイルフォルダーのID値を取得する	
*/
private int getLastFolderID() {
	int	lastFolderID;
	// Exact string match, e.g. MENU_NAME_2 gives 802; an unknown name logs an error and falls back
	// to 800, sharing the first variant's folder.
	if (this.menuName.compareTo(MENU_NAME_0) == 0) {
		lastFolderID = 800;
	} else if(this.menuName.compareTo(MENU_NAME_1) == 0) {
		lastFolderID = 801;
	} else if(this.menuName.compareTo(MENU_NAME_2) == 0) {
		lastFolderID = 802;
	} else if(this.menuName.compareTo(MENU_NAME_3) == 0) {
		lastFolderID = 803;
	} else {
		lastFolderID = 800;
		ErrorLog.println("MEMOpen1Action::getLastFolderID unknown");
	}
	return lastFolderID;
}

/**
MEMファイルを読み込み表示する
@param	in			ダイアログで指定された範囲の情報を格納するワークスペース
@param	out			リストボックスに表示するためのワークスペース
@param	br3dVertex	モデルの投影領域を示すワークスペース
@return	boolean	常にtrue
*/
@Override
public boolean process00(CheckInfo in, CheckInfo out, Rect3d br3dVertex) {
	// Returns true in every case, even when nothing was read or loading stopped early; problems
	// show only in the report.
	process01(in, out, br3dVertex);

	return true;
}

/**
MEMファイルを読み込み表示する
@param	in			ダイアログで指定された範囲の情報を格納するワークスペース
@param	out			リストボックスに表示するためのワークスペース
@param	br3dVertex	モデルの投影領域を示すワークスペース
*/
private void process01(CheckInfo in, CheckInfo out, Rect3d br3dVertex) {
	process02(in, out, br3dVertex);
}

/**
MEMファイルを読み込み表示する
@param	in			ダイアログで指定された範囲の情報を格納するワークスペース
@param	out			リストボックスに表示するためのワークスペース
@param	br3dVertex	モデルの投影領域を示すワークスペース
*/
public void process02(CheckInfo in, CheckInfo out, Rect3d br3dVertex) {
	// null means there is nothing to show: no selection, no .mem files, a file name that is not a
	// mesh code, no mesh overlapping the square, or the first file failed to read.
	DataSet[] dataSet = process10(in);
	if (dataSet == null) {
		return ;
	}
	// Scenes are added before the list is filled, so if process20 stops on low memory, every file
	// read is still listed below.
	process20(dataSet);

	// 点群情報表示リストのデータ
	for (int ii=0; ii<dataSet.length; ii++) {
		// Files whose box is missing or not valid are left out, but ii+1 keeps the numbering tied
		// to read order, so numbers can have gaps.
		if (dataSet[ii].rect3dVetex == null || dataSet[ii].rect3dVetex.isValid() == false) {
			continue ;
		}
		Polyline3d	plgon3d	= dataSet[ii].rect3dVetex.createPolyline3dBox1();
		Point3d	controlPoint	= dataSet[ii].rect3dVetex.createPoint3d();
		out.addInfo(ii+1, dataSet[ii].fileOpenMem.getName(), plgon3d, controlPoint, plgon3d);
	}
	// The count is of files read, including any skipped from the list above.
	int	fileNumber = dataSet.length;
	if (0 < fileNumber) {
		landReport.report(Reportable.REPORT, "リードしたMEMファイルの数 = "+Fmt.insertComma(fileNumber));
	}
	appMediator.showReportLastRow();
	appMediator.updateMemoryStatus();
}

/**
ファイルチューザからMEMファイルを読み込む
@param	in		ダイアログで指定された範囲の情報を格納するワークスペース
*/
private DataSet[] process10(CheckInfo in) {

	// 選択されたファイル
	File[] fileOpenMem0 = jFileChooser.getSelectedFiles();
	if (fileOpenMem0 == null) {
		Chk.wrt("MEMOpen1Action::process10 fileOpenMem0 is null");
		return null;
	}
	Chk.wrt("MEMOpen1Action::process10 fileOpenMem0 length = "+Fmt.insertComma(fileOpenMem0.length));
	// 指定された拡張子のファイルのみ読み込む
	File[] fileOpenMem1 = FileFileUtil.listupFileWithExtension0(fileOpenMem0, FILE_EXTENSION);
	if (fileOpenMem1 == null) {
		Chk.wrt("MEMOpen1Action::process10 fileOpenMem1 is null");
		return null;
	}
	Chk.wrt("MEMOpen1Action::process10 fileOpenMem1 length = "+Fmt.insertComma(fileOpenMem1.length));

	// メッシュを矩形で抽出する場合の処理
	File[] fileOpenMem2;
	// Optional square filter: keep only files whose mesh overlaps a square of side totalLength
	// centred on the reference point.
	if (memOpen1Panel.isRectangleRegion()) {
		double	totalLength		= memOpen1Panel.getRectangleRegion();
		Point3d citerPoint		= memOpen1Panel.getReferencePoint();
		// Example: centre (1000, 2000) and side 500 give x 750 to 1250 and y 1750 to 2250.
		Rect2d	rect2d			= new Rect2d(citerPoint.x-totalLength/2.0, citerPoint.y-totalLength/2.0, citerPoint.x+totalLength/2.0, citerPoint.y+totalLength/2.0);
		Polyline3d	polyline3d	= rect2d.createPolyline3d();
		polyline3d.setZ(citerPoint.z);
		Point3d ctrl	= new Point3d(citerPoint.x, citerPoint.y, citerPoint.z);
		// The square is recorded in 'in' at the reference height so it can be shown alongside the
		// results.
		in.addInfo(1, "ダイアログで指定された範囲 正方形の辺長="+totalLength, polyline3d, ctrl, polyline3d);

		// 座標系No
		int	emportCoodSys	= memOpen1Panel.getCoordSystemNumber();

		// 選択された矩形との重なり部分のあるファイルが無い場合は、エラーとする
		ArrayList<File>	listFileOpenMem	= new ArrayList<File>(fileOpenMem1.length);
		for (int ii=0; ii<fileOpenMem1.length; ii++) {
			String bodyName		= StringUtil.getBodyName(fileOpenMem1[ii].getName());
			// The mesh comes from the file name without its extension; one name that does not
			// parse aborts the whole open, not just that file.
			BLMesh mem				= BLMesh.createMesh(bodyName);
			if (mem == null) {
				ErrorLog.println("MEMOpen1Action::process10 bodyName ii="+ii+" "+bodyName);
				return null;
			}
			// Mesh bounds are converted with the panel's coordinate system number before the
			// overlap test against the square.
			Rect2d rect2dMesh	= mem.createRect2dXy(emportCoodSys);
			if (rect2dMesh.isIntersect(rect2d) == true) {
				listFileOpenMem.add(fileOpenMem1[ii]);
			}
		}
		if (listFileOpenMem.isEmpty() == true) {
			landReport.report(Reportable.WARNING, "ダイアログで指定された範囲と重なるMENファイルがありません");
			return null;
		}
		Object[] listFileOpenMemXX	= listFileOpenMem.toArray();
		fileOpenMem2 = new File[listFileOpenMemXX.length];
		System.arraycopy(listFileOpenMemXX, 0, fileOpenMem2, 0, listFileOpenMemXX.length);
	} else {
		fileOpenMem2 = fileOpenMem1;
	}

	Chk.wrt("MEMOpen1Action::process10 fileOpenMem2 length = "+Fmt.insertComma(fileOpenMem2.length));

	// 読み込み処理の本体
	ArrayList<DataSet>	listDataSet	= new ArrayList<DataSet>(fileOpenMem1.length);
	// Files are read in order; the first failure stops the loop, so earlier files are kept and
	// later ones are never read.
	for (int ii=0; ii<fileOpenMem2.length; ii++) {
		// Progress text, e.g. "2 / 5 name.mem" for the second of five files.
		measureString0 = (ii+1)+" / "+fileOpenMem2.length+" "+fileOpenMem2[ii].getName();
		DataSet dataSet	= process11(fileOpenMem2[ii]);
		if (dataSet == null) {
			break;
		}
		listDataSet.add(dataSet);
		// リードした直後にメモリの状態をユーザーに分からせるため
		appMediator.updateMemoryStatus();
	}
	if (listDataSet.isEmpty() == true) {
		return null;
	}
	Object[] dataSetZZ	= listDataSet.toArray();
	DataSet[] dataSet	= new DataSet[dataSetZZ.length];
	System.arraycopy(dataSetZZ, 0, dataSet, 0, dataSetZZ.length);
	return dataSet;
}

/**
MEMファイルを読み込む
@param	fileOpenMem	読み込むMEMファイル
*/
private DataSet process11(File fileOpenMem) {
	MEMData memData = new MEMData(fileOpenMem.getName());

	MEMReader reader = new MEMReader();
	try {
		// データを読み込む	
		boolean fileReadF = reader.readMemFile(fileOpenMem.getAbsolutePath(), memData, false, memOpen1Panel.isReportHeader(), landReport);
		// A false result is handled like an exception: returning null makes process10 stop reading
		// further files.
		if(fileReadF==false) {
			landReport.report(Reportable.WARNING, fileOpenMem.getAbsolutePath()+"の読み込みに失敗しました");
			return null;
		}
		landReport.reportOpen(fileOpenMem);

	} catch (FileNotFoundException e) {
		e.printStackTrace();
		return null;
	} catch (IOException e) {
		e.printStackTrace();
		return null;
	} catch (IncorrectFormatException e) {
		e.printStackTrace();
		return null;
	} catch (ParsingErrorException e) {
		e.printStackTrace();
		return null;
	} catch (OutOfMemoryError error) {
		// On out-of-memory, request garbage collection, report, warn the user and return null so
		// no further files are read.
		System.gc();
		landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
		landReport.report(Reportable.SEPARATOR, null);
		appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		return null;
	} finally {
		if (memData == null) {
			return null;
		}
	}

	// 座標変換を行う	
	int coodSys	= memOpen1Panel.getCoordSystemNumber();	// 座標系No
	// Without world geodetic information no conversion is done, yet getPoint3dXY is still called
	// with the same system number; the warning is the only sign of this.
	if (memData.hasWorldInfo() == true) {
		memData.initializePoint3dXY(coodSys);
		landReport.report(Reportable.REPORT, " "+fileOpenMem.getName()+" 世界測地系の平面直角座標第"+coodSys+"系の座標に変換しました");
	} else {
		landReport.report(Reportable.WARNING, " "+fileOpenMem.getName()+"には世界測地系の情報がありません");
	}
	Point3d[] point3dXY = memData.getPoint3dXY(coodSys);

	// The DataSet constructor computes the bounding box that the range report and the later stages
	// use.
	DataSet dataSet = new DataSet(fileOpenMem, memData, point3dXY);
	landReport.report(Reportable.REPORT, " 点数 = "+Fmt.insertComma(dataSet.point3d.length));
	Rect3d	rectWorld	= (Rect3d)dataSet.rect3dVetex.clone();
	if (rectWorld != null) {
		// Each axis prints its range and span, e.g. X 100 to 150 reports 東西=50.
		landReport.report(Reportable.REPORT, " 全点の範囲 X = "+rectWorld.minX+" ～ "+rectWorld.maxX+" 東西="+(rectWorld.maxX-rectWorld.minX));
		landReport.report(Reportable.REPORT, " 全点の範囲 Y = "+rectWorld.minY+" ～ "+rectWorld.maxY+" 南北="+(rectWorld.maxY-rectWorld.minY));
		landReport.report(Reportable.REPORT, " 全点の範囲 Z = "+rectWorld.minZ+" ～ "+rectWorld.maxZ+" 標高差="+(rectWorld.maxZ-rectWorld.minZ));
		dataSet.rect3dVetex	= rectWorld;
	}
	// リードした直後にメモリの状態をユーザーに分からせるため
	appMediator.showReportLastRow();
	appMediator.updateMemoryStatus();

	return dataSet;
}

/**
点群を追加する
@param	oppenedMemDataSet	開いて読んだ点群データ
*/
private void process20(DataSet[] oppenedMemDataSet) {
	// Start from an inverted range so the first file's box sets both ends; in single-colour mode
	// the range is not computed and process21 uses the plain load.
	double minZ = Double.MAX_VALUE;
	double maxZ = -Double.MAX_VALUE;
	int nnumberOfAltitudeTints	= 1;
	if (memOpen1Panel.isPointColorSingle() == false) {
		if (memOpen1Panel.isPointColorHue0() == true) {
			// 標高点の一斉読み込みによる高さの範囲
			for (int ii=0; ii<oppenedMemDataSet.length; ii++) {
				if (oppenedMemDataSet[ii].rect3dVetex.minZ < minZ) {
					minZ = oppenedMemDataSet[ii].rect3dVetex.minZ;
				}
				if (oppenedMemDataSet[ii].rect3dVetex.maxZ > maxZ) {
					maxZ = oppenedMemDataSet[ii].rect3dVetex.maxZ;
				}
			}
		} else if (memOpen1Panel.isPointColorHue1() == true) {
			// ユーザーが指定した高さの範囲
			minZ	= memOpen1Panel.getHueMinZ();
			maxZ	= memOpen1Panel.getHueMaxZ();
			nnumberOfAltitudeTints	= memOpen1Panel.getNnumberOfAltitudeTints();
		} else {
			ErrorLog.println("MEMOpen1Action::process21 unknown color style");
		}
	}
	// Stops at the first file that runs out of memory; files after it get no scene and are not
	// registered, though process02 still lists them.
	for (int ii=0; ii<oppenedMemDataSet.length; ii++) {
		// メモリ不足なら中断
		if (!process21(oppenedMemDataSet[ii], minZ, maxZ, nnumberOfAltitudeTints)) {
			break;
		}
	}
}

/**
３次元サンプルを追加する
@param	dataSet					前処理済の分析対象データ
@param minZ						色相に対応付けられる値の起点
@param maxZ						色相に対応付けられる値の終点
@param nnumberOfAltitudeTints	段数
@return	メモリ不足で処理を中断したとき false
*/
private boolean process21(DataSet dataSet, double minZ, double maxZ, int	nnumberOfAltitudeTints) {
	// 対象領域
	Rect3d	rect3dModel	= (Rect3d)dataSet.rect3dVetex.clone();

	TrunkScene	trunkSceneHead	= appMediator.getTrunkScene();
	// The centre is taken before this file's rectangle is added; a null centre means the scene was
	// empty, which triggers the reference-coordinate update at the end.
	Point3d	centXyz0	= trunkSceneHead.getCenter();

	// 描画範囲を追加する
	trunkSceneHead.addMapRectangle(rect3dModel, false);

	// 移動量を取得する
	Vector3d	refCoord	= trunkSceneHead.getOffsetVector();

	// 点の大きさはダイアログから取得する
	int	pointSize	= memOpen1Panel.getPointSize();

	// モデルを追加する
	Point3d[] point3dFull	= dataSet.point3d;
	Point3d[] point3d		= point3dFull;
	DEMScene demScene = null;
	try {
		DEMLoader loader = new DEMLoader();
		if (memOpen1Panel.isPointColorSingle() == true) {
			demScene = loader.load(point3d, memOpen1Panel.getPointColor(), pointSize, refCoord);
		} else if (memOpen1Panel.isPointColorHue0() == true || memOpen1Panel.isPointColorHue1() == true) {
			// In hue modes the loader fills listExtract; if it is not empty it replaces point3d,
			// so the stored DEMData holds those Point3c points instead of the raw array.
			ArrayList<Point3c> listExtract	= new ArrayList<Point3c>(point3d.length);
			demScene = loader.loadMulti(point3d, minZ, maxZ, nnumberOfAltitudeTints, pointSize, refCoord, listExtract);
			if (listExtract.isEmpty() == false) {
				Object[] listExtractMM	= listExtract.toArray();
				point3d	= new Point3c[listExtractMM.length];
				System.arraycopy(listExtractMM, 0, point3d, 0, listExtractMM.length);
			}
		} else {
			ErrorLog.println("MEMOpen1Action::process21 unknown color style");
			demScene = loader.load(point3d, memOpen1Panel.getPointColor(), pointSize, refCoord);
		}
		trunkSceneHead.addMapGroup(demScene.getSceneGroup());
		
	} catch (OutOfMemoryError error) {
		System.gc();
		landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
		landReport.report(Reportable.SEPARATOR, null);
		appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		return false;
	}

	// 地点情報を保存する
	File fileOpenMem	= dataSet.fileOpenMem;
	// Registration happens only after the scene is built, so a file that hit out-of-memory leaves
	// nothing registered.
	DEMData demData = new DEMData(fileOpenMem.getName(), point3d);
	DEMMediator demMediator = new DEMMediator(demData, demScene);
	appMediator.addDemMediator(demMediator);

	// データ管理に追加する
	appMediator.getDataManager().addDemNode(fileOpenMem.getName(), pointSize, demMediator);

	// 各領域座標系の座標原点を設定する
	if (centXyz0 == null) {
		Point3d	centerXyzFromTrunk	= trunkSceneHead.getCenter();
		appMediator.updateRefCoord(centerXyzFromTrunk, 0, 0);
	}
	return true;
}

/**
分析対象データ
*/
private class DataSet {

	/** MEMファイル	*/
	File	fileOpenMem;
	/** MEMデータ	*/
	MEMData	memData;
	/** 頂点領域			*/
	Rect3d	rect3dVetex;
	/** 頂点座標リスト		*/
	Point3d[] point3d;

	/**
	 * The box is built by expanding a new Rect3d over every point; process02, process20 and
	 * process21 all rely on it.
	 */
	DataSet(File fileOpenMem, MEMData memData, Point3d[] point3d) {
		this.fileOpenMem	= fileOpenMem;
		this.memData		= memData;
		this.point3d		= point3d;

		// 頂点領域の計算	
		rect3dVetex	= new Rect3d();
		rect3dVetex.expand(point3d);
	}
}

}
