/*
 * Converts the relief (DEM) triangles of CityGML files into Wavefront OBJ files. It can first move
 * the triangles covered by road or land-use polygons into their own groups. processDialog
 * (interactive) or processDialogForBatch builds the shared dialog, and every later step reads its
 * settings from it, so one of these must run before process00. process00 passes control down to
 * process03, which resolves the input files and the per-file output folder. process04 reads the
 * triangles of each DEM file, splits them using checkers built by createPolygonChecker, and
 * collects them per file or for one merged file; process05 writes each result. hasLicense is set
 * by processCheckLicense and later controls both the warning and the altered-output flag given to
 * the writer.
 */
package ixdefen.main.gml.city;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PolygonChecker;
import ixdefen.file.gml.GMLFileUtil;
import ixdefen.file.gml.city.CityGmlFile;
import ixdefen.file.gml.city.CityGmlFileUtil;
import ixdefen.file.gml.city.CityGmlLandUse;
import ixdefen.file.gml.city.CityGmlReliefFeature;
import ixdefen.file.gml.city.CityGmlRoad;
import ixdefen.file.obj.OBJWriter;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointClipLoopUtil;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * OBJ出力アクションクラス。
 *
 */
public class CityGmlToObjDem0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	// メニュー名
	private static final String MENU_NAME = "CityGMLのDEMをOBJに変換";

	/**
	 * These group names are the keys that addTriPoint uses to pick a group. process05 binds each
	 * group to the material of the same category, so road, land use and remaining relief become
	 * separately coloured parts of one OBJ.
	 */
	private static final String GROUP_TRAN = "group_tran";
	private static final String GROUP_LUSE = "group_luse";
	private static final String GROUP_DEM = "group_dem";
	private static final String MTL_TRAN = "mtl_tran";
	private static final String MTL_LUSE = "mtl_luse";
	private static final String MTL_DEM = "mtl_dem";

	// CityGmlToObjDem0ダイアログ
	private CityGmlToObjDem0Dialog cityGmlToObjDem0Dialog = null;

	/**
	 * コンストラクタ。
	 */
	public CityGmlToObjDem0Action(boolean enabled, AppMediator appMen) {
		// processDialog later passes the inherited menuName to the dialog, while
		// processDialogForBatch passes MENU_NAME directly.
		super(MENU_NAME, enabled, appMen);
	}

	//----------------------------------------------------------------------
	//* ライセンス
	//----------------------------------------------------------------------

	private void processCheckLicense() {
		// Either check can set hasLicense to true, but neither sets it back to false.
		if (OptOpt.option_kk_grp_jp_20201018()) {
			this.hasLicense = true;
		}
		if (AppOpt.isLicenseOK()) {
			this.hasLicense = true;
		}
	}

	//----------------------------------------------------------------------
	//* ダイアログ処理
	//----------------------------------------------------------------------

	/**
	 * ダイアログを表示します。
	 */
	@Override
	public boolean processDialog() {

		processCheckLicense();

		// In interactive mode the user must accept altered output when no license is set;
		// declining returns false before the dialog is shown.
		if (!this.hasLicense) {
			// 「ライセンスが設定されていないので、出力の一部を改変します」
			if (!appMediator.showConfirmDialog(MENU_NAME,
					"ライセンスが設定されていないので、出力の一部を改変します")) {
				// キャンセルしました
				return false;
			}
		}

		String defaultPath = Util.getClassName();
		// 親フレーム
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is created once and reused. Only the first call packs and centres it; later
		// calls just run initialize again.
		if (this.cityGmlToObjDem0Dialog == null) {
			this.cityGmlToObjDem0Dialog = new CityGmlToObjDem0Dialog(menuName, defaultPath, null, appMediator);
			this.cityGmlToObjDem0Dialog.initialize();
			this.cityGmlToObjDem0Dialog.pack();
			this.cityGmlToObjDem0Dialog.setLocationToCenter(landFrame);
		} else {
			this.cityGmlToObjDem0Dialog.initialize();
		}
		this.cityGmlToObjDem0Dialog.setVisible(true);
		// The caller gets true only when the dialog reports that the user confirmed.
		if (this.cityGmlToObjDem0Dialog.isOK() == false) {
			return false;
		}
		return true;
	}

	/**
	 * バッチ処理用にダイアログを準備します。
	 */
	public void processDialogForBatch(File iniFile, Reportable landReport) {
		// Batch mode shows no confirmation prompt; the missing license is only reported as a
		// warning in process01.
		this.processCheckLicense();

		String defaultPath = Util.getClassName();
		// 親フレーム
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is never made visible here; it only serves as the holder of the settings read
		// from the ini file.
		if (this.cityGmlToObjDem0Dialog == null) {
			this.cityGmlToObjDem0Dialog = new CityGmlToObjDem0Dialog(MENU_NAME, defaultPath, iniFile, appMediator);
			this.cityGmlToObjDem0Dialog.initialize();
			this.cityGmlToObjDem0Dialog.pack();
			this.cityGmlToObjDem0Dialog.setLocationToCenter(landFrame);
		} else {
			// An existing dialog is given the new ini file before initialize runs again, so the
			// new settings replace those of the previous batch run.
			this.cityGmlToObjDem0Dialog.updateIni(true, iniFile);
			this.cityGmlToObjDem0Dialog.initialize();
		}
	}

	/**
	 * 査定チェックを実行します。
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo lcrCheckInfo, Rect3d domainRect) {
		// Returns true even when process03 stops early because of a missing file or folder.
		process01(checkInfo, lcrCheckInfo, domainRect);
		return true;
	}

	/**
	 * 査定チェックを実行します。
	 */
	private void process01(CheckInfo checkInfo, CheckInfo lcrCheckInfo, Rect3d domainRect) {

		// This is a warning only. Processing continues, and process05 requests altered output from
		// the writer.
		if (this.hasLicense==false) {
			this.landReport.report(Reportable.WARNING, this.menuName + " - ライセンスが設定されていません");
		}

		// 査定処理
		process02(checkInfo, lcrCheckInfo, domainRect);
	}

	/**
	 * 査定チェックを実行します。
	 */
	private void process02(CheckInfo checkInfo, CheckInfo lcrCheckInfo, Rect3d domainRect) {
		process03(checkInfo, lcrCheckInfo, domainRect);
	}

	/**
	 * 査定チェックを実行します。
	 */
	private void process03(CheckInfo checkInfo, CheckInfo lcrCheckInfo, Rect3d domainRect) {

		// The dialog adds its current settings to the report before any file is read.
		this.cityGmlToObjDem0Dialog.processReport(this.landReport);

		File objFolder = null;
		// 個別OBJ保存フォルダ
		String splitObjFolder = this.cityGmlToObjDem0Dialog.getSaveObjEach();
		// The per-file output folder is optional; an empty value means no OBJ is written for each
		// DEM file. A folder that is given but does not exist stops the run before any input is
		// read.
		if( splitObjFolder!=null && splitObjFolder.length()>0 ) {
			objFolder = new File(splitObjFolder);
			if (!objFolder.exists() ) {
				this.landReport.report(Reportable.WARNING, objFolder.getAbsolutePath() + " フォルダがありません");
				return;
			}
		}

		// File mode checks that the path exists and is a file. Folder mode below returns silently
		// when the path is empty, with no warning.
		if (this.cityGmlToObjDem0Dialog.isFileOrFolderFile() == true) {
			String cityGmlFileName = this.cityGmlToObjDem0Dialog.getOpenGml();
			if (cityGmlFileName == null || cityGmlFileName.length() == 0) {
				this.landReport.report(Reportable.WARNING, "入力のファイルが指定されていません");
				return;
			}
			File cityGmlFile = new File(cityGmlFileName);
			if (!cityGmlFile.exists()) {
				// ファイルが存在しません
				this.landReport.report(Reportable.WARNING, "ファイル[" + cityGmlFileName + "]がありません");
				return;
			}
			if (!cityGmlFile.isFile()) {
				// ファイルではありません
				this.landReport.report(Reportable.WARNING, "ファイル[" + cityGmlFileName + "]はファイルではありません");
				return;
			}

			this.measureString0 = cityGmlFile.getName();

			// A single file is wrapped in a one-element array so that process04 handles both modes
			// the same way.
			File[] cityGmlFiles = new File[1];
			cityGmlFiles[0] = cityGmlFile;

			process04(cityGmlFiles, objFolder,checkInfo, lcrCheckInfo, domainRect);

		} else {
			String cityGmlFolderName = this.cityGmlToObjDem0Dialog.getOpenGml();
			if (cityGmlFolderName == null || cityGmlFolderName.length() == 0) {
				return;
			}
			File cityGmlFolder = new File(cityGmlFolderName);
			if (!cityGmlFolder.exists()) {
				// フォルダが存在しません
				this.landReport.report(Reportable.WARNING, cityGmlFolder.getAbsolutePath() + "がありません");
				return;
			}

			// A null result ends the run. Any report about it comes from listupGmlFiles.
			File[] gmlFiles = GMLFileUtil.listupGmlFiles(cityGmlFolder, this.landReport);
			if (gmlFiles == null) {
				return;
			}

			process04(gmlFiles, objFolder,checkInfo, lcrCheckInfo, domainRect);
		}
	}

	/**
	 * 査定チェックを実行します。
	 */
	private void process04(File[] cityGmlFiles, File objFolder,CheckInfo checkInfo, CheckInfo lcrCheckInfo, Rect3d domainRect) {

		// The same coordinate order is used when reading every CityGML file, including the road
		// and land-use files read in createPolygonChecker.
		int coordinatesOrder = this.cityGmlToObjDem0Dialog.getCoordSystemNumber();

		// 起伏
		File[] selectDemFiles = CityGmlFileUtil.selectDemGml(cityGmlFiles);
		if (selectDemFiles == null) {
			this.landReport.report(Reportable.REPORT, "*_dem_*.gml が指定されていません");
			return;
		}

		// 道路を起伏から分離するかどうか
		boolean separeteTran = this.cityGmlToObjDem0Dialog.isSepareteTran();
		// 土地利用を起伏から分離するかどうか
		boolean separeteLuse = this.cityGmlToObjDem0Dialog.isSepareteLuse();

		// 道路ポリゴンが存在すれば分離する
		PolygonChecker pcTran = null;
		// pcTran stays null when separation is off, when no road file is found, or when
		// createPolygonChecker finds no polygons. In each of these cases the road split is
		// skipped.
		if( separeteTran ) {
			File[] selectTranFiles = CityGmlFileUtil.selectTranGml(cityGmlFiles);
			if (selectTranFiles != null) {
				pcTran = this.createPolygonChecker(selectTranFiles, true);
			}
		}

		// 土地利用ポリゴンが存在すれば分離する
		PolygonChecker pcLuse = null;
		if( separeteLuse ) {
			File[] selectLuseFiles = CityGmlFileUtil.selectLuseGml(cityGmlFiles);
			if (selectLuseFiles != null) {
				pcLuse = this.createPolygonChecker(selectLuseFiles, false);
			}
		}

		// 全体を一つのOBJに出力するファイル
		File wholeObjFile = null;
		// 道路
		ArrayList wholeTranList = null;
		// 土地利用
		ArrayList wholeLuseList = null;
		// 起伏
		ArrayList wholeDemList = null;

		// 全体OBJの保存ファイル
		String objMergeFile = this.cityGmlToObjDem0Dialog.getSaveObjWhole();
		// A name such as out becomes out.obj. The three merged lists are created only in this
		// case, and later code tests them for null to decide whether to collect triangles.
		if (objMergeFile != null && objMergeFile.length() > 0) {
			if (!StringUtil.isSameExtension(objMergeFile, "obj")) {
				objMergeFile += ".obj";
			}
			wholeObjFile = new File(objMergeFile);
			// 初期化
			wholeTranList = new ArrayList ();
			wholeLuseList = new ArrayList ();
			wholeDemList = new ArrayList ();
		}

		// This resets the progress counters, which createPolygonChecker has already used above.
		this.measureCountAll = selectDemFiles.length;

		// 起伏ごとの処理
		for( int i=0; i<selectDemFiles.length; i++ ) {
			this.measureCountCurrent = i;
			this.measureString0 = "リード "+(i+1)+" / "+selectDemFiles.length+" "+selectDemFiles[i].getName();
			CityGmlFile file = CityGmlFileUtil.createCityGmlFile(selectDemFiles[i], coordinatesOrder, this.landReport);
			if( file==null ) {
				continue;
			}

			// 起伏
			CityGmlReliefFeature[] reliefFeatureArray = file.getCityGmlReliefFeature();
			// A file with no relief features or no triangles is skipped entirely. It gets no
			// per-file OBJ and adds nothing to the merged lists.
			if( reliefFeatureArray==null ) {
				continue;
			}

			// 三角
			ArrayList al = new ArrayList ();
			for( int r=0; r<reliefFeatureArray.length; r++ ) {
				TriPoint[] triPoints = file.getTriPoint(reliefFeatureArray[r]);
				if( triPoints==null ) {
					continue;
				}
				for( int t=0; t<triPoints.length; t++ ) {
					al.add(triPoints[t]);
				}
			}
			if( al.isEmpty() ) {
				continue;
			}

			TriPoint[] triPointTran = null;
			TriPoint[] triPointLuse = null;
			// ptsGidou holds the relief triangles that are not yet claimed. Roads are split off
			// first and land use is split from what remains, so a triangle taken as road is never
			// also counted as land use.
			TriPoint[] ptsGidou = TriPointUtil.systemArraycopy(al);

			// 道路ポリゴンが存在すれば起伏から道路を分離する
			if( pcTran!=null ) {
				this.measureString0 = (i+1)+" / "+selectDemFiles.length+" "+selectDemFiles[i].getName()+" 起伏から道路を分離";

				PolygonOutside[] pairs = PolygonOutsideUtil.getOutsideInsidePair( pcTran.referPolygonOutside() );

				ArrayList alTran = new ArrayList ();
				ArrayList alOther = new ArrayList ();
				// The triangles are divided into alTran and alOther. ptsGidou is then replaced by
				// the remainder, so the land-use step and the output see only the triangles
				// outside the roads.
				TriPointClipLoopUtil.divideTriPoint0(ptsGidou, pairs, alTran, alOther, this);

				triPointTran = TriPointUtil.systemArraycopy(alTran);
				ptsGidou = TriPointUtil.systemArraycopy(alOther);
			}

			// 土地利用ポリゴンが存在すれば起伏から土地利用を分離する
			if( pcLuse!=null ) {
				this.measureString0 = (i+1)+" / "+selectDemFiles.length+" "+selectDemFiles[i].getName()+" 起伏から土地利用を分離";

				PolygonOutside[] pairs = PolygonOutsideUtil.getOutsideInsidePair( pcLuse.referPolygonOutside() );

				ArrayList alLuse = new ArrayList ();
				ArrayList alOther = new ArrayList ();
				TriPointClipLoopUtil.divideTriPoint0(ptsGidou, pairs, alLuse, alOther, this);

				triPointLuse = TriPointUtil.systemArraycopy(alLuse);
				ptsGidou = TriPointUtil.systemArraycopy(alOther);
			}

			// 道路
			if( triPointTran!=null && wholeTranList!=null ) {
				for( int x=0; x<triPointTran.length; x++ ) {
					wholeTranList.add(triPointTran[x]);
				}
			}
			// 土地利用
			if( triPointLuse!=null && wholeLuseList!=null ) {
				for( int x=0; x<triPointLuse.length; x++ ) {
					wholeLuseList.add(triPointLuse[x]);
				}
			}
			// 起伏
			if( ptsGidou!=null && wholeDemList!=null ) {
				for( int x=0; x<ptsGidou.length; x++ ) {
					wholeDemList.add(ptsGidou[x]);
				}
			}

			// The report view and memory status are refreshed once for each DEM file.
			this.appMediator.showReportLastRow();
			this.appMediator.updateMemoryStatus();

			if( objFolder!=null ) {
				// 起伏ごとのOBJ出力
				String name = StringUtil.getBodyName(selectDemFiles[i].getName())+".obj";
				File objFile = new File(objFolder, name);

				this.process05(triPointTran, triPointLuse, ptsGidou, objFile, checkInfo, lcrCheckInfo);
			}

			// Cancellation is checked only after a whole file has been processed and written. A
			// cancelled run returns before the merged OBJ is written.
			if( this.measureCanceled ) {
				return;
			}
		}

		// Empty merged lists stay null, so process05 writes no group for those categories.
		if( wholeObjFile!=null ) {
			// 全体のOBJ出力

			TriPoint[] triPointTran = null;
			TriPoint[] triPointLuse = null;
			TriPoint[] ptsGidou = null;

			if( wholeTranList.isEmpty()==false ) {
				triPointTran = TriPointUtil.systemArraycopy(wholeTranList);
			}
			if( wholeLuseList.isEmpty()==false ) {
				triPointLuse = TriPointUtil.systemArraycopy(wholeLuseList);
			}
			if( wholeDemList.isEmpty()==false ) {
				ptsGidou = TriPointUtil.systemArraycopy(wholeDemList);
			}

			this.process05(triPointTran, triPointLuse, ptsGidou, wholeObjFile, checkInfo, lcrCheckInfo);
		}
	}

	/**
	 * 査定チェックを実行します。
	 */
	private void process05(TriPoint[] triPointTran, TriPoint[] triPointLuse, TriPoint[] ptsGidou, File objFile, CheckInfo checkInfo, CheckInfo lcrCheckInfo) {

		// The bounding box and the total count cover all categories that are present. countPoint
		// adds up the array lengths, and the writer's summary reports this total as the number of
		// triangles.
		Rect3d domainRect = new Rect3d();
		int countPoint = 0;
		if( triPointTran!=null ) {
			domainRect.expand(triPointTran);
			countPoint += triPointTran.length;
		}
		if( triPointLuse!=null ) {
			domainRect.expand(triPointLuse);
			countPoint += triPointLuse.length;
		}
		if( ptsGidou!=null ) {
			domainRect.expand(ptsGidou);
			countPoint += ptsGidou.length;
		}

		// Only the x and y extents are passed on to OBJWriter; the z range is not used.
		Rect2d domainRect2d = new Rect2d(domainRect.minX, domainRect.minY, domainRect.maxX, domainRect.maxY);
		OBJWriter objWriter = new OBJWriter(domainRect2d, countPoint);

		// 色
		Color tranColor = this.cityGmlToObjDem0Dialog.getColorTran();
		Color luseColor = this.cityGmlToObjDem0Dialog.getColorLuse();
		Color gidouColor = this.cityGmlToObjDem0Dialog.getColorDem();

		// 道路
		if( triPointTran!=null ) {
			// グループ、マテリアル追加
			objWriter.addMaterial(MTL_TRAN, tranColor, 1.0);
			objWriter.addGroup(GROUP_TRAN, MTL_TRAN);

			// 道路の三角
			for( int t=0; t<triPointTran.length; t++ ) {
				objWriter.addTriPoint(GROUP_TRAN, triPointTran[t], false);
			}
		}

		// 土地利用
		if( triPointLuse!=null ) {
			// グループ、マテリアル追加
			objWriter.addMaterial(MTL_LUSE, luseColor, 1.0);
			objWriter.addGroup(GROUP_LUSE, MTL_LUSE);

			// 土地利用の三角
			for( int t=0; t<triPointLuse.length; t++ ) {
				objWriter.addTriPoint(GROUP_LUSE, triPointLuse[t], false);
			}
		}

		// 起伏
		if( ptsGidou!=null ) {
			// グループ、マテリアル追加
			objWriter.addMaterial(MTL_DEM, gidouColor, 1.0);
			objWriter.addGroup(GROUP_DEM, MTL_DEM);

			// 起伏の三角
			for( int t=0; t<ptsGidou.length; t++ ) {
				objWriter.addTriPoint(GROUP_DEM, ptsGidou[t], false);
			}
		}

		if( objFile!=null ) {
			// OBJファイルを保存する。
			boolean alter = !this.hasLicense;
			objWriter.writeObjFile(objFile.getAbsolutePath(), this.landReport, "三角ポリゴン数="+Fmt.insertComma(countPoint), alter);
			if( triPointTran!=null ) {
				// After the file is saved, the count for each category present is reported
				// separately from the total passed to writeObjFile.
				this.landReport.report(Reportable.REPORT, " 道路の三角ポリゴン数 = "+Fmt.insertComma(triPointTran.length));
			}
			if( triPointLuse!=null ) {
				this.landReport.report(Reportable.REPORT, " 土地利用の三角ポリゴン数 = "+Fmt.insertComma(triPointLuse.length));
			}
			if( ptsGidou!=null ) {
				this.landReport.report(Reportable.REPORT, " 起伏の三角ポリゴン数 = "+Fmt.insertComma(ptsGidou.length));
			}
			this.appMediator.showReportLastRow();
		}

	}

	/**
	 * 指定されたファイルからポリゴンデータを分離するポリゴンチェッカーを作成します。
	 */
	private PolygonChecker createPolygonChecker(File[] cityGmlFiles, boolean isTran) {

		// Reads each file given and collects every road polygon (isTran true) or every land-use
		// polygon (isTran false). The number of polygons found is reported for each file.
		int coordinatesOrder = this.cityGmlToObjDem0Dialog.getCoordSystemNumber();

		ArrayList al = new ArrayList ();

		// The progress counters are overwritten here; process04 resets them after both checkers
		// are built.
		this.measureCountAll = cityGmlFiles.length;
		for( int i=0; i<cityGmlFiles.length; i++ ) {
			this.measureCountCurrent = i;
			this.measureString0 = "リード "+(i+1)+" / "+cityGmlFiles.length+" "+cityGmlFiles[i].getName();
			CityGmlFile file = CityGmlFileUtil.createCityGmlFile(cityGmlFiles[i], coordinatesOrder, this.landReport);
			if( file==null ) {
				continue;
			}

			if( isTran ) {
				// 道路
				CityGmlRoad[] cityGmlTran = file.getCityGmlRoad();
				if (cityGmlTran == null) {
					continue;
				}
				Chk.wrt("CityGmlToObjDem0Action::createPolygonChecker cityGmlTran.length = "+Fmt.insertComma(cityGmlTran.length));
				int countPoly=0;
				for( int g=0; g<cityGmlTran.length; g++ ) {
					PolygonOutside[] array = file.getPolygonOutsideRoad(cityGmlTran[g],  null);
					if( array==null ) {
						continue;
					}
					for(int x=0; x<array.length; x++ ) {
						al.add(array[x]);
						countPoly++;
					}
				}
				this.landReport.report(Reportable.REPORT, " 道路のポリゴン数="+Fmt.insertComma(countPoly));
			} else {
				// 土地利用
				CityGmlLandUse[] cityGmlLuse = file.getCityGmlLandUse();
				if (cityGmlLuse == null) {
					continue;
				}
				Chk.wrt("CityGmlToObjDem0Action::createPolygonChecker cityGmlLandUse.length = "+Fmt.insertComma(cityGmlLuse.length));
				int countPoly=0;
				for( int g=0; g<cityGmlLuse.length; g++ ) {
					PolygonOutside[] array = file.getPolygonOutsideLandUse(cityGmlLuse[g],  null);
					if( array==null ) {
						continue;
					}
					for(int x=0; x<array.length; x++ ) {
						al.add(array[x]);
						countPoly++;
					}
				}
				this.landReport.report(Reportable.REPORT, " 土地利用のポリゴン数="+Fmt.insertComma(countPoly));
			}

			this.appMediator.showReportLastRow();
		}

		// Returns null when no polygon was found, which turns off that split in process04.
		if( al.isEmpty() ) {
			return null;
		}

		PolygonOutside[] polygonOutside = PolygonOutsideUtil.systemArraycopy(al);
		Chk.wrt("CityGmlToObjDem0Action::createPolygonChecker polygonOutside.length = "+Fmt.insertComma(polygonOutside.length));

		// The checker is sized using the combined bounding rectangle of all polygon boundaries and
		// the total polygon count, and then filled with every polygon.
		Rect2d domainRect = new Rect2d();
		for( int p=0; p<polygonOutside.length; p++ ) {
			domainRect.expand(polygonOutside[p].getBoundary());
		}

		PolygonChecker pc = new PolygonChecker(domainRect, polygonOutside.length);
		for( int p=0; p<polygonOutside.length; p++ ) {
			pc.addPolygon(polygonOutside[p]);
		}
		return pc;
	}

}
