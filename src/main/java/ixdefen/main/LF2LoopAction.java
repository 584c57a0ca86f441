/*
 * For every loaded 地籍フォーマット2000 dataset, rebuilds the 小字 and 大字 loops with LF2Polygon, reports
 * their counts and adds each loop to the confirm list. It also refreshes the loop display in the
 * dataset's 3D scene when one exists. processDialog stops with a warning when no data is loaded
 * and otherwise asks for confirmation. process00 then does the work, updating the progress fields
 * for each dataset and checking measureCanceled after each one.
 */
package ixdefen.main;

import java.util.ArrayList;

import ixdefen.file.lf2.LF2Data;
import ixdefen.file.lf2.LF2Field;
import ixdefen.file.lf2.LF2Polygon;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.LF2Scene;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * 大字・小字の範囲作成
 * 筆・長狭物図形をつないで、小字ごと・大字ごとの範囲(ループ)を作成し、表示する。
 * 作成した範囲は地番配置で小字名・大字名を配置する範囲になる。
 */
public class LF2LoopAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	static final String MENU_NAME = "大字・小字の範囲作成";

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public LF2LoopAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	@Override
	public boolean processDialog() {
		// Returns false when the list is null or empty, so process00 can assume at least one
		// dataset.
		ArrayList lf2MediatorList = appMediator.getLf2MediatorList();
		if (lf2MediatorList == null || lf2MediatorList.size() == 0) {
			appMediator.showWarningDialog(MENU_NAME, "地籍フォーマット2000のデータがありません");
			return false;
		}
		return appMediator.showConfirmDialog(MENU_NAME,
				"筆・長狭物図形から大字・小字の範囲を作成して表示します\n"
				+ "(大字コード・小字コードが0の筆は除きます)");
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		ArrayList lf2MediatorList = appMediator.getLf2MediatorList();
		// Resetting the counter makes confirm entries number from 1 for each run, continuously
		// across all datasets.
		consecutiveConfirm = 0;
		measureCountAll = lf2MediatorList.size();
		for (int i = 0; i < lf2MediatorList.size(); i++) {
			measureCountCurrent = i;
			LF2Mediator lf2Mediator = (LF2Mediator) lf2MediatorList.get(i);
			LF2Data lf2Data = lf2Mediator.getLf2Data();
			measureString0 = lf2Data.getFileName();

			int[] counts = createBigSmall(lf2Data);
			landReport.report(Reportable.REPORT, lf2Data.getFileName() + " 小字の範囲の数=" + counts[0] + " 大字の範囲の数=" + counts[1]);
			addConfirm(lf2Data.getSmallList(), "小字", confirmInfo);
			addConfirm(lf2Data.getBigList(), "大字", confirmInfo);

			LF2Scene lf2Scene = lf2Mediator.getLf2Scene();
			if (lf2Scene != null) {
				lf2Scene.setBigSmallLoop(lf2Data, true, appMediator.getOffsetVector());
			}
			// Cancellation is checked only after the current dataset has been fully rebuilt,
			// reported and redrawn.
			if (measureCanceled) {
				break;
			}
		}
		return true;
	}

	/**
	 * 筆・長狭物図形から小字と大字の範囲を作り直す (前の範囲は消える)
	 * @param lf2Data データ
	 * @return {小字の範囲の数, 大字の範囲の数}
	 */
	static int[] createBigSmall(LF2Data lf2Data) {
		// processCreate replaces the dataset's small and big lists, so the counts are read
		// afterwards and describe only the new loops.
		LF2Polygon lf2Polygon = new LF2Polygon(lf2Data);
		lf2Polygon.processCreate(true, true);
		return new int[] { lf2Data.getSmallList().size(), lf2Data.getBigList().size() };
	}

	/** 作成した範囲を確認リストに加える */
	private void addConfirm(ArrayList list, String kind, CheckInfo confirmInfo) {
		for (int i = 0; i < list.size(); i++) {
			LF2Field field = (LF2Field) list.get(i);
			Polyline3d polyline3d = field.getPolyline3d();
			Point3d point = polyline3d.getFirstPoint();
			// A 小字 entry shows both the 大字 and 小字 names; a 大字 entry shows only the 大字 name.
			String name = (field.getFieldType() == LF2Field.FIELD_TYPE_SMALL)
					? field.getBigName() + " " + field.getSmallName() : field.getBigName();
			// AppOpt.hide receives the count before the increment (0 for the first entry) and
			// addInfo receives it after (1). A hidden entry passes null for the field, point and
			// polyline, so it keeps only its text. The area is shown as an absolute value with 2
			// decimals.
			boolean isHide = AppOpt.hide(consecutiveConfirm++);
			confirmInfo.addInfo(consecutiveConfirm,
					kind + " 大字コード=" + field.getBigCode() + " 小字コード=" + field.getSmallCode() + " " + name
							+ " 面積=" + Fmt.fmt(Math.abs(polyline3d.getArea2D()), 2) + "m2",
					isHide ? null : field, isHide ? null : point, isHide ? null : polyline3d);
		}
	}
}
