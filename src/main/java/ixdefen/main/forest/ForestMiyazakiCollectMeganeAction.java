/*
 * Merges polygon shapefile records that agree on six attributes, including めがね線番, by moving the
 * shapes of the later records of each group into the first one. actionPerformed lets the user pick
 * files and hands them to a new thread. On that thread process0 sets the wait cursor, process1
 * prepares the two check lists and the undoable edit, process2 loops over the files, process3
 * groups the records of one file, and process4 moves the shapes of one group. The inherited cancel
 * flag is checked in each loop, and the two counter fields are shared between process3 and
 * process4.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Vector3d;

/**
 * めがね線番を同一レコード化バッチ処理
 */
public class ForestMiyazakiCollectMeganeAction extends MeasurableAction {
	private static final String MENU_NAME = "めがね線番での同一レコード化";

	private AppMediator appMediator;

	private ForestMiyazakiCollectMeganeDialog forestMiyazakiCollectMeganeDialog;

	/**
	 * Numbers the entries added to checkInfo1 and checkInfoConfirm. process3 resets both to zero
	 * before each file's merge phase, so numbering restarts per file.
	 */
	private int consecutiveChecked;
	private int consecutiveConfirm;

	/**
	 * コンストラクタ
	 */
	public ForestMiyazakiCollectMeganeAction (AppMediator appMediator) {
		super ("めがね線番での同一レコード化...");

		this.appMediator = appMediator;
	}

	public void actionPerformed (ActionEvent event) {
		super.measureInitialize ();

		// A null array means no shape data is loaded, so the action warns and stops before any
		// dialog.
		SHPData[] shpData = appMediator.getShpDataArray (false);
		if (shpData == null) {
			appMediator.showWarningDialog (MENU_NAME, "シェープデータがありません");
			return;
		}
		String[] fileName = new String[shpData.length];
		for (int i = 0; i < shpData.length; i++) {
			fileName[i] = shpData[i].getFileName ();
		}

		LandFrame owner = appMediator.getLandFrame ();
		// The dialog is built and centred only once; later runs only re-initialize it with the
		// current file names.
		if (forestMiyazakiCollectMeganeDialog == null) {
			forestMiyazakiCollectMeganeDialog = new ForestMiyazakiCollectMeganeDialog (MENU_NAME, appMediator);
			forestMiyazakiCollectMeganeDialog.initialize (fileName);
			forestMiyazakiCollectMeganeDialog.pack ();
			forestMiyazakiCollectMeganeDialog.setLocationToCenter (owner);
		} else {
			forestMiyazakiCollectMeganeDialog.initialize (fileName);
		}
		forestMiyazakiCollectMeganeDialog.show ();
		// Nothing is processed unless the user confirmed the dialog.
		if (! forestMiyazakiCollectMeganeDialog.isOK ()) {
			return;
		}

		// The chosen indexes map back into shpData in the dialog's order, e.g. {2, 0} selects the
		// third file, then the first.
		int[] indexShouhan = forestMiyazakiCollectMeganeDialog.getIndexShouhan ();

		SHPData[] arg = new SHPData[indexShouhan.length];
		for (int i = 0; i < indexShouhan.length; i++) {
			arg[i] = shpData[indexShouhan[i]];
		}

		appMediator.messageToStatusbar (null);
		appMediator.popReportPanel ();
		// The work runs on its own thread, so the calling event handler returns at once.
		spawn (arg);
	}

	private void spawn (SHPData[] shpData) {
		Runnable runnable = new Runnable () {
				public void run () {
					process0 (shpData);
				}
			};
		Thread runner = new Thread (runnable);
		runner.start ();
	}

	private void process0 (SHPData[] shpData) {
		LandFrame owner = appMediator.getLandFrame ();
		Cursor cursorOrg = owner.getCursor ();
		owner.setCursor (new Cursor (Cursor.WAIT_CURSOR));

		try {
			MonitorMulti monitorMulti = new MonitorMulti (this, MENU_NAME);
			monitorMulti.spawn (appMediator.getLandFrame ());

			process1 (shpData);

		} catch (OutOfMemoryError err) {
			System.gc ();
			LandReport report = appMediator.getLandReport ();
			report.report (Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			report.report (Reportable.SEPARATOR, null);
			appMediator.showWarningDialog ("メモリ不足で処理を中断しました");
			return;

		} finally {
			owner.setCursor (cursorOrg);
			measureProcessDone = true;
		}		
	}

	private void process1 (SHPData[] shpData) {
		Performance performance = new Performance ();

		LandReport report = appMediator.getLandReport ();
		report.report (Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar (MENU_NAME + "開始...");

		CheckInfo checkInfo1 = new CheckInfo (1000);
		CheckInfo checkInfoConfirm = new CheckInfo (1000);
		Vector3d offsetVector = appMediator.getOffsetVector ();
		// The pre-state is created with the current offset vector; process4 stores each polyline's
		// state into it before changing it, so the whole run can be undone.
		GeoStateInfo preState = new GeoStateInfo (offsetVector);
		GeoStateEdit edit = new GeoStateEdit (preState, MENU_NAME);
		process2 (shpData, checkInfo1, checkInfoConfirm, edit);

		if (measureCanceled) {
			report.report (Reportable.REPORT, "処理を途中でキャンセルしました");
		}

		appMediator.updateEditStatus ();
		appMediator.draw2D ();
		appMediator.updateDraw ();

		performance.report (report);
		report.report (Reportable.REPORT, MENU_NAME + "終了");
		report.report (Reportable.SEPARATOR, performance.getMemoryInformation (true));
		appMediator.messageToStatusbar (MENU_NAME + "終了");

		// The check lists are published only for a run that was not canceled: checked1 lists the
		// absorbed originals, confirm lists their new copies. Only the first non-empty list is
		// shown.
		if (! measureCanceled) {
			appMediator.setCheckInfoChecked2 (null);
			appMediator.setCheckInfoChecked1 (checkInfo1, MENU_NAME);
			appMediator.setCheckInfoConfirm (checkInfoConfirm);
			if (checkInfo1.size () > 0) {
				appMediator.popCoordListPanelChecked1 ();

			} else if (checkInfoConfirm.size () > 0) {
				appMediator.popCoordListPanelConfirm ();
			}
		}
		appMediator.showReportLastRow ();

		// The undo step is registered only if process4 recorded any change, and it is closed with
		// end() before being added.
		if (! edit.isEmpty ()) {
			edit.end ();
			appMediator.addUndoableEdit (edit, false);
		}
	}

	private void process2 (SHPData[] shpData, CheckInfo checkInfo1, CheckInfo checkInfoConfirm, GeoStateEdit edit) {
		LandReport report = appMediator.getLandReport ();

		// Once canceled, no further file is started.
		for (int nSHPData = 0; nSHPData < shpData.length && ! measureCanceled; nSHPData++) {
			process3 (shpData[nSHPData], checkInfo1, checkInfoConfirm, edit);
		}
	}

	private void process3 (SHPData shpData, CheckInfo checkInfo1, CheckInfo checkInfoConfirm, GeoStateEdit edit) {
		LandReport report = appMediator.getLandReport ();
		// Files that are not polygons, lack the めがね線番 field, or have no alive records are skipped
		// with a warning.
		if (! shpData.isPolygon ()) {
			report.report (Reportable.WARNING, shpData.getFileName () + "はポリゴンのシェープファイルではありません");
			return;
		}
		if (! shpData.getDbfData ().hasFieldName ("めがね線番")) {
			report.report (Reportable.WARNING, shpData.getFileName () + "には" + "フィールド「" + "めがね線番" + "」がありません");
			return;
		}

		SHPRecord[] shpRecord = shpData.getRecordArrayAlive ();
		if (shpRecord == null) {
			report.report (Reportable.WARNING, shpData.getFileName () + "はデータがありません");
			return;
		}
		HashMap hashMap = new HashMap (shpRecord.length);
		// The progress measure counts the records of the current file only.
		measureCountAll = shpRecord.length;
		int count = 0;
		for (int nRecord = 0; nRecord < shpRecord.length && ! measureCanceled; nRecord++) {
			measureCountCurrent = nRecord;
			String meganesen = shpRecord[nRecord].getAttributeString ("めがね線番");
			// Records with a null or empty めがね線番 take no part in grouping.
			if (meganesen == null
				|| meganesen.length () == 0) {
				continue;
			}

			// The key joins six attributes with "/", e.g. RINPAN 12, SHOKIGOU "A", SHONO 3, SHOEDA
			// 0, めがね線番 "5" and name "B" give "12/A/3/0/5/B". Records with equal keys form one
			// group.
			String key = shpRecord[nRecord].getAttributeInt ("RINPAN") + "/" + shpRecord[nRecord].getAttributeString ("SHOKIGOU") + "/" + shpRecord[nRecord].getAttributeInt ("SHONO") + "/" + shpRecord[nRecord].getAttributeInt ("SHOEDA") + "/" + meganesen + "/" + shpRecord[nRecord].getAttributeString ("01所氏名カ");
			count++;

			// A key's first record is stored alone, and the second record turns the entry into a
			// list, so only list entries hold two or more records.
			Object object0 = hashMap.get (key);
			if (object0 != null) {
				if (object0 instanceof SHPRecord) {
					ArrayList arrayList = new ArrayList (2);
					arrayList.add (object0);
					arrayList.add (shpRecord[nRecord]);
					hashMap.put (key, arrayList);

				} else if (object0 instanceof ArrayList) {
					((ArrayList)object0).add (shpRecord[nRecord]);

				} else {
					ErrorLog.println ("ForestMiyazakiCollectMeganeAction::process4 object0 " + object0);
				}

			} else {
				hashMap.put (key, shpRecord[nRecord]);
			}
		}

		report.report (Reportable.REPORT, shpData.getFileName () + " フィールド「" + "めがね線番" + "」が設定されているレコード数=" + count);

		if (hashMap.isEmpty ()) {
			return;
		}

		count = 0;
		// The groups come from the HashMap's values, so the order in which they are processed is
		// not defined.
		Object[] object = hashMap.values ().toArray ();
		consecutiveChecked = 0;
		consecutiveConfirm = 0;
		for (int i = 0; i < object.length && ! measureCanceled; i++) {
			// Single-record entries need no merge and are skipped.
			if (object[i] instanceof ArrayList) {
				count += process4 ((ArrayList)object[i], checkInfo1, checkInfoConfirm, edit);
			}
		}

		report.report (Reportable.REPORT, shpData.getFileName () + " 移動したポリゴン数=" + count);
	}

	/**
	 * Uses the first record of the group as the base and returns the number of polylines moved
	 * into it. For example, three records with one alive element each give 2.
	 */
	private int process4 (ArrayList arrayList, CheckInfo checkInfo1, CheckInfo checkInfoConfirm, GeoStateEdit edit) {
		int size = arrayList.size ();
		// process3 only passes lists of two or more records, so a shorter list is just logged and
		// ignored.
		if (size < 2) {
			ErrorLog.println ("ForestMiyazakiCollectMeganeAction::process4 arrayList size=" + size);
			return 0;
		}

		Object[] object = arrayList.toArray ();
		SHPRecord[] shpRecord = new SHPRecord[object.length];
		System.arraycopy (object, 0, shpRecord, 0, object.length);
		Chk.wrt ("ForestMiyazakiCollectMeganeAction::process4 shpRecord.length=" + shpRecord.length);
		
		// 基準はshpRecord[0]のレコード。
		String mes = " RINPAN=" + shpRecord[0].getAttributeInt ("RINPAN") + " SHOKIGOU=" + shpRecord[0].getAttributeString ("SHOKIGOU") + " SHONO=" + shpRecord[0].getAttributeInt ("SHONO") + " SHOEDA=" + shpRecord[0].getAttributeInt ("SHOEDA") + " " + "めがね線番" + "=" + shpRecord[0].getAttributeString ("めがね線番") + " " + "01所氏名カ" + "=[" + shpRecord[0].getAttributeStringNotNull ("01所氏名カ") + "]";

		// shpRecord[0]にshpRecord[1]以後の要素をコピー。
		int count = 0;
		for (int i = 1; i < shpRecord.length; i++) {
			// Records with no alive elements contribute nothing.
			SHPElem[] element = shpRecord[i].getShpElemsAlive ();
			if (element == null) {
				continue;
			}
			for (int j = 0; j < element.length; j++) {
				SHPPolyline shpPolyline0 = (SHPPolyline)element[j];
				Polyline3d polygon03d = shpPolyline0.createPolyline3d ();
				// The copy is built from the original's geometry and attached to the base record.
				SHPPolyline shpPolyline1 = new SHPPolyline (polygon03d, shpPolyline0.is3D (), true, shpRecord[0]);
				// Marking the copy deleted before storing its state records "deleted" as its
				// pre-state, so undo removes the added copy; it is then made alive.
				shpPolyline1.setDeleted (true);
				shpPolyline1.storeState (edit.getPreState ());
				shpPolyline1.setDeleted (false);
				shpRecord[0].addElement (shpPolyline1);

				consecutiveConfirm++;
				checkInfoConfirm.addInfo (consecutiveConfirm, shpPolyline1.getFileName () + " 吸収したポリライン" + mes, shpPolyline1, shpPolyline1.getInsidePoint ());

				// The original's alive state is stored before it is deleted, so undo brings it
				// back.
				shpPolyline0.storeState (edit.getPreState ());
				shpPolyline0.setDeleted (true);
				consecutiveChecked++;
				checkInfo1.addInfo (consecutiveChecked, shpPolyline0.getFileName () + " 吸収されたポリライン" + mes, shpPolyline0, shpPolyline0.getInsidePoint ());

				count++;
			}
		}

		return count;
	}

}
