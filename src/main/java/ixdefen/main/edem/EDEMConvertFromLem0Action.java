/*
 * Builds elevation grid text files, one per third-order mesh, from a folder of LEM grid files,
 * optionally marking sea and inland-water cells from TINs built from shape files and marking check
 * coverage from LAS point files. The dialog must exist before process00 runs, because every later
 * step reads its settings from it; processDialog shows it, and processDialogForBatch prepares it
 * from an ini file. process00 chains process01 to process05 in order: report, validate folders,
 * compute the overall extent and mesh list, then sample each mesh at cell centres and write it
 * through processSaveEdem0 and processSaveEdem1. The hasLicense flag set in processCheckLicense
 * only produces warnings in this class.
 */
package ixdefen.main.edem;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.lem.LEMFileUtil;
import ixdefen.file.lem.LEMReadUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.BLMeshCode;
import ixdefen.geometry.BLMeshCodeUtil;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Degree;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

// LEMとLASをEDEM形式に変換する
public class EDEMConvertFromLem0Action extends WelraTroAction {
private static final long serialVersionUID = 1L;

// メニュー
private static final String	MENU_NAME = "LEMとLASからE-DEM作成";

// ３次メッシュを番号で表す
static private final int DEGREE_NUMBER_3 = 3;		// ３次メッシュ

/**
 * ダイアログ
 */
private EDEMConvertFromLem0Dialog edemConvertFromLem0Dialog;

/**
 * コンストラクタ
 * 
 * @param actionBatch actionBatch
 * @param appMediator アプリケーション調停者
 */
public EDEMConvertFromLem0Action(boolean actionBatch, AppMediator appMediator) {
	super(MENU_NAME,actionBatch, appMediator);
}

/**
 * Sets hasLicense to true when any of the three option checks passes; nothing here sets it back to
 * false, so once set it stays set for this action instance.
 */
private void processCheckLicense() {
	if(OptOpt.option_aratani_co_jp_20230601()) {
		hasLicense = true;
	}
	if(OptOpt.option_wesco_co_jp_20230721()) {
		hasLicense = true;
	}
	if(AppOpt.isLicenseOK()) {
		hasLicense = true;
	}

}


@Override
public boolean processDialog() {
	// The license check runs before the dialog so the warning appears before any settings are
	// entered.
	processCheckLicense();

	// ライセンスが設定されていない場合、警告する
	if (!hasLicense) {
		appMediator.showWarningDialog(MENU_NAME,"ライセンスが設定されていないので、一部のデータを改変します");
	}

	// ダイアログ準備
	String	actionClassName = Util.getClassName();
	LandFrame	landFrame = appMediator.getLandFrame();//メインフレーム
	// The dialog is created, packed and centred only on the first call; later calls reuse the same
	// instance and only re-run initialize.
	if(edemConvertFromLem0Dialog == null){
		edemConvertFromLem0Dialog = new EDEMConvertFromLem0Dialog(MENU_NAME,actionClassName,null,appMediator);
		edemConvertFromLem0Dialog.initialize();
		edemConvertFromLem0Dialog.pack();
		edemConvertFromLem0Dialog.setLocationToCenter(landFrame);
	}else{
		edemConvertFromLem0Dialog.initialize();
	}

	// ダイアログ表示
	edemConvertFromLem0Dialog.setVisible(true);

	// The return value tells the caller whether the user confirmed the dialog.
	if (!edemConvertFromLem0Dialog.isOK()) {
		return false;	// Cancel
	}

	return true;
}

// バッチ用
public void processDialogForBatch(File batIniFile, Reportable landReport) {
	// Batch variant that never shows the dialog: a new dialog reads its settings from batIniFile,
	// and a reused one reloads that file through updateIni before initialize.
	processCheckLicense();

	// ダイアログ準備
	String actionClassName = Util.getClassName();
	LandFrame	landFrame = appMediator.getLandFrame();//メインフレーム
	if(edemConvertFromLem0Dialog == null){
		edemConvertFromLem0Dialog = new EDEMConvertFromLem0Dialog(MENU_NAME,actionClassName,batIniFile,appMediator);
		edemConvertFromLem0Dialog.initialize();
		edemConvertFromLem0Dialog.pack();
		edemConvertFromLem0Dialog.setLocationToCenter(landFrame);
	}else{
		edemConvertFromLem0Dialog.updateIni(true, batIniFile);
		edemConvertFromLem0Dialog.initialize();
	}

}



@Override
public boolean process00(CheckInfo nowSheetInfo, CheckInfo workSheetInfo, Rect3d rect3dWriteAll) {
	// Always returns true, even when a later step stops early on a warning; such stops are visible
	// only in landReport.
	process01(nowSheetInfo, workSheetInfo, rect3dWriteAll);
	return true;
}



// 処理１　ライセンスチェック
public void process01(CheckInfo nowSheetInfo, CheckInfo workSheetInfo, Rect3d rect3dWriteAll) {

	// A missing license only adds a warning; processing continues either way.
	if (!hasLicense) {
		landReport.report(Reportable.WARNING,menuName+" - ライセンスが設定されていません");
	}
	
	process02(nowSheetInfo, workSheetInfo, rect3dWriteAll);
}


// 処理２　設定ダイアログ表示
public void process02(CheckInfo nowSheetInfo, CheckInfo workSheetInfo, Rect3d rect3dWriteAll) {

	// Writes the dialog's current settings into the report so each run records what it was given.
	edemConvertFromLem0Dialog.reportDialog(landReport);
	appMediator.showReportLastRow();

	// 次の処理へ
	process03(nowSheetInfo, workSheetInfo, rect3dWriteAll);
}

// 処理３　入力と出力の準備
public void process03(CheckInfo nowSheetInfo, CheckInfo workSheetInfo, Rect3d rect3dWriteAll) {

	String	fileOpenLemDirName = edemConvertFromLem0Dialog.getOpenLem();
	// Null and empty folder names both stop the run with the same warning, before anything is read
	// or written.
	if(fileOpenLemDirName == null){
		landReport.report(Reportable.WARNING,"入力フォルダが指定されていません");
		return;
	}
	if(fileOpenLemDirName.length() == 0){
		landReport.report(Reportable.WARNING,"入力フォルダが指定されていません");
		return;
	}
	// フォルダが存在するかどうか。
	File	fileOpenLemDir = new File(fileOpenLemDirName);
	if(!fileOpenLemDir.exists()){
		landReport.report(Reportable.WARNING,fileOpenLemDirName+" 入力フォルダがありません");
		return;
	}
	if(!fileOpenLemDir.isDirectory()){
		landReport.report(Reportable.WARNING,fileOpenLemDirName+" フォルダではありません");
		return;
	}
	// LEMファイル一覧
	File[]	fileOpenLem = LEMFileUtil.listupLemFiles(fileOpenLemDir, landReport);
	// A null file list stops the run without a further message here.
	if(fileOpenLem == null){
		return;
	}
	// SHP 海面
	TriPointTile	triPointTileSea = null;
	// The sea TIN is built only when that option is chosen; otherwise it stays null and the sea
	// step is skipped for every cell.
	if(edemConvertFromLem0Dialog.isOpenShpSeaLevel()){
		landReport.report(Reportable.REPORT,"海水面...");
		triPointTileSea = DifferentExtensions.createTriPointTile(2,edemConvertFromLem0Dialog.getOpenShpSeaLevel(),
				0, nowSheetInfo, appMediator);
		appMediator.showReportLastRow();
	}
	// SHP 内水面
	TriPointTile	triPointTileWater = null;
	if(edemConvertFromLem0Dialog.isOpenShpInlandWaterSurface()){
		landReport.report(Reportable.REPORT,"内水面...");
		triPointTileWater = DifferentExtensions.createTriPointTile(2,edemConvertFromLem0Dialog.getOpenShpInlandWaterSurface(),
				0, nowSheetInfo, appMediator);
		appMediator.showReportLastRow();
	}

	// LAS一覧
	File[]	fileOpenLas = null;
	// The LAS list stays null when the option is off or the folder name is empty; every cell then
	// gets precision 9.
	if(edemConvertFromLem0Dialog.isOpenLas()){
		String	lasFolderName = edemConvertFromLem0Dialog.getOpenLas();
		if(lasFolderName != null && lasFolderName.length() > 0){
			// LASファイルをリスト
			fileOpenLas = LASFileUtil.listupLasFiles(new File(lasFolderName),landReport);
		}
	}

	String	fileSaveEdemDirName = edemConvertFromLem0Dialog.getSaveEdem();
	if(fileSaveEdemDirName == null){
		landReport.report(Reportable.WARNING,"出力フォルダが指定されていません");
		return;
	}
	if(fileSaveEdemDirName.length() == 0){
		landReport.report(Reportable.WARNING,"出力フォルダが指定されていません");
		return;
	}
	// フォルダが存在するかどうか。
	File	fileSaveEdemDir = new File(fileSaveEdemDirName);
	// The output folder must already exist; it is not created here.
	if(!fileSaveEdemDir.exists()){
		landReport.report(Reportable.WARNING,fileSaveEdemDir+" フォルダがありません");
		return;
	}

	// 次の処理へ
	process04(fileOpenLem, triPointTileSea, triPointTileWater, fileOpenLas, fileSaveEdemDir, nowSheetInfo, workSheetInfo, rect3dWriteAll);
}

private void process04(File[] fileOpenLem, TriPointTile triPointTileSea, TriPointTile triPointTileInland,
		File[] fileOpenLas, File fileSaveEdemDir,
		CheckInfo nowSheetInfo, CheckInfo workSheetInfo, Rect3d rect3dWriteAll) {

	// 空間範囲
	Rect3d	rect3d = LEMReadUtil.getBoundaryBox(fileOpenLem, landReport);
	// The extent covers all LEM files together and decides which third-order meshes are generated.
	if (rect3d == null) {
		landReport.report(Reportable.WARNING, "LEMファイル全体の範囲が取得できません");
		return;
	}

	// 平面直角座標系番号
	int	coordSystemNumber = LEMFileUtil.getCoordSystemNumber(fileOpenLem[0]);
	// All LEM files are treated as sharing the plane-coordinate zone read from the first file in
	// the list.
	landReport.report(Reportable.REPORT, "平面直角座標系番号 = "+coordSystemNumber);

	// ３次メッシュコードを作成
	BLMeshCode[]	blMeshCode 
	= BLMeshCodeUtil.createBlMeshCode(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY, coordSystemNumber,DEGREE_NUMBER_3,false);
	// Without mesh codes nothing is registered or written; the failure goes only to the error log.
	if (blMeshCode == null) {
		ErrorLog.println("EDEMConvertFromLem0Action::process04 blMeshCode is null");
		return;
	}

	// 2次元ポリライン用の標高
	double	plbelevation = (rect3d.minZ + rect3d.maxZ)/2.;

	// ３次メッシュをナビグループ１つとして登録 nowSheet addGroup
	for(int	ii=0;ii<blMeshCode.length;ii++){
		// Each mesh becomes a navigation group numbered from 1, labelled with its position and
		// mesh code.
		String	meshCodeString = blMeshCode[ii].getMeshCodeString();
		// ポリライン作成
		Polyline3d	polyline = blMeshCode[ii].createPolyline2d(coordSystemNumber).createPolyline3d(plbelevation);
		Point3d	iconPoint = polyline.getFirstPoint();
		// ナビグループ 登録
		nowSheetInfo.addInfo(ii+1, ""+(ii+1)+"/"+blMeshCode.length
			+" 3次メッシュコード="+meshCodeString
			,polyline, iconPoint, polyline);
	}

	// 処理中の変数
	measureCountAll = blMeshCode.length;	// 終了件数

	// ３次メッシュ毎に処理
	for(int ii=0;ii<blMeshCode.length;ii++){
		// Progress fields read by the base class while each mesh is processed.
		measureCountCurrent = ii;	// 処理中の件数
		measureString0 = ""+(ii+1)+" / "+blMeshCode.length +" "+blMeshCode[ii].getMeshCodeString();
		// Meshes are processed one at a time, and a return inside process05 skips only that mesh.
		process05(fileOpenLem, triPointTileSea, triPointTileInland, fileOpenLas, coordSystemNumber, blMeshCode[ii], fileSaveEdemDir, nowSheetInfo, workSheetInfo);
	}

}

// 処理５ ３次メッシュ毎
private void process05(File[] fileOpenLem, TriPointTile triPointTileSea, TriPointTile triPointTileInland, File[] fileOpenLas, int coordSystemNumber, 
		 BLMeshCode blMeshCode, File fileSaveEdemDir,CheckInfo nowSheetInfo, CheckInfo workSheetInfo) {
	
	// LEM一覧
	Rect2d rect2dXY = blMeshCode.createRect2dXy(coordSystemNumber);
	// Keeps only the LEM files whose extent touches this mesh's rectangle in plane coordinates; a
	// null result skips the mesh.
	File[] fileOpenLem1 = LEMFileUtil.selectTouchedFile(fileOpenLem, rect2dXY, landReport);
	if (fileOpenLem1 == null) {
		Chk.wrt("EDEMConvertFromLem0Action::process05 fileOpenLem1 is zero");
		return;
	} else {
		for (int ii = 0; ii < fileOpenLem1.length; ii++) {
			Chk.wrt("EDEMConvertFromLem0Action::process05 fileOpenLem1 ii=" + ii + " " + fileOpenLem1[ii].getName());
		}
	}

	// LEMファイルを読み込んで、RectGridXYを作成する。
	boolean	newUnitFlag = true;
	// Reads the selected LEM files into one grid clipped to the mesh rectangle, with -999 passed
	// as the no-data values.
	RectGridXY	rectGridXY
	= LEMReadUtil.readLemFileToRectGridXY(rect2dXY, fileOpenLem1, 
			newUnitFlag, true, true, -999., -999., landReport);
	if (rectGridXY == null) {
		Chk.wrt("EDEMConvertFromLem0Action::process05 rectGridXY is null for "
				+ blMeshCode.getMeshCodeStringWithHyphen());
		return;
	} else {
		Chk.wrt("EDEMConvertFromLem0Action::process05 rectGridXY count = " + Fmt.insertComma(rectGridXY.getPointCount()));
	}
	// The grid spacing becomes the search radius for the nearest-point lookup below.
	double	pitchX = rectGridXY.getPitchX();
	Chk.wrt("EDEMConvertFromLem0Action::process05 rectGridXY pitchX = " + pitchX);

	// LASファイルを読み込んで、PointCheckerを作成する。
	PointChecker pointCheckerLas = null;
	// A do-while(false) block used so break can leave early; the LAS file is matched by its name
	// containing the hyphenated mesh code, and the first match is used.
	do {
		if (fileOpenLas == null) {
			break;
		}
		String	blMeshCodeString = blMeshCode.getMeshCodeStringWithHyphen();
		// ファイル名から、対応するものを探す。
		for (int ii = 0; ii < fileOpenLas.length; ii++) {
			if (fileOpenLas[ii].getName().indexOf(blMeshCodeString) >= 0) {
				// The 100000. factor matches the scaling applied to the degree bounds of the
				// listInRectangle query further down.
				pointCheckerLas
					= LASReaderUtil.createPointChecker(fileOpenLas[ii], 100000.,
							landReport, this, appMediator.getLandFrame());
				Chk.wrt("EDEMConvertFromLem0Action::process05 pointCheckerLas size = "
						+ Fmt.fmt(pointCheckerLas.getPointCount()));
				break;	// ファイル探しを終了
			}
		}
		// When no file name matches, the mesh is still written, but every cell gets precision 9
		// and a warning is reported.
		if (pointCheckerLas == null) {
			Chk.wrt("EDEMConvertFromLem0Action::process05 pointCheckerLas is null for " + blMeshCodeString );
			landReport.report(Reportable.WARNING, "三次メッシュコード "
					+ blMeshCodeString + "　のLASファイルがありません");
		}
	} while (false);

	// 変数
	double	minB = blMeshCode.getMinB();		// ３次メッシュの最小緯度
	double    minL = blMeshCode.getMinL();		// ３次メッシュの最小経度

	double	maxB = blMeshCode.getMaxB();		// ３次メッシュの最大緯度
	double    maxL = blMeshCode.getMaxL();		// ３次メッシュの最大経度
	double	pitch = Double.NaN;		// 間隔

	// サンプリング間隔
	do {
		// The sampling pitch is converted from arc-seconds to degrees; when neither option is set,
		// it falls back to 0.2 seconds and logs the fact.
		if (edemConvertFromLem0Dialog.isSamplingPitch002000()) {
			pitch = 0.2 / 3600.;
			break;
		}
		if (edemConvertFromLem0Dialog.isSamplingPitch000400()) {
			pitch = 0.04 / 3600.;
			break;
		}
		ErrorLog.println("EDEMConvertFromLem0Action::process05 not yet sampling pitch");
		pitch = 0.2 / 3600.;
	} while (false);

	// The +0.1 keeps a quotient such as 149.9999 from truncating to 149; for example, a span of 30
	// seconds at a 0.2-second pitch gives 150 rows.
	int	sizeB = (int)((maxB-minB)/pitch + 0.1);		// 緯度数
	int	sizeL = (int)((maxL-minL)/pitch + 0.1);		// 経度数
	Chk.wrt("EDEMConvertFromLem0Action::process05 sizeB = "+sizeB);
	Chk.wrt("EDEMConvertFromLem0Action::process05 sizeL = "+sizeL);

	// 海水面
	double	elevationSeaLevel = edemConvertFromLem0Dialog.getElevationSeaLevel();

	// 内水面
	double	elevationInLandWaterSurface = edemConvertFromLem0Dialog.getElevationInLandWaterSurface();

	// Half a pitch moves each sample to its cell centre and sizes the LAS query box around it.
	double pitchHalf = pitch / 2.;//  半分の間隔
	// Two points are kept because the LEM lookup writes z into pointGet and the TIN lookups write
	// z into pointGetXY, so neither overwrites the other.
	Point3d	pointGet = new Point3d();	// 取得した座標
	Point3d	pointGetXY = new Point3d();
	
	// LASファイルを検索するためのバッファ
	ArrayList<Integer> list = new ArrayList<>();

	// EDEM123などのデータ
	String[]	sou = new String[1];
	// One slot per cell, filled in row-major order; every slot is filled unless a BL-to-XY failure
	// returns early.
	DataSet[]	dataSet = new DataSet[sizeB * sizeL];
	int	countData = 0;	// dataSetの個数
	int	countGet = 0;	// 標高値を取得できた件数

	// The minimum and maximum track only real LEM elevations and set the height of the navigation
	// polyline.
	double  elevationMin = Double.POSITIVE_INFINITY;	// 標高最小値
	double  elevationMax = Double.NEGATIVE_INFINITY;	// 標高最大値

	// ３次メッシュ範囲内の標高値
	for (int yCount = 0; yCount < sizeB; yCount++) {
		// Rows run from north to south: with a 0.2-second pitch, row 1 sits 0.1 seconds below
		// maxB.
		double	degreeB = maxB - pitch * yCount - pitchHalf;	// 緯度
		for (int xCount = 0; xCount < sizeL; xCount++) {
			// Columns run from west to east, starting half a pitch east of minL.
			double	degreeL = minL + pitch * xCount + pitchHalf;	// 経度

			DataSet	dataSet0 = new DataSet();
			dataSet0.numberRow = yCount+1;
			dataSet0.numberColumn = xCount+1;
			dataSet0.degreeL = degreeL;
			dataSet0.degreeB = degreeB;

			// BL値から、対応するXY値が得られた地点のセンター平面位置を求める
			if (!BL2XY.calcXYDegree(degreeL, degreeB, coordSystemNumber)) {
				// A failed conversion abandons the whole mesh, so no file is written for it.
				ErrorLog.println("EDEMConvertFromLem0Action::process05 cannot get XY from BL");
				return;
			}
			// 求めたBLから平面直角座標系の平面位置を求める
			pointGet.x = pointGetXY.x = BL2XY.coordinateX;
			pointGet.y = pointGetXY.y = BL2XY.coordinateY;

			double	elevation = -999.;			// 標高
			// A cell starts with attribute 8 and elevation -999, and keeps them when no grid point
			// lies within the search radius.
			int	attribute = DataSet.ATTRIBUTE_NULL;					// 属性
			// LEM
			int	num = rectGridXY.getAltitudeNear(pointGet, pitchX + 1.e-5, sou);
			// The source codes -1111 (ground), -9999 and -8888 (invalid) and -9990 (over the
			// limit) carry no elevation; any other text is taken as a real LEM height and counted
			// in countGet.
			if (num != -1) {
				String	altitudeSou = sou[0];
				// 属性値 -1111:地表面 -9999,-8888:無効データ -9990:基準超過
				if(altitudeSou.compareTo("-1111") == 0){
					// 地表面は属性を変えない
				} else if(altitudeSou.compareTo("-9999") == 0){
					attribute = DataSet.ATTRIBUTE_INVALID; // 無効 3
				} else if(altitudeSou.compareTo("-8888") == 0){
					attribute = DataSet.ATTRIBUTE_INVALID; // 無効 3
				} else if(altitudeSou.compareTo("-9990") == 0){
					attribute = DataSet.ATTRIBUTE_OVER_LIMIT; // 基準超過 9
				} else {
					elevation = pointGet.z;	// 標高
					attribute = DataSet.ATTRIBUTE_LEM_DATA;	// 属性値 0
					// 最小値と最大値を更新
					if(elevation < elevationMin){
						elevationMin = elevation;
					}
					if(elevation > elevationMax){
						elevationMax = elevation;
					}
					countGet++;	// 標高値を取得できた件数
				}
			}
			// 海水面 TINから取得
			if(triPointTileSea != null && triPointTileSea.getElevationOnTin(pointGetXY) ){
				// TINの標高があればそれを、なければ海水面の標高を採用
				attribute = DataSet.ATTRIBUTE_SEA;	// 海水面 2
				// A TIN height above Geom3d.elevation is used as is; otherwise the sea level from
				// the dialog is used.
				if(pointGetXY.z > Geom3d.elevation){
					elevation = pointGetXY.z;
				} else {
					elevation = elevationSeaLevel;	// 海水面の標高
				}
			}
			// 内水面
			if(triPointTileInland != null && triPointTileInland.getElevationOnTin(pointGetXY) ){
				// TINの標高があればそれを、なければ内水面の標高を採用
				attribute = DataSet.ATTRIBUTE_INLAND_WATER_SURFACE;	// 内水面 3
				// The inland-water step runs after the sea step, so where both TINs cover a point,
				// the inland attribute and elevation replace the sea values.
				if (pointGetXY.z > Geom3d.elevation) {
					elevation = pointGetXY.z;
				} else {
					elevation = elevationInLandWaterSurface;	// 内水面の標高
				}
			}

			// 精度
			int	precision = DataSet.PRECISION_IXDEFEN_POINT_2_NOT_EXIST;	// LASなし
			// The query box is the cell in degrees times 100000, shrunk by 1.e-5 on each side so a
			// point exactly on an edge is not counted for the neighbouring cell as well; list is
			// reused as a scratch buffer.
			if (pointCheckerLas != null) {
				// 点検あり
				// ＣやＣＰの点検で取得した地点か？
				if (pointCheckerLas.listInRectangle((degreeL - pitchHalf) * 100000. + 1.e-5, 
						(degreeB - pitchHalf) * 100000. + 1.e-5, 
						(degreeL + pitchHalf) * 100000. - 1.e-5, 
						(degreeB + pitchHalf) * 100000. - 1.e-5, list) > 0) {
					precision = DataSet.PRECISION_IXDEFEN_POINT_1_EXIST;	// 点検あり
				} else {
					precision = DataSet.PRECISION_IXDEFEN_POINT_0_NOT_EXIST;	// 不明（点検なし）
				}
			}

			dataSet0.elevation = elevation;
			dataSet0.attribute = attribute;
			dataSet0.precision = precision;
			
			// EDEMに登録
			dataSet[countData++] = dataSet0;
		}
	}
	Chk.wrt("EDEMConvertFromLem0Action::process05 countGet = " + Fmt.insertComma(countGet));
 	// A mesh with no real LEM elevation gets neither a navigation entry nor a file, even when its
 	// water cells have values.
 	if (countGet == 0) {
 		// 標高値の取得件数 0 はなにもしない
 		return;
 	}

	// ナビ
	double plbelevation = (elevationMin + elevationMax) / 2;
	// This second navigation entry goes into workSheetInfo and is placed at the middle of this
	// mesh's own elevation range.
	String	meshCodeString = blMeshCode.getMeshCodeString();		// ３次メッシュコード

	// ポリライン作成
	Polyline3d polyline = blMeshCode.createPolyline2d(coordSystemNumber).createPolyline3d(plbelevation);
	Point3d	iconPoint = polyline.getFirstPoint();
	// ナビ表示 addGroup
	consecutiveConfirm++;
	// consecutiveConfirm increases only for meshes that are actually written, so the numbers of
	// written meshes are consecutive.
	String	navi = "";
	navi += "三次メッシュコード="+meshCodeString;
	navi += " LEMから取得した標高値の数=" + Fmt.insertComma(countGet);
	workSheetInfo.addInfo(consecutiveConfirm,navi,polyline, iconPoint, polyline);

	// EDEM保存
	processSaveEdem0(blMeshCode, dataSet, fileSaveEdemDir);
}

// 処理５ ３次メッシュ 1つ毎に EDEM保存
private void processSaveEdem0(BLMeshCode blMeshCode, 
		DataSet[] dataSet, File fileSaveEdemDir
		) {
	
	// 保存？
	if (fileSaveEdemDir == null) {
		// A null folder means nothing is saved.
		return;
	}

	// ファイル名
	String meshCodeString = blMeshCode.getMeshCodeString();
	// Splits the 8-digit mesh code 4-2-2, so "12345678" becomes "1234-56-78"; a shorter code would
	// make substring throw.
	String fileName = meshCodeString.substring(0, 4) + "-" + meshCodeString.substring(4, 6) + "-" + meshCodeString.substring(6, 8);

	// サンプリング間隔
	String	samplingPitch = "";
	do {
		if (edemConvertFromLem0Dialog.isSamplingPitch002000()) {
			// The label follows the same pitch choice and the same fallback as process05, so the
			// file name agrees with the sampling pitch used.
			samplingPitch = "DEM5A";
			break;
		}
		if (edemConvertFromLem0Dialog.isSamplingPitch000400()) {
			samplingPitch = "DEM1A";
			break;
		}
		ErrorLog.println("EDEMConvertFromLem0Action::processSaveEdem0 not yet sampling pitch");
		samplingPitch = "DEM5A";
	} while (false);
	fileName += "-" + samplingPitch;

	String dateName = edemConvertFromLem0Dialog.getDateString();
	// The date string from the dialog ends the name, before the .edem extension.
	fileName += "-" + dateName + ".edem";

	File	fileSave = new File(fileSaveEdemDir, fileName);
	try {
		// The output file is always created anew, replacing any existing file of the same name.
		FileOutputStream fileOutputStream = new FileOutputStream(fileSave);
		BufferedOutputStream	bufferedOutputStream = new BufferedOutputStream(fileOutputStream); 
		PrintStream	printStream = new PrintStream(bufferedOutputStream);

		// データ
		for (int ii = 0; ii < dataSet.length; ii++) {
			processSaveEdem1(dataSet[ii], printStream);
		}

		// Closing flushes the buffered lines to disk before the save is reported.
		printStream.close();

		landReport.reportSave(fileSave);
		appMediator.showReportLastRow();

	} catch (FileNotFoundException e) {
		landReport.report(Reportable.WARNING, fileSave.getAbsolutePath() + " 保存のため開くことができません");
	} catch (IOException e) {
		landReport.report(Reportable.WARNING, fileSave.getAbsolutePath() + " 保存でエラーが発生しました");
	}
}

// EDEM 1行保存
private void processSaveEdem1(DataSet dataSet0, PrintStream printStream) {
	// Degrees are converted to seconds for Degree, then formatted through getFormatDDMMSSdotSS.
	Degree	degreeB = new Degree(dataSet0.degreeB * 3600.);	// 緯度（秒）
	Degree	degreeL = new Degree(dataSet0.degreeL * 3600.);	// 経度（秒）
	String	degreeBString = degreeB.getFormatDDMMSSdotSS();
	String	degreeLString = degreeL.getFormatDDMMSSdotSS();

	// 標高
	String	elevationString = "-9999.";
	// Elevations at or below -999 are written as "-9999."; real values are written with two
	// decimals by Fmt.fmt.
	if (dataSet0.elevation > -999.) {
		elevationString = Fmt.fmt(dataSet0.elevation, 2);
	}

	// The metadata and the date flag are read from the dialog again for each line, so every line
	// carries the same values.
	String	metaDataString = edemConvertFromLem0Dialog.getMetaDataString();
	boolean	dateStartAndEnd = edemConvertFromLem0Dialog.isDateStartAndEnd();

	// Field order: row, column, longitude, latitude, elevation, attribute, precision, metadata,
	// then the start and end dates when enabled.
	String	line = "" + dataSet0.numberRow;
	line += "," + dataSet0.numberColumn;
	line += "," + degreeLString;
	line += "," + degreeBString;
	line += "," + elevationString;
	line += "," + dataSet0.attribute;
	line += "," + dataSet0.precision;
	line += "," + metaDataString;
	// 開始日と終了日
	if (dateStartAndEnd) {
		String	dateStart = edemConvertFromLem0Dialog.getDateStart();
		String	dateEnd = edemConvertFromLem0Dialog.getDateEnd();
		line += "," + dateStart;
		line += "," + dateEnd;
	}
	printStream.println(line);
}

/**
 * One record per sampled cell, built in process05 and written as one line by processSaveEdem1.
 */
private class DataSet {
	/**
	 * Attribute codes are written to the file exactly as stored.
	 */
	private static final int ATTRIBUTE_LEM_DATA = 0;					// LEMデータ
	private static final int ATTRIBUTE_SEA = 2;							// 海水面
	private static final int ATTRIBUTE_INVALID = 3;						// 無効データ
	private static final int ATTRIBUTE_INLAND_WATER_SURFACE = 3;		// 内水面
	private static final int ATTRIBUTE_OVER_LIMIT = 9;					// 基準超過
	private static final int ATTRIBUTE_NULL = 8;						// LEMの標高値なし
	/**
	 * Precision codes depend only on whether a matching LAS file exists and whether it has points
	 * inside the cell.
	 */
	private static final int PRECISION_IXDEFEN_POINT_1_EXIST = 1;		// ＣやＣＰの点検で取得した地点あり
	private static final int PRECISION_IXDEFEN_POINT_2_NOT_EXIST = 9;	// LASなし
	private static final int PRECISION_IXDEFEN_POINT_0_NOT_EXIST = 0;	// 不明（点検なし）
	/**
	 * Both numbers are 1-based: rows count from the north edge and columns from the west edge of
	 * the mesh.
	 */
	int		numberRow;		// 行番号 上から右へ通し
	int		numberColumn;	// 列番号　右端から下段へ通し
	double	degreeL;		// 経度
	double	degreeB;		// 緯度
	double	elevation = -999.;			// 標高
	int		attribute = 5;	// 属性値		// 0:LEMデータ 2:海水面 3:内水面・無効データ 9:基準超過
	int		precision = PRECISION_IXDEFEN_POINT_2_NOT_EXIST;	// 精度		// 0:不明（点検なし） 1:ＣやＣＰの点検で取得した地点あり 9:LASなし
}
	
}
