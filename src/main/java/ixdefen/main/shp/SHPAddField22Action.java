/*
 * Fills new fields on polygon shapefiles with the most frequent attribute value of the reference
 * polygons that overlap each target polygon. The dialog supplies a target folder, a reference
 * folder, a save folder and a list of reference field names. Each target file is paired with the
 * reference file of the same name, and both must be polygon shapefiles. Each reference polygon
 * that covers enough of its own area inside a target polygon adds its values to that target's
 * counters. The most frequent values are written into fields appended to the target, which is
 * saved with its .prj copied. Record temporary slots are shared: target records hold the counters,
 * and reference records cache their prepared outlines.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.RectChecker;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.CounterString;
import ixdefen.util.DecimalLatitudeAndLongitude;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.SetStringInt;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * シェープにフィールドを追加(ポリゴンからポリゴンの最頻値)
 */
public class SHPAddField22Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;
	/**
	 * Shown as the dialog title and used as the prefix of license warnings in the report.
	 */
	private static final String MENU_NAME = "シェープにフィールドを追加(ポリゴンとポリゴンのフィールド最頻値2)";
	/**
	 * Minimum share of a reference polygon's own area that must lie inside the target polygon;
	 * 0.01 is 1%, so a reference of area 5000 overlapping by 40 (0.008) is ignored.
	 */
	private static final double RATIO_AREA_0_DOT_001 = 0.01;
	/**
	 * Created on first use and reused afterwards, so its settings carry over between runs;
	 * process02 through process05 read the folders and field names from it.
	 */
	private SHPAddField21Dialog shpAddField22Dialog;

	/**
	 * constructor
	 * 
	 * @param enabled
	 *            true if menu is enabled, otherwise false
	 * @param appMediator
	 *            : AppMediator 
	 */
	public SHPAddField22Action(boolean enabled, AppMediator appMediator) {
		super(MENU_NAME, enabled, appMediator);
	}

	/**
	 * process check license
	 */
	private void processCheckLicense() {
		// Either condition grants the license, and nothing in this class sets hasLicense back to
		// false, so once granted it stays granted.
		if (OptOpt.option_fukken_co_jp_20190201()) {
			hasLicense = true;
		}
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/**
	 * process dialog
	 */
	@Override
	public boolean processDialog() {
		// Without a license the run still proceeds, but process04 writes output in lite mode.
		processCheckLicense();
		if (!hasLicense) {
			appMediator.showWarningDialog(menuName, "ライセンスがないので、一部のデータを改変します");
		}
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centers the dialog; later calls only re-initialize it.
		if (shpAddField22Dialog == null) {
			shpAddField22Dialog = new SHPAddField21Dialog(MENU_NAME, className, null, appMediator);
			shpAddField22Dialog.initialize();
			shpAddField22Dialog.pack();
			shpAddField22Dialog.setLocationToCenter(landFrame);
		} else {
			shpAddField22Dialog.initialize();
		}
		shpAddField22Dialog.setVisible(true);
		// The result mirrors the dialog's OK state.
		if (!shpAddField22Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * process dialog batch
	 * 
	 * @param fileOfIni
	 *            : ini file
	 * @param reportable
	 *            : Reportable
	 */
	public void processDialogForBatch(File fileOfIni, Reportable reportable) {
		// Batch variant: no dialog is shown and no license warning is raised; a later call loads
		// the new ini file through updateIni before re-initializing.
		processCheckLicense();
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (shpAddField22Dialog == null) {
			shpAddField22Dialog = new SHPAddField21Dialog(MENU_NAME, className, fileOfIni, appMediator);
			shpAddField22Dialog.initialize();
			shpAddField22Dialog.pack();
			shpAddField22Dialog.setLocationToCenter(landFrame);
		} else {
			shpAddField22Dialog.updateIni(true, fileOfIni);
			shpAddField22Dialog.initialize();
		}
	}

	/**
	 * process action perform
	 * 
	 * @param polygonInside
	 *            : CheckInfo
	 * @param geometryMatrix
	 *            : CheckInfo
	 * @param rect3d
	 *            : Rect3d
	 * @param geoStateEdit
	 *            : GeoStateEdit
	 * @return boolean
	 */
	@Override
	public boolean process00(CheckInfo polygonInside, CheckInfo geometryMatrix, Rect3d rect3d, GeoStateEdit geoStateEdit) {
		// Always returns true; failures are only reported.
		process01(polygonInside, geometryMatrix, rect3d);
		return true;
	}

	/**
	 * process01
	 */
	public void process01(CheckInfo polygonInside, CheckInfo geometryMatrix, Rect3d rect3d) {
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}
		process02(polygonInside, geometryMatrix, rect3d);
	}
	
	/**
	 * process02
	 */
	private void process02(CheckInfo polygonInside, CheckInfo geometryMatrix, Rect3d rect3d) {
		// A null field list stops the run before any folder is read; otherwise each requested
		// field name is echoed to the report.
		String[] fieldNameOpenRef = shpAddField22Dialog.getFieldNameOpenRef();
		if (fieldNameOpenRef == null) {
			ErrorLog.println("SHPAddField22Action::process03 fieldNameAttention is null");
			return; /* ここの戻りをエラーとする */
		}
		landReport.report(Reportable.REPORT, "参照のシェープファイルのフィールド名(対象に追加するフィールド名）");
		for (int i = 0; i < fieldNameOpenRef.length; i++) {
			landReport.report(Reportable.REPORT, " " + fieldNameOpenRef[i]);
		}
		process03(polygonInside, geometryMatrix, rect3d);
	}

	/**
	 * process03
	 */
	private void process03(CheckInfo polygonInside, CheckInfo geometryMatrix, Rect3d rect3d) {
		// The target and reference folders must exist and yield shapefile lists, and the save
		// folder must be non-empty and exist; any failure stops the whole run before any file is
		// processed.
		String openShpTar = shpAddField22Dialog.getOpenShpTar();
		File openShpTarFile = new File(openShpTar);
		if (!openShpTarFile.exists()) {
			landReport.report(Reportable.WARNING, openShpTarFile.getAbsolutePath() + " 対象のフォルダがありません");
			return;
		}
		File[] listupOpenTar = SHPUtil.listupShpFiles(openShpTarFile, landReport);
		if (listupOpenTar == null) {
			return; /* ここを戻す */
		}
		String openShpRef = shpAddField22Dialog.getOpenShpRef();
		File openShpRefFile = new File(openShpRef);
		if (!openShpRefFile.exists()) {
			landReport.report(Reportable.WARNING, openShpRefFile.getAbsolutePath() + " 対象のフォルダがありません");
			return;
		}
		File[] listupOpenRef = SHPUtil.listupShpFiles(openShpRefFile, landReport);
		if (listupOpenRef == null) {
			return; /* ここを戻す */
		}
		String saveShpTar = shpAddField22Dialog.getSaveShpTar();
		if (saveShpTar == null || saveShpTar.length() == 0) {
			landReport.report(Reportable.WARNING, "保存するシェープファイルのフォルダが指定されていません");
			return;
		}
		File saveShpTarFile = new File(saveShpTar);
		if (!saveShpTarFile.exists()) {
			landReport.report(Reportable.WARNING, saveShpTarFile.getAbsolutePath() + " 保存先のフォルダがありません");
			return;
		}
		int size = listupOpenTar.length;
		// Each target file is paired with the first reference file whose name matches ignoring
		// case, e.g. "A.SHP" with "a.shp"; the output takes the target's base name plus ".shp" in
		// the save folder.
		for (int i = 0; i < size; i++) {
			measureString0 = (i + 1) + " / " + size + " " + listupOpenTar[i].getName();
			String fileName = listupOpenTar[i].getName();
			boolean found = false;
			int size2 = listupOpenRef.length;
			for (int j = 0; j < size2; j++) {
				if (listupOpenRef[j].getName().compareToIgnoreCase(fileName) == 0) {
					found = true;
					String nameBody = StringUtil.getBodyName(listupOpenTar[i].getName());
					File saveShp = new File(saveShpTarFile, nameBody + ".shp");
					consecutiveChecked = 0;
					consecutiveConfirm = 0;
					process04(listupOpenTar[i], listupOpenRef[j], saveShp, polygonInside, rect3d);
					break;
				}
			}
			// A target without a reference partner is reported and skipped, and the loop moves on
			// to the next file.
			if (!found) {
				landReport.report(Reportable.WARNING, listupOpenTar[i].getAbsolutePath() + " 対応する参照のシェープファイルがありません");
			}
			// Cancellation is checked after each file, so a cancel takes effect once the current
			// pair has finished.
			if (measureCanceled) {
				break;
			}
		}
	}
	
	/**
	 * process04
	 */
	private void process04(File openShpFileTar, File openShpFileRef, File saveShpFileTar, CheckInfo polygonInside, Rect3d rect3d) {
		measureString1 = "リード " + openShpFileTar.getAbsolutePath();
		SHPData shpDataTar = SHPReadAction.readShpFile(openShpFileTar, appMediator);
		if (shpDataTar == null) {
			return; /* ここを戻す */
		}
		if (!shpDataTar.isPolygon()) {
			landReport.report(Reportable.WARNING, openShpFileTar.getAbsolutePath() + "はポリゴンのシェープファイルではありません");
			return; /* ここを戻す */
		}
		landReport.report(Reportable.REPORT, openShpFileTar.getName() + " レコード数=" + Fmt.insertComma(shpDataTar.getRecordSize()));
		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();
		// The target's bounding box widens the caller's rect3d even if this pair later fails.
		rect3d.expand(shpDataTar.getBoundingBox());
		Rect2d rect = shpDataTar.getFileRect();
		// The coordinate system is guessed from the file extent alone; a true result makes later
		// steps scale coordinates by 100000.
		boolean isDecimalTar = DecimalLatitudeAndLongitude.mayBeBl(rect.minX, rect.minY, rect.maxX, rect.maxY);
		landReport.report(Reportable.REPORT,
				openShpFileTar.getName() + " 対象のシェープファイルのXY座標 " + (isDecimalTar ? "十進緯度経度" : "平面直角座標系"));
		measureString1 = "リード " + openShpFileRef.getAbsolutePath();
		SHPData shpDataRef = SHPReadAction.readShpFile(openShpFileRef, appMediator);
		if (shpDataRef == null) {
			return; /* ここを戻す */
		}
		if (!shpDataRef.isPolygon()) {
			landReport.report(Reportable.WARNING, openShpFileRef.getAbsolutePath() + "はポリゴンのシェープファイルではありません");
			return; /* ここを戻す */
		}
		landReport.report(Reportable.REPORT, openShpFileRef.getName() + " レコード数=" + Fmt.insertComma(shpDataRef.getRecordSize()));
		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();
		/* 属性名確認 */
		String[] fieldNameOpenRef = shpAddField22Dialog.getFieldNameOpenRef();
		boolean ok = true;
		// Every missing reference field is reported before returning, so the user sees all of them
		// at once.
		for (int i = 0; i < fieldNameOpenRef.length; i++) {
			if (!shpDataRef.hasFieldName(fieldNameOpenRef[i])) {
				landReport.report(Reportable.WARNING, openShpFileRef.getAbsolutePath() + " フィールド「" + fieldNameOpenRef[i] + "」がありません");
				ok = false;
			}
		}
		if (!ok) {
			return; /* ここを戻す */
		}
		Rect2d rect2 = shpDataRef.getFileRect();
		boolean isDecimalRef = DecimalLatitudeAndLongitude.mayBeBl(rect2.minX, rect2.minY, rect2.maxX, rect2.maxY);
		landReport.report(Reportable.REPORT,
				openShpFileRef.getName() + " 参照のシェープファイルのXY座標 " + (isDecimalRef ? "十進緯度経度" : "平面直角座標系"));
		// A mismatch only raises an attention notice; processing continues.
		if (isDecimalTar != isDecimalRef) {
			landReport.report(Reportable.ATTENTION, "対象と参照の座標系が異なる恐れがあります");
			appMediator.showReportLastRow();
		}
		appMediator.showReportLastRow();
		// Returns null when the reference has no alive records, which ends this pair without
		// output.
		RectChecker rectChecker = createRectChecker(shpDataRef, isDecimalRef);
		if (rectChecker == null) {
			return;
		} /* 参照 */
		boolean changed = process05(shpDataTar, shpDataRef, rectChecker, isDecimalTar, polygonInside);
		if (measureCanceled) {
			return;
		}
		// Output is written only when at least one value was set and alive shapes remain; the .prj
		// is copied only after a successful write.
		if (changed) {
			if (shpDataTar.hasAliveShape()) {
				int count = shpDataTar.getRecordCountAlive();
				boolean liteModel = hasLicense ? false : true;
				boolean writeShpFileResult = SHPWriteUtil.writeShpFile(shpDataTar, saveShpFileTar, landReport, "レコード数=" + Fmt.insertComma(count),
						liteModel);
				if (writeShpFileResult) {
					PRJWriter.copyPrjFile(openShpFileTar, saveShpFileTar, landReport);
				}
			}
		}
	}

	/**
	 * process05
	 */
	private boolean process05(SHPData shpDataTar, SHPData shpDataRef, RectChecker rectChecker, boolean isDecimal, CheckInfo polygonInside) {
		boolean ok = true;
		/* ここも属性名確認、対象にすでにある場合はエラーとすればよい */
		String[] fieldNameOpenRef = shpAddField22Dialog.getFieldNameOpenRef();
		// Refuses fields the target already has, which appendAttribute would otherwise duplicate;
		// every clash is reported before returning false.
		for (int i = 0; i < fieldNameOpenRef.length; i++) {
			if (shpDataTar.hasFieldName(fieldNameOpenRef[i])) {
				landReport.report(Reportable.WARNING, shpDataTar.getFileName() + " 既にフィールド「" + fieldNameOpenRef[i] + "」があります");
				ok = false;
			}
		}
		if (!ok) {
			return false; /* ここを戻す */
		}
		return process06(shpDataTar, shpDataRef, rectChecker, isDecimal, fieldNameOpenRef, polygonInside);
	}

	/**
	 * process06
	 */
	private boolean process06(SHPData shpDataTar, SHPData shpDataRef, RectChecker rectChecker, boolean isDecimal,
			String[] fieldNameRef, CheckInfo polygonInside) {
		// A null array means no alive records, so nothing changes.
		SHPRecord[] recordArrayTar = shpDataTar.getRecordArrayAlive();
		if (recordArrayTar == null) {
			return false; /* ここでレコードがゼロ */
		}
		// Every target record gets fresh counters, one per field, before the overlap pass, because
		// process07 casts this slot to DataSet.
		for (int i = 0; i < recordArrayTar.length; i++) {
			DataSet dataSet = new DataSet(fieldNameRef.length);
			recordArrayTar[i].setTemporary(dataSet);
		}
		/* 重なりを調べる */
		for (int i = 0; i < recordArrayTar.length; i++) {
			measureString1 = "重なりを調べる " + Fmt.insertComma(i + 1) + " / " + Fmt.insertComma(recordArrayTar.length);
			// Only records with an alive element are examined; the memory-status refresh uses the
			// loop index, so skipped records also count toward every tenth step.
			if (recordArrayTar[i].hasAliveElem()) {
				process07(i, recordArrayTar[i], rectChecker, isDecimal, fieldNameRef, polygonInside);
				if (measureCanceled) {
					break;
				}
				if (i % 10 == 0) {
					appMediator.updateMemoryStatus();
				}
			}
		}
		DBFData dbfDataRef = shpDataRef.getDbfData();
		// New fields copy type, length and decimals from the reference DBF and are appended after
		// the overlap pass with a null default.
		for (int i = 0; i < fieldNameRef.length; i++) {
			char fieldType = dbfDataRef.getFieldType(dbfDataRef.getColumnIndex(fieldNameRef[i]));
			int length = dbfDataRef.getFieldLength(fieldNameRef[i]);
			int decimalLength = dbfDataRef.getDecimalLength(fieldNameRef[i]);
			shpDataTar.appendAttribute(fieldNameRef[i], fieldType, length, decimalLength, null);
		}
		boolean changed = false;
		// Only non-empty modes are written; changed becomes true on the first write, which decides
		// whether process04 saves the file.
		for (int i = 0; i < recordArrayTar.length; i++) {
			DataSet dataSet = (DataSet) recordArrayTar[i].getTemporary();
			if (dataSet != null) {
				for (int j = 0; j < fieldNameRef.length; j++) {
					SetStringInt setStringInt = dataSet.getModeSetStringInt(j);
					if (setStringInt != null) {
						String valueMode = setStringInt.getString();
						if (valueMode != null && valueMode.length() > 0) {
							recordArrayTar[i].setAttributeString(fieldNameRef[j], valueMode);
							changed = true;
						}
					}
				}
			}
		}
		/* ログ表示 */
		for (int j = 0; j < fieldNameRef.length; j++) {
			landReport.report(Reportable.REPORT, " " + fieldNameRef[j] + "...");
			for (int i = 0; i < recordArrayTar.length; i++) {
				DataSet dataSet = (DataSet) recordArrayTar[i].getTemporary();
				if (dataSet != null) {
					SetStringInt setStringInt = dataSet.getModeSetStringInt(j);
					String valueMode = setStringInt != null ? setStringInt.getString() : null;
					if (valueMode != null) {
						int countMode = setStringInt.getInt();
						int countWhole = dataSet.getCountWhole(j);
						landReport.report(Reportable.REPORT, "  レコード番号=" + Fmt.insertComma(i + 1) + " 最頻値=" + valueMode + " 参照のレコード数 = "
								+ Fmt.insertComma(countMode) + " / " + Fmt.insertComma(countWhole));
					}
				}
			}
		}
		appMediator.updateMemoryStatus();
		return changed;
	}

	/**
	 * process07
	 */
	private boolean process07(int index, SHPRecord shpRecordTar, RectChecker rectChecker, boolean isDecimal, String[] fieldNameRef,
			CheckInfo polygonInside) {
		// Cloned so that scaling does not alter the record's own bounding box.
		Rect2d rectTar = (Rect2d) shpRecordTar.getBoundingBox().clone();
		// Scaled by the same factor used when building rectChecker, so both rectangles use the
		// same units.
		if (isDecimal) {
			rectTar.scale(100000.0);
		}
		ArrayList<Rect2s> arrayList = new ArrayList<Rect2s>(1000);
		// Fills arrayList with the reference rectangles returned by rectChecker for the target
		// rectangle; none means nothing to count.
		int size = rectChecker.getRectByRectangle(rectTar, arrayList);
		if (size == 0) {
			return false;
		}
		
		// The target outline is built once per target record and scaled like the reference
		// outlines.
		PolygonOutside[] polygonOutsideTar = shpRecordTar.createPolygonOutside();
		if (polygonOutsideTar == null) {
			ErrorLog.println("SHPAddField22Action::process07 index=" + index + " polygonOutsideTar is null");
			return false;
		}
		if (isDecimal) {
			PolygonOutsideUtil.scaleXY(polygonOutsideTar, 100000.0);
		}
		int count = 0;
		
		measureCountAll = size;
		for (int i = 0; i < size; i++) {
			measureCountCurrent = i;
			Rect2s rect2s = arrayList.get(i);
			SHPRecord shpRecordRef = (SHPRecord) rect2s.getSource();
			// Reference outlines are cached in the reference record's temporary slot, so one that
			// meets several targets is built, scaled and cleared of zero-area parts only once; a
			// null result is not cached and is retried next time.
			PolygonOutside[] polygonOutsideRef = (PolygonOutside[]) shpRecordRef.getTemporary();
			if (polygonOutsideRef == null) {
				polygonOutsideRef = shpRecordRef.createPolygonOutside();
				if (polygonOutsideRef != null) {
					if (isDecimal) {
						PolygonOutsideUtil.scaleXY(polygonOutsideRef, 100000.0);
					}
					polygonOutsideRef = PolygonOutsideUtil.removeAreaZero(polygonOutsideRef);
					if (polygonOutsideRef != null) {
						shpRecordRef.setTemporary(polygonOutsideRef);
					}
				}
			}
			if (polygonOutsideRef == null) {
				Chk.wrt("SHPAddField22Action::process07 index=" + index + " polygonOutsideRef is null");
				continue;
			}
			
			// A null intersection means the polygons do not overlap, so this candidate adds
			// nothing.
			Polyline3d[] polyline3ds = PolygonOutsideUtil.getIntersectionRect(polygonOutsideTar, polygonOutsideRef);
			if (polyline3ds == null) {
				continue;
			}
			
			double areaRef = PolygonOutsideUtil.getArea(polygonOutsideRef);
			double areaIntersection = Polyline3dUtil.getArea2D(polyline3ds);
			// The ratio is taken against the reference polygon, not the target; e.g. reference
			// area 200 and intersection 50 give 0.25, so it is counted.
			double ratio = areaIntersection / areaRef;
			if (ratio < RATIO_AREA_0_DOT_001) {
				Chk.wrt("SHPAddField22Action::process07 ratio = " + ratio);
				continue;
			}
			
			// Each accepted reference adds one value per field; null or empty strings are recorded
			// as null.
			DataSet dataSet = (DataSet) shpRecordTar.getTemporary();
			for (int j = 0; j < fieldNameRef.length; j++) {
				String valueRef = shpRecordRef.getAttributeString(fieldNameRef[j]);
				if (valueRef != null && valueRef.length() > 0) {
					dataSet.addValue(j, valueRef);
				} else {
					dataSet.addValue(j, null);
				}
			}
			count++;
		}
		Chk.wrt("SHPAddField22Action::process07 count = " + count);
		// Returns true even when no reference passed; process06 ignores the result.
		return true; 
	}

	/**
	 * create rectangle checker
	 */
	private RectChecker createRectChecker(SHPData shpDataRef, boolean isDecimal) {

		SHPRecord[] recordArrayRef = shpDataRef.getRecordArrayAlive();
		if (recordArrayRef == null) {
			landReport.report(Reportable.WARNING, "参照のポリゴンがありません");
			return null;
		}
		// A factor of 100000 for decimal degrees, otherwise 1, applied to the file extent and to
		// every record rectangle; each record is stored as the source that process07 reads back.
		double magnification = isDecimal ? 100000.0 : 1.0;
		Rect2d rect2dRef = (Rect2d) shpDataRef.getFileRect().clone();
		rect2dRef.scale(magnification);
		RectChecker rectChecker = new RectChecker(rect2dRef, recordArrayRef.length);
		// One rectangle serves as a reusable buffer for every record.
		Rect2d rectRef00 = new Rect2d();
		for (int i = 0; i < recordArrayRef.length; i++) {
			recordArrayRef[i].getRectangle(rectRef00);
			rectChecker.addRect(rectRef00.minX * magnification, rectRef00.minY * magnification, rectRef00.maxX * magnification,
					rectRef00.maxY * magnification, recordArrayRef[i]);
		}
		return rectChecker;
	}

	/**
	 * class DataSet 対象のポリゴンのなかに属する
	 */
	private class DataSet {
		/**
		 * One counter per reference field, indexed in the same order as the field-name array.
		 */
		private CounterString[] counterString;
		
		/**
		 * constructor
		 */
		DataSet(int size) {
			counterString = new CounterString[size];
			for (int i = 0; i < size; i++) {
				counterString[i] = new CounterString();
			}
		}

		/**
		 * add value
		 */
		void addValue(int index, String value) {
			counterString[index].increment(value);
		}

		/**
		 * get SetStringInt of mode
		 */
		SetStringInt getModeSetStringInt(int index) {
			// Returns the most frequent value with its count, as read in process06.
			return counterString[index].getModeSetStringInt(true);
		}

		/**
		 * get count whole
		 */
		int getCountWhole(int index) {
			// Total number of values added for the field, used as the denominator in the report.
			return counterString[index].getCountWhole();
		}
	}
}
