/*
 * Converts every DM file in a chosen folder into shapefiles, one file per major classification
 * code (0–99) and record type. The dialog step collects the input folder, output folder and name
 * prefix. process00 then runs process01 through process06 in a fixed chain: a license warning,
 * folder checks and reading, grouping elements by major code, splitting each group by record type,
 * and building one SHPData per group. Each SHPData is filled record by record and written out.
 * createShpData decides the shape type and the DBF field layout, and process06 must set exactly
 * those fields, so the switch statements in the two methods have to agree.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDataUtil;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMElemUtil;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/** DMからシェープファイルへ、大分類とレコード種別ごとに変換 */
public class DMToShp5Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	/** メニュー名 */
	private static final String MENU_NAME = "DMからシェープファイルへ変換(レイヤとタイプ別)";
	/**  ダイアログ */
	private DMToShp5Dialog dmToShp5Dialog;
	/** 出力するレコード種別の配列 */
	private static final int[] RECORD_TYPE_SAVE = { 1, 2, 5, 6, 7 };
	/** 大分類コード71(ラインに標高を出力) */
	private static final int CODE_MAJOR_71 = 71;
	/** 大分類コード73(点に標高を出力) */
	private static final int CODE_MAJOR_73 = 73;
	/** フィールド名:オブジェクトID */
	private static final String FIELD_NAME_ID = "ID";
	/** フィールド名:DM分類コード */
	private static final String FIELD_NAME_DMCODE = "DMCODE";
	/** フィールド名:図形区分 */
	private static final String FIELD_NAME_FIGURE_KIND = "ZUKEI";
	/** フィールド名:間断区分 */
	private static final String FIELD_NAME_HIDDEN_KIND = "KANDAN";
	/** フィールド名:標高 */
	private static final String FIELD_NAME_ELEVATION = "ELEVATION";
	/** フィールド名:方向角 */
	private static final String FIELD_NAME_DIRECTION_ANGLE = "ANGLE";
	/** フィールド名:注記データ */
	private static final String FIELD_NAME_ANNOTATION_DATA = "NAME";
	/** フィールド名:注記サイズ */
	private static final String FIELD_NAME_ANNOTATION_SIZE = "TEXTSIZE";
	/** 小数点以下の桁数 */
	private static final int DECIMAL_PLACE_1 = 1;

	/**	コンストラクタ
	 * @param _developFlag フラグ
	 * @param landMediator メディエータ
	 */
	public DMToShp5Action(boolean _developFlag, AppMediator landMediator){
		super(MENU_NAME, _developFlag, landMediator);
	}
	/**	ライセンス有無のチェック */
	private void	processCheckLicense(){
		// Either option check can grant the license. Neither clears hasLicense, so once it has
		// been set to true it stays true on later calls.
		if(OptOpt.option_nais21_co_jp_20200206()) { hasLicense = true; };
		if(AppOpt.isLicenseOK()) { hasLicense = true; };
	}
	/**	前処理1 ダイアログ表示
	 * @return ダイアログでOKが選択されたときtrue
	 */
	@Override
	public boolean	processDialog() {

		processCheckLicense();
		// Without a license the user may still go on after confirming. The conversion then runs
		// with the unlicensed flag that process05 later passes to the writer.
		if(!hasLicense) {
			if(!appMediator.showConfirmDialog(
					MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません")) {
				return false;
			}
		}		
		String	className = Util.getClassName();
		LandFrame	landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only once and then reused. Later calls only run
		// initialize again on the existing instance.
		if (dmToShp5Dialog == null) {
			dmToShp5Dialog = new DMToShp5Dialog(MENU_NAME, className,
					null, appMediator);
			dmToShp5Dialog.initialize();
			dmToShp5Dialog.pack();
			dmToShp5Dialog.setLocationToCenter(landFrame);
		}
		else{
			dmToShp5Dialog.initialize();
		}
		dmToShp5Dialog.setVisible(true);
		// Only an OK close lets the action continue; any other way of closing the dialog returns
		// false.
		if(!dmToShp5Dialog.isOK()) {
			return false;
		}
		return true;
	}
	/** バッチ処理用：	前処理1 ダイアログ表示 */
	public void	processDialogForBatch
	(final File _iniFile, Reportable _reportable) {

		// The batch path shows no confirmation and never makes the dialog visible. The ini file
		// goes either into the constructor of a new dialog or through updateIni before initialize
		// on an existing one.
		processCheckLicense();
		String className = Util.getClassName();
		LandFrame	landFrame = appMediator.getLandFrame();
		if (dmToShp5Dialog == null) {
			dmToShp5Dialog = new DMToShp5Dialog(MENU_NAME, className,
					_iniFile, appMediator);
			dmToShp5Dialog.initialize();
			dmToShp5Dialog.pack();
			dmToShp5Dialog.setLocationToCenter(landFrame);
		}
		else{
			dmToShp5Dialog.updateIni(true, _iniFile);
			dmToShp5Dialog.initialize();
		}
	}
	/**	前処理2 処理メイン準備 下請け */
	@Override
	public boolean	process00
	(final CheckInfo _mainInfo, CheckInfo _subInfo, final Rect3d _total2D) {

		// This always returns true, even when process02 stops early because a folder is missing or
		// a file can't be read; those cases are only reported.
		process01(_mainInfo, _subInfo, _total2D);
		return true;
	}
	/** 前処理3 処理メイン準備 */
	private void	process01
	(final CheckInfo _mainInfo, CheckInfo _subInfo, Rect3d _total2D) {

		// The missing license does not stop processing here; it only adds a warning to the report.
		if(!hasLicense) {
			landReport.report(
				Reportable.WARNING,
				menuName + " - ライセンスが設定されていません");
		}
		process02(_mainInfo, _subInfo, _total2D);
	}
	/** メイン処理1 */
	private void	process02
	(final CheckInfo _mainInfo, CheckInfo _subInfo, Rect3d _total2D) {

		// DMフォルダが存在しない場合
		final File	dmFolder = new File
			(dmToShp5Dialog.getOpenDm());
		// Each missing folder ends the whole conversion with a warning, before any file is read.
		if(!dmFolder.exists()) {
			landReport.report(
				Reportable.WARNING,
				"DMフォルダ" + dmFolder.getAbsolutePath()+ "がありません");
			return;
		}
		// シェープファイル出力先がないとき
		File	sfFolder = new File(dmToShp5Dialog.getSaveShp());
		if(!sfFolder.exists()) {
			landReport.report(
				Reportable.WARNING,
				"シェープファイル出力フォルダ" +
				sfFolder.getAbsolutePath()	+ "がありません");
			return;
		}
		// DMファイルのリスト
		final File[] dmFiles = DMFileUtil.listupDmFiles(dmFolder, landReport);
		// [1]読み込み
		if(dmFiles == null){ return; }
		// One DMData slot is kept per listed file. measureCountAll, measureCountCurrent and
		// measureString0 track progress while each file is read in turn.
		DMData[] dmDatas = new DMData[dmFiles.length];
		measureCountAll = dmDatas.length;
		for (int i = 0; i < dmFiles.length; i++) {
			measureCountCurrent = i;
			measureString0 = "リード " + (i + 1) + " / " +
				dmFiles.length + " " + dmFiles[i].getName();
			dmDatas[i] = DMReadAction.createDmData(dmFiles[i], appMediator);
			// One unreadable file aborts everything, so no shapefile is written, not even for
			// files that were read before it.
			if (dmDatas[i] == null) {
				landReport.report(
					Reportable.WARNING,
					dmFiles[i].getAbsolutePath() + "がリードできません");
				return;
			}
			final int elemc = dmDatas[i].getElementCount();
			landReport.reportOpen(dmFiles[i], "要素数=" + Fmt.insertComma(elemc));
		}
		appMediator.showReportLastRow();
		// Each sheet rectangle is registered in _mainInfo under a 1-based index. The same outline
		// polyline is passed twice, along with a point created from the rectangle.
		for(int i = 0; i < dmDatas.length; i++) {
			final Rect2d sheetRect = dmDatas[i].getSheetRect();
			final Polyline3d _total3D = sheetRect.createPolyline3d();
			final Point3d _centroid = sheetRect.createPoint3d();
			_mainInfo.addInfo(
				i + 1, dmDatas[i].getFileName(), _total3D, _centroid, _total3D);
		}
		process03(dmDatas, sfFolder, _mainInfo, _subInfo);
	}
	/** メイン処理2 */
	private void	process03
	(final DMData[] _dmDatas, final File _sfFolder, final CheckInfo _mainInfo,
		final CheckInfo _subInfo)
	{
		// 分類コード別個数
		int[]	majorCount = new int[10000];
		// majorCount is indexed by the four-digit class code (major*100 + minor, range 0..9999).
		// It is filled with element counts across all read files.
		DMDataUtil.getClassCodeCountElem(_dmDatas, majorCount);
		// 大分類(0～99)
		measureCountAll = 100L;
		// Progress is now counted over the 100 major codes rather than over the files.
		for(int majorCode = 0; majorCode < 100;
			majorCode++) {
			measureCountCurrent = majorCode;
			measureString0 = "大分類=" + majorCode;
			// 大分類別
			ArrayList<DMElem> dmElems = new ArrayList<DMElem>();
			for(int minorCode = 0;
				minorCode < 100; minorCode++) {
				// For example, major 71 with minor 5 gives class code 7105. Codes with a zero
				// count are skipped, so gatherElement is only called for codes that actually have
				// elements.
				final int	classCode = majorCode * 100 + minorCode;
				if(majorCount[classCode] > 0) {
					DMDataUtil.gatherElement(classCode, _dmDatas, dmElems);
				}
			}
			// A major code with no elements in any file produces no output at all.
			if(dmElems.isEmpty()) { continue; }
			final DMElem[] dmElem0 = DMElemUtil.systemArraycopy(dmElems);
			process04(majorCode, dmElem0, _sfFolder, _mainInfo, _subInfo);
		}
	}
	/** メイン処理3 */
	private void	process04
	(final int _majorCode, final DMElem[] _dmElem0, final File _sfFolder,
		final CheckInfo _mainInfo, CheckInfo _subInfo)
	{
		Chk.wrt("DMToShp5Action::process03" +
			" codeMajor=" + _majorCode + " dmElem0.length=" + _dmElem0.length);
		// レコード種別
		for(int r = 0; r < RECORD_TYPE_SAVE.length; r++) {
			final int recordType = RECORD_TYPE_SAVE[r];
			ArrayList<DMElem> dmar1 = new ArrayList<DMElem>(_dmElem0.length);
			for(int j = 0; j < _dmElem0.length; j++) {
				if(_dmElem0[j].getRecordType() == recordType) {
					dmar1.add(_dmElem0[j]);
				}
			}
			// A record type with no elements in this major group produces no shapefile.
			if(!dmar1.isEmpty()) {
				DMElem[] dmElem1 = DMElemUtil.systemArraycopy(dmar1);
				Chk.wrt("DMToShp5Action::process04" +
					" codeMajor=" + _majorCode + " E" + r +
					" dmElem1.length=" + dmElem1.length);
				process05(_majorCode, recordType, dmElem1,
					_sfFolder, _mainInfo, _subInfo);
			}
		}
	}
	/** メイン処理4 */
	private void	process05
	(final int _majorCode, final int _recordType, final DMElem[] _dmElem,
		final File _sfFolder, final CheckInfo _mainInfo,
		CheckInfo _subInfo)
	{
		Chk.wrt("DMToShp5Action::process05" +
			" codeMajor=" + _majorCode +
			" E" + _recordType +
			" dmElem.length=" + _dmElem.length);
		// A null prefix is treated as empty, so names then start directly with the major code.
		String shpPrefix = dmToShp5Dialog.getShpPrefix();
		if(shpPrefix == null) { shpPrefix = ""; }


		// The file name is prefix + major + "0" + record type. For example, prefix "A" with major
		// 71 and type 2 gives "A7102.shp", and major 5 with type 1 gives "501.shp". The major code
		// is not zero-padded, so names differ in length.
		final SHPData shpData = createShpData(_majorCode, _recordType,
				_sfFolder, shpPrefix +
				_majorCode + "0" + _recordType + ".shp");

		// IDs restart at 1 in each file and follow array order. An element that process06 rejects
		// still uses up its number, so the IDs in the file can have gaps.
		for(int i = 0; i < _dmElem.length; i++) {
			// オブジェクトID：連番
			final int _dmid = i + 1;
			process06(_majorCode, _dmid, _dmElem[i], shpData);
		}
		// The unlicensed state is passed to the writer as its key flag.
		final boolean USE_LICENSE_KEY = !hasLicense;
		// The file is written only when at least one alive shape exists. Its report line shows the
		// alive record count, for example 12,345.
		if(shpData.hasAliveShape()){
			final int acc = shpData.getRecordCountAlive();
			SHPWriteUtil.writeShpFile(shpData,
				new File(shpData.getFullName()), landReport,
				"レコード数=" + Fmt.insertComma(acc), USE_LICENSE_KEY);
		}
	}
	/** メイン処理5 シェープ作成 */
	private void	process06
	(final int _majorCode, final int _dmid, final DMElem _dmElem,
		SHPData _shpData)
	{
		// ID and DMCODE are set first, for every record type. After that the switch adds the
		// attributes specific to each type.
		SHPRecord srcRecord = _shpData.createNewRecord();
		srcRecord.setAttributeInt(
			FIELD_NAME_ID, _dmid); // オブジェクトID：連番
		srcRecord.setAttributeInt(// 分類コード
			FIELD_NAME_DMCODE, _dmElem.getClassCode());
		final int	recordType = _dmElem.getRecordType();
		Polyline3d polyline3d = null;
		Point3d point3d = null;
		// Each handled case sets exactly one geometry. Point, direction and annotation set
		// point3d; polygon and line set polyline3d.
		switch(recordType){
			case 5 : // 点
				DMPoint	dmPoint = (DMPoint)_dmElem;
				point3d = dmPoint.getReferPoint();
				// Elevation is stored only for major code 73. A Z of -999.0 or lower means no
				// elevation, so the attribute is left unset. For example, -999.0 is skipped and
				// -998.5 is stored.
				if(_majorCode == CODE_MAJOR_73) {
					final double	elevation = point3d.getZ();
					if(elevation > -999.0){
						srcRecord.setAttributeDouble(FIELD_NAME_ELEVATION, elevation);
					}
				}
				// 標高が-999以下は標高無し
				break;
			case 1 : // ポリゴン
				//	図形区分
				//  間断区分
				srcRecord.setAttributeInt(
					FIELD_NAME_FIGURE_KIND, _dmElem.getFigureKind());
				srcRecord.setAttributeInt(
					FIELD_NAME_HIDDEN_KIND, _dmElem.getHiddenKind());
				// The polygon keeps every vertex with its Z, copied from the DM coordinate arrays.
				DMPolyline	dmPolyline = (DMPolyline)_dmElem;
				polyline3d = 
					new Polyline3d(dmPolyline.getCount(),
					dmPolyline.getX(),
					dmPolyline.getY(),
					dmPolyline.getZ());
				break;
			case 2 : // ライン
				// 図形区分
				// 間断区分
				dmPolyline = (DMPolyline)_dmElem;
				srcRecord.setAttributeInt(
					FIELD_NAME_FIGURE_KIND, _dmElem.getFigureKind());
				srcRecord.setAttributeInt(
					FIELD_NAME_HIDDEN_KIND, _dmElem.getHiddenKind());
				polyline3d = new Polyline3d(dmPolyline.getCount(),
					dmPolyline.getX(), dmPolyline.getY(), dmPolyline.getZ());
					// For major code 71 the line's elevation is the Z of its first vertex, with
					// the same -999 cutoff as for points.
					if(_majorCode == CODE_MAJOR_71) {
					final double	elevation = polyline3d.getFirstZ();
					if(elevation > -999.0){
						// 標高 始点のZ
						srcRecord.setAttributeDouble(FIELD_NAME_ELEVATION, elevation);
					}
				}
				break;
			case 6 : // 方向
				//	方向角(度、整数に切り捨て)
				DMDirection dmDirection = (DMDirection)_dmElem;
				point3d = dmDirection.getReferPoint();
				// The cast truncates toward zero: 45.9 becomes 45 and -12.7 becomes -12. The
				// result is stored as a double, such as 45.0, in a field with one decimal place.
				final int INT_AZIMUTH = (int)dmDirection.getAngleDegree();
				srcRecord.setAttributeDouble(FIELD_NAME_DIRECTION_ANGLE,
					INT_AZIMUTH);
				break;
			case 7 : // 文字注記
				//	注記データ
				//	注記サイズ
				DMAnnotation dmAnnotation = (DMAnnotation)_dmElem;
				srcRecord.setAttributeMisc(FIELD_NAME_ANNOTATION_DATA,
					dmAnnotation.getAnnotation(), landReport);
				// テキスト高さの1/10
				srcRecord.setAttributeDouble(FIELD_NAME_ANNOTATION_SIZE,
					dmAnnotation.getTextHeight() / 10.0);
				point3d = dmAnnotation.getReferPoint();
				break;
			default :
				// An unexpected record type is logged and the element adds no record to the file.
				ErrorLog.println("DMToShp5Action::process04 recordType=" +
					recordType);
				return;
		}
		if(polyline3d != null) {
			// The shape type of the file must accept polylines. createShpData gives record types 1
			// and 2 the Polygon and PolyLine types, which are the ones this check expects.
			if(!_shpData.isPoly()) {
				ErrorLog.println("DMToShp5Action::process04 shape is poly");
				return;
			}
			// 面積が正の向きなら反転する
			if(_dmElem.getRecordType() == 1 ||
				_dmElem.getRecordType() == 3) {
				// For polygons the vertex order is reversed whenever getArea2D reports a positive
				// value.
				if(polyline3d.getArea2D() > 0.0) {
					polyline3d.reverse();
				}
			}
			srcRecord.addElement(new SHPPolyline(polyline3d,false, false, srcRecord));
		}
		else if(point3d != null) {
			if(!_shpData.isPoint()) {
				ErrorLog.println("DMToShp5Action::process04 shape is point");
				return;
			}
			// The point's Z is always written as -999.0. Point elevation reaches the file only
			// through the ELEVATION attribute.
			srcRecord.addElement(new SHPPoint(
				point3d.x, point3d.y, -999.0, false, false, srcRecord));
		}
		else {
			Chk.wrt("DMToShp5Action::process04 null polyline3d point3d");
			return;
		}
		// A record is added only after one geometry element has been attached to it; every early
		// return above leaves it out.
		_shpData.addRecord(srcRecord);
	}
	/** シェープファイル 作成 */
	private SHPData	createShpData
	(final int _majorCode, final int _recordType, final File _shpSubFolder,
		final String _shapeName) 
	{
		// シェープ種別(レコード種別毎)
		int shapeType = 0;
		LandReport	landReport = appMediator.getLandReport();
		// These are the standard shapefile shape type codes: 1 Point, 3 PolyLine, 5 Polygon.
		// Point, direction and annotation records all share the Point type.
		switch(_recordType){
			case 1 : // ポリゴン
				shapeType = 5; // Polygon
				break;
			case 2 : // ライン
				shapeType = 3; // PolyLine
				break;
			case 5 : // 点
			case 6 : // 方向
			case 7 : // 文字注記
				shapeType = 1; // Point
				break;
			default :
				ErrorLog.println("DMToShp5Action::)createShpData recordType=" +
					_recordType);
				return null;
		}
		final int fieldSize = 17;
		// 属性DBFのフィールド数
		int fieldCount = fieldSize;
		// fieldCount must equal the number of fields added further down. For example, record type
		// 2 with major code 71 needs ID, DMCODE, ZUKEI, KANDAN and ELEVATION, which makes 5.
		switch(_recordType){
			case 5 : // 点
				fieldCount = 2;
				if(_majorCode == CODE_MAJOR_73) {
					fieldCount++;
				}
				break;
			case 1 : // ポリゴン
				// ID, DMCODE, ZUKEI, KANDAN
				fieldCount = 4;
				break;
			case 2 : // ライン
				// ID, DMCODE, ZUKEI, KANDAN (, ELEVATION)
				fieldCount = 4;
				if(_majorCode == CODE_MAJOR_71) {
					fieldCount++;
				}
				break;
			case 6 : // 方向
				// ID, DMCODE, ANGLE
				fieldCount = 3;
				break;
			case 7 : // 文字注記
				// ID, DMCODE, NAME, TEXTSIZE
				fieldCount = 4;
				break;
			default :
				ErrorLog.println("DMToShp5Action::)createShpData recordType=" +
					_recordType);
				return null;
		}
		// These arrays run in parallel and are indexed by outputFieldCount. Entries not set below
		// stay 0, so fieldDec is 0 for integer fields and fieldAux1 and fieldAux2 stay all zero.
		String  	fieldNames[] = new String[fieldCount];
		char    	fieldTypes[] = new char[fieldCount];
		int     	fieldLen[]   = new int[fieldCount]; // 長さ
		int[]		fieldDec    =new int [fieldCount]; // 小数点
		int[]		fieldAux1   =new int [fieldCount];
		int[]		fieldAux2   =new int [fieldCount];
		// 共通: ID, DMCODE
		int outputFieldCount = 0;
		final char	FIELD_TYPE_N = 'N';
		final char	FIELD_TYPE_C = 'C';
		fieldNames[outputFieldCount] = FIELD_NAME_ID;
		fieldTypes[outputFieldCount] = FIELD_TYPE_N;
		// ID is a numeric field of 9 digits. DMCODE has 4 digits, enough for class codes up to
		// 9999.
		fieldLen[outputFieldCount] = 9;
		outputFieldCount++;
		fieldNames[outputFieldCount] = FIELD_NAME_DMCODE;
		fieldTypes[outputFieldCount] = FIELD_TYPE_N;
		fieldLen[outputFieldCount] = 4;
		outputFieldCount++;
		switch(_recordType){
			case 5 : // 点
				if(_majorCode == CODE_MAJOR_73) {
					// 標高 ELEVATION
					final int SIZE_0_x_m = 7;
					// A numeric width of 7 with one decimal counts the sign and the point, so
					// "-1234.5" fills it exactly.
					fieldNames[outputFieldCount] = FIELD_NAME_ELEVATION;
					fieldTypes[outputFieldCount] = FIELD_TYPE_N;
					fieldLen[outputFieldCount] = SIZE_0_x_m;
					fieldDec[outputFieldCount] = DECIMAL_PLACE_1;
					outputFieldCount++;
				}
				break;
			case 1 : // ポリゴン
			case 2 : // ライン
				// 図形区分 ZUKEI
				fieldNames[outputFieldCount] = FIELD_NAME_FIGURE_KIND;
				fieldTypes[outputFieldCount] = FIELD_TYPE_N;
				fieldLen[outputFieldCount] = 2;
				outputFieldCount++;
				// 間断区分 KANDAN
				fieldNames[outputFieldCount] = FIELD_NAME_HIDDEN_KIND;
				fieldTypes[outputFieldCount] = FIELD_TYPE_N;
				fieldLen[outputFieldCount] = 1;
				outputFieldCount++;
				// 標高 ELEVATION
				if(_recordType == 2 &&
					_majorCode == CODE_MAJOR_71) {
					final int SIZE_0_x_m = 7;
					fieldNames[outputFieldCount] = FIELD_NAME_ELEVATION;
					fieldTypes[outputFieldCount] = FIELD_TYPE_N;
					fieldLen[outputFieldCount] = SIZE_0_x_m;
					fieldDec[outputFieldCount] = DECIMAL_PLACE_1;
					outputFieldCount++;
				}
				break;
			case 6 : // 方向
				// 方向角 ANGLE
				final int SIZE_ANGLE = 5;
				// ANGLE has width 5 with one decimal, which holds values such as "359.0" or
				// "-12.0".
				fieldNames[outputFieldCount] = FIELD_NAME_DIRECTION_ANGLE;
				fieldTypes[outputFieldCount] = FIELD_TYPE_N;
				fieldLen[outputFieldCount] = SIZE_ANGLE;
				fieldDec[outputFieldCount] = DECIMAL_PLACE_1;
				outputFieldCount++;
				break;
			case 7 : // 文字注記
				// 注記データ NAME
				fieldNames[outputFieldCount] = FIELD_NAME_ANNOTATION_DATA;
				// NAME is a character field of 254 chars that holds the annotation text set by
				// setAttributeMisc.
				fieldTypes[outputFieldCount] = FIELD_TYPE_C;
				fieldLen[outputFieldCount] = 254;
				outputFieldCount++;
				// 注記サイズ TEXTSIZE
				final int SIZE_0_x_cm = 5;
				fieldNames[outputFieldCount] = FIELD_NAME_ANNOTATION_SIZE;
				fieldTypes[outputFieldCount] = FIELD_TYPE_N;
				fieldLen[outputFieldCount] = SIZE_0_x_cm;
				fieldDec[outputFieldCount] = DECIMAL_PLACE_1;
				outputFieldCount++;
				break;
			default :
				break;
		}
		// The file name and the absolute path both go to SHPData; process05 later writes to the
		// path returned by getFullName.
		File saveFile = new File(_shpSubFolder, _shapeName);
		SHPData shpData = new SHPData(shapeType,
			saveFile.getName(),
			saveFile.getAbsolutePath(),
			fieldNames, fieldTypes, fieldLen, fieldDec, fieldAux1, fieldAux2,
			landReport);
		return shpData;
	}
}
