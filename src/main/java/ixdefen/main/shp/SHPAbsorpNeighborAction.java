/*
 * Merges polygon records whose area is below a user-given limit into the neighbouring polygon that
 * shares the longest border with them, then deletes the small record. actionPerformed refuses to
 * start when no polygon shape data is open, shows the modal dialog for the limit and, on OK,
 * starts a worker thread. process0 wraps the run with a wait cursor, a progress monitor and an
 * out-of-memory handler, and process1 reports, calls absorb and registers undo. absorb indexes
 * every alive record by bounding box, sorts the small ones by starting area and merges each
 * through getBorderLength, unionPolygon and replacePolygon, all recording into one GeoStateEdit.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import ixdefen.check.RectChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.PolygonAreaUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Vector3d;

/**
 * 隣接するポリゴンに吸収<br>
 * 開いているポリゴンのシェープデータで、指定した面積未満のポリゴン(隙間や細片)を、
 * 境界を最も長く共有する隣のポリゴンに合わせて1つにし、小さいポリゴンのレコードを削除します。<br>
 * 小さいものから順に吸収し、吸収した側のレコードの属性はそのままです。
 */
public class SHPAbsorpNeighborAction extends MeasurableAction {
	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME = "隣接するポリゴンに吸収";

	private AppMediator appMediator;
	/**
	 * Created on first use and then kept, so entered values and position survive between runs;
	 * process1 reads the area limit from it on the worker thread.
	 */
	private SHPAbsorpNeighborDialog shpAbsorpNeighborDialog;

	/**
	 * コンストラクターです
	 * @param appMediator AppMediator
	 */
	public SHPAbsorpNeighborAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	public void actionPerformed(ActionEvent e) {
		super.measureInitialize();
		// The polygon list is built here only to refuse the command when none exists; process1
		// builds it again from the data open at that time.
		if (getPolygonData(appMediator.getShpDataArray()) == null) {
			appMediator.showWarningDialog(MENU_NAME, "ポリゴンのシェープデータがありません");
			return;
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// Only the first call packs and centres the dialog; later calls just clear its OK flag
		// through initialize.
		if (shpAbsorpNeighborDialog == null) {
			shpAbsorpNeighborDialog = new SHPAbsorpNeighborDialog(MENU_NAME, appMediator);
			shpAbsorpNeighborDialog.initialize();
			shpAbsorpNeighborDialog.pack();
			shpAbsorpNeighborDialog.setLocationToCenter(landFrame);
		} else {
			shpAbsorpNeighborDialog.initialize();
		}
		// The dialog is modal, so this blocks until OK or Cancel disposes it, and isOK then tells
		// which was pressed.
		shpAbsorpNeighborDialog.setVisible(true);
		if (!shpAbsorpNeighborDialog.isOK()) {
			return;
		}
		appMediator.popReportPanel();
		appMediator.messageToStatusbar(null);
		spawn();
	}

	// 別スレッドで処理を実行
	private void spawn() {
		Runnable runnable = new Runnable() {
			public void run() {
				process0();
			}
		};
		new Thread(runnable).start();
	}

	private void process0() {
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			new MonitorMulti(this, MENU_NAME).spawn(landFrame);
			process1();
		} catch (OutOfMemoryError e) {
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

	private void process1() {
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");
		// The dialog accepted this value through its positive-number check before closing with OK.
		double areaMax = shpAbsorpNeighborDialog.getAreaMax();
		landReport.report(Reportable.REPORT, "吸収するポリゴンの面積 < " + areaMax + " m2");

		CheckInfo checkInfo = new CheckInfo(1000);
		CheckInfo confirmInfo = new CheckInfo(1000);
		Vector3d offsetVector = appMediator.getOffsetVector();
		// One GeoStateEdit collects the before-states of every change absorb makes, and it is
		// registered once, so the whole run undoes as a single edit.
		GeoStateEdit geoStateEdit = new GeoStateEdit(new GeoStateInfo(offsetVector), MENU_NAME);

		int count = absorb(getPolygonData(appMediator.getShpDataArray()), areaMax,
				checkInfo, confirmInfo, geoStateEdit, this);
		landReport.report(Reportable.REPORT, "吸収したポリゴンの数=" + Fmt.insertComma(count));
		// checkInfo holds only records with no neighbour; a record whose union fails is in neither
		// list.
		if (checkInfo.size() > 0) {
			landReport.report(Reportable.WARNING, "隣のポリゴンが無いため吸収できないポリゴンの数=" + Fmt.insertComma(checkInfo.size()));
		}
		if (measureCanceled) {
			landReport.report(Reportable.WARNING, "処理を途中でキャンセルしました");
		}
		appMediator.setCheckInfoChecked(checkInfo, MENU_NAME);
		appMediator.setCheckInfoConfirm(confirmInfo);
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, null);
		appMediator.messageToStatusbar(MENU_NAME + "終了");
		// 吸収したときのみアンドゥ登録
		if (confirmInfo.size() > 0) {
			appMediator.popCoordListPanelConfirm();
			appMediator.updateDraw();
			// end closes the edit after the drawing is refreshed and before the edit is
			// registered.
			geoStateEdit.end();
			appMediator.addUndoableEdit(geoStateEdit, false);
			appMediator.getSelectManager().updateInfo();
		} else if (checkInfo.size() > 0) {
			appMediator.popCoordListPanelChecked();
		}
		appMediator.showReportLastRow();
	}

	/**
	 * ポリゴンのシェープデータ
	 * @param shpDataArray シェープデータ (null 可)
	 * @return ポリゴンのもの、無い場合null
	 */
	private static SHPData[] getPolygonData(SHPData[] shpDataArray) {
		ArrayList<SHPData> list = new ArrayList<SHPData>();
		// The null test sits in the loop condition, so a null array gives an empty list and a null
		// result, the same as having no polygon data.
		for (int i = 0; shpDataArray != null && i < shpDataArray.length; i++) {
			if (shpDataArray[i].isPolygon()) {
				list.add(shpDataArray[i]);
			}
		}
		return list.isEmpty() ? null : list.toArray(new SHPData[list.size()]);
	}

	/**
	 * 面積がareaMax未満のポリゴンを、境界を最も長く共有する隣のポリゴンに吸収します
	 * @param shpDataArray ポリゴンのシェープデータ (隣はすべてのデータから探す)
	 * @param areaMax 吸収するポリゴンの面積の上限(この値未満)
	 * @param checkInfo 隣が無く吸収できなかったポリゴンのリスト
	 * @param confirmInfo 吸収したポリゴンのリスト
	 * @param geoStateEdit 元に戻す情報
	 * @param measurable 進捗とキャンセル (null 可)
	 * @return 吸収したポリゴンの数
	 */
	static int absorb(SHPData[] shpDataArray, double areaMax, CheckInfo checkInfo, CheckInfo confirmInfo,
			GeoStateEdit geoStateEdit, MeasurableAction measurable) {
		// Only alive records of the given data take part; null means there are none, and the count
		// is 0.
		SHPRecord[] shpRecord = SHPData.getRecordArrayAlive(shpDataArray);
		if (shpRecord == null) {
			return 0;
		}
		// 全レコードの外接矩形で隣の候補を探す
		Rect2d rectAll = new Rect2d();
		for (int i = 0; i < shpDataArray.length; i++) {
			rectAll.expand(shpDataArray[i].getFileRect());
		}
		// rectAll, the union of every data's file extent, sizes the index that all records go
		// into.
		RectChecker rectChecker = new RectChecker(rectAll, shpRecord.length);
		ArrayList<SHPRecord> smallList = new ArrayList<SHPRecord>();
		// Every alive record is indexed as a possible neighbour, but only areas strictly between
		// zero and areaMax are queued: with areaMax 1.0, 0.5 m2 is queued, while 1.0 m2 and 0.0
		// are not.
		for (int i = 0; i < shpRecord.length; i++) {
			Rect2d rect = shpRecord[i].getBoundingBox();
			rectChecker.addRect(rect.minX, rect.minY, rect.maxX, rect.maxY, shpRecord[i]);
			double area = shpRecord[i].getArea2D();
			if (area > 0.0 && area < areaMax) {
				smallList.add(shpRecord[i]);
			}
		}
		// 小さいものから吸収する
		SHPRecord[] small = smallList.toArray(new SHPRecord[smallList.size()]);
		// Areas are cached before sorting, so the order follows each record's starting area even
		// if an earlier absorption has enlarged it.
		final HashMap<SHPRecord, Double> areaMap = new HashMap<SHPRecord, Double>();
		for (int i = 0; i < small.length; i++) {
			areaMap.put(small[i], Double.valueOf(small[i].getArea2D()));
		}
		Arrays.sort(small, new Comparator<SHPRecord>() {
			public int compare(SHPRecord record0, SHPRecord record1) {
				return areaMap.get(record0).compareTo(areaMap.get(record1));
			}
		});
		// 吸収されたレコード -> 吸収したレコード
		HashMap<SHPRecord, SHPRecord> absorbed = new HashMap<SHPRecord, SHPRecord>();
		if (measurable != null) {
			measurable.measureCountAll = small.length;
		}
		int count = 0;
		int countNotFound = 0;
		ArrayList list = new ArrayList(100);
		for (int i = 0; i < small.length; i++) {
			// Cancel is polled once per small record; changes made before it stay and are counted.
			if (measurable != null) {
				measurable.measureCountCurrent = i;
				if (measurable.measureCanceled) {
					break;
				}
			}
			SHPRecord record = small[i];
			list.clear();
			// The small record's bounding box is read fresh, so it includes anything this record
			// absorbed earlier, because replacePolygon resets it.
			rectChecker.getRectByRectangle(record.getBoundingBox(), list);
			SHPRecord neighbor = null;
			double lengthMax = 0.0;
			for (int j = 0; j < list.size(); j++) {
				SHPRecord candidate = (SHPRecord) ((Rect2s) list.get(j)).getSource();
				// 既に吸収されたものは吸収した側で調べる
				while (absorbed.containsKey(candidate)) {
					candidate = absorbed.get(candidate);
				}
				// Skips the record itself, which a redirect chain can also lead back to, and
				// candidates whose elements are all deleted.
				if (candidate == record || !candidate.hasAliveElem()) {
					continue;
				}
				double length = getBorderLength(record, candidate);
				// Starting from 0.0 with a strict comparison, a candidate touching only at a point
				// is never chosen, and on a tie the first one found is kept.
				if (length > lengthMax) {
					lengthMax = length;
					neighbor = candidate;
				}
			}
			// Taken before any change, so the report entry points at the small record's own
			// geometry even after it is deleted.
			SHPElem elem = record.getFirstAliveElem();
			if (neighbor == null) {
				// The counter is incremented before addInfo receives it, so entries are numbered
				// from 1. When AppOpt.hide is true for the index, the record number shows as ###
				// and no element or point is attached.
				boolean hide = AppOpt.hide(countNotFound++);
				checkInfo.addInfo(countNotFound, record.getFileName() + " 隣のポリゴンが無いため吸収できません 面積="
						+ Fmt.fmt(record.getArea2D(), 3) + " レコード番号=" + (hide ? "###" : Integer.toString(record.getRecordNumber())),
						hide ? null : elem, hide ? null : record.getReferPoint());
				continue;
			}
			Polyline3d[] union = unionPolygon(neighbor, record);
			// The record stays unchanged and is left out of the count.
			if (union == null) {
				continue;
			}
			boolean hide = AppOpt.hide(count++);
			confirmInfo.addInfo(count, record.getFileName() + " 面積=" + Fmt.fmt(record.getArea2D(), 3)
					+ " レコード番号=" + (hide ? "###" : Integer.toString(record.getRecordNumber()))
					+ " を " + neighbor.getFileName() + " レコード番号="
					+ (hide ? "###" : Integer.toString(neighbor.getRecordNumber())) + " に吸収",
					hide ? null : elem, hide ? null : record.getReferPoint());
			// The neighbour's rings are replaced before the small record is deleted, and the
			// redirect is stored last.
			replacePolygon(neighbor, union, geoStateEdit);
			record.setDeleted(geoStateEdit);
			absorbed.put(record, neighbor);
		}
		return count;
	}

	/**
	 * 2つのポリゴンのレコードが共有する境界の長さ
	 * @param record0 レコード
	 * @param record1 レコード
	 * @return 長さ (共有しない場合0)
	 */
	static double getBorderLength(SHPRecord record0, SHPRecord record1) {
		SHPPolyline[] polyline0 = record0.getShpPolylineAlive();
		SHPPolyline[] polyline1 = record1.getShpPolylineAlive();
		// A record with no alive polylines gives 0, which absorb treats as not a neighbour.
		if (polyline0 == null || polyline1 == null) {
			return 0.0;
		}
		double length = 0.0;
		// Every ring of one record is compared with every ring of the other, and the shared
		// lengths are summed.
		for (int i = 0; i < polyline0.length; i++) {
			for (int j = 0; j < polyline1.length; j++) {
				length += Geom2d.getNeighborLength(
						polyline0[i].getCount(), polyline0[i].getX(), polyline0[i].getY(),
						polyline1[j].getCount(), polyline1[j].getX(), polyline1[j].getY(), false);
			}
		}
		return length;
	}

	/**
	 * 2つのポリゴンのレコードを合わせた領域のリング (シェープの向き：外周は右回り、内周は左回り)
	 * @param record0 レコード
	 * @param record1 レコード
	 * @return リング、求められない場合null
	 */
	static Polyline3d[] unionPolygon(SHPRecord record0, SHPRecord record1) {
		// 穴は外周と組にして足すので、それぞれのレコードの穴はそのレコードの外周からだけ引かれる
		Polyline3d[] loops = PolygonAreaUtil.getAddition(record0.createPolygonOutside(), record1.createPolygonOutside());
		// A null or empty result makes absorb skip the record.
		if (loops == null || loops.length == 0) {
			return null;
		}
		// Reversal gives the orientation documented above: outer rings clockwise, inner rings
		// counter-clockwise.
		for (int i = 0; i < loops.length; i++) {
			loops[i].reverse();
		}
		return loops;
	}

	/**
	 * レコードの図形をリングで置き換えます
	 * @param shpRecord レコード
	 * @param rings リング
	 * @param geoStateEdit 元に戻す情報
	 */
	private static void replacePolygon(SHPRecord shpRecord, Polyline3d[] rings, GeoStateEdit geoStateEdit) {
		SHPPolyline[] polyline = shpRecord.getShpPolylineAlive();
		// The neighbour passed hasAliveElem and had a positive border length, so it has at least
		// one alive ring; the new rings copy that ring's 3D flag.
		boolean is3D = polyline[0].is3D();
		for (int i = 0; i < polyline.length; i++) {
			// Each old ring's state goes into the pre-state before it is marked deleted, so undo
			// brings it back.
			polyline[i].storeState(geoStateEdit.getPreState());
			polyline[i].setDeleted(true);
		}
		for (int i = 0; i < rings.length; i++) {
			SHPPolyline shpPolylineNew = new SHPPolyline(rings[i], is3D, true, shpRecord);
			// 元に戻すと削除された状態になる
			shpPolylineNew.setDeleted(true);
			shpPolylineNew.storeState(geoStateEdit.getPreState());
			shpPolylineNew.setDeleted(false);
			shpRecord.addElement(shpPolylineNew);
		}
		// Reset because the geometry changed; absorb reads this box again if this record is later
		// the small one.
		shpRecord.resetBoundingBox();
	}
}
