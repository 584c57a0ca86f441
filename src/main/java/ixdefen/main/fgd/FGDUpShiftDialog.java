/*
 * Modal dialog that lets the user pick one or more feature names and enter a vertical shift in
 * metres, with the shift value stored under the menu name. The caller runs initialize with the
 * current names, shows the dialog, and reads isOK, getFeatureNames and getShiftValue after it
 * closes. OK runs the checks and saves the setting before closing. The two settings buttons read
 * or write a file the user chooses.
 */
package ixdefen.main.fgd;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 垂直シフト表示(地物指定) の ダイアログ
 */
class FGDUpShiftDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set true only by a validated OK. Cancel, closing the window, or initialize leaves or sets it
	 * false.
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
	/**
	 * Filled only by initialize; it starts empty until the caller provides names.
	 */
	private final DefaultListModel<String> listModelFeatureName = new DefaultListModel<String>();
	private final JList<String> jListFeatureName = new JList<String>(listModelFeatureName);
	private final JScrollPane jScrollPaneFeatureName = new JScrollPane(jListFeatureName);
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldShiftValue = new JTextField(10);
	private final JPanel jPanelShiftValue = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	FGDUpShiftDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit, so a stored shift value replaces the "1.0" default set there before
		// the size is packed.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so setVisible(true) blocks the caller until dispose runs.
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
				DialogHelp.processHelp("FGDUpShiftDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jScrollPaneFeatureName.setBorder(new TitledBorder(null, "地物(複数選択可)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jScrollPaneFeatureName.setPreferredSize(new Dimension(360, 120));
		jPanelSection0.setBorder(new TitledBorder(null, "対象", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jScrollPaneFeatureName);
		jPanelCenter.add(jPanelSection0);
		jPanelShiftValue.setLayout(new BorderLayout(0, 0));
		jPanelShiftValue.add(new JLabel("シフトする量(m、上が正) "), BorderLayout.WEST);
		jPanelShiftValue.add(jTextFieldShiftValue, BorderLayout.CENTER);
		// Default used when no stored value exists; updateIni in the constructor may overwrite it.
		jTextFieldShiftValue.setText("1.0");
		jPanelSection1.setBorder(new TitledBorder(null, "シフト", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jPanelShiftValue);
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
		// The menu name is the settings key, so this dialog's settings are kept apart from other
		// dialogs'.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			// Reading must happen before the field is updated, and saving after, so the field and
			// the file stay in step.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Only the shift value is stored. The feature selection depends on the loaded data and is
		// rebuilt by initialize.
		dialogInit.updateIni(jTextFieldShiftValue, "jTextFieldShiftValue", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします<br>読み込んでいる基盤地図情報の地物名を一覧に入れます
	 * @param featureNames 地物名 */
	void initialize(String[] featureNames) {
		// Cleared so that an OK from a previous showing does not carry over when this one is
		// cancelled.
		isOK = false;
		// Clearing first keeps names from earlier data out of the list; it also drops the previous
		// selection.
		listModelFeatureName.clear();
		for (int i = 0; i < featureNames.length; i++) {
			listModelFeatureName.addElement(featureNames[i]);
		}
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * シフトする量(m、上が正)
	 * @return double
	 */
	double getShiftValue() {
		// Only meaningful after checkValid has accepted the text, which OK requires before isOK
		// becomes true.
		return StringUtil.parseDouble(jTextFieldShiftValue.getText());
	}

	/**
	 * 選択された地物名
	 * @return String[]
	 */
	String[] getFeatureNames() {
		// Returns the selection in list index order, which is the sorted order given to
		// initialize.
		java.util.List<String> list = jListFeatureName.getSelectedValuesList();
		return list.toArray(new String[list.size()]);
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// A negative index means nothing is selected.
		if (jListFeatureName.getSelectedIndex() < 0) {
			JOptionPane.showMessageDialog(this, "地物(複数選択可)を選択してください", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "シフトする量(m、上が正)", jTextFieldShiftValue)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Centres on the parent. Example: parent at (100,50) sized 800x600 with a 400x300 dialog
		// gives an offset of (200,150), placing it at (300,200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps to the screen. On a 1920-wide screen a 400-wide dialog at x=1900 moves to 1520.
		// If the dialog is wider than the screen, the result is x=0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		if (!checkValid()) {
			return;
		}
		// Saved before closing so the next construction of this dialog restores the value.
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
		// A null file skips the save, leaving the settings unchanged.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
