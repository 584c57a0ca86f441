/*
 * Menu action that asks, through a reused modal dialog, for up to four information-table files and
 * then reads each one through LF2Process. Start and end lines in the land report bracket the
 * reading.
 */
package ixdefen.main;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import ixdefen.util.Reportable;

/**
 * 参照：情報テーブル
 * 情報テーブル(大字・小字、地名、コード名、郵便番号)のファイルを指定して読み込む。
 * 指定は「開く 地籍フォーマット2000」で情報テーブルを開く場合と同じ設定に保存される。
 */
public class LF2FilesAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	/** メニュー名 (LF2ReadAction が同じ名前で設定を読む) */
	static final String MENU_NAME = "参照：情報テーブル";

	private AppMediator appMediator;
	private LF2FilesDialog lf2FilesDialog;

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public LF2FilesAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * ダイアログでファイルを指定し、OKなら情報テーブルを読み込む
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, sized and centered only on first use; later calls keep its position
		// and field texts and only clear the OK flag.
		if (lf2FilesDialog == null) {
			lf2FilesDialog = new LF2FilesDialog(MENU_NAME);
			lf2FilesDialog.initialize();
			lf2FilesDialog.pack();
			lf2FilesDialog.setLocationToCenter(landFrame);
		} else {
			lf2FilesDialog.initialize();
		}
		// This blocks until the modal dialog closes; after Cancel, the action ends without
		// touching the report.
		lf2FilesDialog.setVisible(true);
		if (!lf2FilesDialog.isOK()) {
			return;
		}
		LandReport landReport = appMediator.getLandReport();
		appMediator.popReportPanel();
		landReport.report(Reportable.REPORT, MENU_NAME + " 開始...");
		// This is only a warning: the four read calls below still run with the empty names.
		if (!lf2FilesDialog.hasOpenFile()) {
			landReport.report(Reportable.WARNING, "情報テーブルのファイルが指定されていません");
		}
		// 空欄のファイルは読まない
		LF2Process.readBigSmall(lf2FilesDialog.getFileBigSmall(), appMediator);
		// Tables are read in a fixed order: big and small districts, place names, code names, then
		// postal codes.
		LF2Process.readPlaceName(lf2FilesDialog.getFilePlaceName(), appMediator);
		LF2Process.readCodeName(lf2FilesDialog.getFileCodeName(), appMediator);
		LF2Process.readPostalCode(lf2FilesDialog.getFilePostalCode(), appMediator);
		landReport.report(Reportable.REPORT, MENU_NAME + " 終了");
		appMediator.showReportLastRow();
	}
}
