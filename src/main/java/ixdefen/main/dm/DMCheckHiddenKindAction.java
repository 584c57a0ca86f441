/*
 * Lists the points where lines of the chosen target class codes cross segments of the reference
 * class codes. processDialog, or initializeDialog (which prepares the dialog from a settings file
 * without showing it), must run before process00, because every processing step reads its choices
 * from the shared dialog field. process00 goes through process01, which fills the target and
 * reference code flags, to process02. process02 builds one segment tile from the reference lines
 * and runs process03 for each target code and hidden kind. process03 gathers polylines, either as
 * connected network paths (kind 0) or one per line (kind 1), and passes each to process04, which
 * records the crossings into testResult.
 */
package ixdefen.main.dm;

import java.io.File;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.dm.DMCheckSegmentTile;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDataUtil;
import ixdefen.file.dm.DMNetworkUtil;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Segment3p;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 DM間断区分のチェック
 対象分類コードの線が参照分類コードの線分と交差する箇所をリストアップする
 間断区分=0の項目は、ネットワークで連結した経路毎にチェックする
 間断区分=1の項目は、線毎にチェックする
 線の端点上にある交差は除外する
 */
public class DMCheckHiddenKindAction extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/** メニュー名称 */
	public static final String MENU_NAME = "間断区分チェック";

	/**
	 * Created on first use and then kept, so later calls only re-initialize it instead of
	 * rebuilding, packing and re-centering it.
	 */
	private DMCheckHiddenKindDialog dmCheckHiddenKindDialog;

	/** 標準コンストラクタ */
	public DMCheckHiddenKindAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	/** ダイアログを先に処理する */
	@Override
	public boolean processDialog() {
		DMData[] dmArray = appMediator.getDmDataArray();
		if (dmArray == null) {
			appMediator
					.showWarningDialog(DMCheckHiddenKindAction.MENU_NAME, "DMデータがありません");
			return false;
		}

		// Indexed by class code: after the call each entry holds the polyline count for that code,
		// and the array is passed to the dialog to build its code lists.
		int[] codeCount = new int[10000];
		DMDataUtil.getClassCodeCountPolyline(dmArray, codeCount);

		boolean isExtendDm = appMediator.isExtendDm();

		LandFrame parentFrame = appMediator.getLandFrame();

		if (dmCheckHiddenKindDialog == null) {
			dmCheckHiddenKindDialog = new DMCheckHiddenKindDialog(codeCount, isExtendDm,
					null, parentFrame, MENU_NAME, appMediator);
			dmCheckHiddenKindDialog.initialize(codeCount, isExtendDm);
			dmCheckHiddenKindDialog.pack();
			dmCheckHiddenKindDialog.setLocationToCenter(parentFrame);
		} else {
			dmCheckHiddenKindDialog.initialize(codeCount, isExtendDm);
		}

		// The dialog's isOK result decides whether the check runs; cancelling or closing returns
		// false.
		dmCheckHiddenKindDialog.show();
		if (!dmCheckHiddenKindDialog.isOK())
			return false;

		return true;
	}

	/** 初期化処理ダイアログ */
	void initializeDialog(File iniFile, Reportable reportable) {
		// Same setup as processDialog, but the dialog is not shown; the settings file goes to a
		// new dialog's constructor or is loaded into the existing one through updateIni(true,
		// iniFile).
		super.measureInitialize();

		DMData[] dmArray = appMediator.getDmDataArray();
		if (dmArray == null) {
			appMediator
					.showWarningDialog(DMCheckHiddenKindAction.MENU_NAME, "DMデータがありません");
			return;
		}

		int[] codeCount = new int[10000];
		DMDataUtil.getClassCodeCountPolyline(dmArray, codeCount);

		boolean isExtendDm = appMediator.isExtendDm();

		LandFrame parentFrame = appMediator.getLandFrame();

		if (dmCheckHiddenKindDialog == null) {
			dmCheckHiddenKindDialog = new DMCheckHiddenKindDialog(codeCount, isExtendDm,
					iniFile, parentFrame, MENU_NAME, appMediator);
			dmCheckHiddenKindDialog.initialize(codeCount, isExtendDm);
			dmCheckHiddenKindDialog.pack();
			dmCheckHiddenKindDialog.setLocationToCenter(parentFrame);
		} else {
			dmCheckHiddenKindDialog.initialize(codeCount, isExtendDm);
			dmCheckHiddenKindDialog.updateIni(true, iniFile);
		}
	}

	/** 本体処理 */
	@Override
	public boolean process00(CheckInfo testResult, CheckInfo centerPointList,
			GeoStateEdit geoStateEdit) {

		process01(testResult, centerPointList, geoStateEdit);

		return true;
	}

	/** 本体処理 */
	private void process01(CheckInfo testResult, CheckInfo centerPointList,
			GeoStateEdit geoStateEdit) {

		DMData[] dmArray = appMediator.getDmDataArray();

		boolean[] targetCode = new boolean[10000];
		// Without a selection in the dialog, codes 7101 to 7108 are the defaults; a selection that
		// yields zero or fewer codes stops the check with a warning.
		if (dmCheckHiddenKindDialog.isTargetSelect()) {
			if (dmCheckHiddenKindDialog.getTargetCode(targetCode) <= 0) {
				appMediator.showWarningDialog(DMCheckHiddenKindAction.MENU_NAME,
						"対象点の分類コードが選択されていません");
				return;
			}
		} else {
			targetCode[7101] = true;
			targetCode[7102] = true;
			targetCode[7103] = true;
			targetCode[7104] = true;
			targetCode[7105] = true;
			targetCode[7106] = true;
			targetCode[7107] = true;
			targetCode[7108] = true;
		}
		boolean[] referCode = new boolean[10000];
		if (dmCheckHiddenKindDialog.isReferSelect()) {
			if (dmCheckHiddenKindDialog.getReferCode(referCode) <= 0) {
				appMediator.showWarningDialog(DMCheckHiddenKindAction.MENU_NAME,
						"対象注記の分類コードが選択されていません");
				return;
			}
		} else {
			// Default reference code when the dialog does not select its own.
			referCode[2101] = true;
		}

		process02(dmArray, targetCode, referCode, testResult, centerPointList,
				geoStateEdit);
	}

	/** 本体処理 */
	private void process02(DMData[] dmArray, boolean[] targetCode,
			boolean[] referCode, CheckInfo testResult, CheckInfo centerPointList,
			GeoStateEdit geoStateEdit) {

		// One tile of reference segments serves all target codes; null means there are no
		// reference lines of the chosen codes, so nothing can be crossed.
		CheckSegmentTile checkSegmentTile = DMCheckSegmentTile
				.createCheckSegmentTileByClassCode(dmArray, referCode, false);
		if (checkSegmentTile == null) {
			landReport.report(Reportable.WARNING, "参照の分類コードの面(E1)線(E2)がありません");
			return;
		}

		boolean isTargetHiddenOne = dmCheckHiddenKindDialog.isTargetHiddenOne();

		for (int i = 0; i < targetCode.length; i++) {
			if (!targetCode[i])
				continue;

			process03(dmArray, i, 0, checkSegmentTile, testResult, centerPointList,
					geoStateEdit);

			// Hidden kind 0 is checked for every target code; kind 1 only when the dialog's option
			// is set.
			if (!isTargetHiddenOne)
				continue;

			process03(dmArray, i, 1, checkSegmentTile, testResult, centerPointList,
					geoStateEdit);
		}
	}

	/** 本体処理 */
	private void process03(DMData[] dmArray, int targetClassCode, int targetHiddenKind,
			CheckSegmentTile checkSegmentTile, CheckInfo testResult,
			CheckInfo centerPointList, GeoStateEdit geoStateEdit) {

		int count = 0;

		// Kind 0 lines are joined through a network, so each connected path is tested as one
		// polyline and its two ends are the path's ends rather than each piece's.
		if (targetHiddenKind == 0) {
			// by each connected path
			NetWork netWork = DMNetworkUtil.createNetWorkHiddenKind(dmArray,
					targetClassCode, targetHiddenKind);

			if (netWork == null)
				return;

			NetPath[] netPathArray = netWork.getNetPath();
			if (netPathArray == null || netPathArray.length == 0) {
				ErrorLog
						.println("DMCheckHiddenKindAction::process03 null netPath classCode="
								+ targetClassCode + " hiddenKind=" + targetHiddenKind);
				return;
			}

			Chk.wrt("DMCheckHiddenKindAction::process03 classCode=" + targetClassCode
					+ " hiddenKind=" + targetHiddenKind + " path="
					+ netPathArray.length);
			for (int i = 0; i < netPathArray.length; i++) {
				count += process04(dmArray, targetClassCode, targetHiddenKind,
						netPathArray[i].createPolyline3d(), checkSegmentTile,
						testResult, centerPointList, geoStateEdit);
			}
		} else {
			// Kind 1: every polyline in every DM data whose class code and hidden kind both match
			// is tested on its own.
			for (int i = 0; i < dmArray.length; i++) {
				DMPolyline[] dmPolylineArray = dmArray[i].getDmPolylineArray();
				if (dmPolylineArray == null)
					continue;

				for (int j = 0; j < dmPolylineArray.length; j++) {
					// for target check
					if (dmPolylineArray[j].getClassCode() != targetClassCode)
						continue;
					if (dmPolylineArray[j].getHiddenKind() != targetHiddenKind)
						continue;

					count += process04(dmArray, targetClassCode, targetHiddenKind,
							dmPolylineArray[j].createPolyline3d(), checkSegmentTile,
							testResult, centerPointList, geoStateEdit);
				}
			}
		}

		// The summary line is written only when at least one crossing was listed for this code and
		// kind.
		if (count > 0) {
			landReport.report(Reportable.WARNING, " 分類コード=" + targetClassCode + " 間断区分="
					+ targetHiddenKind + " リストアップ数=" + count);
		}
	}

	/** 本体処理 */
	private int process04(DMData[] dmArray, int targetClassCode, int targetHiddenKind,
			Polyline3d polyline, CheckSegmentTile checkSegmentTile,
			CheckInfo testResult, CheckInfo centerPointList, GeoStateEdit geoStateEdit) {
		int count = 0;
		int n = polyline.size();
		double[] x = polyline.getX();
		double[] y = polyline.getY();

		// Candidate reference segments are taken from the tile for the polyline's coordinates;
		// null gives a count of 0.
		Segment3p[] segment3pArray = checkSegmentTile.pickSegmentByPolyline(n, x, y);
		if (segment3pArray == null)
			return count;

		for (int i = 0; i < segment3pArray.length; i++) {
			// check end point of polyline
			Point3d p0 = segment3pArray[i].getInit();
			Point3d p1 = segment3pArray[i].getTerm();

			// A reference segment on which the polyline's first or last point lies, as judged by
			// Geom2d.getParameterOnSegment, is skipped, so crossings at line ends are not listed.
			if (Geom2d.getParameterOnSegment(p0.x, p0.y, p1.x, p1.y, x[0], y[0], true,
					false))
				continue;
			if (Geom2d.getParameterOnSegment(p0.x, p0.y, p1.x, p1.y, x[n - 1], y[n - 1],
					true, false))
				continue;

			Chk.wrt("DMCheckHiddenKindAction::process03 find");

			// The crossing of the polyline with this segment; when none is found, it is logged and
			// skipped without counting.
			Point3d intersection = polyline.getIntersection(p0.x, p0.y, p1.x, p1.y);
			if (intersection == null) {
				ErrorLog
						.println("DMCheckHiddenKindAction::process03 null intersection point3d");
				continue;
			}
			// The post-increment gives AppOpt.hide the old counter while addInfo receives the new
			// one, e.g. counter 4 means hide(4) and entry number 5; when hide returns true the
			// entry is added with a null point.
			boolean isHideColor = AppOpt.hide(consecutiveChecked++);

			testResult.addInfo(consecutiveChecked, "交差 分類コード=" + targetClassCode
					+ " 間断区分=" + targetHiddenKind, null, ((isHideColor) ? null
					: intersection));
			count++;
		}

		// Number of entries added here, which process03 sums over all polylines.
		return count;
	}

}
