/*
 * Repairs co-owner counts in the attributes of a chosen polygon shapefile, using two CSV tables.
 * actionPerformed checks that shape data exists, shows the settings dialog, confirms that four
 * required fields are present, and then hands the work to a new thread. For each row of the first
 * table, the worker finds the single matching row in the owner table and takes its katakana. It
 * finds records whose 01所氏名カ equals that katakana and, on each of their forest-book rows, writes
 * the owner-table count plus one and ownership form 72. Changed rows go to the confirm list and
 * ambiguous katakana go to the checked list. Pre-edit states are gathered into one undo edit, and
 * the measure fields inherited from MeasurableAction carry progress to the monitor.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.CounterString;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 共有者数のセット漏れ対応．
 * 共有者数もれテーブル（CSV）のカタカナに一致する新小班レコードについて，
 * 各行の共有数を「共有者数＋１」に，所有形態を「72」に書き換える．
 */
public class ForestMiyazakiRecoverCoOwnerAction extends MeasurableAction
{
	/**
	 * Also used as the dialog title, as the prefix of report and status messages, and as the name
	 * of the undo edit.
	 */
	static final String MENU_NAME = "共有者数のセット漏れ対応";

	private AppMediator appMediator;
	private ForestMiyazakiRecoverCoOwnerDialog forestMiyazakiRecoverCoOwnerDialog;
	/**
	 * Sequence number for checked-list entries. It is reset in processRows and raised once per
	 * ambiguous katakana, so all records of that katakana share one number.
	 */
	private int consecutiveChecked;
	/**
	 * Sequence number for confirm-list entries, raised once per forest-book row that actually
	 * changed.
	 */
	private int consecutiveConfirm;

	//--------------------------------------------------------------------------------
	// 初期化

	public ForestMiyazakiRecoverCoOwnerAction(AppMediator appMediator_)
	{
		super(MENU_NAME + "...");
		this.appMediator = appMediator_;
	}

	//--------------------------------------------------------------------------------
	// メニュー選択時

	@Override
	public void actionPerformed(ActionEvent ev)
	{
		super.measureInitialize();

		LandReport landReport = this.appMediator.getLandReport();
		SHPData[] shpDataArray = this.appMediator.getShpDataArray(false);
		if (shpDataArray == null)
		{
			this.appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
			return;
		}

		if (shpDataArray.length < 1)
		{
			this.appMediator.showWarningDialog(MENU_NAME, "新小班のシェープファイルが必要です");
			return;
		}

		// File names are passed to the dialog in the same order as shpDataArray, so the index
		// returned by getIndexShouhanNew selects from that array.
		String[] nameArray = new String[shpDataArray.length];
		for (int i = 0; i < shpDataArray.length; i++)
		{
			nameArray[i] = shpDataArray[i].getFileName();
		}

		this.appMediator.popReportPanel();

		//----------  「設定」ダイアログ
		{
			LandFrame frame = this.appMediator.getLandFrame();
			// The dialog is built and centred only on first use; later runs reuse it and only
			// reinitialize it with the current file names.
			if (this.forestMiyazakiRecoverCoOwnerDialog == null)
			{
				this.forestMiyazakiRecoverCoOwnerDialog = new ForestMiyazakiRecoverCoOwnerDialog(MENU_NAME, this.appMediator, frame);
				this.forestMiyazakiRecoverCoOwnerDialog.initialize(nameArray);
				this.forestMiyazakiRecoverCoOwnerDialog.pack();

				//----------  ウィンドウのセンタリング
				this.forestMiyazakiRecoverCoOwnerDialog.setLocationToCenter(frame);
			}
			else
			{
				this.forestMiyazakiRecoverCoOwnerDialog.initialize(nameArray);
			}
		}

		//----------  ダイアログ表示
		this.forestMiyazakiRecoverCoOwnerDialog.show();

		//----------  ＯＫで閉じられなかった場合
		if (!this.forestMiyazakiRecoverCoOwnerDialog.isOK())  return;

		//----------  新小班
		SHPData shpNew = shpDataArray[this.forestMiyazakiRecoverCoOwnerDialog.getIndexShouhanNew()];

		//----------  必要属性
		boolean booleanError = false;

		// All four required fields are checked before returning, so every missing field is
		// reported in one pass.
		DBFData dbfData = shpNew.getDbfData();

		//----  新シェープファイル
		if (!dbfData.hasFieldName("森林簿行数"))
		{
			landReport.report(Reportable.WARNING, shpNew.getFileName() + "には[森林簿行数]がありません");
			booleanError = true;
		}
		if (!dbfData.hasFieldName("01所氏名カ"))
		{
			landReport.report(Reportable.WARNING, shpNew.getFileName() + "には[01所氏名カ]がありません");
			booleanError = true;
		}
		if (!dbfData.hasFieldName("01共有数"))
		{
			landReport.report(Reportable.WARNING, shpNew.getFileName() + "には[01共有数]がありません");
			booleanError = true;
		}
		if (!dbfData.hasFieldName("01所有形態"))
		{
			landReport.report(Reportable.WARNING, shpNew.getFileName() + "には[01所有形態]がありません");
			booleanError = true;
		}

		if (booleanError)  return;

		//----------  処理
		this.appMediator.messageToStatusbar(null);

		// The work runs on its own thread, so this method returns while processing continues.
		this.spawn(shpNew);
	}

	//------------------------------------------------------------------------------------------
	// スレッド

	private void spawn(final SHPData shpMiyazaki)
	{
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				ForestMiyazakiRecoverCoOwnerAction.this.runWithProgress(shpMiyazaki);
			}
		};
		// The thread is not joined; runWithProgress marks completion itself in its finally block.
		new Thread(runnable).start();
	}

	private void runWithProgress(SHPData shpData)
	{
		//----------  処理中はカーソルが砂時計になるようにする
		LandFrame frame = this.appMediator.getLandFrame();
		// The original cursor is kept so the finally block can restore it, whether the run ends
		// normally or runs out of memory.
		Cursor cursorOrg = frame.getCursor();
		Cursor cursorWait = new Cursor(Cursor.WAIT_CURSOR);
		frame.setCursor(cursorWait);

		//----------  処理中はモニタダイアログを表示する
		MonitorMulti monitor = new MonitorMulti(this, MENU_NAME);
		monitor.spawn(this.appMediator.getLandFrame());

		// Only OutOfMemoryError is caught; the finally block still restores the cursor and sets
		// measureProcessDone for any other throwable.
		try
		{
			this.runProcess(shpData);
		}
		catch (OutOfMemoryError err)
		{

			err.printStackTrace();
			System.gc();
			LandReport landReport = this.appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			this.appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		finally
		{
			//----------  カーソルを元に戻す
			frame.setCursor(cursorOrg);

			//----------  処理終了
			this.measureProcessDone = true;
		}
	}

	//------------------------------------------------------------------------------------------
	// スレッドイベント
	//    this.measureCountCurrent
	//    this.measureCountAll
	//    this.measureCanceled
	//    this.measureProcessDone

	private void runProcess(SHPData shpData)
	{
		//----------  計測開始
		Performance performance = new Performance();

		//----------  報告ウインドウを表示しスレッド処理中を報告する
		LandReport landReport = this.appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");

		this.appMediator.messageToStatusbar(MENU_NAME + "開始...");

		//----------  新しい錯誤情報を設定する
		final int LIMIT = 1000;
		// checkInfoChecked1 collects records of ambiguous katakana, and checkInfoConfirm collects
		// rows whose attributes were rewritten.
		CheckInfo checkInfoChecked1 = new CheckInfo(LIMIT);
		CheckInfo checkInfoConfirm = new CheckInfo(LIMIT);

		//----------  UNDO情報
		Vector3d offsetVector = this.appMediator.getOffsetVector();
		// processRow stores each touched record's state into this edit's pre-state before changing
		// it, so the whole run can be undone as one step.
		GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);
		GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, MENU_NAME);

		//----------  処理本体
		this.processRows(shpData, checkInfoChecked1, checkInfoConfirm, geoStateEdit);

		// After a cancel the check lists are not published, but attribute changes already made
		// stay in place and are still registered for undo below.
		if (this.measureCanceled)
		{
			landReport.report(Reportable.WARNING, "処理が途中でキャンセルされました");
		}
		else
		{
			//----------  新しい錯誤情報を設定する
			this.appMediator.setCheckInfoChecked2(null);
			// Checked2 is cleared, and the checked1 panel is shown in preference to the confirm
			// panel; confirm is shown only when checked1 is empty.
			this.appMediator.setCheckInfoChecked1(checkInfoChecked1, "共有者数のセット漏れ対応");

			this.appMediator.setCheckInfoConfirm(checkInfoConfirm);

			if (checkInfoChecked1.size() > 0)
			{
				this.appMediator.popCoordListPanelChecked1();
			}
			else if (checkInfoConfirm.size() > 0)
			{
				this.appMediator.popCoordListPanelConfirm();
			}
		}

		this.appMediator.updateShpFileTablePanel();

		this.appMediator.updateEditStatus();

		//----------  UNDO情報
		geoStateEdit.end();
		// The edit enters the undo history, and the selection and view are refreshed, only when
		// the edit is not empty.
		if (!geoStateEdit.isEmpty())
		{
			this.appMediator.addUndoableEdit(geoStateEdit, false);

			//----------  選択情報を更新する
			this.appMediator.getSelectManager().updateInfo();

			//----------  画面を再描画する
			this.appMediator.draw2D();
			this.appMediator.updateDraw();
		}

		//----------  計測終了
		performance.report(landReport);
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");

		//----------  使用メモリ量表示
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));

		this.appMediator.messageToStatusbar(MENU_NAME + "終了");

		//----------  報告ウインドウを最後尾へ
		this.appMediator.showReportLastRow();
	}

	private void processRows(SHPData shpData, CheckInfo checkInfoChecked1, CheckInfo checkInfoConfirm, GeoStateEdit geoStateEdit)
	{
		final LandReport landReport = this.appMediator.getLandReport();

		//----------  連続処理数を初期化
		this.consecutiveChecked = 0;
		// Both counters restart each run, so numbering in the new check lists begins at 1.
		this.consecutiveConfirm = 0;

		//----------  CSV処理用
		CSVData csv0;

		//----------  共有者数もれテーブルの読み込み
		String filePath0 = this.forestMiyazakiRecoverCoOwnerDialog.getInputCsv0();
		File input0 = new File(filePath0);
		csv0 = new CSVData();
		// If either CSV cannot be read, processing stops here and runProcess goes on to publish
		// empty check lists.
		if (!csv0.readCsvFile(input0.getAbsolutePath(), input0.getName(), landReport))
		{
			return;
		}

		//----------  所有者テーブルの読み込み
		String filePath1 = this.forestMiyazakiRecoverCoOwnerDialog.getInputCsv1();
		File input1 = new File(filePath1);
		CSVData csv1 = new CSVData();
		if (!csv1.readCsvFile(input1.getAbsolutePath(), input1.getName(), landReport))
		{
			return;
		}

		//----------  所有者テーブル２列目のカタカナごとの出現数
		CounterString counterString = new CounterString();
		int maxRow = csv1.getRowCount();
		for (int row = 1; row < maxRow; row++)
		{
			if (csv1.getColumnCount(row) >= 2)
			{
				counterString.increment(csv1.getString(row, 1));
			}
		}

		//----------  小班バッファ
		SHPRecord[] shpRecordArray = shpData.getRecordArrayAlive();
		// Only live records are searched; with none, no CSV row is processed.
		if (shpRecordArray == null)
		{
			return;
		}

		//----------  csv0行
		int n = csv0.getRowCount();
		// measureCountAll includes the header row, while measureCountCurrent runs from 1 to n-1.
		this.measureCountAll = n;
		for (int row0 = 1; row0 < n; row0++)
		{
			this.measureCountCurrent = row0;

			//----------  csv0カタカナ
			String katakana0 = csv0.getString(row0, 0);
			if ((katakana0 != null) && katakana0.length() > 0)
			{
				this.measureString0 = katakana0;

				// row0 + 1 turns the zero-based index into the one-based line number used in
				// messages; for example, index 1 (the first data row) is reported as row 2.
				this.processRow(row0 + 1, katakana0, csv1, shpRecordArray, counterString, input1, checkInfoChecked1, checkInfoConfirm, geoStateEdit);
			}
		}
	}

	private void processRow(int row0, String katakana0, CSVData csv1, SHPRecord[] shpRecordArray, CounterString counterString, File input1, CheckInfo checkInfoChecked1, CheckInfo checkInfoConfirm, GeoStateEdit geoStateEdit)
	{
		LandReport landReport = this.appMediator.getLandReport();

		//----------  所有者テーブルから１列目が一致する全行を取得
		ArrayList arrayList = new ArrayList(10);
		// Holds the last matching owner-table row; it is used only when exactly one row matches,
		// so it is then that row.
		int row0lastHit = -1;
		{
			int m = csv1.getRowCount();
			for (int row = 1; row < m; row++)
			{
				String destination = csv1.getString(row, 0);
				if ((destination != null) && destination.length() > 0)
				{
					if (destination.compareTo(katakana0) == 0)
					{
						//----------  一致する行があった場合
						arrayList.add(new Integer(row));
						row0lastHit = row;
					}
				}
			}
		}

		//----------  一致する行が１行でない場合
		int n = arrayList.size();
		// Zero or several matching owner rows both make the key unusable, so the row is reported
		// and skipped.
		if (n == 0)
		{
			landReport.report(Reportable.WARNING, "共有者数もれテーブルの「" + katakana0 + "」に対応する行が所有者テーブルにありません");
			return;
		}
		else if (n > 1)
		{
			landReport.report(Reportable.WARNING, "共有者数もれテーブルの「" + katakana0 + "」に対応する行が所有者テーブルに" + n + "行あります");
			return;
		}
		else
		{
			String hittedKatakana1 = csv1.getString(((Integer) arrayList.get(0)).intValue(), 1);

			//----------  カタカナが一致する小班レコードを取得
			SHPRecord[] shpRecordArrayHitted1 = ForestMiyazakiRecoverCoOwnerAction.this.searchByKatakana(hittedKatakana1, shpRecordArray);
			// Null means no live record has a forest-book row count of at least 1 together with
			// this katakana in 01所氏名カ.
			if (shpRecordArrayHitted1 == null)
			{
				landReport.report(Reportable.REPORT, "共有者数もれテーブルの" + row0 + "行の「" + katakana0 + "」のカタカナ「" + hittedKatakana1 + "」に対応するレコードがありません");
				return;
			}

			//----------  所有者テーブルに同じカタカナが複数行ある場合は処理せず確認対象にする
			int countHitted1 = counterString.getCount(hittedKatakana1);
			// A zero count only writes a diagnostic line, after which processing continues as for
			// a count of 1.
			if (countHitted1 == 0)
			{
				//----------  通常あり得ない
				Chk.wrt("ForestMiyazakiRecoverCoOwnerAction::process3 zero overlap katakana=[" + hittedKatakana1 + "]");
			}
			else if (countHitted1 > 1)
			{
				String stringConfirm = "共有者数もれテーブルの" + row0 + "行の「" + katakana0 + "」のカタカナ「" + hittedKatakana1 + "」が" + input1.getName() + "に" + countHitted1 + "行あります";
				landReport.report(Reportable.WARNING, stringConfirm);

				this.consecutiveChecked++;
				{
					// Each matching record becomes its own entry with its largest outer polygon
					// and an inside point; the point stays null when the record has no polygon.
					for (int i = 0; i < shpRecordArrayHitted1.length; i++)
					{
						SHPPolyline polylineMax = shpRecordArrayHitted1[i].getOuterPolygonMax(false);
						Point3d point = null;
						if (polylineMax != null)
						{
							point = polylineMax.getInsidePoint();
						}

						checkInfoChecked1.addInfo(this.consecutiveChecked, stringConfirm, polylineMax, point);
					}
				}
				return;
			}

			//---------- 共有者数
			String string3 = csv1.getString(row0lastHit, 2);

			Chk.wrt("ForestMiyazakiRecoverCoOwnerAction::process3 zzzzzzzzzzzzzzz nameKanji0=[" + katakana0 + "] string3=[" + string3 + "]");

			//----------  共有者数チェック
			if ((string3 != null) && (string3.length() != 0))
			{
				if (!StringUtil.isIntegerNumber(string3))
				{
					landReport.report(Reportable.WARNING, "共有者数もれテーブルの" + row0 + "行3列の共有者数「" + string3 + "」が整数ではありません");
					return;
				}
				else
				{
					// The stored value is the parsed count plus one, for example "2" becomes "3".
					String sharedCountString = Integer.toString(StringUtil.parseInt(string3) + 1);

					//	小班数分書き出し
					int n4 = shpRecordArrayHitted1.length;
					for (int i = 0; i < n4; i++)
					{
						// The record's pre-state is stored before its rows are examined, even if
						// none of its values turn out to differ.
						shpRecordArrayHitted1[i].storeState(geoStateEdit.getPreState());

						// The forest-book row count sets how many numbered field pairs are
						// visited; a count of 3 visits rows 01 to 03.
						int n5 = shpRecordArrayHitted1[i].getAttributeInt("森林簿行数");
						for (int j = 0; j < n5; j++)
						{
							//----------  森林簿の行ごとの属性名
							final int NAME_LENGTH = 2;
							// The zero-padded two-digit prefix makes j = 0 produce 01共有数, the same
							// field checked in actionPerformed.
							String fieldName1 = Fmt.fmtZero(j + 1, NAME_LENGTH) + "共有数";
							String fieldName2 = Fmt.fmtZero(j + 1, NAME_LENGTH) + "所有形態";

							String value1 = shpRecordArrayHitted1[i].getAttributeString(fieldName1);
							String value2 = shpRecordArrayHitted1[i].getAttributeString(fieldName2);
							//----------  null対応
							if (value1 == null)
							{
								value1 = "";
							}
							if (value2 == null)
							{
								value2 = "";
							}

							//----------  変更判定
							boolean changed = false;
							String string = "";

							// Only values that differ are written, and each change is appended to
							// the description used for the confirm entry.
							if (value1.compareTo(sharedCountString) != 0)
							{
								changed = true;
								shpRecordArrayHitted1[i].setAttributeString(fieldName1, sharedCountString);
								string += " " + fieldName1 + "を[" + value1 + "]から[" + sharedCountString + "]に変更";
							}
							if (value2.compareTo("72") != 0)
							{
								changed = true;
								shpRecordArrayHitted1[i].setAttributeString(fieldName2, "72");
								string += " " + fieldName2 + "を[" + value2 + "]から[72]に変更";
							}
							if (changed)
							{
								// One confirm entry is added per changed forest-book row, so a
								// record with three changed rows gives three entries at the same
								// polygon.
								this.consecutiveConfirm++;
								{
									SHPPolyline polylineMax = shpRecordArrayHitted1[i].getOuterPolygonMax(false);
									Point3d point = null;
									if (polylineMax != null)
									{
										point = polylineMax.getInsidePoint();
									}

									checkInfoConfirm.addInfo(this.consecutiveConfirm, string, polylineMax, point);
								}
							}
						}
					}
				}
			}
			else
			{
				landReport.report(Reportable.WARNING, "共有者数もれテーブルの" + row0 + "行3列の共有者数が空白です");
				return;
			}
		}
	}

	/**
	 * Matches on the first row's owner katakana (01所氏名カ) only, skipping records with no
	 * forest-book rows, and returns null rather than an empty array when nothing matches.
	 */
	private final SHPRecord[] searchByKatakana(String katakana, SHPRecord[] shpRecordArray)
	{
		//----------  カタカナが一致する全レコード
		ArrayList arrayList = new ArrayList(10);
		{
			int n = shpRecordArray.length;
			for (int i = 0; i < n; i++)
			{
				//----------  森林簿行数が１以上のレコードのみ対象
				int forestRowCount = shpRecordArray[i].getAttributeInt("森林簿行数");
				if (forestRowCount < 1)
				{
					continue;
				}

				String ownerKatakana = shpRecordArray[i].getAttributeString("01所氏名カ");
				if (ownerKatakana != null && ownerKatakana.compareTo(katakana) == 0)
				{
					//----------  同じカタカナがあった場合
					arrayList.add(shpRecordArray[i]);
				}
			}
		}

		if (arrayList.isEmpty())
		{
			return null;
		}
		else
		{
			// The untyped list is copied element by element into an SHPRecord array for the
			// caller.
			Object[] objectArray = arrayList.toArray();
			SHPRecord[] result = new SHPRecord[objectArray.length];
			System.arraycopy(objectArray, 0, result, 0, objectArray.length);
			Chk.wrt("ForestMiyazakiRecoverCoOwnerAction::searchByKatakana katakana=[" + katakana + "] length=" + objectArray.length);
			return result;
		}
	}
}
