/*
 * Finds elevation points whose Z value was stored at one tenth or one hundredth of the nearby
 * elevation annotation's number, reports them, and can overwrite their Z. processDialog counts
 * class codes across all DM data and shows the dialog. process01 then builds a 2D grid of numeric
 * annotations, sorts each point into a x10 list, a x100 list or a reported case, and hands both
 * lists to process02. process02 either only lists the matches or sets each point's Z to the
 * annotation value, optionally pulled toward the TIN. Every TIN adjustment is then listed by its
 * gap from the annotation.
 */
package ixdefen.main.dm;

import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.check.PointChecker;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMPoint;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class DMRestorePointAction extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME = "標高単点の復旧"; //DM点などの高さを修復する

	//格子あたりの平均点数
	private static final int POINT_PER_TILE = 30;

	private static final int ELEV_PLACE = 3;

	private static final double ELEV_DIFF = 1+1e-3;

	/**
	 * Created on the first processDialog call and reused afterwards; process01 reads every
	 * selection and tolerance from it, so processDialog must have run before process00.
	 */
	private DMRestorePointDialog dmRestorePointDialog;

	private int countNumber;

	public DMRestorePointAction(AppMediator mediator) {
		super("標高単点の復旧...", mediator);
	}

	/**
	 * Returns true only when DM data exists and the user confirms the dialog; with no DM data it
	 * shows a message and returns false without opening the dialog.
	 */
	public boolean processDialog() {

		ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
		if (dmMediatorList == null || dmMediatorList.size() == 0) {
			OkHelpDialog.showDialog(MENU_NAME, "DMデータがありません", "DMRestorePointDialog", appMediator.getLandFrame());
			return false;
		}

		//分類コードの数を数える
		int[] codeCountPoint = new int[10000];		//点
		int[] codeCountAnnotation = new int[10000];	//注記
		// Both arrays are indexed directly by class code, so the counts cover codes 0 to 9999.
		countClassCode(codeCountPoint, codeCountAnnotation);

		boolean manageTile = (appMediator.getTriPointTile(0) != null);
		boolean manage3D = appMediator.isExtendDm();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only once; later calls just initialize it again
		// with fresh counts and the current TIN and 3D flags.
		if (dmRestorePointDialog == null) {
			dmRestorePointDialog = new DMRestorePointDialog(codeCountPoint, codeCountAnnotation, manage3D,
					null, landFrame, MENU_NAME, appMediator);
			dmRestorePointDialog.initialize(codeCountPoint, codeCountAnnotation, manageTile, manage3D);
			dmRestorePointDialog.pack();
			dmRestorePointDialog.setLocationToCenter(landFrame);
		}
		else {
			dmRestorePointDialog.initialize(codeCountPoint, codeCountAnnotation, manageTile, manage3D);
		}
		dmRestorePointDialog.setVisible(true);
		if (!dmRestorePointDialog.isOK()) {
			return false;
		}

		return true;
	}

	//メイン処理
	public boolean process00(CheckInfo result1, CheckInfo result2, GeoStateEdit edit) {

		Chk.wrt("DMRestorePointAction::process00 called");

		// The arguments shift names here: process00's result1 becomes process01's result2, which
		// gets listings and unresolved cases, and result2 becomes result3, which gets only the
		// points whose Z is changed.
		process01(result1,result2, edit);

		return true;
	}

	private void process01(CheckInfo result2, CheckInfo result3, GeoStateEdit edit) {

		Chk.wrt("DMRestorePointAction::process01 called");

		//点の分類コードを選択

		boolean[] fgTarget = new boolean[10000];
		// fgTarget is indexed by class code, so each point's code must be in 0..9999. A zero count
		// stops the run before anything is read or changed.
		if (dmRestorePointDialog.isTargetPointList()) {
			int number = dmRestorePointDialog.getTargetPoint(fgTarget);
			if (number <= 0) {
				appMediator.showWarningDialog(MENU_NAME, "対象点の分類コードが選択されていません");
				return;
			}
		}
		else {
			fgTarget[7312] = true;	//標高点
		}

		//注記の分類コードを選択

		boolean[] fgRefer = new boolean[10000];
		if (dmRestorePointDialog.isReferAnnotationList()) {
			int number = dmRestorePointDialog.getReferAnnotation(fgRefer);
			if (number <= 0) {
				appMediator.showWarningDialog(MENU_NAME, "対象注記の分類コードが選択されていません");
				return;
			}
		}
		else {
			fgRefer[8173] = true;	//標高注記
		}

		//TIN

		TriPointTile tin = appMediator.getTriPointTile(0);

		//注記の格子を作成

		PointChecker checker = createPointChecker(fgRefer);

		//点のZ値の倍数が注記の数値と合致するものを抽出

		ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
		// A null list returns before any point is examined or changed.
		if (dmMediatorList == null) return;
		int listNumber = dmMediatorList.size();

		//Z値が1/10または1/100のデータ
		ArrayList resultList10 = new ArrayList(1000);
		ArrayList resultList100 = new ArrayList(1000);

		countNumber = 0;

		for (int ix = 0; ix < listNumber; ix++) {
			DMMediator dmMediator = (DMMediator) dmMediatorList.get(ix);
			DMData dmData = dmMediator.getDmData();
			listupPoint(dmData, checker, fgTarget, resultList10, resultList100, result2);
		}

		//Z値を修正する

		ArrayList resultList2 = new ArrayList();
		// Both calls share resultList2, so TIN adjustments from the x100 and x10 groups are merged
		// and sorted together below.
		process02(100, resultList100, tin, resultList2, result2, result3, edit);
		process02(10, resultList10, tin, resultList2, result2, result3, edit);

		//TINによる高さを比較する

		if (!resultList2.isEmpty()) {
			Object[] array = resultList2.toArray();
			// DataTin sorts by the gap between TIN and annotation, largest first.
			Arrays.sort(array);
			int size = array.length;

			for (int ix = 0; ix < size; ix++) {
				boolean hide = AppOpt.hide(ix);
				DataTin dataTin = (DataTin) array[ix];

				DMPoint dmPoint = dataTin.dmPoint;
				Point3d coord = dmPoint.getReferPoint();
				Polyline3d marker = new Polyline3d(2);
				// By now process02 has already called setZ, so this first vertex and the "点="
				// value show the corrected Z, not the original one.
				marker.add(dmPoint.getCoordX(), dmPoint.getCoordY(), dmPoint.getCoordZ());
				marker.add(dmPoint.getCoordX(), dmPoint.getCoordY(), dataTin.elevTin);

				result2.addInfo(ix + 1
					, dmPoint.getDmData().getFileName() //ファイル名
					+ " 注記の数値とTINとの標高差=" + Fmt.fmt(dataTin.elevTin - dataTin.elevAnnotation, 5) //注記との差
					+ " TIN=" + Fmt.fmt(dataTin.elevTin, 5) //TINによる高さ
					+ " 点=" + Fmt.fmt(dmPoint.getCoordZ(), 2) //点の高さ
					+ " 注記=" + dataTin.elevAnnotation //注記の数値
					+ " " + Fmt.getCoord(coord, hide) //位置座標
					, (hide ? null : dmPoint)
					, (hide ? null : coord)
					, (hide ? null : marker)
				);
			}
		}
	}

	/**
	 * multiplier appears only in the message text; the value written to a point always comes from
	 * the annotation (dataSet.elevation), never from Z times multiplier.
	 */
	private void process02(
		int multiplier //ここまでに抽出されたものは1/XX
		, ArrayList resultList
		, TriPointTile tin
		, ArrayList outputTin
		, CheckInfo result2
		, CheckInfo result3
		, GeoStateEdit edit
	) {
		int size = resultList.size();
		if (size <= 0) return;
		Object[] array = resultList.toArray();
		// DataSet order puts the largest |diffElev| first and breaks ties by the larger XY
		// distance.
		Arrays.sort(array);

		// List-only mode: each match is reported to result2 and the method returns before any
		// point is touched.
		if (dmRestorePointDialog.isProcessListup()) {
			for (int ix = 0; ix < size; ix++) {
				boolean hide = AppOpt.hide(ix);
				DataSet dataSet = (DataSet) array[ix];
				DMAnnotation annotation = dataSet.dmAnnotation;
				DMPoint dmPoint = dataSet.dmPoint;
				Point3d coord = new Point3d(dmPoint.getCoordX(), dmPoint.getCoordY(), dmPoint.getCoordZ());
				Polyline3d marker = new Polyline3d(2);
				marker.add(dmPoint.getCoordX(), dmPoint.getCoordY(), dmPoint.getCoordZ());
				marker.add(annotation.getCoordX(), annotation.getCoordY(), annotation.getCoordZ());

				result2.addInfo(ix + 1
					, dmPoint.getFileName() //ファイル名
					+ " 点のZ値の" + multiplier + "倍と注記の数値の差="
					+ (dataSet.diffElev >= 0 ? "+" : "") + Fmt.fmt(dataSet.diffElev, 3) + "m" //差
					+ " 点のZ値=" + Fmt.fmt(dmPoint.getCoordZ(), 3) //値
					+ " 注記=[" + annotation.getAnnotation()
					+ "] 点と注記の距離=" + Fmt.fmt(dataSet.dist, 3) + "m" //距離
					+ " " + dmPoint.getClassCode() + "-" //分類コード
					+ annotation.getClassCode()//分類コード
					+ " " + Fmt.getCoord(coord, hide) //位置座標
					, (hide ? null : dmPoint)
					, (hide ? null : coord)
					, (hide ? null : marker)
				);
			}
			return;
		}

		boolean procTin = dmRestorePointDialog.isProcessTin();
		for (int ix = 0; ix < size; ix++) {
			boolean hide = AppOpt.hide(ix);
			DataSet dataSet = (DataSet) array[ix];

			//修正すべき標高値
			double elevation1 = dataSet.elevation;

			DMPoint dmPoint = dataSet.dmPoint;
			DMAnnotation annotation = dataSet.dmAnnotation;

			boolean tinCorrect = false;

			if (procTin && tin != null) {
				Point3d pointT = new Point3d(
					dmPoint.getCoordX(), dmPoint.getCoordY(), elevation1);
				if (tin.getElevationOnTin(pointT)) {
					//TINの高さを注記の数値の範囲に収める
					double upper = dataSet.elevation + 0.04 - 1e-5;
					double lower = dataSet.elevation - 0.05 + 1e-5;

					double valueT1 = pointT.z;
					if (valueT1 > upper) {
						valueT1 = upper;
					}
					else if (valueT1 < lower) {
						valueT1 = lower;
					}
					// The value is rounded to two decimals by formatting it and parsing the string
					// back.
					valueT1 = StringUtil.parseDouble(Fmt.fmt(valueT1, 2));	//小数第2位に丸める

					Chk.wrt("DMRestorePointAction::process02 elevation1=" + valueT1 + " elevation0=" + elevation1
							+ " point3d0.z=" + pointT.z);

					elevation1 = valueT1;
					// The DataTin records the raw TIN height pointT.z, not the clamped value, so
					// the later report shows the true TIN gap.
					tinCorrect = true;

					//TINによる補正を追加
					outputTin.add(new DataTin(dmPoint, dataSet.elevation, pointT.z));
				}
			}

			Point3d coord = new Point3d(dmPoint.getCoordX(), dmPoint.getCoordY(), elevation1);
			Polyline3d marker = new Polyline3d(2);
			marker.add(dmPoint.getCoordX(), dmPoint.getCoordY(), elevation1);
			marker.add(annotation.getCoordX(), annotation.getCoordY(), annotation.getCoordZ());

			result3.addInfo(ix + 1, dmPoint.getFileName() //ファイル名
					+ (tinCorrect ? " TINによる調整値=" + elevation1 : "")
					+ " 点の元Z値の" + multiplier + "倍と注記の数値の差="
					+ (dataSet.diffElev >= 0 ? "+" : "") + Fmt.fmt(dataSet.diffElev, 3) + "m" //差
					+ " 点の元のZ値=" + Fmt.fmt(dmPoint.getCoordZ(), 3) //値
					+ " 注記=[" + annotation.getAnnotation()
					+ "] 点と注記の距離=" + Fmt.fmt(dataSet.dist, 3) + "m"
					+ " " + dmPoint.getClassCode() //分類コード
					+ "-" +	annotation .getClassCode()
					+ " " + Fmt.getCoord(coord, hide) //位置座標
					, (hide ? null : dmPoint)
					, (hide ? null : coord)
					, (hide ? null : marker)
			);

			// The state is stored before setZ, so the undo edit keeps the original Z; swapping
			// these two lines would store the new value.
			dmPoint.storeState(edit.getPreState()); //元に戻せるように状態を保存

			//標高点の高さを修正
			dmPoint.setZ(elevation1);
		}
	}

	//点に対して注記があるものをリストアップする
	private void listupPoint(
		DMData dmData
		, PointChecker checker, boolean[] fgTarget
		, ArrayList resultList10 //Z値が1/10のデータ
		, ArrayList resultList100 //Z値が1/100のデータ
		, CheckInfo result
	) {

		// Both tolerances are read again for each DMData, so they apply as set when the dialog
		// closed.
		double toleranceXY = dmRestorePointDialog.getToleranceLevel();
		double toleranceZ = dmRestorePointDialog.getToleranceElev();

		Object[] array = dmData.getPointArray();
		if (array == null) return;

		int size = array.length;
		int detectNumber = 0;
		for (int ix = 0; ix < size; ix++) {

			DMPoint dmPoint = (DMPoint) array[ix];
			// Points outside the chosen codes and points without a Z value are skipped silently.
			if (!fgTarget[dmPoint.getClassCode()]) continue;
			if (!dmPoint.is3D()) continue;

			double x = dmPoint.getCoordX();
			double y = dmPoint.getCoordY();
			double z = dmPoint.getCoordZ();
			Point3s point3s = checker.searchNearPoint2D(x, y, toleranceXY, dmPoint);
			// No annotation within toleranceXY: the point is reported. detectNumber is increased
			// before addInfo, so numbers start at 1 while AppOpt.hide sees the 0-based value, and
			// numbering starts again for each DMData.
			if (point3s == null) {

				//近傍の注記なし

				boolean hide = AppOpt.hide(detectNumber++);	//ここで採番
				Point3d coord = dmPoint.getReferPoint();
				result.addInfo(detectNumber
						, dmData.getFileName()
						+ " 近傍に標高注記なし " + Fmt.getCoord(coord, hide) //位置座標
						, (hide ? null : dmPoint)
						, (hide ? null : coord)
				);

				continue;
			}

			//注記で見つかった

			//同じと判定する標高差の閾値
			double toleranceZ1 = (toleranceZ + 1e-5);

			double diffZ0 = z - point3s.z;
			// A point whose Z already matches the annotation within tolerance, plus 1e-5 of float
			// slack, needs no change.
			if (Math.abs(diffZ0) <= toleranceZ1) {

				//標高値が同じ

				continue;
			}

			//差異のタイプを判定

			double diffX0 = x - point3s.x;
			double diffY0 = y - point3s.y;
			double distXY = Math.sqrt(diffX0 * diffX0 + diffY0 * diffY0);

			double zoom;

			//10倍

			zoom = 10;
			// For example, Z 12.34 next to annotation "123.4" gives 123.4 - 123.4 = 0, so the
			// point goes into the x10 list. The x10 test comes before x100, so a point that passes
			// both counts as x10.
			double diffZ = z * zoom - point3s.z;
			if (Math.abs(diffZ) <= toleranceZ1) {

				//点のZ値の10倍と注記の数値の差が許容範囲内

				resultList10.add(new DataSet(dmPoint, (DMAnnotation) point3s.getSource(), point3s.z, diffZ, distXY));
				continue;
			}

			//100倍

			zoom = 100;
			diffZ = z * zoom - point3s.z;

			//許容範囲を10倍にする
			double toleranceZ10 = toleranceZ * 10;

			// At x100, an error in Z is magnified a hundred times, so the tolerance is widened
			// tenfold. With tolerance 0.01, Z 1.235 against "123.4" gives +0.1, which is still
			// accepted.
			if (Math.abs(diffZ) <= toleranceZ10 + 1e-5) {

				//100倍の条件に合う

				resultList100.add(new DataSet(dmPoint, (DMAnnotation) point3s.getSource(), point3s.z, diffZ, distXY));
				continue;
			}

			//判定できない

			boolean hide = AppOpt.hide(detectNumber++);	//ここで採番

			// The annotation is near but fits none of the three scales, so it is reported and the
			// point is left alone.
			DMAnnotation annotation = (DMAnnotation) point3s.getSource();
			Point3d coord = dmPoint.getReferPoint();

			Polyline3d marker = new Polyline3d(2);
			marker.add(dmPoint.getCoordX(), dmPoint.getCoordY(), dmPoint.getCoordZ());
			marker.add(annotation.getCoordX(), annotation.getCoordY(), annotation.getCoordZ());

			result.addInfo(detectNumber
					, dmData.getFileName()
					+ " 判定できない 点のZ値=" + Fmt.fmt(dmPoint.getCoordZ(), 3) //値
					+ " 注記=[" + annotation.getAnnotation() + "] 距離=" + Fmt.fmt(distXY, 3) + "m" //注記
					+ " " + dmPoint.getClassCode() + "-" //分類コード
					+ annotation.getClassCode()//分類コード
					+ " " + Fmt.getCoord(coord, hide) //位置座標
					, (hide ? null : dmPoint)
					, (hide ? null : coord)
					, (hide ? null : marker)
			);
		}
	}

	//Pointのデータセット
	private class DataSet implements Comparable {

		/**
		 * One candidate for correction, pairing a point with its nearest qualifying annotation.
		 * elevation is the parsed annotation number and the value written to the point.
		 */
		DMPoint dmPoint;
		DMAnnotation dmAnnotation;

		double elevation; //注記から取得した高さ
		double diffElev; //点と注記の差分の高さ
		double diffAbs; //点と注記の差分の高さの絶対値
		double dist; //x,yの距離

		DataSet(DMPoint dmPoint, DMAnnotation dmAnnotation, double elevation, double diffElev, double dist) {
			this.dmPoint = dmPoint;
			this.dmAnnotation = dmAnnotation;
			this.elevation = elevation;
			this.diffElev = diffElev;
			this.diffAbs = Math.abs(diffElev);
			this.dist = dist;
		}

		//差の絶対値の大きい順に並べる
		public int compareTo(Object object1) {
			// Orders by diffAbs from largest to smallest; equal diffAbs falls back to dist, larger
			// first, so Arrays.sort lists the worst matches first.
			DataSet dataSet1 = (DataSet) object1;

			if (diffAbs == dataSet1.diffAbs) { //絶対値を見る

				if (dist == dataSet1.dist) {
					return 0;
				}
				else if (dist > dataSet1.dist) {
					return -1;
				}

				//dist大の方を先にする
				return 1;
			}

			if (diffAbs > dataSet1.diffAbs) {
				return -1;
			}

			return 1;
		}
	}

	//TINのデータセット
	private class DataTin implements Comparable {

		DMPoint dmPoint;

		double elevAnnotation; //注記から取得した高さ
		double elevTin; //TINから求めた高さ
		double diffAbs; //差分の高さの絶対値

		DataTin(DMPoint dmPoint, double elevAnnotation, double elevTin) {
			this.dmPoint = dmPoint;
			this.elevAnnotation = elevAnnotation;
			this.elevTin = elevTin;
			// diffAbs is fixed here from the raw TIN height, so clamping in process02 does not
			// affect the order.
			this.diffAbs = Math.abs(elevTin - elevAnnotation);
		}

		//差の絶対値の大きい順に並べる
		public int compareTo(Object object1) {
			// Orders by |elevTin - elevAnnotation| from largest to smallest; ties compare equal.
			DataTin dataTin1 = (DataTin) object1;

			if (diffAbs == dataTin1.diffAbs) { //絶対値を見る
				return 0;
			}
			else if (diffAbs > dataTin1.diffAbs) {
				return -1;
			}

			return 1;
		}
	}

	//PointCheckerの作成
	private PointChecker createPointChecker(boolean[] fgRefer) {

		//サイズを求める

		Rect3d bounds = new Rect3d();
		int numberAll = 0;

		// A null list yields a null checker.
		ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
		if (dmMediatorList == null) return null;
		int listNumber = dmMediatorList.size();

		for (int ix = 0; ix < listNumber; ix++) {
			DMMediator dmMediator = (DMMediator) dmMediatorList.get(ix);
			DMData dmData = dmMediator.getDmData();
			// The grid extent is the union of every DMData bounding box, with Z dropped.
			bounds.union(dmData.getBoundingBox());
			numberAll += dmData.getVertexCount(false);
		}

		Rect2d bounds2d = new Rect2d(bounds.minX, bounds.minY, bounds.maxX, bounds.maxY);
		// The grid is sized from the total vertex count of all data, so with POINT_PER_TILE at 30
		// the number of cells is chosen for about 30 entries each.
		PointChecker checker = new PointChecker(bounds2d, numberAll, POINT_PER_TILE);

		//注記で格子を作成

		for (int ix = 0; ix < listNumber; ix++) {
			DMMediator dmMediator = (DMMediator) dmMediatorList.get(ix);
			DMData dmData = dmMediator.getDmData();

			ArrayList annotationList = dmData.getAnnotation2dList();
			int size = annotationList.size();
			if (size == 0) continue;
			Object[] array = annotationList.toArray();

			for (int iy = 0; iy < size; iy++) {
				DMAnnotation annotation = (DMAnnotation) array[iy];
				// An annotation is registered only if its class is selected, its text is
				// non-empty, and StringUtil.isFloatNumberWithDot accepts the text. Its parsed
				// value becomes the Z of the grid entry.
				if (!fgRefer[annotation.getClassCode()]) continue;

				String text = annotation.getAnnotation();
				if (text == null || text.length() == 0) continue;
				if (!StringUtil.isFloatNumberWithDot(text)) continue;

				//注記の数値
				double elevation = StringUtil.parseDouble(text);

				//格子に登録

				checker.addPoint(annotation.getCoordX(), annotation.getCoordY(), elevation, annotation, false);
			}
		}

		// The annotation object is kept as the source of each grid entry; listupPoint reads it
		// back through point3s.getSource().
		return checker;
	}

	//分類コードの数を数える
	private void countClassCode(int[] codeCountPoint, int[] codeCountAnnotation) {

		// The counts from every DMData are added into the same caller-owned arrays; a null list
		// leaves them all zero.
		ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
		if (dmMediatorList == null) return;
		int listNumber = dmMediatorList.size();

		for (int ix = 0; ix < listNumber; ix++) {
			DMMediator dmMediator = (DMMediator) dmMediatorList.get(ix);
			DMData dmData = dmMediator.getDmData();
			dmData.getClassCodeCountAnnotation(codeCountAnnotation);
			dmData.getClassCodeCountPoint(null, null, codeCountPoint);
		}
	}
}
