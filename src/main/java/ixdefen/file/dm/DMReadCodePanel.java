/*
 * Accessory panel for the DM open dialog that lets the user read every class code or only the
 * codes listed in a chosen CSV file. When the panel is built, its radio buttons and CSV path are
 * restored from settings stored under the title. They are saved again only when a caller invokes
 * updateIni(false). getSelected turns the current choice into a class-code selection array, or
 * into null when all codes are wanted.
 */
package ixdefen.file.dm;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.util.SimpleReport;

/**
 * DMを読み込むときのファイル選択の付属パネル。読み込む分類コードを選ぶ。
 * 分類コードは2列目に分類コードを書いたCSVファイルで指定する。
 */
public class DMReadCodePanel extends JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Passed to DialogInit as the name under which this panel's settings are read and saved.
	 */
	private String title;

	private final JPanel jPanelMain = new JPanel();
	private final JPanel jPanelCode = new JPanel();
	private final JRadioButton jRadioButtonAll = new JRadioButton("すべての分類コード");
	private final JRadioButton jRadioButtonCsv = new JRadioButton("分類コードのCSVファイルで指定");
	private final ButtonGroup buttonGroupCode = new ButtonGroup();
	private final JPanel jPanelCsv = new JPanel();
	private final JTextField jTextFieldCsv = new JTextField();
	private final JButton jButtonCsv = new JButton("選択...");
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonHelp = new JButton("ヘルプ");

	public DMReadCodePanel(String title) {
		super();
		this.title = title;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after jbInit so that restored values override the default All selection set while
		// the panel is built.
		updateIni(true);
	}

	private void jbInit() throws Exception {
		this.setBorder(BorderFactory.createEtchedBorder());
		jPanelMain.setLayout(new BorderLayout(0, 0));
		jPanelCode.setBorder(new TitledBorder(null, "読み込む分類コード", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three rows: the two radio buttons, then the CSV path field with its browse button.
		jPanelCode.setLayout(new GridLayout(3, 1, 0, 0));
		buttonGroupCode.add(jRadioButtonAll);
		buttonGroupCode.add(jRadioButtonCsv);
		jRadioButtonAll.setSelected(true);
		jPanelCode.add(jRadioButtonAll);
		jPanelCode.add(jRadioButtonCsv);
		jPanelCsv.setLayout(new BorderLayout(0, 0));
		jTextFieldCsv.setColumns(16);
		jButtonCsv.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The CSV radio is selected only when selectOpenCsv returns true, so a false
				// result leaves the current mode unchanged.
				if (DialogOpen.selectOpenCsv(true, jTextFieldCsv, 0, DMReadCodePanel.this)) {
					jRadioButtonCsv.setSelected(true);
				}
			}
		});
		jPanelCsv.add(jTextFieldCsv, BorderLayout.CENTER);
		jPanelCsv.add(jButtonCsv, BorderLayout.EAST);
		jPanelCode.add(jPanelCsv);
		jPanelMain.add(jPanelCode, BorderLayout.CENTER);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("DMReadCodePanel");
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
		if (isRead) {
			// The stored settings must be loaded before the controls are filled from them.
			dialogInit.readFile();
		}
		dialogInit.updateIni(jRadioButtonAll, "jRadioButtonAll", isRead);
		dialogInit.updateIni(jRadioButtonCsv, "jRadioButtonCsv", isRead);
		dialogInit.updateIni(jTextFieldCsv, "jTextFieldCsv", isRead);
		if (!isRead) {
			// Writes only after all three controls have been copied into dialogInit.
			dialogInit.saveFile();
		}
	}

	/**
	 * 読み込む分類コード(添字が分類コード)。すべてなら null。
	 * CSVファイルが読めないときや有効な分類コードが無いときも null(すべて)
	 */
	public boolean[] getSelected() {
		if (!jRadioButtonCsv.isSelected()) {
			return null;
		}
		// The path is taken from the text field as typed, so a path edited by hand is used even
		// when the browse button was never pressed.
		return DMClassCodeUtil.readClassCodeCsvFile(new File(jTextFieldCsv.getText()), new SimpleReport(), false);
	}
}
