/*
 * Sets ownership attributes on the selected shapefiles from four CSV files: the owner CSV, the
 * ownership form CSV, the city code CSV and the old city code CSV. actionPerformed shows the
 * dialog on the calling thread and hands the chosen shapefiles to a new worker thread. On that
 * thread process0 through process5 run in a chain: load all four CSVs into maps, then visit each
 * shapefile, then each alive record, then set the residence field. Every change is logged to a
 * confirm list and recorded into one GeoStateEdit so that the whole run can be undone. Problems
 * that stop a value from being set go to a separate check list. The two running counters number
 * the entries of these lists and are shared by process3, process4 and process5.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.HashMap;

import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPApplicationUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 秋田森林所有者CSVで、所有情報設定する処理
 * 
 * <pre>
 * 森林所有者CSV、所有形態CSV、市町村コードCSV、旧市町村コードCSVを読みこみ、
 * 対象シェープファイルの各レコードの
 *   所有者在不
 *   所有形態森、所有形態土
 *   所有者氏名
 *   旧市町村
 * を設定し、変更箇所と確認が必要な箇所を一覧にする
 * </pre>
 */
public class ForestAkitaUpdateOwnerAction extends MeasurableAction {
	/** メニュー */
	private static final String MENU_NAME = "所有情報設定";
	
	/** 市町村 */
	private static final String FIELD_NAME_SHICHOSON = "市町村";
	/** 旧市町村 */
	private static final String FIELD_NAME_KYUSHICHOSON = "旧市町村";
	/** 所有者コード */
	private static final String FIELD_NAME_OWNER_CODE = "所有者コー";
	/** 所有者名 */
	private static final String FIELD_NAME_OWNER_NAME = "所有者氏名";
	/** 所有者在不在 */
	private static final String FIELD_NAME_ZAI_FUZAI = "所有者在不";
	/** 所有森林形態 */
	private static final String FIELD_NAME_KEITAI_SINRIN = "所有形態森";
	/** 所有地目形態 */
	private static final String FIELD_NAME_KEITAI_TOCHI = "所有形態土";
	/** 分収林 */
	private static final String FIELD_NAME_BUNSYURIN = "分収林";
	
	/** 所有者データCSV 所有者名 列インデックス */
	private static final int INDEX_OWNER_NAME = 1;
	/** 所有者データCSV 所有者名カナ 列インデックス */
	private static final int INDEX_OWNER_KANA = 2;
	/** 所有者データCSV 所有者都道府県 列インデックス */
	private static final int INDEX_PREFECTURE = 4;
	/** 所有者データCSV 所有者市町村 列インデックス */
	private static final int INDEX_CITY = 5;
	/** 所有者データCSV 所有形態CSVを使うかどうかの判定列インデックス('1'で始まれば使う) */
	private static final int INDEX_PUBLIC = 14;
	
	/** 所有者在不在に設定する値 在 */
	private static final String ZAIFUZAI_ZAI = null;
	
	/** 所有者在不在に設定する値 不在(郡内住) */
	private static final int ZAIFUZAI_2 = 2;
	/** 所有者在不在に設定する値 不在(県内住) */
	private static final int ZAIFUZAI_3 = 3;
	/** 所有者在不在に設定する値 不在(県外住) */
	private static final int ZAIFUZAI_4 = 4;

	/**
	 * コンストラクタ
	 * 
	 * @param appMediator 本体
	 */
	public ForestAkitaUpdateOwnerAction(AppMediator appMediator) {
		// The menu label is the menu name followed by an ellipsis.
		super(MENU_NAME + "...");

		// Stored so that every later step reaches the shapes, the report, the dialog owner and the
		// undo stack through this mediator.
		this.appMediator = appMediator;
	}

	/**
	 * 本体
	 */
	private AppMediator appMediator;
	
	/**
	 *秋田森林所有者で、所有情報設定ダイアログ
	 */
	private ForestAkitaUpdateOwnerDialog forestAkitaUpdateOwnerDialog;

	/**
	 * アクションイベント処理
	 * 
	 * @param e アクションイベント
	 */
	public void actionPerformed(ActionEvent e) {
		
		// Resets the measuring state inherited from MeasurableAction before a new run, so a cancel
		// or done flag from an earlier run does not carry over.
		super.measureInitialize();

		// When there is no shape data at all, the user gets a warning and no dialog opens.
		SHPData[] shpDataArray = appMediator.getShpDataArray(false);
		if (shpDataArray == null) {
			appMediator.showWarningDialog(MENU_NAME ,"シェープデータがありません");
	      return;
		}
		
		// The dialog lists files by name in the same order as shpDataArray, so an index the dialog
		// returns can be used directly on shpDataArray.
		String[] shpDataName = new String[shpDataArray.length];
		for (int i = 0; i < shpDataArray.length; ++i) {
			shpDataName[i] = shpDataArray[i].getFileName();
		}

		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built and centred only once; later calls reuse it and re-initialize it
		// with the current file names, so the list follows files added or removed since.
		if (forestAkitaUpdateOwnerDialog == null) {
			forestAkitaUpdateOwnerDialog = new ForestAkitaUpdateOwnerDialog(MENU_NAME, appMediator);
	      forestAkitaUpdateOwnerDialog.initialize(shpDataName);
	      forestAkitaUpdateOwnerDialog.pack();
	      forestAkitaUpdateOwnerDialog.setLocationToCenter(landFrame);
	   } else {
	      forestAkitaUpdateOwnerDialog.initialize(shpDataName);
	   }
		forestAkitaUpdateOwnerDialog.show();
		// Nothing runs when the dialog was cancelled or when no file was selected.
		if (forestAkitaUpdateOwnerDialog.isOK() == false) {
			return;
		}

		int[] indexShouhan = forestAkitaUpdateOwnerDialog.getIndexShouhan();
		if (indexShouhan == null || indexShouhan.length == 0) {
			return;
		}

		// Turns the selected indexes into SHPData objects. For example, indexes {2, 0} give
		// shpDataArray[2] and then shpDataArray[0].
		SHPData[] shpDataShouhan = new SHPData[indexShouhan.length];
		for (int i = 0; i < indexShouhan.length; ++i) {
			shpDataShouhan[i] = shpDataArray[indexShouhan[i]];
		}

		// Clears the status bar and brings the report panel forward before the worker starts
		// writing to them.
		appMediator.messageToStatusbar(null);
		appMediator.popReportPanel();

		// 処理スレッド起動
		spawn(shpDataShouhan);
	}

	/**
	 * スレッドで処理をする
	 * 
	 * @param shpDataShouhan 対象シェープデータ
	 */
	private void spawn(final SHPData[] shpDataShouhan) {
		// The whole run executes inside this Runnable, so actionPerformed returns at once and the
		// calling thread stays free while records are processed.
		Runnable handler = new Runnable() {
			public void run() {
				process0(shpDataShouhan);
			}
		};
		new Thread(handler).start();
	}

	// 作業用変数
	
	/** 連続チェック件数 */
	private int consecutiveChecked;
	/** 連続確認件数 */
	private int consecutiveConfirm;
	
	
	/**
	 * 作業処理をする
	 */
	private void process0(SHPData[] shpDataShouhan) {
		// Keeps the current cursor so that the finally block can restore it, whether the run ends
		// normally or runs out of memory.
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor landFrameCursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			// Starts the progress monitor for this action. It is given the measure fields that
			// process3 updates.
			MonitorMulti monitor = new MonitorMulti(this, MENU_NAME);
			monitor.spawn(appMediator.getLandFrame());

			process1(shpDataShouhan);
			
		} catch (OutOfMemoryError error) {
			// On OutOfMemoryError the run stops, and a warning goes both to the report and to a
			// dialog. Edits already made to records before the error are not registered for undo,
			// because process1 did not reach that step.
			System.gc(); // try recovery

			LandReport report = appMediator.getLandReport();
			report
					.report(Reportable.WARNING,
					"メモリ不足のため所有情報設定が実行できませんでした");
            report.report(Reportable.SEPARATOR, null);

			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			// Runs on every exit path. Setting measureProcessDone marks the run as finished for
			// the measuring code.
			landFrame.setCursor(landFrameCursor);
			measureProcessDone = true;
		}
	}
	
	/**
	 * 作業処理を検査、attribute修正をする
	 */
	private void process1(SHPData[] shpDataShouhan) {

		// Created before any work so that its report at the end covers the whole run.
		Performance performance = new Performance();

		LandReport report = appMediator.getLandReport();
		String actionLabel = MENU_NAME;
		report.report(Reportable.REPORT, actionLabel + "開始...");
		appMediator.messageToStatusbar(actionLabel + "開始...");

		// チェック一覧と確認一覧
		CheckInfo checkInfo = new CheckInfo(1000);
		// Two lists are kept. The check list holds records whose values could not be decided. The
		// confirm list holds every value that was changed.
		CheckInfo confirmInfo = new CheckInfo(1000);

		GeoStateInfo geoStateInfo = new GeoStateInfo(appMediator.getOffsetVector());
		// A single edit collects the prior state of every record changed in this run, so that one
		// undo reverts all of them.
		GeoStateEdit mainEdit = new GeoStateEdit(geoStateInfo, actionLabel);

		process2(shpDataShouhan, checkInfo, confirmInfo, mainEdit);

		// measureCanceled is set from outside this class. After a cancel the views are still
		// refreshed, and changes already made are still registered for undo below.
		if (measureCanceled == true) {
			report.report(Reportable.REPORT, "処理を途中でキャンセルしました");
		}

		appMediator.updateShpFileTablePanel();
		appMediator.updateEditStatus();
		appMediator.draw2D();
		appMediator.updateDraw();

		performance.report(report);
		report.report(Reportable.REPORT, actionLabel + "終了");
		report.report(Reportable.SEPARATOR, performance
				.getMemoryInformation(true));
		appMediator.messageToStatusbar(actionLabel + "終了");

		// The check and confirm lists are published only when the run was not cancelled. The check
		// list panel takes priority: the confirm panel pops up only when there are no check
		// entries.
		if (measureCanceled == false) {
			appMediator.setCheckInfoChecked2(null);
			appMediator.setCheckInfoChecked1(checkInfo,
					"所有情報設定");
			appMediator.setCheckInfoConfirm(confirmInfo);
			if (checkInfo.size() > 0) {
				appMediator.popCoordListPanelChecked1();
			} else if (confirmInfo.size() > 0) {
				appMediator.popCoordListPanelConfirm();
			}
		}
		
		// 変更を取り消し可能な編集として登録する
		mainEdit.end();
		// The edit is added to the undo stack only if at least one record had its state stored
		// into it.
		if (mainEdit.isEmpty() != true) {
			appMediator.addUndoableEdit(mainEdit, false);
			appMediator.getSelectManager().updateInfo();
			appMediator.draw2D();
			appMediator.updateDraw();
		}

		appMediator.showReportLastRow();
	}
	
	/**
	 * CSVを読みこみ、シェープファイル単位に処理をする
	 */
	private void process2(SHPData[] shpDataShouhan, CheckInfo checkInfo, CheckInfo confirmInfo, GeoStateEdit rootEdit) {
		// The four CSVs are read in a fixed order, and a null from any reader ends the run before
		// any record is touched. Each reader reports its own reason for failing.
		LandReport report = appMediator.getLandReport();
		// 所有者CSVを読みこむ
		HashMap mapOwner = readCsvOwner();
		if (mapOwner == null) {
			return;
		}
		// フォームCSVを読みこむ
		HashMap mapForm = readCsvForm();
		if (mapForm == null) {
			return;
		}
		// 市町村CSVを読みこむ
		HashMap mapCityCode = readCsvCityCode();
		if (mapCityCode == null) {
			return;
		}
		// 旧市町村コードCSVを読みこむ
		HashMap mapCityOld = readCsvCityOld();
		if (mapCityOld == null) {
			return;
		}
		// 対象シェープファイルすべて処理する
		for (int i = 0; i < shpDataShouhan.length; i++) {
			// All shapefiles share the same maps, the same lists and the same root edit.
			process3(shpDataShouhan[i], mapOwner, mapForm, mapCityCode, mapCityOld, checkInfo, confirmInfo, rootEdit);
		}
	}

	
	/**
	 * シェープファイル単位の処理をする
	 */
	private void process3(SHPData shpDataShouhan, HashMap mapOwner, HashMap mapForm, HashMap mapCityCode, HashMap mapCityOld, CheckInfo checkInfo, CheckInfo confirmInfo, GeoStateEdit rootEdit) {
		LandReport report = appMediator.getLandReport();
		
		// A file missing any of these five fields is skipped with a warning, and the other files
		// are still processed. The fields 市町村 and 旧市町村 are not checked here; process4 and process5
		// test their values for each record.
		DBFData dbfData = shpDataShouhan.getDbfData();
		// 必要なフィールドチェック
		if (dbfData.hasFieldName(FIELD_NAME_OWNER_CODE) == false) {
			report.report(Reportable.WARNING, shpDataShouhan.getFileName() + "にはフィールド[" + FIELD_NAME_OWNER_CODE + "]がありません");
			return;
		}
		if (dbfData.hasFieldName(FIELD_NAME_OWNER_NAME) == false) {
			report.report(Reportable.WARNING, shpDataShouhan.getFileName() + "にはフィールド[" + FIELD_NAME_OWNER_NAME + "]がありません");
			return;
		}
		if (dbfData.hasFieldName(FIELD_NAME_ZAI_FUZAI) == false) {
			report.report(Reportable.WARNING, shpDataShouhan.getFileName() + "にはフィールド[" + FIELD_NAME_ZAI_FUZAI + "]がありません");
			return;
		}
		if (dbfData.hasFieldName(FIELD_NAME_KEITAI_SINRIN) == false) {
			report.report(Reportable.WARNING, shpDataShouhan.getFileName() + "にはフィールド[" + FIELD_NAME_KEITAI_SINRIN + "]がありません");
			return;
		}
		if (dbfData.hasFieldName(FIELD_NAME_KEITAI_TOCHI) == false) {
			report.report(Reportable.WARNING, shpDataShouhan.getFileName() + "にはフィールド[" + FIELD_NAME_KEITAI_TOCHI + "]がありません");
			return;
		}
		// Only alive records are visited. A null array skips the file with a warning.
		SHPRecord[] recordArray = shpDataShouhan.getRecordArrayAlive();
		if (recordArray == null) {
			report.report(Reportable.WARNING, shpDataShouhan.getFileName() + "にはレコードがありません");
			return;
		}

		// 連続件数
		consecutiveChecked = 0;
		// Both counters restart at zero for each shapefile, so list numbering starts over with
		// every file.
		consecutiveConfirm = 0;
		// 表示用
		measureString0 = shpDataShouhan.getFileName();
		// measureString0, measureCountAll and measureCountCurrent feed the progress display: the
		// file name, the record total and the current index.
		measureCountAll = recordArray.length;
		// 全レコード検査
		for (int i = 0; i < recordArray.length; i++) {
			// Cancel is polled once per record. Once it is set, every remaining file also returns
			// at its first record.
			if (measureCanceled == true) {
				return;
			}
			// 表示用
			measureCountCurrent = i;
			// 検査
			process4(recordArray[i], mapOwner, mapForm, mapCityCode, mapCityOld, checkInfo, confirmInfo, rootEdit);
		} // レコード
	}
	

	/**
	 * レコード単位に処理をする
	 */
	private void process4(SHPRecord targetRecord, HashMap mapOwner, HashMap mapForm, HashMap mapCityCode, HashMap mapCityOld, CheckInfo checkInfo, CheckInfo confirmInfo, GeoStateEdit rootEdit) {
		LandReport report = appMediator.getLandReport();
		// 表示位置
		SHPElem infoElemTarget = targetRecord.getFirstAliveElem();
		Point3d pointTarget = targetRecord.getInsidePoint(); // 重心ではなく代表点
		
		// 所有者コード根拠に
		String ownerCodeTarget = targetRecord.getAttributeString(FIELD_NAME_OWNER_CODE);
		// The owner code is the key into both the owner map and the form map. A record with no
		// code gets only a check entry and no changes.
		if (ownerCodeTarget == null || ownerCodeTarget.length() == 0) {
			checkInfo.addInfo(++this.consecutiveChecked,
					targetRecord.getFileName() + " " + "フィールド[" + FIELD_NAME_OWNER_CODE + "]が空白です" +
					SHPApplicationUtil.getInfoString(targetRecord, false),
					infoElemTarget, pointTarget);
			return;
		}
		// 所有者データCSVから情報を取得する
		String[] rowOwner = (String[]) mapOwner.get(ownerCodeTarget);
		// An owner code that is not in the owner CSV also gets only a check entry, and the record
		// stays unchanged.
		if (rowOwner == null) {
			checkInfo.addInfo(++this.consecutiveChecked,
					targetRecord.getFileName() + " " + "所有者コード[" + ownerCodeTarget + "]が森林所有者CSVにありません" +
					SHPApplicationUtil.getInfoString(targetRecord, false),
					infoElemTarget, pointTarget);
			return;
		}
		
		// 分収林は読むだけで変更しない
		targetRecord.getAttributeInt(FIELD_NAME_BUNSYURIN);
		
		// 所有森林形態の現在値
		int keitaiSinrinTarget = targetRecord.getAttributeInt(FIELD_NAME_KEITAI_SINRIN);
		
		// 所有者在不を設定する
		process5(
			targetRecord,
			infoElemTarget,
			pointTarget,
			ownerCodeTarget,
			rowOwner,
			mapCityCode,
			mapCityOld,
			checkInfo,
			confirmInfo,
			rootEdit);

		// 所有形態CSVの行
		DataSetForm dataSetForm = (DataSetForm) mapForm.get(ownerCodeTarget);

		// 判定列が'1'で始まる場合は所有形態CSVの値を設定し、それ以外は71にする
		if (
			(rowOwner.length > INDEX_PUBLIC && rowOwner[INDEX_PUBLIC] != null && rowOwner[INDEX_PUBLIC].length() > 0 && rowOwner[INDEX_PUBLIC].charAt(0) == '1')
			) {
			
			// 所有形態CSVの行がある場合
			if (dataSetForm != null) {
				// 所有形態森が2,11,12以外なら所有形態CSVの値にする
				if (keitaiSinrinTarget != 2 && keitaiSinrinTarget != 11 && keitaiSinrinTarget != 12) {
					// When the form row is used, 所有形態森 is overwritten with its value only if the
					// current value is not 2, 11 or 12; 所有形態土 is written in every case. For
					// example, a current 森 of 11 with a form row {30, 40} keeps 11 but sets 土 to
					// 40.
					int sinrinTarget = targetRecord.getAttributeInt(FIELD_NAME_KEITAI_SINRIN);
					// Writing happens only when the value differs, so running again over already
					// updated data adds no confirm entries.
					if (sinrinTarget != dataSetForm.sinrin) {
						confirmInfo.addInfo(++this.consecutiveConfirm, 
							targetRecord.getFileName()
							+ " " + "所有形態森 "
							+ (targetRecord.hasAttributeValue(FIELD_NAME_KEITAI_SINRIN) ? Integer.toString(sinrinTarget) : "空白")
							+ "->" + dataSetForm.sinrin
							+ SHPApplicationUtil.getInfoString(targetRecord, false),
							infoElemTarget, pointTarget);
						// 更新
						targetRecord.storeState(rootEdit.getPreState());
						// storeState is called just before each set so that the root edit holds
						// the record's state from before the change. The same pattern repeats
						// before every write in this class.
						targetRecord.setAttributeInt(FIELD_NAME_KEITAI_SINRIN, dataSetForm.sinrin);
					}
				}
				
				// 所有形態土 is compared and written without the 2/11/12 guard that protects 森.
				int tochiTarget = targetRecord.getAttributeInt(FIELD_NAME_KEITAI_TOCHI);
				if (tochiTarget != dataSetForm.tochi) {
					confirmInfo.addInfo(++this.consecutiveConfirm, 
							targetRecord.getFileName()
							+ " " + "所有形態土 "
							+ (targetRecord.hasAttributeValue(FIELD_NAME_KEITAI_TOCHI) ? Integer.toString(tochiTarget) : "空白")
							+ "->" + dataSetForm.tochi
							+ SHPApplicationUtil.getInfoString(targetRecord, false),
							infoElemTarget, pointTarget);
					// 更新
					targetRecord.storeState(rootEdit.getPreState());
					targetRecord.setAttributeInt(FIELD_NAME_KEITAI_TOCHI, dataSetForm.tochi);
				}
			} else {
				// When the public column starts with '1' but the form CSV has no row for this
				// owner code, a check entry is added and both ownership form fields are left as
				// they are.
				checkInfo.addInfo(++this.consecutiveChecked, 
						targetRecord.getFileName() 
						+ " " + "森林所有者CSVの所有者コード[" + ownerCodeTarget + "]から所有形態の行が特定できません"
						+ SHPApplicationUtil.getInfoString(targetRecord, false),				
						infoElemTarget, pointTarget);
			}
			} else {
				// When the owner row's public column is missing, empty or does not start with '1',
				// both 森 and 土 are set to 71, whatever their current values are.
				int keitaiSinrinTarget_71 = targetRecord.getAttributeInt(FIELD_NAME_KEITAI_SINRIN);
				if (keitaiSinrinTarget_71 != 71) {
					confirmInfo.addInfo(++this.consecutiveConfirm,
							targetRecord.getFileName() + " " +
							"所有形態森 " +
							(targetRecord.hasAttributeValue(FIELD_NAME_KEITAI_SINRIN) ? Integer
									.toString(keitaiSinrinTarget_71)
									: "空白") + "->" + "71"
							+ SHPApplicationUtil.getInfoString(targetRecord, false),
							infoElemTarget, pointTarget);
					
					// 更新
					targetRecord.storeState(rootEdit.getPreState());
					targetRecord.setAttributeInt(FIELD_NAME_KEITAI_SINRIN, 71);
				}
				
				int keitaiTochiTarget = targetRecord.getAttributeInt(FIELD_NAME_KEITAI_TOCHI);
				if (keitaiTochiTarget != 71) {
					confirmInfo.addInfo(++this.consecutiveConfirm,
							targetRecord.getFileName() + " " +
							"所有形態土 " +
							(targetRecord.hasAttributeValue(FIELD_NAME_KEITAI_TOCHI) ? Integer
									.toString(keitaiTochiTarget)
									: "空白") + "->" + "71"
							+ SHPApplicationUtil.getInfoString(targetRecord, false),
							infoElemTarget, pointTarget);
					
					// 更新
					targetRecord.storeState(rootEdit.getPreState());
					targetRecord.setAttributeInt(FIELD_NAME_KEITAI_TOCHI, 71);
				}
			}
			
			// 所有森林形態が[2,11,12]以外なら所有者氏名をCSVの所有者名カナにする
			int keitaiSinrinTarget2 = targetRecord.getAttributeInt(FIELD_NAME_KEITAI_SINRIN);
			// 森 is read again here, after the updates above, so a value the form CSV just wrote
			// counts. For example, a form 森 of 12 written in this pass stops the name from being
			// replaced.
			if (keitaiSinrinTarget2 != 2 && keitaiSinrinTarget2 != 11 && keitaiSinrinTarget2 != 12) {
							
				// The kana name column must be present and non-empty. Otherwise a check entry is
				// added and the name field is left unchanged.
				if (rowOwner.length > INDEX_OWNER_KANA && rowOwner[INDEX_OWNER_KANA] != null
						&& rowOwner[INDEX_OWNER_KANA].length() > 0) {
					String ownerNameTarget = targetRecord.getAttributeString(FIELD_NAME_OWNER_NAME);
					// An empty or null current name always differs from the non-empty kana, so it
					// is replaced and shown as (空白) in the confirm entry.
					if (!(ownerNameTarget != null && ownerNameTarget.compareTo(rowOwner[INDEX_OWNER_KANA]) == 0)) {
						confirmInfo.addInfo(++this.consecutiveConfirm, 
								targetRecord.getFileName()
								+ " " + "所有者氏名 "
								+ ((ownerNameTarget != null && ownerNameTarget.length() != 0) ? "[" + ownerNameTarget + "]" : "(空白)")
								+ "->[" + rowOwner[INDEX_OWNER_KANA] + "]"
								+ SHPApplicationUtil.getInfoString(targetRecord, false),
								infoElemTarget, pointTarget);
						// 更新
						targetRecord.storeState(rootEdit.getPreState());
						// Sets the name through the string form of the setter, with the kana taken
						// unchanged from the owner CSV.
						targetRecord.setAttributeMisc(FIELD_NAME_OWNER_NAME, rowOwner[INDEX_OWNER_KANA], report);
					}
				} else {
					checkInfo.addInfo(++this.consecutiveChecked, 
							targetRecord.getFileName() + " " +
							"森林所有者CSVの所有者コード[" + ownerCodeTarget + "]の所有者氏名カナが空白です"
							+ SHPApplicationUtil.getInfoString(targetRecord, false),
							infoElemTarget, pointTarget);
				}
			}
			
			// 旧市町村コード
			// 市町村コード -> 旧市町村コードに設定する
			if (targetRecord.hasAttributeValue(FIELD_NAME_SHICHOSON)) {
				// The record's 市町村 value is looked up as an Integer key in the map built by
				// readCsvCityOld. Its value, taken from column 1 of that CSV, is what gets written
				// into 旧市町村.
				int shichosonCodeTarget = targetRecord.getAttributeInt(FIELD_NAME_SHICHOSON);
				Integer intKyuShichosonCode = (Integer) mapCityOld.get(new Integer(shichosonCodeTarget));
				if (intKyuShichosonCode != null) {
					int kyuShichosonCodeTarget = targetRecord.getAttributeInt(FIELD_NAME_KYUSHICHOSON);
					int intKyuShichosonCodeNew = intKyuShichosonCode.intValue();
					// 旧市町村 is rewritten only when the looked-up code differs from the current
					// value.
					if (kyuShichosonCodeTarget != intKyuShichosonCodeNew) {
						confirmInfo.addInfo(++this.consecutiveConfirm, 
								targetRecord.getFileName() + " " +
								FIELD_NAME_KYUSHICHOSON + " " +
								(targetRecord.hasAttributeValue(FIELD_NAME_KYUSHICHOSON) ? Integer
										.toString(kyuShichosonCodeTarget)
										: "空白") + "->" + intKyuShichosonCodeNew
								+ SHPApplicationUtil.getInfoString(targetRecord, false),
								infoElemTarget, pointTarget);
						
						// 更新
						targetRecord.storeState(rootEdit.getPreState());
						targetRecord.setAttributeInt(FIELD_NAME_KYUSHICHOSON, intKyuShichosonCodeNew);
					}
				} else {
					// A 市町村 value that has no entry in the map adds a check entry, and 旧市町村 is
					// left unchanged.
					checkInfo.addInfo(++this.consecutiveChecked, 
							targetRecord.getFileName() + " " +
							"市町村=" + shichosonCodeTarget + "から旧市町村コードが特定できません"
							+ SHPApplicationUtil.getInfoString(targetRecord, false),
							infoElemTarget, pointTarget);
				}
			} else {
				// An empty 市町村 is reported here as well as in process5, so such a record gets two
				// check entries.
				checkInfo.addInfo(++this.consecutiveChecked, 
						targetRecord.getFileName() + " " +
						"市町村の値が空白です"
						+ SHPApplicationUtil.getInfoString(targetRecord, false),
						infoElemTarget, pointTarget);
			}
	}
	
	/**
	 * レコードの所有者在不を設定する
	 */
	private void process5(
		SHPRecord targetRecord,
		SHPElem infoElemTarget,
		Point3d pointTarget,
		String ownerCodeTarget, 
		String[] rowOwner,
		HashMap mapCityCode,
		HashMap mapCityOld,
		CheckInfo checkInfo,
		CheckInfo confirmInfo,
		GeoStateEdit rootEdit) {

		LandReport report = appMediator.getLandReport();
		
		// 所有者在不在情報の設定
		if (targetRecord.hasAttributeValue(FIELD_NAME_SHICHOSON) == false) {
			// Without the record's 市町村 there is nothing to compare, so the residence field is left
			// unchanged.
			checkInfo.addInfo(++this.consecutiveChecked,
					targetRecord.getFileName() + " " + "フィールド["
							+ FIELD_NAME_SHICHOSON + "]が空白です"
							+ SHPApplicationUtil.getInfoString(targetRecord, false),
					infoElemTarget, pointTarget);
			return;
		}
		
		// 対象の小班の市町村コードと所有者の市町村コードを取得
		int shichosonCodeTarget = targetRecord.getAttributeInt(FIELD_NAME_SHICHOSON);
		// Integer.MIN_VALUE marks a missing owner city. It is also used below to skip the city
		// lookup and to print (空白).
		int shichosonCodeRowOwner;
		// The owner city comes from column 5. It is parsed with StringUtil.parseInt without an
		// integer check first.
		if (rowOwner.length > INDEX_CITY && rowOwner[INDEX_CITY] != null && rowOwner[INDEX_CITY].length() != 0) {
			shichosonCodeRowOwner = StringUtil.parseInt(rowOwner[INDEX_CITY]);
		} else {
			shichosonCodeRowOwner = Integer.MIN_VALUE;
		}
		
		// 市町村が同じなら在(値を空にする)
		if (shichosonCodeTarget == shichosonCodeRowOwner) {
			// When the record's city equals the owner's city, the owner is resident. An existing
			// value is cleared by writing ZAIFUZAI_ZAI, which is null; a field that is already
			// empty is left alone and logs nothing.
			if (targetRecord.hasAttributeValue(FIELD_NAME_ZAI_FUZAI)) {
				int zaifuzaiTarget = targetRecord.getAttributeInt(FIELD_NAME_ZAI_FUZAI);
				confirmInfo.addInfo(++this.consecutiveConfirm, 
						targetRecord.getFileName()
						+ " " + FIELD_NAME_ZAI_FUZAI + " "
						+ zaifuzaiTarget + "->" + "(在)"
						+ SHPApplicationUtil.getInfoString(targetRecord, false),
						infoElemTarget, pointTarget);
				// 変更
				targetRecord.storeState(rootEdit.getPreState());
				targetRecord.setAttributeMisc(FIELD_NAME_ZAI_FUZAI, ZAIFUZAI_ZAI, report);
			}
			return;
		}
		
		// 市町村マスターを取得
		DataSetCity dataSetCityShouhan = (DataSetCity) mapCityCode.get(new Integer(shichosonCodeTarget));
		// The owner's city master row is looked up only when the owner city was present.
		DataSetCity dataSetCityRowOwner = null;
		// When both cities have a master row with the same non-null district name, the value is 2.
		// For example, cities 201 and 202 that both map to the same district give 2. A city
		// without a row, or with a null name, falls through to the prefecture test.
		if (shichosonCodeRowOwner != Integer.MIN_VALUE) {
			dataSetCityRowOwner = (DataSetCity) mapCityCode.get(new Integer(shichosonCodeRowOwner));
		}
		// 郡名が同じなら不在(郡内住)
		if (dataSetCityShouhan != null && dataSetCityRowOwner != null
				&& dataSetCityShouhan.districtName != null
				&& dataSetCityRowOwner.districtName != null
				&& dataSetCityShouhan.districtName
						.compareTo(dataSetCityRowOwner.districtName) == 0) {

			// Tested whether or not the field has a value. The printout shows (空白) when the field
			// is empty.
			int zaifuzaiTarget = targetRecord.getAttributeInt(FIELD_NAME_ZAI_FUZAI);
			if (zaifuzaiTarget != ZAIFUZAI_2) {
				confirmInfo.addInfo(++this.consecutiveConfirm, 
						targetRecord.getFileName()
						+ " " + FIELD_NAME_ZAI_FUZAI + " "
						+ (targetRecord.hasAttributeValue(FIELD_NAME_ZAI_FUZAI) ? Integer.toString(zaifuzaiTarget) : "(空白)")
						+ "->" + ZAIFUZAI_2 + "(不在(郡内住))"
						+ SHPApplicationUtil.getInfoString(targetRecord, false),
						infoElemTarget, pointTarget);
				// 変更
				targetRecord.storeState(rootEdit.getPreState());
				targetRecord.setAttributeInt(FIELD_NAME_ZAI_FUZAI, ZAIFUZAI_2);
			}
			return;
		}
		
		// 所有者の都道府県で判定する
		if (rowOwner.length > INDEX_PREFECTURE && rowOwner[INDEX_PREFECTURE] != null && rowOwner[INDEX_PREFECTURE].length() != 0) {
			// A prefecture that is not an integer stops this step with a check entry. Unlike the
			// other entries here, this message does not include the record's info string.
			if (StringUtil.isIntegerNumber(rowOwner[INDEX_PREFECTURE]) == false) {
				checkInfo.addInfo(++this.consecutiveChecked, 
					targetRecord.getFileName() + " " + "森林所有者CSV:" + "所有者コード[" + ownerCodeTarget + "]の都道府県=["
							+ rowOwner[INDEX_PREFECTURE] + "]が整数ではありません", 
					infoElemTarget,	pointTarget);
				return;
			}
			// Prefecture 5 gives 3. Any other prefecture from 1 to 48 gives 4, for example 13
			// gives 4. A value outside that range, such as 0 or 49, gives a check entry and the
			// field is left unchanged.
			int prefectureTarget = StringUtil.parseInt(rowOwner[INDEX_PREFECTURE]);
			
			// 都道府県コードが5なら不在(県内住)
			if (prefectureTarget == 5) {
				// Each branch writes only when the current value differs and then returns, so
				// exactly one outcome applies to each record.
				int zaifuzaiTarget = targetRecord.getAttributeInt(FIELD_NAME_ZAI_FUZAI);
				if (zaifuzaiTarget != ZAIFUZAI_3) {
					confirmInfo.addInfo(++this.consecutiveConfirm, 
						targetRecord.getFileName() + " " + FIELD_NAME_ZAI_FUZAI + " "
						+ (targetRecord.hasAttributeValue(FIELD_NAME_ZAI_FUZAI) ? Integer.toString(zaifuzaiTarget) : "(空白)")
						+ "->" + ZAIFUZAI_3 + "(不在(県内住))"
						+ SHPApplicationUtil.getInfoString(targetRecord, false),
						infoElemTarget, pointTarget);
					// 変更
					targetRecord.storeState(rootEdit.getPreState());
					targetRecord.setAttributeInt(FIELD_NAME_ZAI_FUZAI, ZAIFUZAI_3);
				}
				return;
			}
			
			// それ以外の都道府県コードなら不在(県外住)
			if (1 <= prefectureTarget && prefectureTarget <= 48) {
				int zaifuzaiTarget = targetRecord.getAttributeInt(FIELD_NAME_ZAI_FUZAI);
				if (zaifuzaiTarget != ZAIFUZAI_4) {
					confirmInfo.addInfo(++this.consecutiveConfirm,
						targetRecord.getFileName() + " " + FIELD_NAME_ZAI_FUZAI + " "
						+ (targetRecord.hasAttributeValue(FIELD_NAME_ZAI_FUZAI) ? Integer.toString(zaifuzaiTarget) : "(空白)")
						+ "->" + ZAIFUZAI_4+ "(不在(県外住))"
						+ SHPApplicationUtil.getInfoString(targetRecord, false),
						infoElemTarget, pointTarget);
					// 変更
					targetRecord.storeState(rootEdit.getPreState());
					targetRecord.setAttributeInt(FIELD_NAME_ZAI_FUZAI, ZAIFUZAI_4);
				}
				return;
			}
			// Reached only for an integer prefecture outside 1–48. The message lists both cities
			// and the prefecture so the row can be found.
			checkInfo
					.addInfo(++this.consecutiveChecked, 
							targetRecord.getFileName() + " "
							+ "所有者在不が判定できません 森林所有者CSV:" + "所有者コード["
							+ ownerCodeTarget + "]" + " " + "小班の市町村="
							+ shichosonCodeTarget + " " + "所有者の市町村="
							+ (shichosonCodeRowOwner != Integer.MIN_VALUE ? Integer.toString(shichosonCodeRowOwner) : "(空白)") + " "
							+ "所有者の都道府県=" + prefectureTarget 
							+ SHPApplicationUtil.getInfoString(targetRecord, false),
							infoElemTarget, pointTarget);
			return;
		}
		// An empty or missing prefecture column gives this check entry. The message also says
		// whether the owner city was present.
		checkInfo.addInfo(++this.consecutiveChecked,
				targetRecord.getFileName() + " "
						+ "森林所有者CSV:" + "所有者コード[" + ownerCodeTarget	+ "]の都道府県が空白です"
						+ (shichosonCodeRowOwner != Integer.MIN_VALUE ? "(市町村=" + shichosonCodeRowOwner + ")" : "(市町村も空白)")
						+ SHPApplicationUtil.getInfoString(targetRecord, false),
				infoElemTarget, pointTarget);
	}

	/**
	 * 所有者データをCSVから読みこむ
	 */
	private HashMap readCsvOwner() {
		LandReport report = appMediator.getLandReport();

		// The path comes from the dialog, so this must run after the dialog was shown and
		// accepted. A missing file ends the run with a warning.
		String fileName = forestAkitaUpdateOwnerDialog.getCsvOwner();
		File file = new File(fileName);
		if (file.exists() == false) {
			report.report(Reportable.WARNING, fileName + "がありません");
			return null;
		}

		// If readCsvFile fails, it is handed the report, and this reader returns null without
		// writing a message of its own.
		CSVData csvData = new CSVData();
		boolean result = csvData.readCsvFile(file.getAbsolutePath(), file
				.getName(), report);
		if (result == false) {
			return null;
		}

		int CSVRowCount = csvData.getRowCount();

		// Maps the owner code in column 0 to the whole row as a String array. process4 and
		// process5 then read columns 1, 2, 4, 5 and 14 from that array.
		HashMap map = new HashMap(CSVRowCount);

		// 1行目はラベルなので読みとばす
		for (int i = 1; i < CSVRowCount; ++i) {
			// Row 0 is the header and is skipped by the loop.
			int CSVColCount = csvData.getColumnCount(i);

			// Rows with an empty or null code are dropped. When a code appears twice, the later
			// row replaces the earlier one in the map.
			String key = csvData.getString(i, 0);
			// 所有者コードがないものは無視する
			if (key != null && key.length() > 0) {
				String[] value = csvData.getString(i);
				map.put(key, value);
			}
		}
		// An owner CSV with no usable rows is treated as a failure, so the whole run stops.
		if (map.isEmpty()) {
			report.report(Reportable.WARNING, fileName + "に有効なデータがありません");
			return null;
		}

		return map;
	}

	/**
	 * フォームCSVを読みこむ
	 */
	private HashMap readCsvForm() {
		LandReport report = appMediator.getLandReport();

		String fileName = forestAkitaUpdateOwnerDialog.getCsvForm();
		File file = new File(fileName);
		if (file.exists() == false) {
			report.report(Reportable.WARNING, fileName + "がありません");
			return null;
		}

		CSVData csvData = new CSVData();
		boolean result = csvData.readCsvFile(file.getAbsolutePath(), file
				.getName(), report);
		if (result == false) {
			return null;
		}

		int CSVRowCount = csvData.getRowCount();

		HashMap map = new HashMap(CSVRowCount);

		// 1行目はラベルなので読みとばす
		for (int i = 1; i < CSVRowCount; ++i) {
			int CSVColCount = csvData.getColumnCount(i);
			// Rows with fewer than 6 columns are skipped.
			if (CSVColCount >= 6) {
				// Column 3 holds the forest form, column 4 holds the land form, and column 5 holds
				// the owner code used as the key.
				String shinrinKeitai = csvData.getString(i, 3);
				String tochiKeitai = csvData.getString(i, 4);
				String key = csvData.getString(i, 5);
				// A row is kept only if all three values are non-empty and both forms are
				// integers. Any other row is skipped silently.
				if (key != null && key.length() > 0 && shinrinKeitai != null
						&& shinrinKeitai.length() > 0 && tochiKeitai != null
						&& tochiKeitai.length() > 0
						&& StringUtil.isIntegerNumber(shinrinKeitai)
						&& StringUtil.isIntegerNumber(tochiKeitai)) {
					// Both forms are parsed once here, so process4 compares plain ints.
					DataSetForm value = new DataSetForm(StringUtil
							.parseInt(shinrinKeitai), StringUtil
							.parseInt(tochiKeitai));
					map.put(key, value);
				}
			}
		}
		if (map.isEmpty()) {
			report.report(Reportable.WARNING, fileName + "に有効なデータがありません");
			return null;
		}

		return map;
	}

	/**
	 * 市町村をCSVから読みこむ
	 */
	private HashMap readCsvCityCode() {
		LandReport report = appMediator.getLandReport();

		String fileName = forestAkitaUpdateOwnerDialog.getCsvCityCode();
		File file = new File(fileName);
		if (file.exists() == false) {
			report.report(Reportable.WARNING, fileName + "がありません");
			return null;
		}

		CSVData csvData = new CSVData();
		boolean result = csvData.readCsvFile(file.getAbsolutePath(), file
				.getName(), report);
		if (result == false) {
			return null;
		}

		int CSVRowCount = csvData.getRowCount();

		HashMap map = new HashMap(CSVRowCount);

		// 1行目はラベルなので読みとばす
		for (int i = 1; i < CSVRowCount; ++i) {
			int CSVColCount = csvData.getColumnCount(i);
			// Rows with fewer than 2 columns are skipped. Column 2, the district name used by
			// process5, is optional and is null when it is absent.
			if (CSVColCount >= 2) {
				String key = csvData.getString(i, 0);
				csvData.getString(i, 1);
				String name = (CSVColCount > 2) ? csvData.getString(i, 2) : null;
				// The key must be an integer. It is stored as an Integer so that process5 can look
				// it up with new Integer(code).
				if (key != null && key.length() > 0
						&& StringUtil.isIntegerNumber(key)) {
					int code = StringUtil.parseInt(key);
					DataSetCity value = new DataSetCity(code, name);
					map.put(new Integer(code), value);
				}
			}
		}
		// An empty city map is treated as a failure, so the run stops.
		if (map.isEmpty()) {
			report.report(Reportable.WARNING, fileName + "に有効なデータがありません");
			return null;
		}

		return map;
	}

	/**
	 * 旧市町村コードをCSVから読みこむ
	 */
	private HashMap readCsvCityOld() {
		LandReport report = appMediator.getLandReport();

		String fileName = forestAkitaUpdateOwnerDialog.getCsvCityOld();
		File file = new File(fileName);
		if (file.exists() == false) {
			report.report(Reportable.WARNING, fileName + "がありません");
			return null;
		}

		CSVData csvData = new CSVData();
		boolean result = csvData.readCsvFile(file.getAbsolutePath(), file
				.getName(), report);
		if (result == false) {
			return null;
		}

		// Counts the accepted rows, including any whose key repeats an earlier one. A count of
		// zero makes the reader return null.
		int count = 0;
		int CSVRowCount = csvData.getRowCount();

		HashMap map = new HashMap(CSVRowCount);

		// 1行目はラベルなので読みとばす
		for (int i = 1; i < CSVRowCount; ++i) {
			int CSVColCount = csvData.getColumnCount(i);
			if (CSVColCount >= 2) {
				// Column 0 becomes the map key and column 1 becomes the value. Both must be
				// non-empty integers, or the row is skipped.
				String kyuCode = csvData.getString(i, 0);
				String code = csvData.getString(i, 1);
				if (code != null && code.length() > 0 && kyuCode != null
						&& kyuCode.length() > 0
						&& StringUtil.isIntegerNumber(code)
						&& StringUtil.isIntegerNumber(kyuCode)) {
					int value = StringUtil.parseInt(code);

					int key = StringUtil.parseInt(kyuCode);

					// For example, the row "301,205" stores 301 → 205. process4 then looks up 301
					// and writes 205.
					map.put(new Integer(key), new Integer(value));
					++count;
				}
			}
		}
		// The file name and the number of pairs read are reported in every case, including when
		// the count is zero.
		report.report(Reportable.REPORT, fileName + "をリードしました");
		report.report(Reportable.REPORT,
				" 市町村コードと旧市町村コードの組数=" + count);

		// A zero count returns null without a warning; the reported count of 0 is the only trace
		// left.
		if (count == 0) {
			return null;
		}
		return map;
	}

	/**
	 * 地籍レコードと代表点間の線分・距離 クラス
	 */
	private class DataSetRecord implements Comparable {
		/**
		 * Holds a record, its inside point, the line from that point to a given point, a percent
		 * value kept as passed in, and the distance between the two points.
		 */
		SHPRecord shpRecordChiseki;
		Point3d point3dChiseki;
		Polyline3d polyline3d;
		double percent;
		double length;

		/**
		 * The inside point is used rather than the centroid, as in process4.
		 */
		DataSetRecord(SHPRecord shpRecordChiseki, Point3d point3d, double percent) {
			this.shpRecordChiseki = shpRecordChiseki;
			this.percent = percent;
			// 代表点を使う
			point3dChiseki = this.shpRecordChiseki.getInsidePoint();
			// The distance is measured in the XY plane only, and z is ignored. For example, points
			// (0,0,5) and (3,4,9) are 5 apart.
			double differenceX = point3d.x - point3dChiseki.x;
			double differenceY = point3d.y - point3dChiseki.y;
			this.length = Math.sqrt(differenceX * differenceX + differenceY
					* differenceY);
			// A two-vertex polyline from the record's inside point to the given point; z is kept
			// on both vertices.
			polyline3d = new Polyline3d(2);
			polyline3d.add(point3dChiseki.x, point3dChiseki.y, point3dChiseki.z);
			polyline3d.add(point3d.x, point3d.y, point3d.z);
		}

		/**
		 * Orders by distance from longest to shortest, so a sort puts the farthest record first.
		 * For example, distances 3 and 5 sort as 5, then 3. Equal distances compare as 0.
		 */
		public int compareTo(Object object) {
			// 降順
			DataSetRecord other = (DataSetRecord) object;
			if (this.length > other.length) {
				return -1;
			}
			if (this.length < other.length) {
				return 1;
			}
			return 0;
		}
	}

	/**
	 * フォームCSV データ クラス
	 */
	private class DataSetForm {
		/** 森林形態 */
		int sinrin;
		/** 地目形態 */
		int tochi;

		/**
		 * コンストラクタ
		 * 
		 * @param sinrin 森林形態
		 * @param tochi 地目形態
		 */
		DataSetForm(int sinrin, int tochi) {
			// Values come already parsed from columns 3 and 4 of the form CSV.
			this.sinrin = sinrin;
			this.tochi = tochi;
		}
	}

	/**
	 * 市町村CSV データ クラス
	 */
	private class DataSetCity {
		/**
		 * The city code is stored, but lookups use the map key instead of this field.
		 */
		int cityCode;
		String districtName;

		/**
		 * districtName may be null when the CSV row has only two columns; process5 treats null as
		 * no district match.
		 */
		DataSetCity(int cityCode, String districtName) {
			this.cityCode = cityCode;
			this.districtName = districtName;
		}
	}
}
