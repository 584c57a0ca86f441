/*
 * Builds the accessory panel shown beside a file chooser when an index file is saved. Two grouped
 * radio buttons choose between extended DM and old DM, and a help button opens the help for this
 * panel. The constructor lays out the controls, then loads the last choice through updateIni(true)
 * under the given title. The caller reads the choice with isTypeExtend. Nothing in the panel calls
 * updateIni(false), so the choice is stored only when the caller does.
 */
package ixdefen.file.dm;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;

/**
 * インデックスファイルを保存するときのファイル選択の付属パネル。記録形式を選ぶ。
 */
public class DMSavePanelIndex extends JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Name handed to DialogInit each time settings are read or saved; set once in the constructor.
	 */
	private String title;

	private final JPanel jPanelMain = new JPanel();
	private final JPanel jPanelType = new JPanel();
	private final JRadioButton jRadioButtonTypeExtend = new JRadioButton("拡張DM(シフトJIS)");
	private final JRadioButton jRadioButtonTypeNormal = new JRadioButton("旧DM(JIS)");
	private final ButtonGroup buttonGroupType = new ButtonGroup();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonHelp = new JButton("ヘルプ");

	public DMSavePanelIndex(String title) {
		super();
		this.title = title;
		try {
			// A layout failure is only printed, and the constructor still goes on to load
			// settings.
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after jbInit so the stored selection replaces the default selection made there.
		updateIni(true);
	}

	private void jbInit() throws Exception {
		this.setBorder(BorderFactory.createEtchedBorder());
		jPanelMain.setLayout(new BorderLayout(0, 0));
		jPanelType.setBorder(new TitledBorder(null, "インデックスファイルの形式", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelType.setLayout(new GridLayout(2, 1, 0, 0));
		// The group keeps at most one button selected, and the default set next makes one selected
		// from the start, so isTypeExtend returning false means old DM is chosen.
		buttonGroupType.add(jRadioButtonTypeExtend);
		buttonGroupType.add(jRadioButtonTypeNormal);
		jRadioButtonTypeExtend.setSelected(true);
		jPanelType.add(jRadioButtonTypeExtend);
		jPanelType.add(jRadioButtonTypeNormal);
		jPanelMain.add(jPanelType, BorderLayout.CENTER);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("DMSavePanelIndex");
			}
		});
		jPanelSouth.add(jButtonHelp);
		jPanelMain.add(jPanelSouth, BorderLayout.SOUTH);
		this.add(jPanelMain, null);
	}

	/**
	 * 設定を読み込む(isRead=true)、保存する(isRead=false)
	 */
	public void updateIni(boolean isRead) {
		DialogInit dialogInit = new DialogInit(title);
		// Reading loads the file before the controls are updated; saving writes the file only
		// after every control has been updated.
		if (isRead) {
			dialogInit.readFile();
		}
		// Both buttons are kept under their own keys so either selection can be restored.
		dialogInit.updateIni(jRadioButtonTypeExtend, "jRadioButtonTypeExtend", isRead);
		dialogInit.updateIni(jRadioButtonTypeNormal, "jRadioButtonTypeNormal", isRead);
		if (!isRead) {
			dialogInit.saveFile();
		}
	}

	/**
	 * 拡張DMの形式(シフトJIS)で保存するか
	 */
	public boolean isTypeExtend() {
		return jRadioButtonTypeExtend.isSelected();
	}
}
