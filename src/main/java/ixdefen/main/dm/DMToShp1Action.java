/*
 * Converts each .dm or .kih file in a folder chosen in a dialog into shapefiles, sorting elements
 * into output files by rules read from a settings CSV. processDialog must run first, because
 * process01 and its helpers read the folders, CSV path, extra-sheet choice and 3D options from the
 * dialog it creates. createDataSet turns the CSV rows into DataSet code ranges once per run. For
 * each DM file, process02 reads the data and getShpData picks an SHPData for each element,
 * creating it on first use in a per-file map. process03 then fills one record per element, and
 * each SHPData that holds live shapes is written as a point or poly shapefile.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.file.csv.CSVData;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMArc;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMInfo;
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
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * DMからシェープファイルへ変換
 */

@SuppressWarnings("unused")
public class DMToShp1Action extends WelraTroAction {

	private final static long serialVersionUID = 1L;
	/**
	 * Used as the action's menu title and as the title of every confirmation and warning dialog
	 * shown here.
	 */
	private final static String MENU_NAME = "DMからシェープファイルへ変換1";

	/** ダイアログ */
	private DMToShp1Dialog dmToShp1Dialog;

	/**
	 * 設定CSV識別行のバージョン以外は固定です。
	 */
	/** 識別.1列めに固定で記入される文字列。設定CSV識別行に使用されます。 */
	private final static String CSV_HEADER = "DMからシェープファイルへ変換1";
	/** 識別.2列めに使用されるバージョン文字列 設定CSV識別行に使用されます。 */
	private final static String CSV_VERSION = "1";

	/** フィールド名、ヘッダフィールド名、タイプ */
	private final static String FIELD_RECORD_TYPE = "タイプ";
	private final static String FIELD_CLASS_CODE = "分類コード";
	private final static String FIELD_FIGURE_KIND = "図形区分";
	private final static String FIELD_PRECISE_KIND = "精度区分";
	private final static String FIELD_ANNOTATION_KIND = "注記区分";
	private final static String FIELD_SHIFT_KIND = "転位区分";
	private final static String FIELD_HIDDEN_KIND = "間断区分";
	/**
	 * This field receives the element's attribute string with leading spaces removed, and only
	 * when the string is not all spaces.
	 */
	private final static String FIELD_ATTRIBUTE_STRING = "属性数値";
	private final static String FIELD_DATE_GET = "取得年月";
	private final static String FIELD_DIRECTION_ANGLE = "方向の角度";
	private final static String FIELD_ANNOTATION_VERT = "縦横区分";
	private final static String FIELD_ANNOTATION_DIR = "文字列方向";
	private final static String FIELD_ANNOTATION_SIZE = "字大";
	private final static String FIELD_ANNOTATION_SPACE = "字隔";
	private final static String FIELD_ANNOTATION_LINE = "線号";
	/**
	 * The only character-typed field in createShpData, with length 254; every other field is
	 * declared numeric.
	 */
	private final static String FIELD_ANNOTATION_DATA = "注記データ";

	/** フィールド名 座標標高値Z。 */
	private final static String FIELD_COORD_Z = "alti";
	/** 小数点以下の桁数。 */
	private final static int DECIMAL_COORD_Z = 3;

	/**
	 * コンストラクター
	 *
	 * @param isRevise         改善モードならtrue
	 * @param appMediator
	 */
	public DMToShp1Action(boolean isRevise, AppMediator appMediator) {
		// isRevise is only forwarded to the base class.
		super(MENU_NAME,isRevise,appMediator);

	}

	/**
	 * ダイアログ表示
	 */
	@Override
	public boolean processDialog() {
		// Either the option check or the AppOpt licence check sets hasLicense. When neither does,
		// the user must agree to saving only part of the data, or the action stops.
		if (OptOpt.option_kk_atec_jp_20191210()) {
			hasLicense = true;
		}
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		if (!hasLicense) {
			boolean to_continue = appMediator.showConfirmDialog(MENU_NAME,
					"ライセンスが設定されていないので、一部のデータしか保存しません");
			if (!to_continue) {
				return false;
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログでフォルダとファイルを指定します。
		if (dmToShp1Dialog == null) {
			// The dialog is built, packed and centred on the main frame only on the first call;
			// later calls reuse it and only re-initialize its contents.
			dmToShp1Dialog = new DMToShp1Dialog(MENU_NAME, appMediator);
			dmToShp1Dialog.initialize();
			dmToShp1Dialog.pack();
			dmToShp1Dialog.setLocationToCenter(landFrame);
		} else {
			dmToShp1Dialog.initialize();
		}
		dmToShp1Dialog.setVisible(true);
		// A dialog closed without OK ends the action here. Every later step reads its folder, CSV
		// and 3D settings from this same dialog instance.
		if (!dmToShp1Dialog.isOK()) {
			return false;
		}
		return true;

	}

	/**
	 * 変換処理
	 * @param checkInfo       チェック情報
	 * @param accuInfo        積算情報
	 * @param checkStandardRect チェック範囲枠
	 * @return 常にtrue
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo accuInfo, Rect3d checkStandardRect) {
		// The outcome of process01 is not inspected. Missing folders or files are reported as
		// warnings, and true is returned in every case.
		process01(checkInfo, accuInfo, checkStandardRect);
		return true;
	}

	/**
	 * DMフォルダ内の.dm、.kihファイルを順に変換します。
	 */
	private void process01(CheckInfo checkInfo, CheckInfo accuInfo, Rect3d checkStandardRect) {

		// Both folders are checked first, so a missing output folder stops the run before the
		// settings CSV is read.
		File fileDm = new File(dmToShp1Dialog.getFolderDm());
		if (!fileDm.exists()) {
			landReport.report(Reportable.WARNING, "DMフォルダ" + fileDm.getAbsolutePath() + "がありません");
			return;
		}
		File fileShp = new File(dmToShp1Dialog.getFolderShp());
		if (!fileShp.exists()) {
			landReport.report(Reportable.WARNING,
					"シェープファイル出力フォルダ" + fileShp.getAbsolutePath() + "がありません");
			return;
		}
		// listFiles returns null when the path is not a readable directory, and that case is
		// reported the same way as an empty folder.
		File[] fileArray = fileDm.listFiles();
		if (fileArray == null || fileArray.length == 0) {
			landReport.report(Reportable.WARNING, "DMフォルダ" + fileDm.getAbsolutePath() + "にはファイルがありません");
			return;
		}

		ArrayList<File> fileList = new ArrayList<File>(fileArray.length);
		for (int i = 0; i < fileArray.length; ++i) {
			String name = fileArray[i].getName();
			// Only direct children of the DM folder are listed, so DM files in subfolders are not
			// converted.
			if (StringUtil.isSameExtension(name, "dm") || StringUtil.isSameExtension(name, ".kih")) {
				fileList.add(fileArray[i]);
			}
		}
		int size = fileList.size();
		if (size == 0) {
			landReport.report(Reportable.WARNING,
					"DMフォルダ" + fileDm.getAbsolutePath() + "には.dmあるいは.kihファイルがありません");
			return;
		}
		// The settings CSV is parsed once per run, and the same DataSet array is shared by all DM
		// files. A null result means a warning dialog has already been shown.
		DataSet[] dataSetArray = createDataSet();
		if (dataSetArray == null) {
			return;
		}
		// レポートの最終行を表示
		appMediator.showReportLastRow();
		for (int i = 0; i < size; ++i) {
			// 測量ダイアログの測量文字列を設定します。
			File file = fileList.get(i);
			// Progress text; for the second of five files it reads 2/5 followed by the absolute
			// path.
			measureString0 = (i + 1) + "/" + size + " " + file.getAbsolutePath();
			process02(file, dataSetArray, fileShp, checkInfo);
		}

	}

	/**
	 * DMファイル一枚ごとの処理。
	 */
	private void process02(File fileDm, DataSet[] dataSetArray, File fileShp, CheckInfo checkInfo) {
		landReport.report( Reportable.REPORT, fileDm.getAbsolutePath() );

		// A file that cannot be read is reported and skipped, and the loop in process01 moves on
		// to the next file.
		DMData dmData = DMReadAction.createDmData( fileDm, appMediator );
		if( dmData == null ) {
			landReport.report( Reportable.WARNING, fileDm.getAbsolutePath() + "がリードできません" );
			return;
		} else if( dmToShp1Dialog.isAddSheet() ) {
			// When the dialog asks for it, the sheet outline is added as an extra polyline element
			// before the element array is fetched, so it is converted like any other element.
			int sheetNo = dmToShp1Dialog.getAddSheet();
			addSheetToDm( dmData, sheetNo );
		}
		DMElem[] dmElemArray = dmData.getDmElemArray();
		if (dmElemArray == null) {
			landReport.report(Reportable.WARNING, fileDm.getAbsolutePath() + "には要素がありません");
			return;
		}

		Rect2d sheetRect = dmData.getSheetRect();
		Polyline3d polyline3d = sheetRect.createPolyline3d();
		Point3d point3d = sheetRect.createPoint3d();

		// DMファイル内属性を記述します。チェック対象です。
		++consecutiveChecked;
		// The sheet rectangle is registered in checkInfo as outline and reference point. Its
		// number comes from the consecutiveChecked counter, which keeps growing across files.
		checkInfo.addInfo(consecutiveChecked, dmData.getFileName(), polyline3d, point3d, polyline3d);

		// Output names start with the DM file's body name, so each DM file writes its own set of
		// shapefiles. shpHash is rebuilt for each file and maps each output name to its SHPData.
		String dataSetRelativePath = StringUtil.getBodyName(fileDm.getName());
		HashMap<String, SHPData> shpHash = new HashMap<String, SHPData>(dataSetArray.length);
		// 測量ダイアログ用
		measureCountAll = dmElemArray.length;
		for (int i = 0; i < dmElemArray.length; ++i) {
			measureCountCurrent = i;
			// An element gets null when its record type has no shape type, or when no DataSet
			// matches both its class code and its record type; it is then only reported.
			SHPData shpData = getShpData(dmElemArray[i], dataSetRelativePath, dataSetArray, shpHash, fileShp);
			if (shpData != null) {
				process03(dmElemArray[i], shpData);
			} else {
				landReport.report(Reportable.REPORT, "変換の対象外要素 " + DMInfo.getMessage(dmElemArray[i], true));
			}
		}
		if (!shpHash.isEmpty()) {
			Object[] objArray = shpHash.values().toArray();
			for (int i = 0; i < objArray.length; ++i) {
				SHPData shpData = (SHPData) objArray[i];
				// A file is written only for an SHPData whose hasAliveShape is true. isPoint
				// decides between the point writer and the poly writer.
				if (shpData.hasAliveShape()) {
					boolean hasLicense_ = !hasLicense;
					if (shpData.isPoint()) {
						SHPWriteUtil.writeShpPoint(shpData.getFullName(), shpData, 0, -1, false, landReport,hasLicense_);
					} else {
						SHPWriteUtil.writeShpPoly(shpData.getFullName(), shpData, 0, -1, false, landReport,hasLicense_);
					}
				}
			}
		}
		appMediator.showReportLastRow();
	}

	/**
	 * フィールドを作成していきます
	 */
	private void process03(DMElem dmElem, SHPData shpData) {

		// A fresh record is filled with geometry and attributes and added to shpData only at the
		// end, so every early return below leaves the element out.
		SHPRecord shpRecord = shpData.createNewRecord();
		boolean hasZ = dmToShp1Dialog.isTo3DShape();
		// zUndef is the dialog's substitute elevation for undefined heights, used only when Z
		// shapes are produced.
		double zUndef = hasZ ? dmToShp1Dialog.getTo3DShape() : 0;

		// Polylines and arcs yield a Polyline3d, with arcs going through their approximating
		// polyline. Points, directions and annotations yield a single reference point, and
		// directions and annotations also fill their extra fields.
		Polyline3d polyline3d = null;
		Point3d referPoint = null;
		if (dmElem instanceof DMPolyline) {
			DMPolyline dmPolyline = (DMPolyline) dmElem;
			polyline3d = new Polyline3d(dmPolyline.getCount(), dmPolyline.getX(), dmPolyline.getY(),
					dmPolyline.getZ());
		} else if (dmElem instanceof DMArc) {
			DMArc dmArc = (DMArc) dmElem;
			polyline3d = dmArc.getApproxPolyline();
		} else if (dmElem instanceof DMPoint) {
			DMPoint dmPoint = (DMPoint) dmElem;
			referPoint = dmPoint.getReferPoint();
		} else if (dmElem instanceof DMDirection) {
			DMDirection dmDirection = (DMDirection) dmElem;
			referPoint = dmDirection.getReferPoint();
			// The angle in degrees is truncated to an int, e.g. 45.9 becomes 45.
			shpRecord.setAttributeInt(FIELD_DIRECTION_ANGLE, (int) dmDirection.getAngleDegree());
		} else if (dmElem instanceof DMAnnotation) {
			DMAnnotation dmAnnotation = (DMAnnotation) dmElem;
			referPoint = dmAnnotation.getReferPoint();
			shpRecord.setAttributeMisc(FIELD_ANNOTATION_KIND, dmAnnotation.getAnnotationKindString(), landReport);
			// isTategaki true is stored as 1 and false as 0.
			shpRecord.setAttributeInt(FIELD_ANNOTATION_VERT, dmAnnotation.isTategaki() ? 1 : 0);
			shpRecord.setAttributeInt(FIELD_ANNOTATION_DIR, dmAnnotation.getDirectionDegree());
			shpRecord.setAttributeInt(FIELD_ANNOTATION_SIZE, dmAnnotation.getTextHeight());
			shpRecord.setAttributeInt(FIELD_ANNOTATION_SPACE, dmAnnotation.getTextSpace());
			shpRecord.setAttributeInt(FIELD_ANNOTATION_LINE, dmAnnotation.getLineSize());
			shpRecord.setAttributeMisc(FIELD_ANNOTATION_DATA, dmAnnotation.getAnnotation(), landReport);
		} else {
			Chk.wrt("DMToShp1Action::process03 unknown dmElem" + dmElem);
			return;
		}

		if (polyline3d != null) {
			// Polyline geometry must land in a polygon or polyline SHPData, and a point in a point
			// SHPData. If the output chosen from the record type does not fit the geometry, the
			// mismatch is logged and the element dropped.
			if (!shpData.isPoly()) {
				ErrorLog.println("DMToShp1Action::process03 shape is poly");
				return;
			}
			// レコードタイプ1、3は面積が正なら向きを反転します。
			if (dmElem.getRecordType() == 1 ||
				dmElem.getRecordType() == 3 ) {
				// Record types 1 and 3 are the ones getShpData maps to polygon shapes. A ring with
				// positive getArea2D is reversed, so every such ring is written with non-positive
				// signed area.
				double area = polyline3d.getArea2D();
				if (area > 0) {
					polyline3d.reverse();
				}
			}
			if (hasZ) {
				// The polyline gets the dialog's substitute height, and is then wrapped with the
				// hasZ flag so that Z values are written only for 3D output.
				polyline3d.setZUndef(zUndef);
			}
			SHPPolyline shpPolyline = new SHPPolyline(polyline3d, hasZ, false, shpRecord);
			shpRecord.addElement(shpPolyline);
		} else {
			if (referPoint == null) {
				Chk.wrt("DMToShp1Action::process03 null polyline3d point3d");
				return;
			}
			if (!shpData.isPoint()) {
				ErrorLog.println("DMToShp1Action::process03 shape is point");
				return;
			}
			// -999以下は標高未定義
			if (referPoint.z > -999.0 ) {
				// Heights of -999 or below mean undefined, so only defined heights are written to
				// the alti field, formatted by Fmt with DECIMAL_COORD_Z decimals.
				shpRecord.setAttributeMisc(FIELD_COORD_Z, Fmt.fmt(referPoint.z, DECIMAL_COORD_Z), landReport);
			}
			// In 3D output an undefined height such as -999.0 is replaced by zUndef. Otherwise the
			// stored z is passed as is; in 2D output it goes in with hasZ false.
			double z = hasZ && referPoint.z <= -999.0 ? zUndef : referPoint.z;
			SHPPoint shpPoint = new SHPPoint(referPoint.x, referPoint.y, z, hasZ, false, shpRecord);
			shpRecord.addElement(shpPoint);
		}

		// These common attributes are set for every element that reached this point, whatever its
		// kind.
		int recordType = dmElem.getRecordType();
		shpRecord.setAttributeInt(FIELD_RECORD_TYPE, recordType);
		shpRecord.setAttributeInt(FIELD_CLASS_CODE, dmElem.getClassCode());
		shpRecord.setAttributeInt(FIELD_FIGURE_KIND, dmElem.getFigureKind());
		shpRecord.setAttributeMisc(FIELD_PRECISE_KIND, dmElem.getPreciseKind(), landReport);
		shpRecord.setAttributeInt(FIELD_SHIFT_KIND, dmElem.getShiftKindValue());
		shpRecord.setAttributeInt(FIELD_HIDDEN_KIND, dmElem.getHiddenKind());
		{
			String str = dmElem.getAttributeString();
			// Attribute and date strings are stored only when they contain something besides
			// spaces, and their leading spaces are removed.
			if (!StringUtil.isAllSpace(str)) {
				shpRecord.setAttributeMisc(FIELD_ATTRIBUTE_STRING, StringUtil.removeFirstSpace(str), landReport);
			}
		}
		{
			String str = dmElem.getDateGet();
			if (!StringUtil.isAllSpace(str)) {
				shpRecord.setAttributeMisc(FIELD_DATE_GET, StringUtil.removeFirstSpace(str), landReport);
			}
		}
		shpData.addRecord(shpRecord);
	}

	/**
	 * DMElemの出力先となるSHPDataを返します。
	 * 分類コードとレコードタイプが一致する最初のデータセットを使用し、
	 * 該当するSHPDataがまだなければ作成します。
	 *
	 * @param dmElem        DM要素
	 * @param dataSetRelativePath フォルダも含めたフィールド名セット名
	 * @param dataSetArray  出力フィールドセットのインスタンス
	 * @param shpHash       ファイル名とshapeData をもつhashtable
	 * @param fileShp       シェープデータを保存するフォルダ
	 * @return 上記のData、対象外ならnull
	 */
	private SHPData getShpData(DMElem dmElem, String dataSetRelativePath, DataSet[] dataSetArray,
			HashMap<String, SHPData> shpHash, File fileShp) {

		int classCode = dmElem.getClassCode();
		int shapeType = -1;
		int recordType = dmElem.getRecordType();

		// シェープタイプ 1:ポイント 3:ポリライン 5:ポリゴン 11/13/15:各Z付き
		if (dmToShp1Dialog.isTo3DShape()) {
			// Record types 1 and 3 become polygons, 2 and 4 polylines, and 5 to 7 points; the 3D
			// branch picks the Z variant of the same kind.
			switch (recordType) {
			case 1:
				shapeType = 15;
				break;
			case 2:
				shapeType = 13;
				break;
			case 3:
				shapeType = 15;
				break;
			case 4:
				shapeType = 13;
				break;
			case 5:
			case 6:
			case 7:
				shapeType = 11;
				break;
			default:
				// Any other record type is logged, and the element is left unconverted.
				Chk.wrt("DMToShp1Action::getShpData recordType=" + recordType);
				return null;
			}
		} else {
			switch (recordType) {
			case 1:
				shapeType = 5;
				break;
			case 2:
				shapeType = 3;
				break;
			case 3:
				shapeType = 5;
				break;
			case 4:
				shapeType = 3;
				break;
			case 5:
			case 6:
			case 7:
				shapeType = 1;
				break;
			default:
				Chk.wrt("DMToShp1Action::getShpData recordType=" + recordType);
				return null;
			}
		}

		String typeString;
		// The kind word becomes part of the output file name, so polygons, polylines and points of
		// one DataSet go to separate files.
		switch (shapeType) {
		case 15:
		case 5:
			typeString = "ポリゴン";
			break;
		case 13:
		case 3:
			typeString = "ポリライン";
			break;
		case 11:
		case 1:
			typeString = "ポイント";
			break;
		default:
			ErrorLog.println("DMToShp1Action::getShpData shapeType=" + shapeType);
			return null;
		}

		// DataSets are tried in CSV order, and the first one wins if its inclusive code range
		// holds classCode and its record type is 0 or equal. For example, a row 2100-2199 with
		// type 0 named road, and class code 2101 of record type 2 in a 2D run with body name abc,
		// give the key abc road ポリライン.shp.
		for (int i = 0; i < dataSetArray.length; ++i) {
			String hashKey = null;
			if (dataSetArray[i].codeInit <= classCode && classCode <= dataSetArray[i].codeTerm) {
				// レコードタイプ0はすべてのタイプに一致
				if (dataSetArray[i].recordType == 0) {
					hashKey = dataSetRelativePath + " " + dataSetArray[i].fileName + " " + typeString + ".shp";
				} else if (dataSetArray[i].recordType == recordType) {
					hashKey = dataSetRelativePath + " " + dataSetArray[i].fileName + " " + typeString + ".shp";
				}
			}
			if (hashKey != null) {
				SHPData shpData = shpHash.get(hashKey);
				// The SHPData is created on first use and cached under its key, so later elements
				// with the same key append to the same shapefile.
				if (shpData == null) {
					shpData = createShpData(hashKey, shapeType, fileShp);
					shpHash.put(hashKey, shpData);
				}
				return shpData;
			}
		}
		return null;
	}

	/**
	 * フィールドセットをＣＳＶから作成します
	 *
	 * @return DataSetクラスの配列、処理できないときは null
	 */
	private DataSet[] createDataSet() {
		LandReport landReport = appMediator.getLandReport();
		File csvFile = new File(dmToShp1Dialog.getFileCsv());
		if (!csvFile.exists()) {
			appMediator.showWarningDialog(MENU_NAME, csvFile.getAbsolutePath() + "がありません");
			return null;
		}
		CSVData csvData = new CSVData();
		if (!csvData.readCsvFile(csvFile.getAbsolutePath(), csvFile.getName(), landReport)) {
			return null;
		}
		int rowCount = csvData.getRowCount();
		// Row 0 holds the identification header and version, row 1 is skipped, and data starts at
		// row 2, so fewer than three rows cannot define any DataSet.
		if (rowCount < 3) {
			appMediator.showWarningDialog(MENU_NAME, csvFile.getAbsolutePath() + "は" + rowCount + "行しかありません");
			return null;
		}
		String header = csvData.getString(0, 0);
		// A header or version that does not match exactly stops the whole run with a warning
		// dialog.
		if (header == null || header.compareTo(CSV_HEADER) != 0) {
			appMediator.showWarningDialog(MENU_NAME, csvFile.getAbsolutePath() + "のヘッダ行がマッチしません");
			return null;
		}
		String version = csvData.getString(0, 1);
		if (version == null || version.compareTo(CSV_VERSION) != 0) {
			appMediator.showWarningDialog(MENU_NAME, csvFile.getAbsolutePath() + "のバージョンがマッチしません");
			return null;
		}

		ArrayList<DataSet> dataArrayList = new ArrayList<DataSet>(rowCount - 2);
		for (int i = 2; i < rowCount; ++i) {
			int nColumn = csvData.getColumnCount(i);
			// Rows with fewer than four columns are skipped without a report. Invalid rows below
			// are reported with their 1-based row number and then skipped.
			if (nColumn < 4) {
				continue;
			}
			String strCode1 = csvData.getString(i, 0);
			String strCode2 = csvData.getString(i, 1);
			String strType = csvData.getString(i, 2);
			String strName = csvData.getString(i, 3);

			if (strCode1 == null || strCode1.length() == 0 || !StringUtil.isIntegerNumber(strCode1)) {
				landReport.report(Reportable.WARNING,
						csvFile.getAbsolutePath() + "の" + (i + 1) + "行1列目が分類コードではありません");
				continue;
			}
			if (strCode2 == null || strCode2.length() == 0 || !StringUtil.isIntegerNumber(strCode2)) {
				landReport.report(Reportable.WARNING,
						csvFile.getAbsolutePath() + "の" + (i + 1) + "行2列目が分類コードではありません");
				continue;
			}
			// An empty type column leaves recordType 0, which getShpData treats as matching every
			// record type. A non-empty type must map to a nonzero code.
			int recordType = 0;
			if (strType != null && strType.length() > 0) {
				recordType = DMElem.getRecordTypeCode(strType);
				if (recordType == 0) {
					landReport.report(Reportable.WARNING,
							csvFile.getAbsolutePath() + "の" + (i + 1) + "行3列目の[" + strType + "]はデータタイプではありません");
					continue;
				}
			}
			if (strName == null || strName.length() == 0) {
				landReport.report(Reportable.WARNING,
						csvFile.getAbsolutePath() + "の" + (i + 1) + "行4列目が空白です");
				continue;
			}
			// code1 and code2 are used as an inclusive range without checking their order, so a
			// row whose code1 is greater than code2 matches no class code.
			int code1 = StringUtil.parseInt(strCode1);
			int code2 = StringUtil.parseInt(strCode2);
			landReport.report(Reportable.REPORT,
					code1 + "," + code2 + "," + (strType != null ? strType : "") + "," + strName);

			dataArrayList.add(new DataSet(code1, code2, recordType, strName));
		}
		if (dataArrayList.isEmpty()) {
			appMediator.showWarningDialog(MENU_NAME, csvFile.getAbsolutePath() + "に有効なデータがありません");
			return null;
		}
		return getDataSetArray(dataArrayList);
	}

	/**
	 * ShpDataを作成します。
	 *
	 * @param relativeFullName フォルダも含めたshapeファイル名
	 * @param shapeType      シェープタイプ
	 * @param fileShp        シェープデータを保存するフォルダ
	 * @return ShpData
	 */
	@SuppressWarnings("unused")
	private SHPData createShpData(String relativeFullName, int shapeType, File fileShp) {
		LandReport landReport = appMediator.getLandReport();
		// Every SHPData gets the same 17 field definitions regardless of shape type. decimalPlace
		// stays 0 except for alti, and the two decimal index arrays are passed unfilled.
		String[] fieldName = new String[17];
		char[] fieldDataType = new char[17];
		int[] fieldLength = new int[17];
		int[] decimalPlace = new int[17];
		int[] decimalStartIndex = new int[17];
		int[] decimalEndIndex = new int[17];
		int fieldCount = 0;

		// 'N':数値型 'C':文字型
		fieldName[fieldCount] = FIELD_RECORD_TYPE;
		fieldDataType[fieldCount] = 'N';
		fieldLength[fieldCount] = 1;
		++fieldCount;
		fieldName[fieldCount] = FIELD_CLASS_CODE;
		fieldDataType[fieldCount] = 'N';
		fieldLength[fieldCount] = 4;
		++fieldCount;
		fieldName[fieldCount] = FIELD_FIGURE_KIND;
		fieldDataType[fieldCount] = 'N';
		fieldLength[fieldCount] = 2;
		++fieldCount;
		fieldName[fieldCount] = FIELD_PRECISE_KIND;
		fieldDataType[fieldCount] = 'N';
		fieldLength[fieldCount] = 2;
		++fieldCount;
		fieldName[fieldCount] = FIELD_ANNOTATION_KIND;
		fieldDataType[fieldCount] = 'N';
		fieldLength[fieldCount] = 1;
		++fieldCount;
		fieldName[fieldCount] = FIELD_SHIFT_KIND;
		fieldDataType[fieldCount] = 'N';
		fieldLength[fieldCount] = 2;
		++fieldCount;
		fieldName[fieldCount] = FIELD_HIDDEN_KIND;
		fieldDataType[fieldCount] = 'N';
		fieldLength[fieldCount] = 1;
		++fieldCount;
		fieldName[fieldCount] = FIELD_ATTRIBUTE_STRING;
		fieldDataType[fieldCount] = 'N';
		fieldLength[fieldCount] = 7;
		++fieldCount;
		fieldName[fieldCount] = FIELD_DATE_GET;
		fieldDataType[fieldCount] = 'N';
		fieldLength[fieldCount] = 4;
		++fieldCount;
		fieldName[fieldCount] = FIELD_DIRECTION_ANGLE;
		fieldDataType[fieldCount] = 'N';
		fieldLength[fieldCount] = 3;
		++fieldCount;
		fieldName[fieldCount] = FIELD_ANNOTATION_VERT;
		fieldDataType[fieldCount] = 'N';
		fieldLength[fieldCount] = 1;
		++fieldCount;
		fieldName[fieldCount] = FIELD_ANNOTATION_DIR;
		fieldDataType[fieldCount] = 'N';
		fieldLength[fieldCount] = 7;
		++fieldCount;
		fieldName[fieldCount] = FIELD_ANNOTATION_SIZE;
		fieldDataType[fieldCount] = 'N';
		fieldLength[fieldCount] = 5;
		++fieldCount;
		fieldName[fieldCount] = FIELD_ANNOTATION_SPACE;
		fieldDataType[fieldCount] = 'N';
		fieldLength[fieldCount] = 5;
		++fieldCount;
		fieldName[fieldCount] = FIELD_ANNOTATION_LINE;
		fieldDataType[fieldCount] = 'N';
		fieldLength[fieldCount] = 2;
		++fieldCount;
		fieldName[fieldCount] = FIELD_ANNOTATION_DATA;
		fieldDataType[fieldCount] = 'C';
		fieldLength[fieldCount] = 254;
		++fieldCount;
		fieldName[fieldCount] = FIELD_COORD_Z;
		fieldDataType[fieldCount] = 'N';
		fieldLength[fieldCount] = 10;
		decimalPlace[fieldCount] = DECIMAL_COORD_Z;
		++fieldCount;

		// The hash key built in getShpData is used directly as the file name inside the output
		// folder.
		File file = new File(fileShp, relativeFullName);
		SHPData shpData = new SHPData(shapeType, file.getName(), file.getAbsolutePath(), fieldName, fieldDataType,
				fieldLength, decimalPlace, decimalStartIndex, decimalEndIndex,landReport);
		return shpData;
	}

	/** ダイアログ指定の仮想シートをdmDataに取り込む。 */
	private void addSheetToDm(final DMData dmData, int sheetNo) {
		// The sheet rectangle becomes a polyline whose coordinate arrays are passed to
		// addPolyline, together with the dialog's sheet number and the fixed remaining arguments.
		Rect2d rect2d = dmData.getSheetRect();
		Polyline3d polyline3d = rect2d.createPolyline3d();
		int boxFlag = 0;
		int gType = 9;
		int cross = 9;
		int sr = 0;
		int nPoint = polyline3d.size();
		double[] buffer = polyline3d.getX();
		double[] ys = polyline3d.getY();
		double[] zs = polyline3d.getZ();
		String jochikoku = "0000";
		boolean reverse = true;
		dmData.addPolyline(reverse, sheetNo, sr, cross, gType, boxFlag, jochikoku, nPoint, buffer, ys, zs,false);
	}

	/**
	 * ArrayListの内容をDataSetの配列にコピーします。
	 * @return 要素数０の時はnull
	 */
	private DataSet[] getDataSetArray(ArrayList<DataSet> arrayList) {
		int size = arrayList.size();
		if( size == 0 ) {
			return null;
		}
		// toArray yields an Object[], so System.arraycopy copies the references into a typed
		// DataSet[]. createDataSet already rejects an empty list, so the null branch is not
		// reached from there.
		Object[] obj = arrayList.toArray();
		DataSet[] dataSetArray = new DataSet[size];
		System.arraycopy(obj, 0, dataSetArray, 0, obj.length);
		return dataSetArray;
	}

	/**
	 * 設定CSV一行分のデータセット。
	 */
	private class DataSet {

		/**
		 * codeInit and codeTerm bound the class codes inclusively, recordType 0 means any type,
		 * and fileName is the middle part of the output shapefile name.
		 */
		int codeInit;
		int codeTerm;
		int recordType;
		String fileName;

		DataSet(int codeInit, int codeTerm, int recordType, String fileName) {
			this.codeInit = codeInit;
			this.codeTerm = codeTerm;
			this.recordType = recordType;
			this.fileName = fileName;
		}
	}
}
