/*
 * Runs a menu command that shifts the display of every live part of the chosen feature kinds up or
 * down, across all loaded JPGIS data. actionPerformed gathers the distinct feature names and shows
 * a modal dialog that is built once and refilled on each use. For each selected name it calls
 * incrementUpShift and writes a count line to the report. The drawing is redrawn once after all
 * names are done, with a wait cursor shown in the meantime.
 */
package ixdefen.main.fgd;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.TreeSet;

import javax.swing.AbstractAction;

import ixdefen.file.jpgis.JPGISData;
import ixdefen.file.jpgis.JPGISFeature;
import ixdefen.file.jpgis.JPGISGeom;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.Reportable;

/**
 * 読み込んでいる基盤地図情報(JPGIS-XML)のうち、指定した地物の全ての部品を垂直シフト表示する<br>
 * (DMの「垂直シフト表示」の「分類コード指定」に対応する、地物名を指定する版)
 */
public class FGDUpShiftAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME = "垂直シフト表示(地物指定)";

	private AppMediator appMediator;
	/**
	 * Kept between invocations, so the dialog is created, packed and centred only on first use;
	 * later runs only refill its list.
	 */
	private FGDUpShiftDialog fgdUpShiftDialog;

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public FGDUpShiftAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * メニューの処理
	 */
	public void actionPerformed(ActionEvent e) {
		JPGISData[] jpgisDataArray = appMediator.getJpgisDataArray();
		String[] featureNames = getFeatureNames(jpgisDataArray);
		// A null here covers two cases: no data array at all, and loaded data that holds no
		// feature names.
		if (featureNames == null) {
			appMediator.showWarningDialog(MENU_NAME, "基盤地図情報のデータがありません");
			return;
		}
		appMediator.popReportPanel();

		LandFrame landFrame = appMediator.getLandFrame();
		if (fgdUpShiftDialog == null) {
			fgdUpShiftDialog = new FGDUpShiftDialog(MENU_NAME, appMediator);
			fgdUpShiftDialog.initialize(featureNames);
			fgdUpShiftDialog.pack();
			fgdUpShiftDialog.setLocationToCenter(landFrame);
		} else {
			fgdUpShiftDialog.initialize(featureNames);
		}
		// The dialog is modal (set in its jbInit), so this call blocks until OK or Cancel disposes
		// it; the lines below then read its final state.
		fgdUpShiftDialog.setVisible(true);
		if (!fgdUpShiftDialog.isOK()) {
			return;
		}
		String[] targetNames = fgdUpShiftDialog.getFeatureNames();
		double upShift = fgdUpShiftDialog.getShiftValue();

		appMediator.messageToStatusbar(null);
		// The previous cursor is saved so that the finally block restores it even if reporting or
		// shifting throws.
		Cursor cursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
			for (int i = 0; i < targetNames.length; i++) {
				int count = incrementUpShift(jpgisDataArray, targetNames[i], upShift);
				// A selected name that matches no live feature returns 0 and produces no report
				// line.
				if (count > 0) {
					landReport.report(Reportable.REPORT, count + "個の" + targetNames[i] + "について" + upShift + "mだけ垂直シフト表示しました");
				}
			}
			landReport.report(Reportable.REPORT, MENU_NAME + "終了");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.updateDraw();
			appMediator.showReportLastRow();
		} finally {
			landFrame.setCursor(cursor);
		}
	}

	/**
	 * 読み込んでいるデータの地物名の一覧 (重複なし、並べ替え済み)
	 * @param jpgisDataArray 基盤地図情報のデータ (null 可)
	 * @return 地物名、無い場合 null
	 */
	static String[] getFeatureNames(JPGISData[] jpgisDataArray) {
		if (jpgisDataArray == null) {
			return null;
		}
		// TreeSet drops names repeated across data sets and orders them in natural String order,
		// so the dialog list is sorted and free of duplicates.
		TreeSet<String> names = new TreeSet<String>();
		for (int i = 0; i < jpgisDataArray.length; i++) {
			String[] featureNames = jpgisDataArray[i].getFeatureName();
			if (featureNames != null) {
				for (int j = 0; j < featureNames.length; j++) {
					names.add(featureNames[j]);
				}
			}
		}
		if (names.isEmpty()) {
			return null;
		}
		return names.toArray(new String[names.size()]);
	}

	/**
	 * 地物名が一致する削除されていない地物の、削除されていない全ての部品の表示を上げる
	 * @param jpgisDataArray 基盤地図情報のデータ
	 * @param featureName 地物名 (要素名)
	 * @param upShift 上げる量(m)、負なら下げる
	 * @return 上げた地物の数
	 */
	static int incrementUpShift(JPGISData[] jpgisDataArray, String featureName, double upShift) {
		int count = 0;
		// A fresh set for each name, compared by JPGISGeom equality. A part shared by features of
		// two selected names is therefore shifted once per name; with a shift of 1.0 it moves 2.0
		// in total.
		HashSet<JPGISGeom> done = new HashSet<JPGISGeom>();
		for (int i = 0; i < jpgisDataArray.length; i++) {
			JPGISFeature[] features = jpgisDataArray[i].getFeatureArrayAlive();
			if (features == null) {
				continue;
			}
			for (int j = 0; j < features.length; j++) {
				if (!featureName.equals(features[j].getLocalName())) {
					continue;
				}
				JPGISGeom[] geoms = features[j].getJpgisGeomsAlive();
				if (geoms == null) {
					continue;
				}
				for (int k = 0; k < geoms.length; k++) {
					// 地物どうしで共有する部品も一度だけ上げる
					if (done.add(geoms[k])) {
						geoms[k].incrementUpShift(upShift);
					}
				}
				// Counts features, not parts. A feature whose parts were all already shifted
				// through another feature is still counted.
				count++;
			}
		}
		return count;
	}
}
