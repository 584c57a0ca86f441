/*
 * Inserts a vertex into a selected shapefile polyline where the XY of reference point 0 lies on
 * it, and can add a matching point record to the point shapefile linked to that polyline.
 * processDialog checks the selection, stores it in shpPolylineTarget, seeds the dialog with the
 * largest OBJECTID and NODE_ID found in the point data, and returns false on cancel. process00
 * then runs process01 through process05 in turn, each reading shpPolylineTarget and the dialog's
 * options. Each edit stores the pre-edit state in geoStateEdit before it changes anything, and
 * check entries go to checkInfo2 when it is non-null.
 */
package jp.co.welratro.application.highway;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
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
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 指定位置に頂点を追加
 * 
 */
public class HWEditShpInsertPoint0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "リンクにポイントを挿入";

	/**
	 * 共通ポイント DBF FieldName OBJECTID
	 */
	private static final String FIELD_NAME_OBJECTID = "OBJECTID";
	/**
	 * ノードポイント DBF FieldName NODE_ID
	 */
	private static final String FIELD_NAME_NODE_ID = "NODE_ID";
	/**
	 * ノードポイント DBF FieldName PT_CLAS_C
	 */
	private static final String FIELD_NAME_PT_CLAS_C = "PT_CLAS_C";

	/**
	 * 車線区間リンクポイント DBF FieldName LANE_LK_ID
	 */
	private static final String FIELD_NAME_LANE_LK_ID = "LANE_LK_ID";
	/**
	 * 連結線リンクポイント DBF FieldName COM_LK_ID
	 */
	private static final String FIELD_NAME_COM_LK_ID = "COM_LK_ID";
	/**
	 * 境界線リンクポイント DBF FieldName BOR_LK_ID
	 */
	private static final String FIELD_NAME_BOR_LK_ID = "BOR_LK_ID";

	/**
	 * SHP　LinkSequenceNo　FieldName SEQUENCE
	 */
	private static final String FIELD_NAME_SEQUENCE = "SEQUENCE";

	/**
	 * LANE_NODE FieldName LASTNODE_F
	 */
	private static final String FIELD_NAME_LASTNODE_F = "LASTNODE_F";

	/**
	 * SHPPolyline 対象
	 */
	private SHPPolyline shpPolylineTarget;

	/**
	 * 指定位置に頂点を追加 ダイアログ（挿入位置指定）
	 */
	private HWEditShpInsertPoint0Dialog hwEditShpInsertPoint0Dialog;

	/**
	 * 指定位置に頂点を追加 コンストラクタ
	 * 
	 * @param parameterType
	 * @param appMediator
	 */
	public HWEditShpInsertPoint0Action(boolean parameterType,
			AppMediator appMediator) {
		super(MENU_NAME, parameterType, appMediator);
		// With hasLicense set to true here, the confirmation at the start of processDialog is
		// skipped for instances built by this constructor.
		this.hasLicense = true;
	}

	/**
	 * 指定位置に頂点を追加 ダイアログ処理
	 */
	@Override
	public boolean processDialog() {
		// Without a license the user may still go on after confirming; declining aborts the action
		// before anything is selected or shown.
		if (!this.hasLicense) {
			if (!appMediator.showConfirmDialog("リンクにポイントを挿入",
					"ライセンスが設定されていないので、一部機能しません")) {
				return false;
			}
		}
		// A null selection and a selection that is not a SHPPolyline both show the same help
		// dialog and abort.
		Object objectSelected = appMediator.getSelectManager()
				.getSelectedObject();
		if (objectSelected == null) {
			OkHelpDialog
					.showDialog(
							this.menuName,
							"対象となるシェープのポリラインを選択してから、このメニューを起動してください",
							"HWEditShpInsertPoint0Dialog",
							this.appMediator.getLandFrame());
			return false;
		}
		if (!(objectSelected instanceof SHPPolyline)) {
			OkHelpDialog
					.showDialog(
							this.menuName,
							"対象となるシェープのポリラインを選択してから、このメニューを起動してください",
							"HWEditShpInsertPoint0Dialog",
							this.appMediator.getLandFrame());
			return false;
		}
		// Every later step reads this field, so processDialog must succeed before process00 runs.
		this.shpPolylineTarget = (SHPPolyline) objectSelected;

		// A value of -1 means no maximum is known; it reaches the dialog unchanged when no point
		// shapefile is found, and no report line is written for it.
		int objectID_MaxValue = -1;
		int nodeID_MaxValue = -1;

		SHPData shpDataPoint = HWEditShpUtil.getShpDataPoint(
				shpPolylineTarget.getShpData(), appMediator);
		if (shpDataPoint != null) {
			objectID_MaxValue = HWEditShpUtil.getObjectIDMax(shpDataPoint);
			if (objectID_MaxValue >= 0) {
				landReport.report(Reportable.REPORT, shpDataPoint
						.getFileName()
						+ "に記録されている「OBJECTID」の最大値は "
						+ objectID_MaxValue + " です");
			}
			nodeID_MaxValue = HWEditShpUtil.getNodeIDMax(shpDataPoint);
			if (nodeID_MaxValue >= 0) {
				landReport.report(Reportable.REPORT, shpDataPoint
						.getFileName()
						+ "に記録されている「NODE_ID」の最大値は "
						+ nodeID_MaxValue + " です");
			}
			appMediator.showReportLastRow();
		}

		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centred only once and then reused, so later runs keep
		// its size and position and only reinitialize it with fresh maxima.
		if (hwEditShpInsertPoint0Dialog == null) {
			hwEditShpInsertPoint0Dialog = new HWEditShpInsertPoint0Dialog(
					"リンクにポイントを挿入", this.appMediator);
			hwEditShpInsertPoint0Dialog.initialize(objectID_MaxValue,
					nodeID_MaxValue);
			hwEditShpInsertPoint0Dialog.pack();
			hwEditShpInsertPoint0Dialog.setLocationToCenter(landFrame);
		} else {
			hwEditShpInsertPoint0Dialog.initialize(objectID_MaxValue,
					nodeID_MaxValue);
		}
		hwEditShpInsertPoint0Dialog.setVisible(true);

		// isOK is read after setVisible returns; on cancel the target is cleared so a stale
		// polyline is not edited later.
		if (!hwEditShpInsertPoint0Dialog.isOK()) {
			this.shpPolylineTarget = null;
			return false;
		}
		return true;

	}

	/**
	 * 指定位置に頂点を追加 実行処理
	 */
	@Override
	public boolean process00(CheckInfo checkInfo1, CheckInfo checkInfo2,
			GeoStateEdit geoStateEdit) {

		// The result of the insertion is not passed back; failures show up only as warnings,
		// report lines or error log entries, and true is always returned.
		this.process01(checkInfo1, checkInfo2, geoStateEdit);

		return true;

	}

	/**
	 * 指定位置に頂点を追加 処理1
	 * 
	 * @param checkInfo1
	 * @param checkInfo2
	 * @param geoStateEdit
	 */
	private void process01(CheckInfo checkInfo1, CheckInfo checkInfo2,
			GeoStateEdit geoStateEdit) {

		int coordN = shpPolylineTarget.getCount();
		double[] shpPolylineCoordX = shpPolylineTarget.getX();
		double[] shpPolylineCoordY = shpPolylineTarget.getY();
		double[] shpPolylineCoordZ = shpPolylineTarget.getZ();

		// 参照点の位置
		Point3d pointRefer = this.appMediator.getReferencePoint(0);

		// getParameterOnPolyline succeeds only when the reference XY lies on the polyline, and it
		// leaves the position in the static Geom2d.parameterS; process02 computes this again
		// itself.
		if (Geom2d.getParameterOnPolyline(pointRefer.x, pointRefer.y, coordN,
				shpPolylineCoordX, shpPolylineCoordY, true)) {
			// 参照点（線上XY）
			double parameterS = Geom2d.parameterS;
			this.process02(pointRefer.x, pointRefer.y, checkInfo1, checkInfo2, geoStateEdit);
		} else {
			// A reference point off the polyline inserts nothing; the user is only told where the
			// point must lie.
			Chk.wrt("HWEditShpInsertPoint0Action::process01 not yet implement");
			this.appMediator.showWarningDialog("参照点のXY座標がポリライン上にある場合、その位置にポイントを挿入します");
		}

	}

	/**
	 * 指定位置に頂点を追加 処理2
	 * 
	 * @param refX
	 * @param refY
	 * @param checkInfo1
	 * @param checkInfo2
	 * @param geoStateEdit
	 */
	private void process02(double refX, double refY, CheckInfo checkInfo1,
			CheckInfo checkInfo2, GeoStateEdit geoStateEdit) {

		int coordN = shpPolylineTarget.getCount();
		double[] shpPolylineCoordX = shpPolylineTarget.getX();
		double[] shpPolylineCoordY = shpPolylineTarget.getY();
		double[] shpPolylineCoordZ = shpPolylineTarget.getZ();

		// The parameter is computed again here because Geom2d.parameterS is shared static state
		// that other calls may overwrite.
		if (!Geom2d.getParameterOnPolyline(refX, refY, coordN,
				shpPolylineCoordX, shpPolylineCoordY, true)) {
			ErrorLog
					.println("HWEditShpInsertPoint0Action::process02 cannot get parameter");
			return;
		}

		double parameterS = Geom2d.parameterS;
		// The integer part of parameterS is the segment index and the fraction is the position
		// along that segment. A value within 1e-5 of a whole number sits on an existing vertex:
		// 2.999997 gives (int)(3.000007)=3 and a difference of 0.000003, so it is refused, while
		// 2.5 gives 2 and a difference of 0.5, so it is inserted.
		if (Math.abs(parameterS - (int) (parameterS + 1.0E-5)) < 1.0E-5) {
			this.appMediator.showWarningDialog("挿入が指定された位置には既にポリラインの頂点があります");
			return;
		}

		// The first call, with the last flag false, runs before any state is stored. Only if it
		// succeeds is the pre-edit state stored and the call repeated with the flag true, so a
		// refused insert leaves no undo entry.
		if (!shpPolylineTarget.insertOn2D(refX, refY, true, false)) {
			ErrorLog.println("HWEditShpInsertPoint0Action::process02 cannot insert");
			this.appMediator.showWarningDialog("挿入できません");
			return;
		}
		shpPolylineTarget.storeState(geoStateEdit.getPreState());
		if (!shpPolylineTarget.insertOn2D(refX, refY, true, true)) {
			ErrorLog.println("HWEditShpInsertPoint0Action::process02 fail to insert");
			this.appMediator.showWarningDialog("挿入できません");
			return;
		}
		// The new vertex is found again by its XY, and its Z is then read from the polyline at
		// that index.
		int indexInsert = shpPolylineTarget.getIndexPoint(refX, refY);
		if (indexInsert < 0) {
			ErrorLog.println("HWEditShpInsertPoint0Action::process02 point indexInsert="
					+ indexInsert);
			return;
		}

		double refZ = shpPolylineTarget.getZ(indexInsert);
		String refZStr = Fmt.getCoord(refX, refY, refZ, false);
		this.landReport.report(Reportable.REPORT, "ポリラインに点を挿入しました　"
				+ refZStr);

		// The shared consecutiveConfirm counter is advanced only when an entry is actually
		// recorded.
		if (checkInfo2 != null) {
			Point3d pointInsert30 = new Point3d(refX, refY, refZ);
			this.consecutiveConfirm++;
			checkInfo2.addInfo(this.consecutiveConfirm, "挿入したポイントの位置 "
					+ refZStr, shpPolylineTarget, pointInsert30);
		}

		// The point-shapefile step runs only when the dialog option for it is set; otherwise only
		// the polyline has changed.
		if (this.hwEditShpInsertPoint0Dialog.isAddPoint()) {
			process03(indexInsert, refX, refY, refZ, checkInfo1, checkInfo2, geoStateEdit);
		}

	}

	/**
	 * 指定位置に頂点を追加 処理3
	 * 
	 * @param indexInsert
	 * @param refX
	 * @param refY
	 * @param refZ
	 * @param checkInfo1
	 * @param checkInfo2
	 * @param geoStateEdit
	 */
	private void process03(int indexInsert, double refX, double refY,
			double refZ, CheckInfo checkInfo1, CheckInfo checkInfo2,
			GeoStateEdit geoStateEdit) {
		Chk.wrt("HWEditShpInsertPoint0Action::process03 indexInsert="
				+ indexInsert);

		// Point (追加処理)
		SHPData shpDataPolyline = this.shpPolylineTarget.getShpData();
		// A missing point shapefile only warns; the vertex already inserted into the polyline
		// stays.
		SHPData shpDataPoint = HWEditShpUtil.getShpDataPoint(
				shpDataPolyline, appMediator);

		if (shpDataPoint == null) {
			landReport.report(Reportable.WARNING, shpDataPolyline
					.getFileName()
					+ "に対応するポイントのシェープファイルがありません");
			return;
		}
		String objectIDPolyline = this.shpPolylineTarget
				.getAttributeString(FIELD_NAME_OBJECTID);
		// The link field is picked in the order LANE_LK_ID, COM_LK_ID, BOR_LK_ID, and the first
		// one present wins.
		String fieldNameForPoint;
		if (shpDataPoint.hasFieldName(FIELD_NAME_LANE_LK_ID)) {
			fieldNameForPoint = FIELD_NAME_LANE_LK_ID;
		} else if (shpDataPoint.hasFieldName(FIELD_NAME_COM_LK_ID)) {
			fieldNameForPoint = FIELD_NAME_COM_LK_ID;
		} else if (shpDataPoint.hasFieldName(FIELD_NAME_BOR_LK_ID)) {
			fieldNameForPoint = FIELD_NAME_BOR_LK_ID;
		} else {
			landReport.report(Reportable.WARNING, shpDataPoint.getFileName()
					+ "にはフィールド「" + FIELD_NAME_LANE_LK_ID + "」「"
					+ FIELD_NAME_COM_LK_ID + "」「" + FIELD_NAME_BOR_LK_ID
					+ "」がありません");
			return;
		}
		// The records selected are those whose link field equals the polyline's OBJECTID string,
		// that is, the points belonging to this link.
		SHPRecord[] shpRecordPoint0 = SHPDataUtil.getRecordForNameAndValue(
				shpDataPoint, fieldNameForPoint, objectIDPolyline);
		if (shpRecordPoint0 == null) {
			ErrorLog
					.println("HWEditShpInsertPoint0Action::process03 null shpRecordPoint0 for objectIDPolyline="
							+ objectIDPolyline);
			return;
		}
		Chk.wrt("HWEditShpInsertPoint0Action::process03 shpRecordPoint0.length="
				+ shpRecordPoint0.length);

		if (!shpDataPoint.hasFieldName(FIELD_NAME_SEQUENCE)) {
			landReport.report(Reportable.WARNING, shpDataPoint.getFileName()
					+ "にはフィールド「" + FIELD_NAME_SEQUENCE + "」がありません");
			return;
		}

		SHPRecord shpRecordPoint1 = null;
		// SEQUENCE counts from zero like the vertex indices (process05 writes ii), so the record
		// at indexInsert-1 is the point of the vertex just before the new one. For an insert at
		// index 3, the record with SEQUENCE 2 is used.
		for (int jj = 0; jj < shpRecordPoint0.length; jj++) {
			int sequence = shpRecordPoint0[jj]
					.getAttributeInt(FIELD_NAME_SEQUENCE);
			if (sequence == indexInsert - 1) {
				shpRecordPoint1 = shpRecordPoint0[jj];
				break;
			}
		}
		if (shpRecordPoint1 == null) {
			ErrorLog
					.println("HWEditShpInsertPoint0Action::process03 null shpRecordPoint1 for objectIDPolyline="
							+ objectIDPolyline);
			return;
		}
		Chk.wrt("HWEditShpInsertPoint0Action::process03 shpRecordPoint1 for indexInsert="
				+ indexInsert);

		// The new record starts as a copy of the neighbouring point's attributes, and process04
		// then overwrites the fields it knows.
		SHPRecord shpRecordPointNew = shpDataPoint.createNewRecord();
		shpRecordPointNew.copyAttribute(shpRecordPoint1);

		SHPPoint shpPointNew = new SHPPoint(refX, refY, refZ, true, true,
				shpRecordPointNew);
		// 設定後 undo用
		shpPointNew.setDeleted(true);
		// The state is stored while the point is marked deleted and the mark is then cleared, so
		// undo returns the new point to a deleted state.
		shpPointNew.storeState(geoStateEdit.getPreState());
		shpPointNew.setDeleted(false);

		shpRecordPointNew.addElement(shpPointNew);
		shpDataPoint.addRecord(shpRecordPointNew);

		// 3D表示するための追加処理（位置を調整）
		Vector3d offsetVector = appMediator.getOffsetVector();
		// The scene is null when the point data is not loaded for 3D display; only a loaded scene
		// gets the point, shifted by the application's offset vector.
		SHPScene shpScene = shpDataPoint.getShpScene();
		if (shpScene != null) {
			SHPLoader.addPoint(shpPointNew, shpScene, offsetVector);
		}
		String refZStr = Fmt.getCoord(refX, refY, refZ, false);
		this.landReport.report(Reportable.REPORT, "ポリラインに点を挿入しました　"
				+ refZStr);

		if (checkInfo2 != null) {
			Point3d pointInsert30 = new Point3d(refX, refY, refZ);
			this.consecutiveConfirm++;
			checkInfo2.addInfo(this.consecutiveConfirm, shpDataPoint
					.getFileName()
					+ "にポイントを追加 " + refZStr, shpPointNew, pointInsert30);
		}

		// 追加したポイントの属性を設定
		process04(shpDataPoint, shpPointNew, fieldNameForPoint,
				objectIDPolyline, indexInsert, checkInfo1, checkInfo2,
				geoStateEdit);

	}

	/**
	 * 指定位置に頂点を追加 処理
	 * 
	 * @param shpDataPoint
	 * @param shpPointNew
	 * @param fieldNameForPoint
	 * @param objectIDPolyline
	 * @param sequence
	 * @param checkInfo1
	 * @param checkInfo2
	 * @param geoStateEdit
	 */
	private void process04(SHPData shpDataPoint, SHPPoint shpPointNew,
			String fieldNameForPoint, String objectIDPolyline, int sequence,
			CheckInfo checkInfo1, CheckInfo checkInfo2,
			GeoStateEdit geoStateEdit) {

		SHPRecord shpRecordNew = shpPointNew.getShpRecord();

		// 経度緯度標高
		int coordSystemNumber = this.hwEditShpInsertPoint0Dialog
				.getCoordSystemNumber();
		// Longitude, latitude and elevation fields are written from the point's coordinates using
		// the coordinate system number chosen in the dialog.
		HWEditShpUtil.setFieldLBZ(shpPointNew.getCoordX(),
				shpPointNew.getCoordY(), shpPointNew.getCoordZ(),
				coordSystemNumber, shpRecordNew);

		// OBJECTID
		int csvDataType = HWDefine.getCsvDataTypeShp(shpDataPoint.getFileName());
		// csvDataType, taken from the file name, only picks the label text: 1, 3 and 5 have their
		// own labels and every other value falls back to the node label.
		if (shpRecordNew.hasFieldName(FIELD_NAME_OBJECTID)) {
			String strKind;
			if (csvDataType == 1) {
				strKind = "車線ポイントID";
			} else if (csvDataType == 3) {
				strKind = "区画線ポイントド";
			} else if (csvDataType == 5) {
				strKind = "境界線ポイントID";
			} else {
				strKind = "ノードID";
			}
			String strValue = this.hwEditShpInsertPoint0Dialog.getObjectID();
			// A null or empty dialog value writes an empty string, so the OBJECTID copied from the
			// neighbouring record is never kept.
			if (strValue != null && strValue.length() > 0) {
				shpRecordNew.setAttributeString(FIELD_NAME_OBJECTID, strValue);
				processAddInfo(shpPointNew, FIELD_NAME_OBJECTID + "（" + strKind
						+ "） = " + strValue + "をセット ", checkInfo2);
			} else {
				shpRecordNew.setAttributeString(FIELD_NAME_OBJECTID, "");
			}
		}

		// NODE_ID
		if (shpRecordNew.hasFieldName(FIELD_NAME_NODE_ID)) {
			String strKind;
			if (csvDataType == 1) {
				strKind = "車線ノードID";
			} else if (csvDataType == 3) {
				strKind = "区画線ノード";
			} else if (csvDataType == 5) {
				strKind = "境界線ノードID";
			} else {
				strKind = "ノードID";
			}
			String strValue = this.hwEditShpInsertPoint0Dialog.getNodeID();
			if (strValue != null && strValue.length() > 0) {
				shpRecordNew.setAttributeString(FIELD_NAME_NODE_ID, strValue);
				processAddInfo(shpPointNew, FIELD_NAME_NODE_ID + "（" + strKind
						+ "） = " + strValue + "をセット ", checkInfo2);
			} else {
				shpRecordNew.setAttributeString(FIELD_NAME_NODE_ID, "");
			}
		}

		// PT_CLAS_C
		if (shpRecordNew.hasFieldName(FIELD_NAME_PT_CLAS_C)) {
			// The inserted point is always classed as 2, reported as an interpolation point.
			int value = 2;
			shpRecordNew.setAttributeInt(FIELD_NAME_PT_CLAS_C, value);
			processAddInfo(shpPointNew, FIELD_NAME_PT_CLAS_C + "（ポイント種別コード） = "
					+ value + "(補間点)をセット ", checkInfo2);
		}

		// SEQUENCE
		if (shpRecordNew.hasFieldName(FIELD_NAME_SEQUENCE)) {
			// When sequences are updated, the new point takes indexInsert as its SEQUENCE;
			// otherwise the field is blanked rather than left as the copied neighbour value.
			if (this.hwEditShpInsertPoint0Dialog.isUpdateSequence()) {
				shpRecordNew.setAttributeInt(FIELD_NAME_SEQUENCE, sequence);
				// Unlike the other fields, this one writes its report line only when checkInfo2 is
				// non-null, since processAddInfo is skipped entirely otherwise.
				if (checkInfo2 != null) {
					processAddInfo(shpPointNew, FIELD_NAME_SEQUENCE + "（シーケンス番号） = "
							+ sequence + "をセット ", checkInfo2);
				}
			} else {
				shpRecordNew.setAttributeString(FIELD_NAME_SEQUENCE, "");
			}
		}

		// LASTNODE_F
		if (shpRecordNew.hasFieldName(FIELD_NAME_LASTNODE_F)) {
			// The inserted point lies between existing vertices, so it is flagged as not being a
			// last node.
			int value = 0;
			shpRecordNew.setAttributeInt(FIELD_NAME_LASTNODE_F, value);
			processAddInfo(shpPointNew, FIELD_NAME_LASTNODE_F
					+ "（終端ノードフラグ） = " + value + "(終端ノードではない)をセット ",
					checkInfo2);
		}

		// The records are fetched again after the new record was added, so the list now includes
		// the new point and can be renumbered as a whole.
		if (this.hwEditShpInsertPoint0Dialog.isUpdateSequence()) {
			SHPRecord[] shpRecordPoint0 = SHPDataUtil
					.getRecordForNameAndValue(shpDataPoint,
							fieldNameForPoint, objectIDPolyline);

			if (shpRecordPoint0 == null) {
				ErrorLog.println("HWEditShpInsertPoint0Action::process04 null shpRecordPoint0 for objectIDPolyline="
						+ objectIDPolyline);
				return;
			}
			Chk.wrt("HWEditShpInsertPoint0Action::process04 shpRecordPoint0.length="
					+ shpRecordPoint0.length);

			process05(shpRecordPoint0, checkInfo2, geoStateEdit);

		}

	}

	/**
	 * 指定位置に頂点を追加 処理
	 * 
	 * @param shpRecordPoint
	 * @param checkInfo2
	 * @param geoStateEdit
	 */
	private void process05(SHPRecord[] shpRecordPoint, CheckInfo checkInfo2,
			GeoStateEdit geoStateEdit) {

		int coordN = shpPolylineTarget.getCount();
		double[] shpPolylineCoordX = shpPolylineTarget.getX();
		double[] shpPolylineCoordY = shpPolylineTarget.getY();
		double[] shpPolylineCoordZ = shpPolylineTarget.getZ();
		Chk.wrt("HWEditShpInsertPoint0Action::process05 coordN=" + coordN);

		// The polyline count already includes the new vertex; if the point count differs, no
		// SEQUENCE is changed.
		if (shpRecordPoint.length != coordN) {
			ErrorLog
					.println("HWEditShpInsertPoint0Action::process05 not same shpRecordPoint.length="
							+ shpRecordPoint.length + " coordN=" + coordN);
			return;
		}

		int cntConsecutiveConfirm = 0;
		// For each vertex, the first record whose first alive element matches its XYZ under
		// Geom3d.isSame is used, so two points with the same coordinates resolve to the same
		// record.
		for (int ii = 0; ii < coordN; ii++) {
			SHPPoint shpPointSame = null;
			for (int jj = 0; jj < shpRecordPoint.length; jj++) {
				SHPPoint shpPointSameWk = (SHPPoint) shpRecordPoint[jj]
						.getFirstAliveElem();
				if (Geom3d.isSame(shpPointSameWk.getCoordX(), shpPointSameWk
						.getCoordY(), shpPointSameWk.getCoordZ(),
						shpPolylineCoordX[ii], shpPolylineCoordY[ii],
						shpPolylineCoordZ[ii])) {
					shpPointSame = shpPointSameWk;
					break;
				}
			}
			// Stopping here keeps the renumberings already done for earlier vertices, together
			// with their stored states.
			if (shpPointSame == null) {
				ErrorLog
						.println("HWEditShpInsertPoint0Action::process05 cannot find same point ii="
								+ ii);
				landReport.report(Reportable.WARNING, "ポリラインの"
						+ (ii + 1) + "番目の頂点と同じ座標のポイントが特定できません");
				landReport.report(Reportable.WARNING, "処理を途中で中断します");
				return;
			}
			SHPRecord shpRecordSame = shpPointSame.getShpRecord();
			int sequenceSame = shpRecordSame.getAttributeInt(FIELD_NAME_SEQUENCE);
			// Only records whose sequence differs are stored and rewritten. After an insert at
			// index 3 into five vertices, the old points 3 and 4 become 4 and 5.
			if (sequenceSame != ii) {
				shpRecordSame.storeState(geoStateEdit.getPreState());
				shpRecordSame.setAttributeInt(FIELD_NAME_SEQUENCE, ii);
				if (checkInfo2 != null) {
					Point3d pointReference = shpPointSame.getReferPoint();
					// The entries here are numbered from 1 by a local counter, separate from
					// consecutiveConfirm.
					cntConsecutiveConfirm++;
					checkInfo2.addInfo(cntConsecutiveConfirm, shpPointSame
							.getFileName()
							+ " フィールド「" + FIELD_NAME_SEQUENCE + "」を変更 "
							+ sequenceSame + " -> " + ii, shpPointSame,
							pointReference);
				}
			}
		}

	}

	/**
	 * 指定位置に頂点を追加 処理追加
	 * 
	 * @param shpPoint
	 * @param addInfo
	 * @param checkInfo
	 */
	private void processAddInfo(SHPPoint shpPoint, String addInfo,
			CheckInfo checkInfo) {
		// The same message is added to checkInfo when it is non-null and is always written to the
		// report.
		String tbl = shpPoint.getFileName();
		String pLen = tbl + "　追加したポイント　" + addInfo;
		Point3d pointRefer = new Point3d(shpPoint.getCoordX(), shpPoint
				.getCoordY(), shpPoint.getCoordZ());
		if (checkInfo != null) {
			this.consecutiveConfirm++;
			checkInfo.addInfo(this.consecutiveConfirm, pLen, shpPoint, pointRefer);
		}
		this.landReport.report(Reportable.REPORT, pLen);

	}

}
