/*
 * Runs a set of quality checks over every shapefile in a chosen folder and writes per-file error
 * counts to log files. process00 reads the dialog settings and builds one DataSet per shapefile,
 * keyed by bare file name. It then runs the enabled checks in a fixed order: courtyard lines
 * crossing outer lines (process10/11), repeated consecutive points (process20/21), and
 * self-intersection (process30/31). Each check adds findings to CheckInfo, widens the shared
 * target rectangle, and records the shape type and error count in the matching DataSet, and the
 * cancel flag ends the run between files. The counts then feed one log per feature (process40/41)
 * and a combined CSV-style log sorted by file name (process50/51), both of which turn shapefile
 * names into XML feature names.
 */
package ixdefen.main.jpgis;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point4s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * シェープファイルチェック
 */
public class JPGISMieCheckShp0Action extends WelraTroAction {
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;
	/** メニュー文字列 */
	private static final String MENU_NAME = "シェープファイルチェック";
	/** DBFフィールド名 */
	private static final String FIELD_NAME_FIGTY = "FIGTY";
	/** ダイアログ */
	private JPGISMieCheckShp0Dialog jpgisMieCheckShp0Dialog;
	
	/**
	 * コンストラクタ
	 * @param appMediator メディエータ
	 */
	public JPGISMieCheckShp0Action(AppMediator appMediator) {
		// The menu label doubles as the action name passed to the base action.
		super(MENU_NAME, appMediator);
	}
	
	/**
	 * ダイアログ
	 * @return OKの時true
	 */
	@Override
	public boolean processDialog() {
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is created, packed and centred only on the first call; later calls just
		// re-initialize it, so earlier position and state are kept. process00 reads all its
		// settings from this same instance, so this method must run first.
		if (jpgisMieCheckShp0Dialog == null) {
			jpgisMieCheckShp0Dialog = new JPGISMieCheckShp0Dialog(MENU_NAME, appMediator);
			jpgisMieCheckShp0Dialog.initialize();
			jpgisMieCheckShp0Dialog.pack();
			jpgisMieCheckShp0Dialog.setLocationToCenter(landFrame);
		}
		else {
			jpgisMieCheckShp0Dialog.initialize();
		}
		jpgisMieCheckShp0Dialog.setVisible(true);
		if (!jpgisMieCheckShp0Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * 測定
	 * @param checkInfo 状況表示
	 * @param checkInfoLong
	 * @param rect3d 対象範囲
	 * @param geoEdit 編集
	 * @return 再描画フラグ
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoLong, Rect3d rect3d, GeoStateEdit geoEdit) {
		// Every exit returns true, including the early exits after a warning, so the caller always
		// redraws.
		String openShp = jpgisMieCheckShp0Dialog.getOpenShp();
		File dirShp = new File(openShp);
		if (!dirShp.exists()) {
			landReport.report(Reportable.WARNING, "フォルダ" + dirShp.getAbsolutePath() + "がありません");
			return true;
		}
		// A missing folder or a folder with no shapefiles stops the run before any check or log is
		// attempted.
		File[] files = SHPUtil.listupShpFiles(dirShp, landReport);
		if (files == null || files.length == 0) {
			landReport.report(Reportable.WARNING, dirShp.getAbsolutePath() + "にシェープファイルがありません");
			return true;
		}
		// Keyed by the bare file name without its path, which is how process11, process21 and
		// process31 later find the entry to update.
		HashMap dataSet = new HashMap(files.length);
		for (int i = 0; i < files.length; i++) {
			dataSet.put(files[i].getName(), new DataSet(files[i]));
		}
		String openCsvDef = jpgisMieCheckShp0Dialog.getOpenCsvDef();
		File fileCsvDef = new File(openCsvDef);
		if (fileCsvDef == null) {
			return true;
		}
		// The CSV definition is needed only to name the log output, but a failed read still aborts
		// the whole run before any check starts.
		JPGISMieShpToXml3Table[] jpgisMieShpToXml3Table = JPGISMieShpToXml3Table.readCsvFile(openCsvDef, landReport);
		if (jpgisMieShpToXml3Table == null) {
			return true;
		}
		File fileLogNaked = null;
		String saveLogEach = jpgisMieCheckShp0Dialog.getSaveLogEach();
		// An empty setting turns off the per-feature logs, but a folder that is given and does not
		// exist aborts the run before any check.
		if (saveLogEach != null && saveLogEach.length() > 0) {
			fileLogNaked = new File(saveLogEach);
			if (!fileLogNaked.exists()) {
				landReport.report(Reportable.WARNING, "各地物のログファイルの出力フォルダ「" + fileLogNaked.getAbsolutePath() + "」がありません");
				return true;
			}
		}
		File fileLogEach = null;
		String saveLogWhole = jpgisMieCheckShp0Dialog.getSaveLogWhole();
		if (saveLogWhole != null && saveLogWhole.length() > 0) {
			// The combined log path is given the "log" extension through
			// StringUtil.appendExtension.
			fileLogEach = new File(StringUtil.appendExtension(saveLogWhole, "log", false));
		}
		// Each enabled check runs in turn, and cancelling inside one returns at once, so the later
		// checks and both log writers are skipped.
		if (jpgisMieCheckShp0Dialog.isCheckBuilding()) {
			process10(files, dataSet, checkInfo, rect3d);
			if (measureCanceled) {
				return true;
			}
		}
		if (jpgisMieCheckShp0Dialog.isCheckDuplicate()) {
			process20(files, dataSet, checkInfo, rect3d);
			if (measureCanceled) {
				return true;
			}
		}
		if (jpgisMieCheckShp0Dialog.isCheckSelfIntersection()) {
			process30(files, dataSet, checkInfo, rect3d);
			if (measureCanceled) {
				return true;
			}
		}
		// The logs are written only after all checks have finished, so each DataSet holds its
		// final count.
		if (fileLogNaked != null) {
			process40(jpgisMieShpToXml3Table, fileLogNaked, dataSet);
		}
		if (fileLogEach != null) {
			process50(jpgisMieShpToXml3Table, fileLogEach, dataSet);
		}
		return true;
	}
	
	/**
	 * 建物の中庭線と外周線との交差
	 * @param files シェープファイルの配列
	 * @param dataSet 各シェープファイルの状況
	 * @param checkInfo 状況表示
	 * @param rect 範囲
	 */
	private void process10(File[] files, HashMap dataSet, final CheckInfo checkInfo, Rect3d rect) {
		// The dialog value is a comma-separated list of shapefile names; only the files named
		// there get the courtyard check.
		String checkBuilding = jpgisMieCheckShp0Dialog.getCheckBuilding();
		if (checkBuilding == null || checkBuilding.length() == 0) {
			landReport.report(Reportable.WARNING, "「建物の中庭線と外周線との交差」のシェープファイル名が空白です");
			return;
		}
		String[] checks = StringUtil.parseCommaToString(checkBuilding);
		if (checks == null || checks.length == 0) {
			landReport.report(Reportable.WARNING, "「建物の中庭線と外周線との交差」のシェープファイル名が空白です");
			return;
		}
		for (int iCheck = 0; iCheck < checks.length; iCheck++) {
			boolean found = false;
			for (int iFile = 0; iFile < files.length; iFile++) {
				String fileName = files[iFile].getName();
				String fileNameBody = StringUtil.getBodyName(fileName);
				// An entry matches by exact, case-sensitive equality with either the full file
				// name or the name without its extension. Only the first matching file is checked,
				// and an entry with no match only produces a warning.
				if (checks[iCheck].compareTo(fileName) == 0 || checks[iCheck].compareTo(fileNameBody) == 0) {
					found = true;
					process11(files[iFile], dataSet, checkInfo, rect);
					break;
				}
			}
			if (!found) {
				landReport.report(Reportable.WARNING, "「建物の中庭線と外周線との交差」で「" + checks[iCheck] + "」のシェープファイルがありません");
			}
			if (measureCanceled) {
				return;
			}
		}
	}
		
	/**
	 * 建物の中庭線と外周線との交差
	 * @param file シェープファイル
	 * @param dataSet 各シェープファイルの状況
	 * @param checkInfo 状況表示
	 * @param rect 範囲
	 */
	private void process11(File file, HashMap dataSet, final CheckInfo checkInfo, Rect3d rect) {
		landReport.report(Reportable.REPORT, "建物の中庭線と外周線との交差 " + file.getName() + "…");
		// Each check reads the file again from disk rather than sharing one loaded copy.
		SHPData shpData = SHPReadAction.readShpFile(file, appMediator);
		if (shpData == null) {
			Chk.wrt("JPGISMieCheckShp0Action::process11 null shpData");
			return;
		}
		// FIGTYあるか
		if (!shpData.getDbfData().hasFieldName(FIELD_NAME_FIGTY)) {
			// Without the FIGTY field, records cannot be split into outer lines and courtyard
			// lines, so the file is skipped.
			landReport.report(Reportable.WARNING, " " + file.getName() + "にはフィールド「" + FIELD_NAME_FIGTY + "」がありません");
			return;
		}
		if (!shpData.isPoly()) {
			landReport.report(Reportable.WARNING, " " + file.getName() + "はポリゴン・ポリラインのシェープファイルではありません");
			return;
		}
		// 矩形を拡張
		rect.expand(shpData.getBoundingBox());
		// ファイルごとのデータセット
		DataSet ds = (DataSet)dataSet.get(file.getName());
		// Recording the shape type is what later lets the log writers put this file in the line or
		// surface column; a file no check reaches keeps -1.
		ds.shapeType = shpData.getShapeType();
		// fig_typeを読み込み
		SHPRecord[] shpRecords = shpData.getRecordArrayAlive();
		// A histogram of FIGTY codes 0 to 99 used only for the report; codes outside that range
		// are silently left out. For example, three records with FIGTY 31 leave countFigty[31] at
		// 3.
		int[] countFigty = new int[100];
		for (int iRecord = 0; iRecord < shpRecords.length; iRecord++) {
			int figty = shpRecords[iRecord].getAttributeInt(FIELD_NAME_FIGTY);
			if (0 <= figty && figty < countFigty.length) {
				countFigty[figty]++;
			}
		}
		for (int iFigty = 0; iFigty < countFigty.length; iFigty++) {
			if (countFigty[iFigty] > 0) {
				landReport.report(Reportable.REPORT, " 図形区分=" + iFigty + " レコード数=" + countFigty[iFigty]);
			}
		}
		// 図形区分0(非区分)と31(中庭線)の両方が必要
		if (countFigty[0] == 0 || countFigty[31] == 0) {
			landReport.report(Reportable.REPORT, " 「非区分」あるいは「中庭線」がありません");
			return;
		}
		// 正規のチェック
		// 範囲と頂点数
		int nVertex = shpData.getVertexCount();
		// The tile index is sized from the file rectangle and total vertex count, and it gets its
		// own cloned rectangle object.
		Rect2d rFile = (Rect2d)shpData.getFileRect().clone();
		CheckSegmentTile truthSegmentTile = new CheckSegmentTile(rFile, nVertex);
		SHPPolyline[] polylines = shpData.getPolylineArray();
		// 外周線を登録
		for (int iPolyline = 0; iPolyline < polylines.length; iPolyline++) {
			// Only FIGTY 0 records are indexed. A polyline with n vertices adds n-1 segments (5
			// vertices give 4), each tagged with its polyline; records with fewer than 2 vertices
			// have no segment.
			if (polylines[iPolyline].getAttributeInt(FIELD_NAME_FIGTY) != 0) {
				continue;
			}
			int nVertexRecord = polylines[iPolyline].getCount();
			if (nVertexRecord < 2) {
				continue;
			}
			double[] segmentX = polylines[iPolyline].getX();
			double[] segmentY = polylines[iPolyline].getY();
			double[] segmentZ = polylines[iPolyline].getZ();
			for (int iVertex = 0, iVertexNext = 1; iVertexNext < nVertexRecord; iVertex++, iVertexNext++) {
				truthSegmentTile.addSegment(
					segmentX[iVertex], segmentY[iVertex], segmentZ[iVertex],
					segmentX[iVertexNext], segmentY[iVertexNext], segmentZ[iVertexNext],
					polylines[iPolyline]);
			}
		}
		// 中庭線と外周線の比較
		Point4s test = new Point4s();
		// 中庭線を比較
		int countError = 0;
		for (int iPolyline = 0; iPolyline < polylines.length; iPolyline++) {
			// Each FIGTY 31 segment is tested in 2D against the indexed outer segments, and the
			// first hit ends the test for that line. countError therefore counts courtyard lines
			// that cross, not crossing points.
			if (polylines[iPolyline].getAttributeInt(FIELD_NAME_FIGTY) != 31) {
				continue;
			}
			int nVertexRecord = polylines[iPolyline].getCount();
			if (nVertexRecord < 2) {
				continue;
			}
			double[] segmentX = polylines[iPolyline].getX();
			double[] segmentY = polylines[iPolyline].getY();
			double[] segmentZ = polylines[iPolyline].getZ();
			for (int iVertex = 0, iVertexNext = 1; iVertexNext < nVertexRecord; iVertex++, iVertexNext++) {
				Point3d pTest = truthSegmentTile.hasIntersection(
					segmentX[iVertex], segmentY[iVertex], 
					segmentX[iVertexNext], segmentY[iVertexNext]);
				if (pTest == null) {
					continue;
				}
				// The post-increment means AppOpt.hide sees 0 for the first error while addInfo
				// receives 1. When hide returns true, the entry carries no polyline or point, and
				// the flag is passed on to Fmt.getCoord.
				boolean log = AppOpt.hide(countError++);
				checkInfo.addInfo(countError, "建物の中庭線と外周線との交差 " + file.getName()
						+ " 中庭線と外周線の交点" + Fmt.getCoord(pTest, log),
						log ? null : polylines[iPolyline], log ? null : pTest);
				// Adds to the per-file count that process41 and process51 write out.
				ds.incrementError();
				// 範囲
				rect.expand(pTest, false);
				// 1本の中庭線につき1件
				break;
			}
		}
		if (countError == 0) {
			landReport.report(Reportable.GOODNEWS, " 中庭線と外周線の交点なし");
		}
		else {
			landReport.report(Reportable.WARNING, " 中庭線と外周線の交点数=" + countError);
		}
		// Scrolls the report view to the summary line just written.
		appMediator.showReportLastRow();
	}
	
	/**
	 * 連続する同一座標点
	 * @param files シェープファイルの配列
	 * @param dataSet 各シェープファイルの状況
	 * @param checkInfo 状況表示
	 * @param rect 範囲
	 */
	private void process20(File[] files, HashMap dataSet, final CheckInfo checkInfo, Rect3d rect) {
		// Every shapefile in the folder is checked, with no name filter. A failed read goes to the
		// debug log and a non-polygon, non-polyline file is skipped silently; cancellation is
		// checked after each file.
		for (int i = 0; i < files.length; i++) {
			SHPData shpData = SHPReadAction.readShpFile(files[i], appMediator);
			if (shpData == null) {
				Chk.wrt("JPGISMieCheckShp0Action::process20 null shpData");
				continue;
			}
			if (!shpData.isPoly()) {
				continue;
			}
			process21(shpData, dataSet, checkInfo, rect);
			if (measureCanceled) {
				return;
			}
		}
	}
	
	/**
	 * 連続する同一座標点
	 * @param shpData シェープファイル
	 * @param dataSet 各シェープファイルの状況
	 * @param checkInfo 状況表示
	 * @param rect 範囲
	 */
	private void process21(SHPData shpData, HashMap dataSet, final CheckInfo checkInfo, Rect3d rect) {
		landReport.report(Reportable.REPORT, "連続する同一座標点 " + shpData.getFileName() + "…");
		// 矩形を拡張
		rect.expand(shpData.getBoundingBox());
		// ファイルごとのデータセット
		DataSet ds = (DataSet)dataSet.get(shpData.getFileName());
		// The lookup depends on getFileName returning the same bare name used as the map key in
		// process00.
		if (ds == null) {
			ErrorLog.println("JPGISMieCheckShp0Action::process21 null dataSet for " + shpData.getFileName());
			return;
		}
		ds.shapeType = shpData.getShapeType();
		SHPPolyline[] polylines = shpData.getPolylineArray();
		Point4s test = new Point4s();
		int countError = 0;
		// These fields are not declared in this class and come from the base action; they show the
		// current file and the polyline index out of the total while the loop runs.
		measureString1 = shpData.getFileName();
		measureCountAll = polylines.length;
		for (int i = 0; i < polylines.length; i++) {
			measureCountCurrent = i;
			int nVertex = polylines[i].getCount();
			if (nVertex < 2) {
				continue;
			}
			double[] segmentX = polylines[i].getX();
			double[] segmentY = polylines[i].getY();
			double[] segmentZ = polylines[i].getZ();
			for (int j = 0, k = 1; k < nVertex; j++, k++) {
				// Only X and Y are compared, so two consecutive vertices that differ only in Z
				// still count as the same point.
				if (!Geom2d.isSame(segmentX[j], segmentY[j], segmentX[k], segmentY[k])) {
					continue;
				}
				boolean highLight = AppOpt.hide(countError++);
				// The reported location is the second vertex of the repeated pair, with its Z
				// value.
				Point3d pointLast = new Point3d(segmentX[k], segmentY[k], segmentZ[k]);
				checkInfo.addInfo(countError, "連続する同一座標点 " + shpData.getFileName() 
						+ " 連続する同一座標点" + Fmt.getCoord(pointLast, highLight),
						highLight ? null : polylines[i], highLight ? null : pointLast);
				ds.incrementError();
				// 範囲
				rect.expand(pointLast, false);
				// 1本のポリラインにつき1件
				break;
			}
		}
		if (countError == 0) {
			landReport.report(Reportable.GOODNEWS, " 連続する同一座標点なし");
		}
		else {
			landReport.report(Reportable.WARNING, " 連続する同一座標点=" + countError);
		}
		appMediator.showReportLastRow();
	}
	
	/**
	 * 自己交差
	 * @param files シェープファイルの配列
	 * @param dataSet 各シェープファイルの状況
	 * @param checkInfo 状況表示
	 * @param rect 範囲
	 */
	private void process30(File[] files, HashMap dataSet, final CheckInfo checkInfo, Rect3d rect) {
		// 自己交差チェックの対象外
		String[] targetNotSelfIntersection = null;
		// Here the dialog value lists files to exclude, which is the opposite of process10, where
		// the list names the files to check.
		String checkSelfIntersection = jpgisMieCheckShp0Dialog.getCheckSelfIntersection();
		if (checkSelfIntersection != null && checkSelfIntersection.length() > 0) {
			targetNotSelfIntersection = StringUtil.parseCommaToString(checkSelfIntersection);
			if (targetNotSelfIntersection != null) {
				for (int i = 0; i < targetNotSelfIntersection.length; i++) {
					landReport.report(Reportable.REPORT, "自己交差チェックの対象外 " + targetNotSelfIntersection[i]);
				}
			}
		}
		for (int i = 0; i < files.length; i++) {
			boolean target = true;
			if (targetNotSelfIntersection != null) {
				String fileName = files[i].getName();
				for (int j = 0; j < targetNotSelfIntersection.length; j++) {
					// Exclusion is by prefix: an entry such as "1234" excludes "1234abc.shp" and
					// also any other file whose name starts with it.
					if (fileName.indexOf(targetNotSelfIntersection[j]) == 0) {
						target = false;
						break;
					}
				}
			}
			if (!target) {
				continue;
			}
			SHPData shpData = SHPReadAction.readShpFile(files[i], appMediator);
			if (shpData == null) {
				Chk.wrt("JPGISMieCheckShp0Action::process30 null shpData");
				continue;
			}
			if (!shpData.isPoly()) {
				continue;
			}
			process31(shpData, dataSet, checkInfo, rect);
			if (measureCanceled) {
				return;
			}
		}
	}
	
	/**
	 * 自己交差
	 * @param shpData シェープファイル
	 * @param dataSet 各シェープファイルの状況
	 * @param checkInfo 状況表示
	 * @param rect 範囲
	 */
	private void process31(SHPData shpData, HashMap dataSet, final CheckInfo checkInfo, Rect3d rect) {
		landReport.report(Reportable.REPORT, "自己交差 " + shpData.getFileName() + "…");
		// 矩形を拡張
		rect.expand(shpData.getBoundingBox());
		// ファイルごとのデータセット
		DataSet ds = (DataSet)dataSet.get(shpData.getFileName());
		if (ds == null) {
			ErrorLog.println("JPGISMieCheckShp0Action::process31 null dataSet for " + shpData.getFileName());
			return;
		}
		ds.shapeType = shpData.getShapeType();
		SHPPolyline[] polylines = shpData.getPolylineArray();
		Point4s test = new Point4s();
		// One list is reused for every polyline, and hasSelfIntersectionPolygon fills it with the
		// crossing points of the polyline being tested.
		ArrayList selfIntersect = new ArrayList(100);
		int countError = 0;
		measureString1 = shpData.getFileName();
		measureCountAll = polylines.length;
		for (int i = 0; i < polylines.length; i++) {
			measureCountCurrent = i;
			int nVertex = polylines[i].getCount();
			if (nVertex < 2) {
				continue;
			}
			double[] segmentX = polylines[i].getX();
			double[] segmentY = polylines[i].getY();
			double[] segmentZ = polylines[i].getZ();
			// 線分の自己交差
			if (!polylines[i].hasSelfIntersectionPolygon(selfIntersect)) {
				continue;
			}
			// countError rises once per polyline while the DataSet count rises once per crossing
			// point. For example, one polyline with 3 crossings adds 1 to the summary and 3 to the
			// log count, and all 3 entries share the same number.
			boolean highLight = AppOpt.hide(countError++);
			int nPoint = selfIntersect.size();
			for (int j = 0; j < nPoint; j++) {
				// Each point is cloned so every CheckInfo entry has its own object rather than the
				// one held in the reused list.
				Point3d pointIntersect = (Point3d)((Point3d)selfIntersect.get(j)).clone();
				checkInfo.addInfo(countError, "自己交差 " + shpData.getFileName()
						+ " 自己交差" + Fmt.getCoord(pointIntersect, highLight),
						highLight ? null : polylines[i], highLight ? null : pointIntersect);
				ds.incrementError();
				// 範囲
				rect.expand(pointIntersect, false);
			}
		}
		if (countError == 0) {
			landReport.report(Reportable.GOODNEWS, " 自己交差なし");
		}
		else {
			landReport.report(Reportable.WARNING, " 自己交差=" + countError);
		}
		appMediator.showReportLastRow();
	}
	
	/**
	 * ログファイル・地物ごと
	 * @param csvDef XML属性定義CSV
	 * @param fileLogNaked 出力ログファイルフォルダ
	 * @param dataSet ファイルごとの情報
	 */
	private void process40(JPGISMieShpToXml3Table[] csvDef, File fileLogNaked, HashMap dataSet) {
		// The HashMap gives the values in no fixed order; that is harmless here because every file
		// gets its own log.
		DataSet[] dataSets = new DataSet[dataSet.values().toArray().length];
		System.arraycopy(dataSet.values().toArray(), 0, dataSets, 0, dataSets.length);
		for (int i = 0; i < dataSets.length; i++) {
			// A DataSet still at -1 was never opened by any enabled check, so it gets no log file.
			if (dataSets[i].shapeType == -1) {
				Chk.wrt("JPGISMieCheckShp0Action::process40 unknown shape type " + dataSets[i].fileName);
				continue;
			}
			// 地物名をXMLの地物名にする
			String fileName = dataSets[i].fileShp.getName();
			// The name is resolved in this order: the fixed surface-name table, then a class code
			// taken from the first four characters when they form an integer, otherwise the bare
			// file name. For example, "1234abc" looks up class code 1234 in the CSV table and
			// falls back to "1234abc" with a warning if nothing matches.
			String featureName = StringUtil.getBodyName(fileName);
			String tempFeatureName;
			if ((tempFeatureName = getSurfaceFeatureNameFromShapeName(featureName)) != null && tempFeatureName.length() > 0) {
				featureName = tempFeatureName;
			}
			else if (featureName.length() >= 4) {
				// 分類コードから地物名を持って来る
				tempFeatureName = featureName.substring(0, 4);
				if (StringUtil.isIntegerNumber(tempFeatureName)) {
					JPGISMieShpToXml3Table table = JPGISMieShpToXml3Table.getTableForClassCode(csvDef,
							StringUtil.parseInt(tempFeatureName));
					if (table != null) {
						featureName = table.getFeatureName();
					} else {
						landReport.report(Reportable.WARNING, "シェープファイル名「" + fileName + "」の分類コードからXMLの地物名が「三重県シェープファイルからXMLへ変換設定.csv」から特定できません");
					}
				}
			}
			String logFileName = featureName + ".log";
			// The log is named after the resolved feature name and placed in the chosen folder.
			File fileLog = new File(fileLogNaked, logFileName);
			try {
				FileOutputStream fos = new FileOutputStream(fileLog);
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				PrintStream ps = new PrintStream(bos);
				// An open or write failure is reported for this file only, and the loop goes on to
				// the next one.
				process41(dataSets[i], ps);
				ps.close();
			} catch (FileNotFoundException f) {
				landReport.report(Reportable.WARNING, fileLog.getAbsolutePath() + "を保存のため開くことができません");
				continue;
			} catch (IOException f) {
				landReport.report(Reportable.WARNING, fileLog.getAbsolutePath() + "保存でエラーが発生しました");
				continue;
			}
		}
	}
	
	/**
	 * ログファイル・地物ごと
	 * @param dataSet ファイルごとの情報
	 * @param ps 出力
	 */
	private void process41(DataSet dataSet, PrintStream ps) {
		String errorMessage;
		// The same message is repeated under every section heading written for the file.
		if (dataSet.countError == 0) {
			errorMessage = "エラーは検出されませんでした。";
		}
		else {
			errorMessage = "エラーは" + dataSet.countError + "箇所検出されました。";
		}
		// The cases follow the shapefile type codes. Point types write nothing and leave an empty
		// log file, polylines get two sections (curve and line string), and polygons get four
		// (surface, polygon, boundary and ring).
		switch (dataSet.shapeType) {
		case 1:
		case 8:
		case 11:
		case 18:
		case 28:
			// ポイント
			Chk.wrt("JPGISMieCheckShp0Action::process41 point shapeType=" + dataSet.shapeType);
			break;
		case 3:
		case 13:
		case 23:
			// ポリライン
			ps.println("[GM_Curve]");
			ps.println(errorMessage);
			ps.println("[GM_LineString]");
			ps.println(errorMessage);
			break;
		case 5:
		case 15:
		case 25:
			// ポリゴン
			ps.println("[GM_Surface]");
			ps.println(errorMessage);
			ps.println("[GM_Polygon]");
			ps.println(errorMessage);
			ps.println("[GM_SurfaceBoundary]");
			ps.println(errorMessage);
			ps.println("[GM_Ring]");
			ps.println(errorMessage);
			break;
		default:
			ErrorLog.println("JPGISMieCheckShp0Action::process41 unknown shapeType=" + dataSet.shapeType);
		}
	}
	
	/**
	 * ログファイル・一括
	 * @param csvDef XML属性定義CSV
	 * @param fileLogEach 出力ログファイル
	 * @param dataSet ファイルごとの情報
	 */
	private void process50(JPGISMieShpToXml3Table[] csvDef, File fileLogEach, HashMap dataSet) {
		DataSet[] dataSets = new DataSet[dataSet.values().toArray().length];
		System.arraycopy(dataSet.values().toArray(), 0, dataSets, 0, dataSets.length);
		// DataSet.compareTo orders the entries by file name, so rows appear in String order of the
		// names.
		Arrays.sort(dataSets);
		try {
			FileOutputStream fos = new FileOutputStream(fileLogEach);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream ps = new PrintStream(bos);
			// The header columns are file name, feature name, line error count and surface error
			// count.
			ps.println("ファイル名,地物名,線,面");
			for (int i = 0; i < dataSets.length; i++) {
				if (dataSets[i].shapeType == -1) {
					Chk.wrt("JPGISMieCheckShp0Action::process50 unknown shape type " + dataSets[i].fileName);
					continue;
				}
				// 地物名をXMLの地物名にする
				String fileName = dataSets[i].fileShp.getName();
				String featureName = StringUtil.getBodyName(fileName);
				String tempFeatureName;
				if ((tempFeatureName = getSurfaceFeatureNameFromShapeName(featureName)) != null && tempFeatureName.length() > 0) {
					featureName = tempFeatureName;
				}
				else if (featureName.length() >= 4) {
					// 分類コードから地物名を持って来る
					tempFeatureName = featureName.substring(0, 4);
					if (StringUtil.isIntegerNumber(tempFeatureName)) {
						JPGISMieShpToXml3Table table = JPGISMieShpToXml3Table.getTableForClassCode(csvDef,
								StringUtil.parseInt(tempFeatureName));
						if (table != null) {
							featureName = table.getFeatureName();
						} else {
							landReport.report(Reportable.WARNING, "シェープファイル名「" + fileName + "」の分類コードからXMLの地物名が「三重県シェープファイルからXMLへ変換設定.csv」から特定できません");
						}
					}
				}
				// Writes one row per file whose type is known, using the same name resolution as
				// process40.
				process51(dataSets[i], featureName, ps);
			}
			ps.close();
		} catch (FileNotFoundException f) {
			landReport.report(Reportable.WARNING, fileLogEach.getAbsolutePath() + "を保存のため開くことができません");
		} catch (IOException f) {
			landReport.report(Reportable.WARNING, fileLogEach.getAbsolutePath() + "保存でエラーが発生しました");
		}
	}
	
	/**
	 * ログファイル・一括
	 * @param dataSet ファイルごとの情報
	 * @param fileNameXml 地物名
	 * @param ps 出力
	 */
	private void process51(DataSet dataSet, String fileNameXml, PrintStream ps) {
		// ファイル名
		ps.print(StringUtil.getBodyName(dataSet.fileName));
		// 地物名
		ps.print("," + fileNameXml);
		// The error count goes in the line column for polylines and in the surface column for
		// polygons, and the other column gets 0. For example, a polygon file resolving to Bld with
		// 4 errors gives "name,Bld,0,4". Point types get only the two name columns.
		switch (dataSet.shapeType) {
		case 1:
		case 8:
		case 11:
		case 18:
		case 28:
			// ポイント
			Chk.wrt("JPGISMieCheckShp0Action::process51 point shapeType=" + dataSet.shapeType);
			break;
		case 3:
		case 13:
		case 23:
			// ポリライン
			ps.print("," + dataSet.countError);
			ps.print(",0");
			break;
		case 5:
		case 15:
		case 25:
			// ポリゴン
			ps.print(",0");
			ps.print("," + dataSet.countError);
			break;
		default:
			ErrorLog.println("JPGISMieCheckShp0Action::process51 unknown shapeType=" + dataSet.shapeType);
		}
		ps.println();
	}
	
	/**
	 * シェープファイル名からXMLの地物名を求める
	 * @param shapeFileName シェープファイル名
	 * @return 地物名
	 */
	private String getSurfaceFeatureNameFromShapeName(String shapeFileName) {
		// Only these seven exact names resolve here. Any other non-empty name is written to the
		// debug log and gives null, so the caller tries the class-code route next.
		if (shapeFileName == null || shapeFileName.length() == 0) {
			return null;
		}
		if (shapeFileName.compareTo("橋_面") == 0) {
			return "RdBr";
		}
		else if (shapeFileName.compareTo("建物_面") == 0) {
			return "Bld";
		}
		else if (shapeFileName.compareTo("公園_面") == 0) {
			return "Park";
		}
		else if (shapeFileName.compareTo("行政区_面") == 0) {
			return "AdminDis";
		}
		else if (shapeFileName.compareTo("水域_面") == 0) {
			return "WaterArea";
		}
		else if (shapeFileName.compareTo("道路_面") == 0) {
			return "RdInScale";
		}
		else if (shapeFileName.compareTo("横断歩道橋_面") == 0) {
			return "FootBr";
		}
		Chk.wrt("JPGISMieCheckShp0Action::getSurfaceFeatureNameFromShapeName unknown [" + shapeFileName + "]");
		return null;
	}
	
	/**
	 * 詳細情報
	 * ソータブルオブジェクト
	 */
	private static class DataSet implements Comparable {
		/** ファイル */
		File fileShp;
		/** ファイル名 */
		String fileName;
		/** 形状タイプ */
		int shapeType;
		/** エラー数 */
		int countError;
		
		/**
		 * コンストラクタ
		 * @param fileShp ファイル
		 */
		DataSet(File fileShp) {
			this.fileShp = fileShp;
			fileName = fileShp.getName();
			// -1 marks a file that no check has read yet, and both log writers skip it.
			shapeType = -1;
			countError = 0;
		}
		
		/**
		 * エラー数を増やす
		 */
		void incrementError() {
			countError++;
		}

		/**
		 * ソートのために比較
		 * @param object 比較する相手
		 * @return 大小関係
		 */
		@Override
		public int compareTo(Object object) {
			DataSet entryNext = (DataSet)object;
			return fileName.compareTo(entryNext.fileName);
		}
	}
}
