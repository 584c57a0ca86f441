/*
 * Splits the shapefile polyline selected by the user into two at reference point 0 and can give
 * each piece a new OBJECTID. processDialog must succeed first: it checks that the selection is an
 * SHPPolyline, stores it in shpPolylineTarget, reports the file's highest OBJECTID and shows the
 * option dialog. process00 then runs process01 to process04 in a chain: find where the point lies
 * on the line, cut the line there, build one record per piece and set each piece's OBJECTID. The
 * target field is shared state; it is cleared when the dialog is cancelled or once a split
 * completes.
 */
package jp.co.welratro.application.highway;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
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

public class HWEditShpDivide0Action  extends WelraTroAction {
	

	private static final long serialVersionUID = 1L;

	// 参照するメニューの名称
	private static final String MENU_NAME = "リンクを切断";
	
	private static final String FIELD_NAME_OBJECTID = "OBJECTID";
	private SHPPolyline shpPolylineTarget;
	private HWEditShpDivide0Dialog hwEditShpDivide0Dialog;
	
	public HWEditShpDivide0Action(boolean hasLicen, AppMediator mediator) {
		super(MENU_NAME, hasLicen, mediator);
		// Set to true after the superclass constructor runs, whatever value hasLicen carried.
		hasLicense = true;
	}

	public boolean processDialog() {
		if (!hasLicense) {
			if (!hasLicense) {
				if (!appMediator.showConfirmDialog(MENU_NAME,
						"ライセンスが設定されていないので、一部機能しません"))
					return false;
			}
		}
		Object selected = appMediator.getSelectManager().getSelectedObject();
		if (selected == null) {
			OkHelpDialog.showDialog(menuName,
					"切断の対象となるシェープのポリラインを選択してから、このメニューを起動してください",
					"HWEditShpDivide0Dialog", appMediator.getLandFrame());
			return false;
		}
		// A null selection and any non-polyline selection show the same prompt, so only a polyline
		// can become the target.
		if (!(selected instanceof SHPPolyline)) {
			OkHelpDialog.showDialog(menuName,
					"切断の対象となるシェープのポリラインを選択してから、このメニューを起動してください",
					"HWEditShpDivide0Dialog", appMediator.getLandFrame());
			return false;
		}
		shpPolylineTarget = (SHPPolyline)selected;
		SHPData shpData = shpPolylineTarget.getShpData();
		int max = HWEditShpUtil.getObjectIDMax(shpData);
		// The maximum is reported only when it is non-negative.
		if (max >= 0) {
			landReport.report(Reportable.REPORT, shpData.getFileName() +
					"に記録されている「OBJECTID」の最大値は " + max + " です");
			appMediator.showReportLastRow();
		}
		LandFrame frame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only on first use; later runs reuse it and call
		// initialize again with the current file's maximum.
		if (hwEditShpDivide0Dialog == null) {
			hwEditShpDivide0Dialog = new HWEditShpDivide0Dialog(MENU_NAME,
					appMediator);
			hwEditShpDivide0Dialog.initialize(max);
			hwEditShpDivide0Dialog.pack();
			hwEditShpDivide0Dialog.setLocationToCenter(frame);
		} else {
			hwEditShpDivide0Dialog.initialize(max);
		}
		hwEditShpDivide0Dialog.setVisible(true);
		// On cancel the target is dropped and false is returned.
		if (!hwEditShpDivide0Dialog.isOK()) {
			shpPolylineTarget = null;
			return false;
		}
		return true;
	}
	
	/**
	 * Returns true even when the split stops early; failures show up only in the error log or the
	 * report.
	 */
	public boolean process00(CheckInfo preInfo, CheckInfo curInfo,
			GeoStateEdit stateEdit) {
		process01(preInfo, curInfo, stateEdit);
		return true;
	}
	
	
	/**
	 * 分割のための点をセットする
	 * @param preInfo
	 * @param curInfo
	 * @param stateEdit
	 */
	private void process01(CheckInfo preInfo, CheckInfo curInfo, GeoStateEdit stateEdit) {
		int count = shpPolylineTarget.getCount();
		double[] x = shpPolylineTarget.getX();
		double[] y = shpPolylineTarget.getY();
		shpPolylineTarget.getZ();
		// The cut position is taken from the first reference point, using only its x and y.
		Point3d point3d = appMediator.getReferencePoint(0);
		// 参照点の(x,y)でポリライン上の位置を求める
		if (Geom2d.getParameterOnPolyline(point3d.x, point3d.y, count, x, y, true)) {
			double parameter = Geom2d.parameterS;
			// Only the point's coordinates are passed on, and process02 works out the parameter
			// again from them.
			process02(point3d.x, point3d.y, preInfo, curInfo, stateEdit);
		} else {
			Chk.wrt("HWEditShpDivide0Action::process01 not yet implement");
		}
	}
 
	/**
	* 点(x,y)の位置で、対象となっているポリラインを分割する
	* @param x
	* @param y
	* @param preInfo
	* @param curInfo
	* @param stateEdit
	*/
	private void process02(double x, double y, CheckInfo preInfo, CheckInfo curInfo,
				GeoStateEdit stateEdit) {
		int count = shpPolylineTarget.getCount();
		double[] xa = shpPolylineTarget.getX();
		double[] ya = shpPolylineTarget.getY();
		double[] za = shpPolylineTarget.getZ();
		if (!Geom2d.getParameterOnPolyline(x, y, count, xa, ya, true)) {
			ErrorLog.println("HWEditShpDivide0Action::process02 cannot get parameter");
			return;
		}

		// (x,y)から分割の位置情報を取得
		double parameter = Geom2d.parameterS;
		// The z array goes into the 3D polyline so the pieces keep their heights.
		Polyline3d polyline3d0 = new Polyline3d(count, xa, ya, za);
		Polyline3d[] polyline3d1 = Polyline3dUtil.dividePolyline3d(polyline3d0, parameter);
		// Whether the result is null or a single piece, nothing is changed and the target stays
		// set.
		if (polyline3d1 == null) {
			ErrorLog.println("HWEditShpDivide0Action::process02 null polyline3d1");
			return;
		}
		Chk.wrt("HWEditShpDivide0Action::process02 polyline3d1.length=" +
				polyline3d1.length);
		if (polyline3d1.length == 1) {
			Chk.wrt("HWEditShpDivide0Action::process02 polyline3d1.length=" +
					polyline3d1.length);
			// エレメントを２つにすることができない場合
			landReport.report(Reportable.WARNING, "ポリラインが２分割できません");
			return;
		} else {
			process03(polyline3d1, preInfo, curInfo, stateEdit);
		}
	}
	
	 /** 
	 * 分割したポリラインごとにレコードを作成し、元のポリラインを削除する
	 * @param polyline3d - ポリラインの分割要素
	 * @param preInfo
	 * @param curInfo
	 * @param stateEdit
	 */
	private void process03(Polyline3d[] polyline3d, CheckInfo preInfo, CheckInfo curInfo,
			GeoStateEdit stateEdit) {
		if (polyline3d == null) {
			ErrorLog.println("HWEditShpDivide0Action::process03 null polyline3d");
			return;
		}
		// Only an exact two-way split goes on; any other length is logged and ignored.
		if (polyline3d.length != 2) {
			ErrorLog.println(
					"HWEditShpDivide0Action::process03 polyline3d.length=" + polyline3d.length);
			return;
		}
		SHPRecord shpRecord0 = shpPolylineTarget.getShpRecord();
		SHPData shpData = shpRecord0.getShpData();
		// Index 0 is the start-side piece and index 1 the end-side piece, matching the labels in
		// process04.
		for (int i = 0; i < polyline3d.length; i++) {
			SHPRecord shpRecord = shpData.createNewRecord();
			// Attributes are copied from the original record, so the pieces keep its OBJECTID
			// unless process04 replaces it.
			shpRecord.copyAttribute(shpRecord0);
			process04(i, shpRecord);
			SHPPolyline shpPolyline = new SHPPolyline(polyline3d[i], true, true, shpRecord);
			// Each new piece is stored into the pre-edit state while flagged deleted and is then
			// undeleted, so that snapshot records it as absent while the live piece stays visible.
			shpPolyline.setDeleted(true);
			shpPolyline.storeState(stateEdit.getPreState());
			shpPolyline.setDeleted(false);
			shpRecord.addElement(shpPolyline);
			shpData.addRecord(shpRecord);
			// 描画用にシーンへ追加する
			Vector3d positionOffset = appMediator.getOffsetVector();
			// Pieces are added for drawing only when the original polyline belongs to a scene.
			SHPScene shpScene = shpPolylineTarget.getShpScene();
			if (shpScene != null) {
				SHPLoader.addPolyline(shpPolyline, shpScene, positionOffset);
			}
		}
		// 元の線を削除
		int countA = shpPolylineTarget.getCount();
		// The original's state is stored before it is flagged deleted, so the pre-edit snapshot
		// holds it as live.
		shpPolylineTarget.storeState(stateEdit.getPreState());
		shpPolylineTarget.setDeleted(true);
		// Cleared so that the next split needs a fresh selection through processDialog.
		shpPolylineTarget = null;
		landReport.report(Reportable.REPORT, "ポリライン(頂点数=" + countA +
				")を２分割(頂点数=" + polyline3d[0].size() + "," + polyline3d[1].size() + ")しました");
	}

	/**
	 * 分割後のレコードにOBJECTIDをセットする
	 * @param i
	 * @param shpRecordNew
	 */
	private void process04(int i, SHPRecord shpRecordNew) {
		String startEndName;
		if (i == 0) {
			startEndName = "始点";
		} else {
			startEndName = "終点";
		}
		// For i = 0 the report says 始点 and getObjectID(true) is used; for i = 1 it says 終点 and
		// getObjectID(false).
		if (hwEditShpDivide0Dialog.isSetObjectID()) {
			// OBJECTIDをセット
			if (shpRecordNew.hasFieldName(FIELD_NAME_OBJECTID)) {
				String objectID = hwEditShpDivide0Dialog.getObjectID(i == 0);
				shpRecordNew.setAttributeString(FIELD_NAME_OBJECTID, objectID);
				landReport.report(Reportable.REPORT, startEndName +
						"側のポリラインのフィールド「OBJECTID」に「" + objectID + "」をセットしました");
			}			
		}
	}

	 


}
