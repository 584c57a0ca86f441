/*
 * Converts every DM file in a folder into shapefiles, one set per classification code, using
 * options from the dialog that processDialog opens. processDialog must run first because it
 * creates the dialog and collects those options. process01 reads all files and can append each
 * sheet's boundary as a polyline. It records sheet extents in sheetInfo and counts elements per
 * code. For each code, process02 builds three SHPData containers (polygon, polyline, point) that
 * share one 17-field attribute layout. process03 picks a container for each element and process04
 * fills its record, and a container is written only if it holds live shapes.
 */
package ixdefen.main.dm;

import java.io.File;

import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMArc;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDataUtil;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMElem;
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
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * DMをシェープファイルへ変換する。
 * 
 */
public class DMToShp2Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	// 「DMをSHPへ変換2」メニューのメニュー名。
	private static final String MENU_NAME = "DMからシェープファイルへ変換2"; //$NON-NLS-1$
	// パラメータ入力ダイアログ。
	private DMToShp2Dialog dmToShp2Dialog;
	// SHPデータレコードフィールド定義:図形タイプ。
	private static final String FIELD_RECORD_TYPE = "タイプ"; //$NON-NLS-1$
	// SHPデータレコードフィールド定義:分類コード。
	private static final String FIELD_CLASS_CODE = "分類コード"; //$NON-NLS-1$
	// SHPデータレコードフィールド定義:図形区分。
	private static final String FIELD_FIGURE_KIND = "図形区分"; //$NON-NLS-1$
	// SHPデータレコードフィールド定義:精度区分。
	private static final String FIELD_PRECISE_KIND = "精度区分"; //$NON-NLS-1$
	// SHPデータレコードフィールド定義:注記区分。
	private static final String FIELD_ANNOTATION_KIND = "注記区分"; //$NON-NLS-1$
	// SHPデータレコードフィールド定義:転位区分。
	private static final String FIELD_SHIFT_KIND = "転位区分"; //$NON-NLS-1$
	// SHPデータレコードフィールド定義:間断区分。
	private static final String FIELD_HIDDEN_KIND = "間断区分"; //$NON-NLS-1$
	// SHPデータレコードフィールド定義:属性数値。
	private static final String FIELD_ATTRIBUTE_STRING = "属性数値"; //$NON-NLS-1$
	// SHPデータレコードフィールド定義:取得年月。
	private static final String FIELD_DATE_GET = "取得年月"; //$NON-NLS-1$
	// SHPデータレコードフィールド定義:方向の角度。
	private static final String FIELD_DIRECTION_ANGLE = "方向の角度"; //$NON-NLS-1$
	// SHPデータレコードフィールド定義:縦横区分。
	private static final String FIELD_ANNOTATION_VERT = "縦横区分"; //$NON-NLS-1$
	// SHPデータレコードフィールド定義:文字列方向。
	private static final String FIELD_ANNOTATION_DIR = "文字列方向"; //$NON-NLS-1$
	// SHPデータレコードフィールド定義:字大。
	private static final String FIELD_ANNOTATION_SIZE = "字大"; //$NON-NLS-1$
	// SHPデータレコードフィールド定義:字隔。
	private static final String FIELD_ANNOTATION_SPACE = "字隔"; //$NON-NLS-1$
	// SHPデータレコードフィールド定義:線号。
	private static final String FIELD_ANNOTATION_LINE = "線号"; //$NON-NLS-1$
	// SHPデータレコードフィールド定義:注記データ。
	private static final String FIELD_ANNOTATION_DATA = "注記データ"; //$NON-NLS-1$
	// SHPデータレコードフィールド定義:高さ。
	private static final String FIELD_COORD_Z = "alti"; //$NON-NLS-1$
	// 座標値の小数点以下の桁数。高さ。
	private static final int DECIMAL_COORD_Z = 3;

	/**
	 * DMToShp2Action を生成する。
	 * 
	 * @param hasLicense
	 *        ライセンスをもっている場合true
	 * @param appMediator
	 *        AppMediator
	 */
	public DMToShp2Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	/**
	 * メニュー実行のパラメータ入力ダイアログを表示する。
	 * 
	 * @return 入力OKの場合true
	 */
	@Override
	public boolean processDialog() {
		// ライセンスありに変更される場合あり。
		if (AppOpt.isLicenseOK()) {
			// The license can become valid after this action is built, so it is rechecked each
			// time the dialog opens. Nothing here sets hasLicense back to false.
			hasLicense = true;
		}
		// Without a license the user must accept that only part of the data will be saved.
		// Declining cancels the run before the dialog is shown.
		if (!hasLicense && !appMediator.showConfirmDialog(MENU_NAME,
				"ライセンスが設定されていないので、一部のデータしか保存しません")) { //$NON-NLS-1$
			return false;
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only once. Later calls only re-initialize it, so
		// it keeps its position.
		if (dmToShp2Dialog == null) {
			dmToShp2Dialog = new DMToShp2Dialog(MENU_NAME, appMediator);
			dmToShp2Dialog.initialize();
			dmToShp2Dialog.pack();
			dmToShp2Dialog.setLocationToCenter(landFrame);
		} else {
			dmToShp2Dialog.initialize();
		}
		dmToShp2Dialog.setVisible(true);
		// A cancelled dialog returns false, so conversion does not start.
		if (!dmToShp2Dialog.isOK()) {
			// 入力キャンセル。
			return false;
		}
		return true;
	}

	/**
	 * DMをSHPへ変換する。
	 * 
	 * @param stlInfo
	 *        シート一覧を格納するCheckInfo
	 * @param clrInfo
	 *        CheckInfo
	 * @param polygonClipRect3d
	 *        範囲（未使用）
	 * @return 処理OKの場合true
	 */
	@Override
	public boolean process00(CheckInfo stlInfo, CheckInfo clrInfo, Rect3d polygonClipRect3d) {
		// Always reports success, even when process01 stops early on a missing folder or an
		// unreadable file. Those problems surface only through landReport warnings.
		process01(stlInfo, clrInfo, polygonClipRect3d);
		return true;
	}

	/**
	 * DMをSHPへ変換する。
	 * 
	 * @param sheetInfo
	 *        シート一覧を格納するCheckInfo
	 * @param subInfo
	 *        CheckInfo
	 * @param polygonClipRect3d
	 *        範囲（未使用）
	 */
	private void process01(CheckInfo sheetInfo, CheckInfo subInfo, Rect3d polygonClipRect3d) {
		// DMフォルダを取得する。
		File dmDir = new File(dmToShp2Dialog.getOpenDm());
		// DMフォルダがない場合、処理終了。
		if (!dmDir.exists()) {
			// A missing input folder ends the run before any file is read.
			landReport.report(Reportable.WARNING, "DMフォルダ" + dmDir.getAbsolutePath() + "がありません"); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		// シェープファイルフォルダを取得する。
		File saveDir = new File(dmToShp2Dialog.getSaveShp());
		// シェープファイルフォルダがない場合、処理終了。
		if (!saveDir.exists()) {
			landReport.report(Reportable.WARNING, //
					"シェープファイル出力フォルダ" + saveDir.getAbsolutePath() + "がありません");//$NON-NLS-1$ //$NON-NLS-2$
			return;
		}

		// DMフォルダ内のDMファイルをリストアップする。
		File[] dmFiles = DMFileUtil.listupDmFiles(dmDir, landReport);
		// A null file list ends the run with no further message from this method.
		if (dmFiles == null) {
			return;
		}
		// DMデータをリードする。
		DMData[] dmData = new DMData[dmFiles.length];
		// Progress counters: the total is the file count and the current value is the zero-based
		// index. The text shows a one-based index, so with five files and i = 1 it reads "リード 2 /
		// 5 name".
		measureCountAll = dmData.length;
		for (int i = 0; i < dmFiles.length; ++i) {
			measureCountCurrent = i;
			measureString0 = "リード " + (i + 1) + " / " + dmFiles.length + " " + dmFiles[i].getName(); //$NON-NLS-1$ //$NON-NLS-2$
			dmData[i] = DMReadAction.createDmData(dmFiles[i], appMediator);
			// One unreadable file aborts the whole conversion. Because all reads finish before any
			// export begins, no shapefile is written in that case.
			if (dmData[i] == null) {
				// リードエラー。途中で終了。
				landReport.report(Reportable.WARNING, dmFiles[i].getAbsolutePath() + "がリードできません");//$NON-NLS-1$
				return;
			}
		}
		// シートレイヤ追加。
		if (dmToShp2Dialog.isAddSheet()) {
			// The sheet boundaries are added before the per-code counting below, so those extra
			// polylines are counted and exported like ordinary elements.
			int sheet = dmToShp2Dialog.getAddSheet();
			for (int i = 0; i < dmData.length; ++i) {
				addSheetToDm(dmData[i], sheet);
			}
		}
		// sheetInfoにDMデータの範囲を設定する。
		for (int i = 0; i < dmData.length; ++i) {
			Rect2d orgRect = dmData[i].getSheetRect();
			Polyline3d polyline = orgRect.createPolyline3d();
			Point3d referPoint = orgRect.createPoint3d();
			// Sheet entries are numbered from 1 in file order. The same closed boundary polyline
			// is passed for both shape arguments.
			sheetInfo.addInfo(i + 1, dmData[i].getFileName(), polyline, referPoint, polyline);
		}

		// すべてのDMデータから分類コード毎の要素数を求める。
		int[] classCodeCount = new int[10000];
		// classCodeCount is indexed directly by classification code. Its 10000 slots cover codes 0
		// through 9999.
		DMDataUtil.getClassCodeCountElem(dmData, classCodeCount);
		// 要素がある分類コード数を求める。
		int count = 0;
		// The number of codes that have at least one element becomes the progress total for the
		// export loop.
		for (int i = 0; i < classCodeCount.length; ++i) {
			if (classCodeCount[i] > 0) {
				++count;
			}
		}
		measureCountAll = count;
		// Starts at -1 so the pre-increment in the loop makes the first processed code index 0.
		measureCountCurrent = -1;
		// 分類コード別に処理。
		for (int classCode = 1000; classCode < 10000; ++classCode) {
			// 分類コードの要素がない場合は次へ。
			if (classCodeCount[classCode] <= 0) {
				continue;
			}
			// Advances only for codes that have elements, matching how the total above was
			// counted.
			++measureCountCurrent;
			measureString0 = "分類コード = " + classCode; //$NON-NLS-1$
			// 与えられたDMデータから、分類コードの要素を全部取り出して,シェープファイルに出力する。
			process02(dmData, classCode, saveDir, sheetInfo, subInfo);
		}
	}

	/**
	 * 与えられたDMデータから、分類コードの要素を全部取り出して,シェープファイルに出力する。
	 * 
	 * @param dmData
	 *        変換するDMデータ
	 * @param classCode
	 *        分類コード
	 * @param outDir
	 *        シェープファイル出力フォルダ
	 * @param sheetInfo
	 *        シート一覧を格納するCheckInfo
	 * @param subInfo
	 *        CheckInfo
	 */
	private void process02(DMData[] dmData, int classCode, File outDir, CheckInfo sheetInfo, CheckInfo subInfo) {
		// 与えられたDMデータから、分類コードの要素を全部取得する。
		DMElem[] dmElem = DMDataUtil.gatherElement(classCode, dmData);
		// 分類コードの要素がない場合は終了。
		if (dmElem == null) {
			// A null result means no element has this code. It is logged and no file is created
			// for it.
			ErrorLog.println("DMToShp2Action::process02 null dmElem for classCode = " + classCode); //$NON-NLS-1$
			return;
		}
		// シェープファイル名のprefixを設定する。
		String prefix = dmToShp2Dialog.getShpPrefix();
		// A null prefix becomes empty. With prefix "a" and code 2101 the files are named
		// a2101_polygon.shp, a2101_polyline.shp and a2101_point.shp.
		if (prefix == null) {
			prefix = ""; //$NON-NLS-1$
		}
		// 3次元シェープファイルへ変換の場合true。
		boolean is3D = dmToShp2Dialog.isTo3DShape();
		// シェープデータを取得する。
		SHPData shpPolygon = createShpData(prefix + classCode + "_polygon.shp", //$NON-NLS-1$
				is3D ? 15 : 5, //
				outDir);
		// Shape types follow the shapefile standard. 5, 3 and 1 are Polygon, PolyLine and Point,
		// and 15, 13 and 11 are their Z variants used when 3D output is chosen.
		SHPData shpPolyline = createShpData(prefix + classCode + "_polyline.shp", //$NON-NLS-1$
				is3D ? 13 : 3, //
				outDir);
		SHPData shpPoint = createShpData(prefix + classCode + "_point.shp", //$NON-NLS-1$
				is3D ? 11 : 1, //
				outDir);

		// すべての分類コード要素を変換する。
		for (int i = 0; i < dmElem.length; ++i) {
			// Each element goes to exactly one of the three containers. It may also be dropped
			// inside process04 if its geometry does not fit the chosen container.
			process03(dmElem[i], shpPolygon, shpPolyline, shpPoint);
		}

		// 有効なデータをもっているかをSHPDataのhasAliveShapeメソッドでチェックする。
		boolean logOut = !hasLicense;
		// Empty containers produce no file. The report line shows the live record count with
		// thousands separators, e.g. 12345 becomes "12,345". logOut is true only when there is no
		// license.
		if (shpPolygon.hasAliveShape()) {
			int count = shpPolygon.getRecordCountAlive();
			SHPWriteUtil.writeShpFile(shpPolygon, //
					new File(shpPolygon.getFullName()), //
					landReport, //
					"レコード数=" + Fmt.insertComma(count), //$NON-NLS-1$
					logOut);
		}
		if (shpPolyline.hasAliveShape()) {
			int count = shpPolyline.getRecordCountAlive();
			SHPWriteUtil.writeShpFile(shpPolyline, //
					new File(shpPolyline.getFullName()), //
					landReport, //
					"レコード数=" + Fmt.insertComma(count), //$NON-NLS-1$
					logOut);
		}
		if (shpPoint.hasAliveShape()) {
			int count = shpPoint.getRecordCountAlive();
			SHPWriteUtil.writeShpFile(shpPoint, //
					new File(shpPoint.getFullName()), //
					landReport, //
					"レコード数=" + Fmt.insertComma(count), //$NON-NLS-1$
					logOut);
		}
	}

	/**
	 * DMElemをシェープデータへ変換する。
	 * 
	 * @param dmElem
	 *        DMElem
	 * @param polygon
	 *        ポリゴンSHPData
	 * @param polyline
	 *        ポリラインSHPData
	 * @param point
	 *        ポイントSHPData
	 */
	private void process03(DMElem dmElem, SHPData polygon, SHPData polyline, SHPData point) {
		// 図形要素がPolylineの場合。
		if (dmElem instanceof DMPolyline) {
			// With this option every polyline and arc goes to the polyline file. Otherwise a
			// DMPolyline with record type 1 and a DMArc with record type 3 go to the polygon file.
			if (dmToShp2Dialog.isE1E3ToPolyline()) {
				// E1、E3もポリラインとする場合。
				process04(dmElem, polyline);
			} else {
				DMPolyline dmPolyline = (DMPolyline) dmElem;
				if (dmPolyline.getRecordType() == 1) {
					process04(dmPolyline, polygon);
				} else {
					process04(dmPolyline, polyline);
				}
			}
		}
		// 図形要素がArcの場合。
		else if (dmElem instanceof DMArc) {
			if (dmToShp2Dialog.isE1E3ToPolyline()) {
				// E1、E3もポリラインとする場合。
				process04(dmElem, polyline);
			} else {
				DMArc dmArc = (DMArc) dmElem;
				if (dmArc.getRecordType() == 3) {
					process04(dmArc, polygon);
				} else {
					process04(dmArc, polyline);
				}
			}
		}
		// その他の図形要素の場合。
		else {
			// Points, directions, annotations and any other element kind go to the point
			// container. Unknown kinds are then dropped in process04.
			process04(dmElem, point);
		}
	}

	/**
	 * DMElemをシェープデータへ変換する。
	 * 
	 * @param dmElem
	 *        DMElem
	 * @param shpData
	 *        変換したシェープデータを格納する
	 */
	private void process04(DMElem dmElem, SHPData shpData) {
		// レコードを生成する。座標配列は設定しない。
		SHPRecord record = shpData.createNewRecord();
		// to2D is the dialog's fill height for undefined z values in 3D mode, and is 0 in 2D mode,
		// where it is not used.
		boolean is3D = dmToShp2Dialog.isTo3DShape();
		// 高さがない場合に設定する値。
		double to2D = is3D ? dmToShp2Dialog.getTo3DShape() : 0;

		// ポリラインまたはポイントを取得する。
		Polyline3d polyline = null;
		Point3d point = null;
		// Exactly one of polyline or point is set by this chain. Direction and annotation elements
		// also write their own attribute fields here.
		if (dmElem instanceof DMPolyline) {
			DMPolyline dmPolyline = (DMPolyline) dmElem;
			// ポリラインの座標値のコピーを取得する。
			polyline = new Polyline3d(dmPolyline.getCount(), dmPolyline.getX(), dmPolyline.getY(),
					dmPolyline.getZ());
		} else if (dmElem instanceof DMArc) {
			DMArc dmArc = (DMArc) dmElem;
			// 弧を折線に分割した近似ポリラインを取得する。
			polyline = dmArc.getApproxPolyline();
		} else if (dmElem instanceof DMPoint) {
			DMPoint dmPoint = (DMPoint) dmElem;
			point = dmPoint.getReferPoint();
		} else if (dmElem instanceof DMDirection) {
			DMDirection dmDirection = (DMDirection) dmElem;
			point = dmDirection.getReferPoint();
			// The angle is truncated toward zero, so 45.9 degrees is stored as 45.
			record.setAttributeInt(FIELD_DIRECTION_ANGLE, (int) dmDirection.getAngleDegree());
		} else if (dmElem instanceof DMAnnotation) {
			DMAnnotation dmAnnotation = (DMAnnotation) dmElem;
			point = dmAnnotation.getReferPoint();
			record.setAttributeMisc(FIELD_ANNOTATION_KIND, //
					dmAnnotation.getAnnotationKindString(), landReport);
			// Vertical text is stored as 1 and horizontal as 0.
			record.setAttributeInt(FIELD_ANNOTATION_VERT, dmAnnotation.isTategaki() ? 1 : 0);
			record.setAttributeInt(FIELD_ANNOTATION_DIR, dmAnnotation.getDirectionDegree());
			record.setAttributeInt(FIELD_ANNOTATION_SIZE, dmAnnotation.getTextHeight());
			record.setAttributeInt(FIELD_ANNOTATION_SPACE, dmAnnotation.getTextSpace());
			record.setAttributeInt(FIELD_ANNOTATION_LINE, dmAnnotation.getLineSize());
			record.setAttributeMisc(FIELD_ANNOTATION_DATA, //
					dmAnnotation.getAnnotation(), landReport);
		} else {
			// 未知のDMElemの場合、何もしない。
			Chk.wrt("DMToShp2Action::process04 unknown dmElem" + dmElem); //$NON-NLS-1$
			// The record was created but is never passed to addRecord, because every early return
			// skips the addRecord call at the end.
			return;
		}

		// Polylineが存在し、Polylineデータの場合、Polylineを追加する。
		boolean bRecord = false;
		if (polyline != null) {
			// Guards against line geometry routed to a point container. The element is logged and
			// skipped.
			if (!shpData.isPoly()) {
				ErrorLog.println("DMToShp2Action::process04 shape is poly"); //$NON-NLS-1$
				// Polylineデータではない場合、何もしない。
				return;
			}
			// E1またはE3で面積が正の場合、向きを逆転する。
			if ((dmElem.getRecordType() == 1//
					|| dmElem.getRecordType() == 3)//
					&& polyline.getArea2D() > 0) {
				// Any E1 or E3 ring with positive signed area is reversed. Every closed ring of
				// those types therefore ends with non-positive area, whatever its input
				// orientation.
				polyline.reverse();
			}
			// 3次元へ変換の場合、高さがUNDEFの頂点があれば、設定された値。
			if (is3D) {
				// In 3D mode, vertices whose height is undefined get the dialog's fill height. In
				// 2D mode heights are left unchanged.
				polyline.setZUndef(to2D);
			}
			// The record holds a single polyline element.
			record.addElement(new SHPPolyline(polyline, //
					is3D, false, //
					record));
			bRecord = true;
		}
		// Pointが存在し、Pointデータの場合、Pointを追加する。
		else if (point != null) {
			if (!shpData.isPoint()) {
				ErrorLog.println("DMToShp2Action::process04 shape is point"); //$NON-NLS-1$
				// Pointデータではない場合、何もしない。
				return;
			}
			// 高さ（文字データ）を設定する。
			if (point.z > -999.0) {
				record.setAttributeMisc(FIELD_COORD_Z, //
						Fmt.fmt(point.z, DECIMAL_COORD_Z), //
						landReport);
			}
			// 3次元へ変換の場合、高さがUNDEFであれば、設定された値。
			double z = point.z;
			// In 2D mode the point keeps its raw z even when it is undefined. Only 3D output
			// replaces it with the fill height.
			if (is3D && point.z <= -999.0) {
				z = to2D;
			}
			record.addElement(new SHPPoint(point.x, point.y, z, //
					is3D, false, //
					record));
			bRecord = true;
		}
		// Reached when the element's getter returned a null polyline or point. The element is
		// logged and no record is added.
		if (!bRecord) {
			Chk.wrt("DMToShp2Action::process04 null polyline3d point3d"); //$NON-NLS-1$
			return;
		}

		// 初期レコードフィールド定義の通り、処理する。
		record.setAttributeInt(FIELD_RECORD_TYPE, dmElem.getRecordType());
		record.setAttributeInt(FIELD_CLASS_CODE, dmElem.getClassCode());
		record.setAttributeInt(FIELD_FIGURE_KIND, dmElem.getFigureKind());
		record.setAttributeMisc(FIELD_PRECISE_KIND, dmElem.getPreciseKind(), landReport);
		record.setAttributeInt(FIELD_SHIFT_KIND, dmElem.getShiftKindValue());
		record.setAttributeInt(FIELD_HIDDEN_KIND, dmElem.getHiddenKind());
		String string = dmElem.getAttributeString();
		// All-space strings leave the field unset. Otherwise leading spaces are removed before
		// storing.
		if (!StringUtil.isAllSpace(string)) {
			record.setAttributeMisc(FIELD_ATTRIBUTE_STRING, //
					StringUtil.removeFirstSpace(string), landReport);
		}
		string = dmElem.getDateGet();
		if (!StringUtil.isAllSpace(string)) {
			record.setAttributeMisc(FIELD_DATE_GET, //
					StringUtil.removeFirstSpace(string), landReport);
		}
		// The record becomes part of the container only at this point, after all checks have
		// passed.
		shpData.addRecord(record);
	}

	/**
	 * 各Shape毎に必要なShpDataを生成する。
	 * 
	 * @param fileName
	 *        ファイル名
	 * @param shapeType
	 *        Shapeタイプ
	 * @param outDir
	 *        シェープファイル出力フォルダ。
	 * @return SHPData
	 */
	private SHPData createShpData(String fileName, int shapeType, File outDir) {
		LandReport report = appMediator.getLandReport();
		// The 17 slots match the 17 fields defined below, and i ends at 17. The decimal, key and
		// code arrays stay zero except the decimal of the alti field.
		String[] fieldName = new String[17];
		char[] fieldType = new char[17];
		int[] fieldLength = new int[17];
		int[] fieldDecimal = new int[17];
		int[] fieldKey = new int[17];
		int[] fieldCode = new int[17];
		// レコードフィールド定義を設定する。
		int i = 0;
		fieldName[i] = FIELD_RECORD_TYPE;
		fieldType[i] = 'N';
		fieldLength[i] = 1;
		++i;
		fieldName[i] = FIELD_CLASS_CODE;
		fieldType[i] = 'N';
		fieldLength[i] = 4;
		++i;
		fieldName[i] = FIELD_FIGURE_KIND;
		fieldType[i] = 'N';
		fieldLength[i] = 2;
		++i;
		fieldName[i] = FIELD_PRECISE_KIND;
		fieldType[i] = 'N';
		fieldLength[i] = 2;
		++i;
		fieldName[i] = FIELD_ANNOTATION_KIND;
		fieldType[i] = 'N';
		fieldLength[i] = 1;
		++i;
		fieldName[i] = FIELD_SHIFT_KIND;
		fieldType[i] = 'N';
		fieldLength[i] = 2;
		++i;
		fieldName[i] = FIELD_HIDDEN_KIND;
		fieldType[i] = 'N';
		fieldLength[i] = 1;
		++i;
		fieldName[i] = FIELD_ATTRIBUTE_STRING;
		fieldType[i] = 'N';
		fieldLength[i] = 7;
		++i;
		fieldName[i] = FIELD_DATE_GET;
		fieldType[i] = 'N';
		fieldLength[i] = 4;
		++i;
		fieldName[i] = FIELD_DIRECTION_ANGLE;
		fieldType[i] = 'N';
		fieldLength[i] = 3;
		++i;
		fieldName[i] = FIELD_ANNOTATION_VERT;
		fieldType[i] = 'N';
		fieldLength[i] = 1;
		++i;
		fieldName[i] = FIELD_ANNOTATION_DIR;
		fieldType[i] = 'N';
		fieldLength[i] = 7;
		++i;
		fieldName[i] = FIELD_ANNOTATION_SIZE;
		fieldType[i] = 'N';
		fieldLength[i] = 5;
		++i;
		fieldName[i] = FIELD_ANNOTATION_SPACE;
		fieldType[i] = 'N';
		fieldLength[i] = 5;
		++i;
		fieldName[i] = FIELD_ANNOTATION_LINE;
		fieldType[i] = 'N';
		fieldLength[i] = 2;
		++i;
		fieldName[i] = FIELD_ANNOTATION_DATA;
		// Annotation text is the only character field, with the 254-character maximum width.
		fieldType[i] = 'C';
		fieldLength[i] = 254;
		++i;
		// 最後。
		fieldName[i] = FIELD_COORD_Z;// 高さ。
		fieldType[i] = 'N';
		// Heights use a numeric width of 10 with 3 decimals, matching the formatting in process04.
		fieldLength[i] = 10;
		fieldDecimal[i] = DECIMAL_COORD_Z;
		++i;

		// 各定数を設定する。
		File file = new File(outDir, fileName);
		int recordType = shapeType;
		String name = file.getName();
		String fullName = file.getAbsolutePath();
		String[] fieldStrings = fieldName;
		char[] type = fieldType;
		int[] length = fieldLength;
		int[] decimal = fieldDecimal;
		int[] key = fieldKey;
		int[] section = fieldCode;
		LandReport landReport = report;

		// ShpDataを生成する。
		return new SHPData(//
				recordType, //
				name, fullName, //
				fieldStrings, type, //
				length, decimal, //
				key, section, //
				landReport);
	}

	/**
	 * DMDataにシートレイヤを追加する。
	 * 
	 * @param dmData
	 *        DMData
	 * @param sheet
	 *        シートレイヤに設定する値。
	 */
	private void addSheetToDm(DMData dmData, int sheet) {
		// DMDataのシート矩形と閉じたPolyline3dを取得する。
		Polyline3d polyline = dmData.getSheetRect().createPolyline3d();
		// シートレイヤとして追加する。
		boolean isE1 = true;
		// Every added sheet polyline gets the attribute digits "0000".
		String attributeString = "0000";// 属性数値
		boolean isHideDegree2 = false;
		// The sheet rectangle is appended as a closed E1 polyline tagged with the dialog's sheet
		// value. Its x, y and z arrays come from the polyline created above.
		dmData.addPolyline(isE1, sheet, 0, 9, //
				9, 0, attributeString, polyline.size(), //
				polyline.getX(), polyline.getY(), polyline.getZ(), //
				isHideDegree2);
	}

}
