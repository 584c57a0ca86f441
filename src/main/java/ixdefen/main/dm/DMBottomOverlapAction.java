/*
 * Finds the bottom lines (figure kind 12) in the loaded DM data that overlap other, non-bottom
 * faces and lines in plan, then either lists them or removes the overlapping parts. processDialog
 * counts lines per class code for the options dialog and shows it. process00 then reads that
 * dialog's choices, so it must follow a processDialog call that created the dialog. removeOverlap
 * builds a LineSubtract from the reference lines through createLineSubtract and splits each target
 * line into covered and remaining pieces. It stores undo state before changing anything.
 */
package ixdefen.main.dm;

import java.util.ArrayList;

import ixdefen.check.LineSubtract;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.loader.DMSceneUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.WelraTroAction;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 下端線の重複部分の削除
 * 射影部の下端線(図形区分12)のうち、他の面・線と平面で重なる部分を削除する。
 * 全体が重なる下端線は削除し、一部が重なる下端線は重ならない部分に分割する。
 */
public class DMBottomOverlapAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "下端線の重複部分の削除";

	/** 分類コードの数 */
	private static final int CLASS_CODE_COUNT = 10000;

	/** 射影部の下端線の図形区分 */
	static final int FIGURE_KIND_BOTTOM = 12;

	/**
	 * Created by the first processDialog and reused afterwards, so its choices persist between
	 * runs.
	 */
	private DMBottomOverlapDialog dmBottomOverlapDialog;

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public DMBottomOverlapAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	@Override
	public boolean processDialog() {
		DMData[] dmDataArray = appMediator.getDmDataArray();
		if (dmDataArray == null) {
			OkHelpDialog.showDialog(MENU_NAME, "DMデータがありません", "DMBottomOverlapDialog", appMediator.getLandFrame());
			return false;
		}
		// The bottom-line counts, split by 2D and 3D, feed the target code selector; count2D and
		// count3D come from getClassCodeCountPolyline and feed the reference code selector.
		int[] countBottom2D = new int[CLASS_CODE_COUNT];
		int[] countBottom3D = new int[CLASS_CODE_COUNT];
		int[] count2D = new int[CLASS_CODE_COUNT];
		int[] count3D = new int[CLASS_CODE_COUNT];
		for (int i = 0; i < dmDataArray.length; i++) {
			dmDataArray[i].getClassCodeCountPolyline(count2D, count3D, true, false);
			DMPolyline[] polylines = dmDataArray[i].getDmPolylineArray();
			for (int j = 0; polylines != null && j < polylines.length; j++) {
				// Each bottom line adds one at its class code in the array for its dimension.
				if (polylines[j].getFigureKind() == FIGURE_KIND_BOTTOM) {
					(polylines[j].is3D() ? countBottom3D : countBottom2D)[polylines[j].getClassCode()]++;
				}
			}
		}
		boolean isExtendDm = appMediator.isExtendDm();
		LandFrame landFrame = appMediator.getLandFrame();
		// pack and centring happen only when the dialog is first made; later runs only refresh the
		// counts and clear the OK flag.
		if (dmBottomOverlapDialog == null) {
			dmBottomOverlapDialog = new DMBottomOverlapDialog(MENU_NAME, Util.getClassName(), null, appMediator);
			dmBottomOverlapDialog.initialize(countBottom2D, countBottom3D, count2D, count3D, isExtendDm);
			dmBottomOverlapDialog.pack();
			dmBottomOverlapDialog.setLocationToCenter(landFrame);
		} else {
			dmBottomOverlapDialog.initialize(countBottom2D, countBottom3D, count2D, count3D, isExtendDm);
		}
		dmBottomOverlapDialog.setVisible(true);
		// The dialog is modal, so this flag is read after the user has closed it.
		return dmBottomOverlapDialog.isOK();
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, GeoStateEdit geoStateEdit) {
		DMData[] dmDataArray = appMediator.getDmDataArray();
		if (dmDataArray == null) {
			return true;
		}
		// null means every class code; an array is built only when the dialog asks for a selection
		// by code.
		boolean[] targetCode = null;
		if (dmBottomOverlapDialog.isTargetClassCode()) {
			targetCode = new boolean[CLASS_CODE_COUNT];
			dmBottomOverlapDialog.getSelectedCodeTarget(targetCode);
		}
		boolean[] referCode = null;
		if (dmBottomOverlapDialog.isReferClassCode()) {
			referCode = new boolean[CLASS_CODE_COUNT];
			dmBottomOverlapDialog.getSelectedCodeRefer(referCode);
		}
		// When deleting, the affected lines are listed in confirmInfo; when only listing, they go
		// to checkInfo.
		boolean delete = dmBottomOverlapDialog.isProcessDelete();
		int[] count = removeOverlap(dmDataArray, targetCode, referCode, delete, delete ? confirmInfo : checkInfo,
				geoStateEdit, appMediator.getOffsetVector());
		// null means no reference line was found, so no line was examined or changed.
		if (count == null) {
			landReport.report(Reportable.WARNING, "参照する面・線がありません");
			return true;
		}
		// Whole and partial overlaps are added together; for example, 3 whole and 5 partial report
		// 8.
		landReport.report(Reportable.REPORT, "他の線と重なる下端線の数 = " + (count[0] + count[1]));
		if (delete) {
			landReport.report(Reportable.REPORT, "削除した下端線の数 = " + count[0]);
			landReport.report(Reportable.REPORT, "重なる部分を削除した下端線の数 = " + count[1]);
		}
		return true;
	}

	/**
	 * 下端線のうち他の面・線と重なる部分を削除する (あるいはリストアップする)
	 * @param targetCode 対象の下端線の分類コード (null ならすべて)
	 * @param referCode 参照する面・線の分類コード (null ならすべて)
	 * @param delete 削除する (false ならリストアップだけ)
	 * @param info 削除した、あるいは重なる下端線のリストアップ先
	 * @param geoStateEdit 元に戻すための状態
	 * @param offset 表示の平行移動 (null なら分割した線を表示に加えない)
	 * @return {全体が重なる下端線の数, 一部が重なる下端線の数}。参照する面・線がなければ null
	 */
	static int[] removeOverlap(DMData[] dmDataArray, boolean[] targetCode, boolean[] referCode, boolean delete,
			CheckInfo info, GeoStateEdit geoStateEdit, Vector3d offset) {
		LineSubtract lineSubtract = createLineSubtract(dmDataArray, referCode);
		if (lineSubtract == null) {
			return null;
		}
		int[] count = new int[2];
		for (int i = 0; i < dmDataArray.length; i++) {
			DMPolyline[] polylines = dmDataArray[i].getDmPolylineArray();
			for (int j = 0; polylines != null && j < polylines.length; j++) {
				DMPolyline polyline = polylines[j];
				// Skips deleted lines, non-bottom lines and, when targetCode is given, lines whose
				// class code is not selected.
				if (polyline.isDeleted() || polyline.getFigureKind() != FIGURE_KIND_BOTTOM
						|| (targetCode != null && !targetCode[polyline.getClassCode()])) {
					continue;
				}
				ArrayList<Polyline3d> remain = new ArrayList<Polyline3d>();
				ArrayList<Polyline3d> same = new ArrayList<Polyline3d>();
				// remain receives the parts not covered by reference lines and same receives the
				// covered parts; a false return skips the line without counting or listing it.
				if (!lineSubtract.getSubtractPolyline(polyline.getCount(), polyline.getX(), polyline.getY(),
						polyline.getZ(), false, remain, same)) {
					continue;
				}
				double lengthSame = 0.0;
				for (int k = 0; k < same.size(); k++) {
					lengthSame += same.get(k).getLength2D();
				}
				// No remaining part means the whole line overlaps and is counted in count[0];
				// otherwise count[1]. A line covered only in its middle leaves two remaining
				// pieces and counts in count[1].
				boolean all = remain.isEmpty();
				count[all ? 0 : 1]++;
				// same.get(0) is read without a check, so a true return must leave at least one
				// covered piece; its first point is the location given in the list entry.
				Point3d p = same.get(0).getFirstPoint();
				// When AppOpt.hide is true for the current list size, the entry carries no
				// polyline or point and the coordinates are formatted with hide set.
				boolean hide = AppOpt.hide(info.size());
				info.addInfo(info.size() + 1, polyline.getFileName()
						+ (all ? " 全体が他の線と重なる下端線" : " 一部が他の線と重なる下端線") + (delete ? "を削除" : "")
						+ " 重なる長さ=" + Fmt.fmt(lengthSame, 3) + " " + DMInfo.getMessage(polyline, false) + " "
						+ Fmt.getCoord(p, polyline.is3D(), hide), hide ? null : polyline, hide ? null : p);
				if (!delete) {
					continue;
				}
				// The state is stored before any change, so undo can bring back the original line.
				polyline.storeState(geoStateEdit.getPreState());
				if (all) {
					polyline.setDeleted(true);
					continue;
				}
				// The original element takes the first remaining piece; in the middle-overlap case
				// it keeps one side, and a single clone carries the other.
				polyline.setPolyline(remain.get(0));
				for (int k = 1; k < remain.size(); k++) {
					DMPolyline piece = (DMPolyline) polyline.clone();
					piece.setPolyline(remain.get(k));
					// 追加した要素は、削除された状態で記録するとアンドゥで消える
					piece.setDeleted(true);
					piece.storeState(geoStateEdit.getPreState());
					piece.setDeleted(false);
					// Each piece is added to the same DMData as the original, and the original is
					// passed alongside it.
					dmDataArray[i].addElement(piece, polyline);
					// With a null offset the pieces change the data but are not added to the
					// display.
					if (offset != null) {
						DMSceneUtil.addPolyline(piece, polyline.getDmScene(), offset);
					}
				}
			}
		}
		return count;
	}

	/**
	 * 参照する面・線 (下端線以外) の重なり判定
	 * @return 参照する面・線がなければ null
	 */
	private static LineSubtract createLineSubtract(DMData[] dmDataArray, boolean[] referCode) {
		Rect2d rect = new Rect2d();
		int vertexCount = 0;
		for (int i = 0; i < dmDataArray.length; i++) {
			rect.expand(dmDataArray[i].getSheetRect());
			rect.expand(dmDataArray[i].getBoundingBox());
			vertexCount += dmDataArray[i].getVertexCount(false);
		}
		// The bounds cover every sheet rectangle and bounding box, so all lines fall inside. The
		// vertex total is kept at least 1 for data with no vertices.
		LineSubtract lineSubtract = new LineSubtract(rect, Math.max(1, vertexCount), true);
		int count = 0;
		for (int i = 0; i < dmDataArray.length; i++) {
			DMPolyline[] polylines = dmDataArray[i].getDmPolylineArray();
			for (int j = 0; polylines != null && j < polylines.length; j++) {
				DMPolyline polyline = polylines[j];
				// References are the non-deleted, non-bottom lines with a selected code, so bottom
				// lines never act as references for one another.
				if (polyline.isDeleted() || polyline.getFigureKind() == FIGURE_KIND_BOTTOM
						|| (referCode != null && !referCode[polyline.getClassCode()])) {
					continue;
				}
				lineSubtract.addPolyline(polyline.getCount(), polyline.getX(), polyline.getY(), polyline.getZ(), polyline);
				count++;
			}
		}
		// Zero added reference lines returns null, which removeOverlap passes on to its caller.
		return (count == 0) ? null : lineSubtract;
	}
}
