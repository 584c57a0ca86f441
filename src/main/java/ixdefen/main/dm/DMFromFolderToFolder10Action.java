/*
 * Batch action that works on every DM file in an input folder: it flags as deleted the elements
 * whose classification code appears in a comma-separated list, then writes the result under the
 * same file name into an output folder. processDialog shows a lazily created, reused dialog, and
 * it must run before process00, which reads the folders and the code list from that dialog.
 * process00 checks the inputs, reports them, and hands each file to process01. getDeleteCode turns
 * the text into a table indexed by code, and deleteElement applies that table.
 */
package ixdefen.main.dm;

import java.io.File;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMWriter;
import ixdefen.file.dm.DMWriterOption;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.WelraTroAction;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;

/**
 * フォルダ DM→DM (10)
 * 入力フォルダのDMファイルごとに、指定した分類コードの要素を削除して、同じファイル名で出力フォルダに保存する
 * (指定した分類コードの要素のみ残すのは DMFromFolderToFolder9Action)
 */
public class DMFromFolderToFolder10Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	private static final String MENU_NAME = "指定した分類コードの要素を削除";

	/** ダイアログ */
	private DMFromFolderToFolder10Dialog dmFromFolderToFolder10Dialog;

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public DMFromFolderToFolder10Action(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	/**
	 * ダイアログを表示する
	 * @return OKならtrue
	 */
	@Override
	public boolean processDialog() {
		// Returns false before any dialog is created when no license is set.
		if (!AppOpt.isLicenseOK()) {
			appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので、この機能は使えません");
			return false;
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centered only once and then kept, so field values
		// survive between runs; later calls only clear the OK flag.
		if (dmFromFolderToFolder10Dialog == null) {
			dmFromFolderToFolder10Dialog = new DMFromFolderToFolder10Dialog(MENU_NAME, Util.getClassName(), null, appMediator);
			dmFromFolderToFolder10Dialog.initialize();
			dmFromFolderToFolder10Dialog.pack();
			dmFromFolderToFolder10Dialog.setLocationToCenter(landFrame);
		} else {
			dmFromFolderToFolder10Dialog.initialize();
		}
		dmFromFolderToFolder10Dialog.setVisible(true);
		return dmFromFolderToFolder10Dialog.isOK();
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, GeoStateEdit geoStateEdit) {
		// Missing folders, missing codes or an empty folder are reported as warnings and return
		// true, just like a completed run.
		File inputFolder = new File(dmFromFolderToFolder10Dialog.getOpenDm());
		if (!inputFolder.exists()) {
			landReport.report(Reportable.WARNING, inputFolder.getAbsolutePath() + " 入力フォルダがありません");
			return true;
		}
		File outputFolder = new File(dmFromFolderToFolder10Dialog.getSaveDm());
		if (!outputFolder.exists()) {
			landReport.report(Reportable.WARNING, outputFolder.getAbsolutePath() + " 出力フォルダがありません");
			return true;
		}
		boolean[] deleteCode = getDeleteCode(dmFromFolderToFolder10Dialog.getClassCode(), landReport);
		if (deleteCode == null) {
			landReport.report(Reportable.WARNING, "削除する分類コードが正しく指定されていません");
			return true;
		}
		// A null array is treated as no .dm or .kih files in the folder.
		File[] dmFileArray = DMFileUtil.listupDmFiles(inputFolder, landReport);
		if (dmFileArray == null) {
			landReport.report(Reportable.WARNING, inputFolder.getAbsolutePath() + "に.dmあるいは.kihがありません");
			return true;
		}
		landReport.report(Reportable.REPORT, "入力フォルダ " + inputFolder.getAbsolutePath());
		landReport.report(Reportable.REPORT, "削除する分類コード");
		// Lists only the marked codes, each with its name; for example, input "2101,5000" reports
		// two lines.
		for (int i = 0; i < deleteCode.length; i++) {
			if (deleteCode[i]) {
				landReport.report(Reportable.REPORT, " " + i + " " + DMInfo.getCodeName(i, true, true));
			}
		}
		landReport.report(Reportable.REPORT, "出力フォルダ " + outputFolder.getAbsolutePath());
		DMWriterOption writerOption = new DMWriterOption();
		// The inherited measure fields are updated before each file and measureCanceled is checked
		// after it, so a cancel takes effect only once the current file is done.
		measureCountAll = dmFileArray.length;
		for (int n = 0; n < dmFileArray.length; n++) {
			measureCountCurrent = n;
			measureString0 = (n + 1) + " / " + dmFileArray.length + " " + dmFileArray[n].getName();
			process01(deleteCode, dmFileArray[n], writerOption, outputFolder);
			if (measureCanceled) {
				break;
			}
		}
		appMediator.showReportLastRow();
		return true;
	}

	/**
	 * 1つのDMファイルの要素を削除して保存する
	 */
	private void process01(boolean[] deleteCode, File dmFile, DMWriterOption writerOption, File outputFolder) {
		// A file that cannot be read yields null and is skipped without writing any output.
		DMData dmData = DMReadAction.createDmData(dmFile, appMediator);
		if (dmData == null) {
			return;
		}
		int countDelete = deleteElement(dmData, deleteCode);
		// The input file name is kept, so each output file has the same name as its input.
		File saveDm = new File(outputFolder, dmFile.getName());
		// Writer options are taken from the read data so the output follows the input's record
		// settings; setUp runs before any write.
		DMWriter dmWriter = new DMWriter(dmData, dmData.getContourIs3DRecord(), dmData.getPointHasCoordRecord(),
				dmData.getTypicalPointZero(), dmData.getAttributeValueSpace());
		dmWriter.setUp();
		try {
			// Passes 1 when dmData reports isFromExtendDm, otherwise 0.
			int version_1_or_2 = dmData.isFromExtendDm() ? 1 : 0;
			// If the write returns false, nothing is reported for this file and the edit count is
			// not reset.
			if (!dmWriter.writeDmFile(saveDm.getAbsolutePath(), version_1_or_2, writerOption, landReport, false)) {
				return;
			}
			landReport.reportSave(saveDm, "削除した要素数=" + countDelete);
			// Only after a successful save is the data's edit count cleared and the main window's
			// edit status refreshed.
			dmData.resetEditCount();
			appMediator.updateEditStatus();
		} catch (IncorrectFormatException ex) {
			ex.printStackTrace();
		} catch (ParsingErrorException ex) {
			ex.printStackTrace();
		} catch (OutOfMemoryError er) {
			// Runs System.gc, then reports and shows a warning. process01 then returns normally,
			// so the loop continues with the next file.
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
	}

	/**
	 * カンマ区切りの分類コードから、削除する分類コードの印を作る
	 * @param string 分類コード(カンマ区切り)
	 * @param reportable 整数でない項目の報告先 (null可)
	 * @return 分類コードを添字とする印 (有効な分類コードがなければ null)
	 */
	static boolean[] getDeleteCode(String string, Reportable reportable) {
		// Blank text gives null, which process00 reports as no valid code.
		if (string == null || string.trim().length() == 0) {
			return null;
		}
		int[] codes = StringUtil.parseCommaToInt(string.trim(), reportable);
		if (codes == null) {
			return null;
		}
		// Codes index a 10000-entry table, so only 0 to 9999 can be marked, and out-of-range
		// entries are skipped without a report. Example: "2101, 5000, -3, 12000" marks 2101 and
		// 5000 only, while "-1,10000" marks nothing and returns null.
		boolean[] deleteCode = new boolean[10000];
		boolean found = false;
		for (int i = 0; i < codes.length; i++) {
			if (codes[i] >= 0 && codes[i] < deleteCode.length) {
				deleteCode[codes[i]] = true;
				found = true;
			}
		}
		return found ? deleteCode : null;
	}

	/**
	 * 指定した分類コードの要素に削除の印をつける
	 * @param dmData DM
	 * @param deleteCode 分類コードを添字とする削除の印
	 * @return 削除した要素数
	 */
	static int deleteElement(DMData dmData, boolean[] deleteCode) {
		// A null element array counts as zero deletions.
		DMElem[] dmElemArray = dmData.getDmElemArray();
		if (dmElemArray == null) {
			return 0;
		}
		int count = 0;
		for (int n = 0; n < dmElemArray.length; n++) {
			int classCode = dmElemArray[n].getClassCode();
			// Elements already flagged are neither flagged nor counted again, and codes outside
			// the table never match. The return value is therefore the number newly flagged by
			// this call; elements stay in the array.
			if (!dmElemArray[n].isDeleted() && classCode >= 0 && classCode < deleteCode.length && deleteCode[classCode]) {
				dmElemArray[n].setDeleted(true);
				count++;
			}
		}
		return count;
	}
}
