/*
 * Rebuilds the attribute columns of chosen shape files whose six fields from o_key2 to o_segyo
 * (either case) have been displaced: each record's three-character O_EDA value is taken from the
 * end of its O_KEY2 value, and the field definitions are shifted one column left so that O_EDA
 * becomes the last of the six. actionPerformed runs on the calling thread, shows the dialog and
 * checks that every field exists, then hands the chosen data to a new thread. On that thread
 * runProcess calls processAll, which runs recoverData for each file through processDatas. All
 * changes are gathered in one GeoStateEdit, which is added to undo only if it holds something.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Vector3d;

/**
 * 新施業のO_EDA復元.
 */
public class ForestYamagataRecoverSegyouEdaAction extends MeasurableAction {

	//---------------------------------------------------------------
	// 定数

	/** メニュー名. */
	static final String MENU_NAME = "新施業のO_EDA復元";

	//---------------------------------------------------------------
	// メンバ変数

	/** アプリケーション調停者. */
	private AppMediator appMediator;

	/** 新施業のO_EDA復元ダイアログ. */
	private ForestYamagataRecoverSegyouEdaDialog forestYamagataRecoverSegyouEdaDialog;

	/** 連続チェック. */
	private int consecutiveChecked;

	/** 連続確認. */
	private int consecutiveConfirm;

	/**
	 * コンストラクタ.
	 *
	 * @param appMediator アプリケーション調停者
	 */
	public ForestYamagataRecoverSegyouEdaAction(AppMediator appMediator) {
		// The menu label gets a trailing ellipsis because choosing the item opens a dialog before
		// anything runs.
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * アクションが実行された時に呼ばれる.
	 *
	 * @param event イベント
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		// Called first on every invocation, so each run starts from fresh measuring state.
		super.measureInitialize();

		final SHPData[] shpDataArray = appMediator.getShpDataArray(false);
		if (shpDataArray == null) {
			appMediator.showWarningDialog(MENU_NAME,
				"シェープデータがありません");
			return;
		}
		if (shpDataArray.length < 1) {
			appMediator.showWarningDialog(MENU_NAME,
				"施業のシェープファイルが必要です");
			return;
		}
		String[] fileNames = new String[shpDataArray.length];
		for (int i = 0; i < shpDataArray.length; i++) {
			fileNames[i] = shpDataArray[i].getFileName();
		}

		appMediator.popReportPanel();

		// 新施業のO_EDA復元ダイアログ
		final LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, sized and centred only on the first run and reused afterwards;
		// initialize is still called each time so the list reflects the shape files loaded now.
		if (forestYamagataRecoverSegyouEdaDialog == null) {
			forestYamagataRecoverSegyouEdaDialog = new ForestYamagataRecoverSegyouEdaDialog(
				MENU_NAME,
				appMediator,
				landFrame);
			forestYamagataRecoverSegyouEdaDialog.initialize(fileNames);
			forestYamagataRecoverSegyouEdaDialog.pack();
			forestYamagataRecoverSegyouEdaDialog.setLocationToCenter(landFrame);
		} else {
			forestYamagataRecoverSegyouEdaDialog.initialize(fileNames);
		}
		forestYamagataRecoverSegyouEdaDialog.show();
		// On cancel the method returns before any data is touched or any thread is started.
		if (forestYamagataRecoverSegyouEdaDialog.isOK() == false) {  // キャンセル
			return;
		}

		// 対象シェープデータ
		final int[] indexSegyou = forestYamagataRecoverSegyouEdaDialog.getIndexSegyou();
		SHPData[] segyouData = new SHPData[indexSegyou.length];
		for (int i = 0; i < indexSegyou.length; i++) {
			segyouData[i] = shpDataArray[indexSegyou[i]];
		}

		// Every required field is checked in every chosen file before work starts, accepting
		// either the lowercase or the uppercase name; the first missing one stops the whole action
		// with a warning, so no file is changed.
		for (int i = 0; i < segyouData.length; i++) {

			if ((segyouData[i].getDbfData().hasFieldName("o_key2") == false)
				&& (segyouData[i].getDbfData().hasFieldName("O_KEY2") == false)) {
				appMediator.showWarningDialog(MENU_NAME,
					segyouData[i].getFileName() + 
					"にはフィールド[o_key2]がありません");
				return;
			}
			if ((segyouData[i].getDbfData().hasFieldName("o_keiku") == false)
				&& (segyouData[i].getDbfData().hasFieldName("O_KEIKU") == false)) {
				appMediator.showWarningDialog(MENU_NAME,
					segyouData[i].getFileName() + 
					"にはフィールド[o_keiku]がありません");
				return;
			}
			if ((segyouData[i].getDbfData().hasFieldName("o_city") == false)
				&& (segyouData[i].getDbfData().hasFieldName("O_CITY") == false)) {
				appMediator.showWarningDialog(MENU_NAME,
					segyouData[i].getFileName() + 
					"にはフィールド[o_city]がありません");
				return;
			}
			if ((segyouData[i].getDbfData().hasFieldName("o_rin") == false)
				&& (segyouData[i].getDbfData().hasFieldName("O_RIN") == false)) {
				appMediator.showWarningDialog(MENU_NAME,
					segyouData[i].getFileName() + 
					"にはフィールド[o_rin]がありません");
				return;
			}
			if ((segyouData[i].getDbfData().hasFieldName("o_sho") == false)
				&& (segyouData[i].getDbfData().hasFieldName("O_SHO") == false)) {
				appMediator.showWarningDialog(MENU_NAME,
					segyouData[i].getFileName() + 
					"にはフィールド[o_sho]がありません");
				return;
			}
			if ((segyouData[i].getDbfData().hasFieldName("o_segyo") == false)
				&& (segyouData[i].getDbfData().hasFieldName("O_SEGYO") == false)) {
				appMediator.showWarningDialog(MENU_NAME,
					segyouData[i].getFileName() + 
					"にはフィールド[o_segyo]がありません");
				return;
			}
		}

		// Clears any earlier status bar message before the background run posts its own.
		appMediator.messageToStatusbar(null);

		// 別スレッドで実行
		spawn(segyouData);

		// Returns as soon as the thread starts; the rest of the work continues off the calling
		// thread.
		return;
	}

	/**
	 * 別スレッドで実行.
	 *
	 * @param segyouData 新施業のシェープ
	 */
	private void spawn(SHPData[] segyouData) {
		// A final local is captured by the anonymous Runnable; it refers to the same array as the
		// parameter.
		final SHPData[] copySegyouData = segyouData;
		Runnable task = new Runnable() {
			@Override
			public void run() {
				runProcess(copySegyouData);
			}
		};
		new Thread(task).start();  // 別スレッドで実行
	}

	/**
	 * 実行.
	 *
	 * @param segyouData 新施業のシェープ
	 */
	private void runProcess(SHPData[] segyouData) {
		// カーソルを変更
		LandFrame landFrame = appMediator.getLandFrame();
		// The current cursor is saved here and put back in the finally block, even after an error.
		Cursor cursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		// 監視開始
		new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());

		try {
			// Only OutOfMemoryError is caught; it is reported in the log and in a dialog instead
			// of ending the thread without notice.
			processAll(segyouData);  // 実行

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();

			final LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING,
				"メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");

		} finally {
			landFrame.setCursor(cursor);  // カーソルを復元
			// Set in finally so the inherited completion flag is raised whether processAll returns
			// normally, runs out of memory or throws anything else.
			measureProcessDone = true;    // 終了
		}
		return;
	}

	/**
	 * すべてのデータに実行.
	 *
	 * @param segyouData 新施業のシェープ
	 */
	private void processAll(SHPData[] segyouData) {
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");

		// 総合チェック
		CheckInfo checkInfoChecked1 = new CheckInfo(1000);
		CheckInfo checkInfoConfirm = new CheckInfo(1000);

		final Vector3d offsetVector = appMediator.getOffsetVector();
		GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);
		GeoStateEdit edit = new GeoStateEdit(geoStateInfo, MENU_NAME);

		// すべてのシェープデータ
		processDatas(segyouData, checkInfoChecked1, checkInfoConfirm, edit);

		// After a cancel the check lists are not handed to the mediator, but the table, status and
		// undo steps below still run for whatever was changed.
		if (measureCanceled == true) {  // キャンセル
			landReport.report(Reportable.WARNING,
				"処理が途中でキャンセルされました");

		} else {
			appMediator.setCheckInfoChecked2(null);
			appMediator.setCheckInfoChecked1(checkInfoChecked1, MENU_NAME);
			appMediator.setCheckInfoConfirm(checkInfoConfirm);

			// Only one coordinate list is shown: the checked list if it has entries, otherwise the
			// confirm list.
			if (checkInfoChecked1.size() > 0) {
				appMediator.popCoordListPanelChecked1();  // 座標リスト表示
			} else if (checkInfoConfirm.size() > 0) {
				appMediator.popCoordListPanelConfirm();  // 座標リスト表示
			}
		}

		appMediator.updateShpFileTablePanel();
		appMediator.updateEditStatus();

		appMediator.getSelectManager().updateInfo();

		// 編集を記憶
		edit.end();
		if (edit.isEmpty() == false) {
			appMediator.addUndoableEdit(edit, false);
			appMediator.draw2D();
			appMediator.updateDraw();
		}

		// メモリ情報を出力
		performance.report(landReport);
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR,
			performance.getMemoryInformation(true));
		appMediator.messageToStatusbar(MENU_NAME + "終了");
		appMediator.showReportLastRow();  // レポート末行表示

		return;
	}

	/**
	 * すべてのシェープデータを実行.
	 *
	 * @param segyouData 新施業のシェープ
	 * @param checkInfoChecked 総合チェック
	 * @param checkInfoConfirm 総合確認
	 * @param edit 編集
	 * @return すべて成功した場合 true
	 */
	private boolean processDatas(SHPData[] segyouData, 
			CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm, GeoStateEdit edit) {
		boolean result = true;

		// Every file is processed even after one fails; the result is false if any recoverData
		// call returned false.
		for (int i = 0; i < segyouData.length; i++) {
			if (recoverData(segyouData[i], checkInfoChecked, checkInfoConfirm, edit) == false) {
				result = false;
			}
		}

		return result;
	}

	/**
	 * 1つのシェープデータのO_EDAを復元.
	 *
	 * @param data 新施業のシェープ
	 * @param checkInfoChecked 総合チェック
	 * @param checkInfoConfirm 総合確認
	 * @param edit 編集
	 * @return 復元できた場合 true
	 */
	private boolean recoverData(SHPData data,
			CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm, GeoStateEdit edit) {
		final LandReport landReport = appMediator.getLandReport();
		final DBFData dbfData = data.getDbfData();

		// The presence of lowercase o_keiku alone decides whether all seven field names used below
		// are lowercase or uppercase.
		final boolean parcelCheckedFlag = dbfData.hasFieldName("o_keiku");
		final String SEGYO_KEY2 = (parcelCheckedFlag == true) ? "o_key2" : "O_KEY2";
		final String SEGYO_KEIKU = (parcelCheckedFlag == true) ? "o_keiku" : "O_KEIKU";
		final String SEGYO_CITY = (parcelCheckedFlag == true) ? "o_city" : "O_CITY";
		final String SEGYO_RIN = (parcelCheckedFlag == true) ? "o_rin" : "O_RIN";
		final String SEGYO_SHO = (parcelCheckedFlag == true) ? "o_sho" : "O_SHO";
		final String SEGYO_SEGYO = (parcelCheckedFlag == true) ? "o_segyo" : "O_SEGYO";
		final String SEGYO_EDA = (parcelCheckedFlag == true) ? "o_eda" : "O_EDA";

		// o_key2〜o_segyo
		final int indexKey2 = dbfData.getColumnIndex(SEGYO_KEY2);
		final int indexSegyo = dbfData.getColumnIndex(SEGYO_SEGYO);
		// The six fields must be adjacent and in order: for example with O_KEY2 at column 10 and
		// O_SEGYO at 15, 15 - 10 + 1 = 6 passes, while any other gap leaves the file untouched
		// with a warning.
		if (indexSegyo - indexKey2 + 1 != 6) {
			if (parcelCheckedFlag == true) {
				landReport.report(Reportable.WARNING,
					data.getFileName() + 
					"の「o_key2」と「o_segyo」の間が6項目ではありません");
			} else {
				landReport.report(Reportable.WARNING,
					data.getFileName() + 
					"の「O_KEY2」と「O_SEGYO」の間が6項目ではありません");
			}
			return false;
		}

		// recordArrayAlive
		final SHPRecord[] recordArrayAlive = data.getRecordArrayAlive();
		// With no live records the method returns false before any field or value is changed.
		if (recordArrayAlive == null) {
			return false;
		}

		String[] fieldPartValueKeiku = new String[recordArrayAlive.length];
		String[] fieldPartValueCity = new String[recordArrayAlive.length];
		String[] fieldPartValueRin = new String[recordArrayAlive.length];
		String[] fieldPartValueSho = new String[recordArrayAlive.length];
		String[] fieldPartValueSegyo = new String[recordArrayAlive.length];
		String[] fieldPartValueEda = new String[recordArrayAlive.length];
		for (int recNo = 0; recNo < recordArrayAlive.length; recNo++) {
			// Both branches read the same names, because the case was already chosen through
			// parcelCheckedFlag.
			if (parcelCheckedFlag == true) {
				fieldPartValueKeiku[recNo] = recordArrayAlive[recNo].getAttributeString(SEGYO_KEIKU);
				fieldPartValueCity[recNo] = recordArrayAlive[recNo].getAttributeString(SEGYO_CITY);
				fieldPartValueRin[recNo] = recordArrayAlive[recNo].getAttributeString(SEGYO_RIN);
				fieldPartValueSho[recNo] = recordArrayAlive[recNo].getAttributeString(SEGYO_SHO);
				fieldPartValueSegyo[recNo] = recordArrayAlive[recNo].getAttributeString(SEGYO_SEGYO);
			} else {
				fieldPartValueKeiku[recNo] = recordArrayAlive[recNo].getAttributeString(SEGYO_KEIKU);
				fieldPartValueCity[recNo] = recordArrayAlive[recNo].getAttributeString(SEGYO_CITY);
				fieldPartValueRin[recNo] = recordArrayAlive[recNo].getAttributeString(SEGYO_RIN);
				fieldPartValueSho[recNo] = recordArrayAlive[recNo].getAttributeString(SEGYO_SHO);
				fieldPartValueSegyo[recNo] = recordArrayAlive[recNo].getAttributeString(SEGYO_SEGYO);
			}
			// O_EDAはO_KEY2の末尾3文字
			final String key2 = recordArrayAlive[recNo].getAttributeString(SEGYO_KEY2);
			// Example: a key2 of ABC12345 gives 345; a null key2 or one shorter than three
			// characters leaves the O_EDA value null.
			if ((key2 != null) && (key2.length() >= 3)) {
				int len = key2.length();
				fieldPartValueEda[recNo] = key2.substring(len - 3, len);
			}
		}

		// フィールドを1つ前に詰め、末尾をO_EDAにする
		dbfData.storeState(edit.getPreState());
		// Each definition moves one column left: with O_KEY2 at 10, columns 11 to 15 move into 10
		// to 14, which drops the O_KEY2 definition and frees column 15.
		int dstIndex = indexKey2;
		for (int srcIndex = indexKey2 + 1; srcIndex <= indexSegyo; srcIndex++) {
			dbfData.setFieldName(dstIndex, dbfData.getFieldName(srcIndex));
			dbfData.setFieldType(dstIndex, dbfData.getFieldType(srcIndex));
			dbfData.setFieldLength(dstIndex, dbfData.getFieldLength(srcIndex));
			++dstIndex;
		}
		// The freed last column becomes a three-character character field, matching the
		// three-character values taken from key2.
		dbfData.setFieldName(indexSegyo, SEGYO_EDA);
		dbfData.setFieldType(indexSegyo, 'C');
		dbfData.setFieldLength(indexSegyo, 3);

		// 値を復元
		for (int recNo = 0; recNo < recordArrayAlive.length; recNo++) {
			// Each record's state is stored in the edit before its attributes change, so that
			// record can also be undone.
			recordArrayAlive[recNo].storeState(edit.getPreState());
			recordArrayAlive[recNo].setAttributeMisc(indexKey2 + 0, fieldPartValueKeiku[recNo], landReport);
			recordArrayAlive[recNo].setAttributeMisc(indexKey2 + 1, fieldPartValueCity[recNo], landReport);
			recordArrayAlive[recNo].setAttributeMisc(indexKey2 + 2, fieldPartValueRin[recNo], landReport);
			recordArrayAlive[recNo].setAttributeMisc(indexKey2 + 3, fieldPartValueSho[recNo], landReport);
			recordArrayAlive[recNo].setAttributeMisc(indexKey2 + 4, fieldPartValueSegyo[recNo], landReport);
			recordArrayAlive[recNo].setAttributeMisc(indexKey2 + 5, fieldPartValueEda[recNo], landReport);

			// The same values go into the DBF table by row number as well, so the table and the
			// record objects hold the same attributes.
			dbfData.setAttributeMisc(recNo, indexKey2 + 0, fieldPartValueKeiku[recNo], landReport);
			dbfData.setAttributeMisc(recNo, indexKey2 + 1, fieldPartValueCity[recNo], landReport);
			dbfData.setAttributeMisc(recNo, indexKey2 + 2, fieldPartValueRin[recNo], landReport);
			dbfData.setAttributeMisc(recNo, indexKey2 + 3, fieldPartValueSho[recNo], landReport);
			dbfData.setAttributeMisc(recNo, indexKey2 + 4, fieldPartValueSegyo[recNo], landReport);
			dbfData.setAttributeMisc(recNo, indexKey2 + 5, fieldPartValueEda[recNo], landReport);
		}

		return true;
	}
}
