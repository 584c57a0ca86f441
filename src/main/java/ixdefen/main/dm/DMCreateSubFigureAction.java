/*
 * Extracts the elements whose class codes the user picked, or all elements with other codes, from
 * each loaded DM. For each file it writes a new DM under the same file name in a chosen folder.
 * processDialog counts elements per class code over all loaded data, hands the counts to a reused
 * dialog and returns whether OK was pressed. process00 then reads that dialog's folder, selection
 * and mode, and builds each output with createSubData. Progress and cancellation go through the
 * inherited measure fields, and every outcome is reported to landReport.
 */
package ixdefen.main.dm;

import java.io.File;

import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMArc;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTuple;
import ixdefen.file.dm.DMWriteUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.WelraTroAction;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 * ＤＭ抽出
 * 読み込んだDMから選択した分類コードの要素(面・線・円・円弧・点・方向・注記)を抜き出し、
 * 同じ図郭の新しいDMファイルとして保存フォルダに保存する。
 */
public class DMCreateSubFigureAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "ＤＭ抽出";

	/** 分類コードの数 */
	private static final int CLASS_CODE_COUNT = 10000;

	private DMCreateSubFigureDialog dmCreateSubFigureDialog;

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public DMCreateSubFigureAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	@Override
	public boolean processDialog() {
		DMData[] dmDataArray = appMediator.getDmDataArray();
		if (dmDataArray == null) {
			OkHelpDialog.showDialog(MENU_NAME, "DMデータがありません", "DMCreateSubFigureDialog", appMediator.getLandFrame());
			return false;
		}
		// The same two arrays are passed for every file, so the counts shown cover all loaded DM
		// data, split into 2D and 3D.
		int[] count2D = new int[CLASS_CODE_COUNT];
		int[] count3D = new int[CLASS_CODE_COUNT];
		for (int i = 0; i < dmDataArray.length; i++) {
			dmDataArray[i].getClassCodeCountElem(count2D, count3D);
		}
		boolean isExtendDm = appMediator.isExtendDm();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only the first time. Later calls just refresh
		// the counts, so the user's last position and choices are kept.
		if (dmCreateSubFigureDialog == null) {
			dmCreateSubFigureDialog = new DMCreateSubFigureDialog(MENU_NAME, Util.getClassName(), null, appMediator);
			dmCreateSubFigureDialog.initialize(count2D, count3D, isExtendDm);
			dmCreateSubFigureDialog.pack();
			dmCreateSubFigureDialog.setLocationToCenter(landFrame);
		} else {
			dmCreateSubFigureDialog.initialize(count2D, count3D, isExtendDm);
		}
		// The dialog is modal, so this blocks until OK or Cancel closes it.
		dmCreateSubFigureDialog.setVisible(true);
		return dmCreateSubFigureDialog.isOK();
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		DMData[] dmDataArray = appMediator.getDmDataArray();
		if (dmDataArray == null) {
			return true;
		}
		// This relies on processDialog having created the dialog before process00 runs.
		File folder = new File(dmCreateSubFigureDialog.getSaveDm());
		if (!folder.isDirectory()) {
			landReport.report(Reportable.WARNING, folder.getAbsolutePath() + " 保存するフォルダがありません");
			return true;
		}
		boolean[] selectedCode = new boolean[CLASS_CODE_COUNT];
		dmCreateSubFigureDialog.getSelectedCodeTarget(selectedCode);
		boolean other = dmCreateSubFigureDialog.isTargetOther();
		measureCountAll = dmDataArray.length;
		int countFile = 0;
		// measureCanceled is checked before each file, so a cancel stops before the next file and
		// files already saved remain.
		for (int i = 0; i < dmDataArray.length && !measureCanceled; i++) {
			measureCountCurrent = i;
			File file = new File(folder, dmDataArray[i].getFileName());
			String fullName = dmDataArray[i].getFullName();
			// Absolute paths are compared so that an output which would overwrite its own source
			// file is skipped with a warning.
			if (fullName != null && new File(fullName).getAbsoluteFile().equals(file.getAbsoluteFile())) {
				landReport.report(Reportable.WARNING, file.getAbsolutePath() + " 元のDMファイルと同じなので保存しません");
				continue;
			}
			DMData subData = createSubData(dmDataArray[i], selectedCode, other);
			DMElem[] subElems = subData.getDmElemArray();
			int count = (subElems == null) ? 0 : subElems.length;
			// A file with no matching elements is reported and not written, so no empty DM file is
			// created here.
			if (count == 0) {
				landReport.report(Reportable.REPORT, dmDataArray[i].getFileName() + " 抽出する要素がありません");
				continue;
			}
			if (DMWriteUtil.saveDmfile(subData, file, AppOpt.isLicenseOK(), landReport)) {
				landReport.report(Reportable.REPORT, "抽出した要素の数 = " + count);
				// A file is counted only when saveDmfile reports success.
				countFile++;
			}
		}
		landReport.report(Reportable.REPORT, "保存したDMファイルの数 = " + countFile);
		return true;
	}

	/**
	 * 分類コードで選んだ要素だけを持つ、同じ図郭の新しいDM
	 * @param selectedCode 選択した分類コード
	 * @param other trueなら選択した分類コード以外の要素を抜き出す
	 */
	static DMData createSubData(DMData dmData, boolean[] selectedCode, boolean other) {
		DMData subData = dmData.createForTin();
		DMElem[] elems = dmData.getDmElemArray();
		for (int i = 0; elems != null && i < elems.length; i++) {
			// An element is kept when its selection flag differs from other. With other false only
			// selected codes pass, and with other true only unselected codes pass. For example, if
			// code 2101 is selected and other is true, true == true holds and the element is
			// skipped.
			if (selectedCode[elems[i].getClassCode()] == other) {
				continue;
			}
			// Only polylines and the four tuple kinds are cloned into subData; elements of any
			// other type are left out of the result.
			if (elems[i] instanceof DMPolyline) {
				DMUtilClone.clonePolyline((DMPolyline) elems[i], subData, null, null, null);
			} else if (elems[i] instanceof DMPoint || elems[i] instanceof DMDirection || elems[i] instanceof DMAnnotation
					|| elems[i] instanceof DMArc) {
				DMUtilClone.cloneTuple((DMTuple) elems[i], subData, null, null, null);
			}
		}
		return subData;
	}
}
