/*
 * Joins a selected shapefile polyline to the one other polyline whose opposite end touches its
 * chosen endpoint, replacing both with a single merged polyline in a new record and marking the
 * originals deleted. processDialog checks the selection, reports the highest OBJECTID and shows
 * the options dialog; process00 then runs process01, which finds the partner, calls process10
 * (with process11 for attributes) to build the merged polyline, and process20 to update the
 * matching point shapefile. The selected polyline is kept in shpPolylineTarget and the dialog's
 * options are read at each step, so processDialog must return true before process00 runs. Every
 * object is given its pre-edit state in geoStateEdit before it is changed.
 */
package jp.co.welratro.application.highway;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPointUtil;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.j3d.loader.SHPLoader;
import ixdefen.j3d.loader.SHPScene;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

public class HWEditShpConnect0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "リンクを接続";

	private static final String FIELD_NAME_LON = "LON";
	private static final String FIELD_NAME_LAT = "LAT";
	private static final String FIELD_NAME_HEIGHT = "HEIGHT";
	
	private static final String FIELD_NAME_OBJECTID = "OBJECTID";
	
	private static final String FIELD_NAME_FR_NODE_ID = "FR_NODE_ID";
	private static final String FIELD_NAME_TO_NODE_ID = "TO_NODE_ID";
	
	private static final String FIELD_NAME_LANE_LK_ID = "LANE_LK_ID";
	private static final String FIELD_NAME_COM_LK_ID = "COM_LK_ID";
	private static final String FIELD_NAME_BOR_LK_ID = "BOR_LK_ID";
	private static final String FIELD_NAME_SEQUENCE = "SEQUENCE";
	
	/**
	 * Set in processDialog, cleared when the dialog is not confirmed, and read by process01,
	 * process10 and process20, which expect it to be non-null.
	 */
	private SHPPolyline shpPolylineTarget;

	/**
	 * Created lazily on the first run and reused afterwards; each run calls initialize again with
	 * the current OBJECTID maximum.
	 */
	private HWEditShpConnect0Dialog hwEditShpConnect0Dialog;

	public HWEditShpConnect0Action(final boolean hasLicense0, final AppMediator appMediator0) {
		super(MENU_NAME, hasLicense0, appMediator0);
		// Assigned after super, so the constructor argument does not decide the flag; with it true
		// the confirmation in processDialog is not shown.
		hasLicense = true;
	}

	@Override
	public boolean processDialog() {
		if (!hasLicense && !hasLicense) { // NO LICENSE
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部機能しません"))
				return false;
		}
		
		// Only an SHPPolyline is accepted; null and any other type get the same message and return
		// false before the dialog opens.
		final Object object = appMediator.getSelectManager().getSelectedObject();

		if (object==null) {
			OkHelpDialog.showDialog(menuName, "切断の対象となるシェープのポリラインを選択してから、このメニューを起動してください",
					"HWEditShpConnect0Dialog", appMediator.getLandFrame());
			return false;
		} else if (!(object instanceof SHPPolyline)) {
			OkHelpDialog.showDialog(menuName, "切断の対象となるシェープのポリラインを選択してから、このメニューを起動してください",
					"HWEditShpConnect0Dialog", appMediator.getLandFrame());
			return false;
		} else {
			shpPolylineTarget = (SHPPolyline)object;
			
			final SHPData shpData = shpPolylineTarget.getShpData();
			// A negative result skips the report line, but the value is still passed to the
			// dialog's initialize.
			final int objectIDMax = HWEditShpUtil.getObjectIDMax(shpData);

			if (objectIDMax>=0) {
				landReport.report(Reportable.REPORT, shpData.getFileName()+"に記録されている「OBJECTID」の最大値は " + objectIDMax + " です");
				appMediator.showReportLastRow();
			}

			final LandFrame landFrame = appMediator.getLandFrame();
			// Packing and centring happen only when the dialog is first built; later runs keep its
			// size and position.
			if (hwEditShpConnect0Dialog == null) {
				hwEditShpConnect0Dialog = new HWEditShpConnect0Dialog("リンクを接続",
						appMediator);
				hwEditShpConnect0Dialog.initialize(objectIDMax);
				hwEditShpConnect0Dialog.pack();
				hwEditShpConnect0Dialog.setLocationToCenter(landFrame);
			} else {
				hwEditShpConnect0Dialog.initialize(objectIDMax);
			}
		}

		hwEditShpConnect0Dialog.setVisible(true);
		// On anything but OK the target is cleared and false returned, so process00 is not reached
		// with this selection.
		if (!hwEditShpConnect0Dialog.isOK()) {
			shpPolylineTarget = null;
			return false;
		}
		
		return true;
	}

	@Override
	public boolean process00(final CheckInfo checkInfo, final CheckInfo infoOutput,
			final GeoStateEdit geoStateEdit) {
		// Returns true even when process01 stops early after recording an error in checkInfo.
		process01(checkInfo,infoOutput, geoStateEdit);
		return true;
	}

	private void process01(final CheckInfo checkInfo, final CheckInfo infoOutput,
			final GeoStateEdit geoStateEdit) {
		//Polyline TO Polyline

		final boolean isConnectInit = hwEditShpConnect0Dialog.isConnectInit();
		
		final int count = shpPolylineTarget.getCount();
		final double[] x = shpPolylineTarget.getX();
		final double[] y = shpPolylineTarget.getY();
		final double[] z = shpPolylineTarget.getZ();

		double x0;
		double y0;
		double z0;
		// The dialog chooses which end of the target is joined: its first vertex when
		// isConnectInit, otherwise its last.
		if (isConnectInit) {
			x0 = x[0];
			y0 = y[0];
			z0 = z[0];
		} else {
			x0 = x[count-1];
			y0 = y[count-1];
			z0 = z[count-1];
		}
		
		SHPPolyline otherPolyline = null;
		
		final SHPData shpData = shpPolylineTarget.getShpData();

		// 同じ点の候補が複数拾われた時、位置があわせこまれていない可能性あり。例外処理する

		final Point3d point3d = new Point3d();
		
		final SHPPolyline[] polylines = shpData.getPolylineArray();
		for (int index=0;index< polylines.length;index++) {
			if (polylines[index] == shpPolylineTarget) {
				continue;
			}

			// A partner must end where the target starts, or start where the target ends. Example:
			// target A runs from P to Q, joining at P, partner B ends at P; the merged line is B
			// followed by A.
			if (isConnectInit) {
				polylines[index].getLast(point3d);//LAST 3D
			} else {
				polylines[index].getFirst(point3d);//FIRST 3D
			}
			
			if (Geom3d.isSame(x0, y0, z0, point3d.x, point3d.y,	point3d.z)) {
				// The first match is kept; a second match aborts with three checkInfo entries
				// (target, first and second candidate) and nothing is modified.
				if (otherPolyline == null) {
					otherPolyline = polylines[index];
				} else {
					final Point3d point3dError = new Point3d(x0, y0, z0);
					consecutiveChecked = 0;
					checkInfo.addInfo(consecutiveChecked,
							"３ポリライン以上が接していて、接続相手が特定できません",
							shpPolylineTarget, point3dError, shpPolylineTarget.createPolyline3d());
					checkInfo.addInfo(consecutiveChecked,
							"３ポリライン以上が接していて、接続相手が特定できません",
							otherPolyline, point3dError, otherPolyline.createPolyline3d());
					checkInfo.addInfo(consecutiveChecked,
							"３ポリライン以上が接していて、接続相手が特定できません",
							polylines[index], point3dError, polylines[index].createPolyline3d());
					return;
				}
			}
		}

		// With no match the error is recorded against the target's own endpoint, a warning is
		// reported and nothing is modified.
		if (otherPolyline == null) {
			final String message = (isConnectInit ? "始点" : "終点") + "側に接続相手のポリラインが特定できません";
			final Point3d point3dError = new Point3d(x0, y0, z0);
			consecutiveChecked = 0;
			checkInfo.addInfo(consecutiveChecked,
					message, shpPolylineTarget, point3dError,
					shpPolylineTarget.createPolyline3d());
			landReport.report(Reportable.WARNING, message);
			return;
		} else {
			// 削除対象シェープに新しいシェープレコード作成し、そこに新しいポリラインを、属性をコピーして追加。
			// ポリラインは、元のポリラインは、state情報だけ保存。削除状態にする。
			final SHPPolyline newShpPolyline = process10(otherPolyline, x0, y0, z0, checkInfo, infoOutput, geoStateEdit);
			process20(otherPolyline, newShpPolyline, checkInfo, infoOutput, geoStateEdit);
	
			shpPolylineTarget.storeState(geoStateEdit.getPreState());
			shpPolylineTarget.setDeleted(true);
			otherPolyline.storeState(geoStateEdit.getPreState());
			otherPolyline.setDeleted(true);
		}
	}

	private SHPPolyline process10(final SHPPolyline otherPolyline, final double x0, final double y0,
			final double z0, final CheckInfo checkInfo, final CheckInfo infoOutput,
			final GeoStateEdit geoStateEdit) {
		final boolean isConnectInit = hwEditShpConnect0Dialog.isConnectInit();
		
		final int count = shpPolylineTarget.getCount();
		final double[] x = shpPolylineTarget.getX();
		final double[] y = shpPolylineTarget.getY();
		final double[] z = shpPolylineTarget.getZ();
		
		final int otherCount = otherPolyline.getCount();
		final double[] otherX = otherPolyline.getX();
		final double[] otherY = otherPolyline.getY();
		final double[] otherZ = otherPolyline.getZ();

		// The shared vertex appears once, so capacity is the sum minus one; each second loop
		// starts at index 1 to skip it. Example: target 4 vertices, partner 3, gives 6.
		final Polyline3d polyline3d = new Polyline3d(count + otherCount - 1);
		if (isConnectInit) {
			for (int ix = 0; ix < otherCount; ix++) {
				polyline3d.add(otherX[ix], otherY[ix], otherZ[ix]);
			}
			for (int ix = 1; ix < count; ix++) {
				polyline3d.add(x[ix], y[ix], z[ix]);
			}
		} else {
			for (int ix = 0; ix < count; ix++) {
				polyline3d.add(x[ix], y[ix], z[ix]);
			}
			for (int ix = 1; ix < otherCount; ix++) {
				polyline3d.add(otherX[ix], otherY[ix], otherZ[ix]);
			}
		}

		// The new record is created in the target's data and starts as a copy of the target's
		// attributes; process11 then overrides selected fields.
		final SHPRecord shpRecord = shpPolylineTarget.getShpRecord();
		final SHPData shpData = shpRecord.getShpData();
		final SHPRecord newShpRecord = shpData.createNewRecord();
		newShpRecord.copyAttribute(shpRecord);
		
		process11(otherPolyline, newShpRecord);
		
		final SHPPolyline newPolyline = new SHPPolyline(polyline3d, true,
				true,
				newShpRecord);
		// The polyline is marked deleted while its state is stored, so the pre-edit state holds it
		// as deleted; it is then made live for the edited state.
		newPolyline.setDeleted(true);
		newPolyline.storeState(geoStateEdit.getPreState());
		newPolyline.setDeleted(false);
		newShpRecord.addElement(newPolyline);
		
		// The record is added only after the polyline is attached to it.
		shpData.addRecord(newShpRecord);
		final Vector3d offsetVector = appMediator.getOffsetVector();
		
		final SHPScene shpScene = shpPolylineTarget.getShpScene();
		// The polyline is added to the 3D scene only when the target has a loaded scene, shifted
		// by the application's offset vector.
		if (shpScene != null) {
			SHPLoader.addPolyline(newPolyline, shpScene, offsetVector);
		}
		
		// Counts are read from the originals and the result, e.g. "4 , 3 -> 6".
		final String info = "ポリラインを接続しました　頂点数 " + shpPolylineTarget.getCount() + " , "
				+ otherPolyline.getCount() + " -> " + newPolyline.getCount();
		final Point3d point3d = new Point3d(x0, y0, z0);
		consecutiveConfirm++;
		infoOutput.addInfo(consecutiveConfirm, info, newPolyline, point3d,
				newPolyline.createPolyline3d());
		
		landReport.report(Reportable.REPORT, info);
		
		return newPolyline;
	}
	
	/**
	 * 接続時にを属性を引き継ぐかなどので処理
	 * @param otherPolyline
	 * @param newShpRecord
	 */
	private void process11(final SHPPolyline otherPolyline, final SHPRecord newShpRecord) {

		// OBJECTID is replaced only when the field exists and the dialog asks for it; otherwise
		// the value copied from the target stays.
		if (newShpRecord.hasFieldName(FIELD_NAME_OBJECTID)) {
			if (hwEditShpConnect0Dialog.isSetObjectID()) {
				final String objectID = hwEditShpConnect0Dialog.getObjectID();
				newShpRecord.setAttributeString(FIELD_NAME_OBJECTID,objectID);
				landReport.report(Reportable.REPORT, "接続したポリラインのフィールド「OBJECTID」に「"+objectID+"」をセットしました");
			}
		}

		final boolean isConnectInit = hwEditShpConnect0Dialog.isConnectInit();

		// The merged line takes its outer end from the partner: joining at the start, it begins at
		// the partner's start, so FR_NODE_ID comes from the partner; joining at the end,
		// TO_NODE_ID does.
		if (isConnectInit) {
			if (newShpRecord.hasFieldName(FIELD_NAME_FR_NODE_ID)) {
				final String ffr_node_id = otherPolyline.getAttributeString(FIELD_NAME_FR_NODE_ID);
				newShpRecord.setAttributeString(FIELD_NAME_FR_NODE_ID,ffr_node_id);
			}
		} else {
			if (newShpRecord.hasFieldName(FIELD_NAME_TO_NODE_ID)) {
				final String ffr_node_id = otherPolyline.getAttributeString(FIELD_NAME_TO_NODE_ID);
				newShpRecord.setAttributeString(FIELD_NAME_TO_NODE_ID,ffr_node_id);
			}
		}

		// LON, LAT and HEIGHT are copied from the partner only when joining at the start; when
		// joining at the end the target's copied values stay.
		if (isConnectInit) {
			final String flon = otherPolyline.getAttributeString(FIELD_NAME_LON);
			newShpRecord.setAttributeString(FIELD_NAME_LON,flon);
			final String flat = otherPolyline.getAttributeString(FIELD_NAME_LAT);
			newShpRecord.setAttributeString(FIELD_NAME_LAT,flat);
			final String fheight = otherPolyline.getAttributeString(FIELD_NAME_HEIGHT);
			newShpRecord.setAttributeString(FIELD_NAME_HEIGHT,fheight);

		}
	}
	
	/**
	 * ポイントを処理
	 * @param otherPolyline
	 * @param newPolyline
	 */
	private void process20(final SHPPolyline otherPolyline, final SHPPolyline newPolyline, final CheckInfo checkInfo, final CheckInfo infoOutput,
			final GeoStateEdit geoStateEdit) {
		final boolean isDeletePoint = hwEditShpConnect0Dialog.isDeletePoint();
		final boolean isUpdateLinkID = hwEditShpConnect0Dialog.isUpdateLinkID();
		final boolean isUpdateSequence = hwEditShpConnect0Dialog.isUpdateSequence();

		// Returns without touching the point data unless at least one of the three options is set.
		if (!(isDeletePoint || isUpdateLinkID || isUpdateSequence)) {
			return;
		}
		
		final SHPData shpData = shpPolylineTarget.getShpData();
		
		// A missing matching point shapefile gives a warning and leaves the point data unchanged.
		final SHPData shpDataPoint = HWEditShpUtil.getShpDataPoint(shpData, appMediator);
		if (shpDataPoint==null) {
			landReport.report(Reportable.WARNING, shpData.getFileName()+"に対応するポイントのシェープファイルがありません");
			return;
		}
		
		// The link field is chosen in priority order LANE_LK_ID, COM_LK_ID, BOR_LK_ID; the first
		// present in the point data is used.
		String fieldNamePoint;
		if (shpDataPoint.hasFieldName(FIELD_NAME_LANE_LK_ID)) {
			fieldNamePoint = FIELD_NAME_LANE_LK_ID;
		} else if (shpDataPoint.hasFieldName(FIELD_NAME_COM_LK_ID)) {
			fieldNamePoint = FIELD_NAME_COM_LK_ID;
		} else if (shpDataPoint.hasFieldName(FIELD_NAME_BOR_LK_ID)) {
			fieldNamePoint = FIELD_NAME_BOR_LK_ID;
		} else {
			landReport.report(Reportable.WARNING, shpDataPoint.getFileName()+"にはフィールド「LANE_LK_ID」「COM_LK_ID」「BOR_LK_ID」がありません");
			return;
		}
		
		// Points are matched by the OBJECTID of each original polyline, not of the merged one.
		final String objectIDPolyline = shpPolylineTarget.getAttributeString(FIELD_NAME_OBJECTID);
		final String objectIDPolylinePartner = otherPolyline.getAttributeString(FIELD_NAME_OBJECTID);
		
		final SHPRecord[] shpRecordPointTarget = SHPDataUtil.getRecordForNameAndValue(shpDataPoint, fieldNamePoint, objectIDPolyline);
		if (shpRecordPointTarget==null) {
			ErrorLog.println("HWEditShpConnect0Action::process10 null shpRecordPoint0 for objectIDPolyline=" + shpRecordPointTarget);
			return;
		}
		Chk.wrt("HWEditShpConnect0Action::process03 shpRecordPointTarget.length=" + shpRecordPointTarget.length);
		
		final SHPRecord[] shpRecordPointPartner = SHPDataUtil.getRecordForNameAndValue(shpDataPoint, fieldNamePoint, objectIDPolylinePartner);
		if (shpRecordPointPartner==null) {
			ErrorLog.println("HWEditShpConnect0Action::process10 null shpRecordPoint0 for objectIDPolyline=" + shpRecordPointPartner);
			return;
		}
		Chk.wrt("HWEditShpConnect0Action::process03 shpRecordPointPartner.length=" + shpRecordPointPartner.length);
		
		// Each matched record contributes its first alive element, cast to SHPPoint.
		SHPPoint[] pointTarget = new SHPPoint[shpRecordPointTarget.length];
		for (int indexRecord=0;indexRecord<shpRecordPointTarget.length;indexRecord++) {
			pointTarget[indexRecord] = (SHPPoint)shpRecordPointTarget[indexRecord].getFirstAliveElem();
		}
		
		SHPPoint[] pointPartner = new SHPPoint[shpRecordPointPartner.length];
		for (int indexRecord=0;indexRecord<shpRecordPointPartner.length;indexRecord++) {
			pointPartner[indexRecord] = (SHPPoint)shpRecordPointPartner[indexRecord].getFirstAliveElem();
		}
		
		// Both lists are ordered against their own polyline's X and Y vertices; the steps below
		// treat the last element as the point at that polyline's far end.
		pointTarget = SHPPointUtil.sortPointAlongPolyline(pointTarget, shpPolylineTarget.getCount(), shpPolylineTarget.getX(), shpPolylineTarget.getY());
		pointPartner = SHPPointUtil.sortPointAlongPolyline(pointPartner, otherPolyline.getCount(), otherPolyline.getX(), otherPolyline.getY());

		final boolean isConnectInit = hwEditShpConnect0Dialog.isConnectInit();
		
		// The point removed is the last one of whichever polyline comes first in the merged line
		// (the partner when joining at the start, the target otherwise), which lies on the shared
		// vertex.
		if (isDeletePoint) {
			SHPPoint shpPointTarget;
			if (isConnectInit) {
				shpPointTarget = pointPartner[pointPartner.length-1];
			} else {
				shpPointTarget = pointTarget[pointTarget.length-1];
			}
			
			final Point3d point3d = shpPointTarget.createPoint3d();
			
			consecutiveConfirm++;
			infoOutput.addInfo(consecutiveConfirm,
					"リンクの接続位置で、ポイントを削除", shpPointTarget, point3d);
			shpPointTarget.storeState(geoStateEdit.getPreState());
			shpPointTarget.setDeleted(true);
			landReport.report(Reportable.REPORT,
					"重複するポイントを削除を削除しました（元のリンクの最後の点に対応するポイントを削除");
		}
		
		// Every non-deleted point of both lists gets the merged polyline's OBJECTID in the link
		// field; the point just deleted is skipped by the isDeleted check.
		if (isUpdateLinkID) {
			final String newObjectID = newPolyline.getAttributeString(FIELD_NAME_OBJECTID);
			int updateCount = 0;
			for (int indexPoint=0;indexPoint<pointTarget.length;indexPoint++) {
				if (pointTarget[indexPoint].isDeleted()) {
					continue;
				}
				pointTarget[indexPoint].getShpRecord().storeState(geoStateEdit.getPreState());
				pointTarget[indexPoint].getShpRecord().setAttributeString(fieldNamePoint, newObjectID);
				updateCount++;
			}
			for (int indexPoint=0;indexPoint<pointPartner.length;indexPoint++) {
				if (pointPartner[indexPoint].isDeleted()) {
					continue;
				}
				pointPartner[indexPoint].getShpRecord().storeState(geoStateEdit.getPreState());
				pointPartner[indexPoint].getShpRecord().setAttributeString(fieldNamePoint, newObjectID);
				updateCount++;
			}
			landReport.report(Reportable.REPORT,
					"ポイントについて、フィールド「"+ fieldNamePoint + "」に「" + newObjectID + "」をセットしたポイント数 = " + updateCount);
		}
		
		// SEQUENCE is renumbered from 0 along the merged order, skipping deleted points, and only
		// records whose value differs are stored and changed. Example: joining at the start with
		// partner points p0, p1, p2 (p2 deleted) and target points t0, t1 gives p0=0, p1=1, t0=2,
		// t1=3.
		if (isUpdateSequence) {
			SHPPoint[] pointFirst;
			SHPPoint[] pointLast;
			if (isConnectInit) {
				pointFirst = pointPartner;
				pointLast = pointTarget;
			} else {
				pointFirst = pointTarget;
				pointLast = pointPartner;
			}
			
			int updateCount = 0;
			int sequence = 0;
			for (int indexPoint=0;indexPoint<pointFirst.length;indexPoint++) {
				if (pointFirst[indexPoint].isDeleted()) {
					continue;
				}
				if (pointFirst[indexPoint].getShpRecord().getAttributeInt(FIELD_NAME_SEQUENCE)!=sequence) {
					pointFirst[indexPoint].getShpRecord().storeState(geoStateEdit.getPreState());
					pointFirst[indexPoint].getShpRecord().setAttributeInt(FIELD_NAME_SEQUENCE, sequence);
					updateCount++;
				}
				sequence++;
				
			}
			for (int indexPoint=0;indexPoint<pointLast.length;indexPoint++) {
				if (pointLast[indexPoint].isDeleted()) {
					continue;
				}
				if (pointLast[indexPoint].getShpRecord().getAttributeInt(FIELD_NAME_SEQUENCE)!=sequence) {
					pointLast[indexPoint].getShpRecord().storeState(geoStateEdit.getPreState());
					pointLast[indexPoint].getShpRecord().setAttributeInt(FIELD_NAME_SEQUENCE, sequence);
					updateCount++;
				}
				sequence++;
			}
			landReport.report(Reportable.REPORT,
					"ポイントについて、フィールド「SEQUENCE」の値を更新したポイント数 = " + updateCount);
		}
	}
}
