/*
 * Runs a figure-kind check over DM data. After the dialog is accepted, it reports the chosen data
 * source and figure kinds, then takes DM data either read from the DM files listed under a folder
 * or from the DM data already open. For each data it walks the top-level groups and their direct
 * child groups, and adds an entry to checkInfo for every element whose figure kind is flagged in
 * the dialog. The dialog is created once and kept, and process02 through process11 read their
 * settings from it, so processDialog must have run first.
 */
package ixdefen.main.dm;

import java.io.File;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMGroup;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTuple;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * 図形区分チェック
 */
public class DMFigureKindCheck0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "図形区分チェック";
	// 図形区分　ダイアログ
	private DMFigureKindCheck0Dialog dmFigureKindCheck0Dialog;

	/**
	 *
	 * コンストラクタ
	 *
	 * @param	withDialog	付きのとき，ダイアログが開く
	 * @param	appMediator	アプリケーション中継
	 */
	public DMFigureKindCheck0Action(boolean withDialog, AppMediator appMediator) {
		super(MENU_NAME, withDialog, appMediator);

	}

	/**
	 * ダイアログ処理
	 *
	 * @return true:OK false:cancel
	 */
	@Override
	public boolean processDialog() {
		LandFrame landFrame = appMediator.getLandFrame();
		// Only the first call packs and centers the dialog; later calls keep its size and position
		// and just reset the accepted flag.
		if (dmFigureKindCheck0Dialog == null) {
			dmFigureKindCheck0Dialog = new DMFigureKindCheck0Dialog(menuName, appMediator);
			dmFigureKindCheck0Dialog.initialize();
			dmFigureKindCheck0Dialog.pack();
			dmFigureKindCheck0Dialog.setLocationToCenter(landFrame);
		} else {
			dmFigureKindCheck0Dialog.initialize();
		}
		dmFigureKindCheck0Dialog.setVisible(true);
		if (!dmFigureKindCheck0Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * 実行　処理00
	 *
	 * @param checkInfo チェック情報
	 * @param orgCheckInfo チェック情報　関係情報　マッチングの原典となるもの．
	 * @param _boundsLL 緯度経度のバウンダリー
	 * @return true 処理継続，false　中断
	 *
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo orgCheckInfo, Rect3d _boundsLL) {
		// Returns true in every case, including when no data is found, so a warning from process03
		// never stops the caller.
		process01(checkInfo, orgCheckInfo);
		return true;
	}

	/**
	 * 実行　処理01
	 *
	 * @param checkInfo
	 * @param orgCheckInfo
	 */
	private void process01(CheckInfo checkInfo, CheckInfo orgCheckInfo) {
		process02(checkInfo, orgCheckInfo);
	}

	/**
	 * 実行　処理02
	 *
	 * @param checkInfo
	 * @param orgCheckInfo
	 */
	private void process02(CheckInfo checkInfo, CheckInfo orgCheckInfo) {

		boolean isDMDataStorage = dmFigureKindCheck0Dialog.isDmDataStorage();
		boolean isDMDataMemory = dmFigureKindCheck0Dialog.isDmDataMemory();
		landReport.report(Reportable.REPORT, "フォルダ指定 = " + isDMDataStorage);
		landReport.report(Reportable.REPORT, "開いているDM = " + isDMDataMemory);

		// One flag per figure kind 0 to 99, filled by the dialog; each true index is reported with
		// its name.
		boolean[] b = new boolean[100];
		dmFigureKindCheck0Dialog.getFigureKind(b);
		for (int i = 0; i < b.length; i++) {
			if (b[i]) {
				String figureName = DMInfo.getFigureName(i);
				landReport.report(Reportable.REPORT, "対象の図形区分 = " + i + " " + figureName);
			}
		}
		process03(checkInfo);

	}

	/**
	 * 実行　処理03
	 *
	 * @param checkInfo
	 */
	private void process03(CheckInfo checkInfo) {
		boolean isDMDataStorage = dmFigureKindCheck0Dialog.isDmDataStorage();
		boolean isDMDataMemory = dmFigureKindCheck0Dialog.isDmDataMemory();
		if (isDMDataStorage) {
			// フォルダチェック
			String folder = dmFigureKindCheck0Dialog.getOpenDm();
			// An empty path ends the check with a warning before any file is touched.
			if (folder == null || folder.length() == 0) {
				landReport.report(Reportable.WARNING, "DMの入力ファイルが指定されていません");
				return;
			}
			File folderFile = new File(folder);
			if (!folderFile.exists()) {
				landReport.report(Reportable.WARNING, folder + "　ファイルがありません");
				return;
			}
			// 入力フォルダ下のDMファイルリストを作る
			File[] dmFiles = DMFileUtil.listupDmFiles(folderFile, landReport);
			// Only a null list is treated as no files; an empty array just makes the loop below do
			// nothing.
			if (dmFiles == null) {
				landReport.report(Reportable.WARNING, folderFile.getAbsolutePath() + "に.dmあるいは.kihがありません");
				return;
			}
			// DMを読み込む
			for (int i = 0; i < dmFiles.length; i++) {
				DMData aDMData = DMReadAction.createDmData(dmFiles[i], appMediator);
				// Files that yield no DMData are skipped without a report.
				if (aDMData != null) {
					landReport.report(Reportable.REPORT, "リード " + dmFiles[i].getAbsolutePath());
					process04(aDMData, checkInfo);
				}
			}
		} else {
			DMData[] dmDataArray = appMediator.getDmDataArray();
			if (dmDataArray == null || dmDataArray.length == 0) {
				landReport.report(Reportable.WARNING, "開いてあるDMデータがありません");
				return;
			}
			for (int i = 0; i < dmDataArray.length; i++) {
				DMData aDMData = dmDataArray[i];
				landReport.report(Reportable.REPORT, "チェック " + aDMData.getFileName());
				process04(aDMData, checkInfo);
			}
		}
	}

	/**
	 * 実行　処理04
	 *
	 * @param dmData
	 * @param checkInfo 　チェック情報
	 */
	private void process04(DMData dmData, CheckInfo checkInfo) {
		process10(dmData, checkInfo);
	}

	/**
	 * 実行　処理10
	 *
	 * @param dmData
	 * @param checkInfo 　チェック情報
	 */
	private void process10(DMData dmData, CheckInfo checkInfo) {
		// Flags are re-read for each DMData; a figure kind outside 0 to 99 would throw
		// ArrayIndexOutOfBoundsException when used as an index below.
		boolean[] b = new boolean[100];
		dmFigureKindCheck0Dialog.getFigureKind(b);
		// 2階層，グループ
		DMGroup[] childrenHierarchyLevel2 = dmData.getDmGroupArrayShallow();
		if (childrenHierarchyLevel2 == null || childrenHierarchyLevel2.length == 0) {
			return;
		}
		// Entry numbering restarts for each DMData, and the first entry gets 1, so numbers are
		// unique only within one data.
		consecutiveChecked = 0;
		int countCheckedElem = 0;
		for (int i = 0; i < childrenHierarchyLevel2.length; i++) {
			// 要素取得
			DMElem[] elems2 = childrenHierarchyLevel2[i].getDmElemArrayShallow();
			if (elems2 != null) {
				for (int i1 = 0; i1 < elems2.length; i1++) {
					if (b[elems2[i1].getFigureKind()]) {
						process11(dmData, childrenHierarchyLevel2[i], elems2[i1], checkInfo);
						countCheckedElem++;
					}
				}
			}
			// 3階層，グループ
			DMGroup[] childrenHierarchyLevel3 = childrenHierarchyLevel2[i].getDmGroupArrayShallow();
			if (childrenHierarchyLevel3 != null) {
				for (int j1 = 0; j1 < childrenHierarchyLevel3.length; j1++) {
					DMElem[] elems3 = childrenHierarchyLevel3[j1].getDmElemArrayShallow();
					if (elems3 != null) {
						for (int k1 = 0; k1 < elems3.length; k1++) {
							if (b[elems3[k1].getFigureKind()]) {
								process11(dmData, childrenHierarchyLevel3[j1], elems3[k1], checkInfo);
								countCheckedElem++;
							}
						}
					}
				}
			}
		}
		// The count is reported only when at least one element matched.
		if (countCheckedElem > 0) {
			landReport.report(Reportable.REPORT, " 該当する要素数 = " + Fmt.insertComma(countCheckedElem));
		}
	}

	/**
	 * 実行　処理11
	 *
	 * @param dmData
	 * @param dmGroup
	 * @param elem
	 * @param checkInfo
	 */
	private void process11(DMData dmData, DMGroup dmGroup, DMElem elem, CheckInfo checkInfo) {

		// ラジオボタン　フォルダ指定対象
		boolean isDMDataStorage = dmFigureKindCheck0Dialog.isDmDataStorage();
		// ラジオボタン　開いているDM 対象
		boolean isDMDataMemory = dmFigureKindCheck0Dialog.isDmDataMemory();
		int classCode = elem.getClassCode();
		int layerLevel = elem.getLayerLevelInt();
		int figureKind = elem.getFigureKind();

		String comment = "要素" + " " + dmData.getFileName();
		comment += " 分類コード=" + classCode;
		comment += " 階層レベル=" + layerLevel;
		comment += " 図形区分=" + figureKind;
		comment += " " + DMInfo.getFigureName(figureKind);

		// In open-DM mode the entry carries the DMPolyline itself, otherwise the built Polyline3d;
		// the marker is the first point, and the Polyline3d is passed as the last argument in both
		// cases.
		if (elem instanceof DMPolyline) {
			DMPolyline elemPolyline = (DMPolyline) elem;
			Polyline3d polyline3d = elemPolyline.createPolyline3d();
			Point3d mark3d = elemPolyline.getFirstPoint3d();

			consecutiveChecked++;
			checkInfo.addInfo(consecutiveChecked, comment, isDMDataMemory ? elemPolyline : polyline3d, mark3d, polyline3d);
		} else if (elem instanceof DMTuple) {
			DMTuple elemTuple = (DMTuple) elem;
			Point3d tuple3d = elemTuple.createPoint3d();

			consecutiveChecked++;
			// Same pattern for point elements: the DMTuple itself in open-DM mode, otherwise its
			// Point3d, which also serves as the marker.
			checkInfo.addInfo(consecutiveChecked, comment, isDMDataMemory ? elemTuple : tuple3d, tuple3d);
		} else {
			// Other element types get only a diagnostic line and no entry, yet process10 still
			// counts them in countCheckedElem, so the reported total can exceed the number of
			// entries.
			Chk.wrt("DMFigureKindCheck0Action::process10 not yet dmElem " + elem);
		}
	}
}
