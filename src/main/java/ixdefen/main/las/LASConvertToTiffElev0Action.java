/*
 * Turns LAS point clouds into elevation grids saved as TIFF, and optionally as a LAS file with one
 * point per grid node, for either one input file or each LAS file in a folder. After processDialog
 * or processDialogForBatch prepares the dialog, process00 runs the chain process01, process02,
 * process03, process04. process02 stores the search radius and the reference-point choice in
 * fields that the point callback reads later. For each input, process04 builds a grid from the
 * header bounds and registers this object with a second LASReader as its LASPointProcessable.
 * processLasPoint then fills the grid through rectGridXyPrivate and arrayListLasPoint, which hold
 * values only during that read. The filled grid is reduced for median or mode, written by
 * processSaveTif and, when points were kept and a LAS output is named, resampled by
 * processSaveLas.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.file.las.LASFileFilter;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASWriter;
import ixdefen.file.tif.TIFElevSaveOption;
import ixdefen.file.tif.TIFElevSaveUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.ArrayDouble;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.ModeValue;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * Acts both as the menu action and as the per-point callback, so the callback state lives in
 * instance fields shared by process02, process04 and processLasPointSub, and the settings from the
 * latest process02 call apply to every point handled.
 */
public class LASConvertToTiffElev0Action
	extends WelraTroAction
		implements LASPointProcessable
{
	private static final long serialVersionUID = 1L;
	public static final String MENU_NAME = "LASからTIFF(標高)(ファイル別)";
	private LASConvertToTiffElev0Dialog lasConvertToTiffElev0Dialog;

	/** グリッドからLASのポイントの検索半径の二乗 */
	private double searchRadius2;
	/** グリッドに最も近いLASのポイント */
	private boolean isReferPointIsNearest;
	/** 範囲内で最も高いLASのポイント */
	private boolean isReferPointIsHighest;
	/** 範囲内で最も低いLASのポイント */
	private boolean isReferPointIsLowest;
	/** 範囲内の中央値 */
	private boolean isReferPointIsMedian;
	/** 範囲内の最頻値 */
	boolean isReferPointIsMode;

	/**
	 * Grid being filled; non-null only between its assignment in process04 and the finally blocks
	 * in process04 and process01, so processLasPointSub relies on being called inside that read.
	 */
	private RectGridXY rectGridXyPrivate;
	/**
	 * Scratch point reused for every callback: x and y are set to the grid node, and the values
	 * looked up from the grid are read back from its z, so no object is allocated per point.
	 */
	private Point3d point3dTemporary = new Point3d();
	/**
	 * Points recorded for some cell during the read; a point that later loses to a nearer, higher
	 * or lower one stays in the list, so it can hold several points per cell, and it becomes the
	 * candidate set searched by processSaveLas.
	 */
	private ArrayList arrayListLasPoint;

	/** コンストラクタ */
	public LASConvertToTiffElev0Action(
		boolean hasLicense
		,AppMediator appMediator
	){
		super(	MENU_NAME
			,hasLicense
			,appMediator
		);
	}

	/**
	 * Can only grant the license: either check sets hasLicense to true, and neither clears the
	 * value passed to the constructor.
	 */
	private void processCheckLicense(){
		if(OptOpt.option_toa_ct_co_jp_20180922()){
			this.hasLicense = true;
		}
		if(AppOpt.isLicenseOK()){
			this.hasLicense = true;
		}
	}

	/**
	 * Returns false when an unlicensed user declines the altered-data confirmation or closes the
	 * dialog without OK. The dialog is built, packed and centered only on first use; later calls
	 * just reinitialize the same instance, so it keeps its position.
	 */
	@Override
	public boolean processDialog(){
		processCheckLicense();
		//
		if(!this.hasLicense){
			boolean ok = appMediator.showConfirmDialog(
				this.menuName
				,"ライセンスが設定されていないので、一部のデータを改変します");
			if(!ok){
				return false;
			}
		}
		//
		String className = Util.getClassName();
		//
		LandFrame landFrame = appMediator.getLandFrame();
		//
		if(lasConvertToTiffElev0Dialog == null){
			lasConvertToTiffElev0Dialog = new LASConvertToTiffElev0Dialog(
				MENU_NAME
				,className
				,null
				,appMediator);
			lasConvertToTiffElev0Dialog.initialize();
			lasConvertToTiffElev0Dialog.pack();
			lasConvertToTiffElev0Dialog.setLocationToCenter(landFrame);
		}else{
			lasConvertToTiffElev0Dialog.initialize();
		}
		//
		lasConvertToTiffElev0Dialog.setVisible(true);
		if(!lasConvertToTiffElev0Dialog.isOK()){
			return false;
		}
		//
		return true;
	}

	/** 一括実行用にダイアログを準備する */
	public void processDialogForBatch(
		File iniBatchFile
		,Reportable reportable
	){
		//
		processCheckLicense();
		//
		String className = Util.getClassName();
		//
		LandFrame landFrame = appMediator.getLandFrame();
		// Same single-instance rule as processDialog, but the batch ini file goes to the
		// constructor on first use and through updateIni before reinitializing afterwards; the
		// dialog is never shown here, so its current values drive the run.
		if(lasConvertToTiffElev0Dialog == null){
			lasConvertToTiffElev0Dialog = new LASConvertToTiffElev0Dialog(
				MENU_NAME
				,className
				,iniBatchFile
				,appMediator);
			lasConvertToTiffElev0Dialog.initialize();
			lasConvertToTiffElev0Dialog.pack();
			lasConvertToTiffElev0Dialog.setLocationToCenter(landFrame);
		}else{
			lasConvertToTiffElev0Dialog.updateIni(true, iniBatchFile);
			lasConvertToTiffElev0Dialog.initialize();
		}
	}

	/**
	 * Always returns true, even when a later step only reports a warning and stops early; such
	 * outcomes reach the user through landReport instead.
	 */
	@Override
	public boolean process00(
		CheckInfo checkInfoSelectFile
		,CheckInfo checkInfoConfirm
		,Rect3d rectPair//swne外
	){
		process01(
			checkInfoSelectFile
			,checkInfoConfirm
			,rectPair);
		return true;
	}

	private void process01(
		CheckInfo checkInfoSelectFile
		,CheckInfo checkInfoConfirm
		,Rect3d rectPair//swne外
	){
		//
		if(!this.hasLicense){
			landReport.report(Reportable.WARNING
				,menuName
					+ " - ライセンスが設定されていません");
		}
		// The finally clears the grid reference even if process02 throws, so no grid from this run
		// stays reachable after it ends.
		try{
			process02(
				checkInfoSelectFile
				,checkInfoConfirm
				,rectPair);
		}finally{
			rectGridXyPrivate = null;
		}
	}

	/** 設定を読み取って報告 */
	private void process02(
		CheckInfo checkInfoSelectFile
		,CheckInfo checkInfoConfirm
		,Rect3d rectPair//swne外
	){
		//
		double gridInterval
			= lasConvertToTiffElev0Dialog.getGridInterval();
		//
		landReport.report(Reportable.REPORT
			,"グリッドのサイズ(m) = "
				+ Fmt.fmt(gridInterval,3));
		//
		double searchRadiusRatio
			= lasConvertToTiffElev0Dialog.getSearchRadiusRatio();
		landReport.report(Reportable.REPORT
			,"グリッドからLASのポイントの検索範囲 = "
				+ searchRadiusRatio);
		//
		double searchRadius = gridInterval * searchRadiusRatio;
		//
		landReport.report(Reportable.REPORT,
			"グリッドからLASのポイントの検索の半径（メートル） = "
				+ searchRadius);
		//
		this.searchRadius2 = searchRadius * searchRadius;
		//
		this.isReferPointIsNearest
			= lasConvertToTiffElev0Dialog.isReferPointIsNearest();
		// These flags are read once per run; processLasPointSub tests them in the order nearest,
		// highest, lowest, then median or mode, so if several were true only the first would take
		// effect.
		this.isReferPointIsHighest
			= lasConvertToTiffElev0Dialog.isReferPointIsHighest();
		this.isReferPointIsLowest
			= lasConvertToTiffElev0Dialog.isReferPointIsLowest();
		this.isReferPointIsMedian
			= lasConvertToTiffElev0Dialog.isReferPointIsMedian();
		this.isReferPointIsMode
			= lasConvertToTiffElev0Dialog.isReferPointIsMode();
		landReport.report(Reportable.REPORT,
			"グリッドに最も近いLASのポイント = "
			+ this.isReferPointIsNearest);
		landReport.report(Reportable.REPORT,
			"範囲内で最も高いLASのポイント = "
			+ this.isReferPointIsHighest);
		landReport.report(Reportable.REPORT,
			"範囲内で最も低いLASのポイント = "
			+ this.isReferPointIsLowest);
		landReport.report(Reportable.REPORT,
			"範囲内の中央値 = "
				+ this.isReferPointIsMedian);
		landReport.report(Reportable.REPORT,
			"範囲内の最頻値 = "
				+ this.isReferPointIsMode);
		//
		if(this.isReferPointIsMode){
			double elevationPitch
				= lasConvertToTiffElev0Dialog.getElevationPitch();
			landReport.report(Reportable.REPORT,
				"範囲内の最頻値での標高値のピッチ = "
					+ elevationPitch
					+ " メートル");
		}
		//
		process03(checkInfoSelectFile, checkInfoConfirm, rectPair);
	}

	/** フォルダで指定された場合件数分繰り返し */
	private void process03(
		CheckInfo checkInfoSelectFile
		,CheckInfo checkInfoConfirm
		,Rect3d rectPair//swne外
	){
		//
		boolean isFileOrFolderFile1
			= lasConvertToTiffElev0Dialog.isFileOrFolderFile();
		//
		if(isFileOrFolderFile1){
			//ファイル別
			String openLas
				= lasConvertToTiffElev0Dialog.getOpenLas();
			// File mode: the input must be a non-empty path to an existing regular file, otherwise
			// a warning is reported and nothing is converted.
			if(openLas == null || openLas.length() == 0){
				landReport.report(Reportable.WARNING
					,"入力ファイルが指定されていません");
				return;
			}
			File openLasFile = new File(openLas);
			if(!openLasFile.exists()){
				landReport.report(Reportable.WARNING
					,openLas + " がありません");
				return;
			}
			if(!openLasFile.isFile()){
				landReport.report(Reportable.WARNING
					,openLas + " ファイルではありません");
				return;
			}
			//
			File tifFile = null;
			String saveTif
				= lasConvertToTiffElev0Dialog.getSaveTif();
			// An empty TIF path leaves tifFile null; when isSameExtension is false for tif, ".tif"
			// is appended, so "out" becomes "out.tif".
			if(saveTif != null && saveTif.length() > 0){
				if(!StringUtil.isSameExtension(saveTif, "tif")){
					saveTif = saveTif + ".tif";
				}
				tifFile = new File(saveTif);
				landReport.report(Reportable.REPORT
					,"出力TIFファイル "
						+ tifFile.getAbsolutePath());
			}
			//
			File lasFile = null;
			String saveLas
				= lasConvertToTiffElev0Dialog.getSaveLas();
			// The LAS output is optional in the same way; a null lasFile later makes process04
			// skip processSaveLas.
			if(saveLas != null && saveLas.length() > 0){
				if(!StringUtil.isSameExtension(saveLas, "las")){
					saveLas = saveLas + ".las";
				}
				lasFile = new File(saveLas);
				landReport.report(Reportable.REPORT
					,"出力LASファイル "
						+ lasFile.getAbsolutePath());
			}
			//
			process04(
				openLasFile
				,tifFile
				,lasFile
				,checkInfoSelectFile
				,checkInfoConfirm
				,rectPair//swne外
			);
			return;
		}
		//
		//フォルダ別
		//
		File laserFolder = new File(
			lasConvertToTiffElev0Dialog.getOpenLas());
		//
		File[] lasFiles = LASFileFilter.listLasFiles(
			laserFolder
			,landReport);
		// Folder mode does no emptiness check on the input path itself; it relies on
		// LASFileFilter.listLasFiles, and a null result ends the run.
		if(lasFiles == null){
			return;
		}
		//
		File tifFolder = null;
		String saveTif
			= lasConvertToTiffElev0Dialog.getSaveTif();
		// Unlike file mode, a given output folder must already exist; it is not created, and a
		// missing one stops the whole batch before any file is processed.
		if(saveTif != null && saveTif.length() > 0){
			tifFolder = new File(saveTif);
			if(!tifFolder.exists()){
				landReport.report(Reportable.WARNING
					,tifFolder.getAbsolutePath()
						+ " 出力フォルダがありません");
				return;
			}
		}
		//
		File lasFolder = null;
		String saveLas
			= lasConvertToTiffElev0Dialog.getSaveLas();
		if(saveLas != null && saveLas.length() > 0){
			lasFolder = new File(saveLas);
			if(!lasFolder.exists()){
				landReport.report(Reportable.WARNING
					,lasFolder.getAbsolutePath()
						+ " 出力フォルダがありません");
				return;
			}
		}
		//
		landReport.report(Reportable.REPORT
			,"入力フォルダ= "
				+ laserFolder.getAbsolutePath());
		if(tifFolder != null){
			landReport.report(Reportable.REPORT
				,"出力フォルダ= "
				+ tifFolder.getAbsolutePath());
		}
		if(lasFolder != null){
			landReport.report(Reportable.REPORT
				,"出力フォルダ= "
					+ lasFolder.getAbsolutePath());
		}
		//
		for(int iFile = 0; iFile < lasFiles.length; ++iFile){
			//
			String bodyName
				= StringUtil.getBodyName(
					lasFiles[iFile].getName());
			//
			File tifFile = null;
			// Outputs reuse the input's base name in the chosen folders, so an input a.las yields
			// a.tif and a.las there.
			if(tifFolder != null){
				tifFile = new File(tifFolder, bodyName + ".tif");
			}
			//
			File lasFile = null;
			if(lasFolder != null){
				lasFile = new File(lasFolder, bodyName + ".las");
			}
			//
			process04(
				lasFiles[iFile]
				,tifFile
				,lasFile
				,checkInfoSelectFile
				,checkInfoConfirm
				,rectPair//swne外
			);
		}
	}

	/** 入力ファイルと出力ファイルと出力範囲を指定して処理 */
	private void process04(
		File laserFile0
		,File tifFileOut0
		,File lasFileOut0
		,CheckInfo checkInfoSelectFile
		,CheckInfo checkInfoConfirm
		,Rect3d rectPair//swne外
	){
		//
		LASReader reader = new LASReader();
		//
		boolean debug = false;
		//
		boolean result = reader.readLasHeader(
			laserFile0
			,landReport
			,debug);
		//
		if(!result){
			// A file whose header cannot be read is skipped with only an error-log line, so in
			// folder mode the remaining files still run.
			ErrorLog.println(
				"LASConvertToTiffElev0Action::process04 cannot read header "
					+ laserFile0.getAbsolutePath());
			return;
		}
		//
		LASHeader lasHeader = reader.getLasHeader();
		//
		Rect3d rectHeader = lasHeader.getRect3dHeader();
		//
		Chk.wrt("LASConvertToTiffElev0Action::process04 one x = "
			+ rectHeader.minX + " " + rectHeader.maxX);
		Chk.wrt("LASConvertToTiffElev0Action::process04 one y = "
			+ rectHeader.minY + " " + rectHeader.maxY);
		Chk.wrt("LASConvertToTiffElev0Action::process04 one z = "
			+ rectHeader.minZ + " " + rectHeader.maxZ);
		//
		double gridInterval
			= lasConvertToTiffElev0Dialog.getGridInterval();
		//
			//外周の格子デルタ
			Rect2d rect2d = new Rect2d(
				rectHeader.minX
				,rectHeader.minY
				,rectHeader.maxX
				,rectHeader.maxY);
			// The header extent is rounded outward to the grid size, and the grid then reaches
			// half an interval further on each side; with a 1 m interval, a rounded minimum X of
			// 100 starts the grid at 99.5.
			rect2d.expandRound(gridInterval, gridInterval);
			//格子を作る
			double halfInterval = gridInterval / 2;
			RectGridXY gridXy = new RectGridXY(
				rect2d.minX - halfInterval
				,rect2d.minY - halfInterval
				,rect2d.maxX + halfInterval
				,rect2d.maxY + halfInterval
				,gridInterval
				,false);
		//
		gridXy.initializeTemporaryDouble(Double.MAX_VALUE);//初期化
		// Every cell's temporary double starts at Double.MAX_VALUE, so in nearest mode the first
		// point within the radius always beats it; per-cell object slots are needed only for
		// median and mode, where they hold lazily created ArrayDouble lists.
		if(this.isReferPointIsMedian || this.isReferPointIsMode){
			gridXy.initializeTemporaryObject();//ArrayDoubleの配列
		}
		//
		arrayListLasPoint = new ArrayList(10000000);
		//
		LASPoint[] lasPoint = null;
		//
		try{
			// The grid must be published before readLasFile starts, because the callback reads
			// rectGridXyPrivate; the finally below clears both shared fields even on a read error
			// or an exception.
			rectGridXyPrivate = gridXy;
			//
			LASReader reader2 = new LASReader();
			// Registers this instance as the point handler, so the reader can hand each point to
			// processLasPoint.
			reader2.setLasPointProcessable(this);
			//
			LandFrame landFrame = appMediator.getLandFrame();
			//ポイントファイルを処理
			//
			boolean result2 = reader2.readLasFile(
				laserFile0
				,null
				,landReport
				,debug
				,landFrame);
			//
			if(!result2){
				landReport.report(Reportable.WARNING
					,laserFile0.getAbsolutePath()
						+ " リードエラー");
				return;
			}
			//
			if(!arrayListLasPoint.isEmpty()){
				// lasPoint stays null when no point was recorded, and that later suppresses the
				// LAS output.
				lasPoint = LASPointUtil.systemArraycopy(arrayListLasPoint);
				Chk.wrt("LASConvertToTiffElev0Action::process04 lasPoint.length = "
					+ Fmt.insertComma(lasPoint.length));
			}
		}finally{
			rectGridXyPrivate = null;
			arrayListLasPoint = null;
		}
		//
		if(this.isReferPointIsMedian || this.isReferPointIsMode){
			double elevationPitch = 1;//範囲内の最頻値での標高値のピッチ（メートル）
			// When both median and mode are set, the median branch below wins; the pitch from the
			// dialog is used only for mode.
			if(this.isReferPointIsMode){
				elevationPitch = lasConvertToTiffElev0Dialog.getElevationPitch();
			}
			//範囲内の中央値
			int numberX = gridXy.getNumberX();
			int numberY = gridXy.getNumberY();
			for(int iX = 0; iX < numberX; ++iX){
				for(int iY = 0; iY < numberY; ++iY){
					Object obj = gridXy.getTemporaryObject(iX, iY);
					// Cells with no ArrayDouble received no point within the radius and keep
					// whatever altitude the grid already had; a null ModeValue likewise leaves the
					// cell unchanged.
					if(obj == null){
					}else{
						ArrayDouble arrayDouble = (ArrayDouble)obj;
						if(this.isReferPointIsMedian){
							//範囲内の中央値
							gridXy.setAltitude(
								iX
								,iY
								,arrayDouble.getMedian());
						}else if(this.isReferPointIsMode){
							ModeValue modeValue = arrayDouble.getMode(elevationPitch);
							if(modeValue != null){
								gridXy.setAltitude(
									iX
									,iY
									,modeValue.getModeDouble());
							}
						}
					}
				}
			}
		}
		//
		Point3s[] point3s
			= gridXy.getPoint3s();//格子点を配列化
		// A null array ends this file before the confirmation entry and both saves.
		if(point3s == null){
			Chk.wrt("LASConvertToTiffElev0Action::process21 null point3s");
			return;
		}
		Chk.wrt("LASConvertToTiffElev0Action::process21 point3s length = "
			+ point3s.length);
		//
		Rect3d rectGrid = new Rect3d(
			rectHeader.minX
			,rectHeader.minY
			,rectHeader.minZ
			,rectHeader.maxX
			,rectHeader.maxY
			,rectHeader.maxZ);
		//
		Polyline3d boundary = rectGrid.createPolyline3dBox1();
		//
		Point3d attachmentP = rectGrid.createPoint3d();
		//
		consecutiveConfirm = consecutiveConfirm + 1;
		// Each converted file adds one confirmation entry numbered by the shared counter, labelled
		// with the TIF path and the grid point count and drawn as the box of the LAS header
		// bounds; in folder mode the counter rises once per file.
		checkInfoConfirm.addInfo(
			consecutiveConfirm
			,tifFileOut0
			+ "　グリッドの点数="
				+ Fmt.insertComma(point3s.length)
			,boundary
			,attachmentP
			,boundary);
		//TIF保存
		processSaveTif(point3s, tifFileOut0);
		//
		if((lasPoint == null) || (point3s == null)
			|| (lasFileOut0 == null)){
			//LAS保存なし
		}else{
			// Reached only when points were recorded and a LAS path was given; it runs after the
			// TIF save, so a cancelled or empty LAS step leaves the TIF in place.
			appMediator.showReportLastRow();
			//
			processSaveLas(
				lasHeader,
				lasPoint,
				point3s,
				lasFileOut0
			);
		}
	}

	/** TIF保存 */
	private void processSaveTif(
		Point3s[] point3s
		,File tifFileOut0
	){
		//
		int coordSystemNumber
			= lasConvertToTiffElev0Dialog.getCoordSystemNumber();
		//
		double gridInterval = lasConvertToTiffElev0Dialog.getGridInterval();//格子間隔
		//
		boolean saveWorldFile
			= lasConvertToTiffElev0Dialog.isSaveWorldFile();
		// The same grid interval is passed as both the X and the Y cell size, matching the square
		// grid built in process04; the world-file option and the license flag are forwarded
		// unchanged.
		TIFElevSaveOption tifElevSaveOption
			= new TIFElevSaveOption();
		tifElevSaveOption.setSaveWorldFile(
			saveWorldFile);
		//
		TIFElevSaveUtil.saveTifElev(
			coordSystemNumber
			,gridInterval
			,gridInterval
			,point3s
			,-3.4028230607370965E38
			,tifFileOut0
			,tifElevSaveOption
			,this.hasLicense
			,landReport);
	}

	/**
	 * For each grid node, takes the first LAS point returned by listInSphereSort around the node's
	 * X, Y and chosen elevation, clones it and moves it onto the node, so attributes come from a
	 * real point and the coordinates come from the grid. Nodes with no point in range are skipped,
	 * so the output can have fewer points than the grid.
	 */
	private void processSaveLas(LASHeader lasHeader, LASPoint[] lasPoint0, Point3s[] point3s0, File lasFileOut0){
		Chk.wrt("LASConvertToTiffElev0Action::processSaveLas lasPoint0.length = "
			+ Fmt.insertComma(lasPoint0.length));
		Chk.wrt("LASConvertToTiffElev0Action::processSaveLas point3s0.length = "
			+ Fmt.insertComma(point3s0.length));
		//
		double gridInterval
			= lasConvertToTiffElev0Dialog.getGridInterval();//格子間隔
		Chk.wrt("LASConvertToTiffElev0Action::processSaveLas gridInterval = "
			+ gridInterval);
		double searchRadiusRatio
			= lasConvertToTiffElev0Dialog.getSearchRadiusRatio();
		Chk.wrt("LASConvertToTiffElev0Action::processSaveLas searchRadiusRatio = "
			+ searchRadiusRatio);
		//
		double searchRadius = gridInterval * searchRadiusRatio;//格子からLASのポイントの検索の半径
		// Here the radius is used unsquared, and the search also receives the node's elevation,
		// not only X and Y as in the callback.
		Chk.wrt("LASConvertToTiffElev0Action::processSaveLas searchRadius1 = "
			+ searchRadius);
		//
		PointChecker pointChecker = LASPointUtil.createPointChecker(lasPoint0);
		//
		appMediator.updateMemoryStatus();
		Chk.wrt("LASConvertToTiffElev0Action::processSaveLas after create pointChecker");
		//
		ArrayList arrayList2 = new ArrayList(point3s0.length);
		//
		measureString0 = "LAS保存のための処理";
		// The measure fields feed the progress display; measureCanceled is checked after each
		// node, and a cancel returns without writing anything.
		measureCountAll = point3s0.length;
		for(int ii = 0; ii < point3s0.length; ++ii){
			//
			measureCountCurrent = ii;
			measureString1 = (ii + 1)
				+ " / " + point3s0.length;
			//
			Point3s[] point3s1 = pointChecker.listInSphereSort(
				point3s0[ii].x
				,point3s0[ii].y
				,point3s0[ii].z
				,searchRadius);
			if(point3s1 == null){
				Chk.wrt("LASConvertToTiffElev0Action::processSaveLas point3s1 is null for ii = " + ii);
				continue;
			}
			//
			LASPoint one = (LASPoint)point3s1[0].getSource();
			// Cloning leaves the LASPoint held by the checker as it was; only the copy gets the
			// node's coordinates.
			one = (LASPoint)(one.clone());
			one.x = point3s0[ii].x;
			one.y = point3s0[ii].y;
			one.z = point3s0[ii].z;
			arrayList2.add(one);
			//
			if(measureCanceled){
				break;
			}
		}
		if(measureCanceled){
			return;
		}
		//
		if(arrayList2.isEmpty()){
			return;
		}
		//
		LASPoint[] lasPoint2
			= LASPointUtil.systemArraycopy(arrayList2);
		//
		int lasPointDataFormatID1 = lasHeader.getPointDataFormatID1();
		// The header's point format, generator bytes and variable-length records are passed
		// through so the output follows the input's layout.
		byte[] generationSoftware0 = lasHeader.getGenerationSoftware0();
		long incrementFileSource0 = lasHeader.getNumberOfVariableLengthRecords();
		byte[] variableLengthRecord0 = lasHeader.getValiableLengthRecord();
		//
		measureString0 = "保存 " + lasFileOut0.getAbsolutePath();
		int point = new LASWriter().saveLasFile1(
			lasHeader
			,lasPoint2
			,generationSoftware0
			,incrementFileSource0
			,lasPointDataFormatID1
			,variableLengthRecord0
			,lasFileOut0
			,this.hasLicense
			,this);
		// saveLasFile1 returns the written point count, and only a positive count is reported as a
		// save.
		if(point > 0){
			landReport.reportSave(
				lasFileOut0
				,"点数=" + Fmt.insertComma(point));
		}
		//
		Chk.wrt("LASConvertToTiffElev0Action::processSaveLas end");
	}

	/**
	 * Callback entry: unpacks the coordinates and delegates; it works only while process04 holds a
	 * grid in rectGridXyPrivate.
	 */
	@Override
	public void processLasPoint(LASPoint lasPoint){
		//
		double x = lasPoint.x;
		double y = lasPoint.y;
		double z = lasPoint.z;
		//
		processLasPointSub(lasPoint, x, y, z);
	}

	/**
	 * Snaps the point to its nearest grid node and keeps it only if it lies within the search
	 * radius of that node in X and Y. With a 1 m grid and a ratio of 0.3 (searchRadius2 0.09), a
	 * point at (100.2, 199.9) near node (100, 200) gives 0.05 and is used, while one at (100.4,
	 * 200.3) gives 0.25 and is dropped. Any ratio below about 0.71, half the cell diagonal, leaves
	 * some points unused.
	 */
	private void processLasPointSub(LASPoint lasPoint, double x, double y, double z){
		//
		int indexX = rectGridXyPrivate.getNearIndexX(x);
		int indexY = rectGridXyPrivate.getNearIndexY(y);
		//
		if(indexX < 0){
			Chk.wrt("LASConvertToTiffElev0Action::processLasPointSub indexX="
				+ indexX);
			return;
		}
		if(indexY < 0){
			Chk.wrt("LASConvertToTiffElev0Action::processLasPointSub indexY="
				+ indexY);
			return;
		}
		//
		double coordX = rectGridXyPrivate.getCoordX(indexX);
		double coordY = rectGridXyPrivate.getCoordY(indexY);
		//
		double distX = x - coordX;
		double distY = y - coordY;
		double distance2 = distX * distX + distY * distY;
		//
		//格子から検索半径以内のポイント
		if(distance2 > searchRadius2){
			return;
		}
		//
		point3dTemporary.x = coordX;
		point3dTemporary.y = coordY;
		//
		if(this.isReferPointIsNearest){
			//格子点に最も近い点
			boolean isFind = rectGridXyPrivate.getTemporaryDouble(point3dTemporary);
			if(!isFind){
				Chk.wrt("LASConvertToTiffElev0Action::process22 fail getTemporaryDouble");
				return;
			}
			if(distance2 < point3dTemporary.z){
				//distance2を記録
				rectGridXyPrivate.setTemporaryDouble(
					coordX
					,coordY
					,distance2);
				//点を記録
				rectGridXyPrivate.addPoint(coordX, coordY, z, null);
				if(arrayListLasPoint != null){
					arrayListLasPoint.add(lasPoint);
				}
			}
		}else if(this.isReferPointIsHighest){
			//範囲内で最も高い点
			boolean isFind = rectGridXyPrivate.getAltitudeJust(point3dTemporary);
			// With no altitude yet at the node, the first point is taken; after that only a
			// strictly higher z replaces it, so equal heights keep the first point.
			if(isFind){
				if(z > point3dTemporary.z){
					rectGridXyPrivate.addPoint(coordX, coordY, z, null);
					if(arrayListLasPoint != null){
						arrayListLasPoint.add(lasPoint);
					}
				}
			}else{
				//点を記録
				rectGridXyPrivate.addPoint(coordX, coordY, z, null);
				if(arrayListLasPoint != null){
					arrayListLasPoint.add(lasPoint);
				}
			}
		}else if(this.isReferPointIsLowest){
			//範囲内で最も低い点
			boolean isFind = rectGridXyPrivate.getAltitudeJust(point3dTemporary);
			// Mirror of the highest case: after the first point, only a strictly lower z replaces
			// the node's altitude.
			if(isFind){
				if(z < point3dTemporary.z){
					rectGridXyPrivate.addPoint(coordX, coordY, z, null);
					if(arrayListLasPoint != null){
						arrayListLasPoint.add(lasPoint);
					}
				}
			}else{
				//点を記録
				rectGridXyPrivate.addPoint(coordX, coordY, z, null);
				if(arrayListLasPoint != null){
					arrayListLasPoint.add(lasPoint);
				}
			}
		}else if(this.isReferPointIsMedian || this.isReferPointIsMode){
			//範囲内の中央値・最頻値のために値を蓄積
			Object obj = rectGridXyPrivate.getTemporaryObject(coordX, coordY);
			// A cell's list is created on its first point, and every point in range is both
			// appended to it and kept in arrayListLasPoint, so memory grows with all points in
			// range rather than one per cell.
			if(obj == null){
				obj = new ArrayDouble();
				rectGridXyPrivate.setTemporaryObject(coordX, coordY, obj);
			}
			ArrayDouble arrayDouble = (ArrayDouble)obj;
			arrayDouble.addValue(z);
			//
			if(arrayListLasPoint != null){
				arrayListLasPoint.add(lasPoint);
			}
		}
	}
}
