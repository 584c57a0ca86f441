/*
 * Runs a point-sequence check on the polylines of the selected shape data. actionPerformed asks
 * for files and shows a dialog that is built once and reused, then passes the chosen SHPData to
 * processNear. processNear runs up to three checks picked in the dialog: whole polylines whose
 * points all coincide, consecutive points with the same XY, and self-intersections. Findings that
 * were only detected go to one CheckInfo, and findings whose geometry was changed go to another.
 * The polyline states saved before any change go into a GeoStateEdit, which is registered for undo
 * only when something was changed.
 */
package ixdefen.main.common;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 点列チェック
 *
 */
public class CommonNearAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	public static final String MENU_NAME = "点列チェック";
	private AppMediator appMediator;
	/**
	 * Created on the first run and reinitialized on later runs. processNear and the check methods
	 * read their options from it, so it must have been shown first.
	 */
	private CommonNearDialog commonNearDialog;

	public CommonNearAction(AppMediator mediator) {
		super(MENU_NAME + "...");
		appMediator = mediator;
	}

	public void actionPerformed(ActionEvent e) {
		LandReport landReport = appMediator.getLandReport();
		String[] fileNameArray =
			CommonUtil.getFileNames(
				false, // 図形表示,
				true, // 拡張子指定
				true, // 次へデフォルト
				MENU_NAME,
				"CommonNearDialog",
				appMediator);
		if (fileNameArray == null) {
			return;
		}
		appMediator.popReportPanel();
		// ダイアログ表示
		LandFrame landFrame = appMediator.getLandFrame();
		// Only the first run packs and centers the dialog. Later runs only reinitialize it with
		// the new file names.
		if (commonNearDialog == null) {
			commonNearDialog =
				new CommonNearDialog(
					MENU_NAME,
					fileNameArray,
					landFrame,
					appMediator);
			commonNearDialog.initialize(fileNameArray);
			commonNearDialog.pack();
			commonNearDialog.setLocationToCenter(landFrame);
		} else {
			commonNearDialog.initialize(fileNameArray);
		}
		commonNearDialog.show();
		// The OK state is read as soon as show returns, so the choice comes from the dialog as it
		// was left.
		if (!commonNearDialog.isOK()) {
			return;
		}
		SHPData[] dataArray =
			CommonUtil.getSelectedShpData(
				commonNearDialog.isFileAll(), // 全レイヤ対象
				commonNearDialog.getSelectedFileNames(),
				false,
				true,
				true,
				appMediator);
		if (dataArray == null) {
			appMediator.showWarningDialog(
				MENU_NAME,
				"該当するシェープデータがありません");
			return;
		}
		appMediator.messageToStatusbar(null);
		Cursor cursor = landFrame.getCursor();
		// The wait cursor is set here, and the finally block puts back the saved cursor on every
		// exit path, including the out-of-memory one.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			processNear(dataArray);
		} catch (OutOfMemoryError oome) {
			System.gc();
			landReport.report(
				Reportable.WARNING,
				"メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		} finally {
			landFrame.setCursor(cursor);
		}
	}

	/**
	 * 点列チェックを行う
	 * @param dataArray 対象シェープデータ配列
	 */
	private void processNear(SHPData[] dataArray) {

		LandReport landReport = appMediator.getLandReport();
		landReport.report(
			Reportable.REPORT,
			MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");
		// Both lists are shared by every check below. Each check numbers its items from 1 within
		// each file.
		CheckInfo checkInfo = new CheckInfo(1000);
		CheckInfo confirmInfo = new CheckInfo(1000);

		Vector3d offset = appMediator.getOffsetVector();
		// Each removal calls storeState into this edit's pre-state before changing a polyline. The
		// edit is ended and added to undo only if confirmInfo has entries.
		GeoStateInfo geoStateInfo = new GeoStateInfo(offset);
		GeoStateEdit geoStateEdit =
			new GeoStateEdit(geoStateInfo, MENU_NAME + "による修正");

		// This check runs first and marks whole polylines deleted. The later checks skip deleted
		// polylines, so they never see those.
		if (commonNearDialog.isAllSameCheck()) { // 全点が同じ座標チェック
			checkAllSameVertex(
				dataArray,
				commonNearDialog.isAllSameRemove(),
				checkInfo,
				confirmInfo,
				geoStateEdit,
				landReport);
		}

		// 次の点が同一座標かチェック
		if (commonNearDialog.isSameVertex3Check()) {
			checkSameNextVertex(
				dataArray,
				commonNearDialog.isSameVertex3Remove(),
				checkInfo,
				confirmInfo,
				geoStateEdit);
		}

		// This check only detects. It passes a null option, so its messages carry no suffix.
		if (commonNearDialog.isSelfIntersection()) { // 自己交差チェック
			checkSelfIntersection(
				dataArray,
				commonNearDialog.isSelfIgnore99(),
				checkInfo,
				null,
				landReport);
		}
		// ソート
		if (commonNearDialog.isSort()) {
			checkInfo.sort();
			confirmInfo.sort();
		}
		// チェックリストセット
		appMediator.setCheckInfoChecked(checkInfo, MENU_NAME);
		// 確認リストセット
		appMediator.setCheckInfoConfirm(confirmInfo);
		// 報告
		if (commonNearDialog.isReport()) {
			// The confirm list is reported before the check list.
			confirmInfo.report(landReport);
			checkInfo.report(landReport);
		}
		landReport.report(
			Reportable.REPORT,
			MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, null);
		appMediator.messageToStatusbar(MENU_NAME + "終了");
		// When both lists have entries, the confirm panel is shown and the check panel is not.
		if (confirmInfo.size() > 0) {
			appMediator.popCoordListPanelConfirm();
			appMediator.updateDraw();
			geoStateEdit.end();
			appMediator.addUndoableEdit(geoStateEdit, false);
			appMediator.getSelectManager().updateInfo();
		} else if (checkInfo.size() > 0) {
			appMediator.popCoordListPanelChecked();
		}
		appMediator.showReportLastRow();
	}

	/**
	 * 全点が同一座標になっている要素をチェックリストに加える
	 * @param dataArray 対象シェープデータ配列
	 * @param remove 図形削除をするかどうか
	 * @param checkInfo チェック情報
	 * @param confirmInfo 確認情報
	 * @param geoStateEdit 修正情報
	 * @param landReport ログ出力先
	 */
	private void checkAllSameVertex(
		SHPData[] dataArray,
		boolean remove,
		CheckInfo checkInfo,
		CheckInfo confirmInfo,
		GeoStateEdit geoStateEdit,
		LandReport landReport) {

		// Sums the per-file itemNo values. itemNo restarts at 0 for each file.
		int totalCount = 0;
		for (int i = 0; i < dataArray.length; ++i) {
			String fileName = dataArray[i].getFileName();
			String shapeTypeName = dataArray[i].getShapeTypeName(true);
			ArrayList polylineList = dataArray[i].getPolylineList();
			if (polylineList == null) {
				continue;
			}
			int shapeCount = polylineList.size();
			// Polylines are read from an array snapshot of the list, not from the list itself.
			Object[] polyArray = polylineList.toArray();
			int itemNo = 0;
			for (int j = 0; j < shapeCount; ++j) {
				SHPPolyline polyline = (SHPPolyline) polyArray[j];
				if (polyline.isDeleted()) {
					continue;
				}
				int count = polyline.getCount();
				// Polylines with no points are skipped. A polyline with one point never enters the
				// comparison loop, so it counts as all-same.
				if (count > 0) {
					double[] xx = polyline.getX();
					double[] yy = polyline.getY();
					double[] zz = polyline.getZ();
					double startX = xx[0];
					double startY = yy[0];
					double startZ = zz[0];
					boolean isSame = true;
					if (count > 1) {
						// The comparison is exact on X, Y and Z. For example, (1,2,0) and
						// (1,2,0.5) differ only in Z, so that polyline is not reported.
						for (int k = 1; k < count; ++k) {
							if ((xx[k] != startX)
								|| (yy[k] != startY)
								|| (zz[k] != startZ)) {
								isSame = false;
								break;
							}
						}
					}
					if (isSame) {
						Point3d coord = new Point3d(startX, startY, startZ);
						// hide gets the zero-based index, and itemNo then holds the 1-based label.
						// When hidden, the point count shows as ### and no polyline or coordinate
						// goes into the list.
						boolean isHide = AppOpt.hide(itemNo++);
						String s =
							"("
								+ itemNo
								+ ") "
								+ fileName
								+ " "
								+ shapeTypeName
								+ " : ";
						if (remove) {
							s += "全点が同じ座標の要素を削除 : ";
						} else {
							s += "全点が同じ座標の要素 : ";
						}
						s += (" " + CommonUtil.getCodeName(polyline));
						if (isHide) {
							s += " 全点数=###";
						} else {
							s += (" 全点数=" + count);
						}
						s += (" " + Fmt.getCoord(coord, isHide));
						if (remove) { // 削除する場合
							confirmInfo.addInfo(
								s,
								(isHide) ? null : polyline,
								isHide ? null : coord,
								fileName);
							// The state must be stored before setDeleted, so that undo restores
							// the polyline as it was before deletion.
							polyline.storeState(geoStateEdit.getPreState());
							polyline.setDeleted(true);
						} else { // 検出のみ
							checkInfo.addInfo(
								s,
								(isHide) ? null : polyline,
								isHide ? null : coord,
								fileName);
						}
					}
				}
			}
			totalCount += itemNo;
		}
		if (totalCount == 0) {
			landReport.report(
				Reportable.GOODNEWS,
				"全点が同一座標になっている要素はありませんでした");
		} else {
			if (remove) { // 削除する場合
				landReport.report(
					Reportable.REPORT,
					"全点が同一座標になっている要素を "
						+ totalCount
						+ " 個、"
						+ "削除し、"
						+ "[確認リスト]"
						+ "にリストアップしました");
			} else {
				landReport.report(
					Reportable.WARNING,
					"全点が同一座標になっている要素を "
						+ totalCount
						+ " 個、"
						+ "[チェックリスト]"
						+ "にリストアップしました");
			}
		}
	}

	/**
	 * 次の点が同一座標かチェック
	 * @param dataArray 対象シェープデータ配列
	 * @param remove 削除するかどうか
	 * @param checkInfo チェック情報
	 * @param confirmInfo 確認情報
	 * @param geoStateEdit 修正情報
	 */
	private void checkSameNextVertex(
		SHPData[] dataArray,
		boolean remove,
		CheckInfo checkInfo,
		CheckInfo confirmInfo,
		GeoStateEdit geoStateEdit) {

		int totalCount = 0;
		for (int i = 0; i < dataArray.length; ++i) {
			String shapeTypeName = dataArray[i].getShapeTypeName(true);
			String fileName = dataArray[i].getFileName();
			ArrayList polylineList = dataArray[i].getPolylineList();
			if (polylineList == null) {
				continue;
			}
			int shapeCount = polylineList.size();
			Object[] polyArray = polylineList.toArray();
			int itemNo = 0;
			for (int j = 0; j < shapeCount; ++j) {
				SHPPolyline polyline = (SHPPolyline) polyArray[j];
				if (polyline.isDeleted()) {
					continue;
				}
				int count = polyline.getCount();
				// index1 trails k by one, so each pass compares the consecutive points (index1,
				// k).
				double x[] = polyline.getX();
				double y[] = polyline.getY();
				double z[] = polyline.getZ();
				int index1 = 0;
				for (int k = 1; k < count; ++k) {
					int index2 = k;
					// Only XY is compared, through Geom2d.isSame. Z is ignored.
					if (Geom2d.isSame(x[index1], y[index1], x[index2], y[index2])) {
						boolean isHide = AppOpt.hide(itemNo++);
						String s =
							"("
								+ itemNo
								+ ") "
								+ fileName
								+ " "
								+ shapeTypeName
								+ " : ";
						// Points are removed only while the polyline has more than two points.
						// Trace with three identical points: pair (0,1) is removed and count
						// becomes 2. The next pair then goes to the check list instead of the
						// confirm list.
						if (remove && (count > 2)) { // 削除する場合
							s += "同一点を削除";
						}
						s += (" " + CommonUtil.getCodeName(polyline));
						s += (" " + (index1 + 1) + "点目");
						s += (" - " + (index2 + 1) + "点目");
						s += "が同一XY";
						s += ("座標(" + Fmt.fmtX(y[index1], isHide));
						s += (", " + Fmt.fmtX(x[index1], isHide) + ")");
						if (isHide) {
							s += " 全点数=###";
						} else {
							s += (" 全点数=" + count);
						}
						if (remove && (count > 2)) {
							// 削除する場合
							confirmInfo.addInfo(
								s,
								(isHide) ? null : polyline,
								isHide ? null : new Point3d(x[index1], y[index1], z[index1]),
								polyline.getFileName());
							polyline.storeState(geoStateEdit.getPreState());
							polyline.removePoint(index2);
							// 次の点がなくなるので、カウント調整
							--count;
							// 書き換えるので index1 のほうも調整
							--index1;
							--k;
						} else { // 検出のみの場合
							checkInfo.addInfo(
								s,
								(isHide) ? null : polyline,
								isHide ? null : new Point3d(x[index1], y[index1], z[index1]),
								polyline.getFileName());
						}
					}
					++index1;
				}
			}
			totalCount += itemNo;
		}
		// The report target is fetched here because this method takes no report parameter.
		LandReport landReport = appMediator.getLandReport();
		if (totalCount == 0) {
			landReport.report(
				Reportable.GOODNEWS,
				"次の点が同一XY座標になっている箇所はありませんでした");
		} else {
			if (remove) { // 削除する場合
				landReport.report(
					Reportable.REPORT,
					"次の点が同一XY座標になっている点を "
						+ totalCount
						+ " 箇所、"
						+ "削除し、"
						+ "[確認リスト]"
						+ "にリストアップしました");
			} else {
				landReport.report(
					Reportable.WARNING,
					"次の点が同一XY座標になっている点を "
						+ totalCount
						+ " 箇所、"
						+ "[チェックリスト]"
						+ "にリストアップしました");
			}
		}
	}

	/**
	 * 自己交差チェック
	 * @param dataArray 対象シェープデータ配列
	 * @param ignore99 99を無視するかどうか
	 * @param checkInfo チェック情報
	 * @param option 追加オプション
	 * @param report 報告
	 */
	static void checkSelfIntersection(
		SHPData[] dataArray,
		boolean ignore99,
		CheckInfo checkInfo,
		String option,
		Reportable report) {

		// Holds the intersection points already found in the current polyline. A crossing is
		// recorded once even when several segment pairs reach the same XY.
		ArrayList tempList = new ArrayList();
		int totalCount = 0;
		for (int i = 0; i < dataArray.length; ++i) {
			String fileName = dataArray[i].getFileName();
			String shapeTypeName = dataArray[i].getShapeTypeName(true);
			ArrayList polylineList = dataArray[i].getPolylineList();
			if (polylineList == null) {
				continue;
			}
			int shapeCount = polylineList.size();
			Object[] polyArray = polylineList.toArray();
			int itemNo = 0;
			for (int j = 0; j < shapeCount; ++j) {
				SHPPolyline polyline = (SHPPolyline) polyArray[j];
				if (polyline.isDeleted()) {
					continue;
				}
				int count = polyline.getCount();
				// Three points give segments (0,1) and (1,2), and the inner loop tests only
				// segments that start after index2. So fewer than four points can never yield a
				// pair to test.
				if (count < 4) { // 部分ごとに調べるので4点必要
					continue;
				}
				// When the option is set, polylines whose figure kind is 99 are skipped.
				if (ignore99) { // 図形種別99を無視する
					int figureKind = CommonUtil.getFigureKind(polyline);
					if (figureKind == 99) {
						continue;
					}
				}
				tempList.clear();
				double x[] = polyline.getX();
				double y[] = polyline.getY();
				double z[] = polyline.getZ();
				int index1 = 0;
				for (int k = 1; k < count; ++k) {
					int index2 = k;
					// A zero-length outer segment is skipped. index1 still advances so that it
					// stays one behind k.
					if (Geom2d.isSame(x[index1], y[index1], x[index2], y[index2])) {
						++index1;
						continue;
					}
					int start = index2 + 1;
					// Inner segments are (l, l+1) starting at l = index2+1. The segment that
					// shares index2 is never tested.
					for (int l = start; l < count - 1; ++l) {
						int index3 = l;
						int index4 = l + 1;
						if (Geom2d.isSame(x[index3], y[index3], x[index4], y[index4])) {
							continue;
						}
						// If the first inner segment starts on the same XY as index2, the two
						// segments only touch there, so that pair is skipped.
						if (index3 == (index2 + 1)) {
							if (Geom2d.isSame(x[index3], y[index3], x[index2], y[index2])) {
								continue;
							}
						}
						boolean isIntersected =
							Geom2d.getIntersection(
								x[index1],
								y[index1],
								x[index2],
								y[index2],
								x[index3],
								y[index3],
								x[index4],
								y[index4]);
						if (!isIntersected) {
							continue;
						}
						// getIntersection leaves its results in static fields of Geom2d. They must
						// be read before any further Geom2d call overwrites them.
						double intS = Geom2d.parameterS;
						double intT = Geom2d.parameterT;
						// Drops only the case where the first segment starts exactly on the end of
						// the last segment, with s 0 and t 1. That is where a closed ring meets
						// itself.
						if (!((intS == 0.0 && intT == 1.0) && ((index1 == 0) && (index4 == (count - 1))))) {
							double ix = Geom2d.intersectionX;
							double iy = Geom2d.intersectionY;
							// Z is interpolated along the outer segment using its parameter s.
							double iz =
								Geom3d.calcElevation(
									z[index1],
									z[index2],
									intS);
							Point3d coord = new Point3d(ix, iy, iz);
							// 重複は許さない
							boolean isOverlap = false;
							for (int m = 0; m < tempList.size(); ++m) {
								Point3d temp = (Point3d) tempList.get(m);
								if (Geom2d.isSame(temp.x, temp.y, ix, iy)) {
									isOverlap = true;
									break;
								}
							}
							if (isOverlap) {
								continue;
							}
							tempList.add(coord);
							boolean isHide = AppOpt.hide(itemNo++);
							String s =
								"("
									+ itemNo
									+ ") "
									+ fileName
									+ " "
									+ shapeTypeName
									+ " : ";
							s += "自己交差 " + CommonUtil.getCodeName(polyline);
							s += (" " + Fmt.getCoord(coord, isHide));
							if (option != null) {
								s += (" " + option);
							}
							checkInfo.addInfo(
								s,
								(isHide) ? null : polyline,
								isHide ? null : coord,
								polyline.getFileName());
						}
					}
					++index1;
				} 
			}
			totalCount += itemNo;
		}
		// With a null report, only checkInfo is filled. Both outcomes are reported at GOODNEWS
		// level.
		if (report != null) {
			if (totalCount == 0) {
				report.report(Reportable.GOODNEWS, "自己交差はありませんでした");
			} else {
				report.report(
					Reportable.GOODNEWS,
					"自己交差は" + totalCount + "箇所です");
			}
		}
	}
}
