/*
 * Divides a selected highway polyline at a chosen interior vertex into two new polylines and moves
 * the attributes of its linked point records onto the two pieces. processDialog must succeed
 * first: it stores the selected polyline and vertex index in fields and shows a dialog that
 * supplies the new OBJECTID values. process00 then runs process10, process20 and process30 in that
 * order on those fields. process10 gathers the points linked to the polyline, sorted along it, and
 * returns the point at the split vertex with a new copy of it; process20 builds the two pieces,
 * marks the original deleted and sets their node IDs from those two points; process30 rewrites the
 * points' link IDs, sequences and node flags. New and changed elements record their prior state in
 * the GeoStateEdit, and the stored target and index are cleared at the end.
 */
package jp.co.welratro.application.highway;

import java.util.ArrayList;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPointUtil;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.j3d.loader.SHPLoader;
import ixdefen.j3d.loader.SHPScene;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.SelectManager;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * This class describes method to process event of the menu -
 * HWEditShpDividePolyline0Action [リンクを分割].<br>
 * 
 * 高速道路、表示しているシェープの、選択したポリラインを選択した頂点で分割し、
 * ポイントとポリラインの属性値を付け替える。<br>
 * 実行毎に指定したオブジェクトIDを設定可能にする。
 */
public class HWEditShpDividePolyline0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "リンクを分割";

	/**
	 * Set by processDialog and read by every process method; cleared on the failure paths after it
	 * is assigned and at the end of process01.
	 */
	private SHPPolyline shpPolylineTarget;

	/**
	 * Vertex index picked on the polyline; it is both the split index passed to
	 * dividePolyline3dAtIndex and the SEQUENCE value searched for among the point records, so
	 * those sequences must match vertex indices.
	 */
	private int shpPolylineIndex;

	/**
	 * Created on first use and reused by later runs; process22 and process30 read the OBJECTID
	 * choices from it, so it must have been shown before process00.
	 */
	private HWEditShpDividePolyline0Dialog hwEditShpDividePolyline0Dialog;

	/**
	 * メニュー「リンクを分割」のアクションを作る。hasLicense は常に true にする。
	 *
	 * @param hasLicense
	 *            ライセンス情報
	 * @param appMediator
	 *            ランドチェックアプリケーションクラス
	 */
	public HWEditShpDividePolyline0Action(boolean hasLicense,
			AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);

		// Overrides the flag passed in with true, so the license confirmation in processDialog
		// does not trigger while it stays true.
		this.hasLicense = true;
	}

	/**
	 * Returns true only when a polyline, an interior vertex on it and an OK from the dialog are
	 * all present, leaving the target and index in the fields for process00.
	 */
	public boolean processDialog() {
		// Without a license the user may still continue after confirming; declining cancels.
		if (!hasLicense)
			if (!appMediator
					.showConfirmDialog(MENU_NAME,
							"ライセンスが設定されていないので、一部機能しません"))
				return false;

		SelectManager selectManager = appMediator.getSelectManager();

		Object selectedObject = selectManager.getSelectedObject();
		if (selectedObject == null) {
			OkHelpDialog.showDialog(menuName,
					"切断の対象となるシェープのポリラインを選択してから、このメニューを起動してください",
					"HWEditShpDividePolyline0Dialog", appMediator.getLandFrame());
			return false;
		}
		if (!(selectedObject instanceof SHPPolyline)) {
			OkHelpDialog.showDialog(menuName,
					"切断の対象となるシェープのポリラインを選択してから、このメニューを起動してください",
					"HWEditShpDividePolyline0Dialog", appMediator.getLandFrame());
			return false;
		}

		shpPolylineTarget = (SHPPolyline) selectedObject;
		// The index of the vertex picked within the polyline; a negative value is rejected with a
		// request to select a point on it.
		shpPolylineIndex = selectManager.getSelectedIndex();
		if (shpPolylineIndex < 0) {
			OkHelpDialog.showDialog(menuName,
					"切断の対象となるシェープのポリラインを点選択してから、このメニューを起動してください",
					"HWEditShpDividePolyline0Dialog", appMediator.getLandFrame());
			shpPolylineTarget = null;
			return false;
		}
		int pointCount = shpPolylineTarget.getCount();
		// Only interior vertices can split the line into two parts: with 5 vertices, indices 1 to
		// 3 pass, while 0 and 4 (pointCount - 1) are rejected.
		if (shpPolylineIndex <= 0 || pointCount - 1 <= shpPolylineIndex) {
			OkHelpDialog.showDialog(menuName,
					"切断の対象となるシェープのポリラインの始点・終点以外を選択してから、このメニューを起動してください",
					"HWEditShpDividePolyline0Dialog", appMediator.getLandFrame());
			shpPolylineTarget = null;
			return false;
		}

			SHPData shpDataPolyline = shpPolylineTarget
					.getShpData();
			// The current OBJECTID maxima of the polyline and point files are reported and passed
			// to the dialog; a negative result is not reported.
			int objectIDMaxPolyline = HWEditShpUtil
					.getObjectIDMax(shpDataPolyline);
			if (objectIDMaxPolyline >= 0) {
				int msgLevel = 3;
				landReport
						.report(
								msgLevel,
								shpDataPolyline.getFileName()
										+ "に記録されている「OBJECTID」の最大値は "
										+ objectIDMaxPolyline + " です");
				appMediator.showReportLastRow();
			}

			// Stays -1 when the polyline file has no matching point file, and that value is still
			// passed to the dialog.
			int objectIDMaxPoint = -1;
			SHPData shpDataPoint = HWEditShpUtil.getShpDataPoint(
					shpDataPolyline, appMediator);
			if (shpDataPoint != null) {
				objectIDMaxPoint = HWEditShpUtil
						.getObjectIDMax(shpDataPoint);
				if (objectIDMaxPoint >= 0) {
					int msgLevel = 3;
					landReport
							.report(
									msgLevel,
									shpDataPoint.getFileName()
											+ "に記録されている「OBJECTID」の最大値は "
											+ objectIDMaxPoint + " です");
					appMediator.showReportLastRow();
				}
			}

			LandFrame landFrame = appMediator.getLandFrame();
			// The dialog is built, packed and centered only once; later runs reuse it and only
			// call initialize with the new maxima.
			if (hwEditShpDividePolyline0Dialog == null) {
				String titleDialog = "リンクを分割";
				hwEditShpDividePolyline0Dialog = new HWEditShpDividePolyline0Dialog(
						titleDialog, appMediator);
				hwEditShpDividePolyline0Dialog.initialize(objectIDMaxPolyline,
						objectIDMaxPoint);

				hwEditShpDividePolyline0Dialog.pack();
				hwEditShpDividePolyline0Dialog.setLocationToCenter(landFrame);
			} else
				hwEditShpDividePolyline0Dialog.initialize(objectIDMaxPolyline,
						objectIDMaxPoint);

			hwEditShpDividePolyline0Dialog.setVisible(true);

			// Cancelling clears the target so no split is done from this selection.
			if (!hwEditShpDividePolyline0Dialog.isOK()) {
				shpPolylineTarget = null;
				return false;
			}

		return true;
	}

	/**
	 * Always returns true; failures inside are only logged or reported.
	 */
	public boolean process00(CheckInfo pointInfo, CheckInfo polylineInfo,
			GeoStateEdit edit) {
		process01(pointInfo, polylineInfo, edit);
		return true;
	}

	private void process01(CheckInfo pointInfo, CheckInfo polylineInfo,
			GeoStateEdit edit) {

		ArrayList list = new ArrayList(10000);
		// The list receives the linked points sorted along the polyline; the return holds the
		// point at the split vertex and its new copy, or null when the point file, link field,
		// matching records or split point are missing.
		SHPPoint[] shpPointOrg0 = process10(list, pointInfo, polylineInfo, edit);
		SHPPoint[] shpPointOrg = null;

		// The sorted list is used only when a split point was found; otherwise shpPointOrg stays
		// null and process30 skips the link reassignment.
		if (shpPointOrg0 != null)
			if (list.isEmpty())
				ErrorLog
						.println("HWEditShpDividePolyline0Action::process01 empty arrayList");
			else {
				Object[] objList = list.toArray();
				shpPointOrg = new SHPPoint[objList.length];
				System.arraycopy(objList, 0, shpPointOrg, 0, objList.length);
				Chk
						.wrt("HWEditShpDividePolyline0Action::process01 shpPointOrg.length="
								+ shpPointOrg.length);
			}
		// The polyline is divided even when shpPointOrg0 is null; process22 then skips the node
		// IDs and process30 returns at once.
		boolean linkDeleted = process20(shpPointOrg0, pointInfo, polylineInfo,
				edit);
		process30(shpPointOrg0, shpPointOrg, pointInfo, polylineInfo, edit);

		// True only when process21 created both pieces and marked the original deleted.
		if (linkDeleted) {
			String objectID = shpPolylineTarget
					.getAttributeString(FIELD_NAME_OBJECTID);
			int msgLevel=3;
			landReport.report(msgLevel, shpPolylineTarget.getFileName()
					+ " 元のポリラインを削除しました　OBJECTID=" + objectID);
		}
		// Clearing the target and index ends the run, so processDialog must succeed again before
		// the next call.
		shpPolylineTarget = null;
		shpPolylineIndex = -1;
	}

	private static final String FIELD_NAME_OBJECTID = "OBJECTID";

	private static final String FIELD_NAME_FR_NODE_ID = "FR_NODE_ID";

	private static final String FIELD_NAME_TO_NODE_ID = "TO_NODE_ID";

	private static final String FIELD_NAME_NODE_ID = "NODE_ID";

	private static final String FIELD_NAME_PT_CLAS_C = "PT_CLAS_C";

	/**
	 * Link ID fields of the point file, tried in this order with the first present one used; its
	 * value is the OBJECTID of the polyline the point belongs to.
	 */
	private static final String FIELD_NAME_LANE_LK_ID = "LANE_LK_ID";

	private static final String FIELD_NAME_COM_LK_ID = "COM_LK_ID";

	private static final String FIELD_NAME_BOR_LK_ID = "BOR_LK_ID";

	/**
	 * Position of a point along its polyline, matched against the selected vertex index in
	 * process10 and renumbered from 0 for the rear piece in process30.
	 */
	private static final String FIELD_NAME_SEQUENCE = "SEQUENCE";

	private static final String FIELD_NAME_LASTNODE_F = "LASTNODE_F";

	/**
	 * ポリラインに対応するポイントを並べて shpPointOrg に入れ、分割点のポイントとその複製を返す
	 */
	private SHPPoint[] process10(ArrayList shpPointOrg,
			CheckInfo pointInfo, CheckInfo polylineInfo,
			GeoStateEdit edit) {

		SHPData shpDataPolyline = shpPolylineTarget.getShpData();
		SHPData shpDataPoint = HWEditShpUtil.getShpDataPoint(
				shpDataPolyline, appMediator);
		if (shpDataPoint == null) {
			int msgLevel=4;
			landReport.report(msgLevel, shpDataPolyline.getFileName()
					+ "に対応するポイントのシェープファイルがありません");
			return null;
		}

		String objectIDPolyline = shpPolylineTarget
				.getAttributeString(FIELD_NAME_OBJECTID);

		// process30 repeats this same choice, so both stages read and write the same field.
		String fieldNameLinkID;
		if (shpDataPoint.hasFieldName(FIELD_NAME_LANE_LK_ID))
			fieldNameLinkID = FIELD_NAME_LANE_LK_ID;
		else if (shpDataPoint.hasFieldName(FIELD_NAME_COM_LK_ID))
			fieldNameLinkID = FIELD_NAME_COM_LK_ID;
		else if (shpDataPoint.hasFieldName(FIELD_NAME_BOR_LK_ID))
			fieldNameLinkID = FIELD_NAME_BOR_LK_ID;
		else {
			int msgLevel=4;
			landReport.report(msgLevel, shpDataPoint.getFileName()
					+ "にはフィールド「" + FIELD_NAME_LANE_LK_ID + "」「"
					+ FIELD_NAME_COM_LK_ID + "」「" + FIELD_NAME_BOR_LK_ID
					+ "」がありません");
			return null;
		}

		// Only points whose link field equals this polyline's OBJECTID are taken.
		SHPRecord[] shpRecordPoint0 = SHPDataUtil.getRecordForNameAndValue(
				shpDataPoint, fieldNameLinkID, objectIDPolyline);
		if (shpRecordPoint0 == null) {
			ErrorLog
					.println("HWEditShpDividePolyline0Action::process10 null shpRecordPoint0 for objectIDPolyline="
							+ objectIDPolyline);
			return null;
		}

		Chk.wrt("HWEditShpDividePolyline0Action::process10 shpRecordPoint0.length="
				+ shpRecordPoint0.length);

		// Each record's first alive element is taken as its point; the sorted order in shppoint1
		// is what process30 uses to split the points by index.
		SHPPoint[] shpPoints = new SHPPoint[shpRecordPoint0.length];
		for (int i = 0; i < shpRecordPoint0.length; i++)
			shpPoints[i] = (SHPPoint) shpRecordPoint0[i]
					.getFirstAliveElem();
		SHPPoint[] shppoint1 = SHPPointUtil.sortPointAlongPolyline(
				shpPoints, shpPolylineTarget.getCount(), shpPolylineTarget
						.getX(), shpPolylineTarget.getY());
		if (shppoint1 != null)
			for (int i = 0; i < shppoint1.length; i++)
				shpPointOrg.add(shppoint1[i]);
		else
			ErrorLog
					.println("HWEditShpDividePolyline0Action::process10 null shppoint1");

		// find the point record whose sequence is the dividing index
		SHPRecord shpRecordKnot = null;
		// The split point is found by SEQUENCE, not by sorted position, and the first record with
		// a matching sequence wins.
		for (int i = 0; i < shpRecordPoint0.length; i++) {
			int seq = shpRecordPoint0[i].getAttributeInt(FIELD_NAME_SEQUENCE);
			if (seq == shpPolylineIndex) {
				shpRecordKnot = shpRecordPoint0[i];
				break;
			}
		}

		if (shpRecordKnot == null) {
			ErrorLog
					.println("HWEditShpDividePolyline0Action::process10 no shape point for sequcense = "
							+ shpPolylineIndex);
			return null;
		}
		Chk
				.wrt("HWEditShpDividePolyline0Action::process10 find shpPoint1 sequence = "
						+ shpPolylineIndex);

		// Index 0 is the existing point at the split vertex, whose node ID becomes the front
		// piece's TO_NODE_ID; index 1 is a new copy that becomes the rear piece's first point,
		// FR_NODE_ID source and SEQUENCE 0.
		SHPPoint[] shpPoint2 = new SHPPoint[2];
		shpPoint2[0] = (SHPPoint) shpRecordKnot.getFirstAliveElem();

		shpPoint2[1] = process11(shpDataPoint, shpPoint2[0], edit);

		return shpPoint2;
	}

	/**
	 * 分割点のポイントをコピーして新しいポイントを追加
	 */
	final SHPPoint process11(SHPData shpDataPoint,
			SHPPoint shpPointOrg, GeoStateEdit edit) {

		SHPRecord shpRecordOrg = shpPointOrg.getShpRecord();
		// The new record starts with all attributes of the original point, including NODE_ID, so
		// both points at the split share the node ID.
		SHPRecord shpRecord = shpDataPoint.createNewRecord();
		shpRecord.copyAttribute(shpRecordOrg);

		SHPPoint shpPoint = new SHPPoint(shpPointOrg.getCoordX(),
				shpPointOrg.getCoordY(), shpPointOrg.getCoordZ(), true, true,
				shpRecord);
		// Storing the state while marked deleted records that the point did not exist before the
		// edit, so undo removes it; the flag is cleared before the point is added.
		shpPoint.setDeleted(true);
		shpPoint.storeState(edit.getPreState());
		shpPoint.setDeleted(false);

		shpRecord.addElement(shpPoint);
		shpDataPoint.addRecord(shpRecord);

		// The point is added to the 3D scene only when the point file has one, shifted by the
		// application's offset vector.
		Vector3d offsetVector = appMediator.getOffsetVector();
		SHPScene shpScene = shpDataPoint.getShpScene();
		if (shpScene != null)
			SHPLoader.addPoint(shpPoint, shpScene, offsetVector);

		return shpPoint;
	}

	/**
	 * ポリライン「線」を２分割
	 */
	private boolean process20(SHPPoint[] shpPoint2,
			CheckInfo pointInfo, CheckInfo polylineInfo,
			GeoStateEdit edit) {

		int pointCount = shpPolylineTarget.getCount();
		double[] x = shpPolylineTarget.getX(), y = shpPolylineTarget.getY();
		double[] z = shpPolylineTarget.getZ();
		Polyline3d polyline3d = new Polyline3d(pointCount, x, y, z);

		// A single-element result means the vertex did not split the line and is reported as such.
		Polyline3d[] polyline3d1 = Polyline3dUtil.dividePolyline3dAtIndex(
				polyline3d, shpPolylineIndex);
		if (polyline3d1 == null) {
			ErrorLog
					.println("HWEditShpDividePolyline0Action::process20 null polyline3d1");
			return false;
		}

		Chk
				.wrt("HWEditShpDividePolyline0Action::process20 polyline3d1.length="
						+ polyline3d1.length);
		if (polyline3d1.length == 1) {
			ErrorLog
					.println("HWEditShpDividePolyline0Action::process20 polyline3d1.length="
							+ polyline3d1.length);
			int msgLevel=4;
			landReport.report(msgLevel, "ポリラインが２分割できません");
			return false;
		}

		return process21(polyline3d1, shpPoint2, pointInfo, polylineInfo, edit);
	}

	/**
	 * ポリライン「線」を２分割
	 */
	private boolean process21(Polyline3d[] polyline3ds,
			SHPPoint[] shpPoint2, CheckInfo pointInfo,
			CheckInfo polylineInfo, GeoStateEdit edit) {

		if (polyline3ds == null) {
			ErrorLog
					.println("HWEditShpDividePolyline0Action::process21 null polyline3d");
			return false;
		}
		// Exactly two pieces are required; anything else leaves the original polyline undeleted
		// and returns false.
		if (polyline3ds.length != 2) {
			ErrorLog
					.println("HWEditShpDividePolyline0Action::process21 polyline3d.length="
							+ polyline3ds.length);
			return false;
		}

		SHPRecord shpRecordPolyline = shpPolylineTarget.getShpRecord();
		SHPData shpDataPolyline = shpRecordPolyline.getShpData();
		// i = 0 is the front piece ending at the split vertex, i = 1 the rear piece starting
		// there; each gets a new record copying all attributes of the original, so both start with
		// its OBJECTID and node IDs.
		for (int i = 0; i < polyline3ds.length; i++) {

			SHPRecord shpRecord = shpDataPolyline.createNewRecord();
			shpRecord.copyAttribute(shpRecordPolyline);

			SHPPolyline shpPolyline = new SHPPolyline(polyline3ds[i],
					true, true, shpRecord);

			// Same undo handling as process11: the piece is recorded as absent before the edit,
			// then made live.
			shpPolyline.setDeleted(true);
			shpPolyline.storeState(edit.getPreState());
			shpPolyline.setDeleted(false);

			shpRecord.addElement(shpPolyline);
			if (polylineInfo != null) {
				String position;
				Point3d positionPoint;
				// The reported position is the end of each piece touching the split vertex: the
				// last point of the front, the first point of the rear.
				if (i == 0) {
					position = "前部";
					positionPoint = shpPolyline.getLastPoint();
				} else {
					position = "後部";
					positionPoint = shpPolyline.getFirstPoint();
				}

				polylineInfo.addInfo(++consecutiveConfirm, shpDataPolyline
						.getFileName()
						+ " 分割したリンクを追加　" + position + " 頂点数="
						+ shpPolyline.getCount(), shpPolyline, positionPoint);
			}

			// Overrides the copied OBJECTID and node IDs for this piece before the record is added
			// to the file.
			process22(i, shpPoint2, shpRecord, shpPolyline, polylineInfo);

			shpDataPolyline.addRecord(shpRecord);

			Vector3d offsetVector = appMediator.getOffsetVector();
			SHPScene shpScene = shpPolylineTarget.getShpScene();
			if (shpScene != null)
				SHPLoader.addPolyline(shpPolyline, shpScene, offsetVector);
		}

		// The original's pre-state is stored before it is marked deleted, so undo restores it as
		// present.
		int countOrg = shpPolylineTarget.getCount();
		shpPolylineTarget.storeState(edit.getPreState());
		shpPolylineTarget.setDeleted(true);
		int msgLevel=3;
		landReport.report(msgLevel, "ポリライン" + "(頂点数=" + countOrg+ ")"
				+ "を２分割(頂点数="
				+ polyline3ds[0].size()+ ","
				+ polyline3ds[1].size() + ")しました");

		return true;
	}

	/**
	 * ポリライン「線」を２分割一つの属性を設定
	 */
	private void process22(
			int index, SHPPoint[] shpPoint2, SHPRecord shpRecord,
			SHPPolyline shpPolyline, CheckInfo polylineInfo) {

		// Index 0 is labelled the start-side piece and index 1 the end-side piece in messages.
		String position = "終点";
		if (index == 0)
			position = "始点";

		// Only the rear piece receives copyFieldLBZ from the split point's record.
		if (index == 1 && shpPoint2 != null && shpPoint2[0] != null)
			HWEditShpUtil.copyFieldLBZ(shpPoint2[0].getShpRecord(),
					shpRecord);

		// When the dialog asks for it and the field exists, each piece gets its own value,
		// getObjectID(true) for the front and getObjectID(false) for the rear; otherwise both keep
		// the original's OBJECTID.
		if (hwEditShpDividePolyline0Dialog.isSetObjectID()
				&& shpRecord.hasFieldName(FIELD_NAME_OBJECTID)) {
			String objectID = hwEditShpDividePolyline0Dialog
					.getObjectID(index == 0);

			shpRecord.setAttributeString(FIELD_NAME_OBJECTID, objectID);
			int msgLevel=3;
			landReport
					.report(
							msgLevel,
							position
									+ "側のポリラインのフィールド「OBJECTID」に「"
									+ objectID + "」をセットしました");
		}

		Point3d firstPoint = shpPolyline.getFirstPoint();

		if (shpPoint2 != null) {
			// The front piece reads the original split point and the rear piece its copy, which
			// carry the same NODE_ID at this stage; a null or empty value leaves both copied node
			// IDs unchanged.
			String nodeID = shpPoint2[index].getAttributeString(FIELD_NAME_NODE_ID);

			if (nodeID != null && nodeID.length() > 0) {

				// Only the end at the split is rewritten: the rear's FR_NODE_ID and the front's
				// TO_NODE_ID, while the front keeps the original FR_NODE_ID and the rear the
				// original TO_NODE_ID.
				if (index == 1 && shpRecord.hasFieldName(FIELD_NAME_FR_NODE_ID)) {
					shpRecord.setAttributeString(FIELD_NAME_FR_NODE_ID, nodeID);
					polylineInfo.addInfo(++consecutiveConfirm, shpRecord
							.getFileName()
							+ " フィールド「" + FIELD_NAME_FR_NODE_ID + "」に"
							+ nodeID + "」をセット", shpPolyline, firstPoint);
				}

				if (index == 0 && shpRecord.hasFieldName(FIELD_NAME_TO_NODE_ID)) {
					shpRecord.setAttributeString(FIELD_NAME_TO_NODE_ID, nodeID);
					polylineInfo.addInfo(++consecutiveConfirm, shpRecord
							.getFileName()
							+ " フィールド「" + FIELD_NAME_TO_NODE_ID + "」に"
							+ nodeID + "」をセット", shpPolyline, firstPoint);
				}

			}
		}
	}

	/**
	 * 分割点のポイントと、２分割したポリラインに対応するポイントの属性を設定
	 */
	private void process30(SHPPoint[] shpPointOrg0,
			SHPPoint[] shpPointOrg, CheckInfo pointInfo,
			CheckInfo polylineInfo, GeoStateEdit edit) {

		// Without a split point there is nothing to update, including the link reassignment.
		if (shpPointOrg0 == null)
			return;

		// 中間点の処理
		SHPRecord shpRecordKnot = shpPointOrg0[1].getShpRecord();
		// The copy's OBJECTID is set from the dialog when requested and non-empty, otherwise
		// cleared to an empty string, so it never keeps the original's value.
		if (hwEditShpDividePolyline0Dialog.isSetObjectIDPoint()) {
			String objectID = hwEditShpDividePolyline0Dialog
					.getObjectIDPoint();

			if (objectID != null && objectID.length() > 0) {
				shpRecordKnot.setAttributeString(
						FIELD_NAME_OBJECTID, objectID);

				Point3d position = shpRecordKnot.getReferPoint();
				polylineInfo.addInfo(++consecutiveConfirm, shpRecordKnot
						.getFileName()
						+ " " + FIELD_NAME_OBJECTID + " = " + objectID + " "
						+ Fmt.getCoord(position, !hasLicense), shpRecordKnot
						.getFirstAliveElem(), position);
			} else
				shpRecordKnot.setAttributeString(FIELD_NAME_OBJECTID,
						"");
		} else
			shpRecordKnot.setAttributeString(FIELD_NAME_OBJECTID,
					"");

		// Both the original split point and its copy get point class code 1 (node) when the field
		// exists.
		for (int i = 0; i < 2; i++) {

			// 分割点のポイント種別コードの設定
			SHPRecord shpRecord = shpPointOrg0[i].getShpRecord();

			if (shpRecord.hasFieldName(FIELD_NAME_PT_CLAS_C)) {
				shpRecord.storeState(edit.getPreState());
				shpRecord.setAttributeInt(FIELD_NAME_PT_CLAS_C, 1);
				Point3d position = shpRecord.getReferPoint();

				polylineInfo.addInfo(++consecutiveConfirm, shpRecord.getFileName()
						+ " ポイント種別コード = 1（ノード） " + Fmt.getCoord(position, !hasLicense),
						shpRecord.getFirstAliveElem(), position);

			}
		}
		// Only the original split point, which now ends the front piece, gets LASTNODE_F = 1.
		SHPRecord shpRecordFirst = shpPointOrg0[0].getShpRecord();
		if (shpRecordFirst.hasFieldName(FIELD_NAME_LASTNODE_F)) {
			shpRecordFirst.storeState(edit.getPreState());
			shpRecordFirst.setAttributeInt(FIELD_NAME_LASTNODE_F, 1);
			Point3d position = shpRecordFirst.getReferPoint();

			polylineInfo.addInfo(++consecutiveConfirm, shpRecordFirst.getFileName()
					+ " 終端ノードフラグ = 1（終端ノードである） " + Fmt.getCoord(position, !hasLicense),
					shpRecordFirst.getFirstAliveElem(), position);

		}
		// ポイントのシェープファイル取得
		SHPData shpDataPoint = shpPointOrg0[0].getShpData();

		// Same order as process10, so the field read there is the one written here.
		String fieldNameLinkID;
		if (shpDataPoint.hasFieldName(FIELD_NAME_LANE_LK_ID))
			fieldNameLinkID = FIELD_NAME_LANE_LK_ID;
		else if (shpDataPoint.hasFieldName(FIELD_NAME_COM_LK_ID))
			fieldNameLinkID = FIELD_NAME_COM_LK_ID;
		else
			if (shpDataPoint.hasFieldName(FIELD_NAME_BOR_LK_ID))
			fieldNameLinkID = FIELD_NAME_BOR_LK_ID;
		else {
			int msgLevel=4;
			landReport.report(msgLevel, shpDataPoint.getFileName()
					+ "にはフィールド「" + FIELD_NAME_LANE_LK_ID + "」「"
					+ FIELD_NAME_COM_LK_ID + "」「" + FIELD_NAME_BOR_LK_ID
					+ "」がありません");
			return;
		}

		// ２分割したポリラインに対するポイントの属性変更
		if (shpPointOrg != null) {

			int msgLevel;

			// The dialog's two OBJECTID values are written to the link field whether or not
			// isSetObjectID is on.
			String objectIDPolyline1 =
				hwEditShpDividePolyline0Dialog
				.getObjectID(true);
			String objectIDPolyline2 =
				hwEditShpDividePolyline0Dialog
				.getObjectID(false);

			String fileName = shpDataPoint.getFileName();

			// 前部のポイントの変更
			int sequenceCount = 0;
			// Relies on the sorted list matching vertex order: entries 0 through shpPolylineIndex
			// inclusive belong to the front piece and keep their SEQUENCE; with index 2, entries
			// 0, 1 and 2 are relinked and sequenceCount ends at 3.
			for (int i = 0; i <=shpPolylineIndex; i++) {
				shpPointOrg[i].getShpRecord().storeState(edit.getPreState());
				shpPointOrg[i].getShpRecord().setAttributeString(fieldNameLinkID,
						objectIDPolyline1);
				sequenceCount++;
			}

			msgLevel=3;
			landReport.report(msgLevel, fileName + " "
					+ FIELD_NAME_OBJECTID + "を"
					+ objectIDPolyline1 + "に変更" + "　ポイント数="
					+ sequenceCount);

			sequenceCount = 0;
			int startCount = sequenceCount;

			// The copy gets no storeState here because process11 already recorded it as absent
			// before the edit.
			SHPRecord shpRecordFrom = shpPointOrg0[1].getShpRecord();

			shpRecordFrom.setAttributeString(fieldNameLinkID,
					objectIDPolyline2);
			// The copy takes SEQUENCE 0 as the rear piece's first point.
			shpRecordFrom.setAttributeInt(FIELD_NAME_SEQUENCE, sequenceCount++);

			// Rear points are renumbered from 1 after the copy: with 5 sorted entries and index 2,
			// entries 3 and 4 get SEQUENCE 1 and 2.
			for (int i = shpPolylineIndex + 1; i < shpPointOrg.length; i++) {
				SHPRecord shpRecord = shpPointOrg[i].getShpRecord();
				shpRecord.storeState(edit.getPreState());
				shpRecord.setAttributeString(fieldNameLinkID,
						objectIDPolyline2);
				shpRecord.setAttributeInt(FIELD_NAME_SEQUENCE, sequenceCount++);
			}
			// Counts the copy too, so the example above gives 3.
			int countOrg = sequenceCount - startCount;

			msgLevel=3;
			landReport.report(msgLevel, fileName + " "
					+ FIELD_NAME_OBJECTID + "を"
					+ objectIDPolyline2 + "に変更" + "　ポイント数="
					+ countOrg);

			// Reset only to report that the rear sequences now start at 0.
			sequenceCount = 0;
			msgLevel=3;
			landReport
					.report(
							msgLevel,
							fileName
									+ " "
									+ FIELD_NAME_SEQUENCE
									+ "を"
									+ sequenceCount
									+ "からの連番に変更"
									+ "　ポイント数="
									+ countOrg);

		}
	}
}
