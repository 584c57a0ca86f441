/*
 * Groups every non-deleted polyline of the loaded DM data by classification code and, for each
 * code with two or more members, builds one LineSubtract from all of their vertices. It then asks
 * that structure for each member's remaining pieces, collecting every answer before any shape is
 * altered. Each changed member is then deleted, reshaped or split into clones, recorded for undo,
 * and listed in the confirmation info. processDialog only lets the run start when DM data is
 * loaded, and process00 reports how many elements changed.
 */
package ixdefen.main.dm;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import ixdefen.check.LineSubtract;
import ixdefen.file.dm.DMColorTable;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.loader.DMScene;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 重複部分を両方とも削除(同じ分類コード)
 * 同じ分類コードの面・線が重なる部分を、重なっているどの要素からも取り除く。
 * 全部が重なる要素は削除し、途中が重なる要素は分割する。
 * (重なる部分を先の要素に1本残すのは 重複部分の削除(同じ分類コード) (DMSubtractOverlapAction))
 */
public class DMRemoveOverlapBothAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	private static final String MENU_NAME = "重複部分を両方とも削除(同じ分類コード)";

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public DMRemoveOverlapBothAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	@Override
	public boolean processDialog() {
		// With no DM data there is nothing to process, so the user is warned and the action does
		// not proceed.
		if (appMediator.getDmDataArray() == null) {
			appMediator.showWarningDialog(MENU_NAME, "DMデータがありません");
			return false;
		}
		return appMediator.showConfirmDialog(MENU_NAME,
				"同じ分類コードの面・線が重なる部分を、重なっているどの要素からも取り除きます");
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, GeoStateEdit geoStateEdit) {
		DMData[] dmDataArray = appMediator.getDmDataArray();
		if (dmDataArray == null) {
			return true;
		}
		// The count is the number of original elements changed, not the number of pieces produced,
		// so an element split into three still counts once.
		int count = removeOverlapBoth(dmDataArray, confirmInfo, geoStateEdit, appMediator.getOffsetVector());
		if (count == 0) {
			landReport.report(Reportable.GOODNEWS, "同じ分類コードの要素と重なる要素はありません");
		} else {
			landReport.report(Reportable.REPORT, count + "個の要素から同じ分類コードの要素と重なる部分を削除しました");
		}
		return true;
	}

	/**
	 * 同じ分類コードのほかの面・線と重なる部分を、重なっているどの要素からも取り除く。
	 * 重なりはすべての要素を変える前の形で調べる。
	 * @param dmDataArray DM
	 * @param confirmInfo 変えた要素の追加先 (null可)
	 * @param edit Undo用 (null可)
	 * @param offset 表示の原点 (null なら表示を作らない)
	 * @return 重なる部分を取り除いた要素の数
	 */
	static int removeOverlapBoth(DMData[] dmDataArray, CheckInfo confirmInfo, GeoStateEdit edit, Vector3d offset) {
		// 分類コードごとの面・線
		LinkedHashMap<Integer, ArrayList<DMPolyline>> codeMap = new LinkedHashMap<Integer, ArrayList<DMPolyline>>();
		// LinkedHashMap keeps codes in first-seen order, so groups and their confirmation entries
		// follow the order of the data array and each polyline array.
		for (int i = 0; i < dmDataArray.length; i++) {
			DMPolyline[] polylines = dmDataArray[i].getDmPolylineArray();
			for (int j = 0; polylines != null && j < polylines.length; j++) {
				// Deleted elements must not cut others, and an element with fewer than two
				// vertices has no segment that could overlap.
				if (polylines[j].isDeleted() || polylines[j].getCount() < 2) {
					continue;
				}
				ArrayList<DMPolyline> list = codeMap.get(polylines[j].getClassCode());
				if (list == null) {
					list = new ArrayList<DMPolyline>();
					codeMap.put(polylines[j].getClassCode(), list);
				}
				list.add(polylines[j]);
			}
		}
		int count = 0;
		for (ArrayList<DMPolyline> list : codeMap.values()) {
			// A code with a single element has no other element of the same code to overlap.
			if (list.size() < 2) {
				continue;
			}
			// The combined extent and total vertex count of the group are passed to the
			// LineSubtract constructor.
			Rect2d extent = new Rect2d();
			int vertexCount = 0;
			for (DMPolyline polyline : list) {
				extent.expand(polyline.getCount(), polyline.getX(), polyline.getY());
				vertexCount += polyline.getCount();
			}
			LineSubtract lineSubtract = new LineSubtract(extent, vertexCount, true);
			for (DMPolyline polyline : list) {
				// Each element is passed as its own tag, and the same object is passed again when
				// its remainder is asked for.
				lineSubtract.addPolyline(polyline.getCount(), polyline.getX(), polyline.getY(), polyline.getZ(), polyline);
			}
			// 先にすべての残りを求めてから形を変える
			ArrayList<DMPolyline> changed = new ArrayList<DMPolyline>();
			// changed and remains are parallel lists: index i of one belongs to index i of the
			// other.
			ArrayList<ArrayList> remains = new ArrayList<ArrayList>();
			for (DMPolyline polyline : list) {
				ArrayList remain = lineSubtract.getSubtractPolyline(polyline.getCount(), polyline.getX(), polyline.getY(),
						polyline.getZ(), polyline);
				// A null result leaves the element untouched and uncounted; an empty list means it
				// is fully covered and will be deleted.
				if (remain != null) {
					changed.add(polyline);
					remains.add(remain);
				}
			}
			for (int i = 0; i < changed.size(); i++) {
				DMPolyline polyline = changed.get(i);
				ArrayList remain = remains.get(i);
				// The message follows the number of pieces: 0 gives the fully-overlapped text, 1
				// the trimmed text, and 3 the text saying it was split into 3.
				String message = remain.isEmpty() ? "同じ分類コードの要素と完全に重なり削除 "
						: (remain.size() == 1 ? "同じ分類コードの要素と重なる部分を削除 "
								: "同じ分類コードの要素と重なる部分を削除し、" + remain.size() + " 個に分割 ");
				// The shape is replaced before addChanged, so the listed reference point and
				// element text come from the new shape.
				replaceByPieces(polyline, remain, edit, offset);
				addChanged(polyline, message, confirmInfo);
				count++;
			}
		}
		return count;
	}

	/**
	 * 面・線の形を残りの部分に置き換える。残りが無ければ削除し、複数なら要素を増やす。閉じていない面は線にする
	 * @param dmPolyline 面・線
	 * @param pieces 残りの部分 (Polyline3d のリスト)
	 * @param edit Undo用 (null可)
	 * @param offset 表示の原点 (null なら表示を作らない)
	 */
	static void replaceByPieces(DMPolyline dmPolyline, ArrayList pieces, GeoStateEdit edit, Vector3d offset) {
		if (edit != null) {
			// The state is stored before any change, so undo can bring back the original shape or
			// undelete the element.
			dmPolyline.storeState(edit.getPreState());
		}
		if (pieces.isEmpty()) {
			// The element stays in its data but is flagged deleted, so the state stored above can
			// undo it.
			dmPolyline.setDeleted(true);
			return;
		}
		// The first piece reuses the original element; every further piece becomes a clone added
		// to the same DMData.
		setPiece(dmPolyline, (Polyline3d) pieces.get(0));
		DMData dmData = dmPolyline.getDmData();
		DMScene dmScene = dmPolyline.getDmScene();
		for (int i = 1; i < pieces.size(); i++) {
			DMPolyline newPolyline = (DMPolyline) dmPolyline.clone();
			setPiece(newPolyline, (Polyline3d) pieces.get(i));
			dmData.addElement(newPolyline, dmPolyline);
			// A display proxy is built only when both a scene and an offset exist, so with a null
			// offset a new piece has no display.
			if (dmScene != null && offset != null) {
				DMColorTable dmColorTable = dmData.getDmColorTable();
				newPolyline.setLinesProxy(dmScene.addPolyline(newPolyline.getCount(), newPolyline.getX(), newPolyline.getY(),
						newPolyline.getZ(), dmPolyline.getUpShift(), newPolyline.getClassCode(), newPolyline.is3D() ? 3 : 2,
						dmPolyline.getHiddenKind() != 0, dmColorTable, offset));
				newPolyline.setDmScene(dmScene);
			}
			if (edit != null) {
				// Undoで消えるように、無い状態を保存する
				newPolyline.setDeleted(true);
				newPolyline.storeState(edit.getPreState());
				// The flag is cleared right after the snapshot, so the clone is live in the
				// current data while undo still removes it.
				newPolyline.setDeleted(false);
			}
		}
	}

	/** 形を置き換える。閉じていない面は線にする */
	private static void setPiece(DMPolyline dmPolyline, Polyline3d polyline) {
		// A record type 1 element whose piece is not closed in plan is switched to type 2 before
		// its geometry is replaced.
		if (dmPolyline.getRecordType() == 1 && !polyline.isClosed2D()) {
			dmPolyline.setRecordType(2);
		}
		dmPolyline.setPolyline(polyline);
	}

	/**
	 * 変えた要素を追加する
	 * @param dmPolyline 変えた面・線
	 * @param message 内容
	 * @param confirmInfo 追加先 (null可)
	 */
	static void addChanged(DMPolyline dmPolyline, String message, CheckInfo confirmInfo) {
		if (confirmInfo == null) {
			return;
		}
		// Entries are numbered from 1, and AppOpt.hide receives the 0-based index; with 4 entries
		// already present the number is 5 and hide(4) is asked.
		int number = confirmInfo.size() + 1;
		boolean isHide = AppOpt.hide(number - 1);
		Point3d point = dmPolyline.getReferPoint(true);
		// When hidden, only the text is added, with no element and no point attached.
		confirmInfo.addInfo(number, dmPolyline.getFileName() + " : " + message + DMInfo.getMessage(dmPolyline, false)
				+ Fmt.getCoord(point, dmPolyline.is3D(), isHide), isHide ? null : dmPolyline, isHide ? null : point);
	}
}
