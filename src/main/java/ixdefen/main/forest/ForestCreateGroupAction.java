/*
 * Builds a new forest-compartment polygon layer by moving whole land-registry parcels into the old
 * compartment they overlap most. actionPerformed runs on the calling thread: it checks that at
 * least two layers are loaded and lets the modal dialog choose the prefecture, the old-compartment
 * layer and the parcel layer. Work then moves to a new thread, which shows a progress monitor fed
 * by the measure fields. On that thread, groupAndCreate triangulates the old compartments and
 * filters parcels by land category, and listupDataGroup records each qualifying parcel's
 * compartments. createNewShp then adds or subtracts those parcels from every compartment and
 * writes the results into a new editable layer. The prefecture field is written before the thread
 * starts and is read by both groupAndCreate and createNewShp.
 */
package ixdefen.main.forest;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.geometry.PolygonArea;
import ixdefen.geometry.PolygonAreaUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.main.shp.SHPReadPanel;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 新林班シェープファイル作成
 * 
 */
public class ForestCreateGroupAction extends MeasurableAction {
	private static final String MENU_NAME = "新林班シェープファイル作成";

	private static final String NAME_CHIMOKU = "地目";

	private static final String NAME_CHIMOKU_MEISYOU = "地目名称";

	private static final String NAME_CHIMOKUNAM = "CHIMOKUNAM";

	private static final String NAME_CHIMOKU_MEI = "地目名";

	private static final String NAME_RINPAN = "林班";

	private static final String VALUE_SANRIN = "山林";

	private static final String VALUE_HOANRIN = "保安林";

	private static final String VALUE_GENYA = "原野";

	private static final String VALUE_ZASSHUCHI = "雑種地";

	private static final String FILE_NAME_MISC = "新林班図.shp";

	private static final String FILE_NAME_45_MIYAZAKI = "新小班記号.shp";

	/**
	 * Gives access to the layers, the report, the dialogs and the drawing updates used throughout
	 * this action.
	 */
	private AppMediator appMediator;

	/**
	 * Created on first use and kept afterwards; each later run only calls initialize again with
	 * the current file names.
	 */
	private ForestCreateGroupDialog forestCreateGroupDialog;

	/**
	 * Prefecture code taken from the dialog; it selects the land-category attribute name and the
	 * output file name.
	 */
	private int prefecture;

	/**
	 * 新林班シェープファイル作成
	 * 
	 * @param appMediator アプリ仲介クラス
	 */
	public ForestCreateGroupAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}
	/**
	 * アクション実行
	 * 
	 * @param e <code>ActionEvent</code>
	 */
	public void actionPerformed(ActionEvent e) {
		// Resets the progress state that the monitor reads through the measure fields.
		super.measureInitialize();
		// 旧小班と地籍ポリゴン
		SHPData[] shpDataArray = appMediator.getShpDataArray(false);
		if (shpDataArray == null) {
			appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
			return;
		} else if (shpDataArray.length < 2) {
			appMediator.showWarningDialog(MENU_NAME, "複数のシェープデータ(旧林班と地籍)が必要です");
			return;
		}
		// Built in the same order as shpDataArray, so the indexes the dialog returns can index
		// shpDataArray directly.
		String[] fileNames = new String[shpDataArray.length];
		for (int i = 0; i < shpDataArray.length; i++) {
			fileNames[i] = shpDataArray[i].getFileName();
		}
		LandFrame landFrame = appMediator.getLandFrame();
		if (forestCreateGroupDialog == null) {
			forestCreateGroupDialog = new ForestCreateGroupDialog(MENU_NAME, appMediator);
			forestCreateGroupDialog.initialize(fileNames);
			forestCreateGroupDialog.pack();
			forestCreateGroupDialog.setLocationToCenter(landFrame);
		} else {
			forestCreateGroupDialog.initialize(fileNames);
		}
		// show() must block until the user closes the dialog, because isOK and the selected
		// indexes are read right after it.
		forestCreateGroupDialog.show();
		if (!forestCreateGroupDialog.isOK()) {
			return;
		}
		prefecture = forestCreateGroupDialog.getPrefecture();
		final SHPData shpDataRinpan = shpDataArray[forestCreateGroupDialog.getIndexRinpan()];
		final SHPData shpDataChiseki = shpDataArray[forestCreateGroupDialog.getIndexChiseki()];
		appMediator.messageToStatusbar(null);
		appMediator.popReportPanel();
		// The rest of the work runs off this thread so the progress monitor can repaint while
		// polygons are processed.
		spawn(shpDataRinpan, shpDataChiseki);
	}
	/**
	 * スレッドを開始する
	 * 
	 * @param shpDataRinpan シェープデータ(旧林班)
	 * @param shpDataChiseki シェープデータ(地籍)
	 */
	private void spawn(final SHPData shpDataRinpan, final SHPData shpDataChiseki) {
		Runnable r = new Runnable() {
			public void run() {
				processWithCursor(shpDataRinpan, shpDataChiseki);
			}
		};
		Thread t = new Thread(r);
		t.start();
	}
	/**
	 * マウスカーソルを変更して処理
	 * 
	 * @param shpDataRinpan シェープデータ(旧林班)
	 * @param shpDataChiseki シェープデータ(地籍)
	 */
	private void processWithCursor(SHPData shpDataRinpan, SHPData shpDataChiseki) {
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		// The previous cursor is saved first so the finally block can restore it even when
		// processing fails.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			// The monitor watches this action's measure fields; measureProcessDone, set in the
			// finally block, tells it the work has ended.
			new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());
			processEdits(shpDataRinpan, shpDataChiseki);
		} catch (OutOfMemoryError ex) {
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			landFrame.setCursor(cursor);
			measureProcessDone = true;
		}
	}
	/**
	 * 編集処理
	 * 
	 * @param shpDataRinpan シェープデータ(旧林班)
	 * @param shpDataChiseki シェープデータ(地籍)
	 */
	private void processEdits(SHPData shpDataRinpan, SHPData shpDataChiseki) {
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");
		CheckInfo checkInfo = new CheckInfo(1000);
		CheckInfo confirmInfo = new CheckInfo(1000);
		Vector3d offsetVector = appMediator.getOffsetVector();
		GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);
		GeoStateEdit edit = new GeoStateEdit(geoStateInfo, MENU_NAME);
		// Every check, confirmation and undo entry is collected in these three objects and acted
		// on only after grouping finishes.
		groupAndCreate(shpDataRinpan, shpDataChiseki, checkInfo, confirmInfo, edit);
		if (measureCanceled) {
			landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
		}
		appMediator.updateEditStatus();
		appMediator.draw2D();
		appMediator.updateDraw();
		performance.report(landReport);
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		appMediator.messageToStatusbar(MENU_NAME + "終了");
		// After a cancel, neither list is attached and no list panel opens; when both have
		// entries, the confirmation list is shown in preference to the checked list.
		if (!measureCanceled) {
			appMediator.setCheckInfoChecked(checkInfo, MENU_NAME);
			appMediator.setCheckInfoConfirm(confirmInfo);
			if (confirmInfo.size() > 0) {
				appMediator.popCoordListPanelConfirm();
			} else if (checkInfo.size() > 0) {
				appMediator.popCoordListPanelChecked();
			}
		}
		appMediator.showReportLastRow();
		// The edit is registered for undo only when at least one change was recorded in it.
		if (!edit.isEmpty()) {
			edit.end();
			appMediator.addUndoableEdit(edit, false);
		}
	}
	/**
	 * 編集: 旧林、地籍ごとのデータを作成
	 * 
	 * @param shpDataRinpan シェープデータ(旧林班)
	 * @param shpDataChiseki シェープデータ(地籍)
	 * @param checkInfo チェック情報
	 * @param confirmInfo 確認情報
	 * @param edit 編集保存
	 */
	private void groupAndCreate(
		SHPData shpDataRinpan,
		SHPData shpDataChiseki,
		CheckInfo checkInfo,
		CheckInfo confirmInfo,
		GeoStateEdit edit) {
		LandReport landReport = appMediator.getLandReport();
		// Each tile keeps its compartment record as its temporary object, so a point hit in a tile
		// leads back to that record.
		TriPointTile[] tiles = createTriPointTile(shpDataRinpan);
		if (tiles == null) {
			return;
		}
		SHPRecord[] shpRecordsChiseki = shpDataChiseki.getRecordArrayAlive();
		if (shpRecordsChiseki == null) {
			appMediator.showWarningDialog(MENU_NAME, "地籍のポリゴンがありません");
			return;
		}
		// 地目の属性名を取得
		DBFData dbfData = shpDataChiseki.getDbfData();
		// The prefecture decides which attribute holds the land category; most codes use 地目名称, and
		// 21 uses 地目.
		String attributeName;
		switch (prefecture) {
			case 5: // 秋田
				attributeName = NAME_CHIMOKU_MEISYOU;
				break;
			case 39:
				// Code 39 accepts three alternative field names and checks them in this order, so
				// 地目名称 is used when more than one of them exists.
				if (dbfData.hasFieldName(NAME_CHIMOKU_MEISYOU)) {
					attributeName = NAME_CHIMOKU_MEISYOU;
				} else if (dbfData.hasFieldName(NAME_CHIMOKU_MEI)) {
					attributeName = NAME_CHIMOKU_MEI;
				} else if (dbfData.hasFieldName(NAME_CHIMOKUNAM)) {
					attributeName = NAME_CHIMOKUNAM;
				} else {
					appMediator.showWarningDialog(
						MENU_NAME,
						shpDataChiseki.getFileName()
							+ "に属性[地目名称][地目名]または[CHIMOKUNAM]がありません");
					return;
				}
				break;
			case 6: // 山形
				attributeName = NAME_CHIMOKU_MEISYOU;
				break;
			case 43: // 熊本
				attributeName = NAME_CHIMOKU_MEISYOU;
				break;
			case 45: // 宮崎
				attributeName = NAME_CHIMOKU_MEISYOU;
				break;
			case 21: // 岐阜
				attributeName = NAME_CHIMOKU;
				break;
			// For an unlisted prefecture, only an error-log line is written; no warning dialog is
			// shown.
			default:
				ErrorLog.println(
					"ForestCreateGroupAction::process2 prefecture=" + prefecture);
				return;
		}
		// The attribute is also checked by column index, so a missing field stops the run with a
		// warning naming the file and the attribute.
		int indexChimoku = dbfData.getColumnIndex(attributeName);
		if (indexChimoku < 0) {
			appMediator.showWarningDialog(
				MENU_NAME,
				shpDataChiseki.getFileName()
					+ "に属性["
					+ attributeName
					+ "]がありません");
			return;
		}
		// 原野グループ
		ForestCode forestCode = null;
		// Parcels tagged 山林 or 保安林 always qualify; 原野 and 雑種地 qualify only with this option, and
		// group B or C names only with their own option.
		final boolean isRefGenya = forestCreateGroupDialog.isRefGenya();
		final boolean isRefGroupB = forestCreateGroupDialog.isRefGroupB();
		final boolean isRefGroupC = forestCreateGroupDialog.isRefGroupC();
		// ForestCode is built only when group B or C is requested, which is why the filter below
		// also checks it for null.
		if (isRefGroupB || isRefGroupC) {
			forestCode = new ForestCode(forestCreateGroupDialog.getNameKind(), landReport);
		}
		// 地目名により地籍ポリゴンを選択
		ArrayList arrayList = new ArrayList(shpRecordsChiseki.length);
		measureString0 = "地籍の所属を調べる";
		measureCountAll = shpRecordsChiseki.length;
		for (int i = 0; i < shpRecordsChiseki.length; i++) {
			measureString1 = (i + 1) + "/" + shpRecordsChiseki.length;
			measureCountCurrent = i;
			// 地目による判定
			String chimokuMeisho =
				shpRecordsChiseki[i].getAttributeString(indexChimoku);
			// Parcels with a null or empty land category are skipped and never reach
			// listupDataGroup.
			if (chimokuMeisho == null || chimokuMeisho.length() == 0) {
				continue;
			}
			if (chimokuMeisho.compareTo(VALUE_SANRIN) == 0
				|| chimokuMeisho.compareTo(VALUE_HOANRIN) == 0
				|| (isRefGenya && chimokuMeisho.compareTo(VALUE_GENYA) == 0)
				|| (isRefGenya && chimokuMeisho.compareTo(VALUE_ZASSHUCHI) == 0)
				|| (isRefGroupB
					&& forestCode != null
					&& forestCode.isNameKindB(chimokuMeisho))
				|| (isRefGroupC
					&& forestCode != null
					&& forestCode.isNameKindC(chimokuMeisho))) {
				// 地籍と旧林班の関係を調べる
				listupDataGroup(shpRecordsChiseki[i], tiles, arrayList, checkInfo);
			}
		}
		// The list holds only parcels that cross a compartment boundary or extend past the old
		// compartments; parcels lying wholly inside one compartment are left out.
		int size = arrayList.size();
		if (size == 0) {
			appMediator.showWarningDialog(
				MENU_NAME,
				"旧小班に関与する地籍ポリゴンがありません");
			return;
		}
		// The untyped list is copied into a typed array so that processRecord can read each
		// group's fields directly.
		DataGroup[] dataGroup = new DataGroup[size];
		Object[] items = arrayList.toArray();
		System.arraycopy(items, 0, dataGroup, 0, items.length);
		createNewShp(dataGroup, shpDataRinpan, checkInfo, confirmInfo, edit);
	}
	/**
	 * 旧林班との関係から新たなシェープファイル作成
	 * 
	 * @param dataGroup 旧林班に属する地籍ポリゴンのグループ
	 * @param shpDataRinpan シェープデータ(旧林班)
	 * @param checkInfo チェック情報
	 * @param confirmInfo 確認情報
	 * @param edit 編集保存
	 */
	private void createNewShp(
		DataGroup[] dataGroup,
		SHPData shpDataRinpan,
		CheckInfo checkInfo,
		CheckInfo confirmInfo,
		GeoStateEdit edit) {
		LandReport landReport = appMediator.getLandReport();
		// Only live records are used, so each output record is built from one old compartment that
		// is still present.
		SHPRecord[] shpRecordRinpan = shpDataRinpan.getRecordArrayAlive();
		if (shpRecordRinpan == null) {
			ErrorLog.println("ForestCreateGroupAction::process3 null shpRecordRinpan");
			return;
		}
		// 新しいシェープファイル
		final String fileName;
		// Prefecture 45 writes 新小班記号.shp; every other code writes 新林班図.shp.
		switch (prefecture) {
			case 45: // 宮崎
				fileName = FILE_NAME_45_MIYAZAKI;
				break;
			default:
				fileName = FILE_NAME_MISC;
				break;
		}
		// The new layer copies the old compartment layer's field layout, so each output record can
		// take over its source attributes.
		SHPData shpDataNew = createShpData(fileName, shpDataRinpan);
		measureString0 = "新林班ポリゴン作成";
		measureCountAll = shpRecordRinpan.length;
		// Compartments are processed in record order; each call either adds one new record or logs
		// a check entry.
		for (int row = 0; row < shpRecordRinpan.length; row++) {
			measureString1 = (row + 1) + "/" + shpRecordRinpan.length;
			measureCountCurrent = row;
			// 地籍ポリゴンを旧林班ポリゴンに当てはめる
			processRecord(
				shpRecordRinpan[row],
				dataGroup,
				shpDataNew,
				checkInfo,
				confirmInfo,
				edit);
		}
		Color color = null;
		CheckInfo newCheckInfo = null;
		SHPReadPanel shpReadPanel = null;
		// Each record added in processRecord counts here; compartments left with no area produced
		// none.
		int recordSize = shpDataNew.getRecordSize();
		if (recordSize > 0) {
			landReport.report(
				Reportable.GOODNEWS,
				"新林班シェープファイルのポリゴン数=" + recordSize);
			// The edit count is raised before the layer is registered, so the new layer counts as
			// modified.
			shpDataNew.incrementEditCount();
			// read
			SHPReadAction.process5(
				shpDataNew,
				8,
				shpDataNew.getFileName(),
				MENU_NAME,
				0f,
				color,
				true,
				newCheckInfo,
				shpReadPanel,
				appMediator,
				false);
			appMediator.updateShpFileTablePanel();
			appMediator.updateEditStatus();
		} else {
			landReport.report(
				Reportable.WARNING,
				"新林班シェープファイルポリゴン数=" + recordSize);
		}
	}
	private void processRecord(
		SHPRecord recordRinpan,
		DataGroup[] dataGroup,
		SHPData shpDataNew,
		CheckInfo checkInfo,
		CheckInfo confirmInfo,
		GeoStateEdit edit) {
		// 対象旧林班ポリゴン
		PolygonOutside[] polygonOutsideRinpan = recordRinpan.createPolygonOutside();
		// The compartment's own outline is the start; parcels are then merged into it or cut out
		// of it.
		PolygonArea polygonAreaRinpan = new PolygonArea();
		polygonAreaRinpan.add(polygonOutsideRinpan);
		// ポリゴンから地籍ポリゴンを引き算/足し算する
		for (int row = 0; row < dataGroup.length; row++) {
			// Example: a parcel overlapping A by 70 and B by 30 has dataSet [A, B]; processing A
			// adds the whole parcel and processing B subtracts it, so the parcel ends up only in
			// A.
			if (dataGroup[row].dataSet[0].shpRecordRinpan != recordRinpan) {
				for (int col = 1; col < dataGroup[row].dataSet.length; col++) {
					if (dataGroup[row].dataSet[col].shpRecordRinpan == recordRinpan) {
						// 対称ポリゴンを差し引く
						SHPRecord recordChiseki = dataGroup[row].shpRecordChiseki;
						PolygonOutside[] polygonOutside = recordChiseki.createPolygonOutside();
						polygonAreaRinpan.subtract(polygonOutside);
					}
				}
			} else {
				// 対称ポリゴンを足す
				SHPRecord recordChiseki = dataGroup[row].shpRecordChiseki;
				PolygonOutside[] polygonOutside = recordChiseki.createPolygonOutside();
				polygonAreaRinpan.add(polygonOutside);
			}
		}
		// 引き算結果をシェープデータに登録する
		Polyline3d[] polyline3d = polygonAreaRinpan.getPolyline3d();
		// When the subtractions leave nothing, no output record is created, and the compartment is
		// listed for checking instead.
		if ((polyline3d == null) || (polyline3d.length == 0)) {
			// チェック: 旧林班ポリゴンが残らない
			SHPPolyline outerPolyline = recordRinpan.getOuterPolygonMax(false);
			Point3d referPoint3d = null;
			if (outerPolyline != null) {
				referPoint3d = outerPolyline.getReferPoint();
			}
			StringBuffer sb = new StringBuffer();
			sb.append("旧林班ポリゴンが残りません");
			// The message names the compartment by whichever of 林班, SHO, sho, KANA and kana are
			// present, so the user can find it.
			boolean hasFieldRinpan = recordRinpan.hasFieldName(NAME_RINPAN);
			if (hasFieldRinpan) {
				String rinpan =
					recordRinpan.getAttributeString(NAME_RINPAN);
				sb.append(" 林班=" + rinpan);
			}
			sb.append(
				recordRinpan.hasFieldName("SHO") ? " SHO=" + recordRinpan.getAttributeString("SHO") : "");
			sb.append(
				recordRinpan.hasFieldName("sho") ? " sho=" + recordRinpan.getAttributeString("sho") : "");
			sb.append(
				recordRinpan.hasFieldName("KANA") ? " KANA=" + recordRinpan.getAttributeString("KANA") : "");
			sb.append(
				recordRinpan.hasFieldName("kana") ? " kana=" + recordRinpan.getAttributeString("kana") : "");
			// outerPolyline and therefore the reference point can be null when the record has no
			// outer ring.
			checkInfo.addInfo(sb.toString(), outerPolyline, referPoint3d);
			return;
		}
		// The new record takes every attribute of the old compartment; only its geometry changes.
		SHPRecord shpRecord = shpDataNew.createNewRecord();
		shpRecord.copyAttribute(recordRinpan);
		// Example: a result of one outer ring and one hole keeps only the ring with positive
		// getArea2D; that ring is reversed before being stored.
		for (int row = 0; row < polyline3d.length; row++) {
			double area = polyline3d[row].getArea2D();
			// 内廻りポリゴンは登録しない
			if (area > 0.) {
				polyline3d[row].reverse();
				SHPPolyline shpPolyline =
					new SHPPolyline(polyline3d[row], true, true, shpRecord);
				shpRecord.addElement(shpPolyline);
			}
		}
		shpDataNew.addRecord(shpRecord);
		// Numbering is 1-based and follows insertion: the first record added gets 1.
		shpRecord.setRecordNumber(shpDataNew.size());
	}
	/**
	 * 地籍ポリゴンがどの旧林班ポリゴンに含まれるかを調べる
	 * 
	 * @param recordChiseki 地籍
	 * @param tiles tin
	 * @param list 地籍ポリゴンのグループ(リスト)
	 * @param checkInfo チェック情報
	 */
	private void listupDataGroup(
		SHPRecord recordChiseki,
		TriPointTile[] tiles,
		ArrayList list,
		CheckInfo checkInfo) {
		// 右廻りの外周を取得する
		SHPPolyline outerPolyline =
			recordChiseki.getOuterPolygonMax(true);
		// A parcel without a clockwise outer ring is logged against its first live element and
		// left out of every group.
		if (outerPolyline == null) {
			SHPElem elem = recordChiseki.getFirstAliveElem();
			checkInfo.addInfo("右回りの外周がありません", elem, elem.getReferPoint());
			return;
		}
		int count = outerPolyline.getCount();
		double[] x = outerPolyline.getX();
		double[] y = outerPolyline.getY();
		// Holds the distinct compartments touched by the parcel's outer-ring vertices, in the
		// order they are first hit.
		ArrayList list2 = new ArrayList(10);
		boolean isOutside = false; // 旧林班領域外の地籍ポリゴン
		// Only vertices are tested, so a compartment crossed by an edge but containing no vertex
		// is not found.
		for (int i = 0; i < count; ++i) {
			boolean isInTriangle = false;
			for (int j = 0; j < tiles.length; ++j) {
				// The first tile containing the vertex wins; the break keeps a vertex on a shared
				// border from counting for two compartments.
				if (tiles[j].isInTriangle(x[i], y[i])) {
					// 旧林班領域内
					isInTriangle = true;
					SHPRecord shpRecord = (SHPRecord) tiles[j].getTemporary();
					if (!list2.contains(shpRecord)) {
						list2.add(shpRecord);
					}
					break;
				}
			}
			// One vertex outside every tile marks the whole parcel as reaching beyond the old
			// compartments.
			if (!isInTriangle) {
				isOutside = true; // 旧林班領域外の地籍ポリゴン
			}
		}
		// No hit means the parcel lies wholly outside the old compartments and is ignored; one hit
		// with every vertex inside needs no change.
		int size = list2.size();
		switch (size) {
			case 0:
				return;
			case 1:
				if (!isOutside) {
					return;
				}
				break;
		}
		// A parcel with one compartment and some vertices outside is recorded with overlap 0,
		// which processRecord treats as an addition to that compartment.
		if (size == 1) {
			SHPRecord recordRinpan = (SHPRecord) list2.get(0);
			DataSet dataSet = new DataSet(recordRinpan, 0);
			list.add(new DataGroup(recordChiseki, dataSet));
		}
		// オーバーラップ面積の大きい順にする
		ArrayList dataSetList = new ArrayList(size);
		// The overlap is measured as the true polygon intersection, not as vertex counts, so the
		// order reflects area.
		PolygonOutside[] polygonOutsideChiseki = recordChiseki.createPolygonOutside();
		for (int i = 0; i < size; i++) {
			SHPRecord recordRinpan = (SHPRecord) list2.get(i);
			PolygonOutside[] polygonOutsideRinpan =
				recordRinpan.createPolygonOutside();
			Polyline3d[] polyline3d =
				PolygonAreaUtil.getIntersection(polygonOutsideChiseki, polygonOutsideRinpan);
			if (polyline3d == null || polyline3d.length <= 0) {
				continue;
			}
			double sumArea = 0.;
			for (int j = 0; j < polyline3d.length; j++) {
				sumArea += polyline3d[j].getArea2D();
			}
			if (sumArea <= 0.) {
				continue;
			}
			// sort用データリスト作成
			dataSetList.add(new DataSet(recordRinpan, sumArea));
		}
		if (dataSetList.isEmpty()) {
			return;
		}
		Object[] items = dataSetList.toArray();
		// DataSet.compareTo orders by descending overlap area, so items[0] is the compartment that
		// receives the parcel.
		Arrays.sort(items); // sort
		DataSet[] array = new DataSet[items.length];
		System.arraycopy(items, 0, array, 0, items.length);
		// The group keeps the whole ranking; processRecord subtracts the parcel from each
		// compartment after the first.
		list.add(new DataGroup(recordChiseki, array));
	}
	/**
	 * 旧林班TINを作成する
	 * 
	 * @param shpData シェープデータ(旧林班)
	 * @return 旧林班TIN
	 */
	private TriPointTile[] createTriPointTile(SHPData shpData) {
		SHPRecord[] shpRecords = shpData.getRecordArrayAlive();
		if (shpRecords == null) {
			appMediator.showWarningDialog(MENU_NAME, "林班図のポリゴンがありません");
			return null;
		}
		// Records that cannot be triangulated are skipped, so their compartments cannot receive
		// any parcel.
		ArrayList arrayList = new ArrayList(shpRecords.length);
		measureString0 = "林班図のTIN作成";
		measureCountAll = shpRecords.length;
		for (int i = 0; i < shpRecords.length; i++) {
			measureString1 = (i + 1) + "/" + shpRecords.length;
			measureCountCurrent = i;
			TriPointTile tile =
				SHPTinUtil.createPolygonTin(shpRecords[i], false);
			if (tile == null) {
				continue;
			}
			// Storing the record in the tile is what lets listupDataGroup cast getTemporary back
			// to SHPRecord.
			tile.setTemporary(shpRecords[i]);
			arrayList.add(tile);
		}
		// An empty result returns null after a warning, and groupAndCreate stops without further
		// messages.
		if (arrayList.isEmpty()) {
			appMediator.showWarningDialog(MENU_NAME, "林班図のポリゴンのTINが作成できませんでした");
			return null;
		}
		Object[] items = arrayList.toArray();
		TriPointTile[] tiles = new TriPointTile[items.length];
		System.arraycopy(items, 0, tiles, 0, items.length);
		return tiles;
	}
	private SHPData createShpData(String fileName, SHPData shpDataBase) {
		LandReport landReport = appMediator.getLandReport();
		// Every field property of the base DBF is copied index by index into new arrays of length
		// getFieldCount.
		DBFData dbfData = shpDataBase.getDbfData();
		int fieldCount = dbfData.getFieldCount();
		String[] fieldName = dbfData.getFieldNames();
		char[] fieldType = dbfData.getFieldType();
		int[] fieldLength = dbfData.getFieldLength();
		int[] decimalCount = dbfData.getDecimalLength();
		int[] workAreaID = dbfData.getWorkAreaID();
		int[] mdxField = dbfData.getMdxField();
		String[] newFieldName = new String[fieldCount];
		char[] newFieldType = new char[fieldCount];
		int[] newFieldLength = new int[fieldCount];
		int[] newDecimalCount = new int[fieldCount];
		int[] newWorkAreaID = new int[fieldCount];
		int[] newMdxField = new int[fieldCount];
		for (int i = 0; i < fieldCount; i++) {
			newFieldName[i] = fieldName[i];
			newFieldType[i] = fieldType[i];
			newFieldLength[i] = fieldLength[i];
			newDecimalCount[i] = decimalCount[i];
			newWorkAreaID[i] = workAreaID[i];
			newMdxField[i] = mdxField[i];
		}
		File baseFile = new File(shpDataBase.getFullName());
		// The new file goes into the same directory as the base file: a base file in directory D
		// gives D, a separator and the fixed file name.
		String fullName = baseFile.getParent() + File.separator + fileName;
		// 5: ポリゴン
		SHPData shpDataNew =
			new SHPData(
				5,
				fileName,
				fullName,
				newFieldName,
				newFieldType,
				newFieldLength,
				newDecimalCount,
				newWorkAreaID,
				newMdxField,
				landReport);
		// Made editable so records can be added in processRecord and the layer counts as an edit.
		shpDataNew.setEditable();
		return shpDataNew;
	}
	/**
	 * Pairs a compartment with its intersection area against one parcel; the area serves only for
	 * sorting.
	 */
	private class DataSet implements Comparable {
		SHPRecord shpRecordRinpan;

		double overlapArea;

		DataSet(SHPRecord shpRecordRinpan, double overlapArea) {
			this.shpRecordRinpan = shpRecordRinpan;
			this.overlapArea = overlapArea;
		}
		/**
		 * Reversed comparison: larger areas come first, so areas 3.0 and 7.5 sort as 7.5 then 3.0,
		 * and equal areas compare as 0.
		 */
		public int compareTo(Object o) {
			DataSet dataSet = (DataSet) o;
			if (this.overlapArea > dataSet.overlapArea) {
				return -1;
			} else if (this.overlapArea < dataSet.overlapArea) {
				return 1;
			} else {
				return 0;
			}
		}
	}
	/**
	 * One parcel with the compartments it touches; dataSet[0] is the compartment that keeps the
	 * parcel.
	 */
	private class DataGroup {
		SHPRecord shpRecordChiseki;

		DataSet[] dataSet;

		DataGroup(SHPRecord shpRecordChiseki, DataSet[] dataSet) {
			this.shpRecordChiseki = shpRecordChiseki;
			this.dataSet = dataSet;
		}
		/**
		 * Used for a parcel with one compartment, so that dataSet[0] is always present.
		 */
		DataGroup(SHPRecord shpRecordChiseki, DataSet dataSet) {
			this.shpRecordChiseki = shpRecordChiseki;
			this.dataSet = new DataSet[1];
			this.dataSet[0] = dataSet;
		}
	}
}
