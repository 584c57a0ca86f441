/*
 * Removes virtual-line records, those whose 図式コード attribute equals 1601, from every SHP file in an
 * input folder. The results are written under the same names to an output folder. processDialog
 * shows one reused dialog and returns its OK flag; process00 then checks the folders, walks the
 * folder's .shp files while updating the progress fields, and sums the counts returned by
 * process01. A file without such records, or a point file, is copied unchanged; otherwise the
 * records are marked deleted and the remainder is written as polylines or polygons.
 */
package ixdefen.main.nti;

import java.io.File;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.WelraTroAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * SHPから仮構線を削除。<br>
 * フォルダ内の折れ線・多角形のSHPから、仮構線（図式コード1601）のレコードを除いて出力フォルダに同じ名前で保存する。
 * 仮構線の無いファイルと、点のファイルはそのまま複写する。
 */
public class NTIDeleteVirtualLineAction extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME = "SHPから仮構線を削除";

	/** 仮構線の図式コード */
	static final int CODE_VIRTUAL_LINE = 1601;

	/** 属性 図式コード */
	static final String FIELD_FIGURE_CODE = "図式コード";

	private NTIDeleteVirtualLineDialog ntiDeleteVirtualLineDialog;

	public NTIDeleteVirtualLineAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	@Override
	public boolean processDialog() {
		// Without a license the user must confirm the partial save; declining ends the action
		// before the dialog is shown.
		if (!AppOpt.isLicenseOK() && !appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")) {
			return false;
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is created once and kept, so its field values carry over between runs;
		// packing and centring happen only on creation.
		if (ntiDeleteVirtualLineDialog == null) {
			ntiDeleteVirtualLineDialog = new NTIDeleteVirtualLineDialog(MENU_NAME, Util.getClassName(), null, appMediator);
			ntiDeleteVirtualLineDialog.initialize();
			ntiDeleteVirtualLineDialog.pack();
			ntiDeleteVirtualLineDialog.setLocationToCenter(landFrame);
		}
		else {
			// Clears the OK flag left from the previous run before showing again.
			ntiDeleteVirtualLineDialog.initialize();
		}
		ntiDeleteVirtualLineDialog.setVisible(true);
		return ntiDeleteVirtualLineDialog.isOK();
	}

	@Override
	public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect3d) {
		File folderOpen = new File(ntiDeleteVirtualLineDialog.getOpenShp());
		File folderSave = new File(ntiDeleteVirtualLineDialog.getSaveShp());
		// The output folder is checked before anything is read, and each of these early warnings
		// ends the run without touching files.
		if (!folderSave.isDirectory()) {
			landReport.report(Reportable.WARNING, "フォルダ[" + folderSave.getAbsolutePath() + "]がありません");
			return true;
		}
		// Comparing absolute files stops outputs, which keep their input names, from overwriting
		// the inputs when both fields name the same folder.
		if (folderOpen.getAbsoluteFile().equals(folderSave.getAbsoluteFile())) {
			landReport.report(Reportable.WARNING, "入力と出力が同じフォルダです");
			return true;
		}
		File[] files = folderOpen.listFiles();
		// listFiles returns null when the path is not a directory or cannot be read.
		if (files == null) {
			landReport.report(Reportable.WARNING, "フォルダ[" + folderOpen.getAbsolutePath() + "]がありません");
			return true;
		}
		int countAll = 0;
		// The progress total counts every entry, including skipped non-SHP files. The loop also
		// stops as soon as measureCanceled becomes true.
		measureCountAll = files.length;
		for (int i = 0; i < files.length && !measureCanceled; i++) {
			measureCountCurrent = i;
			if (!StringUtil.isSameExtension(files[i].getName(), "shp")) {
				continue;
			}
			measureString0 = files[i].getName();
			countAll += process01(files[i], folderSave);
			appMediator.showReportLastRow();
		}
		landReport.report(Reportable.REPORT, "削除した仮構線の数 = " + countAll);
		return true;
	}

	/**
	 * 1つのSHPの仮構線を除いて保存する。削除した数を返す
	 */
	private int process01(File fileShp, File folderSave) {
		SHPData shpData = SHPReadUtil.readShapeFile(fileShp, landReport, null);
		if (shpData == null) {
			return 0;
		}
		int count = 0;
		// A file without a DBF or without the 図式コード column keeps count 0 and is copied as it is.
		if (shpData.getDbfData() != null && shpData.getDbfData().getColumnIndex(FIELD_FIGURE_CODE) >= 0) {
			count = deleteVirtualLines(shpData);
		}
		// A point file is always copied and contributes 0 to the total, even when records in it
		// were marked.
		if (count == 0 || shpData.isPoint()) {
			SHPUtil.copyFileStream(fileShp, folderSave);
			return 0;
		}
		File fileSave = new File(folderSave, fileShp.getName());
		// ライセンスが無ければ一部のレコードしか保存しない
		SHPWriteUtil.writeShpPoly(fileSave.getAbsolutePath(), shpData, 0, -1, false, landReport, !AppOpt.isLicenseOK());
		landReport.report(Reportable.REPORT, fileShp.getName() + " 仮構線の数 = " + count);
		return count;
	}

	/**
	 * 仮構線（図式コード1601）のレコードを削除状態にする
	 * @return 削除したレコードの数
	 */
	static int deleteVirtualLines(SHPData shpData) {
		// Only alive records are scanned. Example: five alive records, three of them with code
		// 1601, give three marked records and a return of 3.
		SHPRecord[] records = shpData.getRecordArrayAlive();
		if (records == null) {
			return 0;
		}
		int count = 0;
		for (int i = 0; i < records.length; i++) {
			if (records[i].getAttributeInt(FIELD_FIGURE_CODE) == CODE_VIRTUAL_LINE) {
				// Records are flagged rather than removed from the array.
				records[i].setDeleted(true);
				count++;
			}
		}
		return count;
	}
}
