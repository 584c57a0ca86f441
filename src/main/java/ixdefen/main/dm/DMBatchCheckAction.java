/*
 * Runs several checks from the check menus one after another and merges their check lists into a
 * single list. The constructor registers each check action in a fixed order, with an optional
 * initializer that loads its settings without a dialog and a runner that performs it; that order
 * gives the indices shared with DMBatchCheckDialog. processDialog shows the selection dialog, then
 * process00 runs each selected check through runCheck in the calling thread. It merges any new
 * check list the check registered with appMediator. Progress and cancellation come from the
 * running check, and a cancel ends the loop.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;

import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.WelraTroAction;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 * 一括チェック
 * チェック1・チェック2のメニューのチェックのうち選んだものを、それぞれ前回OKした設定で続けて行い、
 * 各チェックのチェックリストをまとめて一つのチェックリストにする。
 */
public class DMBatchCheckAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "一括チェック";

	/** ダイアログを表示しないで設定を読み込む (false ならそのチェックは行わない) */
	private interface Initializer {
		boolean initialize(File file);
	}

	/** 一括チェックで行うチェック */
	private static class CheckItem {
		/**
		 * Held as Object. Its simple class name becomes the key given to the dialog, and runCheck
		 * tests it for MeasurableAction to drive progress.
		 */
		final Object action;
		final String name;
		final Initializer initializer;
		final Runnable runner;

		CheckItem(Object action, String name, Initializer initializer, Runnable runner) {
			this.action = action;
			this.name = name;
			this.initializer = initializer;
			this.runner = runner;
		}
	}

	/**
	 * Each item's position is the index passed to dmBatchCheckDialog.isSelected, so the order of
	 * the add calls defines the dialog's rows.
	 */
	private final ArrayList<CheckItem> checkList = new ArrayList<CheckItem>();

	/**
	 * Built on the first processDialog and reused afterwards.
	 */
	private DMBatchCheckDialog dmBatchCheckDialog;

	/**
	 * コンストラクタ。メニューに加えたのと同じチェックのインスタンスを受け取る
	 * @param standardCheckAction 標準チェック (キー種別9以外では null)
	 */
	public DMBatchCheckAction(
			DMStandardCheckAction standardCheckAction,
			DMCodeAction codeCheckAction,
			DMNearCheckAction nearCheckAction,
			DMSheetCheckAction sheetCheckAction,
			DMSheetCheck2Action sheetCheck2Action,
			DMContourCheckAction contourCheckAction,
			DMContourCheck2Action contourCheck2Action,
			DMContour3DCheckAction contour3DCheckAction,
			DMShootCheck0Action shootCheck0Action,
			DMShootCheck1Action shootCheck1Action,
			DMNodeCheck0Action nodeCheck0Action,
			DMNodeCheck1Action nodeCheck1Action,
			DMNetworkCheckAction networkCheckAction,
			DMNetworkCheck2Action networkCheck2Action,
			DMIncludeOverlapAction includeOverlapAction,
			DMOverlapCheckAction overlapCheckAction,
			DMOverlapCheck2Action overlapCheck2Action,
			DMOverlapHiddenAction overlapHiddenAction,
			DMPolygonOverlapAction polygonOverlapAction,
			DMIntersectionAction intersectionAction,
			DMParallelAction parallelAction,
			DM3DCheckAction check3DAction,
			DM3DCheck2Action check3D2Action,
			DMRoadCheckAction roadCheckAction,
			DMRoadCheck2Action roadCheck2Action,
			DMRiverCheckAction riverCheckAction,
			DMBreaklineAction breaklineAction,
			DMHouseCheckAction houseCheckAction,
			DMPointCheckAction pointCheckAction,
			DMDirectionCheckAction directionCheckAction,
			DMSameTermAction sameTermAction,
			DMProjectionCheckAction projectionCheckAction,
			DMCheckHiddenKindAction checkHiddenKindAction,
			DMHachuresCheckAction hachuresCheckAction,
			DMLengthAction lengthAction,
			DMSlopeCheckAction slopeCheckAction,
			DMAnnotationCheckAction annotationCheckAction,
			DMAnnotationCheck2Action annotationCheck2Action,
			DMAnnotationCheck3Action annotationCheck3Action,
			DMAnnotationPointAction annotationPointAction,
			DMPolygonAnnotationCheckAction polygonAnnotationCheckAction,
			DMPointAnnotationCheckAction pointAnnotationCheckAction,
			DMGroupCheckAction groupCheckAction,
			DMAnnotationDensityAction annotationDensityAction,
			DMMiscCheckAction miscCheckAction,
			AppMediator appMediator) {
		super(MENU_NAME, appMediator);
		// 標準チェックはキー種別9のときだけある
		if (standardCheckAction != null) {
			// The lambdas read landReport when they run, not when they are built, so they use the
			// report current at check time.
			add(standardCheckAction, standardCheckAction.getMenuName(), file -> {
					standardCheckAction.initializeDialog(file, landReport);
					return true;
				}, standardCheckAction::process1);
		}
		add(codeCheckAction, codeCheckAction.getMenuName(), file -> {
				codeCheckAction.initializeDialog(file, landReport);
				return true;
			}, codeCheckAction::process0);
		add(nearCheckAction, nearCheckAction.getMenuName(), file -> {
				nearCheckAction.initializeDialog(file, landReport);
				return true;
			}, nearCheckAction::process0);
		add(sheetCheckAction, sheetCheckAction.getMenuName(), file -> {
				sheetCheckAction.initializeDialog(file, landReport);
				return true;
			}, sheetCheckAction::processBatch);
		// Unlike the other entries, this initializer returns initializeDialog's own result, so a
		// false from it skips this check.
		add(sheetCheck2Action, sheetCheck2Action.getMenuName(), file -> sheetCheck2Action.initializeDialog(file, landReport), sheetCheck2Action::process0);
		add(contourCheckAction, contourCheckAction.getMenuName(), file -> {
				contourCheckAction.initializeDialog(file, landReport);
				return true;
			}, contourCheckAction::process0);
		add(contourCheck2Action, contourCheck2Action.getMenuName(), file -> {
				contourCheck2Action.initializeDialog(file, landReport);
				return true;
			}, contourCheck2Action::processBatch);
		add(contour3DCheckAction, contour3DCheckAction.getMenuName(), file -> {
				contour3DCheckAction.initializeDialog(file, landReport);
				return true;
			}, contour3DCheckAction::processBatch);
		add(shootCheck0Action, shootCheck0Action.getMenuName(), file -> {
				shootCheck0Action.initializeDialog(file, landReport);
				return true;
			}, shootCheck0Action::processBatch);
		add(shootCheck1Action, shootCheck1Action.getMenuName(), file -> {
				shootCheck1Action.initializeDialog(file, landReport);
				return true;
			}, shootCheck1Action::processBatch);
		add(nodeCheck0Action, nodeCheck0Action.getMenuName(), file -> {
				nodeCheck0Action.initializeDialog(file, landReport);
				return true;
			}, nodeCheck0Action::process0);
		add(nodeCheck1Action, nodeCheck1Action.getMenuName(), file -> {
				nodeCheck1Action.initializeDialog(file, landReport);
				return true;
			}, nodeCheck1Action::processBatch);
		add(networkCheckAction, networkCheckAction.getMenuName(), file -> {
				networkCheckAction.initializeDialog(file, landReport);
				return true;
			}, networkCheckAction::processBatch);
		add(networkCheck2Action, networkCheck2Action.getMenuName(), file -> {
				networkCheck2Action.initializeDialog(file, landReport);
				return true;
			}, networkCheck2Action::processBatch);
		add(includeOverlapAction, includeOverlapAction.getMenuName(), file -> {
				includeOverlapAction.initializeDialog(file, landReport);
				return true;
			}, includeOverlapAction::process1);
		add(overlapCheckAction, overlapCheckAction.getMenuName(), file -> {
				overlapCheckAction.initializeDialog(file, landReport);
				return true;
			}, overlapCheckAction::processBatch);
		add(overlapCheck2Action, overlapCheck2Action.getMenuName(), file -> {
				overlapCheck2Action.initializeDialog(file, landReport);
				return true;
			}, overlapCheck2Action::process0);
		add(overlapHiddenAction, overlapHiddenAction.getMenuName(), file -> {
				overlapHiddenAction.initializeDialog(file, landReport);
				return true;
			}, overlapHiddenAction::process0);
		add(polygonOverlapAction, polygonOverlapAction.getMenuName(), file -> {
				polygonOverlapAction.initializeDialog(file, landReport);
				return true;
			}, polygonOverlapAction::process1);
		// No initializer, so the intersection check runs without a settings step.
		add(intersectionAction, intersectionAction.getMenuName(), null, intersectionAction::processBatch);
		add(parallelAction, parallelAction.getMenuName(), file -> {
				parallelAction.initializeDialog(file, landReport);
				return true;
			}, parallelAction::process0);
		add(check3DAction, check3DAction.getMenuName(), file -> {
				check3DAction.initializeDialog(file, landReport);
				return true;
			}, check3DAction::process0);
		add(check3D2Action, check3D2Action.getMenuName(), file -> {
				check3D2Action.initializeDialog(file, landReport);
				return true;
			}, check3D2Action::processBatch);
		// The road check likewise has no initializer, while the second road check loads its
		// settings through processDialogForBatch instead of initializeDialog.
		add(roadCheckAction, roadCheckAction.getMenuName(), null, roadCheckAction::processBatch);
		add(roadCheck2Action, roadCheck2Action.getMenuName(), file -> {
				roadCheck2Action.processDialogForBatch(file, landReport);
				return true;
			}, roadCheck2Action::processBatch);
		add(riverCheckAction, riverCheckAction.getMenuName(), file -> {
				riverCheckAction.initializeDialog(file, landReport);
				return true;
			}, riverCheckAction::process0);
		add(breaklineAction, breaklineAction.getMenuName(), file -> {
				breaklineAction.initializeDialog(file, landReport);
				return true;
			}, breaklineAction::processBatch);
		add(houseCheckAction, houseCheckAction.getMenuName(), file -> {
				houseCheckAction.initializeDialog(file, landReport);
				return true;
			}, houseCheckAction::process00);
		add(pointCheckAction, pointCheckAction.getMenuName(), file -> {
				pointCheckAction.initializeDialog(file, landReport);
				return true;
			}, pointCheckAction::process0);
		add(directionCheckAction, directionCheckAction.getMenuName(), file -> {
				directionCheckAction.initializeDialog(file, landReport);
				return true;
			}, directionCheckAction::process0);
		add(sameTermAction, sameTermAction.getMenuName(), file -> {
				sameTermAction.initializeDialog(file, landReport);
				return true;
			}, sameTermAction::processBatch);
		add(projectionCheckAction, projectionCheckAction.getMenuName(), file -> {
				projectionCheckAction.initializeDialog(file, landReport);
				return true;
			}, projectionCheckAction::processBatch);
		add(checkHiddenKindAction, checkHiddenKindAction.getMenuName(), file -> {
				checkHiddenKindAction.initializeDialog(file, landReport);
				return true;
			}, checkHiddenKindAction::processBatch);
		add(hachuresCheckAction, hachuresCheckAction.getMenuName(), file -> {
				hachuresCheckAction.initializeDialog(file, landReport);
				return true;
			}, hachuresCheckAction::processBatch);
		add(lengthAction, lengthAction.getMenuName(), file -> {
				lengthAction.initializeDialog(file, landReport);
				return true;
			}, lengthAction::process0);
		add(slopeCheckAction, slopeCheckAction.getMenuName(), file -> {
				slopeCheckAction.initializeDialog(file, landReport);
				return true;
			}, slopeCheckAction::processBatch);
		add(annotationCheckAction, annotationCheckAction.getMenuName(), file -> {
				annotationCheckAction.initializeDialog(file, landReport);
				return true;
			}, annotationCheckAction::process0);
		add(annotationCheck2Action, annotationCheck2Action.getMenuName(), file -> {
				annotationCheck2Action.initializeDialog(file, landReport);
				return true;
			}, annotationCheck2Action::process0);
		add(annotationCheck3Action, annotationCheck3Action.getMenuName(), file -> {
				annotationCheck3Action.initializeDialog(file, landReport);
				return true;
			}, annotationCheck3Action::process0);
		add(annotationPointAction, annotationPointAction.getMenuName(), file -> {
				annotationPointAction.initializeDialog(file, landReport);
				return true;
			}, annotationPointAction::processBatch);
		add(polygonAnnotationCheckAction, polygonAnnotationCheckAction.getMenuName(), file -> {
				polygonAnnotationCheckAction.initializeDialog(file, landReport);
				return true;
			}, polygonAnnotationCheckAction::processBatch);
		add(pointAnnotationCheckAction, pointAnnotationCheckAction.getMenuName(), file -> {
				pointAnnotationCheckAction.initializeDialog(file, landReport);
				return true;
			}, pointAnnotationCheckAction::processBatch);
		add(groupCheckAction, groupCheckAction.getMenuName(), file -> {
				groupCheckAction.initializeDialog(file, landReport);
				return true;
			}, groupCheckAction::process0);
		add(annotationDensityAction, annotationDensityAction.getMenuName(), file -> {
				annotationDensityAction.initializeDialog(file, landReport);
				return true;
			}, annotationDensityAction::process0);
		add(miscCheckAction, miscCheckAction.getMenuName(), file -> {
				miscCheckAction.initializeDialog(file, landReport);
				return true;
			}, miscCheckAction::process0);
	}

	/**
	 * チェックを加える
	 * @param initializer 設定の読み込み (null なら設定がない)
	 * @param runner チェックを行う (呼んだスレッドで終わるまで行う)
	 */
	private void add(Object action, String name, Initializer initializer, Runnable runner) {
		checkList.add(new CheckItem(action, name, initializer, runner));
	}

	@Override
	public boolean processDialog() {
		// Without DM data for checking, a notice is shown and false is returned before any dialog
		// is built.
		if (appMediator.getDmDataArrayForCheck() == null) {
			OkHelpDialog.showDialog(MENU_NAME, "DMデータがありません", "DMBatchCheckDialog", appMediator.getLandFrame());
			return false;
		}
		LandFrame landFrame = appMediator.getLandFrame();
		if (dmBatchCheckDialog == null) {
			// Names and keys are gathered from checkList in order, so index i in the dialog
			// matches checkList.get(i); each key is the action's simple class name.
			String[] names = new String[checkList.size()];
			String[] keys = new String[checkList.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = checkList.get(i).name;
				keys[i] = checkList.get(i).action.getClass().getSimpleName();
			}
			dmBatchCheckDialog = new DMBatchCheckDialog(MENU_NAME, Util.getClassName(), null, names, keys, appMediator);
			// On first creation, initialize runs before pack so the size fits the contents. Later
			// showings only re-initialize and keep the earlier position.
			dmBatchCheckDialog.initialize();
			dmBatchCheckDialog.pack();
			dmBatchCheckDialog.setLocationToCenter(landFrame);
		} else {
			dmBatchCheckDialog.initialize();
		}
		dmBatchCheckDialog.setVisible(true);
		// The result is the dialog's OK flag as read right after setVisible returns.
		return dmBatchCheckDialog.isOK();
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, GeoStateEdit geoStateEdit) {
		// The total counts every registered check, selected or not. measureCountCurrent is set
		// before the selection test, so progress also advances past unselected items. Example:
		// with 40 items and only item 10 selected, progress reads 10 of 40 while that check runs.
		measureCountAll = checkList.size();
		int countCheck = 0;
		// measureCanceled is tested in the loop header, so a cancel stops the loop before the next
		// item starts.
		for (int i = 0; i < checkList.size() && !measureCanceled; i++) {
			measureCountCurrent = i;
			if (!dmBatchCheckDialog.isSelected(i)) {
				continue;
			}
			CheckItem item = checkList.get(i);
			measureString0 = item.name;
			// The separator and heading are written before runCheck, so a check that is then
			// skipped still leaves its heading in the report.
			landReport.report(Reportable.SEPARATOR, null);
			landReport.report(Reportable.REPORT, "---- " + item.name + " ----");
			// The checked list is read before and after the run, and only a different object
			// afterwards is merged. A check that registers nothing, or leaves the same object in
			// place, contributes nothing here.
			CheckInfo before = appMediator.getCheckInfoChecked();
			if (!runCheck(item)) {
				continue;
			}
			// Counted once its runner has returned, whether or not it produced a new list.
			countCheck++;
			// チェックが登録したチェックリストを加える
			CheckInfo after = appMediator.getCheckInfoChecked();
			if (after != null && after != before) {
				checkInfo.merge(after);
			}
		}
		// Progress reporting is handed back to this action after the loop, since runCheck may have
		// switched the monitor to a single check.
		if (monitorMulti != null) {
			monitorMulti.changeMeasureable(this);
		}
		landReport.report(Reportable.SEPARATOR, null);
		// Reports how many checks actually ran, excluding skipped ones, and the merged list's
		// size. The method returns true even when the loop ended by cancellation.
		landReport.report(Reportable.REPORT, "行ったチェックの数 = " + countCheck + " チェックリストの項目の数 = " + checkInfo.size());
		return true;
	}

	/**
	 * 設定を読み込んでチェックを行う。進捗とキャンセルはそのチェックのもの
	 * @return チェックを行った場合true
	 */
	private boolean runCheck(CheckItem item) {
		// For a check that is a MeasurableAction, measureInitialize is called before its settings
		// are loaded.
		MeasurableAction measurable = null;
		if (item.action instanceof MeasurableAction) {
			measurable = (MeasurableAction) item.action;
			measurable.measureInitialize();
			// Only measurable checks that are not WelraTroAction instances are handed to
			// monitorMulti here.
			if (monitorMulti != null && !(item.action instanceof WelraTroAction)) {
				monitorMulti.changeMeasureable(measurable);
			}
		}
		// The initializer receives a null file, which each lambda passes unchanged to its
		// initializeDialog or processDialogForBatch.
		if (item.initializer != null && !item.initializer.initialize(null)) {
			return false;
		}
		item.runner.run();
		// A cancel inside the check is copied to this action's measureCanceled, which ends the
		// loop in process00. The check itself still counts as run.
		if (measurable != null && measurable.isCanceled()) {
			measureCanceled = true;
		}
		return true;
	}
}
