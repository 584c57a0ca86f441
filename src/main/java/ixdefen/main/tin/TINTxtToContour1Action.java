/*
 * Builds contour lines at a single elevation from triangulated surface text files and writes them
 * as DXF and shapefile output. After a dialog collects settings, either one file or every .txt
 * file in a folder is read into a triangle tile and cut at the chosen elevation. Each resulting
 * polyline is optionally simplified, oriented by which side is higher, and saved per input file.
 * All polylines from every input are gathered into one list, then joined into network paths and
 * written to the whole-data outputs. The dialog field must have been set up by processDialog
 * before any process method runs.
 */
package ixdefen.main.tin;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.contour.ContourCreatorUtil;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Point4s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetPath;
import ixdefen.net.NetWorkUtil;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * Menu action whose dialog state drives every later processing step; the elevation field name is
 * shared by the shapefile schema and each record's attribute.
 */
public class TINTxtToContour1Action extends WelraTroAction{
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "TIN(.txt)から等高線作成(標高値指定)";
	private static final String FIELD_NAME_ELEVATION = "ELEVATION";
	/**
	 * Created on first use and reused afterwards, so its position and size are set only once.
	 */
	private TINTxtToContour1Dialog tinTxtToContour1Dialog;
	public TINTxtToContour1Action(boolean isEnabled, AppMediator appMediator) {
		super(MENU_NAME, isEnabled, appMediator);
	}
	/**
	 * Returns true only when the user confirmed the dialog. Without a license the user must first
	 * accept that some data will not be saved; the flag set here is later passed, inverted, to the
	 * DXF and shapefile writers.
	 */
	public boolean processDialog() {
		if(OptOpt.option_tgt_co_jp_20170501()){
			this.hasLicense = true;
		}
		if(!hasLicense
			&&!appMediator.showConfirmDialog(MENU_NAME
				, "ライセンスが設定されていないので、一部のデータが保存されません")){
			return false;
		}
		LandFrame landFrame = appMediator.getLandFrame();
		if(tinTxtToContour1Dialog == null){
			tinTxtToContour1Dialog = new TINTxtToContour1Dialog(MENU_NAME, appMediator);
			tinTxtToContour1Dialog.initialize();
			tinTxtToContour1Dialog.pack();
			tinTxtToContour1Dialog.setLocationToCenter(landFrame);
		}else{
			tinTxtToContour1Dialog.initialize();
		}
		tinTxtToContour1Dialog.setVisible(true);
		if(!tinTxtToContour1Dialog.isOK()) {
			return false;
		}
		return true;
	}
	/**
	 * Always reports success, even when process01 stopped early with a warning.
	 */
	public boolean process00(CheckInfo outCheckInfo
		, CheckInfo checkCheckInfo, Rect3d targetRect3d){//checkInfo未使用
		process01(outCheckInfo, checkCheckInfo, targetRect3d);
		return true;
	}
	/**
	 * Validates the paths, logs the settings, then runs process10 per input and process20 once on
	 * everything gathered. The output locations must already exist as folders only in folder mode;
	 * in single-file mode they are used directly as file paths.
	 */
	private void process01(CheckInfo outCheckInfo
		, CheckInfo checkCheckInfo
		, Rect3d targetRect3d){
		boolean isWriteSingleFile = tinTxtToContour1Dialog.isFileOrFolderFile();
		String openUri = tinTxtToContour1Dialog.getOpenTxt();
		String tinTxtPath = tinTxtToContour1Dialog.getOpenTxt();
		if(tinTxtPath == null || tinTxtPath.length() == 0){
			appMediator.showWarningDialog("入力ファイルまたはフォルダが指定されていません");
			return;
		}
		if(!new File(tinTxtPath).exists()){
			appMediator.showWarningDialog("入力ファイルまたはフォルダ["
				+ tinTxtPath + "]がありません");
			return;
		}
		File fileOrFolder = new File(openUri);
		String saveDxfFolderOrFile = tinTxtToContour1Dialog.getSaveDxf();
		String saveShpFolderOrFile = tinTxtToContour1Dialog.getSaveShp();
		File dxfFile1 = null;
		File shpFile1 = null;
		if(saveDxfFolderOrFile != null && saveDxfFolderOrFile.length() > 0){
			dxfFile1 = new File(saveDxfFolderOrFile);
		}
		if(saveShpFolderOrFile != null && saveShpFolderOrFile.length() > 0){
			shpFile1 = new File(saveShpFolderOrFile);
		}
		// A missing output folder stops the run before any input is read.
		if(dxfFile1 != null && !isWriteSingleFile && !dxfFile1.exists()){
				appMediator.showWarningDialog("DXFファイルの出力フォルダ["
					+ dxfFile1.getAbsolutePath() + "]がありません");
				return;
		}
		if(shpFile1 != null && ! isWriteSingleFile && !shpFile1.exists()){
			appMediator.showWarningDialog("シェープファイルの出力フォルダ["
				+ shpFile1.getAbsolutePath() + "]がありません");
			return;
		}
		landReport.report(Reportable.REPORT
			, "ファイル指定あるいはフォルダ指定 = "
				+ (isWriteSingleFile ? "ファイル" : "フォルダ"));
		landReport.report(Reportable.REPORT, "TIN(.txt)入力ファイルまたはフォルダ = "
			+ fileOrFolder.getAbsolutePath());
		double altitude = tinTxtToContour1Dialog.getElevationValue();
		landReport.report(Reportable.REPORT, "等高線の標高値 = "
			+ altitude +" メートル");
		boolean goAproximate = tinTxtToContour1Dialog.isDoApproximate();
		if(goAproximate){
			double aproximateIfGreaterThan = tinTxtToContour1Dialog.getApproximateDistance();
			landReport.report(Reportable.REPORT, "等高線を近似する　許容誤差 = "
				+ aproximateIfGreaterThan + "m");
		}else{
			landReport.report(Reportable.REPORT, "等高線を近似しない");
		}
		if(dxfFile1 != null){
			landReport.report(Reportable.REPORT
				, "DXFファイル保存ファイルまたはフォルダ = "
				+ dxfFile1.getAbsolutePath());
		}
		if(shpFile1 != null){
			landReport.report(Reportable.REPORT
				, "シェープファイル保存ファイルまたはフォルダ = "
				+ shpFile1.getAbsolutePath());
		}
		// Shared accumulator: process10 appends each file's contours here, so process20 sees the
		// contours of all inputs together.
		ArrayList polylineArrayList = new ArrayList();//gathered poly3dArr
		if(!isWriteSingleFile){
			File folder = fileOrFolder;
			// Progress fields are updated per entry, including entries that are skipped, so the
			// count runs over every item in the folder.
			File[] files = folder.listFiles();
			measureCountAll = files.length;
			for(int i = 0; i < files.length; i++){
				measureCountCurrent = i;
				measureString0 = files[i].getName();
				if(!StringUtil.isSameExtension(files[i].getName(), "txt"))
					continue;
				
				// Outputs are named after the input, e.g. input "a.txt" with both outputs set
				// gives "a.dxf" and "a.shp" in the chosen folders.
				String fileNameBody = StringUtil.getBodyName(
					files[i].getName());
				File dxfFile = null, shpFile = null;
				if(dxfFile1 != null){
					dxfFile = new File(dxfFile1,
						fileNameBody + ".dxf");
				}
				if(shpFile1 != null){
					shpFile = new File(shpFile1,
						fileNameBody + ".shp");
				}
				process10(//saveDxfFile(if null no save)
					files[i], dxfFile, shpFile, polylineArrayList
					, outCheckInfo, targetRect3d);
				// Checked after each file, so cancelling stops before the next file while keeping
				// contours already gathered.
				if(measureCanceled){
					break;
				}
			}
		}else{
			process10(fileOrFolder, dxfFile1, shpFile1, polylineArrayList
				, outCheckInfo, targetRect3d);
		}
		process20(polylineArrayList);
	}
	/**
	 * Reads one TIN, cuts it at the dialog's elevation, and then simplifies, orients, saves and
	 * gathers the result, in that order. Simplifying comes before orienting so the side test and
	 * the saved files see the final vertices. A null or empty tile, or no contour, ends the call
	 * without adding anything.
	 */
	private void process10(File fileTxt, File saveDxf, File saveShp
		, ArrayList polylineArrayList, CheckInfo outCheckInfo
		, Rect3d targetRect3d){ 
		TriPointTile triPointTile = processOpenTinTxt(fileTxt);
		if(triPointTile == null){
			Chk.wrt("TINTxtToContour1Action::process10 null triPointTile");
			return;
		}
		int sizeTin = triPointTile.size();
		if(sizeTin == 0){
			Chk.wrt("TINTxtToContour1Action::pro zero triPointTile.size()");
			return;
		}
		Chk.wrt("TINTxtToContour1Action::process10 sizeTin=" + sizeTin);
		TriPoint[] finallyObjectArray0 = triPointTile.getTriPointArray();
		double altitude = tinTxtToContour1Dialog.getElevationValue();
		landReport.report(Reportable.REPORT
			, "等高線作成...");
		this.appMediator.showReportLastRow();
		Polyline3d[] polyline3dArray = ContourCreatorUtil.createContour0(
			finallyObjectArray0, altitude);
		if(polyline3dArray == null){
			landReport.report(Reportable.ATTENTION
				, fileTxt.getName()
				+ "から等高線が取得できませんでした");
			return;
		}
		Chk.wrt("TINTxtToContour1Action::process10 polylin3d.length = " + polyline3dArray.length);
		if(tinTxtToContour1Dialog.isDoApproximate()){
			processApproximate(polyline3dArray, outCheckInfo);
		}
		// orient each contour by which side of it is higher
		for(int i = 0; i < polyline3dArray.length; i++){
			// A result of -1 reverses the polyline so it matches the +1 orientation; any other
			// value leaves it unchanged.
			int tinSide = triPointTile.whichSideIsHigh(polyline3dArray[i]);
			if(tinSide == +1){
			}else if(tinSide == -1){
				polyline3dArray[i].reverse();
			}
		}
		landReport.report(Reportable.REPORT,
			"等高線の本数 = " + polyline3dArray.length);
		if(saveDxf != null){
			processSaveDxf(saveDxf, polyline3dArray);
		}
		if(saveShp != null){
			processSaveShp(saveShp, polyline3dArray);
		}
		for(int i = 0; i < polyline3dArray.length; i++){
			polylineArrayList.add(polyline3dArray[i]);
		}
		appMediator.showReportLastRow();
	}
	/**
	 * Runs only when contours were gathered and at least one whole-data output path is given. A
	 * name without the matching extension gets one appended, e.g. "all" becomes "all.dxf".
	 */
	private void process20(ArrayList polylineArrayList){
		if(polylineArrayList.isEmpty()){
			return;
		}
		File savePolygonDxf = null, savePolygonShp = null;
		String savePolygonDxfPath = tinTxtToContour1Dialog.getSaveDxfWhole();
		String savePolygonShpPath = tinTxtToContour1Dialog.getSaveShpWhole();
		if(savePolygonDxfPath != null
			&& savePolygonDxfPath.length() > 0){
			if(!StringUtil.isSameExtension(savePolygonDxfPath, "dxf")){
				savePolygonDxfPath += ".dxf";
			}
			savePolygonDxf = new File(savePolygonDxfPath);
		}
		if(savePolygonShpPath != null
			&& savePolygonShpPath.length() > 0){
			if(!StringUtil.isSameExtension(savePolygonShpPath, "shp")){
				savePolygonShpPath += ".shp";
			}
			savePolygonShp = new File(savePolygonShpPath);
		}
		if(savePolygonDxf == null && savePolygonShp == null){
			return;
		}
		// join the gathered contours into network paths
		NetPath[] twoDimensionalTINTriangleArray =
			NetWorkUtil.createNetWork(
			Polyline3dUtil.systemArraycopy(polylineArrayList)).getNetPath();
		// Each network path becomes one polyline, so the output count equals the path count, not
		// the input contour count.
		Polyline3d[] triangle3dArr = new Polyline3d[twoDimensionalTINTriangleArray.length];
		for(int i = 0; i < twoDimensionalTINTriangleArray.length; i++){
			triangle3dArr[i] = twoDimensionalTINTriangleArray[i].createPolyline3d();
		}
		if(savePolygonDxf != null){
			processSaveDxf(savePolygonDxf, triangle3dArr);
		}
		if(savePolygonShp != null){
			processSaveShp(savePolygonShp, triangle3dArr);
		}
	}
	/**
	 * Returns null, after a warning, when the file cannot be read or yields no triangles; callers
	 * treat null as "skip this file".
	 */
	private TriPointTile  processOpenTinTxt(File fileTinTxt){
		landReport.reportOpen(fileTinTxt);
		this.appMediator.showReportLastRow();
		TINTxtReader tintTxtReader = new TINTxtReader();
		boolean isOpen = tintTxtReader.readTxtFile(fileTinTxt.getAbsolutePath()
			, true, landReport);
		if(!isOpen){
			Chk.wrt("TINTxtToContour1Action::processOpenTinTxt fail "
				+  fileTinTxt.getAbsolutePath());
			landReport.report(
				Reportable.WARNING,
				fileTinTxt.getName()
				+ "からTINが取得できません");
			return null;
		}else if(tintTxtReader.getCount() <= 0){
			landReport.report(Reportable.WARNING,
				fileTinTxt.getName()
				+ "からTINが取得できません");
			Chk.wrt("TINTxtToContour1Action::processOpenTinTxt empty "
				+  fileTinTxt.getAbsolutePath());
			return null;
		}
		return tintTxtReader.createTriPointTile();
	}
	/**
	 * Writes every polyline on layer "0". The data extent is updated after all polylines are added
	 * so it covers them before writing; the file is reported as saved only when the writer
	 * succeeds.
	 */
	private void processSaveDxf(File saveDxf, Polyline3d[] polyline3dArray){
		Rect3d rect = new Rect3d();
		DXFData dxfData = new DXFData(rect, saveDxf.getName()
			, saveDxf.getAbsolutePath());
		for(int i = 0; i < polyline3dArray.length; i++){
			dxfData.addPolyline(polyline3dArray[i], "0");
		}
		dxfData.updateDataRect();
		ArrayList[][] firstArray = null;
		boolean isUseInfo = !this.hasLicense;
		boolean isDxfSaved = dxfData.writeToFile(
			saveDxf.getAbsolutePath(), firstArray, isUseInfo, landReport);
		if(isDxfSaved)
			landReport.reportSave(saveDxf);
	}
	/**
	 * Writes one record per polyline with a single numeric elevation field, 10 characters wide
	 * with 3 decimals, so a value such as 123456.789 fits exactly. The attribute is the polyline's
	 * first Z, which for a contour cut at one elevation is that elevation.
	 */
	private void processSaveShp(File saveShpFile, Polyline3d[] polyline3dArray){
		String[] fieldNameArray = new String[1];
		char[] fieldTypeArray = new char[1];
		int[] sizeArray = new int[1];
		int[] digitArray = new int[1];
		int[] indexArray = null;
		int[] keyArray = null;
		int ix0 = 0;
		fieldNameArray[ix0] = FIELD_NAME_ELEVATION;
		fieldTypeArray[ix0] = 'N';
		sizeArray[ix0] = 10;
		digitArray[ix0] = 3;
		// 3: 2D polyline, 13: polyline with Z
		int shpType = tinTxtToContour1Dialog.isShp2D() ? 3 : 13;
		// No index or key arrays are passed; the record data comes only from the loop below.
		SHPData shpData = new SHPData(shpType
			, saveShpFile.getName(), saveShpFile.getAbsolutePath()
			, fieldNameArray, fieldTypeArray, sizeArray, digitArray
			, indexArray, keyArray, landReport);
		// Set before records are created and added in the loop.
		shpData.setEditable();
		for(int i = 0; i < polyline3dArray.length; i++){
			SHPRecord shpRecord = shpData.createNewRecord();
			shpRecord.setAttributeDouble(FIELD_NAME_ELEVATION
				, polyline3dArray[i].getFirstZ());
			SHPPolyline shpPolyline = null;
			shpPolyline = new SHPPolyline(polyline3dArray[i], true, false, shpRecord);
			shpRecord.addElement(shpPolyline);
			shpData.addRecord(shpRecord);
		}
		boolean useInfo = !this.hasLicense;
		SHPWriteUtil.writeShpPoly(shpData.getFullName()
			, shpData, 0, -1, false
			, landReport, useInfo);
	}
	/**
	 * Simplifies each contour in place with the dialog's tolerance and logs vertex counts before
	 * and after, e.g. 1000 before and 250 after gives 25 percent kept. It then looks for crossings
	 * between the simplified contours and adds each one to outCheckInfo.
	 */
	private void processApproximate(Polyline3d[] polyline3dArray
		, CheckInfo outCheckInfo){
		int beforeVCount = 0;
		int afterVCount = 0;
		
		double aproximateClkAreaThreshold = tinTxtToContour1Dialog
			.getApproximateDistance();
		for(int i = 0; i < polyline3dArray.length; i++){
			beforeVCount += polyline3dArray[i].size();
			polyline3dArray[i].approximate2DLoop(
				aproximateClkAreaThreshold);
			afterVCount += polyline3dArray[i].size();
		}
		landReport.report(Reportable.REPORT,
			" \u8fd1\u4f3c\u524d\u306e\u7b49\u9ad8\u7dda\u306e\u5168\u9802\u70b9\u6570 = "
			+ Fmt.insertComma(beforeVCount));
		landReport.report(Reportable.REPORT,
			" \u8fd1\u4f3c\u5f8c\u306e\u7b49\u9ad8\u7dda\u306e\u5168\u9802\u70b9\u6570 = "
			+ Fmt.insertComma(afterVCount));
		landReport.report(Reportable.REPORT,
			" \u6b8b\u3063\u305f\u70b9\u6570\u306e\u30d1\u30fc\u30bb\u30f3\u30c8 = "
			+ Fmt.fmt(100.0 * afterVCount / beforeVCount, 3));
			
		
		//mutual intersection
		Rect2d rect2d = new Rect2d();
		// The grid is sized from the bounding rectangle of all contours and their total vertex
		// count after simplification.
		rect2d.expand(polyline3dArray);
		int vCount = 0;
		for(int i = 0; i < polyline3dArray.length; i++){
			vCount += polyline3dArray[i].size();
		}
		Point4s point4s = new Point4s();
		CheckSegmentTile segmentGridTS = new CheckSegmentTile(
			rect2d, vCount);
		// Restarts numbering so this run's check entries are numbered from 1.
		consecutiveChecked = 0;
		for(int i = 0; i < polyline3dArray.length; i++){
			int vertexCount = polyline3dArray[i].size();
			double[] xArr = polyline3dArray[i].getX();
			double[] yArr = polyline3dArray[i].getY();
			double[] zArr = polyline3dArray[i].getZ();
			int startS = 0;
			for(int j = 1; j < vertexCount; j++){
				int endS = j;
				// Each segment is tested against the segments already in the grid before it is
				// added itself, so a crossing between two segments is reported once, when the
				// later one is reached.
				if(segmentGridTS.getIntersectionShoot(
					xArr[startS], yArr[startS],
					xArr[endS], yArr[endS], point4s)){
					
					// A clone is stored in the check entry, so later changes to the contour do not
					// change the recorded entry.
					Polyline3d polylineIntersection = (Polyline3d)polyline3dArray[i].clone();
					Point3d intersection = new Point3d(point4s.x, point4s.y, point4s.z);
					consecutiveChecked++;
					outCheckInfo.addInfo(consecutiveChecked, "近似した等高線と等高線の交差"
						, polylineIntersection, intersection
						, polylineIntersection);
				}
				segmentGridTS.addSegment(
					xArr[startS], yArr[startS], zArr[startS],
					xArr[endS], yArr[endS], zArr[endS],
					polyline3dArray[i]);
				// Moves startS along with j, so each step checks the segment between two adjacent
				// vertices.
				startS++;
			}
		}
	}
}
