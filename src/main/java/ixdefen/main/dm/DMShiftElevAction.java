/*
 * Adds a user-chosen elevation offset to three-dimensional elements of the loaded DM data, leaving
 * vertices with an undefined elevation unchanged. processDialog runs first: it totals
 * per-class-code element counts across all files, shows a reused DMShiftElevDialog, and returns
 * true only when OK is pressed with a non-zero shift. process00 then reads the chosen element
 * types and class codes from that dialog and passes each matching element to shiftElev. shiftElev
 * stores the element's undo state in preState before changing Z. It also adds a confirmation entry
 * for each shifted element and reports a count for each type.
 */
package ixdefen.main.dm;

import java.util.Hashtable;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTuple;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.WelraTroAction;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * 標高値の移動
 * ３次元の要素(E1～E7)の標高値に移動量を加える。標高が未定義(-999)の頂点はそのまま。
 */
public class DMShiftElevAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "標高値の移動";

	/** 分類コードの数 */
	private static final int CLASS_CODE_COUNT = 10000;

	private DMShiftElevDialog dmShiftElevDialog;

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public DMShiftElevAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	@Override
	public boolean processDialog() {
		DMData[] dmDataArray = appMediator.getDmDataArray();
		if (dmDataArray == null) {
			OkHelpDialog.showDialog(MENU_NAME, "DMデータがありません", "DMShiftElevDialog", appMediator.getLandFrame());
			return false;
		}
		// Each file adds its own counts into these arrays, so they end up holding totals over all
		// files.
		int[] count2D = new int[CLASS_CODE_COUNT];
		int[] count3D = new int[CLASS_CODE_COUNT];
		for (int i = 0; i < dmDataArray.length; i++) {
			dmDataArray[i].getClassCodeCountElem(count2D, count3D);
		}
		boolean isExtendDm = appMediator.isExtendDm();
		int contourStep = DMInfo.getContourStepMain(dmDataArray[0].getMapLevel());
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only once; later runs just re-initialize it,
		// keeping its position.
		if (dmShiftElevDialog == null) {
			dmShiftElevDialog = new DMShiftElevDialog(MENU_NAME, count2D, count3D, isExtendDm, landFrame, appMediator);
			dmShiftElevDialog.initialize(count2D, count3D, isExtendDm, contourStep);
			dmShiftElevDialog.pack();
			dmShiftElevDialog.setLocationToCenter(landFrame);
		} else {
			dmShiftElevDialog.initialize(count2D, count3D, isExtendDm, contourStep);
		}
		dmShiftElevDialog.setVisible(true);
		if (!dmShiftElevDialog.isOK()) {
			return false;
		}
		// A zero shift would change nothing, so it is rejected with a warning before processing.
		if (dmShiftElevDialog.getShiftValue() == 0.0) {
			appMediator.showWarningDialog(MENU_NAME, "標高値の移動量が0です");
			return false;
		}
		return true;
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, GeoStateEdit geoStateEdit) {
		DMData[] dmDataArray = appMediator.getDmDataArray();
		if (dmDataArray == null) {
			return true;
		}
		// A null array means every class code is targeted; otherwise the dialog marks the selected
		// codes as true.
		boolean[] targetCode = null;
		if (!dmShiftElevDialog.isTargetAll()) {
			targetCode = new boolean[CLASS_CODE_COUNT];
			dmShiftElevDialog.getSelectedCodes(targetCode);
		}
		// 対象の要素の種類 (添字は DMElem.RECORD_TYPE_POLYGON(1)～RECORD_TYPE_ANNOTATION(7))
		boolean[] targetType = {false, dmShiftElevDialog.isElementE1(), dmShiftElevDialog.isElementE2(),
				dmShiftElevDialog.isElementE3(), dmShiftElevDialog.isElementE4(), dmShiftElevDialog.isElementE5(),
				dmShiftElevDialog.isElementE6(), dmShiftElevDialog.isElementE7()};
		double shift = dmShiftElevDialog.getShiftValue();
		landReport.report(Reportable.REPORT, "標高値の移動量 = " + Fmt.fmt(shift, 3) + "m");
		int[] count = new int[targetType.length];
		// These fields drive the progress display; the loop checks measureCanceled before each
		// file.
		measureCountAll = dmDataArray.length;
		for (int i = 0; i < dmDataArray.length && !measureCanceled; i++) {
			measureCountCurrent = i;
			DMElem[] elems = dmDataArray[i].getDmElemArray();
			if (elems == null) {
				continue;
			}
			for (int j = 0; j < elems.length; j++) {
				DMElem elem = elems[j];
				int type = elem.getRecordType();
				// Record types outside 1 to 7, or types the user did not tick, are skipped.
				if (type <= 0 || type >= targetType.length || !targetType[type]) {
					continue;
				}
				if (targetCode != null && !targetCode[elem.getClassCode()]) {
					continue;
				}
				if (!shiftElev(elem, shift, geoStateEdit.getPreState())) {
					continue;
				}
				count[type]++;
				// The cast is valid because shiftElev returns true only for DMPolyline or DMTuple.
				Point3d p = (elem instanceof DMPolyline) ? ((DMPolyline) elem).getReferPoint(false)
						: ((DMTuple) elem).getReferPoint();
				// The counter is read before it is incremented; when AppOpt.hide is true, the
				// entry gets no element or point attached.
				boolean isHide = AppOpt.hide(consecutiveConfirm++);
				confirmInfo.addInfo(consecutiveConfirm, elem.getFileName() + " 標高値を移動 " + DMInfo.getMessage(elem, false)
						+ " " + Fmt.getCoord(p, true, isHide), isHide ? null : elem, isHide ? null : p);
			}
		}
		String[] name = {"", "面(E1)", "線(E2)", "円(E3)", "円弧(E4)", "点(E5)", "方向(E6)", "注記(E7)"};
		for (int type = 1; type < count.length; type++) {
			if (targetType[type]) {
				landReport.report(Reportable.REPORT, name[type] + "の数 = " + count[type]);
			}
		}
		// A zero count means no confirmation entries were added in this pass.
		if (consecutiveConfirm == 0) {
			landReport.report(Reportable.GOODNEWS, "標高値を移動した要素はありません");
		}
		return true;
	}

	/**
	 * ３次元の要素の標高値に移動量を加える。標高が未定義の頂点はそのまま
	 * @param shift 移動量
	 * @param preState 元に戻すための状態を保存する
	 * @return 移動した場合true (２次元、標高が未定義の要素は移動しない)
	 */
	static boolean shiftElev(DMElem elem, double shift, Hashtable preState) {
		if (!elem.is3D()) {
			return false;
		}
		if (elem instanceof DMPolyline) {
			DMPolyline polyline = (DMPolyline) elem;
			if (polyline.isUndefElevation()) {
				return false;
			}
			// The old state must be stored before the change so that undo can restore the original
			// elevations.
			polyline.storeState(preState);
			polyline.shiftZ(shift);
			return true;
		}
		if (elem instanceof DMTuple) {
			DMTuple tuple = (DMTuple) elem;
			if (tuple.isUndefElevation()) {
				return false;
			}
			tuple.storeState(preState);
			tuple.setZ(tuple.getCoordZ() + shift);
			return true;
		}
		return false;
	}
}
