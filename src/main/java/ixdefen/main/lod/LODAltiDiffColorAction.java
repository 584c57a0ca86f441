/*
 * Menu action that opens a colour chooser preset to the current flag colour and stores the choice
 * in the static setting shared through LODAltiDiffFlagAction.
 */
package ixdefen.main.lod;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JColorChooser;

import ixdefen.main.AppMediator;

/**
 * 2つのLODの標高差の旗(右クリックした点に立てる)の色の設定
 */
public class LODAltiDiffColorAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "LOD標高差の旗の色";

	private final AppMediator appMediator;

	public LODAltiDiffColorAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * 色を選び、これから立てる旗の色にする
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Color color = JColorChooser.showDialog(appMediator.getLandFrame(), MENU_NAME,
				LODAltiDiffFlagAction.getSettingColor());
		// The chooser returns null when cancelled, which keeps the previous colour.
		if (color != null) {
			LODAltiDiffFlagAction.setSettingColor(color);
		}
	}
}
