/*
 * Checks that highway link polylines and their node point shapefiles agree. process00 runs
 * process01, which loads every link data type and hands each link file to process10. process10
 * pairs it with its point file, and process11 then runs up to three checks chosen in the dialog:
 * link end IDs against nodes, nodes against link ends, and interpolation nodes against interior
 * link vertices. When the dialog asks for it, process20 to process22 then look for node points
 * that share an ID but differ in coordinates. processDialog must run before process00, because the
 * dialog it creates supplies field names, class codes and switches to every later step. Each
 * finding goes into checkInfo, numbered by consecutiveChecked, which restarts at zero for each
 * check and each node file.
 */
package jp.co.welratro.application.highway;

import java.util.HashMap;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * 高速道路
 * リンクのノードの一致検査
 *
 */
public class HWCheckShpLinkNode0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L; // 直列化するとき

	private static final String MENU_NAME    = "リンクのノードの一致検査";

	private static final double SEARCH_RADIUS  = 0.0001;

	// ユーザーごとの設定項目
	private HWCheckShpLinkNode0Dialog hwCheckShpLinkNode0Dialog;

	/**
	 * コンストラクター
	 * @param enabled
	 * @param appMediator
	 */
	public HWCheckShpLinkNode0Action(boolean enabled, AppMediator appMediator) {
		// The menu name doubles as the action's label and as the title of its dialogs and
		// confirmations.
		super(MENU_NAME, enabled, appMediator);
		hasLicense = true; // 無料
	}

	/**
	 * ダイアログの入力
	 * @return true: OK false: CANCEL
	 */
	public boolean processDialog() {
		// hasLicense is set to true in the constructor, so the confirmation is reached only if
		// that flag is changed elsewhere.
		if (!hasLicense) {
			if (!hasLicense) { // 有料
				if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部機能しません")) {
					return false;
				}
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centred on the first call only; later calls reuse the
		// same instance and just reinitialize its inputs, so the window keeps its size and
		// position.
		if (hwCheckShpLinkNode0Dialog == null) {
			hwCheckShpLinkNode0Dialog = new HWCheckShpLinkNode0Dialog(MENU_NAME, appMediator);
			hwCheckShpLinkNode0Dialog.initialize();
			hwCheckShpLinkNode0Dialog.pack();
			hwCheckShpLinkNode0Dialog.setLocationToCenter(landFrame);
		} else {
			hwCheckShpLinkNode0Dialog.initialize();
		}

		hwCheckShpLinkNode0Dialog.setVisible(true);

		// Only the OK button lets the check run; closing or cancelling the dialog returns false
		// and nothing is inspected.
		if (!hwCheckShpLinkNode0Dialog.isOK()) { // OKボタンが押されたらtrue
			return false;
		}

		return true;
	}

	/**
	 * 全体
	 * @param selectRect 選択範囲
	 * @return true 正常終了
	 */
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoForView, Rect3d selectRect) {
		// The whole loaded data set is checked rather than the selection, and true is returned
		// whatever the check reports.
		process01(checkInfo);

		return true;
	}

	/**
	 * Shpのチェック
	 * @param checkInfo
	 */
	private void process01(CheckInfo checkInfo) {

		int[] dataTypeArray = null;

		// リンク
		dataTypeArray = HWDefine.getCsvDataTypeOfLink();
		// A data type with no loaded shapefiles yields null and is skipped silently.
		for (int dataTypeIndex = 0; dataTypeIndex < dataTypeArray.length; dataTypeIndex ++) {
			SHPData[] shps = HWCheckShpUtil.getShpData(dataTypeArray[dataTypeIndex], appMediator);
			if (shps != null) {
				process10(dataTypeArray[dataTypeIndex], shps, checkInfo);
			}
		}

		// ノード
		if (hwCheckShpLinkNode0Dialog.isCheckNodeSameId()) {
			// The duplicate-ID check runs over every node data type on its own and does not need
			// matching link files.
			dataTypeArray = HWDefine.getCsvDataTypeOfNode();
			for (int dataTypeIndex = 0; dataTypeIndex < dataTypeArray.length; dataTypeIndex ++) {
				SHPData[] shps = HWCheckShpUtil.getShpData(dataTypeArray[dataTypeIndex], appMediator);
				if (shps != null) {
					process20(dataTypeArray[dataTypeIndex], shps, checkInfo);
				}
			}
		}
	}

//////////////////////////////////////////////////////////////////////////////////
// リンク
//////////////////////////////////////////////////////////////////////////////////

	/**
	 * Shpのチェック リンク
	 * @param dataType
	 * @param shps
	 * @param checkInfo
	 */
	private void process10(int dataType, SHPData[] shps, CheckInfo checkInfo) {
		for (int ii = 0; ii < shps.length; ii ++) {
			String linkFileName = shps[ii].getFileName();
			// The node file is found by swapping the suffix, e.g. "a_link.shp" becomes
			// "a_point.shp"; a name without "_link.shp" stays unchanged.
			String nodeFileName = linkFileName.replace("_link.shp", "_point.shp");
			SHPData nodeShps = HWCheckShpUtil.getShpData(nodeFileName, appMediator);

			if (nodeShps == null) {
				// A missing point file is reported as an attention item, and the loop moves on to
				// the next link file instead of stopping.
				landReport.report(Reportable.ATTENTION, "「" + linkFileName + "」に対応する「" + nodeFileName + "」がないので、検査ができません");
				continue;
			}

			process11(dataType, shps[ii], nodeShps, checkInfo);
		}
	}

	/**
	 * Shpのチェック リンク
	 * @param dataType
	 * @param linkShp
	 * @param nodeShp
	 * @param checkInfo
	 */
	private void process11(int dataType, SHPData linkShp, SHPData nodeShp, CheckInfo checkInfo) {
		// The link file must hold polylines and the node file points, because later steps cast
		// record elements to SHPPolyline and SHPPoint.
		if (!linkShp.isPoly()) {
			landReport.report(Reportable.WARNING, linkShp.getFullName() + "はポリラインのシェープではありません");
			return;
		}

		if (!nodeShp.isPoint()) {
			landReport.report(Reportable.WARNING, nodeShp.getFullName() + "はポイントのシェープではありません");
			return;
		}

		String linkFileName = linkShp.getFileName();
		String nodeFileName = nodeShp.getFileName();

		// Field names and the two point class codes come from the dialog; code 1 is compared with
		// link end nodes and code 2 with interpolation points.
		String fieldName_FR_NODE_ID = hwCheckShpLinkNode0Dialog.getFieldName_FR_NODE_ID();
		String fieldName_TO_NODE_ID = hwCheckShpLinkNode0Dialog.getFieldName_TO_NODE_ID();
		String fieldName_NODE_ID    = hwCheckShpLinkNode0Dialog.getFieldName_NODE_ID();
		String fieldName_PT_CLAS_C  = hwCheckShpLinkNode0Dialog.getFieldName_PT_CLAS_C();

		int fieldValue_PT_CLAS_C_1 = hwCheckShpLinkNode0Dialog.getFieldValue_PT_CLAS_C_1();
		int fieldValue_PT_CLAS_C_2 = hwCheckShpLinkNode0Dialog.getFieldValue_PT_CLAS_C_2();

		// リンクにフィールド「FR_NODE_ID」があるか
		if (!linkShp.hasFieldName(fieldName_FR_NODE_ID)) {
			landReport.report(Reportable.ATTENTION, "「" + linkFileName + "」にはフィールド「" + fieldName_FR_NODE_ID + "」がありません");
			return;
		}

		// リンクにフィールド「TO_NODE_ID」があるか
		if (!linkShp.hasFieldName(fieldName_TO_NODE_ID)) {
			landReport.report(Reportable.ATTENTION, "「" + linkFileName + "」にはフィールド「" + fieldName_TO_NODE_ID + "」がありません");
			return;
		}

		// ノードにフィールド「NODE_ID」があるか
		if (!nodeShp.hasFieldName(fieldName_NODE_ID)) {
			landReport.report(Reportable.ATTENTION, "「" + linkFileName + "」に対応する「" + nodeFileName + "」にはフィールド「" + fieldName_NODE_ID + "」がありません");
			return;
		}

		// ノードにフィールド「PT_CLAS_C」があるか
		if (!nodeShp.hasFieldName(fieldName_PT_CLAS_C)) {
			landReport.report(Reportable.ATTENTION, "「" + linkFileName + "」に対応する「" + nodeFileName + "」にはフィールド「" + fieldName_PT_CLAS_C + "」がありません");
			return;
		}

		// Only live records are compared; their position in these arrays gives the record numbers
		// shown in messages (ii + 1).
		SHPRecord[] linkRecords = linkShp.getRecordArrayAlive();
		SHPRecord[] nodeRecords = nodeShp.getRecordArrayAlive();

		if (hwCheckShpLinkNode0Dialog.isCheckLinkToNode()) {
			// Resetting the counter and setting the measure fields restarts numbering and progress
			// display for this check; measureCountCurrent advances once per link.
			super.consecutiveChecked = 0;
			super.measureString0 = linkShp.getFileName() + " リンクの「始点ノードID」「終点ノードID」に対応する「NOD_ID」のポイントの有無と座標";
			super.measureCountAll = linkRecords.length;
			for (int ii = 0; ii < linkRecords.length; ii ++) {
				super.measureCountCurrent = ii;
				int fr_node_id = linkRecords[ii].getAttributeInt(fieldName_FR_NODE_ID);
				int to_node_id = linkRecords[ii].getAttributeInt(fieldName_TO_NODE_ID);

				int indexFr = -1;
				int indexTo = -1;
				// A linear search over all nodes for each link costs links × nodes comparisons; it
				// stops as soon as both the start and the end ID have matched.
				for (int inode = 0; inode < nodeRecords.length; inode ++) {
					int nod_id = nodeRecords[inode].getAttributeInt(fieldName_NODE_ID);
					if (fr_node_id == nod_id) {
						indexFr = inode;
					}
					if (to_node_id == nod_id) {
						indexTo = inode;
					}

					if (indexFr >= 0 && indexTo >= 0) {
						break;
					}
				}

				// 始点NODEに異常があるか
				if (indexFr == (-1)) {
					Point3d point = linkRecords[ii].getReferPoint();
					super.consecutiveChecked ++;
					checkInfo.addInfo(
						super.consecutiveChecked,
						linkFileName + "の" + (ii + 1) + "番目のレコードの「" + fieldName_FR_NODE_ID + "」の" + fr_node_id + "と同じ値が「" + nodeFileName + "の「" + fieldName_NODE_ID + "」にありません",
						linkRecords[ii].getFirstAliveElem(),
						point);
				}

				// 終点NODEに異常があるか
				if (indexTo == (-1)) {
					Point3d point = linkRecords[ii].getReferPoint();
					super.consecutiveChecked ++;
					checkInfo.addInfo(
						super.consecutiveChecked,
						linkFileName + "の" + (ii + 1) + "番目のレコードの「" + fieldName_TO_NODE_ID + "」の" + to_node_id + "と同じ値が「" + nodeFileName + "の「" + fieldName_NODE_ID + "」にありません",
						linkRecords[ii].getFirstAliveElem(),
						point);
				}

				// Geometry checks are skipped only when both ends are missing; if one end matched,
				// that end is still checked below.
				if (indexFr < 0 && indexTo < 0) {
					continue;
				}

				SHPPolyline shpPolyline = (SHPPolyline)linkRecords[ii].getFirstAliveElem();
				// A record with no live polyline writes to the error log and ends process11 for
				// this file pair, skipping the remaining links and checks.
				if (shpPolyline == null) {
					ErrorLog.println("HWCheckShpLinkNode0Action::process11 shpPolyline is null");
					return;
				}

				// 始点ノードに異常はないか
				if (indexFr >= 0) {
					// The start ID is compared with the polyline's first vertex, and the end ID
					// with its last vertex.
					Point3d pointLink = shpPolyline.getFirstPoint();

					SHPPoint nodeShpPoint = (SHPPoint)nodeRecords[indexFr].getFirstAliveElem();

					int pt_class_c = nodeShpPoint.getAttributeInt(fieldName_PT_CLAS_C);
					// End nodes of both kinds are expected to carry class code 1. A node with the
					// right ID but another class is reported, and its coordinates are still
					// compared.
					if (pt_class_c != fieldValue_PT_CLAS_C_1) {
						Chk.wrt("HWCheckShpLinkNode0Action::process11 not match ii=" + ii + " indexFr=" + indexFr + " pt_class_c=" + pt_class_c);
						// The recorded location is a copy of the link's endpoint, not the node's
						// own position.
						Point3d pointNode = (Point3d)pointLink.clone();
						super.consecutiveChecked ++;
						checkInfo.addInfo(
							super.consecutiveChecked,
							linkFileName + "の" + (ii + 1) + "番目のレコードの「" + fieldName_FR_NODE_ID + "」の" + fr_node_id + "に対応する「" + nodeFileName + "の「" + fieldName_PT_CLAS_C + "」が" + fieldValue_PT_CLAS_C_1 + "ではありません",
							linkRecords[ii].getFirstAliveElem(),
							pointNode);
					}

					// Geom3d.isSame compares all three coordinates, so a node that matches in plan
					// but differs in Z is also reported.
					if (!Geom3d.isSame(
							nodeShpPoint.getCoordX(),
							nodeShpPoint.getCoordY(),
							nodeShpPoint.getCoordZ(),
							pointLink.x,
							pointLink.y,
							pointLink.z
					)) {
						Chk.wrt("HWCheckShpLinkNode0Action::process11 not match ii=" + ii + " indexFr=" + indexFr);
						Point3d pointNode = (Point3d)pointLink.clone();
						super.consecutiveChecked ++;
						checkInfo.addInfo(
							super.consecutiveChecked,
							linkFileName + "の" + (ii + 1) + "番目のレコードの「" + fieldName_FR_NODE_ID + "」の" + fr_node_id + "に対応する「" + nodeFileName + "の「" + fieldName_NODE_ID + "」の座標が異なります",
							linkRecords[ii].getFirstAliveElem(),
							pointNode);
					}
				}

				// 終点ノードに異常はないか
				if (indexTo >= 0) {
					// The end node is checked the same way as the start node, but against the
					// polyline's last vertex.
					SHPPoint nodeShpPoint = (SHPPoint)nodeRecords[indexTo].getFirstAliveElem();
					Point3d pointLink = shpPolyline.getLastPoint();

					int pt_class_c = nodeShpPoint.getAttributeInt(fieldName_PT_CLAS_C);
					if (pt_class_c != fieldValue_PT_CLAS_C_1) {
						Chk.wrt("HWCheckShpLinkNode0Action::process11 not match ii=" + ii + " indexTo=" + indexTo + " pt_class_c=" + pt_class_c);
						Point3d pointNode = (Point3d)pointLink.clone();
						super.consecutiveChecked ++;
						checkInfo.addInfo(
							super.consecutiveChecked,
							linkFileName + "の" + (ii + 1) + "番目のレコードの「" + fieldName_TO_NODE_ID + "」の" + to_node_id + "に対応する「" + nodeFileName + "の「" + fieldName_PT_CLAS_C + "」が" + fieldValue_PT_CLAS_C_1 + "ではありません",
							linkRecords[ii].getFirstAliveElem(),
							pointNode);
					}

					if (!Geom3d.isSame(
							nodeShpPoint.getCoordX(),
							nodeShpPoint.getCoordY(),
							nodeShpPoint.getCoordZ(),
							pointLink.x,
							pointLink.y,
							pointLink.z
					)) {
						Chk.wrt("HWCheckShpLinkNode0Action::process11 not match ii=" + ii + " indexTo=" + indexTo);
						Point3d pointNode = (Point3d)pointLink.clone();
						super.consecutiveChecked ++;
						checkInfo.addInfo(
							super.consecutiveChecked,
							linkFileName + "の" + (ii + 1) + "番目のレコードの「" + fieldName_TO_NODE_ID + "」の" + to_node_id + "に対応する「" + nodeFileName + "の「" + fieldName_NODE_ID + "」の座標が異なります",
							linkRecords[ii].getFirstAliveElem(),
							pointNode);
					}
				}
			}

			// The reported count is every live link record, including links that produced
			// findings.
			landReport.report(Reportable.REPORT, linkShp.getFileName() + " 「リンクの「始点ノードID」「終点ノードID」に対応する「NOD_ID」のポイントの有無と座標」　検査したレコード数 = " + Fmt.insertComma(linkRecords.length));
		}

		if (hwCheckShpLinkNode0Dialog.isCheckNodeToLink()) {
			super.consecutiveChecked = 0;
			super.measureString0 = nodeShp.getFileName() + " ノードの「NODE_ID」について、リンクの「始点ノードID」「終点ノードID」の有無と座標";
			super.measureCountAll = nodeRecords.length;
			for (int ii = 0; ii < nodeRecords.length; ii ++) {
				super.measureCountCurrent = ii;
				// Only class-1 (end) nodes are checked here; interpolation points are handled by
				// the third check.
				if (nodeRecords[ii].getAttributeInt(fieldName_PT_CLAS_C) != fieldValue_PT_CLAS_C_1) {
					continue;
				}

				int node_id = nodeRecords[ii].getAttributeInt(fieldName_NODE_ID);

				int indexFrTo = -1;
				// The scan stops at the first link that uses this node ID as either its start or
				// its end, so later links with the same ID are never examined.
				for (int iLINK = 0; iLINK < linkRecords.length; iLINK ++) {
					int fr_node_id = linkRecords[iLINK].getAttributeInt(fieldName_FR_NODE_ID);
					int to_node_id = linkRecords[iLINK].getAttributeInt(fieldName_TO_NODE_ID);
					if (fr_node_id == node_id || to_node_id == node_id) {
						indexFrTo = iLINK;
						break;
					}
				}

				// A class-1 node that no link references is reported, and its coordinate test is
				// skipped.
				if (indexFrTo == (-1)) {
					Point3d point = nodeRecords[ii].getReferPoint();
					super.consecutiveChecked ++;
					checkInfo.addInfo(
						super.consecutiveChecked,
						nodeFileName + "の" + (ii + 1) + "番目のレコードの「" + fieldName_NODE_ID + "」の" + node_id + "と同じ値が「" + linkFileName + "の「" + fieldName_FR_NODE_ID + "」「" + fieldName_TO_NODE_ID + "」にありません",
						nodeRecords[ii].getFirstAliveElem(),
						point);
					continue;
				}

				SHPPoint shpPoint = (SHPPoint)nodeRecords[ii].getFirstAliveElem();
				SHPPolyline frLinkShpPolyline = (SHPPolyline)linkRecords[indexFrTo].getFirstAliveElem();
				Point3d pointFR = frLinkShpPolyline.getFirstPoint();
				Point3d pointTO = frLinkShpPolyline.getLastPoint();

				// The node passes if it coincides with either end of that first link, whichever of
				// its two IDs matched. Example: node 5 is the start of the link found, yet it sits
				// on that link's last vertex; it still passes.
				if (!Geom3d.isSame(
						shpPoint.getCoordX(),
						shpPoint.getCoordY(),
						shpPoint.getCoordZ(),
						pointFR.x,
						pointFR.y,
						pointFR.z
				)
				&&
				!Geom3d.isSame(
						shpPoint.getCoordX(),
						shpPoint.getCoordY(),
						shpPoint.getCoordZ(),
						pointTO.x,
						pointTO.y,
						pointTO.z
				)) {
					Chk.wrt("HWCheckShpLinkNode0Action::process11 point is not on termilan ii=" + ii);
					Point3d point = nodeRecords[ii].getReferPoint();
					super.consecutiveChecked ++;
					checkInfo.addInfo(
						super.consecutiveChecked,
						nodeFileName + "の" + (ii + 1) + "番目のレコードの「" + fieldName_NODE_ID + "」の" + node_id + "と同じ座標が「" + linkFileName + "の該当する「" + fieldName_FR_NODE_ID + "」「" + fieldName_TO_NODE_ID + "」のポリラインの端点にありません",
						nodeRecords[ii].getFirstAliveElem(),
						point);
				}
			}

			// The count covers all node records, including those skipped by the class filter.
			landReport.report(Reportable.REPORT, nodeShp.getFileName() + " 「ノードの「NODE_ID」について、リンクの「始点ノードID」「終点ノードID」の有無と座標」　検査したレコード数 = " + Fmt.insertComma(nodeRecords.length));
		}

		if (hwCheckShpLinkNode0Dialog.isCheckNodeOnLink()) {
			super.consecutiveChecked = 0;
			super.measureString0 = nodeShp.getFileName() + " ノードの「ポイント種別コード」が「補間点」について、リンクの中間点の座標と一致";
			super.measureCountAll = nodeRecords.length;
			for (int ii = 0; ii < nodeRecords.length; ii ++) {
				super.measureCountCurrent = ii;
				// Only nodes with class code 2 are checked here; they must coincide with an
				// interior vertex of some link.
				if (nodeRecords[ii].getAttributeInt(fieldName_PT_CLAS_C) != fieldValue_PT_CLAS_C_2) {
					continue;
				}

				SHPPoint shpPoint = (SHPPoint)nodeRecords[ii].getFirstAliveElem();
				double x = shpPoint.getCoordX();
				double y = shpPoint.getCoordY();
				double z = shpPoint.getCoordZ();

				boolean isSame = false;
				for (int iLINK = 0; iLINK < linkRecords.length; iLINK ++) {
					SHPPolyline shpPolyline = (SHPPolyline)linkRecords[iLINK].getFirstAliveElem();
					int count = shpPolyline.getCount();
					double[] polyX = shpPolyline.getX();
					double[] polyY = shpPolyline.getY();
					double[] polyZ = shpPolyline.getZ();

					// The loop runs from 1 to count − 2, so the first and last vertices are
					// excluded. With count 4 it tests indices 1 and 2; a two-vertex link has no
					// interior vertex and can never match.
					for (int ipoly = 1; ipoly < count - 1; ipoly ++) {
						if (Geom3d.isSame(polyX[ipoly], polyY[ipoly], polyZ[ipoly], x, y, z)) {
							isSame = true;
							break;
						}
					}

					// The outer search stops at the first link with a matching vertex; no
					// particular link is required.
					if (isSame) {
						break;
					}
				}

				// A node with no match on any link is reported at its own reference point.
				if (!isSame) {
					Chk.wrt("HWCheckShpLinkNode0Action::process11 isCheckNodeOnLink NG ii=" + ii);
					Point3d point = nodeRecords[ii].getReferPoint();
					super.consecutiveChecked ++;
					checkInfo.addInfo(
						super.consecutiveChecked,
						nodeFileName + "の" + (ii + 1) + "番目のレコードの「" + fieldName_NODE_ID + "」のポイントが「" + linkFileName + "のポリラインの中間点(始点と終点以外)のと一致しません",
						nodeRecords[ii].getFirstAliveElem(),
						point);
				}

			}

			landReport.report(Reportable.REPORT, nodeShp.getFileName() + " 「ノードの「ポイント種別コード」が「補間点」について、リンクの中間点の座標と一致」　検査したレコード数 = " + Fmt.insertComma(nodeRecords.length));
		}
	}

//////////////////////////////////////////////////////////////////////////////////
// ノード
//////////////////////////////////////////////////////////////////////////////////

	/**
	 * Shpのチェック ノード
	 * @param dataType
	 * @param shps
	 * @param checkInfo
	 */
	private void process20(int dataType, SHPData[] shps, CheckInfo checkInfo) {
		// Each node shapefile is checked on its own, so duplicates are found only within one file.
		for (int ii = 0; ii < shps.length; ii ++) {
			process21(dataType, shps[ii], checkInfo);
		}
	}

	/**
	 * Shpのチェック ノード
	 * @param dataType
	 * @param shp_point
	 * @param checkInfo
	 */
	private void process21(int dataType, SHPData shp_point, CheckInfo checkInfo) {

		String fieldName_NODE_ID    = hwCheckShpLinkNode0Dialog.getFieldName_NODE_ID();

		// ノードにフィールド「NODE_ID」があるか
		if (!shp_point.hasFieldName(fieldName_NODE_ID)) {
			landReport.report(Reportable.WARNING, shp_point.getFileName() + "にはフィールド「" + fieldName_NODE_ID + "」がありません");
			return;
		}

		// A file with no point array is skipped without a report.
		SHPPoint[] shpPointArray = shp_point.getPointArray();
		if (shpPointArray == null) {
			return;
		}

		// ノードのIDごとに最初に出てきた点
		HashMap<String, SHPPoint> hashIDs = new HashMap<String, SHPPoint>(shpPointArray.length);

		// Numbering of findings restarts for each node file.
		super.consecutiveChecked = 0;

		int successCount = 0; // ノードのIDが同じでXYZ座標が同じ点数
		int failCount    = 0; // ノードのIDが同じでXYZ座標が異なる点数
		for (int ii = 0; ii < shpPointArray.length; ii ++) {
			String id = shpPointArray[ii].getAttributeString(fieldName_NODE_ID);

			// IDが空の点は対象外
			if (id == null || id.length() == 0) {
				continue;
			}

			if (!hashIDs.containsKey(id)) {
				hashIDs.put(id, shpPointArray[ii]);
				continue;
			}

			SHPPoint prevPoint = hashIDs.get(id);

			if (process22(fieldName_NODE_ID, id, shpPointArray[ii], prevPoint, checkInfo) == true) {
				successCount ++;
			} else {
				failCount ++;
			}
		}

		landReport.report(Reportable.REPORT, shp_point.getFileName() + "の「" + fieldName_NODE_ID + "」の値が同じで、XYZ座標が同じ点数 = " + Fmt.insertComma(successCount));
		// The mismatch count is always reported, as a normal report when it is zero and as a
		// warning otherwise.
		if (failCount == 0) {
			landReport.report(Reportable.REPORT, shp_point.getFileName() + "の「" + fieldName_NODE_ID + "」の値が同じで、XYZ座標が異なる点数 = " + Fmt.insertComma(failCount));
		} else {
			landReport.report(Reportable.WARNING, shp_point.getFileName() + "の「" + fieldName_NODE_ID + "」の値が同じで、XYZ座標が異なる点数 = " + Fmt.insertComma(failCount));
		}
	}

	/**
	 * Shpのチェック ノード
	 * @param fieldName
	 * @param id
	 * @param currentPoint
	 * @param prevPoint
	 * @param checkInfo
	 * @return true: 一致 false: 不一致
	 */
	private boolean process22(String fieldName, String id, SHPPoint currentPoint, SHPPoint prevPoint, CheckInfo checkInfo) {

		// Coordinates within Geom3d.isSame's comparison count as one point, and the pair is
		// counted as a success with no finding.
		if (Geom3d.isSame(
				currentPoint.getCoordX(),
				currentPoint.getCoordY(),
				currentPoint.getCoordZ(),
				prevPoint.getCoordX(),
				prevPoint.getCoordY(),
				prevPoint.getCoordZ()
		)) {
			return true;
		}

		// エラーとして表示、ことなる位置の線分を作って、報告する
		Point3d checkedPoint = new Point3d(
			prevPoint.getCoordX(),
			prevPoint.getCoordY(),
			prevPoint.getCoordZ()
		);

		Polyline3d polyline3d = new Polyline3d(2);
		polyline3d.add(prevPoint.getCoordX(),    prevPoint.getCoordY(),    prevPoint.getCoordZ());
		polyline3d.add(currentPoint.getCoordX(), currentPoint.getCoordY(), currentPoint.getCoordZ());

		super.consecutiveChecked ++;
		checkInfo.addInfo(
			super.consecutiveChecked,
			prevPoint.getFileName() + "の「" + fieldName + "」の値「" + id + "」が同じで、XYZ座標が異なる点があります",
			prevPoint,
			checkedPoint,
			polyline3d);
		// false tells process21 to add this pair to failCount.
		return false;
	}

}
