/*
 * Compares control-point elevations from a SIM file with LAS point-cloud elevations around each
 * point, and writes an elevation CSV, per-point coordinate CSVs and per-point DXF files.
 * processDialog or processDialogForBatch prepares the dialog, then process00 runs process01
 * through process04: read the options, resolve the LAS file or folder, read the SIM points, then
 * stream every LAS point through processLasPoint. processLasPoint and the inner classes rely on
 * the _private fields, which hold the control points, the current LAS bounding box and the current
 * LAS body name only while LAS files are read. The output writers run after all LAS files are
 * read, because they read the points each control point has collected.
 */
package ixdefen.main.las;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLayerUtil;
import ixdefen.file.las.LASContainer;
import ixdefen.file.las.LASFileFilter;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASReader;
import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMPoint;
import ixdefen.file.sim.SIMReadUtil;
import ixdefen.geometry.Circle2d;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.FileFileUtil;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
	５	<br>
	８ 写真測量の作業規程の準用に関する運用基準２　データの品質管理<br>
	(1)	調整点の検証精度管理<br>
	【附属資料10-1】調整点検証精度管理表(標高)
 */
public class LASGetAltitudeDifference11Action extends WelraTroAction implements LASContainer{
	private static final long serialVersionUID = 1L;
	
	/** メニュー名 */
	public static final String MENU_NAME_1 = "様式10-1 調整点検証精度管理表(標高)";
	
	/** ダイアログ */
	private LASGetAltitudeDifference11Dialog lasGetAltitudeDifference11Dialog;
	
	/** ライセンスがない場合　LASのポイント数制限 */
	private static final int MAX_LAS_POINT_SIZE_10_WITHOUT_LICENSE = 10;
	
	/** 小数点以下桁数3 */
	private static final int DECIMAL_PLACE_3 = 3;
	
	/** 丸の中からデータを探すか */
	private boolean isSearchCircle_private;
	
	/** 丸の柱（円柱） 中からデータを探すか */
	private boolean isSearchCylinder_private;
	
	/** 丸の柱（円柱） 高さ */
	private double cylinderHeight_private = 0;
	
	/** シムデータ（計測点） */
	private DataSetSim[] dataSetSim_private;
	
	/** LASの外接立体 */
	private Rect3d rect3d_private;
	
	/** LASの図形名 ファイル名から */
	private String bodyNameLas_private;
	
	public LASGetAltitudeDifference11Action(String menuName, boolean isSeparator, AppMediator appMediator) {
		super(menuName, isSeparator, appMediator);
	}//LASGetAltitudeDifference11Action(String menuName, boolean isSeparator, AppMediator appMediator)
	
	/**
	 * Only ever sets the inherited hasLicense flag to true when AppOpt reports a license. It never
	 * sets it back to false.
	 */
	private void processCheckLicense() {
		if(AppOpt.isLicenseOK()){
			hasLicense = true;
		}//if(AppOpt.isLicenseOK())
	}//processCheckLicense()
	
	/**
	 * Returns false when the user declines the point-limited run or cancels the dialog. True means
	 * the dialog holds the settings that process01 reads next.
	 */
	@Override
	public boolean processDialog() {
		// Check Licence - Start
		processCheckLicense();
		if(hasLicense){
		}else{
			// Without a license, each control point keeps at most
			// MAX_LAS_POINT_SIZE_10_WITHOUT_LICENSE points per LAS file (see
			// DataSetLas.addPoint3d). The user must accept that here or nothing runs.
			boolean isOK_2 = appMediator.showConfirmDialog(menuName, "ライセンスが設定されていないので、参照するLASのポイント数を制限します");
			if(isOK_2){
			}else{
				return false;
			}//if(isOK_2)
		}//if(hasLicense)
		// Check Licence - End
		
		String className = Util.getClassName();
		
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only on first use. Later calls just
		// re-initialize it, so it keeps the position the user left it in.
		if(lasGetAltitudeDifference11Dialog == null){
			lasGetAltitudeDifference11Dialog = new LASGetAltitudeDifference11Dialog(menuName, className, null, appMediator);
			lasGetAltitudeDifference11Dialog.initialize();
			lasGetAltitudeDifference11Dialog.pack();
			lasGetAltitudeDifference11Dialog.setLocationToCenter(landFrame);
		}else{
			lasGetAltitudeDifference11Dialog.initialize();
		}//if
		lasGetAltitudeDifference11Dialog.setVisible(true);
		
		// isOK is read only after setVisible returns, so it reflects the button the user pressed
		// in this run.
		if(lasGetAltitudeDifference11Dialog.isOK() == false){
			return false;
		}//if
		
		return true;
	}//processDialog()
	
	/**
	 * Batch counterpart of processDialog: it sets up the dialog from an ini file but never shows
	 * it and asks no license question. On reuse, updateIni is called before initialize so the new
	 * ini values are the ones loaded.
	 */
	public void processDialogForBatch(File fileIni, Reportable landReport) {
		
		// Check Licence
		processCheckLicense();
		String className = Util.getClassName();
		
		LandFrame landFrame = appMediator.getLandFrame();
		if(lasGetAltitudeDifference11Dialog == null){
			lasGetAltitudeDifference11Dialog = new LASGetAltitudeDifference11Dialog(menuName, className, fileIni, appMediator);
			lasGetAltitudeDifference11Dialog.initialize();
			lasGetAltitudeDifference11Dialog.pack();
			lasGetAltitudeDifference11Dialog.setLocationToCenter(landFrame);
		}else{
			lasGetAltitudeDifference11Dialog.updateIni(true, fileIni);
			lasGetAltitudeDifference11Dialog.initialize();
		}//if
	}//processDialogForBatch(File fileIni, Reportable landReport)
	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public boolean process00(CheckInfo infoSim, CheckInfo infoLas, Rect3d rectBoxSim) {
		// Always returns true. Problems are only reported through landReport or warning dialogs.
		process01(infoSim, infoLas, rectBoxSim);
		return true;
	}//process00(CheckInfo infoSim, CheckInfo infoLas, Rect3d rectBoxSim)
	
	private void process01(CheckInfo infoSim, CheckInfo infoLas, Rect3d rectBoxSim) {
		
		// Unlicensed runs still proceed, but this warning is written into the report so the output
		// is marked as point-limited.
		if(hasLicense){
		}else{
			String message = menuName + " - ライセンスが設定されていません";
			landReport.report(Reportable.WARNING, message);
		}//if(hasLicense)
		
		isSearchCircle_private = lasGetAltitudeDifference11Dialog.isSearchCircle();
		isSearchCylinder_private = lasGetAltitudeDifference11Dialog.isSearchCylinder();
		// The height is 0 when cylinder mode is off. The DataSetSim cube built from it is then
		// never consulted, because processLasPoint checks the cube only in cylinder mode.
		cylinderHeight_private = isSearchCylinder_private ? lasGetAltitudeDifference11Dialog.getCylinderHeight() : 0;
		
		landReport.report(Reportable.REPORT, "基準点を中心とする円 = " + isSearchCircle_private);
		landReport.report(Reportable.REPORT, "基準点を中心とする円柱 = " + isSearchCylinder_private);
		if(isSearchCylinder_private){
			landReport.report(Reportable.REPORT, "基準点を中心とする円柱の高さ = " + cylinderHeight_private);
		}//if
		
		// The finally block clears the shared state even if reading throws. This keeps a stale
		// control-point array or LAS name from leaking into a later run.
		try{
			process02(infoSim, infoLas, rectBoxSim);
		}finally{
			dataSetSim_private = null;
			
			rect3d_private = null;
			bodyNameLas_private = null;
		}//try

		return ;
	}//process01(CheckInfo infoSim, CheckInfo infoLas, Rect3d rectBoxSim)
	
	/**
	 * ファイルまたはフォルダで分岐
	 */
	private void process02(CheckInfo infoSim, CheckInfo infoLas, Rect3d rectBoxSim) {
		// When the path is empty, the LAS file list stays null and process03 still runs. The
		// outputs then list the control points with no LAS points.
		if(lasGetAltitudeDifference11Dialog.isFileOrFolderFile()) {
			// ファイル
			File[] fileListIn = null;
			
			String filePathFolder = lasGetAltitudeDifference11Dialog.getOpenLas();
			if(filePathFolder == null || filePathFolder.length() <= 0) {
			}else {
				File fileInputLas = new File(filePathFolder);
				if(fileInputLas.exists()) {
				}else {
					appMediator.showWarningDialog("ファイル[" + filePathFolder + "]がありません");
					return;
				}//if(fileInputLas.exists())
				
				if(fileInputLas.isFile()) {
				}else {
					appMediator.showWarningDialog("ファイル[" + filePathFolder + "]はファイルではありません");
					return ;
				}//if(fileInputLas.isFile())			
				landReport.report(Reportable.REPORT, "入力LASファイル " + fileInputLas.getAbsolutePath());
				
				fileListIn = new File[1];
				fileListIn[0] = fileInputLas;
			}//if
			
			process03(fileListIn, infoSim, infoLas, rectBoxSim);
		}else {
			// フォルダ
			File[] fileInputLasArray = null;
			
			String filePathFolder = lasGetAltitudeDifference11Dialog.getOpenLas();
			if(filePathFolder == null || filePathFolder.length() <= 0) {
			}else {
				File folderInputLas = new File(filePathFolder);
				// A null folder listing stops the run before the SIM file is even read, so no
				// output is written.
				fileInputLasArray = LASFileFilter.listLasFiles(folderInputLas, landReport);
				if(fileInputLasArray == null) {
					return ;
				}//if
				landReport.report(Reportable.REPORT, "入力フォルダ= " + folderInputLas.getAbsolutePath());
			}//if
			
			process03(fileInputLasArray, infoSim, infoLas, rectBoxSim);
		}//if(lasGetAltitudeDifference11Dialog.isFileOrFolderFile())
	}//process02(CheckInfo infoSim, CheckInfo infoLas, Rect3d rectBoxSim)
	
	/**
	 * Order matters: the SIM points must exist before LAS reading, because every LAS point is
	 * matched against them. Outputs come last because they read what was collected. A null SIM
	 * result skips everything.
	 */
	private void process03(File[] fileLasSelected, CheckInfo infoSim, CheckInfo infoLas, Rect3d rectBoxSim) {
		// Read SIM FILE
		DataSetSim[] dataSetSim = processOpenSim0(infoSim);
		if(dataSetSim == null) {
			return ;
		}//if
		
		Chk.wrt("LASGetAltitudeDifference11Action::process03 dataSetSim.length = " + dataSetSim.length);
		
		// LAS
		process04(fileLasSelected, dataSetSim, infoSim, infoLas, rectBoxSim);
		
		// Output CSV 1
		processSaveCsvElev(dataSetSim);
		
		// Output CSV 2
		processSaveCsvCoord0(dataSetSim);
		
		// Output DXF
		processSaveDxf0(dataSetSim);
	}//process03(File[] fileLasSelected, CheckInfo infoSim, CheckInfo infoLas, Rect3d rectBoxSim)
	
	private void process04(File[] fileLasSelected, DataSetSim[] dataSetSim, CheckInfo infoSim, CheckInfo infoLas, Rect3d rectBoxSim) {
		// Must be set before readLasFile, because the reader calls processLasPoint, which loops
		// over this array.
		dataSetSim_private = dataSetSim;
		
		if(fileLasSelected != null) {
			// Progress fields inherited from the base action: the total file count, a label such
			// as "2 / 5 path", and the zero-based current index.
			measureCountAll = fileLasSelected.length;
					
			for (int i = 0; i < fileLasSelected.length; i++) {
				measureString0 = (i + 1) + " / " + fileLasSelected.length + " " + fileLasSelected[i].getAbsolutePath();
				measureCountCurrent = i;
						
				// A fresh bounding box and body name are set for each file. The body name becomes
				// the key under which each control point stores this file's points, keeping files
				// apart.
				rect3d_private = new Rect3d();
				bodyNameLas_private = StringUtil.getBodyName(fileLasSelected[i].getName());
						
				LASReader lasReader = new LASReader();
						
				LandFrame landFrame = appMediator.getLandFrame();
				boolean isUnitMeter = false;
						
				// LAS -> DataSetLas[]
				lasReader.readLasFile(fileLasSelected[i], this, landReport, isUnitMeter, landFrame);
						
				// LAS範囲を追加
				if(rect3d_private.isValid()) {
					// The LAS extent is registered in infoLas with a 1-based item number matching
					// the file's position in the list, and only if the box received points.
					Polyline3d boxDefault = rect3d_private.createPolyline3dBox1();
					Point3d pointIn = rect3d_private.createPoint3d();
					infoLas.addInfo(i + 1, "lasの範囲 " + fileLasSelected[i].getName(), boxDefault, pointIn, boxDefault);
				}//if(rect3d_private.isValid())
						
				// Cleared after each file so that any callback outside a file read skips the box
				// expansion.
				rect3d_private = null;
				bodyNameLas_private = null;
						
				appMediator.showReportLastRow();
			}//for(int i = 0; i < fileLasSelected.length; i++)
		}//if
		
		dataSetSim_private = null;
	}//process04(File[] fileLasSelected, DataSetSim[] dataSetSim, CheckInfo infoSim, CheckInfo infoLas, Rect3d rectBoxSim)
	
	/**
	 * LAS（点群）１点ごとに呼ばれる<br>
	 * 
	 * @param lasHeader
	 * @param x 絶対座標のＸ（東）
	 * @param y 絶対座標のＹ（北）
	 * @param z 絶対座標のＺ（上）
	 * @param intensity 反射強度
	 * @param returnFlags
	 * @param classFlags
	 * @param scanAngle
	 * @param userData
	 * @param pointFlags
	 * @param sourceId
	 * @param rawValue1
	 * @param gpsTime
	 * @param red
	 * @param green
	 * @param blue
	 * @param colorCode
	 * @param extraBytes
	 */
	public void processLasPoint(LASHeader lasHeader, double x, double y, double z, int intensity, byte returnFlags,
			byte classFlags, byte scanAngle, byte userData, byte pointFlags, short sourceId, int rawValue1,
			double gpsTime, int red, int green, int blue, int colorCode, byte[] extraBytes) {	
		// Each LAS point is offered to every control point, so the work is LAS points times
		// control points. Each DataSetSim applies its own distance filter.
		for(int i = 0; i < dataSetSim_private.length; i++) {
			dataSetSim_private[i].processLasPoint(bodyNameLas_private, x, y, z);
		}//for(int i = 0; i < dataSetSim_private.length; i++)
		
		if(rect3d_private != null) {
			// LASの外接立体を拡張
			rect3d_private.expand(x, y, z);
		}//if
	}//processLasPoint(LASHeader lasHeader, double x, double y, double z, int intensity, byte returnFlags, ...)
	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	
	private class DataSetSim{
		/**
		 * One DataSetSim per SIM control point: it keeps the point's original strings and
		 * coordinates, its search shapes, and the LAS points found near it, grouped by LAS file.
		 */
		private SIMPoint simPoint;
		
		private String stringX;
		private String stringY;
		private String stringZ;
		
		/**
		 * radius2 is the squared search radius, so the distance test in processLasPoint needs no
		 * square root.
		 */
		double radius1;
		double radius2;
		
		double referX;
		double referY;
		double referZ;
		
		/**
		 * The square bounds the search circle. The cube has the same square in plan and a z range
		 * of referZ plus or minus half the cylinder height. For example, referZ 10.0 with height
		 * 2.0 gives z from 9.0 to 11.0.
		 */
		private Rect2d rect2dSquare;
		private Rect3d rect3dCube;
		
		/**
		 * Maps a LAS body name to the DataSetLas holding this control point's points from that
		 * file. Entries are created lazily.
		 */
		private HashMap hashMap = new HashMap();
		
		DataSetSim(SIMPoint simPoint){
			this.simPoint = simPoint;
			
			this.stringX = simPoint.getStrX();
			this.stringY = simPoint.getStrY();
			this.stringZ = simPoint.getStrZ();
			
			referX = simPoint.getCoordX();
			referY = simPoint.getCoordY();
			referZ = simPoint.getCoordZ();
			
			// The radius is read from the dialog when each DataSetSim is built, so the dialog must
			// be initialized before processOpenSim0 runs.
			radius1 = lasGetAltitudeDifference11Dialog.getRadius01();;
			radius2 = radius1 * radius1;
			
			rect2dSquare = new Rect2d(referX - radius1, referY - radius1, referX + radius1, referY + radius1);
			
			// cylinderHeight_private must already be set when this runs; process01 sets it before
			// reaching processOpenSim0.
			rect3dCube = new Rect3d(referX - radius1, referY - radius1, referZ - cylinderHeight_private/2d, referX + radius1, referY + radius1, referZ + cylinderHeight_private/2d);;
		}//DataSetSim(SIMPoint simPoint)
		
		public final int getPointNumber() {
			return simPoint.getPointNumber();
		}//getPointNumber()
		
		/**
		 * Falls back to the point number when the name is null or empty. The result is also used
		 * as the CSV and DXF file name, so two points with the same name write to the same file
		 * and the later one replaces the earlier.
		 */
		String getPointName() {
			String result = simPoint.getPointName();
			if(result == null || result.length() <= 0) {
				result = Integer.toString(simPoint.getPointNumber());
			}//if
			
			return result;
		}//getPointName()
		
		double getCoordX() {
			return simPoint.getCoordX();
		}//getCoordX()
		
		double getCoordY() {
			return simPoint.getCoordY();
		}//getCoordY()
		
		double getCoordZ() {
			return simPoint.getCoordZ();
		}//getCoordZ()
		
		String getStringZ() {
			return stringZ;
		}//getStringZ()
		
		double getReferZ() {
			return referZ;
		}//getReferZ()
		
		/**
		 * In circle mode the square is a quick pre-test, and in cylinder mode the cube also limits
		 * z. In every mode the exact horizontal circle test follows. For example, reference
		 * (100,200) and radius 1: point (100.8,200.7) passes the square, but 0.64+0.49=1.13 > 1,
		 * so it is rejected.
		 */
		void processLasPoint(String bodyNameLas, double x, double y, double z) {
			if(isSearchCircle_private) {
				if(rect2dSquare == null) {
					return ;
				}//if
				
				if(rect2dSquare.isInsideOn(x, y)) {
				}else {
					return ;
				}//if
			}//if(isSearchCircle_private)
			
			if(isSearchCylinder_private) {
				if(rect3dCube == null) {
					return ;
				}//if
				
				if(rect3dCube.isInsideOn(x, y, z)) {
				}else {
					return ;
				}//if
			}//if(isSearchCylinder_private)
			
			// 2D or 3D ok
			double dx = x - referX;
			double dy = y - referY;
			
			// The comparison is strict, so a point exactly on the circle is kept.
			if(dx * dx + dy * dy> radius2) {
				return ;
			}//if
		
			// The first accepted point from a LAS file creates that file's bucket; later points
			// from the same file are appended to it.
			DataSetLas dataSetLas = (DataSetLas)hashMap.get(bodyNameLas);
			if(dataSetLas == null) {
				dataSetLas = new DataSetLas(bodyNameLas);
				hashMap.put(bodyNameLas, dataSetLas);
			}//if(dataSetLas == null)
			
			Point3d point3d = new Point3d(x, y, z);			
			dataSetLas.addPoint3d(point3d);
		}//processLasPoint(String bodyNameLas, double x, double y, double z)
		
		/**
		 * Returns null rather than an empty array when no point matched. A new array is built on
		 * each call, sorted by LAS body name, so outputs list files in name order.
		 */
		DataSetLas[] getDataSetLas() {
			if(hashMap.isEmpty()) {
				return null;
			}//if
			
			Object[] objects = hashMap.values().toArray();
			DataSetLas[] result = new DataSetLas[objects.length];
			System.arraycopy(objects, 0, result, 0, objects.length);
			Arrays.sort(result);
			
			return result;
		}//getDataSetLas()
		
		/**
		 * Returns the mean z of every kept point across all LAS files, or -999 when there are
		 * none. For example, z values 10.1 and 10.3 give 10.2. Callers check getDataSetLas
		 * separately rather than testing for -999.
		 */
		double getLasAverageZ() {
			DataSetLas[] dataSetLas = getDataSetLas();
			if(dataSetLas == null || dataSetLas.length == 0) {
				return -999;
			}//if
			
			double result = 0;
			double countPoint = 0;
			
			for (int i = 0; i < dataSetLas.length; i++) {
				Point3d[] point3dLas = dataSetLas[i].createPoint3dLas();
				if(point3dLas != null) {
					for(int d = 0; d < point3dLas.length; d++) {
						result += point3dLas[d].z;
						countPoint++;
					}//for(int d = 0; d < point3dLas.length; d++)
				}//if
			}//for(int i = 0; i < dataSetLas.length; i++)
			
			if(countPoint == 0) {
				return -999;
				
			}//if(countPoint == 0)
			
			result /= countPoint;
			
			return result;
		}//getLasAverageZ()
		
	}//class DataSetSim
	
	/**
	 * Holds the LAS points one control point collected from one LAS file. Sorting uses the body
	 * name, which is unique within a DataSetSim map, so no two entries compare equal.
	 */
	private class DataSetLas implements Comparable{
		private final String bodyNameLas;
		private ArrayList arrayListPoint3d = new ArrayList(100);
		
		DataSetLas(String bodyNameLas){
			this.bodyNameLas = bodyNameLas;
		}//DataSetLas(String bodyNameLas)

		@Override
		public int compareTo(Object other) {
			DataSetLas dataSetLas = (DataSetLas)other;
			return bodyNameLas.compareTo(dataSetLas.bodyNameLas);
		}//compareTo(Object other)
		
		String getBodyNameLas() {
			return bodyNameLas;
		}//getBodyNameLas
		
		/**
		 * Without a license, points beyond the limit are silently dropped, so the first ten
		 * accepted in file order are kept per control point and per file.
		 */
		void addPoint3d(Point3d point3d) {
			if(hasLicense) {
			}else {
				// ライセンス無し
				int count = arrayListPoint3d.size();
				if(count >= MAX_LAS_POINT_SIZE_10_WITHOUT_LICENSE) {
					return ;
				}//if
			}//if(hasLicense)
			
			arrayListPoint3d.add(point3d);
		}//addPoint3d(Point3d point3d)
		
		/**
		 * Returns null for an empty list, and a new array on each call.
		 */
		Point3d[] createPoint3dLas() {
			if(arrayListPoint3d.isEmpty()) {
				return null;
			}//if

			return Point3dUtil.systemArraycopy(arrayListPoint3d);
		}//createPoint3dLas()
		
	}//class DataSetLas
	
	/**
	 * SIM ファイルから座標値を取得
	 * @param infoSim 
	 */
	private DataSetSim[] processOpenSim0(CheckInfo infoSim){
		
		// Returns null on an empty path, a missing file, a failed read or a file with no points. A
		// warning is written here only for the missing-file and no-points cases.
		String filePathSimer = lasGetAltitudeDifference11Dialog.getOpenSim();
		if(filePathSimer == null || filePathSimer.length() == 0) {
			return null;
		}//if
	
		
		File fileSim = new File(filePathSimer);
		
		if(fileSim.exists()) {
		}else {
			landReport.report(Reportable.WARNING, fileSim.getAbsolutePath() + "がありません");
			return null;
		}//if(fileSim.exists())

		SIMData simData = SIMReadUtil.readSimFile(fileSim, appMediator.getLandFrame(), landReport);
		if(simData == null) {
			return null;
		}//if
		
		SIMPoint[] simPointArray = simData.getSimPointArray();
		if(simPointArray == null || simPointArray.length == 0) {
			landReport.report(Reportable.WARNING, fileSim.getAbsolutePath() + " 座標データがありません");
			return null;
		}//if
		
		DataSetSim[] result = new DataSetSim[simPointArray.length];
		for(int i = 0; i < simPointArray.length; i++) {
			result[i] = new DataSetSim(simPointArray[i]);
		}//for(int i = 0; i < simPointArray.length; i++)
		
		// For display, each control point is registered with a circle of the search radius drawn
		// at its own z. The inherited consecutiveChecked counter is reset so items are numbered 1,
		// 2, 3 and so on.
		if(infoSim == null) {
		}else {
			
			double radius01 = lasGetAltitudeDifference11Dialog.getRadius01();
			
			consecutiveChecked = 0;
			
			for(int i = 0; i < result.length; i++) {
				Point3d point3dIn = new Point3d(result[i].getCoordX(), result[i].getCoordY(), result[i].getCoordZ());
				Polyline3d boxCircle = 
					new Circle2d(result[i].getCoordX(), result[i].getCoordY(), radius01)
						.createPolyline3d(result[i].getCoordZ());
				
				String markNo = "点番号=" + result[i].getPointNumber();
				String pointName = "点名=[" + result[i].getPointName() + "]";
				
				String itemNo = markNo + "　" + pointName;
				
				consecutiveChecked++;
				infoSim.addInfo(consecutiveChecked, itemNo, boxCircle, point3dIn, boxCircle);
			}//for(int i = 0; i < result.length; i++)
		}//if(infoSim == null)

		landReport.reportOpen(fileSim, "ポイント数=" + Fmt.insertComma(result.length));
		
		return result;
	}//processOpenSim0()
	
	/**
	 * Writes one row per control point with its SIM elevation string, the LAS mean elevation and
	 * the difference, followed by a summary block computed only over points that have LAS data.
	 */
	private void processSaveCsvElev(DataSetSim[] dataSetSim){
		
		String filePathSave = lasGetAltitudeDifference11Dialog.getSaveCsvElev();
		if(filePathSave == null || filePathSave.length() == 0) {
			return ;
		}//if
		
		String extDefault = "csv";
		// A missing or different extension gets ".csv" appended, so "out.txt" becomes
		// "out.txt.csv".
		if(StringUtil.isSameExtension(filePathSave, extDefault)) {
		}else {
			filePathSave += "." + extDefault;
		}//if
		
		File fileCsv = new File(filePathSave);
		
		boolean existsFile = false;
		
		int countPrint = 0;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		PrintStream ps = null;
		try{
			fos = new FileOutputStream(fileCsv);
			bos = new BufferedOutputStream(fos);
			ps = new PrintStream(bos);
			
			final String out1 = "番号,点名,調整点の標高,オリジナルデータの平均標高,較差";
			ps.println(out1);
			countPrint = 0;
			
			// Sized for every control point, but only points with LAS data are stored; the array
			// is trimmed to countValid afterwards.
			double[] dataErrorZArray = new double[dataSetSim.length];
			int countValid = 0;
			
			for (int i = 0; i < dataSetSim.length; i++) {
				// 調整点の標高
				double originalZ = dataSetSim[i].getCoordZ();
				double lasAveZ = dataSetSim[i].getLasAverageZ();
				boolean hasLas = dataSetSim[i].getDataSetLas() != null;
				
				// The mean is rounded to 3 decimals before the difference is taken. For example,
				// SIM 12.345 and LAS mean 12.3456 give 12.346 and a difference of 0.001.
				lasAveZ = Geom1d.roundDecimal(lasAveZ, DECIMAL_PLACE_3);
				
				// The difference is computed even without LAS data, from the -999 sentinel, but it
				// is then neither stored nor printed.
				double dataErrorZ = lasAveZ - originalZ;
				if(hasLas) {
					dataErrorZArray[countValid++] = dataErrorZ;
				}//if
				
				// "番号,点名,調整点の標高,オリジナルデータの平均標高,較差"
				String out = "" + (countPrint + 1);
				out += "," + dataSetSim[i].getPointName();
				// The elevation is written as the SIM file's original text, not reformatted.
				out += "," + dataSetSim[i].getStringZ();
				out += "," + (hasLas ? Fmt.fmt(lasAveZ, DECIMAL_PLACE_3) : "");
				out += "," + (hasLas ? Fmt.fmt(dataErrorZ, DECIMAL_PLACE_3) : "");
				ps.println(out);
				
				countPrint++;
			}//for(int i = 0; i < dataSetSim.length; i++)
			dataErrorZArray = Arrays.copyOf(dataErrorZArray, countValid);
			
			double dataErrorZTotal = 0;
			// The infinities are replaced by the first value. When no control point has LAS
			// points the array is empty, and the statistics are left blank.
			double dataErrorZMax = Double.NEGATIVE_INFINITY;
			double dataErrorZMin = Double.POSITIVE_INFINITY;
			for(int i = 0; i < dataErrorZArray.length; i++) {
				dataErrorZTotal += dataErrorZArray[i];
				if(dataErrorZArray[i] > dataErrorZMax){
					dataErrorZMax = dataErrorZArray[i];
				}//if
				
				if(dataErrorZArray[i] < dataErrorZMin){
					dataErrorZMin = dataErrorZArray[i];
				}//if
			}//for(int i = 0; i < dataErrorZArray.length; i++)
			double dataErrorZAve = dataErrorZTotal / dataErrorZArray.length;
			
			double dataErrorZStrdev = 0;
			// The standard deviation needs at least two values; with one value it is written as 0.
			if(dataErrorZArray.length >= 2) {
				// 標準偏差
				dataErrorZStrdev = Geom1d.getStandardDeviation1(dataErrorZArray);
			}//if
			
			ps.println();
			
			final String outStrdev = "データ数,平均値(m),最大値(m),最小値(m),最大値-最小値,標準偏差";
			ps.println(outStrdev);
			// データ数
			String outDelta = "" + countValid;
			// The mean and standard deviation go through Fmt with 3 decimals, while the maximum,
			// minimum and range are written with Java's default double formatting.
			if(countValid > 0) {
			// 平均値
			outDelta += "," + Fmt.fmt(dataErrorZAve, DECIMAL_PLACE_3);
			// 最大値
			outDelta += "," + (dataErrorZMax);
			// 最小値
			outDelta += "," + (dataErrorZMin);
			// 最大値-最小値
			outDelta += "," + (dataErrorZMax - dataErrorZMin);
			// 標準偏差
			outDelta += "," + Fmt.fmt(dataErrorZStrdev, DECIMAL_PLACE_3);
			}else {
				outDelta += ",,,,,";
			}//if
			ps.println(outDelta);
			
		}catch(FileNotFoundException e){
			// Both catch blocks return before reportSave, so a failed write gives only a warning
			// and the file is not opened in Excel.
			landReport.report(Reportable.WARNING, fileCsv.getAbsolutePath() + "を保存のため開くことができません");
			return ;

		}catch(IOException e){
			landReport.report(Reportable.WARNING, fileCsv.getAbsolutePath() + "保存でエラーが発生しました");
			return ;

		}finally{
			// Closing the PrintStream also closes the wrapped buffered and file streams. If
			// opening the file failed, ps is still null and nothing is open.
			if(ps != null) {
				ps.close();
			}//if
		}//try
		
		existsFile = true;
		
		landReport.reportSave(fileCsv, "点数=" + Fmt.insertComma(countPrint));
		
		// Open File
		if(existsFile && lasGetAltitudeDifference11Dialog.isOpenCsvByExcel()){
			FileFileUtil.openCsvByExel(fileCsv);
		}//if		
	}//processSaveCsvElev(DataSetSim[] dataSetSim)
	
	/**
	 * The folder must already exist. Each control point gets its own "<point name>.csv" inside it.
	 */
	private void processSaveCsvCoord0(DataSetSim[] simData){
		
		String filePathSave = lasGetAltitudeDifference11Dialog.getSaveCsvCoord();
		if(filePathSave == null || filePathSave.length() == 0) {
			return ;
		}//if
		
		File folderCsv = new File(filePathSave);
		if(folderCsv.exists()) {
		}else {
			landReport.report(Reportable.WARNING, folderCsv.getAbsolutePath() + " フォルダがありません");
			return ;
		}//if
		
		for(int i = 0; i < simData.length; i++) {
			String pointName = simData[i].getPointName();
			File fileCsv = new File(folderCsv, pointName + ".csv");
			processSaveCsvCoord1(simData[i], fileCsv);
		}//for(int i = 0; i < simData.length; i++)
	}//processSaveCsvCoord0(DataSetSim[] simData)
	
	private void processSaveCsvCoord1(DataSetSim dataSetSim, File fileCsv){
		// A control point with no LAS points gets no coordinate CSV at all.
		DataSetLas[] dataSetLas =  dataSetSim.getDataSetLas();
		if(dataSetLas == null || dataSetLas.length == 0) {
			return ;
		}//if
		
		int countPrint = 0;
		
		int decimaPlace = lasGetAltitudeDifference11Dialog.getDecimaPlace();
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		PrintStream ps = null;
		
		try{
			fos = new FileOutputStream(fileCsv);
			bos = new BufferedOutputStream(fos);
			ps = new PrintStream(bos);
			
			ps.println("ID," + dataSetSim.getPointName());
			final String out1 = ",測量X,測量Y,標高Z,LASファイル名";
			ps.println(out1);
			
			String out = "";

			double totalX = 0.0;
			double totalY = 0.0;
			double totalZ = 0.0;
			
			for (int i = 0; i < dataSetLas.length; i++) {
				String bodyNameLas = dataSetLas[i].getBodyNameLas();
				
				Point3d[] point3d = dataSetLas[i].createPoint3dLas();
				if(point3d != null) {
					for(int d = 0; d < point3d.length; d++) {
						countPrint++;
						out = "" + (countPrint);
						
						// 測量X には Y を出力
						String valueY = Fmt.fmt(point3d[d].y, decimaPlace);
						// The totals add up the formatted, rounded strings rather than the raw
						// doubles, so the average line is the mean of the printed values.
						totalY += StringUtil.parseDouble(valueY);
						out += "," + valueY;
						
						// 測量Y には X を出力
						String valueX = Fmt.fmt(point3d[d].x, decimaPlace);
						totalX += StringUtil.parseDouble(valueX);
						out += "," + valueX;
						
						String valueZ = Fmt.fmt(point3d[d].z, decimaPlace);
						totalZ += StringUtil.parseDouble(valueZ);
						out += "," + valueZ;
						
						out += "," + bodyNameLas;
						ps.println(out);
					}//for(int d = 0; d < point3d.length; d++)
					
				}//if(point3d != null)
			}//for(int i = 0; i < dataSetLas.length; i++)
			
			ps.println();
			out = "平均";
			// When no rows were printed, the average line gets empty X, Y and Z cells instead of
			// numbers.
			if(countPrint > 0) {
				double aveX = totalX / countPrint;
				double aveY = totalY / countPrint;
				double aveZ = totalZ / countPrint;
				
				out += "," + Fmt.fmt(aveY, decimaPlace);
				out += "," + Fmt.fmt(aveX, decimaPlace);
				out += "," + Fmt.fmt(aveZ, decimaPlace);
			}else {
				out += ",";
				out += ",";
				out += ",";
			}//if
			ps.println(out);
			
		}catch(FileNotFoundException e){
			landReport.report(Reportable.WARNING, fileCsv.getAbsolutePath() + "を保存のため開くことができません");
			return ;

		}catch(IOException e){
			landReport.report(Reportable.WARNING, fileCsv.getAbsolutePath() + "保存でエラーが発生しました");
			return ;

		}finally{
			if(ps != null) {
				ps.close();
			}//if
		}//try
		
		landReport.reportSave(fileCsv, "座標の行数=" + Fmt.insertComma(countPrint));
	}//processSaveCsvCoord1(DataSetSim dataSetSim, File fileCsv)
	
	/**
	 * The folder must already exist. Each control point gets its own "<point name>.dxf", written
	 * only if at least one entity was added.
	 */
	private void processSaveDxf0(DataSetSim[] dataSetSim){
		String filePathSave = lasGetAltitudeDifference11Dialog.getSaveDxf0();
		if(filePathSave == null || filePathSave.length() == 0) {
			return ;
		}//if
		
		File folderSaveDxf = new File(filePathSave);
		if(folderSaveDxf.exists()) {
		}else {
			landReport.report(Reportable.WARNING, folderSaveDxf.getAbsolutePath() + " フォルダがありません");
			return ;
		}//if
		
		for(int i = 0; i < dataSetSim.length; i++) {
			String pointName = dataSetSim[i].getPointName();
			
			File fileDxf = new File(folderSaveDxf, pointName + ".dxf");
			processSaveDxf1(dataSetSim[i], fileDxf);
		}//for(int i = 0; i < dataSetSim.length; i++)
	}//processSaveDxf0(DataSetSim[] dataSetSim)
	
	/**
	 * Adds up to three optional entity kinds chosen in the dialog: the collected LAS points, the
	 * search circle and a text label at the control point. The reported count covers the points
	 * only.
	 */
	private void processSaveDxf1(DataSetSim dataSetSim, File fileDxf){
		Rect3d rect3dClip = new Rect3d();
		DXFData dxfData = new DXFData(rect3dClip, fileDxf.getName(), fileDxf.getAbsolutePath());
		
		int countPrintPoint = 0;
		if(lasGetAltitudeDifference11Dialog.isDxfEntityPoint()) {
			// 点をDXFに出力
			String strPointName = dataSetSim.getPointName();
			DataSetLas[] dataSetLasArray = dataSetSim.getDataSetLas();
			
			if(dataSetLasArray != null) {
				for(int i = 0; i < dataSetLasArray.length; i++) {
					// Points go on one layer per control point and LAS file, such as "P1_area01",
					// after replaceToUnderScore makes the name usable as a DXF layer name.
					String strLayer = strPointName + "_" + dataSetLasArray[i].getBodyNameLas();
					strLayer = DXFLayerUtil.replaceToUnderScore(strLayer);
					
					Point3d[] point3dLas = dataSetLasArray[i].createPoint3dLas();
					if(point3dLas != null) {
						for(int k = 0; k < point3dLas.length; k++) {
							// 点をDXFに出力
							dxfData.addPoint(point3dLas[k], strLayer);
							countPrintPoint++;
						}//for(int k = 0; k < point3dLas.length; k++)			
					}//if(point3dLas != null)

				}//for(int i = 0; i < dataSetLasArray.length; i++)
			}//if
		}//if(lasGetAltitudeDifference11Dialog.isDxfEntityPoint())
		
		// 円
		if(lasGetAltitudeDifference11Dialog.isDxfEntityCircle()) {
			// The circle uses the same radius that drove the point search, so the drawing shows
			// the area that was sampled.
			double radius = lasGetAltitudeDifference11Dialog.getRadius01();
			String strPointName = dataSetSim.getPointName();
			dxfData.addCircle(dataSetSim.getCoordX(), dataSetSim.getCoordY(), dataSetSim.getCoordZ(), radius, DXFLayerUtil.replaceToUnderScore(strPointName), 256, null);
		}//if
		
		// 文字
		if(lasGetAltitudeDifference11Dialog.isDxfEntityText()) {
						
			// The same dialog value is passed as both the height and the second size argument of
			// the text.
			double textHeightDxf = lasGetAltitudeDifference11Dialog.getDxfTextHeight();
			
			// 測定点の名称
			String strPointName = dataSetSim.getPointName();
			double x0 = dataSetSim.getCoordX();
			double y0 = dataSetSim.getCoordY();
			double z0 = dataSetSim.getCoordZ();
			
			strPointName = DXFLayerUtil.replaceToUnderScore(strPointName);
			
			String strPointNameSub0 = strPointName;
			dxfData.addText(strPointNameSub0, "STANDARD", x0, y0, z0, textHeightDxf, textHeightDxf, 0, false, strPointNameSub0, 256);
		}//if 文字
		
		
		// The empty clip box given to DXFData is filled by updateDataRect from the entities just
		// added, before the file is written.
		if(dxfData.hasEntity()) {
			dxfData.updateDataRect();
			
			ArrayList[][] addSection = null;		
			boolean closePolyline = false;
			
			// The save is reported only when writeToFile returns true.
			if(dxfData.writeToFile(fileDxf.getAbsolutePath(), addSection, closePolyline, landReport)) {				
				// 結果を画面に表示 - Start
				String message = "ポイント数=" + Fmt.insertComma(countPrintPoint);
				landReport.reportSave(fileDxf, message);
				// 結果を画面に表示 - End
			}//if(dxfData.writeToFile(...))
		}//if(dxfData.hasEntity())
		
	}//processSaveDxf1(DataSetSim dataSetSim, File fileDxf)
	
	
}//class LASGetAltitudeDifference11Action
