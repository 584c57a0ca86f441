/*
 * Finds faulty slopes in 3D DM data. Every upper-edge line (figure kind 11) is compared, point by
 * point, with the nearest point on a lower-edge line (figure kind 12) that has the same class code
 * and lies within the search distance. Upper points that are not higher than that lower point are
 * flagged, and so are points whose slope angle is greater than the maximum. processDialog
 * (interactive) or initializeDialog (batch) must create the dialog before process00 runs, because
 * process00 reads every setting from that dialog. It passes the selected polylines to checkSlope,
 * which adds numbered results to a CheckInfo.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDataUtil;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMPolylineUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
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

/**
 * 法面の傾斜チェック
 * ３次元の法面の上端(図形区分11)の各点と、最寄りの同じ分類コードの下端(図形区分12)の点とを比べ、
 * 上端が下端より高くない所と、傾斜角が指定より大きい所を検出する
 */
public class DMSlopeCheckAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	public static final String MENU_NAME = "法面の傾斜チェック";

	/** 上端の図形区分 */
	private static final int FIGURE_KIND_UPPER = 11;

	/** 下端の図形区分 */
	private static final int FIGURE_KIND_LOWER = 12;

	/** 標高値なし */
	private static final double UNDEF_Z = -999.0;

	/** ダイアログ */
	private DMSlopeCheckDialog dmSlopeCheckDialog;

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public DMSlopeCheckAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	/**
	 * ダイアログを表示する
	 * @return OKならtrue
	 */
	@Override
	public boolean processDialog() {
		// A null array means there is no DM data. The message is shown and false is returned, so
		// no check runs.
		DMData[] dmDataArray = appMediator.getDmDataArrayForCheck();
		if (dmDataArray == null) {
			OkHelpDialog.showDialog(menuName, "DMデータがありません", "DMSlopeCheckDialog", appMediator.getLandFrame());
			return false;
		}
		appMediator.popReportPanel();
		createDialog(null, dmDataArray);
		// The dialog is modal, so setVisible blocks until OK or Cancel disposes it. isOK therefore
		// reflects the button that was pressed.
		dmSlopeCheckDialog.setVisible(true);
		return dmSlopeCheckDialog.isOK();
	}

	/**
	 * ダイアログを設定ファイルで初期化する (バッチ処理用)
	 * @param file 設定ファイル
	 * @param reportable 出力先
	 */
	void initializeDialog(File file, Reportable reportable) {
		// This is the batch path. No dialog is shown, and the settings are taken from the given
		// file.
		super.measureInitialize();
		DMData[] dmDataArray = appMediator.getDmDataArrayForCheck();
		if (dmDataArray == null) {
			return;
		}
		createDialog(file, dmDataArray);
	}

	/**
	 * ダイアログを作る(2回目以降は分類コードの要素数を更新する)
	 */
	private void createDialog(File file, DMData[] dmDataArray) {
		// The array is indexed by class code (0 to 9999) and receives the number of polylines for
		// each code. The dialog uses it to build its class-code selection list.
		int[] lineCount = new int[10000];
		DMDataUtil.getClassCodeCountPolyline(dmDataArray, lineCount);
		boolean extendDm = appMediator.isExtendDm();
		LandFrame landFrame = appMediator.getLandFrame();
		// On the first call the constructor builds the dialog and already reads the file, or the
		// default settings when file is null. Later calls only refresh the counts and clear the OK
		// flag, and they reread the file only for batch use.
		if (dmSlopeCheckDialog == null) {
			dmSlopeCheckDialog = new DMSlopeCheckDialog(MENU_NAME, Util.getClassName(), file, lineCount, extendDm, appMediator);
			dmSlopeCheckDialog.initialize(lineCount, extendDm);
			dmSlopeCheckDialog.pack();
			dmSlopeCheckDialog.setLocationToCenter(landFrame);
		} else {
			dmSlopeCheckDialog.initialize(lineCount, extendDm);
			if (file != null) {
				dmSlopeCheckDialog.updateIni(true, file);
			}
		}
	}

	@Override
	public boolean process00(CheckInfo checked1, CheckInfo checked2, CheckInfo confirm, Rect3d rect3d, GeoStateEdit edit) {
		DMData[] dmDataArray = appMediator.getDmDataArrayForCheck();
		if (dmDataArray == null) {
			return true;
		}
		// The array is indexed by class code. The slope option selects exactly 6101 and 6102;
		// otherwise the codes chosen in the selection dialog are used.
		boolean[] target = new boolean[10000];
		if (dmSlopeCheckDialog.isTargetSlope()) {
			target[6101] = true;
			target[6102] = true;
		} else {
			dmSlopeCheckDialog.getTargetCode(target);
		}
		DMPolyline[] polylines = DMDataUtil.gatherDmPolyline(target, dmDataArray);
		// null means no polyline has a target code. A warning is reported, but true is still
		// returned.
		if (polylines == null) {
			landReport.report(Reportable.WARNING, "該当する面・線要素がありません");
			return true;
		}
		double searchDistance = dmSlopeCheckDialog.getSearchDistance();
		boolean checkReverse = dmSlopeCheckDialog.isCheckReverse();
		boolean checkAngle = dmSlopeCheckDialog.isCheckAngle();
		double angleMax = dmSlopeCheckDialog.getAngleMax();
		landReport.report(Reportable.REPORT, "上端から下端を探す距離 = " + Fmt.fmt(searchDistance, 3) + " m");
		landReport.report(Reportable.REPORT, (checkReverse ? " ■" : " □") + " 上端が下端より高くない");
		landReport.report(Reportable.REPORT, (checkAngle ? " ■" : " □") + " 傾斜角が " + Fmt.fmt(angleMax, 1) + " 度より大きい");
		// Each result is added to checked1 as a numbered entry. The count reported below is the
		// number of entries added.
		int count = checkSlope(polylines, searchDistance, checkReverse, checkAngle, angleMax, checked1);
		if (count == 0) {
			landReport.report(Reportable.GOODNEWS, "法面の傾斜の誤りはありません");
		} else {
			landReport.report(Reportable.WARNING, "法面の傾斜の誤りが" + count + "個あります");
		}
		CheckedReadAction.appendStatusOK(checked1, dmSlopeCheckDialog.getOkListCsv(), checked2, appMediator);
		if (dmSlopeCheckDialog.isReport()) {
			checked1.report(landReport);
		}
		return true;
	}

	/**
	 * ３次元の上端の各点から指定距離以内で最寄りの、同じ分類コードの３次元の下端の点を求め、
	 * 上端が下端より高くない点、傾斜角(度)が最大を超える点を上端の線ごとにまとめて検出する
	 * @param polylines 面・線
	 * @param searchDistance 上端から下端を探す距離(m)
	 * @param checkReverse 上端が下端より高くない所を検出する
	 * @param checkAngle 傾斜角が大きい所を検出する
	 * @param angleMax 傾斜角の最大(度)
	 * @param checkInfo 検出結果の追加先
	 * @return 検出数
	 */
	static int checkSlope(DMPolyline[] polylines, double searchDistance, boolean checkReverse, boolean checkAngle,
			double angleMax, CheckInfo checkInfo) {
		// 分類コードごとの下端
		HashMap<Integer, ArrayList<DMPolyline>> lowerMap = new HashMap<Integer, ArrayList<DMPolyline>>();
		// Lower edges are grouped by class code so that an upper edge is only ever matched against
		// lower edges of its own code.
		for (int i = 0; i < polylines.length; i++) {
			DMPolyline polyline = polylines[i];
			if (!isSlopeLine(polyline, FIGURE_KIND_LOWER)) {
				continue;
			}
			ArrayList<DMPolyline> list = lowerMap.get(polyline.getClassCode());
			if (list == null) {
				list = new ArrayList<DMPolyline>();
				lowerMap.put(polyline.getClassCode(), list);
			}
			list.add(polyline);
		}
		// One tile is built for each class code, from that code's lower edges only. It is built
		// lazily at the first upper edge of that code and reused for every later one.
		HashMap<Integer, CheckSegmentTile> tileMap = new HashMap<Integer, CheckSegmentTile>();
		int count = 0;
		Point3d near = new Point3d();
		for (int i = 0; i < polylines.length; i++) {
			DMPolyline upper = polylines[i];
			if (!isSlopeLine(upper, FIGURE_KIND_UPPER) || !lowerMap.containsKey(upper.getClassCode())) {
				continue;
			}
			CheckSegmentTile tile = tileMap.get(upper.getClassCode());
			if (tile == null) {
				ArrayList<DMPolyline> list = lowerMap.get(upper.getClassCode());
				tile = DMPolylineUtil.createCheckSegmentTile(list.toArray(new DMPolyline[list.size()]));
				tileMap.put(upper.getClassCode(), tile);
			}
			double[] x = upper.getX();
			double[] y = upper.getY();
			double[] z = upper.getZ();
			int reverseCount = 0;
			Point3d reversePoint = null;
			double reverseHeight = 0.0;
			int steepCount = 0;
			Point3d steepPoint = null;
			double steepAngle = 0.0;
			for (int k = 0; k < upper.getCount(); k++) {
				// A point is skipped if its own height is undefined, if nothing is found within
				// searchDistance, or if the point found has an undefined height. Such points count
				// toward neither result.
				if (z[k] <= UNDEF_Z || tile.pickNearestByCircle(x[k], y[k], searchDistance, near) == null || near.z <= UNDEF_Z) {
					continue;
				}
				// The height difference is vertical and the distance is horizontal. For example,
				// upper (0,0,10) and lower (0.5,0,7) give height 3 and distance 0.5.
				double height = z[k] - near.z;
				double distance = Math.sqrt((near.x - x[k]) * (near.x - x[k]) + (near.y - y[k]) * (near.y - y[k]));
				// Non-positive heights are counted here and then skipped. Because of the continue,
				// they never reach the angle test, even when checkReverse is false.
				if (height <= 0.0) {
					// The first point, or any lower height, replaces the kept one, so the most
					// negative difference wins. For example, -0.2 followed by -0.5 keeps -0.5.
					if (reverseCount++ == 0 || height < reverseHeight) {
						reverseHeight = height;
						reversePoint = new Point3d(x[k], y[k], z[k]);
					}
					continue;
				}
				// Continuing the example, atan2(3, 0.5) is about 80.5 degrees, which exceeds the
				// default maximum of 80 and is flagged. A distance of 0 gives 90 degrees.
				double angle = Math.toDegrees(Math.atan2(height, distance));
				if (angle > angleMax) {
					if (steepCount++ == 0 || angle > steepAngle) {
						steepAngle = angle;
						steepPoint = new Point3d(x[k], y[k], z[k]);
					}
				}
			}
			// Each upper line yields at most one entry per check. The entry reports how many
			// points were found and is located at the worst point.
			if (checkReverse && reverseCount > 0) {
				count = addSlope(upper, "上端が下端より高くない点 " + reverseCount + "個 最大の差(m)=" + Fmt.fmt(reverseHeight, 3),
						reversePoint, count, checkInfo);
			}
			if (checkAngle && steepCount > 0) {
				count = addSlope(upper, "傾斜角が大きい点 " + steepCount + "個 最大の傾斜角(度)=" + Fmt.fmt(steepAngle, 1),
						steepPoint, count, checkInfo);
			}
		}
		return count;
	}

	/**
	 * 指定の図形区分の、削除されていない３次元の線か
	 */
	private static boolean isSlopeLine(DMPolyline polyline, int figureKind) {
		// A line needs at least two points, in addition to being undeleted, 3D and of the given
		// figure kind.
		return !polyline.isDeleted() && polyline.is3D() && polyline.getFigureKind() == figureKind && polyline.getCount() >= 2;
	}

	/**
	 * 検出結果を追加する
	 * @return 追加後の検出数
	 */
	private static int addSlope(DMPolyline upper, String message, Point3d point, int count, CheckInfo checkInfo) {
		// hide receives the count before it is incremented, while the entry is numbered after it.
		// The first entry is therefore hide(0), numbered 1, and the method returns 1. When hide is
		// true, no polyline or point is attached to the entry.
		boolean hide = AppOpt.hide(count++);
		checkInfo.addInfo(count, upper.getFileName() + " : " + message + " " + DMInfo.getCodeName(upper) + " "
				+ Fmt.getCoord(point, hide), hide ? null : upper, hide ? null : point);
		return count;
	}
}
