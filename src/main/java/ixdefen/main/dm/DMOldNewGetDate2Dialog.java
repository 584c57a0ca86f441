/*
 * Collects settings for updating acquisition dates on a new DM by matching it against an old
 * reference DM, in a modal dialog whose values persist in a settings file. The constructor builds
 * the controls in jbInit, then loads the default settings with updateIni(true, null) and packs.
 * The new DM is either the one currently open, or read from an input folder and written to an
 * output folder; the old DM always comes from a folder. OK validates with checkValid, saves the
 * settings, sets isOK and disposes. The caller then reads the getters, and calls initialize before
 * reusing the dialog.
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

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * 新DMの取得年月を更新2 の ダイアログ
 */
class DMOldNewGetDate2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Set only after validation and saving in processButtonOk; Cancel and initialize clear it.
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
	 * The titled borders are kept as fields and attached to the section panels in jbInit.
	 */
	private final TitledBorder titledBorder0 = new TitledBorder(null, "新DM", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final ButtonGroup buttonGroupNewIsOpend = new ButtonGroup();
	private final JPanel jPanelNewIsOpend0 = new JPanel();
	private final JRadioButton jRadioButtonNewIsOpend = new JRadioButton("現在開いているDMを新DMにする");
	private final JRadioButton jRadioButtonNewIsFolder = new JRadioButton("フォルダのDMを新DMにする");
	private final JTextField jTextFieldInputDmNew = new JTextField();
	private final JButton jButtonInputDmNew = new JButton("選択...");
	private final JPanel jPanelInputDmNew = new JPanel();
	private final JLabel jLabelInputDmNew = new JLabel("新DM入力フォルダ ");
	private final JTextField jTextFieldOutputDmNew = new JTextField();
	private final JButton jButtonOutputDmNew = new JButton("選択...");
	private final JPanel jPanelOutputDmNew = new JPanel();
	private final JLabel jLabelOutputDmNew = new JLabel("新DM出力フォルダ ");
	private final JCheckBox jCheckBoxSaveOnlyChanged = new JCheckBox("変更のあったDMのみ保存する");
	private final JPanel jPanelSection1 = new JPanel();
	private final TitledBorder titledBorder1 = new TitledBorder(null, "旧DM", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JTextField jTextFieldInputDmOld = new JTextField();
	private final JButton jButtonInputDmOld = new JButton("選択...");
	private final JPanel jPanelInputDmOld = new JPanel();
	private final JLabel jLabelInputDmOld = new JLabel("旧DM(参照)入力フォルダ ");
	private final JPanel jPanelSection2 = new JPanel();
	private final TitledBorder titledBorder2 = new TitledBorder(null, "一致の判定", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxTypeE1E2Each = new JCheckBox("要素種別(面と線)を区別する");
	private final JCheckBox jCheckBoxDiffFigure = new JCheckBox("線種を区別する");
	private final JCheckBox jCheckBoxDiffHidden = new JCheckBox("隠線消去区分を区別する");
	private final JCheckBox jCheckBoxDiffAttribute = new JCheckBox("属性を区別する");
	private final JPanel jPanelSection3 = new JPanel();
	private final TitledBorder titledBorder3 = new TitledBorder(null, "一致の要素の処理", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxProcessDateGet = new JCheckBox("取得年月を設定する");
	private final JTextField jTextFieldProcessDateGet = new JTextField();
	private final JPanel jPanelProcessDateGet = new JPanel();
	private final JLabel jLabelProcessDateGet = new JLabel(" ");
	private final JCheckBox jCheckBoxProcessDateUpdate = new JCheckBox("更新の取得年月を設定する");
	private final JTextField jTextFieldProcessDateUpdate = new JTextField();
	private final JPanel jPanelProcessDateUpdate = new JPanel();
	private final JLabel jLabelProcessDateUpdate = new JLabel(" ");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	DMOldNewGetDate2Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			// A failure is only printed, and the dialog is still built and shown with whatever
			// controls were set up.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// No file is given here, so the default settings file is read. It runs after jbInit so
		// that stored values replace the defaults and updateEnabled matches them.
		updateIni(true, null);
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
				DialogHelp.processHelp("DMOldNewGetDate2Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// This listener is attached to both radio buttons and every check box. updateEnabled reads
		// all of them, so a click on any one refreshes every enabled state.
		java.awt.event.ActionListener listenerEnabled = new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		};
		jRadioButtonNewIsOpend.addActionListener(listenerEnabled);
		jRadioButtonNewIsFolder.addActionListener(listenerEnabled);
		jCheckBoxSaveOnlyChanged.addActionListener(listenerEnabled);
		jCheckBoxTypeE1E2Each.addActionListener(listenerEnabled);
		jCheckBoxDiffFigure.addActionListener(listenerEnabled);
		jCheckBoxDiffHidden.addActionListener(listenerEnabled);
		jCheckBoxDiffAttribute.addActionListener(listenerEnabled);
		jCheckBoxProcessDateGet.addActionListener(listenerEnabled);
		jCheckBoxProcessDateUpdate.addActionListener(listenerEnabled);
		jPanelNewIsOpend0.setLayout(new GridLayout(0, 1, 0, 0));
		buttonGroupNewIsOpend.add(jRadioButtonNewIsOpend);
		jPanelNewIsOpend0.add(jRadioButtonNewIsOpend);
		// The open DM is the default source; the folder fields stay disabled until the folder
		// option is picked.
		jRadioButtonNewIsOpend.setSelected(true);
		buttonGroupNewIsOpend.add(jRadioButtonNewIsFolder);
		jPanelNewIsOpend0.add(jRadioButtonNewIsFolder);
		jPanelInputDmNew.setLayout(new BorderLayout(0, 0));
		jPanelInputDmNew.add(jLabelInputDmNew, BorderLayout.WEST);
		jPanelInputDmNew.add(jTextFieldInputDmNew, BorderLayout.CENTER);
		jPanelInputDmNew.add(jButtonInputDmNew, BorderLayout.EAST);
		jButtonInputDmNew.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser writes its result straight into the text field, which is what
				// validation and the getters read.
				DialogOpen.selectOpenDm(false, jTextFieldInputDmNew, appMediator.getLandFrame());
			}
		});
		jPanelOutputDmNew.setLayout(new BorderLayout(0, 0));
		jPanelOutputDmNew.add(jLabelOutputDmNew, BorderLayout.WEST);
		jPanelOutputDmNew.add(jTextFieldOutputDmNew, BorderLayout.CENTER);
		jPanelOutputDmNew.add(jButtonOutputDmNew, BorderLayout.EAST);
		jButtonOutputDmNew.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDm(false, jTextFieldOutputDmNew, appMediator.getLandFrame());
			}
		});
		jCheckBoxSaveOnlyChanged.setSelected(true);
		jPanelSection0.setBorder(titledBorder0);
		jPanelSection0.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection0.add(jPanelNewIsOpend0);
		jPanelSection0.add(jPanelInputDmNew);
		jPanelSection0.add(jPanelOutputDmNew);
		jPanelSection0.add(jCheckBoxSaveOnlyChanged);
		jPanelInputDmOld.setLayout(new BorderLayout(0, 0));
		jPanelInputDmOld.add(jLabelInputDmOld, BorderLayout.WEST);
		jPanelInputDmOld.add(jTextFieldInputDmOld, BorderLayout.CENTER);
		jPanelInputDmOld.add(jButtonInputDmOld, BorderLayout.EAST);
		jButtonInputDmOld.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDm(false, jTextFieldInputDmOld, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(titledBorder1);
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jPanelInputDmOld);
		jCheckBoxTypeE1E2Each.setSelected(true);
		jCheckBoxDiffFigure.setSelected(true);
		jCheckBoxDiffHidden.setSelected(true);
		jCheckBoxDiffAttribute.setSelected(true);
		jPanelSection2.setBorder(titledBorder2);
		jPanelSection2.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection2.add(jCheckBoxTypeE1E2Each);
		jPanelSection2.add(jCheckBoxDiffFigure);
		jPanelSection2.add(jCheckBoxDiffHidden);
		jPanelSection2.add(jCheckBoxDiffAttribute);
		jCheckBoxProcessDateGet.setSelected(true);
		jPanelProcessDateGet.setLayout(new BorderLayout(0, 0));
		jPanelProcessDateGet.add(jCheckBoxProcessDateGet, BorderLayout.WEST);
		jPanelProcessDateGet.add(jTextFieldProcessDateGet, BorderLayout.CENTER);
		// The date fields start empty; checkValid requires their text only when the matching box
		// is checked.
		jTextFieldProcessDateGet.setText("");
		jPanelProcessDateUpdate.setLayout(new BorderLayout(0, 0));
		jPanelProcessDateUpdate.add(jCheckBoxProcessDateUpdate, BorderLayout.WEST);
		jPanelProcessDateUpdate.add(jTextFieldProcessDateUpdate, BorderLayout.CENTER);
		jTextFieldProcessDateUpdate.setText("");
		jPanelSection3.setBorder(titledBorder3);
		jPanelSection3.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection3.add(jPanelProcessDateGet);
		jPanelSection3.add(jPanelProcessDateUpdate);
		jPanelCenter.setLayout(new GridLayout(1, 1, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
		// The maximum height is pinned to the preferred height so BoxLayout does not stretch a
		// section when the dialog grows. This must come after the section is filled, because the
		// preferred size is taken from its contents.
		jPanelSection0.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection0.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection0);
		jPanelSection1.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection1.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection1);
		jPanelSection2.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection2.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection2);
		jPanelSection3.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection3.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection3);
		// Glue takes up the leftover height below the last section, keeping the sections packed at
		// the top.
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
		// A new DialogInit is made on every call. In read mode the default file or the chosen file
		// is loaded before any control is updated.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Both radio buttons are stored so either choice can be restored. The same list serves
		// reading and writing, so a new control needs one line here.
		dialogInit.updateIni(jRadioButtonNewIsOpend, "jRadioButtonNewIsOpend", isRead);
		dialogInit.updateIni(jRadioButtonNewIsFolder, "jRadioButtonNewIsFolder", isRead);
		dialogInit.updateIni(jTextFieldInputDmNew, "jTextFieldInputDmNew", isRead);
		dialogInit.updateIni(jTextFieldOutputDmNew, "jTextFieldOutputDmNew", isRead);
		dialogInit.updateIni(jCheckBoxSaveOnlyChanged, "jCheckBoxSaveOnlyChanged", isRead);
		dialogInit.updateIni(jTextFieldInputDmOld, "jTextFieldInputDmOld", isRead);
		dialogInit.updateIni(jCheckBoxTypeE1E2Each, "jCheckBoxTypeE1E2Each", isRead);
		dialogInit.updateIni(jCheckBoxDiffFigure, "jCheckBoxDiffFigure", isRead);
		dialogInit.updateIni(jCheckBoxDiffHidden, "jCheckBoxDiffHidden", isRead);
		dialogInit.updateIni(jCheckBoxDiffAttribute, "jCheckBoxDiffAttribute", isRead);
		dialogInit.updateIni(jCheckBoxProcessDateGet, "jCheckBoxProcessDateGet", isRead);
		dialogInit.updateIni(jTextFieldProcessDateGet, "jTextFieldProcessDateGet", isRead);
		dialogInit.updateIni(jCheckBoxProcessDateUpdate, "jCheckBoxProcessDateUpdate", isRead);
		dialogInit.updateIni(jTextFieldProcessDateUpdate, "jTextFieldProcessDateUpdate", isRead);
		if (isRead) {
			// Enabled states are applied again because loaded values can change the radio buttons
			// and check boxes.
			updateEnabled();
		} else {
			// A null file (the OK button) means the default settings file; otherwise the settings
			// go to the file chosen through the save button.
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
		// The folder path fields and buttons work only in folder mode. Values typed earlier remain
		// and are still stored.
		jTextFieldInputDmNew.setEnabled(jRadioButtonNewIsFolder.isSelected());
		jButtonInputDmNew.setEnabled(jRadioButtonNewIsFolder.isSelected());
		jTextFieldOutputDmNew.setEnabled(jRadioButtonNewIsFolder.isSelected());
		jButtonOutputDmNew.setEnabled(jRadioButtonNewIsFolder.isSelected());
		jTextFieldProcessDateGet.setEnabled(jCheckBoxProcessDateGet.isSelected());
		jLabelProcessDateGet.setEnabled(jCheckBoxProcessDateGet.isSelected());
		jTextFieldProcessDateUpdate.setEnabled(jCheckBoxProcessDateUpdate.isSelected());
		jLabelProcessDateUpdate.setEnabled(jCheckBoxProcessDateUpdate.isSelected());
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 */
	void initialize() {
		// Resets the OK flag for reuse but keeps every control value from the previous run.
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
	 * 現在開いているDMを新DMにする の場合true
	 * @return boolean
	 */
	boolean isNewIsOpend() {
		return jRadioButtonNewIsOpend.isSelected();
	}

	/**
	 * 新DM入力フォルダ
	 * @return String
	 */
	String getInputDmNew() {
		// Returns the raw text. checkValid requires it only when isNewIsOpend is false.
		return jTextFieldInputDmNew.getText();
	}

	/**
	 * 新DM出力フォルダ
	 * @return String
	 */
	String getOutputDmNew() {
		return jTextFieldOutputDmNew.getText();
	}

	/**
	 * 変更のあったDMのみ保存する の場合true
	 * @return boolean
	 */
	boolean isSaveOnlyChanged() {
		return jCheckBoxSaveOnlyChanged.isSelected();
	}

	/**
	 * 旧DM(参照)入力フォルダ
	 * @return String
	 */
	String getInputDmOld() {
		return jTextFieldInputDmOld.getText();
	}

	/**
	 * 要素種別(面と線)を区別する の場合true
	 * @return boolean
	 */
	boolean isTypeE1E2Each() {
		return jCheckBoxTypeE1E2Each.isSelected();
	}

	/**
	 * 線種を区別する の場合true
	 * @return boolean
	 */
	boolean isDiffFigure() {
		return jCheckBoxDiffFigure.isSelected();
	}

	/**
	 * 隠線消去区分を区別する の場合true
	 * @return boolean
	 */
	boolean isDiffHidden() {
		return jCheckBoxDiffHidden.isSelected();
	}

	/**
	 * 属性を区別する の場合true
	 * @return boolean
	 */
	boolean isDiffAttribute() {
		return jCheckBoxDiffAttribute.isSelected();
	}

	/**
	 * 取得年月を設定する の場合true
	 * @return boolean
	 */
	boolean isProcessDateGet() {
		return jCheckBoxProcessDateGet.isSelected();
	}

	/**
	 * 取得年月を設定する
	 * @return String
	 */
	String getProcessDateGet() {
		// Returns the raw text with no format check here; checkValid passes it through
		// SwingUtil.checkString only when the box is checked.
		return jTextFieldProcessDateGet.getText();
	}

	/**
	 * 更新の取得年月を設定する の場合true
	 * @return boolean
	 */
	boolean isProcessDateUpdate() {
		return jCheckBoxProcessDateUpdate.isSelected();
	}

	/**
	 * 更新の取得年月を設定する
	 * @return String
	 */
	String getProcessDateUpdate() {
		return jTextFieldProcessDateUpdate.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks stop at the first failure. The folder paths are checked only in folder mode,
		// the old DM folder is always checked, and each date text only when its box is checked.
		// For example, in open-DM mode an empty new input folder is skipped, but the old folder is
		// still checked.
		if (jRadioButtonNewIsFolder.isSelected() && !SwingUtil.checkString(menuName, "新DM入力フォルダ", jTextFieldInputDmNew)) {
			return false;
		}
		if (jRadioButtonNewIsFolder.isSelected() && !SwingUtil.checkString(menuName, "新DM出力フォルダ", jTextFieldOutputDmNew)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "旧DM(参照)入力フォルダ", jTextFieldInputDmOld)) {
			return false;
		}
		if (jCheckBoxProcessDateGet.isSelected() && !SwingUtil.checkString(menuName, "取得年月を設定する", jTextFieldProcessDateGet)) {
			return false;
		}
		if (jCheckBoxProcessDateUpdate.isSelected() && !SwingUtil.checkString(menuName, "更新の取得年月を設定する", jTextFieldProcessDateUpdate)) {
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
		// Centres the dialog on the parent, then clamps it into the screen. A parent at (0, 0)
		// sized 300×200 with a 400×300 dialog gives (-50, -50), which is clamped to (0, 0).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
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
		// Settings are saved to the default file only after validation passes, and before isOK is
		// set and the dialog closes.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel does not write any settings.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means the chooser was cancelled. The save runs without validation.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading a file replaces the control values and applies the enabled states again.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
