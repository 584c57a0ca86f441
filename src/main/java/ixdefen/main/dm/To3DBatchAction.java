/*
 * Converts selected kinds of DM areas and lines that are 2D or have undefined elevations into 3D,
 * for every loaded DM file at once. processDialog counts the candidates per class code and shows a
 * reused modal dialog. process00 then reads the dialog's choices and builds one ContourIntersect
 * from the reference 3D lines, along with the TIN of group 0 if there is one. It passes each
 * target polyline to to3D, which tries crossings with reference lines first and falls back to TIN
 * elevations. Results go to the check list (failures) and the confirm list (successes), and the
 * totals go to the report. process00 reads to3DBatchDialog, so processDialog must have run first.
 */
package ixdefen.main.dm;

import ixdefen.contour.ContourIntersect;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTo3DInfo;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.WelraTroAction;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.DataTo3DInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * ３次元化(一括：面・線)
 * ２次元または標高が未定義の面・線に、３次元の線(等高線など)との交点の標高を与えて３次元にする。
 * 交点を頂点として加え、交点の間の頂点は道のりで比例配分する。交わる線がなければTIN上の標高を与える。
 */
public class To3DBatchAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Used as the action name, the dialog title and the key for saved dialog settings.
	 */
	static final String MENU_NAME = "３次元化(一括：面・線)";

	/** 分類コードの数 */
	private static final int CLASS_CODE_COUNT = 10000;

	/** 標高を求めるTINのグループ */
	static final int TIN_GROUP_ID = 0;

	/** 結果: ３次元化しなかった */
	static final int RESULT_NONE = 0;
	/** 結果: 線との交点で３次元化した */
	static final int RESULT_CROSS = 1;
	/** 結果: TIN上の標高で３次元化した */
	static final int RESULT_TIN = 2;

	/**
	 * Created on the first processDialog call and kept afterwards, so the user's choices and the
	 * window position carry over between runs.
	 */
	private To3DBatchDialog to3DBatchDialog;

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public To3DBatchAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	@Override
	public boolean processDialog() {
		DMData[] dmDataArray = appMediator.getDmDataArray();
		// With no DM data loaded, a message is shown and false is returned, so process00 is never
		// reached.
		if (dmDataArray == null) {
			OkHelpDialog.showDialog(MENU_NAME, "DMデータがありません", "To3DBatchDialog", appMediator.getLandFrame());
			return false;
		}
		// 対象になる面・線の数 (２次元、標高が未定義)
		int[] count2D = new int[CLASS_CODE_COUNT];
		// All three arrays are indexed by class code (0 to 9999) and add up over every DM file,
		// because the dialog shows totals for all files together.
		int[] countUndef = new int[CLASS_CODE_COUNT];
		int[] countValid = new int[CLASS_CODE_COUNT];
		for (int i = 0; i < dmDataArray.length; i++) {
			dmDataArray[i].getClassCodeCountPolyline(count2D, countUndef, countValid);
		}
		boolean isExtendDm = appMediator.isExtendDm();
		LandFrame landFrame = appMediator.getLandFrame();
		// The constructor reads the saved settings. initialize then gives it the fresh counts, and
		// pack and centering happen only once. Later runs only reinitialize, which keeps the
		// earlier class-code selection.
		if (to3DBatchDialog == null) {
			to3DBatchDialog = new To3DBatchDialog(MENU_NAME, Util.getClassName(), null, appMediator);
			to3DBatchDialog.initialize(count2D, countUndef, isExtendDm);
			to3DBatchDialog.pack();
			to3DBatchDialog.setLocationToCenter(landFrame);
		} else {
			to3DBatchDialog.initialize(count2D, countUndef, isExtendDm);
		}
		to3DBatchDialog.setVisible(true);
		// The dialog is modal, so setVisible blocks until OK or Cancel. isOK is true only when OK
		// passed validation.
		return to3DBatchDialog.isOK();
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, GeoStateEdit geoStateEdit) {
		// AppMediator が作るアクションなので、作った時にはまだレポートがない
		LandReport landReport = appMediator.getLandReport();
		DMData[] dmDataArray = appMediator.getDmDataArray();
		if (dmDataArray == null) {
			return true;
		}
		// 対象の分類コード
		boolean[] targetCode = null;
		// targetCode stays null for "all", and isTarget treats null as accepting every class code.
		if (to3DBatchDialog.isObjectClassCode()) {
			targetCode = new boolean[CLASS_CODE_COUNT];
			to3DBatchDialog.getSelectedCode(targetCode);
		}
		// 参照する線 (null はすべての３次元の面・線)
		boolean[] referCode = to3DBatchDialog.isReferContour() ? getContourCode() : null;
		// tile may be null. getInfo then disables TIN interpolation, and to3D skips the TIN
		// fallback.
		TriPointTile tile = appMediator.getTriPointTile(TIN_GROUP_ID);
		DMTo3DInfo info = getInfo(to3DBatchDialog.isOuterTin(), to3DBatchDialog.isOuterSlope(),
				to3DBatchDialog.isOuterNone(), tile != null);
		landReport.report(Reportable.REPORT, "参照する線=" + (referCode == null ? "３次元の面・線すべて" : "等高線")
				+ " TIN=" + (tile == null ? "なし" : "あり"));

		// region is null, so reference lines are taken from the whole data set. Figure kind 99
		// reference lines are excluded, and frame-following lines are not used.
		ContourIntersect contourIntersect = To3DUtil.createContourIntersect(referCode, null, tile, false, true, false, dmDataArray);
		boolean tinOnly = to3DBatchDialog.isTinOnly();
		boolean with99 = to3DBatchDialog.isFigure99();
		boolean listConfirm = to3DBatchDialog.isListConfirm();
		int countCross = 0;
		int countTin = 0;
		// Progress is measured per DM file, and the loop stops early once measureCanceled is set.
		measureCountAll = dmDataArray.length;
		for (int i = 0; i < dmDataArray.length && !measureCanceled; i++) {
			measureCountCurrent = i;
			DMPolyline[] polylines = dmDataArray[i].getDmPolylineArray();
			if (polylines == null) {
				continue;
			}
			for (int j = 0; j < polylines.length; j++) {
				DMPolyline polyline = polylines[j];
				if (!isTarget(polyline, targetCode, with99)) {
					continue;
				}
				int result = to3D(polyline, info, contourIntersect, tile, tinOnly, geoStateEdit);
				// The running failure count is incremented once per failure. When AppOpt.hide
				// returns true for the count before the increment, the entry is added without the
				// polyline and point.
				if (result == RESULT_NONE) {
					Point3d p = polyline.getReferPoint(true);
					boolean isHide = AppOpt.hide(consecutiveChecked++);
					checkInfo.addInfo(consecutiveChecked, polyline.getFileName() + " 標高が得られません "
							+ DMInfo.getMessage(polyline, false), isHide ? null : polyline, isHide ? null : p);
					continue;
				}
				if (result == RESULT_CROSS) {
					countCross++;
				} else {
					countTin++;
				}
				if (listConfirm) {
					Point3d p = polyline.getReferPoint(false);
					boolean isHide = AppOpt.hide(consecutiveConfirm++);
					confirmInfo.addInfo(consecutiveConfirm, polyline.getFileName()
							+ (result == RESULT_CROSS ? " 線との交点で３次元化 " : " TIN上の標高で３次元化 ")
							+ DMInfo.getMessage(polyline, false) + " " + Fmt.getCoord(p, true, isHide),
							isHide ? null : polyline, isHide ? null : p);
				}
			}
		}
		landReport.report(Reportable.REPORT, "線との交点で３次元化した面・線の数 = " + countCross);
		// to3D can return RESULT_TIN only when a TIN exists and tinOnly is set, so the TIN count
		// is reported only in that case.
		if (tile != null && tinOnly) {
			landReport.report(Reportable.REPORT, "TIN上の標高で３次元化した面・線の数 = " + countTin);
		}
		if (consecutiveChecked > 0) {
			// By now consecutiveChecked holds one increment for each polyline that could not be
			// made 3D.
			landReport.report(Reportable.WARNING, "標高が得られない面・線の数 = " + consecutiveChecked);
		}
		return true;
	}

	/**
	 * 等高線の分類コード
	 */
	static boolean[] getContourCode() {
		// Builds a lookup covering all 10000 codes. codes[i] is true exactly when
		// DMInfo.isContour(i) is true, so callers can index it directly by class code.
		boolean[] codes = new boolean[CLASS_CODE_COUNT];
		for (int i = 0; i < CLASS_CODE_COUNT; i++) {
			codes[i] = DMInfo.isContour(i);
		}
		return codes;
	}

	/**
	 * 補間の設定
	 * @param outerTin 最初と最後の交点より外はTIN上の標高
	 * @param outerSlope 最初と最後の交点より外は同じ勾配で延長
	 * @param outerNone 最初と最後の交点より外は未定義のまま (いずれでもなければ最も近い交点の標高)
	 * @param hasTin TINがあるか (残った未定義の頂点にTIN上の標高を与える)
	 */
	static DMTo3DInfo getInfo(boolean outerTin, boolean outerSlope, boolean outerNone, boolean hasTin) {
		// Linear interpolation is always on. TIN interpolation of leftovers needs a TIN and is off
		// when the user chose "leave undefined". OUTERPOLATE_NONE is set whenever any of the three
		// outer choices is made, which turns off the nearest-crossing fill in
		// processDmPolylineContour. For example, with outerSlope=true the ends stay undefined
		// after the crossings and are then extended by setTermSameSlope. With all three false, the
		// ends take the nearest crossing's elevation.
		DMTo3DInfo info = new DMTo3DInfo();
		info.setOption(DataTo3DInfo.INTERPOLATE_LINEAR, true);
		info.setOption(DataTo3DInfo.INTERPOLATE_ON_TIN, hasTin && !outerNone);
		info.setOption(DataTo3DInfo.OUTERPOLATE_ON_TIN, outerTin);
		info.setOption(DataTo3DInfo.OUTERPOLATE_SAME_SLOPE, outerSlope);
		info.setOption(DataTo3DInfo.OUTERPOLATE_NONE, outerTin || outerSlope || outerNone);
		return info;
	}

	/**
	 * ３次元化の対象か (削除されていない、２次元あるいは標高が未定義の面・線)
	 * @param targetCode 対象の分類コード (null ならすべて)
	 * @param with99 図形区分99も対象にするか
	 */
	static boolean isTarget(DMPolyline polyline, boolean[] targetCode, boolean with99) {
		if (polyline.isDeleted()) {
			return false;
		}
		// getClassCode is used as an index, so it must lie in 0 to 9999 whenever targetCode is
		// given.
		if (targetCode != null && !targetCode[polyline.getClassCode()]) {
			return false;
		}
		if (!with99 && polyline.getFigureKind() == DMInfo.FIGURE_KIND_99) {
			return false;
		}
		// A 3D polyline still counts as a target if any elevation is undefined. A fully defined 3D
		// polyline is never a target.
		return !polyline.is3D() || polyline.isUndefElevation();
	}

	/**
	 * 面・線を３次元化する。線との交点があればその標高から、なければTIN上の標高から求める
	 * @param contourIntersect 標高を参照する線
	 * @param tile TIN (null 可)
	 * @param tinOnly 交点がないときTIN上の標高を与えるか
	 * @param geoStateEdit 元に戻すための状態
	 * @return RESULT_NONE, RESULT_CROSS, RESULT_TIN
	 */
	static int to3D(DMPolyline polyline, DMTo3DInfo info, ContourIntersect contourIntersect, TriPointTile tile,
			boolean tinOnly, GeoStateEdit geoStateEdit) {
		// is3D is captured before the contour step, which may call setTo3D. The saved value is
		// then used to call setTo3D only on polylines that started as 2D.
		boolean is3D = polyline.is3D();
		To3DUtil.processDmPolylineContour(polyline, info, contourIntersect, tile, geoStateEdit, null, is3D);
		// Success needs the polyline to be 3D with no undefined elevation left after the contour
		// step.
		if (polyline.is3D() && !polyline.isUndefElevation()) {
			return RESULT_CROSS;
		}
		// Returning here leaves in place whatever vertices the contour step has already set on the
		// polyline.
		if (tile == null || !tinOnly) {
			return RESULT_NONE;
		}
		// 交わる線がない: TINの三角形の辺との交点を加え、TIN上の標高を与える
		int n = polyline.getCount();
		double[] x = polyline.getX();
		double[] y = polyline.getY();
		Polyline3d polyline3d = tile.processTo3DSingle(n, x, y, polyline);
		// A null result or any remaining undefined elevation counts as failure, and the polyline
		// is not replaced with the TIN result.
		if (polyline3d == null || polyline3d.isUndefElevation()) {
			return RESULT_NONE;
		}
		// Runs updateUndefElevation with the polyline's own x, y and z and both flags true before
		// the result replaces the polyline.
		polyline3d.updateUndefElevation(n, x, y, polyline.getZ(), true, true);
		// Saves the state before setPolyline so that the edit can be undone back to the earlier
		// geometry.
		polyline.storeState(geoStateEdit.getPreState());
		polyline.setPolyline(polyline3d);
		if (!is3D) {
			polyline.setTo3D();
		}
		return RESULT_TIN;
	}
}
