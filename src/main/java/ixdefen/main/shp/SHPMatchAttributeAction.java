/*
 * Checks that each polygon of a chosen target shape dataset lies inside the reference polygons
 * whose attribute value equals its own. actionPerformed checks that there are at least two polygon
 * datasets, shows the dialog and confirms that both attribute names exist, then hands the work to
 * a background thread. process0 and process1 wrap the run with the cursor, progress monitor,
 * report and result publishing. process2 builds a lookup from createHashMap and sends every live
 * target record through process3, which tests the record against the merged reference
 * triangulation. The dialog's settings are read again on the worker thread, and consecutiveChecked
 * numbers the findings across all records of one run.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 範囲と属性一致チェック.
 *
 */
public class SHPMatchAttributeAction extends MeasurableAction
{
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "範囲と属性一致チェック";
	/**
	 * Null or empty attribute values are replaced by this key on both the target and the reference
	 * side, so blank records match each other instead of matching nothing.
	 */
	private static final String EMPTY_VALUE = "(空白)";

	private AppMediator appMediator;
	/**
	 * Created on the first action and reused afterwards; createHashMap, process2 and process3 read
	 * its getters again while the worker thread runs.
	 */
	private SHPMatchAttributeDialog shpMatchAttributeDialog;
	/**
	 * Count of findings in the current run, reset in process2; it is incremented after AppOpt.hide
	 * reads it, so the first finding is numbered 1 in checkInfoChecked.
	 */
	private int consecutiveChecked;

	public SHPMatchAttributeAction(AppMediator appMediator)
	{
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		super.measureInitialize();

		LandFrame landFrame = appMediator.getLandFrame();

		SHPData[] shpDataArray = appMediator.getShpDataArray();
		// The same message is shown when there is no data, fewer than two datasets, or fewer than
		// two polygon datasets.
		if (shpDataArray == null) {
			OkHelpDialog.showDialog(MENU_NAME, "複数のポリゴンシェープデータが必要です", "SHPMatchAttributeDialog", landFrame);
			return;
		}
		if (shpDataArray.length < 2) {
			OkHelpDialog.showDialog(MENU_NAME, "複数のポリゴンシェープデータが必要です", "SHPMatchAttributeDialog", landFrame);
			return;
		}

		// The dialog indices refer to this filtered list, not to shpDataArray; with [polyline,
		// polygonA, polygonB], dialog index 0 selects polygonA.
		ArrayList<SHPData> shpDataList1 = new ArrayList<SHPData>(shpDataArray.length);
		for (int i = 0; i < shpDataArray.length; i++) {
			if (shpDataArray[i].isPolygon()) {
				shpDataList1.add(shpDataArray[i]);
			}
		}
		int size1 = shpDataList1.size();
		if (size1 < 2) {
			OkHelpDialog.showDialog(MENU_NAME, "複数のポリゴンシェープデータが必要です", "SHPMatchAttributeDialog", landFrame);
			return;
		}
		String[] fileNames = new String[size1];
		for (int i = 0; i < shpDataList1.size(); i++) {
			fileNames[i] = shpDataList1.get(i).getFileName();
		}

		// Only the first call packs and centres the dialog; later calls just reload the current
		// file names.
		if (shpMatchAttributeDialog == null) {
			shpMatchAttributeDialog = new SHPMatchAttributeDialog(MENU_NAME, appMediator);
			shpMatchAttributeDialog.initialize(fileNames);
			shpMatchAttributeDialog.pack();
			shpMatchAttributeDialog.setLocationToCenter(landFrame);
		} else {
			shpMatchAttributeDialog.initialize(fileNames);
		}
		shpMatchAttributeDialog.setVisible(true);
		if (!shpMatchAttributeDialog.isOK()) {
			return;
		}

		int indexTarget = shpMatchAttributeDialog.getIndexTarget();
		int indexRefer = shpMatchAttributeDialog.getIndexRefer();
		final SHPData shpDataTarget = shpDataList1.get(indexTarget);
		final SHPData shpDataRefer = shpDataList1.get(indexRefer);

		String attributeNameTarget = shpMatchAttributeDialog.getAttributeNameTarget();
		String attributeNameRefer = shpMatchAttributeDialog.getAttributeNameRefer();

		// Missing fields are reported here on the event thread, before any worker starts;
		// createHashMap and process2 look up the column indices again.
		if (!shpDataTarget.getDbfData().hasFieldName(attributeNameTarget)) {
			String message = shpDataTarget.getFileName() + "には属性[" + attributeNameTarget + "]がありません";
			appMediator.showWarningDialog(MENU_NAME, message);
			return;
		}
		if (!shpDataRefer.getDbfData().hasFieldName(attributeNameRefer)) {
			String message = shpDataRefer.getFileName() + "には属性[" + attributeNameRefer + "]がありません";
			appMediator.showWarningDialog(MENU_NAME, message);
			return;
		}

		appMediator.messageToStatusbar(null);
		appMediator.popReportPanel();

		spawn(shpDataTarget, shpDataRefer);
	}

	/**
	 * Runs the check on a new thread so the event thread returns at once and the progress monitor
	 * can update.
	 */
	private void spawn(final SHPData shpDataTarget, final SHPData shpDataRefer)
	{
		Runnable r = new Runnable() {
			@Override
			public void run()
			{
				process0(shpDataTarget, shpDataRefer);
			}
		};
		new Thread(r).start();
	}

	/**
	 * The finally block restores the saved cursor and sets measureProcessDone whether the run
	 * finishes, is cancelled or runs out of memory.
	 */
	private void process0(final SHPData shpDataTarget, final SHPData shpDataRefer)
	{
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			// The monitor is given this action, and the loops in createHashMap and process2 update
			// its measureString0, measureCountAll and measureCountCurrent fields.
			new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());

			process1(shpDataTarget, shpDataRefer);

		} catch (OutOfMemoryError oome) {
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

	private void process1(final SHPData shpDataTarget, final SHPData shpDataRefer)
	{
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");

		CheckInfo checkInfoChecked = new CheckInfo(100);
		CheckInfo checkInfoConfirm = new CheckInfo(100);

		Vector3d offset = appMediator.getOffsetVector();
		GeoStateInfo geoStateInfo = new GeoStateInfo(offset);
		GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, MENU_NAME);

		process2(shpDataTarget, shpDataRefer, checkInfoChecked, checkInfoConfirm, geoStateEdit);

		if (measureCanceled) {
			landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
		}
		performance.report(landReport);
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		appMediator.messageToStatusbar(MENU_NAME + "終了");

		// Results replace the previous check lists only when the run was not cancelled; the
		// confirm panel takes priority, then the checked panel, and neither opens when both lists
		// are empty.
		if (!measureCanceled) {
			appMediator.setCheckInfoChecked2(null);
			appMediator.setCheckInfoChecked1(checkInfoChecked, MENU_NAME);
			appMediator.setCheckInfoConfirm(checkInfoConfirm);

			if (checkInfoConfirm.size() > 0) {
				appMediator.popCoordListPanelConfirm();
			} else if (checkInfoChecked.size() > 0) {
				appMediator.popCoordListPanelChecked1();
			}
		}
		appMediator.showReportLastRow();

		geoStateEdit.end();
		// The edit is registered for undo only if it recorded changes.
		if (!geoStateEdit.isEmpty()) {
			appMediator.addUndoableEdit(geoStateEdit, false);
		}
		appMediator.getSelectManager().updateInfo();

		appMediator.draw2D();
		appMediator.updateDraw();
	}

	private void process2(SHPData shpDataTarget, SHPData shpDataRefer,
			CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm, GeoStateEdit geoStateEdit)
	{
		appMediator.getLandReport();

		// A target with no live records warns and returns, but process1 still writes the
		// end-of-run report.
		SHPRecord[] shpRecordArray = shpDataTarget.getRecordArrayAlive();
		if (shpRecordArray == null) {
			String message = shpDataTarget.getFileName() + "にはレコードがありません";
			appMediator.showWarningDialog(MENU_NAME, message);
			return;
		}

		// Null means the reference attribute column is missing, the reference has no records, or
		// the run was cancelled during the build; the run then ends with no findings.
		HashMap<String, TriPointTile> hashMap = createHashMap(shpDataRefer);
		if (hashMap == null) {
			return;
		}

		DBFData dbfData = shpDataTarget.getDbfData();
		String attributeNameTarget = shpMatchAttributeDialog.getAttributeNameTarget();
		int attributeIndexTarget = dbfData.getColumnIndex(attributeNameTarget);
		if (attributeIndexTarget < 0) {
			ErrorLog.println("SHPMatchAttributeAction::process2 no attributeNameTarget=[" + attributeNameTarget + "]");
			return;
		}

		// Reset on every run so numbering restarts at 1 even though the action object is reused.
		consecutiveChecked = 0;

		measureString0 = "属性値の一致チェック";
		measureCountAll = shpRecordArray.length;
		for (int i = 0; i < shpRecordArray.length; i++) {
			// Cancellation is checked once per record, so the current record always finishes its
			// checks.
			if (measureCanceled) {
				break;
			}
			measureCountCurrent = i;
			SHPRecord shpRecord = shpRecordArray[i];

			process3(shpRecord, hashMap, attributeIndexTarget, checkInfoChecked, checkInfoConfirm, geoStateEdit);
		}

	}

	private void process3(SHPRecord shpRecord, HashMap<String, TriPointTile> hashMap, int attributeIndexTarget,
		CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm, GeoStateEdit geoStateEdit)
	{
		//属性値
		String attributeValue = shpRecord.getAttributeString(attributeIndexTarget);
		// Target values are normalized the same way as reference keys in createHashMap; a value
		// that StringUtil.isZeroPaddingInteger accepts, such as "007", becomes "7" and so matches
		// a reference "0007".
		if (attributeValue == null || attributeValue.length() == 0) {
			attributeValue = EMPTY_VALUE;
		} else if (StringUtil.isZeroPaddingInteger(attributeValue)) {
			int value = StringUtil.parseInt(attributeValue);
			attributeValue = Integer.toString(value);
		}

		TriPointTile tileRefer = hashMap.get(attributeValue);
		// With no reference tile for the value, a single finding at the inside point and largest
		// outer ring is recorded, and the return skips the geometric checks.
		if (tileRefer == null) {
			Point3d coordCenter = shpRecord.getInsidePoint();
			SHPPolyline polylineMax = shpRecord.getOuterPolygonMax(false);

			// When hide is true, the message carries reduced detail and no geometry or coordinate
			// is attached to the entry.
			boolean hide = AppOpt.hide(consecutiveChecked++);
			String message = shpRecord.getFileName() +
					" 属性値[" + attributeValue + "]と同じ値の参照ポリゴンがありません" +
					SHPApplicationUtil.getInfoString(shpRecord, hide) + " " + Fmt.getCoord(coordCenter, hide);
			checkInfoChecked.addInfo(consecutiveChecked, message, (hide ? null : polylineMax), (hide ? null : coordCenter));
			return;
		}

		// The inside point is tested with isInTriangle alone, with no edge tolerance, unlike the
		// midpoint test below.
		if (shpMatchAttributeDialog.isCheckCenter()) {
			Point3d coordCenter = shpRecord.getInsidePoint();
			if (!tileRefer.isInTriangle(coordCenter.x, coordCenter.y)) {
				SHPPolyline polylineMax = shpRecord.getOuterPolygonMax(false);

				boolean hide = AppOpt.hide(consecutiveChecked++);
				String message = shpRecord.getFileName() +
						" 対象ポリゴンの中心点が参照ポリゴンの外側" +
						" 属性値=[" + attributeValue + "]" +
						SHPApplicationUtil.getInfoString(shpRecord, hide) + " " + Fmt.getCoord(coordCenter, hide);
				checkInfoChecked.addInfo(consecutiveChecked, message, (hide ? null : polylineMax), (hide ? null : coordCenter));
			}
		}

		if (shpMatchAttributeDialog.isCheckVertex()) {
			// A record with no live elements returns here, which also skips the midpoint check.
			final SHPElem[] shpElemArray = shpRecord.getShpElemsAlive();
			if (shpElemArray == null) {
				return;
			}
			// Each part is cast to SHPPolyline; the break only leaves the vertex loop, so without
			// isAllVertex each part still reports its first outside vertex.
			for (int iPart = 0; iPart < shpElemArray.length; iPart++) {
				SHPPolyline polyline = (SHPPolyline) shpElemArray[iPart];
				int countVertex = polyline.getCount();
				double[] xArray = polyline.getX();
				double[] yArray = polyline.getY();
				double[] zArray = polyline.getZ();
				for (int i = 0; i < countVertex; i++) {
					if (!tileRefer.isInTriangle(xArray[i], yArray[i])) {
						Point3d coordVertex = new Point3d(xArray[i], yArray[i], zArray[i]);
						boolean hide = AppOpt.hide(consecutiveChecked++);
						String message = shpRecord.getFileName() +
								" 対象ポリゴンの頂点が参照ポリゴンの外側" +
								" 属性値=[" + attributeValue + "]" +
								SHPApplicationUtil.getInfoString(shpRecord, hide) + " " + Fmt.getCoord(coordVertex, hide);
						checkInfoChecked.addInfo(consecutiveChecked, message, (hide ? null : polyline), (hide ? null : coordVertex));
						if (!shpMatchAttributeDialog.isAllVertex()) {
							break;		//ループ脱出
						}
					}
				}
			}
		}

		if (shpMatchAttributeDialog.isCheckMiddle()) {
			final SHPElem[] shpElemArray = shpRecord.getShpElemsAlive();
			if (shpElemArray == null) {
				return;
			}
			for (int iPart = 0; iPart < shpElemArray.length; iPart++) {
				SHPPolyline polyline = (SHPPolyline) shpElemArray[iPart];
				int countVertex = polyline.getCount();
				double[] xArray = polyline.getX();
				double[] yArray = polyline.getY();
				double[] zArray = polyline.getZ();
				// A part with n vertices gives n-1 midpoints of consecutive pairs; for example
				// (0,0) and (2,0) give (1,0).
				for (int i = 0, j = 1; j < countVertex; i++, j++) {
					double xMiddle = (xArray[i] + xArray[j]) / 2.0;
					double yMiddle = (yArray[i] + yArray[j]) / 2.0;
					// A midpoint lying on a triangle edge counts as inside, which tolerates
					// segments that run exactly along the reference boundary.
					if (!tileRefer.isInTriangle(xMiddle, yMiddle) && !tileRefer.isOnTriangleEdge(xMiddle, yMiddle, false)) {
						double zMiddle = (zArray[i] + zArray[j]) / 2.0;
						Point3d coordMiddle = new Point3d(xMiddle, yMiddle, zMiddle);
						boolean hide = AppOpt.hide(consecutiveChecked++);
						String message = shpRecord.getFileName() +
								" 対象ポリゴンの線分の中点が参照ポリゴンの外側" +
								" 属性値=[" + attributeValue + "]" +
								SHPApplicationUtil.getInfoString(shpRecord, hide) + " " + Fmt.getCoord(coordMiddle, hide);
						checkInfoChecked.addInfo(consecutiveChecked, message, (hide ? null : polyline), (hide ? null : coordMiddle));
						// As with vertices, the break stops only this part's loop, so at most one
						// midpoint per part is reported unless isAllMiddle is set.
						if (!shpMatchAttributeDialog.isAllMiddle()) {
							break;		//ループ脱出
						}
					}
				}
			}
		}

	}

	/*
		参照ポリゴン検索用ＴＩＮの作成
	*/
	private HashMap<String, TriPointTile> createHashMap(SHPData shpDataRefer)
	{
		// Builds the lookup in two passes: first the set of distinct normalized values, then, for
		// each value, a rescan of all records whose polygon triangulations are merged into one
		// tile. The cost grows with keys times records. Records whose TIN cannot be built are
		// skipped; a key with no TIN or a failed merge is only warned about and left out of the
		// map, so target records with that value are reported as having no matching reference
		// polygon.
		LandReport landReport = appMediator.getLandReport();

		String attributeNameRefer = shpMatchAttributeDialog.getAttributeNameRefer();
		int attributeIndexRefer = shpDataRefer.getDbfData().getColumnIndex(attributeNameRefer);
		if (attributeIndexRefer < 0) {
			ErrorLog.println("SHPMatchAttributeAction::createHashMap no attribute=[" + attributeNameRefer + "]");
			return null;
		}

		SHPRecord[] shpRecordArray = shpDataRefer.getRecordArrayAlive();
		if (shpRecordArray == null) {
			String message = shpDataRefer.getFileName() + "にはレコードがありません";
			appMediator.showWarningDialog(MENU_NAME, message);
			return null;
		}
		HashSet<String> hashSet = new HashSet<String>(shpRecordArray.length);
		for (int i = 0; i < shpRecordArray.length; i++) {
			// The normalization must match process3 exactly, or equal values would miss each other
			// in the map.
			String value = shpRecordArray[i].getAttributeString(attributeIndexRefer);
			if (value == null || value.length() == 0) {
				value = EMPTY_VALUE;
			} else if (StringUtil.isZeroPaddingInteger(value)) {
				int iValue = StringUtil.parseInt(value);
				value = Integer.toString(iValue);
			}
			hashSet.add(value);
		}
		if (hashSet.isEmpty()) {
			String message = shpDataRefer.getFileName() + "の属性[" + attributeNameRefer + "について有効な値がありません";
			appMediator.showWarningDialog(MENU_NAME, message);
			return null;
		}
		// HashSet order is unspecified, so the order of warnings and progress steps may differ
		// between runs.
		Object[] array = hashSet.toArray();
		HashMap<String, TriPointTile> hashMap = new HashMap<String, TriPointTile>(array.length);
		measureString0 = "対象の検索構造作成";
		measureCountAll = array.length;
		for (int i = 0; i < array.length; i++) {
			// Cancelling while the map is built returns null, so process2 stops before checking
			// any target record.
			if (measureCanceled) {
				return null;
			}
			measureCountCurrent = i;
			String keyString = (String) array[i];
			ArrayList<TriPointTile> triList = new ArrayList<TriPointTile>(100);
			for (int j = 0; j < shpRecordArray.length; j++) {
				String value = shpRecordArray[j].getAttributeString(attributeIndexRefer);
				if (value == null || value.length() == 0) {
					value = EMPTY_VALUE;
				} else if (StringUtil.isZeroPaddingInteger(value)) {
					int iValue = StringUtil.parseInt(value);
					value = Integer.toString(iValue);
				}
				// compareTo returning 0 means the two strings are equal, so only records with
				// exactly this normalized value join the group.
				if (keyString.compareTo(value) == 0) {
					TriPointTile triPointTile = SHPTinUtil.createPolygonTin(shpRecordArray[j], false);
					if (triPointTile != null) {
						triList.add(triPointTile);
					}
				}
			}

			if (triList.isEmpty()) {
				String message = shpDataRefer.getFileName() + "の属性値[" + keyString + "]のTINが作成できません";
				landReport.report(Reportable.WARNING, message);
			} else {
				// The group's tiles are merged into one, so a target polygon may span several
				// reference polygons that share the same value.
				TriPointTile mergedTri = TriPointTile.createMerged(triList);
				if (mergedTri == null) {
					String message = shpDataRefer.getFileName() + "の属性値[" + keyString + "]のTINの合成に失敗しました";
					landReport.report(Reportable.WARNING, message);
				} else {
					hashMap.put(keyString, mergedTri);
					Chk.wrt("SHPMatchAttributeAction::createHashMap " + keyString + " tri.size=" + mergedTri.size());
				}
			}
		}
		return hashMap;
	}

}
