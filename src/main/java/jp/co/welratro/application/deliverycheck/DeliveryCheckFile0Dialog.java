/*
 * Shows a modal dialog for the file type and quantity check that collects a data folder, a
 * settings CSV with a 3- or 4-column choice, an errors-only report flag and an optional result CSV
 * path. The constructor builds the components and then loads the last stored values through
 * DialogInit before packing. Because the dialog is modal, a caller that clears the flag with
 * initialize and shows it gets control back only after OK or Cancel disposes it; it then reads
 * isOK and the getters. OK first passes checkValid and writes every value back to the default
 * settings. The save and open buttons move the same values to or from a chosen file without
 * closing the dialog.
 */
package jp.co.welratro.application.deliverycheck;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * ファイルの種類・数量チェック の ダイアログ
 */
class DeliveryCheckFile0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the name given to each DialogInit, and as the first argument to
	 * every validation check.
	 */
	private String menuName;
	private DeliveryCheckFrame deliveryCheckFrame;

	/**
	 * Only the OK handler sets this, and only after validation passes. Cancel and initialize clear
	 * it. Closing through the window frame leaves it as it was.
	 */
	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	private final JTextField jTextFieldOpenFolder = new JTextField(30);
	private final JButton jButtonOpenFolder = new JButton("選択...");
	private final JPanel jPanelOpenFolder = new JPanel();
	private final JTextField jTextFieldOpenCsv = new JTextField(30);
	private final JButton jButtonOpenCsv = new JButton("選択...");
	private final JPanel jPanelOpenCsv = new JPanel();
	private final ButtonGroup buttonGroupCsvRow = new ButtonGroup();
	private final JPanel jPanelCsvRow = new JPanel();
	/**
	 * The two radio buttons are exclusive through buttonGroupCsvRow, so isCsvRow3 returning false
	 * means the 4-column choice.
	 */
	private final JRadioButton jRadioButtonCsvRow3 = new JRadioButton("3列");
	private final JRadioButton jRadioButtonCsvRow4 = new JRadioButton("4列");
	private final JCheckBox jCheckBoxReportOnlyError = new JCheckBox("エラーのみをレポートする");
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSaveCsv = new JTextField(30);
	private final JButton jButtonSaveCsv = new JButton("選択...");
	private final JPanel jPanelSaveCsv = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param deliveryCheckFrame フレーム
	 */
	DeliveryCheckFile0Dialog(String menuName, DeliveryCheckFrame deliveryCheckFrame) {
		setTitle(menuName);
		this.menuName = menuName;
		this.deliveryCheckFrame = deliveryCheckFrame;
		// An exception from jbInit is printed, and construction still goes on to load settings and
		// pack.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so the stored values are applied to fully built components, after the
		// 3-column default has been set. pack then sizes the window to the loaded contents.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so setVisible blocks the caller until a handler calls dispose.
		setModal(true);
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("DeliveryCheckFile0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenFolder.setLayout(new BorderLayout(0, 0));
		jPanelOpenFolder.add(new JLabel("データフォルダ "), BorderLayout.WEST);
		jPanelOpenFolder.add(jTextFieldOpenFolder, BorderLayout.CENTER);
		jPanelOpenFolder.add(jButtonOpenFolder, BorderLayout.EAST);
		jButtonOpenFolder.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(false, jTextFieldOpenFolder, deliveryCheckFrame);
			}
		});
		jPanelOpenCsv.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv.add(new JLabel("設定のCSVファイル "), BorderLayout.WEST);
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jButtonOpenCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldOpenCsv, 0, deliveryCheckFrame);
			}
		});
		// One row with as many columns as children: the label and the two radio buttons each get
		// an equal cell.
		jPanelCsvRow.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCsvRow.add(new JLabel("設定のCSVの列数"));
		buttonGroupCsvRow.add(jRadioButtonCsvRow3);
		jPanelCsvRow.add(jRadioButtonCsvRow3);
		// Gives the group a selected button before any settings are read, so isCsvRow3 has a
		// defined answer even with no stored values.
		jRadioButtonCsvRow3.setSelected(true);
		buttonGroupCsvRow.add(jRadioButtonCsvRow4);
		jPanelCsvRow.add(jRadioButtonCsvRow4);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The four rows match the four children added below, so a new input row needs this count
		// raised.
		jPanelSection0.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection0.add(jPanelOpenFolder);
		jPanelSection0.add(jPanelOpenCsv);
		jPanelSection0.add(jPanelCsvRow);
		jPanelSection0.add(jCheckBoxReportOnlyError);
		jPanelCenter.add(jPanelSection0);
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv.add(new JLabel("結果のCSVファイル (空欄の場合 保存しない) "), BorderLayout.WEST);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv, 0, deliveryCheckFrame);
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jPanelSaveCsv);
		jPanelCenter.add(jPanelSection1);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit is created on every call, so nothing read earlier carries into a later
		// save.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			// A null file means the default settings location, used at construction and on OK. A
			// real file comes only from the open and save buttons.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), deliveryCheckFrame);
			}
		}
		// One key list serves both directions: when reading, each component is set from its key,
		// and when writing, its state is stored under that key. The keys are literal strings, so a
		// new input needs a line here, and changing a key stops it matching values saved under the
		// old one.
		dialogInit.updateIni(jTextFieldOpenFolder, "jTextFieldOpenFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		// Each radio button has its own key, so a loaded file sets each button's selection
		// separately.
		dialogInit.updateIni(jRadioButtonCsvRow3, "jRadioButtonCsvRow3", isRead);
		dialogInit.updateIni(jRadioButtonCsvRow4, "jRadioButtonCsvRow4", isRead);
		dialogInit.updateIni(jCheckBoxReportOnlyError, "jCheckBoxReportOnlyError", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
		// Saving happens only after every component has been recorded, so the written file holds
		// the whole form.
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), deliveryCheckFrame);
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします */
	void initialize() {
		// Clears only the flag. The field contents stay as last entered or loaded, so the next
		// showing starts from them.
		isOK = false;
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * データフォルダ
	 * @return String
	 */
	String getOpenFolder() {
		return jTextFieldOpenFolder.getText();
	}

	/**
	 * 設定のCSVファイル
	 * @return String
	 */
	String getOpenCsv() {
		return jTextFieldOpenCsv.getText();
	}

	/**
	 * 3列 の場合true
	 * @return boolean
	 */
	boolean isCsvRow3() {
		return jRadioButtonCsvRow3.isSelected();
	}

	/**
	 * エラーのみをレポートする の場合true
	 * @return boolean
	 */
	boolean isReportOnlyError() {
		return jCheckBoxReportOnlyError.isSelected();
	}

	/**
	 * 結果のCSVファイル (空欄の場合 保存しない)
	 * @return String
	 */
	String getSaveCsv() {
		// Returns the raw text. The label says a blank value means no result file is saved, and
		// checkValid does not test this field.
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Stops at the first failing field, so one OK press shows at most one warning. Only the
		// two inputs are required; the column choice, report flag and result CSV are never
		// checked.
		if (!SwingUtil.checkString(menuName, "データフォルダ", jTextFieldOpenFolder)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "設定のCSVファイル", jTextFieldOpenCsv)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Example: with a parent at (100, 50) sized 800x600 and a 400x300 dialog, the point moves
		// by (200, 150) to (300, 200). On a 1920x1080 screen the clamps leave it there. A dialog
		// wider than the screen makes the upper bound negative, and the max pulls x back to 0.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// With invalid input the dialog stays open and isOK keeps its previous value.
		if (!checkValid()) {
			return;
		}
		// Stores the values to the default settings before closing, so the next construction of
		// this dialog reloads them.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Nothing happens when no file is returned. Otherwise the current values are written
		// without validation, and the dialog stays open.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loads straight into the components with no validation. OK still runs checkValid on
		// whatever was loaded.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
