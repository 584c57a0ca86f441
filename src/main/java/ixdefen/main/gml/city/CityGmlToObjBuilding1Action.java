/*
 * Converts CityGML building files into Wavefront OBJ files, grouping the building faces by texture
 * image and copying those images next to the output. The dialog gathers the settings first,
 * through processDialog or processDialogForBatch. process00 runs the main chain: process03
 * resolves a single file or a folder of GML files, and process04 runs process05 on each file in
 * turn. For each texture image, process06 and process07 match lod2Solid polygon ring ids against
 * the image's texture coordinates, and they record each matched id in a HashSet that process05
 * uses to pick out the untextured faces. processSaveObj then writes one OBJ per GML file and
 * copies the images from the file's "_appearance" folder. The hasLicense flag and the progress
 * fields come from the base class and are shared across these calls.
 */
package ixdefen.main.gml.city;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import ixdefen.file.gml.GMLFileUtil;
import ixdefen.file.gml.city.CityGmlDataSet;
import ixdefen.file.gml.city.CityGmlFile;
import ixdefen.file.gml.city.CityGmlFileUtil;
import ixdefen.file.gml.city.CityGmlParameterizedTexture;
import ixdefen.file.gml.city.CityGmlTextureCoordinates;
import ixdefen.file.jpg.JPGFileUtil;
import ixdefen.file.obj.OBJWriter;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.PolygonInside;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline2dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * The dialog is created on first use and then kept, so the settings from one run stay there for
 * the next.
 */
public class CityGmlToObjBuilding1Action extends WelraTroAction  {
	/** シリアライズ用バージョン */
    private static final long serialVersionUID = 1L;
    /** メニュー名 */
    private static final String MENU_NAME = "CityGMLのBuildingをOBJに変換(テクスチャ)";
    /** appearanceフォルダの後ろ修飾文字列 */
    private static final String POST_FIX_APPEARANCE = "_appearance";
    /** テクスチャなし面のグループ名 */
    private static final String GROUP_DEFAULT = "group_default";
    /** テクスチャなし面のマテリアル名 */
    private static final String MTL_DEFAULT =   "mtl_default";
    /** ダイアログ */
    private CityGmlToObjBuilding1Dialog cityGmlToObjBuilding1Dialog;
    
	/**
	 * Passes the fixed menu name to the base action; no dialog is built until one of the dialog
	 * methods runs.
	 */
	public CityGmlToObjBuilding1Action(
			boolean enabled,
			AppMediator appMediator)
	{
		super(
				MENU_NAME,
				enabled,
				appMediator);

	}
	/**
	 * ライセンスがあるかどうか
	 */
	private void processCheckLicense(){
		// Any one of the three checks is enough to set hasLicense. This method only ever sets it
		// to true and never clears it.
		if( OptOpt.option_kk_grp_jp_20201018() == true ){
			hasLicense = true;
		}
		if( OptOpt.option_geo_labo_jp_20170831() == true ){
			hasLicense = true;
		}		
		if( AppOpt.isLicenseOK() == true ){
			hasLicense = true;
		}		
	}
	/**
	 * ダイアログ表示
	 * @return true OK, false キャンセル
	 */
	public boolean processDialog() {
		processCheckLicense();
		// Without a license the user can still go on. In that case processSaveObj later passes
		// warn=true to writeObjFile, which is the altered output this prompt refers to.
		if( hasLicense == false ){
			boolean ok = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、出力の一部を改変します");
			if( ok == false ){
				return false;
			}
		}
		String key = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		// Only the first call builds, packs and centres the dialog. Later calls just run
		// initialize again on the same instance.
		if( cityGmlToObjBuilding1Dialog == null ){
			cityGmlToObjBuilding1Dialog = new CityGmlToObjBuilding1Dialog(menuName,key, null, appMediator);
			cityGmlToObjBuilding1Dialog.initialize();
			cityGmlToObjBuilding1Dialog.pack();
			cityGmlToObjBuilding1Dialog.setLocationToCenter(landFrame);
		} else {
			cityGmlToObjBuilding1Dialog.initialize();
		}
		// The run goes ahead only when the dialog reports OK once it has been shown.
		cityGmlToObjBuilding1Dialog.setVisible(true);

		if( cityGmlToObjBuilding1Dialog.isOK() == false ){
			return false;
		}
		return true;
	}
	/**
	 * バッチ用ダイアログ準備(表示はしない)
	 */
	public void processDialogForBatch(File file, Reportable landReport) {
		// Batch mode skips the license confirmation prompt and never shows the dialog, but it
		// still sets hasLicense for the later warnings.
		processCheckLicense();

		String key = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		if( cityGmlToObjBuilding1Dialog == null ){
			cityGmlToObjBuilding1Dialog = new CityGmlToObjBuilding1Dialog(
					MENU_NAME,key, file, appMediator
					);
			cityGmlToObjBuilding1Dialog.initialize();
			cityGmlToObjBuilding1Dialog.pack();
			cityGmlToObjBuilding1Dialog.setLocationToCenter(landFrame);
		} else {
			// An existing dialog receives the batch file through updateIni before it is
			// initialized again. A new dialog receives the file through its constructor instead.
			cityGmlToObjBuilding1Dialog.updateIni(true, file);
			cityGmlToObjBuilding1Dialog.initialize();
		}
	}
	/**
	 * メイン処理
	 * @param info 参照する情報
	 * @param infoSave 保存結果を追加する情報
	 * @param rect3d 対象矩形
	 * @return 常に true
	 */
	public boolean process00(
			CheckInfo info,
			CheckInfo infoSave,
			Rect3d rect3d
			)
	{		
		// Always returns true. Every failure below is reported through landReport or a warning
		// dialog, never through this return value.
		process01(info, infoSave, rect3d);
		return true;
	}
	/**
	 * メイン処理 01<br>
	 */
	private void process01(
			CheckInfo info,
			CheckInfo infoSave,
			Rect3d rect3d
			)
	{
		// A missing license only adds a warning to the report here; the conversion still runs in
		// full.
		if( hasLicense == false ){
			landReport.report(Reportable.WARNING,menuName + " - ライセンスが設定されていません");
		}
		process02(info, infoSave, rect3d);
	}

	/**
	 * メイン処理 02<br>
	 * 設定内容の出力
	 */
	private void process02(
			CheckInfo info,
			CheckInfo infoSave,
			Rect3d rect3d
			)
	{
		// These four dialog flags are read here only to echo them into the report. processSaveObj
		// reads them again when it writes.
		boolean fileExtensionTif = cityGmlToObjBuilding1Dialog.isTextureFileExtensionTif();
		boolean fileExtensionJpg = cityGmlToObjBuilding1Dialog.isTextureFileExtensionJpg();
		
		landReport.report(Reportable.REPORT,"テクスチャファイルの拡張子 tif = " +fileExtensionTif);
		landReport.report(Reportable.REPORT,"テクスチャファイルの拡張子 jpg = " +fileExtensionJpg);

		boolean destCurrent = cityGmlToObjBuilding1Dialog.isTextureDestinationCurrent();
		boolean destChild   = cityGmlToObjBuilding1Dialog.isTextureDestinationChild();
		
		landReport.report(Reportable.REPORT,"テクスチャファイルのコピー先 objファイルと同じフォルダ = " +destCurrent);
		landReport.report(Reportable.REPORT,"テクスチャファイルのコピー先 objファイルの子フォルダ = " +destChild);

		process03(
				info,
				infoSave, 
				rect3d
				);
	}
	/**
	 * メイン処理 03<br>
	 */
	private void process03(
			CheckInfo info,
			CheckInfo infoSave,
			Rect3d rect3d
			)
	{		
		this.cityGmlToObjBuilding1Dialog.processReport(this.landReport);

		File objDirectory = null;
		// An empty save path leaves objDirectory null. In that case each GML file is still parsed
		// and triangulated, but process05 never calls processSaveObj. A path that does not exist
		// stops the whole run before any input is read.
		String path = cityGmlToObjBuilding1Dialog.getSaveObjEach();
		if( path != null && path.length() > 0 ){
			objDirectory = new File(path);
			if( objDirectory.exists() == false ){
				landReport.report(Reportable.WARNING, objDirectory.getAbsolutePath() + " フォルダがありません");
				return;
			}
		}
		// In single-file mode, problems are shown as warning dialogs. In folder mode they go to
		// the report, and an empty folder name returns silently.
		if(cityGmlToObjBuilding1Dialog.isFileOrFolderFile()){
			String name = cityGmlToObjBuilding1Dialog.getOpenGml();
			if( name == null || name.length() == 0 ){
				appMediator.showWarningDialog( "入力のファイルが指定されていません");
				return;
			}
			File fileOpenCityGml = new File( name );
			if( fileOpenCityGml.exists() == false ){
				appMediator.showWarningDialog( "ファイル["+ name +"]がありません");
				return; 
			}
			if( fileOpenCityGml.isFile() == false ) {
				appMediator.showWarningDialog( "ファイル["+ name +"]はファイルではありません");
				return; 
			}
			
            // Sets the progress label to the bare file name; process04 replaces it with a counted
            // label.
            this.measureString0 = fileOpenCityGml.getName();
			File [] files = new File[1];
			files[0] = fileOpenCityGml;
			
			process04(
					files,
					objDirectory,
					info,
					infoSave, 
					rect3d
					);
		} else {
			String nameFolderCityGmlTop = cityGmlToObjBuilding1Dialog.getOpenGml();
			if( nameFolderCityGmlTop == null || nameFolderCityGmlTop.length() == 0 ){
				return;
			}
			File folderCityGmlTop = new File( nameFolderCityGmlTop );
			if( folderCityGmlTop.exists() == false ){
				landReport.report(Reportable.WARNING, folderCityGmlTop.getAbsolutePath() + "がありません");
				return; 
			}
			// A null result from the GML listing ends the run without converting anything.
			File [] files = GMLFileUtil.listupGmlFiles(folderCityGmlTop, landReport);
			if( files == null ){
				return;
			}

			process04(
					files,
					objDirectory,
					info,
					infoSave, 
					rect3d
					);
		}
	}

	/**
	 * メイン処理 04<br>
	 */
	private void process04(
			File [] files,
			File objDirectory,
			CheckInfo info,
			CheckInfo infoSave,
			Rect3d rect3d
			)
	{	
		// measureCountAll holds the file total and measureCountCurrent the zero-based index. The
		// label counts from one: with five files, the second is shown as "2 / 5 name.gml".
		measureCountAll = files.length;
		for (int ii = 0; ii< files.length; ii++){
			measureCountCurrent = ii;
			this.measureString0 = (ii + 1) + " / " + files.length + " " + files[ii].getName();
			process05(
					files[ii], 
					objDirectory,
					info,
					infoSave
					);
			// Cancellation is checked only after a file has been fully processed, so the current
			// file always finishes first.
			if( measureCanceled == true ) {
				return;
			}
		}

	}
	/**
	 * メイン処理 05<br>
	 * objファイル書き出し
	 */
	private void process05(
			File fileOpenGml,
			File directorySaveObj,
			CheckInfo info,
			CheckInfo infoSave
			)
	{
		//CityGMLから　CityGmlFile取得
		CityGmlFile cityGmlFile = CityGmlFileUtil.createCityGmlFile(
				fileOpenGml,
				cityGmlToObjBuilding1Dialog.getCoordSystemNumber(),
				landReport );
		// A file that cannot be parsed, or that holds no building, is skipped without producing
		// any output.
		if( cityGmlFile == null ){
			return;
		}
		if( cityGmlFile.getCityGmlBuilding() == null ){
			return;
		}
		
		//テクスチャ情報取得	
		HashSet hashSetId = new HashSet();
		// process06 fills hashSetId with the outer-ring ids that received texture coordinates,
		// summed over every image in the file.
		DataSetTexture [] dataSetTexture = process06(
					fileOpenGml, 
					cityGmlFile,
					hashSetId, 
					info,
					infoSave
					);
		// If no texture yields triangles, no OBJ is written for this file at all, not even one
		// holding only the untextured faces.
		if( dataSetTexture == null ){
			return;
		}

		//テクスチャのない外形曲線　取得
		PolygonOutside [] arrayPolygonOutsideWihoutTexture = null;
		// Untextured faces are collected only when the whole-face option is set. They are searched
		// again in the lod2Solid polygons.
		if(cityGmlToObjBuilding1Dialog.isSaveFaceWhole()){
			if( hashSetId.isEmpty() == false ){
				ArrayList arrayListTmp = new ArrayList();
				String [] lod = { "lod2Solid" };
				String where = null;
				for (int ii = 0; ii < lod.length;ii++){
					ArrayList arrayListGmlId  = new ArrayList();
					PolygonOutside [] p = cityGmlFile.getPolygonOutsideBuilding(
							lod[ii],
							where,
							arrayListGmlId
							);
					if( p == null ){
						continue;
					}
					for (int jj = 0; jj < p.length;jj++){
						// Only the outer ring id is tested. A polygon with no data set or an empty
						// id lands in neither the textured nor the untextured group.
						CityGmlDataSet cityGmlDataSet = (CityGmlDataSet)p[jj].getTemporary();
						if(cityGmlDataSet == null) continue;
						String gmlId = cityGmlDataSet.get_gml_id_LineRing();
						if( gmlId != null && gmlId.length() > 0 ){
							if( hashSetId.contains(gmlId) == false ){
								arrayListTmp.add(p[jj]);
							}
						}
					} 
				}
				Chk.wrt("CityGmlToObjBuilding1Action::process04 arrayListTmp.size = " + Fmt.insertComma(arrayListTmp.size()));
				if( arrayListTmp.isEmpty() == false ){
					// Left null when every polygon is textured; processSaveObj then writes no
					// default group.
					arrayPolygonOutsideWihoutTexture = PolygonOutsideUtil.systemArraycopy(arrayListTmp);
				}
			}
		}
		if(directorySaveObj != null){
			// The OBJ is named after the GML body, so "a.gml" becomes "a.obj" inside the save
			// folder.
			String name = StringUtil.getBodyName(fileOpenGml.getName());
			processSaveObj(
					fileOpenGml, 
					dataSetTexture, 
					arrayPolygonOutsideWihoutTexture, 
					new File(directorySaveObj,name + ".obj"), 
					info, 
					infoSave
					);
		}
		
	}	
	/**
	 * メイン処理 06<br>
	 * CityGMLファイル内の、すべてのテクスチャ取得<br>
	 * @return DataSetTexture[] CityGMLファイル内の、すべてのテクスチャ
	 */
	private DataSetTexture [] process06(
			File fileOpenGml,
			CityGmlFile cityGmlFile,
			HashSet hashSetId,
			CheckInfo info,
			CheckInfo infoSave
			)
	{
		CityGmlParameterizedTexture [] cityGmlParameterizedTexture = cityGmlFile.getCityGmlParameterizedTexture();
		// A file without parameterized textures gives null, which makes process05 skip the file.
		if( cityGmlParameterizedTexture == null ){
			return null;
		}
		Chk.wrt("CityGmlToObjBuilding1Action::process30 cityGmlParameterizedTexture.length = " + cityGmlParameterizedTexture.length);
		ArrayList arrayListDataSetTexture = new ArrayList(cityGmlParameterizedTexture.length);
		
		// Each image is handled on its own, but all of them add to the same hashSetId.
		for ( int ii = 0; ii< cityGmlParameterizedTexture.length ;ii++){
			DataSetTexture dataSetTexture = process07(fileOpenGml, cityGmlFile, cityGmlParameterizedTexture[ii], hashSetId);
			if( dataSetTexture != null ){
				arrayListDataSetTexture.add(dataSetTexture);
			}
		}
		// Images that produced no triangles are dropped. If none are left, the caller sees null
		// rather than an empty array.
		if( arrayListDataSetTexture.isEmpty() ){
			return null;
		}	
		Object [] arrayResult = arrayListDataSetTexture.toArray();	
		DataSetTexture [] dataSetTexture = new DataSetTexture[arrayResult.length];
		System.arraycopy(arrayResult, 0, dataSetTexture, 0, arrayResult.length);

		Chk.wrt("CityGmlToObjBuilding1Action::process30 dataSetTexture.length = " + dataSetTexture.length);

		return dataSetTexture;
	}
	/**
	 * メイン処理 07<br>
	 * テクスチャ取得(細分化していくもの)
	 */
	private DataSetTexture process07(
			File fileOpenGml,
			CityGmlFile cityGmlFile,
			CityGmlParameterizedTexture cityGmlParameterizedTexture,
			HashSet hashSetId
			)
	{				
		// A texture entry without an image file is skipped.
		File fileOpenTif = cityGmlParameterizedTexture.getFileImage();
		if( fileOpenTif == null ){
			Chk.wrt("CityGmlToObjBuilding1Action::process07 fileOpenTif is null");
			return null;
		}
		Chk.wrt("CityGmlToObjBuilding1Action::process07 fileOpenTif = " + fileOpenTif.getAbsolutePath());
		
		HashMap hashMapIdTextureCoordinate   = cityGmlParameterizedTexture.getHashMapIdTextureCoordinates ();		
		if( hashMapIdTextureCoordinate == null ){
			Chk.wrt("CityGmlToObjBuilding1Action::process07 hashMapIdTextureCoordinates is null");
			return null;
		}
		Chk.wrt("CityGmlToObjBuilding1Action::process07 hashMapIdTextureCoordinates.size = " + Fmt.insertComma(hashMapIdTextureCoordinate.size()));


		ArrayList arrayListPolygonOutiseTexture = new ArrayList();	
		// Only the lod2Solid geometry is queried, and it is fetched again for every texture image.
		String [] lod = { "lod2Solid" };
		for (int ii = 0; ii < lod.length;ii++){
			String where = null;
			ArrayList arrayListGmlId  = new ArrayList();
			PolygonOutside [] p = cityGmlFile.getPolygonOutsideBuilding(
					lod[ii],
					where,
					arrayListGmlId
					);
			if( p == null ){
				continue;
			}
			for (int jj = 0; jj < p.length;jj++){
				boolean addArrayListPolygonOutiseTexture = false;
				
				// A polygon belongs to this image only if its outer ring id is a key in this
				// image's coordinate map. A match stores the 2D ring on the polygon's data set and
				// records the id.
				CityGmlDataSet cityGmlDataSet = (CityGmlDataSet)p[jj].getTemporary();
				if(cityGmlDataSet != null){
					String gml_id_lineRing =	cityGmlDataSet.get_gml_id_LineRing();
					if(gml_id_lineRing != null && gml_id_lineRing.length() > 0){
						CityGmlTextureCoordinates cityGmlTextureCoordinates = (CityGmlTextureCoordinates)hashMapIdTextureCoordinate.get(gml_id_lineRing);
						if( cityGmlTextureCoordinates != null ){
							Polyline2d polyline2d = cityGmlTextureCoordinates.getPolyline2d();
							if(polyline2d != null){
								cityGmlDataSet.setPolyline2dTexture(polyline2d);
								addArrayListPolygonOutiseTexture = true;
								hashSetId.add(gml_id_lineRing);
							}
						}
					}
				} else {
					ErrorLog.println("CityGmlToObjBuilding1Action::process07 cityGmlDataSet is null ii=" + ii + " jj="+jj );
				}
				
				//PolygonInside ループ
				PolygonInside [] pi = p[jj].getPolygonInside();
				if( pi != null ) {
					for (int kk = 0; kk < pi.length;kk++){
						CityGmlDataSet cityGmlDataSetPi = (CityGmlDataSet)pi[kk].getTemporary();
						if(cityGmlDataSetPi == null) continue;
						String gmlId = cityGmlDataSetPi.get_gml_id_LineRing();
						if( gmlId == null || gmlId.length() == 0 ){
							continue;
						}	
						CityGmlTextureCoordinates cityGmlTextureCoordinates = (CityGmlTextureCoordinates)hashMapIdTextureCoordinate.get(gmlId);
						if( cityGmlTextureCoordinates != null ) {
							Polyline2d polyline2d = cityGmlTextureCoordinates.getPolyline2d();
							if(polyline2d != null){
								cityGmlDataSetPi.setPolyline2dTexture(polyline2d);
							}
						}	
					}
				}
				//テクスチャ座標が見つかった場合（対象のtifファイルの場合）
				if( addArrayListPolygonOutiseTexture ) {
					arrayListPolygonOutiseTexture.add(p[jj]);
				}
			}
		}
		
		Chk.wrt("CityGmlToObjBuilding1Action::process07 arrayListPolygonOutiseTexture.size = " + Fmt.insertComma(arrayListPolygonOutiseTexture.size()));
		// An image that none of the polygons reference gives null, and process06 leaves it out.
		if( arrayListPolygonOutiseTexture.isEmpty() ) {
			ErrorLog.println("CityGmlToObjBuilding1Action::process07 arrayListPolygonOutise is empty");
			return null;
		}
				
		//三角ポリゴン取得
		ArrayList arrayListTriPoint = new ArrayList();
		PolygonOutside [] arrayPolygonOutise = PolygonOutsideUtil.systemArraycopy(arrayListPolygonOutiseTexture);
		for ( int ii = 0; ii < arrayPolygonOutise.length; ii++){
			ArrayList arrayListPolyline2d= new ArrayList();
			ArrayList arrayListPolyline3d= new ArrayList();
			CityGmlDataSet cityGmlDataSet = (CityGmlDataSet)arrayPolygonOutise[ii].getTemporary();
			// The triangles come ready-made from the polygon's data set; this loop only assigns
			// texture coordinates to them.
			TriPoint [] a = cityGmlDataSet.getTriPoint();

			Polyline2d polyline2dTexture = cityGmlDataSet.getPolyline2dTexture();
			// The two lists run in parallel: index 0 holds the outer ring, then each inner ring
			// follows in order, with every 3D ring paired to the 2D texture ring at the same
			// index.
			arrayListPolyline2d.add(polyline2dTexture);
			arrayListPolyline3d.add(arrayPolygonOutise[ii].createPolyline3d());
			PolygonInside [] arrayPolygonInside = arrayPolygonOutise[ii].getPolygonInside();
			if( arrayPolygonInside != null ){
				for (int jj = 0; jj < arrayPolygonInside.length; jj++ ){
					CityGmlDataSet cityGmlDataSetInside = (CityGmlDataSet)arrayPolygonInside[jj].getTemporary();
					Polyline2d polyline2dTextureInside = cityGmlDataSetInside != null ? cityGmlDataSetInside.getPolyline2dTexture() : null;
					//内側のテクスチャ座標がなければ外側のものを使う
					arrayListPolyline2d.add(polyline2dTextureInside != null ? polyline2dTextureInside : polyline2dTexture);
					arrayListPolyline3d.add(arrayPolygonInside[jj].createPolyline3d());
				} 
			}
			Polyline2d [] arrayPolyline2d = Polyline2dUtil.systemArraycopy(arrayListPolyline2d);
			Polyline3d [] arrayPolyline3d = Polyline3dUtil.systemArraycopy(arrayListPolyline3d);
			// TriPointUtil maps the texture coordinates onto the triangles from the paired rings.
			// A failure on any single polygon discards the whole image, including polygons that
			// had already succeeded.
			boolean ok = TriPointUtil.setTextureCoordinate(a, arrayPolyline3d, arrayPolyline2d);
			if( ok == false ){
				ErrorLog.println("CityGmlToObjBuilding1Action::process07 setTextureCoordinate is faile");
				return null;
			}
			for ( int jj = 0; jj < a.length; jj++ ){
				arrayListTriPoint.add(a[jj]);
			}			
		}
		if( arrayListTriPoint.isEmpty() ) {
			ErrorLog.println("CityGmlToObjBuilding1Action::process07 arrayListTriPoint is empty");
			return null;
		}
		TriPoint [] triPoint = TriPointUtil.systemArraycopy(arrayListTriPoint);
		Chk.wrt("CityGmlToObjBuilding1Action::process07 triPoint.length = " + Fmt.insertComma(triPoint.length));

		// Each DataSetTexture pairs one GML file and one image with all of the triangles that use
		// that image.
		DataSetTexture dataSetTexture = new DataSetTexture(fileOpenGml,fileOpenTif,triPoint);

		return dataSetTexture;
	}
	
	/**
	 * objファイルを保存し、テクスチャファイルをコピーする
	 */
	private void processSaveObj(
			File fileOpenGml,
			DataSetTexture [] dataSetTexture,
			PolygonOutside [] arrayPolygonOutsideWihoutTexture,
			
			File fileSaveObj,
			CheckInfo info,
			CheckInfo infoSave
			)
	{
		if( fileSaveObj == null ){
			return;
		}
		boolean tif = cityGmlToObjBuilding1Dialog.isTextureFileExtensionTif();
		boolean jpg = cityGmlToObjBuilding1Dialog.isTextureFileExtensionJpg();
		
		//appearanceフォルダ
		File dirParent = fileOpenGml.getParentFile();
		String bodyName = StringUtil.getBodyName(fileOpenGml.getName());
		String dirNameTexture = bodyName + POST_FIX_APPEARANCE;//フォルダ名
		File dirTexture = new File(dirParent,dirNameTexture);
		if( dirTexture.exists() == false ){
			landReport.report(Reportable.WARNING,"テクスチャ画像のフォルダがありません " + dirTexture.getAbsolutePath());
			return;
		}
		//テクスチャ画像のファイル一覧
		File [] arrayFileTexture = null;
		// When both the tif and jpg flags are set, tif wins. With neither flag set, nothing is
		// written.
		if( tif ){
			arrayFileTexture = TIFFileUtil.listupTifFiles(dirTexture, landReport);
		} else if ( jpg ){
			arrayFileTexture = JPGFileUtil.listupJpgFiles(dirTexture, landReport);
		} else {
			ErrorLog.println("CityGmlToObjBuilding1Action::processSaveObj not yet textrue extension");
			return;
		}
		if( arrayFileTexture == null ){
			return;
		}

		//範囲と頂点数
		Rect3d rect3d = new Rect3d();
		int triPointAll = 0;
		for ( int ii = 0; ii < dataSetTexture.length; ii++){
			rect3d.expand(dataSetTexture[ii].getRect3d());
			int n = dataSetTexture[ii].getCount();
			triPointAll += n;
		}
		if( arrayPolygonOutsideWihoutTexture != null ) {
			for (int ii = 0; ii < arrayPolygonOutsideWihoutTexture.length;ii++){
				rect3d.expand(arrayPolygonOutsideWihoutTexture[ii].getRect3d());
				int n = arrayPolygonOutsideWihoutTexture[ii].getVertexAll() ;
				triPointAll += n;
			}
		}
		Rect2d rect = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
		OBJWriter objWriter = new OBJWriter(rect,triPointAll);
		
		// Every material, textured or not, gets the same building colour from the dialog.
		Color color = cityGmlToObjBuilding1Dialog.getColorBuilding();
		
		int triPointCount  = 0;
		for ( int ii = 0; ii < dataSetTexture.length; ii++){
			String stringID = dataSetTexture[ii].getStringID();
			TriPoint [] triPoint = dataSetTexture[ii].getTriPoint();
			
			// For "a.gml" and "t1.tif", the group and material are named "group_a_t1" and
			// "mtl_a_t1".
			String name1 = "group_" + stringID; //グループ名
			String name2 = "mtl_" + stringID;   //テクスチャ名
			String name3;
			boolean destinationCurrent = cityGmlToObjBuilding1Dialog.isTextureDestinationCurrent();
			// With the current-folder destination, the material points to "a_t1.tif" beside the
			// OBJ, which is the same name the copy step gives the file. Otherwise it points to
			// ".\\<image's folder>\\t1.tif", which matches the subfolder the copy step creates.
			if( destinationCurrent ) {
				name3 = createTextureFileName(fileOpenGml.getName(),dataSetTexture[ii].getOpenTif().getName());//テクスチャファイル名(フォルダなし)
			} else {
				File openTif = dataSetTexture[ii].getOpenTif();
				File dirTiff = openTif.getParentFile();//テクスチャのファイルが入っているフォルダ
				String name = dirTiff.getName();
				name3 = "." + "\\" + name + "\\" + openTif.getName();
			}
			objWriter.addMaterial( name2, color, name3);
			objWriter.addGroup(name1, name2);
			objWriter.addTriPoint(name1, triPoint,true);
			triPointCount  += triPoint.length;
		}
		
		if( arrayPolygonOutsideWihoutTexture != null ) {
			// Untextured faces are triangulated here and given a default material that has the
			// colour and the value 1.0 but no image.
			TriPoint [] triPoint = PolygonOutsideUtil.createVerticalTriPoint(arrayPolygonOutsideWihoutTexture);
			if( triPoint != null ){
				String name1 = GROUP_DEFAULT; //グループ名
				String name2 = MTL_DEFAULT;   //テクスチャ名
				objWriter.addMaterial(name2, color, 1.0);
				objWriter.addGroup(name1, name2);
				objWriter.addTriPoint(name1, triPoint,false);
				triPointCount += triPoint.length;
			}
			
		}
		// If there are no triangles, neither the OBJ nor the images are written.
		if( triPointCount == 0 ){
			return;
		}
		
		String opt  = "三角ポリゴン数=" + Fmt.insertComma(triPointCount);
		String objFileName = fileSaveObj.getAbsolutePath();
		boolean warn = false;
		if( hasLicense == false ){
			warn = true;
		}
		
		// Images are copied only after the OBJ has been written successfully.
		boolean ok = objWriter.writeObjFile(objFileName, landReport, opt,  warn);
		if(ok == false) return;

		//テクスチャファイルをコピー
		boolean destinationCurrent = cityGmlToObjBuilding1Dialog.isTextureDestinationCurrent();
		// Copies every image listed in the appearance folder, not only the referenced ones, adding
		// the GML body as a prefix. Only a result of 0 from copyFileCmd is reported as a copy.
		if( destinationCurrent ){
			String name = StringUtil.getBodyName(fileSaveObj.getName());
			File parent = fileSaveObj.getParentFile();
			for ( int ii = 0; ii <arrayFileTexture.length;ii++){

				String name4 =  createTextureFileName(fileOpenGml.getName(), arrayFileTexture[ii].getName());
				File fileSave4 = new File(parent,name4);
				int n = Util.copyFileCmd(arrayFileTexture[ii], fileSave4);
				if( n == 0 ){
					landReport.report(Reportable.REPORT, "コピー " + fileSave4.getAbsolutePath());
				}
			}
		} else {
			 // Each image goes into a subfolder named like its source folder, created beside the
			 // OBJ. mkdir creates just that one level, and if it fails the image is skipped.
			 for ( int ii = 0; ii < arrayFileTexture.length; ii++ ){
				 String name1 = arrayFileTexture[ii].getParentFile().getName();
				 File f = new File(fileSaveObj.getParentFile(),name1);//コピー先フォルダ
				 if( f.exists() == false ){
					 boolean h = f.mkdir();
					 if( h == false ) {
						 ErrorLog.println("CityGmlToObjBuilding1Action::processSaveObj fail mkdir");
						 continue;
					 } 
				 }
				 String name = arrayFileTexture[ii].getName();
				 File fileSave4 = new File(f,name);
				int number = Util.copyFileCmd(arrayFileTexture[ii], fileSave4);
				if( number == 0 ){
					landReport.report(Reportable.REPORT, "コピー " + fileSave4.getAbsolutePath());
				}
			}
		}

		// Records the bounding box outline and a point for the saved file in infoSave.
		// consecutiveConfirm goes up by one for each OBJ written.
		Polyline3d polyline3d = rect3d.createPolyline3dBox1();
		Point3d p = rect3d.createPoint3d();
		this.consecutiveConfirm++;
		
		infoSave.addInfo(this.consecutiveConfirm, "保存 " + fileSaveObj.getName() + " " + opt, polyline3d, p, polyline3d);
		
	}
    /**
     * Prefixes an image name with the GML body name: ("a.gml", "t1.tif") gives "a_t1.tif".
     */
    private String createTextureFileName(String nameCityGml,String nameExtended){
    	String name = StringUtil.getBodyName(nameCityGml);
    	return name + "_" + nameExtended;
    }

	/**
	 * objファイル一つ分
	 *
	 */
	private class DataSetTexture {
		/** gmlファイル名 */
		private final File fileOpenGml;
		/** テクスチャファイル */
		private final File fileOpenTif;
		/** 三角ポリゴン */
		private final TriPoint [] triPoint;

		/**
		 * 
		 * @param fileOpenGml gmlファイル
		 * @param fileOpenTif テクスチャファイル
		 * @param triPoint    三角ポリゴン
		 */
		DataSetTexture(
				File fileOpenGml,
				File fileOpenTif,
				TriPoint [] triPoint
				)
		{
			this.fileOpenGml = fileOpenGml;
			this.fileOpenTif = fileOpenTif;
			this.triPoint    = triPoint;
		}
		/**
		 * テクスチャファイル取得
		 * @return ファイル テクスチャファイル
		 */
		File getOpenTif(){
			return this.fileOpenTif;
		}
		/**
		 * 3次元矩形取得
		 * @return 3次元矩形
		 */
		Rect3d getRect3d(){
			// The bounds are rebuilt from the triangles on every call rather than being stored.
			Rect3d rect3d = new Rect3d();
			rect3d.expand(triPoint);
			return rect3d;
		}
		/**
		 * 三角数 取得
		 * @return 三角数
		 */
		int getCount() {
			return triPoint.length;
		}
		/**
		 * 三角ポリゴン取得
		 * @return 三角ポリゴン
		 */
		TriPoint [] getTriPoint(){
			return triPoint;
		}
		/**
		 * 文字列ＩＤ取得<br>
		 * gmlファイル名から拡張子を除いたもの＋"_"＋tifファイル名から拡張子を取り除いたもの
		 * @return 文字列ＩＤ
		 */
		String getStringID(){
			// For "a.gml" and "t1.tif" this gives "a_t1". processSaveObj builds its group and
			// material names from this value.
			String bodyGml = StringUtil.getBodyName(fileOpenGml.getName());
			String bodyTif = StringUtil.getBodyName(fileOpenTif.getName());
			return bodyGml + "_" + bodyTif; 
		}

		/**
		 * マテリアルテクスチャ名を取得<br>
		 * 文字列ＩＤ＋"."＋テクスチャファイルの拡張子
		 * @return マテリアルテクスチャ名
		 */
		String getMtlTextureName(){
			// Adds the image's own extension back to the string id, so "a_t1" becomes "a_t1.tif".
			String extension = StringUtil.getExtension(fileOpenTif.getName()); //テクスチャファイル名の拡張子
			return this.getStringID() + "." + extension;
		}

	} 

}
