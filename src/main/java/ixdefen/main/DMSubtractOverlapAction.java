/*
 * Removes the parts of DM lines and faces that overlap another element with the same
 * classification code, keeping the overlap on the element met first. process00 marks every code
 * used by a non-deleted element and hands that mask to processSame1; processSame0 does the same
 * with a mask supplied by the caller. processSame1 feeds the elements of one code, in DM order,
 * into a LineSubtract. Each element is compared against everything already added, trimmed through
 * subtractOne if it overlaps, and its surviving pieces are then added for the elements that
 * follow. subtractOne records the undo state, deletes, trims or splits the element, and logs it to
 * the check list.
 */
package ixdefen.main;

import java.util.ArrayList;

import ixdefen.check.LineSubtract;
import ixdefen.file.dm.DMColorTable;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.loader.DMScene;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 重複部分の削除(同じ分類コード)
 * 同じ分類コードの面・線が重なる部分を、後の要素から取り除く。重なる部分は先の要素に1本だけ残る。
 * 全部が重なる要素は削除し、途中が重なる要素は分割する。
 */
public class DMSubtractOverlapAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	static final String MENU_NAME = "重複部分の削除(同じ分類コード)";

	/** 分類コードの数 */
	private static final int CLASS_CODE_COUNT = 10000;

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public DMSubtractOverlapAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	@Override
	public boolean processDialog() {
		// Returns false without running when no DM data is loaded; otherwise returns the user's
		// answer to the confirmation.
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		if (dmMediatorList == null || dmMediatorList.size() == 0) {
			OkHelpDialog.showDialog(MENU_NAME, "DMデータがありません", "LandSlide3Dialog", appMediator.getLandFrame());
			return false;
		}
		return appMediator.showConfirmDialog(MENU_NAME,
				"同じ分類コードの面・線が重なる部分を取り除きます\n重なる部分は先の要素に1本だけ残します");
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, GeoStateEdit geoStateEdit) {
		DMData[] dmDataArray = appMediator.getDmDataArray();
		if (dmDataArray == null) {
			return true;
		}
		boolean[] isTarget = new boolean[CLASS_CODE_COUNT];
		for (int i = 0; i < dmDataArray.length; i++) {
			DMPolyline[] polylines = dmDataArray[i].getDmPolylineArray();
			for (int j = 0; polylines != null && j < polylines.length; j++) {
				int code = polylines[j].getClassCode();
				// Codes outside 0..9999 cannot index the mask and are skipped.
				if (!polylines[j].isDeleted() && code >= 0 && code < CLASS_CODE_COUNT) {
					isTarget[code] = true;
				}
			}
		}
		// The count is the number of elements changed, not the number of pieces created.
		int count = processSame1(isTarget, dmDataArray, confirmInfo, geoStateEdit, appMediator.getOffsetVector());
		if (count == 0) {
			landReport.report(Reportable.GOODNEWS, "同じ分類コードの要素と重なる要素はありません");
		} else {
			landReport.report(Reportable.REPORT, count + "個の要素から同じ分類コードの要素との重複部分を削除しました");
		}
		return true;
	}

	/**
	 * 指定した分類コードごとに、同じ分類コードの面・線が重なる部分を後の要素から取り除く
	 * @param isInSubtractTarget 分類コードを添字とする対象の印
	 * @param checkInfo 確認情報
	 * @param editGeoState Undo用
	 * @param appMediator AppMediator
	 */
	public static void processSame0(boolean[] isInSubtractTarget, CheckInfo checkInfo, GeoStateEdit editGeoState,
			AppMediator appMediator) {
		DMData[] dmDataArray = appMediator.getDmDataArray();
		if (dmDataArray == null) {
			return;
		}
		int count = processSame1(isInSubtractTarget, dmDataArray, checkInfo, editGeoState, appMediator.getOffsetVector());
		LandReport landReport = appMediator.getLandReport();
		if (count == 0) {
			landReport.report(Reportable.GOODNEWS, "同じ分類コードの要素と重なる要素はありません");
		} else {
			landReport.report(Reportable.REPORT, count + "個の要素から同じ分類コードの要素との重複部分を削除しました");
		}
	}

	/**
	 * 同じ分類コードの重なりを除く本体
	 * @param isTarget 分類コードを添字とする対象の印
	 * @param dmDataArray DM
	 * @param checkInfo 確認情報 (null可)
	 * @param edit Undo用 (null可)
	 * @param offset 表示の原点 (null なら表示を作らない)
	 * @return 重なる部分を除いた要素の数
	 */
	static int processSame1(boolean[] isTarget, DMData[] dmDataArray, CheckInfo checkInfo, GeoStateEdit edit,
			Vector3d offset) {
		int count = 0;
		for (int code = 0; code < isTarget.length; code++) {
			if (!isTarget[code]) {
				continue;
			}
			// 分類コードの面・線の範囲と点数
			Rect2d extent = new Rect2d();
			int vertexCount = 0;
			for (int i = 0; i < dmDataArray.length; i++) {
				DMPolyline[] polylines = dmDataArray[i].getDmPolylineArray(code);
				for (int j = 0; polylines != null && j < polylines.length; j++) {
					extent.expand(polylines[j].getCount(), polylines[j].getX(), polylines[j].getY());
					vertexCount += polylines[j].getCount();
				}
			}
			// An overlap needs two lines of at least two points each, so a total under four skips
			// the code. The total also counts deleted elements, so this is only a quick
			// lower-bound test.
			if (vertexCount < 4) {
				continue;
			}
			// 先に登録した要素と重なる部分を後の要素から引く
			LineSubtract lineSubtract = new LineSubtract(extent, vertexCount, true);
			for (int i = 0; i < dmDataArray.length; i++) {
				DMPolyline[] polylines = dmDataArray[i].getDmPolylineArray(code);
				for (int j = 0; polylines != null && j < polylines.length; j++) {
					DMPolyline dmPolyline = polylines[j];
					// Skipped elements are never added, so they neither lose parts nor cut other
					// elements.
					if (dmPolyline.isDeleted() || dmPolyline.getCount() < 2) {
						continue;
					}
					ArrayList remain = lineSubtract.getSubtractPolyline(dmPolyline.getCount(), dmPolyline.getX(),
							dmPolyline.getY(), dmPolyline.getZ());
					ArrayList pieces;
					// A null result means no overlap, so the element is added whole as it stands.
					if (remain == null) {
						pieces = new ArrayList(1);
						pieces.add(dmPolyline);
					} else {
						count++;
						pieces = subtractOne(dmPolyline, remain, checkInfo, edit, offset);
					}
					// Adding the survivors makes them the reference for every later element, which
					// is why earlier elements keep the shared part. A fully deleted element yields
					// no pieces and adds nothing.
					for (int k = 0; k < pieces.size(); k++) {
						DMPolyline piece = (DMPolyline) pieces.get(k);
						lineSubtract.addPolyline(piece.getCount(), piece.getX(), piece.getY(), piece.getZ(), piece);
					}
				}
			}
		}
		return count;
	}

	/**
	 * 重ならない部分だけを残す。残りが無ければ削除、複数なら要素を増やす
	 * @return 残った要素
	 */
	private static ArrayList subtractOne(DMPolyline dmPolyline, ArrayList remain, CheckInfo checkInfo,
			GeoStateEdit edit, Vector3d offset) {
		ArrayList pieces = new ArrayList(remain.size());
		if (edit != null) {
			// The state is saved before any change, so undo restores the original shape or
			// reverses the deletion.
			dmPolyline.storeState(edit.getPreState());
		}
		String message;
		// An empty remainder means the whole element lies on earlier ones.
		if (remain.size() == 0) {
			dmPolyline.setDeleted(true);
			message = "同じ分類コードの要素と完全に重なり削除 ";
		} else {
			// The original keeps the first remaining piece. Example: with three pieces, the
			// original takes piece 0, two clones are added beside it, and the entry reports a
			// split into 3.
			setPiece(dmPolyline, (Polyline3d) remain.get(0));
			pieces.add(dmPolyline);
			message = (remain.size() == 1) ? "同じ分類コードの要素と一部重なり、一部削除 "
					: "同じ分類コードの要素と一部重なり、" + remain.size() + " 個に分割 ";
			DMData dmData = dmPolyline.getDmData();
			DMScene dmScene = dmPolyline.getDmScene();
			for (int i = 1; i < remain.size(); i++) {
				DMPolyline newPolyline = (DMPolyline) dmPolyline.clone();
				setPiece(newPolyline, (Polyline3d) remain.get(i));
				dmData.addElement(newPolyline, dmPolyline);
				// A 3D proxy is built only when the element has a scene and an offset was given;
				// with a null offset the clones are data only.
				if (dmScene != null && offset != null) {
					DMColorTable dmColorTable = dmData.getDmColorTable();
					newPolyline.setLinesProxy(dmScene.addPolyline(newPolyline.getCount(), newPolyline.getX(),
							newPolyline.getY(), newPolyline.getZ(), dmPolyline.getUpShift(), newPolyline.getClassCode(),
							newPolyline.is3D() ? 3 : 2, dmPolyline.getHiddenKind() != 0, dmColorTable, offset));
					newPolyline.setDmScene(dmScene);
				}
				if (edit != null) {
					// Undoで消えるように、無い状態を保存する
					newPolyline.setDeleted(true);
					newPolyline.storeState(edit.getPreState());
					// The flag is restored right after saving, so the clone stays present now.
					newPolyline.setDeleted(false);
				}
				pieces.add(newPolyline);
			}
		}
		if (checkInfo != null) {
			// Entries are numbered from 1 in insertion order. When AppOpt.hide is true for the
			// zero-based index, the element and the point are passed as null.
			int number = checkInfo.size() + 1;
			boolean isHide = AppOpt.hide(number - 1);
			Point3d point = dmPolyline.getReferPoint(true);
			checkInfo.addInfo(number, dmPolyline.getFileName() + " : " + message + DMInfo.getMessage(dmPolyline, false)
					+ Fmt.getCoord(point, dmPolyline.is3D(), isHide), isHide ? null : dmPolyline, isHide ? null : point);
		}
		return pieces;
	}

	/** 形を置き換える。閉じていない面は線にする */
	private static void setPiece(DMPolyline dmPolyline, Polyline3d polyline) {
		// A record of type 1 whose new piece is not closed in 2D becomes type 2.
		if (dmPolyline.getRecordType() == 1 && !polyline.isClosed2D()) {
			dmPolyline.setRecordType(2);
		}
		dmPolyline.setPolyline(polyline);
	}
}
