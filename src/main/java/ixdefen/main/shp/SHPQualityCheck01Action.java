/*
 * Runs a quality check that compares pairs of shapefiles, picked from an input folder by name
 * fragments, and lists where their geometry breaks an include or exclusive relation. processDialog
 * shows a reusable dialog first; process00 then hands off to process01, which lists the shapefiles
 * and runs three groups in a fixed order: polygon-in-polygon inclusion for two pairs of name
 * fragments, point-in-polygon inclusion for one pair, and exclusion for three pairs. Each group
 * picks matching files with selectShapeFile and pairs every first match with every second match,
 * except a file with itself. It then builds a TIN of the reference polygon's interior and tests
 * the other file against it. Findings go into the shared CheckInfo, numbered by the inherited
 * consecutiveChecked counter, which restarts for each file pair, and a per-pair count is written
 * to landReport.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.file.shp.SHPUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
* 쉐이프 파일과 쉐이프 파일의 관계(포함 관계, 배타 관계)를 검사한다
*/
public class SHPQualityCheck01Action extends WelraTroAction
{
	/**
	* 직렬화 버전
	*/
	private static final long serialVersionUID = 1L;
	/**
	 * Menu title passed to the superclass and reused as the title of both the confirmation dialog
	 * and the settings dialog.
	 */
	private static final String MENU_NAME = "シェープファイルとシェープファイルの関係検査";

	/**
	* 대화상자
	*/
	private SHPQualityCheck01Dialog shpQualityCheck01Dialog;
	/**
	* 생성자
	* @param boolean has_license 라이센스 유무
	* @param AppMediator app_mediator
	*/
	public SHPQualityCheck01Action(boolean has_license,AppMediator app_mediator)
	{
		super(MENU_NAME,has_license,app_mediator);
	}
	/**
	* 대화상자에서 입력을 받아들인다
	* @return boolean true : OK, false : 캔슬
	*/
	@Override
	public boolean processDialog()
	{
		// 라이센스 확인
		if(AppOpt.isLicenseOK()){	hasLicense=true; }
		// hasLicense is only ever raised to true here, never cleared. Without a license the user
		// must confirm a message before going on, and declining cancels the whole action.
		if(!hasLicense){
			if(!appMediator.showConfirmDialog(MENU_NAME,
				"\u30e9\u30a4\u30bb\u30f3\u30b9\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u306a\u3044\u306e\u3067\u3001\u4e00\u90e8\u5236\u9650\u304c\u3042\u308a\u307e\u3059"))
			{
				return(false);
			}
		}
		LandFrame land_frame = appMediator.getLandFrame();
		// The dialog is created, packed and centred on the land frame only once and then kept in
		// the field; later runs only call initialize on it again. process01 and every check method
		// read their settings from this same instance, so processDialog must run before process00.
		if(shpQualityCheck01Dialog==null)
		{
			// 대화상자 생성
			shpQualityCheck01Dialog = new SHPQualityCheck01Dialog(
				MENU_NAME,appMediator);
			shpQualityCheck01Dialog.initialize();
			shpQualityCheck01Dialog.pack();
			shpQualityCheck01Dialog.setLocationToCenter(land_frame);
		}else{
			shpQualityCheck01Dialog.initialize();
		}
		// 대화상자 표시
		shpQualityCheck01Dialog.setVisible(true);
		// isOK is read after setVisible returns; a false result cancels the action before any
		// check runs.
		if(!shpQualityCheck01Dialog.isOK()){ return(false); }
		return(true);
	}
	/**
	* 검사 처리
	* @return boolean false : 중지
	*/
	@Override
	public boolean process00(CheckInfo check_info,CheckInfo sub_info,Rect3d project_rect)
	{
		// Always returns true after process01, whatever process01 found or skipped.
		process01(check_info);
		return(true);
	}
	/**
	* 처리
	* @param CheckInfo check_info
	*/
	private void process01(CheckInfo check_info)
	{
		// 입력 폴더
		String input_directory_string = shpQualityCheck01Dialog.getOpenShp();
		File input_directory_file = new File(input_directory_string);
		// A missing input folder ends the run with one warning and no check results.
		if(!input_directory_file.exists()){
			landReport.report(Reportable.WARNING,
				"\u5165\u529b\u30d5\u30a9\u30eb\u30c0\u300c" +input_directory_file.getAbsolutePath() + "\u300d\u304c\u3042\u308a\u307e\u305b\u3093");
			return;
		}
		File file_array[];
		if(shpQualityCheck01Dialog.isChildFolder()){
			file_array=SHPUtil.listupShpFileRecursive0(input_directory_file,landReport);
		}else{
			file_array=SHPUtil.listupShpFiles(input_directory_file,landReport);
		}
		// A null listing ends the run here, so none of the three groups runs.
		if(file_array==null){ return; }
		// 포함 관계(포리곤-포리곤), 포함 관계(포리곤-포인트), 배타 관계
		processIncludePolygonPolygon0(file_array,check_info);
		processIncludePolygonPoint0(file_array,check_info);
		processExclusive0(file_array,check_info);
	}
	/**
	* 포함 관계1(포리곤 안에 포리곤)의 검사를 모두 실행한다
	* @param File[] file_array 쉐이프 파일 목록
	* @param CheckInfo check_info
	*/
	private void processIncludePolygonPolygon0(File[] file_array,CheckInfo check_info)
	{
		// The dialog offers two polygon-in-polygon pairs, indexed 0 and 1. The index reaches the
		// dialog getters and appears as 1 or 2 in messages.
		for(int ii=0; ii<2; ii++)
		{
			processIncludePolygonPolygon1(file_array,ii,check_info);
		}
	}
	/**
	* 포함 관계1의 검사 페어 1쌍을 처리한다
	* 외주와 내주의 문자열을 이름에 포함하는 쉐이프 파일을 골라 조합별로 검사한다
	* @param File[] file_array
	* @param int sub_idx
	* @param CheckInfo check_info
	*/
	private void processIncludePolygonPolygon1(File[] file_array,int sub_idx,CheckInfo check_info)
	{
		// A disabled pair is skipped without any message. An enabled pair with an empty outer or
		// inner name fragment gets a warning and is skipped.
		if(!shpQualityCheck01Dialog.isIncludePolygonPolygon(sub_idx)){ return; }
		//외주 쉐이프 파일
		String outside_shapefile_name_string=
			shpQualityCheck01Dialog.getIncludePolygonPolygonOutside(sub_idx);
		//내주 쉐이프 파일
		String inner_shapefile_name_string=
			shpQualityCheck01Dialog.getIncludePolygonPolygonInside(sub_idx);
		if(outside_shapefile_name_string == null ||
			outside_shapefile_name_string.length()==0)
		{
			landReport.report(Reportable.WARNING,
			"\u62b1\u5408\u95a2\u4fc21 " + (sub_idx+1) + "\u306e\u5916\u5468\u306e\u6587\u5b57\u5217\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			return;
		}
		if(inner_shapefile_name_string == null ||
			inner_shapefile_name_string.length()==0)
		{
			landReport.report(Reportable.WARNING,
			"\u62b1\u5408\u95a2\u4fc21 " + (sub_idx+1) + "\u306e\u5185\u5468\u306e\u6587\u5b57\u5217\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			return;
		}
		// 이름으로 쉐이프 파일을 선택한다
		File outs_shp_file_array[]=selectShapeFile(file_array,outside_shapefile_name_string,
			"\u62b1\u5408\u95a2\u4fc21 " + (sub_idx+1) + "\u306e\u5916\u5468\u300c" + outside_shapefile_name_string + "\u300d");
		File inner_shp_file_array[]=selectShapeFile(file_array,inner_shapefile_name_string,
			"\u62b1\u5408\u95a2\u4fc21 " + (sub_idx+1) + "\u306e\u5185\u5468\u300c" + inner_shapefile_name_string + "\u300d");
		if(outs_shp_file_array==null ||
			inner_shp_file_array==null)
		{
			return;
		}
		for(int outside_idx=0; outside_idx<outs_shp_file_array.length; outside_idx++)
		{
			for(int inside_idx=0; inside_idx<inner_shp_file_array.length; inside_idx++)
			{
				// A reference comparison is enough because both lists hold elements of the same
				// file_array, so a file whose name contains both fragments appears as the same
				// object in both. Example: with outer fragment "A" and inner fragment "AB", A.shp
				// is tested against AB.shp, but AB.shp is not tested against itself.
				if(outs_shp_file_array[outside_idx] != inner_shp_file_array[inside_idx])
				{
					// 같은 파일끼리는 검사하지 않는다
					processIncludePolygonPolygon2(sub_idx,
						outs_shp_file_array[outside_idx],
							inner_shp_file_array[inside_idx],
								check_info);
				}
			}
		}
	}
	/**
	* 외주 포리곤의 바깥에 있는 내주 데이터를 리스트업한다
	* @param int sub_idx
	* @param File outside_shp 외주 포리곤
	* @param File inner_shp 내주 (포리곤, 폴리라인 또는 포인트)
	* @param check_info 체크결과를 기재
	*/
	private void processIncludePolygonPolygon2(int sub_idx,
		File outside_shp,
			File inner_shp,CheckInfo check_info)
	{
		// The outer file is read and confirmed to be polygon data before the inner file is read,
		// so an unusable outer file costs only one read and one warning.
		SHPData outside_shp_data=SHPReadAction.readShpFile(outside_shp,appMediator);
		if(outside_shp_data == null){
			landReport.report(Reportable.WARNING,
				outside_shp.getAbsolutePath() + " \u30ea\u30fc\u30c9\u3067\u304d\u307e\u305b\u3093");	// 리드에 실패했습니다
			return;
		}
		if(!outside_shp_data.isPolygon()){
			landReport.report(Reportable.WARNING,
				outside_shp.getAbsolutePath() + " \u30dd\u30ea\u30b4\u30f3\u306e\u30b7\u30a7\u30fc\u30d7\u30d5\u30a1\u30a4\u30eb\u3067\u306f\u3042\u308a\u307e\u305b\u3093");
			return;
		}
		// The inner file may hold any geometry type; only poly data and point data are tested
		// below.
		SHPData inner_shp_data=SHPReadAction.readShpFile(inner_shp,appMediator);
		if(inner_shp_data == null){
			landReport.report(Reportable.WARNING,
				inner_shp.getAbsolutePath() + " \u30ea\u30fc\u30c9\u3067\u304d\u307e\u305b\u3093");	// 리드에 실패했습니다
			return;
		}
		
		// 외주 포리곤의 안쪽 TIN을 만든다
		TriPointTile tri_point_tile = SHPTinUtil.createPolygonTin(outside_shp_data,landReport);
		if(tri_point_tile==null){
			landReport.report(Reportable.WARNING,
				outside_shp.getAbsolutePath() + " \u30dd\u30ea\u30b4\u30f3\u306e\u5185\u5074\u306eTIN\u304c\u3067\u304d\u307e\u305b\u3093");	// TIN을 만들 수 없었습니다
			return;
		}
		Chk.wrt("SHPQualityCheck01Action::processIncludePolygonPolygon2 triPoint size = "+ tri_point_tile.size());
		// The counter restarts for each file pair, so entry numbers in check_info begin again at 1
		// for every pair. error_cnt counts only the entries this pair adds.
		this.consecutiveChecked=0;
		int error_cnt=0;
		// isPoly covers both polylines and polygons. The label put into the missing-data warning
		// is switched when the data is not a polyline.
		if(inner_shp_data.isPoly()){
			String linkename = "\u30dd\u30ea\u30e9\u30a4\u30f3";
			if(!inner_shp_data.isPolyline()){ linkename = "\u30dd\u30ea\u30b4\u30f3"; }
			// A null array ends the pair with a warning and without the summary report line.
			SHPPolyline shp_polyline_array[]=inner_shp_data.getPolylineArray();
			if(shp_polyline_array==null){
				landReport.report(Reportable.WARNING, inner_shp.getAbsolutePath() + " " + linkename + "\u304c\u3042\u308a\u307e\u305b\u3093");
				return;
			}
			for(int ii=0; ii<shp_polyline_array.length; ii++)
			{
				// 외주 포리곤의 바깥에 나온 부분을 구한다
				Polyline3d exclusion_polyline_array[]=
					TriPointTileUtil.getOutsidePolyline(
						shp_polyline_array[ii].getCount(),
							shp_polyline_array[ii].getX(),
								shp_polyline_array[ii].getY(),
									shp_polyline_array[ii].getZ(),
										tri_point_tile);
				if(exclusion_polyline_array != null)
				{
					for(int jj=0; jj<exclusion_polyline_array.length; jj++)
					{
						//----------------------------------------------------------
						Chk.wrt("SHPQualityCheck01Action::processIncludePolygonPolygon2\u3000outside"+
							" ii=" + ii + " jj=" + jj);
						//----------------------------------------------------------
						Point3d start_point= exclusion_polyline_array[jj].getFirstSecondPoint();
						Polyline3d polyline=(Polyline3d)exclusion_polyline_array[jj].clone();
						String sentence = "\u62b1\u5408\u95a2\u4fc21 "+ (sub_idx+1)
						+ " \u5916\u5074\u306e\u30dd\u30ea\u30b4\u30f3(" + outside_shp_data.getFileName() + ")\u306e\u5916\u5074("
							+ inner_shp_data.getFileName() + " "
						+ Fmt.getCoord(start_point,AppOpt.hide(consecutiveChecked));
						// Fmt.getCoord receives the counter before this increment and addInfo
						// receives the value after it, so for the first entry of a pair these are
						// 0 and 1.
						consecutiveChecked++;
						// 검사 결과에 위치 좌표와 함께 등록한다
						check_info.addInfo(consecutiveChecked,sentence,
							polyline,start_point,polyline);
						error_cnt++;
					}
				}
			}
		}else if(inner_shp_data.isPoint()){
			SHPPoint shp_point_array[]=inner_shp_data.getPointArray();
			// A null point array ends the pair with a warning and without the summary report line.
			if(shp_point_array==null) {
				landReport.report(Reportable.WARNING,
					inner_shp.getAbsolutePath() + " \u30dd\u30a4\u30f3\u30c8\u304c\u3042\u308a\u307e\u305b\u3093");
				return;
			}
			for(int ii=0; ii<shp_point_array.length; ii++)
			{
				// 외주 포리곤의 바깥에 있는 포인트
				if(!tri_point_tile.isInTriangle(
					shp_point_array[ii].getCoordX(),shp_point_array[ii].getCoordY()))
				{
					//----------------------------------------------------------
					Chk.wrt("SHPQualityCheck01Action::processIncludePolygonPolygon2\u3000point is outside ii="+ ii);
					Point3d original_point = new Point3d(
						shp_point_array[ii].getCoordX() 
						,shp_point_array[ii].getCoordY() 
						,shp_point_array[ii].getCoordZ() 
						);
					String sentence = "\u62b1\u5408\u95a2\u4fc21 "+ (sub_idx+1)
					+ " \u5916\u5074\u306e\u30dd\u30ea\u30b4\u30f3(" + outside_shp_data.getFileName() + ")\u306e\u5916\u5074("
						+ inner_shp_data.getFileName() + " "
					+ Fmt.getCoord(original_point,AppOpt.hide(consecutiveChecked));
					consecutiveChecked++;
					// 검사 결과에 위치 좌표와 함께 등록한다
					check_info.addInfo(consecutiveChecked,sentence,original_point,original_point);
					error_cnt++;
				}
			}
		}
		// 결과를 로그에 기입한다
		String report_sentence = "\u62b1\u5408\u95a2\u4fc21 "+
			inner_shp.getName() + " "
				+ outside_shp.getName()
				+ " \u30ea\u30b9\u30c8\u30a2\u30c3\u30d7\u6570="
					+ Fmt.insertComma(error_cnt);
		// A pair with no entries is reported as good news and any other count as a warning,
		// followed by a separator. Inner data that is neither poly nor point adds no entries, so
		// it also ends here as good news.
		if(error_cnt==0){
			landReport.report(Reportable.GOODNEWS,report_sentence);
		}else{
			landReport.report(Reportable.WARNING,report_sentence);
		}
		landReport.report(Reportable.SEPARATOR,null); 
	}

	/**
	* 포함 관계2(포리곤 안에 포인트)의 검사를 모두 실행한다
	* @param File[] file_array 쉐이프 파일 목록
	* @param CheckInfo check_info
	*/
	private void processIncludePolygonPoint0(File[] file_array,CheckInfo check_info)
	{
		// Only one point-in-polygon pair exists, index 0.
		for(int ii=0; ii<1; ii++)
		{
			processIncludePolygonPoint1(file_array,ii,check_info);
		}
	}

	/**
	* 포함 관계2의 검사 페어 1쌍을 처리한다
	* 포리곤과 포인트의 문자열을 이름에 포함하는 쉐이프 파일을 골라 조합별로 검사한다
	* @param File[] file_array
	* @param int sub_idx
	* @param CheckInfo check_info
	*/
	private void processIncludePolygonPoint1(File[] file_array,int sub_idx,CheckInfo check_info)
	{
		// Same gating as for the polygon pairs: a disabled pair skips silently, and an empty
		// fragment warns and skips.
		if(!shpQualityCheck01Dialog.isIncludePolygonPoint(sub_idx)){ return; }
		//포리곤 쉐이프 파일
		String outside_shapefile_name_string=
			shpQualityCheck01Dialog.getIncludePolygonPointOutside(sub_idx);
		//포인트 쉐이프 파일
		String inner_shapefile_name_string=
			shpQualityCheck01Dialog.getIncludePolygonPointInside(sub_idx);
		if(outside_shapefile_name_string == null ||
			outside_shapefile_name_string.length()==0)
		{
			landReport.report(Reportable.WARNING,
			"\u62b1\u5408\u95a2\u4fc22 " + (sub_idx+1) + "\u306e\u30dd\u30ea\u30b4\u30f3\u306e\u6587\u5b57\u5217\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			return;
		}
		if(inner_shapefile_name_string == null ||
			inner_shapefile_name_string.length()==0)
		{
			landReport.report(Reportable.WARNING,
			"\u62b1\u5408\u95a2\u4fc22 " + (sub_idx+1) + "\u306e\u30dd\u30a4\u30f3\u30c8\u306e\u6587\u5b57\u5217\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			return;
		}
		// 이름으로 쉐이프 파일을 선택한다
		File outs_shp_file_array[]=selectShapeFile(file_array,outside_shapefile_name_string,
			"\u62b1\u5408\u95a2\u4fc22 " + (sub_idx+1) + "\u306e\u30dd\u30ea\u30b4\u30f3\u300c" + outside_shapefile_name_string + "\u300d");
		File inner_shp_file_array[]=selectShapeFile(file_array,inner_shapefile_name_string,
			"\u62b1\u5408\u95a2\u4fc22 " + (sub_idx+1) + "\u306e\u30dd\u30a4\u30f3\u30c8\u300c" + inner_shapefile_name_string + "\u300d");
		if(outs_shp_file_array==null || inner_shp_file_array==null)
		{
			return;
		}
		for(int outside_idx=0; outside_idx<outs_shp_file_array.length; outside_idx++)
		{
			for(int inside_idx=0; inside_idx<inner_shp_file_array.length; inside_idx++)
			{
				// Same reference test as for the polygon pairs: a file selected by both fragments
				// is never paired with itself.
				if(outs_shp_file_array[outside_idx] != inner_shp_file_array[inside_idx] )
				{
					// 같은 파일끼리는 검사하지 않는다
					processIncludePolygonPoint2(sub_idx,
						outs_shp_file_array[outside_idx],
							inner_shp_file_array[inside_idx],
								check_info);
				}
			}
		}
	}
	/**
	* 포리곤의 바깥에 있는 포인트를 리스트업한다
	* 필드명이 지정되어 있으면 그 필드값이 일치하는 포인트만 대상으로 한다
	* @param int sub_idx
	* @param File outside_shp 포리곤
	* @param File inner_shp 포인트
	* @param check_info 체크결과를 기재
	*/
	private void processIncludePolygonPoint2(int sub_idx,
		File outside_shp,
			File inner_shp,CheckInfo check_info)
	{
		SHPData outside_shp_data=SHPReadAction.readShpFile(outside_shp,appMediator);
		if(outside_shp_data == null){
			landReport.report(Reportable.WARNING,
				outside_shp.getAbsolutePath() + " \u30ea\u30fc\u30c9\u3067\u304d\u307e\u305b\u3093");	// 리드에 실패했습니다
			return;
		}
		if(!outside_shp_data.isPolygon()){
			landReport.report(Reportable.WARNING,
				outside_shp.getAbsolutePath() + " \u30dd\u30ea\u30b4\u30f3\u306e\u30b7\u30a7\u30fc\u30d7\u30d5\u30a1\u30a4\u30eb\u3067\u306f\u3042\u308a\u307e\u305b\u3093");
			return;
		}
		// 포인트 쉐이프 파일을 읽는다
		SHPData inner_shp_data=SHPReadAction.readShpFile(inner_shp,appMediator);
		if(inner_shp_data == null){
			landReport.report(Reportable.WARNING,
				inner_shp.getAbsolutePath() + " \u30ea\u30fc\u30c9\u3067\u304d\u307e\u305b\u3093");	// 리드에 실패했습니다
			return;
		}
		// Unlike the polygon-in-polygon check, the inner file must be point data here; any other
		// type is rejected with a warning.
		if(!inner_shp_data.isPoint()){
			landReport.report(Reportable.WARNING,
				inner_shp.getAbsolutePath() + " \u30dd\u30a4\u30f3\u30c8\u306e\u30b7\u30a7\u30fc\u30d7\u30d5\u30a1\u30a4\u30eb\u3067\u306f\u3042\u308a\u307e\u305b\u3093");
			return;
		}
		// 대상 포인트를 고르는 필드명과 필드값
		String field_name_str = shpQualityCheck01Dialog
			.getInsidePolygonPointFieldName0();
		String field_value_str = null;
		String field_value_array[] = null;
		// A null or empty field name turns the filter off, which is recorded by setting
		// field_name_str to null. With a name set, missing value text or an empty parsed value
		// array ends this pair with a warning before any TIN is built.
		if(field_name_str != null && field_name_str.length()>0){
			// 필드명이 있는 경우의 처리
			field_value_str = shpQualityCheck01Dialog
				.getInsidePolygonPointFieldValue0();
			if(field_value_str == null || field_value_str.length()==0){
				landReport.report(Reportable.WARNING,
					inner_shp.getAbsolutePath() + " \u30dd\u30a4\u30f3\u30c8\u306e\u30b7\u30a7\u30fc\u30d7\u30d5\u30a1\u30a4\u30eb\u306b\u3064\u3044\u3066\u30d5\u30a3\u30fc\u30eb\u30c9\u300c" + field_name_str
						+ "\u300d\u306e\u5024\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
				return;
			}
			field_value_array = StringUtil.parseCommaToString(field_value_str);
			if(field_value_array==null || field_value_array.length==0){
				landReport.report(Reportable.WARNING,
					inner_shp.getAbsolutePath() + " \u30dd\u30a4\u30f3\u30c8\u306e\u30b7\u30a7\u30fc\u30d7\u30d5\u30a1\u30a4\u30eb\u306b\u3064\u3044\u3066\u30d5\u30a3\u30fc\u30eb\u30c9\u300c" + field_name_str
						+ "\u300d\u306e\u5024\u300c"+ field_value_str
							+ "\u300d\u304c\u4e0d\u660e\u3067\u3059");
				return;
			}
			// Each accepted value is echoed to the report, so the filter in effect appears next to
			// the results.
			for(int ii=0; ii<field_value_array.length; ii++)
			{
				landReport.report(Reportable.REPORT,
					inner_shp.getAbsolutePath() + " \u30dd\u30a4\u30f3\u30c8\u306e\u30b7\u30a7\u30fc\u30d7\u30d5\u30a1\u30a4\u30eb \u5bfe\u8c61\u30d5\u30a3\u30fc\u30eb\u30c9\u540d=[" + field_name_str
					+ "\u300d\u3000\u30d5\u30a3\u30fc\u30eb\u30c9\u5024=\u300c"+ field_value_array[ii]
					+"\u300d");
			}
		}else{ field_name_str = null; }

		// 포리곤의 안쪽 TIN을 만든다
		TriPointTile tri_point_tile = SHPTinUtil.createPolygonTin(outside_shp_data,landReport);
		if(tri_point_tile==null){
			landReport.report(Reportable.WARNING,
				outside_shp.getAbsolutePath() + " \u30dd\u30ea\u30b4\u30f3\u306e\u5185\u5074\u306eTIN\u304c\u3067\u304d\u307e\u305b\u3093");	// TIN을 만들 수 없었습니다
			return;
		}
		Chk.wrt("SHPQualityCheck01Action::processIncludePolygonPoint2 triPoint size = "+ tri_point_tile.size());

		// 포인트 목록
		SHPPoint point_array[]=inner_shp_data.getPointArray();
		// A null point array ends the pair after the TIN is built, with a warning and no summary
		// line.
		if(point_array==null) {
			landReport.report(Reportable.WARNING,
				inner_shp.getAbsolutePath() + " \u30dd\u30a4\u30f3\u30c8\u304c\u3042\u308a\u307e\u305b\u3093");
			return;
		}
		// The counter restarts per file pair here as well, so numbering begins at 1 again.
		this.consecutiveChecked=0;
		int error_cnt=0;
		for(int ii=0; ii<point_array.length; ii++)
		{
			String attr_value_str = null;
			// 필드가 지정되어 있을 경우, 값이 일치하지 않는 포인트는 건너뛴다
			if(field_name_str != null){
				attr_value_str = point_array[ii].getAttributeString(field_name_str);
				if(attr_value_str == null || attr_value_str.length()==0){ continue; }
				boolean is_same=false;
				for(int jj=0; jj<field_value_array.length; jj++){
					if(attr_value_str.compareToIgnoreCase(field_value_array[jj])==0){
						is_same=true;
						break;
					}
				}
				if(!is_same){ continue; }
			}
			// 포리곤의 바깥에 있는 포인트
			if(!tri_point_tile.isInTriangle(
				point_array[ii].getCoordX(),point_array[ii].getCoordY()))
			{
				//----------------------------------------------------------
				Chk.wrt("SHPQualityCheck01Action::processIncludePolygonPoint2\u3000point is outside ii="+ ii);
				Point3d original_point = new Point3d(
					point_array[ii].getCoordX() 
					,point_array[ii].getCoordY() 
					,point_array[ii].getCoordZ() 
					);
				String sentence = "\u62b1\u5408\u95a2\u4fc22 "+ (sub_idx+1)
				+ " \u5916\u5074\u306e\u30dd\u30ea\u30b4\u30f3(" + outside_shp_data.getFileName() + ")\u306e\u5916\u5074("
					+ inner_shp_data.getFileName();
				// When filtering, the message also names the field and this point's own attribute
				// value, which is the value that matched.
				if(field_name_str != null){
					sentence += " \u30d5\u30a3\u30fc\u30eb\u30c9\u540d\u300c" + field_name_str
						+ " \u30d5\u30a3\u30fc\u30eb\u30c9\u5024\u300c" + attr_value_str + "\u300d";
				}
				sentence += " "
				+ Fmt.getCoord(original_point,AppOpt.hide(consecutiveChecked));
				// The same counter order as in the polygon check applies: getCoord sees the old
				// value and addInfo sees the new one.
				consecutiveChecked++;
				// 검사 결과에 위치 좌표와 함께 등록한다
				check_info.addInfo(consecutiveChecked,sentence,original_point,original_point);
				error_cnt++;
				
			}
		}
		// 결과를 로그에 기입한다
		String report_sentence = "\u62b1\u5408\u95a2\u4fc22 "+
			inner_shp.getName() + " "
				+ outside_shp.getName() + " \u30ea\u30b9\u30c8\u30a2\u30c3\u30d7\u6570="
					+ Fmt.insertComma(error_cnt);
		// Good news on zero entries and a warning otherwise, then a separator.
		if(error_cnt==0){
			landReport.report(Reportable.GOODNEWS,report_sentence);
		}else{
			landReport.report(Reportable.WARNING,report_sentence);
		}
		landReport.report(Reportable.SEPARATOR,null); 
	}
	/**
	* 배타 관계의 검사를 모두 실행한다
	* @param File[] file_array 쉐이프 파일 목록
	* @param CheckInfo check_info
	*/
	private void processExclusive0(File[] file_array,CheckInfo check_info)
	{
		// Three exclusive pairs, indexes 0 to 2.
		for(int ii=0; ii<3; ii++)
		{
			processExclusive1(file_array,ii,check_info);
		}
	}
	/**
	* 배타 관계의 검사 페어 1쌍을 처리한다
	* 1번째와 2번째의 문자열을 이름에 포함하는 쉐이프 파일을 골라 조합별로 검사한다
	* @param File[] file_array
	* @param int sub_idx
	* @param CheckInfo check_info
	*/
	private void processExclusive1(File[] file_array,int sub_idx,CheckInfo check_info)
	{
		// A disabled pair is skipped silently. An empty first or second fragment warns and skips.
		if(!shpQualityCheck01Dialog.isExclusive(sub_idx)){ return; }
		String first_num_str=
			shpQualityCheck01Dialog.getExclusive0(sub_idx);
		String secoud_num_str=
			shpQualityCheck01Dialog.getExclusive1(sub_idx);
		if(first_num_str == null ||
			first_num_str.length()==0)
		{
			landReport.report(Reportable.WARNING,
				"\u6392\u4ed6\u95a2\u4fc2" + (sub_idx+1) + "\u306e\uff11\u756a\u76ee\u306e\u30dd\u30ea\u30b4\u30f3\u306e\u6587\u5b57\u5217\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			return;
		}
		if(secoud_num_str == null ||
			secoud_num_str.length()==0)
		{
			landReport.report(Reportable.WARNING,
				"\u6392\u4ed6\u95a2\u4fc2" + (sub_idx+1) + "\u306e\uff12\u756a\u76ee\u306e\u30dd\u30ea\u30b4\u30f3\u306e\u6587\u5b57\u5217\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			return;
		}
		// 이름으로 쉐이프 파일을 선택한다
		File first_file_array[]=selectShapeFile(file_array,first_num_str,
			"\u6392\u4ed6\u95a2\u4fc2" + (sub_idx+1) + "\u306e\uff11\u756a\u76ee\u300c" + first_num_str + "\u300d");
		File secoud_file_array[]=selectShapeFile(file_array,secoud_num_str,
			"\u6392\u4ed6\u95a2\u4fc2" + (sub_idx+1) + "\u306e\uff12\u756a\u76ee\u300c" + secoud_num_str + "\u300d");
		if(first_file_array==null || secoud_file_array==null)
		{
			return;
		}
		for(int frist_idx=0; frist_idx<first_file_array.length; frist_idx++)
		{
			for(int secoud_idx=0; secoud_idx<secoud_file_array.length; secoud_idx++)
			{
				// A file selected by both fragments is never paired with itself, for the same
				// reason as in the inclusion groups.
				if(first_file_array[frist_idx] != secoud_file_array[secoud_idx] )
				{
					// 같은 파일끼리는 검사하지 않는다
					processExclusive2(sub_idx,
						first_file_array[frist_idx],
							secoud_file_array[secoud_idx],
								check_info);
				}
			}
		}
	}
	/**
	* 두 쉐이프 파일을 읽어, 포리곤 쪽을 기준으로 배타 관계를 검사한다
	* @param int sub_idx
	* @param File first_shp 1번째 쉐이프 파일
	* @param File secoud_shp 2번째 쉐이프 파일
	* @param check_info 체크결과를 기재
	*/
	private void processExclusive2(int sub_idx,
		File first_shp,
			File secoud_shp,CheckInfo check_info)
	{
		// Both files are read without a type check. processExclusive3 then runs once for each file
		// that is polygon data, with that polygon as the reference.
		SHPData first_shp_data=SHPReadAction.readShpFile(first_shp,appMediator);
		if(first_shp_data == null){
			landReport.report(Reportable.WARNING,
				first_shp.getAbsolutePath() + " \u30ea\u30fc\u30c9\u3067\u304d\u307e\u305b\u3093");	// 리드에 실패했습니다
			return;
		}
		SHPData secoud_shp_data=SHPReadAction.readShpFile(secoud_shp,appMediator);
		if(secoud_shp_data == null){
			landReport.report(Reportable.WARNING,
				secoud_shp.getAbsolutePath() + " \u30ea\u30fc\u30c9\u3067\u304d\u307e\u305b\u3093");	// 리드에 실패했습니다
			return;
		}
		// 2번째가 포리곤이면 2번째를 기준으로 검사
		if(secoud_shp_data.isPolygon()){
			processExclusive3(sub_idx,first_shp_data,secoud_shp_data,check_info);
		}
		// 1번째가 포리곤이면 1번째를 기준으로 검사
		if(first_shp_data.isPolygon()){
			processExclusive3(sub_idx,secoud_shp_data,first_shp_data,check_info);
		}
	}

	/**
	* 기준 포리곤의 안쪽에 들어간 부분을 리스트업한다
	* @param int sub_idx
	* @param SHPData shpData 검사 대상 (포리곤 또는 폴리라인)
	* @param SHPData outsideShpDataRef 기준 포리곤 (TIN작성)
	* @param check_info 체크결과를 기재
	*/
	private void processExclusive3(int sub_idx,
		SHPData shpData,
		SHPData outsideShpDataRef,
		CheckInfo check_info)
	{
		// The reference must be polygon data because its interior TIN and segment tile are built
		// from it. processExclusive2 checks isPolygon before each call, so from there this
		// ErrorLog branch is not reached.
		SHPData outsideShpData = outsideShpDataRef;
		if(!outsideShpData.isPolygon()){
			ErrorLog.println("SHPQualityCheck01Action::processExclusive3 shpDataRef is not polygon "+ outsideShpData.getFullName());
			return;
		}
		// 기준 포리곤의 안쪽 TIN을 만든다
		TriPointTile tri_point_tile = SHPTinUtil.createPolygonTin(outsideShpData,landReport);
		if(tri_point_tile==null){
			landReport.report(Reportable.WARNING,
				outsideShpData.getFullName() + " \u30dd\u30ea\u30b4\u30f3\u306e\u5185\u5074\u306eTIN\u304c\u3067\u304d\u307e\u305b\u3093");	// TIN을 만들 수 없었습니다
			return;
		}
		Chk.wrt("SHPQualityCheck01Action::processExclusive3 triPoint size = "+ tri_point_tile.size());
		// 기준 포리곤의 선분 타일을 만든다
		CheckSegmentTile tile=SHPDataUtil.createCheckSegmentTile(outsideShpData,landReport);
	
		this.consecutiveChecked=0;
		int error_cnt=0;
		// Only poly data is tested. Point data in shpData adds no entries, and the pair is then
		// reported as good news.
		if(shpData.isPoly()){
			SHPPolyline shp_polyline_array[]=shpData.getPolylineArray();
			// A null array ends this direction with a warning and without the summary report line.
			if(shp_polyline_array==null){
				landReport.report(Reportable.WARNING,
					shpData.getFullName() + " \u30dd\u30ea\u30b4\u30f3\u304c\u3042\u308a\u307e\u305b\u3093");
				return;
			}
			for(int ii=0; ii<shp_polyline_array.length; ii++)
			{
				// 기준 포리곤의 안쪽에 들어간 부분을 구한다
				Polyline3d inside_polyline_array[]=
					TriPointTileUtil.getInsidePolyline(
						shp_polyline_array[ii].getCount(),
							shp_polyline_array[ii].getX(),
								shp_polyline_array[ii].getY(),
									shp_polyline_array[ii].getZ(),
										tri_point_tile,tile);
				if(inside_polyline_array != null)
				{
					for(int jj=0; jj<inside_polyline_array.length; jj++)
					{
						//----------------------------------------------------------
						Chk.wrt("SHPQualityCheck01Action::processExclusive2\u3000outside"+
							" ii=" + ii + " jj=" + jj);
						//----------------------------------------------------------
						Point3d start_point= inside_polyline_array[jj].getFirstSecondPoint();
						Polyline3d polyline=(Polyline3d)inside_polyline_array[jj].clone();
						String sentence = "\u6392\u4ed6\u95a2\u4fc2" + (sub_idx + 1)
						+ " \u76f8\u624b(" + outsideShpData.getFileName()
							+ ")\u306e\u5185\u5074\u306b\u3042\u308b\u90e8\u5206(" + shpData.getFileName() + " "
						+ Fmt.getCoord(start_point,AppOpt.hide(consecutiveChecked));
						// getCoord sees the counter before this increment and addInfo sees it
						// after, so the first entry is shown with 0 and numbered 1.
						consecutiveChecked++;
						// 검사 결과에 위치 좌표와 함께 등록한다
						check_info.addInfo(consecutiveChecked,sentence,
							polyline,start_point,polyline);
						error_cnt++;
					}
				}
			}
		}
		// 결과를 로그에 기입한다
		String report_sentence = "\u6392\u4ed6\u95a2\u4fc2 "
			+ shpData.getFileName() + " "
				+ outsideShpDataRef.getFileName()
					+ " \u30ea\u30b9\u30c8\u30a2\u30c3\u30d7\u6570="
						+ Fmt.insertComma(error_cnt);
		if(error_cnt==0){
			landReport.report(Reportable.GOODNEWS,report_sentence);
		}else{
			landReport.report(Reportable.WARNING,report_sentence);
		}
		landReport.report(Reportable.SEPARATOR,null); 
	}
	//=============================================================
	/**
	* 이름에 문자열을 포함하는 쉐이프 파일을 선택한다
	* @param File[] file_array 선택 대상 파일
	* @param String name_str 검색할 문자열
	* @param String sub_title 보고에 쓰는 제목
	* @return File[] 선택한 파일, 없으면 null
	*/
	private File[] selectShapeFile(File[] file_array,String name_str,String sub_title)
	{
		// Matching is a case-sensitive substring test on the file name only, not the path.
		// Example: fragment "road" selects road_a.shp and main_road.shp but not Road.shp.
		ArrayList array_list = new ArrayList(file_array.length);
		for(int ii=0; ii<file_array.length; ii++)
		{
			if(file_array[ii].getName().indexOf(name_str) >= 0)
			{ array_list.add(file_array[ii]); }
		}
		// An empty selection is reported under sub_title and returned as null, which each caller
		// treats as a reason to drop the whole pair.
		if(array_list.isEmpty()){
			landReport.report(Reportable.WARNING,
				sub_title+"\u3000\u8a72\u5f53\u3059\u308b\u30b7\u30a7\u30fc\u30d7\u30d5\u30a1\u30a4\u30eb\u304c\u3042\u308a\u307e\u305b\u3093");
			return(null);
		}
		// The raw list is copied into a File array that keeps the order of file_array.
		Object obj_array[] = array_list.toArray();
		File ret_file_array[] = new File[obj_array.length];
		System.arraycopy(obj_array,0,ret_file_array,0,obj_array.length);

		// 디버그용
		for(int ii=0; ii<ret_file_array.length; ii++)
		{
			landReport.report(Reportable.REPORT,
				sub_title + " " + ret_file_array[ii].getAbsolutePath());
		}
		return(ret_file_array);
	}
}
