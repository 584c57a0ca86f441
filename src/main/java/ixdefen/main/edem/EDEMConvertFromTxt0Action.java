/*
 * Builds grid elevation files, one per mesh code, from a folder of comma-separated point text
 * files with X, Y and Z in columns 1 to 3. Cells can also be marked by LAS point coverage and by
 * sea or inland water polygons. A dialog collects the settings; process00 passes through process01
 * to process03, which check the input folder, load the optional water tiles and LAS list, and
 * check the output folder. process04 finds the overall extent and the mesh codes over it, and
 * process05 samples each mesh on a latitude/longitude grid that processSaveEdem0 writes out.
 * processDialog or processDialogForBatch must run first, because every later step reads the dialog
 * field.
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
import ixdefen.file.txt.TXTFileRectInfo;
import ixdefen.file.txt.TXTFileRectInfoUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.BLMeshCode;
import ixdefen.geometry.BLMeshCodeUtil;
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
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

public class EDEMConvertFromTxt0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private final static String MENU_NAME = 
			"TXT(ID,X,Y,Z,A)とLASからE-DEM作成";
	/**
	 * Created on first use by processDialog or processDialogForBatch and then reused, so settings
	 * persist between runs; every processing step reads its options from here.
	 */
	private EDEMConvertFromTxt0Dialog edemConvertFromTxt0Dialog;

	/**
	 * Zero-based column indexes into each comma-separated text row; column 0 is left unread here,
	 * and column 4 is read later as a per-row value.
	 */
	private final static int INDEX_X = 1;
	private final static int INDEX_Y = 2;
	private final static int INDEX_Z = 3;
	private final static int HEADER_ROW = 0;
	/**
	 * Mesh level passed to BLMeshCodeUtil; it also matches the mesh wording in the progress
	 * messages.
	 */
	private final static int DEGREE_NUMBER_3 = 3;
	
	public EDEMConvertFromTxt0Action(
			boolean use_new_control,
			AppMediator appMediator)
	{
		super(MENU_NAME,use_new_control,appMediator);
	}

	/**
	 * Only ever sets hasLicense to true and never clears it, so once either check passes the flag
	 * stays true for this action.
	 */
	private void processCheckLicense(){
		if(OptOpt.option_nais21_co_jp_20241219()){
			this.hasLicense = true;
		}
		if(AppOpt.isLicenseOK()){
			this.hasLicense = true;
		}
	}
	
	@Override
	public boolean processDialog(){
		this.processCheckLicense();
		if(this.hasLicense == false){
			appMediator.showWarningDialog(MENU_NAME ,
					"ライセンスが設定されていないので、一部のデータを改変します");
		}

		// The class name serves as the dialog's key, so the dialog's stored settings stay separate
		// from those of other actions.
		String base_key_name = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if(this.edemConvertFromTxt0Dialog == null){
			this.edemConvertFromTxt0Dialog = new EDEMConvertFromTxt0Dialog(
					MENU_NAME,
					base_key_name,
					null,
					appMediator);
			this.edemConvertFromTxt0Dialog.initialize();
			this.edemConvertFromTxt0Dialog.pack();
			this.edemConvertFromTxt0Dialog.setLocationToCenter(landFrame);
		}
		else{
			// On reuse only initialize runs, so the dialog keeps its earlier size and position.
			this.edemConvertFromTxt0Dialog.initialize();
		}
		this.edemConvertFromTxt0Dialog.setVisible(true);
		if(this.edemConvertFromTxt0Dialog.isOK() == false){
			return false;
		}
		return true;
	}

	/**
	 * Prepares the dialog for a batch run from an ini file without showing it; a reused dialog
	 * reloads its values from the new ini before initialize.
	 */
	public void processDialogForBatch(
			File fileIni,
			Reportable writer)
	{
		this.processCheckLicense();
		String base_key_name = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		if(this.edemConvertFromTxt0Dialog == null){
			this.edemConvertFromTxt0Dialog = new EDEMConvertFromTxt0Dialog(
					MENU_NAME,
					base_key_name,
					fileIni,
					appMediator);
			this.edemConvertFromTxt0Dialog.initialize();
			this.edemConvertFromTxt0Dialog.pack();
			this.edemConvertFromTxt0Dialog.setLocationToCenter(landFrame);
		}
		else{
			this.edemConvertFromTxt0Dialog.updateIni(
					true,
					fileIni);
			this.edemConvertFromTxt0Dialog.initialize();
		}
	}


	/**
	 * Always returns true; warnings and early stops inside the chain are reported through
	 * landReport rather than through the return value.
	 */
	@Override
	public boolean process00(
			CheckInfo info0,
			CheckInfo info,
			Rect3d pointRect0)
	{
		this.process01(
				info0,
				info,
				pointRect0);
		return true;
	}

	public void process01(
			CheckInfo info0,
			CheckInfo info,
			Rect3d pointRect0)
	{
		if(this.hasLicense == false){
			landReport.report(
					Reportable.WARNING,
					this.menuName + " - ライセンスが設定されていません");
		}
		
		this.process02(
				info0,
				info,
				pointRect0);
	}

	public void process02(
			CheckInfo info0,
			CheckInfo info,
			Rect3d pointRect0)
	{
		// Writes the chosen settings to the report before any file is read.
		this.edemConvertFromTxt0Dialog.reportDialog(landReport);
		appMediator.showReportLastRow();

		this.process03(
				info0,
				info,
				pointRect0);
	}

	public void process03(
			CheckInfo info0,
			CheckInfo info,
			Rect3d pointRect0)
	{
		String dir_open_txt_ = this.edemConvertFromTxt0Dialog.getOpenTxt();
		if(dir_open_txt_ == null || dir_open_txt_.length() == 0){
			landReport.report(
					Reportable.WARNING,
					"入力フォルダが指定されていません"
					);
			return;
		}
		File dir_open_txt = new File(dir_open_txt_);
		if(dir_open_txt.exists() == false){
			landReport.report(
					Reportable.WARNING,
					dir_open_txt_ + " 入力フォルダがありません"
					);
			return;
		}
		if(dir_open_txt.isDirectory() == false){
			landReport.report(
					Reportable.WARNING,
					dir_open_txt_ + " フォルダではありません"
					);
			return;
		}
		File[] fileOpenTxt1 = TXTFileUtil.listupTxtFiles(
				dir_open_txt, 
				landReport);
		// A null list ends the run; the listing call is given landReport for its own messages.
		if(fileOpenTxt1 == null){
			return;
		}
		
		TriPointTile tile2d_sea_level = null;
		if(this.edemConvertFromTxt0Dialog.isOpenShpSeaLevel() == true){
			landReport.report(
					Reportable.REPORT,
					"海水面..."
					);
			String sea_level_shp_file_name = 
					this.edemConvertFromTxt0Dialog.getOpenShpSeaLevel();
			// Both water layers use the same build call; each resulting tile is later used only to
			// test whether a cell centre lies inside it.
			tile2d_sea_level = 
					DifferentExtensions.createTriPointTile(
							2, 
							sea_level_shp_file_name,
							0,
							info0,
							appMediator);
			appMediator.showReportLastRow();
		}
		
		TriPointTile tile2d_inland_water_surface = null;
		if(this.edemConvertFromTxt0Dialog.isOpenShpInlandWaterSurface() == true){
			landReport.report(
					Reportable.REPORT,
					"内水面..."
					);
			String inland_water_surface_shp_file_name = 
					this.edemConvertFromTxt0Dialog.getOpenShpInlandWaterSurface();
			tile2d_inland_water_surface = 
					DifferentExtensions.createTriPointTile(
							2, 
							inland_water_surface_shp_file_name,
							0,
							info0,
							appMediator);
			appMediator.showReportLastRow();
		}
		File[] fileOpenLas = null;
		if(this.edemConvertFromTxt0Dialog.isOpenLas() == true){
			String dir_las_ = this.edemConvertFromTxt0Dialog.getOpenLas();
			// A blank LAS folder leaves fileOpenLas null, so process05 skips LAS checks entirely
			// rather than warning for each mesh.
			if(dir_las_ != null && dir_las_.length() > 0){
				File dir_las = new File(dir_las_);
				fileOpenLas = LASFileUtil.listupLasFiles(
						dir_las, 
						landReport);
			}
		}
		
		String dir_save_edem_ = this.edemConvertFromTxt0Dialog.getSaveEdem();
		if(dir_save_edem_ == null || dir_save_edem_.length() == 0){
			landReport.report(
					Reportable.WARNING,
					"出力フォルダが指定されていません"
					);
			return;
		}
		File dir_save_edem = new File(dir_save_edem_);
		// Unlike the input folder, only existence is checked here, not that the path is a
		// directory.
		if(dir_save_edem.exists() == false){
			landReport.report(
					Reportable.WARNING,
					dir_save_edem + " フォルダがありません"
					);
			return;
		}
		this.process04(
				dir_open_txt,
				fileOpenTxt1,
				tile2d_sea_level,
				tile2d_inland_water_surface,
				fileOpenLas,
				dir_save_edem,
				info0,
				info,
				pointRect0);
	}

	private void process04(
			File dir_open_txt,
			File[] fileOpenTxt1,
			TriPointTile tile2d_sea_level,
			TriPointTile tile2d_inland_water_surface,
			File[] fileLas,
			File dir_save_edem,
			CheckInfo info0,
			CheckInfo info,
			Rect3d pointRect0)
	{
		this.measureString0 = "テキストファイの範囲を調べる...";
		landReport.report(
				Reportable.REPORT,
				"テキストファイルの範囲を調べる...");

		// Reads the bounds of every text file once; process05 reuses these bounds to pick only the
		// files that touch each mesh instead of rereading all files.
		TXTFileRectInfo[] fileRectInfo = 
				TXTFileRectInfoUtil.createTxtFileRectInfo0(
						dir_open_txt,
						INDEX_X,
						INDEX_Y,
						INDEX_Z,
						true,
						HEADER_ROW,
						this,
						landReport);
		if(fileRectInfo == null){
			return;
		}
		Rect3d extent = TXTFileRectInfoUtil.getRect3d(fileRectInfo);
		if(this.measureCanceled == true){
			return;
		}
		if(extent == null || extent.isValid() == false){
			landReport.report(
					Reportable.WARNING,
					"TIN(.txt)ファイルの全体の範囲が取得できません");
			return;
		}
		landReport.report(
				Reportable.REPORT,
				"テキストファイ全体のポイントの範囲　東西 " + Fmt.fmt(extent.minX,3) + " , " + Fmt.fmt(extent.maxX,3));
		landReport.report(
				Reportable.REPORT,
				"テキストファイ全体のポイントの範囲　南北 " + Fmt.fmt(extent.minY,3) + " , " + Fmt.fmt(extent.maxY,3));
		landReport.report(
				Reportable.REPORT,
				"テキストファイ全体のポイントの範囲　標高 " + Fmt.fmt(extent.minZ,3) + " , " + Fmt.fmt(extent.maxZ,3));
		landReport.report(
				Reportable.REPORT,
				"テキストファイ全体のポイントの範囲　東西 " + Fmt.fmt(extent.maxX - extent.minX,3));
		landReport.report(
				Reportable.REPORT,
				"テキストファイ全体のポイントの範囲　南北 " + Fmt.fmt(extent.maxY - extent.minY,3));
		landReport.report(
				Reportable.REPORT,
				"テキストファイ全体のポイントの範囲　標高 " + Fmt.fmt(extent.maxZ - extent.minZ,3));
		appMediator.showReportLastRow();

		// Widens the caller's rectangle so it also covers these points.
		pointRect0.expand(extent);
		
		Polyline3d polyline3d = extent.createPolyline3dBox1();
		info0.addInfo(
				1,
				"テキストファイル全体のポイントを囲む直方体",
				polyline3d,
				extent.createPoint3d(),
				polyline3d);
		
		int degree_number = DEGREE_NUMBER_3;
		int degree_system_number = this.edemConvertFromTxt0Dialog.getCoordSystemNumber();
		// The mesh codes come from the plane X/Y extent, using the plane coordinate system number
		// chosen in the dialog.
		BLMeshCode[] blMeshCode = BLMeshCodeUtil.createBlMeshCode(
				extent.minX,
				extent.minY,
				extent.maxX,
				extent.maxY,
				degree_system_number,
                degree_number,
				false);//clip
		if(blMeshCode == null){
			ErrorLog.println("EDEMConvertFromTxt0Action::process04 blMeshCode is null");
			return;
		}

		// The mesh outlines are flat, so they are drawn at the middle height of all the points.
		double z0 = (extent.minZ + extent.maxZ) / 2.0;
		for(int ii=0;ii<blMeshCode.length;ii++){
			String string2 = blMeshCode[ii].getMeshCodeString();
			polyline3d = blMeshCode[ii].createPolyline2d(degree_system_number).createPolyline3d(z0);
			Point3d point_marked = polyline3d.getFirstPoint();
			info0.addInfo(
					ii+1,
					(ii+1) + "/" + blMeshCode.length + " " + degree_number + "次メッシュコード=" + string2,
					polyline3d,
					point_marked,
					polyline3d);
		}

		// Progress counters and strings are shared with the progress display; measureCanceled is
		// checked after each mesh so a cancel stops before the next one.
		this.measureCountAll = blMeshCode.length;
		for(int ii=0;ii<blMeshCode.length;ii++){
			this.measureCountCurrent = ii;
			this.measureString0 = "三次メッシュ毎の処理 " + (ii+1) + " / " + blMeshCode.length + " " + blMeshCode[ii].getMeshCodeStringWithHyphen();
			this.measureString1 = null;
			landReport.report(
					Reportable.REPORT,
					blMeshCode[ii].getMeshCodeStringWithHyphen() + " ..."
					);
			appMediator.showReportLastRow();
			
			this.process05(
					fileOpenTxt1,
					fileRectInfo,
					tile2d_sea_level,
					tile2d_inland_water_surface,
					fileLas,
					degree_system_number,
					blMeshCode[ii],
					dir_save_edem,
					info0,
					info);
			if(this.measureCanceled == true){
				break;
			}
			
			appMediator.updateMemoryStatus();
		}
	}

	private void process05(
			File[] fileOpenTxt1,
			TXTFileRectInfo[] txtFileRectInfo,
			TriPointTile tile2d_sea_level,
			TriPointTile tile2d_inland_water_surface,
			File[] fileLas,
			int degree_system_number,
			BLMeshCode blMeshCode,
			File dir_save_edem,
			CheckInfo info0,
			CheckInfo info)
	{
		// Each mesh is handled on its own: the touching text files are gridded, the matching LAS
		// file is loaded, and one output file is written.
		Rect2d rect2d = blMeshCode.createRect2dXy(degree_system_number);
		File[] fileOpenTxt1_ = TXTFileRectInfoUtil.selectTouchedFile(
				txtFileRectInfo,
				rect2d);
		if(fileOpenTxt1_ == null){
			Chk.wrt("EDEMConvertFromTxt0Action::process05 fileOpenTxt1 is zero");
			return;
		}
		for(int mm=0;mm<fileOpenTxt1_.length;mm++){
			Chk.wrt("EDEMConvertFromTxt0Action::process05 fileOpenTxt1 ii=" + mm + " " + fileOpenTxt1_[mm].getName());
		}

		// Only points inside this mesh's plane rectangle are gridded, at the grid size from the
		// dialog.
		RectGridXY rectGridXY = TXTReadPointUtil.readTxtFileToRectGridXY(
				fileOpenTxt1_,
				INDEX_X,
				INDEX_Y,
				INDEX_Z,
				this.edemConvertFromTxt0Dialog.getGridSize(),
				HEADER_ROW,
				rect2d,
				null,
				appMediator,
				this.landReport);
		if(rectGridXY == null){
			Chk.wrt("EDEMConvertFromTxt0Action::process05 rectGridXY is null for " + blMeshCode.getMeshCodeStringWithHyphen());
			return;
		}
		Chk.wrt("EDEMConvertFromTxt0Action::process05 rectGridXY count = " + Fmt.insertComma(rectGridXY.getPointCount()));
		if(this.measureCanceled == true){
			return;
		}
	
		double grid_size_x = rectGridXY.getPitchX();
		Chk.wrt("EDEMConvertFromTxt0Action::process05 rectGridXY pitchX = " + grid_size_x);

		PointChecker pointCheckerLas = null;
		if(fileLas != null){
			String nameBLMesh = blMeshCode.getMeshCodeStringWithHyphen();
			// The LAS file for a mesh is the first one whose name contains the hyphenated mesh
			// code; if none matches, a warning is reported and precision stays 9 for every cell.
			for(int jj=0;jj<fileLas.length;jj++){
				String file_name1 = fileLas[jj].getName();
				if(file_name1.indexOf(nameBLMesh) >= 0){
					// The same factor scales the degree values in the rectangle queries below, so
					// both must stay equal.
					double scale_factor = 100000.0;
					pointCheckerLas = LASReaderUtil.createPointChecker(
							fileLas[jj], 
							scale_factor,
							landReport, 
							null, 
							appMediator.getLandFrame());
					Chk.wrt("EDEMConvertFromTxt0Action::process05 pointCheckerLas size = " + Fmt.fmt(pointCheckerLas.getPointCount()));
					break;
				}
			}
			if(pointCheckerLas == null){
				Chk.wrt("EDEMConvertFromTxt0Action::process05 pointCheckerLas is null for " + nameBLMesh);
				landReport.report(
						Reportable.WARNING,
						"三次メッシュコード " + nameBLMesh + "　のLASファイルがありません"
						);
			}
		}
		if(this.measureCanceled == true){
			return;
		}

		double minB = blMeshCode.getMinB();
		double minL = blMeshCode.getMinL();
		double maxB = blMeshCode.getMaxB();
		double maxL = blMeshCode.getMaxL();
		// The pitch is in degrees: 0.002 / 36 is 0.2 seconds of arc and 0.0004 / 36 is 0.04
		// seconds, since multiplying by 3600 gives seconds. With no option chosen, the first pitch
		// is used after logging.
		double sampling_pitch = 0;
		if(this.edemConvertFromTxt0Dialog.isSamplingPitch002000() == true){
			sampling_pitch = 0.002 / 36;
		}
		else if(this.edemConvertFromTxt0Dialog.isSamplingPitch000400() == true){
			sampling_pitch = 0.0004 / 36;
		}
		else{
			ErrorLog.println("EDEMConvertFromTxt0Action::process05 not yet sampling pitch");
			sampling_pitch = 0.002 / 36;
		}
		// Adding 0.1 before truncating keeps rounding error from losing a cell; for example, a
		// span of 30 seconds at a 0.2-second pitch gives a quotient near 150, and 149.9999 still
		// becomes 150.
		int nRow  = (int)((maxB - minB) / sampling_pitch + 0.1);
		int nCol  = (int)((maxL - minL) / sampling_pitch + 0.1);
		
		boolean sea_level_is_minus9999 = this.edemConvertFromTxt0Dialog.isSeaLevelMinus9999();
		boolean sea_level_is_accuracy_to_0 = this.edemConvertFromTxt0Dialog.isSeaLevelAccuracyToZero();
		String num2 = null;
		Point3d point3d_tile = new Point3d();
		Point3d point3d_on_tin = new Point3d();

		String[] string_array = new String[1];
		// Filled in row-major order, north row first, so the write loop emits rows in the same
		// order they are numbered here.
		DataSet[] data_set_array = new DataSet[nRow * nCol];
		int ii_data_set = 0;
		double altitude_min = Double.POSITIVE_INFINITY;
		double altitude_max = Double.NEGATIVE_INFINITY;
		ArrayList matchedArray = new ArrayList<>();
		int n_altitude = 0;
		for(int mm=0;mm<nRow;mm++){
			// cell centre, rows run from north to south
			double degreeB = maxB - sampling_pitch * mm - sampling_pitch / (double)2;
			for(int ll=0;ll<nCol;ll++){
				double degreeL = minL + sampling_pitch * ll + sampling_pitch / (double)2;

				DataSet dataSet = new DataSet();
				data_set_array[ii_data_set++] = dataSet;
				dataSet.numberRow = mm + 1;
				dataSet.numberColumn = ll + 1;
				dataSet.degreeL = degreeL;
				dataSet.degreeB = degreeB;

				// The conversion puts its result in the static fields BL2XY.coordinateX and
				// coordinateY, which must be read right after this call. A failed conversion
				// abandons the whole mesh without writing a file.
				if(BL2XY.calcXYDegree(
						degreeL,
						degreeB,
						degree_system_number) == false){
					ErrorLog.println("EDEMConvertFromTxt0Action::process05 cannot get XY from BL");
					return;
				}
				point3d_tile.x = point3d_on_tin.x = BL2XY.coordinateX;
				point3d_tile.y = point3d_on_tin.y = BL2XY.coordinateY;
				
				double altitude = -999;
				// Starting values for a cell with no grid point near it: elevation -999, attribute
				// 8 and precision 9.
				int iAttribute = 8;
				int precision_info = 9;
				// A match within just over one grid pitch sets point3d_tile.z to the found
				// elevation and puts the matched row text into string_array[0]; -1 means no point
				// was found.
				int iValid = rectGridXY.getAltitudeNear(
						point3d_tile,
						grid_size_x + 0.00001,
						string_array);
				if(iValid != -1){
					num2 = string_array[0];
					String[] string_split = StringUtil.parseCommaToString(num2);
					// The fifth field is only checked for values other than 1, 0 and -9999, which
					// are logged; it does not change the cell.
					if(string_split != null && string_split.length > 4){
						String string3 = string_split[4];
						if(string3.compareTo("1") != 0
								&& string3.compareTo("0") != 0
								&& string3.compareTo("-9999") != 0){
							Chk.wrt("EDEMConvertFromTxt0Action::process0 string2 = " + num2);
						}
					}
					altitude = point3d_tile.z;
					iAttribute = 0;
					if(altitude < altitude_min){
						altitude_min = altitude;
					}
					if(altitude > altitude_max){
						altitude_max = altitude;
					}
					n_altitude++;
				}
				
				if(pointCheckerLas != null){
					// Each edge of the cell is pulled 0.00001 scaled units inward so the query
					// stays inside this cell. Precision becomes 1 if any LAS point falls inside
					// and 0 if none does.
					double m = 100000.0;
					int count = pointCheckerLas.listInRectangle(
							(degreeL - sampling_pitch / 2) * m + 0.00001,
							(degreeB - sampling_pitch / 2) * m + 0.00001,
							(degreeL + sampling_pitch / 2) * m - 0.00001,
							(degreeB + sampling_pitch / 2) * m - 0.00001,
							matchedArray);
					if(count > 0){
						precision_info = 1;
					}
					else{
						precision_info = 0;
					}
				}

				// The sea test comes after the inland test, so a cell inside both polygons ends
				// with attribute 2.
				if((tile2d_inland_water_surface != null) && (tile2d_inland_water_surface.getElevationOnTin(point3d_on_tin) == true)){
					iAttribute = 3;
				}

				if((tile2d_sea_level != null) && (tile2d_sea_level.getElevationOnTin(point3d_on_tin) == true)){
					if(sea_level_is_minus9999 == true){
						// This overrides even an elevation found in the grid; both -9999 and the
						// default -999 are written as "-9999." because the writer treats anything
						// not above -999 as no data.
						altitude = -9999.0;
					}
					iAttribute = 2;
					if(sea_level_is_accuracy_to_0 == true){
						precision_info = 0;
					}
				}
				
				dataSet.elevation = altitude;
				dataSet.attribute = iAttribute;
				dataSet.precision = precision_info;
			}
		}

		// A mesh with no grid elevation at all produces no file and no info entry, even if LAS or
		// water layers cover it.
		if(n_altitude == 0){
			return;
		}
		if(this.measureCanceled == true){
			return;
		}

		// The outline is drawn at the middle of the elevations found, and consecutiveConfirm
		// numbers the info entries across all meshes.
		double z3 = (altitude_min + altitude_max) / (double)2;
		String meshCodeStringWithHyphen = blMeshCode.getMeshCodeString();
		Polyline3d polyline3d = blMeshCode.createPolyline2d(degree_system_number).createPolyline3d(z3);
		Point3d point_marked = polyline3d.getFirstPoint();
		this.consecutiveConfirm++;
		String point_additional_string = 
				"三次メッシュコード=" 
				+ meshCodeStringWithHyphen;
		point_additional_string += " LEMから取得した標高値の数=" + Fmt.insertComma(n_altitude);
		info.addInfo(
				consecutiveConfirm,
				point_additional_string,
				polyline3d,
				point_marked,
				polyline3d);
		this.processSaveEdem0(
				blMeshCode,
				data_set_array,
				dir_save_edem);
	}

	private void processSaveEdem0(
			BLMeshCode blMeshCode,
			DataSet[] data_set_array,
			File dir_save_edem)
	{
		if(dir_save_edem == null){
			return;
		}
		
		String meshCodeString = blMeshCode.getMeshCodeString();
		// Needs a mesh code of at least 8 characters; for example, 53394611 gives 5339-46-11 and
		// then a name such as 5339-46-11-DEM5A-<date>.edem.
		String name_basic = meshCodeString.substring(0,4) + "-" + meshCodeString.substring(4,6) + "-" + meshCodeString.substring(6,8);
		String sampling_pitch_string = null;
		// The same options as the pitch choice in process05, with the same default, so the name
		// tag always matches the pitch used to sample the cells.
		if(this.edemConvertFromTxt0Dialog.isSamplingPitch002000() == true){
			sampling_pitch_string = "DEM5A";
		}
		else if(this.edemConvertFromTxt0Dialog.isSamplingPitch000400() == true){
			sampling_pitch_string = "DEM1A";
		}
		else{
			ErrorLog.println("EDEMConvertFromTxt0Action::processSaveEdem0 not yet sampling pitch");
			sampling_pitch_string = "DEM5A";
		}
		String name_file = name_basic + "-" + sampling_pitch_string + "-" + edemConvertFromTxt0Dialog.getDateString()  + ".edem";
		File file_save_edem = new File(dir_save_edem,name_file);
		
		try {
			// An existing file with the same name is overwritten. The report of the save comes
			// only after the stream is closed.
			FileOutputStream fos = new FileOutputStream(file_save_edem);
			BufferedOutputStream dos = new BufferedOutputStream(fos);
			PrintStream ps = new PrintStream(dos);
			for(int ii=0;ii<data_set_array.length;ii++){
				DataSet dataSet = data_set_array[ii]; 
				this.processSaveEdem1(dataSet,ps);
			}
			ps.close();
			
			this.landReport.reportSave(file_save_edem);
			this.appMediator.showReportLastRow();
		} catch (FileNotFoundException fne) {
			landReport.report(
					Reportable.WARNING,
					file_save_edem.getAbsolutePath() + " 保存のため開くことができません");
			return;
		} catch (IOException e) {
			landReport.report(
					Reportable.WARNING,
					file_save_edem.getAbsolutePath() + " 保存でエラーが発生しました");
			return;
		}
	}

	private void processSaveEdem1(
			DataSet dataSet,
			PrintStream ps)
	{
		// Degrees are multiplied by 3600 and given to Degree as seconds, which formats them as
		// degrees, minutes and seconds.
		Degree degreeB = new Degree(dataSet.degreeB * 3600.0);
		Degree degreeL = new Degree(dataSet.degreeL * 3600.0);
		String string_b = degreeB.getFormatDDMMSSdotSS();
		String string_l = degreeL.getFormatDDMMSSdotSS();
		String string_elevation = "-9999.";
		if(dataSet.elevation > -999.0){
			string_elevation = Fmt.fmt(dataSet.elevation,2);
		}
		// The dialog is asked for the metadata and date options on each line, so all lines of one
		// file carry the same trailing fields.
		String meta_data = this.edemConvertFromTxt0Dialog.getMetaDataString();
		boolean date_start_and_end = this.edemConvertFromTxt0Dialog.isDateStartAndEnd();
		// Line layout: row, column, longitude, latitude, elevation, attribute, precision,
		// metadata, then the start and end dates when that option is on.
		String line = "" + dataSet.numberRow
				+ "," + dataSet.numberColumn
				+ "," + string_l
				+ "," + string_b
				+ "," + string_elevation
				+ "," + dataSet.attribute
				+ "," + dataSet.precision
				+ "," + meta_data;
		if(date_start_and_end == true){
			String date_start = this.edemConvertFromTxt0Dialog.getDateStart();
			String date_end = this.edemConvertFromTxt0Dialog.getDateEnd();
			line = line + "," + date_start + "," + date_end;
		}
		ps.println(line);
	}

	/**
	 * One output cell: row and column are 1-based, and degreeL and degreeB hold the cell centre in
	 * degrees. process05 overwrites the elevation, attribute and precision of every cell it
	 * creates.
	 */
	private class DataSet{
		int numberRow;
		int numberColumn;
		double degreeL;
		double degreeB;
		// データ無しの既定値
		double elevation = -999.0;
		int attribute = 5;
		int precision = 9;
	}
}
