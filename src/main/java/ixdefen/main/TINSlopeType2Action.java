/*
 * Splits every triangle of the displayed terrain TIN into slope bands for the chosen type. For
 * each band it reports the triangle count, the plan area and the share of the total, and it shows
 * each non-empty band as its own coloured TIN in group 1. processDialog gets the slope type from a
 * reused dialog, and process00 then runs process01. process01 removes the TINs shown by the
 * previous run before adding new ones, so repeated runs replace the display rather than stack.
 */
package ixdefen.main;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.tree.DefaultTreeModel;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointStatic;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

/**
 * TIN傾斜色表示変更(全点)
 * 表示されている地形のTINの全ての三角形を、選んだ傾斜の区分で分けて色分け表示し、
 * 区分毎の三角形の数と面積をレポートに出す。選んだ区分はTINの傾斜の区分(TriPointStatic)にも設定する。
 */
public class TINSlopeType2Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "TIN傾斜色表示変更(全点)";

	/** 表示するTINのグループ */
	private static final int TIN_GROUP_ID = 1;

	/** 表示するTINのソース種別 */
	private static final int TIN_SOURCE_TYPE = 21;

	private TINSlopeType2Dialog tinSlopeType2Dialog;

	/** 前回表示したTIN (次の実行で消す) */
	private final ArrayList<TINMediator> tinMediatorList = new ArrayList<TINMediator>();

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public TINSlopeType2Action(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	/**
	 * ダイアログを表示し、OKで閉じられたかどうかを返す。
	 */
	@Override
	public boolean processDialog() {
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is created, packed and centred only on first use. Later runs reuse it with
		// its last inputs and only clear the OK flag.
		if (tinSlopeType2Dialog == null) {
			tinSlopeType2Dialog = new TINSlopeType2Dialog(MENU_NAME, appMediator);
			tinSlopeType2Dialog.initialize();
			tinSlopeType2Dialog.pack();
			tinSlopeType2Dialog.setLocationToCenter(landFrame);
		} else {
			tinSlopeType2Dialog.initialize();
		}
		tinSlopeType2Dialog.setVisible(true);
		// Read after setVisible returns, so the result reflects how the dialog was closed.
		return tinSlopeType2Dialog.isOK();
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		process01();
		return true;
	}

	private void process01() {
		int slopeType = tinSlopeType2Dialog.getSlopeType();
		ArrayList triPointList = new ArrayList(100000);
		// getTriPoint fills the list and returns how many triangles it added. Zero stops with a
		// warning before any earlier display is removed.
		int size = appMediator.getTriPoint(triPointList);
		if (size == 0) {
			landReport.report(Reportable.WARNING, "TINの三角ポリゴンがありません、地形のTINが表示されている状態で実行して下さい");
			return;
		}
		TriPointStatic.setTinSlopeType(slopeType);

		// Example: type 2 gives limits 10, 20, 30 and 45, and so five bands: 0-10, 10-20, 20-30,
		// 30-45 and 45-90 degrees.
		double[] limits = getBandLimits(slopeType);
		ArrayList[] bands = divideIntoBands(triPointList, limits);
		double areaAll = 0.0;
		double[] areas = new double[bands.length];
		for (int i = 0; i < bands.length; i++) {
			areas[i] = getArea2D(bands[i]);
			areaAll += areas[i];
		}

		// 前回の表示を消す
		DefaultTreeModel treeModel = appMediator.getDataManager().getDefaultTreeModel();
		for (TINMediator tinMediator : tinMediatorList) {
			tinMediator.tearDown(treeModel);
		}
		tinMediatorList.clear();

		landReport.report(Reportable.REPORT, "三角ポリゴンの数: " + Fmt.insertComma(size));
		measureCountAll = bands.length;
		for (int i = 0; i < bands.length; i++) {
			measureCountCurrent = i;
			String name = "傾斜 " + getBandName(limits, i);
			// The percentage is left out when the total area is zero, which avoids dividing by
			// zero.
			landReport.report(Reportable.REPORT, " " + name + " 三角ポリゴンの数: " + Fmt.insertComma(bands[i].size())
					+ " 面積: " + Fmt.fmt(areas[i], 1) + "m2"
					+ (areaAll > 0.0 ? " (" + Fmt.fmt(areas[i] * 100.0 / areaAll, 1) + "%)" : ""));
			// An empty band is still reported with a zero count but gets no TIN.
			if (bands[i].isEmpty()) {
				continue;
			}
			TriPoint[] triPoints = (TriPoint[]) bands[i].toArray(new TriPoint[bands[i].size()]);
			TriPointTile triPointTile = TriPointTileUtil.createTriPointTile(triPoints);
			TINMediator.addSceneGraph(TIN_GROUP_ID, triPointTile, TIN_SOURCE_TYPE, getBandColor(i, bands.length),
					name, appMediator);
			// The mediator just registered is taken as the last entry of group 1's list and
			// remembered so the next run can tear it down.
			ArrayList list = appMediator.getTinMediatorList(TIN_GROUP_ID);
			if (list != null && !list.isEmpty()) {
				tinMediatorList.add((TINMediator) list.get(list.size() - 1));
			}
		}
	}

	/**
	 * 傾斜の区分の境界 (度)。区分 i は limits[i-1] 以上 limits[i] 未満 (最後の区分は 90度まで)
	 * @param slopeType 区分の番号 (TriPoint.TIN_SLOPE_TYPE_*)
	 * @return 境界の配列 (区分しない場合は長さ0)
	 */
	static double[] getBandLimits(int slopeType) {
		switch (slopeType) {
		case TriPoint.TIN_SLOPE_TYPE_1:
			return new double[] { 2.0, 8.0, 30.0, 40.0 };
		case TriPoint.TIN_SLOPE_TYPE_2:
			return new double[] { 10.0, 20.0, 30.0, 45.0 };
		case TriPoint.TIN_SLOPE_TYPE_3:
			return new double[] { 10.0, 15.0, 20.0, 25.0, 30.0, 35.0 };
		case TriPoint.TIN_SLOPE_TYPE_4:
			return new double[] { 30.0, 35.0, 40.0 };
		case TriPoint.TIN_SLOPE_TYPE_5:
			return new double[] { 2.0, 10.0 };
		case TriPoint.TIN_SLOPE_TYPE_6:
			return new double[] { 2.0, 15.0, 20.0, 30.0, 45.0 };
		case TriPoint.TIN_SLOPE_TYPE_9:
			return new double[] { 45.0 };
		default:
			return new double[0];
		}
	}

	/**
	 * 傾斜の角度の区分の番号 (下限を含み上限を含まない)
	 * @param degree 傾斜の角度 (度)
	 * @param limits 区分の境界
	 * @return 区分の番号 (0 から limits.length)
	 */
	static int getBandIndex(double degree, double[] limits) {
		// The first boundary the angle falls below decides the band, so an angle equal to a
		// boundary goes to the higher band. With limits 10, 20, 30, 45: 10 gives 1, 25 gives 2,
		// and 45 or more gives 4.
		for (int i = 0; i < limits.length; i++) {
			if (degree < limits[i]) {
				return i;
			}
		}
		return limits.length;
	}

	/**
	 * 三角形を傾斜の区分に分ける。傾斜が求められない三角形(点や線に縮退)は除く。
	 * @param triPointList 三角形
	 * @param limits 区分の境界
	 * @return 区分毎の三角形のリスト
	 */
	static ArrayList[] divideIntoBands(ArrayList triPointList, double[] limits) {
		ArrayList[] bands = new ArrayList[limits.length + 1];
		for (int i = 0; i < bands.length; i++) {
			// The initial capacity assumes an even spread across bands; the lists still grow as
			// needed.
			bands[i] = new ArrayList(triPointList.size() / bands.length + 1);
		}
		for (int i = 0; i < triPointList.size(); i++) {
			TriPoint triPoint = (TriPoint) triPointList.get(i);
			double degree = triPoint.getPlaneSlopeAngleDegree();
			// A negative angle marks a degenerate triangle. It is left out of every band, and so
			// out of the areas and percentages.
			if (degree < 0.0) {
				continue;
			}
			bands[getBandIndex(degree, limits)].add(triPoint);
		}
		return bands;
	}

	/**
	 * 区分の名前 (例 "10-20度")
	 */
	static String getBandName(double[] limits, int index) {
		// With limits 10, 20, 30, 45, index 0 gives "0-10度" and index 4 gives "45-90度".
		String lower = (index == 0) ? "0" : Fmt.fmt(limits[index - 1], 0);
		String upper = (index == limits.length) ? "90" : Fmt.fmt(limits[index], 0);
		return lower + "-" + upper + "度";
	}

	/**
	 * 区分の色。緩い傾斜は緑、急な傾斜は赤
	 */
	private static Color getBandColor(int index, int count) {
		// Hue runs from one third (green) for the first band down to 0 (red) for the last. With
		// five bands, band 2 has ratio 0.5 and hue 1/6, which is yellow. A single band is green.
		float ratio = (count <= 1) ? 0.0f : (float) index / (float) (count - 1);
		return Color.getHSBColor((1.0f - ratio) / 3.0f, 0.8f, 0.9f);
	}

	/**
	 * 三角形の平面の面積の合計
	 */
	private static double getArea2D(ArrayList triPointList) {
		double area = 0.0;
		for (int i = 0; i < triPointList.size(); i++) {
			TriPoint t = (TriPoint) triPointList.get(i);
			// Math.abs keeps each contribution non-negative whatever the vertex order. Only x and
			// y are used, so the sum is plan area, not surface area.
			area += Math.abs(Geom2d.getArea(t.apex0.x, t.apex0.y, t.apex1.x, t.apex1.y, t.apex2.x, t.apex2.y));
		}
		return area;
	}
}
