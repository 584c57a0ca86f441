/*
 * Modal dialog that collects the inputs for building an index file: a DM folder, a plane
 * rectangular coordinate system, three index-record text fields and an output .dmi path. The
 * constructor lays out the components in jbInit, fills them from the default settings file through
 * updateIni, and then packs the window. After the dialog closes, the caller reads isOK and the
 * getters. OK validates the two paths, writes every field back to the default settings file and
 * disposes; Cancel only clears the flag. The save-settings and open-settings buttons send a
 * user-chosen file through the same updateIni mapping.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * インデックスファイル作成 の ダイアログ
 */
class DMIndexFile2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Serves as the window title, as the first argument of every DialogInit created here, and as
	 * the caption for validation warnings and settings file choosers.
	 */
	private String menuName;
	/**
	 * Passed unchanged, together with menuName, to every DialogInit this dialog creates.
	 */
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Set to true only by processButtonOk after validation and saving succeed; initialize and
	 * Cancel set it back to false.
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
	private final TitledBorder titledBorder0 = new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JTextField jTextFieldOpenDm = new JTextField();
	private final JButton jButtonOpenDm = new JButton("選択...");
	private final JPanel jPanelOpenDm = new JPanel();
	private final JLabel jLabelOpenDm = new JLabel("DMフォルダ ");
	private final JPanel jPanelSection1 = new JPanel();
	private final TitledBorder titledBorder1 = new TitledBorder(null, "インデックスレコード", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JTextField jTextFieldPlanOrganization = new JTextField();
	private final JPanel jPanelPlanOrganization = new JPanel();
	private final JLabel jLabelPlanOrganization = new JLabel("計画機関名 ");
	private final JTextField jTextFieldWestYear = new JTextField();
	private final JPanel jPanelWestYear = new JPanel();
	private final JLabel jLabelWestYear = new JLabel("西暦年号系 ");
	private final JTextField jTextFieldWorkRule = new JTextField();
	private final JPanel jPanelWorkRule = new JPanel();
	private final JLabel jLabelWorkRule = new JLabel("作業規程名 ");
	private final JPanel jPanelSection2 = new JPanel();
	private final TitledBorder titledBorder2 = new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JTextField jTextFieldSaveDmi = new JTextField();
	private final JButton jButtonSaveDmi = new JButton("選択...");
	private final JPanel jPanelSaveDmi = new JPanel();
	private final JLabel jLabelSaveDmi = new JLabel("インデックスファイル(.dmi) ");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	DMIndexFile2Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// jbInit has to run before updateIni, because updateIni reads values into the components
		// jbInit lays out. A failure in jbInit is only printed, and construction goes on with
		// whatever was built. pack comes last so the window size fits the loaded text.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, setVisible(true) blocks the caller until dispose, so the
		// caller can read isOK and the getters directly after showing it.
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
				DialogHelp.processHelp("DMIndexFile2Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelOpenDm.setLayout(new BorderLayout(0, 0));
		jPanelOpenDm.add(jLabelOpenDm, BorderLayout.WEST);
		jPanelOpenDm.add(jTextFieldOpenDm, BorderLayout.CENTER);
		jPanelOpenDm.add(jButtonOpenDm, BorderLayout.EAST);
		jButtonOpenDm.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser gets the text field itself, so the chosen folder reaches getOpenDm
				// only through the field's text; the user can also type the path directly.
				DialogOpen.selectOpenDm(false, jTextFieldOpenDm, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(titledBorder0);
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelOpenDm);
		// getCoordSystemNumber relies on the order of the entries added here: list index 0 is read
		// as system 1.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelPlanOrganization.setLayout(new BorderLayout(0, 0));
		jPanelPlanOrganization.add(jLabelPlanOrganization, BorderLayout.WEST);
		jPanelPlanOrganization.add(jTextFieldPlanOrganization, BorderLayout.CENTER);
		jTextFieldPlanOrganization.setText("");
		jPanelWestYear.setLayout(new BorderLayout(0, 0));
		jPanelWestYear.add(jLabelWestYear, BorderLayout.WEST);
		jPanelWestYear.add(jTextFieldWestYear, BorderLayout.CENTER);
		jTextFieldWestYear.setText("");
		jPanelWorkRule.setLayout(new BorderLayout(0, 0));
		jPanelWorkRule.add(jLabelWorkRule, BorderLayout.WEST);
		jPanelWorkRule.add(jTextFieldWorkRule, BorderLayout.CENTER);
		jTextFieldWorkRule.setText("");
		jPanelSection1.setBorder(titledBorder1);
		jPanelSection1.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection1.add(jPanelCoordSystemNumber);
		jPanelSection1.add(jPanelPlanOrganization);
		jPanelSection1.add(jPanelWestYear);
		jPanelSection1.add(jPanelWorkRule);
		jPanelSaveDmi.setLayout(new BorderLayout(0, 0));
		jPanelSaveDmi.add(jLabelSaveDmi, BorderLayout.WEST);
		jPanelSaveDmi.add(jTextFieldSaveDmi, BorderLayout.CENTER);
		jPanelSaveDmi.add(jButtonSaveDmi, BorderLayout.EAST);
		jButtonSaveDmi.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(true, jTextFieldSaveDmi, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(titledBorder2);
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jPanelSaveDmi);
		jPanelCenter.setLayout(new GridLayout(1, 1, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
		// Capping the maximum height at the preferred height stops the vertical BoxLayout from
		// stretching a section when the dialog grows, and the glue added after the sections takes
		// up the extra height. A maximum width of Integer.MAX_VALUE lets each section fill the
		// column width.
		jPanelSection0.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection0.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection0);
		jPanelSection1.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection1.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection1);
		jPanelSection2.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection2.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection2);
		jPanelColumn0.add(Box.createVerticalGlue());
		jPanelCenter.add(jPanelColumn0);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit is made on every call. When reading, the file is loaded into it before
		// the per-field mapping runs. When writing, the mapping runs first and the file is saved
		// afterwards. Each key string is used in both directions, so renaming a key stops values
		// saved under the old name from being restored.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			// A null file selects the default settings file. Otherwise the absolute path of the
			// chosen file is used, with the mediator's land report passed along.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldPlanOrganization, "jTextFieldPlanOrganization", isRead);
		dialogInit.updateIni(jTextFieldWestYear, "jTextFieldWestYear", isRead);
		dialogInit.updateIni(jTextFieldWorkRule, "jTextFieldWorkRule", isRead);
		dialogInit.updateIni(jTextFieldSaveDmi, "jTextFieldSaveDmi", isRead);
		// A read ends by refreshing the enabled state of the components; a write ends by saving
		// the file.
		if (isRead) {
			updateEnabled();
		} else {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/**
	 * コンポーネントの有効無効を更新する
	 */
	private void updateEnabled() {
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 */
	void initialize() {
		isOK = false;
		updateEnabled();
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * DMフォルダ
	 * @return String
	 */
	String getOpenDm() {
		return jTextFieldOpenDm.getText();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// The selected list index is shifted to a 1-based system number: index 0 gives 1 and index
		// 8 gives 9. With nothing selected, getSelectedIndex returns -1, so the result is 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 計画機関名
	 * @return String
	 */
	String getPlanOrganization() {
		return jTextFieldPlanOrganization.getText();
	}

	/**
	 * 西暦年号系
	 * @return String
	 */
	String getWestYear() {
		return jTextFieldWestYear.getText();
	}

	/**
	 * 作業規程名
	 * @return String
	 */
	String getWorkRule() {
		return jTextFieldWorkRule.getText();
	}

	/**
	 * インデックスファイル(.dmi)
	 * @return String
	 */
	String getSaveDmi() {
		return jTextFieldSaveDmi.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Only the DM folder and the output path are required. The combo box and the three record
		// fields are accepted as they are, even when empty. The checks stop at the first failure,
		// so at most one warning is shown, and the folder's warning comes first.
		if (!SwingUtil.checkString(menuName, "DMフォルダ", jTextFieldOpenDm)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "インデックスファイル(.dmi)", jTextFieldSaveDmi)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Worked example: parent at (100, 50) with size 800x600 and dialog size 400x300. The
		// offset is ((800-400)/2, (600-300)/2) = (200, 150), so the dialog goes to (300, 200)
		// before it is clamped to the screen.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// The minimum keeps the right and bottom edges on screen. The maximum then wins when the
		// dialog is larger than the screen: the negative limit is raised to 0, which keeps the
		// top-left corner visible.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Validation comes before saving, so rejected input never reaches the default settings
		// file. isOK is set before dispose because dispose is what lets the modal caller continue.
		if (!checkValid()) {
			return;
		}
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// updateIni is not called, so edits made during this showing are not written to the
		// settings file.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means the chooser was cancelled, and nothing is saved.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Reading a chosen file fills every field of this instance in place; isOK is left as it
		// is.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
