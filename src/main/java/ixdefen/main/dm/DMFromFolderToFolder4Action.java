/*
 * Menu action that rewrites every DM file found in an input folder into an output folder under the
 * same file name, with the option of storing non-contour 3D faces and lines as 3D coordinate
 * records. processDialog shows the dialog and checks the license and both folders. process00 then
 * runs the chain process01 to process04: settings are reported, the files are listed and looped
 * over with progress updates, and each file is read, checked and written. The per-file counter
 * lives on the shared writer-option object.
 */
package ixdefen.main.dm;

import java.io.File;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMWriter;
import ixdefen.file.dm.DMWriterOption;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;

// 面と線を三次元座標レコードで保存
public class DMFromFolderToFolder4Action extends WelraTroAction {
	// ------------------------------------------------------------フィールド変数
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "面と線を三次元座標レコードで保存";
	/**
	 * Created on the first processDialog call and reused afterwards; process01 reads its paths and
	 * options, so processDialog must run before process00.
	 */
	private DMFromFolderToFolder1Dialog dmFromFolderToFolder4Dialog;

	// --------------------------------------------------------------------コンストラクタ
	public DMFromFolderToFolder4Action(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	// --------------------------------------------------------------------メソッド⇒メニューに合わせて必須
	@Override
	public boolean processDialog() {
		if (!AppOpt.isLicenseOK()) { // ライセンスが設定されていなければ、何もしない
			appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので、この機能は使えません");
			return false;
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// Only the first call packs and centers the dialog; later calls just reinitialize it,
		// keeping its last position.
		if (dmFromFolderToFolder4Dialog == null) {
			dmFromFolderToFolder4Dialog = new DMFromFolderToFolder1Dialog(MENU_NAME, appMediator);
			dmFromFolderToFolder4Dialog.initialize();
			dmFromFolderToFolder4Dialog.pack();
			dmFromFolderToFolder4Dialog.setLocationToCenter(landFrame);
		} else {
			dmFromFolderToFolder4Dialog.initialize();
		}
		dmFromFolderToFolder4Dialog.setVisible(true);
		// If the dialog was not confirmed, false is returned and no conversion runs.
		if (!dmFromFolderToFolder4Dialog.isOK()) { // OKでないときリターン
			return false;
		}
		// ＤＭファイルチェック
		String openFolder = dmFromFolderToFolder4Dialog.getOpenDm();
		if (openFolder == null || openFolder.length() == 0) {
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return false;
		}
		File folder = new File(openFolder);
		if (!folder.exists()) {
			appMediator.showWarningDialog("入力フォルダ[" + folder + "]がありません");
			return false;
		}
		// 出力ファイルチェック
		String saveFolder = dmFromFolderToFolder4Dialog.getSaveDm();
		if (saveFolder == null || saveFolder.length() == 0) {
			appMediator.showWarningDialog("出力ファイルが指定されていません");
			return false;
		}
		File filef = new File(saveFolder);
		if (!filef.exists()) {
			appMediator.showWarningDialog("出力フォルダ[" + filef + "]がありません");
			return false;
		}
		return true;
	}

	@Override
	public boolean process00(CheckInfo checkInfoMap, CheckInfo checkInfoPoint, GeoStateEdit stateEdit) {
		// The check-info and edit arguments are unused, and true is returned even when process01
		// stops on a warning.
		process01();
		return true;
	}

	private void process01() {
		// 入力フォルダチェック
		String openFolder = dmFromFolderToFolder4Dialog.getOpenDm();
		// The paths are read from the dialog again and the same checks as in processDialog are
		// repeated.
		if (openFolder == null || openFolder.length() == 0) {
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return;
		}
		File folder = new File(openFolder);
		if (!folder.exists()) {
			appMediator.showWarningDialog("ファイル[" + openFolder + "]がありません");
			return;
		}
		// 保存DMファイルチェック
		File filef = null;
		String saveFolder = dmFromFolderToFolder4Dialog.getSaveDm();
		// filef stays null when the output path is null or empty, which the check below catches.
		if (saveFolder != null && saveFolder.length() > 0) {
			filef = new File(saveFolder);
			if (!filef.exists()) {
				appMediator.showWarningDialog("フォルダ[" + filef + "]がありません");
				return;
			}
		}
		if (filef == null) {
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return;
		}
		// 変換オプション
		DMWriterOption dmWriterOption = dmFromFolderToFolder4Dialog.getDmWriterOption();
		// 入力フォルダ
		landReport.report(Reportable.REPORT, "入力フォルダ " + folder.getAbsolutePath());
		// 等高線以外三次元の面と線は三次元座標で保存するチェック・表示
		landReport.report(Reportable.REPORT, "□等高線以外の３次元の面と線は三次元座標レコードにする = " + dmWriterOption.is3DPolyline3DRecord);
		// 出力フォルダ
		landReport.report(Reportable.REPORT, "出力フォルダ " + filef.getAbsolutePath());
		process02(folder, dmWriterOption, filef);
		appMediator.showReportLastRow();
	}

	private void process02(File folder, DMWriterOption dmWriterOption, File saveFolder) {
		// A null result means no .dm or .kih files were found, so nothing is converted.
		File[] folders = DMFileUtil.listupDmFiles(folder, landReport);
		if (folders == null) {
			landReport.report(Reportable.WARNING, folder.getAbsolutePath() + "に.dmあるいは.kihがありません");
			return;
		}
		// These drive the progress bar: total, zero-based index and label; for the third of five
		// files the label is "3 / 5  name".
		measureCountAll = folders.length;
		for (int i = 0; i < folders.length; i++) {
			measureCountCurrent = i;
			measureString0 = (i + 1) + " / " + folders.length + "  " + folders[i].getName();
			// 進捗状況をプログレスバーに描画のため
			landReport.report(Reportable.SEPARATOR, null);
			process03(folders[i], dmWriterOption, saveFolder);
			// Cancellation is checked only after a file has been fully handled, so the current
			// file always finishes.
			if (measureCanceled) { // 中断したらリターン
				break;
			}
		}
	}

	private void process03(File dmFile, DMWriterOption dmWriterOptioin, File folder) {
		// The option object is shared across all files, so the counter is reset here to report
		// only this file's converted elements.
		dmWriterOptioin.resetClassCodeCounter(); // 三次元座標レコードに変更した要素数カウンター
		process04(dmFile, dmWriterOptioin, folder);
		dmWriterOptioin.reportClassCodeCounter("三次元座標レコードに変更した要素数", landReport);
		appMediator.showReportLastRow();
	}

	private void process04(File dmFile, DMWriterOption dmWriterOption, File folder) {
		DMData dmData = DMReadAction.createDmData(dmFile, appMediator);
		if (dmData == null) {
			return;
		}
		// Data not read from a standard-rule DM extension is warned about and skipped without
		// writing.
		if (!dmData.isFromExtendDm()) { // 拡張子が作業規程の準則のDMでなければなにもしない
			landReport.report(Reportable.WARNING, dmFile.getAbsolutePath() + "は作業規程の準則のDMではありません");
			return;
		}
		// 保存ファイル
		File saveFile = new File(folder, dmFile.getName());
		DMWriter dmWriter = new DMWriter(dmData, false, false, true, true);
		dmWriter.setUp();
		try {
			// If the write returns false, no save message is reported and the edit count is not
			// reset.
			boolean result = dmWriter.writeDmFile(saveFile.getAbsolutePath(), 1, dmWriterOption, landReport, false);
			if (!result) {
				return;
			}
			landReport.report(Reportable.REPORT, "ファイル[" + saveFile.getAbsolutePath() + "]を保存しました");
			// Clearing the edit count after a successful save lets the updated edit status show
			// the data as unmodified.
			dmData.resetEditCount();
			appMediator.updateEditStatus();
		} catch (IncorrectFormatException e) {
			e.printStackTrace();
			return;
		} catch (ParsingErrorException e) {
			e.printStackTrace();
			return;
		} catch (OutOfMemoryError e) {
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		}
	}
}
