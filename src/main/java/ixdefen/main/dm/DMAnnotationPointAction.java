/*
 * Checks numeric annotations against nearby reference points. For each annotation of the target
 * classes whose text is a decimal number, it searches for a reference point within a distance. It
 * lists annotations that have no point nearby and those whose value differs from the point's Z by
 * more than a tolerance. initializeDialog tallies per-code counts, then creates or refreshes one
 * DMAnnotationPointDialog; it can also load settings from a file without showing the dialog.
 * process00 reads every option from that dialog, so one of those two must run first.
 * checkAnnotationPoint fills a PointChecker grid with the reference points and then walks all
 * annotations once.
 */
package ixdefen.main.dm;

import java.io.File;

import ixdefen.check.PointChecker;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPoint;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.WelraTroAction;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * 注記-点チェック
 * 数値の注記(標高注記など)ごとに近くの点(標高点など)を探し、近くに点がない注記と、
 * 注記の数値と点の標高値が一致しない注記をリストアップする。(点-注記チェックの逆向き)
 */
public class DMAnnotationPointAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "注記-点チェック";

	/** 分類コードの数 */
	private static final int CLASS_CODE_COUNT = 10000;

	/** 格子あたりの平均点数 */
	private static final int POINT_PER_TILE = 30;

	/**
	 * Created by initializeDialog and reused, so the settings persist between runs and batch
	 * checks.
	 */
	private DMAnnotationPointDialog dmAnnotationPointDialog;

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public DMAnnotationPointAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	@Override
	public boolean processDialog() {
		if (appMediator.getDmDataArrayForCheck() == null) {
			OkHelpDialog.showDialog(MENU_NAME, "DMデータがありません", "DMAnnotationPointDialog", appMediator.getLandFrame());
			return false;
		}
		initializeDialog(null, landReport);
		dmAnnotationPointDialog.setVisible(true);
		return dmAnnotationPointDialog.isOK();
	}

	/**
	 * ダイアログを表示しないで設定を読み込む (一括チェック用)
	 * @param iniFile 設定ファイル (null なら前回の設定)
	 * @param reportable レポート
	 */
	void initializeDialog(File iniFile, Reportable reportable) {
		super.measureInitialize();
		DMData[] dmDataArray = appMediator.getDmDataArrayForCheck();
		int[] countAnnotation2D = new int[CLASS_CODE_COUNT];
		int[] countAnnotation3D = new int[CLASS_CODE_COUNT];
		int[] countPoint2D = new int[CLASS_CODE_COUNT];
		int[] countPoint3D = new int[CLASS_CODE_COUNT];
		// The null guard lets the counts stay zero when no check data is loaded.
		for (int i = 0; dmDataArray != null && i < dmDataArray.length; i++) {
			dmDataArray[i].getClassCodeCountAnnotation(countAnnotation2D, countAnnotation3D);
			dmDataArray[i].getClassCodeCountPoint(countPoint2D, countPoint3D, true);
		}
		boolean isExtendDm = appMediator.isExtendDm();
		LandFrame landFrame = appMediator.getLandFrame();
		if (dmAnnotationPointDialog == null) {
			dmAnnotationPointDialog = new DMAnnotationPointDialog(MENU_NAME, Util.getClassName(), iniFile, appMediator);
			dmAnnotationPointDialog.initialize(countAnnotation2D, countAnnotation3D, countPoint2D, countPoint3D, isExtendDm);
			dmAnnotationPointDialog.pack();
			dmAnnotationPointDialog.setLocationToCenter(landFrame);
		} else {
			dmAnnotationPointDialog.initialize(countAnnotation2D, countAnnotation3D, countPoint2D, countPoint3D, isExtendDm);
			// Only an existing dialog reloads from iniFile here; a new dialog receives iniFile
			// through its constructor instead.
			if (iniFile != null) {
				dmAnnotationPointDialog.updateIni(true, iniFile);
			}
		}
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, GeoStateEdit geoStateEdit) {
		DMData[] dmDataArray = appMediator.getDmDataArrayForCheck();
		if (dmDataArray == null) {
			return true;
		}
		boolean[] annotationCode = new boolean[CLASS_CODE_COUNT];
		// With the fixed option only class code 8173 is targeted; otherwise the dialog's selection
		// fills the array.
		if (dmAnnotationPointDialog.isTarget8173()) {
			annotationCode[8173] = true;
		} else {
			dmAnnotationPointDialog.getSelectedCodeTarget(annotationCode);
		}
		boolean[] pointCode = new boolean[CLASS_CODE_COUNT];
		// The fixed option uses class codes 7311 and 7312 as reference points.
		if (dmAnnotationPointDialog.isRefer7311()) {
			pointCode[7311] = true;
			pointCode[7312] = true;
		} else {
			dmAnnotationPointDialog.getSelectedCodeRefer(pointCode);
		}
		double distance = dmAnnotationPointDialog.getDistance();
		double elevation = dmAnnotationPointDialog.getElevation();
		landReport.report(Reportable.REPORT, "注記と点の距離=" + Fmt.fmt(distance, 3) + "m 標高値の差の許容=" + Fmt.fmt(elevation, 3) + "m");
		// The returned array holds, in order, the number of targets, the number without a nearby
		// point and the number whose elevation does not match.
		int[] count = checkAnnotationPoint(dmDataArray, annotationCode, pointCode, distance, elevation,
				dmAnnotationPointDialog.isListupSingle(), dmAnnotationPointDialog.isListupMatch(), checkInfo);
		landReport.report(Reportable.REPORT, "対象の注記の数 = " + count[0]);
		if (dmAnnotationPointDialog.isListupSingle()) {
			landReport.report(Reportable.REPORT, "近くに点がない注記の数 = " + count[1]);
		}
		if (dmAnnotationPointDialog.isListupMatch()) {
			landReport.report(Reportable.REPORT, "近くの点と標高値が一致しない注記の数 = " + count[2]);
		}
		return true;
	}

	/**
	 * 数値の注記ごとに最も近い点を探してチェックする
	 * @param annotationCode 対象の注記の分類コード
	 * @param pointCode 参照する点の分類コード
	 * @param distance 注記と点の距離
	 * @param elevation 注記の数値と点の標高値の差の許容
	 * @param listupSingle 近くに点がない注記をリストアップする
	 * @param listupMatch 近くの点と標高値が一致しない注記をリストアップする
	 * @param checkInfo リストアップ先
	 * @return {対象の注記の数, 近くに点がない注記の数, 標高値が一致しない注記の数}
	 */
	static int[] checkAnnotationPoint(DMData[] dmDataArray, boolean[] annotationCode, boolean[] pointCode,
			double distance, double elevation, boolean listupSingle, boolean listupMatch, CheckInfo checkInfo) {
		// 参照する点の格子
		Rect2d rect = new Rect2d();
		// The grid covers every sheet and bounding box. Its size is based on the total vertex
		// count, and Math.max(1, ...) keeps that size positive when there are no vertices.
		int pointCount = 0;
		for (int i = 0; i < dmDataArray.length; i++) {
			rect.expand(dmDataArray[i].getSheetRect());
			rect.expand(dmDataArray[i].getBoundingBox());
			pointCount += dmDataArray[i].getVertexCount(false);
		}
		PointChecker pointChecker = new PointChecker(rect, Math.max(1, pointCount), POINT_PER_TILE);
		for (int i = 0; i < dmDataArray.length; i++) {
			DMPoint[] points = dmDataArray[i].getDmPointArray();
			for (int j = 0; points != null && j < points.length; j++) {
				// The point's class code is used directly as an index into the 10000-element
				// array.
				if (pointCode[points[j].getClassCode()]) {
					// Each DMPoint is stored as the source of its grid entry so a match can be
					// cast back to DMPoint below.
					pointChecker.addPoint(points[j].getCoordX(), points[j].getCoordY(), points[j].getCoordZ(), points[j], true);
				}
			}
		}
		int[] count = new int[3];
		for (int i = 0; i < dmDataArray.length; i++) {
			DMAnnotation[] annotations = dmDataArray[i].getDmAnnotationArray();
			for (int j = 0; annotations != null && j < annotations.length; j++) {
				DMAnnotation annotation = annotations[j];
				String text = annotation.getAnnotation();
				// Skips annotations of unselected codes, those with null text, and those whose
				// trimmed text fails StringUtil.isFloatNumberWithDot.
				if (!annotationCode[annotation.getClassCode()] || text == null || !StringUtil.isFloatNumberWithDot(text.trim())) {
					continue;
				}
				// Counts only annotations that passed the filter, whether or not a problem is
				// found for them.
				count[0]++;
				double x = annotation.getCoordX();
				double y = annotation.getCoordY();
				Point3d place = new Point3d(x, y, annotation.getCoordZ());
				// The search uses plan position only; the annotation's Z plays no part in finding
				// the point.
				Point3s point = pointChecker.searchNearPoint2D(x, y, distance);
				if (point == null) {
					if (listupSingle) {
						// Entries are numbered from the list's current size, so both kinds of
						// finding share one running sequence.
						boolean hide = AppOpt.hide(checkInfo.size());
						checkInfo.addInfo(checkInfo.size() + 1, annotation.getFileName() + " 近くに点がない注記 "
								+ DMInfo.getMessage(annotation, false) + " " + Fmt.getCoord(place, false, hide),
								hide ? null : annotation, hide ? null : place);
					}
					// Counted even when listing is off, so the report totals stay correct.
					count[1]++;
					continue;
				}
				// diff is the annotation value minus the point's Z; for example, text 12.3 and Z
				// 12.25 give 0.05.
				double diff = StringUtil.parseDouble(text.trim()) - point.z;
				// The 1e-9 slack absorbs floating-point rounding at the limit; for example, with a
				// tolerance of 0.05 a diff of 0.0500000001 still passes.
				if (Math.abs(diff) <= elevation + 1e-9) {
					continue;
				}
				// Counted whether or not the entry is listed.
				count[2]++;
				if (listupMatch) {
					// The cast holds because only DMPoint objects were added as sources.
					DMPoint dmPoint = (DMPoint) point.getSource();
					// A two-vertex marker links the annotation position to the point, with both
					// ends at the point's Z.
					Polyline3d marker = new Polyline3d(2);
					marker.add(x, y, point.z);
					marker.add(point.x, point.y, point.z);
					boolean hide = AppOpt.hide(checkInfo.size());
					checkInfo.addInfo(checkInfo.size() + 1, annotation.getFileName() + " 注記と点の標高値の差="
							+ Fmt.fmt(diff, 3) + " 注記=[" + text.trim() + "] 点のZ値=" + Fmt.fmt(point.z, 3) + " "
							+ DMInfo.getMessage(annotation, false) + " " + DMInfo.getMessage(dmPoint, false) + " "
							+ Fmt.getCoord(place, false, hide), hide ? null : annotation, hide ? null : place,
							hide ? null : marker);
				}
			}
		}
		return count;
	}
}
