/*
 * Counts, for each live polygon or polyline record of a target shape dataset, how many points of a
 * reference point dataset lie within a distance chosen in a dialog. processDialog must run first
 * and be confirmed, because process01 and process02 read the dataset indices, distance and field
 * name from the dialog it creates. process02 attaches a Counter to every live record as its
 * temporary object, and process10 adds each point to the counter of the record owning the nearest
 * segment. process20 then either writes the counts into an integer field or lists records with
 * nonzero counts, and the counters are removed afterwards.
 */
package ixdefen.main.shp;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Segment3p;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.CheckInfo;
import ixdefen.util.Counter;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * ラインの近くのポイントをカウントします
 * 
 */
public class SHPCountNearPointAction extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	static final String MENU_NAME = "近くのポイントをカウント";

	/**
	 * ダイアログ
	 */
	private SHPCountNearPointDialog shpCountNearPointDialog;

	/**
	 * フィールドを変更しなかったレコードのカウント
	 */
	private int countSame;

	/**
	 * フィールドを変更したレコードのカウント
	 */
	private int countDiff;

	/**
	 * コンストラクタ
	 * 
	 * @param app
	 */
	public SHPCountNearPointAction(AppMediator app) {
		super(MENU_NAME, app);
	}

	/**
	 * ダイアログを表示
	 */
	@Override
	public boolean processDialog() {
		LandFrame frame = appMediator.getLandFrame();
		SHPData[] shpDataArray = appMediator.getShpDataArray(false);
		// 関連付っけが無い場合
		if (shpDataArray == null) {
			OkHelpDialog
					.showDialog(
							MENU_NAME,
							"複数のシェープデータ(対象と参照)が必要です",
							"SHPCountNearPointDialog", frame);
			return false;
		}
		// 関連付っけがあるが一件だけの場合
		if (shpDataArray.length < 2) {
			OkHelpDialog
					.showDialog(
							MENU_NAME,
							"複数のシェープデータ(対象と参照)が必要です",
							"SHPCountNearPointDialog", frame);
			return false;
		}

		// The names are listed in the same order as shpDataArray, so the indices the dialog
		// returns for target and reference select directly from this array.
		String[] nameArray = new String[shpDataArray.length];
		for (int i = 0; i < shpDataArray.length; i++) {
			nameArray[i] = shpDataArray[i].getFileName();
		}
		// 初回作成
		if (shpCountNearPointDialog == null) {
			shpCountNearPointDialog = new SHPCountNearPointDialog(MENU_NAME, appMediator);
			shpCountNearPointDialog.initialize(nameArray, true);
			shpCountNearPointDialog.pack();
			shpCountNearPointDialog.setLocationToCenter(frame);
		} else {
			shpCountNearPointDialog.initialize(nameArray, false);
		}
		shpCountNearPointDialog.setVisible(true);
		// A cancelled dialog ends the action here, before any data is checked.
		if (!shpCountNearPointDialog.isOK()) {
			return false;
		}
		SHPData targetData = shpDataArray[shpCountNearPointDialog
				.getIndexTarget()];
		SHPData referData = shpDataArray[shpCountNearPointDialog
				.getIndexRefer()];
		// ポリゴンラインでないと処理できない
		if (!targetData.isPoly()) {
			appMediator.showWarningDialog(MENU_NAME, targetData.getFileName()
					+ "はポリゴン・ポリライン"
					+ "のシェープではありません");
			return false;
		}
		// ポイントでないと処理できない
		if (!referData.isPoint()) {
			appMediator.showWarningDialog(MENU_NAME, referData.getFileName()
					+ "はポイントのシェープではありません");
			return false;
		}
		return true;
	}

	/**
	 * アクションを処理
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo,
			GeoStateEdit stateEdit) {
		process01(checkInfo, confirmInfo, stateEdit);
		return true;
	}

	/**
	 * アクションを処理
	 */
	public void process01(CheckInfo checkInfo, CheckInfo confirmInfo,
			GeoStateEdit stateEdit) {
		// The array is fetched again and indexed with the dialog's stored indices, so it must
		// still have the order it had when the dialog was shown.
		SHPData[] shpDataArray = appMediator.getShpDataArray(false);
		// 関連付けが無い場合
		if (shpDataArray == null) {
			appMediator
					.showWarningDialog(MENU_NAME,
							"シェープデータがありません");
			return;
		}
		SHPData targetData = shpDataArray[shpCountNearPointDialog
				.getIndexTarget()];
		SHPData referData = shpDataArray[shpCountNearPointDialog
				.getIndexRefer()];
		// ポリゴンラインでないと処理できない
		if (!targetData.isPoly()) {
			appMediator.showWarningDialog(MENU_NAME, targetData.getFileName()
					+ "はポリゴン・ポリライン"
					+ "のシェープファイルではありません");
			return;
		}
		// ポイントでないと処理できない
		if (!referData.isPoint()) {
			appMediator.showWarningDialog(MENU_NAME, referData.getFileName()
					+ "はポイントのシェープファイルではありません");
			return;
		}

		process02(targetData, referData, checkInfo, confirmInfo, stateEdit);
	}

	/**
	 * アクションを処理
	 */
	private void process02(SHPData targetData, SHPData referData,
			CheckInfo checkInfo, CheckInfo confirmInfo, GeoStateEdit stateEdit) {
		// 対象のデータ
		CheckSegmentTile tileSegment = SHPDataUtil.createCheckSegmentTile(
				targetData, landReport);
		// A null tile means no segment index could be built from the target, so nothing is
		// counted.
		if (tileSegment == null) {
			return;
		}
		// 参照のデータ
		SHPPoint[] pointArray = referData.getPointArray();
		if (pointArray == null) {
			landReport.report(Reportable.WARNING, referData.getFileName()
					+ "にはポイントがありません");
			return;
		}
		// ラインがない場合
		if (targetData.getPolylineArray() == null) {
			landReport.report(Reportable.WARNING, targetData.getFileName()
					+ "にはポリゴン・ポリラインがありません");
			return;
		}

		// Counters are only attached to live records; process10 casts the picked record's
		// temporary to Counter, so they must all be in place before the counting loop.
		SHPRecord[] recordArrayAlive = targetData.getRecordArrayAlive();
		// カウンタの一時オブジェクトを準備
		for (int i = 0; i < recordArrayAlive.length; i++) {
			recordArrayAlive[i].setTemporary(new Counter());
		}
		double distance = shpCountNearPointDialog.getDistanceToPoint();
		// カウント
		consecutiveChecked = 0;
		for (int i = 0; i < pointArray.length; i++) {
			process10(pointArray[i], tileSegment, distance, checkInfo);
		}
		// フィールド名
		String fieldName = shpCountNearPointDialog.getFieldName();
		// An empty name or a name the target lacks becomes null, which switches process20 from
		// writing the field to only listing counts.
		if (fieldName != null && fieldName.length() > 0) {
			if (!targetData.hasFieldName(fieldName)) {
				landReport.report(Reportable.WARNING, "ダイアログで指定されたフィールド「"
						+ fieldName + "」は" + targetData.getFileName() + "にありません");
				fieldName = null;
			}
		} else {
			fieldName = null;
		}
		// カウント（追記修正）
		consecutiveChecked = 0;
		consecutiveConfirm = 0;
		countSame = 0;
		countDiff = 0;
		for (int i = 0; i < recordArrayAlive.length; i++) {
			process20(recordArrayAlive[i], fieldName, checkInfo, confirmInfo,
					stateEdit);
		}
		// レポート
		if (fieldName != null) {
			landReport.report(Reportable.REPORT, "フィールド「" + fieldName
					+ "」を変更したレコード数 = " + countDiff);
			landReport.report(Reportable.REPORT, "フィールド「" + fieldName
					+ "」を変更しなかったレコード数 = " + countSame);
		}
		// カウンタの一時オブジェクトをクリア
		for (int i = 0; i < recordArrayAlive.length; i++) {
			recordArrayAlive[i].setTemporary(null);
		}
	}

	/**
	 * カウント
	 * 
	 * @param point
	 * @param tileSegment
	 * @param distance
	 * @param checkInfo
	 */
	private void process10(SHPPoint point, CheckSegmentTile tileSegment,
			double distance, CheckInfo checkInfo) {
		double x = point.getCoordX();
		double y = point.getCoordY();
		double z = point.getCoordZ();
		// Only the x and y coordinates and the radius are passed to the search; z is only used to
		// place the check entry. Each point counts at most once, for its nearest segment: with
		// distance 10, a point 3 from line A and 5 from line B adds 1 to A only.
		Segment3p segmentPicked = tileSegment.pickNearestByCircle(x, y,
				distance, new Point3d());
		// 近くになかった場合
		if (segmentPicked == null) {
			Point3d point3d = new Point3d(x, y, z);
			consecutiveChecked++;
			checkInfo.addInfo(consecutiveChecked, "近くにラインがないポイント "
					+ point.getFileName() + " レコード番号="
					+ point.getRecordNumber() + " " + Fmt.getCoord(point3d, false),
					point, point3d);
			return;
		}
		// カウント
		((Counter) ((SHPPolyline) segmentPicked.getSource()).getShpRecord()
				.getTemporary()).increment();
	}

	/**
	 * カウント（追記修正）
	 * 
	 * @param record
	 * @param fieldName
	 * @param checkInfo
	 * @param confirmInfo
	 * @param stateEdit
	 */
	private void process20(SHPRecord record, String fieldName,
			CheckInfo checkInfo, CheckInfo confirmInfo, GeoStateEdit stateEdit) {
		int count = ((Counter) record.getTemporary()).getCount();

		if (fieldName != null) {
			// If the stored value already equals the count, the record is left alone and tallied
			// in countSame. Example: a count of 4 against a stored 2 writes 4 and adds one to
			// countDiff.
			if (count != record.getAttributeInt(fieldName)) {
				// The old value is read as text before it is overwritten, so the confirm message
				// can show both values.
				String nameOld = record.getAttributeString(fieldName);
				SHPPolyline polyline = (SHPPolyline) record.getFirstAliveElem();
				// The record's state is stored into the edit's pre-state before setAttributeInt
				// changes it.
				record.storeState(stateEdit.getPreState());
				record.setAttributeInt(fieldName, count);
				consecutiveConfirm++;
				Point3d referPoint = record.getReferPoint();
				confirmInfo.addInfo(consecutiveConfirm, record.getFileName()
						+ " フィールド「" + fieldName + "」を「" + nameOld + "」から「"
						+ count + "」に変更 レコード番号=" + record.getRecordNumber(),
						record.getFirstAliveElem(), referPoint,
						polyline.createPolyline3d());
				countDiff++;
			} else {
				countSame++;
			}
		} else {
			// Without a field, only records with at least one nearby point get a confirm entry;
			// records with zero produce none.
			if (count > 0) {
				SHPPolyline polyline = (SHPPolyline) record.getFirstAliveElem();
				consecutiveConfirm++;
				Point3d referPoint = record.getReferPoint();
				confirmInfo
						.addInfo(consecutiveConfirm, record.getFileName()
								+ " 近くのポイントの数=" + count + " レコード番号="
								+ record.getRecordNumber(),
								record.getFirstAliveElem(), referPoint,
								polyline.createPolyline3d());
			}
		}
	}
}
