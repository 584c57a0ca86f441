/*
 * Provides a Swing panel for choosing one of three DXF entity types for a TIN export through
 * grouped radio buttons, and remembers the choice between runs. The buttons are built first, then
 * their selected states are read from the settings store named by title under the section
 * TINDxfWritePanel. updateIni(false) writes the states back, initialize restores a default if
 * nothing ended up selected, and the is-methods report the current choice.
 */
package ixdefen.file.dxf;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogInit;

/**
 * TINをDXFに書き出すときのエンティティの選択パネル(3DFACE、POLYLINE、LINE)
 * 選択はタイトル名の設定ファイルに保存する
 */
public class TINDxfWritePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Identifies the settings store that updateIni reads and saves.
	 */
	private String title;

	private final JRadioButton jRadioButton3DFACE = new JRadioButton("3DFACE(三角形の面)");
	private final JRadioButton jRadioButtonPOLYLINE = new JRadioButton("POLYLINE(三角形の閉じた線)");
	private final JRadioButton jRadioButtonLINE = new JRadioButton("LINE(三角形の辺)");
	private final ButtonGroup buttonGroupEntity = new ButtonGroup();

	public TINDxfWritePanel(String title) {
		this.title = title;
		// The buttons must exist before updateIni(true), which overwrites the default 3DFACE
		// selection with the stored one.
		jbInit();
		updateIni(true);
	}

	private void jbInit() {
		setBorder(BorderFactory.createEtchedBorder());
		JPanel jPanelEntity = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelEntity.setBorder(new TitledBorder(null, "DXFのエンティティ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The group keeps the three choices mutually exclusive.
		buttonGroupEntity.add(jRadioButton3DFACE);
		buttonGroupEntity.add(jRadioButtonPOLYLINE);
		buttonGroupEntity.add(jRadioButtonLINE);
		jRadioButton3DFACE.setSelected(true);
		jPanelEntity.add(jRadioButton3DFACE);
		jPanelEntity.add(jRadioButtonPOLYLINE);
		jPanelEntity.add(jRadioButtonLINE);
		add(jPanelEntity);
	}

	/**
	 * 設定ファイルの読み書き
	 * @param isRead trueなら読み込み、falseなら保存
	 */
	public void updateIni(boolean isRead) {
		DialogInit dialogInit = new DialogInit(title, "TINDxfWritePanel");
		if (isRead) {
			// Reading loads the file before the buttons are updated, while saving updates the
			// values first and writes the file last.
			dialogInit.readFile();
		}
		dialogInit.updateIni(jRadioButton3DFACE, "jRadioButton3DFACE", isRead);
		dialogInit.updateIni(jRadioButtonPOLYLINE, "jRadioButtonPOLYLINE", isRead);
		dialogInit.updateIni(jRadioButtonLINE, "jRadioButtonLINE", isRead);
		if (!isRead) {
			dialogInit.saveFile();
		}
	}

	/**
	 * 表示前の初期化　どれも選ばれていなければ3DFACEにする
	 */
	public void initialize() {
		// Stored values can leave every button unselected, so this puts the default back.
		if (!is3DFACE() && !isPOLYLINE() && !isLINE()) {
			jRadioButton3DFACE.setSelected(true);
		}
	}

	public boolean is3DFACE() {
		return jRadioButton3DFACE.isSelected();
	}

	public boolean isPOLYLINE() {
		return jRadioButtonPOLYLINE.isSelected();
	}

	public boolean isLINE() {
		return jRadioButtonLINE.isSelected();
	}
}
