/*
 * Builds the accessory panel for the file chooser used when DM, JSP or SIMA-DM data is saved. A
 * record-format group of four check boxes shows how the data will be written; initialize fills it
 * from the data being saved. A save group holds the four-way split and backup options, and only
 * these two are loaded from and stored to settings under the title. The normalPanelFlag given to
 * the constructor decides whether the record-format group and the split option are shown at all.
 * The constructor leaves the record-format boxes unchecked, so initialize must run before their
 * getters mean anything.
 */
package ixdefen.file.dm;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;

/**
 * DM(旧DM・JSP・SIMA-DM)を保存するときのファイル選択の付属パネル
 */
public class DMSavePanelNormal extends JPanel {
	private static final long serialVersionUID = 1L;
	private String title;
	// レコードの記録形式と4分割を選べるか
	private boolean normalPanelFlag;

	private final JPanel jPanelMain = new JPanel();
	private final JPanel jPanelRecord = new JPanel();
	private final JCheckBox jCheckBoxContourTo3D = new JCheckBox("等高線を3次元座標レコードで記録する");
	private final JCheckBox jCheckBoxPointHasCoord = new JCheckBox("点(E5)の座標を座標レコードで記録する");
	private final JCheckBox jCheckBoxTypicalPointZero = new JCheckBox("代表点の座標値をゼロで記録する");
	private final JCheckBox jCheckBoxAttributeValueSpace = new JCheckBox("属性数値を空白で記録する");
	private final JPanel jPanelOption = new JPanel();
	/**
	 * Added to the panel only when normalPanelFlag is true, but its state is still read and saved
	 * by updateIni either way.
	 */
	private final JCheckBox jCheckBoxDivide4 = new JCheckBox("図郭を4分割して4ファイルに保存する");
	private final JCheckBox jCheckBoxBackup = new JCheckBox("既存のファイルを.bakにする");
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * @param title 設定の保存に使う名前
	 * @param normalPanelFlag レコードの記録形式と4分割を選べるようにするか
	 */
	public DMSavePanelNormal(String title, boolean normalPanelFlag) {
		super();
		this.title = title;
		this.normalPanelFlag = normalPanelFlag;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Loads the saved split and backup choices after jbInit, so they replace the defaults set
		// there.
		updateIni(true);
	}

	private void jbInit() throws Exception {
		this.setBorder(BorderFactory.createEtchedBorder());
		jPanelMain.setLayout(new BorderLayout(0, 0));
		jPanelRecord.setBorder(new TitledBorder(null, "レコードの記録形式", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// One row for each of the four record-format boxes.
		jPanelRecord.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelRecord.add(jCheckBoxContourTo3D);
		jPanelRecord.add(jCheckBoxPointHasCoord);
		jPanelRecord.add(jCheckBoxTypicalPointZero);
		jPanelRecord.add(jCheckBoxAttributeValueSpace);
		jPanelOption.setBorder(new TitledBorder(null, "保存", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOption.setLayout(new GridLayout(2, 1, 0, 0));
		// Backup starts checked; a saved value read in the constructor replaces this.
		jCheckBoxBackup.setSelected(true);
		// Without normalPanelFlag the NORTH region stays empty and the save group holds only the
		// backup box.
		if (normalPanelFlag) {
			jPanelMain.add(jPanelRecord, BorderLayout.NORTH);
			jPanelOption.add(jCheckBoxDivide4);
		}
		jPanelOption.add(jCheckBoxBackup);
		jPanelMain.add(jPanelOption, BorderLayout.CENTER);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("DMSavePanelNormal");
			}
		});
		jPanelSouth.add(jButtonHelp);
		jPanelMain.add(jPanelSouth, BorderLayout.SOUTH);
		this.add(jPanelMain, null);
	}

	/**
	 * 設定を読み込む(isRead=true)、保存する(isRead=false)。
	 * レコードの記録形式は保存するデータの形式を initialize で受け取るので保存しない。
	 */
	public void updateIni(boolean isRead) {
		DialogInit dialogInit = new DialogInit(title);
		if (isRead) {
			dialogInit.readFile();
		}
		dialogInit.updateIni(jCheckBoxDivide4, "jCheckBoxDivide4", isRead);
		dialogInit.updateIni(jCheckBoxBackup, "jCheckBoxBackup", isRead);
		if (!isRead) {
			dialogInit.saveFile();
		}
	}

	/**
	 * 保存するデータの記録形式を設定する
	 * @param isJspSimaDm JSP・SIMA-DMなら属性数値は常に空白
	 */
	public void initialize(boolean contourIs3DRecord, boolean pointHasCoordRecord, boolean typicalPointZero,
		boolean attributeValueSpace, boolean isJspSimaDm) {
		// All four boxes are set on every call, so values left from an earlier save do not carry
		// over.
		jCheckBoxContourTo3D.setSelected(contourIs3DRecord);
		jCheckBoxPointHasCoord.setSelected(pointHasCoordRecord);
		jCheckBoxTypicalPointZero.setSelected(typicalPointZero);
		// For JSP or SIMA-DM the box is forced on and disabled. For example,
		// attributeValueSpace=false with isJspSimaDm=true gives a checked, greyed box. For other
		// data it follows attributeValueSpace and is enabled again, so the user can change it.
		jCheckBoxAttributeValueSpace.setSelected(attributeValueSpace || isJspSimaDm);
		jCheckBoxAttributeValueSpace.setEnabled(!isJspSimaDm);
	}

	/**
	 * These getters return the boxes' state at the time of the call, including any change the user
	 * made after initialize.
	 */
	public boolean isContourTo3D() {
		return jCheckBoxContourTo3D.isSelected();
	}

	public boolean pointHasCoordRecord() {
		return jCheckBoxPointHasCoord.isSelected();
	}

	public boolean isTypicalPointZero() {
		return jCheckBoxTypicalPointZero.isSelected();
	}

	public boolean isAttributeValueSpace() {
		return jCheckBoxAttributeValueSpace.isSelected();
	}

	public boolean isDivide4() {
		// Guarded by normalPanelFlag because the hidden box can still hold a checked state loaded
		// from settings.
		return normalPanelFlag && jCheckBoxDivide4.isSelected();
	}

	public boolean isBackup() {
		return jCheckBoxBackup.isSelected();
	}
}
