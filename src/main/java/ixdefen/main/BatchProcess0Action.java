package ixdefen.main;

import java.awt.Cursor;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ixdefen.geometry.Rect3d;
import ixdefen.swing.DialogInitUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Performance;
import ixdefen.util.StringUtil;

/**
 * バッチ処理(複数メニュー指定)を行うダイアログのメニューアクションです。
 * ダイアログで指定された複数の設定ファイルの処理を逐次実行します。<br>
 */
public class BatchProcess0Action extends WelraTroAction {

	/////////////////////////////////////////////////////////////////////////////////////////////
	// ------------------------------------------------------------------
	/**
	 * バージョン番号です。
	 */
	private static final long serialVersionUID = 1L;

	// ------------------------------------------------------------------
	/**
	 * メニューアクションの名称「バッチ処理(複数メニュー指定)」を表します。<br>
	 */
	public static final String MENU_NAME_0 = "バッチ処理(複数メニュー指定)";
	public static final String MENU_NAME_OPEN_0 = "開く " + MENU_NAME_0;
	public static final String MENU_NAME_OPEN_1 = "開く バッチ処理(複数メニュー指定) 1";
	public static final String MENU_NAME_OPEN_2 = "開く バッチ処理(複数メニュー指定) 2";
	public static final String MENU_NAME_OPEN_3 = "開く バッチ処理(複数メニュー指定) 3";

	// ////////////////////////////////////
	// フィールド
	// ////////////////////////////////////

	// 処理ごとの開始時刻と終了時刻を格納するクラスです。
	private class DataSet {
		/**
		 * 処理対象の設定ファイル名
		 */
		String stringOpenCsv;

		/**
		 * 開始計測時刻
		 */
		long timeInit;

		/**
		 * 終了計測時刻
		 */
		long timeTerm;

		DataSet(String stringOpenCsv) {
			this.stringOpenCsv = stringOpenCsv;
			timeInit = System.currentTimeMillis();
		}

		/**
		 * 実行終了後の時刻
		 */
		void recordEndTime() {
			timeTerm = System.currentTimeMillis();
		}

		/**
		 * 処理時間のレポート出力
		 */
		void report() {
			String str = stringOpenCsv + " ";
			// The elapsed milliseconds are formatted; for example, start 1000 and end 4500 give
			// 3500.
			str += Performance.getMessageTime2(timeTerm - timeInit);
			landReport.report(3, str);
		}
	}

	/**
	 * バッチ処理(複数メニュー指定)用のダイアログです。
	 */
	private BatchProcess0Dialog BatchProcess0Dialog;

	// ////////////////////////////////////
	// コンストラクタ
	// ////////////////////////////////////
	/**
	 * アクションを初期化する。
	 * 
	 * @param name
	 *            アクションのメニューに表示する名前です。
	 * @param isDialog
	 *            スーパークラスに渡すフラグ
	 * @param menuMediator
	 *            メニューのメディエーター
	 */
	public BatchProcess0Action(String name, boolean isDialog,
			AppMediator menuMediator) {
		super(name, isDialog, menuMediator);
	}

	// ////////////////////////////////////
	// メソッド
	// ////////////////////////////////////

	/**
	 * ダイアログを表示し、OK が押されたかどうかを返します。<br>
	 */
	@Override
	public boolean processDialog() {

		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		// compareTo is zero only for identical strings, so the warning appears only when there is
		// no license and the menu name matches none of the four open names.
		if (!hasLicense
				&& menuName.compareTo(MENU_NAME_OPEN_0) != 0
				&& menuName.compareTo(MENU_NAME_OPEN_1) != 0
				&& menuName.compareTo(MENU_NAME_OPEN_2) != 0
				&& menuName.compareTo(MENU_NAME_OPEN_3) != 0) {
			// ライセンス登録されていない場合でも一部は実行できます。
			appMediator.showWarningDialog(menuName,
					"ライセンスが設定されていないので、一部制限があります");
		}

		LandFrame frame = appMediator.getLandFrame();

		// ダイアログを呼び出します。
		if (BatchProcess0Dialog == null) {
			BatchProcess0Dialog = new BatchProcess0Dialog(menuName,
					appMediator);
			BatchProcess0Dialog.initialize();
			BatchProcess0Dialog.pack();
			BatchProcess0Dialog.setLocationToCenter(frame);
		} else {
			BatchProcess0Dialog.initialize();
		}
		BatchProcess0Dialog.setVisible(true);

		if (!BatchProcess0Dialog.isOK()) {
			return false;
		}

		return true;
	}

	@Override
	public boolean process00(CheckInfo startCheckInfo,
			CheckInfo centerCheckInfo, Rect3d measureRect3d) {

		// Always returns true, whatever the batch outcome.
		process01(startCheckInfo, centerCheckInfo, measureRect3d);
		return true;
	}

	/**
	 * 処理を行い、終了後にカーソルを元に戻します。<br>
	 * 
	 * @param endCheckInfo
	 *            位置情報
	 * @param intermediateCheckInfo
	 *            位置情報
	 * @param outputRect3d
	 *            範囲情報
	 */
	private void process01(CheckInfo endCheckInfo,
			CheckInfo intermediateCheckInfo, Rect3d outputRect3d) {

		// The finally block restores the default cursor even if process02 throws.
		try {
			// //////////////////////////////////////////////
			// 実処理を行います。
			// //////////////////////////////////////////////
			process02(endCheckInfo, intermediateCheckInfo, outputRect3d);
		} finally {
			// 処理終了後にカーソルを既定に戻します。
			appMediator.getLandFrame().setCursor(new Cursor(0));
		}
	}

	/**
	 * ダイアログで指定された処理を順に実行します。<br>
	 * 
	 * @param startCheckInfo
	 *            位置情報
	 * @param centerCheckInfo
	 *            位置情報
	 * @param measureRect3d
	 *            範囲情報
	 */
	private void process02(CheckInfo startCheckInfo,
			CheckInfo centerCheckInfo, Rect3d measureRect3d) {

		String [] openCsv = BatchProcess0Dialog.getOpenCsv();
		if (openCsv == null || openCsv.length == 0) {
			// ダイヤログで、処理が指定されていません。
			landReport.report(
					4,
					"ダイアログで、処理が指定されていません");
			return;
		}

		// 続けて実行します。
		landReport.report(
				3,
				"処理の数 = " + openCsv.length);
		appMediator.showReportLastRow();

		List<DataSet> listhString = new ArrayList<DataSet>(openCsv.length);

		for(int ii=0; ii<openCsv.length; ii++) {
			// The start time is taken here, so the measured span covers only the process03 call
			// for this file.
			DataSet dataSet = new DataSet(openCsv[ii]);

			// 処理を実行します。
			boolean result = process03(openCsv[ii], startCheckInfo,
					centerCheckInfo, measureRect3d);
			// A failed entry stops the batch without being recorded; the entries that finished
			// before it are still reported below.
			if (!result) {
				break;
			}
			// A cancel seen here drops the current entry, and the check after the loop then skips
			// every timing report, including those of entries that already finished.
			if (measureCanceled) {
				break;
			}

			// 終了計測時刻を格納します。
			dataSet.recordEndTime();
			listhString.add(dataSet);
		}

		if (measureCanceled) {
			// 処理がキャンセルされた場合は、処理を中断します。
			return;
		}

		// 処理時間のレポートを出力します。
		if (!listhString.isEmpty()) {
			// Reports come out in the same order as the dialog's file list.
			int size = listhString.size();
			for (int ii=0; ii<size; ii++) {
			listhString.get(ii).report();
			}
		}

		return;
	}
	
		

	/**
	 * 指定された設定ファイル 1 件の処理を実行します。<br>
	 * 
	 * @param openCsv
	 *            ダイヤログで指定されたデータファイル
	 * @param startCheckInfo
	 *            位置情報
	 * @param centerCheckInfo
	 *            位置情報
	 * @param measureRect3d
	 *            範囲情報
	 * @return 失敗した場合は false。成功した場合は true
	 */
	private boolean process03(String openCsv, CheckInfo startCheckInfo,
			CheckInfo centerCheckInfo, Rect3d measureRect3d) {

		File fileOpen = new File(openCsv);

		if (!fileOpen.exists()) {
			// ファイルが存在しません。
			landReport.report(
					4,
					"ダイアログの設定ファイル「"
							+ fileOpen.getAbsolutePath()
							+ "」がありません");
			return false;
		}

		// gc3 拡張子のファイルは専用の処理で開きます。
		if (StringUtil.isSameExtension(fileOpen.getName(), "gc3")) {
			// If opening the gc3 file fails, processing goes on to the class-name lookup below
			// instead of returning.
			boolean result = MatrixInfoUtil.processOpenGc3(fileOpen,
					appMediator);
			if (result) {
				// 終了します。
				return true;
			}
		}

		String classNameAction = DialogInitUtil.getClassNameAction(fileOpen,
				landReport);
		if (classNameAction == null) {
			// クラス名がわかりません。
			return false;
		}

		Class<?> classAction = null;
		try {
			// The loaded class serves only to confirm that the name resolves and for the log line;
			// process04 receives the name string.
			classAction = Class.forName(classNameAction);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();

			landReport.report(
					4,
					"クラス名「"
							+ classNameAction
							+ "」からクラスを取得できません");
			return false;
		}
		
		Chk.wrt("BatchProcess0Action::process03 classAction = " + classAction.toString());


		boolean result = false;

		int keyMeasureType = AppOpt.getOptKeyType();
		// Only a default branch exists, so every key type takes the same path.
		switch (keyMeasureType) {
		default:
			result = process04(classNameAction, fileOpen);
			// The one-second pause runs only after a successful entry, so a failure or the last
			// success adds no wait before the loop decides what to do next.
			if (result) {
				// 次の処理の前に一時停止します。
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return result;

		}
	}

}
