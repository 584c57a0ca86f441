/*
 * Runs a proximity check on node point shapefiles: for every open shapefile whose type is one of
 * the node types, it lists pairs of points in the same file whose horizontal distance is within a
 * user-chosen threshold. processDialog shows the settings dialog, which is created once and
 * reused, and returns whether the user pressed OK. process00 then reads the threshold from that
 * dialog, so it relies on processDialog having run first. Each file is indexed in a PointChecker
 * and queried with a circle around every point, and each qualifying pair becomes a check entry
 * with a two-point line between the nodes.
 */
package jp.co.welratro.application.highway;

import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.WelraTroAction;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * ノードの近接検査
 * 車線・区画線・境界線のノード(*_point.shp)ごとに、同じファイルの中で水平距離が閾値以内にあるノードの組をリストアップする
 */
public class HWCheckShpNodeNear0Action extends WelraTroAction {
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;
	/** 対応メニュー */
	private static final String MENU_NAME = "ノードの近接検査";
	/** フィールド名 OBJECTID */
	private static final String FIELD_NAME_OBJECTID = "OBJECTID";
	/** ダイアログ */
	private HWCheckShpNodeNear0Dialog hwCheckShpNodeNear0Dialog;

	/**
	 * コンストラクタ
	 * @param hasLicense true: ライセンス認証されている
	 * @param appMediator アプリケーションの情報
	 */
	public HWCheckShpNodeNear0Action(final boolean hasLicense, final AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);

		// ライセンスの有無に関わらず常に有効とする
		this.hasLicense = true;
	}

	/**
	 * ダイアログを処理する旨を返す
	 * @return true: ダイアログを処理する, false: ダイアログを処理しない
	 */
	@Override
	public boolean processDialog() {
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部機能しません")) {
				return false;
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only on first use; later runs keep its position
		// and field text and only reset the OK flag.
		if (hwCheckShpNodeNear0Dialog == null) {
			hwCheckShpNodeNear0Dialog = new HWCheckShpNodeNear0Dialog(MENU_NAME, appMediator);
			hwCheckShpNodeNear0Dialog.initialize();
			hwCheckShpNodeNear0Dialog.pack();
			hwCheckShpNodeNear0Dialog.setLocationToCenter(landFrame);
		} else {
			hwCheckShpNodeNear0Dialog.initialize();
		}
		// Blocks here until the modal dialog is closed.
		hwCheckShpNodeNear0Dialog.setVisible(true);

		return hwCheckShpNodeNear0Dialog.isOK();
	}

	/**
	 * アクションを処理する
	 * @param checkInfo チェック情報
	 * @param confirmInfo 確認情報
	 * @param rect3d 表示範囲
	 */
	@Override
	public boolean process00(final CheckInfo checkInfo, final CheckInfo confirmInfo, final Rect3d rect3d) {
		// Taken from the dialog's text field at run time; OK is accepted only after the dialog's
		// checkValid has passed this text.
		double distanceNear = hwCheckShpNodeNear0Dialog.getDistanceNear();
		landReport.report(Reportable.REPORT, "閾値(水平距離) = " + distanceNear + " メートル");

		if (appMediator.getShpDataArray() == null) {
			landReport.report(Reportable.WARNING, "シェープファイルが表示されていません");
			return true;
		}
		// A node data type can match several open files, and each file is checked on its own, so
		// points in different files are never paired.
		int[] dataTypeArray = HWDefine.getCsvDataTypeOfNode();
		for (int i = 0; i < dataTypeArray.length; i++) {
			SHPData[] shpDataArray = HWCheckShpUtil.getShpData(dataTypeArray[i], appMediator);
			if (shpDataArray == null) {
				continue;
			}
			for (int j = 0; j < shpDataArray.length; j++) {
				process01(shpDataArray[j], distanceNear, checkInfo);
			}
		}
		return true;
	}

	/**
	 * 1個のノードのファイルを検査する
	 * @param shpData ノードのシェープファイル
	 * @param distanceNear 近接とみなす水平距離
	 * @param checkInfo チェック情報
	 */
	private void process01(final SHPData shpData, final double distanceNear, final CheckInfo checkInfo) {
		SHPPoint[] shpPointArray = shpData.getPointArray();
		if (shpPointArray == null) {
			landReport.report(Reportable.WARNING, shpData.getFileName() + "にはポイントがありません");
			return;
		}
		Rect3d rect3d = shpData.getBoundingBox();
		// The index covers the file's 2D bounding box and is given the point count; every point is
		// added below before any query runs.
		PointChecker pointChecker = new PointChecker(new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY), shpPointArray.length);
		for (int i = 0; i < shpPointArray.length; i++) {
			// 同じ位置の点も別のノードとして登録する
			pointChecker.addPoint(shpPointArray[i].getCoordX(), shpPointArray[i].getCoordY(), shpPointArray[i].getCoordZ(), shpPointArray[i], true);
		}

		// The inherited measure fields receive the file name, the total point count and, inside
		// the loop, the current index.
		measureString0 = shpData.getFileName();
		measureCountAll = shpPointArray.length;
		int count = 0;
		// Reused for every query; the inner loop is bounded by the size returned by listInCircle,
		// not by list.size().
		ArrayList list = new ArrayList(10);
		for (int i = 0; i < shpPointArray.length; i++) {
			measureCountCurrent = i;
			SHPPoint shpPoint0 = shpPointArray[i];
			double x0 = shpPoint0.getCoordX();
			double y0 = shpPoint0.getCoordY();
			double z0 = shpPoint0.getCoordZ();
			int size = pointChecker.listInCircle(x0, y0, distanceNear, list);
			for (int k = 0; k < size; k++) {
				SHPPoint shpPoint1 = (SHPPoint)((Point3s)list.get(k)).getSource();
				// 組は1回だけ(レコード番号の小さい方から)リストアップする
				if (shpPoint1 == shpPoint0 || shpPoint1.getRecordNumber() <= shpPoint0.getRecordNumber()) {
					continue;
				}
				// The horizontal distance is recomputed and compared again, so only pairs at most
				// distanceNear apart are listed; Z plays no part in the test and is used only for
				// the drawn line.
				double distance = Math.hypot(shpPoint1.getCoordX() - x0, shpPoint1.getCoordY() - y0);
				if (distance > distanceNear) {
					continue;
				}
				String message = shpData.getFileName() + " ノードが近接"
						+ " " + FIELD_NAME_OBJECTID + "=" + shpPoint0.getAttributeString(FIELD_NAME_OBJECTID)
						+ " と " + FIELD_NAME_OBJECTID + "=" + shpPoint1.getAttributeString(FIELD_NAME_OBJECTID)
						+ " 水平距離=" + Fmt.fmt(distance, 5) + "m";
				Polyline3d polyline3d = new Polyline3d(2);
				polyline3d.add(x0, y0, z0);
				polyline3d.add(shpPoint1.getCoordX(), shpPoint1.getCoordY(), shpPoint1.getCoordZ());
				// consecutiveChecked carries over between files and numbers each entry, while
				// count is per file and only chooses the summary message.
				consecutiveChecked++;
				count++;
				checkInfo.addInfo(consecutiveChecked, message, shpPoint0, new Point3d(x0, y0, z0), polyline3d);
			}
		}
		if (count == 0) {
			landReport.report(Reportable.GOODNEWS, shpData.getFileName() + "　近接するノードなし");
		} else {
			landReport.report(Reportable.WARNING, shpData.getFileName() + "　近接するノードの組の数 = " + Fmt.insertComma(count));
		}
	}
}
