/*
 * Collects folders and switches for three optional steps: saving sheets to SYLK, restoring sheets
 * from SYLK into DM, and comparing sheets before and after restoration. Each step is a check box.
 * updateEnabled and checkValid share one mapping from the checked steps to the folder fields they
 * need, so a field is enabled exactly when it is validated. The constructor builds the components,
 * restores them from the default ini and packs. The caller calls initialize before showing the
 * modal dialog, then reads isOK and the getters; OK validates, saves state to the default ini and
 * closes.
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
import javax.swing.JCheckBox;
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
 * 図郭のSYLK保存と復旧 の ダイアログ
 */
class DMSaveOpenSheetCsvDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * True only after OK in the latest showing; initialize and cancel reset it.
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
	private final TitledBorder titledBorder0 = new TitledBorder(null, "SYLK保存", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	/**
	 * The save step uses the DM input folder in jTextFieldFolderInputDm0 and the SYLK output
	 * folder.
	 */
	private final JCheckBox jCheckBoxProcess0Save = new JCheckBox("図郭をSYLKに保存する");
	private final JTextField jTextFieldFolderInputDm0 = new JTextField();
	private final JButton jButtonFolderInputDm0 = new JButton("選択...");
	private final JPanel jPanelFolderInputDm0 = new JPanel();
	private final JLabel jLabelFolderInputDm0 = new JLabel("DM入力フォルダ ");
	private final JTextField jTextFieldFolderOutputSlk = new JTextField();
	private final JButton jButtonFolderOutputSlk = new JButton("選択...");
	private final JPanel jPanelFolderOutputSlk = new JPanel();
	private final JLabel jLabelFolderOutputSlk = new JLabel("SYLK出力フォルダ ");
	private final JPanel jPanelSection1 = new JPanel();
	private final TitledBorder titledBorder1 = new TitledBorder(null, "復旧", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	/**
	 * The restore step uses the Dm1 input folder, the SYLK input folder and the DM output folder.
	 */
	private final JCheckBox jCheckBoxProcess1Update = new JCheckBox("SYLKから図郭を復旧する");
	private final JTextField jTextFieldFolderInputDm1 = new JTextField();
	private final JButton jButtonFolderInputDm1 = new JButton("選択...");
	private final JPanel jPanelFolderInputDm1 = new JPanel();
	private final JLabel jLabelFolderInputDm1 = new JLabel("復旧するDM入力フォルダ ");
	private final JTextField jTextFieldFolderInputSlk = new JTextField();
	private final JButton jButtonFolderInputSlk = new JButton("選択...");
	private final JPanel jPanelFolderInputSlk = new JPanel();
	private final JLabel jLabelFolderInputSlk = new JLabel("SYLK入力フォルダ ");
	private final JTextField jTextFieldFolderOutputDm = new JTextField();
	private final JButton jButtonFolderOutputDm = new JButton("選択...");
	private final JPanel jPanelFolderOutputDm = new JPanel();
	private final JLabel jLabelFolderOutputDm = new JLabel("DM出力フォルダ ");
	private final JPanel jPanelSection2 = new JPanel();
	private final TitledBorder titledBorder2 = new TitledBorder(null, "比較", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	/**
	 * The compare step shares the DM input folder of the save step and the DM output folder of the
	 * restore step.
	 */
	private final JCheckBox jCheckBoxProcess2Diff = new JCheckBox("復旧前後の図郭を比較する");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	DMSaveOpenSheetCsvDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			// jbInit must run before updateIni, which writes stored values into these components.
			// A failure is only printed.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		updateIni(true, null);
		// Packing after the ini read sizes the dialog for the restored paths.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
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
				DialogHelp.processHelp("DMSaveOpenSheetCsvDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// One listener serves all three step boxes, so toggling a step immediately updates which
		// folder rows can be edited.
		java.awt.event.ActionListener listenerEnabled = new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		};
		jCheckBoxProcess0Save.addActionListener(listenerEnabled);
		jCheckBoxProcess1Update.addActionListener(listenerEnabled);
		jCheckBoxProcess2Diff.addActionListener(listenerEnabled);
		// Save is the only step checked by default, and the ini read in the constructor may
		// replace this.
		jCheckBoxProcess0Save.setSelected(true);
		jPanelFolderInputDm0.setLayout(new BorderLayout(0, 0));
		jPanelFolderInputDm0.add(jLabelFolderInputDm0, BorderLayout.WEST);
		jPanelFolderInputDm0.add(jTextFieldFolderInputDm0, BorderLayout.CENTER);
		jPanelFolderInputDm0.add(jButtonFolderInputDm0, BorderLayout.EAST);
		jButtonFolderInputDm0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDm(false, jTextFieldFolderInputDm0, appMediator.getLandFrame());
			}
		});
		jPanelFolderOutputSlk.setLayout(new BorderLayout(0, 0));
		jPanelFolderOutputSlk.add(jLabelFolderOutputSlk, BorderLayout.WEST);
		jPanelFolderOutputSlk.add(jTextFieldFolderOutputSlk, BorderLayout.CENTER);
		jPanelFolderOutputSlk.add(jButtonFolderOutputSlk, BorderLayout.EAST);
		jButtonFolderOutputSlk.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveSlk(false, jTextFieldFolderOutputSlk, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(titledBorder0);
		// Three rows: the step box and its two folder rows. The restore section below uses four
		// rows for its box and three folders.
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jCheckBoxProcess0Save);
		jPanelSection0.add(jPanelFolderInputDm0);
		jPanelSection0.add(jPanelFolderOutputSlk);
		jPanelFolderInputDm1.setLayout(new BorderLayout(0, 0));
		jPanelFolderInputDm1.add(jLabelFolderInputDm1, BorderLayout.WEST);
		jPanelFolderInputDm1.add(jTextFieldFolderInputDm1, BorderLayout.CENTER);
		jPanelFolderInputDm1.add(jButtonFolderInputDm1, BorderLayout.EAST);
		jButtonFolderInputDm1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDm(false, jTextFieldFolderInputDm1, appMediator.getLandFrame());
			}
		});
		jPanelFolderInputSlk.setLayout(new BorderLayout(0, 0));
		jPanelFolderInputSlk.add(jLabelFolderInputSlk, BorderLayout.WEST);
		jPanelFolderInputSlk.add(jTextFieldFolderInputSlk, BorderLayout.CENTER);
		jPanelFolderInputSlk.add(jButtonFolderInputSlk, BorderLayout.EAST);
		jButtonFolderInputSlk.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The SYLK input folder goes through selectOpenAny, while the DM folders use
				// selectOpenDm.
				DialogOpen.selectOpenAny(false, jTextFieldFolderInputSlk, appMediator.getLandFrame());
			}
		});
		jPanelFolderOutputDm.setLayout(new BorderLayout(0, 0));
		jPanelFolderOutputDm.add(jLabelFolderOutputDm, BorderLayout.WEST);
		jPanelFolderOutputDm.add(jTextFieldFolderOutputDm, BorderLayout.CENTER);
		jPanelFolderOutputDm.add(jButtonFolderOutputDm, BorderLayout.EAST);
		jButtonFolderOutputDm.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDm(false, jTextFieldFolderOutputDm, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(titledBorder1);
		jPanelSection1.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection1.add(jCheckBoxProcess1Update);
		jPanelSection1.add(jPanelFolderInputDm1);
		jPanelSection1.add(jPanelFolderInputSlk);
		jPanelSection1.add(jPanelFolderOutputDm);
		jPanelSection2.setBorder(titledBorder2);
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jCheckBoxProcess2Diff);
		jPanelCenter.setLayout(new GridLayout(1, 1, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
		// Each section is capped at its preferred height so BoxLayout does not stretch it. The
		// glue at the bottom absorbs extra height.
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
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Keys match the field names. Each call copies in the direction set by isRead, so reading
		// precedes these calls and saving follows them.
		dialogInit.updateIni(jCheckBoxProcess0Save, "jCheckBoxProcess0Save", isRead);
		dialogInit.updateIni(jTextFieldFolderInputDm0, "jTextFieldFolderInputDm0", isRead);
		dialogInit.updateIni(jTextFieldFolderOutputSlk, "jTextFieldFolderOutputSlk", isRead);
		dialogInit.updateIni(jCheckBoxProcess1Update, "jCheckBoxProcess1Update", isRead);
		dialogInit.updateIni(jTextFieldFolderInputDm1, "jTextFieldFolderInputDm1", isRead);
		dialogInit.updateIni(jTextFieldFolderInputSlk, "jTextFieldFolderInputSlk", isRead);
		dialogInit.updateIni(jTextFieldFolderOutputDm, "jTextFieldFolderOutputDm", isRead);
		dialogInit.updateIni(jCheckBoxProcess2Diff, "jCheckBoxProcess2Diff", isRead);
		if (isRead) {
			// The restored step boxes decide which folder rows are enabled.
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
		// The DM input folder is needed by save and by compare. Example: with only compare
		// checked, the DM input and DM output rows are enabled, while both SYLK rows and the
		// restore DM input row are disabled.
		jTextFieldFolderInputDm0.setEnabled(jCheckBoxProcess0Save.isSelected() || jCheckBoxProcess2Diff.isSelected());
		jButtonFolderInputDm0.setEnabled(jCheckBoxProcess0Save.isSelected() || jCheckBoxProcess2Diff.isSelected());
		// The SYLK output folder is needed only by save.
		jTextFieldFolderOutputSlk.setEnabled(jCheckBoxProcess0Save.isSelected());
		jButtonFolderOutputSlk.setEnabled(jCheckBoxProcess0Save.isSelected());
		// Both restore inputs are needed only by the restore step.
		jTextFieldFolderInputDm1.setEnabled(jCheckBoxProcess1Update.isSelected());
		jButtonFolderInputDm1.setEnabled(jCheckBoxProcess1Update.isSelected());
		jTextFieldFolderInputSlk.setEnabled(jCheckBoxProcess1Update.isSelected());
		jButtonFolderInputSlk.setEnabled(jCheckBoxProcess1Update.isSelected());
		// The DM output folder is needed by restore and by compare.
		jTextFieldFolderOutputDm.setEnabled(jCheckBoxProcess1Update.isSelected() || jCheckBoxProcess2Diff.isSelected());
		jButtonFolderOutputDm.setEnabled(jCheckBoxProcess1Update.isSelected() || jCheckBoxProcess2Diff.isSelected());
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 */
	void initialize() {
		// Clears a previous OK before a new showing and re-syncs the enabled rows with the current
		// boxes; nothing else is passed in.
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
	 * 図郭をSYLKに保存する の場合true
	 * @return boolean
	 */
	boolean isProcess0Save() {
		return jCheckBoxProcess0Save.isSelected();
	}

	/**
	 * DM入力フォルダ
	 * @return String
	 */
	String getFolderInputDm0() {
		// Returns the text whether or not the row is enabled. The step flags tell which folders
		// were actually validated.
		return jTextFieldFolderInputDm0.getText();
	}

	/**
	 * SYLK出力フォルダ
	 * @return String
	 */
	String getFolderOutputSlk() {
		return jTextFieldFolderOutputSlk.getText();
	}

	/**
	 * SYLKから図郭を復旧する の場合true
	 * @return boolean
	 */
	boolean isProcess1Update() {
		return jCheckBoxProcess1Update.isSelected();
	}

	/**
	 * 復旧するDM入力フォルダ
	 * @return String
	 */
	String getFolderInputDm1() {
		return jTextFieldFolderInputDm1.getText();
	}

	/**
	 * SYLK入力フォルダ
	 * @return String
	 */
	String getFolderInputSlk() {
		return jTextFieldFolderInputSlk.getText();
	}

	/**
	 * DM出力フォルダ
	 * @return String
	 */
	String getFolderOutputDm() {
		return jTextFieldFolderOutputDm.getText();
	}

	/**
	 * 復旧前後の図郭を比較する の場合true
	 * @return boolean
	 */
	boolean isProcess2Diff() {
		return jCheckBoxProcess2Diff.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Each condition mirrors updateEnabled, so only enabled fields are checked, and the first
		// failing field stops the check. With no step checked, every condition is skipped and OK
		// is accepted.
		if ((jCheckBoxProcess0Save.isSelected() || jCheckBoxProcess2Diff.isSelected()) && !SwingUtil.checkString(menuName, "DM入力フォルダ", jTextFieldFolderInputDm0)) {
			return false;
		}
		if (jCheckBoxProcess0Save.isSelected() && !SwingUtil.checkString(menuName, "SYLK出力フォルダ", jTextFieldFolderOutputSlk)) {
			return false;
		}
		if (jCheckBoxProcess1Update.isSelected() && !SwingUtil.checkString(menuName, "復旧するDM入力フォルダ", jTextFieldFolderInputDm1)) {
			return false;
		}
		if (jCheckBoxProcess1Update.isSelected() && !SwingUtil.checkString(menuName, "SYLK入力フォルダ", jTextFieldFolderInputSlk)) {
			return false;
		}
		if ((jCheckBoxProcess1Update.isSelected() || jCheckBoxProcess2Diff.isSelected()) && !SwingUtil.checkString(menuName, "DM出力フォルダ", jTextFieldFolderOutputDm)) {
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
		// Example: an 800x600 parent at (100, 50) and a 500x400 dialog give (100 + 150, 50 + 100)
		// = (250, 150).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		// If the dialog is larger than the screen, the min bound goes negative and max pulls the
		// position back to 0.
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
		// State is saved to the default ini before closing, so the next construction restores
		// these folders and steps.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel writes nothing to the ini.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// When no file is returned, nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Reading a chosen file restores all eight values and then re-runs updateEnabled.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
