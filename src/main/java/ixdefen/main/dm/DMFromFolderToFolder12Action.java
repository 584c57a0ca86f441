/*
 * Halves the text height and character spacing of the annotations in each DM file of a chosen
 * folder, then writes the edited files under the same names into a chosen output folder.
 * processDialog checks the license, shows the reused dialog modally and confirms that both folders
 * exist. process00 then runs process01, which reads the same dialog values again, reports the
 * settings and passes control to process02. process02 walks the listed files, updates the
 * inherited progress fields and stops when measureCanceled is set. process03 reads each file,
 * edits it through process10 and process11, and writes it out.
 */
package ixdefen.main.dm;

import java.io.File;

import ixdefen.file.dm.DMAnnotation;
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
import ixdefen.util.Chk;
import ixdefen.util.Reportable;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;

/**
<PRE>
	名称        DMFromFolderToFolder12Action
	内容        フォルダ内の注記文字大きさ・文字間隔を変更

*/
public class DMFromFolderToFolder12Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;
	
	private static final String MENU_NAME = "注記を変更";

	/** ダイアログ */
	private DMFromFolderToFolder1Dialog dmFromFolderToFolder12Dialog;

	/**
	 * コンストラクター
	 * @param appMediator 調停者
	 */
	public DMFromFolderToFolder12Action(final AppMediator appMediator) {
		// MENU_NAME serves both as the action's label and as the title of the dialog and its
		// warnings.
		super(MENU_NAME, appMediator);
	}

	/**
	 * ダイアログを処理
	 * @return true=OKボタンを押した
	 */
	@Override
	public boolean processDialog() {
		
		//ライセンス設定されていないと機能を使えない
		if (!AppOpt.isLicenseOK()) {
			// Returning false here means the dialog is never built or shown, so process00 should
			// not be reached while the license check fails.
			appMediator.showWarningDialog(MENU_NAME,
				"ライセンスが設定されていないので、この機能は使えません");
			
			return false;
		}
		
		//ランドフレーム
		LandFrame landFrame = appMediator.getLandFrame();
		
		//ダイアログを作成
		if (dmFromFolderToFolder12Dialog == null) {
			//ダイアログを作成
			dmFromFolderToFolder12Dialog = new DMFromFolderToFolder1Dialog(MENU_NAME, appMediator);
			// The first call builds, sizes and centres the dialog once; later calls only
			// reinitialize its fields, so the window keeps its position across uses.
			dmFromFolderToFolder12Dialog.initialize();
			dmFromFolderToFolder12Dialog.pack();
			dmFromFolderToFolder12Dialog.setLocationToCenter(landFrame);
		}
		else {
			//ダイアログの項目を更新
			dmFromFolderToFolder12Dialog.initialize();
		}
		
		//ダイアログを開く（モーダル）
		dmFromFolderToFolder12Dialog.setVisible(true);
		
		//OKではない時は戻す
		if (!dmFromFolderToFolder12Dialog.isOK()) return false;
			
			
		//入力データディレクトリを取得
		String openDm = dmFromFolderToFolder12Dialog.getOpenDm();
		
		//ファイルが選択されていない時
		if (openDm == null || openDm.length() == 0) {
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			
			return false;
		}
		
		//入力ファイルチェック
		File file = new File(openDm);
		
		//ファイルが存在しない時
		if (!file.exists()) {
			appMediator.showWarningDialog("入力フォルダ[" + file + "]がありません");
			
			return false;
		}
		
		//出力ファイルを取得
		String saveDm = dmFromFolderToFolder12Dialog.getSaveDm();
		
		//出力ファイルが選択されていない時
		if (saveDm == null || saveDm.length() == 0) {
			appMediator.showWarningDialog("出力ファイルが指定されていません");
			
			return false;
		}
		
		//出力ファイルチェック
		File saveFile = new File(saveDm);
		
		//ファイルが存在しない時
		if (!saveFile.exists()) {
			appMediator.showWarningDialog("出力フォルダ[" + saveFile + "]がありません");
			
			return false;
		}
		
		// Both folders are known to exist only at this moment; process01 checks them again because
		// the folders may change before processing runs.
		return true;
	}
	
	/**
	 * 処理を実行
	 * @param  leftInfo    左チェック情報
	 * @param  rightInfo   右チェック情報
	 * @param  geoStateEdit  取り消し可能な編集
	 * @return  true=成功  false=致命的なエラーでアプリ中断
	 */
	@Override
	public boolean process00(final CheckInfo leftInfo, final CheckInfo rightInfo,
			final GeoStateEdit geoStateEdit) {
		//処理実行
		process01();
		
		// Always returns true, so a failure inside the run is only reported and never stops the
		// application.
		return true;
	}
	
	/**
	 * 処理
	 */
	private void process01() {
		
		//入力データディレクトリを取得
		String openDm = dmFromFolderToFolder12Dialog.getOpenDm();
		
		//ファイルが選択されていない時
		if (openDm == null || openDm.length() == 0) {
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			
			return;
		}
		
		//入力ファイルチェック
		File file = new File(openDm);
		
		//ファイルが存在しない時
		if (!file.exists()) {
			appMediator.showWarningDialog("ファイル[" + openDm + "]がありません");
			
			return;
		}

		//出力ファイルを取得
		String saveDm = dmFromFolderToFolder12Dialog.getSaveDm();
		
		// saveFolder stays null when no output path was entered, and the check below turns that
		// case into a warning.
		File saveFolder = null;
		
		//出力ファイルが選択された時
		if (saveDm != null && saveDm.length() > 0) {
			saveFolder = new File(saveDm);
			
			//ファイルが存在しない時
			if (!saveFolder.exists()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolder + "]がありません");
				
				return;
			}
		}
		
		//出力フォルダがセットされていない時
		if (saveFolder == null) {
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			
			return;
		}
		
		//DM作成オプション
		DMWriterOption dmWriterOption = dmFromFolderToFolder12Dialog.getDmWriterOption();
		
		// These lines head the report so that each file's before and after values, written by
		// process11, can be read against the chosen folders.
		landReport.report(Reportable.REPORT, "入力フォルダ " + file.getAbsolutePath());
		landReport.report(Reportable.REPORT, "□注記の字大と字間を半分にする = true");
		landReport.report(Reportable.REPORT, "出力フォルダ " + saveFolder.getAbsolutePath());
		
		//処理手順2
		process02(file, dmWriterOption, saveFolder);
		
		appMediator.showReportLastRow();
	}
	
	/**
	 * 処理手順
	 * @param  inFolder       入力フォルダ
	 * @param  dmWriterOption DM作成オプション
	 * @param  outFolder      出力フォルダ
	 */
	private void process02(final File inFolder, final DMWriterOption dmWriterOption,
			final File outFolder) {
		
		//フォルダ配下にあるファイルを列挙
		File[] files = DMFileUtil.listupDmFiles(inFolder, landReport);
		
		//null = ファイルが一つもなかった時
		if (files == null) {
			// listupDmFiles signals an empty result with null, so no progress fields are touched
			// when nothing is found.
			String errorMessage = inFolder.getAbsolutePath() + "に.dmあるいは.kihがありません";
			landReport.report(Reportable.WARNING, errorMessage);
			
			return;
		}
		
		// measureCountAll and measureCountCurrent feed the progress display; measureCountCurrent
		// is zero-based, while measureString0 shows i + 1, for example "3 / 10  name.dm" on the
		// third file.
		measureCountAll = files.length;
		
		//全ファイルを処理
		for (int i = 0; i < files.length; i++) {
			measureCountCurrent = i;
			measureString0 = (i + 1) + " / " + files.length + "  " + files[i].getName();

			landReport.report(Reportable.SEPARATOR, null);

			//DMファイルを処理
			process03(files[i], dmWriterOption, outFolder);
			
			appMediator.showReportLastRow();

			//取消チェック
			if (measureCanceled) break;
		}
	}
	
	/**
	 * DMファイルを処理
	 * @param  openDm         ファイル
	 * @param  dmWriterOption DM作成オプション
	 * @param  outFolder      出力フォルダ
	 */
	private void process03(final File openDm, final DMWriterOption dmWriterOption, final File outFolder) {
		
		//DMファイルを読み込む
		DMData dmData = DMReadAction.createDmData(openDm, appMediator);

		//nullの時
		if (dmData == null) return;
		
		// Nothing is reported for a file that could not be read, because createDmData returned
		// null and the method left before this line.
		landReport.reportOpen(openDm);
		
		//DMデータを処理
		process10(dmData);
		
		//保存ファイル
		File saveDm = new File(outFolder, openDm.getName());
		
		//DMファイル出力
		boolean contourIs3DRecord = dmData.getContourIs3DRecord();
		// The writer takes these layout flags from the data that was read, so each output file
		// keeps its input's record format.
		boolean pointHasCoordRecord = dmData.getPointHasCoordRecord();
		boolean typicalPointZero = dmData.getTypicalPointZero();
		boolean attributeValueSpace = dmData.getAttributeValueSpace();
		
		//DMファイルを作成
		DMWriter dmWriter = new DMWriter(dmData, contourIs3DRecord, pointHasCoordRecord, typicalPointZero, attributeValueSpace);
		// setUp runs before writeDmFile, so the writer is prepared before any output is made.
		dmWriter.setUp();
		

		// The output path is outFolder plus the input's own name, so an existing file of that name
		// in the output folder is replaced by the write.
		try {
			//拡張DMフラグ
			int extendDmFlag = 0;
			//拡張DMの時
			if (dmData.isFromExtendDm()) extendDmFlag = 1;
	
			//DMを出力
			if (!dmWriter.writeDmFile( saveDm.getAbsolutePath(), extendDmFlag, landReport, false)) {
				// When writeDmFile returns false, the save is not reported, and process02 goes on
				// to the next file.
				return;
			}
			
			//保存報告
			landReport.reportSave(saveDm);
		}
		catch (IncorrectFormatException iffe) {
			// DM出力できない状態であればなにもしない
			iffe.printStackTrace();
		}
		catch (ParsingErrorException pee) {
			// DM出力できない状態であればなにもしない
			pee.printStackTrace();
		}
		catch (OutOfMemoryError oome) {
			//危険なのでガベージコレクション
			System.gc();
			
			//中断を表示して戻す
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			// After running out of memory this method leaves only for the current file; process02
			// still continues with the rest unless cancelled.
			landReport.report(Reportable.SEPARATOR, null);
			
			//中断表示
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			
			return;
		}
	}
	
	/**
	 * DMデータを処理
	 * @param dmData
	 */
	private void process10(final DMData dmData) {
// Logs the file name through Chk before the annotations are changed in place on dmData.
Chk.wrt("DMFromFolderToFolder12Action::process10 start " + dmData.getFileName());
		//DM注記配列
		DMAnnotation[] dmAnnotationArray = dmData.getDmAnnotationArray();
		
		//注記(E7)がないなら戻す
		if (dmAnnotationArray == null) {
			// A file without annotation records is still written by process03, unchanged, because
			// this method only returns.
			String errorMessage = dmData.getFileName() + " 注記(E7)がありません";
			landReport.report(Reportable.REPORT, errorMessage);
			return;
		}
		
		//DM注記配列を処理
		for (int i = 0; i < dmAnnotationArray.length; i++) {
			//DM注記を処理
			process11(dmAnnotationArray[i]);
		}
	}
	
	/**
	 * DM注記を処理
	 * @param dmAnnotation
	 */
	private void process11(final DMAnnotation dmAnnotation) {
		//文字大きさ
		int textHeightIn = dmAnnotation.getTextHeight();
		// Integer division rounds down: a height of 5 becomes 2, and a height of 1 becomes 0,
		// which the check below skips, so that annotation keeps height 1.
		int textHeightSave = textHeightIn / 2;
		
		//文字大きさを変更
		if (textHeightSave > 0) {
			dmAnnotation.changeTextHeight(textHeightSave, null);
		}
		
		//文字間隔
		int textSpaceIn = dmAnnotation.getTextSpace();
		// The spacing is set even when the result is 0, for example a spacing of 1 gives 0 and 7
		// gives 3.
		int textSpaceSave = textSpaceIn / 2;
		
		//文字間隔を変更
		dmAnnotation.changeTextSpace(textSpaceSave);
		
		// The report shows the computed half even when the height was left unchanged, for example
		// "字大 1 -> 0".
		appMediator.getLandReport().report(Reportable.REPORT, "字大 " + textHeightIn + " -> " + textHeightSave
				+ " 字隔 " + textSpaceIn + " -> " + textSpaceSave + " 「" + dmAnnotation.getAnnotation() + "」");
	}
}
