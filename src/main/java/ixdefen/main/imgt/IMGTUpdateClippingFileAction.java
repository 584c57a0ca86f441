/*
 * Menu action that writes the clipping information adjusted on screen back to each image's
 * clipping CSV. It refuses to run until images are loaded and asks for confirmation first. It then
 * saves through IMGTMediator under a wait cursor, with start and end lines in the report panel.
 */
package ixdefen.main.imgt;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.Reportable;

/**
 * 画像位置調整で変えた切り取り情報を、各画像の切り取りCSVファイルへ保存する
 */
public class IMGTUpdateClippingFileAction extends MeasurableAction {
	private static final long serialVersionUID = 1L;
	/*#
	 * メニュー名
	 * */
	private static final String MENU_NAME = "切り取りファイル更新";
	/*#
	 * アプリケーションメディアタ
	 * */
	private AppMediator appMediator;

	/*#
	 * コンストラクタ
	 * */
	public IMGTUpdateClippingFileAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/*#
	 * 処理
	 * */
	public void actionPerformed(ActionEvent e) {
		super.measureInitialize();
		// 画像位置調整開始で読み込んだ画像が無ければ何もしない
		if (IMGTMediator.getRect2dReal() == null) {
			appMediator.showWarningDialog(MENU_NAME, "先に「画像位置調整開始」で画像を読み込んでください");
			return;
		}
		if (!appMediator.showConfirmDialog(MENU_NAME, "切り取りCSVファイルを更新します")) {
			return;
		}
		appMediator.popReportPanel();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor oCursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		// The finally block restores the cursor, writes the end line and sets measureProcessDone
		// even if saving throws.
		try {
			IMGTMediator.saveClippingCsv(landReport);
		} finally {
			landFrame.setCursor(oCursor);
			landReport.report(Reportable.REPORT, MENU_NAME + "終了");
			appMediator.showReportLastRow();
			measureProcessDone = true;
		}
	}
}
