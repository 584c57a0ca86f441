/*
 * Holds the text height, the lift height and the colour for elevation-difference flags in static
 * fields shared by the whole application. It also offers a menu dialog to edit the two heights and
 * to clear the flags currently shown. The colour is changed only through setSettingColor, which
 * LODAltiDiffColorAction calls, and other code reads the values through the package-private
 * getters. This class does not save the values, so each run starts from 5 m, 10 m and red.
 */
package ixdefen.main.lod;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ixdefen.j3d.Color3fCompensate;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Color3f;

/**
 * 2つのLODの標高差の旗(右クリックした点に立てる)の文字の大きさと持ち上げる高さの設定。
 * 立てた旗を消すこともできる。設定は旗を立てる処理(LODDataNodeAction)が読む
 */
public class LODAltiDiffFlagAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "LOD標高差の旗";

	/** 文字の大きさ(m) */
	private static double settingTextHeight = 5.0;
	/** 文字を持ち上げる高さ(m) */
	private static double settingOffset = 10.0;
	/** 色 */
	private static Color settingColor = Color.RED;

	private final AppMediator appMediator;

	public LODAltiDiffFlagAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * 文字の大きさと持ち上げる高さを入力し、指定があれば立てた旗を消す
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		JTextField jTextFieldTextHeight = new JTextField(String.valueOf(settingTextHeight), 10);
		JTextField jTextFieldOffset = new JTextField(String.valueOf(settingOffset), 10);
		JCheckBox jCheckBoxClear = new JCheckBox("表示している旗を消す");
		JPanel jPanel = new JPanel(new GridLayout(3, 2, 4, 4));
		jPanel.add(new JLabel("文字の大きさ(m)"));
		jPanel.add(jTextFieldTextHeight);
		jPanel.add(new JLabel("文字を持ち上げる高さ(m)"));
		jPanel.add(jTextFieldOffset);
		jPanel.add(jCheckBoxClear);
		// After a failed check, the same panel is shown again so the typed values stay. Cancel or
		// closing the dialog returns without changing anything. The text height must be positive,
		// while the offset may be any number, including zero or negative.
		for (;;) {
			int result = JOptionPane.showConfirmDialog(appMediator.getLandFrame(), jPanel, MENU_NAME,
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
			if (result != JOptionPane.OK_OPTION) {
				return;
			}
			if (SwingUtil.checkPositiveDouble(MENU_NAME, "文字の大きさ(m)", jTextFieldTextHeight)
					&& SwingUtil.checkDouble(MENU_NAME, "文字を持ち上げる高さ(m)", jTextFieldOffset)) {
				break;
			}
		}
		// The settings change only after both checks pass, so parsing here reads text that is
		// already known to be valid.
		settingTextHeight = StringUtil.parseDouble(jTextFieldTextHeight.getText());
		settingOffset = StringUtil.parseDouble(jTextFieldOffset.getText());
		// Clearing happens after the new values are stored, and is skipped when no scene exists.
		if (jCheckBoxClear.isSelected()) {
			TrunkScene trunkScene = appMediator.getTrunkScene();
			if (trunkScene != null) {
				trunkScene.clearAltiDiffFlag();
			}
		}
	}

	/** 文字の大きさ(m) */
	static double getSettingTextHeight() {
		return settingTextHeight;
	}

	/** 文字を持ち上げる高さ(m) */
	static double getSettingOffset() {
		return settingOffset;
	}

	/** 色 */
	static Color3f getSettingColor3f() {
		// A new Color3fCompensate is built from the current colour on each call, so a colour
		// change affects only flags created afterwards.
		return new Color3fCompensate(settingColor);
	}

	static Color getSettingColor() {
		return settingColor;
	}

	static void setSettingColor(Color color) {
		settingColor = color;
	}
}
