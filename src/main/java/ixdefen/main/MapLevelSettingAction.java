/*
 * A menu action that sets the map information level of every open DM. It first warns and stops
 * when no DM data is open. It keeps one MapLevelSettingDialog, created on first use. Because that
 * dialog is modal, setVisible blocks until OK or Cancel. On OK it applies the chosen level to each
 * DM and reports each change, then reloads symbols for that level and redraws.
 */
package ixdefen.main;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import ixdefen.file.dm.DMData;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 * 地図情報レベル設定
 * 開いているDMの地図情報レベルを変更し、その地図情報レベルの記号で表示する。
 */
public class MapLevelSettingAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	static final String MENU_NAME = "地図情報レベル設定";

	private AppMediator appMediator;
	private MapLevelSettingDialog mapLevelSettingDialog;

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public MapLevelSettingAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * ダイアログで地図情報レベルを選び、OKならDMに設定する
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		DMData[] dmDataArray = appMediator.getDmDataArray();
		if (dmDataArray == null || dmDataArray.length == 0) {
			appMediator.showWarningDialog(MENU_NAME, "DMデータがありません");
			return;
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// On first use the dialog is built, packed and centred on the frame. Later uses only reset
		// the OK flag, so an earlier OK cannot carry over, and the dialog keeps its position and
		// last selection.
		if (mapLevelSettingDialog == null) {
			mapLevelSettingDialog = new MapLevelSettingDialog(MENU_NAME, Util.getClassName(), null, appMediator);
			mapLevelSettingDialog.initialize();
			mapLevelSettingDialog.pack();
			mapLevelSettingDialog.setLocationToCenter(landFrame);
		} else {
			mapLevelSettingDialog.initialize();
		}
		mapLevelSettingDialog.setVisible(true);
		if (!mapLevelSettingDialog.isOK()) {
			return;
		}
		int mapLevel = mapLevelSettingDialog.getMapLevel();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + " 地図情報レベル=" + mapLevel);
		for (int i = 0; i < dmDataArray.length; i++) {
			// Read before the change, so the report can show the old and new values.
			int oldLevel = dmDataArray[i].getMapLevel();
			if (changeMapLevel(dmDataArray[i], mapLevel)) {
				landReport.report(Reportable.REPORT, dmDataArray[i].getFileName() + " 地図情報レベルを「" + oldLevel + "」から「" + mapLevel + "」に変更");
			}
		}
		// 記号は地図情報レベルごとに読む
		appMediator.readDmSymbol(mapLevel);
		// Redrawn only after the symbols for the new level are loaded.
		appMediator.updateDraw();
		appMediator.showReportLastRow();
	}

	/**
	 * DMの地図情報レベルを変更する
	 * @param dmData DM
	 * @param mapLevel 地図情報レベル
	 * @return 変更した場合true (同じ場合false)
	 */
	static boolean changeMapLevel(DMData dmData, int mapLevel) {
		// Returning false for an equal level keeps unchanged DMs out of the report. Example: a DM
		// already at 2500 with 2500 chosen is left alone.
		if (dmData.getMapLevel() == mapLevel) {
			return false;
		}
		dmData.changeMapLevel(mapLevel);
		return true;
	}
}
