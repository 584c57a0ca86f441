/*
 * A modal Swing dialog gathers the settings for listing information about text files: an input
 * folder, a file extension, a byte count for the start of each file, and an optional CSV output
 * path. The constructor sets default values, builds the layout in jbInit, and then loads saved
 * settings through updateIni. updateIni reads or writes each control's value, keyed by the
 * control's field name, through DialogInit. OK validates the input folder, saves the settings,
 * sets isOK and disposes the dialog. The caller then reads isOK and the getters, and calls
 * initialize before reusing the dialog.
 */
package ixdefen.main.txt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

class TXTListupInformation1Dialog extends JDialog {

	TXTListupInformation1Dialog(String menuName, String classNameAction,
			File iniFile, AppMediator appMediator) {
		// The default of 64 matches the fallback in getCountByte; it is set before updateIni so a
		// saved value can replace it.
		jTextFieldCountByte.setText("64");
		jTextFieldCountByte.setColumns(10);
		jTextFieldOpenExtension.setText("txt");
		jTextFieldOpenExtension.setColumns(10);
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// A jbInit exception is only printed, and construction continues, so updateIni still runs
		// on whatever was built.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null iniFile reads this menu's default settings; a given file is read with problems
		// reported to the LandReport.
		updateIni(true, iniFile); // 初期ファイルの読み込み
	}

	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	/**
	 * Set true only by processButtonOK after validation and saving; Cancel and initialize set it
	 * false.
	 */
	private boolean isOK;
	private AppMediator appMediator;
	private final JTextField jTextFieldOpenTxt = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JButton jButtonOpenTxt = new JButton();
	private final JPanel jPanelOpenTxt = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final BorderLayout bl_jPanelOpenTxt = new BorderLayout();
	private final JButton jButtonHelp = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JCheckBox jCheckBoxListupByte = new JCheckBox("ファイルの先頭のバイト列を調べる");
	private final JPanel jPanelListupListupCharacterCode = new JPanel();
	private final JPanel jPanelSaveCsv0 = new JPanel();
	private final JTextField jTextFieldSaveCsv0 = new JTextField();
	private final JCheckBox jCheckBoxSaveCsv0 = new JCheckBox("");
	private final JButton jButtonSaveCsv0 = new JButton();
	private final JPanel jPanelOpenExtension = new JPanel();
	private final JTextField jTextFieldOpenExtension = new JTextField();
	private final JPanel jPanelCountByte = new JPanel();
	private final JTextField jTextFieldCountByte = new JTextField();

	/**
	 * This method initializes this
	 */
	private void jbInit() throws Exception {
		// Seven rows, filled in the order the panels are added below: folder, extension, spacer,
		// byte checkbox, byte count, spacer, CSV output. Reordering the adds reorders the rows.
		jPanelCenter.setLayout(new GridLayout(7, 0, 0, 0));
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOK();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		// Modal, so the caller's setVisible blocks until dispose, after which isOK and the getters
		// hold the result.
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		jTextFieldOpenTxt.setHorizontalAlignment(JTextField.LEFT);
		jButtonOpenTxt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser writes the selected path into jTextFieldOpenTxt.
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTxt, 0,
						appMediator.getLandFrame());
			}
		});
		jButtonOpenTxt.setText("選択...");
		jPanelCenter.add(jPanelOpenTxt);
		jPanelOpenTxt
				.setBorder(new TitledBorder(new EtchedBorder(
						EtchedBorder.LOWERED, new Color(255, 255, 255),
						new Color(160, 160, 160)), "テキストファイル（入力フォルダ）",
						TitledBorder.LEADING, TitledBorder.TOP, null, new Color(
								0, 0, 0)));
		jPanelOpenTxt.setLayout(bl_jPanelOpenTxt);
		jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("TXTListupInformation1Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
		jPanelOpenExtension.setBorder(new TitledBorder(null,
				"対象のファイルの拡張子（ドットは不要）「txt」「csv」等", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelOpenExtension);
		// With five columns and one component, the text field takes one fifth of the panel width.
		jPanelOpenExtension.setLayout(new GridLayout(0, 5, 0, 0));
		jPanelOpenExtension.add(jTextFieldOpenExtension);
		jPanelCenter.add(jLabelSpace0);
		jPanelCenter.add(jPanelListupListupCharacterCode);
		jPanelListupListupCharacterCode.setLayout(new GridLayout(1, 0, 0, 0));
		// Forced on and disabled, so the user cannot turn off the byte listing in this dialog.
		jCheckBoxListupByte.setSelected(true);
		jCheckBoxListupByte.setEnabled(false);
		jPanelListupListupCharacterCode.add(jCheckBoxListupByte, "name_112020459442700");
		jPanelCountByte.setBorder(new TitledBorder(null, "バイト数（1以上）",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCountByte);
		jPanelCountByte.setLayout(new GridLayout(0, 5, 0, 0));
		jPanelCountByte.add(jTextFieldCountByte);
		jPanelCenter.add(jLabelSpace1);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jPanelSaveCsv0.setBorder(new TitledBorder(new EtchedBorder(
				EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160,
						160, 160)),
				"情報の一覧のCSVファイル（出力ファイル）ShiftJISか、UTF8か", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveCsv0);
		jPanelSaveCsv0.setLayout(new BorderLayout());
		jTextFieldSaveCsv0.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveCsv0.add(jTextFieldSaveCsv0, BorderLayout.CENTER);
		// Toggling the CSV checkbox enables or disables its path field and button together.
		jCheckBoxSaveCsv0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		// setSelected fires no ActionEvent, so the enabled state is synced later when
		// updateIni(true, ...) calls updateEnabled.
		jCheckBoxSaveCsv0.setSelected(true);
		jPanelSaveCsv0.add(jCheckBoxSaveCsv0, BorderLayout.WEST);
		jButtonSaveCsv0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The save chooser writes the selected CSV path into jTextFieldSaveCsv0.
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv0, 0,
						appMediator.getLandFrame());
			}
		});
		jButtonSaveCsv0.setText("選択...");
		jPanelSaveCsv0.add(jButtonSaveCsv0, BorderLayout.EAST);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * One method handles both directions. When reading, the file is read first, then the values
	 * are pushed into the controls. When writing, the values are pulled from the controls first,
	 * then the file is saved. The string keys must stay the same, or settings saved earlier are no
	 * longer matched.
	 */
	void updateIni(boolean isRead, File iniFile) {
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (iniFile == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(iniFile.getAbsolutePath(),
						appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", isRead);
		dialogInit.updateIni(jTextFieldOpenExtension,
				"jTextFieldOpenExtension", isRead);
		dialogInit.updateIni(jCheckBoxListupByte, "jCheckBoxListupByte", isRead);
		dialogInit.updateIni(jTextFieldCountByte, "jTextFieldCountByte", isRead);
		dialogInit.updateIni(jCheckBoxSaveCsv0, "jCheckBoxSaveCsv0", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv0, "jTextFieldSaveCsv0", isRead);
		if (!isRead) {
			if (iniFile == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(iniFile.getAbsolutePath(),
						appMediator.getLandReport());
			}
		} else {
			// 読込みの場合、改めて使用可不能の処理が必要
			updateEnabled();
		}
	}

	private void updateEnabled() {
		// The CSV field and its button follow the checkbox, so a cleared checkbox leaves the
		// stored path unchanged but unused.
		boolean isSelected = jCheckBoxSaveCsv0.isSelected();
		jTextFieldSaveCsv0.setEnabled(isSelected);
		jButtonSaveCsv0.setEnabled(isSelected);
	}

	/**
	 * コンストラクタでは無い初期化処理 [キャンセル]の場合に未選択にさせる
	 */
	void initialize() {
		// Reusing the dialog without this keeps a true value from an earlier OK, even when the
		// dialog is later closed another way.
		isOK = false;
	}

	/**
	 * [OK]で閉じたかどうか
	 */
	boolean isOK() {
		return isOK;
	}

	String getOpenTxt() {
		return jTextFieldOpenTxt.getText();
	}

	String getOpenExtension() {
		return jTextFieldOpenExtension.getText();
	}

	/**
	 * バイト数を取得
	 */
	int getCountByte(LandReport report) {
		int result;
		final String text = jTextFieldCountByte.getText();
		if (text == null || text.length() == 0) {
			report.report(Reportable.WARNING, "バイト数が指定されていません");
			result = 64;
		} else if (!StringUtil.isIntegerNumber(text)) {
			report.report(Reportable.WARNING, "バイト数に整数が指定されていません　"
					+ text);
			result = 64;
		} else {
			int num = StringUtil.parseInt(text);
			if (num <= 0) {
				report.report(Reportable.WARNING, "バイト数に正値を指定して下さいん　"
						+ text);
				result = 64;
			} else {
				result = num;
			}
		}
		return result;
	}

	/**
	 * CSVファイルに出力する場合は必ずパスが戻る
	 */
	String getSaveCsv0() {
		String result;
		if (jCheckBoxSaveCsv0.isSelected()) {
			result = jTextFieldSaveCsv0.getText();
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * 入力フォルダの指定をチェックする
	 */
	private boolean checkValid() {
		// Only the input folder is checked here; the byte count is checked later by getCountByte,
		// and the extension and CSV path are not checked.
		if (!SwingUtil.checkString(menuName, "入力フォルダ", jTextFieldOpenTxt)) {
			return false;
		}
		return true;
	}

	/**
	 * Centres the dialog on the parent and clamps it to the screen. For example, a parent at
	 * (100,50) sized 800x600 and a 400x300 dialog give (300,200). That position is kept on a
	 * 1920x1080 screen because 300 ≤ 1520 and 200 ≤ 780. The dialog must already be sized, for
	 * example packed, or its top-left corner lands at the parent's centre.
	 */
	void setLocationToCenter(JFrame parent) {
		Dimension sizeChild = this.getSize();
		Dimension sizeParent = parent.getSize();
		Dimension sizeScreen = this.getToolkit().getScreenSize();
		Point location = parent.getLocation();

		location.translate((sizeParent.width - sizeChild.width) / 2,
				(sizeParent.height - sizeChild.height) / 2);
		location.x = Math.max(0,
				Math.min(location.x, sizeScreen.width - this.getSize().width));
		location.y = Math
				.max(0,
						Math.min(location.y,
								sizeScreen.height - this.getSize().height));
		this.setLocation(location.x, location.y);
	}

	private void processButtonOK() {
		if (!checkValid()) {
			return;
		}
		// Saves the current values to the default settings so the next opening of this menu
		// restores them.
		updateIni(false, null);
		isOK = true;
		// dispose ends the modal wait in the caller.
		this.dispose();
	}

	private void processButtonCancel() {
		// Cancel saves nothing, so edits made in this session are lost.
		isOK = false;
		this.dispose();
	}

	private void processButtonInitSave() {
		// A null file means no file was chosen, and nothing is written.
		File iniFile = DialogInit.getFileSave(menuName, this);
		if (iniFile != null) {
			updateIni(false, iniFile);
		}
	}

	private void processButtonInitOpen() {
		File iniFile = DialogInit.getFileOpen(menuName, this);
		if (iniFile != null) {
			// Reading loads the chosen file into the controls and re-syncs the CSV enabled state
			// through updateIni.
			updateIni(true, iniFile);
		}
	}

}
