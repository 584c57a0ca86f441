/*
 * Builds inspection cross-sections from two LiDAR point clouds: it takes section lines from a DXF
 * file, a DXF folder, a KML/KMZ file or the currently selected polyline, collects the points near
 * each line from an original and an inspection set of LAS files, and writes per-line profile DXF,
 * SIMA, plan DXF, shapefile and CSV outputs. A run goes process00, process01, process02, then
 * process10 (lines into DataSet objects), process20 (LAS reading), and finally process30/process31
 * (writing). During process20 the LAS reader calls back processLasPoint, which reaches process22
 * through shared fields (target DataSets, current LAS file name, original-or-inspection flag) that
 * are only set while reading. process01 must run first because the DataSet constructor reads the
 * sampling radius it sets.
 */
package ixdefen.main.dxf;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.file.dxf.DXFColor;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFDataUtil;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFLayerUtil;
import ixdefen.file.kml.KMLOpenUtil;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReader;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMVertical;
import ixdefen.file.sim.SIMWriter;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileColor;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * オリジナルと点検測量成果の点群から断面図等を出力する
 *
 */

public class DXFSectionFromLas1Action extends WelraTroAction implements LASPointProcessable{
	
	private static final long serialVersionUID = 1L;
	
	/** メニュー名 */
	public static final String MENU_NAME_2 = "様式13 点検測量結果精度管理表(点検断面図)";

	/** 点検DXFダイアログ	 */
	private DXFSectionFromLas1Dialog dxfSectionFromLas1Dialog;
	
	/** ファイル保存時ファイル名セパレータ */
	private static final String SAVE_FILE_NAME_SEPARATOR = "_";
	
	/** 記録粒度 */
	private static final double PROFILE_ROUND_VALUE = 10.0;
	
	/** DXFの文字の大きさ　縦 */
	private static final double TEXT_HEIGHT_VERT = 1.0;
	
	/** レイヤー名 オリジナル 測定時点0 */
	private static final String LAYER_NAME_LAS_0 = "ORIGINAL";

	/** レイヤー名 点検測量成果　測定時点 1 */
	private static final String LAYER_NAME_LAS_1 = "INSPECTION";
	
	/** フィールド名 類型 */
	private static final String FIELD_NAME_TYPE = "Type";
	
	/** フィールド名 ファイル名 */
	private static final String FIELD_NAME_FILE_NAME = "FileName";
	/** フィールド名 点群発生源ID */
	private static final String FIELD_NAME_POINT_SOURSE_ID = "PointSrcID";
	/** フィールド名 折返し点 */
	private static final String FIELD_NAME_RETURN_NUMBER = "ReturnNo";
	/** フィールド名 折返し点の数 */
	private static final String FIELD_NAME_NUMBER_OF_RETURN = "NumberOfRt";
	/** フィールド名 色 */
	private static final String FIELD_NAME_COLOR = "Color";
	
	/** 線延長距離 */
	private static final double EXTENSION_LENGTH = 0.0001;
	
	/** 標高 0 */
	private static final double ELEVATION_ZERO = 0.0;
	
	/** 小数点以下桁数 */
	private static final int DECIMAL_PLACE_3 = 3;
	
	/** true = 取得線はファイル、false = フォルダ	 */
	private boolean isAcquisitionLineFileOrFolderFile = true;
	
	/** 取得線の横範囲 (m) */
	private double samplingRadius1;
	
	/** 取得線の横範囲 (m) 二乗 */
	private double samplingRadius2;
	
	/** 入力LAS true = オリジナル、false = 点検成果 */
	private boolean isOriginal_private;
	
	/** 断面データ	 */
	private DataSet[] dataSet_private;
	
	/** LASファイル名 */
	private String lasFileName_private;
	
	/** ファイル名の最大長 */
	private int maxLengthFileName_private;
	
	/**
	 * コンストラクタ
	 */
	public DXFSectionFromLas1Action(String menuName, boolean hasLicense,
									AppMediator appMediator){
		// The dialog is not built here; processDialog or processDialogForBatch creates it on first
		// use and reuses it afterwards.
		super(menuName, hasLicense, appMediator);
	}

	/**
	 * ライセンス取得
	 */
	private void processCheckLicense(){
		// ライセンスが有効な場合
		if(AppOpt.isLicenseOK()) hasLicense = true;
	}
	
	/*
	 * ダイアログを開いてパラメータを読み込む
	 */
	@Override
	public boolean processDialog(){
		// processCheckLicense can only switch hasLicense to true; it never clears a flag already
		// set.
		processCheckLicense();

		// Without a license the user must confirm before continuing; declining cancels the action,
		// and confirming leads to watermarked output because each writer gets isPrintWater =
		// !hasLicense.
		if(!hasLicense){
			// ライセンスが設定されていない場合
			if(!appMediator.showConfirmDialog(menuName,
				"ライセンスが設定されていないので、一部の出力データを改変します")) return false;
		}
		
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		
		// The dialog is created, packed and centred once; later runs only call initialize, so the
		// window keeps its position between runs.
		if(dxfSectionFromLas1Dialog == null){
			dxfSectionFromLas1Dialog = new DXFSectionFromLas1Dialog(menuName, className, null, appMediator);
			dxfSectionFromLas1Dialog.initialize();
			dxfSectionFromLas1Dialog.pack();
			// センタリング
			dxfSectionFromLas1Dialog.setLocationToCenter(landFrame);
		}else{
			dxfSectionFromLas1Dialog.initialize();
		}
		dxfSectionFromLas1Dialog.setVisible(true);
		// The result depends only on isOK, so closing the dialog any other way cancels the run.
		if(!dxfSectionFromLas1Dialog.isOK())	return false;
		return true;
	}

	/*
	 * バッチ用にダイアログのパラメータを読み込む
	 */
	public void processDialogForBatch(File lasFile, Reportable lasLandRepotable){
		// Unlike processDialog, the batch path asks for no license confirmation and never makes
		// the dialog visible; it only prepares parameters.
		processCheckLicense();
		
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		
		if(dxfSectionFromLas1Dialog == null){
			// On first creation the LAS file goes into the constructor; on reuse it goes through
			// updateIni instead.
			dxfSectionFromLas1Dialog = new DXFSectionFromLas1Dialog(menuName, className, lasFile, appMediator);
			dxfSectionFromLas1Dialog.initialize();
			dxfSectionFromLas1Dialog.pack();
			// センタリング
			dxfSectionFromLas1Dialog.setLocationToCenter(landFrame);

		}else{
			// イニシャルファイル処理
			dxfSectionFromLas1Dialog.updateIni(true, lasFile);
			
			// updateIni runs before initialize, so initialize sees the settings updated for the
			// new LAS file.
			dxfSectionFromLas1Dialog.initialize();
		}
	}

	/*
	 * 処理
	 */
	@Override
	public boolean process00(CheckInfo info0Org, CheckInfo info1Org, Rect3d totalRect){
		// Always reports success, even when process02 stops early because no section line or LAS
		// file was found.
		process01(info0Org, info1Org, totalRect);
		return true;
	}
	/**
	 * 処理
	 */
	public void process01(CheckInfo info0Org, CheckInfo info1Org, Rect3d totalRect){
		// A missing license only produces a warning here; processing continues with watermarked
		// output.
		if(!hasLicense){
			// ライセンスがない場合 メッセージ出力
			landReport.report(Reportable.WARNING,
				"" + menuName + " - ライセンスが設定されていません");
		}
		
		// Must be set before process10 builds DataSet objects, whose constructors widen their
		// bounding boxes by samplingRadius1; e.g. radius 0.5 m gives a squared radius of 0.25 for
		// the distance test in process22.
		samplingRadius1 = dxfSectionFromLas1Dialog.getSamplingRadius();
		samplingRadius2 = samplingRadius1 * samplingRadius1;
		
		// The finally block clears the callback fields even if an exception escapes, so a later
		// run cannot append points to stale DataSets.
		try{
			// 点検DXF処理
			process02(info0Org, info1Org, totalRect);
		} finally{
			dataSet_private = null;
			lasFileName_private = null;
		}
	}
	
	/*
	 * 点検断面図 処理
	 */
	public void process02(CheckInfo info0Org, CheckInfo info1Org, Rect3d totalRect){
		// The last-pulse flag is only reported here; points are collected regardless and the flag
		// is applied by each writer except CSV.
		boolean isOnlyLastPalse = dxfSectionFromLas1Dialog.isOnlyLastPalse();
		landReport.report(Reportable.REPORT,
			"ラストパルスのみ = " + isOnlyLastPalse);
		DataSet[] dataSet = process10(info0Org, info1Org, totalRect);
		
		// A null result means no usable section line, so no LAS file is read and nothing is
		// written.
		if(dataSet == null)	return;
		
		Chk.wrt("DXFSectionFromLas1Action::process02 dataSet.length = " + dataSet.length);

		// Collection must finish before process30, because the writers read the point lists that
		// process20 fills.
		process20(dataSet, info0Org, info1Org);
		
		process30(dataSet, info0Org, info1Org);
	}

	/*
	 * 取得線の読み込み
	 * @param info0Org オリジナルCheckInfo
	 * @param info1Org 点検成果CheckInfo
	 * @param totalRect トータル矩形
	 * @return DataSet DataSet配列
	 */
	public DataSet[] process10(CheckInfo info0Org, CheckInfo info1Org, Rect3d totalRect){
		DXFData[] dxfDataArray = process11();
		
		if(dxfDataArray == null)	return null;
		
		ArrayList dataSetList = new ArrayList();
		
		// Each layer of each loaded DXF is a candidate section line, so one DataSet is made per
		// qualifying layer.
		for(int ii = 0; ii < dxfDataArray.length; ii ++){
			DXFLayer[] dxfLayerArray = dxfDataArray[ii].getDxfLayer();
			
			for(int jj = 0; jj < dxfLayerArray.length; jj ++){
				String layerName = dxfLayerArray[jj].getLayerName();

				Polyline3d[] dxfPolyline3dArray = DXFLayerUtil.createPolyline3d(dxfLayerArray[jj]);
				// Layers with no line geometry are skipped silently.
				if(dxfPolyline3dArray == null)	continue;
				
				// 一つのレイヤーにポリラインは一つのはず
				if(dxfPolyline3dArray.length != 1){
					// A layer must hold exactly one line or polyline; layers with more are
					// reported and skipped, so every DataSet has a single line.
					landReport.report(Reportable.REPORT,
						"" + dxfLayerArray[jj].getDxfData().getFileName()
						+ "のレイヤ「" + layerName
						+ "」には複数のライン・ポリラインがあります"
						+ " 本数=" + dxfPolyline3dArray.length);
					continue;
				}	
				
				// Elevation is discarded; sections are measured purely in plan coordinates.
				Polyline2d polyline2dTmp = dxfPolyline3dArray[0].createPolyline2d();
				
				double distanceInit = dxfSectionFromLas1Dialog.getDistanceInit();
				double distanceTerm = dxfSectionFromLas1Dialog.getDistanceTerm();
				
				// 展開した3d
				Polyline3d polyline3d2 = null;
				// Rebuilt at z = 0 only so the Polyline3d helpers for extension and partial
				// extraction can be used.
				Polyline3d polyline3dTmp = polyline2dTmp.createPolyline3d(0.0);
				
				// 断面開始距離・断面終了距離のチェック
				if(distanceInit <= 0.0 && distanceTerm <= 0.0){
					
					// With both distances zero or negative the whole line is used, lengthened at
					// the end by 0.0001 m.
					polyline3dTmp.extendLast(EXTENSION_LENGTH);
					
					polyline3d2 = polyline3dTmp;
					
				}else{
				
					// 部分ポリラインの取得
					polyline3d2 = Polyline3dUtil.getPartPolylineMiddle(polyline3dTmp, distanceInit, distanceTerm <= 0.0 ? distanceTerm : distanceTerm + EXTENSION_LENGTH);
					
					// When start and end distances are given, only that stretch of the line is
					// kept, with the end pushed out by 0.0001 m if positive (e.g. 10 and 50 become
					// 10 to 50.0001); if no part can be cut, the layer is reported and skipped.
					if(polyline3d2 == null){
						ErrorLog.println("DXFSectionFromLas1Action::process10　polyline3d1 is null");
						
						landReport.report(Reportable.REPORT,
							"" + dxfDataArray[ii].getFileName()
							+ "のレイヤ「" + layerName
							+ "」のポリラインの一部が取得できません");
						continue;
					}
				}
				
				// Back to 2D, the form DataSet and the distance tests work with.
				Polyline2d polyline2d2 = polyline3d2.createPolyline2d();
				
				// The DataSet constructor reads samplingRadius1 here to build its widened bounding
				// box.
				dataSetList.add(new DataSet(dxfDataArray[ii], layerName, polyline2d2));
			}
		}
		
		// Returns null instead of an empty array, which process02 treats as nothing to do.
		if(dataSetList.isEmpty())	return null;
		
		// 一時配列
		Object[] obj = dataSetList.toArray();

		// DataSet配列
		DataSet[] dataSet = new DataSet[obj.length];
		
		// コピー
		System.arraycopy(obj, 0, dataSet, 0, obj.length);
		
		// 自動チェック数
		consecutiveChecked = 0;
		
		// ループ
		for (int ii = 0; ii < dataSet.length; ii ++){
			// ポリライン
			Polyline3d polyline3d
			= dataSet[ii].polyline2dC.createPolyline3d(0);
			// 始点
			Point3d firstPoint = polyline3d.getFirstPoint();
			
			// consecutiveChecked is reset to 0 just above, so entries are numbered from 1; each
			// line is registered in the original's CheckInfo with its first point as the location,
			// and info1Org receives nothing here.
			info0Org.addInfo(++consecutiveChecked,
				"断面取得線" + " " + dataSet[ii].layerName,
				polyline3d, firstPoint,
				polyline3d
			);
			
		}	// ii
		
		return dataSet;
	}

	/*
	 * DXF断面取得線ファイルの取得
	 * @return DXFData[] DXFData配列
	 */
	private DXFData[] process11(){
		// 取得線フォルダ
		if(dxfSectionFromLas1Dialog.isAcquisitionLineFolderDxf()){
			
			// In folder mode the same getOpenDxf value holds the folder path.
			String dxfPath = dxfSectionFromLas1Dialog.getOpenDxf();
			
			if(dxfPath == null || dxfPath.length() == 0){
				landReport.report(Reportable.WARNING,
						"断面取得線のDXFフォルダが指定されていません");
				return null;
			}	
			// ディレクトリ
			File directory = new File(dxfPath);

			// ディレクトリが存在しない場合 
			if(!directory.exists()){
				landReport.report(Reportable.WARNING,
						directory + " 断面取得線のDXFフォルダがありません");
				return null;
			}
			
			// ファイルの一覧	
			File[] file = DXFFileUtil.listupDxfFiles(directory, landReport);

			// A null list from listupDxfFiles means the folder has no DXF files, which is reported
			// as a warning.
			if(file == null){
				landReport.report(Reportable.WARNING,
						directory + " 断面取得線のDXFファイルがありません");
				return null;
			}

			DXFData[] dxfData = new DXFData[file.length];

			for(int ii = 0; ii < file.length; ii ++){
				// One unreadable file aborts the whole folder load and returns null, discarding
				// files already read.
				dxfData[ii] = DXFReadUtil.readDxfFileWithoutDisplay(file[ii], appMediator);
				if(dxfData[ii] == null)	return null;
				landReport.reportOpen(file[ii], "レイヤ数=" + dxfData[ii].getDxfLayerSize());
			}
			
			// false marks folder mode, which makes every writer put the source DXF's body name
			// into output file names so same-named layers from different files stay apart.
			isAcquisitionLineFileOrFolderFile = false;
			
			return dxfData;

		}else if(dxfSectionFromLas1Dialog.isAcquisitionLineDxf()){
			String dxfPath = dxfSectionFromLas1Dialog.getOpenDxf();
			
			if(dxfPath == null || dxfPath.length() == 0){
				landReport.report(Reportable.WARNING,
						"断面取得線のDXFファイルが指定されていません");
				return null;
			}	
			// ファイル
			File file = new File(dxfPath);

			// ファイルが存在しない場合 
			if(!file.exists()){
				// For a single file a missing path produces a warning dialog, whereas folder mode
				// writes to the report.
				appMediator.showWarningDialog(file.getAbsolutePath() + " 断面取得線のDXFファイルがありません");
				return null;
			}

			// 取得線DXF読み込み
			DXFData dxfData = DXFReadUtil.readDxfFileWithoutDisplay(file, appMediator);
			
			if(dxfData == null)	return null;
			
			landReport.reportOpen(file, "レイヤ数=" + dxfData.getDxfLayerSize());
			
			// true means one source file, so output names carry only prefix and layer name.
			isAcquisitionLineFileOrFolderFile = true;
			
			return new DXFData[]{dxfData};

		}else if(dxfSectionFromLas1Dialog.isAcquisitionLineKml()){
			
			// The KML/KMZ path is also read through getOpenDxf.
			String dxfPath = dxfSectionFromLas1Dialog.getOpenDxf();
			if(dxfPath == null || dxfPath.length() == 0){
				landReport.report(Reportable.WARNING,
							"断面取得線のKML・KMZファイルが指定されていません");
				return null;
			}
			// ファイル
			File file = new File(dxfPath);
			// ファイルが存在しない場合 
			if(!file.exists()){
				appMediator.showWarningDialog(file.getAbsolutePath() + " 断面取得線のKML・KMZファイルがありません");
				return null;
			}
			
			// The KML/KMZ is converted to DXF data using the dialog's coordinate system number,
			// with every vertex at elevation 0.
			DXFData dxfData = KMLOpenUtil.createDxfFromKml0(file, dxfSectionFromLas1Dialog.getCoordSystemNumber(), ELEVATION_ZERO, landReport);
			
			landReport.reportOpen(file);
			
			isAcquisitionLineFileOrFolderFile = true;
			
			return new DXFData[]{dxfData};
			
		}else if(dxfSectionFromLas1Dialog.isAcquisitionLineTmp()){
			
			// Uses the polyline selected in the view instead of a file.
			Polyline3d polyline3d = appMediator.getSelectManager().getSelectedPolyline();
			if(polyline3d == null){
				appMediator.showWarningDialog("選択されているポリラインんがありません");
				return null;
			}
			
			// The layer name for the selected polyline is derived from the getOpenDxf value.
			String layerName = DXFLayerUtil.getLayerNameFromPath(dxfSectionFromLas1Dialog.getOpenDxf());
			
			DXFData dxfData = DXFDataUtil.createDxfData(layerName, polyline3d);
			
			isAcquisitionLineFileOrFolderFile = true;
			
			return new DXFData[]{dxfData};
			
		}else{
			// None of the four line sources is selected; this is only logged and the method
			// returns null.
			ErrorLog.println("DXFSectionFromLas1Action::process11 unknown");
			isAcquisitionLineFileOrFolderFile = true;
			
		}
		
		return null;
	}

	/*
	 * オリジナルおよび点検成果のLASファイルを読み込み、取得線付近の点群を集める
	 * @param dataSet DataSet配列
	 * @param info0Org オリジナルCheckInfo
	 * @param info1Org 点検成果CheckInfo
	 */
	public void process20(DataSet[] dataSet, CheckInfo info0Org, CheckInfo info1Org){
		
		Chk.wrt("DXFSectionFromLas1Action::process20 stat");
		
		// 測定時点0
		String openLas0 = dxfSectionFromLas1Dialog.getOpenLas0();
		
		File[] fileOpenLas0 = null;
		
		// ファイル
		if(dxfSectionFromLas1Dialog.isFileOrFolderFile0()){
			// Each side can be one LAS file or every LAS file listed from a folder, chosen
			// independently.
			fileOpenLas0 = new File[1];
			fileOpenLas0[0] = new File(openLas0);
			
		// フォルダ
		}else{
			// A null list leaves that side out; its point lists then stay empty.
			fileOpenLas0 = LASFileUtil.listupLasFiles(new File(openLas0), landReport);
		}
		
		// 測定時点１
		String openLas1 = dxfSectionFromLas1Dialog.getOpenLas1();
		
		File[] fileOpenLas1 = null;
		
		// ファイル
		if(dxfSectionFromLas1Dialog.isFileOrFolderFile1()){
			fileOpenLas1 = new File[1];
			fileOpenLas1[0] = new File(openLas1);
			
		// フォルダ
		}else{
			fileOpenLas1 = LASFileUtil.listupLasFiles(new File(openLas1), landReport);
		}
		
		// LASファイルがない
		if(fileOpenLas0 == null
		&& fileOpenLas1 == null){
			
			// Only both sides missing stops the run; one missing side still yields outputs holding
			// only the other set.
			landReport.report(Reportable.WARNING,
				"両方の入力のLASファイルがありません");
			
			return;
		}
		
		// ファイル配列ループ
		if(fileOpenLas0 != null){
			for(int ii = 0; ii < fileOpenLas0.length; ii ++){
				Chk.wrt("DXFSectionFromLas1Action::process20 fileOpenLas 0 ii=" + ii + " " + fileOpenLas0[ii].getAbsolutePath());
			}
		}
		
		// ファイル配列ループ
		if(fileOpenLas1 != null){
			for(int ii = 0; ii < fileOpenLas1.length; ii ++){
				Chk.wrt("DXFSectionFromLas1Action::process20 fileOpenLas 1 ii=" + ii + " " + fileOpenLas1[ii].getAbsolutePath());
			}
		}
		
		// 点群の振り分け先
		dataSet_private = dataSet;
		
		// Starts at 1 and grows to the longest LAS file name read; processSaveShpHeimen uses it as
		// the FileName field width, e.g. names of 5 and 11 characters give 11.
		maxLengthFileName_private = 1;
		
		// The finally block clears the callback state when reading ends, fails or throws.
		try{
			//  オリジナル
			if(fileOpenLas0 != null){
				
				// Must be set before the reader starts, because process22 reads it for every point
				// to pick the target list.
				isOriginal_private = true;
				
				// measureCountAll, measureCountCurrent and measureString0 are progress fields
				// inherited from the base action.
				measureCountAll = fileOpenLas0.length;
				
				for(int ii = 0; ii < fileOpenLas0.length; ii ++){
					Chk.wrt("DXFSectionFromLas1Action::process20 fileOpenLas0 read ii=" + ii);
					
					// 測定回数
					measureCountCurrent = ii;
					
					measureString0 = "オリジナル" + " "
									+ (ii + 1) + " / " + fileOpenLas0.length + " " + fileOpenLas0[ii].getName();

					// Each kept point is tagged with this name in process22, and the shapefile
					// writer later reads it back as the FileName attribute.
					lasFileName_private = fileOpenLas0[ii].getName();
					
					int maxLength0 = fileOpenLas0[ii].getName().length();
					
					if(maxLength0 > maxLengthFileName_private){
						maxLengthFileName_private = maxLength0;
					}
					
					// A new reader per file, with this action registered so each point arrives
					// through processLasPoint.
					LASReader lasReader = new LASReader();
					lasReader.setLasPointProcessable(this);
					
					LandFrame landFrame = appMediator.getLandFrame();
					// A read failure returns from the whole method, skipping remaining files and
					// the whole inspection side; points already gathered stay in the DataSets and
					// process30 still writes them.
					if(!lasReader.readLasFile(fileOpenLas0[ii], null, landReport, false, landFrame)){
						ErrorLog.println("DXFSectionFromLas1Action::process20 fail readLasFile");
						return;
					}
					
					appMediator.showReportLastRow();
					
				}
				
			}
			
			//  点検成果
			if(fileOpenLas1 != null){
				
				// The inspection side is read only after all original files, so the flag stays
				// constant within each side.
				isOriginal_private = false;
				
				measureCountAll = fileOpenLas1.length;
				
				for(int ii = 0; ii < fileOpenLas1.length; ii ++){
					Chk.wrt("DXFSectionFromLas1Action::process20 fileOpenLas1 read ii=" + ii);
					
					// 測定回数
					measureCountCurrent = ii;
					
					measureString0 = "点検測量成果" + " "
									+ (ii + 1) + " / " + fileOpenLas1.length + " " + fileOpenLas1[ii].getName();

					lasFileName_private = fileOpenLas1[ii].getName();
					int maxLength1 = fileOpenLas1[ii].getName().length();
					
					if(maxLength1 > maxLengthFileName_private){
						maxLengthFileName_private = maxLength1;
					}
					
					LASReader lasReader = new LASReader();
					lasReader.setLasPointProcessable(this);
					
					LandFrame landFrame = appMediator.getLandFrame();
					if(!lasReader.readLasFile(fileOpenLas1[ii], null, landReport, false, landFrame)){
						ErrorLog.println("DXFSectionFromLas1Action::process20 fail readLasFile");
						return;
					}
					
					appMediator.showReportLastRow();
					
				}
				
			}
		} finally{
			dataSet_private = null;
			lasFileName_private = null;
		}

		// Debug logging of how many points each line gathered per side.
		for(int ii = 0; ii < dataSet.length; ii ++){
			Chk.wrt("DXFSectionFromLas1Action::process20 ii=" + ii
					+ " arrayListLasPointC0.size = " + Fmt.insertComma(dataSet[ii].arrayListLasPointC0.size()));

			Chk.wrt("DXFSectionFromLas1Action::process20 ii=" + ii
					+ " arrayListLasPointC1.size = " + Fmt.insertComma(dataSet[ii].arrayListLasPointC1.size()));
		}
		
	}

	/*
	 * 標準点の読み込む
	 */
	@Override
	public void processLasPoint(LASPoint lasPoint){
		// Relies on dataSet_private, which is only set while process20 is reading.
		process21(lasPoint, dataSet_private);
	}
	
	/*
	 * 点群を取り込む
	 * @param lasPoint LAS標準点
	 * @param dataSet 断面データDataSet[] 点検取得線数分
	 */
	public void process21(LASPoint lasPoint, DataSet[] dataSet){
		
		// Each point is tested against every line, so a point near two lines ends up in both
		// DataSets.
		for(int ii = 0; ii < dataSet.length; ii ++){
			process22(dataSet[ii], lasPoint);
		}
		
	}
		
	/*
	 * 点群を取り込む 1
	 * @param dataSet 断面データDataSet
	 * @param lasPoint LAS標準点
	 */
	public void process22(DataSet dataSet, LASPoint lasPoint){
		
		double x = lasPoint.x;
		double y = lasPoint.y;
		
		// 外域にあるばあい
		if(!dataSet.rect2dExpand.isInside(x, y)){
			// Cheap bounding-box rejection before the costlier nearest-point search along the
			// polyline.
			return;
		}
		
		// 線までの距離を計算して、もっとも近い座標を取得
		if(!Geom2d.getNearestPoint(
			x, y,
			dataSet.polyline2dC.npoints, dataSet.polyline2dC.xpoints, dataSet.polyline2dC.ypoints)){
			
			// A point with no foot on the line is dropped.
			Chk.wrt("DXFSectionFromLas1Action::process31 cannot get foot for center");
			
			return;
		}
		
		// 交点の座標
		double x01 = Geom2d.intersectionX;
		double y01 = Geom2d.intersectionY;
		
		// 距離の2乗
		double dist2 = (x01 - x) * (x01 - x) + (y01 - y) * (y01 - y);
		
		// Squared distances avoid a square root; the boundary counts, e.g. radius 0.5 (0.25
		// squared) with offsets 0.3 and 0.4 gives 0.09 + 0.16 = 0.25 and the point is kept.
		if(dist2 <= samplingRadius2){
			// Stores the LAS file name on the point for the shapefile FileName attribute.
			lasPoint.setTemporary(lasFileName_private);
			if(isOriginal_private){
				dataSet.arrayListLasPointC0.add(lasPoint);
			}else{
				dataSet.arrayListLasPointC1.add(lasPoint);
			}
		}
	
	}	
	
	/*
	 * ファイル保存
	 * @param dataSet DataSet配列
	 * @param info0Org オリジナルCheckInfo
	 * @param info1Org 点検成果CheckInfo
	 */
	public void process30(DataSet[] dataSet, CheckInfo info0Org, CheckInfo info1Org){
		
		// 保存ファイルオブジェクト
		File fileSaveDxfJudan = null;
		// SIM
		File fileSaveSimJudan = null;
		// Each output folder is optional; a null File disables that output type.
		File fileSaveDxfHeimen = null;
		File fileSaveShpHeimen = null;
		File fileSaveCsvHeimen = null;
		
		// 保存ファイルオブジェクトの取得
		String pathSaveDxfJudan = dxfSectionFromLas1Dialog.getSaveDxfJudan();
		// An empty path silently disables the output; a folder that does not exist gives a warning
		// and disables only that output, while the others still run.
		if(pathSaveDxfJudan != null && pathSaveDxfJudan.length() > 0){
			fileSaveDxfJudan = new File(pathSaveDxfJudan);
			// チェック
			if(!fileSaveDxfJudan.exists()){
				landReport.report(Reportable.WARNING,
							"DXFファイル保存のフォルダ「" + fileSaveDxfJudan.getAbsolutePath() + "」がありません");
				fileSaveDxfJudan = null;
			}
		}
		
		// シム
		String pathSaveSimJudan = dxfSectionFromLas1Dialog.getSaveSimJudan();
		if(pathSaveSimJudan != null && pathSaveSimJudan.length() > 0){
			fileSaveSimJudan = new File(pathSaveSimJudan);
			// チェック
			if(!fileSaveSimJudan.exists()){
				landReport.report(Reportable.WARNING,
							"SIMA共通フォーマットファイル保存のフォルダ「" + fileSaveSimJudan.getAbsolutePath() + "」がありません");
				fileSaveSimJudan = null;
			}
		}

		// 平面
		String pathSaveDxfHeimen = dxfSectionFromLas1Dialog.getSaveDxfHeimen();
		if(pathSaveDxfHeimen != null && pathSaveDxfHeimen.length() > 0){
			fileSaveDxfHeimen = new File(pathSaveDxfHeimen);
			// チェック
			if(!fileSaveDxfHeimen.exists()){
				landReport.report(Reportable.WARNING,
							"DXFファイル保存のフォルダ「" + fileSaveDxfHeimen.getAbsolutePath() + "」がありません");
				fileSaveDxfHeimen = null;
			}
		}
		
		// シェープ
		String pathSaveShpHeimen = dxfSectionFromLas1Dialog.getSaveShpHeimen();
		if(pathSaveShpHeimen != null && pathSaveShpHeimen.length() > 0){
			fileSaveShpHeimen = new File(pathSaveShpHeimen);
			// チェック
			if(!fileSaveShpHeimen.exists()){
				landReport.report(Reportable.WARNING,
							"シェープファイル保存のフォルダ「" + fileSaveShpHeimen.getAbsolutePath() + "」がありません");
				fileSaveShpHeimen = null;
			}
		}

		// CSV
		String pathSaveCsvHeimen = dxfSectionFromLas1Dialog.getSaveCsvHeimen();
		if(pathSaveCsvHeimen != null && pathSaveCsvHeimen.length() > 0){
			fileSaveCsvHeimen = new File(pathSaveCsvHeimen);
			// チェック
			if(!fileSaveCsvHeimen.exists()){
				landReport.report(Reportable.WARNING,
							"CSVファイル保存のフォルダ「" + fileSaveCsvHeimen.getAbsolutePath() + "」がありません");
				fileSaveCsvHeimen = null;
			}
		}
		
		
		// Outputs are written separately for each section line.
		for(int ii = 0; ii < dataSet.length; ii ++){	// 取得線の数ループ
			process31(dataSet[ii],
				fileSaveDxfJudan, fileSaveSimJudan, fileSaveDxfHeimen, fileSaveShpHeimen,
				fileSaveCsvHeimen, info0Org, info1Org);
		}
		
	}
	
	/*
	 * ファイル保存 1
	 * @param dataSet DataSet
	 * @param fileSaveDxfJudan DXF断面保存フォルダ
	 * @param fileSaveSimJudan SIMA共通フォーマットファイル保存フォルダ
	 * @param fileSaveDxfHeimen DXF点配置保存フォルダ
	 * @param fileSaveShpHeimen シェープファイル保存フォルダ
	 * @param fileSaveCsvHeimen CSV点配置保存フォルダ
	 * @param info0Org オリジナルCheckInfo
	 * @param info1Org 点検成果CheckInfo
	 */
	public void process31(DataSet dataSet,
			File fileSaveDxfJudan, File fileSaveSimJudan, File fileSaveDxfHeimen, File fileSaveShpHeimen,
			File fileSaveCsvHeimen, CheckInfo info0Org, CheckInfo info1Org){
		
		Chk.wrt("DXFSectionFromLas1Action::process31 stat");
		
		// 点群のArrayListが空の場合何もしない
		if(dataSet.arrayListLasPointC0.isEmpty()
		&& dataSet.arrayListLasPointC1.isEmpty())	return;
		
		// 断面図
		if(fileSaveDxfJudan != null){
			// Output order per line is profile DXF, SIMA, plan DXF, shapefile, CSV; each runs only
			// if its folder was accepted in process30.
			processSaveDxfJudan(dataSet, fileSaveDxfJudan, info0Org, info1Org);
		}
		
		// 断面図 SIM
		if(fileSaveSimJudan != null){
			processSaveSimJudan0(dataSet, fileSaveSimJudan, info0Org, info1Org);
		}
		
		// 平面図
		if(fileSaveDxfHeimen != null){
			processSaveDxfHeimen(dataSet, fileSaveDxfHeimen);
		}
		
		// 平面図 シェープ
		if(fileSaveShpHeimen != null){
			processSaveShpHeimen(dataSet, fileSaveShpHeimen);
		}

		// CSV
		if(fileSaveCsvHeimen != null){
			processSaveCsvHeimen0(dataSet, fileSaveCsvHeimen);
		}
		
	}
	
	/*
	 * 平面図DXFファイルの生成
	 * @param dataSet DataSet
	 * @param fileSave 保存フォルダ
	 */
	private void processSaveDxfHeimen(DataSet dataSet, File fileSave){
		
		// 原点点検点　入力LAS配列
		LASPoint[] lasPoint0 = LASPointUtil.systemArraycopy(dataSet.arrayListLasPointC0);
		// A null array means no points on that side; both null means nothing to write.
		LASPoint[] lasPoint1 = LASPointUtil.systemArraycopy(dataSet.arrayListLasPointC1);
		
		// 点群が一つもない場合リターンする
		if(lasPoint0 == null
		&& lasPoint1 == null)	return;
		
		// 点群チェッカー
		PointChecker pointChecker0 = null;
		if(lasPoint0 != null){
			pointChecker0 = LASPointUtil.createPointChecker(lasPoint0);
		}
		
		// 点検成果
		PointChecker pointChecker1 = null;
		if(lasPoint1 != null){
			pointChecker1 = LASPointUtil.createPointChecker(lasPoint1);
		}
		
		// ファイル名生成
		String fileNameDxf = dxfSectionFromLas1Dialog.getFileNamePrefix();
		
		// Name pattern is [prefix_][DXF body name_]layer_平面.dxf; e.g. prefix P, folder mode with
		// body name B and layer L1 gives P_B_L1_平面.dxf.
		String fileNameDxf0 = "";
		
		// 接頭辞
		if(fileNameDxf != null && fileNameDxf.length() > 0){
		
			fileNameDxf0 += fileNameDxf + SAVE_FILE_NAME_SEPARATOR;
		}
		
		// 計測線のファイル
		if(!isAcquisitionLineFileOrFolderFile){
			
			//　計測線のファイル名
			fileNameDxf0 += dataSet.getBodyName() + SAVE_FILE_NAME_SEPARATOR;
		}
		
		// レイヤー名付加(断面図DXFと同じフォルダでも上書きしないよう「平面」を付ける)
		fileNameDxf0 += dataSet.layerName + SAVE_FILE_NAME_SEPARATOR + "平面.dxf";
		
		// DXFファイル
		File fileDxf = new File(fileSave, fileNameDxf0);
		
		// No preset rectangle; the extent comes from updateDataRect after the entities are added.
		DXFData dxfData = new DXFData(null, fileDxf.getName(), fileDxf.getAbsolutePath());
		
		// 色
		Color color0 = dxfSectionFromLas1Dialog.getColor0();
		Color color1 = dxfSectionFromLas1Dialog.getColor1();
		// RGBからDXFの色番号に変換する
		int colNumber0 = DXFColor.getColorNumberRgb(color0.getRGB());
		int colNumber1 = DXFColor.getColorNumberRgb(color1.getRGB());
		
		// レイヤー設定
		dxfData.addLayer("0", 7, 0);	// 0は必須
		// Original and inspection points go to separate layers so they can be told apart in a CAD
		// view.
		dxfData.addLayer(LAYER_NAME_LAS_0, colNumber0, 0);
		dxfData.addLayer(LAYER_NAME_LAS_1, colNumber1, 0);

		// 抽出フラグ
		boolean isOnlyLastPalse = dxfSectionFromLas1Dialog.isOnlyLastPalse();
		
		int rowCount0 = 0;
		// オリジナル
		if(lasPoint0 != null){
			// 登録
			for(int ii = 0; ii < lasPoint0.length; ii ++){
				// With the last-pulse option on, points that are not last pulses are skipped and
				// not counted.
				if(isOnlyLastPalse && !lasPoint0[ii].isLastPalse())	continue;
				
				// Plan output keeps real x, y and z.
				dxfData.addPoint(lasPoint0[ii].x, lasPoint0[ii].y, lasPoint0[ii].z, LAYER_NAME_LAS_0);
				rowCount0++;
			}
		}
		
		int rowCount1 = 0;
		// 点検成果
		if(lasPoint1 != null){
			// 登録
			for(int ii = 0; ii < lasPoint1.length; ii ++){
				if(isOnlyLastPalse && !lasPoint1[ii].isLastPalse())	continue;
				
				dxfData.addPoint(lasPoint1[ii].x, lasPoint1[ii].y, lasPoint1[ii].z, LAYER_NAME_LAS_1);
				rowCount1++;
			}
		}
		
		// ポリラインの追加
		dxfData.addPolyline(dataSet.polyline2dC.createPolyline3d(0), dataSet.layerName);
		
		// Must follow every add call so the written extent includes the points and the section
		// line.
		dxfData.updateDataRect();
		
		ArrayList[][] profileList0 = null;
		
		// Unlicensed runs write a watermarked file.
		boolean isPrintWater = !hasLicense;
		
		if(dxfData.writeToFile(
			fileDxf.getAbsolutePath(),
			profileList0, isPrintWater, landReport)){
			
			// The saved report lists point counts as original, inspection.
			landReport.reportSave(fileDxf
				, "ポイント数 = " + Fmt.insertComma(rowCount0) + " , " + Fmt.insertComma(rowCount1));
		}
	}

	
	/*
	 * 断面図DXFファイルの生成
	 * @param dataSet DataSet
	 * @param fileSave 保存フォルダ
	 * @param info0Org オリジナルCheckInfo
	 * @param info1Org 点検成果CheckInfo
	 */
	public void processSaveDxfJudan(DataSet dataSet, File fileSave, CheckInfo info0Org, CheckInfo info1Org){
		
		Chk.wrt("DXFSectionFromLas1Action::processSaveDxfJudan stat");
		
		// 原点点検点　入力LAS配列
		LASPoint[] lasPoint0 = LASPointUtil.systemArraycopy(dataSet.arrayListLasPointC0);
		LASPoint[] lasPoint1 = LASPointUtil.systemArraycopy(dataSet.arrayListLasPointC1);
		
		// The average elevations are only written to the debug log; the output does not use them.
		if(lasPoint0 != null){
			// 平均Z
			double averageZ0 = 0;
			
			for(int ii = 0; ii < lasPoint0.length; ii ++){
				averageZ0 += lasPoint0[ii].getZ();
			}
			Chk.wrt("DXFSectionFromLas1Action::processSaveDxfJudan lasPoint0 averate z = " + averageZ0 / lasPoint0.length);
		}
		
		if(lasPoint1 != null){
			// 平均Z
			double averageZ1 = 0;
			
			for(int ii = 0; ii < lasPoint1.length; ii ++){
				averageZ1 += lasPoint1[ii].getZ();
			}
			Chk.wrt("DXFSectionFromLas1Action::processSaveDxfJudan lasPoint1 averate z = " + averageZ1 / lasPoint1.length);

		}
		
		// ファイル名生成
		String fileNameDxf = dxfSectionFromLas1Dialog.getFileNamePrefix();
		
		String fileNameDxf0 = "";
		
		// 接頭辞
		if(fileNameDxf != null && fileNameDxf.length() > 0){
		
			fileNameDxf0 += fileNameDxf + SAVE_FILE_NAME_SEPARATOR;
		}
		
		// 計測線のファイル
		if(!isAcquisitionLineFileOrFolderFile){
			
			//　計測線のファイル名
			fileNameDxf0 += dataSet.getBodyName() + SAVE_FILE_NAME_SEPARATOR;
		}
		
		// レイヤー名付加
		fileNameDxf0 += dataSet.layerName + ".dxf";
		
		// Profile name is [prefix_][DXF body name_]layer.dxf, without the 平面 suffix of the plan
		// file.
		File fileDxf = new File(fileSave, fileNameDxf0);
		
		// DXFファイルの保存
		Rect3d exKindRect = new Rect3d();
		// The extent's Z range is fixed at 0 because the profile is drawn flat, with elevation on
		// the Y axis.
		exKindRect.maxZ = 0.0;
		exKindRect.minZ = 0.0;
		DXFData dxfData = new DXFData(exKindRect, fileDxf.getName(), fileDxf.getAbsolutePath());
		
		// 色
		Color color0 = dxfSectionFromLas1Dialog.getColor0();
		Color color1 = dxfSectionFromLas1Dialog.getColor1();
		// RGBからDXFの色番号に変換する
		int colNumber0 = DXFColor.getColorNumberRgb(color0.getRGB());
		int colNumber1 = DXFColor.getColorNumberRgb(color1.getRGB());
		
		// レイヤー設定
		dxfData.addLayer("0", 7, 0);	// 0は必須
		dxfData.addLayer(LAYER_NAME_LAS_0, colNumber0, 0);
		dxfData.addLayer(LAYER_NAME_LAS_1, colNumber1, 0);

		// 左下原点
		double movedX = dataSet.polyline2dC.getFirstX();
		double movedY = dataSet.polyline2dC.getFirstY();
		
		// 延長距離
		double dist = samplingRadius1 * 2;
		
		// 取得線をクローンして両端を延長する
		Polyline2d polyline0 = (Polyline2d)dataSet.polyline2dC.clone();
		// A clone is extended so the DataSet's own line stays unchanged; both ends grow by twice
		// the radius, so points past either end still project onto the line.
		polyline0.extendBoth(dist);
		
		// 矩形
		Rect2d baseRect = new Rect2d();
		
		// 抽出フラグ
		boolean isOnlyLastPalse = dxfSectionFromLas1Dialog.isOnlyLastPalse();
		
		int rowCount0 = 0;
		// オリジナル
		if(lasPoint0 != null){
			// 登録
			for(int ii = 0; ii < lasPoint0.length; ii ++){
				// ラストパルスチェック
				if(isOnlyLastPalse && !lasPoint0[ii].isLastPalse()){
					continue;
				}

				// 線までの距離を計算して、もっとも近い座標を取得
				if(!Geom2d.getNearestPoint(
						lasPoint0[ii].x, lasPoint0[ii].y,
						polyline0.npoints, polyline0.xpoints, polyline0.ypoints)){
					Chk.wrt("DXFSectionFromLas1Action::process31 fail getNearestPoint");
					
					continue;
				}
				
				
				// 交点の座標
				double intersectionX = Geom2d.intersectionX;
				double intersectionY = Geom2d.intersectionY;
				// 距離を取得
				if(!Geom2d.getDistanceOn(
					polyline0.npoints, polyline0.xpoints, polyline0.ypoints,
					intersectionX, intersectionY, true)){
					
					Chk.wrt("DXFSectionFromLas1Action::process31 fail getDistanceOn");
					
					continue;
				}
				
				// Subtracting the added length moves the origin back to the original line start;
				// e.g. radius 0.5 gives dist 1.0, and a foot 3.2 along the extended line gives x =
				// 2.2, while points before the start get negative x.
				double x = Geom2d.distance1 - dist;
				double y = lasPoint0[ii].getZ();

				// Profile coordinates: x is chainage along the line, y is elevation, z is 0.
				dxfData.addPoint(x, y, 0.0, LAYER_NAME_LAS_0);
				
				// 矩形拡張
				baseRect.expand(x, y);
				// Collects the extent of drawn points for the axis frame built below.
				rowCount0 ++;
			}
		}
		
		int rowCount1 = 0;
		// 点検成果
		if(lasPoint1 != null){
			// 登録
			for(int ii = 0; ii < lasPoint1.length; ii ++){
				// ラストパルスチェック
				if(isOnlyLastPalse && !lasPoint1[ii].isLastPalse()){
					continue;
				}

				// 線までの距離を計算して、もっとも近い座標を取得
				if(!Geom2d.getNearestPoint(
						lasPoint1[ii].x, lasPoint1[ii].y,
						polyline0.npoints, polyline0.xpoints, polyline0.ypoints)){
					Chk.wrt("DXFSectionFromLas1Action::process31 fail getNearestPoint");

					continue;
				}
				
				
				// 交点の座標
				double intersectionX = Geom2d.intersectionX;
				double intersectionY = Geom2d.intersectionY;
				// 距離を取得
				if(!Geom2d.getDistanceOn(
					polyline0.npoints, polyline0.xpoints, polyline0.ypoints,
					intersectionX, intersectionY, true)){
					
					Chk.wrt("DXFSectionFromLas1Action::process31 fail getDistanceOn");

					continue;
				}
				
				// Same chainage and elevation mapping as the original side, so both sets share one
				// profile frame.
				double x = Geom2d.distance1 - dist;
				double y = lasPoint1[ii].getZ();

				dxfData.addPoint(x, y, 0.0, LAYER_NAME_LAS_1);

				// 矩形拡張
				baseRect.expand(x, y);
				rowCount1 ++;
			}
		}
		
		// 登録点が一つもない場合リターン
		if(rowCount0 == 0 && rowCount1 == 0)	return;
		
		// ベースの矩形
		Rect2d areaRect = (Rect2d)baseRect.clone();
		// 丸める
		areaRect.expandRoundXy(PROFILE_ROUND_VALUE, PROFILE_ROUND_VALUE);

		// Z目盛り垂直線
		dxfData.addLine(
			0.0, areaRect.minY, 0.0,
			0.0, areaRect.maxY, 0.0,
			"0");

		// Z目盛り水平線
		dxfData.addLine(
			0.0, areaRect.minY, 0.0,
			areaRect.maxX, areaRect.minY, 0.0,
			"0");

		// テキスト追加 左下
		String textZ =  Fmt.fmt(areaRect.minY, 1);
		// The frame is rounded outward by PROFILE_ROUND_VALUE on both axes; the vertical axis sits
		// at x = 0 (the line start), and this label shows the rounded minimum elevation to one
		// decimal.
		dxfData.addText(textZ,
			"STANDARD",
			0.0, areaRect.minY, 0.0,
			TEXT_HEIGHT_VERT, TEXT_HEIGHT_VERT, 0.0,
			false, "0", 256);

		// テキスト追加 左上(Z値)
		textZ =  Fmt.fmt(areaRect.maxY, 1);
		// Labels the top of the vertical axis with the rounded maximum elevation.
		dxfData.addText(textZ,
			"STANDARD",
			0.0, areaRect.maxY, 0.0,
			TEXT_HEIGHT_VERT, TEXT_HEIGHT_VERT, 0.0,
			false, "0", 256);
		
		// テキスト追加 右下(X値)
		textZ =  Fmt.fmt(areaRect.maxX, 1);
		// Labels the right end of the horizontal axis with the rounded maximum chainage.
		dxfData.addText(textZ,
			"STANDARD",
			areaRect.maxX,					// 右端
			areaRect.minY,
			0.0,
			TEXT_HEIGHT_VERT, TEXT_HEIGHT_VERT, 0.0,
			false, "0", 256);
		
		dxfData.updateDataRect();
		
		ArrayList[][] profileList0 = null;
		
		// Watermarked when unlicensed, as with the other writers.
		boolean isPrintWater = !hasLicense;
		
		if(dxfData.writeToFile(
			fileDxf.getAbsolutePath(),
			profileList0, isPrintWater, landReport)){
			
			landReport.reportSave(fileDxf
				, "ポイント数 = " + Fmt.insertComma(rowCount0) + " , " + Fmt.insertComma(rowCount1));
		}
	}

	/*
	 * SIMファイルの生成
	 * @param dataSet dataSet
	 * @param fileSave 保存フォルダ
	 * @param info0Org オリジナルCheckInfo
	 * @param info1Org 点検成果CheckInfo
	 */
	private void processSaveSimJudan0(DataSet dataSet, File fileSave, CheckInfo info0Org, CheckInfo info1Org){
		
		Chk.wrt("DXFSectionFromLas1Action::processSaveSimJudan0 stat");
		
		// 原点点検点　入力LAS配列
		LASPoint[] lasPoint0 = LASPointUtil.systemArraycopy(dataSet.arrayListLasPointC0);
		LASPoint[] lasPoint1 = LASPointUtil.systemArraycopy(dataSet.arrayListLasPointC1);
		
		// 点群が一つもない場合リターンする
		if(lasPoint0 == null
		&& lasPoint1 == null)	return;
		
		// ファイル名生成
		String fileNameSim = dxfSectionFromLas1Dialog.getFileNamePrefix();
		
		String fileNameSim0 = "";
		
		// 接頭辞
		if(fileNameSim != null && fileNameSim.length() > 0){
		
			fileNameSim0 += fileNameSim + SAVE_FILE_NAME_SEPARATOR;
		}
		
		// 計測線のファイル
		if(!isAcquisitionLineFileOrFolderFile){
			
			//　計測線のファイル名
			fileNameSim0 += dataSet.getBodyName() + SAVE_FILE_NAME_SEPARATOR;
		}
		
		// レイヤー名付加
		fileNameSim0 += dataSet.layerName + ".sim";
		
		// SIMファイル
		File fileSim = new File(fileSave, fileNameSim0);
		
		// Name pattern matches the profile DXF with a .sim extension.
		SIMData simData = new SIMData(fileSim.getName(), fileSim.getAbsolutePath());
		
		// 断面
		boolean isSaved = false;
		
		// オリジナル
		if(lasPoint0 != null){
			// Each side adds its own vertical section; isSaved becomes true if either side added
			// one.
			if(processSaveSimJudan1(dataSet, true, lasPoint0, simData)){
				isSaved = true;
			}
		}
		
		// 点検成果
		if(lasPoint1 != null){
			if(processSaveSimJudan1(dataSet, false, lasPoint1, simData)){
				isSaved = true;
			}
		}
		
		// 保存
		if(isSaved){
			// The file is written only when at least one section survived the last-pulse filter.
			SIMWriter simWriter = new SIMWriter();
			
			boolean isPrintWater = !hasLicense;
			
			if(simWriter.writeSimFile(fileSim.getAbsolutePath(), simData, landReport, isPrintWater)){
				landReport.reportSave(fileSim);
			}
		}
	}
	
	/*
	 * SIM保存 1
	 * @param dataSet DataSet
	 * @param isOriginal オリジナルか否か
	 * @param lasPoint LASPoint
	 * @param simData SIM共通フォーマットデータ
	 */
	private boolean processSaveSimJudan1(DataSet dataSet, boolean isOriginal, LASPoint[] lasPoint, SIMData simData){
		// 取得線をクローンして両端を延長する
		double dist = samplingRadius1 * 2;
		// Same extension and offset as the profile DXF, so SIMA chainages match the drawing.
		Polyline2d polyline0 = (Polyline2d)dataSet.polyline2dC.clone();
		polyline0.extendBoth(dist);
		
		// 抽出フラグ
		boolean isOnlyLastPalse = dxfSectionFromLas1Dialog.isOnlyLastPalse();
		
		// 左下原点
		org.jogamp.vecmath.Point2d baseLeftDown = polyline0.getFirstPoint();
		
		// 断面の点
		Polyline2d polyline2d =new Polyline2d(lasPoint.length);
		for(int ii = 0; ii < lasPoint.length; ii ++){
			// ラストパルスチェック
			if(isOnlyLastPalse && !lasPoint[ii].isLastPalse()){
				continue;
			}
			
			// 線までの距離を計算して、もっとも近い座標を取得
			if(!Geom2d.getNearestPoint(
					lasPoint[ii].x, lasPoint[ii].y,
					polyline0.npoints, polyline0.xpoints, polyline0.ypoints)){
				Chk.wrt("DXFSectionFromLas1Action::process31 fail getNearestPoint");
				
				continue;
			}
			
			// 交点の座標
			double intersectionX = Geom2d.intersectionX;
			double intersectionY = Geom2d.intersectionY;
			// 距離を取得
			if(!Geom2d.getDistanceOn(
				polyline0.npoints, polyline0.xpoints, polyline0.ypoints,
				intersectionX, intersectionY, true)){
				
				Chk.wrt("DXFSectionFromLas1Action::process31 fail getDistanceOn");
				
				continue;
			}
			
			// Adds a (chainage, elevation) pair; points failing the filter or either Geom2d call
			// are left out.
			polyline2d.add(Geom2d.distance1 - dist, lasPoint[ii].getZ());
		}

		// 登録点が一つもない場合
		int size = polyline2d.size();
		// Returns false when every point was filtered out, so no empty section is added.
		if(size <= 0)	return false;
		
		// 横軸を昇順に
		polyline2d.sortByX();
		
		// 点群を線に
		double[] xArray = polyline2d.getX();
		double[] yArray = polyline2d.getY();
		// The pairs, sorted by chainage just above, are copied into a Polyline3d so the section
		// runs left to right.
		Polyline3d polyline3d = new Polyline3d(size);
		for(int ii = 0; ii < size; ii ++){
			polyline3d.add(0, xArray[ii], yArray[ii]);
		}
		
		// 接合種類
		int[] simJoin = new int[size];
		for(int ii = 0; ii < simJoin.length; ii ++){
			// Every vertex gets the same join code 2.
			simJoin[ii] = 2;
		}
		
		// 名前
		String name = (isOriginal ? "オリジナル" : "点検測量成果");
		
		// 断面
		SIMVertical simVertical =
			new SIMVertical("1", name, polyline2d, 
			polyline3d, null, simJoin, simData, 0);
		
		// Both sections go into the same SIMData and so into one file.
		simData.addVertical(simVertical);

		return true;
	}
	
	/*
	 * SHPファイル生成
	 * @param dataSet DataSet
	 * @param fileSave シェープファイル保存フォルダ
	 */
	private void processSaveShpHeimen(DataSet dataSet, File fileSave){
		
		// 原点点検点　入力LAS配列
		LASPoint[] lasPoint0 = LASPointUtil.systemArraycopy(dataSet.arrayListLasPointC0);
		LASPoint[] lasPoint1 = LASPointUtil.systemArraycopy(dataSet.arrayListLasPointC1);
		
		// 点群が一つもない場合リターンする
		if(lasPoint0 == null
		&& lasPoint1 == null)	return;
		
		// ファイル名生成
		String fileNameShp = dxfSectionFromLas1Dialog.getFileNamePrefix();
		
		String fileNameShp0 = "";
		
		// 接頭辞
		if(fileNameShp != null && fileNameShp.length() > 0){
		
			fileNameShp0 += fileNameShp + SAVE_FILE_NAME_SEPARATOR;
		}
		
		// 計測線のファイル
		if(!isAcquisitionLineFileOrFolderFile){
			
			//　計測線のファイル名
			fileNameShp0 += dataSet.getBodyName() + SAVE_FILE_NAME_SEPARATOR;
		}
		
		// レイヤー名付加
		fileNameShp0 += dataSet.layerName + ".shp";
		
		// シェープファイル
		File fileShp = new File(fileSave, fileNameShp0);
		
		// 色
		Color color0 = dxfSectionFromLas1Dialog.getColor0();	// オリジナル
		Color color1 = dxfSectionFromLas1Dialog.getColor1();	// 点検成果
		// RGBから色分けコードに変換
		String colorStringDecide0 = FileColor.encodeColorForDecideColor(color0);
		String colorStringDecide1 = FileColor.encodeColorForDecideColor(color1);
		
		// 名前
		String[] name = new String[6];
		// Six parallel arrays define the attribute table; each field's name, type and width sit at
		// the same index.
		char[] fieldType = new char[6];
		int[] length = new int[6];
		int[] decimalLength = new int[6];
		int[] maxLength = new int[6];
		int[] minLength = new int[6];
		int fieldCount = 0;
		// 0 類型
		name[fieldCount] = FIELD_NAME_TYPE;
		fieldType[fieldCount] = 'C';
		// Width 10 holds the longer type value INSPECTION (ORIGINAL is 8 characters).
		length[fieldCount] = 10;	// INSPECTION
		fieldCount ++;
		// 1	LASファイル名
		name[fieldCount] = FIELD_NAME_FILE_NAME;
		fieldType[fieldCount] = 'C';	
		
		// Relies on process20 having recorded the longest LAS file name, so no file name is cut
		// off.
		length[fieldCount] = maxLengthFileName_private;	
		
		fieldCount ++;
		// 2	点群発生源 ID
		name[fieldCount] = FIELD_NAME_POINT_SOURSE_ID;
		// Numeric fields: source ID width 5, return number and number of returns width 2; decimal
		// and min/max arrays stay 0.
		fieldType[fieldCount] = 'N';
		length[fieldCount] = 5;
		fieldCount ++;
		// 3	折返し点
		name[fieldCount] = FIELD_NAME_RETURN_NUMBER;
		fieldType[fieldCount] = 'N';
		length[fieldCount] = 2;
		fieldCount ++;
		// 4	折返し点の数
		name[fieldCount] = FIELD_NAME_NUMBER_OF_RETURN;
		fieldType[fieldCount] = 'N';
		length[fieldCount] = 2;
		fieldCount ++;
		// 5	色
		name[fieldCount] = FIELD_NAME_COLOR;
		fieldType[fieldCount] = 'C';
		length[fieldCount] = 7;	// 色コード16進
		
		// データ生成
		SHPData shpData = new SHPData(11, fileShp.getName(), fileShp.getAbsolutePath(), name, fieldType, length, decimalLength, maxLength, minLength, landReport);
		// Records are added below, after the data is made editable.
		shpData.setEditable();
		
		// 抽出フラグ
		boolean isOnlyLastPalse = dxfSectionFromLas1Dialog.isOnlyLastPalse();
		
		int rowCount0 = 0;
		int rowCount1 = 0;
		// オリジナル
		if(lasPoint0 != null){
			// 登録
			for(int ii = 0; ii < lasPoint0.length; ii ++){
				// ラストパルスチェック
				if(isOnlyLastPalse && !lasPoint0[ii].isLastPalse()){
					continue;
				}
				
				// Attributes are set in the order the fields were defined.
				SHPRecord shpRecord = shpData.createNewRecord();
				
				// 順番固定
				shpRecord.setAttributeString(FIELD_NAME_TYPE, LAYER_NAME_LAS_0);
				// The file name comes from the tag set on the point in process22.
				shpRecord.setAttributeString(FIELD_NAME_FILE_NAME, (String)lasPoint0[ii].getTemporary());// ファイル名
				shpRecord.setAttributeInt(FIELD_NAME_POINT_SOURSE_ID, lasPoint0[ii].getPointSourceID());
				shpRecord.setAttributeInt(FIELD_NAME_RETURN_NUMBER, lasPoint0[ii].getReturnNumber());
				shpRecord.setAttributeInt(FIELD_NAME_NUMBER_OF_RETURN, lasPoint0[ii].getNumberOfReturns());
				shpRecord.setAttributeString(FIELD_NAME_COLOR, colorStringDecide0);
				// Each record holds one point with the point's real x, y and z.
				shpRecord.addElement(
					new SHPPoint(lasPoint0[ii].getX(), lasPoint0[ii].getY(), lasPoint0[ii].getZ(), true, true, shpRecord)
				);
					
				shpData.addRecord(shpRecord);
				rowCount0 ++;
			}
		}
		
		// 点検成果
		if(lasPoint1 != null){
			// 登録
			for(int ii = 0; ii < lasPoint1.length; ii ++){
				// ラストパルスチェック
				if(isOnlyLastPalse && !lasPoint1[ii].isLastPalse()){
					continue;
				}
				
				SHPRecord shpRecord = shpData.createNewRecord();
				
				// 順番固定
				shpRecord.setAttributeString(FIELD_NAME_TYPE, LAYER_NAME_LAS_1);
				shpRecord.setAttributeString(FIELD_NAME_FILE_NAME, (String)lasPoint1[ii].getTemporary());// ファイル名
				shpRecord.setAttributeInt(FIELD_NAME_POINT_SOURSE_ID, lasPoint1[ii].getPointSourceID());
				shpRecord.setAttributeInt(FIELD_NAME_RETURN_NUMBER, lasPoint1[ii].getReturnNumber());
				shpRecord.setAttributeInt(FIELD_NAME_NUMBER_OF_RETURN, lasPoint1[ii].getNumberOfReturns());
				shpRecord.setAttributeString(FIELD_NAME_COLOR, colorStringDecide1);
				shpRecord.addElement(
					new SHPPoint(lasPoint1[ii].getX(), lasPoint1[ii].getY(), lasPoint1[ii].getZ(), true, true, shpRecord)
				);
					
				shpData.addRecord(shpRecord);
				rowCount1 ++;
			}
		}
		
		// Watermarked when unlicensed.
		boolean isPrintWater = !hasLicense;
		
		// 保存
		if(SHPWriteUtil.writeShpFile(shpData, fileShp, landReport, "ポイント数 = " + Fmt.insertComma(rowCount0) + " , " + Fmt.insertComma(rowCount1), isPrintWater)){
			// 座標系番号
			int coordSystemNumber = dxfSectionFromLas1Dialog.getCoordSystemNumber();
			// The .prj file is written only after the shapefile was saved, using the dialog's
			// coordinate system number.
			PRJWriter.writePrjFile(shpData.getFullName(), coordSystemNumber, landReport);
		}
		
	}

	/*
	 * CSVファイルの生成
	 * @param dataSet DataSet
	 * @param fileSave CSV保存フォルダ
	 */
	private void processSaveCsvHeimen0(DataSet dataSet, File fileSave){
		
		// 原点点検点　入力LAS配列
		LASPoint[] lasPoint0 = LASPointUtil.systemArraycopy(dataSet.arrayListLasPointC0);
		LASPoint[] lasPoint1 = LASPointUtil.systemArraycopy(dataSet.arrayListLasPointC1);
		
		// 点群が一つもない場合リターンする
		if(lasPoint0 == null
		&& lasPoint1 == null)	return;
		
		// ファイル名生成
		String fileNameSurvey = dxfSectionFromLas1Dialog.getFileNamePrefix();
		
		String fileNameSurvey0 = "";
		
		// 接頭辞
		if(fileNameSurvey != null && fileNameSurvey.length() > 0){
		
			fileNameSurvey0 += fileNameSurvey + SAVE_FILE_NAME_SEPARATOR;
		}
		
		// 計測線のファイル
		if(!isAcquisitionLineFileOrFolderFile){
			
			//　計測線のファイル名
			fileNameSurvey0 += dataSet.getBodyName() + SAVE_FILE_NAME_SEPARATOR;
		}
		
		// レイヤー名付加
		fileNameSurvey0 += dataSet.layerName + SAVE_FILE_NAME_SEPARATOR;
		
		// オリジナル
		if(lasPoint0 != null){
			// 名前追加
			String fileNameCsv0 = fileNameSurvey0 + "オリジナルデータ";
			// CSVファイル
			File fileCsv = new File(fileSave, fileNameCsv0 + ".csv");
			
			// Each side gets its own CSV, named with a オリジナルデータ or 点検測量成果 suffix.
			processSaveCsvHeimen1(lasPoint0, fileCsv);
		}
		
		// 点検成果
		if(lasPoint1 != null){
			// 名前追加
			String fileNameCsv1 = fileNameSurvey0 + "点検測量成果";
			// CSVファイル
			File fileCsv = new File(fileSave, fileNameCsv1 + ".csv");
			
			processSaveCsvHeimen1(lasPoint1, fileCsv);
		}
	}

	/*
	 * ＣＳＶファイル生成 1
	 * @param lasPoint LASPoint
	 * @param fileCsv CSVファイル
	 */
	private void processSaveCsvHeimen1(LASPoint[] lasPoint, File fileCsv){
		
		// The CSV writes every collected point; unlike the other outputs it ignores the last-pulse
		// option.
		try{
			FileOutputStream fileOutputStream = new FileOutputStream(fileCsv);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			PrintStream printStream = new PrintStream(bufferedOutputStream);
			
			// ヘッダー
			printStream.println("数学X(東西),数学Y(南北),標高");
			// ポイント
			for(int ii = 0; ii < lasPoint.length; ii ++){
				// Each row is x, y, elevation with three decimals.
				printStream.println(Fmt.fmt(lasPoint[ii].x, DECIMAL_PLACE_3)
					+ "," + Fmt.fmt(lasPoint[ii].y, DECIMAL_PLACE_3)
					+ "," + Fmt.fmt(lasPoint[ii].z, DECIMAL_PLACE_3));
			}
			
			// Closing flushes the buffered stream before the save is reported.
			printStream.close();
			
			landReport.reportSave(fileCsv, "点数=" + Fmt.insertComma(lasPoint.length));
			
		}catch(FileNotFoundException e){
			// Only a failure to open the file is caught and reported as a warning.
			landReport.report(Reportable.WARNING, fileCsv.getAbsolutePath() + "を保存のため開くことができません");
		}
	}
	
	/*
	 * 取得線ごとの断面データ
	 */
	private class DataSet{
		
		/** 取得線のDXFデータ */
		DXFData dxfData;
		
		/** レイヤー名 */
		String layerName;
		
		/** 取得線 */
		Polyline2d polyline2dC;
		
		/** 取得線の矩形を横範囲分広げたもの */
		Rect2d rect2dExpand;
		
		/** オリジナルの点群 */
		ArrayList arrayListLasPointC0 = new ArrayList<>(1000000);
		
		/** 点検成果の点群 */
		ArrayList arrayListLasPointC1 = new ArrayList<>(1000000);
		
		/**
		 * Reads the outer samplingRadius1, so DataSets must be built after process01 sets it.
		 */
		DataSet(DXFData dxfData, String layerName, Polyline2d polyline2dC){
			this.dxfData = dxfData;
			this.layerName = layerName;
			this.polyline2dC = polyline2dC;
			
			// The line's bounding box is widened by the radius on every side; e.g. x 100 to 200
			// and y 50 to 60 with radius 2 becomes 98 to 202 and 48 to 62, matching the quick
			// rejection in process22.
			rect2dExpand = new Rect2d();
			rect2dExpand.expand(polyline2dC);
			rect2dExpand.minX -= samplingRadius1;
			rect2dExpand.minY -= samplingRadius1;
			rect2dExpand.maxX += samplingRadius1;
			rect2dExpand.maxY += samplingRadius1;
		}
		
		/*
		 * 取得線のファイル名(拡張子なし)
		 */
		String getBodyName(){
			// Used in output file names only in folder mode, to tell apart lines from different
			// DXF files.
			return StringUtil.getBodyName(dxfData.getFileName());
		}
	}
}
