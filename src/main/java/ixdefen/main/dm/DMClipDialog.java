/*
 * A modal dialog lets the user pick one reference polygon class code, a processing mode (check
 * only, delete outside, delete inside) and options, and hands them back through getters after it
 * closes. The combo lists only class codes with a positive count, and getSelectedCode maps the
 * chosen row back to its code through the same count array, kept in a field. Settings are loaded
 * from the default store on construction, written back when OK is pressed, and can be saved to or
 * loaded from a chosen file. Callers call initialize before each showing and read isOK once the
 * modal display returns.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import ixdefen.file.dm.DMInfo;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.ErrorLog;

/** DMクリップダイアログ */
class DMClipDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Set to true only by the OK button; initialize and Cancel reset it, and closing the window
	 * leaves it unchanged.
	 */
	private boolean isOK = false;

	/**
	 * Kept from the last initCodeCombo call so that getSelectedCode can rebuild the mapping from
	 * combo row to class code.
	 */
	private int[] codeCount;

	private AppMediator appMediator;

	private final JComboBox jComboBoxCode = new JComboBox();
	private final JRadioButton jRadioButtonProcessCheck = new JRadioButton();
	private final JRadioButton jRadioButtonProcessClipOut = new JRadioButton();
	private final JRadioButton jRadioButtonProcessClipIn = new JRadioButton();
	private final JCheckBox jCheckBoxKeepE1 = new JCheckBox();
	private final JCheckBox jCheckBoxReport = new JCheckBox();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOption = new JPanel();
	private final ButtonGroup buttonGroupProcess = new ButtonGroup();
	private final JPanel jPanelCode = new JPanel();
	private final JPanel jPanelProcess = new JPanel();
	private final GridLayout gridLayout1 = new GridLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JCheckBox jCheckBoxKeepE7 = new JCheckBox();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	
	
	/**
	クリップダイアログを構築する。
	 */
	DMClipDialog(String title, int[] codeCount, boolean isExtendCode,
			AppMediator appMediator) {
		this.setTitle(title);
		this.appMediator = appMediator;
		try {
			// Exceptions during layout are printed and construction continues.
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.initCodeCombo(codeCount, isExtendCode);
		// Runs after the combo is filled, so the stored code can be applied to its items.
		this.updateIni(true, null);
	}

	/**
	 * Component初期化
	 */
	private void jbInit() throws Exception {
		jPanelOption.setBorder(new TitledBorder(null, "オプション",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Modal, so the caller's show blocks until OK, Cancel or close disposes the dialog, and
		// isOK can be read right after.
		this.setModal(true);
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				processButtonOK();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		jCheckBoxReport.setText("レポートパネル出力");
		jPanelCode.setBorder(new TitledBorder(null, "参照ポリゴンの分類コード",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jCheckBoxKeepE1.setText("データタイプが面(E1)と建物はポリゴン外を残す");
		jPanelProcess.setBorder(new TitledBorder(null, "処理",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelProcess.setLayout(gridLayout1);
		jRadioButtonProcessCheck.setSelected(true);
		jRadioButtonProcessCheck.setText("ポリゴンの確認表示のみ");
		jRadioButtonProcessClipOut.setText("ポリゴンの外側を削除する");
		jRadioButtonProcessClipIn.setText("ポリゴンの内側を削除する");
		gridLayout1.setColumns(1);
		gridLayout1.setRows(3);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jCheckBoxKeepE7.setText("注記(E7)(8173以外)は削除しない");
		// The group keeps the three process modes mutually exclusive; check-only is selected at
		// start.
		buttonGroupProcess.add(jRadioButtonProcessCheck);
		buttonGroupProcess.add(jRadioButtonProcessClipOut);
		buttonGroupProcess.add(jRadioButtonProcessClipIn);
		jPanelCode.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelCode.add(jComboBoxCode);
		jPanelProcess.add(jRadioButtonProcessCheck, null);
		jPanelProcess.add(jRadioButtonProcessClipOut, null);
		jPanelProcess.add(jRadioButtonProcessClipIn, null);
		jPanelOption.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelOption.add(jCheckBoxKeepE1);
		jPanelOption.add(jCheckBoxKeepE7);
		jPanelOption.add(jCheckBoxReport);
		jPanelCenter.setLayout(new BorderLayout(0, 0));
		jPanelCenter.add(jPanelCode, BorderLayout.NORTH);
		jPanelCenter.add(jPanelProcess, BorderLayout.CENTER);
		jPanelCenter.add(jPanelOption, BorderLayout.SOUTH);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("DMClipDialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/** 設定更新処理 */
	private void updateIni(boolean isInput, File iniFile) {
		// One method serves both directions: with isInput true the file is read first and each
		// control takes its stored value; with false each control's value is stored and the file
		// is written afterwards. A null file selects the no-argument read or save.
		DialogInit dmClipInit = new DialogInit(this.getTitle());
		if (isInput) {
			if (iniFile == null)
				dmClipInit.readFile();
			else
				dmClipInit.readFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
		}
		
		dmClipInit.updateIni(jComboBoxCode, "分類コード", " ", isInput);
		dmClipInit.updateIni(jRadioButtonProcessCheck, isInput);
		dmClipInit.updateIni(jRadioButtonProcessClipOut, isInput);
		dmClipInit.updateIni(jRadioButtonProcessClipIn, isInput);
		dmClipInit.updateIni(jCheckBoxKeepE1, isInput);
		dmClipInit.updateIni(jCheckBoxKeepE7, isInput);
		dmClipInit.updateIni(jCheckBoxReport, isInput);

		if (!isInput) {
			if (iniFile == null)
				dmClipInit.saveFile();
			else
				dmClipInit.saveFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
		}
	}

	/** DM配置数の集計結果から分類コードコンボ内容の初期化 */
	void initialize(int[] codeCount, boolean isExtendCode) {
		initCodeCombo(codeCount, isExtendCode);
		isOK = false;
	}

	/** DM配置数の集計結果から分類コードコンボ内容の初期化 */
	private void initCodeCombo(int[] codeCount, boolean isExtendCode) {
		// The current selection's text, taken with a space delimiter, is kept before clearing, and
		// selectStringItem then reselects a matching item in the rebuilt list.
		String initSelectCode = DialogInit.getFistString(jComboBoxCode,
				" ");
		jComboBoxCode.removeAllItems();
		// Only codes with a positive count get a row, in ascending code order, which
		// getSelectedCode relies on.
		for (int i = 0; i < codeCount.length; i++) {
			if (codeCount[i] <= 0)
				continue;
			jComboBoxCode.addItem("分類コード=" + i + " 個数=" + codeCount[i] + " "
					+ DMInfo.getCodeName(i, true, isExtendCode));
		}
		DialogInit.selectStringItem(jComboBoxCode, " ", initSelectCode);
		this.codeCount = codeCount;
	}

	/** OKボタン押下判定 */
	boolean isOK() {
		return isOK;
	}

	/** 選択されている分類コードの返却 */
	int getSelectedCode() {
		int selectedIndex = jComboBoxCode.getSelectedIndex();
		int countIndex = 0;
		// Walks the positive counts in the same order as the combo rows: with counts at codes 5
		// and 9, row 0 gives 5 and row 1 gives 9. No selection (index -1) or a row past the list
		// matches nothing and returns -1 after logging.
		for (int i = 0; i < codeCount.length; i++) {
			if (codeCount[i] <= 0)
				continue;
			if (countIndex == selectedIndex)
				return i;
			countIndex++;
		}
		ErrorLog.println("DMClipDialog::getSelectedCode index="
				+ selectedIndex);
		return -1;
	}

	/** 選択結果判定 */
	boolean isKeepE1() {
		return jCheckBoxKeepE1.isSelected();
	}
	boolean isKeepE7() {
		return jCheckBoxKeepE7.isSelected();
	}

	/** 選択結果判定 */
	boolean isProcessCheck() {
		return jRadioButtonProcessCheck.isSelected();
	}

	/** 選択結果判定 */
	boolean isProcessClipOut() {
		return jRadioButtonProcessClipOut.isSelected();
	}

	/** 選択結果判定 */
	boolean isProcessClipIn() {
		return jRadioButtonProcessClipIn.isSelected();
	}

	/** レポートパネル出力判定 */
	boolean isReport() {
		return jCheckBoxReport.isSelected();
	}

	/** 親ウインドウの真ん中に表示 */
	void setLocationToCenter(JFrame parent) {
		Dimension pSize = this.getSize();
		Dimension fSize = parent.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		Point p = parent.getLocation();
		// Centers on the parent, then clamps to the screen: a parent at (100,100) of size 800x600
		// and a 400x300 dialog give (300,250); a result past the right or bottom edge is pulled
		// back, and a negative one is set to 0.
		p.translate((fSize.width - pSize.width) / 2,
				(fSize.height - pSize.height) / 2);
		p.x = Math.max(0, Math.min(p.x, screenSize.width
				- this.getSize().width));
		p.y = Math.max(0, Math.min(p.y, screenSize.height
				- this.getSize().height));
		this.setLocation(p.x, p.y);
	}

	/** OKボタン押下時の処理 */
	private void processButtonOK() {
		// The current choices become the stored defaults before closing, so the next dialog starts
		// with them.
		this.updateIni(false, null);
		isOK = true;
		dispose();
	}

	/** キャンセルボタン押下時の処理 */
	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	/** 設定をファイル出力 */
	private void processButtonInitSave() {
		// A null file means the chooser was cancelled, so nothing is saved.
		File iniFile = DialogInit.getFileSave(this.getTitle(), this);
		if (iniFile == null)
			return;

		this.updateIni(false, iniFile);
	}

	/** 設定をファイル取り込み */
	private void processButtonInitOpen() {
		File iniFile = DialogInit.getFileOpen(this.getTitle(), this);
		if (iniFile == null)
			return;

		this.updateIni(true, iniFile);
	}
}
