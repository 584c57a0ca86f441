/*
 * Sets the break classification on the parts of DM lines that pass through annotation rectangles.
 * processDialog tallies per-class-code counts of lines and annotations over every loaded DMData
 * and shows one DMAnnotationHideDialog that is kept between runs. It returns whether the user
 * pressed OK. process00 then reads the line and annotation choices from that same dialog, so it
 * must run after processDialog has created it. hideByAnnotation builds the spatial indexes from
 * the annotation rectangles and hands the splitting to ContourHiddenAction.process3; process00
 * sorts the changed lines and writes one confirmation entry per line.
 */
package ixdefen.main.dm;

import java.util.ArrayList;
import java.util.Collections;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMCompareLength;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.ContourHiddenAction;
import ixdefen.main.LandFrame;
import ixdefen.main.WelraTroAction;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 注記による間断区分
 * 注記の矩形の中を通る線の部分に間断区分1を設定する。線は矩形の境界で分割する。
 */
public class DMAnnotationHideAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "注記による間断区分";

	/** 分類コードの数 */
	private static final int CLASS_CODE_COUNT = 10000;

	/** タイル当たりの線分の数 */
	private static final int SEGMENT_PER_TILE = 10;

	/**
	 * Created on the first processDialog call and reused afterwards, so the user's earlier
	 * selections carry over; process00 dereferences it, so processDialog must have run first.
	 */
	private DMAnnotationHideDialog dmAnnotationHideDialog;

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public DMAnnotationHideAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	@Override
	public boolean processDialog() {
		DMData[] dmDataArray = appMediator.getDmDataArray();
		if (dmDataArray == null) {
			OkHelpDialog.showDialog(MENU_NAME, "DMデータがありません", "DMAnnotationHideDialog", appMediator.getLandFrame());
			return false;
		}
		// All four arrays are indexed by class code, so every code in the data must lie in
		// 0..9999; the same arrays are passed to every DMData in turn so the counts cover all
		// loaded data.
		int[] countLine = new int[CLASS_CODE_COUNT];
		int[] countLineHidden = new int[CLASS_CODE_COUNT];
		int[] countAnnotation2D = new int[CLASS_CODE_COUNT];
		int[] countAnnotation3D = new int[CLASS_CODE_COUNT];
		for (int i = 0; i < dmDataArray.length; i++) {
			dmDataArray[i].getClassCodeCountPolylineHidden(countLine, countLineHidden);
			dmDataArray[i].getClassCodeCountAnnotation(countAnnotation2D, countAnnotation3D);
		}
		boolean isExtendDm = appMediator.isExtendDm();
		LandFrame landFrame = appMediator.getLandFrame();
		// Only the first call packs and centres the dialog; later calls just refresh the counts
		// and selections, so the window keeps its last position.
		if (dmAnnotationHideDialog == null) {
			dmAnnotationHideDialog = new DMAnnotationHideDialog(MENU_NAME, Util.getClassName(), null, appMediator);
			dmAnnotationHideDialog.initialize(countLine, countLineHidden, countAnnotation2D, countAnnotation3D, isExtendDm);
			dmAnnotationHideDialog.pack();
			dmAnnotationHideDialog.setLocationToCenter(landFrame);
		} else {
			dmAnnotationHideDialog.initialize(countLine, countLineHidden, countAnnotation2D, countAnnotation3D, isExtendDm);
		}
		dmAnnotationHideDialog.setVisible(true);
		return dmAnnotationHideDialog.isOK();
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, GeoStateEdit geoStateEdit) {
		DMData[] dmDataArray = appMediator.getDmDataArray();
		if (dmDataArray == null) {
			return true;
		}
		boolean[] lineCode = new boolean[CLASS_CODE_COUNT];
		// In contour mode the freshly allocated array is replaced by the contour code table rather
		// than filled.
		if (dmAnnotationHideDialog.isLineContour()) {
			lineCode = To3DBatchAction.getContourCode();
		} else {
			dmAnnotationHideDialog.getSelectedCodeLine(lineCode);
		}
		// Stays null when all annotations are wanted, which hideByAnnotation treats as accepting
		// every annotation class code.
		boolean[] annotationCode = null;
		if (dmAnnotationHideDialog.isAnnotationClassCode()) {
			annotationCode = new boolean[CLASS_CODE_COUNT];
			dmAnnotationHideDialog.getSelectedCodeAnnotation(annotationCode);
		}
		ArrayList dmCompareList = hideByAnnotation(dmDataArray, lineCode, annotationCode, checkInfo, geoStateEdit,
				appMediator.getOffsetVector());
		// null means no usable annotation rectangle existed, as distinct from an empty list where
		// rectangles existed but no line was changed.
		if (dmCompareList == null) {
			landReport.report(Reportable.WARNING, "注記がありません");
			return true;
		}
		// Ordered by the natural order of DMCompareLength so the confirmation entries come out in
		// a stable sequence.
		Collections.sort(dmCompareList);
		for (int i = 0; i < dmCompareList.size(); i++) {
			DMPolyline dmPolyline = ((DMCompareLength) dmCompareList.get(i)).getDmPolyline();
			// When AppOpt.hide is true for this index, the coordinate text is formatted in hidden
			// form and neither the polyline nor the point is attached to the entry.
			boolean hidden = AppOpt.hide(i);
			Point3d p = dmPolyline.getReferPoint(true);
			// Entries are numbered from 1, one per changed line.
			confirmInfo.addInfo(i + 1, "間断区分を設定 " + dmPolyline.getFileName() + " " + DMInfo.getMessage(dmPolyline, false)
					+ " " + Fmt.getCoord(p, dmPolyline.is3D(), hidden), hidden ? null : dmPolyline, hidden ? null : p);
		}
		if (dmCompareList.isEmpty()) {
			landReport.report(Reportable.REPORT, "注記の矩形の中で間断区分を設定した線はありません");
		} else {
			landReport.report(Reportable.REPORT, dmCompareList.size() + "個の線に間断区分を設定しました");
		}
		return true;
	}

	/**
	 * 注記の矩形の中にある線の部分に間断区分1を設定する
	 * @param lineCode 対象の線の分類コード
	 * @param annotationCode 注記の分類コード (null ならすべての注記)
	 * @param checkInfo 線を分割した位置の記録先 (null 可)
	 * @param geoStateEdit 元に戻すための状態 (null 可)
	 * @param offset 表示の平行移動 (null なら表示を更新しない)
	 * @return 間断区分を設定した線 (DMCompareLength) のリスト。注記がなければ null
	 */
	static ArrayList hideByAnnotation(DMData[] dmDataArray, boolean[] lineCode, boolean[] annotationCode,
			CheckInfo checkInfo, GeoStateEdit geoStateEdit, Vector3d offset) {
		// 注記の矩形を集める
		ArrayList<Polyline3d> regionList = new ArrayList<Polyline3d>();
		// rect grows to cover every sheet and bounding box so both indexes span all data;
		// vertexCount is used below to size the segment index.
		Rect2d rect = new Rect2d();
		int vertexCount = 0;
		for (int i = 0; i < dmDataArray.length; i++) {
			rect.expand(dmDataArray[i].getSheetRect());
			rect.expand(dmDataArray[i].getBoundingBox());
			vertexCount += dmDataArray[i].getVertexCount(false);
			DMAnnotation[] annotations = dmDataArray[i].getDmAnnotationArray();
			if (annotations == null) {
				continue;
			}
			for (int j = 0; j < annotations.length; j++) {
				// With a code filter, an annotation is skipped unless its class code is selected;
				// the code is used directly as an array index.
				if (annotationCode != null && !annotationCode[annotations[j].getClassCode()]) {
					continue;
				}
				Polyline3d region = annotations[j].getRegionPolyline();
				// At least four vertices are required because vertices 0 to 3 are read below as
				// the rectangle's corners; a null region is skipped.
				if (region != null && region.size() >= 4) {
					regionList.add(region);
				}
			}
		}
		if (regionList.isEmpty()) {
			return null;
		}
		// 矩形を2つの三角形として内外の判定に、4辺を線の分割に使う
		TriPointTile tile = new TriPointTile(rect, regionList.size() * 2);
		// Segment capacity is every DM vertex plus four edges per rectangle; for example 1000
		// vertices and 3 rectangles give 1012.
		CheckSegmentTile checkSegmentTile = new CheckSegmentTile(rect, vertexCount + regionList.size() * 4, SEGMENT_PER_TILE);
		for (int k = 0; k < regionList.size(); k++) {
			Polyline3d region = regionList.get(k);
			double[] x = region.getX();
			double[] y = region.getY();
			// Corners 0-1-2 and 0-2-3 split the quadrilateral along its 0-2 diagonal; z is fixed
			// at 0 for every corner.
			tile.addTriangle(x[0], y[0], 0.0, x[1], y[1], 0.0, x[2], y[2], 0.0);
			tile.addTriangle(x[0], y[0], 0.0, x[2], y[2], 0.0, x[3], y[3], 0.0);
			for (int m = 0; m < 4; m++) {
				// n wraps from 3 back to 0 so the fourth edge closes the rectangle; each edge
				// carries its region, and vertices past the fourth are never used.
				int n = (m + 1) % 4;
				checkSegmentTile.addSegment(x[m], y[m], 0.0, x[n], y[n], 0.0, region);
			}
		}
		// Called once, after every triangle has been added and before the tile is handed on.
		tile.endAdd();
		ArrayList dmCompareList = new ArrayList(1000);
		// The single tile and the edge index go to process3 together with the line codes; it
		// appends the changed lines to dmCompareList, and checkInfo, geoStateEdit and offset are
		// passed through unchanged.
		ContourHiddenAction.process3(lineCode, new TriPointTile[] {tile}, checkSegmentTile, checkInfo, dmCompareList,
				geoStateEdit, dmDataArray, offset);
		return dmCompareList;
	}
}
